/*
 * ObjectBox cursor that writes CoinRateK entities inside a transaction. put gathers the entity's
 * id and its three nullable string properties into one native collect call, then writes the id the
 * store assigns back onto the entity. The property ids and id getter come from CoinRateK_, and the
 * nested Factory is how CoinRateK_ hands ObjectBox a new cursor per transaction.
 */
package com.selvolio.chainup.new_version.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class CoinRateKCursor extends Cursor<CoinRateK> {
    /**
     * Shared id getter from CoinRateK_, which reads getCId().
     */
    private static final CoinRateK_.CoinRateKIdGetter ID_GETTER = CoinRateK_.__ID_GETTER;


    private final static int __ID_key = CoinRateK_.key.id;
    private final static int __ID_value = CoinRateK_.value.id;
    private final static int __ID_lan = CoinRateK_.lan.id;

    public CoinRateKCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CoinRateK_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(CoinRateK entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of this object within its box.
     */
    @Override
    public final long put(CoinRateK entity) {
        String key = entity.getKey();
        // A property id of 0 marks a slot as unused, so a null string is skipped rather than
        // passed with a real property id.
        int __id1 = key != null ? __ID_key : 0;
        String value = entity.getValue();
        int __id2 = value != null ? __ID_value : 0;
        String lan = entity.getLan();
        int __id3 = lan != null ? __ID_lan : 0;

        // PUT_FLAG_FIRST together with PUT_FLAG_COMPLETE marks this as both the first and the last
        // collect call for the object, since all three strings fit in this one call; the trailing
        // zero ids fill slots this entity does not use.
        long __assignedId = collect313311(cursor, entity.getCId(),
                PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, key,
                __id2, value,
                __id3, lan,
                0, null,
                0, 0,
                0,0,
                0,0,
                0,0,0,
                0,0,0,
                0,0,
                0, 0);

        // An entity with cId 0 is new; after put it carries its assigned id, so a later put of the
        // same object updates that record instead of inserting another.
        entity.setCId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<CoinRateK> {
        @Override
        public Cursor<CoinRateK> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CoinRateKCursor(tx, cursor, boxStore);
        }
    }
}
