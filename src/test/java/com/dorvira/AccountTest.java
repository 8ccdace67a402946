/*
 * Drives the account screens under Robolectric against the local BackendServer that AppTestCase
 * starts for each test. It covers starting with and without a network, the saved-login path into
 * the four home tabs, registration with an SMS code, login, password change, token refresh and
 * logout. Tests set up state through small helpers: saveLogin for a logged-in user written to the
 * accountInfo preferences, and register and changePassword for filled-in forms. They then click
 * views and use waitFor until background requests have answered. Server-side results are checked
 * by calling HttpManager directly, so each test sees both the screen and what the server now
 * holds.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvira.app.AppContext;
import com.dorvira.entity.LoginDetailBean;
import com.dorvira.fragments.FeedBack;
import com.dorvira.fragments.FirstPage;
import com.dorvira.fragments.QueryExp;
import com.dorvira.fragments.SelfInformation;
import com.dorvira.net.HttpManager;
import com.dorvira.ui.HomeActivity;
import com.dorvira.ui.LoginActivity;
import com.dorvira.ui.ModifyPassWordActivity;
import com.dorvira.ui.R;
import com.dorvira.ui.ResigsterActivity;
import com.dorvira.ui.UnNetWorkActivity;
import com.dorvira.ui.WelcomeActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {
	/**
	 * Every test uses the same number; this is only possible because each test gets a new, empty
	 * server.
	 */
	private static final String PHONE = "13812345678";

	/**
	 * The preferences file the login flow writes to; tests read its token and passWord keys to
	 * check what was persisted.
	 */
	private static SharedPreferences account() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
	}

	/** A login saved as LoginActivity saves it. */
	private void saveLogin() {
		// loginAs registers the user on the server and fills only AppContext. Writing the tokens
		// to the preferences as well is what lets WelcomeActivity restore the login and lets token
		// refresh find the refresh token.
		loginAs(PHONE, "secret1");
		account().edit().putString("userName", PHONE).putString("token", AppContext.token)
				.putString("refreshToken", AppContext.refreashToken).commit();
	}

	private String loginCode(String password) {
		// Calls the login endpoint directly, with no screen involved, and keeps only the result
		// code. Registration and password tests compare it with "0000", which a login with the
		// current password returns.
		return new Gson().fromJson(HttpManager.login(PHONE, password, ""), LoginDetailBean.class).getCode();
	}

	@Test
	public void offlineStartShowsNoNetworkAndRetryOnlineStartsAgain() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored later; setting the active network
		// to null is what makes the app see no connection.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// WelcomeActivity chooses its next screen after launch, so the test waits for the started
		// intent rather than reading it at once.
		Intent next = waitForStart(launch(WelcomeActivity.class, intent(WelcomeActivity.class)));
		assertEquals(UnNetWorkActivity.class.getName(), next.getComponent().getClassName());
		UnNetWorkActivity noNetwork = launch(next);
		// The first retry happens while still offline, so the screen must only toast and stay
		// open.
		noNetwork.findViewById(R.id.retry_btn).performClick();
		assertEquals("请开启您的网络", latestToast());
		assertFalse(noNetwork.isFinishing());
		// Once the network is back, the second retry starts WelcomeActivity again and finishes the
		// no-network screen.
		shadowOf(cm).setActiveNetworkInfo(online);
		noNetwork.findViewById(R.id.retry_btn).performClick();
		assertEquals(WelcomeActivity.class.getName(), started(noNetwork));
		assertTrue(noNetwork.isFinishing());
	}

	@Test
	public void savedLoginOpensHomeWhoseFourTabsSwitch() throws Exception {
		saveLogin();
		String token = AppContext.token;
		// Clearing the in-memory token proves that WelcomeActivity reloads it, and the phone
		// number, from the saved preferences.
		AppContext.token = null;
		Intent next = waitForStart(launch(WelcomeActivity.class, intent(WelcomeActivity.class)));
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(token, AppContext.token);
		assertEquals(PHONE, AppContext.phoneNumber);
		FragmentActivity home = launch(next);
		TabHost host = (TabHost) home.findViewById(android.R.id.tabhost);
		// buttons and shown pair by index. The home screen starts on tab 0, so the tab index after
		// click i is (i + 1) % 4; for example, the last button at i = 3 wraps back to tab 0, the
		// first page.
		int[] buttons = { R.id.message, R.id.feed_back, R.id.setting, R.id.first_page };
		Class<?>[] shown = { QueryExp.class, FeedBack.class, SelfInformation.class, FirstPage.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// A condition that is already true makes waitFor idle the main looper once, so pending
			// fragment transactions run before the checks.
			waitFor(() -> true);
			assertEquals((i + 1) % 4, host.getCurrentTab());
			// The fragment tagged with the current tab must be of the paired class and must also
			// be the visible one.
			assertTrue(shown[i].isInstance(home.getSupportFragmentManager()
					.findFragmentByTag(host.getCurrentTabTag())));
			assertTrue(home.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag()).isVisible());
		}
	}

	/**
	 * Fills the form with PHONE and "secret1" and clicks nothing; passwordAgain lets a test give a
	 * repeat that does not match.
	 */
	private static ResigsterActivity register(String passwordAgain) {
		ResigsterActivity register = launch(ResigsterActivity.class, intent(ResigsterActivity.class));
		type(register, R.id.user_name_register_et, PHONE);
		type(register, R.id.user_password_register_et, "secret1");
		type(register, R.id.user_password_register_agin_et, passwordAgain);
		return register;
	}

	@Test
	public void registerWithTheSmsCodeTheStandInSent() {
		ResigsterActivity register = register("secret2");
		TextView sendCode = (TextView) register.findViewById(R.id.user_verifycode_password);
		// With mismatched passwords the click must stop before any request, so the server holds no
		// SMS code for the phone.
		sendCode.performClick();
		assertEquals("两次输入的密码不一致", latestToast());
		assertNull(server.getSmsCode(PHONE));

		type(register, R.id.user_password_register_agin_et, "secret1");
		sendCode.performClick();
		// The test waits until the server has recorded a code; after that the button is disabled
		// and shows its countdown text.
		waitFor(() -> server.getSmsCode(PHONE) != null);
		assertFalse(sendCode.isEnabled());
		assertTrue(sendCode.getText().toString().startsWith("重新获取"));
		// The leading "x" guarantees a code that cannot match, so registration is refused and the
		// screen stays open.
		type(register, R.id.user_verifycode_et, "x" + server.getSmsCode(PHONE));
		register.findViewById(R.id.register_btn).performClick();
		waitFor(() -> "验证码已失效，请重新获取".equals(latestToast()));
		assertFalse(register.isFinishing());

		type(register, R.id.user_verifycode_et, server.getSmsCode(PHONE));
		register.findViewById(R.id.register_btn).performClick();
		waitFor(register::isFinishing);
		// Once the register screen finishes, the new account can log in on the server.
		assertEquals("0000", loginCode("secret1"));
	}

	@Test
	public void smsCodeForARegisteredPhoneIsRefusedAndTheButtonComesBack() {
		// The phone is registered in advance, so the request for a code is refused. The button
		// must come back enabled with its first text, and no code may be stored.
		server.addUser(PHONE, "secret1");
		ResigsterActivity register = register("secret1");
		TextView sendCode = (TextView) register.findViewById(R.id.user_verifycode_password);
		sendCode.performClick();
		waitFor(() -> "用户名已注册".equals(latestToast()));
		assertTrue(sendCode.isEnabled());
		assertEquals("获取验证码", sendCode.getText().toString());
		assertNull(server.getSmsCode(PHONE));
	}

	@Test
	public void failedSmsCodeAndRegisterRequestsCloseTheDialog() {
		ResigsterActivity register = register("secret1");
		// answerNext spoils only the next reply on that path with an empty body. The toast is
		// reset between the two halves so the second toastAndNoDialog waits for a new toast rather
		// than matching the first one.
		server.answerNext("verifycode/resend", "");
		register.findViewById(R.id.user_verifycode_password).performClick();
		toastAndNoDialog("网络访问失败");
		ShadowToast.reset();
		// Any code will do here, because the register reply is spoiled anyway.
		type(register, R.id.user_verifycode_et, "123456");
		server.answerNext("user/register", "");
		register.findViewById(R.id.register_btn).performClick();
		toastAndNoDialog("网络访问失败");
		assertFalse(register.isFinishing());
	}

	@Test
	public void logInSavesTheTokenAndOpensHome() {
		server.addUser(PHONE, "secret1");
		LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
		type(login, R.id.user_name_et, PHONE);
		// A wrong password must show the error toast and leave no token in AppContext.
		type(login, R.id.user_password_et, "wrong12");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "用户名或者密码错误".equals(latestToast()));
		assertNull(AppContext.token);

		type(login, R.id.user_password_et, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		// The right password goes straight to HomeActivity. The token is saved in the preferences,
		// but the password never is.
		assertEquals(HomeActivity.class.getName(), started(login));
		assertNotNull(AppContext.token);
		assertEquals(AppContext.token, account().getString("token", null));
		assertNull(account().getString("passWord", null));
		assertEquals(PHONE, AppContext.phoneNumber);
	}

	@Test
	public void failedLogInClosesTheDialogWithAMessage() {
		LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
		type(login, R.id.user_name_et, PHONE);
		type(login, R.id.user_password_et, "secret1");
		// This tests two kinds of failure: a body that is not the JSON the app parses, and then a
		// stopped server refusing the connection. Both must end in the same toast with the loading
		// dialog closed.
		server.answerNext("user/login", "<html>502 Bad Gateway</html>");
		login.findViewById(R.id.login_btn).performClick();
		toastAndNoDialog("网络访问失败");
		ShadowToast.reset();
		server.stop();
		login.findViewById(R.id.login_btn).performClick();
		toastAndNoDialog("网络访问失败");
	}

	/**
	 * Launches the screen, fills it in and clicks without waiting, so callers wait on whatever
	 * outcome they expect.
	 */
	private ModifyPassWordActivity changePassword(String oldPassword, String newPassword) {
		ModifyPassWordActivity modify = launch(ModifyPassWordActivity.class, intent(ModifyPassWordActivity.class));
		type(modify, R.id.user_password_modi_et, oldPassword);
		type(modify, R.id.user_password_new_modi_et, newPassword);
		modify.findViewById(R.id.modi_btn).performClick();
		return modify;
	}

	@Test
	public void changePasswordChecksTheOldOne() {
		saveLogin();
		// The wrong old password leaves its screen open, while the right one finishes the other
		// screen. The two logins afterwards prove that only the new password now works.
		ModifyPassWordActivity wrong = changePassword("nope123", "secret2");
		ModifyPassWordActivity modify = changePassword("secret1", "secret2");
		waitFor(modify::isFinishing);
		assertFalse(wrong.isFinishing());
		assertEquals("0000", loginCode("secret2"));
		assertFalse("0000".equals(loginCode("secret1")));
	}

	@Test
	public void failedPasswordChangesCloseTheDialog() {
		saveLogin();
		// Only the first upassword reply is spoiled. The second click reaches the server, but it
		// still uses the wrong old password, so the dialog closes and the screen stays open both
		// times.
		server.answerNext("user/upassword", "");
		ModifyPassWordActivity modify = changePassword("nope123", "secret2");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		modify.findViewById(R.id.modi_btn).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(modify.isFinishing());
	}

	@Test
	public void anExpiredTokenIsRefreshedAndTheRequestRetried() {
		saveLogin();
		String expired = AppContext.token;
		// expireTokens makes the saved token invalid. The password change must use the refresh
		// token that saveLogin stored, get a new token and retry, ending with the first dialog
		// closed and the change applied.
		server.expireTokens();
		ModifyPassWordActivity modify = changePassword("secret1", "secret2");
		Dialog first = ShadowDialog.getLatestDialog();
		waitFor(modify::isFinishing);
		assertFalse(first.isShowing());
		assertFalse(expired.equals(AppContext.token));
		assertEquals("0000", loginCode("secret2"));
	}

	@Test
	public void logOutForgetsTheTokenAndOpensLogin() throws Exception {
		saveLogin();
		String token = AppContext.token;
		FragmentActivity home = launch(HomeActivity.class, intent(HomeActivity.class));
		home.findViewById(R.id.setting).performClick();
		// The settings fragment is built after the tab click, so the test waits until its logout
		// view exists.
		waitFor(() -> home.findViewById(R.id.logout) != null);
		assertEquals(PHONE, ((TextView) home.findViewById(R.id.userName)).getText().toString());
		home.findViewById(R.id.logout).performClick();
		assertEquals(LoginActivity.class.getName(), started(home));
		assertTrue(home.isFinishing());
		assertNull(account().getString("token", null));
		// A second logout with the old token must return the code this test expects for a token
		// the server no longer accepts.
		assertEquals("E005", new Gson().fromJson(HttpManager.userLogout(token, ""), LoginDetailBean.class).getCode());
	}

	@Test
	public void failedLogOutClosesTheDialogAndStays() {
		saveLogin();
		FragmentActivity home = launch(HomeActivity.class, intent(HomeActivity.class));
		home.findViewById(R.id.setting).performClick();
		waitFor(() -> home.findViewById(R.id.logout) != null);
		// With the server stopped, logout fails, so the screen stays open and the saved token is
		// kept.
		server.stop();
		home.findViewById(R.id.logout).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(home.isFinishing());
		assertNotNull(account().getString("token", null));
	}
}
