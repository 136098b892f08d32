package com.selvolio.chainup.ui.newi;

import com.selvolio.chainup.base.BaseActivity;

/**
 * Base of the newer screens; all that they share is in BaseActivity.
 */
public class NewBaseActivity extends BaseActivity {
}
