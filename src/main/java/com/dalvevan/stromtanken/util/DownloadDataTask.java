/*
 * Downloads the text of one URL off the UI thread and writes it into the local database while a
 * progress dialog is shown. onPostExecute passes the text to saveXMLToDatabase on the UI thread.
 * There, each element below the root names a table and is inserted when no row with its id exists,
 * or updated otherwise. Stations and the in-memory partner map are then reloaded. Last,
 * DownloadImageTask is started with the same dialog and closes it, so the dialog stays up through
 * the image downloads.
 */
package com.dalvevan.stromtanken.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;

import com.dalvevan.stromtanken.ApplicationContextProvider;
import com.dalvevan.stromtanken.objects.Partner;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class DownloadDataTask extends AsyncTask<String, Void, String> {
	
	@SuppressWarnings("unused")
	private static final String TAG = "DownloadDataTask";
	private ProgressDialog dialog;

	public DownloadDataTask(Activity activity) {
		dialog = new ProgressDialog(activity);
	}
	
	@Override
	protected void onPreExecute() {
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("Tankstellen werden abgerufen... ");
		dialog.show();
	}

	/**
	 * Only urls[0] is fetched; on an IOException content stays null and is passed on as is.
	 */
	@Override
	protected String doInBackground(String... urls) {
		String content = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(urls[0]);
			HttpResponse responseGet = client.execute(get);  
			content = EntityUtils.toString(responseGet.getEntity());
		} catch ( IOException e ) {
		}
		return content;
	}

	@Override
	protected void onPostExecute(String result) {
		saveXMLToDatabase(result);
		super.onPostExecute(result);
	}

	/**
	 * Wraps a name in double quotes and doubles any inner quote, so a tag named a"b becomes "a""b"
	 * and is used as one SQL identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Any parse or SQL exception ends the row loop early but is swallowed, so the reloads after
	 * the try block still run.
	 */
	private void saveXMLToDatabase(String xml) {

		//create the factory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		DataBaseManager dbm = DataBaseManager.instance();

		try {
			//use factory to get an instance of document builder
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			// external entities and DTDs named in the feed are read as empty, never fetched
			dBuilder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// a failed download yields null, which is parsed as empty input
			Document doc =  dBuilder.parse(new InputSource(new StringReader(xml == null ? "" : xml)));

			// each child of the root is one table row
			Element eElement = doc.getDocumentElement();
			NodeList nl = eElement.getChildNodes();
			Node node;
			for(int i=0; i<nl.getLength(); i++) {
				node = nl.item(i); 	
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) node;
					// A row is matched by the text of the first id element found below it; single
					// quotes in it are doubled to fit the SQL string literal.
					NodeList ids = e.getElementsByTagName("id"); 
					String ident = ids.item(0).getTextContent().replace("'", "''");
					String sql = "SELECT count(*) zaehler FROM "+quoteIdentifier(node.getNodeName())+" WHERE id='"+ident+"'";
					Cursor result = dbm.select(sql);
					result.moveToFirst();
					// zaehler is the number of rows already holding this id, so 0 leads to an
					// insert and anything else to an update.
					int zaehler = result.getInt(result.getColumnIndex("zaehler"));
					result.close();
					if(zaehler == 0){
						// Column names and values are built in step, and every value is written as
						// a quoted string. For example,
						// <partner><id>7</id><name>X</name></partner> yields INSERT INTO "partner"
						// ("id","name",selected) VALUES ('7','X','1').
						StringBuffer sqInsert = new StringBuffer("INSERT INTO " +quoteIdentifier(node.getNodeName()) +" (");
						StringBuffer sqValues = new StringBuffer(") VALUES (");
						NodeList columns = node.getChildNodes();
						for(int j=0; j<columns.getLength(); j++) {
							Node column = columns.item(j);
							if(column.getNodeType() == Node.ELEMENT_NODE) {
								sqInsert.append(quoteIdentifier(column.getNodeName())+",");
								sqValues.append("'"+column.getTextContent().replace("'", "''")+"',");
							}
						}
						// Only newly inserted partners get selected set to 1. The update branch
						// never sets selected, so an existing row keeps its stored value.
						if(node.getNodeName().equalsIgnoreCase("partner")) {
							sqInsert.append("selected,");
							sqValues.append("'1',");							
						}
						// Removes the trailing comma left by the last appended column.
						sqInsert.delete(sqInsert.length()-1, sqInsert.length());
						sqValues.delete(sqValues.length()-1, sqValues.length());
						sqValues.append(")");
						sql = sqInsert.toString() + sqValues.toString();
						dbm.execute(sql);
					} else {
						StringBuffer sqUpdate = new StringBuffer("UPDATE " +quoteIdentifier(node.getNodeName()) +" SET ");
						NodeList columns = node.getChildNodes();
						for(int j=0; j<columns.getLength(); j++) {
							Node column = columns.item(j);
							// The id is left out of SET because the WHERE clause already matches
							// on it.
							if(column.getNodeType() == Node.ELEMENT_NODE && !column.getNodeName().equalsIgnoreCase("id")) {
								sqUpdate.append(quoteIdentifier(column.getNodeName())+"='"+column.getTextContent().replace("'", "''") +"',");
							}
						}
						sqUpdate.delete(sqUpdate.length()-1, sqUpdate.length());
						sqUpdate.append("WHERE id='"+ident+"'");
						sql = sqUpdate.toString();
						dbm.execute(sql);
					}
				}
			}
		} catch ( ParserConfigurationException e ) {
		} catch (SAXException e) {
		} catch (IOException e) {
		} catch (SQLException e) {
		}

		// Called only after every row of the feed has been written.
		ApplicationContextProvider.instance().updateStations();

		ApplicationContextProvider app = ApplicationContextProvider.instance();
		// The map is cleared and refilled from the whole table, keyed by ident, so it matches the
		// database, including partners absent from this feed; Station.title reads from it.
		app.partner.clear();
		Cursor resultPartner = ApplicationContextProvider.getDataBase().select("SELECT * FROM partner");
		while(resultPartner.moveToNext()) {
			Partner aPartner = new Partner(resultPartner);
			app.partner.put(aPartner.ident,aPartner);
		}
		resultPartner.close();

		(new DownloadImageTask(dialog)).execute();
	}
}
