/*
 * Shows the current user's pending investment manager transactions in three grids, one each for
 * create, update and delete requests. doAfterCompose registers the window as the parent's summary
 * window and gives each grid the same row renderer. It then fills the grids from the AVM engine's
 * pending lists for the authenticated user id. Each row deserializes the transaction payload and
 * shows the manager code as a link, plus the submitter and submit time. The link opens the
 * outgoing detail page with arguments built by getArgs.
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
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.InvmgrContact;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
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

public class UTInvestmentManagerOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 2270468168371960317L;
	private AbstractMainWindowApproval parent;
	private Window winUTInvestmentManagerOutgoing;
	private Grid grdInvestmentManagerCreate;
	private Grid grdInvestmentManagerEdit;
	private Grid grdInvestmentManagerDelete;
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utInvestmentManagerOutgoingDetail";
	/**
	 * Looked up once when the class is loaded, so the application context must already be
	 * available by then; all instances share this engine.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	/**
	 * One formatter per composer, used for both the trxDate argument and the submit time column,
	 * so list and detail page show the same pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		// The cast requires an AbstractMainWindowApproval parent, otherwise ClassCastException;
		// the detail composer later returns to the summary window registered here.
		parent = (AbstractMainWindowApproval) winUTInvestmentManagerOutgoing
				.getParent();
		parent.setWinSummary(winUTInvestmentManagerOutgoing);
		grdInvestmentManagerCreate.setRowRenderer(getRowRenderer());
		grdInvestmentManagerEdit.setRowRenderer(getRowRenderer());
		grdInvestmentManagerDelete.setRowRenderer(getRowRenderer());
		
		// Pending lists are fetched per transaction type code for this user only, and each list
		// backs its own SimpleListModel.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, 
				TransactionType.CREATE_INVESTMENT_MANAGER.getCode());
		createModel = new SimpleListModel(resultListCreate);
		
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, 
				TransactionType.UPDATE_INVESTMENT_MANAGER.getCode());
		editModel = new SimpleListModel(resultListEdit);
		
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, 
				TransactionType.DELETE_INVESTMENT_MANAGER.getCode());
		deleteModel = new SimpleListModel(resultListDelete);
		
		// Once a model is set, each grid renders its rows through the renderer assigned above.
		grdInvestmentManagerCreate.setModel(createModel);
		grdInvestmentManagerEdit.setModel(editModel);
		grdInvestmentManagerDelete.setModel(deleteModel);
	}
	
	
	/**
	 * Method to build the detail page arguments from a pending transaction.
	 * @param data
	 * @return arguments for the detail page
	 * @throws DraritorException
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		// The payload must deserialize to an InvestmentManager or the cast throws
		// ClassCastException. A null payload yields only AVMData, title and trxDate, with no form
		// fields.
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		InvestmentManager investmentManager = (InvestmentManager) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if (investmentManager != null) {
			ReferenceLookupEngine engineRef= (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			args.put("txtCode", investmentManager.getInvManagerCode());
			// A Bank code gives Classification.Bank and any other code NonBank. A show fee equal
			// to Yes's code gives Yes's description; anything else gives No's.
			if (investmentManager.getClassification().shortValue() == Classification.Bank.getCode()) {
				args.put("rgrClassification", Classification.Bank);
			} else {
				args.put("rgrClassification", Classification.NonBank);
			}
			if (investmentManager.getShowFee().shortValue() == BooleanStatus.Yes
					.getCode()) {
				args.put("rgrShowFee", BooleanStatus.Yes.getDescription());
			} else {
				args.put("rgrShowFee", BooleanStatus.No.getDescription());
			}
			args.put("txtFullName", investmentManager.getFullName());
			args.put("txtDisplayName", investmentManager.getDisplayName());
			args.put("txtIssuerRegulatoryCode",
					investmentManager.getIssuerRegulatoryCode());
			
			args.put("txtAddrLine1", investmentManager.getAddress().getLine1());
			args.put("txtAddrLine2", investmentManager.getAddress().getLine2());
			args.put("txtAddrLine3", investmentManager.getAddress().getLine3());
			args.put("txtAddrLine4", investmentManager.getAddress().getLine4());
			args.put("txtPhoneNo", investmentManager.getAddress().getPhoneNo());
			args.put("txtFaxNo", investmentManager.getAddress().getFaxNo());
			
			// Address codes are kept as stored for the combo keys, while the country short name
			// and the state and city names are looked up for display. provinceLabel is added only
			// when a province code exists and its state is found. cityLabel is added whenever a
			// city code exists, holding null if no city matches.
			Country  country = engineRef.getCountryByCode(investmentManager.getAddress().getCountry());
			args.put("cmbAddrCountry", country.getShortName());
			args.put("cmbAddrProvince", investmentManager.getAddress().getProvince());
			// province name for display
			if (investmentManager.getAddress().getProvince() != null) {
				State state = engineRef.getStateByCode(investmentManager.getAddress().getProvince());
				if (state != null) {
					args.put("provinceLabel",state.getStateName());
				}
			}
			args.put("cmbAddrCity", investmentManager.getAddress().getCity());
			// city name for display
			if (investmentManager.getAddress().getCity() != null) {
				City city = engineRef.getCityByCode(investmentManager.getAddress().getCity());
				String cityName = null;
				if (city != null) {
					cityName = city.getCityName();
				}
				args.put("cityLabel",cityName);
			}
			args.put("txtAddrPostalCode",
					investmentManager.getAddress().getPostalCode());
			args.put("txtAddrPostalCode",
					investmentManager.getAddress().getPostalCode());
			
			// With two contacts, the type of the first decides the order: if index 0 is
			// PRIMARY_CONTACT, primary and secondary are indexes 0 and 1, otherwise 1 and 0. The
			// secondary's fields are sent only when it is not flagged deleted, or when the whole
			// manager is flagged deleted. For example, an edit that blanked the secondary (its
			// status Yes, manager No) leaves the secondary keys out.
			if (investmentManager.getInvmgrContacts().size() > 1) { // has 2 contact
				InvmgrContact primaryContact = null;
				InvmgrContact secondaryContact = null;
				if (investmentManager.getInvmgrContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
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
				if (secondaryContact.getDeleteStatus().shortValue()
						 == BooleanStatus.No.getCode() || investmentManager.getDeleteStatus().shortValue() == BooleanStatus.Yes.getCode()) {
					args.put("txtSecondContactName", secondaryContact.getFirstName());
					args.put("txtSecondContactOfficePhone", secondaryContact.getOfficePhoneNo());
					args.put("txtSecondContactMobilePhone", secondaryContact.getMobilePhoneNo());
					args.put("txtSecondContactEmail", secondaryContact.getEmailAddress());
				}
			} else {
				// With one contact, index 0 is shown as primary whatever its type; an empty list
				// throws IndexOutOfBoundsException here.
				args.put("txtPrimaryContactName", investmentManager.getInvmgrContacts().get(0).getFirstName());
				args.put("txtPrimaryContactOfficePhone", investmentManager.getInvmgrContacts().get(0).getOfficePhoneNo());
				args.put("txtPrimaryContactMobilePhone", investmentManager.getInvmgrContacts().get(0).getMobilePhoneNo());
				args.put("txtPrimaryContactEmail", investmentManager.getInvmgrContacts().get(0).getEmailAddress());
			}
			args.put("txtInvMgrId", investmentManager.getInvManagerId());
			//for detail page
			if (data.getTrxType() == TransactionType.CREATE_INVESTMENT_MANAGER.getCode()) {
				args.put("submitterName", investmentManager.getCreatedBy());
			} else {
				args.put("submitterName", investmentManager.getLastUpdatedBy());
			}
		}
		// These keys are set even when the payload is null, and trxDate uses the same formatter as
		// the row's time column.
		args.put("AVMData", data);
		//name title for tab
		args.put("title",  CommonFns.getLabel("lbl.investmentmanager.outgoing.title.investmentmanagerdetail"));
		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
	}

	private A createDataLink(final InvestmentManager dataMap, final String zulName, final Map<String, Object> args) {

		// The link text is the manager code. The args map is built when the row is rendered and
		// captured by the listener, so the detail page shows the data as of that render.
		A link = new A(dataMap.getInvManagerCode());
		// A SerializableEventListener can be serialized along with the link it is attached to.
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -6484653240109372974L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getUtResource(zulName), args,
							winUTInvestmentManagerOutgoing);

				}
			}
		});

		return link;
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6720102513165542960L;

			@Override
			public void render(final Row row, final Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, final AVMApplicationData data) throws DraritorException {
				// Deserializes the payload for the row's columns; getArgs deserializes it again
				// for the link's arguments.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof InvestmentManager) {
					final InvestmentManager investmentManager = (InvestmentManager) serializedData;
					String submitterName = "";
					if (data.getTrxType() == TransactionType.CREATE_INVESTMENT_MANAGER.getCode()) {
						submitterName = investmentManager.getCreatedBy();
					} else {
						submitterName = investmentManager.getLastUpdatedBy();
					}
					// Columns are added in this order: code link, submitter name, submit time.
					createDataLink(investmentManager, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data))
							.setParent(row);
					
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				} else {
					// A payload of another type, or null, detaches the row from the grid, so
					// nothing is shown for that transaction.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
