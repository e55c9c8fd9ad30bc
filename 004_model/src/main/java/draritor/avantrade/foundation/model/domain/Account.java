/*
 * Serializable grouping of a customer's CIF and id with its investment and settlement account
 * lists. The setters keep the given lists by reference and the getters return them as stored, so
 * changes made through either side show in the other. Unset lists stay null rather than empty.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class Account implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cif;
	private UUID customerId;
	private List<InvestmentAccount> investmentAccounts;
	private List<SettlementAccount> settlementAccounts;

	public String getCif() {
		return cif;
	}

	public void setCif(String cif) {
		this.cif = cif;
	}

	public UUID getCustomerId() {
		return customerId;
	}

	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}

	public List<InvestmentAccount> getInvestmentAccounts() {
		return investmentAccounts;
	}

	public void setInvestmentAccounts(List<InvestmentAccount> investmentAccounts) {
		this.investmentAccounts = investmentAccounts;
	}

	public List<SettlementAccount> getSettlementAccounts() {
		return settlementAccounts;
	}

	public void setSettlementAccounts(List<SettlementAccount> settlementAccounts) {
		this.settlementAccounts = settlementAccounts;
	}
}
