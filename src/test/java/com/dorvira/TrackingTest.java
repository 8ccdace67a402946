package com.dorvira;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvira.app.AppContext;
import com.dorvira.entity.ExpHistory;
import com.dorvira.net.HttpManager;
import com.dorvira.ui.*;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class TrackingTest extends AppTestCase {
	static final String PHONE = "13800000007";

	/** Logs in and creates n express orders (oldest first); more than one are also queried once. */
	private String[] parcels(int n) {
		loginAs(PHONE, "secret");
		String[] no = new String[n];
		for (int i = 0; i < n; i++) {
			no[i] = server.createExpressOrder(PHONE, "书" + i, "李四", "13900000003", "南京").expressNumber;
			if (n > 1) HttpManager.expressQuery(AppContext.token, "", no[i], "");
		}
		return no;
	}

	private ExpressQueryActivity queryScreen() {
		HomeActivity.isFromWhat = "";
		ExpressQueryActivity a = launch(ExpressQueryActivity.class, intent(ExpressQueryActivity.class));
		waitFor(() -> list(a).getAdapter().getCount() == server.getQueryHistory(PHONE).size());
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(a instanceof ExpDetailActivity ? R.id.expLv : R.id.queryExpLv);
	}

	private static View row(Activity a, int pos) {
		return list(a).getAdapter().getView(pos, null, list(a));
	}

	private String alias(String number) {
		for (com.dorvira.entity.HisTory h : new Gson().fromJson(HttpManager.expressHistory(AppContext.token, ""), ExpHistory.class).getHistoryList())
			if (h.getExpressNumber().equals(number)) return h.getAlias();
		return null;
	}

	/** Shows the scanner a preview frame (NV21 at the camera's preview size) holding a QR code of text (none if null). */
	private static void scan(QRCodeActivity qr, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(qr, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int s = Math.min(size.width, size.height);
		BitMatrix m = text == null ? new BitMatrix(s) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s, s);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = x < s && y < s && m.get(x, y) ? 0 : (byte) 255;
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void knownNumberShowsStepsNewestFirstAndIsRecorded() {
		String no = parcels(1)[0];
		ExpDetailActivity d = launch(ExpDetailActivity.class, intent(ExpDetailActivity.class).putExtra("expNo", no));
		waitFor(() -> list(d).getAdapter().getCount() == 3);
		assertEquals("蜜蜂速递", text(d, R.id.expName));
		assertEquals(no, text(d, R.id.expNo));
		assertEquals(View.GONE, d.findViewById(R.id.isYincang).getVisibility());
		View top = row(d, 0), next = row(d, 1);
		assertTrue(texts(top).matches("【蜜蜂速递】快递员.师傅已揽件，物品：书0.* \\| \\d{4}-\\d\\d-\\d\\d \\| \\d\\d:\\d\\d:\\d\\d \\|"));
		assertTrue(texts(row(d, 2)).startsWith("【蜜蜂速递】寄件订单已创建"));
		assertEquals(R.drawable.time_dot, shadowOf(top.findViewById(R.id.timeDot).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.time_dot_no, shadowOf(next.findViewById(R.id.timeDot).getBackground()).getCreatedFromResId());
		assertEquals(0xffff6600, ((TextView) top.findViewById(R.id.exp_status)).getCurrentTextColor());
		assertEquals(0xff999999, ((TextView) next.findViewById(R.id.exp_status)).getCurrentTextColor());
		assertEquals(List.of(no), server.getQueryHistory(PHONE));
	}

	@Test
	public void unknownNumberShowsFailToast() {
		parcels(1);
		ExpDetailActivity d = launch(ExpDetailActivity.class, intent(ExpDetailActivity.class).putExtra("expNo", "DV0000000000"));
		waitFor(() -> "单号已过期或不存在".equals(latestToast()));
		assertEquals(0, list(d).getAdapter().getCount());
		assertTrue(server.getQueryHistory(PHONE).isEmpty());
	}

	@Test
	public void historyListsLatestStepsAndSearchOpensDetail() {
		String[] no = parcels(2);
		ExpressQueryActivity q = queryScreen();
		assertTrue(texts(row(q, 0)).matches("蜜蜂速递 \\| " + no[1] + " \\| 【蜜蜂速递】快递员.师傅已揽件，物品：书1.* \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\|"));
		assertTrue(texts(row(q, 1)).startsWith("蜜蜂速递 | " + no[0]));
		((EditText) q.findViewById(R.id.et_danhao)).setText("  ");
		q.findViewById(R.id.serch_iv).performClick();
		assertNull(shadowOf(q).getNextStartedActivity());
		((EditText) q.findViewById(R.id.et_danhao)).setText(" " + no[0] + " ");
		q.findViewById(R.id.serch_iv).performClick();
		Intent next = waitForStart(q);
		assertEquals(ExpDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(no[0], next.getStringExtra("expNo"));
	}

	@Test
	public void deleteIconRemovesEntry() {
		String[] no = parcels(2);
		ExpressQueryActivity q = queryScreen();
		row(q, 0).findViewById(R.id.deletes).performClick();
		waitFor(() -> list(q).getAdapter().getCount() == 1);
		assertEquals(List.of(no[0]), server.getQueryHistory(PHONE));
		assertTrue(texts(row(q, 0)).startsWith("蜜蜂速递 | " + no[0]));
	}

	@Test
	public void expiredTokenIsRefreshedAndListAndDeleteRetried() {
		String[] no = parcels(2);
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", 0).edit()
				.putString("refreshToken", AppContext.refreashToken).commit();
		String old = AppContext.token;
		server.expireTokens();
		ExpressQueryActivity q = queryScreen();
		assertNotEquals(old, AppContext.token);
		server.expireTokens();
		row(q, 1).findViewById(R.id.deletes).performClick();
		waitFor(() -> list(q).getAdapter().getCount() == 1);
		assertEquals(List.of(no[1]), server.getQueryHistory(PHONE));
	}

	@Test
	public void clearAsksFirstAndWithNoHistoryOnlyToasts() {
		parcels(2);
		ExpressQueryActivity q = queryScreen();
		q.findViewById(R.id.clearHisTory).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick(); // "取消"
		assertEquals(2, server.getQueryHistory(PHONE).size());
		q.findViewById(R.id.clearHisTory).performClick();
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("提示 | 确定要删除吗? | 取消 | 确定 |", texts(ask.getWindow().getDecorView()));
		ask.findViewById(R.id.cancel_btn).performClick(); // "确定"
		waitFor(() -> list(q).getAdapter().getCount() == 0);
		assertTrue(server.getQueryHistory(PHONE).isEmpty());
		q.findViewById(R.id.clearHisTory).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		assertEquals("您没有历史数据", latestToast());
	}

	@Test
	public void historyScreenServerErrorsCloseTheDialogAndTell() {
		String[] no = parcels(2);
		server.answerNext("express/history/list", "E999");
		HomeActivity.isFromWhat = "";
		ExpressQueryActivity q = launch(ExpressQueryActivity.class, intent(ExpressQueryActivity.class));
		toastAndNoDialog("未知错误");
		q.finish();
		ExpressQueryActivity q2 = queryScreen();
		org.robolectric.shadows.ShadowToast.reset();
		server.answerNext("express/history/remove", "E999");
		row(q2, 0).findViewById(R.id.deletes).performClick();
		toastAndNoDialog("未知错误");
		org.robolectric.shadows.ShadowToast.reset();
		server.answerNext("express/history/clean", "E999");
		q2.findViewById(R.id.clearHisTory).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick(); // "确定"
		toastAndNoDialog("未知错误");
		assertEquals(2, list(q2).getAdapter().getCount());
		assertEquals(List.of(no[1], no[0]), server.getQueryHistory(PHONE));
	}

	@Test
	public void recycledHistoryRowWithoutStepsShowsNoOldStatus() {
		String[] no = parcels(2);
		ExpressQueryActivity q = queryScreen();
		List<com.dorvira.entity.HisTory> list = new Gson().fromJson(HttpManager.expressHistory(AppContext.token, ""),
				ExpHistory.class).getHistoryList();
		list.get(1).setData(null);
		com.dorvira.adapter.ExpHistoryAdapter adapter = new com.dorvira.adapter.ExpHistoryAdapter(list, q);
		View recycled = adapter.getView(0, null, list(q));
		assertEquals("蜜蜂速递 | " + no[0] + " |", texts(adapter.getView(1, recycled, list(q))));
	}

	@Test
	public void historyModePagesAndEditsAliasOfShownEntry() {
		String[] no = parcels(3); // the list shows no[2], no[1], no[0]
		ExpressQueryActivity q = queryScreen();
		list(q).performItemClick(null, 1, 1);
		ExpDetailActivity d = launch(ExpDetailActivity.class, waitForStart(q));
		assertEquals(View.VISIBLE, d.findViewById(R.id.isYincang).getVisibility());
		assertEquals(no[1], text(d, R.id.expNo));
		assertEquals(3, list(d).getAdapter().getCount());
		d.findViewById(R.id.bianji).performClick();
		AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // empty: nothing sent
		d.findViewById(R.id.bianji).performClick();
		edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_input_beizhu)).setText("妈妈的书");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "妈妈的书".equals(text(d, R.id.beiZhu)));
		assertEquals("妈妈的书", alias(no[1]));
		server.answerNext("express/history/modify", "E999");
		d.findViewById(R.id.bianji).performClick();
		edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_input_beizhu)).setText("爸爸的书");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toastAndNoDialog("未知错误");
		assertEquals("妈妈的书", text(d, R.id.beiZhu));
		assertEquals("", alias(no[2]));
		int[] pages = { R.id.youfanye, R.id.youfanye, R.id.zuofanye, R.id.zuofanye, R.id.zuofanye };
		String[] shown = { no[0], no[0], no[1], no[2], no[2] };
		for (int i = 0; i < pages.length; i++) {
			d.findViewById(pages[i]).performClick();
			assertEquals(shown[i], text(d, R.id.expNo));
		}
		assertEquals("", text(d, R.id.beiZhu));
		assertTrue(texts(row(d, 0)).contains("书2"));
	}

	@Test
	public void homeQueryOffersNumberEntryAfterMyQueries() throws Exception {
		parcels(1);
		MyBeeActivity bee = launch(MyBeeActivity.class, intent(MyBeeActivity.class));
		bee.findViewById(R.id.myQueryExp).performClick();
		ExpressQueryActivity mine = launch(waitForStart(bee));
		assertEquals(View.GONE, mine.findViewById(R.id.exp_tv_ll).getVisibility());
		HomeActivity home = launch(HomeActivity.class, intent(HomeActivity.class));
		home.findViewById(R.id.chajian).performClick();
		ExpressQueryActivity q = launch(waitForStart(home));
		assertEquals(View.VISIBLE, q.findViewById(R.id.exp_tv_ll).getVisibility());
	}

	@Test
	public void scanFromHomeOpensTracking() throws Exception {
		String no = parcels(1)[0];
		HomeActivity home = launch(HomeActivity.class, intent(HomeActivity.class));
		home.findViewById(R.id.tv_sweep).performClick();
		QRCodeActivity qr = launch(waitForStart(home));
		scan(qr, no);
		ExpDetailActivity d = launch(waitForStart(qr));
		waitFor(() -> list(d).getAdapter().getCount() == 3);
		assertEquals(no, text(d, R.id.expNo));
		assertTrue(qr.isFinishing());
	}

	@Test
	public void scanFromQueryScreenFillsField() throws Exception {
		String no = parcels(1)[0];
		ExpressQueryActivity q = queryScreen();
		q.findViewById(R.id.danhao_serch_btn).performClick();
		Intent request = waitForStart(q);
		QRCodeActivity qr = launch(request);
		scan(qr, null);
		assertFalse(qr.isFinishing());
		scan(qr, no);
		assertTrue(qr.isFinishing());
		shadowOf(q).receiveResult(request, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		assertEquals(no, text(q, R.id.et_danhao));
	}
}
