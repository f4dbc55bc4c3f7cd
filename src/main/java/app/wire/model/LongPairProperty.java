package app.wire.model;

import net.protocol.NumberReader;

/**
 * Result of a 104 frame. Property 24 fills first, which is returned by readId. Property 27 fills
 * second, which is returned by readTime.
 */
public class LongPairProperty extends ValueType implements NumberReader {

    private long first;
    private long second;

    @Override
    public int typeId() {
        return 7;
    }

    @Override
    public long readId() {
        return first;
    }

    public void setFirst(long first) {
        this.first = first;
    }

    @Override
    public long readTime() {
        return second;
    }

    public void setSecond(long second) {
        this.second = second;
    }
}
