/*
 * ObjectBox entity metadata for CoinRateK, exposed through the EntityInfo getters. It declares the
 * id property cId and the string properties key, value and lan, plus the entity's names, entity
 * id, cursor factory and id getter. The single __INSTANCE is the owner passed to every Property,
 * and CoinRateKCursor reads its property ids and id getter from here.
 */
package com.selvolio.chainup.new_version.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class CoinRateK_ implements EntityInfo<CoinRateK> {

    /**
     * Declared before the Property fields because static initializers run in textual order; placed
     * below them, each Property would receive null as its owning entity.
     */
    public static final CoinRateK_ __INSTANCE = new CoinRateK_();
    /**
     * Arguments are ordinal, property id, type and name; the true flag and the repeated name mark
     * cId as the id property and give its database name.
     */
    public static final Property<CoinRateK> cId = new Property<>(__INSTANCE, 0, 1, long.class, "cId", true, "cId");
    /**
     * Property ids 1 to 4 are the ids CoinRateKCursor caches as __ID_key, __ID_value and __ID_lan.
     */
    public static final Property<CoinRateK> key = new Property<>(__INSTANCE, 1, 2, String.class, "key");
    public static final Property<CoinRateK> value = new Property<>(__INSTANCE, 2, 3, String.class, "value");
    public static final Property<CoinRateK> lan = new Property<>(__INSTANCE, 3, 4, String.class, "lan");
    public static final Class<CoinRateK> __ENTITY_CLASS = CoinRateK.class;
    /**
     * Lets ObjectBox build a CoinRateKCursor whenever a transaction needs one for this entity.
     */
    public static final CursorFactory<CoinRateK> __CURSOR_FACTORY = new CoinRateKCursor.Factory();
    @Internal
    static final CoinRateKIdGetter __ID_GETTER = new CoinRateKIdGetter();

    /**
     * Listed in ordinal order, 0 to 3, matching each Property's ordinal.
     */
    public static final Property<CoinRateK>[] __ALL_PROPERTIES = new Property[]{
            cId,
            key,
            value,
            lan,
    };
    public static final Property<CoinRateK> __ID_PROPERTY = cId;
    public static final String __DB_NAME = "CoinRateK";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "CoinRateK";

    @Override
    public Class<CoinRateK> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<CoinRateK>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CoinRateK> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<CoinRateK> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<CoinRateK> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }


    /**
     * Reads the id straight from getCId(); CoinRateKCursor.getId delegates here.
     */
    @Internal
    static final class CoinRateKIdGetter implements IdGetter<CoinRateK> {
        @Override
        public long getId(CoinRateK object) {
            return object.getCId();
        }
    }
}
