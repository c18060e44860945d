/*
 * Listens to its own scrolling. onScroll calls the listener once when the end is reached, and
 * isLoading blocks further calls until the owner calls onLoadMoreComplete after appending rows.
 */
package com.welvivio.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * List view that asks its OnLoadMoreListener for more rows once the user reaches the last row. A
 * progress footer shows while they load; onLoadMoreComplete() removes it and lets the list ask
 * again.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	/**
	 * Guards against repeated requests while a page loads; only onScroll sets it and only
	 * onLoadMoreComplete clears it.
	 */
	private boolean isLoading = false;
	private ProgressBar loadingFooter;

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inIt(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inIt(context);
	}

	public LoadMoreListView(Context context) {
		super(context);
		inIt(context);
	}

	private void inIt(Context context) {
		loadingFooter = new ProgressBar(context);
		setOnScrollListener(this);
	}

	/**
	 * A null listener stops the list from asking for more.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMoreComplete() {
		isLoading = false;
		removeFooterView(loadingFooter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The end is reached when the visible rows reach the total. For example, first 15 with 5
		// visible out of 20 gives 20 >= 20. An empty list never asks, so the first page has to be
		// loaded some other way.
		if (onLoadMoreListener != null && !isLoading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			isLoading = true;
			addFooterView(loadingFooter);
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
