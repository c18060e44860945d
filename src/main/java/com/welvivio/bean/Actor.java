/*
 * Holds an actor's id, link, display name and type as the parser sets them. With setters only, the
 * values stay inside the object and travel with it when a Results is serialized.
 */
package com.welvivio.bean;

/**
 * Who performed an action, from an action's "actor" object.
 */
public class Actor extends BaseBean {

    private String id;
    private String activity_link;
    private String display_name;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setActivity_link(String activity_link) {
        this.activity_link = activity_link;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
