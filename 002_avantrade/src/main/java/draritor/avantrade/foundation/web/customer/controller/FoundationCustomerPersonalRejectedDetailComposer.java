/*
 * Loads a rejected personal-customer application into an editable ZK form and turns the edited
 * form into a new Customer for a confirmation page. doAfterCompose deserializes the Customer held
 * in the "AVMData" argument and fills the general info, identification, address, contact and
 * document sections from reference lookups. It then shows or hides rows according to the
 * application-type system parameter. Popups for identifications, documents, the questionnaire, RO
 * code and branch call back through the implemented interfaces, which update the grid models and
 * the salesId, branchId and scoreId fields. On save, doValidate must pass before getArg rebuilds a
 * Customer from the original identity fields plus the form values and hands it to the confirm
 * page, after a confirm dialog for statement type 1.
 */
package draritor.avantrade.foundation.web.customer.controller;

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
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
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
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.media.AMedia;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Filedownload;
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
 * Each popup opened here gets this composer under the "caller" key and reports back through the
 * matching doAfter method of the interface it relies on. The composer keeps the ids chosen in
 * those popups in fields until getArg copies them into the outgoing Customer.
 */
public class FoundationCustomerPersonalRejectedDetailComposer extends CommonComposer implements FoundationCustomerAddIdentificationInterface, FoundationCustomerAddAssessmentQuestionnaireInterface, FoundationCustomerAddDocumentInterface, FoundationCustomerSearchROCodeInterface, FoundationSearchBranchCodeCallerInterface {

	private static final long serialVersionUID = 8844005274866858164L;

	/**
	 * Wired window for this tab. Its parent must be an AbstractMainWindowRejected because
	 * doAfterCompose casts it. It is also the anchor for every navigateTo, backTo and search popup
	 * in this class.
	 */
	private Window winCommonCustomerPersonalTabRejected;
	private AbstractMainWindowRejected parent;

	private static final Logger log = LogManager.getLogger(FoundationCustomerPersonalRejectedDetailComposer.class);

	/**
	 * Key of the composer argument that holds the AVMApplicationData. Both doAfterCompose and
	 * getArg read the serialized Customer from it, and getArg passes it on unchanged to the
	 * confirm page.
	 */
	private static final String AVM_DATA = "AVMData";

	/**
	 * Compared with the lookup code stored under LISTBOX_ATTRIBUTE_VALUE on the selected
	 * marital-status item, not with the item value, which holds the lookup detail UUID.
	 */
	private static final String MARRIED_MARITAL_STATUS = "3";
	/**
	 * Attribute name under which lookup-driven list items keep their lookup code or score code.
	 * The item value is reserved for the id, so code-based checks such as the marital status test
	 * read this attribute instead.
	 */
	private static final String LISTBOX_ATTRIBUTE_VALUE = "listbox_value";

	private Listbox cmbCountry;

	private Textbox txtTIN;
	private Textbox txtBECNumber;

	private Label lblCifValue;
	private Textbox txtCifBank;
	private Label lblSid;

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
	private Listbox cmbCountryofNationality;

	private Listbox cmbCustomerSegment;
	private Textbox txtBranchCode;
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

	// interest
	// getLookupCategoryCheckBox
	private Vbox chkInterest;
	/**
	 * Holds the CustomerRiskProfile answers. getRiskProfile fills it from the loaded customer and
	 * doAfterAddAssessmentQuestionnaire replaces it after a new assessment. It stays null until
	 * one of those runs, and getArg iterates it to build the outgoing risk profiles.
	 */
	private ListModelList answerModelList;

	// getInterestOther
	private Checkbox chkOther;
	private Textbox txtOther;

	private Div divCommonCustomerPersonalGeneralInfoEdit;
	private Label npwpmandatory;

	private Listbox cmbSellingAgent;
	private Textbox txtSellingAgentName;
	private Radiogroup rgrCoolingOffRight;
	private Radiogroup rgrIsEmployee;
	private Textbox txtEmployeeId;
	private Label lblSACode;
	private Listbox cmbAssetOwner;
	private Listbox cmbStatementType;

	private Label errCountry;

	private Label errTIN;
	private Label errBankCifEmpty;
	private Label errFirstNameEmpty;
	private Label errGenderEmpty;
	private Label errPlaceOfBirthEmpty;
	private Label errDateOfBirthEmpty;
	private Label errDateOfBirthNoFuture;
	private Label errCitizenshipEmpty;
	private Label errCountryofNationalityEmpty;
	private Label errCustomerSegmentEmpty;
	private Label errBranchCodeEmpty;
	private Label errRoCodeEmpty;
	private Label errNpwpEmpty;
	private Label errRiskProfileEmpty;
	private Label errRiskProfileCustomerEmpty;
	private Label errRiskProfileCustomerValidation;
	private Label errInvPurposeEmpty;
	private Label errReligionEmpty;
	private Label errEducationalEmpty;
	private Label errMissingId;
	private Label errSellingAgentEmpty;
	private Label errIsEmployee;
	private Label errEmployeeIdEmpty;
	private Label notifEmployeeId;
	private Label errSpouseName;
	private Label notifSpouseName;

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

	private Textbox txtOrgName;
	private Listbox cmbJobTitle;
	private Listbox cmbProfession;
	private Listbox cmbIndustry;
	private DateboxRefined dtbEmploymentDate;

	private Label errResidentContactNoEmpty;
	private Label errMobileContactNoEmpty;
	private Label errEmailInvalid;
	private Label errEmailEmpty;

	private Div divCommonCustomerPesonalIdentificationEdit;
	private ListModelList modelIdList;
	private Grid gridIdentificationResult;

	private Div divCommonCustomerPersonalDocumentsEdit;
	private Grid gridDocumentResult;
	private ListModelList documentModelList;
	private Label errCommonError;

	/**
	 * Ids chosen outside the list boxes. salesId and branchId come from the stored customer, from
	 * applyConditionalAttribute or from the RO and branch popups. scoreId comes from the customer
	 * or the questionnaire, and saCode from getSACode. getArg writes all four into the new
	 * Customer.
	 */
	private UUID salesId = null;
	private UUID branchId = null;
	private UUID scoreId = null;
	private UUID saCode = null;

	/**
	 * Values for the asset owner and statement type items. They are stored as Integer item values,
	 * so getLabelValue returns them as Integer and getArg narrows them with shortValue.
	 */
	private static final int MYSELF = 1;
	private static final int REPRESENTING = 2;
	private static final int HARDCOPY = 1;
	private static final int E_STATEMENT = 2;

	/**
	 * Set by applyConditionalAttribute from the APPLICATION_TYPE system parameter. doValidate
	 * reads it for the custodian-only selling agent check. If parsing failed it keeps its default
	 * of 0, so neither mode-specific branch applies.
	 */
	private short appType;

	private Row rowSellingAgentCode;
	private Row rowSellingAgentName;
	private Row rowBranchCode;
	private Row rowBranchName;
	private Row rowROCode;
	private Row rowROName;
	private Row rowHoldMail;

	/**
	 * Replaced with a fresh Questionnaire each time btnAssess is clicked. getArg copies its id
	 * over the original customer's questionnaire id only when that id is non-null.
	 */
	private Questionnaire questionnaire = new Questionnaire();

	/**
	 * Country code preselected, and then locked, in the nationality list when the citizenship is
	 * WNI (see setCitizenship).
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");
	/**
	 * Cache for renderListboxCountry: countryList is loaded once, and countryListItem maps each
	 * country code to the Listitem built for it. COUNTRY_PS is the fallback key looked up when the
	 * requested code has no item.
	 */
	private List<Country> countryList = null;
	private HashMap<String, Listitem> countryListItem = new HashMap<String, Listitem>();
	private String COUNTRY_PS = "00";
	private Label errNpwpLength;
	private Label errNpwpFormat;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first because it wires the components and the arg map that every following line
		// reads.
		super.doAfterCompose(comp);

		// Registers this tab as the parent's resubmit window so the surrounding rejected-list
		// window can reach it.
		parent = (AbstractMainWindowRejected) winCommonCustomerPersonalTabRejected.getParent();
		parent.setWinResubmit(winCommonCustomerPersonalTabRejected);

		// ini terima via AVMData
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		// The application carries the customer in serialized form. It is cast to Customer here,
		// and a null result leaves the whole form unfilled.
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());

		Customer customer = (Customer) serializedObject;

		if (customer != null) {
			initGeneralInfo(customer);
			initIdentification(customer);
			initAddress(customer);
			initContact(customer);
			initDocuments(customer);

			// Runs after initGeneralInfo because in custodian mode it overwrites the branch and RO
			// fields and the hold mail selection that initGeneralInfo already set from the
			// customer.
			applyConditionalAttribute();
		}
	}

	/**
	 * Switches the form between modes by the APPLICATION_TYPE system parameter parsed as a short.
	 * In selling-agent mode the selling agent rows are hidden and the branch, RO and hold mail
	 * rows are shown. In custodian mode the reverse applies: the branch comes from the logged-in
	 * principal's context id, the RO from the first entry of getListSales, and hold mail is forced
	 * to the second radio. Any other code changes nothing, and parse or lookup failures are only
	 * logged.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				rowSellingAgentCode.setVisible(false);
				rowSellingAgentName.setVisible(false);
				rowBranchCode.setVisible(true);
				rowBranchName.setVisible(true);
				rowROCode.setVisible(true);
				rowROName.setVisible(true);
				rowHoldMail.setVisible(true);
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				rowSellingAgentCode.setVisible(true);
				rowSellingAgentName.setVisible(true);
				rowBranchCode.setVisible(false);
				rowBranchName.setVisible(false);

				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				// The branch is chosen from the authenticated principal's context id rather than
				// the customer's stored branch. branchId is only replaced when the returned branch
				// has an id, while the code and name fields are always overwritten.
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if (branch.getBranchId() != null) {
					branchId = branch.getBranchId();
				}
				txtBranchCode.setValue(branch.getBranchCode());
				txtBranchName.setValue(branch.getBranchName());

				rowROCode.setVisible(false);
				rowROName.setVisible(false);
				// The sales entry is the first one returned by getListSales, if any.
				List<?> salesList = referenceLookupEngine.getListSales();
				// With an empty sales list, the RO fields and salesId keep the values
				// initGeneralInfo set from the customer.
				if (!salesList.isEmpty()) {
					Sales sales = (Sales) salesList.get(0);
					if (sales.getSalesId() != null) {
						salesId = sales.getSalesId();
					}
					txtRoCode.setValue(sales.getSalesCode());
					txtRoName.setValue(sales.getSalesName());
				}

				rowHoldMail.setVisible(false);
				// Index 1 is the "No" radio, because initGeneralInfo adds the Yes radio first and
				// the No radio second.
				rgrHoldMail.setSelectedIndex(1);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Copies scalar customer fields into text, date and label components, then builds the fixed
	 * radio and list options in code and fills the lookup lists. Order matters: setMaritalStatus
	 * and setCitizenship read the selections made just before them. lblRiskProfile shows the name
	 * of getRiskProfileIdCustomer, while cmbRiskProfileCustomer is selected by getRiskProfileId,
	 * which is a separate field.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException {
		log.debug("initGeneralInfo");

		if (customer.getCif() != null) {
			lblCifValue.setValue(customer.getCif().toString());
		}
		txtCifBank.setValue(customer.getCifBank());
		lblSid.setValue(customer.getSid());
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
		lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileIdCustomer())); // Risk Profile Customer
		txtBECNumber.setValue(customer.getCardNo());

		/* Gender */
		Radio male = new Radio(Gender.MALE.getValue());
		male.setValue(String.valueOf(Gender.MALE.getCode()));
		male.setParent(rgrGender);

		Radio female = new Radio(Gender.FEMALE.getValue());
		female.setValue(String.valueOf(Gender.FEMALE.getCode()));
		female.setParent(rgrGender);

		// Gender is unboxed without a null check. Any code other than the male code selects the
		// female radio.
		if (customer.getGender().shortValue() == Gender.MALE.getCode()) {
			rgrGender.setSelectedItem(male);
		} else {
			rgrGender.setSelectedItem(female);
		}

		/* Employee ID */
		if (customer.getEmployeeId() != null)
			txtEmployeeId.setValue(customer.getEmployeeId());

		/* Danamon Employee Flag */
		Radio danamonEmployee = new Radio(DanamonEmployeeStatus.DANAMON_EMPLOYEE.getValue());
		danamonEmployee.setValue(String.valueOf(DanamonEmployeeStatus.DANAMON_EMPLOYEE.getCode()));
		danamonEmployee.setParent(rgrIsEmployee);

		Radio nonDanamonEmployee = new Radio(DanamonEmployeeStatus.NON_DANAMON_EMPLOYEE.getValue());
		nonDanamonEmployee.setValue(String.valueOf(DanamonEmployeeStatus.NON_DANAMON_EMPLOYEE.getCode()));
		nonDanamonEmployee.setParent(rgrIsEmployee);

		// The employee-flag selection only runs when gender is non-null. A null flag, or any flag
		// other than the employee code, selects the non-employee radio, disables txtEmployeeId and
		// hides its mandatory marker.
		if (customer.getGender() != null) {
			if (customer.getIsEmployee() != null && customer.getIsEmployee().shortValue() == DanamonEmployeeStatus.DANAMON_EMPLOYEE.getCode()) {
				rgrIsEmployee.setSelectedItem(danamonEmployee);
				txtEmployeeId.setDisabled(false);
				notifEmployeeId.setVisible(true);
			} else {
				rgrIsEmployee.setSelectedItem(nonDanamonEmployee);
				txtEmployeeId.setDisabled(true);
				notifEmployeeId.setVisible(false);
			}
		}

		/* Hold Mail */
		Radio holdmailYes = new Radio(HoldMail.YES.getValue());
		holdmailYes.setValue(String.valueOf(HoldMail.YES.getCode()));
		holdmailYes.setParent(rgrHoldMail);
		holdmailYes.setDisabled(true);

		Radio holdmailNo = new Radio(HoldMail.NO.getValue());
		holdmailNo.setValue(String.valueOf(HoldMail.NO.getCode()));
		holdmailNo.setParent(rgrHoldMail);
		holdmailNo.setDisabled(true);

		if (customer.getHoldMail().shortValue() == HoldMail.YES.getCode()) {
			rgrHoldMail.setSelectedItem(holdmailYes);
		} else {
			rgrHoldMail.setSelectedItem(holdmailNo);
		}

		/* Cooling off right */
		Radio CoolingOffRightYes = new Radio(CoolingOffRight.YES.getValue());
		CoolingOffRightYes.setValue(Short.toString(CoolingOffRight.YES.getCode()));
		CoolingOffRightYes.setParent(rgrCoolingOffRight);

		Radio CoolingOffRightNo = new Radio(CoolingOffRight.NO.getValue());
		CoolingOffRightNo.setValue(Short.toString(CoolingOffRight.NO.getCode()));
		CoolingOffRightNo.setParent(rgrCoolingOffRight);

		if (customer.getCoolingPeriodFlag() != null) {
			if (customer.getCoolingPeriodFlag().shortValue() == CoolingOffRight.YES.getCode()) {
				rgrCoolingOffRight.setSelectedItem(CoolingOffRightYes);
			} else {
				rgrCoolingOffRight.setSelectedItem(CoolingOffRightNo);
			}
		}

		/* Citizenship */
		Listitem wna = new Listitem(Citizenship.WNA.getValue());
		wna.setValue(String.valueOf(Citizenship.WNA.getCode()));
		wna.setParent(cmbCitizenship);

		Listitem wni = new Listitem(Citizenship.WNI.getValue());
		wni.setValue(String.valueOf(Citizenship.WNI.getCode()));
		wni.setParent(cmbCitizenship);
		if (customer.getCitizenship().shortValue() == Citizenship.WNA.getCode()) {
			cmbCitizenship.setSelectedItem(wna);
		} else {
			cmbCitizenship.setSelectedItem(wni);
		}

		// A missing TIN is shown as "-". getArg likewise writes "-" whenever the nationality is
		// not USA.
		if (customer.getTin() != null) {
			txtTIN.setValue(customer.getTin());
		} else {
			txtTIN.setValue("-");
		}

		// getBranchById returns null after showing the notify page on a lookup error. In that case
		// branchId and the branch fields stay empty.
		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null) {
			branchId = branch.getBranchId();
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
		}

		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null) {
			salesId = sales.getSalesId();
			txtRoCode.setValue(sales.getSalesCode());
			txtRoName.setValue(sales.getSalesName());
		}
		// Starts as the customer's stored score. It changes only when a questionnaire returns
		// answers.
		scoreId = customer.getRiskProfileIdCustomer();

		getLookupCategory(LookupCategory.SALUTATION, cmbSalutation, customer.getSalutation());
		getLookupCategory(LookupCategory.MARITAL_STATUS, cmbMaritalStatus, customer.getMaritalStatus());
		getLookupCategory(LookupCategory.EDUCATIONAL_BACKGROUND, cmbEducationalBackground, customer.getEducationBackground());
		getLookupCategory(LookupCategory.RELIGION, cmbReligion, customer.getReligion());
		getLookupCategory(LookupCategory.CUSTOMER_SEGMENT, cmbCustomerSegment, customer.getSegment());
		setCustomerRiskProfile(customer);
		getLookupCategory(LookupCategory.INVESTMENT_PURPOSE, cmbInvPurpose, customer.getInvestmentPurpose());
		getLookupCategory(LookupCategory.SOURCE_OF_FUNDS, cmbSourceOfIncome, customer.getFundSource());
		getLookupCategory(LookupCategory.ANNUAL_INCOME_PERSONAL, cmbTotalIncomeAnnum, customer.getIncome());
		// Builds one checkbox per interest lookup and ticks those that match the customer's stored
		// interest types. A null interest list leaves every box unticked.
		getLookupCategoryCheckBox(LookupCategory.INTEREST, chkInterest, customer.getCustomerInterests());

		if (customer.getCustomerInterests() != null) {
			getInterestOther(customer.getCustomerInterests());
		}

		getRiskProfile(customer.getCustomerRiskProfiles());
		setMaritalStatus();
		setSellingAgent(customer.getSellingAgentId());

		// Must follow the citizenship selection above, because setCitizenship reads
		// cmbCitizenship's selected label to decide how to fill and lock the nationality list.
		setCitizenship(customer.getCountryCode());

		getSACode(LookupCategory.SINVEST_SA_CODE);
		getAssetOwner(customer.getAssetOwner());
		getLookupCategoryStatement(LookupCategory.STATEMENT_TYPE, cmbStatementType, customer.getStatementType());
		setEmail();
	}

	/**
	 * Loads the lookup category and uses only its first entry. Its value becomes the lblSACode
	 * text and its detail id becomes saCode, which getArg copies into the customer. On a lookup
	 * error the notify page is opened first.
	 */
	private void getSACode(LookupCategory lookupCategory) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabRejected);
		}
		LookupDetail lookupDetail = new LookupDetail();
		if (lookupDetailList != null) {
			lookupDetail = lookupDetailList.get(0);
		}

		lblSACode.setValue(lookupDetail.getLookupValue());
		saCode = lookupDetail.getLookupDtlId();
	}

	/**
	 * Lists every Score: the item value is the score id and the LISTBOX_ATTRIBUTE_VALUE attribute
	 * is the score code. The item whose id equals customer.getRiskProfileId() is selected. Errors
	 * are only logged, which leaves the list partly or wholly empty.
	 */
	private void setCustomerRiskProfile(Customer customer) {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		try {
			List<Score> scores = customerEngine.getAllScore();
			for (Score score : scores) {
				Listitem listitem = new Listitem();
				listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, score.getScoreCode());
				listitem.setValue(score.getScoreId());
				listitem.setLabel(score.getScoreName());
				listitem.setParent(cmbRiskProfileCustomer);
				if (listitem != null && customer.getRiskProfileId().equals(score.getScoreId())) {
					cmbRiskProfileCustomer.setSelectedItem(listitem);
				}
			}
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Rebuilds cmbCountry from all countries, with each alpha-3 code as the item value. It selects
	 * the country whose short name equals the customer's short name.
	 */
	private void getCountry(Customer customer) throws DraritorException {
		cmbCountry.getItems().clear();
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<Country> countryList = referenceLookupEngine.getCountries();
		for (Country country : countryList) {
			Listitem listitem = new Listitem();
			listitem.setValue(country.getAlpha3Code());
			listitem.setLabel(country.getShortName());
			listitem.setParent(cmbCountry);
			if (customer.getShortName().equals(country.getShortName())) {
				cmbCountry.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Each item's value is the whole SellingAgent, so getArg and onSelect$cmbSellingAgent can cast
	 * it back to read the id, code and display name. The agent whose id matches is selected and
	 * its display name is shown. A lookup error is only logged and leaves the list unfilled.
	 */
	private void setSellingAgent(UUID sellingAgentId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<SellingAgent> sellingAgents = null;
		try {
			sellingAgents = referenceLookupEngine.getSellingAgents();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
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
	 * The grid's model is modelIdList itself. The edit, delete and add callbacks change that same
	 * list by index, and getArg later reads it as the customer's identifications.
	 */
	private void initIdentification(Customer customer) {
		modelIdList = new ListModelList();
		if (customer.getCustomerIds() != null)
			modelIdList.addAll(customer.getCustomerIds());
		gridIdentificationResult.setModel(modelIdList);
		gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
	}

	/**
	 * Makes one pass over the addresses to fill the text fields and collect each type's country,
	 * province and city codes; a later address of the same type overwrites an earlier one. It then
	 * builds the three cascading lists for each address type. The addresses list must be non-null
	 * because it is iterated directly.
	 */
	private void initAddress(Customer customer) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<CustomerAddress> addressList = customer.getCustomerAddresses();

		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerPersonalTabRejected);
		}

		// Codes start as empty strings rather than null because the render methods call
		// countryCode.equals, provinceCode.equals and cityCode.equals on them.
		String legalCountry = "";
		String legalState = "";
		String legalCity = "";
		String mailCountry = "";
		String mailState = "";
		String mailCity = "";
		String homeCountry = "";
		String homeState = "";
		String homeCity = "";

		for (CustomerAddress customerAddress : addressList) {
			log.debug("customerAddress : " + customerAddress.getAddressType() + ", " + customerAddress.getLine1());
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				log.debug("LEGAL_ADDRESS");
				txtLadrLine1.setValue(customerAddress.getLine1());
				txtLadrLine2.setValue(customerAddress.getLine2());
				txtLadrLine3.setValue(customerAddress.getLine3());
				txtLadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null) {
					legalCountry = customerAddress.getCountry();
				}

				if (customerAddress.getProvince() != null) {
					legalState = customerAddress.getProvince();
				}

				if (customerAddress.getCity() != null) {
					legalCity = customerAddress.getCity();
				}

				txtLadrPostalCode.setValue(customerAddress.getPostalCode());
			}

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				log.debug("MAILING_ADDRESS");
				txtMadrLine1.setValue(customerAddress.getLine1());
				txtMadrLine2.setValue(customerAddress.getLine2());
				txtMadrLine3.setValue(customerAddress.getLine3());
				txtMadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null) {
					mailCountry = customerAddress.getCountry();
				}

				if (customerAddress.getProvince() != null) {
					mailState = customerAddress.getProvince();
				}

				if (customerAddress.getCity() != null) {
					mailCity = customerAddress.getCity();
				}

				txtMadrPostalCode.setValue(customerAddress.getPostalCode());
			}

			if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				log.debug("HOME_ADDRESS");
				txtHadrLine1.setValue(customerAddress.getLine1());
				txtHadrLine2.setValue(customerAddress.getLine2());
				txtHadrLine3.setValue(customerAddress.getLine3());
				txtHadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null) {
					homeCountry = customerAddress.getCountry();
				}

				if (customerAddress.getProvince() != null) {
					homeState = customerAddress.getProvince();
				}

				if (customerAddress.getCity() != null) {
					homeCity = customerAddress.getCity();
				}

				txtHadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}

		// Each type is rendered country, then province, then city. Provinces are queried by the
		// collected country code and cities by the province code, so an empty code yields a list
		// holding only the placeholder.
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
	 * Only contacts of the CUSTOMER_CONTACT type fill the preference lists, phone numbers and
	 * email. If several match, the text fields keep the last one's values. The employment status
	 * and the job, profession and industry lists come from the customer itself.
	 */
	private void initContact(Customer customer) {
		txtOrgName.setValue(customer.getOrgName());
		dtbEmploymentDate.setValue(customer.getEmploymentDate());

		for (CustomerContact contact : customer.getCustomerContacts()) {
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == contact.getContactType().shortValue()) {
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
		getEmploymentStatus(cmbEmploymentStatus, customer);
		getLookupCategory(LookupCategory.JOB_TITLE, cmbJobTitle, customer.getJobTitle());
		getLookupCategory(LookupCategory.PROFESSION, cmbProfession, customer.getProfession());
		getLookupCategory(LookupCategory.INDUSTRY_TYPE, cmbIndustry, customer.getIndustryType());
	}

	/**
	 * documentModelList wraps the customer's document list, and the document renderer and the add
	 * and edit callbacks address it by row index.
	 */
	private void initDocuments(Customer customer) {
		List<CustomerDocument> doc = customer.getCustomerDocuments();
		documentModelList = new ListModelList(doc);
		gridDocumentResult.setModel(documentModelList);
		gridDocumentResult.setRowRenderer(createDocumentGridRowRenderer());
	}

	/**
	 * Returns the score name for the id, or an empty string when the score is missing or any
	 * exception is thrown, which is then logged.
	 */
	private String getScoreDescription(UUID scoreId) {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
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
	 * Public because the anonymous row renderers call it to turn an id-type or document-type UUID
	 * into its display value. A missing detail or a lookup error gives an empty string.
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
	 * Only the first call loads the countries and builds the items (placeholder first) into the
	 * given listbox, recording each item in countryListItem. Later calls skip the rebuild and only
	 * select from that map, so the cache is tied to the first listbox passed, here
	 * cmbCountryofNationality. The item for countryCode is selected when it exists, otherwise the
	 * item mapped to COUNTRY_PS.
	 */
	private void renderListboxCountry(Listbox listbox, String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		if (countryList == null) {
			try {
				countryList = referenceLookupEngine.getCountries();
			} catch (DraritorException e) {
				Map<String, Object> argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerPersonalTabRejected);
			}

			listbox.getChildren().clear();

			Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
			pleaseSelect.setParent(listbox);
			for (Country country : countryList) {
				Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
				listitem.setParent(listbox);
				countryListItem.put(country.getCountryCode(), listitem);
			}
		}

		if (countryCode != null && countryListItem.get(countryCode) != null)
			listbox.setSelectedItem(countryListItem.get(countryCode));
		else
			listbox.setSelectedItem(countryListItem.get(COUNTRY_PS));
	}

	/**
	 * Clears the listbox and adds a "please select" item at index 0, then one item per country
	 * with its country code as the value. countryCode must be non-null; an empty string selects
	 * nothing.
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
	 * Fetches the states of countryCode and rebuilds the listbox with a placeholder at index 0. On
	 * a lookup error the notify page opens and the list keeps only the placeholder. The state
	 * whose code equals provinceCode is selected, and an empty provinceCode selects no state.
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<State> stateList = new ArrayList<State>();
		try {
			stateList = referenceLookupEngine.getStates(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerPersonalTabRejected);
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
	 * Same pattern as the province list, keyed by province code. It is called with empty codes to
	 * reset the city list to just its placeholder.
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<City> cityList = new ArrayList<City>();
		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerPersonalTabRejected);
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
	 * Returns null, after logging and opening the notify page, when the branch lookup throws.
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
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabRejected);
		}
		return branch;
	}

	/**
	 * Returns null, after logging and opening the notify page, when the sales lookup throws.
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
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabRejected);
		}
		return sales;
	}

	/**
	 * Appends one item per lookup detail to whatever the listbox already holds: the value is the
	 * detail UUID, the LISTBOX_ATTRIBUTE_VALUE attribute is the lookup code and the label is the
	 * lookup value. It selects the item whose id equals lookupDtlId; a null id leaves the
	 * selection untouched.
	 */
	private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox, UUID lookupDtlId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabRejected);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);

			if (lookupDtlId != null && lookupDtlId.equals(lookupDetail.getLookupDtlId())) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Each checkbox's value is the lookup detail id as a string, which getArg turns back into a
	 * UUID with UUID.fromString. A box is ticked when any stored interest has that id as its
	 * interest type.
	 */
	private void getLookupCategoryCheckBox(LookupCategory lookupCategory, Vbox box, List<CustomerInterest> customerInterests) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabRejected);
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
	 * An interest with no interest type but with an other value is the free-text entry. Finding
	 * one ticks chkOther, fills txtOther and enables it.
	 */
	private void getInterestOther(List<CustomerInterest> customerInterests) {
		for (CustomerInterest interest : customerInterests) {
			if (interest.getInterestType() == null) {
				if (interest.getOtherValue() != null) {
					chkOther.setChecked(true);
					txtOther.setValue(interest.getOtherValue());
					txtOther.setDisabled(false);
				}
			}
		}
	}

	/**
	 * Uses the first profile's last updated date for lblLastAssess and keeps the whole list as the
	 * answers passed to the questionnaire and to getArg. A null or empty list leaves the label
	 * empty, which later fails validation check 17.
	 */
	private void getRiskProfile(List<CustomerRiskProfile> customerRiskProfiles) {
		if (customerRiskProfiles != null && customerRiskProfiles.size() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			CustomerRiskProfile customerRiskProfile = customerRiskProfiles.get(0);
			log.debug("lblLastAssess : " + customerRiskProfile.getLastUpdatedDate());
			lblLastAssess.setValue(sdf.format(customerRiskProfile.getLastUpdatedDate()));
			answerModelList = new ListModelList(customerRiskProfiles);
		}
	}

	/*
	 * ** * ** Identification ** * ** *
	 */
	private int indexIdSearch;

	/**
	 * Resets the counter when the renderer is created, so the first row rendered gets index 0.
	 */
	protected SerializableRowRenderer createIdGridRowRenderer() {
		indexIdSearch = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8191961784663021553L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId ci) {
				// Captured once per row so the edit, delete and download listeners address the
				// same model entry after the counter has moved on.
				final int idx = indexIdSearch;
				new Label(ci.getIdNumber()).setParent(row);
				new Label(ci.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(ci.getIdType())).setParent(row);

				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				Label issuedDateLabel = new Label();
				if (ci.getIssuedDate() != null)
					issuedDateLabel.setValue(sdf.format(ci.getIssuedDate()));
				issuedDateLabel.setParent(row);

				Label expiredDateLabel = new Label();
				if (ci.getExpiredDate() != null)
					expiredDateLabel.setValue(sdf.format(ci.getExpiredDate()));
				expiredDateLabel.setParent(row);

				Div div = new Div();

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 8402718456353352678L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Opens the identification popup on the row's CustomerId with "ind"
							// set to the row index. The popup returns through
							// doAfterAddPersonalIdentification, which replaces that entry in
							// place.
							CustomerId cb = (CustomerId) modelIdList.get(idx);
							Search.addPersonalIdentification(divCommonCustomerPesonalIdentificationEdit, getArgs(), cb);
						}
					}

					private Map<String, Object> getArgs() {
						Map<String, Object> argData = new HashMap<String, Object>();
						argData.put("caller", FoundationCustomerPersonalRejectedDetailComposer.this);
						argData.put("ind", idx);
						return argData;
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -2864020901484765638L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// The grid model is the same list as modelIdList, so removing by idx
							// also removes the entry getArg will submit. The counter is reset so
							// that the re-render renumbers the remaining rows from 0.
							ListModelList lml = (ListModelList) gridIdentificationResult.getModel();
							lml.remove(idx);
							gridIdentificationResult.setModel(lml);
							indexIdSearch = 0;
						}
					}
				});
				delete.setParent(div);
				div.appendChild(new Space());

				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							CustomerId cb = (CustomerId) modelIdList.get(idx);
							if (cb.getUploadedFile() != null) {
								// The extension is the text after the last dot: "scan.pdf" gives
								// "pdf". A name with no dot gives lastIndexOf -1, so substring(0)
								// returns the whole name.
								int indexFormat = cb.getFileName().lastIndexOf(".");
								if (cb.getFileName() != null) {
									// Sends the stored bytes to the browser as a download under
									// the file's own name.
									AMedia aMedia = new AMedia(cb.getFileName(), cb.getFileName().substring(indexFormat + 1), "application/file", cb.getUploadedFile());
									Filedownload.save(aMedia);
								}
							}
						}
					}
				});
				download.setParent(div);

				div.setParent(row);

				// Advanced after each row so the next rendered row captures the next model index.
				indexIdSearch++;
			}
		};
	}

	/**
	 * *** ** DOCUMENT
	 * **********************************************************************
	 * *******************************
	 */

	private int indexDocumentSearch = 0;

	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		indexDocumentSearch = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -734750180337418648L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument doc) {
				// Row index into documentModelList, fixed for this row's listeners.
				final int idx = indexDocumentSearch;
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(doc.getDocumentNo()).setParent(row);
				new Label(doc.getDocumentName()).setParent(row);
				new Label(getLookupValue(doc.getDocumentType())).setParent(row);
				// A missing issued date still adds an empty label so that the columns stay
				// aligned.
				if (doc.getIssuedDate() != null) {
					new Label(sdf.format(doc.getIssuedDate())).setParent(row);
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
							// Passes the model entry at idx to the document popup with "ind" =
							// idx, so doAfterAddDocument overwrites that entry.
							Search.addPersonalDocument(divCommonCustomerPersonalDocumentsEdit, getArgs(), documentModelList.get(idx));
						}
					}

					private Map<String, Object> getArgs() {
						Map<String, Object> argData = new HashMap<String, Object>();
						argData.put("caller", FoundationCustomerPersonalRejectedDetailComposer.this);
						argData.put("ind", idx);
						return argData;
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 6273211778768892401L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Removes the entry from the grid model, which is documentModelList,
							// and restarts the counter before the grid re-renders.
							ListModelList lml = (ListModelList) gridDocumentResult.getModel();
							lml.remove(idx);
							gridDocumentResult.setModel(lml);
							indexDocumentSearch = 0;
						}
					}
				});
				delete.setParent(div);
				div.appendChild(new Space());

				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							CustomerDocument cb = (CustomerDocument) documentModelList.get(idx);
							if (cb.getUploadedFile() != null) {
								// Same extension rule as the identification download: the text
								// after the last dot, or the whole name when there is none.
								int indexFormat = cb.getFileName().lastIndexOf(".");
								if (cb.getFileName() != null) {
									AMedia aMedia = new AMedia(cb.getFileName(), cb.getFileName().substring(indexFormat + 1), "application/file", cb.getUploadedFile());
									Filedownload.save(aMedia);
								}
							}
						}
					}
				});
				download.setParent(div);

				div.setParent(row);

				indexDocumentSearch++;
			}
		};
	}

	/**
	 * ************************ popup search ********************************* *******
	 */
	public void onClick$btnIdentificationAdd(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("caller", this);
		arg.put("ind", -1);
		arg.put("customerIds", modelIdList);
		CustomerId object = new CustomerId();
		Search.addPersonalIdentification(divCommonCustomerPesonalIdentificationEdit, arg, object);
	}

	@Override
	public void doAfterAddPersonalIdentification(Integer idx, CustomerId object) {
		// A negative index appends the object only when it has an id number; otherwise nothing
		// changes. A new random identification id is assigned, and a fresh renderer resets the row
		// counter. A non-negative index replaces the entry at that position and restarts
		// numbering.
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

	/*
	 * *****************************************************************************
	 * **** ** DOCUMENT
	 * ******************************************************************
	 * ************************************
	 */

	public void onClick$btnDocumentAdd(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("caller", this);
		arg.put("ind", -1);
		CustomerDocument object = new CustomerDocument();
		Search.addPersonalDocument(divCommonCustomerPersonalDocumentsEdit, arg, object);
	}

	@Override
	public void doAfterAddDocument(Integer idx, CustomerDocument doc) {
		// New documents are kept only when they have a name. They get a random document id and the
		// BooleanStatus No delete status. Editing an existing document replaces the entry at idx
		// and resets the row counter.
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
	 * ************************ popup assessment questionnaire
	 * ********************************* *******
	 */
	public void onClick$btnAssess(Event e) {
		log.debug("onClick$btnAssess");
		Map<String, Object> args = new HashMap<String, Object>();
		questionnaire = new Questionnaire();
		args.put("questionnaire", questionnaire);
		if (answerModelList != null && answerModelList.size() > 0) {
			args.put("customerRiskProfileList", answerModelList);
		}
		args.put("caller", this);

		Score score = new Score();

		Search.addAssessmentQuestionnaire(divCommonCustomerPersonalGeneralInfoEdit, args, score);
	}

	@Override
	public void doAfterAddAssessmentQuestionnaire(Map<String, Object> args, Score score) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		List<CustomerRiskProfile> customerRiskProfileList = (List<CustomerRiskProfile>) args.get("customerRiskProfileList");
		List<Answer> answerList = (List<Answer>) args.get("answer");

		if (answerList != null) {
			customerRiskProfileList.get(0).setCreatedDate(new Date());
			answerModelList = new ListModelList(customerRiskProfileList);
			scoreId = score.getScoreId();
			lblRiskProfile.setValue(score.getScoreName());
			lblLastAssess.setValue(sdf.format(new java.util.Date()));
		}

	}

	/**
	 * ************************ popup search Ro Code
	 * ********************************* *******
	 */
	public void onClick$btnSearchRoCode(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("caller", this);

		Sales sales = new Sales();

		Search.searchROCode(winCommonCustomerPersonalTabRejected, args, sales);
	}

	@Override
	public void doAfterSearchROCode(Sales sales) {
		// Each field, including salesId, is overwritten only when the selected Sales supplies a
		// non-null value.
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
	 * Opens the branch search with a blank Branch; the choice comes back through
	 * doAfterSelectBranch.
	 */
	public void onClick$btnSearchBranchCode(Event event) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("caller", this);
		Branch branch = new Branch();

		Search.searchBranchCode(winCommonCustomerPersonalTabRejected, args, branch);
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		// Only non-null branch values replace the current code, name and branchId.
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
	 * ************************ copying ADDRESS ********************************* *******
	 */
	public void onCheck$chkSameLegalAddress(Event e) {
		if (chkSameLegalAddress.isChecked()) {
			txtHadrLine1.setValue(txtLadrLine1.getValue());
			txtHadrLine2.setValue(txtLadrLine2.getValue());
			txtHadrLine3.setValue(txtLadrLine3.getValue());
			txtHadrLine4.setValue(txtLadrLine4.getValue());
			txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());

			if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
				cmbHadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
				renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(), "");
			}

			if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0 && cmbHadrCountry.getSelectedItem() != null) {
				cmbHadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
			}

			if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0 && cmbHadrProvince.getSelectedItem() != null) {
				renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity.getSelectedItem().getValue().toString());
			} else {
				// Without a legal city, the home city list is reset to just its placeholder.
				renderListboxCities(cmbHadrCity, "", "");
			}
		}
	}

	/**
	 * Same position-based copy, from the home address to the mailing address, when the box becomes
	 * checked.
	 */
	public void onCheck$chkSameHomeAddress(Event e) {
		if (chkSameHomeAddress.isChecked()) {
			txtMadrLine1.setValue(txtHadrLine1.getValue());
			txtMadrLine2.setValue(txtHadrLine2.getValue());
			txtMadrLine3.setValue(txtHadrLine3.getValue());
			txtMadrLine4.setValue(txtHadrLine4.getValue());
			txtMadrPostalCode.setValue(txtHadrPostalCode.getValue());

			if (cmbHadrCountry.getSelectedItem() != null && cmbHadrCountry.getSelectedIndex() > 0) {
				cmbMadrCountry.setSelectedIndex(cmbHadrCountry.getSelectedIndex());
				renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
			}

			if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0 && cmbHadrCountry.getSelectedItem() != null) {
				cmbMadrProvince.setSelectedIndex(cmbHadrProvince.getSelectedIndex());
			}

			if (cmbHadrCity.getSelectedItem() != null && cmbHadrCity.getSelectedIndex() > 0 && cmbHadrProvince.getSelectedItem() != null) {
				renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), cmbHadrCity.getSelectedItem().getValue().toString());
			} else {
				renderListboxCities(cmbMadrCity, "", "");
			}
		}
	}

	/**
	 * Picking a home country rebuilds its provinces. Choosing the placeholder, index 0, resets the
	 * provinces. Cities are always reset because they depend on the province that was just
	 * replaced.
	 */
	public void onSelect$cmbHadrCountry(Event e) {

		if (cmbHadrCountry.getSelectedItem() != null && cmbHadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxProvinces(cmbHadrProvince, "", "");
		}

		renderListboxCities(cmbHadrCity, "", "");
	}

	/**
	 * Rebuilds home cities for the chosen province, or empties them when the placeholder is
	 * chosen.
	 */
	public void onSelect$cmbHadrProvince(Event e) {
		if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbHadrCity, "", "");
		}
	}

	/**
	 * Legal-address cascade: same rules as the home country handler.
	 */
	public void onSelect$cmbLadrCountry(Event e) {
		if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbLadrProvince, cmbLadrCountry.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxProvinces(cmbLadrProvince, "", "");
		}

		renderListboxCities(cmbLadrCity, "", "");
	}

	/**
	 * Legal cities follow the chosen legal province.
	 */
	public void onSelect$cmbLadrProvince(Event e) {
		if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbLadrCity, "", "");
		}
	}

	/**
	 * Mailing-address cascade: same rules as the home country handler.
	 */
	public void onSelect$cmbMadrCountry(Event e) {
		if (cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxProvinces(cmbMadrProvince, "", "");
		}

		renderListboxCities(cmbMadrCity, "", "");
	}

	/**
	 * Mailing cities follow the chosen mailing province.
	 */
	public void onSelect$cmbMadrProvince(Event e) {
		if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbMadrCity, "", "");
		}
	}

	/**
	 * ************************ Button other INTEREST ************************* *******
	 */
	public void onCheck$chkOther(Event event) {
		// Unchecking clears the free text and disables it, so getArg adds no "other" interest.
		if (chkOther.isChecked()) {
			txtOther.setDisabled(false);
		} else {
			txtOther.setValue(null);
			txtOther.setDisabled(true);
		}
	}

	/**
	 * ************************ Back and Save ********************************* *******
	 */
	public void onClick$btnBack(Event event) {
		// Returns to the parent's rejected-list window, leaving this tab's edits unsent.
		backTo(parent.getWinRejectedList(), winCommonCustomerPersonalTabRejected);
	}

	/**
	 * The statement type value is the Integer parsed from its lookup code by
	 * getLookupCategoryStatement, and it stays 0 when the first item is selected. After
	 * validation, a value of 1 asks for confirmation first, and confirmDialogDoYes then opens the
	 * confirm page. Any other value goes straight to the confirm page with getArg's arguments.
	 */
	public void onClick$btnSave(Event event) throws DraritorException {
		Integer selectedStatementType = 0;
		if (cmbStatementType.getSelectedIndex() > 0) {
			selectedStatementType = (Integer) cmbStatementType.getSelectedItem().getValue();
		}

		if (doValidate()) {
			if (selectedStatementType.equals(1)) {
				Map<String, Object> map = new HashMap<String, Object>();
				showConfirmDialog(CommonFns.getLabel("msg.common.customer.confirmation.statement"), map);
			} else {
				navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerPersonalConfirm"), getArg(), winCommonCustomerPersonalTabRejected);
			}
		}
	}

	/**
	 * Runs every check without stopping early, so each error label is shown or hidden on every
	 * save. The result is false when any check fails, and errCommonError is then made visible. The
	 * ComponentValidation helpers take the error label along with the component being checked.
	 */
	public boolean doValidate() throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		boolean flag = true;

		// general info
		// cek 1
		if (ComponentValidation.isEmptyTextbox(txtCifBank, errBankCifEmpty)) {
			flag = false;
		}
		log.debug(flag);
		// cek 2
		if (ComponentValidation.isEmptyTextbox(txtFirstName, errFirstNameEmpty)) {
			flag = false;
		}
		log.debug(flag);
		// cek 3
		if (ComponentValidation.isEmptyRadio(rgrIsEmployee, errIsEmployee)) {
			flag = false;
		}
		log.debug(flag);
		// cek 4
		if (rgrIsEmployee.getSelectedItem() != null) {
			if (rgrIsEmployee.getSelectedItem().getValue().equals(String.valueOf(DanamonEmployeeStatus.DANAMON_EMPLOYEE.getCode()))) {
				if (ComponentValidation.isEmptyTextbox(txtEmployeeId, errEmployeeIdEmpty)) {
					flag = false;
				}
			}
		}
		// cek 5
		if (ComponentValidation.isEmptyRadio(rgrGender, errGenderEmpty)) {
			flag = false;
		}
		log.debug(flag);
		// cek 6
		if (ComponentValidation.isEmptyTextbox(txtPlaceOfBirth, errPlaceOfBirthEmpty)) {
			flag = false;
		}
		// cek 7
		if (ComponentValidation.isEmptyDatebox(dtbDateOfBirth, errDateOfBirthEmpty)) {
			flag = false;
			log.debug(flag);
		} else {
			if (ComponentValidation.isFuture(dtbDateOfBirth, errDateOfBirthNoFuture)) {
				flag = false;
			}
			log.debug(flag);
		}
		// cek 8
		if (ComponentValidation.isEmptyCombobox(cmbCitizenship, errCitizenshipEmpty)) {
			flag = false;
		}
		log.debug(flag);
		// cek 9
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			if (ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgentEmpty)) {
				flag = false;
			}
		}
		// cek 10
		String selectedCitizenship = "";
		if (cmbCitizenship.getSelectedIndex() > 0)
			selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
		errCountryofNationalityEmpty.setVisible(false);
		if (cmbCitizenship.getSelectedItem().getLabel().equals(Citizenship.WNI.getValue())) {
			if (ComponentValidation.isEmptyTextbox(txtNpwp, errNpwpEmpty)) {
				flag = false;
			}
		} else {
			errNpwpEmpty.setVisible(false);
			if (ComponentValidation.isEmptyCombobox(cmbCountryofNationality, errCountryofNationalityEmpty)) {
				flag = false;
			}
			log.debug(flag);
		}
		// cek 11
		if (cmbCountryofNationality.getSelectedItem() != null) {
			if (cmbCountryofNationality.getSelectedItem().getValue().equals("USA")) {
				if (ComponentValidation.isEmptyTextbox(txtTIN, errTIN)) {
					flag = false;
				}
			}
		}
		// cek 12
		if (ComponentValidation.isEmptyCombobox(cmbCustomerSegment, errCustomerSegmentEmpty)) {
			flag = false;
		}
		log.debug(flag);
		// cek 13
		if (ComponentValidation.isEmptyCombobox(cmbReligion, errReligionEmpty)) {
			flag = false;
		}
		log.debug(flag);
		// cek 14
		if (ComponentValidation.isEmptyCombobox(cmbEducationalBackground, errEducationalEmpty)) {
			flag = false;
		}
		log.debug(flag);
		// cek 15
		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty)) {
			flag = false;
		}
		// cek 16
		if (ComponentValidation.isEmptyTextbox(txtRoCode, errRoCodeEmpty)) {
			flag = false;
		}
		log.debug(flag);
		// cek 17
		if (ComponentValidation.isEmptyLabel(lblLastAssess, errRiskProfileEmpty)) {
			flag = false;
		}
		// cek 18
		if (ComponentValidation.isEmptyCombobox(cmbRiskProfileCustomer, errRiskProfileCustomerEmpty)) {
			flag = false;
		}
		// cek 19
		if (ComponentValidation.isEmptyCombobox(cmbInvPurpose, errInvPurposeEmpty)) {
			flag = false;
		}
		log.debug("[doValidate] flag general info: " + flag);

		// address info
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

		// The postal code of each of the three addresses must be numeric, checked after the empty
		// checks above.
		if (!ComponentValidation.isNumberOnly(txtLadrPostalCode, errLadrPostalCodeNumericOnly)) {
			flag = false;
		}

		if (!ComponentValidation.isNumberOnly(txtHadrPostalCode, errHadrPostalCodeNumericOnly)) {
			flag = false;
		}

		if (!ComponentValidation.isNumberOnly(txtMadrPostalCode, errMadrPostalCodeNumericOnly)) {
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

		// contact info
		if (ComponentValidation.isEmptyTextbox(txtResidentContactNo, errResidentContactNoEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtMobileContactNo, errMobileContactNoEmpty)) {
			flag = false;
		}

		if (!ComponentValidation.isEmail(txtEmail, errEmailInvalid)) {
			flag = false;
		}

		// The office number is optional. When the phone check passes and the field is empty, its
		// error label is hidden.
		if (!ComponentValidation.isPhoneNo(txtOfficeContactNo, errOfficeContactNumericOnly)) {
			flag = false;
		} else {
			if (txtOfficeContactNo.getValue().equals("")) {
				errOfficeContactNumericOnly.setVisible(false);
			}
		}

		if (!ComponentValidation.isPhoneNo(txtResidentContactNo, errResidentContactNumericOnly)) {
			flag = false;
		}

		if (!ComponentValidation.isNumberOnly(txtMobileContactNo, errMobileContactNumericOnly)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtEmail, errEmailEmpty)) {// email
			flag = false;
		}
		log.debug("[doValidate] flag contact: " + flag);

		// Documents
		LookupDetail lookupDetailWni = referenceLookupEngine.getLookupByCode("NID");
		LookupDetail lookupDetailWna = referenceLookupEngine.getLookupByCode("PAS");

		UUID idTypeWni = null;
		UUID idTypeWna = null;

		boolean idFlag = false;
		boolean idUploadFlag = true;

		if (lookupDetailWni != null) {
			idTypeWni = lookupDetailWni.getLookupDtlId();
		}

		if (lookupDetailWna != null) {
			idTypeWna = lookupDetailWna.getLookupDtlId();
		}

		// cek 20
		if (cmbMaritalStatus.getSelectedItem() != null && cmbMaritalStatus.getSelectedIndex() > 0) {
			if (cmbMaritalStatus.getSelectedItem().getAttribute(LISTBOX_ATTRIBUTE_VALUE).equals(MARRIED_MARITAL_STATUS)) {
				if (ComponentValidation.isEmptyTextbox(txtSpouseName, errSpouseName)) {
					flag = false;
				}
			}
		}
		List<CustomerId> customerIdList = modelIdList;
		// WNI customers need at least one identification of the NID type. Any other citizenship
		// needs one of the PAS type with an uploaded file. Only the first PAS entry found decides
		// the upload check because of the break: if the first of two passports has no file, the
		// upload error shows even when the second has one.
		if (cmbCitizenship.getSelectedIndex() > 0 && cmbCitizenship.getSelectedItem().getLabel().equals(Citizenship.WNI.getValue())) {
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
					if (custId.getUploadedFile() != null) {
						idUploadFlag = true;
					} else {
						idUploadFlag = false;
					}
					break;
				}
			}
			if (!idFlag) {
				errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missingpassportid"));
				errMissingId.setVisible(true);
				flag = false;
			} else if (!idUploadFlag) {
				errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missinguploadfile"));
				errMissingId.setVisible(true);
				flag = false;
			} else {
				errMissingId.setVisible(false);
			}
		}

		// cek 21 npwp wni
		errNpwpLength.setVisible(false);
		errNpwpFormat.setVisible(false);
		if (selectedCitizenship.equals(Citizenship.WNI.getValue())) {
			if (ComponentValidation.isEmptyTextbox(txtNpwp, errNpwpEmpty)) {
				flag = false;
			}
			if (txtNpwp.getValue().length() < 16) {
				flag = false;
				errNpwpLength.setVisible(true);
			}
			if (!txtNpwp.getValue().matches("[0-9]+")) {
				flag = false;
				errNpwpFormat.setVisible(true);
				log.debug("flag txtNpwp 3: " + flag);
			}
		}

		log.debug("[doValidate] flag: " + flag);

		errCommonError.setVisible(!flag);

		return flag;
	}

	/**
	 * Re-applies the email marker whenever the statement type changes.
	 */
	public void onSelect$cmbStatementType(Event e) throws DraritorException {
		setEmail();
	}

	/**
	 * Makes the email mandatory marker visible in every case, whatever the statement type.
	 */
	private void setEmail() {
		emailmandatory.setVisible(true);
	}

	/**
	 * Builds the confirm page arguments, including a new Customer. Identity fields such as the
	 * customer id, type, CIF, SID, delete status and questionnaire id come from the customer
	 * deserialized again from the AVMData argument. Everything else comes from the form.
	 * Addresses, the contact and interests get new random ids, and identifications and documents
	 * are numbered 1 to n in list order. Display labels for the nationality, asset owner,
	 * statement type and SA code are added for the confirm page.
	 */
	private Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.editconfirmtitle"));
		args.put("confirmComposer", "draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalRejectedConfirmComposer");

		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);

		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());

		Customer oldCustomer = (Customer) serializedObject;

		Customer customer = new Customer();
		customer.setCustomerId(oldCustomer.getCustomerId());
		customer.setCustomerType(oldCustomer.getCustomerType());

		customer.setCif(oldCustomer.getCif());
		customer.setQuestionnaireId(oldCustomer.getQuestionnaireId());
		customer.setDeleteStatus(oldCustomer.getDeleteStatus());
		customer.setCifBank(txtCifBank.getValue());
		customer.setSid(oldCustomer.getSid());

		customer.setCardNo(txtBECNumber.getValue());

		if (cmbSalutation.getSelectedItem() != null && cmbSalutation.getSelectedIndex() > 0) {
			customer.setSalutation((UUID) cmbSalutation.getSelectedItem().getValue());
		}
		customer.setFirstName(txtFirstName.getValue());
		customer.setMiddleName(txtMiddleName.getValue());
		customer.setLastName(txtLastName.getValue());

		if (rgrIsEmployee.getSelectedItem() != null)
			customer.setIsEmployee(Short.parseShort(rgrIsEmployee.getSelectedItem().getValue()));
		customer.setEmployeeId(txtEmployeeId.getValue());

		if (rgrGender.getSelectedItem() != null) {
			customer.setGender(Short.parseShort(rgrGender.getSelectedItem().getValue()));
		}
		customer.setBirthPlace(txtPlaceOfBirth.getValue());
		customer.setBirthDate(DateUtil.getDateOnly(dtbDateOfBirth.getValue()));

		// cmbMaritalStatus vs txtSpouseName
		if (cmbMaritalStatus.getSelectedItem() != null && cmbMaritalStatus.getSelectedIndex() > 0) {
			customer.setMaritalStatus((UUID) cmbMaritalStatus.getSelectedItem().getValue());
		}

		customer.setSpouseName(txtSpouseName.getValue());
		customer.setSpouseDateOfBirth(DateUtil.getDateOnly(dtbSpouseDateBirth.getValue()));
		if (cmbEducationalBackground.getSelectedItem() != null && cmbEducationalBackground.getSelectedIndex() > 0) {
			customer.setEducationBackground((UUID) cmbEducationalBackground.getSelectedItem().getValue());
		}
		if (cmbSellingAgent.getSelectedItem() != null && cmbSellingAgent.getSelectedIndex() > 0) {
			SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			customer.setSellingAgentId(sa.getSellingAgentId());
			customer.setSellingAgentCode(sa.getSellingAgentCode());
			customer.setSellingAgentName(sa.getDisplayName());
		}
		if (cmbReligion.getSelectedItem() != null && cmbReligion.getSelectedIndex() > 0) {
			customer.setReligion((UUID) cmbReligion.getSelectedItem().getValue());
		}
		customer.setDescription(txtDescription.getValue());
		customer.setMotherMaidenName(txtMotherName.getValue());
		if (cmbCitizenship.getSelectedItem() != null && cmbCitizenship.getSelectedIndex() > 0) {
			customer.setCitizenship(Short.parseShort(cmbCitizenship.getSelectedItem().getValue().toString()));
		}

		// Nationality items carry String country codes, so "value" is read as a String. The label
		// is passed separately for display.
		Map countryofNationality = getLabelValue(cmbCountryofNationality);
		args.put("countryofNationalityLabel", countryofNationality.get("label"));
		String countryCode = (String) countryofNationality.get("value");
		customer.setCountryCode(countryCode);

		// The TIN is kept only when the nationality value is USA; otherwise it is stored as "-".
		if (cmbCountryofNationality.getSelectedItem() != null && cmbCountryofNationality.getSelectedIndex() > 0 && cmbCountryofNationality.getSelectedItem().getValue().equals("USA")) {
			customer.setTin(txtTIN.getValue().toString());
		} else {
			customer.setTin("-");
		}
		if (cmbCustomerSegment.getSelectedItem() != null && cmbCustomerSegment.getSelectedIndex() > 0) {
			customer.setSegment((UUID) cmbCustomerSegment.getSelectedItem().getValue());
		}
		customer.setSalesId(salesId);
		customer.setBranchId(branchId);
		if (rgrHoldMail.getSelectedItem() != null) {
			customer.setHoldMail(Short.parseShort(rgrHoldMail.getSelectedItem().getValue()));
		}
		// Keeps the original customer's questionnaire id unless the current Questionnaire object
		// has one of its own.
		if (questionnaire.getQuestionnaireId() != null) {
			customer.setQuestionnaireId(questionnaire.getQuestionnaireId());
		}
		customer.setTaxIdNo(txtNpwp.getValue());
		customer.setRiskProfileIdCustomer(scoreId);
		customer.setCustomerInterests(new ArrayList<CustomerInterest>());

		// Interest dyna generated
		List<Checkbox> checkboxList = chkInterest.getChildren();
		for (Checkbox checkbox : checkboxList) {
			log.debug("checkbox : " + checkbox.isChecked() + ", " + checkbox.getLabel() + ", " + checkbox.getValue());
			if (checkbox.isChecked()) {
				CustomerInterest interest = new CustomerInterest();
				interest.setIntCustId(UUID.randomUUID());
				interest.setInterestType(UUID.fromString(checkbox.getValue()));
				customer.getCustomerInterests().add(interest);
			}
		}
		// The free-text interest is stored with no interest type, which is the shape
		// getInterestOther looks for when the form is loaded again.
		if (chkOther.isChecked()) {
			CustomerInterest interest = new CustomerInterest();
			interest.setIntCustId(UUID.randomUUID());
			interest.setOtherValue(txtOther.getValue());
			customer.getCustomerInterests().add(interest);
		}

		if (cmbRiskProfileCustomer.getSelectedItem() != null && cmbRiskProfileCustomer.getSelectedIndex() > 0) {
			customer.setRiskProfileId((UUID) cmbRiskProfileCustomer.getSelectedItem().getValue());
		}
		if (cmbInvPurpose.getSelectedItem() != null && cmbInvPurpose.getSelectedIndex() > 0) {
			customer.setInvestmentPurpose((UUID) cmbInvPurpose.getSelectedItem().getValue());
		}
		if (cmbSourceOfIncome.getSelectedItem() != null && cmbSourceOfIncome.getSelectedIndex() > 0) {
			customer.setFundSource((UUID) cmbSourceOfIncome.getSelectedItem().getValue());
		}

		// The employment status is matched by comparing the selected label with the resource text
		// of each status, the same text getEmploymentStatus used to build the items.
		if (cmbEmploymentStatus.getSelectedItem() != null && cmbEmploymentStatus.getSelectedIndex() > 0) {
			if (cmbEmploymentStatus.getSelectedItem().getLabel().equals(ResourceHelper.getFoundationResource(EmploymentStatus.EMPLOYEE.getValue()))) {
				customer.setEmployementStatus(EmploymentStatus.EMPLOYEE.getCode());
			} else if (cmbEmploymentStatus.getSelectedItem().getLabel().equals(ResourceHelper.getFoundationResource(EmploymentStatus.NON_EMPLOYEE.getValue()))) {
				customer.setEmployementStatus(EmploymentStatus.NON_EMPLOYEE.getCode());
			}
		}
		if (cmbTotalIncomeAnnum.getSelectedItem() != null && cmbTotalIncomeAnnum.getSelectedIndex() > 0) {
			customer.setIncome((UUID) cmbTotalIncomeAnnum.getSelectedItem().getValue());
		}
		if (rgrCoolingOffRight.getSelectedItem() != null) {
			customer.setCoolingPeriodFlag(Short.parseShort(rgrCoolingOffRight.getSelectedItem().getValue()));
		}

		// The asset owner value is an Integer (MYSELF or REPRESENTING), narrowed to short. With no
		// selection, getLabelValue returns an empty map and the field stays unset.
		Map assetOwner = getLabelValue(cmbAssetOwner);
		args.put("assetOwnerLabel", assetOwner.get("label"));
		Integer assetOwnerValue = (Integer) assetOwner.get("value");
		if (assetOwnerValue != null) {
			customer.setAssetOwner(assetOwnerValue.shortValue());
		}

		// The statement type is an Integer parsed from its lookup code; with no selection the
		// field is left unset.
		Map statementType = getLabelValue(cmbStatementType);
		args.put("statementTypeLabel", statementType.get("label"));
		Integer statementTypeValue = (Integer) statementType.get("value");
		if (statementTypeValue != null) {
			customer.setStatementType(statementTypeValue.shortValue());
		}

		args.put("lblSaCode", lblSACode.getValue());
		customer.setSaCode(saCode);

		List<CustomerAddress> customerAddressList = new ArrayList<CustomerAddress>();
		CustomerAddress legalAddress = new CustomerAddress();
		legalAddress.setAddressId(UUID.randomUUID());
		legalAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
		legalAddress.setLine1(txtLadrLine1.getValue());
		legalAddress.setLine2(txtLadrLine2.getValue());
		legalAddress.setLine3(txtLadrLine3.getValue());
		legalAddress.setLine4(txtLadrLine4.getValue());
		if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
			legalAddress.setCountry(cmbLadrCountry.getSelectedItem().getValue().toString());
		}

		if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
			legalAddress.setProvince(cmbLadrProvince.getSelectedItem().getValue().toString());
		}

		if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0) {
			legalAddress.setCity(cmbLadrCity.getSelectedItem().getValue().toString());
		}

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
		if (cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0) {
			mailingAddress.setCountry(cmbMadrCountry.getSelectedItem().getValue().toString());
		}
		if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) {
			mailingAddress.setProvince(cmbMadrProvince.getSelectedItem().getValue().toString());
		}
		if (cmbMadrCity.getSelectedItem() != null && cmbMadrCity.getSelectedIndex() > 0) {
			mailingAddress.setCity(cmbMadrCity.getSelectedItem().getValue().toString());
		}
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
		if (cmbHadrCountry.getSelectedItem() != null && cmbHadrCountry.getSelectedIndex() > 0) {
			homeAddress.setCountry(cmbHadrCountry.getSelectedItem().getValue().toString());
		}

		if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0) {
			homeAddress.setProvince(cmbHadrProvince.getSelectedItem().getValue().toString());
		}

		if (cmbHadrCity.getSelectedItem() != null && cmbHadrCity.getSelectedIndex() > 0) {
			homeAddress.setCity(cmbHadrCity.getSelectedItem().getValue().toString());
		}

		homeAddress.setPostalCode(txtHadrPostalCode.getValue());
		homeAddress.setDeleteStatus(BooleanStatus.No.getCode());

		customerAddressList.add(homeAddress);
		customer.setCustomerAddresses(customerAddressList);

		CustomerContact customerContact = new CustomerContact();
		customerContact.setContactId(UUID.randomUUID());
		customerContact.setResidentPhoneNo(txtResidentContactNo.getValue());
		customerContact.setMobilePhoneNo(txtMobileContactNo.getValue());
		customerContact.setOfficePhoneNo(txtOfficeContactNo.getValue());
		customerContact.setFaxNo(txtFaxNo.getValue());
		customerContact.setEmailAddress(txtEmail.getValue());
		if (cmbPreferContact.getSelectedItem() != null && cmbPreferContact.getSelectedIndex() > 0) {
			customerContact.setPreferredContact((UUID) cmbPreferContact.getSelectedItem().getValue());
		}

		if (cmbContactTime.getSelectedItem() != null && cmbContactTime.getSelectedIndex() > 0) {
			log.debug("cmbContactTime : " + cmbContactTime.getSelectedItem().getValue());
			customerContact.setPreferredContactTime(UUID.fromString(cmbContactTime.getSelectedItem().getValue().toString()));
		}

		if (cmbContactLanguage.getSelectedItem() != null && cmbContactLanguage.getSelectedIndex() > 0) {
			log.debug("cmbContactLanguage: " + cmbContactLanguage.getSelectedItem().getValue());
			customerContact.setPreferredLanguage(UUID.fromString(cmbContactLanguage.getSelectedItem().getValue().toString()));
		}

		if (cmbPreferMedia.getSelectedItem() != null && cmbPreferMedia.getSelectedIndex() > 0) {
			log.debug("cmbPreferMedia: " + cmbPreferMedia.getSelectedItem().getLabel());
			customerContact.setPreferredContactMedia((UUID) cmbPreferMedia.getSelectedItem().getValue());
		}

		if (cmbPreferEvent.getSelectedItem() != null && cmbPreferEvent.getSelectedIndex() > 0) {
			customerContact.setPreferredContactEvent((UUID) cmbPreferEvent.getSelectedItem().getValue());
		}

		customer.setOrgName(txtOrgName.getValue());
		if (cmbJobTitle.getSelectedItem() != null && cmbJobTitle.getSelectedIndex() > 0) {
			customer.setJobTitle((UUID) cmbJobTitle.getSelectedItem().getValue());
		}
		if (cmbProfession.getSelectedItem() != null && cmbProfession.getSelectedIndex() > 0) {
			customer.setProfession((UUID) cmbProfession.getSelectedItem().getValue());
		}
		if (cmbIndustry.getSelectedItem() != null && cmbIndustry.getSelectedIndex() > 0) {
			customer.setIndustryType((UUID) cmbIndustry.getSelectedItem().getValue());
		}
		customer.setEmploymentDate(DateUtil.getDateOnly(dtbEmploymentDate.getValue()));

		customerContact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());

		List<CustomerContact> customerContacts = new ArrayList<CustomerContact>();

		customerContact.setDeleteStatus(Status.Active.getCode());
		customerContact.setFirstName(txtFirstName.getValue());
		log.debug("check : " + customerContact.getPreferredContactTime() + ", " + customerContact.getPreferredLanguage());
		customerContacts.add(customerContact);

		customer.setCustomerContacts(customerContacts);

		List<CustomerId> customerIdList = modelIdList;
		customer.setCustomerIds(new ArrayList<CustomerId>());
		// Sequence numbers start at 1 and follow the grid order. The entries are the model objects
		// themselves, so their seq values are set in place.
		long seq = 1;
		for (CustomerId custId : customerIdList) {
			custId.setSeq(seq);
			customer.getCustomerIds().add(custId);
			seq += 1;
		}

		List<CustomerDocument> customerDocumentList = documentModelList;
		customer.setCustomerDocuments(new ArrayList<CustomerDocument>());
		seq = 1;
		for (CustomerDocument customerDocument : customerDocumentList) {
			customerDocument.setSeq(seq);
			customer.getCustomerDocuments().add(customerDocument);
			seq += 1;
		}

		// Each risk profile is stamped with the original customer id before being attached to the
		// new customer.
		List<CustomerRiskProfile> customerRiskProfiles = answerModelList;
		customer.setCustomerRiskProfiles(new ArrayList<CustomerRiskProfile>());
		for (CustomerRiskProfile customerRiskProfile : customerRiskProfiles) {
			log.debug("customerRiskProfile : " + customerRiskProfile.getAnswerId());
			customerRiskProfile.setCustomerId(customer.getCustomerId());
			customer.getCustomerRiskProfiles().add(customerRiskProfile);
		}

		// The new customer and the unchanged AVMData go to the confirm composer named above.
		args.put("customer", customer);
		AVMApplicationData data = (AVMApplicationData) arg.get(AVM_DATA);
		args.put("AVMData", data);

		return args;
	}

	/**
	 * Returns an empty map when nothing is selected (index -1). Otherwise the map holds the
	 * selected label, plus "value" only when the item value is a String or an Integer. For
	 * example, a statement item with value 2 gives label plus 2; an item holding a UUID gives only
	 * the label.
	 */
	private Map getLabelValue(Listbox combo) {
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

	/**
	 * ************************ Event ************************* *******
	 */
	public void onSelect$cmbMaritalStatus(Event e) {
		setMaritalStatus();
	}

	/**
	 * Enables the spouse name and spouse birth date, and shows the mandatory marker, only when the
	 * selected item's lookup code equals MARRIED_MARITAL_STATUS. With no selection, or the item at
	 * index 0, both fields are disabled.
	 */
	private void setMaritalStatus() {
		if (cmbMaritalStatus.getSelectedItem() != null && cmbMaritalStatus.getSelectedIndex() > 0) {
			if (cmbMaritalStatus.getSelectedItem().getAttribute(LISTBOX_ATTRIBUTE_VALUE).equals(MARRIED_MARITAL_STATUS)) {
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

	public void onCheck$rgrIsEmployee(Event e) {
		setIsEmployee();
	}

	/**
	 * txtEmployeeId is editable only while the employee-code radio is selected; otherwise it is
	 * disabled and its marker is hidden.
	 */
	private void setIsEmployee() {
		if (rgrIsEmployee.getSelectedItem() != null) {
			if (rgrIsEmployee.getSelectedItem().getValue().equals(String.valueOf(DanamonEmployeeStatus.DANAMON_EMPLOYEE.getCode()))) {
				txtEmployeeId.setDisabled(false);
				notifEmployeeId.setVisible(true);
			} else {
				txtEmployeeId.setDisabled(true);
				notifEmployeeId.setVisible(false);
			}
		} else {
			txtEmployeeId.setDisabled(true);
			notifEmployeeId.setVisible(false);
		}
	}

	public void onSelect$cmbCitizenship(Event e) throws DraritorException {
		setCitizenship(null);
	}

	/**
	 * For WNI, the nationality list is set to DEFAULT_COUNTRY_CODE and locked, and the NPWP marker
	 * is shown. Otherwise the list is unlocked and preselected with the given code; the null
	 * passed by the select handler falls back to the COUNTRY_PS item in renderListboxCountry.
	 */
	private void setCitizenship(String countryCode) {
		String selectedCitizenship = "";
		if (cmbCitizenship.getSelectedIndex() > 0)
			selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();

		if (selectedCitizenship.equals(Citizenship.WNI.getValue())) {
			npwpmandatory.setVisible(true);
			renderListboxCountry(cmbCountryofNationality, DEFAULT_COUNTRY_CODE);
			cmbCountryofNationality.setDisabled(true);
		} else {
			npwpmandatory.setVisible(false);
			renderListboxCountry(cmbCountryofNationality, countryCode);
			cmbCountryofNationality.setDisabled(false);
		}
	}

	/**
	 * Appends the two fixed asset owner options and selects the one matching the stored code. A
	 * null or unknown code leaves both unselected.
	 */
	private void getAssetOwner(Short assetOwner) {
		Listitem listitem1 = new Listitem();
		listitem1.setValue(MYSELF);
		listitem1.setLabel(CommonFns.getLabel("lbl.sinvest.assetowner.myself"));
		listitem1.setParent(cmbAssetOwner);

		Listitem listitem2 = new Listitem();
		listitem2.setValue(REPRESENTING);
		listitem2.setLabel(CommonFns.getLabel("lbl.sinvest.assetowner.representing"));
		listitem2.setParent(cmbAssetOwner);

		if (assetOwner != null && assetOwner.intValue() == MYSELF) {
			listitem1.setSelected(true);
		} else if (assetOwner != null && assetOwner.intValue() == REPRESENTING) {
			listitem2.setSelected(true);
		}
	}

	@SuppressWarnings("unused")
	private void getStatementType(Short statementType) {
		Listitem listitem1 = new Listitem();
		listitem1.setValue(HARDCOPY);
		listitem1.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy"));
		listitem1.setParent(cmbStatementType);

		Listitem listitem2 = new Listitem();
		listitem2.setValue(E_STATEMENT);
		listitem2.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.estatement"));
		listitem2.setParent(cmbStatementType);

		if (statementType != null && statementType.intValue() == HARDCOPY) {
			listitem1.setSelected(true);
		} else if (statementType != null && statementType.intValue() == E_STATEMENT) {
			listitem2.setSelected(true);
		}
	}

	/**
	 * Adds the employee and non-employee options, labelled from resources and valued by their
	 * codes, and selects the one equal to the customer's stored status. A null status leaves both
	 * unselected.
	 */
	private void getEmploymentStatus(Listbox listbox, Customer customer) {
		Listitem listitem = new Listitem();

		listitem.setValue(EmploymentStatus.EMPLOYEE.getCode());
		listitem.setLabel(ResourceHelper.getFoundationResource(EmploymentStatus.EMPLOYEE.getValue()));
		listitem.setParent(listbox);
		if (customer.getEmployementStatus() != null) {
			if (customer.getEmployementStatus().equals(EmploymentStatus.EMPLOYEE.getCode())) {
				cmbEmploymentStatus.setSelectedItem(listitem);
			}
		}

		listitem = new Listitem();
		listitem.setValue(EmploymentStatus.NON_EMPLOYEE.getCode());
		listitem.setLabel(ResourceHelper.getFoundationResource(EmploymentStatus.NON_EMPLOYEE.getValue()));
		listitem.setParent(listbox);
		if (customer.getEmployementStatus() != null) {
			if (customer.getEmployementStatus().equals(EmploymentStatus.NON_EMPLOYEE.getCode())) {
				cmbEmploymentStatus.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Makes the BEC number writable only when the chosen segment's UUID equals the lookup id for
	 * code EMR. A missing segment value or missing lookup makes it read-only.
	 */
	public void onSelect$cmbCustomerSegment(Event e) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		UUID customerSegmentId = null;

		customerSegmentId = (UUID) cmbCustomerSegment.getSelectedItem().getValue();

		LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("EMR");

		if (customerSegmentId != null && lookupDetail != null) {
			if (customerSegmentId.equals(lookupDetail.getLookupDtlId())) {
				// set BEC number to be writable
				txtBECNumber.setReadonly(false);
			} else {
				// set BEC number to be readonly
				txtBECNumber.setReadonly(true);
			}
		} else {
			// set BEC number to be readonly
			txtBECNumber.setReadonly(true);
		}
	}

	/**
	 * Index 0 clears the name. Any later item shows the display name of the SellingAgent stored as
	 * that item's value.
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

	/**
	 * Unlike getLookupCategory, the item value is the lookup code parsed as an Integer, so the
	 * code must be numeric text. The stored short is compared as text with the lookup code: a
	 * stored 2 selects the item whose code is "2".
	 */
	private void getLookupCategoryStatement(LookupCategory lookupCategory, Listbox listbox, Short lookupCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabRejected);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
			listitem.setValue(Integer.valueOf(lookupDetail.getLookupCode()));
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);

			if (lookupCode != null && lookupCode.toString().equals(lookupDetail.getLookupCode().toString())) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerPersonalConfirm"), getArg(), winCommonCustomerPersonalTabRejected);
	}
}
