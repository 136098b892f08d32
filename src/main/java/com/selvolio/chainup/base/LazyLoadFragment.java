package com.selvolio.chainup.base;

import android.support.v4.app.Fragment;

/**
 * A LazyLoadBaseFragment that loads its data each time it becomes visible (loadData) and stops
 * loading when it is hidden (cancelLoadData).
 */
public abstract class LazyLoadFragment extends LazyLoadBaseFragment {

    private boolean dataLoaded = false;

    protected abstract void loadData();

    protected void cancelLoadData() {
    }

    @Override
    protected void onFragmentResume() {
        loadData();
        dataLoaded = true;
    }

    protected boolean isViewCreated() {
        return getView() != null;
    }

    protected boolean isVisible2User() {
        return getUserVisibleHint() && !isHidden();
    }

    protected boolean isParentVisible() {
        Fragment parent = getParentFragment();
        return parent == null || parent.isVisible();
    }

    protected boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    protected void onFragmentPause() {
        cancelLoadData();
    }
}
