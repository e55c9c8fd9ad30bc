/*
 * Shows a rejected personal lead customer application in an editable form, then rebuilds a new
 * LeadCustomer from the edited form so it can be resubmitted. On compose, the LeadCustomer is
 * deserialized from the AVMApplicationData in the composer arguments. The init methods then fill
 * general info, identification, addresses, contact, beneficiaries and documents, and after that
 * the application type system parameter hides or presets rows. Country, province and city
 * listboxes reload in cascade on selection. Three grids hold identification, beneficiary and
 * document lists in ListModelLists; the doAfter methods take an edited entry with its row
 * position, or -1 for a new one, matching the ind argument handed to the Search helpers. On save,
 * doValidate checks the form and, only when every check passes, getArg builds the resubmitted
 * customer and the confirmation page opens.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.EmploymentStatus;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddDocumentInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddIdentificationInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalBeneficiaryInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerSearchROCodeInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * 
 * Composer for the rejected lead customer personal detail tab, used to edit and resubmit the application.
 * 
 */
public class FoundationLeadCustomerPersonalRejectedDetailComposer extends CommonComposer implements FoundationCustomerAddIdentificationInterface, FoundationCustomerAddDocumentInterface,
		FoundationCustomerSearchROCodeInterface, FoundationSearchBranchCodeCallerInterface, FoundationCustomerPersonalBeneficiaryInterface {

	private static final long serialVersionUID = 2939937033923387263L;

	/**
	 * Window this composer is wired to. Its parent is cast to AbstractMainWindowRejected in
	 * doAfterCompose, and it is passed to every navigation call as the window being left.
	 */
	private Window winCommonLeadCustomerPersonalTabRejected;
	/**
	 * Enclosing main window, set once in doAfterCompose; the back button uses it to return to its
	 * rejected list window.
	 */
	private AbstractMainWindowRejected parent;
	private static final Logger log = LogManager.getLogger(FoundationLeadCustomerPersonalRejectedDetailComposer.class);

	/**
	 * Key under which the composer arguments carry the AVMApplicationData. doAfterCompose and
	 * getArg both read it, and getArg forwards the same object to the confirmation page.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * A lookup code, not a lookup detail id. setMaritalStatus compares it with the code that
	 * getLookupCategory stores on each item, and only this code enables the spouse fields.
	 */
	private static final String MARRIED_MARITAL_STATUS = "3";
	/**
	 * Attribute name under which getLookupCategory stores each item's lookup code, kept apart from
	 * the item value, which holds the lookup detail id.
	 */
	private static final String LISTBOX_ATTRIBUTE_VALUE = "listbox_value";
	/**
	 * Card number box. onSelect$cmbCustomerSegment switches it between editable and read-only by
	 * the chosen segment.
	 */
	private Textbox txtBECNumber;
	private Label lblCifValue;
	private Listbox cmbSalutation;
	private Textbox txtFirstName;
	private Textbox txtMiddleName;
	private Textbox txtLastName;
	private Radiogroup rgrGender;
	private Textbox txtPlaceOfBirth;
	private DateboxRefined dtbDateOfBirth;
	private Listbox cmbMaritalStatus;
	private Textbox txtSpouseName;
	private Listbox cmbEducationalBackground;
	private Listbox cmbReligion;
	private Textbox txtDescription;
	private Textbox txtMotherName;
	private Listbox cmbCitizenship;
	private Listbox cmbCustomerSegment;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Textbox txtRoCode;
	private Textbox txtRoName;
	private Radiogroup rgrHoldMail;
	private Textbox txtNpwp;
	private Listbox cmbInvPurpose;
	private Listbox cmbSourceOfIncome;
	private Listbox cmbTotalIncomeAnnum;
	private Listbox cmbEmploymentStatus;
	private DateboxRefined dtbSpouseDateBirth;
	/**
	 * Holds the interest checkboxes built by getLookupCategoryCheckBox. getArg casts every child
	 * to Checkbox, so the box must hold nothing else.
	 */
	private Vbox chkInterest;
	private Checkbox chkOther;
	private Textbox txtOther;
	private Div divCommonCustomerPersonalGeneralInfoEdit;
	private Label npwpmandatory;
	private Listbox cmbSellingAgent;
	private Textbox txtSellingAgentName;
	private Label errBankCifEmpty;
	private Label errFirstNameEmpty;
	private Label errGenderEmpty;
	private Label errPlaceOfBirthEmpty;
	private Label errDateOfBirthEmpty;
	private Label errDateOfBirthNoFuture;
	private Label errCitizenshipEmpty;
	private Label errCustomerSegmentEmpty;
	private Label errBranchCodeEmpty;
	private Label errRoCodeEmpty;
	private Label errNpwpEmpty;
	private Label errRiskProfileEmpty;
	private Label errInvPurposeEmpty;
	private Label errReligionEmpty;
	private Label errEducationalEmpty;
	private Label errMissingId;
	private Label errSellingAgentEmpty;

	// address
	private Textbox txtLadrLine1;
	private Textbox txtLadrLine2;
	private Textbox txtLadrLine3;
	private Textbox txtLadrLine4;
	/**
	 * Ladr fields hold the legal address, Hadr the home address and Madr the mailing address, as
	 * initAddress fills them by AddressType. Each country, province and city item carries its code
	 * as value, and each lower list is reloaded from the code chosen above it.
	 */
	private Listbox cmbLadrCountry;
	private Listbox cmbLadrProvince;
	private Listbox cmbLadrCity;
	private Textbox txtLadrPostalCode;

	/**
	 * When checked, onCheck$chkSameLegalAddress copies the legal address into the home fields.
	 * Unchecking it leaves the copied values in place.
	 */
	private Checkbox chkSameLegalAddress;

	private Textbox txtHadrLine1;
	private Textbox txtHadrLine2;
	private Textbox txtHadrLine3;
	private Textbox txtHadrLine4;
	private Listbox cmbHadrCountry;
	private Listbox cmbHadrProvince;
	private Listbox cmbHadrCity;
	private Textbox txtHadrPostalCode;

	/**
	 * When checked, onCheck$chkSameHomeAddress copies the home address into the mailing fields.
	 * Unchecking it leaves the copied values in place.
	 */
	private Checkbox chkSameHomeAddress;

	private Textbox txtMadrLine1;
	private Textbox txtMadrLine2;
	private Textbox txtMadrLine3;
	private Textbox txtMadrLine4;
	private Listbox cmbMadrCountry;
	private Listbox cmbMadrProvince;
	private Listbox cmbMadrCity;
	private Textbox txtMadrPostalCode;

	// address label error message
	private Label errLadrLine1Empty;
	private Label errLadrCountryEmpty;
	private Label errLadrPostalCodeEmpty;

	private Label errMadrLine1Empty;
	private Label errMadrCountryEmpty;
	private Label errMadrPostalCodeEmpty;

	private Label errHadrLine1Empty;
	private Label errHadrCountryEmpty;
	private Label errHadrPostalCodeEmpty;

	private Label errLadrPostalCodeNumericOnly;
	private Label errHadrPostalCodeNumericOnly;
	private Label errMadrPostalCodeNumericOnly;
	private Label errOfficeContactNumericOnly;
	private Label errResidentContactNumericOnly;
	private Label errMobileContactNumericOnly;
	private Label errLadrCityEmpty;
	private Label errMadrCityEmpty;
	private Label errHadrCityEmpty;

	private Label errLadrProvinceEmpty;
	private Label errMadrProvinceEmpty;
	private Label errHadrProvinceEmpty;

	// contact
	private Textbox txtResidentContactNo;
	private Textbox txtMobileContactNo;
	private Textbox txtOfficeContactNo;
	private Textbox txtFaxNo;

	private Textbox txtEmail;
	private Listbox cmbPreferContact;
	private Listbox cmbContactTime;
	private Listbox cmbContactLanguage;
	private Listbox cmbPreferMedia;
	private Listbox cmbPreferEvent;

	private Textbox txtOrgName;
	private Listbox cmbJobTitle;
	private Listbox cmbProfession;
	private Listbox cmbIndustry;
	private DateboxRefined dtbEmploymentDate;

	private Label errResidentContactNoEmpty;
	private Label errMobileContactNoEmpty;
	private Label errEmailInvalid;

	// beneficiary
	private Div divCommonCustomerPersonalBeneficiaryEdit;
	private Grid gridBeneficiaryEdit;
	/**
	 * Model behind gridBeneficiaryEdit. The doAfter callback and delete links edit it by row
	 * position, and getArg reads it to number each entry's seq.
	 */
	private ListModelList beneficiaryModelList;

	// identification
	private Div divCommonCustomerPesonalIdentificationEdit;
	/**
	 * Identification entries shown in gridIdentificationResult. doValidate scans it for the
	 * required ID type, and getArg numbers its entries.
	 */
	private ListModelList modelIdList;
	private Grid gridIdentificationResult;

	// document
	private Div divCommonCustomerPersonalDocumentsEdit;
	private Grid gridDocumentResult;
	/**
	 * Model behind gridDocumentResult, edited by row position and numbered by getArg.
	 */
	private ListModelList documentModelList;

	private Label errCommonError;

	/**
	 * Id of the chosen sales entry. The RO text boxes hold only code and name, so getArg writes
	 * this id. initGeneralInfo, the custodian preset and doAfterSearchROCode each set it, and the
	 * latest call wins.
	 */
	private UUID salesId = null;
	/**
	 * Id of the chosen branch, kept because the branch boxes show only code and name.
	 * initGeneralInfo, the custodian preset and doAfterSelectBranch set it, and getArg writes it.
	 */
	private UUID branchId = null;

	/**
	 * Application type code read in applyConditionalAttribute; doValidate requires a selling agent
	 * only for the custodian code. It keeps the short default of 0 when the parameter cannot be
	 * read or no lead customer was loaded.
	 */
	private short appType;
	/**
	 * Rows that applyConditionalAttribute shows or hides by application type.
	 */
	private Row rowSellingAgentCode;
	private Row rowSellingAgentName;
	private Row rowBranchCode;
	private Row rowBranchName;
	private Row rowROCode; 
	private Row rowROName;
	private Row rowHoldMail;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The rejected tab window sits inside the main window, which keeps a reference to this
		// window as the one being resubmitted.
		parent = ((AbstractMainWindowRejected) winCommonLeadCustomerPersonalTabRejected.getParent());
		parent.setWinResubmit(winCommonLeadCustomerPersonalTabRejected);

		// The serialized payload must deserialize to a LeadCustomer, or the cast throws.
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		LeadCustomer leadCustomer = (LeadCustomer) serializedObject;

		// With no payload the form stays empty and applyConditionalAttribute does not run, so
		// appType keeps its default.
		if (leadCustomer != null) {
			initGeneralInfo(leadCustomer);
			initIdentification(leadCustomer);
			initAddress(leadCustomer);
			initContact(leadCustomer);
			initBeneficiary(leadCustomer);
			initDocuments(leadCustomer);
			// Runs last because it overwrites the branch and sales values set by initGeneralInfo.
			// It also selects hold-mail radio index 1, which exists only after initGeneralInfo has
			// added the two radios.
			applyConditionalAttribute();
		}
	}
	
	/**
	 * Shows or hides rows by the application type system parameter. The selling-agent type shows
	 * the branch, RO and hold-mail rows and hides the selling-agent rows. The custodian type does
	 * the reverse and presets branch, RO and hold mail. Any other code changes nothing.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// A non-numeric parameter value throws NumberFormatException, which is logged below,
			// and the rows keep their declared visibility.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
								
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				rowSellingAgentCode.setVisible(false);
				rowSellingAgentName.setVisible(false);
				rowBranchCode.setVisible(true); 
				rowBranchName.setVisible(true);
				rowROCode.setVisible(true); 
				rowROName.setVisible(true);
				rowHoldMail.setVisible(true);
			} else if(appType == ApplicationType.CUSTODIAN.getCode()){
				rowSellingAgentCode.setVisible(true);
				rowSellingAgentName.setVisible(true);
				rowBranchCode.setVisible(false); 
				rowBranchName.setVisible(false);
				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				// The branch comes from the context id of the logged-in principal, not from the
				// lead customer.
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch.getBranchId() != null){
					// When the loaded branch has no id, branchId keeps the value from
					// initGeneralInfo, while the text boxes still get this branch's code and name.
					branchId = branch.getBranchId();
				}
				txtBranchCode.setValue(branch.getBranchCode());
  				txtBranchName.setValue(branch.getBranchName());
  				rowROCode.setVisible(false); 
				rowROName.setVisible(false);
				//get RO
				List<?> salesList = referenceLookupEngine.getListSales();
				if (!salesList.isEmpty()) {
					Sales sales = (Sales) salesList.get(0);
					if(sales.getSalesId() != null){
						salesId = sales.getSalesId();
					}
					txtRoCode.setValue(sales.getSalesCode());
					txtRoName.setValue(sales.getSalesName());
				}
  				rowHoldMail.setVisible(false);
  				// Index 1 is the second radio added in initGeneralInfo, the HoldMail.NO one.
  				rgrHoldMail.setSelectedIndex(1);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);;
		} catch (DraritorException e){
			log.error(e.getMessage(), e);;
		}
	}

	/**
	 * Copies the scalar fields into the form, builds the gender, hold-mail and citizenship
	 * choices, resolves branch and sales by their stored ids, and fills each lookup listbox with
	 * the stored id preselected.
	 */
	private void initGeneralInfo(LeadCustomer customer) throws DraritorException {
		log.debug("initGeneralInfo");
		if (customer.getProspectNo() != null)
			lblCifValue.setValue(customer.getProspectNo().toString());

		txtFirstName.setValue(customer.getFirstName());
		txtMiddleName.setValue(customer.getMiddleName());
		txtLastName.setValue(customer.getLastName());
		txtPlaceOfBirth.setValue(customer.getBirthPlace());
		dtbDateOfBirth.setValue(customer.getBirthDate());
		txtSpouseName.setValue(customer.getSpouseName());
		dtbSpouseDateBirth.setValue(customer.getSpouseDateOfBirth());
		txtMotherName.setValue(customer.getMotherMaidenName());
		txtNpwp.setValue(customer.getTaxIdNo());
		txtDescription.setValue(customer.getDescription());
		txtBECNumber.setValue(customer.getCardNo());

		// Radio values hold the numeric codes as strings; getArg parses them back with
		// Short.parseShort.
		Radio male = new Radio(Gender.MALE.getValue());
		male.setValue(String.valueOf(Gender.MALE.getCode()));
		male.setParent(rgrGender);
		Radio female = new Radio(Gender.FEMALE.getValue());
		female.setValue(String.valueOf(Gender.FEMALE.getCode()));
		female.setParent(rgrGender);
		// Any gender code other than the male code selects female, so a form loaded here always
		// has a gender chosen.
		if (customer.getGender() == Gender.MALE.getCode()) {
			rgrGender.setSelectedItem(male);
		} else {
			rgrGender.setSelectedItem(female);
		}

		Radio holdmailYes = new Radio(HoldMail.YES.getValue());
		holdmailYes.setValue(String.valueOf(HoldMail.YES.getCode()));
		holdmailYes.setParent(rgrHoldMail);
		// Both hold-mail radios are disabled, so the user can see the value but not change it;
		// only code changes it, as the custodian preset does.
		holdmailYes.setDisabled(true);
		Radio holdmailNo = new Radio(HoldMail.NO.getValue());
		holdmailNo.setValue(String.valueOf(HoldMail.NO.getCode()));
		holdmailNo.setParent(rgrHoldMail);
		holdmailNo.setDisabled(true);
		if (customer.getHoldMail() == HoldMail.YES.getCode()) {
			rgrHoldMail.setSelectedItem(holdmailYes);
		} else {
			rgrHoldMail.setSelectedItem(holdmailNo);
		}

		// Citizenship items are appended in WNA, WNI order after any items the listbox already
		// holds. Any stored code other than the WNA code selects WNI.
		Listitem wna = new Listitem(Citizenship.WNA.getValue());
		wna.setValue(String.valueOf(Citizenship.WNA.getCode()));
		wna.setParent(cmbCitizenship);
		Listitem wni = new Listitem(Citizenship.WNI.getValue());
		wni.setValue(String.valueOf(Citizenship.WNI.getCode()));
		wni.setParent(cmbCitizenship);
		if (customer.getCitizenship() == Citizenship.WNA.getCode()) {
			cmbCitizenship.setSelectedItem(wna);
		} else {
			cmbCitizenship.setSelectedItem(wni);
		}

		// getBranchById returns null after showing a notification when loading fails, and the
		// branch fields then stay empty.
		Branch branch = getBranchById(customer.getBranchId());
		if(branch != null){
			branchId = branch.getBranchId();
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
		}

		// As with the branch, a null result leaves salesId and the RO boxes untouched.
		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null) {
			salesId = sales.getSalesId();
			txtRoCode.setValue(sales.getSalesCode());
			txtRoName.setValue(sales.getSalesName());
		}

		// Each call appends the lookup entries of one category and preselects the customer's
		// stored id, if any.
		getLookupCategory(LookupCategory.SALUTATION, cmbSalutation, customer.getSalutation());
		getLookupCategory(LookupCategory.MARITAL_STATUS, cmbMaritalStatus, customer.getMaritalStatus());
		getLookupCategory(LookupCategory.EDUCATIONAL_BACKGROUND, cmbEducationalBackground, customer.getEducationBackground());
		getLookupCategory(LookupCategory.RELIGION, cmbReligion, customer.getReligion());
		getLookupCategory(LookupCategory.CUSTOMER_SEGMENT, cmbCustomerSegment, customer.getSegment());
		getLookupCategory(LookupCategory.INVESTMENT_PURPOSE, cmbInvPurpose, customer.getInvestmentPurpose());
		getLookupCategory(LookupCategory.SOURCE_OF_INCOME, cmbSourceOfIncome, customer.getFundSource());
		getLookupCategory(LookupCategory.ANNUAL_INCOME_PERSONAL, cmbTotalIncomeAnnum, customer.getIncome());
		getLookupCategoryCheckBox(LookupCategory.INTEREST, chkInterest, customer.getCustomerInterests());
		// The free-text interest is restored separately because it has no interest type and so
		// matches no checkbox.
		if (customer.getCustomerInterests() != null)
			getInterestOther(customer.getCustomerInterests());
		// Sets the spouse fields' enabled state for the marital status just preselected; this
		// depends on the lookup code attributes set by the call above.
		setMaritalStatus();

		setSellingAgent(customer.getSellingAgentId());
	}

	/**
	 * Lists every selling agent, with its code as label and the SellingAgent object itself as item
	 * value, which onSelect$cmbSellingAgent and getArg read back. The agent whose id equals
	 * sellingAgentId is selected and its display name shown; a null id matches none. If the lookup
	 * fails, the error is logged and the list stays empty.
	 */
	private void setSellingAgent(UUID sellingAgentId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SellingAgent> sellingAgents = null;
		try {
			sellingAgents = referenceLookupEngine.getSellingAgents();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);;
		}
		if (sellingAgents != null) {
			for (SellingAgent sa : sellingAgents) {
				Listitem item = new Listitem(sa.getSellingAgentCode(), sa);
				item.setParent(cmbSellingAgent);
				if (sa.getSellingAgentId().equals(sellingAgentId)) {
					item.setSelected(true);
					txtSellingAgentName.setText(sa.getDisplayName());
				}
			}
		}
	}

	/**
	 * Copies the stored identifications into a fresh model, so adding to or removing from the grid
	 * list does not change the deserialized customer's list. A null list gives an empty grid.
	 */
	private void initIdentification(LeadCustomer customer) {
		modelIdList = new ListModelList();
		if (customer.getCustomerIds() != null) {
			modelIdList.addAll(customer.getCustomerIds());
		}
		gridIdentificationResult.setModel(modelIdList);
		// Creating the renderer resets indexIdSearch to 0, so the rows rendered next are numbered
		// from the start of the model.
		gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
	}

	/**
	 * Fills the three address blocks by AddressType, then renders each country, province and city
	 * listbox in cascade with the stored codes preselected.
	 */
	private void initAddress(LeadCustomer customer) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		List<Country> countryList = new ArrayList<Country>();

		try {
			// On failure a notification opens and the empty list stays, so each country list holds
			// only the please-select item.
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerPersonalTabRejected);
		}

		// Codes start as empty strings, not null, because the render methods call equals on them.
		// An address missing a code therefore leaves no item preselected.
		String legalCountry = "";
		String legalState = "";
		String legalCity = "";
		String mailCountry = "";
		String mailState = "";
		String mailCity = "";
		String homeCountry = "";
		String homeState = "";
		String homeCity = "";

		// When two addresses share a type, the later one overwrites the earlier one in the form.
		for (CustomerAddress customerAddress : addressList) {
			log.debug("customerAddress : " + customerAddress.getAddressType() + ", " + customerAddress.getLine1());
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()) {
				log.debug("LEGAL_ADDRESS");
				txtLadrLine1.setValue(customerAddress.getLine1());
				txtLadrLine2.setValue(customerAddress.getLine2());
				txtLadrLine3.setValue(customerAddress.getLine3());
				txtLadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null)
					legalCountry = customerAddress.getCountry();
				if (customerAddress.getProvince() != null)
					legalState = customerAddress.getProvince();
				if (customerAddress.getCity() != null)
					legalCity = customerAddress.getCity();
				txtLadrPostalCode.setValue(customerAddress.getPostalCode());
			}

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()) {
				log.debug("MAILING_ADDRESS");
				txtMadrLine1.setValue(customerAddress.getLine1());
				txtMadrLine2.setValue(customerAddress.getLine2());
				txtMadrLine3.setValue(customerAddress.getLine3());
				txtMadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null)
					mailCountry = customerAddress.getCountry();
				if (customerAddress.getProvince() != null)
					mailState = customerAddress.getProvince();
				if (customerAddress.getCity() != null)
					mailCity = customerAddress.getCity();
				txtMadrPostalCode.setValue(customerAddress.getPostalCode());
			}

			if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType()) {
				log.debug("HOME_ADDRESS");
				txtHadrLine1.setValue(customerAddress.getLine1());
				txtHadrLine2.setValue(customerAddress.getLine2());
				txtHadrLine3.setValue(customerAddress.getLine3());
				txtHadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null)
					homeCountry = customerAddress.getCountry();
				if (customerAddress.getProvince() != null)
					homeState = customerAddress.getProvince();
				if (customerAddress.getCity() != null)
					homeCity = customerAddress.getCity();
				txtHadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
		// Provinces load for the stored country and cities for the stored province, so all three
		// lists reflect the saved data before the user selects anything.
		renderListboxCountries(cmbLadrCountry, countryList, legalCountry);
		renderListboxProvinces(cmbLadrProvince, legalCountry, legalState);
		renderListboxCities(cmbLadrCity, legalState, legalCity);

		renderListboxCountries(cmbMadrCountry, countryList, mailCountry);
		renderListboxProvinces(cmbMadrProvince, mailCountry, mailState);
		renderListboxCities(cmbMadrCity, mailState, mailCity);

		renderListboxCountries(cmbHadrCountry, countryList, homeCountry);
		renderListboxProvinces(cmbHadrProvince, homeCountry, homeState);
		renderListboxCities(cmbHadrCity, homeState, homeCity);
	}

	/**
	 * Fills employment details and the fields of the customer contact entry, then builds the
	 * employment status and job lookup lists.
	 */
	private void initContact(LeadCustomer customer) {
		txtOrgName.setValue(customer.getOrgName());

		dtbEmploymentDate.setValue(customer.getEmploymentDate());
		// Only entries of the customer contact type are read; the five preference lists are filled
		// inside this loop, so they get items only when such an entry exists.
		for (CustomerContact contact : customer.getCustomerContacts()) {
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == contact.getContactType()) {

				getLookupCategory(LookupCategory.PREFERRED_CONTACT, cmbPreferContact, contact.getPreferredContact());
				getLookupCategory(LookupCategory.PREFERRED_CONTACT_TIME, cmbContactTime, contact.getPreferredContactTime());
				getLookupCategory(LookupCategory.PREFERRED_LANGUAGE, cmbContactLanguage, contact.getPreferredLanguage());
				getLookupCategory(LookupCategory.PREFERRED_MEDIA, cmbPreferMedia, contact.getPreferredContactMedia());
				getLookupCategory(LookupCategory.PREFERRED_EVENT, cmbPreferEvent, contact.getPreferredContactEvent());

				txtResidentContactNo.setValue(contact.getResidentPhoneNo());
				txtMobileContactNo.setValue(contact.getMobilePhoneNo());
				txtOfficeContactNo.setValue(contact.getOfficePhoneNo());
				txtFaxNo.setValue(contact.getFaxNo());
				txtEmail.setValue(contact.getEmailAddress());
			}
		}
		// Employment status uses fixed enum choices rather than a lookup category.
		getEmploymentStatus(cmbEmploymentStatus, customer);

		getLookupCategory(LookupCategory.JOB_TITLE, cmbJobTitle, customer.getJobTitle());
		getLookupCategory(LookupCategory.PROFESSION, cmbProfession, customer.getProfession());
		getLookupCategory(LookupCategory.INDUSTRY_TYPE, cmbIndustry, customer.getIndustryType());
	}

	@SuppressWarnings("unchecked")
	private void initBeneficiary(LeadCustomer customer) {
		List<CustomerBeneficiary> customerBeneficiary = customer.getCustomerBeneficiaries();

		beneficiaryModelList = new ListModelList(customerBeneficiary);
		gridBeneficiaryEdit.setModel(beneficiaryModelList);
		gridBeneficiaryEdit.setRowRenderer(createBeneficiaryGridRowRenderer());
	}

	@SuppressWarnings("unchecked")
	private void initDocuments(Customer customer) {
		List<CustomerDocument> document = customer.getCustomerDocuments();
		documentModelList = new ListModelList(document);
		gridDocumentResult.setModel(documentModelList);
		gridDocumentResult.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	private String getScoreDescription(UUID scoreId) {
		LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
		String scoreDesc = "";
		Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			if (score != null) {
				scoreDesc = score.getScoreName();
			}
		} catch (Exception e) {
			log.error(e);
		}

		return scoreDesc;
	}

	/**
	 * Turns a lookup detail id into its display value for grid cells. A missing detail or a load
	 * failure gives an empty string, and a failure is logged.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";

		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e);
		}

		return lookupValue;
	}

	/**
	 * Rebuilds the listbox from scratch: a please-select item at index 0, then one item per
	 * country with the country code as value. The handlers check for a selected index above 0 to
	 * tell a real choice from this placeholder. The item whose code equals countryCode is
	 * selected, and countryCode must not be null.
	 */
	private void renderListboxCountries(Listbox listbox, List<Country> countryList, String countryCode) {
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		for (Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
			listitem.setParent(listbox);
			if (countryCode.equals(country.getCountryCode())) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Loads the states of countryCode and rebuilds the list the same way, with please-select at
	 * index 0 and state codes as values. On a lookup failure a notification opens and the list
	 * keeps only the placeholder.
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = new ArrayList<State>();

		try {
			stateList = referenceLookupEngine.getStates(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerPersonalTabRejected);
		}

		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		for (State state : stateList) {
			Listitem listitem = new Listitem(state.getStateName(), state.getStateCode());
			listitem.setParent(listbox);
			if (provinceCode.equals(state.getStateCode())) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Loads the cities of provinceCode and rebuilds the list with please-select at index 0 and
	 * city codes as values, preselecting the one equal to cityCode. On failure a notification
	 * opens and only the placeholder remains.
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<City> cityList = new ArrayList<City>();

		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerPersonalTabRejected);
		}

		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		for (City city : cityList) {
			Listitem listitem = new Listitem(city.getCityName(), city.getCityCode());
			listitem.setParent(listbox);
			if (cityCode.equals(city.getCityCode())) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Loads a branch by id through the branch engine. On failure it logs the error, opens the
	 * notification window and returns null, which callers check.
	 */
	private Branch getBranchById(UUID branchId) {
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch branch = null;

		try {
			branch = branchEngine.loadBranchDetail(branchId);
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabRejected);
		}
		return branch;
	}

	/**
	 * Loads a sales entry by id. On failure it logs the error, shows the notification and returns
	 * null for the caller to check.
	 */
	private Sales getSalesById(UUID salesId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Sales sales = null;

		try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabRejected);
		}

		return sales;
	}

	/**
	 * Appends one item per lookup entry of the category without clearing the list first. Each item
	 * gets the lookup detail id as value, the lookup code as the listbox_value attribute and the
	 * lookup value as label. The entry whose id equals lookupDtlId is selected, and a null id
	 * selects none. On failure a notification opens and nothing is appended.
	 */
	private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox, UUID lookupDtlId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();

		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabRejected);
		}
		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);
			if ((lookupDtlId != null) && (lookupDtlId.equals(lookupDetail.getLookupDtlId()))) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Adds one checkbox per interest lookup entry, with the lookup detail id as a string for its
	 * value so that getArg can parse it with UUID.fromString. A checkbox is checked when any
	 * stored interest has that id as its type. Interests without a type are left to
	 * getInterestOther.
	 */
	private void getLookupCategoryCheckBox(LookupCategory lookupCategory, Vbox box, List<CustomerInterest> customerInterests) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();

		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabRejected);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Checkbox chk = new Checkbox(lookupDetail.getLookupValue());
			chk.setValue(lookupDetail.getLookupDtlId().toString());
			chk.setParent(box);
			if (customerInterests != null && customerInterests.size() > 0) {
				for (CustomerInterest interest : customerInterests) {
					if (interest.getInterestType() != null && interest.getInterestType().equals(lookupDetail.getLookupDtlId())) {
						chk.setChecked(true);
					}
				}
			}
		}
	}

	/**
	 * An interest with no type but with other text is the free-text entry: it checks chkOther and
	 * enables txtOther. If several such entries exist, the text of the last one stays.
	 */
	private void getInterestOther(List<CustomerInterest> customerInterests) {
		for (CustomerInterest interest : customerInterests) {
			if (interest.getInterestType() == null && interest.getOtherValue() != null) {
				chkOther.setChecked(true);
				txtOther.setValue(interest.getOtherValue());
				txtOther.setDisabled(false);
			}
		}
	}

	/**
	 * Running row counter for the identification grid. Each rendered row takes the current value
	 * as its model position and then increments it. The counter is reset to 0 whenever the model
	 * changes, so the next render numbers rows from the start. Example: after the row at position
	 * 1 of three is deleted, the reset makes the two remaining rows take 0 and 1.
	 */
	private int indexIdSearch;

	/**
	 * Builds the renderer for identification rows: ID number, owner name, ID type value, issued
	 * and expired dates, then edit and delete links bound to the row's position.
	 */
	protected SerializableRowRenderer createIdGridRowRenderer() {
		indexIdSearch = 0;
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8191961784663021553L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId ci) {
				// idx is final so the listeners below keep this row's position after the shared
				// counter moves on.
				final int idx = indexIdSearch;

				new Label(ci.getIdNumber()).setParent(row);
				new Label(ci.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(ci.getIdType())).setParent(row);

				// A null date leaves the label empty, but the label is still added so the columns
				// stay aligned.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				Label issuedDateLabel = new Label();
				if (ci.getIssuedDate() != null) {
					issuedDateLabel.setValue(sdf.format(ci.getIssuedDate()));
				}
				issuedDateLabel.setParent(row);

				Label expiredDateLabel = new Label();
				if (ci.getExpiredDate() != null) {
					expiredDateLabel.setValue(sdf.format(ci.getExpiredDate()));
				}
				expiredDateLabel.setParent(row);

				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 8402718456353352678L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Reads the entry by position when the link is clicked, so it edits
							// whatever sits at idx in the model at that moment.
							CustomerId cb = (CustomerId) modelIdList.get(idx);
							Search.addPersonalIdentification(divCommonCustomerPesonalIdentificationEdit, getArgs(), cb);
						}
					}

					// ind carries the row position, so doAfterAddPersonalIdentification replaces
					// that entry instead of adding a new one.
					private Map<String, Object> getArgs() {
						Map<String, Object> argData = new HashMap<String, Object>();
						argData.put("caller", FoundationLeadCustomerPersonalRejectedDetailComposer.this);
						argData.put("ind", idx);
						return argData;
					}
				});
				edit.setParent(div);

				Space space = new Space();
				div.appendChild(space);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -2864020901484765638L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							ListModelList lml = (ListModelList) gridIdentificationResult.getModel();
							// Removes the entry by position. Setting the model again and resetting
							// the counter lets the remaining rows renumber from 0.
							lml.remove(idx);
							gridIdentificationResult.setModel(lml);
							indexIdSearch = 0;
						}
					}
				});
				delete.setParent(div);

				div.setParent(row);
				indexIdSearch++;
			}
		};
	}

	/**
	 * Row counter for the beneficiary grid. It follows the same capture, increment and reset rule
	 * as indexIdSearch.
	 */
	private int indexBeneficiarySearch;

	/**
	 * Builds the renderer for beneficiary rows: name, beneficiary type value, birth date, then
	 * edit and delete links bound to the row position.
	 */
	protected SerializableRowRenderer createBeneficiaryGridRowRenderer() {
		indexBeneficiarySearch = 0;
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2067407987728362034L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerBeneficiary) data);
			}

			private void renderDataRow(Row row, CustomerBeneficiary cb) {
				// Captured position used by both links of this row after the counter has moved on.
				final int idx = indexBeneficiarySearch;
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(cb.getBeneficiaryName()).setParent(row);
				new Label(getLookupValue(cb.getBeneficiaryType())).setParent(row);

				// An empty label stands in for a missing birth date so the action cell stays in
				// the last column.
				if (cb.getBirthDate() != null) {
					Label bdLabel = new Label(sdf.format(cb.getBirthDate()));
					bdLabel.setParent(row);
				} else {
					new Label("").setParent(row);
				}

				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -2545932137258777499L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Takes the beneficiary at idx when clicked and opens the editor with
							// this composer as caller.
							CustomerBeneficiary cb = (CustomerBeneficiary) beneficiaryModelList.get(idx);
							Search.addPersonalBeneficiary(divCommonCustomerPersonalBeneficiaryEdit, getArgs(), cb);
						}
					}

					// ind tells doAfterAddPersonalBeneficiary which position to replace.
					private Map<String, Object> getArgs() {
						Map<String, Object> argData = new HashMap<String, Object>();
						argData.put("caller", FoundationLeadCustomerPersonalRejectedDetailComposer.this);
						argData.put("ind", idx);
						return argData;
					}
				});
				edit.setParent(div);

				Space space = new Space();
				div.appendChild(space);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -5537709586714581686L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							ListModelList lml = (ListModelList) gridBeneficiaryEdit.getModel();
							// Removes by position, then resets the counter so the re-rendered rows
							// take positions from 0.
							lml.remove(idx);
							gridBeneficiaryEdit.setModel(lml);
							indexBeneficiarySearch = 0;
						}
					}
				});
				delete.setParent(div);

				div.setParent(row);
				indexBeneficiarySearch++;
			}
		};
	}

	/**
	 * Row counter for the document grid, following the same rule as the other two counters.
	 */
	private int indexDocumentSearch = 0;

	/**
	 * Builds the renderer for document rows: number, name, document type value, issued date, then
	 * edit and delete links bound to the row position.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		indexDocumentSearch = 0;
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -734750180337418648L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument doc) {
				final int idx = indexDocumentSearch;
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(doc.getDocumentNo()).setParent(row);
				new Label(doc.getDocumentName()).setParent(row);
				new Label(getLookupValue(doc.getDocumentType())).setParent(row);

				// Missing issued dates render as empty labels to keep the columns in place.
				if (doc.getIssuedDate() != null) {
					Label idLabel = new Label(sdf.format(doc.getIssuedDate()));
					idLabel.setParent(row);
				} else {
					new Label("").setParent(row);
				}

				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -5256839331113023483L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Passes the model element at idx straight to the document editor.
							Search.addPersonalDocument(divCommonCustomerPersonalDocumentsEdit, getArgs(), documentModelList.get(idx));
						}
					}

					// ind lets doAfterAddDocument replace the entry at this row's position.
					private Map<String, Object> getArgs() {
						Map<String, Object> argData = new HashMap<String, Object>();
						argData.put("caller", FoundationLeadCustomerPersonalRejectedDetailComposer.this);
						argData.put("ind", idx);
						return argData;
					}
				});
				edit.setParent(div);

				Space space = new Space();
				div.appendChild(space);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 6273211778768892401L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							ListModelList lml = (ListModelList) gridDocumentResult.getModel();
							// Removes by position and resets the counter for renumbering.
							lml.remove(idx);
							gridDocumentResult.setModel(lml);
							indexDocumentSearch = 0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
				indexDocumentSearch++;
			}
		};
	}

	/**
	 * Opens the identification editor for a new, empty entry. ind -1 marks it as new, and the
	 * current model is passed as customerIds.
	 */
	public void onClick$btnIdentificationAdd(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("caller", this);
		arg.put("ind", -1);
		arg.put("customerIds", modelIdList);

		CustomerId object = new CustomerId();
		Search.addPersonalIdentification(divCommonCustomerPesonalIdentificationEdit, arg, object);
	}

	/**
	 * An idx below 0 adds the entry only when an ID number was entered, giving it a random
	 * identification id and a fresh renderer. An idx of 0 or more replaces the entry at that
	 * position. Example: editing the second row arrives with idx 1, and set(1, object) overwrites
	 * it.
	 */
	public void doAfterAddPersonalIdentification(Integer idx, CustomerId object) {
		if (idx < 0) {
			if (object.getIdNumber() != null) {
				object.setIdentificationId(UUID.randomUUID());
				indexIdSearch = 0;
				modelIdList.add(object);
				gridIdentificationResult.setModel(modelIdList);
				gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
			}
		} else if (idx >= 0) {
			modelIdList.set(idx, object);
			gridIdentificationResult.setModel(modelIdList);
			indexIdSearch = 0;
		}
	}

	/**
	 * Opens the beneficiary editor for a new entry marked by ind -1.
	 */
	public void onClick$btnBeneficiaryAdd(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("caller", this);
		arg.put("ind", -1);

		CustomerBeneficiary object = new CustomerBeneficiary();
		Search.addPersonalBeneficiary(divCommonCustomerPersonalBeneficiaryEdit, arg, object);
	}

	/**
	 * A new beneficiary is added only when it has a name, with a random id. An idx of 0 or more
	 * replaces the entry at that position and resets the counter for the re-render.
	 */
	public void doAfterAddPersonalBeneficiary(Integer idx, CustomerBeneficiary cb) {
		if (idx < 0) {
			if (cb.getBeneficiaryName() != null) {
				cb.setBeneficiaryId(UUID.randomUUID());
				indexBeneficiarySearch = 0;
				beneficiaryModelList.add(cb);
				gridBeneficiaryEdit.setModel(beneficiaryModelList);
				gridBeneficiaryEdit.setRowRenderer(createBeneficiaryGridRowRenderer());
			}
		} else if (idx >= 0) {
			beneficiaryModelList.set(idx, cb);
			gridBeneficiaryEdit.setModel(beneficiaryModelList);
			indexBeneficiarySearch = 0;
		}
	}

	/**
	 * Opens the document editor for a new entry marked by ind -1.
	 */
	public void onClick$btnDocumentAdd(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("caller", this);
		arg.put("ind", -1);
		CustomerDocument object = new CustomerDocument();
		Search.addPersonalDocument(divCommonCustomerPersonalDocumentsEdit, arg, object);
	}

	/**
	 * A new document is added only when it has a name; it gets a random id and its delete status
	 * set to the No code. An existing position is overwritten in place.
	 */
	public void doAfterAddDocument(Integer idx, CustomerDocument doc) {
		if (idx < 0) {
			if (doc.getDocumentName() != null) {
				indexDocumentSearch = 0;
				doc.setDocumentId(UUID.randomUUID());
				doc.setDeleteStatus(BooleanStatus.No.getCode());
				documentModelList.add(doc);
				gridDocumentResult.setModel(documentModelList);
				gridDocumentResult.setRowRenderer(createDocumentGridRowRenderer());
			}
		} else if (idx >= 0) {
			documentModelList.set(idx, doc);
			gridDocumentResult.setModel(documentModelList);
			indexDocumentSearch = 0;

		}
	}

	/**
	 * Opens the RO search with this composer as caller and an empty Sales to fill; the choice is
	 * handed back through doAfterSearchROCode.
	 */
	public void onClick$btnSearchRoCode(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("caller", this);
		Sales sales = new Sales();
		Search.searchROCode(winCommonLeadCustomerPersonalTabRejected, args, sales);
	}

	/**
	 * Only the non-null parts of the result are taken, so a partial result keeps the previous
	 * code, name or id.
	 */
	public void doAfterSearchROCode(Sales sales) {
		if (sales.getSalesCode() != null) {
			txtRoCode.setValue(sales.getSalesCode());
		}
		if (sales.getSalesName() != null) {
			txtRoName.setValue(sales.getSalesName());
		}
		if (sales.getSalesId() != null) {
			salesId = sales.getSalesId();
		}
	}

	/**
	 * Opens the branch search with this composer as caller; the choice is handed back through
	 * doAfterSelectBranch.
	 */
	public void onClick$btnSearchBranchCode(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("caller", this);
		Branch branch = new Branch();
		Search.searchBranchCode(winCommonLeadCustomerPersonalTabRejected, args, branch);
	}

	/**
	 * Copies only the non-null branch code, name and id, keeping any previous value for the rest.
	 */
	public void doAfterSelectBranch(Branch branch) {
		if (branch.getBranchCode() != null) {
			txtBranchCode.setValue(branch.getBranchCode());
		}
		if (branch.getBranchName() != null) {
			txtBranchName.setValue(branch.getBranchName());
		}
		if (branch.getBranchId() != null) {
			branchId = branch.getBranchId();
		}
	}

	/**
	 * Copies the legal address lines and postal code into the home block. Country and province are
	 * matched by list index, not by code, and the home cities are then reloaded.
	 */
	public void onCheck$chkSameLegalAddress(Event e) {
		if (chkSameLegalAddress.isChecked()) {
			txtHadrLine1.setValue(txtLadrLine1.getValue());
			txtHadrLine2.setValue(txtLadrLine2.getValue());
			txtHadrLine3.setValue(txtLadrLine3.getValue());
			txtHadrLine4.setValue(txtLadrLine4.getValue());
			txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());
			if ((cmbLadrCountry.getSelectedItem() != null) && (cmbLadrCountry.getSelectedIndex() > 0)) {
				// Both country lists are rendered from the same country list in the same order, so
				// the same index selects the same country.
				cmbHadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
				renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(), "");
			}
			if ((cmbLadrProvince.getSelectedItem() != null) && (cmbLadrProvince.getSelectedIndex() > 0) && (cmbHadrCountry.getSelectedItem() != null)) {
				// The indexes line up because the home provinces were just reloaded for the same
				// country as the legal ones.
				cmbHadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
			}
			if ((cmbLadrCity.getSelectedItem() != null) && (cmbLadrCity.getSelectedIndex() > 0) && (cmbHadrProvince.getSelectedItem() != null)) {
				// Cities load for the home province with the legal city code preselected. With no
				// legal city chosen, the home city list is rebuilt from empty codes instead.
				renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity.getSelectedItem().getValue().toString());
			} else {
				renderListboxCities(cmbHadrCity, "", "");
			}
		}
	}

	/**
	 * Copies the home address into the mailing block by the same index-matching steps as the
	 * legal-to-home copy.
	 */
	public void onCheck$chkSameHomeAddress(Event e) {
		if (chkSameHomeAddress.isChecked()) {
			txtMadrLine1.setValue(txtHadrLine1.getValue());
			txtMadrLine2.setValue(txtHadrLine2.getValue());
			txtMadrLine3.setValue(txtHadrLine3.getValue());
			txtMadrLine4.setValue(txtHadrLine4.getValue());
			txtMadrPostalCode.setValue(txtHadrPostalCode.getValue());
			if ((cmbHadrCountry.getSelectedItem() != null) && (cmbHadrCountry.getSelectedIndex() > 0)) {
				cmbMadrCountry.setSelectedIndex(cmbHadrCountry.getSelectedIndex());
				renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
			}
			if ((cmbHadrProvince.getSelectedItem() != null) && (cmbHadrProvince.getSelectedIndex() > 0) && (cmbHadrCountry.getSelectedItem() != null)) {
				cmbMadrProvince.setSelectedIndex(cmbHadrProvince.getSelectedIndex());
			}
			if ((cmbHadrCity.getSelectedItem() != null) && (cmbHadrCity.getSelectedIndex() > 0) && (cmbHadrProvince.getSelectedItem() != null)) {
				// Mailing cities load for the mailing province with the home city code
				// preselected; otherwise the list is rebuilt from empty codes.
				renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), cmbHadrCity.getSelectedItem().getValue().toString());
			} else {
				renderListboxCities(cmbMadrCity, "", "");
			}
		}
	}

	/**
	 * A new country makes the lists below it stale. Provinces reload for the chosen country, or
	 * from an empty code when the placeholder is picked, and cities always reload from empty
	 * codes.
	 */
	public void onSelect$cmbHadrCountry(Event e) {
		if ((cmbHadrCountry.getSelectedItem() != null) && (cmbHadrCountry.getSelectedIndex() > 0)) {
			renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxProvinces(cmbHadrProvince, "", "");
		}
		renderListboxCities(cmbHadrCity, "", "");
	}

	/**
	 * A new province reloads the home cities for its code, or from an empty code for the
	 * placeholder.
	 */
	public void onSelect$cmbHadrProvince(Event e) {
		if ((cmbHadrProvince.getSelectedItem() != null) && (cmbHadrProvince.getSelectedIndex() > 0)) {
			renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbHadrCity, "", "");
		}
	}

	/**
	 * Legal address cascade: provinces reload for the new country and cities reset.
	 */
	public void onSelect$cmbLadrCountry(Event e) {
		if ((cmbLadrCountry.getSelectedItem() != null) && (cmbLadrCountry.getSelectedIndex() > 0)) {
			renderListboxProvinces(cmbLadrProvince, cmbLadrCountry.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxProvinces(cmbLadrProvince, "", "");
		}
		renderListboxCities(cmbLadrCity, "", "");
	}

	/**
	 * Legal cities reload for the chosen province, or from an empty code for the placeholder.
	 */
	public void onSelect$cmbLadrProvince(Event e) {
		if ((cmbLadrProvince.getSelectedItem() != null) && (cmbLadrProvince.getSelectedIndex() > 0)) {
			renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbLadrCity, "", "");
		}
	}

	/**
	 * Mailing address cascade: provinces reload for the new country and cities reset.
	 */
	public void onSelect$cmbMadrCountry(Event e) {
		if ((cmbMadrCountry.getSelectedItem() != null) && (cmbMadrCountry.getSelectedIndex() > 0)) {
			renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxProvinces(cmbMadrProvince, "", "");
		}
		renderListboxCities(cmbMadrCity, "", "");
	}

	/**
	 * Mailing cities reload for the chosen province, or from an empty code for the placeholder.
	 */
	public void onSelect$cmbMadrProvince(Event e) {
		if ((cmbMadrProvince.getSelectedItem() != null) && (cmbMadrProvince.getSelectedIndex() > 0)) {
			renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbMadrCity, "", "");
		}
	}

	/**
	 * Unchecking clears and disables the free text; getArg adds the other interest only while the
	 * box is checked.
	 */
	public void onCheck$chkOther(Event e) {
		if (chkOther.isChecked()) {
			txtOther.setDisabled(false);
		} else {
			txtOther.setValue(null);
			txtOther.setDisabled(true);
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the rejected list window kept by the enclosing main window.
		backTo(parent.getWinRejectedList(), winCommonLeadCustomerPersonalTabRejected);
	}

	/**
	 * Opens the confirmation page only when every check passes, so getArg builds the data only
	 * from a validated form.
	 */
	public void onClick$btnSave(Event e) throws DraritorException {
		if (doValidate())
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationLeadCustomerPersonalConfirm"), getArg(), winCommonLeadCustomerPersonalTabRejected);
	}

	/**
	 * Runs every check without stopping at the first failure, so each error label is updated in
	 * one pass. errCommonError is shown when any check fails. DraritorException comes from the
	 * ID-type lookups.
	 */
	public boolean doValidate() throws DraritorException {
		// Used only for the ID-type lookups near the end.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtFirstName, errFirstNameEmpty)) {
			flag = false;
		}
		log.debug(flag);

		if (ComponentValidation.isEmptyRadio(rgrGender, errGenderEmpty)) {
			flag = false;
		}
		log.debug(flag);

		if (ComponentValidation.isEmptyTextbox(txtPlaceOfBirth, errPlaceOfBirthEmpty)) {
			flag = false;
		}
		// The future-date check runs only when a date is present, so an empty date shows only the
		// empty-date error.
		if (ComponentValidation.isEmptyDatebox(dtbDateOfBirth, errDateOfBirthEmpty)) {
			flag = false;
			log.debug(flag);
		} else {
			if (ComponentValidation.isFuture(dtbDateOfBirth, errDateOfBirthNoFuture)) {
				flag = false;
			}
			log.debug(flag);
		}

		if (ComponentValidation.isEmptyCombobox(cmbCitizenship, errCitizenshipEmpty)) {
			flag = false;
		}
		log.debug(flag);
		
		// A selling agent is required only for the custodian application type, the type for which
		// applyConditionalAttribute shows the selling-agent rows.
		if(appType == ApplicationType.CUSTODIAN.getCode()){
			if (ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgentEmpty)) {
				flag = false;
			}
		}
		
		// The tax number is required only when the selected citizenship label equals WNI.
		// Otherwise its error label is hidden, even if an earlier attempt showed it.
		String selectedCitizenship = "";
		if(cmbCitizenship.getSelectedIndex() > 0){
			selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
		}

		if (selectedCitizenship.equals("WNI")) {

			if (ComponentValidation.isEmptyTextbox(txtNpwp, errNpwpEmpty)) {
				flag = false;
			}

		} else {
			errNpwpEmpty.setVisible(false);
		}

		if (ComponentValidation.isEmptyCombobox(cmbCustomerSegment, errCustomerSegmentEmpty)) {
			flag = false;
		}
		log.debug(flag);

		if (ComponentValidation.isEmptyCombobox(cmbReligion, errReligionEmpty)) {
			flag = false;
		}
		log.debug(flag);

		if (ComponentValidation.isEmptyCombobox(cmbEducationalBackground, errEducationalEmpty)) {
			flag = false;
		}
		log.debug(flag);

		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtRoCode, errRoCodeEmpty)) {
			flag = false;
		}
		log.debug(flag);

		if (ComponentValidation.isEmptyCombobox(cmbInvPurpose, errInvPurposeEmpty)) {
			flag = false;
		}
		log.debug("[doValidate] flag general info: " + flag);

		if (ComponentValidation.isEmptyTextbox(txtLadrLine1, errLadrLine1Empty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrCountry, errLadrCountryEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbLadrProvince, errLadrProvinceEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtMadrLine1, errMadrLine1Empty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtMadrPostalCode, errMadrPostalCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbMadrCountry, errMadrCountryEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbMadrProvince, errMadrProvinceEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtHadrLine1, errHadrLine1Empty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtHadrPostalCode, errHadrPostalCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbHadrCountry, errHadrCountryEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbHadrProvince, errHadrProvinceEmpty)) {
			flag = false;
		}
		log.debug("[doValidate] flag address: " + flag);

		// These numeric checks run regardless of the result of the empty checks above.
		if (!(ComponentValidation.isNumberOnly(txtLadrPostalCode, errLadrPostalCodeNumericOnly))) {
			flag = false;
		}
		if (!(ComponentValidation.isNumberOnly(txtHadrPostalCode, errHadrPostalCodeNumericOnly))) {
			flag = false;
		}
		if (!(ComponentValidation.isNumberOnly(txtMadrPostalCode, errMadrPostalCodeNumericOnly))) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbHadrCity, errHadrCityEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbMadrCity, errMadrCityEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtResidentContactNo, errResidentContactNoEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtMobileContactNo, errMobileContactNoEmpty)) {
			flag = false;
		}
		if (!ComponentValidation.isEmail(txtEmail, errEmailInvalid)) {
			flag = false;
		}
		if (!(ComponentValidation.isPhoneNo(txtOfficeContactNo, errOfficeContactNumericOnly))) {
			flag = false;
		} else {
			// When the office number passes and is blank, its error label is hidden explicitly, so
			// a blank office number shows no error.
			if (txtOfficeContactNo.getValue().equals("")) {
				errOfficeContactNumericOnly.setVisible(false);
			}
		}
		if (!(ComponentValidation.isPhoneNo(txtResidentContactNo, errResidentContactNumericOnly))) {
			flag = false;
		}
		if (!(ComponentValidation.isNumberOnly(txtMobileContactNo, errMobileContactNumericOnly))) {
			flag = false;
		}
		log.debug("[doValidate] flag contact: " + flag);

		// If a lookup is missing, its id stays null, no entry matches it, and the ID check below
		// fails.
		LookupDetail lookupDetailWni = referenceLookupEngine.getLookupByCode("NID"); // National ID
		LookupDetail lookupDetailWna = referenceLookupEngine.getLookupByCode("PAS"); // Passport
		UUID idTypeWni = null;
		UUID idTypeWna = null;
		boolean idFlag = false;

		if (lookupDetailWni != null)
			idTypeWni = lookupDetailWni.getLookupDtlId();
		if (lookupDetailWna != null)
			idTypeWna = lookupDetailWna.getLookupDtlId();
		List<CustomerId> customerIdList = modelIdList;
		// When a citizenship is chosen, the WNI label needs an entry of the NID type and any other
		// label needs the PAS type; with none chosen, the PAS type is required. Example: a WNI
		// customer with only a PAS entry fails with the missing personal ID message.
		if (cmbCitizenship.getSelectedIndex() > 0) {
			if (cmbCitizenship.getSelectedItem().getLabel().equals(Citizenship.WNI.getValue())) {
				for (CustomerId custId : customerIdList) {
					if (custId.getIdType().equals(idTypeWni)) {
						idFlag = true;
						break;
					}
				}
				if (!idFlag) {
					errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missingpersonalid"));
					errMissingId.setVisible(true);
					flag = false;
				} else {
					errMissingId.setVisible(false);
				}
			} else {
				for (CustomerId custId : customerIdList) {
					if (custId.getIdType().equals(idTypeWna)) {
						idFlag = true;
						break;
					}
				}
				if (!idFlag) {
					errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missingpassportid"));
					errMissingId.setVisible(true);
					flag = false;
				} else {
					errMissingId.setVisible(false);
				}
			}
		} else {
			for (CustomerId custId : customerIdList) {
				if (custId.getIdType().equals(idTypeWna)) {
					idFlag = true;
					break;
				}
			}
			if (!idFlag) {
				errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missingpassportid"));
				errMissingId.setVisible(true);
				flag = false;
			} else {
				errMissingId.setVisible(false);
			}
		}
		log.debug("[doValidate] flag: " + flag);

		errCommonError.setVisible(!flag);
		return flag;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("title", CommonFns.getLabel("lbl.leadcustomer.personal.resubmitconfirmtitle"));
		args.put("confirmComposer", "draritor.avantrade.foundation.web.leadcustomer.controller.FoundationLeadCustomerPersonalRejectedConfirmComposer");

		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		LeadCustomer oldLeadCustomer = (LeadCustomer) serializedObject;

		// Starting from a new object means any stored field not set below is dropped from the
		// resubmitted customer.
		LeadCustomer leadCustomer = new LeadCustomer();
		leadCustomer.setLeadCustId(oldLeadCustomer.getLeadCustId());
		leadCustomer.setCustomerType(oldLeadCustomer.getCustomerType());
		leadCustomer.setProspectNo(oldLeadCustomer.getProspectNo());
		leadCustomer.setQuestionnaireId(oldLeadCustomer.getQuestionnaireId());
		leadCustomer.setDeleteStatus(oldLeadCustomer.getDeleteStatus());
		leadCustomer.setCardNo(txtBECNumber.getValue());

		// Lookup values are copied only when an item past index 0 is selected. Index 0 is read as
		// no choice and leaves the field null.
		if ((cmbSalutation.getSelectedItem() != null) && (cmbSalutation.getSelectedIndex() > 0)) {
			leadCustomer.setSalutation((UUID) (cmbSalutation.getSelectedItem().getValue()));
		}
		leadCustomer.setFirstName(txtFirstName.getValue());
		leadCustomer.setMiddleName(txtMiddleName.getValue());
		leadCustomer.setLastName(txtLastName.getValue());
		if (rgrGender.getSelectedItem() != null) {
			// The radio value is the code string set in initGeneralInfo, parsed back to a short.
			leadCustomer.setGender(Short.parseShort(rgrGender.getSelectedItem().getValue()));
		}
		leadCustomer.setBirthPlace(txtPlaceOfBirth.getValue());
		leadCustomer.setBirthDate(DateUtil.getDateOnly(dtbDateOfBirth.getValue()));
		if ((cmbMaritalStatus.getSelectedItem() != null) && (cmbMaritalStatus.getSelectedIndex() > 0)) {
			leadCustomer.setMaritalStatus((UUID) (cmbMaritalStatus.getSelectedItem().getValue()));
		}
		leadCustomer.setSpouseName(txtSpouseName.getValue());
		leadCustomer.setSpouseDateOfBirth(DateUtil.getDateOnly(dtbSpouseDateBirth.getValue()));
		if ((cmbEducationalBackground.getSelectedItem() != null) && (cmbEducationalBackground.getSelectedIndex() > 0)) {
			leadCustomer.setEducationBackground((UUID) (cmbEducationalBackground.getSelectedItem().getValue()));
		}
		if ((cmbSellingAgent.getSelectedItem() != null) && (cmbSellingAgent.getSelectedIndex() > 0)) {
			// The item value is the SellingAgent object set in setSellingAgent, so id, code and
			// display name all come from it.
			SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			leadCustomer.setSellingAgentId(sa.getSellingAgentId());
			leadCustomer.setSellingAgentCode(sa.getSellingAgentCode());
			leadCustomer.setSellingAgentName(sa.getDisplayName());
		}
		if ((cmbReligion.getSelectedItem() != null) && (cmbReligion.getSelectedIndex() > 0)) {
			leadCustomer.setReligion((UUID) (cmbReligion.getSelectedItem().getValue()));
		}
		leadCustomer.setDescription(txtDescription.getValue());
		leadCustomer.setMotherMaidenName(txtMotherName.getValue());
		if ((cmbCitizenship.getSelectedItem() != null) && (cmbCitizenship.getSelectedIndex() > 0)) {
			leadCustomer.setCitizenship(Short.parseShort(cmbCitizenship.getSelectedItem().getValue().toString()));
		}
		if ((cmbCustomerSegment.getSelectedItem() != null) && (cmbCustomerSegment.getSelectedIndex() > 0)) {
			leadCustomer.setSegment((UUID) (cmbCustomerSegment.getSelectedItem().getValue()));
		}
		// The ids come from the fields kept by init, the custodian preset and the search
		// callbacks, not from the text in the code boxes.
		leadCustomer.setSalesId(salesId);
		leadCustomer.setBranchId(branchId);
		if (rgrHoldMail.getSelectedItem() != null) {
			leadCustomer.setHoldMail(Short.parseShort(rgrHoldMail.getSelectedItem().getValue()));
		}
		leadCustomer.setTaxIdNo(txtNpwp.getValue());
		// Interests are rebuilt on every call with new random ids: one per checked checkbox, plus
		// one free-text entry when chkOther is checked.
		leadCustomer.setCustomerInterests(new ArrayList<CustomerInterest>());
		List<Checkbox> checkboxList = chkInterest.getChildren();

		for (Checkbox checkbox : checkboxList) {
			log.debug("checkbox : " + checkbox.isChecked() + ", " + checkbox.getLabel() + ", " + checkbox.getValue());
			if (checkbox.isChecked()) {
				CustomerInterest interest = new CustomerInterest();
				interest.setIntCustId(UUID.randomUUID());
				interest.setInterestType(UUID.fromString(checkbox.getValue()));
				leadCustomer.getCustomerInterests().add(interest);
			}
		}
		if (chkOther.isChecked()) {
			CustomerInterest interest = new CustomerInterest();
			interest.setIntCustId(UUID.randomUUID());
			interest.setOtherValue(txtOther.getValue());
			leadCustomer.getCustomerInterests().add(interest);
		}
		if ((cmbInvPurpose.getSelectedItem() != null) && (cmbInvPurpose.getSelectedIndex() > 0)) {
			leadCustomer.setInvestmentPurpose((UUID) (cmbInvPurpose.getSelectedItem().getValue()));
		}
		if ((cmbSourceOfIncome.getSelectedItem() != null) && (cmbSourceOfIncome.getSelectedIndex() > 0)) {
			leadCustomer.setFundSource((UUID) (cmbSourceOfIncome.getSelectedItem().getValue()));
		}
		if ((cmbEmploymentStatus.getSelectedItem() != null) && (cmbEmploymentStatus.getSelectedIndex() > 0)) {
			// Status is mapped back by comparing the selected label with the resource text of each
			// enum value; a label matching neither leaves the status unset.
			if (cmbEmploymentStatus.getSelectedItem().getLabel().equals(ResourceHelper.getFoundationResource(EmploymentStatus.EMPLOYEE.getValue()))) {
				leadCustomer.setEmployementStatus(EmploymentStatus.EMPLOYEE.getCode());
			} else if (cmbEmploymentStatus.getSelectedItem().getLabel().equals(ResourceHelper.getFoundationResource(EmploymentStatus.NON_EMPLOYEE.getValue()))) {
				leadCustomer.setEmployementStatus(EmploymentStatus.NON_EMPLOYEE.getCode());
			}
		}
		if ((cmbTotalIncomeAnnum.getSelectedItem() != null) && (cmbTotalIncomeAnnum.getSelectedIndex() > 0)) {
			leadCustomer.setIncome((UUID) (cmbTotalIncomeAnnum.getSelectedItem().getValue()));
		}

		// All three addresses are always built with new random ids, even when their fields are
		// empty. Country, province and city are set only for real choices past the placeholder.
		List<CustomerAddress> customerAddressList = new ArrayList<CustomerAddress>();
		CustomerAddress legalAddress = new CustomerAddress();
		legalAddress.setAddressId(UUID.randomUUID());
		legalAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
		legalAddress.setLine1(txtLadrLine1.getValue());
		legalAddress.setLine2(txtLadrLine2.getValue());
		legalAddress.setLine3(txtLadrLine3.getValue());
		legalAddress.setLine4(txtLadrLine4.getValue());
		if ((cmbLadrCountry.getSelectedItem() != null) && (cmbLadrCountry.getSelectedIndex() > 0))
			legalAddress.setCountry(cmbLadrCountry.getSelectedItem().getValue().toString());
		if ((cmbLadrProvince.getSelectedItem() != null) && (cmbLadrProvince.getSelectedIndex() > 0))
			legalAddress.setProvince(cmbLadrProvince.getSelectedItem().getValue().toString());
		if ((cmbLadrCity.getSelectedItem() != null) && (cmbLadrCity.getSelectedIndex() > 0))
			legalAddress.setCity(cmbLadrCity.getSelectedItem().getValue().toString());
		legalAddress.setPostalCode(txtLadrPostalCode.getValue());
		legalAddress.setDeleteStatus(BooleanStatus.No.getCode());
		customerAddressList.add(legalAddress);

		CustomerAddress mailingAddress = new CustomerAddress();
		mailingAddress.setAddressId(UUID.randomUUID());
		mailingAddress.setAddressType(AddressType.MAILING_ADDRESS.getCode());
		mailingAddress.setLine1(txtMadrLine1.getValue());
		mailingAddress.setLine2(txtMadrLine2.getValue());
		mailingAddress.setLine3(txtMadrLine3.getValue());
		mailingAddress.setLine4(txtMadrLine4.getValue());
		if ((cmbMadrCountry.getSelectedItem() != null) && (cmbMadrCountry.getSelectedIndex() > 0))
			mailingAddress.setCountry(cmbMadrCountry.getSelectedItem().getValue().toString());
		if ((cmbMadrProvince.getSelectedItem() != null) && (cmbMadrProvince.getSelectedIndex() > 0))
			mailingAddress.setProvince(cmbMadrProvince.getSelectedItem().getValue().toString());
		if ((cmbMadrCity.getSelectedItem() != null) && (cmbMadrCity.getSelectedIndex() > 0))
			mailingAddress.setCity(cmbMadrCity.getSelectedItem().getValue().toString());
		mailingAddress.setPostalCode(txtMadrPostalCode.getValue());
		mailingAddress.setDeleteStatus(BooleanStatus.No.getCode());
		customerAddressList.add(mailingAddress);

		CustomerAddress homeAddress = new CustomerAddress();
		homeAddress.setAddressId(UUID.randomUUID());
		homeAddress.setAddressType(AddressType.HOME_ADDRESS.getCode());
		homeAddress.setLine1(txtHadrLine1.getValue());
		homeAddress.setLine2(txtHadrLine2.getValue());
		homeAddress.setLine3(txtHadrLine3.getValue());
		homeAddress.setLine4(txtHadrLine4.getValue());
		if ((cmbHadrCountry.getSelectedItem() != null) && (cmbHadrCountry.getSelectedIndex() > 0))
			homeAddress.setCountry(cmbHadrCountry.getSelectedItem().getValue().toString());
		if ((cmbHadrProvince.getSelectedItem() != null) && (cmbHadrProvince.getSelectedIndex() > 0))
			homeAddress.setProvince(cmbHadrProvince.getSelectedItem().getValue().toString());
		if ((cmbHadrCity.getSelectedItem() != null) && (cmbHadrCity.getSelectedIndex() > 0))
			homeAddress.setCity(cmbHadrCity.getSelectedItem().getValue().toString());
		homeAddress.setPostalCode(txtHadrPostalCode.getValue());
		homeAddress.setDeleteStatus(BooleanStatus.No.getCode());
		customerAddressList.add(homeAddress);

		leadCustomer.setCustomerAddresses(customerAddressList);

		// One customer contact is built with a new random id and the form's phone, fax and email
		// values.
		CustomerContact customerContact = new CustomerContact();
		customerContact.setContactId(UUID.randomUUID());
		customerContact.setResidentPhoneNo(txtResidentContactNo.getValue());
		customerContact.setMobilePhoneNo(txtMobileContactNo.getValue());
		customerContact.setOfficePhoneNo(txtOfficeContactNo.getValue());
		customerContact.setFaxNo(txtFaxNo.getValue());
		customerContact.setEmailAddress(txtEmail.getValue());

		if ((cmbPreferContact.getSelectedItem() != null) && (cmbPreferContact.getSelectedIndex() > 0))
			customerContact.setPreferredContact((UUID) (cmbPreferContact.getSelectedItem().getValue()));
		if ((cmbContactTime.getSelectedItem() != null) && (cmbContactTime.getSelectedIndex() > 0)) {
			log.debug("cmbContactTime : " + cmbContactTime.getSelectedItem().getValue());
			// Time and language go through toString and UUID.fromString, while the other
			// preferences are cast to UUID; both read the lookup detail id stored as the item
			// value.
			customerContact.setPreferredContactTime(UUID.fromString(cmbContactTime.getSelectedItem().getValue().toString()));
		}
		if ((cmbContactLanguage.getSelectedItem() != null) && (cmbContactLanguage.getSelectedIndex() > 0)) {
			log.debug("cmbContactLanguage: " + cmbContactLanguage.getSelectedItem().getValue());
			customerContact.setPreferredLanguage(UUID.fromString(cmbContactLanguage.getSelectedItem().getValue().toString()));
		}
		if ((cmbPreferMedia.getSelectedItem() != null) && (cmbPreferMedia.getSelectedIndex() > 0)) {
			log.debug("cmbPreferMedia: " + cmbPreferMedia.getSelectedItem().getLabel());
			customerContact.setPreferredContactMedia((UUID) (cmbPreferMedia.getSelectedItem().getValue()));
		}
		if ((cmbPreferEvent.getSelectedItem() != null) && (cmbPreferEvent.getSelectedIndex() > 0))
			customerContact.setPreferredContactEvent((UUID) (cmbPreferEvent.getSelectedItem().getValue()));

		leadCustomer.setOrgName(txtOrgName.getValue());
		if ((cmbJobTitle.getSelectedItem() != null) && (cmbJobTitle.getSelectedIndex() > 0))
			leadCustomer.setJobTitle((UUID) (cmbJobTitle.getSelectedItem().getValue()));
		if ((cmbProfession.getSelectedItem() != null) && (cmbProfession.getSelectedIndex() > 0))
			leadCustomer.setProfession((UUID) (cmbProfession.getSelectedItem().getValue()));
		if ((cmbIndustry.getSelectedItem() != null) && (cmbIndustry.getSelectedIndex() > 0))
			leadCustomer.setIndustryType((UUID) (cmbIndustry.getSelectedItem().getValue()));
		leadCustomer.setEmploymentDate(DateUtil.getDateOnly(dtbEmploymentDate.getValue()));

		customerContact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
		List<CustomerContact> customerContacts = new ArrayList<CustomerContact>();
		customerContact.setDeleteStatus(Status.Active.getCode());
		customerContact.setFirstName(txtFirstName.getValue());
		log.debug("check : " + customerContact.getPreferredContactTime() + ", " + customerContact.getPreferredLanguage());
		customerContacts.add(customerContact);
		leadCustomer.setCustomerContacts(customerContacts);

		// The model entries themselves are added, and their seq is set in model order starting at
		// 1, so the grid's objects carry the new numbers too. Example: three IDs get seq 1, 2 and
		// 3.
		List<CustomerId> customerIdList = modelIdList;
		leadCustomer.setCustomerIds(new ArrayList<CustomerId>());
		int seq = 1;
		for (CustomerId custId : customerIdList) {
			custId.setSeq(Long.valueOf(seq));
			leadCustomer.getCustomerIds().add(custId);
			seq++;
		}

		List<CustomerBeneficiary> customerBeneficiaryList = beneficiaryModelList;
		leadCustomer.setCustomerBeneficiaries(new ArrayList<CustomerBeneficiary>());
		// The counter restarts at 1 for beneficiaries, in model order.
		seq = 1;
		for (CustomerBeneficiary beneficiary : customerBeneficiaryList) {
			beneficiary.setSeq(Long.valueOf(seq));
			leadCustomer.getCustomerBeneficiaries().add(beneficiary);
			seq++;
		}

		List<CustomerDocument> customerDocumentList = documentModelList;
		leadCustomer.setCustomerDocuments(new ArrayList<CustomerDocument>());
		// Documents are numbered the same way, starting again at 1.
		seq = 1;
		for (CustomerDocument customerDocument : customerDocumentList) {
			customerDocument.setSeq(Long.valueOf(seq));
			leadCustomer.getCustomerDocuments().add(customerDocument);
			seq++;
		}

		args.put("leadCustomer", leadCustomer);
		// The original application data is forwarded unchanged alongside the rebuilt customer.
		AVMApplicationData data = (AVMApplicationData) arg.get(AVM_DATA);
		args.put(AVM_DATA, data);

		return args;
	}

	public void onSelect$cmbMaritalStatus(Event e) {
		setMaritalStatus();
	}

	/**
	 * Enables the spouse name and birth date only when the selected item's lookup code attribute
	 * equals MARRIED_MARITAL_STATUS. No selection, index 0 or any other code disables both.
	 */
	private void setMaritalStatus() {
		if ((cmbMaritalStatus.getSelectedItem() != null) && (cmbMaritalStatus.getSelectedIndex() > 0)) {
			if (cmbMaritalStatus.getSelectedItem().getAttribute(LISTBOX_ATTRIBUTE_VALUE).equals(MARRIED_MARITAL_STATUS)) {
				txtSpouseName.setDisabled(false);
				dtbSpouseDateBirth.setDisabled(false);
			} else {
				txtSpouseName.setDisabled(true);
				dtbSpouseDateBirth.setDisabled(true);
			}
		} else {
			txtSpouseName.setDisabled(true);
			dtbSpouseDateBirth.setDisabled(true);
		}
	}

	/**
	 * Shows the tax number mandatory marker only for the WNI label, the same rule doValidate
	 * applies to the tax number.
	 */
	public void onSelect$cmbCitizenship(Event e) throws DraritorException {

		String selectedCitizenship = "";
		if(cmbCitizenship.getSelectedIndex() > 0){
			selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
		}

		if (selectedCitizenship.equals("WNI")) {
			npwpmandatory.setVisible(true);
		} else {
			npwpmandatory.setVisible(false);
		}
	}

	/**
	 * Adds the employee and non-employee items with enum codes as values and resource texts as
	 * labels, and selects the one equal to the stored status. A null status selects none.
	 */
	private void getEmploymentStatus(Listbox listbox, LeadCustomer customer) {

		Listitem listitem = new Listitem();
		listitem.setValue(EmploymentStatus.EMPLOYEE.getCode());
		listitem.setLabel(ResourceHelper.getFoundationResource(EmploymentStatus.EMPLOYEE.getValue()));
		listitem.setParent(listbox);
		if ((customer.getEmployementStatus() != null) && (customer.getEmployementStatus().equals(EmploymentStatus.EMPLOYEE.getCode()))) {
			cmbEmploymentStatus.setSelectedItem(listitem);
		}

		listitem = new Listitem();
		listitem.setValue(EmploymentStatus.NON_EMPLOYEE.getCode());
		listitem.setLabel(ResourceHelper.getFoundationResource(EmploymentStatus.NON_EMPLOYEE.getValue()));
		listitem.setParent(listbox);
		if ((customer.getEmployementStatus() != null) && (customer.getEmployementStatus().equals(EmploymentStatus.NON_EMPLOYEE.getCode()))) {
			cmbEmploymentStatus.setSelectedItem(listitem);
		}
	}

	/**
	 * Makes the card number editable only when the selected segment's id equals the id of the
	 * lookup entry with code EMR. A missing EMR entry keeps the box read-only.
	 */
	public void onSelect$cmbCustomerSegment(Event e) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		UUID customerSegmentId = null;

		customerSegmentId = (UUID) cmbCustomerSegment.getSelectedItem().getValue();
		LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("EMR");

		if ((customerSegmentId != null) && (lookupDetail != null) && (customerSegmentId.equals(lookupDetail.getLookupDtlId()))) {
			txtBECNumber.setReadonly(false);
		} else {
			txtBECNumber.setReadonly(true);
		}
	}

	/**
	 * Shows the display name of the SellingAgent held as the item value. Index 0 or no selection,
	 * which gives -1, clears the name.
	 */
	public void onSelect$cmbSellingAgent(Event e) throws DraritorException {
		SellingAgent sa = null;
		if (cmbSellingAgent.getSelectedIndex() > 0) {
			sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			if (sa != null) {
				txtSellingAgentName.setValue(sa.getDisplayName());
			}
		} else {
			txtSellingAgentName.setValue("");
		}
	}

}
