/*
 * Shows a registration form with text fields for personal and address data, a title spinner, a
 * home-provider spinner filled from the shared partner collection, and a terms checkbox. Every
 * field edit and checkbox change rechecks whether all fields are filled and the box is ticked, and
 * enables or disables the submit button accordingly. On submit, the zip code, birthday and email
 * are checked against patterns. If they pass, the form is URL-encoded into a body and handed with
 * the target URL to a SubmitFormTask while a progress dialog is shown.
 */
package com.dalvevan.stromtanken;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalvevan.stromtanken.objects.Partner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for all text fields and the checkbox, so each change goes through
 * isSubmitEnabled.
 */
public class RegisterActivity extends SherlockActivity implements TextWatcher, CompoundButton.OnCheckedChangeListener {
	Spinner mTitle;
	Spinner mHomeprovider;
	EditText mFirstname;
	EditText mLastname;
	EditText mStreet;
	EditText mStreetNumber;
	EditText mZip;
	EditText mCity;
	EditText mBirthday;
	EditText mPhone;
	EditText mEmail;
	Button mSubmit;
	
	/**
	 * Index i here matches position i of the home-provider spinner, and the submit handler relies
	 * on that.
	 */
	ArrayList<Partner> mPartners;
	/**
	 * All boxes in this list must be ticked before submit; onCreate adds only the terms box.
	 */
	ArrayList<CheckBox> mCheckboxes;
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.register_activity_layout);
        ApplicationContextProvider.instance().setCurrentActivity(this);
        
        getSupportActionBar().setTitle("Anmeldung");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Sorted with PartnerComparator before the spinner names are built, so the list and the
        // spinner share one order.
        mPartners = new ArrayList<Partner>(ApplicationContextProvider.instance().partner.values());
        Collections.sort(mPartners, new PartnerComparator());
        
        mFirstname = (EditText)findViewById(R.id.firstname);
        mFirstname.addTextChangedListener(this);
        
        mLastname = (EditText)findViewById(R.id.lastname);
        mLastname.addTextChangedListener(this);
        
        mStreet = (EditText)findViewById(R.id.street);
        mStreet.addTextChangedListener(this);
        
        mStreetNumber = (EditText)findViewById(R.id.number);
        mStreetNumber.addTextChangedListener(this);
        
        mZip = (EditText)findViewById(R.id.zip);
        mZip.addTextChangedListener(this);
        
        mCity = (EditText)findViewById(R.id.city);
        mCity.addTextChangedListener(this);

        mBirthday = (EditText)findViewById(R.id.birthday);
        mBirthday.addTextChangedListener(this);

        mPhone = (EditText)findViewById(R.id.phone);
        mPhone.addTextChangedListener(this);
        
        mEmail = (EditText)findViewById(R.id.email);
        mEmail.addTextChangedListener(this);

        mCheckboxes = new ArrayList<CheckBox>();
        mCheckboxes.add((CheckBox)findViewById(R.id.agb));
        mCheckboxes.get(0).setOnCheckedChangeListener(this);
        
        ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(this
              , R.layout.spinner_prompt ,android.R.id.text1, ApplicationContextProvider.instance().getResources().getStringArray(R.array.title_values));
        titleAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        mTitle = (Spinner)findViewById(R.id.title);
        mTitle.setAdapter(titleAdapter);
        
        List<String> partnerNameArray = new ArrayList<String>();
        // Names are added in mPartners order, so a spinner position equals a list index.
        for (Partner partner: mPartners){
        	partnerNameArray.add(partner.name);
        }
        
        ArrayAdapter<String> homeproviderAdapter = new ArrayAdapter<String>(this
              , R.layout.spinner_prompt ,android.R.id.text1, partnerNameArray);
        homeproviderAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice); 
        mHomeprovider = (Spinner)findViewById(R.id.homeprovider);
        mHomeprovider.setAdapter(homeproviderAdapter);
        
        Button datenschutz = (Button) findViewById(R.id.datenschutz);
        datenschutz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApplicationContextProvider.getContext(), SimpleWebActivity.class);
	            // Android requires this flag when an activity is started from a context that is
	            // not an Activity, as it is here through ApplicationContextProvider.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.putExtra(ApplicationContextProvider.CONTENT, ApplicationContextProvider.instance().getString(R.string.datenschutz));
	            intent.putExtra(ApplicationContextProvider.TITLE, "Datenschutz");
	            ApplicationContextProvider.instance().startActivity(intent);
			}
		});
        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If input is invalid, isInputCorrect has already turned the bad fields red and
				// nothing is sent.
				if(isInputCorrect()){
					String urlString = "https://www.ich-tanke-strom.com/anmeldung/";
					StringBuffer body = new StringBuffer();
					// Uri.encode percent-encodes reserved characters, so an & typed into a street
					// name cannot split off a new parameter.
					body.append("emob-form_send=1");
					body.append("&agb_accepted=1");
					body.append("&anrede=" + Uri.encode(String.valueOf(mTitle.getSelectedItem())));
					body.append("&vorname=" + Uri.encode(mFirstname.getText().toString()));
					body.append("&nachname=" + Uri.encode(mLastname.getText().toString()));
					body.append("&strasse=" + Uri.encode(mStreet.getText().toString()));
					body.append("&hausnummer=" + Uri.encode(mStreetNumber.getText().toString()));
					body.append("&plz=" + Uri.encode(mZip.getText().toString()));
					body.append("&ort=" + Uri.encode(mCity.getText().toString()));
					body.append("&geburtsdatum=" + Uri.encode(mBirthday.getText().toString()));
					body.append("&telefon=" + Uri.encode(mPhone.getText().toString()));
					body.append("&email=" + Uri.encode(mEmail.getText().toString()));
					// The spinner position indexes mPartners directly because both were built in
					// the same order; the partner's ident is sent, not its displayed name.
					body.append("&partnerversorgung[]=" + Uri.encode(mPartners.get(mHomeprovider.getSelectedItemPosition()).ident));
					
					String[] objects  = {  urlString, body.toString() };
					ProgressDialog dialog = new ProgressDialog(RegisterActivity.this);
					dialog.setMessage("Anmeldung wird übermittelt... ");
					// Touches outside the dialog do not cancel it while the task runs.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					SubmitFormTask task = new SubmitFormTask(dialog);
					task.execute(objects);
				}
			}
		});
        
    }
    
    
    /**
     * Up closes the activity; every item, handled or not, is reported as consumed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == android.R.id.home){
    		finish();
    	}
        return true;
    }
    
    @Override
	public void afterTextChanged(Editable editable) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on each keystroke in any of the nine fields, so the button follows the current
		// input.
		mSubmit.setEnabled(isSubmitEnabled());
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mSubmit.setEnabled(isSubmitEnabled());
	}


	/**
	 * Returns false if any of the nine text fields is null or empty; otherwise the checkboxes
	 * decide.
	 */
	private boolean isSubmitEnabled() {
		boolean enabled = true;
		if(mFirstname.getText() == null || mFirstname.getText().length() == 0 ||
			mLastname.getText() == null || mLastname.getText().length() == 0 ||
			mStreet.getText() == null || mStreet.getText().length() == 0 ||
			mStreetNumber.getText() == null || mStreetNumber.getText().length() == 0 ||
			mZip.getText() == null || mZip.getText().length() == 0 ||
			mCity.getText() == null || mCity.getText().length() == 0 ||
			mBirthday.getText() == null || mBirthday.getText().length() == 0 ||
			mPhone.getText() == null || mPhone.getText().length() == 0 ||
			mEmail.getText() == null || mEmail.getText().length() == 0){
			enabled  = false;
		}
		
		if(enabled){
			// Each pass overwrites enabled, so the result is the state of the last box in the
			// list. With only the terms box, that is whether it is ticked. An empty list would
			// leave it false.
			enabled  = false;
			for (CheckBox checkbox : mCheckboxes) {
				if(checkbox.isChecked()) {
					enabled = true;
				}else{
					enabled = false;
				}
			}
		}
		return enabled;
	}
	
	/**
	 * Checks all three patterns without stopping at the first failure, so each bad field turns red
	 * and each good one is reset to black. Returns true only if all three match.
	 */
	private boolean isInputCorrect(){
		boolean check  = true; 
		// Pattern.matches needs the whole text to match: 12345 passes, 1234 and 123456 fail.
		if(!Pattern.matches("[0-9][0-9][0-9][0-9][0-9]", mZip.getText())){
			  mZip.setTextColor(Color.RED); 
			  check = false;
		}else{
			mZip.setTextColor(Color.BLACK); 
		}
		
		// Expects two digits, separator, two digits, separator, four digits, as in 24.12.1985. The
		// separators are unescaped dots and so match any character.
		if(!Pattern.matches("[0-3][0-9].[0-1][0-9].[1-2][0-9][0-9][0-9]", mBirthday.getText())){
			  mBirthday.setTextColor(Color.RED); 
			  check = false;
		} else{
			mBirthday.setTextColor(Color.BLACK);
		}
		
		if(!Pattern.matches(".+@.+\\.[A-Za-z]{2}[A-Za-z]*", mEmail.getText())){
			  mEmail.setTextColor(Color.RED); 
			  check = false;
		}else{
			mEmail.setTextColor(Color.BLACK);
		}
		return check;
	}
}
