/*
 * Binds one row per coin in the account balance list and wires its deposit, withdraw and trade
 * buttons. It also offers a text filter over the coins. Each button first reports the row position
 * to the OnViewClickListener. It then opens the deposit or withdraw screen, switches the main
 * screen to trading, or shows a toast when that action is not available. Filter results are stored
 * in the list field and handed to the FilterListener.
 */
package com.selvolio.chainup.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.TradingBean;
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean;
import com.selvolio.chainup.bean.fund.FundCoinInfoBean;
import com.selvolio.chainup.manager.DataManager;
import com.selvolio.chainup.manager.SymbolManager;
import com.selvolio.chainup.ui.newi.NewReChargeActivity;
import com.selvolio.chainup.ui.newi.main1.NewMainActivity;
import com.selvolio.chainup.ui.newi.main1.WithdrawActivity;
import com.selvolio.chainup.util.GlideUtils;
import com.selvolio.chainup.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AccountBalanceAdapter extends BaseQuickAdapter<AccountFundCoinMapBean, BaseViewHolder> implements Filterable {

    private OnViewClickListener clickListener;

    /**
     * Holds the list passed to the constructor, and after that the most recent filter result.
     */
    private List<AccountFundCoinMapBean> list = new ArrayList<>();

    private MyFilter filter = null;
    private FilterListener listener = null;

    public static final String TAG = AccountBalanceAdapter.class.getSimpleName();

    public void setClickListener(OnViewClickListener listener) {
        this.clickListener = listener;
    }


    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public AccountBalanceAdapter(@Nullable List<AccountFundCoinMapBean> data) {
        super(R.layout.item_account_balance, data);
        list = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountFundCoinMapBean item) {
        FundCoinInfoBean fundCoinInfoBean = item.getFundCoinMapBean();
        // Rows are recycled, so missing coin info clears every text, the icon and all three button
        // listeners. Otherwise a previous coin's values and actions would stay in place.
        if (fundCoinInfoBean == null) {
            helper.setText(R.id.tv_normal_balance, "");
            helper.setText(R.id.tv_lock_balance, "");
            helper.setText(com.chainup.exchange.kk.R.id.tv_coin_name, "");
            helper.<ImageView>getView(com.chainup.exchange.kk.R.id.iv_coin).setImageDrawable(null);
            helper.getView(R.id.tv_recharge).setOnClickListener(null);
            helper.getView(R.id.tv_withdraw).setOnClickListener(null);
            helper.getView(R.id.tv_trade).setOnClickListener(null);
            return;
        }
        helper.setText(R.id.tv_normal_balance, fundCoinInfoBean.getNormalBalance());
        helper.setText(R.id.tv_lock_balance, fundCoinInfoBean.getLockBalance());
        helper.setText(com.chainup.exchange.kk.R.id.tv_coin_name, fundCoinInfoBean.getCoinName());
        GlideUtils.loadCoinIcon(mContext, fundCoinInfoBean.getCoinName(), helper.getView(com.chainup.exchange.kk.R.id.iv_coin));

        // Each button reports parentID 0 and the holder's layout position, read at click time,
        // before doing its own action.
        helper.getView(R.id.tv_recharge).setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onItemClick(0, helper.getLayoutPosition());
            }
            // A depositOpen of 1 opens the deposit screen for this coin name. Any other value
            // shows the no-recharge toast.
            if (fundCoinInfoBean.getDepositOpen() == 1) {
                Intent intent = new Intent(mContext, NewReChargeActivity.class);
                intent.putExtra("coinName", fundCoinInfoBean.getCoinName());
                mContext.startActivity(intent);
            } else {//无充值权限
                ToastUtils.showToast(mContext.getString(R.string.warn_no_support_recharge));
            }
        });
        helper.getView(R.id.tv_withdraw).setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onItemClick(0, helper.getLayoutPosition());
            }
            if (fundCoinInfoBean.getWithdrawOpen() == 1) {
                Intent intent = new Intent(mContext, WithdrawActivity.class);
                intent.putExtra("bean", item.getFundCoinMapBean());
                mContext.startActivity(intent);
            } else {
                ToastUtils.showToast(mContext.getString(R.string.warn_no_support_withdraw));
            }
        });
        fundCoinInfoBean.getCoinName();
        helper.getView(R.id.tv_trade).setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onItemClick(0, helper.getLayoutPosition());
            }
            // An empty or null result shows the no-trade toast. Otherwise the returned value is
            // saved as the trade symbol.
            String existMarket = DataManager.Companion.isExistMarket(fundCoinInfoBean.getCoinName());
            Log.d(TAG, "=========name:" + existMarket);
            if (TextUtils.isEmpty(existMarket)) {
                ToastUtils.showToast(mContext.getString(R.string.warn_no_support_trade));
            } else {
                // Casts the row's context to NewMainActivity. The adapter must be created with
                // that activity as its context, or a trade tap throws ClassCastException.
                AHBottomNavigation bottomNavigation = ((NewMainActivity) mContext)
                        .findViewById(com.chainup.exchange.kk.R.id.bottom_navigation_bar_container);
                bottomNavigation.setCurrentItem(1, true);
                EventBus.getDefault().post(new TradingBean(1, "TradingBean"));
                SymbolManager.Companion.getInstance().saveTradeSymbol(existMarket, 0);
            }
        });
    }

    @Override
    public Filter getFilter() {
        // Built on the first call and reused after that. The filter therefore keeps working on the
        // list held at that moment, even after later results replace the list field.
        if (filter == null) {
            filter = new MyFilter(list);
        }
        return filter;
    }

    class MyFilter extends Filter {
        private List<AccountFundCoinMapBean> originalData = new ArrayList<>();

        public MyFilter(List<AccountFundCoinMapBean> mOriginalData) {
            originalData = mOriginalData;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (TextUtils.isEmpty(prefix)) {
                results.values = originalData;
                results.count = originalData.size();
            } else {
                List<AccountFundCoinMapBean> nList = new ArrayList<>();
                for (AccountFundCoinMapBean bean : originalData) {
                    if (bean.getKey().toLowerCase().contains(prefix.toString().trim().toLowerCase())) {
                        nList.add(bean);
                    }
                }
                results.values = nList;
                results.count = nList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the main thread after performFiltering finishes on a worker thread. The
            // unchecked cast holds because both branches store a List of these beans.
            list = (List<AccountFundCoinMapBean>) results.values;
            if (listener != null) {
                listener.getFilterData(list);
            }
            Log.d(TAG, "publishResults===" + list.size());

            notifyDataSetChanged();

            notifyItemRangeChanged(0, list.size());

        }
    }

    /**
     * Every button in this adapter passes 0 as parentID, so a listener cannot tell from it which
     * button was tapped.
     */
    public interface OnViewClickListener {
        void onItemClick(int parentID, int pos);
    }

    /**
     * Receives each published filter result, including the full original list when the query is
     * empty.
     */
    public interface FilterListener {
        void getFilterData(List<AccountFundCoinMapBean> list);
    }

}
