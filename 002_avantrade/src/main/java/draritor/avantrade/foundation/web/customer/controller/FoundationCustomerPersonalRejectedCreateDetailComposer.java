/*
 * Shows a previously rejected personal-customer application so it can be corrected and
 * resubmitted. doAfterCompose deserializes the Customer stored in the AVM application data. It
 * then fills the general-info, identification, address, contact and document sections, and finally
 * switches rows on or off by application type. Popups for identifications, documents and the risk
 * assessment call back into this composer, which updates the shared grid models and index
 * counters. On save, doValidate must pass before getArg builds a fresh Customer from the form and
 * hands it to the confirmation page.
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
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.foundation.model.domain.Document;
import draritor.avantrade.foundation.model.domain.LookupDetail;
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
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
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
 * ZK composer for the rejected-personal-customer window. It implements the three caller interfaces
 * so the identification, document and assessment popups opened through Search can hand their
 * results back via the doAfterAdd… callbacks.
 */
public class FoundationCustomerPersonalRejectedCreateDetailComposer extends CommonComposer implements
FoundationCustomerAddIdentificationInterface, FoundationAddDocumentCallerInterface, FoundationAddCustomerAssessmentCallerInterface{
	private static final long serialVersionUID = -4107786985692381098L;
	//Auto wired from composer
	private AbstractMainWindowRejected parent;
	/**
	 * Root window of this page. Its parent is cast to AbstractMainWindowRejected and given this
	 * window as the resubmit target, and every notify or confirm navigation uses it as the owner.
	 */
	private Window winPersonalRejectedCreate;
	
	private static final Logger log = LogManager.getLogger(FoundationCustomerPersonalRejectedCreateDetailComposer.class);

	// Constants
	private static final String AVM_DATA = "AVMData";

	// Components
	private Listbox cmbCountry;
	private Textbox txtTIN;
	private Textbox txtBECNumber;
	private Label lblCifValue;
	private Textbox txtCifBank;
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
	private Label lblRiskProfile;
	private Label lblLastAssess;
	private Listbox cmbInvPurpose;
	private Listbox cmbSourceOfIncome;
	private Listbox cmbTotalIncomeAnnum;
	private Listbox cmbEmploymentStatus;
	private DateboxRefined dtbSpouseDateBirth;
	private Vbox chkInterest;
	/**
	 * Risk-profile answers for the customer, set by getRiskProfile on load or by
	 * doAfterAddAssessmentQuestionnaire after a new assessment. They are handed to the assessment
	 * popup and copied into the saved customer by getArg.
	 */
	private ListModelList answerModelList;
	private Checkbox chkOther;
	private Textbox txtOther;	
	private Div divCommonCustomerPersonalGeneralInfoEdit;
	private Listbox cmbSellingAgent;
	private Textbox txtSellingAgentName;
	private Radiogroup rgrCoolingOffRight;
	
	//Error Constraint Components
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
	private Label errInvPurposeEmpty;
	private Label errReligionEmpty;
	private Label errEducationalEmpty;
	/**
	 * Marker label that onSelect$cmbCitizenship shows only when the selected citizenship label is
	 * "WNI".
	 */
	private Label npwpmandatory;
	private Label errMissingId;
	private Label errSellingAgentEmpty;
	
	//----------- Address Components -------------------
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

	//Contact Components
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
	
	//Constraint Error for Address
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
	
	private Label errLadrPostalCodeNumericOnly;
	private Label errHadrPostalCodeNumericOnly;
	private Label errMadrPostalCodeNumericOnly;
	private Label errOfficeContactNumericOnly;
	private Label errMobileContactNumericOnly;
	private Label errResidentContactNumericOnly;
	private Label errLadrCityEmpty;
	private Label errMadrCityEmpty;
	private Label errHadrCityEmpty;
	
	
	//Contact Constraint Error
	private Label errResidentContactNoEmpty;
	private Label errMobileContactNoEmpty;
	private Label errEmailInvalid;
	
	// Identification Components
	private Div divCommonCustomerPesonalIdentificationEdit;
	/**
	 * Backing list for the identification grid. Row edit and delete links address entries by
	 * position in this list, and getArg reads it to number and save the identifications.
	 */
	private ListModelList modelIdList;
	private Grid gridIdentificationResult;
	
	//Document Components
	private Div divCommonCustomerPersonalDocumentsEdit;
	private Grid gridDocumentResult;
	/**
	 * Backing list for the document grid, built from the customer's documents and extended or
	 * replaced through doAfterAddPersonalDocument.
	 */
	private ListModelList documentModelList;

	/**
	 * Sales and branch ids carried into the saved customer. They are set from the loaded customer
	 * in initGeneralInfo and may be overwritten by the custodian branch of
	 * applyConditionalAttribute.
	 */
	private UUID salesId =null;
	private UUID branchId = null;
	
	/**
	 * Risk-profile score id written to the saved customer. It starts from the loaded customer and
	 * is replaced when a new assessment returns a score with an id.
	 */
	private UUID scoreId = null;
	/**
	 * Application type read from the system parameter. It stays 0 if applyConditionalAttribute
	 * never ran or failed to parse, and doValidate uses it to decide whether a selling agent is
	 * required.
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
	// row counter used while rendering the identification grid
	private int indexIdSearch;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Registers this window with the enclosing rejected-main-window so that window can reach
		// it for resubmission; the cast requires the parent to be an AbstractMainWindowRejected.
		parent = (AbstractMainWindowRejected) winPersonalRejectedCreate.getParent();
		parent.setWinResubmit(winPersonalRejectedCreate);

		// The caller passes the application record under the "AVMData" key. Its serialized payload
		// is the Customer as it was submitted, and getArg deserializes it again later to recover
		// the fields the form does not edit.
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
        Customer customer = (Customer) serializedObject;
        
		// Order matters here. initGeneralInfo creates the hold-mail radios that
		// applyConditionalAttribute later selects by index, and applyConditionalAttribute may
		// overwrite the branch and RO fields that initGeneralInfo filled. With a null customer
		// nothing is initialised and appType stays 0.
		if (customer != null) {
			initGeneralInfo(customer);
			initIdentification(customer);
			initAddress(customer);
			initContact(customer);
			initDocuments(customer);
			applyConditionalAttribute();
		}
	}
	
	/**
	 * Shows or hides rows by the APPLICATION_TYPE system parameter. For the selling-agent type the
	 * branch, RO and hold-mail rows show and the selling-agent rows hide. For the custodian type
	 * the reverse holds, and branch, RO and hold mail are filled automatically instead of taken
	 * from the customer. Any other type changes nothing.
	 */
	private void applyConditionalAttribute(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// The parameter value is parsed as a short. A non-numeric value throws
			// NumberFormatException, which is logged below, leaving appType at its default and
			// every row as declared in the page.
			appType=Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				rowSellingAgentCode.setVisible(false);
				rowSellingAgentName.setVisible(false);
				rowBranchCode.setVisible(true);
				rowBranchName.setVisible(true);
				rowROCode.setVisible(true);
				rowROName.setVisible(true);
				rowHoldMail.setVisible(true);
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()){
				rowSellingAgentCode.setVisible(true);
				rowSellingAgentName.setVisible(true);
				rowBranchCode.setVisible(false);
				rowBranchName.setVisible(false);
				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				// In custodian mode the branch comes from the logged-in principal's context id,
				// not from the customer. Its code and name replace whatever initGeneralInfo
				// loaded, and branchId is only overwritten when the branch actually has an id.
				Branch branch =  engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if (branch.getBranchId() != null) {
					branchId=branch.getBranchId();
				}
				txtBranchCode.setValue(branch.getBranchCode());
				txtBranchName.setValue(branch.getBranchName());
				
				rowROCode.setVisible(false);
				rowROName.setVisible(false);	
				// The RO is the first entry of getListSales(), if any.
				List<Sales> salesList = referenceLookupEngine.getListSales();
				if (!salesList.isEmpty()) {
					Sales sales = salesList.get(0);
					if (sales.getSalesId() != null) {
						salesId=sales.getSalesId();
					}
					txtRoCode.setValue(sales.getSalesCode());
					txtRoName.setValue(sales.getSalesName());
				}
				rowHoldMail.setVisible(false);
				// Index 1 is the second radio added by initGeneralInfo, the HoldMail.NO one, so
				// custodian applications always save hold mail as NO regardless of the loaded
				// value.
				rgrHoldMail.setSelectedIndex(1);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(),e);
		} catch (DraritorException e) {
			log.error(e.getMessage(),e);
		}
	}

	/**
	 * Fills the general-information section from the loaded customer. It builds the gender,
	 * hold-mail, cooling-off and citizenship choices in code and loads each lookup listbox from
	 * its lookup category with the customer's value preselected. It also fills the branch, RO,
	 * interests, risk profile and selling agent.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException {
		log.debug("initGeneralInfo");

		try {
			// A failure loading countries is only printed, so the rest of the section is still
			// filled even if the country list stays with just its placeholder.
			getCountry(customer);
		} catch (DraritorException e1) {
			e1.printStackTrace();
		}
		// getCif() is dereferenced directly, so the loaded customer must carry a CIF or this line
		// throws.
		lblCifValue.setValue(customer.getCif().toString());
		txtCifBank.setValue(customer.getCifBank());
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
		// Shows the score name for the stored risk-profile id, or an empty label when the score
		// cannot be found or loading fails (see getScoreDescription).
		lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));
		txtBECNumber.setValue(customer.getCardNo());
		
		//initialize gender radio button
		Radio male = new Radio(Gender.MALE.getValue());
		male.setValue(String.valueOf(Gender.MALE.getCode()));
		male.setParent(rgrGender);
		Radio female = new Radio(Gender.FEMALE.getValue());
		female.setValue(String.valueOf(Gender.FEMALE.getCode()));
		female.setParent(rgrGender);
		if(customer.getGender() == Gender.MALE.getCode()){
			rgrGender.setSelectedItem(male);
		}else{
			rgrGender.setSelectedItem(female);
		}

		//intialize hold mail
		Radio holdmailYes = new Radio(HoldMail.YES.getValue());
		holdmailYes.setValue(String.valueOf(HoldMail.YES.getCode()));
		holdmailYes.setParent(rgrHoldMail);
		holdmailYes.setDisabled(true);
		
		

		Radio holdmailNo = new Radio(HoldMail.NO.getValue());
		holdmailNo.setValue(String.valueOf(HoldMail.NO.getCode()));
		holdmailNo.setParent(rgrHoldMail);
		holdmailNo.setDisabled(true);
		
		if( customer.getHoldMail() == HoldMail.YES.getCode()){
			rgrHoldMail.setSelectedItem(holdmailYes);
		}else{
			rgrHoldMail.setSelectedItem(holdmailNo);
		}
		
		//intialize cooling off right
		
		Radio CoolingOffRightYes = new Radio(CoolingOffRight.YES.getValue());
		CoolingOffRightYes.setValue(Short.toString(CoolingOffRight.YES.getCode()));
		CoolingOffRightYes.setParent(rgrCoolingOffRight);

		Radio CoolingOffRightNo = new Radio(CoolingOffRight.NO.getValue());
		CoolingOffRightNo.setValue(Short.toString(CoolingOffRight.NO.getCode()));
		CoolingOffRightNo.setParent(rgrCoolingOffRight);

		// A null cooling-period flag leaves neither radio selected. getArg then skips the flag,
		// because it only reads a selected item.
		if( customer.getCoolingPeriodFlag()!=null){
			if ( customer.getCoolingPeriodFlag() == CoolingOffRight.YES.getCode()) {
				rgrCoolingOffRight.setSelectedItem(CoolingOffRightYes);
			} else {
				rgrCoolingOffRight.setSelectedItem(CoolingOffRightNo);
			}			
		}

		//intialize citizenship list items
		Listitem wna = new Listitem(Citizenship.WNA.getValue());
		wna.setValue(String.valueOf(Citizenship.WNA.getCode()));
		wna.setParent(cmbCitizenship);
		Listitem wni = new Listitem(Citizenship.WNI.getValue());
		wni.setValue(String.valueOf(Citizenship.WNI.getCode()));
		wni.setParent(cmbCitizenship);

		if(customer.getCitizenship() == Citizenship.WNA.getCode()){
			cmbCitizenship.setSelectedItem(wna);
		}else{
			cmbCitizenship.setSelectedItem(wni);
		}
		
		// getBranchById returns null after a lookup failure, in which case the branch fields and
		// branchId stay as they were.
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
		
		scoreId = customer.getRiskProfileId();
		
		getLookupCategory(LookupCategory.SALUTATION, cmbSalutation, customer.getSalutation());
		getLookupCategory(LookupCategory.MARITAL_STATUS, cmbMaritalStatus, customer.getMaritalStatus());
		getLookupCategory(LookupCategory.EDUCATIONAL_BACKGROUND, cmbEducationalBackground, customer.getEducationBackground());
		getLookupCategory(LookupCategory.RELIGION, cmbReligion, customer.getReligion());
		getLookupCategory(LookupCategory.CUSTOMER_SEGMENT, cmbCustomerSegment, customer.getSegment());
		getLookupCategory(LookupCategory.INVESTMENT_PURPOSE, cmbInvPurpose, customer.getInvestmentPurpose());
		getLookupCategory(LookupCategory.SOURCE_OF_INCOME, cmbSourceOfIncome, customer.getFundSource());
		getLookupCategory(LookupCategory.ANNUAL_INCOME_PERSONAL, cmbTotalIncomeAnnum, customer.getIncome());	
		// Interest checkboxes are ticked for each stored interest whose type matches a lookup
		// entry. Interests with no type but an other-value are handled separately by
		// getInterestOther, matching how getArg writes them back.
		getLookupCategoryCheckBox(LookupCategory.INTEREST, chkInterest, customer.getCustomerInterests());
		if ( customer.getCustomerInterests() != null) {
			getInterestOther(customer.getCustomerInterests());
		}
		
		getRiskProfile(customer.getCustomerRiskProfiles());
		
		setSellingAgent(customer.getSellingAgentId());
	}
	
	/**
	 * Rebuilds the country listbox with a "please select" placeholder at index 0 followed by every
	 * country, each valued by its alpha-3 code. An item is preselected only when the customer's
	 * stored alpha-3 code is "USA" and a short name is present. Any other customer country leaves
	 * no country item selected, so doValidate's country check must be satisfied by the user.
	 */
	private void getCountry(Customer customer) throws DraritorException{
		cmbCountry.getItems().clear();
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<Country> countryList = referenceLookupEngine.getCountries();

		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbCountry);

		for (Country country : countryList) {
			Listitem listitem = new Listitem();
			listitem.setValue(country.getAlpha3Code());
			listitem.setLabel(country.getShortName());

			if( customer.getAlpha3Code() != null && customer.getShortName() != null && customer.getAlpha3Code().equals("USA")  ){
				listitem.setSelected(listitem.getValue().equals(customer.getAlpha3Code()));
			}
			listitem.setParent(cmbCountry);
		}
	}
	
	/**
	 * Adds one item per selling agent, labelled with its code and carrying the SellingAgent itself
	 * as the value, and selects the one whose id equals the customer's. A failed lookup is logged
	 * and leaves the listbox untouched. A null customer agent id matches nothing, since
	 * equals(null) is false.
	 */
	private void setSellingAgent(UUID sellingAgentId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<SellingAgent> sellingAgents = null;
		try {
			sellingAgents = referenceLookupEngine.getSellingAgents();
		} catch (DraritorException e) {
			log.error(e.getMessage(),e);
		}
		if (sellingAgents != null) {
			for (SellingAgent sa : sellingAgents) {
				Listitem item = new Listitem(sa.getSellingAgentCode(), sa);
				item.setParent(cmbSellingAgent);
				if (sa.getSellingAgentId().equals(sellingAgentId)) {
					item.setSelected(true);
					// The name box is filled only for the matching agent. onSelect$cmbSellingAgent
					// keeps it in step afterwards.
					txtSellingAgentName.setText(sa.getDisplayName());
				}
			}
		}
	}
	
	/**
	 * Wraps the customer's identifications in a fresh model, empty when the customer has none, and
	 * attaches the row renderer that numbers rows with indexIdSearch.
	 */
	private void initIdentification(Customer customer) {
		modelIdList = new ListModelList();
		if (customer.getCustomerIds() != null) {
			modelIdList.addAll(customer.getCustomerIds());
		}
		gridIdentificationResult.setModel(modelIdList);
		gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
	}
	
	/**
	 * Fills the legal, mailing and home address sections. Text lines and postal codes go straight
	 * into the Ladr, Madr and Hadr boxes. Country, province and city codes are collected first so
	 * each cascade of listboxes can be built in order: countries, then the provinces of the chosen
	 * country, then the cities of the chosen province.
	 */
	private void initAddress(Customer customer) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			// If countries cannot be loaded a notify window is opened and the empty list is used,
			// so every country listbox ends up holding only its placeholder.
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winPersonalRejectedCreate);
		}

		// Codes default to empty strings rather than null so the equals calls in the render
		// methods never dereference null. An empty code simply matches no entry.
		String legalCountry = "";
		String legalState = "";
		String legalCity = "";
		String mailCountry = "";
		String mailState = "";
		String mailCity = "";
		String homeCountry = "";
		String homeState = "";
		String homeCity = "";

		// If the customer has several addresses of the same type, the one that comes last in the
		// list fills the fields. Addresses of any other type are ignored.
		for (CustomerAddress customerAddress : addressList) {
			log.debug("customerAddress : "+customerAddress.getAddressType() + ", " + customerAddress.getLine1());

			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()) {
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

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()) {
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

			if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType()) {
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

		// echo country after set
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
	 * Fills contact and employment fields. Only contacts of the CUSTOMER_CONTACT type are used,
	 * and if several exist the last one's phone numbers and email remain. Its preferred-contact
	 * lookups, however, are appended to the listboxes once per matching contact.
	 */
	private void initContact(Customer customer) {
		txtOrgName.setValue(customer.getOrgName());
		dtbEmploymentDate.setValue(customer.getEmploymentDate());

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

		getLookupCategory(LookupCategory.JOB_TITLE, cmbJobTitle, customer.getJobTitle());
		getLookupCategory(LookupCategory.PROFESSION, cmbProfession, customer.getProfession());
		getLookupCategory(LookupCategory.INDUSTRY_TYPE, cmbIndustry, customer.getIndustryType());
	}
	
	/**
	 * Wraps the customer's document list directly as the grid model and attaches a document
	 * renderer, which also resets the document row counter to zero.
	 */
	private void initDocuments(Customer customer) {
		List<CustomerDocument> document = customer.getCustomerDocuments();
		documentModelList = new ListModelList(document);
		gridDocumentResult.setModel(documentModelList);
		gridDocumentResult.setRowRenderer(createDocumentGridRowRenderer());		
	}
	
	/**
	 * Loads a branch by id through the branch engine. On failure it logs, opens the system-error
	 * notify window and returns null, which callers treat as "leave fields unchanged".
	 */
	private Branch getBranchById(UUID branchId){
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch branch = null;

		try {
			branch = branchEngine.loadBranchDetail(branchId);
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalRejectedCreate);
		}

		return branch;
	}
	
	/**
	 * Same pattern as getBranchById, but for the sales (RO) record through the reference lookup
	 * engine. It returns null on failure.
	 */
	private Sales getSalesById(UUID salesId){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		Sales sales = null;

		try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalRejectedCreate);
		}

		return sales;
	}
	
	/**
	 * Returns the score's name, or an empty string when the id has no score or any exception
	 * occurs; the error is only logged, never shown.
	 */
	private String getScoreDescription(UUID scoreId){
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");

		String scoreDesc = "";
		Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			if (score != null){
				scoreDesc = score.getScoreName();
			}
		} catch (Exception e) {
			log.error(e);
		}

		return scoreDesc;
	}
	
	/**
	 * Resolves a lookup detail id to its display value, used by both grid renderers for the ID
	 * type and document type columns. It returns an empty string when the detail is missing or
	 * loading fails.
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
	 * Appends one item per lookup detail of the category, valued by its detail id and labelled by
	 * its value, and selects the item whose id equals lookupDtlId. The listbox is not cleared
	 * first and no placeholder is added here. On a lookup failure a notify window opens and no
	 * items are added.
	 */
	private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox, UUID lookupDtlId){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);

		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalRejectedCreate);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);

			if ((lookupDtlId != null) && lookupDtlId.equals(lookupDetail.getLookupDtlId())) {
				listbox.setSelectedItem(listitem);
			}
		}
	}
	
	/**
	 * Creates one checkbox per interest lookup entry inside the Vbox, with the detail id as a
	 * string value; getArg parses that string back with UUID.fromString. A box is ticked when any
	 * stored interest has that type.
	 */
	private void getLookupCategoryCheckBox(LookupCategory lookupCategory, Vbox box, List<CustomerInterest> customerInterests){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);

		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPersonalRejectedCreate);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Checkbox chk = new Checkbox(lookupDetail.getLookupValue());
			chk.setValue(lookupDetail.getLookupDtlId().toString());
			chk.setParent(box);

			if ((customerInterests != null) && customerInterests.size() > 0) {
				for (CustomerInterest interest : customerInterests) {
					if ((interest.getInterestType() != null) &&
							(interest.getInterestType().equals(lookupDetail.getLookupDtlId()))) {
						chk.setChecked(true);
					}
				}
			}
		}
	}
	
	/**
	 * A stored interest with no type but an other-value ticks the "other" checkbox and enables its
	 * text box with that value. With several such entries the last one's text remains.
	 */
	private void getInterestOther(List<CustomerInterest> customerInterests){
		for (CustomerInterest interest : customerInterests) {
			if ((interest.getInterestType() == null) &&
					(interest.getOtherValue() != null)) {
				chkOther.setChecked(true);
				txtOther.setValue(interest.getOtherValue());
				txtOther.setDisabled(false);
			}
		}
	}
	
	/**
	 * Uses the first profile entry's last-updated date for the "last assessed" label. The full
	 * list becomes answerModelList. With no profiles both stay unset, so doValidate's check on
	 * lblLastAssess fails until an assessment is done.
	 */
	private void getRiskProfile(List<CustomerRiskProfile> customerRiskProfiles){
		if ((customerRiskProfiles != null) && (customerRiskProfiles.size() > 0)) {
			SimpleDateFormat sdf = new SimpleDateFormat (FormatterUtil.getDateFormat());
			CustomerRiskProfile customerRiskProfile = customerRiskProfiles.get(0);
			log.debug("lblLastAssess : "+customerRiskProfile.getLastUpdatedDate());
			lblLastAssess.setValue(sdf.format(customerRiskProfile.getLastUpdatedDate()));
			answerModelList = new ListModelList(customerRiskProfiles);
		}
	}
	
	/**
	 * Rebuilds a country listbox with a placeholder at index 0, then one item per country valued
	 * by country code. Because every address listbox is built from the same list in the same
	 * order, an index in one matches the same country in another, which the same-address handlers
	 * rely on.
	 */
	private void renderListboxCountries(Listbox listbox, List<Country> countryList, String countryCode) {
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect") );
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
	 * Loads the states of the given country and rebuilds the listbox as placeholder plus states
	 * valued by state code, selecting the one equal to provinceCode. The lookup runs before the
	 * listbox is cleared, so on failure the box still ends up with only its placeholder.
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<State> stateList = new ArrayList<State>();
		try {
			stateList = referenceLookupEngine.getStates(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winPersonalRejectedCreate);
		}

		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect") );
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
	 * City counterpart of renderListboxProvinces: it loads cities for the province code and
	 * rebuilds the box with a placeholder, selecting the city whose code equals cityCode. The
	 * cascade handlers pass empty codes to drop any previous city choice.
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<City> cityList = new ArrayList<City>();
		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winPersonalRejectedCreate);
		}

		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect") );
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
	 * Each rendered row takes its position from indexIdSearch and then increments it, so rows
	 * rendered in one pass get 0, 1, 2 and so on. Unlike the document renderer, creating this
	 * renderer does not reset the counter; callers set indexIdSearch to 0 themselves before the
	 * grid re-renders.
	 */
	protected SerializableRowRenderer createIdGridRowRenderer(){
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = 7306247844253955601L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}
			
			private void renderDataRow(Row row, CustomerId ci) {
				// The index is captured per row so the edit and delete handlers below address the
				// same model position the row was rendered for.
				final int idx = indexIdSearch;
				new Label(ci.getIdNumber()).setParent(row);
				new Label(ci.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(ci.getIdType())).setParent(row);

				// Dates use the application-wide format from FormatterUtil. A null issued or
				// expired date gives an empty label so the row keeps its column count.
				SimpleDateFormat sdf = new SimpleDateFormat (FormatterUtil.getDateFormat());
				
				Label issuedDateLabel = new Label();
				if (ci.getIssuedDate() != null){
					issuedDateLabel.setValue(sdf.format(ci.getIssuedDate()));
				}
				issuedDateLabel.setParent(row);

				Label expiredDateLabel = new Label();
				if (ci.getExpiredDate() != null){
					expiredDateLabel.setValue(sdf.format(ci.getExpiredDate()));
				}
				expiredDateLabel.setParent(row);

				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener(){

					private static final long serialVersionUID = 6151668663944864283L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")){
							// Edit hands the entry at this row's index to the identification
							// popup. The "ind" argument comes back through
							// doAfterAddPersonalIdentification, so the edited entry replaces the
							// one at the same position.
							CustomerId cb = (CustomerId) modelIdList.get(idx);
							Search.addPersonalIdentification(
									divCommonCustomerPesonalIdentificationEdit,
									getArgs(),cb);
						}
						
					}
					
					private Map<String, Object> getArgs(){	
						Map<String, Object> argData = new HashMap<String, Object>();					
						argData.put("caller", FoundationCustomerPersonalRejectedCreateDetailComposer.this);
						argData.put("ind", idx);
						return argData;
					}
					
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener(){
					
					private static final long serialVersionUID = -3349741986139543779L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")){
							// Delete removes the entry at this row's captured index and resets the
							// model so the grid re-renders. The counter goes back to 0 so the
							// remaining rows renumber from the start; for example, deleting row 1
							// of three makes the old row 2 render as index 1.
							ListModelList lml = (ListModelList) gridIdentificationResult.getModel();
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
	
	private int indexDocumentSearch = 0;
	
	/**
	 * Builds the document grid's renderer and restarts indexDocumentSearch at zero, so a newly
	 * attached renderer numbers rows from the start. Rows show document number, name, type value
	 * and issued date, plus edit and delete links.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer(){
		indexDocumentSearch = 0;
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = 9144951624952471448L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}
			
			private void renderDataRow(Row row, CustomerDocument doc){
				final int idx = indexDocumentSearch;
				SimpleDateFormat sdf = new SimpleDateFormat (FormatterUtil.getDateFormat());
				new Label(doc.getDocumentNo()).setParent(row);
				
				new Label(doc.getDocumentName()).setParent(row);
				new Label(getLookupValue(doc.getDocumentType())).setParent(row);
				if (doc.getIssuedDate() != null){
					new Label(sdf.format(doc.getIssuedDate())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
		
				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener(){
					
					private static final long serialVersionUID = -1651297304964000237L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")){
							// The document popup gets this row's index under the key "index" (the
							// identification popup uses "ind"). doAfterAddPersonalDocument uses
							// that index to replace the edited entry.
							Search.addPersonalDocument(divCommonCustomerPersonalDocumentsEdit, getArgs(), documentModelList.get(idx));
						}						
					}
					
					private Map<String, Object> getArgs(){	
						Map<String, Object> argData = new HashMap<String, Object>();					
						argData.put("caller", FoundationCustomerPersonalRejectedCreateDetailComposer.this);
						argData.put("index", idx);
						return argData;
					}
					
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener(){
					
					private static final long serialVersionUID = -4254410326954689804L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")){
							// Mirrors the identification delete: it removes by captured index,
							// re-sets the model and restarts numbering at zero.
							ListModelList lml = (ListModelList) gridDocumentResult.getModel();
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
	 * Opens the identification popup for a new, empty CustomerId. Index -1 tells
	 * doAfterAddPersonalIdentification to append instead of replace.
	 */
	public void onClick$btnIdentificationAdd(Event e){
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("caller", this);
		arg.put("ind", -1);
		CustomerId object = new CustomerId();
		Search.addPersonalIdentification(divCommonCustomerPesonalIdentificationEdit, arg, object);
	}

	/**
	 * Popup callback. A negative index appends the entry, but only when it has an id number; it
	 * gets a fresh identification id and a new renderer. A non-negative index replaces the entry
	 * at that position. In both cases the counter is reset so re-rendered rows number from zero.
	 */
	@Override
	public void doAfterAddPersonalIdentification(Integer idx, CustomerId object) {
		if (idx < 0){
			if (object.getIdNumber() != null) {
				indexIdSearch = 0;
				object.setIdentificationId(UUID.randomUUID());
				modelIdList.add(object);
				gridIdentificationResult.setModel(modelIdList);
				gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());				
			}
		}else if (idx >= 0){
			modelIdList.set(idx, object);
			gridIdentificationResult.setModel(modelIdList);
			indexIdSearch = 0;
		}		
	}	
	
	/**
	 * Opens the document popup for a new, empty CustomerDocument, with index -1 meaning "append"
	 * to doAfterAddPersonalDocument.
	 */
	public void onClick$btnDocumentAdd(Event e){
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("caller", this);
		arg.put("index", -1);
		CustomerDocument object = new CustomerDocument();
		Search.addPersonalDocument(divCommonCustomerPersonalDocumentsEdit, arg, object);
	}

	/**
	 * Popup callback for documents. New documents are appended only when they have a name, and
	 * they get a random id and the "No" delete status. An existing one replaces the entry at idx,
	 * and the row counter restarts at zero.
	 */
	@Override
	public void doAfterAddPersonalDocument(int idx, Document doc) {
		if (idx < 0){
			if (doc.getDocumentName() != null) {
				indexDocumentSearch = 0;
				doc.setDocumentId(UUID.randomUUID());
				doc.setDeleteStatus(BooleanStatus.No.getCode());
				documentModelList.add(doc);
				gridDocumentResult.setModel(documentModelList);
				gridDocumentResult.setRowRenderer(createDocumentGridRowRenderer());				
			}
		}else if (idx >= 0){
			documentModelList.set(idx, doc);
			gridDocumentResult.setModel(documentModelList);
			indexDocumentSearch = 0;
		}
	}
	
	/**
	 * Opens the risk questionnaire. Previous answers are passed only when some exist, so a first
	 * assessment starts blank. The popup reports back through doAfterAddAssessmentQuestionnaire.
	 */
	public void onClick$btnAssess(Event e){
		log.debug("onClick$btnAssess");
		Map<String, Object> args = new HashMap<String, Object>();
		if ((answerModelList != null) && (answerModelList.size() > 0)){
			args.put("customerRiskProfileList", answerModelList);
		}
		args.put("caller", this);
		Score score = new Score();

		Search.addAssessmentQuestionnaire(divCommonCustomerPersonalGeneralInfoEdit, args, score);
	}
	
	/**
	 * Applies a finished assessment only when the answer list is non-empty and the returned score
	 * has an id. The last-assessed label then becomes today's date and the score's name and id
	 * replace the old ones; otherwise nothing changes.
	 */
	@Override
	public void doAfterAddAssessmentQuestionnaire(Score score) {
		SimpleDateFormat sdf = new SimpleDateFormat (FormatterUtil.getDateFormat());
		
		@SuppressWarnings("unchecked")
		List<CustomerRiskProfile> customerRiskProfileList = (List<CustomerRiskProfile>) arg.get("customerRiskProfileList");
		if ((customerRiskProfileList != null) && (customerRiskProfileList.size() > 0) && (score.getScoreId() != null)){
			lblLastAssess.setValue(sdf.format(new Date()));
			answerModelList = new ListModelList(customerRiskProfileList);
			
			lblRiskProfile.setValue(score.getScoreName());
			scoreId = score.getScoreId();
		}
	}
	
	/**
	 * When ticked, copies the legal address into the home address; unticking changes nothing. The
	 * country is copied by index, and the home province list is rebuilt for it before the province
	 * index is copied, so the same index points at the same state. The home city list is then
	 * rebuilt for that province with the legal city's code selected, or cleared when no legal city
	 * is chosen.
	 */
	public void onCheck$chkSameLegalAddress(Event e) {
		if (chkSameLegalAddress.isChecked()) {
			//set address to homeaddress
			txtHadrLine1.setValue(txtLadrLine1.getValue());
			txtHadrLine2.setValue(txtLadrLine2.getValue());
			txtHadrLine3.setValue(txtLadrLine3.getValue());
			txtHadrLine4.setValue(txtLadrLine4.getValue());
			txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());

			if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
				cmbHadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
				renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(),"");
			}

			if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0 &&
					cmbHadrCountry.getSelectedItem() != null) {
				cmbHadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
			}

			if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0 
					&&	cmbHadrProvince.getSelectedItem() != null) {
				renderListboxCities(cmbHadrCity,cmbHadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity.getSelectedItem().getValue().toString());
			}else{
				renderListboxCities(cmbHadrCity,"", "");
			}
		}
	}
	
	/**
	 * Same copy as above, but from the home address into the mailing address, again by index for
	 * country and province and by code for the city.
	 */
	public void onCheck$chkSameHomeAddress(Event e) {
		if (chkSameHomeAddress.isChecked()) {
			//set address to mailingaddress
			txtMadrLine1.setValue(txtHadrLine1.getValue());
			txtMadrLine2.setValue(txtHadrLine2.getValue());
			txtMadrLine3.setValue(txtHadrLine3.getValue());
			txtMadrLine4.setValue(txtHadrLine4.getValue());
			txtMadrPostalCode.setValue(txtHadrPostalCode.getValue());

			if(cmbHadrCountry.getSelectedItem() != null && cmbHadrCountry.getSelectedIndex() > 0) {
				cmbMadrCountry.setSelectedIndex(cmbHadrCountry.getSelectedIndex());
				renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(),"");
			}

			if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0 &&
					cmbHadrCountry.getSelectedItem() != null) {
				cmbMadrProvince.setSelectedIndex(cmbHadrProvince.getSelectedIndex());
			}

			if (cmbHadrCity.getSelectedItem() != null && cmbHadrCity.getSelectedIndex() > 0 
					&&	cmbHadrProvince.getSelectedItem() != null) {
				renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(),cmbHadrCity.getSelectedItem().getValue().toString());
			}else{
				renderListboxCities(cmbMadrCity,"", "");
			}
		}
	}	
	
	/**
	 * Changing the home country reloads its provinces, or an empty-code list when the placeholder
	 * is chosen. Cities are always reset so no city from the old country stays selected. The legal
	 * and mailing handlers below follow the same cascade.
	 */
	public void onSelect$cmbHadrCountry(Event e) {
		if(cmbHadrCountry.getSelectedItem() != null && cmbHadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(),"");
		}else{
			renderListboxProvinces(cmbHadrProvince, "","");
		}
		renderListboxCities(cmbHadrCity,"", "");
	}

	/**
	 * Changing the home province reloads its cities without a selection. Choosing the placeholder
	 * rebuilds the list for an empty province code.
	 */
	public void onSelect$cmbHadrProvince(Event e) {
		if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(),"");
		}else{
			renderListboxCities(cmbHadrCity,"","");
			
		}
	}

	public void onSelect$cmbLadrCountry(Event e) {
		if(cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0 ) {
			renderListboxProvinces(cmbLadrProvince, cmbLadrCountry.getSelectedItem().getValue().toString(),"");
		}else{
			renderListboxProvinces(cmbLadrProvince, "","");
		}
		renderListboxCities(cmbLadrCity,  "", "");
		
	}

	public void onSelect$cmbLadrProvince(Event e) {
		if(cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem().getValue().toString(),"");
		}else{
			renderListboxCities(cmbLadrCity,"","");
		}
	}

	public void onSelect$cmbMadrCountry(Event e) {
		if(cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(),"");
		}else{
			renderListboxProvinces(cmbMadrProvince,"","");
			
		}
		renderListboxCities(cmbMadrCity,"","");
	}

	public void onSelect$cmbMadrProvince(Event e) {
		if(cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(),"");
		}else{
			renderListboxCities(cmbMadrCity,"","");

		}
	}
	
	/**
	 * Only the second citizenship item (index > 0) can produce a label. Its label must equal the
	 * literal "WNI" to show the mandatory marker for the NPWP field; any other choice hides it.
	 */
	public void onSelect$cmbCitizenship(Event event) throws DraritorException{
		
		//listener for citizenship combobox
		String selectedCitizenship = "";
		if ( cmbCitizenship.getSelectedIndex() > 0) {
			selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
		}		
		if (selectedCitizenship.equals("WNI")){
			npwpmandatory.setVisible(true);
		}
		else{
			npwpmandatory.setVisible(false);
		}

	}
	
	/**
	 * Unticking "other" clears and disables its text box, so getArg never saves an other-value for
	 * an unticked box.
	 */
	public void onCheck$chkOther(Event e) {
		if (chkOther.isChecked()) {
			txtOther.setDisabled(false);
		} else {
			txtOther.setValue(null);
			txtOther.setDisabled(true);
		}
	}
	
	/**
	 * Moves to the confirmation page only when every check in doValidate passes. Otherwise the
	 * error labels shown by the validation stay on screen and nothing is sent.
	 */
	public void onClick$btnSave(Event e) throws DraritorException{
		//validate
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerPersonalConfirm"), getArg(), winPersonalRejectedCreate);

		}
	}
	
	/**
	 * Builds the customer to resubmit from the current form state. The id, type and CIF come from
	 * the originally submitted customer, and everything else comes from the components. Lookup and
	 * address listboxes are read only when an item past index 0 is selected, so the placeholder
	 * leaves the field unset. The result goes under "customer" along with the confirm title and
	 * the class name of the confirm composer.
	 */
	private Map<String, Object> getArg(){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.editconfirmtitle"));
		args.put("confirmComposer", "draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalEditConfirmComposer");
		
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
        Customer oldCustomer = (Customer) serializedObject;
		
		Customer customer = new Customer();
		customer.setCustomerId(oldCustomer.getCustomerId());
		customer.setCustomerType(oldCustomer.getCustomerType());
		customer.setCif(oldCustomer.getCif());
		customer.setCifBank(txtCifBank.getValue());
		customer.setCardNo(txtBECNumber.getValue());

		if (cmbSalutation.getSelectedItem() != null && cmbSalutation.getSelectedIndex() > 0) {
			customer.setSalutation((UUID)cmbSalutation.getSelectedItem().getValue());
		}

		customer.setFirstName(txtFirstName.getValue());
		customer.setMiddleName(txtMiddleName.getValue());
		customer.setLastName(txtLastName.getValue());


		if (rgrGender.getSelectedItem() != null) {
			// Radio values hold the enum codes as strings (set in initGeneralInfo), so parsing
			// them back yields the same short codes.
			customer.setGender(Short.parseShort( rgrGender.getSelectedItem().getValue()));
		}

		customer.setBirthPlace(txtPlaceOfBirth.getValue());
		customer.setBirthDate(DateUtil.getDateOnly(dtbDateOfBirth.getValue()));

		if (cmbMaritalStatus.getSelectedItem() != null && cmbMaritalStatus.getSelectedIndex() > 0) {
			customer.setMaritalStatus((UUID)cmbMaritalStatus.getSelectedItem().getValue());
		}
		
		if (cmbSellingAgent.getSelectedItem() != null && cmbSellingAgent.getSelectedIndex() > 0) {
			SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			customer.setSellingAgentId(sa.getSellingAgentId());
			customer.setSellingAgentCode(sa.getSellingAgentCode());
			customer.setSellingAgentName(sa.getDisplayName());
		}

		customer.setSpouseName(txtSpouseName.getValue());
		customer.setSpouseDateOfBirth(DateUtil.getDateOnly(dtbSpouseDateBirth.getValue()));

		if (cmbEducationalBackground.getSelectedItem() != null && cmbEducationalBackground.getSelectedIndex() > 0) {
			customer.setEducationBackground((UUID)cmbEducationalBackground.getSelectedItem().getValue());
		}

		if (cmbReligion.getSelectedItem() != null && cmbReligion.getSelectedIndex() > 0) {
			customer.setReligion((UUID)cmbReligion.getSelectedItem().getValue());
		}

		customer.setDescription(txtDescription.getValue());
		customer.setMotherMaidenName(txtMotherName.getValue());

		if (cmbCitizenship.getSelectedItem() != null && cmbCitizenship.getSelectedIndex() > 0) {
			customer.setCitizenship(Short.parseShort(cmbCitizenship.getSelectedItem().getValue().toString()));
		}

		if (cmbCountry.getSelectedItem() != null && cmbCountry.getSelectedIndex() > 0) {
			customer.setAlpha3Code(cmbCountry.getSelectedItem().getValue().toString());
			customer.setShortName(cmbCountry.getSelectedItem().getLabel().toString());
		}

		// The TIN is taken from the form only when the country item's value is "USA". For every
		// other country, or with no country selected, it is stored as "-".
		if ( cmbCountry.getSelectedItem() !=null && cmbCountry.getSelectedIndex() > 0  && cmbCountry.getSelectedItem().getValue().equals("USA")  ){
			customer.setTin(txtTIN.getValue().toString());
		}
		else{
			customer.setTin("-");
		}

		if (cmbCustomerSegment.getSelectedItem() != null && cmbCustomerSegment.getSelectedIndex() > 0) {
			customer.setSegment((UUID)cmbCustomerSegment.getSelectedItem().getValue());
		}

		// These come from state kept by initGeneralInfo and applyConditionalAttribute, not from
		// the read-only code boxes, so editing those boxes does not change the saved ids.
		customer.setSalesId(salesId);
		customer.setBranchId(branchId);

		if (rgrHoldMail.getSelectedItem() != null) {
			customer.setHoldMail(Short.parseShort( rgrHoldMail.getSelectedItem().getValue()));
		}

		customer.setTaxIdNo(txtNpwp.getValue());
		customer.setRiskProfileId(scoreId);

		//interest
		customer.setCustomerInterests(new ArrayList<CustomerInterest>());
		// Each ticked interest checkbox becomes a new interest with a fresh id and the lookup id
		// parsed from the checkbox value. A ticked "other" adds one more entry with no type and
		// the typed text; getInterestOther recognises that shape on the next load.
		List<Checkbox> checkboxList = chkInterest.getChildren();
		for (Checkbox checkbox : checkboxList) {
			log.debug("checkbox : "+checkbox.isChecked()+", "+checkbox.getLabel()+", "+checkbox.getValue());

			if (checkbox.isChecked()) {
				CustomerInterest interest = new CustomerInterest();
				interest.setIntCustId(UUID.randomUUID());
				interest.setInterestType(UUID.fromString(checkbox.getValue()));
				customer.getCustomerInterests().add(interest);
			}
		}
		
		if (chkOther.isChecked()){
			CustomerInterest interest = new CustomerInterest();
			interest.setIntCustId(UUID.randomUUID());
			interest.setOtherValue(txtOther.getValue());
			customer.getCustomerInterests().add(interest);
		}
		
		if (cmbInvPurpose.getSelectedItem() != null && cmbInvPurpose.getSelectedIndex() > 0) {
			customer.setInvestmentPurpose((UUID)cmbInvPurpose.getSelectedItem().getValue());
		}

		if (cmbSourceOfIncome.getSelectedItem() != null && cmbSourceOfIncome.getSelectedIndex() > 0) {
			customer.setFundSource((UUID)cmbSourceOfIncome.getSelectedItem().getValue());
		}
		
		if (cmbEmploymentStatus.getSelectedItem() != null && cmbEmploymentStatus.getSelectedIndex() > 0) {
			// Employment status is chosen by comparing the selected label with the BooleanStatus
			// constant names. A label matching neither leaves it unset.
			if(cmbEmploymentStatus.getSelectedItem().getLabel().equals(BooleanStatus.Yes.toString())){
				customer.setEmployementStatus(BooleanStatus.Yes.getCode());
			}else if(cmbEmploymentStatus.getSelectedItem().getLabel().equals(BooleanStatus.No.toString())){
				customer.setEmployementStatus(BooleanStatus.No.getCode());
			}
		}
		
	    if (cmbTotalIncomeAnnum.getSelectedItem() != null && cmbTotalIncomeAnnum.getSelectedIndex() > 0) {
	    	customer.setIncome((UUID)cmbTotalIncomeAnnum.getSelectedItem().getValue());
	    }

	    if (rgrCoolingOffRight.getSelectedItem() != null) {
	    	customer.setCoolingPeriodFlag(Short.parseShort( rgrCoolingOffRight.getSelectedItem().getValue()));
	    }
	   
	    
		// All three addresses are always rebuilt with new random ids and the "No" delete status,
		// in the order legal, mailing, home, even when some fields are empty.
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
		// The new contact reuses the id of the first contact on the submitted customer. That
		// customer must have at least one contact, otherwise get(0) throws; any further contacts
		// are not carried over.
		customerContact.setContactId(oldCustomer.getCustomerContacts().get(0).getContactId());

		customerContact.setResidentPhoneNo(txtResidentContactNo.getValue());
		customerContact.setMobilePhoneNo(txtMobileContactNo.getValue());
		customerContact.setOfficePhoneNo(txtOfficeContactNo.getValue());
		customerContact.setFaxNo(txtFaxNo.getValue());
		customerContact.setEmailAddress(txtEmail.getValue());

		if (cmbPreferContact.getSelectedItem() != null && cmbPreferContact.getSelectedIndex() > 0) {
			customerContact.setPreferredContact((UUID)cmbPreferContact.getSelectedItem().getValue());
		}

		if (cmbContactTime.getSelectedItem() != null && cmbContactTime.getSelectedIndex() > 0) {
			log.debug("cmbContactTime : "+cmbContactTime.getSelectedItem().getValue());
			// The selected values are lookup ids; converting through toString and UUID.fromString
			// gives the same UUID the other fields cast directly.
			customerContact.setPreferredContactTime(UUID.fromString(cmbContactTime.getSelectedItem().getValue().toString()));
		}

		if (cmbContactLanguage.getSelectedItem() != null && cmbContactLanguage.getSelectedIndex() > 0) {
			log.debug("cmbContactLanguage: "+cmbContactLanguage.getSelectedItem().getValue());
			customerContact.setPreferredLanguage(UUID.fromString(cmbContactLanguage.getSelectedItem().getValue().toString()));
		}

		if (cmbPreferMedia.getSelectedItem() != null && cmbPreferMedia.getSelectedIndex() > 0) {
			log.debug("cmbPreferMedia: "+cmbPreferMedia.getSelectedItem().getLabel());
			customerContact.setPreferredContactMedia((UUID)cmbPreferMedia.getSelectedItem().getValue());
		}

		if (cmbPreferEvent.getSelectedItem() != null && cmbPreferEvent.getSelectedIndex() > 0) {
			customerContact.setPreferredContactEvent((UUID)cmbPreferEvent.getSelectedItem().getValue());
		}

		customer.setOrgName(txtOrgName.getValue());

		if (cmbJobTitle.getSelectedItem() != null && cmbJobTitle.getSelectedIndex() > 0) {
			customer.setJobTitle((UUID)cmbJobTitle.getSelectedItem().getValue());
		}

		if (cmbProfession.getSelectedItem() != null && cmbProfession.getSelectedIndex() > 0) {
			customer.setProfession((UUID)cmbProfession.getSelectedItem().getValue());
		}

		if (cmbIndustry.getSelectedItem() != null && cmbIndustry.getSelectedIndex() > 0) {
			customer.setIndustryType((UUID)cmbIndustry.getSelectedItem().getValue());
		}

		customer.setEmploymentDate(DateUtil.getDateOnly(dtbEmploymentDate.getValue()));
		
		//get value of contact
		
		customerContact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
		
		List<CustomerContact> customerContacts = new ArrayList<CustomerContact>();
		customerContact.setDeleteStatus(Status.Active.getCode());
		customerContact.setFirstName(txtFirstName.getValue());
		log.debug("check : "+customerContact.getPreferredContactTime()+", "+customerContact.getPreferredLanguage());
		customerContacts.add(customerContact);

		customer.setCustomerContacts(customerContacts);

		// Identifications are numbered 1, 2, 3… in grid order. The seq is set on the grid's own
		// objects, so three rows get 1, 2 and 3 and keep them in the model.
		List<CustomerId> customerIdList = modelIdList;
		customer.setCustomerIds(new ArrayList<CustomerId>());
		int seq = 1;
		for (CustomerId custId : customerIdList) {
			custId.setSeq((long)seq);
			customer.getCustomerIds().add(custId);
			seq++;
		}
		
		List<CustomerDocument> customerDocumentList = documentModelList;
		customer.setCustomerDocuments(new ArrayList<CustomerDocument>());
		// Documents restart at 1 and are numbered the same way as identifications.
		seq = 1;
		for (CustomerDocument customerDocument : customerDocumentList) {
			customerDocument.setSeq((long)seq);
			customer.getCustomerDocuments().add(customerDocument);
			seq++;
		}

		// answerModelList must be set here, which happens only after getRiskProfile found profiles
		// or an assessment returned. doValidate requires the last-assessed label those same steps
		// fill. Each answer is stamped with the customer's id.
		List<CustomerRiskProfile> customerRiskProfiles = answerModelList;
		customer.setCustomerRiskProfiles(new ArrayList<CustomerRiskProfile>());
		for (CustomerRiskProfile customerRiskProfile : customerRiskProfiles) {
			log.debug("customerRiskProfile : "+customerRiskProfile.getAnswerId());
			customerRiskProfile.setCustomerId(customer.getCustomerId());
			customer.getCustomerRiskProfiles().add(customerRiskProfile);
		}
		
		args.put("customer", customer);
		
		return args;
	}
	
	/**
	 * Runs every check and does not stop at the first failure, so all error labels for a bad form
	 * show at once. Each ComponentValidation helper is handed its error label; the method returns
	 * true only if every check left the flag set.
	 */
	public boolean doValidate() throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		boolean flag = true;

	    // general info
		if (ComponentValidation.isEmptyTextbox(txtCifBank, errBankCifEmpty)) {
			flag = false;
		}
		
		log.debug(flag);

		if (ComponentValidation.isEmptyTextbox(txtFirstName, errFirstNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtLastName, errLastNameEmpty)) {
			flag = false;
		}

		
		if (ComponentValidation.isEmptyRadio(rgrGender, errGenderEmpty)) {
			flag = false;
		}
		
		log.debug(flag);

		if (ComponentValidation.isEmptyTextbox(txtPlaceOfBirth, errPlaceOfBirthEmpty)) {
			flag = false;
		}

		// The future-date check only runs when a birth date is present, so an empty date shows
		// only the "empty" error.
		if (ComponentValidation.isEmptyDatebox(dtbDateOfBirth, errDateOfBirthEmpty)) {
			flag = false;
			log.debug(flag);
		}
		else{
			if (ComponentValidation.isFuture(dtbDateOfBirth, errDateOfBirthNoFuture)) {
				flag = false;
			}
			log.debug(flag);
		}

		if (ComponentValidation.isEmptyCombobox(cmbCitizenship, errCitizenshipEmpty)) {
			flag = false;
		}
		
		log.debug(flag);

		// As in onSelect$cmbCitizenship, only an item past index 0 yields a label. The WNA item at
		// index 0 therefore leaves this empty, and the NPWP checks further down are skipped.
		String selectedCitizenship = "";
		if ( cmbCitizenship.getSelectedIndex() >0) {
			selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
		}		

		
		if (ComponentValidation.isEmptyCombobox(cmbCountry, errCountry)) {
			flag = false;
		}
		
		// A TIN is required only when the selected country's value is "USA", matching how getArg
		// stores "-" otherwise.
		if( cmbCountry.getSelectedItem() != null && cmbCountry.getSelectedIndex() > 0 && cmbCountry.getSelectedItem().getValue().equals("USA")){
			if (ComponentValidation.isEmptyTextbox(txtTIN, errTIN)) {
				flag = false;
			}

		}
		// A selling agent is mandatory only for the custodian application type set in
		// applyConditionalAttribute.
		if(appType == ApplicationType.CUSTODIAN.getCode()){
			if (ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgentEmpty)) {
				flag = false;
			}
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

		if (ComponentValidation.isEmptyLabel(lblLastAssess, errRiskProfileEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbInvPurpose, errInvPurposeEmpty)) {
			flag = false;
		}
		
		log.debug("[doValidate] flag general info: "+flag);

		//address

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

		if (ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)) {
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

		if (ComponentValidation.isEmptyCombobox(cmbMadrCity, errMadrCityEmpty)) {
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

		if (ComponentValidation.isEmptyCombobox(cmbHadrCity, errHadrCityEmpty)) {
			flag = false;
		}	
	
		if (!ComponentValidation.isNumberOnly(txtLadrPostalCode,errLadrPostalCodeNumericOnly)){
			flag = false;
		}
		
		if (!ComponentValidation.isNumberOnly(txtHadrPostalCode,errHadrPostalCodeNumericOnly)){
			flag = false;
		}
		
		if (!ComponentValidation.isNumberOnly(txtMadrPostalCode,errMadrPostalCodeNumericOnly)){
			flag = false;
		}
		log.debug("[doValidate] flag address: "+flag);

		//contact

		if (ComponentValidation.isEmptyTextbox(txtResidentContactNo, errResidentContactNoEmpty)) {
			flag = false;
		}
		if (!ComponentValidation.isNumberOnly(txtResidentContactNo,errResidentContactNumericOnly)){
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtMobileContactNo, errMobileContactNoEmpty)) {
			flag = false;
		}
		if (!ComponentValidation.isNumberOnly(txtMobileContactNo,errMobileContactNumericOnly)){
			flag = false;
		}

		// Office phone is optional: an empty value that passes isPhoneNo also hides its error
		// label, so a previously shown error disappears once the box is cleared.
		if (!ComponentValidation.isPhoneNo(txtOfficeContactNo,errOfficeContactNumericOnly)){
			flag = false;
		} else if (txtOfficeContactNo.getValue().equals("")){
			errOfficeContactNumericOnly.setVisible(false);
		}
		
		if (!ComponentValidation.isEmail(txtEmail, errEmailInvalid)) {
			flag = false;
		}
		log.debug("[doValidate] flag contact: "+flag);

		// Resolves the identification types required per citizenship from the lookup codes "NID"
		// and "PAS". If a code is missing its id stays null, no identification can match it, and
		// the missing-id error is shown.
		LookupDetail lookupDetailWni = referenceLookupEngine.getLookupByCode("NID");
		LookupDetail lookupDetailWna = referenceLookupEngine.getLookupByCode("PAS");
		UUID idTypeWni = null;
		UUID idTypeWna = null;
		boolean idFlag = false;
		if(lookupDetailWni != null){
			idTypeWni = lookupDetailWni.getLookupDtlId();
		}
		if(lookupDetailWna != null){
			idTypeWna = lookupDetailWna.getLookupDtlId();
		}

		List<CustomerId> customerIdList = modelIdList; 
		// The WNI item requires at least one identification of the "NID" type. Anything else,
		// including no selection, requires one of the "PAS" type. The message shown names which is
		// missing. Each entry's id type is dereferenced, so every identification must carry one.
		if (cmbCitizenship.getSelectedIndex()>0 && cmbCitizenship.getSelectedItem().getLabel().equals(Citizenship.WNI.getValue())){
			for (CustomerId custId : customerIdList) {
				if (custId.getIdType().equals(idTypeWni)){
					idFlag = true;
					break;
				}
			}
			if (!idFlag){
				errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missingpersonalid"));
				errMissingId.setVisible(true);
				flag = false;
			}else{
				errMissingId.setVisible(false);
			}
		}else{
			for (CustomerId custId : customerIdList) {
				if (custId.getIdType().equals(idTypeWna)){
					idFlag = true;
					break;
				}
			}
			if (!idFlag){
				errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missingpassportid"));
				errMissingId.setVisible(true);
				flag = false;
			}else{
				errMissingId.setVisible(false);
			}
		}
		
		
		// For the WNI citizenship the NPWP must be present, at least 16 characters and digits
		// only. For example "1234567890123456" passes, while "12.34" fails both the length and
		// digit checks. These error labels are only ever switched on here.
		if (selectedCitizenship.equals(Citizenship.WNI.getValue()) ){
	
			if (ComponentValidation.isEmptyTextbox(txtNpwp, errNpwpEmpty)) {
				flag = false;
			}
			
			if (txtNpwp.getValue().length()< 16){
				flag = false;
				errNpwpLength.setVisible(true);
			}
			
			if (!txtNpwp.getValue().matches("[0-9]+")){
				flag = false;
				errNpwpFormat.setVisible(true);
				log.debug("flag txtNpwp 3: "+flag);
			}
						
		}
		
		log.debug("[doValidate] flag: "+flag);

		return flag;
	}
	
	/**
	 * Keeps the agent name box in step with the selected selling agent. Index 0 or no selection
	 * clears the name.
	 */
	public void onSelect$cmbSellingAgent(Event e) throws DraritorException{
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
