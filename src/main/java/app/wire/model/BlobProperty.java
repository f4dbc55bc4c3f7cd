package app.wire.model;

/**
 * Result of a 203 frame. data stays null when property 43 is absent, empty or truncated.
 */
public class BlobProperty extends ValueType {
	private int index;
	private String text;
    private long startTime;
    private long endTime;
    private byte[] data;
    private int dataLength;

    public long getStartTime() {
        return startTime;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public byte[] getData() {
		return data;
    }

    /**
     * dataLength is never assigned in this class, so this yields data.length, or 0 when data is
     * null.
     */
    public int getDataLength() {
        return dataLength == 0 && data != null ? data.length : dataLength;
    }

	@Override
	public int typeId() {
		return 10;
	}

	public String getText() {
		return text;
	}

}
