/*
 * Shows the user's level progress as a dial chart with text above it, plus a three-page ViewPager
 * of task fragments (newer, daily, special) with a matching tab strip. Progress is the exp from
 * AppContextUtil's user info measured against the exp in the coefficient bean that
 * LevelUpHttpHelper holds. initLevelInfoViews, updatePieDataViews and onGraphDraw each repeat that
 * parsing. The activity puts itself in the static DialChartView.onGraphDrawListener so the chart
 * can pull its percentage and labels. It also registers with LevelUpHttpHelper so that
 * onLevelUpDone redraws the chart. The lifecycle callbacks undo both registrations.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.http.LevelUpHttpHelper;
import com.torbelia.app.bean.LevelCoefficientBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.fragments.levelup.LevelUpDailyTaskFragment;
import com.torbelia.app.fragments.levelup.LevelUpNewerTaskFragment;
import com.torbelia.app.fragments.levelup.LevelUpSpecialTaskFragment;
import com.torbelia.app.fragments.levelup.LevelUpTaskBaseFragment;
import com.torbelia.app.tasks.AppTaskManager;
import com.torbelia.app.tasks.AvatarSetTaskToDo;
import com.torbelia.app.view.DialChartView;
import com.torbelia.app.view.graph.OnGraphDrawListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级activty类
 * 
 * 
 */
public class LevelUpActivity extends CommonActivity implements OnGraphDrawListener, LevelUpHttpHelper.LevelUpCompleteListener {
	protected static final String TAG = LevelUpActivity.class.getName();

	/**
	 * Overwritten from user info and the coefficient bean each time level data is read, so a value
	 * passed to the setters below lasts only until the next read.
	 */
	private float currentLevelValue;
	private float nextLevelValue;
	
	private TextView tvToNextLevelInfo;
	private TextView tvCurrentLevelInfo;
	private TextView tvLevelDetailInfo;
	/**
	 * Visible only once the current exp has reached the next-level exp. Its click listener comes
	 * from LevelUpHttpHelper.
	 */
	private RelativeLayout flLevelGotoLevelupContainer;// 用来装升级按钮的的容器（布局）
	// 新手/日常/特殊任务指示标
	private ImageView ivNewerTaskIndicator,ivDailyTaskIndicator,ivSpecialTaskIndicator;
	// 新手/日常/特殊任务文字指示
	private TextView tvNewerTaskType,tvDailyTaskType,tvSpecialTaskType;
	
	private LevelUpDailyTaskFragment levelUpDailyTaskFragment;
	private LevelUpSpecialTaskFragment levelUpSpecialTaskFragment;
	private LevelUpTaskBaseFragment levelUpNewerTaskFragment;
	/**
	 * Page order fixes the indices that the click listener and the indicator switch use: 0 is
	 * newer, 1 is daily and 2 is special.
	 */
	private final ArrayList<android.support.v4.app.Fragment> fragmentList = new ArrayList<android.support.v4.app.Fragment>();
	private ViewPager viewPager;
	private LevelUpTasksFragmentPagerAdapter adaper;
	private final TaskTypeClickListner taskTypeClickListner = new TaskTypeClickListner();
	private DialChartView circleView;

	private View taskAnchorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static field is set before the layout inflates the chart, so it is already in place
		// whenever the chart reads it.
		DialChartView.onGraphDrawListener=this;
		// 软键盘弹出时平移窗口（SOFT_INPUT_ADJUST_PAN）
		getWindow().setSoftInputMode(32);
		setContentView(R.layout.activity_level_up);
		initViews();
		// Sent after initViews, so initLevelInfoViews has already read whichever coefficient bean
		// the helper held before this request.
		LevelUpHttpHelper.get().sendLevelCoefficientHttpPacket();
	}

	@Override
	public void fragmentRefreshFailed() {
		super.fragmentRefreshFailed();
	}

	public float getCurrentLevelValue() {
		return currentLevelValue;
	}

	public float getNextLevelValue() {
		return nextLevelValue;
	}

	
	/**
	 * Null until initOtherView has run.
	 */
	public View getTaskAnchorView() {
		return taskAnchorView;
	}

	/**
	 * 升级完成后的回调，刷新等级数据
	 */
	@Override
	public void onLevelUpDone() {
		updatePieDataViews();
	}

	/**
	 * 更新饼图数据
	 */
	private void updatePieDataViews() {
		// Float.parseFloat throws NumberFormatException if either exp string is not numeric.
		LevelCoefficientBean levelCoefficientBean = LevelUpHttpHelper.get().getGlobalLevelCoefficientBean();
		UserBean userBean = AppContextUtil.getUserInfo();
		currentLevelValue = Float.parseFloat(userBean.getData().exp);
		nextLevelValue = Float.parseFloat(levelCoefficientBean.getExp());
		
		DialChartView.onGraphDrawListener=this;
		float percentage=0.0f;
		// The ratio is capped at 1 once the exp passes the threshold. For example, 45 of 100 gives
		// 0.45, and 130 of 100 gives 1.0.
		if (currentLevelValue>nextLevelValue) {
			percentage=1.0f;
		}else {
			percentage=currentLevelValue/nextLevelValue;
		}
		circleView.setPercentage(percentage);
		List<String> rlabels=new ArrayList<String>();
		// Labels step by 10 up to the truncated threshold. A threshold of 100 gives 0, 10, …, 100
		// (11 labels); a threshold of 95 stops at 90.
		for (int i = 0; i <= (int)nextLevelValue; i+=10) {
			rlabels.add(String.valueOf(i));
		}
		circleView.setRlabels(rlabels);
		// This test uses >= while the cap above uses >, so exp exactly equal to the threshold
		// shows the button and also gives a ratio of exactly 1.
		if (currentLevelValue >= nextLevelValue) {
			flLevelGotoLevelupContainer.setVisibility(View.VISIBLE);
			LevelUpHttpHelper.get().setMyLevelUpCompleteListener(this);
			flLevelGotoLevelupContainer.setOnClickListener(LevelUpHttpHelper.get().getOnLevelUpClickListener());
		}else {
			flLevelGotoLevelupContainer.setVisibility(View.GONE);
		}
		// All chart values are set before both redraw calls.
		circleView.updateView();
		circleView.refreshChart();
		
		// Goes negative once the exp passes the threshold: 130 against 100 shows -30.0. A float
		// always prints with a decimal, for example 55.0.
		float toNext = (nextLevelValue - currentLevelValue);
		String toNextMsg = "\u8ddd\u79bb\u4e0b\u4e00\u7b49\u7ea7\u8fd8\u6709" + String.valueOf(toNext);
		tvToNextLevelInfo.setText(toNextMsg);

		String currentLevelMsg = String.valueOf(currentLevelValue);
		tvCurrentLevelInfo.setText(currentLevelMsg);
	}

	public void setCurrentLevelValue(float currentLevelValue) {
		this.currentLevelValue = currentLevelValue;
	}

	public void setNextLevelValue(float nextLevelValue) {
		this.nextLevelValue = nextLevelValue;
	}

	/**
	 * 根据当前的viewpager位置来更新下面的指示器
	 */
	@SuppressLint("ResourceAsColor")
	public void updateTabIndicatorByPosition(int position) {
		// The +1 maps page 0 to case 1. Indicators are reset first, so only the chosen tab ends up
		// skyblue with yellow text.
		int imageNum = position + 1;
		clearAllTaskTypeIndicatorSrc();
		switch (imageNum) {
		case 1:
			ivNewerTaskIndicator.setImageResource(R.color.skyblue);
			tvNewerTaskType.setTextColor(getResources().getColor(R.color.yellow));
			break;
		case 2:
			ivDailyTaskIndicator.setImageResource(R.color.skyblue);
			tvDailyTaskType.setTextColor(getResources().getColor(R.color.yellow));
			break;
		case 3:
			ivSpecialTaskIndicator.setImageResource(R.color.skyblue);
			tvSpecialTaskType.setTextColor(getResources().getColor(R.color.yellow));
			break;
		}

	}

	/**
	 * 初始化各组件
	 */
	protected void initViews() {
		// Order matters here: initOtherView binds the text views and chart that initLevelInfoViews
		// and later updates use. An exception in any step is logged and skips the remaining ones;
		// initActionBar runs before the level data is read.
		try {
			title = getResources().getString(R.string.level_up_actionbar_title);
			isShowMenu = true;
			initOtherView();
			initPagerView();
			initActionBar();
			initLevelInfoViews();
		} catch (Exception e) {
			Log.e(TAG, "initViews", e);
		}
	}

	/**
	 * 处理头像设置任务选图后的返回结果
	 * 
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int,
	 *      int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Looked up before the switch, for every request code.
		AvatarSetTaskToDo taskToDo = (AvatarSetTaskToDo) AppTaskManager.get().getTaskTodoByTag(AvatarSetTaskToDo.getTag());
		switch (requestCode) {
		// The avatar image result is handled when the picker returned one; data is ignored.
		case AvatarSetTaskToDo.PIC_FROM_LOCALPHOTO:
			try {
				if (resultCode == RESULT_OK)
					taskToDo.postHandleIPhoto();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// Registered in onResume and cleared in onStop, so level-up completions reach this
		// activity only between those two callbacks.
		LevelUpHttpHelper.get().setMyLevelUpCompleteListener(this);
		super.onResume();
	}

	@Override
	protected void onStop(){
		LevelUpHttpHelper.get().setMyLevelUpCompleteListener(null);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the static listener only if it still points here, so a newer instance that
		// registered itself keeps its registration.
		if (DialChartView.onGraphDrawListener == this) {
			DialChartView.onGraphDrawListener = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 清空任务类型指示器图片
	 */
	@SuppressLint("ResourceAsColor")
	private void clearAllTaskTypeIndicatorSrc() {
		try {
			ivNewerTaskIndicator.setImageResource(R.color.white);
			ivDailyTaskIndicator.setImageResource(R.color.white);
			ivSpecialTaskIndicator.setImageResource(R.color.white);
			tvNewerTaskType.setTextColor(getResources().getColor(R.color.black));
			tvDailyTaskType.setTextColor(getResources().getColor(R.color.black));
			tvSpecialTaskType.setTextColor(getResources().getColor(R.color.black));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 先在顶部文字描述显示一下具体文字
	 */
	private void initLevelInfoViews() {

		// Does the same reads as updatePieDataViews but leaves the chart untouched. It runs from
		// initViews after initOtherView has bound the views it sets, and a parse failure here is
		// caught and logged there.
		LevelCoefficientBean levelCoefficientBean = LevelUpHttpHelper.get().getGlobalLevelCoefficientBean();
		UserBean userBean = AppContextUtil.getUserInfo();
		currentLevelValue = Float.parseFloat(userBean.getData().exp);
		nextLevelValue = Float.parseFloat(levelCoefficientBean.getExp());

		if (currentLevelValue >= nextLevelValue) {
			flLevelGotoLevelupContainer.setVisibility(View.VISIBLE);
			LevelUpHttpHelper.get().setMyLevelUpCompleteListener(this);
			flLevelGotoLevelupContainer.setOnClickListener(LevelUpHttpHelper.get().getOnLevelUpClickListener());
		}else {
			flLevelGotoLevelupContainer.setVisibility(View.GONE);
		}

		float toNext = (nextLevelValue - currentLevelValue);
		String toNextMsg = "\u8ddd\u79bb\u4e0b\u4e00\u7b49\u7ea7\u8fd8\u6709" + String.valueOf(toNext);

		tvToNextLevelInfo.setText(toNextMsg);

		String currentLevelMsg = String.valueOf(currentLevelValue);
		tvCurrentLevelInfo.setText(currentLevelMsg);

	}

	/**
	 * 初始化各个等级任务类型的按钮指示器，并且将新手任务预先置为选中状态
	 */
	@SuppressLint("ResourceAsColor")
	private void initLevelUpTaskTypeIndicators() {
		ivNewerTaskIndicator = (ImageView) findViewById(R.id.iv_tab_newer_task);
		ivDailyTaskIndicator = (ImageView) findViewById(R.id.iv_tab_daily_task);
		ivSpecialTaskIndicator = (ImageView) findViewById(R.id.iv_tab_special_task);
		// The newer tab starts selected to match pager item 0. The page listener is attached after
		// setCurrentItem(0), so only this code draws the initial state.
		ivNewerTaskIndicator.setImageResource(R.color.skyblue);
		ivDailyTaskIndicator.setImageResource(R.color.white);
		ivSpecialTaskIndicator.setImageResource(R.color.white);

		tvNewerTaskType = (TextView) findViewById(R.id.tv_level_up_newer_task_type);
		tvDailyTaskType = (TextView) findViewById(R.id.tv_level_up_daily_task_type);
		tvSpecialTaskType = (TextView) findViewById(R.id.tv_level_up_special_task_type);
		tvNewerTaskType.setTextColor(getResources().getColor(R.color.yellow));
		tvDailyTaskType.setTextColor(getResources().getColor(R.color.black));
		tvSpecialTaskType.setTextColor(getResources().getColor(R.color.black));

		tvNewerTaskType.setOnClickListener(taskTypeClickListner);
		tvDailyTaskType.setOnClickListener(taskTypeClickListner);
		tvSpecialTaskType.setOnClickListener(taskTypeClickListner);
	}

	/**
	 * activity的主体内容的视图
	 */
	private void initOtherView() {

		initLevelUpTaskTypeIndicators();
		taskAnchorView = findViewById(R.id.rl_level_up_outter_anchor_view);
		tvToNextLevelInfo = (TextView) findViewById(R.id.tv_level_up_to_next_level);
		tvCurrentLevelInfo = (TextView) findViewById(R.id.tv_level_up_level_content);
		tvLevelDetailInfo = (TextView) findViewById(R.id.tv_level_up_level_detail);
		// Consumes the click and does nothing.
		tvLevelDetailInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		flLevelGotoLevelupContainer = (RelativeLayout) findViewById(R.id.fl_level_goto_level_up_container);
		
		circleView=(DialChartView) findViewById(R.id.circle_view);

	}

	/**
	 * 初始化viewpager
	 */
	private void initPagerView() {
		viewPager = (ViewPager) findViewById(R.id.vp_level_up_tasks);
		levelUpNewerTaskFragment = new LevelUpNewerTaskFragment();
		fragmentList.add(levelUpNewerTaskFragment);

		levelUpDailyTaskFragment = new LevelUpDailyTaskFragment();
		fragmentList.add(levelUpDailyTaskFragment);

		levelUpSpecialTaskFragment = new LevelUpSpecialTaskFragment();
		fragmentList.add(levelUpSpecialTaskFragment);

		// 给ViewPager设置适配器
		adaper = new LevelUpTasksFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adaper);
		// The listener is attached after this line, so selecting the initial item does not call
		// updateTabIndicatorByPosition.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new LevelUpTasksOnPageChangeListener());
		// With three pages, a limit of 2 keeps all three fragments created from any page.
		viewPager.setOffscreenPageLimit(2);
	}

	/**
	 * viewpager页面改变监听事件
	 * 
	 */
	class LevelUpTasksOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			LevelUpActivity.this.updateTabIndicatorByPosition(position);
		}

	}

	/**
	 * 等级任务viewPager的适配器
	 * 
	 * 
	 */
	class LevelUpTasksFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<android.support.v4.app.Fragment> list;

		public LevelUpTasksFragmentPagerAdapter(FragmentManager fm, ArrayList<android.support.v4.app.Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed when notifyDataSetChanged
			// is called, and request it again.
			return POSITION_NONE;
		}
	}

	/**
	 * 各类型的任务指示器点击处理
	 * 
	 * 
	 */
	class TaskTypeClickListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Views are compared by identity against the three bound labels. Any other view is
			// ignored.
			if (v == tvNewerTaskType) {
				viewPager.setCurrentItem(0);
			} else if (v == tvDailyTaskType) {
				viewPager.setCurrentItem(1);
			} else if (v == tvSpecialTaskType) {
				viewPager.setCurrentItem(2);
			}
		}

	}

	/**
	 * DialChartView calls this through the static listener, passing the chart view. It recomputes
	 * the ratio and labels the same way updatePieDataViews does, but only sets them on the given
	 * view, without redrawing or touching the text and the level-up button.
	 */
	@Override
	public void onGraphDraw(View view) {

		LevelCoefficientBean levelCoefficientBean = LevelUpHttpHelper.get().getGlobalLevelCoefficientBean();
		UserBean userBean = AppContextUtil.getUserInfo();
		currentLevelValue = Float.parseFloat(userBean.getData().exp);
		nextLevelValue = Float.parseFloat(levelCoefficientBean.getExp());
		
		// Keeps the static field pointing at this activity after each draw callback.
		DialChartView.onGraphDrawListener=this;
		float percentage=0.0f;
		if (currentLevelValue>nextLevelValue) {
			percentage=1.0f;
		}else {
			percentage=currentLevelValue/nextLevelValue;
		}
		((DialChartView)view).setPercentage(percentage);
		List<String> rlabels=new ArrayList<String>();
		for (int i = 0; i <= (int)nextLevelValue; i+=10) {
			rlabels.add(String.valueOf(i));
		}
		((DialChartView)view).setRlabels(rlabels);
	}
}
