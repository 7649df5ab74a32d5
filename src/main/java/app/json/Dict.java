package app.json;

import java.util.LinkedHashMap;

/** A JSON object. Members keep their insertion order. */
public class Dict extends JsonEntry {

    public final LinkedHashMap<String, JsonEntry> map = new LinkedHashMap<>();

    public Dict() {
    }

    /** A null value is stored as JSON null. */
    public void put(final String key, final JsonEntry value) {
        this.map.put(key, value);
    }

    public void putString(final String key, final String value) {
        this.map.put(key, value == null ? null : new DictString(value));
    }

    public void putNumber(final String key, final Number value) {
        this.map.put(key, value == null ? null : new DictString(value));
    }

    public void putBoolean(final String key, final Boolean value) {
        this.map.put(key, value == null ? null : new DictString(value));
    }

    /** Null for a missing key and for a JSON null. */
    public JsonEntry get(final String key) {
        return this.map.get(key);
    }

    public JsonEntry remove(final String key) {
        return this.map.remove(key);
    }

    @Override
    public Dict asDict() {
        return this;
    }
}
