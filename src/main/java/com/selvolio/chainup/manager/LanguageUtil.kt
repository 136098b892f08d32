/*
 * Stores the user's chosen language code in its own MMKV instance and reads it back, with a
 * fallback when nothing is saved.
 */
package com.selvolio.chainup.manager

import android.text.TextUtils
import com.tencent.mmkv.MMKV
import java.util.Locale

object LanguageUtil {

    private const val SELECTED_LANGUAGE = "language_select"

    private val mmkv = MMKV.mmkvWithID("local_language")
    var systemCurrentLocal = Locale.getDefault()

    /**
     * 保存设置的语言
     */
    fun saveLanguage(currentLan: String) {
        mmkv.encode(SELECTED_LANGUAGE, currentLan)
    }

    /**
     * 获取选择的语言
     */
    fun getSelectLanguage(): String {
        val languageData = PublicInfoManager.getLanguage()
        val brand = languageData?.defLan ?: ""
        val stringLanguage =
            if (TextUtils.isEmpty(brand)) systemCurrentLocal.language else brand
        // A saved choice wins; otherwise defLan from the public info is used, or the language of
        // systemCurrentLocal if defLan is null or empty.
        return mmkv.decodeString(SELECTED_LANGUAGE, stringLanguage)
    }

}
