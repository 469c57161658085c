/*
 * Plain data holder for one ad type: a type string, a resource version, two resource URLs and a
 * list of Platform entries, each read and written through its own accessor.
 */
package com.valdarix.api.config.bean;

import java.util.ArrayList;
import java.util.List;

public class AdsList {
	private String type;
	private double resVer;
	private String resUrlCn;
	private String resUrlEn;
	/**
	 * Starts as an empty list, so getPlatform returns non-null until setPlatform is given null;
	 * getPlatform hands back this same list, not a copy.
	 */
	private List<Platform> list = new ArrayList<Platform>();
	
	public void setAdType(String type) {
		this.type = type;
	}
	public String getAdType() {
		return type;
	}
	
	public void setResVer(double resVer) {
		this.resVer = resVer;
	}
	public double getResVer() {
		return resVer;
	}
	
	

	public void setResUrlCn(String resUrlCn) {
		this.resUrlCn = resUrlCn;
	}
	public String getResUrlCn() {
		return this.resUrlCn;
	}

	public void setResUrlEn(String resUrlEn) {
		this.resUrlEn = resUrlEn;
	}
	public String getResUrlEn() {
		return this.resUrlEn;
	}

	public void setPlatform(List<Platform> list) {
		this.list = list;
	}
	public List<Platform> getPlatform(){
		return this.list;
	}

}
