/*
 * Central article record, built by the parser through its setters and read by the list and detail
 * screens through its getters. Title and content each come in two forms, plain and _display, and
 * only the plain ones have getters. Nested values carry the related data: one Journal, plus arrays
 * of sharing targets, authors, keywords, full-text sources and actions. Counts such as views,
 * likes and comment_count are kept as strings, so any arithmetic on them would need parsing first.
 */
package com.welvivio.bean;

/**
 * The article itself, from a search hit's "_source" object: text, citation data, journal,
 * authors, keywords, full-text links and actions.
 */
public class _source extends BaseBean {

    private String id;
    /**
     * ArticleListAdapter shows this through Html.fromHtml, so it may contain markup.
     */
    private String title;
    private String title_display;
    private String content;
    private String content_display;
    /**
     * Counts are stored as the reply's strings, not as numbers.
     */
    private String views;
    private String likes;
    private String link;
    private String citation;
    private String pubinfo;
    private String comment_count;
    private String attachments;
    private String created_at;
    private String pubmed;
    private String doi;
    /**
     * Null until setJournal is called; ArticleListAdapter reads it for every row.
     */
    private Journal journal;
    private Shared_with[] shared_with;
    /**
     * Arrays keep the order the parser gave and stay null until their setter runs, so readers have
     * to check for null before iterating.
     */
    private Authors[] authors;
    private Keywords[] keywords;
    private Full_text[] full_text;
    private Actions[] actions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_display(String title_display) {
        this.title_display = title_display;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_display(String content_display) {
        this.content_display = content_display;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCitation() {
        return citation;
    }

    public void setCitation(String citation) {
        this.citation = citation;
    }

    public String getPubinfo() {
        return pubinfo;
    }

    public void setPubinfo(String pubinfo) {
        this.pubinfo = pubinfo;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setPubmed(String pubmed) {
        this.pubmed = pubmed;
    }

    public void setDoi(String doi) {
        this.doi = doi;
    }

    public Journal getJournal() {
        return journal;
    }

    public void setJournal(Journal journal) {
        this.journal = journal;
    }

    public void setShared_with(Shared_with[] shared_with) {
        this.shared_with = shared_with;
    }

    public Authors[] getAuthors() {
        return authors;
    }

    public void setAuthors(Authors[] authors) {
        this.authors = authors;
    }

    public Keywords[] getKeywords() {
        return keywords;
    }

    public void setKeywords(Keywords[] keywords) {
        this.keywords = keywords;
    }

    public Full_text[] getFull_text() {
        return full_text;
    }

    public void setFull_text(Full_text[] full_text) {
        this.full_text = full_text;
    }

    public void setActions(Actions[] actions) {
        this.actions = actions;
    }
}
