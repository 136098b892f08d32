/*
 * Shows trading pairs as rows, each with a toggle that adds or removes the pair's symbol in
 * LikesManager, and filters the pairs by symbol. getFilter builds one filter over DataManager's
 * coin maps. Each filter result is stored in the list field, passed to the FilterListener if one
 * is set, and followed by a full redraw. The isSearch flag, set through setSearch, hides the
 * toggle on every row bound after it changes.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.coin.CoinMapBean;
import com.selvolio.chainup.manager.DataManager;
import com.selvolio.chainup.manager.LikesManager;

import java.util.ArrayList;
import java.util.List;

public class CoinMapAdapter extends BaseQuickAdapter<CoinMapBean, BaseViewHolder> implements Filterable {

    public static final String TAG = "CoinMapAdapter";
    /**
     * Created lazily on the first getFilter call and reused afterwards.
     */
    private MyFilter filter = null;
    private FilterListener listener = null;
    /**
     * Replaced by each published filter result.
     */
    private List<CoinMapBean> list = new ArrayList<>();
    /**
     * Read only while binding, so a change shows after the next redraw.
     */
    boolean isSearch;

    public CoinMapAdapter(@Nullable List<CoinMapBean> list) {
        super(R.layout.item_coin_map, list);
        this.list = list;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }


    /**
     * Receives each filter result. For an empty query this is the unfiltered source list itself,
     * not a copy.
     */
    public interface FilterListener {
        void getFilterData(List<CoinMapBean> list);
    }


    @Override
    public Filter getFilter() {
        if (filter == null) {
            // The source list is taken only once, here; later calls return the same filter with
            // that same list.
            filter = new MyFilter(DataManager.Companion.getCoinMaps());
        }
        return filter;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    class MyFilter extends Filter {
        private List<CoinMapBean> originalData = DataManager.Companion.getCoinMaps();

        public MyFilter(List<CoinMapBean> myObjects) {
            this.originalData = myObjects;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the source list unchanged. A query of only spaces is
            // not empty here, and after trimming it matches every symbol.
            if (TextUtils.isEmpty(prefix)) {
                results.values = originalData;
                results.count = originalData.size();
            } else {
                List<CoinMapBean> newDates = new ArrayList<>();
                for (CoinMapBean date : originalData) {
                    // Case-insensitive substring match on the trimmed query, e.g. " Bt " becomes
                    // "bt" and matches symbol "BTCUSDT".
                    if (date.getSymbol().toLowerCase().contains(prefix.toString().trim().toLowerCase())) {
                        newDates.add(date);
                    }
                }
                results.values = newDates;
                results.count = newDates.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            list = (List<CoinMapBean>) results.values;
            if (listener != null) {
                listener.getFilterData(list);
            }
            Log.d(TAG, "publishResults===" + list.size());
            notifyDataSetChanged();
            notifyItemRangeChanged(0,list.size());
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, CoinMapBean model) {
        if (model==null){
            return;
        }
        // The name must contain a slash, since coins[1] is read: "BTC/USDT" gives "BTC" and
        // "/USDT".
        String[] coins = model.getName().split("/");
        helper.setText(R.id.tv_coin, coins[0]);
        helper.setText(R.id.tv_market, "/".concat(coins[1]));
        // Visibility is set both ways so a recycled row never keeps the state of an earlier item.
        if (isSearch) {
            helper.getView(R.id.ib_add).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.ib_add).setVisibility(View.VISIBLE);
        }
        if (model.isAdd()) {
            ((ImageButton) helper.getView(R.id.ib_add)).setImageResource(R.mipmap.quotes_optional_selected);
        } else {
            ((ImageButton) helper.getView(R.id.ib_add)).setImageResource(R.mipmap.quotes_optional_default);
        }
        // A click flips the model's flag, swaps the icon in place without a rebind, and mirrors
        // the change in LikesManager by symbol.
        helper.getView(R.id.ib_add).setOnClickListener(v -> {
            Log.d(TAG, "=======pos:===" + helper.getLayoutPosition() + ":" + model.isAdd());
            if (model.isAdd()) {
                ((ImageButton) helper.getView(R.id.ib_add)).setImageResource(R.mipmap.quotes_optional_default);
                model.setAdd(false);
                LikesManager.INSTANCE.removeItem(model.getSymbol(),true);
            } else {
                ((ImageButton) helper.getView(R.id.ib_add)).setImageResource(R.mipmap.quotes_optional_selected);
                model.setAdd(true);
                LikesManager.INSTANCE.addItem(model.getSymbol(),true);
            }
        });
    }
}
