/*
 * Drives the form for resubmitting a rejected branch record and collects its edited values for a
 * confirmation page. doAfterCompose decodes the rejected Branch from the AVMData argument,
 * registers this window with the enclosing rejected-list window, and fills the country, state,
 * city, class, affiliate and mapping controls, preselecting values from the branch and the
 * incoming args. The selection handlers cascade: a country choice reloads states and then cities,
 * a state choice reloads cities, a class choice rebuilds the affiliate list, and the flag list
 * turns the mapping search on or off. Saving runs doValidate and, only if it passes, sends the map
 * from getArgs to the confirm page. The field branchMapping is shared by the args, the search
 * callback, the flag handler and getArgs.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.DomainManager;
import draritor.entity.model.domain.Domain;
import draritor.util.Serialization;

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
 * Implements the branch-code search caller interface so the search dialog opened by
 * onClick$btnSearchBranchMapping can hand its choice back through doAfterSelectBranch.
 */
public class FoundationBranchResubmitComposer extends CommonComposer implements FoundationSearchBranchCodeCallerInterface {
	private static final long serialVersionUID = -2829882208618839971L;
	private static final Logger log = LogManager.getLogger(FoundationBranchResubmitComposer.class);
	private Window winFoundationBranchResubmit;
	/**
	 * Set in doAfterCompose by casting the window's parent, so the window must sit inside an
	 * AbstractMainWindowRejected or composing fails with a ClassCastException; btnBack uses it to
	 * return to the rejected list.
	 */
	private AbstractMainWindowRejected parent;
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
	 * The rejected branch decoded from AVMData; it supplies the preselected country, branch class
	 * and affiliate.
	 */
	private Branch branch;
	/**
	 * Filled from the branchMapping arg or the search callback, and set to null when the flag list
	 * is set to a non-zero value; getArgs adds the mapping keys only while it is non-null.
	 */
	private Branch branchMapping;
	private Textbox txtBranchId;
	/**
	 * Read once when the class loads; only this country enables the state and city lists and makes
	 * them required in doValidate.
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");
	/**
	 * The same key is used to read the incoming AVMData and to pass it on unchanged in getArgs.
	 */
	private static final String AVM_DATA = "AVMData";

	/**
	 * Runs every check without stopping at the first failure, so each failing field's error label
	 * is updated in one pass, and returns false if any check failed.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty))
			flag = false;

		if (ComponentValidation.isEmptyTextbox(txtBranchName, errBranchNameEmpty))
			flag = false;

		if (ComponentValidation.isEmptyCombobox(cmbBranchClass, errBranchClassEmpty))
			flag = false;

		// Stays empty when no class is selected, which skips the affiliate check below.
		String branchClassValue = "";

		if (cmbBranchClass.getSelectedIndex() != -1)
			branchClassValue = cmbBranchClass.getSelectedItem().getValue().toString();

		if (branchClassValue != "") {
			LookupDetail lookupDetail = null;

			// If the lookup fails, a notification window opens and lookupDetail stays null, so the
			// affiliate rule is not applied.
			try {
				ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				lookupDetail = refEngine.getLookupById(UUID.fromString(branchClassValue));
			} catch (DraritorException e) {
				Map<String, Object> argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFoundationBranchResubmit);
			}

			if (lookupDetail != null) {
				// For lookup codes KW and KC an affiliate is required. An index of 0 or less means
				// either no selection (-1) or the first item, which populateBranchAffiliate always
				// keeps when it clears the list, so both count as empty. Any other code hides the
				// error.
				if (lookupDetail.getLookupCode().equals("KW") && cmbBranchAffiliate.getSelectedIndex() <= 0) {
					errBranchAffiliateEmpty.setVisible(true);
					flag = false;
				} else if (lookupDetail.getLookupCode().equals("KC") && cmbBranchAffiliate.getSelectedIndex() <= 0) {
					errBranchAffiliateEmpty.setVisible(true);
					flag = false;
				} else {
					errBranchAffiliateEmpty.setVisible(false);
				}
			}
		}

		if (ComponentValidation.isEmptyCombobox(cmbBranchAperd, errBranchAperdEmpty))
			flag = false;

		// The value is parsed only after isSelected confirms a selection. For example, an item
		// value of "0" parses to 0 and makes the mapping name required.
		if (ComponentValidation.isSelected(cmbBranchAperd)) {
			short branchAperdValue = Short.parseShort(
					cmbBranchAperd.getItemAtIndex(cmbBranchAperd.getSelectedIndex()).getValue().toString());

			if (branchAperdValue == 0) {
				if (ComponentValidation.isEmptyTextbox(txtBranchNameMapping, errBranchMappingEmpty))
					flag = false;
			}
		}

		if (ComponentValidation.isEmptyTextbox(txtAddress1, errAddress1Empty))
			flag = false;

		if (ComponentValidation.isEmptyCombobox(cmbCountry, errCountryEmpty))
			flag = false;

		String coutryCode = "";

		// Index 0 counts as no country, the same as in onSelect$cmbCountry, so the code stays
		// empty and the state and city checks are skipped.
		if (cmbCountry.getSelectedIndex() > 0)
			coutryCode = cmbCountry.getItemAtIndexApi(cmbCountry.getSelectedIndex()).getValue().toString();

		// State and city are required only for the default country, because other countries clear
		// and disable those lists.
		if (coutryCode.equalsIgnoreCase(DEFAULT_COUNTRY_CODE)) {

			if (ComponentValidation.isEmptyCombobox(cmbBranchState, errStateEmpty))
				flag = false;

			if (ComponentValidation.isEmptyCombobox(cmbBranchCity, errCityEmpty))
				flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtPostalCode, errPostalCodeEmpty))
			flag = false;

		// The phone and fax numbers each get both an emptiness check and a format check, and both
		// checks report through the same error label.
		if (ComponentValidation.isEmptyTextbox(txtPhoneNumber, errPhoneNumberEmpty))
			flag = false;

		if (!ComponentValidation.isPhoneNo(txtPhoneNumber, errPhoneNumberEmpty))
			flag = false;

		if (ComponentValidation.isEmptyTextbox(txtFaxNumber, errFaxNumberEmpty))
			flag = false;

		if (!ComponentValidation.isPhoneNo(txtFaxNumber, errFaxNumberEmpty))
			flag = false;

		if (ComponentValidation.isEmptyTextbox(txtPrimaryPersonName, errPrimaryPersonEmpty))
			flag = false;

		if (ComponentValidation.isEmptyTextbox(txtPrimaryOfficePhone, errPrimaryOfficeEmpty))
			flag = false;

		if (!ComponentValidation.isPhoneNo(txtPrimaryOfficePhone, errPrimaryOfficeEmpty))
			flag = false;

		// The email addresses, mobile phones and secondary office phone get only a format check
		// here; no emptiness check runs on them.
		if (!ComponentValidation.isEmail(txtPrimaryEmailAddress, errPrimaryEmail))
			flag = false;

		if (!ComponentValidation.isEmail(txtSecondaryEmailAddress, errSecondaryEmail))
			flag = false;

		if (!ComponentValidation.isPhoneNo(txtPrimaryMobilePhone, errPrimaryMobilePhoneEmpty))
			flag = false;

		if (!ComponentValidation.isPhoneNo(txtSecondaryOfficePhone, errSecondaryOfficePhoneEmpty))
			flag = false;

		if (!ComponentValidation.isPhoneNo(txtSecondaryMobilePhone, errSecondaryMobilePhoneEmpty))
			flag = false;

		return flag;
	}

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowRejected) winFoundationBranchResubmit.getParent();
		// Registers this window with the parent.
		parent.setWinResubmit(winFoundationBranchResubmit);

		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);

		// The serialized data must decode to a Branch, or the cast fails.
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		branch = (Branch) serializedObject;

		Address address = branch.getBranchAddress();
		getCountries(address);

		// States of the default country are loaded only when the addrProvince arg is non-empty;
		// otherwise the list gets the placeholder plus whatever the engine returns for an empty
		// country code.
		if (arg.get("addrProvince") != null && !arg.get("addrProvince").equals(""))
			getStates(DEFAULT_COUNTRY_CODE);
		else
			getStates("");

		// The cities of the preselected state, with the rejected branch's city preselected (an
		// empty state code adds only the placeholder item).
		getCities((String) arg.get("stateValue"));
		getBranchClasses();
		getBranchMapping();
	}

	/**
	 * Builds the class list from the BRANCH_TYPE lookups. The item whose lookup code equals the
	 * domain name of the branch's class domain is preselected, so lookups and domains are linked
	 * by matching code to name.
	 */
	private void getBranchClasses() throws Exception {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> list = refEngine.getLookupByCategory(LookupCategory.BRANCH_TYPE);

		DomainManager manager = ContextHelper.getBean(DomainManager.class);
		String code = manager.getDomain(branch.getBranchClass()).getDomainName();

		for (LookupDetail lookupDetail : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbBranchClass);

			if (lookupDetail.getLookupCode().equals(code))
				listitem.setSelected(true);
		}

		// fill the affiliate list with the stored affiliate preselected
		Executions.getCurrent().postEvent(9999, new Event("onSelect", cmbBranchClass, branch.getAffiliateBranchId()));
	}

	/**
	 * Selects the flag item by position: item 1 when the branchAperd arg equals the Yes code and
	 * item 2 otherwise. Yes hides the required markers and disables the search, and any other
	 * value shows them and enables it, as onSelect$cmbBranchAperd does. The arg must hold a Short
	 * for the cast to succeed.
	 */
	private void getBranchMapping() {
		if (arg.get("branchAperd") != null) {
			if (((short) arg.get("branchAperd")) == BooleanStatus.Yes.getCode()) {
				cmbBranchAperd.setSelectedIndex(1);

				lblBranchCodeMappingRequired.setVisible(false);
				lblBranchNameMappingRequired.setVisible(false);
				btnSearchBranchMapping.setDisabled(true);
			} else {
				cmbBranchAperd.setSelectedIndex(2);

				lblBranchCodeMappingRequired.setVisible(true);
				lblBranchNameMappingRequired.setVisible(true);
				btnSearchBranchMapping.setDisabled(false);
			}
		}

		// The mapping text boxes show the arg's branch when one was passed and are cleared
		// otherwise.
		if (arg.get("branchMapping") != null) {
			branchMapping = (Branch) arg.get("branchMapping");

			txtBranchCodeMapping.setValue(branchMapping.getBranchCode());
			txtBranchNameMapping.setValue(branchMapping.getBranchName());
		} else {
			txtBranchCodeMapping.setValue(null);
			txtBranchNameMapping.setValue(null);
		}
	}

	/**
	 * User selections and the event posted by getBranchClasses both arrive here as a ForwardEvent.
	 * Only the posted event carries a UUID as its origin data, and that id preselects the stored
	 * affiliate. A user selection passes null, so no affiliate is preselected.
	 */
	public void onSelect$cmbBranchClass(Event e) {
		ForwardEvent fe = null;

		if (e instanceof ForwardEvent)
			fe = (ForwardEvent) e;

		if (fe != null) {
			Object data = fe.getOrigin().getData();

			if (data != null && data instanceof UUID)
				populateBranchAffiliate((UUID) data);
			else
				populateBranchAffiliate(null);
		} else
			populateBranchAffiliate(null);
	}

	/**
	 * Rebuilds the affiliate list from the branches under each parent domain of the selected
	 * class's lookup code. subList(1, size).clear() keeps the first child and removes the rest;
	 * for example, with 4 children, items 1 to 3 are removed.
	 */
	private void populateBranchAffiliate(UUID affiliateId) {
		if (cmbBranchClass.getSelectedIndex() != -1) {
			String branchClassValue = cmbBranchClass.getSelectedItem().getValue().toString();

			if (!branchClassValue.equals("")) {
				LookupDetail lookupDetail = null;

				try {
					ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
							.getBean("ReferenceLookupEngine");
					lookupDetail = refEngine.getLookupById(UUID.fromString(branchClassValue));
				} catch (DraritorException e1) {
					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
							winFoundationBranchResubmit);
				}

				// Code KP, or a failed lookup that leaves lookupDetail null, takes the else
				// branch, which empties and disables the list.
				if (lookupDetail != null && !lookupDetail.getLookupCode().equals("KP")) {
					cmbBranchAffiliate.setDisabled(false);

					DomainManager dm = ContextHelper.getBean(DomainManager.class);
					Set<Domain> domains = null;

					// Any exception here is only logged. If getDomainParents throws, the old items
					// remain, because the clear comes after it; a failure during the loop leaves a
					// partly filled list.
					try {
						domains = dm.getDomainParents(lookupDetail.getLookupCode());
						cmbBranchAffiliate.getChildren().subList(1, cmbBranchAffiliate.getChildren().size()).clear();
						BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext()
								.getBean("branchEngine");

						for (Domain domain : domains) {
							List<Branch> branchs = branchEngine.getBranchsByNode(domain.getDomainId());
							Listitem listitem = null;

							if (branchs != null) {
								for (Branch branch : branchs) {
									listitem = new Listitem();
									listitem.setValue(branch.getBranchId());
									listitem.setLabel(branch.getBranchName());
									listitem.setParent(cmbBranchAffiliate);

									// Each branch whose id equals affiliateId is selected.
									if (affiliateId != null)
										if (affiliateId.equals(branch.getBranchId()))
											listitem.setSelected(true);
								}
							}
						}
					} catch (Exception ex) {
						log.error("error==" + ex.getMessage(), ex);
					}
				} else {
					cmbBranchAffiliate.getChildren().subList(1, cmbBranchAffiliate.getChildren().size()).clear();
					cmbBranchAffiliate.setDisabled(true);
				}
			} else {
				cmbBranchAffiliate.getChildren().subList(1, cmbBranchAffiliate.getChildren().size()).clear();
			}
		}
	}

	/**
	 * Always clears the list and adds a placeholder that has no value. Cities are loaded only when
	 * the state code is non-empty and equals the selected state's value, so an empty or stale code
	 * leaves only the placeholder. A city matching the cityValue arg is preselected, including on
	 * later state changes whose state holds that city.
	 */
	private void getCities(String stateCode) throws DraritorException {
		cmbBranchCity.getItems().clear();

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbBranchCity);

		if (stateCode != null && !stateCode.isEmpty() && cmbBranchState.getSelectedItem() != null
				&& cmbBranchState.getSelectedItem().getValue().toString().equals(stateCode)) {
			List<City> cityList = refEngine.getCities(stateCode);

			for (City city : cityList) {
				Listitem listitem = new Listitem();
				listitem.setValue(city.getCityCode());
				listitem.setLabel(city.getCityName());
				listitem.setParent(cmbBranchCity);

				if (arg.get("cityValue") != null)
					if (city.getCityCode().equals(arg.get("cityValue")))
						listitem.setSelected(true);
			}
		}
	}

	/**
	 * The placeholder's value is "", so choosing it reads as an empty state code. A state matching
	 * the stateValue arg is preselected on every reload.
	 */
	private void getStates(String countryCode) throws DraritorException {
		cmbBranchState.getItems().clear();

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setValue("");
		defaultListItem.setParent(cmbBranchState);

		List<State> stateList = refEngine.getStates(countryCode);

		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbBranchState);

			if (arg.get("stateValue") != null)
				if (state.getStateCode().equals(arg.get("stateValue")))
					listitem.setSelected(true);
		}
	}

	/**
	 * Adds one item per country without a placeholder and selects the one whose code matches the
	 * address's country, ignoring case. If the address's country is not found, nothing is
	 * preselected. Engine errors open the notification window.
	 */
	private void getCountries(Address address) {
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");
			List<Country> countries = refEngine.getCountries();
			Country addresCountry = refEngine.getCountryByCode(address.getCountry());

			for (Country country : countries) {
				Listitem listitem = new Listitem();
				listitem.setValue(country.getCountryCode());
				listitem.setLabel(country.getShortName());
				listitem.setParent(cmbCountry);

				if (addresCountry != null)
					if (country.getCountryCode().equalsIgnoreCase(addresCountry.getCountryCode()))
						listitem.setSelected(true);
			}

		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationBranchResubmit);
		}
	}

	/**
	 * Builds the flat map of labels and values that the confirm page receives. The class value is
	 * converted from the selected lookup id to a domain id: the lookup is fetched by the selected
	 * UUID, and the domain named with its lookup code supplies the id. For example, a lookup with
	 * code X maps to the id of the domain named X. onClick$btnSave calls this only after
	 * doValidate has required a class.
	 */
	public Map<String, Object> getArgs() throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("branchId", txtBranchId.getValue());
		args.put("branchCode", txtBranchCode.getValue());
		args.put("branchName", txtBranchName.getValue());

		UUID branchClassValue = null;
		String branchClassLabel = "";

		if (cmbBranchClass.getSelectedIndex() != -1) {
			branchClassLabel = cmbBranchClass.getItemAtIndex(cmbBranchClass.getSelectedIndex()).getLabel();
			branchClassValue = (UUID) cmbBranchClass.getItemAtIndex(cmbBranchClass.getSelectedIndex()).getValue();
		}

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		LookupDetail lookupDetail = null;
		lookupDetail = refEngine.getLookupById(branchClassValue);

		DomainManager dm = ContextHelper.getBean(DomainManager.class);
		branchClassValue = dm.getOneDomainByDomainName(lookupDetail.getLookupCode()).getDomainId();

		args.put("branchClassLabel", branchClassLabel);
		args.put("branchClassValue", branchClassValue);

		UUID branchAffiliateValue = null;
		String branchAffiliateLabel = "";

		if (cmbBranchAffiliate.getSelectedIndex() != -1) {
			branchAffiliateLabel = cmbBranchAffiliate.getItemAtIndex(cmbBranchAffiliate.getSelectedIndex()).getLabel();
			branchAffiliateValue = (UUID) cmbBranchAffiliate.getItemAtIndex(cmbBranchAffiliate.getSelectedIndex())
					.getValue();
		}

		args.put("branchAffiliateValue", branchAffiliateValue);
		args.put("branchAffiliateLabel", branchAffiliateLabel);
		args.put("remarks", txtRemarks.getValue());

		// branchAperd is added only when a flag item is selected, as a short parsed from the item
		// value.
		if (ComponentValidation.isSelected(cmbBranchAperd)) {
			short branchAperdValue = Short.parseShort(
					cmbBranchAperd.getItemAtIndex(cmbBranchAperd.getSelectedIndex()).getValue().toString());

			args.put("branchAperd", branchAperdValue);
		}

		// The mapping keys are present only while a mapping branch is held.
		if (branchMapping != null) {
			args.put("branchMapping", branchMapping);
			args.put("branchCodeMapping", txtBranchCodeMapping.getValue());
			args.put("branchNameMapping", txtBranchNameMapping.getValue());
		}

		// The current texts of the three error labels are passed along with the values.
		args.put("errBranchCodeEmpty", errBranchCodeEmpty.getValue());
		args.put("errBranchNameEmpty", errBranchNameEmpty.getValue());
		args.put("errBranchClassEmpty", errBranchClassEmpty.getValue());

		args.put("address1", txtAddress1.getValue());
		args.put("address2", txtAddress2.getValue());
		args.put("address3", txtAddress3.getValue());
		args.put("address4", txtAddress4.getValue());

		String stateLabel = "";
		String stateValue = "";

		if (cmbBranchState.getSelectedIndex() != -1) {
			stateLabel = cmbBranchState.getItemAtIndex(cmbBranchState.getSelectedIndex()).getLabel();
			stateValue = cmbBranchState.getItemAtIndexApi(cmbBranchState.getSelectedIndex()).getValue().toString();
		}

		args.put("stateValue", stateValue);
		args.put("stateLabel", stateLabel);

		String cityLabel = "";
		String cityValue = "";

		if (cmbBranchCity.getSelectedIndex() != -1) {
			cityLabel = cmbBranchCity.getItemAtIndex(cmbBranchCity.getSelectedIndex()).getLabel();
			cityValue = cmbBranchCity.getItemAtIndexApi(cmbBranchCity.getSelectedIndex()).getValue().toString();
		}

		args.put("cityValue", cityValue);
		args.put("cityLabel", cityLabel);

		String label = "";
		String value = "";

		if (cmbCountry.getSelectedIndex() != -1) {
			label = cmbCountry.getItemAtIndex(cmbCountry.getSelectedIndex()).getLabel();
			value = cmbCountry.getItemAtIndexApi(cmbCountry.getSelectedIndex()).getValue().toString();
		}

		args.put("countryValue", value);
		args.put("countryLabel", label);

		args.put("postalCode", txtPostalCode.getValue());
		args.put("phoneNumber", txtPhoneNumber.getValue());
		args.put("faxNumber", txtFaxNumber.getValue());
		args.put("primaryPersonName", txtPrimaryPersonName.getValue());
		args.put("primaryOfficePhone", txtPrimaryOfficePhone.getValue());
		args.put("primaryMobilePhone", txtPrimaryMobilePhone.getValue());
		args.put("primaryEmailAddress", txtPrimaryEmailAddress.getValue());
		args.put("secondaryPersonName", txtSecondaryPersonName.getValue());
		args.put("secondaryOfficePhone", txtSecondaryOfficePhone.getValue());
		args.put("secondaryMobilePhone", txtSecondaryMobilePhone.getValue());
		args.put("secondaryEmailAddress", txtSecondaryEmailAddress.getValue());

		// The rejection note, the rejecter and AVMData are copied from the incoming args so the
		// confirm page still has them.
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put(AVM_DATA, arg.get(AVM_DATA));

		return args;
	}

	/**
	 * The default country enables and reloads the states, then loads cities for the state selected
	 * after the reload, which may be the one preselected from the stateValue arg. Any other
	 * country, including index 0, clears and disables both lists.
	 */
	public void onSelect$cmbCountry(Event e) throws DraritorException {
		String selectedCountry = "";

		if (cmbCountry.getSelectedIndex() > 0)
			selectedCountry = cmbCountry.getSelectedItem().getValue().toString();

		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
			cmbBranchState.setDisabled(false);
			cmbBranchCity.setDisabled(false);

			getStates(selectedCountry);

			String selectedState = "";

			if (cmbBranchState.getSelectedIndex() > 0)
				selectedState = cmbBranchState.getSelectedItem().getValue().toString();

			getCities(selectedState);
		} else {
			cmbBranchState.getItems().clear();
			cmbBranchState.setDisabled(true);
			cmbBranchCity.getItems().clear();
			cmbBranchCity.setDisabled(true);
		}
	}

	/**
	 * Index 0 is the placeholder, so choosing it passes an empty code and leaves only the city
	 * placeholder.
	 */
	public void onSelect$cmbBranchState(Event e) throws DraritorException {
		String selectedState = "";

		if (cmbBranchState.getSelectedIndex() > 0)
			selectedState = cmbBranchState.getSelectedItem().getValue().toString();

		getCities(selectedState);
	}

	/**
	 * A value of 0 enables the mapping search and shows the required markers. Any other value
	 * disables the search, clears the mapping text boxes and sets branchMapping to null so getArgs
	 * drops the mapping keys. A valid selected index is needed for the parse.
	 */
	public void onSelect$cmbBranchAperd(Event e) throws DraritorException {
		short branchAperdValue = Short.parseShort(
				cmbBranchAperd.getItemAtIndex(cmbBranchAperd.getSelectedIndex()).getValue().toString());
		if (branchAperdValue == 0) {
			btnSearchBranchMapping.setDisabled(false);

			lblBranchCodeMappingRequired.setVisible(true);
			lblBranchNameMappingRequired.setVisible(true);
		} else {
			btnSearchBranchMapping.setDisabled(true);

			lblBranchCodeMappingRequired.setVisible(false);
			lblBranchNameMappingRequired.setVisible(false);
			txtBranchCodeMapping.setValue(null);
			txtBranchNameMapping.setValue(null);
			branchMapping = null;
		}
	}

	/**
	 * getArgs is built only after validation passes, and the map goes to the confirm page.
	 */
	public void onClick$btnSave(Event e) throws Exception {
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationBranchResubmitConfirm"), getArgs(),
					winFoundationBranchResubmit);
		}
	}

	/**
	 * Returns to the rejected-list window held by the parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), winFoundationBranchResubmit);
	}

	/**
	 * Opens the branch-code search with this composer as the caller and the isAperd value of -1 in
	 * params; the result comes back through doAfterSelectBranch.
	 */
	public void onClick$btnSearchBranchMapping(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();

		args.put("caller", this);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("isAperd", -1);
		args.put("params", params);

		Search.searchBranchCode(winFoundationBranchResubmit, args, branch);
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		if (branch != null) {
			this.branchMapping = branch;
			txtBranchCodeMapping.setValue(branch.getBranchCode());
			txtBranchNameMapping.setValue(branch.getBranchName());
		}
	}
}
