/*
 * Parsed through setters from the journal's feed object. Of its four strings only profile_image
 * has a getter, so it is the only one the screens can read.
 */
package com.welvivio.bean;

/**
 * A journal's feed profile, from the journal's "feed" object; profile_image is the article
 * image shown on the detail screen.
 */
public class Feed extends BaseBean {

    private String activity_link;
    private String display_name;
    /**
     * Stays null unless the parser sets it.
     */
    private String profile_image;
    private String credential_text;

    public void setActivity_link(String activity_link) {
        this.activity_link = activity_link;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public void setCredential_text(String credential_text) {
        this.credential_text = credential_text;
    }
}
