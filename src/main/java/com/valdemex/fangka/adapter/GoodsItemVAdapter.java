/*
 * Shows goods rows whose button adds the product to the shopping cart. Each row shows name, price
 * with unit and an image. Tapping the button posts an add-to-cart request for that product with an
 * amount of 1 and reacts to the reply code. The layout for new rows depends on itemCount, set
 * through updateItemCount, and one holder class serves both layouts. Rows are reused through the
 * holder kept in the view tag.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemGoodsParameter;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;
import com.valdemex.fangka.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 竖直布局的商品列表适配器，可将商品加入购物车
 */
public class GoodsItemVAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Layout selector: 3 picks the three-item layout, and any other value, including the default
     * 0, picks the two-item one. It is read only when a new row is inflated.
     */
    private int itemCount;

    private List<ItemGoodsParameter> goodsList;

    public GoodsItemVAdapter(Context context, List list) {
        this.context = context;
        this.goodsList = list;
    }

    public void updateList(List list) {
        this.goodsList = list;
    }

    /**
     * Rows already inflated keep their layout. The adapter reports a single view type, so after
     * the count changes, recycled rows of the old layout keep being reused.
     */
    public void updateItemCount(int count) {
        itemCount = count;
    }


    @Override
    public int getCount() {
        return   goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    //加载异步图片配置
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)                                        // 开启内存缓存
            .cacheOnDisk(true)                                            // 开启存储空间（SD卡）缓存
            .bitmapConfig(Bitmap.Config.RGB_565)                        // 图片的质量使用RGB565
            .showImageOnLoading(R.drawable.icon_loading)                // 设置图片下载过程中要展示的图片
            .showImageOnFail(R.drawable.icon_loading)                    // 设置图片加载失败要展示的图片
            .showImageForEmptyUri(R.drawable.icon_loading)                // 设置空Url要展示的图片
            .build();

    /**
     *  每行显示三个商品时使用三列布局，否则使用两列布局
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            if (itemCount == 3) {
                convertView = inflater.inflate(R.layout.item_goods_v_three, null);
                holder = new ViewHolder(convertView);

            } else {
                convertView = inflater.inflate(R.layout.item_goods_v_two, null);
                // Both layouts go through the same holder, so each must provide ivGoodsButton,
                // ivGoodsImage, tvGoodsName and tvPrice.
                holder = new ViewHolder(convertView);
            }

            // 减少findViewById的次数 --ViewHolder

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvGoodsName.setText(goodsList.get(position).getProductName());
        holder.tvPrice.setText(goodsList.get(position).getTotalPrice()
                + goodsList.get(position).getPriceUnit());
        ImageLoader.getInstance().displayImage(goodsList.get(position).getPicUrl(),holder.ivGoodsImage,options);

        // A new listener is set on each bind, so a recycled row's button adds the product at its
        // current position rather than the one it showed before.
        holder.ivGoodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToShoppingCart(goodsList.get(position).getProductId());
            }
        });
        return convertView;
    }

    /**
     * 加入购物车
     */
    private void addToShoppingCart(String goodsId) {
        // Request form: service name, the current user id from the cache, the product id and a
        // fixed amount of 1; the map goes through HttpSort.sort before posting.
        HashMap<String,String> params = new HashMap<>();
        params.put("service","User.addToShoppingCart");
        params.put("userId", MyCache.getUserId());
        params.put("productId", goodsId);
        params.put("productAmount", "1");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/v1_1/",HttpSort.sort(params),new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Reply handling: ret 200 with data.code 0 shows the server's message as a toast,
                // and ret 401 logs the user off. Any other ret, or ret 200 with a non-zero code,
                // shows nothing.
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(str);
                    Logger.i("addToShoppingCart", "addToShoppingCart=  "+ object.toString());
                    if (object.getInt("ret") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        if (data.getInt("code") == 0 ) {
                            ToastUtils.showMessage(data.getString("message"));
                        }
                    } else if (object.getInt("ret") == 401) {
                        Login.logOff();
                    }
                } catch (Exception e ) {
                    // Any decoding or JSON error, such as a missing data or code field, is only
                    // logged.
                    Logger.e("addToShoppingCart error=" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Shared by both item layouts; the constructor stores the holder as the row's tag.
     */
    class ViewHolder{
        ImageView ivGoodsButton;
        ImageView ivGoodsImage;

        TextView  tvGoodsName;
        TextView  tvPrice;

        public ViewHolder(View view) {
            ivGoodsButton = (ImageView) view.findViewById(R.id.ivGoodsButton);
            ivGoodsImage  = (ImageView) view.findViewById(R.id.ivGoodsImage);
            tvGoodsName   = (TextView)  view.findViewById(R.id.tvGoodsName);
            tvPrice       = (TextView)  view.findViewById(R.id.tvPrice);
            view.setTag(this);
        }
    }
}
