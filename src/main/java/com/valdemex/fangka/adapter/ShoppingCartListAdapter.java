/*
 * Binds a flat cart list, in which vendor header rows and goods rows are interleaved and linked by
 * vendor id, to a list view with two row layouts. getView picks the layout by getIsGoods and
 * reuses a ViewHolder stored in each row's tag. It also attaches a select-icon listener that flips
 * the clicked row and spreads the change across rows sharing its vendor id, then redraws. For
 * goods rows, plus and minus listeners change the amount in place and post it through
 * updateShoppingCart. The click handlers change the list the caller passed in, and they call the
 * updateTotalPrice and setIsSelectAll hooks, which are empty in this class.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemShoppingCartList;
import com.valdemex.fangka.utils.HttpSort;
import com.valdemex.fangka.utils.Logger;
import com.valdemex.fangka.utils.Login;
import com.valdemex.fangka.utils.MyCache;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShoppingCartListAdapter extends BaseAdapter {

    /**
     * View type ids must fall in 0..getViewTypeCount()-1, so 0 and 1 match the count of 2 returned
     * below.
     */
    private static int GOODS_TYPE = 0;
    private static int VENDOR_TYPE = 1;
    private List<ItemShoppingCartList> shoppingCartList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * One set of options for every cover image: cached in memory and on disk and decoded as
     * RGB_565, with the same loading drawable shown while loading, on failure and for an empty
     * URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_loading)
            .showImageOnFail(R.drawable.icon_loading)
            .showImageForEmptyUri(R.drawable.icon_loading)
            .build();

    /**
     * Keeps the caller's list by reference without copying, so selection and amount changes made
     * by the click handlers show up in the caller's list.
     */
    public ShoppingCartListAdapter(Context context,List list){
        this.context=context;
        this.shoppingCartList = list;
    }

    /**
     * Swaps the list but does not call notifyDataSetChanged, so the caller must do that before the
     * new rows appear.
     */
    public void updateList(List list){
        this.shoppingCartList=list;
    }

    /**
     * No-op hook, called after every selection change and after each successful plus or minus
     * step.
     */
    public void updateTotalPrice(){}

    /**
     * No-op hook, called with false on any deselect and with true only when a select leaves every
     * vendor row selected.
     */
    protected void setIsSelectAll(Boolean isSelect){}

    @Override
    public int getItemViewType(int position) {
        return shoppingCartList.get(position).getIsGoods()?GOODS_TYPE:VENDOR_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return shoppingCartList.size();
    }

    @Override
    public Object getItem(int position) {
        return shoppingCartList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever rows are added or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        if(convertView==null){
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (getItemViewType(position)==GOODS_TYPE){
                convertView = inflater.inflate(R.layout.item_shopping_cart_goods, viewGroup ,false);
                viewHolder = new ViewHolder(convertView,true);
            }else {
                convertView = inflater.inflate(R.layout.item_shopping_cart_vendor,null);
                viewHolder = new ViewHolder(convertView,false);
            }
        }else {
            // Because getItemViewType separates the two layouts, a recycled view always carries a
            // holder built for the same row type; the ViewHolder constructor stored it in the tag.
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Both listeners are replaced on every bind, because each one captures this row's position
        // and the selection state decides which handler applies.
        if (shoppingCartList.get(position).getIsSelect()){
            viewHolder.ivSelect.setImageResource(R.drawable.icon_item_selected);
            // Deselecting a goods row clears the vendor row with the same vendor id and leaves
            // sibling goods as they are. Deselecting a vendor row clears every row with that id.
            // Example: with [V(a), G1(a), G2(a)] all selected, clicking G2 leaves G1 selected and
            // clears V(a).
            viewHolder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int count = shoppingCartList.size();
                    shoppingCartList.get(position).setIsSelect(false);
                    if (shoppingCartList.get(position).getIsGoods()){
                        for (int i=0;i<count;i++){
                            if (!shoppingCartList.get(i).getIsGoods()){
                                if (shoppingCartList.get(position).getVendorId().equals(shoppingCartList.get(i).getVendorId())){
                                    if (shoppingCartList.get(i).getIsSelect()){
                                        shoppingCartList.get(i).setIsSelect(false);
                                    }
                                }
                            }
                        }
                    }else {
                        for (int i=0;i<count;i++){
                            if (shoppingCartList.get(i).getVendorId().equals(shoppingCartList.get(position).getVendorId())){
                                shoppingCartList.get(i).setIsSelect(false);
                            }
                        }
                    }
                    updateTotalPrice();
                    setIsSelectAll(false);
                    notifyDataSetChanged();
                }
            });
        }else {
            viewHolder.ivSelect.setImageResource(R.drawable.icon_item_unselected);
            // Selecting a goods row selects its vendor row only if every goods row of that vendor
            // is now selected. Example: with [V(a), G1(a) selected, G2(a) unselected], clicking G2
            // selects V(a); if G1 had been unselected, V(a) would stay unselected.
            viewHolder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int count = shoppingCartList.size();
                    int i;
                    shoppingCartList.get(position).setIsSelect(true);
                    if (shoppingCartList.get(position).getIsGoods()){
                        Boolean isSelectVendor = true;
                        for (i=0;i<count;i++){
                            if (shoppingCartList.get(i).getVendorId().equals(shoppingCartList.get(position).getVendorId())){
                                if (shoppingCartList.get(i).getIsGoods()){
                                    if (!shoppingCartList.get(i).getIsSelect()){
                                        isSelectVendor = false;
                                        break;
                                    }
                                }
                            }
                        }
                        // Stops at the first vendor row with the matching id, whether or not it
                        // gets selected.
                        for (i=0;i<count;i++){
                            if (shoppingCartList.get(i).getVendorId().equals(shoppingCartList.get(position).getVendorId())){
                                if (!shoppingCartList.get(i).getIsGoods()){
                                    if (isSelectVendor){
                                        shoppingCartList.get(i).setIsSelect(true);
                                    }
                                    break;
                                }
                            }
                        }
                    }else {
                        // Selecting a vendor row selects every row carrying its vendor id,
                        // including itself.
                        for (i=0;i<count;i++){
                            if (shoppingCartList.get(i).getVendorId().equals(shoppingCartList.get(position).getVendorId())){
                                shoppingCartList.get(i).setIsSelect(true);
                            }
                        }
                    }
                    // Select-all looks only at vendor rows, so it is true when each of them is
                    // selected, and also when the list holds no vendor rows at all.
                    Boolean isSelectAll = true;
                    for (i=0;i<count;i++){
                        if (!shoppingCartList.get(i).getIsGoods()){
                            if (!shoppingCartList.get(i).getIsSelect()){
                                isSelectAll = false;
                                break;
                            }
                        }
                    }
                    // Nothing resets select-all here, because before this click at least one row,
                    // the clicked one, was unselected.
                    if (isSelectAll){
                        setIsSelectAll(true);
                    }
                    updateTotalPrice();
                    notifyDataSetChanged();
                }
            });
        }

        if (getItemViewType(position)==GOODS_TYPE) {

            ImageLoader.getInstance().displayImage(shoppingCartList.get(position).getProductCover(), viewHolder.ivGoodsImage, options);
            viewHolder.tvGoodsBrief.setText(shoppingCartList.get(position).getProductBrief());
            viewHolder.tvGoodsName.setText(shoppingCartList.get(position).getProductName());
            viewHolder.tvGoodsCount.setText(shoppingCartList.get(position).getProductAmount());
            viewHolder.tvPrice.setText(shoppingCartList.get(position).getProductPrice());
            viewHolder.rlCountPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Amount and inventory are numeric strings parsed with Integer.valueOf, which
                    // throws on non-numeric text. Example: amount "2" and inventory "3" become
                    // "3", and the next click does nothing. The count text is set directly instead
                    // of redrawing the whole list.
                    int count = Integer.valueOf(shoppingCartList.get(position).getProductAmount());
                    if (count != Integer.valueOf(shoppingCartList.get(position).getInventory())){
                        count++;
                        shoppingCartList.get(position).setProductAmount(String.valueOf(count));
                        viewHolder.tvGoodsCount.setText(String.valueOf(count));
                        updateTotalPrice();
                        updateShoppingCart(shoppingCartList.get(position).getProductId(),shoppingCartList.get(position).getProductAmount());
                    }
                }
            });

            viewHolder.rlCountMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The amount never drops below 1 through this button: "2" becomes "1", and
                    // further clicks are ignored.
                    int count = Integer.valueOf(shoppingCartList.get(position).getProductAmount());
                    if (count != 1){
                        count--;
                        shoppingCartList.get(position).setProductAmount(String.valueOf(count));
                        viewHolder.tvGoodsCount.setText(String.valueOf(count));
                        updateTotalPrice();
                        updateShoppingCart(shoppingCartList.get(position).getProductId(),shoppingCartList.get(position).getProductAmount());
                    }
                }
            });

        }else {
            viewHolder.tvVendorName.setText(shoppingCartList.get(position).getVendorName());
            // Only the first row hides its spacer, so the list starts without a gap above the
            // first vendor.
            if (position==0){
                viewHolder.sBlank.setVisibility(View.GONE);
            }else {
                // recycled views may still have the blank hidden
                viewHolder.sBlank.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Posts the new amount for one product under the current user id; the local amount has already
     * changed and is not rolled back if the request fails.
     */
    private void updateShoppingCart(String productID,String productCount){

        HashMap<String,String> hashMap = new HashMap<String ,String>();
        hashMap.put("service","User.updateShoppingCart");
        hashMap.put("userId",MyCache.getUserId());
        hashMap.put("productId",productID);
        hashMap.put("productAmount",productCount);

        AsyncHttpClient client = new AsyncHttpClient();

        // A new client is created for each call, and the parameter map goes through HttpSort.sort
        // before sending.
        client.post("https://shop-api.example/v1_1/",HttpSort.sort(hashMap), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try{
                    // The body is decoded as UTF-8 JSON. ret 200 with data.code 0 counts as
                    // success and needs no further action; ret 401 logs the user off. Any parse or
                    // key error is only logged.
                    String s = new String(bytes,"UTF-8");
                    JSONObject jsonObject = new JSONObject(s);
                    Logger.i("updateShoppingCart","updateShoppingCart="+jsonObject.toString());
                    if (jsonObject.getInt("ret")==200){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if (dataObject.getInt("code")==0){
                            //修改成功
                        }
                    }else if (jsonObject.getInt("ret")==401){
                        Login.logOff();
                    }
                }catch (Exception e){
                    Logger.e("updateShoppingCart error="+e);
                }
            }

            // Network failures are ignored, so the server can end up holding an older amount than
            // the one shown.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

    }

    /**
     * Caches the row's child views so each binding skips findViewById. Fields that belong to the
     * other row type stay null, and getView only touches the fields that match the row type.
     */
    class ViewHolder{
        ImageView ivSelect;
        TextView tvVendorName;
        Space sBlank;

        ImageView ivGoodsImage;
        TextView tvGoodsName,tvGoodsBrief,tvPrice,tvGoodsCount;
        RelativeLayout rlCountPlus,rlCountMinus;

        public ViewHolder(View convertView,Boolean goods){

            ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);

            if (goods){
                ivGoodsImage = (ImageView)convertView.findViewById(R.id.ivGoodsImage);
                tvGoodsBrief = (TextView)convertView.findViewById(R.id.tvGoodsBrief);
                tvGoodsName = (TextView)convertView.findViewById(R.id.tvGoodsName);
                tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
                // The count text view uses the tvTotalCount id from the goods layout.
                tvGoodsCount = (TextView)convertView.findViewById(R.id.tvTotalCount);
                rlCountMinus = (RelativeLayout)convertView.findViewById(R.id.rlCountMinus);
                rlCountPlus = (RelativeLayout)convertView.findViewById(R.id.rlCountPlus);
            }else {
                tvVendorName = (TextView)convertView.findViewById(R.id.tvVendorName);
                sBlank = (Space)convertView.findViewById(R.id.sBlank);
            }

            // Stored last, after every lookup, so that later reuse of this view finds a complete
            // holder.
            convertView.setTag(this);

        }
    }
}
