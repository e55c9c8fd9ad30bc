/*
 * Runs the business-parameter edit form. doAfterCompose fills the status list and picks the text
 * or decimal value input from the values the list page passed in arg. doValidate checks the
 * fields, and the submit handler then moves to the confirm page with the map built by getArgs. The
 * window is registered on the shared MainWinBusinessParameter parent so the confirm page can come
 * back here, while the back button returns to the search window the list page stored there.
 * dataType is set in doAfterCompose and read by getArgs and doValidate, so those calls depend on
 * composition having run first.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationBusinessParameterEditComposer extends CommonComposer {

	private static final long serialVersionUID = 8662805876525824469L;
	private Window winBusinessParameterEdit;

	private MainWinBusinessParameter parent;

	private Textbox txtCategory;
	private Textbox txtKey;
	private Textbox txtValue;
	private Decimalbox decimalValue;
	private Textbox txtDescription;
	private Listbox cmbStatus;
	private Label errBusinessParameterCategoryEmpty;
	private Label errBusinessParameterKeyEmpty;
	private Label errBusinessParameterValueEmpty;
	private Label errBusinessParameterDescEmpty;
	private Label errSACodeAlert;
	private Label errSACodeKey;
	private Label errSACodeKeyLength;

	private ReferenceLookupEngine referenceLookupEngine;

	/**
	 * Copied from arg in doAfterCompose; NUMERIC, matched ignoring case, selects the decimal
	 * input, and any other value selects the text input.
	 */
	private String dataType;

	private static final String NUMERIC = "NUMBER";

	/**
	 * Builds the map handed to the confirm page. The status entries come from the selected item,
	 * whose value is the Short status code added in doAfterCompose. The original LookupDetail is
	 * passed on unchanged so the confirm page can apply the edits to that object.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("category", txtCategory.getValue());
		arg.put("key", txtKey.getValue());
		arg.put("description", txtDescription.getValue());
		arg.put("activeStatus", cmbStatus.getSelectedItem().getValue());
		arg.put("activeStatusLabel", cmbStatus.getSelectedItem().getLabel());
		arg.put("composer", parent.getConfirmEditComposer());
		arg.put("lookupdDetailDb", this.arg.get("lookupdDetailDb"));
		if (dataType.equalsIgnoreCase(NUMERIC)) {
			// NUMBER values are passed as text too, e.g. a decimal box holding 12.50 gives
			// "12.50", so the confirm page reads value as a String in both cases.
			arg.put("value", decimalValue.getValue().toString());
		} else {
			arg.put("value", txtValue.getValue());
		}
		return arg;

	}

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinBusinessParameter) winBusinessParameterEdit.getParent();
		parent.setWinEdit(winBusinessParameterEdit);
		LookupDetail lookupDetail = (LookupDetail) arg.get("lookupdDetailDb");

		dataType = (String) arg.get("dataType");
		// Each item carries the Short status code as its value, which matches the cast to Short on
		// the confirm page.
		Listitem active = new Listitem(Status.Active.toString(),
				Short.valueOf(Status.Active.getCode()));
		Listitem inactive = new Listitem(Status.Inactive.toString(),
				Short.valueOf(Status.Inactive.getCode()));
		active.setParent(cmbStatus);
		inactive.setParent(cmbStatus);
		// A detail whose allowInactive flag is 0 keeps its current status: the list is disabled
		// but still shows the selection made below.
		if (lookupDetail.getAllowInactive() == 0) {
			cmbStatus.setDisabled(true);
		}
		if (lookupDetail.getActiveStatus() == Status.Active.getCode()) {
			cmbStatus.setSelectedItem(active);
		} else {
			cmbStatus.setSelectedItem(inactive);
		}
		// Only the NUMBER type swaps inputs, and the decimal box starts from the stored value
		// text, e.g. "3.5" becomes BigDecimal 3.5.
		if (dataType.equalsIgnoreCase(NUMERIC)) {
			decimalValue.setVisible(true);
			decimalValue.setValue(new BigDecimal(arg.get("value").toString()));
			txtValue.setVisible(false);
		}

	}

	/**
	 * Navigation happens only when doValidate returns true; otherwise the error labels it set stay
	 * on screen.
	 */
	public void onClick$btnSubmit(Event e) {
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.businessParameterConfirm"),
					getArgs(), winBusinessParameterEdit);
		}

	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winBusinessParameterEdit);
	}

	/**
	 * Runs every check instead of stopping at the first failure, so all error labels are updated
	 * in one pass; the helpers report through both their boolean result and the label they are
	 * given.
	 */
	public boolean doValidate() {

		referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtCategory,
				errBusinessParameterCategoryEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtKey,
				errBusinessParameterKeyEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtDescription,
				errBusinessParameterDescEmpty)) {
			flag = false;
		}

		if (dataType.equalsIgnoreCase(NUMERIC)) {
			if (ComponentValidation.isEmptyDecimalbox(decimalValue,
					errBusinessParameterValueEmpty)) {
				flag = false;
			}
		} else {
			if (ComponentValidation.isEmptyTextbox(txtValue,
					errBusinessParameterValueEmpty)) {
				flag = false;
			}

		}
		
		// The SA code category has extra rules: an active entry must use the same key as the first
		// SA code the lookup returns, and the key must also pass the character-only and
		// maximum-length checks.
		if (((String) arg.get("category"))
				.equals(LookupCategory.SINVEST_SA_CODE.toString())) {

			List<LookupDetail> lookupDetailList = null;
			try {
				lookupDetailList = referenceLookupEngine
						.getLookupByCategory(LookupCategory.SINVEST_SA_CODE);
				
				if (lookupDetailList != null
						&& cmbStatus.getSelectedItem().getValue()
								.equals(Status.Active.getCode())) {
					if (lookupDetailList.size() != 0) {
						if (lookupDetailList.get(0).getLookupCode()
								.equals(txtKey.getValue())) {
							// Setting flag to true here discards earlier failures, and the field
							// checks that follow repeat them, so an empty key, category, text
							// value or description still fails validation.
							flag = true;
							errSACodeAlert.setVisible(false);
						} else {
							flag = false;
							errSACodeAlert.setVisible(true);
						}
					}
				}
				
				if (ComponentValidation.isEmptyTextbox(txtKey,
						errBusinessParameterKeyEmpty)) {
					flag = false;
				}
				if (!ComponentValidation.isCharacterOnly(txtKey, errSACodeKey)) {
					flag = false;
				}
				if (!ComponentValidation.isMaxLenghtSaCode(txtKey,
						errSACodeKeyLength)) {
					flag = false;
				}
				if (ComponentValidation.isEmptyTextbox(txtCategory,
						errBusinessParameterCategoryEmpty)) {
					flag = false;
				}

				if (ComponentValidation.isEmptyTextbox(txtValue,
						errBusinessParameterValueEmpty)) {
					flag = false;
				}
				if (ComponentValidation.isEmptyTextbox(txtDescription,
						errBusinessParameterDescEmpty)) {
					flag = false;
				}				
				

			} catch (WrongValueException e) {
				// If the lookup throws, the remaining SA checks are skipped and flag keeps
				// whatever value it had at that point.
				e.printStackTrace();
			} catch (DraritorException e) {
				e.printStackTrace();
			}

		}

		return flag;
	}

}
