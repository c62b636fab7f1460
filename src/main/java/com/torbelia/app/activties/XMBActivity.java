package com.torbelia.app.activties;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONArray;
import com.meg7.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.torbelia.app.R;
import com.torbelia.app.R.drawable;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.http.PropertyHttpHelper;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.bean.MappingBean.Data.Mapping;
import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonActivityUtils;
import com.torbelia.app.commons.AppCommonApplication;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.view.menu.MenuItem;
import com.torbelia.app.view.menu.PopupMenu;
import com.torbelia.app.view.menu.PopupMenu.OnItemSelectedListener;
import com.torbelia.app.view.panel.PopupPanel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen holding a three-page ViewPager and a left drawer menu. It receives preference,
 * nickname, gender and avatar updates from MyPreferenceActivity and AccountActivity.
 */
public class XMBActivity extends CommonActivity implements MyPreferenceActivity.UpdategetPreferenceListener,
		AccountActivity.UpdategetNickListener, AccountActivity.UpdategetSexListener, AccountActivity.UpdategetLogoListener {
	/**
	 * Item ids handled by commonPopmeueItemListener.
	 */
	public final static int ACCOUNT = 0;
	public final static int PREFERSENCE = 1;
	public final static int HELP = 2;
	public final static int FEEDBACK = 3;
	public final static int NOTIFICATION = 4;
	public final static int ABOUNT_US = 5;
	public final static int QUIT = 6;

	public static String msgCount;
	private RelativeLayout rlMenuRecords;
	private RelativeLayout rlMenuWidthdraw;
	private GridView gvMenuPreference;
	private LinearLayout llMenuAccunt;
	private LinearLayout llMenuPerference;
	private LinearLayout llMenuHelp;
	private LinearLayout llMenuFeedback;
	private LinearLayout llMenuMessage;
	private LinearLayout llMenuAboutUs;
	private TextView tvMenuUsername;
	private TextView tvMenuBalance;
	private ImageView ivSex;
	private ImageView ivMenuMessageLogo;
	private ImageView ivMenuPerferencLogoA;
	private ImageView ivMenuPerferencLogoB;
	private ImageView ivMenuPerferencLogoC;
	private ImageView ivMenuPerferencLogoD;
	private ImageView ivMenuPerferencLogoE;
	private ImageView ivMenuPerferencLogoF;
	private CircleImageView ivMenuLogo;
	public ImageView ivActionBarXmb;
	private LinearLayout llTXmb;
	private String jsonCode;
	private View mystrIvLine;
	private TextView mystrTvType;
	private View mainV;
	private View mainIvLine;
	private TextView mainTvType;
	private View publicV;
	private View publicIvLine;
	private TextView publicTvType;
	// Tab

	static TabHost tabHost;
	// ViewPager
	private ViewPager vpXmbContent;

	protected PopupMenu commonPopupMenu;
	private PopupPanel PopupPanel;
	private PopupPanel panel;
	// Header的切换按钮
	private ImageView ivMainLine;
	private ImageView ivPublicLine;
	private ImageView ivGiftLine;
	private DrawerLayout drawerlayoutXmb;
	// 主界面
	private TextView tvMain;
	private TextView tvPublicWall;
	private TextView tvGiftBag;
	public static final String XMB_PUBLUC_BUNDLE_KEY = "xmb-public-bundle";
	private String targetClassName;
	private ImageView ivXmb;
	public static Boolean isFini = false;
	public static boolean isReturnGift = false;
	public static final String XMB_CONDITION_BUNDLE = "refresh_not_condition_bundle";

	/**
	 * android.R.id.home finishes the activity, and the switch still runs afterwards. QUIT has no
	 * case here.
	 */
	public final OnItemSelectedListener commonPopmeueItemListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(MenuItem item) {
			int itemId = item.getItemId();
			if (itemId == android.R.id.home) {
				finish();
			}
			switch (itemId) {
			case ACCOUNT:
				handleMenuAccountClick();
				break;
			case PREFERSENCE:
				handleMenuSettingClick();
				break;
			case HELP:
				handleMenuHelpClick();
				break;
			case FEEDBACK:
				handleMenuFeedBackClick();
				break;
			case NOTIFICATION:
				handleMenuNotificationClick();
				break;
			case ABOUNT_US:
				handleMenuAboutUsClick();
				break;
			default:
				break;
			}
		}
	};
	private UserBean userBean;
	private final QuitAddedPopupContentCallback quitAddedPopupContentCallback = new QuitAddedPopupContentCallback();
	private PublicWallActivity publicFragment;
	private MainActivity mainFragment;
	private GiftBagActivity giftFragment;
	private XmbsFragmentPagerAdapter adaper;
	private SharedPreferences preferences;
	private Editor editor;
	private Boolean isAc = false;
	private final GetMsgCountJsonObserver getMsgCountJsonObserver = new GetMsgCountJsonObserver();
	private final ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	private final XmbsTypeClickListner xmbsTypeClickListner = new XmbsTypeClickListner();
	private final AddedPopupContentCallback myAddedPopupContentCallback = new AddedPopupContentCallback();
	private final List<PerferenceItemBean> userMasBeanlist = new ArrayList<PerferenceItemBean>();
	private GetNMasJsonObserver getNMasJsonObserver = new GetNMasJsonObserver();

	/**
	 * Returns true whenever parsing reaches the end, whether or not code is "1". Any exception on
	 * the way, including a non-array data value or a missing field, yields false.
	 */
	private boolean parseGetNMasJson(String jsonData) {
		Boolean flag = false;

		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			// jsonCode is a field, so when the reply has no code key, the value from an earlier
			// reply is compared.
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (jsonCode.equals("1")) {
				flag = true;
			}
			if (JSONUtil.hasKey("data", jsonObj)) {
				JSONArray mapJsonArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("data", jsonObj);
				if (mapJsonArray.length() == 0) {
				}
				if (mapJsonArray != null) {
					// 开始解析偏好设置
					userMasBeanlist.clear();
					// The local mapping table supplies the name, icon and sort value for each tag
					// the server returns.
					MappingBean mappingBean = AppDatabaseManager.get().getMappingTable().getMappingBean();
					List<MappingBean.Data.Mapping> maps = mappingBean.getData().maps;

					int mapSize = mapJsonArray.length();
					for (int i = 0; i < mapSize; i++) {
						String mapKey = (String) mapJsonArray.get(i);
						createPerferenceItemFormKey(mapKey, maps);
					}
				}
			}

			userMasBeanlist.size();

			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Uses the first mapping whose tag equals mapKey. A key with no mapping is dropped, and a key
	 * sent twice is added twice.
	 */
	private void createPerferenceItemFormKey(String mapKey, List<Mapping> maps) {
		PerferenceItemBean bean = new PerferenceItemBean();
		MappingBean.Data.Mapping tmpMapping = null;
		for (int i = 0; i < maps.size(); i++) {
			MappingBean.Data.Mapping map = maps.get(i);
			if (mapKey.equals(map.tag)) {
				tmpMapping = map;
				break;
			}
		}
		if (tmpMapping != null) {
			bean.setName(tmpMapping.mapName);
			bean.setIcon(tmpMapping.mapIcon);
			bean.setSort(tmpMapping.sort);
			bean.setTag(mapKey);
			userMasBeanlist.add(bean);
		}
	}

	/**
	 * Parsing fills userMasBeanlist, and doGetJsonResult then hands that same field to
	 * AppContextUtil, where the drawer reads it back.
	 */
	private class GetNMasJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {
			AppContextUtil.setUserMasBeanlist(userMasBeanlist);
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean createdViewFlag = false;
			if (jsonData == null) {
				createdViewFlag = false;
			} else {
				Log.i("beginto parse a Json-String", jsonData);
				try {
					createdViewFlag = parseGetNMasJson(jsonData);
				} catch (JSONException e) {
				}
			}
			return createdViewFlag;
		}
	}

	/**
	 * With no logged-in user, nothing is sent.
	 */
	private void sendGetNMasHttpPacket() {
		String url;
		String paramsString;
		url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean == null) {
			return;
		}
		String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "GetNMas");
		params.put("session_id", userSessionId);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, getNMasJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View.inflate(this, R.layout.activity_xmb, null);

		setContentView(R.layout.activity_xmb);
		getWindow().setBackgroundDrawableResource(R.color.gw_bg_color);
		// Registers this activity with MyPreferenceActivity and AccountActivity, so their changes
		// call back into the drawer below.
		MyPreferenceActivity.setUpdatePerference(this);
		AccountActivity.setUpdateNick(this);
		AccountActivity.setUpdateLogo(this);
		AccountActivity.setUpdateSex(this);
		// The action bar menus' 偏好 opens My preferences from here.
		PropertyHttpHelper.get().setStartActivity(this);
		// Two separate panels: panel serves the back-key dialog, and PopupPanel serves
		// quitShowPanel.
		panel = new PopupPanel(this);
		PopupPanel = new PopupPanel(this);
		ivActionBarXmb = (ImageView) findViewById(R.id.iv_action_bar_xmb);

		llTXmb = (LinearLayout) findViewById(R.id.ll_time_xmb);
		commonPopupMenu = new PopupMenu(this);
		userBean = AppContextUtil.getUserInfo();

		drawerlayoutXmb = (DrawerLayout) findViewById(R.id.drawerlayout_xmb);

		ivXmb = (ImageView) findViewById(R.id.iv_xmb);
		// AccountActivity may report before the drawer was first opened.
		ivMenuLogo = (CircleImageView) findViewById(R.id.iv_include_xmb_menu_logo);
		ivSex = (ImageView) findViewById(R.id.iv_include_menu_sex);
		tvMenuUsername = (TextView) findViewById(R.id.tv_include_xmb_menu_username);
		ivActionBarXmb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XMBActivity.this, CollectiblesActivity.class);
				startActivity(intent);

			}
		});
		// While isMessage is true, changeMenuStatus updates only the action-bar icon. It returns
		// before touching ivMenuMessageLogo and llMenuMessage, because those are looked up only in
		// onDrawerOpened.
		isMessage = true;
		sendMsgCountsHttpPacket();
		initViews();

	}

	private void initOtherViews() {
		ivXmb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerlayoutXmb.openDrawer(Gravity.LEFT);
			}
		});
		drawerlayoutXmb.setDrawerListener(new DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
				Log.i("drawer", "drawer的状态：" + newState);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				Log.i("drawer", slideOffset + "");
			}

			// All drawer views are looked up and their listeners rebound on every full open, so
			// user data shown here is refreshed each time.
			@Override
			public void onDrawerOpened(View v) {
				UserBean userbean = AppContextUtil.getUserInfo();

				Log.i("drawer", "抽屉被完全打开了！");
				LinearLayout llMenu = (LinearLayout) findViewById(R.id.ll_include_xmb_menu);
				llMenu.setOnClickListener(null);
				llMenu.setOnTouchListener(null);
				ivMenuLogo = (CircleImageView) v.findViewById(R.id.iv_include_xmb_menu_logo);
				String imageName = userbean.getData().head;
				// An empty head name shows the bundled default avatar instead.
				if (imageName.equals("")) {
					ivMenuLogo.setImageResource(R.drawable.role_create_img);
				} else {

					// 先从文件里面获取
					String pathName = AppCommonImageUtils.get().findImageDataPath(imageName);
					Drawable d = Drawable.createFromPath(pathName);

					if (d == null) {
						// 文件里面没有，通过http下载获取，下载完毕后，在回调函数中setImage
						GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(imageName, imageName, iconPreparedListener);

						packet.sendHttpRequestForBinary(null);
					} else {
						ivMenuLogo.setImageDrawable(d);
					}
				}
				tvMenuUsername = (TextView) findViewById(R.id.tv_include_xmb_menu_username);
				// An empty name falls back to showing the phone number.
				if (userbean.getData().name.equals("")) {
					tvMenuUsername.setText(userbean.getData().phone);
				} else {
					tvMenuUsername.setText(userbean.getData().name);
				}
				ivSex = (ImageView) findViewById(R.id.iv_include_menu_sex);
				String sex = AppContextUtil.getUserInfo().getData().gender.toString();
				// Gender "0" shows xmb_menu_gril and "1" shows xmb_menu_man. Any other value
				// leaves the background as it was.
				if (sex.equals("0")) {
					ivSex.setBackgroundResource(R.drawable.xmb_menu_gril);
				} else if (sex.equals("1")) {
					ivSex.setBackgroundResource(R.drawable.xmb_menu_man);
				} else if (sex.equals("2")) {

				}
				tvMenuBalance = (TextView) findViewById(R.id.tv_include_xmb_menu_balance);
				// cash is stored in tenths and shown divided by 10, so "125" is displayed as 12.5.
				Float cashFloat = Float.parseFloat(userbean.getData().cash) / 10;
				tvMenuBalance.setText(String.valueOf(cashFloat));

				rlMenuRecords = (RelativeLayout) findViewById(R.id.rl_menu_xmb_records);
				rlMenuRecords.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppCommonActivityUtils.get().startActivityNoParcel(XMBActivity.this, RecordsActivity.class);
					}
				});
				rlMenuWidthdraw = (RelativeLayout) findViewById(R.id.rl_menu_xmb_widthdraw);
				rlMenuWidthdraw.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(XMBActivity.this, WithdrawActivity.class);
						startActivity(intent);
					}
				});
				
	// 初始化偏好
				userMaslist = AppContextUtil.getUserMasBeanlist();
				gvMenuPreference = (GridView) findViewById(R.id.gv_menu_preference);
				// A transparent selector hides the grid's default press highlight.
				gvMenuPreference.setSelector(new ColorDrawable(0));
				initMyPreference();
				llMenuAccunt = (LinearLayout) findViewById(R.id.ll_include_xmb_menu_accunt);
				llMenuAccunt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handleMenuAccountClick();
					}
				});
				llMenuPerference = (LinearLayout) findViewById(R.id.ll_include_xmb_menu_perference);
				llMenuPerference.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handleMenuSettingClick();
					}
				});
				llMenuHelp = (LinearLayout) findViewById(R.id.ll_include_xmb_menu_help);
				llMenuHelp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handleMenuHelpClick();
					}
				});
				llMenuFeedback = (LinearLayout) findViewById(R.id.ll_include_xmb_menu_feedback);
				llMenuFeedback.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handleMenuFeedBackClick();
					}
				});
				llMenuMessage = (LinearLayout) findViewById(R.id.ll_include_xmb_menu_message);
				ivMenuMessageLogo = (ImageView) findViewById(R.id.iv_include_xmb_menu_message_logo);

				// The drawer views now exist, so isMessage goes false. The next count reply also
				// swaps the drawer message icon and binds the message row's click.
				isMessage = false;
				sendMsgCountsHttpPacket();
				llMenuAboutUs = (LinearLayout) findViewById(R.id.ll_include_xmb_menu_about_us);
				llMenuAboutUs.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handleMenuAboutUsClick();
					}
				});
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				Log.i("drawer", "抽屉被完全关闭了！");
			}
		});

	}

	ArrayList<HashMap<String, Object>> lstImageItemadded;
	List<String> tagsList = new ArrayList<String>();
	private List<PerferenceItemBean> userMaslist = new ArrayList<PerferenceItemBean>();
	List<Mapping> maps;

	/**
	 * A null or empty list returns at once, leaving whatever adapter the grid already has.
	 */
	private void initMyPreference() {

		if (userMaslist == null || userMaslist.size() == 0) {
			return;
		}
		tagsList.clear();
		// Items are shown in ascending order of their numeric sort value. A sort string that is
		// not an integer throws here.
		Collections.sort(userMaslist, new Comparator<PerferenceItemBean>() {
			@Override
			public int compare(PerferenceItemBean lhs, PerferenceItemBean rhs) {
				int l = Integer.parseInt(lhs.getSort());
				int r = Integer.parseInt(rhs.getSort());
				return l < r ? -1 : (l == r ? 0 : 1);
			}
		});

		Class<drawable> drawableClazz = R.drawable.class;
		int resId = 0;
		String tagTranslate;
		lstImageItemadded = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < userMaslist.size(); i++) {
			PerferenceItemBean bean = userMaslist.get(i);
			tagsList.add(bean.getTag());

			// 按标签名在R.drawable中查找图标，大写标签映射为"小写_小写"
			try {
				// resId is reset on every pass so that a failed lookup falls back to R.drawable.f
				// instead of reusing the previous item's icon.
				resId = -1;
				String tagName = bean.getTag();
				// Code points 65 to 90 are ASCII 'A' to 'Z'. A tag starting with one is looked up
				// as lower_lower, so "A" becomes "a_a" and "Ab" becomes "ab_ab". Any other tag is
				// used unchanged.
				int codeInt = tagName.codePointAt(0);
				if (codeInt >= 65 && codeInt <= 90) {
					tagTranslate = tagName.toLowerCase() + "_" + tagName.toLowerCase();
				} else {
					tagTranslate = tagName;
				}
				Field resField = drawableClazz.getDeclaredField(tagTranslate);
				if (resField != null) {

					// The R.drawable fields are static, so the object passed to getInt plays no
					// part.
					resId = resField.getInt(drawableClazz);
				}

			} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
			}
			if (resId == -1) {
				resId = R.drawable.f;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", resId);
			map.put("ItemText", "" + bean.getName());
			lstImageItemadded.add(map);
		}

		SimpleAdapter saImageItemsadded = new SimpleAdapter(this, lstImageItemadded, R.layout.list_item_menu_preference, new String[] { "ItemImage" }, new int[] { R.id.iv_my_preference_menu_logo });
		gvMenuPreference.setAdapter(saImageItemsadded);
		LinearLayout llPerference = (LinearLayout) findViewById(R.id.ll_menu_is_show_perference);
		llPerference.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XMBActivity.this, MyPreferenceActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Back opens the confirm panel and is consumed there, so the panel's buttons decide.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showPanel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示panel
	 */
	protected void showPanel() {
		// Content is added again on every show, with the callback binding fresh button listeners.
		panel.addContent(R.layout.dialog_main, myAddedPopupContentCallback);
		panel.show(drawerlayoutXmb);
	}

	private void initViews() {
		initOtherView();
		initPagerView();
		initOtherViews();
	}

	/**
	 * Fragment order fixes page indices: 0 is main, 1 is public wall, 2 is gift bag.
	 * XmbsTypeClickListner and updateTabIndicatorByPosition depend on this order.
	 */
	private void initPagerView() {
		vpXmbContent = (ViewPager) findViewById(R.id.vp_xmb_content);
		// 添加主界面
		mainFragment = new MainActivity();
		fragmentList.add(mainFragment);
		publicFragment = new PublicWallActivity();
		fragmentList.add(publicFragment);
		giftFragment = new GiftBagActivity();
		fragmentList.add(giftFragment);
		adaper = new XmbsFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		vpXmbContent.setAdapter(adaper);
		vpXmbContent.setOnPageChangeListener(new XMbsOnPageChangeListener());
		
		// isReturnGift 为 true 时直接显示礼包页
		if (!isReturnGift) {
			vpXmbContent.setCurrentItem(0);
		} else {
			vpXmbContent.setCurrentItem(2);
		}

		// With three pages, a limit of 2 keeps every page alive whichever one is current.
		vpXmbContent.setOffscreenPageLimit(2);

	}

	class XmbsFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> list = new ArrayList<Fragment>();

		public XmbsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * POSITION_NONE marks every page as changed, so notifyDataSetChanged re-instantiates all
		 * items.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	class XmbsTypeClickListner implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == tvMain) {
				vpXmbContent.setCurrentItem(0);
			} else if (v == tvPublicWall) {
				vpXmbContent.setCurrentItem(1);
			} else if (v == tvGiftBag) {
				vpXmbContent.setCurrentItem(2);
			}
		}
	}

	class XMbsOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			updateTabIndicatorByPosition(position);
		}

	}

	/**
	 * ViewPager positions are 0-based and the cases are 1-based, so page 0 maps to case 1. Any
	 * other position leaves every tab in the cleared state.
	 */
	public void updateTabIndicatorByPosition(int i) {
		clearAllXmbsTypeIndicatorSrc();
		int position = i + 1;
		switch (position) {
		case 1:
			ivMainLine.setImageResource(R.color.gw_default_blue);
			ivPublicLine.setImageResource(R.color.white);
			ivGiftLine.setImageResource(R.color.white);
			tvMain.setTextColor(getResources().getColor(R.color.hit_blue));
			tvPublicWall.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			tvGiftBag.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			break;
		case 2:
			ivMainLine.setImageResource(R.color.white);
			ivPublicLine.setImageResource(R.color.gw_default_blue);
			ivGiftLine.setImageResource(R.color.white);
			tvMain.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			tvPublicWall.setTextColor(getResources().getColor(R.color.hit_blue));
			tvGiftBag.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			break;
		case 3:
			ivMainLine.setImageResource(R.color.white);
			ivPublicLine.setImageResource(R.color.white);
			ivGiftLine.setImageResource(R.color.gw_default_blue);
			tvMain.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			tvPublicWall.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			tvGiftBag.setTextColor(getResources().getColor(R.color.hit_blue));
			break;
		default:
			break;
		}
	}

	/**
	 * Resets every tab to white line and black text. An exception is logged rather than thrown.
	 */
	private void clearAllXmbsTypeIndicatorSrc() {
		try {
			ivMainLine.setImageResource(R.color.white);
			ivPublicLine.setImageResource(R.color.white);
			ivGiftLine.setImageResource(R.color.white);
			tvMain.setTextColor(getResources().getColor(R.color.black));
			tvPublicWall.setTextColor(getResources().getColor(R.color.black));
			tvGiftBag.setTextColor(getResources().getColor(R.color.black));
		} catch (Exception e) {
			Log.e(RecordsActivity.TAG, e.getMessage());
		}
	}

	private void initOtherView() {
		tvMain = (TextView) findViewById(R.id.tv_my_main_type);
		tvPublicWall = (TextView) findViewById(R.id.tv_my_public_wall);
		tvGiftBag = (TextView) findViewById(R.id.tv_my_gift_bag);
		ivMainLine = (ImageView) findViewById(R.id.iv_tab_my_main_line);
		ivPublicLine = (ImageView) findViewById(R.id.iv_tab_my_public_line);
		ivGiftLine = (ImageView) findViewById(R.id.iv_tab_my_gift_bag_line);
		// 各种状态更新
		initXMBTypeIndicators();

	}

	/**
	 * The starting state highlights the main tab, matching page 0.
	 */
	private void initXMBTypeIndicators() {
		ivMainLine.setImageResource(R.color.gw_default_blue);
		ivPublicLine.setImageResource(R.color.white);
		ivGiftLine.setImageResource(R.color.white);
		tvMain.setTextColor(getResources().getColor(R.color.hit_blue));
		tvPublicWall.setTextColor(getResources().getColor(R.color.black));
		tvGiftBag.setTextColor(getResources().getColor(R.color.black));
		tvMain.setOnClickListener(xmbsTypeClickListner);
		tvPublicWall.setOnClickListener(xmbsTypeClickListner);
		tvGiftBag.setOnClickListener(xmbsTypeClickListner);

	}

	/**
	 * userBean is read in onCreate before this is first called, so a logged-in user must exist by
	 * then.
	 */
	private void sendMsgCountsHttpPacket() {
		String url;
		String paramsString;
		url = "p.php";
		String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Notice");
		params.put("a", "MsgCount");
		params.put("session_id", userSessionId);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, getMsgCountJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	@SuppressWarnings("deprecation")
	class GetMsgCountJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonString) {
			changeMenuStatus();
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseGetMsgCountJsonData(jsonData);
		}

	}

	/**
	 * The count is stored both in SharedPreferences and in AppCommonApplication.msgCount, which
	 * changeMenuStatus reads. Returns true whenever parsing completes.
	 */
	@SuppressWarnings("deprecation")
	public boolean parseGetMsgCountJsonData(String jsonData) {
		Boolean flag = false;
		String jsonCode = "";

		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (jsonCode.equals("1")) {
				flag = true;
			}
			if (JSONUtil.hasKey("data", jsonObj)) {
				String strCount = JSONUtil.getStringFromJsonThenRemove("data", jsonObj);
				// The result is discarded. This call only makes a non-integer count throw before
				// anything is stored, so the method returns false.
				Integer.parseInt(strCount);

				// The file and the key are both named "msgcount" plus the phone number, so each
				// account keeps its own count.
				preferences = AppContextUtil.getSharedContext().getSharedPreferences("msgcount" + userBean.getData().phone, Context.MODE_PRIVATE);
				editor = preferences.edit();
				editor.putString("msgcount" + userBean.getData().phone, String.valueOf(strCount));
				editor.commit();
				AppCommonApplication.msgCount = strCount;

			}
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	@Override
	protected void handleMenuAboutUsClick() {
		Log.i("Menu Item", "About us");
		AppCommonActivityUtils.get().startActivityNoParcel(XMBActivity.this, AboutUsActivity.class);
	}

	@Override
	protected void handleMenuAccountClick() {
		Log.i("Menu Item", "Account");
		AppCommonActivityUtils.get().startActivityNoParcel(XMBActivity.this, AccountActivity.class);
	}

	@Override
	protected void handleMenuHelpClick() {
		Log.i("Menu Item", "Help");
		AppCommonActivityUtils.get().startActivityNoParcel(XMBActivity.this, HelpActivity.class);
	}

	@Override
	protected void handleMenuFeedBackClick() {
		Log.i("Menu Item", "FeedBack");
		AppCommonActivityUtils.get().startActivityNoParcel(XMBActivity.this, FeedBackActivity.class);

	}

	/**
	 * Resets both icons to the no-new state before opening the message list.
	 */
	@Override
	protected void handleMenuNotificationClick() {
		Log.i("Menu Item", "Notification");
		setinfoItemIcon(0);
		AppCommonActivityUtils.get().startActivityNoParcel(XMBActivity.this, MessageActivity.class);

	}

	/**
	 * Any flag above 0 shows the "new" variants. ivMenuMessageLogo is assigned only after the
	 * drawer has opened once.
	 */
	@Override
	public void setinfoItemIcon(int flag) {
		if (flag > 0) {
			ivXmb.setImageDrawable(getResources().getDrawable(R.drawable.home_menu_new));
			ivMenuMessageLogo.setImageDrawable(getResources().getDrawable(R.drawable.menu_message_new));
		} else {
			ivXmb.setImageDrawable(getResources().getDrawable(R.drawable.home_menu));
			ivMenuMessageLogo.setImageDrawable(getResources().getDrawable(R.drawable.menu_message));
		}
	}

	/**
	 * Clears the stored user before closing every tracked activity.
	 */
	@Override
	protected void handleMenuQuitClick() {
		AppDatabaseManager.get().getUserTable().clearUserInfoTable();
		AppCommonActivityUtils.get().removeAllActivity();
	}

	@Override
	protected void handleMenuSettingClick() {
		Log.i("Menu Item", "Setting");
		AppCommonActivityUtils.get().startActivityNoParcel(XMBActivity.this, MyPreferenceActivity.class);
	}

	/**
	 * Back-key confirm panel. Confirm sends the user to the home screen, finishes this activity
	 * and closes all tracked activities. Cancel only dismisses the panel.
	 */
	class AddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {
		@Override
		public void onAddedContent(View view) {
			Button mainConfirmBtn = (Button) view.findViewById(R.id.main_confirm_btnok);
			Button mainCancelBtn = (Button) view.findViewById(R.id.main_cancel_btncancel);

			mainConfirmBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					finish();
					AppCommonActivityUtils.get().removeAllActivity();
				}
			});
			mainCancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (panel != null) {
						panel.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Re-reads the current user's head name when the download finishes, then loads the written
	 * file.
	 */
	private class AvatarIconPreparedListener extends AppFileObserverAdapter {
		@Override
		public void onWriteGwImageDataIntoFile() {
			String imageName = AppContextUtil.getUserInfo().getData().head;

			String pathName = AppCommonImageUtils.get().findImageDataPath(imageName);
			Drawable d = Drawable.createFromPath(pathName);
			ivMenuLogo.setImageDrawable(d);
		}
	}

	private final AvatarIconPreparedListener iconPreparedListener = new AvatarIconPreparedListener();

	@Override
	public void backToLoginActivity() {
		AppCommonActivityUtils.get().startActivityNoParcel(this, LoginActivity.class);
		finish();
	}

	protected void quitShowPanel() {
		PopupPanel.addContent(R.layout.dialog_main, quitAddedPopupContentCallback);
		PopupPanel.show(llTXmb);
	}

	/**
	 * Same dialog layout as the back-key panel, but confirm only finishes this activity and leaves
	 * other tracked activities open.
	 */
	class QuitAddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {
		@Override
		public void onAddedContent(View view) {
			Button mainConfirmBtn = (Button) view.findViewById(R.id.main_confirm_btnok);
			Button mainCancelBtn = (Button) view.findViewById(R.id.main_cancel_btncancel);

			mainConfirmBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					finish();
				}
			});
			mainCancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (PopupPanel != null) {
						PopupPanel.dismiss();
					}
				}
			});
		}
	}

	private boolean isMessage = false;

	/**
	 * The action-bar icon is always updated. The drawer message icon and row click are touched
	 * only once isMessage is false.
	 */
	private void changeMenuStatus() {

		String msgCount = AppCommonApplication.msgCount;
		// msgCount must hold an integer string. parseGetMsgCountJsonData stores only values that
		// parsed.
		int imsgCout = Integer.parseInt(msgCount);
		if (imsgCout > 0) {
			// 有新消息
			ivXmb.setImageDrawable(getResources().getDrawable(R.drawable.home_menu_new));

			if (isMessage) {
				return;
			}
			setinfoItemIcon(imsgCout);

		} else {
			// 没有新消息
			ivXmb.setImageDrawable(getResources().getDrawable(R.drawable.home_menu));

			if (isMessage) {
				return;
			}
			setinfoItemIcon(imsgCout);

		}

		llMenuMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleMenuNotificationClick();
			}
		});
	}

	@Override
	public void onResume() {
		// Umeng analytics expects a matching onResume and onPause call on every activity to time
		// sessions.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 回调
	@Override
	public void onGetNewPerference() {
		userMaslist = AppContextUtil.getUserMasBeanlist();
		gvMenuPreference = (GridView) findViewById(R.id.gv_menu_preference);
		initMyPreference();
	}

	@Override
	public void onGetNewLogo(final Bitmap bitmap) {
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				ivMenuLogo.setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * Uses the same gender mapping as the drawer.
	 */
	@Override
	public void onGetNewSex() {
		String sex = AppContextUtil.getUserInfo().getData().gender.toString();
		if (sex.equals("0")) {
			ivSex.setBackgroundResource(R.drawable.xmb_menu_gril);
		} else if (sex.equals("1")) {
			ivSex.setBackgroundResource(R.drawable.xmb_menu_man);
		} else if (sex.equals("2")) {

		}
	}

	/**
	 * Unlike the drawer, an empty name is shown as is, with no fallback to the phone number.
	 */
	@Override
	public void onGetNewNick() {
		UserBean userbean = AppContextUtil.getUserInfo();
		tvMenuUsername.setText(userbean.getData().name);
	}

}
