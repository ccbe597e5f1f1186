/*
 * Builds the settings screen from an XML preference resource and adds one checkbox per partner,
 * sorted with PartnerComparator. The result-selection list shows the current mode as its summary.
 * Its listener parses the chosen value and stores the mode plus a radius or a result count in
 * ApplicationContextProvider. Toggling a partner checkbox updates that Partner object and the
 * partner table, then sets mapConfigChanged, which MyMapActivity checks in onRestart to clear and
 * redraw its markers.
 */
package com.dalvevan.stromtanken;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalvevan.stromtanken.objects.Partner;

import java.util.ArrayList;
import java.util.Collections;

public class MyPreferenceActivity extends SherlockPreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.my_preference_activity);

		// Get a reference to the application context
		final ApplicationContextProvider appDelegate = ApplicationContextProvider
				.instance();
		
		// set up the action bar
		getSupportActionBar().setTitle("Einstellungen");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		

		// initialize ergebnisse listview control
		final ListPreference prefErgebnisse = (ListPreference) findPreference("pref_key_ergebnisse");

		// initialize to the set selection state (radius, all results, specified
		// nr of results)
		if (appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_BY_RADIUS) {
			// The summary is a string resource found by name, so the radius must have a matching
			// entry; a radius of 20, for example, looks up "pref_ergebnisse_20km".
			prefErgebnisse.setSummary(appDelegate.getResources().getIdentifier(
					"pref_ergebnisse_" + appDelegate.getRadius() + "km", "string",
					appDelegate.getPackageName()));
		} else if (appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_BY_NOF_RESULTS) {
			prefErgebnisse.setSummary(appDelegate.getResources().getIdentifier(
					"pref_ergebnisse_" + appDelegate.getNofResults() + "anz", "string",
					appDelegate.getPackageName()));
		} else {
			prefErgebnisse.setSummary(R.string.pref_ergebnisse_all);
		}

		// set listener on the result selection box
		prefErgebnisse
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference pref,
							Object newValue) {
						// Get a reference to the application context
						final ApplicationContextProvider appDelegate = ApplicationContextProvider
								.instance();

						// Only the first character of the stored value is read as the selection
						// mode, so mode numbers must be single digits.
						appDelegate.setResultSelection(Integer
								.parseInt(newValue.toString().substring(0, 1)));
						if (appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_BY_RADIUS) {
							// Everything from index 2 on is the number, skipping the mode
							// character and the one character after it; a value whose tail is "50"
							// gives a radius of 50 and the summary "pref_ergebnisse_50km".
							appDelegate.setRadius(Integer.parseInt(newValue
									.toString().substring(2)));
							pref.setSummary(appDelegate
									.getResources()
									.getIdentifier(
											"pref_ergebnisse_"
													+ appDelegate.getRadius() + "km",
											"string",
											appDelegate.getPackageName()));
						} else if (appDelegate.getResultSelection() == ApplicationContextProvider.RESULT_SELECTION_BY_NOF_RESULTS) {
							appDelegate.setNofResults(Integer.parseInt(newValue
									.toString().substring(2)));
							pref.setSummary(appDelegate.getResources()
									.getIdentifier(
											"pref_ergebnisse_"
													+ appDelegate.getNofResults()
													+ "anz", "string",
											appDelegate.getPackageName()));
						} else {
							pref.setSummary(R.string.pref_ergebnisse_all);
						}

						// Returning true accepts the change, so the ListPreference keeps the newly
						// chosen value.
						return true;
					}
				});

		// initialize category
		final PreferenceCategory auswahl = (PreferenceCategory) findPreference("pref_key_cat_auswahl");
		
		// foreach partner
		final ArrayList<Partner> partners = new ArrayList<Partner>(appDelegate.partner.values());
		// Partners come from a map, so they are copied into a list and sorted to give the
		// checkboxes a stable order.
		Collections.sort(partners, new PartnerComparator());
		for (final Partner partner : partners) {
			// create the check box object
			final CheckBoxPreference partnerPref = new CheckBoxPreference(this);
			// The key carries the partner ident after a fixed prefix; the change listener strips
			// that prefix to look the partner up again in the shared partner map.
			partnerPref.setKey("partner_" + partner.ident);
			partnerPref.setChecked(true);
			partnerPref.setTitle(partner.name);
			partnerPref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// retrieve the actual partner
							final Partner partner = ApplicationContextProvider.instance().partner.get(preference.getKey().substring("partner_".length()));

							// store the new value into the object itself
							partner.setSelected((Boolean) newValue);

							// write to database
							ApplicationContextProvider.getDataBase().execute(
									"UPDATE partner SET selected='"
											+ (partner.isSelected() ? "1" : "0")
											+ "' WHERE id="
											+ DatabaseUtils.sqlEscapeString(partner.ident));
							
							// This makes the map activity rebuild its markers on its next update,
							// so the new partner filter shows up.
							ApplicationContextProvider.instance().mapConfigChanged = true;
							
							// Accepting the change lets the checkbox show the new checked state.
							return true;
						}
					});

			// add to category
			auswahl.addPreference(partnerPref);
		}
	}

	// item selected listener
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Only the action bar home button is handled, by closing this screen and returning to the
		// previous activity.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		// Every item is reported as handled, whichever it is.
		return true;
	}

}
