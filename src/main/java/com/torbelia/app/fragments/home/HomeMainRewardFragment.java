/*
 * Shows one reward activity page built from a RewardActBean that must be set before the view is
 * created. onCreateView restores today's stored reward-taken flag and last question number from
 * the database into the bean, then initViews fills the main image, date, title and description.
 * Images come from a local file when one exists, or are downloaded, and a listener sets them once
 * the file is written. The game icon goes to fatherActivity with this page's position when that
 * field is non-null. A tap sends an AppAnswer request once per fid when the user's chance count is
 * zero or less, and onResume shows the bean's amount.
 */
package com.torbelia.app.fragments.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.LoginActivity;
import com.torbelia.app.activties.MainActivity;
import com.torbelia.app.activties.MainAnswer;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.fragments.common.CommonFragement;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeMainRewardFragment extends CommonFragement implements MainAnswer.AnswerQuestionListener {

	private static final String TAG = HomeMainRewardFragment.class.getName();
	
	private View view;
	private View viewConten;
	private View viewStartGameActivity;
	
	private TextView tvRewardActTitle, tvRewardActBriefInfo;
	private TextView tvRewardActAmount;
	private RewardActBean actBean;
	private MainActivity fatherActivity;
	
	private ScrollView scroview;
	private int myPosition;
	private TextView tvRewardNum;
	private ImageView ivMainContent;
	
	/**
	 * Each listener is created once per fragment and reused for every request. Its callback reads
	 * actBean when it runs, so it uses whichever bean is set at that moment.
	 */
	private final ImageFilePreparedListener imageListener =  new ImageFilePreparedListener();
	private final RhythmIconPreparedListener rhythemIconListener = new RhythmIconPreparedListener();
	private final ActCheckJsonObserver actCheckJsonObserver = new ActCheckJsonObserver();

	/**
	 * Press (mPosX/mPosY) and release (mCurrentPosX/mCurrentPosY) coordinates in view pixels,
	 * compared on ACTION_UP to tell a tap from a swipe.
	 */
	float mPosX;
	float mPosY;
	float mCurrentPosX;
	float mCurrentPosY;

	public int getMyPosition() {
		return myPosition;
	}
	
	public RewardActBean getMyRewardActBean() {
		return this.actBean;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCorrectAnswer() {
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onWrongAnswer() {
	}
	float amountFloat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_main_reward, container, false);
		
		int width = view.getWidth() + 20;
		
		this.view = view;
		String today;
		 // Today's date string in this pattern, trailing space included, is passed to the table
		 // lookup together with the bean id and user id.
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间	       
        today = formatter.format(curDate);
		RewardActBean  tempbean = null;	
		// Requires setMyRewardActBean to have been called already, since actBean is dereferenced
		// here without a null check.
		tempbean  = AppDatabaseManager.get().getRewardActBeansTable().getRewardActBeanById(this.actBean.get_id(),this.actBean.getUserId(),today);
        // With a stored row, its flag and question number overwrite the bean's own values before
        // any view is filled; with no row the bean keeps what it had.
        if(tempbean !=null){
        	String isGetReward = tempbean.getIsGetRewards();
        	
        	this.actBean.setIsGetRewards(isGetReward);
        	String lastQstNum = tempbean.getLastQstNum();
        	this.actBean.setLastQstNum(lastQstNum);
        }
		// initViews looks everything up through this.view, so that field has to be assigned before
		// this call.
		initViews();
		return view;
	}

	@Override
	public void onDestroy() {
		// The drawable is detached without recycling its bitmap, which other views may still
		// draw, so only the callback and the image view are cleared.
		if (this.ivMainContent != null) {
			Drawable d = this.ivMainContent.getDrawable();
			if (d instanceof BitmapDrawable) {
				d.setCallback(null);
			}

			this.ivMainContent.setImageDrawable(null);
			this.ivMainContent.setImageBitmap(null);
		}

		// 垃圾回收
		System.gc();

		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();

		registerDataListener();
		UserBean userBean = AppContextUtil.getUserInfo();
		
        int num = Integer.parseInt(userBean.getData().chance);
        // tvRewardNum comes from initViews and is null if binding failed before reaching it. The
        // amount is shown in float form, e.g. "3" becomes "3.0" and "12.5" stays "12.5"; a
        // non-numeric amount throws NumberFormatException.
        float falnum = Float.parseFloat(this.actBean.getData().amount);
       tvRewardNum.setText(String.valueOf(falnum));
	   
	}
	
	public void setMyPosition(int myPosition) {
		this.myPosition = myPosition;
	}

	/**
	 * Call before the view is created, because onCreateView, initViews and onResume all read the
	 * bean directly.
	 */
	public void setMyRewardActBean(RewardActBean myRewardActBean) {
		this.actBean = myRewardActBean;
	}
	
	@SuppressLint("ResourceAsColor")
	private void initViews() {
		// Any exception is caught and only logged, so every view after the failing step stays
		// unbound; tvRewardNum is looked up last.
		try {
			this.ivMainContent = (ImageView) view.findViewById(R.id.iv_home_game_reward_image_content);
			
			if (this.ivMainContent != null) {
				
				/*
				 * 设置主图
				 */
				if (this.actBean.getPost_url().equals("fake-reward-act-bean")) {
					// A bean whose post URL equals the "fake-reward-act-bean" marker shows the
					// bundled image for position 1, and that drawable is also handed to the
					// activity as this page's bottom image.
					int resourceId = AppCommonImageUtils.getImageResourceIdByPosition(1);
					this.ivMainContent.setImageResource(resourceId);
					
					/*
					 * 设置壁纸的 ImageView 对象
					 */
					Drawable d = this.ivMainContent.getDrawable();
					if (this.fatherActivity != null)
						this.fatherActivity.setRythemLayoutBottomImage(d, getMyPosition());
					
				} else {
					// The post URL doubles as the local file name. When the file is cached it is
					// decoded at once; otherwise it is downloaded and imageListener sets it after
					// writing.
					if (AppFileManager.get().checkImageFileExit(this.actBean.getPost_url())) {
						String fileName = this.actBean.getPost_url();
						// createFromPath returns null for a missing or undecodable file; the
						// page then shows no main image.
						BitmapDrawable d = (BitmapDrawable) Drawable.createFromPath(AppCommonImageUtils.get().findImageDataPath(fileName));
						if (d != null) {
							Bitmap bmp = d.getBitmap();
							
							int bmpHeight = bmp.getHeight();
							int bmpWidth = bmp.getWidth();
							
							this.ivMainContent.setImageDrawable(d);
						}
					} else {
						// 下载图片文件
						String imageUrl = this.actBean.getPost_url();
						String imageName = this.actBean.getPost_url();

						GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(imageUrl, imageName, this.imageListener);
						packet.sendHttpRequestForBinary(null);
					}
					
					// The game icon follows the same cache-or-download rule. Its drawable goes to
					// the activity under this page's position rather than into this page's views.
					if (AppFileManager.get().checkImageFileExit(this.actBean.getGame_icon())) {
						String fileName = this.actBean.getGame_icon();
						BitmapDrawable d = (BitmapDrawable) Drawable.createFromPath(AppCommonImageUtils.get().findImageDataPath(fileName));

							if (this.fatherActivity != null)
								this.fatherActivity.setRythemLayoutBottomImage(d, this.getMyPosition());
					}else {
						// 下载图片文件
						String imageUrl = this.actBean.getGame_icon();
						String imageName = this.actBean.getGame_icon();

						GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(imageUrl, imageName, this.rhythemIconListener);
						
						packet.sendHttpRequestForBinary(null);
					}
				}
				
			}
			
			/*
			 * 设置 -> 进入游戏
			 */
			this.viewStartGameActivity = view.findViewById(R.id.rl_home_game_reward_total_container);
			
			// 用 OnTouchListener 监听，并且监听 ACTION_DOWN 事件
			this.viewStartGameActivity.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					// Returning true for ACTION_DOWN is what keeps the view receiving the rest of
					// the gesture, including ACTION_UP.
					case MotionEvent.ACTION_DOWN:
						mPosX = event.getX();
						mPosY = event.getY();
						break;
						
					case MotionEvent.ACTION_UP:
						mCurrentPosX = event.getX();
						mCurrentPosY = event.getY();
						
						if ((mCurrentPosX - mPosX > 0) && (Math.abs(mCurrentPosY - mPosY) > 0)) {
							// right
						}
						
						if ((mCurrentPosX - mPosX < 0) && (Math.abs(mCurrentPosY - mPosY) > 0)) {
							// left
						}
						
						// Only the last branch acts. For a press at (100,200) and a release at
						// (105,207), both deltas are under 10, so it counts as a click. A release
						// at (100,215) instead gives dy 15 with dx 0, which matches the "down"
						// branch and starts nothing.
						if ((mCurrentPosY - mPosY > 0) && ( Math.abs(mCurrentPosX - mPosX) < 10)) {
							// down
						} else if ((mCurrentPosY - mPosY < 0) && (Math.abs(mCurrentPosX - mPosX) < 10)) {
							// up
						} else if ((Math.abs(mCurrentPosY - mPosY) < 10) && (Math.abs(mCurrentPosX - mPosX) < 10)) {
							// click, 确保按下和放开的位置是基本上一样的时候，才能认为产生了 onClick 事件
							startGameRewardActivity();
						}
						
						break;
						
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						break;
					}
					
					return true;
				}
			});
			
			this.viewStartGameActivity.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startGameRewardActivity();
				}
			});
			
			RelativeLayout llFragmentInfo = (RelativeLayout) view.findViewById(R.id.ll_fragment_info);
			// The info bar is drawn at 60% opacity over the main image.
			llFragmentInfo.setAlpha(0.6f);
			
			TextView tvMainDate = (TextView) view.findViewById(R.id.tv_main_date);
			
			//时间戳转化为日期格式
			SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
			// stime holds epoch seconds, so it is multiplied by 1000 to get the milliseconds Date
			// expects; for example, 86400 becomes 86400000, one day after the epoch. A non-numeric
			// stime throws here, and the catch leaves the title and description unset.
			Long lcc_time =Long.valueOf(this.actBean.getStime());  
			String  re_StrTime = form.format(new Date(lcc_time*1000)); 
			tvMainDate.setText(re_StrTime);
			
			//设置 标题
			tvRewardActTitle = (TextView) view.findViewById(R.id.tv_home_game_reward_title);
			tvRewardActTitle.setText(this.actBean.getTitle());
			
			//设置具体内容
			
			tvRewardActBriefInfo = (TextView) view.findViewById(R.id.tv_home_game_reward_brief_info);
			tvRewardActBriefInfo.setText(this.actBean.getDesc());
			
			RelativeLayout rl_home_game_reward_outter_container = (RelativeLayout) view.findViewById(R.id.rl_home_game_reward_outter_container);
			// UNSPECIFIED specs measure the container at its natural size, independent of its
			// parent.
			int w = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
			//测量
			rl_home_game_reward_outter_container.measure(w, h);
			int height =rl_home_game_reward_outter_container.getMeasuredHeight();  //获取高度
			int width =rl_home_game_reward_outter_container.getMeasuredWidth();    //获取宽度
			
			tvRewardNum = (TextView) view.findViewById(R.id.tv_home_game_reward_num);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
	
	/**
	 * Acts only when the bean has a screen value, the user's chance count is zero or less, and
	 * this fid is not yet in ListActClick. Chance "0" or "-1" with an unseen fid sends the
	 * request, while chance "2" sends nothing.
	 */
	private void startGameRewardActivity() {
		if (this.actBean.getScreen() != null) {
			UserBean userInfoBean = AppContextUtil.getUserInfo();
			
			int chance  = Integer.parseInt(userInfoBean.getData().chance);
			if(chance <= 0 && !ListActClick.contains(this.actBean.getFid())){
				sendHttpAppAnswer("0","1");	
			}
		}
	}
	
	 //记录点击过的广告
	ArrayList ListActClick = new ArrayList();

	/**
	 * Sends an AppAnswer request with is_correct set to flag, act set to type, is_dcs fixed at
	 * "0", and the bean's rid, fid and amount plus the session id. The reply goes to
	 * actCheckJsonObserver.
	 */
	private void sendHttpAppAnswer(String flag,String type) {
		
		String amount = this.actBean.getAmount();
		String rid = this.actBean.get_id();
		String fid = this.actBean.getFid();
		String isDcs = "0";
		// The fid is recorded before the request is sent, so within this fragment instance later
		// taps skip it even if this request fails.
		ListActClick.add(fid);
		
		UserBean userInfoBean = AppContextUtil.getUserInfo();
		String url = "p.php";
		String userSessionId = userInfoBean.getData().session_id;
		// 组装请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "AppAnswer");
		params.put("act", type);
		params.put("is_dcs", isDcs);
		params.put("rid", rid);
		params.put("fid", fid);
		params.put("amount", amount);
		params.put("is_correct", flag);
		params.put("session_id", userSessionId);	
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, this.actCheckJsonObserver);
		packet.sendHttpRequestForJson(paramsString);		
		
	}
	
	/**
	 * Treats any non-null reply as parsed and any null reply as not parsed; the data itself is
	 * only logged.
	 */
	private class ActCheckJsonObserver extends AppJsonResultObserverAdapter {
		
		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean parsed = false;
			
			if (jsonData == null) {
				Log.i(LoginActivity.TAG, "Get a null json data object");
				parsed = false;
			} else {
				Log.i("beginto parse a Json-String", jsonData);
				
				parsed = true;
			}
			
			return parsed;
		}
	}

	/**
	 * 下载图片完成后的操作
	 * 
	 */
	private class ImageFilePreparedListener extends AppFileObserverAdapter {

		/**
		 * Runs after the downloaded post image is written. It decodes the file named by the
		 * current post URL and puts it in ivMainContent.
		 */
		@Override
		public void onWriteGwImageDataIntoFile() {
			String fileName = HomeMainRewardFragment.this.actBean.getPost_url();
			String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);

			BitmapDrawable d = (BitmapDrawable) Drawable.createFromPath(pathName);
			HomeMainRewardFragment.this.ivMainContent.setImageDrawable(d);
		}
	}

	private class RhythmIconPreparedListener extends AppFileObserverAdapter {
		
		@Override
		public void onWriteGwImageDataIntoFile() {
			String fileName = HomeMainRewardFragment.this.actBean.getGame_icon();
			String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);

			BitmapDrawable d = (BitmapDrawable) Drawable.createFromPath(pathName);
			
			if (fatherActivity != null)
				fatherActivity.setRythemLayoutBottomImage(d, getMyPosition());
		}
	}
	
}
