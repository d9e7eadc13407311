/*
 * Collects a contact name, two address fields, a phone number and a choice between two sex-type
 * rows, then hands them back to the activity that launched it. initViews binds the widgets,
 * initListeners sends the submit button and both rows to onClick, and initData can prefill the
 * form from the launching intent. The int sexType is the state they share: 0 means no choice yet,
 * 1 the rlSexTypeMale row and 2 the rlSexTypeFemale row. initData and the row clicks keep the two
 * check icons in step with it, and submit will not finish while it is 0.
 */
package com.valdemex.fangka.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdemex.fangka.R;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.utils.ToastUtils;

/**
 * Form for a delivery address. It returns the entered fields to the caller through setResult,
 * under the keys contacts, receiveAddress, addressDetail, phoneNumber and sexType, with the
 * position the caller passed (-1 when none).
 */
public class ShoppingAddressAddActivity extends BaseActivity implements View.OnClickListener {
    private EditText etAddressDetail, etPhoneNumber, etContacts, etReceiveAddress;
    private RelativeLayout rlSexTypeMale, rlSexTypeFemale;
    private TextView tvTitleButton;
    private ImageView ivSexTypeMale, ivSexTypeFemale;

    /**
     * Starts at 0, which submit treats as not chosen; the code assigns it only 1 or 2 after that.
     */
    private int sexType;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_shopping_address_add);
    }

    @Override
    public void initViews() {
        initTitle(getString(R.string.add_address), getString(R.string.submit));
        tvTitleButton =(TextView)findViewById(R.id.tvTitleButton);
        etContacts = (EditText)findViewById(R.id.etContacts);
        etReceiveAddress = (EditText)findViewById(R.id.etReceiveAddress);
        etAddressDetail = (EditText)findViewById(R.id.etAddressDetail);
        etPhoneNumber = (EditText)findViewById(R.id.etPhoneNumber);
        rlSexTypeMale = (RelativeLayout)findViewById(R.id.rlSexTypeMale);
        rlSexTypeFemale = (RelativeLayout)findViewById(R.id.rlSexTypeFemale);
        ivSexTypeMale = (ImageView)findViewById(R.id.ivSexTypeMale);
        ivSexTypeFemale = (ImageView)findViewById(R.id.ivSexTypeFemale);
    }

    @Override
    public void initListeners() {
        tvTitleButton.setOnClickListener(this);
        rlSexTypeMale.setOnClickListener(this);
        rlSexTypeFemale.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Prefilling happens only when the caller passes a nonzero sexType, so a fresh add (no
        // extra, read as 0) leaves every field empty and sexType at 0. Any nonzero value other
        // than 1 selects the second row, so 3 becomes 2. etReceiveAddress is not filled here.
        if(intent.getIntExtra("sexType", 0) != 0) {
            etContacts.setText(intent.getStringExtra("contacts"));
            etPhoneNumber.setText(intent.getStringExtra("phoneNumber"));
            etAddressDetail.setText(intent.getStringExtra("receiveAddress"));
            if(intent.getIntExtra("sexType", 0) == 1) {
                sexType = 1;
                ivSexTypeMale.setImageResource(R.drawable.icon_sex_type_selected);
                ivSexTypeFemale.setImageResource(R.drawable.icon_sex_type_unselected);
            } else {
                sexType = 2;
                ivSexTypeMale.setImageResource(R.drawable.icon_sex_type_unselected);
                ivSexTypeFemale.setImageResource(R.drawable.icon_sex_type_selected);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitleButton:
                // Checks run in field order and stop at the first failure: with contacts filled
                // but the receive address empty, only the receive-address toast shows and the
                // activity stays open. TextUtils.isEmpty only rejects zero length, so a field
                // holding just spaces passes.
                if(TextUtils.isEmpty(etContacts.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.please_input_contacts));
                    break;
                }
                if(TextUtils.isEmpty(etReceiveAddress.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.please_input_receive_address));
                    break;
                }
                if(TextUtils.isEmpty(etAddressDetail.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.please_input_address_detail));
                    break;
                }
                if(TextUtils.isEmpty(etPhoneNumber.getText().toString())) {
                    ToastUtils.showMessage(getString(R.string.please_input_phone_number));
                    break;
                }
                if(sexType == 0) {
                    ToastUtils.showMessage(getString(R.string.please_input_sex_type));
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("contacts",etContacts.getText().toString());
                intent.putExtra("receiveAddress", etReceiveAddress.getText().toString());
                intent.putExtra("addressDetail",etAddressDetail.getText().toString());
                intent.putExtra("phoneNumber", etPhoneNumber.getText().toString());
                intent.putExtra("sexType", sexType);
                // The position extra is copied back from the launching intent as it came, or -1
                // when the caller sent none.
                intent.putExtra("position", getIntent().getIntExtra("position", -1));
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.rlSexTypeMale:
                // Only a change of choice redraws the icons; tapping the row that is already
                // chosen does nothing.
                if(sexType != 1) {
                    sexType = 1;
                    ivSexTypeMale.setImageResource(R.drawable.icon_sex_type_selected);
                    ivSexTypeFemale.setImageResource(R.drawable.icon_sex_type_unselected);
                }
                break;

            case R.id.rlSexTypeFemale:
                if(sexType != 2) {
                    sexType = 2;
                    ivSexTypeMale.setImageResource(R.drawable.icon_sex_type_unselected);
                    ivSexTypeFemale.setImageResource(R.drawable.icon_sex_type_selected);
                }
                break;

            default:
                break;
        }
    }
}
