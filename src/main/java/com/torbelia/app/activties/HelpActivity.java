/*
 * Shows a two-page help screen: a ViewPager holding a question fragment and a subtool fragment,
 * under a tab strip of two image indicators and two text labels. onCreate inflates the layout, and
 * initViews then binds the action bar, the tab views and the pager, in that order, because the
 * pager's listener recolors views that must already be bound. Tapping a label moves the pager
 * through HelpsTypeClickListner. Each page change comes back through HelpsOnPageChangeListener to
 * recolor the tabs, so the pager's current item decides which tab looks selected.
 */
package com.torbelia.app.activties;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.fragments.helps.HelpsQuestionFragment;
import com.torbelia.app.fragments.helps.HelpsSubtoolFragment;

import java.util.ArrayList;

public class HelpActivity extends CommonActivity {
	private HelpsQuestionFragment helpsQuestionFragment;
	private HelpsSubtoolFragment helpsSubtoolFragment;

	/**
	 * Shared by reference with the adapter. Its order fixes the page indices: 0 is the question
	 * fragment and 1 is the subtool fragment, which the click listener and the indicator switch
	 * rely on.
	 */
	private final ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private ViewPager vpHelpContent;
	private HelpsFragmentPagerAdapter adaper;
	/**
	 * One instance serves both labels and tells them apart by comparing view references.
	 */
	private final HelpsTypeClickListner helpsTypeClickListner = new HelpsTypeClickListner();
	// 帮助类型tab指示标
	private ImageView ivTabHelpTotal,ivTabSubtool,ivHotALogo;
	// 帮助类型tab文字指示
	private TextView tvHelpTotalType,tvSubtoolType,tvHotAnswerA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);

		initViews();
	}

	/**
	 * 初始化各组件
	 */
	private void initViews() {
		try {
			// isShowMenu and title are set before initActionBar runs, because initActionBar reads
			// title for the custom bar text.
			isShowMenu = false;
			title = getResources().getString(R.string.help_title);

			initActionBar();
			initOtherView();
			initPagerView();

		} catch (Exception e) {

		}

	}

	/**
	 * 初始化顶层导航
	 */
	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		// setDisplayOptions replaces the whole display flag mask, so it overrides the flag that
		// the line above cleared.
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);

		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView ivActionbarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		// INVISIBLE rather than GONE keeps the menu icon's layout space.
		ivActionbarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(this.title);
		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});

	}

	/**
	 * 根据当前的viewpager位置来更新下面的指示器
	 */
	public void updateTabIndicatorByPosition(int position) {
		// Every indicator is reset first, so only the matching case below leaves one highlighted.
		// The +1 maps page 0 to case 1. A position other than 0 or 1 matches no case and leaves
		// both tabs reset, with white images and black text.
		clearAllHelpsTypeIndicatorSrc();
		int imageNum = position + 1;
		switch (imageNum) {
		case 1:
			ivTabHelpTotal
					.setImageResource(R.color.pitch_on_color);
			tvHelpTotalType.setTextColor(getResources().getColor(
					R.color.pitch_on_color));
			tvSubtoolType.setTextColor(getResources().getColor(
					R.color.not_pitch_on_color));
			break;
		case 2:
			ivTabSubtool
					.setImageResource(R.color.pitch_on_color);
			tvSubtoolType.setTextColor(getResources().getColor(
					R.color.pitch_on_color));
			tvHelpTotalType.setTextColor(getResources().getColor(
					R.color.not_pitch_on_color));
			break;
		}
	}

	/**
	 * 清空帮助类型指示器图片
	 */
	private void clearAllHelpsTypeIndicatorSrc() {
		try {
			// An exception here, for example before the views are bound, is logged under
			// RecordsActivity's tag instead of being thrown.
			ivTabHelpTotal.setImageResource(R.color.white);
			ivTabSubtool.setImageResource(R.color.white);
			tvHelpTotalType.setTextColor(getResources().getColor(R.color.black));
			tvSubtoolType.setTextColor(getResources().getColor(R.color.black));
		} catch (Exception e) {
			Log.e(RecordsActivity.TAG, e.getMessage());
		}
	}

	
	/**
	 * activity的主体内容的视图
	 */
	private void initOtherView() {
		// 绑定Views
		tvHelpTotalType = (TextView) findViewById(R.id.tv_help_total_type);
		ivTabHelpTotal = (ImageView) findViewById(R.id.iv_tab_help_total);
		tvSubtoolType = (TextView) findViewById(R.id.tv_subtool_type);
		ivTabSubtool = (ImageView) findViewById(R.id.iv_tab_subtool);
		// 修改其样式
		tvHelpTotalType.setText("Q&A");
		initHelpsTypeIndicators();
	}

	/**
	 * 初始化各个帮助标题的按钮指示器
	 */
	private void initHelpsTypeIndicators() {
		// Paints the first tab as selected to match pager item 0. The page listener is attached
		// only after setCurrentItem(0), so no page-selected callback draws this initial state.
		ivTabHelpTotal
				.setImageResource(R.color.pitch_on_color);
		ivTabSubtool.setImageResource(R.color.white);
		tvHelpTotalType.setTextColor(getResources().getColor(
				R.color.pitch_on_color));
		tvSubtoolType.setTextColor(getResources().getColor(
				R.color.not_pitch_on_color));

		tvHelpTotalType.setOnClickListener(helpsTypeClickListner);
		tvSubtoolType.setOnClickListener(helpsTypeClickListner);
	}

	/**
	 * 初始化viewpager
	 */
	private void initPagerView() {
		vpHelpContent = (ViewPager) findViewById(R.id.vp_help_content);
		helpsQuestionFragment = new HelpsQuestionFragment();
		fragmentList.add(helpsQuestionFragment);

		helpsSubtoolFragment = new HelpsSubtoolFragment();
		fragmentList.add(helpsSubtoolFragment);

		// 给ViewPager设置适配器
		adaper = new HelpsFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList);
		vpHelpContent.setAdapter(adaper);
		vpHelpContent.setCurrentItem(0);
		vpHelpContent.setOnPageChangeListener(new HelpsOnPageChangeListener());
		// With two pages and a limit of 1, both fragments stay created whichever page is shown.
		vpHelpContent.setOffscreenPageLimit(1);
	}

	/**
	 * viewpager页面改变监听事件
	 * 
	 */
	class HelpsOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			HelpActivity.this.updateTabIndicatorByPosition(position);
		}

	}

	/**
	 * 帮助页面viewPager的适配器
	 * 
	 * 
	 */
	class HelpsFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> list;

		public HelpsFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> list) {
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

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed when notifyDataSetChanged
			// is called, and request it again.
			return POSITION_NONE;
		}
	}

	/**
	 * 各帮助类型指示器点击处理
	 * 
	 * 
	 */
	class HelpsTypeClickListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the two bound labels are matched, by identity. Clicks from any other view
			// change nothing.
			if (v == tvHelpTotalType) {
				vpHelpContent.setCurrentItem(0);
			} else if (v == tvSubtoolType) {
				vpHelpContent.setCurrentItem(1);
			}
		}

	}
}
