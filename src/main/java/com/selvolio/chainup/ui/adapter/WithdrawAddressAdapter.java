/*
 * Lists saved withdrawal addresses with their labels. An address containing an underscore is split
 * into the address and a tag shown in its own view. setSelectAddr stores a position and redraws
 * every row.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.address.AddressBean;

import java.util.ArrayList;

public class WithdrawAddressAdapter extends BaseQuickAdapter<AddressBean.Address, BaseViewHolder> {

    private int position = 0;

    public WithdrawAddressAdapter(@Nullable ArrayList<AddressBean.Address> list) {
        super(R.layout.item_withdraw_address, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressBean.Address item) {

        if (item == null) {
            return;
        }

        // A null or empty address leaves both address views untouched, though the label is still
        // set below.
        if (!TextUtils.isEmpty(item.getAddress())){
            String[] split = item.getAddress().split("_");
            // Only the first two parts are used: "abc_123" shows "abc" with tag "123", and "a_b_c"
            // shows "a" with tag "b". "abc_" splits to one part and is shown whole with the tag
            // hidden.
            if (split != null && split.length > 1) {
                // setGone with true makes the tag visible; the else branch passes false to hide
                // it.
                helper.setGone(R.id.tv_address_tag , true);
                helper.setText(R.id.tv_address, split[0]);
                helper.setText(R.id.tv_address_tag, split[1]);
            } else {
                helper.setText(R.id.tv_address, item.getAddress());
                helper.setGone(R.id.tv_address_tag , false);
            }
        }

        helper.setText(R.id.tv_address_name, item.getLabel());
    }

    public void setSelectAddr(int position) {
        this.position = position;
        // Rebinds every row after storing the position.
        notifyDataSetChanged();
    }
}
