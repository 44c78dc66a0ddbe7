/*
 * Drives the technician's personal-centre screens against the seeded back end. Each test logs in,
 * opens a screen from the person tab and waits for its data. It then checks rows, filters, paging
 * and saved hours against the numbers the seed produces. The list helpers read a list through its
 * adapter, which holds a header at position 0 and a footer at the end, so data rows start at
 * position 1.
 */
package com.gardavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavik.activity.ChangeInfoActivity;
import com.gardavik.activity.CheckMoreActivity;
import com.gardavik.activity.CommentActivity;
import com.gardavik.activity.MainActivity;
import com.gardavik.activity.MyOrderActivity;
import com.gardavik.activity.ServiceTimeCActitvity;
import com.gardavik.common.view.MyListView;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PersonalCentreTest extends AppTest {

	@SuppressWarnings("unchecked")
	private <T extends Activity> T fromPersonalCentre(int link) throws Exception {
		MainActivity main = personTab(login(PHONE, PASSWORD));
		click(main, link);
		return (T) open(waitForNext(main));
	}

	/** Rows of a MyListView, its header and footer left out. */
	private static int rows(Activity activity, int list) {
		ListView view = (ListView) activity.findViewById(list);
		// A list with no adapter yet, before its first answer, counts as zero rows; an adapter
		// count of 12 means 10 data rows.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - 2;
	}

	/**
	 * Builds a fresh view for one adapter position, passing no view to recycle, and reads the text
	 * of one TextView in it.
	 */
	private static String cell(Activity activity, int list, int position, int id) {
		ListView view = (ListView) activity.findViewById(list);
		return ((TextView) view.getAdapter().getView(position, null, view).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the footer, the adapter's last position, which asks for the next page; the caller
	 * then polls for the larger row count.
	 */
	private static void footer(Activity activity, int list) {
		ListView view = (ListView) activity.findViewById(list);
		view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view).performClick();
		later(1);
	}

	@Test
	public void monthlyPerformanceListsEachMonthFromThisOne() throws Exception {
		CheckMoreActivity more = fromPersonalCentre(R.id.check_more);
		// The condition reduces to rows > 0, so it only waits for the first answer to fill the
		// list.
		waitFor(() -> rows(more, R.id.check_more_listView) + 2 > 2);
		String month = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyy年MM月"));
		assertEquals(month, cell(more, R.id.check_more_listView, 0, R.id.chack_time));
		assertEquals(text(more, R.id.check_more_number), cell(more, R.id.check_more_listView, 0, R.id.check_number));
		// 14 is the number of seeded orders with a negative day offset, the confirmed ones before
		// today, so the monthly counts together must add up to all of them.
		int sum = 0;
		ListView list = (ListView) more.findViewById(R.id.check_more_listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sum += Integer.parseInt(cell(more, R.id.check_more_listView, i, R.id.check_number));
		}
		assertEquals(14, sum);
	}

	@Test
	public void commentsPageByTenUpToTheLastPageAndRefresh() throws Exception {
		CommentActivity comments = fromPersonalCentre(R.id.check_comment);
		// The seed gives 13 good, 3 middling and 1 bad comment; the first page shows 10 of the
		// good ones.
		waitFor(() -> rows(comments, R.id.com_xListView) == 10);
		assertEquals("(13)", text(comments, R.id.person_good_comment));
		assertEquals("(1)", text(comments, R.id.person_bad_comment));
		assertEquals("菜很新鲜，做得很好吃（1）", cell(comments, R.id.com_xListView, 1, R.id.comment_content));
		// The second page adds the last 3 good comments, so 10 + 3 = 13; asking past that brings
		// the last-page toast.
		footer(comments, R.id.com_xListView);
		waitFor(() -> rows(comments, R.id.com_xListView) == 13);
		footer(comments, R.id.com_xListView);
		waitForToast("已经是最后一页");

		// A drag from y 100 to y 500 pulls the list down to refresh, which starts again at the
		// first page of 10.
		MyListView list = (MyListView) comments.findViewById(R.id.com_xListView);
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 500, 0));
		later(1);
		waitFor(() -> rows(comments, R.id.com_xListView) == 10);
		footer(comments, R.id.com_xListView);
		waitFor(() -> rows(comments, R.id.com_xListView) == 13);

		// The middling filter holds seed indexes 13 to 15, so 3 rows; the first is index 13, whose
		// text carries its number 14.
		click(comments, R.id.mid_comment);
		waitFor(() -> rows(comments, R.id.com_xListView) == 3);
		assertEquals("味道一般，分量还可以（14）", cell(comments, R.id.com_xListView, 1, R.id.comment_content));
	}

	@Test
	public void myOrdersFilterByStateAndShowTheCoupon() throws Exception {
		MyOrderActivity orders = fromPersonalCentre(R.id.change_order);
		// Row 1 is an order of 陈先生 whose seeded dishes cost 12 × 2 + 18 = 42; paid is 42 + 8
		// service − 3 coupon = 47.
		waitFor(() -> rows(orders, R.id.xListView) == 10);
		assertEquals("收货人：陈先生", cell(orders, R.id.xListView, 1, R.id.order_name));
		assertEquals("菜总价：¥42.0", cell(orders, R.id.xListView, 1, R.id.order_shoppingVgetableCharge));
		assertEquals("实付金额：¥47.0", cell(orders, R.id.xListView, 1, R.id.order_shifujine));
		assertEquals("已抵扣优惠券：¥3.0", cell(orders, R.id.xListView, 1, R.id.order_youhuiquan));
		// 10 + 8 rows cover all 18 seeded orders, so a further footer click gets the last-page
		// toast.
		footer(orders, R.id.xListView);
		waitFor(() -> rows(orders, R.id.xListView) == 18);
		footer(orders, R.id.xListView);
		waitForToast("已经是最后一页");
		// 4 seeded orders are dated today or later and unconfirmed; the other 14 are confirmed and
		// show as 10, then 4 more after the footer.
		click(orders, R.id.order_WQR);
		waitFor(() -> rows(orders, R.id.xListView) == 4);
		assertEquals("未确认", cell(orders, R.id.xListView, 1, R.id.order_isorder));
		click(orders, R.id.order_YQR);
		waitFor(() -> rows(orders, R.id.xListView) == 10);
		assertEquals("已确认", cell(orders, R.id.xListView, 1, R.id.order_isorder));
		footer(orders, R.id.xListView);
		waitFor(() -> rows(orders, R.id.xListView) == 14);
	}

	@Test
	public void weeklyHoursAreChosenSavedAndComeBack() throws Exception {
		ServiceTimeCActitvity week = fromPersonalCentre(R.id.service_time);
		waitFor(() -> text(week, R.id.Q_3).equals("09:00"));
		// The first day button is refused by a dialog saying that date already has an order.
		click(week, R.id.btn_1);
		assertEquals("该日期已被下订单，不可修改状态。", dialogText(R.id.dialog_title_o));
		dialogButton(R.id.dialog_btnok_o);
		choose(week, R.id.Q_3, 4);
		// An end that is not after its start brings a dialog and clears the end field, so the save
		// that follows is refused as empty.
		choose(week, R.id.Z_3, 2);
		assertEquals("请确认您选择的终止时间是否大于起始时间。", dialogText(R.id.dialog_title));
		dialogButton(R.id.dialog_btnok);
		assertEquals("", text(week, R.id.Z_3));
		click(week, R.id.btn_save_time);
		waitForToast("您输入的内容不能为空！");
		choose(week, R.id.Z_3, 24);
		click(week, R.id.btn_4);
		assertFalse(week.findViewById(R.id.Q_4).isEnabled());
		click(week, R.id.btn_save_time);
		waitForToast("保存成功");

		// A new login reads the saved week back: start 10:00, end 20:00, the fourth day still off
		// and the fifth still on.
		ServiceTimeCActitvity again = fromPersonalCentre(R.id.service_time);
		waitFor(() -> text(again, R.id.Q_3).equals("10:00"));
		assertEquals("20:00", text(again, R.id.Z_3));
		assertFalse(again.findViewById(R.id.Q_4).isEnabled());
		assertTrue(again.findViewById(R.id.Q_5).isEnabled());
	}

	@Test
	public void hoursCantBeSavedBeforeTheWeekHasLoaded() throws Exception {
		MainActivity main = personTab(login(PHONE, PASSWORD));
		backEnd.reset(); // the session ends, so the week is refused
		click(main, R.id.service_time);
		ServiceTimeCActitvity week = open(waitForNext(main));
		// The week request meets the session-expired answer, so the week never loads.
		waitForToast("登录已失效，请重新登录");
		int[] times = { R.id.Q_1, R.id.Q_2, R.id.Q_3, R.id.Q_4, R.id.Q_5, R.id.Q_6, R.id.Q_7, R.id.Z_1, R.id.Z_2,
				R.id.Z_3, R.id.Z_4, R.id.Z_5, R.id.Z_6, R.id.Z_7 };
		// All 14 fields get valid times from 09:00 to 18:00, yet saving is still refused, because
		// the week never loaded.
		for (int i = 0; i < times.length; i++) {
			type(week, times[i], i < 7 ? "09:00" : "18:00");
		}
		click(week, R.id.btn_save_time);
		waitForToast("您输入的内容不能为空！");
	}

	@Test
	public void aScreenLeftBeforeItsAnswerLeavesNoWaitingDialogBehind() throws Exception {
		MainActivity main = login(PHONE, PASSWORD);
		synchronized (backEnd) { // no answer comes until both screens have asked
			Activity more = open(new Intent(main, CheckMoreActivity.class));
			waitFor(() -> waitingDialogOf(more));
			// While the lock is held, each screen's request stays unanswered. The newest dialog
			// must belong to the second screen even though the first was finished while waiting.
			more.finish();
			Activity profile = open(new Intent(main, ChangeInfoActivity.class));
			waitFor(() -> waitingDialogOf(profile));
		}
	}

	/**
	 * A dialog's context wraps the activity that made it, so unwrapping one level and comparing
	 * identity shows which screen owns the newest dialog; with no dialog it gives false.
	 */
	private static boolean waitingDialogOf(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity;
	}

	@Test
	public void aRefusedSavePutsTheTimesBack() throws Exception {
		ServiceTimeCActitvity week = fromPersonalCentre(R.id.service_time);
		waitFor(() -> text(week, R.id.Q_3).equals("09:00"));
		// Choice 24 for the third start, declined with the dialog's no button, leads to a refused
		// save, after which the field shows its loaded 09:00 again.
		choose(week, R.id.Q_3, 24);
		dialogButton(R.id.dialog_btnno);
		click(week, R.id.btn_save_time);
		waitFor(() -> text(week, R.id.Q_3).equals("09:00"));
	}
}
