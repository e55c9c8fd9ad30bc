/*
 * Shows a read-only summary of one corporate customer in a confirmation window, and lets the user
 * confirm its deletion, go back to the search window, or close. On compose it loads the customer
 * by the UUID in the window arguments. It then fills the general-information labels, the
 * identification and document grids, and the legal and mailing address labels. Next it splits the
 * contacts into a contact grid and an authorized-person grid, and last it shows or hides rows
 * according to the application-type system parameter. Engines are fetched as Spring beans through
 * ContextHelper on each call. A failing lookup yields an empty string, or yields null after a
 * system-error notice opens. The confirm path runs doDelete, which re-reads the customer by the id
 * in the customerId textbox and submits a delete transaction; the result is either a notification
 * page or an inline error.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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
import draritor.avantrade.foundation.model.constant.TransactionType;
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
 * Holds only view state for one confirmation window: the wired labels, grids and rows, the four
 * list models behind the grids, and the parent search window captured at compose time, which the
 * back and confirm handlers both read.
 */
public class FoundationCustomerCorporateDeleteConfirmComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateDeleteConfirmComposer.class);

	/**
	 * The confirmation window itself. doAfterCompose casts its parent, so that parent must be the
	 * customer search main window. This window is also the owner passed to every navigation and
	 * notice this class opens.
	 */
	private Window winCommonCustomerCorporateTabConfirm;

	/**
	 * Set once in doAfterCompose and read later by the back and confirm buttons, so those handlers
	 * depend on composing having got past the cast.
	 */
	private AbstractMainWindowSearch parent;

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the customer id as text. doDelete parses this value, not the UUID passed in the window
	 * arguments.
	 */
	private Textbox customerId;

	/*
	 * includeCorporateGeneralInformationView
	 */
	private Label incCGIView$lblCif;
	/**
	 * Names of the form prefix$name follow ZK's id-space form: this one is the component
	 * lblCifBank inside the incCGIView include. Several labels in this group are set only when
	 * their source value is non-null, so those keep whatever the page declared.
	 */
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
	/**
	 * Shown only when applyConditionalAttribute makes rowHoldMail visible, which happens in
	 * selling-agent mode.
	 */
	private Label incCGIView$lblHoldMail;

	private Label incCGIView$lblCompanyCategory;
	private Label incCGIView$lblIndustryType;
	private Label incCGIView$lblCompanyType;
	private Label incCGIView$lblFundSource;
	private Label incCGIView$lblInvestPurpose;
	private Label incCGIView$lblIncome;
	private Label incCGIView$lblTaxRate;
	/**
	 * Filled from the customer's cod number, and the label below from its cod expiry date.
	 */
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
	/**
	 * Left untouched when the customer has no cooling period flag.
	 */
	private Label incCGIView$lblCoolingOffRight;

	/*	
	  * includeCorporateAddressView
	  */

	private Label incCAView$lblLadrLine1;
	/**
	 * The legal-address labels (L prefix) include business phone, email and fax. The
	 * mailing-address labels (M prefix) further down stop at the postal code.
	 */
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
	 * Inline error label for the confirm button. It is made visible and scrolled into view only
	 * when the delete returns an error code or throws DraritorException.
	 */
	private Label errCommonError;

	/**
	 * Each model list starts empty and is replaced, not appended to, when its init method runs. If
	 * the customer fails to load, every grid stays empty.
	 */
	private ListModelList identificationModelList = new ListModelList();
	private Grid incCIView$grdIdentificationInformation;

	private ListModelList documentModelList = new ListModelList();
	private Grid incCDView$grdDocumentsInformation;

	/**
	 * Both lists are built in initContact from the one contact collection, split by contact type.
	 */
	private ListModelList authorizedModelList = new ListModelList();
	private ListModelList contactModelList = new ListModelList();

	private Grid incCAPView$grdAuthPerson;
	private Grid incCAPView$grdContacts;

	/**
	 * Application-type code parsed from the APPLICATION_TYPE system parameter. Only
	 * applyConditionalAttribute writes or reads it.
	 */
	private short appType;

	/**
	 * The seven rows whose visibility applyConditionalAttribute swaps: the selling-agent pair on
	 * one side, and branch, RO and hold-mail rows on the other.
	 */
	private Row incCGIView$rowSellingAgentCode;
	private Row incCGIView$rowSellingAgentName;
	private Row incCGIView$rowBranchCode;
	private Row incCGIView$rowBranchName;
	private Row incCGIView$rowROCode;
	private Row incCGIView$rowROName;
	private Row incCGIView$rowHoldMail;

	/**
	 * Sections fill in this order. A DraritorException thrown by initGeneralInfo leaves this method
	 * and skips identification, addresses, documents, contacts and row visibility.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		// The cast requires the window's parent to be the customer search main window. This window
		// is then handed to that parent through setWinConfirm.
		parent = (MainWinFundationCustomerSearch) winCommonCustomerCorporateTabConfirm.getParent();
		parent.setWinConfirm(winCommonCustomerCorporateTabConfirm);
		// The window arguments must carry a UUID under customerId. The confirm handler separately
		// reads a Customer object under the key customer.
		UUID customerId = (UUID) arg.get("customerId");

		log.debug("customerId : " + customerId);

		Customer customer = null;

		// Any failure here is only logged and leaves customer null. That skips every section
		// below, so the page shows its declared defaults and empty grids.
		try {
			customer = customerEngine.getCustomerById(customerId);
		} catch (Exception e) {
			log.error("doAfterCompose - getCustomerById : ", e);
		}
		log.debug("customer: " + customer);

		if (customer != null) {

			initGeneralInfo(customer);
			initIdentification(customer);

			initAddress(customer);

			initDocumentCompleteness(customer);

			initContact(customer);

			// Runs last, after the labels in the affected rows were already filled. Rows are only
			// hidden, never cleared.
			applyConditionalAttribute();

		}
	}

	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		try {
			// For example, a value equal to the selling-agent code shows the branch, RO and
			// hold-mail rows and hides the selling-agent rows, and the custodian code does the
			// opposite. Any other number leaves all seven rows as the page declared them. A
			// non-numeric value throws NumberFormatException, which is logged, and the rows stay
			// unchanged.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				incCGIView$rowSellingAgentCode.setVisible(false);
				incCGIView$rowSellingAgentName.setVisible(false);
				incCGIView$rowBranchCode.setVisible(true);
				incCGIView$rowBranchName.setVisible(true);
				incCGIView$rowROCode.setVisible(true);
				incCGIView$rowROName.setVisible(true);
				incCGIView$rowHoldMail.setVisible(true);

			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				incCGIView$rowSellingAgentCode.setVisible(true);
				incCGIView$rowSellingAgentName.setVisible(true);
				incCGIView$rowBranchCode.setVisible(false);
				incCGIView$rowBranchName.setVisible(false);
				incCGIView$rowROCode.setVisible(false);
				incCGIView$rowROName.setVisible(false);
				incCGIView$rowHoldMail.setVisible(false);

			}

		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	private void initGeneralInfo(Customer customer) throws DraritorException {
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		// One formatter, using the application date pattern, serves every date label in this
		// method. Each date is formatted only when non-null.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		// getCif is dereferenced with toString, so the loaded customer must have a CIF.
		incCGIView$lblCif.setValue(customer.getCif().toString());

		log.debug("cifBank : " + customer.getCifBank());
		incCGIView$lblCifBank.setValue(customer.getCifBank());
		incCGIView$lblSid.setValue(customer.getSid());

		incCGIView$lblCompanyName.setValue(customer.getCompanyName());

		// The stored domicile code is mapped through the Domicile enum to its display value; hold
		// mail and cooling-off right below work the same way.
		incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());

		// Lookup-backed fields go through getLookupValue, which gives an empty string, never null,
		// for a missing or failing lookup.
		incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));

		incCGIView$lblNpwp.setValue(customer.getTaxIdNo());

		if (customer.getRegistrationDate() != null) {
			incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));

		}

		if (customer.getRiskProfileId() != null) {
			// Gives the score name, or an empty string if the score is absent or loading it fails.
			incCGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));

		}

		incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());

		incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));

		incCGIView$lblIndustryType.setValue(getLookupValue(customer.getIndustryType()));

		incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));

		incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));

		incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));

		incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));

		if (customer.getTaxRate() != null) {
			// toEngineeringString uses an exponent that is a multiple of three when one is needed.
			// A value stored as 15 with scale -3 shows as 15E+3 rather than 1.5E+4, while 0.15
			// shows as 0.15.
			incCGIView$lblTaxRate.setValue(customer.getTaxRate().toEngineeringString());

		}
		incCGIView$lblSkdNumber.setValue(customer.getCodNo());

		if (customer.getCodExpiredDate() != null) {
			incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer.getCodExpiredDate()));

		}

		incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
		if (customer.getEstablishmentDate() != null) {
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
			incCGIView$lblCoolingOffRight.setValue(
					CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());

		}

		// Branch and sales lookups are not wrapped here, so their DraritorException leaves
		// initGeneralInfo. A selling-agent failure is handled inside getSellingAgentById, which
		// returns null.
		Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());

		if (branch != null) {
			incCGIView$lblBranchCode.setValue(branch.getBranchCode());
			incCGIView$lblBranchName.setValue(branch.getBranchName());
		}

		// Null here means either no agent or a failed load. In the failed case the helper has
		// already opened a system-error notice, and the two selling-agent labels keep their
		// defaults.
		SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());

		if (sa != null) {
			incCGIView$lblSellingAgentCode.setValue(sa.getSellingAgentCode());
			incCGIView$lblSellingAgentName.setValue(sa.getDisplayName());

		}

		// The sales record supplies the RO code and name. It is looked up by the customer's sales
		// id, and null leaves both labels untouched.
		Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());

		if (sales != null) {
			incCGIView$lblRoCode.setValue(sales.getSalesCode());
			incCGIView$lblRoName.setValue(sales.getSalesName());

		}

	}

	private void initIdentification(Customer customer) {

		// The grid model wraps the customer's identification list. The renderer below turns each
		// CustomerId into one row.
		List<CustomerId> customerIds = customer.getCustomerIds();

		identificationModelList = new ListModelList(customerIds);
		incCIView$grdIdentificationInformation.setModel(identificationModelList);
		incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());

	}

	/**
	 * Each identification row gets four cells in order: id number, owner name, looked-up id type,
	 * and issued date.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8596807385014314504L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);

			}

			private void renderDataRow(Row row, CustomerId customerId) {

				// A new formatter is built for every rendered row, so no formatter state is shared
				// between renders.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(customerId.getIdNumber()).setParent(row);
				new Label(customerId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(customerId.getIdType())).setParent(row);

				if (customerId.getIssuedDate() != null) {
					new Label(sdf.format(customerId.getIssuedDate())).setParent(row);

				} else {
					// An empty label, rather than no cell, keeps the fourth column aligned when
					// there is no issued date.
					new Label().setParent(row);
				}

			}

		};

	}

	private void initAddress(Customer customer) {

		// Addresses are matched by type code. An address whose type is neither legal nor mailing
		// is ignored. If two addresses share a type, the later one in the list overwrites the
		// labels set by the earlier one.
		List<CustomerAddress> addressList = customer.getCustomerAddresses();

		Iterator<CustomerAddress> iterator = addressList.iterator();
		while (iterator.hasNext()) {
			CustomerAddress customerAddress = iterator.next();

			if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblLadrLine4.setValue(customerAddress.getLine4());

				// Country, province and city are stored as codes and resolved to names. Each
				// helper returns null for no match or a failure, and a failure also opens a
				// system-error notice, so one address can raise up to three notices.
				if (customerAddress.getCountry() != null) {
					incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}

				if (customerAddress.getProvince() != null) {
					incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}

				if (customerAddress.getCity() != null) {
					incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}

				incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());

				incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());

				incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());

				incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());

			}

			// This is a separate if, not an else, so every address is checked against both type
			// codes.
			if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
				incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
				incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
				incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
				incCAView$lblMadrLine4.setValue(customerAddress.getLine4());

				if (customerAddress.getCountry() != null) {
					incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
				}

				if (customerAddress.getProvince() != null) {
					incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
				}

				if (customerAddress.getCity() != null) {
					incCAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
				}

				// The mailing section ends here: it has no phone, email or fax labels.
				incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());

			}

		}

	}

	private void initDocumentCompleteness(Customer customer) {

		// Same pattern as the identification grid: the model wraps the customer's document list,
		// and the renderer builds the rows.
		List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();

		documentModelList = new ListModelList(customerDocuments);
		incCDView$grdDocumentsInformation.setModel(documentModelList);
		incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());

	}

	/**
	 * Like the identification grid, this renderer leaves an empty cell when there is no issued date.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 50544465547701060L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);

			}

			private void renderDataRow(Row row, CustomerDocument customerDocument) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				// Cells in order: document number, document name, looked-up document type, and
				// issued date.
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

	private void initContact(Customer customer) {
		// size() is called at once, so the customer's contact list must be non-null even when it
		// has no entries.
		List<CustomerContact> customerContacts = customer.getCustomerContacts();

		log.debug("customerContacts - size : " + customerContacts.size());

		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();

		for (CustomerContact customerContact : customerContacts) {

			log.debug(
					"customerContact : " + customerContact.getContactType() + ", " +
							customerContact.getContactId() + ", " + customer.getCustomerId());
			// Contacts with a null type fail both checks. A type equal to neither code is dropped.
			// The two grids together can therefore show fewer rows than the customer has contacts.
			if (customerContact.getContactType() != null &&
					CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType().shortValue()) {
				contactList.add(customerContact);
			}

			if (customerContact.getContactType() != null &&
					CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact.getContactType()
							.shortValue()) {
				authorizedList.add(customerContact);
			}

		}

		// Both grids get fresh models built from the lists just split, each with its own renderer.
		contactModelList = new ListModelList(contactList);
		incCAPView$grdContacts.setModel(contactModelList);
		incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());

		authorizedModelList = new ListModelList(authorizedList);
		incCAPView$grdAuthPerson.setModel(authorizedModelList);
		incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
	}

	protected SerializableRowRenderer createContactGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5432447978729928751L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);

			}

			private void renderDataRow(Row row, final CustomerContact customerContact) {

				// Three plain cells in order: first name, position, mobile phone number.
				new Label(customerContact.getFirstName()).setParent(row);
				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};
	}

	protected SerializableRowRenderer createAuthGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3829582888908939258L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);

			}

			private void renderDataRow(Row row, final CustomerContact customerContact) {

				// The first cell is a link showing the contact's first name. Clicking it opens the
				// authorized-person view, owned by this window.
				A view = new A(customerContact.getFirstName());
				view.setParent(row);
				view.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -3935614939602452985L;

					@Override
					public void onEvent(Event event) throws Exception {

						String eventName = event.getName();
						// The listener is registered only for onClick, so this check always passes
						// here.
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							// The contact goes into the args map under the key customer and is
							// also passed to viewAuthPerson on its own.
							args.put("customer", customerContact);
							Search.viewAuthPerson(winCommonCustomerCorporateTabConfirm, args, customerContact);
						}
					}
				});

				new Label(customerContact.getPosition()).setParent(row);
				new Label(customerContact.getMobilePhoneNo()).setParent(row);
			}
		};
	}

	public void onClick$btnBack(Event e) {
		// Returns to the search window held by parent, passing this window along to backTo.
		backTo(parent.getWinSearch(), winCommonCustomerCorporateTabConfirm);
	}

	public void onClick$btnConfirm(Event e) {
		// This local map shadows the inherited arg field. It carries the notification page's zul
		// and title, while the customer below is read from this.arg, the window arguments.
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("zul", parent.getCreateZul());
		arg.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.deletenotificationtitle"));

		// The window arguments must hold a Customer under customer, because its company name is
		// put into the message in every outcome.
		Customer customer = (Customer) this.arg.get("customer");

		try {
			// doDelete here..
			ReturnCode result = doDelete();

			// A result not flagged as error leads to the common notify page, titled as a delete
			// notification. Its message is built from the result code with the parameters Customer
			// and the company name.
			if (!result.isError()) {
				arg.put("Notification", CommonFns.getLabel(	"lbl.foundation.customer.corporate.delete.successnotify", new Object[] {MessageHelper.getMessage(result.getCode(),
						new Object[] { "Customer", customer.getCompanyName() }) }));
				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), arg, winCommonCustomerCorporateTabConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// Failure text for an error result. The message for the result code gets a third
				// parameter, Account, after Customer and the company name.
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.customer.corporate.delete.failnotify", new Object[] {MessageHelper.getMessage(result.getCode(),
						new Object[] { "Customer", customer.getCompanyName(), "Account" }) }));
			}
		} catch (DraritorException e1) {

			// A thrown DraritorException is shown the same way as an error result, but uses the
			// exception's code.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.customer.corporate.delete.failnotify", new Object[] {MessageHelper.getMessage(e1.getCode(),
					new Object[] { "Customer", customer.getCompanyName(), "Account" }) }));
		}

	}

	public void onClick$btnCloseConfirm(Event e) {
		// Closes whichever window the application desktop treats as active.
		DefaultDesktop appDesktop = (DefaultDesktop) SessionManager.getAppDesktop();
		appDesktop.closeActiveWindow();

	}

	public ReturnCode doDelete() throws DraritorException {

		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext()
				.getBean("customerEngine");

		// The id to delete is read from the customerId textbox, not from the window arguments, so
		// the textbox must hold this customer's UUID string. A malformed value makes
		// UUID.fromString throw IllegalArgumentException, which the handler in onClick$btnConfirm
		// does not catch because it catches only DraritorException.
		Customer customer = customerEngine.getCustomerById(UUID.fromString(customerId.getValue()));

		// Passes the freshly fetched customer in both the second and fourth positions and null in
		// the third. The engine's ReturnCode goes back unchanged to onClick$btnConfirm, which
		// checks isError.
		return customerEngine.submitCustomer(TransactionType.DELETE_CUSTOMER, customer, null, customer);

	}

	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");

		// Starts as an empty string, so a null lookup detail and a DraritorException both return
		// "". Only the error case is logged. The row renderers call this method too, for the id
		// and document type cells.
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
	 * On DraritorException this opens the system-error notice and returns null, as it does when no
	 * country matches.
	 */
	private String getCountryByCode(String countryCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Country country = null;

		try {
			country = referenceLookupEngine.getCountryByCode(countryCode);

		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerCorporateTabConfirm);
		}
		if (country != null) {
			return country.getShortName();
		}

		return null;
	}

	private String getScoreDescription(UUID scoreId) {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext()
				.getBean("customerEngine");
		// Empty default. Any Exception, not only DraritorException, is caught and logged, and the
		// method then returns "".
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

	/**
	 * Follows getCountryByCode: a DraritorException opens the system-error notice through
	 * zul.notify and the method returns null, as it does when no state matches. Otherwise it
	 * returns the state name.
	 */
	private String getProvinceByCode(String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		State state = null;

		try {
			state = referenceLookupEngine.getStateByCode(provinceCode);

		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerCorporateTabConfirm);
		}

		if (state != null) {
			return state.getStateName();
		}
		return null;

	}

	/**
	 * Same pattern for cities: a failure opens the system-error notice and returns null, and a
	 * match returns the city name.
	 */
	private String getCityByCode(String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		City city = null;

		try {
			city = referenceLookupEngine.getCityByCode(cityCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerCorporateTabConfirm);

		}

		if (city != null) {
			return city.getCityName();
		}
		return null;

	}

	/**
	 * A DraritorException is logged and opens the system-error notice, and the method returns
	 * null. initGeneralInfo then leaves the selling-agent labels as they were.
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
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerCorporateTabConfirm);

		}
		return sellingAgent;
	}

}
