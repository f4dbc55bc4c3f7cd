/*
 * Holds what a scanned or sound code resolved to. type and codeType say what kind of target id
 * names, and url and jumpUrl say where to go. The table and WiFi fields belong to a table code
 * only. The class is plain data with no logic: numbers stay 0, booleans false and strings null
 * until set, so each field means only what the server response copied into it.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 声波码/扫码 result of api/wave/request.json (UserApi2.requestWaveCode): what the code points at
 * (type, codeType, id), and for a table code (type 5) the table and the shop's WiFi.
 */
public class WaveCodeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Its meaning depends on type, so read it together with type.
	 */
	private long id;
	private int type;
	private int codeType;
	private String waveCode;
	private String codeOp;
	private String areaCode;
	private String areaType;
	private String url;
	private String jumpUrl;
	private boolean startAdv;
	private boolean hasNoPayTouch;
	/**
	 * Meaningful only for a type 5 table code, like tableCode and tableName; it stays 0 when
	 * nothing sets it.
	 */
	private long tableId;
	private String tableCode;
	private String tableName;
	/**
	 * Sent along with a table code so the shop's network can be joined; both values are serialized
	 * with the rest of the object.
	 */
	private String wifiName;
	private String wifiPwd;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getCodeType() { return codeType; }
	public void setCodeType(int codeType) { this.codeType = codeType; }
	public String getWaveCode() { return waveCode; }
	public void setWaveCode(String waveCode) { this.waveCode = waveCode; }
	public String getCodeOp() { return codeOp; }
	public void setCodeOp(String codeOp) { this.codeOp = codeOp; }
	public String getAreaCode() { return areaCode; }
	public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
	public String getAreaType() { return areaType; }
	public void setAreaType(String areaType) { this.areaType = areaType; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getJumpUrl() { return jumpUrl; }
	public void setJumpUrl(String jumpUrl) { this.jumpUrl = jumpUrl; }
	public boolean isStartAdv() { return startAdv; }
	public void setStartAdv(boolean startAdv) { this.startAdv = startAdv; }
	public boolean isHasNoPayTouch() { return hasNoPayTouch; }
	public void setHasNoPayTouch(boolean hasNoPayTouch) { this.hasNoPayTouch = hasNoPayTouch; }
	public long getTableId() { return tableId; }
	public void setTableId(long tableId) { this.tableId = tableId; }
	public String getTableCode() { return tableCode; }
	public void setTableCode(String tableCode) { this.tableCode = tableCode; }
	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public String getWifiName() { return wifiName; }
	public void setWifiName(String wifiName) { this.wifiName = wifiName; }
	public String getWifiPwd() { return wifiPwd; }
	public void setWifiPwd(String wifiPwd) { this.wifiPwd = wifiPwd; }
}
