/*
 * Message screen: a horizontal row of message types above a list of messages of the chosen type.
 * Both are filled by getMessages, which asks for page 1 of messageType; the type row is filled
 * only from the first answer, while the message list is replaced on each answer. Tapping a type
 * sets messageType, marks it in the type adapter and requests again.
 */
package com.selvolio.chainup.ui.newi

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.dev.MessageBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.MailMsgAdapter
import com.selvolio.chainup.ui.adapter.MsgTypeAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 站内信：上方是消息类型（0 为全部），下方是所选类型的消息
 */
class MailActivity : NewBaseActivity() {

    val typeAdapter = MsgTypeAdapter(arrayListOf())
    val msgAdapter = MailMsgAdapter(arrayListOf())
    /**
     * Starts at 0, so the first request asks for type 0 and also brings the type list.
     */
    var messageType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail)
        findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.title_mail))
        findViewById<RecyclerView>(R.id.rv_msg_type).apply {
            layoutManager = LinearLayoutManager(this@MailActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = typeAdapter
        }
        findViewById<RecyclerView>(R.id.rv_mail).apply {
            layoutManager = LinearLayoutManager(this@MailActivity)
            adapter = msgAdapter
        }
        typeAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                messageType = typeAdapter.data[position].tid
                typeAdapter.refreshItem(messageType)
                typeAdapter.notifyDataSetChanged()
                getMessages()
            }
        })
        getMessages()
    }

    fun getMessages() {
        // The type at send time; an answer whose type no longer matches messageType is dropped, so
        // a slow reply for an earlier tap cannot overwrite the list of a later one.
        val requestedType = messageType
        HttpClient.instance.getUserMessage(requestedType, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<MessageBean>() {
                    override fun onHandleSuccess(t: MessageBean?) {
                        if (t == null || requestedType != messageType) return
                        // Types are set only once, so later answers do not reset the row or its
                        // marked item.
                        if (typeAdapter.data.isEmpty()) typeAdapter.replaceData(t.typeList)
                        msgAdapter.replaceData(t.userMessageList)
                    }
                })
    }
}
