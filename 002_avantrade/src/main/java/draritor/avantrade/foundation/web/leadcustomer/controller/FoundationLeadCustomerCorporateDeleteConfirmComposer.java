/*
 * Shows a read-only confirmation page for deleting one corporate lead customer, and then runs the
 * delete. On load, doAfterCompose fetches the customer by the UUID passed in arg. It fills the
 * general-info and address labels and binds the identification, document, contact and
 * authorized-person grids, each with its own row renderer. Last, it shows or hides rows according
 * to the application-type system parameter. The confirm button reloads the customer by the id held
 * in the customerId textbox and submits a delete transaction through the same engine, then either
 * opens a notification page or shows the error label. Back and close hand control to the parent
 * search window or the desktop.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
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
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer for the confirmation window; the label, grid and row fields are never assigned here and
 * are used without null checks, so their names must match components that exist on the page by the
 * time the init methods run.
 */
public class FoundationLeadCustomerCorporateDeleteConfirmComposer extends CommonComposer  {

	private static final Logger log 						= LogManager.getLogger(FoundationLeadCustomerCorporateDeleteConfirmComposer.class);
	/**
	 * Root window of this page: it is registered with the parent, is the owner for every
	 * navigateTo and backTo call, and is the anchor for the authorized-person popup.
	 */
	private Window winCommonLeadCustomerCorporateTabConfirm;
	/**
	 * Set in doAfterCompose from the window's parent, and needed later by btnBack (getWinSearch)
	 * and btnConfirm (getCreateZul).
	 */
	private AbstractMainWindowSearch parent;
	
	private static final long serialVersionUID 				= 1L;
	
	/**
	 * Read only by doDelete, which parses its text as a UUID; the UUID local in doAfterCompose has
	 * the same name and shadows this field there.
	 */
	private Textbox customerId;
	
	//Label GridCompanyGeneralInfo
	private Label incCGIView$lblCif;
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
	private Label incCGIView$lblHoldMail;
	private Label incCGIView$lblCompanyCategory;
	private Label incCGIView$lblIndustryType;
	private Label incCGIView$lblCompanyType;
	private Label incCGIView$lblFundSource;
	private Label incCGIView$lblInvestPurpose;
	private Label incCGIView$lblIncome;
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
	
	//Label GridCompanyAddress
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
	
	/**
	 * Error label that onClick$btnConfirm makes visible, scrolls to and fills with the formatted
	 * failure message.
	 */
	private Label errCommonError;
	
	//Identification Information
	private ListModelList 						identificationModelList 	= new ListModelList();
	private Grid 								incCIView$grdIdentificationInformation;
	
	//Document Completeness
	private ListModelList 						documentModelList 			= new ListModelList();
	private Grid 								incCDView$grdDocumentsInformation;
	
	//Authorized Person and Contacts
	private ListModelList						authorizedModelList 		= new ListModelList();
	private ListModelList						contactModelList 			= new ListModelList();
	private Grid								incCAPView$grdAuthPerson;
	private Grid								incCAPView$grdContacts;
	
	/**
	 * Holds the parsed APPLICATION_TYPE system parameter; it is written only by
	 * applyConditionalAttribute.
	 */
	private short appType;
	//rows	
	private Row	incCGIView$rowSellingAgentCode;
	private Row incCGIView$rowSellingAgentName;
	private Row	incCGIView$rowBranchCode;
	private Row	incCGIView$rowBranchName;
	private Row	incCGIView$rowROCode;
	private Row incCGIView$rowROName;
	private Row	incCGIView$rowHoldMail;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		LeadCustomerEngine customerEngine = (LeadCustomerEngine)ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
		// The cast requires the window to sit directly inside a
		// MainWinFundationLeadCustomerSearch; any other parent raises ClassCastException before
		// anything is shown.
		parent = (MainWinFundationLeadCustomerSearch) winCommonLeadCustomerCorporateTabConfirm.getParent();
		parent.setWinConfirm(winCommonLeadCustomerCorporateTabConfirm);
		
		// This local UUID comes from the creation arguments and is separate from the customerId
		// Textbox field that doDelete reads.
		UUID customerId = (UUID) arg.get("customerId");
		log.debug("customerId : "+ customerId);
		
		LeadCustomer customer = null; 
		// Any load failure is logged and swallowed, leaving customer null so the page opens empty
		// instead of failing to compose.
		try {
			customer = customerEngine.getLeadCustomer(customerId);
		} catch (Exception e){
			log.error("doAfterCompose - getLeadCustomer : ", e);
		}
		log.debug("customer: "+customer);
		if (customer != null){
			// initGeneralInfo can throw DraritorException, which leaves doAfterCompose and skips
			// every later step. Row visibility is applied last, after all data is in place.
			initGeneralInfo(customer);
			initIdentification(customer);
			initAddress(customer);
			initDocumentCompleteness(customer);
			initContact(customer);
			applyConditionalAttribute();
		}
	}
	
	//Shows or hides rows depending on the configured application type
	private void applyConditionalAttribute(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);
				incCGIView$rowHoldMail.setVisible(true);
			} else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				incCGIView$rowSellingAgentCode.setVisible(true);
				incCGIView$rowSellingAgentName.setVisible(true);
				incCGIView$rowBranchCode.setVisible(false);
				incCGIView$rowBranchName.setVisible(false);
				incCGIView$rowROCode.setVisible(false);
				incCGIView$rowROName.setVisible(false);
				incCGIView$rowHoldMail.setVisible(false);
			}
		} catch (NumberFormatException e1) {
			log.error(e1.getMessage(), e1);
		} catch (DraritorException e1) {
			log.error(e1.getMessage(), e1);
		}
	}
	
	//General Info
		private void initGeneralInfo(LeadCustomer customer) throws DraritorException{
			BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			// One formatter, built from the application's configured date pattern, is shared by
			// all three date labels below.
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			
			incCGIView$lblCif.setValue(customer.getProspectNo().toString());
			incCGIView$lblCompanyName.setValue(customer.getCompanyName());
			incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
			incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
			incCGIView$lblNpwp.setValue(customer.getTaxIdNo());
			if(customer.getRegistrationDate() != null)
				incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));
			incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
			incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));
			incCGIView$lblIndustryType.setValue(getLookupValue(customer.getIndustryType()));
			incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));
			incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));
			incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
			incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
			if(customer.getTaxRate() != null)
				incCGIView$lblTaxRate.setValue(customer.getTaxRate().toEngineeringString());
			incCGIView$lblSkdNumber.setValue(customer.getCodNo());
			if(customer.getCodExpiredDate() != null)
				incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer.getCodExpiredDate()));
			incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
			if(customer.getEstablishmentDate() != null)
				incCGIView$lblEstablishmentDate.setValue(sdf.format(customer.getEstablishmentDate()));
			incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());
			incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
			incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));
			incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));
			incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));
			incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));
			incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2()));
			incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));
			// Branch code and name labels are filled only when a branch is found; a null branch
			// leaves both labels blank.
			Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());
			if(branch != null){
				incCGIView$lblBranchCode.setValue(branch.getBranchCode());
				incCGIView$lblBranchName.setValue(branch.getBranchName());
			}
			// Unlike the branch and sales lookups, this goes through a helper that catches engine
			// errors, opens a notification page and returns null, so general info keeps loading.
			SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
			if(sa != null){
				incCGIView$lblSellingAgentCode.setValue(sa.getSellingAgentCode());
				incCGIView$lblSellingAgentName.setValue(sa.getDisplayName());
			}
			// The sales record supplies the RO code and name labels.
			Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
			if(sales != null){
				incCGIView$lblRoCode.setValue(sales.getSalesCode());
				incCGIView$lblRoName.setValue(sales.getSalesName());
			}
		}

		//Identification Information
		private void initIdentification(LeadCustomer customer){
			List<CustomerId> customerIds = customer.getCustomerIds();
			identificationModelList = new ListModelList(customerIds);
			incCIView$grdIdentificationInformation.setModel(identificationModelList);
			incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
		}
		
		/**
		 * Each rendered row gets exactly four cells: id number, owner name, id-type lookup value,
		 * and issued date. A fresh SimpleDateFormat is built per row.
		 */
		protected SerializableRowRenderer createIdentificationGridRowRenderer() {
			return new SerializableRowRenderer() {
				private static final long serialVersionUID = -8596807385014314504L;
				@Override
				public void render(Row row, Object data) throws Exception {
					renderDataRow(row, (CustomerId)data); 
				}
				
				private void renderDataRow(Row row, CustomerId customerId) {
					SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
					new Label(customerId.getIdNumber()).setParent(row);
					new Label(customerId.getIdOwnerName()).setParent(row);
					new Label(getLookupValue(customerId.getIdType())).setParent(row);
					// An empty Label is added when there is no issued date, so the row still has
					// four cells and stays aligned with the grid's columns.
					if(customerId.getIssuedDate() != null)
						new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
					else
						new Label().setParent(row);
				}
			};
		} 
		
		//Address
		private void initAddress(LeadCustomer customer){
			List<CustomerAddress> addressList = customer.getCustomerAddresses();

			Iterator<CustomerAddress> iterator = addressList.iterator();
			while (iterator.hasNext()) {
				CustomerAddress customerAddress = iterator.next();
				if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {	
					incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
					incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
					incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
					incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
					// Country, province and city codes are turned into display names. A null code
					// skips the lookup and leaves the label as the page set it, while a failed
					// lookup sets the label to null.
					if(customerAddress.getCountry() != null)
						incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
					if(customerAddress.getProvince() != null)
						incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
					if(customerAddress.getCity() != null)
						incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
					incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
					incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
					incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
					incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
				}
				if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
					incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
					incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
					incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
					incCAView$lblMadrLine4.setValue(customerAddress.getLine4());
					if(customerAddress.getCountry() != null)
						incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
					if(customerAddress.getProvince() != null)
						incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
					if(customerAddress.getCity() != null)
						incCAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
					incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
				}
			}
		}
		
		//Document Completeness
		private void initDocumentCompleteness(LeadCustomer customer){
			List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
			documentModelList = new ListModelList(customerDocuments);
			incCDView$grdDocumentsInformation.setModel(documentModelList);
			incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
		}
		
		/**
		 * Four cells per row: document number, name, document-type lookup value, and issued date
		 * formatted with the configured pattern.
		 */
		protected SerializableRowRenderer createDocumentGridRowRenderer() {
			return new SerializableRowRenderer() {
				private static final long serialVersionUID = 50544465547701060L;
				@Override
				public void render(Row row, Object data) throws Exception {
					renderDataRow(row, (CustomerDocument)data);
				}
				
				private void renderDataRow(Row row, CustomerDocument customerDocument) {
					SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
					new Label(customerDocument.getDocumentNo()).setParent(row);
					new Label(customerDocument.getDocumentName()).setParent(row);
					new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
					new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
				}
			};
		}
		
		//Authorized Person and Contacts
		private void initContact(LeadCustomer customer) {
			List<CustomerContact> customerContacts = customer.getCustomerContacts();
			// Calls size() on the returned list, so this step needs getCustomerContacts to return
			// a non-null list even when the customer has no contacts.
			log.debug("customerContacts - size : " + customerContacts.size());
			List<CustomerContact> contactList = new ArrayList<CustomerContact>();
			List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
			for(CustomerContact customerContact : customerContacts){
				log.debug("customerContact : " +customerContact.getContactType()+", "+customerContact.getContactId()+", "+customer.getCustomerId());
				if (customerContact.getContactType() != null && CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue())
					contactList.add(customerContact);
				if (customerContact.getContactType() != null && CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact.getContactType().shortValue()) 
					authorizedList.add(customerContact);
			}
			contactModelList = new ListModelList(contactList);
			incCAPView$grdContacts.setModel(contactModelList);
			incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());
			authorizedModelList = new ListModelList(authorizedList);
			incCAPView$grdAuthPerson.setModel(authorizedModelList);
			incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
		}
		
		/**
		 * Plain three-cell row: first name, position and mobile number, all as Labels.
		 */
		protected SerializableRowRenderer createContactGridRowRenderer() {
			return new SerializableRowRenderer() {
				private static final long serialVersionUID = -5432447978729928751L;
				@Override
				public void render(Row row, Object data) throws Exception {
					renderDataRow(row, (CustomerContact)data);
				}
				private void renderDataRow(Row row, CustomerContact customerContact) {
					new Label(customerContact.getFirstName()).setParent(row);
					new Label(customerContact.getPosition()).setParent(row);
					new Label(customerContact.getMobilePhoneNo()).setParent(row);
				}
			};
		}
		
		/**
		 * Same three columns as the contact grid, except that the first name is a link that opens
		 * the authorized person's detail view.
		 */
		protected SerializableRowRenderer createAuthGridRowRenderer() {
			return new SerializableRowRenderer() {
				private static final long serialVersionUID = 3829582888908939258L;

				@Override
				public void render(Row row, Object data) throws Exception {
					renderDataRow(row, (CustomerContact)data);
				}
				
				// The parameters are final because the anonymous click listener captures
				// customerContact. Each row's listener therefore opens the contact that was
				// rendered in that row.
				private void renderDataRow(final Row row, final CustomerContact customerContact) {
					A view = new A(customerContact.getFirstName());
					view.setParent(row);
					view.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = -3935614939602452985L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							// The listener is registered only for onClick, so this check always
							// holds for events delivered through that registration.
							if(eventName.equals("onClick")){
								
								Map<String, Object> args = new HashMap<String, Object>();
								// The contact is passed both in the args map under "customer" and
								// as a separate argument to Search.viewAuthPerson.
								args.put("customer", customerContact);
								
								Search.viewAuthPerson(winCommonLeadCustomerCorporateTabConfirm, args, customerContact);
							}
						}
					});
					new Label(customerContact.getPosition()).setParent(row);
					new Label(customerContact.getMobilePhoneNo()).setParent(row);
				}
			};
		}
		
	/**
	 * Returns to the search window held by the parent, passing this confirmation window as the one
	 * being left.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSearch(), winCommonLeadCustomerCorporateTabConfirm);
	}
	
	//Submit
	public void onClick$btnConfirm(Event e){
		final Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("zul", parent.getCreateZul());
		arg.put("title", (CommonFns.getLabel("lbl.foundation.customer.corporate.deletenotificationtitle")));
		LeadCustomer customer = (LeadCustomer) this.arg.get("customer");
		
		try{
			// A non-error ReturnCode navigates to the common notification page, with the message
			// built from that code as its Notification value.
			ReturnCode result = doDelete();
			if(!result.isError()) {
				arg.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), arg, winCommonLeadCustomerCorporateTabConfirm);
			} else
				errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.leadcustomer.corporate.delete.failnotify", new Object[] { MessageHelper.getMessage(result) }));
		}
		catch(DraritorException ex){
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.leadcustomer.corporate.delete.failnotify", new Object[] { MessageHelper.getMessage(ex.getCode(), new Object[] { "Customer", customer.getCustomerName() }) }));
		}
	}	
	
	/**
	 * Closes whichever window the application desktop marks as active, rather than navigating back
	 * to the search window.
	 */
	public void onClick$btnCloseConfirm(Event e){
		((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	/**
	 * Does not reuse the customer loaded for display; it fetches a fresh copy by the textbox
	 * value. That value must be a canonical UUID string, or UUID.fromString throws
	 * IllegalArgumentException. The reloaded customer is then submitted with the
	 * DELETE_LEAD_CUSTOMER transaction type, passed in both the second and fourth positions, with
	 * null between them.
	 */
	public ReturnCode doDelete() throws DraritorException{
		LeadCustomerEngine customerEngine = (LeadCustomerEngine)ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
		LeadCustomer customer = customerEngine.getLeadCustomer(UUID.fromString(customerId.getValue()));
		
		return customerEngine.submitLeadCustomer(TransactionType.DELETE_LEAD_CUSTOMER, customer, null, customer);
	}
	
	/**
	 * Used by the general-info labels and by all grid renderers. The result is never null: it is
	 * "" when the detail is not found or the engine throws, and a throw is logged as well.
	 */
	public String getLookupValue(UUID lookupDetailId){
		LookupEngine lookupEngine = (LookupEngine)ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		LookupDetail lookupDetail = null;
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			
			if(lookupDetail != null)
			{
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error("getLookupValue : ", e);
		}
		return lookupValue;
	}
	
	/**
	 * On a DraritorException this opens the notify page with a system-error title and the code's
	 * message, and then returns null. The label this feeds is set to null while loading continues.
	 * The province and city helpers below follow the same pattern.
	 */
	private String getCountryByCode(String countryCode){
		ReferenceLookupEngine  referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> argError 		= new HashMap<String, Object>();
			argError.put("title", (CommonFns.getLabel("msg.common.systemerror")));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerCorporateTabConfirm);
		}
		if(country != null)
			return country.getShortName();
		else
			return null;
	}
	
	/**
	 * Resolves a province code to the state name, or to null when the lookup fails or finds
	 * nothing.
	 */
	private String getProvinceByCode(String provinceCode){
		ReferenceLookupEngine  referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		State state = null;
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError 		= new HashMap<String, Object>();
			argError.put("title", (CommonFns.getLabel("msg.common.systemerror")));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerCorporateTabConfirm);
		}
		if(state != null)
			return state.getStateName();
		else
			return null;
	}
	
	/**
	 * Resolves a city code to the city name, or to null when the lookup fails or finds nothing.
	 */
	private String getCityByCode(String cityCode){
		ReferenceLookupEngine  referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> argError 		= new HashMap<String, Object>();
			argError.put("title", (CommonFns.getLabel("msg.common.systemerror")));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerCorporateTabConfirm);
		}
		if(city != null)
			return city.getCityName();
		else
			return null;
	}
	
	/**
	 * Same error handling as the code lookups, except that the exception is also logged before the
	 * notify page opens; the caller treats the null result as no selling agent.
	 */
	private SellingAgent getSellingAgentById(UUID sellingAgentId){
		SellingAgentEngine sellingAgentEngine	=	(SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
		SellingAgent sellingAgent = null;
		try {
			sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args 		= new HashMap<String, Object>();
			args.put("title", (CommonFns.getLabel("msg.common.systemerror")));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerCorporateTabConfirm);
		}
		
		return sellingAgent;
	}
}
