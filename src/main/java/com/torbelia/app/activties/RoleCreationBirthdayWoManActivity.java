/*
 * Shows a date picker preset from the stored user's birth date. On confirm it builds a
 * year-month-day string, derives an age from the year, and sends both with the stored gender in a
 * "SetUserInfo" request. One user record is read into a field and shared by the click handler and
 * the request observer. The observer's result callback saves that record and opens
 * RoleCreationPerferenceActivity. The back button opens RoleCreationSexActivity, and the picker
 * dividers are made transparent by reflection before any date is set.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserver;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class RoleCreationBirthdayWoManActivity extends CommonActivity{
	private DatePicker dproleWoManSetBirthday;
	private TextView tvOk;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Read once when the activity is constructed; birth, gender and age are later written into
	 * this same object before it is stored back.
	 */
	private UserBean userBean = AppContextUtil.getUserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_creation_birthday_wo_man);
		isShowMenu = false;
		title=getResources().getString(R.string.role_creation_one_title);
		initActionBar();
		dproleWoManSetBirthday = (DatePicker) findViewById(R.id.dprole_woman_set_birthday);
		setDatePickerDividerColor(dproleWoManSetBirthday);

		String birthday = userBean.getData().birth;
		// Only the literal text "null" selects the default date; anything else is parsed as
		// yyyy-MM-dd, and a parse failure leaves the picker at its own initial date.
		if(!"null".equals(birthday))
		{
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar cl = Calendar.getInstance();
				cl.setTime(sdf.parse(birthday));
				int iyear = cl.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, the same base updateDate takes, so it passes
				// through unchanged.
				int imonth=cl.get(Calendar.MONTH);
				int iday=cl.get(Calendar.DATE);
				dproleWoManSetBirthday.updateDate(iyear ,imonth,iday);
			} catch (Exception e) {
				e.toString();
			}
		}
		else
		{//默认初次选择一个值

			dproleWoManSetBirthday.updateDate(1990,1,1);
		}


		tvOk = (TextView) findViewById(R.id.tv_strat_woman_creation_role);
		tvOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int year = dproleWoManSetBirthday.getYear();
				// The picker month is zero-based, so one is added; March 5 of 1990 gives
				// "1990-3-5", with no zero padding.
				int month = (dproleWoManSetBirthday.getMonth() + 1);
				int day = dproleWoManSetBirthday.getDayOfMonth();

				String date = new StringBuilder()
						.append(String.valueOf(year)).append("-")
						.append(String.valueOf(month)).append("-")
						.append(String.valueOf(day)).toString();

				sendSetGenderHttpPacket(userBean.getData().gender,date);
			}
		});
	}

	private void sendSetGenderHttpPacket(final String gender, final String birth) {

		String Curyear = String.valueOf( Calendar.getInstance().get(Calendar.YEAR) ); // 当前年
		String age = "null";
		// Example: "1990-3-5" has length 8, so its first four characters give 1990, and age is the
		// device's current year minus 1990, ignoring month and day.
		if( birth.length() > 5 ){ // 若生日有设置，应该类似 2013-08-29
			String birthYear = birth.substring( 0, 4 );
			int iage = Integer.parseInt(Curyear) - Integer.parseInt(birthYear);
			age = Integer.toString( iage );
		}
		// birth changes in the shared record before sending, while gender and age are only set in
		// the result callback.
		userBean.getData().birth = birth;
		String url = "p.php";
		String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c","U");
		params.put("a","SetUserInfo");
		params.put("session_id",userSessionId);
		params.put("age",age);
		params.put("gender",gender);
		params.put("birth",birth);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url,params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		// Needs a final copy because age is reassigned above and the anonymous observer can only
		// capture final locals.
		final String sentAge = age;
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, new AppJsonResultObserver() {

			@Override
			public void doGetJsonResult(String jsonData) {
				userBean.getData().gender = gender;
				userBean.getData().age = sentAge;
				AppContextUtil.setUserInfo( userBean );

				Intent intent = new Intent(RoleCreationBirthdayWoManActivity.this, RoleCreationPerferenceActivity.class);
				intent.putExtra("perference_condition_bundle","true");
				startActivity(intent);
				finish();
			}

			@Override
			public boolean doParsingJsonData(String jsonData) {
				// A reply counts as success only when it has a "code" key whose string is "1"; a
				// missing key, any other value or a parse exception gives false.
				Boolean flag = false;
				try {
					JSONObject retJson = (JSONObject) JSONUtil.createJSONObject(jsonData);

					if (JSONUtil.hasKey("code", retJson)
							&& JSONUtil.getStringFromJson("code", retJson)
							.equals("1")) {
						flag = true;
					}

				} catch (Exception e) {

				}
				return flag;
			}
		});
		packet.sendHttpRequestForJson(paramsString);
	}

	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);
		TextView tvActionBarTitle = (TextView)findViewById(R.id.tv_action_bar_title);
		ImageView ivActionbarMenu = (ImageView)findViewById(R.id.iv_action_bar_menu);
		ivActionbarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);
		ImageView ivActionbarBack = (ImageView)findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoleCreationBirthdayWoManActivity.this,RoleCreationSexActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Assumes the picker's first child holds a layout whose children are all NumberPickers;
	 * another layout makes these casts throw. In each picker, the private mSelectionDivider field
	 * is found by name and set to a transparent ColorDrawable, and the break ends the field scan
	 * at the first match.
	 */
	@SuppressLint("NewApi")
	private void setDatePickerDividerColor(DatePicker datePicker) {

		// Divider changing:
		LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

		// 获取 mSpinners
		LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
		for (int i = 0; i < mSpinners.getChildCount(); i++) {

			NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

			Field[] pickerFields = NumberPicker.class.getDeclaredFields();
			for (Field pf : pickerFields) {

				if (pf.getName().equals("mSelectionDivider")) {

					pf.setAccessible(true);

					try {
						pf.set(picker, new ColorDrawable(getResources()
								.getColor(R.color.transparent)));

					} catch (IllegalArgumentException e) {

						e.printStackTrace();
					} catch (Resources.NotFoundException e) {

						e.printStackTrace();
					} catch (IllegalAccessException e) {

						e.printStackTrace();
					}
					break;
				}
			}
		}
	}
}
