/*
 * Backs the transaction upload report screen. On compose it defaults the upload date to today and
 * fills the type list with one entry per TransactionUploadType constant. Once doValidate passes,
 * getReportName picks the report from the chosen type. getReportParameter sends only the formatted
 * upload date and the display format.
 */
package draritor.avantrade.ut.web.report.uploadtransaction.controller;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TransactionUploadType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTUploadTransactionReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 6830635608259957392L;

	private DateboxRefined dtUploadDate;
	private Listbox lbUploadType;

	private Label errTransactionType;

	/**
	 * Formats the upload date with the pattern under report.date.param.format. p_dateformat
	 * carries the display format from FormatterUtil alongside it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dtUploadDate.setFormat(FormatterUtil.getDateFormat());
		dtUploadDate.setValue(DateUtil.getDateOnly(new Date()));

		initUploadType();
	}

	private void initUploadType() {
		for (TransactionUploadType uploadType : TransactionUploadType.values()) {
			// The enum constant is stored as the item value so getReportName can switch on it
			// directly.
			new Listitem(CommonFns.getLabel(uploadType.getDescription()), uploadType).setParent(lbUploadType);
		}
	}

	public String getReportName() {
		if (doValidate()) {
			Listitem selected = lbUploadType.getSelectedItem();
			
			if (selected != null && selected.getValue() != null) {
				TransactionUploadType uploadType = (TransactionUploadType) selected.getValue();
				
				// For example, a date plus SUBSCRIPTION returns report.ut_trx_subs_upload.
				// CUSTOMER maps to report.ut_cif_upload, a different key from the personal and
				// corporate reports on the CIF upload screen.
				switch (uploadType) {
					case CUSTOMER:
						return ResourceHelper.getUtResource("report.ut_cif_upload");
						
					case SUBSCRIPTION:
						return ResourceHelper.getUtResource("report.ut_trx_subs_upload");
						
					case REDEMPTION:
						return ResourceHelper.getUtResource("report.ut_trx_reds_upload");
						
					case SWITCHING:
						return ResourceHelper.getUtResource("report.ut_trx_swi_upload");
						
					case NAV:
						return ResourceHelper.getUtResource("report.ut_trx_nav_upload");
				}
			}
		}
		
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		// The type is not a parameter here; it only decides the report name.
		if (dtUploadDate.getValue() != null) {
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_upload_date", sdf.format(dtUploadDate.getValue()));
		}

		return param;
	}

	public boolean doValidate() {
		boolean flag = true;

		if (dtUploadDate.getValue() != null) {
			// The type combo and its error label are checked only when a date is present. A
			// missing date alone makes the result false.
			if (ComponentValidation.isEmptyCombobox(lbUploadType, errTransactionType)) {
				flag = false;
			}
		} else {
			flag = false;
		}

		return flag;
	}
}
