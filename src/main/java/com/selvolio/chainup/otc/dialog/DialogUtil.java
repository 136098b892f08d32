/*
 * Builds AlertDialogs. showBottomDialog places a list of choices at the bottom of the screen,
 * while showDialog and showDialogWithTitle both go through show for a message with cancel and
 * confirm buttons. Each entry point returns the dialog it showed and reports the choice through
 * ConfirmListener. A null listener is allowed; the dialog then just closes.
 */
package com.selvolio.chainup.otc.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;

import java.util.List;

/**
 * 简单对话框：底部选项列表、确认提示
 */
public class DialogUtil {

    public interface ConfirmListener {
        /**
         * @param pos 列表里点中的位置；确认提示的确定为 0
         */
        void click(int pos);
    }

    /**
     * 底部选项列表：点中一项回调它的位置并关闭
     */
    public static AlertDialog showBottomDialog(Context context, List<String> items, final ConfirmListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the position in items, for example 1 for the second entry.
                        if (listener != null) listener.click(which);
                    }
                })
                .create();
        // The window can be null; when it is present, gravity BOTTOM pins the list to the bottom
        // edge of the screen.
        Window window = dialog.getWindow();
        if (window != null) window.setGravity(Gravity.BOTTOM);
        dialog.show();
        return dialog;
    }

    /**
     * 提示和一个确定按钮（文字 confirmText）加取消；确定回调 click(0)
     */
    public static AlertDialog showDialog(Context context, String content, String confirmText, ConfirmListener listener) {
        return show(new AlertDialog.Builder(context).setMessage(content), confirmText, listener);
    }

    /**
     * 带标题的确认提示；确定回调 click(0)
     */
    public static AlertDialog showDialogWithTitle(Context context, String title, String content, ConfirmListener listener) {
        return show(new AlertDialog.Builder(context).setTitle(title).setMessage(content),
                context.getString(android.R.string.ok), listener);
    }

    /**
     * builder.show() creates and shows the dialog and returns it, so callers can dismiss it later.
     */
    private static AlertDialog show(AlertDialog.Builder builder, String confirmText, final ConfirmListener listener) {
        return builder
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel has no listener, so only confirm reaches the caller, and always
                        // as 0.
                        if (listener != null) listener.click(0);
                    }
                })
                .show();
    }
}
