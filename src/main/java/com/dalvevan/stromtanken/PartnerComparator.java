/*
 * Orders partners by delegating to Partner.compare, for sorting partner lists.
 */
package com.dalvevan.stromtanken;

import com.dalvevan.stromtanken.objects.Partner;

import java.util.Comparator;

public class PartnerComparator implements Comparator<Partner> {
	@Override
	public int compare(Partner lhs, Partner rhs) {
		return lhs.compare(rhs);
	}
}
