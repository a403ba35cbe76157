/*
 * Serializable type with no fields and a fixed serialVersionUID.
 */
package com.quavavia.bean;

import java.io.Serializable;

/**
 * 帖子 (GroupPostListBean.tpPage 的元素)
 */
public class PoastList implements Serializable {
	private static final long serialVersionUID = 1L;
}
