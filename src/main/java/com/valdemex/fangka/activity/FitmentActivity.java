/*
 * Lets the user file a renovation record for the cached room. Start and end dates are picked in
 * one shared wheel-picker dialog, and the field it writes is chosen by timeType. initViews builds
 * that dialog, initData fills the wheels with years, months and days, and onClick checks the form
 * before RenovationSave posts it. RenovationSave sends the values as JSON in a POST and closes the
 * screen when the reply reports success.
 */
package com.valdemex.fangka.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.TimeUtils;
import com.valdemex.fangka.utils.ToastUtils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class FitmentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of timeType; they tell the dialog's confirm handler whether to write startTime or
     * endTime.
     */
    private static final int START = 1;
    private static final int END = 2;
    DialogPlus dialogPlus;
    private LinearLayout llOk;
    private LinearLayout llCancel;
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private TextView tvDate;
    private List<String> yearList;
    private List<String> monthList;
    private List<String> dayList;

    private RelativeLayout rlStartTime, rlEndTime;
    private TextView tvStartTime, tvEndTime, tvRoom;
    private TextView etContent, etCompany, etCharge;
    private Button btnSubmit;
    /**
     * Stay empty until the picker is confirmed; the submit check relies on this to spot an
     * unpicked date.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Taken once when the activity is created; each time the picker opens it is reset to this
     * date, not to the last confirmed one.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Days per month, indexed by zero-based month; the two tables differ only at index 1, and
     * initDay reads leapYearDay only for February.
     */
    private int[] leapYearDay = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private int[] yearDay = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private int timeType = START;
    /**
     * Progress dialog shown while RenovationSave's request runs and dismissed in onFinish.
     */
    private MaterialDialog dialog;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_fitment);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.fitment));
        llOk = (LinearLayout) findViewById(R.id.llOk);
        llCancel = (LinearLayout) findViewById(R.id.llCancel);
        rlStartTime = (RelativeLayout) findViewById(R.id.rlStartTime);
        rlEndTime = (RelativeLayout) findViewById(R.id.rlEndTime);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvRoom = (TextView) findViewById(R.id.tvRoom);
        etContent = (EditText) findViewById(R.id.etContent);
        etCompany = (EditText) findViewById(R.id.etCompany);
        etCharge = (EditText) findViewById(R.id.etCharge);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        // Creates the wheel views that initTime later fills, so it must run before initData.
        initTimeDialog();
    }

    @Override
    public void initListeners() {
        rlStartTime.setOnClickListener(this);
        rlEndTime.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tvRoom.setText(MyCache.getRoom());
        initTime();
        // Built once here and reused for every submission.
        dialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content("提交中...")
                .progress(true, 0)
                .build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Checks run in order and only the first empty field is reported, so a later empty
                // field shows only after earlier ones are filled.
                if (TextUtils.isEmpty(startTime)) {
                    ToastUtils.showMessage(getString(R.string.please_select_start_time));
                } else if (TextUtils.isEmpty(endTime)) {
                    ToastUtils.showMessage(getString(R.string.please_select_end_time));
                } else if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.fitment_please_input_fitment_content));
                } else if (TextUtils.isEmpty(etCompany.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.fitment_please_input_fitment_unit));
                } else if (TextUtils.isEmpty(etCharge.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.fitment_please_input_fitment_charge));
                } else {
                    RenovationSave();
                }
                break;
            case R.id.rlStartTime:
                // Each opening resets the wheels to the stored date, e.g. 2024-03-05 gives year
                // position 24, month position 2 and, once the day list is rebuilt for that month,
                // day position 4.
                timeType = START;
                wvYear.setSelection(calendar.get(Calendar.YEAR) - 2000);
                wvMonth.setSelection(calendar.get(Calendar.MONTH));
                // The day list must be rebuilt for the selected month before selecting the day, or
                // a day such as 31 could have no entry.
                initDay(wvMonth.getSelection());
                wvDay.setWheelData(dayList);
                wvDay.setSelection(calendar.get(Calendar.DAY_OF_MONTH) - 1);
                dialogPlus.show();
                break;
            case R.id.rlEndTime:
                timeType = END;
                wvYear.setSelection(calendar.get(Calendar.YEAR) - 2000);
                wvMonth.setSelection(calendar.get(Calendar.MONTH));
                initDay(wvMonth.getSelection());
                wvDay.setWheelData(dayList);
                wvDay.setSelection(calendar.get(Calendar.DAY_OF_MONTH) - 1);
                dialogPlus.show();
                break;
            default:
                break;
        }
    }

    private void initTimeDialog() {
        Holder holder = new ViewHolder(R.layout.dialog_date_picker);
        // One dialog serves both date fields; only timeType changes between openings.
        dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setGravity(Gravity.CENTER)
                .setContentBackgroundResource(R.drawable.button_background_white)
                .create();
        // Preview label that updateDate rewrites on each wheel change.
        tvDate = (TextView) dialogPlus.getHolderView().findViewById(R.id.tvDate);
        wvYear = (WheelView) dialogPlus.getHolderView().findViewById(R.id.wvYear);
        wvMonth = (WheelView) dialogPlus.getHolderView().findViewById(R.id.wvMonth);
        wvDay = (WheelView) dialogPlus.getHolderView().findViewById(R.id.wvDay);
        wvYear.setSkin(WheelView.Skin.Holo);
        wvMonth.setSkin(WheelView.Skin.Holo);
        wvDay.setSkin(WheelView.Skin.Holo);
        // The preview is written from the current positions before the day wheel is refilled for
        // the new month.
        wvMonth.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                updateDate();
                initDay(position);
            }
        });
        wvDay.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                updateDate();
            }
        });
        // A year change can toggle February between 28 and 29 days, so the day list is rebuilt for
        // the current month.
        wvYear.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                updateDate();
                initDay(wvMonth.getCurrentPosition());
            }
        });
        // These lookups use the dialog's view, so these fields now point at its confirm and cancel
        // buttons, not the views found in initViews.
        llOk = (LinearLayout) dialogPlus.getHolderView().findViewById(R.id.llOk);
        llCancel = (LinearLayout) dialogPlus.getHolderView().findViewById(R.id.llCancel);
        llOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (timeType) {
                    case START:
                        // Positions become a date without zero padding: year 24, month 2 and day 4
                        // give "2024-3-5".
                        startTime = String.valueOf(wvYear.getCurrentPosition() + 2000) + "-" +
                                String.valueOf(wvMonth.getCurrentPosition() + 1) + "-" +
                                String.valueOf(wvDay.getCurrentPosition() + 1);
                        tvStartTime.setText(startTime);
                        dialogPlus.dismiss();
                        break;
                    case END:
                        endTime = String.valueOf(wvYear.getCurrentPosition() + 2000) + "-" +
                                String.valueOf(wvMonth.getCurrentPosition() + 1) + "-" +
                                String.valueOf(wvDay.getCurrentPosition() + 1);
                        tvEndTime.setText(endTime);
                        dialogPlus.dismiss();
                        break;
                }
                dialogPlus.dismiss();
            }
        });
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlus.dismiss();
            }
        });
    }

    private void initTime() {
        yearList = new ArrayList<>();
        monthList = new ArrayList<>();
        dayList = new ArrayList<>();
        // Forty years, 2000 to 2039, so year position equals year minus 2000.
        for (int i = 2000; i < 2040; i++) {
            yearList.add(String.valueOf(i) + getString(R.string.year));
        }
        for (int i = 1; i < 13; i++) {
            monthList.add(String.valueOf(i) + getString(R.string.month));
        }
        // Each wheel gets its adapter before its data is set.
        wvYear.setWheelAdapter(new ArrayWheelAdapter(this));
        wvMonth.setWheelAdapter(new ArrayWheelAdapter(this));
        wvDay.setWheelAdapter(new ArrayWheelAdapter(this));
        wvYear.setWheelData(yearList);
        wvMonth.setWheelData(monthList);
        wvYear.setSelection(calendar.get(Calendar.YEAR) - 2000);
        wvMonth.setSelection(calendar.get(Calendar.MONTH));
        // The day list depends on the month and year positions, so it is built after both are
        // selected.
        initDay(wvMonth.getSelection());
        wvDay.setWheelData(dayList);
        wvDay.setSelection(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Uses the same year, month and day arithmetic as the confirm handler, so the preview matches
     * the stored value.
     */
    private void updateDate() {
        tvDate.setText(String.valueOf(wvYear.getCurrentPosition() + 2000) + "-" +
                String.valueOf(wvMonth.getCurrentPosition() + 1) + "-" +
                String.valueOf(wvDay.getCurrentPosition() + 1));
    }

    // month is zero-based; the year wheel starts at 2000, so position % 4 == 0 marks a leap year
    private void initDay(int month) {
        // The list is cleared and refilled, not replaced, so the same list object stays in use.
        dayList.clear();
        if (month == 1) {
            if (wvYear.getCurrentPosition() % 4 == 0) {
                for (int i = 1; i <= leapYearDay[1]; i++) {
                    dayList.add(String.valueOf(i) + getString(R.string.day));
                }
            } else {
                for (int i = 1; i <= yearDay[1]; i++) {
                    dayList.add(String.valueOf(i) + getString(R.string.day));
                }
            }
        } else {
            // Every month but February takes its length from yearDay, e.g. month 3 (April) gives
            // 30 entries.
            for (int i = 1; i <= yearDay[month]; i++) {
                dayList.add(String.valueOf(i) + getString(R.string.day));
            }
        }
        wvDay.setWheelData(dayList);
    }

    private void RenovationSave() {
        dialog.show();
        // A string POST request; the values go as form fields, not as a JSON body.
        Request<String> request = NoHttp.createStringRequest("http://api.server.example:8080/api/Interface/Server",
                RequestMethod.POST);
        // A new queue is made for each submission and stopped in onFinish.
        final RequestQueue requestQueue = NoHttp.newRequestQueue();
        try {
            JSONObject json = new JSONObject();
            // User id and phone come from MyCache; the name and renovation id are sent empty.
            json.put("UserId", MyCache.getPUserId());
            json.put("UserName", "");
            json.put("UserPhone", MyCache.getMobile());
            json.put("RenovationId", "");
            // A midnight time is appended, so "2024-3-5" is sent as "2024-3-5 00:00".
            json.put("StartDate", startTime + " 00:00");
            json.put("EndDate", endTime + " 00:00");
            json.put("RenovationContent", etContent.getText().toString());
            json.put("RenovationCompany", etCompany.getText().toString());
            json.put("PersonInChange", etCharge.getText().toString());
            // The JSON travels as the single "param" field, next to the method name and a
            // timestamp.
            request.add("method", "RenovationSave");
            request.add("param", json.toString());
            request.add("time_stamp", TimeUtils.getPropertyTime());
        } catch (Exception e) {
            Logger.e("getBuild error=" + e);
        }
        requestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    // The raw bytes are decoded as UTF-8 before being parsed as JSON.
                    String body = new String(response.getByteArray(), "UTF-8");
                    JSONObject json = new JSONObject(body);
                    // A non-zero code shows no message; only the progress dialog closes in
                    // onFinish.
                    if (json.getInt("code") == 0) {
                        // Success needs both code 0 and STATE 0 in the first entry of data; the
                        // screen then closes.
                        int state = json.getJSONArray("data").getJSONObject(0).getInt("STATE");
                        if (state == 0) {
                            ToastUtils.showMessage(getString(R.string.submit_success));
                            finish();
                        } else {
                            ToastUtils.showMessage(getString(R.string.submit_fail));
                        }
                    }
                } catch (Exception e) {
                    Logger.e("repairSave error=" + e);
                }
            }


            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // Network or HTTP failures show the same failure message as a non-zero STATE.
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }

            @Override
            public void onFinish(int what) {
                // Runs after both success and failure, so the progress dialog always closes and
                // the queue made for this submission is stopped.
                dialog.dismiss();
                requestQueue.stop();
            }
        });
    }
}
