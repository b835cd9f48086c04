/*
 * Shows one tag's detail: a header with its icon, name, collect count and the heads of users who
 * collected it, above a paged wall of feeds. initData reads the tag identifiers from the Intent
 * and calls getData. Page 1 fills the header and replaces the wall, later pages append, and the
 * page counter advances only after a full page of 10. The collect button calls collectTag, and on
 * success it flips isCollected and patches the head list and count locally rather than reloading.
 * For type-3 tags the action-bar button offers 认领 unless the loaded topic has a stid and a stauds
 * of 2 or 3.
 */
package com.torvero.oneshow.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.B_PictureWallAdapter;
import com.torvero.oneshow.adapter.UserHeadAdapter;
import com.torvero.oneshow.base.BaseNormalBackStikyRefreshActivity;
import com.torvero.oneshow.bean.Feed;
import com.torvero.oneshow.bean.Tag;
import com.torvero.oneshow.bean.TagDetail;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 标签详情
 */
public class B6_TagInfoAcitivity extends BaseNormalBackStikyRefreshActivity implements View.OnClickListener {

	/**
	 * 1讨论，2品牌，3本地
	 */
	public static final String TAG_TYPE = "tag_type";
	public static final String TOU_ID = "tou_id";
	public static final String TAG_ID = "tag_id";
	public static final String TAG_NAME = "tag_name";
	public static final String TAG_INFO = "tag_info";
	private UserHeadAdapter userHeadAdapter;
	private B_PictureWallAdapter pictureWallAdapter;
	private ImageView btnCollect;
	private ImageView ivTagIcon;
	private TextView tvTagName;
	private TextView tvCollectNum;

	/**
	 * Mirrors the server's collect flag (collect == 1), set in bindData and flipped after each
	 * successful collect request; it picks both the icon and the cuid sent.
	 */
	private boolean isCollected;
	private String tagId;
	private String tagName;
	private int tagType;
	private String touid;
	private Tag tagInfo;

	@Override
	protected View setHeadView() {
		View header = getLayoutInflater().inflate(R.layout.b6_tag_info_header, null);
		HListView listView = (HListView) header.findViewById(R.id.listview_h);
		userHeadAdapter = new UserHeadAdapter(this);
		listView.setAdapter(userHeadAdapter);
		btnCollect = (ImageView) header.findViewById(R.id.btnCollect);
		ivTagIcon = (ImageView) header.findViewById(R.id.ivTagIcon);
		tvTagName = (TextView) header.findViewById(R.id.tvTagName);
		tvCollectNum = (TextView) header.findViewById(R.id.tvCollectNum);
		btnCollect.setOnClickListener(this);
		return header;
	}

	@Override
	protected View setFootView() {
		return null;
	}

	@Override
	protected B_PictureWallAdapter setAdapter() {
		pictureWallAdapter = new B_PictureWallAdapter(this);
		return pictureWallAdapter;
	}

	@Override
	protected void initData() {
		tagId = getIntent().getStringExtra(TAG_ID);
		tagName = getIntent().getStringExtra(TAG_NAME);
		// A missing tag_type reads as 0, and setRightBtn then does nothing.
		tagType = getIntent().getIntExtra(TAG_TYPE, 0);
		touid = getIntent().getStringExtra(TOU_ID);

		getData();
	}

	/**
	 * Acts only once tagInfo is loaded and the type is 3. A topic with a stid and a stauds of 2 or
	 * 3 hides the button; any other topic gets 认领, which opens shop registration with the topic
	 * name.
	 */
	private void setRightBtn() {
		if (tagType == 3 && tagInfo != null) {
			if (tagInfo.stid != null && ("2".equals(tagInfo.stauds)
					|| "3".equals(tagInfo.stauds))) {
				rightBtnText.setVisibility(View.INVISIBLE);
			} else {
				rightBtnText.setText("认领");
				rightBtnText.setVisibility(View.VISIBLE);
				rightBtnText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (tagInfo != null) {
							IntentDao.openShopReg(context, null, tagInfo.topic_name);
						}
					}
				});
			}
		}
	}

	/**
	 * Next page to request; it is reset to 1 on pull-down and advanced in getData only after a
	 * full page.
	 */
	private int page = 1;

	private void getData() {
		// The same callback serves first load, refresh and load-more, which it tells apart by
		// page.
		serverDao.getTagDetail(tagId, tagName, page, tagType, touid, new RequestCallBack<TagDetail>() {

			@Override
			public void start() {

			}

			@Override
			public void finish(NetResponse<TagDetail> result) {
				refreshListView.onRefreshComplete();
				// A null content leaves the lists, the page and the pull mode unchanged.
				if (result.content != null) {
					List<Feed> datas = result.content.feed;

					// Page 1 replaces the wall and the collector heads and rebinds the header;
					// other pages only append feeds.
					if (page == 1) {
						pictureWallAdapter.setData(datas);
						userHeadAdapter.setData(result.content.collectname);
						tagInfo = result.content.topic;
						bindData(result.content.topic);
					} else {
						pictureWallAdapter.addData(datas);
					}

					// 满页说明可能还有下一页
					if (datas != null && datas.size() == 10) {
						page++;
						refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}
		});
	}

	private void bindData(Tag data) {
		if (data != null) {
			// Display options depend on the tag type; a type outside the three leaves the icon as
			// it was.
			switch (data.type) {
			case Tag.TYPE_TALK:
				ImageLoader.getInstance().displayImage(data.pic, ivTagIcon, CacheManager.getTalkDisplayerOptions());
				break;
			case Tag.TYPE_BRAND:
				ImageLoader.getInstance().displayImage(data.pic, ivTagIcon, CacheManager.getBrandDisplayerOptions());
				break;
			case Tag.TYPE_LOCAL:
				ImageLoader.getInstance().displayImage(data.pic, ivTagIcon, CacheManager.getLocalDisplayerOptions());
				break;
			}
			tvTagName.setText(data.topic_name);
			// The count starts from the server's collectcount, but onCollectSuccess later replaces
			// it with the number of heads in the adapter.
			isCollected = data.collect == 1;
			tvCollectNum.setText(data.collectcount + "");
			setCollectBtn();
			setRightBtn();
		}
	}

	private void setCollectBtn() {
		if (isCollected) {
			btnCollect.setImageResource(R.drawable.btn_collect_done);
		} else {
			btnCollect.setImageResource(R.drawable.btn_collect_add);
		}
	}

	/**
	 * Runs after isCollected was flipped, so false means the user just un-collected: their head is
	 * found by uid and removed if present. True appends the cached user. The count is then taken
	 * from the adapter; for example, 5 heads plus the user gives 6.
	 */
	private void onCollectSuccess() {
		UserInfo info = serverDao.getCacheUserInfo();
		if (!isCollected) {
			int count = userHeadAdapter.getCount();
			int pos = -1;
			for (int i = 0; i < count; i++) {
				UserInfo item = userHeadAdapter.getItem(i);
				if (item.uid.equals(info.uid)) {
					pos = i;
					break;
				}
			}
			if (pos >= 0) {
				userHeadAdapter.remove(pos);
			}
		} else {
			userHeadAdapter.add(serverDao.getCacheUserInfo());
		}
		int count = userHeadAdapter.getCount();
		tvCollectNum.setText(count + "");
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
		page = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCollect:
			collect();
			break;

		default:
			break;
		}
	}

	/**
	 * cuid is "1" when not yet collected and "2" when collected. Nothing is sent before tagInfo
	 * has loaded.
	 */
	private void collect() {
		String cuid = "1";
		if (isCollected) {
			cuid = "2";
		}

		if (tagInfo != null) {
			serverDao.collectTag(tagInfo.topic_id, null, cuid, null, new RequestCallBack<String>() {

				@Override
				public void start() {
					showProgressDialog();
				}

				@Override
				public void finish(NetResponse<String> result) {
					cancelProgressDialog();
					if (result.netMsg.success) {
						// Flip first, because onCollectSuccess reads the new value to decide
						// whether to add or remove the user's head.
						isCollected = !isCollected;
						setCollectBtn();
						onCollectSuccess();
					}
				}
			});
		}
	}

}
