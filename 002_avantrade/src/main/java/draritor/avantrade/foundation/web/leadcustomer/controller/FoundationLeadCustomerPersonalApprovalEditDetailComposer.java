/*
 * Shows an approval screen for a pending edit to a personal lead customer. The proposed values sit
 * beside the values currently stored, and the user approves or rejects the change. doAfterCompose
 * deserializes the pending LeadCustomer from the AVMData argument and fills one set of labels and
 * grids. It then loads the stored record by the same lead customer id and fills a second set.
 * initVisibility hides each stored label that equals its proposed twin, and initStyle colours the
 * stored labels red. The Approve and Reject buttons open a confirm dialog, and confirmDialogDoYes
 * calls the engine, then navigates to a notification page.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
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
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.Collections;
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
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Holds two parallel sets of wired components: unsuffixed ones for the proposed record and ones
 * ending in 2 for the stored record. None of these fields is assigned in this class, so they must
 * be wired from the page by the time super.doAfterCompose returns. The grid models are kept as
 * fields so the bound grids keep a reference to their data after the init methods return.
 */
public class FoundationLeadCustomerPersonalApprovalEditDetailComposer extends CommonComposer{
	private static final long serialVersionUID = 6800967162065491575L;
	private static final Logger log = LogManager.getLogger(FoundationLeadCustomerPersonalApprovalEditDetailComposer.class);
	/**
	 * Window that contains this one, cast to AbstractMainWindowApproval in doAfterCompose. It
	 * supplies the summary window for Back and the create page path placed in each notification's
	 * zul argument. It is null until doAfterCompose runs, so the button handlers and
	 * confirmDialogDoYes depend on composition having finished.
	 */
	private AbstractMainWindowApproval parent;
	/**
	 * Root window of this composer. It is the source of parent and the window passed to navigateTo
	 * and backTo when leaving for the notification page or the summary.
	 */
	private Window winCommonLeadCustomerPersonalTabApprovalEditDetail;
	/**
	 * Key under which the caller passes the AVMApplicationData in the arg map. Both doAfterCompose
	 * and confirmDialogDoYes read it. When it is absent, no record is shown and neither approval
	 * nor rejection reaches the engine.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Module label passed as the second message argument in approve and reject notifications,
	 * ahead of the customer's first name.
	 */
	private static final String MODULE_NAME = "Lead Customer";
	
	/**
	 * Reason typed by the approver. doValidate requires it before the reject confirmation opens,
	 * and its current value is sent to rejectLeadCustomer when the user confirms.
	 */
	private Textbox txtRejectionNote;
	/**
	 * Error label handed to ComponentValidation together with txtRejectionNote when the note is
	 * checked.
	 */
	private Label errRejectionNoteEmpty;
	
	/**
	 * Inline CSS given to every stored-value label by initStyle. Because initVisibility hides
	 * stored labels whose value matches the proposed one, the red labels left showing mark the
	 * fields that differ.
	 */
	private static final String style = "color: red";
	
	// <editor-fold defaultstate="collapsed" desc="Customer Information Tab General Information">
	private Label incPGIView$lblCif;
	/**
	 * Proposed-record general labels, filled by initGeneralInfo. A component missing from the page
	 * would leave its field null and make the first setValue on it throw a NullPointerException.
	 */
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
	private Label incPGIView$lblBECNumber;
	
	/**
	 * Labels filled by initAddress from the address whose type code equals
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
	 * Labels filled by initAddress from the address whose type code equals
	 * AddressType.HOME_ADDRESS.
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
	 * Labels filled by initAddress from the address whose type code equals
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
	 * The first ten contact labels come from the CUSTOMER_CONTACT entry in initContact.
	 * Organisation, job title, profession, employment status, employment date and industry come
	 * from the customer record itself.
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
	private Label incPCView$lblOrgName;
	private Label incPCView$lblJobTitle;
	private Label incPCView$lblProfession;
	private Label incPCView$lblEmployStatus;
	private Label incPCView$lblEmploymentDate;
	private Label incPCView$lblIndustry;
	
	/**
	 * Beneficiary grid and its model. The empty list created here is never set on the grid.
	 * initBeneficiary replaces it with a model over the customer's list and installs the
	 * beneficiary renderer.
	 */
	private Grid incPBView$grdCustomerBeneficiary;
	private ListModelList beneficiaryModelList = new ListModelList();
	
	/**
	 * Identification grid and its model; initIdentification replaces the placeholder list and
	 * binds it with the identification renderer.
	 */
	private Grid incPIView$grdIdentificationInformation;
	private ListModelList identificationModelList = new ListModelList();
	
	/**
	 * Document grid and its model; initDocumentCompleteness replaces the placeholder list and
	 * binds it with the document renderer.
	 */
	private Grid incPDView$grdDocumentsInformation;
	private ListModelList documentModelList = new ListModelList();
	
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Existing Customer Information">

	private Label incPGIView$lblCif2;
	/**
	 * Stored-record counterparts of the general labels, filled by initOldGeneralInfo only when the
	 * stored lead customer is found. initVisibility compares each with its unsuffixed twin, and
	 * initStyle colours each red.
	 */
	private Label incPGIView$lblSalutation2;
	private Label incPGIView$lblFirstName2;
	private Label incPGIView$lblMiddleName2;
	private Label incPGIView$lblLastName2;
	private Label incPGIView$lblGender2;
	private Label incPGIView$lblPlaceOfBirth2;
	private Label incPGIView$lblDateOfBirth2;
	private Label incPGIView$lblMaritalStatus2;
	private Label incPGIView$lblSpouseName2;
	private Label incPGIView$lblSpouseDateBirth2;
	private Label incPGIView$lblEducationalBackground2;
	private Label incPGIView$lblReligion2;
	private Label incPGIView$lblDescription2;
	private Label incPGIView$lblMotherName2;
	private Label incPGIView$lblCitizenship2;
	private Label incPGIView$lblCustomerSegment2;
	private Label incPGIView$lblBranchCode2;
	private Label incPGIView$lblBranchName2;
	private Label incPGIView$lblSellingAgentCode2;
	private Label incPGIView$lblSellingAgentName2;
	private Label incPGIView$lblRoCode2;
	private Label incPGIView$lblRoName2;
	private Label incPGIView$lblHoldMail2;
	private Label incPGIView$lblNpwp2;
	private Label incPGIView$lblInvPurpose2;
	private Label incPGIView$lblSourceOfIncome2;
	private Label incPGIView$lblTotalIncomeAnnum2;
	private Label incPGIView$lblInterest2;
	private Label incPGIView$lblBECNumber2;
	
	/**
	 * Stored-record address labels. Each name adds a trailing 2 to the proposed label name, so
	 * lblLadrLine1 pairs with lblLadrLine12.
	 */
	private Label incPAView$lblLadrLine12;
	private Label incPAView$lblLadrLine22;
	private Label incPAView$lblLadrLine32;
	private Label incPAView$lblLadrLine42;
	private Label incPAView$lblLadrCountry2;
	private Label incPAView$lblLadrProvince2;
	private Label incPAView$lblLadrCity2;
	private Label incPAView$lblLadrPostalCode2;
	
	private Label incPAView$lblHadrLine12;
	private Label incPAView$lblHadrLine22;
	private Label incPAView$lblHadrLine32;
	private Label incPAView$lblHadrLine42;
	private Label incPAView$lblHadrCountry2;
	private Label incPAView$lblHadrProvince2;
	private Label incPAView$lblHadrCity2;
	private Label incPAView$lblHadrPostalCode2;
	
	private Label incPAView$lblMadrLine12;
	private Label incPAView$lblMadrLine22;
	private Label incPAView$lblMadrLine32;
	private Label incPAView$lblMadrLine42;
	private Label incPAView$lblMadrCountry2;
	private Label incPAView$lblMadrProvince2;
	private Label incPAView$lblMadrCity2;
	private Label incPAView$lblMadrPostalCode2;
	
	/**
	 * Stored-record contact and employment labels filled by initOldContact, paired by name with
	 * the proposed contact labels.
	 */
	private Label incPCView$lblResidentContactNo2;
	private Label incPCView$lblPreferContact2;
	private Label incPCView$lblMobileContactNo2;
	private Label incPCView$lblContactTime2;
	private Label incPCView$lblOfficeContactNo2;
	private Label incPCView$lblContactLanguage2;
	private Label incPCView$lblFaxNo2;
	private Label incPCView$lblPreferMedia2;
	private Label incPCView$lblEmail2;
	private Label incPCView$lblPreferEvent2;
	private Label incPCView$lblOrgName2;
	private Label incPCView$lblJobTitle2;
	private Label incPCView$lblProfession2;
	private Label incPCView$lblEmployStatus2;
	private Label incPCView$lblEmploymentDate2;
	private Label incPCView$lblIndustry2;
	
	/**
	 * Stored-record beneficiary grid, bound by initOldBeneficiary with the same renderer factory
	 * as the proposed grid.
	 */
	private Grid incPBView$grdCustomerBeneficiary2;
	private ListModelList beneficiaryModelList2 = new ListModelList();
	
	/**
	 * Stored-record identification grid, bound by initOldIdentification.
	 */
	private Grid incPIView$grdIdentificationInformation2;
	private ListModelList identificationModelList2 = new ListModelList();
	
	/**
	 * Stored-record document grid, bound by initOldDocumentCompleteness.
	 */
	private Grid incPDView$grdDocumentsInformation2;
	private ListModelList documentModelList2 = new ListModelList();
	
	// </editor-fold>
	
	private static final String Action = "Action";
	/**
	 * Values put under the Action key in the confirm-dialog map. confirmDialogDoYes compares the
	 * received action to these with equals, so any other value leads to no engine call and no
	 * navigation.
	 */
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	/**
	 * Code read from the APPLICATION_TYPE system parameter in applyConditionalAttribute. It is
	 * compared with the SELLINGAGENT and CUSTODIAN codes to pick which general-view rows show.
	 */
	private short appType;
	
	/**
	 * Rows of the general view toggled by applyConditionalAttribute. The selling agent pair is
	 * shown in exactly the cases where the other five are hidden.
	 */
	private Row incPGIView$rowSellingAgentCode;
	private Row incPGIView$rowSellingAgentName;
	private Row incPGIView$rowBranchCode;
	private Row incPGIView$rowBranchName;
	private Row incPGIView$rowROCode;
	private Row incPGIView$rowROName;
	private Row incPGIView$rowHoldMail;

	/**
	 * Builds the comparison view once the window is composed. super.doAfterCompose comes first so
	 * the wired fields and arg are ready. The pending record is filled before the stored one is
	 * fetched, because the stored record is looked up by the pending record's lead customer id. If
	 * deserialization gives null, no lookup is made and neither set is filled. initVisibility then
	 * compares the two sets, initStyle colours the stored set, and applyConditionalAttribute picks
	 * the visible rows.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
				
		// The engine is fetched once here and used only to load the stored record;
		// confirmDialogDoYes fetches its own copy.
		LeadCustomerEngine leadCustomerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext()
				.getBean("LeadCustomerEngine");
		parent = (AbstractMainWindowApproval) winCommonLeadCustomerPersonalTabApprovalEditDetail
				.getParent();
		// Pending change as supplied by the caller. Without it, control skips straight to the
		// visibility, style and row steps.
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		if (avmData != null) {
			// The pending LeadCustomer travels serialized inside the AVM data. The cast assumes
			// those bytes hold a LeadCustomer and throws ClassCastException otherwise.
			LeadCustomer newLeadCustomer = (LeadCustomer) Serialization.deserializedObject(avmData.getSerializedData());
			LeadCustomer oldLeadCustomer = null;
			if (newLeadCustomer != null) {
				initGeneralInfo(newLeadCustomer);
				initAddress(newLeadCustomer);
				initContact(newLeadCustomer);
				initBeneficiary(newLeadCustomer);
				initIdentification(newLeadCustomer);
				initDocumentCompleteness(newLeadCustomer);
				
				// Loads the currently stored record for the same id, which becomes the baseline
				// shown in the second set of labels.
				oldLeadCustomer = leadCustomerEngine.getLeadCustomer(newLeadCustomer.getLeadCustId());		
			}
			// When no stored record is found, the stored labels keep whatever the page gave them,
			// and initVisibility compares against those values.
			if(oldLeadCustomer != null){
				initOldGeneralInfo(oldLeadCustomer);
				initOldAddress(oldLeadCustomer);
				initOldContact(oldLeadCustomer);
				initOldBeneficiary(oldLeadCustomer);
				initOldIdentification(oldLeadCustomer);
				initOldDocumentCompleteness(oldLeadCustomer);
			}
		}
		// Must run after both init passes, since it reads the label values they set. initStyle and
		// applyConditionalAttribute only set style and row visibility.
		initVisibility();
		initStyle();
		applyConditionalAttribute();
	}
	
	/**
	 * Reads the application type parameter and sets which general-view rows are visible. The
	 * selling-agent type hides the two selling agent rows and shows the branch, RO and hold mail
	 * rows. The custodian type does the reverse. Any other code leaves all seven rows as the page
	 * defined them. A non-numeric parameter (NumberFormatException) or a lookup failure
	 * (DraritorException) is logged, and the rows stay unchanged.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		try {
			// Short.valueOf parses the parameter text: "2" gives 2, while text that is not a
			// number or is outside the short range throws NumberFormatException. A null parameter
			// object would throw NullPointerException, which is not caught here.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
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
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Fills the proposed general labels from the deserialized customer. Lookup ids become display
	 * text through getLookupValue, enum codes through their getters, and branch and sales ids
	 * through reference lookups. The prospect number, gender, birth date, citizenship and hold
	 * mail values are used without null checks, so each must be present. The spouse birth date,
	 * branch and sales are checked first, and their labels stay untouched when absent. The selling
	 * agent code and name are taken directly from the record, not looked up.
	 */
	@SuppressWarnings("deprecation")
	private void initGeneralInfo(LeadCustomer customer){
		// The pattern comes from FormatterUtil, so every date on this screen, including the grid
		// dates, shares one format.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
				.getDateFormat());
		
		incPGIView$lblCif.setValue(customer.getProspectNo().toString());
		incPGIView$lblSalutation.setValue(getLookupValue(customer.getSalutation()));
		incPGIView$lblFirstName.setValue(customer.getFirstName());
		incPGIView$lblMiddleName.setValue(customer.getMiddleName());
		incPGIView$lblLastName.setValue(customer.getLastName());
		incPGIView$lblGender.setValue(Gender.getGender(customer.getGender()).getValue());
		incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
		// The birth date is formatted without a null check, so a record without one fails here.
		incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));
		incPGIView$lblMaritalStatus.setValue(getLookupValue(customer.getMaritalStatus()));
		incPGIView$lblSpouseName.setValue(customer.getSpouseName());
		if(customer.getSpouseDateOfBirth() != null){
			incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer.getSpouseDateOfBirth()));
		}
		incPGIView$lblEducationalBackground.setValue(getLookupValue(customer.getEducationBackground()));
		incPGIView$lblReligion.setValue(getLookupValue(customer.getReligion()));
		incPGIView$lblDescription.setValue(customer.getDescription());
		incPGIView$lblMotherName.setValue(customer.getMotherMaidenName());
		incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
		incPGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		// A branch lookup failure opens the system-error notification page, but this method still
		// carries on and fills the remaining labels.
		Branch branch = getBranchById(customer.getBranchId());
		if(branch != null){
			incPGIView$lblBranchCode.setValue(branch.getBranchCode());
			incPGIView$lblBranchName.setValue(branch.getBranchName());
		}
		incPGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
		incPGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());
		Sales sales = getSalesById(customer.getSalesId());
		if(sales != null){
			incPGIView$lblRoCode.setValue(sales.getSalesCode());
			incPGIView$lblRoName.setValue(sales.getSalesName());
		}
		// The hold mail code is mapped to its enum, and the enum's value is shown as stored text
		// without resource translation.
		incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
		incPGIView$lblInvPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer.getFundSource()));
		incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer.getIncome()));
		// Interests are shown as one comma-separated string; see getInterest for the ordering and
		// separator rule.
		incPGIView$lblInterest.setValue(getInterest(customer));
		incPGIView$lblBECNumber.setValue(customer.getCardNo());
	}
	
	/**
	 * Walks every address and fills the label set whose type code matches. Each address is tested
	 * against all three types, so when two entries share a type, the later entry overwrites the
	 * earlier one's labels. Types other than legal, home and mailing are ignored. The country is
	 * looked up only when its code is present, while the province and city helpers return null for
	 * a null code themselves.
	 */
	private void initAddress(LeadCustomer customer){
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
        Iterator<CustomerAddress> iterator = addressList.iterator();
        while (iterator.hasNext()) {
            CustomerAddress customerAddress = iterator.next();
            // The address type is unboxed with shortValue before comparing, so an address with no
            // type throws a NullPointerException.
            if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
            	incPAView$lblLadrLine1.setValue(customerAddress.getLine1());
            	incPAView$lblLadrLine2.setValue(customerAddress.getLine2());
            	incPAView$lblLadrLine3.setValue(customerAddress.getLine3());
            	incPAView$lblLadrLine4.setValue(customerAddress.getLine4());
            	// With a null country code, the country label keeps its previous value instead of
            	// being cleared.
            	if(customerAddress.getCountry() != null){
            		incPAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
            	}
            	incPAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
            	incPAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
            	incPAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
            }
            if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
            	incPAView$lblHadrLine1.setValue(customerAddress.getLine1());
            	incPAView$lblHadrLine2.setValue(customerAddress.getLine2());
            	incPAView$lblHadrLine3.setValue(customerAddress.getLine3());
            	incPAView$lblHadrLine4.setValue(customerAddress.getLine4());
            	if(customerAddress.getCountry() != null){
            		incPAView$lblHadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
            	}
            	incPAView$lblHadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
            	incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity()));
            	incPAView$lblHadrPostalCode.setValue(customerAddress.getPostalCode());
            }
            if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
            	incPAView$lblMadrLine1.setValue(customerAddress.getLine1());
            	incPAView$lblMadrLine2.setValue(customerAddress.getLine2());
            	incPAView$lblMadrLine3.setValue(customerAddress.getLine3());
            	incPAView$lblMadrLine4.setValue(customerAddress.getLine4());
            	if(customerAddress.getCountry() != null){
            		incPAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
            	}
            	incPAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
            	incPAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
            	incPAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
            }
        }
	}
	/**
	 * Only contacts of type CUSTOMER_CONTACT fill the contact labels, and a later matching contact
	 * overwrites an earlier one. Contacts of other types are skipped. The employment fields are
	 * read from the customer record after the loop, so they are set even when no contact matches.
	 */
	@SuppressWarnings("deprecation")
	private void initContact(LeadCustomer customer){
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
				.getDateFormat());
		
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
        Iterator<CustomerContact> iterator = customerContacts.iterator();
        while (iterator.hasNext()) {
        	CustomerContact customerContact = iterator.next();
            // The contact type is unboxed with shortValue, so a contact with no type throws before
            // the comparison.
            if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue()) {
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
    	// The employment status is converted with fromInt, and the enum's value is then used as a
    	// foundation resource key to get the display text. A null status leaves the label unset.
    	if(customer.getEmployementStatus()!= null){
    		incPCView$lblEmployStatus.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus().shortValue()).getValue()));
    	}
        incPCView$lblOrgName.setValue(customer.getOrgName());
    	incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
    	incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
    	incPCView$lblIndustry.setValue(getLookupValue(customer.getIndustryType()));
    	// The employment date label is set only when a date exists; otherwise it keeps its page
    	// value.
    	if(customer.getEmploymentDate() != null){
    		incPCView$lblEmploymentDate.setValue(sdf.format(customer.getEmploymentDate()));
    	}
	}
	
	/**
	 * Wraps the beneficiary list in a fresh model and binds it with the beneficiary renderer, so
	 * the grid draws one row per entry. The model is kept in beneficiaryModelList.
	 */
	private void initBeneficiary(LeadCustomer customer){
		List<CustomerBeneficiary> customerBeneficiaryList = customer.getCustomerBeneficiaries();
		beneficiaryModelList = new ListModelList(customerBeneficiaryList);
		incPBView$grdCustomerBeneficiary.setModel(beneficiaryModelList);
		incPBView$grdCustomerBeneficiary.setRowRenderer(createBeneficiaryGridRowRenderer());
	}
	
	/**
	 * Binds the customer's identification entries to the proposed identification grid, one row per
	 * CustomerId through the identification renderer.
	 */
	private void initIdentification(LeadCustomer customer){
		List<CustomerId> customerIds = customer.getCustomerIds();
		identificationModelList = new ListModelList(customerIds);
		incPIView$grdIdentificationInformation.setModel(identificationModelList);
		incPIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}
	
	/**
	 * Binds the customer's documents to the proposed document grid, one row per CustomerDocument
	 * through the document renderer.
	 */
	private void initDocumentCompleteness(LeadCustomer customer){
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentModelList = new ListModelList(customerDocuments);
		incPDView$grdDocumentsInformation.setModel(documentModelList);
		incPDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	/**
	 * Same mapping as initGeneralInfo, but into the stored-value labels, with one difference. The
	 * selling agent code and display name come from looking up the record's selling agent id
	 * through getSellingAgentById, and they stay unset when that returns null.
	 */
	private void initOldGeneralInfo(LeadCustomer customer){
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
				.getDateFormat());
		
		incPGIView$lblCif2.setValue(customer.getProspectNo().toString());
		incPGIView$lblSalutation2.setValue(getLookupValue(customer.getSalutation()));
		incPGIView$lblFirstName2.setValue(customer.getFirstName());
		incPGIView$lblMiddleName2.setValue(customer.getMiddleName());
		incPGIView$lblLastName2.setValue(customer.getLastName());
		incPGIView$lblGender2.setValue(Gender.getGender(customer.getGender()).getValue());
		incPGIView$lblPlaceOfBirth2.setValue(customer.getBirthPlace());
		incPGIView$lblDateOfBirth2.setValue(sdf.format(customer.getBirthDate()));
		incPGIView$lblMaritalStatus2.setValue(getLookupValue(customer.getMaritalStatus()));
		incPGIView$lblSpouseName2.setValue(customer.getSpouseName());
		if(customer.getSpouseDateOfBirth() != null){
			incPGIView$lblSpouseDateBirth2.setValue(sdf.format(customer.getSpouseDateOfBirth()));
		}
		incPGIView$lblEducationalBackground2.setValue(getLookupValue(customer.getEducationBackground()));
		incPGIView$lblReligion2.setValue(getLookupValue(customer.getReligion()));
		incPGIView$lblDescription2.setValue(customer.getDescription());
		incPGIView$lblMotherName2.setValue(customer.getMotherMaidenName());
		incPGIView$lblCitizenship2.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
		incPGIView$lblCustomerSegment2.setValue(getLookupValue(customer.getSegment()));
		Branch branch = getBranchById(customer.getBranchId());
		if(branch != null){
			incPGIView$lblBranchCode2.setValue(branch.getBranchCode());
			incPGIView$lblBranchName2.setValue(branch.getBranchName());
		}
		// A failed selling agent lookup returns null after opening the system-error page, so both
		// selling agent labels stay unset.
		SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
		if(sa != null){
			incPGIView$lblSellingAgentCode2.setValue(sa.getSellingAgentCode());
			incPGIView$lblSellingAgentName2.setValue(sa.getDisplayName());
		}
		Sales sales = getSalesById(customer.getSalesId());
		if(sales != null){
			incPGIView$lblRoCode2.setValue(sales.getSalesCode());
			incPGIView$lblRoName2.setValue(sales.getSalesName());
		}
		incPGIView$lblHoldMail2.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		incPGIView$lblNpwp2.setValue(customer.getTaxIdNo());
		incPGIView$lblInvPurpose2.setValue(getLookupValue(customer.getInvestmentPurpose()));
		incPGIView$lblSourceOfIncome2.setValue(getLookupValue(customer.getFundSource()));
		incPGIView$lblTotalIncomeAnnum2.setValue(getLookupValue(customer.getIncome()));
		incPGIView$lblInterest2.setValue(getInterest(customer));
		incPGIView$lblBECNumber2.setValue(customer.getCardNo());
	}
	
	/**
	 * Mirror of initAddress writing the stored-value address labels. It uses the same type
	 * matching, the same overwrite order for duplicate types, and the same country null guard.
	 */
	private void initOldAddress(LeadCustomer customer){
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
        Iterator<CustomerAddress> iterator = addressList.iterator();
        while (iterator.hasNext()) {
            CustomerAddress customerAddress = iterator.next();
            if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
            	incPAView$lblLadrLine12.setValue(customerAddress.getLine1());
            	incPAView$lblLadrLine22.setValue(customerAddress.getLine2());
            	incPAView$lblLadrLine32.setValue(customerAddress.getLine3());
            	incPAView$lblLadrLine42.setValue(customerAddress.getLine4());
            	if(customerAddress.getCountry() != null){
            		incPAView$lblLadrCountry2.setValue(getCountryByCode(customerAddress.getCountry()));
            	}
            	incPAView$lblLadrProvince2.setValue(getProvinceByCode(customerAddress.getProvince()));
            	incPAView$lblLadrCity2.setValue(getCityByCode(customerAddress.getCity()));
            	incPAView$lblLadrPostalCode2.setValue(customerAddress.getPostalCode());
            }
            if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
            	incPAView$lblHadrLine12.setValue(customerAddress.getLine1());
            	incPAView$lblHadrLine22.setValue(customerAddress.getLine2());
            	incPAView$lblHadrLine32.setValue(customerAddress.getLine3());
            	incPAView$lblHadrLine42.setValue(customerAddress.getLine4());
            	if(customerAddress.getCountry() != null){
            		incPAView$lblHadrCountry2.setValue(getCountryByCode(customerAddress.getCountry()));
            	}
            	incPAView$lblHadrProvince2.setValue(getProvinceByCode(customerAddress.getProvince()));
            	incPAView$lblHadrCity2.setValue(getCityByCode(customerAddress.getCity()));
            	incPAView$lblHadrPostalCode2.setValue(customerAddress.getPostalCode());
            }
            if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
            	incPAView$lblMadrLine12.setValue(customerAddress.getLine1());
            	incPAView$lblMadrLine22.setValue(customerAddress.getLine2());
            	incPAView$lblMadrLine32.setValue(customerAddress.getLine3());
            	incPAView$lblMadrLine42.setValue(customerAddress.getLine4());
            	if(customerAddress.getCountry() != null){
            		incPAView$lblMadrCountry2.setValue(getCountryByCode(customerAddress.getCountry()));
            	}
            	incPAView$lblMadrProvince2.setValue(getProvinceByCode(customerAddress.getProvince()));
            	incPAView$lblMadrCity2.setValue(getCityByCode(customerAddress.getCity()));
            	incPAView$lblMadrPostalCode2.setValue(customerAddress.getPostalCode());
            }
        }
	}
	
	/**
	 * Mirror of initContact for the stored-value contact labels. Only CUSTOMER_CONTACT entries are
	 * used, and the employment fields are taken from the stored record.
	 */
	@SuppressWarnings("deprecation")
	private void initOldContact(LeadCustomer customer){
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
				.getDateFormat());
		
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
        Iterator<CustomerContact> iterator = customerContacts.iterator();
        while (iterator.hasNext()) {
        	CustomerContact customerContact = iterator.next();
            if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue()) {
            	incPCView$lblResidentContactNo2.setValue(customerContact.getResidentPhoneNo());
            	incPCView$lblPreferContact2.setValue(getLookupValue(customerContact.getPreferredContact()));
            	incPCView$lblMobileContactNo2.setValue(customerContact.getMobilePhoneNo());
            	incPCView$lblContactTime2.setValue(getLookupValue(customerContact.getPreferredContactTime()));
            	incPCView$lblOfficeContactNo2.setValue(customerContact.getOfficePhoneNo());
            	incPCView$lblContactLanguage2.setValue(getLookupValue(customerContact.getPreferredLanguage()));
            	incPCView$lblFaxNo2.setValue(customerContact.getFaxNo());
            	incPCView$lblPreferMedia2.setValue(getLookupValue(customerContact.getPreferredContactMedia()));
            	incPCView$lblEmail2.setValue(customerContact.getEmailAddress());
            	incPCView$lblPreferEvent2.setValue(getLookupValue(customerContact.getPreferredContactEvent()));
            }
        }
    	if(customer.getEmployementStatus()!= null){
    		incPCView$lblEmployStatus2.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus().shortValue()).getValue()));
    	}
        incPCView$lblOrgName2.setValue(customer.getOrgName());
    	incPCView$lblJobTitle2.setValue(getLookupValue(customer.getJobTitle()));
    	incPCView$lblProfession2.setValue(getLookupValue(customer.getProfession()));
    	incPCView$lblIndustry2.setValue(getLookupValue(customer.getIndustryType()));
    	if(customer.getEmploymentDate() != null){
    		incPCView$lblEmploymentDate2.setValue(sdf.format(customer.getEmploymentDate()));
    	}
	}
	
	/**
	 * Binds the stored beneficiaries to the second grid through the same renderer factory, so both
	 * grids show the same columns in the same order.
	 */
	private void initOldBeneficiary(LeadCustomer customer){
		List<CustomerBeneficiary> customerBeneficiaryList = customer.getCustomerBeneficiaries();
		beneficiaryModelList2 = new ListModelList(customerBeneficiaryList);
		incPBView$grdCustomerBeneficiary2.setModel(beneficiaryModelList2);
		incPBView$grdCustomerBeneficiary2.setRowRenderer(createBeneficiaryGridRowRenderer());
	}
	
	/**
	 * Binds the stored identification entries to the second identification grid with the shared
	 * identification renderer.
	 */
	private void initOldIdentification(LeadCustomer customer){
		List<CustomerId> customerIds = customer.getCustomerIds();
		identificationModelList2 = new ListModelList(customerIds);
		incPIView$grdIdentificationInformation2.setModel(identificationModelList2);
		incPIView$grdIdentificationInformation2.setRowRenderer(createIdentificationGridRowRenderer());
	}
	
	/**
	 * Declared with the Customer type because it only needs getCustomerDocuments. The LeadCustomer
	 * passed from doAfterCompose is accepted, so LeadCustomer is a Customer.
	 */
	private void initOldDocumentCompleteness(Customer customer){
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentModelList2 = new ListModelList(customerDocuments);
		incPDView$grdDocumentsInformation2.setModel(documentModelList2);
		incPDView$grdDocumentsInformation2.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	/**
	 * Goes back to the summary window held by the parent approval window, passing this window as
	 * the one being left. It depends on parent having been set during doAfterCompose.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(),
				winCommonLeadCustomerPersonalTabApprovalEditDetail);
	}
	
	/**
	 * Runs when the user confirms the dialog opened by the Approve or Reject handler, with the map
	 * those handlers built. Each branch builds a notification map holding the parent's create page
	 * as zul and a title. It then re-deserializes the pending customer for its first name, calls
	 * the engine, and navigates to the notification page. An error ReturnCode becomes a message
	 * from its code, with the module and first name as arguments. A DraritorException becomes a
	 * message from its code with no arguments. Without AVM data, nothing is called and there is no
	 * navigation.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The two click handlers here store Approve or Reject under this key. A map without the
		// key would make the equals call below throw a NullPointerException.
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.leadcustomer.personal.approvenotifytitle"));
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				LeadCustomerEngine leadCustomerEngine = (LeadCustomerEngine) ContextHelper
						.getApplicationContext()
						.getBean("LeadCustomerEngine");
				LeadCustomer customer = (LeadCustomer) Serialization
						.deserializedObject(avmData.getSerializedData());
				try {
					// Hands the whole AVM data to the engine for authorization; the returned code
					// chooses between the success message and a coded error message.
					ReturnCode returnCode = leadCustomerEngine
							.authorizeLeadCustomer(avmData);
					if (!returnCode.isError()) {
						// The success text fills its three placeholders with the command
						// description for the transaction type, the module name and the customer's
						// first name.
						args2.put("Notification", CommonFns.getLabel(
								"msg.common.approvesuccess", new Object[] { TransactionType
										.getCommandDescription(
												avmData.getTrxType()),
										MODULE_NAME, customer.getFirstName() }));
					} else {
						args2.put("Notification", MessageHelper.getMessage(
								returnCode.getCode(), new Object[] { MODULE_NAME, customer.getFirstName() }));
					}
				} catch (DraritorException e) {
					// Engine exceptions bypass the ReturnCode path and build the message from the
					// exception's code alone, with no placeholders filled.
					args2.put("Notification", MessageHelper.getMessage(e
							.getCode(), new Object[0]));
				}
				// Reached whether the engine call succeeded, returned an error code or threw a
				// DraritorException, so the user sees the notification page in each of those
				// cases.
				navigateTo(
						ResourceHelper.getFoundationResource("zul.notify"),
						args2, winCommonLeadCustomerPersonalTabApprovalEditDetail);
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.leadcustomer.personal.rejectnotifytitle"));
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				LeadCustomerEngine leadCustomerEngine = (LeadCustomerEngine) ContextHelper
						.getApplicationContext()
						.getBean("LeadCustomerEngine");
				LeadCustomer customer = (LeadCustomer) Serialization
						.deserializedObject(avmData.getSerializedData());
				try {
					// Rejection passes the AVM data, the approver's note and the deserialized
					// customer. The note was checked for emptiness by doValidate before the dialog
					// opened.
					ReturnCode returnCode = leadCustomerEngine
							.rejectLeadCustomer(avmData, txtRejectionNote.getValue(), customer);
					if (!returnCode.isError()) {
						args2.put("Notification", CommonFns.getLabel(
								"msg.common.rejectsuccess", new Object[] { TransactionType
										.getCommandDescription(
												avmData.getTrxType()),
										MODULE_NAME, customer.getFirstName() }));
					} else {
						// An error code from rejection is turned into a message with the same two
						// arguments as in the approve branch.
						args2.put("Notification", MessageHelper.getMessage(
								returnCode.getCode(), new Object[] { MODULE_NAME, customer.getFirstName() }));
					}
				} catch (DraritorException e) {
					args2.put("Notification", MessageHelper.getMessage(e
							.getCode(), new Object[0]));
				}
				// As with approval, navigation to the notification page follows every handled
				// outcome of the reject call.
				navigateTo(
						ResourceHelper.getFoundationResource("zul.notify"),
						args2, winCommonLeadCustomerPersonalTabApprovalEditDetail);
			}
		}
	}
	
	/**
	 * Approval needs no input, so the confirm dialog opens at once with Approve stored under the
	 * Action key for confirmDialogDoYes.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * Returns false when ComponentValidation reports the rejection note as empty; it receives the
	 * error label along with the textbox. Returns true otherwise.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Rejection reaches the confirm dialog only when doValidate passes. With an empty note, no
	 * dialog opens and confirmDialogDoYes is never reached.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
	
	/**
	 * Turns a lookup detail id into its display value, fetching the lookupEngine bean on every
	 * call. It returns the empty string when no detail is found or when the load throws a
	 * DraritorException, which is logged. Otherwise it returns whatever value the detail holds.
	 * The three row renderers call it for their type columns.
	 */
	public String getLookupValue(UUID lookupDetailId) {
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
		log.debug("lookupValue : " + lookupValue);
		return lookupValue;
	}

	/**
	 * Builds a comma-separated list of the customer's interests, sorted by getIntCustId. An entry
	 * with an interest type shows that type's lookup value, and an entry without one shows its
	 * free-text other value. Example with three interests: i runs 1, 2, 3 against size 3, so a
	 * separator follows only the first two, giving "A, B, C". An empty list gives the empty
	 * string.
	 */
	private String getInterest(LeadCustomer customer) {
		StringBuffer sb = new StringBuffer();
		int i = 1;
		List<CustomerInterest> interests = customer.getCustomerInterests();
		int size = interests.size();
		// Collections.sort reorders the list returned by getCustomerInterests in place. A null
		// intCustId on the first argument of compare would throw a NullPointerException.
		Collections.sort(interests, new SerializableComparator<CustomerInterest>() {
			private static final long serialVersionUID = -9148253850055948669L;
			@Override
			public int compare(CustomerInterest first, CustomerInterest second) {
				return first.getIntCustId().compareTo(second.getIntCustId());
			}
		});
		for (CustomerInterest interest : interests) {
			if (interest.getInterestType() != null) {
				sb.append(getLookupValue(interest.getInterestType()));
			} else {
				// With no interest type, the other value is appended as is; a null other value
				// appends the text "null", as StringBuffer does.
				sb.append(interest.getOtherValue());
			}
			// i counts entries from 1, so i < size is true for every entry but the last, and no
			// trailing separator is left.
			if (i < size) {
				sb.append(", ");
			}
			i++;
		}

		return sb.toString();
	}
	
	/**
	 * Resolves a country code to its short name. On a DraritorException, it navigates to the
	 * notification page with a system-error title and the exception's coded message, then returns
	 * null. A country that is not found also gives null. The navigation happens while the screen
	 * is still being filled, and the calling init method continues afterwards. Callers check the
	 * code for null before calling, unlike the province and city helpers, which check inside.
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e
					.getCode(), new Object[0]));
			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabApprovalEditDetail);
		}
		if (country != null)
			return country.getShortName();
		return null;
	}

	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// A null province code returns before any lookup, so the label receives null and no error
		// page opens.
		if (provinceCode == null)
            return null;
		State state = null;
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e
					.getCode(), new Object[0]));
			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabApprovalEditDetail);
		}
		if (state != null)
			return state.getStateName();
		return null;
	}

	/**
	 * Resolves a city code to its name with the same null guard, error navigation and null result
	 * as getProvinceByCode.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		if (cityCode == null)
            return null;
		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e
					.getCode(), new Object[0]));
			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabApprovalEditDetail);
		}
		if (city != null)
			return city.getCityName();
		return null;
	}
	
	/**
	 * Returns the branch for an id, or null after logging and opening the system-error
	 * notification when the lookup throws. The id is passed to the engine without a null check, so
	 * a null id's outcome depends on the engine.
	 */
	private Branch getBranchById(UUID branchId){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Branch branch = null;
		try {
			branch = referenceLookupEngine.getBranchById(branchId);
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(
					e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabApprovalEditDetail);
		}
		return branch;
	}
	
	/**
	 * Returns the sales record for an id, with the same logging, system-error navigation and null
	 * result on failure as getBranchById.
	 */
	private Sales getSalesById(UUID salesId){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Sales sales = null;
		try {
			sales = referenceLookupEngine.getSalesById(salesId);
		} catch (DraritorException e) {
			log.error(e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(
					e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabApprovalEditDetail);
		}
		return sales;
	}
	
	/**
	 * Factory for the beneficiary row renderer, shared by the proposed and stored grids. Each row
	 * gets three labels in order: the name, the beneficiary type's lookup value, and the formatted
	 * birth date or empty text when no date is set. As an anonymous inner class, the renderer
	 * keeps a reference to this composer, which it needs for getLookupValue.
	 */
	protected SerializableRowRenderer createBeneficiaryGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2381843669415791223L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerBeneficiary) data);
			}

			private void renderDataRow(Row row,
					CustomerBeneficiary customerBeneficiary) {
				// A new formatter is built for each rendered row, using the same date pattern as
				// the general labels.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
						.getDateFormat());

				new Label(customerBeneficiary.getBeneficiaryName())
						.setParent(row);
				new Label(getLookupValue(customerBeneficiary
						.getBeneficiaryType())).setParent(row);
				if (customerBeneficiary.getBirthDate() != null) {
					new Label(sdf.format(customerBeneficiary.getBirthDate()))
							.setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}
	
	/**
	 * Factory for the identification row renderer. Each row gets four labels: the id number, the
	 * owner name, the id type's lookup value, and the issued date or empty text. The shared
	 * instance pattern makes both identification grids show the same column order.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5511695662556373293L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row,
					CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
						.getDateFormat());

				new Label(customerId.getIdNumber())
						.setParent(row);
				new Label(customerId.getIdOwnerName())
				.setParent(row);
				new Label(getLookupValue(customerId
						.getIdType())).setParent(row);
				if (customerId.getIssuedDate() != null) {
					new Label(sdf.format(customerId.getIssuedDate()))
							.setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}
	
	/**
	 * Factory for the document row renderer. Each row gets four labels: the document number, the
	 * document name, the type's lookup value, and the issued date or an empty label.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1857222006145907679L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row,
					CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
						.getDateFormat());

				new Label(customerDocument.getDocumentNo())
						.setParent(row);
				new Label(customerDocument.getDocumentName())
						.setParent(row);
				new Label(getLookupValue(customerDocument
						.getDocumentType())).setParent(row);
				if (customerDocument.getIssuedDate() != null) {
					new Label(sdf.format(customerDocument.getIssuedDate()))
							.setParent(row);
				} else {
					// Uses the no-argument Label for a missing issue date, where the other two
					// renderers pass an empty string.
					new Label().setParent(row);
				}
			}
		};
	}
	
	/**
	 * Hides each stored-value label whose text equals its proposed counterpart, leaving only
	 * differing values visible. A pair is compared only when both values are non-null; a pair with
	 * a null side stays visible. Grids are not compared. Example: a proposed first name "AB" with
	 * a stored "AB" hides the stored label. "AB" against "ABC" leaves it showing, in red after
	 * initStyle.
	 */
	@SuppressWarnings("deprecation")
	private void initVisibility() {
		log.debug("initVisibility");
		// General Information
		if (incPGIView$lblCif.getValue() != null && incPGIView$lblCif2.getValue() != null) {
			// The comparison is an exact String.equals, so any difference in case or spacing
			// counts as a change and keeps the stored label visible.
			if (incPGIView$lblCif.getValue().equals(incPGIView$lblCif2.getValue())) {
				incPGIView$lblCif2.setVisible(false);
			}
		}
		if (incPGIView$lblSalutation.getValue() != null && incPGIView$lblSalutation2.getValue() != null) {
			if (incPGIView$lblSalutation.getValue().equals(incPGIView$lblSalutation2.getValue())) {
				incPGIView$lblSalutation2.setVisible(false);
			}
		}
		if (incPGIView$lblFirstName.getValue() != null && incPGIView$lblFirstName2.getValue() != null) {
			if (incPGIView$lblFirstName.getValue().equals(incPGIView$lblFirstName2.getValue())) {
				incPGIView$lblFirstName2.setVisible(false);
			}
		}
		if (incPGIView$lblMiddleName.getValue() != null && incPGIView$lblMiddleName2.getValue() != null) {
			if (incPGIView$lblMiddleName.getValue().equals(incPGIView$lblMiddleName2.getValue())) {
				incPGIView$lblMiddleName2.setVisible(false);
			}
		}
		if (incPGIView$lblLastName.getValue() != null && incPGIView$lblLastName2.getValue() != null) {
			if (incPGIView$lblLastName.getValue().equals(incPGIView$lblLastName2.getValue())) {
				incPGIView$lblLastName2.setVisible(false);
			}
		}
		if (incPGIView$lblGender.getValue() != null && incPGIView$lblGender2.getValue() != null) {
			if (incPGIView$lblGender.getValue().equals(incPGIView$lblGender2.getValue())) {
				incPGIView$lblGender2.setVisible(false);
			}
		}
		if (incPGIView$lblPlaceOfBirth.getValue() != null && incPGIView$lblPlaceOfBirth2.getValue() != null) {
			if (incPGIView$lblPlaceOfBirth.getValue().equals(incPGIView$lblPlaceOfBirth2.getValue())) {
				incPGIView$lblPlaceOfBirth2.setVisible(false);
			}
		}
		if (incPGIView$lblDateOfBirth.getValue() != null && incPGIView$lblDateOfBirth2.getValue() != null) {
			if (incPGIView$lblDateOfBirth.getValue().equals(incPGIView$lblDateOfBirth2.getValue())) {
				incPGIView$lblDateOfBirth2.setVisible(false);
			}
		}
		if (incPGIView$lblMaritalStatus.getValue() != null && incPGIView$lblMaritalStatus2.getValue() != null) {
			if (incPGIView$lblMaritalStatus.getValue().equals(incPGIView$lblMaritalStatus2.getValue())) {
				incPGIView$lblMaritalStatus2.setVisible(false);
			}
		}
		if (incPGIView$lblSpouseName.getValue() != null && incPGIView$lblSpouseName2.getValue() != null) {
			if (incPGIView$lblSpouseName.getValue().equals(incPGIView$lblSpouseName2.getValue())) {
				incPGIView$lblSpouseName2.setVisible(false);
			}
		}
		if (incPGIView$lblSpouseDateBirth.getValue() != null && incPGIView$lblSpouseDateBirth2.getValue() != null) {
			if (incPGIView$lblSpouseDateBirth.getValue().equals(incPGIView$lblSpouseDateBirth2.getValue())) {
				incPGIView$lblSpouseDateBirth2.setVisible(false);
			}
		}
		if (incPGIView$lblEducationalBackground.getValue() != null
				&& incPGIView$lblEducationalBackground2.getValue() != null) {
			if (incPGIView$lblEducationalBackground.getValue().equals(
					incPGIView$lblEducationalBackground2.getValue())) {
				incPGIView$lblEducationalBackground2.setVisible(false);
			}
		}
		if (incPGIView$lblReligion.getValue() != null && incPGIView$lblReligion2.getValue() != null) {
			if (incPGIView$lblReligion.getValue().equals(incPGIView$lblReligion2.getValue())) {
				incPGIView$lblReligion2.setVisible(false);
			}
		}
		if (incPGIView$lblDescription.getValue() != null && incPGIView$lblDescription2.getValue() != null) {
			if (incPGIView$lblDescription.getValue().equals(incPGIView$lblDescription2.getValue())) {
				incPGIView$lblDescription2.setVisible(false);
			}
		}
		if (incPGIView$lblMotherName.getValue() != null && incPGIView$lblMotherName2.getValue() != null) {
			if (incPGIView$lblMotherName.getValue().equals(incPGIView$lblMotherName2.getValue())) {
				incPGIView$lblMotherName2.setVisible(false);
			}
		}
		if (incPGIView$lblCitizenship.getValue() != null && incPGIView$lblCitizenship2.getValue() != null) {
			if (incPGIView$lblCitizenship.getValue().equals(incPGIView$lblCitizenship2.getValue())) {
				incPGIView$lblCitizenship2.setVisible(false);
			}
		}
		if (incPGIView$lblCustomerSegment.getValue() != null && incPGIView$lblCustomerSegment2.getValue() != null) {
			if (incPGIView$lblCustomerSegment.getValue().equals(incPGIView$lblCustomerSegment2.getValue())) {
				incPGIView$lblCustomerSegment2.setVisible(false);
			}
		}
		if (incPGIView$lblBranchCode.getValue() != null && incPGIView$lblBranchCode2.getValue() != null) {
			if (incPGIView$lblBranchCode.getValue().equals(incPGIView$lblBranchCode2.getValue())) {
				incPGIView$lblBranchCode2.setVisible(false);
			}
		}
		if (incPGIView$lblBranchName.getValue() != null && incPGIView$lblBranchName2.getValue() != null) {
			if (incPGIView$lblBranchName.getValue().equals(incPGIView$lblBranchName2.getValue())) {
				incPGIView$lblBranchName2.setVisible(false);
			}
		}
		if (incPGIView$lblSellingAgentCode.getValue() != null && incPGIView$lblSellingAgentCode2.getValue() != null) {
			if (incPGIView$lblSellingAgentCode.getValue().equals(incPGIView$lblSellingAgentCode2.getValue())) {
				incPGIView$lblSellingAgentCode2.setVisible(false);
			}
		}
		if (incPGIView$lblSellingAgentName.getValue() != null && incPGIView$lblSellingAgentName2.getValue() != null) {
			if (incPGIView$lblSellingAgentName.getValue().equals(incPGIView$lblSellingAgentName2.getValue())) {
				incPGIView$lblSellingAgentName2.setVisible(false);
			}
		}
		if (incPGIView$lblRoCode.getValue() != null && incPGIView$lblRoCode2.getValue() != null) {
			if (incPGIView$lblRoCode.getValue().equals(incPGIView$lblRoCode2.getValue())) {
				incPGIView$lblRoCode2.setVisible(false);
			}
		}
		if (incPGIView$lblRoName.getValue() != null && incPGIView$lblRoName2.getValue() != null) {
			if (incPGIView$lblRoName.getValue().equals(incPGIView$lblRoName2.getValue())) {
				incPGIView$lblRoName2.setVisible(false);
			}
		}
		if (incPGIView$lblHoldMail.getValue() != null && incPGIView$lblHoldMail2.getValue() != null) {
			if (incPGIView$lblHoldMail.getValue().equals(incPGIView$lblHoldMail2.getValue())) {
				incPGIView$lblHoldMail2.setVisible(false);
			}
		}
		if (incPGIView$lblNpwp.getValue() != null && incPGIView$lblNpwp2.getValue() != null) {
			if (incPGIView$lblNpwp.getValue().equals(incPGIView$lblNpwp2.getValue())) {
				incPGIView$lblNpwp2.setVisible(false);
			}
		}
		if (incPGIView$lblInvPurpose.getValue() != null && incPGIView$lblInvPurpose2.getValue() != null) {
			if (incPGIView$lblInvPurpose.getValue().equals(incPGIView$lblInvPurpose2.getValue())) {
				incPGIView$lblInvPurpose2.setVisible(false);
			}
		}
		if (incPGIView$lblSourceOfIncome.getValue() != null && incPGIView$lblSourceOfIncome2.getValue() != null) {
			if (incPGIView$lblSourceOfIncome.getValue().equals(incPGIView$lblSourceOfIncome2.getValue())) {
				incPGIView$lblSourceOfIncome2.setVisible(false);
			}
		}
		if (incPGIView$lblTotalIncomeAnnum.getValue() != null && incPGIView$lblTotalIncomeAnnum2.getValue() != null) {
			if (incPGIView$lblTotalIncomeAnnum.getValue().equals(incPGIView$lblTotalIncomeAnnum2.getValue())) {
				incPGIView$lblTotalIncomeAnnum2.setVisible(false);
			}
		}
		if (incPGIView$lblInterest.getValue() != null && incPGIView$lblInterest2.getValue() != null) {
			if (incPGIView$lblInterest.getValue().equals(incPGIView$lblInterest2.getValue())) {
				incPGIView$lblInterest2.setVisible(false);
			}
		}
		// address
		if (incPAView$lblLadrLine1.getValue() != null && incPAView$lblLadrLine12.getValue() != null) {
			// Address pairs follow the same rule. Country, province and city are compared as the
			// resolved names shown in the labels, not as codes.
			if (incPAView$lblLadrLine1.getValue().equals(incPAView$lblLadrLine12.getValue())) {
				incPAView$lblLadrLine12.setVisible(false);
			}
		}
		if (incPAView$lblLadrLine2.getValue() != null && incPAView$lblLadrLine22.getValue() != null) {
			if (incPAView$lblLadrLine2.getValue().equals(incPAView$lblLadrLine22.getValue())) {
				incPAView$lblLadrLine22.setVisible(false);
			}
		}
		if (incPAView$lblLadrLine3.getValue() != null && incPAView$lblLadrLine32.getValue() != null) {
			if (incPAView$lblLadrLine3.getValue().equals(incPAView$lblLadrLine32.getValue())) {
				incPAView$lblLadrLine32.setVisible(false);
			}
		}
		if (incPAView$lblLadrLine4.getValue() != null && incPAView$lblLadrLine42.getValue() != null) {
			if (incPAView$lblLadrLine4.getValue().equals(incPAView$lblLadrLine42.getValue())) {
				incPAView$lblLadrLine42.setVisible(false);
			}
		}
		if (incPAView$lblLadrCountry.getValue() != null && incPAView$lblLadrCountry2.getValue() != null) {
			if (incPAView$lblLadrCountry.getValue().equals(incPAView$lblLadrCountry2.getValue())) {
				incPAView$lblLadrCountry2.setVisible(false);
			}
		}
		if (incPAView$lblLadrProvince.getValue() != null && incPAView$lblLadrProvince2.getValue() != null) {
			if (incPAView$lblLadrProvince.getValue().equals(incPAView$lblLadrProvince2.getValue())) {
				incPAView$lblLadrProvince2.setVisible(false);
			}
		}
		if (incPAView$lblLadrCity.getValue() != null && incPAView$lblLadrCity2.getValue() != null) {
			if (incPAView$lblLadrCity.getValue().equals(incPAView$lblLadrCity2.getValue())) {
				incPAView$lblLadrCity2.setVisible(false);
			}
		}
		if (incPAView$lblLadrPostalCode.getValue() != null && incPAView$lblLadrPostalCode2.getValue() != null) {
			if (incPAView$lblLadrPostalCode.getValue().equals(incPAView$lblLadrPostalCode2.getValue())) {
				incPAView$lblLadrPostalCode2.setVisible(false);
			}
		}
		if (incPAView$lblHadrLine1.getValue() != null && incPAView$lblHadrLine12.getValue() != null) {
			if (incPAView$lblHadrLine1.getValue().equals(incPAView$lblHadrLine12.getValue())) {
				incPAView$lblHadrLine12.setVisible(false);
			}
		}
		if (incPAView$lblHadrLine2.getValue() != null && incPAView$lblHadrLine22.getValue() != null) {
			if (incPAView$lblHadrLine2.getValue().equals(incPAView$lblHadrLine22.getValue())) {
				incPAView$lblHadrLine22.setVisible(false);
			}
		}
		if (incPAView$lblHadrLine3.getValue() != null && incPAView$lblHadrLine32.getValue() != null) {
			if (incPAView$lblHadrLine3.getValue().equals(incPAView$lblHadrLine32.getValue())) {
				incPAView$lblHadrLine32.setVisible(false);
			}
		}
		if (incPAView$lblHadrLine4.getValue() != null && incPAView$lblHadrLine42.getValue() != null) {
			if (incPAView$lblHadrLine4.getValue().equals(incPAView$lblHadrLine42.getValue())) {
				incPAView$lblHadrLine42.setVisible(false);
			}
		}
		if (incPAView$lblHadrCountry.getValue() != null && incPAView$lblHadrCountry2.getValue() != null) {
			if (incPAView$lblHadrCountry.getValue().equals(incPAView$lblHadrCountry2.getValue())) {
				incPAView$lblHadrCountry2.setVisible(false);
			}
		}
		if (incPAView$lblHadrProvince.getValue() != null && incPAView$lblHadrProvince2.getValue() != null) {
			if (incPAView$lblHadrProvince.getValue().equals(incPAView$lblHadrProvince2.getValue())) {
				incPAView$lblHadrProvince2.setVisible(false);
			}
		}
		if (incPAView$lblHadrCity.getValue() != null && incPAView$lblHadrCity2.getValue() != null) {
			if (incPAView$lblHadrCity.getValue().equals(incPAView$lblHadrCity2.getValue())) {
				incPAView$lblHadrCity2.setVisible(false);
			}
		}
		if (incPAView$lblHadrPostalCode.getValue() != null && incPAView$lblHadrPostalCode2.getValue() != null) {
			if (incPAView$lblHadrPostalCode.getValue().equals(incPAView$lblHadrPostalCode2.getValue())) {
				incPAView$lblHadrPostalCode2.setVisible(false);
			}
		}
		if (incPAView$lblMadrLine1.getValue() != null && incPAView$lblMadrLine12.getValue() != null) {
			if (incPAView$lblMadrLine1.getValue().equals(incPAView$lblMadrLine12.getValue())) {
				incPAView$lblMadrLine12.setVisible(false);
			}
		}
		if (incPAView$lblMadrLine2.getValue() != null && incPAView$lblMadrLine22.getValue() != null) {
			if (incPAView$lblMadrLine2.getValue().equals(incPAView$lblMadrLine22.getValue())) {
				incPAView$lblMadrLine22.setVisible(false);
			}
		}
		if (incPAView$lblMadrLine3.getValue() != null && incPAView$lblMadrLine32.getValue() != null) {
			if (incPAView$lblMadrLine3.getValue().equals(incPAView$lblMadrLine32.getValue())) {
				incPAView$lblMadrLine32.setVisible(false);
			}
		}
		if (incPAView$lblMadrLine4.getValue() != null && incPAView$lblMadrLine42.getValue() != null) {
			if (incPAView$lblMadrLine4.getValue().equals(incPAView$lblMadrLine42.getValue())) {
				incPAView$lblMadrLine42.setVisible(false);
			}
		}
		if (incPAView$lblMadrCountry.getValue() != null && incPAView$lblMadrCountry2.getValue() != null) {
			if (incPAView$lblMadrCountry.getValue().equals(incPAView$lblMadrCountry2.getValue())) {
				incPAView$lblMadrCountry2.setVisible(false);
			}
		}
		if (incPAView$lblMadrProvince.getValue() != null && incPAView$lblMadrProvince2.getValue() != null) {
			if (incPAView$lblMadrProvince.getValue().equals(incPAView$lblMadrProvince2.getValue())) {
				incPAView$lblMadrProvince2.setVisible(false);
			}
		}
		if (incPAView$lblMadrCity.getValue() != null && incPAView$lblMadrCity2.getValue() != null) {
			if (incPAView$lblMadrCity.getValue().equals(incPAView$lblMadrCity2.getValue())) {
				incPAView$lblMadrCity2.setVisible(false);
			}
		}
		if (incPAView$lblMadrPostalCode.getValue() != null && incPAView$lblMadrPostalCode2.getValue() != null) {
			if (incPAView$lblMadrPostalCode.getValue().equals(incPAView$lblMadrPostalCode2.getValue())) {
				incPAView$lblMadrPostalCode2.setVisible(false);
			}
		}
		// Contact
		if (incPCView$lblResidentContactNo.getValue() != null && incPCView$lblResidentContactNo2.getValue() != null) {
			// Contact and employment pairs use the same rule. Dates are compared as formatted
			// text, so two dates that format alike count as equal.
			if (incPCView$lblResidentContactNo.getValue().equals(incPCView$lblResidentContactNo2.getValue())) {
				incPCView$lblResidentContactNo2.setVisible(false);
			}
		}
		if (incPCView$lblPreferContact.getValue() != null && incPCView$lblPreferContact2.getValue() != null) {
			if (incPCView$lblPreferContact.getValue().equals(incPCView$lblPreferContact2.getValue())) {
				incPCView$lblPreferContact2.setVisible(false);
			}
		}
		if (incPCView$lblMobileContactNo.getValue() != null && incPCView$lblMobileContactNo2.getValue() != null) {
			if (incPCView$lblMobileContactNo.getValue().equals(incPCView$lblMobileContactNo2.getValue())) {
				incPCView$lblMobileContactNo2.setVisible(false);
			}
		}
		if (incPCView$lblContactTime.getValue() != null && incPCView$lblContactTime2.getValue() != null) {
			if (incPCView$lblContactTime.getValue().equals(incPCView$lblContactTime2.getValue())) {
				incPCView$lblContactTime2.setVisible(false);
			}
		}
		if (incPCView$lblOfficeContactNo.getValue() != null && incPCView$lblOfficeContactNo2.getValue() != null) {
			if (incPCView$lblOfficeContactNo.getValue().equals(incPCView$lblOfficeContactNo2.getValue())) {
				incPCView$lblOfficeContactNo2.setVisible(false);
			}
		}
		if (incPCView$lblContactLanguage.getValue() != null && incPCView$lblContactLanguage2.getValue() != null) {
			if (incPCView$lblContactLanguage.getValue().equals(incPCView$lblContactLanguage2.getValue())) {
				incPCView$lblContactLanguage2.setVisible(false);
			}
		}
		if (incPCView$lblFaxNo.getValue() != null && incPCView$lblFaxNo2.getValue() != null) {
			if (incPCView$lblFaxNo.getValue().equals(incPCView$lblFaxNo2.getValue())) {
				incPCView$lblFaxNo2.setVisible(false);
			}
		}
		if (incPCView$lblPreferMedia.getValue() != null && incPCView$lblPreferMedia2.getValue() != null) {
			if (incPCView$lblPreferMedia.getValue().equals(incPCView$lblPreferMedia2.getValue())) {
				incPCView$lblPreferMedia2.setVisible(false);
			}
		}
		if (incPCView$lblEmail.getValue() != null && incPCView$lblEmail2.getValue() != null) {
			if (incPCView$lblEmail.getValue().equals(incPCView$lblEmail2.getValue())) {
				incPCView$lblEmail2.setVisible(false);
			}
		}
		if (incPCView$lblPreferEvent.getValue() != null && incPCView$lblPreferEvent2.getValue() != null) {
			if (incPCView$lblPreferEvent.getValue().equals(incPCView$lblPreferEvent2.getValue())) {
				incPCView$lblPreferEvent2.setVisible(false);
			}
		}
		if (incPCView$lblOrgName.getValue() != null && incPCView$lblOrgName2.getValue() != null) {
			if (incPCView$lblOrgName.getValue().equals(incPCView$lblOrgName2.getValue())) {
				incPCView$lblOrgName2.setVisible(false);
			}
		}
		if (incPCView$lblJobTitle.getValue() != null && incPCView$lblJobTitle2.getValue() != null) {
			if (incPCView$lblJobTitle.getValue().equals(incPCView$lblJobTitle2.getValue())) {
				incPCView$lblJobTitle2.setVisible(false);
			}
		}
		if (incPCView$lblProfession.getValue() != null && incPCView$lblProfession2.getValue() != null) {
			if (incPCView$lblProfession.getValue().equals(incPCView$lblProfession2.getValue())) {
				incPCView$lblProfession2.setVisible(false);
			}
		}
		if (incPCView$lblEmployStatus.getValue() != null && incPCView$lblEmployStatus2.getValue() != null) {
			if (incPCView$lblEmployStatus.getValue().equals(incPCView$lblEmployStatus2.getValue())) {
				incPCView$lblEmployStatus2.setVisible(false);
			}
		}
		if (incPCView$lblEmploymentDate.getValue() != null && incPCView$lblEmploymentDate2.getValue() != null) {
			if (incPCView$lblEmploymentDate.getValue().equals(
					incPCView$lblEmploymentDate2.getValue())) {
				incPCView$lblEmploymentDate2.setVisible(false);
			}
		}
		if (incPCView$lblIndustry.getValue() != null && incPCView$lblIndustry2.getValue() != null) {
			if (incPCView$lblIndustry.getValue().equals(incPCView$lblIndustry2.getValue())) {
				incPCView$lblIndustry2.setVisible(false);
			}
		}
		// The card number pair belongs to the general labels but is checked last, after the
		// contact section.
		if (incPGIView$lblBECNumber.getValue() != null && incPGIView$lblBECNumber2.getValue() != null) {
			if (incPGIView$lblBECNumber.getValue().equals(incPGIView$lblBECNumber2.getValue())) {
				incPGIView$lblBECNumber2.setVisible(false);
			}
		}
	}
	
	/**
	 * Sets the red style on every stored-value label, whether or not initVisibility hid it. Hidden
	 * labels carry the style but are not seen. The beneficiary, identification and document grids
	 * get no styling.
	 */
	private void initStyle() {
		// General Information
		incPGIView$lblCif2.setStyle(style);
		// Styling is applied label by label, so a stored label added to the page also needs a line
		// here to be coloured.
		incPGIView$lblSalutation2.setStyle(style);
		incPGIView$lblFirstName2.setStyle(style);
		incPGIView$lblMiddleName2.setStyle(style);
		incPGIView$lblLastName2.setStyle(style);
		incPGIView$lblGender2.setStyle(style);
		incPGIView$lblPlaceOfBirth2.setStyle(style);
		incPGIView$lblDateOfBirth2.setStyle(style);
		incPGIView$lblMaritalStatus2.setStyle(style);
		incPGIView$lblSpouseName2.setStyle(style);
		incPGIView$lblSpouseDateBirth2.setStyle(style);
		incPGIView$lblEducationalBackground2.setStyle(style);
		incPGIView$lblReligion2.setStyle(style);
		incPGIView$lblDescription2.setStyle(style);
		incPGIView$lblMotherName2.setStyle(style);
		incPGIView$lblCitizenship2.setStyle(style);
		incPGIView$lblCustomerSegment2.setStyle(style);
		incPGIView$lblBranchCode2.setStyle(style);
		incPGIView$lblBranchName2.setStyle(style);
		incPGIView$lblSellingAgentCode2.setStyle(style);
		incPGIView$lblSellingAgentName2.setStyle(style);
		incPGIView$lblRoCode2.setStyle(style);
		incPGIView$lblRoName2.setStyle(style);
		incPGIView$lblHoldMail2.setStyle(style);
		incPGIView$lblNpwp2.setStyle(style);
		incPGIView$lblInvPurpose2.setStyle(style);
		incPGIView$lblSourceOfIncome2.setStyle(style);
		incPGIView$lblTotalIncomeAnnum2.setStyle(style);
		incPGIView$lblInterest2.setStyle(style);
		incPGIView$lblBECNumber2.setStyle(style);
		// Address
		incPAView$lblLadrLine12.setStyle(style);
		// The address labels are styled in legal, home and mailing order, matching the pairs
		// compared in initVisibility.
		incPAView$lblLadrLine22.setStyle(style);
		incPAView$lblLadrLine32.setStyle(style);
		incPAView$lblLadrLine42.setStyle(style);
		incPAView$lblLadrCountry2.setStyle(style);
		incPAView$lblLadrProvince2.setStyle(style);
		incPAView$lblLadrCity2.setStyle(style);
		incPAView$lblLadrPostalCode2.setStyle(style);
		incPAView$lblHadrLine12.setStyle(style);
		incPAView$lblHadrLine22.setStyle(style);
		incPAView$lblHadrLine32.setStyle(style);
		incPAView$lblHadrLine42.setStyle(style);
		incPAView$lblHadrCountry2.setStyle(style);
		incPAView$lblHadrProvince2.setStyle(style);
		incPAView$lblHadrCity2.setStyle(style);
		incPAView$lblHadrPostalCode2.setStyle(style);
		incPAView$lblMadrLine12.setStyle(style);
		incPAView$lblMadrLine22.setStyle(style);
		incPAView$lblMadrLine32.setStyle(style);
		incPAView$lblMadrLine42.setStyle(style);
		incPAView$lblMadrCountry2.setStyle(style);
		incPAView$lblMadrProvince2.setStyle(style);
		incPAView$lblMadrCity2.setStyle(style);
		incPAView$lblMadrPostalCode2.setStyle(style);
		// Contact
		incPCView$lblResidentContactNo2.setStyle(style);
		// The contact and employment labels of the stored record are styled; the card number label
		// is handled with the general group above.
		incPCView$lblPreferContact2.setStyle(style);
		incPCView$lblMobileContactNo2.setStyle(style);
		incPCView$lblContactTime2.setStyle(style);
		incPCView$lblOfficeContactNo2.setStyle(style);
		incPCView$lblContactLanguage2.setStyle(style);
		incPCView$lblFaxNo2.setStyle(style);
		incPCView$lblPreferMedia2.setStyle(style);
		incPCView$lblEmail2.setStyle(style);
		incPCView$lblPreferEvent2.setStyle(style);
		incPCView$lblOrgName2.setStyle(style);
		incPCView$lblJobTitle2.setStyle(style);
		incPCView$lblProfession2.setStyle(style);
		incPCView$lblEmployStatus2.setStyle(style);
		incPCView$lblEmploymentDate2.setStyle(style);
		incPCView$lblIndustry2.setStyle(style);
	}
	
	/**
	 * Looks up a selling agent through the sellingAgentEngine bean; only initOldGeneralInfo uses
	 * it. A DraritorException is logged with its stack trace, the system-error notification page
	 * is opened, and null is returned, which the caller treats as no agent.
	 */
	private SellingAgent getSellingAgentById(UUID sellingAgentId) {
		SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper
				.getApplicationContext().getBean("sellingAgentEngine");
		SellingAgent sellingAgent = null;
		try {
			sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper
					.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winCommonLeadCustomerPersonalTabApprovalEditDetail);
		}
		return sellingAgent;
	}
}
