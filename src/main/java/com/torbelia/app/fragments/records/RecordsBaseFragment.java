/*
 * Loads a paged list of account records from a server endpoint and shows them, newest first, in a
 * pull-to-refresh list with income rows and withdrawal rows. onCreateView resets the paging state,
 * shows a progress bar and sends the first request. The nested observer's parsing callback fills
 * the shared lists through parseJsonData, adding a placeholder bean when nothing came back. Its
 * result callback either builds the list view or calls refreshViews, then advances currentPage.
 * The adapter holds the same lists reference, so a change to lists followed by dataChangedNotify
 * redraws the rows.
 */
package com.torbelia.app.fragments.records;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbelia.app.R;
import com.torbelia.app.activties.RecordsActivity;
import com.torbelia.app.bean.RecordsBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.fragments.common.CommonFragement;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class RecordsBaseFragment extends CommonFragement {
	protected static final String TAG = RecordsBaseFragment.class.getName();
	
	/**
	 * Hook the observer calls on every result after the first; it does nothing here, so a subclass
	 * overrides it to react to later pages.
	 */
	public void refreshViews() {}
	
	/**
	 * Each LABEL value is compared with a record's status string in updateHodlerViewsForOutpay,
	 * and the matching CONTENT text is shown in that row.
	 */
	public static final String RECORD_STATUS_WITHDRAW_ALREADY_LABEL = "1";
	public static final String RECORD_STATUS_WITHDRAW_ALREADY_CONTENT = "提现成功";
	
	public static final String RECORD_STATUS_WITHDRAW_CANCELLED_LABEL = "2";
	public static final String RECORD_STATUS_WITHDRAW_CANCELLED_CONTENT = "提现已取消";
	
	public static final String RECORD_STATUS_WITHDRAW_VERIFYING_LABEL = "0";
	public static final String RECORD_STATUS_WITHDRAW_VERIFYING_CONTENT = "提现审核中";
	
	public static final String RECORD_STATUS_WITHDRAW_FAILED_LABEL = "3";
	public static final String RECORD_STATUS_WITHDRAW_FAILED_CONTENT = "提现失败";
	
	// Data members...
	private String jsonCode;
	/**
	 * Set only from the "msg" field of a response whose code is "1"; it keeps its last value when
	 * a later response has no msg.
	 */
	private String jsonMsg;
	
	protected ProgressBar  pbRecordsLoad;

	// Pagination
	protected int currentPage = 1;
	/**
	 * Page size sent as "num"; currentPage starts at 1 and goes up by one per result, so the
	 * second request asks for page 2 with 15 rows.
	 */
	protected final int num = 15;
	
	// Others flags
	protected boolean hasInited;
	
	// UI section...
	private View view;
	protected RecordsActivity fatherActivity;
	protected PullToRefreshListView recordsListView;
	
	// List section.
	protected final RecordsBaseJsonObserver jsonObserver = new RecordsBaseJsonObserver();
	/**
	 * The adapter keeps this exact list object and sorts it in place, so appending beans here and
	 * then notifying the adapter is enough to show them.
	 */
	protected final List<RecordsBean> lists = new ArrayList<RecordsBean>();
	private RecordsBaseListAdapter adapter;
	
	public RecordsActivity getFatherActivity() {
		return fatherActivity;
	}

	public String getJsonMsg() {
		return jsonMsg;
	}

	public View.OnClickListener getTaskTodoBtnListener() {
		return null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast runs before super.onAttach, so attaching to any activity that is not a
		// RecordsActivity throws ClassCastException.
		setFatherActivity((RecordsActivity) activity);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, 
		ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_records_base, container, false);

		this.view = view;
		
		// The state is reset on each view creation, so a recreated view starts again from page 1
		// and the next result goes through initViews.
		lists.clear();
		hasInited = false;
		currentPage = 1;
		
		preInitViews();
		sendGetRecordsHttpPacket();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerDataListener();
	}
	
	/**
	 * Returns true only for a response whose code is "1". Each record object under "data" becomes
	 * one bean appended to lists, so pages accumulate. Any exception is logged and gives false,
	 * and beans added before it stay in lists.
	 */
	public boolean parseJsonData(String jsonData) {
		boolean isParsedData = false;

		try {
			// Before the first result, or when lists holds only the "fake-bean" placeholder, old
			// entries are dropped so the new page replaces them.
			if (hasInited == false || (lists.size() == 1 && "fake-bean".equals(lists.get(0).getData()._id))) {
				lists.clear();
			}
			
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			this.jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				this.jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (jsonCode.equals("1")) {
				if (JSONUtil.hasKey("msg", jsonObj)) {
					this.setJsonMsg(JSONUtil.getStringFromJson("msg", jsonObj));
				}
				if (JSONUtil.hasKey("data", jsonObj)) {
					// The data object is removed from the response; each of its values is one
					// record object, and its key is not stored in the bean.
					JSONObject dataJsonObj = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
					if (dataJsonObj != null) {
						Enumeration<String> recordsKeys = dataJsonObj.keys();
						// An empty data object returns false before sorting; on a first load lists
						// is then empty, and the observer adds the placeholder.
						if (recordsKeys.hasMoreElements() == false) {
							return isParsedData;
						}
						Class<RecordsBean.Data> recordsDataClazz = RecordsBean.Data.class;
						RecordsBean bean = null;
						JSONObject recordJsonObject = null;
						while (recordsKeys.hasMoreElements()) {
							String key = recordsKeys.nextElement();
							recordJsonObject = (JSONObject) JSONUtil.getObjectFromJsonThenRemove(key, dataJsonObj);

							bean = new RecordsBean();
							// Fill each record field from the json value of the same name
							Field[] recordsDataFields = recordsDataClazz.getDeclaredFields();
							// Every declared field of RecordsBean.Data is set to the JSON string
							// with the same name; a field that cannot take a String makes
							// field.set throw, ending the parse with false.
							for (Field field : recordsDataFields) {
								String name = field.getName();
								String value = JSONUtil.getStringFromJson(name, recordJsonObject);
								field.set(bean.getData(), value);
							}
							// The bean's own type is what updateHolderViews branches on, so it is
							// copied from the parsed data.
							bean.setType(bean.getData().type);
							lists.add(bean);
						}
					}
				}
				
				// Sort as date order...
				Collections.sort(lists, new Comparator<RecordsBean>() {
					@Override
					public int compare(RecordsBean arg0, RecordsBean arg1) {
						return String.valueOf(arg0.getData().time).compareTo(String.valueOf(arg1.getData().time));
					}
				});
				
				Collections.reverse(lists);
				
				isParsedData = true;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		
		return isParsedData;
	}
	
	public void setFatherActivity(RecordsActivity fatherActivity) {
		this.fatherActivity = fatherActivity;
	}

	public void setJsonMsg(String jsonMsg) {
		this.jsonMsg = jsonMsg;
	}

	/**
	 * Fires on a pull at the list's end; currentPage has already been advanced by the last result,
	 * so this requests the next page.
	 */
	private final PullToRefreshBase.OnRefreshListener<ListView> onRefreshListViewListener = 
			new  PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					sendGetRecordsHttpPacket();
				}
	};
	
	/**
	 * Before initListView has created the adapter this does nothing, so the refresh spinner is
	 * ended only once the list exists.
	 */
	protected void dataChangedNotify() {
		if (adapter != null & recordsListView != null) {
			adapter.notifyDataSetChanged();
			recordsListView.onRefreshComplete();
		}
	}
	
	/**
	 * Swaps the progress bar for the list; building the adapter also sorts lists in place.
	 */
	protected void initListView() {
		try {
			pbRecordsLoad.setVisibility(View.GONE);
			recordsListView.setVisibility(View.VISIBLE);
			adapter = new RecordsBaseListAdapter(fatherActivity, lists);
			recordsListView.setAdapter(adapter);
			recordsListView.setOnRefreshListener(this.onRefreshListViewListener);
			// Only pulling at the bottom triggers a refresh, which fits loading further pages.
			recordsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	protected void initViews() {
		try {
			initListView();
		} catch (Exception ex) {
			Log.e("Init View Error", ex.getMessage());
		}
	}
	
	/**
	 * Needs the view stored by onCreateView. The list stays hidden until the first result, and the
	 * progress bar is hidden after 3000 ms whether or not data has arrived.
	 */
	protected void preInitViews() {
		this.pbRecordsLoad = (ProgressBar) view.findViewById(R.id.pb_records);
		this.pbRecordsLoad.setVisibility(View.VISIBLE);
		recordsListView = (PullToRefreshListView) view.findViewById(R.id.lv_base_records_list_items);
		recordsListView.setVisibility(View.GONE);
		AppCommonUtils.get().delayExecute(new Runnable() {
			@Override
			public void run() {
				pbRecordsLoad.setVisibility(View.GONE);
			}
		}, 3000L);
	}
	
	/**
	 * Without a logged-in user it returns to the login screen and sends nothing. Otherwise the
	 * query carries c=U, a=Records, type=3, the page, the page size and the session id, and the
	 * same parameters are also passed as a string to the request.
	 */
	protected void sendGetRecordsHttpPacket() {
		String url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();
		
		if (userBean == null) {
			fatherActivity.backToLoginActivity();
			return ;
		}
		
		String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("c", "U");
		params.put("a", "Records");
		params.put("currentpage", String.valueOf(currentPage));
		params.put("num", String.valueOf(num));
		params.put("type", "3");
		params.put("session_id", userSessionId);
		
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, jsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
	

	class RecordsBaseJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {
			// The first result builds the list view; later ones go to refreshViews.
			if (hasInited == false) {
				hasInited = true;
				initViews();
			} else {
				refreshViews();
			}
			// Incremented on every call of this callback, so the next pull asks for the following
			// page.
			currentPage++;
			
			try {
				dataChangedNotify();
			} catch (Exception e) {
				
				Log.e(TAG, e.getMessage());
				
			}
		}
		
		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean isSuccessful = false;
			if (jsonData == null) {
				Log.i(TAG, "Get a null json data object");
				return isSuccessful;
			}
			Log.i("beginto parse a Json-String", jsonData);
			try {
				isSuccessful = parseJsonData(jsonData);
				
				// On a failed parse the adapter notification is posted to the UI thread, which
				// also ends the pull-to-refresh spinner.
				if (isSuccessful == false) { // False if returns a failed json result.
					UiThreadRunnableThrower.doThrow(new Runnable() {
						
						@Override
						public void run() {
							dataChangedNotify();
						}
					});
				} // Otherwise, continue check lists status...
				
				// Placeholder entry so the list shows its "no records" view
				if (lists.size() == 0) {
					// The placeholder is marked by the _id "fake-bean". Adding it reports success
					// even after a failed parse, and the adapter then shows the empty-records view
					// instead of a data row.
					RecordsBean bean = new RecordsBean();
					bean.getData()._id = "fake-bean";
					bean.setType("fake-type");
					lists.add(bean);
					isSuccessful = true;
				}
			} catch (JSONException ex) {
				Log.e(TAG, ex.toString());
			}
			
			return isSuccessful;
		}
	}
	
	class RecordsBaseListAdapter extends BaseAdapter {
		
		private final List<RecordsBean> beanLists;
		private LayoutInflater layoutInflater;
		
		public RecordsBaseListAdapter(Context context, List<RecordsBean> lists) {
			super();
			this.beanLists = lists;
			// Sorts the shared list newest first in the same way as parseJsonData, so the order
			// holds even if the list changed in between.
			Collections.sort(beanLists, new Comparator<RecordsBean>() {
				@Override
				public int compare(RecordsBean arg0, RecordsBean arg1) {
					return String.valueOf(arg0.getData().time).compareTo(String.valueOf(arg1.getData().time));
				}
			});
			Collections.reverse(beanLists);
		}

		@Override
		public int getCount() {
			return beanLists.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position as an Integer rather than the bean at that position.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Cached on the row view through setTag so a reused row skips findViewById; position is
		 * rewritten on every bind.
		 */
		class ViewHolder {
			TextView tvRecordsDate, tvRecordsState, tvMoneyDeatil;
			ImageView ivRecordsLogo;
			LinearLayout tvNoRecords;
			RelativeLayout outterLayout;
			View viewBottomLine;
			int position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder = new ViewHolder();
				// The inflater is created again on each call from the host activity.
				layoutInflater = LayoutInflater.from(fatherActivity);
				
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.list_item_records, null);
					
					holder.tvRecordsDate = (TextView) convertView.findViewById(R.id.tv_records_date);
					holder.tvRecordsState = (TextView) convertView.findViewById(R.id.tv_records_status_info);
					holder.tvMoneyDeatil = (TextView) convertView.findViewById(R.id.tv_records_money_detail);
					holder.ivRecordsLogo = (ImageView) convertView.findViewById(R.id.iv_records_item_logo);
					holder.tvNoRecords = (LinearLayout) convertView.findViewById(R.id.tv_records_list_item_no_records);
					holder.outterLayout = (RelativeLayout) convertView.findViewById(R.id.rl_records_list_item_outter_container);
					holder.viewBottomLine = convertView.findViewById(R.id.view_records_list_item_bottom_line);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
	
				holder.position = position;
				
				// Rows are reused, so every bind must set each view's visibility and content
				// again.
				updateHolderViews(holder, position);
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
			
			return convertView;
		}

		@SuppressLint("ResourceAsColor")
		private void updateHodlerViewsForIncome(final ViewHolder holder, RecordsBean bean) {
			try {
				holder.outterLayout.setVisibility(View.VISIBLE);
				holder.tvNoRecords.setVisibility(View.GONE);
				
				// The record time is read as seconds and multiplied by 1000 for milliseconds:
				// "1700000000" becomes 1700000000000 ms, formatted in the device's default time
				// zone.
				SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Long lcc_time = Long.valueOf(bean.getData().time);
				String re_StrTime = form.format(new java.sql.Date(lcc_time * 1000L));
				// Income title
				String title = bean.getData().title;
				// The amount string is divided by 10 before display: "125" is shown as "+12.5".
				float amountFloat = Float.parseFloat(bean.getData().amount)/10;
				String amount = "+" + String.valueOf(amountFloat);
				
				holder.tvMoneyDeatil.setTextColor(getResources().getColor(R.color.income_color));
				holder.tvMoneyDeatil.setText(amount);
				holder.tvRecordsDate.setText(re_StrTime);
				holder.tvRecordsState.setText(title);
				
				holder.ivRecordsLogo.setImageResource(R.drawable.records_income);
				// Both listeners are empty, so a click on the logo or the row does nothing.
				holder.ivRecordsLogo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						
					}
				});
				holder.outterLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		
		@SuppressLint("ResourceAsColor")
		private void updateHodlerViewsForOutpay(final ViewHolder holder, RecordsBean bean) {
			try {
				// Visibility of the row and the empty-records view is not set here;
				// updateHolderViews sets it before calling this.
				SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Long lcc_time = Long.valueOf(bean.getData().time);
				String re_StrTime = form.format(new java.sql.Date(lcc_time * 1000L));
				// Outpay status
				String status = bean.getData().status;
				// Same division by 10 as for income, shown with a minus sign: "300" becomes
				// "-30.0".
				float amountFloat = Float.parseFloat(bean.getData().amount)/10;
				String amount = "-" + String.valueOf(amountFloat);
				
				holder.tvMoneyDeatil.setText(amount);
				holder.tvMoneyDeatil.setTextColor(getResources().getColor(R.color.pay_color));
				holder.tvRecordsDate.setText(re_StrTime);
				
				// An unknown status leaves the state text unchanged.
				if (status.equals(RECORD_STATUS_WITHDRAW_ALREADY_LABEL)) {
					holder.tvRecordsState.setText(RECORD_STATUS_WITHDRAW_ALREADY_CONTENT);
				} 
				else if (status.equals(RECORD_STATUS_WITHDRAW_CANCELLED_LABEL)) {
					holder.tvRecordsState.setText(RECORD_STATUS_WITHDRAW_CANCELLED_CONTENT);
				} 
				else if (status.equals(RECORD_STATUS_WITHDRAW_VERIFYING_LABEL)) {
					holder.tvRecordsState.setText(RECORD_STATUS_WITHDRAW_VERIFYING_CONTENT);
				} 
				else if (status.equals(RECORD_STATUS_WITHDRAW_FAILED_LABEL)) {
					holder.tvRecordsState.setText(RECORD_STATUS_WITHDRAW_FAILED_CONTENT);
				} 
				else if (status.equals(RECORD_STATUS_WITHDRAW_FAILED_LABEL)) {
					holder.tvRecordsState.setText(RECORD_STATUS_WITHDRAW_FAILED_CONTENT);
				} 
				
				holder.ivRecordsLogo.setImageResource(R.drawable.records_outpay);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		
		/**
		 * The placeholder is recognised only when it is the sole entry. Otherwise a type of "2" is
		 * drawn as income and "1" as a withdrawal, and any other type makes the row visible
		 * without updating its fields.
		 */
		private void updateHolderViews(ViewHolder holder, int position) {
			try {
				String id = "";
				
				if (beanLists.size() == 1) {
					RecordsBean beanFakeBean = beanLists.get(0);
					id = beanFakeBean.getData()._id;
				} 
				
				if (beanLists.size() == 1 && id.equals("fake-bean")) {
					holder.outterLayout.setVisibility(View.GONE);
					holder.tvNoRecords.setVisibility(View.VISIBLE);
					holder.viewBottomLine.setVisibility(View.GONE);
				} else {
					holder.outterLayout.setVisibility(View.VISIBLE);
					holder.tvNoRecords.setVisibility(View.GONE);
					holder.viewBottomLine.setVisibility(View.VISIBLE);
					
					RecordsBean bean = beanLists.get(position);
					String recordsType = bean.getType();
					
					if (recordsType.equals("2")) {
						updateHodlerViewsForIncome(holder, bean);
					} else if (recordsType.equals("1")) {
						updateHodlerViewsForOutpay(holder, bean);
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}

	}
	
}
