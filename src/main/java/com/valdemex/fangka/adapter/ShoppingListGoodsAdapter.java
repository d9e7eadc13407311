/*
 * Shows each purchased goods item as one read-only row, with its cover image, name, brief, unit
 * price plus a currency string resource, and an "X" count. There is a single layout, and a
 * ViewHolder kept in the view tag spares findViewById on reuse. The adapter has no click handling
 * and never changes the list.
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
import com.valdemex.fangka.entity.ItemShoppingListGoods;

import java.util.List;

public class ShoppingListGoodsAdapter extends BaseAdapter {

    private List<ItemShoppingListGoods> goodsList ;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Keeps the caller's list by reference, and there is no update method, so changes must be made
     * to that list followed by notifyDataSetChanged.
     */
    public ShoppingListGoodsAdapter(Context context,List list){
        this.context=context;
        this.goodsList=list;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int i) {
        return goodsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new view is inflated only when none is offered for reuse; the ViewHolder constructor
        // then stores itself as the tag that the else branch reads back.
        if(view==null){
            //获取LayoutInflater对象
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_shopping_list_goods,null);
            viewHolder = new ViewHolder(view);
        }else {
            viewHolder = (ViewHolder)view.getTag();
        }
        viewHolder.tvGoodsName.setText(goodsList.get(position).getGoodsName());
        viewHolder.tvGoodsBrief.setText(goodsList.get(position).getGoodsBrief());
        // The unit price is concatenated with the R.string.yuan_unit text, and the count gets an
        // "X" prefix, so a count of 3 shows as "X3".
        viewHolder.tvPrice.setText(goodsList.get(position).getUnitPrice()+context.getString(R.string.yuan_unit));
        viewHolder.tvGoodsCount.setText("X"+goodsList.get(position).getGoodsCount());
        ImageLoader.getInstance().displayImage(goodsList.get(position).getGoodsCover(),viewHolder.ivGoodsCover,options);
        return view;
    }

    /**
     * Although it is declared after getView, this field initializer runs during construction, so
     * the options exist before any row is bound.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading)
            .showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading)
            .build();

    class ViewHolder{
        ImageView ivGoodsCover;
        TextView tvGoodsName,tvGoodsBrief,tvPrice,tvGoodsCount;

        public ViewHolder(View view){
            ivGoodsCover = (ImageView)view.findViewById(R.id.ivGoodsCover);
            tvGoodsName = (TextView)view.findViewById(R.id.tvGoodsName);
            tvGoodsBrief = (TextView)view.findViewById(R.id.tvGoodsBrief);
            tvPrice = (TextView)view.findViewById(R.id.tvPrice);
            // The count text view uses the tvTotalCount id from the row layout.
            tvGoodsCount = (TextView)view.findViewById(R.id.tvTotalCount);
            view.setTag(this);
        }
    }
}
