// Stand-in for TSnackbar (com.androidadvance.topsnackbar), written from this project's callers:
// a message bar added at the top of the screen's content and removed after its duration.
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {

    public static final int LENGTH_SHORT = -1;

    private final ViewGroup parent;
    private final FrameLayout view;
    private final int duration;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new FrameLayout(parent.getContext());
        view.setBackgroundColor(Color.DKGRAY);
        TextView message = new TextView(parent.getContext());
        message.setId(android.support.design.R.id.snackbar_text);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        view.addView(message, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
    }

    /** The bar goes into the nearest content frame above the given view. */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = null;
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                parent = (ViewGroup) current;
                if (current.getId() == android.R.id.content) {
                    break;
                }
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new TSnackbar(parent, text, duration);
    }

    public View getView() {
        return view;
    }

    /**
     * Unlike the library's TSnackbar, the bar is added and removed at once with no slide
     * animation; LENGTH_SHORT lasts 1500 ms and any other duration 2750 ms.
     */
    public void show() {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        parent.addView(view);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, duration == LENGTH_SHORT ? 1500 : 2750);
    }
}
