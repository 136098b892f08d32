/*
 * Writes CoinBean objects into an ObjectBox store. A Factory builds one cursor per transaction.
 * put splits the entity's fields across two collect calls. The first, flagged PUT_FLAG_FIRST,
 * carries the four string fields. The second, flagged PUT_FLAG_COMPLETE, carries the numeric and
 * boolean fields, finishes the record and returns its ID. Property IDs come from CoinBean_, so
 * both classes must describe the same model.
 */
package com.selvolio.chainup.bean.coin;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class CoinBeanCursor extends Cursor<CoinBean> {

    public CoinBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CoinBean_.__INSTANCE, boxStore);
    }

    @Internal
    static final class Factory implements CursorFactory<CoinBean> {
        @Override
        public Cursor<CoinBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CoinBeanCursor(tx, cursor, boxStore);
        }
    }

    private static final CoinBean_.CoinBeanIdGetter ID_GETTER = CoinBean_.__ID_GETTER;


    /**
     * Cached model IDs that tag each value passed to the collect calls. For example,
     * CoinBean_.name has model ID 4, so __ID_name is 4.
     */
    private static final int __ID_otcOpen = CoinBean_.otcOpen.id;
    private static final int __ID_depositOpen = CoinBean_.depositOpen.id;
    private static final int __ID_name = CoinBean_.name.id;
    private static final int __ID_icon = CoinBean_.icon.id;
    private static final int __ID_showPrecision = CoinBean_.showPrecision.id;
    private static final int __ID_isSelected = CoinBean_.isSelected.id;
    private static final int __ID_sort = CoinBean_.sort.id;
    private static final int __ID_tagType = CoinBean_.tagType.id;
    private static final int __ID_tokenBase = CoinBean_.tokenBase.id;

    @Override
    public final long getId(CoinBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The ID of the inserted entity
     */
    @Override
    public final long put(CoinBean entity) {

        String depositOpen = entity.getDepositOpen();
        // A null string is sent with property ID 0, which leaves that slot unused, so no value is
        // written for the field.
        int __id2 = depositOpen != null ? __ID_depositOpen : 0;

        String name = entity.getName();
        int __id3 = name != null ? __ID_name : 0;

        String icon = entity.getIcon();
        int __id4 = icon != null ? __ID_icon : 0;

        String tokenBase = entity.getTokenBase();
        int __id5 = tokenBase != null ? __ID_tokenBase : 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST, __id2, depositOpen, __id3, name, __id4, icon, __id5, tokenBase);

        // Passes the entity's current ID with PUT_FLAG_COMPLETE, and an ID of 0 makes the store
        // assign a new one. The int fields go into long slots by cast, and isSelected is stored as
        // 1 or 0.
        long __assignedId = collect313311(cursor, entity.getCId(), PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __ID_otcOpen, (long) entity.getOtcOpen(),
                __ID_showPrecision, (long) entity.getShowPrecision(),
                __ID_sort, (long) entity.getSort(),
                __ID_tagType, entity.getTagType(),
                __ID_isSelected, entity.isSelected() ? 1 : 0,
                0, 0, 0, 0.0F, 0, 0.0);


        // Writes the assigned ID back, so a later put updates this record instead of inserting a
        // new one.
        entity.setCId(__assignedId);
        return __assignedId;
    }
}
