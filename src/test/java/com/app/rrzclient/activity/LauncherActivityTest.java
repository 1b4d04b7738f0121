/*
 * Tests startup through LauncherActivity in several cases: guest login with the guide on first run
 * and the hub afterwards, and an offered update either declined or downloaded. It also covers a
 * saved user logging in with a fresh or stale token, and failures of the server or the network.
 * Each test builds LauncherActivity with Robolectric and follows the started activity with next.
 * click and dialogWith search a view tree depth first for a visible TextView with exactly the
 * given text. member registers a user directly through BaseActivity.post. Server state such as a
 * pending update or a replaced token is prepared before LauncherActivity is built.
 */
package com.app.rrzclient.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.server.StubServer;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.PasswordEncoder;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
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
		// The MAIN/LAUNCHER intent is resolved through the package manager, so the manifest's
		// launcher entry is checked, not just the class.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.app.rrzclient");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(LauncherActivity.class.getName(), info.activityInfo.name);

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
		String shown = texts(launcher.getWindow().getDecorView());
		System.out.println("[LauncherActivity] " + shown);
		assertTrue(shown.contains(launcher.getString(R.string.app_name)));
		LeadingActivity guide = next(launcher, LeadingActivity.class);
		System.out.println("[LeadingActivity] " + texts(guide.getWindow().getDecorView()));
		// The guest login leaves a user of type 4 in UserManager.
		assertEquals("4", UserManager.getUser().getType());

		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage);
		View start = guide.findViewById(R.id.bt_guide_start);
		// The start button stays invisible until the last of the three pages.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(View.INVISIBLE, start.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());
		System.out.println("[LeadingActivity, last page] " + texts(guide.getWindow().getDecorView()));
		start.performClick();
		MainActivity main = next(guide, MainActivity.class);
		System.out.println("[MainActivity] " + texts(main.getWindow().getDecorView()));

		// A second start skips the guide and goes to MainActivity.
		LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
		next(again, MainActivity.class);
	}

	/** Clicks the view showing exactly this text under root. */
	public static void click(View root, String text) {
		View found = find(root, text);
		// On failure the message lists every text under root, to show what was there instead.
		assertTrue("no view shows " + text + " in " + texts(root), found != null);
		found.performClick();
	}

	private static View find(View v, String text) {
		// Only visible TextViews match, so a hidden view with the same label is skipped; buttons
		// match because they are TextViews.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		// Depth first in child order: the first match wins, and null means none under v.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The latest dialog, once one shows text. */
	public static Dialog dialogWith(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The dialog must be showing and hold the text, so an older dialog still returned
				// by getLatestDialog keeps the wait going until the new one appears.
				return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** A member registered through the API (code sent, then register): its user JSON. */
	public static JSONObject member(String phone, String password, String type) throws Exception {
		BaseActivity.post(ApiUrls.SEND_VERIFY_CODE, new JSONObject().put("terminal", phone), 5000);
		// The code is read back from StubServer for this phone, and the password is sent encoded.
		// The nick takes the digits from index 7 on, so 13800000001 gives 用户0001.
		JSONObject reg = new JSONObject().put("phone", phone).put("code", StubServer.codeFor(phone)).put("type", type)
				.put("nick", "用户" + phone.substring(7)).put("password", PasswordEncoder.encode(password));
		// Returns the data object of the registration reply.
		return BaseActivity.post(ApiUrls.REGISTER, reg, 5000).getJSONObject("data");
	}

	@Test
	public void updateDeclinedGoesOnAcceptedDownloadsAndInstalls() throws Exception {
		File apk = File.createTempFile("rrz", ".apk");
		// 50000 bytes all set to 7 give known content to compare with the downloaded file.
		byte[] bytes = new byte[50000];
		Arrays.fill(bytes, (byte) 7);
		Files.write(apk.toPath(), bytes);
		StubServer.offerUpdate("2.0", apk);

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// 取消 on the update dialog lets startup continue to the guide.
		click(dialogWith("新版本:2.0").getWindow().getDecorView(), "取消");
		next(launcher, LeadingActivity.class);

		final LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Dialog update = dialogWith("新版本:2.0");
		System.out.println("[update dialog] " + texts(update.getWindow().getDecorView()));
		click(update.getWindow().getDecorView(), "确定");
		// The progress dialog is captured while it is the latest, to be checked after the
		// download.
		Dialog progress = ShadowDialog.getLatestDialog();
		// The download runs off the main thread; the install intent being started marks its end.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Shadows.shadowOf(second).peekNextStartedActivity() != null;
			}
		});
		Intent install = Shadows.shadowOf(second).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must hold exactly the bytes offered.
		assertArrayEquals(bytes, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The dialog reached 100 % and was closed.
		assertTrue(texts(progress.getWindow().getDecorView()).contains("正在下载: 100 %") && !progress.isShowing());
	}

	@Test
	public void savedUserLogsInStaleTokenOpensLogin() throws Exception {
		// A user saved locally with a valid token is logged in and sent to MainActivity.
		UserManager.saveUser(JsonUtils.parseObject(member("13800000001", "abc123", "2"), UserBean.class));
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		next(launcher, MainActivity.class);
		assertEquals("13800000001", UserManager.getUser().getPhone());

		// Logging in again through the API replaces the token. The saved one goes stale, and the
		// launcher falls back to Activity_Login with the expiry toast.
		BaseActivity.post(ApiUrls.LOGIN_URL, new JSONObject().put("phone", "13800000001").put("password", PasswordEncoder.encode("abc123")), 5000);
		launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		next(launcher, Activity_Login.class);
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedRequestOpensLoginNoNetworkShowsDialog() throws Exception {
		// Routing HTTP through a local proxy port with nothing behind it makes requests fail while
		// a network still looks active.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		System.setProperty("http.nonProxyHosts", "");
		try {
			LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			next(launcher, Activity_Login.class);
			assertEquals("无法连接服务器，请检查网络", ShadowToast.getTextOfLatestToast());
		} finally {
			// Clearing the properties in finally keeps later requests off that proxy even if an
			// assertion fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the launcher shows the 网络不可用 dialog.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		LauncherActivity offline = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		click(dialogWith("网络不可用").getWindow().getDecorView(), "退出");
		assertTrue(offline.isFinishing());
		// 退出 finishes the launcher without starting anything else.
		assertTrue(Shadows.shadowOf(offline).peekNextStartedActivity() == null);
	}
}
