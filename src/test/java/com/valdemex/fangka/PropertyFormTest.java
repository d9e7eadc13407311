/*
 * Drives the property forms for renovation, meeting rooms, flower leases and goods borrowing
 * through their screens, plus the fee list, and checks what the test server stores and what the
 * matching viewer screen shows. Most flows sign in, open a form from the home screen's tiles, fill
 * it, and submit once while the server is told to fail that service, then again after it is
 * allowed to succeed. The stored record is then fetched with PropertyTest.last and opened in its
 * viewer by the id field that form's store uses. Two further tests check behaviour every form
 * shares: date wheels clamping February 29 and the toast for the first empty field.
 */
package com.valdemex.fangka;

import static com.valdemex.fangka.PropertyTest.home;
import static com.valdemex.fangka.PropertyTest.last;
import static com.valdemex.fangka.PropertyTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdemex.fangka.activity.BorrowActivity;
import com.valdemex.fangka.activity.BorrowViewActivity;
import com.valdemex.fangka.activity.FeeActivity;
import com.valdemex.fangka.activity.FitmentActivity;
import com.valdemex.fangka.activity.FlowerActivity;
import com.valdemex.fangka.activity.FlowerViewActivity;
import com.valdemex.fangka.activity.MeetingActivity;
import com.valdemex.fangka.activity.MeetingViewActivity;
import com.valdemex.fangka.activity.RenovationViewActivity;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Renovation, fees, meeting rooms, flowers and borrowing through the property system (protocol B), with their viewers. */
public class PropertyFormTest extends AppTestBase {

    /** Opens a date row's wheel dialog and confirms today's date. */
    static void pickDate(Activity a, int row) {
        // Clicking the row opens the wheel dialog; llOk accepts whatever the wheels show, which is
        // the current date because nothing is turned.
        click(a, row);
        click(a, R.id.llOk);
        // Without this idle the next click could land while the dialog is still on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the dialog's closing animation
    }

    /**
     * Each viewer takes the record's key as an "id" string extra; the key's field name differs per
     * store, so the caller passes it, e.g. "RenovationId" for renovations.
     */
    static <T extends Activity> T view(Class<T> cls, JsonObject record, String idKey) {
        return start(new Intent(app(), cls).putExtra("id", record.get(idKey).getAsString()));
    }

    @Test
    public void renovationIsAppliedAndShown() {
        signIn("13800000001");
        clickText(home(), "装修申请");
        FitmentActivity a = next(FitmentActivity.class);
        pickDate(a, R.id.rlStartTime);
        pickDate(a, R.id.rlEndTime);
        type(a, R.id.etContent, "客厅吊顶");
        type(a, R.id.etCompany, "美家装饰");
        type(a, R.id.etCharge, "李工");
        // server.failing holds service names; while "RenovationSave" is in it, that call fails, so
        // the first submit must toast submit_fail and leave the form open.
        server.failing.add("RenovationSave");
        click(a, R.id.btnSubmit);
        waitToast(app().getString(R.string.submit_fail));            // the server failed: said so, form kept
        assertFalse(a.isFinishing());
        server.failing.remove("RenovationSave");
        // Same filled form, resubmitted after the failure is cleared, so nothing typed was lost by
        // the failed attempt.
        click(a, R.id.btnSubmit);
        waitFor(a::isFinishing);
        assertEquals(app().getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        JsonObject r = last(server.store.renovations);
        // The stored record carries the signed-in user's phone, not anything typed into the form.
        assertEquals("13800000001", r.get("UserPhone").getAsString());

        RenovationViewActivity v = view(RenovationViewActivity.class, r, "RenovationId");
        waitFor(() -> texts(v).contains("客厅吊顶"));
        // The viewer shows the user's house as estate/building/unit/room, none of which was
        // entered on the form.
        assertTrue(texts(v).contains("绿园小区/3栋/2单元/501"));
    }

    @Test
    public void feesAreListedWithTotal() {
        signIn("13800000001");
        clickText(home(), "物业缴费");
        FeeActivity a = next(FeeActivity.class);
        // The total is checked as the exact text "515.60", so it depends on the amounts and
        // formatting of the fee rows the server returns.
        waitFor(() -> "515.60".equals(((TextView) a.findViewById(R.id.tvTotal)).getText().toString()));
        assertTrue(texts(a).contains("物业缴费"));
        assertTrue(texts(a).contains("停车费"));
    }

    @Test
    public void meetingRoomIsBookedOnce() {
        signIn("13800000001");
        clickText(home(), "会议室预订");
        MeetingActivity a = next(MeetingActivity.class);
        book(a, 9, 11);
        waitFor(a::isFinishing);
        JsonObject r = last(server.store.reservations);
        // Options one and three were ticked in book, and the server receives them as the
        // comma-joined "1,3".
        assertEquals("1,3", r.get("METTINGSERVER").getAsString());

        MeetingViewActivity v = view(MeetingViewActivity.class, r, "RoomReserveId");
        waitFor(() -> texts(v).contains("周例会内容"));
        assertTrue(texts(v).contains("一号会议室（20人）"));
        // The viewer joins the chosen service names with a single space.
        assertTrue(texts(v).contains(app().getString(R.string.meeting_security) + " " + app().getString(R.string.meeting_accommodation)));

        MeetingActivity b = start(new Intent(app(), MeetingActivity.class).putExtra("title", "会议室预订"));
        // 10 to 12 shares the hour 10 to 11 with the 9 to 11 booking, so the server refuses it and
        // the form toasts submit_fail.
        book(b, 10, 12);                                   // overlaps the first booking
        waitToast(app().getString(R.string.submit_fail));
    }

    private static void book(MeetingActivity a, int from, int to) {
        pickTime(a, R.id.rlStartTime, from);
        pickTime(a, R.id.rlEndTime, to);
        click(a, R.id.rlRoom);
        // The room wheel wvBind is only added to the view tree once the room list has loaded, so
        // tvOk cannot be clicked before this.
        waitFor(() -> a.findViewById(R.id.wvBind) != null);
        // Accepts the room the wheel starts on, which is the one the viewer later shows.
        click(a, R.id.tvOk);
        type(a, R.id.etTitle, "周例会");
        type(a, R.id.etContent, "周例会内容");
        click(a, R.id.llSelectOne);
        click(a, R.id.llSelectThree);
        click(a, R.id.btnSubmit);
    }

    /**
     * After the date is confirmed, an hour wheel appears, so one time pick needs two
     * confirmations.
     */
    private static void pickTime(Activity a, int row, int hour) {
        pickDate(a, row);
        ((WheelView) a.findViewById(R.id.wvHour)).setSelection(hour);
        // The hour passed in is the wheel index, so book(a, 9, 11) selects indexes 9 and 11.
        click(a, R.id.llOk);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void flowerLeaseIsStoredAndShown() {
        signIn("13800000001");
        clickText(home(), "绿植租摆");
        FlowerActivity a = next(FlowerActivity.class);
        pickDate(a, R.id.rlStartTime);
        pickDate(a, R.id.rlEndTime);
        type(a, R.id.etFlower, "绿萝");
        server.failing.add("FlowerLeaseSave");
        click(a, R.id.btnSubmit);
        waitToast(app().getString(R.string.submit_fail));            // the server failed: said so, form kept
        assertFalse(a.isFinishing());
        server.failing.remove("FlowerLeaseSave");
        click(a, R.id.btnSubmit);
        waitFor(a::isFinishing);

        FlowerViewActivity v = view(FlowerViewActivity.class, last(server.store.flowerLeases), "FlowerLeaseId");
        waitFor(() -> texts(v).contains("绿萝"));
        assertTrue(texts(v).contains("501"));
        // The detail button leads from the lease to the fee screen, which must show its check_fee
        // text.
        click(v, R.id.btnDetail);
        assertTrue(texts(next(FeeActivity.class)).contains(app().getString(R.string.check_fee)));
    }

    @Test
    public void goodsBorrowIsStoredAndShown() {
        signIn("13800000001");
        clickText(home(), "物品借用");
        BorrowActivity a = next(BorrowActivity.class);
        pickDate(a, R.id.rlStartTime);
        pickDate(a, R.id.rlEndTime);
        type(a, R.id.etApplicant, "王五");
        type(a, R.id.etGoods, "投影仪");
        type(a, R.id.etReason, "部门培训");
        server.failing.add("GoodsBorrowSave");
        click(a, R.id.btnSubmit);
        waitToast(app().getString(R.string.submit_fail));            // the server failed: said so, form kept
        assertFalse(a.isFinishing());
        server.failing.remove("GoodsBorrowSave");
        click(a, R.id.btnSubmit);
        waitFor(a::isFinishing);

        BorrowViewActivity v = view(BorrowViewActivity.class, last(server.store.borrows), "GoodsBorrowId");
        waitFor(() -> texts(v).contains("投影仪"));
        assertTrue(texts(v).contains("王五"));
    }

    @Test
    public void dateWheelsDropFebruary29InCommonYears() {
        // Every one of the four forms shares the same date wheel behaviour, so each is checked in
        // turn.
        for (Activity a : new Activity[]{start(BorrowActivity.class), start(FlowerActivity.class), start(FitmentActivity.class), start(MeetingActivity.class)}) {
            click(a, R.id.rlStartTime);
            ((WheelView) a.findViewById(R.id.wvYear)).setSelection(24);      // 2024
            ((WheelView) a.findViewById(R.id.wvMonth)).setSelection(1);      // February
            ((WheelView) a.findViewById(R.id.wvDay)).setSelection(28);       // the 29th
            ((WheelView) a.findViewById(R.id.wvYear)).setSelection(25);      // 2025
            String date = ((TextView) a.findViewById(R.id.tvDate)).getText().toString();
            // The month may be shown with or without a leading zero; the day must have dropped
            // from 29 to 28 once the year became 2025.
            assertTrue(a.getClass().getSimpleName() + " shows " + date, date.matches("2025-0?2-28"));
        }
    }

    @Test
    public void emptyFormsNameTheirFirstMissingField() {
        Activity[] forms = {start(FitmentActivity.class), start(MeetingActivity.class), start(FlowerActivity.class), start(BorrowActivity.class)};
        // The first three forms check the start time first; the borrow form names its borrow time
        // instead.
        int[] first = {R.string.please_select_start_time, R.string.please_select_start_time, R.string.please_select_start_time,
                R.string.please_select_borrow_time};
        for (int i = 0; i < forms.length; i++) {
            click(forms[i], R.id.btnSubmit);
            assertEquals(app().getString(first[i]), ShadowToast.getTextOfLatestToast());
        }
        // With both dates filled, the renovation form's next check is its content field.
        Activity f = forms[0];
        pickDate(f, R.id.rlStartTime);
        pickDate(f, R.id.rlEndTime);
        click(f, R.id.btnSubmit);
        assertEquals(app().getString(R.string.fitment_please_input_fitment_content), ShadowToast.getTextOfLatestToast());
    }
}
