/*
 * Tests the main screen's four tabs, logged in as the existing account: purchasing, dishes,
 * deliveries and personal centre. It also covers push-notification routing, the double back press,
 * version updates, and leaving before the lists load. List rows are built from the adapters
 * directly, after polling until the data has arrived. Counts and texts check the back end's
 * starting orders and profile for this account.
 */
package com.gardavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.support.v4.view.ViewPager;

import com.gardavik.activity.ChangeInfoActivity;
import com.gardavik.activity.ChangePasswordActivity;
import com.gardavik.activity.CheckMoreActivity;
import com.gardavik.activity.CommentActivity;
import com.gardavik.activity.MainActivity;
import com.gardavik.activity.MyOrderActivity;
import com.gardavik.activity.ServiceAddressActivity;
import com.gardavik.activity.ServiceTimeCActitvity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MainScreenTest extends AppTest {

	/**
	 * Waits until the list view exists, has an adapter, and that adapter has at least one row.
	 */
	private static ListAdapter loaded(Activity main, int list) throws InterruptedException {
		waitFor(() -> main.findViewById(list) != null && ((ListView) main.findViewById(list)).getAdapter() != null
				&& ((ListView) main.findViewById(list)).getAdapter().getCount() > 0);
		return ((ListView) main.findViewById(list)).getAdapter();
	}

	private static View row(Activity main, int list, int position) throws InterruptedException {
		// Builds the row fresh from the adapter with no recycled view, so it shows the adapter's
		// current state.
		return loaded(main, list).getView(position, null, (ListView) main.findViewById(list));
	}

	private static String rowText(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsFollowRadioButtonsSwipesAndPushExtras() throws Exception {
		MainActivity main = login(PHONE, PASSWORD);
		// The first tab is purchasing, the only one that shows the confirm image.
		assertEquals("采购", text(main, R.id.txt_title));
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_sure).getVisibility());
		click(main, R.id.radio_deliver);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_ViewPager);
		// The deliveries button selects page 2 of the pager.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("配送", text(main, R.id.txt_title));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.img_sure).getVisibility());
		// Swiping the pager to page 1 checks the dishes button and updates the title, so the pager
		// drives the buttons as well.
		pager.setCurrentItem(1);
		assertTrue(((RadioButton) main.findViewById(R.id.radio_jardiniere)).isChecked());
		assertEquals("做菜", text(main, R.id.txt_title));

		// A notification of type T002 opens the main screen on page 3, the personal centre.
		MainActivity pushed = pushOpened(main, "T002");
		assertEquals(3, ((ViewPager) pushed.findViewById(R.id.main_ViewPager)).getCurrentItem());
		assertEquals("个人中心", text(pushed, R.id.txt_title));
		// A notification of type T001 opens it on the dishes page.
		pushed = pushOpened(main, "T001");
		assertEquals("做菜", text(pushed, R.id.txt_title));
	}

	/** Sends the push SDK's "notification opened" broadcast to the app and opens the screen it starts. */
	private static MainActivity pushOpened(Activity main, String type) throws Exception {
		// The push extra carries JSON whose type field picks the tab.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.setPackage("com.gardavik").putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}"));
		return open(waitForNext(main));
	}

	@Test
	public void backTwiceClosesEveryScreen() throws Exception {
		MainActivity main = login(PHONE, PASSWORD);
		click(main, R.id.radio_person);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns with a toast and keeps the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		waitForToast("  再按一次推出程序");
		assertTrue(!main.isFinishing());
		// A second screen is opened to check that the next back press closes it too.
		Activity other = open(new Intent(main, MyOrderActivity.class));
		// A back press right after the warning finishes both activities.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void shoppingListSumsTheDaysMaterialsKeepsTicksAndFilesThePurchase() throws Exception {
		MainActivity main = login(PHONE, PASSWORD);
		// The purchase list has 11 rows, one per material summed over the day's orders.
		assertEquals(11, loaded(main, R.id.listview).getCount());
		View pepper = row(main, R.id.listview, 3);
		assertEquals("青椒", rowText(pepper, R.id.purchase_name));
		assertEquals("500克", rowText(pepper, R.id.purchase_quantity));
		((CheckBox) pepper.findViewById(R.id.purchase_checked)).setChecked(true);
		// The first confirm files the purchase; a second one the same day is refused as already
		// filed.
		click(main, R.id.img_sure);
		waitForToast("采购单已生成");
		click(main, R.id.img_sure);
		waitForToast("今日采购单已生成");

		MainActivity again = login(PHONE, PASSWORD);
		// After a new login, row 3 keeps its tick and row 2 stays unticked.
		assertTrue(((CheckBox) row(again, R.id.listview, 3).findViewById(R.id.purchase_checked)).isChecked());
		assertTrue(!((CheckBox) row(again, R.id.listview, 2).findViewById(R.id.purchase_checked)).isChecked());
	}

	@Test
	public void nothingToBuyWithoutOrders() throws Exception {
		// With no orders, the list loads empty.
		backEnd.orders.clear();
		MainActivity main = login(PHONE, PASSWORD);
		// An adapter with no rows still marks the load as finished, which loaded() would not
		// accept.
		waitFor(() -> ((ListView) main.findViewById(R.id.listview)).getAdapter() != null);
		click(main, R.id.img_sure);
		waitForToast("没有需要采购的菜品");
	}

	@Test
	public void dishesShowTheirMaterialsAndTheGiftsAsOneGroup() throws Exception {
		MainActivity main = login(PHONE, PASSWORD);
		click(main, R.id.radio_jardiniere);
		waitFor(() -> main.findViewById(R.id.expandableList) != null
				&& ((ExpandableListView) main.findViewById(R.id.expandableList)).getExpandableListAdapter() != null);
		android.widget.ExpandableListAdapter dishes = ((ExpandableListView) main.findViewById(R.id.expandableList))
				.getExpandableListAdapter();
		// Seven groups: six dishes and the gifts, shown as one last group.
		assertEquals(7, dishes.getGroupCount());
		View second = dishes.getGroupView(2, true, null, null);
		// The group line joins the dish name and its price per portion; its child rows list the
		// materials for the portions ordered.
		assertEquals("青椒肉丝 22.0/份", rowText(second, R.id.jardiniere_name));
		assertEquals("2份", rowText(second, R.id.jardiniere_quantity));
		assertEquals("青椒", rowText(dishes.getChildView(2, 0, false, null, null), R.id.jardiniere_name));
		assertEquals("400克", rowText(dishes.getChildView(2, 0, false, null, null), R.id.jardiniere_quantity));
		View gifts = dishes.getGroupView(6, true, null, null);
		// Gifts show a price of 0.0 and count as one group of three portions.
		assertEquals("赠品 0.0/份", rowText(gifts, R.id.jardiniere_name));
		assertEquals("3份", rowText(gifts, R.id.jardiniere_quantity));
		assertEquals("小葱一把", rowText(dishes.getChildView(6, 0, false, null, null), R.id.jardiniere_name));
		assertEquals("2个", rowText(dishes.getChildView(6, 0, false, null, null), R.id.jardiniere_quantity));
		assertEquals("1个", rowText(dishes.getChildView(6, 1, false, null, null), R.id.jardiniere_quantity));
		((CheckBox) second.findViewById(R.id.jardiniere_checked)).setChecked(true);
		// A group view built again after ticking shows the tick, so the state is held outside the
		// views.
		assertTrue(((CheckBox) dishes.getGroupView(2, true, null, null).findViewById(R.id.jardiniere_checked)).isChecked());
	}

	@Test
	public void deliveriesShowFeesCouponDishesAndCallTheCustomer() throws Exception {
		MainActivity main = login(PHONE, PASSWORD);
		click(main, R.id.radio_deliver);
		assertEquals(3, loaded(main, R.id.deliver_list).getCount());
		View first = row(main, R.id.deliver_list, 0);
		assertEquals("收货人：张女士", rowText(first, R.id.txt_consignee));
		// The row shows the fee, dish total, paid amount and coupon; paid is 30 + 5 − 3 = 32 in
		// this order.
		assertEquals("配送费：¥5.0", rowText(first, R.id.peisongfei));
		assertEquals("菜总价：¥30.0", rowText(first, R.id.shoppingVgetableCharge));
		assertEquals("实付金额：¥32.0", rowText(first, R.id.shifujine));
		assertEquals("已抵扣优惠券：¥3.0", rowText(first, R.id.youhuiquan));
		// Each delivery row holds a nested list of its dishes, three here.
		assertEquals(3, ((ListView) first.findViewById(R.id.deliver_list_item)).getAdapter().getCount());
		first.findViewById(R.id.phone).performClick();
		Intent call = waitForNext(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The phone button starts a direct call to the customer's number.
		assertEquals("tel:13900000001", call.getData().toString());
		((CheckBox) first.findViewById(R.id.deliver_item_checked)).setChecked(true);
		// A freshly built row shows the tick, so the state survives rebuilding the row.
		assertTrue(((CheckBox) row(main, R.id.deliver_list, 0).findViewById(R.id.deliver_item_checked)).isChecked());
	}

	@Test
	public void personalCentreShowsTheFiguresAndOpensEveryScreen() throws Exception {
		MainActivity main = personTab(login(PHONE, PASSWORD));
		// The profile arrives after the tab opens, so the test waits for the name.
		waitFor(() -> text(main, R.id.person_name).equals("王秀英"));
		assertEquals("14", text(main, R.id.preson_over));
		assertEquals("(13)", text(main, R.id.person_good_comment));
		assertEquals("(3)", text(main, R.id.person_comment));
		assertEquals("(1)", text(main, R.id.person_bad_comment));
		assertEquals("4.0", text(main, R.id.count1));
		// The level image is checked by the resource it was created from.
		assertEquals(R.drawable.a_3, shadowOf(main.findViewById(R.id.level).getBackground()).getCreatedFromResId());
		int[] links = { R.id.into_person, R.id.check_comment, R.id.check_more, R.id.change_order, R.id.change_password,
				R.id.service_time, R.id.service_address };
		Class<?>[] screens = { ChangeInfoActivity.class, CommentActivity.class, CheckMoreActivity.class,
				MyOrderActivity.class, ChangePasswordActivity.class, ServiceTimeCActitvity.class,
				ServiceAddressActivity.class };
		// Each link is clicked in turn, and waitForNext consumes its intent, so each check sees
		// only that link's screen.
		for (int i = 0; i < links.length; i++) {
			click(main, links[i]);
			assertEquals(screens[i].getName(), waitForNext(main).getComponent().getClassName());
		}
	}

	@Test
	public void versionCheckSaysLatestOrDownloadsAndInstallsTheUpdate() throws Exception {
		MainActivity main = personTab(login(PHONE, PASSWORD));
		click(main, R.id.service_banben);
		// With the back end's version unchanged, the check reports the latest version.
		waitForToast("已是最新版本");
		// Raising the server's version makes the next check offer an update dialog.
		backEnd.version = 2;
		click(main, R.id.service_banben);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting downloads the package and then starts the installer on the saved file.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = waitForNext(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/updateApkFile/update-2.apk"));
		// The downloaded file is complete at 4098 bytes.
		assertEquals(4098, new java.io.File(install.getData().getPath()).length());

		// without an SD card the download says so on screen
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Remembering the last dialog lets the wait below tell when the new update dialog has
		// appeared.
		AlertDialog downloading = ShadowAlertDialog.getLatestAlertDialog();
		click(main, R.id.service_banben);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != downloading);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With the card unmounted, accepting shows an error message instead of downloading.
		waitFor(() -> "当前设备无SD卡，数据无法下载".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void leavingTheMainScreenBeforeItsListsArriveIsQuiet() throws Exception {
		// The login's intent is reused to build fresh main screens directly.
		Intent intent = login(PHONE, PASSWORD).getIntent();
		leaveBeforeTheListsArrive(intent);
		// and once the session has ended the server refuses them
		backEnd.reset();
		leaveBeforeTheListsArrive(intent);
	}

	private void leaveBeforeTheListsArrive(Intent intent) throws InterruptedException {
		synchronized (backEnd) { // the back end answers only once the screen is gone
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
			waitFor(() -> main.get().findViewById(R.id.expandableList) != null);
			// Destroying while the back end is held means every answer arrives after the screen is
			// gone.
			main.destroy();
		}
		// Running the looper about a second lets the late answers be handled; the test passes if
		// none of them throws.
		for (int i = 0; i < 100; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
