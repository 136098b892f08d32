/*
 * Wires a RecyclerView list into a fragment. onViewCreated finds the list and the optional swipe
 * refresh, sets their listeners, and starts the first load either at once or when the fragment
 * becomes visible. The subclass's loadData fills mList and must then call setListAdapter, which
 * binds the adapter the first time and clears the loading and refreshing states. The loaded flag
 * limits the first load to one call, whether it comes from onViewCreated or from
 * setUserVisibleHint.
 */
package com.selvolio.chainup.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvolio.chainup.R;

import java.util.ArrayList;

/**
 * A fragment that is one list (R.id.recycler_view in its layout), filled by loadData into mList in
 * pages of mCount rows, as BaseListActivity; with enableLazyLoad the first load waits until the
 * fragment is first visible.
 */
public abstract class BaseeListFragment<T> extends BaseeFragment implements FNAdapter.ViewProvider {

    protected ArrayList<T> mList = new ArrayList<>();
    protected int mCount = 20;
    protected int mPage = 1;

    /**
     * Kept across views, so a recreated view gets the same adapter back in onViewCreated.
     */
    private FNAdapter<T> adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private boolean loadMoreEnabled = false;
    /**
     * Set when a next page is requested and cleared only in setListAdapter, so no further page is
     * asked for in between.
     */
    private boolean loading = false;
    /**
     * Never reset, so a recreated view does not start the first load again.
     */
    private boolean loaded = false;

    protected abstract void loadData();

    protected boolean enableLazyLoad() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // canScrollVertically(1) is false once the list cannot scroll further down. For
                // example, with page 1 loaded, reaching the end makes mPage 2 and calls loadData.
                if (loadMoreEnabled && !loading && !view.canScrollVertically(1)) {
                    loading = true;
                    mPage++;
                    loadData();
                }
            }
        });
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Restarts at page 1 and empties the shown list before reloading.
                    mPage = 1;
                    mList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    loadData();
                }
            });
        }
        // With lazy loading off, the first load runs at once. Otherwise it runs only if the
        // fragment is already visible, and setUserVisibleHint(true) runs it later.
        if (!enableLazyLoad() || getUserVisibleHint()) {
            load();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null recyclerView means the view is not made yet; onViewCreated then does the load.
        if (isVisibleToUser && recyclerView != null) {
            load();
        }
    }

    private void load() {
        if (!loaded) {
            loaded = true;
            loadData();
        }
    }

    public void enableRefresh(boolean enable) {
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(enable);
        }
    }

    public void enableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
    }

    /**
     * Called once loadData's rows are in mList. It ends the loading and refreshing states.
     */
    public void setListAdapter() {
        loading = false;
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // The adapter holds mList itself, so later changes to mList appear after
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new FNAdapter<>(mList, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void jumpToActivity(Intent intent) {
        startActivity(intent);
    }
}
