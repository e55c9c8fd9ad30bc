/*
 * Shows the confirmation step of the corporate lead-customer create flow as read-only labels and
 * grids, then submits the customer when the user confirms. doAfterCompose reads the LeadCustomer
 * from the composer's arg map and fills, in turn, the general info, identification, address,
 * contact and document sections. After that it shows or hides some rows based on the
 * APPLICATION_TYPE system parameter. Confirm sends the same customer to LeadCustomerEngine. On
 * success it opens a notification page; on failure it shows an inline error. Back hands control to
 * the parent create window.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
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
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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
import org.zkoss.zul.Window;

/**
 * ZK composer whose fields named "include$component" are wired to components inside the named
 * includes. Its onClick$ methods are bound to buttons by the same naming rule. It uses the
 * inherited arg map and the inherited navigateTo and backTo helpers.
 */
public class FoundationLeadCustomerCorporateCreateConfirmComposer extends CommonComposer {

	/**
	 * Root window of this tab, wired by id. Every navigation, popup and error notification opens
	 * relative to this window.
	 */
	private Window winCommonLeadCustomerCorporateTabConfirm;
	/**
	 * Wizard window that owns this tab, set in doAfterCompose. The back and confirm handlers read
	 * the create window and the create zul path from it.
	 */
	private AbstractMainWindowCreate parent;
	
	private static final Logger log = LogManager
			.getLogger(FoundationLeadCustomerCorporateCreateConfirmComposer.class);
	private static final long serialVersionUID = 1L;

	/**
	 * General Information
	 */
	private Label incCGIView$lblCompanyName;
	private Label incCGIView$lblDomicile;
	private Label incCGIView$lblCustomerSegment;
	private Label incCGIView$lblBranchCode;
	private Label incCGIView$lblBranchName;
	private Label incCGIView$lblRoCode;
	private Label incCGIView$lblRoName;
	private Label incCGIView$lblNpwp;
	private Label incCGIView$lblRegDateNpwp;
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
	private Label incCGIView$lblSellingAgentCode;
	private Label incCGIView$lblSellingAgentName;

	/**
	 * Identification
	 */
	private ListModelList identificationModelList = new ListModelList();
	private Grid incCIView$grdIdentificationInformation;

	/**
	 * Address
	 */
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
	 * Hidden until a submit fails. Both failure paths in onClick$btnConfirm make it visible,
	 * scroll to it and set its text.
	 */
	private Label errCommonError;

	/**
	 * Contacts & Authorized Person
	 */
	private ListModelList authorizedModelList = new ListModelList();
	private ListModelList contactModelList = new ListModelList();

	private Grid incCAPView$grdAuthPerson;

	private Grid incCAPView$grdContacts;

	/**
	 * Documents
	 */
	private ListModelList documentModelList = new ListModelList();
	private Grid incCDView$grdDocumentsInformation;

	/**
	 * Parsed from the APPLICATION_TYPE system parameter and compared with the ApplicationType
	 * codes to pick which rows to show.
	 */
	private short appType;
	/**
	 * Rows toggled as a group by applyConditionalAttribute. Any row not matched by the current
	 * application type keeps the visibility it was declared with.
	 */
	private Row incCGIView$rowSellingAgentCode,
			incCGIView$rowSellingAgentName,
			incCGIView$rowBranchCode,
			incCGIView$rowBranchName,
			incCGIView$rowROCode,
			incCGIView$rowROName,
			incCGIView$rowHoldMail;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Must run first so the wired fields and the arg map exist before the init methods use
		// them.
		super.doAfterCompose(comp);
		log.debug("doAfterCompose");

		// Registers this tab's window with the parent wizard so the parent can reach the confirm
		// window later.
		parent = (MainWinFoundationLeadCustomerCorporateCreate) winCommonLeadCustomerCorporateTabConfirm
				.getParent();
		parent.setWinConfirm(winCommonLeadCustomerCorporateTabConfirm);

		// If no customer was passed, every label stays as declared, no grid gets a model and row
		// visibility is not adjusted.
		LeadCustomer customer = (LeadCustomer) arg.get("customer");
		if (customer != null) {
			// initGeneralInfo can throw DraritorException from the branch or sales lookup. That
			// ends doAfterCompose before the identification, address, contact and document
			// sections are filled.
			initGeneralInfo(customer);
			initIdentification(customer);
			initAddress(customer);
			initContact(customer);
			initDocumentCompleteness(customer);
			
			applyConditionalAttribute();
		}
	}

	// Shows the rows that apply to the configured application type
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// A parameter value that is not a number throws NumberFormatException. It is caught
			// below, and in that case no row visibility changes.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(
					SysParamId.APPLICATION_TYPE).getParamValue());
			// Selling-agent mode hides the selling-agent rows and shows branch, relationship
			// officer and hold-mail rows. Custodian mode does the reverse. Any other code matches
			// neither branch and changes nothing.
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);
				incCGIView$rowHoldMail.setVisible(true);
			} else if (appType == ApplicationType.CUSTODIAN.getCode()){
				incCGIView$rowSellingAgentCode.setVisible(true);
				incCGIView$rowSellingAgentName.setVisible(true);
				incCGIView$rowBranchCode.setVisible(false);
				incCGIView$rowBranchName.setVisible(false);
				incCGIView$rowROCode.setVisible(false);
				incCGIView$rowROName.setVisible(false);
				incCGIView$rowHoldMail.setVisible(false);
			}
		} catch (NumberFormatException e) {
			// Failures are only logged, so the page still shows the filled data with the declared
			// row visibility.
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}		
	}

	@SuppressWarnings("deprecation")
	private void initGeneralInfo(LeadCustomer customer) throws DraritorException {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		// The pattern comes from FormatterUtil. The same formatter is reused for every date label
		// in this section.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		log.debug("cifBank : " + customer.getCifBank());
		incCGIView$lblCompanyName.setValue(customer.getCompanyName());
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(
				customer.getDomicile()).getValue());
		// getLookupValue returns an empty string when the id has no lookup detail or the lookup
		// fails, so a missing code shows as a blank label.
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer
				.getSegment()));
		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());
		// Null dates are skipped, which leaves the label at whatever value it was declared with.
		if (customer.getRegistrationDate() != null)
			incCGIView$lblRegDateNpwp
					.setValue(sdf.format(customer.getRegistrationDate()));

		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(
				customer.getHoldMail()).getValue());
		incCGIView$lblCompanyCategory.setValue(getLookupValue(customer
				.getCompanyCategory()));
		incCGIView$lblIndustryType.setValue(getLookupValue(customer
				.getIndustryType()));
		incCGIView$lblCompanyType.setValue(getLookupValue(customer
				.getCompanyType()));
		incCGIView$lblFundSource.setValue(getLookupValue(customer
				.getFundSource()));
		incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
		incCGIView$lblInvestPurpose.setValue(getLookupValue(customer
				.getInvestmentPurpose()));
		// BigDecimal.toEngineeringString keeps plain values as they are; for example, 10.5 prints
		// as "10.5". A value with unscaled 1 and scale -4 prints as "10E+3" instead of toString's
		// "1E+4".
		if (customer.getTaxRate() != null)
			incCGIView$lblTaxRate.setValue(customer.getTaxRate()
					.toEngineeringString());
		incCGIView$lblSkdNumber.setValue(customer.getCodNo());
		if (customer.getCodExpiredDate() != null)
			incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer
					.getCodExpiredDate()));
		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
		if (customer.getEstablishmentDate() != null)
			incCGIView$lblEstablishmentDate.setValue(sdf.format(customer
					.getEstablishmentDate()));
		incCGIView$lblArticleOfAssociation.setValue(customer
				.getAssociationArticle());
		incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
		incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer
				.getAssetY1()));
		incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer
				.getAssetY2()));
		incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer
				.getAssetY3()));
		incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer
				.getProfitY1()));
		incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer
				.getProfitY2()));
		incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer
				.getProfitY3()));

		// Branch, selling agent and sales are each looked up by id, and their labels are filled
		// only when the lookup finds a record.
		Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());
		if(branch != null){
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}
		// The private helper catches engine errors itself, opens the notify page and returns null,
		// so this section just skips the selling-agent labels.
		SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
		if(sa != null){
			incCGIView$lblSellingAgentCode.setValue(sa.getSellingAgentCode());
			incCGIView$lblSellingAgentName.setValue(sa.getDisplayName());
		}
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
		if(sales != null){
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());
		}
	}

	private void initIdentification(LeadCustomer customer) {
		List<CustomerId> customerIds = customer.getCustomerIds();
		// The grid gets a new model built from the customer's id list, and the renderer below
		// draws each CustomerId as one row.
		identificationModelList = new ListModelList(customerIds);

		incCIView$grdIdentificationInformation.setModel(identificationModelList);
		incCIView$grdIdentificationInformation
				.setRowRenderer(createIdentificationGridRowRenderer());
	}

	private void initAddress(LeadCustomer customer) {
		List<CustomerAddress> addressList = customer.getCustomerAddresses();

		// Each address is checked against both the legal and mailing type codes. If two addresses
		// share a type, the later one in the list overwrites the labels set by the earlier one.
		for (Iterator<CustomerAddress> iterator = addressList.iterator(); iterator
				.hasNext();) {
			CustomerAddress customerAddress = iterator.next();
			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
				// Country, province and city are stored as codes and turned into names here. A
				// null code skips the lookup and leaves the label unchanged.
				if (customerAddress.getCountry() != null)
					incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				if (customerAddress.getProvince() != null)
					incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				if (customerAddress.getCity() != null)
					incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblLadrPostalCode.setValue(customerAddress
						.getPostalCode());
				// Phone, email and fax labels exist only for the legal address, so the mailing
				// branch below sets no contact details.
				incCAView$lblLBusinessPhone.setValue(customerAddress
						.getPhoneNo());
				incCAView$lblLEmailAddress.setValue(customerAddress
						.getEmailAddress());
				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
			}

			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress
					.getAddressType().shortValue()) {
				incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblMadrLine4.setValue(customerAddress.getLine4());
				if (customerAddress.getCountry() != null)
					incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				if (customerAddress.getProvince() != null)
					incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				if (customerAddress.getCity() != null)
					incCAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				incCAView$lblMadrPostalCode.setValue(customerAddress
						.getPostalCode());
			}
		}
	}

	private void initContact(LeadCustomer customer) {
		List<CustomerContact> customerContacts = customer.getCustomerContacts();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
		// Each contact goes to the plain-contact list or the authorized-person list by its type
		// code. A contact whose type matches neither code is shown in no grid.
		for (CustomerContact customerContact : customerContacts) {
			log.debug("customerContact : "
					+ customerContact.getContactType() + ", "
					+ customerContact.getContactId() + ", "
					+ customer.getCustomerId());
			if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact
					.getContactType().shortValue()) {
				contactList.add(customerContact);
			}
			if (CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact
					.getContactType().shortValue()) {
				authorizedList.add(customerContact);
			}
		}
		// Each grid gets its own renderer. Contacts show as plain labels, while authorized persons
		// get a clickable name that opens a detail view.
		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList);
		incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());

		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList);
		incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());

	}
	
	private void initDocumentCompleteness(LeadCustomer customer) {
		List<CustomerDocument> customerDocuments = customer
				.getCustomerDocuments();

		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
	}

	public void onClick$btnBack(Event e) {
		// Returns to the create window the parent keeps, passing this window so backTo can leave
		// the confirm tab.
		backTo(parent.getWinCreate(),
				winCommonLeadCustomerCorporateTabConfirm);
	}
	
	public void onClick$btnConfirm(Event e) throws ParseException {
		// The args are for the notification page: the label for its create-new button, the create
		// zul path and the title.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.createnotificationtitle"));

		try {
			ReturnCode result = doInsert();
			// A ReturnCode that is not an error leads to the common notification page with the
			// message for that code. An error code stays on this page and shows the failure
			// message inline.
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				
				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"),
						args, winCommonLeadCustomerCorporateTabConfirm);
				
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"msg.leadcustomer.corporate.create.failnotify", 
						new Object[] { MessageHelper
								.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			// Engine exceptions produce the same inline message. Their text is built from the
			// exception's code with "Customer" and the customer's name as parameters.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"msg.leadcustomer.corporate.create.failnotify",
					new Object[] { MessageHelper.getMessage(e1.getCode(),
							new Object[] { "Customer",
						((LeadCustomer) arg.get("customer")).getCustomerName() }) }));
		}
	}
	
	public void onClick$btnCloseConfirm(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	public ReturnCode doInsert() throws DraritorException {
		// Reads the customer from arg again rather than from a field, so it submits the same
		// object that doAfterCompose displayed.
		LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine"); 
		LeadCustomer customer = (LeadCustomer) arg.get("customer");
		// The same customer object is passed in both customer positions, with null as the last
		// argument, under the create-lead-customer transaction type.
		return customerEngine.submitLeadCustomer(TransactionType.CREATE_LEAD_CUSTOMER, customer, customer, null);
	}

	/**
	 * Each identification row gets four cells in this order: id number, owner name, id type lookup
	 * value and issued date. When there is no date an empty label is added, so every row still has
	 * four cells and the columns stay lined up.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1288025557196132519L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId customerId) {
				// A new formatter is built for each rendered row, using the date pattern from
				// FormatterUtil.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				Label lblCIIdInfIdentityNo = new Label(
						customerId.getIdNumber());
				lblCIIdInfIdentityNo.setParent(row);

				Label lblCIIdInfIDName = new Label(customerId.getIdOwnerName());
				lblCIIdInfIDName.setParent(row);

				Label lblCIIdInfIDType = new Label(
						getLookupValue(customerId.getIdType()));
				lblCIIdInfIDType.setParent(row);

				if (customerId.getIssuedDate() != null) {
					Label lblCIIdInfIssuedDate = new Label(sdf.format(customerId
							.getIssuedDate()));
					lblCIIdInfIssuedDate.setParent(row);
				} else {
					Label lblCIIdInfIssuedDate = new Label();
					lblCIIdInfIssuedDate.setParent(row);
				}
			}
		};
	}

	/**
	 * Document rows use the same four-cell layout as identification rows: number, name, type
	 * lookup value, then issued date or an empty label.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7857916293807868074L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				Label lblCIIdInfIdentityNo = new Label(
						customerDocument.getDocumentNo());
				lblCIIdInfIdentityNo.setParent(row);

				Label lblCIIdInfIDName = new Label(
						customerDocument.getDocumentName());
				lblCIIdInfIDName.setParent(row);

				Label lblCIIdInfIDType = new Label(
						getLookupValue(customerDocument.getDocumentType()));
				lblCIIdInfIDType.setParent(row);

				if (customerDocument.getIssuedDate() != null) {
					Label lblCIIdInfIssuedDate = new Label(sdf.format(customerDocument
							.getIssuedDate()));
					lblCIIdInfIssuedDate.setParent(row);
				} else {
					Label lblCIIdInfIssuedDate = new Label();
					lblCIIdInfIssuedDate.setParent(row);
				}
			}
		};
	}

	/**
	 * Authorized-person rows have three cells. The first is a link showing the first name,
	 * followed by position and mobile phone labels.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7850440157605950365L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, CustomerContact customerContact) {

				A view = new A(customerContact.getFirstName());
				view.setParent(row);
				// The listener captures this row's contact. A click opens the authorized-person
				// view anchored on this tab's window, passing the contact both in args and
				// directly.
				view.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 2914671360940487735L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("customer", customerContact);

							Search.viewAuthPerson(
									winCommonLeadCustomerCorporateTabConfirm, args,
									customerContact);
						}
					}
				});
				Label lblAuthPersonPosition = new Label(customerContact.getPosition());
				lblAuthPersonPosition.setParent(row);

				Label lblAuthPersonMobilePhoneNo = new Label(
						customerContact.getMobilePhoneNo());
				lblAuthPersonMobilePhoneNo.setParent(row);
			}
		};
	}

	/**
	 * Plain contacts are drawn as three labels (first name, position, mobile phone) and have no
	 * click action.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5954812541724899691L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(Row row, CustomerContact customerContact) {
				Label lblFIFirstName = new Label(customerContact.getFirstName());
				lblFIFirstName.setParent(row);
				Label lblFIPosition = new Label(customerContact.getPosition());
				lblFIPosition.setParent(row);
				Label lblFIMobilePhoneNo = new Label(
						customerContact.getMobilePhoneNo());
				lblFIMobilePhoneNo.setParent(row);
			}
		};
	}

	/**
	 * Returns the display value of a lookup detail. The result is an empty string when the detail
	 * is not found, and also when the engine throws, which is only logged. Callers always get a
	 * non-null string to pass to setValue.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean("lookupEngine");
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
	 * Resolves a country code to its short name. If the engine throws, the notify page opens with
	 * a system-error title and the message for the exception's code, and the method then returns
	 * null because country was never set.
	 */
	public String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		Country country = null;
		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winCommonLeadCustomerCorporateTabConfirm);
		}
			
		if (country != null) {
			return country.getShortName();
		}
		
		return null;
	}
	
	/**
	 * Same pattern as getCountryByCode, but it resolves a province code through the state lookup
	 * and returns the state name, or null after a failure.
	 */
	public String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		State state = null;
		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winCommonLeadCustomerCorporateTabConfirm);
		}

		if (state != null) {
			return state.getStateName();
		}
		
		return null;
	}
	

	/**
	 * Same pattern again for city codes. It returns the city name, or null when the city is not
	 * found or the lookup fails.
	 */
	public String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		City city = null;
		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winCommonLeadCustomerCorporateTabConfirm);
		}

		if (city != null) {
			return city.getCityName();
		}
	
		return null;
	}
	
	/**
	 * Unlike the country, province and city helpers, this one logs the exception before opening
	 * the notify page. The caller gets null both for an unknown id and for a failed lookup.
	 */
	private SellingAgent getSellingAgentById(UUID sellingAgentId) {
		SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext()
																	.getBean("sellingAgentEngine");

		SellingAgent sellingAgent = null;
		try {
			sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonLeadCustomerCorporateTabConfirm);
		}

		return sellingAgent;
	}

}
