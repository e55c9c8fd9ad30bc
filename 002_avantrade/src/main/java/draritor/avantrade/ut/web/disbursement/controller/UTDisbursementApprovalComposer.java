/*
 * Builds the approver's summary screen of pending disbursement requests, split into two grids: new
 * disbursements and edits to existing ones. On compose it fetches the logged-in user's pending
 * approvals for both transaction types. It keeps only items whose serialized payload is a
 * Disbursement and binds each list to its grid. Each rendered row gets a product-name link whose
 * click opens the matching detail page, with an argument map that getArgs or getEditArgs builds
 * when the row is rendered. Those two builders share the date formats and overwrite the same
 * number-format fields on every call.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.DisbursementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTDisbursementApprovalComposer extends CommonComposer {
	private static final long serialVersionUID = -9213960148436907709L;

	/**
	 * Hosting approval window; this composer registers its own window there as the summary so the
	 * detail page can navigate back to it.
	 */
	private AbstractMainWindowApproval parent;

	private Window winDisbursementApproval;
	private Grid grdDisbursementCreate;
	private Grid grdDisbursementEdit;
	/**
	 * Both models hold AVMApplicationData items, and the row renderers deserialize each item's
	 * payload again when drawing it.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;

	private static final String DISBURSEMENT_ENGINE_ID = "DisbursementEngine";

	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.utDisbursementApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.utDisbursementApprovalEditDetail";

	/**
	 * Date-time pattern for submission times (the trxDate argument and each grid row's time
	 * label); sdf below formats disbursement and settlement dates as dates only.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Rebuilt by each getArgs or getEditArgs call from the product and the lookup settings, so
	 * these hold the values of the most recently rendered row.
	 */
	private NumberFormat numberFormatAmount;
	private NumberFormat numberFormatUnit;
	private String formatAmount;
	private String formatUnit;

	/**
	 * Resolved once when the class loads and shared by all instances.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first so the wired components such as winDisbursementApproval are set before they
		// are used below.
		super.doAfterCompose(comp);
		this.parent = (AbstractMainWindowApproval) this.winDisbursementApproval.getParent();
		this.parent.setWinSummary(this.winDisbursementApproval);

		// Both renderers draw a link, the creator and the submission time per row; they differ
		// only in the detail page they open and the argument builder they call.
		this.grdDisbursementCreate.setRowRenderer(this.getSubmitRowRenderer());
		this.grdDisbursementEdit.setRowRenderer(this.getEditRowRenderer());

		// Pending items are fetched with the logged-in user as approver, one query per transaction
		// type, and the update results are appended to the create result list.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		int trxType = TransactionType.CREATE_DISBURSEMENT.getCode();
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);

		trxType = TransactionType.UPDATE_DISBURSEMENT.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));

		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();

		// Items are sorted into the create or edit list by transaction type; an item whose payload
		// does not deserialize to a Disbursement is left out of both.
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();

			if (tType == TransactionType.CREATE_DISBURSEMENT.getCode()) {
				if (Serialization.deserializedObject(data.getSerializedData()) instanceof Disbursement) {
					createList.add(data);
				}
			} else if (tType == TransactionType.UPDATE_DISBURSEMENT.getCode()) {
				if (Serialization.deserializedObject(data.getSerializedData()) instanceof Disbursement) {
					editList.add(data);
				}
			}

			// Models are rebuilt and rebound on every pass of the loop, so after the last item
			// both grids hold the complete lists.
			createModel = new SimpleListModel(createList);
			editModel = new SimpleListModel(editList);
			this.grdDisbursementCreate.setModel(createModel);
			this.grdDisbursementEdit.setModel(editModel);
		}
	}

	/**
	 * Builds the argument map for the new-disbursement detail page from the pending payload.
	 * Manager and product names are looked up by the product id. The value shown depends on the
	 * type: the Amount type shows the amount, formatted with the product's amount decimals, and
	 * every other type shows the rate, formatted with the RATE_DECIMAL lookup. submitterName is
	 * the payload's creator, and AVMData carries the pending item so the detail page can act on
	 * it.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Disbursement disbursement = (Disbursement) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();

		InvestmentManager invManager = engineRef.getInvestmentManagerByProductId(disbursement.getProductId());
		String invName = invManager.getFullName();

		Product product = engineRef.getProductById(disbursement.getProductId());
		String productName = product.getProductName();

		// The amount pattern depends on the product, so it is rebuilt on every call.
		formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		numberFormatAmount = new DecimalFormat(formatAmount);

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);

		// Only the first RATE_DECIMAL entry is used. An empty list falls back to 15 decimals, and a
		// non-numeric value makes Integer.valueOf throw.
		if (!lookupDetail.isEmpty() && lookupDetail.get(0) != null) {
			Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());

			// Example: a lookup value of 4 gives #,##0.0000, so a rate of 1234.5 shows as
			// 1,234.5000; a value of 0 or 20 falls to the 15-decimal pattern.
			formatUnit = "#,##0";
			if (rateDecimal > 0 && rateDecimal <= 15) {
				formatUnit = formatUnit + ".";
				for (int i = 0; i < rateDecimal; i++) {
					formatUnit = formatUnit + "0";
				}
			} else {
				formatUnit = "#,##0.000000000000000";
			}
		} else {
			formatUnit = "#,##0.000000000000000";
		}

		numberFormatUnit = new DecimalFormat(formatUnit);

		if (disbursement != null) {
			args.put("invesmentManager", invName);
			args.put("productName", productName);
			args.put("disbursementDate", sdf.format(disbursement.getDisbursementDate()));
			args.put("settlementDate", sdf.format(disbursement.getSettlementDate()));
			// Any nav type code other than Bid's is shown as Offer.
			if (disbursement.getNavType().shortValue() == DividendNAV.Bid.getCode()) {
				args.put("navUsed", DividendNAV.Bid.getLabel());
			} else {
				args.put("navUsed", DividendNAV.Offer.getLabel());
			}
			// Codes other than Amount and Rate are labelled RateByInit.
			if (disbursement.getDisbursementType().shortValue() == DisbursementType.Amount.getCode()) {
				args.put("disbursementType", DisbursementType.Amount.getLabel());
			} else if (disbursement.getDisbursementType().shortValue() == DisbursementType.Rate.getCode()) {
				args.put("disbursementType", DisbursementType.Rate.getLabel());
			} else {
				args.put("disbursementType", DisbursementType.RateByInit.getLabel());
			}
			// Only the Amount type shows the amount; both rate types show the rate with the unit
			// pattern.
			if (disbursement.getDisbursementType().shortValue() == DisbursementType.Amount.getCode()) {
				args.put("disbursementValue", numberFormatAmount.format(disbursement.getDisbursementAmount()));
			} else {
				args.put("disbursementValue", numberFormatUnit.format(disbursement.getDisbursementRate()));
			}
		}

		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.ut.Disbursement.titleapproval"));
		args.put("trxDate", format.format(data.getActionTime()));
		args.put("submitterName", disbursement.getCreatedBy());

		return args;
	}

	/**
	 * Builds the argument map for the edit detail page. The pending changes go under plain keys.
	 * The currently stored disbursement, loaded by the same id, goes under old-prefixed keys, so
	 * both versions can be shown side by side. Formatting follows getArgs, but submitterName here
	 * is the payload's last updater rather than its creator.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
		DisbursementEngine disbursementEngine = (DisbursementEngine) ContextHelper.getApplicationContext().getBean(DISBURSEMENT_ENGINE_ID);
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Disbursement disbursement = (Disbursement) serializedData;
		Disbursement oldDisbursement = null;
		Map<String, Object> args = new HashMap<String, Object>();

		InvestmentManager invManager = engineRef.getInvestmentManagerByProductId(disbursement.getProductId());
		String invName = invManager.getFullName();

		Product product = engineRef.getProductById(disbursement.getProductId());
		String productName = product.getProductName();

		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		numberFormatAmount = new DecimalFormat(formatAmount);

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);

		if (!lookupDetail.isEmpty() && lookupDetail.get(0) != null) {
			Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());

			formatUnit = "#,##0";
			if (rateDecimal > 0 && rateDecimal <= 15) {
				formatUnit = formatUnit + ".";
				for (int i = 0; i < rateDecimal; i++) {
					formatUnit = formatUnit + "0";
				}
			} else {
				formatUnit = "#,##0.000000000000000";
			}
		} else {
			formatUnit = "#,##0.000000000000000";
		}

		numberFormatUnit = new DecimalFormat(formatUnit);

		if (disbursement != null) {
			// The stored record is loaded by the pending payload's id; if that returns null, no
			// old-prefixed keys are added.
			oldDisbursement = disbursementEngine.loadDisbursementDetail(disbursement.getDisbursementId());
			args.put("invesmentManager", invName);
			args.put("productName", productName);
			args.put("disbursementDate", sdf.format(disbursement.getDisbursementDate()));
			args.put("settlementDate", sdf.format(disbursement.getSettlementDate()));
			if (disbursement.getNavType().shortValue() == DividendNAV.Bid.getCode()) {
				args.put("navUsed", DividendNAV.Bid.getLabel());
			} else {
				args.put("navUsed", DividendNAV.Offer.getLabel());
			}
			if (disbursement.getDisbursementType().shortValue() == DisbursementType.Amount.getCode()) {
				args.put("disbursementType", DisbursementType.Amount.getLabel());
			} else if (disbursement.getDisbursementType().shortValue() == DisbursementType.Rate.getCode()) {
				args.put("disbursementType", DisbursementType.Rate.getLabel());
			} else {
				args.put("disbursementType", DisbursementType.RateByInit.getLabel());
			}
			if (disbursement.getDisbursementType().shortValue() == DisbursementType.Amount.getCode()) {
				args.put("disbursementValue", numberFormatAmount.format(disbursement.getDisbursementAmount()));
			} else {
				args.put("disbursementValue", numberFormatUnit.format(disbursement.getDisbursementRate()));
			}

			args.put("disbursementId", disbursement.getDisbursementId());
			args.put("submitterName", disbursement.getLastUpdatedBy());
		}

		if (oldDisbursement != null) {
			// The old manager and product names reuse the names looked up for the pending
			// payload's product; they are not looked up again for the stored record.
			args.put("oldInvesmentManager", invName);
			args.put("oldProductName", productName);
			args.put("oldDisbursementDate", sdf.format(oldDisbursement.getDisbursementDate()));
			args.put("oldSettlementDate", sdf.format(oldDisbursement.getSettlementDate()));
			if (oldDisbursement.getNavType().shortValue() == DividendNAV.Bid.getCode()) {
				args.put("oldNavUsed", DividendNAV.Bid.getLabel());
			} else {
				args.put("oldNavUsed", DividendNAV.Offer.getLabel());
			}
			if (oldDisbursement.getDisbursementType().shortValue() == DisbursementType.Amount.getCode()) {
				args.put("oldDisbursementType", DisbursementType.Amount.getLabel());
			} else if (oldDisbursement.getDisbursementType().shortValue() == DisbursementType.Rate.getCode()) {
				args.put("oldDisbursementType", DisbursementType.Rate.getLabel());
			} else {
				args.put("oldDisbursementType", DisbursementType.RateByInit.getLabel());
			}
			if (oldDisbursement.getDisbursementType().shortValue() == DisbursementType.Amount.getCode()) {
				args.put("oldDisbursementValue", numberFormatAmount.format(oldDisbursement.getDisbursementAmount()));
			} else {
				args.put("oldDisbursementValue", numberFormatUnit.format(oldDisbursement.getDisbursementRate()));
			}

			args.put("oldDisbursementId", oldDisbursement.getDisbursementId());
		}

		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.ut.disbursement.titleapproval"));
		args.put("trxDate", format.format(data.getActionTime()));

		return args;
	}

	/**
	 * Returns a link labelled with the disbursement's product name. The caller builds the argument
	 * map before the link exists, and the listener captures it. A click therefore opens the given
	 * detail page with the values as they were when the row was rendered.
	 */
	private A createDataLink(final Disbursement disbursement, final String zulName, Map<String, Object> args) throws DraritorException {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Product product = engineRef.getProductById(disbursement.getProductId());
		String productName = product.getProductName();
		A link = new A(productName);
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 1415154478679745233L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getUtResource(zulName), args, winDisbursementApproval);
				}
			}
		});
		return link;
	}

	/**
	 * Renders edit rows: a link to the edit detail page with arguments from getEditArgs, then the
	 * creator and the submission time. An item whose payload is not a Disbursement has its row
	 * detached instead of drawn.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2309633900824898938L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());

				if (serializedData instanceof Disbursement) {
					Disbursement disbursement = (Disbursement) serializedData;
					createDataLink(disbursement, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
					// This column shows the creator, while the edit page's submitterName uses the
					// last updater.
					new Label(disbursement.getCreatedBy()).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					// Detaching removes the row from the grid; nulling the parameter only clears
					// the local reference.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Works like the edit renderer but opens the new-disbursement detail page with arguments from
	 * getArgs.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1744883247030812196L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());

				if (serializedData instanceof Disbursement) {
					Disbursement disbursement = (Disbursement) serializedData;
					createDataLink(disbursement, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(disbursement.getCreatedBy()).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}

		};
	}

}
