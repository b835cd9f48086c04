/*
 * Builds and submits an application of one of two types, with a category, a photo, a reason, a
 * phone number and a QQ number, all held in one AddVBean. onCreate starts with an empty bean, then
 * getData fetches any earlier application, and bindData fills the form from it and replaces the
 * bean. The category comes back from G3_RequestVTypeActivity and the photo from IntentDao's
 * picker, both through onActivityResult; the photo is uploaded with PostYunUtils and the result is
 * stored on the bean. submit validates the fields in order, copies them into the bean and sends it
 * with serverDao.addVRequest, closing the screen on success.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.upyun.api.PostYunUtils;
import com.upyun.api.ResultInfo;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.AddVBean;
import com.torvero.oneshow.bean.VType;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;

import java.io.File;

public class G3_RequestAddVActivity extends BaseNormalBackActivity implements View.OnClickListener {


    private RadioGroup radioGroup;
    private RadioButton radioBtnType0, radioBtnType1;
    private TextView tvCategory, tvIsRequesting;
    private ImageView ivChooseCategory, ivPhoto;
    private EditText etSeason, etPhone, etQQ;
    private Button btnSubmit;

    private AddVBean mAddVBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g3_request_add_v_activity);

        mAddVBean = new AddVBean();

        bindViews();
        getData();
    }

    private void bindViews() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioBtnType0 = (RadioButton) findViewById(R.id.radioBtnType0);
        radioBtnType1 = (RadioButton) findViewById(R.id.radioBtnType1);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        ivChooseCategory = (ImageView) findViewById(R.id.ivChooseCategory);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        etSeason = (EditText) findViewById(R.id.etSeason);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etQQ = (EditText) findViewById(R.id.etQQ);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // Categories depend on the type, so switching the radio button clears the chosen category
        // and forces a new pick.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                tvCategory.setText("");
                mAddVBean.actor = null;
            }
        });

        setOnClickEvent(ivChooseCategory, ivPhoto, btnSubmit);

        tvIsRequesting = (TextView) findViewById(R.id.tvIsRequesting);
    }

    private void getData() {
        serverDao.getVRequestInfo(new RequestCallBack<AddVBean>() {
            @Override
            public void start() {
                showProgressDialog();
            }

            @Override
            public void finish(NetResponse<AddVBean> result) {
                cancelProgressDialog();
                // If the request fails, the form stays empty and keeps the fresh bean made in
                // onCreate.
                if (result.netMsg.success) {
                    bindData(result.content);
                }
            }
        });
    }

    private void bindData(AddVBean addVBean) {
        if (addVBean != null) {
            // Server type 1 checks the first radio button and any other value checks the second;
            // submit maps them back to 1 and 2.
            if (addVBean.type == 1)
                radioBtnType0.setChecked(true);
            else
                radioBtnType1.setChecked(true);
            if (addVBean.actor != null) {
                tvCategory.setText(addVBean.actor.dname);
            }
            ImageLoader.getInstance().displayImage(addVBean.vrzp, ivPhoto, CacheManager.getDefaultDisplay());
            etSeason.setText(addVBean.vliyou);
            etPhone.setText(addVBean.vphone);
            etQQ.setText(addVBean.vqq);
            mAddVBean = addVBean;
            // The earlier photo is shown but dropped from the bean, so vrzp is non-null only after
            // a new upload on this screen.
            mAddVBean.vrzp = null;
            // vip 2 shows the pending notice and hides Submit. vip 1 shows the approved text and
            // keeps Submit. Any other value leaves both views as they are.
            if (addVBean.vip == 2) {
                tvIsRequesting.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.GONE);
            } else if (addVBean.vip == 1) {
                tvIsRequesting.setText("审核通过！");
                tvIsRequesting.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers this activity as the click listener on each given view; a null array is skipped.
     */
    private void setOnClickEvent(View... values) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                values[i].setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivChooseCategory:
                Intent intent = new Intent(context, G3_RequestVTypeActivity.class);
                // The type extra follows the radio buttons: the first gives TYPE_DAREN, otherwise
                // TYPE_YIREN, so the category list matches the current type.
                if (radioBtnType0.isChecked())
                    intent.putExtra(G3_RequestVTypeActivity.TYPE, G3_RequestVTypeActivity.TYPE_DAREN);
                else
                    intent.putExtra(G3_RequestVTypeActivity.TYPE, G3_RequestVTypeActivity.TYPE_YIREN);
                startActivityForResult(intent, REQUEST_TYPE);
                break;
            case R.id.ivPhoto:
                IntentDao.openTakePhotoSingle(context, false, REQUEST_PHOTO);
                break;
            case R.id.btnSubmit:
                submit();
                break;
        }
    }

    private void submit() {
        mAddVBean.type = 1;
        if (radioBtnType1.isChecked())
            mAddVBean.type = 2;
        if (mAddVBean.actor == null) {
            showToast("请选择分类类型！");
            return;
        }
        // A new photo is required only while vip is 0. With any other vip the check passes without
        // a new upload.
        if (mAddVBean.vrzp == null && mAddVBean.vip == 0) {
            showToast("请上传达人/艺人照片！");
            return;
        }
        // Each text field is copied into the bean only after its empty check passes, and the first
        // empty field stops the submit with a toast.
        String season = etSeason.getText().toString();
        if (TextUtils.isEmpty(season)) {
            showToast("请填写申请理由！");
            return;
        }
        mAddVBean.vliyou = season;
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("添加手机号码！");
            return;
        }
        mAddVBean.vphone = phone;
        String qq = etQQ.getText().toString();
        if (TextUtils.isEmpty(qq)) {
            showToast("请添加qq号码！");
            return;
        }
        mAddVBean.vqq = qq;

        serverDao.addVRequest(mAddVBean, new RequestCallBack<String>() {
            @Override
            public void start() {
                showProgressDialog();
            }

            @Override
            public void finish(NetResponse<String> result) {
                cancelProgressDialog();
                if (result.netMsg.success) {
                    G3_RequestAddVActivity.this.context.finish();
                }
            }
        });
    }

    /**
     * Request codes for onActivityResult; they must differ so that photo results and category
     * results can be told apart.
     */
    public static final int REQUEST_PHOTO = 1;
    public static final int REQUEST_TYPE = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and the bean stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TYPE:
                    if (data != null) {
                        VType vType = (VType) data.getSerializableExtra(G3_RequestVTypeActivity.RESULT);
                        if (vType != null) {
                            mAddVBean.actor = vType;
                            tvCategory.setText(vType.dname);
                        }
                    }
                    break;
                case REQUEST_PHOTO:
                    String path = IntentDao.getTakePhotoPathResult(data);
                    if (path != null) {
                        // The local file is previewed at once through a file URI, but vrzp stays
                        // unset until the upload's onEnd reports a result.
                        uploadImg(path, REQUEST_PHOTO);
                        ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), ivPhoto, CacheManager.getDefaultDisplay());
                    }
                    break;
            }
        }
    }

    private void uploadImg(String path, final int requestType) {
        new PostYunUtils().post(path, 0, new PostYunUtils.OnUploadListener() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onEnd(ResultInfo result) {
                cancelProgressDialog();
                if (result != null) {
                    // requestType decides which bean field gets the upload result. Only
                    // REQUEST_PHOTO is handled, and it stores the result's string form as vrzp.
                    switch (requestType) {
                        case REQUEST_PHOTO:
                            mAddVBean.vrzp = result.toString();
                            break;
                    }
                } else {
                    // On a null result vrzp keeps its previous value, so submit may still reject
                    // the form for a missing photo.
                    showToast("图片上传失败");
                }
            }
        });
    }

}
