/*
 * Takes a new technician through onboarding: identity, health certificate, service address, bank
 * card, then main screen. It then checks the service-address screen's district handling. Photos go
 * through the picker popup, with gallery and crop results handed back by Robolectric's shadow
 * activity. Popup lists are driven with AppTest.choose, and dialogs with dialogText and
 * dialogButton.
 */
package com.gardavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavik.activity.BandCardActivity;
import com.gardavik.activity.ChangeInfoActivity;
import com.gardavik.activity.HealthActivity;
import com.gardavik.activity.IdentificActivity;
import com.gardavik.activity.MainActivity;
import com.gardavik.activity.ServiceAddressActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class OnboardingTest extends AppTest {

	/** A photo through SelectPicPopupWindow: picked from the gallery, then cropped. */
	private static void photo(Activity activity, int image) throws Exception {
		// Clicking the image opens the picker popup, and its pick button starts the gallery
		// request.
		click(activity, image);
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// A 40×40 blue PNG in the app's files directory serves as the picked image.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File picked = new File(activity.getFilesDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowActivity shadow = shadowOf(activity);
		// Takes the gallery request off the list of result-starts so the result can be matched to
		// it.
		Intent request = shadow.getNextStartedActivityForResult().intent;
		// Also takes the next intent off the plain started list, so later waits for a started
		// screen don't see it.
		shadow.getNextStartedActivity();
		// Returning the picked file's URI makes the screen ask for a crop next.
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		shadow.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the crop screen writes its result where it is told to, if anywhere
		byte[] original = Files.readAllBytes(picked.toPath());
		// If the crop request names an output URI, a 20×20 JPEG is written there, as a crop screen
		// would do.
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			try (FileOutputStream out = new FileOutputStream(output.getPath())) {
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		// The crop result also carries the bitmap in the data extra.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		// and the picked photo stays as it was
		assertArrayEquals(original, Files.readAllBytes(picked.toPath()));
	}

	@Test
	public void newTechnicianIsOnboardedToTheMainScreen() throws Exception {
		register("13912340000", "abcdef");
		IdentificActivity identity = login("13912340000", "abcdef");
		type(identity, R.id.right_name, "李桂兰");
		type(identity, R.id.id_number, "110101197001010022");
		photo(identity, R.id.right_img);
		// With only the front photo, the submit is refused as incomplete.
		click(identity, R.id.auto_submit);
		waitForToast("输入内容不能为空");
		photo(identity, R.id.wrong_img);
		click(identity, R.id.auto_submit);
		waitForToast("提交成功，等待审核");

		// Each accepted step starts the next onboarding screen.
		HealthActivity health = open(waitForNext(identity));
		type(health, R.id.health_id_number, "JK-0099");
		photo(health, R.id.health_right_img);
		click(health, R.id.health_auto_submit);
		waitForToast("提交成功，等待审核");

		ServiceAddressActivity address = open(waitForNext(health));
		// Row 0 of the city list, then row 0 of its districts, selects 朝阳区.
		choose(address, R.id.address_city, 0);
		// Popup rows use the text colour 0xFF333333.
		assertEquals(0xFF333333, popupRowColour());
		choose(address, R.id.address_provice, 0);
		assertEquals(0xFF333333, popupRowColour());
		assertEquals("朝阳区", text(address, R.id.address_provice));
		type(address, R.id.address_detials, "建国路100号");
		click(address, R.id.address_save);
		waitForToast("保存成功");

		BandCardActivity card = open(waitForNext(address));
		// Saving an empty card form is refused.
		click(card, R.id.card_save);
		waitForToast("输入内容不能为空");
		// The bank is picked as row 1 of its popup, the province as row 0.
		choose(card, R.id.choose_bandcard, 1);
		choose(card, R.id.band_province, 0);
		assertEquals(0xFF333333, popupRowColour());
		type(card, R.id.bandcard_hang, "中关村支行");
		type(card, R.id.bandcard_number, "6217000010001234567");
		type(card, R.id.bandcard_name, "李桂兰");
		click(card, R.id.card_save);
		waitForToast("保存成功");
		// Saving the card ends onboarding on the main screen.
		assertEquals(MainActivity.class.getName(), waitForNext(card).getComponent().getClassName());

		// the profile shows what was saved, with both checks pending
		MainActivity main = personTab(login("13912340000", "abcdef"));
		click(main, R.id.into_person);
		ChangeInfoActivity info = open(waitForNext(main));
		// The profile loads from the back end, so the test waits for the saved name.
		waitFor(() -> text(info, R.id.name).equals("李桂兰"));
		assertEquals("6217000010001234567", text(info, R.id.cardno));
		// Both the identity and the health checks show as pending.
		assertEquals("待认证", text(info, R.id.txt_identifi));
		assertEquals("待认证", text(info, R.id.txt_health));
	}

	/** The text colour of the first row of the popup list that was opened last. */
	private static int popupRowColour() {
		// Builds the first row's view from the adapter to read its colour.
		ListView list = (ListView) popup().getContentView();
		return ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor();
	}

	private ServiceAddressActivity openServiceAddress() throws Exception {
		MainActivity main = personTab(login(PHONE, PASSWORD));
		click(main, R.id.service_address);
		return open(waitForNext(main));
	}

	private ServiceAddressActivity serviceAddress() throws Exception {
		ServiceAddressActivity address = openServiceAddress();
		// The saved address loads after the screen opens, so the test waits for it before checking
		// the city.
		waitFor(() -> text(address, R.id.address_detials).equals("朝阳区建国路88号"));
		assertEquals("北京市", text(address, R.id.address_city));
		return address;
	}

	@Test
	public void aDistrictThatDiffersFromTheAddressIsAdjustedThenSaved() throws Exception {
		ServiceAddressActivity address = serviceAddress();
		// Row 1 picks 海淀区, which does not match the saved street address.
		choose(address, R.id.address_provice, 1);
		assertEquals("海淀区", text(address, R.id.address_provice));
		click(address, R.id.address_save);
		waitFor(() -> dialogText(R.id.dialog_title).equals("您所输入的行政区域有误，我们将根据您的地址进行调整"));
		// Accepting the dialog resets the city and district to the ones found from the address.
		dialogButton(R.id.dialog_btnok);
		assertEquals("北京市", text(address, R.id.address_city));
		assertEquals("朝阳区", text(address, R.id.address_provice));
		click(address, R.id.address_save);
		waitForToast("保存成功");
		// A save that succeeds closes the screen.
		assertTrue(address.isFinishing());
	}

	@Test
	public void anAddressThatCantBeFoundIsReported() throws Exception {
		ServiceAddressActivity address = serviceAddress();
		// An address that cannot be located gives a toast, then a dialog.
		type(address, R.id.address_detials, "火星路1号");
		click(address, R.id.address_save);
		waitForToast("抱歉，定位失败请查看网络");
		waitFor(() -> dialogText(R.id.dialog_title).startsWith("您所输入的地址我们无法定位"));
		// Declining keeps the screen open for editing.
		dialogButton(R.id.dialog_btnno);
		assertFalse(address.isFinishing());
		// the timer that waited for the place has stopped
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500);
		// After a 1.5-second pause, nothing is left to run on the main looper, so the wait has
		// stopped.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void aSavedAddressInAnotherCityListsThatCitysDistricts() throws Exception {
		ServiceAddressActivity address = serviceAddress();
		// Row 1 of the cities is a second city, and row 0 its first district.
		choose(address, R.id.address_city, 1);
		choose(address, R.id.address_provice, 0);
		type(address, R.id.address_detials, "世纪大道100号");
		click(address, R.id.address_save);
		waitForToast("保存成功");

		ServiceAddressActivity again = openServiceAddress();
		// Reopening shows the saved city.
		waitFor(() -> text(again, R.id.address_city).equals("上海市"));
		choose(again, R.id.address_provice, 1);
		// The district popup now lists that city's districts, and row 1 is 徐汇区.
		assertEquals("徐汇区", text(again, R.id.address_provice));
	}
}
