/*
 * Groups the asset transfers of one order. Both the order number and the audit id come from the
 * first transfer only.
 */
package draritor.avantrade.order.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.constant.ModuleGroup;

import java.io.Serializable;
import java.util.List;

public class OrderAssetTransfer implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private List<AssetTransfer> assetTransfers;

	public List<AssetTransfer> getAssetTransfers() {
		return assetTransfers;
	}

	public void setAssetTransfers(List<AssetTransfer> assetTransfers) {
		this.assetTransfers = assetTransfers;
	}

	public String getOrderNo() {
		String orderNo = "";
		// A null or empty list gives an empty order number. Otherwise the first transfer's
		// moduleId must be non-null, or equalsIgnoreCase throws. A module matching neither value
		// also leaves the order number empty.
		if (assetTransfers != null && !assetTransfers.isEmpty()) {
			if (assetTransfers.get(0).getModuleId().equalsIgnoreCase(ModuleGroup.UT_TRANSACTION.getValue())) {
				orderNo = assetTransfers.get(0).getUTAssetTransferOut().getOrderNo();
			} else if (assetTransfers.get(0).getModuleId().equalsIgnoreCase(ModuleGroup.FI_TRANSACTION.getValue())) {
				orderNo = assetTransfers.get(0).getFIAssetTransferOut().getOrderNo();
			}
		}

		return orderNo;
	}

	@Override
	public Object getId() {

		// Requires at least one transfer: a null list throws NullPointerException and an empty one
		// throws IndexOutOfBoundsException.
		return this.assetTransfers.get(0).getAssetTransferId();
	}
}
