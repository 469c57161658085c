/*
 * Wraps a Map in a Serializable object so it can travel in a Bundle; serializing succeeds only if
 * the map and its values are serializable too.
 */
package com.valdarix.api.video;

import java.io.Serializable;
import java.util.Map;

/**
 * 用于通过Bundle传递Map
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	public Map<String, Object> getMap() {
		return map;
	}
}
