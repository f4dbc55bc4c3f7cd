package app.wire.model;

/**
 * PropertyReader calls these only after checking its own budget, so they are given no bound here.
 */
public interface ByteSource {
    long readLong();
    byte[] readBytes(int count);
    int readInt();
    short readShort();
    byte readByte();
}
