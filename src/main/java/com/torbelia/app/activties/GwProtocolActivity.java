/*
 * Shows the user agreement in a WebView. onCreate configures the WebView, which sends a
 * Static/UserAgreement request. The observer's parse callback stores the reply's data string in
 * content, and its result callback wraps that text in an HTML body and loads it.
 */
package com.torbelia.app.activties;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.util.HashMap;

public class GwProtocolActivity extends CommonActivity {
	private static final String TAG = GwProtocolActivity.class.getName();
	private WebView wvContent;
	private ProtocolJsonObserver jsonObserver = new ProtocolJsonObserver();
	private String content; 
	private String jsonCode;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gw_protocol);
		// The screen title is set before initActionBar runs.
		title = "用户协议";
		initViews();
		initActionBar();
	}

	private void initViews(){
		try{
			wvContent = (WebView)findViewById(R.id.wv_protocol_content);
			WebSettings webSettings = wvContent.getSettings();
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setDefaultTextEncodingName("UTF-8");
			sendGetProtocolHttpPacket();
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * True only when the reply's code is "1" and it has data; content then holds that data text. A
	 * reply without code leaves jsonCode as before, and if it was never set, the equals call
	 * throws, is logged, and false is returned.
	 */
	private boolean parseProtocolJsonData(final String jsonData){
		boolean ret = false;
		try{
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (jsonCode.equals("1") && JSONUtil.hasKey("data", jsonObj)) {
				content = JSONUtil.getStringFromJson("data", jsonObj);
				ret = true;
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
		
		return ret;
	}
	
	private void sendGetProtocolHttpPacket() {
		String url = "p.php";
		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("c", "Static");
		params.put("a", "UserAgreement");
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		
		String paramsString =AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, jsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
	
	private void showWebContent() {
		try{
			// The transparent body background lets the activity's own background show through.
			String text = "<html><body style=\"background-color:transparent\">"+
					content + "</body></html>";

			// With no base URL, the text is loaded as UTF-8 HTML.
			wvContent.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
	}
	
	
	class ProtocolJsonObserver extends AppJsonResultObserverAdapter{

		@Override
		public void doGetJsonResult(String jsonString) {
			showWebContent();
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseProtocolJsonData(jsonData);
		}		
	}
}
