/*
 * Callback the list adapters fire when scrolling nears the end of the list.
 */
package com.app.jitya.adapters;

public interface OnLoadMoreListener {
	void onLoadMore();
}
