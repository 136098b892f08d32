/*
 * A verification code row built in code: a number-only input field and a send label beside it. A
 * tap on the label runs sendCode, which picks a mobile or email request from isPhone, needAccount
 * and the stored number, country and email. It then disables the label and subscribes on the io
 * scheduler, with results handled on the main thread. Success starts a countdown whose non-null
 * timer blocks further sends until it finishes or the view leaves the window; failure re-enables
 * the label at once.
 */
package com.selvolio.chainup.ui.newi;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.app.AppConstant;
import com.selvolio.chainup.net.HttpClient;
import com.selvolio.chainup.net.retrofit.HttpResult;
import com.selvolio.chainup.net.retrofit.NetObserver;
import com.selvolio.chainup.util.ToastUtils;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 验证码输入行：输入框和“获取验证码”。点击后按 otype 向手机（isPhone）或邮箱请求验证码；
 * setNeedAccount(true) 时发往给出的号码或邮箱（为空时提示而不发送），否则发往当前登录的账号。
 * 请求成功后倒计时 AppConstant.codeTimeOut 秒，期间不能再次获取。
 */
public class ComGetCodeView extends LinearLayout {

    private final EditText etCode;
    private final TextView tvGetCode;
    /**
     * Empty strings rather than null, and the setters below map null to empty, so the emptiness
     * checks in sendCode need no null test.
     */
    private String phoneNumber = "";
    private String country = "";
    private String email = "";
    private int otype;
    private boolean needAccount;
    private boolean isPhone = true;
    private ArrayList<String> geetest;
    /**
     * Non-null only while a countdown runs; sendCode returns at once while it is set.
     */
    private CountDownTimer timer;

    public ComGetCodeView(Context context) {
        this(context, null);
    }

    public ComGetCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        etCode = new EditText(context);
        etCode.setSingleLine(true);
        etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        etCode.setHint(R.string.verify_hint_code);
        // Zero width with weight 1 lets the field take all the width the label leaves.
        addView(etCode, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvGetCode = new TextView(context);
        tvGetCode.setText(R.string.verify_action_send);
        tvGetCode.setTextColor(ContextCompat.getColor(context, R.color.button_normal_views));
        addView(tvGetCode, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvGetCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    public void setPhoneNumber(String phoneNumber) {
        // Trimmed, so a number made only of spaces counts as empty in sendCode.
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber.trim();
    }

    public void setCountry(String country) {
        this.country = country == null ? "" : country;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email.trim();
    }

    public void setOtype(int otype) {
        this.otype = otype;
    }

    public void setNeedAccount(boolean needAccount) {
        this.needAccount = needAccount;
    }

    public void isPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    /**
     * 人机验证的结果，随页面的验证更新
     */
    public void setGeetest(ArrayList<String> geetest) {
        this.geetest = geetest;
    }

    public void setHintText(String hint) {
        etCode.setHint(hint);
    }

    public String getCode() {
        return etCode.getText().toString().trim();
    }

    private void sendCode() {
        // Taps during a countdown do nothing.
        if (timer != null) return;
        Observable<HttpResult<Object>> request;
        HttpClient client = HttpClient.getInstance();
        if (isPhone) {
            // With needAccount a missing number stops here with a toast and no request; without
            // needAccount the overload that takes no country or number is used.
            if (needAccount && TextUtils.isEmpty(phoneNumber)) {
                ToastUtils.showToast(getContext(), getContext().getString(R.string.verify_tip_no_mobile));
                return;
            }
            request = needAccount ? client.sendMobileCode(country, phoneNumber, otype, "") : client.sendMobileCode(otype, "");
        } else {
            if (needAccount && TextUtils.isEmpty(email)) {
                ToastUtils.showToast(getContext(), getContext().getString(R.string.verify_tip_no_email));
                return;
            }
            // Unlike the mobile branch, a non-empty email is sent even when needAccount is false,
            // so the overload without an address is used only when needAccount is false and email
            // is empty.
            request = needAccount || !TextUtils.isEmpty(email) ? client.sendEmailCode(email, otype, "") : client.sendEmailCode(otype, "");
        }
        // Disabled before subscribing so a second tap cannot send twice while the request runs;
        // only the error path re-enables it, and after success the countdown's end does.
        tvGetCode.setEnabled(false);
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetObserver<Object>() {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        startCountDown();
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        tvGetCode.setEnabled(true);
                        // Re-enabled first, then the base handler runs with the code and message.
                        super.onHandleError(code, msg);
                    }
                });
    }

    private void startCountDown() {
        // Counts down codeTimeOut seconds with one tick per second. The label rounds up: with
        // 59,400 ms left it shows 60.
        timer = new CountDownTimer(AppConstant.codeTimeOut * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(getContext().getString(R.string.verify_text_countdown, (int) Math.ceil(millisUntilFinished / 1000.0)));
            }

            @Override
            public void onFinish() {
                // Clearing timer here is what lets sendCode run again.
                timer = null;
                tvGetCode.setEnabled(true);
                tvGetCode.setText(R.string.verify_action_resend);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops ticks from touching a detached view, and clearing the field lets a send
        // work if the view is attached again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
