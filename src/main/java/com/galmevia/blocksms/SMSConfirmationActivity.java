/*
 * Asks the user to confirm an outgoing message that SMSObserver removed from the provider, using
 * the body, address and time extras it passed. The dialog is shown at once in onCreate while the
 * activity also binds to SmsObserverService. Yes stores the message in the quarantine preference
 * and hands it to the service; No drops it. Both end by finishing and bringing up the home screen.
 */
package com.galmevia.blocksms;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.google.gson.Gson;

import org.holoeverywhere.app.AlertDialog;

public class SMSConfirmationActivity extends BaseActivity {
	SmsObserverService smsObserverService;
	String recipient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsconfirmationactivity);
		showDialog(getIntent());
		Intent intent = new Intent(this, SmsObserverService.class);
		bindService(intent, myConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(myConnection);
	}

	private ServiceConnection myConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			SmsObserverService.MyLocalBinder binder = (SmsObserverService.MyLocalBinder) service;
			smsObserverService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public void send(){
		String body = (String) getIntent().getExtras().get("body");
		String address = (String) getIntent().getExtras().get("address");
		// The time extra was put as a long; it is turned into text and parsed back into a long.
		long time = Long.parseLong(getIntent().getExtras().get("time")+"");
		int id = Utils.getTime();
		CustomSMS customSMS=new CustomSMS(id,address,recipient,body,
				time,PreferenceHelper.getPrefQuarantineTime());
		// Appends this message's JSON plus the "<s>" separator to the stored string before the
		// service receives it.
		PreferenceHelper.setQuarantineMessages(PreferenceHelper.getQuarantineMessages()
				+new Gson().toJsonTree(customSMS, CustomSMS.class)+"<s>");
		smsObserverService.sendQuarantineSms(customSMS);
		finishNow();
	}
	
	private void finishNow(){
		// Besides finishing, the home intent brings the launcher to the front.
		finish();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	
	private void showDialog(Intent intent){
		String address = (String) intent.getExtras().get("address");
		String name=Utils.getContactName(this,address); 	 
		if(name!=null){
			// recipient holds the contact name plus " ?" when one is found, otherwise the raw
			// address; it is both the title and the stored recipient.
			address=name+ " ?";
		}
		recipient=address;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(recipient);
		builder.setMessage(getResources().getString(R.string.are_you_sure_you));
		builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				send();
			}
		});
		builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishNow();
			}
		});
		// With cancelling off, back presses and outside taps do not close the dialog, so only Yes
		// or No ends the activity.
		builder.setCancelable(false);
		builder.show();
	}
	

	
}
