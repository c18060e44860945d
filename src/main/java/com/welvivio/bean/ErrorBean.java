/*
 * Cannot be changed after construction. The three constructors differ only in whether they set
 * title and responseCode; unset, title stays null and responseCode stays -1.
 */
package com.welvivio.bean;

/**
 * A failure reported by NetworkRequestes: an optional title, the message, and an HTTP status or
 * client-side code (-1 when there is none).
 */
public class ErrorBean extends BaseBean {

    private String title;
    private String error;
    /**
     * -1 means no code was given; for example, new ErrorBean("msg") returns -1 from
     * getResponseCode().
     */
    private int responseCode = -1;

    public ErrorBean(String error) {
        this.error = error;
    }

    public ErrorBean(String error, int responseCode) {
        this.error = error;
        this.responseCode = responseCode;
    }

    public ErrorBean(String title, String error, int responseCode) {
        this.title = title;
        this.error = error;
        this.responseCode = responseCode;
    }

    public String getTitle() {
        return title;
    }

    public String getError() {
        return error;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
