package com.selvolio.chainup.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A fragment that reads its data (initData) and sets up its views (initView) once its view is
 * made, then is told each time it becomes visible to the user (onFragmentResume, first time with
 * true) or stops being visible (onFragmentPause): as a page of a ViewPager, a hidden or shown
 * fragment, or with its activity.
 */
public abstract class LazyLoadBaseFragment extends BaseeFragment {

    public String getTAG() {
        return TAG;
    }

    private boolean viewCreated = false;
    private boolean currentVisible = false;
    private boolean firstVisible = true;

    protected abstract void initView();

    protected abstract void initData();

    protected void onFragmentResume() {
    }

    protected void onFragmentResume(boolean firstResume) {
        onFragmentResume();
    }

    protected void onFragmentPause() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView();
        viewCreated = true;
        if (getUserVisibleHint() && !isHidden()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated) {
            dispatchVisible(isVisibleToUser && !isHidden());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (viewCreated) {
            dispatchVisible(!hidden && getUserVisibleHint());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewCreated && getUserVisibleHint() && !isHidden()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    private void dispatchVisible(boolean visible) {
        if (currentVisible == visible) {
            return;
        }
        currentVisible = visible;
        if (visible) {
            boolean first = firstVisible;
            firstVisible = false;
            onFragmentResume(first);
        } else {
            onFragmentPause();
        }
    }
}
