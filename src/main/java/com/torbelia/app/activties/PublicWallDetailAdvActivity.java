/*
 * Shows a public-wall item passed in under the "bean" extra: its title, its date, and its HTML
 * content rendered in a WebView. onCreate stores the bean, and initViews fills the views before it
 * sets up the action bar. The action bar is hidden when the inherited title equals the login title
 * string.
 */
package com.torbelia.app.activties;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.PublicWallGameBean;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class PublicWallDetailAdvActivity extends CommonActivity {

	private static final String TAG = PublicWallDetailAdvActivity.class.getName();
	
	private PublicWallGameBean bean;
	
	private TextView tvTitle;
	private TextView tvDate;
	
	
	private WebView wvContent;

	public PublicWallGameBean getBean() {
		return bean;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_wall_detail_adv);
		
		final PublicWallGameBean tmpBean = (PublicWallGameBean) getIntent().getSerializableExtra("bean");
		this.setBean(tmpBean);
		
		this.initViews();
	}

	
	
	public void setBean(PublicWallGameBean bean) {
		this.bean = bean;
	}
	
	@Override
	protected void initActionBar() {
		final String tmpTitle  =getResources().getString(R.string.login_title);
		
		// When the title matches the login title string, the bar is hidden and no custom view or
		// back button is set up.
		if (this.title !=null && this.title.equalsIgnoreCase(tmpTitle)) {
			
			getSherlock().getActionBar().hide();
			
			return;
		}
		
		getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
		getSherlock().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_share_layout);
		
		TextView tvActionBarTitle = (TextView) this.findViewById(R.id.tv_action_bar_title);
		tvActionBarTitle.setText(this.title);
		
		ImageView ivActionbarBack = (ImageView) this.findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublicWallDetailAdvActivity.this.finish();
			}
		});
	}
 
	
	
	private void initOtherView() {
		
		tvTitle = (TextView) this.findViewById(R.id.tv_public_wall_detail_title);
		tvDate = (TextView) this.findViewById(R.id.tv_public_wall_detail_date);
		
		tvTitle.setText(bean.getTitle());
		
		String dbt = this.bean.getTime();

		// the time is given in seconds
		SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd"); 
		// Seconds are multiplied by 1000 because Date takes milliseconds; a non-numeric time
		// throws, and initViews catches it and skips the action bar setup.
		Long lcc_time = Long.valueOf(dbt);
		String re_StrTime = form.format(new Date(lcc_time * 1000L)); 
		
		tvDate.setText(re_StrTime);
		
		
		final String headerJs = "<script src=\"https://www.portal.example/Public/admin/lib/a.js\"></script>  ";  
		// After load, this script sets the body text colour and caps each image at the window
		// width minus 30 pixels with its height cleared, so a 360-pixel-wide window allows images
		// at most 330 pixels wide; it calls $, which has to come from the header script.
		final String bottumJs = "<script type=\"text/javascript\" charset=\"utf-8\">window.onload=function(){" 
		    + "var windowwidth=$(window).width()-30;" 
		    + "$(\"body\").css({\"color\": \"#333333\"}).find(\"img\").attr(\"height\", \"\").attr(\"max-width\", windowwidth + \"px\").css({\"max-width\": windowwidth + \"px\", height: \"\"});" 
		    + "}</script>"; 
		
		String htmlContent = "<html><body style=\"background-color:transparent\">" + headerJs + this.bean.content + bottumJs + "</body></html>";

		wvContent =  (WebView) this.findViewById(R.id.wv_public_wall_news_content);
		// JavaScript must be enabled for both script tags to run; with a null base URL, relative
		// links in the content have nothing to resolve against.
		wvContent.getSettings().setJavaScriptEnabled(true);
		WebSettings settings = wvContent.getSettings();
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDefaultTextEncodingName("UTF-8");
		wvContent.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
 
	}
	
	private void initViews() {
		try {
			
			this.isShowMenu = true;
			this.initOtherView();
			this.initActionBar();
 
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		

	}
	
	
}
