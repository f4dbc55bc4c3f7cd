package app.wire.model;

/**
 * Shared as ValueType.MARKER; it carries no fields, only its typeId.
 */
public class MarkerProperty extends ValueType {
    @Override
    public int typeId() {
        return 1;
    }
}
