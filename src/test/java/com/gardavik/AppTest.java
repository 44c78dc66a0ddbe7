/*
 * Runs every screen test under Robolectric against the back end, which is started once and reset
 * before each test. Tests launch the app from its launcher intent, type into views and click them,
 * then use waitFor to poll until a toast, a started activity, a popup or a dialog appears. waitFor
 * runs the main looper between polls, so answers posted back from the network are processed.
 * Helpers such as register and login chain these steps into the same route a user takes.
 */
package com.gardavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackEnd;

import com.gardavik.activity.LoginActivity;
import com.gardavik.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers: the back end's stand-in, the app started from its launcher, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * PHONE and PASSWORD name an account the back end already holds after a reset; tests log in
	 * with it directly.
	 */
	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "123456";
	protected BackEnd backEnd;

	@Before
	public void startBackEnd() throws Exception {
		// The back end is started on first use only; reset returns its data to the known starting
		// set before each test.
		backEnd = BackEnd.ensureStarted();
		backEnd.reset();
		// the phone has a mounted SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		// Resolves the activity class from the component name the app put in the intent.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume, so its views and first
		// requests are in place.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Activity launch() throws Exception {
		// Uses the manifest's launcher entry, so the first screen is whatever the app declares.
		return open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.gardavik"));
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives every wait up to 15 seconds before failing.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs tasks posted to the main looper, such as network answers handed back to the UI.
			shadowOf(Looper.getMainLooper()).idle();
			// Sleeping briefly lets work on other threads progress between polls.
			Thread.sleep(10);
		}
	}

	protected static void waitForToast(String text) throws InterruptedException {
		// Only the latest toast is compared, so this passes at once if the latest toast already
		// has that text.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent waitForNext(Activity activity) throws InterruptedException {
		// The one-element array lets the lambda hand the found intent back out.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call sees the next screen
		// started after the previous one.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Registers a new technician through the register screen, with the code from the SMS outbox. */
	protected String register(String phone, String password) throws Exception {
		Activity login = launch();
		click(login, R.id.txt_register_account);
		Activity register = open(waitForNext(login));
		type(register, R.id.edt_register_tel, phone);
		click(register, R.id.btn_register_send_verification);
		waitForToast("短信验证码已发送");
		type(register, R.id.edt_register_password, password);
		type(register, R.id.edt_register_password_again, password);
		// The code is typed only after the sent toast, once the back end has recorded it for this
		// phone.
		type(register, R.id.edt_register_verification, backEnd.lastCode(phone));
		click(register, R.id.btn_register);
		waitForToast("注册成功");
		// Registration ends by starting the login screen.
		assertEquals(LoginActivity.class.getName(), waitForNext(register).getComponent().getClassName());
		return phone;
	}

	/** Opens the main screen's personal centre tab. */
	protected static MainActivity personTab(MainActivity main) throws InterruptedException {
		click(main, R.id.radio_person);
		// The personal centre's views exist only once that tab's page has been built.
		waitFor(() -> main.findViewById(R.id.service_login) != null);
		return main;
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks a row of the popup list that the button opens. */
	protected static void choose(Activity activity, int button, int row) throws InterruptedException {
		PopupWindow before = popup();
		waitFor(() -> {
			// Keeps clicking the button until a popup other than the one before is showing with
			// more rows than the index, because the list may arrive from the network after the
			// first click.
			if (popup() != before && popup().isShowing() && ((ListView) popup().getContentView()).getCount() > row) {
				return true;
			}
			click(activity, button);
			return false;
		});
		ListView list = (ListView) popup().getContentView();
		// The row index serves as both position and id for the item click.
		list.performItemClick(null, row, row);
	}

	protected static String dialogText(int id) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string when there is no dialog or it is not showing, so a waitFor on the
		// text keeps polling.
		return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
	}

	protected static void dialogButton(int id) {
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id).performClick();
	}

	/** Lets the main looper's clock run on, for what the screens post with a delay. */
	protected static void later(int seconds) {
		// idleFor moves the looper's clock forward and runs what falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
	}

	/** Logs in from the launcher and opens the screen the login leads to. */
	protected static <T extends Activity> T login(String phone, String password) throws Exception {
		Activity login = launch();
		type(login, R.id.edt_login_tel, phone);
		type(login, R.id.edt_login_password, password);
		click(login, R.id.btn_login);
		// Returns whichever screen the login starts, typed by the caller.
		return open(waitForNext(login));
	}
}
