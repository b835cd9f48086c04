/*
 * Shows a tip overlay built from the "msg" and "img" intent extras, and finishes at once if both
 * are empty. The backdrop is a blurred copy of a screenshot file at Const.getProjectPath plus
 * SCREEN_BMP. setMaoClass reads and scales that file, and setBackground blurs it and posts it to
 * the full-screen layout. The optional image is downloaded through a lazily created
 * ImageDownladUtils and shown when it arrives; its bitmaps are freed in onDestroy. Every
 * registered click target closes the activity.
 */
package com.torvero.android.yst.ui.tips;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.BlurUtil;
import com.torvero.yst.utils.ImageDownladUtils;
import com.torvero.yst.utils.ImageFileUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 提示信息 
 */
public class ActivityTips extends Activity implements View.OnClickListener { 

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The whole setup is inside one try. An exception is only logged, and the activity stays
		// open with whatever views were already set.
		try {
			setContentView(ResUtils.getLayoutId(this, "yst_activity_tips")); 
			String msg = getIntent().getStringExtra("msg");
			String img = getIntent().getStringExtra("img");
			
			// isEmpty also treats the literal text "null" as empty, so an extra holding "null"
			// counts as missing.
			if(isEmpty(msg) && isEmpty(img))
			{
				// finish only marks the activity to close; the else branch is skipped, so no views
				// are wired.
				this.finish();
			}
			else
			{
				findViewById(ResUtils.getId(this, "layout_full_img")).setOnClickListener(this);
				
				TextView txt_msg=(TextView) findViewById(ResUtils.getId(this, "yst_title"));
				if(!isEmpty(msg))
				{
					txt_msg.setText(msg);
				}
				else
				{
					txt_msg.setText("");
				}
				

				ImageView layout_small_img=(ImageView) findViewById(ResUtils.getId(this, "layout_small_img"));
				
				if(!isEmpty(img)) 
				{
					loadImg(layout_small_img,img);
				} 
				layout_small_img.setOnClickListener(this);
				
				// Hidden right after the download starts; the download callback makes it visible
				// only when a bitmap arrives.
				layout_small_img.setVisibility(View.GONE);
				
				ImageView layout_full_img = (ImageView) findViewById(ResUtils.getId(this, "layout_full_img"));
				ImageView img_before = (ImageView) findViewById(ResUtils.getId(this, "img_before"));
				
				// Uses the screenshot file if it exists; otherwise layout_full_img keeps its
				// layout background.
				setMaoClass(layout_full_img,img_before);
				
				Button  yst_btn_call = (Button) findViewById(ResUtils.getId(this, "yst_btn_call"));
				yst_btn_call.setOnClickListener(this);
			}
		} catch (Exception e) { 
			Lg.error(e);
		}
		
	}  
	 
	@Override 
	public void onPause() 
	{
		super.onPause();
	}
	
	/**
	 * Relative file name appended to the project path. It is the file that shotScreenToBmp writes
	 * and setMaoClass reads.
	 */
	public static final String SCREEN_BMP = "/screen.png";
	
	private void shotScreenToBmp()
	{
		// On failure, deleteOnExit only schedules removal when the process exits, so an older
		// screenshot can still be read until then.
		Bitmap bmp = getActivityBmp(this);
		if( bmp == null)
		{ 
			Lg.error("截屏>>>>没办法窃取屏幕到图片!!!!!!!!");
			
			File file = new File(Const.getProjectPath(this)+SCREEN_BMP);
			if(file.exists())
				file.deleteOnExit();
		}
		else
		{
			savePic(bmp,Const.getProjectPath(this)+SCREEN_BMP);
		} 
	} 
	
	private static void savePic(Bitmap bmp, String strFileName){
        FileOutputStream fos = null;  
        try {
            fos = new FileOutputStream(strFileName);
            if (null != fos) {
                // JPEG at quality 20 keeps the file small; the file is decoded again later, only
                // to be blurred.
                bmp.compress(Bitmap.CompressFormat.JPEG, 20, fos);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
        	Lg.error(e);
        }
	}
	  

	/**
	 * Returns the decor view's drawing cache after building it, which can be null when the view
	 * has not been drawn.
	 */
	private Bitmap getActivityBmp(Activity activity)
	{  
	    View view = activity.getWindow().getDecorView();
	    view.setDrawingCacheEnabled(true);
	    view.buildDrawingCache();
	    return view.getDrawingCache();
	  } 
	
	private static Bitmap takeScreenShot(Activity activity){    
	    //View是你需要截图的View    
	    View view = activity.getWindow().getDecorView();    
	    view.setDrawingCacheEnabled(true);    
	    view.buildDrawingCache();    
	    Bitmap b1 = view.getDrawingCache();   
	    if(b1==null)
	    {
	    	Lg.error("Error:获取指定Activity的截屏 Faile!!!!!!!!!!!!!");
	    	return null;
	    }
     
	    //获取状态栏高度    
	    Rect frame = new Rect();    
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);    
	    // frame.top is the status bar height. With a 1920 px screen and a 72 px bar, the crop
	    // keeps rows 72 to 1919, which is 1848 px.
	    int statusBarHeight = frame.top;    
	    Log.i("TAG",""+statusBarHeight);    

	    //获取屏幕长和高    
	    int width = activity.getWindowManager().getDefaultDisplay().getWidth();    
	    int height = activity.getWindowManager().getDefaultDisplay().getHeight();    
	    //去掉状态栏    
	    Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);    
	    view.destroyDrawingCache();    
	    return b;    
	
	}

	private void setMaoClass(View layout_bg,ImageView img_before)
	{
		//背景
		String imgFile = Const.getProjectPath(this)+SCREEN_BMP;
		File file = new File(imgFile);
		
		// Either early return leaves the default background and keeps img_before's alpha
		// unchanged.
		if(!file.exists())
		{
			Lg.error("没找到截屏文件:"+imgFile);
			return ;
		}
		
		int mWidth = ScreenUtils.getInstance(this).getWidth();
		// Decodes the file scaled to the screen width rather than at full size.
		Bitmap bitmap = ImageFileUtils.getBitmap(imgFile, mWidth);
		if(bitmap == null)
		{
			Lg.error("没办法把图片转成bitmap:"+imgFile);
			return;
		}
		setBackground(layout_bg,bitmap);
		
		if( img_before != null)
			img_before.getBackground().setAlpha(100);
		
		
	}
	
	private void setBackground(final View layout, Bitmap bmp)
	{
		// Blur radius 12. A null result aborts without changing the background.
		bmp = BlurUtil.fastblur(this, bmp, 12);
		if (bmp == null) {
			Lg.error("BlurUtil.fastblur 处理图片后为null！！！！！！！！");
			return;
		}

		final Drawable newBitmapDrawable = new BitmapDrawable(bmp);
		
		// Posting to the view runs the assignment on its message queue, on the UI thread.
		layout.post(new Runnable() {

			@Override
			public void run() {
				layout.setBackgroundDrawable(newBitmapDrawable);
			}
		});
	}

	@Override
	public void onClick(View v) {

		// The full layout, the small image and the call button all use this listener, so any of
		// them just closes the overlay.
		finish();
	}

	private boolean isEmpty(String msg)
	{
		if(msg==null || "".equals(msg) || "null".equalsIgnoreCase(msg)) 
		{
			return true;
		} 
		
		return false;
	}

	private void autoHide() {
		
	}

	@Override
	public void onDestroy() 
	{
		// Frees the downloaded bitmaps before the superclass tears down the views.
		freeeUserImg();
		super.onDestroy();
	} 
	
	/**
	 * 下载图片
	 */
	ImageDownladUtils downImg;
	private void loadImg(ImageView img,String imageFile) 
	{
		if (downImg == null)
		{
			int mWidth = ScreenUtils.getInstance(this).getWidth();
			// The image size is three fifths of the screen width; for example, a 1080 px width
			// gives 648.
			int imgSize= (int) (mWidth * 3.0 / 5.0);
			downImg = new ImageDownladUtils(this);
			downImg.setImageSize(imgSize); 
			downImg.setImageCircle(false);
		}

		loadAndShowImage(imageFile, img);
	}
 
	 
	public void freeeUserImg() {
		if (downImg != null)
			downImg.freeBmp();

	}
	
	public void loadAndShowImage(String imageUrl, final ImageView view) {
		
		downImg.downloadImage(imageUrl,
				new ImageDownladUtils.onImageLoaderListener() {

					@Override
					public void onImageLoader(Bitmap bitmap) {

						// A null bitmap leaves the image hidden. On success the image is shown and
						// the background of layout_small_bg is cleared, with any exception logged.
						if (view == null)
							return;
						if (bitmap != null) {

							try {
								view.setImageBitmap(bitmap);
								view.setVisibility(View.VISIBLE);
								ActivityTips.this.findViewById(
										ResUtils.getId(ActivityTips.this,
												"layout_small_bg"))
										.setBackgroundDrawable(null);

							} catch (Exception e) {
								Lg.error(e);
							}
						}
					}
				});
	}
}
