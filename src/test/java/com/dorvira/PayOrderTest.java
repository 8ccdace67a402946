/*
 * Covers paying for orders and viewing them: PayActivity for a new dry-clean order or for an order
 * passed from a list, the success screen, the personal menu, the order lists with paging and
 * reload, and order detail. The backend creates the orders and stores the pay channel and status
 * that the tests read back, while PayTask's answer decides whether Alipay counts as paid. Every
 * test starts logged in. AppContext fields such as the selected address, toWhere and the cart are
 * set before launch because PayActivity reads them.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.dorvira.app.AppContext;
import com.dorvira.backend.BackendServer.Order;
import com.dorvira.entity.DryProductBean;
import com.dorvira.entity.UserAddress;
import com.dorvira.ui.ChooseAdressActivity;
import com.dorvira.ui.ExpDetailActivity;
import com.dorvira.ui.ExpressQueryActivity;
import com.dorvira.ui.HomeActivity;
import com.dorvira.ui.MyBeeActivity;
import com.dorvira.ui.MyExpActivity;
import com.dorvira.ui.OrderDetailActivity;
import com.dorvira.ui.PayActivity;
import com.dorvira.ui.PaySuccessActivity;
import com.dorvira.ui.R;
import com.dorvira.widget.XListView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PayOrderTest extends AppTestCase {
	static final String PHONE = "13800000001";

	@Before
	public void login() {
		loginAs(PHONE, "secret1");
	}

	@After
	public void unpaid() {
		// Alipay answers unpaid unless a test sets otherwise, so one test's paid setting does not
		// carry into the next.
		PayTask.setAnswerPaid(false);
	}

	/** PayActivity as the dry-cleaning flow opens it after dryclean/create: ids, total and the chosen address. */
	private PayActivity payNewDryClean() {
		Gson gson = new Gson();
		// A Gson round trip turns the backend address into the app's UserAddress; selecting it and
		// setting toWhere to ganxi is how the dry-cleaning flow reaches this screen.
		AppContext.selectUserAddress = gson.fromJson(gson.toJson(server.addAddress(PHONE, "张三", "13900000000", "110105", "建国路1号")),
				UserAddress.class);
		AppContext.toWhere = "ganxi";
		// Two of P0102 at 35 each match the total extra of 70, which is shown as 70.0元.
		Order o = server.createDryCleanOrder(PHONE, "P0102", 2);
		return launch(PayActivity.class, intent(PayActivity.class).putExtra("orderId", o.orderId).putExtra("orderType", "OT02")
				.putExtra("totalPrice", "70"));
	}

	/** PayActivity with the order extra, as the order lists open it. */
	private PayActivity payWithOrder(Order o) {
		Gson gson = new Gson();
		// The total comes from the order's amount, and the order is converted through Gson to the
		// app entity, as a list row would pass it.
		return launch(PayActivity.class, intent(PayActivity.class).putExtra("orderId", o.orderId).putExtra("totalPrice", o.orderAmount)
				.putExtra("order", gson.fromJson(gson.toJson(o), com.dorvira.entity.Order.class)));
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view without a listener
		// fails here.
		assertTrue(a.findViewById(id).performClick());
		waitFor(() -> true);
	}

	private static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static void has(Activity a, String... parts) {
		String shown = shown(a);
		for (String p : parts)
			assertTrue(p + " not in " + shown, shown.contains(p));
	}

	/** Which of the price row, pay channel row, pay list, Alipay, cash and confirm are visible. */
	private static String options(Activity a) {
		String out = "";
		// One digit per view in the listed order, 1 when visible; "100101" means the price row,
		// Alipay and confirm are visible.
		for (int id : new int[] { R.id.olderPriceRl, R.id.olderPayType, R.id.pay_type_ll, R.id.isYinCangZhifubao, R.id.isYinCangCash, R.id.queren })
			out += a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		return out;
	}

	private MyExpActivity openList(int entry, int rows) throws Exception {
		MyBeeActivity bee = launch(MyBeeActivity.class, intent(MyBeeActivity.class));
		click(bee, entry);
		MyExpActivity list = launch(waitForStart(bee));
		// Lists load asynchronously, so this waits for the expected number of rows.
		waitFor(() -> rows(list) == rows);
		return list;
	}

	private static int rows(MyExpActivity list) {
		// The XListView count includes a header row and a footer row, hence the minus 2.
		return ((XListView) list.findViewById(R.id.orderListView)).getCount() - 2; // header and footer rows
	}

	@Test
	public void cashPayOpensSuccessScreen() throws Exception {
		// An item in the shared cart shows that a successful payment empties it.
		AppContext.DryCleanCartBeans.add(new DryProductBean());
		PayActivity pay = payNewDryClean();
		has(pay, "干洗", "70.0元", "联系方式 | 张三 | 13900000000 | 北京市朝阳区建国路1号");
		click(pay, R.id.isYinCangCash);
		click(pay, R.id.queren);
		PaySuccessActivity done = launch(waitForStart(pay));
		Order o = server.getOrders(PHONE).get(0);
		// A cash payment must store PC01 and PS01.
		assertEquals("PC01 PS01", o.payChannel + " " + o.payStatus);
		assertTrue(pay.isFinishing() && AppContext.DryCleanCartBeans.isEmpty());
		// Go shopping returns home and finishes; the other button only finishes.
		click(done, R.id.goShopping_pay_success);
		assertEquals(HomeActivity.class.getName(), started(done));
		assertTrue(done.isFinishing());
		PaySuccessActivity again = launch(PaySuccessActivity.class, intent(PaySuccessActivity.class));
		click(again, R.id.xiadan_pay_success);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void alipayUnpaidShowsFailure() {
		PayActivity pay = payNewDryClean();
		click(pay, R.id.queren); // Alipay is the preset choice
		waitFor(() -> "支付失败".equals(latestToast()));
		// With Alipay answering unpaid, the order keeps PC02 and PS00, and the screen stays open.
		Order o = server.getOrders(PHONE).get(0);
		assertEquals("PC02 PS00", o.payChannel + " " + o.payStatus);
		assertFalse(pay.isFinishing());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void alipaySetPaidReportsResult() {
		PayTask.setAnswerPaid(true);
		PayActivity pay = payNewDryClean();
		// Switching to cash and back to Alipay must still pay by Alipay; a paid answer stores PS04
		// and opens success.
		click(pay, R.id.isYinCangCash);
		click(pay, R.id.isYinCangZhifubao);
		click(pay, R.id.queren);
		assertEquals(PaySuccessActivity.class.getName(), started(pay));
		assertEquals("PC02 PS04", server.getOrders(PHONE).get(0).payChannel + " " + server.getOrders(PHONE).get(0).payStatus);
	}

	@Test
	public void myBeeMenuOpensScreens() {
		// Each row holds the menu id, the screen it starts, and the tag it leaves in isFromWhat,
		// or in toWhere for the address entry.
		Object[][] entries = { { R.id.myExp, MyExpActivity.class, "myExp" }, { R.id.myDryClean, MyExpActivity.class, "myDryClean" },
				{ R.id.myQueryExp, ExpressQueryActivity.class, "myQueryExp" }, { R.id.myAddress, ChooseAdressActivity.class, "myAddress" } };
		for (Object[] e : entries) {
			MyBeeActivity bee = launch(MyBeeActivity.class, intent(MyBeeActivity.class));
			click(bee, (Integer) e[0]);
			assertEquals(((Class<?>) e[1]).getName(), started(bee));
			assertEquals(e[2], e[0].equals(R.id.myAddress) ? AppContext.toWhere : HomeActivity.isFromWhat);
			assertTrue(bee.isFinishing());
		}
	}

	@Test
	public void orderListsPageReloadAndOpenUnpaid() throws Exception {
		// 11 express orders and 1 dry order: the express list shows 10 rows, then 11 after page 2,
		// so the dry order is not in it.
		for (int i = 0; i < 11; i++)
			server.createExpressOrder(PHONE, "书" + i, "李四", "13700000000", "南京市鼓楼区中山路2号");
		server.createDryCleanOrder(PHONE, "P0101", 3);
		MyExpActivity list = openList(R.id.myExp, 10);
		XListView lv = (XListView) list.findViewById(R.id.orderListView);
		View more = lv.findViewById(R.id.xlistview_footer_content);
		more.performClick(); // pull up: page 2
		waitFor(() -> rows(list) == 11);
		more.performClick(); // page 3 is empty: no more pulling up
		waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals(11, rows(list));
		// The touch moves from y 0 to 600 through the list's own onTouchEvent.
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } })
			lv.onTouchEvent(MotionEvent.obtain(0, 0, move[0], 0, move[1], 0)); // pull down: page 1 again
		waitFor(() -> rows(list) == 10);
		// The test expects index 1 to be the top row of the express list, with index 0 being the
		// dry order.
		Order newest = server.getOrders(PHONE).get(1);
		lv.performItemClick(null, 1, 1);
		Intent pay = waitForStart(list);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(newest.orderId, pay.getStringExtra("orderId"));
		MyExpActivity dry = openList(R.id.myDryClean, 1);
		// The dry list has one unpaid row: 3 × 12 = 36.0元.
		has(dry, "未支付 | 13800000001 | 36.0元");
	}

	@Test
	public void paidOrderDetailOpensTracking() throws Exception {
		server.addAddress(PHONE, "张三", "13900000000", "110105", "建国路1号");
		Order dry = server.createDryCleanOrder(PHONE, "P0101", 3);
		Order exp = server.createExpressOrder(PHONE, "书", "李四", "13700000000", "南京市鼓楼区中山路2号");
		// Both orders are marked paid by Alipay, so rows open detail instead of pay.
		for (Order o : new Order[] { dry, exp }) {
			o.payChannel = "PC02";
			o.payStatus = "PS04";
		}
		MyExpActivity list = openList(R.id.myExp, 1);
		((XListView) list.findViewById(R.id.orderListView)).performItemClick(null, 1, 1);
		OrderDetailActivity detail = launch(waitForStart(list));
		// The express detail shows type, amount, channel, status, tracking number, item, courier
		// and both addresses.
		has(detail, exp.orderId, "快递", "12元", "支付宝", "已支付", "快递单号 | " + exp.expressNumber, "快递物品 | 书", "送件员 | " + exp.saleUserName,
				"寄件地址 | 张三 | 13900000000 | 北京市北京市朝阳区建国路1号 | 收件地址 | 李四 | 13700000000 | 南京市鼓楼区中山路2号");
		// Tapping the express row opens tracking with the order's express number.
		click(detail, R.id.orderExpRl);
		Intent track = waitForStart(detail);
		assertEquals(ExpDetailActivity.class.getName(), track.getComponent().getClassName());
		assertEquals(exp.expressNumber, track.getStringExtra("expNo"));
		list = openList(R.id.myDryClean, 1);
		((XListView) list.findViewById(R.id.orderListView)).performItemClick(null, 1, 1);
		detail = launch(waitForStart(list));
		// The dry detail shows its product line: 3 pieces at 12元, 36元 in all.
		has(detail, dry.orderId, "干洗", "36元", "支付宝", "已支付", "联系方式 | 张三 | 13900000000 | 北京市北京市朝阳区建国路1号 | 衬衫 | 3件 | 12元");
	}

	@Test
	public void payOptionsFollowTypeAndChannel() {
		server.addAddress(PHONE, "张三", "13900000000", "110105", "建国路1号");
		Order exp = server.createExpressOrder(PHONE, "书", "李四", "13700000000", "南京市鼓楼区中山路2号");
		assertEquals("000000", options(payWithOrder(exp))); // express without a channel: nothing to pay here
		exp.payChannel = "PC02";
		// With channel PC02, only the price row, Alipay and confirm show.
		assertEquals("100101", options(payWithOrder(exp)));
		Order dry = server.createDryCleanOrder(PHONE, "P0101", 3);
		PayActivity pay = payWithOrder(dry);
		// An unpaid dry order without a channel shows every option, with the pay channel shown as
		// none.
		assertEquals("111111", options(pay));
		has(pay, "支付方式 | 无", "衬衫 | 3件 | 12元");
		dry.payChannel = "PC01";
		pay = payWithOrder(dry);
		// Cash PC01 shows only the price row and the channel row.
		assertEquals("110000", options(pay));
		has(pay, "支付方式 | 现金");
	}

	@Test
	public void expiredTokenIsRefreshedAndCashRetried() throws Exception {
		// The refresh token goes into the app prefs before expiry, so the cash payment can renew
		// and retry; afterwards no dialog may stay open.
		RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", 0).edit().putString("refreshToken", AppContext.refreashToken).commit();
		PayActivity pay = payNewDryClean();
		server.expireTokens();
		click(pay, R.id.isYinCangCash);
		click(pay, R.id.queren);
		assertEquals(PaySuccessActivity.class.getName(), started(pay));
		assertEquals("PC01 PS01", server.getOrders(PHONE).get(0).payChannel + " " + server.getOrders(PHONE).get(0).payStatus);
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void payScreenWithoutOrderOrChannelAndFailedRequests() {
		Order dry = server.createDryCleanOrder(PHONE, "P0101", 3);
		PayActivity pay = launch(PayActivity.class, intent(PayActivity.class).putExtra("orderId", dry.orderId).putExtra("orderType", "OT02")
				.putExtra("totalPrice", "36")); // no order extra, no address chosen
		has(pay, "干洗", "36.0元");
		// E999 and an empty code on pay/request both end in the failure toast, with the dialog
		// closed.
		for (String code : new String[] { "E999", "" }) {
			server.answerNext("pay/request", code);
			click(pay, R.id.queren);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("支付失败", latestToast());
		}
		Order exp = server.createExpressOrder(PHONE, "书", "李四", "13700000000", "南京市鼓楼区中山路2号");
		// With null channels, the express order shows no options, while the dry order still lists
		// its product with the channel shown as none.
		exp.payChannel = dry.payChannel = null;
		// The price is a string here, and the detail line expects it as 12元.
		dry.productList.get(0).price = "12";
		assertEquals("000000", options(payWithOrder(exp)));
		has(payWithOrder(dry), "支付方式 | 无", "衬衫 | 3件 | 12元");
	}

	@Test
	public void orderListPagesAgainAfterReturnOrFailedLoad() {
		for (int i = 0; i < 11; i++)
			server.createExpressOrder(PHONE, "书" + i, "李四", "13700000000", "南京市鼓楼区中山路2号");
		HomeActivity.isFromWhat = "myExp";
		// The controller lets the list be restarted, which reloads page 1.
		ActivityController<MyExpActivity> c = Robolectric.buildActivity(MyExpActivity.class, intent(MyExpActivity.class)).setup();
		MyExpActivity list = c.get();
		XListView lv = (XListView) list.findViewById(R.id.orderListView);
		View more = lv.findViewById(R.id.xlistview_footer_content);
		waitFor(() -> rows(list) == 10);
		more.performClick();
		waitFor(() -> rows(list) == 11);
		server.getOrders(PHONE).get(1).payStatus = "PS02"; // a status the list has no label for
		c.pause().stop().restart().start().resume(); // back from an order: page 1 again
		waitFor(() -> rows(list) == 10);
		View row = lv.getAdapter().getView(1, null, lv);
		// The row view built for position 1, which is unpaid, is reused for position 2, whose PS02
		// has no label, so the unpaid text must not carry over.
		lv.getAdapter().getView(2, row, lv); // the row recycled for the PS02 order
		assertFalse(texts(row).contains("未支付"));
		// A failed load-more shows a toast; the next try must still load page 2, giving 11 rows
		// rather than skipping it.
		server.answerNext("order/list", "");
		more.performClick();
		waitFor(() -> "未知错误".equals(latestToast()));
		more.performClick();
		// Waiting for either outcome lets a skipped page show up as a count mismatch in the assert
		// instead of a timeout.
		waitFor(() -> rows(list) == 11 || more.getVisibility() == View.GONE);
		assertEquals(11, rows(list));
	}

	@Test
	public void ordersTabRefreshAfterFailedLoadMore() {
		for (int i = 0; i < 11; i++)
			server.createExpressOrder(PHONE, "书" + i, "李四", "13700000000", "南京市鼓楼区中山路2号");
		// The @Before method has already logged in, so home is launched directly.
		HomeActivity home = launch(HomeActivity.class, intent(HomeActivity.class));
		home.findViewById(R.id.message).performClick();
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("1").getView() != null);
		XListView lv = (XListView) home.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.orderListView);
		waitFor(() -> lv.getCount() == 12);
		// Page 2 fails and then a new order appears; pulling down must reload page 1 with 12 items
		// and the new order first.
		server.answerNext("order/list", "E999");
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> "未知错误".equals(latestToast()));
		Order newest = server.createExpressOrder(PHONE, "新", "李四", "13700000000", "南京市鼓楼区中山路2号");
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } })
			lv.onTouchEvent(MotionEvent.obtain(0, 0, move[0], 0, move[1], 0)); // pull down: page 1 again
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(12, lv.getCount());
		assertTrue(texts(lv.getAdapter().getView(1, null, lv)).startsWith(newest.orderId));
	}
}
