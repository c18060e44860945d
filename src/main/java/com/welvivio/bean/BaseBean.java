/*
 * Empty parent type, so one callback signature can carry every reply shape.
 */
package com.welvivio.bean;

import java.io.Serializable;

/**
 * Common parent of every bean the network layer hands to a ResponseCallback. Serializable so that
 * a bean, such as a search Results entry, can be put into an Intent extra.
 */
public abstract class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
