/*
 * Filled by the parser, with host, provider_name and url read back and free_resource stored only.
 * An article can list several of these, one per source.
 */
package com.welvivio.bean;

/**
 * One full-text source of an article, from _source's "full_text" array: provider, host
 * and the URL to open.
 */
public class Full_text extends BaseBean {

    private String free_resource;
    private String host;
    private String provider_name;
    /**
     * Kept as the raw string from the reply, not parsed into a URI.
     */
    private String url;

    public void setFree_resource(String free_resource) {
        this.free_resource = free_resource;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getProvider_name() {
        return provider_name;
    }

    public void setProvider_name(String provider_name) {
        this.provider_name = provider_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
