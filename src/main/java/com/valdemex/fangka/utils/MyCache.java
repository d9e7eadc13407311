/*
 * Stores the app's per-user profile, residence and address fields and its server-supplied settings
 * and lists as key/value pairs, so callers such as the request signer and the logout routine share
 * state without passing it around. Each getter and setter opens its preference file by name on
 * every call, and this class holds no copy of its own to keep in step. A plain value maps to one
 * key. A list-valued setting is turned into a JSON string by its setter and parsed back by its
 * getter, so the field names on both sides must agree.
 */
package com.valdemex.fangka.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdemex.fangka.common.BaseApplication;
import com.valdemex.fangka.entity.ItemMineAddress;
import com.valdemex.fangka.entity.ItemParkSelectCity;
import com.valdemex.fangka.entity.ItemParkSelectPark;
import com.valdemex.fangka.entity.ItemTopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps two private preference files. APP_ACCOUNT holds the signed-in
 * user's data and is wiped by clear(). APP_SETTING holds server settings and the secret, and
 * survives clear(). Writes use apply(), so they reach disk asynchronously but reads in this
 * process see them at once. Passing null to a string setter removes the key, so its getter returns
 * the default again.
 */
public class MyCache {
    /**
     * Captured once, when the class is first used; if BaseApplication.instance is still null at
     * that moment, this stays null and every method below fails with a NullPointerException.
     */
    private static Context context = BaseApplication.instance;


    /**
     * Wipes only APP_ACCOUNT, LOGIN_STATE included, so getLoginState() then returns false;
     * APP_SETTING keys such as SECRET, PARK_ID and the stored lists are kept.
     */
    public static void clear(){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.clear();
        localEditor.apply();
    }

    public static Boolean getLoginState() {
        // HttpSort.sort checks this before signing a request that carries userId; the default
        // false means a fresh install or a cleared account counts as logged out.
        return  context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getBoolean("LOGIN_STATE", false);
    }

    public static void setLoginState(Boolean loginState){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        // A null loginState is unboxed by putBoolean and throws NullPointerException; Login.logOff
        // writes false here just before clear() removes the key, and both leave getLoginState()
        // returning false.
        localEditor.putBoolean("LOGIN_STATE", loginState);
        localEditor.apply();
    }


    public static String getUserPhone() {
        // String getters differ in their default: this one and most others return an empty string
        // when the key is absent, while getUserId, getSexType, getSecret, getDefaultAddressId,
        // getParkId, getTopupNotice and getTopupAgreement return null, so callers of those seven
        // must check for null.
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("USER_PHONE", "");
    }

    public static void setUserPhone(String phone){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        // USER_PHONE and MOBILE are separate keys, so writing one through setUserPhone or
        // setMobile leaves the other unchanged.
        localEditor.putString("USER_PHONE", phone);
        localEditor.apply();
    }

    // 获取绑定状态
    public static Boolean getBindState() {
        // Defaults to false when nothing has been stored, including right after clear().
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getBoolean("BIND_STATE", false);
    }
    // 设置绑定状态
    public static void setBindState(Boolean bindState){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        // A null bindState throws NullPointerException here when unboxed.
        localEditor.putBoolean("BIND_STATE", bindState);
        localEditor.apply();
    }


    // 获取小区名称
    public static String getRegionName() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("REGION_NAME", "");
    }
    // 设置小区名称
    public static void setRegionName(String name){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("REGION_NAME", name);
        localEditor.apply();
    }


    // 获取小区id
    public static String getRegionId() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("REGION_ID", "");
    }
    // 设置小区id
    public static void setRegionId(String plotId){
        // Each residence setter writes one key only, so changing the region id leaves the older
        // region name, building, floor and room values in place until they are set too.
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("REGION_ID", plotId);
        localEditor.apply();
    }


    // 获取楼栋名称
    public static String getBuildingName() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("BUILDING_NAME", "");
    }
    // 设置楼栋名称
    public static void setBuildingName(String buildingName){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("BUILDING_NAME", buildingName);
        localEditor.apply();
    }


    // 获取楼栋id
    public static String getBuildingId() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("BUILDING_ID", "");
    }
    // 设置楼栋id
    public static void setBuildingId(String buildingId){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("BUILDING_ID", buildingId);
        localEditor.apply();
    }


    // 获取楼层名称
    public static String getFloorName() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("FLOOR_NAME", "");
    }
    // 设置楼层名称
    public static void setFloorName(String floorName){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("FLOOR_NAME", floorName);
        localEditor.apply();
    }

    public static String getFloorId() {
        // Like the other residence keys, FLOOR_ID lives in APP_ACCOUNT and is removed by clear().
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("FLOOR_ID", "");
    }
    public static void setFloorId(String floorId){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("FLOOR_ID", floorId);
        localEditor.apply();
    }


    public static String getRoom() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("ROOM", "");
    }
    public static void setRoom(String room){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("ROOM", room);
        localEditor.apply();
    }


    // 账号
    public static String getAccount() {
        // The stored key is ACCOUNT_NUMBER; key strings are what lives on disk, so renaming one
        // makes values saved under the old name unreachable.
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("ACCOUNT_NUMBER", "");
    }
    public static void setAccount(String account){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("ACCOUNT_NUMBER", account);
        localEditor.apply();
    }


    public static String getMobile() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("MOBILE", "");
    }
    public static void setMobile(String mobile){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("MOBILE", mobile);
        localEditor.apply();
    }


    public static String getUserPhoto() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("USER_PHOTO", "");
    }
    public static void setUserPhoto(String userPhoto){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("USER_PHOTO", userPhoto);
        localEditor.apply();
    }


    /**
     * 获取商城默认收货地址信息
     */
    public static ItemMineAddress getDefaultAddressInfo() {
        // 收货地址数据
        ItemMineAddress item = new ItemMineAddress();
        try {
            // With no saved address the default null reaches the JSONObject constructor, and
            // either it or the field reads below fail; the catch then returns null rather than an
            // empty item.
            JSONObject jsonObject = new JSONObject(context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("DEFAULT_ADDRESS_INFO", null));
            // getString throws when a field is absent, so a record missing any of the three fields
            // yields null, never a partly filled item.
            item.setContacts(jsonObject.getString("contacts"));
            item.setPhoneNumber(jsonObject.getString("phoneNumber"));
            // The field name ReceiveAddress starts with a capital letter here and in
            // setDefaultAddressInfo; the two spellings must match for the record to round-trip.
            item.setReceiveAddress(jsonObject.getString("ReceiveAddress"));
        } catch (Exception e) {
            Logger.e("getDefaultAddressInfo error="+e);
            item = null;
        }
        return item;
    }
    /**
     * 保存商城默认收货地址信息
     */
    public static void setDefaultAddressInfo(ItemMineAddress item){
        // 缓存数据
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            // JSONObject.put with a null value stores no key, so an item whose contacts is null is
            // saved without that field and getDefaultAddressInfo then returns null for the whole
            // record.
            jsonObj.put("contacts", item.getContacts());
            jsonObj.put("phoneNumber", item.getPhoneNumber());
            jsonObj.put("ReceiveAddress", item.getReceiveAddress());
            // The editor is opened only after the JSON is built, so a failure while building, such
            // as a null item, writes nothing and the earlier address stays.
            SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
            localEditor.putString("DEFAULT_ADDRESS_INFO", jsonObj.toString());
            localEditor.apply();
        } catch (Exception e) {
            Logger.e("setDefaultAddressInfo error="+e);
        }
    }



    // 用户id
    public static String getUserId() {
        // Null when no user has been stored, including after clear().
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("USER_ID", null);
    }
    public static void setUserId(String userId){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("USER_ID", userId);
        localEditor.apply();
    }
    public static String getPUserId() {
        // PUSER_ID defaults to an empty string while USER_ID defaults to null; they are separate
        // keys that clear() removes together.
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("PUSER_ID", "");
    }
    public static void setPUserId(String userId){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("PUSER_ID", userId);
        localEditor.apply();
    }

    // 用户昵称
    public static String getNickname() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("USER_NICKNAME", "");
    }
    public static void setNickname(String nickname){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("USER_NICKNAME", nickname);
        localEditor.apply();
    }



    // 客服电话
    public static String getServerTel() {
        // Like every APP_SETTING key, SERVER_PHONE is not removed by clear(), so it survives
        // logout until overwritten.
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("SERVER_PHONE", "");
    }
    public static void setServerTel(String serverTel){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("SERVER_PHONE", serverTel);
        localEditor.apply();
    }


    // 客服url
    public static String getServerUrl() {
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("SERVER_URL", "");
    }
    public static void setServerUrl(String serverUrl){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("SERVER_URL", serverUrl);
        localEditor.apply();
    }

    // 停车场电话
    public static String getParkTel() {
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("PARK_PHONE", "");
    }
    public static void setParkTel(String parkTel){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("PARK_PHONE", parkTel);
        localEditor.apply();
    }


    // 关于我们
    public static String getAboutUs() {
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("ABOUT_US", "");
    }
    public static void setAboutUs(String url){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("ABOUT_US", url);
        localEditor.apply();
    }

    // 群号
    public static String getGroupSid() {
        // The stored key names groudSid and groudName are used exactly as written here; changing
        // the string would leave values saved under the old name unreachable.
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("groudSid", "");
    }
    public static void setGroupSid(String groupSid){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("groudSid", groupSid);
        localEditor.apply();
    }
    // 群名称
    public static String getGroupName() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("groudName", "");
    }
    public static void setGroupName(String groupName){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("groudName", groupName);
        localEditor.apply();
    }


    // 成员id
    public static String getMemberSid() {
        // Kept in APP_ACCOUNT, so clear() removes the member id together with the group fields.
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("memberSid", "");
    }
    public static void setMemberSid(String memberSid){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("memberSid", memberSid);
        localEditor.apply();
    }



    // 帮助
    public static String getHelp() {
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("HELP_URL", "");
    }
    public static void setHelp(String url){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("HELP_URL", url);
        localEditor.apply();
    }


    // 积分公告
    public static String getPointNotice() {
        // The key read is INTEGRATE_AGREEMENT; the setter below writes the same string.
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("INTEGRATE_AGREEMENT","");
    }
    public static void setPointNotice(String pointNotice){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("INTEGRATE_AGREEMENT",pointNotice);
        localEditor.apply();
    }


    // 注册协议
    public static String getRegisterAgreement() {
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("REGISTER_AGREEMENT","");
    }
    public static void setRegisterAgreement(String registerAgreement){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("REGISTER_AGREEMENT",registerAgreement);
        localEditor.apply();
    }


    // 用户性别
    public static String getSexType() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("SEX_TYPE", null);
    }
    public static void setSexType(String sexType){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("SEX_TYPE", sexType);
        localEditor.apply();
    }


    // 通信密钥
    public static String getSecret() {
        // Null until setSecret is called; HttpSort.sort adds this to requests carrying userId, and
        // because it skips null or empty values, such requests are then signed without a secret.
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("SECRET", null);
    }
    public static void setSecret(String secret){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("SECRET", secret);
        localEditor.apply();
    }


    // 商场默认收货地址ID
    public static String getDefaultAddressId() {
        return context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).getString("DEFAULT_ADDRESS_ID", null);
    }
    public static void setDefaultAddressId(String addressId){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_ACCOUNT", Context.MODE_PRIVATE).edit();
        localEditor.putString("DEFAULT_ADDRESS_ID", addressId);
        localEditor.apply();
    }


    // 停车场ID
    public static String getParkId() {
        // Kept in APP_SETTING, so the chosen park id and name survive logout, unlike the address
        // and residence fields in APP_ACCOUNT.
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("PARK_ID", null);
    }
    public static void setParkId(String parkId){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("PARK_ID", parkId);
        localEditor.apply();
    }


    // 充值须知
    public static String getTopupNotice() {
        // Returns null, not an empty string, when no notice has been stored.
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("TOPUP_NOTICE",null);
    }
    public static void setTopupNotice(String notice){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("TOPUP_NOTICE",notice);
        localEditor.apply();
    }


    // 充值协议
    public static String getTopupAgreement() {
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("TOPUP_AGREEMENT",null);
    }
    public static void setTopupAgreement(String agreement){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("TOPUP_AGREEMENT",agreement);
        localEditor.apply();
    }


    // 停车场名称
    public static String getParkName() {
        return context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("PARK_NAME", "");
    }
    public static void setParkName(String parkName){
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        localEditor.putString("PARK_NAME", parkName);
        localEditor.apply();
    }


    // 取消原因
    public static List<String> getOrderCancelReason() {
        // 初始化要返回的数据
        List<String> list = new ArrayList<String>();
        // 取出filed保存的值
        String tempData = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("ORDER_CANCEL_REASON",null);
        // A missing key gives null rather than an empty list, while a stored empty array gives an
        // empty list.
        if(tempData!=null){
            try {
                JSONArray jsonArray = new JSONArray(tempData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
                // The return sits inside the try, so if any element fails the partly filled list
                // is dropped and the method falls through to null.
                return list;
            }catch (Exception e){
                Logger.e("getOrderCancelReason error="+e);
            }

        }
        return null;
    }
    public static void setOrderCancelReason(JSONArray jsonArray) {
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        // There is no try here: a null jsonArray throws NullPointerException to the caller and
        // nothing is written.
        localEditor.putString("ORDER_CANCEL_REASON", jsonArray.toString());
        localEditor.apply();
    }


    // 充值
    public static List<ItemTopup> getTopup() {
        // 初始化要返回的数据
        List<ItemTopup> list = new ArrayList<ItemTopup>();
        // 取出filed保存的值
        String tempData = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("TOPUP",null);
        // Same contract as getOrderCancelReason: null when the key is missing or anything fails to
        // parse.
        if(tempData!=null){
            try {
                JSONArray jsonArray = new JSONArray(tempData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemTopup item = new ItemTopup();
                    // Each element needs both balance and virtual, and the virtual value fills the
                    // item's coupon; one entry lacking either makes the whole method return null.
                    item.setBalance(jsonObject.getString("balance"));
                    item.setCoupon(jsonObject.getString("virtual"));
                    list.add(item);
                }
                return list;
            }catch (Exception e){
                Logger.e("getTopup error="+e);
            }

        }
        return null;
    }
    public static void setTopup(JSONArray jsonArray) {
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        // The array is stored as given with no check, so its elements must carry balance and
        // virtual for getTopup to read them back.
        localEditor.putString("TOPUP", jsonArray.toString());
        localEditor.apply();
    }


    // 拒绝原因
    public static List<String> getOrderRejectedReason() {
        // 初始化要返回的数据
        List<String> list = new ArrayList<String>();
        // 取出filed保存的值
        String tempData = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("ORDER_REJECTED_REASON",null);
        // Same null-on-missing and null-on-any-error contract as getOrderCancelReason.
        if(tempData!=null){
            try {
                JSONArray jsonArray = new JSONArray(tempData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
                return list;
            }catch (Exception e){
                Logger.e("getOrderRejectedReason error="+e);
            }

        }
        return null;
    }
    public static void setOrderRejectedReason(JSONArray jsonArray) {
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        // A null jsonArray throws to the caller here as well, since there is no try.
        localEditor.putString("ORDER_REJECTED_REASON", jsonArray.toString());
        localEditor.apply();
    }


    // 停车场缴费选择
    public static List<ItemParkSelectCity> getParkSelectList() {
        // 初始化要返回的数据
        List<ItemParkSelectCity> list = new ArrayList<ItemParkSelectCity>();
        // Unlike the other list getters this one never returns null: a missing key gives an empty
        // list, and an error midway returns the cities finished before it. Example: three stored
        // cities where the second lacks parkList return a list holding only the first, because a
        // city is added only after all its parks parse.
        try {
            // 取出filed保存的值
            String tempData = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getString("PARK_SELECT",null);
            if(tempData!=null){
                // 解析城市列表
                JSONArray jsonArray = new JSONArray(tempData);
                JSONObject jsonObj;
                // 遍历 JSONArray的数据
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each city object must carry cityId readable as an int, cityName and
                    // parkList; otherwise parsing stops as described above.
                    jsonObj = jsonArray.getJSONObject(i);
                    // 初始化City
                    ItemParkSelectCity item = new ItemParkSelectCity();
                    // 保存城市id
                    item.setCityId(jsonObj.getInt("cityId"));
                    // 保存城市名
                    item.setCityName(jsonObj.getString("cityName"));
                    // 获取停车场信息
                    JSONArray jsonArrayPark = new JSONArray(jsonObj.getString("parkList"));
                    // 初始化城市下的停车场集合
                    List<ItemParkSelectPark> itemParkList = new ArrayList<>();
                    // Every park needs parkId, parkName and phone; one bad park drops its whole
                    // city and every city after it.
                    for(int y=0;y<jsonArrayPark.length();y++){
                        ItemParkSelectPark itemPark = new ItemParkSelectPark();
                        JSONObject jsonObjPark = jsonArrayPark.getJSONObject(y);
                        itemPark.setParkId(jsonObjPark.getString("parkId"));
                        itemPark.setParkName(jsonObjPark.getString("parkName"));
                        // The JSON field is phone but fills the park phone; setParkSelectList
                        // writes the same field name.
                        itemPark.setParkPhone(jsonObjPark.getString("phone"));
                        itemParkList.add(itemPark);
                    }
                    item.setParkList(itemParkList);
                    // 将该城市添加至总集合
                    list.add(item);
                }
            }
        }catch (Exception e){
            Logger.e("getParkSelectList error="+e);
        }
        return list;
    }

    /**
     * The editor is opened before the loop but applied only after every city is serialized; a null
     * list, a city with a null park list or any put failure is caught and logged, and the earlier
     * PARK_SELECT value stays unchanged.
     */
    public static void setParkSelectList(List<ItemParkSelectCity> list) {
        SharedPreferences.Editor localEditor = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit();
        // 返回的json数组
        JSONArray jsonArrayCity = new JSONArray();
        JSONObject jsonObjCity;
        List<ItemParkSelectPark> parkList;
        try{
            for(int i=0;i<list.size();i++){
                jsonObjCity = new JSONObject();
                jsonObjCity.put("cityId",list.get(i).getCityId());
                jsonObjCity.put("cityName",list.get(i).getCityName());
                parkList = list.get(i).getParkList();
                JSONArray jsonArrayPark = new JSONArray();
                JSONObject jsonObjPark;
                for(int y=0;y<parkList.size();y++){
                    jsonObjPark = new JSONObject();
                    jsonObjPark.put("parkId",parkList.get(y).getParkId());
                    jsonObjPark.put("parkName",parkList.get(y).getParkName());
                    jsonObjPark.put("phone",parkList.get(y).getParkPhone());
                    jsonArrayPark.put(jsonObjPark);
                }
                // The park array is stored as a string inside the city object, not as a nested
                // array, and getParkSelectList turns it back with new JSONArray; both sides must
                // keep this form.
                jsonObjCity.put("parkList",jsonArrayPark.toString());
                jsonArrayCity.put(jsonObjCity);
            }
            localEditor.putString("PARK_SELECT",jsonArrayCity.toString());
            localEditor.apply();
        }catch (Exception e){
            Logger.e("setParkSelectList error="+e);
        }
    }
}
