package app.wire.model;

import net.protocol.Sender;

/**
 * One entry of a 202 frame. Property 32 sets valueA. 33 sets valueE, 34 sets valueB, 35 sets
 * valueD, 36 sets valueC and 37 sets label.
 */
public class GroupEntry implements Sender {
	private long valueA;
	private long valueB;
	private long valueC;
	private long valueD;
	private long valueE;
	private String label;

	public long getValueA() {
		return valueA;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValueA(long valueA) {
		this.valueA = valueA;
	}

	public long getValueB() {
		return valueB;
	}

	public void setValueB(long valueB) {
		this.valueB = valueB;
	}

	public long getValueC() {
		return valueC;
	}

	public void setValueC(long valueC) {
		this.valueC = valueC;
	}

	public long getValueD() {
		return valueD;
	}

	public void setValueD(long valueD) {
		this.valueD = valueD;
	}

	public long getValueE() {
		return valueE;
	}

	public void setValueE(long valueE) {
		this.valueE = valueE;
	}

	public String getLabel() {
		return label;
	}

}
