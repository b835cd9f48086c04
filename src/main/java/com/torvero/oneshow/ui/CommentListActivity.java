/*
 * Shows a paged, pull-to-refresh list of comments for either a feed or a product, read from the
 * FEED_ID and PRODUCT_ID extras, with the feed taking precedence. The activity is itself the
 * callback of every list request, so finish uses page to decide whether to replace or append rows
 * and whether more can be pulled. Writing, replying and deleting all end in a reload from page 1.
 */
package com.torvero.oneshow.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.CommentAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.base.OnItemClick;
import com.torvero.oneshow.bean.Comment;

import java.util.List;

public class CommentListActivity extends BaseNormalBackRefreshActivity implements RequestCallBack<List<Comment>>{
	private CommentAdapter mAdapter;
	public 	static final String FEED_ID="feed_id";
	public 	static final String PRODUCT_ID="product_id";
	
	private String feedId;
	private String productId;
	private int page=1;
	@Override
	protected View setHeadView() {
		return null;
	}

	@Override
	protected View setFootView() {
		return null;
	}

	@Override
	protected BaseAdapter setAdapter() {
		// The empty view is added to the list's parent so the list can show it while the adapter
		// has no comments.
		View emptyView=getLayoutInflater().inflate(R.layout.include_empty_data, null);
		ViewGroup parent=(ViewGroup) refreshListView.getParent();
		parent.addView(emptyView);
		refreshListView.getRefreshableView().setEmptyView(emptyView);
		
		mAdapter=new CommentAdapter(context);
		mAdapter.setOnItemClickListener(new OnItemClick() {
			
			@Override
			public void onItemClick(int position, Object obj, View v) {
				try {
					final Comment item=(Comment) obj;
					// The author's own comments offer deletion and other comments offer a reply.
					// Any exception here, such as a failing cast or user lookup, is swallowed and
					// the click does nothing.
					if(serverDao.getCacheUserInfo().uid.equals(item.uid)){
						showAlertDailog(getResources().getStringArray(R.array.comment_event_own),new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0://删除
									// Deletion prefers feedId when both ids are present, the same
									// order getData uses.
									if(feedId==null&&productId!=null){
										serverDao.unDiggtProduct(productId, item.comment_id, new RequestCallBack<String>() {

											@Override
											public void start() {
												showProgressDialog();
											}

											@Override
											public void finish(
													NetResponse<String> result) {
												cancelProgressDialog();
												if(result.netMsg.success){
													// After a successful delete the list restarts at
													// page 1 so the removed row disappears.
													page=1;
													getData();
												}
											}
										});
									}else if(feedId!=null){
										serverDao.deleteComment(item.comment_id,feedId, new RequestCallBack<String>() {

											@Override
											public void start() {
												showProgressDialog();
											}

											@Override
											public void finish(
													NetResponse<String> result) {
												cancelProgressDialog();
												if(result.netMsg.success){
													page=1;
													getData();
												}
											}
										});
									}
									break;

								default:
									break;
								}
							}
						});
					}else{
						showAlertDailog(getResources().getStringArray(R.array.comment_event),new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0://回复
									// The reply form gets both ids and the author's name. A
									// RESULT_OK from it under request code 1 reloads the list.
									Intent intent=new Intent(context, B4_CommentActivity.class);
									intent.putExtra(FEED_ID, feedId);
									intent.putExtra(PRODUCT_ID, productId);
									intent.putExtra("at_user_name", item.uname);
									startActivityForResult(intent, 1);
									break;

								default:
									break;
								}
							}
						});
					}
				} catch (Exception e) {
				}
				
			}
		});
		return mAdapter;
	}

	@Override
	protected void initData() {
		feedId=getIntent().getStringExtra(FEED_ID);
		productId=getIntent().getStringExtra(PRODUCT_ID);
		
		rightBtnText.setText("评论");
		rightBtnText.setVisibility(View.VISIBLE);
		rightBtnText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				Intent intent=new Intent(context, B4_CommentActivity.class);
				intent.putExtra(FEED_ID, feedId);
				intent.putExtra(PRODUCT_ID, productId);
				startActivityForResult(intent, 1);
			}
		});
		getData();
	}
	private void getData(){
		// Fetches the current page. Callers set page to 1 first when the list must start over.
		if(feedId!=null){
			serverDao.getCommentList(feedId, page, this);
		}else	if(productId!=null){
			serverDao.getProductCommentList(productId, page, this);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page=1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the page number that the previous finish already advanced.
		getData();
	}

	@Override
	public void start() {
		showProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
				page=1;
				getData();
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void finish(NetResponse<List<Comment>> result) {
		refreshListView.onRefreshComplete();
		cancelProgressDialog();
		// A failed request leaves rows, page and pull mode unchanged.
		if(result.netMsg.success){
			List<Comment> content = result.content;
			if(page==1){
				mAdapter.setData(content);
			}else{
				mAdapter.addData(content);
			}
			
			// Exactly 10 comments is taken as a full page, so pull-up is enabled and page
			// advances. For example, page 1 returning 10 items makes the next pull-up ask for page
			// 2. A shorter or null list allows only pull-down.
			if(content!=null&&content.size()==10){
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				page++;
			}else {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
		
	}
	
}
