/*
 * Shows a preferences screen made of a four-cornered property graph, a flow layout of the user's
 * preference chips and an action bar with back and popup-menu buttons. onCreate runs initViews,
 * which registers this activity with PropertyHttpHelper as a preference listener, wires the views
 * and adds one chip per preference already held by the helper. The four graph values are static
 * fields set through static setters, so they are shared by every instance. The graph view calls
 * back through MyOnPropertyGraphDrawListener, which turns those values and the view's measured
 * size into corner and start points.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.http.PropertyHttpHelper;
import com.torbelia.app.activties.listeners.PerferenceAddedListener;
import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.bean.PerferenceItemsListBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonActivityUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.utils.Pair;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.graph.OnGraphDrawListener;
import com.torbelia.app.view.graph.PropertyShowGraph;
import com.torbelia.app.view.imageview.CircleImage;
import com.torbelia.app.view.layout.FlowLayout;
import com.torbelia.app.view.menu.PopupMenu;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Implements PerferenceAddedListener so PropertyHttpHelper can call it around preference
 * additions: onBeforePerferenceAdded clears chips, and onPerferenceAdded adds one chip per bean.
 */
public class PropertyActivity extends CommonActivity implements PerferenceAddedListener {

	/**
	 * Used twice in startPreferenceActivity: as the key of the Bundle extra on the Intent and as
	 * the key of the serializable list inside that Bundle.
	 */
	public static final String PERFERENCES_TAG = "perferences";

	private TextView tvPerCurrentLevel;
	private TextView tvPerLeftAddNumber;

	private PropertyShowGraph drawTriangelView;
	private CircleImage ivCircleBottomLeft;
	private CircleImage ivCircleBottomRight;
	private CircleImage ivCircleTopLeft;
	private CircleImage ivCircleTopRight;

	private RelativeLayout rlPropertyOutterContainer;

	private TextView tvTopLeft;
	private TextView tvTopRight;
	private TextView tvBottomLeft;
	private TextView tvBottomRight;

	private ScrollView parentScrollView;
	private ScrollView childScrollView;

	private FlowLayout selfPerferenceContainer;

	private RelativeLayout rlPropertyShareContainer;

	private ImageView ivAddMorePreference;

	/**
	 * Midpoint of the graph view, recomputed with the other points on each graph callback.
	 */
	private Pair<Float, Float> centerPoint;

	/**
	 * Corners of the graph view: first top-left (0,0), second bottom-left, third bottom-right,
	 * fourth top-right.
	 */
	private Pair<Float, Float> firstBasePoint;
	private Pair<Float, Float> secondBasePoint;
	private Pair<Float, Float> thirdBasePoint;
	private Pair<Float, Float> forthBasePoint;

	/**
	 * Points on the line from each corner toward the center, placed according to the matching
	 * static value.
	 */
	private Pair<Float, Float> firstStartPoint;
	private Pair<Float, Float> secondStartPoint;
	private Pair<Float, Float> thirdStartPoint;
	private Pair<Float, Float> forthStartPoint;

	private PopupDefinedDialog panel;

	private static final String TAG = PropertyActivity.class.getName();

	/**
	 * Divisor for the four values: 0 puts a start point on the center and 10 puts it on its
	 * corner.
	 */
	private static final int VALUE_RATE = 10;

	/**
	 * Static, so they keep their values across activity instances and can be set before this
	 * screen is opened.
	 */
	private static float valueSearchSpirit;
	private static float valueMindPower;
	private static float valueAcuteFinger;
	private static float valueCompetition;

	private final MyOnPropertyGraphDrawListener myOnPropertyGraphDrawListener = new MyOnPropertyGraphDrawListener();

	/**
	 * Each click builds a new 320x180 popup and stores it in panel, replacing any earlier one; the
	 * close icon dismisses whichever popup panel holds at that moment.
	 */
	private final View.OnClickListener perferenceItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the bean stored by onPerferenceAdded, so this cast relies on the listener
			// only being attached to chips.
			final PerferenceItemBean bean = (PerferenceItemBean) v.getTag();
			panel = new PopupDefinedDialog(PropertyActivity.this, 320, 180);

			panel.addContent(R.layout.popup_perference_item_info, new PopupDefinedDialog.AddedPopupContentCallback() {

				@Override
				public void onAddedContent(View view) {

					View vLeftContainer = view.findViewById(R.id.rl_pro_per_desc);
					View vRightContainer = view.findViewById(R.id.rl_pro_per_infos);
					// Both halves become about 47% opaque (120 of 255).
					vLeftContainer.setAlpha(120f / 255f);
					vRightContainer.setAlpha(120f / 255f);

					TextView tvPerTitle = (TextView) view.findViewById(R.id.tv_pro_per_title);
					tvPerTitle.setText(bean.getName());

					TextView tvPerDescContent = (TextView) view.findViewById(R.id.tv_pro_per_desc_content);
					tvPerDescContent.setText(bean.getDesc());

					// This image in the popup serves as its close button.
					ImageView ivPerItemClose = (ImageView) view.findViewById(R.id.iv_pro_per_logo);
					ivPerItemClose.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							panel.dismiss();
						}
					});
				}
			});
			panel.show(null);
		}
	};

	public static float getCompetitionValue() {
		return valueCompetition;
	}

	public static void setAcuteFingerValue(float intelliValue) {
		valueAcuteFinger = intelliValue;
	}

	public static void setCompetitionValue(float valueCompetition) {
		PropertyActivity.valueCompetition = valueCompetition;
	}

	public static void setMindPowerValue(float acuteValue) {
		valueMindPower = acuteValue;
	}

	public static void setSearchSpiritValue(float searchValue) {
		valueSearchSpirit = searchValue;
	}

	/**
	 * Inserting at index 0 puts the newest chip first and keeps whatever child sits last in the
	 * container at the end; any exception is only logged.
	 */
	public void addSelfPerference(View view) {
		try {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(lp);
			selfPerferenceContainer.addView(view, 0);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public float getAcuteFingerValue() {
		return valueAcuteFinger;
	}

	public float getMindPowerValue() {
		return valueMindPower;
	}

	public float getSearchSpiritValue() {
		return valueSearchSpirit;
	}

	/**
	 * Refreshes the level and counter text, then strips the chips, leaving only the container's
	 * last child.
	 */
	@Override
	public void onBeforePerferenceAdded() {
		updateViews();
		clearSelfPerferences();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property);

		initViews();

		// initViews already set the title from resources and built the action bar; this second
		// call rebuilds it so the literal title here is the one shown.
		title = "偏好";
		initActionBar();
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public void onPerferenceAdded(final PerferenceItemBean bean) {
		LinearLayout tmpLinearLayout;

		tmpLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_perference_item, null);

		TextView tvItemName = (TextView) tmpLinearLayout.findViewById(R.id.tv_perference_item_name);
		tvItemName.setText(bean.getName());

		ImageView ivItemIcon = (ImageView) tmpLinearLayout.findViewById(R.id.iv_perference_item_icon);

		Class<R.drawable> drawableClazz = R.drawable.class;
		Field resField;

		int resId = -1;
		
		// The tag must be non-empty, because codePointAt(0) throws on an empty string and none of
		// the catches below handle that.
		try {
			// upper-case tags map to drawables named "<tag>_<tag>" in lower case
			String tagName = bean.getTag();
			int codeInt = tagName.codePointAt(0);
			String tagTranslate;
			// Only the first character is tested but the whole tag is lowercased: "AB" becomes
			// "ab_ab", while "xy" is used as "xy".
			if (codeInt >= 'A' && codeInt <= 'Z') {
				tagTranslate = tagName.toLowerCase() + "_" + tagName.toLowerCase();
			} else {
				tagTranslate = tagName;
			}
			resField = drawableClazz.getDeclaredField(tagTranslate);
			if (resField != null) {
				// The drawable fields are static, so the object passed to getInt is ignored.
				resId = resField.getInt(drawableClazz);
				ivItemIcon.setImageResource(resId);
			}
		} catch (NoSuchFieldException e) {
			resId = -1;
			Log.e(TAG, e.getMessage());
		} catch (IllegalAccessException e) {
			resId = -1;
			Log.e(TAG, e.getMessage());
		} catch (IllegalArgumentException e) {
			resId = -1;
			Log.e(TAG, e.getMessage());
		}
		
		// getDeclaredField throws rather than returning null, so -1 here means the lookup failed
		// and the default icon is used.
		if (resId == -1) {
			ivItemIcon.setImageResource(R.drawable.f);
		}

		tmpLinearLayout.setTag(bean);
		tmpLinearLayout.setOnClickListener(perferenceItemClickListener);
		addSelfPerference(tmpLinearLayout);
	}

	/**
	 * Receivers must first read the Bundle extra and then the serializable list from it, both
	 * under PERFERENCES_TAG.
	 */
	protected void startPreferenceActivity() {
		Bundle bundle = new Bundle();
		PerferenceItemsListBean listBean = new PerferenceItemsListBean();
		listBean.perferenceItemBeans = PropertyHttpHelper.get().getPerferenceItemBeans();
		bundle.putSerializable(PERFERENCES_TAG, listBean);

		Intent intent = new Intent(this, PerferenceActivity.class);
		intent.putExtra(PERFERENCES_TAG, bundle);
		startActivity(intent);
	}

	/**
	 * The child count is read once and index 0 is removed count-1 times, so the last child stays:
	 * with 4 children, 3 are removed and the original 4th remains, and with 0 or 1 child nothing
	 * is removed.
	 */
	private void clearSelfPerferences() {
		try {
			int childSize = selfPerferenceContainer.getChildCount();
			for (int i = 0; i < childSize - 1; i++) {
				selfPerferenceContainer.removeViewAt(0);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Finds and wires the graph, the corner images, the two nested scroll views and the text
	 * views, then fills the texts.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initOtherViews() {

		drawTriangelView = (PropertyShowGraph) findViewById(R.id.triangel_graph_property_back_scene);
		drawTriangelView.setOnGraphDrawListener(myOnPropertyGraphDrawListener);

		ivCircleTopRight = (CircleImage) findViewById(R.id.iv_personal_data_circle_top_right);
		ivCircleTopLeft = (CircleImage) findViewById(R.id.iv_personal_data_circle_top_left);
		ivCircleBottomLeft = (CircleImage) findViewById(R.id.iv_personal_data_circle_bottom_left);
		ivCircleBottomRight = (CircleImage) findViewById(R.id.iv_personal_data_circle_bottom_right);

		ivCircleTopLeft.setImageResource(R.drawable.property_logo);
		ivCircleTopRight.setImageResource(R.drawable.property_logo);
		ivCircleBottomLeft.setImageResource(R.drawable.property_logo);
		ivCircleBottomRight.setImageResource(R.drawable.property_logo);

		rlPropertyOutterContainer = (RelativeLayout) findViewById(R.id.rl_property_outter_container);

		ivAddMorePreference = (ImageView) findViewById(R.id.iv_property_add_preference);
		ivAddMorePreference.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPreferenceActivity();
			}
		});

		parentScrollView = (ScrollView) findViewById(R.id.sv_property_outter_container);
		// Touching the outer scroll view lets ancestors intercept again; returning false leaves
		// normal scrolling in place. childScrollView is assigned below, before any touch can
		// arrive.
		parentScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				childScrollView.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		childScrollView = (ScrollView) findViewById(R.id.sv_property_inner_add_perference);
		childScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the inner list asks its parent not to intercept, so the drag scrolls
				// the inner list rather than the outer page.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		selfPerferenceContainer = (FlowLayout) findViewById(R.id.flow_property_already_preference);

		tvPerCurrentLevel = (TextView) findViewById(R.id.tv_property_current_level);
		tvPerLeftAddNumber = (TextView) findViewById(R.id.tv_property_left_items);

		tvTopLeft = (TextView) findViewById(R.id.tv_personal_data_circle_top_left);
		tvTopRight = (TextView) findViewById(R.id.tv_personal_data_circle_top_right);
		tvBottomLeft = (TextView) findViewById(R.id.tv_personal_data_circle_bottom_left);
		tvBottomRight = (TextView) findViewById(R.id.tv_personal_data_circle_bottom_right);

		// Must come after the text views above are found, since updateViews writes to them.
		updateViews();
	}

	/**
	 * Each bean goes through onPerferenceAdded, and each insert lands at index 0, so the order on
	 * screen is reversed: beans a, b, c show as c, b, a.
	 */
	private void initPerferenceViews() {
		List<PerferenceItemBean> beans = PropertyHttpHelper.get().getPerferenceItemBeans();

		if (beans.size() > 0) {
			for (PerferenceItemBean perferenceItemBean : beans) {
				onPerferenceAdded(perferenceItemBean);
			}
		}
	}

	/**
	 * Each start point is corner + (center - corner) * (1 - value/10). With a 200x100 view and
	 * valueSearchSpirit 5, the center is (100,50) and the first start point is (50,25).
	 */
	private void initPropertyGraphPoints() {

		int fatherWidth = drawTriangelView.getMeasuredWidth();
		int fatherHeight = drawTriangelView.getMeasuredHeight();

		// Integer division happens before the float conversion, so an odd width of 201 gives a
		// centerX of 100.0.
		float centerX = fatherWidth / 2;
		float centerY = fatherHeight / 2;
		centerPoint = new Pair<>(centerX, centerY);

		float baseX = 0;
		float baseY = 0;
		float startX = baseX + (centerX - baseX) * (1 - (valueSearchSpirit / VALUE_RATE));
		float startY = baseY + centerY * (1 - (valueSearchSpirit / VALUE_RATE));
		firstBasePoint = new Pair<>(baseX, baseY);
		firstStartPoint = new Pair<>(startX, startY);

		baseX = 0;
		baseY = fatherHeight;
		// Bottom-left corner, so y moves up from the height toward centerY as the value rises.
		startX = baseX + (centerX - baseX) * (1 - (valueMindPower / VALUE_RATE));
		startY = baseY - (baseY - centerY) * (1 - (valueMindPower / VALUE_RATE));
		secondBasePoint = new Pair<>(baseX, baseY);
		secondStartPoint = new Pair<>(startX, startY);

		baseX = fatherWidth;
		baseY = fatherHeight;
		// Bottom-right corner, so both coordinates move back from the far edges toward the center.
		startX = baseX - (baseX - centerX) * (1 - (valueAcuteFinger / VALUE_RATE));
		startY = baseY - (baseY - centerY) * (1 - (valueAcuteFinger / VALUE_RATE));
		thirdBasePoint = new Pair<>(baseX, baseY);
		thirdStartPoint = new Pair<>(startX, startY);

		baseX = fatherWidth;
		baseY = 0;
		// Top-right corner, so x moves back from the width while y moves down from 0.
		startX = baseX - (baseX - centerX) * (1 - (valueCompetition / VALUE_RATE));
		startY = baseY + centerY * (1 - (valueCompetition / VALUE_RATE));
		forthBasePoint = new Pair<>(baseX, baseY);
		forthStartPoint = new Pair<>(startX, startY);

		drawTriangelView.setFirstPoint(firstStartPoint);
		drawTriangelView.setFirstBasePoint(firstBasePoint);
		drawTriangelView.setSecondPoint(secondStartPoint);
		drawTriangelView.setSecondBasePoint(secondBasePoint);
		drawTriangelView.setThirdPoint(thirdStartPoint);
		drawTriangelView.setThirdBasePoint(thirdBasePoint);
		drawTriangelView.setForthPoint(forthStartPoint);
		drawTriangelView.setForthBasePoint(forthBasePoint);

		drawTriangelView.setCenterPoint(centerPoint);
	}

	/**
	 * Hides the custom view, sets the display options and custom layout, sets the title and wires
	 * the back button, then builds the six-item popup menu; an exception only gets logged.
	 */
	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);
		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		final ImageView ivActionbarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		// The menu icon is hidden here and shown again below once the menu is built.
		ivActionbarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);
		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back opens XMBActivity and then finishes this screen.
				AppCommonActivityUtils.get().startActivityNoParcel(PropertyActivity.this, XMBActivity.class);
				PropertyActivity.this.finish();
			}
		});

		ivActionbarMenu.setVisibility(View.VISIBLE);
		try {
			// The listener is set before commonPopupMenu is created here, but it only reads that
			// field when clicked, after creation.
			ivActionbarMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commonPopupMenu.showAccordingToScreen(ivActionbarMenu);
				}
			});

			commonPopupMenu = new PopupMenu(this);
			commonPopupMenu.setOnItemSelectedListener(commonPopmeueItemListener);
			commonPopupMenu.add(0, R.string.menu_account).setIcon(getResources().getDrawable(R.drawable.menu_item_account));
			commonPopupMenu.add(1, R.string.menu_preference).setIcon(getResources().getDrawable(R.drawable.menu_item_setting));
			commonPopupMenu.add(2, R.string.menu_help).setIcon(getResources().getDrawable(R.drawable.menu_item_help));
			commonPopupMenu.add(3, R.string.menu_feed_back).setIcon(getResources().getDrawable(R.drawable.menu_feedback_mg));
			commonPopupMenu.add(4, R.string.menu_notification).setIcon(getResources().getDrawable(R.drawable.menu_item_notification));
			commonPopupMenu.add(5, R.string.menu_about_us).setIcon(getResources().getDrawable(R.drawable.menu_item_about_us));

		} catch (Exception e) {
			Log.e("Init Action Bar", e.getMessage());
		}
	}

	/**
	 * All steps share one try, so an exception in an early step, such as listener registration,
	 * skips the rest and is only logged.
	 */
	private void initViews() {
		try {
			// The listener is registered under this class name.
			PropertyHttpHelper.get().addPerferenceAddedListener(PropertyActivity.class.getName(), this);

			title = getResources().getString(R.string.preference_actionbar_title);
			initActionBar();

			initOtherViews();

			initPerferenceViews();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Needs the text views found in initOtherViews; values are shown with String.valueOf, so 5
	 * appears as "5.0".
	 */
	private void updateViews() {
		UserBean userBean = AppContextUtil.getUserInfo();
		tvPerCurrentLevel.setText("当前等级 " + userBean.getData().level);
		tvPerLeftAddNumber.setText("可添加偏好" + " " + userBean.getLeftSubcribes());

		tvTopLeft.setText(String.valueOf(valueSearchSpirit));
		tvTopRight.setText(String.valueOf(valueCompetition));
		tvBottomLeft.setText(String.valueOf(valueMindPower));
		tvBottomRight.setText(String.valueOf(valueAcuteFinger));
	}

	/**
	 * Recomputes all graph points on every draw callback, using the view's measured size at that
	 * moment.
	 */
	class MyOnPropertyGraphDrawListener implements OnGraphDrawListener {
		@Override
		public void onGraphDraw(View view) {
			initPropertyGraphPoints();
		}
	}
}
