// Stand-in for treasure (com.baoyz.treasure): Treasure.get returns an implementation of a
// @Preferences interface whose setX(value) stores under key "x" in a SharedPreferences file named
// after the interface, and whose getX() reads it back. Values that are not strings are stored as
// their JSON text.
package com.baoyz.treasure;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class Treasure {

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, final Class<T> type) {
        if (!type.isInterface() || type.getAnnotation(Preferences.class) == null) {
            throw new IllegalArgumentException(type + " is not a @Preferences interface");
        }
        final SharedPreferences prefs = context.getSharedPreferences(type.getSimpleName().toLowerCase(), Context.MODE_PRIVATE);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (method.getDeclaringClass() == Object.class) {
                    return name.equals("equals") ? (Object) (proxy == args[0])
                            : name.equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getName();
                }
                String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                if (name.startsWith("set")) {
                    Object value = args[0];
                    prefs.edit().putString(key, value == null || value instanceof String
                            ? (String) value : new Gson().toJson(value)).apply();
                    return null;
                }
                String stored = prefs.getString(key, null);
                Class<?> returnType = method.getReturnType();
                return stored == null || returnType == String.class ? stored : new Gson().fromJson(stored, returnType);
            }
        });
    }
}
