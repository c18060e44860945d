/*
 * Filled by setters during parsing. Readers use name, long_name and feed, and ArticleListAdapter
 * shows long_name when it is set and falls back to name.
 */
package com.welvivio.bean;

/**
 * The journal an article appeared in, from _source's "journal" object, with its feed.
 */
public class Journal extends BaseBean {

    private String id;
    private String model;
    private String name;
    private String long_name;
    private String pubmed_name;
    /**
     * Stays null until setFeed is called; it carries the article image through getProfile_image.
     */
    private Feed feed;

    public void setId(String id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLong_name() {
        return long_name;
    }

    public void setLong_name(String long_name) {
        this.long_name = long_name;
    }

    public void setPubmed_name(String pubmed_name) {
        this.pubmed_name = pubmed_name;
    }

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }
}
