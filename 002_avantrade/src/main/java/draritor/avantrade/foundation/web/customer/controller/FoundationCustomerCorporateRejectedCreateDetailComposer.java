/*
 * Fills a corporate customer form from a rejected application and turns the edited form into a new
 * Customer for the confirm page. doAfterCompose reads the serialized Customer stored in the
 * AVMApplicationData under "AVMData", fills general info, addresses, identifications, contacts,
 * authorized persons and documents, then adjusts rows by application type. Add and edit dialogs
 * opened through Search receive this composer as "caller" and report back through the interface
 * callbacks, where ind -1 means a new entry and any other value is the row to replace. The model
 * lists, row counters, scoreId and statusAcsess are shared by the renderers, callbacks and getArg.
 * Save runs doValidate, may ask a confirmation for hardcopy statements, and then navigates with
 * getArg's map.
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
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.LookupCategory;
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
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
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
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * ZK composer whose onClick$, onSelect$ and onCheck$ methods are bound to components by id; the
 * implemented interfaces are the callbacks that the branch, RO, identification, contact,
 * authorized person, document and questionnaire dialogs invoke on the "caller" they were given.
 */
public class FoundationCustomerCorporateRejectedCreateDetailComposer extends CommonComposer implements
		FoundationSearchBranchCodeCallerInterface, FoundationCustomerSearchROCodeInterface, FoundationCustomerAddIdentificationInterface,
		FoundationCustomerAddAuthPersonInterface, FoundationCustomerAddContactPersonInterface, FoundationCustomerAddDocumentInterface,
		FoundationCustomerAddAssessmentQuestionnaireInterface {

	private static final long serialVersionUID = 1550345818699783172L;

	/**
	 * Window that owns the rejected list; doAfterCompose registers this window on it as the
	 * resubmit window, and btnBack returns to its rejected list window.
	 */
	private AbstractMainWindowRejected parent;
	private Window winCorporateRejectedCreate;
	private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateRejectedCreateDetailComposer.class);

	private Textbox txtCifBank;
	private Label lblSid;
	private Textbox txtCompanyName;
	private Radiogroup rgrDomicile;
	private Listbox cmbCustomerSegment;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Textbox txtRoCode;
	private Textbox txtRoName;
	private Radiogroup rgrHoldMail;
	private Textbox txtNpwp;
	private DateboxRefined dbRegDateNpwp;
	private Listbox cmbCompanyCategory;
	private Listbox cmbIndustryType;
	private Listbox cmbCompanyType;
	private Listbox cmbFundSource;
	private Listbox cmbIncome;
	private Listbox cmbInvestmentPurpose;
	private Textbox txtTaxRate;
	private Textbox txtSkdNumber;
	private DateboxRefined dtbExpiredDateSkd;
	private Textbox txtCompanyLocation;
	private DateboxRefined dtbEstablishmentDate;
	private Textbox txtArticleOfAssociation;
	private Textbox txtBussinessRegCertNo;
	private Listbox cmbSellingAgent;
	private Textbox txtSellingAgentName;
	private Radiogroup rgrCoolingOffRight;
	private Div divCommonCustomerCorporateGeneralInfoCreate;

	private Listbox cmbFIAssetProfit1;
	private Listbox cmbFIAssetProfit2;
	private Listbox cmbFIAssetProfit3;
	private Listbox cmbFIOperatingProfit1;
	private Listbox cmbFIOperatingProfit2;
	private Listbox cmbFIOperatingProfit3;
	private Listbox cmbStatementType;
	private Listbox cmbCountryofNationality;
	
	/**
	 * Marker labels that show or hide a field's mandatory sign; setDomicile toggles the NPWP pair
	 * and setEmail shows the email marker.
	 */
	private Label npwpmandatory;
	private Label regdatenpwpmandatory;
	/**
	 * Error labels passed to ComponentValidation in doValidate, which shows or hides each one next
	 * to its field.
	 */
	private Label errCompanyNameEmpty;
	private Label errDomicileEmpty;
	private Label errBranchCodeEmpty;
	private Label errRoCodeEmpty;
	private Label errNPWPEmpty;
	private Label errRegDateNPWPEmpty;
	private Label errCompanyTypeEmpty;
	private Label errFundSourceEmpty;
	private Label errIncomeEmpty;
	private Label errCustomerSegment;
	private Label errLEmailAddressInvalid;
	private Label errFaxNoEmpty;
	private Label errBusinessPhone;
	private Label errCompanyCategory;
	private Label skdasterix;
	private Label skddateasterix;
	private Label errSkdNumberIsEmpty;
	private Label errCompanyLocationIsEmpty;
	private Label errEstablishmentDateIsEmpty;
	private Label errSkdDateIsEmpty;
	private Label errCifBankEmpty;
	private Label errSellingAgentEmpty;
	private Label errStatementTypeEmpty;
	private Label errCountryofNationalityEmpty;
	private Label errRiskProfileEmpty;
	
	// Address Information
	private Textbox txtLadrLine1;
	private Textbox txtLadrLine2;
	private Textbox txtLadrLine3;
	private Textbox txtLadrLine4;
	private Listbox cmbLadrCountry;
	private Listbox cmbLadrProvince;
	private Listbox cmbLadrCity;
	private Textbox txtLadrPostalCode;
	private Textbox txtLBusinessPhone;
	private Textbox txtLEmailAddress;
	private Textbox txtLFaxNumber;
	private Checkbox chkSameLegalAddress;
	private Textbox txtMadrLine1;
	private Textbox txtMadrLine2;
	private Textbox txtMadrLine3;
	private Textbox txtMadrLine4;
	private Listbox cmbMadrCountry;
	private Listbox cmbMadrProvince;
	private Listbox cmbMadrCity;
	private Textbox txtMadrPostalCode;
	private Label emailmandatory;
	private Label errLadrLine1Empty;
	private Label errLadrCountryEmpty;
	private Label errLadrPostalCodeEmpty;
	private Label errMadrLine1Empty;
	private Label errMadrCountryEmpty;
	private Label errMadrPostalCodeEmpty;
	private Label errLadrCityEmpty;
	private Label errLadrProvinceEmpty;
	
	private Label errMadrCityEmpty;
	private Label errMadrProvinceEmpty;
	private Label errEmailEmpty;
	
	// Authorized Person Information
	private Grid grdAuthPerson;
	// Contacts Information
	private Grid grdContacts;
	/**
	 * Authorized persons only; initContact and doAfterAddAuthPerson fill it, the auth grid renders
	 * it, and getArg copies it into the customer's contacts.
	 */
	private ListModelList authorizedModelList;

	private Div divCommonCustomerCorporateAuthPerson;
	/**
	 * Ordinary contacts, kept apart from authorized persons by contact type; the same object backs
	 * grdContacts, so edits through the model show in the grid.
	 */
	private ListModelList contactModelList;
	private Label errEmptyAuthPerson;
	private Label errEmptyContacts;
	
	// Identification Information
	private Grid grdIdentificationInformation;
	private Div divCommonCustomerCorporateIdentification;
	/**
	 * Identification rows backing grdIdentificationInformation; getArg numbers them by position
	 * into their seq.
	 */
	private ListModelList identificationModelList;
	
	// Documents Data
	private ListModelList documentationModelList = new ListModelList();
	private Grid grdDocumentsInformation;

	private Div divCommonCustomerCorporateDocuments;

	private Label errCommonError;
	
	/**
	 * Set to true as soon as the Assess button is pressed; getArg then sends answerModelList,
	 * scoreId and the questionnaire id instead of the rejected customer's stored risk data.
	 */
	private boolean statusAcsess = false;
	/**
	 * Application type read from the system parameter in applyConditionalAttribute; doValidate
	 * demands a selling agent only when it equals the custodian code, and it stays 0 if the
	 * parameter cannot be parsed.
	 */
	private short appType;
	
	private Row rowSellingAgentCode;
	private Row rowSellingAgentName;
	private Row rowBranchCode;
	private Row rowBranchName;
	private Row rowROCode;
	private Row rowROName;
	private Row rowHoldMail;
	
	private Label lblRiskProfile;
	private Label lblLastAssess;
	
	/**
	 * Replaced on each Assess click and handed to the dialog; getArg copies its id only when it is
	 * non-null.
	 */
	private Questionnaire questionnaire = new Questionnaire();
	/**
	 * Risk profile answers; seeded from the rejected customer in getRiskProfile and replaced by
	 * doAfterAddAssessmentQuestionnaire.
	 */
	private ListModelList answerModelList = null;

	/**
	 * Score of the risk profile; starts as the rejected customer's value, so pressing Assess
	 * without finishing the dialog still sends that score.
	 */
	private UUID scoreId = null;
	/**
	 * Compared against the Integer value of the selected statement item in onClick$btnSave; 1
	 * leads to the hardcopy confirmation dialog.
	 */
	private static final int HARDCOPY = 1;
	private static final int E_STATEMENT = 2;

    /**
     * Resolved once when the class loads; setDomicile selects this country and locks the
     * nationality box for national customers.
     */
    private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");

	/**
	 * Key under which the caller passes the AVMApplicationData, read both in doAfterCompose and
	 * again in getArg.
	 */
	private static final String AVM_DATA = "AVMData";

	/**
	 * Running row counters for the four grids; each renderer hands out the current value as the
	 * row index and then increments it, so they must be reset to 0 before a grid re-renders.
	 */
	private int indexIdenRow;
	private int indexDocRow;
	private int indexContactRow;
	private int indexAuthRow;
	
	/**
	 * Runs after ZK wires the fields; everything is filled from the application data and nothing
	 * is read from the database except reference lists.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window's parent is expected to be an AbstractMainWindowRejected; registering this
		// window lets that parent come back to it.
		parent = (AbstractMainWindowRejected) winCorporateRejectedCreate.getParent();
		parent.setWinResubmit(winCorporateRejectedCreate);
		Customer customer = null;
		// The application data must be present under "AVMData"; its serialized payload is expected
		// to be a Customer.
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		customer = (Customer) serializedObject;

		// With no customer the form stays blank and applyConditionalAttribute is not run either.
		if (customer != null) {
			initGeneralInfo(customer);
			
			initAddress(customer);

			initIdentification(customer);

			initContact(customer);
			
			initDocumentCompleteness(customer);

			// Runs last because in custodian mode it overwrites the branch and RO fields that
			// initGeneralInfo filled from the customer, and it selects a hold mail radio that
			// initGeneralInfo created.
			applyConditionalAttribute();
		}
	}

	/**
	 * Shows or hides rows by application type; any type other than selling agent or custodian
	 * leaves every row as the page declares it.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		try {
			// A parameter value that is not a short raises NumberFormatException, which is logged,
			// so appType stays 0 and no row is changed.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

			// Selling agent mode hides the selling agent rows and shows branch, RO and hold mail.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				rowSellingAgentCode.setVisible(false);
				rowSellingAgentName.setVisible(false);
				rowBranchCode.setVisible(true);
				rowBranchName.setVisible(true);
				rowROCode.setVisible(true);
				rowROName.setVisible(true);
				rowHoldMail.setVisible(true);
			}
			else if (appType == ApplicationType.CUSTODIAN.getCode()) {

				rowSellingAgentCode.setVisible(true);
				rowSellingAgentName.setVisible(true);
				rowBranchCode.setVisible(false);
				rowBranchName.setVisible(false);

				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
						"ReferenceLookupEngine");
				// The branch comes from the logged-in principal's context id, replacing the
				// customer's own branch; only a branch with an id sets the code, while the name is
				// written either way.
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if (branch.getBranchId() != null) {
					txtBranchCode.setValue(branch.getBranchCode());
				}
				txtBranchName.setValue(branch.getBranchName());

				rowROCode.setVisible(false);
				rowROName.setVisible(false);
				
				// Custodian mode takes the first sales entry, if any, as the RO.
				List<?> salesList = referenceLookupEngine.getListSales();
				// An empty sales list leaves the RO code and name as initGeneralInfo set them.
				if (!salesList.isEmpty()) {
					Sales sales = (Sales) salesList.get(0);
					txtRoCode.setValue(sales.getSalesCode());
					txtRoName.setValue(sales.getSalesName());
				}
				
				rowHoldMail.setVisible(false);
				// Index 1 is the second radio initGeneralInfo appended, the HoldMail.NO one, so
				// custodian customers are always shown without hold mail.
				rgrHoldMail.setSelectedIndex(1);
			}

		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Copies the customer's scalar fields into the form, builds the radio groups, loads lookup
	 * boxes with the customer's value preselected, and sets the risk profile and nationality;
	 * exceptions from renderListboxLookup and the branch engine propagate out to doAfterCompose.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

		txtCifBank.setValue(customer.getCifBank());
		lblSid.setValue(customer.getSid());
		txtCompanyName.setValue(customer.getCompanyName());
		txtNpwp.setValue(customer.getTaxIdNo());
		dbRegDateNpwp.setValue(customer.getRegistrationDate());
		// The rate is shown in engineering notation, which new BigDecimal in getArg parses back;
		// for example 12.5 shows as "12.5".
		if (customer.getTaxRate() != null) {
			txtTaxRate.setValue(customer.getTaxRate().toEngineeringString());
		}
		if (customer.getCodNo() != null) {
			txtSkdNumber.setValue(customer.getCodNo());
		}
		if (customer.getCodExpiredDate() != null) {
			dtbExpiredDateSkd.setValue(customer.getCodExpiredDate());
		}
		txtCompanyLocation.setValue(customer.getCompanyLocation());
		dtbEstablishmentDate.setValue(customer.getEstablishmentDate());
		txtArticleOfAssociation.setValue(customer.getAssociationArticle());
		txtBussinessRegCertNo.setValue(customer.getBrcNo());
		
		// The radio items are built here rather than in the page, so this method must run only
		// once per window or the group would hold duplicates.
		Radio nationalDomicile = new Radio(Domicile.NATIONAL.getValue());
		nationalDomicile.setValue(Integer.toString(Domicile.NATIONAL.getCode()));
		nationalDomicile.setParent(rgrDomicile);
		Radio overseasDomicile = new Radio(Domicile.OVERSEAS.getValue());
		overseasDomicile.setValue(Integer.toString(Domicile.OVERSEAS.getCode()));
		overseasDomicile.setParent(rgrDomicile);
		// The customer's domicile must be non-null; any value other than the national code selects
		// overseas.
		if (customer.getDomicile().intValue() == Domicile.NATIONAL.getCode()) {
			rgrDomicile.setSelectedItem(nationalDomicile);
		}
		else {
			rgrDomicile.setSelectedItem(overseasDomicile);
		}
		
		//holdmail sms
		Radio holdmailYes = new Radio(HoldMail.YES.getValue());
		// Both hold mail radios are disabled, so the value can only change through
		// applyConditionalAttribute.
		holdmailYes.setValue(Short.toString(HoldMail.YES.getCode()));
		holdmailYes.setParent(rgrHoldMail);
		holdmailYes.setDisabled(true);
		Radio holdmailNo = new Radio(HoldMail.NO.getValue());
		holdmailNo.setValue(Short.toString(HoldMail.NO.getCode()));
		holdmailNo.setParent(rgrHoldMail);
		holdmailNo.setDisabled(true);	
		if(customer.getHoldMail().shortValue() == HoldMail.YES.getCode())
			rgrHoldMail.setSelectedItem(holdmailYes);
		else
			rgrHoldMail.setSelectedItem(holdmailNo);
		
		//end holdmail sms
		
		Radio CoolingOffRightYes = new Radio(CoolingOffRight.YES.getValue());
		CoolingOffRightYes.setValue(Short.toString(CoolingOffRight.YES.getCode()));
		CoolingOffRightYes.setParent(rgrCoolingOffRight);
		Radio CoolingOffRightNo = new Radio(CoolingOffRight.NO.getValue());
		CoolingOffRightNo.setValue(Short.toString(CoolingOffRight.NO.getCode()));
		CoolingOffRightNo.setParent(rgrCoolingOffRight);
		// A null flag leaves neither cooling-off radio selected, and getArg then leaves the flag
		// unset.
		if (customer.getCoolingPeriodFlag() != null) {
			if (customer.getCoolingPeriodFlag().shortValue() == CoolingOffRight.YES.getCode()) {
				rgrCoolingOffRight.setSelectedItem(CoolingOffRightYes);
			}
			else {
				rgrCoolingOffRight.setSelectedItem(CoolingOffRightNo);
			}
		}
		
		// txtBranchCode
		Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());
		if (branch != null) {
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
		}
		
		// txtROCode
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if (sales != null) {
			txtRoCode.setValue(sales.getSalesCode());
			txtRoName.setValue(sales.getSalesName());
		}
		
		// These boxes get no "please select" item; each lookup detail is appended with its UUID as
		// value and the one matching the customer's UUID is selected.
		this.renderListboxLookup(LookupCategory.CUSTOMER_SEGMENT.toString(), cmbCustomerSegment, (customer.getSegment()));
		this.renderListboxLookup(LookupCategory.COMPANY_CATEGORY.toString(), cmbCompanyCategory, (customer.getCompanyCategory()));
		this.renderListboxLookup(LookupCategory.COMPANY_TYPE.toString(), cmbCompanyType, (customer.getCompanyType()));
		this.renderListboxLookup(LookupCategory.INDUSTRY_TYPE.toString(), cmbIndustryType, (customer.getIndustryType()));
		this.renderListboxLookup(LookupCategory.SOURCE_OF_FUNDS.toString(), cmbFundSource, (customer.getFundSource()));
		// Income and operating profit use getLookupCategory, which reports a lookup failure in a
		// notify window instead of throwing like renderListboxLookup.
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, cmbIncome, (customer.getIncome()));
		this.renderListboxLookup(LookupCategory.INVESTMENT_PURPOSE.toString(), cmbInvestmentPurpose, (customer.getInvestmentPurpose()));
		this.renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), cmbFIAssetProfit1, (customer.getAssetY1()));
		this.renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), cmbFIAssetProfit2, (customer.getAssetY2()));
		this.renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), cmbFIAssetProfit3, (customer.getAssetY3()));
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, cmbFIOperatingProfit1, (customer.getProfitY1()));
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, cmbFIOperatingProfit2, (customer.getProfitY2()));
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, cmbFIOperatingProfit3, (customer.getProfitY3()));
		setSellingAgent(customer.getSellingAgentId());

		// Seeded before the risk profile is shown so an untouched assessment keeps the rejected
		// customer's score.
		scoreId = customer.getRiskProfileId();
		if (customer.getCustomerRiskProfiles() != null) {
			getRiskProfile(customer.getCustomerRiskProfiles(), customer);
		}
		
		// Must follow the domicile radio selection above, because setDomicile reads the selected
		// radio to decide how the nationality box is filled.
		setDomicile(customer.getCountryCode());
		// Statement items carry Integer lookup codes, which onClick$btnSave compares with HARDCOPY
		// and getArg stores as a short.
		this.getLookupCategoryStatement(LookupCategory.STATEMENT_TYPE, cmbStatementType, (customer.getStatementType()));
		setEmail();
	}
	
	/**
	 * Changing the statement type only re-runs setEmail.
	 */
	public void onSelect$cmbStatementType(Event e) throws DraritorException {
		setEmail();
	}

	/**
	 * The email marker is shown whatever statement type is selected; doValidate requires the legal
	 * email in every case.
	 */
	private void setEmail() {
		emailmandatory.setVisible(true);
	}

	/**
	 * Passing null means switching to overseas renders the country list with nothing selected, so
	 * the user must pick a nationality.
	 */
	public void onCheck$rgrDomicile(Event e) {
		log.info("Domicile Check");
		setDomicile(null);
	}

	/**
	 * National domicile makes NPWP and its date mandatory and fixes the nationality to
	 * DEFAULT_COUNTRY_CODE; overseas hides those markers and selects countryCode with the box
	 * editable; no selection changes nothing.
	 */
	private void setDomicile(String countryCode) {
		String domicile = "";
		if (rgrDomicile.getSelectedItem() != null) {
			domicile = rgrDomicile.getSelectedItem().getValue();
		}
		log.info("Domicile : " + domicile);
		if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
			// set country dengan default country code dari resource
			log.info("National");
			npwpmandatory.setVisible(true);
			regdatenpwpmandatory.setVisible(true);
			renderListboxCountries(cmbCountryofNationality, DEFAULT_COUNTRY_CODE);
			cmbCountryofNationality.setDisabled(true);
		} else if (domicile.equals(String.valueOf(Domicile.OVERSEAS.getCode()))) {
			// set country sesuai yang ada di customer
			log.info("Overseas");
			npwpmandatory.setVisible(false);
			regdatenpwpmandatory.setVisible(false);
			renderListboxCountries(cmbCountryofNationality, countryCode);
			cmbCountryofNationality.setDisabled(false);
		}
	}
	
	/**
	 * Rebuilds the box as "please select" plus every country, with the country code as item value;
	 * if loading fails a notify window opens and the box keeps only "please select".
	 */
	private void renderListboxCountries(Listbox listbox, String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<Country> countryList = new ArrayList<Country>();

		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedCreate);
		}
		
		// clear listbox
		listbox.getChildren().clear();

		// append listbox pleaseSelect
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);

		// A null code selects nothing, so the "please select" item decides what doValidate sees.
		for (Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
			listitem.setParent(listbox);
			if (countryCode != null) {
				if (countryCode.equals(country.getCountryCode())) {
					listbox.setSelectedItem(listitem);
				}
			}
		}
	}

	private void getStatementType(Short statementType) {
		Listitem listitem1 = new Listitem();
		listitem1.setValue(1);
		listitem1.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy"));
		listitem1.setParent(cmbStatementType);

		Listitem listitem2 = new Listitem();
		listitem2.setValue(2);
		listitem2.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.estatement"));
		listitem2.setParent(cmbStatementType);

		if (statementType != null) {
			if (statementType.intValue() == 1) {
				listitem1.setSelected(true);
			}
			else if (statementType.intValue() == 2) {
				listitem2.setSelected(true);
			}
		}

	}

	/**
	 * untuk menampilkan last assessment dan resiko profile
	 * 
	 * @param customerRiskProfiles
	 * @param customer
	 */
	private void getRiskProfile(List<CustomerRiskProfile> customerRiskProfiles, Customer customer) {

		// Only the first profile's last update date is shown; the whole list is kept in
		// answerModelList so the Assess dialog can reopen with these answers.
		if (customerRiskProfiles != null && customerRiskProfiles.size() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			CustomerRiskProfile customerRiskProfile = customerRiskProfiles.get(0);
			
			log.debug("lblLastAssess : " + customerRiskProfile.getLastUpdatedDate());
			
			if (customerRiskProfile != null) {
				if (customerRiskProfile.getLastUpdatedDate() != null) {
					lblLastAssess.setValue(sdf.format(customerRiskProfile.getLastUpdatedDate()));
				}

				answerModelList = new ListModelList(customerRiskProfiles);
				// The label shows the name of the customer's risk profile score, or stays empty if
				// none is found.
				lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));
			}
		}
	}
	
	/**
	 * Returns the score name, or an empty string when the id has no score or the lookup throws; an
	 * empty result leaves lblRiskProfile blank for doValidate to report.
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
	
	@Override
	public void doAfterAddAssessmentQuestionnaire(Map<String, Object> args, Score score) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		@SuppressWarnings("unchecked")
		List<CustomerRiskProfile> customerRiskProfileList = (List<CustomerRiskProfile>) args.get("customerRiskProfileList");
		List<Answer> answerList = (List<Answer>) args.get("answer");

		// A null answer list leaves the previous risk profile, score and dates as they were.
		if (answerList != null) {
			// Only the first profile is stamped with the current time, and the last assessment
			// label shows today in the configured date format.
			customerRiskProfileList.get(0).setCreatedDate(new Date());
			answerModelList = new ListModelList(customerRiskProfileList);
			scoreId = score.getScoreId();
			lblRiskProfile.setValue(score.getScoreName());
			lblLastAssess.setValue(sdf.format(new Date()));
		}
	}

	/**
	 * Opens the questionnaire dialog, handing back earlier answers when there are any so the user
	 * can edit them.
	 */
	public void onClick$btnAssess(Event e) {
		log.debug("onClick$btnAssess");

		Map<String, Object> args = new HashMap<String, Object>();

		questionnaire = new Questionnaire();

		args.put("questionnaire", questionnaire);

		if (answerModelList != null) {
			if (answerModelList.size() > 0) {
				args.put("customerRiskProfileList", answerModelList);
			}
		}

		Score score = new Score();
		args.put("caller", this);
		// Set before the dialog opens, so getArg switches to the form's risk data even if the
		// dialog is closed without an answer; those values were seeded from the rejected customer.
		statusAcsess = true;
		Search.addAssessmentQuestionnaire(divCommonCustomerCorporateGeneralInfoCreate, args, score);
	}

	/**
	 * Appends one item per selling agent, with the SellingAgent itself as item value, and selects
	 * the one with the customer's agent id while showing its display name.
	 */
	private void setSellingAgent(UUID sellingAgentId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");

		List<SellingAgent> sellingAgents = null;
		try {
			sellingAgents = referenceLookupEngine.getSellingAgents();
		} catch (DraritorException e) {
			// On failure the list stays null and the box is left without items.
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
	 * Fills the legal and mailing address fields from the customer's addresses, matching them by
	 * address type, then builds the cascading country, province and city boxes.
	 */
	private void initAddress(Customer customer) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		List<Country> countryList = new ArrayList<Country>();

		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedCreate);
		}

		log.debug("addressList - size : " + addressList.size());
		// Defaults of "" keep the province and city selection checks from comparing against null
		// when a part is missing.
		String legalCountry = "";
		String legalState = "";
		String legalCity = "";
		
		String mailCountry = "";
		String mailState = "";
		String mailCity = "";
		
		// If several addresses share a type, the last one in the list wins.
		for (CustomerAddress customerAddress : addressList) {
			log.debug("customerAddress : " + customerAddress.getAddressType() + ", " + customerAddress.getLine1());
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				log.debug("LEGAL_ADDRESS");
				txtLadrLine1.setValue(customerAddress.getLine1());
				txtLadrLine2.setValue(customerAddress.getLine2());
				txtLadrLine3.setValue(customerAddress.getLine3());
				txtLadrLine4.setValue(customerAddress.getLine4());
				legalCountry = customerAddress.getCountry();
				if(customerAddress.getProvince() != null)
				{	legalState = customerAddress.getProvince();
				}
				if(customerAddress.getCity() != null)
				{	legalCity = customerAddress.getCity();
				}
				txtLadrPostalCode.setValue(customerAddress.getPostalCode());
				txtLBusinessPhone.setValue(customerAddress.getPhoneNo());
				txtLEmailAddress.setValue(customerAddress.getEmailAddress());
				txtLFaxNumber.setValue(customerAddress.getFaxNo());
			}
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				log.debug("MAILING_ADDRESS");
				txtMadrLine1.setValue(customerAddress.getLine1());
				txtMadrLine2.setValue(customerAddress.getLine2());
				txtMadrLine3.setValue(customerAddress.getLine3());
				txtMadrLine4.setValue(customerAddress.getLine4());
				mailCountry = customerAddress.getCountry();
				if(customerAddress.getProvince() != null)
				{	mailState = customerAddress.getProvince();
				}
				if(customerAddress.getCity() != null)
				{	mailCity = customerAddress.getCity();
				}
				txtMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}

		// Order matters: the provinces come from the chosen country and the cities from the chosen
		// province, so each level must be built before the next.
		renderListboxCountries(this.cmbLadrCountry, countryList, legalCountry);
		this.renderListboxProvinces(cmbLadrProvince, legalCountry, legalState);
		this.renderListboxCities(cmbLadrCity, legalState, legalCity);
		renderListboxCountries(this.cmbMadrCountry, countryList, mailCountry);
		this.renderListboxProvinces(cmbMadrProvince, mailCountry, mailState);
		this.renderListboxCities(cmbMadrCity, mailState, mailCity);
	}

	/**
	 * The customer's list backs the grid directly through the model list.
	 */
	private void initIdentification(Customer customer) {
		List<CustomerId> customerIds = customer.getCustomerIds();
		identificationModelList = new ListModelList(customerIds);

		grdIdentificationInformation.setModel(identificationModelList);
		grdIdentificationInformation.setRowRenderer(this.createIdentificationGridRowRenderer());
	}

	private void initContact(Customer customer) {
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();

		// Contacts with a null or other type go to neither grid and are therefore left out of the
		// customer that getArg builds.
		for (CustomerContact customerContact : customerContacts) {
			if (customerContact.getContactType() != null && CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue()) {
				contactList.add(customerContact);
			}
			if (customerContact.getContactType() != null && CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact.getContactType().shortValue()) {
				authorizedList.add(customerContact);
			}

		}

		contactModelList = new ListModelList(contactList);
		grdContacts.setModel(contactModelList);
		grdContacts.setRowRenderer(this.createContactGridRowRenderer());
		authorizedModelList = new ListModelList(authorizedList);
		grdAuthPerson.setModel(authorizedModelList);
		grdAuthPerson.setRowRenderer(this.createAuthGridRowRenderer());
	}
	
	/**
	 * The customer's documents replace the empty default model list and back the grid.
	 */
	private void initDocumentCompleteness(Customer customer) {
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentationModelList = new ListModelList(customerDocuments);

		grdDocumentsInformation.setModel(documentationModelList);
		grdDocumentsInformation.setRowRenderer(this.createDocumentGridRowRenderer());
	}
	
	/*
	 * For construct row grid Identification
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		indexIdenRow = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8811487662505467401L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {
				// The index is fixed at render time and captured by the edit and delete listeners,
				// so it matches the model only when rows render in model order from the start.
				final int idx = indexIdenRow;
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				// Each row resolves its type label with its own lookup call; an unknown id shows
				// an empty label.
				new Label(getLookupValue(customerId.getIdType())).setParent(row);

				Label issuedDateLabel = new Label();

				if (customerId.getIssuedDate() != null) {
					issuedDateLabel.setValue(sdf.format(customerId.getIssuedDate()));
				}
				issuedDateLabel.setParent(row);

				Hbox hbox = new Hbox();
				
				A editButton = new A(CommonFns.getLabel("lbl.common.edit"));
				editButton.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -5236624384582302752L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							CustomerId cb = (CustomerId) identificationModelList.get(idx);

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("flagCustomer", CustomerType.CORPORATE.getCode());
							args.put("caller", FoundationCustomerCorporateRejectedCreateDetailComposer.this);
							// Passing the row index makes the dialog's callback replace that entry
							// instead of adding a new one.
							args.put("ind", idx);
							Search.addPersonalIdentification(divCommonCustomerCorporateIdentification, args, cb);
						}
						
					}
				});
				editButton.setParent(hbox);

				A deleteButton = new A(CommonFns.getLabel("lbl.common.delete"));
				deleteButton.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 7006274621930471269L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals("onClick")) {
							log.debug("delete on click");

							// The row is removed by its captured index, and the counter is reset
							// so the re-render renumbers every row from 0.
							ListModelList lml = (ListModelList) grdIdentificationInformation.getModel();
							lml.remove(idx);
							grdIdentificationInformation.setModel(lml);
							indexIdenRow = 0;
						}
					}
				});
				deleteButton.setParent(hbox);
				
				hbox.setParent(row);
				// Advances the counter for the next row rendered.
				indexIdenRow++;
			}
		};
	}

	/**
	 * Same index scheme as the identification grid: each row captures the counter value for its
	 * edit and delete links.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		indexDocRow = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3096477792103188082L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument doc) {
				final int idx = indexDocRow;
				new Label(doc.getDocumentNo()).setParent(row);
				new Label(doc.getDocumentName()).setParent(row);
				new Label(getLookupValue(doc.getDocumentType())).setParent(row);

				Div div = new Div();

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.setParent(div);
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 3938976533438973888L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
							// The entry is read from the model at the captured index, not from the
							// row's data object.
							CustomerDocument custDoc = (CustomerDocument) documentationModelList.get(idx);

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("flagCustomer", CustomerType.CORPORATE.getCode());
							args.put("caller", FoundationCustomerCorporateRejectedCreateDetailComposer.this);
							args.put("ind", idx);
							Search.addPersonalDocument(divCommonCustomerCorporateDocuments, args, custDoc);
						}
					}
				});
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 6842675304289778698L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
							ListModelList lml = (ListModelList) grdDocumentsInformation.getModel();
							lml.remove(idx);
							grdDocumentsInformation.setModel(lml);
							// Resetting after removal lets the remaining rows be renumbered from 0
							// when the grid re-renders.
							indexDocRow = 0;
						}
					}

				});
				delete.setParent(div);
				div.setParent(row);
				indexDocRow++;
			}
		};
	}

	/*
	 * For construk row grid ContactPerson
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		indexContactRow = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2626343093568453853L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, CustomerContact customerContact) {
				final int idx = indexContactRow;
				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);

				Div div = new Div();

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));

				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -8097083907485804055L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
							// Edits go to the same addContactPerson dialog as adding, with "ind"
							// set so doAfterAddContactPerson replaces that row.
							CustomerContact contact = (CustomerContact) contactModelList.get(idx);

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationCustomerCorporateRejectedCreateDetailComposer.this);
							args.put("ind", idx);
							Search.addContactPerson(divCommonCustomerCorporateAuthPerson, args, contact);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 918101948276316199L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
							ListModelList lml = (ListModelList) grdContacts.getModel();
							lml.remove(idx);
							grdContacts.setModel(lml);
							indexContactRow = 0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
				indexContactRow++;
			}
		};
	}

	/*
	 * For construk row grid Authorized Person
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		indexAuthRow = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3016020034649207461L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, CustomerContact customerContact) {
				final int idx = indexAuthRow;
				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);

				Div div = new Div();

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));

				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 3043303809365900622L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
							CustomerContact contact = (CustomerContact) authorizedModelList.get(idx);

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationCustomerCorporateRejectedCreateDetailComposer.this);
							args.put("ind", idx);
							Search.addAuthPerson(divCommonCustomerCorporateAuthPerson, args, contact);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -4942377193816725498L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {
							ListModelList lml = ((ListModelList) grdAuthPerson.getModel());
							lml.remove(idx);
							grdAuthPerson.setModel(lml);
							indexAuthRow = 0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
				indexAuthRow++;
			}
		};
	}

	/**
	 * Opens the branch search dialog; the choice comes back through doAfterSelectBranch.
	 */
	public void onClick$btnSearchBranchCode(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();

		args.put("caller", this);
		Search.searchBranchCode(divCommonCustomerCorporateGeneralInfoCreate, args, branch);
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		if (branch.getBranchCode() != null) {
			txtBranchCode.setValue(branch.getBranchCode());
		}
		if (branch.getBranchName() != null) {
			txtBranchName.setValue(branch.getBranchName());
		}
	}

	public void onClick$btnSearchRoCode(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();

		args.put("caller", this);
		Search.searchROCode(divCommonCustomerCorporateGeneralInfoCreate, args, sales);
	}

	@Override
	public void doAfterSearchROCode(Sales sales) {
		if (sales.getSalesCode() != null) {
			txtRoCode.setValue(sales.getSalesCode());
		}
		if (sales.getSalesName() != null) {
			txtRoName.setValue(sales.getSalesName());
		}
	}

	/**
	 * Opens the dialog for a new authorized person; the callback treats ind -1 as a new entry.
	 */
	public void onClick$addAuthPerson(Event e) {
		log.debug("onClick$addAuthPerson");

		Map<String, Object> args = new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);
		Search.addAuthPerson(winCorporateRejectedCreate, args, contact);
	}

	@Override
	public void doAfterAddAuthPerson(Integer ind, CustomerContact contact) {
		// ind must not be null, since it is unboxed here; -1 adds and any other value replaces
		// that row.
		if (ind == -1) {
			// A null first name is taken as an empty dialog result and nothing is added.
			if (contact.getFirstName() != null) {
				log.debug("add auth person success");
				// New entries get a fresh id, the authorized contact type that initContact and
				// getArg rely on, and a not-deleted status.
				contact.setContactId(UUID.randomUUID());
				contact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
				contact.setDeleteStatus(BooleanStatus.No.getCode());
				authorizedModelList.add(contact);
				grdAuthPerson.setModel(authorizedModelList);
				grdAuthPerson.setRowRenderer(this.createAuthGridRowRenderer());
			}
		} else if (ind != -1) {
			authorizedModelList.set(ind, contact);
			grdAuthPerson.setModel(authorizedModelList);
			// An edited row is replaced in place; the counter reset lets the existing renderer
			// renumber rows from 0.
			indexAuthRow = 0;
		}
	}

	public void onClick$addContacts(Event e) {
		log.debug("onClick$addContacts");

		Map<String, Object> args = new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);
		Search.addContactPerson(winCorporateRejectedCreate, args, contact);
	}

	@Override
	public void doAfterAddContactPerson(Integer ind, CustomerContact contact) {
		if (ind == -1) {
			if (contact.getFirstName() != null) {
				contact.setContactId(UUID.randomUUID());
				contact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
				contact.setDeleteStatus(BooleanStatus.No.getCode());
				contactModelList.add(contact);
				grdContacts.setModel(contactModelList);
				grdContacts.setRowRenderer(this.createContactGridRowRenderer());
			}
		} else if (ind != -1) {
			contactModelList.set(ind, contact);
			grdContacts.setModel(contactModelList);
			indexContactRow = 0;
		}
	}

	/**
	 * Appends every lookup detail of the category, reading from offset 0 up to Integer.MAX_VALUE
	 * rows, without clearing the box first; UUIDs are compared by their string form.
	 */
	private void renderListboxLookup(String lookupCategory, Listbox listbox, UUID lookupDetailUUID) throws DraritorException {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		List<LookupDetail> lookupDetailList = lookupEngine.loadLookupList(lookupCategory, 0, Integer.MAX_VALUE);

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem item = new Listitem(lookupDetail.getLookupValue(), lookupDetail.getLookupDtlId());
			item.setParent(listbox);

			if (lookupDetailUUID != null) {
				if (lookupDetailUUID.toString().equals(lookupDetail.getLookupDtlId().toString())) {
					listbox.setSelectedItem(item);
				}
			}
		}
	}

	/**
	 * Same filling as renderListboxLookup but through ReferenceLookupEngine; on failure a notify
	 * window opens and the box receives no items.
	 */
	private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox, UUID lookupDetailUUID) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedCreate);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);
			if (lookupDetailUUID != null) {
				if (lookupDetailUUID.toString().equals(lookupDetail.getLookupDtlId().toString())) {
					listbox.setSelectedItem(listitem);
				}
			}
		}
	}

	/**
	 * Clears and refills a country box from an already loaded list; countryCode must be non-null
	 * because it is compared with equals.
	 */
	private void renderListboxCountries(Listbox listbox, List<Country> countryList, String countryCode) {
		// clear listbox
		listbox.getChildren().clear();

		// append listbox pleaseSelect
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
	 * Clears the box and loads the states of countryCode; provinceCode must be non-null, and ""
	 * selects nothing so only "please select" matches no state.
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<State> stateList = new ArrayList<State>();

		try {
			stateList = referenceLookupEngine.getStates(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedCreate);
		}

		// clear listbox
		listbox.getChildren().clear();

		// append listbox pleaseSelect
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
	 * Clears the box and loads the cities of provinceCode; passing "" for both codes is how
	 * callers empty the city box down to "please select".
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<City> cityList = new ArrayList<City>();

		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedCreate);
		}

		// clear listbox
		listbox.getChildren().clear();

		// append listbox pleaseSelect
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
	 * Returns the label of a lookup detail, or an empty string when it does not exist or loading
	 * fails.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";

		LookupDetail lookupDetail;
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e);
		}

		return lookupValue;
	}

	/**
	 * Copies the legal address into the mailing fields when checked; unchecking leaves the mailing
	 * fields as they are.
	 */
	public void onCheck$chkSameLegalAddress(Event e) {
		if (chkSameLegalAddress.isChecked()) {
			txtMadrLine1.setValue(txtLadrLine1.getValue());
			txtMadrLine2.setValue(txtLadrLine2.getValue());
			txtMadrLine3.setValue(txtLadrLine3.getValue());
			txtMadrLine4.setValue(txtLadrLine4.getValue());
			txtMadrPostalCode.setValue(txtLadrPostalCode.getValue());

			// Copying by index works because both country boxes were built from the same country
			// list in the same order; for example legal index 5 selects the same country at
			// mailing index 5.
			if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
				cmbMadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
				// The mailing provinces are reloaded for that country before the province index is
				// copied, so both province boxes hold the same states in the same order.
				renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
			}

			if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
				if (cmbMadrCountry.getSelectedItem() != null) {
					cmbMadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
				}
			}

			// Cities are rendered for the mailing province with the legal city value preselected;
			// without a selected legal city the mailing city box is emptied.
			if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0
					&& cmbMadrProvince.getSelectedItem() != null) {
				renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity.getSelectedItem().getValue().toString());
			} else {
				renderListboxCities(cmbMadrCity, "", "");
			}
		}
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), winCorporateRejectedCreate);
	}

	// Identification information building blocks
	public void onClick$btnAddCorpIdentification(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		CustomerId object = new CustomerId();
		indexIdenRow = 0;

		args.put("flagCustomer", CustomerType.CORPORATE.getCode());
		args.put("customerIds", identificationModelList);
		args.put("caller", this);
		args.put("ind", -1);

		Search.addPersonalIdentification(divCommonCustomerCorporateIdentification, args, object);
	}

	// method callBack untuk memasukkan data identification
	@Override
	public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {
		// The object is added before its id is set; both refer to the same instance, so the grid
		// and getArg see the new id.
		if (ind == -1) {
			if (object.getIdNumber() != null) {
				identificationModelList.add(object);
				object.setIdentificationId(UUID.randomUUID());
				grdIdentificationInformation.setModel(identificationModelList);
				grdIdentificationInformation.setRowRenderer(this.createIdentificationGridRowRenderer());
			}
		} else if (ind != -1) {
			identificationModelList.set(ind, object);
			grdIdentificationInformation.setModel(identificationModelList);
			indexIdenRow = 0;
		}
	}

	/**
	 * Opens the document dialog for a new entry; the callback treats ind -1 as an add.
	 */
	public void onClick$btnAddDocuments(Event e) {
		log.debug("onClick$btnAddDocuments");

		Map<String, Object> args = new HashMap<String, Object>();
		CustomerDocument object = new CustomerDocument();
		indexDocRow = 0;

		args.put("flagCustomer", CustomerType.CORPORATE.getCode());
		args.put("caller", this);

		Search.addPersonalDocument(divCommonCustomerCorporateDocuments, args, object);

	}

	@Override
	public void doAfterAddDocument(Integer ind, CustomerDocument object) {
		if (ind == -1) {
			// A null document name is taken as an empty dialog result; otherwise the document gets
			// a fresh id and a not-deleted status.
			if (object.getDocumentName() != null) {
				object.setDocumentId(UUID.randomUUID());
				object.setDeleteStatus(BooleanStatus.No.getCode());
				documentationModelList.add(object);
				grdDocumentsInformation.setModel(documentationModelList);
				grdDocumentsInformation.setRowRenderer(this.createDocumentGridRowRenderer());
			}
		} else if (ind != -1) {
			documentationModelList.set(ind, object);
			grdDocumentsInformation.setModel(documentationModelList);
			indexDocRow = 0;
		}
	}

	/**
	 * Validates the form and then either asks for confirmation of a hardcopy statement or goes
	 * straight to the confirm page.
	 */
	public void onClick$btnSave(Event e) {
		Integer selectedStatementType = 0;
		// The statement value is read only for an index above 0; otherwise it stays 0, which is
		// not HARDCOPY, so the flow goes directly to the confirm page.
		if (cmbStatementType.getSelectedIndex() > 0) {
			selectedStatementType = (Integer)cmbStatementType.getSelectedItem().getValue();
		}
		if (this.doValidate()) {
			// A selected value of 1 equals HARDCOPY, so the confirmation dialog opens and
			// confirmDialogDoYes navigates after the user agrees.
			if (selectedStatementType.equals(HARDCOPY)) {
				Map<String, Object> map = new HashMap<String, Object>();
				this.showConfirmDialog(CommonFns.getLabel("msg.common.customer.confirmation.statement"), map);
			} else {
				this.navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateConfirm"), this.getArg(), winCorporateRejectedCreate);
			}
		}
	}

	/**
	 * Builds a new Customer from the form each time it is called, taking id, type, delete status
	 * and SID from the rejected customer, and returns it with the application data and rejection
	 * note for the confirm page.
	 */
	public Map<String, Object> getArg() {
		NodeManager nodeMgr = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		SalesEngine salesEngine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("confirmComposer", "draritor.avantrade.foundation.web.customer.controller.FoundationCustomerCorporateRejectedCreateConfirmComposer");
		args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.createconfirmtitle"));
		

		// The original customer is deserialized again to supply the fields the form does not edit
		// and the stored address ids.
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		Customer oldCustomer = (Customer) serializedObject;
		Customer customer = new Customer();
		customer.setCustomerAddresses(new ArrayList<CustomerAddress>());
		customer.setCustomerIds(new ArrayList<CustomerId>());
		customer.setCustomerContacts(new ArrayList<CustomerContact>());
		customer.setCustomerDocuments(new ArrayList<CustomerDocument>());
		customer.setCustomerId(oldCustomer.getCustomerId());
		customer.setCustomerType(oldCustomer.getCustomerType());
		customer.setDeleteStatus(oldCustomer.getDeleteStatus());
		customer.setCifBank(txtCifBank.getValue());
		customer.setSid(oldCustomer.getSid());
		customer.setCompanyName(txtCompanyName.getValue());
		// Relies on doValidate having required a domicile radio; without one this would fail.
		customer.setDomicile(Short.parseShort(rgrDomicile.getSelectedItem().getValue()));
		if (cmbCountryofNationality.getSelectedItem() != null && cmbCountryofNationality.getSelectedIndex() > 0) {
			customer.setCountryCode((String) cmbCountryofNationality.getSelectedItem().getValue());
		}
		customer.setSegment((UUID) cmbCustomerSegment.getSelectedItem().getValue());
		
		List<Branch> branchList = null;

		List<UUID> ids = new ArrayList<UUID>();
		try {
			// The branch is looked up by code and name among the branches under the user's
			// context, first page of 10, and the first hit is used; for example code and name
			// matching one branch give its id.
			List<Node> nodeList = nodeMgr.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			if (nodeList != null) {
				for (Node node : nodeList) {
					ids.add(node.getNodeId());
				}
			}

			branchList = branchEngine.searchBranchByCodeAndName(txtBranchCode.getValue(), txtBranchName.getValue(), ids, 0, 10);

		} catch (WrongValueException e) {
			log.error(e);
		} catch (DraritorException e) {
			log.error(e);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		// With no match the branch is looked up by code alone; if that throws, the branch id stays
		// unset.
		if (branchList != null && branchList.size() > 0) {
			Branch branch = branchList.get(0);
			customer.setBranchId(branch.getBranchId());
		} else {
			try {
				log.info("branch list node null");
				Branch branch = branchEngine.searchBranchByCode(txtBranchCode.getValue());
				customer.setBranchId(branch.getBranchId());
			} catch (DraritorException e) {
				log.error(e.getMessage());
			}
		}
		
		// Index 0 is skipped, so only a selection above the first item fills the selling agent id,
		// code and name.
		if ((cmbSellingAgent.getSelectedItem() != null) && (cmbSellingAgent.getSelectedIndex() > 0)) {
			SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			customer.setSellingAgentId(sa.getSellingAgentId());
			customer.setSellingAgentCode(sa.getSellingAgentCode());
			customer.setSellingAgentName(sa.getDisplayName());
		}

		
		List<Sales> salesList = null;
		try {
			// The RO is found by code and name, first page of 10, and the first match's id is
			// used; no match leaves the sales id unset.
			salesList = salesEngine.searchSales(txtRoCode.getValue(), txtRoName.getValue(), null, 0, 10);
		} catch (WrongValueException e) {
			log.error(e);
		} catch (DraritorException e) {
			log.error(e);
		}

		if (salesList != null && salesList.size() > 0) {
			Sales sales = salesList.get(0);
			customer.setSalesId(sales.getSalesId());
		}
		customer.setTaxIdNo(txtNpwp.getValue());
		customer.setRegistrationDate(DateUtil.getDateOnly(dbRegDateNpwp.getValue()));

		// After Assess was pressed the form's answers, score and questionnaire id are sent;
		// otherwise the rejected customer's risk profiles, score and questionnaire are passed
		// through.
		if (statusAcsess) {
			List<CustomerRiskProfile> customerRiskProfiles = answerModelList;
			if (customerRiskProfiles != null)
				customer.setCustomerRiskProfiles(customerRiskProfiles);
			customer.setRiskProfileId(scoreId);
			if (questionnaire.getQuestionnaireId() != null) {
				customer.setQuestionnaireId(questionnaire.getQuestionnaireId());
			}
		} else {
			customer.setCustomerRiskProfiles(oldCustomer.getCustomerRiskProfiles());
			customer.setRiskProfileId(oldCustomer.getRiskProfileId());
			customer.setQuestionnaireId(oldCustomer.getQuestionnaireId());
		}
		if (rgrHoldMail.getSelectedItem() != null) {
			customer.setHoldMail(Short.parseShort(rgrHoldMail.getSelectedItem().getValue()));
		}
		// Each lookup value is taken only when a selection above index 0 exists; otherwise that
		// customer field stays unset.
		if (cmbCompanyCategory.getSelectedItem() != null && cmbCompanyCategory.getSelectedIndex() > 0) {
			customer.setCompanyCategory((UUID) cmbCompanyCategory.getSelectedItem().getValue());
		}
		if (cmbIndustryType.getSelectedItem() != null && cmbIndustryType.getSelectedIndex() > 0) {
			customer.setIndustryType((UUID) cmbIndustryType.getSelectedItem().getValue());
		}
		if (cmbCompanyType.getSelectedItem() != null && cmbCompanyType.getSelectedIndex() > 0) {
			customer.setCompanyType((UUID) cmbCompanyType.getSelectedItem().getValue());
		}
		if (cmbFundSource.getSelectedItem() != null && cmbFundSource.getSelectedIndex() > 0) {
			customer.setFundSource((UUID) cmbFundSource.getSelectedItem().getValue());
		}
		if (cmbIncome.getSelectedItem() != null && cmbIncome.getSelectedIndex() > 0) {
			customer.setIncome((UUID) cmbIncome.getSelectedItem().getValue());
		}
		if (cmbInvestmentPurpose.getSelectedItem() != null && cmbInvestmentPurpose.getSelectedIndex() > 0) {
			customer.setInvestmentPurpose((UUID) cmbInvestmentPurpose.getSelectedItem().getValue());
		}
		// A blank tax rate leaves the field unset; text that is not a number is refused by
		// doValidate first.
		if(txtTaxRate.getValue() != null && !txtTaxRate.getValue().trim().isEmpty())
			customer.setTaxRate(new BigDecimal(txtTaxRate.getValue()));
		customer.setCodNo(txtSkdNumber.getValue());
		customer.setCodExpiredDate(DateUtil.getDateOnly(dtbExpiredDateSkd.getValue()));
		customer.setCompanyLocation(txtCompanyLocation.getValue());
		customer.setEstablishmentDate(DateUtil.getDateOnly(dtbEstablishmentDate.getValue()));
		customer.setAssociationArticle(txtArticleOfAssociation.getValue());
		customer.setBrcNo(txtBussinessRegCertNo.getValue());
		if (cmbFIAssetProfit1.getSelectedItem() != null && cmbFIAssetProfit1.getSelectedIndex() > 0) {
			customer.setAssetY1((UUID) cmbFIAssetProfit1.getSelectedItem().getValue());
		}
		if (cmbFIAssetProfit2.getSelectedItem() != null && cmbFIAssetProfit2.getSelectedIndex() > 0) {
			customer.setAssetY2((UUID) cmbFIAssetProfit2.getSelectedItem().getValue());
		}
		if (cmbFIAssetProfit3.getSelectedItem() != null && cmbFIAssetProfit3.getSelectedIndex() > 0) {
			customer.setAssetY3((UUID) cmbFIAssetProfit3.getSelectedItem().getValue());
		}
		
		if (cmbFIOperatingProfit1.getSelectedItem() != null && cmbFIOperatingProfit1.getSelectedIndex() > 0) {
			customer.setProfitY1((UUID) cmbFIOperatingProfit1.getSelectedItem().getValue());
		}
		if (cmbFIOperatingProfit2.getSelectedItem() != null && cmbFIOperatingProfit2.getSelectedIndex() > 0) {
			customer.setProfitY2((UUID) cmbFIOperatingProfit2.getSelectedItem().getValue());
		}
		if (cmbFIOperatingProfit3.getSelectedItem() != null && cmbFIOperatingProfit3.getSelectedIndex() > 0) {
			customer.setProfitY3((UUID) cmbFIOperatingProfit3.getSelectedItem().getValue());
		}
		// With no cooling-off radio selected, the flag stays unset, as the rejected customer had it.
		if (rgrCoolingOffRight.getSelectedItem() != null) {
			customer.setCoolingPeriodFlag(Short.parseShort(rgrCoolingOffRight.getSelectedItem().getValue()));
		}
		
		// The statement label is passed separately as "statementTypeLabel" for display, and its
		// Integer value becomes the customer's short statement type.
		Map statementType = getLabelValue(cmbStatementType);
		args.put("statementTypeLabel", statementType.get("label"));
		Integer statementTypeValue = (Integer) statementType.get("value");
		if (statementTypeValue != null) {
			customer.setStatementType(statementTypeValue.shortValue());
		}
		// The legal address is always built from the form, with country, province and city stored
		// as the selected item codes.
		CustomerAddress legalAddress = new CustomerAddress();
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
		legalAddress.setPhoneNo(txtLBusinessPhone.getValue());
		legalAddress.setEmailAddress(txtLEmailAddress.getValue());
		legalAddress.setFaxNo(txtLFaxNumber.getValue());

		CustomerAddress mailingAddress = new CustomerAddress();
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

		// The new address objects take the stored address id and delete status of the rejected
		// customer's address of the same type.
		for (CustomerAddress customerAddress : oldCustomer.getCustomerAddresses()) {
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				mailingAddress.setAddressId(customerAddress.getAddressId());
				mailingAddress.setDeleteStatus(customerAddress.getDeleteStatus());
			}
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				legalAddress.setAddressId(customerAddress.getAddressId());
				legalAddress.setDeleteStatus(customerAddress.getDeleteStatus());
			}
		}
		customer.getCustomerAddresses().add(legalAddress);
		customer.getCustomerAddresses().add(mailingAddress);

		// Authorized persons go into the contact list ahead of ordinary contacts; both share
		// customerContacts and are told apart by contact type.
		for (int i = 0; i < authorizedModelList.size(); i++) {
			log.debug("authorizedModelList");
			CustomerContact contact = (CustomerContact) authorizedModelList.get(i);
			contact.setContactId(UUID.randomUUID());
			customer.getCustomerContacts().add(contact);
		}

		for (int i = 0; i < contactModelList.size(); i++) {
			log.debug("contactModelList");
			CustomerContact contact = (CustomerContact) contactModelList.get(i);
			// Contacts keep their existing ids; only entries without one get a new random id.
			if (contact.getContactId() == null) {
				contact.setContactId(UUID.randomUUID());
			}

			customer.getCustomerContacts().add(contact);
		}

		for (int i = 0; i < identificationModelList.size(); i++) {
			CustomerId custId = (CustomerId) identificationModelList.get(i);
			if (custId.getIdentificationId() == null) {
				custId.setIdentificationId(UUID.randomUUID());
			}
			// The position becomes the sequence, so the third identification gets seq 2; the grid
			// order after deletions is what gets stored.
			custId.setSeq(Long.valueOf(i));
			customer.getCustomerIds().add(custId);
		}

		for (int i = 0; i < documentationModelList.size(); i++) {
			CustomerDocument document = (CustomerDocument) documentationModelList.get(i);
			// Documents are numbered the same way, and an entry without an id gets a new one.
			document.setSeq(Long.valueOf(i));
			if (document.getDocumentId() == null) {
				document.setDocumentId(UUID.randomUUID());
			}
			customer.getCustomerDocuments().add(document);
		}

		args.put("customer", customer);

		// The original application data and its remarks, as "rejectionNote", travel to the confirm
		// page with the new customer.
		AVMApplicationData data = (AVMApplicationData) arg.get(AVM_DATA);
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());

		return args;
	}

	/**
	 * Returns the selected item's "label" and, for String or Integer values only, its "value";
	 * with no selection the map is empty and getArg gets null for both.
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
	 * Runs every check instead of stopping at the first failure, so all error labels are updated
	 * in one pass, and the common error shows when any check fails.
	 */
	public boolean doValidate() {
		boolean flag = true;

		// second Tab

		if (authorizedModelList.isEmpty()) {
			errEmptyAuthPerson.setVisible(true);
			flag = false;
		} else {
			errEmptyAuthPerson.setVisible(false);
		}

		if (contactModelList.isEmpty()) {
			errEmptyContacts.setVisible(true);
			flag = false;
		} else {
			errEmptyContacts.setVisible(false);
		}

		// sixth tab

		if (ComponentValidation.isEmptyTextbox(txtCifBank, errCifBankEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtCompanyName, errCompanyNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyRadio(rgrDomicile, errDomicileEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbCountryofNationality, errCountryofNationalityEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbCompanyType, errCompanyTypeEmpty)) {
			flag = false;
		};

		if (ComponentValidation.isEmptyCombobox(cmbFundSource, errFundSourceEmpty)) {
			flag = false;
		};
		
		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty)) {
			flag = false;
		}

		// A selling agent is required only in custodian mode, where applyConditionalAttribute
		// shows that row.
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			if (ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgentEmpty)) {
				flag = false;
			}
		}
		
		if (ComponentValidation.isEmptyTextbox(txtRoCode, errRoCodeEmpty)) {
			flag = false;
		}

		String domicile = "";
		if (rgrDomicile.getSelectedItem() != null) {
			domicile = rgrDomicile.getSelectedItem().getValue();
		}

		// NPWP and its registration date are required only for national domicile; otherwise their
		// error labels are hidden.
		if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
			if (ComponentValidation.isEmptyTextbox(txtNpwp, errNPWPEmpty)) {
				flag = false;
			}

			if (ComponentValidation.isEmptyDatebox(dbRegDateNpwp, errRegDateNPWPEmpty)) {
				flag = false;
			}
		} else {
			errNPWPEmpty.setVisible(false);
			errRegDateNPWPEmpty.setVisible(false);
		}
		
		// The risk profile label must not be empty, so the customer needs a score name from the
		// stored profile or from a new assessment.
		if (ComponentValidation.isEmptyLabel(lblRiskProfile, errRiskProfileEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbIncome, errIncomeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbCustomerSegment, errCustomerSegment)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbCompanyCategory, errCompanyCategory)) {
			flag = false;
		}

		String selectedCategory = "";
		if (cmbCompanyCategory.getSelectedIndex() > 0) {
			selectedCategory = cmbCompanyCategory.getSelectedItem().getLabel();
		}

		
		if (ComponentValidation.isEmptyTextbox(txtSkdNumber, errSkdNumberIsEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyDatebox(dtbExpiredDateSkd, errSkdDateIsEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtCompanyLocation, errCompanyLocationIsEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyDatebox(dtbEstablishmentDate, errEstablishmentDateIsEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbStatementType, errStatementTypeEmpty)) {
			flag = false;
		}
		
		// seventh tab
		if (ComponentValidation.isEmptyTextbox(txtLadrLine1, errLadrLine1Empty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbLadrCountry, errLadrCountryEmpty)) {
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
		
		if (ComponentValidation.isEmptyCombobox(cmbMadrCity, errMadrCityEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbMadrProvince, errMadrProvinceEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbLadrProvince, errLadrProvinceEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbMadrCountry, errMadrCountryEmpty)) {
			flag = false;
		}

		// The fax number is required: an empty one fails with the phone format message, and a
		// filled one must pass isPhoneNo.
		if (!ComponentValidation.isEmptyTextbox(txtLFaxNumber, errFaxNoEmpty)) {
			if (!ComponentValidation.isPhoneNo(txtLFaxNumber, errFaxNoEmpty)) {
				errFaxNoEmpty.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
				flag = false;
			} else {
				errFaxNoEmpty.setVisible(false);
			}
		} else {
			errFaxNoEmpty.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
			flag = false;
		}

		// An empty email only hides the invalid-address label here; the check further down still
		// fails it through errEmailEmpty.
		if (!ComponentValidation.isEmptyTextbox(txtLEmailAddress, errLEmailAddressInvalid)) {
			if (!ComponentValidation.isEmail(txtLEmailAddress, errLEmailAddressInvalid)) {
				errLEmailAddressInvalid.setValue(Labels.getLabel("msg.customer.address.corporate.emailaddressinvalid"));
				flag = false;
			}
		} else {
			errLEmailAddressInvalid.setVisible(false);
		}

		// The business phone is optional, but when filled it must pass isPhoneNo.
		if (!ComponentValidation.isEmptyTextbox(txtLBusinessPhone, errBusinessPhone)) {
			if (!ComponentValidation.isPhoneNo(txtLBusinessPhone, errBusinessPhone)) {
				errBusinessPhone.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
				flag = false;
			}
		} else {
			errBusinessPhone.setVisible(false);
		}
		
		if (ComponentValidation.isEmptyTextbox(txtLEmailAddress, errEmailEmpty)) {
			flag = false;
		}
		
		// A non-blank tax rate must parse as a BigDecimal; "12.5" passes while "12,5" throws and
		// fails with only the common error shown.
		if (txtTaxRate.getValue() != null && !txtTaxRate.getValue().trim().isEmpty()) {
			try {
				new BigDecimal(txtTaxRate.getValue());
			} catch (NumberFormatException e) {
				flag = false;
			}
		}

		errCommonError.setVisible(!flag);

		return flag;
	}

	/**
	 * Ketika LCOUNTRY berubah, LPROVINCE diisi sesuai LCOUNTRY-nya dan LCITY dikosongkan.
	 * 
	 * @param e
	 */
	public void onSelect$cmbLadrCountry(Event e) {
		// Picking "please select" leaves the province and city boxes as they were.
		if (cmbLadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbLadrProvince, cmbLadrCountry.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbLadrCity, "", "");
		}
	}

	/**
	 * Any province reloads its cities with none selected; "please select" empties the city box.
	 */
	public void onSelect$cmbLadrProvince(Event e) {
		log.debug("onSelect$cmbLadrProvince");
		if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbLadrCity, "", "");
		}
	}

	/**
	 * Works like the legal country handler but for the mailing address boxes.
	 */
	public void onSelect$cmbMadrCountry(Event e) {
		log.debug("onSelect$cmbMadrCountry");
		if (cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbMadrCity, "", "");
		}
	}

	/**
	 * Works like the legal province handler but for the mailing city box.
	 */
	public void onSelect$cmbMadrProvince(Event e) {
		log.debug("onSelect$cmbMadrProvince");
		if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbMadrCity, "", "");
		}
	}

	/**
	 * An index above 0 copies the agent's display name into the name field; otherwise the name is
	 * cleared.
	 */
	public void onSelect$cmbSellingAgent(Event e) throws DraritorException {
		SellingAgent sa = null;
		
		if (cmbSellingAgent.getSelectedIndex() > 0) {
			sa = (SellingAgent)cmbSellingAgent.getSelectedItem().getValue();
			if(sa != null) {
				txtSellingAgentName.setValue(sa.getDisplayName());
			}
		} else {
			txtSellingAgentName.setValue("");
		}
	}

	/**
	 * Fills the statement box with Integer lookup codes as values, which getLabelValue and
	 * onClick$btnSave read; codes are matched by their string form, so a stored 2 selects the item
	 * with code 2.
	 */
	private void getLookupCategoryStatement(LookupCategory lookupCategory, Listbox listbox, Short lookupCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();

		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedCreate);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setValue(Integer.valueOf(lookupDetail.getLookupCode()));
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);

			if (lookupCode != null) {
				if (lookupCode.toString().equals(lookupDetail.getLookupCode().toString())) {
					listbox.setSelectedItem(listitem);
				}
			}
		}
	}

	/**
	 * Runs when the hardcopy statement confirmation is accepted and continues to the confirm page
	 * with the same map as the direct path.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		this.navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateConfirm"), this.getArg(), winCorporateRejectedCreate);
	}
}
