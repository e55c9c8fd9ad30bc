/*
 * Wraps a list of RSP entries, keeps the list reference it is given, and prints that list in
 * toString.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.List;

public class OrderRSP implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<RSP> rsps;

	public List<RSP> getRSPs() {
		return rsps;
	}

	public void setRsps(List<RSP> rsps) {
		this.rsps = rsps;
	}
	
	@Override
	public String toString() {
		return "OrderRSP [rsps=" + rsps + "]";
	}
}
