/*
 * Shows the payout entries of the user's records in a pull-to-refresh list, with a withdrawal
 * status on each row. sendGetRecordsHttpPacket requests type "1" records, fifteen per page, with
 * the stored user's session id; the reply handling and the shared lists, currentPage and view
 * fields belong to RecordsBaseFragment. initListView keeps only type "1" entries and adds a
 * placeholder if none are left. It then builds RecordsOutpayListAdapter, which orders the list
 * newest first. Pulling up at the list's end sends another request, and dataChangedNotify redraws
 * the rows and ends the pull animation.
 */
package com.torbelia.app.fragments.records;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torbelia.app.R;
import com.torbelia.app.bean.RecordsBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RecordsOutpayFragment extends RecordsBaseFragment{
	private RecordsOutpayListAdapter adapter;
	/**
	 * Registered in initListView; it fires only in PULL_FROM_END mode, that is, when the user
	 * pulls past the bottom of the list.
	 */
	private final PullToRefreshBase.OnRefreshListener<ListView> onRefreshListViewListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 继续获取后续数据
			sendGetRecordsHttpPacket();
		}
	};
	@Override
	protected void dataChangedNotify() {
		// Acts only once initListView has built the adapter. onRefreshComplete stops the pull
		// indicator after the data changes.
		if (adapter != null & recordsListView != null) {
			adapter.notifyDataSetChanged();
			recordsListView.onRefreshComplete();
		}
	}
	@Override
	protected void initListView() {
		try {
			pbRecordsLoad.setVisibility(View.GONE);
			recordsListView.setVisibility(View.VISIBLE);

			// Must run before the adapter is created, so the adapter sees only payout entries.
			reCaculateList(lists);
			if (lists.size() == 0) {
				// The adapter detects this placeholder when it is the only entry and its _id is
				// "fake-bean". Its type is not "1", so a later filter removes it.
				RecordsBean bean = new RecordsBean();
				bean.getData()._id = "fake-bean";
				bean.setType("fake-type");
				lists.add(bean);
			}
			adapter = new RecordsOutpayListAdapter(fatherActivity, lists);
			recordsListView.setAdapter(adapter);
			recordsListView.setOnRefreshListener(onRefreshListViewListener);
			recordsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	@Override
	protected void sendGetRecordsHttpPacket() {
		String url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();
		// With no stored user, nothing is sent and the login screen is shown instead.
		if (userBean == null){
			fatherActivity.backToLoginActivity();
		}else{
			String userSessionId = userBean.getData().session_id;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "Records");
			params.put("currentpage", String.valueOf(currentPage));
			params.put("num", String.valueOf(15));
			params.put("type", "1");
			params.put("session_id", userSessionId);
			// One parameter map produces both the GET url and the params string given to the
			// packet. The reply goes to jsonObserver, and currentPage is only read here.
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					jsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}
	}

	/**
	 * Filters in place, keeping entries whose type is "1", the type requested above. It clears and
	 * refills the same list object, so every holder of that list sees the result.
	 */
	private void reCaculateList(List<RecordsBean> lists) {
		//重新计算list数据,只保留支出数据
		List<RecordsBean> tmpList = new ArrayList<RecordsBean>();
		for (RecordsBean recordsBean : lists) {
			if (recordsBean.getType().equals("1")) {
				tmpList.add(recordsBean);
			}
		}
		lists.clear();
		for (RecordsBean recordsBean : tmpList) {
			lists.add(recordsBean);
		}
	}


	/**
	 * Holds the caller's list itself and sorts it once, in the constructor. Items appended
	 * afterwards are not re-sorted until initListView builds a new adapter.
	 */
	class RecordsOutpayListAdapter extends BaseAdapter {
		private final List<RecordsBean> beanLists;
		private LayoutInflater layoutInflater;
		
		public RecordsOutpayListAdapter(Context context,
				List<RecordsBean> lists) {
			this.beanLists = lists;
			// 将支出记录条目中的支出日期按照年月日时分秒的大小进行排序
			Collections.sort(beanLists, new Comparator<RecordsBean>() {
				@Override
				public int compare(RecordsBean lhs, RecordsBean rhs) {
					String lhsDate = String.valueOf(lhs.getData().time);
					String rhsDate = String.valueOf(rhs.getData().time);
					return lhsDate.compareTo(rhsDate);
				}
			});
			// 倒序，最新的记录排在前面
			Collections.reverse(beanLists);
		}

		@Override
		public int getCount() {
			return this.beanLists.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				// A recycled row discards this new holder in favour of the one saved in its tag.
				ViewHolder holder = new ViewHolder();
				layoutInflater = LayoutInflater.from(fatherActivity);
				if (convertView == null) {
					// The single layout contains both the record views and the "no records" view;
					// updateHodlerViewsForOutpay toggles between them.
					convertView = layoutInflater.inflate(
							R.layout.list_item_records, null);
					holder.tvRecordsDate = (TextView) convertView
							.findViewById(R.id.tv_records_date);
					holder.tvRecordsState = (TextView) convertView
							.findViewById(R.id.tv_records_status_info);
					holder.tvMoneyDeatil = (TextView) convertView
							.findViewById(R.id.tv_records_money_detail);
					holder.ivRecordsLogo = (ImageView) convertView
							.findViewById(R.id.iv_records_item_logo);
					holder.tvNoRecords = (LinearLayout) convertView
							.findViewById(R.id.tv_records_list_item_no_records);
					holder.outterLayout = (RelativeLayout) convertView
							.findViewById(R.id.rl_records_list_item_outter_container);
					holder.viewBottomLine = convertView.findViewById(R.id.view_records_list_item_bottom_line);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// 滑动listview的时候更新信息
				holder.position = position;
				updateHolderViews(holder, position);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return convertView;
		}
		@SuppressLint("ResourceAsColor")
		private void updateHodlerViewsForOutpay(ViewHolder holder,
				RecordsBean bean) {
			try{
				String id = "";
				// Only a one-entry list can hold the placeholder. A lone real record carries its
				// own id and is drawn normally.
				if(beanLists.size() ==1){
					RecordsBean beanFakeBean = beanLists.get(0);
					id = beanFakeBean.getData()._id;
				}
				//如果只有一条记录且id为"fake-bean",说明该条消费记录是生成的假记录,
				//这时其他的item元素将会被隐藏,用于显示"无消费记录信息"
				if(beanLists.size() ==1&&id.equals("fake-bean")){
					// Both branches set all three visibilities, because a recycled row may arrive
					// in either state.
					holder.outterLayout.setVisibility(View.GONE);
					holder.tvNoRecords.setVisibility(View.VISIBLE);
					holder.viewBottomLine.setVisibility(View.GONE);
				}else{
					holder.outterLayout.setVisibility(View.VISIBLE);
					holder.tvNoRecords.setVisibility(View.GONE);
					holder.viewBottomLine.setVisibility(View.VISIBLE);
					SimpleDateFormat form = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The time is in seconds and is scaled to milliseconds for Date, so 1500000000
					// becomes 1500000000000.
					Long lcc_time = Long.valueOf(bean.getData().time);
					String re_StrTime = form.format(new Date(lcc_time * 1000));
					String status = bean.getData().status;
					String title = bean.getData().title;
					//金额除以10后显示
					float amountFloat = Float.parseFloat(bean.getData().amount)/10;
					String amount = "-" + String.valueOf(amountFloat);
					holder.tvMoneyDeatil.setText(amount);

					holder.tvMoneyDeatil.setTextColor(getResources().getColor(R.color.pay_color));
					holder.tvRecordsDate.setText(re_StrTime);
					// The status picks the label: "1" succeeded, "2" cancelled, "0" under review,
					// and "3" failed, followed by the title. Any other value sets no status text
					// on this row.
					if(status.equals("1")){
						holder.tvRecordsState.setText("提现成功");
					}else if(status.equals("2")){
						holder.tvRecordsState.setText("提现已取消");
					}else if(status.equals("0")){
						holder.tvRecordsState.setText("提现审核中");
					}else if(status.equals("3")){
						holder.tvRecordsState.setText("提现失败 " + title);
					}
					holder.ivRecordsLogo.setImageResource(R.drawable.records_outpay);
				}


			}catch(Exception e){
				Log.e(TAG, e.getMessage());
			}

		}

		/**
		 * A failing lookup, such as a position beyond the list, is logged and the row is returned
		 * as it was.
		 */
		private void updateHolderViews(ViewHolder holder, int position) {
			try{
				RecordsBean bean = beanLists.get(position);
				updateHodlerViewsForOutpay(holder,bean);
			}catch(Exception e){
				Log.e(TAG, e.getMessage());
			}
		}

		class ViewHolder {
			TextView tvRecordsDate, tvRecordsState, tvMoneyDeatil;
			ImageView ivRecordsLogo;
			int position;
			LinearLayout tvNoRecords;
			RelativeLayout outterLayout;
			View viewBottomLine;
		}
	}

}
