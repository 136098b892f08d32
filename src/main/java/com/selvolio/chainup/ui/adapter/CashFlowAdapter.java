/*
 * Binds cash flow records into date, amount and status texts. The index value set through setIndex
 * decides which record fields fill those texts.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;
import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.fund.CashFlowBean;

import java.util.List;

public class CashFlowAdapter extends BaseQuickAdapter<CashFlowBean.Finance, BaseViewHolder> {

    /**
     * 0 and 1 show createdAt and statusText. 2 shows createTime and statusText. 3 shows createTime
     * and the transaction type text. Any other value binds nothing.
     */
    int index = 0;

    public CashFlowAdapter(@Nullable List<CashFlowBean.Finance> data) {
        super(R.layout.item_cashflow_com, data);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only stores the value. Rows already on screen keep their old fields until they are bound
     * again, for example after notifyDataSetChanged.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void convert(BaseViewHolder helper, CashFlowBean.Finance item) {
        // A null item binds nothing and leaves the row's views as they were.
        if (item == null) return;
        Log.d(TAG, "=====item:==" + item.toString());
        switch (index) {
            case 0:
                helper.setText(com.chainup.exchange.kk.R.id.tv_date, item.getCreatedAt());
                helper.setText(com.chainup.exchange.kk.R.id.tv_count, item.getAmount());
                helper.setText(com.chainup.exchange.kk.R.id.tv_status, item.getStatusText());
                break;

            case 1:
                helper.setText(com.chainup.exchange.kk.R.id.tv_date, item.getCreatedAt());
                helper.setText(com.chainup.exchange.kk.R.id.tv_count, item.getAmount());
                helper.setText(com.chainup.exchange.kk.R.id.tv_status, item.getStatusText());
                break;
            case 2:
                helper.setText(com.chainup.exchange.kk.R.id.tv_date, item.getCreateTime());
                helper.setText(com.chainup.exchange.kk.R.id.tv_count, item.getAmount());
                helper.setText(com.chainup.exchange.kk.R.id.tv_status, item.getStatusText());
                break;
            case 3:
                helper.setText(com.chainup.exchange.kk.R.id.tv_date, item.getCreateTime());
                helper.setText(com.chainup.exchange.kk.R.id.tv_count, item.getAmount());
                helper.setText(com.chainup.exchange.kk.R.id.tv_status, item.getTransactionType_text());
                break;
        }
    }
}
