/*
 * Checks that the launcher opens the login screen and fills it from the saved login preferences.
 */
package com.gardavik;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

	@Test
	public void launcherOpensLoginWithRememberedAccount() throws Exception {
		// commit writes synchronously, so the values are stored before the screen reads them on
		// creation.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
				.putString("username", "13800000001").putString("password", "secret1").commit();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gardavik");
		// The class is taken from the launcher intent rather than named, so this also checks which
		// screen the manifest starts.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(cls, launch).setup().get();
		// The title tells that the launcher screen is the technician login.
		assertEquals("技师登录", ((TextView) login.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.edt_login_tel)).getText().toString());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.edt_login_password)).getText().toString());
	}
}
