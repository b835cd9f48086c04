// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
// The real fragment drives the camera; there is no camera here. This one shows the scan area and
// decodes whatever frame or bitmap it is handed with the served com.google.zxing:core readers,
// then hands the text to its activity through ScanCallBack.findCode.
package com.heiyue.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码的Fragment，所在的Activity须实现ScanCallBack
 */
public class ZXingReadFragement extends Fragment {
	private static final String TAG = "ZXingReadFragement";

	/**
	 * 扫描结果回调
	 */
	public interface ScanCallBack {
		public void findCode(String code);
	}

	private ScanCallBack callBack;
	private final MultiFormatReader reader = new MultiFormatReader();

	public ZXingReadFragement() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ScanCallBack) {
			callBack = (ScanCallBack) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callBack = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(inflater.getContext());
		layout.setBackgroundColor(Color.BLACK);
		TextView tvHint = new TextView(inflater.getContext());
		tvHint.setTextColor(Color.WHITE);
		tvHint.setText("将二维码放入框内，即可自动扫描");
		layout.addView(tvHint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return layout;
	}

	/**
	 * 解码一帧预览数据（相机的NV21/YUV格式，只用亮度部分）
	 *
	 * @return 找到的文字，没有二维码时为null
	 */
	public String decodeFrame(byte[] data, int width, int height) {
		return decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
	}

	/**
	 * 解码一张图片
	 *
	 * @return 找到的文字，没有二维码时为null
	 */
	public String decodeBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return decode(new RGBLuminanceSource(w, h, pixels));
	}

	private String decode(LuminanceSource source) {
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			return null;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		} finally {
			reader.reset();
		}
		String code = result.getText();
		if (callBack != null) {
			callBack.findCode(code);
		}
		return code;
	}
}
