/*
 * Shows the adjustments handed over from the previous window in a read-only grid and, on submit,
 * wraps them into one adjustment order for the adjustment engine. doAfterCompose reads the list,
 * the adjustment date and appType from arg, binds the grid and picks which of the branch or
 * selling-agent rows to show. The row renderer formats each adjustment using its product's unit
 * decimals. onClick$btnSubmit calls doSubmitAdjustment, which builds the order from further arg
 * entries, then either navigates to the notification page or shows the returned error in
 * errNotePendingApproval.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.OrderAdjustment;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.AdjustmentEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class AdjustmentConfirmComposer extends CommonGridComposer{
	
	private static final long serialVersionUID = -8033483418952643392L;

	private Window winAdjustmentConfirm;
	
	private AbstractMainWindowTransaction parent;
	
	private static final Logger log = LogManager.getLogger(AdjustmentConfirmComposer.class);
	
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	
	/**
	 * Running row number for the grid; doAfterCompose sets it to 1 and the renderer increments it
	 * once per rendered row.
	 */
	private int no;

	
	private ListModelList adjustmentModelList;

	private Row rowBranchName;
	
	private Row rowSellingAgent;
	
	private short appType;
	
	private Label lblAdjustmentDate;
	
	private Label errNotePendingApproval;
	
	/**
	 * Order number set by doSubmitAdjustment and read by onClick$btnSubmit for the success
	 * message, so it only holds a value after a submit.
	 */
	private String trxNoOrder;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception { 
		super.doAfterCompose(comp);
		
		// The window must sit directly inside an AbstractMainWindowTransaction, otherwise this
		// cast throws ClassCastException.
		parent = (AbstractMainWindowTransaction) winAdjustmentConfirm.getParent();
		
		parent.setWinTransaction(winAdjustmentConfirm);
		
		// The same list objects are later changed in place by doSubmitAdjustment, so the grid and
		// the submitted order share them.
		List<Adjustment> listAdjs = (List<Adjustment>) arg.get("listAdjustment");
		
		adjustmentModelList = new ListModelList(listAdjs);
		
		gridResult.setModel(adjustmentModelList);
		
		gridResult.setRowRenderer(createGridRowRenderer());
		
		no = 1;
			
		Date adjsDate = (Date) arg.get("AdjusmentDateDetail");
		
		lblAdjustmentDate.setValue(sdf.format(adjsDate));
	
		// Unboxing throws NullPointerException if arg has no "appType"; values other than the two
		// checked codes leave both rows at their declared visibility.
		appType = (Short) arg.get("appType");
		
		if(appType== ApplicationType.SELLINGAGENT.getCode())
		{
			rowBranchName.setVisible(true);
			rowSellingAgent.setVisible(false);
		}else if(appType== ApplicationType.CUSTODIAN.getCode()){
			
			rowBranchName.setVisible(false);
			rowSellingAgent.setVisible(true);
		
		}
	
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -5804480962527770012L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Adjustment)data);
			}
			
			private void renderDataRow(Row row, Adjustment adjustment) throws DraritorException{
				
				// The engine and product are looked up once for every rendered row.
				TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				
				UUID productId = adjustment.getProductId();
				Product product = transactionEngine.getProductById(productId);
				
				// unit pattern uses as many decimal places as the product defines
				StringBuilder formatUnit = new StringBuilder("#,##0");
												
				// Builds the pattern from the product's unit decimals, e.g. 2 gives "#,##0.00", so
				// 1234.5 shows as "1,234.50", while 0 keeps "#,##0".
				if (product.getUnitDecimal().shortValue() > 0) {
					formatUnit.append(".");
					for (int i = 0; i < product.getUnitDecimal().shortValue(); i++) {
						formatUnit.append("0");
					}
				}
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
				
				
				new Label(no++ + "").setParent(row);
				new Label(adjustment.getProductCategory()).setParent(row);
				new Label(adjustment.getProductName()).setParent(row);
				new Label(adjustment.getCurrency()).setParent(row);
				new Label(numberFormatInteger.format(adjustment.getCurrentUnit())).setParent(row);
				new Label(sdf.format(adjustment.getBalanceDate())).setParent(row);
				// The stored adjustment type code is turned into its display label through
				// AdjustmentType.getType.
				new Label(AdjustmentType.getType(adjustment.getAdjustmentType().shortValue()).getLabel()).setParent(row);
				// Unlike the current unit, the adjustment unit is shown with plain toString and
				// not the product pattern.
				new Label(adjustment.getAdjustmentUnit().toString()).setParent(row);
			    new Label(adjustment.getRemark()).setParent(row);
			    
			}
		};
	}

	public void onClick$btnBack(Event e){
		backTo(parent.getWinConfirm(), winAdjustmentConfirm);

	} 
	
	
	public void onClick$btnSubmit(Event e) throws DraritorException{
		
		// Stays at this value only if doSubmitAdjustment throws; the catch below then just logs,
		// so neither navigation nor the error label happens.
		ReturnCode returnCode =  ReturnCode.DATA_FAILED_UPDATE;
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.Adjustment.notify"));
		
		try {
			
			log.debug("click button confirm subs settlement");
			
			returnCode = doSubmitAdjustment();
			
			if(!returnCode.isError()){
			
				// The success message gets two parameters, the word "Adjustment" and the order
				// number stored by doSubmitAdjustment.
				args.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {"Adjustment", trxNoOrder }));
				
				navigateTo(ResourceHelper.getUtResource("zul.AdjustmentNotify"), args, winAdjustmentConfirm);
			
				log.debug("doAdjustment success");
				
			}else{
				// On an error code the user stays on this window and the code's message is shown.
				errNotePendingApproval.setVisible(true);
				errNotePendingApproval.setValue(MessageHelper.getMessage(returnCode));
				
				log.debug("doAdjustment failed");
			}
			
			
		} catch (Exception ex) {
			log.error(ex.getMessage(),ex);
			
		}
		
	}
	
	
	private ReturnCode doSubmitAdjustment() throws DraritorException, ParseException{
		
		AdjustmentEngine adjustmentEngine = (AdjustmentEngine) ContextHelper.getApplicationContext().getBean("AdjustmentEngine");
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		List<Adjustment>adjustment = new ArrayList<Adjustment>();
		List<Adjustment>temp = (List<Adjustment>) arg.get("listAdjustment");
			
		// The order number is generated from the ADJUSTMENT_UP code before the loop and is kept in
		// trxNoOrder for the message.
		trxNoOrder = refNoGen.generateOrderNo(TrxType.ADJUSTMENT_UP.getCode());
			
		// Each adjustment gets a fresh random id and the header date; a second submit assigns new
		// ids to the same objects.
		for(Adjustment adjs : temp){
			
			adjs.setAdjustmentId(UUID.randomUUID());		
			adjs.setAdjustmentDate((Date) arg.get("AdjusmentDateDetail"));		
			adjustment.add(adjs);
		}
	
		
		OrderAdjustment orderAdjustment = new OrderAdjustment();
		orderAdjustment.setAdjustment(adjustment);
		
		orderAdjustment.setOrderAdjustmentID(UUID.randomUUID());		
		// These entries are converted with toString, so a missing key throws NullPointerException,
		// whereas SellingAgentName is checked for null below.
		orderAdjustment.setInvAccountNo(arg.get("lblInvestmentAccountNoDetail").toString());		
		orderAdjustment.setCustomerCIF(arg.get("lblCustomerCIFDetail").toString());		
		orderAdjustment.setCustomerName(arg.get("lblCustomerNameDetail").toString());	
		orderAdjustment.setAdjustmentDate((Date) arg.get("AdjusmentDateDetail"));		
		
		orderAdjustment.setBranchName(arg.get("branchNameDetail").toString());
		orderAdjustment.setSellingAgentID((UUID)arg.get("SellingAgentID"));
		
		if(arg.get("SellingAgentName") != null){
			orderAdjustment.setSellingAgentName(arg.get("SellingAgentName").toString());
		}
		
		orderAdjustment.setCustomerID((UUID) arg.get("customerIDDetail"));
		orderAdjustment.setBranchID((UUID)arg.get("branchID"));
		orderAdjustment.setAppType(appType);
		orderAdjustment.setTrxOrderNo(trxNoOrder);
		
		orderAdjustment.setSalesID((UUID) arg.get("salesId"));
		orderAdjustment.setSalesBranchID((UUID) arg.get("salesBranchId"));

		// The engine's return code decides whether onClick$btnSubmit navigates or shows an error.
		return adjustmentEngine.submitAdjustment(TransactionType.CREATE_UT_ADJUSTMENT,orderAdjustment);
	}
	
	
	
}
