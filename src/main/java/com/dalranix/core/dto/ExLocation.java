/*
 * Plain holder for a location: coordinates plus address parts, with a debug string and a joined
 * address.
 */
package com.dalranix.core.dto;

public class ExLocation {
	// 纬度
	public double lat;
	// 经度
	public double lng;

	public String country;
	public String countryCode;
	public String region;
	public String streetNumber;
	public String postalCode;
	public String city;
	public String area;
	public String street;
	public String formatAddress;

	public ExLocation() {

	}

	@Override
	public String toString() {
		return "ExLocation{lat=" + lat + ", lng=" + lng + ", country='" + country + "', countryCode='"
				+ countryCode + "', region='" + region + "', streetNumber='" + streetNumber
				+ "', postalCode='" + postalCode + "', city='" + city + "', area='" + area + "', street='"
				+ street + "', formatAddress='" + formatAddress + "'}";
	}

	/**
	 * Joins the trimmed parts from country down to street number with no separator and skips
	 * nulls. For example, country "中国 " and city "北京" give "中国北京", and all-null fields give an
	 * empty string.
	 */
	public String getAddress() {
		StringBuilder sb = new StringBuilder("");
		if (country != null) {
			sb.append(country.trim());
		}

		if (region != null) {
			sb.append(region.trim());
		}

		if (city != null) {
			sb.append(city.trim());
		}

		if (area != null) {
			sb.append(area.trim());
		}

		if (street != null) {
			sb.append(street.trim());
		}

		if (streetNumber != null) {
			sb.append(streetNumber.trim());
		}
		return sb.toString();
	}

}
