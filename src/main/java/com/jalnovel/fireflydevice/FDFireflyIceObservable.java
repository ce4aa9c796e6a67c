package com.jalnovel.fireflydevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The observers of one device. as(type) returns an object of an added observer interface whose
 * every call goes to each observer implementing that interface, in the order they were added.
 */
public class FDFireflyIceObservable {

    List<Object> observers = new ArrayList<Object>();
    Map<Class<?>, Object> dispatchers = new HashMap<Class<?>, Object>();

    public void addObserverInterface(final Class<?> type) {
        dispatchers.put(type, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            for (Object observer : new ArrayList<Object>(observers)) {
                // an observer removed by an earlier one in this round is not called
                if (type.isInstance(observer) && observers.contains(observer)) {
                    try {
                        method.invoke(observer, args);
                    } catch (InvocationTargetException error) {
                        throw error.getCause();
                    }
                }
            }
            return null;
        }));
    }

    public <T> T as(Class<T> type) {
        return type.cast(dispatchers.get(type));
    }

    public void addObserver(Object observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(Object observer) {
        observers.remove(observer);
    }
}
