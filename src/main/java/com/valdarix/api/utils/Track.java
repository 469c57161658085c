/*
 * Public-field holder; count is the daily total for the api_id, ad_type and track_type key.
 */
package com.valdarix.api.utils;

/**
 * track_data表中的一条记录：某广告、某上报类型在某天的上报次数
 */
public class Track {
	public int _id;
	public int api_id;
	public String ad_type;
	public String track_type;
	public int count;
	public String day;
}
