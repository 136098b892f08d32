/*
 * Gson type token for deserializing an ArrayList of KLineBean.
 */
package com.selvolio.chainup.new_version.activity

import com.google.gson.reflect.TypeToken
import com.selvolio.chainup.new_version.kline.bean.KLineBean

internal class KLineHistoryListType : TypeToken<ArrayList<KLineBean>>()
