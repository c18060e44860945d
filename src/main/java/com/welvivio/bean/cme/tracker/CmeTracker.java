/*
 * Has only a getter. Gson fills response by reflection using the field's name, so renaming the
 * field breaks the mapping.
 */
package com.welvivio.bean.cme.tracker;

import com.welvivio.bean.BaseBean;

/**
 * The CME tracker reply, mapped by Gson in NetworkRequestes.cmeTracker: credit totals and CME
 * lists under "response".
 */
public class CmeTracker extends BaseBean {

    private Response response;

    public Response getResponse() {
        return response;
    }
}
