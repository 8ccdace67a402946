/*
 * Base class for the Robolectric tests. Before each test it starts a BackendServer on port 0, so a
 * free port is picked, points HttpManager at it, clears the static AppContext fields that tests
 * and screens share, and stops the server afterwards. Tests drive screens with launch, type and
 * clicks, then call waitFor, which alternates running the main looper with short sleeps so replies
 * from background requests reach the UI. waitForStart and started read the next started intent,
 * and texts flattens a view tree into one string for comparison.
 */
package com.dorvira;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvira.app.AppContext;
import com.dorvira.backend.BackendServer;
import com.dorvira.entity.LoginDetailBean;
import com.dorvira.net.HttpManager;

import com.google.gson.Gson;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs each test against a fresh backend stand-in on a free 127.0.0.1 port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected BackendServer server;

	@Before
	public void startBackend() {
		server = BackendServer.start(0);
		HttpManager.SERVICE_ADDRESS = server.getAddress();
		// These AppContext fields are static and are set by both tests and screens. Resetting them
		// here makes every test start logged out, with no destination, no selected address and an
		// empty cart.
		AppContext.token = null;
		AppContext.refreashToken = null;
		AppContext.toWhere = "";
		AppContext.totalPrice = 0;
		AppContext.selectUserAddress = null;
		AppContext.DryCleanCartBeans.clear();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background requests answer meanwhile). */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 15 seconds. The condition is checked right after each idle, so one that
		// already holds returns without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// On timeout the assertion fails with "timed out" and does not return quietly.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short sleep gives background request threads time to answer before the
				// looper is idled again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the activity to start another and returns the started intent. */
	public static Intent waitForStart(Activity from) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda saves it in the
		// array; a second call would miss it.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the activity to start another and returns the started class's name. */
	public static String started(Activity from) {
		return waitForStart(from).getComponent().getClassName();
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start and resume, and idling afterwards runs
		// any work those steps posted.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	public static <T extends Activity> T launch(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	/** Logs in through the stand-in as the app does: a registered user and a saved token. */
	protected void loginAs(String phone, String password) {
		server.addUser(phone, password);
		// The login is done with a direct request and touches no screen or preferences.
		LoginDetailBean login = new Gson().fromJson(HttpManager.login(phone, password, ""),
				LoginDetailBean.class);
		AppContext.token = login.getToken();
		AppContext.refreashToken = login.getRefreshToken();
		AppContext.phoneNumber = login.getPhoneNumber();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String latestToast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast, then checks that the latest (loading) dialog is closed. */
	public static void toastAndNoDialog(String toast) {
		waitFor(() -> toast.equals(latestToast()));
		// The check needs at least one dialog to have been shown during the test.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/** The visible texts of a view tree, in order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		// Each non-empty text is followed by " | ", and trim drops only the final space. For
		// example, texts "A" and "B" give "A | B |".
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	protected static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}
}
