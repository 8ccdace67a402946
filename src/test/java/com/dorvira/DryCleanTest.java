/*
 * Drives the dry-cleaning screens end to end under Robolectric: the category menu opens product
 * lists, list rows and the product page change counts, the cart totals and deletes, and the
 * address and pay screens receive the order. Each step launches the intent the previous screen
 * started, mostly through follow, so extras cross a Parcel as they would on a device.
 * AppContext.DryCleanCartBeans and AppContext.totalPrice are static state that the list, product
 * and cart screens share, so the order of taps matters. Failure cases prime one backend path with
 * a bad answer and then check the toast and the dialog.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvira.app.AppContext;
import com.dorvira.backend.BackendServer;
import com.dorvira.entity.DryProductBean;
import com.dorvira.net.HttpManager;
import com.dorvira.ui.DryCleanActivity;
import com.dorvira.ui.DryCleanCartActivity;
import com.dorvira.ui.DryCleanPinleiActivity;
import com.dorvira.ui.DryListActivity;
import com.dorvira.ui.MorenAddressActivity;
import com.dorvira.ui.PayActivity;
import com.dorvira.ui.R;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DryCleanTest extends AppTestCase {
	/**
	 * Account the logged-in tests use; the backend cart and order lookups are keyed by the same
	 * number.
	 */
	static final String PHONE = "13800001111";

	/** The intent as the next screen gets it on a device: extras pass through a Parcel (copies of Serializables). */
	static Intent follow(Activity from) {
		Parcel p = Parcel.obtain();
		// Writing the started intent and reading it back turns Serializable extras into new
		// objects, so a screen that relies on sharing the sender's instance fails here.
		waitForStart(from).writeToParcel(p, 0);
		// Reading must start where writing started, or createFromParcel would read past the
		// written data.
		p.setDataPosition(0);
		Intent in = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return in;
	}

	static View row(Activity a, int listId, int pos) {
		ListView lv = (ListView) a.findViewById(listId);
		// The list fills asynchronously and getChildAt only counts laid-out children, so this
		// waits until position pos has a child.
		waitFor(() -> lv.getChildCount() > pos);
		return lv.getChildAt(pos);
	}

	static void tap(Activity a, int listId, int pos, int viewId) {
		row(a, listId, pos).findViewById(viewId).performClick();
	}

	static View bar(Activity a, int id) {
		// The title and the red badge sit in the activity's custom action bar view, not in its
		// content view.
		return a.getActionBar().getCustomView().findViewById(id);
	}

	static DryListActivity list(String type) {
		DryListActivity a = launch(DryListActivity.class, intent(DryListActivity.class).putExtra("type", type));
		// Products load in the background; without this wait, the row and tap helpers would start
		// on an empty list.
		waitFor(() -> ((ListView) a.findViewById(R.id.ganxi_zhu_list_lv)).getCount() > 0);
		return a;
	}

	@Test
	public void categoriesOpenTheirListsWithTitles() throws Exception {
		DryCleanActivity menu = launch(DryCleanActivity.class, intent(DryCleanActivity.class));
		// ids and names are parallel: the i-th button must open type PT0(i+1) and title its list
		// names[i], so the fourth button gives PT04.
		int[] ids = { R.id.shangzhuang, R.id.xiazhuang, R.id.jiaju, R.id.hungqing, R.id.cheshi, R.id.xiangbao };
		String[] names = { "上衣类", "下装类", "家居类", "婚礼类", "车饰类", "箱包类" };
		for (int i = 0; i < 6; i++) {
			menu.findViewById(ids[i]).performClick();
			Intent in = waitForStart(menu);
			assertEquals("PT0" + (i + 1), in.getStringExtra("type"));
			Activity l = launch(in);
			assertEquals(names[i], ((TextView) bar(l, R.id.action_title)).getText().toString());
		}
	}

	@Test
	public void listCountsBadgeAndProductRow() throws Exception {
		DryListActivity l = list("PT01");
		int lv = R.id.ganxi_zhu_list_lv;
		// Row 0 of PT01 reads as name, description, price, old price, minus, count and plus, and
		// its count starts at 0.
		assertEquals("衬衫 | 棉麻、真丝衬衫 | 12元 | 18元 | － | 0 | ＋ |", texts(row(l, lv, 0)));
		assertTrue(texts(row(l, lv, 1)).contains("35元 | 45元"));
		// Minus at count 0 changes nothing; the count stays 0.
		tap(l, lv, 0, R.id.jian_clothes_tv);
		assertEquals("0", ((TextView) row(l, lv, 0).findViewById(R.id.clothes_num)).getText().toString());
		tap(l, lv, 0, R.id.jia_clothes_tv);
		tap(l, lv, 0, R.id.jia_clothes_tv);
		tap(l, lv, 1, R.id.jia_clothes_tv);
		TextView badge = (TextView) bar(l, R.id.tv_red);
		// The badge sums counts over the cart: 2 on row 0 plus 1 on row 1 gives 3.
		assertEquals("3", badge.getText().toString());
		tap(l, lv, 1, R.id.jian_clothes_tv);
		// Taking row 1 back to 0 drops its bean from the shared cart, which leaves one bean and a
		// badge of 2.
		assertEquals(1, AppContext.DryCleanCartBeans.size());
		assertEquals("2", badge.getText().toString());
		badge.performClick();
		assertEquals(DryCleanCartActivity.class.getName(), started(l));
		ListView listView = (ListView) l.findViewById(lv);
		listView.performItemClick(row(l, lv, 1), 1, 1);
		// An item click passes the tapped row's product; row 1 of PT01 is P0102.
		DryProductBean p = (DryProductBean) follow(l).getSerializableExtra("dryProductbean");
		assertEquals("P0102", p.getProductId());
	}

	@Test
	public void productPageCountTypeAndCart() throws Exception {
		// Adding to the server cart needs a token, so the login comes before any screen.
		loginAs(PHONE, "pw123456");
		DryListActivity l = list("PT02");
		ListView lv = (ListView) l.findViewById(R.id.ganxi_zhu_list_lv);
		lv.performItemClick(row(l, R.id.ganxi_zhu_list_lv, 1), 1, 1);
		DryCleanPinleiActivity p = launch(follow(l));
		TextView total = (TextView) p.findViewById(R.id.total_price);
		assertTrue(texts(p.findViewById(android.R.id.content)).startsWith("半身裙 | 18元"));
		p.findViewById(R.id.toPay).performClick();
		// Paying with a count of 0 is refused with a toast, and nothing starts.
		assertEquals("选择的衣服数量必须大于0件", latestToast());
		// Three adds and one minus leave 2, and 2 × 18 gives the total of 36.
		for (int id : new int[] { R.id.add, R.id.add, R.id.add, R.id.jian })
			p.findViewById(id).performClick();
		assertEquals("2", ((TextView) p.findViewById(R.id.clothes_num)).getText().toString());
		assertEquals("36", total.getText().toString());
		// The jingxi choice is what the cart intent then reports as dryType.
		p.findViewById(R.id.jingxi).performClick();
		p.findViewById(R.id.toPay).performClick();
		Intent cart = waitForStart(p);
		assertEquals(DryCleanCartActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("精洗", cart.getStringExtra("dryType"));
		assertEquals("添加干洗车成功", latestToast());
		// The same product is reopened from the list; one add, then add_cart, after which the page
		// finishes itself.
		lv.performItemClick(row(l, R.id.ganxi_zhu_list_lv, 1), 1, 1);
		DryCleanPinleiActivity p2 = launch(follow(l));
		p2.findViewById(R.id.add).performClick();
		p2.findViewById(R.id.add_cart).performClick();
		waitFor(p2::isFinishing);
		// The backend cart for this account must hold only P0202, with a count of 3.
		assertEquals(Map.of("P0202", 3), server.getCart(PHONE));
	}

	@Test
	public void wholeNumberPriceShowsInListProductPageAndCart() {
		// With whole-number prices, each screen must show 30元; a decimal form such as 30.0元 would
		// not contain that text.
		DryProductBean scarf = new Gson().fromJson("{productId:P9,name:围巾,price:30,oldPrice:40,count:2}", DryProductBean.class);
		ListView lv = (ListView) list("PT01").findViewById(R.id.ganxi_zhu_list_lv);
		((com.dorvira.adapter.DryListAdapter) lv.getAdapter()).changeData(new java.util.ArrayList<DryProductBean>(List.of(scarf)));
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("30元"));
		DryCleanPinleiActivity p = launch(DryCleanPinleiActivity.class,
				intent(DryCleanPinleiActivity.class).putExtra("dryProductbean", scarf));
		assertTrue(texts(p.getWindow().getDecorView()).contains("30元"));
		// With count 2 in the shared cart, the cart screen totals 2 × 30 = 60元.
		AppContext.DryCleanCartBeans.add(scarf);
		DryCleanCartActivity c = launch(DryCleanCartActivity.class, intent(DryCleanCartActivity.class));
		assertEquals("60元", text(c, R.id.cartTotalPrice));
		assertTrue(texts(row(c, R.id.dry_clean_cart_lvs, 0)).contains("30"));
	}

	@Test
	public void cartCountsTotalDeleteAndEmptyOrder() throws Exception {
		// A controller is used so the list can later be paused, stopped and restarted, making it
		// read the shared cart again.
		ActivityController<DryListActivity> lc = Robolectric.buildActivity(DryListActivity.class,
				intent(DryListActivity.class).putExtra("type", "PT01")).setup();
		DryListActivity l = lc.get();
		int lv = R.id.ganxi_zhu_list_lv, cv = R.id.dry_clean_cart_lvs;
		tap(l, lv, 0, R.id.jia_clothes_tv);
		tap(l, lv, 1, R.id.jia_clothes_tv);
		DryCleanCartActivity c = launch(DryCleanCartActivity.class, intent(DryCleanCartActivity.class));
		TextView total = (TextView) c.findViewById(R.id.cartTotalPrice);
		// One of each PT01 product: 12 + 35 = 47.
		assertEquals("47元", total.getText().toString());
		// Row 1 has a count of 1; going below one is refused with a toast and the total stays the
		// same.
		tap(c, cv, 1, R.id.jian);
		assertEquals("选择数量不能小于一件", latestToast());
		tap(c, cv, 0, R.id.add);
		// Row 0 goes to 2: 2 × 12 + 35 = 59, and AppContext.totalPrice holds the same value.
		assertEquals("59元", total.getText().toString());
		assertEquals(59, AppContext.totalPrice);
		tap(c, cv, 1, R.id.shanchu);
		// Deleting row 1 removes its 35, which leaves 24.
		assertEquals("24元", total.getText().toString());
		assertEquals(24, AppContext.totalPrice);
		// After the restart the list rereads the cart: the deleted product shows 0, row 0 shows 2
		// and the badge shows 2.
		lc.pause().stop().restart().start().resume();
		waitFor(() -> texts(row(l, lv, 1)).contains("－ | 0 |"));
		assertTrue(texts(row(l, lv, 0)).contains("－ | 2 |"));
		assertEquals("2", ((TextView) bar(l, R.id.tv_red)).getText().toString());
		// Deleting the last row brings the total to 0; ordering an empty cart then only shows a
		// toast.
		tap(c, cv, 0, R.id.shanchu);
		assertEquals(0, AppContext.totalPrice);
		c.findViewById(R.id.xiadan).performClick();
		assertEquals("您还没有选择商品，不能下单", latestToast());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void wholeWayFromCategoryToPay() throws Exception {
		// One saved address makes ordering go to the default-address screen.
		loginAs(PHONE, "pw123456");
		BackendServer.Address a = server.addAddress(PHONE, "张三", "13900002222", "110105", "幸福路1号");
		// toWhere tells the address and pay screens that they are on the dry-cleaning path.
		AppContext.toWhere = "ganxi";
		DryCleanActivity menu = launch(DryCleanActivity.class, intent(DryCleanActivity.class));
		menu.findViewById(R.id.hungqing).performClick();
		DryListActivity l = launch(follow(menu));
		int lv = R.id.ganxi_zhu_list_lv;
		tap(l, lv, 0, R.id.jia_clothes_tv);
		tap(l, lv, 1, R.id.jia_clothes_tv);
		bar(l, R.id.tv_red).performClick();
		DryCleanCartActivity c = launch(follow(l));
		// With row 1 raised to 2, the cart total shows 300元.
		tap(c, R.id.dry_clean_cart_lvs, 1, R.id.add);
		assertEquals("300元", ((TextView) c.findViewById(R.id.cartTotalPrice)).getText().toString());
		c.findViewById(R.id.xiadan).performClick();
		MorenAddressActivity m = launch(follow(c));
		assertTrue(texts(m.findViewById(android.R.id.content)).contains("张三 | 13900002222"));
		// The refresh token is saved where the app reads it, and then every token expires, so
		// placing the order has to renew the token and retry.
		m.getSharedPreferences("accountInfo", 0).edit().putString("refreshToken", AppContext.refreashToken).commit();
		server.expireTokens();
		m.findViewById(R.id.xiadan_exp_tv).performClick();
		Intent pay = follow(m);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen gets the total without a unit, together with the new order id.
		assertEquals("300", pay.getStringExtra("totalPrice"));
		BackendServer.Order o = server.getOrder(pay.getStringExtra("orderId"));
		// The stored order must be OT02, unpaid PS00, 300.00, with the chosen contact and two
		// product lines.
		assertEquals("OT02 PS00 300.00 张三 13900002222 2", o.orderType + " " + o.payStatus + " " + o.orderAmount + " "
				+ o.sendName + " " + o.sendPhone + " " + o.productList.size());
		assertEquals(2, o.productList.get(1).count);
		assertTrue(o.sendAdress.endsWith("幸福路1号") && !o.createTime.isEmpty());
		// The order must appear on the first page of OT02 orders fetched with the renewed token.
		assertTrue(HttpManager.olderList(AppContext.token, "OT02", "", "", "", "", "1", "10", "", "").contains(o.orderId));
	}

	@Test
	public void failedRequestsCloseDialogWithToast() throws Exception {
		// An empty answer for product/list must close the loading dialog and leave the network
		// toast.
		server.answerNext("product/list", "");
		launch(DryListActivity.class, intent(DryListActivity.class).putExtra("type", "PT01"));
		toastAndNoDialog("网络异常，请重新访问");
		// A normal load afterwards shows that the failure left nothing stuck.
		DryListActivity l = list("PT02");
		tap(l, R.id.ganxi_zhu_list_lv, 0, R.id.jia_clothes_tv);
		((ListView) l.findViewById(R.id.ganxi_zhu_list_lv)).performItemClick(row(l, R.id.ganxi_zhu_list_lv, 0), 0, 0);
		DryCleanPinleiActivity p = launch(follow(l));
		p.findViewById(R.id.add).performClick();
		// E005 and an empty code both count as failure for shoppingcart/add: a toast, the dialog
		// closed and the page still open.
		for (String code : new String[] { "E005", "" }) {
			// The reset makes waitFor see this round's toast, not the previous round's.
			ShadowToast.reset();
			server.answerNext("shoppingcart/add", code);
			p.findViewById(R.id.add_cart).performClick();
			waitFor(() -> "网络访问失败".equals(latestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing() || p.isFinishing());
		}
		DryCleanCartActivity c = launch(DryCleanCartActivity.class, intent(DryCleanCartActivity.class));
		ShadowToast.reset();
		// Ordering fetches addresses first; a failed address/list keeps the cart screen open.
		server.answerNext("address/list", "");
		c.findViewById(R.id.xiadan).performClick();
		toastAndNoDialog("网络访问失败");
		assertFalse(c.isFinishing());
	}
}
