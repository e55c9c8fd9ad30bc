/*
 * Sorts level-domain mappings by ascending level sequence, giving 1 when the first is higher and
 * -1 otherwise, equal sequences included.
 */
package draritor.avantrade.foundation.model.adapter;

import java.io.Serializable;
import java.util.Comparator;

public class AVMLevelDomainComparator implements Comparator<AVMLevelDomain>, Serializable {

	private static final long serialVersionUID = 883130442464204559L;

	@Override
	public int compare(AVMLevelDomain element1, AVMLevelDomain element2) {
		if (element1.getLevelSequence() > element2.getLevelSequence()) {
			return 1;
		}
		return -1;
	}

}
