/*
 * Supplies the batch cancellation report with its name and parameters, taken from one
 * transaction-date picker. doAfterCompose gives the picker its display format and a default of
 * today. Afterwards getReportName and getReportParameter both check that picker, returning null
 * and an empty map when it has been cleared.
 */
package draritor.avantrade.ut.web.report.batchcancellation.controller;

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

public class UTBatchCancellationReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 8448079735506905622L;

	/**
	 * The pattern for p_trx_date comes from report.date.param.format, separate from the on-screen
	 * format that is sent as p_dateformat.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("report.date.param.format"));
	private DateboxRefined dtTransactionDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));

	}

	public String getReportName() {
		if (dtTransactionDate.getValue() != null) {
			return ResourceHelper.getUtResource("report.ut_batch_cancellation");
		} else {
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// With a null date no keys are put at all, which matches the null report name.
		if (dtTransactionDate.getValue() != null) {
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
		}
		return param;
	}
}
