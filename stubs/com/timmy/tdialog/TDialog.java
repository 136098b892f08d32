// Stand-in for TDialog (com.timmy.tdialog), written from this project's callers: a DialogFragment
// that inflates the given layout, hands it to the bind listener, delivers clicks on the named
// views, and sizes its window from the builder's width aspect, gravity and dim amount.
package com.timmy.tdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

public class TDialog extends DialogFragment {

    private FragmentManager fragmentManager;
    private int layoutRes;
    private int width = WindowManager.LayoutParams.WRAP_CONTENT;
    private int gravity = Gravity.CENTER;
    private float dimAmount = 0.2f;
    private boolean cancelableOutside = true;
    private int[] clickIds = new int[0];
    private OnBindViewListener bindViewListener;
    private OnViewClickListener viewClickListener;
    private DialogInterface.OnKeyListener keyListener;
    private DialogInterface.OnDismissListener dismissListener;

    public TDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        final BindViewHolder holder = new BindViewHolder(view);
        for (int id : clickIds) {
            View child = holder.getView(id);
            if (child == null) {
                continue;
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClickListener != null) {
                        viewClickListener.onViewClick(holder, v, TDialog.this);
                    }
                }
            });
        }
        if (bindViewListener != null) {
            bindViewListener.bindView(holder);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        // Height is always WRAP_CONTENT here because this builder has no height setter. TDialog's
        // builder can also set a fixed height or a share of the screen height.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        params.dimAmount = dimAmount;
        window.setAttributes(params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public TDialog show() {
        // The fragment tag is always "TDialog" because this builder has no tag setter. TDialog's
        // builder takes a tag through setTag.
        fragmentManager.beginTransaction().add(this, "TDialog").commitAllowingStateLoss();
        return this;
    }

    public static class Builder {
        private final TDialog dialog = new TDialog();

        public Builder(FragmentManager fragmentManager) {
            dialog.fragmentManager = fragmentManager;
        }

        public Builder setLayoutRes(int layoutRes) {
            dialog.layoutRes = layoutRes;
            return this;
        }

        /** Window width as this share of the screen width. */
        public Builder setScreenWidthAspect(Context context, float aspect) {
            dialog.width = (int) (context.getResources().getDisplayMetrics().widthPixels * aspect);
            return this;
        }

        public Builder setGravity(int gravity) {
            dialog.gravity = gravity;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            dialog.dimAmount = dimAmount;
            return this;
        }

        public Builder setCancelableOutside(boolean cancelableOutside) {
            dialog.cancelableOutside = cancelableOutside;
            return this;
        }

        public Builder setOnBindViewListener(OnBindViewListener listener) {
            dialog.bindViewListener = listener;
            return this;
        }

        public Builder addOnClickListener(int... ids) {
            dialog.clickIds = ids;
            return this;
        }

        public Builder setOnViewClickListener(OnViewClickListener listener) {
            dialog.viewClickListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            dialog.keyListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.dismissListener = listener;
            return this;
        }

        public TDialog create() {
            return dialog;
        }
    }
}
