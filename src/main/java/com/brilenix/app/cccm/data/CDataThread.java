/*
 * Runs off the UI thread. The two files in getFilesDir are the only copy kept between starts.
 * CStorage gets the new map and version in one setData call, made only after every line has
 * parsed, so a failed or interrupted load leaves the old table in memory.
 */
package com.brilenix.app.cccm.data;

import android.content.Context;

import com.brilenix.app.cccm.DataFile;
import com.brilenix.app.cccm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the table and its version from the update server when update is true or the phone has
 * no table yet, keeps both in the app's files, then reads the table into CStorage. It reports
 * through the handler and ends with LoadFinished or one failure; interrupted, it ends silently.
 */
public class CDataThread extends Thread {

	private static final String URL = "http://updates.example/cccm/";

	private final CDataHandler	mHandler;
	private final CStorage		mStorage;
	private final Context		mContext;
	private final boolean		mUpdate;

	public CDataThread(CDataHandler handler, CStorage storage, Context context, boolean update) {
		mHandler	= handler;
		mStorage	= storage;
		mContext	= context;
		mUpdate		= update;
	}

	@Override
	public void run() {
		File table		= new File(mContext.getFilesDir(), "table");
		File version	= new File(mContext.getFilesDir(), "version");
		// Without update and with a saved table, the server is never contacted.
		if(mUpdate || !table.exists())
		{
			byte[] bytesVersion, bytesTable;
			try {
				sendMessage(R.string.info_download);
				// The version comes first and without progress; only the table's download drives
				// LoadPercent.
				bytesVersion	= DataFile.download(URL + "version", null);
				bytesTable		= DataFile.download(URL + "table", mHandler);
			} catch(IOException e) {
				mHandler.send(Common.EThread.BadConnect, null);
				return;
			}
			// Checked after both downloads and before any write, so an interrupt here leaves both
			// saved files as they were.
			if(isInterrupted()) {
				return;
			}
			try {
				write(version, bytesVersion);
				write(table, bytesTable);
			} catch(IOException e) {
				mHandler.send(Common.EThread.CantWriteData, null);
				return;
			}
		}

		try {
			sendMessage(R.string.info_load);
			// String.split drops trailing empty strings, so a final newline adds no line. An empty
			// file gives one empty line, which then fails the two-field check. Example: "中 0022\n国
			// 0948\n" gives 2 lines and LoadCountMax 2.
			String[] lines = read(table).split("\n");
			mHandler.send(Common.EThread.LoadCountMax, lines.length);
			Map<String, String> codes = new HashMap<String, String>();
			for(int i = 0; i < lines.length; i++)
			{
				if(isInterrupted()) {
					return;
				}
				// a line is a character, white space and its code
				String[] fields = lines[i].trim().split("\\s+");
				if(fields.length != 2) {
					throw new IOException("bad line " + (i + 1) + ": " + lines[i]);
				}
				// A character listed twice keeps its last code.
				codes.put(fields[0], fields[1]);
				mHandler.send(Common.EThread.LoadCountCur, i + 1);
			}
			// A failure reading the version also ends in CantReadData, with the old data kept.
			mStorage.setData(codes, read(version).trim());
		} catch(IOException e) {
			mHandler.send(Common.EThread.CantReadData, null);
			return;
		}
		mHandler.send(Common.EThread.LoadFinished, null);
	}

	private void sendMessage(int iStringId) {
		mHandler.send(Common.EThread.Message, Common.convertIdToString(mContext, iStringId));
	}

	private static void write(File file, byte[] bytes) throws IOException {
		try(OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	private static String read(File file) throws IOException {
		try(InputStream in = new FileInputStream(file)) {
			return new String(DataFile.readAll(in, -1, null), "UTF-8");
		}
	}
}
