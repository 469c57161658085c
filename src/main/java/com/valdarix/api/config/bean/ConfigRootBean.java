package com.valdarix.api.config.bean;

import java.util.List;

/**
 * Root of the offline ad config; the field names are the JSON keys read by Gson.
 */
public class ConfigRootBean {
	/**
	 * Gson fills these fields by name, so renaming one changes the JSON key it reads.
	 */
	private String status;
	private double adsVer;
	private List<AdsList> adsList;

	public String getStatus() {
		return status;
	}

	public double getAdsVer() {
		return adsVer;
	}

	public List<AdsList> getAdsList() {
		return adsList;
	}
}
