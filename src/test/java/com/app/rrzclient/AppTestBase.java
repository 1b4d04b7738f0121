/*
 * Base for the app's Robolectric tests: a @Before method starts one StubServer per JVM, publishes
 * its base address in the "rrzclient.server" system property and resets its data before every
 * test. waitFor polls a condition while idling the main looper, next builds the activity a screen
 * started, and texts flattens a view tree into one line for printed output.
 */
package com.app.rrzclient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.rrzclient.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Runs the app under Robolectric against the stand-in server, started once on a free port that
 * the app's "rrzclient.server" setting points at; every test begins with an empty store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so the server outlives each test instance and is started only once.
	 */
	private static StubServer server;

	@Before
	public void startServer() throws Exception {
		synchronized (AppTestBase.class) {
			if (server == null) {
				server = StubServer.start(0);
				System.setProperty("rrzclient.server", server.getBase());
			}
		}
		// Runs before every test, so data made by one test cannot leak into the next.
		StubServer.reset();
	}

	/** Runs the main looper until the condition holds, while the app's requests go on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds of wall time; each round idles the main looper once so posted
		// callbacks run, then sleeps 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not reached in 10 s");
	}

	/** The next activity that the given one started, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		final Activity activity = from;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent queued, so getNextStartedActivity below still takes it.
				return Shadows.shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// Taking the intent removes it, so the following call to next waits for a new start.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
		}
		// setup runs create, start and resume, so the returned screen is ready for clicks.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The visible texts of a screen, one line. */
	public static String texts(View view) {
		// Hidden views and everything inside them are skipped; GONE and INVISIBLE count alike.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// A TextView is a leaf here; two texts A and B give "A | B | ".
			return ((TextView) view).getText() + " | ";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				all.append(texts(group.getChildAt(i)));
			}
		}
		return all.toString();
	}
}
