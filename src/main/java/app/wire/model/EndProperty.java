package app.wire.model;

/**
 * Shared as ValueType.END; parseValue returns it for frame code 106.
 */
public class EndProperty extends ValueType {
    @Override
    public int typeId() {
        return 9;
    }

}
