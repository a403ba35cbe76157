/*
 * Serializable holder for a member's profile data (background image, head image, number, phone)
 * along with a post count, a state flag and a page of PoastList entries. It only stores values and
 * checks nothing.
 */
package com.quavavia.bean;

import java.io.Serializable;
import java.util.List;

public class GroupPostListBean  implements Serializable{
	
	/**
	 * With a fixed serialVersionUID, saved instances still deserialize after compatible field
	 * changes; changing the value makes older streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 7515693680982959179L;
	
	private String memberBgPic; //背景图片
	private String memberHead;  //头像
	private String memberNo;    //会员no
	private String memberTel;   //mobile
	private int total;    //帖子数据
	private String msg;
	private boolean state;
	private List<PoastList> tpPage;
	public String getMemberBgPic() {
		return memberBgPic;
	}
	public void setMemberBgPic(String memberBgPic) {
		this.memberBgPic = memberBgPic;
	}
	public String getMemberHead() {
		return memberHead;
	}
	public void setMemberHead(String memberHead) {
		this.memberHead = memberHead;
	}
	public String getMemberNo() {
		return memberNo;
	}
	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}
	public String getMemberTel() {
		return memberTel;
	}
	public void setMemberTel(String memberTel) {
		this.memberTel = memberTel;
	}
	public int getTotal() {
		return total;
	}
	
	public boolean isState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	/**
	 * Returns the stored list itself, so a caller that changes it changes this bean; it is null
	 * until set.
	 */
	public List<PoastList> getTpPage() {
		return tpPage;
	}
	public void setTpPage(List<PoastList> tpPage) {
		this.tpPage = tpPage;
	}
}
