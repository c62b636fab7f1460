/*
 * Shows the records screen as three pages in a ViewPager, with total, income and outpay at indexes
 * 0, 1 and 2, and a text label and an indicator image for each. Labels and pager stay in step both
 * ways: tapping a label sets the pager's current page, and each page change calls
 * updateTabIndicatorByPosition to highlight the matching label and indicator. initViews sets the
 * title, then binds the labels, then builds the pager, then the action bar.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.fragments.records.RecordsBaseFragment;
import com.torbelia.app.fragments.records.RecordsIncomeFragment;
import com.torbelia.app.fragments.records.RecordsOutpayFragment;

import java.util.ArrayList;

public class RecordsActivity extends CommonActivity {

	
	protected static final String TAG = RecordsActivity.class.getName();

	private RecordsBaseFragment incomeFragment;
	private RecordsBaseFragment outPayFragment;
	private RecordsBaseFragment totalFragment;
 

	private ViewPager viewPager;
	private final ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private RecordsFragmentPagerAdapter adaper;

 
	private TextView tvTotalType;
	private TextView tvIncomeType;
	private TextView tvOutPayType;
	
	private ImageView ivTotalIndicator;
	private ImageView ivIncomeIndicator;
	private ImageView ivOutpayIndicator;
	
	private final RecordsTypeClickListner recordsTypeClickListner= new RecordsTypeClickListner();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records);

		this.initViews();
	}

 
	/**
	 * Position 0 maps to case 1, so positions 0 to 2 select total, income and outpay, and any
	 * other position gets only the reset from clearAllRecordsTypeIndicatorSrc. Each case gives the
	 * chosen label the highlight colour and the other two the plain colour.
	 */
	@SuppressLint("ResourceAsColor")
	public void updateTabIndicatorByPosition(int position) {
		final int imageNum = position + 1;

		clearAllRecordsTypeIndicatorSrc();

		switch (imageNum) {
		case 1:
			this.ivTotalIndicator.setImageResource(R.color.pitch_on_color);
			this.tvTotalType.setTextColor(getResources().getColor(R.color.pitch_on_color));
			
			this.tvIncomeType.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			this.tvOutPayType.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			break;

		case 2:
			this.ivIncomeIndicator.setImageResource(R.color.pitch_on_color);
			this.tvIncomeType.setTextColor(getResources().getColor(R.color.pitch_on_color));
			
			this.tvTotalType.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			this.tvOutPayType.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			break;

		case 3:
			this.ivOutpayIndicator.setImageResource(R.color.pitch_on_color);	
			this.tvOutPayType.setTextColor(getResources().getColor(R.color.pitch_on_color));
			
			this.tvTotalType.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			this.tvIncomeType.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			break;

		default:
			break;
		}

	}

	protected void initViews() {
		try {

			// The title is assigned before the other views and the action bar are built.
			this.title = getResources().getString(R.string.records_actionbar_title);
			
			this.initOtherView();
			this.initPagerView();
			this.initActionBar();

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	 
	/**
	 * Resets all three indicators to white before one is highlighted; any exception is logged, and
	 * the caller carries on.
	 */
	@SuppressLint("ResourceAsColor")
	private void clearAllRecordsTypeIndicatorSrc() {
		try {
			
			this.ivTotalIndicator.setImageResource(R.color.white);
			this.ivIncomeIndicator.setImageResource(R.color.white);
			this.ivOutpayIndicator.setImageResource(R.color.white);
			
			this.tvTotalType.setTextColor(R.color.black);
			this.tvIncomeType.setTextColor(R.color.black);
			this.tvOutPayType.setTextColor(R.color.black);
					
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}
	

	/**
	 * Binds the labels and indicators that the page-change and click listeners read, then applies
	 * the starting highlight for the total tab.
	 */
	private void initOtherView() {
		try {
 
			this.tvTotalType = (TextView) this.findViewById(R.id.tv_my_records_total_type);
			this.tvIncomeType = (TextView) this.findViewById(R.id.tv_my_records_income_type);
			this.tvOutPayType = (TextView) this.findViewById(R.id.tv_my_records_outpay_type);
			
			this.ivTotalIndicator = (ImageView) this.findViewById(R.id.iv_tab_my_records_total);
			this.ivIncomeIndicator = (ImageView) this.findViewById(R.id.iv_tab_my_records_income);
			this.ivOutpayIndicator = (ImageView) this.findViewById(R.id.iv_tab_my_records_outpay);
			
			this.initRecordsTypeIndicators();
			
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	

	private void initPagerView() {

		this.viewPager = (ViewPager) findViewById(R.id.vp_my_records_content);
		
		
		// The order of these adds fixes each fragment's page index, which the click listener and
		// updateTabIndicatorByPosition rely on: total 0, income 1, outpay 2.
		this.totalFragment = new RecordsBaseFragment();
		this.fragmentList.add(this.totalFragment);
		
		this.incomeFragment =new RecordsIncomeFragment();
		this.fragmentList.add(this.incomeFragment);
		
		this.outPayFragment = new RecordsOutpayFragment();
		this.fragmentList.add(outPayFragment);

		
 
		adaper = new RecordsFragmentPagerAdapter(getSupportFragmentManager(), this.fragmentList);
		viewPager.setAdapter(adaper);
		// The change listener is attached after setCurrentItem(0), so the starting highlight comes
		// from initRecordsTypeIndicators and not from onPageSelected.
		this.viewPager.setCurrentItem(0);
		this.viewPager.setOnPageChangeListener(new RecordsOnPageChangeListener());
		// With three pages, a limit of 2 keeps both other pages alive from any page, so no
		// fragment is torn down while swiping.
		this.viewPager.setOffscreenPageLimit(2);
		

	}
	
	
	@SuppressLint("ResourceAsColor")
	private void initRecordsTypeIndicators() {
		
		// Starts with the total tab highlighted to match page 0, and wires one shared listener to
		// all three labels.
		this.ivTotalIndicator.setImageResource(R.color.pitch_on_color);
		this.ivIncomeIndicator.setImageResource(R.color.white);
		this.ivOutpayIndicator.setImageResource(R.color.white);
		
		this.tvTotalType.setTextColor(getResources().getColor(R.color.pitch_on_color));
		this.tvIncomeType.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
		this.tvOutPayType.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
		
		
		this.tvTotalType.setOnClickListener(this.recordsTypeClickListner);
		this.tvIncomeType.setOnClickListener(this.recordsTypeClickListner);
		this.tvOutPayType.setOnClickListener(this.recordsTypeClickListner);
	}
	
	

	/**
	 * Serves fragments from the activity's list, so list order sets page order.
	 */
	class RecordsFragmentPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> list;

		public RecordsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		
		/**
		 * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
		 * drops and re-instantiates each page.
		 */
		@Override
		public int getItemPosition(Object object) { 
		    return POSITION_NONE; 
		} 


	}

	class RecordsOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			RecordsActivity.this.updateTabIndicatorByPosition(position);

		}

	}
	
	class RecordsTypeClickListner implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Labels are matched by identity against the three bound views; a click from any other
			// view does nothing.
			if (v == tvTotalType) {
				RecordsActivity.this.viewPager.setCurrentItem(0);
			}
			else	if (v == tvIncomeType) {
				RecordsActivity.this.viewPager.setCurrentItem(1);
			}
			else	if (v == tvOutPayType) {
				RecordsActivity.this.viewPager.setCurrentItem(2);
			}
		}
	}
	

}
