/*
 * Shows a read-only confirmation of a rejected corporate customer and lets the user resubmit it.
 * doAfterCompose registers this window with its parent window. It then fills the
 * general-information, identification, address, contact and document sections from the Customer in
 * the arg map. Last, it shows or hides the branch and selling-agent rows according to the
 * application-type system parameter. Stored ids and codes become display text through engines
 * fetched from the application context by bean name. Confirm passes the AVM data and customer to
 * the customer engine's resubmit, then either moves to a notification page or shows an inline
 * error; Back returns to the rejected edit page with the same arg.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.Domicile;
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
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * All input comes from the inherited arg map under three keys: "customer", "AVMData" and
 * "statementTypeLabel". Every section and the confirm step read "customer". Engines are looked up
 * by bean name on each call instead of being kept in fields.
 */
@SuppressWarnings("rawtypes")
public class FoundationCustomerCorporateRejectedCreateConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = 5197791903879554334L;

	/**
	 * Set in doAfterCompose by casting the confirm window's parent; onClick$btnConfirm later reads
	 * its create zul for the notification arguments.
	 */
	private AbstractMainWindowRejected parent;

	/**
	 * The window this composer is applied to. Every navigateTo call passes it as the window being
	 * left, and it is the owner of the authorized-person view.
	 */
	private Window winCommonCustomerCorporateTabConfirm;
	
	private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateRejectedCreateConfirmComposer.class);
	
	/**
	 * Key in arg for the AVMApplicationData. The confirm title choice and doResubmit both read it,
	 * and doResubmit hands it to the engine as found, null included.
	 */
	private static final String AVM_DATA = "AVMData";
	
	/* General Information Include */
	private Label incCGIView$lblCifBank;
	private Label incCGIView$lblSid;
	private Label incCGIView$lblCompanyName;
	private Label incCGIView$lblDomicile;
	private Label incCGIView$lblCustomerSegment;
	private Label incCGIView$lblBranchCode;
	private Label incCGIView$lblBranchName;
	private Label incCGIView$lblSellingAgentCode;
	private Label incCGIView$lblSellingAgentName;
	private Label incCGIView$lblRoCode;
	private Label incCGIView$lblRoName;
	private Label incCGIView$lblNpwp;
	private Label incCGIView$lblRegDateNpwp;
	private Label incCGIView$lblRiskProfile;
	private Label incCGIView$lblHoldMail;

	private Label incCGIView$lblCompanyCategory;
	private Label incCGIView$lblIndustryType;
	private Label incCGIView$lblCompanyType;
	private Label incCGIView$lblFundSource;
	private Label incCGIView$lblIncome;
	private Label incCGIView$lblInvestPurpose;
	private Label incCGIView$lblTaxRate;
	private Label incCGIView$lblSkdNumber;
	private Label incCGIView$lblExpiredDateSkd;
	private Label incCGIView$lblCompanyLocation;
	private Label incCGIView$lblEstablishmentDate;
	private Label incCGIView$lblArticleOfAssociation;
	private Label incCGIView$lblBussinessRegCertNo;
	private Label incCGIView$lblFIAssetFirstYear;
	private Label incCGIView$lblFIAssetSecondYear;
	private Label incCGIView$lblFIAssetThirdYear;
	private Label incCGIView$lblFIOperatingProfitFirstYear;
	private Label incCGIView$lblFIOperatingProfitSecondYear;
	private Label incCGIView$lblFIOperatingProfitThirdYear;
	private Label incCGIView$lblCoolingOffRight;
	private Label incCGIView$lblCountryOfNationality;
	private Label incCGIView$lblStatementType;

	/**
	 * Stays hidden until a resubmit fails. onClick$btnConfirm then makes it visible, scrolls to it
	 * and sets the message text.
	 */
	private Label errCommonError;
	/* End General Information Include */
	
	/* Identification Include */
	private ListModelList identificationModelList = new ListModelList(); 
	private Grid incCIView$grdIdentificationInformation;
	
	/* End Identification Include */
	
	/* Address Include */
	private Label incCAView$lblLadrLine1;
	private Label incCAView$lblLadrLine2;
	private Label incCAView$lblLadrLine3;
	private Label incCAView$lblLadrLine4;
	private Label incCAView$lblLadrCountry;
	private Label incCAView$lblLadrProvince;
	private Label incCAView$lblLadrCity;
	private Label incCAView$lblLadrPostalCode;
	private Label incCAView$lblLBusinessPhone;
	private Label incCAView$lblLEmailAddress;
	private Label incCAView$lblLFaxNumber;
	
	private Label incCAView$lblMadrLine1;
	private Label incCAView$lblMadrLine2;
	private Label incCAView$lblMadrLine3;
	private Label incCAView$lblMadrLine4;
	private Label incCAView$lblMadrCountry;
	private Label incCAView$lblMadrProvince;
	private Label incCAView$lblMadrCity;
	private Label incCAView$lblMadrPostalCode;
	/* End Address Include */
	
	/* Contacts Include */
	private ListModelList authorizedModelList = new ListModelList();
	private ListModelList contactModelList = new ListModelList();
	private Grid incCAPView$grdAuthPerson; 
	
	private Grid incCAPView$grdContacts; 
	
	/* End Contacts Include */
	
	/* Document Completeness Include */
	private ListModelList documentModelList = new ListModelList(); 
	private Grid incCDView$grdDocumentsInformation;

	/* End Document Completeness Include */
	private short appType;
	
	/**
	 * applyConditionalAttribute switches these seven rows as a group. The branch, RO and hold-mail
	 * rows are shown exactly when the two selling-agent rows are hidden, and the reverse.
	 */
	private Row incCGIView$rowSellingAgentCode;
	private Row incCGIView$rowSellingAgentName;
	private Row incCGIView$rowBranchCode;
	private Row incCGIView$rowBranchName;
	private Row incCGIView$rowROCode;
	private Row incCGIView$rowROName;
	private Row incCGIView$rowHoldMail;
	
	/**
	 * super.doAfterCompose runs first. Next the window is registered with the parent, before any
	 * customer data is touched. With no customer in arg, only that registration happens and every
	 * section keeps its page defaults.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);	
		
		// The direct parent of the confirm window must be an AbstractMainWindowRejected; otherwise
		// the unchecked cast throws and composition stops.
		parent = (AbstractMainWindowRejected)winCommonCustomerCorporateTabConfirm.getParent();
		parent.setWinConfirm(winCommonCustomerCorporateTabConfirm);

		Customer customer = (Customer)arg.get("customer");
		if (customer != null) {
			initGeneralInfo(customer);
			initIdentification(customer);
			initAddress(customer);
			initContact(customer);
			initDocumentCompleteness(customer);
			
			// Runs only when a customer exists, although it depends only on the system parameter
			// and not on the customer.
			applyConditionalAttribute();
		}
	}
	
	/**
	 * SELLINGAGENT shows branch, RO and hold-mail rows and hides the selling-agent rows; CUSTODIAN
	 * does the reverse. Any other code leaves all seven rows as they are.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// The parameter value must parse as a short. A NumberFormatException or DraritorException
			// is only logged, and the rows keep the visibility the page declared.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if(appType==ApplicationType.SELLINGAGENT.getCode()){
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);	
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);	
				incCGIView$rowHoldMail.setVisible(true);
			} else if(appType==ApplicationType.CUSTODIAN.getCode()){
				incCGIView$rowSellingAgentCode.setVisible(true);
				incCGIView$rowSellingAgentName.setVisible(true);
				incCGIView$rowBranchCode.setVisible(false);	
				incCGIView$rowBranchName.setVisible(false);
				incCGIView$rowROCode.setVisible(false);
				incCGIView$rowROName.setVisible(false);
				incCGIView$rowHoldMail.setVisible(false);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(),e);
		} catch (DraritorException e) {
			log.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Plain strings go straight into labels, lookup ids go through getLookupValue, and dates use
	 * the pattern from FormatterUtil. Optional values are checked for null first, so their labels
	 * are left untouched when absent: dates, tax rate, risk profile, cooling-off flag and country.
	 * A DraritorException from the branch or sales lookup is not caught here and ends
	 * doAfterCompose early.
	 */
	private void initGeneralInfo(Customer customer) throws DraritorException{
		BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// One formatter serves all three date labels. It is created on each call, so no instance
		// is kept between renders.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		log.debug("cifBank : "+customer.getCifBank());
		incCGIView$lblCifBank.setValue(customer.getCifBank());
		incCGIView$lblSid.setValue(customer.getSid());
		incCGIView$lblCompanyName.setValue(customer.getCompanyName());
		// Domicile and hold mail are converted through their constant lookups with no null guard,
		// unlike the cooling-off flag below; the returned constant is dereferenced directly.
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());

		if(customer.getRegistrationDate() != null){
			incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));
		}
		if(customer.getRiskProfileId() != null) {
			incCGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));
		}
		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
		incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));
		incCGIView$lblIndustryType.setValue(getLookupValue(customer.getIndustryType()));
		incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));
		incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));
		incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
		incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
		
		if(customer.getTaxRate() != null){
			// toEngineeringString keeps any exponent a multiple of three. For example, 1.5E-7
			// prints as 150E-9, while an ordinary value such as 0.15 prints as 0.15.
			incCGIView$lblTaxRate.setValue(customer.getTaxRate().toEngineeringString());
		}
		incCGIView$lblSkdNumber.setValue(customer.getCodNo());
		
		if(customer.getCodExpiredDate() != null){
			incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer.getCodExpiredDate()));
		}
		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
		
		if(customer.getEstablishmentDate() != null){
			incCGIView$lblEstablishmentDate.setValue(sdf.format(customer.getEstablishmentDate()));
		}
		incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());
		incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));
		if (customer.getCoolingPeriodFlag() != null) {
			incCGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());
		}
		
		// A null branch leaves the code and name labels unchanged. A thrown DraritorException
		// stops the method here, so the labels after this point stay unset.
		Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());
		if(branch!=null){
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}
		
		// getSellingAgentById handles its own errors by opening the notification page and
		// returning null, so in that case this block is skipped.
		SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
		if(sa!=null){
			incCGIView$lblSellingAgentCode.setValue(sa.getSellingAgentCode());
			incCGIView$lblSellingAgentName.setValue(sa.getDisplayName());
		}
		
		// Unlike the selling agent, the sales lookup is not wrapped in a catch; its exception
		// propagates out of initGeneralInfo.
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if(sales!=null){
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
		}
		
		if(customer.getCountryCode() != null){
			incCGIView$lblCountryOfNationality.setValue(getCountryByCode(customer.getCountryCode()));
		}
		
		// The statement type comes from arg rather than from the customer; if the key is missing,
		// the label is set to null.
		String statementType = (String)arg.get("statementTypeLabel");
		incCGIView$lblStatementType.setValue(statementType);
	}
	
	/**
	 * Returns the score name, or an empty string when no score is found. Any exception, not only
	 * DraritorException, is logged and swallowed, so a failed lookup shows an empty risk profile
	 * instead of stopping the page.
	 */
	@SuppressWarnings("deprecation")
	private String getScoreDescription(UUID scoreId) {
		CustomerEngine customerEngine = (CustomerEngine)ContextHelper.getApplicationContext().getBean("customerEngine");
		String scoreDesc = "";
		
		Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			if(score != null){
				scoreDesc = score.getScoreName();
			}
		} catch (Exception e) {
			log.error(e);
		}
		return scoreDesc;
	}
	
	/**
	 * Wraps the customer's id list in a new model and installs the identification renderer, which
	 * builds one row per CustomerId.
	 */
	private void initIdentification(Customer customer){
		List<CustomerId> customerIds = customer.getCustomerIds(); 
		identificationModelList = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation.setModel(identificationModelList);
		incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}
	
	/**
	 * Scans every address and fills the legal or the mailing label set by comparing the type's
	 * short value with the AddressType codes. If two addresses share a type, the later one
	 * overwrites the earlier; a type matching neither code is ignored. Each address needs a
	 * non-null type, because shortValue is called on it.
	 */
	private void initAddress(Customer customer){
		List<CustomerAddress> addressList = customer.getCustomerAddresses();
		
		for (Iterator<CustomerAddress> iterator = addressList.iterator(); iterator.hasNext();) {
			CustomerAddress customerAddress = iterator.next();
			
			if(AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()){
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
				// The country, province and city helpers return null for a null code. They may
				// also open the notification page on an engine error while the loop carries on.
				incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
				incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
				incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
			}
			
			if(AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()){
				incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblMadrLine4.setValue(customerAddress.getLine4());
				incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				incCAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
			}
		}
	}
	
	/**
	 * Splits the contacts in one pass into ordinary contacts and authorized persons; a contact
	 * whose type matches neither code appears in neither grid. Each list is then bound to its own
	 * grid and renderer, and only the authorized grid makes names clickable.
	 */
	private void initContact(Customer customer){
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		
		List<CustomerContact> contactList = new ArrayList<>(); 
		
		List<CustomerContact> authorizedList = new ArrayList<>();
		
		for (CustomerContact customerContact : customerContacts) {
			log.debug("customerContact : "+customerContact.getContactType()+", "+customerContact.getContactId()+", "+customer.getCustomerId());
			if(CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue()){
				contactList.add(customerContact);
			}

			if(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact.getContactType().shortValue()){
				authorizedList.add(customerContact);	
			}
		}
		
		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList);
		incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());
		
		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList);
		incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
	}
	
	/**
	 * Binds the customer's documents to the document grid; each row gets a download link for the
	 * attached file.
	 */
	private void initDocumentCompleteness(Customer customer){
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}
	
	/**
	 * Returns to the rejected edit page and passes the same arg map, so that page receives the
	 * customer and AVM data it supplied.
	 */
	public void onClick$btnBack(Event e){  
		navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateRejectedEdit"), arg,winCommonCustomerCorporateTabConfirm);  
	}
	
	/**
	 * The notification arguments are prepared before the resubmit but are used only when it
	 * succeeds; the "zul" entry depends on the parent set in doAfterCompose.
	 */
	@SuppressWarnings("unused")
	public void onClick$btnConfirm (Event e) throws ParseException{
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		// The rejected edit page confirms here too: its resubmit ends on the edit notification.
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		// For example, AVM data whose transaction type equals UPDATE_CUSTOMER's code selects the
		// edit title; null AVM data or any other type selects the create title.
		args.put("title", CommonFns.getLabel(avmData != null && avmData.getTrxType() == TransactionType.UPDATE_CUSTOMER.getCode()
				? "lbl.foundation.customer.corporate.editnotificationtitle" : "lbl.foundation.customer.corporate.createnotificationtitle"));
		try {
			// A ReturnCode flagged as an error and a thrown DraritorException are reported the same
			// way, through the inline error label with "Customer" and the company name as message
			// arguments.
			ReturnCode result = doResubmit();
			if (!result.isError()) {
				// The success text names the company from the same customer object that was just
				// resubmitted.
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess",new Object[] {"Customer",((Customer)arg.get("customer")).getCompanyName()}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerCorporateTabConfirm);
			} else {
				// The label is made visible before the client scrolls to it, so the scroll targets
				// a shown component.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result.getCode(),
						new Object[] {"Customer",((Customer)arg.get("customer")).getCompanyName()}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(),new Object[] {"Customer",((Customer)arg.get("customer")).getCompanyName()}));
		}
	}
	
	
	/**
	 * Runs when the cancel confirmation is accepted. It closes the active window of the
	 * application desktop and ignores the arguments.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
    	((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	/**
	 * Only opens the cancel confirmation with no arguments; the window closes later, in
	 * confirmDialogDoYes, if the user accepts.
	 */
	public void onClick$btnCloseConfirm(Event e){
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"),null);
	}
	
	/**
	 * Passes the AVM data and customer from arg unchanged to the customer engine.
	 * onClick$btnConfirm interprets the returned ReturnCode and any DraritorException.
	 */
	public ReturnCode doResubmit() throws DraritorException{
		CustomerEngine customerEngine = (CustomerEngine)ContextHelper.getApplicationContext().getBean("customerEngine");
		Customer customer = (Customer)arg.get("customer");

		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		
		return customerEngine.resubmitCustomer(avmData, customer);
	}
	
	/**
	 * Each row gets five cells in this order: id number, owner name, id-type lookup value, issued
	 * date (or an empty label), and a download link.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8829485660994721499L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}
			private void renderDataRow(Row row, final CustomerId customerId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
					new Label(customerId.getIdNumber()).setParent(row);
					new Label(customerId.getIdOwnerName()).setParent(row);
					new Label(getLookupValue(customerId.getIdType())).setParent(row);
	
					// cek issued date undefined
					if(customerId.getIssuedDate() != null){
						new Label(sdf.format(customerId.getIssuedDate())).setParent(row);	
					} else {
						// The empty label keeps the cell count fixed, so the download link stays
						// in the fifth column when there is no issued date.
						new Label().setParent(row);
					}
					
					// The listener captures the CustomerId, so the file name and bytes are read
					// when the link is clicked rather than when the row is built.
					final A download = new A(CommonFns.getLabel("lbl.common.download"));
					download.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						
						private static final long serialVersionUID = -7708883310401236483L;

						@Override
						public void onEvent(Event event) throws InterruptedException {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								if(customerId.getUploadedFile()!=null&&customerId.getFileName()!=null){
									// The text after the last dot becomes the format. For
									// "scan.pdf", lastIndexOf gives 4 and substring(5) gives
									// "pdf"; a name with no dot gives -1, so substring(0) returns
									// the whole name.
									int indexFormat = customerId.getFileName().lastIndexOf(".");
									AMedia aMedia = new AMedia(customerId.getFileName(), customerId.getFileName().substring(indexFormat+1),"application/file",customerId.getUploadedFile());
									Filedownload.save(aMedia);	
								} else {
									// Missing bytes or a missing file name produce a warning box
									// instead of a download.
									Messagebox.show( "No File Attached", CommonFns.getLabel("common.warning"), 
											Messagebox.OK, Messagebox.EXCLAMATION);
								}
							}
						}
						
					});
					
					download.setParent(row);
				}
			};
	}
	
	/**
	 * Uses the same five-cell layout and download behaviour as the identification renderer,
	 * reading number, name, type, issued date and file from CustomerDocument.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3477474559585796029L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}
			
			private void renderDataRow(Row row, final CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
					new Label(customerDocument.getDocumentNo()).setParent(row);
					new Label(customerDocument.getDocumentName()).setParent(row);
					new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
	
					// cek issued date undefined
					if(customerDocument.getIssuedDate() != null){
						new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);	
					} else {
						new Label().setParent(row);
					}
					
					final A download = new A(CommonFns.getLabel("lbl.common.download"));
					download.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						
						private static final long serialVersionUID = -7708883310401236483L;

						@Override
						public void onEvent(Event event) throws InterruptedException {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// A download needs both the uploaded bytes and a file name;
								// otherwise the warning below is shown.
								if(customerDocument.getUploadedFile()!=null&&customerDocument.getFileName()!=null){
									int indexFormat = customerDocument.getFileName().lastIndexOf(".");
									AMedia aMedia = new AMedia(customerDocument.getFileName(), customerDocument.getFileName().substring(indexFormat+1),"application/file",customerDocument.getUploadedFile());
									Filedownload.save(aMedia);	
								} else {
									Messagebox.show( "No File Attached", CommonFns.getLabel("common.warning"), 
											Messagebox.OK, Messagebox.EXCLAMATION);
								}
							}
						}
						
					});
					
					download.setParent(row);
				}
			};
	}
	
	/**
	 * Three plain label cells per contact: first name, position and mobile phone, with no click
	 * behaviour.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 755313385143863064L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}
			
			private void renderDataRow(Row row, final CustomerContact customerContact) {
				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};
	}
	
	/**
	 * Uses the same three columns as the contact grid, except that the first name is a link that
	 * opens the authorized-person view.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7656241806433057667L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}
			
			private void renderDataRow(Row row, final CustomerContact customerContact) {
				A view = new  A(customerContact.getFirstName());
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 790595579705698884L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// The contact goes into the args map under "customer" and is also
							// passed directly to Search.viewAuthPerson, with the confirm window as
							// owner.
							Map<String,Object> args = new HashMap<String,Object>();
							args.put("customer", customerContact);
							Search.viewAuthPerson(winCommonCustomerCorporateTabConfirm,args,customerContact);
						}
					}
				});
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};
	}
	
	/**
	 * Resolves a lookup detail id to its value. A missing detail or a logged DraritorException
	 * both give an empty string, so neither path sets a label to null.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine)ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		LookupDetail lookupDetail = null;
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error("getLookupValue : ", e);
		}
		return lookupValue;
	}
	
	/**
	 * Returns the country short name. A null code, an unknown code or an engine error all give
	 * null. On an error the notification page opens with a system-error title, yet null still goes
	 * back to the caller, which keeps filling labels.
	 */
	public String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		if (countryCode == null)
			return null;
		Country country = null;
		
			try {
				country = referenceLookupEngine.getCountryByCode(countryCode);
			} catch (DraritorException e) {
				Map<String, Object> argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				argError.put("Notification",
						MessageHelper.getMessage(e.getCode(), new Object[] {}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,winCommonCustomerCorporateTabConfirm);
			}
		if (country != null) {
			return country.getShortName();
		} else {
			return null;
		}
	}
	
	public String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		// A null code returns null without querying the engine. A DraritorException opens the
		// notification page and then also returns null.
		if (provinceCode == null) {
			return null;
		}
		State state = null;
		try {


			// Province codes are resolved through the state lookup, and the label shows the state
			// name.
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,winCommonCustomerCorporateTabConfirm);
		}
		if (state != null) {
			return state.getStateName();
		} else {
			return null;
		}
	}
	
	public String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		// A null code returns null without querying the engine. A DraritorException opens the
		// notification page and then also returns null.
		if (cityCode == null) {
			return null;
		}
		City city = null;
		try {


			// An unknown city code gives null, the same as a missing code.
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,winCommonCustomerCorporateTabConfirm);
		}
		if (city != null) {
			return city.getCityName();
		} else {
			return null;
		}
	}
	
	/**
	 * Unlike the code-based lookups, this one has no null guard, so a null selling agent id goes
	 * to the engine as is. A DraritorException is logged, opens the notification page, and leads
	 * to a null return.
	 */
	private SellingAgent getSellingAgentById(UUID sellingAgentId){

		SellingAgentEngine sellingAgentEngine = (SellingAgentEngine)ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
		SellingAgent sellingAgent = null;
		try {
			sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);

		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,winCommonCustomerCorporateTabConfirm);
		}
		return sellingAgent;
	}
}
