/*
 * Base for Robolectric tests that drive the app end to end against a local FeedServer. Before each
 * test the server starts and AsyncTasks run inline. After each test it stops, and the static
 * singletons of DataBaseManager and Synchro are reset by reflection. Helpers start activities from
 * intents as the system would, keep their controllers for later restarts, take the next intent the
 * app fired, and read or write the database directly.
 */
package com.dalvevan.stromtanken;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;

import com.dalvevan.stromtanken.util.DataBaseManager;
import com.dalvevan.stromtanken.util.Synchro;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import stubs.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts screens as Android does and runs the app's tasks to their end. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static because every helper is static. Cleared after each test so no activity from an
	 * earlier test is kept.
	 */
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<Activity, ActivityController<?>>();
	private FeedServer server;

	@Before
	public void startServerAndRunTasksInline() throws Exception {
		server = FeedServer.start();
		// Background work runs on the calling thread at once. Results still reach onPostExecute
		// only when the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The app's singletons outlive one test's application in the shared sandbox. */
	@After
	public void stopServerAndForgetSingletons() throws Exception {
		server.stop();
		CONTROLLERS.clear();
		// Both classes hold their singleton in a static field named sInstance. Nulling it makes
		// the next instance() call build a new one against the next test's application.
		for (Class<?> c : new Class<?>[] { DataBaseManager.class, Synchro.class }) {
			Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	static ApplicationContextProvider app() {
		return ApplicationContextProvider.instance();
	}

	/**
	 * Returns the integer in the first column of the first row, with each argument bound as a
	 * string. For example, count("SELECT value FROM config WHERE key=?", "radius") gives 25 on a
	 * new database. An empty result makes getInt throw, since moveToFirst found no row.
	 */
	static int count(String sql, Object... args) {
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = String.valueOf(args[i]);
		}
		Cursor cursor = ApplicationContextProvider.getDataBase().getReadableDatabase().rawQuery(sql, values);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	static void write(String sql, Object... args) {
		ApplicationContextProvider.getDataBase().getWritableDatabase().execSQL(sql, args);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		// Takes the first launcher activity this package declares.
		ResolveInfo launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		return start(main.setClassName(app(), launcher.activityInfo.name));
	}

	/** Builds the activity that an intent names, as the system would on startActivity. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			// Keyed by the activity instance so restart can find its controller again.
			CONTROLLERS.put(controller.get(), controller);
			// Lets work the activity posted during setup finish before the test inspects it.
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Back to a screen that another one covered. */
	static void restart(Activity activity) {
		// Runs the covered activity through pause, stop, restart, start and resume, so whatever it
		// does on coming back to the front runs.
		CONTROLLERS.get(activity).pause().stop().restart().start().resume();
		idle();
	}

	/** The next screen the app asked for, started. */
	static <T extends Activity> T next() {
		// Takes the oldest started intent not yet taken from the shadow application's queue.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		return start(intent);
	}
}
