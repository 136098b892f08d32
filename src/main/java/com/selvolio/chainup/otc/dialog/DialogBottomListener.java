/*
 * Callback for the two choice rows of a bottom dialog.
 */
package com.selvolio.chainup.otc.dialog;

public interface DialogBottomListener {

    void firstItemClick();

    void secondItemClick();

}
