/*
 * Declares one preference-stored value, read and written through these annotated accessors.
 */
package com.selvolio.chainup.bean.coin;

import com.baoyz.treasure.Preferences;

@Preferences
public interface LikeEntity {

    String getLikeBean();

    void setLikeBean(LikeBean likeBean);
}
