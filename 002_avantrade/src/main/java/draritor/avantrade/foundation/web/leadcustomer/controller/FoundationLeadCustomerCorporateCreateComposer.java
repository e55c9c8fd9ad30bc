/*
 * Runs the ZK form for creating a corporate lead customer. doAfterCompose fills the lookup
 * listboxes, radios, address lists and empty grids, then shows or hides rows according to the
 * APPLICATION_TYPE system parameter. Branch, RO, identification, authorized person, contact and
 * document entries arrive through the doAfter callbacks, which update the UUID fields and the
 * ListModelList models that the grids and getArg share. On submit, doValidate checks every field
 * and toggles its error label; only when all checks pass does getArg build a LeadCustomer and
 * navigate to the confirm page. Each row renderer numbers its rows with an instance counter so
 * that every edit or delete link knows its model index.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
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
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddAuthPersonInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddContactPersonInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddDocumentInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddIdentificationInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerSearchROCodeInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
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
 * Implements the six caller interfaces. Their callbacks, including doAfterSelectBranch,
 * doAfterSearchROCode, doAfterAddPersonalIdentification, doAfterAddAuthPerson,
 * doAfterAddContactPerson and doAfterAddDocument, are defined below.
 */
public class FoundationLeadCustomerCorporateCreateComposer extends CommonComposer implements FoundationSearchBranchCodeCallerInterface,
		FoundationCustomerSearchROCodeInterface, FoundationCustomerAddIdentificationInterface,
		FoundationCustomerAddAuthPersonInterface, FoundationCustomerAddContactPersonInterface,
		FoundationCustomerAddDocumentInterface {

	private static final long					serialVersionUID					= -2284672642464489474L;
	/**
	 * Root window of this tab. doAfterCompose casts its parent to
	 * MainWinFoundationLeadCustomerCorporateCreate, so the page must nest it inside such a window
	 * or the cast fails.
	 */
	private Window								winCommonLeadCustomerCorporateTabCreate;
	/**
	 * Enclosing main window, which receives this tab's window through setWinCreate.
	 */
	private MainWinFoundationLeadCustomerCorporateCreate	parent;
	private final static Logger		log				= LogManager
			.getLogger(FoundationLeadCustomerCorporateCreateComposer.class);
	
	private Textbox txtCustomerCIF, txtCompanyName,txtBranchCode,txtBranchName,txtRoCode,txtRoName,txtNpwp,txtSkdNumber,txtCompanyLocation,txtArticleOfAssociation,txtBussinessRegCertNo;
	private Textbox txtLadrLine1,txtLadrLine2,txtLadrLine3,txtLadrLine4,txtLadrPostalCode,txtLBusinessPhone,txtLEmailAddress,txtLFaxNumber,txtMadrLine1,txtMadrLine2,txtMadrLine3,txtMadrLine4,txtMadrPostalCode,txtSellingAgentName;
	private Listbox cmbCustomerSegment,cmbCompanyCategory,cmbIndustryType,cmbCompanyType,cmbFundSource,cmbIncome,cmbInvestmentPurpose;
	private Listbox cmbLadrCountry,cmbLadrProvince,cmbLadrCity,cmbMadrCountry,cmbMadrProvince,cmbMadrCity,cmbSellingAgent;
	private Radiogroup rgrDomicile,rgrHoldMail;
	private DateboxRefined dbRegDateNpwp,dtbExpiredDateSkd,dtbEstablishmentDate;
	private Decimalbox txtTaxRate;
	private Checkbox chkSameLegalAddress;
	/**
	 * Models shared by the grids, the doAfter callbacks, the row renderers' edit and delete links,
	 * and getArg. Each list position is the index that an edit link passes back as ind.
	 */
	private ListModelList	answerModelList,authorizedModelList,contactModelList,identificationModelList;
	/**
	 * Ids of the chosen RO and branch. The search callbacks, custodian mode or onClick$btnRetrieve
	 * set them, and getArg copies them unchanged into the LeadCustomer. They stay null until one
	 * of those runs.
	 */
	private UUID salesId,branchId;
	private Div divCommonCustomerCorporateGeneralInfoCreate;
	private Listbox	cmbFIAssetProfit1,cmbFIAssetProfit2,cmbFIAssetProfit3,cmbFIOperatingProfit1,cmbFIOperatingProfit2,cmbFIOperatingProfit3;
	private Label	errCompanyNameEmpty,errDomicileEmpty,errBranchCodeEmpty,errRoCodeEmpty,errCompanyTypeEmpty,errFundSourceEmpty,errIncomeEmpty,errCustomerSegment,errLEmailAddressInvalid;
	private Label	errFaxNoEmpty,errBusinessPhone,errCompanyCategory,skdasterix,skddateasterix,errSkdNumberIsEmpty,errSkdDateIsEmpty,errNPWPEmpty,errRegDateNPWPEmpty,errEstablishmentDateIsEmpty;
	private Label errInvestmentPurposeEmpty, errFIOperatingProfit1Empty;
	private Label errSellingAgentEmpty,errLadrLine1Empty,errLadrCountryEmpty,errLadrPostalCodeEmpty,errMadrLine1Empty,errMadrCountryEmpty,errMadrPostalCodeEmpty;
	private Label errLadrCityEmpty,errMadrCityEmpty,errLadrProvinceEmpty,errMadrProvinceEmpty;
	private Grid grdAuthPerson,grdContacts;
	private Div divCommonCustomerCorporateAuthPersonCreate,divCommonCustomerCorporateIdentificationCreate,divCommonCustomerCorporateDocumentsCreate;
	private Grid	grdIdentificationInformation,grdDocumentsInformation;
	/**
	 * Unlike the other models, this one is created by the field initializer, because initDocuments
	 * builds nothing.
	 */
	private ListModelList	documentationModelList=new ListModelList();
	private Label errCommonError;
	/**
	 * Numeric application type read in applyConditionalAttribute. doValidate also uses it to
	 * decide whether a selling agent is required.
	 */
	private short appType;
	private Row rowSellingAgentCode,rowSellingAgentName,rowBranchCode,rowBranchName,rowROCode,rowROName,rowHoldMail;
	/**
	 * Country code read once from the foundation resources. initAddress preselects it in both
	 * country listboxes and loads its provinces, so it must be non-null for the equals calls in
	 * renderListboxCountries.
	 */
	private static final String	DEFAULT_COUNTRY_CODE	= ResourceHelper
			.getFoundationResource("zul.defaultCountryCode");
						
	/**
	 * Order matters here. The parent window is resolved first, then the listboxes, radios and
	 * grids are built, and only then does applyConditionalAttribute change visibility and fill
	 * values that need those components to exist.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		log.debug("afterCompose");
		// The tab window must already be wired by its id before this cast runs, so
		// super.doAfterCompose has to run first.
		parent = (MainWinFoundationLeadCustomerCorporateCreate)
		this.winCommonLeadCustomerCorporateTabCreate.getParent();
	    this.parent.setWinCreate(winCommonLeadCustomerCorporateTabCreate);
		// initGeneralInfo creates the hold-mail radios that applyConditionalAttribute later
		// selects by index, so it must run before it.
		initGeneralInfo();
		// initAddress and initContact both create fresh contact and authorized models. Because
		// initContact runs later, its lists are the ones the grids and getArg use.
		initAddress();
		initDocuments();
		initIdentification();
		initContact();
		applyConditionalAttribute();
	}
	
	/**
	 * Reads APPLICATION_TYPE and switches the form between two modes. In the selling-agent mode
	 * the branch, RO and hold-mail rows are visible and the selling-agent rows are hidden. In
	 * custodian mode the selling-agent rows are shown, and the branch and RO are filled
	 * automatically and hidden. Any other code leaves the visibility set in the page.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		try {
			// If the parameter value is not a number, NumberFormatException is logged below,
			// appType keeps its earlier value (0 on the first call) and no row visibility changes.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				rowSellingAgentCode.setVisible(false);
				rowSellingAgentName.setVisible(false);
				rowBranchCode.setVisible(true);
				rowBranchName.setVisible(true);
				rowROCode.setVisible(true);
				rowROName.setVisible(true);
				rowHoldMail.setVisible(true);
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				rowSellingAgentCode.setVisible(true);
				rowSellingAgentName.setVisible(true);
				rowBranchCode.setVisible(false);
				rowBranchName.setVisible(false);

				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
						"ReferenceLookupEngine");
				// The authenticated principal's context id is used as the branch id. The code and
				// name are written to the hidden textboxes even if getBranchId returns null.
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());

				if (branch.getBranchId() != null) {
					branchId = branch.getBranchId();
				}
				txtBranchCode.setValue(branch.getBranchCode());
				txtBranchName.setValue(branch.getBranchName());

				rowROCode.setVisible(false);
				rowROName.setVisible(false);
				// In custodian mode the RO is the first entry returned by getListSales, if any.
				List<?> salesList = engineRef.getListSales();
				// If the sales list is empty, salesId stays null and the RO textbox stays blank,
				// so doValidate then reports errRoCodeEmpty.
				if (!salesList.isEmpty()) {
					Sales sales = (Sales) salesList.get(0);
					salesId = sales.getSalesId();
					txtRoCode.setValue(sales.getSalesCode());
					txtRoName.setValue(sales.getSalesName());
				}
				rowHoldMail.setVisible(false);
				// Index 1 is the No radio, the second one added in initGeneralInfo, which is
				// already selected by default there.
				rgrHoldMail.setSelectedIndex(1);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * getArg reads the domicile radio and other inputs directly, so it runs only after doValidate
	 * has confirmed them. It builds the LeadCustomer that is passed to the confirm page.
	 */
	public void onClick$btnSubmit(Event e) {
		if (doValidate()){
			this.navigateTo(ResourceHelper.getFoundationResource("zul.foundationLeadCustomerCorporateConfirm"),getArg(), this.winCommonLeadCustomerCorporateTabCreate);
		}
	}
	
	/**
	 * Opens the branch search inside the general-info div. It puts this composer under the caller
	 * key and passes an empty Branch as the search object.
	 */
	public void onClick$btnSearchBranchCode(Event e) {
		Map<String, Object> args= new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		Search.searchBranchCode(this.divCommonCustomerCorporateGeneralInfoCreate, args, branch);
	}
	
	/**
	 * Copies only the non-null parts of the returned branch. A null code, name or id leaves the
	 * earlier textbox value or branchId in place.
	 */
	public void doAfterSelectBranch(Branch branch) {
		if (branch.getBranchCode()!=null){
			txtBranchCode.setValue(branch.getBranchCode());
		}
		if (branch.getBranchName()!=null){
			txtBranchName.setValue(branch.getBranchName());
		}
		if (branch.getBranchId()!=null){
			branchId=branch.getBranchId();
		}
	
	}
	/**
	 * Opens the RO search the same way the branch search works, passing this composer under caller
	 * and an empty Sales object.
	 */
	public void onClick$btnSearchRoCode(Event e) {
		log.debug("onClick$btnSearchRoCode");
		Map<String, Object> arg = new HashMap<String,Object>();
		Sales sales= new Sales();
		arg.put("caller", this);
		Search.searchROCode(divCommonCustomerCorporateGeneralInfoCreate, arg, sales);
	}
	/**
	 * Like doAfterSelectBranch, this overwrites txtRoCode, txtRoName and salesId only with
	 * non-null values from the chosen Sales.
	 */
	public void doAfterSearchROCode(Sales sales) {
		if (sales.getSalesCode()!=null){
			txtRoCode.setValue(sales.getSalesCode());
		}
		if (sales.getSalesName()!=null){
			txtRoName.setValue(sales.getSalesName());
		}
		if (sales.getSalesId()!=null){
			this.salesId=sales.getSalesId();
		}
	}
	/**
	 * Starts adding a new identification. The ind value of -1 marks a new entry. Unlike the edit
	 * link, this call also passes the current identification list under customerIds.
	 */
	public void onClick$btnAddCorpIdentification(Event e) {
		Map<String, Object> args= new HashMap<String, Object>();
		CustomerId object=new CustomerId();
		this.indexIdenRow = 0;
		args.put("flagCustomer", CustomerType.CORPORATE.getCode());
		args.put("customerIds", identificationModelList);
		args.put("caller", this);
		args.put("ind", -1);
		Search.addPersonalIdentification(divCommonCustomerCorporateIdentificationCreate, args, object);
	}

	@Override
	public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {
		if (ind == -1) {
			if (object.getIdNumber() != null) {
				identificationModelList.add(object);
				grdIdentificationInformation.setModel(identificationModelList);
			}
		} else if (ind != -1) {
			// Replaces the entry in place and resets the row counter so the renderer numbers again
			// from 0 on the next pass.
			identificationModelList.set(ind, object);
			grdIdentificationInformation.setModel(identificationModelList);
			this.indexIdenRow = 0;

		}
	}

	/**
	 * Index 0 is the please-select item, so choosing it leaves the province and city lists
	 * unchanged. Choosing a real country reloads its provinces and resets the city list.
	 */
	public void onSelect$cmbLadrCountry(Event e){
		if (cmbLadrCountry.getSelectedIndex()>0){
			renderListboxProvinces(cmbLadrProvince, cmbLadrCountry.getSelectedItem().getValue().toString(), "");
			// With an empty province code the city list is rebuilt from getCities for that code,
			// dropping any city chosen for the old country.
			renderListboxCities(cmbLadrCity, "", "");
		}
	}
	/**
	 * Choosing a real province reloads its cities. Choosing the placeholder rebuilds the city list
	 * with an empty province code.
	 */
	public void onSelect$cmbLadrProvince(Event e){
		log.debug("onSelect$cmbLadrProvince");
		if ((cmbLadrProvince.getSelectedItem()!=null)&&(cmbLadrProvince.getSelectedIndex()>0)){
			renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem().getValue().toString(), "");
		}else renderListboxCities(cmbLadrCity, "", "");
	}
	/**
	 * Mailing-address version of onSelect$cmbLadrCountry. It also checks for a null selection
	 * before reading the index.
	 */
	public void onSelect$cmbMadrCountry(Event e){
		log.debug("onSelect$cmbMadrCountry");
		if ((cmbMadrCountry.getSelectedItem()!=null)&&(cmbMadrCountry.getSelectedIndex()>0)){
			renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbMadrCity, "", "");
		}
	}
	/**
	 * Mailing-address version of onSelect$cmbLadrProvince.
	 */
	public void onSelect$cmbMadrProvince(Event e){
		log.debug("onSelect$cmbMadrProvince");
		if ((cmbMadrProvince.getSelectedItem()!=null)&&(cmbMadrProvince.getSelectedIndex()>0)){
			renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), "");
		}else
			renderListboxCities(cmbMadrCity, "", "");
	}
	/**
	 * Opens the authorized-person dialog for a new entry. No ind is put in the args here, while
	 * the edit link puts the row index.
	 */
	public void onClick$addAuthPerson(Event e){
		log.debug("onClick$addAuthPerson");
		Map<String, Object> args= new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);
		Search.addAuthPerson(divCommonCustomerCorporateAuthPersonCreate, args, contact);
	}
	@Override
	public void doAfterAddAuthPerson(Integer ind,CustomerContact contact) {
		if (ind == -1) {
			if (contact.getFirstName() != null) {
				contact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
				contact.setDeleteStatus(BooleanStatus.No.getCode());
				authorizedModelList.add(contact);
				grdAuthPerson.setModel(authorizedModelList);
				// The renderer is created again, which resets indexAuthRow to 0 so row numbering
				// restarts for the redrawn grid.
				grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
			}
		} else if (ind != -1) {
			authorizedModelList.set(ind, contact);
			grdAuthPerson.setModel(authorizedModelList);
			this.indexAuthRow = 0;

		}
	}
	
	/**
	 * Counter shared by the authorized-person renderer and its links. Each rendered row takes the
	 * current value as its index and then increments it, so indices match model positions only
	 * when rows render in order starting from 0.
	 */
	private int indexAuthRow;
	/**
	 * Builds the renderer for the authorized-person grid. Each row shows first name, position and
	 * mobile phone, followed by edit and delete links bound to the row's index.
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		indexAuthRow = 0;
		return new SerializableRowRenderer() {
			private static final long	serialVersionUID	= 5215359857382867516L;

			@Override
			public void render(final Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(final Row row, CustomerContact customerContact) {
				// Captured per row. With three authorized persons rendered in order, the links get
				// idx 0, 1 and 2.
				final int idx = indexAuthRow;
				Label lblFirstName = new Label(customerContact.getFirstName());
				lblFirstName.setParent(row);

				Label lblPosition = new Label(customerContact.getPosition());
				lblPosition.setParent(row);

				// Despite the variable name, this column shows the mobile phone number.
				Label lblCountryHomePhone = new Label(customerContact.getMobilePhoneNo());
				lblCountryHomePhone.setParent(row);

				Div div = new Div();

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				// Edit reads the entry at idx from authorizedModelList and reopens the dialog with
				// that same object and ind = idx. doAfterAddAuthPerson then writes the result back
				// at that index.
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long	serialVersionUID	= 8053467845416816890L;

					public void onEvent(Event event)
							throws Exception {

						if (event.getName().equals("onClick")) {
							log.debug("indexString : " + idx + ", " + indexAuthRow);
							CustomerContact contact = (CustomerContact) authorizedModelList
							.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationLeadCustomerCorporateCreateComposer.this);
							args.put("ind", idx);
							Search.addAuthPerson(divCommonCustomerCorporateAuthPersonCreate, args, contact);

						}
					}

				});
				edit.setParent(div);

				Space space1 = new Space();
				div.appendChild(space1);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				// Delete removes position idx from the grid's current model and resets the
				// counter, so rows rendered afterward are numbered from 0 again.
				delete.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = 970564741566602715L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {

							ListModelList lml = (ListModelList) grdAuthPerson
									.getModel();
							lml.remove(idx);
							grdAuthPerson.setModel(lml);
							indexAuthRow = 0;
						}

					}
				});
				delete.setParent(div);

				div.setParent(row);				
				// Advances the counter so the next rendered row gets the next model index.
				indexAuthRow++;
			}
		};
	}

	/**
	 * Opens the contact-person dialog for a new entry. It uses the authorized-person div as the
	 * dialog's parent area, the same div used for authorized persons.
	 */
	public void onClick$addContacts(Event e){
		log.debug("onClick$addContacts");
		Map<String, Object> args= new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);
		Search.addContactPerson(divCommonCustomerCorporateAuthPersonCreate, args, contact);
	}
	
	@Override
	public void doAfterAddContactPerson(Integer ind, CustomerContact contact) {
		
		if (ind == -1) {
			if (contact.getFirstName() != null) {
				contact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
				contact.setDeleteStatus(BooleanStatus.No.getCode());
				contactModelList.add(contact);
				grdContacts.setModel(contactModelList);
				grdContacts.setRowRenderer(createContactGridRowRenderer());
			}
		} else if (ind != -1) {
			contactModelList.set(ind, contact);
			grdContacts.setModel(contactModelList);
			this.indexContactRow = 0;
		}
		
	}
	
	/**
	 * Builds no model. The document list comes from the field initializer, and the documents grid
	 * receives its model and renderer in doAfterAddDocument when the first document is added.
	 */
	public void initDocuments() {
		
	}

	/**
	 * Starts the identification grid with an empty model and its row renderer. Creating the
	 * renderer also resets indexIdenRow to 0.
	 */
	private void initIdentification() {
		List<CustomerId> customerIds = new ArrayList<CustomerId>();
		identificationModelList = new ListModelList(customerIds);
		grdIdentificationInformation.setModel(identificationModelList);
		grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());

	}
	
		/**
		 * Creates the empty contact and authorized-person models and their renderers. These
		 * replace the ones initAddress created earlier in doAfterCompose.
		 */
		public void initContact() {
			List<CustomerContact> contactList = new ArrayList<CustomerContact>();
			List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
			contactModelList = new ListModelList(contactList);
			grdContacts.setModel(contactModelList);
			grdContacts.setRowRenderer(createContactGridRowRenderer());
			authorizedModelList = new ListModelList(authorizedList);
			grdAuthPerson.setModel(authorizedModelList);
			grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
		}

	/**
	 * Row counter for the identification renderer. It follows the same capture-and-increment rule
	 * as indexAuthRow.
	 */
	private int	indexIdenRow;
	/**
	 * Builds the identification grid renderer. Each row shows the id number, owner name, id type
	 * label and issued date, followed by edit and delete links for that row's index.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		indexIdenRow = 0;
		return new SerializableRowRenderer() {
			private static final long	serialVersionUID	= -8205048527098975189L;

			@Override
			public void render(final Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(final Row row, CustomerId customerId) {
				final int idx = indexIdenRow;
				// A formatter is created for every row, using the pattern from
				// FormatterUtil.getDateFormat.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				Label lblIdNumber = new Label(customerId.getIdNumber());
				lblIdNumber.setParent(row);

				Label lblIdOwnerName = new Label(customerId.getIdOwnerName());
				lblIdOwnerName.setParent(row);

				// The id type is a lookup-detail UUID turned into its display value by
				// getLookupValue. The label is blank when the lookup is missing or fails.
				Label lblIdType = new Label(getLookupValue(customerId.getIdType()));
				lblIdType.setParent(row);


				Label lblIssuedDate = new Label();
				// The issued date is optional. Without one the label stays empty but is still
				// added, so the columns stay aligned.
				if (customerId.getIssuedDate() != null) {

					lblIssuedDate.setValue(sdf.format(customerId.getIssuedDate()));
				}
				lblIssuedDate.setParent(row);

				Hbox hbox = new Hbox();

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long	serialVersionUID	= -6394097942542049485L;

					public void onEvent(Event event)
							throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// Edit passes the model's own CustomerId object together with ind =
							// idx. doAfterAddPersonalIdentification then sets the returned object
							// back at that index.
							CustomerId cb = (CustomerId) identificationModelList
							.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("flagCustomer", CustomerType.CORPORATE.getCode());
							args.put("caller", FoundationLeadCustomerCorporateCreateComposer.this);
							args.put("ind", idx);
							Search.addPersonalIdentification(
									divCommonCustomerCorporateIdentificationCreate, args, cb);
						}
					}

				});
				edit.setParent(hbox);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = 1171537964169689915L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							log.debug("delete on click");
							ListModelList lml = (ListModelList) grdIdentificationInformation
							.getModel();
							// Removes the entry at idx from the grid's current model and resets
							// the counter for later renders.
							lml.remove(idx);
							grdIdentificationInformation.setModel(lml);
							indexIdenRow = 0;
						}

					}
				});
				delete.setParent(hbox);
				hbox.setParent(row);

				indexIdenRow++;
			}
		};
	}
	/**
	 * When the box is checked, the legal address is copied into the mailing fields. Unchecking
	 * clears nothing, so copied values remain.
	 */
	public void onCheck$chkSameLegalAddress(Event e){
		if (chkSameLegalAddress.isChecked()){
			txtMadrLine1.setValue(txtLadrLine1.getValue());
			txtMadrLine2.setValue(txtLadrLine2.getValue());
			txtMadrLine3.setValue(txtLadrLine3.getValue());
			txtMadrLine4.setValue(txtLadrLine4.getValue());
			txtMadrPostalCode.setValue(txtLadrPostalCode.getValue());
			log.debug("cmbMadrCountry : "+cmbLadrCountry.getSelectedItem()+", "+cmbLadrCountry.getSelectedIndex());
			if ((cmbLadrCountry.getSelectedItem()!=null)&&(cmbLadrCountry.getSelectedIndex()>0)){
				// Copying by index works because initAddress builds both country listboxes from
				// the same country list, each with a placeholder first.
				cmbMadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
				// Reloads the mailing provinces for the copied country so that the province index
				// copied next points at the same state.
				renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
			}
			// Copies the province by position. Both province lists come from getStates for the
			// same country, each with the placeholder at index 0.
			if ((cmbLadrProvince.getSelectedItem()!=null)&&(cmbLadrProvince.getSelectedIndex()>0)&&(cmbMadrCountry.getSelectedItem()!=null)){
				cmbMadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
			}
			if ((cmbLadrCity.getSelectedItem()!=null)&&(cmbLadrCity.getSelectedIndex()>0)&&(cmbMadrProvince.getSelectedItem()!=null)){
				// Rebuilds the mailing cities for the mailing province and preselects the item
				// whose code equals the legal city's code. If no legal city is chosen, the else
				// branch rebuilds the list with an empty province code.
				renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity.getSelectedItem().getValue().toString());
			}else{
				renderListboxCities(cmbMadrCity, "", "");
			}
		}
	}
	
	/**
	 * Opens the document dialog for a new corporate document and resets the document row counter.
	 */
	public void onClick$btnAddDocuments(Event e){
		log.debug("onClick$btnAddDocuments");
		Map<String, Object> args= new HashMap<String, Object>();
		CustomerDocument object=new CustomerDocument();
		this.indexDocumentSearch = 0;
		args.put("flagCustomer", CustomerType.CORPORATE.getCode());
		args.put("caller", this);
		Search.addPersonalDocument(divCommonCustomerCorporateDocumentsCreate, args, object);
	}
	@Override
	public void doAfterAddDocument(Integer ind, CustomerDocument object) {
		if (ind == -1) {
			if (object.getDocumentName() != null) {
				object.setDocumentId(UUID.randomUUID());
				object.setDeleteStatus(BooleanStatus.No.getCode());
				documentationModelList.add(object);
				grdDocumentsInformation.setModel(documentationModelList);
				// The model and renderer are set on every add. The first add is where the
				// documents grid first gets them.
				grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
			}
		} else if (ind != -1) {
			documentationModelList.set(ind, documentationModelList.get(ind));
			grdDocumentsInformation.setModel(documentationModelList);
			this.indexDocumentSearch = 0;
		}

	}
	/**
	 * Row counter for the document renderer. It follows the same capture-and-increment rule as the
	 * other grids.
	 */
	private int	indexDocumentSearch;
	/**
	 * Builds the documents grid renderer. Each row shows the document number, name and document
	 * type label, followed by edit and delete links for that row's index.
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {

		indexDocumentSearch = 0;
		return new SerializableRowRenderer() {
			private static final long	serialVersionUID	= -3571897341560375203L;

			@Override
			public void render(final Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerDocument) data);
			}

			private void renderDataRow(final Row row, CustomerDocument doc) {
				final int idx = indexDocumentSearch;
				Label lblDocumentNo = new Label(doc.getDocumentNo());
				lblDocumentNo.setParent(row);

				Label lblDocumentName = new Label(doc.getDocumentName());
				lblDocumentName.setParent(row);

				// The document type is a lookup-detail UUID shown through getLookupValue, and the
				// label is blank when nothing is found.
				Label lblDocumentType = new Label(getLookupValue(doc.getDocumentType()));
				lblDocumentType.setParent(row);

				Div div = new Div();

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long	serialVersionUID	= 7607738220652486089L;

					public void onEvent(Event event)
							throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("flagCustomer", CustomerType.CORPORATE.getCode());
							args.put("caller", FoundationLeadCustomerCorporateCreateComposer.this);
							args.put("ind", idx);
							// Edit passes the stored document object itself with ind = idx.
							Search.addPersonalDocument(divCommonCustomerCorporateDocumentsCreate, args, documentationModelList.get(idx));
						}
					}

				});
				edit.setParent(div);

				Space space1 = new Space();
				div.appendChild(space1);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -8529893587269298748L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {

							ListModelList lml = (ListModelList) grdDocumentsInformation
									.getModel();
							// Delete removes the document at idx from the grid's current model and
							// resets the counter.
							lml.remove(idx);
							grdDocumentsInformation.setModel(lml);
							indexDocumentSearch = 0;
						}

					}
				});
				delete.setParent(div);
				div.setParent(row);

				indexDocumentSearch++;
			}
		};
	}
	/**
	 * Row counter for the contact renderer. It follows the same capture-and-increment rule as
	 * indexAuthRow.
	 */
	private int indexContactRow;
	/**
	 * Same layout and link behaviour as createAuthGridRowRenderer, but it is bound to grdContacts
	 * and contactModelList.
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		indexContactRow = 0;
		return new SerializableRowRenderer() {
			private static final long	serialVersionUID	= -2293353729632033861L;

			@Override
			public void render(final Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerContact) data);
			}

			private void renderDataRow(final Row row, CustomerContact customerContact) {
				final int idx = indexContactRow;
				Label lblFirstName = new Label(customerContact.getFirstName());
				lblFirstName.setParent(row);

				Label lblPosition = new Label(customerContact.getPosition());
				lblPosition.setParent(row);

				Label lblCountryHomePhone = new Label(customerContact.getMobilePhoneNo());
				lblCountryHomePhone.setParent(row);

				Div div = new Div();

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long	serialVersionUID	= 8485241654233986021L;

					public void onEvent(Event event)
							throws Exception {

						if (event.getName().equals("onClick")) {
							log.debug("indexString : " + idx + ", " + indexContactRow);
							// Edit reads the entry at idx from contactModelList and reopens the
							// contact dialog with ind = idx, so doAfterAddContactPerson replaces
							// that position.
							CustomerContact contact = (CustomerContact) contactModelList
							.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationLeadCustomerCorporateCreateComposer.this);
							args.put("ind", idx);
							Search.addContactPerson(divCommonCustomerCorporateAuthPersonCreate, args, contact);

						}
					}

				});
				edit.setParent(div);

				Space space1 = new Space();
				div.appendChild(space1);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -8699683942874748085L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onClick")) {

							ListModelList lml = (ListModelList) grdContacts
									.getModel();
							// Removes the contact at idx from the grid's current model and resets
							// the counter.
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
	 * Builds the argument map for the confirm page: the confirm composer's class name, the title
	 * and a new LeadCustomer built from the current form. Every call generates new UUIDs and
	 * writes them into the objects held by the model lists.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("confirmComposer", ResourceHelper.getFoundationResource("class.FoundationLeadCustomerCorporateCeateConfirmComposer"));
		arg.put("title", CommonFns.getLabel("lbl.leadcustomer.corporate.createconfirmtitle"));
		LeadCustomer customer = new LeadCustomer();
		customer.setCustomerAddresses(new ArrayList<CustomerAddress>());
		customer.setCustomerIds(new ArrayList<CustomerId>());
		customer.setCustomerContacts(new ArrayList<CustomerContact>());
		customer.setCustomerDocuments(new ArrayList<CustomerDocument>());
		// A new random lead customer id is generated on each call, so building the map twice gives
		// two different ids.
		customer.setLeadCustId(UUID.randomUUID());
		customer.setCustomerType(CustomerType.CORPORATE.getCode());
		customer.setDeleteStatus(BooleanStatus.No.getCode());
		customer.setCompanyName(txtCompanyName.getValue());
		// The radio value is the code string set in initGeneralInfo. This line needs a selected
		// domicile radio, which doValidate checks before getArg runs.
		customer.setDomicile(Short.parseShort(rgrDomicile.getSelectedItem().getValue()));
		// Throughout getArg a listbox counts as chosen only when its selected index is above 0.
		// The item value is the lookup-detail UUID set by getLookupCategory.
		if ((cmbCustomerSegment.getSelectedItem() != null) && (cmbCustomerSegment.getSelectedIndex() > 0)) {
			customer.setSegment((UUID) cmbCustomerSegment.getSelectedItem().getValue());
		}
		customer.setBranchId(branchId);
		
		customer.setSalesId(salesId);
		customer.setTaxIdNo(txtNpwp.getValue());
		// DateUtil.getDateOnly is applied to each datebox value before it is stored.
		customer.setRegistrationDate(DateUtil.getDateOnly(dbRegDateNpwp.getValue()));
		// The selected item's value is the SellingAgent object that setSellingAgent stored. Its
		// id, code and display name are copied into the customer.
		if ((cmbSellingAgent.getSelectedItem() != null) && (cmbSellingAgent.getSelectedIndex() > 0)){
			SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			customer.setSellingAgentId(sa.getSellingAgentId());
			customer.setSellingAgentCode(sa.getSellingAgentCode());
			customer.setSellingAgentName(sa.getDisplayName());
		}
		
		// Hold mail is stored only when a radio is selected. The value is parsed from the code
		// string set in initGeneralInfo.
		if (rgrHoldMail.getSelectedItem() != null){  		
			customer.setHoldMail(Short.parseShort(rgrHoldMail.getSelectedItem().getValue()));
		}
		
		if ((cmbCompanyCategory.getSelectedItem() != null) && (cmbCompanyCategory.getSelectedIndex() > 0)) {
			customer.setCompanyCategory((UUID) cmbCompanyCategory.getSelectedItem().getValue());
		}
		if ((cmbIndustryType.getSelectedItem() != null) && (cmbIndustryType.getSelectedIndex() > 0)) {
			customer.setIndustryType((UUID) cmbIndustryType.getSelectedItem().getValue());
		}
		if ((cmbCompanyType.getSelectedItem() != null) && (cmbCompanyType.getSelectedIndex() > 0)) {
			customer.setCompanyType((UUID) cmbCompanyType.getSelectedItem().getValue());
		}
		if ((cmbFundSource.getSelectedItem() != null) && (cmbFundSource.getSelectedIndex() > 0)) {
			customer.setFundSource((UUID) cmbFundSource.getSelectedItem().getValue());
		}
		if ((cmbIncome.getSelectedItem() != null) && (cmbIncome.getSelectedIndex() > 0)) {
			customer.setIncome((UUID) cmbIncome.getSelectedItem().getValue());
		}
		if ((cmbInvestmentPurpose.getSelectedItem() != null) && (cmbInvestmentPurpose.getSelectedIndex() > 0)) {
			customer.setInvestmentPurpose((UUID) cmbInvestmentPurpose.getSelectedItem().getValue());
		}
		if (txtTaxRate.getValue() != null) {
			customer.setTaxRate(txtTaxRate.getValue());
		}
		// The SKD number is stored as codNo, and its expiry date goes to codExpiredDate below.
		if (txtSkdNumber.getValue() != null) {
			customer.setCodNo(txtSkdNumber.getValue());
		}
		
		customer.setCodExpiredDate(DateUtil.getDateOnly(dtbExpiredDateSkd.getValue()));
		customer.setCompanyLocation(txtCompanyLocation.getValue());
		customer.setEstablishmentDate(DateUtil.getDateOnly(dtbEstablishmentDate.getValue()));
		customer.setAssociationArticle(txtArticleOfAssociation.getValue());
		customer.setBrcNo(txtBussinessRegCertNo.getValue());
		// Three asset listboxes and three operating-profit listboxes fill assetY1 to assetY3 and
		// profitY1 to profitY3. Each is stored only when a real item is chosen.
		if ((cmbFIAssetProfit1.getSelectedItem() != null) && (cmbFIAssetProfit1.getSelectedIndex() > 0)) {
			customer.setAssetY1((UUID) cmbFIAssetProfit1.getSelectedItem().getValue());
		}
		if ((cmbFIAssetProfit2.getSelectedItem() != null) && (cmbFIAssetProfit2.getSelectedIndex() > 0)) {
			customer.setAssetY2((UUID) cmbFIAssetProfit2.getSelectedItem().getValue());
		}
		if ((cmbFIAssetProfit3.getSelectedItem() != null) && (cmbFIAssetProfit3.getSelectedIndex() > 0)) {
			customer.setAssetY3((UUID) cmbFIAssetProfit3.getSelectedItem().getValue());
		}
		if ((cmbFIOperatingProfit1.getSelectedItem() != null) && (cmbFIOperatingProfit1.getSelectedIndex() > 0)) {
			customer.setProfitY1((UUID) cmbFIOperatingProfit1.getSelectedItem().getValue());
		}
		if ((cmbFIOperatingProfit2.getSelectedItem() != null) && (cmbFIOperatingProfit2.getSelectedIndex() > 0)) {
			customer.setProfitY2((UUID) cmbFIOperatingProfit2.getSelectedItem().getValue());
		}
		if ((cmbFIOperatingProfit3.getSelectedItem() != null) && (cmbFIOperatingProfit3.getSelectedIndex() > 0)) {
			customer.setProfitY3((UUID) cmbFIOperatingProfit3.getSelectedItem().getValue());
		}
		
		
		// The legal address gets a new random id and carries the business phone, email address and
		// fax number.
		CustomerAddress legalAddress = new CustomerAddress();
		legalAddress.setAddressId(UUID.randomUUID());
		legalAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
		legalAddress.setLine1(txtLadrLine1.getValue());
		legalAddress.setLine2(txtLadrLine2.getValue());
		legalAddress.setLine3(txtLadrLine3.getValue());
		legalAddress.setLine4(txtLadrLine4.getValue());
		// Address country, province and city are stored as the code strings held as listitem
		// values.
		if ((cmbLadrCountry.getSelectedItem() != null) && (cmbLadrCountry.getSelectedIndex() > 0)) {
			legalAddress.setCountry(cmbLadrCountry.getSelectedItem().getValue().toString());
		}
		if ((cmbLadrProvince.getSelectedItem() != null) && (cmbLadrProvince.getSelectedIndex() > 0)) {
			legalAddress.setProvince(cmbLadrProvince.getSelectedItem().getValue().toString());
		}
		if ((cmbLadrCity.getSelectedItem() != null) && (cmbLadrCity.getSelectedIndex() > 0)) {
			legalAddress.setCity(cmbLadrCity.getSelectedItem().getValue().toString());
		}
		legalAddress.setPostalCode(txtLadrPostalCode.getValue());
		legalAddress.setPhoneNo(txtLBusinessPhone.getValue());
		legalAddress.setEmailAddress(txtLEmailAddress.getValue());
		legalAddress.setDeleteStatus(BooleanStatus.No.getCode());
		legalAddress.setFaxNo(txtLFaxNumber.getValue());
		legalAddress.setDeleteStatus(BooleanStatus.No.getCode());
		customer.getCustomerAddresses().add(legalAddress);


		// The mailing address carries only the lines, the location and the postal code. It has no
		// phone, email or fax.
		CustomerAddress mailingAddress = new CustomerAddress();
		mailingAddress.setAddressId(UUID.randomUUID());
		mailingAddress.setAddressType(AddressType.MAILING_ADDRESS.getCode());
		mailingAddress.setLine1(txtMadrLine1.getValue());
		mailingAddress.setLine2(txtMadrLine2.getValue());
		mailingAddress.setLine3(txtMadrLine3.getValue());
		mailingAddress.setLine4(txtMadrLine4.getValue());
		if ((cmbMadrCountry.getSelectedItem() != null) && (cmbMadrCountry.getSelectedIndex() > 0)) {
			mailingAddress.setCountry(cmbMadrCountry.getSelectedItem().getValue().toString());
		}
		if ((cmbMadrProvince.getSelectedItem() != null) && (cmbMadrProvince.getSelectedIndex() > 0)) {
			mailingAddress.setProvince(cmbMadrProvince.getSelectedItem().getValue().toString());
		}
		if ((cmbMadrCity.getSelectedItem() != null) && (cmbMadrCity.getSelectedIndex() > 0)) {
			mailingAddress.setCity(cmbMadrCity.getSelectedItem().getValue().toString());
		}
		mailingAddress.setPostalCode(txtMadrPostalCode.getValue());
		mailingAddress.setDeleteStatus(BooleanStatus.No.getCode());
		customer.getCustomerAddresses().add(mailingAddress);
		
		// Authorized persons are added first and then plain contacts, all into one contact list.
		// Each object gets a new contactId, which changes the entries held by the model lists.
		for (int i=0;i<authorizedModelList.size();i++){
			log.debug("authorizedModelList");
			CustomerContact contact = (CustomerContact) authorizedModelList.get(i);
			contact.setContactId(UUID.randomUUID());
			customer.getCustomerContacts().add(contact);
		}
		for (int i=0;i<contactModelList.size();i++){
			log.debug("contactModelList");
			CustomerContact contact = (CustomerContact) contactModelList.get(i);
			contact.setContactId(UUID.randomUUID());
			customer.getCustomerContacts().add(contact);
		}

		CustomerId custId;
		// Identifications get a new id and a sequence number equal to their list position. With
		// three entries the sequence numbers are 0, 1 and 2.
		for (int i=0;i<identificationModelList.size();i++){
			 custId= (CustomerId) identificationModelList.get(i);
			 custId.setIdentificationId(UUID.randomUUID());
			 custId.setSeq((long) i);
			 customer.getCustomerIds().add(custId);
		}
		
		CustomerDocument document;

		
		// Documents are numbered the same way, and the documentId set in doAfterAddDocument is
		// replaced here.
		for (int i=0;i<documentationModelList.size();i++){
			document=(CustomerDocument)documentationModelList.get(i);
			document.setDocumentId(UUID.randomUUID());
			document.setSeq((long) i);
			customer.getCustomerDocuments().add(document);
		}
		List<CustomerRiskProfile> customerRiskProfiles = answerModelList;
		customer.setCustomerRiskProfiles(customerRiskProfiles);
		arg.put("customer", customer);

		return arg;
	}
	/**
	 * Every check runs in turn and any failure clears flag. A later check therefore still runs
	 * after an earlier one fails, so each validation helper is called on every submit.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtCompanyName, errCompanyNameEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyRadio(rgrDomicile, errDomicileEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbCompanyType, errCompanyTypeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbFundSource, errFundSourceEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty)) {
			flag = false;
		}
		// A selling agent is required only in custodian mode, the mode in which
		// applyConditionalAttribute shows its rows.
		if ( (appType == ApplicationType.CUSTODIAN.getCode()) && (ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgentEmpty))
				) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtRoCode, errRoCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtNpwp, errNPWPEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyDatebox(dbRegDateNpwp, errRegDateNPWPEmpty)) {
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
		// When the chosen company category's label contains PMA, the SKD number and its expiry
		// date become required. onSelect$cmbCompanyCategory shows the matching asterisks.
		String selectedCategory="";
		if (cmbCompanyCategory.getSelectedIndex()>0){
			selectedCategory = cmbCompanyCategory.getSelectedItem().getLabel();
		}
		if (selectedCategory.contains("PMA")){
			if (ComponentValidation.isEmptyTextbox(txtSkdNumber, errSkdNumberIsEmpty)) {
				flag = false;
			}
			if (ComponentValidation.isEmptyDatebox(dtbExpiredDateSkd, errSkdDateIsEmpty)) {
				flag = false;
			}
		} else {
			// For other categories the SKD error labels are hidden, so errors left over from an
			// earlier PMA choice disappear.
			errSkdDateIsEmpty.setVisible(false);
			errSkdNumberIsEmpty.setVisible(false);
		}
		
		if (ComponentValidation.isEmptyDatebox(dtbEstablishmentDate, errEstablishmentDateIsEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtLadrLine1, errLadrLine1Empty)){
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeEmpty)){
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrCountry, errLadrCountryEmpty)){
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtMadrLine1, errMadrLine1Empty)){
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtMadrPostalCode, errMadrPostalCodeEmpty)){
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbMadrCity, errMadrCityEmpty)){
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)){
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbMadrProvince, errMadrProvinceEmpty)){
			flag = false; 
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrProvince, errLadrProvinceEmpty)){
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbMadrCountry, errMadrCountryEmpty)){
			flag = false;
		}
		// The fax number is required and must pass isPhoneNo. If it is empty or badly formatted,
		// the else branch shows the phone-format message and fails the form.
		if (!ComponentValidation.isEmptyTextbox(txtLFaxNumber, errFaxNoEmpty)
				&& ComponentValidation.isPhoneNo(txtLFaxNumber, errFaxNoEmpty)){
			errFaxNoEmpty.setVisible(false);				
		} else {
			errFaxNoEmpty.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
			flag = false; 
		}

		// The email address is optional. It is checked only when filled in, and its error label is
		// hidden when it is empty.
		if (!ComponentValidation.isEmptyTextbox(txtLEmailAddress, errLEmailAddressInvalid)) {
			if (!ComponentValidation.isEmail(txtLEmailAddress, errLEmailAddressInvalid)) {
				errLEmailAddressInvalid.setValue(Labels.getLabel("msg.customer.address.corporate.emailaddressinvalid"));
				flag = false;
			}
		}else errLEmailAddressInvalid.setVisible(false);

		// The business phone is optional too. When filled in it must pass isPhoneNo, and its label
		// is hidden when it is empty.
		if (!ComponentValidation.isEmptyTextbox(txtLBusinessPhone, errBusinessPhone)){
			if (!ComponentValidation.isPhoneNo(txtLBusinessPhone, errBusinessPhone)){
				errBusinessPhone.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
				flag = false; 
			}
		} else errBusinessPhone.setVisible(false);
		if (ComponentValidation.isEmptyCombobox(cmbInvestmentPurpose, errInvestmentPurposeEmpty)){
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbFIOperatingProfit1, errFIOperatingProfit1Empty)){
			flag = false;
		}
		// The shared error label shows exactly when at least one check failed.
		errCommonError.setVisible(!flag);
		return flag;
	}
	
	/**
	 * Fills a listbox with the lookup details of one category. Each item's value is the detail's
	 * UUID and its label is the detail's value. No placeholder item is added here.
	 */
	private void getLookupCategory(LookupCategory lookupCategory,Listbox listbox) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			// On failure the notify page opens and the list stays empty, so the listbox gets no
			// items.
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerCorporateTabCreate);
		}
		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);
		}
	}
	
	/**
	 * Sets up the general section: the CIF field is disabled, the hold-mail and domicile radios
	 * are built, every lookup listbox is filled and the selling agents are loaded.
	 */
	private void initGeneralInfo() {
		txtCustomerCIF.setDisabled(true);
		// Both hold-mail radios are disabled and No is preselected, so in the shown code only
		// applyConditionalAttribute sets this choice. Their values are code strings that getArg
		// parses with Short.parseShort.
		Radio holdMailYes = new Radio(HoldMail.YES.getValue());
		holdMailYes.setValue(Short.toString(HoldMail.YES.getCode()));
		holdMailYes.setParent(rgrHoldMail);
		holdMailYes.setDisabled(true);

		Radio holdMailNo = new Radio(HoldMail.NO.getValue());
		holdMailNo.setValue(Short.toString(HoldMail.NO.getCode()));
		holdMailNo.setParent(rgrHoldMail);
		holdMailNo.setDisabled(true);
		rgrHoldMail.setSelectedItem(holdMailNo);
		
		// National is added first and Overseas second, and neither is preselected, so doValidate
		// requires the user to pick one. onClick$btnRetrieve selects them by these positions.
		Radio nationalDomicile = new Radio(Domicile.NATIONAL.getValue());
		nationalDomicile.setValue(Integer.toString(Domicile.NATIONAL.getCode()));
		nationalDomicile.setParent(rgrDomicile);
		
		Radio overseasDomicile = new Radio(Domicile.OVERSEAS.getValue());
		overseasDomicile.setValue(Integer.toString(Domicile.OVERSEAS.getCode()));
		overseasDomicile.setParent(rgrDomicile);
		
		getLookupCategory(LookupCategory.CUSTOMER_SEGMENT, cmbCustomerSegment);
		getLookupCategory(LookupCategory.COMPANY_CATEGORY, cmbCompanyCategory);
		getLookupCategory(LookupCategory.INDUSTRY_TYPE, cmbIndustryType);
		getLookupCategory(LookupCategory.COMPANY_TYPE, cmbCompanyType);
		getLookupCategory(LookupCategory.INVESTMENT_PURPOSE, cmbInvestmentPurpose);
		getLookupCategory(LookupCategory.SOURCE_OF_FUNDS, cmbFundSource);
		getLookupCategory(LookupCategory.SOURCE_OF_INCOME, cmbIncome);
		
		// All three asset listboxes and all three operating-profit listboxes are filled from the
		// same two categories.
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_ASSETS, cmbFIAssetProfit1);
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_ASSETS, cmbFIAssetProfit2);
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_ASSETS, cmbFIAssetProfit3);
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, cmbFIOperatingProfit1);
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, cmbFIOperatingProfit2);
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, cmbFIOperatingProfit3);
		// Preselects the item at index 5 of cmbIncome, so this runs only after the income lookups
		// have been added.
		cmbIncome.setSelectedIndex(5);
		setSellingAgent();

	}
	
	/**
	 * Adds one item per selling agent to cmbSellingAgent, with the agent code as label and the
	 * SellingAgent object as value. If the lookup fails it only logs, and no items are added.
	 */
	private void setSellingAgent() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<SellingAgent> sellingAgents = null;
		try {
			sellingAgents = referenceLookupEngine.getSellingAgents();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		if (sellingAgents!=null){
			for (SellingAgent sa : sellingAgents) {
				new Listitem(sa.getSellingAgentCode(),sa).setParent(cmbSellingAgent);
			}
		}
		
	}
	
	/**
	 * Shows the SKD number and date asterisks only while the chosen category's label contains PMA.
	 * This matches the rule doValidate enforces.
	 */
	public void onSelect$cmbCompanyCategory(Event e) throws DraritorException {
		
		String selectedCategory="";
		if (cmbCompanyCategory.getSelectedIndex()>0){
			selectedCategory = cmbCompanyCategory.getSelectedItem().getLabel();
		}
		
		if (selectedCategory.contains("PMA")){
			skdasterix.setVisible(true);
			skddateasterix.setVisible(true);
		}
		else{
			skdasterix.setVisible(false);
			skddateasterix.setVisible(false);
		}
		
	}
	/**
	 * Fills both country listboxes with the default country selected and loads that country's
	 * provinces for both addresses. Errors from getlegalState and getmailState propagate to
	 * doAfterCompose.
	 */
	public void initAddress() throws DraritorException{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			// A failed country lookup opens the notify page, and the country lists then hold only
			// the placeholder.
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerCorporateTabCreate);
		}
		renderListboxCountries(cmbMadrCountry, countryList, DEFAULT_COUNTRY_CODE);
		renderListboxCountries(cmbLadrCountry, countryList, DEFAULT_COUNTRY_CODE);
		// These models are replaced by initContact, which doAfterCompose calls after this method.
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		authorizedModelList = new ListModelList(authorizedList);
		grdAuthPerson.setModel(authorizedModelList);
		grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
		contactModelList = new ListModelList(contactList);
		grdContacts.setModel(contactModelList);
		grdContacts.setRowRenderer(createContactGridRowRenderer());
		getlegalState(DEFAULT_COUNTRY_CODE);
		getmailState(DEFAULT_COUNTRY_CODE);
	}
	/**
	 * Rebuilds the legal province list for a country: a placeholder with no value first, then one
	 * item per state with the state code as value. Unlike renderListboxProvinces, a lookup failure
	 * is thrown here rather than shown.
	 */
	private void getlegalState(String countryCode) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		cmbLadrProvince.getItems().clear();
		List<State> stateList = referenceLookupEngine.getStates(countryCode);
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbLadrProvince);
		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbLadrProvince);
		}
	}
	/**
	 * Mailing-address copy of getlegalState, filling cmbMadrProvince.
	 */
	private void getmailState(String countryCode) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		cmbMadrProvince.getItems().clear();
		List<State> stateList = referenceLookupEngine.getStates(countryCode);
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbMadrProvince);
		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbMadrProvince);
		}
	}
	/**
	 * Clears the listbox and adds a placeholder, then one item per country with the short name as
	 * label and the country code as value. It selects the item whose code equals countryCode.
	 */
	private void renderListboxCountries(Listbox listbox, List<Country> countryList, String countryCode) {
		listbox.getChildren().clear();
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
	 * Loads the states of a country into the listbox after a placeholder and selects the state
	 * whose code equals provinceCode. If the lookup fails, the notify page opens and only the
	 * placeholder remains.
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
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerCorporateTabCreate);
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
	 * Loads the cities of a province into the listbox after a placeholder and selects the city
	 * whose code equals cityCode. Errors are handled as in renderListboxProvinces.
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
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerCorporateTabCreate);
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
	 * Returns the display value of a lookup detail. If the detail is not found or the lookup
	 * throws, it returns an empty string, and the error is logged.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e);
		}
		return lookupValue;
	}
	/**
	 * Index 0 is treated as no agent and clears the name textbox. Otherwise the name textbox shows
	 * the selected agent's display name.
	 */
	public void onSelect$cmbSellingAgent(Event e) throws DraritorException{
		SellingAgent sa = null;
		if (cmbSellingAgent.getSelectedIndex()>0){
			sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			if (sa != null){
				txtSellingAgentName.setValue(sa.getDisplayName());
			}			
		}else {
			txtSellingAgentName.setValue("");
		}
	}
	//begin dummy
		public void onClick$btnRetrieve(Event e) throws DraritorException{
			
			// Fills the form from getDummyCustomer rows of the corporate type when the retrieve
			// button is clicked. Each field it reads is set directly on the matching component.
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			
			List<Map<String, Object>> dummyCustomer = null;
			dummyCustomer = refEngine.getDummyCustomer(CustomerType.CORPORATE.getCode());
			
			// The form is filled only when exactly one row comes back. No rows or several rows
			// leave it unchanged.
			if (dummyCustomer!=null && dummyCustomer.size()==1){
				
				Map<String, Object> data = dummyCustomer.get(0);
				
				// Each key read below must be present and non-null, because toString and the casts
				// are applied without checks.
				txtCompanyName.setValue(data.get("COMPANY_NAME").toString());
				
				// Index 0 is the National radio and index 1 is Overseas, in the order
				// initGeneralInfo added them.
				if (data.get("DOMICILE").toString().equals(String.valueOf(Domicile.NATIONAL.getCode()))){
					rgrDomicile.setSelectedIndex(0);
				}else{
					rgrDomicile.setSelectedIndex(1);
				}
				
				// The segment is matched by label text. Items with a null value are skipped, and
				// the first exact match is selected.
				List<Listitem> cmbSegmentItems = cmbCustomerSegment.getItems();
				Iterator<Listitem> it = cmbSegmentItems.iterator();
				while (it.hasNext()){
					Listitem item = it.next();
					if (item.getValue()!=null){
						if (item.getLabel().compareTo(data.get("SEGMENT").toString())==0){
							item.setSelected(true);
							break;
						}
					}
				}
				
				//set branch
				Branch branch = refEngine.getBranchByCode(data.get("BRANCH_CODE").toString());
				if (branch.getBranchCode()!=null){
					txtBranchCode.setValue(branch.getBranchCode());
				}
				if (branch.getBranchName()!=null){
					txtBranchName.setValue(branch.getBranchName());
				}
				if (branch.getBranchId()!=null){
					branchId=branch.getBranchId();
				}
				
				// The RO is looked up by code and copied like doAfterSearchROCode.
				Sales sales = refEngine.getSalesByCode(data.get("SALES_CODE").toString());
				if (sales.getSalesCode()!=null){
					txtRoCode.setValue(sales.getSalesCode());
				}
				if (sales.getSalesName()!=null){
					txtRoName.setValue(sales.getSalesName());
				}
				if (sales.getSalesId()!=null){
					this.salesId=sales.getSalesId();
				}
				
				txtNpwp.setValue(data.get("TAX_ID_NO").toString());
				
				// The date values are cast straight to Date, so these columns must hold Date
				// objects.
				dbRegDateNpwp.setValue((Date)data.get("TAX_REG_DATE"));
				
				//selling agent
				List<Listitem> cmbSaItems = cmbSellingAgent.getItems();
				// The selling agent is matched by the code of the SellingAgent stored as the item
				// value.
				it = cmbSaItems.iterator();
				while (it.hasNext()){
					Listitem item = it.next();
					if (item.getValue()!=null){
						SellingAgent sa = (SellingAgent)item.getValue();
						if (sa.getSellingAgentCode().compareTo(data.get("SELLING_AGENT_CODE").toString())==0){
							item.setSelected(true);
							break;
						}
					}
				}
				
				//company category
				List<Listitem> cmbCompCategoryItems = cmbCompanyCategory.getItems();
				// The company category is matched by label, as the segment is. This sets the
				// selection directly and does not run onSelect$cmbCompanyCategory, so the SKD
				// asterisks are not updated here.
				it = cmbCompCategoryItems.iterator();
				while (it.hasNext()){
					Listitem item = it.next();
					if (item.getValue()!=null){
						if (item.getLabel().compareTo(data.get("COMPANY_CATEGORY").toString())==0){
							item.setSelected(true);
							break;
						}
					}
				}

				//company type
				List<Listitem> cmbCompTypeItems = cmbCompanyType.getItems();
				it = cmbCompTypeItems.iterator();
				while (it.hasNext()){
					Listitem item = it.next();
					if (item.getValue()!=null){
						if (item.getLabel().compareTo(data.get("COMPANY_TYPE").toString())==0){
							item.setSelected(true);
							break;
						}
					}
				}
				
				//source of funds
				List<Listitem> cmbSourceOfFundsItems = cmbFundSource.getItems();
				// The fund source is matched by label in the same way.
				it = cmbSourceOfFundsItems.iterator();
				while (it.hasNext()){
					Listitem item = it.next();
					if (item.getValue()!=null){
						if (item.getLabel().compareTo(data.get("SOURCE_OF_FUNDS").toString())==0){
							item.setSelected(true);
							break;
						}
					}
				}
				
				dtbEstablishmentDate.setValue((Date)data.get("EST_DATE"));
				
				// The same address line and postal code are written to both the legal and mailing
				// fields, which satisfies the line-one and postal-code checks for both addresses.
				txtLadrLine1.setValue(data.get("ADD_LINE1").toString());
				txtMadrLine1.setValue(data.get("ADD_LINE1").toString());
				
				txtLadrPostalCode.setValue(data.get("ADD_POSTAL_CODE").toString());
				txtMadrPostalCode.setValue(data.get("ADD_POSTAL_CODE").toString());
				
				// The fax number is filled too, since doValidate requires it.
				txtLFaxNumber.setValue(data.get("FAX_NO").toString());
			
			}
			
		}
	//end dummy
	
}
