/*
 * Shows the uploaded stamp duty fee rows passed in under the "listTransaction" arg in a
 * confirmation grid, then submits them as settlement records when the user confirms.
 * doAfterCompose registers this window with the parent batch window and binds the list to the
 * grid. The row renderer looks up each row's settlement account through the engine and shows it,
 * or "-" when none is found. doSubmit reads the same list again and repeats the same account
 * lookup for each row, so each submitted account id comes from the same branches as the displayed
 * one. Back returns to the parent's detail window, and confirm moves on to a notify page.
 */
package draritor.avantrade.ut.web.stampdutyfeesettlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.model.constant.StampDutyFeeSettlementStatus;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.OrderStampDutyFee;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlement;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.StampDutyFeeSettlementEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class StampDutyFeeSettlementConfirmComposer extends CommonGridComposer{

	private static final long serialVersionUID = -7099526722739237979L;

	private Window winUTStampDutyFeeSettementConfirm;
	private AbstractMainWindowBatch parent;
	
	private static final Logger log = Logger.getLogger(StampDutyFeeSettlementConfirmComposer.class);
	
	/**
	 * Running row number for the first column. It is set to 1 in doAfterCompose and goes up by one
	 * on each render call.
	 */
	private int no;
	
	 
	/**
	 * Formats the date column for display. Inside the renderer, a local yyyyMMdd formatter of the
	 * same name hides this field after the date cell has been written.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The hosting window's parent must be an AbstractMainWindowBatch or this cast throws.
		// Registering the confirm window lets the parent keep a reference to it.
		parent = (AbstractMainWindowBatch) winUTStampDutyFeeSettementConfirm.getParent();
		parent.setWinConfirm(winUTStampDutyFeeSettementConfirm);
		no =1;
		//Get data from arg
		List<StampDutyFeeUpload> transactions = (List<StampDutyFeeUpload>) arg.get("listTransaction");
		
		// doSubmit reads this same arg list again, so the grid and the submitted order cover the
		// same rows.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	public void onClick$btnBack(Event e){
		// Goes back to the detail window kept by the parent, leaving this confirm window.
		backTo(parent.getWinDetail(), winUTStampDutyFeeSettementConfirm);
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1846345736814350573L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (StampDutyFeeUpload)data);
			}
			
			// Writes cells in this order: number, trade date, SID, IFUA no, transaction type, fund
			// name, settlement account, fee and status. If the type code matches none of the four
			// known codes, no type label is added and the row has one cell fewer.
			private void renderDataRow(Row row, StampDutyFeeUpload sdfUpload) throws DraritorException {
				// The engine is fetched from the application context on every row render.
				StampDutyFeeSettlementEngine sdfEngine = (StampDutyFeeSettlementEngine)ContextHelper.
						getApplicationContext().getBean("StampDutyFeeSettlementEngine");

 				new Label(no++ +"").setParent(row);
				new Label(sdf.format(sdfUpload.getSdfTrxDate())).setParent(row);
				new Label(sdfUpload.getSdfSid()).setParent(row);
				new Label(sdfUpload.getSdfIfuaNo()).setParent(row);
				short trxType = sdfUpload.getSdfTrxType();
				if(trxType == TrxType.REDEMPTION.getCode()){
					new Label(TrxType.REDEMPTION.getDescription()).setParent(row);
				}
				else if (trxType == TrxType.SUBSCRIPTION.getCode())
				{
					new Label(TrxType.SUBSCRIPTION.getDescription()).setParent(row);
				}
				else if (trxType == TrxType.SWITCHING_IN.getCode())
				{
					// Both switching types add a suffix, "-in" or "-out", to the description so
					// the two directions can be told apart.
					new Label(TrxType.SWITCHING_IN.getDescription()+"-in").setParent(row);
				}
				else if (trxType == TrxType.SWITCHING_OUT.getCode())
				{
					new Label(TrxType.SWITCHING_OUT.getDescription()+"-out").setParent(row);
				}
				new Label(sdfUpload.getSdfFundName()).setParent(row);
				
				String stlAccountNo = "";
				// This local formatter hides the field formatter. The lookups below expect the
				// trade date as a yyyyMMdd string.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); 
				String trxDateAfterFormat = sdf.format(sdfUpload.getSdfTrxDate());
				
				ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
				// The fund code is used as the issuer code. A null product skips every lookup, so
				// the map stays empty and the account cell shows "-".
				Product prd = productEngine.loadProductDetailByIssuerCode(sdfUpload.getSdfFundCode());
				Map<String, Object> map = new HashMap<String, Object>();
				
				
				// For a USD product, only the USD-validate query by SID is used. Otherwise
				// subscriptions and redemptions use one query and every other type uses the
				// switching query, both keyed on SID, fund code, date, amount, type and IFUA. If
				// either gives a null or empty stlAccountNo, the USD-validate query is tried as a
				// fallback.
				if(prd != null){
					if("USD".equals(prd.getCurrency())){
						map = sdfEngine.selectSettlementAccountForSwitchingUSDValidate(sdfUpload.getSdfSid());
					}else{
						if(trxType==TrxType.REDEMPTION.getCode() || trxType==TrxType.SUBSCRIPTION.getCode()){
							map = sdfEngine.selectSettlementAccountForSubsRedemp(sdfUpload.getSdfSid(), sdfUpload.getSdfFundCode(), trxDateAfterFormat, sdfUpload.getSdfTrxAmount().toString(), String.valueOf(sdfUpload.getSdfTrxType()), sdfUpload.getSdfIfuaNo());
							
							if((((String) map.get("stlAccountNo"))==null) || "".equals((String) map.get("stlAccountNo"))){
								map = sdfEngine.selectSettlementAccountForSwitchingUSDValidate(sdfUpload.getSdfSid());
							}
						}else{
							map = sdfEngine.selectSettlementAccountForSwitching(sdfUpload.getSdfSid(), sdfUpload.getSdfFundCode()
									, trxDateAfterFormat, sdfUpload.getSdfTrxAmount().toString(),String.valueOf(sdfUpload.getSdfTrxType()), sdfUpload.getSdfIfuaNo());
							
							if((((String) map.get("stlAccountNo"))==null) || "".equals((String) map.get("stlAccountNo"))){
								map = sdfEngine.selectSettlementAccountForSwitchingUSDValidate(sdfUpload.getSdfSid());
							}
						}
					}
				}
				
				// A null and an empty account number are both shown as "-".
				if((((String) map.get("stlAccountNo"))!=null) && !"".equals((String) map.get("stlAccountNo"))){
					new Label((String) map.get("stlAccountNo")).setParent(row);
				}else{
					new Label("-").setParent(row);
				}

				
				new Label(sdfUpload.getStampDutyFee().toString()).setParent(row);	
				// Rejected is the only status that gets its own label. Every other status, whether
				// uploaded or not, shows the UPLOADED label.
				if (sdfUpload.getSettlementStatus()!=StampDutyFeeSettlementStatus.UPLOADED.getCode())
				{
					if(sdfUpload.getSettlementStatus()==StampDutyFeeSettlementStatus.Rejected.getCode())
					{
						new Label(StampDutyFeeSettlementStatus.Rejected.getLabel()).setParent(row);
					}
					else
					{
						new Label(StampDutyFeeSettlementStatus.UPLOADED.getLabel()).setParent(row);	
					}
				}
				else
				{
					new Label(StampDutyFeeSettlementStatus.UPLOADED.getLabel()).setParent(row);	
				}
			}

		};
	}

	
	/**
	 * The notify page receives the create page and a success or failure message. If submitting
	 * throws, no navigation happens and the failure message shows in a message box.
	 */
	public void onClick$btnConfirm(Event e){
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.stampdutyfee.settlement.submitnotify"));
		try {
			log.debug("click button confirm settle stamp duty");
			
			returnCode = doSubmit();
			// An error return code still goes on to the notify page, with the failure message.
			// Only an exception keeps the user on this window and shows the error dialog.
			if(!returnCode.isError()){
				args.put("Notification", CommonFns.getLabel("msg.ut.utsettlementstampdutyfee.confirm.success"));			
			} else {
				args.put("Notification", CommonFns.getLabel("msg.ut.utsettlementstampdutyfee.confirm.failed"));
				log.debug("data failed insert");
			}	
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTStampDutyFeeSettementConfirm);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			showErrorDialog(CommonFns.getLabel("msg.ut.utsettlementstampdutyfee.confirm.failed"));
		}
	}
	/**
	 * Builds one StampDutyFeeSettlement for each uploaded row and submits them as a single order
	 * under CREATE_UT_STAMP_DUTY_FEE_SETTLEMENT. It returns the engine's ReturnCode unchanged.
	 */
	private ReturnCode doSubmit() throws DraritorException{
		StampDutyFeeSettlementEngine sdfEngine = (StampDutyFeeSettlementEngine) ContextHelper.getApplicationContext().getBean("StampDutyFeeSettlementEngine");
		//Terima data dari param
		List<StampDutyFeeUpload> transactions = (List<StampDutyFeeUpload>) arg.get("listTransaction");
		
		List<StampDutyFeeSettlement> listsdfSettlement = new ArrayList<StampDutyFeeSettlement>();
		for (StampDutyFeeUpload sdfUpload : transactions) {
			StampDutyFeeSettlement sdfSettlement = new StampDutyFeeSettlement();
			// Each record gets a new random settlement id and carries over the upload's sdfId.
			sdfSettlement.setSdfSettlementId(UUID.randomUUID());
			sdfSettlement.setSdfId(sdfUpload.getSdfId());
			// New settlements start with the Inactive code from the shared Status constants.
			sdfSettlement.setSdfSettlementStatus(Status.Inactive.getCode());
			String stlAccountNo = "";
			Map <String, Object> map = new HashMap<String,Object>();
			ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); 
			String trxDateAfterFormat = sdf.format(sdfUpload.getSdfTrxDate());
			Product prd = productEngine.loadProductDetailByIssuerCode(sdfUpload.getSdfFundCode());
			short trxType = sdfUpload.getSdfTrxType();
										
			// Uses the same branch order and fallback as the renderer, so the account chosen here
			// matches the one shown in the grid for the same row.
			if(prd != null){
					if("USD".equals(prd.getCurrency())){
						map = sdfEngine.selectSettlementAccountForSwitchingUSDValidate(sdfUpload.getSdfSid());
					}else{
						if(trxType==TrxType.REDEMPTION.getCode() || trxType==TrxType.SUBSCRIPTION.getCode()){
							map = sdfEngine.selectSettlementAccountForSubsRedemp(sdfUpload.getSdfSid(), sdfUpload.getSdfFundCode(), trxDateAfterFormat, sdfUpload.getSdfTrxAmount().toString(), String.valueOf(sdfUpload.getSdfTrxType()), sdfUpload.getSdfIfuaNo());
							
							if((((String) map.get("stlAccountNo"))==null) || "".equals((String) map.get("stlAccountNo"))){
								map = sdfEngine.selectSettlementAccountForSwitchingUSDValidate(sdfUpload.getSdfSid());
							}
						}else{
							map = sdfEngine.selectSettlementAccountForSwitching(sdfUpload.getSdfSid(), sdfUpload.getSdfFundCode(), trxDateAfterFormat, sdfUpload.getSdfTrxAmount().toString(),String.valueOf(sdfUpload.getSdfTrxType()), sdfUpload.getSdfIfuaNo());
							
							if((((String) map.get("stlAccountNo"))==null) || "".equals((String) map.get("stlAccountNo"))){
								map = sdfEngine.selectSettlementAccountForSwitchingUSDValidate(sdfUpload.getSdfSid());
							}
						}
					}
				}
									
			// The settlement account id is set only when a lookup returns one. Otherwise it is
			// left unset on the record.
			if(map.get("stlAccountId")!=null){
				sdfSettlement.setStlAccountId((UUID) map.get("stlAccountId"));
			}

			// A new batch id is generated inside the loop, so every record gets its own batch id.
			sdfSettlement.setSdfBatchId(UUID.randomUUID());					
			listsdfSettlement.add(sdfSettlement);
		}
		// All records go to the engine in one order and one call. An empty arg list still submits
		// an order with no records.
		OrderStampDutyFee order = new OrderStampDutyFee();
		order.setTransactionsStampDutyFee(listsdfSettlement);
		return sdfEngine.submitStampDutyFee(TransactionType.CREATE_UT_STAMP_DUTY_FEE_SETTLEMENT,order);
	}
}
