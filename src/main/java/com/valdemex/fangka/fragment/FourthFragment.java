/*
 * Profile tab screen: it inflates fragment_fourth and sends taps on every row, the cart icon, the
 * avatar and the logout button to one click handler. It also builds a reusable customer-service
 * call dialog. onClick switches on the view id to open the matching activity, show or dismiss the
 * dialog, place a call, or send the logout request. The avatar and nickname are read from MyCache
 * again on every onResume. Logout posts to the server with AsyncHttpClient and, when the server
 * reports success, resets MainActivity's UI and wipes MyCache.
 */
package com.valdemex.fangka.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;
import com.valdemex.fangka.R;
import com.valdemex.fangka.activity.GoodsCollectActivity;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.MineDetailActivity;
import com.valdemex.fangka.activity.MineMoreActivity;
import com.valdemex.fangka.activity.MinePointActivity;
import com.valdemex.fangka.activity.MineWalletActivity;
import com.valdemex.fangka.activity.ServerListActivity;
import com.valdemex.fangka.activity.ShoppingAddressActivity;
import com.valdemex.fangka.activity.ShoppingCartActivity;
import com.valdemex.fangka.activity.ShoppingListActivity;
import com.valdemex.fangka.activity.VendorCollectActivity;
import com.valdemex.fangka.activity.WebActivity;
import com.valdemex.fangka.common.BaseFragment;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The fragment is its own OnClickListener for the page views and for the two dialog buttons, so
 * every click ends up in the single onClick switch.
 */
public class FourthFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivShoppingCart;
    private RelativeLayout rlMyPoint, rlCollectVendors, rlCollectGoods, rlMineShoppingList, rlMineShoppingAddress, rlShoppingListSecondButton,
            rlShoppingListThirdButton, rlShoppingListFourthButton, rlShoppingListFifthButton, rlMyWallet, rlMyServerList, rlServerTel,
            rlMineHelp, rlMore;
    private Button btnLoginOut;
    private TextView tvNickname;
    private ImageView ivAccount;
    /**
     * Created once in initData through initCalledDialog, then shown and dismissed repeatedly from
     * onClick. It must exist before rlServerTel or the dialog buttons can be tapped.
     */
    private DialogPlus dialogPlus;


    /**
     * Avatar loading options. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, with no
     * alpha channel. The corner radius of 90 px makes a 180×180 px image look like a full circle.
     * The default head icon covers loading, failure and an empty or null URL.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)//cacheOnDisk(true)设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
            .showImageOnLoading(R.drawable.icon_user_head_default) // 设置图片在下载期间显示的图片
            .showImageOnFail(R.drawable.icon_user_head_default)  // 设置图片加载/解码过程中错误时候显示的图片
            .showImageForEmptyUri(R.drawable.icon_user_head_default) // 设置图片Uri为空或是错误的时候显示的图片
            .displayer(new RoundedBitmapDisplayer(90)) // 设置成圆角图片
            .build();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragmentView must be assigned before super.onCreateView runs, because the base class
        // calls initViews, which looks up every child view in it. attachToRoot is false because
        // the fragment manager attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.fragment_fourth, container, false);
        context = getActivity();
        // Runs initViews, initListeners and initData in that order. The base return value is
        // ignored and the inflated fragmentView is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }


    @Override
    public void initViews() {
        // Every id below must exist in fragment_fourth. A missing id leaves the field null, and
        // initListeners then throws a NullPointerException.
        rlMyPoint = (RelativeLayout) fragmentView.findViewById(R.id.rlMyPoint);
        rlCollectVendors = (RelativeLayout) fragmentView.findViewById(R.id.rlCollectVendors);
        rlCollectGoods = (RelativeLayout) fragmentView.findViewById(R.id.rlCollectGoods);
        ivShoppingCart = (ImageView) fragmentView.findViewById(R.id.ivShoppingCart);
        rlMineShoppingList = (RelativeLayout) fragmentView.findViewById(R.id.rlMineShoppingList);
        rlShoppingListSecondButton = (RelativeLayout) fragmentView.findViewById(R.id.rlShoppingListSecondButton);
        rlShoppingListThirdButton = (RelativeLayout) fragmentView.findViewById(R.id.rlShoppingListThirdButton);
        rlShoppingListFourthButton = (RelativeLayout) fragmentView.findViewById(R.id.rlShoppingListFourthButton);
        rlShoppingListFifthButton = (RelativeLayout) fragmentView.findViewById(R.id.rlShoppingListFifthButton);
        rlMineShoppingAddress = (RelativeLayout) fragmentView.findViewById(R.id.rlMineShoppingAddress);
        rlMyWallet = (RelativeLayout) fragmentView.findViewById(R.id.rlMyWallet);
        rlMyServerList = (RelativeLayout) fragmentView.findViewById(R.id.rlMyServerList);
        rlServerTel = (RelativeLayout) fragmentView.findViewById(R.id.rlServerTel);
        rlMineHelp = (RelativeLayout) fragmentView.findViewById(R.id.rlMineHelp);
        rlMore = (RelativeLayout) fragmentView.findViewById(R.id.rlMore);
        btnLoginOut = (Button) fragmentView.findViewById(R.id.btnLoginOut);
        ivAccount = (ImageView) fragmentView.findViewById(R.id.ivAccount);
        tvNickname = (TextView) fragmentView.findViewById(R.id.tvNickname);
    }

    @Override
    public void initListeners() {
        // All views share this fragment as their listener, so a newly added clickable view needs
        // both a line here and a case in onClick.
        rlMyPoint.setOnClickListener(this);
        rlCollectVendors.setOnClickListener(this);
        rlCollectGoods.setOnClickListener(this);
        ivShoppingCart.setOnClickListener(this);
        rlMineShoppingList.setOnClickListener(this);
        rlMineShoppingAddress.setOnClickListener(this);
        rlShoppingListSecondButton.setOnClickListener(this);
        rlShoppingListThirdButton.setOnClickListener(this);
        rlShoppingListFourthButton.setOnClickListener(this);
        rlShoppingListFifthButton.setOnClickListener(this);
        rlMyWallet.setOnClickListener(this);
        rlMyServerList.setOnClickListener(this);
        rlServerTel.setOnClickListener(this);
        rlMineHelp.setOnClickListener(this);
        rlMore.setOnClickListener(this);

        btnLoginOut.setOnClickListener(this);
        ivAccount.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The dialog is rebuilt each time the view is created. Its text uses the server phone
        // number cached at that moment.
        initCalledDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so avatar or nickname changes written to
        // MyCache while another screen was on top show up on return. An empty photo URL falls back
        // to the default head icon through the options.
        ImageLoader.getInstance().displayImage(MyCache.getUserPhoto(), ivAccount, options);
        tvNickname.setText(MyCache.getNickname());
    }

    @Override
    public void onClick(View v) {
        // Shared by the cases that call setClass. The other cases build their own Intent and leave
        // this one unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ivShoppingCart:
                intent.setClass(getContext(), ShoppingCartActivity.class);
                startActivity(intent);
                break;
            // btnPositive and btnNegative belong to the dialog layout, not fragment_fourth. They
            // reach this switch because initCalledDialog registers this fragment as their
            // listener.
            case R.id.btnPositive:
                // ACTION_CALL places the call at once instead of opening the dialer. The number is
                // read from MyCache at tap time, so it can differ from the one shown in the dialog
                // text if the cache changed after initCalledDialog ran.
                Intent callIntent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + MyCache.getServerTel()));//直接拨打客服电话
                startActivity(callIntent);
                break;
            case R.id.btnNegative:
                dialogPlus.dismiss();
                break;
            case R.id.ivAccount:
                startActivity(new Intent(getActivity(), MineDetailActivity.class));
                break;
            case R.id.rlMyPoint:
                startActivity(new Intent(getContext(), MinePointActivity.class));
                break;
            case R.id.rlCollectVendors:
                startActivity(new Intent(getContext(), VendorCollectActivity.class));
                break;
            case R.id.rlCollectGoods:
                startActivity(new Intent(getContext(), GoodsCollectActivity.class));
                break;
            // Every order-list entry opens ShoppingListActivity with an int "type" extra: this row
            // passes 0, and the second to fifth buttons pass 1, 2, 3 and 4.
            case R.id.rlMineShoppingList:
                intent.setClass(getContext(), ShoppingListActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.rlMineShoppingAddress:
                intent.setClass(getContext(), ShoppingAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.btnLoginOut:
                // Only sends the request here. The UI reset and cache clearing happen later, in
                // the response callback, and only if the server reports success.
                logout();
                break;
            case R.id.rlShoppingListSecondButton:
                intent.setClass(getContext(), ShoppingListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.rlShoppingListThirdButton:
                intent.setClass(getContext(), ShoppingListActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.rlShoppingListFourthButton:
                intent.setClass(getContext(), ShoppingListActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.rlShoppingListFifthButton:
                intent.setClass(getContext(), ShoppingListActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            case R.id.rlMyWallet:
                intent.setClass(getContext(), MineWalletActivity.class);
                startActivity(intent);
                break;
            case R.id.rlMyServerList:
                startActivity(new Intent(context, ServerListActivity.class));
                break;
            case R.id.rlServerTel:
                // Shows the same dialog instance each time; btnNegative dismisses it, but
                // btnPositive places the call without dismissing it.
                dialogPlus.show();
                break;
            case R.id.rlMineHelp://帮助中心
                // WebActivity receives the help page URL from MyCache and the localised title as
                // "linkUrl" and "title" extras. It is started through the host activity's context.
                intent.putExtra("linkUrl", MyCache.getHelp());
                intent.putExtra("title", getString(R.string.help));
                intent.setClass(context, WebActivity.class);
                context.startActivity(intent);
                break;
            case R.id.rlMore:
                startActivity(new Intent(getContext(), MineMoreActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 电话dialog
     */
    private void initCalledDialog() {
        // dialog_base must contain tvContent, btnPositive and btnNegative. The views are looked up
        // through getHolderView after create(), since they exist only once the dialog is built.
        Holder holder = new ViewHolder(R.layout.dialog_base);
        dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setGravity(Gravity.CENTER)
                .setContentBackgroundResource(R.drawable.button_background_white)
                .create();
        TextView tvContent = (TextView) dialogPlus.getHolderView().findViewById(R.id.tvContent);
        Button btnPositive = (Button) dialogPlus.getHolderView().findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialogPlus.getHolderView().findViewById(R.id.btnNegative);
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        // The cached server phone number is substituted into the call_server_tel format string, so
        // the text stays fixed until the dialog is rebuilt.
        tvContent.setText(String.format(getString(R.string.call_server_tel),MyCache.getServerTel()));
        btnPositive.setText(getString(R.string.call_now));
        btnNegative.setText(R.string.cancel);

    }


    //注销接口
    public void logout() {
        // Request parameters: the service name and the current user id from MyCache. They pass
        // through HttpSort.sort before being posted.
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User.logout");
        map.put("userId", MyCache.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();
        // A response handler created on the UI thread gets its callbacks on that thread, so
        // onSuccess can touch MainActivity's views and show toasts directly.
        client.post("https://api.example/v1_1/", HttpSort.sort(map), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Any failure in decoding, JSON parsing, a missing key, or the MainActivity
                    // cast is caught below and only logged, leaving the local session untouched.
                    String s = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(s);
                    Logger.i("logout", "logout=" + jsonObject.toString());
                    // Two status layers. With ret 200 and data.code 0, the UI is reset, the login
                    // flag cleared and the cache wiped; with ret 200 and any other code, only the
                    // server message is toasted. ret 401 is handed to Login.logOff. For example,
                    // {"ret":200,"data":{"code":1,"message":"m"}} shows "m" and keeps the user
                    // signed in, while any other ret is just logged.
                    if (jsonObject.getInt("ret") == 200) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        if (obj.getInt("code") == 0) {
                            ((MainActivity) context).resetUI();
                            MyCache.setLoginState(false);
                            MyCache.clear();
                        }
                        ToastUtils.showMessage(obj.getString("message"));
                    } else if (jsonObject.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e) {
                    Logger.e("logout error=" + e);
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
