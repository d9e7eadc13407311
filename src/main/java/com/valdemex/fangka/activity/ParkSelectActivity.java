/*
 * Lets the user pick a park from the cached list of cities. initData flattens each city and its
 * parks into one list, where a city header row is followed by its park rows, each flagged by
 * isPark. Tapping a park stores its id, name and phone in MyCache. It then either starts
 * MainActivity, when launched with appInit, or returns the park name as the result, and finishes.
 * City rows ignore taps.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.ParkSelectAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemParkSelectCity;
import com.valdemex.fangka.entity.ItemParkSelectList;
import com.valdemex.fangka.entity.ItemParkSelectPark;
import com.valdemex.fangka.utils.MyCache;

import java.util.ArrayList;
import java.util.List;

public class ParkSelectActivity extends BaseActivity {

    private ListView lvParkSelect;

    private List<ItemParkSelectCity> cityList;
    /**
     * Flat list of rows shown by the adapter. A click position indexes it directly, so its order
     * must match the adapter's rows.
     */
    private List<ItemParkSelectList> parkSelectList;
    private ParkSelectAdapter mAdapter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_park_select);
    }

    @Override
    public void initViews() {
        lvParkSelect = (ListView) findViewById(R.id.lvParkSelect);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        initTitle(getString(R.string.select_park));

        cityList = MyCache.getParkSelectList();
        parkSelectList = new ArrayList<>();
        // Example: city A with parks p1 and p2 and city B with p3 give rows A, p1, p2, B, p3. Only
        // the park rows carry an id and a phone.
        for (int i = 0; i < cityList.size(); i++) {
            ItemParkSelectList itemCity = new ItemParkSelectList();
            itemCity.setName(cityList.get(i).getCityName());
            itemCity.setPark(false);
            parkSelectList.add(itemCity);

            for (int j = 0; j < cityList.get(i).getParkList().size(); j++) {
                ItemParkSelectList itemPark = new ItemParkSelectList();
                List<ItemParkSelectPark> parkList = cityList.get(i).getParkList();
                itemPark.setName(parkList.get(j).getParkName());
                itemPark.setPark(true);
                itemPark.setParkId(parkList.get(j).getParkId());
                itemPark.setParkPhone(parkList.get(j).getParkPhone());

                parkSelectList.add(itemPark);
            }
        }

        mAdapter = new ParkSelectAdapter(context, parkSelectList);
        lvParkSelect.setAdapter(mAdapter);

        lvParkSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Header rows have isPark false, so a tap on a city name does nothing and the
                // screen stays open.
                if (parkSelectList.get(position).isPark()) {
                    MyCache.setParkId(parkSelectList.get(position).getParkId());
                    MyCache.setParkName(parkSelectList.get(position).getName());
                    MyCache.setParkTel(parkSelectList.get(position).getParkPhone());

                    // On the first launch path the park is only saved and MainActivity is opened.
                    // No result is set because no caller waits for one.
                    if (getIntent().getBooleanExtra("appInit", false)) {
                        startActivity(new Intent(context, MainActivity.class));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("parkName", parkSelectList.get(position).getName());
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        });
    }
}
