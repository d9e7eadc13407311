/*
 * Builds signed request parameters: adds a time and a key, plus the stored secret when userId is
 * present, then signs the sorted non-empty pairs with MD5. A missing login opens the login screen
 * but does not stop the signing.
 */
package com.valdemex.fangka.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.valdemex.fangka.activity.LoginActivity;
import com.valdemex.fangka.common.BaseApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HttpSort {

    public static RequestParams sort(HashMap<String, String> map){
        return sort(map,"");
    }
    public static RequestParams sort(HashMap<String, String> map,String key) {
        if(map.containsKey("userId")){
            // 请求需要用户身份但当前未登录，则跳转到登录页面
            if(!MyCache.getLoginState()){
                BaseApplication.instance.startActivity(new Intent(BaseApplication.instance, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        RequestParams params = new RequestParams();
        map.put("time", TimeUtils.getTimeInSecond());
        if(TextUtils.isEmpty(key)){
            map.put("key", "YOUR_API_KEY");
        }else {
            map.put("key", key);
        }
        Collection<String> set = map.keySet();
        List<String> list = new ArrayList<String>(set);
        String str = "";
        for (int x = 0; x < list.size(); x++) {
            // The key list is rebuilt after secret is added, so secret is sorted and signed along
            // with the rest.
            if("userId".equals(list.get(x))){
                map.put("secret", MyCache.getSecret());
                set = map.keySet();
                list = new ArrayList<String>(set);
                break;
            }
        }
        Collections.sort(list);
        for (int x = 0; x < list.size(); x++) {
            // Null or empty values are left out of both the parameters and the signed text; for
            // example {b=2, a=1, c=""} contributes a=1&b=2, and the trailing & is cut off before
            // hashing.
            if (!TextUtils.isEmpty(map.get(list.get(x)))) {
                params.add(list.get(x), map.get(list.get(x)));
                str += list.get(x) + "=" + map.get(list.get(x)) + "&";
            }
        }

        params.add("sign", EncryptUtils.md5(str.substring(0, str.length() - 1)));
        list.clear();
        // set is the map's live key view, so clearing it also empties the caller's map.
        set.clear();
        return params;
    }
}
