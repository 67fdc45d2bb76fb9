/*
 * Stand-in for pulltorefresh's com.jwenfeng.library.pulltorefresh.BaseRefreshListener: what
 * PullToRefreshLayout calls on a pull down (refresh) and a pull up (loadMore).
 */
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {

    void refresh();

    void loadMore();
}
