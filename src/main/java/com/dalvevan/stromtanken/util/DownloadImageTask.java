/*
 * Downloads every partner logo in the background and then refreshes whichever screen is showing.
 * doInBackground reads the partner table. For each partner with a non-empty imgUrl, it stores the
 * image in the app files directory as ident plus the URL's extension, the path Partner.getLogo
 * reads. onPostExecute marks the map configuration as changed, updates the current list or map
 * activity, and dismisses the dialog handed over by DownloadDataTask.
 */
package com.dalvevan.stromtanken.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import com.dalvevan.stromtanken.ApplicationContextProvider;
import com.dalvevan.stromtanken.MyListActivity;
import com.dalvevan.stromtanken.MyMapActivity;
import com.dalvevan.stromtanken.objects.Partner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

class DownloadImageTask extends AsyncTask<Void, Void, Void> {
	
	@SuppressWarnings("unused")
	private static final String TAG = "DownloadImageTask";
	private ProgressDialog dialog;
	
	public DownloadImageTask(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Cursor resultPartner = ApplicationContextProvider.getDataBase().select("SELECT * FROM partner");
		while(resultPartner.moveToNext()) {
			Partner aPartner = new Partner(resultPartner);
			if(aPartner.imgUrl != null && !aPartner.imgUrl.equalsIgnoreCase("")) {
				downloadFromUrl(aPartner.imgUrl, aPartner.ident+aPartner.imageFileType());
			}
		}
		resultPartner.close();
		return null;
	}

	/**
	 * A bad URL, a path outside the files directory or a network error skips only this image, and
	 * the loop goes on with the next partner.
	 */
	private void downloadFromUrl(String imageURL, String fileName) {
		try {
			URL url = new URL(imageURL);
			File file = new File(ApplicationContextProvider.getContext().getFilesDir().getAbsoluteFile() + "/"+ fileName);
			// a file name from the feed must not lead out of the files dir
			if (!file.getCanonicalPath().startsWith(ApplicationContextProvider.getContext().getFilesDir().getCanonicalPath() + File.separator)) {
				return;
			}

			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();

			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			// The whole image is read into memory before the file is opened, so a failed read
			// leaves any earlier copy of the file untouched; the buffer starts at 50 bytes and
			// grows as needed.
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append(current);
				}
			} finally {
				bis.close();
			}

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
		} catch (IOException e) {
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		ApplicationContextProvider.instance().mapConfigChanged = true;
		Activity current = ApplicationContextProvider.instance().getCurrentActivity();
		if(current instanceof MyListActivity) ((MyListActivity) current).update();
		if(current instanceof MyMapActivity) ((MyMapActivity) current).update(true);
		// Dismissed only while still showing; the field is cleared afterwards and any exception
		// from dismiss is ignored.
		if (dialog.isShowing()) { 
			try {
				dialog.dismiss(); 
				dialog = null;
			} catch (Exception e) {
			}
		}
		
		super.onPostExecute(result);
	}
}
