package app.wire.model;

/**
 * Shared as ValueType.SENTINEL; parseValue returns it for frame code 105.
 */
public class SentinelProperty extends ValueType {
    @Override
    public int typeId() {
        return 8;
    }

}
