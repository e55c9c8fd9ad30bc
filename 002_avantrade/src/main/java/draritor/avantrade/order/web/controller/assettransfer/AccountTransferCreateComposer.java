/*
 * Builds the window that creates an asset transfer out of one investment account into another.
 * doAfterCompose fills a grid of the source account's balances and a grid of required checklist
 * documents. The destination account comes back from a search dialog through
 * doAfterSelectInvAcctNo. Submit runs doValidate, then passes what getArgs collects to a
 * confirmation page. Row i of the balance grid stands for element i of assetTransferBalances, and
 * both getArgs and doValidate depend on that shared order.
 */
package draritor.avantrade.order.web.controller.assettransfer;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.order.model.constant.AssetTransferCalculation;
import draritor.avantrade.order.model.domain.AssetTransferBalance;
import draritor.avantrade.order.model.engine.AssetTransferEngine;
import draritor.avantrade.order.model.util.NumberUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Implements the search-caller interface so the investment-account search can hand the chosen
 * destination account back to this composer.
 */
public class AccountTransferCreateComposer extends CommonComposer implements
		SearchInvestmentAccountCallerInterface {
	private static final long serialVersionUID = 2202386622817019033L;

	private static final Logger logger = LogManager
			.getLogger(AccountTransferCreateComposer.class);

	private Window winAccountTransferCreate;
	private AbstractMainWindowSearch parent;
	private Textbox txtInvestmentAccount;
	private DateboxRefined dtbTransferDate;
	private Radiogroup rgrAssetTransferCalculation;
	private Radio rdoLastNav;
	private Radio rdoAverageCost;
	private Label errInvestmentAccountEmpty;
	private Label errSelectedProductEmpty;
	private Label errNotApplicable;
	private Label errSecurityPrice;
	private Checkbox chkSelectAll;
	private Label lblBranchOrSellingAgentName;
	private Label lblBranchOrSellingAgentNameValue;
	private Label errOverCutOff;

	private Grid gridTransactionDocuments;
	private Label errTrxDocuments;

	/**
	 * Replaced in doAfterCompose by the lookup entries of the asset-transfer document checklist
	 * category.
	 */
	private List<LookupDetail> transactionDocuments = new ArrayList<LookupDetail>();

	/**
	 * Loaded once at compose time and rendered in list order, so a row's position in
	 * gridSearchResult is its index here.
	 */
	private List<AssetTransferBalance> assetTransferBalances;
	/**
	 * Stays null until doAfterSelectInvAcctNo receives an account with a non-empty account number.
	 */
	private InvestmentAccountExt investmentAccountTo;
	private ListModelList modelList;
	private ListModelList modelListTrxDoc;
	private Grid gridSearchResult;
	private ReferenceLookupEngine referenceLookupEngine;
	private AssetTransferEngine assetTransferEngine;
	private ProductEngine utProductEngine;
	/**
	 * Captured once when the window is composed; both the default transfer date and the cut-off
	 * check in doValidate use this instant, not the time of submit.
	 */
	private Date today;

	/**
	 * Expects the creation arguments to hold "appType" as a Short, "sellingAgent" or "branch"
	 * according to that type, and "invAcc" as the source account.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window must sit under an AbstractMainWindowSearch; registering it as that parent's
		// edit window gives Back a search window to return to.
		parent = (AbstractMainWindowSearch) winAccountTransferCreate
				.getParent();
		parent.setWinEdit(winAccountTransferCreate);
		assetTransferEngine = (AssetTransferEngine) ContextHelper
				.getApplicationContext().getBean("AssetTransferEngine");
		referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		utProductEngine = (ProductEngine) ContextHelper.getApplicationContext()
				.getBean("utProductEngine");
		today = new Date();
		dtbTransferDate.setValue(DateUtil.getDateOnly(today));
		// Giving each radio its calculation code means the selected item's value read in getArgs
		// is that code.
		rdoLastNav.setValue(AssetTransferCalculation.LAST_NAV_PRICE.getCode());
		rdoAverageCost.setValue(AssetTransferCalculation.AVG_COST.getCode());

		// If appType matches neither custodian nor selling agent, the branch or selling-agent
		// header labels keep their defaults.
		short appType = (short) arg.get("appType");
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			SellingAgent sellingAgentFrom = (SellingAgent) arg
					.get("sellingAgent");
			lblBranchOrSellingAgentName
					.setValue(CommonFns
							.getLabel("lbl.order.assettransfer.search.sellingagentname"));
			lblBranchOrSellingAgentNameValue.setValue(sellingAgentFrom
					.getDisplayName());
		} else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			Branch branchFrom = (Branch) arg.get("branch");
			lblBranchOrSellingAgentName
					.setValue(CommonFns
							.getLabel("lbl.order.assettransfer.search.branchname"));
			lblBranchOrSellingAgentNameValue.setValue(branchFrom
					.getBranchName());
		}

		InvestmentAccountExt inv = (InvestmentAccountExt) arg.get("invAcc");
		assetTransferBalances = assetTransferEngine
				.getAssetTransferBalanceByInvAccId(inv.getInvAccountId());

		modelList = new ListModelList(assetTransferBalances);
		gridSearchResult.setModel(modelList);
		gridSearchResult.setRowRenderer(getRowRenderer());

		transactionDocuments = referenceLookupEngine
				.getLookupByCategory(LookupCategory.ASSET_TRANSFER_DOC_CHECKLIST);
		modelListTrxDoc = new ListModelList(transactionDocuments);
		gridTransactionDocuments.setModel(modelListTrxDoc);
		gridTransactionDocuments
				.setRowRenderer(createTrxDocGridRowRenderer());
	}

	/**
	 * Each rendered row holds a selection checkbox first and a remarks textbox last, with the
	 * labels in between; getArgs, doValidate and the select-all handler rely on those first and
	 * last positions.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8952546286432245923L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AssetTransferBalance) data);
			}

			private void renderRow(Row row,
					AssetTransferBalance assetTransferBalance)
					throws DraritorException {
				Checkbox cbAsset = new Checkbox();

				// The checkbox id and value are both the balance id as a string.
				cbAsset.setId(assetTransferBalance.getBalanceId().toString());
				cbAsset.setValue(assetTransferBalance.getBalanceId()
						.toString());
				cbAsset.setParent(row);

				// The sell price is looked up for the transfer date at the moment the row is
				// rendered and only matters for rows of the FI transaction type.
				BigDecimal sellPrice = assetTransferEngine
						.getFISellPriceByProductIdAndPriceDate(
								assetTransferBalance.getProductId(),
								dtbTransferDate.getValue());
				// A row is locked when its balance is not applicable for transfer, or when it is
				// an FI transaction with no sell price. Either case prefixes "*" to the product
				// type and shows the matching notice label. Both notice labels are only ever made
				// visible here.
				if (!assetTransferBalance.isApplicableForAssetTransfer()) {
					new Label("*" + assetTransferBalance.getProductType())
							.setParent(row);
					errNotApplicable.setVisible(true);
					cbAsset.setDisabled(true);
				} else if (assetTransferBalance.getType()
						.equalsIgnoreCase(ModuleGroup.FI_TRANSACTION.getValue())
						&& sellPrice == null) {
					new Label("*" + assetTransferBalance.getProductType())
							.setParent(row);
					errSecurityPrice.setVisible(true);
					cbAsset.setDisabled(true);
				} else {
					new Label(assetTransferBalance.getProductType())
							.setParent(row);
				}

				String productName = assetTransferBalance.getProductName();
				new Label(productName).setParent(row);
				new Label(assetTransferBalance.getCurrency()).setParent(row);
				if (!StringUtil.isNullStr(assetTransferBalance.getContractNo())) {
					new Label(assetTransferBalance.getContractNo())
							.setParent(row);
				} else {
					new Label("-").setParent(row);
				}
				if (assetTransferBalance.getAvailableUnit() != null) {
					new Label(NumberUtil.decimalFormat("###,###.####",
							assetTransferBalance.getAvailableUnit()))
							.setParent(row);
				} else {
					new Label("-").setParent(row);
				}
				if (assetTransferBalance.getFaceValue() != null) {
					new Label(NumberUtil.decimalFormat("###,###.####",
							assetTransferBalance.getFaceValue())).setParent(row);
				} else {
					new Label("-").setParent(row);
				}
				if (assetTransferBalance.getOutsAccrued() != null) {
					new Label(NumberUtil.decimalFormat("###,###.####",
							assetTransferBalance.getOutsAccrued())).setParent(row);
				} else {
					new Label("-").setParent(row);
				}

				// The remarks box allows 30 characters and is disabled under the same two
				// conditions as the checkbox, so locked rows take no remarks.
				Textbox remark = new Textbox();
				remark.setMaxlength(30);
				if (!assetTransferBalance.isApplicableForAssetTransfer()) {
					remark.setDisabled(true);
				} else if (assetTransferBalance.getType()
						.equalsIgnoreCase(ModuleGroup.FI_TRANSACTION.getValue())
						&& sellPrice == null) {
					remark.setDisabled(true);
				}

				remark.setParent(row);
			}
		};
	}

	/**
	 * Each checklist row is a checkbox, with the lookup code as its id, the lookup detail id as
	 * its value and the lookup value as its label, followed by a 30-character document-number
	 * textbox as its last child.
	 */
	protected SerializableRowRenderer createTrxDocGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 979429043046414366L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(Row row, LookupDetail transactionDocs)
					throws DraritorException {

				Checkbox cbDet = new Checkbox();
				cbDet.setId(transactionDocs.getLookupCode());
				cbDet.setValue(transactionDocs.getLookupDtlId().toString());
				cbDet.setLabel(transactionDocs.getLookupValue());
				cbDet.setParent(row);

				Textbox docNo = new Textbox();
				docNo.setMaxlength(30);
				docNo.setParent(row);
			}
		};
	}

	/**
	 * Passes the source account as "invAccFrom" and this composer as "caller", so the search can
	 * call doAfterSelectInvAcctNo with the picked account.
	 */
	public void onClick$btnInvestmentAccountSearch(Event event)
			throws DraritorException {
		Map<String, Object> args = new HashMap<>();

		InvestmentAccountExt inv = new InvestmentAccountExt();

		InvestmentAccountExt invAccFrom = (InvestmentAccountExt) arg
				.get("invAcc");
		args.put("invAccFrom", invAccFrom);
		args.put("caller", this);

		Search.searchAllInvestmentAccountOrder(winAccountTransferCreate, args,
				inv);
	}

	public void onClick$btnBack(Event event) throws DraritorException {
		backTo(parent.getWinSearch(), winAccountTransferCreate);
	}

	/**
	 * Navigation happens only after doValidate passes. Any exception from getArgs or the
	 * navigation is logged, and the user stays on this window.
	 */
	public void onClick$btnSubmit(Event event) throws DraritorException {
		if (doValidate()) {
			try {
				navigateTo(
						ResourceHelper
								.getOrderResource("zul.createAccountTransferConfirmation"),
						getArgs(), winAccountTransferCreate);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	public void onClick$btnCancel(Event event) throws DraritorException {
		DefaultDesktop appDesktop = (DefaultDesktop) SessionManager
				.getAppDesktop();
		appDesktop.closeActiveWindow();
	}
	
	/**
	 * Sets every enabled row checkbox to the state of the select-all box, so rows locked during
	 * rendering are never checked this way.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List<Row> listRows = gridSearchResult.getRows().getChildren();
		int rows = listRows.size();
		boolean state = chkSelectAll.isChecked();
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			if (!chk.isDisabled()) {
				chk.setChecked(state);
			}
		}

	}

	/**
	 * Starts from a copy of the incoming creation arguments, so keys such as "invAcc" reach the
	 * confirmation page unchanged.
	 */
	public Map<String, Object> getArgs() throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();

		args.putAll(arg);
		
		args.put("investmentAccountTo", investmentAccountTo);
		args.put("transferDate", dtbTransferDate.getValue());
		// The value is the calculation code that doAfterCompose assigned to the selected radio.
		args.put("assetTransferCalculation", rgrAssetTransferCalculation
				.getSelectedItem().getValue());

		// id counts rows, so a checked row at position id maps to assetTransferBalances.get(id).
		// The remarks are written onto those same list objects.
		int id = 0;
		List<Row> rows = gridSearchResult.getRows().getChildren();
		List<AssetTransferBalance> selectedAssetTransferBalances = new ArrayList<AssetTransferBalance>();
		for (Row row : rows) {
			Checkbox chk = (Checkbox) row.getFirstChild();
			Textbox txtbox = (Textbox) row.getLastChild();

			if (chk.isChecked()) {
				AssetTransferBalance assetTransferBalance = assetTransferBalances
						.get(id);
				assetTransferBalance.setRemarks(txtbox.getValue());
				selectedAssetTransferBalances.add(assetTransferBalance);
			}
			id++;
		}
		args.put("assetTransferBalances", selectedAssetTransferBalances);
		
		args.put("modelListTrxDocs", modelListTrxDoc);
		args.put("transactionDocuments", transactionDocuments);
		
		// Checklist rows are flattened into numbered keys. With two documents the keys are
		// lookupvalue0, txtbox0, lookupvalue1 and txtbox1.
		List<Row> rowsTrx = gridTransactionDocuments.getRows().getChildren();
		id = 0;
		for (Row row : rowsTrx) {
			Checkbox chk = (Checkbox) row.getFirstChild();
			Textbox txtbox = (Textbox) row.getLastChild();

			args.put("lookupvalue" + id, chk.getLabel());
			args.put("txtbox" + id++, txtbox.getValue());
		}
		
		return args;
	}

	/**
	 * A null or empty account number is ignored, which keeps any earlier selection and text.
	 */
	public void doAfterSelectInvAcctNo(InvestmentAccountExt inv)
			throws DraritorException {
		if (inv.getInvAccountNo() == null || inv.getInvAccountNo().equals("")) {
			return;
		} else {
			txtInvestmentAccount.setValue(inv.getInvAccountNo());
			investmentAccountTo = inv;
		}

	}

	/**
	 * Runs four checks in order: a destination account is entered, every checklist row is
	 * complete, at least one balance is checked, and no checked product is past its daily cut-off.
	 * Earlier failures still let later checks run and show their labels, except that the cut-off
	 * check returns at once.
	 */
	public boolean doValidate() throws DraritorException {
		boolean isValid = true;
		if (ComponentValidation.isEmptyTextbox(txtInvestmentAccount,
				errInvestmentAccountEmpty)) {
			isValid = false;
		}
		
		List<Row> rows = gridTransactionDocuments.getRows().getChildren();

		// every checklist document must be checked and given a document number
		for (Row row : rows) {

			Checkbox checkbox = (Checkbox) row.getFirstChild();
			Textbox textbox = (Textbox) row.getLastChild();

			// Stops at the first incomplete row, so the error label is hidden only while all rows
			// so far passed. An empty checklist leaves the label untouched and adds no failure.
			if (!checkbox.isChecked() || textbox.getValue().isEmpty()) {
				isValid = false;
				errTrxDocuments.setVisible(true);
				break;
			}
			errTrxDocuments.setVisible(false);
		}

		int count = 0;
		// read data from grid
		List<Row> searchRows = gridSearchResult.getRows().getChildren();
		for (Row row : searchRows) {
			Checkbox chk = (Checkbox) row.getFirstChild();

			if (chk.isChecked()) {
				count++;
			}
		}

		// Zero checked rows fails validation. The only other way to get zero is when every row is
		// locked.
		if (count <= 0) {
			isValid = false;
			errSelectedProductEmpty.setVisible(true);
		}

		// id follows row position, so each checked row finds its balance at the same index in
		// assetTransferBalances.
		int id = 0;

		for (Row row : searchRows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();

			if (checkbox.isChecked()) {

				Date cutOff = null;
				Product utProd = null;

				AssetTransferBalance assetTransferBalance = assetTransferBalances
						.get(id);

				UUID productId = assetTransferBalance.getProductId();
				// A balance whose product detail comes back null skips the cut-off check.
				utProd = utProductEngine.loadProductDetail(productId);

				if (utProd != null) {
					cutOff = utProd.getDailyCutOffTime();
					// This compares against the time the window was composed. The first product
					// found past cut-off shows the label and ends validation at once.
					if (DateUtil.isAfterTime(cutOff, today)) {
						isValid = false;
						errOverCutOff.setVisible(true);
						return isValid;
					}
				}

			}

			id++;
		}

		return isValid;

	}
}
