/*
 * Renders search Results as rows, inflating article_list_adapter only when no recycled view is
 * given, and fills the title and journal name from each result's _source. Paging code appends
 * pages through addItems, which hands them to ArrayAdapter.addAll so the list redraws.
 */
package com.welvivio.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivio.R;
import com.welvivio.bean.Journal;
import com.welvivio.bean.Results;
import com.welvivio.bean._source;

import java.util.ArrayList;

/**
 * One row a search result: its title and its journal. Later pages are appended with addItems.
 */
public class ArticleListAdapter extends ArrayAdapter<Results> {

    public ArticleListAdapter(Context context, ArrayList<Results> results) {
        super(context, R.layout.article_list_adapter, results);
    }

    public void addItems(ArrayList<Results> results) {
        addAll(results);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses the recycled row when the list supplies one, so only new rows are inflated.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.article_list_adapter, parent, false);
        }
        // The title can hold HTML markup, which Html.fromHtml turns into styled text instead of
        // showing the tags.
        _source source = getItem(position).get_source();
        ((TextView) row.findViewById(R.id.heading_txt)).setText(Html.fromHtml(source.getTitle()));

        // The long journal name is preferred, as on the article's own screen.
        Journal journal = source.getJournal();
        ((TextView) row.findViewById(R.id.short_name_txt))
                .setText(journal.getLong_name() != null ? journal.getLong_name() : journal.getName());
        return row;
    }
}
