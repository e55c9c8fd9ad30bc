/*
 * Runs the ZK form for resubmitting a rejected disbursement. doAfterCompose reads the incoming arg
 * map to preselect the NAV and disbursement-type radios, builds the unit and amount number formats
 * and loads the product. onClick$btnSave runs doValidate and, only when it passes, opens the
 * confirm page with the map built by getArgs. The format strings and the product field are set
 * during composition, and getArgs and onCheck$rgrDisbursementType depend on them. The window
 * registers itself with its parent so the confirm page can navigate back to it.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTDisbursementResubmitComposer extends CommonComposer {
	private static final long serialVersionUID = 1142070018699127067L;
	private Window winDisbursementResubmit;
	private AbstractMainWindowRejected parent;
	private Label ltbInvesmentManager;
	private Label ltbProductName;
	private DateboxRefined dtbDisbursementDate;
	private DateboxRefined dtbSettlementDate;
	private Radiogroup rgrNAVUsed;
	private Radiogroup rgrDisbursementType;
	private Decimalbox dcbDisbursementValue;
	private Decimalbox dcbDisbursementMax;
	private Label errDisbursementValueEmpty;
	private Label errDisbursementValuePositif;
	private Label errDisbursementValueMax;
	private Label errDisbursementDateEmpty;
	private Label errDateHoliday;
	private Label errSettlementDateEmpty;
	private Label errSettlementDateInvalid;
	private Label errStlDateHoliday;
	private Textbox txtDisbursementId;
	private Radio rgoRateByInitAmt;
	private Label errDisbursementAmountValueMax;
	/**
	 * Upper bound for Amount-type values, parsed from the "maximum.amount" resource in
	 * doAfterCompose; it is null until composition has run.
	 */
	private BigDecimal MAX_AMOUNT;
	
	private static final String AVM_DATA = "AVMData"; 
	
	private static final Logger logger = LogManager.getLogger(UTDisbursementResubmitComposer.class); 
	
	private NumberFormat numberFormatAmount;
	private NumberFormat numberFormatUnit;
	private String formatAmount;
	private String formatUnit;
	
	private Product product;
	
	/**
	 * Returns true only when every check passes. Each value branch stops at its first failing
	 * check through else-if, while both date checks always run, so value and date errors can show
	 * together. Amount values must be present, not negative and within MAX_AMOUNT. Rate values
	 * must be present, checked against a minimum of zero and limited by the value in
	 * dcbDisbursementMax.
	 */
	public boolean doValidate() throws WrongValueException, DraritorException{
		BusinessUtil businessUtil = (BusinessUtil)ContextHelper.getApplicationContext().getBean("BusinessUtil");
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().
				getBean("UTReferenceLookupEngine");
		boolean flag = true;
		// Clears labels left from an earlier attempt so that only the current failures stay
		// visible.
		this.hideLabels();
		if (rgrDisbursementType.getSelectedItem().getLabel()
				.equalsIgnoreCase(DisbursementType.Amount.getLabel())) {
			if(ComponentValidation.isEmptyDecimalbox(dcbDisbursementValue, errDisbursementValueEmpty)){
				flag = false;
			}
			else if(ComponentValidation.isNegative(dcbDisbursementValue, errDisbursementValuePositif)){
				flag = false;
			} 
			else if(ComponentValidation.isInvalidMaxNumber(dcbDisbursementValue, MAX_AMOUNT, errDisbursementAmountValueMax)){  
				flag = false;
			}
		} else {
			if(ComponentValidation.isEmptyDecimalbox(dcbDisbursementValue, errDisbursementValueEmpty)){
				flag = false;
			}
			else if(ComponentValidation.isInvalidMinNumber(dcbDisbursementValue, BigDecimal.ZERO, errDisbursementValuePositif)){  
				flag = false;
			}
			else if(ComponentValidation.isInvalidMaxNumber(dcbDisbursementValue, dcbDisbursementMax, errDisbursementValueMax)){  
				flag = false;
			}
		}
		// The product is fetched here again from the "productId" arg because its product type
		// drives both holiday checks.
		Product product = engineRef.getProductById((UUID)arg.get("productId"));
        if (ComponentValidation.isEmptyDatebox(dtbDisbursementDate, errDisbursementDateEmpty)) {
            flag = false;
        } else if(!(boolean)arg.get("codedisabled")){
            if(businessUtil.isHoliday(dtbDisbursementDate.getValue(), product.getProductType())){
            	flag = false;
                errDateHoliday.setVisible(true);	
            }else {
            	errDateHoliday.setVisible(false);	
			}
        }
        if(ComponentValidation.isEmptyDatebox(dtbSettlementDate, errSettlementDateEmpty)){
            flag = false;
        }
        else if(!(boolean)arg.get("codedisabled")){
        	// Settlement must fall on or after disbursement. For example, a disbursement on the
        	// 10th and a settlement on the 9th shows errSettlementDateInvalid, and the settlement
        	// holiday check is not reached.
        	if(!DateUtil.isEqualOrAfter(dtbSettlementDate.getValue(), dtbDisbursementDate.getValue())){
        		flag = false;
        		errSettlementDateInvalid.setVisible(true);
        	}
        	else{
        		errSettlementDateInvalid.setVisible(false);
        		if(businessUtil.isHoliday(dtbSettlementDate.getValue(), product.getProductType())){
        			flag = false;
        			errStlDateHoliday.setVisible(true);
        		}
        		else {
        			errStlDateHoliday.setVisible(false);
				}
        	}
        }
		
		return flag;
	}

	/**
	 * Wires the form from the caller's args. The order matters, because the product must be loaded
	 * before the amount format and rounding can be applied.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowRejected) winDisbursementResubmit
				.getParent();
		// The confirm composer's back button returns to the window stored here through
		// parent.getWinResubmit().
		parent.setWinResubmit(winDisbursementResubmit);
		
		rgoRateByInitAmt.setLabel(DisbursementType.RateByInit.getLabel());
		
		// Index 0 is Bid; any other or missing "navUsed" value selects index 1.
		if(DividendNAV.Bid.getLabel().equals(arg.get("navUsed")))
			rgrNAVUsed.setSelectedIndex(0);
		else
			rgrNAVUsed.setSelectedIndex(1);
		
		// Amount maps to index 0 and Rate to index 1; any other or missing value selects index 2,
		// the radio labelled RateByInit above.
		if(DisbursementType.Amount.getLabel().equals(arg.get("disbursementType")))
			rgrDisbursementType.setSelectedIndex(0);
		else if(DisbursementType.Rate.getLabel().equals(arg.get("disbursementType")))
			rgrDisbursementType.setSelectedIndex(1);
		else
			rgrDisbursementType.setSelectedIndex(2);
		
		// new BigDecimal throws NumberFormatException if the resource text is not a number.
		MAX_AMOUNT = new BigDecimal(ResourceHelper.getUtResource("maximum.amount"));
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// The first RATE_DECIMAL lookup sets the unit precision. A value of 4 gives "#,##0.0000".
		// Zero, a negative value, a value above 15 or an empty list falls back to 15 decimals; a
		// non-integer value makes Integer.valueOf throw.
		List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
		if (!lookupDetail.isEmpty() && lookupDetail.get(0) != null) {
			Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
			formatUnit= "#,##0";
			if(rateDecimal > 0 && rateDecimal <=15 ) {
				formatUnit += ".";
				for(int i=0;i < rateDecimal;i++){
					formatUnit+="0";
				}
			} else {
				formatUnit = "#,##0.000000000000000";
			}
		}
		else {
			formatUnit = "#,##0.000000000000000";
		}			
		numberFormatUnit = new DecimalFormat(formatUnit);
		
		if(rgrDisbursementType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())) {
			dcbDisbursementValue.setFormat(formatAmount);
		} else {
			dcbDisbursementValue.setFormat(formatUnit);
		}
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().
				getBean("UTReferenceLookupEngine");
		// Kept in the field because getArgs and onCheck$rgrDisbursementType read the product's
		// amount decimals and rounding.
		product = engineRef.getProductById((UUID)arg.get("productId"));
		
		formatAmount = FormatterUtil.getDecimalFormat(this.product.getAmountDecimal());
		numberFormatAmount = new DecimalFormat(formatAmount.toString());
		
		int roundingMode = FormatterUtil.getIntRoundingMode(this.product.getAmountRounding());
		
		// Applies the format again now that formatAmount has been built from the product; only
		// Amount values get the product rounding mode.
		if(rgrDisbursementType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())) {
			dcbDisbursementValue.setFormat(formatAmount.toString());
			dcbDisbursementValue.setRoundingMode(roundingMode);
		} else {
			dcbDisbursementValue.setFormat(formatUnit);
		}
	}

	/**
	 * Builds the map read by the confirm composer. Dates go in both as text for display and as raw
	 * Date values under the "...Value" keys, which the confirm page writes to the disbursement.
	 * The dates and the value must be non-null, which holds once doValidate has passed.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> arg = new HashMap<String, Object>();
		
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		arg.put("ltbInvesmentManager", ltbInvesmentManager.getValue());
		arg.put("ltbProductName", ltbProductName.getValue());
		arg.put("dtbDisbursementDate",
				sdf.format(dtbDisbursementDate.getValue()));
		arg.put("dtbDisbursementDateValue", dtbDisbursementDate.getValue());
		arg.put("dtbSettlementDate",
				sdf.format(dtbSettlementDate.getValue()));
		arg.put("dtbSettlementDateValue", dtbSettlementDate.getValue());
		String label = "";
		String value = "";
		// An index of -1 means no selection, so the label and value stay empty strings rather than
		// null.
		if (rgrNAVUsed.getSelectedIndex() != -1) {
			label = rgrNAVUsed
					.getItemAtIndexApi(
							rgrNAVUsed.getSelectedIndex())
					.getLabel();
			value = rgrNAVUsed
					.getItemAtIndexApi(
							rgrNAVUsed.getSelectedIndex())
					.getValue();
		}
		arg.put("rgrNAVUsed", label);
		arg.put("rgrNAVUsedValue", value);
		if (rgrDisbursementType.getSelectedIndex() != -1) {
			label = rgrDisbursementType
					.getItemAtIndexApi(
							rgrDisbursementType
									.getSelectedIndex())
					.getLabel();
			value = rgrDisbursementType
					.getItemAtIndexApi(
							rgrDisbursementType
									.getSelectedIndex())
					.getValue();
		}
		arg.put("rgrDisbursementType", label);
		arg.put("rgrDisbursementTypeValue", value);
		
		// Amount values are scaled to the product's amount decimals with its rounding mode. For
		// example, with 2 decimals and half-up rounding, 1234.567 becomes 1234.57, shown as
		// "1,234.57" if the format is "#,##0.00".
		int productamounts = this.product.getAmountDecimal().shortValue();
		RoundingMode roundingMode = FormatterUtil.getRoundingMode(this.product.getAmountRounding());
        if (rgrDisbursementType.getSelectedItem().getLabel()
				.equals(DisbursementType.Amount.getLabel())) {
            arg.put("disbursementValueLabel",numberFormatAmount.format(dcbDisbursementValue.getValue().setScale(productamounts, roundingMode)));
            arg.put("disbursementValue", dcbDisbursementValue.getValue().setScale(productamounts, roundingMode));
        } else {			
            // Rate values pass through unscaled, and only the label uses the rate-decimal format.
            arg.put("disbursementValue", dcbDisbursementValue.getValue());
            arg.put("disbursementValueLabel", (numberFormatUnit.format(dcbDisbursementValue.getValue())));
        }
		
		
		arg.put("errDisbursementValueEmpty", errDisbursementValueEmpty.getValue());
		arg.put("errDisbursementValuePositif", errDisbursementValuePositif.getValue());
		arg.put("errDisbursementValueMax", errDisbursementValueMax.getValue());
		arg.put("title", CommonFns.getLabel("lbl.ut.disbursement.title.resubmitconfirm")); 
		arg.put("disbursementId", txtDisbursementId.getValue());
		// These values are passed through unchanged; the confirm page needs AVMData to rebuild the
		// disbursement and checks for the "rejectionNote" key.
		arg.put("rejectionNote", this.arg.get("rejectionNote"));
		arg.put("rejectBy", this.arg.get("rejectBy"));
		arg.put(AVM_DATA, this.arg.get(AVM_DATA));
		return arg;
	}
	
	/**
	 * Navigates only on successful validation. Exceptions are logged and the user stays on the
	 * form.
	 */
	public void onClick$btnSave(Event e) {
		try {
			if (doValidate()) {
				navigateTo(
						ResourceHelper
								.getUtResource("zul.utDisbursementResubmitConfirm"),
						getArgs(), winDisbursementResubmit);
			}
		} catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException je ) {
			logger.error(je.getMessage(), je);
		}	
	}

	/**
	 * Returns to the rejected-list window held by the parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), winDisbursementResubmit);
	}
	/**
	 * Switches the input format whenever the type radio changes, so a rate is never shown with
	 * amount precision; this relies on product being set by doAfterCompose.
	 */
	public void onCheck$rgrDisbursementType(Event e){
		int roundingMode = FormatterUtil.getIntRoundingMode(this.product.getAmountRounding());
		
		if(rgrDisbursementType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())) {
			dcbDisbursementValue.setFormat(formatAmount);
			dcbDisbursementValue.setRoundingMode(roundingMode);
		} else {
			dcbDisbursementValue.setFormat(formatUnit);
		}
	}
	/**
	 * Resets the date and value error labels before each validation pass.
	 */
	public void hideLabels() {
		errDisbursementValueEmpty.setVisible(false);
		errDisbursementValuePositif.setVisible(false);
		errDisbursementValueMax.setVisible(false);
		errDisbursementDateEmpty.setVisible(false);
		errDateHoliday.setVisible(false);
		errSettlementDateEmpty.setVisible(false);
		errSettlementDateInvalid.setVisible(false);
		errStlDateHoliday.setVisible(false);
	}
}
