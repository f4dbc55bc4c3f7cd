package app.wire.model;

/**
 * Base of every decoded value. typeId tells the concrete kinds apart. The constants below are
 * shared single instances.
 */
public abstract class ValueType {

    public abstract int typeId();

    public static final ValueType ZERO = new ZeroProperty();
    public static final ValueType MARKER = new MarkerProperty();
    /**
     * BYTE and BYTE_ALT are separate instances, so a value set on one is not seen through the
     * other.
     */
    public static final ValueType BYTE = new ByteProperty();
    public static final ValueType BYTE_ALT = new ByteProperty();
    public static final ValueType SENTINEL = new SentinelProperty();
    public static final ValueType END = new EndProperty();
}
