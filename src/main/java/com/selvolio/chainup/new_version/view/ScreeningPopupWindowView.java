/*
 * Builds an order filter panel in code: a checkbox, a coin field, a unit Spinner, two RadioGroups,
 * two date fields, and reset and confirm buttons. The units come from setCommissionedUnit and fill
 * the Spinner through the units list. Confirm reads every control into one CommissIonedListener
 * call, turning each RadioGroup selection into the index of its checked button. It then hides the
 * panel. No radio button is checked at construction, so until setMage runs both groups report
 * index 0 through the fallback in checkedIndex.
 */
package com.selvolio.chainup.new_version.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.selvolio.chainup.R;

import java.util.ArrayList;

/**
 * 委托筛选面板：是否显示已撤销、币种、计价单位、方向（0 全部 1 买 2 卖）、类型（0 全部 1 限价 2 市价）、起止日期。
 * 点确定把选择交给 CommissIonedListener 并收起面板，点重置回到默认选择
 */
public class ScreeningPopupWindowView extends LinearLayout {

    public interface CommissIonedListener {
        void confirmCommissioned(boolean isshowCancelled, String baseCoin, String symbol, int direction, int type,
                                 String startTime, String endTime);
    }

    private final CheckBox cbShowCancelled;
    private final EditText etCoin;
    private final Spinner spUnit;
    private final RadioGroup rgDirection;
    private final RadioGroup rgType;
    private final EditText etStart;
    private final EditText etEnd;
    /**
     * The Spinner adapter's backing list; setCommissionedUnit refills it, and setMage checks it
     * before selecting an item.
     */
    private final ArrayList<String> units = new ArrayList<>();
    private CommissIonedListener listener;

    public ScreeningPopupWindowView(Context context) {
        this(context, null);
    }

    public ScreeningPopupWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        cbShowCancelled = new CheckBox(context);
        cbShowCancelled.setText(R.string.screening_show_cancelled);
        addView(cbShowCancelled);
        etCoin = new EditText(context);
        etCoin.setSingleLine(true);
        etCoin.setHint(R.string.screening_hint_coin);
        addView(etCoin);
        spUnit = new Spinner(context);
        addView(spUnit);
        // group adds each RadioGroup to this layout itself, so the call order sets the screen
        // order: direction, then type, between the unit spinner and the date fields.
        rgDirection = group(context, R.string.screening_all, R.string.screening_buy, R.string.screening_sell);
        rgType = group(context, R.string.screening_all, R.string.screening_limit, R.string.screening_market);
        etStart = new EditText(context);
        etStart.setHint(R.string.screening_hint_start);
        addView(etStart);
        etEnd = new EditText(context);
        etEnd.setHint(R.string.screening_hint_end);
        addView(etEnd);
        LinearLayout buttons = new LinearLayout(context);
        Button reset = new Button(context);
        reset.setText(R.string.screening_reset);
        buttons.addView(reset, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(context);
        confirm.setText(R.string.screening_confirm);
        buttons.addView(confirm, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);
        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMage();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getSelectedItem is null when the Spinner has no adapter or no items, and
                    // that case is sent as an empty unit.
                    Object unit = spUnit.getSelectedItem();
                    listener.confirmCommissioned(cbShowCancelled.isChecked(), etCoin.getText().toString().trim(),
                            unit == null ? "" : unit.toString(), checkedIndex(rgDirection), checkedIndex(rgType),
                            etStart.getText().toString().trim(), etEnd.getText().toString().trim());
                }
                // The panel is hidden whether or not a listener is set.
                setVisibility(GONE);
            }
        });
    }

    /**
     * RadioGroup gives each added RadioButton an id if it has none, and checkedIndex needs those
     * ids to map the checked button back to a position. Label order sets the index, so the first
     * label is 0.
     */
    private RadioGroup group(Context context, int... labels) {
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(HORIZONTAL);
        for (int label : labels) {
            RadioButton button = new RadioButton(context);
            button.setText(label);
            group.addView(button);
        }
        addView(group);
        return group;
    }

    private static int checkedIndex(RadioGroup group) {
        // With nothing checked the id is -1, findViewById returns null, indexOfChild gives -1, and
        // Math.max turns that into 0. Checking the third button gives 2.
        int index = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
        return Math.max(index, 0);
    }

    /**
     * 计价单位的可选项
     */
    public void setCommissionedUnit(ArrayList<String> list) {
        // Clearing first means a null list leaves the Spinner with no items.
        units.clear();
        if (list != null) units.addAll(list);
        // Each call creates a new adapter over the same units list.
        spUnit.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, units));
    }

    /**
     * 回到默认选择：不显示已撤销、币种和日期为空、第一个计价单位、方向和类型为全部
     */
    public void setMage() {
        cbShowCancelled.setChecked(false);
        etCoin.setText("");
        // Skipped when there are no units, since there is no first item to select.
        if (!units.isEmpty()) spUnit.setSelection(0);
        ((RadioButton) rgDirection.getChildAt(0)).setChecked(true);
        ((RadioButton) rgType.getChildAt(0)).setChecked(true);
        etStart.setText("");
        etEnd.setText("");
    }

    public void setCommissIonedListener(CommissIonedListener listener) {
        this.listener = listener;
    }
}
