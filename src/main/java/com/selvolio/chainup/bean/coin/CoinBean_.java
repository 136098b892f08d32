/*
 * Describes the CoinBean entity model to ObjectBox: its name, entity ID 2 and ten properties,
 * which property is the ID, how to read an ID from an object, and which factory makes cursors. The
 * static fields are initialised in declaration order, so __INSTANCE exists before the Property
 * fields that reference it. CoinBeanCursor reads each property's model ID from here.
 */
package com.selvolio.chainup.bean.coin;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class CoinBean_ implements EntityInfo<CoinBean> {

    // Leave initializing properties here, on top, so that they are accessible below

    public static final String __DB_NAME = "CoinBean";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "CoinBean";

    public static final Class<CoinBean> __ENTITY_CLASS = CoinBean.class;

    public static final CursorFactory<CoinBean> __CURSOR_FACTORY = new CoinBeanCursor.Factory();

    @Internal
    static final CoinBeanIdGetter __ID_GETTER = new CoinBeanIdGetter();

    public final static CoinBean_ __INSTANCE = new CoinBean_();

    /**
     * Each Property takes the owner, its position in the entity, its model ID, its Java type and
     * its name. cId also passes true to mark it as the ID property and gives its database name.
     * Positions run from 0 to 9 and model IDs from 1 to 10, each one higher than its position.
     */
    public final static Property<CoinBean> cId = new Property<>(__INSTANCE, 0, 1, long.class, "cId", true, "cId");
    public final static Property<CoinBean> otcOpen = new Property<>(__INSTANCE, 1, 2, int.class, "otcOpen");

    public final static Property<CoinBean> depositOpen = new Property<>(__INSTANCE, 2, 3, String.class, "depositOpen");
    public final static Property<CoinBean> name = new Property<>(__INSTANCE, 3, 4, String.class, "name");
    public final static Property<CoinBean> icon = new Property<>(__INSTANCE, 4, 5, String.class, "icon");

    public final static Property<CoinBean> showPrecision = new Property<>(__INSTANCE, 5, 6, int.class, "showPrecision");
    public final static Property<CoinBean> isSelected = new Property<>(__INSTANCE, 6, 7, boolean.class, "isSelected");

    public final static Property<CoinBean> sort = new Property<>(__INSTANCE, 7, 8, int.class, "sort");
    public final static Property<CoinBean> tagType = new Property<>(__INSTANCE, 8, 9, int.class, "tagType");

    public final static Property<CoinBean> tokenBase = new Property<>(__INSTANCE, 9, 10, String.class, "tokenBase");

    /**
     * Lists the properties in position order, 0 through 9; getAllProperties returns this array.
     */
    @SuppressWarnings("unchecked")
    public final static Property<CoinBean>[] __ALL_PROPERTIES = new Property[]{
            cId,
            otcOpen,
            depositOpen,
            name,
            icon,
            showPrecision,
            isSelected,
            sort,
            tagType,
            tokenBase,
    };

    /**
     * The same object as cId, so getIdProperty and the ID getter both refer to the cId field.
     */
    public final static Property<CoinBean> __ID_PROPERTY = cId;

    @Override
    public Class<CoinBean> getEntityClass() {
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
    public Property<CoinBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CoinBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CoinBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CoinBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Internal
    static final class CoinBeanIdGetter implements IdGetter<CoinBean> {
        @Override
        public long getId(CoinBean object) {
            return object.getCId();
        }
    }
}
