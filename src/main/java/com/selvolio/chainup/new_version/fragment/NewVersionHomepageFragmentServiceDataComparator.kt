/*
 * Orders homepage CMS entries by their sort field, lowest first. Any element that is not a
 * CmsAppData makes the cast throw.
 */
package com.selvolio.chainup.new_version.fragment

import com.selvolio.chainup.bean.newhomepage.HomepageIndexBean
import java.util.Comparator

//首页 cms data 排序功能
class NewVersionHomepageFragmentServiceDataComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as HomepageIndexBean.CmsAppData).sort,
            (o2 as HomepageIndexBean.CmsAppData).sort
        )
    }


}
