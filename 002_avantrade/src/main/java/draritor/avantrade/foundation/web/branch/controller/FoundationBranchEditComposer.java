/*
 * Drives a window for editing an existing branch: it loads reference lists and the stored branch
 * into the form, validates the input and hands the collected values to a confirmation page.
 * doAfterCompose reads the incoming arg map to fill the country, state and city lists, the APERD
 * and mapping fields, and the branch class list. Filling the class list posts a delayed onSelect
 * event that carries the branch's affiliate id; onSelect$cmbBranchClass receives it and passes it
 * to populateBranchAffiliate, which preselects that affiliate. Country selection reloads states,
 * and state selection reloads cities. Submit runs doValidate, then getArg, then navigates to the
 * confirmation page; the branch-mapping search calls back into doAfterSelectBranch.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;
import draritor.entity.api.manager.DomainManager;
import draritor.entity.model.domain.Domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Implements the branch-code search caller interface so that the search dialog opened by
 * onClick$btnSearchBranchMapping can return its chosen branch through doAfterSelectBranch.
 */
public class FoundationBranchEditComposer extends CommonComposer implements FoundationSearchBranchCodeCallerInterface {

	private static final long serialVersionUID = -4204506432057433005L;

	private Window winBranchEdit;

	/**
	 * Enclosing search window, taken from winBranchEdit's parent in doAfterCompose; getArg takes
	 * the confirmation composer from it, and the back button takes the search window from it.
	 */
	private AbstractMainWindowSearch parent;

	private Textbox txtBranchId;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Listbox cmbBranchClass;
	private Listbox cmbBranchAffiliate;
	private Textbox txtRemarks;
	private Label errBranchCodeEmpty;
	private Label errBranchNameEmpty;
	private Label errBranchClassEmpty;

	private Textbox txtAddress1;
	private Textbox txtAddress2;
	private Textbox txtAddress3;
	private Textbox txtAddress4;
	private Listbox cmbBranchCity;
	private Listbox cmbBranchState;
	private Listbox cmbCountry;
	private Textbox txtPostalCode;
	private Textbox txtPhoneNumber;
	private Textbox txtFaxNumber;
	private Label errAddress1Empty;
	private Label errCityEmpty;
	private Label errStateEmpty;
	private Label errCountryEmpty;
	private Label errPostalCodeEmpty;
	private Label errPhoneNumberEmpty;
	private Label errFaxNumberEmpty;
	private Label errBranchAffiliateEmpty;

	private Textbox txtPrimaryPersonName;
	private Textbox txtPrimaryOfficePhone;
	private Textbox txtPrimaryMobilePhone;
	private Textbox txtPrimaryEmailAddress;
	private Label errPrimaryMobilePhoneEmpty;
	private Label errSecondaryOfficePhoneEmpty;
	private Label errSecondaryMobilePhoneEmpty;
	private Label errPrimaryPersonEmpty;
	private Label errPrimaryOfficeEmpty;
	private Label errPrimaryEmail;

	private Textbox txtSecondaryPersonName;
	private Textbox txtSecondaryOfficePhone;
	private Textbox txtSecondaryMobilePhone;
	private Textbox txtSecondaryEmailAddress;
	private Label errSecondaryEmail;

	private Listbox cmbBranchAperd;
	private Label errBranchAperdEmpty;
	private Label errBranchMappingEmpty;
	private Label lblBranchCodeMappingRequired;
	private Label lblBranchNameMappingRequired;
	private Textbox txtBranchCodeMapping;
	private Textbox txtBranchNameMapping;
	private Button btnSearchBranchMapping;
	/**
	 * Selected mapping branch, set from the incoming arg or from the search callback and cleared
	 * when a non-zero APERD value is chosen; getArg adds the mapping keys only while this is
	 * non-null.
	 */
	private Branch branchMapping;

	private static final Logger log = LogManager.getLogger(FoundationBranchEditComposer.class);

	/**
	 * Read once when the class loads; state and city are enabled and required only while the
	 * selected country's value equals this code.
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The class cannot be changed here, but its list is still filled and its onSelect handler
		// is still fired in code so that the affiliate list is populated.
		cmbBranchClass.setDisabled(true);

		// The cast requires the edit window to sit directly under an AbstractMainWindowSearch; any
		// other parent throws ClassCastException before any list is filled.
		parent = (AbstractMainWindowSearch) winBranchEdit.getParent();
		parent.setWinEdit(winBranchEdit);

		// States must be filled before cities, because getCities loads cities only when the state
		// list's selected item matches the code it is given.
		this.getCountries();

		if (arg.get("countryValue") != null) {
			this.getStates((String) arg.get("countryValue"));
		} else {
			this.getStates(DEFAULT_COUNTRY_CODE);
		}

		if (arg.get("stateValue") != null) {
			this.getCities((String) arg.get("stateValue"));
		} else {
			// An empty state code leaves the city list holding only its placeholder item.
			this.getCities("");
		}

		getBranchMapping();

		// Runs last, so the onSelect event it posts is handled only after every other list is
		// filled.
		getBranchClasses();

	}

	private void getCountries() throws DraritorException {
		//populate country combo
		List<Country> countries = this.getReferenceLookupEngine().getCountries();
		// Reloads the branch from the arg's branchId; UUID.fromString throws if that value is not
		// a UUID string, and the whole compose step fails.
		Branch branch = this.getBranchEngine().loadBranchDetail(UUID.fromString(arg.get("branchId").toString()));

		for (Country country : countries) {
			Listitem listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());
			// No placeholder is added here, so index 0 holds the first country, unlike the state
			// and city lists.
			listitem.setParent(cmbCountry);

			// Matching ignores case, whereas the state and city matches below use case-sensitive
			// equals.
			if (country.getCountryCode().equalsIgnoreCase(branch.getBranchAddress().getCountry())) {
				listitem.setSelected(true);
			}
		}
	}

	private void getStates(String countryCode) throws DraritorException {

		// Clears old entries first, because this runs again on each country change.
		this.cmbBranchState.getItems().clear();

		final Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		// The empty value lets the validation helpers and the selected-index checks treat index 0
		// as nothing chosen.
		defaultListItem.setValue("");
		defaultListItem.setParent(cmbBranchState);

		List<State> stateList = this.getReferenceLookupEngine().getStates(countryCode);
		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbBranchState);

			// The preselection always comes from the original arg's stateValue, so after a country
			// change the old state is reselected only if the new country's list contains it.
			if (arg.get("stateValue") != null) {
				if (state.getStateCode().equals(arg.get("stateValue"))) {
					listitem.setSelected(true);
				}
			}
		}
	}

	private void getCities(String stateCode) throws DraritorException {

		this.cmbBranchCity.getItems().clear();

		final Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		// The placeholder gets no value, unlike the state placeholder.
		defaultListItem.setParent(cmbBranchCity);

		if (stateCode != null && !stateCode.isEmpty()) {
			if (cmbBranchState.getSelectedItem() != null) {
				// Cities load only when stateCode equals the state that is currently selected; for
				// example, if arg holds stateValue S but the loaded state list has no S, nothing
				// is selected and the city list keeps only its placeholder.
				if (cmbBranchState.getSelectedItem().getValue().toString().equals(stateCode)) {

					List<City> cityList = this.getReferenceLookupEngine().getCities(stateCode);
					for (City city : cityList) {
						Listitem listitem = new Listitem();
						listitem.setValue(city.getCityCode());
						listitem.setLabel(city.getCityName());
						listitem.setParent(cmbBranchCity);

						if (arg.get("city") != null) {
							if (city.getCityCode().equals(arg.get("city"))) {
								listitem.setSelected(true);
							}
						}
					}
				}
			}
		}
	}

	private void getBranchClasses() throws Exception {

		List<LookupDetail> list = this.getReferenceLookupEngine().getLookupByCategory(LookupCategory.BRANCH_TYPE);
		// Loads the branch again because it is needed both for its class domain and for its
		// affiliate id.
		Branch branch = this.getBranchEngine().loadBranchDetail(UUID.fromString(arg.get("branchId").toString()));

		DomainManager manager = ContextHelper.getBean(DomainManager.class);
		// The branch stores its class as a domain id; the domain's name is compared with lookup
		// codes below, while list item values are lookup detail ids, which getArg maps back to a
		// domain id.
		String code = manager.getDomain(branch.getBranchClass()).getDomainName();

		for (LookupDetail lookupDetail : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbBranchClass);
			if (lookupDetail.getLookupCode().equals(code)) {
				listitem.setSelected(true);
			}
		}

		// fire onSelect so the affiliate list is filled with the current affiliate preselected
		Executions.getCurrent().postEvent(9999,
				new Event("onSelect", cmbBranchClass, branch.getAffiliateBranchId()));
	}

	private void getBranchMapping() {
		// The branchAperd arg must be a Short, or the cast throws; with no such arg the APERD list
		// and mapping controls keep their page defaults.
		if (arg.get("branchAperd") != null) {
			Short aperdValue = (Short) arg.get("branchAperd");
			if (aperdValue.shortValue() == BooleanStatus.Yes.getCode()) {
				// Index 1 is used for the Yes code and index 2 for any other value, so the
				// page-defined list must keep its entries in that order after a placeholder at
				// index 0.
				cmbBranchAperd.setSelectedIndex(1);
				// disable mapping
				lblBranchCodeMappingRequired.setVisible(false);
				lblBranchNameMappingRequired.setVisible(false);
				btnSearchBranchMapping.setDisabled(true);
			} else {
				cmbBranchAperd.setSelectedIndex(2);
				// enable mapping
				lblBranchCodeMappingRequired.setVisible(true);
				lblBranchNameMappingRequired.setVisible(true);
				btnSearchBranchMapping.setDisabled(false);
			}
		}

		if (arg.get("branchMapping") != null) {
			branchMapping = (Branch) arg.get("branchMapping");
			this.txtBranchCodeMapping.setValue(branchMapping.getBranchCode());
			this.txtBranchNameMapping.setValue(branchMapping.getBranchName());
		} else {
			// Clearing the text fields keeps them from showing stale text when the arg has no
			// mapping.
			this.txtBranchCodeMapping.setValue(null);
			this.txtBranchNameMapping.setValue(null);
		}
	}

	/**
	 * Collects every form value, error-label text, the title, the confirmation composer and the
	 * original branch into one map that serves as the confirmation page's arguments.
	 */
	public Map<String, Object> getArg() throws Exception {
		final Map<String, Object> args = new HashMap<String, Object>();

		args.put("branchId", this.txtBranchId.getValue());
		args.put("branchCode", this.txtBranchCode.getValue());
		args.put("branchName", this.txtBranchName.getValue());

		String branchClassValue = "";
		String branchClassLabel = "";

		if (cmbBranchClass.getSelectedIndex() != -1) {
			branchClassLabel = cmbBranchClass.getItemAtIndex(cmbBranchClass.getSelectedIndex()).getLabel();
			branchClassValue = cmbBranchClass.getItemAtIndex(cmbBranchClass.getSelectedIndex()).getValue().toString();
		}

		LookupDetail lookupDetail = null;

		// The selected class item's value is a lookup detail id; it is resolved to a lookup code
		// and then to the domain with that name, so branchClassValue ends up as the domain id,
		// while branchClassLabel keeps the list text.
		lookupDetail = this.getReferenceLookupEngine().getLookupById(UUID.fromString(branchClassValue));
		DomainManager dm = ContextHelper.getBean(DomainManager.class);
		Domain domain = dm.getOneDomainByDomainName(lookupDetail.getLookupCode());
		branchClassValue = domain.getDomainId().toString();

		args.put("branchClassLabel", branchClassLabel);
		args.put("branchClassValue", branchClassValue);

		String branchAffiliateValue = null;
		String branchAffiliateLabel = "";
		// The affiliate keys are added only when an affiliate is selected, so the confirmation
		// page finds them missing rather than empty.
		if (ComponentValidation.isSelected(this.cmbBranchAffiliate)) {
			branchAffiliateLabel = this.cmbBranchAffiliate.getItemAtIndex(this.cmbBranchAffiliate.getSelectedIndex())
					.getLabel();
			branchAffiliateValue = this.cmbBranchAffiliate.getItemAtIndex(this.cmbBranchAffiliate.getSelectedIndex())
					.getValue().toString();
			args.put("branchAffiliateValue", branchAffiliateValue);
			args.put("branchAffiliateLabel", branchAffiliateLabel);
		}

		args.put("remarks", this.txtRemarks.getValue());

		if (ComponentValidation.isSelected(this.cmbBranchAperd)) {
			short branchAperdValue = Short.parseShort(this.cmbBranchAperd
					.getItemAtIndex(this.cmbBranchAperd.getSelectedIndex()).getValue().toString());
			// Stored as a short parsed from the item value, the same form that doValidate and
			// onSelect$cmbBranchAperd test against 0.
			args.put("branchAperd", branchAperdValue);
		}

		// The mapping object and its code and name are passed only when a mapping branch is held.
		if (this.branchMapping != null) {
			args.put("branchMapping", this.branchMapping);
			args.put("branchCodeMapping", this.txtBranchCodeMapping.getValue());
			args.put("branchNameMapping", this.txtBranchNameMapping.getValue());
		}

		args.put("errBranchCodeEmpty", this.errBranchCodeEmpty.getValue());
		args.put("errBranchNameEmpty", this.errBranchNameEmpty.getValue());
		args.put("errBranchClassEmpty", this.errBranchClassEmpty.getValue());

		args.put("address1", this.txtAddress1.getValue());
		args.put("address2", this.txtAddress2.getValue());
		args.put("address3", this.txtAddress3.getValue());
		args.put("address4", this.txtAddress4.getValue());

		String stateLabel = "";
		String stateValue = "";
		if (this.cmbBranchState.getSelectedIndex() != -1) {
			stateLabel = this.cmbBranchState.getItemAtIndex(this.cmbBranchState.getSelectedIndex()).getLabel();
			// Labels come from getItemAtIndex and values from getItemAtIndexApi, so index 0 passes
			// the state placeholder's empty value.
			stateValue = this.cmbBranchState.getItemAtIndexApi(this.cmbBranchState.getSelectedIndex()).getValue()
					.toString();
		}
		args.put("stateValue", stateValue);
		args.put("stateLabel", stateLabel);

		String cityLabel = "";
		String cityValue = "";
		if (this.cmbBranchCity.getSelectedIndex() != -1) {
			cityLabel = this.cmbBranchCity.getItemAtIndex(this.cmbBranchCity.getSelectedIndex()).getLabel();
			cityValue = this.cmbBranchCity.getItemAtIndexApi(this.cmbBranchCity.getSelectedIndex()).getValue()
					.toString();
		}
		args.put("cityValue", cityValue);
		args.put("cityLabel", cityLabel);

		String label = "";
		String value = "";
		if (this.cmbCountry.getSelectedIndex() != -1) {
			label = this.cmbCountry.getItemAtIndex(this.cmbCountry.getSelectedIndex()).getLabel();
			value = this.cmbCountry.getItemAtIndexApi(this.cmbCountry.getSelectedIndex()).getValue().toString();
		}
		args.put("countryValue", value);
		args.put("countryLabel", label);

		args.put("postalCode", this.txtPostalCode.getValue());
		args.put("phoneNumber", this.txtPhoneNumber.getValue());
		args.put("faxNumber", this.txtFaxNumber.getValue());

		args.put("errAddress1Empty", this.errAddress1Empty.getValue());
		args.put("errCityEmpty", this.errCityEmpty.getValue());
		args.put("errStateEmpty", this.errStateEmpty.getValue());
		args.put("errCountryEmpty", this.errCountryEmpty.getValue());
		args.put("errPostalCodeEmpty", this.errPostalCodeEmpty.getValue());
		args.put("errPhoneNumberEmpty", this.errPhoneNumberEmpty.getValue());
		args.put("errFaxNumberEmpty", this.errFaxNumberEmpty.getValue());

		args.put("primaryPersonName", this.txtPrimaryPersonName.getValue());
		args.put("primaryOfficePhone", this.txtPrimaryOfficePhone.getValue());
		args.put("primaryMobilePhone", this.txtPrimaryMobilePhone.getValue());
		args.put("primaryEmailAddress", this.txtPrimaryEmailAddress.getValue());
		args.put("errPrimaryPersonEmpty", this.errPrimaryPersonEmpty.getValue());
		args.put("errPrimaryOfficeEmpty", this.errPrimaryOfficeEmpty.getValue());

		args.put("secondaryPersonName", this.txtSecondaryPersonName.getValue());
		args.put("secondaryOfficePhone", this.txtSecondaryOfficePhone.getValue());
		args.put("secondaryMobilePhone", this.txtSecondaryMobilePhone.getValue());
		args.put("secondaryEmailAddress", this.txtSecondaryEmailAddress.getValue());

		args.put("title", CommonFns.getLabel("lbl.branch.editconfirmbranch"));
		args.put("composer", parent.getConfirmEditComposer());
		// The branch object is passed through unchanged from the arg this window was opened with.
		args.put("branch", this.arg.get("branch"));

		return args;
	}

	/**
	 * Every check runs even after one has failed, so all error labels are updated in a single
	 * pass; the result is true only if none failed.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(this.txtBranchCode, this.errBranchCodeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(this.txtBranchName, this.errBranchNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(this.cmbBranchClass, this.errBranchClassEmpty)) {
			flag = false;
		}

		String branchClassValue = "";
		if (this.cmbBranchClass.getSelectedIndex() != -1) {
			branchClassValue = this.cmbBranchClass.getSelectedItem().getValue().toString();
		}

		if (branchClassValue != "") {
			LookupDetail lookupDetail = null;
			try {
				lookupDetail = this.getReferenceLookupEngine().getLookupById(UUID.fromString(branchClassValue));

			} catch (DraritorException e) {

				// On a lookup failure the user is sent to the notification page, lookupDetail
				// stays null, and the affiliate check below is skipped.
				Map<String, Object> argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				argError.put("Notification", MessageHelper.getMessage(e.getCode()));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winBranchEdit);
			}

			if (lookupDetail != null) {
				// For class codes KW and KC an affiliate other than the index 0 placeholder is
				// required; for any other code the affiliate error is hidden.
				if (lookupDetail.getLookupCode().equals("KW") && cmbBranchAffiliate.getSelectedIndex() <= 0) {
					this.errBranchAffiliateEmpty.setVisible(true);
					flag = false;
				} else if (lookupDetail.getLookupCode().equals("KC") && cmbBranchAffiliate.getSelectedIndex() <= 0) {
					this.errBranchAffiliateEmpty.setVisible(true);
					flag = false;
				} else {
					this.errBranchAffiliateEmpty.setVisible(false);
				}
			}
		}

		if (ComponentValidation.isEmptyCombobox(this.cmbBranchAperd, this.errBranchAperdEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isSelected(this.cmbBranchAperd)) {
			short branchAperdValue = Short.parseShort(this.cmbBranchAperd
					.getItemAtIndex(this.cmbBranchAperd.getSelectedIndex()).getValue().toString());
			// An APERD value of 0 requires a mapping branch, checked through the read-only mapping
			// name field that doAfterSelectBranch fills.
			if (branchAperdValue == 0) {
				if (ComponentValidation.isEmptyTextbox(this.txtBranchNameMapping, this.errBranchMappingEmpty)) {
					flag = false;
				}
			}
		}

		// address
		if (ComponentValidation.isEmptyTextbox(this.txtAddress1, this.errAddress1Empty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(this.cmbCountry, this.errCountryEmpty)) {
			flag = false;
		}

		String countryCode = "";
		// Index 0 is not read here, so a country at index 0 leaves countryCode empty and skips the
		// state and city checks.
		if (this.cmbCountry.getSelectedIndex() > 0) {
			countryCode = this.cmbCountry.getItemAtIndexApi(this.cmbCountry.getSelectedIndex()).getValue()
					.toString();
		}
		// State and city are required only for the default country, matching the lists that
		// onSelect$cmbCountry enables only for that country.
		if (countryCode.equals(DEFAULT_COUNTRY_CODE)) {
			if (ComponentValidation.isEmptyCombobox(this.cmbBranchState, this.errStateEmpty)) {
				flag = false;
			}

			if (ComponentValidation.isEmptyCombobox(this.cmbBranchCity, this.errCityEmpty)) {
				flag = false;
			}
		}

		if (ComponentValidation.isEmptyTextbox(this.txtPostalCode, this.errPostalCodeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(this.txtPhoneNumber, this.errPhoneNumberEmpty)) {
			flag = false;
		}
		// The same error label serves both the empty check and the phone format check, so the
		// format result is the one left on screen for that label.
		if (!ComponentValidation.isPhoneNo(this.txtPhoneNumber, this.errPhoneNumberEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(this.txtFaxNumber, this.errFaxNumberEmpty)) {
			flag = false;
		}
		if (!ComponentValidation.isPhoneNo(this.txtFaxNumber, this.errFaxNumberEmpty)) {
			flag = false;
		}

		//contact person
		if (ComponentValidation.isEmptyTextbox(this.txtPrimaryPersonName, this.errPrimaryPersonEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(this.txtPrimaryOfficePhone, this.errPrimaryOfficeEmpty)) {
			flag = false;
		}
		if (!ComponentValidation.isPhoneNo(this.txtPrimaryOfficePhone, this.errPrimaryOfficeEmpty)) {
			flag = false;
		}
		// Both email addresses and the remaining phone numbers are checked only for format,
		// through the helper's email and phone checks, with no emptiness check.
		if (!ComponentValidation.isEmail(this.txtPrimaryEmailAddress, this.errPrimaryEmail)) {
			flag = false;
		}
		if (!ComponentValidation.isEmail(this.txtSecondaryEmailAddress, this.errSecondaryEmail)) {
			flag = false;
		}

		if (!ComponentValidation.isPhoneNo(this.txtPrimaryMobilePhone, this.errPrimaryMobilePhoneEmpty)) {
			flag = false;
		}
		if (!ComponentValidation.isPhoneNo(this.txtSecondaryOfficePhone, this.errSecondaryOfficePhoneEmpty)) {
			flag = false;
		}
		if (!ComponentValidation.isPhoneNo(this.txtSecondaryMobilePhone, this.errSecondaryMobilePhoneEmpty)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Nothing happens when validation fails, apart from the error labels doValidate has shown.
	 */
	public void onClick$btnSubmit(Event e) {
		if (this.doValidate()) {
			try {
				this.navigateTo(ResourceHelper.getFoundationResource("zul.branchConfirm"), this.getArg(),
						this.winBranchEdit);
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
		}

	}

	public void onClick$btnBack(Event e) {
		// Returns to the search window held by the parent, leaving winBranchEdit.
		this.backTo(parent.getWinSearch(), this.winBranchEdit);
	}

	public void onClick$btnSearchBranchMapping(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		// Passing this composer as caller lets the search dialog report the chosen branch back
		// through doAfterSelectBranch.
		args.put("caller", this);

		Map<String, Object> params = new HashMap<String, Object>();
		// The -1 isAperd value is passed unchanged to the search in its params map, and an empty
		// Branch is passed as the third argument.
		params.put("isAperd", -1);

		args.put("params", params);
		Search.searchBranchCode(this.winBranchEdit, args, branch);
	}

	/**
	 * Refills the affiliate list from the selected branch class and preselects affiliateId if it
	 * appears; a null id preselects nothing.
	 */
	private void populateBranchAffiliate(UUID affiliateId) {
		// branch affiliate
		if (this.cmbBranchClass.getSelectedIndex() != -1) {
			String branchClassValue = this.cmbBranchClass.getSelectedItem().getValue().toString();

			if (!branchClassValue.equals("")) {

				LookupDetail lookupDetail = null;
				try {
					ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean("ReferenceLookupEngine");
					lookupDetail = refEngine.getLookupById(UUID.fromString(branchClassValue));

				} catch (DraritorException e1) {

					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(e1.getCode()));
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winBranchEdit);
				}

				// Class code KP gets no affiliates and the list is disabled; any other resolved
				// code enables it and lists the branches under each parent domain of that class.
				if (lookupDetail != null && !lookupDetail.getLookupCode().equals("KP")) {

					cmbBranchAffiliate.setDisabled(false);

					// get the parent domains of the branch class
					DomainManager dm = ContextHelper.getBean(DomainManager.class);
					Set<Domain> domains = null;
					try {
						domains = dm.getDomainParents(lookupDetail.getLookupCode());

						// Keeps only the first child, which acts as the placeholder, and removes
						// every item after it before the refill.
						cmbBranchAffiliate.getChildren()
								.subList(1, cmbBranchAffiliate.getChildren().size()).clear();

						BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext()
								.getBean("branchEngine");
						for (Domain domain : domains) {
							// get all branches by node
							List<Branch> branchs = branchEngine.getBranchsByNode(domain.getDomainId());

							Listitem listitem = null;
							if (branchs != null) {
								for (Branch branch : branchs) {
									listitem = new Listitem();
									listitem.setValue(branch.getBranchId());
									listitem.setLabel(branch.getBranchName());
									listitem.setParent(cmbBranchAffiliate);

									if (affiliateId != null) {
										if (affiliateId.equals(branch.getBranchId())) {
											listitem.setSelected(true);
										}
									}
								}
							}
						}

					} catch (Exception ex) {
						// Any failure while loading is only logged, which can leave the list
						// enabled with part of its items or only the placeholder.
						log.error("error==" + ex.getMessage(), ex);
					}

				} else {
					// This branch also runs when the lookup failed and lookupDetail is null,
					// clearing and disabling the affiliate list.
					cmbBranchAffiliate.getChildren()
							.subList(1, cmbBranchAffiliate.getChildren().size()).clear();
					cmbBranchAffiliate.setDisabled(true);
				}
			} else {
				// An empty class value clears the items but leaves the enabled state as it was.
				cmbBranchAffiliate.getChildren()
						.subList(1, cmbBranchAffiliate.getChildren().size()).clear();
			}
		}
	}

	/**
	 * The composer receives the event wrapped in a ForwardEvent; the origin's data is a UUID only
	 * for the event posted by getBranchClasses, so that case preselects the branch's affiliate and
	 * every other case passes null.
	 */
	public void onSelect$cmbBranchClass(Event e) {
		ForwardEvent fe = null;
		if (e instanceof ForwardEvent) {
			fe = (ForwardEvent) e;
		}

		if (fe != null) {
			Object data = fe.getOrigin().getData();
			if (data != null) {
				if (data instanceof UUID) {
					populateBranchAffiliate((UUID) data);
				} else {
					populateBranchAffiliate(null);
				}
			} else {
				populateBranchAffiliate(null);
			}
		} else {
			populateBranchAffiliate(null);
		}
	}

	/**
	 * A country at index 0 is not read and counts as no selection, which disables state and city
	 * as for any non-default country.
	 */
	public void onSelect$cmbCountry(Event e) throws DraritorException {

		String selectedCountry = "";
		if (this.cmbCountry.getSelectedIndex() > 0) {
			selectedCountry = this.cmbCountry.getSelectedItem().getValue().toString();
		}

		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
			this.cmbBranchState.setDisabled(false);
			this.cmbBranchCity.setDisabled(false);

			// Reloading states can reselect the arg's original state, so the code reads the
			// selection again before loading cities.
			this.getStates(selectedCountry);

			String selectedState = "";
			if (this.cmbBranchState.getSelectedIndex() > 0) {
				selectedState = this.cmbBranchState.getSelectedItem().getValue().toString();
			}
			this.getCities(selectedState);
		} else {
			// For other countries every item, placeholder included, is removed, leaving both lists
			// empty and disabled.
			this.cmbBranchState.getItems().clear();
			this.cmbBranchState.setDisabled(true);

			this.cmbBranchCity.getItems().clear();
			this.cmbBranchCity.setDisabled(true);
		}

	}

	/**
	 * Choosing the placeholder passes an empty code, which leaves only the city placeholder.
	 */
	public void onSelect$cmbBranchState(Event e) throws DraritorException {
		String selectedState = "";
		if (this.cmbBranchState.getSelectedIndex() > 0) {
			selectedState = this.cmbBranchState.getSelectedItem().getValue().toString();
		}

		this.getCities(selectedState);
	}

	public void onSelect$cmbBranchAperd(Event e) throws DraritorException {
		// The selected item's value must parse as a short; 0 enables the mapping search and marks
		// its fields as required.
		short branchAperdValue = Short.parseShort(this.cmbBranchAperd
				.getItemAtIndex(this.cmbBranchAperd.getSelectedIndex()).getValue().toString());
		if (branchAperdValue == 0) {
			this.btnSearchBranchMapping.setDisabled(false);
			this.lblBranchCodeMappingRequired.setVisible(true);
			this.lblBranchNameMappingRequired.setVisible(true);
		} else {
			this.btnSearchBranchMapping.setDisabled(true);
			this.lblBranchCodeMappingRequired.setVisible(false);
			this.lblBranchNameMappingRequired.setVisible(false);

			this.txtBranchCodeMapping.setValue(null);
			this.txtBranchNameMapping.setValue(null);
			// Clearing the held mapping as well as its text fields keeps getArg from sending a
			// mapping for a branch that no longer needs one.
			this.branchMapping = null;
		}
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		// A null branch leaves the current mapping and its text fields unchanged.
		if (branch != null) {
			this.branchMapping = branch;
			this.txtBranchCodeMapping.setValue(branch.getBranchCode());
			this.txtBranchNameMapping.setValue(branch.getBranchName());
		}
	}

	/**
	 * Looked up by bean name from the application context on every call, not cached;
	 * getBranchEngine below does the same.
	 */
	private ReferenceLookupEngine getReferenceLookupEngine() {
		return (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
	}

	private BranchEngine getBranchEngine() {
		return (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
	}
}
