/*
 * Shows the launch screen and starts independent requests that fill MyCache: app configuration,
 * the city and park list, and the user's profile when a login is cached. A background thread waits
 * 2.5 seconds, then opens either park selection or the main screen and closes this screen. Park
 * selection opens, with appInit set, when no park id is cached. The wait is fixed and does not
 * depend on the requests, which may still be running when the next screen opens. Data is stored
 * only from replies with ret 200 and data.code 0.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemParkSelectCity;
import com.valdemex.fangka.entity.ItemParkSelectPark;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        // The requests are only started here; initApp runs straight away without waiting for them.
        getInitConfig();
        // 如果是已经登陆状态，获取用户的全部信息
        if (MyCache.getLoginState()) {
            getBaseInfo();
        }
        initApp();
    }

    /**
     * 初始化业务逻辑
     */
    private void initApp() {
        // 获取园区数据
        getParkList();

        // 延时进入应用
        new Thread() {
            @Override
            public void run() {
                try {
                    // Fixed display time of 2500 ms, run off the main thread so the sleep does not
                    // block the UI.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 用户已退出启动页则不再进入应用
                if (isFinishing()) {
                    return;
                }

                // A null park id means none has been chosen, so park selection opens with appInit
                // set to true; otherwise the main screen opens.
                if (MyCache.getParkId() == null) {
                    Intent intent = new Intent();
                    intent.setClass(context, ParkSelectActivity.class);
                    intent.putExtra("appInit", true);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(context, MainActivity.class));
                }
                // Closes the splash so that going back from the next screen does not return here.
                finish();
            }
        }.start();
    }

    /**
     * Fetches App.getParkList and turns each city and its nested parklist array into
     * ItemParkSelectCity and ItemParkSelectPark objects. The whole list is stored with
     * MyCache.setParkSelectList. A non-zero code shows the server message and stores nothing, as
     * do a parse error and a network failure.
     */
    private void getParkList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "App.getParkList");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String ret = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(ret);
                    Logger.i("getParkList", "info=" + object.toString());

                    if (object.getInt("ret") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            List<ItemParkSelectCity> cityList = new ArrayList<>();
                            JSONArray jsonArrayCity = data.getJSONArray("list");
                            for (int i = 0; i < jsonArrayCity.length(); i++) {
                                ItemParkSelectCity itemCity = new ItemParkSelectCity();
                                JSONObject jsonObjectCity = jsonArrayCity.getJSONObject(i);
                                itemCity.setCityId(jsonObjectCity.getInt("cityId"));
                                itemCity.setCityName(jsonObjectCity.getString("cityName"));

                                JSONArray jsonArrayPark = jsonObjectCity.getJSONArray("parklist");
                                List<ItemParkSelectPark> parkList = new ArrayList<>();
                                for (int j = 0; j < jsonArrayPark.length(); j++) {
                                    ItemParkSelectPark itemPark = new ItemParkSelectPark();
                                    JSONObject jsonObjectPark = jsonArrayPark.getJSONObject(j);
                                    itemPark.setParkId(jsonObjectPark.getString("parkId"));
                                    itemPark.setParkName(jsonObjectPark.getString("parkName"));
                                    itemPark.setParkPhone(jsonObjectPark.getString("phone"));
                                    parkList.add(itemPark);
                                }

                                itemCity.setParkList(parkList);
                                cityList.add(itemCity);
                            }
                            MyCache.setParkSelectList(cityList);
                        } else {
                            ToastUtils.showMessage(data.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    Logger.e("getParkList error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Fetches App.getInitConfig and copies values from data.list into MyCache: the cancel and
     * rejection reason arrays, the top-up options, the service phone and several page URLs. The
     * keys are read one by one, so a missing key stops the copy at that point and keeps the values
     * already stored.
     */
    private void getInitConfig() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "App.getInitConfig");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String ret = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(ret);
                    Logger.i("getInitConfig", "getInitConfig=  " + object.toString());

                    if (object.getInt("ret") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject listObject = data.getJSONObject("list");
                            MyCache.setOrderCancelReason(listObject.getJSONArray("ordercanel_reason"));
                            MyCache.setOrderRejectedReason(listObject.getJSONArray("orderrejected_reason"));
                            MyCache.setServerTel(listObject.getString("server_phones"));
                            MyCache.setServerUrl(listObject.getString("server_url"));
                            MyCache.setTopup(listObject.getJSONArray("topup_virtual"));
                            MyCache.setAboutUs(listObject.getString("aboutme_url"));
                            MyCache.setHelp(listObject.getString("help_url"));
                            MyCache.setTopupNotice(listObject.getString("topup_meno"));
                            MyCache.setTopupAgreement(listObject.getString("topup_url"));
                            MyCache.setPointNotice(listObject.getString("Integrate_url"));
                            MyCache.setRegisterAgreement(listObject.getString("reg_url"));
                        }
                    }
                } catch (Exception e) {
                    Logger.e("getInitConfig error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Fetches User.getBaseInfo and copies the profile fields and the wy_info block into MyCache;
     * ret 401 logs the user off.
     */
    private void getBaseInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.getBaseInfo");
        map.put("userId", MyCache.getUserId());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String ret = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(ret);
                    Logger.i("baseInfo", "baseInfo=" + object.toString());

                    if (object.getInt("ret") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("info");
                            MyCache.setLoginState(true);
                            MyCache.setUserId(info.getString("userId"));
                            // This PUserId is replaced below, either by the wy_info value or by an
                            // empty string.
                            MyCache.setPUserId(info.getString("wyUserId"));
                            MyCache.setMobile(info.getString("mobile"));
                            MyCache.setUserPhoto(info.getString("photo"));
                            MyCache.setSexType(info.getString("sex"));
                            MyCache.setNickname(info.getString("nickname"));

                            JSONObject wyInfo = info.getJSONObject("wy_info");
                            // An empty wyUserId in wy_info marks the account as unbound and clears
                            // every stored wy field; otherwise each of those fields is copied.
                            if (TextUtils.isEmpty(wyInfo.getString("wyUserId"))) {
                                MyCache.setBindState(false);
                                MyCache.setPUserId("");
                                MyCache.setRegionName("");
                                MyCache.setRegionId("");
                                MyCache.setBuildingName("");
                                MyCache.setBuildingId("");
                                MyCache.setFloorName("");
                                MyCache.setFloorId("");
                                MyCache.setRoom("");
                            } else {
                                MyCache.setBindState(true);
                                MyCache.setPUserId(wyInfo.getString("wyUserId"));
                                MyCache.setRegionName(wyInfo.getString("wyRegionName"));
                                MyCache.setRegionId(wyInfo.getString("wyRegionId"));
                                MyCache.setBuildingName(wyInfo.getString("wy_BuildingName"));
                                MyCache.setBuildingId(wyInfo.getString("wy_BuildingID"));
                                MyCache.setFloorName(wyInfo.getString("wy_FloorName"));
                                MyCache.setFloorId(wyInfo.getString("wy_FloorId"));
                                MyCache.setRoom(wyInfo.getString("wy_House"));
                            }
                        }
                    } else if (object.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("getBaseInfo error" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
