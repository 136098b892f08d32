// Stand-in for TDialog's BindViewHolder, written from this project's callers: view lookup and the
// setters the dialog listeners call.
package com.timmy.tdialog.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BindViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    public final View bindView;

    public BindViewHolder(View view) {
        this.bindView = view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = bindView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BindViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /** visible true shows the view, false makes it GONE. */
    public BindViewHolder setGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
