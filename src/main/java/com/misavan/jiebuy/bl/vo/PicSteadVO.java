/*
 * Describes one picture passed between two users: sender and receiver ids, the image and file name
 * strings, and a flag marking whether it is being downloaded.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class PicSteadVO implements Serializable{
    private static final long serialVersionUID = 1L;
    
    private long fromUserId;
    private long receiveUserId;
    private String fileImg;
    private String fileName;
	/**
	 * A mutable progress flag; its accessors are isDowning and setDowning, so bean tools see the
	 * property as downing.
	 */
	private boolean isDowning;
    
    public String getFileImg() {
        return fileImg;
    }
    public String getFileName() {
        return fileName;
    }
    public long getFromUserId() {
        return fromUserId;
    }
    public long getReceiveUserId() {
        return receiveUserId;
    }
	public boolean isDowning() {
		return isDowning;
	}
	public void setDowning(boolean isDowning) {
		this.isDowning = isDowning;
	}
    public void setFileImg(String fileImg) {
        this.fileImg = fileImg;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }
    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }
    
}
