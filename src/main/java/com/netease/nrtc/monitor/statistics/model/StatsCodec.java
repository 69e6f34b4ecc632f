/*
 * Builds a dynamic proxy for a metrics interface whose annotated setters store values in per-key
 * entries, then encodes those values to a compact binary form and decodes them back into JSON. The
 * constructor reflects over the element interface once and makes one entry per setter that has
 * @StatisticSetter and a StatisticDefine annotation. toBytes and fromBytes walk the entries with
 * no keys or type tags in the bytes. Both sides therefore need the same entries in the same order,
 * such as the key-ordered entries map.
 */
package com.netease.nrtc.monitor.statistics.model;

import com.netease.nrtc.base.annotation.StatisticSetter;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineBoolean;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineFloat;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineInt;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineInts;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineLong;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The statistics of one metrics interface: every @StatisticSetter method of the element class is
 * one entry (key, default, value), kept in key order, which is also the byte order.
 */
public abstract class StatsCodec<T> {

    /**
     * The TreeMap keeps entries sorted by key, which fixes the order values are written and read
     * in. When two setters share a key, only the later entry stays here, while both stay in
     * setters.
     */
    final Map<String, Entry> entries = new TreeMap<>();
    private final Map<Method, Entry> setters = new HashMap<>();
    private final T proxy;

    protected StatsCodec() {
        // getElementClass is called from this constructor, so a subclass must return the class
        // without relying on its own fields, which are not yet set at that point.
        Class<T> type = getElementClass();
        // getMethods returns public methods, including inherited ones. Methods without the
        // annotations get no entry.
        for (Method method : type.getMethods()) {
            Entry entry = Entry.of(method);
            if (entry != null) {
                entries.put(entry.key, entry);
                setters.put(method, entry);
            }
        }
        // Proxy.newProxyInstance accepts only interfaces, so getElementClass must return an
        // interface type.
        proxy = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (self, method, args) -> {
                    Entry entry = setters.get(method);
                    if (entry == null) {
                        // Methods with no entry, such as toString, equals and hashCode, are
                        // invoked on this codec object, so their results describe the codec and
                        // not the proxy.
                        return method.invoke(this, args);
                    }
                    // The value is taken from the first argument only.
                    entry.set(args[0]);
                    // Returning the proxy lets setter calls chain, for example
                    // get().setA(1).setB(2), provided the setters declare the interface as their
                    // return type.
                    return self;
                }));
    }

    protected abstract Class<T> getElementClass();

    /**
     * Setters of the returned object store their argument and return it again, so calls chain.
     */
    public T get() {
        return proxy;
    }

    /**
     * Puts every entry back to its annotation default. For int[] entries this is the default array
     * object itself, not a copy.
     */
    public void reset() {
        for (Entry entry : entries.values()) {
            entry.value = entry.defaultValue;
        }
    }

    /**
     * Writes the values in the collection's order as big-endian DataOutputStream data: int and
     * float take 4 bytes, long 8 and boolean 1. A String is a 2-byte length plus modified UTF-8,
     * and an int[] is its length followed by each element. For example, an int 5 then a boolean
     * true give 00 00 00 05 01.
     */
    static byte[] toBytes(Collection<Entry> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Entry entry : entries) {
                Object v = entry.value;
                if (v instanceof Integer) {
                    out.writeInt((Integer) v);
                } else if (v instanceof Long) {
                    out.writeLong((Long) v);
                } else if (v instanceof Float) {
                    out.writeFloat((Float) v);
                } else if (v instanceof Boolean) {
                    out.writeBoolean((Boolean) v);
                } else if (v instanceof String) {
                    out.writeUTF((String) v);
                } else {
                    // The only type left is int[], which comes from a StatisticDefineInts entry.
                    int[] values = (int[]) v;
                    out.writeInt(values.length);
                    for (int value : values) {
                        out.writeInt(value);
                    }
                }
            }
        } catch (IOException e) {
            // writeUTF throws UTFDataFormatException for a String longer than 65535 encoded bytes,
            // and that ends up here as an IllegalStateException.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads the values written by toBytes back into the entries and puts each under its key in
     * out.
     */
    static void fromBytes(JSONObject out, Collection<Entry> entries, byte[] data, int off, int len)
            throws JSONException {
        // The read for each entry is chosen by the type of its default, with no tags in the data,
        // so off..len must hold what toBytes wrote for the same entries in the same order. Reading
        // also overwrites each entry's current value.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, off, len));
        try {
            for (Entry entry : entries) {
                Object v = entry.defaultValue;
                Object json;
                if (v instanceof Integer) {
                    json = v = in.readInt();
                } else if (v instanceof Long) {
                    json = v = in.readLong();
                } else if (v instanceof Float) {
                    json = v = in.readFloat();
                } else if (v instanceof Boolean) {
                    json = v = in.readBoolean();
                } else if (v instanceof String) {
                    json = v = in.readUTF();
                } else {
                    // The length prefix comes first. A length of 2 followed by 7 and 9 gives the
                    // JSON array [7,9].
                    int[] values = new int[in.readInt()];
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < values.length; i++) {
                        array.put(values[i] = in.readInt());
                    }
                    v = values;
                    json = array;
                }
                entry.value = v;
                out.put(entry.key, json);
            }
        } catch (IOException e) {
            // Data that ends before the last entry (EOFException) is reported as a JSONException.
            // Entries read before that point keep their new values, and out keeps the keys already
            // put.
            throw new JSONException("bad statistics data: " + e);
        }
    }

    /**
     * One statistic, holding its key, its annotation default and a current value that starts as
     * the default.
     */
    static final class Entry {
        final String key;
        final Object defaultValue;
        Object value;

        private Entry(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        static Entry of(Method method) {
            if (!method.isAnnotationPresent(StatisticSetter.class)) {
                return null;
            }
            StatisticDefineInt i = method.getAnnotation(StatisticDefineInt.class);
            if (i != null) {
                return new Entry(i.key(), i.defaultValue());
            }
            StatisticDefineLong l = method.getAnnotation(StatisticDefineLong.class);
            if (l != null) {
                return new Entry(l.key(), l.defaultValue());
            }
            StatisticDefineFloat f = method.getAnnotation(StatisticDefineFloat.class);
            if (f != null) {
                return new Entry(f.key(), f.defaultValue());
            }
            StatisticDefineBoolean b = method.getAnnotation(StatisticDefineBoolean.class);
            if (b != null) {
                return new Entry(b.key(), b.defaultValue());
            }
            StatisticDefineString s = method.getAnnotation(StatisticDefineString.class);
            if (s != null) {
                return new Entry(s.key(), s.defaultValue());
            }
            StatisticDefineInts a = method.getAnnotation(StatisticDefineInts.class);
            // An int[] entry starts as a one-element array holding the default, so defaultValue 0
            // gives {0}.
            return a != null ? new Entry(a.key(), new int[]{a.defaultValue()}) : null;
        }

        /**
         * The value takes the type of the default, whatever number type the setter declares.
         */
        void set(Object arg) {
            // Numeric defaults fix the stored type. Setting 3.9 on an Integer entry stores 3, and
            // setting an int on a Long entry stores a Long.
            if (defaultValue instanceof Integer) {
                value = ((Number) arg).intValue();
            } else if (defaultValue instanceof Long) {
                value = ((Number) arg).longValue();
            } else if (defaultValue instanceof Float) {
                value = ((Number) arg).floatValue();
            } else {
                // Boolean, String and int[] arguments are stored as given, with the array not
                // copied. A null argument falls back to the default, so toBytes never sees null
                // for these.
                value = arg != null ? arg : defaultValue;
            }
        }
    }
}
