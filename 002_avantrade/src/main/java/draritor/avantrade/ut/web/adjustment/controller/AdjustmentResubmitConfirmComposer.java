/*
 * Shows a confirmation page for resubmitting rejected adjustments and sends the edited rows back
 * for approval. doAfterCompose registers this window with the parent rejected-main window and
 * binds the "listAdjustment" argument to the grid. It also shows the "adjustmentDate" argument and
 * picks between the branch and selling-agent rows from the APPLICATION_TYPE system parameter. On
 * submit, the edited adjustments are merged into the OrderAdjustment deserialized from the
 * "AVMData" argument, and AdjustmentEngine.resubmitAdjustment receives the result. Success
 * navigates to the notify page; an error return code is shown in errNotePendingApproval. Back
 * returns to the parent's resubmit window.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.OrderAdjustment;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.AdjustmentEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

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

public class AdjustmentResubmitConfirmComposer extends CommonGridComposer{

	private static final long serialVersionUID = 1L;

	private Window winAdjustmentResubmitConfirm;
	
	private AbstractMainWindowRejected parent;
	
	private ListModelList adjustmentModelList;
		
    private static final Logger log = LogManager.getLogger(AdjustmentConfirmComposer.class);
    /**
     * Formats both the header date label and each row's balance date with the application date
     * pattern from FormatterUtil.
     */
    private SimpleDateFormat sdf= new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Label lblAdjustmentDate;
	/**
	 * Running row number for the grid's first column. It is set to 1 in doAfterCompose and
	 * incremented by each rendered row, so it belongs to the composer, not to a single render
	 * pass.
	 */
	private int no;
	private Row rowBranchName;
	private Row rowSellingAgent;
	private short appType;
	
	private Label errNotePendingApproval;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		//set parent before
        parent = (AbstractMainWindowRejected) winAdjustmentResubmitConfirm.getParent();
		parent.setWinConfirm(winAdjustmentResubmitConfirm);
	    
	    // The same list is read again in doResubmitSubmitAdjustment as the source of the edited
	    // values.
	    List<Adjustment> listAdjs = (List<Adjustment>) arg.get("listAdjustment");
	    adjustmentModelList = new ListModelList(listAdjs);
		gridResult.setModel(adjustmentModelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		
		no = 1;
		
		//collect data
		Date adjsDate = (Date) arg.get("adjustmentDate");
		
		lblAdjustmentDate.setValue(sdf.format(adjsDate));
		
		//applicationType
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	    SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
	    // The parameter value must parse as a short, or Short.valueOf throws NumberFormatException
	    // and the page fails to compose.
	    appType = Short.valueOf(sysPar.getParamValue());
	    // Any other code leaves both rows at the visibility set in the page definition.
	    if (appType == ApplicationType.SELLINGAGENT.getCode()) {
	    	rowBranchName.setVisible(true);
	    	rowSellingAgent.setVisible(false);
	    } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
	    	rowBranchName.setVisible(false);
	    	rowSellingAgent.setVisible(true);
	    }
	}
	
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinResubmit(),winAdjustmentResubmitConfirm);
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -5804480962527770012L;
			

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Adjustment)data);
			}

			private void renderDataRow(Row row, Adjustment adjustment) throws DraritorException {
				
				
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
						.getApplicationContext().getBean("UTTransactionEngine");

				
				

				UUID productId = adjustment.getProductId();
				Product product = transactionEngine.getProductById(productId);
				
				
				// Builds a unit pattern with as many fixed decimals as the product allows. For
				// example, unitDecimal 2 gives "#,##0.00", so 1234.5 shows as "1,234.50". With
				// unitDecimal 0 the pattern stays "#,##0" and values are rounded to whole units.
				StringBuilder formatUnit = new StringBuilder("#,##0");
				if(product.getUnitDecimal().shortValue() > 0){
					formatUnit.append(".");
					for (int i=0; i < product.getUnitDecimal().shortValue(); i++){
						formatUnit.append("0");
					}
				}

				NumberFormat numberFormatInteger=new DecimalFormat(formatUnit.toString());
				
				// Labels are appended in column order, so this sequence must match the grid's
				// column headers.
				new Label(no++ + "").setParent(row);
				new Label(adjustment.getProductCategory()).setParent(row);
				new Label(adjustment.getProductName()).setParent(row);
				new Label(adjustment.getCurrency()).setParent(row);
				new Label(numberFormatInteger.format(adjustment.getCurrentUnit())).setParent(row);
				new Label(sdf.format(adjustment.getBalanceDate())).setParent(row);
				
				new Label(AdjustmentType.getType(adjustment.getAdjustmentType()).getLabel()).setParent(row);
				// Unlike the current unit, the adjustment unit is shown through toString, not the
				// product's decimal pattern.
				new Label(adjustment.getAdjustmentUnit().toString()).setParent(row); 
				new Label(adjustment.getRemark()).setParent(row);
			}
			
		};
	}
	
	public void onClick$btnSubmit(Event e) throws DraritorException {
		// Stays DATA_FAILED_UPDATE if the resubmit throws. An exception is only logged, so the
		// user sees neither navigation nor an error label.
		ReturnCode returnCode = ReturnCode.DATA_FAILED_UPDATE;
        java.util.Map<String, Object> args = new HashMap<String, Object>();
        args.put("zul", parent.getCreateZul());
        args.put("title",CommonFns.getLabel("lbl.ut.Adjustment.notify"));
		
        try {
        	log.debug("click button confirm subs settlement");

			returnCode = doResubmitSubmitAdjustment();
			
			if (!returnCode.isError()) {
				args.put("Notification",CommonFns.getLabel("msg.ut.adjustment.resubmit"));
				navigateTo(ResourceHelper.getUtResource("zul.AdjustmentNotify"),args,winAdjustmentResubmitConfirm);
				log.debug("doResubmitAdjustment success");
			} else {
				errNotePendingApproval.setVisible(true);
				errNotePendingApproval.setValue(MessageHelper.getMessage(returnCode));
				log.debug("doResubmitAdjustment failed");
			}
        } catch (Exception ex) {
        	log.error(ex.getMessage(),ex);
        }
	}
	
	/**
	 * Merges the page's edited adjustments into the stored order. It deserializes the
	 * OrderAdjustment held in the AVM record, copies type, unit, remark and the page-level
	 * adjustment date onto each original with a matching adjustmentId, and then passes the record
	 * and the updated order to the engine.
	 */
	private ReturnCode doResubmitSubmitAdjustment() throws DraritorException, ParseException {
		AdjustmentEngine adjustmentEngine = (AdjustmentEngine) ContextHelper
				.getApplicationContext().getBean("AdjustmentEngine");
		
		List<Adjustment> temp = (List<Adjustment>) arg.get("listAdjustment");
		
		AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");
		Object serializedObject = Serialization.deserializedObject(avmData
				.getSerializedData());
    	OrderAdjustment currentOrderAdjustment = (OrderAdjustment) serializedObject;
    	
    	List<Adjustment> originalListAdjs = currentOrderAdjustment.getAdjustment();
    	
    	List<Adjustment> newListAdjustment = new ArrayList<Adjustment>();
    	
    	// The result keeps the original list's order and drops originals with no match in the page
    	// list. An id that appears twice in the page list adds the same original twice. The
    	// originals are changed in place.
    	for (Adjustment adjsOri : originalListAdjs) {
			for (Adjustment adjs : temp) {
				if(adjsOri.getAdjustmentId().equals(adjs.getAdjustmentId())) {
					adjsOri.setAdjustmentType(adjs.getAdjustmentType());
					adjsOri.setAdjustmentUnit(adjs.getAdjustmentUnit());
					adjsOri.setAdjustmentDate((Date)arg.get("adjustmentDate"));
					adjsOri.setRemark(adjs.getRemark());
					newListAdjustment.add(adjsOri);
				}
			}
		}
    	
    	currentOrderAdjustment.setAdjustment(newListAdjustment);
		
		ReturnCode result = adjustmentEngine.resubmitAdjustment(
				avmData, currentOrderAdjustment);

		return result;
	}
	
}
