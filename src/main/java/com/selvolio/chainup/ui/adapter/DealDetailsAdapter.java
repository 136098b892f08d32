/*
 * Lists the individual trades of one order, one row per trade. The time text is shown as received,
 * while price, volume, deal price and fee pass through BigDecimalUtils.showSNormal for display.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.trade.OrderDetailBean;
import com.selvolio.chainup.util.BigDecimalUtils;

import java.util.List;

public class DealDetailsAdapter extends BaseQuickAdapter<OrderDetailBean.Trade, BaseViewHolder> {

    public DealDetailsAdapter(@Nullable List<OrderDetailBean.Trade> list) {
        super(R.layout.item_deal_details, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailBean.Trade item) {

        // The time is shown verbatim, with no date formatting here.
        helper.setText(R.id.tv_date, item.getCtime());
        helper.setText(R.id.tv_deal_price, BigDecimalUtils.showSNormal(item.getPrice()));
        helper.setText(R.id.tv_volume, BigDecimalUtils.showSNormal(item.getVolume()));
        helper.setText(R.id.tv_price, BigDecimalUtils.showSNormal(item.getDealPrice()));
        helper.setText(R.id.tv_fee, BigDecimalUtils.showSNormal(item.getFee()));
    }
}
