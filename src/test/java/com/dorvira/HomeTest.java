/*
 * Exercises the home screen and its three tabs against the test backend: the banner pager on the
 * first page, shortcut buttons that start screens or show a not-open toast, the order tab with
 * paging and pull to refresh, and the feedback tab. Tabs are fragments found by the tags "0", "1"
 * and "2" after their radio button is clicked, and helpers wait for their views because loading is
 * asynchronous. Failure tests prime a bad answer, stop the backend or expire tokens, then check
 * the toast and that no screen starts.
 */
package com.dorvira;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvira.app.AppContext;
import com.dorvira.backend.BackendServer;
import com.dorvira.ui.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {
	static final String PHONE = "13800000001";

	private HomeActivity home() {
		// Logging in first makes requests carry a token; backendDownShowsToasts launches without
		// this helper.
		loginAs(PHONE, "secret");
		return launch(HomeActivity.class, intent(HomeActivity.class));
	}

	private static Activity open(HomeActivity home, int id) throws Exception {
		home.findViewById(id).performClick();
		// The started screen must still be open after creation; a screen that finishes itself at
		// once fails here.
		Activity next = launch(waitForStart(home));
		assertFalse(next.isFinishing());
		return next;
	}

	@Test
	public void bannersFillPagerWithDotsImagesAndAdvance() {
		HomeActivity home = home();
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.gallery_point_linear);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// Three banners give three dots and three pager pages.
		waitFor(() -> dots.getChildCount() == 3);
		assertEquals(3, pager.getAdapter().getCount());
		ImageView img = (ImageView) pager.getChildAt(0).findViewById(R.id.item_ImageView);
		// Images load asynchronously, so this waits until the first page shows a decoded bitmap
		// with the expected pixel colour.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(1, 1) == 0xff3366cc);
		// Only the current page's dot uses feature_point_cur.
		int[] dot = { R.drawable.feature_point_cur, R.drawable.feature_point, R.drawable.feature_point };
		for (int i = 0; i < 3; i++)
			assertEquals(dot[i], shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		// The pager advances by itself; once it reaches page 1, the current-dot drawable moves to
		// dot 1.
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals(R.drawable.feature_point, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.feature_point_cur, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	/** Live threads that run FirstPage code (the banner auto-advance). */
	private static Set<Thread> advancing() {
		Set<Thread> out = new HashSet<Thread>();
		// A thread matches when any frame of its stack text contains FirstPage, wherever it is
		// inside that code.
		Thread.getAllStackTraces().forEach((t, stack) -> {
			if (Arrays.toString(stack).contains("FirstPage")) out.add(t);
		});
		return out;
	}

	@Test
	public void bannerViewRecreatedStopsTheOldAdvanceAndReloads() {
		// Threads that existed before launch are removed, so only this screen's advance threads
		// are tracked.
		Set<Thread> before = advancing();
		HomeActivity home = home();
		Set<Thread> mine = new HashSet<Thread>();
		waitFor(() -> {
			mine.addAll(advancing());
			mine.removeAll(before);
			return !mine.isEmpty();
		});
		FragmentManager fm = home.getSupportFragmentManager();
		Fragment page = fm.findFragmentByTag("0");
		// Detaching destroys the page's view, and its advance threads must then end.
		fm.beginTransaction().detach(page).commit();
		waitFor(() -> mine.stream().noneMatch(Thread::isAlive));
		// Reattaching builds a new view, which must load the banners again.
		fm.beginTransaction().attach(page).commit();
		waitFor(() -> page.getView() != null);
		LinearLayout dots = (LinearLayout) page.getView().findViewById(R.id.gallery_point_linear);
		waitFor(() -> dots.getChildCount() == 3);
		assertEquals(3, ((ViewPager) page.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void failedAnswersCloseTheDialogWithAMessage() {
		// Each primed failure must close the loading dialog and leave the toast shown.
		server.answerNext("banner/list", "E999");
		HomeActivity home = home();
		toastAndNoDialog("访问失败 请重新访问");
		server.answerNext("address/list", "");
		home.findViewById(R.id.fajian).performClick();
		toastAndNoDialog("网络访问失败");
		// The parcel button fetches addresses first, so a failed fetch starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		ShadowToast.reset();
		View page = tab(home, R.id.feed_back, "2");
		((EditText) page.findViewById(R.id.feed_back)).setText("好");
		server.answerNext("suggestion", "E999");
		page.findViewById(R.id.submitBtn).performClick();
		toastAndNoDialog("网络访问失败");
	}

	@Test
	public void sendParcelOpensInputWithoutAddressesElseDefaultAddress() throws Exception {
		HomeActivity home = home();
		assertTrue(open(home, R.id.fajian) instanceof InputActivity);
		assertEquals("fajian", AppContext.toWhere);
		// With no address, the parcel button opened input and set toWhere; once an address exists,
		// it passes the list to the default-address screen.
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		home.findViewById(R.id.fajian).performClick();
		Intent next = waitForStart(home);
		assertNotNull(next.getSerializableExtra("userAddressList"));
		assertTrue(launch(next) instanceof MorenAddressActivity);
	}

	@Test
	public void shortcutsOpenScreensOrShowToast() throws Exception {
		HomeActivity home = home();
		assertTrue(open(home, R.id.woyaoganxi) instanceof DryCleanActivity);
		assertTrue(open(home, R.id.chajian) instanceof ExpressQueryActivity);
		assertTrue(open(home, R.id.my_bee) instanceof MyBeeActivity);
		// All four show the same toast; resetting before each click shows that each one raised it.
		for (int id : new int[] { R.id.iv_near_place, R.id.fuwu, R.id.gouwu, R.id.qidai }) {
			ShadowToast.reset();
			home.findViewById(id).performClick();
			assertEquals("本功能暂未开放，请耐心等待", latestToast());
		}
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void orderNumberFieldOpensDetail() {
		HomeActivity home = home();
		EditText field = (EditText) home.findViewById(R.id.et_input_older_no);
		field.setText("DV0000000001");
		// The keyboard's send action, not a button, opens tracking with the typed number.
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Intent next = waitForStart(home);
		assertEquals(ExpDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("DV0000000001", next.getStringExtra("expNo"));
	}

	private static View tab(HomeActivity home, int radio, String tag) {
		home.findViewById(radio).performClick();
		// The fragment can exist before its view does, so the wait is on getView to avoid
		// returning null.
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static void pull(ListView list, float dy) {
		// A pull down (dy > 0) starts from the top and a pull up from the bottom; idling the main
		// looper applies the selection before touching.
		list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		float y = dy > 0 ? 10 : 400;
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 50, a == MotionEvent.ACTION_DOWN ? y : y + dy, 0));
	}

	private static String row(ListView list, int pos) {
		// The row is built fresh from the adapter, so positions that are off screen can be read as
		// well.
		return texts(list.getAdapter().getView(pos, null, list));
	}

	@Test
	public void ordersTabPagesRefreshesAndOpensOrders() throws Exception {
		HomeActivity home = home();
		// 11 express orders and 1 dry order: a first page of 10 plus header and footer gives 12
		// items, with the newest, the unpaid dry order, at position 1.
		for (int i = 0; i < 11; i++)
			server.createExpressOrder(PHONE, "书" + i, "李四", "13900000003", "南京");
		BackendServer.Order dry = server.createDryCleanOrder(PHONE, "P0101", 2);
		ListView list = (ListView) tab(home, R.id.message, "1").findViewById(R.id.orderListView);
		waitFor(() -> list.getAdapter().getCount() == 12); // header + 10 rows + footer
		assertTrue(row(list, 1).startsWith(dry.orderId + " | 未支付"));
		// Pulling up loads the last 2 orders, giving 14 items; the second pull finds no more and
		// hides the footer.
		pull(list, -200);
		waitFor(() -> list.getAdapter().getCount() == 14);
		pull(list, -200);
		View footer = list.findViewById(R.id.xlistview_footer_content);
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(14, list.getAdapter().getCount());
		BackendServer.Order paid = server.createExpressOrder(PHONE, "新", "李四", "13900000003", "南京");
		// A newer paid order is added; pulling down reloads page 1 with it first and shows the
		// footer again.
		paid.payStatus = "PS04";
		pull(list, 300);
		waitFor(() -> list.getAdapter().getCount() == 12 && row(list, 1).startsWith(paid.orderId));
		assertEquals(View.VISIBLE, footer.getVisibility());
		// Position 1 is paid and opens detail; position 2 is the unpaid dry order and opens pay
		// with its id.
		list.performItemClick(null, 1, 1);
		Intent detail = waitForStart(home);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		list.performItemClick(null, 2, 2);
		Intent pay = waitForStart(home);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(dry.orderId, pay.getStringExtra("orderId"));
	}

	@Test
	public void feedbackSendsSuggestionOrRefusesEmpty() {
		HomeActivity home = home();
		View page = tab(home, R.id.feed_back, "2");
		EditText field = (EditText) page.findViewById(R.id.feed_back);
		// Whitespace alone is refused, the same as empty text.
		field.setText("  ");
		page.findViewById(R.id.submitBtn).performClick();
		assertEquals("意见内容不能为空", latestToast());
		field.setText("快递员很准时");
		page.findViewById(R.id.submitBtn).performClick();
		waitFor(() -> "意见提交成功".equals(latestToast()));
		// Success clears the field, and the backend stores exactly one suggestion.
		assertEquals("", field.getText().toString());
		assertEquals(Arrays.asList("快递员很准时"), server.getSuggestions());
	}

	@Test
	public void expiredTokenIsRefreshedAndRequestRetried() throws Exception {
		HomeActivity home = home();
		// The refresh token must be in accountInfo for renewal; after expiry the submit still
		// reaches the backend, and the token changes.
		home.getSharedPreferences("accountInfo", 0).edit().putString("refreshToken", AppContext.refreashToken).commit();
		String old = AppContext.token;
		server.expireTokens();
		View page = tab(home, R.id.feed_back, "2");
		((EditText) page.findViewById(R.id.feed_back)).setText("好");
		page.findViewById(R.id.submitBtn).performClick();
		waitFor(() -> server.getSuggestions().size() == 1);
		assertNotEquals(old, AppContext.token);
		// Expiring the tokens again and opening the parcel screen checks renewal on a second
		// request path.
		server.expireTokens();
		home.findViewById(R.id.first_page).performClick();
		assertTrue(open(home, R.id.fajian) instanceof InputActivity);
	}

	@Test
	public void backendDownShowsToasts() {
		// With the backend stopped and no login, each screen shows its own error toast, and
		// nothing starts.
		server.stop();
		HomeActivity home = launch(HomeActivity.class, intent(HomeActivity.class));
		waitFor(() -> "访问失败 请重新访问".equals(latestToast()));
		tab(home, R.id.message, "1");
		waitFor(() -> "未知错误".equals(latestToast()));
		home.findViewById(R.id.first_page).performClick();
		home.findViewById(R.id.fajian).performClick();
		waitFor(() -> "请检查您的网络是否链接正常".equals(latestToast()));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void backAsksBeforeExit() {
		HomeActivity home = home();
		// Back asks first: negative keeps the screen and positive finishes it; idling runs the
		// button's queued work before the check.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("确定退出系统?", shadowOf(dialog).getMessage());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, home.isFinishing());
		}
	}
}
