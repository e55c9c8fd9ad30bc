/*
 * Drives a ZK popup for picking branches. The user filters by branch code and name and gets a
 * paged grid of matches, each with a checkbox, then adds the checked ones to a list handed in by
 * the opener. A search first counts the matches and then loads the first page. Paging events
 * recompute the offset and reload that page through the product engine. The row renderer disables
 * boxes for branches already in the "MLB" model passed in, and the Add handler reports the
 * combined list to an optional caller before closing the window.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTProductSearchBranchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager
			.getLogger(UTProductSearchBranchComposer.class);
	private static final long serialVersionUID = 6902398858041904022L;

	private Window winCommonSearchBranchCode;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Paging paging;
	/**
	 * Start index of the page on screen; each search resets it to 0, and paging sets it to limit
	 * times the page number.
	 */
	private int offset;
	/**
	 * Rows per page, taken from getRecordSize() in doAfterCompose before any query uses it.
	 */
	private int limit;
	/**
	 * Count of matching branches, which paging uses to work out how many pages exist.
	 */
	private int totalSize = 0;
	private UUID regionId;
	/**
	 * Branches the opener already holds, read from arg "MLB" while rendering rows and used only to
	 * disable their checkboxes.
	 */
	protected ListModelList modelListBranch;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		limit = getRecordSize();
		modelList = new ListModelList();
		// The renderer is installed once; later searches only swap the grid's model.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	// event Add button
	public void onClick$btnAdd(Event e) {
		List<Branch> branchs = new ArrayList<>();
		Branch branch = null;
		Branch branchData = null;
		List<Row> rows = this.gridSearchResult.getRows().getChildren();
		List<Branch> branches = (List<Branch>) arg.get("branches");
		// Bagian ini untuk mengambil data yang dichecklist
		for (int i = 0; i < modelList.getSize(); i++) {
			Row row = rows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			if (chk.isChecked()) {
				// A new Branch carrying only code, name, id and class is built instead of handing
				// out the grid's own object.
				branch = new Branch();
				branchData = (Branch) modelList.get(i);
				branch.setBranchCode(branchData.getBranchCode());
				branch.setBranchName(branchData.getBranchName());
				branch.setBranchId(branchData.getBranchId());
				branch.setBranchClass(branchData.getBranchClass());
				branchs.add(branch);
			}
		}
		// Checked branches are appended to the opener's own list, so the caller receives earlier
		// and newly checked branches together.
		for (Branch br : branchs) {
			branches.add(br);
		}
		UTProductSearchBranchComposerCallerInterface caller = (UTProductSearchBranchComposerCallerInterface) arg
				.get("caller");
		if (caller != null) {
			caller.doAfterSelectBranch(branches);
		}
		winCommonSearchBranchCode.onClose();
	}

	// event Search button
	public void onClick$btnSearch(Event ev) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// A new search always starts again from the first page.
		offset = 0;
		try {
			totalSize = (int) refEngine.countBranchByCodeName(txtBranchCode.getValue(),
					txtBranchName.getValue());
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"),
					argError, winCommonSearchBranchCode);
		}
		search();
	}

	// Create model for gridSearchResult
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 790044839986368054L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Branch) data);
			}

			// Create dataRows for display in gridSearchResult
			private void renderDataRow(Row row, Branch branch) {
				UUID branchId = branch.getBranchId();
				String branchCode = branch.getBranchCode();
				
				modelListBranch = (ListModelList) arg.get("MLB");

				Checkbox chk = new Checkbox();
				chk.setValue(branchId.toString());
				if (!modelListBranch.isEmpty()) {
					for (int i = 0; i < modelListBranch.size(); i++) {
						Branch branch2 = (Branch) modelListBranch.getElementAt(i);
						// Codes are compared ignoring case, so "jkt01" in MLB disables the row for
						// "JKT01" and an already chosen branch cannot be checked again.
						if (branch2.getBranchCode().equalsIgnoreCase(branch.getBranchCode())) {
							chk.setDisabled(true);
						}
					}
				}
				chk.setParent(row);
				new Label(branchCode).setParent(row);
				new Label(branch.getBranchName()).setParent(row);
				
				DomainManager manager = ContextHelper.getBean(DomainManager.class);
				try {
					// The fourth cell shows the lookup description found by the domain name of the
					// branch class. A missing domain or lookup gives an empty label so the columns
					// stay aligned. An exception is printed and leaves the row with three cells.
					if (manager.getDomain(branch.getBranchClass()) == null) {
						new Label("").setParent(row);
					} else {
						ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
								.getApplicationContext().getBean("ReferenceLookupEngine");
						String code = manager.getDomain(branch.getBranchClass()).getDomainName();
						LookupDetail lookupDetail = refEngine.getLookupByCode(code);
						if (lookupDetail == null) {
							new Label("").setParent(row);
						} else {
							String lookUpDescription = lookupDetail.getDescription();
							new Label(lookUpDescription).setParent(row);
						}
					}

				} catch (DraritorException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
	}

	// search branch
	protected void search() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Branch> list = null;

		try {
			list = refEngine.listBranchByCodeName(txtBranchCode.getValue(),
					txtBranchName.getValue(), offset, limit);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"),
					argError, winCommonSearchBranchCode);
		}
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		// add paging event listener
		paging.addEventListener("onPaging", new OnPagingEventListener());
		// Page 0 matches the offset of 0 used for this fetch.
		paging.setActivePage(0);
		paging.setDetailed(true);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = -7271239786139613326L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Page numbers are zero-based: with limit 10, page 2 gives offset 20.
			offset = limit * pageNo;
			refreshModel(offset);
		}
	}

	void refreshModel(int offset) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		modelList.clear();
		List<Branch> list = null;
		try {

			// Rows for the page come from searchBranchPopup, which also takes regionId. The total
			// is still counted by code and name alone through the reference engine.
			list = productEngine.searchBranchPopup(txtBranchCode.getValue(),
					txtBranchName.getValue(), regionId, offset, limit);

			totalSize = (int) refEngine.countBranchByCodeName(
					txtBranchCode.getValue(), txtBranchName.getValue());
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"),
					argError, winCommonSearchBranchCode);
		}
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);

	}

	/**
	 * Returns the lookup value of the lookup detail with this id, or "" when none is found or
	 * loading fails; the failure is logged.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine
					.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}

		} catch (DraritorException e) {
			logger.error(e);
		}
		return lookupValue;
	}

	/**
	 * Rows per page come from the RECORD_PER_PAGE system parameter, parsed as an integer. Only a
	 * DraritorException falls back to the default of 10.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		int size = 10;
		SysParam sysParam;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}
}
