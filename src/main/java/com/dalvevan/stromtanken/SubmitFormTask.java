/*
 * Sends a URL-encoded form body by HTTP POST on a background thread and hands the reply to the UI
 * thread. The caller supplies the progress dialog, which onPostExecute dismisses first. The reply
 * is stored on the application object. A non-empty reply finishes the activity the application
 * records as current and is opened in SimpleWebActivity; a failed or empty one only shows a toast.
 */
package com.dalvevan.stromtanken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the registration form: objects[0] is the URL, objects[1] the form body. The answer page is
 * shown in SimpleWebActivity in place of the register screen; the progress dialog is dismissed
 * once the answer is in.
 */
public class SubmitFormTask extends AsyncTask<String, Void, String> {

	private ProgressDialog dialog;

	public SubmitFormTask(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected String doInBackground(String... objects) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(objects[0]).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// The body must already be URL-encoded. It is written as UTF-8 to match the charset
			// declared in the header.
			out.write(objects[1].getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Reads the reply in 4096-byte chunks until read returns -1 at end of stream.
			while ((read = in.read(buffer)) != -1) {
				answer.write(buffer, 0, read);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (IOException e) {
			// Any I/O error, including an error status raised by getInputStream, becomes null,
			// which onPostExecute treats like an empty reply.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		ApplicationContextProvider app = ApplicationContextProvider.instance();
		// Stored even when null, so a failed attempt replaces any earlier reply.
		app.setResponse(result);
		if (result == null || result.length() == 0) {
			Toast.makeText(app, "Die Anmeldung konnte nicht übermittelt werden.", Toast.LENGTH_LONG).show();
			return;
		}
		Activity register = app.getCurrentActivity();
		if (register != null) {
			register.finish();
		}
		Intent intent = new Intent(app, SimpleWebActivity.class);
		// The start comes from the application context, not an activity, which needs the new-task
		// flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ApplicationContextProvider.TITLE, "Anmeldung");
		intent.putExtra(ApplicationContextProvider.CONTENT, result);
		app.startActivity(intent);
	}
}
