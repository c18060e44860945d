/*
 * Wraps one keyword string, read back through getKeyword.
 */
package com.welvivio.bean;

/**
 * One entry of _source's "keywords" array.
 */
public class Keywords extends BaseBean {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
