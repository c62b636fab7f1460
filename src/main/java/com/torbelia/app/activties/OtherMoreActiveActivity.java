/*
 * Shows a paged list of reward activities fetched from the server, with a block of summary figures
 * on the first row. onCreate reads the request id and the four summary strings from the intent,
 * then asks for page 1. The list observer parses each response into otherActBeans, sorted by cash
 * with the largest first. getGiftWallDataSuccess then appends that page to otherActBeansList,
 * which the adapter displays, and the first non-empty page creates the adapter. Pulling from the
 * end of the list asks for the page held in currPage. Tapping a row opens DetailPagesActivity with
 * that row's bean.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.go.core.data.BinaryRawData;
import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONArray;
import com.go.core.utils.json.me.impl.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.OtherMoreTopBean;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActQuestionBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppConditionRefreshDoneListener;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserver;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.main.GiftAppPullToRefreshListView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class OtherMoreActiveActivity extends CommonActivity {

	// 成员变量设置
	private List<RewardActBean> OtherBeanList = new ArrayList<RewardActBean>();
	private OtherMoreMyAdapter OtherAdapter; // 适配器
	private RewardActBean bean; // 当前显示的活动对象

	/**
	 * Holder of the row last bound as the header row, whose summary TextViews are filled from the
	 * four header strings.
	 */
	private OtherMoreMyAdapter.ViewHolder hdview = null;

	// 分页加载参数
	private String defPageSize = "8";
	/**
	 * Next page number to request when the list is pulled. The first request hard-codes "1", so
	 * after that response arrives doGetJsonResult raises this to 2 and the first pull asks for
	 * page 2.
	 */
	private int currPage = 1;

	/**
	 * Value from the "main_condition_bundle" extra, sent as the "aids" parameter on every list
	 * request.
	 */
	private String id;
	/**
	 * The two observers are final fields, so every request of a given kind reports to the same
	 * instance.
	 */
	private final OtherActivityJsonObserver otherJsonObserver = new OtherActivityJsonObserver(); // 活动列表Json解析器
	private final OtherTopJsonObserver otherTopJsonObserver = new OtherTopJsonObserver(); // 顶部统计Json解析器

	// 活动列表
	private GiftAppPullToRefreshListView listviewOtherActive;

	/**
	 * Holds only the page most recently parsed; it is cleared at the start of each successful
	 * parse.
	 */
	private List<RewardActBean> otherActBeans = new ArrayList<RewardActBean>();
	/**
	 * Every page received so far, in arrival order; the adapter and the item click handler both
	 * index into this list.
	 */
	private List<RewardActBean> otherActBeansList = new ArrayList<RewardActBean>();
	/**
	 * Guards initListViews so the adapter and listeners are set up only once, on the first
	 * non-empty page.
	 */
	private boolean isListViewInited = false; // 活动列表是否已初始化
	private boolean isFirstJiazai = true;
	/**
	 * Set to true again in onResume; it decides whether the "刷新成功" popup appears when the list is
	 * first built.
	 */
	private boolean isrefresh = true;
	private List<OtherMoreTopBean> otherTopList = new ArrayList<OtherMoreTopBean>();

	/**
	 * Set to true once parseTopJSONData has converted and stored the summary figures.
	 */
	private boolean isGet = false;

	/**
	 * Summary texts for the header row, first taken from the intent and later overwritten by the
	 * statistics response.
	 */
	private String htTotal = "";
	private String htTop= "";
	private String yesterHb= "";
	private String todayTask= "";
	/**
	 * OnCreate
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置浏览层布局-获得红包游的活动
		setContentView(R.layout.activity_other_more_active);

		isShowMenu = false;

		title = getResources().getString(R.string.other_more_rewward_active);
		initActionBar();

		Intent intent = getIntent();
		// A missing extra leaves the field null, and a null id is still sent as "aids".
		id  = intent.getStringExtra("main_condition_bundle"); // 请求id
		htTotal  = intent.getStringExtra("htTotal_bundle");
		htTop  = intent.getStringExtra("htTop_bundle");
		yesterHb  = intent.getStringExtra("yesterHb_bundle");
		todayTask  = intent.getStringExtra("todayTask_bundle");
		
		// 初始化各个ListView
		initOtherViews(defPageSize);

	}


	private void initOtherViews(String pageSize) {
		// 加载全部活动
		sendHttpGetOtherMoreListPacket(id, "1", pageSize);
	}

	/**
	 * 获取其他活动列表-发送Http请求
	 */
	public void sendHttpGetOtherMoreListPacket(String aids, String currentPage,
			String pageNum) {
		String url = "p.php";

		// Needs a logged-in user, because the session id is read from the stored user info with no
		// null check.
		String userSessionId = AppContextUtil.getUserInfo().getData().session_id;

		// 构建URL请求参数列表
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "GetActOthers");
		params.put("session_id", userSessionId);
		// Each call sends the same "aids" and page size; only the page number changes between
		// pages.
		params.put("aids", aids);
		params.put("currentpage", currentPage);
		params.put("num", pageNum);

		// 生成拼接米后的URL字符串
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);

		// 生成Str表示的参数列表
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);

		// 创建网络Packet包
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, otherJsonObserver);

		// 发送Get请求
		packet.sendHttpRequestForJson(paramsString);
	}

	/**
	 * 显示活动列表
	 */
	private void initListViews(List<RewardActBean> OtherBeanList) {
		// 初始化活动PullToRefreshListview
		listviewOtherActive = (GiftAppPullToRefreshListView) findViewById(R.id.listview_other_active);

		// The adapter keeps a reference to otherActBeansList, not a copy, so later appends show
		// after notifyDataSetChanged.
		OtherAdapter = new OtherMoreMyAdapter(OtherMoreActiveActivity.this, OtherBeanList);
		listviewOtherActive.setAdapter(OtherAdapter);
		listviewOtherActive.setOnRefreshListener(onRefreshListViewListener);
		listviewOtherActive.setOnItemClickListener(itemClickListener);
		// Only pulling up from the bottom is enabled, so a refresh always loads the next page
		// rather than reloading the first.
		listviewOtherActive.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

	}

	private final RefreshListViewItemClickListener itemClickListener = new RefreshListViewItemClickListener();

	/**
	 * 获得某一活动数据切换到详情界面
	 */

	class RefreshListViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Checks for a network before leaving the list, because the detail page needs a
			// connection.
			boolean bisNetAvaiable = isNetWorkAvaiable();
			if (!bisNetAvaiable) {
				messageCommon(320, 40, "尚未联网，联网后可使用");
			} else {
				// 从集合中取出对象
				RewardActBean bean = otherActBeansList.get(position);

				// 页面跳转,跳转到详细页面
				Intent intent = new Intent(OtherMoreActiveActivity.this,
						DetailPagesActivity.class);

				// 组装传递的参数
				Bundle bundle = new Bundle();
				// 绑定参数
				bundle.putSerializable("condition-bundle", bean);
				// The bean is wrapped in a Bundle stored under the same "condition-bundle" key as
				// the extra itself.
				intent.putExtra("condition-bundle", bundle);

				// 打开浏览界面
				startActivity(intent);
			}
		}
	}

	/**
	 * 活动列表监听器
	 */
	private final PullToRefreshBase.OnRefreshListener<ListView> onRefreshListViewListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The request is started from runAsyncTask, and currPage is read inside the Runnable
			// when it runs.
			AppCommonUtils.runAsyncTask(new Runnable() {
				@Override
				public void run() {
					String strCurpage = String.valueOf(currPage);
					sendHttpGetOtherMoreListPacket(id, strCurpage, defPageSize);
				}
			});
		}
	};

	/**
	 * 检查是否联网
	 * 
	 * @return
	 */
	private boolean isNetWorkAvaiable() {
		boolean bRet = false;

		try {
			ConnectivityManager cm;
			cm = (ConnectivityManager) AppContextUtil.getSharedContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Any active network counts, even one that is not yet connected; an exception while
			// querying leaves the result false.
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				bRet = true;
			}
		} catch (Exception e) {
		}

		return bRet;
	}

	/**
	 * 活动列表Json处理
	 */
	private class OtherActivityJsonObserver extends
			AppJsonResultObserverAdapter {

		// 16 构建活动列表
		@Override
		public void doGetJsonResult(String jsonData) {
			// The page counter advances on every result, so a page that parses as empty also moves
			// currPage forward.
			currPage = currPage + 1;
			getGiftWallDataSuccess();

		}

		// 17 解析json
		@Override
		public boolean doParsingJsonData(String jsonData) {
			
			boolean isParseRet = false;
			
			// A null response is never parsed and returns false.
			if (jsonData == null) {

			} else {

				Log.e("beginto parse a Json-String", jsonData);

				try {
					
					// parseJSONData catches its own exceptions and returns false, so this catch
					// runs only if the parser lets a JSONException escape.
					isParseRet = parseJSONData(jsonData);
					
				} catch (JSONException e) {
					getGiftDataFailed();
				}
			}

			return isParseRet;
		}

	}
	
	private class OtherTopJsonObserver extends
	AppJsonResultObserverAdapter {

@Override
public void doGetJsonResult(String jsonData) {

}

// 17 解析json
@Override
public boolean doParsingJsonData(String jsonData) {
	
	boolean isParseRet = false;
	
	if (jsonData == null) {

	} else {

		Log.e("beginto parse a Json-String", jsonData);

		try {
			
			// Same flow as the list observer, but for the statistics response; doGetJsonResult is
			// empty, so all work is done during parsing.
			isParseRet = parseTopJSONData(jsonData);
			
		} catch (JSONException e) {
			getGiftDataFailed();
		}
	}

	return isParseRet;
}

}


	/**
	 * 加载数据失败
	 */
	private void getGiftDataFailed() {
		try {
			// The popup must be built on the UI thread, and the parse callbacks may not run there.
			UiThreadRunnableThrower.doThrow(new Runnable() {

				@Override
				public void run() {

					boolean bisNetAvaiable = isNetWorkAvaiable();
					if (!bisNetAvaiable) {
						// The message depends on connectivity: "not connected" if no active
						// network, otherwise "server busy, refresh later".
						messageCommon(320, 40, "尚未联网，联网后可使用");
					} else {
						messageDetailAnswer(260, 40, "服务器不给力，请稍后刷新");
					}
				}
			});
		} catch (Exception e) {
			Log.e(GiftBagActivity.class.toString(), e.toString());
		}
	}

	/**
	 * 获取当前-解析json
	 * 
	 * @param jsonData
	 * @return
	 */
	public boolean parseJSONData(String jsonData) {

		Boolean flag = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			// Resets code first, so a stale value from an earlier response is never reused.
			setCode(null);
			if (JSONUtil.hasKey("code", jsonObj)) {
				setCode(JSONUtil.getStringFromJson("code", jsonObj));
			}

			// A response without "code" leaves code null, so this line throws and the parse
			// returns false.
			if (code.equalsIgnoreCase("3")) {
				// Codes "3" and "2" empty the current page and count as success.
				// getGiftWallDataSuccess then shows the "已全部加载" popup for the empty page.
				otherActBeans.clear();
				return true;

			}  else if (code.equalsIgnoreCase("2")) {
				otherActBeans.clear();
				return true;

			} else if(code.equalsIgnoreCase("1")) {

				// With code "1" but no "data" key, the flag stays false and otherActBeans keeps
				// the previous page.
				if (JSONUtil.hasKey("msg", jsonObj)) {
					setMsg(JSONUtil.getStringFromJson("msg", jsonObj));
				}
				if (JSONUtil.hasKey("data", jsonObj)) {

					otherActBeans.clear();

					JSONUtil.getStringFromJson("code", jsonObj);

					// Each key of "data" maps to one activity object; the key names are not used
					// beyond fetching their values.
					JSONObject dataJsonObj = (JSONObject) JSONUtil
							.getObjectFromJsonThenRemove("data", jsonObj);

					// 遍历每一个大JSON项
					Enumeration<String> dataKeys = dataJsonObj.keys();

					Class<RewardActBean.Data> rewardsDataClazz = RewardActBean.Data.class;

					while (dataKeys.hasMoreElements()) {

						String key = dataKeys.nextElement();

						RewardActBean actBean = new RewardActBean();

						JSONObject currentData = (JSONObject) JSONUtil
								.getObjectFromJsonThenRemove(key, dataJsonObj);

						ArrayList<String> screens = new ArrayList<String>();
						// A missing or malformed "screen" array is ignored, and the activity keeps
						// an empty screen list.
						try {
							JSONArray screensArray = (JSONArray) JSONUtil
									.getArrayFromJsonThenRemove("screen",
											currentData);
							for (int i = 0; i < screensArray.length(); i++) {
								String screen = (String) screensArray.get(i);
								screens.add(screen);

							}

						} catch (Exception e) {

						}
						actBean.getData().screen = screens;

						String data = JSONUtil.getStringFromJsonThenRemove(
								"stime", currentData);
						actBean.getData().stime = data;

						JSONArray qstArray = (JSONArray) JSONUtil
								.getArrayFromJsonThenRemove("qst", currentData);
						ArrayList<RewardActQuestionBean> qstList = new ArrayList<RewardActQuestionBean>();
						// Each question needs "c", "w" and "q"; a missing one throws, the outer
						// catch absorbs it, and the whole parse returns false. "i" is optional.
						for (int i = 0; i < qstArray.length(); i++) {

							JSONObject qstJsonObject = (JSONObject) qstArray
									.getJSONObject(i);
							RewardActQuestionBean qstBean = new RewardActQuestionBean();
							qstBean.setC(qstJsonObject.getString("c"));
							qstBean.setW(qstJsonObject.getString("w"));
							qstBean.setQ(qstJsonObject.getString("q"));
							if (qstJsonObject.has("i")) {

								qstBean.setI(qstJsonObject.getString("i"));
							}
							qstList.add(qstBean);

						}
						actBean.getData().qst = qstList;
						// date动态解析
						Field[] fields = rewardsDataClazz.getDeclaredFields();
						// 其余字段按字段名从JSON中取值
						for (Field field : fields) {
							String keyName = field.getName();
							if (!keyName.equals("qst")
									&& !keyName.equals("stime")
									&& !keyName.equals("screen")) {
								String value = JSONUtil
										.getStringFromJsonThenRemove(keyName,
												currentData);

								field.set(actBean.getData(), value);
							}

						}
						// The amount conversion runs after the reflective copy, because the copy
						// is what fills amount from the JSON.
						handleBeanAmount(actBean);
						handleBeanUserId(actBean);
						if (actBean != null) {
							otherActBeans.add(actBean);
						}
					}

					// Sorting happens once for the whole page, after all objects are added.
					setRewardActBeanList(otherActBeans);

					flag = true;

				}
			}

		} catch (Exception e) {

		}
		return flag;
	}
	
	public boolean parseTopJSONData(String jsonData) {

		Boolean flag = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			// A response with no "code" leaves jsonCode null, and the equals call below throws
			// into the outer catch, giving false.
			jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}

			if (jsonCode.equals("1")) {
				flag = true;
			}

			// When "data" is present and its four values are read without error, the result is
			// true even if code was not "1".
			if (JSONUtil.hasKey("data", jsonObj)) {
				try {
					final JSONObject dataJsonObj = (JSONObject) JSONUtil
							.getObjectFromJsonThenRemove("data", jsonObj);

					final String hbtotal = JSONUtil
							.getStringFromJsonThenRemove("hbtotal",
									dataJsonObj);// 总红包

					final String maxhb = JSONUtil
							.getStringFromJsonThenRemove("maxhb",
									dataJsonObj);// 上周最大额红包
					
					final String yesterdaymaxhb = JSONUtil
							.getStringFromJsonThenRemove("yesterdaymaxhb",
									dataJsonObj);// 昨日最大额红包
					
					final String curacts = JSONUtil
							.getStringFromJsonThenRemove("curacts",
									dataJsonObj);// 今日活动
					
					// The number conversions run inside this Runnable, outside this try, so a
					// value that is not a number fails there and not here.
					UiThreadRunnableThrower.doThrow(new Runnable() {

						@Override
						public void run() {
							// Total in units of 0.1 with one decimal: "125" becomes 12.5 and shows
							// "12.5".
							float fhbtotal = Float.parseFloat(hbtotal)/10.0f;
							DecimalFormat ftotal =   new DecimalFormat("##0.0");
							String shbTotal = ftotal.format(fhbtotal);
							htTotal = shbTotal;
							
							// Weekly maximum divided by 20 with no decimals: "300" becomes 15 and
							// shows "15". Halves round to even, so "250" (12.5) shows "12".
							float fmaxhb = Float.parseFloat(maxhb)/20.0f;
							DecimalFormat fnum =   new DecimalFormat("##0");
							String sMaxhb = fnum.format(fmaxhb);
							htTop = sMaxhb;
											

							// Same rule as the total: "37" becomes 3.7 and shows "3.7".
							float fyesthb = Float.parseFloat(yesterdaymaxhb)/10.0f;
							DecimalFormat fyest =   new DecimalFormat("##0.0");
							String syesterdayhb = fyest.format(fyesthb);
										
							yesterHb = syesterdayhb;
										
							todayTask = curacts;
							
							isGet = true;		
						}
					});

				} catch (Exception e) {
					return flag;
				}
				flag = true;
			}

		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * Copies, as strings, each declared field of the summary bean whose name is also a key in the
	 * given JSON object, removing that key as it goes; any exception is swallowed.
	 */
	private void handlePHeaderBean(JSONObject beanJsonObj) {
		try {
			OtherMoreTopBean actBean = new OtherMoreTopBean();

			Class<OtherMoreTopBean> beanClazz = OtherMoreTopBean.class;
			Field[] fields = beanClazz.getDeclaredFields();

			// Bean中的Key和JsonKey是一致的
			for (Field field : fields) {
				String fieldName = field.getName();
				if (JSONUtil.hasKey(fieldName, beanJsonObj)) {

					String value = JSONUtil.getStringFromJsonThenRemove(
							fieldName, beanJsonObj);
					field.set(actBean, value);
				}
			}

			if (actBean != null) {
				otherTopList = (List<OtherMoreTopBean>) actBean;
			}
		} catch (Exception e) {

		}

	}

	private String code;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	private String msg;

	public void setRewardActBeanList(List<RewardActBean> rewardActBeanList) {
		try {
			// Orders by cash, largest first; for cash "30", "50" and "10" the order becomes 50,
			// 30, 10. A cash value that is not an integer throws, the catch absorbs it, and the
			// list keeps whatever order it has.
			Collections.sort(rewardActBeanList, new Comparator<RewardActBean>() {

				@Override
				public int compare(RewardActBean arg0, RewardActBean arg1) {
					// 金额最大的排在第一个
					return (Integer.parseInt(arg0.getCash()) > Integer
							.parseInt(arg1.getCash())) ? -1 : (Integer
							.parseInt(arg0.getCash()) < Integer.parseInt(arg1
							.getCash())) ? 1 : 0;
				}
			});

		} catch (Exception e) {

		}
		// Called from parseJSONData with otherActBeans itself, so this assignment keeps the same
		// list.
		this.otherActBeans = rewardActBeanList;
	}

	private String jsonCode;

	private void handleBeanAmount(RewardActBean actBean) {
		try {
			String amount = actBean.getData().amount; // 总的金额数
			// Divides the raw amount by 20, so "100" becomes "5.0". A missing or non-numeric
			// amount is left as it was.
			float amountValue = Float.parseFloat(amount)/20.0f;
			String amountLast = String.valueOf(amountValue);
			actBean.getData().amount = amountLast;
		} catch (Exception e){
			
		}
	}

	private void handleBeanUserId(RewardActBean actBean) {
		UserBean userbean = AppContextUtil.getUserInfo();
		// Stamps each parsed activity with the current user's phone value from the stored user
		// info.
		actBean.setUserId(userbean.getData().phone);
	}

	/**
	 * 消息提示界面初始化
	 */
	public void messageDetailAnswer(int width, int height, String msg) {
		final String _msg = msg;
		// 弹出窗体
		final PopupDefinedDialog panelMsgDone = new PopupDefinedDialog(
				OtherMoreActiveActivity.this, width, height);

		panelMsgDone.addContent(R.layout.dialog_message_user,
				new PopupDefinedDialog.AddedPopupContentCallback() {

					@Override
					public void onAddedContent(View addedContent) {
						TextView tvMessageUser = (TextView) addedContent
								.findViewById(R.id.tv_message_user);
						tvMessageUser.setText(_msg);
						tvMessageUser.setAlpha(0.8f);

						// The popup closes by itself 1500 ms after its content is added.
						AppCommonUtils.get().delayExecute(new Runnable() {

							@Override
							public void run() {
								panelMsgDone.dismiss();
							}
						}, 1500);
					}
				});

		panelMsgDone.show(null);
	}

	/**
	 * 显示叠加的版的活动列表数据
	 */
	private void getGiftWallDataSuccess() {
		try {
			
			int size = otherActBeans.size();
			if(size !=0) {
				// Copies the new page onto the end of the accumulated list, so pages appear in the
				// order their responses arrive.
				for (int i = 0; i < otherActBeans.size(); i++) {
					// 新建Bean集合并装入数据
					RewardActBean bean = otherActBeans.get(i);
					otherActBeansList.add(bean);
				}

				if (!isListViewInited) {
					// 显示活动列表
					initListViews(otherActBeansList);

					// 标记活动列表已初始化
					isListViewInited = true;
					
					// Shown only if isrefresh is already false when the list is first built; the
					// flag is then cleared.
					if (!isrefresh) {
						messageDetailAnswer(260, 40, "刷新成功");
					}

					isrefresh = false;

				}

				// Runs for every non-empty page, after the first initialization as well, so
				// appended rows appear.
				OtherAdapter.notifyDataSetChanged();

				// Ends the pull-to-refresh spinner in both the non-empty and empty branches.
				listviewOtherActive.onRefreshComplete();

				
			} else {

				// 提示全部加载
				messageDetailAnswer(260, 40, "已全部加载");

				listviewOtherActive.onRefreshComplete();
				
			}

		} catch (Exception e) {

		}

	}

	/**
	 * ListView适配器
	 * 
	 */
	class OtherMoreMyAdapter extends BaseAdapter {

		private List<RewardActBean> beanLists;
		private LayoutInflater layoutInflater;
		private boolean isFirst = false;

		public OtherMoreMyAdapter(Context context,
				List<RewardActBean> rewardActBean) {
			this.beanLists = rewardActBean;
		}

		@Override
		public int getCount() {
			return beanLists.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the bean; callers that need the bean read
			// otherActBeansList.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {

				// The inflater is fetched again on every call rather than once in the constructor.
				layoutInflater = LayoutInflater
						.from(OtherMoreActiveActivity.this);
				ViewHolder holder;

				// Standard view recycling: a new row is inflated and its views looked up once, and
				// a reused row gets its holder back from the tag.
				if (convertView == null) {
					holder = new ViewHolder();

					convertView = layoutInflater.inflate(
							R.layout.list_item_other_more, null);
					

					holder.ivIcon = (ImageView) convertView
							.findViewById(R.id.iv_other_more_icon);

					holder.tvName = (TextView) convertView
							.findViewById(R.id.tv_other_more_name);

					holder.tvContent = (TextView) convertView
							.findViewById(R.id.tv_other_content);

					holder.tvData = (TextView) convertView
							.findViewById(R.id.tv_item_other_more_data);

					holder.tvdestic = (TextView) convertView
							.findViewById(R.id.tv_other_intro);

					holder.tvdown = (TextView) convertView
							.findViewById(R.id.tv_other_down);
					
					holder.llTop = (LinearLayout) convertView.findViewById(R.id.ll_more_tive_top);

					// 顶部

					holder.tvAaddGift = (TextView) convertView
							.findViewById(R.id.tv_other_active_add_gift);

					holder.tvTheHighestReward = (TextView) convertView
							.findViewById(R.id.tv_other_active_the_week_highest_reward);
					
					holder.tvYesterdayHighestGift = (TextView) convertView
							.findViewById(R.id.tv_other_active_yesterday_highest_gift);
				
					holder.tvTodayTask = (TextView) convertView
							.findViewById(R.id.tv_other_active_today_task);

					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Records which row the holder now shows, so the icon download callback can tell
				// whether the holder was recycled.
				holder.position = position;

				updateHolderViews(holder, position);

			} catch (Exception e) {
				Log.e(PublicWallActivity.TAG, e.toString());
			}
			return convertView;

		}

		/**
		 * 根据position的位置更新holderview
		 * 
		 * @param holder
		 * @param position
		 */
		private void updateHolderViews(final ViewHolder holder, final int position) {

			// Also writes the activity-wide bean field, so after each bind it holds the bean of
			// the last row drawn.
			bean = beanLists.get(position);

			String _id = beanLists.get(position).get_id();
			// 取出第一个_id的值
			String first = beanLists.get(0).get_id();

			// The header block shows on any row whose _id matches the first row's, and is hidden
			// on every other row so recycled views do not keep it.
			if (_id.equalsIgnoreCase(first)) {

				hdview = holder;

				holder.llTop.setVisibility(View.VISIBLE);

				hdview.tvAaddGift.setText(htTotal);
				hdview.tvTheHighestReward.setText(htTop);
				hdview.tvYesterdayHighestGift.setText(yesterHb);
				hdview.tvTodayTask.setText(todayTask);

			} else {
				holder.llTop.setVisibility(View.GONE);
			}

			// 小图标动态分析

			final String fileLogo = bean.getGame_icon();

			final AppFileManager instance = AppFileManager.get();
			// A cached icon is loaded from disk. Otherwise it is downloaded, and the holder
			// captured here is updated when the file is written, unless it has been recycled
			// for another row by then.
			if (instance.checkImageFileExit(fileLogo)) {
				final AppCommonImageUtils imageInstance = AppCommonImageUtils
						.get();
				String pathName = imageInstance.findImageDataPath(fileLogo);
				holder.ivIcon.setImageDrawable((BitmapDrawable) Drawable
						.createFromPath(pathName));

			} else {

				GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(
						fileLogo, fileLogo, new AppFileObserver() {

							@Override
							public void onWriteBinaryDataIntoFileFailed(
									String reason) {

							}

							@Override
							public void onWriteGwVoiceDataIntoFile() {

							}

							@Override
							public void onWriteGwImageDataIntoFile() {
								if (holder.position != position) {
									return;
								}
								final AppCommonImageUtils imageInstance = AppCommonImageUtils
										.get();
								String pathName = imageInstance
										.findImageDataPath(fileLogo);
								holder.ivIcon
										.setImageDrawable((BitmapDrawable) Drawable
												.createFromPath(pathName));

							}

							@Override
							public void onWriteGwApkDataIntoFile() {

							}

							@Override
							public void onReadGwVoiceDataFailed(String reason) {

							}

							@Override
							public void onReadBinaryDataFromFile(
									BinaryRawData data) {

							}
						});

				packet.sendHttpRequestForBinary(null);
			}

			// 活动标题
			String title = bean.getAppname();
			holder.tvName.setText(title);

			// 游戏类型
			String content = bean.getGame_type();
			holder.tvContent.setText(content);

			// 该游戏的红包奖金额
			float am = Float.valueOf(bean.getData().cash)/10.0f;
			DecimalFormat fyest =   new DecimalFormat("##0");
			String syesterdayhb = fyest.format(am);
			holder.tvData.setText(syesterdayhb);
			
			// 活动描述
			holder.tvdestic.setText("简介：" + bean.getDesc());

			// 游戏大小
			holder.tvdown.setText(bean.getGame_size() + "M");

		}

		class ViewHolder {

			int position;

			// 游戏图标
			ImageView ivIcon;

			TextView tvName;

			TextView tvContent;

			TextView tvData;

			TextView tvdown;

			TextView tvdestic;

			LinearLayout llTop;

			// 以下为顶部

			TextView tvAaddGift;

			TextView tvTheHighestReward;

			TextView tvYesterdayHighestGift;

			TextView tvTodayTask;

		}

	}

	/**
	 * 重写onResume，重置刷新标记
	 */
	

	@Override
	protected void onResume() {
		// Marks the next first list build as not a refresh, so "刷新成功" is not shown for it.
		isrefresh = true;
		
		
		super.onResume();
	}
	
	class myRefreshLoadListener implements AppConditionRefreshDoneListener {

		@Override
		public void onRefreshDone(Bundle conditionBundle) {
			// notifyDataSetChanged runs right after the request is sent, so the rows redraw with
			// the header values held at that moment, not with the new response.
			sendHttpGetOtherTopPacket();
			
			OtherAdapter.notifyDataSetChanged();
			
		}

		@Override
		public void onRefreshFailed() {

		}

	}

	// 获取顶部红包统计信息
	public void sendHttpGetOtherTopPacket() {
		String url = "p.php";

		// 拼装URL
		String userSessionId = AppContextUtil
				.getUserInfo().getData().session_id;

		// 构建URL请求参数列表
		HashMap<String, String> params = new HashMap<String, String>();
		
		// Same URL and parameter building as the list request, but with the statistics action and
		// only the session id.
		params.put("c", "Hb");
		params.put("a", "getHBStatics");
		params.put("session_id", userSessionId);

		// 生成拼接米后的URL字符串
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);

		// 生成Str表示的参数列表
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);

		// 创建网络Packet包
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				otherTopJsonObserver);

		// 发送Get请求
		packet.sendHttpRequestForJson(paramsString);

	}



}
