/*
 * Fetches and shows the deposit address for one coin, splitting off an optional tag after "_",
 * drawing the QR code from a base64 data URI, and wiring the copy and save buttons. onCreate takes
 * coinName from the arguments. Each onResume then fetches the address, but only while logged in. A
 * result with request code 2018 swaps in a new coin and fetches again. Each request runs on the io
 * scheduler, delivers on the main thread and joins disposables, which onDestroyView clears so no
 * callback reaches views that are gone.
 */
package com.selvolio.chainup.otc.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ImageTools
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_otcrecharge.*
import org.json.JSONObject

/**
 * Argument keys written by newInstance and read back in onCreate: the first holds the coin name,
 * the second an Int.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class OTCRechargeFragment : Fragment() {
    private var param1: String? = null
    private var param2: Int? = null
    /**
     * Coin sent with each address request; set from the arguments in onCreate and replaced in
     * onActivityResult.
     */
    var coinName = ""
    /**
     * Raw "addressStr" from the latest response, which may carry a tag as "address_tag".
     */
    var rechargeAddress = ""
    /**
     * Holds each in-flight address request from the moment it is subscribed, so onDestroyView can
     * cancel them all at once.
     */
    private val disposables = CompositeDisposable()

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: Int): OTCRechargeFragment {
            return OTCRechargeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putInt(ARG_PARAM2, param2)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            // The !! throws if the Bundle has no string under ARG_PARAM1; newInstance always puts
            // one.
            coinName = param1!!
            param2 = it.getInt(ARG_PARAM2)
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches on every resume, not only the first, so the address is current after returning
        // to this screen.
        if (LoginManager.getInstance().isLogined) {
            getChargeAddress()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_otcrecharge, container, false)
    }

    override fun onDestroyView() {
        // Cancels pending requests before the view goes away, so onHandleSuccess never writes to
        // synthetic view references of a destroyed layout; clear (not dispose) leaves the
        // container usable for the next onResume.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Asks the server for coinName's deposit address and fills the address, tag and QR views; also
     * rebinds the copy and save click listeners on each success, replacing the previous ones.
     */
    private fun getChargeAddress() {
        HttpClient.getInstance().getChargeAddress(coinName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe(
                        object : NetObserver<JsonObject>() {
                            override fun onHandleSuccess(t: JsonObject?) {
                                // Converts the Gson object to org.json by re-serializing it;
                                // getString throws JSONException if "addressStr" is absent.
                                val data = JSONObject(t.toString())
                                rechargeAddress = data.getString("addressStr")
                                // With an empty address only the placeholder is shown; the tag row
                                // and copy listener keep whatever state an earlier response left.
                                if (TextUtils.isEmpty(rechargeAddress)) {
                                    tv_address.text = "---"
                                } else {
                                    // "address_tag": the part after "_" is the memo/tag
                                    val chainArray = rechargeAddress.split("_")
                                    // For example "rAbc_12345" splits into ["rAbc", "12345"], so
                                    // the tag row shows "12345". A value with no "_" gives one
                                    // element and hides the row. Any pieces after a second "_" are
                                    // not shown.
                                    if (chainArray.size > 1) {
                                        ly_tag.visibility = View.VISIBLE
                                        tv_tag.text = chainArray[1]
                                        btn_copy_tag.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(v: View) {
                                                // The tag can be empty, e.g. "rAbc_" splits into
                                                // ["rAbc", ""].
                                                if (TextUtils.isEmpty(chainArray[1])) {
                                                    ViewUtils.showSnackBar(v_container, getString(R.string.copy_failed), false)
                                                } else {
                                                    // This copies the tag view's text when the tag copy
                                                    // button is pressed.
                                                    Utils.copyString(tv_tag)
                                                    ViewUtils.showSnackBar(v_container, getString(R.string.common_tip_copySuccess), true)
                                                }
                                            }
                                        })
                                    } else {
                                        ly_tag.visibility = View.GONE
                                    }
                                    // The address shown is always the part before the first "_".
                                    tv_address.text = chainArray[0]
                                    btn_copy_address.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(view: View) {
                                            // This piece is empty only when the raw value starts
                                            // with "_".
                                            if (TextUtils.isEmpty(chainArray[0])) {
                                                ViewUtils.showSnackBar(v_container, getString(R.string.toast_copy_addr_failed), false)
                                            } else {
                                                Utils.copyString(tv_address)
                                                ViewUtils.showSnackBar(v_container, getString(R.string.toast_copy_addr_suc), true)
                                            }
                                        }
                                    })
                                }

                                // The QR field is read whether or not the address was empty; a
                                // missing key throws here as well.
                                val addressQRCode = data.getString("addressQRCode")
                                if (TextUtils.isEmpty(addressQRCode)) {
                                    // INVISIBLE keeps the image's space in the layout. Without a
                                    // QR code, the copy button and tag row are hidden even if an
                                    // address was shown above.
                                    iv_address_qr_code.visibility = View.INVISIBLE
                                    btn_copy_address.visibility = View.GONE
                                    ly_tag.visibility = View.GONE
                                    tv_save_qr_code.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(p0: View?) {
                                            ViewUtils.showSnackBar(v_container, getString(R.string.save_fail), false)
                                        }
                                    })
                                } else {
                                    iv_address_qr_code.visibility = View.VISIBLE
                                    // data URI: the base64 payload follows the ","
                                    val array = addressQRCode.split(",")
                                    // Requires at least one comma, e.g.
                                    // "data:image/png;base64,<payload>" yields "<payload>".
                                    val base64String = array[1]
                                    iv_address_qr_code.setImageBitmap(Utils.stringtoBitmap(base64String))
                                    tv_save_qr_code.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            // Storage permission is requested on each tap;
                                            // RxPermissions needs the host activity, and the !!
                                            // throws if the fragment is detached.
                                            val rxPermission = RxPermissions(activity!!)
                                            rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    .subscribe(object : Consumer<Boolean> {
                                                        override fun accept(granted: Boolean) {
                                                            if (granted) {
                                                                // Decodes the captured base64 string again instead
                                                                // of reading the bitmap back from the ImageView.
                                                                val bitmap = Utils.stringtoBitmap(base64String)
                                                                if (bitmap != null) {
                                                                    // saveImageToGallery reports success as a Boolean,
                                                                    // which picks the message shown.
                                                                    if (ImageTools.saveImageToGallery(context, bitmap)) {
                                                                        ViewUtils.showSnackBar(v_container, getString(R.string.save_success), true)
                                                                    } else {
                                                                        ViewUtils.showSnackBar(v_container, getString(R.string.save_fail), false)
                                                                    }
                                                                } else {
                                                                    ViewUtils.showSnackBar(v_container, getString(R.string.save_fail), false)
                                                                }
                                                            } else {
                                                                // This branch is reached when the user refuses or
                                                                // has already denied the storage permission.
                                                                ViewUtils.showSnackBar(v_container, getString(R.string.warn_storage_permission), false)
                                                            }
                                                        }
                                                    })

                                        }
                                    })
                                }
                            }

                            // Lets the base observer handle the error first, then shows the
                            // server's message on the snackbar.
                            override fun onHandleError(code: Int, msg: String?) {
                                super.onHandleError(code, msg)
                                ViewUtils.showSnackBar(v_container, msg, false)
                            }
                        }
                )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 2018 is handled. A missing "selected_coin" extra sets
        // coinName to "" before the refetch.
        if (requestCode == 2018 && resultCode == Activity.RESULT_OK) {
            coinName = data?.getStringExtra("selected_coin") ?: ""
            getChargeAddress()
        }
    }
}
