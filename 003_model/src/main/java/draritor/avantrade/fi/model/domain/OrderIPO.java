/*
 * Groups IPOOrder objects into one serializable batch and reports the order number of the first
 * order as the batch's order number.
 */
package draritor.avantrade.fi.model.domain;

import java.io.Serializable;
import java.util.List;

public class OrderIPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<IPOOrder> ipoOrders;

    public List<IPOOrder> getIPOOrders() {
        return ipoOrders;
    }

    public void setIPOOrders(List<IPOOrder> ipoOrders) {
        this.ipoOrders = ipoOrders;
    }

    public String getOrderNo()
    {
    	// Returns "" rather than null for a null or empty list; otherwise returns the first
    	// order's value, which may itself be null.
    	if (ipoOrders == null || ipoOrders.isEmpty()){
    		return "";
    	}
    	else{
    		return ipoOrders.get(0).getOrderNo();
    	}
    }

    @Override
    public String toString() {
        return "OrderIPO [ipoOrders=" + ipoOrders + "]";
    }

}
