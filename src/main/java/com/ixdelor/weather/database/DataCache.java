/*
 * Holds objects in memory for the life of the process, so parts of the app can hand data to each
 * other. Each object is keyed in one of three ways: by its runtime class, by an int request code,
 * or by a string. push stores an object and replaces any earlier one under the same key. get reads
 * it, and pop reads and removes it. Each map is created on the first push of its kind.
 */
package com.ixdelor.weather.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    private static DataCache instance;
    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> dataListMap;
    private Map<String, Object> dataListMapByString;

    /**
     * Uses double-checked locking, so only one instance is created even when threads race on the
     * first call.
     */
    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    public Map<String, Object> getDataListMapByString() {
        return dataListMapByString;
    }

    public <T> void push(T object) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        // The key is the object's runtime class, so a subclass instance must be read with that
        // subclass's Class.
        dataMap.put(object.getClass(), object);
    }

    /**
     * Returns null when nothing is stored under the class.
     */
    public <T> T pop(Class objectClass) {
        Object object = dataMap.get(objectClass);
        dataMap.remove(objectClass);
        return (T) object;
    }

    public <T> T get(Class objectClass) {
        Object object = dataMap.get(objectClass);
        return (T) object;
    }

    // list object
    public <T> void push(int requestCode, T object) {
        if (dataListMap == null) {
            dataListMap = new HashMap<>();
        }
        dataListMap.put(requestCode, object);
    }

    public <T> T pop(int requestCode) {
        Object object = dataListMap.get(requestCode);
        dataListMap.remove(requestCode);
        return (T) object;
    }

    public <T> T get(int requestCode) {
        Object object = dataListMap.get(requestCode);
        return (T) object;
    }

    // list object
    public <T> void push(String requestCode, T object) {
        if (dataListMapByString == null) {
            dataListMapByString = new HashMap<>();
        }
        dataListMapByString.put(requestCode, object);
    }

    public <T> T pop(String requestCode) {
        Object object = dataListMapByString.get(requestCode);
        dataListMapByString.remove(requestCode);
        return (T) object;
    }

    public <T> T get(String requestCode) {
        Object object = dataListMapByString.get(requestCode);
        return (T) object;
    }
}
