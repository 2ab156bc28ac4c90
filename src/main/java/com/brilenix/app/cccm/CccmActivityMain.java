/*
 * Main search screen: text typed into the input is looked up through CStorage and the matches are
 * shown in a list, with an ad banner added below. The options menu opens help, version, feedback
 * and update dialogs, or quits. An update first decides on a worker thread whether to run, then
 * shows the managed CccmDialogUpdate dialog, which starts the download each time it is shown.
 * While the screen is stopped or sent to the back, a status-bar notification with id 0 leads back
 * to it, and onResume cancels it.
 */
package com.brilenix.app.cccm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.vellazo.sdk.statitistics.GFAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.brilenix.app.cccm.data.CStorage;
import com.brilenix.app.cccm.data.Common;
import com.brilenix.app.cccm.ui.CResultListAdapter;

import java.util.HashSet;
import java.util.Set;

public class CccmActivityMain extends Activity implements View.OnClickListener {

	/**
	 * Ad targeting words handed to the AdRequest; being a HashSet, a word added twice is kept
	 * once.
	 */
	private Set<String>        mKeywords			= null;
	private NotificationManager mNotificationManager= null;
	private Notification		mNotification		= null;
	
	private EditText	mEditTextInputChar		= null;
	private Button		mButtonToFind			= null;
	private ListView	mListViewResult			= null;
	private ListAdapter mListAdapterResult		= null;
	private AdView 		mAdView					= null;
	private AdRequest	mAdRequest				= null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		mKeywords = new HashSet<String>();
		mKeywords.add("电码");
		mKeywords.add("旅游");
		mKeywords.add("签证");
		mKeywords.add("高考");
		mKeywords.add("visa");
		mKeywords.add("abroad");
		mKeywords.add("travel");
		
		mNotificationManager	= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mButtonToFind			= (Button)findViewById(R.id.btnFind);
		mButtonToFind.setOnClickListener(this);
		mListViewResult			= (ListView)findViewById(R.id.lvResult);
		// The adapter is still null here, so the list stays empty until the first search in
		// onClick builds one.
		mListViewResult.setAdapter(mListAdapterResult);
		mEditTextInputChar		= (EditText)findViewById(R.id.edtInputChar);
		mEditTextInputChar.setText(R.string.none);
		
		// show ads
        mAdView		= new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        // The banner is added in code to the end of the root LinearLayout, after the views from
        // the layout file.
        LinearLayout layout = (LinearLayout)findViewById(R.id.llMainRoot);
        layout.addView(mAdView);
        mAdRequest	= new AdRequest();
        mAdRequest.setKeywords(mKeywords);
        mAdView.loadAd(mAdRequest);
        
        // GFAgent SDK
        GFAgent.setReportUncaughtExceptions(true);
        
        // if first run
        if(CStorage.getInstance(this).getFirstRun())
        {
        	// Shown automatically on first run; afterwards it appears only from the version menu
        	// item.
        	showVersionRightAlertDialog();
        }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		CccmDialogUpdate dialog = null;
		switch(id) {
		case R.layout.update_progress:
		{
			// the update is started in onPrepareDialog
			dialog = new CccmDialogUpdate(this);
			dialog.setTitle(R.string.update_title);
		} break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id)
		{
		case R.layout.update_progress:
		{
			CccmDialogUpdate dialogUpdate = (CccmDialogUpdate)dialog;
			if(dialogUpdate != null)
			{
				dialogUpdate.startUpdate();
			}
		} break;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true, so the menu is shown, only when an inflater is available.
		boolean  ret		= false;
		MenuInflater 	minf= getMenuInflater();
		
		if(minf != null) {
			minf.inflate(R.menu.menu, menu);
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Any route that stops the screen posts the notification; onResume cancels it again.
	 */
	@Override
	public void onStop() {
		showNotification();
		super.onStop();
	}
	
	@Override
	public void onResume() {
		hideNotification();
		super.onResume();
		GFAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean onKeyDown	= true;
		// Home and Back do not close the screen: a notification is posted, the task goes to the
		// background, and the result of moveTaskToBack is returned as the handled flag.
		if(KeyEvent.KEYCODE_HOME == keyCode 
		|| KeyEvent.KEYCODE_BACK == keyCode) {
			showNotification();
			onKeyDown = moveTaskToBack(true);
		}
		else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		
		return onKeyDown;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		
		switch(item_id)
		{
		case R.id.update:
		{
			showUpdateAlertDialog();
		} break;
		
		case R.id.help:
		{
			showHelpAlertDialog();
		} break;
		
		case R.id.version:
		{
			showVersionRightAlertDialog();
		} break;
		
		case R.id.feedback:
		{
			showFeedbackDialog();
		} break;
		
		case R.id.exit:
		{
			closeApp();
		} break;
		}
		
		// Every item, known or not, is reported as handled.
		return true;
	}
	
	@Override
	public void onDestroy() {
		// The ad view is released before the activity's own teardown.
		if(mAdView != null)
		{
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		Editable ea	= mEditTextInputChar.getText();
		// Empty input leaves the current results untouched; otherwise a new adapter replaces the
		// old one and the field is cleared for the next query.
		if(ea.toString().length() > 0)
		{
			mListAdapterResult	= new CResultListAdapter(this, CStorage.getInstance(this).getData(ea.toString()));
			mListViewResult.setAdapter(mListAdapterResult);
			ea.clear();
		}
	}
	
	protected void showFeedbackDialog() {
		GFAgent.onStartFeedbackActivity(this);
	}
	
	protected void showVersionRightAlertDialog() {
		View view = View.inflate(this, R.layout.view_version, null);
		if(view != null) {
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(R.string.versionright_title)
			.setView(view)
			.setPositiveButton(R.string.close, null)
			.create().show();
		}
	}
	
	protected void showHelpAlertDialog() {
		View view = View.inflate(this, R.layout.view_help, null);
		if(view != null) {
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(R.string.help_title)
			.setView(view)
			.setPositiveButton(R.string.close, null)
			.create().show();
		}
	}
	
	protected void showUpdateAlertDialog() {
		View view = View.inflate(this, R.layout.update, null);
		if(view != null) {
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(R.string.update_title)
			.setView(view)
			.setPositiveButton(R.string.updatebtn_forceupdate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					toUpdate(true);
				}
			}).setNeutralButton(R.string.updatebtn_trytoupdate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					toUpdate(false);
				}
			}).setNegativeButton(R.string.cancel, null).create().show();
		}
	}
	
	protected void createNotification() {
		// Built once and reused by every later showNotification.
		if(mNotification == null)
		{
			mNotification = new Notification();
			mNotification.icon 		= R.drawable.ic_launcher;
			mNotification.tickerText= Common.convertIdToString(this, R.string.taskback_info);
			
			Intent intent = new Intent(this, getClass());
			// SINGLE_TOP with this class means tapping the notification reuses the instance
			// already on top instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			mNotification.setLatestEventInfo(
                this,
                Common.convertIdToString(this, R.string.taskback_title),
                Common.convertIdToString(this, R.string.taskback_content),
                pendingIntent
			);
		}
	}
	
	protected void showNotification() {
		createNotification();
		if(mNotificationManager != null && mNotification != null)
		{
			// Id 0 must match the cancel call in hideNotification.
			mNotificationManager.notify(0, mNotification);
		}
	}
	
	protected void hideNotification() {
		mNotificationManager.cancel(0);
	}
	
	protected void closeApp() {
		finish();
		onDestroy();
		System.exit(0);
	}
	
	/**
	 * forceUpdate skips the version check. Otherwise the update runs only when DataFile.isLatest
	 * returns false. The check runs on its own thread.
	 */
	protected void toUpdate(final boolean forceUpdate) {
		new Thread() {
			@Override
			public void run() {
				// When forceUpdate is true, || short-circuits and isLatest is never called.
				final boolean update = forceUpdate || !DataFile.isLatest("http://updates.example/cccm/", "version");
				// The decision is posted back with runOnUiThread because dialogs and toasts must
				// be shown from the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(update) {
							toUpdateData();
						}
						else {
							showNotificationInActivity(R.string.update_alreadylatest, Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}.start();
	}
	
	private void showNotificationInActivity(int iTxtId, int iTime) {
		// The toast uses the application context rather than this activity.
		Context context = getApplicationContext();        
		if(context != null) {
			Toast toast = Toast.makeText(context, iTxtId, iTime);
			toast.show();
		}
	}
	
	protected void toUpdateData() {
		// The layout id doubles as the dialog id: the first call goes through onCreateDialog, and
		// every call goes through onPrepareDialog, which starts the update.
		showDialog(R.layout.update_progress);
	}

}
