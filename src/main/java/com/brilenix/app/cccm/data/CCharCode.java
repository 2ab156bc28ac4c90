/*
 * Immutable pair of one character and its code, one per input character from CStorage.getData.
 */
package com.brilenix.app.cccm.data;

public class CCharCode implements ICharCode {

	private final String mChar;
	private final String mCode;

	public CCharCode(String strChar, String strCode) {
		mChar = strChar;
		mCode = strCode;
	}

	@Override
	public String GetChar() {
		return mChar;
	}

	@Override
	public String GetCode() {
		return mCode;
	}
}
