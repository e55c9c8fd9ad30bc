/*
 * Orders Privilege objects ascending by the natural order of their permission ids; a null
 * permission id on the first argument throws NullPointerException.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.entity.model.domain.Privilege;

import java.io.Serializable;
import java.util.Comparator;

/**
 * utility untuk sort Privilege
 */
public class PrivilegeComparator implements Comparator<Privilege>, Serializable {

	private static final long serialVersionUID = -5812009325508218630L;

	@Override
	public int compare(Privilege privilege1, Privilege privilege2) {
		return privilege1.getPermissionId().compareTo(privilege2.getPermissionId());
	}

}
