/*
 * Progress dialog for a data update: startUpdate runs a CDataThread whose messages come back
 * through a CDataHandler to handleMessage, which drives the bar and text as the startup screen
 * does. Unlike startup, a failure only shows a toast and leaves the dialog open. A finished load
 * dismisses the dialog and shows a success toast.
 */
package com.brilenix.app.cccm;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilenix.app.cccm.data.CDataHandler;
import com.brilenix.app.cccm.data.CDataThread;
import com.brilenix.app.cccm.data.CStorage;
import com.brilenix.app.cccm.data.Common;

public class CccmDialogUpdate extends Dialog implements Handler.Callback {
	
	private Context 	mContext				= null;
	private ProgressBar mProgressBar			= null;
	private TextView	mTextViewInformation	= null;
	/**
	 * Latest worker started by startUpdate; onKeyDown interrupts it.
	 */
	private Thread		mThread					= null;

	protected CccmDialogUpdate(Context context) {
		super(context);
		setContentView(R.layout.update_progress);
		
		mContext				= context;
		mTextViewInformation	= (TextView)findViewById(R.id.tvUpdateInfo);
		mProgressBar			= (ProgressBar)findViewById(R.id.pbUpdate);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the update thread, and super still dismisses the dialog.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			if(mThread != null) {
				mThread.interrupt();
			}
			showNotificationInActivity(R.string.update_usercancel, Toast.LENGTH_SHORT);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void startUpdate() {
		if(mTextViewInformation != null)
		{
			mTextViewInformation.setText(R.string.update_readytoupdate);
		}
		
		// start to load data
		CDataHandler handler	= new CDataHandler(this);
		// Each call starts a new thread and replaces this reference, so Back can interrupt only
		// the most recent one.
		mThread					= new CDataThread(handler, CStorage.getInstance(mContext), mContext, true);
		mThread.start();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Common.EThread	eThread = Common.convertIntToEThread(msg.what);
		
		switch(eThread)
		{
		case LoadPercent:
		{
			refreshLoadPercent(msg.getData().getFloat(eThread.toString()));
		} break;
		
		case LoadCountMax:
		{
			refreshLoadCountMax(msg.getData().getInt(eThread.toString()));
		} break;
		
		case LoadCountCur:
		{
			refreshLoadCountCur(msg.getData().getInt(eThread.toString()));
		} break;
		
		case LoadFinished:
		{
			showMainUI();
		} break;
		
		case Message: {
			refreshInformation(msg.getData().getString(eThread.toString()));
		} break;
		
		// All three failure kinds share one toast, and the dialog is not dismissed here.
		case BadConnect:
		case CantReadData:
		case CantWriteData: {
			showNotificationInActivity(R.string.update_failedtodownload, Toast.LENGTH_SHORT);
		} break;
		}
		
		return true;
	}
	
	protected void refreshLoadPercent(float fPercent) {
		if(mProgressBar != null)
		{
			mProgressBar.setMax(100);
			// Same scaling as the startup screen: a fraction of 0.5 gives progress 50 out of 100.
			mProgressBar.setProgress((int)(100 * fPercent));
		}
	}
	
	protected void refreshLoadCountMax(int iCountMax) {
		if(mProgressBar != null)
		{
			mProgressBar.setMax(iCountMax);
		}
	}
	
	protected void refreshLoadCountCur(int iCountCur) {
		if(mProgressBar != null)
		{
			mProgressBar.setProgress(iCountCur);
		}
	}
	
	protected void refreshInformation(String msg) {
		if(mTextViewInformation != null)
		{
			mTextViewInformation.setText(msg);
		}
	}
	
	protected void showMainUI() {
		// Dismisses first, then confirms success with a toast on the owning context.
		dismiss();
		showNotificationInActivity(R.string.update_success, Toast.LENGTH_SHORT);
	}

	private void showNotificationInActivity(int iTxtId, int iTime) {
		if(mContext != null) {
			Toast toast = Toast.makeText(mContext, iTxtId, iTime);
			toast.show();
		}
	}
}
