/*
 * Shows the user's cash balance and six fixed recharge tiles filled from a cached tier list, and
 * starts a top-up through Alipay or WeChat Pay. initData fills the tiles from MyCache and requests
 * the balance, and onResume requests it again. onClick tracks the chosen tile in selectType and,
 * once a tile is chosen, opens a bottom dialog to pick the payment method. Picking one sets
 * payType and calls topupByThird, which asks the server to create an order for
 * list.get(selectType) and hands the reply to the matching payment SDK. A successful Alipay
 * payment fetches the balance again.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.PayTypeAdapter;
import com.valdemex.fangka.alipay.ALiPayUtils;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemTopup;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MineWalletActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * tvBaseFee* show a tile's balance plus coupon through getPrice, while tvDiscount* show the
	 * balance alone; the tvDiscount* text of the chosen tile also turns blue.
	 */
	private TextView tvBalance, tvAgreement, tvNotice, tvBaseFeeOne, tvBaseFeeTwo, tvBaseFeeThree,
			tvBaseFeeFour, tvBaseFeeFive, tvBaseFeeSix, tvDiscountOne, tvDiscountTwo, tvDiscountThree,
			tvDiscountFour, tvDiscountFive, tvDiscountSix;

	private Button btnRecharge;
	/**
	 * The six clickable tiles; tile One..Six maps to index 0..5 in list and in selectType.
	 */
	private RelativeLayout rlRechargeOne, rlRechargeTwo, rlRechargeThree, rlRechargeFour,
			rlRechargeFive, rlRechargeSix;

	/**
	 * Labels for the payment dialog, built in initData in the order Alipay, WeChat Pay.
	 */
	private List<String> payList;

	/**
	 * -1 means no tile is chosen yet. The recharge button only shows a toast until a tile sets
	 * this to 0..5, or while the tier list is not cached.
	 */
	private int selectType = -1;

	/**
	 * Tier list from MyCache; it stays null when nothing is cached, and then the recharge button
	 * only shows a toast. Entries 0..5 back the six tiles.
	 */
	List<ItemTopup> list;

	/**
	 * Sent as otherType and used to choose how the order reply is parsed; only "alipay" and
	 * "wxpay" are handled there, and it keeps its last value if the dialog reports another
	 * position.
	 */
	private String payType = "alipay"; // alipay wxpay

	/**
	 * WeChat API handle, created anew each time a WeChat order reply arrives.
	 */
	private IWXAPI api;

	@Override
	public void setContentView() {
		setContentView(R.layout.mine_wallet_activity);
	}

	@Override
	public void initViews() {
		initTitle(getString(R.string.mine_wallet_recharge_center), getString(R.string.mine_wallet_recharge_history));

		btnRecharge = (Button) findViewById(R.id.btnRecharge);

		tvBalance = (TextView) findViewById(R.id.tvBalance);
		tvAgreement = (TextView) findViewById(R.id.tvAgreement);
		tvNotice = (TextView) findViewById(R.id.tvNotice);

		rlRechargeOne = (RelativeLayout) findViewById(R.id.rlRechargeOne);
		rlRechargeTwo = (RelativeLayout) findViewById(R.id.rlRechargeTwo);
		rlRechargeThree = (RelativeLayout) findViewById(R.id.rlRechargeThree);
		rlRechargeFour = (RelativeLayout) findViewById(R.id.rlRechargeFour);
		rlRechargeFive = (RelativeLayout) findViewById(R.id.rlRechargeFive);
		rlRechargeSix = (RelativeLayout) findViewById(R.id.rlRechargeSix);

		tvBaseFeeOne = (TextView) findViewById(R.id.tvBaseFeeOne);
		tvBaseFeeTwo = (TextView) findViewById(R.id.tvBaseFeeTwo);
		tvBaseFeeThree = (TextView) findViewById(R.id.tvBaseFeeThree);
		tvBaseFeeFour = (TextView) findViewById(R.id.tvBaseFeeFour);
		tvBaseFeeFive = (TextView) findViewById(R.id.tvBaseFeeFive);
		tvBaseFeeSix = (TextView) findViewById(R.id.tvBaseFeeSix);

		tvDiscountOne = (TextView) findViewById(R.id.tvDiscountOne);
		tvDiscountTwo = (TextView) findViewById(R.id.tvDiscountTwo);
		tvDiscountThree = (TextView) findViewById(R.id.tvDiscountThree);
		tvDiscountFour = (TextView) findViewById(R.id.tvDiscountFour);
		tvDiscountFive = (TextView) findViewById(R.id.tvDiscountFive);
		tvDiscountSix = (TextView) findViewById(R.id.tvDiscountSix);
	}

	@Override
	public void initListeners() {
		btnRecharge.setOnClickListener(this);
		// tvTitleButton comes from BaseActivity and here opens the recharge history page.
		tvTitleButton.setOnClickListener(this);

		rlRechargeOne.setOnClickListener(this);
		rlRechargeTwo.setOnClickListener(this);
		rlRechargeThree.setOnClickListener(this);
		rlRechargeFour.setOnClickListener(this);
		rlRechargeFive.setOnClickListener(this);
		rlRechargeSix.setOnClickListener(this);

		tvAgreement.setOnClickListener(this);
	}

	@Override
	public void initData() {

		tvTitleButton.setTextSize(13);

		//充值须知
		tvNotice.setText(MyCache.getTopupNotice());

		payList = new ArrayList<>();
		payList.add(getString(R.string.pay_type_ali_pay));
		payList.add(getString(R.string.pay_type_wx_pay));

		// Every tile reads a fixed index, so a cached list must hold at least six entries;
		// MyCache.getTopup() is called once for the check and again for the value.
		if (MyCache.getTopup() != null) {
			list = MyCache.getTopup();
			// Example: balance "100" and coupon "20" put the price label with "120.0" and the yuan
			// unit on the fee line, and "100" with the yuan unit on the discount line.
			tvBaseFeeOne.setText(getPrice(list.get(0).getBalance(), list.get(0).getCoupon()));
			tvDiscountOne.setText(list.get(0).getBalance() + getString(R.string.yuan_unit));

			tvBaseFeeTwo.setText(getPrice(list.get(1).getBalance(), list.get(1).getCoupon()));
			tvDiscountTwo.setText(list.get(1).getBalance() + getString(R.string.yuan_unit));

			tvBaseFeeThree.setText(getPrice(list.get(2).getBalance(), list.get(2).getCoupon()));
			tvDiscountThree.setText(list.get(2).getBalance() + getString(R.string.yuan_unit));

			tvBaseFeeFour.setText(getPrice(list.get(3).getBalance(), list.get(3).getCoupon()));
			tvDiscountFour.setText(list.get(3).getBalance() + getString(R.string.yuan_unit));

			tvBaseFeeFive.setText(getPrice(list.get(4).getBalance(), list.get(4).getCoupon()));
			tvDiscountFive.setText(list.get(4).getBalance() + getString(R.string.yuan_unit));

			tvBaseFeeSix.setText(getPrice(list.get(5).getBalance(), list.get(5).getCoupon()));
			tvDiscountSix.setText(list.get(5).getBalance() + getString(R.string.yuan_unit));
		}

		// Asks for the balance asynchronously; tvBalance keeps its layout text until the reply
		// arrives.
		getBalance();
	}

	//刷新data
	@Override
	protected void onResume() {
		super.onResume();

		// Fetches the balance on every resume so it reflects top-ups made while the user was in
		// another screen or app.
		getBalance();
	}

	/**
	 * Builds the fee line from two numeric strings: both are parsed as floats and added, so "100"
	 * and "20" give "120.0" between the price label and the yuan unit. A non-numeric string throws
	 * NumberFormatException.
	 */
	private String getPrice(String price, String coupon) {
		return getString(R.string.mine_wallet_price) + String.valueOf(Float.valueOf(price) + Float.valueOf(coupon)) + getString(R.string.yuan_unit);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tvTitleButton:
				Intent intent = new Intent();
				intent.setClass(context, RechargeHistoryActivity.class);
				// Passes whatever tvBalance shows now, which is still the layout text if
				// getBalance has not answered yet.
				intent.putExtra("userBalance", tvBalance.getText().toString());
				startActivity(intent);
				break;
			case R.id.tvAgreement:
				Intent mineIntent = new Intent();
				// The agreement URL cached in MyCache is opened in WebActivity under the agreement
				// title.
				mineIntent.putExtra("linkUrl", MyCache.getTopupAgreement());
				mineIntent.putExtra("title", getString(R.string.mine_wallet_agreement));
				mineIntent.setClass(context, WebActivity.class);
				startActivity(mineIntent);
				break;
			case R.id.rlRechargeOne:
				// Each tile first clears all six highlights, so only one tile looks selected at a
				// time.
				resetSelect();
				rlRechargeOne.setBackgroundResource(R.drawable.mine_wallet_button_blue);
				tvDiscountOne.setTextColor(getResources().getColor(R.color.mine_wallet_selected_blue));
				selectType = 0;
				break;
			case R.id.rlRechargeTwo:
				resetSelect();
				rlRechargeTwo.setBackgroundResource(R.drawable.mine_wallet_button_blue);
				tvDiscountTwo.setTextColor(getResources().getColor(R.color.mine_wallet_selected_blue));
				selectType = 1;
				break;
			case R.id.rlRechargeThree:
				resetSelect();
				rlRechargeThree.setBackgroundResource(R.drawable.mine_wallet_button_blue);
				tvDiscountThree.setTextColor(getResources().getColor(R.color.mine_wallet_selected_blue));
				selectType = 2;
				break;
			case R.id.rlRechargeFour:
				resetSelect();
				rlRechargeFour.setBackgroundResource(R.drawable.mine_wallet_button_blue);
				tvDiscountFour.setTextColor(getResources().getColor(R.color.mine_wallet_selected_blue));
				selectType = 3;
				break;
			case R.id.rlRechargeFive:
				resetSelect();
				rlRechargeFive.setBackgroundResource(R.drawable.mine_wallet_button_blue);
				tvDiscountFive.setTextColor(getResources().getColor(R.color.mine_wallet_selected_blue));
				selectType = 4;
				break;
			case R.id.rlRechargeSix:
				resetSelect();
				rlRechargeSix.setBackgroundResource(R.drawable.mine_wallet_button_blue);
				tvDiscountSix.setTextColor(getResources().getColor(R.color.mine_wallet_selected_blue));
				selectType = 5;
				break;
			case R.id.btnRecharge:
				// Needs both a chosen tile and a cached tier list; if either is missing, the
				// please-select toast shows instead of the dialog.
				if (selectType < 0 || list == null) {
					ToastUtils.showMessage(getString(R.string.mine_wallet_please_select));
				} else {
					DialogPlus dialog = DialogPlus.newDialog(context)
							.setAdapter(new PayTypeAdapter(context, payList))
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
									// Position 0 is ignored and leaves the dialog open; 1 picks
									// Alipay, 2 picks WeChat Pay, and any higher position keeps
									// the previous payType but still places the order.
									if (position > 0) {
										switch (position) {
											case 1:
												payType = "alipay";
												break;
											case 2:
												payType = "wxpay";
												break;
										}
										// topupByThird reads selectType and payType, so both must
										// be set before this call.
										topupByThird();
										dialog.dismiss();
									}
								}
							})
							.setGravity(Gravity.BOTTOM)
							.create();
					dialog.show();
				}
				break;
		}
	}

	/**
	 * Puts every tile back to the gray background and gray discount text before one is highlighted
	 * again.
	 */
	private void resetSelect() {
		rlRechargeOne.setBackgroundResource(R.drawable.mine_wallet_button_gray);
		rlRechargeTwo.setBackgroundResource(R.drawable.mine_wallet_button_gray);
		rlRechargeThree.setBackgroundResource(R.drawable.mine_wallet_button_gray);
		rlRechargeFour.setBackgroundResource(R.drawable.mine_wallet_button_gray);
		rlRechargeFive.setBackgroundResource(R.drawable.mine_wallet_button_gray);
		rlRechargeSix.setBackgroundResource(R.drawable.mine_wallet_button_gray);

		tvDiscountOne.setTextColor(getResources().getColor(R.color.mine_wallet_border_gray));
		tvDiscountTwo.setTextColor(getResources().getColor(R.color.mine_wallet_border_gray));
		tvDiscountThree.setTextColor(getResources().getColor(R.color.mine_wallet_border_gray));
		tvDiscountFour.setTextColor(getResources().getColor(R.color.mine_wallet_border_gray));
		tvDiscountFive.setTextColor(getResources().getColor(R.color.mine_wallet_border_gray));
		tvDiscountSix.setTextColor(getResources().getColor(R.color.mine_wallet_border_gray));
	}

	/**
	 * Posts User.getBalance for the cached user id through HttpSort.sort. Only ret 200 with
	 * data.code 0 updates tvBalance from info.cashBalance, and ret 401 logs the user off. Any
	 * other reply, a parse error or a network failure leaves the shown balance as it was.
	 */
	private void getBalance() {
		HashMap<String, String> params = new HashMap<>();
		params.put("service", "User.getBalance");
		params.put("userId", MyCache.getUserId());

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String results = new String(bytes, "UTF-8");
					JSONObject jsonObject = new JSONObject(results);
					Logger.i("getBalance", "getBalance=  " + jsonObject.toString());
					if (jsonObject.getInt("ret") == 200) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.getInt("code") == 0) {
							JSONObject info = data.getJSONObject("info");
							tvBalance.setText(info.getString("cashBalance"));
						}
					} else if (jsonObject.getInt("ret") == 401) {

						Login.logOff();
					}
				} catch (Exception e) {
					Logger.e("getBalance error=" + e);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}

	/**
	 * Creates a top-up order for the chosen tier: topupAmount is the tier's balance, topupVirtual
	 * its coupon and otherType the payment method. On ret 200 with data.code 0 the reply goes to
	 * the SDK named by payType, and ret 401 logs the user off. Errors are only logged and network
	 * failures are ignored.
	 */
	private void topupByThird() {
		HashMap<String, String> params = new HashMap<>();

		params.put("service", "User.topupByThird");
		params.put("userId", MyCache.getUserId());
		// selectType is read from the field at call time; the onClick guard keeps it in 0..5 when
		// the dialog opens.
		params.put("topupAmount", list.get(selectType).getBalance());
		params.put("topupVirtual", list.get(selectType).getCoupon());
		params.put("otherType", payType);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/v1_1/", HttpSort.sort(params), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String results = new String(bytes, "UTF-8");
					JSONObject jsonObject = new JSONObject(results);
					Logger.i("topupByThird", "topupByThird=" + jsonObject.toString());
					if (jsonObject.getInt("ret") == 200) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.getInt("code") == 0) {
							switch (payType) {
								case "alipay":
									// For Alipay, info.tradeNo is a string, handed to ALiPayUtils
									// together with the tier's balance as the amount.
									JSONObject info = data.getJSONObject("info");
									String type = info.getString("tradeNo");
									//支付宝
									ALiPayUtils alipay = new ALiPayUtils(context, type, list.get(selectType).getBalance(), new ALiPayUtils.PaySucceed() {
										@Override
										public void onSuccess() {
											ToastUtils.showMessage(getResources().getString(R.string.pay_success));

											// Refreshes the balance after a payment reported as
											// successful.
											getBalance();
										}
									}, new ALiPayUtils.PayAffirm() {
										@Override
										public void onAffirm() {
											ToastUtils.showMessage(getResources().getString(R.string.confirm_payment));
										}
									}, new ALiPayUtils.PayDefeated() {
										@Override
										public void onDefeated() {
											ToastUtils.showMessage(getResources().getString(R.string.payment_failed));
										}
									});
									alipay.submit();
									break;
								case "wxpay":
									//微信
									JSONObject dataJson = data.getJSONObject("info");
									// For WeChat Pay, info.tradeNo is a JSON object holding the
									// fields of the pay request.
									JSONObject payJson = dataJson.getJSONObject("tradeNo");
									PayReq req = new PayReq();
									// The API is created without an app id and registered right
									// after, before any request is sent.
									api = WXAPIFactory.createWXAPI(context, null);
									api.registerApp("YOUR_WX_APP_ID");

									// The pay request is filled and sent only when openWXApp()
									// returns true; otherwise nothing is sent and no message is
									// shown.
									if (api.openWXApp()) {

										req.appId = payJson.getString("appid");
										req.partnerId = payJson.getString("partnerid");
										req.prepayId = payJson.getString("prepayid");
										req.packageValue = payJson.getString("package");
										req.nonceStr = payJson.getString("noncestr");
										req.timeStamp = payJson.getString("timestamp");
										req.sign = payJson.getString("sign");

										api.sendReq(req);
									}
									break;

							}

						}
					} else if (jsonObject.getInt("ret") == 401) {

						Login.logOff();
					}
				} catch (Exception e) {
					Logger.e("topupByThird error=" + e);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}

}
