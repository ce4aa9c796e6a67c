/*
 * Writes JSON into one StringBuilder by recursing through value; object members go through
 * objectValue, which uses the first flag to decide on commas, while arrays track their own
 * separator. serialize turns the finished text into UTF-8 bytes.
 */
package com.jalnovel.fireflydevice;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Writes JSON text. A value is an FDJSONSerializable (which writes itself between objectBegin and
 * objectEnd), a map (an object), a list (an array), null, a number, a boolean or a string.
 */
public class FDJSONSerializer {

    StringBuilder builder = new StringBuilder();
    /**
     * True right after an opening brace; objectEnd sets it false, so after a nested object the
     * enclosing object's next member still gets its comma.
     */
    boolean first = true;

    /**
     * The UTF-8 bytes of object as JSON.
     */
    public static byte[] serialize(Object object) {
        FDJSONSerializer serializer = new FDJSONSerializer();
        serializer.value(object);
        return serializer.builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void objectBegin() {
        builder.append('{');
        first = true;
    }

    public void objectEnd() {
        builder.append('}');
        first = false;
    }

    public void objectNumber(Number value, String key) {
        objectValue(value, key);
    }

    public void objectValue(Object value, String key) {
        if (!first) {
            builder.append(',');
        }
        first = false;
        string(key);
        builder.append(':');
        value(value);
    }

    void value(Object value) {
        if (value instanceof FDJSONSerializable) {
            ((FDJSONSerializable) value).serialize(this);
        } else if (value instanceof Map) {
            objectBegin();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type become text through String.valueOf, e.g. key 3 is written as
                // "3".
                objectValue(entry.getValue(), String.valueOf(entry.getKey()));
            }
            objectEnd();
        } else if (value instanceof List) {
            builder.append('[');
            // A local separator, so objects nested as items cannot disturb the commas between
            // items.
            String separator = "";
            for (Object item : (List<?>) value) {
                builder.append(separator);
                separator = ",";
                value(item);
            }
            builder.append(']');
        } else if (value == null || value instanceof Number || value instanceof Boolean) {
            // StringBuilder writes null as null, and numbers and booleans by their toString.
            builder.append(value);
        } else {
            // Any other value, such as an enum or a character, is written as a quoted string of
            // its toString.
            string(value.toString());
        }
    }

    void string(String s) {
        builder.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                builder.append('\\').append(c);
            } else if (c < 0x20) {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        builder.append('"');
    }
}
