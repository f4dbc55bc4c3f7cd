package app.wire.model;

import net.protocol.FrameInfo;

/**
 * Result of a 102 frame. The FrameInfo getters do not follow the field names. getId returns size,
 * getTime returns last, getName returns prefix and getLength returns limit. The name field is
 * reachable only through getRecordName.
 */
public class RecordProperty extends ValueType implements FrameInfo {
	private int count;
	private String name;
	private long size;
	private String prefix;
	private long offset;
    private long first;
    private long last;
    private long total;
    private long base;
    private long limit;
    private String suffix;

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public long getId() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

	public void setName(String name) {
		this.name = name;
	}

    @Override
    public long getTime() {
        return last;
    }

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setFirst(long first) {
        this.first = first;
    }

	/**
	 * Returns prefix (property 8), not name (property 22).
	 */
	@Override
	public String getName() {
		return prefix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setLast(long last) {
        this.last = last;
    }

    @Override
    public long getLength() {
        return limit;
    }

	public void setOffset(long offset) {
		this.offset = offset;
	}

	@Override
	public int typeId() {
		return 3;
	}

    public void setTotal(long total) {
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public String getRecordName() {
        return name;
    }

    public void setBase(long base) {
        this.base = base;
    }

    public long getFirst() {
        return first;
    }

    public long getOffset() {
        return offset;
    }

    public long getTotal() {
        return total;
    }

    public String getSuffix() {
        return suffix;
    }

    public long getBase() {
        return base;
    }
}
