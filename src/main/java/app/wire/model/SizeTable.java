package app.wire.model;

/**
 * skipValue looks up the byte width here for a value without a length prefix.
 */
public interface SizeTable {
    // In order by 'size index' (the low nibble of the type), starting with 0: type 1 is a byte,
    // 3 an int and 4 a long, as PropertyReader decodes them
    static final int[] sizes = {1, 1, 2, 4, 8, 4, 8};
}
