/*
 * Serializable through BaseBean, so the whole hit, including the nested _source, can go into an
 * Intent. Only _source has a getter; the index fields are stored only.
 */
package com.welvivio.bean;

/**
 * One search hit from the "results" array: its index metadata and the article in _source. Passed
 * to ArticleDetailActivity as the "intent_article_data" extra.
 */
public class Results extends BaseBean {

    private String _index;
    private String _type;
    private String _id;
    private String _score;
    /**
     * The field and its type share the name _source, which Java allows because fields and types
     * are looked up separately.
     */
    private _source _source;

    public void set_index(String _index) {
        this._index = _index;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void set_score(String _score) {
        this._score = _score;
    }

    public _source get_source() {
        return _source;
    }

    public void set_source(_source _source) {
        this._source = _source;
    }
}
