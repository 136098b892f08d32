/*
 * Binds an order-history row: side, pair, time, status, amounts and prices, with each amount title
 * carrying its coin unit. Only a fully filled order (status 2) gets a tappable status that opens
 * OrderDetailsActivity with the order. Quantities use the base coin, while prices and totals use
 * the count coin. So for base BTC and count USDT the row shows "BTC/USDT", a volume title ending
 * "(BTC)" and a price title ending "(USDT)".
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.meldebex.news.util.DateUtils;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.trade.Order;
import com.selvolio.chainup.ui.newi.OrderDetailsActivity;

import java.util.ArrayList;

public class HistoryAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {

    public HistoryAdapter(@Nullable ArrayList<Order> list) {
        super(R.layout.item_history_order, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Order item) {
        // Any side other than "BUY", compared ignoring case, is shown as a sell in red.
        if (item.getSide().equalsIgnoreCase("BUY")) {
            helper.setText(R.id.tv_side, mContext.getString(R.string.otc_text_tradeObjectBuy));
            ((TextView) helper.getView(R.id.tv_side)).setTextColor(ContextCompat.getColor(mContext, R.color.green));
        } else {
            helper.setText(R.id.tv_side, mContext.getString(R.string.otc_text_tradeObjectSell));
            ((TextView) helper.getView(R.id.tv_side)).setTextColor(ContextCompat.getColor(mContext, R.color.red));
        }
        helper.setText(R.id.tv_coin_map, item.getBaseCoin() + "/" + item.getCountCoin());
        // getTimeLong is formatted through DateUtils with a 24-hour date and time pattern.
        helper.setText(R.id.tv_date, DateUtils.INSTANCE.longToString("yyyy-MM-dd HH:mm:ss", item.getTimeLong()));
        int status = item.getStatus();
        // The server's status text is the default; statuses 2 and 4 then overwrite it with local
        // strings.
        helper.setText(R.id.tv_status, item.getStatusText());
        helper.getView(R.id.tv_status).setOnClickListener(null);
        ((TextView) helper.getView(R.id.tv_status)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        switch (status) {
            case 2:    //全部成交
                // Only fully filled orders open the detail screen. The listener and arrow are
                // cleared above for every row, so recycled views do not keep them.
                helper.getView(R.id.tv_status).setOnClickListener(v -> {
                    OrderDetailsActivity.Companion.enter2(mContext,item);
                });
                helper.setText(R.id.tv_status, mContext.getString(R.string.contract_text_orderComplete));
                ((TextView) helper.getView(R.id.tv_status)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_white_arrow, 0);
                break;
            // A cancelled order shows the local cancel text but gets no listener or arrow.
            case 4:
                helper.setText(R.id.tv_status, mContext.getString(R.string.contract_text_orderCancel));
                break;
            // Any other status keeps the text from getStatusText.
            default:
                break;
        }
        helper.setText(R.id.tv_total_price, item.getTotalPrice());
        helper.setText(R.id.tv_total_price_title, mContext.getString(R.string.gmv) + "(" + item.getCountCoin() + ")");
        helper.setText(R.id.tv_volume, item.getVolume());
        helper.setText(R.id.tv_volume_title, mContext.getString(R.string.trust_quantity) + "(" + item.getBaseCoin() + ")");
        // A market order shows the market label in place of a price.
        if (item.getType() == 2) {//2 市价
            helper.setText(R.id.tv_price, mContext.getString(R.string.contract_text_typeMarket));
        } else {
            helper.setText(R.id.tv_price, item.getPrice());
        }
        helper.setText(R.id.tv_price_title, mContext.getString(R.string.contract_text_trustPrice) + "(" + item.getCountCoin() + ")");
        // The tv_fee view holds the unsettled remaining volume in base coin, as its title states.
        helper.setText(R.id.tv_fee, item.getRemainVolume());
        helper.setText(R.id.tv_fee_title, mContext.getString(R.string.transaction_text_orderUnsettled) + "(" + item.getBaseCoin() + ")");
        helper.setText(R.id.tv_deal_volume, item.getDealVolume());
        helper.setText(R.id.tv_deal_volume_title, mContext.getString(R.string.transaction_text_tradeValue) + "(" + item.getBaseCoin() + ")");
        helper.setText(R.id.tv_avg_price, item.getAvgPrice());
        helper.setText(R.id.tv_avg_price_title, mContext.getString(R.string.contract_text_dealAverage) + "(" + item.getCountCoin() + ")");
    }
}
