package app.wire.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a 202 frame. entries holds GroupEntry objects in wire order. Each entry is opened by
 * property 32 and filled by properties 33 to 37.
 */
public class GroupListProperty extends ValueType {

	private long timestamp;
	private int code;
	private String text;
	private long min;
	private long max;
	private List<GroupEntry> entries = new ArrayList<GroupEntry>();

	public long getTimestamp() {
		return timestamp;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getCode() {
		return code;
	}

	public void setMin(long min) {
		this.min = min;
	}

	public String getText() {
		return text;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public long getMin() {
		return min;
	}

	@Override
	public int typeId() {
		return 5;
	}

	public long getMax() {
		return max;
	}

	public List<GroupEntry> getEntries() {
		return entries;
	}

	/**
	 * Appends first and returns the entry, so later properties can fill it in place.
	 */
	public GroupEntry addEntry() {
		GroupEntry entry = new GroupEntry();
		entries.add(entry);
		return entry;
	}

}
