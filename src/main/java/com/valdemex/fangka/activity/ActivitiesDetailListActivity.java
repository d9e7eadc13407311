/*
 * Lists the applicants handed over by ActivitiesDetailActivity, the ones beyond its first four
 * avatars, in a ListView through ApplicantAdapter.
 */
package com.valdemex.fangka.activity;

import android.widget.ListView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.ApplicantAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemActivityApplicant;

import java.util.List;

/**
 * 活动详情页=》更多
 */
public class ActivitiesDetailListActivity extends BaseActivity{

    private ListView lvApplicant;
    private ApplicantAdapter adapter;
    private List<ItemActivityApplicant> list;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_activities_detail_list);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.more));
        lvApplicant = (ListView) findViewById(R.id.lvApplicant);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        // Unchecked cast of the "list" extra, which the detail page fills with an ArrayList of
        // ItemActivityApplicant taken from index 4 onward.
        list = (List<ItemActivityApplicant>) getIntent().getSerializableExtra("list");
        adapter = new ApplicantAdapter(context, list);
        lvApplicant.setAdapter(adapter);
    }
}
