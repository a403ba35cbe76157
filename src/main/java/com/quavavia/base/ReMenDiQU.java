/*
 * Holds the parsed hot-city response. Its fields come only from deserialization, and cityList is
 * parsed again into CityList items.
 */
package com.quavavia.base;

import com.google.gson.JsonArray;

/**
 * 热门城市 (/xnyx/ware/getHotCity): {"state":true,"cityList":[{"city":"北京"}]}
 */
public class ReMenDiQU {
	private boolean state;
	private JsonArray cityList;

	public boolean getState() {
		return state;
	}

	/** 城市列表, 再用 Gson 解析成 ArrayList&lt;CityList&gt; */
	public JsonArray getCityList() {
		return cityList;
	}

	public static class CityList {
		private String city;

		public String getCity() {
			return city;
		}
	}
}
