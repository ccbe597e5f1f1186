/*
 * Owns the app's SQLite database file through a lazily created singleton helper. When the file is
 * first created, onCreate builds the config, partner, station and places tables, seeds nine config
 * keys with defaults and loads places from a semicolon-separated asset. Callers run raw SQL
 * through select and execute, both on the writable database.
 */
package com.dalvevan.stromtanken.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvevan.stromtanken.ApplicationContextProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's SQLite database: config, partner, station and places. The config rows exist from the
 * start, because ApplicationContextProvider's setters only UPDATE them.
 */
public class DataBaseManager extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "stromtanken.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PLACES_FILE = "places.csv";

	private static DataBaseManager sInstance = null;

	private DataBaseManager() {
		super(ApplicationContextProvider.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DataBaseManager instance() {
		if (sInstance == null) {
			sInstance = new DataBaseManager();
		}
		return sInstance;
	}

	/**
	 * Returns an open cursor, which the caller must close.
	 */
	public Cursor select(String sql) {
		return getWritableDatabase().rawQuery(sql, null);
	}

	public void execute(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE config (key TEXT PRIMARY KEY, value TEXT)");
		// The selected column defaults to 1, so a partner inserted without it counts as selected.
		db.execSQL("CREATE TABLE partner (id TEXT PRIMARY KEY, name TEXT, strasse TEXT, plz_ort TEXT, telefon TEXT, fax TEXT, "
				+ "email TEXT, url TEXT, imgUrl TEXT, description TEXT, selected INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE station (id TEXT PRIMARY KEY, partner_id TEXT, street TEXT, plz TEXT, city TEXT, "
				+ "latitude REAL, longitude REAL, parking_spaces_car INTEGER, parking_spaces_no_car INTEGER, "
				+ "parking_spaces_zweirad INTEGER, parking_spaces_no_zweirad INTEGER, plug_schuko INTEGER, "
				+ "plug_cee_blau INTEGER, plug_cee_rot INTEGER, plug_mennekes INTEGER, description TEXT, "
				+ "kostenpflichtig INTEGER, kostenDesc TEXT, paymentWays TEXT)");
		// Rows loaded from the asset always get 'P' in fc.
		db.execSQL("CREATE TABLE places (fullname TEXT, adm TEXT, latitude REAL, longitude REAL, fc TEXT)");

		// lastSync lies far in the past, so the first start syncs.
		String[][] config = { { "display", "0" }, { "mapType", "0" },
				{ "position", ApplicationContextProvider.POSITION_CURRENT },
				{ "latitude", "48.38909" }, { "longitude", "10.90097" }, { "resultSelection", "0" },
				{ "radius", "25" }, { "nofResults", "10" }, { "lastSync", "2000-01-01-00-00" } };
		for (String[] row : config) {
			db.execSQL("INSERT INTO config (key, value) VALUES (?, ?)", row);
		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ApplicationContextProvider.getContext().getAssets().open(PLACES_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line needs exactly four fields, bound to fullname, adm, latitude and
				// longitude. Java's split drops trailing empty strings, so "a;b;c;" gives three
				// fields and is skipped, like any other count.
				String[] place = line.split(";");
				if (place.length == 4) {
					db.execSQL("INSERT INTO places (fullname, adm, latitude, longitude, fc) VALUES (?, ?, ?, ?, 'P')", place);
				}
			}
			reader.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
