package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.dev.MessageBean;

import java.util.List;

/**
 * Message type tabs, with one type id shown as selected.
 */
public class MsgTypeAdapter extends BaseQuickAdapter<MessageBean.Type , BaseViewHolder> {

    private  int selectedTid = 0;

    public MsgTypeAdapter(@Nullable List<MessageBean.Type> list) {
        super(R.layout.item_msg_type, list);
    }

    /**
     * This only stores the id; the caller must notify the adapter before rows are redrawn.
     */
    public void refreshItem(int tid){
        this.selectedTid = tid;
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageBean.Type item) {
        helper.setText(R.id.tv_msg_type , item.getTitle());

        // The focus background is set for the selected type and cleared otherwise, so a recycled
        // row does not keep it after the selection moves.
        if (item.getTid()==selectedTid){
            helper.setBackgroundRes(R.id.tv_msg_type , R.mipmap.bg_msg_focus);
        } else {
            helper.setBackgroundRes(R.id.tv_msg_type , 0);
        }

    }
}
