/*
 * Shows the stamp duty fee settlements of one transaction date in a grid, one row for each
 * settlement whose upload record is found. The StampDutyFeeList arrives as the window argument
 * "listSdfSettlement", which the per-date screen's getArgs puts there. Each row's cells come from
 * fetching that settlement's upload detail through StampDutyFeeSettlementEngine. The window
 * registers itself with the parent main window as its detail window. The back button returns to
 * the window the parent holds as per-branch, which the per-date screen sets to itself.
 */
package draritor.avantrade.ut.web.stampdutyfeesettlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.StampDutyFeeList;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlement;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;
import draritor.avantrade.ut.model.engine.StampDutyFeeSettlementEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class StampDutyFeeSettlementOutgoingDetailComposer extends CommonGridComposer {
	private static final long serialVersionUID = -5757970253607045753L;
	private Window winUTStampdutyFeeSettlementOutgoingDetail;
	private AbstractMainWindowAuthorizeAndSettle parent;
	
	private static final Logger log = Logger
			.getLogger(StampDutyFeeSettlementOutgoingDetailComposer.class);
	
	/**
	 * Running row number for the first column. It is reset to 1 in doAfterCompose and advanced
	 * only when a row is actually filled, so settlements with no upload record leave no gap in the
	 * numbering.
	 */
	private int no;
	/**
	 * The pattern comes from FormatterUtil, not a fixed string, so the date column follows the
	 * application's configured date format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private StampDutyFeeList sdfListApproval	= new StampDutyFeeList();
	private List<StampDutyFeeSettlement> sdfSettlements = new ArrayList<StampDutyFeeSettlement>();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast needs this window to sit directly inside an
		// AbstractMainWindowAuthorizeAndSettle; any other parent fails here with a
		// ClassCastException.
		parent = (AbstractMainWindowAuthorizeAndSettle)winUTStampdutyFeeSettlementOutgoingDetail.getParent();
		// untuk mengirim window ini ke parent, yaitu main window
		parent.setWinDetail(winUTStampdutyFeeSettlementOutgoingDetail);
		
		no = 1;
		
		// If the argument is absent, the cast yields null and the next line throws a
		// NullPointerException before the grid gets a model.
		sdfListApproval = (StampDutyFeeList) arg.get("listSdfSettlement");
		sdfSettlements		= sdfListApproval.getListStampDutyFeeSettlements();
		
		modelList = new ListModelList(sdfSettlements);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7740427479400873517L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (StampDutyFeeSettlement) data);
			}
			
			private void renderDataRow(Row row, StampDutyFeeSettlement sdfSettlment) throws DraritorException{												

				// The bean is fetched and queried once for every rendered row, so a grid of n
				// settlements makes n detail lookups.
				StampDutyFeeSettlementEngine sdfEngine	= (StampDutyFeeSettlementEngine) ContextHelper.getApplicationContext().getBean("StampDutyFeeSettlementEngine");
				StampDutyFeeUpload sdfUpload = new StampDutyFeeUpload();
				sdfUpload			= sdfEngine.selectStampDutyFeeDetailApproval(sdfSettlment.getSdfId());
				
				// When the engine returns null, the row gets no cells at all.
				if(sdfUpload != null){
				//no
					(new Label(no++ + "")).setParent(row);
					//tanggal
					(new Label(sdf.format(sdfUpload.getSdfTrxDate()))).setParent(row);
					//sid
					(new Label(sdfUpload.getSdfSid())).setParent(row);
					//ifua
					(new Label(sdfUpload.getSdfIfuaNo())).setParent(row);
					//trx type
					short trxType = sdfUpload.getSdfTrxType();
					
					// Both switching codes share a description and are told apart by a suffix. For
					// example, a SWITCHING_OUT row shows that description followed by "-out".
					if(trxType == TrxType.REDEMPTION.getCode()){
						(new Label(TrxType.REDEMPTION.getDescription())).setParent(row);;
					}else if(trxType == TrxType.SUBSCRIPTION.getCode()){
						(new Label(TrxType.SUBSCRIPTION.getDescription())).setParent(row);;
					}else if(trxType == TrxType.SWITCHING_IN.getCode()){
						(new Label(TrxType.SWITCHING_IN.getDescription()+"-in")).setParent(row);;
					}else if(trxType == TrxType.SWITCHING_OUT.getCode()){
						(new Label(TrxType.SWITCHING_OUT.getDescription()+"-out")).setParent(row);;
					}
					//product
					(new Label(sdfUpload.getSdfFundName())).setParent(row);
					//account number
					if(sdfUpload.getStlAccountNo()!=null && !sdfUpload.getStlAccountNo().isEmpty() ){
						(new Label(sdfUpload.getStlAccountNo())).setParent(row);
					}else{
						(new Label("-")).setParent(row);
					}

					//sdf amount
					(new Label(sdfUpload.getStampDutyFee().toString())).setParent(row);
					
					//status
					if (sdfUpload.getStatus() == Status.Active.getCode()) {
						(new Label("Settled")).setParent(row);
					} else {
						(new Label("Not Settled")).setParent(row);
					}
				}
				
			}									
		};
	}
	
	/**
	 * The per-branch window is the per-date list, registered by
	 * StampDutyFeeSettlementOutgoingPerDateComposer, so this goes back one level.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerBranch(), winUTStampdutyFeeSettlementOutgoingDetail);
	}
	

}
