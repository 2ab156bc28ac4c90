/*
 * A character paired with its code string, one result row each.
 */
package com.brilenix.app.cccm.data;

public interface ICharCode {

	String GetChar();

	String GetCode();
}
