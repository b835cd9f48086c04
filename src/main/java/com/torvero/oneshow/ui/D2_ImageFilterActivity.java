/*
 * Shows a local image and lets the user pick a colour filter from one horizontal list or overlay a
 * sticker from another, then saves the result back to the same file. Both filters and the sticker
 * are applied to live views, and the save button takes a snapshot of layoutImg, so what is saved
 * is what is on screen. The filter choice is kept in currentColorFilter and currentPosion, and the
 * sticker overlay is kept in imageViewTouch's visibility and tag. Stickers are first filled from a
 * locally stored JSON copy and then replaced by the server list when that request succeeds.
 */
package com.torvero.oneshow.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.bean.ColorFilterEntry;
import com.heiyue.bean.ColorFilters;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.ui.FrameImageView;
import com.heiyue.util.ImageTool;
import com.heiyue.util.LogOut;
import com.heiyue.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.Sticker;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.List;

public class D2_ImageFilterActivity extends BaseNormalBackActivity {
    /**
     * Intent extra key for the path of the image to edit; the edited image is written back to this
     * same path.
     */
    public static final String IMG_PATH = "img_path";
    /**
     * Result extra key; it carries the same path that came in through IMG_PATH.
     */
    public static final String RESULT_FILE_PATH = "result_file_path";

    private ImageView img;

    private ColorMatrixAdapter colorMatrixAdapter;
    /**
     * Filter of the selected list entry, or null when the chosen entry has no filter; the save
     * button checks it.
     */
    private ColorMatrixColorFilter currentColorFilter;

    private String imgPath;
    private View layoutImg;
    private HListView listView;

    private StickerAdapter stickerAdapter;
    private HListView listViewSticker;
    private ImageView imageViewTouch;
    /**
     * Captured when the overlay view is set up but not read anywhere in this class.
     */
    private Matrix matrixDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d2_img_filter_activity);
        img = (ImageView) findViewById(R.id.imageView);
        // CENTER_CROP fills the container, so shrinking the container below also changes how much
        // of the image is cropped.
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPath = getIntent().getStringExtra(IMG_PATH);
        layoutImg = findViewById(R.id.layoutImg);
        // Without a path nothing is loaded, and img keeps whatever drawable the layout gives it.
        if (imgPath != null) {
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(imgPath)).toString(), img, CacheManager.getLocalDisplayerOptions(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Multiplying before dividing keeps integer precision: a 1000x800 image with
                    // SCREEN_WIDTH 1080 gives 800*1080/1000 = 864.
                    if (loadedImage != null) {
                        // Shrink the image container to the image's height at full screen width
                        int height = (loadedImage.getHeight() * Constants.SCREEN_WIDTH / loadedImage.getWidth());
                        int width = loadedImage.getWidth() * layoutImg.getHeight() / loadedImage.getHeight();
                        ViewGroup.LayoutParams lp = layoutImg.getLayoutParams();
                        // The container is only ever shrunk, never grown; for example, a 1200 px
                        // tall container would become 864 px in the example above.
                        if (layoutImg.getHeight() > height) {
                            lp.height = height;
                            layoutImg.setLayoutParams(lp);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        listView = (HListView) findViewById(R.id.listview_h);
        // The filter list is bound from the start; the sticker list is hidden or shown later
        // through the radio group.
        colorMatrixAdapter = new ColorMatrixAdapter(context);
        listView.setAdapter(colorMatrixAdapter);
        // currentPosion starts at 0, so the first filter entry is drawn framed before any tap.
        colorMatrixAdapter.setData(ColorFilters.getColorFilters());

        rightBtnText.setVisibility(View.VISIBLE);
        rightBtnText.setText(R.string.save);
        rightBtnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pressing save with no filter and no visible sticker does nothing; the activity
                // stays open and no result is set.
                if (currentColorFilter != null || imageViewTouch.getVisibility() == View.VISIBLE) {
                    // The snapshot is taken from layoutImg, so both the filter on img's drawable
                    // and the sticker overlay count only as far as they are drawn inside that
                    // view.
                    Bitmap bitmap = ViewUtil.printScreen(layoutImg);
                    // Overwrites the source file, which is why the result extra repeats imgPath
                    // instead of giving a new path.
                    ImageTool.saveJPGE_After(bitmap, imgPath);

                    Intent data = new Intent();
                    data.putExtra(RESULT_FILE_PATH, imgPath);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radioBtn0 shows the sticker list and any other button shows the filter list;
                // only one list is visible at a time.
                if (checkedId == R.id.radioBtn0) {
                    // listViewSticker is assigned further down, but this runs only on a later
                    // check change, after onCreate has set it.
                    listViewSticker.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    listViewSticker.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });

        listViewSticker = (HListView) findViewById(R.id.listview_h_tiezhi);
        stickerAdapter = new StickerAdapter(context);
        listViewSticker.setAdapter(stickerAdapter);
        listViewSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final Sticker item = (Sticker) parent.getItemAtPosition(position);
                // Tapping a sticker again removes it. The check compares by reference with the tag
                // set on confirm, so an entry from a freshly loaded list counts as a different
                // sticker.
                if (item != null) {
                    Object tag = imageViewTouch.getTag();
                    if (tag != null && tag == item) {
                        imageViewTouch.setVisibility(View.GONE);
                        imageViewTouch.setImageBitmap(null);
                        imageViewTouch.setTag(null);
                    } else {
                        // A different sticker first needs confirmation; only one sticker is ever
                        // shown, and confirming replaces the current one.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示").setMessage(item.a_desc).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The tag is what the toggle check above compares against,
                                        // and what the delete dialog clears.
                                        imageViewTouch.setTag(item);
                                        ImageLoader.getInstance().displayImage(
                                                item.a_icon, imageViewTouch,
                                                CacheManager.getDefaultDisplay());
                                        imageViewTouch.setVisibility(View.VISIBLE);
                                    }
                                })
                                .setNegativeButton("取消", null).show();
                    }
                }
            }

        });

        imageViewTouch = (ImageView) findViewById(R.id.imageViewTouch);
        matrixDefault = imageViewTouch.getImageMatrix();
        // Tapping the overlay asks whether to remove it; removing it clears the bitmap and the tag
        // together, so the list toggle and the save check both see it as gone.
        imageViewTouch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示").setMessage("您要删除贴纸吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                imageViewTouch.setVisibility(View.GONE);
                                imageViewTouch.setImageBitmap(null);
                                imageViewTouch.setTag(null);
                            }
                        })
                        .setNegativeButton("取消", null).show();
            }
        });

        // The cached list is shown first, and the network result replaces it once it arrives.
        getCacheTickers();
        getStickers();
    }

    /**
     * Reads the JSON cached under the stickers key. If nothing is cached the list stays empty; if
     * parsing fails, the error is only logged.
     */
    private void getCacheTickers() {
        String json = localDao.getString("stickers", "stickers", null);
        if (json != null) {
            try {
                List<Sticker> tiezhis = new Gson().fromJson(json, new TypeToken<List<Sticker>>() {
                }.getType());
                stickerAdapter.setData(tiezhis);
            } catch (Exception e) {
                LogOut.e("getCacheTickers", e.toString());
            }
        }
    }

    /**
     * On failure the cached list, if any, stays in place.
     */
    private void getStickers() {
        serverDao.getStickers(new RequestCallBack<List<Sticker>>() {

            @Override
            public void start() {
            }

            @Override
            public void finish(NetResponse<List<Sticker>> responseInfo) {
                if (responseInfo.netMsg.success) {
                    stickerAdapter.setData(responseInfo.content);
                }
            }
        });
    }

    /**
     * The filter is set on img's current drawable, not on the ImageView, so the saved snapshot
     * reflects it. An entry with a null filter clears it. The adapter is refreshed so the frame
     * moves to the new position.
     */
    private void onColorMatrixSelect(ColorFilterEntry colorMatrix, int position) {
        if (colorMatrix.colorFilter != null) {
            img.getDrawable().setColorFilter(colorMatrix.colorFilter);
        } else {
            img.getDrawable().clearColorFilter();
        }
        currentPosion = position;
        colorMatrixAdapter.notifyDataSetChanged();
        this.currentColorFilter = colorMatrix.colorFilter;
    }

    /**
     * Position of the framed entry in the filter list; bindData compares each row against it.
     */
    int currentPosion;

    class ColorMatrixAdapter extends BaseSimpleAdapter<ColorFilterEntry> {

        public ColorMatrixAdapter(Context context) {
            super(context);
        }

        @Override
        protected BaseHolder<ColorFilterEntry> getHolder() {
            return new BaseHolder<ColorFilterEntry>() {

                FrameImageView imageView;
                TextView textView;

                @Override
                public void bindViews(View contentView) {
                    imageView = (FrameImageView) contentView.findViewById(R.id.imageView);
                    textView = (TextView) contentView.findViewById(R.id.tvName);
                }

                @Override
                public void bindData(final ColorFilterEntry item, final int position) {
                    textView.setText(item.name);
                    imageView.clearColorFilter();
                    if (item.colorFilter != null)
                        imageView.setColorFilter(item.colorFilter);
                    // Clicks go on the thumbnail rather than through an item listener, and each
                    // bind attaches a new listener for that row's entry.
                    imageView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            onColorMatrixSelect(item, position);
                        }
                    });

                    if (currentPosion == position) {
                        imageView.setFrame(true);
                    } else {
                        imageView.setFrame(false);
                    }
                }
            };
        }

        @Override
        protected int getLayoutResource() {
            return R.layout.item_img_text;
        }
    }

    class StickerAdapter extends BaseSimpleAdapter<Sticker> {

        public StickerAdapter(Context context) {
            super(context);
        }

        @Override
        protected BaseHolder<Sticker> getHolder() {
            return new BaseHolder<Sticker>() {
                FrameImageView imageView;
                TextView textView;

                @Override
                public void bindViews(View contentView) {
                    imageView = (FrameImageView) contentView.findViewById(R.id.imageView);
                    textView = (TextView) contentView.findViewById(R.id.tvName);
                    // Sticker rows share the filter row layout but show only the icon.
                    textView.setVisibility(View.GONE);
                }

                @Override
                public void bindData(final Sticker item, final int position) {
                    ImageLoader.getInstance().displayImage(item.a_icon, imageView, CacheManager.getDefaultDisplay());
                }
            };
        }

        @Override
        protected int getLayoutResource() {
            return R.layout.item_img_text;
        }
    }
}
