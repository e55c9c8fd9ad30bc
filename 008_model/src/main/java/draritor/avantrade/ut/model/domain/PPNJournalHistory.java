/*
 * Declares no properties, only a fixed serialization id, so an instance carries nothing Java code
 * can read.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;

/**
 * Parameter of TransactionMapper.updatePPNJournalData. Its columns are bound by the mapped
 * statement; no code reads them through this class.
 */
public class PPNJournalHistory implements Serializable {
	private static final long serialVersionUID = 1L;
}
