/*
 * Builds the verification form in code from the stored user info and passes the entered codes to
 * the registered listener on confirm. The SMS part is a ComVerifyView given the operationType
 * argument; the Google part is a plain field. Cancel closes the dialog without a callback. Confirm
 * calls the listener, if one is set, then always closes, whatever the fields hold.
 */
package com.selvolio.chainup.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.UserInfoData;
import com.selvolio.chainup.manager.LoginManager;
import com.selvolio.chainup.new_version.view.ComVerifyView;

/**
 * 操作前的安全验证（参数 operationType 为验证码的用途）：开了手机验证的账号填短信验证码，绑了谷歌的填谷歌验证码。
 * 确定时回调 confirmCert("", 短信验证码, 谷歌验证码, "")，没有的一项为空串
 */
public class ConfirmVerifyDialog extends DialogFragment {

    public interface ConfirmVerifyListener {
        void confirmCert(String first, String smsCode, String googleCode, String emailCode);
    }

    private ConfirmVerifyListener listener;

    public void setConfirmVerifyListener(ConfirmVerifyListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No arguments, or no "operationType" key, gives 0.
        int operationType = getArguments() == null ? 0 : getArguments().getInt("operationType");
        UserInfoData user = LoginManager.getInstance().getUserInfoData();
        // With no user info, the SMS part shows and the Google part does not. A user with neither
        // check turned on sees only the title and the buttons.
        boolean needSms = user == null || user.isOpenMobileCheck() == 1;
        boolean needGoogle = user != null && user.getGoogleStatus() == 1;

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(R.string.confirm_verify_title);
        root.addView(title);
        // Declared final so the click listener below can read it.
        final ComVerifyView smsView = new ComVerifyView(getContext());
        smsView.setOtypeForPhone(operationType);
        smsView.setVisibility(needSms ? View.VISIBLE : View.GONE);
        root.addView(smsView);
        final EditText etGoogle = new EditText(getContext());
        etGoogle.setHint(R.string.confirm_verify_hint_google);
        etGoogle.setVisibility(needGoogle ? View.VISIBLE : View.GONE);
        root.addView(etGoogle);
        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        // Width 0 with weight 1 gives each button half the row.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(getContext());
        confirm.setText(R.string.screening_confirm);
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Both fields are read even when hidden, and the Google code is trimmed of
                    // surrounding spaces.
                    listener.confirmCert("", smsView.getCode(), etGoogle.getText().toString().trim(), "");
                }
                // Closes even when no listener is set, in which case the codes are dropped.
                dismiss();
            }
        });
        return root;
    }
}
