/*
 * Starts the app from the launcher intent that the package manager reports for the com.dorvira.ui
 * package. It then follows each screen that finishes itself to the one it starts, until a screen
 * stays open. It prints that screen's class and texts, and it expects the login screen, since a
 * fresh test has no saved login.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.dorvira.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the host does: the manifest's launcher against the backend stand-in, then
 * prints the screen that shows. Run alone with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestCase {
	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dorvira.ui");
		Activity screen = launch(launcher);
		while (screen.isFinishing()) {
			screen = launch(waitForStart(screen));
		}
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + texts(screen.getWindow().getDecorView()));
		assertEquals(LoginActivity.class, screen.getClass());
	}
}
