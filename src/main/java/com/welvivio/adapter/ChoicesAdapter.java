/*
 * Lets a question screen mark its chosen answer: setSelectedOption stores the value and redraws,
 * and getView compares each option to it by string equality.
 */
package com.welvivio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * The options of a multiple choice question, one a row. The row equal to the selected option is
 * shown checked. The row layout's root is a CheckedTextView.
 */
public class ChoicesAdapter extends ArrayAdapter<String> {

    private String selectedOption;

    public ChoicesAdapter(Context context, int resource, String[] options) {
        super(context, resource, options);
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        // Runs on every bind, so recycled rows are reset. With no option selected, or a value
        // matching none, every row is unchecked.
        row.setChecked(getItem(position).equals(selectedOption));
        return row;
    }
}
