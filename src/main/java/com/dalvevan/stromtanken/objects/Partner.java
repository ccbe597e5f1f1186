/*
 * Holds one partner row from the local partner table: contact data, logo address and a selected
 * flag. The constructor copies the cursor's current row. getLogo loads the logo from the app files
 * directory under ident plus the extension from imageFileType, the same name the image download
 * task writes.
 */
package com.dalvevan.stromtanken.objects;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.dalvevan.stromtanken.ApplicationContextProvider;

import java.io.Serializable;

public class Partner implements Serializable {

	public String ident = null;
	public String name = null;
	public String strasse = null;
	public String plzOrt = null;
	public String telefon = null;
	public String fax = null;
	public String email = null;
	public String url = null;
	public String imgUrl = null;
	public String description = null;
	/**
	 * Read from an integer column, where only the value 1 counts as true.
	 */
	private boolean selected = true;

	public Partner(Cursor c) {
		ident = c.getString(c.getColumnIndex("id"));
		name = c.getString(c.getColumnIndex("name"));
		strasse = c.getString(c.getColumnIndex("strasse"));
		plzOrt = c.getString(c.getColumnIndex("plz_ort"));
		telefon = c.getString(c.getColumnIndex("telefon"));
		fax = c.getString(c.getColumnIndex("fax"));
		email = c.getString(c.getColumnIndex("email"));
		url = c.getString(c.getColumnIndex("url"));
		imgUrl = c.getString(c.getColumnIndex("imgUrl"));
		description = c.getString(c.getColumnIndex("description"));
		selected = c.getInt(c.getColumnIndex("selected")) == 1;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean sel) {
		this.selected = sel;
	}

	/**
	 * Returns the text from the last dot on, dot included, so "img/logo.png" gives ".png"; an
	 * empty imgUrl gives null, which getLogo treats as no logo.
	 */
	public String imageFileType() {
		return (imgUrl.length() != 0) ? imgUrl.substring(imgUrl.lastIndexOf(".")) : null;
	}

	/**
	 * Orders partners by name, ignoring case.
	 */
	public int compare(Partner p2) {
		return name.compareToIgnoreCase(p2.name);
	}

	public Drawable getLogo() {
		if(imageFileType() != null) {
			return Drawable.createFromPath(ApplicationContextProvider.getContext().getFilesDir().getAbsoluteFile() + "/" + ident + imageFileType());
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return ident + " " + name;
	}
}
