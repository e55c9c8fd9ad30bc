/*
 * Two plain constants, maintenance and transaction, with no code or label attached.
 */
package draritor.avantrade.foundation.model.constant;

public enum ActivityType {
	MAINTENANCE,
	TRANSACTION
}
