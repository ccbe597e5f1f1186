/*
 * Lists places whose name contains a search query and lets the user pick one as the position. The
 * query comes from an ACTION_SEARCH intent or from the action-bar SearchView. Each time it is set,
 * update rebuilds two parallel lists, labels and coordinates, from the places table, always with a
 * current-position entry first. Choosing a row stores that label and location in
 * ApplicationContextProvider and closes the activity.
 */
package com.dalvevan.stromtanken;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class SearchListActivity extends SherlockListActivity {

	/**
	 * Stays null unless a search intent or a submitted query sets it; update treats null as an
	 * empty filter.
	 */
	private String mQuery;
	private SearchView mSearchView;
	/**
	 * Parallel to mLocations: entry i of one belongs to entry i of the other, and the adapter and
	 * click handler index both by row position.
	 */
	private ArrayList<String> mCities;
	private ArrayList<LatLng> mLocations;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list_activity_layout);
        getSupportActionBar().setTitle("Suche um ...");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
        }
        
        mCities = new ArrayList<String>();
        mLocations = new ArrayList<LatLng>();
        setListAdapter(new BaseAdapter(){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				ApplicationContextProvider appDelegate = ApplicationContextProvider.instance();
				if (row == null) {
					LayoutInflater inflater = LayoutInflater.from(appDelegate);
					row = inflater.inflate(android.R.layout.simple_list_item_1, null);
				}
				TextView title = (TextView) row.findViewById(android.R.id.text1);
				title.setText(mCities.get(position));
		        return row;
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0; the click handler uses the position instead.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return mLocations.get(position);
			}

			@Override
			public int getCount() {
				return mCities.size();
			}
        	
        });
        
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ApplicationContextProvider appDelegate = ApplicationContextProvider.instance();
				appDelegate.setPosition(mCities.get(position));
				// Position 0 is the current-position entry holding the last GPS fix.
				appDelegate.setLocation(mLocations.get(position), true);
				finish();
			}
        });
        update();
	}
    
    void update(){
	    // Both lists are cleared together to keep them aligned.
	    mCities.clear();
	    mLocations.clear();	
		
		mCities.add(ApplicationContextProvider.POSITION_CURRENT);
		mLocations.add(ApplicationContextProvider.getLastGPS());
		
		// single quotes are doubled so the query stays inside the SQL string literal
		String sql = "SELECT DISTINCT fullname AS _id, fullname,adm,latitude,longitude FROM places WHERE fullname like '%" 
				+ (mQuery == null ? "" : mQuery).replace("'", "''") + "%' AND fc='P'";
		Cursor resultCities = ApplicationContextProvider.getDataBase().select(sql);
		while (resultCities.moveToNext()) {
			// The label joins fullname and adm: fullname A and adm B give "A, B".
			mCities.add(resultCities.getString(resultCities.getColumnIndex("fullname"))+ ", " + resultCities.getString(resultCities.getColumnIndex("adm")));
			mLocations.add(new LatLng(resultCities.getDouble(resultCities.getColumnIndex("latitude")), resultCities.getDouble(resultCities.getColumnIndex("longitude"))));
		}
		// The lists were changed in place, so the adapter must be told to redraw.
		resultCities.close();
		((BaseAdapter)getListAdapter()).notifyDataSetChanged();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				mQuery = query;
				update();
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the SearchView's default handling; the list
				// refreshes only on submit.
				return false;
			}
		});
	    mSearchView.setQueryHint("Suche um ...");
	    // Fills the view with the current query without submitting it again.
	    mSearchView.setQuery(mQuery, false);
        mSearchView.setIconifiedByDefault(false);
        
        ApplicationContextProvider.instance().setupSearchView(mSearchView, this);       
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	 switch (item.getItemId()) {
         case android.R.id.home:
             finish();
         }
        return true;
    }

    
    
}
