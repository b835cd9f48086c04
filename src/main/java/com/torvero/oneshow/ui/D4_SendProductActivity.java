/*
 * Lets a shop owner publish a new product or edit an existing one: a horizontal strip of product
 * images sits above text fields for name, description, prices and after-sale notes, plus type and
 * shelf radio buttons. onCreate wires the action bar and views, seeds the image adapter with a
 * trailing null "add" slot and, when a product id was passed in, loads that product and binds it
 * into the form. Camera and album picks come back in onActivityResult, are resized through
 * PhotoUtil.zoomImage, and ZoomListener adds each result and restores the add slot once the batch
 * is counted out. Pressing send validates the form, uploads local images, stores the upload result
 * on the product and then posts it, closing with RESULT_OK on success.
 */
package com.torvero.oneshow.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.FileUtils;
import com.heiyue.util.InputTools;
import com.heiyue.util.LogOut;
import com.heiyue.util.PhotoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.Product;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.UploadImgsUtil;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布商品信息
 */
public class D4_SendProductActivity extends BaseActivity {

    /**
     * Both ids come from the launching intent; a null productId means a new product, so nothing is
     * fetched.
     */
    private String shopId, productId;
    /**
     * Separator used to join remote picture URLs in dspic; bindData splits on "\\" + MARK because
     * a bare "|" is regex alternation in String.split.
     */
    public final static String MARK = "|";
    public final static String SHOP_ID = "shop_id";
    public final static String PRODUCT_ID = "product_id";
    private Product product;
    /**
     * File name the camera writes into IMG_DIR, stored so onActivityResult can find the shot at
     * IMG_DIR + currentPhotoName.
     */
    private String currentPhotoName;
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell the camera
     * result from the album result.
     */
    public final static int REQUEST_PHOTO_CAMERA = 2;
    public final static int REQUEST_PHOTO_GARRY = 3;
    public final static int REQUEST_PHOTO_GARRY_SIGLE = 4;
    public final static int REQUEST_PHOTO_FILTER = 5;
    private String IMG_DIR;// 照片存储目录
    private int currentImgPosion;// 点击的图片位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d4_send_product_activity);
        shopId = getIntent().getStringExtra(SHOP_ID);
        productId = getIntent().getStringExtra(PRODUCT_ID);
        initActionBar();
        initViews();
        // The one Product that send() fills field by field and sendProduct() posts; it carries the
        // shop id and the product id (null for a new product) into the request.
        product = new Product();
        product.shopid = shopId;
        product.dsid = productId;
        // Must be set before any photo action, because both the camera and the zoom step write
        // into this directory.
        IMG_DIR = CacheManager.getImgDir(context);
        getData();
    }

    private void showTakePhotoDialog() {
        showAlertDailog(getResources().getStringArray(R.array.take_photos), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // The name is created before the camera starts, since the result intent is not
                    // read for a path.
                    currentPhotoName = PhotoUtil.createDefaultName();
                    PhotoUtil.takePhotoCustomerPath(context, IMG_DIR, currentPhotoName, REQUEST_PHOTO_CAMERA);
                    break;
                case 1:
                    Intent intent = new Intent(context, PhotoAlbumActivity.class);
                    // The add slot was tapped, so it is the trailing null; count - 1 is the number
                    // of real images, e.g. 3 photos plus the slot gives hasCount 3.
                    PhotoAlbumActivity.hasCount = imageAdapter.getCount() - 1;
                    startActivityForResult(intent, REQUEST_PHOTO_GARRY);
                    break;
                }
            }
        });
    }

    private void getData() {
        if (productId != null) {
            serverDao.getProductInfo(productId, new RequestCallBack<Product>() {
                @Override
                public void start() {
                    showProgressDialog();
                }

                @Override
                public void finish(NetResponse<Product> result) {
                    cancelProgressDialog();
                    // On failure the form keeps its empty state and no message is shown here.
                    if (result.netMsg.success) {
                        bindData(result.content);
                    }
                }
            });
        }
    }

    private void bindData(Product product) {
        if (product != null) {
            if (product.dspic != null) {
                // The add slot is removed first so it can be re-appended after the loaded images
                // and stay last; e.g. dspic "a|b|c" yields three entries, 3 < 10, so the slot
                // returns. With 10 or more URLs no slot is added.
                imageAdapter.remove(imageAdapter.getCount() - 1);
                String[] split = product.dspic.split("\\" + MARK);
                for (int i = 0; i < split.length; i++) {
                    imageAdapter.add(split[i]);
                }
                if (imageAdapter.getCount() < 10) {
                    imageAdapter.add(null);
                }
            }
            // dsleix 1 checks the Zk button and any other value checks Tg; send() writes back only
            // 1 or 2.
            if (product.dsleix == 1) {
                radioBtnZk.setChecked(true);
            } else {
                radioBtnTg.setChecked(true);
            }
            etProductName.setText(product.dsname);
            etProductDesc.setText(product.content);
            etProductPriceMarket.setText(product.dsyuan);
            etProductPriceNow.setText(product.dsmos);
            etProductDescAfterSell.setText(product.state);
            // sjno 1 means up shelf, anything else down shelf, matching the 1 or 2 that send()
            // writes.
            if (product.sjno == 1) {
                radioBtnUpShelf.setChecked(true);
            } else {
                radioBtnDownShelf.setChecked(true);
            }
        }
    }

    private void showPhotoEvent(final String file, final int position) {
        showAlertDailog(getResources().getStringArray(R.array.photo_event_product), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // Count and last item are read before the removal: if the strip was full with
                    // 10 real images and no add slot, deleting one frees room, so null is appended
                    // (10 images → 9 + slot). If the last entry was already the null slot, nothing
                    // is added.
                    int count = imageAdapter.getCount();
                    String item = imageAdapter.getItem(count - 1);
                    imageAdapter.remove(position);
                    if (count == 10 && item != null) {
                        imageAdapter.add(null);
                    }
                    break;
                }
            }
        });
    }

    /**
     * A null item is the add slot, so tapping it opens the photo source dialog instead of the
     * delete dialog.
     */
    private void onImgClick(String file, int position) {
        if (file != null) {
            showPhotoEvent(file, position);
        } else {
            showTakePhotoDialog();
        }
    }

    /**
     * Holds the strip's entries: http(s) URLs from the server, local file paths from the camera or
     * album, and a null at the last position standing for the add button.
     */
    class ImageAdapter extends BaseSimpleAdapter<String> {
        public int imgHeight;

        public ImageAdapter(Context context) {
            super(context);
        }

        @Override
        protected BaseHolder<String> getHolder() {
            return new BaseHolder<String>() {

                ImageView img;

                @Override
                public void bindViews(View parentView) {
                    img = (ImageView) parentView.findViewById(R.id.imageView);
                }

                @Override
                public void bindData(final String item, final int position) {
                    // Cells are reused, so the previous bitmap is cleared before the new image
                    // loads.
                    img.setImageBitmap(null);
                    // Only a null at the last position is drawn as the add button, stretched with
                    // FIT_XY; real images use CENTER_CROP.
                    if (item == null && position == ImageAdapter.this.getCount() - 1) {
                        img.setImageResource(R.drawable.btn_add_bg);
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (item.contains("http://") || item.contains("https://")) {
                            ImageLoader.getInstance().displayImage(item, img, CacheManager.getDefaultDisplay());
                        } else {
                            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(item)).toString(), img, CacheManager.getLocalDisplayerOptions4Upload());
                        }
                    }
                    // The listener is set on every bind so a click reports this cell's current
                    // item and position.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onImgClick(item, position);
                        }
                    });
                }
            };
        }

        @Override
        protected int getLayoutResource() {
            return R.layout.item_send_product_img;
        }

        @Override
        protected View getCustomerView() {
            return null;
        }

    }

    private ImageAdapter imageAdapter;
    private HListView hListView;

    private void initViews() {
        hListView = (HListView) findViewById(R.id.listview_h);
        imageAdapter = new ImageAdapter(context);
        hListView.setAdapter(imageAdapter);
        // The strip starts with only the add slot; bindData, onActivityResult and ZoomListener all
        // assume the slot is the last entry.
        imageAdapter.add(null);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the directory holding camera shots and zoomed copies, so local paths left in the
        // adapter point at deleted files after this.
        FileUtils.deleteFilesByDirectory(new File(IMG_DIR));
    }

    public void onClick(View v) {
    }

    private void initActionBar() {
        leftBtnText.setText(R.string.cancel);
        leftBtnText.setVisibility(View.VISIBLE);
        leftBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtnText.setText(R.string.send);
        rightBtnText.setVisibility(View.VISIBLE);
        rightBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputTools.HideKeyboard(v);
                send();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks fall through, leaving the add slot in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_PHOTO_CAMERA:
                if (currentPhotoName != null) {
                    // The add slot is removed before zooming; ZoomListener.endBatch puts it back
                    // once the batch finishes.
                    imageAdapter.remove(imageAdapter.getCount() - 1);
                    ZoomListener zoomListener = new ZoomListener();
                    // A camera shot is a batch of one; the zoom writes back to the same path it
                    // reads from.
                    pickImgsCount = 1;
                    PhotoUtil.zoomImage(context, Uri.fromFile(new File(IMG_DIR + currentPhotoName)), IMG_DIR + currentPhotoName, 640, 960, 80, zoomListener, true);
                }
                break;

            case REQUEST_PHOTO_GARRY:
                if (data != null) {
                    // The album returns its picks as a parcelable list under "result_files"; a
                    // null or empty list changes nothing.
                    ArrayList<Item> items = data.getParcelableArrayListExtra("result_files");
                    if (items != null && items.size() > 0) {
                        // The slot is removed once for the whole batch, not per image.
                        imageAdapter.remove(imageAdapter.getCount() - 1);
                        int size = items.size();
                        // The target is set before any zoom runs so ZoomListener can tell when
                        // every image has been reported.
                        pickImgsCount = size;
                        ZoomListener zoomListener = new ZoomListener();
                        for (int i = 0; i < size; i++) {
                            Item item = items.get(i);
                            // The loop index keeps destination names within one batch distinct.
                            String newPath = IMG_DIR + "uploadimg_" + i + "_" + PhotoUtil.createDefaultName();
                            PhotoUtil.zoomImage(context, Uri.fromFile(new File(item.getPhotoPath())), newPath, 640, 960, 80, zoomListener, true);
                        }
                    }
                }
                break;
            }
        }
    }

    private void send() {
        // Type is recorded before validation, so it is set even when a later field fails.
        if (radioBtnZk.isChecked()) {
            product.dsleix = 1;
        } else {
            product.dsleix = 2;
        }
        // Fields are checked in screen order; the first failure shows a toast and returns, leaving
        // the product unsent.
        String productName = etProductName.getText().toString();
        if (TextUtils.isEmpty(productName)) {
            showToast("商品名称不能为空!");
            return;
        } else {
            product.dsname = productName;
        }

        String desc = etProductDesc.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            showToast("请输入商品简介!");
            return;
        } else {
            product.content = desc;
        }

        String priceMarket = etProductPriceMarket.getText().toString();
        if (TextUtils.isEmpty(priceMarket)) {
            showToast("请输入市场价格!");
            return;
        } else {
            try {
                // The price must parse as a float above zero: "0" is rejected, "abc" lands in the
                // catch, "12.5" passes. The original string, not the parsed number, is stored.
                float price = Float.parseFloat(priceMarket);
                if (price <= 0) {
                    showToast("请输入有效的市场价格!");
                    return;
                }
            } catch (Exception e) {
                showToast("请输入有效的市场价格!");
                return;
            }
            product.dsyuan = priceMarket;
        }
        String priceNow = etProductPriceNow.getText().toString();
        if (TextUtils.isEmpty(priceNow)) {
            showToast("请输入现价!");
            return;
        } else {
            try {
                // Same rule as the market price: parseable and greater than zero, stored as the
                // entered text.
                float price = Float.parseFloat(priceNow);
                if (price <= 0) {
                    showToast("请输入有效的购买价格!");
                    return;
                }
            } catch (Exception e) {
                showToast("请输入有效的购买价格!");
                return;
            }
            product.dsmos = priceNow;
        }
        String sellDesc = etProductDescAfterSell.getText().toString();
        if (TextUtils.isEmpty(sellDesc)) {
            showToast("请输入售后说明");
            return;
        } else {
            product.state = sellDesc;
        }
        // Shelf state defaults to 1 and becomes 2 only when the down-shelf button is checked.
        product.sjno = 1;
        if (radioBtnDownShelf.isChecked()) {
            product.sjno = 2;
        }
        uploadImgs();
    }

    private void uploadImgs() {
        // A null first entry means the strip holds only the add slot, so at least one image is
        // required.
        if (imageAdapter.getCount() <= 0 || imageAdapter.getItem(0) == null) {
            showToast("请上传至少一张商品图片");
            return;
        } else {
            int size = imageAdapter.getCount();
            List<String> imgPaths = new ArrayList<String>();
            StringBuffer sbPic = new StringBuffer();
            for (int i = 0; i < size; i++) {
                String url = imageAdapter.getItem(i);
                if (url != null) {
                    if (!url.contains("http://") && !url.contains("https://")) {
                        imgPaths.add(url);
                    } else {
                        sbPic.append(url).append(MARK);
                    }
                }
            }

            if (sbPic.length() > 0) {
                // Drops the trailing MARK appended after the last URL.
                sbPic.deleteCharAt(sbPic.length() - 1);
                product.dspic = sbPic.toString();
            } else {
                // With no remote images dspic is cleared, so a value loaded by bindData is not
                // sent again.
                product.dspic = null;
            }

            // Local images are uploaded first and the product is posted only from
            // onUploadSuccessAll, with the upload result in dspicadd; with nothing local the
            // product is posted at once.
            if (imgPaths.size() > 0) {
                UploadImgsUtil dao = new UploadImgsUtil(imgPaths, new UploadImgsUtil.OnUploadListener() {
                    @Override
                    public void onUploadSuccessAll(String result) {
                        LogOut.d(TAG, "文件上传成功--result:" + result);
                        // Dialog calls are skipped once the activity is finishing.
                        if (!context.isFinishing()) {
                            cancelProgressDialog();
                        }
                        product.dspicadd = result;
                        sendProduct();
                    }

                    @Override
                    public void onUploadStart(int position, String currentUrl) {
                        if (!context.isFinishing()) {
                            showProgressDialog("正在上传第" + (position + 1) + "张图片");
                        }
                    }

                    @Override
                    public void onUploadSuccess(int position, String fileUrl, String fullUrl, String pathUrl) {
                    }

                    @Override
                    public void onUploadFail(String msg) {
                        if (!context.isFinishing()) {
                            cancelProgressDialog();
                        }
                        // A failed upload ends the chain without posting; the user can press send
                        // again.
                        showToast(msg);
                    }
                });
                dao.upLoad();
            } else {
                sendProduct();
            }
        }

    }

    private void sendProduct() {
        serverDao.sendProduct(product, new RequestCallBack<String>() {
            @Override
            public void start() {
                showProgressDialog("发布中，请稍候...");
            }

            @Override
            public void finish(NetResponse<String> result) {
                cancelProgressDialog();
                // Success hands RESULT_OK to the caller and closes; on failure the form stays open
                // with its input.
                if (result.netMsg.success) {
                    D4_SendProductActivity.this.setResult(RESULT_OK);
                    context.finish();
                }
            }
        });
    }

    /**
     * Batch counters live on the activity, so each ZoomListener reads and resets the same pair;
     * endBatch returns both to zero.
     */
    public int successZoomSize;
    public int pickImgsCount;

    class ZoomListener implements PhotoUtil.ImageZoomCallBack {

        @Override
        public void onImgZoomStart() {
        }

        @Override
        public synchronized void onImgZoomSuccess(String newPath) {
            successZoomSize++;
            imageAdapter.add(newPath);
            // E.g. 3 picked: the third success makes 3 == 3 and ends the batch; pickImgsCount > 0
            // stops a stray callback after reset from ending it again.
            if (pickImgsCount > 0 && successZoomSize == pickImgsCount) {
                endBatch();
            }
        }

        @Override
        public synchronized void onImgZoomFail() {
            // A failed image leaves the batch, so the add slot still returns once the rest are
            // reported.
            pickImgsCount--;
            // E.g. 3 picked, two succeed, then one fails: the target drops to 2, 2 >= 2, so the
            // batch ends.
            if (successZoomSize >= pickImgsCount) {
                endBatch();
            }
        }

        /** Puts the add slot back, resets both counters and scrolls to the end. */
        private void endBatch() {
            // The add slot only returns while the strip holds fewer than 10 entries.
            if (imageAdapter.getCount() < 10) {
                imageAdapter.add(null);
            }
            successZoomSize = 0;
            pickImgsCount = 0;
            // Scrolls so the newest images and the add slot are in view.
            hListView.setSelection(imageAdapter.getCount() - 1);
        }
    }

    private TextView tvProductType;
    private EditText etProductName, etProductDesc, etProductPriceMarket, etProductPriceNow, etProductDescAfterSell;
    private RadioButton radioBtnUpShelf, radioBtnDownShelf, radioBtnZk, radioBtnTg;
    private RadioGroup radioGroupProductType, raduoGroupSells;

    private void bindViews() {
        radioGroupProductType = (RadioGroup) findViewById(R.id.radioGroupProductType);
        radioBtnZk = (RadioButton) findViewById(R.id.radioBtnZk);
        radioBtnTg = (RadioButton) findViewById(R.id.radioBtnTg);
        etProductName = (EditText) findViewById(R.id.etProductName);
        etProductDesc = (EditText) findViewById(R.id.etProductDesc);
        etProductPriceMarket = (EditText) findViewById(R.id.etProductPriceMarket);
        etProductPriceNow = (EditText) findViewById(R.id.etProductPriceNow);
        etProductDescAfterSell = (EditText) findViewById(R.id.etProductDescAfterSell);
        raduoGroupSells = (RadioGroup) findViewById(R.id.raduoGroupSells);
        radioBtnUpShelf = (RadioButton) findViewById(R.id.radioBtnUpShelf);
        radioBtnDownShelf = (RadioButton) findViewById(R.id.radioBtnDownShelf);
        tvProductType = (TextView) findViewById(R.id.tvProductType);
        // The label above the form follows the chosen product type.
        radioGroupProductType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioBtnZk) {
                    tvProductType.setText(R.string.product_zhekou);
                } else {
                    tvProductType.setText(R.string.product_tougou);
                }
            }
        });
    }
}
