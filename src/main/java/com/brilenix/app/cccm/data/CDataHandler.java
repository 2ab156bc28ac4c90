/*
 * Carries CDataThread's reports to the UI thread. Each send becomes a Message whose what is the
 * report's ordinal and whose bundle holds the value under the report's name, for the callback to
 * read back.
 */
package com.brilenix.app.cccm.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Created on the UI thread with the screen as its callback; CDataThread sends through it.
 */
public class CDataHandler extends Handler {

	public CDataHandler(Handler.Callback callback) {
		super(callback);
	}

	/**
	 * value is a Float, an Integer, a String or null.
	 */
	public void send(Common.EThread eThread, Object value) {
		Message msg	= obtainMessage(eThread.ordinal());
		Bundle data	= msg.getData();
		if(value instanceof Float) {
			data.putFloat(eThread.toString(), (Float)value);
		}
		else if(value instanceof Integer) {
			data.putInt(eThread.toString(), (Integer)value);
		}
		else if(value instanceof String) {
			data.putString(eThread.toString(), (String)value);
		}
		// A null value sends the message with an empty bundle.
		sendMessage(msg);
	}
}
