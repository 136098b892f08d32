/*
 * Shows a numeric code field beside a send label, and sends a verification code through HttpClient
 * when the label is tapped or sendVerify is called. The request runs on the io scheduler and
 * reports back on the main thread. A success starts a countdown on the label, and a failure
 * enables the label again. The end of the countdown is stored as an elapsedRealtime instant in
 * countDownEnd, so detaching cancels only the CountDownTimer and reattaching builds a new one for
 * the time left. A non-null timer is what stops further sends.
 */
package com.selvolio.chainup.new_version.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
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
import com.selvolio.chainup.net.retrofit.NetObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 验证码输入行：输入框和“发送”按钮。发送成功后倒计时 AppConstant.codeTimeOut 秒，倒计时中不能再发。
 * sendVerify 的 isNewAccount 为 true（或 setValidation(true)）时验证码发给 setAccount 给出的号码（带 setCountry 的区号）或邮箱，
 * 否则发给当前登录用户的手机或邮箱。
 */
public class ComVerifyView extends LinearLayout {

    /** sendVerify 的类型：手机 */
    public static final int TYPE_PHONE = 1;
    /** sendVerify 的类型：邮箱 */
    public static final int TYPE_EMAIL = -1;

    private final EditText etCode;
    private final TextView tvSend;
    /**
     * Passed as the otype argument of the mobile and email send requests; both stay 0 until their
     * setters are called.
     */
    private int otypeForPhone;
    private int otypeForEmail;
    /**
     * Holds the last type given to sendVerify, so a tap on the send label repeats it; it starts as
     * phone.
     */
    private int sendType = TYPE_PHONE;
    private String account = "";
    private String country = "";
    private boolean validation;
    /**
     * Non-null only while a countdown runs on the attached view; sendVerify returns early while it
     * is set.
     */
    private CountDownTimer timer;
    /**
     * The elapsedRealtime instant when the countdown ends; 0 means no countdown is pending, which
     * onAttachedToWindow checks before resuming.
     */
    private long countDownEnd;

    public ComVerifyView(Context context) {
        this(context, null);
    }

    public ComVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        etCode = new EditText(context);
        etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        etCode.setSingleLine(true);
        etCode.setHint(R.string.verify_hint_code);
        addView(etCode, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvSend = new TextView(context);
        tvSend.setText(R.string.verify_action_send);
        tvSend.setTextColor(ContextCompat.getColor(context, R.color.button_normal_views));
        addView(tvSend, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerify(sendType);
            }
        });
    }

    public void setOtypeForPhone(int otype) {
        otypeForPhone = otype;
    }

    public void setOtypeForEmail(int otype) {
        otypeForEmail = otype;
    }

    public void setCountry(String country) {
        // Null is stored as the empty string, so the mobile request receives a string rather than
        // null.
        this.country = country == null ? "" : country;
    }

    public void setAccount(String account) {
        this.account = account == null ? "" : account;
    }

    /**
     * true：邮箱验证码发给 setAccount 给出的邮箱
     */
    public void setValidation(boolean validation) {
        this.validation = validation;
    }

    public String getCode() {
        return etCode.getText().toString().trim();
    }

    public void sendVerify(int type) {
        // Uses the flag and account stored by setValidation and setAccount.
        sendVerify(type, validation, account);
    }

    /**
     * 发送验证码：type 为 1 发短信，-1 发邮件；倒计时中不发送
     */
    public void sendVerify(int type, boolean isNewAccount, String account) {
        // The type is saved before the countdown check, so a call made during a countdown still
        // changes what the next tap sends.
        sendType = type;
        if (timer != null) return;
        // Between the request and its response the timer is still null, and only this disabled
        // label keeps taps from sending again.
        tvSend.setEnabled(false);
        NetObserver<Object> observer = new NetObserver<Object>() {
            @Override
            protected void onHandleSuccess(Object o) {
                startCountDown();
            }

            @Override
            protected void onHandleError(int code, String msg) {
                // The label is enabled again before the NetObserver's own error handling runs, so
                // the user can retry at once.
                tvSend.setEnabled(true);
                super.onHandleError(code, msg);
            }
        };
        // The overload that takes the country code and number is used only when isNewAccount is
        // true and account is not empty. For example, isNewAccount true with an empty account
        // falls back to the overload without a number.
        if (type == TYPE_PHONE) {
            (isNewAccount && !TextUtils.isEmpty(account)
                    ? HttpClient.getInstance().sendMobileCode(country, account, otypeForPhone, "")
                    : HttpClient.getInstance().sendMobileCode(otypeForPhone, ""))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else {
            // The email stays empty unless isNewAccount is true and account is not empty.
            String email = isNewAccount && !TextUtils.isEmpty(account) ? account : "";
            HttpClient.getInstance().sendEmailCode(email, otypeForEmail, "")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }

    private void startCountDown() {
        // If codeTimeOut were 60, the end would be the current time plus 60000 ms.
        countDownEnd = SystemClock.elapsedRealtime() + AppConstant.codeTimeOut * 1000L;
        resumeCountDown();
    }

    private void resumeCountDown() {
        // The duration is worked out from countDownEnd each time. A view reattached 20 s into a 60
        // s countdown resumes with about 40 s left. If the end has already passed, the duration is
        // zero or less and the timer finishes at once.
        timer = new CountDownTimer(countDownEnd - SystemClock.elapsedRealtime(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The seconds are rounded up, so 4200 ms left shows 5.
                tvSend.setText(getContext().getString(R.string.verify_text_countdown, (int) Math.ceil(millisUntilFinished / 1000.0)));
            }

            @Override
            public void onFinish() {
                // Clearing both fields ends the countdown: sendVerify may send again, and
                // onAttachedToWindow will not resume it.
                timer = null;
                countDownEnd = 0;
                tvSend.setEnabled(true);
                tvSend.setText(R.string.verify_action_resend);
            }
        };
        timer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A countdown that was cancelled by detaching leaves timer null and countDownEnd set, and
        // that pair triggers the resume.
        if (timer == null && countDownEnd != 0) {
            resumeCountDown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // Cancelling stops ticks to a detached view. countDownEnd is kept so the countdown can
            // continue on reattach, and the label stays disabled meanwhile.
            timer.cancel();
            timer = null;
        }
    }
}
