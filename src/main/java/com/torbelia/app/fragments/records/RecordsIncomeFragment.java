/*
 * Shows the income entries of the user's records in a pull-to-refresh list.
 * sendGetRecordsHttpPacket asks the server for type "2" records, fifteen per page, using the
 * stored user's session id; the response handling and the shared lists, currentPage and view
 * fields come from RecordsBaseFragment. initListView filters lists down to type "2" entries and
 * adds a placeholder when none remain. It then hands the list to RecordsIncomeListAdapter, which
 * sorts it newest first and renders each row.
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

public class RecordsIncomeFragment extends RecordsBaseFragment{
	private RecordsIncomeListAdapter adapter;
	private final PullToRefreshBase.OnRefreshListener<ListView> onRefreshListViewListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 继续获取后续数据
			sendGetRecordsHttpPacket();
		}
	};

	@Override
	protected void dataChangedNotify() {
		// Does nothing until initListView has built the adapter. onRefreshComplete stops the pull
		// indicator once new data has arrived.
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
			// Must run before the adapter is built, so the adapter sorts and counts only income
			// entries.
			reCaculateList(lists);
			/**
			 * 如果把过滤完的收入列表为空，则在收入列表中随便生成一条假收入记录，用于显示“抱歉，没有任何收入记录”信息
			 */
			if (lists.size() == 0) {
				// The adapter recognises this placeholder by its _id "fake-bean" together with a
				// list size of exactly one. Its type is not "2", so if lists is filtered again the
				// placeholder is dropped.
				RecordsBean bean = new RecordsBean();
				bean.getData()._id = "fake-bean";
				bean.setType("fake-type");
				lists.add(bean);
			}
			adapter = new RecordsIncomeListAdapter(fatherActivity, lists);
			recordsListView.setAdapter(adapter);
			//下拉加载更多时起作用的监听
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
		// Without a stored user, no request is sent and the user is returned to the login screen.
		if (userBean == null){
			fatherActivity.backToLoginActivity();
		}else{
			String userSessionId = userBean.getData().session_id;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "Records");
			params.put("currentpage", String.valueOf(currentPage));
			params.put("num", String.valueOf(15));
			params.put("type", "2");
			params.put("session_id", userSessionId);
			// The same parameter map builds both the GET url and the separate params string passed
			// to the packet. Results reach jsonObserver; currentPage is read here, not advanced.
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					jsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}

	}

	/**
	 * Filters in place, keeping only entries whose type matches the "2" requested above, in their
	 * original order. For example, types [1, 2, 2] leave the last two entries.
	 */
	private void reCaculateList(List<RecordsBean> lists) {
		//重新计算list数据,只保留收入数据
		List<RecordsBean> tmpList = new ArrayList<RecordsBean>();
		for (RecordsBean recordsBean : lists) {
			if (recordsBean.getType().equals("2")) {
				tmpList.add(recordsBean);
			}
		}
		lists.clear();
		for (RecordsBean recordsBean : tmpList) {
			lists.add(recordsBean);
		}
	}

	/**
	 * Keeps the list it is given rather than a copy. Sorting happens once, in the constructor, so
	 * entries appended later stay unsorted until a new adapter is built.
	 */
	class RecordsIncomeListAdapter extends BaseAdapter {
		private final List<RecordsBean> beanLists;
		private LayoutInflater layoutInflater;

		public RecordsIncomeListAdapter(Context context,
				List<RecordsBean> lists) {

			this.beanLists = lists;
			// 将收入记录条目中的收入日期按照年月日时分秒的大小进行排序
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
				ViewHolder holder = new ViewHolder();
				layoutInflater = LayoutInflater.from(fatherActivity);
				if (convertView == null) {
					// Each row inflates list_item_records, which holds both the record views and
					// the "no records" view. updateHodlerViewsForIncome picks which of these is
					// visible.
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
				holder.position = position;
				updateHolderViews(holder, position);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return convertView;
		}
		@SuppressLint("ResourceAsColor")
		private void updateHodlerViewsForIncome(ViewHolder holder,
				RecordsBean bean) {
			try{
				String id = "";
				// Only a one-entry list can be the placeholder, so the _id is read only then. A
				// single real record has its own id and renders normally.
				if(beanLists.size() ==1){
					RecordsBean beanFakeBean = beanLists.get(0);
					id = beanFakeBean.getData()._id;
				}
				//如果只有一条记录且id为"fake-bean",说明该条记录是生成的假记录,
				//这时其他的item元素将会被隐藏,用于显示"无收入记录信息"
				if(beanLists.size() ==1&&id.equals("fake-bean")){
					// Visibility is set in both branches because a recycled row may still carry
					// the other state.
					holder.outterLayout.setVisibility(View.GONE);
					holder.tvNoRecords.setVisibility(View.VISIBLE);
					holder.viewBottomLine.setVisibility(View.GONE);
				}else{
					holder.outterLayout.setVisibility(View.VISIBLE);
					holder.tvNoRecords.setVisibility(View.GONE);
					holder.viewBottomLine.setVisibility(View.VISIBLE);
					SimpleDateFormat form = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The time is in seconds; multiplying by 1000 gives the milliseconds Date
					// expects, so 1500000000 becomes 1500000000000.
					Long lcc_time = Long.valueOf(bean.getData().time);
					String re_StrTime = form.format(new Date(lcc_time * 1000));
					String title = bean.getData().title;
					//金额除以10后显示
					float amountFloat = Float.parseFloat(bean.getData().amount)/10;
					String amount = "+" + String.valueOf(amountFloat);
					holder.tvMoneyDeatil.setText(amount);
					holder.tvMoneyDeatil.setTextColor(getResources().getColor(R.color.income_color));
					holder.tvRecordsDate.setText(re_StrTime);
					holder.tvRecordsState.setText(title);
					holder.ivRecordsLogo.setImageResource(R.drawable.records_income);
				}


			}catch(Exception e){
				Log.e(TAG, e.getMessage());
			}
		}

		private void updateHolderViews(ViewHolder holder, int position) {
			try{
				RecordsBean bean = beanLists.get(position);
				updateHodlerViewsForIncome(holder,bean);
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
