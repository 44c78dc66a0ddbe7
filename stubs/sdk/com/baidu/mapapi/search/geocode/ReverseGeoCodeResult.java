/* Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address found at a point. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	AddressComponent detail;

	public String getAddress() {
		return detail == null ? null : detail.province + detail.city + detail.district + detail.street
				+ detail.streetNumber;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}

	public static class AddressComponent {
		public String city;
		public String district;
		public String province;
		public String street;
		public String streetNumber;
	}
}
