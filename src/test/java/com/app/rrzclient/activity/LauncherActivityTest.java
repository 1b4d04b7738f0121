package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.utils.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start as a user runs it: the launcher intent opens LauncherActivity, which checks the
 * version and logs in as guest; the first run shows the guide, later runs the hub. Each screen's
 * texts are printed, so this test is also the README's start command.
 */
public class LauncherActivityTest extends AppTestBase {

	@Test
	public void startReachesGuideThenHub() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.app.rrzclient");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(LauncherActivity.class.getName(), info.activityInfo.name);

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
		String shown = texts(launcher.getWindow().getDecorView());
		System.out.println("[LauncherActivity] " + shown);
		assertTrue(shown.contains(launcher.getString(R.string.app_name)));
		LeadingActivity guide = next(launcher, LeadingActivity.class);
		System.out.println("[LeadingActivity] " + texts(guide.getWindow().getDecorView()));
		assertEquals("4", UserManager.getUser().getType());

		guide.findViewById(R.id.bt_guide_start).performClick();
		MainActivity main = next(guide, MainActivity.class);
		System.out.println("[MainActivity] " + texts(main.getWindow().getDecorView()));

		LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
		next(again, MainActivity.class);
	}
}
