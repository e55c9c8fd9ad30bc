/*
 * Shows the signed-in user's pending selling-agent create, update and delete transactions in three
 * grids, and lets each row open a detail page. On compose it asks the AVM engine for pending
 * transactions once per transaction type, wraps each list in a list model and gives each grid its
 * own row renderer. The renderer deserializes each transaction's payload. A selling-agent payload
 * becomes a row with a code link, the submitter and the submit time. The link carries an argument
 * map built by getArgs, and the window registers itself with the parent approval window as the
 * summary so the detail page can come back to it.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SellingAgentContact;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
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

public class FoundationSellingAgentOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * Enclosing approval window; it keeps the summary window that the detail composer later
	 * returns to.
	 */
	private AbstractMainWindowApproval parent;

	private Window winFoundationSellingAgentOutgoing;
	private Grid grdSellingAgentCreate;
	private Grid grdSellingAgentEdit;
	private Grid grdSellingAgentDelete;

	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";

	/**
	 * One formatter serves both the grid's submit-time column and the detail page's trxDate
	 * argument.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	/**
	 * Page key that ResourceHelper.getFoundationResource turns into the detail page resource when
	 * a link is clicked.
	 */
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.foundationSellingAgentOutgoingDetail";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass compose runs first; the window and grid fields are read only after it.
		super.doAfterCompose(comp);
		// The cast requires the window's direct parent to be an AbstractMainWindowApproval,
		// otherwise a ClassCastException ends the compose.
		parent = (AbstractMainWindowApproval) winFoundationSellingAgentOutgoing
				.getParent();
		parent.setWinSummary(winFoundationSellingAgentOutgoing);
		// Each grid gets its own renderer instance, set before any model is attached.
		grdSellingAgentCreate.setRowRenderer(getRowRenderer());
		grdSellingAgentEdit.setRowRenderer(getRowRenderer());
		grdSellingAgentDelete.setRowRenderer(getRowRenderer());

		// Pending transactions are looked up for this user id only.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		// trxType is reused for three queries in turn: create, then update, then delete, one list
		// per grid.
		int trxType = TransactionType.CREATE_SELLING_AGENT.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		List<AVMApplicationData> resultListCreate = avmEngine
				.getPendingTransactions(userId, trxType);
		createModel = new SimpleListModel(resultListCreate);
		trxType = TransactionType.UPDATE_SELLING_AGENT.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine
				.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);
		trxType = TransactionType.DELETE_SELLING_AGENT.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine
				.getPendingTransactions(userId, trxType);
		deleteModel = new SimpleListModel(resultListDelete);
		grdSellingAgentCreate.setModel(createModel);
		grdSellingAgentEdit.setModel(editModel);
		grdSellingAgentDelete.setModel(deleteModel);
	}

	/**
	 * Builds the argument map for the detail page from one pending transaction. It deserializes
	 * the payload, copies the agent's codes, address, contacts, settlement and cash accounts, and
	 * picks the submitter. With a null payload only title and trxDate are set.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		// Only the row renderer calls this, and only after its instanceof SellingAgent check, so
		// the cast matches.
		SellingAgent sellingagent = (SellingAgent) serializedData;
		Map<String, Object> args = new HashMap<>();
		if (sellingagent != null) {

			args.put("sellingagentCode", sellingagent.getSellingAgentCode());
			args.put("fullName", sellingagent.getFullName());
			args.put("displayName", sellingagent.getDisplayName());
			args.put("sellingagentCodeSwift",
					sellingagent.getSellingAgentCodeSwift());
			args.put("sellingagentCodeSx", sellingagent.getSellingAgentCodeSx());
			args.put("sellingagentCodeCb", sellingagent.getSellingAgentCodeCb());
			args.put("taxIdentificationNo", sellingagent.getTaxIdNo());

			// Without an address, none of the addr* or phoneNo keys are added.
			if (sellingagent.getSellingAgentAddress() != null) {
				args.put("addrLine1", sellingagent.getSellingAgentAddress()
						.getLine1());
				args.put("addrLine2", sellingagent.getSellingAgentAddress()
						.getLine2());
				args.put("addrLine3", sellingagent.getSellingAgentAddress()
						.getLine3());
				args.put("addrLine4", sellingagent.getSellingAgentAddress()
						.getLine4());
				args.put("phoneNo", sellingagent.getSellingAgentAddress()
						.getPhoneNo());
				args.put("addrFaxNo", sellingagent.getSellingAgentAddress()
						.getFaxNo());
				args.put("addrPostalCode", sellingagent.getSellingAgentAddress()
						.getPostalCode());
				// The address stores country, province and city codes; these lookups turn them
				// into display names for the detail page.
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext()
						.getBean(REFERENCE_LOOKUP_ENGINE_ID);
				Country country = referenceLookupEngine
						.getCountryByCode(sellingagent.getSellingAgentAddress()
								.getCountry());
				args.put("addrCountry", country.getShortName());
				State state = referenceLookupEngine.getStateByCode(sellingagent
						.getSellingAgentAddress().getProvince());
				args.put("addrProvince", state.getStateName());
				City city = referenceLookupEngine.getCityByCode(sellingagent
						.getSellingAgentAddress().getCity());
				args.put("addrCity", city.getCityName());
			}
			
			if (sellingagent.getSellingAgentContacts() != null) {
				// With two or more contacts, only the first two are used. The type of the first
				// decides the roles. For example, with [secondary, primary], the first is not
				// PRIMARY_CONTACT, so the primary becomes index 1 and the second becomes index 0.
				if (sellingagent.getSellingAgentContacts().size() > 1) {
					SellingAgentContact primaryContact = null;
					SellingAgentContact secondContact = null;
					if (sellingagent
							.getSellingAgentContacts()
							.get(0)
							.getContactType()
							.shortValue() == ContactType.PRIMARY_CONTACT
								.getCode()) {
						primaryContact = sellingagent
								.getSellingAgentContacts().get(0);
						secondContact = sellingagent
								.getSellingAgentContacts().get(1);
					} else {
						primaryContact = sellingagent
								.getSellingAgentContacts().get(1);
						secondContact = sellingagent
								.getSellingAgentContacts().get(0);
					}
					args.put("primaryContactName",
							primaryContact.getFirstName());
					args.put("primaryOfficePhone",
							primaryContact.getOfficePhoneNo());
					args.put("primaryMobilePhone",
							primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail",
							primaryContact.getEmailAddress());
					// The second contact is shown when it is not marked deleted, or when the whole
					// selling agent is marked deleted, as in a delete request.
					if (secondContact.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()
							|| sellingagent.getDeleteStatus().shortValue() == BooleanStatus.Yes.getCode()) {
						args.put("secondContactName",
								secondContact.getFirstName());
						args.put("secondOfficePhone",
								secondContact.getOfficePhoneNo());
						args.put("secondMobilePhone",
								secondContact.getMobilePhoneNo());
						args.put("secondContactEmail",
								secondContact.getEmailAddress());
					}
				} else if (!sellingagent.getSellingAgentContacts().isEmpty()) {
					// A single contact is treated as primary whatever its type; an empty list adds
					// no contact keys.
					SellingAgentContact primaryContact = sellingagent
							.getSellingAgentContacts().get(0);
					args.put("primaryContactName",
							primaryContact.getFirstName());
					args.put("primaryOfficePhone",
							primaryContact.getOfficePhoneNo());
					args.put("primaryMobilePhone",
							primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail",
							primaryContact.getEmailAddress());
				}
			}

			args.put("sellingagentId", sellingagent.getSellingAgentId());
			args.put("settlementTo", sellingagent.getSettlementTo());
			// The raw settlementTo short selects a SettlementTo constant, whose value is then used
			// as the label key.
			args.put("settlementToLabel", CommonFns.getLabel(SettlementTo.getSettlementTo((short) sellingagent.getSettlementTo()).getValue()));
			args.put("cashAccountList", sellingagent.getCashAccounts());

			// Create transactions credit the creator; update and delete transactions credit the
			// last updater.
			String submitterName = "";
			if (data.getTrxType() == TransactionType.CREATE_SELLING_AGENT
					.getCode()) {
				submitterName = sellingagent.getCreatedBy();
			} else {
				submitterName = sellingagent.getLastUpdatedBy();
			}
			args.put("submitterName", submitterName);

		}

		// Title and trxDate are set even when the payload is null.
		args.put("title", CommonFns.getLabel("lbl.sellingagent.title.outgoing"));
		args.put("trxDate", format.format(data.getSubmitTime()));

		return args;
	}

	/**
	 * Makes a link labelled with the agent code. The args map is captured when the row renders, so
	 * a click opens the detail page with that map, not a rebuilt one.
	 */
	private A createDataLink(final SellingAgent sellingagent,
			final String zulName, final Map<String, Object> args) {
		A link = new A(sellingagent.getSellingAgentCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -4707962349359131851L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// Resolves the page key to a foundation resource and navigates there, passing
					// args and this summary window.
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winFoundationSellingAgentOutgoing);
				}
			}
		});
		return link;
	}

	/**
	 * Each call returns a new renderer that turns one AVMApplicationData into a row.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 9188800724020672415L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				// The payload is deserialized here for the check and the columns, and again inside
				// getArgs.
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				if (serializedData instanceof SellingAgent) {
					SellingAgent sellingagent = (SellingAgent) serializedData;
					String submitterName = "";

					if (data.getTrxType() == TransactionType.CREATE_SELLING_AGENT
							.getCode()) {
						submitterName = sellingagent.getCreatedBy();
					} else {
						submitterName = sellingagent.getLastUpdatedBy();
					}

					// Column order is code link, then submitter, then submit time.
					createDataLink(sellingagent, ZUL_OUTGOING_DETAIL_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime()))
							.setParent(row);
				} else {
					// not a selling agent: drop the row from the grid
					row.setParent(null);
					row = null;
				}
			}
		};
	}

}
