/*
 * Same divider as its parent, indented 15dp at each end, which is 30px at density 2.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;

/**
 * 左右各缩进 15dp 的分割线
 */
public class NarrowItemDecoration extends DefaultItemDecoration {

    public NarrowItemDecoration(Context context) {
        super(context);
        inset = (int) (15 * context.getResources().getDisplayMetrics().density);
    }
}
