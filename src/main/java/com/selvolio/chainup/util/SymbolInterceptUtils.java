/*
 * Truncates numbers to the price or volume scale of a trading pair, which is looked up in
 * DataManager by symbol.
 */
package com.selvolio.chainup.util;

import com.selvolio.chainup.bean.coin.CoinMapBean;
import com.selvolio.chainup.manager.DataManager;

/**
 * 按币对精度截取价格和数量（不四舍五入，保留末尾的 0）
 */
public class SymbolInterceptUtils {

    /**
     * @param type "price" 用币对的价格精度，其他用数量精度
     */
    public static String interceptData(String value, String symbol, String type) {
        CoinMapBean coinMap = DataManager.Companion.getCoinMapBySymbol(symbol);
        // Any type other than "price", including null, uses the volume scale.
        int scale = "price".equals(type) ? coinMap.getPrice() : coinMap.getVolume();
        return interceptData(value, scale, type);
    }

    /**
     * 截取到 scale 位小数
     */
    public static String interceptData(String value, int scale, String type) {
        // toPlainString keeps trailing zeros and avoids exponents: "2" at scale 2 gives "2.00",
        // and "1.23456" at scale 4 gives "1.2345".
        return BigDecimalUtils.intercept(value, scale).toPlainString();
    }
}
