/*
 * Lists the bond-issuer changes that wait for the signed-in approver, in three grids for create,
 * update and delete requests. On compose it fetches pending approval items for each of the three
 * transaction types and deserializes each payload. It keeps only BondIssuer payloads and splits
 * them into one list model per grid. Each grid's row renderer shows a link labelled with the
 * issuer code, the submitter and the action time. Clicking the link opens a detail page with an
 * argument map: getArgs builds it for create and delete rows, while getEditArgs also loads the
 * stored issuer so old and new values can be compared. One date formatter serves every renderer
 * and both argument builders.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.BndisrContact;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.engine.BondIssuerEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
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

public class FIBondIssuerApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * Host window of this summary; doAfterCompose casts the window's parent to it and registers
	 * the summary window with it.
	 */
	private AbstractMainWindowApproval parent;
	private Window winFiBondIssuerApproval;
	private Grid grdBondIssuerCreate;
	private Grid grdBondIssuerEdit;
	private Grid grdBondIssuerDelete;

	/**
	 * Models built once in doAfterCompose from the filtered pending lists; the grids read their
	 * rows from these.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	/**
	 * Bean name passed to getBean in getEditArgs. It is spelled like the BondIssuerEngine type,
	 * but Java still reads the cast there as the type and the getBean argument as this constant.
	 */
	private static final String BondIssuerEngine = "bondIssuerEngine";
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.fiBondIssuerApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.fiBondIssuerApprovalEditDetail";
	/**
	 * Delete requests use the same detail page as create requests.
	 */
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.fiBondIssuerApprovalDetail";
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";

	/**
	 * Shared by the three renderers and both argument builders to format each item's action time,
	 * using the pattern FormatterUtil supplies.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());
	/**
	 * Static, so the approval engine bean is fetched once, when the class is initialized, and
	 * shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowApproval, or this cast throws
		// ClassCastException and the page fails to compose.
		parent = (AbstractMainWindowApproval) winFiBondIssuerApproval
				.getParent();
		parent.setWinSummary(winFiBondIssuerApproval);

		// Renderers are attached before the models are set at the end of this method, so the rows
		// are drawn by these renderers.
		grdBondIssuerCreate.setRowRenderer(getSubmitRowRenderer());
		grdBondIssuerEdit.setRowRenderer(getEditRowRenderer());
		grdBondIssuerDelete.setRowRenderer(getDeleteRowRenderer());

		// get all of them
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		// trxType is reused for three queries, and each result is appended to the first list, so
		// resultList holds create items first, then update items, then delete items.
		int trxType = TransactionType.CREATE_BOND_ISSUER.getCode();
		List<AVMApplicationData> resultList = avmEngine
                .getPendingApprovalByApproverIdAndTrxType(approverId,
                        trxType);
		trxType = TransactionType.UPDATE_BOND_ISSUER.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(
				approverId, trxType));
		trxType = TransactionType.DELETE_BOND_ISSUER.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(
				approverId, trxType));
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		// Each item is sorted by its transaction type, and only if its payload deserializes to a
		// BondIssuer. For example, a create-type item whose payload is some other class matches no
		// branch and appears in no grid.
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_BOND_ISSUER.getCode()
					&& Serialization.deserializedObject(data
							.getSerializedData()) instanceof BondIssuer) {
				createList.add(data);
			} else if (tType == TransactionType.UPDATE_BOND_ISSUER.getCode()
					&& Serialization.deserializedObject(data
							.getSerializedData()) instanceof BondIssuer) {
				editList.add(data);
			} else if (tType == TransactionType.DELETE_BOND_ISSUER.getCode()
					&& Serialization.deserializedObject(data
							.getSerializedData()) instanceof BondIssuer) {
				deleteList.add(data);
			}
		}
		// Each grid gets its own model, so the three sections are sized and paged on their own.
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		grdBondIssuerCreate.setModel(createModel);
		grdBondIssuerEdit.setModel(editModel);
		grdBondIssuerDelete.setModel(deleteModel);

	}

	/**
	 * Builds the detail-page arguments for a create or delete item from its deserialized payload.
	 * If the payload is null, only title, AVMData and trxDate are set.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {

		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		// A payload of any type other than BondIssuer makes this cast throw ClassCastException;
		// the filter in doAfterCompose keeps such items out of the grids.
		BondIssuer bondIssuer = (BondIssuer) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();

		if (bondIssuer != null) {
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean(
							REFERENCE_LOOKUP_ENGINE_ID);
			Address bondIssuerAddress = bondIssuer.getBndisrAddress();
			// bondIssuerCode
			args.put("bondIssuerCode", bondIssuer.getBondIssuerCode());
			// issuerClass
			String classifyUnder = "";
			// Only the Bank code maps to Bank; every other class code, for example a NonBank or
			// unknown value, is shown as NonBank.
			if (bondIssuer.getBondIssuerClass().shortValue() == Classification.Bank
					.getCode()) {
				classifyUnder = Classification.Bank.toString();
			} else {
				classifyUnder = Classification.NonBank.toString();
			}
			args.put("issuerClass", classifyUnder);
			// bondIssuerName
			args.put("bondIssuerName", bondIssuer.getBondIssuerName());
			// clearStreamNumber
			args.put("clearStreamNumber", bondIssuer.getExternalCode1());
			// euroclearNumber
			args.put("euroclearNumber", bondIssuer.getExternalCode2());
			// other
			args.put("other", bondIssuer.getExternalCode3());
			// address
			args.put("address1", bondIssuer.getBndisrAddress().getLine1());
			args.put("address2", bondIssuer.getBndisrAddress().getLine2());
			args.put("address3", bondIssuer.getBndisrAddress().getLine3());
			args.put("address4", bondIssuer.getBndisrAddress().getLine4());
			// phone
			args.put("telephone", bondIssuer.getBndisrAddress().getPhoneNo());
			// fax
			args.put("faxNo", bondIssuer.getBndisrAddress().getFaxNo());
			// country
			Country country = referenceLookupEngine
					.getCountryByCode(bondIssuerAddress
							.getCountry());
			// The country is looked up by the code stored on the address; the page receives both
			// the code and the short name.
			args.put("country", country.getCountryCode());
			args.put("countryLabel", country.getShortName());
			// state
			String stateCode = "";
			String stateLabel = "";
			// The state is looked up only when the address has a province; a missing province or a
			// failed lookup leaves both state keys as empty strings.
			if (bondIssuerAddress.getProvince() != null) {
				State state = referenceLookupEngine
						.getStateByCode(bondIssuerAddress
								.getProvince());
				if (state != null) {
					stateCode = state.getStateCode();
					stateLabel = state.getStateName();
				}
			}
			args.put("state", stateCode);
			args.put("stateLabel", stateLabel);
			// city
			String cityCode = "";
			String cityLabel = "";
			if (bondIssuerAddress.getProvince() != null) {
				City city = referenceLookupEngine
						.getCityByCode(bondIssuerAddress.getCity());
				if (city != null) {
					cityCode = city.getCityCode();
					cityLabel = city.getCityName();
				}
			}
			args.put("city", cityCode);
			args.put("cityLabel", cityLabel);
			// postalCode
			args.put("postalCode", bondIssuer.getBndisrAddress()
					.getPostalCode());
			// With two or more contacts, the first two are used and the primary one is picked by
			// type. For example, with a list [secondary, primary], element 0 is not
			// PRIMARY_CONTACT, so element 1 becomes primary and element 0 secondary. Any contacts
			// after the second are ignored.
			if (bondIssuer.getBndisrContacts().size() > 1) {
				BndisrContact primaryContact = null;
				BndisrContact secondaryContact = null;
				if (bondIssuer.getBndisrContacts().get(0).getContactType()
						.shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
					primaryContact = bondIssuer.getBndisrContacts().get(0);
					secondaryContact = bondIssuer.getBndisrContacts().get(1);
				} else {
					primaryContact = bondIssuer.getBndisrContacts().get(1);
					secondaryContact = bondIssuer.getBndisrContacts().get(0);
				}

				// primaryContactName
				args.put("primaryContactName", primaryContact.getFirstName());
				// primaryOfficePhone
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				// primaryMobilePhone
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				// primaryEmailAddress
				args.put("primaryEmailAddress", primaryContact.getEmailAddress());

				// secondaryContactName
				args.put("secondaryContactName", secondaryContact.getFirstName());
				// secondaryOfficePhone
				args.put("secondaryOfficePhone", secondaryContact.getOfficePhoneNo());
				// secondaryMobilePhone
				args.put("secondaryMobilePhone", secondaryContact.getMobilePhoneNo());
				// secondaryEmailAddress
				args.put("secondaryEmailAddress", secondaryContact.getEmailAddress());

			} else {
				// primaryContactName
				args.put("primaryContactName", bondIssuer.getBndisrContacts()
						.get(0).getFirstName());
				// primaryOfficePhone
				args.put("primaryOfficePhone", bondIssuer.getBndisrContacts()
						.get(0).getOfficePhoneNo());
				// primaryMobilePhone
				args.put("primaryMobilePhone", bondIssuer.getBndisrContacts()
						.get(0).getMobilePhoneNo());
				// primaryEmailAddress
				args.put("primaryEmailAddress", bondIssuer.getBndisrContacts()
						.get(0).getEmailAddress());
			}
            // The issuer id goes to the detail page together with the display fields.
            args.put("bondIssuerId", bondIssuer.getBondIssuerId());
            // The submitter is the creator for a create request and the last updater for any other
            // type, which matches the name the delete renderer shows in its row.
            if(data.getTrxType()== TransactionType.CREATE_BOND_ISSUER.getCode())
            {
            	// submitterName
            	args.put("submitterName", bondIssuer.getCreatedBy());
            }else{
            	// submitterName
            	args.put("submitterName",bondIssuer.getLastUpdatedBy() );
            }	
		}

		// These three keys are added even when the payload is null, so the detail page always gets
		// its title, the approval item and its formatted action time.
		args.put("title", CommonFns.getLabel("lbl.bondissuer.title.approval"));

		args.put("AVMData", data);
		args.put("trxDate", format.format(data.getActionTime()));

		return args;
	}

	/**
	 * Renderer for the create grid. Each row gets three cells in order: a link to the submit
	 * detail page, the issuer's creator, and the action time.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4298389255814789621L;

			public void render(Row row, Object object) throws Exception {
				// The grid model holds AVMApplicationData items, so the cast matches what
				// doAfterCompose put in createModel.
				renderRow(row, (AVMApplicationData) object);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				// The payload is deserialized again here, and once more inside getArgs, so each
				// rendered row decodes it twice on top of the filter pass.
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				if (serializedData instanceof BondIssuer) {
					BondIssuer bondIssuer = (BondIssuer) serializedData;
                    String submitterName = bondIssuer.getCreatedBy();
					// The argument map is built while the row is rendered, so the link carries the
					// data as it was when the row was drawn.
					createDataLink(bondIssuer, ZUL_APPROVE_SUBMIT_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				} else {
					// Removing the row from its parent leaves no visible row for an item whose
					// payload is not a BondIssuer.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Renderer for the update grid. It differs from the create renderer in three ways: it uses the
	 * edit detail page, getEditArgs and the last updater as submitter.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8496499658187462048L;

			public void render(Row row, Object object) throws Exception {
				renderRow(row, (AVMApplicationData) object);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				if (serializedData instanceof BondIssuer) {
					BondIssuer bondIssuer = (BondIssuer) serializedData;
                    String submitterName = bondIssuer.getLastUpdatedBy();
					// getEditArgs looks up the stored issuer, so each rendered update row costs
					// one issuer fetch.
					createDataLink(bondIssuer, ZUL_APPROVE_UPDATE_PAGE_NAME,
							getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Renderer for the delete grid. It uses the shared detail page, getArgs and the last updater
	 * as submitter.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8536545174551664889L;

			public void render(Row row, Object object) throws Exception {
				renderRow(row, (AVMApplicationData) object);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				if (serializedData instanceof BondIssuer) {
					BondIssuer bondIssuer = (BondIssuer) serializedData;
                    String submitterName = bondIssuer.getLastUpdatedBy();
					createDataLink(bondIssuer, ZUL_APPROVE_DELETE_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Builds the arguments for the update detail page. Keys without a prefix come from the pending
	 * payload, as in getArgs. Keys prefixed "old" come from the issuer stored under the same id,
	 * so the page can show both versions.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data)
			throws DraritorException {

		// Both engine beans are fetched from the application context on each call.
		BondIssuerEngine bondIssuerEngine = (BondIssuerEngine) ContextHelper
				.getApplicationContext().getBean(BondIssuerEngine);
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		BondIssuer bondIssuer = (BondIssuer) serializedData;
		BondIssuer oldBondIssuer = null;
		Map<String, Object> args = new HashMap<String, Object>();

		if (bondIssuer != null) {
			// The current record is fetched by the id carried in the pending payload. When the
			// payload is null, no fetch happens and oldBondIssuer stays null.
			oldBondIssuer = bondIssuerEngine.getBondIssuerById(bondIssuer
					.getBondIssuerId());
			Address bondIssuerAddress = bondIssuer.getBndisrAddress();
			// bondIssuerCode
			args.put("bondIssuerCode", bondIssuer.getBondIssuerCode());
			// issuerClass
			String classifyUnder = "";
			if (bondIssuer.getBondIssuerClass().shortValue() == Classification.Bank
					.getCode()) {
				classifyUnder = Classification.Bank.toString();
			} else {
				classifyUnder = Classification.NonBank.toString();
			}
			args.put("issuerClass", classifyUnder);
			// bondIssuerName
			args.put("bondIssuerName", bondIssuer.getBondIssuerName());
			// clearStreamNumber
			args.put("clearStreamNumber", bondIssuer.getExternalCode1());
			// euroclearNumber
			args.put("euroclearNumber", bondIssuer.getExternalCode2());
			// other
			args.put("other", bondIssuer.getExternalCode3());
			// address
			args.put("address1", bondIssuer.getBndisrAddress().getLine1());
			args.put("address2", bondIssuer.getBndisrAddress().getLine2());
			args.put("address3", bondIssuer.getBndisrAddress().getLine3());
			args.put("address4", bondIssuer.getBndisrAddress().getLine4());
			// phone
			args.put("telephone", bondIssuer.getBndisrAddress().getPhoneNo());
			// fax
			args.put("faxNo", bondIssuer.getBndisrAddress().getFaxNo());
			// country
			Country country = referenceLookupEngine
					.getCountryByCode(bondIssuerAddress
							.getCountry());
			args.put("country", country.getCountryCode());
			args.put("countryLabel", country.getShortName());
			// state
			String stateCode = "";
			String stateLabel = "";
			if (bondIssuerAddress.getProvince() != null) {
				State state = referenceLookupEngine
						.getStateByCode(bondIssuerAddress
								.getProvince());
				if (state != null) {
					stateCode = state.getStateCode();
					stateLabel = state.getStateName();
				}
			}
			args.put("state", stateCode);
			args.put("stateLabel", stateLabel);
			// city
			String cityCode = "";
			String cityLabel = "";
			if (bondIssuerAddress.getProvince() != null) {
				City city = referenceLookupEngine
						.getCityByCode(bondIssuerAddress.getCity());
				if (city != null) {
					cityCode = city.getCityCode();
					cityLabel = city.getCityName();
				}
			}
			args.put("city", cityCode);
			args.put("cityLabel", cityLabel);
			// postalCode
			args.put("postalCode", bondIssuer.getBndisrAddress()
					.getPostalCode());
			// The primary and secondary contacts are picked as in getArgs: element 0 is primary
			// only if its type is PRIMARY_CONTACT, otherwise element 1 is.
			if (bondIssuer.getBndisrContacts().size() > 1) {
				BndisrContact primaryContact = null;
				BndisrContact secondaryContact = null;
				if (bondIssuer.getBndisrContacts().get(0).getContactType()
						.shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
					primaryContact = bondIssuer.getBndisrContacts().get(0);
					secondaryContact = bondIssuer.getBndisrContacts().get(1);
				} else {
					primaryContact = bondIssuer.getBndisrContacts().get(1);
					secondaryContact = bondIssuer.getBndisrContacts().get(0);
				}

				// primaryContactName
				args.put("primaryContactName", primaryContact.getFirstName());
				// primaryOfficePhone
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				// primaryMobilePhone
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				// primaryEmailAddress
				args.put("primaryEmailAddress", primaryContact.getEmailAddress());

				// In the pending data, the secondary contact's keys are filled only when its
				// delete status equals BooleanStatus.No. A secondary marked for deletion therefore
				// shows as absent, while the old block below still shows it.
				if (secondaryContact.getDeleteStatus().shortValue() == BooleanStatus.No
						.getCode()) {
					// secondaryContactName
					args.put("secondaryContactName",
							secondaryContact.getFirstName());
					// secondaryOfficePhone
					args.put("secondaryOfficePhone", secondaryContact.getOfficePhoneNo());
					// secondaryMobilePhone
					args.put("secondaryMobilePhone", secondaryContact.getMobilePhoneNo());
					// secondaryEmailAddress
					args.put("secondaryEmailAddress", secondaryContact.getEmailAddress());
				}

			} else {
				// primaryContactName
				args.put("primaryContactName", bondIssuer.getBndisrContacts()
						.get(0).getFirstName());
				// primaryOfficePhone
				args.put("primaryOfficePhone", bondIssuer.getBndisrContacts()
						.get(0).getOfficePhoneNo());
				// primaryMobilePhone
				args.put("primaryMobilePhone", bondIssuer.getBndisrContacts()
						.get(0).getMobilePhoneNo());
				// primaryEmailAddress
				args.put("primaryEmailAddress", bondIssuer.getBndisrContacts()
						.get(0).getEmailAddress());
			}
            args.put("bondIssuerId", bondIssuer.getBondIssuerId());
            // For updates the submitter is always the last updater of the pending payload.
            args.put("submitterName", bondIssuer.getLastUpdatedBy());
		}

		// The old-value keys are added only when a stored issuer was found; otherwise the page
		// receives just the new values.
		if (oldBondIssuer != null) {
			Address oldBondIssuerAddress = oldBondIssuer.getBndisrAddress();
			// bondIssuerCode
			args.put("oldBondIssuerCode", oldBondIssuer.getBondIssuerCode());
			// issuerClass
			String oldClassifyUnder = "";
			// Same Bank or NonBank mapping as above, applied to the stored record's class code.
			if (oldBondIssuer.getBondIssuerClass().shortValue() == Classification.Bank
					.getCode()) {
				oldClassifyUnder = Classification.Bank.toString();
			} else {
				oldClassifyUnder = Classification.NonBank.toString();
			}
			args.put("oldIssuerClass", oldClassifyUnder);
			// bondIssuerName
			args.put("oldBondIssuerName", oldBondIssuer.getBondIssuerName());
			// clearStreamNumber
			args.put("oldClearStreamNumber", oldBondIssuer.getExternalCode1());
			// euroclearNumber
			args.put("oldEuroclearNumber", oldBondIssuer.getExternalCode2());
			// other
			args.put("oldOther", oldBondIssuer.getExternalCode3());
			// address
			args.put("oldAddress1", oldBondIssuer.getBndisrAddress().getLine1());
			args.put("oldAddress2", oldBondIssuer.getBndisrAddress().getLine2());
			args.put("oldAddress3", oldBondIssuer.getBndisrAddress().getLine3());
			args.put("oldAddress4", oldBondIssuer.getBndisrAddress().getLine4());
			// phone
			args.put("oldTelephone", oldBondIssuer.getBndisrAddress()
					.getPhoneNo());
			// fax
			args.put("oldFaxNo", oldBondIssuer.getBndisrAddress().getFaxNo());
			// country
			Country oldCountry = referenceLookupEngine
					.getCountryByCode(oldBondIssuerAddress
							.getCountry());
			args.put("oldCountry", oldCountry.getCountryCode());
			args.put("oldCountryLabel", oldCountry.getShortName());
			// state
			String oldStateCode = "";
			String oldStateLabel = "";
			// As above, the old state is looked up only when the stored address has a province;
			// otherwise the old state keys stay empty strings.
			if (oldBondIssuerAddress.getProvince() != null) {
				State oldState = referenceLookupEngine
						.getStateByCode(oldBondIssuerAddress
								.getProvince());
				if (oldState != null) {
					oldStateCode = oldState.getStateCode();
					oldStateLabel = oldState.getStateName();
				}
			}
			args.put("oldState", oldStateCode);
			args.put("oldStateLabel", oldStateLabel);
			// city
			String oldCityCode = "";
			String oldCityLabel = "";
			if (oldBondIssuerAddress.getProvince() != null) {
				City oldCity = referenceLookupEngine
						.getCityByCode(oldBondIssuerAddress.getCity());
				if (oldCity != null) {
					oldCityCode = oldCity.getCityCode();
					oldCityLabel = oldCity.getCityName();
				}
			}
			args.put("oldCity", oldCityCode);
			args.put("oldCityLabel", oldCityLabel);
			// postalCode
			args.put("oldPostalCode", oldBondIssuer.getBndisrAddress()
					.getPostalCode());
			// The stored record's contacts are split the same way. Unlike the pending data, the
			// old secondary contact is included whatever its delete status.
			if (oldBondIssuer.getBndisrContacts().size() > 1) {
				BndisrContact primaryContact = null;
				BndisrContact secondaryContact = null;
				if (oldBondIssuer.getBndisrContacts().get(0).getContactType()
						.shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
					primaryContact = oldBondIssuer.getBndisrContacts().get(0);
					secondaryContact = oldBondIssuer.getBndisrContacts().get(1);
				} else {
					primaryContact = oldBondIssuer.getBndisrContacts().get(1);
					secondaryContact = oldBondIssuer.getBndisrContacts().get(0);
				}
				// primaryContactName
				args.put("oldPrimaryContactName", primaryContact.getFirstName());
				// primaryOfficePhone
				args.put("oldPrimaryOfficePhone", primaryContact.getOfficePhoneNo());
				// primaryMobilePhone
				args.put("oldPrimaryMobilePhone", primaryContact.getMobilePhoneNo());
				// primaryEmailAddress
				args.put("oldPrimaryEmailAddress", primaryContact.getEmailAddress());

				// secondaryContactName
				args.put("oldSecondaryContactName", secondaryContact.getFirstName());
				// secondaryOfficePhone
				args.put("oldSecondaryOfficePhone", secondaryContact.getOfficePhoneNo());
				// secondaryMobilePhone
				args.put("oldSecondaryMobilePhone", secondaryContact.getMobilePhoneNo());
				// secondaryEmailAddress
				args.put("oldSecondaryEmailAddress", secondaryContact.getEmailAddress());

			} else {
				// primaryContactName
				args.put("oldPrimaryContactName", oldBondIssuer
						.getBndisrContacts().get(0).getFirstName());
				// primaryOfficePhone
				args.put("oldPrimaryOfficePhone", oldBondIssuer
						.getBndisrContacts().get(0).getOfficePhoneNo());
				// primaryMobilePhone
				args.put("oldPrimaryMobilePhone", oldBondIssuer
						.getBndisrContacts().get(0).getMobilePhoneNo());
				// primaryEmailAddress
				args.put("oldPrimaryEmailAddress", oldBondIssuer
						.getBndisrContacts().get(0).getEmailAddress());
			}
			// The stored id is passed as well, so the page can compare it with bondIssuerId.
			args.put("oldBondIssuerId", oldBondIssuer.getBondIssuerId());

		}

		// These keys are set whether or not either issuer was found, as in getArgs.
		args.put("title", CommonFns.getLabel("lbl.bondissuer.title.approval"));

		args.put("AVMData", data);
		args.put("trxDate", format.format(data.getActionTime()));

		return args;
	}

	/**
	 * Builds the clickable issuer-code link for a row. The page name and argument map are captured
	 * when the row is rendered and reused on every click.
	 */
	private A createDataLink(final BondIssuer bondIssuer, final String zulName,
			final Map<String, Object> args) {
		// The link text is the issuer code from the pending payload, not from the stored record.
		A link = new A(bondIssuer.getBondIssuerCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = -7778420490781960442L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// The page name is resolved to a resource path, and the current approval
					// window is passed along with the arguments for navigation.
					navigateTo(ResourceHelper.getFiResource(zulName), args,
							winFiBondIssuerApproval);
				}
			}
		});

		return link;
	}

}
