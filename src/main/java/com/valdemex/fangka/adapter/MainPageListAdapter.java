/*
 * Builds main-page list rows of two kinds. Items whose itemType is 1 become blank rows from
 * item_blank, with nothing bound to them. Every other item gets an image loaded from its URL and a
 * text label. getViewTypeCount and getItemViewType make ListView recycle a view only into a row of
 * the same kind, and getView relies on that when it reads the tag. updateList swaps the list
 * reference without notifying the view.
 */
package com.valdemex.fangka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdemex.fangka.R;
import com.valdemex.fangka.entity.ItemMainPage;
import com.valdemex.fangka.utils.Logger;

import java.util.List;

public class MainPageListAdapter extends BaseAdapter {
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();

    private Context context;
    private List<ItemMainPage> list;
    private LayoutInflater inflater;

    public MainPageListAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the reference only; the caller must call notifyDataSetChanged for the list to
     * redraw.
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

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps each item to a view type in the range 0 to 1, as getViewTypeCount requires. For
        // example, itemType 1 gives type 1, while itemType 0, 2 or 5 all give type 0.
        return list.get(position).getItemType() == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.i("view position="+position);
        // The inflater is fetched on every call, including calls that reuse convertView and never
        // inflate anything.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolderNormal viewHolderNormal;
        if (convertView == null) {

            // A blank row gets no holder, so its tag stays null. The reuse branch below relies on
            // that null tag to recognize blank rows.
            if (list.get(position).getItemType() == 1) {
                convertView = inflater.inflate(R.layout.item_blank, null);
            } else {
                convertView = inflater.inflate(R.layout.item_main_page, null);
                viewHolderNormal = new ViewHolderNormal(convertView);

                imageLoader.displayImage(list.get(position).getImageUrl(), viewHolderNormal.ivMainPageItem, options);
                viewHolderNormal.tvMainPageItem.setText(list.get(position).getTextName());

            }
        } else {
            // A recycled blank row has a null tag, so the cast yields null and binding is skipped.
            // A recycled normal row gets its image and text replaced with the current item's.
            viewHolderNormal = (ViewHolderNormal) convertView.getTag();
            if (viewHolderNormal != null) {
                imageLoader.displayImage(list.get(position).getImageUrl(), viewHolderNormal.ivMainPageItem, options);
                viewHolderNormal.tvMainPageItem.setText(list.get(position).getTextName());
            }
        }
        return convertView;
    }

    class ViewHolderNormal {
        ImageView ivMainPageItem;
        TextView tvMainPageItem;

        public ViewHolderNormal(View view) {
            ivMainPageItem = (ImageView) view.findViewById(R.id.ivMainPageItem);
            tvMainPageItem = (TextView) view.findViewById(R.id.tvMainPageItem);
            view.setTag(this);
        }
    }
}
