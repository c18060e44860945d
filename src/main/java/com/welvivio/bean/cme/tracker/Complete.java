/*
 * Getter-only, so Gson fills it by reflection from the field names id, created_at and
 * title_display. created_at stays the raw, unparsed string.
 */
package com.welvivio.bean.cme.tracker;

import com.welvivio.bean.BaseBean;

/**
 * One CME entry of the tracker's "complete" or "incomplete" array: its tracker id, date and
 * display title.
 */
public class Complete extends BaseBean {

    private String id;
    private String created_at;
    private String title_display;

    public String getId() {
        return id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getTitle_display() {
        return title_display;
    }
}
