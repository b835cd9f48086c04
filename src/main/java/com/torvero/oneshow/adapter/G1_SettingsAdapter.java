/*
 * Renders settings rows from SettingsItem values. Each row is built from optional parts: a section
 * header, a local label icon, a remote icon, a label, an HTML message, an HTML trailing text and
 * an arrow. bindData sets the visibility or the text of every part on each bind. A row reused for
 * another item therefore takes all of its state from the new item.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.SettingsItem;
import com.torvero.oneshow.config.CacheManager;

import java.util.List;

public class G1_SettingsAdapter extends BaseSimpleAdapter<SettingsItem>{

	public G1_SettingsAdapter(Context context) {
		super(context);
	}

	public G1_SettingsAdapter(Context context, List<SettingsItem> data) {
		super(context, data);
	}

	@Override
	protected BaseHolder<SettingsItem> getHolder() {
		return new BaseHolder<SettingsItem>() {
			
			TextView tvTagName;
			ImageView ivLabel;
			ImageView ivIcon;
			TextView tvLableName;
			TextView tvDisplayMsg;
			TextView tvDisplayEnd;
			ImageView ivArrow;

			@Override
			public void bindViews(View parentView) {
				tvTagName = (TextView)parentView.findViewById(R.id.tvTagName);
				ivLabel = (ImageView)parentView.findViewById(R.id.ivLabel);
				ivIcon = (ImageView)parentView.findViewById(R.id.ivIcon);
				// The remote icon starts hidden, and bindData shows it only when iconUrl is
				// non-empty.
				ivIcon.setVisibility(View.GONE);
				tvLableName = (TextView)parentView.findViewById(R.id.tvLableName);
				tvDisplayMsg = (TextView)parentView.findViewById(R.id.tvDisplayMsg);
				tvDisplayEnd = (TextView)parentView.findViewById(R.id.tvDisplayEnd);
				ivArrow = (ImageView)parentView.findViewById(R.id.ivArrow);
			}

			@Override
			public void bindData(SettingsItem item, int position) {
				
				// The header has three states: null hides it, an empty string shows a blank strip
				// 10px high as a spacer, and any other text shows it at its natural height.
				if(item.tagName!=null){
					tvTagName.setText(item.tagName);
					tvTagName.setVisibility(View.VISIBLE);
					if(TextUtils.isEmpty(item.tagName))
						tvTagName.getLayoutParams().height = 10;
					else
						tvTagName.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				}else{
					tvTagName.setVisibility(View.GONE);
				}
				// An iconRes of 0 or below hides the label icon.
				if(item.iconRes>0){
					ivLabel.setImageResource(item.iconRes);
					ivLabel.setVisibility(View.VISIBLE);
				}else{
					ivLabel.setVisibility(View.GONE);
				}
				// The URL image uses the user header display options, the same ones used for
				// avatars elsewhere in these adapters.
				if(!TextUtils.isEmpty(item.iconUrl)){
					ImageLoader.getInstance().displayImage(item.iconUrl, ivIcon, CacheManager.getUserHeaderDisplay());
					ivIcon.setVisibility(View.VISIBLE);
				}else{
					ivIcon.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(item.labelName)){
					tvLableName.setText(item.labelName);
					tvLableName.setVisibility(View.VISIBLE);
				}else{
					tvLableName.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(item.displayMsg)){
					// The message and trailing texts are parsed as HTML, so items can carry
					// markup. Empty or null text blanks the view.
					tvDisplayMsg.setText(Html.fromHtml(item.displayMsg));
				}else{
					tvDisplayMsg.setText("");
				}
				if(!TextUtils.isEmpty(item.displayEnd)){
					tvDisplayEnd.setText(Html.fromHtml(item.displayEnd));
				}else{
					tvDisplayEnd.setText("");
				}
				if(item.showArraw){
					ivArrow.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE keeps the arrow's space, so rows with and without
					// an arrow lay out their text the same way.
					ivArrow.setVisibility(View.INVISIBLE);
				}
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_settings;
	}

}
