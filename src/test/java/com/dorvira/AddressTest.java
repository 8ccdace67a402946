/*
 * Exercises the address book and the order screens that read from it. This includes entering and
 * editing addresses through InputActivity's province, city and district pop-ups, the swipeable
 * list in ChooseAdressActivity, the default-address screen in MorenAddressActivity, and creating
 * parcel and dry-clean orders. Each test logs PHONE in through loginAs, seeds addresses on the
 * local BackendServer, drives the screens, and then checks the addresses and orders the server
 * stores. AppContext.toWhere is set before a list screen opens, because the list's buttons and its
 * confirm action follow it. Failure tests spoil one reply with answerNext and use dialogsClosed to
 * check that no loading dialog is left up.
 */
package com.dorvira;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvira.app.AppContext;
import com.dorvira.backend.BackendServer;
import com.dorvira.entity.DryProductBean;
import com.dorvira.entity.UserAddress;
import com.dorvira.entity.UserAddressList;
import com.dorvira.net.HttpManager;
import com.dorvira.ui.*;
import com.dorvira.widget.SwipeListView;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends AppTestCase {
	static final String PHONE = "13800000004";

	/** Opens a pop-up of the input screen by its field and taps the row with that text. */
	private static void pick(InputActivity in, int field, String name) {
		in.findViewById(field).performClick();
		// The pop-up is found as the application's latest PopupWindow, so only one picker may be
		// open at a time.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.area_lv);
		waitFor(() -> lv.getCount() > 0); // filled from areas
		for (int i = 0; i < lv.getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// texts ends each text with a separator and trims the trailing space, so a row showing
			// only the name reads as "name |". Tapping the matching row must close the pop-up.
			if (texts(row).equals(name + " |")) {
				lv.performItemClick(row, i, i);
				assertFalse(pop.isShowing());
				return;
			}
		}
		// If no row has that text, the test fails and names the missing entry.
		fail("no " + name);
	}

	/** Opens a pop-up of the input screen by its field and gives the texts of its rows. */
	private static String choices(InputActivity in, int field) {
		// Unlike pick, this method does not wait for rows. An empty result may therefore just mean
		// the rows are not loaded yet, which is why callers poll it inside waitFor.
		in.findViewById(field).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.area_lv);
		String s = "";
		for (int i = 0; i < lv.getCount(); i++) {
			// Each row's texts is followed by a space; for example, three rows give "北京市 | 江苏省 |
			// 广东省 | ", and no rows give "".
			s += texts(lv.getAdapter().getView(i, null, lv)) + " ";
		}
		// The pop-up is dismissed so that the next click on a field opens a fresh one.
		pop.dismiss();
		return s;
	}

	/** Waits until no progress dialog is left showing. */
	private static void dialogsClosed() {
		// Every dialog shown so far must be closed, not only the latest one, because a screen may
		// open more than one loading dialog.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	private void saveRefreshToken() {
		// loginAs fills only AppContext, so tests that expect the app to refresh an expired token
		// also store the refresh token in accountInfo first.
		RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", 0).edit()
				.putString("refreshToken", AppContext.refreashToken).commit();
	}

	private UserAddress first() {
		// Converts the server's first stored Address into the app's UserAddress with a Gson round
		// trip, which relies on the field names matching. The result is passed as the "modify" or
		// "selectUserAddress" extra.
		return new Gson().fromJson(new Gson().toJson(server.getAddresses(PHONE).get(0)), UserAddress.class);
	}

	private ChooseAdressActivity list(String toWhere) {
		// toWhere must be set before launch, because the list's behaviour is chosen from it.
		AppContext.toWhere = toWhere;
		ChooseAdressActivity c = launch(ChooseAdressActivity.class, intent(ChooseAdressActivity.class));
		int n = server.getAddresses(PHONE).size();
		// The method waits until the adapter holds as many rows as the server has addresses, so
		// the rows are laid out before a test touches them.
		waitFor(() -> rows(c).getAdapter().getCount() == n);
		return c;
	}

	private static SwipeListView rows(Activity c) {
		return (SwipeListView) c.findViewById(R.id.dizhi_lv);
	}

	/** Moves a finger across the row from one fraction of the list's width to another, as a user does. */
	private static View drag(SwipeListView lv, int row, float... xs) {
		// row is a child index among the laid-out rows, not an adapter position, and y is that
		// row's vertical middle.
		View v = lv.getChildAt(row);
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first point is a DOWN event, the last an UP and any in between MOVEs. A
			// two-point call such as (0.95f, 0.95f) is therefore a tap that does not move.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// x is a fraction of the list width, so 0.9f to 0.3f drags leftward; each event is
			// stamped 20 ms after the previous one.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, lv.getWidth() * xs[i], y, 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // a list row's click comes after the pressed time
		return v;
	}

	private static View swipeLeft(SwipeListView lv, int row) {
		// Dragging from 0.9 to 0.3 of the width must leave the row scrolled by exactly
		// getRightViewWidth, with its delete part fully shown.
		View v = drag(lv, row, 0.9f, 0.8f, 0.6f, 0.4f, 0.3f);
		assertEquals(lv.getRightViewWidth(), v.getScrollX());
		return v;
	}

	@Test
	public void addWithWrongPhoneThenModify() throws Exception {
		loginAs(PHONE, "pw");
		InputActivity in = launch(InputActivity.class, intent(InputActivity.class));
		type(in, R.id.xingming, "李四");
		type(in, R.id.tel, "12345");
		type(in, R.id.xiangxidizhi, "干将路8号");
		// Save does nothing until an area has been picked, so this click sends nothing and shows
		// no toast.
		in.findViewById(R.id.save).performClick(); // no area chosen: nothing is sent
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(latestToast());
		pick(in, R.id.seleted_area, "江苏省");
		pick(in, R.id.shi, "苏州市");
		pick(in, R.id.qu, "姑苏区");
		in.findViewById(R.id.save).performClick();
		// A phone of only 5 digits is refused by format, and no address reaches the server.
		waitFor(() -> "请输入正确的手机号码格式".equals(latestToast()));
		assertTrue(server.getAddresses(PHONE).isEmpty());
		type(in, R.id.tel, "13900000009");
		in.findViewById(R.id.save).performClick();
		ChooseAdressActivity c = launch(waitForStart(in));
		BackendServer.Address a = server.getAddresses(PHONE).get(0);
		// The concatenated fields check province, city, district, area id, detail and sort in one
		// comparison; the only address is stored with sort "1".
		assertEquals("江苏省苏州市姑苏区320508干将路8号1",
				a.provinceName + a.cityName + a.areaName + a.areaId + a.addressDetail + a.sort);
		waitFor(() -> rows(c).getAdapter().getCount() == 1);
		// Tapping a row opens InputActivity in modify mode. Its button text changes and every
		// field is pre-filled from that row.
		rows(c).performItemClick(rows(c).getChildAt(0), 0, 0);
		InputActivity mod = launch(waitForStart(c));
		assertEquals("修改地址", text(mod, R.id.save));
		assertEquals("李四 | 13900000009 | 江苏省 | 苏州市 | 姑苏区 | 干将路8号 | 修改地址 |",
				texts(mod.findViewById(android.R.id.content)));
		type(mod, R.id.xiangxidizhi, "人民路1号");
		mod.findViewById(R.id.save).performClick();
		assertTrue(launch(waitForStart(mod)) instanceof ChooseAdressActivity);
		assertEquals("人民路1号", server.getAddresses(PHONE).get(0).addressDetail);
		// The edit updates the same address in place instead of adding a second one.
		assertEquals(1, server.getAddresses(PHONE).size());
	}

	@Test
	public void listSetsDefaultAndSwipeDeletes() throws Exception {
		loginAs(PHONE, "pw");
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		server.addAddress(PHONE, "王五", "13900000003", "440106", "天河路2号");
		ChooseAdressActivity c = list("fajian");
		// The confirm icon marks the default row, which is the row with sort "1", here the first
		// address added.
		assertEquals(View.VISIBLE, rows(c).getChildAt(0).findViewById(R.id.confirm_icon).getVisibility());
		assertEquals(View.INVISIBLE, rows(c).getChildAt(1).findViewById(R.id.confirm_icon).getVisibility());
		// Making row 1 the default moves it to the top and gives it sort "1" on the server.
		rows(c).getChildAt(1).findViewById(R.id.moRen).performClick();
		waitFor(() -> texts(rows(c).getChildAt(0)).contains("王五"));
		assertEquals("王五", server.getAddresses(PHONE).get(0).receiveName);
		assertEquals("1", server.getAddresses(PHONE).get(0).sort);
		assertEquals(View.VISIBLE, rows(c).getChildAt(0).findViewById(R.id.confirm_icon).getVisibility());
		swipeLeft(rows(c), 1);
		// Removing a row that is not the last one only shrinks the list and starts no screen.
		drag(rows(c), 1, 0.95f, 0.95f); // a tap on the shown delete part
		waitFor(() -> rows(c).getAdapter().getCount() == 1);
		assertNull(shadowOf(c).getNextStartedActivity());
		assertEquals("王五", server.getAddresses(PHONE).get(0).receiveName);
		assertEquals(1, server.getAddresses(PHONE).size());
		swipeLeft(rows(c), 0);
		drag(rows(c), 0, 0.95f, 0.95f);
		// Deleting the last address leads the user straight to InputActivity to enter a new one,
		// and the list finishes.
		assertTrue(launch(waitForStart(c)) instanceof InputActivity);
		assertTrue(c.isFinishing());
		assertTrue(server.getAddresses(PHONE).isEmpty());
	}

	@Test
	public void swipeSnapsBackAndOneRowShowsDelete() {
		loginAs(PHONE, "pw");
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		server.addAddress(PHONE, "王五", "13900000003", "440106", "天河路2号");
		ChooseAdressActivity c = list("myAddress");
		SwipeListView lv = rows(c);
		assertEquals(0, drag(lv, 0, 0.9f, 0.85f, 0.8f).getScrollX()); // less than half the delete part
		View first = swipeLeft(lv, 0);
		assertEquals(0, drag(lv, 0, 0.3f, 0.5f, 0.9f).getScrollX()); // slid back right
		swipeLeft(lv, 0);
		// Opening row 1's delete part must close row 0's, so only one row shows delete at a time.
		swipeLeft(lv, 1);
		assertEquals(0, first.getScrollX());
		// A tap in the middle of a row edits that row and removes nothing.
		drag(lv, 0, 0.5f, 0.5f); // a tap on a row edits it, nothing is removed
		assertEquals(InputActivity.class.getName(), started(c));
		assertEquals(2, server.getAddresses(PHONE).size());
	}

	@Test
	public void expiredTokenIsRefreshedAndParcelCreatedOnce() throws Exception {
		loginAs(PHONE, "pw");
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", 0).edit()
				.putString("refreshToken", AppContext.refreashToken).commit();
		// With tokens expired, opening the parcel screen must refresh the token, retry and create
		// exactly one order, whose id is then shown as the order number.
		server.expireTokens();
		UserAddress a = new Gson().fromJson(new Gson().toJson(server.getAddresses(PHONE).get(0)), UserAddress.class);
		FaKuaiDiOlderActivity f = launch(FaKuaiDiOlderActivity.class, intent(FaKuaiDiOlderActivity.class).putExtra("selectUserAddress", a));
		waitFor(() -> text(f, R.id.olderNo).length() > 0);
		assertEquals(1, server.getOrders(PHONE).size());
		assertEquals(server.getOrders(PHONE).get(0).orderId, text(f, R.id.olderNo));
	}

	@Test
	public void buttonsFollowToWhere() throws Exception {
		loginAs(PHONE, "pw");
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		MyBeeActivity bee = launch(MyBeeActivity.class, intent(MyBeeActivity.class));
		// This click opens the list without the test setting toWhere, and the list shows the
		// add_address_my button and delete texts.
		bee.findViewById(R.id.myAddress).performClick();
		ChooseAdressActivity my = launch(waitForStart(bee));
		waitFor(() -> rows(my).getAdapter().getCount() == 1);
		assertEquals("设为默认 | 张三 | 13900000002 | 北京市东城区长安街1号 | 删除 | 新增地址 |", texts(my.findViewById(android.R.id.content)));
		my.findViewById(R.id.add_address_my).performClick();
		assertEquals(InputActivity.class.getName(), started(my));
		// In "fajian" mode add_address_my is hidden and add_address is used instead. Confirm
		// returns the default address, the seeded one, as the selectUserAddress extra.
		ChooseAdressActivity c = list("fajian");
		assertEquals(View.GONE, c.findViewById(R.id.add_address_my).getVisibility());
		c.findViewById(R.id.add_address).performClick();
		assertEquals(InputActivity.class.getName(), started(c));
		c.findViewById(R.id.confirm_address).performClick();
		assertEquals("A1", ((UserAddress) waitForStart(c).getSerializableExtra("selectUserAddress")).getAddressId());
		// Gson's fromJson accepts the unquoted names in this JSON.
		AppContext.DryCleanCartBeans.add(new Gson().fromJson("{productId:P0101,count:2}", DryProductBean.class));
		AppContext.totalPrice = 24;
		ChooseAdressActivity g = list("ganxi");
		g.findViewById(R.id.confirm_address).performClick();
		Intent pay = waitForStart(g);
		BackendServer.Order o = server.getOrders(PHONE).get(0);
		// In "ganxi" mode, confirm creates a dry-clean order from the cart and total, then starts
		// PayActivity. All fields are joined into one string so a failure shows every value at
		// once.
		assertEquals(PayActivity.class.getName() + "|OT02|24|" + o.orderId + "|24.00|P0101x2", pay.getComponent().getClassName() + "|"
				+ pay.getStringExtra("orderType") + "|" + pay.getStringExtra("totalPrice") + "|" + pay.getStringExtra("orderId")
				+ "|" + o.orderAmount + "|" + o.productList.get(0).productId + "x" + o.productList.get(0).count);
	}

	@Test
	public void morenShowsDefaultAndLeadsOn() throws Exception {
		loginAs(PHONE, "pw");
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		server.addAddress(PHONE, "王五", "13900000003", "440106", "天河路2号");
		AppContext.toWhere = "fajian";
		// The address list is fetched straight from the server and passed as an extra, in the same
		// way the home screen hands it over.
		MorenAddressActivity m = launch(MorenAddressActivity.class, intent(MorenAddressActivity.class).putExtra("userAddressList",
				new Gson().fromJson(HttpManager.AddressList(AppContext.token, ""), UserAddressList.class)));
		assertEquals("张三", text(m, R.id.moreContacts));
		assertEquals("13900000002", text(m, R.id.lianxirenTel));
		// The screen shows the default address, with its region names and detail joined in one
		// text.
		assertEquals("北京市北京市东城区长安街1号", text(m, R.id.lianxirenAddress));
		// Choosing another address opens the list and finishes this screen.
		m.findViewById(R.id.chooseAdd).performClick();
		assertEquals(ChooseAdressActivity.class.getName(), started(m));
		assertTrue(m.isFinishing());
	}

	@Test
	public void sendParcelFromHome() throws Exception {
		loginAs(PHONE, "pw");
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		HomeActivity home = launch(HomeActivity.class, intent(HomeActivity.class));
		// The path runs from the home screen through the default-address screen to the parcel
		// order screen, which creates the order on opening.
		home.findViewById(R.id.fajian).performClick();
		MorenAddressActivity m = launch(waitForStart(home));
		m.findViewById(R.id.xiadan_exp_tv).performClick();
		FaKuaiDiOlderActivity f = launch(waitForStart(m));
		waitFor(() -> text(f, R.id.olderNo).length() > 0);
		List<BackendServer.Order> orders = server.getOrders(PHONE);
		assertEquals(1, orders.size());
		BackendServer.Order o = orders.get(0);
		assertEquals(o.orderId, text(f, R.id.olderNo));
		assertEquals("张三|13900000002|北京市东城区长安街1号", text(f, R.id.expressLianxiren) + "|" + text(f, R.id.expressTel) + "|" + text(f, R.id.expressAdd));
		// The server must store the order type, pay status and the sender taken from the default
		// address.
		assertEquals("OT01|PS00|张三|13900000002|北京市北京市东城区长安街1号", o.orderType + "|" + o.payStatus + "|" + o.sendName + "|" + o.sendPhone + "|" + o.sendAdress);
		// The express number must be "DV" followed by exactly 10 digits.
		assertTrue(o.expressNumber.matches("DV\\d{10}") && o.createTime.length() > 0);
		// The new order must also be returned by the order-list query for its type.
		assertTrue(HttpManager.olderList(AppContext.token, "OT01", "", "", "", "", "1", "10", "", "").contains(o.orderId));
		f.findViewById(R.id.fajian_exp_btn).performClick();
		// The send button on the order screen leads back to the default-address screen.
		assertTrue(launch(waitForStart(f)) instanceof MorenAddressActivity);
	}

	@Test
	public void areaAnswersEmptyOrExpiredCloseTheDialog() {
		loginAs(PHONE, "pw");
		saveRefreshToken();
		// An empty reply to the area list must still close the loading dialog.
		server.answerNext("areas", "");
		launch(InputActivity.class, intent(InputActivity.class));
		dialogsClosed();
		// An E005 reply makes the screen refresh its token and load the areas again, so the
		// province choices fill in afterwards.
		server.answerNext("areas", "E005");
		InputActivity in = launch(InputActivity.class, intent(InputActivity.class));
		waitFor(() -> choices(in, R.id.seleted_area).equals("北京市 | 江苏省 | 广东省 | ")); // after the refresh
		dialogsClosed();
	}

	@Test
	public void pickersFollowProvinceAndModifySendsNewArea() throws Exception {
		loginAs(PHONE, "pw");
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		// The saved address's district code 110101 makes the district picker start with that
		// city's districts.
		InputActivity mod = launch(InputActivity.class, intent(InputActivity.class).putExtra("modify", first()));
		waitFor(() -> choices(mod, R.id.qu).equals("东城区 | 朝阳区 | 海淀区 | "));
		pick(mod, R.id.seleted_area, "江苏省");
		// Picking a new province offers only that province's cities.
		assertEquals("南京市 | 苏州市 | ", choices(mod, R.id.shi));
		// It also clears the city and district texts and the district choices, so the three values
		// joined are "".
		assertEquals("", choices(mod, R.id.qu) + text(mod, R.id.shi) + text(mod, R.id.qu));
		pick(mod, R.id.shi, "苏州市");
		pick(mod, R.id.qu, "虎丘区");
		// The first save gets an empty reply and must only close its dialog; the second save goes
		// through with the new area.
		server.answerNext("address/update", "");
		mod.findViewById(R.id.save).performClick();
		dialogsClosed();
		mod.findViewById(R.id.save).performClick();
		assertTrue(launch(waitForStart(mod)) instanceof ChooseAdressActivity);
		BackendServer.Address a = server.getAddresses(PHONE).get(0);
		// The update must carry the new area id along with the new names.
		assertEquals("江苏省苏州市虎丘区320505", a.provinceName + a.cityName + a.areaName + a.areaId);
	}

	@Test
	public void listFailuresCloseTheDialogAndTellTheUser() {
		loginAs(PHONE, "pw");
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		server.addAddress(PHONE, "王五", "13900000003", "440106", "天河路2号");
		// A spoiled list reply shows the failure toast, and the list stays empty.
		server.answerNext("address/list", "");
		AppContext.toWhere = "fajian";
		ChooseAdressActivity c = launch(ChooseAdressActivity.class, intent(ChooseAdressActivity.class));
		waitFor(() -> "网络访问失败".equals(latestToast()));
		c.findViewById(R.id.confirm_address).performClick(); // no list to confirm from
		// With no list loaded, neither confirm nor back starts another screen.
		c.onBackPressed();
		assertNull(shadowOf(c).getNextStartedActivity());
		ChooseAdressActivity l = list("myAddress");
		// An E999 reply to setting a default, and another to removing a row, must each close the
		// dialog and keep both rows.
		server.answerNext("address/update", "E999");
		rows(l).getChildAt(1).findViewById(R.id.moRen).performClick();
		dialogsClosed();
		server.answerNext("address/remove", "E999");
		swipeLeft(rows(l), 1);
		drag(rows(l), 1, 0.95f, 0.95f);
		dialogsClosed();
		// Three toasts in all: one for the failed list and one each for the failed update and
		// remove.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(2, rows(l).getAdapter().getCount());
	}

	@Test
	public void ganxiConfirmWithoutDefaultOrFailedOrder() {
		loginAs(PHONE, "pw");
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		server.addAddress(PHONE, "王五", "13900000003", "440106", "天河路2号");
		AppContext.DryCleanCartBeans.add(new Gson().fromJson("{productId:P0101,count:2}", DryProductBean.class));
		AppContext.totalPrice = 24;
		ChooseAdressActivity g = list("ganxi");
		swipeLeft(rows(g), 0);
		// Deleting row 0 removes the only address with sort "1", so there is no default left.
		drag(rows(g), 0, 0.95f, 0.95f); // the default address goes
		waitFor(() -> rows(g).getAdapter().getCount() == 1);
		// With no default, confirm must start nothing and close its dialog.
		g.findViewById(R.id.confirm_address).performClick(); // none left with sort "1"
		dialogsClosed();
		// Making the remaining row the default lets confirm try to create an order, whose reply is
		// then spoiled.
		rows(g).getChildAt(0).findViewById(R.id.moRen).performClick();
		dialogsClosed();
		server.answerNext("dryclean/create", "E999");
		g.findViewById(R.id.confirm_address).performClick();
		dialogsClosed();
		assertEquals("网络访问失败", latestToast());
		assertNull(shadowOf(g).getNextStartedActivity());
		// After the failed create, no screen is started and no order is stored.
		assertTrue(server.getOrders(PHONE).isEmpty());
	}

	@Test
	public void parcelOrderExpiredOrFailedClosesTheDialog() {
		loginAs(PHONE, "pw");
		saveRefreshToken();
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		// An E005 reply to the first create is followed by a refresh and a retry, which produces
		// the order.
		server.answerNext("express/create", "E005");
		FaKuaiDiOlderActivity f = launch(FaKuaiDiOlderActivity.class, intent(FaKuaiDiOlderActivity.class).putExtra("selectUserAddress", first()));
		waitFor(() -> text(f, R.id.olderNo).length() > 0); // made on the retry
		dialogsClosed();
		server.answerNext("express/create", "E999");
		FaKuaiDiOlderActivity g = launch(FaKuaiDiOlderActivity.class, intent(FaKuaiDiOlderActivity.class).putExtra("selectUserAddress", first()));
		dialogsClosed();
		// An E999 reply leaves the order number empty, next to the failure toast.
		assertEquals("网络访问失败|", latestToast() + "|" + text(g, R.id.olderNo));
		// The send button loads the address list, and spoiling that reply produces a second toast.
		server.answerNext("address/list", "");
		g.findViewById(R.id.fajian_exp_btn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		dialogsClosed();
	}

	@Test
	public void morenGanxiWithoutDefaultOrFailedOrder() throws Exception {
		loginAs(PHONE, "pw");
		server.addAddress(PHONE, "张三", "13900000002", "110101", "长安街1号");
		AppContext.toWhere = "ganxi";
		AppContext.totalPrice = 24;
		UserAddressList list = new Gson().fromJson(HttpManager.AddressList(AppContext.token, ""), UserAddressList.class);
		// Sort "2" leaves the list with no default address.
		list.getAddressList().get(0).setSort("2");
		MorenAddressActivity m = launch(MorenAddressActivity.class, intent(MorenAddressActivity.class).putExtra("userAddressList", list));
		m.findViewById(R.id.xiadan_exp_tv).performClick(); // no default address, none chosen before
		dialogsClosed();
		// With sort "1" the address is the default again, so the order click reaches dry-clean
		// create, whose reply is spoiled.
		list.getAddressList().get(0).setSort("1");
		server.answerNext("dryclean/create", "E999");
		MorenAddressActivity n = launch(MorenAddressActivity.class, intent(MorenAddressActivity.class).putExtra("userAddressList", list));
		n.findViewById(R.id.xiadan_exp_tv).performClick();
		dialogsClosed();
		// The failed create starts no screen.
		assertNull(shadowOf(n).getNextStartedActivity());
	}
}
