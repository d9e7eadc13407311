/*
 * Shows a vendor's details and lets the user add the vendor to, or remove it from, their
 * collection, using POST calls keyed by the vendorId extra of the host activity's intent. initData
 * loads the info once, and its reply fills the text views, the cover image and isCollection. The
 * collect button reads isCollection to choose between the add and delete calls. Each successful
 * reply sets isCollection and the icon together, so both follow the last accepted reply. A ret of
 * 401 from any of the three calls logs the user off.
 */
package com.valdemex.fangka.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseFragment;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class VendorShopFragment extends BaseFragment {

    private TextView tvVendorName;
    private ImageView ivCoverPic;
    private TextView tvAddress;
    private TextView tvBusinessTime;
    private TextView tvBrief;

    private ImageView ivVendorCollect;

    private RelativeLayout rlVendorCollect;

    /**
     * 1 shows the selected icon and makes a click call delete; any other value counts as not
     * collected. It starts at 0, so a click before the info reply calls add.
     */
    private int isCollection;

    /**
     * Used for the cover image: cached in memory and on disk, decoded as RGB_565 at 2 bytes per
     * pixel instead of 4. The loading icon is shown while loading, on failure and for an empty
     * URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading)
            .showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading)
            .build();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_vendor_shop, container, false);
        context = getActivity();
        super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void initViews() {
        tvVendorName = (TextView) fragmentView.findViewById(R.id.tvVendorName);
        ivCoverPic = (ImageView) fragmentView.findViewById(R.id.ivCoverPic);
        tvAddress = (TextView) fragmentView.findViewById(R.id.tvAddress);
        tvBusinessTime = (TextView) fragmentView.findViewById(R.id.tvBusinessTime);
        tvBrief = (TextView) fragmentView.findViewById(R.id.tvBrief);

        ivVendorCollect = (ImageView) fragmentView.findViewById(R.id.ivVendorCollect);

        rlVendorCollect = (RelativeLayout) fragmentView.findViewById(R.id.rlVendorCollect);
    }

    @Override
    public void initListeners() {
        rlVendorCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice rests on the last accepted reply. isCollection changes only in
                // onSuccess, so a second click before the reply arrives sends the same call again.
                if (isCollection == 1) {
                    deleteCollections();
                } else {
                    addCollections();
                }
            }
        });
    }

    @Override
    public void initData() {
        getFarmInfo();
    }

    private void getFarmInfo() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("service", "Farm.getFarmInfo");
        hashMap.put("farmId", ((Activity) context).getIntent().getStringExtra("vendorId"));
        // user_Id is added only when a cached user id exists, so the info still loads without one;
        // note the key spelling differs from the userId used by the collection calls.
        if (MyCache.getUserId() != null) {
            hashMap.put("user_Id", MyCache.getUserId());
        }

        AsyncHttpClient client = new AsyncHttpClient();

        client.post("https://shop-api.example/v1_1/", HttpSort.sort(hashMap),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        try {
                            String returns = new String(responseBody, "UTF-8");
                            JSONObject object = new JSONObject(returns);

                            Logger.i("getFarmInfo", "getFarmInfo=  "
                                    + object.toString());

                            // Views change only when ret is 200 and data.code is 0; other codes
                            // under 200 leave the layout defaults in place.
                            if (object.getInt("ret") == 200) {
                                JSONObject data = object.getJSONObject("data");
                                if (data.getInt("code") == 0) {
                                    JSONObject info = data.getJSONObject("info");
                                    tvVendorName.setText(info.getString("farmName"));
                                    ImageLoader.getInstance().displayImage(info.getString("coverPic"), ivCoverPic, options);
                                    tvAddress.setText(info.getString("address"));
                                    tvBrief.setText(info.getString("brief"));
                                    tvBusinessTime.setText(info.getString("businessTime"));

                                    // Read after the text views are set, so a missing isCollection
                                    // key leaves the texts filled while the flag and icon keep
                                    // their old state.
                                    isCollection = info.getInt("isCollection");

                                    if (isCollection == 1) {
                                        ivVendorCollect.setImageResource(R.drawable.icon_vendor_selected);
                                    } else {
                                        ivVendorCollect.setImageResource(R.drawable.icon_vendor_unselect);
                                    }
                                }
                            } else if (object.getInt("ret") == 401) {
                                Login.logOff();
                            }
                        } catch (Exception e) {
                            Logger.e("getFarmInfo error=" + e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {

                    }
        });
    }

    /**
     * Sends the vendor id as pId with ctype "2" and the cached user id; on an accepted reply it
     * marks the vendor as collected.
     */
    private void addCollections() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("service", "User.addCollectoins");
        hashMap.put("pId", ((Activity) context).getIntent().getStringExtra("vendorId"));
        hashMap.put("ctype", "2");
        hashMap.put("userId", MyCache.getUserId());

        AsyncHttpClient client = new AsyncHttpClient();

        client.post("https://shop-api.example/v1_1/", HttpSort.sort(hashMap),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        try {
                            String returns = new String(responseBody, "UTF-8");
                            JSONObject object = new JSONObject(returns);

                            Logger.i("addCollections", "addCollections=  "
                                    + object.toString());

                            if (object.getInt("ret") == 200) {
                                JSONObject data = object.getJSONObject("data");
                                if (data.getInt("code") == 0) {
                                    isCollection = 1;
                                    ivVendorCollect.setImageResource(R.drawable.icon_vendor_selected);
                                }

                                // The server message is toasted for every ret 200 reply, whether
                                // data.code shows success or not, so a refusal is shown to the
                                // user too.
                                ToastUtils.showMessage(data.getString("message"));
                            } else if (object.getInt("ret") == 401) {
                                Login.logOff();
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged; isCollection and the icon keep their
                            // previous state.
                            Logger.e("addCollections error=" + e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {

                    }
        });
    }

    /**
     * Mirrors addCollections with the delete service and the same pId, ctype and userId; an
     * accepted reply sets isCollection to 0.
     */
    private void deleteCollections() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("service", "User.deleteUserCollection");
        hashMap.put("pId", ((Activity) context).getIntent().getStringExtra("vendorId"));
        hashMap.put("ctype", "2");
        hashMap.put("userId", MyCache.getUserId());

        AsyncHttpClient client = new AsyncHttpClient();

        client.post("https://shop-api.example/v1_1/", HttpSort.sort(hashMap),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        try {
                            String returns = new String(responseBody, "UTF-8");
                            JSONObject object = new JSONObject(returns);

                            Logger.i("deleteUserCollection", "deleteUserCollection=  "
                                    + object.toString());

                            if (object.getInt("ret") == 200) {
                                JSONObject data = object.getJSONObject("data");
                                if (data.getInt("code") == 0) {
                                    isCollection = 0;
                                    ivVendorCollect.setImageResource(R.drawable.icon_vendor_unselect);
                                }

                                // Toasted whether or not data.code is 0, as in addCollections.
                                ToastUtils.showMessage(data.getString("message"));
                            } else if (object.getInt("ret") == 401) {
                                Login.logOff();
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged; the flag and icon are left as they
                            // were.
                            Logger.e("deleteUserCollection error=" + e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {

                    }
        });
    }
}
