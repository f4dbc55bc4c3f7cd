package app.wire.model;

/**
 * Shared as ValueType.ZERO; parseValue returns it for an unrecognised frame code.
 */
public class ZeroProperty extends ValueType {
    @Override
    public int typeId() {
        return 0;
    }
}
