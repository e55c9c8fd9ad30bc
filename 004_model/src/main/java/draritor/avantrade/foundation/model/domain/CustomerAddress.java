/*
 * Customer address that extends Address with a Short addressType code; toString wraps Address's
 * own text followed by that code.
 */
package draritor.avantrade.foundation.model.domain;

public class CustomerAddress extends Address {
	private static final long serialVersionUID = 1L;
	
	private Short addressType;

	public Short getAddressType() {
		return addressType;
	}

	public void setAddressType(Short addressType) {
		this.addressType = addressType;
	}

	@Override
	public String toString() {
		return "CustomerAddress [address= "+super.toString()+", addressType=" + addressType + "]";
	}
	

}
