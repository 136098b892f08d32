package com.selvolio.chainup.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.ui.newi.NewBaseActivity;

import java.util.ArrayList;

/**
 * A screen that is one list (R.id.recycler_view), filled by loadData into mList in pages of mCount
 * rows: pull to refresh (R.id.swipe_refresh, where the layout has it) loads the first page again,
 * scrolling to the end loads the next one while load-more is on. mPage counts from 1; minId and
 * maxId tell the server how many rows are already loaded.
 */
public abstract class BaseListActivity<T> extends NewBaseActivity implements FNAdapter.ViewProvider {

    protected ArrayList<T> mList = new ArrayList<>();
    protected int mCount = 20;
    protected int mPage = 1;
    protected int minId = 0;
    protected int maxId = 0;

    private FNAdapter<T> adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private boolean loadMoreEnabled = false;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_list);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        afterCreateView();
        loadData();
    }

    protected abstract void loadData();

    protected void afterCreateView() {
        recyclerView.setLayoutManager(onCreateLayoutManager());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (loadMoreEnabled && !loading && !view.canScrollVertically(1)) {
                    loading = true;
                    mPage++;
                    minId = mList.size();
                    maxId = mList.size();
                    loadData();
                }
            }
        });
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mPage = 1;
                    minId = 0;
                    maxId = 0;
                    mList.clear();
                    notifyDataSetChanged();
                    loadData();
                }
            });
        }
    }

    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        return new LinearLayoutManager(this);
    }

    public void enableRefresh(boolean enable) {
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(enable);
        }
    }

    public void enableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
    }

    /** Shows mList: binds the adapter the first time, then refreshes it. */
    public void setListAdapter() {
        loading = false;
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (adapter == null) {
            adapter = new FNAdapter<>(mList, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
