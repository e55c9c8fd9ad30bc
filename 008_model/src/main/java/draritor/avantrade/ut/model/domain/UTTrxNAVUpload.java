/*
 * Carries parsed NAV rows, one list per array slot, and a UUID per date, on top of FileUpload's
 * fields. setNavs is the only way to set the size.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.FileUpload;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UTTrxNAVUpload extends FileUpload {

	private static final long serialVersionUID = 1L;

	/**
	 * An equal Date replaces the earlier UUID, and an unknown date returns null.
	 */
	private Map<Date, UUID> fundPriceGroupId = new HashMap<Date, UUID>();
	private List<Object>[] navs;
	private int size;

	public UUID getFundPriceGroupId(Date date) {
		return fundPriceGroupId.get(date);
	}

	public void setFundPriceGroupId(Date date, UUID fundPriceGroupId) {
		this.fundPriceGroupId.put(date, fundPriceGroupId);
	}

	public List<Object>[] getNavs() {
		return navs;
	}

	public void setNavs(List<Object>[] navs) {
		this.navs = navs;
		// A null array throws here after navs is already null, so size keeps its old value.
		this.size = navs.length;
	}

	public int getSize() {
		return size;
	}
}
