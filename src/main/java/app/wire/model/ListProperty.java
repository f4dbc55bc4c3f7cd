package app.wire.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a 201 frame. items is the live list in wire order. addItem appends an empty item that
 * the parser then fills.
 */
public class ListProperty extends ValueType {
	private long start;
	private long end;
	private long length;
    private List<ListItem> items = new ArrayList<ListItem>();

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public List<ListItem> getItems() {
        return items;
    }

    @Override
	public int typeId() {
		return 4;
	}

	public ListItem addItem() {
        ListItem item = new ListItem();
        items.add(item);
        return item;
    }

}
