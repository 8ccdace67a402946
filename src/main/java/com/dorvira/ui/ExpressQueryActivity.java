/*
 * Lets the user look up a parcel by number and browse or clear their server-side lookup history. A
 * typed number plus a tap on the search icon opens ExpDetailActivity, and the scan button starts
 * QRCodeActivity, whose returned code fills the input field. Every onResume runs
 * AsynHttpHistoryExpQuery, which stores the server list in historys and hands it to the adapter.
 * Tapping a row forwards that list and the chosen entry, and the delete dialog runs
 * AsynHttpHistoryClear. Both tasks answer code "E005" by refreshing the token through a callback
 * that re-runs the same task.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.adapter.ExpHistoryAdapter;
import com.dorvira.app.AppContext;
import com.dorvira.entity.ExpData;
import com.dorvira.entity.ExpHistory;
import com.dorvira.entity.HisTory;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.widget.CustomDialog;
import com.dorvira.widget.SpotsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpressQueryActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ActionBar actionBar;
	private ImageView iv_back;
	private TextView iv_zhuce_btn, action_title, clearHisTory, danhao_serch_btn;
	private EditText et_danhao;
	private ListView queryExpLv;
	private ImageView serch_iv;
	private List<ExpData> ExpDetailBeans = new ArrayList<ExpData>();
	/**
	 * Filled from the launching intent's extras or from a scan result; only the scan result path
	 * also copies it into et_danhao.
	 */
	private String scanCode;
	private ExpHistory expHistory;
	private CustomDialog.Builder ibuilder;
	private LinearLayout exp_sweep_ll, exp_tv_ll;
	/**
	 * Stays null until the first query returns code "0000", then holds the very list given to the
	 * adapter; checkHisIsNull, the clear task and onItemClick all read it.
	 */
	private List<HisTory> historys;
	private ExpHistoryAdapter queryExpHisAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_exp_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			scanCode = bundle.getString("scanCode");
		}
		initCustomActionBar();
		init();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running the query here rather than in onCreate reloads the history every time the screen
		// comes back to the front, for example after returning from a detail screen.
		new AsynHttpHistoryExpQuery().execute();
	}

	private void init() {
		et_danhao = (EditText) findViewById(R.id.et_danhao);
		danhao_serch_btn = (TextView) findViewById(R.id.danhao_serch_btn);
		clearHisTory = (TextView) findViewById(R.id.clearHisTory);
		serch_iv = (ImageView) findViewById(R.id.serch_iv);
		queryExpLv = (ListView) findViewById(R.id.queryExpLv);
		exp_sweep_ll = (LinearLayout) findViewById(R.id.exp_sweep_ll);
		exp_tv_ll = (LinearLayout) findViewById(R.id.exp_tv_ll);
		// When the home screen's static flag equals "myQueryExp", both exp_sweep_ll and exp_tv_ll
		// are hidden; any other value shows them.
		if (HomeActivity.isFromWhat.equals("myQueryExp")) {
			exp_sweep_ll.setVisibility(View.GONE);
			exp_tv_ll.setVisibility(View.GONE);
		} else {
			exp_sweep_ll.setVisibility(View.VISIBLE);
			exp_tv_ll.setVisibility(View.VISIBLE);
		}
		queryExpLv = (ListView) findViewById(R.id.queryExpLv);
		// The adapter starts without data and is only filled by changeData once the history query
		// succeeds.
		queryExpHisAdapter = new ExpHistoryAdapter(null, this);
		queryExpLv.setAdapter(queryExpHisAdapter);
	}

	private void initCustomActionBar() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The custom views exist only because initCustomActionBar set the custom layout during
		// onCreate, which always runs before onStart; the lookups and listeners are redone on
		// every start.
		iv_back = (ImageView) actionBar.getCustomView().findViewById(
				R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(
				R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.action_title);
		action_title.setText("我要查件");
		addListeners();
	}

	private void addListeners() {
		iv_back.setOnClickListener(this);
		danhao_serch_btn.setOnClickListener(this);
		queryExpLv.setOnItemClickListener(this);
		serch_iv.setOnClickListener(this);
		clearHisTory.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.serch_iv:
			// Trimming means input made only of spaces is treated as empty and nothing is opened.
			String danhao = et_danhao.getText().toString().trim();
			if (danhao != null && !danhao.equals("")) {
				Bundle bun = new Bundle();
				bun.putString("expNo", danhao);
				toActivity(this, ExpDetailActivity.class, bun);
			}

			break;
		case R.id.danhao_serch_btn:
			Intent intent = new Intent(this, QRCodeActivity.class);
			intent.putExtra("first_sweep", "first_sweep");
			// Request code 0 is not checked on return; onActivityResult treats any returned result
			// the same way.
			startActivityForResult(intent, 0);
			break;
		case R.id.clearHisTory:
			showDialog(this);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than RESULT_CANCELED is taken as a scan result.
		if (resultCode != RESULT_CANCELED) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				scanCode = bundle.getString("scanCode");
				et_danhao.setText(scanCode);
			}
		}

	}

	public void showDialog(Context context) {
		ibuilder = new CustomDialog.Builder(context);
		ibuilder.setTitle("提示");
		ibuilder.setMessage("确定要删除吗?");
		// The positive button only dismisses the dialog, while the negative button carries the
		// delete action.
		ibuilder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ibuilder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no loaded history (null or empty list) the server is not called and
						// a toast is shown instead.
						if (checkHisIsNull()) {
							dialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"您没有历史数据", Toast.LENGTH_LONG).show();
						} else {
							dialog.dismiss();
							new AsynHttpHistoryClear().execute();
						}

					}
				});
		ibuilder.create().show();
	}

	private boolean checkHisIsNull() {
		if (historys == null || historys.size() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the refreshed token in the shared AppContext field and repeats the history query that
	 * got "E005".
	 */
	public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() {
		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			new AsynHttpHistoryExpQuery().execute();
		}
	};

	public RefreashTokenCallBack mCallBackClear = new RefreashTokenCallBack() {
		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			new AsynHttpHistoryClear().execute();
		}
	};

	class AsynHttpHistoryExpQuery extends AsyncTask<String, String, String> {
		/**
		 * Each task instance builds its own progress dialog, so a re-run after a token refresh
		 * shows a fresh one.
		 */
		private SpotsDialog dialog = new SpotsDialog(ExpressQueryActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = HttpManager
					.expressHistory(AppContext.token, "");
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			// Gson returns null for a null response string, which lands in the final else branch
			// with the network-failure toast.
			expHistory = gson.fromJson(result, ExpHistory.class);
			if (expHistory != null) {
				if (expHistory.getCode().equals("0000")) {
					// Keeping the same list reference lets the clear task empty it in place and
					// reuse it for the adapter.
					historys = expHistory.getHistoryList();
					queryExpHisAdapter.changeData(expHistory.getHistoryList());
					dialog.dismiss();
				} else if (expHistory.getCode().equals("E005")) {
					// token expired: refresh it, the callback repeats the query
					String refreashToken = getSharedPreferences("accountInfo",
							Context.MODE_PRIVATE).getString("refreshToken",
							null);
					AppContext.refreashToken = refreashToken;
					HttpManager.getRefreashToken(mCallBack);
					dialog.dismiss();
				} else {
					dialog.dismiss();
					Toast.makeText(ExpressQueryActivity.this, "未知错误",
							Toast.LENGTH_LONG).show();
				}
			} else {
				dialog.dismiss();
				Toast.makeText(ExpressQueryActivity.this, "网络访问失败",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	class AsynHttpHistoryClear extends AsyncTask<String, String, String> {
		private SpotsDialog dialog = new SpotsDialog(ExpressQueryActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = HttpManager.expressHistoryClear(AppContext.token,
					"");
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			ExpHistory bean = gson.fromJson(result, ExpHistory.class);
			if (bean != null) {
				if (bean.getCode().equals("0000")) {
					// The local list is emptied in place instead of fetching the history again,
					// and the same list is passed back so the view shows no rows.
					historys.clear();
					queryExpHisAdapter.changeData(historys);
					dialog.dismiss();
				} else if (bean.getCode().equals("E005")) {
					// token expired: refresh it, the callback repeats the clear
					String refreashToken = getSharedPreferences("accountInfo",
							Context.MODE_PRIVATE).getString("refreshToken",
							null);
					AppContext.refreashToken = refreashToken;
					HttpManager.getRefreashToken(mCallBackClear);
					dialog.dismiss();
				} else {
					dialog.dismiss();
					Toast.makeText(ExpressQueryActivity.this, "未知错误",
							Toast.LENGTH_LONG).show();
				}
			} else {
				dialog.dismiss();
				Toast.makeText(ExpressQueryActivity.this, "网络访问失败",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bun = new Bundle();
		bun.putString("fromType", "history");
		Intent intent = new Intent(this, ExpDetailActivity.class);
		// The whole list is cast to Serializable and sent along with the tapped entry; the
		// receiving screen has to read these exact key strings.
		intent.putExtra("hisorys", (Serializable)historys);
		intent.putExtra("hisory", historys.get(position));
		intent.putExtras(bun);
		startActivity(intent);
	}
}
