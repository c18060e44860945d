/*
 * Setter-only holder of the subject's id and type, both kept as strings.
 */
package com.welvivio.bean;

/**
 * What an action was taken on, from an action's "subject" object.
 */
public class Subject extends BaseBean {

    private String id;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
