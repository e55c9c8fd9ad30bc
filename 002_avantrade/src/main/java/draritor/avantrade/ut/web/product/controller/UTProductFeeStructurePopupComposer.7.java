package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.domain.FeeTier;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;

/**
 * Fee-tier handling for subscription, redemption, switching and management fees:
 * adding tiers, computing the upper bounds shown in the footers, and validating
 * that tier bounds ascend.
 */
public class UTProductFeeStructurePopupComposer extends CommonComposer {

	private Grid grdSubsFee;
	private Grid grdSubsSpecialFee;
	private ListModelList modelListSubsFee;
	private ListModelList modelListSubsSpecialFee;
	private Grid grdSubsRspFee;
	private ListModelList modelListSubsRspFee;
	private Grid grdRedFee;
	private Grid grdRedSpecialFee;
	private ListModelList modelListRedFee;
	private ListModelList modelListRedSpecialFee;
	/**
	 * This is reset to 0 each time a tier is added on the matching tab.
	 */
	private int idxRedFee;
	private int idxRedSpecialFee;
	private Grid grdSwitchFee;
	private Grid grdSwitchSpecialFee;
	private ListModelList modelListSwitchFee;
	private ListModelList modelListSwitchSpecialFee;
	private int idxSwitchFee;
	private int idxSwitchSpecialFee;
	private Grid grdManagFee;
	private ListModelList modelListManagFee;
	private int idxManagFee;
	private Textbox txtAmountFooterLastTierSubs;
	private Textbox txtAmountFooterLastTierSubsSpecial;
	private Textbox txtAmountFooterLastTierSubsRsp;
	private Textbox txtPeriodFooterLastTierRed;
	private Textbox txtAmountFooterLastTierRedSpecial;
	private Textbox txtPeriodFooterLastTierSwitch;
	private Textbox txtAmountFooterLastTierSwitchSpecial;
	private Textbox txtPeriodFooterLastTierManag;
	
	/**
	 * Each upper field holds the largest tier bound found by the last hold or setUpper call, and
	 * starts at zero.
	 */
	private BigDecimal upperSubs = new BigDecimal(0);
	private BigDecimal upperSubsSpecial = new BigDecimal(0);
	private BigDecimal upperSubsRsp = new BigDecimal(0);
	/**
	 * Period-based tabs keep their bound as Long. Amount-based ones use BigDecimal.
	 */
	private Long upperReds = 0L;
	private BigDecimal upperRedsSpecial = new BigDecimal(0);
	private Long upperSwi = 0L;
	private BigDecimal upperSwiSpecial = new BigDecimal(0);
	private BigDecimal upperManage = new BigDecimal(0);
		
	
	/**
	 * The pattern is read from the resource once when the class loads, and this one instance is
	 * shared by all composers.
	 */
	private static final NumberFormat nomFormat = new DecimalFormat(
			ResourceHelper.getUtResource("format.decimal.nom"));
	
	private Radiogroup rgrRedemptionFeeType;
	private Radiogroup rgrRedemptionSpecialFeeType;
	private Radiogroup rgrSwitchingFeeType;
	private Radiogroup rgrSwitchingSpecialFeeType;
	private Radiogroup rgrManagFeeType;	
	
	//BEGIN Subscription Tab
	private void holdSubscriptionFee() {
		// The maximum starts from zero, so an empty list, all-null bounds or only negative bounds
		// give a footer of "> 0". Example: bounds 1,000, 5,000 and null give upperSubs 5,000.
		upperSubs = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListSubsFee.size() > 0) {
			
			for (Object object : modelListSubsFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					// compareTo returns -1 only when the running maximum is smaller, so this keeps
					// the largest bound. It ignores scale, so 100 and 100.00 count as equal and
					// the first one found is kept.
					if ( upperSubs.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperSubs = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		// The footer reads as "greater than" the top bound, formatted with the nom pattern.
		txtAmountFooterLastTierSubs.setValue("> " + nomFormat.format(upperSubs));
	}
	
	private void holdSubscriptionSpecialFee() {
		upperSubsSpecial = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListSubsSpecialFee.size() > 0) {
			
			for (Object object : modelListSubsSpecialFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					if ( upperSubsSpecial.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperSubsSpecial = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtAmountFooterLastTierSubsSpecial.setValue("> " + nomFormat.format(upperSubsSpecial));
	}
	
	private void holdSubscriptionRspFee() {
		upperSubsRsp = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListSubsRspFee.size() > 0) {
			
			for (Object object : modelListSubsRspFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					if ( upperSubsRsp.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperSubsRsp = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtAmountFooterLastTierSubsRsp.setValue("> " + nomFormat.format(upperSubsRsp));
	}
	
	private void validateSubscriptionFee() {
		int size = modelListSubsFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListSubsFee.get(i);
			// The last tier has no successor, so it is never flagged.
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListSubsFee.get(i+1);
				// A pair with a missing bound on either side is skipped, so its label keeps
				// whatever visibility it had before.
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					// The grid must hold a label with id errSubs_i for every row but the last.
					// getFellowIfAny returns null otherwise, and setVisible then throws.
					Label errLabel = (Label) grdSubsFee.getFellowIfAny("errSubs_"+i);
					// Equal bounds also count as an error, because each tier must end strictly
					// below the next. Example: bounds 1,000, 1,000 and 2,000 show errSubs_0 and
					// hide errSubs_1.
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	
	private void validateSubscriptionSpecialFee() {
		int size = modelListSubsSpecialFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListSubsSpecialFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListSubsSpecialFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					Label errLabel = (Label) grdSubsSpecialFee.getFellowIfAny("errSubsSpecial_"+i);
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	
	private void validateSubscriptionRspFee() {
		int size = modelListSubsRspFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListSubsRspFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListSubsRspFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					Label errLabel = (Label) grdSubsRspFee.getFellowIfAny("errSubsRsp_"+i);
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	//END Subscription Tab	

	//BEGIN Redemption Tab
	public void onClick$btnAddRedemptionFee(Event e) {
		FeeTier newFeeTier = new FeeTier();
		// A radio must be selected and its value must parse as a short. Otherwise this throws
		// before any tier is added.
		newFeeTier.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));
		// The footer is refreshed from the tiers already in the list, before the new tier is
		// added, so it shows the top bound reached so far.
		holdRedemptionFee();
		modelListRedFee.add(newFeeTier);
		// The model is set again so the grid redraws with the appended tier. The index is then
		// reset to the first row.
		grdRedFee.setModel(modelListRedFee);
		idxRedFee = 0;
	}
	
	private void holdRedemptionFee() {
		upperReds = 0L;
		FeeTier feeTier;
		if (modelListRedFee.size() > 0) {
			for (Object object : modelListRedFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundPeriod() != null ){
					// Redemption tiers are bounded by period, not amount, so the maximum is kept
					// as a Long and printed without the number format.
					if ( upperReds < feeTier.getUpperBoundPeriod()){
						upperReds = feeTier.getUpperBoundPeriod();
					}
				}
			}
		}
		txtPeriodFooterLastTierRed.setValue("> " + upperReds);
	}
	
	private void validateRedemptionFee() {
		int size = modelListRedFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListRedFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListRedFee.get(i+1);
				if (feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null ){
					Label errLabel = (Label) grdRedFee.getFellowIfAny("errReds_"+i);
					// The same strict rule applies to periods: 30 followed by 30 shows errReds_i.
					if (feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	
	public void onClick$btnAddRedemptionSpecialFee(Event e) {
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));
		holdRedemptionSpecialFee();
		modelListRedSpecialFee.add(newFeeTier);
		grdRedSpecialFee.setModel(modelListRedSpecialFee);
		idxRedSpecialFee = 0;
	}
	
	private void holdRedemptionSpecialFee() {
		// Special redemption tiers are bounded by amount, unlike ordinary redemption, so this uses
		// BigDecimal and the number format.
		upperRedsSpecial = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListRedSpecialFee.size() > 0) {
			for (Object object : modelListRedSpecialFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					if ( upperRedsSpecial.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperRedsSpecial = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtAmountFooterLastTierRedSpecial.setValue("> " + nomFormat.format(upperRedsSpecial));
	}
	
	private void validateRedemptionSpecialFee() {
		int size = modelListRedSpecialFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListRedSpecialFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListRedSpecialFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					Label errLabel = (Label) grdRedSpecialFee.getFellowIfAny("errRedsSpecial_"+i);
					// Special redemption amounts must rise strictly, and each row but the last
					// needs a label errRedsSpecial_i.
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	//END Redemption Tab
	
	//BEGIN Switching Tab
	public void onClick$btnAddSwitchingFee(Event e) {
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));
		holdSwitchingFee();
		modelListSwitchFee.add(newFeeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
		idxSwitchFee = 0;
	}
	
	private void holdSwitchingFee() {
		// As with redemption, switching tiers are bounded by period and printed as a plain number.
		upperSwi = 0L;
		FeeTier feeTier;
		if (modelListSwitchFee.size() > 0) {
			for (Object object : modelListSwitchFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundPeriod() != null ){
					if ( upperSwi < feeTier.getUpperBoundPeriod()){
						upperSwi = feeTier.getUpperBoundPeriod();
					}
				}
			}
		}
		txtPeriodFooterLastTierSwitch.setValue("> " + upperSwi);
	}
	
	public void onClick$btnAddSwitchingSpecialFee(Event e) {
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSwitchingSpecialFeeType.getSelectedItem().getValue()));
		holdSwitchingSpecialFee();
		modelListSwitchSpecialFee.add(newFeeTier);
		grdSwitchSpecialFee.setModel(modelListSwitchSpecialFee);
		idxSwitchSpecialFee = 0;
	}
	
	private void holdSwitchingSpecialFee() {
		// Special switching tiers are bounded by amount, unlike ordinary switching.
		upperSwiSpecial = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListSwitchSpecialFee.size() > 0) {
			for (Object object : modelListSwitchSpecialFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					if ( upperSwiSpecial.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperSwiSpecial = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
	}
	
	private void validateSwitchingFee() {
		int size = modelListSwitchFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListSwitchFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListSwitchFee.get(i+1);
				if (feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null ){
					Label errLabel = (Label) grdSwitchFee.getFellowIfAny("errSwitch_"+i);
					// Switching periods must also rise strictly, and each row but the last needs a
					// label errSwitch_i.
					if (feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	
	private void validateSwitchingSpecialFee() {
		int size = modelListSwitchSpecialFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListSwitchSpecialFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListSwitchSpecialFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					Label errLabel = (Label) grdSwitchSpecialFee.getFellowIfAny("errSwitchSpecial_"+i);
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	//END Switching Tab
	
	//BEGIN Management Tab
	public void onClick$btnAddManagementFee(Event e) {
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrManagFeeType.getSelectedItem().getValue()));
		holdManagementFee();
		modelListManagFee.add(newFeeTier);
		grdManagFee.setModel(modelListManagFee);
		idxManagFee = 0;
	}
	
	private void holdManagementFee() {
		upperManage = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListManagFee.size() > 0) {
			for (Object object : modelListManagFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					if ( upperManage.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperManage = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		// Management tiers use the amount bound and the number format, even though the footer
		// field's name refers to a period.
		txtPeriodFooterLastTierManag.setValue("> " + nomFormat.format(upperManage));
	}
	
	private void setUpperSubs(){
		BigDecimal tempMaxSubs = new BigDecimal(0);
		// This reads the values in the grid rows rather than the model, so the result follows what
		// the rows currently hold. The grid must have a Rows child, and every row must have at
		// least one child, or get(0) throws.
		List<Row> subsFeeRows = grdSubsFee.getRows().getChildren();
		for (Row row : subsFeeRows) {
			// Only rows whose first cell is a Decimalbox count. Any other row is skipped.
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbSubsAmount = (Decimalbox) row.getChildren().get(0);
				if (dbSubsAmount.getValue() != null
						&& dbSubsAmount.getValue().compareTo(tempMaxSubs) > 0) {
					tempMaxSubs = dbSubsAmount.getValue();
				}
			}
		}
		upperSubs = tempMaxSubs;
	}
	
	private void setUpperSubsSpecial(){
		BigDecimal tempMaxSubs = new BigDecimal(0);
		List<Row> subsFeeRows = grdSubsSpecialFee.getRows().getChildren();
		for (Row row : subsFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbSubsAmount = (Decimalbox) row.getChildren().get(0);
				if (dbSubsAmount.getValue() != null
						&& dbSubsAmount.getValue().compareTo(tempMaxSubs) > 0) {
					tempMaxSubs = dbSubsAmount.getValue();
				}
			}
		}
		upperSubsSpecial = tempMaxSubs;
	}
	
	private void setUpperSubsRsp(){
		BigDecimal tempMaxSubsRsp = new BigDecimal(0);
		List<Row> subsRspFeeRows = grdSubsRspFee.getRows().getChildren();
		for (Row row : subsRspFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbSubsRspAmount = (Decimalbox) row.getChildren().get(0);
				if (dbSubsRspAmount.getValue() != null
						&& dbSubsRspAmount.getValue().compareTo(tempMaxSubsRsp) > 0) {
					tempMaxSubsRsp = dbSubsRspAmount.getValue();
				}
			}
		}
		upperSubsRsp = tempMaxSubsRsp;
	}
	
	private void setUpperRed(){
		// Period bounds come from Intbox as Integer and are widened to long for upperReds.
		Integer tempMaxReds = 0;
		List<Row> redFeeRows = grdRedFee.getRows().getChildren();
		for (Row row : redFeeRows) {
			// Only rows whose first cell is an Intbox count toward the redemption period.
			if (row.getChildren().get(0) instanceof Intbox) {
				Intbox dbRedPeriod = (Intbox) row.getChildren().get(0);
				if (dbRedPeriod.getValue() != null
						&& dbRedPeriod.getValue().compareTo(tempMaxReds) > 0) {
					tempMaxReds = dbRedPeriod.getValue();
				}
			}
		}
		upperReds = tempMaxReds.longValue();
	}
	
	private void setUpperRedSpecial(){
		BigDecimal tempMaxReds = new BigDecimal(0);
		List<Row> redFeeRows = grdRedSpecialFee.getRows().getChildren();
		for (Row row : redFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbRedAmount = (Decimalbox) row.getChildren().get(0);
				if (dbRedAmount.getValue() != null
						&& dbRedAmount.getValue().compareTo(tempMaxReds) > 0) {
					tempMaxReds = dbRedAmount.getValue();
				}
			}
		}
		upperRedsSpecial = tempMaxReds;
	}
	
	private void setUpperSwi(){
		// Same as redemption: the Intbox periods are widened to long for upperSwi.
		Integer tempMaxSwi = 0;
		List<Row> redSwitchRows = grdSwitchFee.getRows().getChildren();
		for (Row row : redSwitchRows) {
			if (row.getChildren().get(0) instanceof Intbox) {
				Intbox dbSwiPeriod = (Intbox) row.getChildren().get(0);
				if (dbSwiPeriod.getValue() != null
						&& dbSwiPeriod.getValue().compareTo(tempMaxSwi) > 0) {
					tempMaxSwi = dbSwiPeriod.getValue();
				}
			}
		}
		upperSwi = tempMaxSwi.longValue();
	}
	
	private void setUpperSwiSpecial(){
		BigDecimal tempMaxSwi = new BigDecimal(0);
		List<Row> redSwitchRows = grdSwitchSpecialFee.getRows().getChildren();
		for (Row row : redSwitchRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbSwiAmount = (Decimalbox) row.getChildren().get(0);
				if (dbSwiAmount.getValue() != null
						&& dbSwiAmount.getValue().compareTo(tempMaxSwi) > 0) {
					tempMaxSwi = dbSwiAmount.getValue();
				}
			}
		}
		upperSwiSpecial = tempMaxSwi;
	}
	
	private void setUpperManage(){
		BigDecimal tempMaxManage = new BigDecimal(0);
		List<Row> manageFeeRows = grdManagFee.getRows().getChildren();
		Decimalbox dbManageFee;
		for (Row row : manageFeeRows) {
			if ( row.getChildren().get(0) instanceof Decimalbox) {
				dbManageFee = (Decimalbox) row.getChildren().get(0);
				if (dbManageFee.getValue() != null
						&& dbManageFee.getValue().compareTo(tempMaxManage) > 0) {
					tempMaxManage = dbManageFee.getValue();
				}
			}
		}
		upperManage = tempMaxManage;
	}
	
	private void validateManagementFee() {
		int size = modelListManagFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListManagFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListManagFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					Label errLabel = (Label) grdManagFee.getFellowIfAny("errManage_"+i);
					// Management amounts must rise strictly, and each row but the last needs a
					// label errManage_i.
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	//END Management Tab
}
