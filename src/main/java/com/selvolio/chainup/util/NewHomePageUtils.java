/*
 * Maps exchange symbols to display names using DataManager's coin map list, comparing them without
 * regard to case.
 */
package com.selvolio.chainup.util;

import com.selvolio.chainup.bean.coin.CoinMapBean;
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean;
import com.selvolio.chainup.manager.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页行情用的币对名称
 */
public class NewHomePageUtils {

    /**
     * 只留本地币对表里有的交易对，并填上显示名（如 "BTC/USDT"），顺序不变
     */
    public static ArrayList<HomepageTradeBean> getSymbols(List<HomepageTradeBean> list) {
        // Keys are lowercased, so "BTCUSDT" and "btcusdt" find the same entry; if two maps share a
        // symbol, the later one wins.
        HashMap<String, String> names = new HashMap<>();
        for (CoinMapBean coinMap : DataManager.Companion.getCoinMaps()) {
            names.put(coinMap.getSymbol().toLowerCase(), coinMap.getName());
        }
        ArrayList<HomepageTradeBean> result = new ArrayList<>();
        if (list == null) return result;
        for (HomepageTradeBean bean : list) {
            String name = names.get(bean.getSymbol().toLowerCase());
            if (name != null) {
                // The beans are changed in place, so the caller's list also sees the new names.
                bean.setName(name);
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * 交易对（如 "btcusdt"）的显示名；表里没有时为大写的交易对
     */
    public static String getSymbols(String symbol) {
        for (CoinMapBean coinMap : DataManager.Companion.getCoinMaps()) {
            // The first matching map wins; with no match, "ethbtc" comes back as "ETHBTC".
            if (coinMap.getSymbol().equalsIgnoreCase(symbol)) return coinMap.getName();
        }
        return symbol.toUpperCase();
    }
}
