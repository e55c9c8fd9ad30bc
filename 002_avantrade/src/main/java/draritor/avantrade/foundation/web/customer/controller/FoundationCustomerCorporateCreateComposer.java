/*
 * Drives the ZK form that registers a new corporate customer. doAfterCompose fills the radio
 * groups and lookup listboxes, binds empty ListModelList models to the contact, authorized-person
 * and identification grids, and shows or hides rows by the configured application type. Child
 * dialogs opened through the Search helpers get this composer as "caller" and hand their result
 * back through the doAfter callbacks, where an index of -1 appends an entry and any other index
 * replaces one. The sync and retrieve buttons prefill the form from a CIF inquiry or from a
 * getDummyCustomer record. On submit, doValidate checks every field and the per-company-type ID
 * and document rules, then getArg assembles a Customer from the widgets and lists and opens the
 * confirmation page, asking first when the hard-copy statement type is chosen.
 */
package draritor.avantrade.foundation.web.customer.controller;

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
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NcbsCifInfo;
import draritor.avantrade.foundation.model.domain.NcbsCustomerInfo;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.NcbsCifInquiryIntegration;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.ParseException;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Filedownload;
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

public class FoundationCustomerCorporateCreateComposer extends CommonComposer
		implements FoundationSearchBranchCodeCallerInterface,
		FoundationCustomerSearchROCodeInterface,
		FoundationCustomerAddIdentificationInterface,
		FoundationCustomerAddAuthPersonInterface,
		FoundationCustomerAddContactPersonInterface,
		FoundationCustomerAddDocumentInterface,
		FoundationCustomerAddAssessmentQuestionnaireInterface {
	private static final long serialVersionUID = -2284672642464489474L;
	private Window winCommonCustomerCorporateTabCreate;
	/**
	 * Host window, taken from the tab window's parent in doAfterCompose; it is handed the tab
	 * window through setWinCreate.
	 */
	private MainWinFoundationCustomerCorporateCreate parent;
	/**
	 * Replaced by a fresh instance on each assessment click and by the one the questionnaire
	 * dialog returns; getArg copies its id onto the customer.
	 */
	private Questionnaire questionnaire = new Questionnaire();
	private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateCreateComposer.class);
	private Textbox txtCustomerCIF;
	private Textbox txtCifBank;
	private Textbox txtSingleIdentity;
	private Textbox txtCompanyName;
	private Label lblRiskProfile;
	private Label lblLastAssess;
	private Radiogroup rgrDomicile;
	private Listbox cmbCustomerSegment;
	private Textbox txtBranchCode;
	private Button btnSearchBranchCode;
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
	private Decimalbox txtTaxRate;
	private Textbox txtSkdNumber;
	private DateboxRefined dtbExpiredDateSkd;

	private Textbox txtCompanyLocation;
	private DateboxRefined dtbEstablishmentDate;
	private Textbox txtArticleOfAssociation;
	private Textbox txtBussinessRegCertNo;

	private Listbox cmbSellingAgent;
	private Textbox txtSellingAgentName;

	/**
	 * Risk-profile answers from the last assessment; stays null until
	 * doAfterAddAssessmentQuestionnaire receives an answer list, and getArg passes it unchanged as
	 * the customer's risk profiles.
	 */
	private ListModelList answerModelList;
	private Radiogroup rgrCoolingOffRight;
	/**
	 * Set by the branch and RO search callbacks, the custodian defaults, the CIF sync and the
	 * retrieve button; getArg copies both onto the customer, so a null here reaches the customer
	 * as null.
	 */
	private UUID salesId;
	private UUID branchId;
	/**
	 * Score id chosen by the last assessment, stored by getArg as the customer's risk profile id.
	 */
	private UUID scoreId = null;
	private Div divCommonCustomerCorporateGeneralInfoCreate;

	// financial information
	private Listbox cmbFIAssetProfit1;
	private Listbox cmbFIAssetProfit2;
	private Listbox cmbFIAssetProfit3;
	private Listbox cmbFIOperatingProfit1;
	private Listbox cmbFIOperatingProfit2;
	private Listbox cmbFIOperatingProfit3;
	private Listbox cmbStatementType;
	private Listbox cmbCountryofNationality;
	private Label errCompanyNameEmpty;
	private Label errDomicileEmpty;
	private Label errBranchCodeEmpty;
	private Label errRoCodeEmpty;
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
	private Label errNPWPEmpty;
	private Label errRegDateNPWPEmpty;
	private Label errRiskProfileEmpty;
	private Label errCompanyLocationIsEmpty;
	private Label errEstablishmentDateIsEmpty;
	private Label errInvestmentPurposeEmpty;
	private Label errFIOperatingProfit1Empty;
	private Label errStatementTypeEmpty;
	private Label errCountryofNationalityEmpty;
	private Label npwpmandatory;
	private Label regdatenpwpmandatory;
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
	private Label errSellingAgentEmpty;
	private Label emailmandatory;

	// validate address
	private Label errLadrLine1Empty;
	private Label errLadrCountryEmpty;
	private Label errLadrPostalCodeEmpty;
	private Label errMadrLine1Empty;
	private Label errMadrCountryEmpty;
	private Label errMadrPostalCodeEmpty;
	private Label errLadrCityEmpty;
	private Label errMadrCityEmpty;
	private Label errLadrProvinceEmpty;
	private Label errMadrProvinceEmpty;
	private Label errEmailEmpty;

	// authorized person
	private Grid grdAuthPerson;
	private Grid grdContacts;
	private ListModelList authorizedModelList;
	private Div divCommonCustomerCorporateAuthPersonCreate;

	private ListModelList contactModelList;
	private Label errEmptyAuthPerson;
	private Label errEmptyFirstNameAuthPerson;
	private Label errEmptyContacts;

	private Grid grdIdentificationInformation;
	private Div divCommonCustomerCorporateIdentificationCreate;
	/**
	 * Replaced by a new empty list in initIdentification, so this initial instance is not the one
	 * bound to the grid.
	 */
	private ListModelList identificationModelList = new ListModelList();
	private Label errMissingId;

	/**
	 * Bound to the documents grid only when the first document is added in doAfterAddDocument;
	 * getArg and doValidate read it directly.
	 */
	private ListModelList documentationModelList = new ListModelList();
	private Grid grdDocumentsInformation;
	private Div divCommonCustomerCorporateDocumentsCreate;
	private Label errMissingDocument;
	private Label errCommonError;
	/**
	 * Application-type code read in applyConditionalAttribute; doValidate compares it with the
	 * custodian code to decide whether a selling agent is required, and it stays 0 if the
	 * parameter cannot be parsed.
	 */
	private short appType;
	private Row rowSellingAgentCode;
	private Row rowSellingAgentName;
	private Row rowBranchCode;
	private Row rowBranchName;
	private Row rowROCode;
	private Row rowROName;
	private Row rowHoldMail;
	private Button btnSyncCustomerCif;
	private Label errBankCifEmpty;

	/**
	 * Statement-type codes compared with the Integer values held by the statement listbox items;
	 * onClick$btnSubmit asks for extra confirmation only for HARDCOPY.
	 */
	private static final int HARDCOPY = 1;
	private static final int E_STATEMENT = 2;
	/**
	 * Read once from the foundation resources; the address country lists and the national
	 * nationality list preselect this code, and the three-argument renderListboxCountries calls
	 * equals on it, so it must not be null.
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");

	/**
	 * Order matters here: initGeneralInfo creates the hold-mail, domicile and cooling-off radios
	 * that the cooling-off loop below and applyConditionalAttribute's setSelectedIndex(1) on
	 * rgrHoldMail depend on; initContact runs after initAddress and rebinds both contact grids to
	 * fresh lists, so those are the lists later callbacks, doValidate and getArg work on.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		log.debug("afterCompose");
		parent = (MainWinFoundationCustomerCorporateCreate) winCommonCustomerCorporateTabCreate.getParent();
		parent.setWinCreate(winCommonCustomerCorporateTabCreate);
		initGeneralInfo();
		initAddress();
		initDocuments();
		initIdentification();
		initContact();

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		SysParam coolingOffStatus = refEngine.getSysParamById(SysParamId.COOLING_OFF_STATUS);
		// Integer.parseInt throws on a non-numeric parameter value, which aborts doAfterCompose;
		// only the value 0 changes anything.
		int coolOffStat = Integer.parseInt(coolingOffStatus.getParamValue());
		// With the parameter at 0 every cooling-off radio is disabled, but the NO radio stays
		// checked from initGeneralInfo, so getArg still finds a selected item on
		// rgrCoolingOffRight.
		if (coolOffStat == 0) {
			for (Object rdChild : rgrCoolingOffRight.getChildren()) {
				((Radio) rdChild).setDisabled(true);
			}
		}

		applyConditionalAttribute();
	}

	/**
	 * Row counters shared with the grid renderers: each renderer captures the current value as its
	 * row's model index and then increments it, and each create...RowRenderer call, delete link
	 * and edit callback sets it back to 0 so the next rendering numbers rows from 0.
	 */
	private int indexAuthRow;
	private int indexIdenRow;
	private int indexDocumentSearch;
	private int indexContactRow;

	/**
	 * Shows and hides form rows by the APPLICATION_TYPE system parameter; an application type
	 * matching neither selling agent nor custodian leaves the rows as the page declared them.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		try {
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			// Selling-agent mode: branch and RO are picked by search, and the selling-agent rows
			// are hidden, matching doValidate, which requires a selling agent only in custodian
			// mode.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) { // selling agent
				rowSellingAgentCode.setVisible(false);
				rowSellingAgentName.setVisible(false);
				rowBranchCode.setVisible(true);
				rowBranchName.setVisible(true);
				rowROCode.setVisible(true);
				rowROName.setVisible(true);

				rowHoldMail.setVisible(true);
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) { // custodian bank
				rowSellingAgentCode.setVisible(true);
				rowSellingAgentName.setVisible(true);
				rowBranchCode.setVisible(false);
				rowBranchName.setVisible(false);

				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				// The branch is looked up by the logged-in principal's context id; branchId keeps
				// its previous value if the returned branch has no id, but the code and name boxes
				// are always overwritten.
				Branch branch = engineRef
						.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if (branch.getBranchId() != null) {
					branchId = branch.getBranchId();
				}
				txtBranchCode.setValue(branch.getBranchCode());
				txtBranchName.setValue(branch.getBranchName());

				rowROCode.setVisible(false);
				rowROName.setVisible(false);
				// The first sales record from getListSales becomes the RO; with an empty list
				// salesId stays null and txtRoCode stays empty, which doValidate then reports
				// through errRoCodeEmpty.
				List<?> salesList = engineRef.getListSales();
				if (!salesList.isEmpty()) {
					Sales sales = (Sales) salesList.get(0);
					salesId = sales.getSalesId();
					txtRoCode.setValue(sales.getSalesCode());
					txtRoName.setValue(sales.getSalesName());
				}

				// initGeneralInfo adds YES then NO to rgrHoldMail, so index 1 selects NO, the same
				// default it already set.
				rowHoldMail.setVisible(false);
				rgrHoldMail.setSelectedIndex(1);
			}
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Reads the statement-type code before validating; when validation fails the user stays on the
	 * form with the error labels shown.
	 */
	public void onClick$btnSubmit(Event e) throws DataAccessException {
		Integer selectedStatementType = 0;
		if (cmbStatementType.getSelectedIndex() > 0) {
			selectedStatementType = ((Integer) cmbStatementType.getSelectedItem().getValue());
		}

		if (doValidate()) {
			// Hard-copy statements go through showConfirmDialog and reach the confirmation page
			// only via confirmDialogDoYes; every other value navigates at once with a freshly
			// built getArg map.
			if (selectedStatementType.equals(HARDCOPY)) {
				Map<String, Object> map = new HashMap<String, Object>();
				showConfirmDialog(CommonFns.getLabel("msg.common.customer.confirmation.statement"), map);
			} else {
				navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateConfirm"), getArg(),
						winCommonCustomerCorporateTabCreate);
			}
		}
	}

	/**
	 * Opens the branch search dialog with a new Branch as its working object; the choice comes
	 * back through doAfterSelectBranch because this composer is passed as "caller".
	 */
	public void onClick$btnSearchBranchCode(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		Search.searchBranchCode(divCommonCustomerCorporateGeneralInfoCreate, args, branch);
	}

	/**
	 * Each field of the chosen branch is copied only when non-null, so a partially filled Branch
	 * leaves the other boxes and branchId as they were.
	 */
	@Override
	public void doAfterSelectBranch(Branch branch) {
		if (branch.getBranchCode() != null) {
			txtBranchCode.setValue(branch.getBranchCode());
		}
		if (branch.getBranchName() != null) {
			txtBranchName.setValue(branch.getBranchName());
		}
		if (branch.getBranchId() != null) {
			branchId = branch.getBranchId();
		}
	}

	/**
	 * Opens the RO (sales) search dialog, which returns its choice through doAfterSearchROCode.
	 */
	public void onClick$btnSearchRoCode(Event e) {
		log.debug("onClick$btnSearchRoCode");
		Map<String, Object> arg = new HashMap<String, Object>();
		Sales sales = new Sales();
		arg.put("caller", this);
		Search.searchROCode(divCommonCustomerCorporateGeneralInfoCreate, arg, sales);
	}

	/**
	 * Mirrors doAfterSelectBranch: only non-null sales fields overwrite txtRoCode, txtRoName and
	 * salesId.
	 */
	@Override
	public void doAfterSearchROCode(Sales sales) {
		if (sales.getSalesCode() != null) {
			txtRoCode.setValue(sales.getSalesCode());
		}
		if (sales.getSalesName() != null) {
			txtRoName.setValue(sales.getSalesName());
		}
		if (sales.getSalesId() != null) {
			salesId = sales.getSalesId();
		}
	}

	/**
	 * Opens the identification dialog for a new entry: "ind" -1 tells the callback to append, the
	 * live list goes along as "customerIds", and the corporate type code is passed as
	 * "flagCustomer".
	 */
	public void onClick$btnAddCorpIdentification(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		CustomerId object = new CustomerId();
		indexIdenRow = 0;
		args.put("flagCustomer", CustomerType.CORPORATE.getCode());
		args.put("customerIds", identificationModelList);
		args.put("caller", this);
		// set index for inisialize for new row
		args.put("ind", -1);
		Search.addPersonalIdentification(divCommonCustomerCorporateIdentificationCreate, args, object);
	}

	/**
	 * Index -1 appends the object only when it has an id number, otherwise it is dropped; any
	 * other index replaces the entry at that position, as sent by the grid's edit link, and resets
	 * the row counter for the next rendering.
	 */
	@Override
	public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {
		if (ind == -1) {
			if (object.getIdNumber() != null) {
				identificationModelList.add(object);
				grdIdentificationInformation.setModel(identificationModelList);
			}

		} else {
			if (ind != -1) {
				identificationModelList.set(ind, object);
				grdIdentificationInformation.setModel(identificationModelList);
				indexIdenRow = 0;
			}
		}

	}

	/**
	 * Rebuilds the legal provinces for the chosen country and reloads the city list for an empty
	 * province code so no stale city stays selectable; choosing the placeholder country changes
	 * nothing.
	 */
	public void onSelect$cmbLadrCountry(Event e) {
		if (cmbLadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbLadrProvince, cmbLadrCountry.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbLadrCity, "", "");
		}
	}

	/**
	 * A real province reloads the legal cities for it; the placeholder or no selection reloads
	 * them for an empty province code.
	 */
	public void onSelect$cmbLadrProvince(Event e) {
		log.debug("onSelect$cmbLadrProvince");
		if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbLadrCity, "", "");
		}
	}

	/**
	 * Mailing counterpart of onSelect$cmbLadrCountry, with an extra null check on the selected
	 * item.
	 */
	public void onSelect$cmbMadrCountry(Event e) {
		log.debug("onSelect$cmbMadrCountry");
		if (cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0) {
			renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbMadrCity, "", "");
		}
	}

	/**
	 * Mailing counterpart of onSelect$cmbLadrProvince.
	 */
	public void onSelect$cmbMadrProvince(Event e) {
		log.debug("onSelect$cmbMadrProvince");
		if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) {
			renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbMadrCity, "", "");
		}
	}

	/**
	 * Opens the authorized-person dialog for a new contact; unlike the grid's edit link, no "ind"
	 * is put in the map.
	 */
	public void onClick$addAuthPerson(Event e) {
		log.debug("onClick$addAuthPerson");
		Map<String, Object> args = new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);
		Search.addAuthPerson(divCommonCustomerCorporateAuthPersonCreate, args, contact);
	}

	/**
	 * Index -1 stamps a new entry with a first name as an authorized contact with delete status
	 * No, appends it and installs a new renderer, which resets indexAuthRow; entries with a null
	 * first name are dropped. Other indexes replace the edited entry in place.
	 */
	@Override
	public void doAfterAddAuthPerson(Integer ind, CustomerContact contact) {
		if (ind == -1) {
			if (contact.getFirstName() != null) {
				contact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
				contact.setDeleteStatus(BooleanStatus.No.getCode());
				authorizedModelList.add(contact);
				grdAuthPerson.setModel(authorizedModelList);
				grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
			}
		} else {
			if (ind != -1) {
				authorizedModelList.set(ind, contact);
				grdAuthPerson.setModel(authorizedModelList);
				indexAuthRow = 0;
			}
		}
	}

	/**
	 * Create row renderer for the authorized person grid.
	 * 
	 * @return The corresponding row renderer
	 */
	protected SerializableRowRenderer createAuthGridRowRenderer() {
		// Resetting here lets the first render after installing this renderer number the rows from
		// 0.
		indexAuthRow = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5215359857382867516L;

			public void render(final Row row, Object data) throws Exception {
				final CustomerContact customerContact = (CustomerContact) data;
				renderDataRow(row, customerContact);
			}

			/**
			 * Render the data row.
			 * 
			 * @param row
			 * @param customerContact
			 */
			private void renderDataRow(Row row, final CustomerContact customerContact) {
				// The counter value at render time becomes this row's position in
				// authorizedModelList, which the edit and delete links use; this holds while rows
				// render in model order starting at 0. Example: three contacts rendered after a
				// reset get idx 0, 1 and 2.
				final int idx = indexAuthRow;
				Label popupTextNm = new Label(customerContact.getFirstName());
				popupTextNm.setParent(row);
				Label popupTextPos = new Label(customerContact.getPosition());
				popupTextPos.setParent(row);
				// The third column holds the contact's mobile phone number.
				Label email = new Label(customerContact.getMobilePhoneNo());
				email.setParent(row);

				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				// Edit reopens the dialog on the contact at idx and passes idx as "ind", so
				// doAfterAddAuthPerson replaces that entry instead of appending.
				edit.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = 8053467845416816890L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CLICK)) {
							log.debug("indexString : " + idx + ", " + indexAuthRow);
							CustomerContact contact = (CustomerContact) authorizedModelList.get(idx);

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationCustomerCorporateCreateComposer.this);
							args.put("ind", idx);

							Search.addAuthPerson(divCommonCustomerCorporateAuthPersonCreate, args, contact);
						}
					}
				});
				edit.setParent(div);

				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 970564741566602715L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CLICK)) {
							// Removes the captured index from the grid's current model and resets
							// the counter so rows drawn afterwards are renumbered from 0; deleting
							// idx 1 of three rows leaves two rows numbered 0 and 1.
							ListModelList lml = (ListModelList) grdAuthPerson.getModel();
							lml.remove(idx);
							grdAuthPerson.setModel(lml);
							indexAuthRow = 0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
				// Advances the counter for the next row this renderer draws.
				indexAuthRow++;
			}
		};
	}

	/**
	 * Opens the contact-person dialog for a new contact; the result arrives in
	 * doAfterAddContactPerson.
	 */
	public void onClick$addContacts(Event e) {
		log.debug("onClick$addContacts");
		Map<String, Object> args = new HashMap<String, Object>();
		CustomerContact contact = new CustomerContact();
		args.put("caller", this);
		Search.addContactPerson(divCommonCustomerCorporateAuthPersonCreate, args, contact);
	}

	/**
	 * Same flow as doAfterAddAuthPerson, but new entries are typed as plain customer contacts and
	 * go to contactModelList and the contacts grid.
	 */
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
		} else {
			if (ind != -1) {
				contactModelList.set(ind, contact);
				grdContacts.setModel(contactModelList);
				indexContactRow = 0;
			}
		}
	}

	public void initDocuments() {

	}

	/**
	 * Binds the identification grid to a new empty list and its renderer; this replaces the
	 * field's initial list, so every later reader uses this instance.
	 */
	private void initIdentification() {
		// identification
		List<CustomerId> customerIds = new ArrayList<>();
		identificationModelList = new ListModelList(customerIds);
		grdIdentificationInformation.setModel(identificationModelList);
		grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}

	/**
	 * Rebinds both contact grids to new empty lists with fresh renderers; as it runs after
	 * initAddress, these replace the lists initAddress bound.
	 */
	public void initContact() {
		// contacts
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
	 * Create row renderer for the identification grid.
	 * 
	 * @return The corresponding row renderer
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		// Reset so the first render after installation numbers identification rows from 0.
		indexIdenRow = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8205048527098975189L;

			public void render(final Row row, Object data) throws Exception {
				final CustomerId customerId = (CustomerId) data;
				renderDataRow(row, customerId);
			}

			/**
			 * Render the data row.
			 * 
			 * @param row
			 * @param customerId
			 */
			private void renderDataRow(Row row, final CustomerId customerId) {
				// Captures this row's index into identificationModelList as the authorized-person
				// renderer does; dates are formatted with FormatterUtil's date format.
				final int idx = indexIdenRow;
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				Label popupTextIdNumber = new Label(customerId.getIdNumber());
				popupTextIdNumber.setParent(row);
				Label popupTextName = new Label(customerId.getIdOwnerName());
				popupTextName.setParent(row);
				// The type column resolves the id type through getLookupValue, which yields empty
				// text when the lookup is missing or fails.
				Label popupTextDecription = new Label(getLookupValue(customerId.getIdType()));
				popupTextDecription.setParent(row);
				Label issuedDateLabel = new Label();
				// A missing issued or expiry date leaves an empty label, so every row keeps the
				// same number of cells.
				if (customerId.getIssuedDate() != null) {
					issuedDateLabel.setValue(sdf.format(customerId.getIssuedDate()));
				}
				issuedDateLabel.setParent(row);

				Label expiredDateLabel = new Label();
				if (customerId.getExpiredDate() != null) {
					expiredDateLabel.setValue(sdf.format(customerId.getExpiredDate()));
				}
				expiredDateLabel.setParent(row);

				Hbox hbox = new Hbox();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -6394097942542049485L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {

							// Reads the row's entry from the model at click time and opens the
							// dialog with "ind" set to idx so the callback overwrites it.
							CustomerId cb = (CustomerId) identificationModelList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("flagCustomer", CustomerType.CORPORATE.getCode());
							args.put("caller", FoundationCustomerCorporateCreateComposer.this);
							args.put("ind", idx);

							Search.addPersonalIdentification(divCommonCustomerCorporateIdentificationCreate, args, cb);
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
						if (eventName.equals(Events.ON_CLICK)) {
							log.debug("delete on click");
							// Removes the row from the list bound to the grid and resets the
							// counter so the remaining rows are renumbered from 0.
							ListModelList lml = (ListModelList) grdIdentificationInformation.getModel();
							lml.remove(idx);
							grdIdentificationInformation.setModel(lml);
							indexIdenRow = 0;
						}
					}
				});
				delete.setParent(hbox);
				// download
				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Downloads the uploaded bytes only when both the file and its name
							// are present; otherwise the click does nothing.
							CustomerId cb = (CustomerId) identificationModelList.get(idx);
							if (cb.getUploadedFile() != null) {
								if (cb.getFileName() != null) {
									// The format given to AMedia is the text after the last dot:
									// "deed.pdf" gives "pdf", and a name without a dot makes
									// lastIndexOf return -1, so the whole name is used.
									int indexFormat = cb.getFileName().lastIndexOf(".");
									AMedia aMedia = new AMedia(cb.getFileName(),
											cb.getFileName().substring(indexFormat + 1), "application/file",
											cb.getUploadedFile());
									Filedownload.save(aMedia);
								}
							}
						}
					}
				});
				download.setParent(hbox);
				hbox.setParent(row);
				indexIdenRow++;
			}
		};
	}

	/**
	 * Copies the legal address into the mailing fields when checked; unchecking leaves the mailing
	 * fields as they are. Copying by index relies on both country lists being built from the same
	 * country list in the same order.
	 */
	public void onCheck$chkSameLegalAddress(Event e) {

		if (chkSameLegalAddress.isChecked()) {
			txtMadrLine1.setValue(txtLadrLine1.getValue());
			txtMadrLine2.setValue(txtLadrLine2.getValue());
			txtMadrLine3.setValue(txtLadrLine3.getValue());
			txtMadrLine4.setValue(txtLadrLine4.getValue());
			txtMadrPostalCode.setValue(txtLadrPostalCode.getValue());
			log.debug("cmbMadrCountry : " + cmbLadrCountry.getSelectedItem() + ", "
					+ cmbLadrCountry.getSelectedIndex());
			if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
				// After matching the country by index, the mailing provinces are rebuilt for that
				// country so they line up with the legal list before the province index is copied.
				cmbMadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
				renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
			}

			// The province is copied by index, which matches only while both province lists were
			// built for the same country.
			if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0
					&& cmbMadrCountry.getSelectedItem() != null) {
				cmbMadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
			}

			// The mailing cities are reloaded for the copied province with the legal city code
			// preselected, so the city is matched by code rather than by index; otherwise the
			// mailing city list is reset.
			if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0
					&& cmbMadrProvince.getSelectedItem() != null) {
				renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(),
						cmbLadrCity.getSelectedItem().getValue().toString());
			} else {
				renderListboxCities(cmbMadrCity, "", "");
			}

		}
	}

	/**
	 * Opens the document dialog for a new entry; the result comes back through doAfterAddDocument.
	 */
	public void onClick$btnAddDocuments(Event e) {
		log.debug("onClick$btnAddDocuments");
		Map<String, Object> args = new HashMap<String, Object>();
		CustomerDocument object = new CustomerDocument();
		indexDocumentSearch = 0;
		args.put("flagCustomer", CustomerType.CORPORATE.getCode());
		args.put("caller", this);
		Search.addPersonalDocument(divCommonCustomerCorporateDocumentsCreate, args, object);
	}

	/**
	 * Index -1 accepts only documents with a name, gives each a random document id and delete
	 * status No, appends it and installs a new renderer so row numbering restarts from 0.
	 */
	@Override
	public void doAfterAddDocument(Integer ind, CustomerDocument object) {
		if (ind == -1) {
			if (object.getDocumentName() != null) {
				object.setDocumentId(UUID.randomUUID());
				object.setDeleteStatus(BooleanStatus.No.getCode());
				documentationModelList.add(object);
				grdDocumentsInformation.setModel(documentationModelList);
				grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
			}
		} else {
			if (ind != -1) {
				documentationModelList.set(ind, documentationModelList.get(ind));
				grdDocumentsInformation.setModel(documentationModelList);
				indexDocumentSearch = 0;
			}
		}

	}

	/**
	 * Create row renderer for document grid
	 * 
	 * @return The corresponding row renderer
	 */
	protected SerializableRowRenderer createDocumentGridRowRenderer() {
		// Reset so the first render after installation numbers document rows from 0.
		indexDocumentSearch = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3571897341560375203L;

			public void render(final Row row, Object data) throws Exception {
				final CustomerDocument doc = (CustomerDocument) data;
				renderDataRow(row, doc);
			}

			/**
			 * Render the data row.
			 * 
			 * @param row
			 * @param doc
			 */
			private void renderDataRow(Row row, final CustomerDocument doc) {
				// Captures the row's position in documentationModelList, as in the other
				// renderers; the edit, delete and download links use it.
				final int idx = indexDocumentSearch;
				Label lblDocumentNo = new Label(doc.getDocumentNo());
				lblDocumentNo.setParent(row);
				Label lblDoc = new Label(doc.getDocumentName());
				lblDoc.setParent(row);
				// The type column shows the document type's lookup value, or empty text when it
				// cannot be loaded.
				Label lblDocType = new Label(getLookupValue(doc.getDocumentType()));
				lblDocType.setParent(row);
				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 7607738220652486089L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("flagCustomer", CustomerType.CORPORATE.getCode());
							args.put("caller", FoundationCustomerCorporateCreateComposer.this);
							// The dialog receives the model's current entry at idx, with "ind" set
							// to idx.
							args.put("ind", idx);
							Search.addPersonalDocument(divCommonCustomerCorporateDocumentsCreate, args,
									documentationModelList.get(idx));
						}
					}
				});
				edit.setParent(div);

				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -8529893587269298748L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							ListModelList lml = (ListModelList) grdDocumentsInformation.getModel();
							// Deletes the captured index from the bound model and resets the
							// counter so remaining rows are renumbered from 0.
							lml.remove(idx);
							grdDocumentsInformation.setModel(lml);
							indexDocumentSearch = 0;
						}
					}
				});
				delete.setParent(div);
				div.appendChild(new Space());

				// download
				A download = new A(CommonFns.getLabel("lbl.common.download"));
				download.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							CustomerDocument cb = (CustomerDocument) documentationModelList.get(idx);
							if (cb.getUploadedFile() != null) {
								if (cb.getFileName() != null) {
									// Same naming rule as the identification download:
									// "report.v2.xlsx" yields "xlsx", and a name without a dot is
									// used whole.
									int indexFormat = cb.getFileName().lastIndexOf(".");
									AMedia aMedia = new AMedia(cb.getFileName(),
											cb.getFileName().substring(indexFormat + 1), "application/file",
											cb.getUploadedFile());
									Filedownload.save(aMedia);
								}
							}
						}
					}
				});
				download.setParent(div);
				div.setParent(row);

				indexDocumentSearch++;
			}
		};
	}

	/**
	 * Create row renderer for the contact person grid.
	 * 
	 * @return The corresponding row renderer
	 */
	protected SerializableRowRenderer createContactGridRowRenderer() {
		// Reset so the first render after installation numbers contact rows from 0.
		indexContactRow = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2293353729632033861L;

			public void render(final Row row, Object data) throws Exception {
				final CustomerContact customerContact = (CustomerContact) data;
				renderDataRow(row, customerContact);
			}

			/**
			 * Render the data row.
			 * 
			 * @param row
			 * @param customerContact
			 */
			private void renderDataRow(Row row, final CustomerContact customerContact) {
				// Same index capture as the authorized-person renderer, pointing into
				// contactModelList; the third column is the mobile phone number.
				final int idx = indexContactRow;
				Label popupTextNm = new Label(customerContact.getFirstName());
				popupTextNm.setParent(row);
				Label popupTextPos = new Label(customerContact.getPosition());
				popupTextPos.setParent(row);
				Label email = new Label(customerContact.getMobilePhoneNo());
				email.setParent(row);

				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8485241654233986021L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CLICK)) {
							log.debug("indexString : " + idx + ", " + indexContactRow);
							// Edit sends the contact at idx back to the dialog with "ind" set to
							// idx for an in-place replacement.
							CustomerContact contact = (CustomerContact) contactModelList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationCustomerCorporateCreateComposer.this);
							args.put("ind", idx);
							Search.addContactPerson(divCommonCustomerCorporateAuthPersonCreate, args, contact);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -8699683942874748085L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CLICK)) {
							// Removes the captured row from the contacts model and resets the
							// counter so the remaining rows are renumbered from 0.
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
	 * Builds the argument map for the confirmation page from the current widgets and lists, with a
	 * new Customer on every call; it expects doValidate to have passed first, because it parses
	 * the selected domicile and cooling-off radio values directly.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();
		// The confirmation page receives the class name of the composer that handles it, plus its
		// title.
		arg.put("confirmComposer",
				"draritor.avantrade.foundation.web.customer.controller.FoundationCustomerCorporateCreateConfirmComposer");
		arg.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.createconfirmtitle"));

		Customer customer = new Customer();
		customer.setCustomerAddresses(new ArrayList<CustomerAddress>());
		customer.setCustomerIds(new ArrayList<CustomerId>());
		customer.setCustomerContacts(new ArrayList<CustomerContact>());
		customer.setCustomerDocuments(new ArrayList<CustomerDocument>());

		// Each call assigns a new random customer id, and new address, contact, identification and
		// document ids further down.
		customer.setCustomerId(UUID.randomUUID());
		customer.setCustomerType(CustomerType.CORPORATE.getCode());
		customer.setDeleteStatus(BooleanStatus.No.getCode());
		log.debug("cifbank : " + txtCifBank.getValue());
		customer.setCifBank(txtCifBank.getValue());
		customer.setSid(txtSingleIdentity.getValue());
		customer.setCompanyName(txtCompanyName.getValue());
		// Radio values are the numeric codes set in initGeneralInfo, so they parse as shorts.
		customer.setDomicile(Short.parseShort(rgrDomicile.getSelectedItem().getValue()));
		if (cmbCountryofNationality.getSelectedItem() != null && cmbCountryofNationality.getSelectedIndex() > 0) {
			customer.setCountryCode((String) cmbCountryofNationality.getSelectedItem().getValue());
		}
		if (cmbCustomerSegment.getSelectedItem() != null && cmbCustomerSegment.getSelectedIndex() > 0) {
			customer.setSegment((UUID) cmbCustomerSegment.getSelectedItem().getValue());
		}
		// Branch and sales ids come from the fields the callbacks and prefills set, not from the
		// text boxes.
		customer.setBranchId(branchId);
		customer.setSalesId(salesId);
		customer.setTaxIdNo(txtNpwp.getValue());
		// The NPWP registration, SKD expiry and establishment dates pass through
		// DateUtil.getDateOnly before being stored.
		customer.setRegistrationDate(DateUtil.getDateOnly(dbRegDateNpwp.getValue()));
		// scoreId and the questionnaire id are whatever the last completed assessment left.
		customer.setRiskProfileId(scoreId);
		customer.setQuestionnaireId(questionnaire.getQuestionnaireId());
		// The listbox item holds the whole SellingAgent, so id, code and display name are copied
		// together; the item at index 0 is skipped by the index check.
		if (cmbSellingAgent.getSelectedItem() != null && cmbSellingAgent.getSelectedIndex() > 0) {
			SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			customer.setSellingAgentId(sa.getSellingAgentId());
			customer.setSellingAgentCode(sa.getSellingAgentCode());
			customer.setSellingAgentName(sa.getDisplayName());
		}
		// Hold mail is stored only when a radio is selected; its values are numeric HoldMail
		// codes.
		if (rgrHoldMail.getSelectedItem() != null) {
			customer.setHoldMail(Short.parseShort(rgrHoldMail.getSelectedItem().getValue()));
		}
		if (cmbCompanyCategory.getSelectedItem() != null && cmbCompanyCategory.getSelectedIndex() > 0) {
			customer.setCompanyCategory((UUID) cmbCompanyCategory.getSelectedItem().getValue());
		}
		if (cmbIndustryType.getSelectedItem() != null && cmbIndustryType.getSelectedIndex() > 0) {
			customer.setIndustryType((UUID) cmbIndustryType.getSelectedItem().getValue());
		}
		if (cmbCompanyType.getSelectedItem() != null && cmbCompanyType.getSelectedIndex() > 0) {
			customer.setCompanyType((UUID) cmbCompanyType.getSelectedItem().getValue());
		}
		if (cmbFundSource.getSelectedItem() != null && cmbFundSource.getSelectedIndex() > 0) {
			customer.setFundSource((UUID) cmbFundSource.getSelectedItem().getValue());
		}
		if (cmbIncome.getSelectedItem() != null && cmbIncome.getSelectedIndex() > 0) {
			customer.setIncome((UUID) cmbIncome.getSelectedItem().getValue());
		}
		if (cmbInvestmentPurpose.getSelectedItem() != null && cmbInvestmentPurpose.getSelectedIndex() > 0) {
			customer.setInvestmentPurpose((UUID) cmbInvestmentPurpose.getSelectedItem().getValue());
		}
		// Tax rate and SKD number are copied only when the boxes return non-null values.
		if (txtTaxRate.getValue() != null) {
			customer.setTaxRate(txtTaxRate.getValue());
		}
		if (txtSkdNumber.getValue() != null) {
			customer.setCodNo(txtSkdNumber.getValue());
		}
		customer.setCodExpiredDate(DateUtil.getDateOnly(dtbExpiredDateSkd.getValue()));
		customer.setCompanyLocation(txtCompanyLocation.getValue());
		customer.setEstablishmentDate(DateUtil.getDateOnly(dtbEstablishmentDate.getValue()));
		customer.setAssociationArticle(txtArticleOfAssociation.getValue());
		customer.setBrcNo(txtBussinessRegCertNo.getValue());
		if (cmbFIAssetProfit1.getSelectedItem() != null && cmbFIAssetProfit1.getSelectedIndex() > 0) {
			customer.setAssetY1((UUID) cmbFIAssetProfit1.getSelectedItem().getValue());
		}
		if (cmbFIAssetProfit2.getSelectedItem() != null && cmbFIAssetProfit2.getSelectedIndex() > 0) {
			customer.setAssetY2((UUID) cmbFIAssetProfit2.getSelectedItem().getValue());
		}
		if (cmbFIAssetProfit3.getSelectedItem() != null && cmbFIAssetProfit3.getSelectedIndex() > 0) {
			customer.setAssetY3((UUID) cmbFIAssetProfit3.getSelectedItem().getValue());
		}
		if (cmbFIOperatingProfit1.getSelectedItem() != null && cmbFIOperatingProfit1.getSelectedIndex() > 0) {
			customer.setProfitY1((UUID) cmbFIOperatingProfit1.getSelectedItem().getValue());
		}
		if (cmbFIOperatingProfit2.getSelectedItem() != null && cmbFIOperatingProfit2.getSelectedIndex() > 0) {
			customer.setProfitY2((UUID) cmbFIOperatingProfit2.getSelectedItem().getValue());
		}
		if (cmbFIOperatingProfit3.getSelectedItem() != null && cmbFIOperatingProfit3.getSelectedIndex() > 0) {
			customer.setProfitY3((UUID) cmbFIOperatingProfit3.getSelectedItem().getValue());
		}
		// Cooling-off is always read; initGeneralInfo checks NO by default, so a value exists even
		// when the radios are disabled.
		customer.setCoolingPeriodFlag(Short.parseShort(rgrCoolingOffRight.getSelectedItem().getValue()));

		// The statement label goes to the confirmation page for display, and the Integer value, if
		// any, becomes the customer's statement type; with no selection getLabelValue returns an
		// empty map and the type is left unset.
		Map statementType = getLabelValue(cmbStatementType);
		arg.put("statementTypeLabel", statementType.get("label"));

		Integer statementTypeValue = (Integer) statementType.get("value");
		if (statementTypeValue != null) {
			customer.setStatementType(statementTypeValue.shortValue());
		}

		// The legal address carries phone, email and fax; the mailing address below carries only
		// its lines, location codes and postal code.
		CustomerAddress legalAddress = new CustomerAddress();
		legalAddress.setAddressId(UUID.randomUUID());
		legalAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
		legalAddress.setLine1(txtLadrLine1.getValue());
		legalAddress.setLine2(txtLadrLine2.getValue());
		legalAddress.setLine3(txtLadrLine3.getValue());
		legalAddress.setLine4(txtLadrLine4.getValue());
		// Country, province and city are stored as the codes held in the item values; the
		// placeholder at index 0 is skipped.
		if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
			legalAddress.setCountry(cmbLadrCountry.getSelectedItem().getValue().toString());
		}
		if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
			legalAddress.setProvince(cmbLadrProvince.getSelectedItem().getValue().toString());
		}
		if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0) {
			legalAddress.setCity(cmbLadrCity.getSelectedItem().getValue().toString());
		}
		legalAddress.setPostalCode(txtLadrPostalCode.getValue());
		legalAddress.setPhoneNo(txtLBusinessPhone.getValue());
		log.info("email : " + txtLEmailAddress.getValue());
		legalAddress.setEmailAddress(txtLEmailAddress.getValue());
		legalAddress.setDeleteStatus(BooleanStatus.No.getCode());
		legalAddress.setFaxNo(txtLFaxNumber.getValue());
		legalAddress.setDeleteStatus(BooleanStatus.No.getCode());

		customer.getCustomerAddresses().add(legalAddress);

		// Both addresses get new random ids and are added legal first, mailing second.
		CustomerAddress mailingAddress = new CustomerAddress();
		mailingAddress.setAddressId(UUID.randomUUID());
		mailingAddress.setAddressType(AddressType.MAILING_ADDRESS.getCode());
		mailingAddress.setLine1(txtMadrLine1.getValue());
		mailingAddress.setLine2(txtMadrLine2.getValue());
		mailingAddress.setLine3(txtMadrLine3.getValue());
		mailingAddress.setLine4(txtMadrLine4.getValue());
		if (cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0) {
			mailingAddress.setCountry(cmbMadrCountry.getSelectedItem().getValue().toString());
		}
		if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) {
			mailingAddress.setProvince(cmbMadrProvince.getSelectedItem().getValue().toString());
		}
		if (cmbMadrCity.getSelectedItem() != null && cmbMadrCity.getSelectedIndex() > 0) {
			mailingAddress.setCity(cmbMadrCity.getSelectedItem().getValue().toString());
		}

		mailingAddress.setPostalCode(txtMadrPostalCode.getValue());
		mailingAddress.setDeleteStatus(BooleanStatus.No.getCode());

		customer.getCustomerAddresses().add(mailingAddress);

		// customer contact
		for (int i = 0; i < authorizedModelList.size(); i++) {
			log.debug("authorizedModelList");
			// The model's contact objects are added as they are and given new random ids in place,
			// so the lists behind the grids also hold these ids; authorized persons come before
			// plain contacts in the customer's list.
			CustomerContact contact = (CustomerContact) authorizedModelList.get(i);
			contact.setContactId(UUID.randomUUID());
			customer.getCustomerContacts().add(contact);
		}

		for (int i = 0; i < contactModelList.size(); i++) {
			log.debug("contactModelList");
			CustomerContact contact = (CustomerContact) contactModelList.get(i);
			contact.setContactId(UUID.randomUUID());
			customer.getCustomerContacts().add(contact);
		}

		// customer identification
		for (int i = 0; i < identificationModelList.size(); i++) {
			// Identification and document entries get new ids and a sequence equal to their list
			// position, so the first entry gets seq 0 and the second seq 1.
			CustomerId custId = (CustomerId) identificationModelList.get(i);
			custId.setIdentificationId(UUID.randomUUID());
			custId.setSeq(new Long(i));
			customer.getCustomerIds().add(custId);
		}

		// customer documentation
		for (int i = 0; i < documentationModelList.size(); i++) {
			CustomerDocument document = (CustomerDocument) documentationModelList.get(i);
			document.setDocumentId(UUID.randomUUID());
			document.setSeq(new Long(i));
			customer.getCustomerDocuments().add(document);
		}

		// answerModelList is the ListModelList of risk profiles set by the assessment callback; it
		// is null when no assessment returned answers.
		List<CustomerRiskProfile> customerRiskProfiles = answerModelList;
		customer.setCustomerRiskProfiles(customerRiskProfiles);

		arg.put("customer", customer);

		return arg;

	}

	/**
	 * Returns a map with the selected item's "label" and, when its value is a String or Integer,
	 * its "value"; with no selection (index -1) the map is empty, and any other value type gives a
	 * label without a value. Example: an item holding Integer 2 gives value 2.
	 */
	private Map getLabelValue(Listbox combo) {
		Map map = new HashMap<>();
		String label = null;
		String valueStr = null;
		int valueInt = 0;

		if (combo.getSelectedIndex() != -1) {
			label = combo.getSelectedItem().getLabel();
			map.put("label", label);

			if (combo.getSelectedItem().getValue() instanceof String) {
				valueStr = (String) combo.getSelectedItem().getValue();
				map.put("value", valueStr);
			} else if (combo.getSelectedItem().getValue() instanceof Integer) {
				valueInt = ((Integer) combo.getSelectedItem().getValue()).intValue();
				map.put("value", valueInt);
			}
		}
		return map;
	}

	/**
	 * Runs every check even after one fails, so all error labels are updated in one pass, and
	 * returns false if any failed. The last part enforces ID and document uploads by company type
	 * label and domicile, calling ReferenceLookupDAO once per entry it scans.
	 */
	public boolean doValidate() throws DataAccessException {
		boolean flag = true;

		// At least one authorized person is required.
		if (this.authorizedModelList.isEmpty()) {
			errEmptyAuthPerson.setVisible(true);
			flag = false;
		} else {
			errEmptyAuthPerson.setVisible(false);
		}

		// The first-name error is hidden first and shown again if any authorized person has a null
		// or empty first name.
		errEmptyFirstNameAuthPerson.setVisible(false);
		for (Object auth : this.authorizedModelList) {
			CustomerContact contact = (CustomerContact) auth;

			if (contact.getFirstName() == null || contact.getFirstName().isEmpty()) {
				errEmptyFirstNameAuthPerson.setVisible(true);
				flag = false;
			}
		}

		// At least one contact person is required.
		if (this.contactModelList.isEmpty()) {
			errEmptyContacts.setVisible(true);
			flag = false;
		} else {
			errEmptyContacts.setVisible(false);
		}

		// A true result from the isEmpty helpers marks the check as failed; each is given the
		// error label it controls.
		if (ComponentValidation.isEmptyTextbox(txtCifBank, errBankCifEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtCifBank, errBankCifEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtCompanyName, errCompanyNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyRadio(rgrDomicile, errDomicileEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbCountryofNationality, errCountryofNationalityEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbCompanyType, errCompanyTypeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbFundSource, errFundSourceEmpty)) {
			flag = false;
		}

		// Branch code is always required; in custodian mode applyConditionalAttribute fills it
		// automatically.
		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty)) {
			flag = false;
		}

		// A selling agent is required only in custodian mode, where its rows are visible.
		if (appType == ApplicationType.CUSTODIAN.getCode()
				&& ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgentEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtRoCode, errRoCodeEmpty)) {
			flag = false;
		}

		// Domicile is read as the selected radio's string value, empty when none is selected, so
		// the national-only checks below are skipped without a domicile.
		String domicile = "";
		if (rgrDomicile.getSelectedItem() != null) {
			domicile = rgrDomicile.getSelectedItem().getValue();
		}

		log.info("Domicile : " + domicile);
		// National customers must give the NPWP number and its registration date; for any other
		// domicile the two error labels are hidden.
		if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
			if (ComponentValidation.isEmptyTextbox(txtNpwp, errNPWPEmpty)) {
				flag = false;
			}

			if (ComponentValidation.isEmptyDatebox(dbRegDateNpwp, errRegDateNPWPEmpty)) {
				flag = false;
			}
		} else {
			errNPWPEmpty.setVisible(false);
			errRegDateNPWPEmpty.setVisible(false);
		}

		// The risk profile counts as done when lblLastAssess has text, which only the assessment
		// callback sets.
		if (ComponentValidation.isEmptyLabel(lblLastAssess, errRiskProfileEmpty)) {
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

		String selectedCategory = "";
		if (cmbCompanyCategory.getSelectedIndex() > 0) {
			selectedCategory = cmbCompanyCategory.getSelectedItem().getLabel();
		}

		if (ComponentValidation.isEmptyTextbox(txtSkdNumber, errSkdNumberIsEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyDatebox(dtbExpiredDateSkd, errSkdDateIsEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtCompanyLocation, errCompanyLocationIsEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyDatebox(dtbEstablishmentDate, errEstablishmentDateIsEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbStatementType, errStatementTypeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtLadrLine1, errLadrLine1Empty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbLadrCountry, errLadrCountryEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtMadrLine1, errMadrLine1Empty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtMadrPostalCode, errMadrPostalCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbMadrCity, errMadrCityEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbMadrProvince, errMadrProvinceEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrProvince, errLadrProvinceEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbMadrCountry, errMadrCountryEmpty)) {
			flag = false;
		}

		// The fax number is mandatory and must pass isPhoneNo; an empty box and a bad format both
		// fail and get the phone-format message.
		if (!ComponentValidation.isEmptyTextbox(txtLFaxNumber, errFaxNoEmpty)
				&& ComponentValidation.isPhoneNo(txtLFaxNumber, errFaxNoEmpty)) {
			errFaxNoEmpty.setVisible(false);
		} else {
			errFaxNoEmpty.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
			flag = false;
		}

		// A non-empty email must pass isEmail; an empty one hides the format error here and is
		// caught as missing by the errEmailEmpty check below.
		if (!ComponentValidation.isEmptyTextbox(txtLEmailAddress, errLEmailAddressInvalid)) {
			if (!ComponentValidation.isEmail(txtLEmailAddress, errLEmailAddressInvalid)) {
				errLEmailAddressInvalid.setValue(Labels.getLabel("msg.customer.address.corporate.emailaddressinvalid"));
				flag = false;
			}
		} else {
			errLEmailAddressInvalid.setVisible(false);
		}

		// The business phone is optional: only a non-empty value is checked for phone format.
		if (!ComponentValidation.isEmptyTextbox(txtLBusinessPhone, errBusinessPhone)) {
			if (!ComponentValidation.isPhoneNo(txtLBusinessPhone, errBusinessPhone)) {
				errBusinessPhone.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
				flag = false;
			}
		} else {
			errBusinessPhone.setVisible(false);
		}

		if (ComponentValidation.isEmptyCombobox(cmbInvestmentPurpose, errInvestmentPurposeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbFIOperatingProfit1, errFIOperatingProfit1Empty)) {
			flag = false;
		}

		Integer statementType = 0;

		// Email is required; this is the check that makes an empty email fail.
		if (ComponentValidation.isEmptyTextbox(txtLEmailAddress, errEmailEmpty)) {
			flag = false;
		}

		// The found flags start false and the upload flags start true, so an upload flag turns
		// false only when a matching entry without a file is found.
		boolean idFlag = false;
		boolean idUploadedFlag = true;
		boolean docFlag = false;
		boolean docUploadedFlag = true;

		// ReferenceLookupDAO resolves each entry's type id to its lookup code for the checks
		// below.
		ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupDAO");

		// The rules below are chosen by the company type's display label, compared ignoring case.
		UUID companyTypeUUID = (UUID) cmbCompanyType.getSelectedItem().getValue();
		String companyType = cmbCompanyType.getSelectedItem().getLabel();
		List<CustomerId> listModelList1 = this.identificationModelList;
		List<CustomerDocument> listModelList2 = this.documentationModelList;
		errMissingId.setVisible(false);
		errMissingDocument.setVisible(false);

		// These six labels share one rule set: national customers need an identification coded
		// "NPWP" and a document coded "AKT", each with an uploaded file; any other domicile needs
		// a document coded "BRD" with a file.
		if (companyType.equalsIgnoreCase("Financial Institution") || companyType.equalsIgnoreCase("Insurance")
				|| companyType.equalsIgnoreCase("Foundation") || companyType.equalsIgnoreCase("Corporate")
				|| companyType.equalsIgnoreCase("Securities") || companyType.equalsIgnoreCase("Private Corporation")) {
			if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
				// for checking ID
				for (CustomerId custId : listModelList1) {
					// The scan stops at the first identification coded NPWP, so only that entry's
					// upload decides idUploadedFlag; two NPWP entries where only the second has a
					// file still fail.
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
					if (lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")) {
						idFlag = true;
						if (custId.getUploadedFile() != null) {
							idUploadedFlag = true;
						} else {
							idUploadedFlag = false;
						}
						break;
					}
				}

				// for checking document
				for (CustomerDocument custDoc : listModelList2) {
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if (lookupDetail.getLookupCode().equalsIgnoreCase("AKT")) {
						docFlag = true;
						if (custDoc.getUploadedFile() != null) {
							docUploadedFlag = true;
						} else {
							docUploadedFlag = false;
						}
						break;
					}
				}

				// A missing NPWP entry reports missingId, a present one without a file reports
				// missingUploadedFile; both make the form invalid.
				if (idFlag == false) {
					errMissingId.setValue(
							CommonFns.getLabel("msg.customer.identification.corporate.missingId", new Object[] { "NPWP" }));
					errMissingId.setVisible(true);
					flag = false;
				} else if (idUploadedFlag == false) {
					errMissingId.setValue(CommonFns
							.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[] { "NPWP" }));
					errMissingId.setVisible(true);
					flag = false;
				} else {
					errMissingId.setVisible(false);
				}

				// Same two-level report for the AKT document.
				if (docFlag == false) {
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",
							new Object[] { "Akta Pendirian" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else if (docUploadedFlag == false) {
					errMissingDocument
							.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",
									new Object[] { "Akta Pendirian" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else {
					errMissingDocument.setVisible(false);
				}
			} else { // domicile == "Overseas"
				// for checking document
				for (CustomerDocument custDoc : listModelList2) {
					// For any non-national domicile the only requirement is a BRD document with a
					// file; the identification error stays hidden.
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if (lookupDetail.getLookupCode().equalsIgnoreCase("BRD")) {
						docFlag = true;
						if (custDoc.getUploadedFile() != null) {
							docUploadedFlag = true;
						} else {
							docUploadedFlag = false;
						}
						break;
					}
				}

				if (docFlag == false) {
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",
							new Object[] { "Business Registration Document" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else if (docUploadedFlag == false) {
					errMissingDocument
							.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",
									new Object[] { "Business Registration Document" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else {
					errMissingDocument.setVisible(false);
				}
			}
		} else if (companyType.equalsIgnoreCase("Mutual Fund")) {
			// Mutual funds: national customers need an uploaded NPWP entry and at least two
			// documents coded KIK or SOJK; any other domicile needs a BRD document.
			if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
				// for checking ID
				for (CustomerId custId : listModelList1) {
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
					if (lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")) {
						idFlag = true;
						if (custId.getUploadedFile() != null) {
							idUploadedFlag = true;
						} else {
							idUploadedFlag = false;
						}
						break;
					}
				}

				// for checking document
				int countMandatory = 0;
				// Unlike the other loops this one does not break, so countMandatory counts every
				// KIK or SOJK document and countUploadedMandatory those with a file. Example: one
				// KIK with a file and one SOJK without gives 2 and 1, which fails with the
				// missing-upload message.
				int countUploadedMandatory = 0;
				for (CustomerDocument custDoc : listModelList2) {
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if (lookupDetail.getLookupCode().equalsIgnoreCase("KIK")
							|| lookupDetail.getLookupCode().equalsIgnoreCase("SOJK")) {
						docFlag = true;

						if (custDoc.getUploadedFile() != null) {
							docUploadedFlag = true;
							countUploadedMandatory++;
						} else {
							docUploadedFlag = false;
						}
						countMandatory++;
					}
				}
				if (idFlag == false) {
					errMissingId.setValue(
							CommonFns.getLabel("msg.customer.identification.corporate.missingId", new Object[] { "NPWP" }));
					errMissingId.setVisible(true);
					flag = false;
				} else if (idUploadedFlag == false) {
					errMissingId.setValue(CommonFns
							.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[] { "NPWP" }));
					errMissingId.setVisible(true);
					flag = false;
				} else {
					errMissingId.setVisible(false);
				}

				// Fewer than two matching documents is reported as missing before uploads are
				// considered.
				if (countMandatory < 2) {
					errMissingDocument
							.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument", new Object[] {
									"KIK or Surat Efektif Pernyataan Pendaftaran OJK" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else if (countUploadedMandatory < 2) {
					errMissingDocument
							.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",
									new Object[] { "KIK or Surat Efektif Pernyataan Pendaftaran OJK" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else {
					errMissingDocument.setVisible(false);
				}

			} else { // domicile == "Overseas"
				// for checking document
				for (CustomerDocument custDoc : listModelList2) {
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if (lookupDetail.getLookupCode().equalsIgnoreCase("BRD")) {
						docFlag = true;
						if (custDoc.getUploadedFile() != null) {
							docUploadedFlag = true;
						} else {
							docUploadedFlag = false;
						}
						break;
					}
				}

				if (docFlag == false) {
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",
							new Object[] { "Business Registration Document" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else if (docUploadedFlag == false) {
					errMissingDocument
							.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",
									new Object[] { "Business Registration Document" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else {
					errMissingDocument.setVisible(false);
				}
			}
		} else if (companyType.equalsIgnoreCase("Pension Fund")) {
			// Pension funds: national customers need an uploaded NPWP entry and a document coded
			// PDP with a file; any other domicile needs a BRD document.
			if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
				// for checking ID
				for (CustomerId custId : listModelList1) {
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
					if (lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")) {
						idFlag = true;
						if (custId.getUploadedFile() != null) {
							idUploadedFlag = true;
						} else {
							idUploadedFlag = false;
						}
						break;
					}
				}

				// for checking document
				for (CustomerDocument custDoc : listModelList2) {
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if (lookupDetail.getLookupCode().equalsIgnoreCase("PDP")) {
						docFlag = true;
						if (custDoc.getUploadedFile() != null) {
							docUploadedFlag = true;
						} else {
							docUploadedFlag = false;
						}
						break;
					}
				}

				if (idFlag == false) {
					errMissingId.setValue(
							CommonFns.getLabel("msg.customer.identification.corporate.missingId", new Object[] { "NPWP" }));
					errMissingId.setVisible(true);
					flag = false;
				} else if (idUploadedFlag == false) {
					errMissingId.setValue(CommonFns
							.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[] { "NPWP" }));
					errMissingId.setVisible(true);
					flag = false;
				} else {
					errMissingId.setVisible(false);
				}

				if (docFlag == false) {
					errMissingDocument
							.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument", new Object[] {
									"Pengaturan Dana Pensiun" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else if (docUploadedFlag == false) {
					errMissingDocument
							.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",
									new Object[] { "Pengaturan Dana Pensiun" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else {
					errMissingDocument.setVisible(false);
				}

			} else { // domicile == "Overseas"
				// for checking document
				for (CustomerDocument custDoc : listModelList2) {
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if (lookupDetail.getLookupCode().equalsIgnoreCase("BRD")) {
						docFlag = true;
						if (custDoc.getUploadedFile() != null) {
							docUploadedFlag = true;
						} else {
							docUploadedFlag = false;
						}
						break;
					}
				}

				if (docFlag == false) {
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",
							new Object[] { "Business Registration Document" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else if (docUploadedFlag == false) {
					errMissingDocument
							.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",
									new Object[] { "Business Registration Document" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else {
					errMissingDocument.setVisible(false);
				}
			}
		} else if (companyType.equalsIgnoreCase("Government Corporation") || companyType.equalsIgnoreCase("Other")) {
			// Government corporation and other: national customers need only the uploaded NPWP
			// entry, with no document requirement; any other domicile needs a BRD document. A
			// company type label not named in these branches gets no ID or document checks.
			if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
				// for checking ID
				for (CustomerId custId : listModelList1) {
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
					if (lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")) {
						idFlag = true;
						if (custId.getUploadedFile() != null) {
							idUploadedFlag = true;
						} else {
							idUploadedFlag = false;
						}
						break;
					}
				}

				if (idFlag == false) {
					errMissingId.setValue(
							CommonFns.getLabel("msg.customer.identification.corporate.missingId", new Object[] { "NPWP" }));
					errMissingId.setVisible(true);
					flag = false;
				} else if (idUploadedFlag == false) {
					errMissingId.setValue(CommonFns
							.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[] { "NPWP" }));
					errMissingId.setVisible(true);
					flag = false;
				} else {
					errMissingId.setVisible(false);
				}

			} else { // domicile == "Overseas"
				// for checking document
				for (CustomerDocument custDoc : listModelList2) {
					LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
					if (lookupDetail.getLookupCode().equalsIgnoreCase("BRD")) {
						docFlag = true;
						if (custDoc.getUploadedFile() != null) {
							docUploadedFlag = true;
						} else {
							docUploadedFlag = false;
						}
						break;
					}
				}

				if (docFlag == false) {
					errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument",
							new Object[] { "Business Registration Document" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else if (docUploadedFlag == false) {
					errMissingDocument
							.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile",
									new Object[] { "Business Registration Document" }));
					errMissingDocument.setVisible(true);
					flag = false;
				} else {
					errMissingDocument.setVisible(false);
				}
			}
		}

		// The general error label is shown whenever any check above failed.
		this.errCommonError.setVisible(!flag);

		return flag;
	}

	/**
	 * Appends one item per lookup detail with the detail id as value and its display text as
	 * label, with no placeholder; on a lookup failure it opens the notification page and leaves
	 * the listbox unchanged.
	 */
	private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winCommonCustomerCorporateTabCreate);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);
		}

	}

	/**
	 * Disables the CIF and SID boxes, builds the radio groups in code and fills the lookup
	 * listboxes; later code selects radios by index, so this order fixes domicile 0 as national, 1
	 * as overseas, and hold mail 0 as yes, 1 as no.
	 */
	private void initGeneralInfo() {
		txtCustomerCIF.setDisabled(true);
		txtSingleIdentity.setDisabled(true);
		// Hold-mail radios are created disabled with NO selected, so the value cannot be changed
		// on this form.
		Radio holdMailYes = new Radio(HoldMail.YES.getValue());
		holdMailYes.setValue(Short.toString(HoldMail.YES.getCode()));
		holdMailYes.setParent(rgrHoldMail);
		holdMailYes.setDisabled(true);

		Radio holdMailNo = new Radio(HoldMail.NO.getValue());
		holdMailNo.setValue(Short.toString(HoldMail.NO.getCode()));
		holdMailNo.setParent(rgrHoldMail);
		holdMailNo.setDisabled(true);
		rgrHoldMail.setSelectedItem(holdMailNo);

		// Domicile radios carry their codes as strings and none is selected, so the setDomicile
		// call below changes nothing at load time.
		Radio nationalDomicile = new Radio(Domicile.NATIONAL.getValue());
		nationalDomicile.setValue(Integer.toString(Domicile.NATIONAL.getCode()));
		nationalDomicile.setParent(rgrDomicile);

		Radio overseasDomicile = new Radio(Domicile.OVERSEAS.getValue());
		overseasDomicile.setValue(Integer.toString(Domicile.OVERSEAS.getCode()));
		overseasDomicile.setParent(rgrDomicile);

		// Cooling-off defaults to NO.
		Radio CoolingOffRightYes = new Radio(CoolingOffRight.YES.getValue());
		CoolingOffRightYes.setValue(Short.toString(CoolingOffRight.YES.getCode()));
		CoolingOffRightYes.setParent(rgrCoolingOffRight);

		Radio CoolingOffRightNo = new Radio(CoolingOffRight.NO.getValue());
		CoolingOffRightNo.setValue(Short.toString(CoolingOffRight.NO.getCode()));
		CoolingOffRightNo.setParent(rgrCoolingOffRight);
		CoolingOffRightNo.setChecked(true);

		// Each listbox is filled from its lookup category; income uses the operating-profit
		// category.
		getLookupCategory(LookupCategory.CUSTOMER_SEGMENT, this.cmbCustomerSegment);
		getLookupCategory(LookupCategory.COMPANY_CATEGORY, this.cmbCompanyCategory);
		getLookupCategory(LookupCategory.INDUSTRY_TYPE, this.cmbIndustryType);
		getLookupCategory(LookupCategory.COMPANY_TYPE, this.cmbCompanyType);
		getLookupCategory(LookupCategory.INVESTMENT_PURPOSE, this.cmbInvestmentPurpose);
		getLookupCategory(LookupCategory.SOURCE_OF_FUNDS, this.cmbFundSource);
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbIncome);

		// financial information
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_ASSETS, this.cmbFIAssetProfit1);
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_ASSETS, this.cmbFIAssetProfit2);
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_ASSETS, this.cmbFIAssetProfit3);
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbFIOperatingProfit1);
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbFIOperatingProfit2);
		getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbFIOperatingProfit3);
		// Preselects the income entry at index 5, the sixth in lookup order.
		this.cmbIncome.setSelectedIndex(5);

		// setSellingAgent fills cmbSellingAgent; setDomicile then runs against the still
		// unselected domicile group.
		setSellingAgent();

		setDomicile();

		// Statement types come from the STATEMENT_TYPE lookup with code 2 preselected; setEmail
		// then shows the email asterisk.
		getLookupCategoryStatement(LookupCategory.STATEMENT_TYPE, this.cmbStatementType);
		setEmail();

	}

	/**
	 * Any statement-type change shows the email asterisk again.
	 */
	public void onSelect$cmbStatementType(Event e) throws DraritorException {

		setEmail();
	}

	/**
	 * The email asterisk is shown whatever statement type is selected.
	 */
	private void setEmail() {

		emailmandatory.setVisible(true);

	}

	/**
	 * A domicile change rebuilds the nationality list and the NPWP asterisks.
	 */
	public void onCheck$rgrDomicile(Event e) {
		log.info("Domicile Check");
		setDomicile();
	}

	/**
	 * National: NPWP asterisks shown and the nationality fixed to the default country with the
	 * list disabled. Overseas: asterisks hidden and the list offers every country except code
	 * "ID", with nothing preselected. With no domicile selected nothing changes.
	 */
	private void setDomicile() {

		String domicile = "";
		if (rgrDomicile.getSelectedItem() != null) {
			domicile = rgrDomicile.getSelectedItem().getValue();
		}

		log.info("Domicile : " + domicile);
		if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
			log.info("National");

			npwpmandatory.setVisible(true);
			regdatenpwpmandatory.setVisible(true);
			renderListboxCountries(this.cmbCountryofNationality, DEFAULT_COUNTRY_CODE);
			this.cmbCountryofNationality.setDisabled(true);

		} else if (domicile.equals(String.valueOf(Domicile.OVERSEAS.getCode()))) {
			log.info("Overseas");

			npwpmandatory.setVisible(false);
			regdatenpwpmandatory.setVisible(false);
			renderListboxCountriesOverseas(this.cmbCountryofNationality, null);
			this.cmbCountryofNationality.setDisabled(false);

		}
	}

	/**
	 * Rebuilds a country listbox with a placeholder first, then each country's short name and
	 * code, selecting countryCode when given; on a lookup failure the notification page opens and
	 * only the placeholder remains.
	 */
	private void renderListboxCountries(Listbox listbox, String countryCode) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winCommonCustomerCorporateTabCreate);
		}

		// Clearing first keeps repeated domicile changes from stacking duplicate items.
		listbox.getChildren().clear();

		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);

		for (Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
			listitem.setParent(listbox);
			if (countryCode != null) {
				if (countryCode.equals(country.getCountryCode())) {
					listbox.setSelectedItem(listitem);
				}
			}
		}
	}

	private void renderListboxCountriesOverseas(Listbox listbox, String countryCode) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winCommonCustomerCorporateTabCreate);
		}

		listbox.getChildren().clear();

		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		for (Country country : countryList) {
			// Code "ID" is left out of the overseas list, compared ignoring case.
			if (!country.getCountryCode().equalsIgnoreCase("ID")) {
				Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
				listitem.setParent(listbox);
				if (countryCode != null) {
					if (countryCode.equals(country.getCountryCode())) {
						listbox.setSelectedItem(listitem);
					}
				}
			}
		}
	}

	private void getStatementType() {
		Listitem listitem1 = new Listitem();
		listitem1.setValue(HARDCOPY);
		listitem1.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy"));
		listitem1.setParent(this.cmbStatementType);

		Listitem listitem2 = new Listitem();
		listitem2.setValue(E_STATEMENT);
		listitem2.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.estatement"));
		listitem2.setParent(this.cmbStatementType);
	}

	/**
	 * Adds one item per selling agent, labelled with its code and holding the SellingAgent itself
	 * as value; a failed lookup is only logged and leaves the listbox as declared.
	 */
	private void setSellingAgent() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<SellingAgent> sellingAgents = null;
		try {
			sellingAgents = referenceLookupEngine.getSellingAgents();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}

		if (sellingAgents != null) {
			for (SellingAgent sa : sellingAgents) {
				new Listitem(sa.getSellingAgentCode(), sa).setParent(this.cmbSellingAgent);
			}
		}
	}

	/**
	 * Both country lists preselect the default country, and both province lists load its states. A
	 * DraritorException from getStates is not caught here and leaves doAfterCompose.
	 */
	public void initAddress() throws DraritorException {
		// A getCountries failure opens the notification page and leaves both country lists with
		// only their placeholder; the grid bindings made here are replaced later by initContact.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winCommonCustomerCorporateTabCreate);
		}
		// Both lists are built from the same countryList, so their items line up by index, which
		// onCheck$chkSameLegalAddress relies on.
		this.renderListboxCountries(cmbMadrCountry, countryList, DEFAULT_COUNTRY_CODE);
		this.renderListboxCountries(cmbLadrCountry, countryList, DEFAULT_COUNTRY_CODE);
		List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
		List<CustomerContact> contactList = new ArrayList<CustomerContact>();
		authorizedModelList = new ListModelList(authorizedList);
		grdAuthPerson.setModel(authorizedModelList);
		grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
		contactModelList = new ListModelList(contactList);
		grdContacts.setModel(contactModelList);
		grdContacts.setRowRenderer(createContactGridRowRenderer());

		// Both province lists start with the default country's states, matching the preselected
		// country.
		this.getlegalState(DEFAULT_COUNTRY_CODE);
		this.getmailState(DEFAULT_COUNTRY_CODE);
	}

	/**
	 * Clears the legal province list and refills it with a placeholder and the given country's
	 * states; a lookup failure propagates to the caller.
	 */
	private void getlegalState(String countryCode) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		this.cmbLadrProvince.getItems().clear();
		List<State> stateList = referenceLookupEngine.getStates(countryCode);
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(this.cmbLadrProvince);
		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(this.cmbLadrProvince);
		}

	}

	/**
	 * Mailing counterpart of getlegalState.
	 */
	private void getmailState(String countryCode) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		this.cmbMadrProvince.getItems().clear();
		List<State> stateList = referenceLookupEngine.getStates(countryCode);
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(this.cmbMadrProvince);
		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(this.cmbMadrProvince);
		}

	}

	/**
	 * Rebuilds a country listbox from an already loaded list; countryCode must be non-null because
	 * equals is called on it.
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
	 * Rebuilds a province listbox with a placeholder and the country's states, selecting
	 * provinceCode; callers pass "" to select none. A lookup failure opens the notification page
	 * and leaves only the placeholder.
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<State> stateList = new ArrayList<State>();
		try {
			stateList = referenceLookupEngine.getStates(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winCommonCustomerCorporateTabCreate);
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
	 * Same pattern for the cities of a province, selecting cityCode; "" selects none.
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<City> cityList = new ArrayList<City>();
		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winCommonCustomerCorporateTabCreate);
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
	 * Looks up a detail's display value through the lookupEngine bean; a null detail or a failure
	 * yields "", so grid cells render empty instead of breaking the row.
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
	 * A selection past the first item copies the selling agent's display name into the name box;
	 * otherwise the box is emptied.
	 */
	public void onSelect$cmbSellingAgent(Event e) throws DraritorException {
		SellingAgent sa = null;
		if (cmbSellingAgent.getSelectedIndex() > 0) {
			sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
			if (sa != null) {
				txtSellingAgentName.setValue(sa.getDisplayName());
			}
		} else {
			txtSellingAgentName.setValue("");
		}
	}

	/**
	 * Prefills the form from getDummyCustomer's rows for the corporate type; it acts only when
	 * exactly one row comes back, and each listbox is matched by comparing item labels with the
	 * row's text.
	 */
	public void onClick$btnRetrieve(Event e) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<Map<String, Object>> dummyCustomer = null;
		dummyCustomer = refEngine.getDummyCustomer(CustomerType.CORPORATE.getCode());

		if (dummyCustomer != null && dummyCustomer.size() == 1) {
			Map<String, Object> data = dummyCustomer.get(0);
			txtCompanyName.setValue(data.get("COMPANY_NAME").toString());
			// A domicile equal to the national code selects radio 0, anything else radio 1,
			// following the order created in initGeneralInfo; setDomicile is not called here.
			if (data.get("DOMICILE").toString().equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
				rgrDomicile.setSelectedIndex(0);
			} else {
				rgrDomicile.setSelectedIndex(1);
			}

			// Only items with a value are compared, and the first label match is selected.
			List<Listitem> cmbSegmentItems = cmbCustomerSegment.getItems();
			for (Listitem item : cmbSegmentItems) {
				if (item.getValue() != null) {
					if (item.getLabel().compareTo(data.get("SEGMENT").toString()) == 0) {
						item.setSelected(true);
						break;
					}
				}
			}

			// Branch and sales are resolved by code, and only their non-null fields are copied, as
			// in the search callbacks.
			Branch branch = refEngine.getBranchByCode(data.get("BRANCH_CODE").toString());
			if (branch.getBranchCode() != null) {
				txtBranchCode.setValue(branch.getBranchCode());
			}
			if (branch.getBranchName() != null) {
				txtBranchName.setValue(branch.getBranchName());
			}
			if (branch.getBranchId() != null) {
				branchId = branch.getBranchId();
			}

			Sales sales = refEngine.getSalesByCode(data.get("SALES_CODE").toString());
			if (sales.getSalesCode() != null) {
				txtRoCode.setValue(sales.getSalesCode());
			}
			if (sales.getSalesName() != null) {
				txtRoName.setValue(sales.getSalesName());
			}
			if (sales.getSalesId() != null) {
				salesId = sales.getSalesId();
			}

			txtNpwp.setValue(data.get("TAX_ID_NO").toString());

			dbRegDateNpwp.setValue((Date) data.get("TAX_REG_DATE"));

			// Selling agents are matched by code rather than by label.
			List<Listitem> cmbSaItems = cmbSellingAgent.getItems();
			for (Listitem item : cmbSaItems) {
				if (item.getValue() != null) {
					SellingAgent sa = (SellingAgent) item.getValue();
					if (sa.getSellingAgentCode().compareTo(data.get("SELLING_AGENT_CODE").toString()) == 0) {
						item.setSelected(true);
						break;
					}
				}
			}

			List<Listitem> cmbCompCategoryItems = cmbCompanyCategory.getItems();
			for (Listitem item : cmbCompCategoryItems) {
				if (item.getValue() != null) {
					if (item.getLabel().compareTo(data.get("COMPANY_CATEGORY").toString()) == 0) {
						item.setSelected(true);
						break;
					}
				}
			}

			List<Listitem> cmbCompTypeItems = cmbCompanyType.getItems();
			for (Listitem item : cmbCompTypeItems) {
				if (item.getValue() != null) {
					if (item.getLabel().compareTo(data.get("COMPANY_TYPE").toString()) == 0) {
						item.setSelected(true);
						break;
					}
				}
			}

			List<Listitem> cmbSourceOfFundsItems = cmbFundSource.getItems();
			for (Listitem item : cmbSourceOfFundsItems) {
				if (item.getValue() != null) {
					if (item.getLabel().compareTo(data.get("SOURCE_OF_FUNDS").toString()) == 0) {
						item.setSelected(true);
						break;
					}
				}
			}

			dtbEstablishmentDate.setValue((Date) data.get("EST_DATE"));

			// The same first line and postal code fill both the legal and the mailing address.
			txtLadrLine1.setValue(data.get("ADD_LINE1").toString());
			txtMadrLine1.setValue(data.get("ADD_LINE1").toString());

			txtLadrPostalCode.setValue(data.get("ADD_POSTAL_CODE").toString());
			txtMadrPostalCode.setValue(data.get("ADD_POSTAL_CODE").toString());

			txtLFaxNumber.setValue(data.get("FAX_NO").toString());

		}
	}

	/**
	 * Runs when the questionnaire dialog finishes; without an answer list nothing changes. With
	 * one, the first risk profile gets the current date, the list becomes answerModelList, and the
	 * score and questionnaire are kept for getArg.
	 */
	@Override
	public void doAfterAddAssessmentQuestionnaire(Map<String, Object> args, Score score) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		// need list of customer risk profile
		List<CustomerRiskProfile> customerRiskProfileList = (List<CustomerRiskProfile>) args
				.get("customerRiskProfileList");

		List<Answer> answerList = (List<Answer>) args.get("answer");
		if (answerList != null) {
			customerRiskProfileList.get(0).setCreatedDate(new Date());
			answerModelList = new ListModelList(customerRiskProfileList);
			scoreId = score.getScoreId();
			lblRiskProfile.setValue(score.getScoreName());
			// lblLastAssess gets today's date, which is what doValidate checks to accept the risk
			// profile.
			lblLastAssess.setValue(sdf.format(new Date()));
			this.questionnaire = (Questionnaire) args.get("questionnaire");
		}

	}

	/**
	 * Starts each assessment with a new Questionnaire and passes the earlier answers as
	 * "customerRiskProfileList" when there are any.
	 */
	public void onClick$btnAssess(Event e) {
		log.debug("onClick$btnAssess");
		Map<String, Object> args = new HashMap<String, Object>();
		this.questionnaire = new Questionnaire();
		args.put("questionnaire", this.questionnaire);
		if (answerModelList != null && answerModelList.size() > 0) {
			args.put("customerRiskProfileList", answerModelList);
		}
		Score score = new Score();
		args.put("caller", this);
		Search.addAssessmentQuestionnaire(divCommonCustomerCorporateGeneralInfoCreate, args, score);
	}

	/**
	 * Fetches the company from the NcbsCifInquiryIntegration bean by the CIF in txtCifBank and
	 * overwrites the form, grids and listboxes with the returned data and fixed defaults; any
	 * exception is shown in a dialog with its message.
	 */
	public void onClick$btnSyncCustomerCif(Event e) throws DraritorException {
		try {
			// The inquiry runs only for a non-empty CIF that passes isNumberOnly; otherwise the
			// sync button is enabled and nothing else happens.
			if (!txtCifBank.getValue().isEmpty() && ComponentValidation.isNumberOnly(txtCifBank, errBankCifEmpty)) {
				ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				NcbsCifInquiryIntegration cifInquiryEngine = (NcbsCifInquiryIntegration) ContextHelper
						.getApplicationContext().getBean("NcbsCifInquiryIntegration");
				NcbsCustomerInfo custInfoData = cifInquiryEngine.getCustomerInformationByCif(txtCifBank.getValue());

				// Only the first CIF record is used; an empty record list throws at get(0) and
				// ends in the catch dialog.
				NcbsCifInfo custInfo = custInfoData.getCifInfo().get(0);
				if (custInfo != null) {
					String cif = txtCifBank.getValue();
					// The typed CIF is replaced by its StringUtil.padZeros form at width 12.
					txtCifBank.setValue(StringUtil.padZeros(cif, 12));
					txtCompanyName.setValue(custInfo.getCustomerName());
					// A nationality resolving to country "ID" selects the national domicile (radio
					// 0), any other the overseas one, and setDomicile rebuilds the nationality
					// list to match; with no nationality the list is only enabled.
					if (custInfo.getCustomerNationality() != null && !custInfo.getCustomerNationality().trim().isEmpty()) {
						log.info("customer nationality not null");
						Country country = refEngine.getCountryByCode(custInfo.getCustomerNationality());
						if (country.getCountryCode().equals("ID")) {
							rgrDomicile.setSelectedIndex(0);
							log.info("Domicile Check");
							setDomicile();
						} else {
							rgrDomicile.setSelectedIndex(1);
							log.info("Domicile Check");
							setDomicile();
						}
					} else {
						cmbCountryofNationality.setDisabled(false);
					}

					// segment defaults to regular
					LookupDetail lookupSegment = refEngine.getLookupByCategoryAndCode(LookupCategory.CUSTOMER_SEGMENT,
							"REG");

					// These selection loops pick the item whose value equals the looked-up detail
					// id; they do not break, so the last match wins.
					for (int i = 0; i < this.cmbCustomerSegment.getChildren().size(); i++) {
						Listitem item = (Listitem) this.cmbCustomerSegment.getChildren().get(i);
						if (item.getValue() != null) {
							if (item.getValue().equals(lookupSegment.getLookupDtlId())) {
								this.cmbCustomerSegment.setSelectedIndex(i);
							}
						}
					}

					// branch
					if (custInfo.getCustomerCifBranchCode() != null
							&& !custInfo.getCustomerCifBranchCode().trim().isEmpty()) {
						String branchCode = custInfo.getCustomerCifBranchCode();
						// The CIF's branch code is padded to width 5 before the lookup; with no
						// branch found or no code, the branch name box and search button are
						// enabled for manual entry.
						Branch branch = refEngine.getBranchByCode(StringUtil.padZeros(branchCode, 5));
						if (branch != null) {
							txtBranchCode.setValue(branch.getBranchCode());
							txtBranchName.setValue(branch.getBranchName());
							branchId = branch.getBranchId();
						} else {
							// set to manual write
							txtBranchName.setDisabled(false);
							btnSearchBranchCode.setDisabled(false);
						}
					} else {
						// set to manual write
						txtBranchName.setDisabled(false);
						btnSearchBranchCode.setDisabled(false);
					}

					// Each CIF field either fills its box trimmed or, when blank, enables the box
					// for manual entry, as here for the NPWP number.
					if (custInfo.getCustomerTaxId() != null && !custInfo.getCustomerTaxId().trim().isEmpty()) {
						txtNpwp.setValue(custInfo.getCustomerTaxId().trim());
					} else {
						txtNpwp.setDisabled(false);
					}

					// Company category, company type and investment purpose take their "OTH"
					// entries, the fund source the entry coded with the CIF's income category, and
					// operating profit year 1 the entry coded "97"; a null lookup leaves that
					// listbox unchanged.
					LookupDetail lookupCompanyCategory = refEngine.getLookupByCategoryAndCode(LookupCategory.COMPANY_CATEGORY, "OTH");
					if (lookupCompanyCategory != null) {
						for (int i = 0; i < this.cmbCompanyCategory.getChildren().size(); i++) {
							Listitem item = (Listitem) this.cmbCompanyCategory.getChildren().get(i);
							if (item.getValue() != null) {
								if (item.getValue().equals(lookupCompanyCategory.getLookupDtlId())) {
									this.cmbCompanyCategory.setSelectedIndex(i);
								}
							}
						}
					}

					LookupDetail lookupCompanyType = refEngine.getLookupByCategoryAndCode(LookupCategory.COMPANY_TYPE, "OTH");
					if (lookupCompanyType != null) {
						for (int i = 0; i < this.cmbCompanyType.getChildren().size(); i++) {
							Listitem item = (Listitem) this.cmbCompanyType.getChildren().get(i);
							if (item.getValue() != null) {
								if (item.getValue().equals(lookupCompanyType.getLookupDtlId())) {
									this.cmbCompanyType.setSelectedIndex(i);
								}
							}
						}
					}

					LookupDetail lookupFundSource = refEngine.getLookupByCategoryAndCode(LookupCategory.SOURCE_OF_FUNDS, custInfo.getIncomeCategory());
					if (lookupFundSource != null) {
						for (int i = 0; i < this.cmbFundSource.getChildren().size(); i++) {
							Listitem item = (Listitem) this.cmbFundSource.getChildren().get(i);
							if (item.getValue() != null) {
								if (item.getValue().equals(lookupFundSource.getLookupDtlId())) {
									this.cmbFundSource.setSelectedIndex(i);
								}
							}
						}
					}

					LookupDetail lookupInvPurpose = refEngine.getLookupByCategoryAndCode(LookupCategory.INVESTMENT_PURPOSE, "OTH");
					if (lookupInvPurpose != null) {
						for (int i = 0; i < this.cmbInvestmentPurpose.getChildren().size(); i++) {
							Listitem item = (Listitem) this.cmbInvestmentPurpose.getChildren().get(i);
							if (item.getValue() != null) {
								if (item.getValue().equals(lookupInvPurpose.getLookupDtlId())) {
									this.cmbInvestmentPurpose.setSelectedIndex(i);
								}
							}
						}
					}

					LookupDetail lookupYear1 = refEngine.getLookupByCategoryAndCode(
							LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, "97");
					if (lookupYear1 != null) {
						for (int i = 0; i < this.cmbFIOperatingProfit1.getChildren().size(); i++) {
							Listitem item = (Listitem) this.cmbFIOperatingProfit1.getChildren().get(i);
							if (item.getValue() != null) {
								if (item.getValue().equals(lookupYear1.getLookupDtlId())) {
									this.cmbFIOperatingProfit1.setSelectedIndex(i);
								}
							}
						}
					}

					// A national id from the CIF replaces the whole identification list with one
					// entry in the company's name, carrying a fixed id type and fixed issued and
					// expiry dates; a parse failure is logged and leaves the dates unset.
					if (custInfo.getCustomerNatlId() != null) {
						identificationModelList.clear();
						CustomerId customerId = new CustomerId();
						customerId.setIdentificationId(UUID.randomUUID());
						customerId.setSeq(0L);
						customerId.setIdOwnerName(custInfo.getCustomerName());
						customerId.setIdNumber(custInfo.getCustomerNatlId());
						customerId.setIdType(UUID.fromString("9f9c64cd-f148-006e-e043-c0a844b7006e"));
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
						Date regDate;
						Date expiredDate;
						try {
							regDate = sdf.parse("01/01/2015");
							expiredDate = sdf.parse("31/12/2017");
							customerId.setIssuedDate(regDate);
							customerId.setExpiredDate(expiredDate);
						} catch (ParseException ex) {
							log.error(ex.getMessage(), ex);
						}

						identificationModelList.add(customerId);
						grdIdentificationInformation.setModel(identificationModelList);
						grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
					}

					// legal Address
					txtLadrLine1.setValue(
							custInfo.getCustomerAddress1() != null ? (custInfo.getCustomerAddress1().trim()) : null);
					txtLadrLine2.setValue(
							custInfo.getCustomerAddress2() != null ? (custInfo.getCustomerAddress2().trim()) : null);
					txtLadrLine3.setValue(
							custInfo.getCustomerAddress3() != null ? (custInfo.getCustomerAddress3().trim()) : null);
					// cmbLadrCountry

					for (int i = 0; i < this.cmbLadrCountry.getChildren().size(); i++) {
						// The legal country is selected by comparing each item's country code with
						// the CIF's sixth address field.
						if (custInfo.getCustomerAddress6() != null) {
							Listitem item = (Listitem) this.cmbLadrCountry.getChildren().get(i);
							if (item.getValue() != null) {
								if (item.getValue().equals(custInfo.getCustomerAddress6())) {
									this.cmbLadrCountry.setSelectedIndex(i);
								}
							}
						}
					}
					// Both province lists are set to the item valued "ID-OT", and both city lists
					// are rebuilt for it with city "9501" preselected.
					for (int i = 0; i < this.cmbLadrProvince.getChildren().size(); i++) {
						Listitem item = (Listitem) this.cmbLadrProvince.getChildren().get(i);
						if (item.getValue() != null) {
							if (item.getValue().equals("ID-OT")) {
								this.cmbLadrProvince.setSelectedIndex(i);
							}
						}
					}

					renderListboxCities(cmbLadrCity, "ID-OT", "9501");

					// Postal code, email and fax follow the fill-or-enable rule; email and fax are
					// stored untrimmed.
					if (custInfo.getCustomerPostCode() != null && !custInfo.getCustomerPostCode().trim().isEmpty()) {
						txtLadrPostalCode.setValue(custInfo.getCustomerPostCode().trim());
					} else {
						txtLadrPostalCode.setDisabled(false);
					}

					if (custInfo.getCustomerEmail() != null && !custInfo.getCustomerEmail().trim().isEmpty()) {
						txtLEmailAddress.setValue(custInfo.getCustomerEmail());
					} else {
						txtLEmailAddress.setDisabled(false);
					}

					if (custInfo.getCustomerFaxNo() != null && !custInfo.getCustomerFaxNo().trim().isEmpty()) {
						txtLFaxNumber.setValue(custInfo.getCustomerFaxNo());
					} else {
						txtLFaxNumber.setDisabled(false);
					}

					// mailing Address
					for (int i = 0; i < this.cmbMadrProvince.getChildren().size(); i++) {
						Listitem item = (Listitem) this.cmbMadrProvince.getChildren().get(i);
						if (item.getValue() != null) {
							if (item.getValue().equals("ID-OT")) {
								this.cmbMadrProvince.setSelectedIndex(i);
							}
						}
					}

					renderListboxCities(cmbMadrCity, "ID-OT", "9501");

					// add person
					if (custInfo.getDesignationSignatory1() != null && custInfo.getNameSignatory1() != null) {
						// With both the first signatory's name and designation present, each
						// contact grid is replaced by one entry for that signatory; the contact
						// entry falls back to the office phone code when there is no mobile
						// number.
						CustomerContact customerContact = new CustomerContact();
						customerContact.setContactId(UUID.randomUUID());
						customerContact.setFirstName(custInfo.getNameSignatory1());
						customerContact.setPosition(custInfo.getDesignationSignatory1());
						// Citizenship is set to -1 for this authorized contact.
						customerContact.setCitizenship((short) -1);
						if (custInfo.getCustomerMobileNo() != null) {
							customerContact.setMobilePhoneNo(custInfo.getCustomerMobileNo());
						}
						customerContact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
						customerContact.setDeleteStatus(BooleanStatus.No.getCode());
						authorizedModelList.clear();
						authorizedModelList.add(customerContact);
						grdAuthPerson.setModel(authorizedModelList);
						grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
						CustomerContact contact = new CustomerContact();
						contact.setContactId(UUID.randomUUID());
						contact.setFirstName(custInfo.getNameSignatory1());
						if (custInfo.getCustomerMobileNo() != null) {
							contact.setMobilePhoneNo(custInfo.getCustomerMobileNo());
						} else {
							contact.setMobilePhoneNo(custInfo.getOfficePhoneCode());
						}
						contact.setPosition(custInfo.getDesignationSignatory1());
						contact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
						contact.setDeleteStatus(BooleanStatus.No.getCode());
						contactModelList.clear();
						contactModelList.add(contact);
						grdContacts.setModel(contactModelList);
						grdContacts.setRowRenderer(createContactGridRowRenderer());
					}

				} else {
					// A null first record shows the discontinue message instead of filling the
					// form.
					showInformationDialogAndCancel(CommonFns.getLabel("msg.ut.subscription.create.discontinue",
							new Object[] { "" }));
				}
			} else {
				btnSyncCustomerCif.setDisabled(false);
			}

		} catch (Exception ex) {
			showInformationDialogAndCancel(ex.getMessage());
		}
	}

	/**
	 * Fills the statement listbox from its lookup, using each detail's numeric code as an Integer
	 * value so getLabelValue and onClick$btnSubmit can compare it with HARDCOPY; a non-numeric
	 * code throws NumberFormatException.
	 */
	private void getLookupCategoryStatement(LookupCategory lookupCategory, Listbox listbox) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winCommonCustomerCorporateTabCreate);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setValue(Integer.valueOf(lookupDetail.getLookupCode()).intValue());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);

			// The item with code 2, equal to E_STATEMENT, is preselected.
			if (Integer.valueOf(lookupDetail.getLookupCode()) == 2) {
				listbox.setSelectedItem(listitem);
			}
		}

	}

	/**
	 * After the hard-copy confirmation, builds the arguments fresh and opens the confirmation
	 * page, the same target the other statement types reach directly.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateConfirm"), getArg(),
				winCommonCustomerCorporateTabCreate);
	}

}
