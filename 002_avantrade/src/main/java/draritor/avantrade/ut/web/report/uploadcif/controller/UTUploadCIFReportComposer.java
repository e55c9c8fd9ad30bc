/*
 * Backs the customer upload report screen. On compose it defaults the upload date to today and
 * lists one entry per CustomerUploadType constant. The chosen type decides which report
 * getReportName returns. getReportParameter sends only the upload date and its display format, so
 * every report reached from here gets the same parameters.
 */
package draritor.avantrade.ut.web.report.uploadcif.controller;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.CustomerUploadType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTUploadCIFReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 6830635608259957392L;

	private DateboxRefined dtUploadDate;
	private Listbox lbUploadType;

	private Label errCustomerType;

	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dtUploadDate.setFormat(FormatterUtil.getDateFormat());
		dtUploadDate.setValue(DateUtil.getDateOnly(new Date()));

		initUploadType();
	}

	private void initUploadType() {
		for (CustomerUploadType uploadType : CustomerUploadType.values()) {
			// Each item shows the translated description label and carries the enum constant
			// itself as its value, which getReportName casts back.
			new Listitem(CommonFns.getLabel(uploadType.getDescription()), uploadType).setParent(lbUploadType);
		}
	}

	public String getReportName() {
		if (doValidate()) {
			Listitem selected = lbUploadType.getSelectedItem();
			
			// Guards against no selection or an item without a value, returning null rather than
			// failing the cast.
			if (selected != null && selected.getValue() != null) {
				CustomerUploadType uploadType = (CustomerUploadType) selected.getValue();
				
				// Each upload type maps to its own report key; for example, SETTLEMENT_ACCOUNT
				// yields report.ut_sa_upload. A constant with no case drops out of the switch and
				// returns null.
				switch (uploadType) {
					case CUSTOMER_PERSONAL:
						return ResourceHelper.getUtResource("report.ut_cif_personal_upload");

					case CUSTOMER_CORPORATE:
						return ResourceHelper.getUtResource("report.ut_cif_corporate_upload");

					case CUSTOMER_ID:
						return ResourceHelper.getUtResource("report.ut_cif_id_upload");

					case SETTLEMENT_ACCOUNT:
						return ResourceHelper.getUtResource("report.ut_sa_upload");

					case INVESTMENT_ACCOUNT:
						return ResourceHelper.getUtResource("report.ut_inv_upload");
				}
			}
		}
		
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// An empty date box leaves the map empty.
		if (dtUploadDate.getValue() != null) {
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_upload_date", sdf.format(dtUploadDate.getValue()));
		}

		return param;
	}

	public boolean doValidate() {
		boolean flag = true;

		if (dtUploadDate.getValue() != null) {
			// Valid only with a date and a non-empty type selection. The type check, with its
			// error label, is skipped when the date is missing.
			if (ComponentValidation.isEmptyCombobox(lbUploadType, errCustomerType)) {
				flag = false;
			}
		} else {
			flag = false;
		}

		return flag;
	}
}
