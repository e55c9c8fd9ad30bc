/*
 * Shows the current user's pending sales approval requests in three grids, one each for create,
 * update and delete transactions. doAfterCompose registers its window as the summary view of the
 * parent approval window. It then fetches pending AVM records for each transaction type and binds
 * them to the grids through a shared row renderer. Each row deserializes the stored Sales payload
 * and shows a link labelled with the sales code, plus the submitter and the submit time. The link
 * opens the detail page with the argument map built by getArgs. The approve and reject buttons
 * open a notification page and a rejection-note page over this window.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationSalesOutgoingComposer extends CommonComposer {

    /**
	 * auto generated serial ID
	 */
	private static final long serialVersionUID = 47044001195178826L;

	private Window winCommonSalesOutgoing;

	private AbstractMainWindowApproval parent;

	private Grid grdSalesCreate;
	private Grid grdSalesEdit;
	private Grid grdSalesDelete;

	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	private final static String SALES_ENGINE_ID = "salesEngine";
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
	private final static String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.commonSalesOutgoingDetail";

	/**
	 * Uses the date-time pattern, unlike the date-only pattern of the detail composer. It is
	 * shared by every row render and by getArgs to format each record's submit time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	/**
	 * Looked up once when the class loads and shared by all instances, so every window queries the
	 * same AVM engine bean.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The enclosing window must be an AbstractMainWindowApproval or this cast throws.
		// Registering this window as the summary is what lets the detail page's back button return
		// here through parent.getWinSummary().
		parent = (AbstractMainWindowApproval) winCommonSalesOutgoing.getParent();
		parent.setWinSummary(winCommonSalesOutgoing);
		
		// One new renderer instance goes to each grid. All three render identically, because the
		// create/update distinction is read from each record's transaction type at render time.
		grdSalesCreate.setRowRenderer(getRowRenderer());
		grdSalesEdit.setRowRenderer(getRowRenderer());
		grdSalesDelete.setRowRenderer(getRowRenderer());
		
		// Pending transactions are filtered by the authenticated user's ID as approver. The same
		// ID is reused for the three queries, which differ only in the transaction type code.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SALES.getCode();
		List< AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(approverId, trxType);
		createModel = new SimpleListModel( resultListCreate);
		
		trxType = TransactionType.UPDATE_SALES.getCode();
		List< AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(approverId, trxType);
		editModel = new SimpleListModel( resultListEdit);
		
		trxType = TransactionType.DELETE_SALES.getCode();
		List< AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(approverId, trxType);
		deleteModel = new SimpleListModel( resultListDelete);
		
		grdSalesCreate.setModel(createModel);
		grdSalesEdit.setModel(editModel);
		grdSalesDelete.setModel(deleteModel);
	}

	/**
	 * Builds a renderer that expects AVMApplicationData rows. Each row is deserialized and
	 * rendered as three cells: a detail link, the submitter name and the formatted submit time.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			/**
			 * auto generated serial ver id
			 */
			private static final long serialVersionUID = -8714473394983308366L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Sales) {
					Sales sales = (Sales) serializedData;
					String submitterName = "";
					// Only create requests take the submitter from createdBy. Update and delete
					// requests both fall to lastUpdatedBy.
					if (data.getTrxType() == TransactionType.CREATE_SALES.getCode()) {
						submitterName = sales.getCreatedBy();
					} else {
						submitterName = sales.getLastUpdatedBy();
					}
					// getArgs runs here, while the row renders, not on click. So each row
					// deserializes its payload a second time and performs all the lookups getArgs
					// needs before the user opens anything.
					createDataLink(sales, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					(new Label(submitterName)).setParent(row);
					(new Label(format.format(data.getSubmitTime()))).setParent(row);
				} else {
					// Payloads that are not Sales get no cells, and the row is detached from the
					// grid, so they do not appear in the list.
					row.setParent( null);
					row = null;
				}
			}
		};
	}
	
	/**
	 * The link text is the sales code. The argument map is captured when the link is created, so
	 * the detail page receives the values as they were when the row was rendered.
	 */
	private A createDataLink(Sales sales, String zulName, Map<String, Object> args) {
		A link = new A(sales.getSalesCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			/**
			 * Auto generated 
			 */
			private static final long serialVersionUID = -1438766257157696983L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// The listener is registered only for onClick, and this check keeps it to that
				// event. navigateTo gets the resolved detail page, the captured arguments and this
				// summary window.
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winCommonSalesOutgoing);
				}
			}
		});
		return link;
	}
	
	/**
	 * Builds the argument map read by the detail page. Keys follow the detail page's field names,
	 * and the whole record is passed under "AVMData". The cast assumes the payload is a Sales;
	 * only a null payload skips the sales-specific keys, leaving AVMData, title and trxDate.
	 */
	public Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Sales sales = ((Sales) serializedData);
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		
		SalesSupervisor spv1 = null;
		SalesSupervisor spv2 = null;
		SalesSupervisor spv3 = null;
		Sales spvs1 = null;
		Sales spvs2 = null;
		Sales spvs3 = null;

		Map<String, Object> args = new HashMap<String, Object>();
		if (sales != null) {
			// Identification info
			args.put("txtSalesCode", sales.getSalesCode());
			args.put("txtSalesName", sales.getSalesName());
			args.put("txtMiddleName", sales.getMiddleName());
			args.put("txtLastName", sales.getLastName());

			// Positional info
			LookupDetail salesLevel = engineRef.getLookupById(sales.getSalesLevel());
			// The sales level is resolved through the reference lookup engine to its display
			// value.
			args.put("cmbSalesLevelValue", salesLevel.getLookupValue());
			List<SalesSupervisor> salesSupervisors = sales.getSalesSupervisors();
			SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean(SALES_ENGINE_ID);
			if (salesSupervisors != null) {
				// Supervisors are placed by their seq value. For example, seq 2 fills spv2,
				// cmbSalesSupervisor2Value and spvSeq2 with the supervisor's Sales record, name
				// and seq. Entries with a seq other than 1, 2 or 3 are ignored, and a repeated seq
				// overwrites the earlier entry.
				for (SalesSupervisor salesSupervisor : salesSupervisors) {
					if (salesSupervisor.getSeq().longValue() == 3) {
						spv3 = salesSupervisor;
						spvs3 = engine.getSalesObjectById(spv3.getSupervisorSalesId());
						args.put("spv3", spvs3);
						args.put("cmbSalesSupervisor3Value", spvs3.getSalesName());
						args.put("spvSeq3", spv3.getSeq());
					}

					if (salesSupervisor.getSeq().longValue() == 2) {
						spv2 = salesSupervisor;
						spvs2 = engine.getSalesObjectById(spv2.getSupervisorSalesId());
						args.put("spv2", spvs2);
						args.put("cmbSalesSupervisor2Value", spvs2.getSalesName());
						args.put("spvSeq2", spv2.getSeq());
					}

					if (salesSupervisor.getSeq().longValue() == 1) {
						spv1 = salesSupervisor;
						spvs1 = engine.getSalesObjectById(spv1.getSupervisorSalesId());
						args.put("spv1", spvs1);
						args.put("cmbSalesSupervisor1Value", spvs1.getSalesName());
						args.put("spvSeq1", spv1.getSeq());
					}
				}
			}
			args.put("referralInfo", sales.getReferralInfo());
			args.put("rgrOutsourceSalesAgentValue", sales.getOutsourceAgent());
			// An outsource agent value of 1 maps to BooleanStatus.Yes, and any other value maps to
			// No. The raw value is also passed under rgrOutsourceSalesAgentValue.
			if (sales.getOutsourceAgent() == 1) {
				args.put("lblOutSourceSalesAgent", BooleanStatus.Yes);
			} else {
				args.put("lblOutSourceSalesAgent", BooleanStatus.No);
			}

			LookupDetail salesAgent = engineRef.getLookupById(sales.getAgent());
			// The agent lookup may return null, in which case cmbAgentValue is simply absent from
			// the map.
			if (salesAgent != null)
				args.put("cmbAgentValue", salesAgent.getLookupValue());

			args.put("branchID", sales.getBranchId());
			Branch branchDetail = engineRef.getBranchById(sales.getBranchId());
			args.put("branchCode", branchDetail.getBranchCode());
			args.put("branchName", branchDetail.getBranchName());

			// back dto
			args.put("salesId", sales.getSalesId());
			// The submitter is taken from lastUpdatedBy for every transaction type here,
			// independent of the choice made in renderRow.
			args.put("submitterName", sales.getLastUpdatedBy());

			// additional info
			args.put("lblGender", Gender.getGender(sales.getGender()).getValue());
			args.put("lblBirthPlace", sales.getBirthPlace());
			// The birth date gets a fresh date-only formatter, so no time part is shown.
			args.put("lblBirthDate", new SimpleDateFormat(FormatterUtil.getDateFormat()).format(sales.getBirthDate()));
			args.put("lblNPWP", sales.getNpwp());
			args.put("lblCitizenship", Citizenship.getCitizenship(sales.getCitizenship()).getValue());
			args.put("lblWaperdTypeCode", sales.getWaperdTypeCodeValue());
			args.put("lblEducationalBackground", sales.getEducationalBackgroundValue());
			args.put("lblWaperdStatusCode", Status.getStatus(sales.getWaperdStatusCode()).getLabel());

			// address info
			List<SalesAddress> salesAddresses = sales.getSalesAddresses();
			// The first address fills the L-prefixed fields, including phone, mobile and email.
			// The second, if present, fills the H-prefixed fields without contact details. Any
			// further addresses are not passed on.
			if (salesAddresses != null && salesAddresses.size() > 0) {
				SalesAddress sa = salesAddresses.get(0);

				args.put("txtLadrLine1", sa.getLine1());
				args.put("txtLadrLine2", sa.getLine2());
				args.put("txtLadrLine3", sa.getLine3());
				args.put("txtLadrLine4", sa.getLine4());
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
					args.put("cmbHadrCountryValue", sa.getCountryValue());
					args.put("cmbHadrProvinceValue", sa.getProvinceValue());
					args.put("cmbHadrCityValue", sa.getCityValue());
					args.put("txtHadrPostalCode", sa.getPostalCode());
				}
			}
			
			args.put("salesIds", sales.getCustomerIds());
		}
		
		// These three keys are added even when the payload is null. The detail composer reads
		// AVMData to deserialize the Sales again.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.sales.title.outgoing"));
		args.put("trxDate", format.format(data.getSubmitTime()));
		
		return args;
	}

	/**
	 * Only opens the notify page with the approval message and title labels, with this window as
	 * the current one.
	 */
	public void onClick$btnApprove(Event e) {
		Map<String,Object> arg =  new HashMap<String, Object>();
		arg.put("Notification",CommonFns.getLabel("lbl.sales.salesapprovenotify"));
		arg.put("title",CommonFns.getLabel("lbl.sales.salesapprovenotifytitle"));
		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), arg, winCommonSalesOutgoing);
	}
	
	public void onClick$btnReject(Event e) {
		// Creates the rejection-note page as a child of this window, passing no arguments.
		Executions.createComponents(ResourceHelper.getFoundationResource("zul.commonSalesRejectionNote"), winCommonSalesOutgoing, null);
	}
}
