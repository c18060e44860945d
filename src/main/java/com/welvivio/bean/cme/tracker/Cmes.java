/*
 * Both arrays use Complete as their element type because complete and incomplete entries share one
 * shape. Gson leaves either one null when the reply omits it.
 */
package com.welvivio.bean.cme.tracker;

import com.welvivio.bean.BaseBean;

/**
 * The tracker's "cmes" object: the complete and incomplete CME entries.
 */
public class Cmes extends BaseBean {

    private Complete[] complete;
    private Complete[] incomplete;

    public Complete[] getComplete() {
        return complete;
    }

    public Complete[] getIncomplete() {
        return incomplete;
    }
}
