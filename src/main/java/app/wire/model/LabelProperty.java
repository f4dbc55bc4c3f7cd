package app.wire.model;

/**
 * Result of a 204 frame. Properties 21 and 44 must arrive as wire type 3, and 41 and 42 as type 4.
 * Otherwise the field stays 0.
 */
public class LabelProperty extends ValueType {

	private int code;
	private String label;
	private long start;
	private long end;
	private int flags;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCode(int code) {
		this.code = code;
	}

    public void setStart(long start) {
        this.start = start;
    }

    public long getStart() {
        return start;
    }

    public void setFlags(int flags) {
		this.flags = flags;
	}

    public void setEnd(long end) {
        this.end = end;
    }

    public long getEnd() {
        return end;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public int typeId() {
		return 11;
	}
}
