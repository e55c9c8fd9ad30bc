package draritor.avantrade.foundation.model.domain;

/**
 * Both values are Integer wrappers. Either may be null when unset, and no range is checked here.
 */
public class SuspensionType {

    private Integer subscription;
    private Integer redemption;

    /**
     * @return the subscription
     */
    public Integer getSubscription() {
        return subscription;
    }

    /**
     * @param subscription the subscription to set
     */
    public void setSubscription(Integer subscription) {
        this.subscription = subscription;
    }

    /**
     * @return the redemption
     */
    public Integer getRedemption() {
        return redemption;
    }

    /**
     * @param redemption the redemption to set
     */
    public void setRedemption(Integer redemption) {
        this.redemption = redemption;
    }

	@Override
	public String toString() {
		return "SuspensionType{" +
				"subscription=" + subscription +
				", redemption=" + redemption +
				'}';
	}
}
