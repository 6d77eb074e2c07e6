package com.melvonex.newworld.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps separate string-keyed maps for ints, strings and objects, so one key can hold a value of
 * each kind. The int and string getters return the caller's default when a key is absent. The
 * object map is created only on the first putObject, so getObject before that returns null. The
 * put methods return this, which allows the chained filling used before SceneUi.setupScene.
 */
public final class VarStore
{
    Map<String, Integer> ints;
    Map<String, String> strings;
    Map<String, Object> objects;

    public VarStore() {
        ints = new HashMap<>();
        strings = new HashMap<>();
    }

    public VarStore putInt(String key, int value) {
        ints.put(key, value);
        return this;
    }

    public int getInt(String key, int defValue) {
        Integer val = ints.get(key);
        return val==null ? defValue : val;
    }

    public VarStore clear() {
        ints.clear();
        strings.clear();
        // objects may still be null if putObject was never called.
        if (objects!=null) objects.clear();
        return this;
    }

    public VarStore putString(String key, String str) {
        strings.put(key, str);
        return this;
    }

    public String getString(String name, String dval) {
        String val = strings.get(name);
        return (val==null) ? dval : val;
    }
    public VarStore putObject(String key, Object val) {
        if (objects==null) {
            objects = new HashMap<>(2);
        }
        objects.put(key, val);
        return this;
    }

    public <T> T getObject(String key, Class<T> t) {
        Object obj = objects==null ? null : objects.get(key);
        if (obj==null) {
            return (T) null;
        }
        // Accepts the requested class or any supertype of the stored object's class. Any other
        // class throws ClassCastException instead of returning null.
        if (t.isAssignableFrom(obj.getClass())) {
            return (T) obj;
        }
        throw new ClassCastException("class " + obj.getClass() + " cast to " + t + " failed");
    }
}
