package io.selvedex.sdk.data;

/**
 * One registry entry: a key, its value, a version, the name of the writer and whether the put
 * writes it through to the device store at once (false leaves it for the next commit).
 */
public class EventLog {

    public static class ValueException extends Exception {
        public ValueException(String message) {
            super(message);
        }
    }

    public final EventType key;
    public final Object value;
    public final int version;
    public final String source;
    public final boolean writeThrough;

    public EventLog(EventType key, Object value, int version, String source, boolean writeThrough) {
        this.key = key;
        this.value = value;
        this.version = version;
        this.source = source;
        this.writeThrough = writeThrough;
    }

    private <T> T as(Class<T> type) throws ValueException {
        if (value != null && !type.isInstance(value)) {
            throw new ValueException(key + " holds " + value.getClass().getSimpleName() + ", not " + type.getSimpleName());
        }
        return type.cast(value);
    }

    public String getStringValue() throws ValueException {
        return as(String.class);
    }

    public long getLongValue() throws ValueException {
        Number n = as(Number.class);
        if (n == null) throw new ValueException(key + " is null");
        return n.longValue();
    }

    public int getIntValue() throws ValueException {
        Number n = as(Number.class);
        if (n == null) throw new ValueException(key + " is null");
        return n.intValue();
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
