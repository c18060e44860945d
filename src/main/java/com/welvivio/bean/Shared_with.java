/*
 * Holds the target's id, model, name and long name as the parser sets them. With no getters, these
 * values are carried along but never read back through this class.
 */
package com.welvivio.bean;

/**
 * One entry of _source's "shared_with" array: where the article was shared.
 */
public class Shared_with extends BaseBean {

    private String id;
    private String model;
    private String name;
    private String long_name;

    public void setId(String id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLong_name(String long_name) {
        this.long_name = long_name;
    }
}
