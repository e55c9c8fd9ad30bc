/*
 * Drives a settlement report filter screen: the transaction date box starts at today, and the
 * transaction-type list starts with a placeholder followed by one entry per TrxType constant.
 * Viewing calls the base showReport. The parameter step always fills all six keys, substituting
 * empty strings, today's date or -1 for missing input and attaching a fresh random reference each
 * time.
 */
package draritor.avantrade.ut.web.report.stampdutysettlement;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

public class UTStampDutyFeeSettlementReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(UTStampDutyFeeSettlementReportComposer.class);
	
	private Textbox txtSid;
	private Textbox txtIfuaNo;
	private Textbox txtFundName;
	private DateboxRefined dtTrxDate;
	private Listbox cmbTrxType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		UTStampDutyFeeSettlementReportComposer.initDtTrxDate(this.dtTrxDate);
		UTStampDutyFeeSettlementReportComposer.initCmbTrxType(this.cmbTrxType);
	}
	
	@Override
	public void onClick$btnView(Event e) {
		log.info("view report");
		super.showReport();
	}
	
	public String getReportName() {
		String reportName = ResourceHelper
				.getUtResource("report.ut_stamp_duty_fee_settlement");
		// The name is resolved and logged before the date check, so the log shows it even when
		// null is returned.
		log.info("get report name: [" + reportName + "]");
		if (this.dtTrxDate.getValue() != null) {
			return reportName;
		} else {
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		log.info("get report parameter");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("rpt_prm_sid", UTStampDutyFeeSettlementReportComposer.pickTxtValue(this.txtSid));
		param.put("rpt_prm_ifua_no", UTStampDutyFeeSettlementReportComposer.pickTxtValue(this.txtIfuaNo));
		param.put("rpt_prm_fund_name", UTStampDutyFeeSettlementReportComposer.pickTxtValue(this.txtFundName));
		// If the date box is empty, this call writes today's date into it before formatting, so
		// the screen changes as a side effect.
		param.put("rpt_prm_trx_date", UTStampDutyFeeSettlementReportComposer.pickDtFormattedStringValue(this.dtTrxDate, "yyyy-MM-dd"));
		param.put("rpt_prm_trx_type", UTStampDutyFeeSettlementReportComposer.pickCmbTrxTypeValue(this.cmbTrxType));
		/* generate a new unique ref */
		param.put("rpt_prm_generate_ref", "SDFGENREF-" + UUID.randomUUID().toString());
		
		// Logs every key and value, including the generated reference.
		for (String paramKey : param.keySet()) {
			log.info("param[" + paramKey + "]: " + param.get(paramKey));
		}
		
		return param;
	}
	
	private static void initDtTrxDate(DateboxRefined dtTrxDate) {
		Date today = DateUtil.getDateOnly(DateUtil.getTodayDate());
		dtTrxDate.setValue(today);
	}
	
	private static void initCmbTrxType(Listbox cmbTrxType) {
		String pleaseSelectText = CommonFns.getLabel("lbl.ut.report.stampdutyfeesettlement.pleaseselect");
		Listitem pleaseSelectItem = new Listitem();
		// The placeholder is selected first and carries a null value, which pickCmbTrxTypeValue
		// turns into -1.
		pleaseSelectItem.setValue(null);
		pleaseSelectItem.setLabel(pleaseSelectText);
		pleaseSelectItem.setParent(cmbTrxType);
		pleaseSelectItem.setSelected(true);
		for (TrxType trxType : TrxType.values()) {
			Listitem listItem = new Listitem();
			listItem.setValue(trxType);
			// Codes are compared rather than constants, so any constant sharing the switching-in
			// or switching-out code also gets the suffix.
			if (trxType.getCode() == TrxType.SWITCHING_IN.getCode()) {
				listItem.setLabel(trxType.getDescription() + " - In");
			}
			else if (trxType.getCode() == TrxType.SWITCHING_OUT.getCode()) {
				listItem.setLabel(trxType.getDescription() + " - Out");
			}
			else {
				listItem.setLabel(trxType.getDescription());
			}
			listItem.setParent(cmbTrxType);
		
		}
	}
	
	private static String pickTxtValue(Textbox txt) {
		if (txt.getValue() == null) {
			return "";
		}
		else {
			// Surrounding spaces are dropped; for example, '  A1 ' becomes 'A1'.
			return txt.getValue().trim();
		}
	}
	
	private static String pickDtFormattedStringValue(DateboxRefined dt, String format) {
		if (dt.getValue() == null) {
			Date today = DateUtil.getDateOnly(DateUtil.getTodayDate());
			dt.setValue(today);
		}
			
		return DateUtil.toFormat(dt.getValue(), format);
	}
	
	@SuppressWarnings("unchecked")
	private static <T>T pickCmbValue(Listbox cmb) {
		Listitem selectedItem = cmb.getSelectedItem();
		if (selectedItem == null) {
			return null;
		}
		
		// The cast is unchecked: T is inferred from the caller, and a value of another type fails
		// only where the caller assigns it, with a ClassCastException.
		return (T) selectedItem.getValue();
	}
	
	private static Short pickCmbTrxTypeValue(Listbox cmb) {
		TrxType trxType = UTStampDutyFeeSettlementReportComposer.pickCmbValue(cmb);
		if (trxType == null) {
			// Covers both no selection and the placeholder's null value; -1 is boxed to a Short.
			return -1;
		}
		
		return trxType.getCode();
	}
	
}
