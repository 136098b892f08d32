/*
 * Inflates the layout the subclass names and keeps it in rootView for subclasses. Extending
 * RxFragment lets requests be bound to the fragment's lifecycle.
 */
package com.selvolio.chainup.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base of the fragments that show one layout (setLayoutId) with lifecycle-bound requests.
 */
public abstract class BaseeFragment extends RxFragment {

    protected String TAG = getClass().getSimpleName();

    protected View rootView;

    protected abstract int setLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(setLayoutId(), container, false);
        return rootView;
    }
}
