/*
 * Holds the parsed city response. With no setters, its fields are set only by deserialization, and
 * cityList stays a raw JsonArray for a second parse into CityList items.
 */
package com.quavavia.base;

import com.google.gson.JsonArray;

/**
 * 所有城市 (/xnyx/ware/getCity): {"state":true,"cityList":[{"city":"北京","firstLetter":"B"}]}, 按 firstLetter 排序
 */
public class AllChengShi {
	private boolean state;
	private JsonArray cityList;

	public boolean isState() {
		return state;
	}

	/** 城市列表, 再用 Gson 解析成 ArrayList&lt;CityList&gt; */
	public JsonArray getCityList() {
		return cityList;
	}

	public static class CityList {
		private String city;
		private String firstLetter;

		public String getCity() {
			return city;
		}

		public String getFirstLetter() {
			return firstLetter;
		}
	}
}
