/*
 * Lists goods entries, one row each, with name, price followed by its unit, brief text and an
 * image loaded asynchronously by URL. Rows are inflated once and then reused, with their child
 * views cached in a holder kept in the view tag.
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
import com.valdemex.fangka.entity.ItemGoodsCollect;

import java.util.List;

/**
 * 商品收藏列表适配器
 */
public class GoodsCollectAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Backing list read directly by getCount and getView; no method here replaces it, so changes
	 * go into this same list object before the adapter is notified.
	 */
	private List<ItemGoodsCollect> list;
	
	public GoodsCollectAdapter(Context context, List list) {
		this.context  = context;
		this.list = list;
	}

	@Override
	public int getCount() 			 { return list.size(); }
	@Override
	public Object getItem(int position) 	 { return list.get(position); }
	@Override
	public long getItemId(int position)  { return position; }

	/**
	 * 加载图片的异步配置
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)										// 开启内存缓存
			.cacheOnDisk(true)										    // 开启存储空间（SD卡）缓存
			.bitmapConfig(Bitmap.Config.RGB_565)						// 图片的质量使用RGB565
			.showImageOnLoading(R.drawable.icon_loading)			    // 设置图片下载过程中要展示的图片
			.showImageOnFail(R.drawable.icon_loading)					// 设置图片加载失败要展示的图片
			.showImageForEmptyUri(R.drawable.icon_loading)				// 设置空Url要展示的图片
			.build();													// 构造DisplayImageOption对象

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The first use of a row inflates the layout and caches its views; later calls take the
		// holder from the tag.
		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_goods_collect,null);

			// 减少findViewById的次数 --ViewHolder
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every view is set on each bind, so a recycled row keeps nothing of the item it showed
		// before.
		holder.tvGoodsName.setText(list.get(position).getProductName());
		// Price and unit are joined as text; for example, price "12.5" and unit "/box" show as
		// "12.5/box".
		holder.tvPrice.setText(list.get(position).getTotalPrice()
				+ list.get(position).getPriceUnit());
		holder.tvBrief.setText(list.get(position).getBrief());
		ImageLoader.getInstance().displayImage(list.get(position).getPic(),holder.ivGoods,options);


		return convertView;
	}
	
	/**
	 * Caches the four child views of a row and attaches itself as the row's tag in the
	 * constructor.
	 */
	class ViewHolder{
	    TextView  tvGoodsName;
		ImageView ivGoods;
		TextView  tvPrice;
		TextView  tvBrief;

		public ViewHolder(View view) {
			tvGoodsName   = (TextView) view.findViewById(R.id.tvGoodsName);
			ivGoods    = (ImageView) view.findViewById(R.id.ivGoods);
			tvPrice       = (TextView) view.findViewById(R.id.tvPrice);
			tvBrief      = (TextView) view.findViewById(R.id.tvBrief);
			view.setTag(this);
		}
	}

}
