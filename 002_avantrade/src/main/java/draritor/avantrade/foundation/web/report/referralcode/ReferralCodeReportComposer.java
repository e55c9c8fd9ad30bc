/*
 * Backs a referral-code report form: once the superclass has composed the page, both date boxes
 * are set to today's date. The report name and the parameter map are then built from the form on
 * request. getReportName returns null when either date is empty, or when the end date is before
 * the start date, and only the second case shows errInvalidDate. getReportParameter adds the CIF
 * only when it is typed, and adds the two dates only as a pair in yyyy-MM-dd form.
 */
package draritor.avantrade.foundation.web.report.referralcode;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

public class ReferralCodeReportComposer extends CommonReportComposer {

	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	private Textbox txtCustomerCIF;
	private Label errInvalidDate;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));

		dtbDateTo.setFormat(FormatterUtil.getDateFormat());
		dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));
	}

	public String getReportName() {
		if (null != dtbDateFrom.getValue() && null != dtbDateTo.getValue()) {
			// Example: a start date one day after the end date makes before() true, so the error
			// label shows and null is returned, while equal dates pass.
			if (dtbDateTo.getValue().before(dtbDateFrom.getValue())) {
				errInvalidDate.setVisible(true);
			} else {
				errInvalidDate.setVisible(false);
				return ResourceHelper.getFoundationResource("report.referral_code");
			}
		}
		// Null is also returned when either box is empty, and no error label is shown in that
		// case.
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		if (!txtCustomerCIF.getValue().isEmpty()) {
			param.put("cif", txtCustomerCIF.getValue());
		}
		if (null != dtbDateFrom.getValue() && null != dtbDateTo.getValue()) {
			// Both bounds are sent as yyyy-MM-dd strings rather than Date objects, and a range
			// with only one date set sends neither.
			param.put("p_date_begin", sdf.format(dtbDateFrom.getValue()));
			param.put("p_date_end", sdf.format(dtbDateTo.getValue()));
		}
		return param;
	}

}
