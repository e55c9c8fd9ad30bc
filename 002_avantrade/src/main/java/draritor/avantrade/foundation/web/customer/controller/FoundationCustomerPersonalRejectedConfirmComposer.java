/*
 * Shows a read-only confirmation view of a rejected personal customer and lets the user resubmit
 * it or go back. doAfterCompose reads the Customer from the "customer" argument and registers this
 * window with its AbstractMainWindowRejected parent. It then fills the general-info, address,
 * contact, identification and document sections in that order, and finally shows or hides rows
 * according to the application-type system parameter. Each lookup helper fetches its engine bean
 * from the application context on every call. Most of them report a DraritorException by passing a
 * notify page to navigateTo and then return an empty or null value, so filling carries on. The
 * confirm button sends the same customer, plus the "AVMData" argument, to
 * CustomerEngine.resubmitCustomer.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.DanamonEmployeeStatus;
import draritor.avantrade.foundation.model.constant.EmploymentStatus;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.ReturnCode;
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
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Composer for the confirmation screen of a rejected personal customer.
 */
public class FoundationCustomerPersonalRejectedConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 4614056076295212048L;
	/**
	 * Set in doAfterCompose from the confirm window's parent. onClick$btnConfirm reads its create
	 * zul from it, so the window must sit inside an AbstractMainWindowRejected.
	 */
	private AbstractMainWindowRejected parent;

	/**
	 * Root window of this view. It is used as the parent for every navigateTo call and is
	 * registered on the parent as its confirm window.
	 */
	private Window winCommonCustomerPersonalTabConfirm;

	private static final Logger log = LogManager.getLogger(FoundationCustomerPersonalRejectedConfirmComposer.class);
	/**
	 * Key in the arg map of the AVMApplicationData that doResubmit passes to the engine together
	 * with the customer.
	 */
	private static final String AVM_DATA = "AVMData";

	//global Label components
    private  Label incPGIView$lblBECNumber;
    private  Label incPGIView$lblCif;
    private  Label incPGIView$lblCifBank;
    private  Label incPGIView$lblSid;
    private  Label incPGIView$lblSalutation;
    private  Label incPGIView$lblFirstName;
    private  Label incPGIView$lblMiddleName;
    private  Label incPGIView$lblLastName;
    private  Label incPGIView$lblGender;
    private  Label incPGIView$lblPlaceOfBirth;
    private  Label incPGIView$lblDateOfBirth;
    private  Label incPGIView$lblMaritalStatus;
    private  Label incPGIView$lblSpouseName;
    private  Label incPGIView$lblSpouseDateBirth;
    private  Label incPGIView$lblEducationalBackground;
    private  Label incPGIView$lblReligion;
    private  Label incPGIView$lblDescription;
    private  Label incPGIView$lblMotherName;
    private  Label incPGIView$lblCitizenship;
    private  Label incPGIView$lblCountryOfNationality;
    private  Label incPGIView$lblSaCode;
    private  Label incPGIView$lblAssetOwner;
    private  Label incPGIView$lblStatementType;
    private  Label incPGIView$lblCustomerSegment;
    private  Label incPGIView$lblBranchCode;
    private  Label incPGIView$lblBranchName;
    private  Label incPGIView$lblSellingAgentCode;
    private  Label incPGIView$lblSellingAgentName;
    private  Label incPGIView$lblRoCode;
    private  Label incPGIView$lblRoName;
    private  Label incPGIView$lblHoldMail;
    private  Label incPGIView$lblNpwp;
    private  Label incPGIView$lblRiskProfile;
    private  Label incPGIView$lblRiskProfileCustomer;
    private  Label incPGIView$lblInvPurpose;
    private  Label incPGIView$lblSourceOfIncome;
    private  Label incPGIView$lblTotalIncomeAnnum;
    private  Label incPGIView$lblInterest;
    private  Label incPGIView$lblCoolingOffRight;
    private  Label incPGIView$lblIsEmployee;
    private  Label incPGIView$lblEmployeeId;
    private  Label incPGIView$lblCountry;
    private  Label incPGIView$lblCountryView;
    private  Label incPGIView$lblTIN;
 

    
    //Global Address component
    private Label incPAView$lblLadrLine1;
	private Label incPAView$lblLadrLine2;
	private Label incPAView$lblLadrLine3;
	private Label incPAView$lblLadrLine4;
	private Label incPAView$lblLadrCountry;
	private Label incPAView$lblLadrProvince;
	private Label incPAView$lblLadrCity;
	private Label incPAView$lblLadrPostalCode;
	private Label incPAView$lblHadrLine1;
	private Label incPAView$lblHadrLine2;
	private Label incPAView$lblHadrLine3;
	private Label incPAView$lblHadrLine4;
	private Label incPAView$lblHadrCountry;
	private Label incPAView$lblHadrProvince;
	private Label incPAView$lblHadrCity;
	private Label incPAView$lblHadrPostalCode;
	private Label incPAView$lblMadrLine1;
	private Label incPAView$lblMadrLine2;
	private Label incPAView$lblMadrLine3;
	private Label incPAView$lblMadrLine4;
	private Label incPAView$lblMadrCountry;
	private Label incPAView$lblMadrProvince;
	private Label incPAView$lblMadrCity;
	private Label incPAView$lblMadrPostalCode;
	
    //Global contact component
    private Label incPCView$lblResidentContactNo;
    private Label incPCView$lblPreferContact;
    private Label incPCView$lblMobileContactNo;
    private Label incPCView$lblContactTime;
    private Label incPCView$lblOfficeContactNo;
    private Label incPCView$lblContactLanguage;
    private Label incPCView$lblFaxNo;
    private Label incPCView$lblPreferMedia;
    private Label incPCView$lblEmail;
    private Label incPCView$lblPreferEvent;
    private Label incPCView$lblIndustry;
    private Label incPCView$lblOrgName;
    private Label incPCView$lblJobTitle;
    private Label incPCView$lblProfession;
    private Label incPCView$lblEmployStatus;
    private Label incPCView$lblEmploymentDate;
    
    /**
     * Hidden until a resubmit fails. onClick$btnConfirm then makes it visible, scrolls to it and
     * shows the message for the failure code.
     */
    private Label errCommonError;
    
   
    //Global Identification component
    private Grid incPIView$grdIdentificationInformation;
    /**
     * Starts as an empty model from the constructor. initIdentification replaces it with one
     * wrapping the customer's id list.
     */
    private ListModelList identificationModelList;
    
    //Global Document component
    private Grid incPDView$grdDocumentsInformation;
    /**
     * Same lifecycle as identificationModelList, but for the customer's documents.
     */
    private ListModelList documentModelList;
    
   /**
    * Parsed from the APPLICATION_TYPE system parameter in applyConditionalAttribute. It stays at
    * the default 0 when parsing or loading fails.
    */
   private short appType;
    
   /**
    * Rows that applyConditionalAttribute shows or hides together: either the selling agent pair,
    * or the branch, RO and hold-mail rows.
    */
   private Row incPGIView$rowSellingAgentCode;
   private Row incPGIView$rowSellingAgentName;
   private Row incPGIView$rowBranchCode;
   private Row incPGIView$rowBranchName;
   private Row incPGIView$rowROCode;
   private Row incPGIView$rowROName;
   private Row incPGIView$rowHoldMail;
	
    
   /**
    * Gives both grid models a non-null empty list before doAfterCompose replaces them with the
    * customer's data.
    */
   public FoundationCustomerPersonalRejectedConfirmComposer() {
		this.identificationModelList = new ListModelList();
		this.documentModelList = new ListModelList();
	}
	
	/**
	 * super.doAfterCompose must run first so that the window field and the arg map are filled
	 * before they are read. When no customer argument is present, every section stays blank and
	 * every toggled row keeps its visibility as defined in the page.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast throws ClassCastException if the confirm window is embedded in any other kind
		// of parent.
		parent = (AbstractMainWindowRejected) winCommonCustomerPersonalTabConfirm.getParent();
		parent.setWinConfirm(winCommonCustomerPersonalTabConfirm);

		Customer customer = (Customer)arg.get("customer");
		log.debug("customer : "+customer);
		if (customer != null){
			initGeneralInfo(customer);
			initAddress(customer);
			initContact(customer);
			initIdentification(customer);
			initDocumentCompleteness(customer);
			// Runs last, after every label is filled, so the choice of rows to show never depends
			// on which data was loaded.
			applyConditionalAttribute();
		}	
	}

        /**
         * The parameter value is parsed as a short. SELLINGAGENT hides the selling agent rows and
         * shows branch, RO and hold mail; CUSTODIAN does the reverse. Any other code, a
         * non-numeric value or a failed load leaves every row as it was, because both exceptions
         * are only logged.
         */
        private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		try {

			// A value that is not a whole number within short range makes Short.valueOf throw
			// NumberFormatException, which skips all the row toggling below.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				incPGIView$rowSellingAgentCode.setVisible(false);;
			    incPGIView$rowSellingAgentName.setVisible(false);
				incPGIView$rowBranchCode.setVisible(true);
				incPGIView$rowBranchName.setVisible(true);
				incPGIView$rowROCode.setVisible(true);
				incPGIView$rowROName.setVisible(true);
				incPGIView$rowHoldMail.setVisible(true);
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				incPGIView$rowSellingAgentCode.setVisible(true);;
			    incPGIView$rowSellingAgentName.setVisible(true);
				incPGIView$rowBranchCode.setVisible(false);
				incPGIView$rowBranchName.setVisible(false);
				incPGIView$rowROCode.setVisible(false);
				incPGIView$rowROName.setVisible(false);
				incPGIView$rowHoldMail.setVisible(false);
			}
				
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
	}
	
	/** method to retrieve data based on given parameter by user and fill general info fields
	 * 
	 * @param customer
	 */
	private void initGeneralInfo(Customer customer) {
		// Pattern comes from FormatterUtil.getDateFormat and is shared by the birth and spouse
		// birth dates in this method.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		// A null CIF leaves the label with its initial value rather than showing the text "null".
		if (customer.getCif() != null)
		incPGIView$lblCif.setValue(customer.getCif().toString());
		
		incPGIView$lblCifBank.setValue(customer.getCifBank());
		incPGIView$lblSid.setValue(customer.getSid());
		// Lookup-backed fields such as salutation resolve their UUID through getLookupValue. An id
		// with no lookup detail shows as an empty string.
		incPGIView$lblSalutation.setValue(getLookupValue(customer.getSalutation()));
		incPGIView$lblFirstName.setValue(customer.getFirstName());
		incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		incPGIView$lblLastName.setValue(customer.getLastName());
		// Gender, DanamonEmployeeStatus, Citizenship and HoldMail each map the stored code to a
		// constant and display that constant's value.
		incPGIView$lblGender.setValue(Gender.getGender(customer.getGender()).getValue());
		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
		//format date of birth
		incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));
		incPGIView$lblMaritalStatus.setValue(getLookupValue(customer.getMaritalStatus()));
		incPGIView$lblSpouseName.setValue(customer.getSpouseName());
		//format spouse date of birth
		
		if (customer.getSpouseDateOfBirth() != null)
			incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer.getSpouseDateOfBirth()));
		
		incPGIView$lblIsEmployee.setValue(DanamonEmployeeStatus.getDanamonEmployeeStatus(customer.getIsEmployee()).getValue());
		incPGIView$lblEmployeeId.setValue(customer.getEmployeeId());
		
		if (customer.getAlpha3Code() != null)
			incPGIView$lblCountry.setValue(customer.getAlpha3Code());
		
		if (customer.getShortName() != null)
			incPGIView$lblCountryView.setValue(customer.getShortName());
		
		if (customer.getTin() != null)
			incPGIView$lblTIN.setValue(customer.getTin());
		
		incPGIView$lblEducationalBackground.setValue(getLookupValue(customer.getEducationBackground()));
		incPGIView$lblReligion.setValue(getLookupValue(customer.getReligion()));
		incPGIView$lblDescription.setValue(customer.getDescription());
		incPGIView$lblMotherName.setValue(customer.getMotherMaidenName());
		incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
		
		// Only a non-null country code is resolved to the country's short name through
		// getCountryByCode.
		if (customer.getCountryCode() != null)
		incPGIView$lblCountryOfNationality.setValue(getCountryByCode(customer.getCountryCode()));
		
		incPGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		
		// getBranchById returns null both when no branch matches and after a failed lookup, and in
		// either case the branch labels are left unchanged.
		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null){
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
			}
		incPGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incPGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());
		// Same pattern as the branch: the RO code and name labels are set only when a Sales record
		// comes back.
		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null){
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
			}
		incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		
		// Each risk score id is turned into the score name by getScoreDescription, and a null id
		// leaves its label untouched.
		if (customer.getRiskProfileIdCustomer() != null)
			incPGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileIdCustomer()));
		
		if (customer.getRiskProfileId() != null){
			incPGIView$lblRiskProfileCustomer.setValue(getScoreDescription(customer.getRiskProfileId()));
		}
		
		incPGIView$lblInvPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer.getFundSource()));
		incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer.getIncome()));
		// getInterest joins all interests of the customer into one comma-separated string.
		incPGIView$lblInterest.setValue(getInterest(customer));
		incPGIView$lblBECNumber.setValue(customer.getCardNo());
		
		// Cooling-off, SA code, asset owner and statement type are optional. Each is converted
		// only when set, which also keeps the Short unboxing in the two helpers below away from
		// null.
		if (customer.getCoolingPeriodFlag() != null)
				incPGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());
		
		if (customer.getSaCode() != null)
			incPGIView$lblSaCode.setValue(getLookupValue(customer.getSaCode()));
		
		if (customer.getAssetOwner() != null)
			incPGIView$lblAssetOwner.setValue(getLookupValueAssetOwner(customer.getAssetOwner()));
		
		if (customer.getStatementType() != null)
			incPGIView$lblStatementType.setValue(getLookupValueStatementType(customer.getStatementType()));	
	}
	
	/**
	 * Code 1 gives the hard-copy label and 2 the e-statement label. Any other code yields an empty
	 * string. The caller has already excluded null, which would throw on unboxing here.
	 */
	private String getLookupValueStatementType(Short statementType) {
		String value = "";
		if (statementType == 1)
			value = CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy");
		else if (statementType == 2)
			value = CommonFns.getLabel("lbl.sinvest.statementtype.estatement");
		return value;
	}
	
	/**
	 * Code 1 maps to the myself label and 2 to the representing label. Any other code gives an
	 * empty string, and null must be excluded by the caller.
	 */
	private String getLookupValueAssetOwner(Short assetOwner) {
	    String value = "";
		if (assetOwner == 1)
			value = CommonFns.getLabel("lbl.sinvest.assetowner.myself");
		else if (assetOwner == 2)
			value = CommonFns.getLabel("lbl.sinvest.assetowner.representing");
		return value;
	}
	
	/** method to retrieve data based on given parameter by user and fill address info fields
	 * 
	 * @param customer
	 */
	private void initAddress(Customer customer) {
		
		// The list must be non-null, because its iterator is taken without a check.
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		
		Iterator<CustomerAddress> iterator = addressList.iterator();
		// Each address is matched against all three types. If two addresses share a type, the
		// later one overwrites the labels, and addresses of any other type are ignored.
		while (iterator.hasNext()) {
			CustomerAddress customerAddress = iterator.next();
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()){
				incPAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incPAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incPAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incPAView$lblLadrLine4.setValue(customerAddress.getLine4());
				// Country, province and city codes are shown as names. A null province or city
				// code, or one that does not resolve, yields null instead of a lookup.
				incPAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incPAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incPAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incPAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
			}

			if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType()){
				incPAView$lblHadrLine1.setValue(customerAddress.getLine1());
				incPAView$lblHadrLine2.setValue(customerAddress.getLine2());
				incPAView$lblHadrLine3.setValue(customerAddress.getLine3());
				incPAView$lblHadrLine4.setValue(customerAddress.getLine4());
				incPAView$lblHadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incPAView$lblHadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incPAView$lblHadrPostalCode.setValue(customerAddress.getPostalCode());
			}

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()){
				incPAView$lblMadrLine1.setValue(customerAddress.getLine1());
				incPAView$lblMadrLine2.setValue(customerAddress.getLine2());
				incPAView$lblMadrLine3.setValue(customerAddress.getLine3());
				incPAView$lblMadrLine4.setValue(customerAddress.getLine4());
				incPAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incPAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incPAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incPAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
	}
	
	/** method to retrieve data based on given parameter by user and fill contact info fields
	 * 
	 * @param customer
	 */
	private void initContact(Customer customer) {
		// Used only for the employment date at the end of this method.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		
		// Only contacts of type CUSTOMER_CONTACT fill the labels, and with several such contacts
		// the last one wins.
		Iterator<CustomerContact> iterator = customerContacts.iterator();
		while (iterator.hasNext()) {
			CustomerContact customerContact = iterator.next();
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType()){
				incPCView$lblResidentContactNo.setValue(customerContact.getResidentPhoneNo());
				incPCView$lblPreferContact.setValue(getLookupValue(customerContact.getPreferredContact()));
				incPCView$lblMobileContactNo.setValue(customerContact.getMobilePhoneNo());
				incPCView$lblContactTime.setValue(getLookupValue(customerContact.getPreferredContactTime()));
				incPCView$lblOfficeContactNo.setValue(customerContact.getOfficePhoneNo());
				incPCView$lblContactLanguage.setValue(getLookupValue(customerContact.getPreferredLanguage()));
				incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
				incPCView$lblPreferMedia.setValue(getLookupValue(customerContact.getPreferredContactMedia()));
				incPCView$lblEmail.setValue(customerContact.getEmailAddress());
				incPCView$lblPreferEvent.setValue(getLookupValue(customerContact.getPreferredContactEvent()));
			}
		}		
		
		// The employment status code is mapped through EmploymentStatus.fromInt and then resolved
		// as a foundation resource key. A null status leaves the label unchanged.
		if (customer.getEmployementStatus() != null)
		incPCView$lblEmployStatus.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus())
				.getValue()));
		
		incPCView$lblOrgName.setValue(customer.getOrgName());
		incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
		incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
		incPCView$lblIndustry.setValue(getLookupValue(customer.getIndustryType()));
		//format employement date
		if (customer.getEmploymentDate() != null)
			incPCView$lblEmploymentDate.setValue(sdf.format(customer.getEmploymentDate()));
	}
	
	/** method to retrieve data based on given parameter by user and fill identification info fields
	 * 
	 * @param customer
	 */
	private void initIdentification(Customer customer) {
		List<CustomerId> customerIds = customer.getCustomerIds();
		// The grid draws one row per CustomerId through the renderer set next, so the model and
		// the renderer together decide what appears.
		identificationModelList = new ListModelList(customerIds);
		incPIView$grdIdentificationInformation.setModel(identificationModelList);
		incPIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}
	
	/** method to retrieve data based on given parameter by user and fill document completeness fields
	 * 
	 * @param customer
	 */
	private void initDocumentCompleteness(Customer customer) {
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		
		// Same model-plus-renderer pattern as the identification grid, with one row per
		// CustomerDocument.
		documentModelList = new ListModelList(customerDocuments);
		incPDView$grdDocumentsInformation.setModel(documentModelList);
		incPDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	/** method to get lookup detail value based on given parameter by user
	 * 
	 * @param lookupDetailId
	 * @return String
	 */
	private String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null)
				lookupValue = lookupDetail.getLookupValue();
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		return lookupValue;
	}
	
	/** method to get interest value of customer
	 * 
	 * @param customer
	 * @return String
	 */
	private String getInterest(Customer customer) {
		StringBuffer sb = new StringBuffer();
		int i = 1;
		int size = customer.getCustomerInterests().size();
		for (CustomerInterest interest : customer.getCustomerInterests()) {
			if (interest.getInterestType() != null)
				sb.append(getLookupValue(interest.getInterestType()));
			else
				sb.append(interest.getOtherValue());
			if (i < size)
				sb.append(", ");	
			i++;
		}
		return sb.toString();
	}
	
	/** method to get score description based on score id
	 * 
	 * @param scoreId
	 * @return
	 */
	private String getScoreDescription(UUID scoreId) {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		String scoreDesc = "";
		Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			if (score != null)
				scoreDesc = score.getScoreName();
		} catch (Exception e) {
			log.error(e);
		}
		return scoreDesc;
	}
	
	/** method to get country by code
	 * 
	 * @param countryCode
	 * @return
	 */
	private String getCountryByCode(String countryCode){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);	
		}
		
		if (country != null)
			return country.getShortName();
		else
			return null;
	}
	
	/** method to get province by code
	 * 
	 * @param provinceCode
	 * @return
	 */
	private String getProvinceByCode(String provinceCode){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		if (provinceCode == null)
			return null;
		State state = null;
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);	
		}
		
		if (state != null)
			return state.getStateName();
		else
			return null;
	}
	
	/** method to get city by code
	 * 
	 * @param cityCode
	 * @return
	 */
	private String getCityByCode(String cityCode){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		if (cityCode == null)
			return null;
		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);	
		}
		
		if (city != null)
			return city.getCityName();
		else
			return null;
	}
	
	/** method to get branch by branch id
	 * 
	 * @param branchId
	 * @return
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
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		return branch;
	}
	
	/** method to get sales by sales id
	 * 
	 * @param salesId
	 * @return
	 */
	private Sales getSalesById(UUID salesId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
			Sales sales = null;
		try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		return sales;
	}
	
	/** method to render the grid in identification field
	 * 
	 * @return
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3285764472571088550L;

			public void render(Row row, Object data) throws Exception {
				CustomerId customerId = (CustomerId) data;
				renderDataRow(row, customerId);
			}

			private void renderDataRow(Row row, final CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				if (customerId.getIssuedDate() != null)
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				else
					new Label("").setParent(row);
				if (customerId.getExpiredDate() != null)
					new Label(sdf.format(customerId.getExpiredDate())).setParent(row);
				else
					new Label("").setParent(row);
				A download = new A(CommonFns.getLabel("lbl.common.download"));
				// On click, the link sends the stored bytes to the browser with the content type
				// "application/file" when both the file and its name exist. If there are no bytes,
				// a message box appears instead, and bytes without a name do nothing.
				download.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -7708883310401236483L;
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CLICK)) {
							if (customerId.getUploadedFile() != null) {
							if (customerId.getFileName() != null) {
								// The extension is the text after the last dot. For "card.pdf",
								// lastIndexOf gives 4 and substring(5) gives "pdf"; for a name
								// with no dot it gives -1, so substring(0) returns the whole name.
								int indexFormat = customerId.getFileName().lastIndexOf(".");
								
								if (customerId.getFileName() != null) {
								AMedia aMedia = new AMedia(customerId.getFileName()
									, customerId.getFileName().substring(indexFormat+1), "application/file", customerId.getUploadedFile());
							     Filedownload.save(aMedia);
								}
									
							}
							}else {
									Messagebox.show("No File Attached");
								}
						}
					}
					
				});
				
				download.setParent(row);
			}
		};
	}

	/** method to render the grid in document completeness field
	 * 
	 * @return
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5581335409773453361L;

			public void render(Row row, Object data) throws Exception {
				CustomerDocument customerDocument = (CustomerDocument) data;
				renderDataRow(row, customerDocument);
			}

			private void renderDataRow(Row row, final CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				// Bytes and name are read once at render time into finals, and the click listener
				// uses these captured values.
				final byte[] uploadedFile = customerDocument.getUploadedFile();
				final String fileName = customerDocument.getFileName();
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				if (customerDocument.getIssuedDate() != null)
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				else
					new Label().setParent(row);
				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -7708883310401236483L;
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CLICK)) {
							if (uploadedFile != null) {
							if (fileName != null) {
								// The extension comes from the text after the last dot, the same
								// way as in the identification renderer.
								int indexFormat = fileName.lastIndexOf(".");
								
								if (fileName != null) {
								AMedia aMedia = new AMedia(fileName
									, fileName.substring(indexFormat+1), "application/file", uploadedFile);
							     Filedownload.save(aMedia);
								}
									
							}
							}else {
									Messagebox.show("No File Attached");
								}
						}
					}
					
				});
				
				download.setParent(row);
			}
		};
	}
	
	/**
	 * Returns to the rejected-customer page with the same arg map, so it still carries the
	 * customer and AVMData entries.
	 */
	public void onClick$btnBack(Event e) {
		navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerPersonalRejected"),
				arg, winCommonCustomerPersonalTabConfirm);
	}
	
	// -- confirm button: resubmits the rejected customer
	public void onClick$btnConfirm(Event e) throws ParseException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.createnotificationtitle"));
		try {
				ReturnCode result = doResubmit();
				if (!result.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] { "Customer",
							((Customer)arg.get("customer")).getFirstName() }));
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
				} else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(result.getCode(),
							new Object[] { "Customer", ((Customer)arg.get("customer")).getFirstName() }));
				}
			} catch (DraritorException e1) {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e1.getCode(),
						new Object[] { "Customer", ((Customer)arg.get("customer")).getFirstName() }));
			}
	}
	
	// -- doResubmit method
		public ReturnCode doResubmit() throws DraritorException {
			CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean(
					"customerEngine");
			Customer customer = (Customer)arg.get("customer");
			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			return customerEngine.resubmitCustomer(avmData, customer);
		}
}
