/*
 * Lets the user pick a male or female role and saves that choice on the server before moving on to
 * a birthday screen for that gender. Each image's click handler tags both images, derives a gender
 * code from the tags and calls its own send method. Both send methods build the same SetUserInfo
 * request from the shared user bean's session id and birth string plus an age worked out from that
 * birth string. Once the server answers with code "1", the result handler writes gender and age
 * into the user bean, stores it through AppContextUtil and replaces this screen with the next one.
 * The two send methods differ only in which activity they open.
 */
package com.torbelia.app.activties;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import java.util.Calendar;
import java.util.HashMap;

public class RoleCreationSexActivity extends CommonActivity {

	public static final String ROLE_PERFERENCE_CONDITION_BUNDLE = "perference_condition_bundle";

	private ImageView ivRoleMan;
	private ImageView IvRoleWoman;
	/**
	 * Read once when the activity is constructed and shared by both click handlers; the response
	 * handlers change its data and save it back with AppContextUtil.setUserInfo.
	 */
	private UserBean userBean = AppContextUtil.getUserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_creation_sex);

		// actionbar title and middle icon
		isShowMenu = false;
		title = getResources().getString(R.string.role_creation_one_title);
		// actionbar setting and customisation
		initActionBar();

		ivRoleMan = (ImageView) findViewById(R.id.iv_role_man);
		IvRoleWoman = (ImageView) findViewById(R.id.iv_role_woman);

		// male selected
		ivRoleMan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// send net connect
				// go to next activity

				ivRoleMan.setTag("true");
				IvRoleWoman.setTag("false");
				// After this click the tags are "true" for the man image and "false" for the woman
				// image, so gender becomes "1"; the final else branch is not reached because both
				// tags were just set.
				String tagMan = (String) ivRoleMan.getTag();
				String gtag = (String) IvRoleWoman.getTag();
				String gender;

				if (tagMan.equals("true"))
					gender = "1";
				else if (gtag.equals("true"))
					gender = "0";
				else
					gender = "2";

				// The send method calls length() on this value, so birth must not be null.
				String birth = userBean.getData().birth;

				sendSetGenderHttpPacket(gender, birth);

			}
		});

		// female selected
		IvRoleWoman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// send net connect
				// go to next activity

				IvRoleWoman.setTag("true");
				ivRoleMan.setTag("false");
				// After this click the man tag is "false" and the woman tag is "true", so the
				// first test fails, the second passes and gender becomes "0".
				String tagMan = (String) ivRoleMan.getTag();
				String gtag = (String) IvRoleWoman.getTag();
				String gender;

				if (tagMan.equals("true"))
					gender = "1";
				else if (gtag.equals("true"))
					gender = "0";
				else
					gender = "2";

				String birth = userBean.getData().birth;

				sendSetGenderGrilHttpPacket(gender, birth);

			}
		});

	}

	private void sendSetGenderGrilHttpPacket(final String gender,
			final String birth) {

		// Age is the current calendar year minus the first four characters of birth read as an
		// integer, for example a current year of C and a prefix of Y give C minus Y. A birth of
		// five characters or fewer sends the literal text "null", and a prefix that is not a
		// number throws NumberFormatException here, before any request is sent.
		String Curyear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		String age = "null";
		if(birth.length()>5){
			String birthYear = birth.substring(0, 4);
			int iage  = Integer.parseInt(Curyear)-Integer.parseInt(birthYear);
			age = Integer.toString(iage);	
		}
		
		userBean.getData().birth = birth;
		// prepare connection
		String url = "p.php";
		String userSessionId = userBean.getData().session_id;
		
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("c", "U");
		params.put("a", "SetUserInfo");
		params.put("session_id", userSessionId);
		params.put("age", age);
		params.put("gender", gender);
		params.put("birth", birth);
		
		// The parameters go into the query string of the URL and also into a separate string that
		// is handed to the packet when it is sent.
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

		// prepare packet
		// url, observer
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, new AppJsonResultObserver() {

			@Override
			public void doGetJsonResult(String jsonData) {
				userBean.getData().gender = gender;
				// Uses the same year arithmetic as the request, so the saved age matches the one
				// that was sent.
				userBean.getData().age = ageFromBirth(birth);
				AppContextUtil.setUserInfo(userBean);
				
				Intent intent = new Intent(RoleCreationSexActivity.this,
						RoleCreationBirthdayWoManActivity.class);
				startActivity(intent);
				finish();
				
			}

			@Override
			public boolean doParsingJsonData(String jsonData) {
				// Reports success only when the reply parses and has a "code" entry whose string
				// value is exactly "1"; malformed JSON or any other exception leaves the flag
				// false.
				Boolean flag = false;
				try {
					JSONObject retJson = (JSONObject) JSONUtil
							.createJSONObject(jsonData);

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

		// http packet
		packet.sendHttpRequestForJson(paramsString);
	}

	private void sendSetGenderHttpPacket(final String gender, final String birth) {

		String Curyear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		String age = "null";
		if(birth.length()>5){
			String birthYear = birth.substring(0, 4);
			int iage  = Integer.parseInt(Curyear)-Integer.parseInt(birthYear);
			age = Integer.toString(iage);	
		}
		
		userBean.getData().birth = birth;
		// prepare connection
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
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

		// prepare packet
		// url, observer
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, new AppJsonResultObserver() {

			@Override
			public void doGetJsonResult(String jsonData) {
				userBean.getData().gender = gender;
				userBean.getData().age = ageFromBirth(birth);
				AppContextUtil.setUserInfo(userBean);
				
				Intent intent = new Intent(RoleCreationSexActivity.this,
						RoleCreationBirthdayManActivity.class);
				startActivity(intent);
				finish();
				
			}

			@Override
			public boolean doParsingJsonData(String jsonData) {
				Boolean flag = false;
				try {
					JSONObject retJson = (JSONObject) JSONUtil
							.createJSONObject(jsonData);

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

		// http packet
		packet.sendHttpRequestForJson(paramsString);
	}

	/**
	 * Returns the current year minus the leading four-digit year of birth, or the text "null" when
	 * birth has five characters or fewer; a null birth throws on length().
	 */
	private static String ageFromBirth(String birth) {
		String age = "null";
		if (birth.length() > 5) {
			int iage = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
			age = Integer.toString(iage);
		}
		return age;
	}

	/**
	 * 初始化ActionBar
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		getSherlock().getActionBar().setDisplayOptions(16);
		// The title and icon views looked up below belong to this custom layout, so it has to be
		// set before the lookups.
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);

		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView imageView = (ImageView) findViewById(R.id.iv_action_bar_menu);
		// INVISIBLE hides the menu icon but keeps its space, so the title stays in place.
		imageView.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);

		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The start screen finishes itself when it opens this one, so the back arrow
				// recreates it explicitly rather than relying on the back stack.
				Intent intent = new Intent(RoleCreationSexActivity.this,
						RoleCreationStartActivity.class);
				startActivity(intent);
				finish();
			}

		});
	}

}
