/*
 * Plain data holder for one platform entry of an ad list, keeping string fields such as id,
 * package, image and download values and the int fields gameId, att and ratio, each with a setter
 * and getter that store and return the value unchanged.
 */
package com.valdarix.api.config.bean;

public class Platform {
	private String id;
	private int gameId;
	private String pkg;
	private String img;
	private String subImg;
	private String icon;
	private String atu;
	private String dl;
	private int att;
	private int ratio;
	
	
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	
	public void setGameId(int gameid) {
		this.gameId = gameid;
	}
	public int getGameId() {
		return gameId;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
	public String getPkg() {
		return pkg;
	}
	
	public void setImg(String img) {
		this.img = img;
	}
	public String getImg() {
		return img;
	}

	/**
	 * The accessors for subImg are spelled setsubImg and getsubImg, so callers and any name-based
	 * lookup must use that exact spelling.
	 */
	public void setsubImg(String subImg) {
		this.subImg = subImg;
	}
	public String getsubImg() {
		return subImg;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIcon() {
		return icon;
	}

	public void setAtu(String atu) {
		this.atu = atu;
	}
	public String getAtu() {
		return atu;
	}

	public void setDl(String dl) {
		this.dl = dl;
	}
	public String getDl() {
		return dl;
	}


	public void setAtt(int att) {
		this.att = att;
	}
	public int getAtt() {
		return att;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}
	public int getRatio() {
		return ratio;
	}

}
