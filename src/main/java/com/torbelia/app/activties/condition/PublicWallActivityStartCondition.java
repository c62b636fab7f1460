/*
 * Loads one page of public wall items before a screen starts and reports the outcome to a refresh
 * listener. doBgWorkToStartAct sends a GET for the current page through one shared JSON observer.
 * The observer hands the reply text to parseJSONData, which rebuilds the item list from the "data"
 * object and stores it in a new conditionBundle. When the observer's doGetJsonResult runs, item
 * images not yet on disk are requested, and after a short wait onRefreshDone gets the bundle on
 * the UI thread. Failures post onRefreshFailed there instead.
 */
package com.torbelia.app.activties.condition;

import android.os.Bundle;
import android.util.Log;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbelia.app.bean.PublicWallGameBean;
import com.torbelia.app.bean.PublicWallItemListBean;
import com.torbelia.app.commons.AppCommonComponentStartCondition;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class PublicWallActivityStartCondition extends
		AppCommonComponentStartCondition {
	/**
	 * Sent as num=10 with every list request; kept as text because the request parameters are a
	 * String map.
	 */
	public final static String PAGE_SIZE = "10";
	public final static String IMAGE_MOGR2_THUMBNAIL_60P = "?imageMogr2/thumbnail/!60p";
	private static final String TAG = PublicWallActivityStartCondition.class
			.getName();
	/**
	 * One observer serves every request from this instance, so its callbacks read and write this
	 * object's code, msg, list and bundle.
	 */
	private final PublicWallActivityJsonObserver conditionJsonObserver = new PublicWallActivityJsonObserver();
	/**
	 * Page number as text, starting at "1"; doBgWorkToStartAct requests whatever value it holds,
	 * so callers change it with setCurrentPage before starting.
	 */
	private  String currentPage ="1";
	private  final Gson gson = new Gson();
	private  final PublicWallItemListBean publicWallActListBean = new PublicWallItemListBean() ;
	private String code ;
	/**
	 * Reused across replies: parseJSONData clears it before refilling, so it holds only the items
	 * of the latest reply that had a data object.
	 */
	private  final List<PublicWallGameBean> publicWallGameBeans = new ArrayList<PublicWallGameBean>();
	private  String msg ;
	
	

	@Override
	public void doBgWorkToStartAct() {
		sendHttpGetPublicWallListPacket(getCurrentPage());
		super.doBgWorkToStartAct();
	}

	public String getCode() {
		return code;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Builds c=Public, a=GetActAll, currentpage and num on the relative path p.php; the same map
	 * is rendered into the URL and into a parameter string given to the packet. For page "2" the
	 * request carries currentpage=2 and num=10.
	 */
	public void sendHttpGetPublicWallListPacket(String currentPage) {
		String url = "p.php";
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("c", "Public");
		params.put("a", "GetActAll");
		params.put("currentpage", currentPage);
		params.put("num", PAGE_SIZE);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString =AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(
				url, conditionJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
	
	/**
	 * post_url is both the local cache key and the base of the download URL, which gets a fixed
	 * image-processing query suffix; items whose file already exists are skipped, so repeat
	 * refreshes do not refetch images.
	 */
	private void downLoadActPictures() {
		for (PublicWallGameBean bean : publicWallGameBeans) {
			
			String fileName = bean.getPost_url();
			String FullimageUrl = new StringBuilder(String.valueOf(fileName)).append(
					"?imageView2/2/w/300/quality/100/interlace/1").toString();

			if (!AppFileManager.get().checkImageFileExit(fileName)) {
				GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(
						FullimageUrl, fileName, new ImageFilePreparedListener());
				packet.sendHttpRequestForBinary(null);
			}
		}
	}
	
	/**
	 * Adds nothing to AppFileObserverAdapter, so download callbacks get the adapter's own
	 * handling.
	 */
	private class ImageFilePreparedListener extends AppFileObserverAdapter {
	}

	/**
	 * The null check lets a failure pass silently when no refresh listener is set.
	 */
	private void getPublicWallDataFailed() {
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				if(refreshListener!=null){
					refreshListener.onRefreshFailed();
				}
			}
		});
	}


	/**
	 * Starts the image requests first, then a background task does the wait so the calling thread
	 * is not held by the sleep.
	 */
	private void getPublicWallDataSuccess() {
		downLoadActPictures();
		// 等待500毫秒后再在UI线程通知刷新完成
		AppCommonUtils.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// An interrupted wait is only logged; the done notice is still posted.
					Log.e(TAG, e.getMessage());
				}
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						if(refreshListener!=null){
							refreshListener.onRefreshDone(conditionBundle);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Maps one item's JSON text onto PublicWallGameBean with Gson; a null result, as Gson gives
	 * for null input, is skipped, and a parse error is logged and drops only that item.
	 */
	private void handlePublicWallGameBean(String currentData) {
		try {
			 Type type = new TypeToken<PublicWallGameBean>() {}.getType();
			 PublicWallGameBean actBean = gson.fromJson(currentData, type);
			 if(actBean!=null){
				 publicWallGameBeans.add(actBean);
				 
			 }
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Copies values by matching each declared field name of PublicWallGameBean to a key in the
	 * item object, skipping the field named screen; matched keys are removed from beanJsonObj and
	 * keys with no field are ignored. Each field gets a String, so a field that is not
	 * String-typed or not accessible makes field.set throw and the whole item is dropped after
	 * logging.
	 */
	private void handlePublicWallNewsBean(JSONObject beanJsonObj) {
		try {
			PublicWallGameBean actBean = new PublicWallGameBean();
			Class<PublicWallGameBean> beanClazz = PublicWallGameBean.class;
			Field[] fields = beanClazz.getDeclaredFields();
			for (Field field : fields) {
				String fieldName = field.getName();
				if(fieldName.equals("screen")){
					continue;
				}
				if (JSONUtil.hasKey(fieldName, beanJsonObj)) {
					String value = JSONUtil.getStringFromJsonThenRemove(
							fieldName, beanJsonObj);
					field.set(actBean, value);
				} 
			}
			if(actBean!=null){
				 publicWallGameBeans.add(actBean);
				 
			 }
		
			
		}  catch (Exception e) {
			Log.e(TAG, e.getMessage());

		}
	}
	
	
	public boolean parseJSONData(String jsonData) {
		Boolean flag = false;
		JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

		// Reset first so a reply without a code fails instead of reusing the previous code;
		// equalsIgnoreCase returns false for a null code.
		setCode(null);
		if (JSONUtil.hasKey("code", jsonObj)) {
			setCode(JSONUtil.getStringFromJson("code", jsonObj)); 
		}
		
		if (!CODE_SUCCESS.equalsIgnoreCase(code)) {
			getPublicWallDataFailed();
		} else {
			if (JSONUtil.hasKey("msg",jsonObj)) {
				setMsg(JSONUtil.getStringFromJson("msg", jsonObj)); 
			}
			if (JSONUtil.hasKey("data",jsonObj)) {
				// A fresh bundle and an emptied list whenever data is present, so items from an
				// earlier page never carry over.
				this.conditionBundle = new Bundle();
				publicWallGameBeans.clear();
				JSONObject dataJsonObj = null;
				try {
					// A data value that is not a JSONObject makes the cast throw, which is
					// reported as a failure and returns false.
					dataJsonObj = (JSONObject) JSONUtil
							.getObjectFromJsonThenRemove("data", jsonObj);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					getPublicWallDataFailed();
					return flag;
				}
				
				
				
				// Each value under data is the text of one item object; for data
				// {"a":{...},"b":{...}} two beans are added, in the order the keys enumerate.
				Enumeration<String> dataKeys = dataJsonObj.keys();
				// An empty data object counts as a failure, not as an empty page.
				if(dataKeys.hasMoreElements()){
					while (dataKeys.hasMoreElements()) {
						String key = dataKeys.nextElement();
						String currentData = JSONUtil.getStringFromJson(key, dataJsonObj);
						JSONObject beanJsonObj =  (JSONObject) JSONUtil.createJSONObject(currentData);
						handlePublicWallNewsBean(beanJsonObj);
						
					}
				}else{
					getPublicWallDataFailed();
					return flag;
				}
			   
				
				

				publicWallActListBean
						.setPublicWallItemBeans(publicWallGameBeans);

				conditionBundle.putSerializable(
						"refresh_not_condition_bundle",
						publicWallActListBean);

				// True only for a success code plus a non-empty data object; each false return in
				// this method has already posted onRefreshFailed.
				flag = true;
			}else{
				getPublicWallDataFailed();
			}
			
		}
		return flag;
	}
	

	private class PublicWallActivityJsonObserver extends
			AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			getPublicWallDataSuccess();
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean operateResult = false;
			// A null reply returns false without notifying the listener.
			if (jsonData == null) {
				Log.i(TAG, "Get a null json data object");
			} else {
				Log.e("beginto parse a Json-String", jsonData);
				try {
					operateResult = parseJSONData(jsonData);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					getPublicWallDataFailed();
				}
			}
			return operateResult;
		}
	}
	
	


}
