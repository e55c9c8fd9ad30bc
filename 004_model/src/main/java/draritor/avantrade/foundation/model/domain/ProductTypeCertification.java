/*
 * Adds a nullable Short expireAlertPeriod to whatever LookupDetail holds.
 */
package draritor.avantrade.foundation.model.domain;

public class ProductTypeCertification extends LookupDetail {   										

	private static final long serialVersionUID = 1L;
	private Short expireAlertPeriod;

	public Short getExpireAlertPeriod() {
		return expireAlertPeriod;
	}

	public void setExpireAlertPeriod(Short newExpireAlertPeriod) {
		expireAlertPeriod = newExpireAlertPeriod;
	}

	    @Override
	    public String toString() {
        // Reports only expireAlertPeriod; inherited state does not appear because super.toString()
        // is not called.
        return "ProductTypeCertification [" +
        	"expireAlertPeriod=" + expireAlertPeriod +
        	"]";
    }
}
