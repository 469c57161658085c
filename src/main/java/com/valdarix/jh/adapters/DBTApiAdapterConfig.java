/*
 * Maps ad platform ids to adz ids through two tables of {adPlatId, adzId} pairs, each searched by
 * a linear scan.
 */
package com.valdarix.jh.adapters;

public class DBTApiAdapterConfig {

	// adPlatId  adzId
	public final static int[][] DBT_API_IDS = {
			{501, 2}, {502, 4}, {503, 5}, {504, 6}, {505, 7}, {506, 8}, {507, 9}, {508, 10},
			{509, 11}, {510, 12}, {511, 13}, {512, 14}, {513, 15}, {514, 16}, {515, 17}, {516, 18},
			{517, 1}, {518, 3}, {519, 19}, {520, 20}, {521, 21}, {522, 22}, {523, 23}, {524, 24},
			{525, 25}, {526, 26}, {527, 27}, {528, 28}, {529, 29}, {530, 30}, {531, 31}, {532, 32},
			{533, 33}, {534, 34}, {535, 35}, {536, 36}, {537, 37}, {538, 38}, {539, 39}, {540, 40}
	};

	public final static int[][] DBT_VIDEO_INTERS_API_IDS = {
			{522, 22},
			{524, 24}
	};

	/**
	 * Returns the matching pair itself, for example {517, 1} for 517, or null when no row has that
	 * platform id.
	 */
	public static int[] getDbtApiIds(int platid) {
		for (int[] adzs : DBT_API_IDS) {
			if (adzs[0] == platid) {
				return adzs;
			}
		}
		return null;
	}

	/**
	 * Only 522 and 524 appear in this table, so the lookup returns {522, 22} or {524, 24}, and
	 * null for any other id.
	 */
	public static int[] getDbtVideoIntersApiIds(int platid) {
		for (int[] adzs : DBT_VIDEO_INTERS_API_IDS) {
			if (adzs[0] == platid) {
				return adzs;
			}
		}
		return null;
	}
}
