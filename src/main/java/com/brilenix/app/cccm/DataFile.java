/*
 * Fetches files from the update server over HTTP and reads byte streams to the end. download opens
 * the connection and passes its stream and the announced length to readAll, which copies in
 * 4096-byte chunks and reports the fraction read so far. isLatest downloads a short version text
 * and compares it with the version that CStorage holds.
 */
package com.brilenix.app.cccm;

import com.brilenix.app.cccm.data.CDataHandler;
import com.brilenix.app.cccm.data.CStorage;
import com.brilenix.app.cccm.data.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The files of the update server.
 */
public class DataFile {

	/**
	 * True when url+name on the server holds the version that the loaded table came with; false
	 * when it differs or the server can't be reached.
	 */
	public static boolean isLatest(String url, String name) {
		try {
			// The body is decoded as UTF-8 and trimmed, so a trailing newline from the server
			// still matches. Before any table is loaded, getVersion gives null and the answer is
			// false.
			return new String(download(url + name, null), "UTF-8").trim().equals(CStorage.getVersion());
		} catch(IOException e) {
			return false;
		}
	}

	/**
	 * An error answer throws. With a handler, the progress goes to it as LoadPercent.
	 */
	public static byte[] download(String url, CDataHandler handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		// getInputStream throws for an error status, and finally still disconnects on both success
		// and failure.
		try(InputStream in = conn.getInputStream()) {
			// getContentLength is -1 when the server sends no length, and that turns progress off
			// in readAll.
			return readAll(in, conn.getContentLength(), handler);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * iLength is the expected size, or -1 when unknown (no progress is sent then).
	 */
	public static byte[] readAll(InputStream in, int iLength, CDataHandler handler) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read blocks until some bytes arrive or the stream ends. At the end it returns -1, which
		// stops the loop.
		for(int n; (n = in.read(buffer)) > 0; )
		{
			out.write(buffer, 0, n);
			if(handler != null && iLength > 0) {
				// Example: after 8192 of 16384 bytes, this sends 0.5.
				handler.send(Common.EThread.LoadPercent, (float)out.size() / iLength);
			}
		}
		return out.toByteArray();
	}
}
