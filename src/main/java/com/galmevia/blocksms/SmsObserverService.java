/*
 * Keeps an SMSObserver registered on the SMS content provider while the service lives, and runs
 * delayed quarantine sends on its handler. The application starts it, and the settings screen
 * binds to it through MyLocalBinder to toggle the observer. The handler is given both to the
 * observer and to Utils.sendQuarantineMessage; each message it receives carries a stored message
 * id that handleMessage turns back into a CustomSMS and sends.
 */
package com.galmevia.blocksms;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class SmsObserverService extends Service {
	private SMSObserver observer;
	private final IBinder myBinder = new MyLocalBinder();

	public class MyLocalBinder extends Binder {
		SmsObserverService getService() {
			return SmsObserverService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		registerSmsObserver();
	}

	@Override
	public void onDestroy() {
		unregisterSmsObserver();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then registers the observer again.
		return START_STICKY;
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Send the quarantined message once its delay has passed
			int messageId = msg.getData().getInt("what");
			// Returns null if the id is no longer stored, and sendSms then does nothing.
			CustomSMS quarantineSms = Utils.getQuarantineSms(messageId);
			Utils.sendSms(SmsObserverService.this, quarantineSms);
		}
	};
	
	public void sendQuarantineSms(CustomSMS customSms) {
		Utils.sendQuarantineMessage(handler, customSms);
	}
	
	public void unregisterSmsObserver() {
		if (observer != null) {
			getContentResolver().unregisterContentObserver(observer);
		}
	}
	
	public void registerSmsObserver() {
		observer = new SMSObserver(handler);
		observer.setContext(SmsObserverService.this);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, observer);
	}
	
	public Handler getHandler() {
		return handler;
	}
}
