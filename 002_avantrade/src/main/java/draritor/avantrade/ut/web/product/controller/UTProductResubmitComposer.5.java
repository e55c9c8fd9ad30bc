package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.ut.model.domain.ProductQuota;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;

public class UTProductResubmitComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface,
									UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface,
									UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface,
									UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface, UTProductEditCashAccountInterface, UTProductAddCashAccountInterface {

	/**
	 * Rebuilds the product quota records from the hidden labels held in the
	 * second cell (an Hbox) of each quota grid row.
	 */
	private List<ProductQuota> getQuotaArgs(Grid grid){
		List<ProductQuota> listQuota = new ArrayList<ProductQuota>();
		// With no rows component, an empty list is returned rather than null.
		if (grid.getRows()!=null) {
			List<Row> quotaRows = grid.getRows().getChildren();
			ProductQuota productQuota = null;
			for(Row row : quotaRows){
				productQuota = new ProductQuota();
				// The second cell of each row must be an Hbox whose Label children keep this fixed
				// order, with at least ten of them. Otherwise the cast or index lookup throws.
				Hbox hbox = (Hbox)row.getChildren().get(1);
					Label lblProductQuotaId            = (Label)hbox.getChildren().get(0);
					Label lblProductQuotaLevel         = (Label)hbox.getChildren().get(1);
					Label lblProductQuotaBranchId      = (Label)hbox.getChildren().get(2);
					Label lblSubscriptionQuotaAmount   = (Label)hbox.getChildren().get(4);
					Label lblRedemptionQuotaUnit       = (Label)hbox.getChildren().get(5);
					Label lblRedemptionQuotaAmount     = (Label)hbox.getChildren().get(6);
					Label lblUsedSubscriptionQuotaAmount = (Label)hbox.getChildren().get(7);
					Label lblUsedRedemptionQuotaUnit     = (Label)hbox.getChildren().get(8);
					Label lblUsedRedemptionQuotaAmount   = (Label)hbox.getChildren().get(9);
					// The ids must be UUID strings and the level must fit in a short. Otherwise
					// parsing throws and no list is returned.
					productQuota.setProductQuotaId(UUID.fromString(lblProductQuotaId.getValue()));
					productQuota.setQuotaLevel(new Short(lblProductQuotaLevel.getValue()));
					productQuota.setBranchId(UUID.fromString(lblProductQuotaBranchId.getValue()));

					// The used amounts are parsed without a blank check, so an empty or null label
					// throws here.
					productQuota.setCurrSubsAmount(new BigDecimal(lblUsedSubscriptionQuotaAmount.getValue()));
					productQuota.setCurrRedmUnit(new BigDecimal(lblUsedRedemptionQuotaUnit.getValue()));
					productQuota.setCurrRedmAmount(new BigDecimal(lblUsedRedemptionQuotaAmount.getValue()));
					// A blank quota label becomes null rather than zero: "" gives null, "1500.50"
					// gives 1500.50.
					if (lblSubscriptionQuotaAmount.getValue()!=null && !lblSubscriptionQuotaAmount.getValue().isEmpty()){
						productQuota.setSubsQuotaAmount(new BigDecimal(lblSubscriptionQuotaAmount.getValue()));
					}else{
						productQuota.setSubsQuotaAmount(null);
					}
					if (lblRedemptionQuotaUnit.getValue()!=null && !lblRedemptionQuotaUnit.getValue().isEmpty()){
						productQuota.setRedmQuotaUnit(new BigDecimal(lblRedemptionQuotaUnit.getValue()));
					}else{
						productQuota.setRedmQuotaUnit(null);
					}
					if (lblRedemptionQuotaAmount.getValue()!=null && !lblRedemptionQuotaAmount.getValue().isEmpty()){
						productQuota.setRedmQuotaAmount(new BigDecimal(lblRedemptionQuotaAmount.getValue()));
					}else{
						productQuota.setRedmQuotaAmount(null);
					}
				listQuota.add(productQuota);
			}
		}
		return listQuota;
	}

}
