/*
 * Hosts the main screen: four fragment pages in a tab host, switched by a bottom row of radio
 * buttons. onCreate builds the custom action bar, adds one tab per ClassTab entry, then listens
 * for radio changes. onStart fills in the action bar title and hides its two side controls. Each
 * radio selection shows the tab at the matching index, gives the chosen button the selected icon
 * and orange text, and gives the other three the unselected look; the back key asks for
 * confirmation before finishing.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.dorvira.fragments.FeedBack;
import com.dorvira.fragments.FirstPage;
import com.dorvira.fragments.QueryExp;
import com.dorvira.fragments.SelfInformation;
import com.dorvira.widget.TabFragmentHost;

/**
 * The activity is its own listener for the bottom radio group, so onCheckedChanged drives all tab
 * switching.
 */
public class HomeActivity extends BaseActivity implements
		OnCheckedChangeListener {
	/**
	 * Tab indices 0 to 3 follow the order of ClassTab, and onCheckedChanged relies on that order.
	 */
	private TabFragmentHost mTabHost;

	// 底部按钮
	private RadioGroup tabs;

	// 首页
	private RadioButton firstPage;

	/**
	 * Second bottom button; selecting it shows tab index 1, which is the QueryExp page.
	 */
	private RadioButton message;

	// 意见反馈
	private RadioButton feedBack;

	// 我的
	private RadioButton setting;

	// ActionBar
	private ActionBar actionBar;

	public static String isFromWhat = "";

	// 标题
	private TextView action_title;
	private ImageView iv_back;
	private TextView iv_zhuce_btn;

	// 四个切换界面
    private Class<?> ClassTab[] = { FirstPage.class, QueryExp.class,
			FeedBack.class, SelfInformation.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// The custom view has to be set here because onStart looks up views inside it.
		initCustomActionBar();
		setupView();
		// Must come after setupView, which is what assigns tabs.
		addListeners();
	}

	private void addListeners() {
		tabs.setOnCheckedChangeListener(this);
	}

	private void initCustomActionBar() {
		actionBar = getActionBar();
		if (actionBar != null) {
			// Passing only DISPLAY_SHOW_CUSTOM replaces all other display options, so only the
			// custom layout is shown.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate, so the custom view is already in place; these lookups
		// repeat on every start.
		iv_back = (ImageView) actionBar.getCustomView().findViewById(
				R.id.iv_back);
		iv_back.setVisibility(View.INVISIBLE);
		
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(
				R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.action_title);
		action_title.setText("社区蜂潮");
	}

	private void setupView() {
		mTabHost = (TabFragmentHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				android.R.id.tabcontent);
		// Tabs are added only after the host has been given its fragment manager and content
		// container.
		InitTabView();

		tabs = (RadioGroup) findViewById(R.id.tabs);
		firstPage = (RadioButton) findViewById(R.id.first_page);
		message = (RadioButton) findViewById(R.id.message);
		feedBack = (RadioButton) findViewById(R.id.feed_back);
		setting = (RadioButton) findViewById(R.id.setting);
	}

	private void InitTabView() {
		Bundle bundle = new Bundle();
		// Each tab uses its loop index as both tag and indicator, so ClassTab[2] gets tag "2"; the
		// same Bundle object is passed to every tab.
		for (int i = 0; i < ClassTab.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec(i + "").setIndicator(i + ""),
					ClassTab[i], bundle);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		MenuItem item = menu.findItem(R.id.action_settings);
		// The settings item is hidden, but returning true still shows the rest of the menu.
		item.setVisible(false);
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case uses the same order: clearTextColor sets all four texts to gray first, then
		// only the chosen button is set orange. Reversing those steps would wipe out the
		// highlight. An id that matches no case changes nothing.
		switch (checkedId) {
		case R.id.first_page:
			mTabHost.setCurrentTab(0);
			clearTextColor();
			firstPage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.first_page_yes), null, null);
			message.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.message_no), null, null);
			feedBack.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.feed_back_no), null, null);
			setting.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.setting_no), null, null);
			firstPage.setTextColor(Color.parseColor("#ff7f00"));
			break;
		case R.id.message:
			mTabHost.setCurrentTab(1);
			
			clearTextColor();
			firstPage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.first_page_no), null, null);
			message.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.message_yes), null, null);
			feedBack.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.feed_back_no), null, null);
			setting.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.setting_no), null, null);
			message.setTextColor(Color.parseColor("#ff7f00"));
			break;
		case R.id.feed_back:
			mTabHost.setCurrentTab(2);
            clearTextColor();
			firstPage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.first_page_no), null, null);
			message.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.message_no), null, null);
			feedBack.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.feed_back_yes), null, null);
			setting.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.setting_no), null, null);
			feedBack.setTextColor(Color.parseColor("#ff7f00"));
			break;
		case R.id.setting:
			mTabHost.setCurrentTab(3);
			clearTextColor();
			firstPage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.first_page_no), null, null);
			message.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.message_no), null, null);
			feedBack.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.feed_back_no), null, null);
			setting.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.setting_yes), null, null);
			setting.setTextColor(Color.parseColor("#ff7f00"));
			break;
		}
	}
	
	/**
	 * Resets all four buttons to the unselected gray; callers then recolor the selected one.
	 */
	private void clearTextColor(){
		firstPage.setTextColor(Color.parseColor("#999999"));
		message.setTextColor(Color.parseColor("#999999"));
		feedBack.setTextColor(Color.parseColor("#999999"));
		setting.setTextColor(Color.parseColor("#999999"));
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called, so the default key handling is skipped. Every back press
        // opens a new dialog.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            dialog();
            break;
        }
        // Returns false for every key code, including back.
        return false;
    }
    
    /**
     * Builds the exit prompt afresh on each call; only the positive button ends the activity.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示"); 
        builder.setMessage("确定退出系统?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // The empty listener leaves just the dialog's default dismissal, so the user stays on this
        // screen.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        builder.show();
    }
}
