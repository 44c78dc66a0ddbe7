/*
 * Drives the account screens through their views against the running back end: registering,
 * logging in, remembering the password, resetting it by SMS, changing it and the phone number, and
 * logging out. Each check types into fields, clicks, and waits for the toast or next screen the
 * app produces. Account details come from AppTest's constants, from back-end codes read with
 * lastCode, and from registrations done first in the same test.
 */
package com.gardavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.gardavik.activity.ChangePasswordActivity;
import com.gardavik.activity.IdentificActivity;
import com.gardavik.activity.LoginActivity;
import com.gardavik.activity.MainActivity;
import com.gardavik.activity.PhoneActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTest {

	@Test
	public void registerReturnsToLoginWithThePhoneKept() throws Exception {
		register("13912345678", "abcdef");
		// A fresh launch after registering shows the registered phone already in the login field.
		assertEquals("13912345678", text(launch(), R.id.edt_login_tel));
	}

	@Test
	public void registerRefusesBadInputOnScreenAndTheServersAnswers() throws Exception {
		// The checks run in the order the screen validates, and each one fixes the field the
		// previous toast complained about.
		Activity login = launch();
		click(login, R.id.txt_register_account);
		Activity register = open(waitForNext(login));
		click(register, R.id.btn_register);
		waitForToast("输入内容不能为空");
		// Ten digits are not a valid mobile number, so sending a code is refused.
		type(register, R.id.edt_register_tel, "2391234567");
		click(register, R.id.btn_register_send_verification);
		waitForToast("手机号码不正确");
		// PHONE is an account the back end already has, so sending a code to it is refused as
		// already registered.
		type(register, R.id.edt_register_tel, PHONE);
		click(register, R.id.btn_register_send_verification);
		waitForToast("该手机号已注册");
		type(register, R.id.edt_register_tel, "13912345679");
		// No code was sent to this number, so 000000 can only fail at the code check.
		type(register, R.id.edt_register_verification, "000000");
		type(register, R.id.edt_register_password, "abc");
		type(register, R.id.edt_register_password_again, "abc");
		click(register, R.id.btn_register);
		// Three characters is below the six-character minimum, which the screen checks before
		// comparing the two entries.
		waitForToast("密码不能小于6位");
		type(register, R.id.edt_register_password_again, "abcdefg");
		type(register, R.id.edt_register_password, "abcdef");
		click(register, R.id.btn_register);
		// abcdef against abcdefg passes the length check but differs, so the mismatch toast comes
		// before the code is checked.
		waitForToast("两次密码输入不一致");
		type(register, R.id.edt_register_password_again, "abcdef");
		click(register, R.id.btn_register);
		waitForToast("验证码错误");
	}

	@Test
	public void loginRoutesByOnboardingStep() throws Exception {
		// The existing account goes straight to the main screen; a newly registered one goes to
		// the identity step first.
		assertTrue(login(PHONE, PASSWORD) instanceof MainActivity);
		register("13912345670", "abcdef");
		Activity next = login("13912345670", "abcdef");
		assertTrue(next instanceof IdentificActivity);
	}

	@Test
	public void loginRefusesBadInputAndAWrongPassword() throws Exception {
		Activity login = launch();
		click(login, R.id.btn_login);
		waitForToast("输入内容不能为空");
		// Ten digits fail the format check before anything is sent.
		type(login, R.id.edt_login_tel, "1380013800");
		type(login, R.id.edt_login_password, PASSWORD);
		click(login, R.id.btn_login);
		waitForToast("账号或密码格式不正确");
		type(login, R.id.edt_login_tel, PHONE);
		// The format is valid but the password is wrong, so only the back end can refuse it.
		type(login, R.id.edt_login_password, "1234567");
		click(login, R.id.btn_login);
		waitForToast("账号或密码错误");
	}

	@Test
	public void rememberPasswordKeepsItForTheNextStart() throws Exception {
		Activity login = launch();
		type(login, R.id.edt_login_tel, PHONE);
		type(login, R.id.edt_login_password, PASSWORD);
		((CheckBox) login.findViewById(R.id.cbox_login_remenber)).setChecked(true);
		click(login, R.id.btn_login);
		// The relaunch only happens after the login has led to the next screen.
		waitForNext(login);
		Activity again = launch();
		assertEquals(PASSWORD, text(again, R.id.edt_login_password));
		assertTrue(((CheckBox) again.findViewById(R.id.cbox_login_remenber)).isChecked());
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
		register("13912345671", "abcdef");
		Activity login = launch();
		click(login, R.id.txt_find_password);
		Activity find = open(waitForNext(login));
		type(find, R.id.edt_find_tel, "13912345671");
		click(find, R.id.btn_find_send_verification);
		waitForToast("短信验证码已发送");
		// The code is read from the back end's record of what it sent to this number.
		type(find, R.id.edt_find_verification, backEnd.lastCode("13912345671"));
		type(find, R.id.edt_find_password, "newpass1");
		type(find, R.id.edt_find_password_again, "newpass1");
		click(find, R.id.btn_find_alter);
		waitForToast("密码重置成功");
		// After a successful reset the find-password screen closes itself.
		assertTrue(find.isFinishing());
		// The new password works, and the account, still unboarded, lands on the identity step.
		assertTrue(login("13912345671", "newpass1") instanceof IdentificActivity);
	}

	@Test
	public void changePasswordThenLoginWithTheNewOne() throws Exception {
		MainActivity main = personTab(login(PHONE, PASSWORD));
		click(main, R.id.change_password);
		ChangePasswordActivity change = open(waitForNext(main));
		// A wrong old password is refused even though the two new entries match.
		type(change, R.id.old_password, "999999");
		type(change, R.id.new_password, "654321");
		type(change, R.id.new_password_again, "654321");
		click(change, R.id.sure_repair);
		waitForToast("原密码错误");
		type(change, R.id.old_password, PASSWORD);
		type(change, R.id.new_password, "654321");
		type(change, R.id.new_password_again, "654321");
		click(change, R.id.sure_repair);
		waitForToast("密码修改成功");
		// A successful change sends the user back to the login screen.
		assertEquals(LoginActivity.class.getName(), waitForNext(change).getComponent().getClassName());
		assertTrue(login(PHONE, "654321") instanceof MainActivity);
	}

	@Test
	public void changePhoneWithAnSmsCode() throws Exception {
		MainActivity main = personTab(login(PHONE, PASSWORD));
		click(main, R.id.into_person);
		Activity info = open(waitForNext(main));
		click(info, R.id.info_phone_line);
		PhoneActivity phone = open(waitForNext(info));
		type(phone, R.id.edt_phone_tel, PHONE);
		click(phone, R.id.btn_phone_send_verification);
		// The new number must differ from the current one before a code is sent.
		waitForToast("您输入的新号码与原号码重复");
		type(phone, R.id.edt_phone_tel, "13700000000");
		click(phone, R.id.btn_phone_send_verification);
		waitForToast("短信验证码已发送");
		// A code that was not sent to this number is refused.
		type(phone, R.id.edt_phone_verification, "000000");
		click(phone, R.id.btn_phone_repair);
		waitForToast("验证码错误");
		type(phone, R.id.edt_phone_verification, backEnd.lastCode("13700000000"));
		click(phone, R.id.btn_phone_repair);
		waitForToast("手机号修改成功");
		// The changed number logs in with the unchanged password.
		assertTrue(login("13700000000", PASSWORD) instanceof MainActivity);
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		MainActivity main = personTab(login(PHONE, PASSWORD));
		click(main, R.id.service_login);
		Intent next = waitForNext(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Logout starts the login screen and finishes the main screen.
		assertTrue(main.isFinishing());
	}
}
