/*
 * Shows a grid of main-page entries handed over in the intent extra "list" and sends the tapped
 * one back to the caller. initData reads the list, binds it to the adapter and installs a click
 * listener that returns the entry under "item" with RESULT_OK and finishes. It then sets the
 * grid's height from the entry count.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.MainPageListAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemMainPage;
import com.valdemex.fangka.utils.DensityUtil;

import java.io.Serializable;
import java.util.List;

public class MoreActivity extends BaseActivity {

    /**
     * Comes from the starting intent and is used both by the adapter and, by position, by the
     * click listener, so both see the same order.
     */
    private List<ItemMainPage> list;
    private MainPageListAdapter adapter;
    private GridView gvMore;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_more);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.more));

        gvMore = (GridView) findViewById(R.id.gvMore);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        list = (List<ItemMainPage>) getIntent().getSerializableExtra("list");

        adapter = new MainPageListAdapter(context, list);
        gvMore.setAdapter(adapter);

        gvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The caller reads the chosen entry from the result intent under the key "item".
                intent.putExtra("item", (Serializable) list.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The height is 81dp per row times (size + 1) / 4, using integer division. For example, 7
        // entries give 8 / 4 = 2 rows and 3 entries give 1 row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(81) * ((list.size() + 1) / 4));
        gvMore.setLayoutParams(params);
        adapter.notifyDataSetChanged();
    }
}
