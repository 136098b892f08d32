package com.selvolio.chainup.base;

/**
 * A LazyLoadBaseFragment that loads its data each time it becomes visible (loadData) and stops
 * loading when it is hidden (cancelLoadData).
 */
public abstract class LazyLoadFragment extends LazyLoadBaseFragment {

    protected abstract void loadData();

    protected void cancelLoadData() {
    }

    @Override
    protected void onFragmentResume() {
        loadData();
    }

    @Override
    protected void onFragmentPause() {
        cancelLoadData();
    }
}
