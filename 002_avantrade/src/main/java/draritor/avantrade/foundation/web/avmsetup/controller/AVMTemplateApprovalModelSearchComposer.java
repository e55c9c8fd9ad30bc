/*
 * Popup that searches approval models (AVM) by name in pages of `limit` rows. Each row shows a
 * radio button, a running number and a name. A search first counts matches via countAVM to size
 * the paging bar, then search() loads the first page. Paging events reload the page at offset
 * limit × page through refreshModel. offset, totalSize and indexSearch are shared by these steps.
 * On Add, the chosen model's id, name, threshold and threshold type are copied into the AVM passed
 * as "avm", which then goes to the optional "caller" before the window closes.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVM;
import draritor.avm.manager.AVMSetupManager;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class AVMTemplateApprovalModelSearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(AVMTemplateApprovalModelSearchComposer.class);
	
	private static final long serialVersionUID = 6902398858041904022L;

	private Window winAVMTemplateApprovalModelSearch;
	private Radiogroup rgrSearchResult;
	private Textbox txtApprovalModelName;

	/**
	 * Number shown in the next rendered row; search resets it to 1 and refreshModel sets it to
	 * offset + 1.
	 */
	private int indexSearch;

	private Paging paging;

	private int offset;
	private int limit;
	/**
	 * Stays 0, or keeps its last value, when counting throws DraritorException.
	 */
	private int totalSize = 0;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Page size comes from RECORD_PER_PAGE, or 10 if the lookup throws DraritorException.
		limit = getRecordSize();
		// Starts empty, so onClick$btnAdd can index it before any search has run.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	public void onClick$btnCancel(Event e){
		winAVMTemplateApprovalModelSearch.onClose();
	}
	
	public void onClick$btnAdd(Event e) {
		
		// Index -1 means no radio is selected, and then the click does nothing.
		if (rgrSearchResult.getSelectedIndex() != -1) {
			
			AVM avm = (AVM) arg.get("avm");
			
			// The selected radio's index is used as a position in modelList. This relies on the
			// radios being added in model order, one per row, for the page now shown.
			AVM avmData = (AVM) modelList.get(rgrSearchResult.getSelectedIndex());
			
			if (avmData != null) {
				// The "avm" argument object itself is updated, and that same object is handed to
				// the caller.
				avm.setAvmId(avmData.getAvmId());
				avm.setAvmName(avmData.getAvmName());
				avm.setThreshold(avmData.getThreshold());
				avm.setThresholdType(avmData.getThresholdType());
			}
			
			AVMTemplateApprovalModelSearchCallerInterface caller = (AVMTemplateApprovalModelSearchCallerInterface) arg
					.get("caller");
			if (caller != null) {
				caller.doAfterSelectTemplate(avm);
			}

			winAVMTemplateApprovalModelSearch.onClose();
		}
	}
	
	public void onClick$btnSearch(Event e){
		
		// Restarts numbering at 1 and fetches from the first record.
		indexSearch = 1;
		offset = 0;
		
		try {
			
			AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean("avmSetupManager");

			totalSize = (int) avmSetupManager.countAVM(txtApprovalModelName.getValue());

		} catch (DraritorException el) {
			logger.debug(el);
		}
		
		search();
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1361884698617822114L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVM) data);
			}

			private void renderDataRow(Row row, AVM avm) {
				UUID avmId = avm.getAvmId();
				Radio rdo = new Radio();
				rdo.setValue("" + avmId.toString());
				rdo.setParent(row);
				// Post-increment numbers rows in render order; with limit 10, page 2 (active page
				// 1) shows 11 to 20.
				new Label(indexSearch++ + "").setParent(row);
				new Label(avm.getAvmName()).setParent(row);
			}
		};
	}
	
	@Override
	protected void search() {
		List<AVM> avmList = null;
		try {
			AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean("avmSetupManager");

			avmList = avmSetupManager.searchAVM(txtApprovalModelName.getValue(), offset, limit);
			
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winAVMTemplateApprovalModelSearch);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		// Each search resets the paging bar to the first page and sizes it from the last count.
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setActivePage(0);
		paging.setDetailed(true);
		
		modelList = new ListModelList(avmList);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {
		
		private static final long serialVersionUID = -6928195331152217130L;

		@Override
		public void onEvent(Event event) throws Exception {
			
			// Other event types are ignored.
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				
				// The page number is zero-based, so limit 10 and active page 2 give offset 20.
				offset = limit * pageNo;
				refreshModel(offset);
			}
		}
	}
	
	void refreshModel(int offset) {
		
		// Keeps row numbers continuous across pages, for example offset 20 starts at 21.
		indexSearch = offset + 1;
		modelList.clear();
		List<AVM> avmList = null;
		try {
			
			AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper
					.getApplicationContext()
					.getBean("avmSetupManager");

			avmList = avmSetupManager.searchAVM(txtApprovalModelName.getValue(), offset, limit);
			
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError,
					winAVMTemplateApprovalModelSearch);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(avmList);
		gridSearchResult.setModel(modelList);
	}
	
	private int getRecordSize() {
		// Default page size, kept when the lookup throws DraritorException.
		int size = 10;
		ReferenceLookupEngine refEngine;
		try {
			refEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// A non-numeric value throws NumberFormatException, which is not caught here; only
			// DraritorException falls back to 10.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
	
}
