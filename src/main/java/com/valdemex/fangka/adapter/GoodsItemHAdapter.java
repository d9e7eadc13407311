/*
 * Fills goods rows, each with product name, price followed by its unit, spec text and an image
 * loaded asynchronously by URL. The caller can replace the backing list with updateList and then
 * has to notify the adapter itself. Views are inflated on first use and cached in a holder kept in
 * the row's tag, so later binds skip findViewById.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemGoodsParameter;

import java.util.List;

/**
 * 水平布局的商品列表适配器
 */
public class GoodsItemHAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list; getCount and getView read it directly, so it must be set to a non-null list
     * before the adapter is used.
     */
    private List<ItemGoodsParameter> list;

    public GoodsItemHAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list reference only; the list view keeps showing the old rows until
     * notifyDataSetChanged is called.
     */
    public void updateList(List list) {
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //加载异步图片配置
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)                                        // 开启内存缓存
            .cacheOnDisk(true)                                            // 开启存储空间（SD卡）缓存
            .bitmapConfig(Bitmap.Config.RGB_565)                        // 图片的质量使用RGB565
            .showImageOnLoading(R.drawable.icon_loading)                // 设置图片下载过程中要展示的图片
            .showImageOnFail(R.drawable.icon_loading)                    // 设置图片加载失败要展示的图片
            .showImageForEmptyUri(R.drawable.icon_loading)                // 设置空Url要展示的图片
            .build();                                                    // 构造DisplayImageOption对象


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // views are looked up once.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_goods_h_two, null);

            // 减少findViewById的次数 --ViewHolder
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvGoods.setText(list.get(position).getProductName());
        // For example, price "30" with unit "/kg" shows as "30/kg".
        holder.tvPrice.setText(list.get(position).getTotalPrice()
                + list.get(position).getPriceUnit());
        holder.tvSpec.setText(list.get(position).getSpec());
        // While the image loads, if loading fails, or if the URL is empty, the loading drawable
        // from the options is shown.
        ImageLoader.getInstance().displayImage(list.get(position).getPicUrl(),holder.ivGoods,options);

        return convertView;
    }

    /**
     * Four cached child views; the constructor attaches the holder to the row view.
     */
    class ViewHolder {
        TextView  tvGoods;
        TextView  tvPrice;
        ImageView ivGoods;
        TextView  tvSpec;

        public ViewHolder(View view) {
            tvGoods   = (TextView)  view.findViewById(R.id.tvGoods);
            tvPrice   = (TextView)  view.findViewById(R.id.tvPrice);
            ivGoods = (ImageView) view.findViewById(R.id.ivGoods);
            tvSpec = (TextView) view.findViewById(R.id.tvSpec);
            view.setTag(this);
        }
    }
}
