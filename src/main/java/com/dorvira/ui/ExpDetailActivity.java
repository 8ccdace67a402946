/*
 * Shows tracking details for a shipment number, reached in one of two ways. When fromType is
 * "history", the list of past queries ("hisorys") and the selected entry ("hisory") come from the
 * intent, the selected entry's index is found, and zuofanye and youfanye page through the list,
 * stopping at its ends. When fromType is absent, the number from "expNo", or "scanCode" if
 * present, is looked up with AsynHttpExpQuery. The bianji button opens a dialog whose text
 * AsynHttpExpAlias sends as the alias of the current history entry. On "E005" either task reloads
 * the refresh token and calls HttpManager.getRefreashToken with its own callback, which stores the
 * new token and reruns the same request.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.adapter.QueryExpAdapter;
import com.dorvira.app.AppContext;
import com.dorvira.entity.AliasHistoryResultBean;
import com.dorvira.entity.ExpressBean;
import com.dorvira.entity.HisTory;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.widget.CustomDialog;
import com.dorvira.widget.SpotsDialog;

import java.util.List;

/**
 * 查单详情
 *
 */
public class ExpDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView beiZhu;
	private TextView expName;
	private TextView expNo;
	private TextView bianji;
	private TextView zuofanye;
	private TextView youfanye;
	private TextView fenxiang;
	private ListView expLv;
	private ActionBar actionBar;
	private ImageView iv_back;
	private TextView iv_zhuce_btn;
	private TextView action_title;
	private QueryExpAdapter queryExpAdapter;
	/**
	 * Shipment number sent by AsynHttpExpQuery.
	 */
	private String expBunNo;
	private String fromType;
	private HisTory history;
	private List<HisTory> historys;
	private LinearLayout isYincang;
	/**
	 * Index into historys of the entry on screen; paging and alias edits apply to this entry.
	 */
	private int hisIndex = 0;
	private CustomDialog.Builder ibuilder;
	private EditText etBeiZhu;//备注信息
	 /**
	  * Inflated once in init and reused by every edit dialog, so etBeiZhu keeps the last text
	  * typed.
	  */
	 private View beizhuRl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exp_detail_layout);
		initCustomActionBar();
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			expBunNo = bun.getString("expNo");
			String scanCode = bun.getString("scanCode");
			// A scanned code takes precedence over the passed number.
			if (scanCode != null) {
				expBunNo = scanCode;
			}
			fromType = bun.getString("fromType");
			if (fromType != null) {
				if (fromType.equals("history")) {
					// 取得传过来的对象集合
					historys = (List<HisTory>) getIntent().getSerializableExtra("hisorys");
					history = (HisTory) getIntent().getSerializableExtra("hisory");
					// The loop does not break, so if a number appears more than once the last
					// match is selected.
					for (int i = 0; i < historys.size(); i++) {
						if (historys.get(i).getExpressNumber().equals(history.getExpressNumber())) {
							hisIndex = i;
						}
					}
				}

			} else {
				// Only runs when fromType is absent; history mode shows the stored data instead of
				// querying.
				new AsynHttpExpQuery().execute();
			}
		}
		// Runs after the extras are read because it branches on fromType and reads history.
		init();
		addListeners();
	}

	private void addListeners() {
		bianji.setOnClickListener(this);
		zuofanye.setOnClickListener(this);
		youfanye.setOnClickListener(this);
	}

	private void initCustomActionBar() {
		actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		iv_back = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);

		action_title = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
		action_title.setText("我要查件");
		iv_back.setOnClickListener(this);

	}

	private void init() {
		beiZhu = (TextView) findViewById(R.id.beiZhu);
		expName = (TextView) findViewById(R.id.expName);
		expNo = (TextView) findViewById(R.id.expNo);
		bianji = (TextView) findViewById(R.id.bianji);
		zuofanye = (TextView) findViewById(R.id.zuofanye);
		youfanye = (TextView) findViewById(R.id.youfanye);
		fenxiang = (TextView) findViewById(R.id.fenxiang);
		isYincang = (LinearLayout) findViewById(R.id.isYincang);
		beizhuRl = getLayoutInflater().inflate(R.layout.dialog_layout,null);
		etBeiZhu = (EditText) beizhuRl.findViewById(R.id.et_input_beizhu);
		// The isYincang section is shown in history mode and hidden when fromType is absent.
		if (fromType != null) {
			if (fromType.equals("history")) {
				isYincang.setVisibility(View.VISIBLE);
				beiZhu.setText(history.getAlias());
				expName.setText(history.getExName() + " :");
				expNo.setText(history.getExpressNumber());
			}
		} else {
			isYincang.setVisibility(View.GONE);
		}
		expLv = (ListView) findViewById(R.id.expLv);
		// Seeded with the selected entry's tracking data in history mode, otherwise empty until
		// the query returns.
		if (historys != null) {
			queryExpAdapter = new QueryExpAdapter(history.getData(), this);
		} else {
			queryExpAdapter = new QueryExpAdapter(null, this);
		}
		expLv.setAdapter(queryExpAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bianji:
			showDialog();
			break;
		case R.id.zuofanye:
			// Clamped at the start: pressing left at index 0 gives -1, which is reset to 0.
			hisIndex--;
			if (hisIndex <= 0) {
				hisIndex = 0;
			}
			beiZhu.setText(historys.get(hisIndex).getAlias());
			expName.setText(historys.get(hisIndex).getExName() + " :");
			expNo.setText(historys.get(hisIndex).getExpressNumber());
			queryExpAdapter.changeData(historys.get(hisIndex).getData());
			break;
		case R.id.youfanye:
			hisIndex++;
			// Clamped at the end: with 3 entries, pressing right at index 2 gives 3, which is
			// reset to 2.
			if (hisIndex >= historys.size() - 1) {
				hisIndex = historys.size() - 1;
			}
			beiZhu.setText(historys.get(hisIndex).getAlias());
			expName.setText(historys.get(hisIndex).getExName() + " :");
			expNo.setText(historys.get(hisIndex).getExpressNumber());
			queryExpAdapter.changeData(historys.get(hisIndex).getData());
			break;
		}
	}

	public void showDialog(){
		// A view can have only one parent, so it is detached from the previous dialog before being
		// set on a new one; otherwise reopening the dialog would fail.
		if (beizhuRl.getParent() != null) {
			((ViewGroup) beizhuRl.getParent()).removeView(beizhuRl);
		}
        new AlertDialog.Builder(this)
        .setTitle("编辑备注")
        .setView(beizhuRl)
        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Empty text sends nothing; the dialog simply closes.
            	if( !TextUtils.isEmpty(etBeiZhu.getText().toString()) )
               	 new AsynHttpExpAlias().execute(etBeiZhu.getText().toString());
            }
        }).setNegativeButton("取消", null)
        .show();
    }
	
	/**
	 * Used by AsynHttpExpQuery; after storing the new token it repeats the shipment query.
	 */
	public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() {

		@Override
		public void onRefreashToken(RefreashTokenBean b) {
			AppContext.token = b.getToken();
			new AsynHttpExpQuery().execute();
		}
	};
	
	/**
	 * Used by AsynHttpExpAlias; it resends whatever text the dialog holds at refresh time.
	 */
	public RefreashTokenCallBack aCallBack = new RefreashTokenCallBack() {

		@Override
		public void onRefreashToken(RefreashTokenBean b) {
			AppContext.token = b.getToken();
			new AsynHttpExpAlias().execute(etBeiZhu.getText().toString());
		}
	};
	
	class AsynHttpExpAlias extends AsyncTask<String, String, String> {
		private SpotsDialog dialog = new SpotsDialog(ExpDetailActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The alias goes to the entry at hisIndex when the background work runs, with the
			// dialog text as params[0].
			String resultStr = HttpManager.expressHistoryAlias(AppContext.token,
													 historys.get(hisIndex).getExpressNumber(), 
													 params[0],"");
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gosn = new Gson();
			AliasHistoryResultBean bean = gosn.fromJson(result, AliasHistoryResultBean.class);
			if (bean != null) {
				if(bean.getCode().equals("0000")){
					// Updating both the label and the in-memory entry means paging away and back
					// still shows the new alias.
					beiZhu.setText(etBeiZhu.getText().toString());
					historys.get(hisIndex).setAlias(etBeiZhu.getText().toString());
				    if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} else if(bean.getCode().equals("E005")) {
					// Token expired: the progress dialog is closed before the refresh, since the
					// retry shows its own.
					dialog.dismiss();
					String refreshToken = getSharedPreferences("accountInfo", MODE_PRIVATE).getString("refreshToken", null);
				    AppContext.refreashToken = refreshToken;
					HttpManager.getRefreashToken(aCallBack);
				} else {
					dialog.dismiss();
					Toast.makeText(ExpDetailActivity.this, "未知错误", Toast.LENGTH_LONG).show();
				}
			}else{
				// A null parse result is reported as a network failure.
				dialog.dismiss();
				Toast.makeText(ExpDetailActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();	
			}
		}
	}
	
	class AsynHttpExpQuery extends AsyncTask<String, String, String> {
		private SpotsDialog dialog = new SpotsDialog(ExpDetailActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Queries expBunNo with the current token; the other arguments are empty strings.
			String resultStr = HttpManager.expressQuery(AppContext.token, "", expBunNo, "");
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gosn = new Gson();
			ExpressBean bean = gosn.fromJson(result, ExpressBean.class);
			if (bean != null) {
				if(bean.getCode().equals("0000")){
					// On success the tracking list and the courier name and number headers are
					// replaced.
					queryExpAdapter.changeData(bean.getData());
					expName.setText(bean.getExName());
					expNo.setText(bean.getExpressNumber());
				    if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				if(bean.getCode().equals("E005")) {
					dialog.dismiss();
					String refreshToken = getSharedPreferences("accountInfo", MODE_PRIVATE).getString("refreshToken", null);
				    AppContext.refreashToken = refreshToken;
					HttpManager.getRefreashToken(mCallBack);
				}
				// The separate checks give each code one outcome: "0000" and "E005" are handled
				// above, "fail" shows an expired or not-found message, and any other code shows a
				// generic error.
				if(bean.getCode().equals("fail")) {
					dialog.dismiss();
					Toast.makeText(ExpDetailActivity.this, "单号已过期或不存在", Toast.LENGTH_LONG).show();	
				} else if (!bean.getCode().equals("0000") && !bean.getCode().equals("E005")) {
					dialog.dismiss();
					Toast.makeText(ExpDetailActivity.this, "未知错误", Toast.LENGTH_LONG).show();
				}
			}else{
				dialog.dismiss();
				Toast.makeText(ExpDetailActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();	
			}
		}

	}
}
