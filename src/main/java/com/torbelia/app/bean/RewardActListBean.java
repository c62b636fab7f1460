/*
 * Holds the reward-activity list, supplied in one of two ways. setRewardActBeanList sorts the list
 * in place by stime and reverses it, so the greatest string comes first.
 * setRewardActBeanListSortByType leaves the first list's order as it is and appends the second
 * list, after sorting that one the same way, to its end.
 */
package com.torbelia.app.bean;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RewardActListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<RewardActBean> rewardActBeanList;

	public List<RewardActBean> getRewardActBeanList() {
		return rewardActBeanList;
	}

	public void setRewardActBeanList(List<RewardActBean> rewardActBeanList) {

		// 将List内容按时间排序
        Collections.sort(rewardActBeanList, new Comparator<RewardActBean>() {
			@Override
			public int compare(RewardActBean arg0, RewardActBean arg1) {
				return arg0.getStime().compareTo(arg1.getStime());
			}
		});
		// 倒序，按时间由近到远显示
        Collections.reverse(rewardActBeanList);
		this.rewardActBeanList = rewardActBeanList;
	}

	public void setRewardActBeanListSortByType(
			List<RewardActBean> rewardActBeanList,
			List<RewardActBean> rewardActBeanListDone) {
		// 将List内容按时间排序
		if (rewardActBeanListDone != null) {
			// With a null second list, the first list is stored as given, unsorted.
			Collections.sort(rewardActBeanListDone,
					new Comparator<RewardActBean>() {
						@Override
						public int compare(RewardActBean arg0,
								RewardActBean arg1) {
							// A plain string comparison: stimes sort by time only if they share a
							// fixed-width format, and a null stime throws.
							return arg0.getStime().compareTo(arg1.getStime());
						}
					});
			// 倒序，按时间由近到远显示
			Collections.reverse(rewardActBeanListDone);
			// Appends into the caller's first list, so that list grows and must accept add. A
			// fixed-size list such as one from Arrays.asList throws UnsupportedOperationException.
			for (int i = 0; i < rewardActBeanListDone.size(); i++) {
				rewardActBeanList.add(rewardActBeanListDone.get(i));
			}
		}
		this.rewardActBeanList = rewardActBeanList;
	}

}
