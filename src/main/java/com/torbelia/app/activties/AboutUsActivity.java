/*
 * Shows the about screen: onCreate loads the layout, turns off the menu flag, takes the title from
 * resources, builds the action bar, finds the text view and appends a tappable link to it.
 * initActionBar swaps in a custom bar whose menu icon is hidden and whose back icon closes the
 * screen.
 */
package com.torbelia.app.activties;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;

/** 
  * @Description  : 关于我们
  */
public class AboutUsActivity extends CommonActivity {

    private TextView tvAboutUsTweetNum;

    private SpannableString spanText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Both fields are set before initActionBar, which reads title for the bar's text.
        isShowMenu = false;
        title = getResources().getString(R.string.title_about_us);

        initActionBar();
        // Must run before the span is appended, since it looks up the text view used below.
        initViews();
        spanText = new SpannableString("@示例工作室");
        // The span runs from 0 to the string's length, so a tap on any character opens the link.
        spanText.setSpan(new URLSpan("http://weibo.example/u/1000000000"), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // append keeps the text already in the layout and puts the link after it.
        tvAboutUsTweetNum.append(spanText);
        // Without a LinkMovementMethod the URLSpan is drawn but taps on it do nothing.
        tvAboutUsTweetNum.setMovementMethod(new LinkMovementMethod());
    }

    private void initViews() {
        this.tvAboutUsTweetNum = (TextView) findViewById(R.id.tv_about_us_tweet_num);
    }

    @Override
    protected void initActionBar() {
        getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
        // setDisplayOptions with a single flag replaces every display option, so after this only
        // the custom view is shown, overriding the line above.
        getSherlock().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);

        TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
        // 菜单按钮
        ImageView ivActionbarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
        // INVISIBLE, unlike GONE, keeps the icon's space in the bar's layout.
        ivActionbarMenu.setVisibility(View.INVISIBLE);
        tvActionBarTitle.setText(title);

        // 后退按钮
        ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
        ivActionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
