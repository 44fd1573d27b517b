/*
 * Lists the messages currently held in quarantine and lets the user drop one. The activity binds
 * to SmsObserverService on create, and only once connected loads the list from Utils and builds
 * the UI, so nothing is shown before the binding completes. The row adapter shares the activity's
 * list object; each remove button updates that list, passes the message id and the service's
 * handler to Utils.removeQuarantineMessage, rewrites the stored preference string from what
 * remains and redraws.
 */
package com.galmevia.blocksms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.holoeverywhere.widget.ListView;

public class QurantineMessages extends BaseActivity {
	SmsObserverService smsObserverService=null;
	ListView lv;
	ArrayList<CustomSMS> customSMSList = new ArrayList<CustomSMS>();
	BaseAdapter messagesAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quarantinemessages);
		Intent intent = new Intent(this, SmsObserverService.class);
		bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
		lv = (ListView)findViewById(R.id.listView1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate, so the same connection object must be
		// passed.
		unbindService(myConnection);
	}
	
	private ServiceConnection myConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			SmsObserverService.MyLocalBinder binder = (SmsObserverService.MyLocalBinder) service;
			smsObserverService = binder.getService();
			loadData();
			updateUI();
		}
	 
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	
	private void loadData(){
		customSMSList = Utils.getQuarantineMessages();
	}
	
	private void updateUI() {
		// An empty list hides the ListView, shows the empty view and detaches the adapter, so a
		// later non-empty list reattaches it rather than only notifying.
		if(customSMSList.isEmpty()){
			showEmptyView(true);
			lv.setAdapter(null);
		}else{
			showEmptyView(false);
			// The adapter is built once and keeps the list it was given; later calls only notify
			// it of changes.
			if(messagesAdapter==null){
				messagesAdapter=new QuarantineAdapter(this,
						R.layout.quarantinemessageslistitem, customSMSList, smsObserverService!=null?smsObserverService.getHandler():null);
			}
			
			if(lv.getAdapter()==null){
				lv.setAdapter(messagesAdapter);
			}else{
				messagesAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void showEmptyView(boolean visible){
		if(visible){
			findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
			findViewById(R.id.listView1).setVisibility(View.GONE);
		}else{
			findViewById(R.id.emptyView).setVisibility(View.GONE);
			findViewById(R.id.listView1).setVisibility(View.VISIBLE);
		}
	}
	
	private class QuarantineAdapter extends ArrayAdapter<CustomSMS>{
		private Context context;
		private ArrayList<CustomSMS> customSMSList;
		private Handler handler;
		
		public QuarantineAdapter(Context cont, int textViewResourceId, ArrayList<CustomSMS> customSMSList,Handler handler) {
			super(cont, textViewResourceId, customSMSList);
			context = cont;
			this.handler = handler;
			this.customSMSList = customSMSList;
		}
		
		@Override
		public int getCount() {
			return customSMSList.size();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			final CustomSMS sms = customSMSList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.quarantinemessageslistitem, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.messageText = (TextView)convertView.findViewById(R.id.textView2);
				viewHolder.number = (TextView)convertView.findViewById(R.id.textView1);
				viewHolder.removeBtn = (ImageView)convertView.findViewById(R.id.removeSmsBtn);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.number.setText(sms.getContactName()!=null?sms.getContactName():sms.getNumber());
			viewHolder.messageText.setText(sms.getMessageBody());
			// A fresh listener is set on every bind, so a recycled row always removes the message
			// it currently shows; position and sms are captured at bind time.
			viewHolder.removeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removing from the adapter's list also shrinks the activity's list, which is
					// the same object, so updateUI's isEmpty check sees the change.
					customSMSList.remove(position);
					Utils.removeQuarantineMessage(handler, sms.getId());
					PreferenceHelper.setQuarantineMessages(Utils.getQuarantineMessagesString(QuarantineAdapter.this.customSMSList));
					updateUI();
				}
			});
			return convertView;
		}
		
		/**
		 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView number;
			TextView messageText;
			ImageView removeBtn;
		}
	}
}
