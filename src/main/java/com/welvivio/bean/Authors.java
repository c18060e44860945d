/*
 * Only display_name can be read back, so any author text the screens show comes from it. The fore
 * and last names are stored without getters, and any of the three may be null.
 */
package com.welvivio.bean;

/**
 * One author of an article, from _source's "authors" array or keyed object. Each name part
 * is optional.
 */
public class Authors extends BaseBean {

    private String fore_name;
    private String last_name;
    private String display_name;

    public void setFore_name(String fore_name) {
        this.fore_name = fore_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
}
