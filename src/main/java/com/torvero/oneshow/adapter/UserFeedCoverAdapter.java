/*
 * Shows one row per user, with a header of profile details and a follow button above a horizontal
 * list of that user's feed covers. The constructor sizes covers once from the screen width and
 * keeps one ServerDao for follow requests. bindData builds a fresh FeedCoverAdapter for the row's
 * HListView and fills the header from userInfo. It also wires the follow button so that a
 * successful server call updates is_follow on the item and calls notifyDataSetChanged, which
 * rebinds the rows and redraws the button from the new value.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.UserFeedCover;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;

import it.sephiroth.android.library.widget.HListView;

/**
 * 用户信息及其feed封面横向列表
 *
 */
public class UserFeedCoverAdapter extends BaseSimpleAdapter<UserFeedCover> {

    /**
     * Cover size in pixels handed to every FeedCoverAdapter; computed once in the constructor and
     * shared by all rows.
     */
    private int coverWidth;
    private int coverHeight;

    /**
     * Shared by all rows for follow and unfollow requests.
     */
    private ServerDao serverDao;

    public UserFeedCoverAdapter(Context context) {
        super(context);
        // Subtracts five dp_5 spacings from the screen width and splits the rest four ways; with a
        // 1080 px screen and dp_5 at 15 px this gives (1080 - 75) / 4 = 251.25, truncated to 251.
        coverWidth = (int) ((Constants.SCREEN_WIDTH - 5 * context.getResources().getDimension(R.dimen.dp_5)) / 4f);
        // Height follows width by a fixed 1.256 ratio, truncated; a 251 px width yields 315 px.
        coverHeight = (int) (coverWidth * 1.256f);
        serverDao = new ServerDao(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.item_user_feed_cover;
    }

    @Override
    protected BaseHolder<UserFeedCover> getHolder() {
        return new BaseHolder<UserFeedCover>() {
            HListView hListView;
            View layoutTop;
            ImageView ivIconHeader;
            ImageView ivIconV;
            ImageView btnFollow;
            private TextView tvName;
            TextView tvFeedCount;
            TextView tvDistance;
            TextView tvTime;

            @Override
            public void bindViews(View parentView) {
                hListView = (HListView) parentView.findViewById(R.id.listview_h);
                layoutTop = parentView.findViewById(R.id.layoutTop);
                tvName = (TextView) parentView.findViewById(R.id.tvName);
                tvFeedCount = (TextView) parentView.findViewById(R.id.tvFeedCount);
                tvDistance = (TextView) parentView.findViewById(R.id.tvDistance);
                tvTime = (TextView) parentView.findViewById(R.id.tvTime);
                ivIconHeader = (ImageView) parentView.findViewById(R.id.ivIconHeader);
                ivIconV = (ImageView) parentView.findViewById(R.id.ivIconV);
                btnFollow = (ImageView) parentView.findViewById(R.id.btnFollow);
            }

            @Override
            public void bindData(final UserFeedCover item, int position) {
                // A new cover adapter is built on every bind so the horizontal list always shows
                // this item's feed, not the feed of whatever row the view held before.
                FeedCoverAdapter adapter = new FeedCoverAdapter(context);
                adapter.setImgSize(coverWidth, coverHeight);
                adapter.setData(item.feed);
                hListView.setAdapter(adapter);

                // When userInfo is null, the header texts, icons and listeners are cleared so
                // nothing from a previously bound row remains.
                if (item.userInfo != null) {
                    tvName.setText(item.userInfo.uname);

                    // Only sex 1 gets the blue male icon and color; every other value gets the red
                    // female styling.
                    if (item.userInfo.sex == 1) {
                        tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_gender_male_blue), null);
                        tvName.setTextColor(context.getResources().getColor(R.color.blue_light));
                    } else {
                        tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_gender_female_red), null);
                        tvName.setTextColor(context.getResources().getColor(R.color.female));
                    }
                    // countfeed is inserted into the feed_count format string, so that resource
                    // needs a placeholder matching the field's type or String.format throws.
                    tvFeedCount.setText(String.format(context.getString(R.string.feed_count), item.userInfo.countfeed));

                    tvDistance.setText(item.userInfo.juli);
                    tvTime.setText(item.userInfo.dtime);

                    layoutTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentDao.openUserCenter(context, item.userInfo.uid, null);
                        }
                    });

                    // The avatar is loaded asynchronously using the shared user header display
                    // options.
                    ImageLoader.getInstance().displayImage(item.userInfo.avatar_small, ivIconHeader, CacheManager.getUserHeaderDisplay());
                    if ("1".equals(item.userInfo.vip)) {
                        ivIconV.setVisibility(View.VISIBLE);
                    } else {
                        ivIconV.setVisibility(View.GONE);
                    }

                    // is_follow values 1 and 3 both count as following; any other value shows the
                    // add button.
                    if (item.userInfo.is_follow == 1 || item.userInfo.is_follow == 3) {
                        btnFollow.setImageResource(R.drawable.btn_follow_done);
                    } else {
                        btnFollow.setImageResource(R.drawable.btn_follow_add);
                    }

                    btnFollow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The state is read again at click time rather than at bind time, so a
                            // change to is_follow made after binding still selects the right
                            // request.
                            if (item.userInfo.is_follow == 1 || item.userInfo.is_follow == 3) {//取消关注
                                serverDao.unFollow(item.userInfo.uid, new RequestCallBack<String>() {
                                    @Override
                                    public void start() {
                                    }

                                    @Override
                                    public void finish(NetResponse<String> result) {
                                        // Only on success is the local state set to 2 and the list
                                        // refreshed; a failed request leaves the item and the
                                        // button as they were.
                                        if (result.netMsg.success) {
                                            item.userInfo.is_follow = 2;
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {    //添加关注
                                serverDao.doFollow(item.userInfo.uid, new RequestCallBack<String>() {
                                    @Override
                                    public void start() {
                                    }

                                    @Override
                                    public void finish(NetResponse<String> result) {
                                        // On success is_follow becomes 1, which the next bind
                                        // shows as followed; a failure changes nothing.
                                        if (result.netMsg.success) {
                                            item.userInfo.is_follow = 1;
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    });

                } else {
                    tvName.setText(null);
                    tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvFeedCount.setText(null);
                    tvDistance.setText(null);
                    tvTime.setText(null);
                    // Cancelling the pending load stops an earlier avatar request for this view
                    // from filling it after it has been cleared.
                    ImageLoader.getInstance().cancelDisplayTask(ivIconHeader);
                    ivIconHeader.setImageDrawable(null);
                    ivIconV.setVisibility(View.GONE);
                    layoutTop.setOnClickListener(null);
                    btnFollow.setOnClickListener(null);
                }
            }
        };
    }
}
