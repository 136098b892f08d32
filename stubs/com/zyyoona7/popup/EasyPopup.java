// Stand-in for EasyPopup (com.zyyoona7.popup), written from this project's callers: a
// PopupWindow built from a layout, optionally dimming the screen behind it, shown beside an
// anchor view. yGravity: 0 centre, 1 above, 2 below, 3 align top, 4 align bottom; xGravity: 0
// centre, 1 left of, 2 right of, 3 align left, 4 align right.
package com.zyyoona7.popup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {

    private Context context;
    private int layoutId;
    private View contentView;
    private PopupWindow popupWindow;
    private boolean focusAndOutsideEnable = true;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private float dimValue = 0.7f;
    private int dimColor = Color.BLACK;
    private boolean backgroundDimEnable;
    private ColorDrawable dimDrawable;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutsideEnable = enable;
        return this;
    }

    public EasyPopup setWidth(int width) {
        this.width = width;
        return this;
    }

    public EasyPopup setHeight(int height) {
        this.height = height;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    public EasyPopup setDimColor(int dimColor) {
        this.dimColor = dimColor;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        this.backgroundDimEnable = enable;
        return this;
    }

    public EasyPopup apply() {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, width, height, focusAndOutsideEnable);
        popupWindow.setOutsideTouchable(focusAndOutsideEnable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismissing only removes the dim. EasyPopup also offers setOnDismissListener for a
        // listener of the caller's own, and this stub has no such setter.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearDim();
            }
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int viewId) {
        return contentView == null ? null : (T) contentView.findViewById(viewId);
    }

    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = width > 0 ? width : contentView.getMeasuredWidth();
        int popupHeight = height > 0 ? height : contentView.getMeasuredHeight();
        int offsetX;
        switch (xGravity) {
            case 1: offsetX = -popupWidth; break;
            case 2: offsetX = anchor.getWidth(); break;
            case 3: offsetX = 0; break;
            case 4: offsetX = anchor.getWidth() - popupWidth; break;
            default: offsetX = (anchor.getWidth() - popupWidth) / 2; break;
        }
        int offsetY;
        switch (yGravity) {
            case 1: offsetY = -(anchor.getHeight() + popupHeight); break;
            case 2: offsetY = 0; break;
            case 3: offsetY = -anchor.getHeight(); break;
            case 4: offsetY = -popupHeight; break;
            default: offsetY = -(anchor.getHeight() + popupHeight) / 2; break;
        }
        applyDim(anchor);
        popupWindow.showAsDropDown(anchor, offsetX + x, offsetY + y, Gravity.NO_GRAVITY);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The dim always covers the whole window of the Activity found from the anchor's context.
     * EasyPopup can also dim a single ViewGroup through setDimView, which this stub lacks.
     */
    private void applyDim(View anchor) {
        Activity activity = activityOf(anchor.getContext());
        if (!backgroundDimEnable || activity == null) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        dimDrawable = new ColorDrawable(dimColor);
        dimDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
        dimDrawable.setAlpha((int) (255 * dimValue));
        root.getOverlay().add(dimDrawable);
    }

    private void clearDim() {
        Activity activity = activityOf(context);
        if (dimDrawable != null && activity != null) {
            ((ViewGroup) activity.getWindow().getDecorView().getRootView()).getOverlay().remove(dimDrawable);
            dimDrawable = null;
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
