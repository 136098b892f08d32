/*
 * Hosts the asset fragment on a screen with a back button and an icon that shows or hides asset
 * amounts. onCreate reads the saved visibility setting, takes the tab position from the launching
 * intent, adds the fragment and points it at that tab, then wires the clicks. The companion
 * LiveData acts as a close signal. While this page is alive, posting an empty string to it
 * finishes the page. The observer is added in initView and removed in onDestroy.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.Utils

class NewVersionMyAssetActivity : NewBaseActivity() {
    var position: Int = 0
    var myAssetFragment: NewVersionMyAssetFragment = NewVersionMyAssetFragment()
    var isPwdShow = true
    /**
     * Set only after observeForever returns. observeForever hands any value the LiveData already
     * holds to the observer at once, and this flag makes the observer ignore it, so an old empty
     * value cannot close a page that has just opened.
     */
    private var observingClose = false
    private val closeObserver = Observer<String> {
        if (observingClose && it != null && it.isEmpty()) {
            finish()
        }
    }

    companion object {
        const val SELECTTYPE = "SELECTTYPE"
        /**
         * Lives in the companion, so it outlives each activity. observeForever does not follow a
         * lifecycle, so onDestroy has to remove the observer, or the finished page stays
         * referenced.
         */
        var liveContractAssetBeanList: MutableLiveData<String> = MutableLiveData()
        /**
         * position picks the fragment's starting tab. getData reads it back, with 0 when the extra
         * is missing.
         */
        fun enter2(context: Context, position: Int) {
            val mIntent = Intent()
            mIntent.setClass(context, NewVersionMyAssetActivity::class.java)
                .run {
                    // The run receiver is not used. The extra goes on mIntent itself, which is the
                    // same object setClass returned.
                    mIntent.putExtra(SELECTTYPE, position)
                    context.startActivity(mIntent)
                }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version_my_asset)
        isPwdShow = PublicInfoManager.getInstance().showAssetStatus

        getData()
        initView()
        setClickListener()
    }

    fun getData() {
        if (intent != null) {
            position = intent.getIntExtra(SELECTTYPE, 0)
        }
    }

    fun initView() {
        if (PublicInfoManager.getInstance().showAssetStatus) {
            findViewById<ImageView>(R.id.right_icon2).setImageResource(R.mipmap.hide)
        } else {
            findViewById<ImageView>(R.id.right_icon2).setImageResource(R.mipmap.unvisible)
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.rl_fragme, myAssetFragment).commitAllowingStateLoss()
        myAssetFragment.hideTitle(true)
        myAssetFragment.setViewPagePosition(position)

        // An empty (non-null) value closes this page
        liveContractAssetBeanList.observeForever(closeObserver)
        observingClose = true
    }

    fun setClickListener() {
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.right_icon2)?.setOnClickListener {
            // The flag is flipped and saved first, so refresh4Homepage and the icon update both
            // see the new value.
            isPwdShow = !isPwdShow
            PublicInfoManager.getInstance().setShowAssetStatus(isPwdShow)
            myAssetFragment.refresh4Homepage()
            Utils.isShowForAdapterAssetsForImageView(isPwdShow, findViewById<ImageView>(R.id.right_icon2))

        }
    }

    fun setFinish() {
        finish()
    }

    override fun onDestroy() {
        // Removed before super so the shared LiveData drops its reference to this activity.
        liveContractAssetBeanList.removeObserver(closeObserver)
        super.onDestroy()
    }
}
