/*
 * Routes image loads through one load method that skips null contexts or views and applies a
 * RequestOptions built for each call. Every variant uses the same placeholder and error drawable
 * and differs only in crop. Headers and OTC images get a circle crop, homepage services get a
 * centre crop, and plain images and coin icons get none.
 */
package com.selvolio.chainup.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.coin.CoinBean;
import com.selvolio.chainup.manager.DataManager;

/**
 * Glide 图片加载；上下文或控件为空时不加载
 */
public class GlideUtils {

    private static RequestOptions placeholder() {
        // A new options object each time, so adding circleCrop or centerCrop in one caller does
        // not affect other loads.
        return new RequestOptions().placeholder(R.drawable.ic_image_placeholder).error(R.drawable.ic_image_placeholder);
    }

    public static void load(Context context, String url, ImageView imageView, RequestOptions options) {
        if (context == null || imageView == null) return;
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, placeholder());
    }

    /**
     * 币种图标：按币种名从本地币种表取图标地址；表里没有时把参数本身当作地址
     */
    public static void loadCoinIcon(Context context, String coinName, ImageView imageView) {
        String url = coinName;
        if (coinName != null) {
            // If the name is not in DataManager's table, or its icon is null, the name itself is
            // passed to Glide as the URL.
            CoinBean coin = DataManager.Companion.getCoinByName(coinName);
            if (coin != null && coin.getIcon() != null) url = coin.getIcon();
        }
        loadImage(context, url, imageView);
    }

    /**
     * 头像与标志：圆形裁剪
     */
    public static void loadImageHeader(Context context, String url, ImageView imageView) {
        load(context, url, imageView, placeholder().circleCrop());
    }

    public static void loadImage4OTC(Context context, String url, ImageView imageView) {
        load(context, url, imageView, placeholder().circleCrop());
    }

    public static void loadImage4HomepageService(Context context, String url, ImageView imageView) {
        load(context, url, imageView, placeholder().centerCrop());
    }
}
