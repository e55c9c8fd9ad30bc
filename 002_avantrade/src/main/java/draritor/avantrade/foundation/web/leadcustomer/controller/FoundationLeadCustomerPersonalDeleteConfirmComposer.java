/*
 * Shows a read-only summary of one lead customer in personal-data tabs, and deletes that customer
 * when the user confirms. On composition, doAfterCompose loads the customer by the UUID in the
 * creation argument. It fills the general-info, address and contact labels, then binds the
 * beneficiary, identification and document grids, and finally shows or hides rows by the
 * configured application type. Lookup ids, reference codes and branch, agent and sales ids are
 * turned into display text by helper methods that each fetch their engine bean from the
 * application context. The confirm handler reloads the customer from the id textbox, submits a
 * delete transaction, and then either opens a notification window or shows an inline error.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.EmploymentStatus;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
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
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalDeleteConfirmComposer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Each label below is written at most once per load by one of the init methods; a label whose
 * source value is null keeps whatever text the view gave it.
 */
public class FoundationLeadCustomerPersonalDeleteConfirmComposer extends CommonComposer {
	
	private static final Logger logger = LogManager
			.getLogger(FoundationCustomerPersonalDeleteConfirmComposer.class);
	/**
	 * Root window of this view; its parent must be the search screen, because doAfterCompose casts
	 * it to that type.
	 */
	private Window winCommonLeadCustomerPersonalTabConfirm;

	/**
	 * Search screen that hosts this window; the back button returns to its search window, and
	 * confirm passes its create page to the notification.
	 */
	private MainWinFundationLeadCustomerSearch parent;
	private static final long serialVersionUID = 1L;
	
	/**
	 * doDelete reads the customer id from this textbox's text, not from the creation argument. Its
	 * value must therefore parse as a UUID string when Confirm is pressed, or UUID.fromString
	 * throws.
	 */
	private Textbox customerId;
	
	/* General Information View */
	private Label incPGIView$lblCif;
	private Label incPGIView$lblSalutation;
	private Label incPGIView$lblFirstName;
	private Label incPGIView$lblMiddleName;
	private Label incPGIView$lblLastName;
	private Label incPGIView$lblGender;
	private Label incPGIView$lblPlaceOfBirth;
	private Label incPGIView$lblDateOfBirth;
	private Label incPGIView$lblMaritalStatus;
	private Label incPGIView$lblSpouseName;
	private Label incPGIView$lblSpouseDateBirth;
	private Label incPGIView$lblEducationalBackground;
	private Label incPGIView$lblReligion;
	private Label incPGIView$lblDescription;
	private Label incPGIView$lblMotherName;
	private Label incPGIView$lblCitizenship;
	private Label incPGIView$lblCustomerSegment;
	private Label incPGIView$lblBranchCode;
	private Label incPGIView$lblBranchName;
	private Label incPGIView$lblSellingAgentCode;
	private Label incPGIView$lblSellingAgentName;
	private Label incPGIView$lblRoCode;
	private Label incPGIView$lblRoName;
	private Label incPGIView$lblHoldMail;
	private Label incPGIView$lblNpwp;
	private Label incPGIView$lblInvPurpose;
	private Label incPGIView$lblSourceOfIncome;
	private Label incPGIView$lblTotalIncomeAnnum;
	private Label incPGIView$lblInterest;

	/* Address View */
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

	/* Contact View */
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
	private Label incPCView$lblOrgName;
	private Label incPCView$lblJobTitle;
	private Label incPCView$lblProfession;
	private Label incPCView$lblEmployStatus;
	private Label incPCView$lblEmploymentDate;
	private Label incPCView$lblIndustry;

	/* Beneficiary View */
	private Grid incPBView$grdCustomerBeneficiary;
	/**
	 * Starts empty and is replaced in initBeneficiary only when the customer has a beneficiary
	 * list, so a null list leaves the grid without this model.
	 */
	private ListModelList beneficiaryModelList = new ListModelList();

	/* Identification View */
	private Grid incPIView$grdIdentificationInformation;
	/**
	 * Replaced in initIdentification when the customer's id list is non-null; otherwise it stays
	 * empty and unbound.
	 */
	private ListModelList identificationModelList = new ListModelList();

	/* Doc Completeness View */
	private Grid incPDView$grdDocumentsInformation;
	/**
	 * Replaced in initDocumentCompleteness when the customer's document list is non-null;
	 * otherwise it stays empty and unbound.
	 */
	private ListModelList documentModelList = new ListModelList();
	
	private static final String MODULE_NAME = "Lead Customer";
	
	/**
	 * Inline error label: hidden at the start of every confirm, and shown with a message when the
	 * delete fails.
	 */
	private Label errCommonError;
	
	/**
	 * Application type code parsed from the system parameter; it picks which group of rows is
	 * visible.
	 */
	private short appType;
	
	/**
	 * Rows whose visibility applyConditionalAttribute switches: the selling-agent rows form one
	 * group, and the branch, RO and hold-mail rows form the other.
	 */
	private Row incPGIView$rowSellingAgentCode;
	private Row incPGIView$rowSellingAgentName;
	private Row incPGIView$rowBranchCode;
	private Row incPGIView$rowBranchName;
	private Row incPGIView$rowROCode;
	private Row incPGIView$rowROName;
	private Row incPGIView$rowHoldMail;	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass call must run first; it supplies the arg map and the component fields
		// read below.
		super.doAfterCompose(comp);

		LeadCustomerEngine customerEngine = 
				(LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");

		parent = (MainWinFundationLeadCustomerSearch) winCommonLeadCustomerPersonalTabConfirm.getParent();

		// This local UUID shadows the customerId textbox field; only the load below uses it.
		UUID customerId = (UUID) arg.get("customerId");	
		
		logger.debug("arg customerId:" + customerId);
		
		// If no lead customer is found, every init step is skipped and the view keeps its default
		// text, including row visibility.
		LeadCustomer customer= customerEngine.getLeadCustomer(customerId);
		
		if (customer != null){
			logger.info("init customer");
			initGeneralInfo(customer);
			logger.info("init address");
			initAddress(customer);
			logger.info("init contact");
			initContact(customer);
			logger.info("init beneficiary");
			initBeneficiary(customer);
			logger.info("init id");
			initIdentification(customer);
			logger.info("init doc");
			initDocumentCompleteness(customer);
			// Runs after the labels are filled, so hiding a row never stops its data from loading.
			applyConditionalAttribute();
		}					
	}	
	
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = 
				(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		try {
			// The parameter value is stored as text, so a non-numeric value throws
			// NumberFormatException. That exception is logged, and the rows keep the visibility
			// the view declared.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			// Selling-agent mode hides the agent rows and shows the branch, RO and hold-mail rows.
			// Custodian mode does the reverse. Any other code changes no row.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {				
				incPGIView$rowSellingAgentCode.setVisible(false);
				incPGIView$rowSellingAgentName.setVisible(false);
				
				incPGIView$rowBranchCode.setVisible(true);
				incPGIView$rowBranchName.setVisible(true);
				incPGIView$rowROCode.setVisible(true);
				incPGIView$rowROName.setVisible(true);
				incPGIView$rowHoldMail.setVisible(true);
				
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				incPGIView$rowSellingAgentCode.setVisible(true);
				incPGIView$rowSellingAgentName.setVisible(true);
				
				incPGIView$rowBranchCode.setVisible(false);
				incPGIView$rowBranchName.setVisible(false);
				incPGIView$rowROCode.setVisible(false);
				incPGIView$rowROName.setVisible(false);
				incPGIView$rowHoldMail.setVisible(false);
			}
			
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}		
	}

	private void initGeneralInfo(LeadCustomer customer) {
		// A new formatter per call, built from the configured date pattern. It is used for both
		// birth dates.
		final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		// Prospect number goes into the CIF label, and toString() requires it to be non-null.
		incPGIView$lblCif.setValue(customer.getProspectNo().toString());
		
		if(customer.getSalutation() != null){
			incPGIView$lblSalutation.setValue(getLookupValue(customer.getSalutation()));
		}
		incPGIView$lblFirstName.setValue(customer.getFirstName());
		
		if(customer.getMiddleName() != null){
			incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		}
		if(customer.getLastName()!=null){
			incPGIView$lblLastName.setValue(customer.getLastName());
		}
		
		// First name, gender, birth place and birth date are set without null checks.
		// Gender.getGender must map the stored code, and sdf.format needs a non-null birth date.
		incPGIView$lblGender.setValue(Gender.getGender(customer.getGender()).getValue());
		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
		incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));
		
		if(customer.getMaritalStatus() != null){
			// Lookup-backed fields store a lookup-detail UUID. getLookupValue turns it into
			// display text, or "" if it is not found.
			incPGIView$lblMaritalStatus.setValue(getLookupValue(customer.getMaritalStatus()));	
		}
		
		if(customer.getSpouseName() != null){
			incPGIView$lblSpouseName.setValue(customer.getSpouseName());
		}
		
		if(customer.getSpouseDateOfBirth() != null){
			incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer.getSpouseDateOfBirth()));
		}
		
		if(customer.getEducationBackground() != null){
			incPGIView$lblEducationalBackground.setValue(getLookupValue(customer.getEducationBackground()));
		}
		
		if(customer.getReligion() != null){
			incPGIView$lblReligion.setValue(getLookupValue(customer.getReligion()));
		}
		
		if(customer.getDescription() != null){
			incPGIView$lblDescription.setValue(customer.getDescription());
		}
		
		if(customer.getMotherMaidenName() != null){
			incPGIView$lblMotherName.setValue(customer.getMotherMaidenName());
		}
		
		if(customer.getCitizenship() != null){
			incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship
					(customer.getCitizenship()).getValue());
		}
		
		if(customer.getSegment() != null){
			incPGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		}
		
		// Branch, selling agent and RO are each fetched by id. If a fetch fails, the helper opens
		// a notification and returns null, and the matching labels are left unchanged.
		Branch branch = getBranchById(customer.getBranchId());
		
		if(branch != null) {
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}
		
		SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
		
		if(sa != null) {
			incPGIView$lblSellingAgentCode.setValue(sa.getSellingAgentCode());
			incPGIView$lblSellingAgentName.setValue(sa.getDisplayName());
		}
		
		Sales sales = getSalesById(customer.getSalesId());
		
		if(sales != null) {
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}
		
		if(customer.getHoldMail() != null){
			incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail
					(customer.getHoldMail()).getValue());
		}
		
		if(customer.getTaxIdNo() != null){
			incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		}
		
		if(customer.getInvestmentPurpose() != null){
			incPGIView$lblInvPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		}
		
		if(customer.getFundSource() != null){
			incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer.getFundSource()));
		}
		
		if(customer.getIncome()!= null){
			incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer.getIncome()));
		}
		
		// getInterest returns null when the customer has no interest list at all.
		incPGIView$lblInterest.setValue(getInterest(customer));			
	}
	
	private void initAddress(LeadCustomer customer) {

		// Each address is matched against all three types in turn. If several addresses share a
		// type, the later one in the list overwrites the earlier one's labels field by field, but
		// only for fields that are non-null.
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		
		if(addressList != null){
			CustomerAddress customerAddress;
			
			for (Iterator<CustomerAddress> iterator = addressList.iterator(); iterator.hasNext();) {
				customerAddress = iterator.next();
				
				if(customerAddress != null){
					
					// The legal address fills the Ladr labels. Country, province and city codes
					// are resolved to names through the reference engine.
					if(AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()){
						
						if(customerAddress.getLine1()!= null) {
							incPAView$lblLadrLine1.setValue(customerAddress.getLine1());
						}
						
						if(customerAddress.getLine2() != null){
							incPAView$lblLadrLine2.setValue(customerAddress.getLine2());
						}
						
						if(customerAddress.getLine3() != null){
							incPAView$lblLadrLine3.setValue(customerAddress.getLine3());
						}
						
						if(customerAddress.getLine4() != null){
							incPAView$lblLadrLine4.setValue(customerAddress.getLine4());
						}
						
						if(customerAddress.getCountry() != null){
							incPAView$lblLadrCountry.setValue
								(getCountryByCode(customerAddress.getCountry()));
						}
						
						if(customerAddress.getProvince() != null){
							incPAView$lblLadrProvince.setValue
								(getProvinceByCode(customerAddress.getProvince()));
						}
						
						if(customerAddress.getCity() != null){
							incPAView$lblLadrCity.setValue
								(getCityByCode(customerAddress.getCity()));
						}
						
						if(customerAddress.getPostalCode() != null){
							incPAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
						}
					} 
					
					// The home address fills the Hadr labels, using the same per-field null checks
					// as the legal address.
					if(AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType()){
						
						if(customerAddress.getLine1()!= null){
							incPAView$lblHadrLine1.setValue(customerAddress.getLine1());
						}
						
						if(customerAddress.getLine2() != null){
							incPAView$lblHadrLine2.setValue(customerAddress.getLine2());
						}
						
						if(customerAddress.getLine3() != null){
							incPAView$lblHadrLine3.setValue(customerAddress.getLine3());
						}
						
						if(customerAddress.getLine4() != null){
							incPAView$lblHadrLine4.setValue(customerAddress.getLine4());
						}
						
						if(customerAddress.getCountry() != null){
							incPAView$lblHadrCountry.setValue
								(getCountryByCode(customerAddress.getCountry()));
						}
						
						if(customerAddress.getProvince() != null){
							incPAView$lblHadrProvince.setValue
								(getProvinceByCode(customerAddress.getProvince()));
						}
						
						if(customerAddress.getCity() != null){
							incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity()));
						}
						
						if(customerAddress.getPostalCode() != null){
							incPAView$lblHadrPostalCode.setValue(customerAddress.getPostalCode());
						}
					}
					
					// The mailing address fills the Madr labels, with the same per-field rules.
					if(AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()){
						
						if(customerAddress.getLine1()!= null){
							incPAView$lblMadrLine1.setValue(customerAddress.getLine1());
						}
						
						if(customerAddress.getLine2() != null){
							incPAView$lblMadrLine2.setValue(customerAddress.getLine2());
						}
						
						if(customerAddress.getLine3() != null){
							incPAView$lblMadrLine3.setValue(customerAddress.getLine3());
						}
						
						if(customerAddress.getLine4() != null){
							incPAView$lblMadrLine4.setValue(customerAddress.getLine4());
						}
						
						if(customerAddress.getCountry() != null){
							incPAView$lblMadrCountry.setValue
								(getCountryByCode(customerAddress.getCountry()));
						}
						
						if(customerAddress.getProvince() != null){
							incPAView$lblMadrProvince.setValue
								(getProvinceByCode(customerAddress.getProvince()));
						}
						
						if(customerAddress.getCity() != null){
							incPAView$lblMadrCity.setValue
								(getCityByCode(customerAddress.getCity()));
						}
						
						if(customerAddress.getPostalCode() != null){
							incPAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
						}
					}
				}				
			}
		}		
	}

	private void initContact(LeadCustomer customer) {
		// Used only for the employment date further below.
		final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		
		if(customerContacts != null){
			CustomerContact customerContact;
			
			for (Iterator<CustomerContact> iterator = customerContacts.iterator(); iterator.hasNext();) {
				customerContact = iterator.next();
				
				// Only contacts of the customer-contact type are shown. Each matching contact
				// overwrites the labels written by the previous one.
				if(customerContact != null && 
						(CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType())){
					// Resident and mobile numbers are written without a null check, unlike the
					// other contact fields.
					incPCView$lblResidentContactNo.setValue(customerContact.getResidentPhoneNo());
					
					if(customerContact.getPreferredContact()!= null){
						incPCView$lblPreferContact.
							setValue(getLookupValue(customerContact.getPreferredContact()));
					}
					
					incPCView$lblMobileContactNo.setValue(customerContact.getMobilePhoneNo());
					
					if(customerContact.getPreferredContactTime() != null){
						incPCView$lblContactTime.
							setValue(getLookupValue(customerContact.getPreferredContactTime()));
					}
					
					if(customerContact.getOfficePhoneNo() != null){
						incPCView$lblOfficeContactNo.setValue(customerContact.getOfficePhoneNo());
					}
					
					if(customerContact.getPreferredLanguage()!= null){
						incPCView$lblContactLanguage.
							setValue(getLookupValue(customerContact.getPreferredLanguage()));
					}
					if(customerContact.getFaxNo() != null){
						incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
					}
					if(customerContact.getPreferredContactMedia() != null){
						incPCView$lblPreferMedia.setValue
							(getLookupValue(customerContact.getPreferredContactMedia()));
					}
					if(customerContact.getEmailAddress() != null){
						incPCView$lblEmail.setValue(customerContact.getEmailAddress());
					}
					if(customerContact.getPreferredContactEvent() != null){
						incPCView$lblPreferEvent.setValue
							(getLookupValue(customerContact.getPreferredContactEvent()));
					}
				}
			}
		}
		
		if(customer.getEmployementStatus() != null){
			// The employment-status code maps to an enum value. That value is used as a key into
			// the foundation resource bundle to get the text that is shown.
			incPCView$lblEmployStatus.setValue(
					ResourceHelper.getFoundationResource(
							EmploymentStatus.fromInt(customer.getEmployementStatus()).getValue()));
		}
		
		if(customer.getOrgName() != null){
			incPCView$lblOrgName.setValue(customer.getOrgName());
		}
		if(customer.getJobTitle() != null){
			incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
		}
		if(customer.getProfession() != null){
			incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
		}
		if(customer.getIndustryType() != null){
			incPCView$lblIndustry.setValue(getLookupValue(customer.getIndustryType()));
		}
		if(customer.getEmploymentDate() != null){
			incPCView$lblEmploymentDate.setValue(sdf.format(customer.getEmploymentDate()));
		}
	}
	
	private void initBeneficiary(LeadCustomer customer) {
		
		// The grid gets both a model and a renderer only when the list is non-null. An empty list
		// still binds and shows no rows.
		if(customer.getCustomerBeneficiaries() != null){
			List<CustomerBeneficiary> customerBeneficiaryList  = 
					customer.getCustomerBeneficiaries();

			beneficiaryModelList = new ListModelList(customerBeneficiaryList);
			incPBView$grdCustomerBeneficiary.setModel(beneficiaryModelList);
			incPBView$grdCustomerBeneficiary.setRowRenderer(createBeneficiaryGridRowRenderer());			
		}		
	}

	private void initIdentification(LeadCustomer customer) {

		if(customer.getCustomerIds() != null){
			List<CustomerId> customerIds  = 
					customer.getCustomerIds();

			// Each CustomerId becomes one row through the identification renderer.
			identificationModelList = new ListModelList(customerIds);
			incPIView$grdIdentificationInformation.setModel(identificationModelList);
			incPIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());			
		}		
	}

	/**
	 * Takes the broader Customer type, because only getCustomerDocuments is needed. It is called
	 * with the LeadCustomer.
	 */
	private void initDocumentCompleteness(Customer customer) {
		
		if(customer.getCustomerDocuments() != null){
			List<CustomerDocument> customerDocuments  = 
					customer.getCustomerDocuments();
	
			documentModelList = new ListModelList(customerDocuments);
			incPDView$grdDocumentsInformation.setModel(documentModelList);
			incPDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());		
		}		
	}
	
	/**
	 * Public so that the anonymous row renderers can call it. It returns "" both when the detail
	 * is missing and when the engine throws; the exception is only logged.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		String lookupValue  = "";

		LookupEngine lookupEngine = 
				(LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");

		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);

			if(lookupDetail != null){
				lookupValue =lookupDetail.getLookupValue();
			}		
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		logger.debug("lookupValue : " + lookupValue);

		return lookupValue;
	}
	
	private String getInterest(LeadCustomer customer) {
		// Joins the interest texts with ", " and uses the counter to skip the separator after the
		// last one. With three interests A, B and C, i runs 1..3, and ", " is added when i is 1
		// and 2, giving "A, B, C".
		if (customer.getCustomerInterests() != null) {
			StringBuffer sb = new StringBuffer();
			int i = 1;
			int size = customer.getCustomerInterests().size();
			for (CustomerInterest interest : customer.getCustomerInterests()) {
				
				// An interest without a lookup type falls back to its free-text other value.
				if (interest.getInterestType() != null) {
					sb.append(getLookupValue(interest.getInterestType()));	
				} else {
					sb.append(interest.getOtherValue());
				}
				
				if (i < size) {
					sb.append(", ");
				}
				
				i++;
			}
			
			return sb.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the country's short name, or null if the code is unknown or the lookup throws. On a
	 * throw it also opens the notify window with the error code's message.
	 */
	private String getCountryByCode(String countryCode) {
		
		ReferenceLookupEngine referenceLookupEngine = 
				(ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");
		
		Country country = null;
	
		try {
			// There is no null check on the code here. Every caller in this class checks the code
			// for null first.
			country = referenceLookupEngine.getCountryByCode(countryCode);
			
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode()));
			navigateTo(
					ResourceHelper
							.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabConfirm);
		}
		
		if(country != null){
			return country.getShortName();
		}
	
		return null;
	}
	
	/**
	 * A null code returns null before any engine call. An engine error opens the notify window,
	 * and null is returned.
	 */
	private String getProvinceByCode(String provinceCode) {
		
		ReferenceLookupEngine referenceLookupEngine = 
				(ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");
		
		if (provinceCode == null) {
			return null;
		}
		
		State state = null;
	
		try {
			// Resolves a province code to its state name.
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode()));
			navigateTo(
					ResourceHelper
							.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabConfirm);
		}
		
		if(state != null){
			return state.getStateName();
		}
		
		return null;
	}
	
	/**
	 * Same pattern as the province lookup, returning the city name or null.
	 */
	private String getCityByCode(String cityCode) {
		
		ReferenceLookupEngine referenceLookupEngine = 
				(ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");
		
		if (cityCode == null) {
			return null;
		}
		
		City city = null;
	
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode()));
			navigateTo(
					ResourceHelper
							.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabConfirm);
		}
		
		if(city != null){
			return city.getCityName();
		}
		
		return null;
	}
	
	/**
	 * Loads a branch by id. On DraritorException it logs, opens the system-error notification and
	 * returns null, so callers must handle null.
	 */
	private Branch getBranchById(UUID branchId) {
		
		BranchEngine branchEngine = 
				(BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		
		Branch branch = null;

		try {
			branch = branchEngine.loadBranchDetail(branchId);
			
		} catch (DraritorException e) {
			logger.error(e);
			
			Map<String, Object> args = new HashMap<String, Object>();
			
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			
			args.put("Notification",
					MessageHelper.getMessage(e.getCode()));
			
			navigateTo(
					ResourceHelper
							.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabConfirm);
		}		
		
		return branch;
	}
	
	/**
	 * Used both to fill the view and, in doDelete, to copy the agent's code and name onto the
	 * customer before the delete is submitted.
	 */
	private SellingAgent getSellingAgentById(UUID sellingAgentId) {
		
		SellingAgentEngine sellingAgentEngine =
				(SellingAgentEngine) ContextHelper.getApplicationContext()
				.getBean("sellingAgentEngine");
		
		SellingAgent sellingAgent = null;
	
		try {
			sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);
			
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			
			Map<String, Object> args = new HashMap<String, Object>();
			
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			
			args.put("Notification",
					MessageHelper.getMessage(e.getCode()));
			
			navigateTo(
					ResourceHelper
							.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabConfirm);	
		}
		
		return sellingAgent;
	}	
	
	/**
	 * Resolves the RO (sales) record through the reference engine, with the same
	 * notify-and-return-null handling used for branches.
	 */
	private Sales getSalesById(UUID salesId) {
		
		ReferenceLookupEngine referenceLookupEngine = 
				(ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		Sales sales = null;
	
		try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			logger.error(e);
			
			Map<String, Object> args = new HashMap<String, Object>();
			
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			
			args.put("Notification",
					MessageHelper.getMessage(e.getCode()));
			
			navigateTo(
					ResourceHelper
							.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabConfirm);	
		}
		
		return sales;
	}	
	
	/**
	 * Renders one beneficiary per row in three columns: name, type text, and birth date. A missing
	 * date adds an empty label, so that column count stays aligned with the grid's headers.
	 */
	protected SerializableRowRenderer createBeneficiaryGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -238485416826243129L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerBeneficiary) data);
			}

			private void renderDataRow(Row row, CustomerBeneficiary customerBeneficiary) {
				// A new formatter per row, built from the configured date pattern.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
						
				new Label(customerBeneficiary.getBeneficiaryName()).setParent(row);
				new Label(getLookupValue(customerBeneficiary.getBeneficiaryType())).setParent(row);
				if (customerBeneficiary.getBirthDate() != null) {
					new Label(sdf.format(customerBeneficiary.getBirthDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}	

	/**
	 * Identification rows have four columns: id number, owner name, id type text, and issued date,
	 * which is blank when null.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2973480621889101536L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,(CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				if (customerId.getIssuedDate() != null) {
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}
	
	/**
	 * Document rows have four columns: number, name, type text, and issued date. An empty Label
	 * fills the date cell when it is null.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4867765307515697182L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				if (customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				} else {
					new Label().setParent(row);
				}
			}						
		};
	}	

	/**
	 * Returns to the host's search window without deleting anything.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winCommonLeadCustomerPersonalTabConfirm);
	}		
	
	/**
	 * Three outcomes: success opens the notification window with the result message. A ReturnCode
	 * flagged as error, or a DraritorException, shows the inline error label instead and leaves this
	 * window open.
	 */
	public void onClick$btnConfirm(Event e) {
		// Hidden first so that an error from an earlier attempt does not stay on screen after a
		// retry.
		errCommonError.setVisible(false);
		// This local map shadows the inherited arg field. It carries the parent's create page, the
		// title and the message to the notification window.
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("zul", parent.getCreateZul());
		
		arg.put("title", CommonFns.getLabel("lbl.foundation.leadcustomer.personal.deletenotificationtitle"));
		
		try {		
			ReturnCode result = doDelete();
			
			// The success path opens the notify window with the message for the returned code. It
			// logs only after navigating.
			if(result.isError() == false){
				arg.put("Notification",
						MessageHelper.getMessage(result));
				navigateTo(
						ResourceHelper
								.getFoundationResource("zul.notify"), arg,
						winCommonLeadCustomerPersonalTabConfirm);
				logger.debug("delete customer success " + result.toString());					
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// The failure message wraps the return code's own message inside the lead-customer
				// fail template.
				errCommonError.setValue(CommonFns.getLabel
						("msg.leadcustomer.personal.delete.failnotify",
								new Object[] { 
										MessageHelper.getMessage(result) }));					
				logger.debug("delete customer fail " + result.toString());					
			}
			
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// Exception messages are formatted with the module text and the full name taken from
			// the name labels. A middle or last name that was never set contributes that label's
			// existing value.
			errCommonError.setValue(CommonFns.getLabel
					("msg.leadcustomer.personal.delete.failnotify",
							new Object[] { 
									MessageHelper.getMessage(je.getCode(), new Object[] {
											"Lead Customer",
											incPGIView$lblFirstName.getValue()+" "
											+incPGIView$lblMiddleName.getValue()+" "
											+incPGIView$lblLastName.getValue()  }) }));					
			logger.debug("delete customer fail 2 " + je.toString());					
		}
	}
	
	/**
	 * Reloads the customer instead of reusing the data shown, so the submit sends the current
	 * record. A malformed id in the textbox throws IllegalArgumentException, which the confirm
	 * handler does not catch.
	 */
	public ReturnCode doDelete() throws DraritorException {
		LeadCustomerEngine customerEngine = 
				(LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");		
		
		LeadCustomer customer = customerEngine.getLeadCustomer(UUID.fromString(customerId.getValue()));
		
		SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
		
		// Copies the agent code and display name onto the customer only when the agent lookup
		// succeeds.
		if(sa != null) {
			customer.setSellingAgentCode(sa.getSellingAgentCode());
			customer.setSellingAgentName(sa.getDisplayName());
		}	
		
		// Submits a DELETE_LEAD_CUSTOMER transaction with the reloaded customer in both object
		// positions and null between them. The result's isError decides which branch the confirm
		// handler takes.
		return customerEngine.submitLeadCustomer(TransactionType.DELETE_LEAD_CUSTOMER, customer, 
						null, customer);
	}
}
