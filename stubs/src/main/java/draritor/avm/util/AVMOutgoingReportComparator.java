// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.util;

import draritor.avm.domain.AVMOutgoingReport;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders outgoing reports by submission time, oldest first; reports without a time come last.
 */
public class AVMOutgoingReportComparator implements Comparator<AVMOutgoingReport>, Serializable {

	private static final long serialVersionUID = 1L;

	public int compare(AVMOutgoingReport first, AVMOutgoingReport second) {
		Date firstTime = first.getSubmittedTime();
		Date secondTime = second.getSubmittedTime();
		if (firstTime == null) {
			return secondTime == null ? 0 : 1;
		}
		if (secondTime == null) {
			return -1;
		}
		return firstTime.compareTo(secondTime);
	}
}
