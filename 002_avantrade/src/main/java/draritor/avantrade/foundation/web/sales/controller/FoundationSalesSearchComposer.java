/*
 * Runs a ZK sales search page. After compose it fills the branch list, reads the page size and
 * sets a row renderer on the grid. The search button resets paging, picks a count query from the
 * filled filters, then calls search(), which loads the first page and sets up the pager. Paging
 * events turn the page index into an offset for refreshModel. Each row gets links, gated by
 * privilege, that open view, edit or delete-confirm pages with a map from getArgs. The fields
 * offset, limit, countSales, valueUuid and indexSearch carry state between these steps, so
 * doAfterCompose must run before any search.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Extends CommonSearchComposer, which supplies the gridSearchResult, divSearchResult, modelList
 * and navigateTo used below without being declared here.
 */
public class FoundationSalesSearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager
			.getLogger(FoundationSalesSearchComposer.class);

	private static final long serialVersionUID = -8844301558037750729L;
	
	/**
	 * Privilege names checked for each row to decide whether the code is a link and whether the
	 * edit and delete links appear.
	 */
	private static final String SALES_VIEW = "SALES_VIEW";
	private static final String SALES_UPDATE = "SALES_UPDATE";
	private static final String SALES_DELETE = "SALES_DELETE";

	/**
	 * Wired ZK window; its parent must be a MainWinFoundationSalesSearch, or the cast in
	 * doAfterCompose throws ClassCastException.
	 */
	private Window winCommonSalesSearch;

	private MainWinFoundationSalesSearch parent;

	private Textbox txtSalesCode;
	private Textbox txtSalesName;
	private Listbox cmbSalesBranch;

	/**
	 * Number shown in the first column of the next rendered row; the renderer post-increments it,
	 * so it starts at 1 on a new search and at offset + 1 after a page change.
	 */
	private int indexSearch;

	private Paging paging;

	/**
	 * Start row of the page being fetched, the page size from the system parameter, and the total
	 * match count from the last search click, which the pager reuses on every page.
	 */
	private int offset;
	private int limit;
	private int countSales;

	/**
	 * Branch filter shared by search and refreshModel; null means no branch filter.
	 */
	private UUID valueUuid = null;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Tells the parent window which window is the search view, once at compose time.
		parent = (MainWinFoundationSalesSearch) winCommonSalesSearch.getParent();
		parent.setWinSearch(winCommonSalesSearch);

		// The page size must be known before any search, since both the fetch and the paging
		// offset use it.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Branch> branches = engineRef.getBranches();

		// Each branch becomes an item whose value is the branch id, later read back through
		// toString and UUID.fromString. Items are appended after whatever the listbox already
		// holds, and a selected index of 0 counts as no branch.
		for (Branch branch : branches) {
			Listitem listitem = new Listitem();
			listitem.setValue(branch.getBranchId());
			listitem.setLabel(branch.getBranchName());
			listitem.setParent(cmbSalesBranch);
		}

	}

	public void onClick$btnSalesSearch(Event e)
			throws WrongValueException, DraritorException {

		// A new search restarts row numbering at 1 and fetches from the first row.
		indexSearch = 1;
		offset = 0;
		SalesEngine engine = (SalesEngine) ContextHelper
				.getApplicationContext().getBean("salesEngine");

		valueUuid = null;
		// Only index 1 or higher sets the branch filter; index 0 or no selection leaves it null.
		if (cmbSalesBranch.getSelectedIndex() > 0) {
			valueUuid = UUID.fromString(cmbSalesBranch.getSelectedItem()
					.getValue().toString());
		}

		// Which count runs depends on which fields are filled. Code alone counts by code and name
		// alone counts by name, when no branch is picked. The branch count runs when code and name
		// are both empty and a branch is picked.
		if (!txtSalesCode.getValue().trim().isEmpty()
				&& txtSalesName.getValue().trim().isEmpty()
				&& valueUuid == null) {
			
			// The code and name counts get the text as typed, without trimming; only the combined
			// count below trims.
			countSales = engine.countSalesByCodeForPaging(txtSalesCode
					.getValue());
		} else if (!txtSalesName.getValue().trim().isEmpty()
				&& txtSalesCode.getValue().trim().isEmpty()
				&& valueUuid == null) {
			
			countSales = engine.countSalesBySalesNameForPaging(txtSalesName
					.getValue());
		} else if (valueUuid != null
				&& txtSalesCode.getValue().trim().isEmpty()
				&& txtSalesName.getValue().trim().isEmpty()) {
			
			countSales = engine.countSalesByBranchForPaging(valueUuid);
		} else if (txtSalesCode.getValue().trim().isEmpty()
				&& txtSalesName.getValue().trim().isEmpty()
				&& valueUuid == null) {
			
			// With every filter empty, the count by code runs with the empty code text.
			countSales = engine.countSalesByCodeForPaging(txtSalesCode
					.getValue());
		} else {
			
			// Reached when both code and name are filled, or when code or name is filled and a
			// branch is picked.
			countSales = engine.countSalesForPaging(txtSalesCode.getValue()
					.trim(), txtSalesName.getValue().trim(), valueUuid);
		}
		// search() recomputes the branch filter itself and fetches with the offset of 0 set above.
		search();

	}

	public void onClick$btnSalesHome(Event e)  {

	}

	/**
	 * Builds the argument map shared by the view, edit and delete-confirm pages. If a
	 * DraritorException is thrown, it is logged and the entries added so far are returned.
	 */
	public Map<String, Object> getArgs(UUID salesId) throws DraritorException {

		Map<String, Object> args = new HashMap<String, Object>();

		Sales sales = null;

		try {

			SalesEngine engine = (SalesEngine) ContextHelper
					.getApplicationContext().getBean("salesEngine");
			// The record is fetched anew on each call, so the opened page shows current data
			// rather than the row as rendered in the grid.
			sales = engine.getSalesObjectById(salesId);
			args.put("txtSalesCode", sales.getSalesCode());
			args.put("txtSalesName", sales.getSalesName());
			args.put("txtMiddleName", sales.getMiddleName());
			args.put("txtLastName", sales.getLastName());

			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			LookupDetail salesLevel = engineRef.getLookupById(sales
					.getSalesLevel());
			// Sales level and agent are stored as lookup ids and resolved here to their display
			// values.
			args.put("cmbSalesLevelValue", salesLevel.getLookupValue());

			List<SalesSupervisor> salesSupervisors = sales
					.getSalesSupervisors();
			SalesSupervisor spv1 = null;
			SalesSupervisor spv2 = null;
			SalesSupervisor spv3 = null;
			Sales spvs1 = null;
			Sales spvs2 = null;
			Sales spvs3 = null;

			// Only supervisors with seq 1, 2 or 3 are copied, each under its own keys with the
			// supervisor's Sales record and name; any other seq is ignored, and a repeated seq
			// overwrites the earlier entry.
			if (salesSupervisors != null) {
				for (SalesSupervisor salesSupervisor : salesSupervisors) {
					if (salesSupervisor.getSeq() == 3) {
						spv3 = salesSupervisor;
						spvs3 = engine.getSalesObjectById(spv3
								.getSupervisorSalesId());
						args.put("spv3", spvs3);
						args.put("cmbSalesSupervisor3Value",
								spvs3.getSalesName());
						args.put("spvSeq3", spv3.getSeq());
					}
					if (salesSupervisor.getSeq() == 2) {
						spv2 = salesSupervisor;
						spvs2 = engine.getSalesObjectById(spv2
								.getSupervisorSalesId());
						args.put("spv2", spvs2);
						args.put("cmbSalesSupervisor2Value",
								spvs2.getSalesName());
						args.put("spvSeq2", spv2.getSeq());
					}
					if (salesSupervisor.getSeq() == 1) {
						spv1 = salesSupervisor;
						spvs1 = engine.getSalesObjectById(spv1
								.getSupervisorSalesId());
						args.put("spv1", spvs1);
						args.put("cmbSalesSupervisor1Value",
								spvs1.getSalesName());
						args.put("spvSeq1", spv1.getSeq());
					}
				}
			}
			

			args.put("referralInfo", sales.getReferralInfo());
			args.put("rgrOutsourceSalesAgentValue", sales.getOutsourceAgent());
			// An outsource agent value of 1 shows Yes; any other value shows No.
			if (sales.getOutsourceAgent() == 1) {
				args.put("lblOutSourceSalesAgent", BooleanStatus.Yes);
			} else {
				args.put("lblOutSourceSalesAgent", BooleanStatus.No);
			}

			LookupDetail salesAgent = engineRef.getLookupById(sales.getAgent());

			// The agent key is left out when the lookup finds nothing.
			if (salesAgent != null) {
				args.put("cmbAgentValue", salesAgent.getLookupValue());
			}

			BranchEngine engineBranch = (BranchEngine) ContextHelper
					.getApplicationContext().getBean("branchEngine");
			Branch branch = engineBranch.loadBranchDetail(sales.getBranchId());
			// The branch keys are left out when no branch is found; cmbBranchValue holds the
			// branch's bank id, not its branch id.
			if (branch != null) {
				args.put("cmbBranchLabel", branch.getBranchName());
				args.put("cmbBranchValue", branch.getBankId());
				args.put("branchCode", branch.getBranchCode());
				args.put("branchId", branch.getBranchId());
			}

			args.put("salesIds", sales.getCustomerIds());
			// A null gender maps to an empty string; the birth date is stored raw and also
			// formatted with the application date format, or null when absent.
			args.put("lblGender",
					sales.getGender() != null ? Gender.getGender(
							sales.getGender().shortValue()).getValue() : "");
			args.put("lblBirthPlace", sales.getBirthPlace());
			args.put("lblBirthDate", sales.getBirthDate());
			args.put(
					"lblBirthDateValue",
					sales.getBirthDate() != null ? new SimpleDateFormat(
							FormatterUtil.getDateFormat()).format(sales
							.getBirthDate()) : null);
			args.put("lblNPWP", sales.getNpwp());
			args.put("lblCitizenship",
					Citizenship.getCitizenship(sales.getCitizenship())
							.getValue());
			args.put("lblWaperdTypeCode", sales.getWaperdTypeCodeValue());
			args.put("lblEducationalBackground",
					sales.getEducationalBackgroundValue());
			args.put("lblWaperdStatusCode", Status.getStatus(
					sales.getWaperdStatusCode()).getLabel());

			List<SalesAddress> salesAddresses = sales.getSalesAddresses();
			// The first address fills the Ladr keys and the contact fields, a second one fills the
			// Hadr keys, and any further addresses are ignored; with no addresses none of these
			// keys is set.
			if (salesAddresses != null && salesAddresses.size() > 0) {
				SalesAddress sa = salesAddresses.get(0);
				args.put("txtLadrLine1", sa.getLine1());
				args.put("txtLadrLine2", sa.getLine2());
				args.put("txtLadrLine3", sa.getLine3());
				args.put("txtLadrLine4", sa.getLine4());

				args.put("cmbLadrCountry", sa.getCountry());
				args.put("cmbLadrProvince", sa.getProvince());
				args.put("cmbLadrCity", sa.getCity());

				args.put("cmbLadrCountryValue", sa.getCountryValue());
				args.put("cmbLadrProvinceValue", sa.getProvinceValue());
				args.put("cmbLadrCityValue", sa.getCityValue());

				args.put("txtLadrPostalCode", sa.getPostalCode());
				args.put("txtPhoneNo", sa.getPhoneNo());
				args.put("txtMobileNo", sa.getMobilePhoneNo());
				args.put("txtEmail", sa.getEmailAddress());

				if (salesAddresses.size() > 1) {
					sa = salesAddresses.get(1);
					args.put("txtHadrLine1", sa.getLine1());
					args.put("txtHadrLine2", sa.getLine2());
					args.put("txtHadrLine3", sa.getLine3());
					args.put("txtHadrLine4", sa.getLine4());

					args.put("cmbHadrCountry", sa.getCountry());
					args.put("cmbHadrProvince", sa.getProvince());
					args.put("cmbHadrCity", sa.getCity());

					args.put("cmbHadrCountryValue", sa.getCountryValue());
					args.put("cmbHadrProvinceValue", sa.getProvinceValue());
					args.put("cmbHadrCityValue", sa.getCityValue());

					args.put("txtHadrPostalCode", sa.getPostalCode());
				}
			}

			// The grid and the record go along so the opened page can use them directly.
			args.put("gridSearchResult", this.gridSearchResult);

			args.put("salesId", salesId);
			args.put("sales", sales);

			// The delete-confirm composer and title are put in every map, including those for the
			// view and edit pages.
			args.put("confirmComposer",
					"draritor.avantrade.foundation.web.sales.controller.FoundationSalesDeleteConfirmComposer");
			args.put("title",
					CommonFns.getLabel("lbl.foundation.sales.salesdeletetitle"));

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return args;
	}
	
	// Create Result Rows Renderer
	protected SerializableRowRenderer createGridRowRenderer() {
		// Renders one Sales per grid row: running number, code, name, branch name and an actions
		// cell.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8433077340057067633L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Sales) data);
			}

			private void renderDataRow(Row row, Sales sales) throws DraritorException {

				String strCode = sales.getSalesCode();
				final UUID salesId = sales.getSalesId();
				
				// The branch is loaded per row, so each rendered row costs one branch lookup.
				BranchEngine engineBranch = (BranchEngine) ContextHelper
						.getApplicationContext().getBean("branchEngine");

				Branch branch = engineBranch.loadBranchDetail(sales
						.getBranchId());
				String branchName = branch.getBranchName();

				// Post-increment gives this row the current number and readies the next, e.g. 21,
				// 22 and so on for the page at offset 20.
				new Label(indexSearch++ + "").setParent(row);
				

				// Without the view privilege the code is plain text instead of a link.
				if (SecurityContextHelper.checkPrivilege(SALES_VIEW)) {
					final A code = new A(strCode);
					code.addEventListener("onClick", new SerializableEventListener() {

						private static final long serialVersionUID = -7048897923601211432L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// salesId is captured as final so each link opens its own record;
								// getArgs runs only when the link is clicked.
								navigateTo(
										ResourceHelper.getFoundationResource("zul.foundationSalesView"),
										getArgs(salesId),
										winCommonSalesSearch);
							}

						}
					});
					code.setParent(row);
				} else {
					new Label(strCode).setParent(row);
				}
				
				new Label(sales.getSalesName()).setParent(row);
				new Label(branchName).setParent(row);
				// Collects the edit and delete links; the div is added to the row even when empty,
				// so every row has the same cells.
				Div div = new Div();

				if (SecurityContextHelper.checkPrivilege(SALES_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick", new SerializableEventListener() {

						private static final long serialVersionUID = -1384389343484317745L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo(
										ResourceHelper.getFoundationResource("zul.foundationSalesEdit"),
										getArgs(salesId),
										winCommonSalesSearch);
							}

						}
					});
					edit.setParent(div);
					
					// The space follows edit only, separating it from a delete link if one is
					// added.
					div.appendChild(new Space());
				}
				
				if (SecurityContextHelper.checkPrivilege(SALES_DELETE)) {
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener("onClick", new SerializableEventListener() {

						private static final long serialVersionUID = -7750408082521245403L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo(
										ResourceHelper.getFoundationResource("zul.foundationSalesConfirm"),
										getArgs(salesId),
										winCommonSalesSearch);
							}

						}
						
					});
					delete.setParent(div);
				}

				div.setParent(row);
			}

		};
	}

	/**
	 * Turns a pager event into a fetch: the active page is zero-based, so with limit 10 page index
	 * 2 gives offset 20.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = -8441084667475701232L;

		@Override
		public void onEvent(Event event) throws Exception {

			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();

				offset = pageNo * limit;

				// Only the rows of that page are fetched; the total count is not recomputed.
				refreshModel(offset);
			}
		}
	};

	/**
	 * Reads the code and name boxes as they are now, so text changed since the last search applies
	 * to this page while the total stays from that search; if ComponentValidation finds no branch
	 * selected, valueUuid keeps its last value.
	 */
	void refreshModel(int offset) throws WrongValueException, DraritorException {

		// Numbering continues across pages, so offset 20 starts the rows at 21.
		indexSearch = offset + 1;
		modelList.clear();

		if (ComponentValidation.isSelected(cmbSalesBranch)) {
			valueUuid = UUID.fromString(cmbSalesBranch.getSelectedItem()
					.getValue().toString());
		}

		SalesEngine engine = (SalesEngine) ContextHelper
				.getApplicationContext().getBean("salesEngine");
		List<Sales> list = engine.searchSales(txtSalesCode.getValue(),
				txtSalesName.getValue(), valueUuid, offset, limit);

		paging.setTotalSize(countSales);
		// A fresh model replaces the old one, which makes the grid render the new rows through the
		// row renderer.
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Fetches the first page and sets up the pager: total from countSales, page size from limit,
	 * active page back to 0, then shows the result area.
	 */
	protected void search() {

		valueUuid = null;

		if (cmbSalesBranch.getSelectedIndex() > 0) {
			valueUuid = UUID.fromString(cmbSalesBranch.getSelectedItem()
					.getValue().toString());
		}

		List<Sales> list = null;

		try {
			SalesEngine engine = (SalesEngine) ContextHelper
					.getApplicationContext().getBean("salesEngine");
			// Code and name are passed untrimmed; on DraritorException or WrongValueException the
			// error is logged and list stays null.
			list = engine.searchSales(txtSalesCode.getValue(),
					txtSalesName.getValue(), valueUuid, offset, limit);

		} catch (WrongValueException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		paging.setTotalSize(countSales);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		// The pager is placed in the result div so it shows together with the results.
		paging.setParent(divSearchResult);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);

	}

	/**
	 * Returns the page size from the system parameter, or 10 when the lookup throws
	 * DraritorException.
	 */
	private int getRecordSize() {

		int size = 10;
		try {
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = engineRef
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// The parameter value is parsed as a decimal int and becomes the page size for every
			// fetch.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}
}
