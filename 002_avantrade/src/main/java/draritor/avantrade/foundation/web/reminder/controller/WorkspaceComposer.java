/*
 * Builds and refreshes a ZK workspace page that shows the signed-in user's summarized tasks in
 * three sections: incoming pending approvals, outgoing pending transactions and rejected
 * transactions, plus a notification list. Each section splits its tasks by module group into seven
 * grids, and nests the UT, Banca, FI and Order grids inside a transaction box. Each grid has its
 * own ListModelList and a row renderer that numbers rows from a per-grid counter field.
 * doAfterCompose sets up the grids and then calls refreshAllGrid, which resets every counter and
 * reloads each section. The open and close handlers only rewrite captions from the totals stored
 * by the last refresh.
 */
package draritor.avantrade.foundation.web.reminder.controller;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMAdapter;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.WorkspaceTask;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.notification.domain.IOtherWorkspaceNotification;
import draritor.avantrade.notification.domain.IWorkspaceNotification;
import draritor.avantrade.notification.domain.NotificationMessage;
import draritor.avantrade.notification.engine.NotificationEngine;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.NodeGroup;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.LinkHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.A;
import org.zkoss.zul.Caption;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

/**
 * GenericForwardComposer wires each field to the page component whose id matches the field name.
 * It also forwards each method named onEvent$componentId as that component's event listener, so
 * renaming a field or handler breaks the link to the page.
 */
public class WorkspaceComposer extends GenericForwardComposer {

	private static final long serialVersionUID = -4176057310735382329L;

	protected static final String PAGING_EVENT = "onPaging";
	
	/**
	 * Outer containers for the three sections. Each refresh method hides its container when all
	 * seven of that section's task lists are null or empty.
	 */
	private Div divIncoming; 
	private Div divOutgoing; 
	private Div divRejected; 
	
	//For Incoming
	private int totalIncomingData;
	/**
	 * Incoming totals, one per module group. Each is the sum of getTaskCount over that group's
	 * summaries, not the number of summaries. The refresh captions and the onOpen handlers both
	 * read these fields, so between refreshes they keep the last loaded values.
	 */
	private int totalIncomingUt;
	private int totalIncomingBanca;
	private int totalIncomingFi;
	private int totalIncomingOrder;
	/**
	 * Sum of the UT, Banca, FI and Order totals, shown on the transaction box that contains those
	 * four boxes.
	 */
	private int totalIncomingTransaction;
	private int totalIncomingCCM;
	private int totalIncomingFPM;
	/**
	 * Grand total for the section: data + transaction + CCM + FPM. For example, 3 data, 2 UT, 1
	 * Order and 4 FPM give a transaction total of 3 and a task total of 10.
	 */
	private int totalIncomingTask;
	/**
	 * Number of messages built by refreshNotificationGrid. That method sets it to 0 first, so it
	 * stays 0 when the group lookups or the notification fetch fail.
	 */
	private int totalNotification;
	
	/**
	 * Caption of the whole incoming section, labelled with totalIncomingTask.
	 */
	private Caption cptnIncoming;
	
	/**
	 * Each Groupbox below is paired with the Caption that follows it. The caption text is chosen
	 * from the box's open state and the matching total.
	 */
	private Groupbox grpbxIncomingData;
	private Caption cptnNotification;
	
	private Groupbox grpbxNotificationData;
	  
	private Caption cptnIncomingData;
	private Groupbox grpbxIncomingTrans;
	private Caption cptnIncomingTrans;
	private Groupbox grpbxIncomingUt;
	private Caption cptnIncomingUt;
	private Groupbox grpbxIncomingBanca;
	private Caption cptnIncomingBanca;
	private Groupbox grpbxIncomingFi;
	private Caption cptnIncomingFi; 
	private Groupbox grpbxIncomingOrder;
	private Caption cptnIncomingOrder;
    private Groupbox grpbxIncomingCCM;
	private Caption cptnIncomingCCM;
	private Groupbox grpbxIncomingFPM;
	private Caption cptnIncomingFPM;
	
	/**
	 * Each grid is paired with an int row counter. Its renderer increments the counter before
	 * writing it into the row, and refreshAllGrid sets it back to 0, so the first row rendered
	 * after a refresh shows 1.
	 */
	private Grid grdIncomingTask;
	/**
	 * Counter for grdIncomingTask rows. Numbers follow the order in which the renderer is called,
	 * not the position of the item in the model.
	 */
	private int indexIncoming;
	
	private Grid grdNotification;
	private int indexNotification;
	
	private Grid grdIncomingTransUt;
	private int indexIncomingTransUt;
	
	private Grid grdIncomingTransBanca;
	private int indexIncomingTransBanca;
	
	private Grid grdIncomingTransFi;
	private int indexIncomingTransFi;
	
	private Grid grdIncomingTransOrder;
	private int indexIncomingTransOrder;
	
	private Grid grdIncomingCCM;
	private int indexIncomingCCM;
	
	private Grid grdIncomingFPM;
	private int indexIncomingFPM;
	
	//For Outgoing
	private int totalOutgoingData;
	/**
	 * Outgoing totals follow the same rules as the incoming ones. They sum getTaskCount per module
	 * group and are read back by the outgoing onOpen handlers.
	 */
	private int totalOutgoingUt;
	private int totalOutgoingBanca;
	private int totalOutgoingFi;
	private int totalOutgoingOrder;
	/**
	 * UT + Banca + FI + Order outgoing totals, shown on grpbxOutgoingTrans.
	 */
	private int totalOutgoingTransaction;
	private int totalOutgoingCCM;
	private int totalOutgoingFPM;
	/**
	 * Outgoing grand total, data + transaction + CCM + FPM, shown on cptnOutgoing.
	 */
	private int totalOutgoingTask;
	
	/**
	 * Caption of the whole outgoing section.
	 */
	private Caption cptnOutgoing;
	private Groupbox grpbxOutgoingData;
	private Caption cptnOutgoingData;
	private Groupbox grpbxOutgoingTrans;
	private Caption cptnOutgoingTrans;
	private Groupbox grpbxOutgoingUt;
	private Caption cptnOutgoingUt;
	private Groupbox grpbxOutgoingBanca;
	private Caption cptnOutgoingBanca;
	private Groupbox grpbxOutgoingFi;
	private Caption cptnOutgoingFi; 
	private Groupbox grpbxOutgoingOrder;
	private Caption cptnOutgoingOrder;
	private Groupbox grpbxOutgoingCCM;
	private Caption cptnOutgoingCCM;
	private Groupbox grpbxOutgoingFPM;
	private Caption cptnOutgoingFPM;
	
	/**
	 * The outgoing grids and counters work like the incoming ones. The outgoing renderers also add
	 * a report link to each row.
	 */
	private Grid grdOutgoingTask;
	private int indexOutgoing;
	
	private Grid grdOutgoingTransUt;
	private int indexOutgoingTransUt;
	
	private Grid grdOutgoingTransBanca;
	private int indexOutgoingTransBanca;
	
	private Grid grdOutgoingTransFi;
	private int indexOutgoingTransFi;
	
	private Grid grdOutgoingTransOrder;
	private int indexOutgoingTransOrder;
	
	private Grid grdOutgoingCCM;
	private int indexOutgoingCCM;
	
	private Grid grdOutgoingFPM;
	private int indexOutgoingFPM;
	
	//For Rejected
	private int totalRejectedData;
	/**
	 * Rejected totals, summed from getTaskCount per module group like the incoming and outgoing
	 * totals.
	 */
	private int totalRejectedUt;
	private int totalRejectedBanca;
	private int totalRejectedFi;
	private int totalRejectedOrder;
	/**
	 * UT + Banca + FI + Order rejected totals, shown on grpbxRejectedTrans.
	 */
	private int totalRejectedTransaction;
	private int totalRejectedCCM;
	private int totalRejectedFPM;
	/**
	 * Rejected grand total, data + transaction + CCM + FPM, shown on cptnRejected.
	 */
	private int totalRejectedTask;
	
	/**
	 * Caption of the whole rejected section.
	 */
	private Caption cptnRejected;
	private Groupbox grpbxRejectedData;
	private Caption cptnRejectedData;	
	private Groupbox grpbxRejectedTrans;
	private Caption cptnRejectedTrans;
	private Groupbox grpbxRejectedUt;
	private Caption cptnRejectedUt;
	private Groupbox grpbxRejectedBanca;
	private Caption cptnRejectedBanca;
	private Groupbox grpbxRejectedFi;
	private Caption cptnRejectedFi;
	private Groupbox grpbxRejectedOrder;
	private Caption cptnRejectedOrder;
	private Groupbox grpbxRejectedCCM;
	private Caption cptnRejectedCCM;
	private Groupbox grpbxRejectedFPM;
	private Caption cptnRejectedFPM;
	
	/**
	 * Rejected grids and their row counters. The rejected renderers write the same three columns
	 * as the incoming ones.
	 */
	private Grid grdRejectedTask;
	private int indexRejected;
	
	private Grid grdRejectedTransUt;
	private int indexRejectedTransUt;
	
	private Grid grdRejectedTransBanca;
	private int indexRejectedTransBanca;
	
	private Grid grdRejectedTransFi;
	private int indexRejectedTransFi;
	
	private Grid grdRejectedTransOrder;
	private int indexRejectedTransOrder;
	
	private Grid grdRejectedCCM;
	private int indexRejectedCCM;
	
	private Grid grdRejectedFPM;
	private int indexRejectedFPM;
	
	//----MODEL---//
	private ListModelList incomingModel = new ListModelList();
	/**
	 * Models are created once and kept for the composer's life. Each refresh clears them, refills
	 * them with WorkspaceTask summaries and sets them on their grids again.
	 */
	private ListModelList incomingUtModel = new ListModelList();
	private ListModelList incomingBancaModel = new ListModelList();
	private ListModelList incomingFiModel = new ListModelList();
	private ListModelList incomingOrderModel = new ListModelList();
	private ListModelList incomingCCMModel = new ListModelList();
	private ListModelList incomingFPMModel = new ListModelList();
	
	private ListModelList outgoingModel = new ListModelList();
	private ListModelList outgoingUtModel = new ListModelList();
	private ListModelList outgoingBancaModel = new ListModelList();
	private ListModelList outgoingFiModel = new ListModelList();
	private ListModelList outgoingOrderModel = new ListModelList();
	private ListModelList outgoingCCMModel = new ListModelList();
	private ListModelList outgoingFPMModel = new ListModelList();
	
	private ListModelList rejectedModel = new ListModelList();
	private ListModelList rejectedUtModel = new ListModelList();
	private ListModelList rejectedBancaModel = new ListModelList();
	private ListModelList rejectedFiModel = new ListModelList();
	private ListModelList rejectedOrderModel = new ListModelList();
	private ListModelList rejectedCCMModel = new ListModelList();
	private ListModelList rejectedFPMModel = new ListModelList();

	/**
	 * Holds NotificationMessage objects rather than WorkspaceTask. It is refilled and then sorted
	 * by alertFor on each notification refresh.
	 */
	private ListModelList notificationModel = new ListModelList();
	
	/**
	 * A resource key, not a page path. createOutgoingReportLink resolves it through checkLocation
	 * in the same way as a task's own file location.
	 */
	private static final String OUTGOING_REPORT_ZUL = "zul.MainWinAVMOutgoingReport";
	/**
	 * Label key whose text becomes the caption of each outgoing report link.
	 */
	private static final String VIEW_OUTGOING_REPORT_LABEL = "lbl.foundation.avmtemplate.outgoingreportaction";
	
	private static final Logger log = LogManager.getLogger(WorkspaceComposer.class);
	 
	/**
	 * super.doAfterCompose must run first because it wires the grid, box and caption fields. Every
	 * call below would otherwise hit a null field.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The page size comes from the foundation resources. A missing or non-numeric value makes
		// parseInt throw, which stops the compose before any grid is set up.
		int pageSize = Integer.parseInt(ResourceHelper.getFoundationResource("page.size"));
		
		grdIncomingTask.setPageSize(pageSize);
		grdIncomingTask.setRowRenderer(getIncomingRowRenderer());

		grdNotification.setPageSize(pageSize);
		// getNotificationRenderer returns a SerializableRowRenderer, which is cast to RowRenderer
		// for the setter. The same applies to the rejected renderers below.
		grdNotification.setRowRenderer((RowRenderer)getNotificationRenderer());
		
		grdIncomingTransUt.setPageSize(pageSize);
		grdIncomingTransUt.setRowRenderer(getIncomingUtRowRenderer());
		
		grdIncomingTransBanca.setPageSize(pageSize);
		grdIncomingTransBanca.setRowRenderer(getIncomingBancaRowRenderer());
		
		grdIncomingTransFi.setPageSize(pageSize);
		grdIncomingTransFi.setRowRenderer(getIncomingFiRowRenderer());
		
		grdIncomingTransOrder.setPageSize(pageSize);
		grdIncomingTransOrder.setRowRenderer(getIncomingOrderRowRenderer());
		
		grdIncomingCCM.setPageSize(pageSize);
		grdIncomingCCM.setRowRenderer(getIncomingCCMRowRenderer());
		
		grdIncomingFPM.setPageSize(pageSize);
		grdIncomingFPM.setRowRenderer(getIncomingFPMRowRenderer());
		
		grdOutgoingTask.setPageSize(pageSize);
		grdOutgoingTask.setRowRenderer(getOutgoingRowRenderer());
		
		grdOutgoingTransUt.setPageSize(pageSize);
		grdOutgoingTransUt.setRowRenderer(getOutgoingUtRowRenderer());
		
		grdOutgoingTransBanca.setPageSize(pageSize);
		grdOutgoingTransBanca.setRowRenderer(getOutgoingBancaRowRenderer());
		
		grdOutgoingTransFi.setPageSize(pageSize);
		grdOutgoingTransFi.setRowRenderer(getOutgoingFiRowRenderer());
		
		grdOutgoingTransOrder.setPageSize(pageSize);
		grdOutgoingTransOrder.setRowRenderer(getOutgoingOrderRowRenderer());
		
		grdOutgoingCCM.setPageSize(pageSize);
		grdOutgoingCCM.setRowRenderer(getOutgoingCCMRowRenderer());
		
		grdOutgoingFPM.setPageSize(pageSize);
		grdOutgoingFPM.setRowRenderer(getOutgoingFPMRowRenderer());
				
		grdRejectedTask.setPageSize(pageSize);
		grdRejectedTask.setRowRenderer((RowRenderer)getRejectedRowRenderer());
		
		grdRejectedTransUt.setPageSize(pageSize);
		grdRejectedTransUt.setRowRenderer((RowRenderer)getRejectedUtRowRenderer());
		
		grdRejectedTransBanca.setPageSize(pageSize);
		grdRejectedTransBanca.setRowRenderer((RowRenderer)getRejectedBancaRowRenderer());
		
		grdRejectedTransFi.setPageSize(pageSize);
		grdRejectedTransFi.setRowRenderer((RowRenderer)getRejectedFiRowRenderer());
		
		grdRejectedTransOrder.setPageSize(pageSize);
		grdRejectedTransOrder.setRowRenderer((RowRenderer)getRejectedOrderRowRenderer());
		
		grdRejectedCCM.setPageSize(pageSize);
		grdRejectedCCM.setRowRenderer((RowRenderer)getRejectedCCMRowRenderer());
		
		grdRejectedFPM.setPageSize(pageSize);
		grdRejectedFPM.setRowRenderer(getRejectedFPMRowRenderer());

		// The first load happens only after every renderer is set, so the rows of the initial
		// models are drawn by the renderers above.
		refreshAllGrid();	
	}
	
	/**
	 * Click handler for the page's btnRefresh component. It reloads all four lists and restarts
	 * all row numbers.
	 */
	public void onClick$btnRefresh(Event e){
		refreshAllGrid();
	}
	
	/**
	 * Handles an onRefresh event on the winWorkspace component, so the page can be reloaded by
	 * sending that event as well as by the button. It does the same reset and reload as
	 * btnRefresh.
	 */
	public void onRefresh$winWorkspace(Event e){
		refreshAllGrid();	
	}
	
	/**
	 * Picks the close label while the box is open and the open label while it is closed. Both
	 * labels are filled with totalNotification, so the count shown is the one stored by the last
	 * refresh, not a new fetch.
	 */
	public void onOpen$grpbxNotificationData(Event e){
		if(grpbxNotificationData.isOpen()){
			cptnNotification.setLabel(CommonFns.getLabel("lbl.foundation.workspace.notification.close", new Object[]{totalNotification}));
		} else {
			cptnNotification.setLabel(CommonFns.getLabel("lbl.foundation.workspace.notification.open", new Object[]{totalNotification}));
		}
	}
	
	/**
	 * Every onOpen handler below follows the same pattern. It reads isOpen on its own box and sets
	 * its caption to the .close or .open label, with the total for that box as the only label
	 * argument.
	 */
	public void onOpen$grpbxIncomingData(Event e){
		if(grpbxIncomingData.isOpen()){
			cptnIncomingData.setLabel(CommonFns.getLabel("lbl.foundation.workspace.data.close", new Object[]{totalIncomingData}));
		} else {
			cptnIncomingData.setLabel(CommonFns.getLabel("lbl.foundation.workspace.data.open", new Object[]{totalIncomingData}));
		}
	}
	
	/**
	 * The transaction box shows totalIncomingTransaction, the sum over the four nested boxes, not
	 * a count of its own.
	 */
	public void onOpen$grpbxIncomingTrans(Event e){
		if(grpbxIncomingTrans.isOpen()){
			cptnIncomingTrans.setLabel(CommonFns.getLabel("lbl.foundation.workspace.trans.close", new Object[]{totalIncomingTransaction}));
		} else {
			cptnIncomingTrans.setLabel(CommonFns.getLabel("lbl.foundation.workspace.trans.open", new Object[]{totalIncomingTransaction}));
		}
	}
	
	/**
	 * UT box caption, using totalIncomingUt.
	 */
	public void onOpen$grpbxIncomingUt(Event e){
		if(grpbxIncomingUt.isOpen()){
			cptnIncomingUt.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ut.close", new Object[]{totalIncomingUt}));
		} else {
			cptnIncomingUt.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ut.open", new Object[]{totalIncomingUt}));
		}
	}
	
	/**
	 * Banca box caption, using totalIncomingBanca.
	 */
	public void onOpen$grpbxIncomingBanca(Event e){
		if(grpbxIncomingBanca.isOpen()){
			cptnIncomingBanca.setLabel(CommonFns.getLabel("lbl.foundation.workspace.banca.close", new Object[]{totalIncomingBanca}));
		} else {
			cptnIncomingBanca.setLabel(CommonFns.getLabel("lbl.foundation.workspace.banca.open", new Object[]{totalIncomingBanca}));
		}
	}
	
	/**
	 * FI box caption, using totalIncomingFi. The event parameter is not read, as in every handler
	 * here.
	 */
	public void onOpen$grpbxIncomingFi(Event p){
		if(grpbxIncomingFi.isOpen()){
			cptnIncomingFi.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fi.close", new Object[]{totalIncomingFi}));
		} else {
			cptnIncomingFi.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fi.open", new Object[]{totalIncomingFi}));
		}
	}
	
	/**
	 * Order box caption, using totalIncomingOrder.
	 */
	public void onOpen$grpbxIncomingOrder(Event p){
		if(grpbxIncomingOrder.isOpen()){
			cptnIncomingOrder.setLabel(CommonFns.getLabel("lbl.foundation.workspace.order.close", new Object[]{totalIncomingOrder}));
		} else {
			cptnIncomingOrder.setLabel(CommonFns.getLabel("lbl.foundation.workspace.order.open", new Object[]{totalIncomingOrder}));
		}
	}
	
	/**
	 * CCM box caption, using totalIncomingCCM. The CCM box sits outside the transaction box.
	 */
	public void onOpen$grpbxIncomingCCM(Event p){
		if(grpbxIncomingCCM.isOpen()){
			cptnIncomingCCM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ccm.close", new Object[]{totalIncomingCCM}));
		} else {
			cptnIncomingCCM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ccm.open", new Object[]{totalIncomingCCM}));
		}
	}
	
	/**
	 * FPM box caption, using totalIncomingFPM. The FPM box also sits outside the transaction box.
	 */
	public void onOpen$grpbxIncomingFPM(Event p){
		if(grpbxIncomingFPM.isOpen()){
			cptnIncomingFPM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fpm.close", new Object[]{totalIncomingFPM}));
		} else {
			cptnIncomingFPM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fpm.open", new Object[]{totalIncomingFPM}));
		}
	}
	
	/**
	 * The outgoing handlers reuse the incoming label keys. Only the caption and the total differ,
	 * so a wording change to a key affects all three sections.
	 */
	public void onOpen$grpbxOutgoingData(Event e){
		if(grpbxOutgoingData.isOpen()){
			cptnOutgoingData.setLabel(CommonFns.getLabel("lbl.foundation.workspace.data.close", new Object[]{totalOutgoingData}));
		} else {
			cptnOutgoingData.setLabel(CommonFns.getLabel("lbl.foundation.workspace.data.open", new Object[]{totalOutgoingData}));
		}
	}
	
	/**
	 * Outgoing transaction caption, filled with the UT + Banca + FI + Order outgoing sum.
	 */
	public void onOpen$grpbxOutgoingTrans(Event e){
		if(grpbxOutgoingTrans.isOpen()){
			cptnOutgoingTrans.setLabel(CommonFns.getLabel("lbl.foundation.workspace.trans.close", new Object[]{totalOutgoingTransaction}));
		} else {
			cptnOutgoingTrans.setLabel(CommonFns.getLabel("lbl.foundation.workspace.trans.open", new Object[]{totalOutgoingTransaction}));
		}
	}
	
	/**
	 * Outgoing UT caption.
	 */
	public void onOpen$grpbxOutgoingUt(Event e){
		if(grpbxOutgoingUt.isOpen()){
			cptnOutgoingUt.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ut.close", new Object[]{totalOutgoingUt}));
		} else {
			cptnOutgoingUt.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ut.open", new Object[]{totalOutgoingUt}));
		}
	}
	
	/**
	 * Outgoing Banca caption.
	 */
	public void onOpen$grpbxOutgoingBanca(Event e){
		if(grpbxOutgoingBanca.isOpen()){
			cptnOutgoingBanca.setLabel(CommonFns.getLabel("lbl.foundation.workspace.banca.close", new Object[]{totalOutgoingBanca}));
		} else {
			cptnOutgoingBanca.setLabel(CommonFns.getLabel("lbl.foundation.workspace.banca.open", new Object[]{totalOutgoingBanca}));
		}
	}
	
	/**
	 * Outgoing FI caption.
	 */
	public void onOpen$grpbxOutgoingFi(Event p){
		if(grpbxOutgoingFi.isOpen()){
			cptnOutgoingFi.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fi.close", new Object[]{totalOutgoingFi}));
		} else {
			cptnOutgoingFi.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fi.open", new Object[]{totalOutgoingFi}));
		}
	}
	
	/**
	 * Outgoing Order caption.
	 */
	public void onOpen$grpbxOutgoingOrder(Event p){
		if(grpbxOutgoingOrder.isOpen()){
			cptnOutgoingOrder.setLabel(CommonFns.getLabel("lbl.foundation.workspace.order.close", new Object[]{totalOutgoingOrder}));
		} else {
			cptnOutgoingOrder.setLabel(CommonFns.getLabel("lbl.foundation.workspace.order.open", new Object[]{totalOutgoingOrder}));
		}
	}
	
	/**
	 * Outgoing CCM caption.
	 */
	public void onOpen$grpbxOutgoingCCM(Event p){
		if(grpbxOutgoingCCM.isOpen()){
			cptnOutgoingCCM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ccm.close", new Object[]{totalOutgoingCCM}));
		} else {
			cptnOutgoingCCM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ccm.open", new Object[]{totalOutgoingCCM}));
		}
	}
	
	/**
	 * Outgoing FPM caption.
	 */
	public void onOpen$grpbxOutgoingFPM(Event p){
		if(grpbxOutgoingFPM.isOpen()){
			cptnOutgoingFPM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fpm.close", new Object[]{totalOutgoingFPM}));
		} else {
			cptnOutgoingFPM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fpm.open", new Object[]{totalOutgoingFPM}));
		}
	}
	
	/**
	 * The rejected handlers also share the same label keys and differ only in their caption and
	 * total.
	 */
	public void onOpen$grpbxRejectedData(Event e){
		if(grpbxRejectedData.isOpen()){
			cptnRejectedData.setLabel(CommonFns.getLabel("lbl.foundation.workspace.data.close", new Object[]{totalRejectedData}));
		} else {
			cptnRejectedData.setLabel(CommonFns.getLabel("lbl.foundation.workspace.data.open", new Object[]{totalRejectedData}));
		}
	}
	
	/**
	 * Rejected transaction caption, filled with the UT + Banca + FI + Order rejected sum.
	 */
	public void onOpen$grpbxRejectedTrans(Event e){
		if(grpbxRejectedTrans.isOpen()){
			cptnRejectedTrans.setLabel(CommonFns.getLabel("lbl.foundation.workspace.trans.close", new Object[]{totalRejectedTransaction}));
		} else {
			cptnRejectedTrans.setLabel(CommonFns.getLabel("lbl.foundation.workspace.trans.open", new Object[]{totalRejectedTransaction}));
		}
	}
	
	/**
	 * Rejected UT caption.
	 */
	public void onOpen$grpbxRejectedUt(Event e){
		if(grpbxRejectedUt.isOpen()){
			cptnRejectedUt.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ut.close", new Object[]{totalRejectedUt}));
		} else {
			cptnRejectedUt.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ut.open", new Object[]{totalRejectedUt}));
		}
	}
	
	/**
	 * Rejected Banca caption.
	 */
	public void onOpen$grpbxRejectedBanca(Event e){
		if(grpbxRejectedBanca.isOpen()){
			cptnRejectedBanca.setLabel(CommonFns.getLabel("lbl.foundation.workspace.banca.close", new Object[]{totalRejectedBanca}));
		} else {
			cptnRejectedBanca.setLabel(CommonFns.getLabel("lbl.foundation.workspace.banca.open", new Object[]{totalRejectedBanca}));
		}
	}
	
	/**
	 * Rejected FI caption.
	 */
	public void onOpen$grpbxRejectedFi(Event p){
		if(grpbxRejectedFi.isOpen()){
			cptnRejectedFi.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fi.close", new Object[]{totalRejectedFi}));
		} else {
			cptnRejectedFi.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fi.open", new Object[]{totalRejectedFi}));
		}
	}
	
	/**
	 * Rejected Order caption.
	 */
	public void onOpen$grpbxRejectedOrder(Event p){
		if(grpbxRejectedOrder.isOpen()){
			cptnRejectedOrder.setLabel(CommonFns.getLabel("lbl.foundation.workspace.order.close", new Object[]{totalRejectedOrder}));
		} else {
			cptnRejectedOrder.setLabel(CommonFns.getLabel("lbl.foundation.workspace.order.open", new Object[]{totalRejectedOrder}));
		}
	}
	
	/**
	 * Rejected CCM caption.
	 */
	public void onOpen$grpbxRejectedCCM(Event p){
		if(grpbxRejectedCCM.isOpen()){
			cptnRejectedCCM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ccm.close", new Object[]{totalRejectedCCM}));
		} else {
			cptnRejectedCCM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ccm.open", new Object[]{totalRejectedCCM}));
		}
	}
	
	/**
	 * Rejected FPM caption.
	 */
	public void onOpen$grpbxRejectedFPM(Event p){
		if(grpbxRejectedFPM.isOpen()){
			cptnRejectedFPM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fpm.close", new Object[]{totalRejectedFPM}));
		} else {
			cptnRejectedFPM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fpm.open", new Object[]{totalRejectedFPM}));
		}
	}

	
	/**
	 * Each section's counters are zeroed just before that section reloads, so row numbers restart
	 * at 1. The order matters for the notification caption. refreshIncomingGrid writes it with the
	 * previous totalNotification, and refreshNotificationGrid, which runs last, replaces it with
	 * the fresh count.
	 */
	private void refreshAllGrid() {	
		indexIncoming = 0;
		indexIncomingTransUt = 0;
		indexIncomingTransBanca = 0;
		indexIncomingTransFi = 0;
		indexIncomingTransOrder = 0;
		indexIncomingCCM = 0;
		indexIncomingFPM = 0;
		refreshIncomingGrid();
				
		indexOutgoing = 0;
		indexOutgoingTransUt = 0;
		indexOutgoingTransBanca = 0;
		indexOutgoingTransFi = 0;
		indexOutgoingTransOrder = 0;
		indexOutgoingCCM = 0;
		indexOutgoingFPM = 0;
		refreshOutgoingGrid();
		
		indexRejected = 0;
		indexRejectedTransUt = 0;
		indexRejectedTransBanca = 0;
		indexRejectedTransFi = 0;
		indexRejectedTransOrder = 0;
		indexRejectedCCM = 0;
		indexRejectedFPM = 0;
		refreshRejectedGrid();
		
		indexNotification = 0;
		refreshNotificationGrid();
	}
	
	/**
	 * Adds up getTaskCount over the summaries instead of counting list entries. For example, three
	 * summaries with counts 2, 5 and 1 give 8. A null list gives 0, and so does an empty one,
	 * because the loop never runs.
	 */
	private int countTask(List<WorkspaceTask> tasks) {
		if (tasks != null) {
			int temp = 0;
			for (WorkspaceTask task : tasks)
				temp = temp + task.getTaskCount();
			return temp;
		}
		return 0;
	}

	/**
	 * Reloads the incoming section. It clears the models, fetches pending approvals for seven
	 * module groups, stores the totals, collapses every box with a fresh caption, shows or hides
	 * the boxes by content, and rebinds the models.
	 */
	private void refreshIncomingGrid() {
		// Each model is cleared so that no summaries from the previous refresh remain. Clearing is
		// skipped when a model is already empty.
		if (!incomingModel.isEmpty())
			incomingModel.clear();
		
		if (!incomingUtModel.isEmpty())
			incomingUtModel.clear();
		
		if (!incomingBancaModel.isEmpty())
			incomingBancaModel.clear();
		
		if (!incomingFiModel.isEmpty())
			incomingFiModel.clear();
		
		if (!incomingOrderModel.isEmpty())
			incomingOrderModel.clear();
		
		if (!incomingCCMModel.isEmpty())
			incomingCCMModel.clear();
		
		if (!incomingFPMModel.isEmpty())
			incomingFPMModel.clear();
		
		// The user id is read per refresh from the security context, so every fetch below is
		// scoped to whoever is signed in at that moment.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		// The lookup engine is pulled by bean name from the application context rather than wired
		// in. The bean name must match its registration.
		ReferenceLookupEngine lookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try{
			// Debug logging of the user happens only when the LOG_FLAG parameter value is exactly
			// "Y". A DraritorException from the lookup is only logged, and the refresh continues.
			SysParam sysParam = lookupEngine.getSysParamById(SysParamId.LOG_FLAG);
			if(sysParam.getParamValue().equals("Y")){
				log.debug("ISSUE select: username ="+SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				log.debug("ISSUE select: userId ="+userId);
			}
		} catch(DraritorException e){
			log.error(e.getMessage());
		}
		
		// All three section refreshes fetch the AVMAdapter bean the same way, by name from the
		// application context.
		AVMAdapter avmAdapter = (AVMAdapter) ContextHelper.getApplicationContext().getBean("AVMAdapter");
		 
		// The incoming lists come from getSummarizedPendingApproval, called once per module group,
		// seven calls in all. Any list may be null, and the checks below treat null the same as
		// empty.
		List<WorkspaceTask> incomingData = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.MAINTENANCE);	
		List<WorkspaceTask> incomingUt = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.UT_TRANSACTION);
		List<WorkspaceTask> incomingBanca = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.BANCA_TRANSACTION);
		List<WorkspaceTask> incomingFi = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.FI_TRANSACTION);
		List<WorkspaceTask> incomingOrder = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.ORDER_MANAGEMENT);
		List<WorkspaceTask> incomingCCM = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.CCM);
		List<WorkspaceTask> incomingFPM = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.FP_MANAGEMENT);

		// The totals are stored in fields so that the onOpen handlers can show them later without
		// fetching again.
		totalIncomingData = countTask(incomingData);
		totalIncomingUt = countTask(incomingUt);
		totalIncomingBanca = countTask(incomingBanca);
		totalIncomingFi = countTask(incomingFi);
		totalIncomingOrder = countTask(incomingOrder);
		totalIncomingCCM = countTask(incomingCCM);
		totalIncomingFPM = countTask(incomingFPM);
		// Only UT, Banca, FI and Order count as transactions. CCM and FPM are added separately to
		// the grand total on the next line.
		totalIncomingTransaction = totalIncomingUt+totalIncomingBanca+totalIncomingFi+totalIncomingOrder;
		totalIncomingTask = totalIncomingData + totalIncomingTransaction + totalIncomingCCM + totalIncomingFPM;
		// The section caption always shows the grand total, even when the whole section is hidden
		// below.
		cptnIncoming.setLabel(CommonFns.getLabel("lbl.foundation.workspace.incomingtask",
				new Object[]{totalIncomingTask}));
		
		// Every box starts collapsed after a refresh, and its caption is set with the .open key.
		// This matches what the onOpen handlers show for a closed box.
		grpbxIncomingData.setOpen(false);
		// The notification caption and box are also reset here. The total used is the
		// totalNotification left by the previous notification refresh; on the first load it is 0.
		cptnNotification.setLabel(CommonFns.getLabel("lbl.foundation.workspace.notification.open", new Object[]{totalNotification}));

		grpbxNotificationData.setOpen(false);		
		cptnIncomingData.setLabel(CommonFns.getLabel("lbl.foundation.workspace.data.open", new Object[]{totalIncomingData}));
		
		grpbxIncomingTrans.setOpen(false);
		cptnIncomingTrans.setLabel(CommonFns.getLabel("lbl.foundation.workspace.trans.open", new Object[]{totalIncomingTransaction}));
		
		grpbxIncomingUt.setOpen(false);
		cptnIncomingUt.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ut.open", new Object[]{totalIncomingUt}));
		
		grpbxIncomingBanca.setOpen(false);
		cptnIncomingBanca.setLabel(CommonFns.getLabel("lbl.foundation.workspace.banca.open", new Object[]{totalIncomingBanca}));
		
		grpbxIncomingFi.setOpen(false);
		cptnIncomingFi.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fi.open", new Object[]{totalIncomingFi}));
		
		grpbxIncomingOrder.setOpen(false);
		cptnIncomingOrder.setLabel(CommonFns.getLabel("lbl.foundation.workspace.order.open", new Object[]{totalIncomingOrder}));
		
		grpbxIncomingCCM.setOpen(false);
		cptnIncomingCCM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ccm.open", new Object[]{totalIncomingCCM}));
		
		grpbxIncomingFPM.setOpen(false);
		cptnIncomingFPM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fpm.open", new Object[]{totalIncomingFPM}));
		
		// The whole section is hidden only when all seven lists are null or empty. Otherwise each
		// box is shown or hidden by its own list.
		if (((incomingData == null) || (incomingData.size() == 0)) && 
			((incomingUt == null) || (incomingUt.size() == 0)) && 
			((incomingBanca == null) || (incomingBanca.size() == 0)) && 
			((incomingFi == null) || (incomingFi.size() == 0)) &&
			((incomingOrder == null) || (incomingOrder.size() == 0)) && 
			((incomingCCM == null) || (incomingCCM.size() == 0)) &&
			((incomingFPM == null) || (incomingFPM.size() == 0))) {				
			divIncoming.setVisible(false);
		} else {
			divIncoming.setVisible(true);
			// A box is shown only when its list has entries, and only such lists are copied into
			// their model. A hidden box keeps the empty model left by the clearing above.
			if (incomingData == null || incomingData.size() <= 0) {
				grpbxIncomingData.setVisible(false);
			} else {
				grpbxIncomingData.setVisible(true);
				incomingModel.addAll(incomingData);
			}
			
			// The transaction box is shown when any of its four groups has entries. When all four
			// are empty, the nested boxes are not touched and keep their previous visibility, but
			// their models stay empty.
			if (((incomingUt == null) || (incomingUt.size() == 0)) && 
					((incomingBanca == null) || (incomingBanca.size() == 0)) && 
					((incomingFi == null) || (incomingFi.size() == 0)) &&
					((incomingOrder == null) || (incomingOrder.size() == 0))) {
				grpbxIncomingTrans.setVisible(false);
			}else{
				grpbxIncomingTrans.setVisible(true);
				if (incomingUt == null || incomingUt.size() <= 0) {
					grpbxIncomingUt.setVisible(false);
				} else {
					grpbxIncomingUt.setVisible(true);
					incomingUtModel.addAll(incomingUt);
				}
				
				if (incomingBanca == null || incomingBanca.size() <= 0) {
					grpbxIncomingBanca.setVisible(false);
				} else {
					grpbxIncomingBanca.setVisible(true);
					incomingBancaModel.addAll(incomingBanca);
				}
				
				if (incomingFi == null || incomingFi.size() <= 0) {
					grpbxIncomingFi.setVisible(false);
				} else {
					grpbxIncomingFi.setVisible(true);
					incomingFiModel.addAll(incomingFi);
				}
				
				if (incomingOrder == null || incomingOrder.size() <= 0) {
					grpbxIncomingOrder.setVisible(false);
				} else {
					grpbxIncomingOrder.setVisible(true);
					incomingOrderModel.addAll(incomingOrder);
				}
			}
			
			// CCM and FPM are checked outside the transaction branch because their boxes are not
			// nested in it.
			if (incomingCCM == null || incomingCCM.size() <= 0) {
				grpbxIncomingCCM.setVisible(false);
			} else {
				grpbxIncomingCCM.setVisible(true);
				incomingCCMModel.addAll(incomingCCM);
			}
			
			if (incomingFPM == null || incomingFPM.size() <= 0) {
				grpbxIncomingFPM.setVisible(false);
			} else {
				grpbxIncomingFPM.setVisible(true);
				incomingFPMModel.addAll(incomingFPM);
			}
		}
		
		// The models are rebound even when the section is hidden, so each grid always points at
		// the freshly cleared or refilled model.
		grdIncomingTask.setModel(incomingModel);
		grdIncomingTransUt.setModel(incomingUtModel);
		grdIncomingTransBanca.setModel(incomingBancaModel);
		grdIncomingTransFi.setModel(incomingFiModel);
		grdIncomingTransOrder.setModel(incomingOrderModel);
		grdIncomingCCM.setModel(incomingCCMModel);
		grdIncomingFPM.setModel(incomingFPMModel);
	}
	
	/**
	 * Same flow as refreshIncomingGrid, but the lists come from getSummarizedPendingTransactions.
	 * There is no LOG_FLAG step and no notification caption.
	 */
	private void refreshOutgoingGrid(){
		if (!outgoingModel.isEmpty())
			outgoingModel.clear();
		
		if (!outgoingUtModel.isEmpty())
			outgoingUtModel.clear();
		
		if (!outgoingBancaModel.isEmpty())
			outgoingBancaModel.clear();
		
		if (!outgoingFiModel.isEmpty())
			outgoingFiModel.clear();
		
		if (!outgoingOrderModel.isEmpty())
			outgoingOrderModel.clear();

		if (!outgoingCCMModel.isEmpty())
			outgoingCCMModel.clear();

		if (!outgoingFPMModel.isEmpty())
			outgoingFPMModel.clear();

		// Scopes the outgoing fetches to the signed-in user, the same way as the incoming refresh.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		AVMAdapter avmAdapter = (AVMAdapter) ContextHelper.getApplicationContext().getBean("AVMAdapter");
		
		// Seven calls, one per module group. A null result is treated as empty by the visibility
		// checks.
		List<WorkspaceTask> outgoingData = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.MAINTENANCE);
		List<WorkspaceTask> outgoingUt = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.UT_TRANSACTION);
		List<WorkspaceTask> outgoingBanca = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.BANCA_TRANSACTION);
		List<WorkspaceTask> outgoingFi = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.FI_TRANSACTION);
		List<WorkspaceTask> outgoingOrder = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.ORDER_MANAGEMENT);
		List<WorkspaceTask> outgoingCCM = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.CCM);
		List<WorkspaceTask> outgoingFPM = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.FP_MANAGEMENT);
		
		totalOutgoingData = countTask(outgoingData);
		totalOutgoingUt = countTask(outgoingUt);
		totalOutgoingBanca = countTask(outgoingBanca);
		totalOutgoingFi = countTask(outgoingFi);
		totalOutgoingOrder = countTask(outgoingOrder);
		totalOutgoingCCM = countTask(outgoingCCM);
		totalOutgoingFPM = countTask(outgoingFPM);
		// Only UT, Banca, FI and Order form the outgoing transaction total, and CCM and FPM are
		// added separately on the next line.
		totalOutgoingTransaction = totalOutgoingUt+totalOutgoingBanca+totalOutgoingFi+totalOutgoingOrder;
		totalOutgoingTask = totalOutgoingData + totalOutgoingTransaction + totalOutgoingCCM + totalOutgoingFPM;
		cptnOutgoing.setLabel(CommonFns.getLabel("lbl.foundation.workspace.outgoingtask",
				new Object[]{totalOutgoingTask}));
		
		// All outgoing boxes collapse on refresh, and their captions use the .open key with the
		// new totals.
		grpbxOutgoingData.setOpen(false);		
		cptnOutgoingData.setLabel(CommonFns.getLabel("lbl.foundation.workspace.data.open", new Object[]{totalOutgoingData}));
		
		grpbxOutgoingTrans.setOpen(false);
		cptnOutgoingTrans.setLabel(CommonFns.getLabel("lbl.foundation.workspace.trans.open", new Object[]{totalOutgoingTransaction}));
		
		grpbxOutgoingUt.setOpen(false);
		cptnOutgoingUt.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ut.open", new Object[]{totalOutgoingUt}));
		
		grpbxOutgoingBanca.setOpen(false);
		cptnOutgoingBanca.setLabel(CommonFns.getLabel("lbl.foundation.workspace.banca.open", new Object[]{totalOutgoingBanca}));
		
		grpbxOutgoingFi.setOpen(false);
		cptnOutgoingFi.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fi.open", new Object[]{totalOutgoingFi}));
		
		grpbxOutgoingOrder.setOpen(false);
		cptnOutgoingOrder.setLabel(CommonFns.getLabel("lbl.foundation.workspace.order.open", new Object[]{totalOutgoingOrder}));
		
		grpbxOutgoingCCM.setOpen(false);
		cptnOutgoingCCM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ccm.open", new Object[]{totalOutgoingCCM}));
		
		grpbxOutgoingFPM.setOpen(false);
		cptnOutgoingFPM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fpm.open", new Object[]{totalOutgoingFPM}));
		
		// The outgoing container is hidden only when all seven outgoing lists are null or empty.
		if (((outgoingData == null) || (outgoingData.size() == 0)) && 
			((outgoingUt == null) || (outgoingUt.size() == 0)) && 
			((outgoingBanca == null) || (outgoingBanca.size() == 0)) && 
			((outgoingFi == null) || (outgoingFi.size() == 0)) &&
			((outgoingOrder == null) || (outgoingOrder.size() == 0)) &&
			((outgoingCCM == null) || (outgoingCCM.size() == 0)) &&
			((outgoingFPM == null) || (outgoingFPM.size() == 0))) {			
			divOutgoing.setVisible(false);
		} else {
			divOutgoing.setVisible(true);
			if (outgoingData == null || outgoingData.size() <= 0) {
				grpbxOutgoingData.setVisible(false);
			} else {
				grpbxOutgoingData.setVisible(true);
				outgoingModel.addAll(outgoingData);
			}
			
			// The outgoing transaction box appears when any of its four groups has entries, and
			// only then are the nested boxes updated.
			if (((outgoingUt == null) || (outgoingUt.size() == 0)) && 
					((outgoingBanca == null) || (outgoingBanca.size() == 0)) && 
					((outgoingFi == null) || (outgoingFi.size() == 0)) &&
					((outgoingOrder == null) || (outgoingOrder.size() == 0))) {
				grpbxOutgoingTrans.setVisible(false);
			}else{
				grpbxOutgoingTrans.setVisible(true);
				if (outgoingUt == null || outgoingUt.size() <= 0) {
					grpbxOutgoingUt.setVisible(false);
				} else {
					grpbxOutgoingUt.setVisible(true);
					outgoingUtModel.addAll(outgoingUt);
				}
				
				if (outgoingBanca == null || outgoingBanca.size() <= 0) {
					grpbxOutgoingBanca.setVisible(false);
				} else {
					grpbxOutgoingBanca.setVisible(true);
					outgoingBancaModel.addAll(outgoingBanca);
				}
				
				if (outgoingFi == null || outgoingFi.size() <= 0) {
					grpbxOutgoingFi.setVisible(false);
				} else {
					grpbxOutgoingFi.setVisible(true);
					outgoingFiModel.addAll(outgoingFi);
				}
				
				if (outgoingOrder == null || outgoingOrder.size() <= 0) {
					grpbxOutgoingOrder.setVisible(false);
				} else {
					grpbxOutgoingOrder.setVisible(true);
					outgoingOrderModel.addAll(outgoingOrder);
				}
			}
			
			// CCM and FPM sit outside the outgoing transaction box and are checked on their own.
			if (outgoingCCM == null || outgoingCCM.size() <= 0) {
				grpbxOutgoingCCM.setVisible(false);
			} else {
				grpbxOutgoingCCM.setVisible(true);
				outgoingCCMModel.addAll(outgoingCCM);
			}
			
			if (outgoingFPM == null || outgoingFPM.size() <= 0) {
				grpbxOutgoingFPM.setVisible(false);
			} else {
				grpbxOutgoingFPM.setVisible(true);
				outgoingFPMModel.addAll(outgoingFPM);
			}
		}

		// The models are rebound whether or not the section is visible.
		grdOutgoingTask.setModel(outgoingModel);
		grdOutgoingTransUt.setModel(outgoingUtModel);
		grdOutgoingTransBanca.setModel(outgoingBancaModel);
		grdOutgoingTransFi.setModel(outgoingFiModel);
		grdOutgoingTransOrder.setModel(outgoingOrderModel);
		grdOutgoingCCM.setModel(outgoingCCMModel);
		grdOutgoingFPM.setModel(outgoingFPMModel);
	}
	
	/**
	 * Same flow again, with lists from getSummarizedRejectedTransactions. The rejected rows carry
	 * no report link.
	 */
	private void refreshRejectedGrid(){
		if (!rejectedModel.isEmpty())
			rejectedModel.clear();
		
		if (!rejectedUtModel.isEmpty())
			rejectedUtModel.clear();
		
		if (!rejectedBancaModel.isEmpty())
			rejectedBancaModel.clear();
		
		if (!rejectedFiModel.isEmpty())
			rejectedFiModel.clear();
		
		if (!rejectedOrderModel.isEmpty())
			rejectedOrderModel.clear();
		
		if (!rejectedCCMModel.isEmpty())
			rejectedCCMModel.clear();
		
		if (!rejectedFPMModel.isEmpty())
			rejectedFPMModel.clear();
		
		// Scopes the rejected fetches to the signed-in user.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		AVMAdapter avmAdapter = (AVMAdapter) ContextHelper.getApplicationContext().getBean("AVMAdapter");
		
		// One call per module group. Null results count as empty for both the totals and the
		// visibility checks.
		List<WorkspaceTask> rejectedData = avmAdapter.getSummarizedRejectedTransactions(userId, ModuleGroup.MAINTENANCE);
		List<WorkspaceTask> rejectedUt = avmAdapter.getSummarizedRejectedTransactions(userId, ModuleGroup.UT_TRANSACTION);
		List<WorkspaceTask> rejectedBanca = avmAdapter.getSummarizedRejectedTransactions(userId, ModuleGroup.BANCA_TRANSACTION);
		List<WorkspaceTask> rejectedFi = avmAdapter.getSummarizedRejectedTransactions(userId, ModuleGroup.FI_TRANSACTION);
		List<WorkspaceTask> rejectedOrder = avmAdapter.getSummarizedRejectedTransactions(userId, ModuleGroup.ORDER_MANAGEMENT);
		List<WorkspaceTask> rejectedCCM = avmAdapter.getSummarizedRejectedTransactions(userId, ModuleGroup.CCM);
		List<WorkspaceTask> rejectedFPM = avmAdapter.getSummarizedRejectedTransactions(userId, ModuleGroup.FP_MANAGEMENT);
		
		totalRejectedData = countTask(rejectedData);
		totalRejectedUt = countTask(rejectedUt);
		totalRejectedBanca = countTask(rejectedBanca);
		totalRejectedFi = countTask(rejectedFi);
		totalRejectedOrder = countTask(rejectedOrder);
		totalRejectedCCM = countTask(rejectedCCM);
		totalRejectedFPM = countTask(rejectedFPM);
		// The rejected transaction total covers UT, Banca, FI and Order only.
		totalRejectedTransaction = totalRejectedUt+totalRejectedBanca+totalRejectedFi+totalRejectedOrder;
		totalRejectedTask = totalRejectedData + totalRejectedTransaction + totalRejectedCCM + totalRejectedFPM;
		cptnRejected.setLabel(CommonFns.getLabel("lbl.foundation.workspace.rejectedtask",
				new Object[]{totalRejectedTask}));
		
		// All rejected boxes collapse on refresh, and their captions use the .open key.
		grpbxRejectedData.setOpen(false);		
		cptnRejectedData.setLabel(CommonFns.getLabel("lbl.foundation.workspace.data.open", new Object[]{totalRejectedData}));
		
		grpbxRejectedTrans.setOpen(false);
		cptnRejectedTrans.setLabel(CommonFns.getLabel("lbl.foundation.workspace.trans.open", new Object[]{totalRejectedTransaction}));
		
		grpbxRejectedUt.setOpen(false);
		cptnRejectedUt.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ut.open", new Object[]{totalRejectedUt}));
		
		grpbxRejectedBanca.setOpen(false);
		cptnRejectedBanca.setLabel(CommonFns.getLabel("lbl.foundation.workspace.banca.open", new Object[]{totalRejectedBanca}));
		
		grpbxRejectedFi.setOpen(false);
		cptnRejectedFi.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fi.open", new Object[]{totalRejectedFi}));
		
		grpbxRejectedOrder.setOpen(false);
		cptnRejectedOrder.setLabel(CommonFns.getLabel("lbl.foundation.workspace.order.open", new Object[]{totalRejectedOrder}));
		
		grpbxRejectedCCM.setOpen(false);
		cptnRejectedCCM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.ccm.open", new Object[]{totalRejectedCCM}));
		
		grpbxRejectedFPM.setOpen(false);
		cptnRejectedFPM.setLabel(CommonFns.getLabel("lbl.foundation.workspace.fpm.open", new Object[]{totalRejectedFPM}));
		
		// The rejected container is hidden only when all seven lists are null or empty.
		if (((rejectedData == null) || (rejectedData.size() == 0)) && 
			((rejectedUt == null) || (rejectedUt.size() == 0)) && 
			((rejectedBanca == null) || (rejectedBanca.size() == 0)) &&
			((rejectedFi == null) || (rejectedFi.size() == 0)) &&
			((rejectedOrder == null) || (rejectedOrder.size() == 0)) &&
			((rejectedCCM == null) || (rejectedCCM.size() == 0)) &&
			((rejectedFPM == null) || (rejectedFPM.size() == 0))){	
			divRejected.setVisible(false);
		} else {
			divRejected.setVisible(true);
			if (rejectedData == null || rejectedData.size() <= 0) {
				grpbxRejectedData.setVisible(false);
			} else {
				grpbxRejectedData.setVisible(true);
				rejectedModel.addAll(rejectedData);
			}
			
			// The nested rejected boxes are updated only when at least one of their four lists has
			// entries.
			if (((rejectedUt == null) || (rejectedUt.size() == 0)) && 
					((rejectedBanca == null) || (rejectedBanca.size() == 0)) && 
					((rejectedFi == null) || (rejectedFi.size() == 0)) &&
					((rejectedOrder == null) || (rejectedOrder.size() == 0))) {
				grpbxRejectedTrans.setVisible(false);
			}else{
				grpbxRejectedTrans.setVisible(true);
				if (rejectedUt == null || rejectedUt.size() <= 0) {
					grpbxRejectedUt.setVisible(false);
				} else {
					grpbxRejectedUt.setVisible(true);
					rejectedUtModel.addAll(rejectedUt);
				}
				
				if (rejectedBanca == null || rejectedBanca.size() <= 0) {
					grpbxRejectedBanca.setVisible(false);
				} else {
					grpbxRejectedBanca.setVisible(true);
					rejectedBancaModel.addAll(rejectedBanca);
				}
				
				if (rejectedFi == null || rejectedFi.size() <= 0) {
					grpbxRejectedFi.setVisible(false);
				} else {
					grpbxRejectedFi.setVisible(true);
					rejectedFiModel.addAll(rejectedFi);
				}
				
				if (rejectedOrder == null || rejectedOrder.size() <= 0) {
					grpbxRejectedOrder.setVisible(false);
				} else {
					grpbxRejectedOrder.setVisible(true);
					rejectedOrderModel.addAll(rejectedOrder);
				}
			}
			
			// CCM and FPM are handled outside the rejected transaction box.
			if (rejectedCCM == null || rejectedCCM.size() <= 0) {
				grpbxRejectedCCM.setVisible(false);
			} else {
				grpbxRejectedCCM.setVisible(true);
				rejectedCCMModel.addAll(rejectedCCM);
			}
			
			if (rejectedFPM == null || rejectedFPM.size() <= 0) {
				grpbxRejectedFPM.setVisible(false);
			} else {
				grpbxRejectedFPM.setVisible(true);
				rejectedFPMModel.addAll(rejectedFPM);
			}
		}
		
		// The models are rebound even when the rejected section is hidden.
		grdRejectedTask.setModel(rejectedModel);
		grdRejectedTransUt.setModel(rejectedUtModel);
		grdRejectedTransBanca.setModel(rejectedBancaModel);
		grdRejectedTransFi.setModel(rejectedFiModel);
		grdRejectedTransOrder.setModel(rejectedOrderModel);
		grdRejectedCCM.setModel(rejectedCCMModel);
		grdRejectedFPM.setModel(rejectedFPMModel);
	}
	
	/**
	 * Resolves the user's node group, maps it to a group, fetches the notifications addressed to
	 * that group, and expands each one through the class named in the message. The caption, the
	 * collapse and the model binding run whether or not any of these steps succeed.
	 */
	private void refreshNotificationGrid() {
		if (!notificationModel.isEmpty()) 
			notificationModel.clear();
		
		// Starting from 0 means a failed lookup shows a count of 0, not the previous count.
		totalNotification = 0;
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// Both ids start null. Messages are fetched only when both have been resolved.
		UUID entityGroupId = null; 
		UUID groupId = null;
		
		log.info("user : "+userId);
		
		try {
			NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
			// Only the first node group returned is used, so any later groups of the same user are
			// ignored here.
			List<NodeGroup> nodeGroups = nodeManager.getUserGroup(userId);
			if (nodeGroups != null && nodeGroups.size() > 0) {
				entityGroupId = nodeGroups.get(0).getGroupId();
			}
			GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
			// getMappedGroup is called with whatever entityGroupId holds, including null when the
			// user has no node group.
			Group group = groupEngine.getMappedGroup(entityGroupId);
			if (group != null) {
				groupId = group.getGroupId();
			}
		} catch (Exception e1) {
			log.error(e1.getMessage(), e1);
		} 
		
		log.info("group : "+entityGroupId+" : "+groupId);

		
		if (entityGroupId != null && groupId != null) {
			List<NotificationMessage> messages = null;
			try {
				NotificationEngine notificationEngine = (NotificationEngine) ContextHelper.getApplicationContext().getBean("notificationEngine");
				// Messages are fetched by the mapped group id, not by the user id. If the call
				// throws, or returns a list the loop cannot iterate, the outer catch logs the
				// error and the model stays as filled so far.
				messages = notificationEngine.getNotificationByRecipientId(groupId);
				for (NotificationMessage message : messages) {
					// Each message has its own try, so a class that cannot be loaded or built is
					// logged and the remaining messages still run.
					try {
						String className = message.getClassName();
						Class<?> taskClass = Class.forName(className);
						// The class named in the message is loaded by name and created through its
						// no-argument constructor. It must be on the classpath and have such a
						// constructor, or the inner catch logs the failure.
						Object instance = taskClass.newInstance();
						if (instance instanceof IWorkspaceNotification) {
							IWorkspaceNotification not = (IWorkspaceNotification) instance;
							// One stored message can expand into several. For example, two stored
							// messages that each build three give totalNotification 6 and six
							// rows. A null result adds nothing.
							List<NotificationMessage> result = not.buildMessage(message);
							if (result != null) {
								totalNotification+=result.size();
								notificationModel.addAll(result);
							}
						} else if (instance instanceof IOtherWorkspaceNotification) {
							log.debug("Other Workspace : "+className);
						} else {
							log.error("can't process notification, registered class must implement IWorkspaceNotification : "+className);
						}
					} catch (Exception e) {
						log.error(e.getMessage(), e);
					}
				}
			
				// Sorts the collected messages in ascending order of alertFor. The sort sits
				// inside the outer try, so a failure during the compare is logged and the messages
				// stay unsorted.
				Collections.sort(notificationModel, new SerializableComparator<NotificationMessage>() {

					private static final long serialVersionUID = 1L;
					
					@Override
					public int compare(NotificationMessage arg0, NotificationMessage arg1) {
						return arg0.getAlertFor().compareTo(arg1.getAlertFor());
					}
					
				});
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		
		// These lines run on every path, so after a failed lookup the box still collapses and
		// shows a count of 0.
		cptnNotification.setLabel(CommonFns.getLabel("lbl.foundation.workspace.notification.open", new Object[]{totalNotification}));
		grpbxNotificationData.setOpen(false);	
		grdNotification.setModel(notificationModel);
	}
	
	/**
	 * Looks the key up in seven resource sets in a fixed order, foundation first, then UT, Banca,
	 * FI, Cm, Order and Fp. It returns the first non-empty value, so a key defined in two sets
	 * resolves to the earlier one. When no set has the key, it returns an empty string.
	 */
	private String checkLocation(String fileLocationKey) {
		String tempFileLocation ="";
		
		if (!ResourceHelper.getFoundationResource(fileLocationKey).isEmpty()){
			tempFileLocation = ResourceHelper.getFoundationResource(fileLocationKey);
		}else if (!ResourceHelper.getUtResource(fileLocationKey).isEmpty()){
			tempFileLocation = ResourceHelper.getUtResource(fileLocationKey);
		}else if (!ResourceHelper.getBancaResource(fileLocationKey).isEmpty()){
			tempFileLocation = ResourceHelper.getBancaResource(fileLocationKey);
		}else if (!ResourceHelper.getFiResource(fileLocationKey).isEmpty()){
			tempFileLocation = ResourceHelper.getFiResource(fileLocationKey);
		}else if (!ResourceHelper.getCmResource(fileLocationKey).isEmpty()){
			tempFileLocation = ResourceHelper.getCmResource(fileLocationKey);
		} else if (!ResourceHelper.getOrderResource(fileLocationKey).isEmpty()){
			tempFileLocation = ResourceHelper.getOrderResource(fileLocationKey);
		} else if (!ResourceHelper.getFpResource(fileLocationKey).isEmpty()){
			tempFileLocation = ResourceHelper.getFpResource(fileLocationKey);
		}
		
		return tempFileLocation;
	}
	
	/**
	 * Returns the label for the key, or an empty string when the label is null or empty. An empty
	 * title is passed on to openWindow as it is.
	 */
	private String checkTitle(String titleLocationKey) {
		String tempTitleLocation ="";
		
		if(CommonFns.getLabel(titleLocationKey) != null && !CommonFns.getLabel(titleLocationKey).isEmpty()){
			tempTitleLocation = CommonFns.getLabel(titleLocationKey);
		}
		
		return tempTitleLocation;
	}
	
	/**
	 * Builds the module-name link used in every task row. The location and title are resolved
	 * once, when the row is rendered, and the click listener captures them. The summary id is
	 * stored as the tabId attribute and read back as a UUID on click.
	 */
	private A createLink(final WorkspaceTask data) {
		final String fileLocationKey = data.getFileLocation();
		final String titleLocationKey = data.getTitleLocation();
		final String fileLocation = checkLocation(fileLocationKey);
		final String titleLocation = checkTitle(titleLocationKey);
		A link = new A(data.getModuleName());

		// The attribute is cast to UUID when clicked, so getSummaryId must hold a UUID, or the
		// click fails with a ClassCastException.
		link.setAttribute("tabId", data.getSummaryId());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = -4821625735881563577L;

			public void onEvent(org.zkoss.zk.ui.event.Event event)
					throws Exception {
				String eventName = event.getName();
				Component target = event.getTarget();
				// The listener is registered only for onClick, so this check passes on every call
				// it receives.
				if (eventName.equals("onClick")) {
					// When checkLocation found no resource, the user gets an alert instead of a
					// window.
					if(fileLocation == ""){
						alert("Cannot retrieve file location");
					}else{
						// Opens the resolved page in the application desktop under the summary id,
						// with no arguments.
						DefaultDesktop desktop = (DefaultDesktop) SessionManager.getAppDesktop();
						desktop.openWindow((UUID) target.getAttribute("tabId"),
								fileLocation, titleLocation, null);
					}
				}
			}
		});

		return link;
	}
	
	/**
	 * Builds the extra report link on outgoing rows. The target page is always the
	 * OUTGOING_REPORT_ZUL key rather than the task's own location. The title still comes from the
	 * task, and the link text comes from VIEW_OUTGOING_REPORT_LABEL.
	 */
	private A createOutgoingReportLink(final WorkspaceTask data) {
		final String fileLocationKey = OUTGOING_REPORT_ZUL; 
		final String titleLocationKey = data.getTitleLocation();
		final String fileLocation = checkLocation(fileLocationKey);
		final String titleLocation = checkTitle(titleLocationKey);
		A link = new A(Labels.getLabel(VIEW_OUTGOING_REPORT_LABEL));

		link.setAttribute("tabId", data.getSummaryId());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = -8729414468039106686L;

			public void onEvent(org.zkoss.zk.ui.event.Event event)
					throws Exception {
				String eventName = event.getName();
				Component target = event.getTarget();
				if (eventName.equals("onClick")) {
					if(fileLocation == ""){
						alert("Cannot retrieve file location");
					}else{
						// The whole WorkspaceTask is passed under the key "data", so the report
						// page can read the summary it was opened for.
						Map<String, Object> args = new HashMap<String, Object>();
						args.put("data", data);
						DefaultDesktop desktop = (DefaultDesktop) SessionManager.getAppDesktop();
						desktop.openWindow((UUID) target.getAttribute("tabId"),
								fileLocation, titleLocation, args);
					}
				}
			}
		});

		return link;
	}
	
	/**
	 * Writes three columns per row: the running number, a link from createLink, and the task
	 * count. Every incoming and rejected renderer below follows this layout with its own counter.
	 */
	private SerializableRowRenderer getIncomingRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8032522778172965835L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				// The counter is a composer field, not local to the renderer. Only refreshAllGrid
				// resets it, so the number keeps counting up with each row rendered until the next
				// refresh.
				indexIncoming++;
				new Label(indexIncoming + "").setParent(row);
				A link =  createLink(data);				
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}
		};
	}
	
	/**
	 * Incoming UT rows, numbered from indexIncomingTransUt.
	 */
	private SerializableRowRenderer getIncomingUtRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1091017541211538133L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexIncomingTransUt++;
				new Label(indexIncomingTransUt + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
				
			}
		};
	}
	
	/**
	 * Incoming Banca rows, numbered from indexIncomingTransBanca.
	 */
	private SerializableRowRenderer getIncomingBancaRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2486565773054303799L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexIncomingTransBanca++;
				new Label(indexIncomingTransBanca + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}
		};
	}
	
	/**
	 * Incoming FI rows, numbered from indexIncomingTransFi.
	 */
	private SerializableRowRenderer getIncomingFiRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4674975496180561437L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexIncomingTransFi++;
				new Label(indexIncomingTransFi + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}
		};
	}
	
	/**
	 * Incoming Order rows, numbered from indexIncomingTransOrder.
	 */
	private SerializableRowRenderer getIncomingOrderRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6302836921040996294L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexIncomingTransOrder++;
				new Label(indexIncomingTransOrder + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}
		};
	}
	
	/**
	 * Incoming CCM rows, numbered from indexIncomingCCM.
	 */
	private SerializableRowRenderer getIncomingCCMRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3149107813970621016L;

			@Override
			public void render(Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexIncomingCCM++;
				new Label(indexIncomingCCM + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}
		};
	}
	
	/**
	 * Incoming FPM rows, numbered from indexIncomingFPM. The method is declared to return
	 * RowRenderer but builds the same serializable renderer as the others.
	 */
	private RowRenderer getIncomingFPMRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8308492673007285719L;

			@Override
			public void render(Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexIncomingFPM++;
				new Label(indexIncomingFPM + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}
		};
	}
	
	/**
	 * Outgoing rows carry four columns: the three used by the incoming rows, followed by a report
	 * link from createOutgoingReportLink.
	 */
	private SerializableRowRenderer getOutgoingRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 797513151574694478L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexOutgoing++;
				new Label(indexOutgoing + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
				
				// The report link goes in last, so it fills the fourth column after the count.
				A outgoingReportLink =  createOutgoingReportLink(data);
				outgoingReportLink.setParent(row);
			}
		};
	}
	
	/**
	 * Outgoing UT rows, numbered from indexOutgoingTransUt, with a report link.
	 */
	private SerializableRowRenderer getOutgoingUtRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2867476842418495399L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexOutgoingTransUt++;
				new Label(indexOutgoingTransUt + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
				
				A outgoingReportLink =  createOutgoingReportLink(data);
				outgoingReportLink.setParent(row);
			}
		};
	}
	
	/**
	 * Outgoing Banca rows, numbered from indexOutgoingTransBanca, with a report link.
	 */
	private SerializableRowRenderer getOutgoingBancaRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 7205799265764291028L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexOutgoingTransBanca++;
				new Label(indexOutgoingTransBanca + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
				
				A outgoingReportLink =  createOutgoingReportLink(data);
				outgoingReportLink.setParent(row);
			}

		};
	}
	
	/**
	 * Outgoing FI rows, numbered from indexOutgoingTransFi, with a report link.
	 */
	private SerializableRowRenderer getOutgoingFiRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4298372660196002757L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexOutgoingTransFi++;
				new Label(indexOutgoingTransFi + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
				
				A outgoingReportLink =  createOutgoingReportLink(data);
				outgoingReportLink.setParent(row);
			}
		};
	}
	
	/**
	 * Outgoing Order rows, numbered from indexOutgoingTransOrder, with a report link.
	 */
	private SerializableRowRenderer getOutgoingOrderRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -680950483340308207L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexOutgoingTransOrder++;
				new Label(indexOutgoingTransOrder + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
				
				A outgoingReportLink =  createOutgoingReportLink(data);
				outgoingReportLink.setParent(row);
			}
		};
	}
	
	/**
	 * Outgoing CCM rows, numbered from indexOutgoingCCM, with a report link.
	 */
	private SerializableRowRenderer getOutgoingCCMRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 9154539981355068480L;

			@Override
			public void render(Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexOutgoingCCM++;
				new Label(indexOutgoingCCM + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
				
				A outgoingReportLink =  createOutgoingReportLink(data);
				outgoingReportLink.setParent(row);
			}
		};
	}
	
	/**
	 * Outgoing FPM rows, numbered from indexOutgoingFPM, with a report link.
	 */
	private RowRenderer getOutgoingFPMRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 671187951311595133L;

			@Override
			public void render(Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexOutgoingFPM++;
				new Label(indexOutgoingFPM + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
				
				A outgoingReportLink =  createOutgoingReportLink(data);
				outgoingReportLink.setParent(row);
			}
		};
	}
	
	/**
	 * Rejected rows use the three-column layout without a report link, numbered from
	 * indexRejected.
	 */
	private SerializableRowRenderer getRejectedRowRenderer() {
		return new SerializableRowRenderer() {	
			private static final long serialVersionUID = -2764173744184248332L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexRejected++;
				new Label(indexRejected + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}
		};
	}
	
	/**
	 * Rejected UT rows, numbered from indexRejectedTransUt.
	 */
	private SerializableRowRenderer getRejectedUtRowRenderer() {
		return new SerializableRowRenderer() {	
			private static final long serialVersionUID = -1979921520579594062L;	
			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexRejectedTransUt++;
				new Label(indexRejectedTransUt + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}			
		};
	}
	
	/**
	 * Rejected Banca rows, numbered from indexRejectedTransBanca.
	 */
	private SerializableRowRenderer getRejectedBancaRowRenderer() {
		return new SerializableRowRenderer() {	
			private static final long serialVersionUID = 8282111955177433330L;	
			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexRejectedTransBanca++;
				new Label(indexRejectedTransBanca + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}			
		};
	}
	
	/**
	 * Rejected FI rows, numbered from indexRejectedTransFi.
	 */
	private SerializableRowRenderer getRejectedFiRowRenderer() {
		return new SerializableRowRenderer() {	
			private static final long serialVersionUID = -8179235049102972921L;	
			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexRejectedTransFi++;
				new Label(indexRejectedTransFi + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}			
		};
	}
	
	/**
	 * Rejected Order rows, numbered from indexRejectedTransOrder.
	 */
	private SerializableRowRenderer getRejectedOrderRowRenderer() {
		return new SerializableRowRenderer() {	
			private static final long serialVersionUID = 1628145506833495929L;	
			@Override
			public void render(org.zkoss.zul.Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexRejectedTransOrder++;
				new Label(indexRejectedTransOrder + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}			
		};
	}
	
	/**
	 * Rejected CCM rows, numbered from indexRejectedCCM.
	 */
	private SerializableRowRenderer getRejectedCCMRowRenderer() {
		return new SerializableRowRenderer() {	
			private static final long serialVersionUID = 667227865135817996L;	
			@Override
			public void render(Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexRejectedCCM++;
				new Label(indexRejectedCCM + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount() + "").setParent(row);
			}			
		};
	}
	
	/**
	 * Rejected FPM rows, numbered from indexRejectedFPM.
	 */
	private RowRenderer getRejectedFPMRowRenderer() {
		return new SerializableRowRenderer() {	
			private static final long serialVersionUID = 1338838753814051674L;	
			@Override
			public void render(Row row, Object data)
					throws Exception {
				renderRow(row, (WorkspaceTask) data);
			}

			private void renderRow(Row row, WorkspaceTask data) {
				indexRejectedFPM++;
				new Label(indexRejectedFPM + "").setParent(row);
				A link =  createLink(data);
				link.setParent(row);
				new Label(data.getTaskCount()+ "").setParent(row);
			}			
		};
	}
	
	/**
	 * Writes two columns per notification: the running number, then the message text.
	 */
	private SerializableRowRenderer getNotificationRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6551243121942184484L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (NotificationMessage) data);
			}
			
			private void renderRow(Row row, NotificationMessage data) {
				indexNotification++;
				new Label(indexNotification + "").setParent(row);
				// The message becomes a link built by LinkHelper from its url and window title
				// only when its create-link flag equals the Yes code of BooleanStatus. Any other
				// flag value shows the message as plain text.
				if (data.getCreateLinkFlag() == BooleanStatus.Yes.getCode()) {
					LinkHelper.createDataLink(data.getMessage(), 
							data.getUrlTo(), data.getWinTitle(), null).setParent(row);
				} else {
					new Label(data.getMessage()).setParent(row);
				}
			}
		}; 
	}
	
}
