/*
 * Writes CoinMapBean objects into an ObjectBox store, using property IDs cached from CoinMapBean_.
 * put spreads the sixteen non-ID fields across three collect calls that must run in this order.
 * The first, flagged PUT_FLAG_FIRST, carries four strings. The second, with flag 0, carries the
 * name string plus numeric and boolean fields. The third, flagged PUT_FLAG_COMPLETE, carries isAdd
 * and three doubles, ends the record and returns its ID.
 */
package com.selvolio.chainup.bean.coin;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class CoinMapBeanCursor extends Cursor<CoinMapBean> {

    public CoinMapBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CoinMapBean_.__INSTANCE, boxStore);
    }

    @Internal
    static final class Factory implements CursorFactory<CoinMapBean> {
        @Override
        public Cursor<CoinMapBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CoinMapBeanCursor(tx, cursor, boxStore);
        }
    }

    private static final CoinMapBean_.CoinMapBeanIdGetter ID_GETTER = CoinMapBean_.__ID_GETTER;


    /**
     * Model IDs taken from CoinMapBean_; for example, market has ID 2 and depth_level has ID 17.
     */
    private static final int __ID_market = CoinMapBean_.market.id;
    private static final int __ID_coinName = CoinMapBean_.coinName.id;
    private static final int __ID_volume = CoinMapBean_.volume.id;
    private static final int __ID_limitVolumeMin = CoinMapBean_.limitVolumeMin.id;
    private static final int __ID_symbol = CoinMapBean_.symbol.id;
    private static final int __ID_depth = CoinMapBean_.depth.id;
    private static final int __ID_marketBuyMin = CoinMapBean_.marketBuyMin.id;
    private static final int __ID_price = CoinMapBean_.price.id;
    private static final int __ID_name = CoinMapBean_.name.id;
    private static final int __ID_marketSellMin = CoinMapBean_.marketSellMin.id;
    private static final int __ID_limitPriceMin = CoinMapBean_.limitPriceMin.id;
    private static final int __ID_isSelected = CoinMapBean_.isSelected.id;
    private static final int __ID_isAdd = CoinMapBean_.isAdd.id;
    private static final int __ID_sort = CoinMapBean_.sort.id;

    private static final int __ID_newcoinFlag = CoinMapBean_.newcoinFlag.id;
    private static final int __ID_depth_level = CoinMapBean_.depth_level.id;


    @Override
    public final long getId(CoinMapBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The ID of the inserted entity
     */
    @Override
    public final long put(CoinMapBean entity) {

        String market = entity.getMarket();
        // A null market gets property ID 0, so that slot is skipped and no value is written for
        // it. The other strings below follow the same rule.
        int  __id2  = market != null ?__ID_market: 0;

        String coinName = entity.getCoinName();
        int  __id3  = coinName != null ?__ID_coinName: 0;

        String symbol = entity.getSymbol();
        int  __id5  = symbol != null ?__ID_symbol: 0;

        String depth = entity.getDepth();
        int  __id6  = depth != null ?__ID_depth: 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, market, __id3, coinName, __id5, symbol, __id6, depth);

        String name = entity.getName();
        int  __id10  = name != null ?__ID_name: 0;

        // A middle chunk: cursor ID 0 and flag 0 mean it neither starts nor finishes the record.
        // volume and price are widened to long, isSelected becomes 1 or 0, and limitVolumeMin goes
        // in the double slot.
        collect313311(cursor, 0, 0,
                __id10, name, 0, null, 0, null, 0, null,
                __ID_volume, (long) entity.getVolume(),
                __ID_price, (long) entity.getPrice(),
                __ID_sort, entity.getSort(),
                __ID_newcoinFlag, entity.getNewcoinFlag(),
                __ID_depth_level, entity.getDepth_level(),
                __ID_isSelected, entity.isSelected() ? 1 : 0,
                0, 0.0F, __ID_limitVolumeMin, entity.getLimitVolumeMin());

        // Only this call passes the entity's ID and PUT_FLAG_COMPLETE, so its return value is the
        // stored ID; an ID of 0 requests a new one. isAdd is stored as a long 1 or 0, and the
        // pairs with ID 0 leave their slots empty.
        long __assignedId2 = collect002033(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_isAdd, (long) (entity.isAdd() ? 1 : 0),
                0, (long) 0, 0, 0, 0, 0, 0, 0,
                __ID_marketBuyMin, entity.getMarketBuyMin(),
                __ID_marketSellMin, entity.getMarketSellMin(),
                __ID_limitPriceMin, entity.getLimitPriceMin());
        // Stores the assigned ID on the entity, so a later put updates this record instead of
        // inserting a new one.
        entity.setId(__assignedId2);
        return __assignedId2;
    }
}
