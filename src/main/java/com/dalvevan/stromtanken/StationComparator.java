/*
 * Orders stations by delegating to Station.compare, for use in sorting.
 */
package com.dalvevan.stromtanken;

import com.dalvevan.stromtanken.objects.Station;

import java.util.Comparator;

class StationComparator implements Comparator<Station> {

	@Override
	public int compare(Station lhs, Station rhs) {
		return lhs.compare(rhs);
	}

}
