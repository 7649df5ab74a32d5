package app.json;

import java.io.Serializable;
import java.math.BigDecimal;

/** A JSON string, number or boolean. */
public class DictString extends JsonEntry {

    /** A String, a Number or a Boolean. */
    public final Serializable value;

    public DictString(final String value) {
        this.value = value;
    }

    public DictString(final Number value) {
        this.value = value;
    }

    public DictString(final Boolean value) {
        this.value = value;
    }

    @Override
    public String asString() {
        return this.value.toString();
    }

    /** A string is read as a number; one that is not throws NumberFormatException. */
    @Override
    public Number asNumber() {
        return this.value instanceof Number ? (Number) this.value : new BigDecimal(asString());
    }

    @Override
    public double asDouble() {
        return this.value instanceof Number ? ((Number) this.value).doubleValue() : Double.parseDouble(asString());
    }

    @Override
    public boolean asBoolean() {
        return this.value instanceof Boolean ? (Boolean) this.value : Boolean.parseBoolean(asString());
    }
}
