/*
 * size and count are stored as strings with no getters. getResults is the only way to read this
 * object, and it returns null for an empty page.
 */
package com.welvivio.bean;

/**
 * The "response" object of a search reply: size, count and the page of results. results stays
 * null when the reply's results array is empty.
 */
public class Response extends BaseBean {

    private String size;
    private String count;
    private Results[] results;

    public void setSize(String size) {
        this.size = size;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public Results[] getResults() {
        return results;
    }

    public void setResults(Results[] results) {
        this.results = results;
    }
}
