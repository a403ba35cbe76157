/*
 * Holds the parsed goods-type response. Its fields come only from deserialization, and typeList is
 * parsed again into TypeList items that carry id, name and pic.
 */
package com.quavavia.bean;

import com.google.gson.JsonArray;

/**
 * 商品类别 (/xnyx/ware/getWareType): {"state":true,"typeList":[{"id":1,"name":"水果","pic":"a.png"}]}
 */
public class LeiBie {
	private boolean state;
	private JsonArray typeList;

	public boolean getState() {
		return state;
	}

	/** 类别列表, 再用 Gson 解析成 ArrayList&lt;TypeList&gt; */
	public JsonArray getTypeList() {
		return typeList;
	}

	public static class TypeList {
		private int id;
		private String name;
		private String pic; // 图标; "all" 为全部商品

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPic() {
			return pic;
		}
	}
}
