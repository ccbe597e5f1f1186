/*
 * The start under Robolectric, which is this app's host here: it starts the stand-in feed and
 * registration server, launches the manifest's launcher activity as Android would (following a
 * hand-over to another screen), lets the first sync finish, and prints what the screen shows.
 * Run it with the README's start command.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		FeedServer server = FeedServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
			intent.setClassName(app, launcher.activityInfo.name);
			Activity activity = null;
			while (intent != null) {
				System.out.println("[start] " + intent.getComponent().getShortClassName());
				// Each activity in the chain is built and resumed while the one before it stays
				// resumed, unlike Android, which pauses the previous activity when a new one comes
				// to the front.
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				awaitSync();
				intent = shadowOf(app).getNextStartedActivity();
			}
			print(activity);
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper until no progress dialog is left showing, for 60 seconds at most. */
	private static void awaitSync() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		} while (progressShowing() && System.currentTimeMillis() < end);
	}

	private static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static void print(Activity activity) {
		System.out.println("[screen] " + activity.getClass().getSimpleName());
		ActionBar bar = activity instanceof SherlockFragmentActivity ? ((SherlockFragmentActivity) activity).getSupportActionBar()
				: activity instanceof SherlockListActivity ? ((SherlockListActivity) activity).getSupportActionBar() : null;
		if (bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			System.out.println("[screen] action bar: " + bar.getSelectedNavigationIndex() + " of Karte, Satellit, Hybrid, Liste");
		} else if (bar != null) {
			System.out.println("[screen] action bar: " + bar.getTitle());
		}
		if (activity instanceof SherlockFragmentActivity) {
			SupportMapFragment map = (SupportMapFragment) ((SherlockFragmentActivity) activity).getSupportFragmentManager().findFragmentById(
					activity.getResources().getIdentifier("mapview", "id", activity.getPackageName()));
			if (map != null) {
				System.out.println("[screen] map with " + map.getMap().getMarkers().size() + " markers, camera " + map.getMap().getCamera());
				for (Marker marker : map.getMap().getMarkers()) {
					System.out.println("[screen]   " + marker);
				}
			}
		}
		printTexts(activity.getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				System.out.println("[screen] dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " - " + shadowOf((AlertDialog) dialog).getMessage());
			}
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[screen] text: " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
