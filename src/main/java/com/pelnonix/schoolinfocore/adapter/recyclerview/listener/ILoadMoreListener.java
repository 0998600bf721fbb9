package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

/**
 * Called when a paged list reached its end and should load the next page.
 */
public interface ILoadMoreListener {

    void onLoadMore();
}
