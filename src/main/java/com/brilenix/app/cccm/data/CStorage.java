/*
 * Holds the character-to-code map and its version for the whole app, behind a static instance tied
 * to the application context. CDataThread replaces both through setData from its own thread.
 * Because the fields are volatile, readers on other threads see the new references.
 */
package com.brilenix.app.cccm.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The code table in memory, one per app. CDataThread fills it; the screens read it.
 */
public class CStorage {

	private static CStorage sInstance = null;

	private final Context				mContext;
	private volatile Map<String, String> mCodes		= new HashMap<String, String>();
	private volatile String				mVersion	= null;

	private CStorage(Context context) {
		mContext = context;
	}

	public static synchronized CStorage getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context replaces the instance and drops its loaded table; the
		// same context keeps it.
		if(sInstance == null || sInstance.mContext != app)
		{
			sInstance = new CStorage(app);
		}
		return sInstance;
	}

	/**
	 * The version that the loaded table came with, or null before a table is loaded.
	 */
	public static synchronized String getVersion() {
		return sInstance == null ? null : sInstance.mVersion;
	}

	void setData(Map<String, String> codes, String version) {
		mCodes		= codes;
		mVersion	= version;
	}

	/**
	 * True on the app's first run only; the answer is kept across restarts.
	 */
	public boolean getFirstRun() {
		SharedPreferences prefs	= mContext.getSharedPreferences("cccm", Context.MODE_PRIVATE);
		boolean firstRun		= prefs.getBoolean("firstRun", true);
		if(firstRun)
		{
			// commit writes synchronously, so every later call, even after a restart, reads false.
			prefs.edit().putBoolean("firstRun", false).commit();
		}
		return firstRun;
	}

	/**
	 * One entry per character of text, in order; a character that the table lacks gets "".
	 */
	public ICharCode[] getData(String text) {
		List<ICharCode> result = new ArrayList<ICharCode>();
		// Steps by code point, so a character outside the BMP, stored as two chars, stays one
		// entry. Example: "中x" gives 中, then x with "".
		for(int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1))
		{
			String strChar = new String(Character.toChars(text.codePointAt(i)));
			String strCode = mCodes.get(strChar);
			result.add(new CCharCode(strChar, strCode == null ? "" : strCode));
		}
		return result.toArray(new ICharCode[0]);
	}
}
