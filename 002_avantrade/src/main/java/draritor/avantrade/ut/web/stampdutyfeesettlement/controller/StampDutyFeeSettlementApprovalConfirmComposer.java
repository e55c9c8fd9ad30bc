/*
 * Shows the stamp duty fee settlements picked for approval in a confirmation grid. On confirm, it
 * sends them to the settlement engine to be authorized or rejected, then opens a notification
 * page. doAfterCompose reads the "listTransaction" list and the "action" text from the window
 * arguments, hands this window to the enclosing main window and binds the list to the grid. Each
 * row fetches its upload detail from the engine while it renders. doAuthorize and doReject each
 * rebuild an order from that same argument list.
 */
package draritor.avantrade.ut.web.stampdutyfeesettlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.OrderStampDutyFee;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlement;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;
import draritor.avantrade.ut.model.engine.StampDutyFeeSettlementEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class StampDutyFeeSettlementApprovalConfirmComposer extends CommonGridComposer {
	private static final long serialVersionUID = 7594294191161617323L;
	private Window winStampdutyFeeSettlementApprovalConfirmation;
	private AbstractMainWindowAuthorizeAndSettle parent;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final Logger log = Logger.getLogger(StampDutyFeeSettlementApprovalConfirmComposer.class);
	private final String UT = "ut";
	private int no;
	/**
	 * Starts empty, so until doAfterCompose sets it from the arguments, neither branch of the
	 * confirm handler runs.
	 */
	private String ACTION = "";
	private final String REJECT = "reject";
	private final String AUTHORIZE = "authorize";

	private Label errCommonError;
	private Label lblTransactionDate;
	private Label lblNumberOfTransaction;

	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The confirmation window must sit directly inside a window whose composer is an
		// AbstractMainWindowAuthorizeAndSettle, or this cast throws ClassCastException.
		parent = (AbstractMainWindowAuthorizeAndSettle) winStampdutyFeeSettlementApprovalConfirmation
				.getParent();
		// Passes this window to the main window as its confirm step, which the main window then
		// holds through setWinPerConfirm.
		parent.setWinPerConfirm(winStampdutyFeeSettlementApprovalConfirmation);
		no = 1;
		// The caller must put a List of StampDutyFeeSettlement under "listTransaction".
		// doAuthorize and doReject read the same argument again, so the grid and the submitted
		// order hold the same items.
		List<StampDutyFeeSettlement> transactions = (List<StampDutyFeeSettlement>) arg.get("listTransaction");
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		// The "action" argument must be present, or toString throws NullPointerException. Only
		// "authorize" and "reject" make the confirm button do anything.
		ACTION = arg.get("action").toString();

	}

	public void onClick$btnBack(Event e) {
		// Goes back to the parent's detail window, leaving this confirmation window.
		backTo(parent.getWinDetail(), winStampdutyFeeSettlementApprovalConfirmation);
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7740427479400873517L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (StampDutyFeeSettlement)data);				
			}			
			private void renderDataRow(Row row, StampDutyFeeSettlement sdfSettlment) throws DraritorException {
				// The engine is looked up and queried once for every rendered row, so a grid of N
				// settlements makes N detail lookups.
				StampDutyFeeSettlementEngine sdfEngine = (StampDutyFeeSettlementEngine)ContextHelper.getApplicationContext().getBean("StampDutyFeeSettlementEngine");
				StampDutyFeeUpload sdfUpload = new StampDutyFeeUpload();
				sdfUpload = sdfEngine.selectStampDutyFeeDetailApproval(sdfSettlment.getSdfId());
				// When the engine finds no upload for the id, no cells are added and the row stays
				// empty instead of failing.
				if ( sdfUpload != null){					
					new Label(sdf.format(sdfUpload.getSdfTrxDate())).setParent(row);
					new Label(sdfUpload.getSdfSid()).setParent(row);
					new Label(sdfUpload.getSdfIfuaNo()).setParent(row);
					short trxType = sdfUpload.getSdfTrxType();
					// Switching codes get "-in" or "-out" added to the description. A code
					// matching none of the four types adds no label, so that row has one cell
					// fewer.
					if (trxType == TrxType.REDEMPTION.getCode()){
						new Label(TrxType.REDEMPTION.getDescription()).setParent(row);
					}else if (trxType == TrxType.SUBSCRIPTION.getCode()){
						new Label(TrxType.SUBSCRIPTION.getDescription()).setParent(row);
					}else if (trxType == TrxType.SWITCHING_IN.getCode()){
						new Label(TrxType.SWITCHING_IN.getDescription()+"-in").setParent(row);
					}else if (trxType == TrxType.SWITCHING_OUT.getCode()){
						new Label(TrxType.SWITCHING_OUT.getDescription()+"-out").setParent(row);
					}
					new Label(sdfUpload.getSdfFundName()).setParent(row);
					// A null or empty settlement account is shown as "-", so the column is never
					// blank.
					if((sdfUpload.getStlAccountNo() == null) || sdfUpload.getStlAccountNo().isEmpty()){
						new Label("-").setParent(row);
					}else{
						new Label(sdfUpload.getStlAccountNo()).setParent(row);
					}
					new Label(sdfUpload.getStampDutyFee().toString()).setParent(row);
					// Only the Active status code reads "Settled". Every other status reads "Not
					// Settled".
					if (sdfUpload.getStatus() == Status.Active.getCode()){
						new Label("Settled").setParent(row);
					}else{
						new Label("Not Settled").setParent(row);
					}
					// The note comes from the settlement passed in, not from the upload looked up
					// above.
					new Label(sdfSettlment.getNote()).setParent(row);
				}
			}			
		};
	}


	/**
	 * Both branches send the same "zul" and "title" arguments and pick the notification text from
	 * the engine's return code. Since ACTION holds a single value, at most one branch runs. An
	 * exception is logged and rethrown, so no navigation happens when the engine throws.
	 */
	public void onClick$btnConfirm(Event e) throws Exception {
		ReturnCode returnCode=null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.stampdutyfee.settlement.approvaltitle"));
		if (ACTION.equals(AUTHORIZE)) {
			try {					
				log.debug("click button confirm authorize");
				returnCode = doAuthorize();	
				if (!returnCode.isError()){						
					args.put("Notification", CommonFns.getLabel("lbl.ut.utsettlementstampdutyfee.approval.success"));					
				}else{
					args.put("Notification",CommonFns.getLabel("msg.ut.settlement.detailchecked.notcomplete"));
				}				
				// The notification page path comes from the "zul.Notify" key of the "ut" resource
				// bundle.
				navigateTo(ResourceBundle.getBundle(UT).getString("zul.Notify"),args, winStampdutyFeeSettlementApprovalConfirmation);										
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				throw ex;
			}	
		}
		if (ACTION.equals(REJECT)) {
			try {					
				log.debug("click button confirm reject");
				returnCode = doReject();
				if (!returnCode.isError()){						
					args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailrejected"));					
				}else{
					args.put("Notification",CommonFns.getLabel("msg.ut.settlement.detailrejected.notcomplete"));
				}				
				navigateTo(ResourceBundle.getBundle(UT).getString("zul.Notify"),args, winStampdutyFeeSettlementApprovalConfirmation);										
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				throw ex;
			}	
		}		
	}	
	
	@SuppressWarnings("unchecked")
	private ReturnCode doAuthorize() throws DraritorException{
		StampDutyFeeSettlementEngine sdfEngine = (StampDutyFeeSettlementEngine)ContextHelper.getApplicationContext().getBean("StampDutyFeeSettlementEngine");
		List<StampDutyFeeSettlement> transactions = (List<StampDutyFeeSettlement>) arg.get("listTransaction");
		OrderStampDutyFee order = new OrderStampDutyFee();
		order.setTransactionsStampDutyFee(transactions);
		return sdfEngine.authorizeTransaction(TransactionType.CREATE_UT_STAMP_DUTY_FEE_SETTLEMENT, order);
	}
	
	@SuppressWarnings("unchecked")
	private ReturnCode doReject() throws DraritorException{
		StampDutyFeeSettlementEngine sdfEngine = (StampDutyFeeSettlementEngine)ContextHelper.getApplicationContext().getBean("StampDutyFeeSettlementEngine");
		List<StampDutyFeeSettlement> transactions = (List<StampDutyFeeSettlement>) arg.get("listTransaction");
		OrderStampDutyFee order = new OrderStampDutyFee();
		order.setTransactionsStampDutyFee(transactions);
		ReturnCode result = sdfEngine.rejectTransaction(TransactionType.CREATE_UT_STAMP_DUTY_FEE_SETTLEMENT, order);
		if (result.isError()){
			return result;
		}
		return result;
	}
	
}
