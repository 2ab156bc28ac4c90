/*
 * Report kinds shared by CDataThread and the screens, plus small conversions from ordinals and
 * resource IDs.
 */
package com.brilenix.app.cccm.data;

import android.content.Context;

public class Common {

	/**
	 * What CDataThread reports. It travels as msg.what (the ordinal), its payload in the message's
	 * bundle under the constant's name.
	 */
	public enum EThread {
		LoadPercent, LoadCountMax, LoadCountCur, LoadFinished, Message, BadConnect, CantReadData, CantWriteData
	}

	public static EThread convertIntToEThread(int iWhat) {
		// Inverse of ordinal(); a number outside 0..7 throws ArrayIndexOutOfBoundsException.
		return EThread.values()[iWhat];
	}

	public static String convertIdToString(Context context, int iStringId) {
		return context.getString(iStringId);
	}
}
