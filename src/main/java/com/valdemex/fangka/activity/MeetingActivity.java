/*
 * Drives a meeting-room booking form: the user picks a start and end moment, a room, a title, a
 * content text and any of three toggled options, then submits them to a server. Each time row
 * opens a date wheel dialog whose OK chains into a time wheel dialog, and timeType decides whether
 * the result lands in the start or the end fields. The room row first posts a RoomList request and
 * shows the room wheel only once a successful, non-empty list arrives, recording the chosen index
 * in roomPosition. Submission checks every field in order, then posts RoomReserveSave and closes
 * the screen when the server reports success.
 */
package com.valdemex.fangka.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemBind;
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

public class MeetingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for timeType. The date and time dialogs are shared by both rows, so this tag is the
     * only thing telling their OK handlers which row they are filling.
     */
    private static final int START = 1;
    private static final int END = 2;

    private RelativeLayout rlStartTime;
    private RelativeLayout rlEndTime;
    private RelativeLayout rlRoom;
    private Button btnSubmit;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvStartTimeTitle;
    private TextView tvEndTimeTitle;
    private TextView tvRoom;
    private LinearLayout llSelectOne;
    private LinearLayout llSelectTwo;
    private LinearLayout llSelectThree;
    private ImageView ivSelectOne;
    private ImageView ivSelectTwo;
    private ImageView ivSelectThree;
    private EditText etContent;
    private EditText etTitle;

    /**
     * These flags mirror the three option icons. They are flipped on click and read only when the
     * MettingServer string is built at submit.
     */
    private boolean selectOne;
    private boolean selectTwo;
    private boolean selectThree;

    /**
     * The date dialog's OK sets this just before dismissing, so its dismiss listener opens the
     * time dialog; a cancel leaves it false and the chain stops. The time dialog's dismiss clears
     * it again.
     */
    private boolean showTimeDialog;
    private DialogPlus dateDialog;
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private TextView tvDate;
    private DialogPlus timeDialog;
    private WheelView wvHour;
    private WheelView wvMinute;
    private TextView tvTime;
    private DialogPlus roomDialog;

    private List<String> yearList;
    private List<String> monthList;
    private List<String> dayList;

    private List<String> hourList;
    private List<String> minuteList;

    private List<ItemBind> roomList;
    private List<String> roomViewList;
    /**
     * Index into roomList of the chosen room. It stays -1 until the room dialog's OK runs, and the
     * submit check relies on that sentinel.
     */
    private int roomPosition = -1;

    /**
     * Full "yyyy-MM-dd HH:mm" values sent to the server, e.g. "2024-03-07 09:05". They stay empty
     * until the time dialog's OK runs for that row, and the submit checks test for that.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * These hold just the "MM-dd" part taken at date OK, which builds the shorter label shown in
     * the row, e.g. "03-07 09:05".
     */
    private String tempStartTime = "";
    private String tempEndTime = "";

    /**
     * Captured when the activity is created and never modified here, so the date wheels are always
     * reset to that day rather than the current one.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Days per month, indexed 0 to 11 like Calendar.MONTH. The two tables differ only at index 1
     * (February), and that is the only entry initDay reads from leapYearDay.
     */
    private int[] leapYearDay = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private int[] yearDay = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Defaults to START; each time row click overwrites it before opening the date dialog.
     */
    private int timeType = START;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_meeting);
    }

    @Override
    public void initViews() {
        initTitle(getIntent().getStringExtra("title"));
        rlStartTime = (RelativeLayout) findViewById(R.id.rlStartTime);
        rlEndTime = (RelativeLayout) findViewById(R.id.rlEndTime);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvStartTimeTitle = (TextView) findViewById(R.id.tvStartTimeTitle);
        tvEndTimeTitle = (TextView) findViewById(R.id.tvEndTimeTitle);
        tvRoom = (TextView) findViewById(R.id.tvRoom);
        rlRoom = (RelativeLayout) findViewById(R.id.rlRoom);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        llSelectOne = (LinearLayout) findViewById(R.id.llSelectOne);
        llSelectTwo = (LinearLayout) findViewById(R.id.llSelectTwo);
        llSelectThree = (LinearLayout) findViewById(R.id.llSelectThree);
        ivSelectOne = (ImageView) findViewById(R.id.ivSelectOne);
        ivSelectTwo = (ImageView) findViewById(R.id.ivSelectTwo);
        ivSelectThree = (ImageView) findViewById(R.id.ivSelectThree);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        // Both dialogs are built here because initDate and initTime, run from initData, fill the
        // wheel views that these calls look up inside the dialog layouts.
        initDateDialog();
        initTimeDialog();
    }

    @Override
    public void initListeners() {
        rlRoom.setOnClickListener(this);
        rlStartTime.setOnClickListener(this);
        rlEndTime.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        llSelectOne.setOnClickListener(this);
        llSelectTwo.setOnClickListener(this);
        llSelectThree.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Needs the wheels created in initViews. This also allocates the room lists, so the
        // response handler can clear and refill them.
        initDate();
        initTime();
        roomList = new ArrayList<>();
        roomViewList = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The checks run in a fixed order, and the first missing value shows its own toast and
            // stops, so at most one message appears per tap.
            case R.id.btnSubmit:
                if (TextUtils.isEmpty(startTime)) {
                    ToastUtils.showMessage(getString(R.string.please_select_start_time));
                    return;
                }
                if (TextUtils.isEmpty(endTime)) {
                    ToastUtils.showMessage(getString(R.string.please_select_end_time));
                    return;
                }
                // roomPosition stays -1 until a room is picked, and RoomReserveSave indexes
                // roomList with it, so this check must come before that call.
                if (roomPosition == -1) {
                    ToastUtils.showMessage(getString(R.string.meeting_select_room));
                    return;
                }
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.meeting_please_input_title));
                    return;
                }
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.meeting_please_input_content));
                    return;
                }
                RoomReserveSave();
                break;
            case R.id.rlRoom:
                // Every tap fetches a fresh list from the server; the dialog itself appears only
                // from the success callback.
                getRoomList();
                break;
            // Each option row flips its flag and swaps the icon to match, so the flag and the
            // picture stay in step.
            case R.id.llSelectOne:
                if (selectOne) {
                    selectOne = false;
                    ivSelectOne.setImageResource(R.drawable.icon_meeting_unselected);
                } else {
                    selectOne = true;
                    ivSelectOne.setImageResource(R.drawable.icon_meeting_select);
                }
                break;
            case R.id.llSelectTwo:
                if (selectTwo) {
                    selectTwo = false;
                    ivSelectTwo.setImageResource(R.drawable.icon_meeting_unselected);
                } else {
                    selectTwo = true;
                    ivSelectTwo.setImageResource(R.drawable.icon_meeting_select);
                }
                break;
            case R.id.llSelectThree:
                if (selectThree) {
                    selectThree = false;
                    ivSelectThree.setImageResource(R.drawable.icon_meeting_unselected);
                } else {
                    selectThree = true;
                    ivSelectThree.setImageResource(R.drawable.icon_meeting_select);
                }
                break;
            // Sets the row tag, then resets the year, month and day wheels to the creation-time
            // date before showing the shared date dialog. For 7 March 2024 this selects year index
            // 24, month index 2 and day index 6.
            case R.id.rlStartTime:
                timeType = START;
                wvYear.setSelection(calendar.get(Calendar.YEAR) - 2000);
                wvMonth.setSelection(calendar.get(Calendar.MONTH));
                // The day list is rebuilt for the selected month first, so the day index set next
                // falls inside a list of the right length.
                initDay(wvMonth.getSelection());
                wvDay.setWheelData(dayList);
                wvDay.setSelection(calendar.get(Calendar.DATE) - 1);
                dateDialog.show();
                break;
            // Same reset as the start row, but the result is tagged for the end fields.
            case R.id.rlEndTime:
                timeType = END;
                wvYear.setSelection(calendar.get(Calendar.YEAR) - 2000);
                wvMonth.setSelection(calendar.get(Calendar.MONTH));
                initDay(wvMonth.getSelection());
                wvDay.setWheelData(dayList);
                wvDay.setSelection(calendar.get(Calendar.DATE) - 1);
                dateDialog.show();
                break;
        }
    }

    /**
     * 初始化日期Dialog
     */
    private void initDateDialog() {
        // Built once and reused for both rows; its dismiss listener is what opens the time dialog
        // after an OK.
        Holder holder = new ViewHolder(R.layout.dialog_date_picker);
        dateDialog = DialogPlus.newDialog(context).setContentHolder(holder).setGravity(Gravity.CENTER)
                .setContentBackgroundResource(R.drawable.button_background_white).setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        // Dismiss also fires on cancel, so the flag, not the dismissal itself,
                        // decides whether to continue.
                        if (showTimeDialog) {
                            timeDialog.show();
                        }
                    }
                }).create();
        tvDate = (TextView) dateDialog.getHolderView().findViewById(R.id.tvDate);
        wvYear = (WheelView) dateDialog.getHolderView().findViewById(R.id.wvYear);
        wvMonth = (WheelView) dateDialog.getHolderView().findViewById(R.id.wvMonth);
        wvDay = (WheelView) dateDialog.getHolderView().findViewById(R.id.wvDay);
        wvYear.setSkin(WheelView.Skin.Holo);
        wvMonth.setSkin(WheelView.Skin.Holo);
        wvDay.setSkin(WheelView.Skin.Holo);
        // A month change rebuilds the day list because month lengths differ. tvDate is refreshed
        // first from the wheels' current positions.
        wvMonth.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int i, Object o) {
                updateDate();
                initDay(i);
            }
        });
        wvDay.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int i, Object o) {
                updateDate();
            }
        });
        // A year change can switch February between 28 and 29 days, so the day list is rebuilt for
        // the month currently shown.
        wvYear.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int i, Object o) {
                updateDate();
                initDay(wvMonth.getCurrentPosition());
            }
        });
        LinearLayout llOk = (LinearLayout) dateDialog.getHolderView().findViewById(R.id.llOk);
        LinearLayout llCancel = (LinearLayout) dateDialog.getHolderView().findViewById(R.id.llCancel);
        llOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (timeType) {
                    case START:
                        // tvDate holds "yyyy-MM-dd", so dropping the first five characters keeps
                        // "MM-dd"; "2024-03-07" gives "03-07".
                        tempStartTime = tvDate.getText().toString().substring(5);
                        break;
                    case END:
                        tempEndTime = tvDate.getText().toString().substring(5);
                        break;
                }
                // This must be set before dismiss, because the dismiss listener reads it to decide
                // whether to open the time dialog.
                showTimeDialog = true;
                dateDialog.dismiss();
            }
        });
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });
    }

    /**
     * 初始化时间Dialog
     */
    private void initTimeDialog() {
        Holder holder = new ViewHolder(R.layout.dialog_time_picker);
        timeDialog = DialogPlus.newDialog(context).setContentHolder(holder).setGravity(Gravity.CENTER)
                .setContentBackgroundResource(R.drawable.button_background_white).setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        // Resets the chain on every close, so a later cancel of the date dialog
                        // does not reopen this one.
                        showTimeDialog = false;
                    }
                }).create();
        tvTime = (TextView) timeDialog.getHolderView().findViewById(R.id.tvTime);
        wvHour = (WheelView) timeDialog.getHolderView().findViewById(R.id.wvHour);
        wvMinute = (WheelView) timeDialog.getHolderView().findViewById(R.id.wvMinute);
        wvHour.setSkin(WheelView.Skin.Holo);
        wvMinute.setSkin(WheelView.Skin.Holo);
        wvHour.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int i, Object o) {
                updateTime();
            }
        });
        wvMinute.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int i, Object o) {
                updateTime();
            }
        });
        LinearLayout llOk = (LinearLayout) timeDialog.getHolderView().findViewById(R.id.llOk);
        LinearLayout llCancel = (LinearLayout) timeDialog.getHolderView().findViewById(R.id.llCancel);
        llOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (timeType) {
                    case START:
                        // The stored value joins tvDate and tvTime as they read now, while the row
                        // label uses the "MM-dd" saved at date OK. "2024-03-07" and "09:05" give
                        // startTime "2024-03-07 09:05" and the label "03-07 09:05".
                        startTime = tvDate.getText().toString() + " " + tvTime.getText().toString();
                        tvStartTime.setText(tempStartTime + " " + tvTime.getText().toString());
                        timeDialog.dismiss();
                        break;
                    case END:
                        endTime = tvDate.getText().toString() + " " + tvTime.getText().toString();
                        tvEndTime.setText(tempEndTime + " " + tvTime.getText().toString());
                        timeDialog.dismiss();
                        break;
                }
                timeDialog.dismiss();
            }
        });
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
    }

    /**
     * 初始化日期
     */
    private void initDate() {
        yearList = new ArrayList<>();
        monthList = new ArrayList<>();
        dayList = new ArrayList<>();
        // Fifty years, 2000 to 2049, so a wheel index plus 2000 is the year; updateDate, initDay
        // and the dialog resets rely on that offset.
        for (int i = 2000; i < 2050; i++) {
            yearList.add(String.valueOf(i) + getString(R.string.year));
        }

        for (int i = 1; i < 13; i++) {
            monthList.add(String.valueOf(i) + getString(R.string.month));
        }
        // The adapters are attached before setWheelData. The year and month selections are made
        // before initDay, since initDay reads the year wheel's position.
        wvYear.setWheelAdapter(new ArrayWheelAdapter(this));
        wvMonth.setWheelAdapter(new ArrayWheelAdapter(this));
        wvDay.setWheelAdapter(new ArrayWheelAdapter(this));
        wvYear.setWheelData(yearList);
        wvMonth.setWheelData(monthList);
        // In 2024 this selects index 24. Calendar.MONTH is already 0-based, which matches the
        // month list.
        wvYear.setSelection(calendar.get(Calendar.YEAR) - 2000);
        wvMonth.setSelection(calendar.get(Calendar.MONTH));
        initDay(wvMonth.getSelection());
        wvDay.setWheelData(dayList);
        wvDay.setSelection(calendar.get(Calendar.DATE) - 1);
    }

    /**
     * 初始化时间
     */
    private void initTime() {
        hourList = new ArrayList<>();
        minuteList = new ArrayList<>();
        // The hour and minute lists start at 0, so each wheel index equals its value, and
        // updateTime uses the index directly.
        for (int i = 0; i < 24; i++) {
            hourList.add(String.valueOf(i) + getString(R.string.hour));
        }
        for (int i = 0; i < 60; i++) {
            minuteList.add(String.valueOf(i) + getString(R.string.minute));
        }
        wvHour.setWheelAdapter(new ArrayWheelAdapter(this));
        wvMinute.setWheelAdapter(new ArrayWheelAdapter(this));
        wvHour.setWheelData(hourList);
        wvMinute.setWheelData(minuteList);
    }

    /**
     * 更新显示日期
     */
    private void updateDate() {
        // Builds "yyyy-MM-dd" from wheel indexes alone: year index 24, month 2 and day 6 give
        // "2024-03-07". The date OK handlers depend on this exact layout for substring(5).
        tvDate.setText(String.valueOf(wvYear.getCurrentPosition() + 2000) + "-"
                + String.format("%02d", wvMonth.getCurrentPosition() + 1)
                + "-" + String.format("%02d", wvDay.getCurrentPosition() + 1));
    }

    /**
     * 更新显示时间
     */
    private void updateTime() {
        // The indexes are the values, so hour 9 and minute 5 read "09:05".
        tvTime.setText(String.format("%02d", wvHour.getCurrentPosition()) + ":" + String.format("%02d", wvMinute.getCurrentPosition()));
    }

    /**
     * 根据月份设置月中天数
     */
    private void initDay(int position) {
        // Cleared in place because the same list object is handed to the day wheel each time.
        dayList.clear();
        // position 从0开始，1 为二月；年份从2000起，位置能被4整除即闰年
        if (position == 1) {
            // For example, index 24 (2024) gives 29 days and index 25 gives 28.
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
            // Any other month takes its length from yearDay; index 3 (April) gives 30 entries.
            for (int i = 1; i <= yearDay[position]; i++) {
                dayList.add(String.valueOf(i) + getString(R.string.day));
            }
        }
        wvDay.setWheelData(dayList);
    }

    /**
     * 显示会议室选择Dialog
     */
    private void showRoomDialog() {
        // A new dialog is built on every call, so the wheel always shows the list just fetched.
        Holder holder = new ViewHolder(R.layout.dialog_bind_picker);
        roomDialog = DialogPlus.newDialog(context).setContentHolder(holder)
                .setGravity(Gravity.BOTTOM).setContentBackgroundResource(R.drawable.button_background_white)
                .create();
        final WheelView wvBind = (WheelView) roomDialog.getHolderView().findViewById(R.id.wvBind);
        TextView tvOk = (TextView) roomDialog.getHolderView().findViewById(R.id.tvOk);
        TextView tvCancel = (TextView) roomDialog.getHolderView().findViewById(R.id.tvCancel);
        wvBind.setWheelAdapter(new ArrayWheelAdapter(context));
        wvBind.setWheelData(roomViewList);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // roomViewList and roomList are filled together in the same order, so the wheel
                // index also picks the matching ItemBind.
                roomPosition = wvBind.getCurrentPosition();
                tvRoom.setText(roomList.get(roomPosition).getName());
                roomDialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomDialog.dismiss();
            }
        });
        roomDialog.show();
    }


    /**
     * 获取会议室列表
     */
    private void getRoomList() {
        // Each call creates its own queue, which onFinish stops once this single request
        // completes.
        final Request<String> request = NoHttp.createStringRequest("http://api.server.example:8080/api/Interface/Server", RequestMethod.POST);
        final RequestQueue requestQueue = NoHttp.newRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UserId", MyCache.getPUserId());
            // The server calls in this class share one envelope: the operation name in method, its
            // arguments as a JSON string in param, plus a time_stamp.
            request.add("method", "RoomList");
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
                String result;
                try {
                    // The body is decoded as UTF-8, and code 0 marks success. Any other code, or
                    // the failure callback, leaves the form unchanged and shows no message.
                    result = new String(response.getByteArray(), "UTF-8");
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    if (code == 0) {
                        // This throws when data is empty, so the catch below runs before the old
                        // lists are cleared and no dialog opens.
                        resultJson.getJSONArray("data").getJSONObject(0);
                        // 拿到新列表才清空旧的，请求失败时已选会议室仍有效
                        roomList.clear();
                        roomViewList.clear();
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        JSONObject jsonObject;
                        for (int j = 0, len = jsonArray.length(); j < len; j++) {
                            jsonObject = jsonArray.getJSONObject(j);
                            ItemBind itemBind = new ItemBind();
                            itemBind.setName(jsonObject.getString("ROOMNAME"));
                            itemBind.setId(jsonObject.getString("ROOMID"));
                            roomList.add(itemBind);
                            roomViewList.add(jsonObject.getString("ROOMNAME"));
                        }
                        // Shown only after both lists are refilled, so the wheel and roomPosition
                        // index the new data.
                        showRoomDialog();
                    }
                } catch (Exception e) {
                    Logger.e("repairSave error=" + e);
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

            }

            @Override
            public void onFinish(int what) {
                requestQueue.stop();
            }
        });
    }

    /**
     * 提交会议室预约
     */
    private void RoomReserveSave() {
        final Request<String> request = NoHttp.createStringRequest("http://api.server.example:8080/api/Interface/Server", RequestMethod.POST);
        final RequestQueue requestQueue = NoHttp.newRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UserId", MyCache.getPUserId());
            jsonObject.put("RoomReserveId", "");
            // roomPosition was already checked against -1 in onClick before this method is
            // reached.
            jsonObject.put("RoomId", roomList.get(roomPosition).getId());
            jsonObject.put("StartDate", startTime);
            jsonObject.put("EndDate", endTime);
            jsonObject.put("MeetingTitle", etTitle.getText().toString());
            jsonObject.put("MeetingContent", etContent.getText().toString());
            // Joins the chosen option numbers with commas and stays empty when none is chosen: one
            // and three give "1,3", all three give "1,2,3".
            String mettingServer = "";
            if (selectOne) {
                mettingServer += "1";
            }
            if (selectTwo) {
                if (TextUtils.isEmpty(mettingServer)) {
                    mettingServer += "2";
                } else {
                    mettingServer += ",2";
                }
            }
            if (selectThree) {
                if (TextUtils.isEmpty(mettingServer)) {
                    mettingServer += "3";
                } else {
                    mettingServer += ",3";
                }
            }
            jsonObject.put("MettingServer", mettingServer);
            request.add("method", "RoomReserveSave");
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
                String result;
                try {
                    result = new String(response.getByteArray(), "UTF-8");
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    if (code == 0) {
                        // Success needs both a code of 0 and a STATE of 0 in the first data
                        // element; only then does the screen close.
                        JSONObject dataJson = resultJson.getJSONArray("data").getJSONObject(0);
                        if (dataJson.getInt("STATE") == 0) {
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
                // Transport failures get the same message as a non-zero STATE, while a non-zero
                // code shows no message.
                ToastUtils.showMessage(getString(R.string.submit_fail));
            }

            @Override
            public void onFinish(int what) {
                // Stops the per-call queue after either outcome.
                requestQueue.stop();
            }
        });
    }

}
