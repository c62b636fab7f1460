/*
 * Holds the gift-wall list. The setter sorts the given list in place by ntime, reverses it so the
 * greatest string comes first, and then keeps that same list object.
 */
package com.torbelia.app.bean;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GiftWallItemListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<GiftWallBean> giftWallGameBeans;

	public List<GiftWallBean> getgiftWallItemBeans() {
		return giftWallGameBeans;
	}

	public void setGiftWallItemBeans(List<GiftWallBean> giftWallItemBeans) {

		// 将List内容按时间排序
        Collections.sort(giftWallItemBeans, new Comparator<GiftWallBean>() {
			@Override
			public int compare(GiftWallBean arg0, GiftWallBean arg1) {
				// compareTo is lexical, so "9" sorts after "10". Times must share one fixed-width
				// format to sort by time, and a null ntime throws.
				return arg0.ntime.compareTo(arg1.ntime);
			}

		});
		// 倒序，按时间由近到远显示
        Collections.reverse(giftWallItemBeans);
		this.giftWallGameBeans = giftWallItemBeans;
	}

}
