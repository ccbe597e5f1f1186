/*
 * Checks the registration form opened from the map's menu. Submit depends on all nine text fields
 * and the terms box. A bad postcode, birthday or e-mail turns those fields red and nothing is
 * posted; this is seen as no registrations file written by FeedServer. A valid form is posted with
 * every field, the form closes, the progress dialog goes away and the server's answer is shown in
 * SimpleWebActivity. The privacy link also opens there.
 */
package com.dalvevan.stromtanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.FeedServer;

public class RegisterTest extends AppTestBase {

	/**
	 * Same order as the values in fill.
	 */
	static final int[] FIELDS = { R.id.firstname, R.id.lastname, R.id.street, R.id.number, R.id.zip, R.id.city, R.id.birthday,
			R.id.phone, R.id.email };

	static RegisterActivity open() {
		shadowOf(launch()).clickMenuItem(R.id.action_register);
		return next();
	}

	static void fill(Activity form, String zip, String birthday, String email) {
		// The street holds "&" and "ß" to check they reach the server intact through form
		// encoding.
		String[] values = { "Anna", "Muster", "Markt & Hauptstraße", "3a", zip, "Augsburg", birthday, "0821 123", email };
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
		}
	}

	static String page(WebView view) {
		// The HTML string last passed to loadDataWithBaseURL.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void submitTurnsOnOnlyWithEveryFieldFilledAndTheBoxTicked() {
		RegisterActivity form = open();
		assertFalse(form.mSubmit.isEnabled());
		fill(form, "86150", "24.12.1980", "anna@example.org");
		// Every field is filled but the box is unticked, so submit stays off.
		assertFalse(form.mSubmit.isEnabled());
		((CheckBox) form.findViewById(R.id.agb)).setChecked(true);
		assertTrue(form.mSubmit.isEnabled());
		form.mPhone.setText("");
		assertFalse(form.mSubmit.isEnabled());
	}

	@Test
	public void wrongPostcodeBirthdayOrEmailTurnRedAndNothingIsSent() throws Exception {
		// Deleted first so only this test's post could create the file.
		Files.deleteIfExists(FeedServer.REGISTRATIONS);
		RegisterActivity form = open();
		// A four-digit postcode, a birthday with one-digit day and month, and an e-mail whose
		// domain has no dot are each rejected.
		fill(form, "8615", "1.1.1980", "anna@example");
		((CheckBox) form.findViewById(R.id.agb)).setChecked(true);
		form.mSubmit.performClick();
		idle();
		assertEquals(Color.RED, form.mZip.getCurrentTextColor());
		assertEquals(Color.RED, form.mBirthday.getCurrentTextColor());
		assertEquals(Color.RED, form.mEmail.getCurrentTextColor());
		assertFalse(form.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(Files.exists(FeedServer.REGISTRATIONS));
	}

	@Test
	public void aValidFormReachesTheSiteAndItsAnswerIsShown() throws Exception {
		Files.deleteIfExists(FeedServer.REGISTRATIONS);
		RegisterActivity form = open();
		fill(form, "86150", "24.12.1980", "anna@example.org");
		((Spinner) form.findViewById(R.id.homeprovider)).setSelection(1);
		((CheckBox) form.findViewById(R.id.agb)).setChecked(true);
		form.mSubmit.performClick();
		idle();

		String sent = new String(Files.readAllBytes(FeedServer.REGISTRATIONS), StandardCharsets.UTF_8);
		// "anrede=Herr" is expected although the test never sets it, so it is the form's initial
		// choice. Spinner index 1 is sent as partnerversorgung[]=1.
		for (String field : new String[] { "anrede=Herr", "vorname=Anna", "nachname=Muster", "strasse=Markt & Hauptstraße", "hausnummer=3a",
				"plz=86150", "ort=Augsburg", "geburtsdatum=24.12.1980", "telefon=0821 123", "email=anna@example.org",
				"partnerversorgung[]=1", "agb_accepted=1" }) {
			assertTrue(field, sent.contains(field));
		}
		assertTrue(form.isFinishing());
		// The progress dialog handed to SubmitFormTask has been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		SimpleWebActivity answer = next();
		assertTrue(page((WebView) answer.findViewById(R.id.webview)).contains("Herr Anna Muster, Ihre Anmeldung mit dem Heimatversorger Lechwerk Strom"));
		// The stored response and the loaded page are the same string.
		assertEquals(app().getResponse(), page((WebView) answer.findViewById(R.id.webview)));
	}

	@Test
	public void datenschutzShowsThePrivacyText() {
		open().findViewById(R.id.datenschutz).performClick();
		SimpleWebActivity privacy = next();
		assertEquals(app().getString(R.string.datenschutz), page((WebView) privacy.findViewById(R.id.webview)));
	}
}
