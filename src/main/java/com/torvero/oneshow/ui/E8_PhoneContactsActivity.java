/*
 * Lists the device's phone contacts and sends their numbers to the server. onCreate reads the
 * contacts through ContactsUtil, fills phoneNames from number to name, binds the local list, and
 * then calls loadData. loadData posts the numbers joined by ':' and replaces mData with the
 * server's list, restoring each entry's local name by number. With no contacts, onCreate shows the
 * empty-data footer over an empty adapter and sends no request. A RESULT_OK return for
 * REQUEST_USER_CENTER reloads from the server.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.heiyue.bean.PhoneContact;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.ContactsUtil;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.PhoneContactListAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//手机通讯录
public class E8_PhoneContactsActivity extends BaseNormalBackActivity{
	
	public static final int REQUEST_USER_CENTER = 1;
	private ListView listView;
	private View footView;
	private PhoneContactListAdapter mAdapter;
	
	/**
	 * Maps number to name and is built once in onCreate; if a number appears twice, the last name
	 * is kept. The loadData callback sets each returned item's name from this map, and a number
	 * that is not in it gives null.
	 */
	private Map<String, String> phoneNames = new LinkedHashMap<String, String>();
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		listView = (ListView) getLayoutInflater().inflate(R.layout.include_listview, null);
		
		footView = getLayoutInflater().inflate(R.layout.include_empty_data, null);
		
		listView.addFooterView(footView);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		setContentView(listView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				PhoneContact item = (PhoneContact) parent.getItemAtPosition(position);
				
				if(item!=null) {
					
					switch (item.type) {
					case 0:
						break;
					case 1:
						break;
					case 2:
						
						break;
					}
				}
			}
		});
		
		// mData must be set before bindData and loadData, because both of them read it.
		mData =ContactsUtil.getPhoneContacts(this, 1);
		
		if(mData.size()!=0){
			
			for (PhoneContact item : mData) {
				phoneNames.put(item.mbnumber, item.contactName);
			}
			this.bindData();
			this.loadData();
		}else{
			footView.setVisibility(View.VISIBLE);
			// In this branch mAdapter stays unset and loadData is not called.
			listView.setAdapter(new PhoneContactListAdapter(context, new ArrayList<PhoneContact>()));
		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful return with REQUEST_USER_CENTER triggers a reload; any other request
		// code or result is ignored.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_USER_CENTER:
				this.loadData();
				break;
			}
		}
	};
	
	private void loadData(){
		
		// After a reload, mData holds the server's list, so later calls send the numbers of those
		// returned entries.
		serverDao.getPhoneContactFriends(ContactsUtil.getPostString(mData,":"),new RequestCallBack<List<PhoneContact>>() {

			@Override
			public void start() {
				showProgressDialog();
			}

			@Override
			public void finish(NetResponse<List<PhoneContact>> result) {
				
				
				cancelProgressDialog();
				
				// A null content leaves mData and the adapter unchanged.
				if(result.content != null) {
					
					// restore local contact names by phone number
					for (int i=0, L=result.content.size();i<L;i++){
						PhoneContact item = result.content.get(i);
						item.contactName = phoneNames.get(item.mbnumber);
					}
					
					// The server list replaces the local contacts entirely, not just the matching
					// ones.
					mData = result.content;
					mAdapter.setData(mData);
				}
			}
		});
	}
	
	/**
	 * Contacts on display: first the local read, then the content of each successful server
	 * response.
	 */
	private List<PhoneContact> mData ;

	private void doFollow(int position,final PhoneContact item) {
	}
	
	private synchronized void sortArray() {
		Collections.sort(mData);
		mAdapter.notifyDataSetChanged();
	}
	
	private void bindData() {
		// The adapter is created on the first bind and reused afterwards, so later calls only swap
		// its data.
		if(mAdapter == null) {
			mAdapter = new PhoneContactListAdapter(this, mData);
			listView.setAdapter(mAdapter);
		}else {
			mAdapter.setData(mData);
		}
		
	}

}
