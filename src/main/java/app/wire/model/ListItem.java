package app.wire.model;

import net.protocol.ShortReader;

public class ListItem implements ShortReader {
    private short low;
    private short high;
    private long startTime;
    private long endTime;

    @Override
    public short getCode() {
        return low;
    }

    public void setPacked(int packed) {
        // Splits the int into two halves. For example, 0x00020001 gives low = 1 and high = 2.
        // getCode exposes only low.
        this.low = (short) (packed & 65535);
        this.high = (short) (packed >>> 16);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getTimestamp() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getPacked() {
        // The masks stop a negative short from sign-extending over the other half. Without them,
        // low = (short) 0xFFFF would set all 32 bits.
        return (low & 0xFFFF) | ((high & 0xFFFF) << 16);
    }
}
