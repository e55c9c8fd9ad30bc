/*
 * Lists the logged-in user's rejected IPO create transactions in a paged grid and lets the user
 * cancel the checked ones. doAfterCompose registers this window with its
 * AbstractMainWindowRejected parent, installs the row renderer and calls refreshGrid. refreshGrid
 * fetches the full list once into resultList, and paging events only re-slice that cached list
 * through refreshModel. Each rendered order row stores its AVMApplicationData as the row value and
 * puts a checkbox first, with id "chk_" plus the order's trxId; the select-all handlers and the
 * cancel loop find rows through these checkboxes. Cancelling goes through showConfirmDialog, and
 * confirmDialogDoYes cancels each checked row and then reloads from the engine.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.engine.IPOOrderEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FIIpoCreateRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = -7987534494122033286L;
	private static final Logger log = LogManager.getLogger(FIIpoCreateRejectedComposer.class);
	private AbstractMainWindowRejected parent;
	private Window winIPORejected;
	private static final String zulName = "zul.fiIpoCreateRejectedDetail";
	/**
	 * Built once per instance from FormatterUtil's pattern; the renderer uses it to print each
	 * row's action time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private static final String MODULE_NAME = "Transaction";
	
	private Label errCommonError;
	private Grid grdResult;
	/**
	 * Holds only the rows of the current page, not the whole result, so the select-all handlers
	 * that iterate it touch only visible checkboxes.
	 */
	private ListModelList resultModelList;
	private Checkbox chkSelectAll;
	private Label errEmptyCreateSelected;
	
	//paging
	private Paging paging;
	/**
	 * offset is the index in resultList of the first row on the page, and limit is the page size
	 * from getRecordSize.
	 */
	private int offset;
	private int limit;
	/**
	 * Full list from the last engine call; page changes slice it rather than query again.
	 */
	List<AVMApplicationData> resultList;
	
	/**
	 * Scans only the first child of each rendered row, so it relies on the renderer putting the
	 * checkbox first. Returns true at the first checked box; with no rows or none checked it shows
	 * errLabel and returns false. The label is hidden first so a stale error disappears once a row
	 * is checked.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows) {
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		errLabel.setVisible(true);
		return false;
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		// The cast throws ClassCastException unless the window's direct parent is an
		// AbstractMainWindowRejected.
		parent = (AbstractMainWindowRejected) winIPORejected.getParent();
		parent.setWinRejectedList(winIPORejected);
		log.debug("doAfterCompose");
		grdResult.setRowRenderer(createGridRowrender());
		refreshGrid();
	}
	
	/**
	 * Reloads from the engine and always returns to the first page; a DraritorException is only
	 * logged, leaving the grid as it was.
	 */
	private void refreshGrid() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			// Filters by the authenticated user's id as inputter and by the IPO create transaction
			// type code.
			resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_FI_IPO_TRANSACTION.getCode());

			limit = getRecordSize();
			offset = 0;
			paging.setTotalSize(resultList.size());
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			paging.addEventListener("onPaging", new OnPagingEventListener());

			List<AVMApplicationData> displayedTrx = new ArrayList<>();
			// Takes at most limit items from offset; e.g. 7 results with limit 10 shows indexes 0
			// to 6, and an empty result gives an empty page.
			for (int i = offset; i < offset + limit && i < resultList.size(); i++) {
				displayedTrx.add(resultList.get(i));
			}

			resultModelList = new ListModelList(displayedTrx);
			grdResult.setModel(resultModelList);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
		} 
	}
	
	private SerializableRowRenderer createGridRowrender() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8011919456523089150L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderData(row, (AVMApplicationData) data);
			}
			// Cells are added only when the payload deserializes to an IPOOrder; other payloads
			// give a row with its value set but no cells, and checkSelectedItem and
			// confirmDialogDoYes then skip it.
			private void renderData(Row row, AVMApplicationData data) throws Exception {
				CredentialManager credentialManager = (CredentialManager)ContextHelper.getApplicationContext().getBean("CredentialManager");	
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				row.setValue(data);
				if (serializedData instanceof IPOOrder) {
					IPOOrder ipoOrder = (IPOOrder) serializedData;
					//kolom check
					Checkbox chk = new Checkbox();
					// The id ties the checkbox to its order so onCheck$chkSelectAll and
					// listenerCheckAll can find it with getFellowIfAny.
					chk.setId("chk_" + ipoOrder.getTrxId());
					chk.addEventListener("onCheck", listenerCheckAll());
					chk.setParent(row);
					//kolom order no
					HashMap<String, Object> args = new HashMap<>();
					args.put("IPOOrder", ipoOrder);
					args.put("AVMData", data);
					// The args give the detail window both the deserialized order and the AVM
					// record.
					A link = createDataLink(ipoOrder, zulName, args);
					link.setParent(row);
					//kolom notes
					Label lblNote = new Label();
					lblNote.setValue(data.getRemarks());
					lblNote.setParent(row);
					//kolom inputter
					String submitterName = credentialManager.getCredential(data.getSubmitterId()).getCredentialName();
					Label lblRejector = new Label();
					lblRejector.setValue(submitterName);
					lblRejector.setParent(row);
					//kolom actiontime
					Label lblDate = new Label();
					lblDate.setValue(format.format(data.getActionTime()));
					lblDate.setParent(row);
				}
			}
		};
	}
	
	/**
	 * The link text is the order's trxNo; clicking it opens, from winIPORejected, the zul that
	 * zulName resolves to in FI resources, passing args.
	 */
	private A createDataLink(IPOOrder ipoOrder, final String zulName,final Map<String, Object> args) {
		A link = new A(ipoOrder.getTrxNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -1770216062248678720L;
			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFiResource(zulName), args, winIPORejected);
				}
			}
		});
		return link;
	}
	
	/**
	 * Copies the select-all state to every checkbox on the current page; the grid holds only that
	 * page's rows, and any lookup that returns null is skipped.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List <AVMApplicationData> resultList = resultModelList;
		for (AVMApplicationData data : resultList) {
			Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			if (serializedData instanceof IPOOrder) {
				IPOOrder ipoOrder = (IPOOrder) serializedData;
				Checkbox chk = (Checkbox) grdResult.getFellowIfAny("chk_" +ipoOrder.getTrxId());
				if (chk != null) {
					chk.setChecked(chkSelectAll.isChecked());
				}
			}
		}
	}
	
	/**
	 * Each row checkbox gets its own listener that recomputes select-all: it is true only when
	 * every visible order checkbox is checked, e.g. two of three checked leaves it false. With no
	 * order rows it stays true.
	 */
	private SerializableEventListener listenerCheckAll() {
		return new SerializableEventListener() {
			private static final long serialVersionUID = -2356616844977435061L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals(Events.ON_CHECK)) {
					List <AVMApplicationData> resultList = resultModelList;
					boolean isCheckedAll = true;
					for (AVMApplicationData data : resultList) {
						Object serializedData = Serialization.deserializedObject(data.getSerializedData());
						if (serializedData instanceof IPOOrder) {
							IPOOrder ipoOrder = (IPOOrder) serializedData;
							Checkbox chk = (Checkbox) grdResult.getFellowIfAny("chk_" +ipoOrder.getTrxId());
							if (chk != null) {
								isCheckedAll = isCheckedAll && chk.isChecked();
							}
						}
					}
					chkSelectAll.setChecked(isCheckedAll);
				}
			}
		};
	}
	
	/**
	 * The confirm dialog only opens when at least one row is checked; the actual cancel runs in
	 * confirmDialogDoYes.
	 */
	public void onClick$btnDelete(Event e) {
		errCommonError.setVisible(false);
       	if (checkSelectedItem(grdResult, errEmptyCreateSelected)) {
       		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), new HashMap<String, Object>());
    	   }
	 }
	
	 @Override
	    protected void confirmDialogDoYes(Map<String, Object> map) {
		 // Cancels each checked row one at a time, so a failure on one row does not stop the rest,
		 // and each result shows its own dialog or sets errCommonError.
		 IPOOrderEngine engine = (IPOOrderEngine) ContextHelper.getApplicationContext().getBean("IPOOrderEngine");
		 List<Row> listRows = grdResult.getRows().getChildren();
		 for(int i=0; i<listRows.size(); i++){
			 Row row = listRows.get(i);
			 Component child = row.getFirstChild();
			 if(child instanceof Checkbox){
				 Checkbox chk = (Checkbox)child;
				 if(chk.isChecked()){
					 AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					 // Deserialized only to get trxNo for the messages; the engine receives the
					 // AVM record.
					 IPOOrder transaction = (IPOOrder) Serialization.deserializedObject(avmData.getSerializedData());
					 try
					 {
						 ReturnCode returnCode = engine.cancelTransaction(avmData);
						 if(!returnCode.isError()) {
							 showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME ,transaction.getTrxNo()}));
						 } else {
							 showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), MODULE_NAME, transaction.getTrxNo()));
						 }
					 } catch (DraritorException e) {
						 errCommonError.setVisible(true);
						 Clients.scrollIntoView(errCommonError);
						 errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
					 }
				 }
			}
		 }
		 // Afterwards select-all is cleared and the list is reloaded from the engine, which also
		 // jumps back to page one.
		 chkSelectAll.setChecked(false);
		 refreshGrid();
	 }
	
	/**
	 * Records per page come from the system parameter and default to 10 when the lookup throws
	 * DraritorException. A non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			int size = 10;
			SysParam sysParam;
		try {
			sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 6626142530898444478L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Page numbers start at 0, so page 1 with limit 10 gives offset 10.
			offset = pageNo * limit;
			refreshModel(offset);
		}
   }

	   /**
	    * Slices the cached resultList without fetching again. For example, offset 20 with limit 10
	    * and 23 items shows items 20 to 22.
	    */
	   void refreshModel(int offset) {
		   resultModelList.clear();
		   this.offset = offset;
		   List<AVMApplicationData> displayedTrx = new ArrayList<>();
		   for (int i = offset; i < offset + limit && i < resultList.size(); i++) {
			   displayedTrx.add(resultList.get(i));
		   }
		   paging.setTotalSize(resultList.size());
		   resultModelList = new ListModelList(displayedTrx);
		   grdResult.setModel(resultModelList);
	  }
}
