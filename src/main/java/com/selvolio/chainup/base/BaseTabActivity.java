/*
 * Builds a bottom tab bar at runtime from the subclass's labels and icons, one equal-width
 * TextView per label, and shows one fragment per tab in R.id.fl_content. A fragment is made only
 * when its tab is first selected and is kept in fragments. Switching tabs shows the chosen
 * fragment and hides the others instead of replacing them. onTabClick is the single path for the
 * opening tab and for later taps, and it ends by calling onTabSelected.
 */
package com.selvolio.chainup.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.ui.newi.NewBaseActivity;

/**
 * A screen with a row of tabs at the bottom (getStrings, getIcons, getTextColor) over a toolbar
 * and a content area showing the tab's fragment (getFragmentClasses, where there is one). It opens
 * on firstPosition; a tab that isTabCanClick refuses is not selected.
 */
public abstract class BaseTabActivity extends NewBaseActivity {

    private LinearLayout tabBar;
    /**
     * One slot per fragment class, null until that tab is first selected.
     */
    private Fragment[] fragments;

    protected abstract Class<Object>[] getFragmentClasses();

    protected abstract String[] getStrings();

    protected abstract int[] getIcons();

    protected abstract int getTextColor();

    protected int firstPosition() {
        return 0;
    }

    protected boolean isTabCanClick(int position) {
        return true;
    }

    protected void onTabSelected(int position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        tabBar = findViewById(R.id.ll_tab_bar);
        // Sized from getFragmentClasses, while the loop below runs over getStrings, so there can
        // be more tabs than fragments. getIcons needs at least as many entries as getStrings.
        fragments = new Fragment[getFragmentClasses().length];
        String[] strings = getStrings();
        int[] icons = getIcons();
        for (int i = 0; i < strings.length; i++) {
            // Copied to a final local so each listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(this);
            tab.setText(strings[i]);
            tab.setGravity(Gravity.CENTER);
            // getTextColor must name a color resource. If it is a state list, it can follow the
            // selected state that onTabClick sets.
            tab.setTextColor(ContextCompat.getColorStateList(this, getTextColor()));
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            tab.setOnClickListener(v -> {
                if (isTabCanClick(position)) {
                    onTabClick(position);
                }
            });
            // A width of 0 with weight 1 splits the bar evenly among the tabs.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Selects the first tab without asking isTabCanClick, so the opening tab is shown even if
        // taps on it are refused.
        onTabClick(firstPosition());
    }

    /**
     * Selects the tab at position: marks it, shows its fragment and tells onTabSelected.
     */
    public void onTabClick(int position) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == position);
        }
        // A tab with no fragment class only changes the selected marks and reaches onTabSelected.
        if (position < fragments.length) {
            if (fragments[position] == null) {
                fragments[position] = Fragment.instantiate(this, getFragmentClasses()[position].getName());
                // commitAllowingStateLoss lets the add run even after state has been saved; in
                // that case the change can be lost if the activity is restored.
                getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragments[position]).commitAllowingStateLoss();
            }
            // Each fragment made so far gets its own show or hide transaction. Hidden fragments
            // keep their views and state.
            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i] != null) {
                    if (i == position) {
                        getSupportFragmentManager().beginTransaction().show(fragments[i]).commitAllowingStateLoss();
                    } else {
                        getSupportFragmentManager().beginTransaction().hide(fragments[i]).commitAllowingStateLoss();
                    }
                }
            }
        }
        onTabSelected(position);
    }
}
