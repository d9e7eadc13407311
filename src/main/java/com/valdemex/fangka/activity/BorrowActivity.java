/*
 * Collects a goods-borrow request: the user picks a borrow date and a return date from one shared
 * year/month/day wheel dialog, fills in applicant, goods and reason, and the form is posted as
 * JSON to a server endpoint. initViews builds the dialog, and initData fills its wheels. The
 * borrow-time and return-time rows reopen that same dialog, and timeType records which date the OK
 * button will write. Picked dates are kept as unpadded year-month-day strings in startTime and
 * endTime. Submit validation checks them before GoodsBorrowSave sends them, and the screen closes
 * when the server reports success.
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

import org.json.JSONObject;

public class BorrowActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout llOk, llCancel;
	private RelativeLayout rlStartTime, rlEndTime;
	private TextView tvDate, tvStartTime, tvEndTime, tvStartTimeTitle,
			tvEndTimeTitle;
	private EditText etApplicant, etGoods, etReason;
	private Button btnSubmit;

	private WheelView wvYear, wvMonth, wvDay;
	private List<String> yearList, monthList, dayList;
	/**
	 * Chosen dates stay empty until OK is pressed in the dialog, and submit refuses to proceed
	 * while either is empty.
	 */
	private String startTime = "", endTime = "";

	DialogPlus dialogPlus;
	/**
	 * Captured once when the activity is created, so each time the dialog opens it is reset to
	 * this date, not to the previously chosen one.
	 */
	Calendar calendar = Calendar.getInstance();

	/**
	 * Days per month, indexed by zero-based month position; only index 1 (February) differs
	 * between the two tables, and initDay uses the leap table for that index alone.
	 */
	private int[] leapYearDay = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30,
			31 };
	private int[] yearDay = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * Which date the dialog's OK button writes; set by the row that opened the dialog.
	 */
	private final static int START = 1, END = 2;
	private int timeType = START;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_borrow);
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
		etApplicant = (EditText) findViewById(R.id.etApplicant);
		etGoods = (EditText) findViewById(R.id.etGoods);
		etReason = (EditText) findViewById(R.id.etReason);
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
		tvStartTimeTitle.setText(getString(R.string.borrow_borrow_time));
		tvEndTimeTitle.setText(getString(R.string.borrow_return_time));
		// initTime uses the wheels created by initTimeDialog inside initViews, so initViews must
		// have run before this.
		initTime();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Checks run in order and stop at the first missing value, so each tap shows at most
			// one message; the request is sent only when all five values are present.
			if (TextUtils.isEmpty(startTime))
				ToastUtils.showMessage(getString(R.string.please_select_borrow_time));
			else if (TextUtils.isEmpty(endTime))
				ToastUtils.showMessage(getString(R.string.please_select_return_time));
			else if (TextUtils.isEmpty(etApplicant.getText().toString()))
				ToastUtils.showMessage(getString(R.string.borrow_input_applicant));
			else if (TextUtils.isEmpty(etGoods.getText().toString()))
				ToastUtils.showMessage(getString(R.string.borrow_input_goods));
			else if (TextUtils.isEmpty(etReason.getText().toString()))
				ToastUtils.showMessage(getString(R.string.borrow_input_reason));
			else
				GoodsBorrowSave();
			break;
		case R.id.rlStartTime:
			// Both rows share one dialog, and timeType is the only thing that tells the OK handler
			// which field to fill.
			timeType = START;
			// The year wheel position is the year minus 2000, and Calendar.MONTH is zero-based, so
			// both map directly to wheel positions. The day list is rebuilt for that month before
			// the day is selected, which keeps the day index in range.
			wvYear.setSelection(calendar.get(Calendar.YEAR) - 2000);
			wvMonth.setSelection(calendar.get(Calendar.MONTH));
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

	private void initTimeDialog() {
		// Builds the date picker dialog once; its wheels are filled later by initTime and reused
		// for both dates.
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
		// Changing the month refreshes the preview text, then rebuilds the day list for the new
		// month length.
		wvMonth.setOnWheelItemSelectedListener(
				new WheelView.OnWheelItemSelectedListener() {
					@Override
					public void onItemSelected(int position, Object o) {
						updateDate();
						initDay(position);
					}
				});
		wvDay.setOnWheelItemSelectedListener(
				new WheelView.OnWheelItemSelectedListener() {
					@Override
					public void onItemSelected(int position, Object o) {
						updateDate();
					}
				});

		// A year change matters only for February, so the day list is rebuilt from the current
		// month position to pick up a 28 or 29 day count.
		wvYear.setOnWheelItemSelectedListener(
				new WheelView.OnWheelItemSelectedListener() {
					@Override
					public void onItemSelected(int position, Object o) {
						updateDate();
						initDay(wvMonth.getCurrentPosition());
					}
				});
		// Rebinds llOk and llCancel to the dialog's own OK and Cancel views; the listeners below
		// are attached to these.
		llOk = (LinearLayout) dialogPlus.getHolderView().findViewById(R.id.llOk);
		llCancel = (LinearLayout) dialogPlus.getHolderView().findViewById(
				R.id.llCancel);
		llOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Converts wheel positions back to values: the year position plus 2000, and the
				// month and day positions plus one, joined by hyphens without padding, so month
				// position 0 and day position 9 become 1 and 10.
				switch (timeType) {
				case START:
					startTime = String.valueOf(wvYear.getCurrentPosition()+2000) + "-" + (wvMonth.getCurrentPosition()+1) + "-" + (wvDay.getCurrentPosition()+1);
					tvStartTime.setText(startTime);
					dialogPlus.dismiss();
					break;
				case END:
					endTime = String.valueOf(wvYear.getCurrentPosition()+2000) + "-" + (wvMonth.getCurrentPosition()+1) + "-" + (wvDay.getCurrentPosition()+1);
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
	 * Fills the wheels once and selects the current date; must run after initTimeDialog has
	 * created the wheels.
	 */
	private void initTime() {
		yearList = new ArrayList<String>();
		monthList = new ArrayList<String>();
		dayList = new ArrayList<String>();
		// Forty entries, 2000 through 2039; every conversion in this class relies on wheel
		// position being the year minus 2000.
		for (int i = 2000; i < 2040; i++) {
			yearList.add(String.valueOf(i) + getString(R.string.year));
		}
		for (int i = 1; i < 13; i++) {
			monthList.add(String.valueOf(i) + getString(R.string.month));
		}
		wvYear.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
		wvMonth.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
		wvDay.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
		wvYear.setWheelData(yearList);
		wvMonth.setWheelData(monthList);
		// The month is selected before initDay so the day list matches it, and the day is selected
		// only after that list is set.
		wvYear.setSelection(calendar.get(Calendar.YEAR) - 2000);
		wvMonth.setSelection(calendar.get(Calendar.MONTH));
		initDay(wvMonth.getSelection());
		wvDay.setWheelData(dayList);
		wvDay.setSelection(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}

	/**
	 * Shows the date the wheels currently point at in the dialog header, using the same formatting
	 * as the OK handler.
	 */
	private void updateDate() {
		tvDate.setText(String.valueOf(wvYear.getCurrentPosition()+2000) + "-" + (wvMonth.getCurrentPosition()+1) + "-" + (wvDay.getCurrentPosition()+1));
	}

	/**
	 * Rebuilds dayList for a zero-based month position and pushes it to the day wheel; for
	 * February it also reads the year wheel.
	 */
	private void initDay(int position) {
		dayList.clear();
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (position == 1) {
			// Position modulo 4 equals year modulo 4 because positions are offset by 2000; within
			// 2000 to 2039 this matches the full leap-year rule, so position 24 gives 29 days and
			// position 25 gives 28.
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
			// Other months read yearDay directly, so position 3 gives 30 entries and position 11
			// gives 31.
			for (int i = 1; i <= yearDay[position]; i++) {
				dayList.add(String.valueOf(i) + getString(R.string.day));
			}
		}
		wvDay.setWheelData(dayList);
	}
	
	/**
	 * Sends the form as one POST with three parameters: the method name, the JSON payload as a
	 * string, and a time stamp from TimeUtils.
	 */
	private void GoodsBorrowSave() {
		Request<String> request = NoHttp.createStringRequest("http://eam.example:8080/api/Interface/Server",
				RequestMethod.POST);
		// A new queue is created for each submit and stopped in onFinish once this single request
		// completes.
		final RequestQueue requestQueue = NoHttp.newRequestQueue();
		try {
			JSONObject object = new JSONObject();
			object.put("UserId", MyCache.getPUserId());
			object.put("GoodsBorrowId", "");
			object.put("BorrowPerson", etApplicant.getText().toString());
			// A fixed midnight time is appended to each date, so only the day picked on the wheels
			// is sent.
			object.put("BorrowDate", startTime + " 00:00");
			object.put("ReturnDate", endTime + " 00:00");
			object.put("BorrowGoods", etGoods.getText().toString());
			object.put("BorrowReason", etReason.getText().toString());
			request.add("method", "GoodsBorrowSave");
			request.add("param", object.toString());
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
					String result = new String(response.getByteArray(), "UTF-8");
					JSONObject json = new JSONObject(result);
					// Success needs both code 0 and STATE 0 in the first data element. A non-zero
					// code shows nothing, and any parse error is only logged.
					if (json.getInt("code") == 0) {
						if (json.getJSONArray("data").getJSONObject(0)
								.getInt("STATE") == 0){
							ToastUtils.showMessage(getString(R.string.submit_success));
							// The screen closes only on confirmed success; otherwise the form
							// stays open with its input.
							finish();
						}else
							ToastUtils.showMessage(getString(R.string.submit_fail));
					}
				} catch (Exception e) {
					Logger.e("repairSave error=" + e);
				}
			}

			@Override
			public void onFailed(int what, String url, Object tag,
					Exception exception, int responseCode, long networkMillis) {
				// Transport failures show the same message as a rejected submit.
				ToastUtils.showMessage(getString(R.string.submit_fail));
			}

			@Override
			public void onFinish(int what) {
				requestQueue.stop();
			}
		});

	}

}
