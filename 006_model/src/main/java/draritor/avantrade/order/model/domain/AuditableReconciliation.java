/*
 * Wraps a list of row maps as AuditableTransaction objects. A null list leaves the wrapped list
 * empty, and getId returns the class itself, so every instance shares one id.
 */
package draritor.avantrade.order.model.domain;

import draritor.audit.Traversable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuditableReconciliation implements Traversable {

	private List<AuditableTransaction> auditableTransactions = new ArrayList<AuditableTransaction>();

	public AuditableReconciliation(List<Map<String, Object>> transactions) {

		if (transactions != null) {

			for (Map<String, Object> transaction : transactions) {

				auditableTransactions.add(new AuditableTransaction(transaction));
			}
		}
	}
	
	@Override
	public Object getId() {
		return this.getClass();
	}

	public List<AuditableTransaction> getAuditableTransactions() {
		return this.auditableTransactions;
	}

}
