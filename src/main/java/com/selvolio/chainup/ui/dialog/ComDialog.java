/*
 * Builds a code-entry dialog in code: a title chosen by type, a number-only field, a send link and
 * a confirm button. Confirm only calls the registered listener, which reads getAuthCode and
 * decides when to dismiss. For SMS and email, the send link requests a login code for the current
 * token. On success a countdown keeps the link disabled until it ends, and dismiss cancels a
 * running countdown.
 */
package com.selvolio.chainup.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.app.AppConstant;
import com.selvolio.chainup.net.HttpClient;
import com.selvolio.chainup.net.retrofit.HttpResult;
import com.selvolio.chainup.net.retrofit.NetObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 登录第二步的验证码对话框：按 type 输入谷歌、短信或邮箱验证码；短信和邮箱验证码可发送，发送后倒计时
 */
public class ComDialog extends Dialog {

    /** 谷歌验证码 */
    public static final int GOOGLE_CODE = 1;
    /** 短信验证码 */
    public static final int MESSAGE_CODE = 2;
    /** 邮箱验证码 */
    public static final int EMAIL_CODE = 3;

    public interface OnConfirmClickListener {
        void onClick(View view);
    }

    private final int type;
    private final String mobile;
    private final String areaCode;
    private EditText etCode;
    private TextView tvSend;
    private OnConfirmClickListener listener;
    /**
     * Non-null only while a countdown runs; send checks it to refuse a second request.
     */
    private CountDownTimer timer;

    /**
     * mobile and areaCode are used only in the SMS title.
     */
    public ComDialog(Context context, int themeResId, int type, String mobile, String areaCode) {
        super(context, themeResId);
        this.type = type;
        this.mobile = mobile;
        this.areaCode = areaCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        // Any type other than MESSAGE_CODE or EMAIL_CODE gets the Google title.
        title.setText(type == MESSAGE_CODE ? context.getString(R.string.com_dialog_title_sms, areaCode, mobile)
                : type == EMAIL_CODE ? context.getString(R.string.com_dialog_title_email)
                : context.getString(R.string.com_dialog_title_google));
        root.addView(title);
        LinearLayout row = new LinearLayout(context);
        etCode = new EditText(context);
        etCode.setSingleLine(true);
        etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        etCode.setHint(R.string.verify_hint_code);
        row.addView(etCode, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tvSend = new TextView(context);
        tvSend.setText(R.string.verify_action_resend);
        // Only GOOGLE_CODE hides the send link; every other type shows it.
        tvSend.setVisibility(type == GOOGLE_CODE ? View.GONE : View.VISIBLE);
        row.addView(tvSend);
        root.addView(row);
        Button confirm = new Button(context);
        confirm.setText(R.string.screening_confirm);
        root.addView(confirm);
        setContentView(root);

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a type other than SMS or email, the tap does nothing.
                if (type == MESSAGE_CODE) sendMobileVerifyCode(getContext());
                else if (type == EMAIL_CODE) sendEmailVerifyCode(getContext());
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not close itself; the listener decides.
                if (listener != null) listener.onClick(v);
            }
        });
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }

    /**
     * 输入的验证码（去掉首尾空白）
     */
    public String getAuthCode() {
        // Before onCreate has run the field does not exist yet, so the code comes back as an empty
        // string.
        return etCode == null ? "" : etCode.getText().toString().trim();
    }

    /**
     * 向登录中的账号的手机发送登录验证码
     */
    public void sendMobileVerifyCode(Context context) {
        send(HttpClient.getInstance().sendMobileCode(AppConstant.MOBILE_LOGIN, token()));
    }

    /**
     * 向登录中的账号的邮箱发送登录验证码
     */
    public void sendEmailVerifyCode(Context context) {
        send(HttpClient.getInstance().sendEmailCode(AppConstant.EMAIL_LOGIN, token()));
    }

    private static String token() {
        String token = HttpClient.getInstance().getToken();
        // A null token is sent as an empty string.
        return token == null ? "" : token;
    }

    private void send(Observable<HttpResult<Object>> request) {
        // A running countdown blocks any new request.
        if (timer != null) return;
        // Disabled at once, so a second tap cannot start another request while this one is in
        // flight.
        if (tvSend != null) tvSend.setEnabled(false);
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetObserver<Object>() {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        startCountDown();
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // On failure the link is enabled again for a retry, and NetObserver's own
                        // error handling still runs.
                        if (tvSend != null) tvSend.setEnabled(true);
                        super.onHandleError(code, msg);
                    }
                });
    }

    private void startCountDown() {
        // codeTimeOut is in seconds, and the long literal keeps the product from overflowing an
        // int. The timer ticks once a second.
        timer = new CountDownTimer(AppConstant.codeTimeOut * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up: for example, 59,400 ms shows 60 and 400 ms shows
                // 1.
                if (tvSend != null) tvSend.setText(getContext().getString(R.string.verify_text_countdown,
                        (int) Math.ceil(millisUntilFinished / 1000.0)));
            }

            @Override
            public void onFinish() {
                // Clearing timer lets send accept the next request.
                timer = null;
                if (tvSend == null) return;
                tvSend.setEnabled(true);
                tvSend.setText(R.string.verify_action_resend);
            }
        }.start();
    }

    @Override
    public void dismiss() {
        // Stops the ticks so nothing updates the link after the dialog is gone. Clearing timer
        // lets send work if the dialog is shown again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.dismiss();
    }
}
