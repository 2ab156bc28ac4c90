/*
 * Startup screen that shows load progress while a CDataThread works in the background, then hands
 * over to CccmActivityMain. The worker is given a CDataHandler built with this activity as its
 * Handler.Callback, so its progress, text and failure messages reach handleMessage. Each message
 * is routed to one refresh or dialog method. A connection or data failure leaves only a dialog
 * whose button ends the whole process.
 */
package com.brilenix.app.cccm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellazo.sdk.statitistics.GFAgent;
import com.brilenix.app.cccm.data.CDataHandler;
import com.brilenix.app.cccm.data.CDataThread;
import com.brilenix.app.cccm.data.CStorage;
import com.brilenix.app.cccm.data.Common;

public class CccmActivity extends Activity implements Handler.Callback {
	
	private ProgressBar mProgressBar			= null;
	private TextView	mTextViewInformation	= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup);
		
		mTextViewInformation	= (TextView) findViewById(R.id.uiTextViewInformation);
		mProgressBar			= (ProgressBar)findViewById(R.id.uiProgressBarPercent);
		
		GFAgent.setReportUncaughtExceptions(true);
		
		// start to load data
		CDataHandler handler	= new CDataHandler(this);
		// The false flag here differs from the true passed by CccmDialogUpdate for an update.
		Thread		 thd		= new CDataThread(handler, CStorage.getInstance(this), this, false);
		thd.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GFAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// msg.what is mapped back to an EThread, and each payload is read from the Bundle under
		// that constant's string form, so the sender must use the same key.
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
		
		case Message:
		{
			refreshInformation(msg.getData().getString(eThread.toString()));
		} break;
		
		case BadConnect:
		{
			showBadConnectionDialog();
		} break;
		
		case CantReadData:
		case CantWriteData:
		{
			showBadDataDialog();
		} break;
		}
		
		// Always reports the message as handled, including kinds with no case here.
		return true;
	}
	
	/**
	 * Progress arrives as a fraction: 0.425 sets max 100 and progress (int)42.5 = 42, truncating
	 * rather than rounding; it also overrides any max set by refreshLoadCountMax.
	 */
	protected void refreshLoadPercent(float fPercent) {
		if(mProgressBar != null)
		{
			mProgressBar.setMax(100);
			mProgressBar.setProgress((int)(100 * fPercent));
		}
	}
	
	/**
	 * Count mode: the item total becomes the scale and refreshLoadCountCur sets raw positions, so
	 * max 250 with current 50 fills one fifth.
	 */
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
	
	/**
	 * Finishing right after starting the main screen keeps this startup screen off the back stack.
	 */
	protected void showMainUI() {		
		startActivity(new Intent(this, CccmActivityMain.class));
		finish();
	}
	
	/**
	 * Both failure dialogs offer only a quit button, so startup never continues past a failure.
	 */
	protected void showBadConnectionDialog() {
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle(R.string.downloadfailed_title)
		.setMessage(R.string.downloadfailed_content)
		.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				closeApp();
			}
		}).create().show();
	}
	
	protected void showBadDataDialog() {
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle(R.string.dataloadfailed_title)
		.setMessage(R.string.dataloadfailed_content)
		.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				closeApp();
			}
		}).create().show();
	}
	
	protected void closeApp() {
		finish();
		super.onDestroy();
		System.exit(0);
	}
			
}
