/*
 * Checks the technician's profile screen and the screens it opens against the seeded technician.
 * profile() logs in, opens the profile from the person tab and waits until the seeded real name
 * shows, which marks the load as done. The tests compare shown fields with the seed and save
 * edits, reading them back through a fresh login. One drives the activity lifecycle by hand to see
 * what a reload keeps, and one opens the health screen straight from an Intent to check each
 * certification state.
 */
package com.gardavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.gardavik.activity.BandCardActivity;
import com.gardavik.activity.ChangeInfoActivity;
import com.gardavik.activity.HealthActivity;
import com.gardavik.activity.IdentificActivity;
import com.gardavik.activity.MainActivity;
import com.gardavik.activity.PhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ProfileTest extends AppTest {

	private ChangeInfoActivity profile() throws Exception {
		MainActivity main = personTab(login(PHONE, PASSWORD));
		click(main, R.id.into_person);
		ChangeInfoActivity info = open(waitForNext(main));
		waitFor(() -> text(info, R.id.name).equals("王秀英"));
		return info;
	}

	@Test
	public void profileShowsTheTechnicianAndSavesTheIntro() throws Exception {
		ChangeInfoActivity info = profile();
		// Each expected value is seeded: phone, card number, intro, and ID and health checks that
		// have passed.
		assertEquals(PHONE, text(info, R.id.phone));
		assertEquals("6222020200112233445", text(info, R.id.cardno));
		assertEquals("认证通过", text(info, R.id.txt_identifi));
		assertEquals("认证通过", text(info, R.id.txt_health));
		assertEquals("十年买菜做饭经验，准时送达。", text(info, R.id.person_explan));
		type(info, R.id.person_explan, "周末也可以预约");
		// A good save shows the saved toast and closes the screen; profile() then logs in again
		// and reloads, so the new intro must be kept by the back end.
		click(info, R.id.save_info);
		waitForToast("保存成功");
		assertTrue(info.isFinishing());
		assertEquals("周末也可以预约", text(profile(), R.id.person_explan));
	}

	@Test
	public void anUnsavedIntroIsKeptWhenTheProfileComesBack() throws Exception {
		MainActivity main = personTab(login(PHONE, PASSWORD));
		click(main, R.id.into_person);
		// Built through a controller rather than open() so the test can pause and resume this same
		// activity.
		ActivityController<ChangeInfoActivity> controller = Robolectric.buildActivity(ChangeInfoActivity.class,
				waitForNext(main)).setup();
		ChangeInfoActivity info = controller.get();
		waitFor(() -> text(info, R.id.name).equals("王秀英"));
		type(info, R.id.person_explan, "周末也可以预约");
		// Clearing the name gives the reload something to fill again, so the name coming back
		// proves the reload ran while the typed intro survived it.
		type(info, R.id.name, "");
		controller.pause().resume(); // back from another screen: the profile loads again
		waitFor(() -> text(info, R.id.name).equals("王秀英"));
		assertEquals("周末也可以预约", text(info, R.id.person_explan));
	}

	@Test
	public void profileOpensTheScreensBehindIt() throws Exception {
		ChangeInfoActivity info = profile();
		click(info, R.id.info_phone_line);
		assertTrue(open(waitForNext(info)) instanceof PhoneActivity);
		click(info, R.id.info_card);
		// The card screen first loads the seeded card number and bank name; then a branch is typed
		// and saved.
		BandCardActivity card = open(waitForNext(info));
		waitFor(() -> text(card, R.id.bandcard_number).equals("6222020200112233445"));
		assertEquals("中国工商银行", text(card, R.id.choose_bandcard));
		type(card, R.id.bandcard_hang, "国贸支行");
		click(card, R.id.card_save);
		waitForToast("保存成功");
		assertTrue(card.isFinishing());

		click(info, R.id.identificion);
		IdentificActivity identity = open(waitForNext(info));
		// The seeded ID has passed its check, so its number can't be edited and the submit button
		// is invisible.
		waitFor(() -> text(identity, R.id.right_name).equals("王秀英"));
		assertEquals("110105196805120023", text(identity, R.id.id_number));
		assertFalse(identity.findViewById(R.id.id_number).isEnabled());
		assertEquals(View.INVISIBLE, identity.findViewById(R.id.auto_submit).getVisibility());

		click(info, R.id.info_health);
		HealthActivity health = open(waitForNext(info));
		// The seeded health certificate has passed, so its code shows and the submit button is
		// gone from the layout.
		waitFor(() -> text(health, R.id.health_id_number).equals("JK20260001"));
		assertEquals(View.GONE, health.findViewById(R.id.health_auto_submit).getVisibility());
	}

	@Test
	public void pendingHealthCertificateCantBeSentAgain() throws Exception {
		// Type 1 with status W is a pending check: the submit button is disabled and reads as
		// pending.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthActivity.class)
				.putExtra("type", "1").putExtra("authStatus", "W");
		HealthActivity health = open(intent);
		assertFalse(health.findViewById(R.id.health_auto_submit).isEnabled());
		assertEquals("待认证", text(health, R.id.health_auto_submit));
		// putExtra replaces authStatus on the same Intent and keeps type 1, so the second screen
		// gets the failed state F and shows its message.
		HealthActivity failed = open(intent.putExtra("authStatus", "F"));
		assertEquals(View.VISIBLE, failed.findViewById(R.id.msg).getVisibility());
	}
}
