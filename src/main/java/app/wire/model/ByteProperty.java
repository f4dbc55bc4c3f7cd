package app.wire.model;

/**
 * Shared as ValueType.BYTE and BYTE_ALT, so every holder of one constant sees the same value.
 */
public class ByteProperty extends ValueType {
    @Override
    public int typeId() {
        return 6;
    }

    private byte value;

    public byte getValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
    }
}
