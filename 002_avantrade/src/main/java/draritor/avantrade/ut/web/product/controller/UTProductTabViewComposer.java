/*
 * Fills a read-only product detail tab. After the window is composed, doAfterCompose reads the
 * product id from the composer arguments, and a fixed sequence of loaders each fetch data from the
 * product engine and bind it to one grid. Each grid gets its own anonymous row renderer that turns
 * each record into labels. The loaders share only the argument map and the date formatters, and
 * customer segments become disabled checkboxes instead of a grid. The application type system
 * parameter decides whether the cash account or settlement section shows and whether cash
 * accounts, taken straight from the arguments, are bound.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * The component fields are never assigned in this class; doAfterCompose uses them as already set
 * once super.doAfterCompose has returned.
 */
public class UTProductTabViewComposer extends CommonComposer {
	private static final long serialVersionUID = 5135120100307775408L;

	/**
	 * Search window that hosts this tab. It is set in doAfterCompose from the tab window's parent
	 * and used only by the OK button to navigate back.
	 */
	private AbstractMainWindowSearch parent;
	private Window winUTProductTabView;

	private Grid gridBranch;
	private ListModelList modelListBranch;

	private Grid gridCutOffRedemption;
	private ListModelList modelListCutOffRed;

	private Grid gridDisbursement;
	private ListModelList modelListDisbursement;

	private Grid gridRegionQuota;
	private ListModelList modelListRegionQuota;

	private Grid gridAreaQuota;
	private ListModelList modelListAreaQuota;

	private Grid gridBranchQuota;
	private ListModelList modelListBranchQuota;

	/**
	 * Shared by the cut-off and disbursement renderers; the fee structure renderer builds its own
	 * formatter with the same pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * 24-hour clock, so a cut-off time of five past two in the afternoon prints as "14:05".
	 */
	private SimpleDateFormat time = new SimpleDateFormat("HH:mm");

	private Grid gridFeeStructure;

	private ListModelList modelListFeeStructure;

	/**
	 * Host for the segment checkboxes. chkCustomerSegment is overwritten on every loop pass, so
	 * after loading it refers only to the last box created.
	 */
	private Hbox hbCustomerSegment;
	private Checkbox chkCustomerSegment;

	private int indexSetTable;

	/**
	 * Parsed APPLICATION_TYPE system parameter. It stays null if the lookup or the parse fails,
	 * and then neither section visibility nor cash account loading is touched.
	 */
	private Short appType;
	private Div divCashAccount;
	private Grid gridCashAccount;

	private Div divSettlement;

	private Label lblStandingInstruction;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		logger.debug("==============doAfterCompose start==============");
		super.doAfterCompose(comp);

		// The cast requires the tab window's direct parent to be an AbstractMainWindowSearch; any
		// other parent throws ClassCastException here, before any grid is filled.
		parent = (AbstractMainWindowSearch) winUTProductTabView.getParent();

		// Each loader below reloads the product from the "productId" argument. The first
		// DraritorException thrown ends doAfterCompose, so every grid after it is left without a
		// model.
		distributionBranchList();
		disbursementList();
		cutOffList();
		logger.debug("==============doAfterCompose region==============");
		regionQuotaList();
		logger.debug("==============doAfterCompose area==============");
		areaQuotaList();
		logger.debug("==============doAfterCompose branch==============");
		branchQuotaList();

		feeStructureList();
		// Reached only if every throwing loader above succeeded; its own DraritorException is
		// caught inside and shown as a notification.
		getCustomerSegment();

		// initial application type parameter (custodian / sa)
		initAppType();
		// Must run after initAppType, because it reads the appType that call sets.
		setSettlementPricing();
		// if custodian, load the cash account list
		if (appType != null && appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
			cashAccountList();
		}

		logger.debug("==============doAfterCompose end==============");
	}

	/**
	 * Shows the cash account section for the custodian code and the settlement section for the
	 * selling agent code, hiding the other. Any other code hides both, and a null appType leaves
	 * both as the page declared them.
	 */
	private void setSettlementPricing() {
		if (appType != null) {
			divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode());
			divSettlement.setVisible(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode());
		}
	}

	/**
	 * Binds the list the caller passed under "cashAccountList" instead of querying an engine.
	 * doAfterCompose calls it only for the custodian type.
	 */
	private void cashAccountList() {
		// get from argument
		ListModelList cashAccountModelList = new ListModelList((List<?>) arg.get("cashAccountList"));
		gridCashAccount.setModel(cashAccountModelList);
		gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}

	/**
	 * A non-numeric parameter value, such as "abc", or a lookup failure is logged and swallowed,
	 * leaving appType null for the steps that follow.
	 */
	private void initAppType() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		try {
			appType = Short
					.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Builds one disabled, read-only checkbox per customer segment lookup. A box is ticked when
	 * the product's own segments hold the same lookup id. Unlike the grid loaders, a
	 * DraritorException here is caught and shown in a notification window rather than thrown.
	 */
	private void getCustomerSegment() {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = null;
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT);
			Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

			List<LookupDetail> custSegmentDb = product.getCustomerSegments();
			// Nested id-by-id scan: with n lookups and m product segments it makes n×m
			// comparisons, and a duplicate id just ticks the same box again.
			for (LookupDetail lookupDetail : lookupDetails) {
				chkCustomerSegment = new Checkbox();
				chkCustomerSegment.setValue(lookupDetail.getLookupDtlId().toString());
				chkCustomerSegment.setLabel(lookupDetail.getLookupValue());
				chkCustomerSegment.setDisabled(true);
				chkCustomerSegment.setParent(hbCustomerSegment);
				for (LookupDetail lookupDb : custSegmentDb) {
					if (lookupDb.getLookupDtlId().equals(lookupDetail.getLookupDtlId())) {
						chkCustomerSegment.setChecked(true);
					}
				}
			}
		} catch (DraritorException e) {
			// Both calls that can throw run before the loop, so on failure no checkboxes are
			// added. The notification opens over this tab with the system error title and the
			// message mapped from the exception code.
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTProductTabView);
		}
	}

	/**
	 * Bound by name to the component with id btnOk through ZK's onClick$ convention; it passes
	 * control back to the parent's search window via backTo.
	 */
	public void onClick$btnOk(Event e) {
		backTo(parent.getWinSearch(), winUTProductTabView);
	}

	/**
	 * Binds the grid only when the list is non-empty and its first entry has a branch id;
	 * otherwise the grid gets no model. Only the first entry is checked, so a later entry with a
	 * null id still reaches the renderer, which leaves that row without cells.
	 */
	private void distributionBranchList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

		List<DistributionBranch> list = product.getDistributionBranches();
		if (list != null && !list.isEmpty()) {
			if (list.get(0).getBranchId() != null) {
				modelListBranch = new ListModelList(list);
				gridBranch.setModel(modelListBranch);
				gridBranch.setRowRenderer(createGridRowRenderer());
			}
		}
	}

	/**
	 * Three cells per row: code, name and a class description. The description is resolved in two
	 * steps, from branch class to domain name through DomainManager and then from domain name to a
	 * lookup. If either step finds nothing, the cell is an empty label so the column still lines
	 * up.
	 */
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1923829153121479528L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (DistributionBranch) data);
			}

			private void renderDataRow(Row row, final DistributionBranch distributionBranch) throws Exception {

				if (distributionBranch.getBranchId() != null) {

					new Label(distributionBranch.getBranchCode()).setParent(row);
					new Label(distributionBranch.getBranchName()).setParent(row);

					DomainManager manager = ContextHelper.getBean(DomainManager.class);

					if (manager.getDomain(distributionBranch.getBranchClass()) == null) {
						new Label("").setParent(row);
					} else {
						ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
								.getApplicationContext().getBean("ReferenceLookupEngine");

						String code = manager.getDomain(distributionBranch.getBranchClass()).getDomainName();
						LookupDetail lookupDetail = refEngine.getLookupByCode(code);
						if (lookupDetail == null) {
							new Label("").setParent(row);
						} else {
							String lookUpDescription = lookupDetail.getDescription();
							new Label(lookUpDescription).setParent(row);
						}
					}
				}
			}
		};
	}

	/**
	 * Five cells for a redemption cut-off. The cut-off date, cut-off time and value date are
	 * formatted with no null check, unlike the two "to" fields below.
	 */
	private SerializableRowRenderer createGridCutOffRedRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7596349020765325593L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(Row row, CutOff cutOff) throws DraritorException {

				new Label(sdf.format(cutOff.getCutOffDate())).setParent(row);
				// An empty label stands in for an unset "to" date or time, so every row holds
				// five cells.
				if (cutOff.getCutOffDateTo() != null) {
					new Label(sdf.format(cutOff.getCutOffDateTo())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				if (cutOff.getCutOffTimeTo() != null) {
					new Label(time.format(cutOff.getCutOffTimeTo())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				new Label(sdf.format(cutOff.getValueDate())).setParent(row);
			}
		};
	}

	/**
	 * The reloaded product supplies only its id for the search by redemption cut-off type.
	 */
	private void cutOffList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

		List<CutOff> listCutOffRed = productEngine.searchCutOffByProductIdAndType(product.getProductId(),
				CutOffType.CutOffRedemption.getCode());
		modelListCutOffRed = new ListModelList(listCutOffRed);
		gridCutOffRedemption.setModel(modelListCutOffRed);
		gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());
	}

	/**
	 * Three cells: cut-off date, cut-off time and value date. This grid shows no "to" range.
	 */
	private SerializableRowRenderer createGridDisbursementRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5535481007275607460L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(Row row, CutOff cutOff) throws DraritorException {
				new Label(sdf.format(cutOff.getCutOffDate())).setParent(row);
				new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				new Label(sdf.format(cutOff.getValueDate())).setParent(row);
			}
		};
	}

	/**
	 * Same search as cutOffList but for the disbursement cut-off type; doAfterCompose runs it
	 * before cutOffList.
	 */
	private void disbursementList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

		List<CutOff> listDisbursement = productEngine.searchCutOffByProductIdAndType(product.getProductId(),
				CutOffType.Disbursement.getCode());
		modelListDisbursement = new ListModelList(listDisbursement);
		gridDisbursement.setModel(modelListDisbursement);
		gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
	}

	/**
	 * Four cells: branch name, subscription amount, redemption units and redemption amount.
	 * Amounts use the "format.decimal.nom" pattern and units use "format.decimal.int". Unlike the
	 * area and branch renderers, any exception inside is caught and logged at debug level, so a
	 * failure partway leaves the row with only the cells added so far instead of stopping the
	 * render.
	 */
	private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
		logger.debug("==============createGridRegionQuotaRowRenderer start==============");
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3625822323592347589L;

			public void render(Row row, Object data) throws Exception {
				logger.debug("==============render region start==============");
				renderDataRow(row, (ProductQuota) data);
				logger.debug("==============render end==============");
			}

			private void renderDataRow(Row row, ProductQuota regionQuota) throws DraritorException {
				logger.debug("==============renderDataRow region start==============");

				try {

					// Both formats and the branch engine are fetched again for every row rendered.
					NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
					NumberFormat nominalSeparator = new DecimalFormat(
							ResourceHelper.getUtResource("format.decimal.int"));
					BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext()
							.getBean("branchEngine");

					logger.debug(branchEngine.loadBranchDetail(regionQuota.getBranchId()).getBranchName());
					new Label(branchEngine.loadBranchDetail(regionQuota.getBranchId()).getBranchName())
							.setParent(row);// branch
					logger.debug(regionQuota.getSubsQuotaAmount());
					// A null value becomes an empty label so the four columns stay aligned.
					if (regionQuota.getSubsQuotaAmount() != null) {
						new Label(nominal.format(regionQuota.getSubsQuotaAmount())).setParent(row);
					} else { // subsQuotaAmount
						new Label("").setParent(row);
					}
					logger.debug(regionQuota.getRedmQuotaUnit());
					if (regionQuota.getRedmQuotaUnit() != null) {
						new Label(nominalSeparator.format(regionQuota.getRedmQuotaUnit())).setParent(row);
					} else { // redmQuotaUnit
						new Label("").setParent(row);
					}
					logger.debug(regionQuota.getRedmQuotaAmount());
					if (regionQuota.getRedmQuotaAmount() != null) {
						new Label(nominal.format(regionQuota.getRedmQuotaAmount())).setParent(row);
					} else { // redmQuotaAmount
						new Label("").setParent(row);
					}
				} catch (Exception e) {
					logger.debug(e);
				}
				logger.debug("==============renderDataRow end==============");
			}

		};
	}

	/**
	 * Quota level 1 feeds this region grid; areaQuotaList and branchQuotaList run the same search
	 * with levels 2 and 3.
	 */
	private void regionQuotaList() throws DraritorException {
		logger.debug("==============regionQuotaList start==============");
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

		List<ProductQuota> listRegionQuota = productEngine
				.searchProductQuotaByProductIdAndQuotaLevel(product.getProductId(), (short) 1);
		modelListRegionQuota = new ListModelList(listRegionQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
		gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());
		logger.debug("==============regionQuotaList end==============");
	}

	private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
		logger.debug("==============createGridAreaQuotaRowRenderer start==============");
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3625822323592347589L;

			public void render(Row row, Object data) throws Exception {
				logger.debug("==============render area start==============");
				renderDataRow(row, (ProductQuota) data);
				logger.debug("==============render end==============");
			}

			// Same four cells as the region renderer, but a DraritorException from the branch
			// lookup or formatting escapes render instead of being logged.
			private void renderDataRow(Row row, ProductQuota areaQuota) throws DraritorException {
				logger.debug("==============renderDataRow area start==============");
				NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext()
						.getBean("branchEngine");

				new Label(branchEngine.loadBranchDetail(areaQuota.getBranchId()).getBranchName())
						.setParent(row);// area
				if (areaQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(areaQuota.getSubsQuotaAmount())).setParent(row);
				} else { // subsQuotaAmount
					new Label("").setParent(row);
				}
				if (areaQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(areaQuota.getRedmQuotaUnit())).setParent(row);
				} else { // redmQuotaUnit
					new Label("").setParent(row);
				}
				if (areaQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(areaQuota.getRedmQuotaAmount())).setParent(row);
				} else { // redmQuotaAmount
					new Label("").setParent(row);
				}
				logger.debug("==============renderDataRow end==============");
			}

		};
	}

	private void areaQuotaList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

		List<ProductQuota> listAreaQuota = productEngine
				.searchProductQuotaByProductIdAndQuotaLevel(product.getProductId(), (short) 2);
		modelListAreaQuota = new ListModelList(listAreaQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
		gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());
	}

	/**
	 * Matches the area renderer cell for cell; only the grid it serves and its log text differ.
	 */
	private SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		logger.debug("==============createGridBranchQuotaRowRenderer start==============");
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3625822323592347589L;

			public void render(Row row, Object data) throws Exception {
				logger.debug("==============render start==============");
				renderDataRow(row, (ProductQuota) data);
				logger.debug("==============render end==============");
			}

			private void renderDataRow(Row row, ProductQuota branchQuota) throws DraritorException {
				logger.debug("==============renderDataRow start==============");
				NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext()
						.getBean("branchEngine");

				new Label(branchEngine.loadBranchDetail(branchQuota.getBranchId()).getBranchName())
						.setParent(row);// branch
				if (branchQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(branchQuota.getSubsQuotaAmount())).setParent(row);
				} else { // subsQuotaAmount
					new Label("").setParent(row);
				}
				if (branchQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(branchQuota.getRedmQuotaUnit())).setParent(row);
				} else { // redmQuotaUnit
					new Label("").setParent(row);
				}
				if (branchQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(branchQuota.getRedmQuotaAmount())).setParent(row);
				} else { // redmQuotaAmount
					new Label("").setParent(row);
				}
				logger.debug("==============renderDataRow end==============");
			}

		};
	}

	private void branchQuotaList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

		List<ProductQuota> listBranchQuota = productEngine
				.searchProductQuotaByProductIdAndQuotaLevel(product.getProductId(), (short) 3);
		modelListBranchQuota = new ListModelList(listBranchQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
		gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());
	}

	/**
	 * Three cells: name, effective date, and a "view" link wrapped in a div. The link's listener
	 * captures this row's FeeStructure, so a click opens the popup for that record only.
	 */
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1687212662035026408L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}

			private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException {

				// Local formatter with the same pattern; it shadows the shared sdf field inside
				// this renderer.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				new Label(feeStructure.getFeeStructureName()).setParent(row);
				new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);

				final Div div = new Div();
				final A view = new A(CommonFns.getLabel("lbl.common.view"));
				view.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 2589269321061222389L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							viewFeeStructure(feeStructure);
						}
					}
				});
				view.setParent(div);
				div.setParent(row);

			}
		};
	}

	/**
	 * Binds the product's own fee structure list instead of searching by type. If this throws,
	 * getCustomerSegment and the application type setup never run.
	 */
	private void feeStructureList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

		List<FeeStructure> list = product.getFeeStructures();
		modelListFeeStructure = new ListModelList(list);
		gridFeeStructure.setModel(modelListFeeStructure);
		gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());
	}

	/**
	 * Opens the fee structure popup as a modal window at half width, passing the record and the
	 * current text of lblStandingInstruction. An exception from doModal is printed to standard
	 * error and the method returns normally.
	 */
	private void viewFeeStructure(FeeStructure feeStructure) {

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("feeStructure", feeStructure);
		args.put("standingInstructionValue", lblStandingInstruction.getValue());

		Window win = (Window) Executions.createComponents(
				ResourceHelper.getUtResource("zul.utProductFeeStructurePopupView"), null, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Five cells: bank, branch, account name, account number and a status label. The label reads
	 * active only when the status equals the BooleanStatus.Yes code; any other code shows
	 * inactive. The method is protected, so a subclass can replace this renderer.
	 */
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CashAccount) data);
			}

			private void renderDataRow(Row row, CashAccount cashAccount) {
				new Label(cashAccount.getBankName()).setParent(row);
				new Label(cashAccount.getBranchName()).setParent(row);
				new Label(cashAccount.getAccountName()).setParent(row);
				new Label(cashAccount.getAccountNo()).setParent(row);
				new Label(cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode()
						? CommonFns.getLabel("lbl.common.active")
						: CommonFns.getLabel("lbl.common.inactive")).setParent(row);
				indexSetTable++;
			}
		};
	}

	private static final Logger logger = LogManager.getLogger(UTProductTabViewComposer.class);
}
