/*
 * Holds the public-wall game list. The setter sorts the given list in place by getTime, reverses
 * it so the greatest time string comes first, and keeps the same list object.
 */
package com.torbelia.app.bean;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PublicWallItemListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<PublicWallGameBean> publicWallGameBeans;

	public List<PublicWallGameBean> getPublicWallItemBeans() {
		return publicWallGameBeans;
	}

	public void setPublicWallItemBeans(List<PublicWallGameBean> publicWallItemBeans) {

		// 将List内容按时间排序
        Collections.sort(publicWallItemBeans, new Comparator<PublicWallGameBean>() {
			@Override
			public int compare(PublicWallGameBean arg0, PublicWallGameBean arg1) {
				// The comparison is lexical. For example, "2" compares greater than "10", so times
				// need a fixed-width format to come out in time order. A null time throws
				// NullPointerException.
				return arg0.getTime().compareTo(arg1.getTime());
			}

		});
		// 倒序，按时间由近到远显示
        Collections.reverse(publicWallItemBeans);
		this.publicWallGameBeans = publicWallItemBeans;
	}

}
