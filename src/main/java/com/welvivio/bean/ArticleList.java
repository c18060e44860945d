/*
 * Top-level holder passed to the search callback. The status is kept as the server's own string,
 * and response carries the page of Results.
 */
package com.welvivio.bean;

/**
 * A parsed search reply: its status and, unless the status is "error", its response. Built by
 * NetworkRequestes.getSearchResultBean.
 */
public class ArticleList extends BaseBean {

    private String status;
    private Response response;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
