/*
 * Builds the approval screen that lists pending investment manager create, update and delete
 * requests addressed to the signed-in approver. doAfterCompose registers the window with its
 * parent, fetches the pending items of the three transaction types from the AVM engine, and sorts
 * them into three grids. An item is kept only if its serialized payload deserializes to an
 * InvestmentManager. Each grid's row renderer deserializes the payload again and builds a link
 * that opens a detail page with an argument map: getArgs for create and delete, and getEditArgs
 * for update, which also carries the currently stored record under "old"-prefixed keys. The shared
 * date format field renders action times both in the grid rows and in those maps.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.InvmgrContact;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * Composer for UTInvestmentManagerApproval
 */
public class UTInvestmentManagerApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = -4075694874580817131L;

	// Parent
	private AbstractMainWindowApproval parent;

	// Window Components
	private Window winInvestmentManagerApproval;

	// Grid Components
	private Grid grdInvestmentManagerCreate;
	/**
	 * Each of the three grids gets its own renderer and model in doAfterCompose, so a request
	 * always appears in the grid matching its transaction type.
	 */
	private Grid grdInvestmentManagerEdit;
	private Grid grdInvestmentManagerDelete;

	// List Model
	private SimpleListModel createModel;
	/**
	 * These models wrap the partitioned lists built in doAfterCompose; they are created once and
	 * not rebuilt elsewhere in this class.
	 */
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	// Engine ID

	private static final String INVESTMENT_MANAGER_ENGINE_ID = "invEngine";
	/**
	 * Bean names looked up from the application context on every call of getArgs and getEditArgs,
	 * rather than held in fields.
	 */
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";

	// Zul names
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.utInvestmentManagerApprovalDetail";

	/**
	 * Only update requests open this separate page, which receives the proposed and the stored
	 * values produced by getEditArgs.
	 */
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.utInvestmentManagerApprovalEditDetail";

	/**
	 * Delete requests open the same page as create requests and receive the same argument layout
	 * from getArgs.
	 */
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.utInvestmentManagerApprovalDetail";

	/**
	 * One formatter instance per composer, built from the application's date-time pattern and
	 * reused by the row renderers and both argument builders for the "trxDate" value.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	/**
	 * Resolved once when the class loads, so every instance of this composer shares the same
	 * engine reference.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	/**
	 * Init method
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass setup runs first; the window and grid fields are dereferenced only
		// afterwards.
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowApproval, otherwise this cast throws
		// ClassCastException and the screen does not load.
		parent = (AbstractMainWindowApproval) winInvestmentManagerApproval.getParent();
		parent.setWinSummary(winInvestmentManagerApproval);

		// Renderers are installed before the models are set below, so the first rendering of each
		// grid already uses the type-specific renderer.
		grdInvestmentManagerCreate.setRowRenderer(getSubmitRowRenderer()); // Set
																			// submit
																			// row
																			// renderer
		grdInvestmentManagerEdit.setRowRenderer(getEditRowRenderer()); // Set
																		// edit
																		// row
																		// renderer
		grdInvestmentManagerDelete.setRowRenderer(getDeleteRowRenderer());
		// Set delete row renderer
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// The same approver is queried once per transaction type, and the results are appended to
		// the list returned by the first query. That list must therefore accept addAll.
		int trxType = TransactionType.CREATE_INVESTMENT_MANAGER.getCode();
		// The query for each transaction type runs for the approver id taken from the
		// authenticated principal, so every approver sees only their own pending items.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		trxType = TransactionType.UPDATE_INVESTMENT_MANAGER.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		trxType = TransactionType.DELETE_INVESTMENT_MANAGER.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));

		// These temporary lists become the backing data of the three list models.
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();

		Object obj = null;
		int tType;
		// Partitions by transaction type code. An item of any other type is ignored, and an item
		// whose payload is not an InvestmentManager (including a null payload) is dropped from
		// every grid.
		for (AVMApplicationData data : resultList) {
			tType = data.getTrxType();
			if (tType == TransactionType.CREATE_INVESTMENT_MANAGER.getCode()) {
				obj = Serialization.deserializedObject(data.getSerializedData());
				if (obj instanceof InvestmentManager) {
					createList.add(data);
				}
			} else if (tType == TransactionType.UPDATE_INVESTMENT_MANAGER.getCode()) {
				obj = Serialization.deserializedObject(data.getSerializedData());
				if (obj instanceof InvestmentManager) {
					editList.add(data);
				}
			} else if (tType == TransactionType.DELETE_INVESTMENT_MANAGER.getCode()) {
				obj = Serialization.deserializedObject(data.getSerializedData());
				if (obj instanceof InvestmentManager) {
					deleteList.add(data);
				}
			}
		}

		// The three models are built from the partitioned lists. An empty list gives an empty
		// grid, not an error.
		createModel = new SimpleListModel(createList); // Init the Simple List
														// Model with temp List
														// Model
		editModel = new SimpleListModel(editList); // Init the Simple List Model
													// with temp List Model
		deleteModel = new SimpleListModel(deleteList); // Init the Simple List
														// Model with temp List
														// Model
		grdInvestmentManagerCreate.setModel(createModel); // Set submit model
															// for grid
		grdInvestmentManagerEdit.setModel(editModel); // Set edit model for grid
		grdInvestmentManagerDelete.setModel(deleteModel); // Set delete model
															// for grid
	}

	/**
	 * New Investment Manager Create argument.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		// getArgs feeds the create and delete detail page. Its keys carry the "txt", "rgr" and
		// "cmb" prefixes, unlike the keys of getEditArgs.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		// A payload that is not an InvestmentManager makes this cast throw. A null payload passes
		// and yields only the three common keys added at the end.
		InvestmentManager investmentManager = (InvestmentManager) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		if (investmentManager != null) {
			args.put("txtCode", investmentManager.getInvManagerCode());
			// Only the Bank code maps to Classification.Bank; any other code, including an unknown
			// one, maps to NonBank.
			if (investmentManager.getClassification() == Classification.Bank.getCode()) {
				args.put("rgrClassification", draritor.avantrade.foundation.model.constant.Classification.Bank);
			} else {
				args.put("rgrClassification", draritor.avantrade.foundation.model.constant.Classification.NonBank);
			}

			// The label is derived from the raw code through getClassification, independently of
			// the Bank/NonBank choice above.
			args.put("rgrClassificationLabel", draritor.avantrade.foundation.model.constant.Classification.getClassification(investmentManager.getClassification()).toString());
			// Any showFee value other than the Yes code is shown with the No description.
			if (investmentManager.getShowFee() == BooleanStatus.Yes.getCode()) {
				args.put("rgrShowFee", BooleanStatus.Yes.getDescription());
			} else {
				args.put("rgrShowFee", BooleanStatus.No.getDescription());
			}

			args.put("txtFullName", investmentManager.getFullName());
			args.put("txtDisplayName", investmentManager.getDisplayName());
			args.put("txtIssuerRegulatoryCode", investmentManager.getIssuerRegulatoryCode());

			// Unlike getEditArgs, the address is dereferenced without a null check, so a request
			// with no address fails here.
			args.put("txtAddrLine1", investmentManager.getAddress().getLine1());
			args.put("txtAddrLine2", investmentManager.getAddress().getLine2());
			args.put("txtAddrLine3", investmentManager.getAddress().getLine3());
			args.put("txtAddrLine4", investmentManager.getAddress().getLine4());
			args.put("txtPhoneNo", investmentManager.getAddress().getPhoneNo());
			args.put("txtFaxNo", investmentManager.getAddress().getFaxNo());

			// The country code is resolved to its short name. The lookup result is used directly.
			Country country = referenceLookupEngine.getCountryByCode(investmentManager.getAddress().getCountry());
			args.put("cmbAddrCountry", country.getShortName());

			String stateCode = "";
			String stateName = "";
			// A null or empty province leaves both the code and the name as "". Otherwise, the
			// state name is looked up by the province code.
			if (investmentManager.getAddress().getProvince() != null && !investmentManager.getAddress().getProvince().equals("")) {
				stateCode = investmentManager.getAddress().getProvince();
				stateName = referenceLookupEngine.getStateByCode(investmentManager.getAddress().getProvince()).getStateName();
			}
			args.put("cmbAddrProvince", stateCode);
			args.put("provinceLabel", stateName);

			String cityCode = "";
			String cityName = "";
			// The city lookup runs twice. If no city is found, the code is still passed on while
			// the label stays "": for example, an unknown city code "X" gives cmbAddrCity "X" and
			// cityLabel "".
			if (investmentManager.getAddress().getCity() != null && !investmentManager.getAddress().getCity().equals("")) {
				cityCode = investmentManager.getAddress().getCity();
				cityName = referenceLookupEngine.getCityByCode(investmentManager.getAddress().getCity()) != null ? referenceLookupEngine
						.getCityByCode(investmentManager.getAddress().getCity()).getCityName()
						: "";
			}

			args.put("cmbAddrCity", cityCode);
			args.put("cityLabel", cityName);
			args.put("txtAddrPostalCode", investmentManager.getAddress().getPostalCode());

			// Only the first two contacts are considered. If the element at index 0 has the
			// primary contact type, it is primary and index 1 is secondary; otherwise the two are
			// swapped. With a single contact only the primary keys are filled, and an empty list
			// makes get(0) throw.
			if (investmentManager.getInvmgrContacts().size() > 1) {
				InvmgrContact primaryContact = null;
				InvmgrContact secondaryContact = null;
				if (investmentManager.getInvmgrContacts().get(0).getContactType() == ContactType.PRIMARY_CONTACT.getCode()) {
					primaryContact = investmentManager.getInvmgrContacts().get(0);
					secondaryContact = investmentManager.getInvmgrContacts().get(1);
				} else {
					primaryContact = investmentManager.getInvmgrContacts().get(1);
					secondaryContact = investmentManager.getInvmgrContacts().get(0);
				}

				args.put("txtPrimaryContactName", primaryContact.getFirstName());
				args.put("txtPrimaryContactOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("txtPrimaryContactMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("txtPrimaryContactEmail", primaryContact.getEmailAddress());

				args.put("txtSecondContactName", secondaryContact.getFirstName());
				args.put("txtSecondContactOfficePhone", secondaryContact.getOfficePhoneNo());
				args.put("txtSecondContactMobilePhone", secondaryContact.getMobilePhoneNo());
				args.put("txtSecondContactEmail", secondaryContact.getEmailAddress());
			} else {
				args.put("txtPrimaryContactName", investmentManager.getInvmgrContacts().get(0).getFirstName());
				args.put("txtPrimaryContactOfficePhone", investmentManager.getInvmgrContacts().get(0).getOfficePhoneNo());
				args.put("txtPrimaryContactMobilePhone", investmentManager.getInvmgrContacts().get(0).getMobilePhoneNo());
				args.put("txtPrimaryContactEmail", investmentManager.getInvmgrContacts().get(0).getEmailAddress());
			}

			args.put("txtInvMgrId", investmentManager.getInvManagerId());

			// Create requests report the creator as submitter. Delete requests take the else
			// branch and report the last updater, which matches the name shown in the delete grid
			// row.
			if (data.getTrxType() == TransactionType.CREATE_INVESTMENT_MANAGER.getCode()) {
				args.put("submitterName", investmentManager.getCreatedBy()); // create
																				// by name.
			} else {
				args.put("submitterName", investmentManager.getLastUpdatedBy()); // Edit
																					// by
																					// name.
			}
		}
		// These three keys are set even when the payload was null, so the detail page always
		// receives the pending item, a title and the formatted action time.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.investmentmanager.approval.title.investmentmanagerdetail"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}

	private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
		// getEditArgs collects the proposed values under plain keys and the currently stored
		// record under "old"-prefixed keys. The update page therefore receives both versions.
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean(INVESTMENT_MANAGER_ENGINE_ID);
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		InvestmentManager investmentManager = (InvestmentManager) serializedData;
		InvestmentManager oldInvestmentManager = null;
		Map<String, Object> args = new HashMap<String, Object>(); // New Map.

		if (investmentManager != null) {
			// The stored record is loaded by the proposed record's id and only when a payload
			// exists. With a null payload, none of the "old" keys are added.
			oldInvestmentManager = invEngine.loadInvestmentManagerdetail(investmentManager.getInvManagerId());
			// The proposed-value keys here have no "txt" or "cmb" prefix, so they differ from the
			// keys of getArgs for the same fields.
			args.put("code", investmentManager.getInvManagerCode());
			if (investmentManager.getClassification() == Classification.Bank.getCode()) {
				args.put("rgrClassification", draritor.avantrade.foundation.model.constant.Classification.Bank);
			} else {
				args.put("rgrClassification", draritor.avantrade.foundation.model.constant.Classification.NonBank);
			}

			args.put("rgrClassificationLabel", draritor.avantrade.foundation.model.constant.Classification.getClassification(investmentManager.getClassification()).toString());
			if (investmentManager.getShowFee() == BooleanStatus.Yes.getCode()) {
				args.put("rgrShowFee", BooleanStatus.Yes.getDescription());
			} else {
				args.put("rgrShowFee", BooleanStatus.No.getDescription());
			}
			args.put("fullName", investmentManager.getFullName());
			args.put("displayName", investmentManager.getDisplayName());
			args.put("issuerRegulatoryCode", investmentManager.getIssuerRegulatoryCode());

			// If Address is present
			if (investmentManager.getAddress() != null) {
				args.put("addrLine1", investmentManager.getAddress().getLine1());
				args.put("addrLine2", investmentManager.getAddress().getLine2());
				args.put("addrLine3", investmentManager.getAddress().getLine3());
				args.put("addrLine4", investmentManager.getAddress().getLine4());
				args.put("phoneNo", investmentManager.getAddress().getPhoneNo());
				args.put("faxNo", investmentManager.getAddress().getFaxNo());

				// The country lookup result is dereferenced directly, so the stored country code
				// must resolve.
				Country country = referenceLookupEngine.getCountryByCode(investmentManager.getAddress().getCountry());
				args.put("addrCountry", country.getShortName());

				String stateCode = "";
				String stateName = "";
				// The province and city handling matches getArgs: a blank code gives "" for both
				// code and label, and an unknown city keeps its code with an empty label.
				if (investmentManager.getAddress().getProvince() != null && !investmentManager.getAddress().getProvince().equals("")) {
					stateCode = investmentManager.getAddress().getProvince();
					stateName = referenceLookupEngine.getStateByCode(investmentManager.getAddress().getProvince()).getStateName();
				}
				args.put("addrProvince", stateCode);
				args.put("provinceLabel", stateName);

				String cityCode = "";
				String cityName = "";
				if (investmentManager.getAddress().getCity() != null && !investmentManager.getAddress().getCity().equals("")) {
					cityCode = investmentManager.getAddress().getCity();
					cityName = referenceLookupEngine.getCityByCode(investmentManager.getAddress().getCity()) != null ? referenceLookupEngine
							.getCityByCode(investmentManager.getAddress().getCity()).getCityName()
							: "";

				}

				args.put("addrCity", cityCode);
				args.put("cityLabel", cityName);
				args.put("addrPostalCode", investmentManager.getAddress().getPostalCode());
			}
			// If investment manager contact is present
			if (investmentManager.getInvmgrContacts() != null) {
				// As in getArgs, only the first two contacts are used, and the contact type of
				// index 0 decides which one is primary.
				if (investmentManager.getInvmgrContacts().size() > 1) {
					InvmgrContact primaryContact = null;
					InvmgrContact secondaryContact = null;
					if (investmentManager.getInvmgrContacts().get(0).getContactType() == ContactType.PRIMARY_CONTACT.getCode()) {
						primaryContact = investmentManager.getInvmgrContacts().get(0);
						secondaryContact = investmentManager.getInvmgrContacts().get(1);
					} else {
						primaryContact = investmentManager.getInvmgrContacts().get(1);
						secondaryContact = investmentManager.getInvmgrContacts().get(0);
					}
					args.put("primaryContactName", primaryContact.getFirstName());
					args.put("primaryContactOfficePhone", primaryContact.getOfficePhoneNo());
					args.put("primaryContactMobilePhone", primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail", primaryContact.getEmailAddress());

					args.put("secondContactName", secondaryContact.getFirstName());
					args.put("secondContactOfficePhone", secondaryContact.getOfficePhoneNo());
					args.put("secondContactMobilePhone", secondaryContact.getMobilePhoneNo());
					args.put("secondContactEmail", secondaryContact.getEmailAddress());
				} else {
					args.put("primaryContactName", investmentManager.getInvmgrContacts().get(0).getFirstName());
					args.put("primaryContactOfficePhone", investmentManager.getInvmgrContacts().get(0).getOfficePhoneNo());
					args.put("primaryContactMobilePhone", investmentManager.getInvmgrContacts().get(0).getMobilePhoneNo());
					args.put("primaryContactEmail", investmentManager.getInvmgrContacts().get(0).getEmailAddress());
				}
			}

			// For updates, the last updater is always reported as the submitter.
			args.put("submitterName", investmentManager.getLastUpdatedBy()); // Edit
																				// by
																				// name.
		}

		// Fill the old investment manager data if it exists
		if (oldInvestmentManager != null) {

			// The old block is filled only if the engine returned a stored record for the id. Each
			// key mirrors a proposed-value key with an "old" prefix.
			args.put("oldCode", oldInvestmentManager.getInvManagerCode());
			if (oldInvestmentManager.getClassification() == Classification.Bank.getCode()) {
				args.put("oldRgrClassification", draritor.avantrade.foundation.model.constant.Classification.Bank);
			} else {
				args.put("oldRgrClassification", draritor.avantrade.foundation.model.constant.Classification.NonBank);
			}

			if (oldInvestmentManager.getShowFee() == BooleanStatus.Yes.getCode()) {
				args.put("oldRgrShowFee", BooleanStatus.Yes.getDescription());
			} else {
				args.put("oldRgrShowFee", BooleanStatus.No.getDescription());
			}

			// The old label is the toString of the mapped Bank/NonBank constant, whereas the
			// proposed label uses getClassification on the raw code. For a code that is neither
			// Bank nor recognised, the two labels can therefore differ.
			args.put("oldRgrClassificationLabel", ((Classification) args.get("oldRgrClassification")).toString());
			args.put("oldFullName", oldInvestmentManager.getFullName());
			args.put("oldDisplayName", oldInvestmentManager.getDisplayName());
			args.put("oldIssuerRegulatoryCode", oldInvestmentManager.getIssuerRegulatoryCode());

			// If Address is present
			if (oldInvestmentManager.getAddress() != null) {
				args.put("oldAddrLine1", oldInvestmentManager.getAddress().getLine1());
				args.put("oldAddrLine2", oldInvestmentManager.getAddress().getLine2());
				args.put("oldAddrLine3", oldInvestmentManager.getAddress().getLine3());
				args.put("oldAddrLine4", oldInvestmentManager.getAddress().getLine4());
				args.put("oldPhoneNo", oldInvestmentManager.getAddress().getPhoneNo());
				args.put("oldFaxNo", oldInvestmentManager.getAddress().getFaxNo());

				Country country = referenceLookupEngine.getCountryByCode(oldInvestmentManager.getAddress().getCountry());
				args.put("oldAddrCountry", country.getShortName());

				String stateCode = "";
				String stateName = "";
				if (oldInvestmentManager.getAddress().getProvince() != null && !oldInvestmentManager.getAddress().getProvince().equals("")) {
					stateCode = oldInvestmentManager.getAddress().getProvince();
					stateName = referenceLookupEngine.getStateByCode(oldInvestmentManager.getAddress().getProvince()).getStateName();
				}
				args.put("oldAddrProvince", stateCode);
				args.put("oldProvinceLabel", stateName);

				String cityCode = "";
				String cityName = "";
				if (oldInvestmentManager.getAddress().getCity() != null && !oldInvestmentManager.getAddress().getCity().equals("")) {
					cityCode = oldInvestmentManager.getAddress().getCity();
					cityName = referenceLookupEngine.getCityByCode(oldInvestmentManager.getAddress().getCity()) != null ? referenceLookupEngine
							.getCityByCode(oldInvestmentManager.getAddress().getCity()).getCityName()
							: "";
				}
				args.put("oldAddrCity", cityCode);
				args.put("oldCityLabel", cityName);

				args.put("oldAddrPostalCode", oldInvestmentManager.getAddress().getPostalCode());
			}
			// If investment manager contact is present
			if (oldInvestmentManager.getInvmgrContacts() != null) {
				if (oldInvestmentManager.getInvmgrContacts().size() > 1) {
					InvmgrContact primaryContact = null;
					InvmgrContact secondaryContact = null;
					if (oldInvestmentManager.getInvmgrContacts().get(0).getContactType() == ContactType.PRIMARY_CONTACT.getCode()) {
						primaryContact = oldInvestmentManager.getInvmgrContacts().get(0);
						secondaryContact = oldInvestmentManager.getInvmgrContacts().get(1);
					} else {
						primaryContact = oldInvestmentManager.getInvmgrContacts().get(1);
						secondaryContact = oldInvestmentManager.getInvmgrContacts().get(0);
					}
					args.put("oldPrimaryContactName", primaryContact.getFirstName());
					args.put("oldPrimaryContactOfficePhone", primaryContact.getOfficePhoneNo());
					args.put("oldPrimaryContactMobilePhone", primaryContact.getMobilePhoneNo());
					args.put("oldPrimaryContactEmail", primaryContact.getEmailAddress());

					args.put("oldSecondContactName", secondaryContact.getFirstName());
					args.put("oldSecondContactOfficePhone", secondaryContact.getOfficePhoneNo());
					args.put("oldSecondContactMobilePhone", secondaryContact.getMobilePhoneNo());
					args.put("oldSecondContactEmail", secondaryContact.getEmailAddress());
				} else {
					args.put("oldPrimaryContactName", oldInvestmentManager.getInvmgrContacts().get(0).getFirstName());
					args.put("oldPrimaryContactOfficePhone", oldInvestmentManager.getInvmgrContacts().get(0).getOfficePhoneNo());
					args.put("oldPrimaryContactMobilePhone", oldInvestmentManager.getInvmgrContacts().get(0).getMobilePhoneNo());
					args.put("oldPrimaryContactEmail", oldInvestmentManager.getInvmgrContacts().get(0).getEmailAddress());
				}
			}

		}

		// The common keys are always added. The title label differs from the one in getArgs, which
		// lets the page distinguish an edit approval.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.investmentmanager.approvaledit.title.investmentmanagerdetail"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}

	/**
	 * Create view data Link for the InvestmentManager
	 * 
	 * @param investmentManager
	 * @param zulName
	 * @param args
	 * @return the link that opens the detail page
	 */
	private A createDataLink(final InvestmentManager investmentManager, final String zulName, final Map<String, Object> args) {
		// The link text is the investment manager code. The argument map is captured when the row
		// is rendered, so a click shows the data as it was loaded at that moment, including any
		// stored record fetched by getEditArgs.
		A link = new A(investmentManager.getInvManagerCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 3033695807889006839L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// The zul resource is resolved on each click, and the detail page is opened
					// relative to this approval window.
					navigateTo(ResourceHelper.getUtResource(zulName), args, winInvestmentManagerApproval);
				}
			}
		});
		return link;
	}

	/**
	 * Get Grid Row Renderer
	 * 
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer getEditRowRenderer() {

		// The update grid renderer pairs the update zul page with getEditArgs. Each rendered row
		// therefore triggers a stored-record load through the investment manager engine.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8959947304481014430L;

			/**
			 * Render Row for Grid
			 */
			public void render(Row arg0, Object arg1) throws Exception {
				// The model holds only AVMApplicationData items, so the cast matches what
				// doAfterCompose put into the edit list.
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			/**
			 * Render Row for Grid
			 * 
			 * @param row
			 * @param data
			 *            pending approval data
			 * @throws DraritorException
			 */
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				// The payload is deserialized again at render time, independently of the check in
				// doAfterCompose.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof InvestmentManager) {
					InvestmentManager investmentManager = (InvestmentManager) serializedData;
					// Each row has three cells in this order: the code link, the submitter name
					// and the formatted action time.
					String submitterName = investmentManager.getLastUpdatedBy();
					createDataLink(investmentManager, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row); // Set
																// submitter
																// name
					new Label(format.format(data.getActionTime())).setParent(row);

				} else {
					// A payload that is no longer an InvestmentManager causes the row to be
					// detached from the grid instead of being rendered empty.
					row.setParent(null);
					row = null;
				}

			}
		};
	}

	/**
	 * Get Grid Row Renderer
	 * 
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {

		// The submit grid renderer pairs the create page with getArgs and shows the creator as
		// submitter.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2502319098465982939L;

			/**
			 * Render Row for Grid
			 */
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			/**
			 * Render Row for Grid
			 * 
			 * @param row
			 * @param data
			 *            pending approval data
			 * @throws DraritorException
			 */
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof InvestmentManager) {
					InvestmentManager investmentManager = (InvestmentManager) serializedData;
					String submitterName = investmentManager.getCreatedBy();
					// The arguments are built during rendering, so a failing lookup inside getArgs
					// surfaces as a render error for this row.
					createDataLink(investmentManager, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row); // Set
																// submitter
																// name
					new Label(format.format(data.getActionTime())).setParent(row);

				} else {
					// A payload that is not an InvestmentManager causes the row to be detached, as
					// in the other renderers.
					row.setParent(null);
					row = null;
				}

			}
		};
	}

	/**
	 * Get Grid Row Renderer
	 * 
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {

		// The delete grid renderer shows the last updater and opens the shared create/delete page
		// with getArgs. getArgs then reports the same last updater as submitterName.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1892169115240938033L;

			/**
			 * Render Row for Grid
			 */
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			/**
			 * Render Row for Grid
			 * 
			 * @param row
			 * @param data
			 *            pending approval data
			 * @throws DraritorException
			 */
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof InvestmentManager) {
					InvestmentManager investmentManager = (InvestmentManager) serializedData;
					String submitterName = investmentManager.getLastUpdatedBy();
					// Delete requests reuse getArgs, so no stored record is loaded for them,
					// unlike update rows.
					createDataLink(investmentManager, ZUL_APPROVE_DELETE_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row); // Set
																// submitter
																// name
					new Label(format.format(data.getActionTime())).setParent(row);

				} else {
					// A payload that is not an InvestmentManager causes the row to be detached
					// from the grid.
					row.setParent(null);
					row = null;
				}

			}
		};
	}
}
