/*
 * Backs the transaction balance reconciliation detail report form: once composed, its single date
 * box is set to today's date and the report name comes from the foundation resources. The
 * parameter map carries the customer CIF, the customer name and the date, each added only when
 * filled in.
 */
package draritor.avantrade.foundation.web.report.transactionbalancereconciliation;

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
import org.zkoss.zul.Textbox;

public class TransactionBalanceReconciliationDetailReport extends CommonReportComposer {

	private DateboxRefined dtbDate;
	private Textbox txtCustomerCIF;
	private Textbox txtCustomerName;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		dtbDate.setFormat(FormatterUtil.getDateFormat());
		dtbDate.setValue(DateUtil.getDateOnly(new Date()));
	}

	public String getReportName() {
		return ResourceHelper.getFoundationResource("report.transaction_balance_reconciliation_detail");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Unlike the referral report, which uses cif, the CIF key here is p_cust_cif.
		if (!txtCustomerCIF.getValue().isEmpty()) {
			param.put("p_cust_cif", txtCustomerCIF.getValue());
		}
		if (!txtCustomerName.getValue().isEmpty()) {
			param.put("p_cust_name", txtCustomerName.getValue());
		}
		if (null != dtbDate.getValue()) {
			// The date is sent as a yyyy-MM-dd string, and clearing the box drops p_date from the
			// map.
			param.put("p_date", sdf.format(dtbDate.getValue()));
		}
		return param;
	}

}
