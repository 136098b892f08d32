/*
 * A vertical block that inflates view_certificate_verify into itself and hands out its title,
 * warning text, sample image and uploaded image views through getters, so the hosting screen fills
 * and updates them directly; the view keeps no state of its own beyond these four references.
 */
package com.selvolio.chainup.ui.newi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;

/**
 * 身份认证的一张证件照：标题、要求、示例图和上传的图片（VerifyActivity 的 cvv_first/second/third）
 */
public class CertificateVerifyView extends LinearLayout {

    private final TextView tvTitle;
    private final TextView tvWarn;
    private final ImageView ivSample;
    private final ImageView ivImage;

    public CertificateVerifyView(Context context) {
        this(context, null);
    }

    public CertificateVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true makes this LinearLayout the parent, so the findViewById
        // calls below can find the children only after this line.
        LayoutInflater.from(context).inflate(R.layout.view_certificate_verify, this, true);
        tvTitle = findViewById(R.id.tv_title);
        tvWarn = findViewById(R.id.tv_warn);
        ivSample = findViewById(R.id.iv_sample);
        ivImage = findViewById(R.id.iv_image);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvWarn() {
        return tvWarn;
    }

    public ImageView getIvSample() {
        return ivSample;
    }

    public ImageView getIvImage() {
        return ivImage;
    }
}
