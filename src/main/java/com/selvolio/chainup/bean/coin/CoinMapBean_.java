/*
 * Describes the CoinMapBean entity model to ObjectBox: entity ID 3 and seventeen properties, with
 * id as the ID property, plus an ID getter and the cursor factory. CoinMapBeanCursor reads each
 * Property's model ID from here to tag the values it writes, so changing a model ID here changes
 * what the cursor writes. The getters return the static fields. These are set in declaration
 * order, so __INSTANCE is ready before any Property uses it.
 */
package com.selvolio.chainup.bean.coin;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class CoinMapBean_ implements EntityInfo<CoinMapBean> {

    // Leave initializing properties here, on top, so that they are accessible below

    public static final String __DB_NAME = "CoinMapBean";

    /**
     * Model ID of this entity, returned by getEntityId; CoinBean_ uses 2.
     */
    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "CoinMapBean";

    public static final Class<CoinMapBean> __ENTITY_CLASS = CoinMapBean.class;

    public static final CursorFactory<CoinMapBean> __CURSOR_FACTORY = new CoinMapBeanCursor.Factory();

    @Internal
    static final CoinMapBeanIdGetter __ID_GETTER = new CoinMapBeanIdGetter();

    public final static CoinMapBean_ __INSTANCE = new CoinMapBean_();

    /**
     * The arguments are owner, position, model ID, Java type and name. id also passes true to mark
     * it as the ID property, plus its database name. Each model ID is one more than its position;
     * for example, price sits at position 8 with ID 9.
     */
    public final static Property<CoinMapBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<CoinMapBean> market = new Property<>(__INSTANCE, 1, 2, String.class, "market");
    public final static Property<CoinMapBean> coinName = new Property<>(__INSTANCE, 2, 3, String.class, "coinName");
    public final static Property<CoinMapBean> volume = new Property<>(__INSTANCE, 3, 4, int.class, "volume");
    /**
     * This property and marketBuyMin, marketSellMin and limitPriceMin are the four double-typed
     * ones, which the cursor passes in double slots.
     */
    public final static Property<CoinMapBean> limitVolumeMin = new Property<>(__INSTANCE, 4, 5, double.class, "limitVolumeMin");
    public final static Property<CoinMapBean> symbol = new Property<>(__INSTANCE, 5, 6, String.class, "symbol");
    public final static Property<CoinMapBean> depth = new Property<>(__INSTANCE, 6, 7, String.class, "depth");
    public final static Property<CoinMapBean> marketBuyMin = new Property<>(__INSTANCE, 7, 8, double.class, "marketBuyMin");
    public final static Property<CoinMapBean> price = new Property<>(__INSTANCE, 8, 9, int.class, "price");
    public final static Property<CoinMapBean> name = new Property<>(__INSTANCE, 9, 10, String.class, "name");
    public final static Property<CoinMapBean> marketSellMin = new Property<>(__INSTANCE, 10, 11, double.class, "marketSellMin");
    public final static Property<CoinMapBean> limitPriceMin = new Property<>(__INSTANCE, 11, 12, double.class, "limitPriceMin");
    public final static Property<CoinMapBean> isSelected = new Property<>(__INSTANCE, 12, 13, boolean.class, "isSelected");
    public final static Property<CoinMapBean> isAdd = new Property<>(__INSTANCE, 13, 14, boolean.class, "isAdd");
    public final static Property<CoinMapBean> sort = new Property<>(__INSTANCE, 14, 15, int.class, "sort");
    public final static Property<CoinMapBean> newcoinFlag = new Property<>(__INSTANCE, 15, 16, int.class, "newcoinFlag");

    public final static Property<CoinMapBean> depth_level = new Property<>(__INSTANCE, 16, 17, int.class, "depth_level");

    /**
     * Holds all seventeen properties in position order from 0 to 16; getAllProperties returns this
     * array itself.
     */
    @SuppressWarnings("unchecked")
    public final static Property<CoinMapBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            market,
            coinName,
            volume,
            limitVolumeMin,
            symbol,
            depth,
            marketBuyMin,
            price,
            name,
            marketSellMin,
            limitPriceMin,
            isSelected,
            isAdd,
            sort,
            newcoinFlag,
            depth_level
    };

    /**
     * Points at the id field, the one property flagged true above.
     */
    public final static Property<CoinMapBean> __ID_PROPERTY = id;

    @Override
    public Class<CoinMapBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<CoinMapBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CoinMapBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CoinMapBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CoinMapBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Internal
    static final class CoinMapBeanIdGetter implements IdGetter<CoinMapBean> {
        @Override
        public long getId(CoinMapBean object) {
            return object.getId();
        }
    }
}
