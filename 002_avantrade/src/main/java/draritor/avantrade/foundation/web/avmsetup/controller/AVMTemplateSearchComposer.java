/*
 * Searches approval models by name and lists their transaction-type and branch mappings in a paged
 * grid. The search button fetches the total count of mapped rows, then search() loads the first
 * page. The paging listener turns a page number into an offset, and refreshModel reloads that
 * slice. Each load re-runs findAVM with the current text box value. The state shared by these
 * steps is offset, limit, totalSize, indexSearch and modelList. Each row offers an edit link to
 * the edit page, and the add button copies the selected row's model fields into the AVM passed in
 * "avm".
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMAndTrxTypeAndBranch;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.adapter.BasicHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVM;
import draritor.avm.manager.AVMSetupManager;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zhtml.Div;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class AVMTemplateSearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(AVMTemplateApprovalModelSearchComposer.class);
	private static final long serialVersionUID = 6902398858041904022L;
	private AbstractMainWindowAVMCreate parent;
	private Window winAVMTemplateSearch;
	private Radiogroup rgrSearchResult;
	private Textbox txtApprovalModelName;

	/**
	 * Number shown on the next rendered row; set to 1 by a new search and to offset + 1 on a page
	 * change.
	 */
	private int indexSearch;
	private Paging paging;
	/**
	 * A single listener instance is reused for every paging registration.
	 */
	private final OnPagingEventListener pagingListener = new OnPagingEventListener();
	private int offset;
	/**
	 * Page size, read once at compose time from the record-per-page system parameter.
	 */
	private int limit;
	/**
	 * Set only by the search button and used as the paging total by both search() and
	 * refreshModel().
	 */
	private int totalSize = 0;
	private List<AVM> avmList;

	/** {@inheritDoc} */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		/** Get Parent Window **/
		this.parent = (MainWinAVMTemplateSearch) winAVMTemplateSearch.getParent();
		this.parent.setWinTemplate(winAVMTemplateSearch);
		this.limit = getRecordSize();
		this.modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	/** API Event **/

	/**
	 * Event listener when cancel button is clicked; closes the active window.
	 * 
	 * @param e
	 */
	public void onClick$btnCancel(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

	/**
	 * Event listener when add button is clicked; copies the selected approval
	 * model into the passed AVM and closes the window.
	 * 
	 * @param e
	 */
	public void onClick$btnAdd(Event e) {
		// A selected index of -1 means no row is chosen; in that case nothing is copied and the
		// window stays open.
		if (rgrSearchResult.getSelectedIndex() != -1) {
			AVM avm = (AVM) this.arg.get("avm");
			AVM avmData = (AVM) this.modelList.get(rgrSearchResult.getSelectedIndex());
			if (avmData != null) {
				avm.setAvmId(avmData.getAvmId());
				avm.setAvmName(avmData.getAvmName());
				avm.setThreshold(avmData.getThreshold());
				avm.setThresholdType(avmData.getThresholdType());
			}
			winAVMTemplateSearch.onClose();
		}
	}

	public void onClick$btnSearch(Event e) {
		indexSearch = 1;
		offset = 0;
		try {
			AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean(
					"avmSetupManager");

			List<AVM> avmList = avmSetupManager.findAVM(txtApprovalModelName.getValue());
			List<UUID> avmIdList = new ArrayList<UUID>();
			for (AVM avm : avmList) {
				avmIdList.add(avm.getAvmId());
			}

			// An empty id list skips the count call, and the total becomes 0.
			if (!avmIdList.isEmpty()) {
				AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean(
						"AVMEntityHelper");
				totalSize = avmEntityHelper.countMappedAVM(avmIdList);
			} else {
				totalSize = 0;
			}
		} catch (DraritorException el) {
			logger.debug(el.getMessage());
		}

		search();
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5300609196110214692L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMAndTrxTypeAndBranch) data);
			}

			private void renderDataRow(Row row, final AVMAndTrxTypeAndBranch mapping) {
				// Post-increment shows the current value first. With a limit of 10, page 2
				// therefore starts at 11 because refreshModel sets indexSearch to offset + 1.
				new Label(indexSearch++ + "").setParent(row);
				new Label(mapping.getAvmName()).setParent(row);
				new Label(mapping.getBranchName()).setParent(row);

				Div editDiv = new Div();
				A editLink = new A(CommonFns.getLabel("lbl.common.edit"));
				editLink.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = 5318889245792976586L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> passingArg = new HashMap<String, Object>();
							// The edit page receives new AVM and Branch objects built from the
							// mapping's ids and names, together with the mapping itself.
							AVM avm = new AVM();
							avm.setAvmId(mapping.getAvmId());
							avm.setAvmName(mapping.getAvmName());
							Branch branch = new Branch();
							branch.setBranchId(mapping.getBranchId());
							branch.setBranchName(mapping.getBranchName());

							passingArg.put("mapping", mapping);
							passingArg.put("avm", avm);
							passingArg.put("branch", branch);
							navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateEdit"), passingArg,
									winAVMTemplateSearch);
						}

					}
				});
				editLink.setParent(editDiv);
				editDiv.setParent(row);
			}
		};

	}

	protected void search() {
		List<AVMAndTrxTypeAndBranch> mapping = null;
		try {
			AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean(
					"avmSetupManager");

			this.avmList = avmSetupManager.findAVM(txtApprovalModelName.getValue());
			List<UUID> avmIdList = new ArrayList<UUID>();
			for (AVM avm : avmList) {
				avmIdList.add(avm.getAvmId());
			}

			AVMEntityHelper helper = (AVMEntityHelper) BasicHelper.getApplicationContext().getBean("AVMEntityHelper");
			if (!avmIdList.isEmpty()) {
				// When the name matches no AVM, mapping stays null and the grid gets an empty
				// model below.
				mapping = helper.searchMappedAVMAndFunction(avmIdList, offset, limit);
			}

		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), argError, winAVMTemplateSearch);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		this.paging.setPageSize(this.limit);
		this.paging.setTotalSize(totalSize);
		this.paging.setParent(divSearchResult);
		this.paging.addEventListener("onPaging", pagingListener);
		// Every new search returns the pager to the first page, matching offset 0 set by the
		// button handler.
		this.paging.setActivePage(0);
		this.paging.setDetailed(true);
		if (mapping != null) {
			modelList = new ListModelList(mapping);
		} else {
			modelList = new ListModelList();
		}
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 6910994106605434009L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				final PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// The active page is zero-based, so page index 2 with a limit of 10 gives offset
				// 20.
				offset = limit * pageNo;
				refreshModel(offset);
			}
		}
	}

	/**
	 * Reloads one page at the given offset with the same lookup as search(), but leaves the
	 * pager's page size, active page and listener unchanged.
	 */
	void refreshModel(int offset) {
		indexSearch = offset + 1;
		modelList.clear();
		List<AVM> avmList = null;
		List<AVMAndTrxTypeAndBranch> mapping = null;
		try {
			AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean(
					"avmSetupManager");

			avmList = avmSetupManager.findAVM(txtApprovalModelName.getValue());
			List<UUID> avmIdList = new ArrayList<UUID>();
			for (AVM avm : avmList) {
				avmIdList.add(avm.getAvmId());
			}

			AVMEntityHelper helper = (AVMEntityHelper) BasicHelper.getApplicationContext().getBean("AVMEntityHelper");
			if (!avmIdList.isEmpty()) {
				mapping = helper.searchMappedAVMAndFunction(avmIdList, offset, limit);
			}

		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), argError, winAVMTemplateSearch);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		this.paging.setTotalSize(totalSize);
		modelList = new ListModelList(mapping);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Falls back to 10 rows when the system parameter lookup throws a DraritorException.
	 */
	private int getRecordSize() {
		int size = 10;
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
					"ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
