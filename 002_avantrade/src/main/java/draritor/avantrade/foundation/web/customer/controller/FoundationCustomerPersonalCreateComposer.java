/*
 * Runs the personal-customer creation form. It fills the form's lookup lists, address cascades and
 * radio groups, reacts to user selections, collects the entries into a Customer graph, and passes
 * that graph to a confirmation page. doAfterCompose builds every list first and applies the
 * application-type rules last, because those rules select radios and set branch and sales values
 * on controls that must already exist. Branch, sales, score and SA ids are kept in fields that
 * search and assessment callbacks write and getArg reads. Identification and document entries are
 * kept in two ListModelLists that their grids, their dialogs and getArg all share. A CIF sync and
 * a dummy-customer retrieve can prefill most fields, and submitting runs doValidate before any
 * navigation.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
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
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.DanamonEmployeeStatus;
import draritor.avantrade.foundation.model.constant.EmploymentStatus;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NcbsCifInfo;
import draritor.avantrade.foundation.model.domain.NcbsCustomerInfo;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.NcbsCifInquiryIntegration;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.media.AMedia;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * Implements the five callback interfaces so that the search and entry dialogs, which get this
 * composer as the "caller" argument, can return a chosen sales person, branch, assessment result,
 * identification or document through the doAfter... methods below.
 */
public class FoundationCustomerPersonalCreateComposer extends CommonComposer
		implements FoundationCustomerSearchROCodeInterface,
		FoundationSearchBranchCodeCallerInterface,
		FoundationCustomerAddAssessmentQuestionnaireInterface,
		FoundationCustomerAddIdentificationInterface,
		FoundationCustomerAddDocumentInterface {

	private static final Logger log = LogManager
			.getLogger(FoundationCustomerPersonalCreateComposer.class);

	private static final long serialVersionUID = -2284672642464489474L;

	/**
	 * Window of this tab. Navigation and error-notification pages are opened against it, and its
	 * parent must be a MainWinFoundationCustomerPersonalCreate or the cast in doAfterCompose
	 * fails.
	 */
	private Window winCommonCustomerPersonalTabCreate;
	private MainWinFoundationCustomerPersonalCreate parent;

	/**
	 * Compared with the lookup code that getLookupCategory stores on each marital-status item.
	 * When they match, the spouse fields are enabled and doValidate requires a spouse name.
	 */
	private final static String MARRIED_MARITAL_STATUS = "3";
	/**
	 * Attribute key under which a lookup code is stored on a Listitem, so code checks do not
	 * depend on the item's label or its UUID value.
	 */
	private final static String LISTBOX_ATTRIBUTE_VALUE = "listbox_value";
	/**
	 * Resolved once from the foundation resources when the class loads. It preselects the country
	 * in all three address lists, and doAfterCompose loads their provinces for it.
	 */
	private final static String DEFAULT_COUNTRY_CODE = ResourceHelper
			.getFoundationResource("zul.defaultCountryCode");

	// General Information Tab
	private Listbox cmbCountry;

	private Textbox txtTIN;
	private Textbox txtBECNumber;
	private Textbox txtCustomerCIF;
	private Textbox txtCifBank;
	private Textbox txtSingleIdentity;
	private Button btnSyncCustomerCif;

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
	private Button btnSearchBranchCode;
	private Textbox txtBranchName;
	private Textbox txtRoCode;
	private Textbox txtRoName;
	private Radiogroup rgrHoldMail;
	private Textbox txtNpwp;
	private Label lblRiskProfile;
	private Label lblLastAssess;
	private Listbox cmbRiskProfileCustomer;
	private Listbox cmbInvPurpose;
	private Listbox cmbSourceOfIncome;
	private Listbox cmbTotalIncomeAnnum;
	private Listbox cmbEmploymentStatus;

	private DateboxRefined dtbSpouseDateBirth;
	private Vbox chkInterest;
	/**
	 * Risk-profile answers from the last assessment. The field stays null until one is made, and
	 * getArg assigns it directly as the customer's risk profiles.
	 */
	private ListModelList answerModelList;
	private Checkbox chkOther;
	private Textbox txtOther;
	private Listbox cmbSellingAgent;
	private Textbox txtSellingAgentName;
	private Radiogroup rgrCoolingOffRight;
	private Radiogroup rgrIsEmployee;
	private Textbox txtEmployeeId;
	private Label lblSACode;

	// statement detail
	private Listbox cmbCountryofBirth;
	private Listbox cmbAssetOwner;
	private Listbox cmbStatementType;
	private Listbox cmbCountryofNationality;

	// error label / notification
	private Label errCountry;
	private Label errTIN;
	private Label errBankCifEmpty;
	private Label errFirstNameEmpty;
	private Label errLastNameEmpty;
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
	private Label errRiskProfileCustomerEmpty;
	private Label errRiskProfileCustomerValidation;
	private Label errInvPurposeEmpty;
	private Label errLadrPostalCodeNumericOnly;
	private Label errOfficeContactNumericOnly;
	private Label errMobileContactNumericOnly;
	private Label errResidentContactNumericOnly;
	private Label errSpouseName;
	private Label notifSpouseName;
	private Label errReligionEmpty;
	private Label errEducationalEmpty;
	private Label npwpmandatory;
	private Label errMissingId;
	private Label errSellingAgentEmpty;
	private Label errMaritalStatusEmpty;
	private Label errSourceOfIncomeEmpty;
	private Label errTotalIncomePerAnnumEmpty;
	private Label errIsEmployee;
	private Label errEmployeeIdEmpty;
	private Label notifEmployeeId;
	private Label errCountryofBirthEmpty;
	private Label errAssetOwnerEmpty;
	private Label errStatementTypeEmpty;
	private Label errCountryofNationalityEmpty;

	// contact / address tab
	// legal address
	private Textbox txtLadrLine1;
	private Textbox txtLadrLine2;
	private Textbox txtLadrLine3;
	private Textbox txtLadrLine4;
	private Listbox cmbLadrCountry;
	private Listbox cmbLadrProvince;
	private Listbox cmbLadrCity;
	private Textbox txtLadrPostalCode;
	private Checkbox chkSameLegalAddress;

	private Textbox txtHadrLine1;
	private Textbox txtHadrLine2;
	private Textbox txtHadrLine3;
	private Textbox txtHadrLine4;
	private Listbox cmbHadrCountry;
	private Listbox cmbHadrProvince;
	private Listbox cmbHadrCity;
	private Textbox txtHadrPostalCode;
	private Checkbox chkSameHomeAddress;

	private Textbox txtMadrLine1;
	private Textbox txtMadrLine2;
	private Textbox txtMadrLine3;
	private Textbox txtMadrLine4;
	private Listbox cmbMadrCountry;
	private Listbox cmbMadrProvince;
	private Listbox cmbMadrCity;
	private Textbox txtMadrPostalCode;
	// error label / notification
	private Label errLadrLine1Empty;
	private Label errLadrCountryEmpty;
	private Label errLadrProvinceEmpty;
	private Label errLadrPostalCodeEmpty;

	private Label errMadrLine1Empty;
	private Label errMadrCountryEmpty;
	private Label errMadrProvinceEmpty;
	private Label errMadrPostalCodeEmpty;

	private Label errHadrLine1Empty;
	private Label errHadrCountryEmpty;
	private Label errHadrProvinceEmpty;
	private Label errHadrPostalCodeEmpty;
	private Label errHadrPostalCodeNumericOnly;
	private Label errMadrPostalCodeNumericOnly;
	private Label errLadrCityEmpty;
	private Label errMadrCityEmpty;
	private Label errHadrCityEmpty;

	// contact tab component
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

	private Label emailmandatory;
	// error label / notification
	private Label errResidentContactNoEmpty;
	private Label errMobileContactNoEmpty;
	private Label errEmailInvalid;
	private Label errEmailEmpty;

	private Textbox txtOrgName;
	private Listbox cmbJobTitle;
	private Listbox cmbIndustry;
	private DateboxRefined txtEmploymentDate;
	private Listbox cmbProfession;
	private Label errProfessionEmpty;

	private Div divCommonCustomerPersonalIdentificationCreate;
	private Grid gridIdentificationResult;
	byte[] uploadedfile;

	private Div divCommonCustomerPersonalDocumentsCreate;
	private Grid gridDocumentResult;

	private Label errCommonError;

	/**
	 * Set by the RO search callback, by applyConditionalAttribute for custodians, or by the
	 * retrieve button. It stays null otherwise, and getArg copies it unchanged.
	 */
	private UUID salesId = null;
	/**
	 * Set by the branch search callback, the custodian branch lookup, the CIF sync or the retrieve
	 * button. getArg copies it into the customer as-is.
	 */
	private UUID branchId = null;
	/**
	 * Score id chosen by the last assessment. getArg stores it as the customer-side risk profile
	 * id.
	 */
	private UUID scoreId = null;
	/**
	 * Lookup detail id of the first SA code lookup, loaded once by getSACode during composition.
	 */
	private UUID saCode = null;

	/**
	 * Integer values of the two asset-owner items. getLabelValue hands them back as Integer and
	 * getArg narrows them to short; choosing "representing" stores 2.
	 */
	private static final int MYSELF = 1;
	private static final int REPRESENTING = 2;

	/**
	 * E_STATEMENT decides which statement-type lookup getLookupCategoryStatement preselects.
	 * onClick$btnSubmit compares the selected statement type with the literal 1.
	 */
	private static final int HARDCOPY = 1;
	private static final int E_STATEMENT = 2;

	/**
	 * Replaced by a fresh instance on each assessment and by the engine result during retrieve.
	 * getArg copies its id only when that id is non-null.
	 */
	private Questionnaire questionnaire = new Questionnaire();
	/**
	 * Application type read from the system parameter in applyConditionalAttribute. It stays 0 if
	 * parsing fails, and then neither application-type branch there or in doValidate applies.
	 */
	private short appType;
	private Row rowSellingAgentCode;

	private Row rowSellingAgentName;

	private Row rowBranchCode;
	private Row rowBranchName;

	private Row rowROCode;
	private Row rowROName;

	private Row rowHoldMail;

	private Label errNpwpLength;
	private Label errNpwpFormat;

	ListModelList entityModelList;
	private Div divCommonCustomerPersonalGeneralInfoCreate;

	/**
	 * Composition order matters here. initGeneralInfo creates the radio children that the
	 * cooling-off loop and applyConditionalAttribute later touch, and the address lists are built
	 * before their provinces are loaded.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registers this tab's window with the enclosing main window, which must be the direct
		// parent for the cast to succeed.
		parent = (MainWinFoundationCustomerPersonalCreate) winCommonCustomerPersonalTabCreate
				.getParent();
		parent.setWinCreate(winCommonCustomerPersonalTabCreate);
		initGeneralInfo();
		initContact();
		initAddress();
		// Loads provinces for the default country directly. Unlike the province rendering used on
		// selection, a DraritorException here is thrown out of doAfterCompose.
		getStatesHadr(DEFAULT_COUNTRY_CODE);
		getStatesMadr(DEFAULT_COUNTRY_CODE);
		getStatesLadr(DEFAULT_COUNTRY_CODE);
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam beneficiaryStatus = refEngine
				.getSysParamById(SysParamId.BENEFICIARY_STATUS);
		Integer.parseInt(beneficiaryStatus.getParamValue());
		
		// A cooling-off parameter value of 0 disables both radios. The "No" radio was already
		// checked in initGeneralInfo, so getArg still finds a selection. A non-numeric value
		// throws NumberFormatException out of composition.
		SysParam coolingOffStatus = refEngine.getSysParamById(SysParamId.COOLING_OFF_STATUS);
		int coolOffStat = Integer.parseInt(coolingOffStatus.getParamValue());
		if (coolOffStat == 0){
		 for(Object rdChild : this.rgrCoolingOffRight.getChildren()){
			    ((Radio)rdChild).setDisabled(true);
			}
		}
		
		// Runs last because it overwrites the branch and RO text boxes and selects a hold-mail
		// radio, all of which must exist by now.
		applyConditionalAttribute();
	}

	private void applyConditionalAttribute() {
		// Shows or hides rows according to the APPLICATION_TYPE system parameter. A parse or
		// lookup failure is only logged, which leaves the rows as the page defined them.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		try {
			this.appType = Short.valueOf(referenceLookupEngine.getSysParamById(
					SysParamId.APPLICATION_TYPE).getParamValue());

			// Selling-agent mode: the user enters branch and RO through searches, the
			// selling-agent rows are hidden, and hold mail is shown.
			if (this.appType == ApplicationType.SELLINGAGENT.getCode()) {
				rowSellingAgentCode.setVisible(false);
				rowSellingAgentName.setVisible(false);

				rowBranchCode.setVisible(true);
				rowBranchName.setVisible(true);

				rowROCode.setVisible(true);
				rowROName.setVisible(true);

				rowHoldMail.setVisible(true);

			} else if (this.appType == ApplicationType.CUSTODIAN.getCode()) {
				rowSellingAgentCode.setVisible(true);
				rowSellingAgentName.setVisible(true);

				rowBranchCode.setVisible(false);
				rowBranchName.setVisible(false);

				// Branch comes from the logged-in principal's context id. branchId is only
				// replaced when the branch carries an id.
				Branch branch = referenceLookupEngine
						.getBranchById(SecurityContextHelper
								.getAuthenticatedPrincipal().getContextId());
				if (branch.getBranchId() != null)
					branchId = branch.getBranchId();
				txtBranchCode.setValue(branch.getBranchCode());
				txtBranchName.setValue(branch.getBranchName());

				rowROCode.setVisible(false);
				rowROName.setVisible(false);
				
				// Takes the first sales record from the engine's list. An empty list leaves the RO
				// fields and salesId untouched, and doValidate will then report an empty RO code.
				List<?> salesList = referenceLookupEngine.getListSales();
				if (!salesList.isEmpty()) {
					Sales sales = (Sales) salesList.get(0);
					if (sales.getSalesId() != null)
						salesId = sales.getSalesId();
					txtRoCode.setValue(sales.getSalesCode());
					txtRoName.setValue(sales.getSalesName());
				}

				rowHoldMail.setVisible(false);
				// Index 1 is the "No" radio, the second one initGeneralInfo appended to the
				// hold-mail group.
				rgrHoldMail.setSelectedIndex(1);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}

	}

	/**
	 * Validates the whole form, then either asks for confirmation or moves straight to the
	 * confirmation page with the arguments getArg builds.
	 */
	public void onClick$btnSubmit(Event e) throws DraritorException {
		log.debug("onClick");

		// Stays 0 unless an item above index 0 is selected. The statement items hold Integer
		// values from getLookupCategoryStatement, so the cast holds.
		Integer selectedStatementType = 0;
		if (cmbStatementType.getSelectedIndex() > 0) {
			selectedStatementType = (Integer) cmbStatementType
					.getSelectedItem().getValue();
		}
		if (doValidate()) {
			// A selected value of 1 opens a confirm dialog whose "yes" handler,
			// confirmDialogDoYes, navigates. Value 2, for example, navigates at once.
			if (selectedStatementType.equals(1)) {
				Map<String, Object> map = new HashMap<String, Object>();
				showConfirmDialog(
						CommonFns.getLabel("msg.common.customer.confirmation.statement"),
						map);
			} else {
				navigateTo(
						ResourceHelper
								.getFoundationResource("zul.foundationCustomerPersonalConfirm"),
						getArg(), winCommonCustomerPersonalTabCreate);
			}
		}

	}

	public Map<String, Object> getArg() {

		// Builds a brand-new Customer graph from the current control values on every call. Each
		// call draws fresh random ids, so calling it twice gives two customers with different ids.
		Map<String, Object> args = new HashMap<String, Object>();
		List<CustomerInterest> customerInterestList = new ArrayList<CustomerInterest>();
		Customer customer = new Customer();
		customer.setCustomerId(UUID.randomUUID());
		customer.setCustomerType(CustomerType.PERSONAL.getCode());
		customer.setDeleteStatus(BooleanStatus.No.getCode());
		// The confirmation page takes the composer class and title it should use from these
		// entries.
		args.put("confirmComposer",
				ResourceHelper
						.getFoundationResource("class.FoundationCustomerPersonalCreateConfirmComposer"));
		args.put("title",
				CommonFns
						.getLabel("lbl.foundation.customer.personal.createconfirmtitle"));

		customer.setCifBank(txtCifBank.getValue());
		customer.setSid(txtSingleIdentity.getValue());
		// Listbox readers in this method skip index 0, the placeholder position. An unselected
		// list therefore leaves the customer field null instead of storing the placeholder's
		// value.
		if (cmbSalutation.getSelectedItem() != null
				&& cmbSalutation.getSelectedIndex() > 0)
			customer.setSalutation((UUID) cmbSalutation.getSelectedItem()
					.getValue());
		customer.setFirstName(txtFirstName.getValue());
		customer.setMiddleName(txtMiddleName.getValue());
		customer.setLastName(txtLastName.getValue());
		if (rgrIsEmployee.getSelectedItem() != null)
			customer.setIsEmployee(Short.parseShort(rgrIsEmployee
					.getSelectedItem().getValue()));
		customer.setEmployeeId(txtEmployeeId.getValue());
		if (rgrGender.getSelectedItem() != null)
			customer.setGender(Short.parseShort(rgrGender.getSelectedItem()
					.getValue()));
		customer.setBirthPlace(txtPlaceOfBirth.getValue());
		// Only the date part of each date box is kept, through DateUtil.getDateOnly.
		customer.setBirthDate(DateUtil.getDateOnly(dtbDateOfBirth.getValue()));
		if (cmbMaritalStatus.getSelectedItem() != null
				&& cmbMaritalStatus.getSelectedIndex() > 0)
			customer.setMaritalStatus((UUID) cmbMaritalStatus.getSelectedItem()
					.getValue());
		customer.setSpouseName(txtSpouseName.getValue());
		customer.setSpouseDateOfBirth(DateUtil.getDateOnly(dtbSpouseDateBirth
				.getValue()));
		if (cmbEducationalBackground.getSelectedItem() != null
				&& cmbEducationalBackground.getSelectedIndex() > 0)
			customer.setEducationBackground((UUID) cmbEducationalBackground
					.getSelectedItem().getValue());

		if (cmbSellingAgent.getSelectedItem() != null
				&& cmbSellingAgent.getSelectedIndex() > 0) {
			// Selling-agent items carry the whole SellingAgent object as their value (see
			// setSellingAgent), so id, code and display name all come from it.
			SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem()
					.getValue();
			customer.setSellingAgentId(sa.getSellingAgentId());
			customer.setSellingAgentCode(sa.getSellingAgentCode());
			customer.setSellingAgentName(sa.getDisplayName());
		}

		if (cmbReligion.getSelectedItem() != null
				&& cmbReligion.getSelectedIndex() > 0)
			customer.setReligion((UUID) cmbReligion.getSelectedItem()
					.getValue());
		customer.setDescription(txtDescription.getValue());
		customer.setMotherMaidenName(txtMotherName.getValue());
		if (cmbCitizenship.getSelectedItem() != null
				&& cmbCitizenship.getSelectedIndex() > 0)
			customer.setCitizenship(Short.parseShort(cmbCitizenship
					.getSelectedItem().getValue().toString()));

		// The nationality list stores String country codes, so getLabelValue returns a String
		// "value". The label goes to the confirmation page for display.
		Map countryofNationality = getLabelValue(cmbCountryofNationality);
		args.put("countryofNationalityLabel",
				countryofNationality.get("label"));
		String countryCode = (String) countryofNationality.get("value");
		customer.setCountryCode(countryCode);

		if (cmbCountryofNationality.getSelectedItem() != null
				&& cmbCountryofNationality.getSelectedIndex() > 0) {
			customer.setAlpha3Code(cmbCountryofNationality.getSelectedItem()
					.getValue().toString());
			customer.setShortName(cmbCountryofNationality.getSelectedItem()
					.getLabel().toString());

		}
		
		// A TIN is stored only when the nationality value is "USA"; every other choice, including
		// none, stores "-". For example, a US national with TIN 123 gets "123", and anyone else
		// gets "-".
		if (cmbCountryofNationality.getSelectedItem() != null
				&& cmbCountryofNationality.getSelectedIndex() > 0 
				&& cmbCountryofNationality.getSelectedItem()
				.getValue().equals("USA")
				) {
			customer.setTin(txtTIN.getValue().toString());
		} else {
			customer.setTin("-");
		}

		if (cmbCustomerSegment.getSelectedItem() != null
				&& cmbCustomerSegment.getSelectedIndex() > 0)
			customer.setSegment((UUID) cmbCustomerSegment.getSelectedItem()
					.getValue());
		customer.setCardNo(txtBECNumber.getValue());

		customer.setSalesId(salesId);
		customer.setBranchId(branchId);

		if (rgrHoldMail.getSelectedItem() != null)
			customer.setHoldMail(Short.parseShort(rgrHoldMail.getSelectedItem()
					.getValue()));

		if (this.questionnaire.getQuestionnaireId() != null)
			customer.setQuestionnaireId(this.questionnaire.getQuestionnaireId());

		customer.setTaxIdNo(txtNpwp.getValue());
		customer.setRiskProfileIdCustomer(scoreId);
		// Every child of chkInterest is a Checkbox made by getLookupCategoryCheckBox, whose value
		// is a lookup UUID in text form, parsed back here. Each ticked box becomes one interest
		// with a fresh id.
		List<Checkbox> checkboxList = chkInterest.getChildren();
		for (Checkbox checkbox : checkboxList) {
			log.debug("checkbox : " + checkbox.isChecked() + ", "
					+ checkbox.getLabel() + ", " + checkbox.getValue());
			if (checkbox.isChecked()) {
				CustomerInterest interest = new CustomerInterest();
				interest.setIntCustId(UUID.randomUUID());
				interest.setInterestType(UUID.fromString(checkbox.getValue()));
				customerInterestList.add(interest);
			}
		}

		// The free-text "other" interest has no interest type, only the typed text.
		if (chkOther.isChecked()) {
			CustomerInterest interest = new CustomerInterest();
			interest.setIntCustId(UUID.randomUUID());
			interest.setOtherValue(txtOther.getValue());
			customerInterestList.add(interest);
		}

		customer.setCustomerInterests(customerInterestList);

		// customer info
		if (cmbRiskProfileCustomer.getSelectedItem() != null
				&& cmbRiskProfileCustomer.getSelectedIndex() > 0)
			customer.setRiskProfileId((UUID) cmbRiskProfileCustomer
					.getSelectedItem().getValue());

		if (cmbInvPurpose.getSelectedItem() != null
				&& cmbInvPurpose.getSelectedIndex() > 0)
			customer.setInvestmentPurpose((UUID) cmbInvPurpose.getSelectedItem()
					.getValue());

		if (cmbSourceOfIncome.getSelectedItem() != null
				&& cmbSourceOfIncome.getSelectedIndex() > 0)
			customer.setFundSource((UUID) cmbSourceOfIncome.getSelectedItem()
					.getValue());

		log.info("customer employement status");
		if (cmbEmploymentStatus.getSelectedItem() != null
				&& cmbEmploymentStatus.getSelectedIndex() > 0) {
			log.info(cmbEmploymentStatus.getSelectedItem().getLabel());
			log.info(ResourceHelper
					.getFoundationResource(EmploymentStatus.EMPLOYEE.getValue()));
			log.info(ResourceHelper
					.getFoundationResource(EmploymentStatus.NON_EMPLOYEE
							.getValue()));

			// Employment status is decided by comparing the selected label with the same resource
			// strings getEmploymentStatus used to build the items. A label matching neither leaves
			// the status unset.
			if (cmbEmploymentStatus
					.getSelectedItem()
					.getLabel()
					.equals(ResourceHelper
							.getFoundationResource(EmploymentStatus.EMPLOYEE
									.getValue()))) {
				customer.setEmployementStatus(EmploymentStatus.EMPLOYEE
						.getCode());

			} else if (cmbEmploymentStatus
					.getSelectedItem()
					.getLabel()
					.equals(ResourceHelper
							.getFoundationResource(EmploymentStatus.NON_EMPLOYEE
									.getValue()))) {
				customer.setEmployementStatus(EmploymentStatus.NON_EMPLOYEE
						.getCode());
			}
			log.info(customer.getEmployementStatus());

		}
		log.info("customer employement status");

		if (cmbTotalIncomeAnnum.getSelectedItem() != null
				&& cmbTotalIncomeAnnum.getSelectedIndex() > 0)
			customer.setIncome((UUID) cmbTotalIncomeAnnum.getSelectedItem()
					.getValue());

		// Reads whichever cooling-off radio is selected. initGeneralInfo checks "No" by default,
		// so there is a selection unless something cleared it.
		customer.setCoolingPeriodFlag(Short.parseShort(rgrCoolingOffRight
				.getSelectedItem().getValue()));

		Map assetOwner = getLabelValue(cmbAssetOwner);
		args.put("assetOwnerLabel", assetOwner.get("label"));
		// The asset-owner value is an Integer (MYSELF or REPRESENTING) when chosen, and absent
		// otherwise, in which case the customer field is left unset.
		Integer assetOwnerValue = (Integer) assetOwner.get("value");
		if (assetOwnerValue != null)
			customer.setAssetOwner(assetOwnerValue.shortValue());

		Map statementType = getLabelValue(cmbStatementType);
		args.put("statementTypeLabel", statementType.get("label"));
		// Statement type follows the same rule: the Integer lookup code is narrowed to short, and
		// nothing is stored when no item is selected.
		Integer statementTypeValue = (Integer) statementType.get("value");
		if (statementTypeValue != null)
			customer.setStatementType(statementTypeValue.shortValue());

		args.put("lblSaCode", lblSACode.getValue());
		customer.setSaCode(saCode);

		// Three addresses are always built in the order legal, mailing, home, each with a new id
		// and not-deleted status, even when some of their lines are empty.
		List<CustomerAddress> customerAddressList = new ArrayList<CustomerAddress>();
		// legal address
		CustomerAddress legalAddress = new CustomerAddress();
		legalAddress.setAddressId(UUID.randomUUID());
		legalAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
		legalAddress.setLine1(txtLadrLine1.getValue());
		legalAddress.setLine2(txtLadrLine2.getValue());
		legalAddress.setLine3(txtLadrLine3.getValue());
		legalAddress.setLine4(txtLadrLine4.getValue());

		if (cmbLadrCountry.getSelectedItem() != null
				&& cmbLadrCountry.getSelectedIndex() > 0)
			legalAddress.setCountry(cmbLadrCountry.getSelectedItem().getValue()
					.toString());

		if (cmbLadrProvince.getSelectedItem() != null
				&& cmbLadrProvince.getSelectedIndex() > 0)
			legalAddress.setProvince(cmbLadrProvince.getSelectedItem()
					.getValue().toString());

		if (cmbLadrCity.getSelectedItem() != null
				&& cmbLadrCity.getSelectedIndex() > 0)
			legalAddress.setCity(cmbLadrCity.getSelectedItem().getValue()
					.toString());
		legalAddress.setPostalCode(txtLadrPostalCode.getValue());
		legalAddress.setDeleteStatus(BooleanStatus.No.getCode());
		customerAddressList.add(legalAddress);

		// mailing address
		CustomerAddress mailingAddress = new CustomerAddress();
		mailingAddress.setAddressId(UUID.randomUUID());
		mailingAddress.setAddressType(AddressType.MAILING_ADDRESS.getCode());

		mailingAddress.setLine1(txtMadrLine1.getValue());
		mailingAddress.setLine2(txtMadrLine2.getValue());
		mailingAddress.setLine3(txtMadrLine3.getValue());
		mailingAddress.setLine4(txtMadrLine4.getValue());

		if (cmbMadrCountry.getSelectedItem() != null
				&& cmbMadrCountry.getSelectedIndex() > 0)
			mailingAddress.setCountry(cmbMadrCountry.getSelectedItem()
					.getValue().toString());

		if (cmbMadrProvince.getSelectedItem() != null
				&& cmbMadrProvince.getSelectedIndex() > 0)
			mailingAddress.setProvince(cmbMadrProvince.getSelectedItem()
					.getValue().toString());

		if (cmbMadrCity.getSelectedItem() != null
				&& cmbMadrCity.getSelectedIndex() > 0)
			mailingAddress.setCity(cmbMadrCity.getSelectedItem().getValue()
					.toString());
		mailingAddress.setPostalCode(txtMadrPostalCode.getValue());

		mailingAddress.setDeleteStatus(BooleanStatus.No.getCode());
		customerAddressList.add(mailingAddress);

		// home address
		CustomerAddress homeAddress = new CustomerAddress();
		homeAddress.setAddressId(UUID.randomUUID());
		homeAddress.setAddressType(AddressType.HOME_ADDRESS.getCode());

		homeAddress.setLine1(txtHadrLine1.getValue());
		homeAddress.setLine2(txtHadrLine2.getValue());
		homeAddress.setLine3(txtHadrLine3.getValue());
		homeAddress.setLine4(txtHadrLine4.getValue());

		if (cmbHadrCountry.getSelectedItem() != null
				&& cmbHadrCountry.getSelectedIndex() > 0)
			homeAddress.setCountry(cmbHadrCountry.getSelectedItem().getValue()
					.toString());

		if (cmbHadrProvince.getSelectedItem() != null
				&& cmbHadrProvince.getSelectedIndex() > 0)
			homeAddress.setProvince(cmbHadrProvince.getSelectedItem()
					.getValue().toString());

		if (cmbHadrCity.getSelectedItem() != null
				&& cmbHadrCity.getSelectedIndex() > 0)
			homeAddress.setCity(cmbHadrCity.getSelectedItem().getValue()
					.toString());
		homeAddress.setPostalCode(txtHadrPostalCode.getValue());

		homeAddress.setDeleteStatus(BooleanStatus.No.getCode());
		customerAddressList.add(homeAddress);

		customer.setCustomerAddresses(customerAddressList);


		// The form produces one contact record of type CUSTOMER_CONTACT, carrying the phones,
		// email, preferences and the customer's first name.
		CustomerContact customerContact = new CustomerContact();
		customerContact.setContactId(UUID.randomUUID());
		customerContact.setResidentPhoneNo(txtResidentContactNo.getValue());
		customerContact.setMobilePhoneNo(txtMobileContactNo.getValue());
		customerContact.setOfficePhoneNo(txtOfficeContactNo.getValue());
		customerContact.setFaxNo(txtFaxNo.getValue());
		customerContact.setEmailAddress(txtEmail.getValue());
		if (cmbPreferContact.getSelectedItem() != null
				&& cmbPreferContact.getSelectedIndex() > 0)
			customerContact.setPreferredContact((UUID) cmbPreferContact
					.getSelectedItem().getValue());
		if (cmbContactTime.getSelectedItem() != null && cmbContactTime.getSelectedIndex() > 0 ){
			log.debug("cmbContactTime : " + cmbContactTime.getSelectedItem().getValue() );
			// Contact time and language values are read as text and turned into UUIDs, while the
			// media and event values are cast to UUID directly.
			customerContact.setPreferredContactTime( (  UUID.fromString( cmbContactTime.getSelectedItem().getValue().toString() ))  );	
		}
		
		if (cmbContactLanguage.getSelectedItem() != null && cmbContactLanguage.getSelectedIndex() > 0 ){
			log.debug("cmbContactLanguage: " + cmbContactLanguage.getSelectedItem().getValue());
			customerContact.setPreferredLanguage( (  UUID.fromString( cmbContactLanguage.getSelectedItem().getValue().toString() ))  );	
		}
		
		if (cmbPreferMedia.getSelectedItem() != null && cmbPreferMedia.getSelectedIndex() > 0 ){
			log.debug("cmbPreferMedia: " + cmbPreferMedia.getSelectedItem().getLabel());
			customerContact.setPreferredContactMedia( (  (UUID)cmbPreferMedia.getSelectedItem().getValue()));
		}
		
		if (cmbPreferEvent.getSelectedItem() != null && cmbPreferEvent.getSelectedIndex() > 0 )
			customerContact.setPreferredContactEvent((UUID) cmbPreferEvent.getSelectedItem().getValue() );

		customer.setOrgName(txtOrgName.getValue());
		if (cmbJobTitle.getSelectedItem() != null && cmbJobTitle.getSelectedIndex() > 0	)
			customer.setJobTitle((UUID) cmbJobTitle.getSelectedItem()
					.getValue());
		if (cmbProfession.getSelectedItem() != null && cmbProfession.getSelectedIndex() > 0	)
			customer.setProfession((UUID) cmbProfession.getSelectedItem()
					.getValue());
		if (cmbIndustry.getSelectedItem() != null && cmbIndustry.getSelectedIndex() > 0	)
			customer.setIndustryType((UUID) cmbIndustry.getSelectedItem()
					.getValue());
		customer.setEmploymentDate(DateUtil.getDateOnly(txtEmploymentDate
				.getValue()));

		customerContact.setContactType(CustomerContactType.CUSTOMER_CONTACT
				.getCode());
		List<CustomerContact> customerContacts = new ArrayList<CustomerContact>();
		customerContact.setDeleteStatus(Status.Active.getCode());
		customerContact.setFirstName(txtFirstName.getValue());
		log.debug("check : " + customerContact.getPreferredContactTime() + ", " 
		 	+ customerContact.getPreferredLanguage() );
		customerContacts.add(customerContact);
		customer.setCustomerContacts(customerContacts);

		// The identification and document grid models are passed to the customer setters as they
		// are, so the confirmation sees exactly what the grids show.
		List<CustomerId> customerIdList = modelIdList;
		customer.setCustomerIds(customerIdList);

		List<CustomerDocument> customerDocumentList = modelDocumentList;
		customer.setCustomerDocuments(customerDocumentList);

		// May be null when no assessment was made; doValidate separately checks that an assessment
		// date is shown.
		List<CustomerRiskProfile> customerRiskProfiles = answerModelList;
		customer.setCustomerRiskProfiles(customerRiskProfiles);
		args.put("customer", customer);
		return args;
	}

	private Map getLabelValue(Listbox combo) {

		// Returns a map with "label" and "value" for the selected item, and an empty map when
		// nothing is selected. "value" is present only for String or Integer item values. Example:
		// "Myself" selected gives label "Myself" and value 1; nothing selected gives no keys, so
		// get("value") is null.
		Map map = new HashMap();
		String label = null;
		String valueStr = null;
		int valueInt = 0;

		if (combo.getSelectedIndex() != -1) {

			label = combo.getSelectedItem().getLabel();
			map.put("label", label);

			if (combo.getSelectedItem().getValue() instanceof String) {
				valueStr = (String) combo.getSelectedItem().getValue();
				map.put("value", valueStr);
			} else if (combo.getSelectedItem().getValue() instanceof Integer) {
				valueInt = (Integer) combo.getSelectedItem().getValue();
				map.put("value", valueInt);
			}
		}
		return map;

	}

	// General Information Tab
	public boolean doValidate() throws DraritorException {
		// Runs every check without stopping at the first failure, so each error label is refreshed
		// in one pass. Each ComponentValidation call gets the error label paired with its control.
		// The combined result decides whether submit may continue.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtCifBank, errBankCifEmpty)) {
			flag = false;

		}
		log.debug(flag);

		if (ComponentValidation.isEmptyTextbox(txtFirstName,
				errFirstNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyRadio(rgrIsEmployee, errIsEmployee)) {
			flag = false;
		}

		log.debug(flag);

		if (ComponentValidation.isEmptyRadio(rgrGender, errGenderEmpty)) {
			flag = false;
		}
		log.debug(flag);

		// An employee id is required only when the selected employee radio carries the employee
		// code, the first radio added in initGeneralInfo.
		if (rgrIsEmployee.getSelectedItem() != null) {
			if (rgrIsEmployee
					.getSelectedItem()
					.getValue()
					.equals(String
							.valueOf(DanamonEmployeeStatus.DANAMON_EMPLOYEE
									.getCode()))) {
				if (ComponentValidation.isEmptyTextbox(txtEmployeeId,
						errEmployeeIdEmpty)) {
					flag = false;
				}
			}
		}

		if (ComponentValidation.isEmptyTextbox(txtPlaceOfBirth,
				errPlaceOfBirthEmpty)) {
			flag = false;
		}

		// The future-date check runs only when a birth date is present, so an empty box reports
		// just the "empty" error.
		if (ComponentValidation
				.isEmptyDatebox(dtbDateOfBirth, errDateOfBirthEmpty)) {
			flag = false;
			log.debug(flag);
		} else {
			if (ComponentValidation.isFuture(dtbDateOfBirth,
					errDateOfBirthNoFuture)) {
				flag = false;
			}
			log.debug(flag);
		}

		if (ComponentValidation
				.isEmptyCombobox(cmbCitizenship, errCitizenshipEmpty)) {
			flag = false;
		}

		// country of nationality
		this.errCountryofNationalityEmpty.setVisible(false);
		if (!cmbCitizenship.getSelectedItem().getLabel()
				.equals(Citizenship.WNI.getValue())) {
			if (ComponentValidation.isEmptyCombobox(cmbCountryofNationality,
					errCountryofNationalityEmpty)) {
				flag = false;
			}
			log.debug(flag);
		}
		// country of nationality
		
		if(cmbCountryofNationality.getSelectedItem() != null
				&& cmbCountryofNationality.getSelectedItem().getValue()!=null){
			if (cmbCountryofNationality.getSelectedItem().getValue().equals("USA") 
						&& ComponentValidation.isEmptyTextbox(txtTIN, errTIN)) {
				flag = false;
			}
		}

		// selling agent
		if (appType == ApplicationType.CUSTODIAN.getCode()) {

			if (ComponentValidation.isEmptyCombobox(cmbSellingAgent,
					errSellingAgentEmpty)) {
				flag = false;
			}
		}
		// selling agent
		
		String selectedCitizenship = "";
		
		// The citizenship label is captured here for the NPWP checks at the end. It stays empty
		// when nothing or the first item is selected, which skips them.
		if(cmbCitizenship.getSelectedIndex() > 0) {
			selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
		}

		if (ComponentValidation.isEmptyCombobox(cmbCustomerSegment,
				errCustomerSegmentEmpty)) {
			flag = false;
		}
		log.debug(flag);

		if (ComponentValidation.isEmptyCombobox(cmbReligion, errReligionEmpty)) {
			flag = false;
		}

		log.debug(flag);

		if (ComponentValidation.isEmptyCombobox(cmbEducationalBackground,
				errEducationalEmpty)) {
			flag = false;
		}

		log.debug(flag);
		// Branch code is required only in selling-agent mode. The RO code below is checked in
		// every mode, which is why custodian mode fills it automatically.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			if (ComponentValidation.isEmptyTextbox(txtBranchCode,
					errBranchCodeEmpty)) {
				flag = false;
			}

		}
		if (ComponentValidation.isEmptyTextbox(txtRoCode, errRoCodeEmpty)) {
			flag = false;
		}
		log.debug(flag);

		// An empty last-assessment label means no assessment was completed;
		// doAfterAddAssessmentQuestionnaire fills it.
		if (ComponentValidation.isEmptyLabel(lblLastAssess,
				errRiskProfileEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbRiskProfileCustomer,
				errRiskProfileCustomerEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbInvPurpose,
				errInvPurposeEmpty)) {
			flag = false;
		}

		log.debug("[doValidate] flag general info: " + flag);

		// legal address
		if (ComponentValidation.isEmptyTextbox(txtLadrLine1,
				errLadrLine1Empty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode,
				errLadrPostalCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrCountry,
				errLadrCountryEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrProvince,
				errLadrProvinceEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)) {
			flag = false;
		}

		// mailing address
		if (ComponentValidation.isEmptyTextbox(txtMadrLine1,
				errMadrLine1Empty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtMadrPostalCode,
				errMadrPostalCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbMadrCountry,
				errMadrCountryEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbMadrProvince,
				errMadrProvinceEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbMadrCity, errMadrCityEmpty)) {
			flag = false;
		}

		// home address
		if (ComponentValidation.isEmptyTextbox(txtHadrLine1,
				errHadrLine1Empty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtHadrPostalCode,
				errHadrPostalCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbHadrCountry,
				errHadrCountryEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbHadrProvince,
				errHadrProvinceEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbHadrCity, errHadrCityEmpty)) {
			flag = false;
		}
		log.debug("[doValidate] flag address: " + flag);

		if (ComponentValidation.isEmptyTextbox(txtEmail, errEmailEmpty)) {
			flag = false;
		}
		// Runs alongside the empty check, so an empty email may trigger both results depending on
		// isEmail's handling.
		if (!ComponentValidation.isEmail(txtEmail, errEmailInvalid)) {
			flag = false;
		}
		log.debug("[doValidate] flag contact: " + flag);

		// check that the required identification is present
		LookupDetail lookupDetailWni = referenceLookupEngine
				.getLookupByCode("NID");
		LookupDetail lookupDetailWna = referenceLookupEngine
				.getLookupByCode("PAS");
		UUID idTypeWni = null;
		UUID idTypeWna = null;
		boolean idFlag = false;
		boolean idUploadFlag = true;
		if (lookupDetailWni != null)
			idTypeWni = lookupDetailWni.getLookupDtlId();

		if (lookupDetailWna != null)
			idTypeWna = lookupDetailWna.getLookupDtlId();

		// Spouse name is required only when the chosen marital item's stored lookup code equals
		// MARRIED_MARITAL_STATUS.
		if (cmbMaritalStatus.getSelectedItem() != null
				&& cmbMaritalStatus.getSelectedIndex() > 0) {
			if (cmbMaritalStatus
					.getSelectedItem()
					.getAttribute(
							FoundationCustomerPersonalCreateComposer.LISTBOX_ATTRIBUTE_VALUE)
					.equals(FoundationCustomerPersonalCreateComposer.MARRIED_MARITAL_STATUS)) {
				if (ComponentValidation.isEmptyTextbox(txtSpouseName,
						errSpouseName)) {
					flag = false;
				}
			}

		}
		log.debug("flag cmbMaritalStatus: " + flag);

		List<CustomerId> customerIdList = modelIdList;

		// A WNI customer needs at least one identification of the NID type. Every other case,
		// including no citizenship chosen, needs a PAS-type identification with an uploaded file.
		if (cmbCitizenship.getSelectedIndex() > 0
				&& cmbCitizenship.getSelectedItem().getLabel()
						.equals(Citizenship.WNI.getValue())) {

			for (CustomerId custId : customerIdList) {
				if (custId.getIdType().equals(idTypeWni)) {
					idFlag = true;
					break;
				}
			}
			log.debug("flag idflag wni 1: " + idFlag);
			if (!idFlag) {
				errMissingId
						.setValue(CommonFns
								.getLabel("msg.customer.identification.personal.missingpersonalid"));
				errMissingId.setVisible(true);
				flag = false;
			} else {
				errMissingId.setVisible(false);
			}
			log.debug("flag id cust wni: " + flag);
		} else {

			// Only the first PAS entry found is checked for an upload. For example, one PAS entry
			// without a file gives the "missing upload file" message even if other ids exist.
			for (CustomerId custId : customerIdList) {
				if (custId.getIdType().equals(idTypeWna)) {
					idFlag = true;
					if (custId.getUploadedFile() != null) {
						idUploadFlag = true;
					} else {
						idUploadFlag = false;
					}
					break;
				}
			}
			log.debug("flag idflag wna 1: " + idFlag);
			log.debug("flag idUploadFlag wna 1: " + idUploadFlag);

			if (!idFlag) {
				errMissingId
						.setValue(CommonFns
								.getLabel("msg.customer.identification.personal.missingpassportid"));
				errMissingId.setVisible(true);
				flag = false;
				log.debug("flag upload id wna 1: " + flag);
			} else if (!idUploadFlag) {
				errMissingId
						.setValue(CommonFns
								.getLabel("msg.customer.identification.personal.missinguploadfile"));
				errMissingId.setVisible(true);
				flag = false;
				log.debug("flag upload id wna 2: " + flag);
			} else {
				errMissingId.setVisible(false);
				log.debug("flag upload id wna 3: " + flag);
			}
		}

		if (ComponentValidation.isEmptyCombobox(cmbMaritalStatus,
				errMaritalStatusEmpty)) {
			flag = false;
		}
		log.debug("flag cmbMaritalStatus : " + flag);

		if (ComponentValidation.isEmptyCombobox(cmbProfession,
				errProfessionEmpty)) {
			flag = false;
		}
		log.debug("flag cmbProfession : " + flag);

		if (ComponentValidation.isEmptyCombobox(cmbSourceOfIncome,
				errSourceOfIncomeEmpty)) {
			flag = false;
		}
		log.debug("flag cmbSourceOfIncome : " + flag);

		if (ComponentValidation.isEmptyCombobox(cmbTotalIncomeAnnum,
				errTotalIncomePerAnnumEmpty)) {
			flag = false;
		}
		log.debug("flag cmbTotalIncomeAnnum : " + flag);

		if (ComponentValidation.isEmptyCombobox(cmbStatementType,
				errStatementTypeEmpty)) {
			flag = false;
		}
		log.debug("flag cmbStatementType : " + flag);

		// npwp
		errNpwpLength.setVisible(false);
		errNpwpFormat.setVisible(false);
		if (selectedCitizenship.equals(Citizenship.WNI.getValue())) {
			if (ComponentValidation.isEmptyTextbox(txtNpwp, errNpwpEmpty)) {
				flag = false;
			}
			log.debug("flag txtNpwp : " + flag);
			if (txtNpwp.getValue().length() < 16) {
				flag = false;
				errNpwpLength.setVisible(true);
				log.debug("flag txtNpwp 2: " + flag);
			}

			if (!txtNpwp.getValue().matches("[0-9]+")) {
				flag = false;
				errNpwpFormat.setVisible(true);
				log.debug("flag txtNpwp 3: " + flag);
			}
		}
		// npwp
		log.debug(flag);

		log.debug("[doValidate] flag: " + flag);
		// The shared error banner shows whenever any check above failed.
		errCommonError.setVisible(!flag);
		return flag;
	}

	/**
	 * @param lookupDetailId
	 * @return lookupValue
	 */
	public String getLookupValue(UUID lookupDetailId) {

		// Returns the display value of a lookup detail, or an empty string when the id is not
		// found or the lookup fails. The grid renderers use it to show type names.
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine
					.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e);
		}

		return lookupValue;
	}

	/**
	 * @param lookupCategory
	 * @param listbox
	 */
	private void getLookupCategory(LookupCategory lookupCategory,
			Listbox listbox) {
		// Appends one item per lookup of the category to the given list. Each item carries its
		// lookup code as an attribute, its UUID as the value and its display value as the label.
		// The list is not cleared first.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine
					.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {

			// On a lookup failure a system-error notification opens, and the loop below then runs
			// over the empty list, adding nothing.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonCustomerPersonalTabCreate);
		}
		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setAttribute(
					FoundationCustomerPersonalCreateComposer.LISTBOX_ATTRIBUTE_VALUE,
					lookupDetail.getLookupCode());
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);
		}
	}

	private void getLookupCategoryCheckBox(LookupCategory lookupCategory,
			Vbox box) {
		// Adds one checkbox per lookup of the category, with the lookup UUID in text form as its
		// value, which getArg parses back.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine
					.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonCustomerPersonalTabCreate);
		}
		for (LookupDetail lookupDetail : lookupDetailList) {

			Checkbox chk = new Checkbox(lookupDetail.getLookupValue());
			chk.setValue(lookupDetail.getLookupDtlId().toString());
			chk.setParent(box);
		}
	}

	// Load City - Province - Country
	private void renderListboxCountries() {
		// Rebuilds the nationality list from scratch with a placeholder and one item per country,
		// valued by country code. Calling it again therefore clears any earlier selection.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {

			// message
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winCommonCustomerPersonalTabCreate);

		}

		cmbCountryofNationality.getChildren().clear();
		Listitem pleaseSelect = new Listitem(
				CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbCountryofNationality);

		for (Country country : countryList) {

			Listitem listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());
			listitem.setParent(cmbCountryofNationality);
		}
	}

	/**
	 * @param listbox
	 * @param countryList
	 */
	private void renderListboxLadrCountries(Listbox listbox,
			List<Country> countryList, String countryCode) {

		// Builds the legal-address country list with a placeholder at index 0 and preselects
		// DEFAULT_COUNTRY_CODE. count starts at 1 to skip the placeholder, so a default found as
		// the third country gives index 3, and a missing default leaves -1, no selection.
		int selectedIndex = -1;
		int count = 1;
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(
				CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		for (Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(),
					country.getCountryCode());
			if (country.getCountryCode().equals(
					FoundationCustomerPersonalCreateComposer.DEFAULT_COUNTRY_CODE)) {
				selectedIndex = count;
			}
			listitem.setParent(cmbLadrCountry);

			count++;
		}
		cmbLadrCountry.setSelectedIndex(selectedIndex);
	}

	/**
	 * @param listbox
	 * @param countryList
	 */
	private void renderListboxMadrCountries(Listbox listbox,
			List<Country> countryList, String countryCode) {

		// Same construction as the legal-address version, for the mailing-address country list.
		int selectedIndex = -1;
		int count = 1;
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(
				CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		for (Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(),
					country.getCountryCode());
			if (country.getCountryCode().equals(
					FoundationCustomerPersonalCreateComposer.DEFAULT_COUNTRY_CODE)) {
				selectedIndex = count;
			}
			listitem.setParent(cmbMadrCountry);

			count++;
		}
		cmbMadrCountry.setSelectedIndex(selectedIndex);
	}

	/**
	 * @param listbox
	 * @param countryList
	 */
	private void renderListboxHadrCountries(Listbox listbox,
			List<Country> countryList, String countryCode) {

		// Same construction again, for the home-address country list, preselecting the default
		// country.
		int selectedIndex = -1;
		int count = 1;
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(
				CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);

		for (Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(),
					country.getCountryCode());
			if (country.getCountryCode().equals(
					FoundationCustomerPersonalCreateComposer.DEFAULT_COUNTRY_CODE)) {
				selectedIndex = count;
			}
			listitem.setParent(cmbHadrCountry);

			count++;
		}
		cmbHadrCountry.setSelectedIndex(selectedIndex);
	}

	/**
	 * @param listbox
	 * @param countryCode
	 * @param provinceCode
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode,
			String provinceCode) {
		// Rebuilds a province list for a country: the old items are cleared, a placeholder goes
		// first, and the state whose code equals provinceCode is selected. The selection handlers
		// pass an empty code when no preselection is wanted.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<State> stateList = new ArrayList<State>();

		try {
			stateList = referenceLookupEngine.getStates(countryCode);
		} catch (DraritorException e) {

			// A failed state lookup opens a notification, and the list is still rebuilt, holding
			// only the placeholder.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonCustomerPersonalTabCreate);
		}
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(
				CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		for (State state : stateList) {
			Listitem listitem = new Listitem(state.getStateName(),
					state.getStateCode());
			listitem.setParent(listbox);
			if (provinceCode.equals(state.getStateCode())) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Renderer for state items: the name becomes the label and the state code the value, the same
	 * shape renderListboxProvinces builds by hand.
	 */
	protected ListitemRenderer createStateListItemRenderer() {
		return new ListitemRenderer() {

			public void render(Listitem item, Object data) throws Exception {
				renderDataRow(item, (State) data);
			}

			private void renderDataRow(Listitem item, State state) {
				item.setLabel(state.getStateName());
				item.setValue(state.getStateCode());
			}
		};
	}

	/**
	 * @param listbox
	 * @param provinceCode
	 * @param cityCode
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode,
			String cityCode) {
		// Rebuilds a city list for a province code: the old items are cleared, a placeholder is
		// added, and the city whose code equals cityCode is selected.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<City> cityList = new ArrayList<City>();
		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
		} catch (DraritorException e) {

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonCustomerPersonalTabCreate);
		}
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(
				CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		for (City city : cityList) {
			Listitem listitem = new Listitem(city.getCityName(),
					city.getCityCode());
			listitem.setParent(listbox);
			if (cityCode.equals(city.getCityCode())) {
				listbox.setSelectedItem(listitem);
			}
		}

	}

	/**
	 * Renderer for city items: the name becomes the label and the city code the value.
	 */
	protected ListitemRenderer createCityListItemRenderer() {
		return new ListitemRenderer() {

			public void render(Listitem item, Object data) throws Exception {
				renderDataRow(item, (City) data);
			}

			private void renderDataRow(Listitem item, City city) {
				item.setLabel(city.getCityName());
				item.setValue(city.getCityCode());
			}
		};
	}

	// General Info
	public void onClick$btnSearchRoCode(Event e) {

		// Opens the RO search with this composer as caller; the choice comes back through
		// doAfterSearchROCode.
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		Search.searchROCode(winCommonCustomerPersonalTabCreate, args, sales);
	}

	@Override
	public void doAfterSearchROCode(Sales sales) {
		if (sales.getSalesCode() != null)
			txtRoCode.setValue(sales.getSalesCode());
		if (sales.getSalesName() != null)
			txtRoName.setValue(sales.getSalesName());
		if (sales.getSalesId() != null)
			salesId = sales.getSalesId();
	}

	public void onClick$btnSearchBranchCode(Event e) {
		// Opens the branch search inside the general-info div; the choice comes back through
		// doAfterSelectBranch.
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		Search.searchBranchCode(
				divCommonCustomerPersonalGeneralInfoCreate, args, branch);
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		if (branch.getBranchCode() != null)
			txtBranchCode.setValue(branch.getBranchCode());
		if (branch.getBranchName() != null)
			txtBranchName.setValue(branch.getBranchName());
		if (branch.getBranchId() != null)
			branchId = branch.getBranchId();
	}

	public void onClick$btnAssess(Event e) {
		log.debug("onClick$btnAssess");
		// Starts a fresh questionnaire for each assessment. Earlier answers are passed along only
		// when some exist, so the dialog can show them.
		Map<String, Object> args = new HashMap<String, Object>();
		// remove old questionnaire
		this.questionnaire = new Questionnaire();
		args.put("questionnaire", this.questionnaire);
		if (answerModelList != null) {
			if (answerModelList.size() > 0)
				args.put("customerRiskProfileList", answerModelList);
		}

		Score score = new Score();
		args.put("caller", this);
		Search.addAssessmentQuestionnaire(
				divCommonCustomerPersonalGeneralInfoCreate, args, score);

	}

	@Override
	public void doAfterAddAssessmentQuestionnaire(Map<String, Object> args,
			Score score) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		List<CustomerRiskProfile> customerRiskProfileList = (List<CustomerRiskProfile>) args.get("customerRiskProfileList");
		List<Answer> answerList = (List<Answer>) args.get("answer");
		if (answerList != null) {
			// Only the first profile entry gets the creation timestamp.
			customerRiskProfileList.get(0).setCreatedDate(new Date());
			answerModelList = new ListModelList(customerRiskProfileList);
			scoreId = score.getScoreId();
			lblRiskProfile.setValue(score.getScoreName());
			lblLastAssess.setValue(sdf.format(new Date()));
			CustomerEngine customerEngine = (CustomerEngine) ContextHelper
					.getApplicationContext().getBean("customerEngine");
			try {
				List<Score> scores = customerEngine.getAllScore();
				// The counter is raised before each comparison, so the first score maps to index 1
				// and the item at index 0 is skipped. The loop does not stop, so the last matching
				// score decides.
				int i = 0;
				for (Score scoree : scores) {
					i++;
					if (scoree.getScoreId().equals(score.getScoreId()))
						cmbRiskProfileCustomer.setSelectedIndex(i);
				}

			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * The free-text interest box is editable only while the "other" checkbox is ticked.
	 */
	public void onCheck$chkOther(Event e) {
		log.debug("onCheck$chkOther");
		if (chkOther.isChecked()) {
			log.debug("checked");
			txtOther.setDisabled(false);
		} else {
			log.debug("not checked");
			txtOther.setDisabled(true);
		}

	}

	/**
	 * Pulls customer data for the entered bank CIF and copies it into the form. Every field the
	 * record lacks is enabled for manual entry instead. Any exception ends the sync with its
	 * message shown in a dialog.
	 */
	public void onClick$btnSyncCustomerCif(Event e)
			throws DraritorException, ParseException {
		try {
			// Runs only for a non-empty, digits-only CIF. Otherwise the sync button is re-enabled,
			// and isNumberOnly gets the CIF error label.
			if (!txtCifBank.getValue().isEmpty()
					&& ComponentValidation.isNumberOnly(txtCifBank,
							errBankCifEmpty)) {
				ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"ReferenceLookupEngine");
				NcbsCifInquiryIntegration cifInquiryEngine = (NcbsCifInquiryIntegration) ContextHelper
						.getApplicationContext().getBean(
								"NcbsCifInquiryIntegration");
				NcbsCustomerInfo custInfoData = cifInquiryEngine
						.getCustomerInformationByCif(txtCifBank.getValue());
				// Only the first CIF info entry of the response is used.
				NcbsCifInfo custInfo = custInfoData.getCifInfo().get(0);
				if (custInfo != null) {
					String cif = txtCifBank.getValue();
					// The entered CIF is rewritten through StringUtil.padZeros with width 12
					// before the other fields are filled.
					txtCifBank.setValue(StringUtil.padZeros(cif, 12));
					txtFirstName.setValue(custInfo.getFirstName());
					txtMiddleName.setValue(custInfo.getMiddleName());
					txtLastName.setValue(custInfo.getLastName());
					// "Y" selects the first, employee radio and copies the employee id. Any other
					// value, or none, selects the second radio.
					if (custInfo.getIsEmployee() != null) {
						if (custInfo.getIsEmployee().equals("Y")) {
							rgrIsEmployee.setSelectedIndex(0);
							txtEmployeeId.setValue(custInfo.getEmployeeID());
						} else {
							rgrIsEmployee.setSelectedIndex(1);
						}
					} else {
						rgrIsEmployee.setSelectedIndex(1);
					}
					// "F" selects index 1 and "M" index 0, the radio order initGeneralInfo used
					// (male, then female). A missing gender also selects index 1.
					if (custInfo.getCustomerGender() != null) {
						if (custInfo.getCustomerGender().equals("F")) {
							rgrGender.setSelectedIndex(1);
						} else if (custInfo.getCustomerGender().equals("M")) {
							rgrGender.setSelectedIndex(0);
						}
					} else {
						rgrGender.setSelectedIndex(1);
					}
					if (custInfo.getCustomerPob() != null) {
						txtPlaceOfBirth.setValue(custInfo.getCustomerPob());
					} else {
						txtPlaceOfBirth.setDisabled(false);
					}
					// The birth date arrives as yyyyMMdd text. A malformed value throws
					// ParseException, which the outer catch turns into a dialog.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

					if (custInfo.getCustomerDob() != null) {
						dtbDateOfBirth.setValue(sdf.parse(custInfo
								.getCustomerDob()));
					} else {
						dtbDateOfBirth.setDisabled(false);
					}

					if (custInfo.getMaritalStatus() == null) {
						cmbMaritalStatus.setDisabled(false);
					} else {
						// Marital status is looked up by the raw value, falling back to the
						// "Others" code, and the list item is chosen by label or by that lookup's
						// id.
						LookupDetail lookupMarital = refEngine
								.getLookupByCategoryAndCode(
										LookupCategory.MARITAL_STATUS,
										custInfo.getMaritalStatus());
						if (lookupMarital == null) {
							lookupMarital = refEngine
									.getLookupByCategoryAndCode(
											LookupCategory.MARITAL_STATUS,
											"Others");
						}
						boolean msMatched = false;
						for (int i = 0; i < cmbMaritalStatus.getChildren()
								.size(); i++) {
							Listitem item = (Listitem) cmbMaritalStatus
									.getChildren().get(i);

							// && binds tighter than ||, so an item matches when it has a value and
							// either its label equals the raw text or its value equals the lookup
							// id. The loop does not break, so the last match wins.
							if (item.getValue() != null
									&& item.getLabel().equals(
											custInfo.getMaritalStatus())
									|| item.getValue() != null
									&& item.getValue().equals(
											lookupMarital.getLookupDtlId())) {
								cmbMaritalStatus.setSelectedIndex(i);
								msMatched = true;
							}
						}

						if (!msMatched) {
							cmbMaritalStatus.setDisabled(false);
						}

					}

					// Same spouse-field toggling as setMaritalStatus, applied to the status the
					// sync just selected.
					if (cmbMaritalStatus.getSelectedItem() != null
							&& cmbMaritalStatus.getSelectedIndex() > 0) {
						if (cmbMaritalStatus
								.getSelectedItem()
								.getAttribute(
										FoundationCustomerPersonalCreateComposer.LISTBOX_ATTRIBUTE_VALUE)
								.equals(FoundationCustomerPersonalCreateComposer.MARRIED_MARITAL_STATUS)) {
							txtSpouseName.setDisabled(false);
							notifSpouseName.setVisible(true);
							dtbSpouseDateBirth.setDisabled(false);
						} else {
							txtSpouseName.setDisabled(true);
							notifSpouseName.setVisible(false);
							dtbSpouseDateBirth.setDisabled(true);
						}
					} else {
						txtSpouseName.setDisabled(true);
						notifSpouseName.setVisible(false);
						dtbSpouseDateBirth.setDisabled(true);
					}

					if (custInfo.getEducation() == null) {
						cmbEducationalBackground.setDisabled(false);
					} else {
						// Education follows the marital-status pattern, with "Others" as the
						// fallback code.
						LookupDetail lookupEducation = refEngine
								.getLookupByCategoryAndCode(
										LookupCategory.EDUCATIONAL_BACKGROUND,
										custInfo.getEducation());
						if (lookupEducation == null) {
							lookupEducation = refEngine
									.getLookupByCategoryAndCode(
											LookupCategory.EDUCATIONAL_BACKGROUND,
											"Others");
						}
						boolean eduMatched = false;
						for (int i = 0; i < cmbEducationalBackground
								.getChildren().size(); i++) {
							Listitem item = (Listitem) cmbEducationalBackground
									.getChildren().get(i);

							if (item.getValue()!= null
									&& item.getLabel().equals(
											custInfo.getEducation())
									|| item.getValue()!= null
									&& item.getValue().equals(
											lookupEducation.getLookupDtlId())) {
								cmbEducationalBackground.setSelectedIndex(i);
								eduMatched = true;
							}
						}
						if (!eduMatched) {
							cmbEducationalBackground.setDisabled(false);
						}
					}

					if (custInfo.getReligion() == null) {
						cmbReligion.setDisabled(false);
					} else {
						// Religion follows the same pattern, with lookup code "7" as the fallback.
						LookupDetail lookupReligion = refEngine
								.getLookupByCategoryAndCode(
										LookupCategory.RELIGION,
										custInfo.getReligion());
						if (lookupReligion == null) {
							lookupReligion = refEngine
									.getLookupByCategoryAndCode(
											LookupCategory.RELIGION, "7");
						}
						boolean relMatched = false;
						for (int i = 0; i < cmbReligion.getChildren().size(); i++) {
							Listitem item = (Listitem) cmbReligion
									.getChildren().get(i);
							if ( item.getValue()!= null
									&& item.getLabel().equals(
											custInfo.getReligion())
									|| item.getValue()!= null
									&& item.getValue().equals(
											lookupReligion.getLookupDtlId())) {
								cmbReligion.setSelectedIndex(i);
								relMatched = true;
							}
						}
						if (!relMatched) {
							cmbReligion.setDisabled(false);
						}
					}

					if (custInfo.getCustomerMothersMaiden() != null) {
						txtMotherName.setValue(custInfo
								.getCustomerMothersMaiden());
					} else {
						txtMotherName.setDisabled(false);
					}

					if (custInfo.getCustomerNationality() == null) {
						cmbCountryofNationality.setDisabled(false);
						cmbCitizenship.setDisabled(false);
					} else {
						// Selects the nationality whose code matches the record's nationality
						// country. If that country is unknown, both nationality and citizenship
						// are left open for the user.
						Country country = refEngine
								.getCountryByCode(custInfo
										.getCustomerNationality());
						if (country != null) {
							for (int i = 0; i < cmbCountryofNationality
									.getChildren().size(); i++) {
								Listitem item = (Listitem) cmbCountryofNationality
										.getChildren().get(i);

								if (item.getValue() != null
										&& item.getValue().equals(
												country.getCountryCode())) {
									cmbCountryofNationality.setSelectedIndex(i);
								}
							}
						} else {
							cmbCountryofNationality.setDisabled(false);
							cmbCitizenship.setDisabled(false);
						}

						// Country code "ID" selects citizenship index 2 and shows the NPWP
						// mandatory marker; any other known country selects index 1. These indexes
						// follow the WNA-then-WNI order getCitizenship uses.
						if (country != null && country.getCountryCode().equals("ID")) {
							cmbCitizenship.setSelectedIndex(2);
							npwpmandatory.setVisible(true);
						} else if (country != null) {
							cmbCitizenship.setSelectedIndex(1);
							npwpmandatory.setVisible(false);
						}
					}

					// Customer segment
					cmbCustomerSegment.setDisabled(false);
					LookupDetail lookupSegment = refEngine
							.getLookupByCategoryAndCode(
									LookupCategory.CUSTOMER_SEGMENT, "REG");
					if (lookupSegment != null) {
						for (int i = 0; i < cmbCustomerSegment.getChildren()
								.size(); i++) {
							Listitem item = (Listitem) cmbCustomerSegment
									.getChildren().get(i);
							if (item.getValue() != null
									&& item.getValue().equals(
											lookupSegment.getLookupDtlId())) {
								cmbCustomerSegment.setSelectedIndex(i);
							}
						}
					}
					// Customer segment

					if (custInfo.getCustomerCifBranchCode() != null) {
						String branchCode = custInfo
								.getCustomerCifBranchCode();
						// The record's branch code is padded to width 5 before the lookup. With no
						// branch found, the name box and branch search are enabled so the user can
						// pick one.
						Branch branch = refEngine.getBranchByCode(StringUtil
								.padZeros(branchCode, 5));
						if (branch != null) {
							txtBranchCode.setValue(branch.getBranchCode());
							txtBranchName.setValue(branch.getBranchName());
							branchId = branch.getBranchId();
						} else {
							txtBranchName.setDisabled(false);
							btnSearchBranchCode.setDisabled(false);
						}
					} else {
						txtBranchName.setDisabled(false);
						btnSearchBranchCode.setDisabled(false);
					}
					if (custInfo.getCustomerTaxId() != null) {
						txtNpwp.setValue(custInfo.getCustomerTaxId().trim());
					} else {
						txtNpwp.setDisabled(false);
					}

					cmbInvPurpose.setDisabled(false);
					cmbSourceOfIncome.setDisabled(false);
					cmbTotalIncomeAnnum.setDisabled(false);
					// The record's national id replaces every identification entry with a single
					// one. It uses a fixed ID-type UUID and fixed issue and expiry dates, and sets
					// seq 0 and a new identification id.
					if (custInfo.getCustomerNatlId() != null
							&& custInfo.getCustomerName() != null) {
						modelIdList.clear();
						CustomerId customerId = new CustomerId();
						customerId.setIdOwnerName(custInfo.getCustomerName());
						customerId.setIdNumber(custInfo.getCustomerNatlId());
						customerId.setIdType(UUID
								.fromString("184f90fa-3b6f-47c9-b4d1-d7a486ddb89f"));
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"dd/MM/yyyy");
						try {
							customerId.setIssuedDate(dateFormat
									.parse("01/01/2014"));
							customerId.setExpiredDate(dateFormat
									.parse("31/12/2016"));
						} catch (ParseException ex) {
							log.error(ex.getMessage(), ex);
						}
						// The row counter is reset before the grid gets its model, so the rendered
						// row's links point at index 0.
						this.indexIdSearch = 0;
						modelIdList.add(customerId);
						customerId.setIdentificationId(UUID.randomUUID());
						customerId.setSeq(0l);
						gridIdentificationResult.setModel(modelIdList);
						gridIdentificationResult
								.setRowRenderer(createIdGridRowRenderer());
					}

					txtLadrLine1
							.setValue(custInfo.getCustomerAddress1() != null ? custInfo
									.getCustomerAddress1().trim() : null);
					txtLadrLine2
							.setValue(custInfo.getCustomerAddress2() != null ? custInfo
									.getCustomerAddress2().trim() : null);
					txtLadrLine3
							.setValue(custInfo.getCustomerAddress3() != null ? custInfo
									.getCustomerAddress3().trim() : null);
					for (int i = 0; i < cmbLadrCountry.getChildren().size(); i++) {
						Listitem item = (Listitem) cmbLadrCountry.getChildren()
								.get(i);
						if (custInfo.getCustomerAddress6() != null
								&& item.getValue() != null
								&& item.getValue().equals(
										custInfo.getCustomerAddress6())) {
							cmbLadrCountry.setSelectedIndex(i);
						}
					}
					for (int i = 0; i < cmbLadrProvince.getChildren().size(); i++) {
						Listitem item = (Listitem) cmbLadrProvince
								.getChildren().get(i);
						if (item.getValue() != null
								&& item.getValue().equals("ID-OT")) {
							cmbLadrProvince.setSelectedIndex(i);
						}
					}

					renderListboxCities(cmbLadrCity, "ID-OT", "9501");
					if (custInfo.getCustomerPostCode() != null) {
						txtLadrPostalCode.setValue(custInfo
								.getCustomerPostCode().trim());
					} else {
						txtLadrPostalCode.setDisabled(false);
					}

					// The home address is filled from the same record fields and codes as the
					// legal address.
					txtHadrLine1
							.setValue(custInfo.getCustomerAddress1() != null ? custInfo
									.getCustomerAddress1().trim() : null);
					txtHadrLine2
							.setValue(custInfo.getCustomerAddress2() != null ? custInfo
									.getCustomerAddress2().trim() : null);
					txtHadrLine3
							.setValue(custInfo.getCustomerAddress3() != null ? custInfo
									.getCustomerAddress3().trim() : null);
					for (int i = 0; i < cmbHadrCountry.getChildren().size(); i++) {
						Listitem item = (Listitem) cmbHadrCountry.getChildren()
								.get(i);
						if (custInfo.getCustomerAddress6() != null
								&& item.getValue() != null
								&& item.getValue().equals(
										custInfo.getCustomerAddress6())) {
							cmbHadrCountry.setSelectedIndex(i);
						}
					}
					for (int i = 0; i < cmbHadrProvince.getChildren().size(); i++) {
						Listitem item = (Listitem) cmbHadrProvince.getChildren()
								.get(i);
						if (item.getValue() != null ) {
							if (item.getValue().equals("ID-OT")) {
								cmbHadrProvince.setSelectedIndex(i);
							}
						}
					}
					renderListboxCities(cmbHadrCity, "ID-OT", "9501");
					txtHadrPostalCode
							.setValue(custInfo.getCustomerPostCode() != null ? custInfo
									.getCustomerPostCode().trim() : null);

					// The record's single phone code fills both the resident and the office
					// number.
					if (custInfo.getCustomerPhoneCode() != null) {
						txtResidentContactNo.setValue(custInfo
								.getCustomerPhoneCode());
						txtOfficeContactNo.setValue(custInfo
								.getCustomerPhoneCode());
					} else {
						txtResidentContactNo.setDisabled(false);
						txtOfficeContactNo.setDisabled(false);
					}

					if (custInfo.getCustomerMobileNo() != null) {
						txtMobileContactNo.setValue(custInfo
								.getCustomerMobileNo());
					} else {
						txtMobileContactNo.setDisabled(false);
					}

					if (custInfo.getCustomerFaxNo() != null) {
						txtFaxNo.setValue(custInfo.getCustomerFaxNo());
					} else {
						txtFaxNo.setDisabled(false);
					}

					if (custInfo.getCustomerEmail() != null) {
						txtEmail.setValue(custInfo.getCustomerEmail());
					} else {
						txtEmail.setDisabled(false);
					}

					// profession
					if (custInfo.getProfessionalDesc() == null) {
						cmbProfession.setDisabled(false);
					} else {
						LookupDetail lookupProfession = refEngine
								.getLookupByCategoryAndCode(
										LookupCategory.PROFESSION, custInfo
												.getProfessionalDesc()
												.toString());
						if (lookupProfession == null) {
							lookupProfession = refEngine
									.getLookupByCategoryAndCode(
											LookupCategory.PROFESSION, "99");
						}
						if (lookupProfession != null) {
							for (int i = 0; i < cmbProfession.getChildren()
									.size(); i++) {
								Listitem item = (Listitem) cmbProfession
										.getChildren().get(i);

								if (item.getValue() != null
										&& item.getValue().equals(
												lookupProfession
														.getLookupDtlId())
										|| item.getValue() != null
										&& item.getLabel().equals(
												custInfo.getProfessionalDesc())) {
									cmbProfession.setSelectedIndex(i);
								}
							}
						}
					}
					// profession

				} else
					showInformationDialogAndCancel(CommonFns.getLabel(
							"msg.ut.subscription.create.discontinue",
							new Object[] { "" }));

			} else {
				btnSyncCustomerCif.setDisabled(false);
			}
		} catch (Exception ex) {
			// Catches every exception, including lookup and parse failures inside the sync, and
			// shows its message.
			showInformationDialogAndCancel(ex.getMessage());
		}
	}

	private void initAddress() {
		// Loads the country list once and builds all three address country lists from it. Because
		// they share the same order, selection indexes can be copied between them.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonCustomerPersonalTabCreate);
		}
		renderListboxLadrCountries(cmbLadrCountry, countryList, "");
		renderListboxHadrCountries(cmbHadrCountry, countryList, "");
		renderListboxMadrCountries(cmbMadrCountry, countryList, "");
	}

	/**
	 * Choosing a real home country reloads its provinces and re-renders the city list for an empty
	 * province code. Choosing the placeholder changes nothing.
	 */
	public void onSelect$cmbHadrCountry(Event e) throws DraritorException {
		if (cmbHadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbHadrProvince, cmbHadrCountry
					.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbHadrCity, "", "");
		}
	}

	public void onSelect$cmbSellingAgent(Event e) throws DraritorException {
		// Shows the chosen agent's display name, or clears it when the placeholder is chosen.
		SellingAgent sa = null;
		if (cmbSellingAgent.getSelectedIndex() > 0) {

			sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			if (sa != null)
				txtSellingAgentName.setValue(sa.getDisplayName());
		} else
			txtSellingAgentName.setValue("");
	}

	/**
	 * Unlike renderListboxProvinces, this passes DraritorException up, so a failure here stops
	 * doAfterCompose.
	 */
	private void getStatesHadr(String countryCode) throws DraritorException {

		// Clears the home-province list and refills it with a placeholder and one item per state
		// of the country, valued by state code.
		cmbHadrProvince.getItems().clear();

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = referenceLookupEngine.getStates(countryCode);

		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbHadrProvince);

		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbHadrProvince);
		}
	}

	/**
	 * Same as getStatesHadr for the mailing-address province list, with the same exception
	 * behaviour.
	 */
	private void getStatesMadr(String countryCode) throws DraritorException {

		cmbMadrProvince.getItems().clear();

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = referenceLookupEngine.getStates(countryCode);

		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbMadrProvince);

		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbMadrProvince);
		}
	}

	/**
	 * Same as getStatesHadr for the legal-address province list.
	 */
	private void getStatesLadr(String countryCode) throws DraritorException {

		cmbLadrProvince.getItems().clear();

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = referenceLookupEngine.getStates(countryCode);

		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbLadrProvince);

		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbLadrProvince);
		}
	}

	/**
	 * Choosing a real province re-renders its cities; the placeholder re-renders the list for an
	 * empty province code.
	 */
	public void onSelect$cmbHadrProvince(Event e) {
		if (cmbHadrProvince.getSelectedItem() != null
				&& cmbHadrProvince.getSelectedIndex() > 0)
			renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem()
					.getValue().toString(), "");
		else
			renderListboxCities(cmbHadrCity, "", "");
	}

	/**
	 * Legal-address country change: provinces are reloaded for the new country and cities
	 * re-rendered for an empty province code.
	 */
	public void onSelect$cmbLadrCountry(Event e) {
		if (cmbLadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbLadrProvince, cmbLadrCountry
					.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbLadrCity, "", "");
		}
	}

	/**
	 * Legal-address province change: its cities are re-rendered, or re-rendered for an empty code
	 * when the placeholder is chosen.
	 */
	public void onSelect$cmbLadrProvince(Event e) {
		if (cmbLadrProvince.getSelectedItem() != null
				&& cmbLadrProvince.getSelectedIndex() > 0)
			renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem()
					.getValue().toString(), "");
		else
			renderListboxCities(cmbLadrCity, "", "");
	}

	/**
	 * Mailing-address country change, handled like the home and legal versions.
	 */
	public void onSelect$cmbMadrCountry(Event e) {
		if (cmbMadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbMadrProvince, cmbMadrCountry
					.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbMadrCity, "", "");
		}
	}

	/**
	 * Mailing-address province change, handled like the home and legal versions.
	 */
	public void onSelect$cmbMadrProvince(Event e) {
		if (cmbMadrProvince.getSelectedItem() != null
				&& cmbMadrProvince.getSelectedIndex() > 0)
			renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem()
					.getValue().toString(), "");
		else
			renderListboxCities(cmbMadrCity, "", "");
	}

	/**
	 * Copies the legal address into the home address only when the box is ticked; unticking leaves
	 * the copied values in place.
	 */
	public void onCheck$chkSameLegalAddress(Event e) {
		if (chkSameLegalAddress.isChecked()) {
			txtHadrLine1.setValue(txtLadrLine1.getValue());
			txtHadrLine2.setValue(txtLadrLine2.getValue());
			txtHadrLine3.setValue(txtLadrLine3.getValue());
			txtHadrLine4.setValue(txtLadrLine4.getValue());
			txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());
			if (cmbLadrCountry.getSelectedItem() != null
					&& cmbLadrCountry.getSelectedIndex() > 0) {
				// Country and province indexes can be copied because both country lists come from
				// the same country list, and both province lists from the same state query for
				// that country.
				cmbHadrCountry.setSelectedIndex(cmbLadrCountry
						.getSelectedIndex());
				renderListboxProvinces(cmbHadrProvince, cmbHadrCountry
						.getSelectedItem().getValue().toString(), "");
			}

			if (cmbLadrProvince.getSelectedItem() != null
					&& cmbLadrProvince.getSelectedIndex() > 0
					&& cmbHadrCountry.getSelectedItem() != null)
				cmbHadrProvince.setSelectedIndex(cmbLadrProvince
						.getSelectedIndex());

			// Home cities are re-rendered for the copied province with the legal city code
			// preselected. Without a legal city they are re-rendered for an empty code.
			if (cmbLadrCity.getSelectedItem() != null
					&& cmbLadrCity.getSelectedIndex() > 0
					&& cmbHadrProvince.getSelectedItem() != null)
				renderListboxCities(cmbHadrCity, cmbHadrProvince
						.getSelectedItem().getValue().toString(), cmbLadrCity
						.getSelectedItem().getValue().toString());
			else
				renderListboxCities(cmbHadrCity, "", "");

		}
	}

	public void onCheck$chkSameHomeAddress(Event e) {
		// Copies the home address into the mailing address in the same way the legal-to-home copy
		// works.
		if (chkSameHomeAddress.isChecked()) {
			txtMadrLine1.setValue(txtHadrLine1.getValue());
			txtMadrLine2.setValue(txtHadrLine2.getValue());
			txtMadrLine3.setValue(txtHadrLine3.getValue());
			txtMadrLine4.setValue(txtHadrLine4.getValue());
			txtMadrPostalCode.setValue(txtHadrPostalCode.getValue());
			if (cmbHadrCountry.getSelectedItem() != null
					&& cmbHadrCountry.getSelectedIndex() > 0) {
				cmbMadrCountry.setSelectedIndex(cmbHadrCountry
						.getSelectedIndex());
				renderListboxProvinces(cmbMadrProvince, cmbMadrCountry
						.getSelectedItem().getValue().toString(), "");
			}

			if (cmbHadrProvince.getSelectedItem() != null
					&& cmbHadrProvince.getSelectedIndex() > 0
					&& cmbHadrCountry.getSelectedItem() != null)
				cmbMadrProvince.setSelectedIndex(cmbHadrProvince
						.getSelectedIndex());

			if (cmbHadrCity.getSelectedItem() != null
					&& cmbHadrCity.getSelectedIndex() > 0
					&& cmbHadrProvince.getSelectedItem() != null)
				renderListboxCities(cmbMadrCity, cmbMadrProvince
						.getSelectedItem().getValue().toString(), cmbHadrCity
						.getSelectedItem().getValue().toString());
			else
				renderListboxCities(cmbMadrCity, "", "");

		}
	}

	private void initGeneralInfo() {

		// CIF and single-identity boxes are read-only here. The other disabled controls below are
		// enabled one by one by the CIF sync when its record lacks a value.
		txtCustomerCIF.setDisabled(true);
		txtSingleIdentity.setDisabled(true);

		// gender
		Radio male = new Radio(Gender.MALE.getValue());
		male.setValue(String.valueOf(Gender.MALE.getCode()));
		male.setDisabled(true);
		male.setParent(rgrGender);
		Radio female = new Radio(Gender.FEMALE.getValue());
		female.setValue(String.valueOf(Gender.FEMALE.getCode()));
		female.setDisabled(true);
		female.setParent(rgrGender);

		// The two employee-status radios are created disabled in a fixed order. The first carries
		// the employee code that setIsEmployee and doValidate test for.
		Radio danamonEmployee = new Radio(
				DanamonEmployeeStatus.DANAMON_EMPLOYEE.getValue());
		danamonEmployee.setValue(String
				.valueOf(DanamonEmployeeStatus.DANAMON_EMPLOYEE.getCode()));
		danamonEmployee.setDisabled(true);
		danamonEmployee.setParent(rgrIsEmployee);
		Radio nonDanamonEmployee = new Radio(
				DanamonEmployeeStatus.NON_DANAMON_EMPLOYEE.getValue());
		nonDanamonEmployee.setValue(String
				.valueOf(DanamonEmployeeStatus.NON_DANAMON_EMPLOYEE.getCode()));
		nonDanamonEmployee.setDisabled(true);
		nonDanamonEmployee.setParent(rgrIsEmployee);

		// holdmail
		Radio holdmailYes = new Radio(HoldMail.YES.getValue());
		holdmailYes.setValue(String.valueOf(HoldMail.YES.getCode()));
		holdmailYes.setParent(rgrHoldMail);
		holdmailYes.setDisabled(true);System.out.println();
		Radio holdmailNo = new Radio(HoldMail.NO.getValue());
		holdmailNo.setValue(String.valueOf(HoldMail.NO.getCode()));
		holdmailNo.setParent(rgrHoldMail);
		holdmailNo.setDisabled(true);
		rgrHoldMail.setSelectedItem(holdmailNo);

		// cooling off right
		Radio CoolingOffRightYes = new Radio(CoolingOffRight.YES.getValue());
		CoolingOffRightYes.setValue(Short.toString(CoolingOffRight.YES
				.getCode()));
		CoolingOffRightYes.setParent(rgrCoolingOffRight);

		Radio CoolingOffRightNo = new Radio(CoolingOffRight.NO.getValue());
		CoolingOffRightNo.setValue(Short.toString(CoolingOffRight.NO.getCode()));
		CoolingOffRightNo.setParent(rgrCoolingOffRight);
		CoolingOffRightNo.setChecked(true);

		// Fills each general-info list from its lookup category; every lookup list item carries
		// its code as an attribute and its UUID as the value.
		getCitizenship();
		getLookupCategory(LookupCategory.SALUTATION, cmbSalutation);
		getLookupCategory(LookupCategory.MARITAL_STATUS, cmbMaritalStatus);
		getLookupCategory(LookupCategory.EDUCATIONAL_BACKGROUND,
				cmbEducationalBackground);
		getLookupCategory(LookupCategory.RELIGION, cmbReligion);
		getLookupCategory(LookupCategory.CUSTOMER_SEGMENT, cmbCustomerSegment);

		// customer info
		setCustomerRiskProfile();
		getLookupCategory(LookupCategory.INVESTMENT_PURPOSE, cmbInvPurpose);
		getLookupCategory(LookupCategory.SOURCE_OF_FUNDS, cmbSourceOfIncome);
		getLookupCategory(LookupCategory.ANNUAL_INCOME_PERSONAL,
				cmbTotalIncomeAnnum);
		getEmploymentStatus(cmbEmploymentStatus);
		getLookupCategoryCheckBox(LookupCategory.INTEREST, chkInterest);
		// selling agent
		setSellingAgent();
		setIsEmployee();
		setCitizenship();

		// statement info
		getSACode(LookupCategory.SINVEST_SA_CODE);
		renderListboxCountries();
		getAssetOwner();
		getLookupCategoryStatement(LookupCategory.STATEMENT_TYPE,
				cmbStatementType);
		setEmail();

	}

	private void getCitizenship() {
		// Adds WNA then WNI, each valued by its Citizenship code, with the raw name kept as the
		// lookup-code attribute. Other methods pick them by indexes 1 and 2.
		Listitem city = new Listitem();
		city.setAttribute(
				FoundationCustomerPersonalCreateComposer.LISTBOX_ATTRIBUTE_VALUE,
				"WNA");
		city.setValue(Citizenship.WNA.getCode());
		city.setLabel(Citizenship.WNA.getValue());
		city.setParent(cmbCitizenship);

		// WNI
		city = new Listitem();
		city.setAttribute(
				FoundationCustomerPersonalCreateComposer.LISTBOX_ATTRIBUTE_VALUE,
				"WNI");
		city.setValue(Citizenship.WNI.getCode());
		city.setLabel(Citizenship.WNI.getValue());
		city.setParent(cmbCitizenship);

	}

	private void setCustomerRiskProfile() {
		// customer info
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper
				.getApplicationContext().getBean("customerEngine");
		List<Score> scores;
		try {
			scores = customerEngine.getAllScore();
			Iterator iter = scores.iterator();
			while (iter.hasNext()) {
				Score score = (Score) iter.next();
				Listitem listitem = new Listitem();
				listitem.setAttribute(
						FoundationCustomerPersonalCreateComposer.LISTBOX_ATTRIBUTE_VALUE,
						score.getScoreCode());
				listitem.setValue(score.getScoreId());
				listitem.setLabel(score.getScoreName());
				listitem.setParent(cmbRiskProfileCustomer);
			}
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}

		// customer info
	}

	private void getSACode(LookupCategory lookupCategory) {
		// Shows the value of the first lookup in the category and keeps its id as saCode for
		// getArg.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine
					.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonCustomerPersonalTabCreate);
		}

		// Starts from an empty LookupDetail so a null lookup list still leaves a detail to read.
		LookupDetail lookupDetail = new LookupDetail();
		// get SA Code
		if (lookupDetailList != null) {
			lookupDetail = lookupDetailList.get(0);
		}
		// get SA Code

		lblSACode.setValue(lookupDetail.getLookupValue());
		saCode = lookupDetail.getLookupDtlId();

	}

	private void setSellingAgent() {

		// Each agent becomes an item labelled with its code and valued by the SellingAgent object
		// itself. A failed lookup leaves the list unchanged.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SellingAgent> sellingAgents = null;
		try {
			sellingAgents = referenceLookupEngine.getSellingAgents();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		if (sellingAgents != null) {
			for (SellingAgent sa : sellingAgents)
				new Listitem(sa.getSellingAgentCode(), sa)
						.setParent(cmbSellingAgent);
		}

	}

	// Contact Tab
	private void initContact() {

		// Fills the contact-preference and employment lists from their lookup categories, then
		// makes email mandatory and editable.
		getLookupCategory(LookupCategory.PREFERRED_CONTACT, cmbPreferContact);
		getLookupCategory(LookupCategory.PREFERRED_CONTACT_TIME,
				cmbContactTime);
		getLookupCategory(LookupCategory.PREFERRED_LANGUAGE,
				cmbContactLanguage);
		getLookupCategory(LookupCategory.PREFERRED_MEDIA, cmbPreferMedia);
		getLookupCategory(LookupCategory.PREFERRED_EVENT, cmbPreferEvent);

		getLookupCategory(LookupCategory.JOB_TITLE, cmbJobTitle);
		getLookupCategory(LookupCategory.PROFESSION, cmbProfession);
		getLookupCategory(LookupCategory.INDUSTRY_TYPE, cmbIndustry);

		setEmail();

	}

	/**
	 * Shows the email mandatory marker and enables the email box. It runs on composition and
	 * whenever the statement type changes.
	 */
	private void setEmail() {

		emailmandatory.setVisible(true);
		txtEmail.setDisabled(false);
	}

	private void getEmploymentStatus(Listbox listbox) {
		// Items take their labels from the foundation resources. getArg later compares labels with
		// these same strings to set the employment status.
		Listitem listitem = new Listitem();
		listitem.setValue(EmploymentStatus.EMPLOYEE.getCode());
		listitem.setLabel(ResourceHelper.getFoundationResource(
				EmploymentStatus.EMPLOYEE.getValue()));
		listitem.setParent(listbox);

		listitem = new Listitem();
		listitem.setValue(EmploymentStatus.NON_EMPLOYEE.getCode());
		listitem.setLabel(ResourceHelper.getFoundationResource(
				EmploymentStatus.NON_EMPLOYEE.getValue()));
		listitem.setParent(listbox);
	}

	private void getAssetOwner() {

		// Asset-owner items carry Integer values, so getLabelValue returns the value as an
		// Integer.
		Listitem listitem1 = new Listitem();
		listitem1.setValue(MYSELF);
		listitem1.setLabel(CommonFns.getLabel("lbl.sinvest.assetowner.myself"));
		listitem1.setParent(cmbAssetOwner);

		Listitem listitem2 = new Listitem();
		listitem2.setValue(REPRESENTING);
		listitem2.setLabel(CommonFns
				.getLabel("lbl.sinvest.assetowner.representing"));
		listitem2.setParent(cmbAssetOwner);
	}

	@SuppressWarnings("unused")
	private void getStatementType() {

		Listitem listitem1 = new Listitem();
		listitem1.setValue(HARDCOPY);
		listitem1.setLabel(CommonFns
				.getLabel("lbl.sinvest.statementtype.hardcopy"));
		listitem1.setParent(cmbStatementType);

		Listitem listitem2 = new Listitem();
		listitem2.setValue(E_STATEMENT);
		listitem2.setLabel(CommonFns
				.getLabel("lbl.sinvest.statementtype.estatement"));
		listitem2.setParent(cmbStatementType);
	}

	public void onSelect$cmbCustomerSegment(Event e) throws DraritorException {
		// The BEC number is editable only when the chosen segment is the lookup with code EMR; any
		// other segment, or a failed lookup, makes it read-only.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		UUID customerSegmentId = null;
		customerSegmentId = (UUID) cmbCustomerSegment.getSelectedItem()
				.getValue();

		LookupDetail lookupDetail = referenceLookupEngine
				.getLookupByCode("EMR");
		if (customerSegmentId != null && lookupDetail != null) {
			if (customerSegmentId.equals(lookupDetail.getLookupDtlId())) {
				txtBECNumber.setReadonly(false);
			} else {
				txtBECNumber.setReadonly(true);
			}
		} else {
			txtBECNumber.setReadonly(true);
		}
	}

	private void setIsEmployee() {
		// The employee-id box and its marker are enabled only while the first, employee radio is
		// selected; any other state disables them.
		if (rgrIsEmployee.getSelectedItem() != null) {

			if (rgrIsEmployee
					.getSelectedItem()
					.getValue()
					.equals(String
							.valueOf(DanamonEmployeeStatus.DANAMON_EMPLOYEE
									.getCode()))) {
				this.txtEmployeeId.setDisabled(false);
				this.notifEmployeeId.setVisible(true);
			}

			else {
				this.txtEmployeeId.setDisabled(true);
				this.notifEmployeeId.setVisible(false);
			}
		} else {
			this.txtEmployeeId.setDisabled(true);
			this.notifEmployeeId.setVisible(false);
		}
	}

	/**
	 * Citizenship changes re-apply setCitizenship.
	 */
	public void onSelect$cmbCitizenship(Event e) throws DraritorException {
		setCitizenship();
	}

	private void setCitizenship() {
		// For a chosen citizenship, the nationality list is rebuilt, which clears its selection,
		// and the NPWP marker is toggled. WNI locks the nationality list and shows the NPWP
		// marker; any other choice unlocks the list. The placeholder changes nothing.
		String selectedCitizenship = "";
		if (cmbCitizenship.getSelectedIndex() > 0) {

			selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
			if (selectedCitizenship.equals(Citizenship.WNI.getValue()) ) {
				this.npwpmandatory.setVisible(true);
				renderListboxCountries();
				cmbCountryofNationality.setDisabled(true);
			} else {
				this.npwpmandatory.setVisible(false);
				renderListboxCountries();
				cmbCountryofNationality.setDisabled(false);
			}
		}
	}

	/**
	 * Changing statement type only re-applies the email requirement from setEmail.
	 */
	public void onSelect$cmbStatementType(Event e) throws DraritorException {
		setEmail();
	}

	/**
	 * Marital status changes re-apply the spouse-field rules.
	 */
	public void onSelect$cmbMaritalStatus(Event e) {
		setMaritalStatus();
	}

	private void setMaritalStatus() {
		// Spouse name, its marker and spouse birth date are enabled only for the married lookup
		// code; every other case disables them.
		if (cmbMaritalStatus.getSelectedItem() != null
				&& cmbMaritalStatus.getSelectedIndex() > 0) {
			if (cmbMaritalStatus
					.getSelectedItem()
					.getAttribute(
							FoundationCustomerPersonalCreateComposer.LISTBOX_ATTRIBUTE_VALUE)
					.equals(FoundationCustomerPersonalCreateComposer.MARRIED_MARITAL_STATUS)) {
				txtSpouseName.setDisabled(false);
				notifSpouseName.setVisible(true);
				dtbSpouseDateBirth.setDisabled(false);
			} else {
				txtSpouseName.setDisabled(true);
				notifSpouseName.setVisible(false);
				dtbSpouseDateBirth.setDisabled(true);
			}
		} else {
			txtSpouseName.setDisabled(true);
			notifSpouseName.setVisible(false);
			dtbSpouseDateBirth.setDisabled(true);
		}
	}

	/**
	 * Employee radio changes re-apply the employee-id rules.
	 */
	public void onCheck$rgrIsEmployee(Event e) {
		setIsEmployee();
	}

	/**
	 * Fills the whole form from the single dummy personal customer the engine returns, then
	 * answers the current questionnaire automatically. Nothing happens unless exactly one row
	 * comes back.
	 */
	public void onClick$btnRetrieve(Event e) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Map<String, Object>> dummyCustomer = null;

		dummyCustomer = refEngine.getDummyCustomer(CustomerType.PERSONAL
				.getCode());
		if (dummyCustomer != null) {
			if (dummyCustomer.size() == 1) {
				Map<String, Object> data = dummyCustomer.get(0);
				txtFirstName.setValue(data.get("FIRST_NAME").toString());
				// A GENDER value equal to the male code selects index 0, and any other value
				// selects female at index 1.
				if (data.get("GENDER").toString()
						.equals(String.valueOf(Gender.MALE.getCode())))
					rgrGender.setSelectedIndex(0);
				else
					rgrGender.setSelectedIndex(1);
				txtPlaceOfBirth.setValue(data.get("BIRTH_PLACE").toString());
				dtbDateOfBirth.setValue((Date) data.get("BIRTH_DATE"));
				// The WNA code selects index 1 and anything else selects index 2, following
				// getCitizenship's WNA-then-WNI order.
				if (data.get("CITIZENSHIP").toString()
						.equals(String.valueOf(Citizenship.WNA.getCode())))
					cmbCitizenship.setSelectedIndex(1);
				else
					cmbCitizenship.setSelectedIndex(2);
				Branch branch = refEngine.getBranchByCode(data.get(
						"BRANCH_CODE").toString());
				if (branch.getBranchCode() != null)
					txtBranchCode.setValue(branch.getBranchCode());
				if (branch.getBranchName() != null)
					txtBranchName.setValue(branch.getBranchName());
				if (branch.getBranchId() != null)
					branchId = branch.getBranchId();
				Sales sales = refEngine.getSalesByCode(data.get("SALES_CODE")
						.toString());
				if (sales.getSalesCode() != null)
					txtRoCode.setValue(sales.getSalesCode());
				if (sales.getSalesName() != null)
					txtRoName.setValue(sales.getSalesName());
				if (sales.getSalesId() != null)
					salesId = sales.getSalesId();
				txtNpwp.setValue(data.get("TAX_ID_NO").toString());
				// Selling agent is matched by code. Religion, education, segment and investment
				// purpose are matched by label, and each list keeps its first match.
				List<Listitem> cmbSaItems = cmbSellingAgent.getItems();
				for (Listitem item : cmbSaItems) {
					if (item.getValue() == null)
						continue;
					SellingAgent sa = (SellingAgent) item.getValue();
					if (sa.getSellingAgentCode().compareTo(
							data.get("SELLING_AGENT_CODE").toString()) == 0) {
						item.setSelected(true);
						break;
					}
				}
				List<Listitem> cmbReligionItems = cmbReligion.getItems();
				for (Listitem item : cmbReligionItems) {
					if (item.getValue() != null)
						if (item.getLabel().compareTo(
								data.get("RELIGION").toString()) == 0) {
							item.setSelected(true);
							break;
						}
				}
				List<Listitem> cmbEducationalItems = cmbEducationalBackground
						.getItems();
				for (Listitem item : cmbEducationalItems) {
					if (item.getValue() != null)
						if (item.getLabel().compareTo(
								data.get("EDUCATION_BACKGROUND").toString()) == 0) {
							item.setSelected(true);
							break;
						}
				}

				List<Listitem> cmbSegmentItems = cmbCustomerSegment.getItems();
				for (Listitem item : cmbSegmentItems) {
					if (item.getValue() != null)
						if (item.getLabel().compareTo(
								data.get("SEGMENT").toString()) == 0) {
							item.setSelected(true);
							break;
						}
				}

				List<Listitem> cmbInvPurposeItems = cmbInvPurpose.getItems();
				for (Listitem item : cmbInvPurposeItems) {
					if (item.getValue() != null)
						if (item.getLabel().compareTo(
								data.get("INVESTMENT_PURPOSE").toString()) == 0) {
							item.setSelected(true);
							break;
						}
				}

				// The same address line and postal code fill all three addresses.
				txtLadrLine1.setValue(data.get("ADD_LINE1").toString());
				txtMadrLine1.setValue(data.get("ADD_LINE1").toString());
				txtHadrLine1.setValue(data.get("ADD_LINE1").toString());

				txtLadrPostalCode.setValue(data.get("ADD_POSTAL_CODE")
						.toString());
				txtMadrPostalCode.setValue(data.get("ADD_POSTAL_CODE")
						.toString());
				txtHadrPostalCode.setValue(data.get("ADD_POSTAL_CODE")
						.toString());

				txtResidentContactNo.setValue(data.get("RESIDENT_PHONE_NO")
						.toString());
				txtMobileContactNo.setValue(data.get("MOBILE_PHONE_NO")
						.toString());
				txtEmail.setValue(data.get("EMAIL_ADDRESS").toString());

				CustomerId ci = new CustomerId();
				ci.setIdNumber(data.get("ID_NUMBER").toString());
				ci.setIdOwnerName(data.get("ID_OWNER_NAME").toString());

				// The identification gets the id of the NID-type lookup. It is then appended
				// through the same callback the identification dialog uses for new entries (index
				// -1).
				List<LookupDetail> lookupDetailList = refEngine
						.getLookupByCategory(LookupCategory.ID_TYPE);
				for (LookupDetail lookupDetail : lookupDetailList) {
					if (lookupDetail.getLookupCode().compareTo("NID") == 0)
						ci.setIdType(lookupDetail.getLookupDtlId());
				}
				ci.setIssuedDate(DateUtil.getDateOnly((Date) data
						.get("ISSUE_DATE")));
				ci.setExpiredDate(DateUtil.getDateOnly((Date) data
						.get("EXPIRED_DATE")));

				doAfterAddPersonalIdentification(-1, ci);

				Map<String, Object> rpqArg = new HashMap<String, Object>();

				// do the same as the assess button, answering each question
				// with its first answer
				// remove old questionnaire
				this.questionnaire = new Questionnaire();
				rpqArg.put("questionnaire", this.questionnaire);
				if (answerModelList != null) {
					if (answerModelList.size() > 0)
						rpqArg.put("customerRiskProfileList", answerModelList);
				}
				ListModelList questionModelList = new ListModelList();
				ListModelList scoreModelList = new ListModelList();
				QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine) ContextHelper
						.getApplicationContext().getBean("questionnaireEngine");
				// A failed questionnaire load is only logged; then no questions are answered and
				// no score is applied.
				try {
					questionnaire = questionnaireEngine
							.getAssessmentQuestionnaireByEffectiveDate(DateUtil
									.getDateOnly(new Date()));
				} catch (DraritorException e1) {
					log.error(e1.getMessage(), e1);
				}

				if (questionnaire != null) {
					questionModelList.addAll(questionnaire.getQuestions());
					scoreModelList.addAll(questionnaire.getScores());
				}

				BigDecimal totalScore = new BigDecimal(0);
				List<CustomerRiskProfile> customerRiskProfileList = new ArrayList<CustomerRiskProfile>();
				List<Answer> answerList = new ArrayList<Answer>();

				List<Question> questions = questionModelList;
				for (Question question : questions) {
					Iterator iteratorAnswer = question.getAnswers().iterator();
					if (iteratorAnswer.hasNext()) {
						Answer answer = (Answer) iteratorAnswer.next();

						// Each answer adds its score times the question weight. For example,
						// answers scoring 2 at weight 1.5 and 3 at weight 2 give a total of 9.
						totalScore = totalScore.add(answer.getScore().multiply(
								question.getWeighted()));
						CustomerRiskProfile customerAnswer = new CustomerRiskProfile();
						customerAnswer.setCustomerAnswerId(UUID.randomUUID());
						customerAnswer.setQuestionId(question.getQuestionId());
						customerAnswer.setAnswerId(answer.getAnswerId());
						customerAnswer.setStatus(Status.Active.getCode());
						customerAnswer.setDeleteStatus(Status.Inactive
								.getCode());
						customerRiskProfileList.add(customerAnswer);

						Answer tempAnswer = new Answer();
						tempAnswer.setAnswerText(answer.getAnswerText());
						answerList.add(tempAnswer);
					}
				}

				rpqArg.put("answer", answerList);
				answerModelList = new ListModelList(customerRiskProfileList);
				rpqArg.put("customerRiskProfileList", customerRiskProfileList);
				List<Score> scores = scoreModelList;
				// The first score with min ≤ total ≤ max is applied, with both ends included. A
				// total of 10 fits a 5–10 range, and a total outside every range applies no score.
				for (Score forScore : scores) {
					// pick the first score whose range contains the total score
					if (totalScore.compareTo(forScore.getMinScore()) > -1
							&& totalScore.compareTo(forScore.getMaxScore()) < 1) {
						Score score = forScore;
						if (score != null) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("customerRiskProfileList",
									rpqArg.get("customerRiskProfileList"));
							map.put("answer", rpqArg.get("answer"));
							doAfterAddAssessmentQuestionnaire(map, score);
							break;

						}
					}
				}

			}
		}
	}

	private void getLookupCategoryStatement(LookupCategory lookupCategory,
			Listbox listbox) {
		// Builds the statement-type list with each lookup code parsed as an Integer value. A code
		// that is not numeric throws NumberFormatException. The item whose code equals E_STATEMENT
		// is preselected.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine
					.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonCustomerPersonalTabCreate);
		}
		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setAttribute(
					FoundationCustomerPersonalCreateComposer.LISTBOX_ATTRIBUTE_VALUE,
					lookupDetail.getLookupCode());
			listitem.setValue(Integer.valueOf(lookupDetail.getLookupCode()));
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);

			if (Integer.valueOf(lookupDetail.getLookupCode()) == E_STATEMENT) {
				listbox.setSelectedItem(listitem);
			}
		}

	}

	/**
	 * Identification entries shown in the grid and passed to the customer. Edits, deletes, the
	 * sync and the retrieve button all change this same list.
	 */
	private ListModelList modelIdList = new ListModelList();

	/**
	 * Running row counter. Each rendered identification row captures it as the model index its
	 * links act on, so it is reset to 0 before every model change.
	 */
	private int indexIdSearch;

	/**
	 * Opens the identification dialog for a new entry (index -1) with the current list. If the
	 * object already has an id number when the call returns, it is appended directly.
	 */
	public void onClick$btnIdentificationAdd(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		CustomerId object = new CustomerId();
		arg.put("flagCustomer", CustomerType.PERSONAL.getCode());
		arg.put("customerIds", modelIdList);
		arg.put("caller", this);
		arg.put("ind", -1);
		Search.addPersonalIdentification(
				divCommonCustomerPersonalIdentificationCreate, arg, object);

		if (object.getIdNumber() != null) {
			this.indexIdSearch = 0;
			modelIdList.add(object);

			object.setIdentificationId(UUID.randomUUID());
			object.setSeq(0l);

			gridIdentificationResult.setModel(modelIdList);
			gridIdentificationResult
					.setRowRenderer(createIdGridRowRenderer());
		}
	}

	@Override
	public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {
		// Index -1 appends a new entry with a fresh id and seq 0 when it has an id number. Any
		// other index replaces the entry at that position and re-renders the grid.
		if (ind == -1) {
			if (object.getIdNumber() != null) {
				this.indexIdSearch = 0;
				modelIdList.add(object);

				object.setIdentificationId(UUID.randomUUID());
				object.setSeq(0l);

				gridIdentificationResult.setModel(modelIdList);
				gridIdentificationResult
						.setRowRenderer(createIdGridRowRenderer());
			}
		} else if (ind != -1) {
			final int idx = ind;
			modelIdList.set(idx, object);
			gridIdentificationResult.setModel(modelIdList);
			this.indexIdSearch = 0;
		}
	}

	/**
	 * Renders one identification row: number, owner, type name, issue and expiry dates, then edit,
	 * delete and download links bound to the row's captured index.
	 */
	protected SerializableRowRenderer createIdGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3155454739858886657L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(final Row row, final CustomerId ci) {

				// The captured index equals the model position only if rows render in model order
				// after the counter was reset. For example, three entries rendered after a reset
				// get indexes 0, 1 and 2.
				final int idx = indexIdSearch;
				new Label(ci.getIdNumber()).setParent(row);
				new Label(ci.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(ci.getIdType())).setParent(row);
				SimpleDateFormat sdf = new SimpleDateFormat(
						FormatterUtil.getDateFormat());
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
				// Edit reopens the dialog on the entry at the captured index, and the result
				// returns through doAfterAddPersonalIdentification with that index.
				edit.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals("onClick")) {
							CustomerId cb = (CustomerId) modelIdList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller",
									FoundationCustomerPersonalCreateComposer.this);
							args.put("ind", idx);
							Search.addPersonalIdentification(
									divCommonCustomerPersonalIdentificationCreate,
									args, cb);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());

				// Delete removes the entry at the captured index from the grid's model and resets
				// the counter before the grid renders again.
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = 7785008207125263799L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();

								if (eventName.equals("onClick")) {
									ListModelList lml = (ListModelList) gridIdentificationResult
											.getModel();
									lml.remove(idx);
									gridIdentificationResult.setModel(lml);
									indexIdSearch = 0;
								}
							}
						});
				delete.setParent(div);
				div.appendChild(new Space());

				// Download sends the stored file bytes, named by the original file name, with the
				// text after its last dot as the format.
				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = 1L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									CustomerId cb = (CustomerId) modelIdList
											.get(idx);
									if (cb.getUploadedFile() != null) {
										int indexFormat = cb.getFileName()
												.lastIndexOf(".");
										if (cb.getFileName() != null) {

											AMedia aMedia = new AMedia(
													cb.getFileName(),
													cb.getFileName().substring(
															indexFormat + 1),
													"application/file",
													cb.getUploadedFile());

											Filedownload.save(aMedia);

										}
									}
								}
							}
						});

				download.setParent(div);
				div.setParent(row);
				// Advances the counter so the next row rendered captures the next index.
				indexIdSearch = indexIdSearch + 1;
			}
		};
	}

	/**
	 * Document entries shown in the document grid and passed to the customer, with their own row
	 * counter.
	 */
	private ListModelList modelDocumentList = new ListModelList();
	private int indexDocumentSearch;

	public void onClick$btnDocumentAdd(Event e) {

		// Resets the document counter and opens the document dialog. New documents return through
		// doAfterAddDocument with index -1.
		Map<String, Object> arg = new HashMap<String, Object>();
		CustomerDocument object = new CustomerDocument();
		this.indexDocumentSearch = 0;
		arg.put("flagCustomer", CustomerType.PERSONAL.getCode());
		arg.put("caller", this);
		Search.addPersonalDocument(divCommonCustomerPersonalDocumentsCreate,
				arg, object);

	}

	@Override
	public void doAfterAddDocument(Integer ind, CustomerDocument object) {
		// Index -1 appends a named document with a fresh id, not-deleted status and seq 1. Any
		// other index re-sets the grid model so the entry at that position renders again.
		if (ind == -1) {
			if (object.getDocumentName() != null) {
				this.indexDocumentSearch = 0;
				object.setDocumentId(UUID.randomUUID());
				object.setDeleteStatus(BooleanStatus.No.getCode());
				object.setSeq(new Long("1"));
				modelDocumentList.add(object);
				gridDocumentResult.setModel(modelDocumentList);
				gridDocumentResult
						.setRowRenderer(createDocumentGridRowRenderer());
			}
		} else if (ind != -1) {
			final int idx = ind;
			modelDocumentList
					.set(idx, (CustomerDocument) modelDocumentList.get(ind));
			gridDocumentResult.setModel(modelDocumentList);
			this.indexDocumentSearch = 0;
		}
	}

	/**
	 * Renders one document row: number, name, type name and issue date (blank when missing),
	 * followed by edit, delete and download links bound to the row's captured index.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3279977843782371546L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(final Row row, final CustomerDocument doc) {

				// Captures the running document counter as this row's index. The index stays
				// aligned only because the counter is reset to 0 before each model change.
				final int idx = indexDocumentSearch;
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(doc.getDocumentNo()).setParent(row);
				new Label(doc.getDocumentName()).setParent(row);
				new Label(getLookupValue(doc.getDocumentType()))
						.setParent(row);

				if (doc.getIssuedDate() != null)
					new Label(sdf.format(doc.getIssuedDate())).setParent(row);
				else
					new Label("").setParent(row);

				Div div = new Div();

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = 7764546565112266159L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller",
									FoundationCustomerPersonalCreateComposer.this);
							args.put("ind", idx);
							// Edit reopens the document dialog on the entry at the captured index.
							Search.addPersonalDocument(
									divCommonCustomerPersonalDocumentsCreate,
									args, modelDocumentList.get(idx));
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = -8691944268988686438L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									ListModelList lml = (ListModelList) gridDocumentResult
											.getModel();
									// Delete removes the entry at the captured index from the
									// grid's model and resets the counter for the re-render.
									lml.remove(idx);
									gridDocumentResult.setModel(lml);
									indexDocumentSearch = 0;
								}
							}
						});
				delete.setParent(div);
				div.appendChild(new Space());

				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = 1L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									CustomerDocument cb = (CustomerDocument) modelDocumentList
											.get(idx);
									if (cb.getUploadedFile() != null) {
										int indexFormat = cb.getFileName()
												.lastIndexOf(".");
										if (cb.getFileName() != null) {

											// Download sends the stored bytes under the document's
											// file name, with the text after the last dot as the
											// format.
											AMedia aMedia = new AMedia(
													cb.getFileName(),
													cb.getFileName().substring(
															indexFormat + 1),
													"application/file",
													cb.getUploadedFile());

											Filedownload.save(aMedia);

										}
									}
								}
							}
						});

				download.setParent(div);

				div.setParent(row);
				indexDocumentSearch = indexDocumentSearch + 1;
			}
		};
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// "Yes" on the statement confirmation builds a fresh argument map with getArg, so the
		// customer gets new ids, and opens the confirmation page.
		navigateTo(
				ResourceHelper
						.getFoundationResource("zul.foundationCustomerPersonalConfirm"),
				getArg(), winCommonCustomerPersonalTabCreate);
	}
}
