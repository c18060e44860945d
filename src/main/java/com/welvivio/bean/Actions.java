/*
 * Holds one action, filled through setters when a search reply is parsed. It has no getters, so
 * its values are only carried inside the object.
 */
package com.welvivio.bean;

/**
 * One entry of _source's "actions" array: an action taken on the article, with its actor,
 * type and subject.
 */
public class Actions extends BaseBean {

    /**
     * Dates and ids stay as the raw strings from the reply.
     */
    private String created_at;
    private String id;
    private String status;
    private Actor actor;
    private Type type;
    private Subject subject;

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }
}
