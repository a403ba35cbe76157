/*
 * Carries a list of type items on top of BaseBean's fields. Each item holds ids, counts, a name
 * and picture paths, with plain accessors and no validation.
 */
package com.quavavia.bean;

import java.util.ArrayList;

public class ShiCaiQuanTypeBean extends BaseBean
{
	private static final long serialVersionUID = 4474465099415957768L;
	/**
	 * Null until setList is called; getList hands out this same list rather than a copy.
	 */
	private ArrayList<ShiCaiQuanTypeItem> list;

	public ArrayList<ShiCaiQuanTypeItem> getList()
	{
		return list;
	}

	public void setList(ArrayList<ShiCaiQuanTypeItem> list)
	{
		this.list = list;
	}

	/**
	 * Static nested, so an item can be created without an enclosing ShiCaiQuanTypeBean instance.
	 */
	public static class ShiCaiQuanTypeItem
	{
		/**
		 * tpId, topicNum and mbNum are ints and read 0 when unset, while sortId is kept as a
		 * String and reads null.
		 */
		private int tpId;
		private int topicNum;
		private int mbNum;
		private String oldPic;
		private String sortId;
		private String tpNm;
		private String tpPic;

		public int getTpId()
		{
			return tpId;
		}

		public void setTpId(int tpId)
		{
			this.tpId = tpId;
		}

		public int getTopicNum()
		{
			return topicNum;
		}

		public void setTopicNum(int topicNum)
		{
			this.topicNum = topicNum;
		}

		public int getMbNum()
		{
			return mbNum;
		}

		public void setMbNum(int mbNum)
		{
			this.mbNum = mbNum;
		}

		public String getOldPic()
		{
			return oldPic;
		}

		public void setOldPic(String oldPic)
		{
			this.oldPic = oldPic;
		}

		public String getSortId()
		{
			return sortId;
		}

		public void setSortId(String sortId)
		{
			this.sortId = sortId;
		}

		public String getTpNm()
		{
			return tpNm;
		}

		public void setTpNm(String tpNm)
		{
			this.tpNm = tpNm;
		}

		public String getTpPic()
		{
			return tpPic;
		}

		public void setTpPic(String tpPic)
		{
			this.tpPic = tpPic;
		}
	}
}
