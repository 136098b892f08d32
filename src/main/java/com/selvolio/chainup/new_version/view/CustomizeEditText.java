/*
 * Makes an AppCompatEditText single-line and removes its background drawable. Both steps run after
 * the superclass has applied the XML attributes, so they override whatever the layout sets.
 */
package com.selvolio.chainup.new_version.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 新版输入框：单行、无系统下划线，外观由所在布局的分割线表现
 */
public class CustomizeEditText extends AppCompatEditText {

    public CustomizeEditText(Context context) {
        this(context, null);
    }

    public CustomizeEditText(Context context, AttributeSet attrs) {
        // Passing the AppCompat editTextStyle attribute keeps the default EditText styling when
        // the view is inflated from XML.
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public CustomizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setBackground(null);
    }
}
