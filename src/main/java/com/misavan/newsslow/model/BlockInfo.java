/*
 * Holds one block row that BlockInfoJsonParser.parseBlocks builds from the blIn keys, with 0 or
 * placeholderString passed as defaults. It is Serializable so lists of it can travel in a Bundle.
 */
package com.misavan.newsslow.model;

import java.io.Serializable;

public class BlockInfo implements Serializable {
	
	private long id;
	private String name;
	private int typeId;
	private long psId;
	private int blockCount;
	public long getId() {
		return id;
	}
	public void setBlockCount(int blockCount) {
		this.blockCount = blockCount;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public long getPsId() {
		return psId;
	}
	public void setPsId(long psId) {
		this.psId = psId;
	}
	public String getName() {
		return name;
	}
	public int getBlockCount() {
		return blockCount;
	}
	
}
