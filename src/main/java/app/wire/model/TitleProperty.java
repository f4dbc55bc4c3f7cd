package app.wire.model;

/**
 * Result of a 101 frame. kind and level come from properties 4 and 5.
 */
public class TitleProperty extends ValueType {
	private String title;
	private String subtitle;
	private long start;
	private long end;
	private byte kind;
	private byte level;
	private String note;
	private String url;

    public String getTitle() {
        return title;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setStart(long start) {
        this.start = start;
    }

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setKind(byte kind) {
		this.kind = kind;
	}

	public void setEnd(long end) {
        this.end = end;
    }

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

    public long getStart() {
        return start;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte getLevel() {
        return level;
    }

    @Override
	public int typeId() {
		return 2;
	}

	/**
	 * No setter exists for note, so this always returns null.
	 */
	public String getNote() {
		return note;
	}

    public long getEnd() {
        return end;
    }

    public String getUrl() {
        return url;
    }

    public byte getKind() {
        return kind;
    }
}
