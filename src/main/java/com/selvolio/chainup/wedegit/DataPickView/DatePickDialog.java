/*
 * Builds a date picker dialog in code: a message line, a DatePicker, and cancel and confirm
 * buttons. Setters only store values, and onCreate reads yearLimit and startDate once, so those
 * must be set before the dialog is first shown. Each picker change rebuilds a Date through
 * getSelectDate, shows it with messageFormat and passes it to the change listener. Confirm passes
 * the same rebuilt Date to the sure listener and dismisses, while cancel only dismisses.
 */
package com.selvolio.chainup.wedegit.DataPickView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.wedegit.DataPickView.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择对话框：顶部按 messageFormat 显示当前选择，可选范围为今天前后 yearLimt 年。
 * 选择变化时回调 OnChangeLisener，点确定回调 OnSureLisener 并关闭
 */
public class DatePickDialog extends Dialog {

    /**
     * With the default 10, a dialog created now accepts dates from ten years before to ten years
     * after the current day.
     */
    private int yearLimit = 10;
    private Date startDate = new Date();
    private DateType type = DateType.TYPE_YMD;
    private String messageFormat = "yyyy-MM-dd";
    private OnChangeLisener changeListener;
    private OnSureLisener sureListener;
    private TextView tvMessage;
    private DatePicker picker;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener listener) {
        this.changeListener = listener;
    }

    public void setOnSureLisener(OnSureLisener listener) {
        this.sureListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        tvMessage = new TextView(context);
        root.addView(tvMessage);
        picker = new DatePicker(context);
        root.addView(picker);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        // Zero width with weight 1 splits the button row evenly between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button sure = new Button(context);
        sure.setText(R.string.screening_confirm);
        buttons.addView(sure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        // Both limits are taken from the current time, not from startDate.
        Calendar min = Calendar.getInstance();
        min.add(Calendar.YEAR, -yearLimit);
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, yearLimit);
        picker.setMinDate(min.getTimeInMillis());
        picker.setMaxDate(max.getTimeInMillis());
        Calendar start = Calendar.getInstance();
        // startDate must be non-null here, since Calendar.setTime reads it.
        start.setTime(startDate);
        picker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        Date date = getSelectDate();
                        showMessage(date);
                        if (changeListener != null) changeListener.onChanged(date);
                    }
                });
        // The message is filled once up front, because the change listener only runs on later
        // changes.
        showMessage(getSelectDate());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) sureListener.onSure(getSelectDate());
                dismiss();
            }
        });
    }

    private Date getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so the result is local midnight of the picked day with
        // no hours or milliseconds from now. Picker months are zero-based like Calendar's, so they
        // pass straight through.
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar.getTime();
    }

    private void showMessage(Date date) {
        // A new formatter is made on each call with the default locale, so a later
        // setMessageFormat takes effect from the next change on.
        tvMessage.setText(new SimpleDateFormat(messageFormat, Locale.getDefault()).format(date));
    }
}
