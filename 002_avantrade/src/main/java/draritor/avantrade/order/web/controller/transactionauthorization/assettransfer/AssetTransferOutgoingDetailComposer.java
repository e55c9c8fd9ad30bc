/*
 * Shows read-only details of one outgoing asset-transfer order, which the summary screen passes
 * under the "order" argument. On compose it registers its window as the parent's detail window. It
 * fills the header labels, transfer date and calculation radio from the order's first transfer. It
 * turns every transfer into a balance row for the results grid, and fills the documents grid from
 * the first transfer's documents. The back button returns to the summary window that the parent
 * holds.
 */
package draritor.avantrade.order.web.controller.transactionauthorization.assettransfer;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.order.model.constant.AssetTransferCalculation;
import draritor.avantrade.order.model.domain.AssetTransfer;
import draritor.avantrade.order.model.domain.AssetTransferBalance;
import draritor.avantrade.order.model.domain.OrderAssetTransfer;
import draritor.avantrade.order.model.domain.TransactionDocument;
import draritor.avantrade.order.model.util.NumberUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class AssetTransferOutgoingDetailComposer extends CommonComposer {
	
	private static final long	serialVersionUID	= -7811225717620151207L;

	private static final Logger		logger					= LogManager.getLogger(AssetTransferOutgoingDetailComposer.class);
	
	private Window						winAssetTransferOutgoingDetail;
	
	private AbstractMainWindowApproval	parent;
	
	/**
	 * Set from the "order" argument that the summary screen's getArgs puts into the navigation
	 * arguments.
	 */
	private OrderAssetTransfer			order;
	
	private Label						lblCIF;
	
	private Label						lblCustomerName;
	
	private Label						lblInvestmentAccountNo;
	
	private Label						lblInvestmentAccountName;
	
	private Label						lblBranchCodeOrName;
	
	private Label						lblinvestmentAccountTo;
	
	private DateboxRefined				dtbTransferDate;
	
	private Radiogroup					rgrAssetTransferCalculation;
	
	private Radio						rdoLastNav;
	
	private Radio						rdoAverageCost;
	
	private ListModelList				modelList;
	
	private Grid						gridSearchResult;
	
	private ListModelList				modelListTrxDocs;
	
	private Grid						gridTransactionDocuments;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		logger.info("AssetTransferOutgoingDetailComposer: doAfterCompose");
		parent = (AbstractMainWindowApproval) winAssetTransferOutgoingDetail.getParent();
		parent.setWinDetail(winAssetTransferOutgoingDetail);
		// A missing "order" argument leaves this null and the next line fails.
		order = (OrderAssetTransfer) arg.get("order");
		
		// The header reflects only the first transfer, so the order must contain at least one.
		AssetTransfer assetTransfer = order.getAssetTransfers().get(0);

		lblCIF.setValue(assetTransfer.getCifFrom());
		lblCustomerName.setValue(assetTransfer.getCustomerNameFrom());
		lblInvestmentAccountNo.setValue(assetTransfer.getInvestmentAccountFrom().getInvAccountNo());
		lblInvestmentAccountName.setValue(assetTransfer.getInvestmentAccountFrom().getInvAccountName());
		lblBranchCodeOrName.setValue(assetTransfer.getBranchCodeFrom());
		lblinvestmentAccountTo.setValue(assetTransfer.getInvestmentAccountTo().getInvAccountNo());
		dtbTransferDate.setValue(assetTransfer.getAssetTransferDate());
		
		Short navPriceType = assetTransfer.getNavPriceType();
		// If the price type matches neither constant, no radio is selected and the group keeps its
		// default state.
		if (navPriceType == AssetTransferCalculation.LAST_NAV_PRICE.getValue()) {
			rgrAssetTransferCalculation.setSelectedItem(rdoLastNav);
		} else if (navPriceType == AssetTransferCalculation.AVG_COST.getValue()) {
			rgrAssetTransferCalculation.setSelectedItem(rdoAverageCost);
		}
		
		// One grid row per transfer in the order, built by populateAssetTransferBalances.
		modelList = new ListModelList(populateAssetTransferBalances(order));
		gridSearchResult.setModel(modelList);
		gridSearchResult.setRowRenderer(getRowRenderer());
		
		// Only the first transfer's documents are listed, even when the order holds several
		// transfers.
		modelListTrxDocs = new ListModelList(order.getAssetTransfers().get(0).getTransactionDocuments());
		gridTransactionDocuments.setModel(modelListTrxDocs);
		gridTransactionDocuments.setRowRenderer(createTrxDocGridRowRenderer());
	}
	
	public void onClick$btnBack(Event event) throws DraritorException {
		// Returns to the summary window that AssetTransferOutgoingComposer registered on the
		// shared parent.
		backTo(parent.getWinSummary(), winAssetTransferOutgoingDetail);
	}
	
	/**
	 * Copies each transfer's balance fields into a new AssetTransferBalance, keeping the order's
	 * sequence; an order with no transfers gives an empty list.
	 */
	List<AssetTransferBalance> populateAssetTransferBalances(OrderAssetTransfer order) {
		List<AssetTransferBalance> assetTransferBalances = new ArrayList<>();

		for (AssetTransfer assetTransfer : order.getAssetTransfers()) {
			AssetTransferBalance assetTransferBalance = new AssetTransferBalance();
			assetTransferBalance.setBalanceId(assetTransfer.getBalanceId());
			assetTransferBalance.setProductId(assetTransfer.getProductId());
			assetTransferBalance.setProductType(assetTransfer.getProductType());
			assetTransferBalance.setProductName(assetTransfer.getProductName());
			assetTransferBalance.setCurrency(assetTransfer.getCurrency());
			assetTransferBalance.setContractNo(assetTransfer.getContractNo());
			assetTransferBalance.setAvailableUnit(assetTransfer.getAvailableUnit());
			assetTransferBalance.setFaceValue(assetTransfer.getFaceValue());
			assetTransferBalance.setOutsAccrued(assetTransfer.getOutsAccrued());
			assetTransferBalance.setRemarks(assetTransfer.getRemarks());
			// The balance type is taken from the transfer's module id, not from its product type.
			assetTransferBalance.setType(assetTransfer.getModuleId());

			assetTransferBalances.add(assetTransferBalance);
		}

		return assetTransferBalances;
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8395075369677399413L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AssetTransferBalance) data);
			}

			private void renderRow(final Row row, final AssetTransferBalance assetTransferBalance)
					throws DraritorException {

				new Label(assetTransferBalance.getProductType()).setParent(row);
				new Label(assetTransferBalance.getProductName()).setParent(row);
				new Label(assetTransferBalance.getCurrency()).setParent(row);

				// Blank contract numbers and null numeric values show "-", so every row has the
				// same number of cells.
				if (!StringUtil.isNullStr(assetTransferBalance.getContractNo()))
					new Label(assetTransferBalance.getContractNo()).setParent(row);
				else
					new Label("-").setParent(row);

				if (assetTransferBalance.getAvailableUnit() != null)
					new Label(NumberUtil.decimalFormat("###,###.####", assetTransferBalance.getAvailableUnit()))
							.setParent(row);
				else
					new Label("-").setParent(row);

				if (assetTransferBalance.getFaceValue() != null)
					new Label(NumberUtil.decimalFormat("###,###.####", assetTransferBalance.getFaceValue()))
							.setParent(row);
				else
					new Label("-").setParent(row);

				if (assetTransferBalance.getOutsAccrued() != null)
					new Label(NumberUtil.decimalFormat("###,###.####", assetTransferBalance.getOutsAccrued()))
							.setParent(row);
				else
					new Label("-").setParent(row);

				// Remarks are shown as stored, with no "-" placeholder.
				new Label(assetTransferBalance.getRemarks()).setParent(row);
			}
		};
	}
	
	/**
	 * Each document row shows two cells, the lookup value followed by the document number.
	 */
	protected SerializableRowRenderer createTrxDocGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -6654126880493799704L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionDocument) data);
			}
			
			private void renderDataRow(Row row, TransactionDocument transactionDocs) throws DraritorException {
				new Label(transactionDocs.getLookupValue()).setParent(row);
				new Label(transactionDocs.getDocumentNo()).setParent(row);
			}
		};
	}
}
