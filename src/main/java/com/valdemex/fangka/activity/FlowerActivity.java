/*
 * Lets the user pick a start date and an end date on wheel pickers in a dialog, type flower names,
 * and post a flower lease request to the server. initViews finds the screen views and builds the
 * dialog through initTimeDialog, and initData then fills the wheels through initTime. Tapping
 * either date row sets timeType, resets the wheels to today and shows the dialog. The OK button
 * writes the chosen date into startTime or endTime, depending on timeType. Submit checks those
 * strings and the text field, then FlowerLeaseSave sends them and closes the screen when the
 * server reports success.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowerActivity extends BaseActivity implements View.OnClickListener {
    private EditText etFlower;
    // 时间
    private TextView tvStartTime, tvEndTime, tvStartTimeTitle, tvEndTimeTitle;
    // 申请
    private Button btnSubmit;
    // dialog
    private LinearLayout llOk, llCancel;
    private TextView tvDate;
    private WheelView wvYear, wvMonth, wvDay;
    private RelativeLayout rlStartTime, rlEndTime;
    /**
     * These are the values of timeType, which tell the dialog's OK button which of the two dates
     * to set.
     */
    private static final int START = 1;
    private static final int END = 2;

    /**
     * Both stay empty until OK is tapped in the dialog, and submit treats empty as not yet chosen.
     * The format is an unpadded year-month-day such as 2024-3-5.
     */
    private String startTime = "";
    private String endTime = "";

    /**
     * Taken once when the activity object is created, so every reset of the wheels to today uses
     * that moment rather than the time of the tap.
     */
    Calendar calendar = Calendar.getInstance();

    private List<String> yearList;
    private List<String> monthList;
    private List<String> dayList;

    /**
     * Both tables are indexed by zero-based month. Only February (index 1) is ever read from the
     * leap table; every other month comes from yearDay.
     */
    private int[] leapYearDay = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private int[] yearDay = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Defaults to START until a date row is tapped.
     */
    private int timeType = START;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_flower);
    }

    @Override
    public void initViews() {
        initTitle(getIntent().getStringExtra("title"));
        llOk = (LinearLayout) findViewById(R.id.llOk);
        llCancel = (LinearLayout) findViewById(R.id.llCancel);
        rlStartTime = (RelativeLayout) findViewById(R.id.rlStartTime);
        rlEndTime = (RelativeLayout) findViewById(R.id.rlEndTime);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvStartTimeTitle = (TextView) findViewById(R.id.tvStartTimeTitle);
        tvEndTimeTitle = (TextView) findViewById(R.id.tvEndTimeTitle);
        etFlower = (EditText) findViewById(R.id.etFlower);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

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
        initTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Checks run in the order start date, end date, flower text. The first empty one
                // shows its message and nothing is sent.
                if (TextUtils.isEmpty(startTime)) {
                    ToastUtils.showMessage(getString(R.string.please_select_start_time));
                } else if (TextUtils.isEmpty(endTime)) {
                    ToastUtils.showMessage(getString(R.string.please_select_end_time));
                } else if (TextUtils.isEmpty(etFlower.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.flower_input_flowers));
                } else {
                    FlowerLeaseSave();
                }
                break;

            case R.id.rlStartTime:
                timeType = START;
                // Wheel positions are offsets. The year position is the year minus 2000 (2024
                // gives 24), the month position is Calendar's zero-based month, and the day
                // position is the day minus 1.
                wvYear.setSelection(calendar.get(Calendar.YEAR) - 2000);
                wvMonth.setSelection(calendar.get(Calendar.MONTH));
                // initDay reads the year wheel, which is why the year is selected first. The day
                // list must be rebuilt before the day selection is set.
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
        }
    }

    DialogPlus dialogPlus;

    /**
     * Builds the date dialog once and keeps its views in fields. initTime and onClick use wvYear,
     * wvMonth and wvDay, so this must have run before either of them.
     */
    private void initTimeDialog() {
        Holder holder = new ViewHolder(R.layout.dialog_date_picker);
        dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setGravity(Gravity.CENTER)
                .setContentBackgroundResource(R.drawable.button_background_white)
                .create();
        tvDate = (TextView) dialogPlus.getHolderView().findViewById(R.id.tvDate);
        wvYear = (WheelView) dialogPlus.getHolderView().findViewById(R.id.wvYear);
        wvMonth = (WheelView) dialogPlus.getHolderView().findViewById(R.id.wvMonth);
        wvDay = (WheelView) dialogPlus.getHolderView().findViewById(R.id.wvDay);
        wvYear.setSkin(WheelView.Skin.Holo);
        wvMonth.setSkin(WheelView.Skin.Holo);
        wvDay.setSkin(WheelView.Skin.Holo);
        // A month or year change rebuilds the day wheel; the preview text uses the positions
        // current at that moment.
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

        wvYear.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                updateDate();
                initDay(wvMonth.getCurrentPosition());
            }
        });

        // Reassigns llOk and llCancel to the dialog's own buttons, replacing the lookups made in
        // initViews; the listeners below attach only to these.
        llOk = (LinearLayout) dialogPlus.getHolderView().findViewById(R.id.llOk);
        llCancel = (LinearLayout) dialogPlus.getHolderView().findViewById(R.id.llCancel);
        llOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (timeType) {
                    case START:
                        // Turns positions back into a date. For example, positions 24, 2 and 4
                        // give "2024-3-5", and the date row shows the same string.
                        startTime = String.valueOf(wvYear.getCurrentPosition() + 2000) + "-" +
                                String.valueOf(wvMonth.getCurrentPosition() + 1) + "-" + String.valueOf(wvDay.getCurrentPosition() + 1);
                        tvStartTime.setText(startTime);
                        dialogPlus.dismiss();
                        break;
                    case END:
                        endTime = String.valueOf(wvYear.getCurrentPosition() + 2000) + "-" +
                                String.valueOf(wvMonth.getCurrentPosition() + 1) + "-" + String.valueOf(wvDay.getCurrentPosition() + 1);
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

    /**
     * The year wheel covers 2000 to 2039 (40 entries) and the month wheel covers 1 to 12, each
     * entry followed by a localized suffix string.
     */
    private void initTime() {
        yearList = new ArrayList<>();
        monthList = new ArrayList<>();
        dayList = new ArrayList<>();
        for (int i = 2000; i < 2040; i++) {
            yearList.add(String.valueOf(i) + getString(R.string.year));
        }
        for (int i = 1; i < 13; i++) {
            monthList.add(String.valueOf(i) + getString(R.string.month));
        }
        wvYear.setWheelAdapter(new ArrayWheelAdapter(this));
        wvMonth.setWheelAdapter(new ArrayWheelAdapter(this));
        wvDay.setWheelAdapter(new ArrayWheelAdapter(this));
        wvYear.setWheelData(yearList);
        wvMonth.setWheelData(monthList);
        wvYear.setSelection(calendar.get(Calendar.YEAR) - 2000);
        wvMonth.setSelection(calendar.get(Calendar.MONTH));
        initDay(wvMonth.getSelection());
        wvDay.setWheelData(dayList);
        wvDay.setSelection(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Shows the current wheel positions as a date in the dialog header, using the same arithmetic
     * as the OK button.
     */
    private void updateDate() {
        tvDate.setText(String.valueOf(wvYear.getCurrentPosition() + 2000) + "-" +
                String.valueOf(wvMonth.getCurrentPosition() + 1) + "-" + String.valueOf(wvDay.getCurrentPosition() + 1));
    }

    // month is zero-based; February (1) depends on the leap year
    private void initDay(int month) {
        dayList.clear();
        if (month == 1) {
            // Position 0 is 2000, so position % 4 equals year % 4. For example, position 24 (2024)
            // gives February 29 entries, while position 25 gives 28.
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
            // Other months take their length from yearDay; for example, month 3 (April) gives 30
            // entries.
            for (int i = 1; i <= yearDay[month]; i++) {
                dayList.add(String.valueOf(i) + getString(R.string.day));
            }
        }
        // The wheel is reloaded here, so a month or year change shows the new day count.
        wvDay.setWheelData(dayList);
    }

    /**
     * Sends the lease as form fields: the method name, the JSON payload as a string under param,
     * and a time stamp. FlowerLeaseId is sent empty.
     */
    private void FlowerLeaseSave() {
        Request<String> request = NoHttp.createStringRequest("http://server.example:8080/api/Interface/Server", RequestMethod.POST);
        // A queue is created for this one request and stopped in onFinish, so each submit gets its
        // own queue.
        final RequestQueue requestQueue = NoHttp.newRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UserId", MyCache.getPUserId());
            jsonObject.put("FlowerLeaseId", "");
            // Each chosen date gets a fixed " 00:00" time, for example "2024-3-5 00:00".
            jsonObject.put("StartDate", startTime + " 00:00");
            jsonObject.put("EndDate", endTime + " 00:00");
            jsonObject.put("FlowerName", etFlower.getText().toString());
            request.add("method", "FlowerLeaseSave");
            request.add("param", jsonObject.toString());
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
                    String data = new String(response.getByteArray(), "UTF-8");
                    JSONObject jsonObject = new JSONObject(data);
                    // Success needs code 0 and also STATE 0 in the first element of data, and only
                    // then is the screen closed. A nonzero code shows nothing, and a parse error
                    // is only logged.
                    if (jsonObject.getInt("code") == 0) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array.getJSONObject(0).getInt("STATE") == 0) {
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
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }

            @Override
            public void onFinish(int what) {
                // Stops this request's queue once the call ends, whether it succeeded or failed.
                requestQueue.stop();
            }
        });
    }
}
