package com.selvolio.chainup.ui.newi;

import com.selvolio.chainup.base.BaseActivity;
import com.selvolio.chainup.new_version.activity.TitleShowListener;

/**
 * Base of the newer screens: what they share is in BaseActivity, plus the title listener a screen sets.
 */
public class NewBaseActivity extends BaseActivity {

    protected TitleShowListener titleShowListener;

    public void setListener(TitleShowListener listener) {
        titleShowListener = listener;
    }
}
