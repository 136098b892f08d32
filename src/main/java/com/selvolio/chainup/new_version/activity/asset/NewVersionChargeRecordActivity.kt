/*
 * Activity with no members of its own; all of its behavior comes from NewBaseActivity.
 */
package com.selvolio.chainup.new_version.activity.asset

import com.selvolio.chainup.ui.newi.NewBaseActivity

class NewVersionChargeRecordActivity : NewBaseActivity() {
}
