/*
 * Gson fills the two counts from the reply's numbers; a missing count stays at the int default of
 * 0 rather than null.
 */
package com.welvivio.bean.cme.tracker;

import com.welvivio.bean.BaseBean;

/**
 * The tracker's "credits" object: how many CMEs are complete and how many are incomplete.
 */
public class Credits extends BaseBean {

    private int complete;
    private int incomplete;

    public int getComplete() {
        return complete;
    }

    public int getIncomplete() {
        return incomplete;
    }
}
