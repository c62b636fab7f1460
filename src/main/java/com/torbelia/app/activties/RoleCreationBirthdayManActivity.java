/*
 * Lets the user pick a birthday during role creation and saves it together with a derived age. The
 * date picker is preset from the stored birth string, and its dividers are made transparent by
 * reflection. The OK button formats the chosen date and sends a SetUserInfo request that also
 * carries the existing gender. On a code "1" response the user data is persisted and the flow
 * moves on to RoleCreationPerferenceActivity; the back arrow returns to RoleCreationSexActivity.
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

public class RoleCreationBirthdayManActivity extends CommonActivity {

	private TextView tvOk;
	private DatePicker dproleManSetBirthday;
	/**
	 * Shared user object; birth is written into it before the request, while gender and age are
	 * written only in the success handler.
	 */
	private UserBean userBean = AppContextUtil.getUserInfo();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_creation_birthday_man);
		isShowMenu = false;
		title = getResources().getString(R.string.role_creation_one_title);
		initActionBar();
		dproleManSetBirthday = (DatePicker) findViewById(R.id.dprole_man_set_birthday);
		setDatePickerDividerColor(dproleManSetBirthday);
		String birthday = userBean.getData().birth;
		// The stored birth may be the literal text "null", meaning no birthday yet. Any other
		// value is parsed as yyyy-MM-dd, and a parse failure leaves the picker at its initial
		// date.
		if(!"null".equals(birthday)){
			try {
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
		    Calendar cl = Calendar.getInstance();
		    cl.setTime(sdf.parse(birthday));
			
				int iyear = cl.get(Calendar.YEAR);
				// Calendar.MONTH and DatePicker months are both zero-based, so the value passes
				// through unchanged.
				int imonth = cl.get(Calendar.MONTH);
				int iday = cl.get(Calendar.DAY_OF_MONTH);

				dproleManSetBirthday.updateDate(iyear, imonth, iday);
			} catch (Exception e) {
				e.toString();
			}		
		}else{
			dproleManSetBirthday.updateDate(1990, 1, 1);
		}
		tvOk = (TextView) findViewById(R.id.tv_strat_man_creation_role);
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int year = dproleManSetBirthday.getYear(); // 获取当前年份

				int month = dproleManSetBirthday.getMonth() + 1;// 获取当前月份

				int day = dproleManSetBirthday.getDayOfMonth();// 获取当前日

				// Parts are not zero-padded, so picker month index 2 and day 7 give a string of
				// the form year-3-7.
				String date = String.valueOf(year) + "-" + String.valueOf(month)
						+ "-" + String.valueOf(day);

				sendSetGenderHttpPacket(userBean.getData().gender, date);
			}
		});

	}
	/**
	 * Derives age as the current calendar year minus the first four characters of birth, ignoring
	 * month and day. When birth is 5 characters or shorter, the literal "null" is sent as the age.
	 * The same parameters go into the URL and into the string passed to sendHttpRequestForJson.
	 */
	private void sendSetGenderHttpPacket(final String gender,final String birth) {

		//==计算年龄==
		String Curyear=String.valueOf(java.util.Calendar.getInstance().get(Calendar.YEAR));
	    String age="null";
	    if(birth.length()>5){
	    		String birthYear=birth.substring(0,4);
	    		int iage=Integer.parseInt(Curyear)-Integer.parseInt(birthYear);
	    		age = Integer.toString(iage);
	    }
	    final String sentAge = age;

		// Written before the request, so the in-memory birth changes even if the server rejects
		// it; only the success handler persists it.
		userBean.getData().birth = birth;
		
		String url = "p.php";

		String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "SetUserInfo");
		params.put("session_id", userSessionId);
		params.put("age", age);
		params.put("gender", gender);
		params.put("birth", birth);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				new AppJsonResultObserver() {

					@Override
					public void doGetJsonResult(String jsonData) {
						// gender is the value read from this same object, so only age and the
						// earlier birth actually change before saving.
						userBean.getData().gender = gender;
						userBean.getData().age = sentAge;
						AppContextUtil.setUserInfo(userBean);
						Intent intent = new Intent(
								RoleCreationBirthdayManActivity.this,
								RoleCreationPerferenceActivity.class);
						
						startActivity(intent);
						finish();
					}

					@Override
					public boolean doParsingJsonData(String jsonData) {
						// flag starts as false, so this returns true only for a response with
						// code "1".
						Boolean flag = false;
						try {
							JSONObject retJson = (JSONObject) JSONUtil.createJSONObject(jsonData);
							if (JSONUtil.hasKey("code", retJson)) {
								String code = JSONUtil.getStringFromJson("code", retJson);
								if(code.equals("1")){
									flag = true;
								}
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
		// 16 = DISPLAY_SHOW_CUSTOM
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar()
				.setCustomView(R.layout.action_bar_custom_layout);
		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView iv_action_bar_menu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		iv_action_bar_menu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);
		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		// The back arrow opens RoleCreationSexActivity and finishes this screen.
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoleCreationBirthdayManActivity.this,
						RoleCreationSexActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}
	
	/**
	 * Expects the DatePicker's first child to be a LinearLayout whose first child holds only
	 * NumberPicker spinners; any other layout fails the casts. For each spinner it finds
	 * NumberPicker's private mSelectionDivider field and replaces it with a transparent drawable,
	 * then stops searching the fields.
	 */
	@SuppressLint("NewApi")
	private void setDatePickerDividerColor(DatePicker datePicker) {  
	    // Divider changing:  
	      
	    // 获取外层 LinearLayout   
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
	                    pf.set(picker, new ColorDrawable(getResources().getColor(R.color.transparent)));  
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
