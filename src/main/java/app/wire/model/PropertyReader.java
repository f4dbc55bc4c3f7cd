package app.wire.model;

import java.io.UnsupportedEncodingException;

/**
 * Reads within a byte budget set by attach. Every read checks the budget first. A short read sets
 * a sticky exhausted flag and returns 0 or null instead of throwing.
 */
public class PropertyReader implements SizeTable {
    private boolean exhausted;
    private ByteSource source;
    private int remaining;

    /**
     * Returns 0 once exhausted, which is what ends the property loops in PropertyParser.
     */
    public int remaining() {
        return exhausted ? 0 : remaining;
    }

    /**
     * Only wire type 4 is decoded as a long. Any other type is skipped and 0 is returned, so the
     * stream stays aligned.
     */
    public long readLongValue(byte propertyType) {
        long result = 0;
        switch (propertyType) {
            case 4://long
                result = this.readLong();
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                skipValue(propertyType);
                break;
            default:
                skipValue(propertyType);
                break;
        }
        return result;
    }

    /**
     * Clears exhausted, so one reader can be reused for the next frame.
     */
    public void attach(ByteSource source, int remaining) {
        this.source = source;
        this.remaining = remaining;
        exhausted = false;
    }

    public byte readByte() {
        if (exhausted) return 0;
        // This check comes before the source is touched, so the source is never read past the
        // budget.
        if (remaining < 1) {
            exhausted = true;
            return 0;
        }
        remaining--;
        return source.readByte();
    }

    /**
     * Only wire type 3 is decoded as an int; any other type is skipped and yields 0.
     */
    public int readIntValue(byte propertyType) {
        int result = 0;
        switch (propertyType) {
            case 3://int
                result = this.readInt();
                break;
            case 2:
                skipValue(propertyType);
                break;
            case 4:
                skipValue(propertyType);
                break;
            case 5:
                skipValue(propertyType);
                break;
            case 0:
            case 1:
            case 6:
                skipValue(propertyType);
                break;
            default:
                skipValue(propertyType);
                break;
        }
        return result;
    }

    /**
     * Only wire type 1 is decoded as a byte; any other type is skipped and yields 0.
     */
    public byte readByteValue(byte propertyType) {
        byte result = 0;
        switch (propertyType) {
            case 1://byte
                result = this.readByte();
                break;
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                skipValue(propertyType);
                break;
            default:
                skipValue(propertyType);
                break;
        }
        return result;
    }

    public short readShort() {
        if (exhausted) return 0;
        if (remaining < 2) {
            exhausted = true;
            return 0;
        }
        remaining -= 2;
        return source.readShort();
    }

    public int readInt24() {
        if (exhausted) return 0;
        if (remaining < 3) {
            exhausted = true;
            return 0;
        }
        remaining -= 3;
        // Little-endian: bytes 01 02 03 give 0x030201.
        int value = 0xff & source.readByte();
        value |= (0xff & source.readByte()) << 8;
        value |= (0xff & source.readByte()) << 16;
        return value;
    }

    /**
     * The high nibble of the type gives the width of a length prefix, from 1 to 4 bytes. Any other
     * nibble, including 0, marks the reader exhausted and returns 0.
     */
    public int readNumber(byte propertyType) {
        int result = 0;
        switch ((propertyType & 0xf0) >> 4) {
            case 1:
                result = readByte() & 0xff;
                break;
            case 2:
                result = readShort() & 0xffff;
                break;
            case 3:
                result = readInt24();
                break;
            case 4:
                result = readInt();
                break;
            default:
                exhausted = true;
        }
        return result;
    }

    public int readInt() {
        if (exhausted) return 0;
        if (remaining < 4) {
            exhausted = true;
            return 0;
        }
        remaining -= 4;
        return source.readInt();
    }

    /**
     * Returns null when the value is empty or truncated. Otherwise it decodes the bytes as UTF-8.
     */
    public String readString(byte propertyType) {
        final byte[] data = readBytes(propertyType);
        if (data != null) {
            try {
                return new String(data, "utf8");
            } catch (UnsupportedEncodingException e) {
                // Not reached
            }
        }
        return null;
    }

    public long readLong() {
        if (exhausted) return 0;
        if (remaining < 8) {
            exhausted = true;
            return 0;
        }
        remaining -= 8;
        return source.readLong();
    }

    /**
     * Returns null without reading any payload when the length is 0 or negative. A length beyond
     * the budget exhausts the reader.
     */
    public byte[] readBytes(byte propertyType) {
        if (!exhausted) {
            int count = readNumber(propertyType);
            if (count > 0) {
                if (remaining >= count) {
                    remaining -= count;
                    return source.readBytes(count);
                }
                exhausted = true;
            }
        }
        return null;
    }

    /**
     * Consumes a value of any type without decoding it. A positive length prefix drops that many
     * bytes. Otherwise the low nibble indexes sizes for a fixed width, and an index of 7 or more
     * exhausts the reader.
     */
    public void skipValue(byte propertyType) {
        if (exhausted) return;
        int count = (propertyType & 0xf0) != 0 ? readNumber(propertyType) : 0;
        if (count > 0) {
            if (remaining >= count) {
                source.readBytes(count);
                remaining -= count;
            } else {
                exhausted = true;
            }
        } else {
            final int index = propertyType & 0xf;
            if (index < sizes.length) {
                count = sizes[index];
                if (remaining >= count) {
                    source.readBytes(count);
                    remaining -= count;
                } else {
                    exhausted = true;
                }
            } else {
                exhausted = true;
            }
        }
    }
}
