/*
 * Runs the resubmit form for a rejected dividend. doAfterCompose loads the product, presets the
 * radio groups from the incoming args, builds the amount and rate number formats, and sets the
 * upper limits. onClick$btnSave then calls doValidate and, if it passes, hands the map from
 * getArgs to the confirm page. The product, the formats and the limits are filled in
 * doAfterCompose, so every event handler depends on that having run first. Date checks run only
 * for CREATE_DIVIDEND transactions; for UPDATE_DIVIDEND the date boxes are locked instead.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.constant.DividendType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.domain.AVMApplicationData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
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
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTDividendResubmitComposer extends CommonComposer{

	private static final long serialVersionUID = 1493177499600402429L;

	private Window winDividendResubmit;
	private AbstractMainWindowRejected parent;

	private Label ltbInvesmentManager;
	private Label ltbProductName;
	private DateboxRefined dtbNAVDate;
	private DateboxRefined dtbNAVRecordDate;
	private DateboxRefined dtbReInvestedDate;
	private Radiogroup rgrNAVUsed;
	private Radiogroup rgrDividendType;
	private Decimalbox dcbDividendValue;
	private Label errDividendValueEmpty;

	private Product product;

	private Label errNavDateEmpty;
	private Label errNavRecordDateEmpty;
	private static final Logger logger = LogManager.getLogger(UTDividendResubmitComposer.class);
	private Label errNavDateInvalid;
	private Label errNavDateHoliday;
	private Label errRecordDateInvalid;
	private Label errRecordDateHoliday;
	private Label errRecordDateos;
	private Label errReinvestedDateInvalid;
	private Label errReinvestedDateHoliday;
	/**
	 * Upper limits for the dividend value, both set in doAfterCompose: MAX_AMOUNT applies when the
	 * Amount option is selected and MAX_RATE applies otherwise.
	 */
	private BigDecimal MAX_AMOUNT;
	private BigDecimal MAX_RATE;
	private Label errDividendValuePositif;
	private Label errDividendAmountValueMax;
	private Textbox txtDividendId;
	private static final String AVM_DATA = "AVMData";

	private NumberFormat numberFormatAmount;
	private NumberFormat numberFormatUnit;
	private String formatAmount;
	private String formatUnit;
	
	/**
	 * Each failed check clears the flag, but later checks still run, so every relevant error label
	 * is refreshed in one pass. The method returns true only when no check failed.
	 */
	public boolean doValidate() throws WrongValueException, DraritorException {

		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		boolean flag 		= true;
		
		FundPriceEngine	fundPriceEngine	=	(FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
		UUID productId 		= product.getProductId();
		// Read before the empty check, but only used in the fund price lookup, which is reached
		// after the record date has been found non-empty.
		Date recordDate		= dtbNAVRecordDate.getValue();
		
		AVMApplicationData data = (AVMApplicationData) arg.get(AVM_DATA);
		if(TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_DIVIDEND){
			
			if(ComponentValidation.isEmptyDatebox(dtbNAVDate, errNavDateEmpty)) {
				flag = false;
			} else if(product.getLastPriceDate() != null
					&& DateUtil.isEqualOrAfter(dtbNAVDate.getValue(), product.getLastPriceDate())){
				flag = false;
				errNavDateInvalid.setVisible(true);
				errReinvestedDateInvalid.setVisible(true);
			} else if ((DateUtil.isAfter(dtbNAVDate.getValue(), product.getIssueDate()))) {
				flag = false;
				errNavDateInvalid.setVisible(true);
				errReinvestedDateInvalid.setVisible(true);
			} else {
				errNavDateInvalid.setVisible(false);
				errReinvestedDateInvalid.setVisible(false);
				// The holiday check is reached only when the NAV date has passed both range
				// checks; otherwise the holiday labels keep their previous visibility.
				if (businessUtil.isHoliday(dtbNAVDate.getValue(), product.getProductType())) {
					flag = false;
					errNavDateHoliday.setVisible(true);
					errReinvestedDateHoliday.setVisible(true);
				}else{
					errNavDateHoliday.setVisible(false);
					errReinvestedDateHoliday.setVisible(false);
				}
			}
			

			if(ComponentValidation.isEmptyDatebox(dtbNAVRecordDate, errNavRecordDateEmpty)) {
				flag = false;
			}else {
				//cek NAVDate >= NAV Record Date
				if (DateUtil.isEqualOrAfter(dtbNAVDate.getValue(), dtbNAVRecordDate.getValue()) ){
					flag = false;
					errRecordDateInvalid.setVisible(true);
					errRecordDateos.setVisible(false);
					
				}
				//cek ada harga fund pada record date atau tidak
				else {				
					// A fund price must exist for this product on the record date, otherwise the
					// out-of-range label replaces the invalid label.
					if(fundPriceEngine.getFundPriceByProductAndDate(productId, recordDate)==null){
						flag = false;
						errRecordDateos.setVisible(true);
						errRecordDateInvalid.setVisible(false);
					}else{
						errRecordDateInvalid.setVisible(false);
						errRecordDateos.setVisible(false);
						if (businessUtil.isHoliday(dtbNAVRecordDate.getValue(), product.getProductType())) {
							flag = false;
							errRecordDateHoliday.setVisible(true);
						}else{
							errRecordDateHoliday.setVisible(false);
						}
					}	
				}
			}
		}

		// Selects the limit by comparing the chosen label with the Amount label. Both branches
		// check empty, then negative, then above the maximum, and stop at the first failure so
		// only one value error is shown.
		if (rgrDividendType.getSelectedItem().getLabel().equalsIgnoreCase(DisbursementType.Amount.getLabel())) {
			if(ComponentValidation.isEmptyDecimalbox(dcbDividendValue, errDividendValueEmpty)) {
				flag = false;
			}else if(ComponentValidation.isNegative(dcbDividendValue, errDividendValuePositif)){
				flag = false;
			}else if(ComponentValidation.isInvalidMaxNumber(dcbDividendValue, MAX_AMOUNT, errDividendAmountValueMax)){
				flag = false;
			}
		} else {
			if(ComponentValidation.isEmptyDecimalbox(dcbDividendValue, errDividendValueEmpty)) {
				flag = false;
			}else if(ComponentValidation.isNegative(dcbDividendValue, errDividendValuePositif)){
				flag = false;
			}else if(ComponentValidation.isInvalidMaxNumber(dcbDividendValue, MAX_RATE, errDividendAmountValueMax)){
				flag = false;
			}
		}

		return flag;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		// The parent must be an AbstractMainWindowRejected. Registering this window there lets the
		// confirm page's Back button return here through getWinResubmit.
		parent = (AbstractMainWindowRejected) winDividendResubmit.getParent();
		parent.setWinResubmit(winDividendResubmit);

		// Only a navUsed arg equal to the Bid label selects the first option; any other value,
		// including a missing one, selects the second.
		if(DividendNAV.Bid.getLabel().equals(arg.get("navUsed"))){
			rgrNAVUsed.setSelectedIndex(0);
		}else{
			rgrNAVUsed.setSelectedIndex(1);
		}

		dtbNAVDate.setFormat(FormatterUtil.getDateFormat());
		dtbNAVRecordDate.setFormat(FormatterUtil.getDateFormat());
		dtbReInvestedDate.setFormat(FormatterUtil.getDateFormat());

		// Loaded here and reused by doValidate and getArgs, both of which read it without a null
		// check.
		product = engineRef.getProductById((UUID) arg.get("productId"));
		
		formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		numberFormatAmount = new DecimalFormat(formatAmount);
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The first RATE_DECIMAL lookup entry sets how many decimal places the rate format has.
		// For example, 4 gives "#,##0.0000". Values outside 1..15 or an empty lookup fall back to
		// 15 places, and a non-integer value makes Integer.valueOf throw.
		List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
		if (!lookupDetail.isEmpty() && lookupDetail.get(0) != null) {
			Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
			formatUnit = "#,##0";

			if (rateDecimal>0 && rateDecimal<=15) {
				formatUnit += ".";
				for (int i=0; i<rateDecimal; i++){
					formatUnit += "0";
				}
			} else {
				formatUnit = "#,##0.000000000000000";
			}
		} else {
			formatUnit = "#,##0.000000000000000";
		}
		numberFormatUnit = new DecimalFormat(formatUnit);

		// The product's rounding mode is applied only to the amount format; the rate format keeps
		// the box's own rounding.
		int roundingMode	= FormatterUtil.getIntRoundingMode(product.getAmountRounding());
		
		if(DividendType.Amount.getLabel().equals(arg.get("dividendType"))){
			rgrDividendType.setSelectedIndex(0);
			dcbDividendValue.setFormat(formatAmount);
			dcbDividendValue.setRoundingMode(roundingMode);
			
		}else{
			rgrDividendType.setSelectedIndex(1);			
			dcbDividendValue.setFormat(formatUnit);
		}

		MAX_AMOUNT = new BigDecimal(ResourceHelper.getUtResource("maximum.amount"));
		// Five integer digits and fifteen fraction digits, matching the widest rate format built
		// above.
		MAX_RATE = new BigDecimal("99999.999999999999999");
		
		
		AVMApplicationData data = (AVMApplicationData) arg.get(AVM_DATA);
		// Update transactions keep their stored dates. doValidate skips the date checks in that
		// case, so these boxes must not be editable.
		if(TransactionType.fromInt(data.getTrxType()) == TransactionType.UPDATE_DIVIDEND){
			dtbNAVDate.setDisabled(true);
			dtbNAVRecordDate.setDisabled(true);
			dtbReInvestedDate.setDisabled(true);
		}
		
	}
	
	/**
	 * Called only after doValidate passes. Each date is put in twice: as a formatted string for
	 * display and as a Date value, which the confirm page copies into the dividend.
	 */
	public Map<String, Object> getArgs(){
		Map<String, Object> arg = new HashMap<String, Object>();
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		arg.put("ltbInvesmentManager", ltbInvesmentManager.getValue());
		arg.put("ltbProductName", ltbProductName.getValue());
		arg.put("dtbNAVDate", sdf.format(dtbNAVDate.getValue()));
		arg.put("dtbNAVDateValue", dtbNAVDate.getValue());
		arg.put("dtbNAVRecordDate", sdf.format(dtbNAVRecordDate.getValue()));
		arg.put("dtbNAVRecordDateValue", dtbNAVRecordDate.getValue());
		arg.put("dtbReInvestedDate", sdf.format(dtbReInvestedDate.getValue()));
		arg.put("dtbReInvestedDateValue", dtbReInvestedDate.getValue());
		
		
		// Both radio groups fall back to empty strings when nothing is selected in the NAV group;
		// the same two variables are reused for the type group.
		String label = "";
		String value = "";
		if(rgrNAVUsed.getSelectedIndex()!=-1){
			label = rgrNAVUsed.getItemAtIndexApi(rgrNAVUsed.getSelectedIndex()).getLabel();
			value = rgrNAVUsed.getItemAtIndexApi(rgrNAVUsed.getSelectedIndex()).getValue();
		}
		
		arg.put("rgrNAVUsed", label);
		arg.put("rgrNAVUsedValue", value);
		
		if(rgrDividendType.getSelectedIndex()!=-1){
			label = rgrDividendType.getItemAtIndexApi(rgrDividendType.getSelectedIndex()).getLabel();
			value = rgrDividendType.getItemAtIndexApi(rgrDividendType.getSelectedIndex()).getValue();
		}
		arg.put("rgrDividendType", label);
		arg.put("rgrDividendTypeValue", value);
		
		// An amount is scaled to the product's amount decimals with the product's rounding before
		// both storing and display. For example, with 2 decimals and half-up rounding, 10.555
		// becomes 10.56. A rate passes through unscaled.
		int productamounts		=  product.getAmountDecimal().shortValue();
		RoundingMode roundingMode = FormatterUtil.getRoundingMode(product.getAmountRounding());
		
		if(rgrDividendType.getSelectedItem().getLabel().equals(DividendType.Amount.getLabel())){
			arg.put("dividendValue", dcbDividendValue.getValue().setScale(productamounts, roundingMode));
			arg.put("dividendValueLabel", numberFormatAmount.format(dcbDividendValue.getValue().setScale(productamounts, roundingMode)));
		}else{
			arg.put("dividendValue", dcbDividendValue.getValue());
			arg.put("dividendValueLabel", numberFormatUnit.format(dcbDividendValue.getValue()));
		}
		
		arg.put("errDividendValueEmpty",errDividendValueEmpty.getValue());
		
		arg.put("title", CommonFns.getLabel("lbl.ut.dividend.title.resubmitconfirm"));
		arg.put("dividendId", txtDividendId.getValue());
		// These entries are taken from this window's own args so that the rejection details and
		// the AVM data reach the confirm step.
		arg.put("rejectionNote", this.arg.get("rejectionNote"));
		arg.put("rejectBy", this.arg.get("rejectBy"));
		arg.put(AVM_DATA, this.arg.get(AVM_DATA));
		
		return arg;
	}

	/*----- BEGIN EVENT -----*/
	public void onChange$dtbNAVDate(Event e){
		// Clearing the NAV date leaves the reinvested date as it was. Otherwise the reinvested
		// date follows the NAV date and stays locked; invalidate forces the box to redraw.
		if(dtbNAVDate.getValue()!=null){
			dtbReInvestedDate.setDisabled(true);
			dtbReInvestedDate.setValue(dtbNAVDate.getValue());
			dtbReInvestedDate.invalidate();
		}
	}
	
	/**
	 * Exceptions from validation are only logged, so the user stays on this form with whatever
	 * error labels were set.
	 */
	public void onClick$btnSave(Event e){
		try{
			if(doValidate()){
				navigateTo(ResourceHelper.getUtResource("zul.utDividendResubmitConfirm"), getArgs(), winDividendResubmit);
			}
		}catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		}catch (DraritorException je) {
			logger.error(je.getMessage(),je);
		}
	}

	/**
	 * Goes back to the rejected-list window held by the shared parent.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinRejectedList(), winDividendResubmit);
	}
	/*----- END EVENT -----*/

	public void onCheck$rgrDividendType(Event e){
		if(rgrDividendType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())){
			dcbDividendValue.setFormat(formatAmount);
		}else{
			dcbDividendValue.setFormat(formatUnit);
		}
	}
}
