package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.TransactionForNotification;

import java.util.List;

/**
 * Each method name is the id of a mapped statement in the namespace of this interface. Renaming a
 * method or adding an overload breaks the binding.
 */
public interface TransactionNotificationMapper {
	/**
	 * List all transaction for Notification Batch.
	 * @param parameters to be used in query.
	 * @return List of TransactionForNotification
	 */
	List<TransactionForNotification> listTransactionForNotification(Object[] parameters);
	
	/**
	 * List all switch in transaction for Notification Batch.
	 * @param parameters to be used in query.
	 * @return List of TransactionForNotification
	 */
	List<TransactionForNotification> listSwiTransactionForNotification(Object[] parameters);
}
