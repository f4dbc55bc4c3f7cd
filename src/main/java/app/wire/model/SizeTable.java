package app.wire.model;

/**
 * skipValue looks up the byte width here for a value without a length prefix.
 */
public interface SizeTable {
    // In order by 'size index', starting with 0
    static final int[] sizes = {1, 2, 4, 8, 16, 4, 8};
}
