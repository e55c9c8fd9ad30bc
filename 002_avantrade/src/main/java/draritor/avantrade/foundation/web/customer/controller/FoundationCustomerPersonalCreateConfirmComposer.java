/*
 * Shows a read-only confirmation page for a customer taken from the page arguments under the key
 * "customer", and lets the user go back or submit the record. The base composer wires the page
 * components to the label, grid and row fields. doAfterCompose then registers this window with its
 * parent create window and runs the init steps. These steps turn stored ids and codes into display
 * text through the lookup, score and reference engines fetched from the application context, and
 * bind the beneficiary, identification and document lists to grids with row renderers. Rows that
 * depend on the application type system parameter are shown or hidden last, and the confirm button
 * sends the same customer to the customer engine before opening a notification page or showing the
 * error label.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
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
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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
 * FoundationCustomerPersonalCreateConfirmComposer extends
 * {@link CommonComposer} consists of initiation procedures as well as event
 * handling for customer personal create confirmation form page
 */

public class FoundationCustomerPersonalCreateConfirmComposer extends CommonComposer {

	/**
	 * One logger shared by all instances; it records lookup and engine failures and the
	 * employment-status trace lines.
	 */
	private static final Logger logger = LogManager.getLogger(FoundationCustomerPersonalCreateConfirmComposer.class);

	/**
	 * Root window of this page, assigned by the base composer's wiring rather than in this class.
	 * doAfterCompose reads its parent, and it is the window left behind by every navigation below.
	 */
	private Window winCommonCustomerPersonalTabConfirm;
	/**
	 * Set in doAfterCompose by casting this window's parent to
	 * MainWinFoundationCustomerPersonalCreate. It supplies the create window for Back and the
	 * create page path for the notify page's create-new button.
	 */
	private AbstractMainWindowCreate parent;

	private static final long serialVersionUID = 1L;

	/**
	 * General information labels, bound by name; the part before the $ names the component that
	 * holds each label. initGeneralInfo fills them, and optional fields leave their label
	 * untouched when the value is absent.
	 */
	private Label incPGIView$lblCifBank;
	private Label incPGIView$lblSid;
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
	private Label incPGIView$lblCountryOfNationality;
	private Label incPGIView$lblSaCode;
	private Label incPGIView$lblAssetOwner;
	private Label incPGIView$lblStatementType;
	private Label incPGIView$lblCustomerSegment;
	private Label incPGIView$lblBranchCode;
	private Label incPGIView$lblBranchName;
	private Label incPGIView$lblSellingAgentCode;
	private Label incPGIView$lblSellingAgentName;
	private Label incPGIView$lblRoCode;
	private Label incPGIView$lblRoName;
	private Label incPGIView$lblHoldMail;
	private Label incPGIView$lblNpwp;
	private Label incPGIView$lblRiskProfile;
	private Label incPGIView$lblRiskProfileCustomer;
	private Label incPGIView$lblInvPurpose;
	private Label incPGIView$lblSourceOfIncome;
	private Label incPGIView$lblTotalIncomeAnnum;
	private Label incPGIView$lblInterest;
	private Label incPGIView$lblBECNumber;
	private Label incPGIView$lblCoolingOffRight;
	private Label incPGIView$lblIsEmployee;
	private Label incPGIView$lblEmployeeId;
	private Label incPGIView$lblCountry;
	private Label incPGIView$lblCountryView;
	private Label incPGIView$lblTIN;

	/**
	 * Legal address labels, filled by initAddress from an address whose type code equals
	 * AddressType.LEGAL_ADDRESS.
	 */
	private Label incPAView$lblLadrLine1;
	private Label incPAView$lblLadrLine2;
	private Label incPAView$lblLadrLine3;
	private Label incPAView$lblLadrLine4;
	private Label incPAView$lblLadrCountry;
	private Label incPAView$lblLadrProvince;
	private Label incPAView$lblLadrCity;
	private Label incPAView$lblLadrPostalCode;

	/**
	 * Home address labels, filled from an address whose type code equals AddressType.HOME_ADDRESS.
	 */
	private Label incPAView$lblHadrLine1;
	private Label incPAView$lblHadrLine2;
	private Label incPAView$lblHadrLine3;
	private Label incPAView$lblHadrLine4;
	private Label incPAView$lblHadrCountry;
	private Label incPAView$lblHadrProvince;
	private Label incPAView$lblHadrCity;
	private Label incPAView$lblHadrPostalCode;

	/**
	 * Mailing address labels, filled from an address whose type code equals
	 * AddressType.MAILING_ADDRESS.
	 */
	private Label incPAView$lblMadrLine1;
	private Label incPAView$lblMadrLine2;
	private Label incPAView$lblMadrLine3;
	private Label incPAView$lblMadrLine4;
	private Label incPAView$lblMadrCountry;
	private Label incPAView$lblMadrProvince;
	private Label incPAView$lblMadrCity;
	private Label incPAView$lblMadrPostalCode;
	
	/**
	 * Contact labels come from contact entries of type CUSTOMER_CONTACT. The employment labels
	 * further down come straight from the customer.
	 */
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
	 * Error label, made visible by onClick$btnConfirm when insertion returns an error code or
	 * throws.
	 */
	private Label errCommonError;
	
	/**
	 * This model starts empty and is replaced in initBeneficiary only when the customer has a
	 * beneficiary list. The other two grid models below follow the same rule.
	 */
	private Grid incPBView$grdCustomerBeneficiary;
	private ListModelList beneficiaryModelList = new ListModelList();
	
	private Grid incPIView$grdIdentificationInformation;
	private ListModelList identificationModelList = new ListModelList();
	
	private Grid incPDView$grdDocumentsInformation;
	private ListModelList documentModelList = new ListModelList();
	
	/**
	 * Application type code read from the system parameter in applyConditionalAttribute. It stays
	 * 0 when the read or parse fails.
	 */
	private short appType;
	
	/**
	 * Rows toggled by applyConditionalAttribute. For the selling agent type the selling agent rows
	 * are hidden and the branch, RO and hold mail rows shown, the custodian type reverses this,
	 * and any other code leaves the page defaults.
	 */
	private Row incPGIView$rowSellingAgentCode;
	private Row incPGIView$rowSellingAgentName;

	private Row incPGIView$rowBranchCode;
	private Row incPGIView$rowBranchName;

	private Row incPGIView$rowROCode;
	private Row incPGIView$rowROName;

	private Row incPGIView$rowHoldMail;
	


	/**
	 * the method doAfterCompose belongs to Java ZK's lifecycle
	 * 
	 * By overriding it, the page will receive its Java ZK event after its
	 * default component's events processed.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Must come first, because the base call wires the fields, including the window used on
		// the next line.
		super.doAfterCompose(comp);

		// The cast raises ClassCastException if this page is placed under any other kind of
		// window.
		parent = (MainWinFoundationCustomerPersonalCreate) winCommonCustomerPersonalTabConfirm.getParent();
		// Gives the parent a handle on this window so it can switch back to it later.
		parent.setWinConfirm(winCommonCustomerPersonalTabConfirm);
		// The customer is read from the arguments again in onClick$btnConfirm and doInsert rather
		// than kept in a field, so all three reads see the same object.
		Customer customer = (Customer) this.arg.get("customer");
		
		// Without a customer, every label keeps its page value and no row visibility is changed.
		if (customer != null) {
			initGeneralInfo(customer);
			initAddress(customer);
			initContact(customer);
			initBeneficiary(customer);
			initIdentification(customer);
			initDocumentCompleteness(customer);
			
			applyConditionalAttribute();
		}
	}
	
	/**
	 * Decides row visibility from a system parameter instead of the page. It is read once per page
	 * load, and on failure the rows keep their defaults.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		try {
			// Short.valueOf throws NumberFormatException for non-numeric text. Both that exception
			// and a DraritorException from the engine are only logged, so no row is toggled.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			// Compared as short values, so the parameter text must parse to exactly one enum's
			// code for either branch to run.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				incPGIView$rowSellingAgentCode.setVisible(false);
				incPGIView$rowSellingAgentName.setVisible(false);
				
				incPGIView$rowBranchCode.setVisible(true);
				incPGIView$rowBranchName.setVisible(true);

				incPGIView$rowROCode.setVisible(true);
				incPGIView$rowROName.setVisible(true);
				
				incPGIView$rowHoldMail.setVisible(true);
			}
			else if (appType == ApplicationType.CUSTODIAN.getCode()) {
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

	/**
	 * back to main create page
	 * 
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the create window held by the parent, passing this window as the one being
		// left.
		backTo(parent.getWinCreate(), winCommonCustomerPersonalTabConfirm);
	}

	/**
	 * execute doInsert to store data into database
	 * 
	 * @param e
	 * @throws ParseException 
	 */
	public void onClick$btnConfirm(Event e) throws ParseException {
		// Arguments for the notify page: the caption for its create-new button, the create page to
		// reopen and the page title. The notification text is added only on success.
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.createnotificationtitle"));

		try {

			// A non-error return code goes to the shared notify page, and its "new" button reopens
			// the create page. An error code, or a thrown DraritorException, keeps the user here and
			// shows the message in the error label.
			ReturnCode result = doInsert();
			// Example: if isError is false, the success text is built from the message for the
			// return code, filled with the word Customer and the customer's first name, and the
			// notify page then replaces this window.
			if (!result.isError()) {

				args.put("Notification", CommonFns.getLabel("lbl.foundation.customer.corporate.create.successnotify",
						new Object[] { MessageHelper.getMessage(result.getCode(),
								new Object[] { "Customer", ((Customer) this.arg.get("customer")).getFirstName() }) }));
				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args,
						winCommonCustomerPersonalTabConfirm);
			} else {
				// On an error code the user stays on this page. The label is shown and scrolled
				// into view, and its text is built the same way as the success text but from the
				// fail label key.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError
						.setValue(CommonFns.getLabel("lbl.foundation.customer.corporate.create.failnotify", new Object[] {
								MessageHelper.getMessage(result.getCode(), new Object[] { "Customer",  ((Customer) this.arg.get("customer")).getFirstName() }) }));
			}

		} catch (DraritorException e1) {
			// Same display as an error return code, except the message is chosen by the
			// exception's code.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError
					.setValue(CommonFns.getLabel("lbl.foundation.customer.corporate.create.failnotify", new Object[] {
							MessageHelper.getMessage(e1.getCode(), new Object[] { "Customer",  ((Customer) this.arg.get("customer")).getFirstName() })
					}));
		}

	}

	/**
	 * Insert new record in DB
	 * 
	 * @return
	 * @throws DraritorException
	 */
	public ReturnCode doInsert() throws DraritorException {
		// The same customer instance from the page arguments is passed in both customer positions.
		// A DraritorException from the engine propagates to onClick$btnConfirm.
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		Customer customer = (Customer) this.arg.get("customer");
		
		// The engine's ReturnCode decides the branch taken in onClick$btnConfirm; the last
		// argument is passed as null.
		return customerEngine.submitCustomer (TransactionType.CREATE_CUSTOMER, customer, customer, null);

	}
	
	/**
	 * Copies customer fields into the general labels. Optional fields are set only when present.
	 * Gender and birth date are read with no null check, so the customer must carry both.
	 */
	private void initGeneralInfo (Customer customer) {
		
		// One formatter, using the shared date pattern, serves birth date and spouse birth date.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		incPGIView$lblCifBank.setValue(customer.getCifBank());
		incPGIView$lblSid.setValue(customer.getSid());
		// Lookup-backed fields hold a lookup detail UUID. getLookupValue turns it into display
		// text, or an empty string when no detail is found or the load fails.
		if( customer.getSalutation() != null ) incPGIView$lblSalutation.setValue(getLookupValue(customer.getSalutation()));
		incPGIView$lblFirstName.setValue(customer.getFirstName());
		if( customer.getMiddleName() != null ) incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		if( customer.getLastName() != null ) incPGIView$lblLastName.setValue(customer.getLastName());
		
		// Coded fields such as the employee flag, citizenship, hold mail and cooling-off right are
		// mapped through their enums and shown by the enum's value.
		if ( customer.getIsEmployee()!= null )
			incPGIView$lblIsEmployee.setValue(DanamonEmployeeStatus.getDanamonEmployeeStatus(customer.getIsEmployee()).getValue());
			
		if ( customer.getEmployeeId() != null ) 
			incPGIView$lblEmployeeId.setValue(customer.getEmployeeId());
		
		incPGIView$lblGender.setValue(Gender.getGender(customer.getGender()).getValue());
		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
		incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));
		
		if ( customer.getMaritalStatus() != null )
			incPGIView$lblMaritalStatus.setValue(getLookupValue(customer.getMaritalStatus()));
		
		if ( customer.getSpouseName() != null )
			incPGIView$lblSpouseName.setValue(customer.getSpouseName());
		
		if ( customer.getSpouseDateOfBirth() != null )
			incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer.getSpouseDateOfBirth()));
		
		if ( customer.getEducationBackground() != null )
			incPGIView$lblEducationalBackground.setValue(getLookupValue(customer.getEducationBackground()));
		
		if ( customer.getReligion() != null ) 
			incPGIView$lblReligion.setValue(getLookupValue(customer.getReligion()));
		
		if ( customer.getDescription() != null ) 
			incPGIView$lblDescription.setValue(customer.getDescription());
		
		if ( customer.getMotherMaidenName() != null )
			incPGIView$lblMotherName.setValue(customer.getMotherMaidenName());
		
		if ( customer.getCitizenship() != null )
			incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
		
		if ( customer.getTin() != null )
			incPGIView$lblTIN.setValue(customer.getTin());
		
		if ( customer.getSegment() != null )
			incPGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		
		// The branch is null when the engine finds none or throws, and in that case the branch
		// labels stay unset.
		Branch branch = getBranchById(customer.getBranchId());
		if (branch != null) {
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}
		
		// Selling agent code and name are set without a check, so a null value goes straight to
		// the label.
		incPGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incPGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());
		
		// The sales record is resolved by id the same way as the branch, and a null result leaves
		// the RO labels unset.
		Sales sales = getSalesById(customer.getSalesId());
		if (sales != null) {
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}
		
		if ( customer.getHoldMail() != null ) 
			incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		
		if ( customer.getTaxIdNo() != null )
			incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		
		// lblRiskProfile gets the score named by getRiskProfileIdCustomer and
		// lblRiskProfileCustomer the score named by getRiskProfileId. Each id is resolved to a
		// score name, or to an empty string if the score is not found.
		if ( customer.getRiskProfileIdCustomer() != null )
			incPGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileIdCustomer()));
		
		if ( customer.getRiskProfileId() != null )
			incPGIView$lblRiskProfileCustomer.setValue(getScoreDescription(customer.getRiskProfileId()));
		
		if ( customer.getInvestmentPurpose() != null )
			incPGIView$lblInvPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		
		if ( customer.getFundSource() != null )
			incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer.getFundSource()));
		
		if ( customer.getIncome() != null )
			incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer.getIncome()));
		
		// getInterest reads the interest list with no null check, so the customer must carry a
		// list. An empty list yields an empty label.
		incPGIView$lblInterest.setValue(getInterest(customer));
		
		if ( customer.getCardNo() != null )
			incPGIView$lblBECNumber.setValue(customer.getCardNo());
		
		if ( customer.getCoolingPeriodFlag() != null )
			incPGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());
	
		// Nationality is shown as the customer's short name, and only when an alpha-3 code is also
		// present.
		if ( customer.getAlpha3Code() != null )
			if ( customer.getShortName() != null )
				incPGIView$lblCountryOfNationality.setValue(customer.getShortName());
		
		if( customer.getSaCode() != null )
			incPGIView$lblSaCode.setValue(getLookupValue(customer.getSaCode()));
		
		// Asset owner and statement type arrive as display text in their own arguments, not from
		// the customer. A missing argument sets the label to null.
		String assetOwner = (String) this.arg.get("assetOwnerLabel");
		incPGIView$lblAssetOwner.setValue(assetOwner);
		
		String statementType = (String) this.arg.get("statementTypeLabel");
		incPGIView$lblStatementType.setValue(statementType);
		
	}
	
	/**
	 * Walks every address and fills the label group whose type code matches. Addresses matching
	 * none of the three types are ignored. If two addresses share a type, the later one overwrites
	 * only the fields it has non-null.
	 */
	private void initAddress(Customer customer) {
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		Iterator<CustomerAddress> iterator = addressList.iterator();
		CustomerAddress customerAddress;
		while (iterator.hasNext()) {
			customerAddress = iterator.next();

			// Each address must have a non-null type, since shortValue is taken in every
			// comparison. The three checks are separate ifs, not an else-if chain.
			if ( AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue() ) {
				if ( customerAddress.getLine1() != null ) incPAView$lblLadrLine1.setValue(customerAddress.getLine1());
				if ( customerAddress.getLine2() != null ) incPAView$lblLadrLine2.setValue(customerAddress.getLine2());
				if ( customerAddress.getLine3() != null ) incPAView$lblLadrLine3.setValue(customerAddress.getLine3());
				if ( customerAddress.getLine4() != null ) incPAView$lblLadrLine4.setValue(customerAddress.getLine4());
				
				// Country, province and city hold codes resolved to names through the reference
				// engine. A failed or empty resolution gives null, which is then set on the label.
				if ( customerAddress.getCountry() != null )
					incPAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				if ( customerAddress.getProvince() != null )
					incPAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				if ( customerAddress.getCity() != null )
					incPAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				
				if ( customerAddress.getPostalCode() != null ) incPAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
			}
			
			if(AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				if ( customerAddress.getLine1() != null ) incPAView$lblHadrLine1.setValue(customerAddress.getLine1());
				if ( customerAddress.getLine2() != null ) incPAView$lblHadrLine2.setValue(customerAddress.getLine2());
				if ( customerAddress.getLine3() != null ) incPAView$lblHadrLine3.setValue(customerAddress.getLine3());
				if ( customerAddress.getLine4() != null ) incPAView$lblHadrLine4.setValue(customerAddress.getLine4());
				
				if ( customerAddress.getCountry() != null )
					incPAView$lblHadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				if ( customerAddress.getProvince() != null )
					incPAView$lblHadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				if ( customerAddress.getCity() != null )
					incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity()));
				
				if ( customerAddress.getPostalCode() != null ) incPAView$lblHadrPostalCode.setValue(customerAddress.getPostalCode());
			}
			
			if(AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				if ( customerAddress.getLine1() != null ) incPAView$lblMadrLine1.setValue(customerAddress.getLine1());
				if ( customerAddress.getLine2() != null ) incPAView$lblMadrLine2.setValue(customerAddress.getLine2());
				if ( customerAddress.getLine3() != null ) incPAView$lblMadrLine3.setValue(customerAddress.getLine3());
				if ( customerAddress.getLine4() != null ) incPAView$lblMadrLine4.setValue(customerAddress.getLine4());
				
				if ( customerAddress.getCountry() != null )
					incPAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				if ( customerAddress.getProvince() != null )
					incPAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				if ( customerAddress.getCity() != null )
					incPAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				
				if ( customerAddress.getPostalCode() != null ) incPAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
			
			
		}
		
	}
	
	/**
	 * Fills contact labels from entries of type CUSTOMER_CONTACT and skips all other entries. If
	 * several such entries exist, later ones overwrite earlier ones. Employment labels are then
	 * filled from the customer.
	 */
	private void initContact(Customer customer) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		List<CustomerContact>customerContacts = customer.getCustomerContacts();
		Iterator<CustomerContact> iterator = customerContacts.iterator();
		CustomerContact customerContact;
		while (iterator.hasNext()) {
			customerContact = iterator.next();

			if( CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue() ) {
				// Resident and mobile numbers are set without a null check, unlike the other
				// contact fields.
				incPCView$lblResidentContactNo.setValue(customerContact.getResidentPhoneNo());
				if( customerContact.getPreferredContact() != null  ) incPCView$lblPreferContact.setValue(getLookupValue(customerContact.getPreferredContact()));
				incPCView$lblMobileContactNo.setValue(customerContact.getMobilePhoneNo());
				if(customerContact.getPreferredContactTime() != null) incPCView$lblContactTime.setValue(getLookupValue(customerContact.getPreferredContactTime()));
				if( customerContact.getOfficePhoneNo() != null ) incPCView$lblOfficeContactNo.setValue(customerContact.getOfficePhoneNo());		
				if( customerContact.getPreferredLanguage() != null ) incPCView$lblContactLanguage.setValue(getLookupValue(customerContact.getPreferredLanguage()));
				if( customerContact.getFaxNo() != null )  incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
				if(customerContact.getPreferredContactMedia() != null) incPCView$lblPreferMedia.setValue(getLookupValue(customerContact.getPreferredContactMedia()));
				if(customerContact.getEmailAddress() != null) incPCView$lblEmail.setValue(customerContact.getEmailAddress());
				if( customerContact.getPreferredContactEvent() != null ) incPCView$lblPreferEvent.setValue(getLookupValue(customerContact.getPreferredContactEvent()));
				
			}
		}
		
		// The status number is narrowed to short, mapped through EmploymentStatus.fromInt, and the
		// enum's value is used as a resource key. The label therefore shows the resource text, not
		// the enum value.
		if( customer.getEmployementStatus() != null ) {
			// These three info lines log the same conversion step by step: raw value, enum value,
			// then resolved resource text.
			logger.info("customer.getEmployementStatus() : "+customer.getEmployementStatus());
			logger.info("customer.getEmployementStatus() : "+EmploymentStatus.fromInt(customer.getEmployementStatus().shortValue()).getValue());
			logger.info("customer.getEmployementStatus() : "+ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus().shortValue()).getValue()));
			
			incPCView$lblEmployStatus.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus().shortValue()).getValue()));
		}
		
		if( customer.getOrgName() != null  ) incPCView$lblOrgName.setValue(customer.getOrgName());
		if(customer.getJobTitle() != null) incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
		if(customer.getProfession() != null) incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
		if(customer.getIndustryType() != null) incPCView$lblIndustry.setValue(getLookupValue(customer.getIndustryType()));
		// Employment date is formatted with the same shared pattern as the general section's
		// dates.
		if(customer.getEmploymentDate() != null) incPCView$lblEmploymentDate.setValue(sdf.format(customer.getEmploymentDate()));
	}
	
	
	/**
	 * Wraps the beneficiary list in a new model and binds it to the grid, then sets a renderer.
	 * Both steps are skipped when the list is null.
	 */
	@SuppressWarnings("unchecked")
	private void initBeneficiary(Customer customer) {
		if (customer.getCustomerBeneficiaries() != null) {
			List<CustomerBeneficiary> customerBeneficiaryList = customer.getCustomerBeneficiaries();
			beneficiaryModelList = new ListModelList(customerBeneficiaryList);
			incPBView$grdCustomerBeneficiary.setModel(beneficiaryModelList);
			incPBView$grdCustomerBeneficiary.setRowRenderer(createBeneficiaryGridRowRenderer());
		}
	}
	
	/**
	 * Protected, so a subclass can supply another renderer. Each CustomerBeneficiary becomes three
	 * cells: name, type text from the lookup, and birth date.
	 */
	protected draritor.infinity.web.ui.SerializableRowRenderer createBeneficiaryGridRowRenderer () {
		return new draritor.infinity.web.ui.SerializableRowRenderer() {
			private static final long serialVersionUID = 293847821474794687L;

			public void render (Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerBeneficiary) data);
			}
			
			private void renderDataRow (Row row, CustomerBeneficiary customerBeneficiary) {
				// A new formatter is built for each row, re-reading the shared date pattern.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(customerBeneficiary.getBeneficiaryName()).setParent(row);
				new Label(getLookupValue(customerBeneficiary.getBeneficiaryType())).setParent(row);
				// An empty label keeps the third column present when there is no birth date, so
				// every row has the same cell count.
				if ( customerBeneficiary.getBirthDate()!=null)
					new Label(sdf.format(customerBeneficiary.getBirthDate())).setParent(row);
				else
					new Label("").setParent(row);
			}
		};
	}
	
	/**
	 * Binds the identification list the same way initBeneficiary binds beneficiaries, skipping the
	 * grid when the list is null.
	 */
	@SuppressWarnings("unchecked")
	private void initIdentification (Customer customer) {
		if (customer.getCustomerIds() != null) {
			List<CustomerId> customerIds = customer.getCustomerIds();
			identificationModelList = new ListModelList(customerIds);
			incPIView$grdIdentificationInformation.setModel(identificationModelList);
			incPIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
		}
	}
	
	/**
	 * Each CustomerId becomes six cells: number, owner name, type text, issued date, expiry date
	 * (an empty cell when absent) and a download link.
	 */
	protected draritor.infinity.web.ui.SerializableRowRenderer createIdentificationGridRowRenderer () {
		return new draritor.infinity.web.ui.SerializableRowRenderer() {
			private static final long serialVersionUID = 1185882413748199167L;

			public void render (Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}
			
			// customerId is final so the click listener can capture it. The file bytes and name
			// are read at click time, not at render time.
			private void renderDataRow (Row row, final CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);
				
				if(customerId.getIssuedDate() != null){
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
				}else
					new Label("").setParent(row);
				if(customerId.getExpiredDate() != null){
					new Label(sdf.format(customerId.getExpiredDate())).setParent(row);
				}else
					new Label("").setParent(row);
				// The link text comes from the shared label bundle.
				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new org.zkoss.zk.ui.event.SerializableEventListener(){
					private static final long serialVersionUID = -7708883310401236483L;
					@Override
					public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception{
						// The listener is added only for onClick but still checks the event name
						// before acting.
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							// With file bytes and a file name, the file is offered as a download.
							// With bytes but no name, nothing happens. Without bytes, a message
							// box opens.
							if(customerId.getUploadedFile() != null) { 
								if(customerId.getFileName() !=null){
									// The format is the text after the last dot. Example: scan.pdf
									// gives index 4 and format pdf. A name with no dot gives -1,
									// so substring(0) returns the whole name.
									int indexFormat = customerId.getFileName().lastIndexOf(".");
									if(customerId.getFileName() !=null){
										// Content type is fixed as application/file.
										// Filedownload.save hands the media to the browser as a
										// download.
										AMedia aMedia = new AMedia (customerId.getFileName(), customerId.getFileName().substring(indexFormat +1), "application/file", customerId.getUploadedFile());
										Filedownload.save(aMedia);
									}
								}
							}else{
								// The message text is written here rather than taken from the
								// label bundle.
								Messagebox.show("No File Attached");
							}
						}
					}
				});
				// The link is attached as the sixth and last cell of the row.
				download.setParent(row);
			}
		};
	}
	

	
	/**
	 * Binds the document list to its grid with a renderer, and only when the customer has a list.
	 */
	private void initDocumentCompleteness (Customer customer) {
		if (customer.getCustomerDocuments() != null) {
			List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
			documentModelList = new ListModelList(customerDocuments);
			incPDView$grdDocumentsInformation.setModel(documentModelList);
			incPDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
		}	
	}
	
	/**
	 * Each CustomerDocument becomes five cells: document number, name, type text, issued date or
	 * an empty label, and a download link.
	 */
	protected draritor.infinity.web.ui.SerializableRowRenderer createDocumentGridRowRenderer () {
		return new draritor.infinity.web.ui.SerializableRowRenderer() {
			private static final long serialVersionUID = -4288824523014945377L;

			public void render (Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}
			
			private void renderDataRow (Row row, final CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				// Bytes and name are read when the row renders. The listener uses these
				// references, not later values of the document's fields.
				final byte[] uploadedFile = customerDocument.getUploadedFile();
				final String fileName = customerDocument.getFileName();
				
				new Label(customerDocument.getDocumentNo()).setParent(row);
				new Label(customerDocument.getDocumentName()).setParent(row);
				new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
				
				if(customerDocument.getIssuedDate() != null){
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				}else{
					// new Label() gives an empty cell, so the column is kept just as the
					// empty-string labels do in the other renderers.
					new Label().setParent(row);
				}
				
				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new org.zkoss.zk.ui.event.SerializableEventListener(){
					private static final long serialVersionUID = -7708883310401236483L;
					@Override
					public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception{
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							if(uploadedFile !=null){
								if(fileName !=null){
									// Same rule as for identification files. Example:
									// report.v2.docx splits at the last dot, giving docx.
									int indexFormat = fileName.lastIndexOf(".");
									if(fileName != null ){
										AMedia aMedia = new AMedia (fileName, fileName.substring(indexFormat +1),"application/file", uploadedFile);
										Filedownload.save(aMedia);
									}
								}
							}else{
								// With no bytes captured at render time, the click shows a message
								// box instead of a download.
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
	 * Resolves a lookup detail id to display text through the lookup engine. It returns an empty
	 * string when no detail exists or the load throws. On a throw it also logs and navigates from
	 * this window to the notify page with a system-error title and the message for the exception's
	 * code, and the caller still gets the empty text.
	 */
	private String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail  lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null){
				lookupValue = lookupDetail.getLookupValue();
			}
			
		} catch (DraritorException e) {
			logger.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		return lookupValue;
	}
	
	/**
	 * Joins interest texts with a comma and a space. Typed interests go through the lookup, and
	 * untyped ones use their free-text value.
	 */
	private String getInterest(Customer customer ) {
		StringBuffer sb = new StringBuffer();
		int i=1;
		
		int size = customer.getCustomerInterests().size();
		for (CustomerInterest interest : customer.getCustomerInterests()) {
			if( interest.getInterestType() != null)
				sb.append(getLookupValue(interest.getInterestType()));
			else
				sb.append(interest.getOtherValue());
		
			// i counts from 1, so a separator follows every entry except the last. Example: A, B
			// and C give "A, B, C", one entry gives "A", and an empty list gives "".
			if (i<size)
				sb.append(", ");
			i++;
		}
		return sb.toString();
	}
	
	/**
	 * Returns the score name for an id, or an empty string. Unlike the other lookups, it catches
	 * any Exception and only logs it, with no navigation.
	 */
	private String getScoreDescription(UUID scoreId) {
		
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		String scoreDesc = "";
 		Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			if ( score != null ) {
				scoreDesc = score.getScoreName();
			}
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return scoreDesc;
	}
	
	
	
	/**
	 * @param countryCode
	 * @return short name of country
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}

		if (country != null) {
			return country.getShortName();
		}

		return null;
	}
	
	
	/**
	 * @param provinceCode
	 * @return name of province
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// A null code returns null before the engine is called, though the engine bean has already
		// been fetched.
		if (provinceCode==null)
			return null;
		
		State state = null;
		try {
			// On a DraritorException the notify page is opened and state stays null, so the method
			// returns null.
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}

		if (state != null) {
			return state.getStateName();
		}

		return null;
	}

	/**
	 * @param cityCode
	 * @return name of city
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// Same early return as for provinces: a null city code skips the engine call.
		if( cityCode == null )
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
		if (city != null) {
			return city.getCityName();
		}

		return null;
	}
	
	/**
	 * Returns the branch, or null. A DraritorException is logged and routed to the notify page.
	 * The id, even null, is passed to the engine unchanged.
	 */
	private Branch getBranchById(UUID branchId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Branch branch = null;
		try {
			branch = referenceLookupEngine.getBranchById(branchId);
			
		} catch (DraritorException e) {
			logger.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		return branch;
	}	
	
	/**
	 * Same pattern as getBranchById for the sales record: it returns null after logging and
	 * opening the notify page when the engine throws.
	 */
	private Sales getSalesById(UUID salesId) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Sales sales = null;
		try {
			sales = referenceLookupEngine.getSalesById(salesId);
			
		} catch (DraritorException e) {
			logger.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabConfirm);
		}
		return sales;
	}	
}
