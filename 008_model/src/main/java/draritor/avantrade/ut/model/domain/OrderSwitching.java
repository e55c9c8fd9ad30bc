/*
 * Wraps a list of Switching entries and derives an order number from the outgoing side of the
 * first one.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.List;

public class OrderSwitching implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Switching> switchings;

	public List<Switching> getSwitchings() {
		return switchings;
	}

	public void setSwitchings(List<Switching> switchings) {
		this.switchings = switchings;
	}
	
	/**
	 * Returns an empty string for a null or empty list. Otherwise it calls getSwitchingOut() on
	 * index 0 and reads that value's order number, so that value must be non-null.
	 */
	public String getOrderNo(){
		if(switchings != null && !switchings.isEmpty()){
			return switchings.get(0).getSwitchingOut().getOrderNo();
		}
		return "";
	}
	
	@Override
	public String toString() {
		return "OrderSwitching [switchings=" + switchings + "]";
	}
	
	
}
