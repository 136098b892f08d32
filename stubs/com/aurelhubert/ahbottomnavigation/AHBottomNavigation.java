// Stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation), written from this
// project's callers: a row of tabs (icon and title) that switches the selected tab on tap or
// setCurrentItem and reports it to the OnTabSelectedListener, which may refuse the switch.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    /**
     * Only ALWAYS_SHOW exists here, while the library's TitleState also has states that hide
     * titles, so updateItems always shows every title.
     */
    public enum TitleState { ALWAYS_SHOW }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    /**
     * Starts at ALWAYS_SHOW, where the library's default is SHOW_WHEN_ACTIVE.
     */
    private TitleState titleState = TitleState.ALWAYS_SHOW;
    private int currentItem = 0;
    private int accentColor;
    private int inactiveColor = Color.GRAY;
    private int itemDisableColor = Color.LTGRAY;
    private boolean forceTint;
    private float titleActiveTextSize = 12f;
    private float titleInactiveTextSize = 12f;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        TypedValue value = new TypedValue();
        accentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : Color.BLUE;
    }

    public void addItems(List<AHBottomNavigationItem> newItems) {
        items.addAll(newItems);
        createItems();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        createItems();
    }

    public TitleState getTitleState() {
        return titleState;
    }

    public void setTitleTextSizeInSp(float activeSize, float inactiveSize) {
        titleActiveTextSize = activeSize;
        titleInactiveTextSize = inactiveSize;
        updateItems();
    }

    public int getAccentColor() {
        return accentColor;
    }

    public boolean isForceTint() {
        return forceTint;
    }

    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        updateItems();
    }

    public void setDefaultBackgroundResource(int backgroundResource) {
        setBackgroundResource(backgroundResource);
    }

    public void setItemDisableColor(int itemDisableColor) {
        this.itemDisableColor = itemDisableColor;
        updateItems();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /** Selects the tab; with useCallback the listener is asked first and may refuse. */
    public void setCurrentItem(int position, boolean useCallback) {
        // While there are no items, any non-negative position is stored here, whereas the library
        // ignores a position at or past the item count.
        if (position < 0 || (!items.isEmpty() && position >= items.size())) {
            return;
        }
        if (useCallback && tabSelectedListener != null
                && !tabSelectedListener.onTabSelected(position, position == currentItem)) {
            return;
        }
        currentItem = position;
        updateItems();
    }

    private void createItems() {
        removeAllViews();
        itemViews.clear();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            AHBottomNavigationItem item = items.get(i);
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.getDrawableRes());
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            tab.addView(icon);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position, true);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            itemViews.add(tab);
        }
        updateItems();
    }

    private void updateItems() {
        for (int i = 0; i < itemViews.size(); i++) {
            LinearLayout tab = (LinearLayout) itemViews.get(i);
            boolean selected = i == currentItem;
            int color = !tab.isEnabled() ? itemDisableColor : selected ? accentColor : inactiveColor;
            tab.setSelected(selected);
            ImageView icon = (ImageView) tab.getChildAt(0);
            ImageViewCompat.setImageTintList(icon, forceTint ? ColorStateList.valueOf(color) : null);
            TextView title = (TextView) tab.getChildAt(1);
            title.setTextColor(color);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? titleActiveTextSize : titleInactiveTextSize);
            title.setVisibility(titleState == TitleState.ALWAYS_SHOW ? VISIBLE : GONE);
        }
    }
}
