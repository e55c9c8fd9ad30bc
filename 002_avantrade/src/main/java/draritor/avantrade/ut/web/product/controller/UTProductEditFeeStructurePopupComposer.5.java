package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.infinity.util.SerializableComparator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.zkoss.zul.Button;
import org.zkoss.zul.Column;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Footer;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;

/**
 * Popup composer for a fee structure's tiers. Tiers flagged 0 go into each fee type's grid, sorted
 * by upper bound. The tier flagged -1 is the open-ended last tier and is shown in that grid's
 * footer as "> bound".
 */
public class UTProductEditFeeStructurePopupComposer extends CommonComposer {

	
	private Label redemptionSpecialFeeType;
	
	
	private Label switchSpecialFeeType;
	
	
	private Column redSpecialFeePercentage;
	
	
	private Column redSpecialFeeAmount;

	
	private Column switchSpecialFeePercentage;
	
	
	private Column switchSpecialFeeAmount;
	
	
	private Footer footerLastTierRedSpecialFeePercentage;
	
	
	private Footer footerLastTierRedSpecialFeeAmount;
	
	
	private Footer footerLastTierSwitchSpecialFeePercentage;
	
	
	private Footer footerLastTierSwitchSpecialFeeAmount;
	
	
	private Hbox redemptionSpecialFeeTypeBox;
	
	
	private Radiogroup rgrRedemptionSpecialFeeType;
	
	
	private Hbox switchSpecialFeeTypeBox;
	
	
	private Radiogroup rgrSwitchSpecialFeeType;
	
	
	private Grid grdSubsFee;
	
	
	private Grid grdSubsSpecialFee;
	
	
	private Grid grdSubsRspFee;
	private ListModelList modelListSubsRspFee;
	
	
	private Grid grdRedFee;
	
	
	private Grid grdRedSpecialFee;
	private ListModelList modelListRedFee;
	private ListModelList modelListRedSpecialFee;
	
	
	private Grid grdSwitchFee;
	
	
	private Grid grdSwitchSpecialFee;
	private ListModelList modelListSwitchFee;
	private ListModelList modelListSwitchSpecialFee;
		
	
	private Grid grdManagFee;	
	private ListModelList modelListManagFee;
	
	
	private Textbox txtAmountFooterLastTierSubsRsp;
	
	
	private Textbox txtPeriodFooterLastTierRed;
	
	
	private Textbox txtAmountFooterLastTierRedSpecial;
	
	
	private Textbox txtPeriodFooterLastTierSwitch;
	
	
	private Textbox txtAmountFooterLastTierSwitchSpecial;
	
	
	private Textbox txtPeriodFooterLastTierManag;
	
	
	private Decimalbox txtFooterLastTierRedSpecialAmount;
		
	
	private Decimalbox txtFooterLastTierSwitchSpecialAmount;
	
	
	private Decimalbox txtFooterLastTierSubsRsp;
	
	
	private Decimalbox txtFooterLastTierRed;
	
	
	private Decimalbox txtFooterLastTierRedSpecial;
	
	
	private Decimalbox txtFooterLastTierSwitch;
	
	
	private Decimalbox txtFooterLastTierSwitchSpecial;
	
	
	private Decimalbox txtFooterLastTierManag;
	
	
	private Decimalbox txtRedemptionFeeTax;
	
	
	private Decimalbox txtSwitchingFeeTax;
	
	/**
	 * Highest bound currently used per fee type. Amount-based types keep a BigDecimal,
	 * period-based ones an int. Each starts at zero and is replaced from the last tier or from the
	 * grid rows.
	 */
	private BigDecimal upperSubs = BigDecimal.ZERO;	
	private BigDecimal upperSubsSpecial = BigDecimal.ZERO;
	private BigDecimal upperSubsRsp = BigDecimal.ZERO;
	private int upperReds = 0;
	private BigDecimal upperRedsSpecial = BigDecimal.ZERO;
	private int upperSwi = 0;
	private BigDecimal upperSwiSpecial = BigDecimal.ZERO;
	private BigDecimal upperManage = BigDecimal.ZERO;
	
	/**
	 * Built once per class from the "format.decimal.nom" resource pattern and shared by every
	 * instance to format amount bounds.
	 */
	private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	
	
	private Button btnAddRedemptionSpecialFee;
	
	
	private Button btnAddSwitchingSpecialFee;

	/**
	 * Loads the regular SUBSRSP tiers into their grid. The FeeStructure is read from the popup
	 * argument "feeStructureTemporary" on every call.
	 */
	private void subsRspFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			if(feeTier.getFeeType().equals(FeeType.SUBSRSP.getCode())){
				// Only flag 0 tiers become rows; the -1 tier is handled by subsRspLastFeeList.
				if(feeTier.getLastTierFlag() == 0){
					listFeeTiers.add(feeTier);
				}
			}
		}
		// Every regular tier must have a non-null upper bound amount, or the comparison fails.
		// Ascending order makes rows read from the lowest bound to the highest.
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = 1L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
			
		});
		
		modelListSubsRspFee = new ListModelList(listFeeTiers);
		grdSubsRspFee.setModel(modelListSubsRspFee);
		
		grdSubsRspFee.setRowRenderer(createGridSubsRspFeeRowRenderer());
	}
	
	/**
	 * Fills the SUBSRSP footer from the last tier and records its bound. With no such tier the
	 * footer and upperSubsRsp stay unchanged.
	 */
	private void subsRspLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		
		List<FeeTier> list = fs.getFeeTiers();
		
		String lastAmount = "0";
		FeeTier feeTier = null;	
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.SUBSRSP.getCode())){
				if(feeTier.getLastTierFlag() == -1){
									
					// A null bound resets the upper value to zero and the footer shows "> 0".
					if(feeTier.getUpperBoundAmount() != null){
						upperSubsRsp = feeTier.getUpperBoundAmount();
						lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
					}
					else{
						upperSubsRsp = new BigDecimal(0);
					}
					txtAmountFooterLastTierSubsRsp.setValue("> "+lastAmount);
					// Rates are held as fractions and shown as percentages, e.g. 0.015 × 100 =
					// 1.500.
					txtFooterLastTierSubsRsp.setValue(feeTier.getFeeRate().multiply(new BigDecimal(100)));
				}
			}
		}
	}
	
	/**
	 * Redemption tiers are bounded by a period rather than an amount, so they are sorted by upper
	 * bound period.
	 */
	private void redFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");

		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.REDM.getCode())){
				
				if(feeTier.getLastTierFlag() == 0){
					listFeeTiers.add(feeTier);
				}
			}
		}
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = 1L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod());
			}
			
		});
		
		modelListRedFee = new ListModelList(listFeeTiers);
		grdRedFee.setModel(modelListRedFee);

		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());
	}
	
	/**
	 * If several REDM tiers carry flag -1, the last one in list order sets the footer and the tax.
	 */
	private void redLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		
		String lastAmount = "0";
		FeeTier feeTier = null;	
		FeeTier feeTierTamp = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().shortValue() == FeeType.REDM.getCode()){
				if(feeTier.getLastTierFlag() == -1){
								
					if(feeTier.getUpperBoundPeriod() != null){
						// intValue drops any fractional part of the period, e.g. 12.7 becomes 12.
						upperReds = feeTier.getUpperBoundPeriod().intValue();
						lastAmount = String.valueOf(feeTier.getUpperBoundPeriod());
					}
					else{
						upperReds = 0;
					}			
					
					txtPeriodFooterLastTierRed.setValue("> "+lastAmount);
					txtFooterLastTierRed.setValue(""+feeTier.getFeeRate().multiply(new BigDecimal(100)));
					// The tax is read after the loop from the remembered tier, so at least one
					// REDM last tier must exist.
					feeTierTamp = feeTier;
				}
			}
		}
		txtRedemptionFeeTax.setValue(feeTierTamp.getFeeTax());
	}
	
	private void redSpecialFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");

		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.REDM_SPECIAL.getCode())){
				
				if(feeTier.getLastTierFlag() == 0){
					listFeeTiers.add(feeTier);
				}
			}
		}
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = 1L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
			
		});
		
		modelListRedSpecialFee = new ListModelList(listFeeTiers);
		grdRedSpecialFee.setModel(modelListRedSpecialFee);

		grdRedSpecialFee.setRowRenderer(createGridRedSpecialFeeRowRenderer());
	}
	
	/**
	 * Besides the bound and rate, the calculation type of the last tier decides which of the
	 * percentage and amount widgets stay visible.
	 */
	private void redSpecialLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");		
		List<FeeTier> list = fs.getFeeTiers();
		
		String lastAmount = "0";
		FeeTier feeTier = null;
		Short feeType = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
						
			if(feeTier.getFeeType().shortValue() == FeeType.REDM_SPECIAL.getCode()){
				if(feeTier.getLastTierFlag() == -1){
									
					if(feeTier.getUpperBoundAmount() != null){
						upperRedsSpecial = feeTier.getUpperBoundAmount();
						lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
					}
					else{
						upperRedsSpecial = new BigDecimal(0);
					}
					
					txtAmountFooterLastTierRedSpecial.setValue("> "+lastAmount);
					txtFooterLastTierRedSpecial.setValue(feeTier.getFeeRate().multiply(new BigDecimal(100)));
					txtFooterLastTierRedSpecialAmount.setValue(feeTier.getFeeAmount());
					
					// PERCENTAGE hides the amount column, footer and box. AMOUNT hides the
					// percentage ones. Any other code hides nothing.
					if (feeTier.getCalculationType() != null) {
						if (FeeCalculationType.PERCENTAGE.getCode() == feeTier.getCalculationType().shortValue()) {
							txtFooterLastTierRedSpecialAmount.setVisible(false);
							redSpecialFeeAmount.setVisible(false);
							footerLastTierRedSpecialFeeAmount.setVisible(false);
						} else if (FeeCalculationType.AMOUNT.getCode() == feeTier.getCalculationType().shortValue()) {
							txtFooterLastTierRedSpecial.setVisible(false);
							redSpecialFeePercentage.setVisible(false);
							footerLastTierRedSpecialFeePercentage.setVisible(false);
						}						
					} else {
						// Without a calculation type both footer inputs stay visible but cannot be
						// edited.
						txtFooterLastTierRedSpecialAmount.setDisabled(true);
						txtFooterLastTierRedSpecial.setDisabled(true);
					}
					
					// Holds the type of the last matching tier and stays null if there is none. It
					// is passed on to initCalculationType with this section's widgets.
					feeType = feeTier.getCalculationType();
				}
			}
		}
		
		initCalculationType(redemptionSpecialFeeTypeBox, rgrRedemptionSpecialFeeType, redSpecialFeeAmount, redemptionSpecialFeeType, feeType, btnAddRedemptionSpecialFee);
	}

	/**
	 * Same as redFeeList but for SWITCH tiers.
	 */
	private void switchFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");

		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.SWITCH.getCode())){
				
				if(feeTier.getLastTierFlag() == 0){
					listFeeTiers.add(feeTier);
				}
			}
			if(feeTier.getFeeType().equals(FeeType.SWITCH.getCode())){
				
				if(feeTier.getLastTierFlag() == 0){}
			}
		}
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = 960504021314572798L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod());
			}
			
		});
		
		modelListSwitchFee = new ListModelList(listFeeTiers);
		grdSwitchFee.setModel(modelListSwitchFee);

		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());
	}
	
	/**
	 * Mirrors redLastFeeList for SWITCH. It also needs a SWITCH last tier to exist before reading
	 * the tax.
	 */
	private void switchLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		List<FeeTier> list = fs
				.getFeeTiers();
		
		String lastAmount = "0";
		FeeTier feeTier = null;	
		FeeTier feeTierTamp = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().shortValue() == FeeType.SWITCH.getCode()){
				if(feeTier.getLastTierFlag() == -1){
					if(feeTier.getUpperBoundPeriod() != null){
						upperSwi = feeTier.getUpperBoundPeriod().intValue();
						lastAmount = String.valueOf(feeTier.getUpperBoundPeriod());
					}
					else{
						upperSwi = 0;
					}
					
					txtPeriodFooterLastTierSwitch.setValue("> "+lastAmount);
					txtFooterLastTierSwitch.setValue(""+feeTier.getFeeRate().multiply(new BigDecimal(100)));
					feeTierTamp = feeTier;
				}
			}	
		}
		txtSwitchingFeeTax.setValue(feeTierTamp.getFeeTax());
	}
		
	private void switchSpecialFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		
		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.SWITCH_SPECIAL.getCode())){
				
				if(feeTier.getLastTierFlag() == 0){
					listFeeTiers.add(feeTier);
				}
			}
		}
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = 960504021314572798L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
			
		});

		modelListSwitchSpecialFee = new ListModelList(listFeeTiers);
		grdSwitchSpecialFee.setModel(modelListSwitchSpecialFee);

		grdSwitchSpecialFee.setRowRenderer(createGridSwitchSpecialFeeRowRenderer());
	}
	
	/**
	 * Mirrors redSpecialLastFeeList for SWITCH_SPECIAL, using the switching widgets and add
	 * button.
	 */
	private void switchSpecialLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");		
		List<FeeTier> list = fs.getFeeTiers();
		
		String lastAmount = "0";
		FeeTier feeTier = null;
		Short feeType = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
					
			if(feeTier.getFeeType().shortValue() == FeeType.SWITCH_SPECIAL.getCode()){
				if(feeTier.getLastTierFlag() == -1){
									
					if(feeTier.getUpperBoundAmount() != null){
						upperSwiSpecial = feeTier.getUpperBoundAmount() ;
						lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
					}
					else{
						upperSwiSpecial = new BigDecimal(0);
					}
					
					txtAmountFooterLastTierSwitchSpecial.setValue("> "+lastAmount);
					txtFooterLastTierSwitchSpecial.setValue(feeTier.getFeeRate().multiply(new BigDecimal(100)));
					txtFooterLastTierSwitchSpecialAmount.setValue(feeTier.getFeeAmount());
					
					if (feeTier.getCalculationType() != null) {
						if (FeeCalculationType.PERCENTAGE.getCode() == feeTier.getCalculationType().shortValue()) {
							txtFooterLastTierSwitchSpecialAmount.setVisible(false);
							switchSpecialFeeAmount.setVisible(false);
							footerLastTierSwitchSpecialFeeAmount.setVisible(false);
						} else if (FeeCalculationType.AMOUNT.getCode() == feeTier.getCalculationType().shortValue()) {
							txtFooterLastTierSwitchSpecial.setVisible(false);
							switchSpecialFeePercentage.setVisible(false);
							footerLastTierSwitchSpecialFeePercentage.setVisible(false);
						}						
					} else {
						txtFooterLastTierSwitchSpecialAmount.setDisabled(true);
						txtFooterLastTierSwitchSpecial.setDisabled(true);
					}
					
					feeType =  feeTier.getCalculationType();
				}
			}
		}
		
		initCalculationType(switchSpecialFeeTypeBox, rgrSwitchSpecialFeeType, switchSpecialFeeAmount, switchSpecialFeeType, feeType, btnAddSwitchingSpecialFee);
	}
	
	/**
	 * Management tiers are bounded by amount and sorted by upper bound amount.
	 */
	private void managFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");

		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.MGMT.getCode())){
				
				if(feeTier.getLastTierFlag() == 0){
					listFeeTiers.add(feeTier);
				}
			}
		}
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = -1419370288585907064L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
			
		});
		
		modelListManagFee = new ListModelList(listFeeTiers);
		grdManagFee.setModel(modelListManagFee);

		grdManagFee.setRowRenderer(createGridManagementFeeRowRenderer());
	}
	
	/**
	 * Unlike the other amount footers, this one writes "> bound" into a period textbox and sets
	 * the rate as a string.
	 */
	private void managLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		String lastAmount = "0";
		
		List<FeeTier> list = fs.getFeeTiers();
		FeeTier feeTier = null;
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().shortValue() ==  FeeType.MGMT.getCode()){
				if(feeTier.getLastTierFlag() == -1){				
					if(feeTier.getUpperBoundAmount() != null){
						upperManage = feeTier.getUpperBoundAmount();
						lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
					}
					else{
						upperManage = new BigDecimal(0);
					}
					
					txtPeriodFooterLastTierManag.setValue("> "+lastAmount);
					txtFooterLastTierManag.setValue(""+feeTier.getFeeRate().multiply(new BigDecimal(100)));
				}
			}	
		}
	}
	
	/**
	 * Recomputes upperSubs from the rows currently in the grid, not from the FeeStructure.
	 */
	private void setUpperSubs(){
		List<Row> subsFeeRows = grdSubsFee.getRows().getChildren();
		BigDecimal tempMaxSubs = new BigDecimal(0);
		
		for(Row row : subsFeeRows){
			// Only rows whose first cell is a Decimalbox count. Empty values are skipped.
			if(row.getChildren().get(0) instanceof Decimalbox){
				Decimalbox dbSubsAmount = (Decimalbox)row.getChildren().get(0);
				if(dbSubsAmount.getValue() != null){
					// Starting from zero, a negative or zero value never wins. With an empty grid
					// the result is zero, e.g. rows 100, null, 250 give 250.
					if(dbSubsAmount.getValue().compareTo(tempMaxSubs)>0){
						tempMaxSubs = dbSubsAmount.getValue();
					}
				}				
			}
		}		
		upperSubs = tempMaxSubs;
	}
	
	/**
	 * Same maximum search over the special subscription grid, stored in upperSubsSpecial.
	 */
	private void setUpperSubsSpecial(){
		List<Row> subsFeeRows = grdSubsSpecialFee.getRows().getChildren();
		BigDecimal tempMaxSubs = new BigDecimal(0);
		for(Row row : subsFeeRows){
			if(row.getChildren().get(0) instanceof Decimalbox){
				Decimalbox dbSubsAmount = (Decimalbox)row.getChildren().get(0);
				if(dbSubsAmount.getValue() != null){
					if(dbSubsAmount.getValue().compareTo(tempMaxSubs)>0){
						tempMaxSubs = dbSubsAmount.getValue();
					}
				}				
			}
		}		
		upperSubsSpecial = tempMaxSubs;
	}
	
	/**
	 * Same maximum search over the RSP grid. It overwrites the bound set by subsRspLastFeeList,
	 * whichever of the two runs later.
	 */
	private void setUpperSubsRsp(){
		List<Row> subsRspFeeRows = grdSubsRspFee.getRows().getChildren();
		BigDecimal tempMaxSubsRsp = new BigDecimal(0);
		
		for(Row row : subsRspFeeRows){
			if(row.getChildren().get(0) instanceof Decimalbox){
				Decimalbox dbSubsRspAmount = (Decimalbox)row.getChildren().get(0);
				if(dbSubsRspAmount.getValue() != null){
					if(dbSubsRspAmount.getValue().compareTo(tempMaxSubsRsp)>0){
						tempMaxSubsRsp = dbSubsRspAmount.getValue();
					}
				}				
			}
		}		
		upperSubsRsp = tempMaxSubsRsp;
	}
	
}
