/*
 * Groups one investment manager's id and full name with the list of SubscriptionMoneyTransfer
 * records for that manager. The constructor and setter store the list reference as given, and the
 * getter returns that same reference, so changes made through either side are visible to both.
 * Serializing an order also requires the list implementation itself to be serializable.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class SubscriptionMoneyTransferOrder implements Serializable {
	
	private UUID invManagerId;
	private String invManagerFullName;
	/**
	 * Package-private, unlike the other fields, so classes in this package can reach the list
	 * directly without the getter.
	 */
	List<SubscriptionMoneyTransfer> subscriptionMoneyTransferList;

	/**
	 * The only constructor needs all three values; there is no no-argument form.
	 */
	public SubscriptionMoneyTransferOrder(UUID invManagerId, String invManagerFullName,
			List<SubscriptionMoneyTransfer> subscriptionMoneyTransferList) {
		super();
		this.invManagerId = invManagerId;
		this.invManagerFullName = invManagerFullName;
		this.subscriptionMoneyTransferList = subscriptionMoneyTransferList;
	}

	public UUID getInvManagerId() {
		return invManagerId;
	}

	public void setInvManagerId(UUID invManagerId) {
		this.invManagerId = invManagerId;
	}

	public String getInvManagerFullName() {
		return invManagerFullName;
	}

	public void setInvManagerFullName(String invManagerFullName) {
		this.invManagerFullName = invManagerFullName;
	}

	public List<SubscriptionMoneyTransfer> getSubscriptionMoneyTransferList() {
		return subscriptionMoneyTransferList;
	}

	public void setSubscriptionMoneyTransferList(List<SubscriptionMoneyTransfer> subscriptionMoneyTransferList) {
		this.subscriptionMoneyTransferList = subscriptionMoneyTransferList;
	}

}
