/*
 * Builds a horizontal bar in code: a back arrow, a head image, a weighted title, a real-name label
 * and a right icon. The title text and right icon come from the PersonalCenterView XML attributes.
 * The back arrow needs no listener and finishes the hosting Activity. The other children forward
 * their clicks to the single MyProfileListener and do nothing while none is set. The head image
 * and real-name label start GONE.
 */
package com.selvolio.chainup.new_version.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;

/**
 * 页面顶栏：返回、头像、名称（兼作标题）、实名标签、右侧图标。返回键关闭所在的 Activity
 */
public class PersonalCenterView extends LinearLayout {

    public interface MyProfileListener {
        void onclickHead();

        void onclickName();

        void onRealNameCertificat();

        void onclickRightIcon();
    }

    private final TextView titleView;
    private MyProfileListener listener;

    public PersonalCenterView(Context context) {
        this(context, null);
    }

    public PersonalCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PersonalCenterView);
        String title = a.getString(R.styleable.PersonalCenterView_personalTitle);
        // 0 means the icon attribute is absent; the right ImageView is still added, empty, and
        // still takes taps.
        int rightIcon = a.getResourceId(R.styleable.PersonalCenterView_personalRightIcon, 0);
        a.recycle();

        ImageView back = new ImageView(context);
        back.setImageResource(R.drawable.ic_back_views);
        addView(back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context is finished; with any other context, such as a
                // ContextThemeWrapper, the tap does nothing.
                if (getContext() instanceof Activity) ((Activity) getContext()).finish();
            }
        });
        ImageView head = new ImageView(context);
        head.setVisibility(GONE);
        addView(head);
        titleView = new TextView(context);
        titleView.setText(title);
        // A width of 0 with weight 1 gives the title all the leftover width, which pushes the
        // real-name label and right icon to the end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView realName = new TextView(context);
        realName.setVisibility(GONE);
        addView(realName);
        ImageView right = new ImageView(context);
        if (rightIcon != 0) right.setImageResource(rightIcon);
        addView(right);

        head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler checks for a listener, because taps can arrive before
                // setListener is called.
                if (listener != null) listener.onclickHead();
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onclickName();
            }
        });
        realName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRealNameCertificat();
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onclickRightIcon();
            }
        });
    }

    public void setListener(MyProfileListener listener) {
        this.listener = listener;
    }

    /**
     * 页面滑动后在顶栏显示标题（status 为 true），回到顶部时隐藏
     */
    public void slidingShowTitle(boolean status) {
        // INVISIBLE keeps the title's weighted space, so the right icon does not move when the
        // title is hidden; GONE would drop the weight and shift it.
        titleView.setVisibility(status ? VISIBLE : INVISIBLE);
    }
}
