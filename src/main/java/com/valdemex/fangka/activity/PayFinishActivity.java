/*
 * Shows the result of a payment. The outcome is judged only by whether the launching intent
 * carries a "person" extra. If it does, the screen shows success plus the person and address
 * lines. If it does not, it shows failure and hides those two lines. The caller gets RESULT_OK in
 * both cases.
 */
package com.valdemex.fangka.activity;

import android.view.View;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;

public class PayFinishActivity extends BaseActivity {

    private TextView tvContent;
    private TextView tvPerson;
    private TextView tvAddress;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_pay_finish);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.pay_finish_result));
    }

    @Override
    public void initListeners() {
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvPerson = (TextView) findViewById(R.id.tvPerson);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
    }

    @Override
    public void initData() {
        // A missing "person" extra is the only failure signal. The "address" extra is not checked,
        // so when it is absent the address line shows the label followed by "null".
        if (getIntent().getStringExtra("person") == null) {
            tvPerson.setVisibility(View.GONE);
            tvAddress.setVisibility(View.GONE);
            tvContent.setText(R.string.pay_finish_fail);
        } else {
            tvContent.setText(R.string.pay_finish_success);
            tvPerson.setText(getString(R.string.pay_finish_person)
                    + getIntent().getStringExtra("person"));
            tvAddress.setText(getString(R.string.pay_finish_address)
                    + getIntent().getStringExtra("address"));
        }
        // The result is RESULT_OK whether the payment succeeded or failed, so the caller cannot
        // tell the two apart from the result code.
        setResult(RESULT_OK);
    }
}
