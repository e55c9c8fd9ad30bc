/*
 * Builds the promo-code approval summary, which lists the current user's pending create, update
 * and delete approvals in three grids. doAfterCompose fetches the pending AVMApplicationData
 * entries for each transaction type and keeps those whose serialized payload is a PromoCode. It
 * then gives each grid its own list model and row renderer. Each rendered row holds a link, the
 * submitter and the action time; the link carries an argument map from getArgs or getEditArgs and
 * opens the matching detail page inside winPromoCodeApproval. The edit arguments also hold the
 * currently stored version, loaded through PromoCodeEngine, so the detail page can show both
 * states.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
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

import org.apache.log4j.Logger;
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

public class FoundationPromoCodeApprovalComposer extends CommonComposer
{
	private static final long serialVersionUID = 2687761860079743462L;
	/**
	 * The enclosing approval window, taken from winPromoCodeApproval's parent; the cast in
	 * doAfterCompose fails unless that parent is an AbstractMainWindowApproval.
	 */
	private AbstractMainWindowApproval parent;
	/**
	 * These components are used right after super.doAfterCompose, so they must already be bound by
	 * then.
	 */
	private Window winPromoCodeApproval;
	private Grid grdPromoCodeCreate;
	private Grid grdPromoCodeEdit;
	private Grid grdPromoCodeDelete;
	/**
	 * Each model wraps the list built once in doAfterCompose; nothing else in this class replaces
	 * them.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	private static final String PROMO_CODE_ENGINE_ID = "promoCodeEngine";
	private static final String DATE_FORMAT = "dd MMM yyyy";
	private static final String APPROVAL_TITLE = "lbl.foundation.promocode.title.approval";
	/**
	 * The create and delete constants name the same detail page; only updates open the edit-detail
	 * page, which gets both new and old values.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.foundationPromoCodeApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.foundationPromoCodeApprovalEditDetail";
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.foundationPromoCodeApprovalDetail";
	/**
	 * Resolved once, when the class is loaded, so the application context must be available before
	 * this composer class is first used.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private static final Logger log = Logger.getLogger(FoundationPromoCodeApprovalComposer.class);
	/**
	 * Date-time pattern for every transaction time, shown in a row or passed as trxDate;
	 * promo-code validity dates use the date-only pattern instead.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		// Runs first so that the window and grid fields are set before the lines below use them.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winPromoCodeApproval.getParent();
		// Registers this window with the parent approval window as its summary view.
		parent.setWinSummary(winPromoCodeApproval);
		// Renderers are set before the models below, so each grid renders its entries through
		// them.
		grdPromoCodeCreate.setRowRenderer(getSubmitRowRenderer());
		grdPromoCodeEdit.setRowRenderer(getEditRowRenderer());
		grdPromoCodeDelete.setRowRenderer(getDeleteRowRenderer());
		// Each query returns only entries pending for this approver; the list returned for creates
		// is extended in place with the update and delete results, so it must be modifiable.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_PROMO_CODE.getCode();
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		trxType = TransactionType.UPDATE_PROMO_CODE.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		trxType = TransactionType.DELETE_PROMO_CODE.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		// An entry is kept only if its type is one of the three and its payload deserializes to a
		// PromoCode; any other entry is dropped. Because && short-circuits, only the branch whose
		// type matches deserializes: a delete entry fails the first two type tests and is
		// deserialized once, in the third branch.
		for (AVMApplicationData data : resultList)
		{
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_PROMO_CODE.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof PromoCode)
			{
				createList.add(data);
			}
			else if (tType == TransactionType.UPDATE_PROMO_CODE.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof PromoCode)
			{
				editList.add(data);
			}
			else if (tType == TransactionType.DELETE_PROMO_CODE.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof PromoCode)
			{
				deleteList.add(data);
			}
		}
		// The three models are built once here; approvals that arrive later are not shown until
		// the window is composed again.
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		grdPromoCodeCreate.setModel(createModel);
		grdPromoCodeEdit.setModel(editModel);
		grdPromoCodeDelete.setModel(deleteModel);
	}

	/**
	 * Builds the argument map for the create and delete detail page from the pending PromoCode
	 * payload alone, with no lookup of stored data. Each flag becomes a Boolean, dates become
	 * date-only strings, and the AVM entry, title and transaction time are always added.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
	{
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		// The cast holds because the renderers call this only after an instanceof PromoCode check.
		PromoCode promoCode = (PromoCode) serializedData;
		// Dates go out in FormatterUtil's date format, which the detail page parses again.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		Map<String, Object> args = new HashMap<String, Object>();
		// With a null payload the map holds only AVMData, title and trxDate.
		if (promoCode != null)
		{
			args.put("promoCodeId", promoCode.getPromoCodeId());
			args.put("promoCode", promoCode.getPromoCode());
			args.put("dateFrom", sdf.format(promoCode.getDateFrom()));
			args.put("dateTo", sdf.format(promoCode.getDateTo()));
			args.put("promoCodeName", promoCode.getPromoCodeName());
			args.put("promoCodeDescription", promoCode.getPromoCodeDescription());
			// Each allow flag is a Short compared with BooleanStatus.Yes's code; any other code
			// gives false, so the detail page gets a plain true or false per flag.
			if (promoCode.getAllowExisting().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowExisting", true);
			}
			else
			{
				args.put("allowExisting", false);
			}
			if (promoCode.getAllowNew().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowNew", true);
			}
			else
			{
				args.put("allowNew", false);
			}
			if (promoCode.getAllowOffline().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowOffline", true);
			}
			else
			{
				args.put("allowOffline", false);
			}
			if (promoCode.getAllowOnline().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowOnline", true);
			}
			else
			{
				args.put("allowOnline", false);
			}
			if (promoCode.getAllowDRIP().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowDRIP", true);
			}
			else
			{
				args.put("allowDRIP", false);
			}
			if (promoCode.getAllowRedemption().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowRedemption", true);
			}
			else
			{
				args.put("allowRedemption", false);
			}
			if (promoCode.getAllowSubscription().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowSubscription", true);
			}
			else
			{
				args.put("allowSubscription", false);
			}
			if (promoCode.getAllowSwitching().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowSwitching", true);
			}
			else
			{
				args.put("allowSwitching", false);
			}
			args.put("calculationType", promoCode.getCalculationType());
			args.put("limitPerCustomer", promoCode.getLimitPerCustomer());
			args.put("limitPerProduct", promoCode.getLimitPerProduct());
			// Fee tiers and product ids are passed as the payload holds them, without reloading.
			args.put("feeTiers", promoCode.getFeeTiers());
			args.put("products", promoCode.getProductId());
			// For a create the submitter is the creator; for any other type it is the last
			// updater.
			if (data.getTrxType() == TransactionType.CREATE_PROMO_CODE.getCode())
			{
				args.put("submitterName", promoCode.getCreatedBy());
			}
			else
			{
				args.put("submitterName", promoCode.getLastUpdatedBy());
			}
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel(APPROVAL_TITLE));
		// Uses the date-time field format, not the date-only sdf used for the validity dates
		// above.
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}

	/**
	 * Builds the map for the edit detail page: the new values from the pending payload under the
	 * same keys as getArgs, plus the stored version under keys ending in "Old". The stored version
	 * comes from three PromoCodeEngine calls, for details, fee tiers and products, all keyed by
	 * the payload's promo code id.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException
	{
		Map<String, Object> args = null;
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		PromoCode promoCode = (PromoCode) serializedData;
		PromoCode oldPromoCode = null;
		List<PromoCodeFeeTier> oldTiers = new ArrayList<PromoCodeFeeTier>();
		List<UUID> oldProducts = new ArrayList<UUID>();
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		args = new HashMap<String, Object>();
		if (promoCode != null)
		{
			// The engine bean is looked up by name on every call, so every edit row rendered makes
			// this lookup and three engine queries.
			PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean(
					PROMO_CODE_ENGINE_ID);
			// The stored record's fee tiers and products are loaded separately from its details
			// and attached before the "Old" values are read.
			oldPromoCode = promoCodeEngine.loadPromoCodeDetailById(promoCode.getPromoCodeId());
			oldTiers = promoCodeEngine.getFeeTierByPromoCodeId(promoCode.getPromoCodeId());
			List<Product> products = promoCodeEngine.getProductByPromoCodeId(promoCode.getPromoCodeId());
			// Products are reduced to their ids so that productsOld has the same shape as the
			// payload's product id list under "products".
			for (Product product : products)
			{
				oldProducts.add(product.getProductId());
			}
			args.put("promoCodeId", promoCode.getPromoCodeId());
			args.put("dateFrom", sdf.format(promoCode.getDateFrom()));
			args.put("dateTo", sdf.format(promoCode.getDateTo()));
			args.put("promoCode", promoCode.getPromoCode());
			args.put("promoCodeName", promoCode.getPromoCodeName());
			args.put("promoCodeDescription", promoCode.getPromoCodeDescription());
			if (promoCode.getAllowExisting().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowExisting", true);
			}
			else
			{
				args.put("allowExisting", false);
			}
			if (promoCode.getAllowNew().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowNew", true);
			}
			else
			{
				args.put("allowNew", false);
			}
			if (promoCode.getAllowOffline().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowOffline", true);
			}
			else
			{
				args.put("allowOffline", false);
			}
			if (promoCode.getAllowOnline().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowOnline", true);
			}
			else
			{
				args.put("allowOnline", false);
			}
			if (promoCode.getAllowDRIP().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowDRIP", true);
			}
			else
			{
				args.put("allowDRIP", false);
			}
			if (promoCode.getAllowRedemption().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowRedemption", true);
			}
			else
			{
				args.put("allowRedemption", false);
			}
			if (promoCode.getAllowSubscription().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowSubscription", true);
			}
			else
			{
				args.put("allowSubscription", false);
			}
			if (promoCode.getAllowSwitching().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowSwitching", true);
			}
			else
			{
				args.put("allowSwitching", false);
			}
			args.put("calculationType", promoCode.getCalculationType());
			args.put("limitPerCustomer", promoCode.getLimitPerCustomer());
			args.put("limitPerProduct", promoCode.getLimitPerProduct());
			args.put("feeTiers", promoCode.getFeeTiers());
			args.put("products", promoCode.getProductId());
			if (data.getTrxType() == TransactionType.CREATE_PROMO_CODE.getCode())
			{
				args.put("submitterName", promoCode.getCreatedBy());
			}
			else
			{
				args.put("submitterName", promoCode.getLastUpdatedBy());
			}
		}
		// If the engine finds no stored record, or the payload is null, no "Old" keys are added
		// and the page receives only the new values.
		if (oldPromoCode != null)
		{
			// Tiers and products must be set here, before getFeeTiers and getProductId are read
			// into feeTiersOld and productsOld.
			oldPromoCode.setFeeTiers(oldTiers);
			oldPromoCode.setProductId(oldProducts);
			args.put("promoCodeIdOld", oldPromoCode.getPromoCodeId());
			args.put("dateFromOld", sdf.format(oldPromoCode.getDateFrom()));
			args.put("dateToOld", sdf.format(oldPromoCode.getDateTo()));
			args.put("promoCodeOld", oldPromoCode.getPromoCode());
			args.put("promoCodeNameOld", oldPromoCode.getPromoCodeName());
			args.put("promoCodeDescriptionOld", oldPromoCode.getPromoCodeDescription());
			if (oldPromoCode.getAllowExisting().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowExistingOld", true);
			}
			else
			{
				args.put("allowExistingOld", false);
			}
			if (oldPromoCode.getAllowNew().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowNewOld", true);
			}
			else
			{
				args.put("allowNewOld", false);
			}
			if (oldPromoCode.getAllowOffline().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowOfflineOld", true);
			}
			else
			{
				args.put("allowOfflineOld", false);
			}
			if (oldPromoCode.getAllowOnline().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowOnlineOld", true);
			}
			else
			{
				args.put("allowOnlineOld", false);
			}
			if (oldPromoCode.getAllowDRIP().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowDRIPOld", true);
			}
			else
			{
				args.put("allowDRIPOld", false);
			}
			if (oldPromoCode.getAllowRedemption().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowRedemptionOld", true);
			}
			else
			{
				args.put("allowRedemptionOld", false);
			}
			if (oldPromoCode.getAllowSubscription().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowSubscriptionOld", true);
			}
			else
			{
				args.put("allowSubscriptionOld", false);
			}
			if (oldPromoCode.getAllowSwitching().shortValue() == BooleanStatus.Yes.getCode())
			{
				args.put("allowSwitchingOld", true);
			}
			else
			{
				args.put("allowSwitchingOld", false);
			}
			args.put("calculationTypeOld", oldPromoCode.getCalculationType());
			args.put("limitPerCustomerOld", oldPromoCode.getLimitPerCustomer());
			args.put("limitPerProductOld", oldPromoCode.getLimitPerProduct());
			args.put("feeTiersOld", oldPromoCode.getFeeTiers());
			args.put("productsOld", oldPromoCode.getProductId());
		}
		// As in getArgs, these three keys are added whatever the payload holds.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel(APPROVAL_TITLE));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}

	/**
	 * Creates a link labelled with the promo code name that opens the given detail page, with the
	 * given arguments, inside winPromoCodeApproval.
	 */
	private A createDataLink(final PromoCode promoCode, final String zulName, final Map<String, Object> args)
	{
		A link = new A(promoCode.getPromoCodeName());
		// The args map is built when the row is rendered and captured here, so every click on this
		// link sends that same map.
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener()
		{
			private static final long serialVersionUID = 8049152132115419395L;

			@Override
			public void onEvent(Event arg0) throws Exception
			{
				String eventName = arg0.getName();
				if (eventName.equals(Events.ON_CLICK))
				{
					// The page name is resolved to a location through ResourceHelper before
					// navigation.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winPromoCodeApproval);
				}
			}
		});
		return link;
	}

	/**
	 * Renders update entries; unlike the other two renderers it builds its link arguments with
	 * getEditArgs, so rendering each row also loads the stored promo code.
	 */
	private SerializableRowRenderer getEditRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = 252094361951760668L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception
			{
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException
			{
				// The payload is deserialized again here, apart from the check made when the lists
				// were built.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof PromoCode)
				{
					PromoCode promoCode = (PromoCode) serializedData;
					// For an update, the submitter shown is the last updater.
					String submitterName = promoCode.getLastUpdatedBy();
					createDataLink(promoCode, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
				else
				{
					// Detaching removes the row from the grid, so an entry whose payload is not a
					// PromoCode shows nothing.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Renders create entries, linking to the submit detail page with arguments from getArgs.
	 */
	private SerializableRowRenderer getSubmitRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -8721150747407462546L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception
			{
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException
			{
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof PromoCode)
				{
					PromoCode promoCode = (PromoCode) serializedData;
					// For a create, the submitter shown is the creator, which matches the
					// submitterName that getArgs puts in the map for this type.
					String submitterName = promoCode.getCreatedBy();
					createDataLink(promoCode, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
				else
				{
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Renders delete entries; it uses the same detail page and getArgs as creates, so only the
	 * submitter and transaction type tell them apart.
	 */
	private SerializableRowRenderer getDeleteRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = 936472619843016973L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception
			{
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException
			{
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof PromoCode)
				{
					PromoCode promoCode = (PromoCode) serializedData;
					// For a delete, the submitter shown is the last updater, which matches the
					// non-create branch of getArgs.
					String submitterName = promoCode.getLastUpdatedBy();
					createDataLink(promoCode, ZUL_APPROVE_DELETE_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
				else
				{
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
