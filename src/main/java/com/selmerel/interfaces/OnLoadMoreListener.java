/*
 * Called by NoticiasAdapter when scrolling reaches the end of its list.
 */
package com.selmerel.interfaces;

public interface OnLoadMoreListener {

    void onLoadMore();
}
