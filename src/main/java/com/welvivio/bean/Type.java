/*
 * Setter-only holder for an action kind's id, model and category, kept as the strings the reply
 * gave.
 */
package com.welvivio.bean;

/**
 * The kind of an action, from an action's "type" object.
 */
public class Type extends BaseBean {

    private String id;
    private String model;
    private String category;

    public void setId(String id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
