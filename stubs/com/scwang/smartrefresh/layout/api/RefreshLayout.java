// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.api.RefreshLayout): the layout as
// its refresh listener sees it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends the refresh: the spinner goes away. */
    void finishRefresh();

    /** Ends the refresh after the given milliseconds. */
    void finishRefresh(int delayed);
}
