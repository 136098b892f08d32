/*
 * A dialog fragment that asks the user to confirm an action, optionally by entering the login
 * password again. Callers set neededLoginPwd and the two listeners before the dialog is shown,
 * because onCreateDialog reads them while it builds the view. A text watcher keeps loginPwd in
 * step with the password field. The confirm button checks that value against the password held by
 * LoginManager and only then calls confirmCert and dismisses, while cancel calls cancelCert and
 * dismisses. The Google and SMS code sections are hidden, because type is reset to TYPE_NONE just
 * before the switch that would choose them.
 */
package com.selvolio.chainup.ui.newi.main1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.manager.LoginManager;
import com.selvolio.chainup.ui.newi.ComGetCodeView;
import com.selvolio.chainup.ui.newi.ComItemView;
import com.selvolio.chainup.util.ToastUtils;

public class VerifyLoginPwdDialog extends DialogFragment {

    public static final String TAG = VerifyLoginPwdDialog.class.getSimpleName();

    /**
     * Values for type, each choosing which code sections the switch in onCreateDialog shows;
     * TYPE_ALL shows Google and SMS, while TYPE_EMAIL shows only email.
     */
    public final static int TYPE_NONE = -1;
    public final static int TYPE_ALL = 0;
    public final static int TYPE_GOOGLE = 1;
    public final static int TYPE_SMS = 2;
    public final static int TYPE_EMAIL = 3;

    /**
     * Package-private and read once in onCreateDialog, so changing it after the dialog is built
     * neither shows nor hides the password row.
     */
    boolean neededLoginPwd = false;
    int type = TYPE_NONE;
    private String smsCode = "";
    /**
     * Holds the latest trimmed text of the password field, written by the text watcher; it stays
     * empty if the user never types.
     */
    private String loginPwd = "";
    /**
     * Either listener may be null, and both buttons check for that before calling it.
     */
    private VerifyLoginPwdDialog.ConfirmVerifyListener confirmVerifyListener;
    private VerifyLoginPwdDialog.CancelVerifyListener cancelVerifyListener;

    public VerifyLoginPwdDialog.CancelVerifyListener getCancelVerifyListener() {
        return cancelVerifyListener;
    }

    public void setCancelVerifyListener(VerifyLoginPwdDialog.CancelVerifyListener cancelVerifyListener) {
        this.cancelVerifyListener = cancelVerifyListener;
    }

    public boolean isNeededLoginPwd() {
        return neededLoginPwd;
    }

    public void setNeededLoginPwd(boolean neededLoginPwd) {
        this.neededLoginPwd = neededLoginPwd;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setConfirmVerifyListener(VerifyLoginPwdDialog.ConfirmVerifyListener confirmVerifyListener) {
        this.confirmVerifyListener = confirmVerifyListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog builder attaches the view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_safety_verify, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ComItemView cvLoginPwd = view.findViewById(R.id.cv_login_pwd);
        LinearLayout llLoginPwd = view.findViewById(R.id.ll_login_pwd);
        // The password row is shown only when neededLoginPwd was set before creation.
        llLoginPwd.setVisibility(neededLoginPwd ? View.VISIBLE : View.GONE);
        ComItemView cvGoogleCode = view.findViewById(R.id.cv_google_code);
        LinearLayout llGoogle = view.findViewById(R.id.ll_google);
        TextView tvSubTitle = view.findViewById(R.id.tv_sub_title);
        TextView tvAccount = view.findViewById(R.id.tv_account);
        ComGetCodeView vSmsCode = view.findViewById(R.id.v_smsCode);
        LinearLayout llSms = view.findViewById(R.id.ll_sms);
        TextView tvEmailTitle = view.findViewById(R.id.tv_email_title);
        TextView tvEmailAccount = view.findViewById(R.id.tv_email_account);
        ComGetCodeView vEmailCode = view.findViewById(R.id.v_emailCode);
        LinearLayout llEmail = view.findViewById(R.id.ll_email);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        // type is reset here on every creation, so any value stored earlier is ignored and the
        // TYPE_NONE branch runs.
        type = TYPE_NONE;
        switch (type) {
            case TYPE_NONE:
                llGoogle.setVisibility(View.GONE);
                llSms.setVisibility(View.GONE);
                llEmail.setVisibility(View.GONE);
                break;
            // From TYPE_ALL through TYPE_SMS the email row keeps whatever visibility the layout
            // gives it; only TYPE_NONE and TYPE_EMAIL set it.
            case TYPE_ALL:
                llGoogle.setVisibility(View.VISIBLE);
                llSms.setVisibility(View.VISIBLE);
                break;
            case TYPE_GOOGLE:
                llGoogle.setVisibility(View.VISIBLE);
                llSms.setVisibility(View.GONE);
                break;
            case TYPE_SMS:
                llGoogle.setVisibility(View.GONE);
                llSms.setVisibility(View.VISIBLE);
                break;
            case TYPE_EMAIL:
                llGoogle.setVisibility(View.GONE);
                llSms.setVisibility(View.GONE);
                llEmail.setVisibility(View.VISIBLE);
                break;
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancelCert runs before dismiss, so the listener is called while the fragment is
                // still attached.
                if (cancelVerifyListener != null)
                    cancelVerifyListener.cancelCert();
                dismiss();
            }
        });
        cvLoginPwd.getEtInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading and trailing spaces are dropped, so " abc " is stored and later compared
                // as "abc".
                loginPwd = s.toString().trim();
                Log.d(TAG, "=========loginPwd changed");
            }
        });
        btnConfirm.setOnClickListener(v -> {
            // When the password is required, an empty field shows a prompt and a wrong one shows
            // an error; in both cases the dialog stays open and no listener is called.
            if (neededLoginPwd) {
                if (TextUtils.isEmpty(loginPwd)) {
                    ToastUtils.showToast(getString(R.string.hint_input_login_pass));
                    return;
                } else if (!loginPwd.equals(LoginManager.getInstance().getLoginInfo().getLoginPwd())) {
                    ToastUtils.showToast(getString(R.string.gesture_pass_error));
                    return;
                }
            }
            if (confirmVerifyListener != null)
                confirmVerifyListener.confirmCert(loginPwd);
            dismiss();
        });
        builder.setView(view);
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Implemented by callers to receive the checked password when the user confirms.
     */
    public interface ConfirmVerifyListener {
        void confirmCert(String loginPwd);
    }

    public interface CancelVerifyListener {
        void cancelCert();
    }

    // 安全验证操作类型
    public static final String OPERATION_TYPE = "operationType";
}
