/*
 * Drives a dialog that adds or edits one personal beneficiary of a customer. The dialog arguments
 * must carry the CustomerBeneficiary under "object", and may carry a "caller" and an "ind". After
 * composing, the beneficiary's name and birth date are copied into the form if a name exists, and
 * the type listbox is filled from the BENEFICIARY_TYPE lookup with the stored type preselected. On
 * OK, doValidate must pass, then addOrEdit writes the form into the same beneficiary and passes it
 * to the caller before the window closes.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationAddBeneficiaryComposer extends CommonComposer {

	private static final long serialVersionUID = -5989629764047941568L;

	//-- MAIN BODY --//
	private Window winCommonAddBeneficiary;
	private Textbox txtAddBeneficiaryName;
	private Listbox cmbAddBeneficiaryType;
	private DateboxRefined dtbAddBirthday;

	//-- ERROR LABELS --//
	private Label errAddBeneficiaryNameEmpty;
	private Label errAddBeneficiaryTypeEmpty;
	private Label errAddBirthdayEmpty;
	private Label errAddBirthdayNoFuture;


	protected boolean edit; 

	protected ListModelList modelList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		//-- ADDITIONAL INIT --//
		CustomerBeneficiary cb = (CustomerBeneficiary) arg.get("object");
		UUID beneType = null;
		// A non-null name marks an existing beneficiary; otherwise beneType stays null and no list
		// item is preselected.
		if (cb.getBeneficiaryName() != null) {
			edit = true;
			txtAddBeneficiaryName.setValue(cb.getBeneficiaryName());

			beneType = cb.getBeneficiaryType();
			dtbAddBirthday.setValue(cb.getBirthDate());
		}
		getLookupCategory(LookupCategory.BENEFICIARY_TYPE, cmbAddBeneficiaryType, beneType);
	}

	//-- ADDITIONAL EVENT --//
	public void onClick$btnAddBeneficiaryOk(Event e) {
		if(doValidate()) {
			addOrEdit();
			winCommonAddBeneficiary.onClose();
		}
	}

	public void onClick$btnAddBeneficiaryCancel(Event e) {
		winCommonAddBeneficiary.onClose();
	}

	//-- ADDITIONAL METHOD --//
	public boolean doValidate() {
		boolean flag = true;

		if(ComponentValidation.isEmptyTextbox(txtAddBeneficiaryName, errAddBeneficiaryNameEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbAddBeneficiaryType, errAddBeneficiaryTypeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyDatebox(dtbAddBirthday, errAddBirthdayEmpty)) {
			flag=false;
		}
		// The future-date check runs only when a date is present, so an empty date raises only the
		// empty-date error.
		if (dtbAddBirthday.getValue() != null && ComponentValidation.isFuture(dtbAddBirthday, errAddBirthdayNoFuture)) {
			flag = false;
		}

		return flag;
	}

	protected void addOrEdit() {
		// The beneficiary is updated in place, so the opener's object sees the new values.
		CustomerBeneficiary cb = (CustomerBeneficiary) arg.get("object");
		cb.setBeneficiaryName(txtAddBeneficiaryName.getValue()); 

		// The type is written only when the selected index is neither -1 (nothing selected) nor 0;
		// in both of those cases the beneficiary keeps its previous type.
		if (cmbAddBeneficiaryType.getSelectedIndex() != 0 && cmbAddBeneficiaryType.getSelectedIndex() != -1) {
			// Item values are the lookup detail UUIDs set in getLookupCategory, so converting to
			// text and back with UUID.fromString gives the same id.
			cb.setBeneficiaryType(UUID.fromString(cmbAddBeneficiaryType.getSelectedItem().getValue().toString()));
		}

		cb.setBirthDate(DateUtil.getDateOnly(dtbAddBirthday.getValue()));


		FoundationCustomerPersonalBeneficiaryInterface caller =  (FoundationCustomerPersonalBeneficiaryInterface) arg.get("caller");
		Integer ind;
		// The index is read through toString and parsed, so an Integer or a numeric string both
		// work, e.g. "3" gives 3; without "ind" it is -1, which the caller interface documents as
		// adding a new object.
		if(arg.get("ind") != null) {
			ind = Integer.valueOf((arg.get("ind").toString()));
		} else {
			ind = -1;
		}
		if(caller != null) {
			caller.doAfterAddPersonalBeneficiary(ind,cb);
		}
	}


	/**
	 * Fills the listbox with one item per lookup detail of the given category, using the detail id
	 * as value and its lookup value as label, and selects the item whose id equals lookupId.
	 */
	private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox, UUID lookupId) {
		// The engine is fetched by bean name from the application context on each call.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonAddBeneficiary);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);

			// With a null lookupId nothing is selected; if several details shared the id, the last
			// one added would stay selected.
			if (lookupId!=null) {
				if(lookupId.equals(lookupDetail.getLookupDtlId())) {
					listbox.setSelectedItem(listitem);
				}
			}
		}

	}

}
