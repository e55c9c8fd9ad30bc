/*
 * Shows one pending asset transfer for review and carries out the reviewer's approve or reject
 * decision. Composition reads the order from the page arguments and fills the header labels,
 * transfer date and price-type radio from the order's first transfer. It also fills two grids: one
 * balance row per transfer, and one row per transaction document of the first transfer. The
 * approve and reject buttons open a confirmation dialog whose map names the action.
 * confirmDialogDoYes then calls the transfer engine with the AVM_DATA argument and either moves to
 * the notification page or, for a failed rejection, shows an inline error.
 */
package draritor.avantrade.order.web.controller.transactionauthorization.assettransfer;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.order.model.constant.AssetTransferCalculation;
import draritor.avantrade.order.model.domain.AssetTransfer;
import draritor.avantrade.order.model.domain.AssetTransferBalance;
import draritor.avantrade.order.model.domain.OrderAssetTransfer;
import draritor.avantrade.order.model.domain.TransactionDocument;
import draritor.avantrade.order.model.engine.AssetTransferEngine;
import draritor.avantrade.order.model.util.NumberUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AssetTransferApprovalDetailComposer extends CommonComposer {
	private static final long serialVersionUID = -8174129024256108380L;

	private static final Logger logger = LogManager
			.getLogger(AssetTransferApprovalDetailComposer.class);

	private Window winAssetTransferApprovalDetail;

	private AbstractMainWindowApproval parent;

	/**
	 * Key and values of the map given to the confirmation dialog; confirmDialogDoYes reads this
	 * key back to pick the action.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	/**
	 * Module name substituted into error messages, whereas the success messages pass their own
	 * literal text.
	 */
	private static final String MODULE_NAME = "Asset Transfer";
	
	/**
	 * Order under review, read from the page arguments and reused by the reject call and by every
	 * message.
	 */
	private OrderAssetTransfer order;
	private AssetTransferEngine assetTransferEngine;
	
	private Label lblCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountName;
	private Label lblBranchCodeOrName;
	private Label lblinvestmentAccountTo;
	private DateboxRefined dtbTransferDate;
	private Radiogroup rgrAssetTransferCalculation;
	private Radio rdoLastNav;
	private Radio rdoAverageCost;
	
	private ListModelList modelList;
	private Grid gridSearchResult;
	private ListModelList modelListTrxDocs; 
	private Grid gridTransactionDocuments;
	
	private Label errRejectionNoteEmpty;
	private Textbox txtRejectionNote;
	private Label errCommonError;	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		logger.info("AssetTransferApprovalDetailComposer: doAfterCompose");
		
		// initialize dependency injection
		assetTransferEngine = (AssetTransferEngine) ContextHelper.getApplicationContext().getBean("AssetTransferEngine");
		
		parent = (AbstractMainWindowApproval) winAssetTransferApprovalDetail.getParent();
		// Registers this window as the parent's detail window; the back button later returns to
		// the window the parent holds as its summary.
		parent.setWinDetail(winAssetTransferApprovalDetail);
		
		// The caller must pass an order with at least one transfer, because all header fields come
		// from the first one.
		order = (OrderAssetTransfer) arg.get("order");
		AssetTransfer assetTransfer = order.getAssetTransfers().get(0);
	
		lblCIF.setValue(assetTransfer.getCifFrom());
		lblCustomerName.setValue(assetTransfer.getCustomerNameFrom());
		lblInvestmentAccountNo.setValue(assetTransfer.getInvestmentAccountFrom().getInvAccountNo());
		lblInvestmentAccountName.setValue(assetTransfer.getInvestmentAccountFrom().getInvAccountName());
		lblBranchCodeOrName.setValue(assetTransfer.getBranchCodeFrom());		
		lblinvestmentAccountTo.setValue(assetTransfer.getInvestmentAccountTo().getInvAccountNo());
		dtbTransferDate.setValue(assetTransfer.getAssetTransferDate());
		// The rejection note starts with a preset text, which is sent as the note unless the
		// reviewer changes it.
		txtRejectionNote.setValue("If Rejected, This action must be inputted again");
		
		Short navPriceType =  assetTransfer.getNavPriceType();
		// The price type code selects the matching radio; a code that matches neither leaves the
		// group without a selection.
		if(navPriceType.shortValue() == AssetTransferCalculation.LAST_NAV_PRICE.getValue()) {
			rgrAssetTransferCalculation.setSelectedItem(rdoLastNav);				
		} else if(navPriceType.shortValue() == AssetTransferCalculation.AVG_COST.getValue()) {
			rgrAssetTransferCalculation.setSelectedItem(rdoAverageCost);			
		}
		
		// populate asset transfer balances grid
		modelList = new ListModelList(this.populateAssetTransferBalances(order));
		gridSearchResult.setModel(modelList);
		gridSearchResult.setRowRenderer(getRowRenderer());
		
		//populate transaction documents
		modelListTrxDocs = new ListModelList(order.getAssetTransfers().get(0).getTransactionDocuments());
		// Documents are taken from the first transfer only, the same transfer that fills the
		// header.
		gridTransactionDocuments.setModel(modelListTrxDocs);
		gridTransactionDocuments.setRowRenderer(createTrxDocGridRowRenderer());
	}
	
	/*
	 * (non-Javadoc)
	 * @see draritor.avantrade.common.controller.CommonComposer#confirmDialogDoYes(java.util.Map)
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The action comes from the dialog's map, while AVM_DATA comes from the page arguments. If
		// AVM_DATA is null, or the action is neither value, nothing happens.
		final String action = (String) args.get(Action);
		AVMApplicationData avmData = (AVMApplicationData) arg.get("AVM_DATA");
		Map<String, Object> arguments = new HashMap<String, Object>();
		// Every notification carries the parent's create page path under the key zul.
		arguments.put("zul", parent.getCreateZul());		
		
		if(action.equals(Approve) && avmData != null) {
			arguments.put("title", CommonFns.getLabel("lbl.order.assettransfer.title.approvenotify"));
			
			try {
				// A non-error return code gives the approve-success text with the transaction
				// type's command description and the order number. An error code gives that code's
				// message with the module name and order number. A thrown DraritorException gives
				// the message for its code with no parameters.
				ReturnCode returnCode = assetTransferEngine.authorizeAssetTransfer(avmData);
				if (!returnCode.isError()) {
					arguments.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] {
									TransactionType.getCommandDescription(avmData.getTrxType()),
									"Asset Transfer",
									order.getOrderNo()}));
				} else {
					arguments.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {
									MODULE_NAME,
									this.order.getOrderNo()}));
				}
			} catch (DraritorException e) {
				arguments.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			}
			
			// Approval always ends on the notification page, whatever the outcome.
			this.navigateTo(ResourceHelper.getOrderResource("zul.notify"), arguments, winAssetTransferApprovalDetail);
			
		} else if(action.equals(Reject) && avmData != null) {
			arguments.put("title", CommonFns.getLabel("lbl.order.assettransfer.title.rejectnotify"));
			
			try {
				// The current text of the note box is sent as the rejection reason, together with
				// the order.
				ReturnCode returnCode = assetTransferEngine.rejectAssetTransfer(avmData, txtRejectionNote.getValue(), this.order);
				if (!returnCode.isError()) {
					arguments.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {
									TransactionType.getCommandDescription(avmData.getTrxType()),
									"Asset Transfer", 
									order.getOrderNo()}));
					// Only a successful rejection leaves the page; a failed one stays here so the
					// error is shown next to the form.
					this.navigateTo(ResourceHelper.getOrderResource("zul.notify"), arguments, winAssetTransferApprovalDetail);
				} else {
					// The error label is made visible, scrolled into view, and given the message
					// for the returned code with the module name and order number.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),
							new Object[] {
								MODULE_NAME,
								this.order.getOrderNo()}));
				}
			} catch (DraritorException e) {
				arguments.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
				// An exception is shown in the same inline way, using the exception's code with no
				// parameters.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[] {}));
			}
		}
	}
	
	public void onClick$btnBack(Event event) throws DraritorException {
		// Returns from this detail window to the parent's summary window.
		this.backTo(parent.getWinSummary(), winAssetTransferApprovalDetail);
	}
	
	/**
	 * Nothing is authorized here; the engine call happens only after the dialog is confirmed.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	public void onClick$btnReject(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();	
		map.put(Action, Reject);
		showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);	
	}
	
	/**
	 * Populate GridAssetTransferBalance
	 * @param order
	 * @return AssetTransferBalances
	 */
	List<AssetTransferBalance> populateAssetTransferBalances(OrderAssetTransfer order) {
		// Builds one balance per transfer in the order, copying fields one by one and storing the
		// transfer's module id as the type. An empty transfer list gives an empty grid.
		List<AssetTransferBalance> assetTransferBalances = new ArrayList<AssetTransferBalance>();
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
			assetTransferBalance.setType(assetTransfer.getModuleId());		
			assetTransferBalances.add(assetTransferBalance);
		}			
		return assetTransferBalances;
	}
	
	/**
	 * Get row renderer settings.
	 * 
	 * @return
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8395075369677399413L;
			
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AssetTransferBalance) data);
			}
			
			private void renderRow(Row row, AssetTransferBalance assetTransferBalance) throws DraritorException {				
				// Each row gets eight cells in a fixed order: product type, name, currency,
				// contract number, units, face value, outstanding accrued amount and remarks.
				new Label(assetTransferBalance.getProductType()).setParent(row);
				new Label(assetTransferBalance.getProductName()).setParent(row);
				new Label(assetTransferBalance.getCurrency()).setParent(row);
				
				/* Contract No */
				if (!StringUtil.isNullStr(assetTransferBalance.getContractNo())) {
					new Label(assetTransferBalance.getContractNo()).setParent(row);
				}else{
					// A missing contract number shows a dash. The numeric cells below do the same,
					// so every row keeps all eight cells.
					new Label("-").setParent(row);
				}
				/* Units */
				if (assetTransferBalance.getAvailableUnit() != null) {
					// Units, face value and outstanding amount are all formatted with the same
					// pattern.
					new Label(NumberUtil.decimalFormat("###,###.####", assetTransferBalance.getAvailableUnit())).setParent(row);
				}else{
					new Label("-").setParent(row);
				}
				/* Face Value */				
				if (assetTransferBalance.getFaceValue() != null) {
					new Label(NumberUtil.decimalFormat("###,###.####", assetTransferBalance.getFaceValue())).setParent(row);
				}else{
					new Label("-").setParent(row);
				}
				/*Total Outstanding Amount*/
				if (assetTransferBalance.getOutsAccrued() != null) {
					new Label(NumberUtil.decimalFormat("###,###.####", assetTransferBalance.getOutsAccrued())).setParent(row);
				}else{
					new Label("-").setParent(row);
				}
				// Remarks have no dash fallback and are passed through as they are.
				new Label(assetTransferBalance.getRemarks()).setParent(row);
				
			}
		};
	}

	/**
	 * Each transaction document row has two cells: the lookup value, then the document number.
	 */
	protected SerializableRowRenderer createTrxDocGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6654126880493799704L;
			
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
