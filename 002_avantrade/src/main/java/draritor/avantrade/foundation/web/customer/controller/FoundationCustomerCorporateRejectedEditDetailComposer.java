/*
 * Backs a ZK form for editing a corporate customer taken from a rejected application and sending
 * it on for resubmission. doAfterCompose deserializes the Customer stored in the
 * AVMApplicationData argument and fills the general, address, identification, contact and document
 * sections from it. It then shows or hides account rows according to the application type system
 * parameter. Grid edits go through Search dialogs that get this composer as caller, and the
 * doAfter* callbacks write the results into the shared ListModelList fields. On save, doValidate
 * checks the form, and getArg builds a fresh Customer from the widgets for the confirmation page,
 * copying the identity fields from the stored original.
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
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Answer;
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
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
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
import org.zkoss.util.media.AMedia;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Implements seven caller interfaces so the branch, RO, identification, authorized person,
 * contact, document and questionnaire searches can hand results back. The add and edit callbacks
 * take an index of -1 for a new entry, or the model position of the row being edited.
 */
public class FoundationCustomerCorporateRejectedEditDetailComposer extends CommonComposer implements 
FoundationSearchBranchCodeCallerInterface, FoundationCustomerSearchROCodeInterface, 
FoundationCustomerAddIdentificationInterface,FoundationCustomerAddAuthPersonInterface, 
FoundationCustomerAddContactPersonInterface,
FoundationCustomerAddDocumentInterface,FoundationCustomerAddAssessmentQuestionnaireInterface{
	
	private static final long serialVersionUID = 7360755141350672490L;
	/**
	 * Enclosing window, read from winCorporateRejectedEdit's parent. It is given this window as
	 * the resubmit window, and it supplies the rejected-list window that btnBack returns to.
	 */
	private AbstractMainWindowRejected parent;
	private Window winCorporateRejectedEdit;
	private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateRejectedEditDetailComposer.class);
	
	
	private Label txtCifBank;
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

	private Label npwpmandatory;
	private Label regdatenpwpmandatory;
	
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
	private Label errSkdDateIsEmpty;
	private Label errSellingAgentEmpty;
	private Label errStatementTypeEmpty;
	private Label errCountryofNationalityEmpty;
	
	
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
	
	private Label errCompanyLocationIsEmpty;
	private Label errEstablishmentDateIsEmpty;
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
	
	private Grid grdAuthPerson;
	private Grid grdContacts;
	
	/**
	 * Model lists behind the grids. The init methods create them; after that the row renderers
	 * read them, the doAfter* callbacks add to or replace into them, and getArg copies them into
	 * the new Customer. They must therefore exist before any of those run.
	 */
	private ListModelList authorizedModelList;
	private Div divCommonCustomerCorporateAuthPerson;
	
	private ListModelList contactModelList;
	private Label	errEmptyAuthPerson;
	private Label	errEmptyContacts;
	private Label errMissingId;
	private Label	errMissingDocument;
	
	private Grid grdIdentificationInformation;
	private Div divCommonCustomerCorporateIdentification;
	private ListModelList identificationModelList;
	/**
	 * Starts as an empty list, but initDocumentCompleteness replaces it with the stored customer's
	 * documents.
	 */
	private ListModelList documentationModelList = new ListModelList();
	private Grid grdDocumentsInformation;
	private Div divCommonCustomerCorporateDocuments;
	
	private Label errCommonError;
	/**
	 * Application type code read from the system parameter in applyConditionalAttribute.
	 * doValidate requires a selling agent only when this equals the custodian code. It stays 0 if
	 * the parameter cannot be parsed.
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
	 * Source of the questionnaire id that getArg saves. initGeneralInfo sets its id from the
	 * customer's risk profile history, and btnAssess replaces the whole object with a new one that
	 * is passed to the assessment dialog.
	 */
	private Questionnaire questionnaire = new Questionnaire();
	/**
	 * Risk profile entries, taken from the loaded customer or from the latest assessment callback.
	 * getArg stores them on the new Customer when this is not null.
	 */
	private ListModelList answerModelList;
	/**
	 * Score id that getArg saves. It starts as the stored customer's riskProfileId and is replaced
	 * by the score's id after an assessment with answers.
	 */
	private UUID scoreId  = null;
	
	/**
	 * Statement type codes matched by getStatementType. A selected statement value of 1 also makes
	 * btnSave ask for confirmation before moving on.
	 */
	private static final int HARDCOPY = 1;
	private static final int E_STATEMENT = 2;
	
	/**
	 * Country that the nationality list selects and locks for national domicile. It is read once,
	 * from the foundation resource key zul.defaultCountryCode.
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");
	private static final String AVM_DATA = "AVMData";
	private List<Country> countryList = null;
	/**
	 * Maps a country code to the Listitem that renderListboxCountriesOverseas created for it, so a
	 * stored code can be selected without scanning the listbox. Each render overwrites the entries
	 * with the new items.
	 */
	private HashMap<String,Listitem> countryListItem = new HashMap<String, Listitem>();
	/**
	 * Country code selected in the overseas nationality list when the requested code is null or
	 * not in the list.
	 */
	private String COUNTRY_PS="00";
	/**
	 * Row counters for the four grid renderers. A renderer copies its counter as the row's model
	 * index and then increments it, so the counter must be 0 again before a full re-render. The
	 * renderer factories, delete handlers and edit callbacks all reset it for that reason.
	 */
	private int indexIdenRow;
	private int indexDocRow;
	private int indexContactRow;
	private int indexAuthRow;
	
	/**
	 * Builds the form from the serialized application data. The base composer runs first, before
	 * any field such as winCorporateRejectedEdit or arg is read.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires this window to sit inside an AbstractMainWindowRejected; any other
		// parent throws ClassCastException.
		parent = (AbstractMainWindowRejected)winCorporateRejectedEdit.getParent();
		parent.setWinResubmit(winCorporateRejectedEdit);
		// The customer travels in the AVMApplicationData as serialized data. It is deserialized
		// here and again in getArg, so each of the two works on its own object.
		AVMApplicationData AVMData = (AVMApplicationData)arg.get(AVM_DATA);
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		Customer customer = (Customer) serializedObject;
		// With no stored customer, no section is filled and applyConditionalAttribute is skipped,
		// so the account rows keep whatever visibility the page gives them.
		if(customer != null){
			for(CustomerContact contact:customer.getCustomerContacts()){
				log.debug("contact : "+contact.getContactId()+", "+contact.getFirstName()+", "+contact.getMiddleName()+", "+contact.getPosition());
			}
			// initGeneralInfo builds the domicile and hold mail radios. setDomicile and
			// applyConditionalAttribute both read those radios, so it has to run first.
			initGeneralInfo(customer);
			initAddress(customer);
			initIdentification(customer);
			initContact(customer);
			initDocumentCompleteness(customer);
			// Runs last so that, in custodian mode, its branch and RO defaults overwrite the
			// values initGeneralInfo loaded from the customer.
			applyConditionalAttribute();
		}
	}
	
	/**
	 * Toggles account rows from the APPLICATION_TYPE system parameter. The custodian branch also
	 * fills branch, RO and hold mail values for the hidden rows. A code that matches neither type
	 * leaves every row and value as it was.
	 */
	private void applyConditionalAttribute(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		try {			
			// Short.valueOf throws NumberFormatException for a non-numeric parameter. That is
			// caught below, leaving appType at 0 and the rows untouched.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				//Selling agent - UI hide Selling Agent Code & Name
				rowSellingAgentCode.setVisible(false);
				rowSellingAgentName.setVisible(false);
				//Show Branch Code, Branch Name, RO Code, RO Name & Hold Mail
				rowBranchCode.setVisible(true);
				rowBranchName.setVisible(true);
				rowROCode.setVisible(true);
				rowROName.setVisible(true);
				rowHoldMail.setVisible(true);
			}else if(appType == ApplicationType.CUSTODIAN.getCode()){
				//Custodian - UI hide Branch Code & Name and RO Code & Name
				//Custodian - UI show Selling Agent Code & Name
				rowSellingAgentCode.setVisible(true);
				rowSellingAgentName.setVisible(true);
				rowBranchCode.setVisible(false);
				rowBranchName.setVisible(false);
				
				//Custodian - Get User's Branch Code & Name
				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				// Looks the branch up by the authenticated principal's context id. The id check
				// guards only the branch code; the name is set even when the id is null.
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch.getBranchId() != null){
					txtBranchCode.setValue(branch.getBranchCode());
				}
				txtBranchName.setValue(branch.getBranchName());
				//Custodian - defaulted RO Code & Name from the first sales
				rowROCode.setVisible(false);
				rowROName.setVisible(false);
				// Expects at least one sales record, because get(0) on an empty list throws
				// IndexOutOfBoundsException and neither catch handles it. The first record's code
				// and name become the hidden RO values that doValidate and getArg read.
				List<Sales> salesList = new ArrayList<Sales>();
				salesList = referenceLookupEngine.getListSales();
				Sales sales = salesList.get(0);
				
				txtRoCode.setValue(sales.getSalesCode());
				txtRoName.setValue(sales.getSalesName());
				//Custodian - UI hide Hold Mail
				rowHoldMail.setVisible(false);
				// Selects the second radio in the group. When the group starts empty,
				// initGeneralInfo appends YES then NO, so this picks NO.
				this.rgrHoldMail.setSelectedIndex(1);
			}
		} catch (NumberFormatException e) {
			// Both failures are only logged. Rows toggled before the failure stay toggled, and the
			// form remains usable.
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Copies the customer's general, account and financial fields into the widgets and builds the
	 * radio groups. Lookup listboxes use two helpers: renderListboxLookup lets a lookup error
	 * escape to doAfterCompose, while getLookupCategory shows the notify page instead.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		//General Info
		this.txtCifBank.setValue(customer.getCifBank());
		this.lblSid.setValue(customer.getSid());
		this.txtCompanyName.setValue(customer.getCompanyName());
		this.txtNpwp.setValue(customer.getTaxIdNo());
		this.dbRegDateNpwp.setValue(customer.getRegistrationDate());
		// toEngineeringString may write an exponent; for example, a stored 1.2E+4 is shown as
		// 12E+3. new BigDecimal in doValidate and getArg parses that form back to the same value.
		if(customer.getTaxRate()!=null){
			this.txtTaxRate.setValue(customer.getTaxRate().toEngineeringString());
		}
		if(customer.getCodNo()!=null){
			this.txtSkdNumber.setValue(customer.getCodNo());
		}
		if(customer.getCodExpiredDate()!=null){
			this.dtbExpiredDateSkd.setValue(customer.getCodExpiredDate());
		}
		this.txtCompanyLocation.setValue(customer.getCompanyLocation());
		this.dtbEstablishmentDate.setValue(customer.getEstablishmentDate());
		this.txtArticleOfAssociation.setValue(customer.getAssociationArticle());
		this.txtBussinessRegCertNo.setValue(customer.getBrcNo());
		
		// Each radio carries its code as a string, for example the NATIONAL code through
		// Integer.toString. setDomicile and doValidate compare the selected value with
		// String.valueOf of the same code.
		Radio nationalDomicile = new Radio(Domicile.NATIONAL.getValue());
        nationalDomicile.setValue(Integer.toString(Domicile.NATIONAL.getCode()));
        nationalDomicile.setParent(rgrDomicile);
        Radio overseasDomicile = new Radio(Domicile.OVERSEAS.getValue());
        overseasDomicile.setValue(Integer.toString(Domicile.OVERSEAS.getCode()));
        overseasDomicile.setParent(rgrDomicile);
        // Requires a non-null domicile on the stored customer. Any code other than NATIONAL
        // selects the overseas radio.
        if(customer.getDomicile().intValue() == Domicile.NATIONAL.getCode())
        {
       	 rgrDomicile.setSelectedItem(nationalDomicile);
        }else{
       	 rgrDomicile.setSelectedItem(overseasDomicile);
        }
        // Both hold mail radios are disabled, so the user cannot change the choice. Only code
        // changes it, as applyConditionalAttribute does in custodian mode.
        Radio holdmailYes = new Radio(HoldMail.YES.getValue());
        holdmailYes.setValue(Short.toString(HoldMail.YES.getCode()));
        holdmailYes.setParent(rgrHoldMail);
        holdmailYes.setDisabled(true);
        Radio holdmailNo = new Radio(HoldMail.NO.getValue());
        holdmailNo.setValue(Short.toString(HoldMail.NO.getCode()));
        holdmailNo.setParent(rgrHoldMail);
        holdmailNo.setDisabled(true);
        // Requires a non-null hold mail value. Anything other than the YES code selects NO.
        if(customer.getHoldMail().shortValue() == HoldMail.YES.getCode())
        {
       	 rgrHoldMail.setSelectedItem(holdmailYes);
        }else{
       	 rgrHoldMail.setSelectedItem(holdmailNo);
        }
        
        Radio CoolingOffRightYes = new Radio(CoolingOffRight.YES.getValue());
        CoolingOffRightYes.setValue(Short.toString(CoolingOffRight.YES.getCode()));
        CoolingOffRightYes.setParent(rgrCoolingOffRight);
        Radio CoolingOffRightNo = new Radio(CoolingOffRight.NO.getValue());
        CoolingOffRightNo.setValue(Short.toString(CoolingOffRight.NO.getCode()));
        CoolingOffRightNo.setParent(rgrCoolingOffRight);
        
        // A null cooling period flag leaves both radios unselected. getArg then leaves the flag
        // unset on the new Customer.
        if(customer.getCoolingPeriodFlag()!=null){
        	if(customer.getCoolingPeriodFlag().shortValue() == CoolingOffRight.YES.getCode())
        	{
        		rgrCoolingOffRight.setSelectedItem(CoolingOffRightYes);
        	}else{
        		rgrCoolingOffRight.setSelectedItem(CoolingOffRightNo);
        	}
        }
		//Account Info
		Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());
		if(branch!= null){
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
		}
		// A missing sales record leaves the RO fields empty, and doValidate then reports the RO
		// code as missing.
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if(sales != null){
			txtRoCode.setValue(sales.getSalesCode());
			txtRoName.setValue(sales.getSalesName());
		}
		//Financial/Professional Info
		renderListboxLookup(LookupCategory.CUSTOMER_SEGMENT.toString(), this.cmbCustomerSegment, customer.getSegment());
		renderListboxLookup(LookupCategory.COMPANY_CATEGORY.toString(), this.cmbCompanyCategory, customer.getCompanyCategory());
		renderListboxLookup(LookupCategory.COMPANY_TYPE.toString(), this.cmbCompanyType, customer.getCompanyType());
		renderListboxLookup(LookupCategory.INDUSTRY_TYPE.toString(), this.cmbIndustryType, customer.getIndustryType());
		renderListboxLookup(LookupCategory.SOURCE_OF_FUNDS.toString(), this.cmbFundSource, customer.getFundSource());
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbIncome, customer.getIncome());
		renderListboxLookup(LookupCategory.INVESTMENT_PURPOSE.toString(), this.cmbInvestmentPurpose, customer.getInvestmentPurpose());
		
		renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(),this.cmbFIAssetProfit1,customer.getAssetY1());
		renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(),this.cmbFIAssetProfit2,customer.getAssetY2());
		renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(),this.cmbFIAssetProfit3,customer.getAssetY3());

		// The operating profit lists go through getLookupCategory, which reads from
		// ReferenceLookupEngine and opens the notify page on error instead of throwing.
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbFIOperatingProfit1,customer.getProfitY1());
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbFIOperatingProfit2,customer.getProfitY2());
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbFIOperatingProfit3,customer.getProfitY3());
		
		setSellingAgent(customer.getSellingAgentId());
		// Keeps the questionnaire id from the risk profile history in the questionnaire field for
		// getArg. It is lost if btnAssess replaces that object first.
		CustomerRiskProfileHistory riskProfileHist = referenceLookupEngine.getRiskProfileIssuedDateById(customer.getCustomerId());
		
		if(riskProfileHist!=null){
			questionnaire.setQuestionnaireId(riskProfileHist.getQuestionnaireId());
		}
		
		// Starting from the stored profile id means an untouched assessment is resubmitted
		// unchanged. getRiskProfile runs only when the customer has a profile list.
		scoreId = customer.getRiskProfileId();
		if(customer.getCustomerRiskProfiles()!=null){
			this.getRiskProfile(customer.getCustomerRiskProfiles(),customer);
		}

		// Runs after the domicile radio is selected above, so the nationality list matches it. The
		// stored country code is used only for overseas domicile.
		setDomicile(customer.getCountryCode());
		//statementType
		getLookupCategoryStatement(LookupCategory.STATEMENT_TYPE, this.cmbStatementType, customer.getStatementType());
		this.setEmail();
	}
	
	/**
	 * Re-applies the e-mail marker when the statement type changes. setEmail shows it for every
	 * choice, matching doValidate, which always requires an e-mail.
	 */
	public void onSelect$cmbStatementType(Event e) throws DraritorException{
		this.setEmail();
	}

	private void setEmail(){
		emailmandatory.setVisible(true);
	}

	/**
	 * Rebuilds the nationality list when the domicile radio changes. Passing null makes an
	 * overseas choice fall back to the COUNTRY_PS entry instead of the stored country.
	 */
	public void onCheck$rgrDomicile(Event e){
		log.info("Domicile Check");
		setDomicile(null);
	}

	/**
	 * Sets the NPWP markers and the nationality list from the selected domicile. National shows
	 * the markers and locks the list on DEFAULT_COUNTRY_CODE. Overseas hides the markers and
	 * enables a list without the ID entry. With no radio selected, domicile stays empty and
	 * nothing changes.
	 */
	private void setDomicile(String countryCode) {
		String domicile = "";
		if(this.rgrDomicile.getSelectedItem()!=null){
			domicile = this.rgrDomicile.getSelectedItem().getValue();
		}
		log.info("Domicile : "+domicile);
		
		// Compares strings, for example the radio value against String.valueOf of the NATIONAL
		// code, since the radio values were stored as text.
		if(domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))){
			log.info("National");
			
			this.npwpmandatory.setVisible(true);
			this.regdatenpwpmandatory.setVisible(true);
			renderListboxCountries(cmbCountryofNationality, DEFAULT_COUNTRY_CODE);
			this.cmbCountryofNationality.setDisabled(true);
		}else{
			if(domicile.equals(String.valueOf(Domicile.OVERSEAS.getCode()))){
				log.info("Overseas");
				this.npwpmandatory.setVisible(false);
				this.regdatenpwpmandatory.setVisible(false);
				
				renderListboxCountriesOverseas(cmbCountryofNationality, countryCode);
				this.cmbCountryofNationality.setDisabled(false);
			}
		}
	}

	/**
	 * Rebuilds listbox with a placeholder at index 0 followed by every country valued by its code,
	 * selecting the country whose code equals countryCode exactly. A null code selects nothing.
	 */
	private void renderListboxCountries(Listbox listbox, String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
			
		} catch (DraritorException e) {
			// After a lookup error the notify page opens, but the method still goes on. It
			// rebuilds the list from the empty starting list, so only the placeholder remains.
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedEdit);
			
		}

		// Clearing first keeps repeated domicile changes from stacking duplicate entries.
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);

		for (Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
			listitem.setParent(listbox);

			if(countryCode != null){
				if (countryCode.equals(country.getCountryCode())) {
					listbox.setSelectedItem(listitem);
				}
			}
		}
	}

	/**
	 * Works like renderListboxCountries, except that it leaves out the ID entry and falls back to
	 * COUNTRY_PS. For example, a stored code that is not in the list, or a null code after a radio
	 * change, selects the COUNTRY_PS item.
	 */
	private void renderListboxCountriesOverseas(Listbox listbox, String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedEdit);
		}

		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);

		for (Country country : countryList) {
			// Codes are compared ignoring case, so entries coded id or Id are skipped as well.
			if(!country.getCountryCode().equalsIgnoreCase("ID")){
				Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
				listitem.setParent(listbox);
				countryListItem.put(country.getCountryCode(),listitem);
			}
		}
		
		// Reads from the map rather than the listbox. A code already present in the map is
		// therefore selectable only because this call just overwrote its entry with the new item.
		if(countryCode != null && countryListItem.get(countryCode)!=null){
			listbox.setSelectedItem(countryListItem.get(countryCode));
		}else{
			listbox.setSelectedItem(countryListItem.get(COUNTRY_PS));
		}

	}
	
	/**
	 * Fills cmbStatementType with two fixed items valued 1 and 2 and selects the one matching
	 * statementType. Null or any other value selects nothing.
	 */
	private void getStatementType(Short statementType) {
		Listitem listitem1 = new Listitem();
		listitem1.setValue(1);
		listitem1.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy"));
		listitem1.setParent(cmbStatementType);
		Listitem listitem2 = new Listitem();
		listitem2.setValue(2);
		listitem2.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.estatement"));
		listitem2.setParent(cmbStatementType);
		if(statementType != null && statementType.intValue()==HARDCOPY){
			listitem1.setSelected(true);
		}else if(statementType != null && statementType.intValue()==E_STATEMENT){
			listitem2.setSelected(true);
		}
	}


	/**
	 * Appends the lookup entries for lookupCategory to listbox, valued by lookup detail id. It
	 * neither clears the listbox nor adds a placeholder. A lookup error opens the notify page and
	 * appends nothing.
	 */
	private void getLookupCategory(LookupCategory lookupCategory,Listbox listbox, UUID lookupDetailUUID) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
			
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedEdit);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);

			// Compares ids as strings, so equal UUID values match even when they are different
			// objects. A null UUID selects nothing.
			if(lookupDetailUUID != null){
				if (lookupDetailUUID.toString().equals(lookupDetail.getLookupDtlId().toString())) {
					listbox.setSelectedItem(listitem);
				}
			}
		}
	}

	/**
	 * Shows the last assessment date from the first profile entry and the score name for the
	 * customer's risk profile id. It keeps the whole list in answerModelList for getArg. A null or
	 * empty list changes nothing.
	 */
	private void getRiskProfile(List<CustomerRiskProfile> customerRiskProfiles,Customer customer) {
		if(customerRiskProfiles!=null && customerRiskProfiles.size()>0){

			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			CustomerRiskProfile customerRiskProfile = customerRiskProfiles.get(0);
			log.debug("lblLastAssess : "+customerRiskProfile.getLastUpdatedDate());
			if(customerRiskProfile!=null){
				if(customerRiskProfile.getLastUpdatedDate() != null){
					this.lblLastAssess.setValue(sdf.format(customerRiskProfile.getLastUpdatedDate()));
				}
				// The answer model wraps every profile entry, not only the first. btnAssess passes
				// this list to the dialog, and getArg saves it.
				answerModelList = new ListModelList(customerRiskProfiles);
				this.lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));
			}
		}
	}

	/**
	 * Returns the score name for scoreId. A missing score or any exception gives an empty string,
	 * and errors are only logged.
	 */
	private String getScoreDescription(UUID scoreId) {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext()
				.getBean("customerEngine");
		String scoreDesc= "";
		Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			if(score!=null){
				scoreDesc = score.getScoreName();
			}
		} catch (Exception e) {
			log.error(e);
		}
		
		return scoreDesc;
	}

	/**
	 * Accepts an assessment result only when args carry an answer list. The first profile then
	 * gets the current date as its created date, scoreId becomes the score's id, and the labels
	 * show the score name and today's date. Answers without a non-empty customerRiskProfileList
	 * would fail on get(0).
	 */
	@Override
	public void doAfterAddAssessmentQuestionnaire(Map<String, Object> args,Score score) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		@SuppressWarnings("unchecked")
		List<CustomerRiskProfile> customerRiskProfileList = (List<CustomerRiskProfile>) args.get("customerRiskProfileList");
		@SuppressWarnings("unchecked")
		List<Answer> answerList = (List<Answer>) args.get("answer");
		if(answerList!=null){
		customerRiskProfileList.get(0).setCreatedDate( new Date());
		answerModelList = new ListModelList(customerRiskProfileList);
		scoreId  = score.getScoreId();
		this.lblRiskProfile.setValue(score.getScoreName());
		this.lblLastAssess.setValue(sdf.format(new Date()));
		}
	}
	
	/**
	 * Opens the assessment dialog with a new Questionnaire and, when earlier profiles exist, the
	 * current profile list. The field is replaced here, so from now on getArg reads this object's
	 * id instead of the one loaded in initGeneralInfo.
	 */
	public void onClick$btnAssess(Event e){
		log.debug("onClick$btnAssess");
		Map<String, Object> args = new HashMap<String, Object>();
		questionnaire = new Questionnaire();
		args.put("questionnaire", questionnaire);
		if(answerModelList != null && answerModelList.size() > 0){
			args.put("customerRiskProfileList", answerModelList);
		}
		Score score = new Score();
		args.put("caller", this);
		Search.addAssessmentQuestionnaire(divCommonCustomerCorporateGeneralInfoCreate, args, score);
	}

	/**
	 * Fills cmbSellingAgent with one item per agent, labelled by code and valued by the
	 * SellingAgent object itself. onSelect$cmbSellingAgent and getArg cast that object back. A
	 * lookup error leaves the list empty.
	 */
	private void setSellingAgent(UUID sellingAgentId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<SellingAgent> sellingAgents = null;
		try {
			sellingAgents = referenceLookupEngine.getSellingAgents();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		if(sellingAgents!=null){
			for(SellingAgent sa:sellingAgents){
				Listitem item = new Listitem(sa.getSellingAgentCode(), sa);
				item.setParent(cmbSellingAgent);
				// Shows the name of the agent whose id equals sellingAgentId. A null
				// sellingAgentId matches no agent.
				if(sa.getSellingAgentId().equals(sellingAgentId)){
					item.setSelected(true);
					txtSellingAgentName.setText(sa.getDisplayName());
				}
				
			}
		}
	}
	
	/**
	 * Loads the legal and mailing address fields, then builds the country, province and city lists
	 * with the stored codes selected. addressList must not be null. If an address type appears
	 * twice, the later entry's values win.
	 */
	private void initAddress(Customer customer){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		
		
		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedEdit);
		}		
		// Empty strings, not nulls, so that a missing address type still passes safe values to the
		// province and city builders, which call equals on the code.
		String legalCountry="",legalState="",legalCity="", mailCountry="", mailState="",mailCity="";
		
		log.debug("addressList - size : "+addressList.size());
		for (CustomerAddress customerAddress : addressList) {
			log.debug("customerAddress : "+customerAddress.getAddressType()+", "+customerAddress.getLine1());
			if(AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()){
				log.debug("LEGAL_ADDRESS");

				this.txtLadrLine1.setValue(customerAddress.getLine1());
				this.txtLadrLine2.setValue(customerAddress.getLine2());
				this.txtLadrLine3.setValue(customerAddress.getLine3());
				this.txtLadrLine4.setValue(customerAddress.getLine4());
				
				
				// Only the codes are kept here. The lists are built after the loop, once both
				// addresses have been seen.
				legalCountry= customerAddress.getCountry();
				legalState= customerAddress.getProvince();
				legalCity = customerAddress.getCity();
				
				this.txtLadrPostalCode.setValue(customerAddress.getPostalCode());
				this.txtLBusinessPhone.setValue(customerAddress.getPhoneNo());
				this.txtLEmailAddress.setValue(customerAddress.getEmailAddress());
				this.txtLFaxNumber.setValue(customerAddress.getFaxNo());
			}
			if(AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()){
				log.debug("MAILING_ADDRESS");

				this.txtMadrLine1.setValue(customerAddress.getLine1());
				this.txtMadrLine2.setValue(customerAddress.getLine2());
				this.txtMadrLine3.setValue(customerAddress.getLine3());
				this.txtMadrLine4.setValue(customerAddress.getLine4());
				
				mailCountry= customerAddress.getCountry();
				mailState= customerAddress.getProvince();
				mailCity = customerAddress.getCity();
				
				this.txtMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
		
		// Both address country lists come from the same countryList in the same order;
		// onCheck$chkSameLegalAddress relies on this when it copies the selected index. Provinces
		// are fetched by country code, and cities by province code.
		getCountries(this.cmbLadrCountry,countryList,legalCountry);
		this.getCountries(this.cmbLadrCountry,countryList,legalCountry);
		renderListboxProvinces(this.cmbLadrProvince,legalCountry,legalState);
		renderListboxCities(this.cmbLadrCity,legalState,legalCity);
		getCountries(this.cmbMadrCountry,countryList,mailCountry);
		renderListboxProvinces(this.cmbMadrProvince,mailCountry,mailState);
		renderListboxCities(this.cmbMadrCity,mailState,mailCity);
				
	}
	
	/**
	 * Identification rows are drawn by a fresh renderer, whose factory resets indexIdenRow so the
	 * first row gets index 0.
	 */
	private void initIdentification(Customer customer){
		List<CustomerId> customerIds = customer.getCustomerIds();
		identificationModelList = new ListModelList(customerIds);
		grdIdentificationInformation.setModel(identificationModelList);
		grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}
	
	/**
	 * Splits the stored contacts by contact type into regular contacts and authorized persons,
	 * each with its own grid and model. A contact with a null or other type appears in neither
	 * grid, and getArg never sees it.
	 */
	private void initContact(Customer customer){
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
		for(CustomerContact customerContact:customerContacts){

			if((customerContact.getContactType() != null) && (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType())){
				contactList.add(customerContact);
			}
			if((customerContact.getContactType() != null) && (CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact.getContactType())){
				authorizedList.add(customerContact);
			}
		}
		contactModelList = new ListModelList(contactList);
		grdContacts.setModel(contactModelList);
		grdContacts.setRowRenderer(createContactGridRowRenderer());
		

		authorizedModelList = new ListModelList(authorizedList);
		grdAuthPerson.setModel(authorizedModelList);
		grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());

	}
	
	/**
	 * The document model replaces the empty default list, so getArg submits exactly the entries
	 * shown in this grid.
	 */
	private void initDocumentCompleteness(Customer customer){
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentationModelList = new ListModelList(customerDocuments);
		grdDocumentsInformation.setModel(documentationModelList);
		grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	

	/**
	 * Renderer for identification rows: number, owner name, type label, issued date, then edit,
	 * delete and download actions. The factory resets indexIdenRow so the next full render starts
	 * numbering at 0.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer(){
		indexIdenRow = 0;
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = 4664387536361594013L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, final CustomerId customerId)
			{
				// idx is this row's position in identificationModelList at render time. The
				// handlers fetch the entry by that position rather than using customerId, so they
				// act on whatever entry is at that index when clicked.
				final int idx = indexIdenRow;
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				Label issuedDateLabel = new Label();
				if(customerId.getIssuedDate() != null){
					issuedDateLabel.setValue(sdf.format(customerId.getIssuedDate()));
				}
				issuedDateLabel.setParent(row);
				Hbox hbox = new Hbox();
				A editButton = new A(CommonFns.getLabel("lbl.common.edit"));
				// Edit passes the entry and idx under ind. doAfterAddPersonalIdentification
				// replaces the model entry when called with that index.
				editButton.addEventListener("onClick" ,new SerializableEventListener() {
					
					private static final long serialVersionUID = -8587955095591080749L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							CustomerId cb = (CustomerId)identificationModelList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("flagCustomer",CustomerType.CORPORATE.getCode());
							args.put("caller", FoundationCustomerCorporateRejectedEditDetailComposer.this);
							args.put("ind", idx);
							Search.addPersonalIdentification(divCommonCustomerCorporateIdentification, args, cb);
						}
					}
				});
				editButton.setParent(hbox);
				
				A deleteButton = new A(CommonFns.getLabel("lbl.common.delete"));
				deleteButton.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = -6299696302152729948L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							log.debug("delete on click");
							// Removing by idx shifts later entries down one place. The counter is
							// reset so the next full render numbers the rows from 0 again.
							ListModelList lml = (ListModelList) grdIdentificationInformation.getModel();
							lml.remove(idx);
							grdIdentificationInformation.setModel(lml);	
							indexIdenRow = 0;
			
						}
					}
				});
				deleteButton.setParent(hbox);

				A downloadButton = new A(CommonFns.getLabel("lbl.common.download"));
				// Downloads the uploaded file of the entry at idx, or shows a warning box when the
				// entry has no file or no file name.
				downloadButton.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws InterruptedException {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							CustomerId cb = (CustomerId) identificationModelList.get(idx);
							if(cb.getUploadedFile()!= null && cb.getFileName() != null){
								// The format given to AMedia is the text after the last dot, for
								// example pdf for deed.pdf. A name with no dot gives -1, so the
								// format is the whole name.
								int indexFormat = cb.getFileName().lastIndexOf(".");
								AMedia aMedia = new AMedia(cb.getFileName(),cb.getFileName().substring(indexFormat+1),"application/file", cb.getUploadedFile());
								Filedownload.save(aMedia);
							}else{
								Messagebox.show("No File Attached", CommonFns.getLabel("common.warning"), Messagebox.OK, Messagebox.EXCLAMATION);
							}
						}
					}
				});
				downloadButton.setParent(hbox);
				
				hbox.setParent(row);
				// Counting up after each row gives the next rendered row the next model index.
				indexIdenRow++;
			}
		};
	}
	
	/**
	 * Renderer for document rows: number, name, type label, then edit, delete and download
	 * actions. It uses the same counter scheme with indexDocRow.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer(){
		indexDocRow = 0;
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -3997899275384582790L;
		public void render(Row row, Object data) throws Exception
		{
			renderDataRow(row, (CustomerDocument) data);
		}
		
	private void renderDataRow(Row row, final CustomerDocument doc)
	{
		final int idx = indexDocRow;
		new Label(doc.getDocumentNo()).setParent(row);
		new Label(doc.getDocumentName()).setParent(row);
		new Label(getLookupValue(doc.getDocumentType())).setParent(row);
		Div div = new Div();
		final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
		edit.setParent(div);
		edit.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = -6647785989178201809L;

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onClick")) {
					// Edit opens the document dialog with the entry at idx. doAfterAddDocument
					// replaces that position when called with the same index.
					CustomerDocument custDoc = (CustomerDocument)documentationModelList.get(idx);
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("flagCustomer",CustomerType.CORPORATE.getCode());
					args.put("caller", FoundationCustomerCorporateRejectedEditDetailComposer.this);
					args.put("ind",idx);
					Search.addPersonalDocument(divCommonCustomerCorporateDocuments, args, custDoc);
				}
					
			}
		});
		div.appendChild(new Space());
		A delete = new A(CommonFns.getLabel("lbl.common.delete"));
		delete.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = 7592775530008903890L;
	          
			@Override
            public void onEvent(Event event) throws Exception {
                    if (event.getName().equals("onClick")) {
                            ListModelList lml = (ListModelList) grdDocumentsInformation.getModel();
                            lml.remove(idx);
                            grdDocumentsInformation.setModel(lml);
                            // Reset after removal, for the same reason as in the identification
                            // grid: the remaining rows need indexes counted from 0.
                            indexDocRow = 0;
                    }
            }
		});
		delete.setParent(div);
		
		div.appendChild(new Space());
		A downloadButton = new A(CommonFns.getLabel("lbl.common.download"));
		downloadButton.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onEvent(Event event) throws InterruptedException {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					CustomerDocument cb = (CustomerDocument) documentationModelList.get(idx);
					if(cb.getUploadedFile()!= null && cb.getFileName() != null){
						int indexFormat = cb.getFileName().lastIndexOf(".");
						AMedia aMedia = new AMedia(cb.getFileName(),cb.getFileName().substring(indexFormat+1),"application/file", cb.getUploadedFile());
						Filedownload.save(aMedia);
					}else{
						Messagebox.show("No File Attached", CommonFns.getLabel("common.warning"), Messagebox.OK, Messagebox.EXCLAMATION);
					}
				}
			}
		});
		downloadButton.setParent(div);
		
		div.setParent(row);
		indexDocRow++;
	}
};
	} 
	
	/**
	 * Renderer for regular contact rows: first name, position, mobile number, then edit and
	 * delete. It uses indexContactRow, and the edit action reads from contactModelList.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer(){
		indexContactRow = 0;
		return new SerializableRowRenderer()
		{
			
			private static final long serialVersionUID = 8750023169385981095L;

		public void render(Row row, Object data) throws Exception
		{
			renderDataRow(row, (CustomerContact) data);
		}

		private void renderDataRow(Row row, final CustomerContact customerContact)
		{
			final int idx = indexContactRow;
			new Label(customerContact.getFirstName()).setParent(row);
			new Label(customerContact.getPosition()).setParent(row);
			new Label(customerContact.getMobilePhoneNo()).setParent(row);
			Div div = new Div();
			A edit = new A(CommonFns.getLabel("lbl.common.edit"));
			edit.addEventListener("onClick", new SerializableEventListener() {
				private static final long serialVersionUID = -8465565310083923971L;

				@Override
				public void onEvent(Event event) throws Exception {
					if (event.getName().equals("onClick")) {
						// doAfterAddContactPerson replaces the entry at idx when called with the
						// index passed here.
						final CustomerContact c = (CustomerContact)contactModelList.get(idx);
						Map<String, Object> args = new HashMap<String, Object>();
						args.put("caller", FoundationCustomerCorporateRejectedEditDetailComposer.this);
						args.put("ind",idx);
						Search.addContactPerson(divCommonCustomerCorporateAuthPerson, args, c);
					}
						
				}
			});
			edit.setParent(div);
			div.appendChild(new Space());
			A delete = new A(CommonFns.getLabel("lbl.common.delete"));
			delete.addEventListener("onClick", new SerializableEventListener() {

				private static final long serialVersionUID = 4041867782122156940L;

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
	
	/**
	 * Renderer for authorized person rows, laid out like the contact rows but backed by
	 * authorizedModelList and indexAuthRow.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer(){
		indexAuthRow = 0;
		return new SerializableRowRenderer()
		{
		
		private static final long serialVersionUID = 3956709025409362702L;

		public void render(Row row, Object data) throws Exception
		{
			renderDataRow(row, (CustomerContact) data);
		}

		private void renderDataRow(Row row, final CustomerContact customerContact)
		{
			final int idx = indexAuthRow;
			new Label(customerContact.getFirstName()).setParent(row);
			new Label(customerContact.getPosition()).setParent(row);
			new Label(customerContact.getMobilePhoneNo()).setParent(row);
			Div div = new Div();
			A edit = new A(CommonFns.getLabel("lbl.common.edit"));
			edit.addEventListener("onClick", new SerializableEventListener() {
				
				private static final long serialVersionUID = -3723990115825345050L;
			
				@Override
				public void onEvent(Event event) throws Exception {
					if (event.getName().equals("onClick")) {
						// doAfterAddAuthPerson replaces the entry at idx when called with the
						// index passed here.
						final CustomerContact c = (CustomerContact) authorizedModelList.get(idx);
						Map<String, Object> args = new HashMap<String, Object>();
						args.put("caller", FoundationCustomerCorporateRejectedEditDetailComposer.this);
						args.put("ind",idx);
						Search.addAuthPerson(divCommonCustomerCorporateAuthPerson, args, c);
				
					}
						
				}
			});
			edit.setParent(div);
			
			div.appendChild(new Space());
			A delete = new A(CommonFns.getLabel("lbl.common.delete"));
			delete.addEventListener("onClick", new SerializableEventListener() {
				
				private static final long serialVersionUID = 871651531873937232L;
				
				@Override
                public void onEvent(Event event) throws Exception {
                        if (event.getName().equals("onClick")) {
                                ListModelList lml = (ListModelList) grdAuthPerson.getModel();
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
	 * Opens the branch search with this composer as caller. doAfterSelectBranch applies the chosen
	 * branch.
	 */
	public void onClick$btnSearchBranchCode(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		Search.searchBranchCode(divCommonCustomerCorporateGeneralInfoCreate, args, branch);
	}
	
	/**
	 * Copies only a non-null code or name, so if the branch lacks one of them, the old text for it
	 * stays.
	 */
	@Override
	public void doAfterSelectBranch(Branch branch) {
		if(branch.getBranchCode()!=null){
			txtBranchCode.setValue(branch.getBranchCode());
		}
		if(branch.getBranchName()!=null){
			txtBranchName.setValue(branch.getBranchName());
		}
		
	}
	
	public void onClick$btnSearchRoCode(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		
		Search.searchROCode(divCommonCustomerCorporateGeneralInfoCreate, args, sales);
	}

	/**
	 * Like doAfterSelectBranch: a null sales code or name keeps the text already shown.
	 */
	@Override
	public void doAfterSearchROCode(Sales sales) {
		if(sales.getSalesCode()!=null){
			txtRoCode.setValue(sales.getSalesCode());
		}
		if(sales.getSalesName()!=null){
			txtRoName.setValue(sales.getSalesName());
		}
	}
	
	
	/**
	 * Works like getLookupCategory but through LookupEngine with no limit on the entries. A lookup
	 * failure propagates to the caller instead of opening the notify page. Item values are the
	 * lookup detail ids, which getArg casts back to UUID.
	 */
	private void renderListboxLookup(String lookupCategory, Listbox listbox, UUID lookupDetailUUID) throws DraritorException {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		List<LookupDetail> lookupDetailList = lookupEngine.loadLookupList(lookupCategory, 0, Integer.MAX_VALUE);
		for(LookupDetail lookupDetail : lookupDetailList){
			Listitem item = new Listitem(lookupDetail.getLookupValue(), lookupDetail.getLookupDtlId());
			item.setParent(listbox);
			if(lookupDetailUUID != null){
				if (lookupDetailUUID.toString().equals(lookupDetail.getLookupDtlId().toString())) {
					listbox.setSelectedItem(item);
				}
			}
			
		}
	}
	
	/**
	 * Rebuilds listbox with a placeholder and the states of countryCode, selecting the state whose
	 * code equals provinceCode. provinceCode must not be null because equals is called on it;
	 * callers pass an empty string to select none. A lookup error opens the notify page and leaves
	 * only the placeholder.
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode,String provinceCode) {
	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
	
		List<State> stateList = new ArrayList<State>();
		try {
			stateList = referenceLookupEngine.getStates(countryCode);
			
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedEdit);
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
	 * Works like renderListboxProvinces for the cities of provinceCode. cityCode must not be null,
	 * and an empty string selects none.
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode,String cityCode) {
	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		List<City> cityList = new ArrayList<City>();
		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
			
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedEdit);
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
	 * Returns the display value of a lookup detail, or an empty string when the detail is missing
	 * or the lookup fails. The renderers call it once per row for the type column.
	 */
	public String getLookupValue(UUID lookupDetailId){
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail!=null){
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e);
		}		
		return lookupValue;
	}
	
	/**
	 * When checked, copies the legal address into the mailing fields. Lines and postal code are
	 * copied as text. Country and province are copied by index, since both lists were built from
	 * the same data in the same order. Unchecking changes nothing.
	 */
	public void onCheck$chkSameLegalAddress(Event e){
		if(this.chkSameLegalAddress.isChecked()){
			this.txtMadrLine1.setValue(this.txtLadrLine1.getValue());
			this.txtMadrLine2.setValue(this.txtLadrLine2.getValue());
			this.txtMadrLine3.setValue(this.txtLadrLine3.getValue());
			this.txtMadrLine4.setValue(this.txtLadrLine4.getValue());
			this.txtMadrPostalCode.setValue(this.txtLadrPostalCode.getValue());
		
 
            // The mailing provinces are rebuilt for the copied country before the province index
            // is copied into them. Index 0 is the placeholder and is not copied.
            if((this.cmbLadrCountry.getSelectedItem() != null) && (this.cmbLadrCountry.getSelectedIndex() > 0))
            {
              this.cmbMadrCountry.setSelectedIndex(this.cmbLadrCountry.getSelectedIndex());
              String countryCode = this.cmbMadrCountry.getSelectedItem().getValue().toString();  

              renderListboxProvinces(this.cmbMadrProvince,countryCode, "");
            }
            if((this.cmbLadrProvince.getSelectedItem() != null) && (this.cmbLadrProvince.getSelectedIndex() > 0) && (this.cmbMadrCountry.getSelectedItem() != null))
          	{
                  this.cmbMadrProvince.setSelectedIndex(this.cmbLadrProvince.getSelectedIndex());
            
    			}
            // Rebuilds the mailing cities for the copied province with the legal city selected,
            // for example the same city code on both sides. Without a legal city, the list is
            // rebuilt with empty codes and nothing selected.
            if((this.cmbLadrCity.getSelectedItem() != null) && (this.cmbLadrCity.getSelectedIndex() > 0) && (this.cmbMadrProvince.getSelectedItem() != null))
				{
                  String provinceCode = this.cmbMadrProvince.getSelectedItem().getValue().toString();
                  String cityCode = this.cmbLadrCity.getSelectedItem().getValue().toString(); 
                  renderListboxCities(this.cmbMadrCity, provinceCode, cityCode);  
				}else{
					renderListboxCities(this.cmbMadrCity, "","");  
				}
		}
	}
	
	/**
	 * Returns to the rejected-list window kept by the parent window.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinRejectedList(), winCorporateRejectedEdit);
	}
	
	/**
	 * Opens the authorized person dialog for a new contact. If contact has a first name once the
	 * call returns, this method gives it a new id, the authorized type and a not-deleted status
	 * and adds it, the same steps as doAfterAddAuthPerson with index -1.
	 */
	public void onClick$addAuthPerson(Event e) {	
		log.debug("onClick$addAuthPerson");
		Map<String, Object> args = new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);
		Search.addAuthPerson(winCorporateRejectedEdit, args, contact);
		if(contact.getFirstName()!= null){
			log.debug("add auth person success");
			contact.setContactId(UUID.randomUUID());
			contact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
			contact.setDeleteStatus(BooleanStatus.No.getCode());
			authorizedModelList.add(contact);
			grdAuthPerson.setModel(authorizedModelList);
			grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
		}
		
	}
	
	/**
	 * Index -1 adds contact only if it has a first name, giving it a new id, the authorized type
	 * and a not-deleted status. A new renderer resets the counter. Any other index replaces that
	 * position, so the index must be inside the list.
	 */
	@Override
	public void doAfterAddAuthPerson(Integer ind, CustomerContact contact) {
		if(ind == -1){
			if(contact.getFirstName()!= null){
				log.debug("add auth person success");
				contact.setContactId(UUID.randomUUID());
				contact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
				contact.setDeleteStatus(BooleanStatus.No.getCode());
				authorizedModelList.add(contact);
				grdAuthPerson.setModel(authorizedModelList);
				grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
					
			}
		}else if(ind != -1){
			authorizedModelList.set(ind.intValue(), contact);
			grdAuthPerson.setModel(authorizedModelList);
			indexAuthRow = 0;
		}
	}
	/**
	 * Opens the contact dialog for a new regular contact. The entry is added only through
	 * doAfterAddContactPerson.
	 */
	public void onClick$addContacts(Event e) {		
		log.debug("onClick$addContacts");
		Map<String, Object> args = new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);
		Search.addContactPerson(winCorporateRejectedEdit, args, contact);
	}
	
	/**
	 * Same scheme as doAfterAddAuthPerson, but it stamps the regular contact type and works on
	 * contactModelList.
	 */
	@Override
	public void doAfterAddContactPerson(Integer ind, CustomerContact contact) {

		if(ind == -1){
			if(contact.getFirstName()!= null){
				contact.setContactId(UUID.randomUUID());
				contact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
				contact.setDeleteStatus(BooleanStatus.No.getCode());
				contactModelList.add(contact);
				grdContacts.setModel(contactModelList);
				grdContacts.setRowRenderer(createContactGridRowRenderer());
			}
		}else if(ind!=-1){
			contactModelList.set(ind, contact);
			grdContacts.setModel(contactModelList);
			indexContactRow = 0;
		}
	}
	
	/**
	 * Opens the identification dialog for a new entry with index -1, passing the current list
	 * under customerIds. The counter is reset because the grid will be redrawn.
	 */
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
	
	/**
	 * Index -1 adds an entry only if it has an id number. The id and sequence 0 are set after
	 * adding, which still shows in the list because it holds the same object. getArg later assigns
	 * both again.
	 */
	@Override
	public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {
		if(ind == -1){
			if(object.getIdNumber()!= null){
				identificationModelList.add(object);
				object.setIdentificationId(UUID.randomUUID());
				object.setSeq(new Long("0"));
				grdIdentificationInformation.setModel(identificationModelList);
				grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
			}
		}else if(ind !=-1){
			identificationModelList.set(ind.intValue(), object);
			grdIdentificationInformation.setModel(identificationModelList);
			indexIdenRow = 0;
		}
	}

	/**
	 * Opens the document dialog for a new entry. Unlike the identification add, it puts no ind
	 * into args.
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

	/**
	 * A new document needs a name. It gets a new id, a not-deleted status and sequence 1. getArg
	 * assigns a new id again but keeps the sequence.
	 */
	@Override
	public void doAfterAddDocument(Integer ind, CustomerDocument object) {
		if(ind == -1){
			if(object.getDocumentName()!= null){
				object.setDocumentId(UUID.randomUUID());
				object.setDeleteStatus(BooleanStatus.No.getCode());
				object.setSeq( new Long("1"));
				documentationModelList.add(object);
				grdDocumentsInformation.setModel(documentationModelList);
				grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
			}
		}else if(ind !=-1){
			documentationModelList.set(ind.intValue(), object);
			grdDocumentsInformation.setModel(documentationModelList);
			indexDocRow = 0;
		}
	}
	
    /**
     * Returns the selected item's label under label, and its value under value when that value is
     * a String or an Integer. Any other value type gives only the label, and no selection gives an
     * empty map.
     */
    private Map getLabelValue(Listbox combo){
        Map map = new HashMap();
        String label = null;
        String valueStr = null;
        int valueInt = 0;
        
        if(combo.getSelectedIndex() != -1){
                label = combo.getSelectedItem().getLabel();
                map.put("label", label);

                if(combo.getSelectedItem().getValue() instanceof String){
                        valueStr = (String) combo.getSelectedItem().getValue();
                        map.put("value", valueStr);
                }else if(combo.getSelectedItem().getValue() instanceof Integer){
                        valueInt = (Integer) combo.getSelectedItem().getValue();
                        map.put("value", valueInt);
                }
        }
        
        return map;
    }
	
	/**
	 * Reads the statement type first, then validates. When valid, statement value 1 opens a
	 * confirm dialog, and any other value goes straight to the confirmation page with getArg's
	 * arguments. A failed validation only leaves the error labels showing.
	 */
	public void onClick$btnSave(Event e) throws DataAccessException{
		
		Integer selectedStatementType=0;
		// Index 0 is read as no choice, so selectedStatementType stays 0 and the form skips the
		// confirm prompt.
		if(this.cmbStatementType.getSelectedIndex() > 0){
			selectedStatementType=(Integer) this.cmbStatementType.getSelectedItem().getValue();
		}
		if(doValidate()){
			if(selectedStatementType.equals(Integer.valueOf(1))){
				Map<String, Object> map = new HashMap<String, Object>();
				showConfirmDialog(CommonFns.getLabel("msg.common.customer.confirmation.statement"),map);
			}else{
				navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateConfirm"), getArg(),winCorporateRejectedEdit);
			}
		}
	}
	
	/**
	 * Builds the arguments for the confirmation page: the confirm composer class name, a title, a
	 * new Customer assembled from the widgets, the application data, and its remarks as rejection
	 * note. It expects doValidate to have passed, since several selections are read without null
	 * checks.
	 */
	public Map<String, Object> getArg(){
		NodeManager nodeMgr = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		SalesEngine salesEngine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("confirmComposer", "draritor.avantrade.foundation.web.customer.controller.FoundationCustomerCorporateRejectedCreateConfirmComposer");
		args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.editconfirmtitle"));
		Customer customer = new Customer();
		customer.setCustomerAddresses(new ArrayList<CustomerAddress>());
		customer.setCustomerIds(new ArrayList<CustomerId>());
		customer.setCustomerContacts(new ArrayList<CustomerContact>());
		customer.setCustomerDocuments(new ArrayList<CustomerDocument>());

		// Customer id, type, cif, delete status and sid come from the stored customer rather than
		// the widgets, so the resubmission keeps the original identity.
		AVMApplicationData AVMData = (AVMApplicationData)arg.get(AVM_DATA);
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		Customer oldCustomer = (Customer) serializedObject;
		customer.setCustomerId(oldCustomer.getCustomerId());
		customer.setCustomerType(oldCustomer.getCustomerType());
		customer.setCif(oldCustomer.getCif());
		customer.setDeleteStatus(oldCustomer.getDeleteStatus());
		log.debug("cifbank : "+txtCifBank.getValue());
		customer.setCifBank(txtCifBank.getValue());
		customer.setSid(oldCustomer.getSid());
		//General
		customer.setCompanyName(txtCompanyName.getValue());
		// Parses the selected domicile code. A missing selection would throw here, which
		// doValidate prevents by requiring one.
		customer.setDomicile(Short.parseShort(this.rgrDomicile.getSelectedItem().getValue()));
		if(this.cmbCountryofNationality.getSelectedItem() != null && this.cmbCountryofNationality.getSelectedIndex() > 0){
			customer.setCountryCode((String)this.cmbCountryofNationality.getSelectedItem().getValue());
		}
		// Segment is cast without a null check; doValidate's segment check is what guarantees a
		// selection.
		customer.setSegment((UUID)this.cmbCustomerSegment.getSelectedItem().getValue());
		List<Branch> branchList=null;
		List<UUID> ids = new ArrayList<UUID>();
		
		//Account Info
        try {
        	// Recovers the branch id by searching code and name among the nodes in the user's
        	// context and taking the first result. If that finds nothing, a search by code alone
        	// is tried. If both fail, the branch id stays unset, and errors are only logged.
        	List<Node> nodeList = nodeMgr.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        	if(nodeList != null){
        		for(Node node : nodeList){
        			ids.add(node.getNodeId());
        		}
        	}
			branchList = branchEngine.searchBranchByCodeAndName(txtBranchCode.getValue(),txtBranchName.getValue(),ids,0, 10);
		} catch (WrongValueException e) {
			log.error(e);
		} catch (DraritorException e) {
			log.error(e);
        } catch (Exception e) {
              log.error(e.getMessage());
        }
		if(branchList != null && branchList.size() > 0){
			log.info("branch list node not null");
            Branch branch = branchList.get(0);
            customer.setBranchId(branch.getBranchId());
		}else{
			try {
				log.info("branch list node null");
				Branch branch = branchEngine.searchBranchByCode(txtBranchCode.getValue());
				customer.setBranchId(branch.getBranchId());
			} catch (DraritorException e) {
				log.error(e.getMessage());
			}
		}
          if(this.cmbSellingAgent.getSelectedItem() != null && this.cmbSellingAgent.getSelectedIndex() > 0){
        	  SellingAgent sa = (SellingAgent)this.cmbSellingAgent.getSelectedItem().getValue();
              customer.setSellingAgentId(sa.getSellingAgentId());
              customer.setSellingAgentCode(sa.getSellingAgentCode());
              customer.setSellingAgentName(sa.getDisplayName());
          }
	
	// Finds the RO by code and name without a node filter and takes the first result. No match
	// leaves the sales id unset.
	List<Sales> salesList = null;
	try {
		salesList = salesEngine.searchSales(txtRoCode.getValue(), txtRoName.getValue(),null,0, 10);
	} catch (WrongValueException e) {
		log.error(e);
	} catch (DraritorException e) {
		log.error(e);
	}
	if(salesList != null && salesList.size() > 0){
		Sales sales = salesList.get(0);
        customer.setSalesId(sales.getSalesId());
	}
	customer.setTaxIdNo(txtNpwp.getValue());
	customer.setRegistrationDate(DateUtil.getDateOnly(dbRegDateNpwp.getValue()));
	
    // The profile list and score id come from the loaded customer or the last assessment. The
    // questionnaire id is set only when the current questionnaire object carries one.
    @SuppressWarnings("unchecked")
	List<CustomerRiskProfile> customerRiskProfiles = answerModelList;
    if(customerRiskProfiles!= null){
    	customer.setCustomerRiskProfiles(customerRiskProfiles);
    }
    customer.setRiskProfileId(scoreId);
	if(questionnaire.getQuestionnaireId() != null){
		customer.setQuestionnaireId(questionnaire.getQuestionnaireId());
	}
    
	if(this.rgrHoldMail.getSelectedItem() != null){
		customer.setHoldMail(Short.parseShort(this.rgrHoldMail.getSelectedItem().getValue()));
	}
	//financial/Professional
	if(this.cmbCompanyCategory.getSelectedItem() != null){
		if(this.cmbCompanyCategory.getSelectedIndex() > 0){
		customer.setCompanyCategory((UUID)this.cmbCompanyCategory.getSelectedItem().getValue());
		}
	}
	if(this.cmbIndustryType.getSelectedItem() != null){
		if(this.cmbIndustryType.getSelectedIndex() > 0){
		customer.setIndustryType((UUID)this.cmbIndustryType.getSelectedItem().getValue());
		}
	}
	if(this.cmbCompanyType.getSelectedItem() != null){
		if(this.cmbCompanyType.getSelectedIndex() > 0){
		customer.setCompanyType((UUID)this.cmbCompanyType.getSelectedItem().getValue());
		}
	}
	if(this.cmbFundSource.getSelectedItem() != null){
		if(this.cmbFundSource.getSelectedIndex() > 0){
		customer.setFundSource((UUID)this.cmbFundSource.getSelectedItem().getValue());
		}
	}
	if(this.cmbIncome.getSelectedItem() != null){
		if(this.cmbIncome.getSelectedIndex() > 0){
		customer.setIncome((UUID)this.cmbIncome.getSelectedItem().getValue());
		}
	}
	if(this.cmbInvestmentPurpose.getSelectedItem() != null){
		if(this.cmbInvestmentPurpose.getSelectedIndex() > 0){
		customer.setInvestmentPurpose((UUID)this.cmbInvestmentPurpose.getSelectedItem().getValue());
		}
	}
	// A blank tax rate leaves the field null. Otherwise the text is parsed, for example 12.5
	// becomes BigDecimal 12.5. doValidate has already rejected text that cannot be parsed.
	if(this.txtTaxRate.getValue() != null && ! this.txtTaxRate.getValue().trim().isEmpty()){
		customer.setTaxRate(new BigDecimal(txtTaxRate.getValue()));
	}
	customer.setCodNo(txtSkdNumber.getValue());
	
	customer.setCodExpiredDate(DateUtil.getDateOnly(dtbExpiredDateSkd.getValue()));
	customer.setCompanyLocation(txtCompanyLocation.getValue());
    customer.setEstablishmentDate(DateUtil.getDateOnly(dtbEstablishmentDate.getValue()));
	customer.setAssociationArticle(txtArticleOfAssociation.getValue());
	customer.setBrcNo(txtBussinessRegCertNo.getValue());
	if(this.cmbFIAssetProfit1.getSelectedItem() != null){
		if(this.cmbFIAssetProfit1.getSelectedIndex() > 0){
			customer.setAssetY1((UUID)this.cmbFIAssetProfit1.getSelectedItem().getValue());
		}
	}
	if(this.cmbFIAssetProfit2.getSelectedItem() != null){
		if(this.cmbFIAssetProfit2.getSelectedIndex() > 0){
		customer.setAssetY2((UUID)this.cmbFIAssetProfit2.getSelectedItem().getValue());
		}
	}
	if(this.cmbFIAssetProfit3.getSelectedItem() != null){
		if(this.cmbFIAssetProfit3.getSelectedIndex() > 0){
		customer.setAssetY3((UUID)this.cmbFIAssetProfit3.getSelectedItem().getValue());
		}
	}
	if(this.cmbFIOperatingProfit1.getSelectedItem() != null){
		if(this.cmbFIOperatingProfit1.getSelectedIndex() > 0){
	customer.setProfitY1((UUID)this.cmbFIOperatingProfit1.getSelectedItem().getValue());
		}
	}
	if(this.cmbFIOperatingProfit2.getSelectedItem() != null){
		if(this.cmbFIOperatingProfit2.getSelectedIndex() > 0){
	customer.setProfitY2((UUID)this.cmbFIOperatingProfit2.getSelectedItem().getValue());
		}
	}
	if(this.cmbFIOperatingProfit3.getSelectedItem() != null){
		if(this.cmbFIOperatingProfit3.getSelectedIndex() > 0){
	customer.setProfitY3((UUID)this.cmbFIOperatingProfit3.getSelectedItem().getValue());
		}
	}
	
	//account info
	//cooling off right
	if(this.rgrCoolingOffRight.getSelectedItem() != null){
		customer.setCoolingPeriodFlag(Short.parseShort(this.rgrCoolingOffRight.getSelectedItem().getValue()));
	}
	// The statement label is passed separately for display. The Integer value is narrowed to short
	// for the customer.
	Map statementType = this.getLabelValue(this.cmbStatementType);
	args.put("statementTypeLabel", statementType.get("label"));
	Integer statementTypeValue = (Integer) statementType.get("value");
	if(statementTypeValue != null){
        customer.setStatementType(statementTypeValue.shortValue());
	}
	
	// Both addresses are built new with random ids on every call, so the resubmitted addresses
	// never reuse the stored address ids.
	CustomerAddress legalAddress = new CustomerAddress();
	legalAddress.setAddressId(UUID.randomUUID());
	legalAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
	legalAddress.setLine1(txtLadrLine1.getValue());
	if(txtLadrLine2.getValue()!= null){
		legalAddress.setLine2(txtLadrLine2.getValue());
	}
	if(txtLadrLine3.getValue()!= null){
		legalAddress.setLine3(txtLadrLine3.getValue());
	}
	if(txtLadrLine4.getValue()!= null){
		legalAddress.setLine4(txtLadrLine4.getValue());
	}
	
	if(this.cmbLadrCountry.getSelectedItem() != null){
		if(this.cmbLadrCountry.getSelectedIndex() > 0){
			legalAddress.setCountry(this.cmbLadrCountry.getSelectedItem().getValue().toString());
		}
	}
	if(this.cmbLadrProvince.getSelectedItem() != null){
		if(this.cmbLadrProvince.getSelectedIndex() > 0){
			legalAddress.setProvince(this.cmbLadrProvince.getSelectedItem().getValue().toString());
		}
	}
	if(this.cmbLadrCity.getSelectedItem() != null){
		if(this.cmbLadrCity.getSelectedIndex() > 0){
			legalAddress.setCity(this.cmbLadrCity.getSelectedItem().getValue().toString());
			
		}
	}

	// Postal code, phone, e-mail and fax are copied even when empty. Only the optional lines and
	// the list selections are guarded.
	legalAddress.setPostalCode(this.txtLadrPostalCode.getValue());
	legalAddress.setPhoneNo(this.txtLBusinessPhone.getValue());
	legalAddress.setEmailAddress(this.txtLEmailAddress.getValue());
	legalAddress.setDeleteStatus(BooleanStatus.No.getCode());
	legalAddress.setFaxNo(this.txtLFaxNumber.getValue());

	customer.getCustomerAddresses().add(legalAddress);
	
	CustomerAddress mailingAddress = new CustomerAddress();
	mailingAddress.setAddressId(UUID.randomUUID());
	mailingAddress.setAddressType(AddressType.MAILING_ADDRESS.getCode());
	mailingAddress.setLine1(txtMadrLine1.getValue());
	if(txtMadrLine2.getValue()!= null){
		mailingAddress.setLine2(txtMadrLine2.getValue());
	}
	if(txtMadrLine3.getValue()!= null){
		mailingAddress.setLine3(txtMadrLine3.getValue());		
	}
	if(txtMadrLine4.getValue()!= null){
		mailingAddress.setLine4(txtMadrLine4.getValue());
	}
	
	if(this.cmbMadrCountry.getSelectedItem() != null){
		if(this.cmbMadrCountry.getSelectedIndex() > 0){
			mailingAddress.setCountry(this.cmbMadrCountry.getSelectedItem().getValue().toString());
		}
	}
	
	if(this.cmbMadrProvince.getSelectedItem() != null){
		if(this.cmbMadrProvince.getSelectedIndex() > 0){
			mailingAddress.setProvince(this.cmbMadrProvince.getSelectedItem().getValue().toString());
		}
	}
	
	if(this.cmbMadrCity.getSelectedItem() != null){
		if(this.cmbMadrCity.getSelectedIndex() > 0){
			mailingAddress.setCity(this.cmbMadrCity.getSelectedItem().getValue().toString());
		}
	}

	if(this.txtMadrPostalCode.getValue()!= null){
		mailingAddress.setPostalCode(this.txtMadrPostalCode.getValue());
	}
	mailingAddress.setDeleteStatus(BooleanStatus.No.getCode());
	customer.getCustomerAddresses().add(mailingAddress);
	
	//Contact Person
	
	for(int i=0;i < authorizedModelList.size();i++){
		log.debug("authorizedModelList");
		CustomerContact contact = (CustomerContact) authorizedModelList.get(i);
		// Authorized persons are added before regular contacts. Each contact object in the grid
		// models gets a new random id, so another call to getArg changes these ids again.
		contact.setContactId(UUID.randomUUID());
		customer.getCustomerContacts().add(contact);
	}
	for(int i=0;i < contactModelList.size();i++){
		log.debug("contactModelList");
		CustomerContact contact = (CustomerContact) contactModelList.get(i);
		contact.setContactId(UUID.randomUUID());
		customer.getCustomerContacts().add(contact);
	}
	//Identification
	for(int i=0; i<identificationModelList.size(); i++){
		CustomerId custId = (CustomerId)identificationModelList.get(i);
		// Sequence numbers follow grid order from 0; for example, three ids get 0, 1 and 2,
		// overwriting the values set when they were added.
		custId.setIdentificationId(UUID.randomUUID());
		custId.setSeq(Long.valueOf(i));
		customer.getCustomerIds().add(custId);
	}
	//Documents
	for(int i=0;i<documentationModelList.size();i++){
		CustomerDocument document = (CustomerDocument) documentationModelList.get(i);
		// Documents get new ids on each call but keep the sequence they already had.
		document.setDocumentId(UUID.randomUUID());
		customer.getCustomerDocuments().add(document);
	}


	// Beneficiaries and interests are submitted as empty lists.
	List<CustomerBeneficiary> customerBeneficiaries = new ArrayList<CustomerBeneficiary>();
	customer.setCustomerBeneficiaries(customerBeneficiaries);
	List<CustomerInterest> customerInterests = new ArrayList<CustomerInterest>();
	customer.setCustomerInterests(customerInterests);
	
	// The AVM data is passed on unchanged, and its remarks become the rejection note.
	args.put("customer", customer);
	AVMApplicationData data =  (AVMApplicationData)arg.get(AVM_DATA);
	args.put(AVM_DATA, data);
	args.put("rejectionNote", data.getRemarks());
	return args;
	}
	
	/**
	 * Shows or hides each error label and returns true only if every check passes. The checks do
	 * not stop at the first failure, so all problems show at once. Basic field checks come first;
	 * then the company type decides which identification and document entries are required.
	 */
	public boolean doValidate() throws DataAccessException {
		boolean flag = true;
		
		// At least one authorized person and one regular contact are required.
		if(authorizedModelList.isEmpty()){
			errEmptyAuthPerson.setVisible(true);
			flag = false;
		}else{
			errEmptyAuthPerson.setVisible(false);
		}
		if(contactModelList.isEmpty()){
			errEmptyContacts.setVisible(true);
			flag = false;
		}else{
			errEmptyContacts.setVisible(false);
		}
		

		if (ComponentValidation.isEmptyTextbox(txtCompanyName,errCompanyNameEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyRadio(rgrDomicile,errDomicileEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbCountryofNationality,errCountryofNationalityEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbCompanyType,errCompanyTypeEmpty))
			flag = false;

		if (ComponentValidation.isEmptyCombobox(cmbFundSource,errFundSourceEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtBranchCode,errBranchCodeEmpty))
			flag = false;
		
		// A selling agent is required only in custodian mode, where its rows are visible.
		if(appType == ApplicationType.CUSTODIAN.getCode()){
			if (ComponentValidation.isEmptyCombobox(cmbSellingAgent,errSellingAgentEmpty))
				flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtRoCode,errRoCodeEmpty))
			flag = false;
		
		String domicile = "";
		if(this.rgrDomicile.getSelectedItem() != null){
			domicile = this.rgrDomicile.getSelectedItem().getValue();
		}
		log.info("Domicile : "+domicile);
		// NPWP number and its registration date are required only for national domicile. Otherwise
		// their error labels are hidden.
		if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
			
			if (ComponentValidation.isEmptyTextbox(txtNpwp, errNPWPEmpty))
				flag = false;
			
			if (ComponentValidation.isEmptyDatebox(dbRegDateNpwp, errRegDateNPWPEmpty))
				flag = false;
			
			
		} else {
			errNPWPEmpty.setVisible(false);
			errRegDateNPWPEmpty.setVisible(false);
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbIncome,errIncomeEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbCustomerSegment,errCustomerSegment))
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbCompanyCategory,errCompanyCategory))
			flag = false;

		String selectedCategory = "";
		if(this.cmbCompanyCategory.getSelectedIndex() > 0){
			selectedCategory = this.cmbCompanyCategory.getSelectedItem().getLabel();
		}
		
		// SKD number and expiry date are required for every domicile and company type.
		if (ComponentValidation.isEmptyTextbox(txtSkdNumber,errSkdNumberIsEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyDatebox(dtbExpiredDateSkd,errSkdDateIsEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtCompanyLocation,errCompanyLocationIsEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyDatebox(dtbEstablishmentDate,errEstablishmentDateIsEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbStatementType,errStatementTypeEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtLadrLine1,errLadrLine1Empty))
			flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode,errLadrPostalCodeEmpty))
			flag = false;

		if (ComponentValidation.isEmptyCombobox(cmbLadrCountry,errLadrCountryEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtMadrLine1,errMadrLine1Empty))
			flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtMadrPostalCode,errMadrPostalCodeEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbMadrCountry,errMadrCountryEmpty))
			flag = false;	
		
		if (ComponentValidation.isEmptyCombobox(cmbMadrCity,errMadrCityEmpty))
			flag = false;	

		if (ComponentValidation.isEmptyCombobox(cmbLadrCity,errLadrCityEmpty))
			flag = false;	
		
		if (ComponentValidation.isEmptyCombobox(cmbMadrProvince,errMadrProvinceEmpty))
			flag = false;	
		
		if (ComponentValidation.isEmptyCombobox(cmbLadrProvince,errLadrProvinceEmpty))
			flag = false;	
		
		// Fax is effectively required. The error shows when the fax is empty or not a phone
		// number, and in both cases its text is set to the format message.
		if (!ComponentValidation.isEmptyTextbox(txtLFaxNumber, errFaxNoEmpty) && ComponentValidation.isPhoneNo(txtLFaxNumber, errFaxNoEmpty)){
			errFaxNoEmpty.setVisible(false);
		}else{
			errFaxNoEmpty.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
			flag = false;
		}
		
		// The e-mail format is checked only when the field is not empty. The required check
		// further below then fails an empty e-mail.
		if (!ComponentValidation.isEmptyTextbox(txtLEmailAddress, errLEmailAddressInvalid)){
			if (!ComponentValidation.isEmail(txtLEmailAddress, errLEmailAddressInvalid)){
				errLEmailAddressInvalid.setValue(Labels.getLabel("msg.customer.address.corporate.emailaddressinvalid"));
				flag = false;
			}
		} else
			errLEmailAddressInvalid.setVisible(false);
		
		// Business phone is optional, but when given it must pass the phone format check.
		if (!ComponentValidation.isEmptyTextbox(txtLBusinessPhone, errBusinessPhone)){
			if (!ComponentValidation.isPhoneNo(txtLBusinessPhone, errBusinessPhone)){
				errBusinessPhone.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
				flag = false;
			}
		} else
			errBusinessPhone.setVisible(false);
			
			
		if (ComponentValidation.isEmptyTextbox(txtLEmailAddress,errEmailEmpty))
			flag = false;
		
		// An unparsable tax rate fails validation with no error label of its own; only
		// errCommonError shows it. For example, 12.5 passes and 12,5 fails.
		if(txtTaxRate.getValue() != null && ! txtTaxRate.getValue().trim().isEmpty()){
			try {
				new BigDecimal(txtTaxRate.getValue());
			} catch (NumberFormatException ex) {
				flag = false;
			}
		}
			
		// errCommonError reflects only the checks above. The identification and document checks
		// below set their own labels and the returned flag.
		errCommonError.setVisible(!flag);
		//identification & documentCompleteness
		boolean idFlag 			  = false;
		boolean idUploadedFlag    = true;
		boolean docFlag 		  = false;
		boolean docUploadedFlag   = true;
		ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupDAO");
		// Without a selected company type, no document rule can be chosen, so validation fails
		// here. The missing-id and missing-document labels keep their previous state.
		if(cmbCompanyType.getSelectedItem() == null){
			return false;
		}
		UUID companyTypeUUID = (UUID) cmbCompanyType.getSelectedItem().getValue();
		String companyType = cmbCompanyType.getSelectedItem().getLabel();
		List<CustomerId> identifications = identificationModelList;
		List<CustomerDocument> documents = documentationModelList;
		errMissingId.setVisible(false);
		errMissingDocument.setVisible(false);
		
		// The document rule is chosen by the company type's display label, ignoring case. A label
		// not named in any branch requires no particular identification or document.
		if(companyType.equalsIgnoreCase("Financial Institution") || companyType.equalsIgnoreCase("Insurance") || companyType.equalsIgnoreCase("Foundation") 
				|| companyType.equalsIgnoreCase("Corporate") || companyType.equalsIgnoreCase("Securities") || companyType.equalsIgnoreCase("Private Corporation")){

			if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
				
				// Only the first identification with lookup code NPWP counts. If that entry has no
				// uploaded file, the check fails even when a later NPWP entry has one. Each lookup
				// is expected to exist, since its code is read without a null check.
				for(CustomerId custId : identifications){
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
					if(lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")){
						idFlag = true;
						if(custId.getUploadedFile()!=null){
							idUploadedFlag = true;
						}else{
							idUploadedFlag = false;
						}
						break;
					}
				}
				for(CustomerDocument custDoc : documents){
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if(lookupDetail.getLookupCode().equalsIgnoreCase("AKT")){
						docFlag = true;
						if(custDoc.getUploadedFile()!=null){
							docUploadedFlag = true;
						}else{
							docUploadedFlag = false;
						}
						break;
					}
				}

				// A missing entry is reported before a missing upload. The message argument names
				// the required item.
				if(!idFlag){
					errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingId",new Object[]{"NPWP"}));
					errMissingId.setVisible(true);
					flag = false;
				}else if(!idUploadedFlag){
					errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",new Object[]{"NPWP"}));
					errMissingId.setVisible(true);
					flag = false;
				}else{
					errMissingId.setVisible(false);
				}
				if(!docFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",new Object[]{"Akta Pendirian"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else if(!docUploadedFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",new Object[]{"Akta Pendirian"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else{
					errMissingDocument.setVisible(false);
				}
				
				
			}else{
				
				// For overseas domicile, this group needs only an uploaded BRD document and no
				// identification.
				for(CustomerDocument custDoc : documents){
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if(lookupDetail.getLookupCode().equalsIgnoreCase("BRD")){
						docFlag = true;
						if(custDoc.getUploadedFile()!=null){
							docUploadedFlag = true;
						}else{
							docUploadedFlag = false;
						}
						break;
					}
				}
				
				if(!docFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",new Object[]{"Business Registration Document"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else if(!docUploadedFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",new Object[]{"Business Registration Document"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else{
					errMissingDocument.setVisible(false);
				}
			}
		}else if(companyType.equalsIgnoreCase("Mutual Fund")){
			// National mutual funds need an uploaded NPWP id plus documents coded KIK or SOJK.
			if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
				
				for(CustomerId custId : identifications){
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
					if(lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")){
						idFlag = true;
						if(custId.getUploadedFile()!=null){
							idUploadedFlag = true;
						}else{
							idUploadedFlag = false;
						}
						break;
					}
				}
				// Unlike the other groups, every KIK or SOJK document is counted and the loop does
				// not stop at the first. Two entries and two uploads are needed. Example: an
				// uploaded KIK and a SOJK without a file give counts 2 and 1, so the upload
				// message shows; two uploaded KIK entries also pass.
				int countMandatory = 0;
				int countUploadedMandatory = 0;
				for(CustomerDocument custDoc : documents){
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if(lookupDetail.getLookupCode().equalsIgnoreCase("KIK") || lookupDetail.getLookupCode().equalsIgnoreCase("SOJK")){
						docFlag = true;
						if(custDoc.getUploadedFile()!=null){
							docUploadedFlag = true;
							countUploadedMandatory++;
						}else{
							docUploadedFlag = false;
						}
						countMandatory++;
					}
				}
				if(!idFlag){
					errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingId",new Object[]{"NPWP"}));
					errMissingId.setVisible(true);
					flag = false;
				}else if(!idUploadedFlag){
					errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",new Object[]{"NPWP"}));
					errMissingId.setVisible(true);
					flag = false;
				}else{
					errMissingId.setVisible(false);
				}
				if(countMandatory<2){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",new Object[]{"KIK or Surat Efektif Pernyataan Pendaftaran OJK"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else if(countUploadedMandatory<2){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",new Object[]{"KIK or Surat Efektif Pernyataan Pendaftaran OJK"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else{
					errMissingDocument.setVisible(false);
				}		

			}else{
				
				for(CustomerDocument custDoc : documents){
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if(lookupDetail.getLookupCode().equalsIgnoreCase("BRD")){
						docFlag = true;
						if(custDoc.getUploadedFile()!=null){
							docUploadedFlag = true;
						}else{
							docUploadedFlag = false;
						}
						break;
					}
				}
				
				if(!docFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",new Object[]{"Business Registration Document"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else if(!docUploadedFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",new Object[]{"Business Registration Document"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else{
					errMissingDocument.setVisible(false);
				}
			}
		}else if(companyType.equalsIgnoreCase("Pension Fund")){
			// Pension funds follow the same pattern, with a PDP document for national domicile and
			// BRD for overseas.
			if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
				
				for(CustomerId custId : identifications){
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
					if(lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")){
						idFlag = true;
						if(custId.getUploadedFile()!=null){
							idUploadedFlag = true;
						}else{
							idUploadedFlag = false;
						}
						break;
					}
				}
				for(CustomerDocument custDoc : documents){
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if(lookupDetail.getLookupCode().equalsIgnoreCase("PDP")){
						docFlag = true;
						if(custDoc.getUploadedFile()!=null){
							docUploadedFlag = true;
						}else{
							docUploadedFlag = false;
						}
						break;
					}
				}
				if(!idFlag){
					errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingId",new Object[]{"NPWP"}));
					errMissingId.setVisible(true);
					flag = false;
				}else if(!idUploadedFlag){
					errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",new Object[]{"NPWP"}));
					errMissingId.setVisible(true);
					flag = false;
				}else{
					errMissingId.setVisible(false);
				}
				if(!docFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",new Object[]{"Pengaturan Dana Pensiun"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else if(!docUploadedFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",new Object[]{"Pengaturan Dana Pensiun"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else{
					errMissingDocument.setVisible(false);
				}
				
			}else{
				
				for(CustomerDocument custDoc : documents){
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if(lookupDetail.getLookupCode().equalsIgnoreCase("BRD")){
						docFlag = true;
						if(custDoc.getUploadedFile()!=null){
							docUploadedFlag = true;
						}else{
							docUploadedFlag = false;
						}
						break;
					}
				}
				
				if(!docFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",new Object[]{"Business Registration Document"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else if(!docUploadedFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",new Object[]{"Business Registration Document"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else{
					errMissingDocument.setVisible(false);
				}
			}
		}else if(companyType.equalsIgnoreCase("Government Corporation") || companyType.equalsIgnoreCase("Other")){
			// Government corporations and Other need only an uploaded NPWP id when national, and
			// an uploaded BRD document when overseas.
			if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
				
				for(CustomerId custId : identifications){
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
					if(lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")){
						idFlag = true;
						if(custId.getUploadedFile()!=null){
							idUploadedFlag = true;
						}else{
							idUploadedFlag = false;
						}
						break;
					}
				}
				if(!idFlag){
					errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingId",new Object[]{"NPWP"}));
					errMissingId.setVisible(true);
					flag = false;
				}else if(!idUploadedFlag){
					errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",new Object[]{"NPWP"}));
					errMissingId.setVisible(true);
					flag = false;
				}else{
					errMissingId.setVisible(false);
				}
				
			}else{
				
				for(CustomerDocument custDoc : documents){
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if(lookupDetail.getLookupCode().equalsIgnoreCase("BRD")){
						docFlag = true;
						if(custDoc.getUploadedFile()!=null){
							docUploadedFlag = true;
						}else{
							docUploadedFlag = false;
						}
						break;
					}
				}
				
				if(!docFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",new Object[]{"Business Registration Document"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else if(!docUploadedFlag){
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",new Object[]{"Business Registration Document"}));
					errMissingDocument.setVisible(true);
					flag = false;
				}else{
					errMissingDocument.setVisible(false);
				}
			}
		}
		// Still false if any basic check failed, even when every document rule passed.
		return flag;
	}
	
	/**
	 * Rebuilds an address country list: a placeholder at index 0, then every country valued by its
	 * code. The country whose code equals countryCode, ignoring case, is marked selected; an empty
	 * or null code selects none.
	 */
	private void getCountries(Listbox lbAddrCountry,List<Country> countries,String countryCode) {
	      lbAddrCountry.getChildren().clear();
	 	   
	      Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
	      pleaseSelect.setParent(lbAddrCountry);
	      
	      for (Country country : countries) {
	    	   	  Listitem listitem = new Listitem();
	    		  listitem.setValue(country.getCountryCode());
	    		  listitem.setLabel(country.getShortName());
	    		  listitem.setParent(lbAddrCountry);
	    		  if(country.getCountryCode().equalsIgnoreCase(countryCode) ){   
	    			  listitem.setSelected(true);
	    		  }
	       }
	 
	 }
	
	 /**
	  * Choosing a legal country rebuilds its provinces with none selected and empties the cities.
	  * Choosing the placeholder leaves both lists as they were.
	  */
	 public void onSelect$cmbLadrCountry(Event e){
		if(this.cmbLadrCountry.getSelectedIndex() > 0 ){
			renderListboxProvinces(this.cmbLadrProvince,this.cmbLadrCountry.getSelectedItem().getValue().toString(), "");
			renderListboxCities(this.cmbLadrCity,"","");
			
		} 
	}
	 
	 /**
	  * A real province rebuilds the cities for that province. The placeholder rebuilds the city
	  * list with empty codes and nothing selected.
	  */
	 public void onSelect$cmbLadrProvince(Event e){
			log.debug("onSelect$cmbLadrProvince");
			if(this.cmbLadrProvince.getSelectedItem()!=null && this.cmbLadrProvince.getSelectedIndex() > 0 ){
				renderListboxCities(this.cmbLadrCity,this.cmbLadrProvince.getSelectedItem().getValue().toString(), "");
			}else{
				renderListboxCities(this.cmbLadrCity,"", "");
			}
		}
		
		/**
		 * Mailing counterpart of onSelect$cmbLadrCountry: a real country resets provinces and
		 * cities, while the placeholder changes nothing.
		 */
		public void onSelect$cmbMadrCountry(Event e){
			log.debug("onSelect$cmbMadrCountry");
			if(this.cmbMadrCountry.getSelectedItem()!=null && this.cmbMadrCountry.getSelectedIndex() > 0 ){
				renderListboxProvinces(this.cmbMadrProvince,this.cmbMadrCountry.getSelectedItem().getValue().toString(), "");
				renderListboxCities(this.cmbMadrCity,"","");
				
			} 
		}
		
		/**
		 * Mailing counterpart of onSelect$cmbLadrProvince, including the empty rebuild for the
		 * placeholder.
		 */
		public void onSelect$cmbMadrProvince(Event e){
			log.debug("onSelect$cmbMadrProvince");
			if(this.cmbMadrProvince.getSelectedItem()!=null && this.cmbMadrProvince.getSelectedIndex() > 0 ){
				renderListboxCities(this.cmbMadrCity,this.cmbMadrProvince.getSelectedItem().getValue().toString(), "");
			}else
				renderListboxCities(this.cmbMadrCity,"","");			
		}
		
		/**
		 * Shows the chosen agent's display name. Choosing the item at index 0 clears the name
		 * instead.
		 */
		public void onSelect$cmbSellingAgent(Event e) throws DraritorException{
			SellingAgent sa = null;
			if(cmbSellingAgent.getSelectedIndex() > 0){
				sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
				if(sa != null){
					txtSellingAgentName.setValue(sa.getDisplayName());
				}
			}else{
				txtSellingAgentName.setValue("");
			}

		}
		
		/**
		 * Works like getLookupCategory, but each item's value is the lookup code parsed as an
		 * Integer, so a non-numeric code throws NumberFormatException. The entry whose code
		 * matches lookupCode as text is selected; for example, a stored 2 selects the item coded
		 * 2.
		 */
		private void getLookupCategoryStatement(LookupCategory lookupCategory,Listbox listbox, Short lookupCode) {
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");

			List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
			try {
				lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
				
			} catch (DraritorException e) {
				Map<String, Object> argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateRejectedEdit);
			}

			for (LookupDetail lookupDetail : lookupDetailList) {
				Listitem listitem = new Listitem();
				listitem.setValue(Integer.valueOf(lookupDetail.getLookupCode()));
				listitem.setLabel(lookupDetail.getLookupValue());
				listitem.setParent(listbox);

				if(lookupCode != null){
					if (lookupCode.toString().equals(lookupDetail.getLookupCode().toString())) {
						listbox.setSelectedItem(listitem);
					}
				}
			}
		}
		
		
		/**
		 * Handles a yes answer to the confirm dialog. It rebuilds the arguments with getArg and
		 * opens the confirmation page, the same step btnSave takes when no prompt is needed.
		 */
		@Override
		protected void confirmDialogDoYes(Map<String, Object> args) {
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateConfirm"), getArg(),winCorporateRejectedEdit);
		}
	
}
