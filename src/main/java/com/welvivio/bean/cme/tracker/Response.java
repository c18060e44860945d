/*
 * Shares its simple name with com.welvivio.bean.Response, so code using both needs a qualified
 * name. Either part is null when Gson finds no matching key.
 */
package com.welvivio.bean.cme.tracker;

import com.welvivio.bean.BaseBean;

/**
 * The tracker reply's "response" object: credit counts and the complete and incomplete CMEs.
 */
public class Response extends BaseBean {

    private Credits credits;
    private Cmes cmes;

    public Credits getCredits() {
        return credits;
    }

    public Cmes getCmes() {
        return cmes;
    }
}
