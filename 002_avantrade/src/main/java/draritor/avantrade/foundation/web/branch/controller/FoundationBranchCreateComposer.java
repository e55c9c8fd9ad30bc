/*
 * Drives a ZK form for entering a new branch: it fills the country, state, city and branch class
 * lists when the window is composed, reacts to selections by reloading dependent lists and
 * toggling mandatory markers, checks every field, and hands the collected values to a confirmation
 * page. doAfterCompose must run first because it stores the parent window, which getArg later asks
 * for the confirm composer. The branch mapping picked in a search dialog comes back through
 * doAfterSelectBranch and is kept in branchMapping until a non-zero Aperd value resets it. Engines
 * are fetched from the application context on each use rather than held in fields.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationBranchCreateComposer extends CommonComposer implements FoundationSearchBranchCodeCallerInterface {

	private static final long	serialVersionUID	= -6665486386655499828L;

	/**
	 * Root window of the form; its parent must be an AbstractMainWindowCreate, and it is the owner
	 * passed to every navigateTo call.
	 */
	private Window				winBranchCreate;
	/**
	 * Set in doAfterCompose and used by getArg to supply the confirmation composer.
	 */
	private AbstractMainWindowCreate					parent;
	// Basic Information component
	private Textbox				txtBranchCode;
	private Textbox				txtBranchName;
	private Listbox				cmbBranchClass;
	private Listbox				cmbBranchAffiliate;
	private Textbox				txtRemarks;
	private Label				errBranchCodeEmpty;
	private Label				errBranchNameEmpty;
	private Label				errBranchClassEmpty;

	// Contact Information component
	private Textbox				txtAddress1;
	private Textbox				txtAddress2;
	private Textbox				txtAddress3;
	private Textbox				txtAddress4;
	private Listbox				cmbCountry;
	private Textbox				txtPostalCode;
	private Textbox				txtPhoneNumber;
	private Textbox				txtFaxNumber;
	private Listbox				cmbBranchState;
	private Listbox				cmbBranchCity;

	private Label				errAddress1Empty;
	private Label				errCityEmpty;
	private Label				errStateEmpty;
	private Label				errCountryEmpty;
	private Label				errPostalCodeEmpty;
	private Label				errPhoneNumberEmpty;
	private Label				errFaxNumberEmpty;
	private Label				errBranchAffiliateEmpty;

	// Primary Contact Person information component
	private Textbox				txtPrimaryPersonName;
	private Textbox				txtPrimaryOfficePhone;
	private Textbox				txtPrimaryMobilePhone;
	private Textbox				txtPrimaryEmailAddress;

	private Label				errPrimaryPersonEmpty;
	private Label				errPrimaryOfficeEmpty;
	private Label				errPrimaryEmail;
	private Label				errPrimaryMobilePhoneEmpty;

	// Alternate Contact Person Information component
	private Textbox				txtSecondaryPersonName;
	private Textbox				txtSecondaryOfficePhone;
	private Textbox				txtSecondaryMobilePhone;
	private Textbox				txtSecondaryEmailAddress;

	private Label				errSecondaryOfficePhoneEmpty;
	private Label				errSecondaryMobilePhoneEmpty;
	private Label				errSecondaryEmail;

	/**
	 * Marker made visible when the affiliate list is filled for the chosen branch class.
	 */
	private Label				lblBranchaffiliateMandatory;

	/**
	 * Shown together with cityMandatory only while the default country is selected.
	 */
	private Label				provinceMandatory;
	private Label				cityMandatory;
	
	private Listbox cmbBranchAperd;
	private Label errBranchAperdEmpty;
	
	private Label errBranchMappingEmpty;
	private Label lblBranchCodeMappingRequired;
	private Label lblBranchNameMappingRequired;
	
	private Textbox txtBranchCodeMapping;
	private Textbox txtBranchNameMapping;
	/**
	 * Enabled only while the Aperd value is 0; see onSelect$cmbBranchAperd.
	 */
	private Button btnSearchBranchMapping;

	private static final Logger log = LogManager.getLogger(FoundationBranchCreateComposer.class);

	/**
	 * Branch picked through the search dialog; null until doAfterSelectBranch receives one, and
	 * cleared again when a non-zero Aperd value is selected, so getArg may put null under
	 * branchMapping.
	 */
	private Branch branchMapping;

	/**
	 * Read once when the class loads; choosing this country is what makes state and city mandatory
	 * in doValidate and onSelect$cmbCountry.
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// initiate it in every composer before any method's call
		parent = (AbstractMainWindowCreate) winBranchCreate.getParent();
		// Registers this window with the parent before any list is loaded.
		parent.setWinCreate(winBranchCreate);
		getCountries();
		// States are loaded for the default country, while the empty state code makes getCities
		// leave only its please-select entry.
		getStates(DEFAULT_COUNTRY_CODE);
		getCities("");
		getBranchClasses();

	}

	private void getCountries() {
		// Stays -1 when the default country is not in the list or loading fails, which leaves the
		// country list with no selection.
		int selectedIndex = -1;
		try {
			List<Country> countries = getReferenceLookupEngine().getCountries();
			// Counting starts at 1, so the stored index is one past the country's position in the
			// returned list: if the default country is third, index 3 is selected.
			// onSelect$cmbCountry likewise treats index 0 as no choice.
			int count = 1;
			for (Country country : countries) {
				Listitem listitem = new Listitem();
				listitem.setValue(country.getCountryCode());
				listitem.setLabel(country.getShortName());
				if (country.getCountryCode().equals(DEFAULT_COUNTRY_CODE)) {
					selectedIndex = count;
				}
				listitem.setParent(cmbCountry);
				count++;
			}
		} catch (DraritorException e) {
			// Failures are shown in a notification window instead of being rethrown, so composing
			// continues with whatever items were already added.
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winBranchCreate);
		}

		cmbCountry.setSelectedIndex(selectedIndex);
	}

	private void getStates(String countryCode) throws DraritorException {
		// Old states are cleared first so repeated country selections don't stack entries; the
		// placeholder always sits at index 0 with an empty value, which the selection handlers
		// read as no state.
		cmbBranchState.getItems().clear();
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setValue("");
		defaultListItem.setParent(cmbBranchState);
		List<State> stateList = getReferenceLookupEngine().getStates(countryCode);
		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbBranchState);
		}
	}

	private void getCities(String stateCode) throws DraritorException {
		cmbBranchCity.getItems().clear();
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		// Unlike getStates, this placeholder gets no value, and a null or empty state code stops
		// right after adding it, leaving a single entry.
		defaultListItem.setParent(cmbBranchCity);
		if ((stateCode != null) && (!stateCode.isEmpty())) {
			List<City> cityList = getReferenceLookupEngine().getCities(stateCode);
			for (City city : cityList) {
				Listitem listitem = new Listitem();
				listitem.setValue(city.getCityCode());
				listitem.setLabel(city.getCityName());
				listitem.setParent(cmbBranchCity);
			}
		}
	}

	private void getBranchClasses() {
		try {
			// Each item's value is the lookup detail id, later parsed as a UUID by getArg,
			// doValidate and onSelect$cmbBranchClass.
			List<LookupDetail> list = getReferenceLookupEngine().getLookupByCategory(LookupCategory.BRANCH_TYPE);
			for (LookupDetail lookupDetail : list) {
				Listitem listitem = new Listitem();
				listitem.setValue(lookupDetail.getLookupDtlId());
				listitem.setLabel(lookupDetail.getLookupValue());
				listitem.setParent(cmbBranchClass);
			}
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winBranchCreate);
		}
	}

	/**
	 * Collects the form into the argument map for the confirmation page, pairing a label with a
	 * value for each list so the page can show text while keeping codes; unselected lists give
	 * empty strings, and the branch class label falls back to a dash.
	 */
	public Map<String, Object> getArg() throws Exception {
		Map<String, Object> branchArgs = new HashMap<String, Object>();

		branchArgs.put("branchCode", txtBranchCode.getValue());
		branchArgs.put("branchName", txtBranchName.getValue());

		String branchClassValue = "";
		String branchClassLabel = "-";
		if (cmbBranchClass.getSelectedIndex() != -1) {
			branchClassLabel = cmbBranchClass.getItemAtIndex(cmbBranchClass.getSelectedIndex()).getLabel();
			branchClassValue = cmbBranchClass.getItemAtIndex(cmbBranchClass.getSelectedIndex()).getValue().toString();
		} 
		// The chosen class is resolved in two steps: its lookup detail id yields the lookup code,
		// and that code is used as a domain name whose domain id replaces branchClassValue, so the
		// map carries a domain id rather than the lookup id.
		LookupDetail lookupDetail = getReferenceLookupEngine().getLookupById(UUID.fromString(branchClassValue));
		DomainManager dm = ContextHelper.getBean(DomainManager.class);		
		branchClassValue = dm.getOneDomainByDomainName(lookupDetail.getLookupCode()).getDomainId().toString();
		
		branchArgs.put("branchClassLabel", branchClassLabel);
		branchArgs.put("branchClassValue", branchClassValue);

		// Affiliate keys are added only when an affiliate is selected, so the confirm page may
		// find them absent.
		if (!StringUtil.isNullStr(branchClassValue)) {
			String branchAffiliateValue = null;
			String branchAffiliateLabel = "";
			if (ComponentValidation.isSelected(cmbBranchAffiliate)) {
				branchAffiliateLabel = cmbBranchAffiliate.getItemAtIndex(cmbBranchAffiliate.getSelectedIndex()).getLabel();
				branchAffiliateValue = cmbBranchAffiliate.getItemAtIndex(cmbBranchAffiliate.getSelectedIndex()).getValue().toString();
				branchArgs.put("branchAffiliateValue", branchAffiliateValue);
				branchArgs.put("branchAffiliateLabel", branchAffiliateLabel);
			}
		}

		branchArgs.put("remarks", txtRemarks.getValue());

		if (ComponentValidation.isSelected(cmbBranchAperd)) {
			// List values are held as text and parsed to short here, the same way doValidate and
			// onSelect$cmbBranchAperd parse them.
			short branchAperdValue = Short.parseShort(cmbBranchAperd.getItemAtIndex(cmbBranchAperd.getSelectedIndex()).getValue().toString());
			branchArgs.put("branchAperd", branchAperdValue);
		}

		branchArgs.put("branchMapping", branchMapping);
		branchArgs.put("branchCodeMapping", txtBranchCodeMapping.getValue());
		branchArgs.put("branchNameMapping", txtBranchNameMapping.getValue());
		branchArgs.put("address1", txtAddress1.getValue());
		branchArgs.put("address2", txtAddress2.getValue());
		branchArgs.put("address3", txtAddress3.getValue());
		branchArgs.put("address4", txtAddress4.getValue());

		String stateLabel = "";
		String stateValue = "";
		if (cmbBranchState.getSelectedIndex() != -1) {
			stateLabel = cmbBranchState.getItemAtIndex(cmbBranchState.getSelectedIndex()).getLabel();
			stateValue = cmbBranchState.getItemAtIndexApi(cmbBranchState.getSelectedIndex()).getValue().toString();
		}
		branchArgs.put("stateValue", stateValue);
		branchArgs.put("stateLabel", stateLabel);

		String countryLabel = "";
		String countryValue = "";
		if (cmbCountry.getSelectedIndex() != -1) {
			countryLabel = cmbCountry.getItemAtIndex(cmbCountry.getSelectedIndex()).getLabel();
			countryValue = cmbCountry.getItemAtIndexApi(cmbCountry.getSelectedIndex()).getValue().toString();
		}
		branchArgs.put("countryValue", countryValue);
		branchArgs.put("countryLabel", countryLabel);

		String cityLabel = "";
		String cityValue = "";
		if (cmbBranchCity.getSelectedIndex() != -1) {
			cityLabel = cmbBranchCity.getItemAtIndex(cmbBranchCity.getSelectedIndex()).getLabel();
			cityValue = cmbBranchCity.getItemAtIndexApi(cmbBranchCity.getSelectedIndex()).getValue().toString();
		}
		branchArgs.put("cityValue", cityValue);
		branchArgs.put("cityLabel", cityLabel);

		branchArgs.put("postalCode", txtPostalCode.getValue());
		branchArgs.put("phoneNumber", txtPhoneNumber.getValue());
		branchArgs.put("faxNumber", txtFaxNumber.getValue());

		// Primary Contact
		branchArgs.put("primaryPersonName", txtPrimaryPersonName.getValue());
		branchArgs.put("primaryOfficePhone", txtPrimaryOfficePhone.getValue());
		branchArgs.put("primaryMobilePhone", txtPrimaryMobilePhone.getValue());
		branchArgs.put("primaryEmailAddress", txtPrimaryEmailAddress.getValue());

		// Secondary Contact
		branchArgs.put("secondaryPersonName", txtSecondaryPersonName.getValue());
		branchArgs.put("secondaryOfficePhone", txtSecondaryOfficePhone.getValue());
		branchArgs.put("secondaryMobilePhone", txtSecondaryMobilePhone.getValue());
		branchArgs.put("secondaryEmailAddress", txtSecondaryEmailAddress.getValue());

		// The current error label texts travel in the same map as the values.
		setArgsErrorValidation(branchArgs);

		branchArgs.put("title", CommonFns.getLabel("lbl.branch.createconfirmbranch"));
		// The composer comes from the parent stored by doAfterCompose.
		branchArgs.put("composer", parent.getConfirmComposer());

		return branchArgs;
	}

	/**
	 * Copies the text of each error label, not its visibility, into the map under a key equal to
	 * the label's field name.
	 */
	private void setArgsErrorValidation(Map<String, Object> args) {
		args.put("errBranchCodeEmpty", errBranchCodeEmpty.getValue());
		args.put("errBranchNameEmpty", errBranchNameEmpty.getValue());
		args.put("errBranchClassEmpty", errBranchClassEmpty.getValue());
		args.put("errBranchAperdEmpty",errBranchAperdEmpty.getValue());
		args.put("errBranchMappingEmpty", errBranchMappingEmpty.getValue());
		args.put("errAddress1Empty", errAddress1Empty.getValue());
		args.put("errCityEmpty", errCityEmpty.getValue());
		args.put("errStateEmpty", errStateEmpty.getValue());
		args.put("errCountryEmpty", errCountryEmpty.getValue());
		args.put("errPostalCodeEmpty", errPostalCodeEmpty.getValue());
		args.put("errPhoneNumberEmpty", errPhoneNumberEmpty.getValue());
		args.put("errFaxNumberEmpty", errFaxNumberEmpty.getValue());
		args.put("errPrimaryPersonEmpty", errPrimaryPersonEmpty.getValue());
		args.put("errPrimaryOfficeEmpty", errPrimaryOfficeEmpty.getValue());
		args.put("errPrimaryMobilePhoneEmpty", errPrimaryMobilePhoneEmpty.getValue());
		args.put("errSecondaryOfficePhoneEmpty", errSecondaryOfficePhoneEmpty.getValue());
		args.put("errSecondaryMobilePhoneEmpty", errSecondaryMobilePhoneEmpty.getValue());
	}

	/**
	 * Every check runs even after one fails, so one submit marks every bad field at once; the
	 * result is true only when no check cleared flag.
	 */
	public boolean doValidate() {

		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty))
			flag = false;

		if (ComponentValidation.isEmptyTextbox(txtBranchName, errBranchNameEmpty))
			flag = false;

		if (ComponentValidation.isEmptyCombobox(cmbBranchClass, errBranchClassEmpty)) {
			flag = false;
		}
		//cek branch afiliated
		String branchClassValue = "";
		// An affiliate is required when the class's lookup code is KW or KC; index 0 counts as
		// unselected because onSelect$cmbBranchClass always keeps the first affiliate entry when
		// it refills the list.
		if (cmbBranchClass.getSelectedIndex()!=-1) {

			branchClassValue = cmbBranchClass.getSelectedItem().getValue().toString();		
		
		if (!branchClassValue.equals("")) {
			LookupDetail lookupDetail = null;
			try {
				// A lookup failure shows a notification and leaves lookupDetail null, which skips
				// the affiliate check rather than failing validation.
				lookupDetail = getReferenceLookupEngine().getLookupById(UUID.fromString(branchClassValue));
			} catch (DraritorException e) {
				Map<String, Object> argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				argError.put("Notification", MessageHelper.getMessage(e.getCode()));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winBranchCreate);
			}
			
			if (lookupDetail!=null) {
				if (lookupDetail.getLookupCode().equals("KW") && cmbBranchAffiliate.getSelectedIndex() <= 0) {
					errBranchAffiliateEmpty.setVisible(true);
					flag=false;
				} else if(lookupDetail.getLookupCode().equals("KC") && cmbBranchAffiliate.getSelectedIndex() <= 0){
					errBranchAffiliateEmpty.setVisible(true);
					flag=false;
				} else{
					errBranchAffiliateEmpty.setVisible(false);
				}
			}
		}
	}
		if (ComponentValidation.isEmptyCombobox(cmbBranchAperd, errBranchAperdEmpty)) {
			flag = false;
		}
		// An Aperd value of 0 makes the mapped branch name mandatory, matching the required
		// markers shown by onSelect$cmbBranchAperd.
		if (ComponentValidation.isSelected(cmbBranchAperd)) {
			short branchAperdValue = Short
					.parseShort(cmbBranchAperd.getItemAtIndex(cmbBranchAperd.getSelectedIndex()).getValue().toString());
			if (branchAperdValue == 0) {
				if (ComponentValidation.isEmptyTextbox(txtBranchNameMapping, errBranchMappingEmpty)) {
					flag = false;
				}
			}
		}
		

		if (ComponentValidation.isEmptyTextbox(txtAddress1, errAddress1Empty))
			flag = false;

		// Stays empty when no country is selected, so the state and city checks below are skipped
		// in that case.
		String selectedCountry = "";
		if (ComponentValidation.isEmptyCombobox(cmbCountry, errCountryEmpty)) {
			flag = false;
		} else {
			selectedCountry = cmbCountry.getItemAtIndex(cmbCountry.getSelectedIndex()).getValue().toString();
		}

		// State and city are mandatory only for the default country; for others
		// onSelect$cmbCountry clears and disables those lists.
		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
			if (ComponentValidation.isEmptyCombobox(cmbBranchState, errStateEmpty)) {
				flag = false;
			}

			if (ComponentValidation.isEmptyCombobox(cmbBranchCity, errCityEmpty)) {
				flag = false;
			}
		}

		if (ComponentValidation.isEmptyTextbox(txtPostalCode, errPostalCodeEmpty))
			flag = false;

		// Each phone-like field is checked for emptiness and then for format, both reporting
		// through the same error label.
		if (ComponentValidation.isEmptyTextbox(txtPhoneNumber, errPhoneNumberEmpty))
			flag = false;
		if (!ComponentValidation.isPhoneNo(txtPhoneNumber, errPhoneNumberEmpty))
			flag = false;

		if (ComponentValidation.isEmptyTextbox(txtFaxNumber, errFaxNumberEmpty))
			flag = false;
		if (!ComponentValidation.isPhoneNo(txtFaxNumber, errFaxNumberEmpty))
			flag = false;

		// primary person

		if (ComponentValidation.isEmptyTextbox(txtPrimaryPersonName, errPrimaryPersonEmpty))
			flag = false;

		if (ComponentValidation.isEmptyTextbox(txtPrimaryOfficePhone, errPrimaryOfficeEmpty))
			flag = false;
		if (!ComponentValidation.isPhoneNo(txtPrimaryOfficePhone, errPrimaryOfficeEmpty))
			flag = false;

		if (ComponentValidation.isEmptyTextbox(txtPrimaryEmailAddress, errPrimaryEmail))
			flag = false;
		if (!ComponentValidation.isEmail(txtPrimaryEmailAddress, errPrimaryEmail))
			flag = false;

		// Secondary contact fields are never required; only their format is checked, here and for
		// the secondary phones below.
		if (!ComponentValidation.isEmail(txtSecondaryEmailAddress, errSecondaryEmail)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtPrimaryMobilePhone, errPrimaryMobilePhoneEmpty))
			flag = false;
		if (!ComponentValidation.isPhoneNo(txtPrimaryMobilePhone, errPrimaryMobilePhoneEmpty))
			flag = false;

		if (!ComponentValidation.isPhoneNo(txtSecondaryOfficePhone, errSecondaryOfficePhoneEmpty))
			flag = false;
		if (!ComponentValidation.isPhoneNo(txtSecondaryMobilePhone, errSecondaryMobilePhoneEmpty))
			flag = false;

		return flag;
	}

	/**
	 * Navigation happens only when doValidate passes; any exception while building the arguments,
	 * such as a lookup error, is logged and the user stays on the form.
	 */
	public void onClick$btnSubmit(Event e) {
		if (doValidate()) {
			try {
				navigateTo(ResourceHelper.getFoundationResource("zul.branchConfirm"), getArg(), winBranchCreate);
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
		}
	}

	/**
	 * Registers this composer as caller so the search dialog can return its pick through
	 * doAfterSelectBranch; the params map carries isAperd set to -1 for the search to read.
	 */
	public void onClick$btnSearchBranchMapping(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("isAperd", -1);
		args.put("params", params);
		Search.searchBranchCode(winBranchCreate, args, branch);
	}

	/**
	 * Refills the affiliate list for the chosen branch class: for any code other than KP the list
	 * is enabled and filled with the branches of every parent domain of that code; for KP it is
	 * emptied and disabled.
	 */
	public void onSelect$cmbBranchClass(Event e) {
		if (cmbBranchClass.getSelectedIndex()!=-1) {
			
			String branchClassValue = cmbBranchClass.getSelectedItem().getValue().toString();
	
		if (!branchClassValue.equals("")) {
			LookupDetail lookupDetail = null;
			try {
				lookupDetail = getReferenceLookupEngine().getLookupById(UUID.fromString(branchClassValue));
			} catch (DraritorException e1) {
				Map<String, Object> argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				argError.put("Notification", MessageHelper.getMessage(e1.getCode()));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winBranchCreate);
			}
			if (lookupDetail != null && !lookupDetail.getLookupCode().equals("KP")) {
				cmbBranchAffiliate.setDisabled(false);

				DomainManager dm = ContextHelper.getBean(DomainManager.class);
				Set<Domain> domains = null;
				try {
					domains = dm.getDomainParents(lookupDetail.getLookupCode());
					// Removing from index 1 keeps the first child, which doValidate treats as no
					// affiliate chosen.
					cmbBranchAffiliate.getChildren().subList(1, cmbBranchAffiliate.getChildren().size()).clear();
					BranchEngine branchEngine = getBranchEngine();
					for (Domain domain : domains) {
						List<Branch> branchs = branchEngine.getBranchsByNode(domain.getDomainId());
						if (branchs != null) {
							// The marker is set once per domain, so its final state follows the
							// last domain in the set's iteration order.
							lblBranchaffiliateMandatory.setVisible(true);
							for (Branch branch : branchs) {
								Listitem listitem = new Listitem();
								listitem.setValue(branch.getBranchId());
								listitem.setLabel(branch.getBranchName());
								listitem.setParent(cmbBranchAffiliate);
							}
						} else {
							lblBranchaffiliateMandatory.setVisible(false);
						}
					}
				} catch (Exception ex) {
					// Errors are logged and the marker shown, leaving the list with whatever items
					// were added before the failure.
					log.error("error==" + ex.getMessage(), ex);
					lblBranchaffiliateMandatory.setVisible(true);
				}
			} else {
				cmbBranchAffiliate.getChildren().subList(1, cmbBranchAffiliate.getChildren().size()).clear();
				cmbBranchAffiliate.setDisabled(true);
			}
		} else {
			// With nothing selected only the items are cleared; the enabled state is left as it
			// was.
			cmbBranchAffiliate.getChildren().subList(1, cmbBranchAffiliate.getChildren().size()).clear();
		}
	}
	}
		/**
		 * Index 0 is treated as no country, giving an empty code that takes the else branch and
		 * clears state and city.
		 */
		public void onSelect$cmbCountry(Event e) throws DraritorException {
		String selectedCountry = "";
		if (cmbCountry.getSelectedIndex() > 0) {
			selectedCountry = cmbCountry.getSelectedItem().getValue().toString();
		}

		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
			provinceMandatory.setVisible(true);
			cityMandatory.setVisible(true);
			cmbBranchState.setDisabled(false);
			cmbBranchCity.setDisabled(false);
			// The state list is read after reloading, so a freshly filled list with no selection
			// loads only the city placeholder.
			getStates(selectedCountry);
			String selectedState = "";
			if (cmbBranchState.getSelectedIndex() > 0) {
				selectedState = cmbBranchState.getSelectedItem().getValue().toString();
			}
			getCities(selectedState);
		} else {
			// Hiding the errors keeps stale state or city messages from showing for a country
			// where those fields are not required.
			errStateEmpty.setVisible(false);
			errCityEmpty.setVisible(false);
			provinceMandatory.setVisible(false);
			cityMandatory.setVisible(false);
			cmbBranchState.getItems().clear();
			cmbBranchState.setDisabled(true);
			cmbBranchCity.getItems().clear();
			cmbBranchCity.setDisabled(true);
		}
	}

	public void onSelect$cmbBranchState(Event e) throws DraritorException {
		String selectedState = "";
		// Index 0 is the placeholder, so choosing it resets the city list to its placeholder
		// alone.
		if (cmbBranchState.getSelectedIndex() > 0) {
			selectedState = cmbBranchState.getSelectedItem().getValue().toString();
		}
		getCities(selectedState);
	}
	
	/**
	 * An Aperd value of 0 enables the mapping search and shows its required markers; any other
	 * value disables the search and wipes the mapping so no earlier pick reaches getArg.
	 */
	public void onSelect$cmbBranchAperd(Event e) throws DraritorException {
		short branchAperdValue = Short.parseShort(cmbBranchAperd.getItemAtIndex(cmbBranchAperd.getSelectedIndex()).getValue().toString());
		if (branchAperdValue==0) {
			btnSearchBranchMapping.setDisabled(false);
			lblBranchCodeMappingRequired.setVisible(true);
			lblBranchNameMappingRequired.setVisible(true);
			
		} else {
			btnSearchBranchMapping.setDisabled(true);
			lblBranchCodeMappingRequired.setVisible(false);
			lblBranchNameMappingRequired.setVisible(false);
			// reset field
			txtBranchCodeMapping.setValue(null);
			txtBranchNameMapping.setValue(null);
			branchMapping = null;
		}
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		if (branch != null) {
			this.branchMapping = branch;
			txtBranchCodeMapping.setValue(branch.getBranchCode());
			txtBranchNameMapping.setValue(branch.getBranchName());
		}
	}
	
	/**
	 * The engine is looked up by bean name on every call, so no instance is cached in this
	 * composer.
	 */
	private ReferenceLookupEngine getReferenceLookupEngine() {
		return (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	}

	private BranchEngine getBranchEngine() {
		return (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
	}
}
