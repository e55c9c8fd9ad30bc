/*
 * Declares no properties of its own, only a fixed serialization id, so an instance carries nothing
 * Java code can read.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;

/**
 * Header of a management fee calculation, passed to and returned by ManagementFeeMapper. Its
 * columns are bound by the mapped statements; no code reads them through this class.
 */
public class ManagementFeeHdr implements Serializable {
	private static final long serialVersionUID = 1L;
}
