/*
 * Lists the languages from PublicInfoManager with the current one marked, and saves the tapped one
 * before closing.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.LanguageListBean
import com.selvolio.chainup.manager.LanguageUtil
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.otc.adapter.OTCChangeLanguageAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity

import kotlinx.android.synthetic.main.activity_otc_choose_language.*

/**
 * The languages of the public info, the chosen one marked; a tap saves it and closes.
 */
class OTCChooseLanguageActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_choose_language)
        // With no language info the list is empty, so nothing can be tapped.
        val lans = PublicInfoManager.getLanguage()?.lanList ?: arrayListOf()
        val selected = LanguageUtil.getSelectLanguage()
        // Each row is built from the language's name and whether its id equals the saved
        // selection, so the row whose id matches is the marked one.
        val adapter = OTCChangeLanguageAdapter(ArrayList<LanguageListBean?>(lans.map { LanguageListBean(it.name, it.id == selected) }))
        rv_language.layoutManager = LinearLayoutManager(this)
        rv_language.adapter = adapter
        // The rows were mapped from lans one to one and in order, so position indexes lans
        // directly.
        adapter.setOnItemClickListener { _, _, position ->
            LanguageUtil.saveLanguage(lans[position].id)
            finish()
        }
    }

    companion object {
        fun newIntent(context: Context) {
            context.startActivity(Intent(context, OTCChooseLanguageActivity::class.java))
        }
    }
}
