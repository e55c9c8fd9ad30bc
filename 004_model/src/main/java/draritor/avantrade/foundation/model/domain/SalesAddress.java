/*
 * Extends Address with an address type code and display texts for city, province and country, each
 * stored as passed without trimming.
 */
package draritor.avantrade.foundation.model.domain;

public class SalesAddress extends Address {
	private static final long serialVersionUID = 1L;
	private Short addressType;
	
	private String cityValue;

	private String provinceValue;

	private String countryValue;
	
	public Short getAddressType() {
		return addressType;
	}

	public void setAddressType(Short addressType) {
		this.addressType = addressType;
	}
	
	

	public String getCityValue() {
		return cityValue;
	}

	public void setCityValue(String cityValue) {
		this.cityValue = cityValue;
	}

	public String getProvinceValue() {
		return provinceValue;
	}

	public void setProvinceValue(String provinceValue) {
		this.provinceValue = provinceValue;
	}

	public String getCountryValue() {
		return countryValue;
	}

	public void setCountryValue(String countryValue) {
		this.countryValue = countryValue;
	}

	@Override
	public String toString() {
		// Prints only the four fields added here; since super.toString() is not called, none of
		// the inherited Address fields appear.
		return "SalesAddress [addressType=" + addressType + ", cityValue=" + cityValue + ", provinceValue="
				+ provinceValue + ", countryValue=" + countryValue + "]";
	}
	
	

}
