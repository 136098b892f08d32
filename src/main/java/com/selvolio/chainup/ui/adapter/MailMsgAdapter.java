/*
 * Renders a user message row: a dot icon chosen by status, a category title from the message type,
 * a formatted creation time and the message text.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;
import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.meldebex.news.util.DateUtils;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.dev.MessageBean;

import java.util.List;

public class MailMsgAdapter extends BaseQuickAdapter<MessageBean.UserMessage, BaseViewHolder> {
    public static final String TAG = "MailMsgAdapter";

    public MailMsgAdapter(@Nullable List<MessageBean.UserMessage> list) {
        super(R.layout.item_msg_mail, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageBean.UserMessage item) {
        Log.d(TAG, "===item===" + item.toString());
        // Status 0 shows the red dot; any other status shows the plain dot.
        helper.getView(R.id.iv_msg_status).setBackgroundResource(item.getStatus() == 0 ? R.mipmap.ic_reddot : R.mipmap.ic_dot);

        // Starts empty, so any message type other than 0 to 4 or 7 (for example 5 or 6) displays a
        // blank title.
        String title = "";
        switch (item.getMessageType()) {
            case 0:
                title = mContext.getString(R.string.all_msgs);
                break;
            case 1:
                title = mContext.getString(R.string.sys_msgs);
                break;
            case 2:
                title = mContext.getString(R.string.recharge_withdraw_msgs);
                break;
            case 3:
                title = mContext.getString(R.string.safety_msgs);
                break;
            case 4:
                title = mContext.getString(R.string.verify_msgs);
                break;
            case 7:
                title = mContext.getString(R.string.otc_msgs);
                break;
        }
        helper.setText(R.id.tv_type_title, title);
        // ctime is formatted with the same 24-hour date and time pattern used in the order history
        // rows.
        helper.setText(R.id.tv_ctime, DateUtils.INSTANCE.longToString("yyyy-MM-dd HH:mm:ss", item.getCtime()));
        helper.setText(R.id.tv_content, item.getMessageContent());
    }
}
