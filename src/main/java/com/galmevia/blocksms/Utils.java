/*
 * Static helpers shared by the service and the screens: sending an SMS and recording it in the
 * sent box, scheduling and cancelling delayed quarantine sends on a Handler, persisting the
 * quarantine list in PreferenceHelper, and looking up a contact name. The list is stored as JSON
 * objects, each followed by <s>. getQuarantineMessages and getQuarantineMessagesString convert
 * between that string and a list, and getQuarantineSms uses both to take one message out by id.
 */
package com.galmevia.blocksms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Utils {
	
	public static void sendSms(Context context, CustomSMS customSMS) {

		if (customSMS != null) {
			Intent intent = new Intent();
			intent.putExtra("body", customSMS.getMessageBody());
			intent.putExtra("address", customSMS.getNumber());
			sendSms(context, intent);
		}
	}

	public static void sendSms(Context context, Intent intent) {
		// Both extras must be present as Strings; getExtras() returns null for an intent that has
		// no extras.
		String body = (String) intent.getExtras().get("body");
		String address = (String) intent.getExtras().get("address");

		ContentValues values = new ContentValues();
		values.put("body", body);
		values.put("address", address);

		// The observer flag is cleared around the insert and send and set again afterwards, also
		// when sending throws.
		PreferenceHelper.setObserverActive(false);
		try {
			context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);

			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(address, null, body, null, null);
		} finally {
			PreferenceHelper.setObserverActive(true);
		}
	}

	public static int getTime() {
		return Calendar.getInstance().get(Calendar.MILLISECOND);
	}
	
	public static void sendQuarantineMessage(Handler handler, CustomSMS customSMS) {
		
		Message message = new Message();
		// Tag the message with the id so removeQuarantineMessage can cancel it
		message.what = customSMS.getId();
		Bundle data = new Bundle();
		// The id is carried twice: in what, which removeMessages matches, and in the bundle, which
		// the service's handler reads.
		data.putInt("what", customSMS.getId());
		message.setData(data);
		
		// getDelayTime is taken as milliseconds; when it elapses, the message reaches the
		// handler's handleMessage.
		handler.sendMessageDelayed(message, customSMS.getDelayTime());
	}
	
	public static void removeQuarantineMessage(Handler handler, int id) {
		if (handler != null) {
			// Removes every pending message whose what equals id, which cancels a queued send.
			handler.removeMessages(id);
		}
	}
	
    public static CustomSMS getQuarantineSms(int id) {
    	CustomSMS customSMS = null;
    	
    	ArrayList<CustomSMS> list = getQuarantineMessages();
    	for (CustomSMS listedSms : list) {
			if (listedSms.getId() == id) {
				customSMS = listedSms;
				// The removal is followed at once by break, so the iterator is never used again;
				// the shortened list is written back, so each id can be taken only once.
				list.remove(listedSms);
				
				String msgs = getQuarantineMessagesString(list);
				PreferenceHelper.setQuarantineMessages(msgs);
				
				break;
			}
		}
    	
    	return customSMS;
    }
    
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
    
    
	public static ArrayList<CustomSMS> getQuarantineMessages() {
		
		ArrayList<CustomSMS> customSmss = new ArrayList<CustomSMS>();

        String string = PreferenceHelper.getQuarantineMessages();
        // split drops trailing empty strings and isEmpty skips any others, so an empty preference
        // gives an empty list, while A<s>B<s> gives two items.
        List<String> items = Arrays.asList(string.split("<s>"));
        for (String st : items) {
			if (!TextUtils.isEmpty(st)) {
				CustomSMS customSms = new Gson().fromJson(st, CustomSMS.class);
				customSmss.add(customSms);
			}
		}
        return customSmss;
	}
	
	public static String getQuarantineMessagesString(ArrayList<CustomSMS> msgs) {
		
		StringBuilder sb = new StringBuilder();
		
		// An empty list is stored as an empty string.
		if (msgs.isEmpty()) {
			return sb.toString();
		}
		
		for (CustomSMS customSms : msgs) {
			sb.append(new Gson().toJsonTree(customSms, CustomSMS.class));
			sb.append("<s>");
		}
		
		return sb.toString();
	}

	public static String getContactName(Context context, String phoneNumber) {
		
	  ContentResolver cr = context.getContentResolver();
	  Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
	  Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
	  if (cursor == null) {
		  return null;
	  }  
	  String contactName = null;
	  // Only the first match's display name is used; with no match the result stays null.
	  if(cursor.moveToFirst()) {    
	    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	  } else {
	      Log.e("error", "Contact Not Found @ "+ phoneNumber);
	  }

	  if(!cursor.isClosed()) {
	     cursor.close();
	  }  

	  return contactName;
	}
}
