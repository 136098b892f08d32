/*
 * Lists trading pairs, splitting each pair name into base coin and market and showing the base
 * coin's icon. The iv_selected view is shown only for the item marked selected.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.coin.CoinMapBean;
import com.selvolio.chainup.util.GlideUtils;

import java.util.List;

public class ChangeCoinMapAdapter extends BaseQuickAdapter<CoinMapBean, BaseViewHolder> {

    public static final String TAG = ChangeCoinMapAdapter.class.getSimpleName();

    public ChangeCoinMapAdapter(@Nullable List<CoinMapBean> data) {
        super(R.layout.item_change_coin_map, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CoinMapBean item) {
        if (item == null) return;
        Log.d(TAG, "==symbol:===" + item.toString());
        // The name must contain "/"; for example, "BTC/USDT" gives coin "BTC" and market text
        // "/USDT". Without a second part, values[1] throws ArrayIndexOutOfBoundsException.
        String[] values = item.getName().split("/");
        helper.setText(com.chainup.exchange.kk.R.id.tv_coin, values[0]);
        helper.setText(R.id.tv_market, "/" + values[1]);
        GlideUtils.loadCoinIcon(mContext, values[0], helper.getView(com.chainup.exchange.kk.R.id.iv_coin));
        // Both branches set visibility, so a recycled row never keeps the mark of another pair.
        if (item.isSelected()) {
            helper.getView(R.id.iv_selected).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_selected).setVisibility(View.GONE);
        }
    }
}
