package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.ProductQuota;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;

public class UTProductTabCreateComposer extends CommonComposer implements
	UTProductSearchBranchComposerCallerInterface, 
	UTSearchScheduleSetupPopupCallerInterface, 
	UTCutOffPopupEditCallerInterface, 
	UTDisbursementEditCallerInterface,
	UTProductFeeStructurePopupCallerInterface,
	UTProductEditFeeStructurePopupCallerInterface,
	UTSearchQuotaManagementPopupCallerInterface, 
	UTRegionQuotaEditCallerInterface, 
	UTAreaQuotaEditCallerInterface, 
	UTBranchQuotaEditCallerInterface,
	UTProductAddCashAccountInterface,
	UTProductEditCashAccountInterface
{
	private Radiogroup rgrOfferingPeriod;
	private DateboxRefined dtbStartOfferingPeriod;
	private DateboxRefined dtbIssueDate;
	private Grid gridFeeStructure;
	private Label errEmptyFeeStructure;
	private Label errEffectiveDateNotSameIssuedDate;
	private Label errEffectiveDateNotSameStartOfferingPeriod;
	
	/**This method is used to get Product Quota from Grid and return it as ProductQuota List
	 * 
	 * 	@param Grid grid
	 * 	@return List of Product Quota
	 * */
	private List<ProductQuota> getQuotaArgs(Grid grid){
		List<ProductQuota> listQuota = new ArrayList<ProductQuota>();
		
		// A grid with no rows component yields an empty list.
		if (grid.getRows() != null) {
			Row row = null;
			
			Hbox hbox = null;
			
			Label lblProductQuotaId = null; Label lblProductQuotaLevel = null;
			Label lblProductQuotaBranchId = null; Label lblSubscriptionQuotaAmount = null;
			Label lblRedemptionQuotaUnit = null; Label lblRedemptionQuotaAmount = null; 
			Label lblUsedSubscriptionQuotaAmount = null;
			Label lblUsedRedemptionQuotaUnit = null; Label lblUsedRedemptionQuotaAmount = null;

			ProductQuota productQuota = null;

			List<Row> quotaRows = grid.getRows().getChildren();

			for (Object obj : quotaRows) {

				row = (Row) obj;

				productQuota = new ProductQuota();

				// Each row's second child must be an Hbox whose labels sit at fixed positions. The
				// label at index 3 is never read, so reordering the row's children shifts every
				// field.
				hbox = (Hbox) row.getChildren().get(1);

				lblProductQuotaId = (Label) hbox.getChildren().get(0);
				lblProductQuotaLevel = (Label) hbox.getChildren().get(1);
				lblProductQuotaBranchId = (Label) hbox.getChildren().get(2);
				lblSubscriptionQuotaAmount = (Label) hbox.getChildren().get(4);
				lblRedemptionQuotaUnit = (Label) hbox.getChildren().get(5);
				lblRedemptionQuotaAmount = (Label) hbox.getChildren().get(6);
				lblUsedSubscriptionQuotaAmount = (Label) hbox.getChildren().get(7);
				lblUsedRedemptionQuotaUnit = (Label) hbox.getChildren().get(8);
				lblUsedRedemptionQuotaAmount = (Label) hbox.getChildren().get(9);
				// Id and branch labels must hold UUID text, or UUID.fromString throws
				// IllegalArgumentException.
				productQuota.setProductQuotaId(UUID.fromString(lblProductQuotaId.getValue()));
				productQuota.setQuotaLevel(new Short(lblProductQuotaLevel.getValue()));
				productQuota.setBranchId(UUID.fromString(lblProductQuotaBranchId.getValue()));
				// Used amounts are parsed without an empty check, so an empty label throws
				// NumberFormatException here.
				productQuota.setCurrSubsAmount(new BigDecimal(lblUsedSubscriptionQuotaAmount.getValue()));
				productQuota.setCurrRedmUnit(new BigDecimal(lblUsedRedemptionQuotaUnit.getValue()));
				productQuota.setCurrRedmAmount(new BigDecimal(lblUsedRedemptionQuotaAmount.getValue()));
				
				// An empty quota label is stored as null instead of being parsed.
				if(lblSubscriptionQuotaAmount.getValue() != null && !lblSubscriptionQuotaAmount.getValue().isEmpty()){
					productQuota.setSubsQuotaAmount(new BigDecimal(lblSubscriptionQuotaAmount.getValue()));
				}else{
					productQuota.setSubsQuotaAmount(null);
				}
				
				if(lblRedemptionQuotaUnit.getValue() != null && !lblRedemptionQuotaUnit.getValue().isEmpty()){
					productQuota.setRedmQuotaUnit(new BigDecimal(lblRedemptionQuotaUnit.getValue()));
				}else{
					productQuota.setRedmQuotaUnit(null);
				}
				
				if(lblRedemptionQuotaAmount.getValue() != null && !lblRedemptionQuotaAmount.getValue().isEmpty()){
					productQuota.setRedmQuotaAmount(new BigDecimal(lblRedemptionQuotaAmount.getValue()));
				}else{
					productQuota.setRedmQuotaAmount(null);
				}

				// add ProductQuota to ProductQuota list
				listQuota.add(productQuota);
			}

		}
				
		return listQuota;
	}
	
	/**
	 * This method used to validate tab Fee
	 * 
	 * @return valid true or false
	 */
	private boolean validateFee() {
		boolean valid = true;
		// Index 1 checks fee effective dates against the issue date. Any other selection checks
		// them against the start of the offering period.
		if(rgrOfferingPeriod.getSelectedIndex() == 1){

			// All three messages are hidden first so one left from an earlier check does not stay
			// visible.
			errEmptyFeeStructure.setVisible(false);
			errEffectiveDateNotSameIssuedDate.setVisible(false);
			errEffectiveDateNotSameStartOfferingPeriod.setVisible(false);
			if (gridFeeStructure.getModel().getSize() == 0) {
				errEmptyFeeStructure.setVisible(true);
				valid = false;
			} else {
				boolean validEffectiveDate = false;
				Date startDate = dtbIssueDate.getValue();
				// Without an issue date the match check is skipped, and a non-empty fee list
				// passes.
				if (startDate != null) {
					ListModelList feeStructures = (ListModelList) gridFeeStructure.getModel();
					FeeStructure selectedFeeStructure = null;
					if (feeStructures != null) {
						int size = feeStructures.size();

						for (int x = 0; x < size; x++) {
							selectedFeeStructure = (FeeStructure) feeStructures.get(x);
							// Date.compareTo compares down to the millisecond, so a fee dated the
							// same day but at a different time of day does not count as a match.
							if (selectedFeeStructure.getEffectiveDate().compareTo(startDate) == 0) {
								validEffectiveDate = true;
								break;
							}
						}
						valid = validEffectiveDate;
						errEffectiveDateNotSameIssuedDate.setVisible(!validEffectiveDate);
						// Only the issue-date message reflects the match result in this branch.
						return valid;
					}
				} else {
					errEmptyFeeStructure.setVisible(false);
					valid = true;
				}
			}
		}else{
			errEmptyFeeStructure.setVisible(false);
			errEffectiveDateNotSameIssuedDate.setVisible(false);
			errEffectiveDateNotSameStartOfferingPeriod.setVisible(false);
			if (gridFeeStructure.getModel().getSize() == 0) {
				errEmptyFeeStructure.setVisible(true);
				valid = false;
			} else {
				boolean validEffectiveDate = false;
				Date startDate = dtbStartOfferingPeriod.getValue();
				// Without a start offering date the match check is skipped, and a non-empty fee
				// list passes.
				if (startDate != null) {
					ListModelList feeStructures = (ListModelList) gridFeeStructure.getModel();
					FeeStructure selectedFeeStructure = null;
					if (feeStructures != null) {
						int size = feeStructures.size();

						for (int x = 0; x < size; x++) {
							selectedFeeStructure = (FeeStructure) feeStructures.get(x);
							if (selectedFeeStructure.getEffectiveDate().compareTo(startDate) == 0) {
								validEffectiveDate = true;
								break;
							}
						}
						valid = validEffectiveDate;
						errEffectiveDateNotSameStartOfferingPeriod.setVisible(!validEffectiveDate);
						return valid;
					}
				} else {
					errEmptyFeeStructure.setVisible(false);
					valid = true;
				}
			}
		}
		
		return valid;
	}
}
