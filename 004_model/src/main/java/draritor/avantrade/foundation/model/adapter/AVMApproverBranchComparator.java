/*
 * Sorts approver branches by ascending level sequence, returning 1 when the first is higher and -1
 * otherwise, equal sequences included.
 */
package draritor.avantrade.foundation.model.adapter;

import java.io.Serializable;
import java.util.Comparator;

public class AVMApproverBranchComparator implements Comparator<AVMApproverBranch>, Serializable {
	private static final long serialVersionUID = 8285309734444016815L;

	@Override
	public int compare(AVMApproverBranch o1, AVMApproverBranch o2) {
		if (o1.getLevelSequence() > o2.getLevelSequence()) 	{
			return 1;
		}
		return -1;
	}
	
}
