/*
 * Builds the approver's pending-approval screen for sales records, with three grids listing the
 * create, update and delete requests that the approval engine holds for the logged-in user.
 * doAfterCompose fetches the requests and keeps only those whose serialized payload is a Sales
 * object. It splits them by transaction type and binds each list to its grid. Each grid's row
 * renderer deserializes the payload again and adds a link labelled with the sales code, plus the
 * submitter and the action time. The detail-page argument map comes from getArgs for create and
 * delete rows and from getEditArgs for update rows. It is built when the row renders and handed
 * unchanged to the page when the link is clicked.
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
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * Composer bound to the approval window. It registers that window with its enclosing approval main
 * window and owns one grid and one list model per transaction type.
 */
public class FoundationSalesApprovalComposer extends CommonComposer {

	private static final long		serialVersionUID				= 47044001195178826L;
	/**
	 * The window and the three grids are read right after super.doAfterCompose returns, so they
	 * must be set by then. The window is also the navigation target of every detail link.
	 */
	private Window					winCommonSalesApproval;
	private AbstractMainWindowApproval parent;
	private Grid					grdSalesCreate;
	private Grid					grdSalesEdit;
	private Grid					grdSalesDelete;
	/**
	 * After binding, each model holds only AVMApplicationData entries of its transaction type
	 * whose payload deserialized to Sales.
	 */
	private SimpleListModel			createModel;
	private SimpleListModel			editModel;
	private SimpleListModel			deleteModel;
	
	/**
	 * Bean names looked up through the application context each time an argument map is built.
	 */
	private static final String		SALES_ENGINE_ID					= "salesEngine";
	private static final String		REFERENCE_LOOKUP_ENGINE_ID		= "ReferenceLookupEngine";
	
	
	/**
	 * Create and delete requests open the same detail page. Update requests open a separate page
	 * that receives both proposed and stored values from getEditArgs.
	 */
	private static final String		ZUL_APPROVE_SUBMIT_PAGE_NAME	= "zul.foundationSalesApprovalDetail";
	private static final String		ZUL_APPROVE_UPDATE_PAGE_NAME	= "zul.foundationSalesApprovalEditDetail";
	private static final String		ZUL_APPROVE_DELETE_PAGE_NAME	= "zul.foundationSalesApprovalDetail";
	/**
	 * Resolved once when the class is initialised, so the bean context must already be available
	 * the first time this class is loaded.
	 */
	private static final AVMEngine	avmEngine						= ContextHelper.getBean(AVMEngine.class);
	/**
	 * Date-time format shared by the row labels and the trxDate argument. Birth dates use a
	 * separate date-only format created on each call.
	 */
	private SimpleDateFormat		format							= new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent is cast to AbstractMainWindowApproval, so the window must sit inside
		// such a window; any other parent throws ClassCastException here.
		parent = (AbstractMainWindowApproval) winCommonSalesApproval.getParent();
		parent.setWinSummary(winCommonSalesApproval);
		// Renderers are installed before the models are set, so each grid's first rendering
		// already uses them.
		grdSalesCreate.setRowRenderer(getSubmitRowRenderer());
		grdSalesEdit.setRowRenderer(getEditRowRenderer());
		grdSalesDelete.setRowRenderer(getDeleteRowRenderer());
		// Requests are fetched only for the authenticated user acting as approver.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		//create
		int trxType = TransactionType.CREATE_SALES.getCode();
		// The update and delete results are appended with addAll to the list returned by this
		// create query, so that list must accept additions. The loop below splits the merged list
		// again.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		
		//edit
		trxType = TransactionType.UPDATE_SALES.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		
		//delete
		trxType = TransactionType.DELETE_SALES.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();

		// Each entry is routed by its trxType, but only when its payload deserializes to Sales.
		// Entries of any other type or payload land in no grid. Because && short-circuits, only
		// the branch whose type matches deserializes the payload. For example, an UPDATE_SALES
		// entry fails the first test without deserializing and is deserialized once in the second;
		// if that payload is not Sales, the entry is dropped.
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_SALES.getCode() &&
					Serialization.deserializedObject(data.getSerializedData()) instanceof Sales) {
				createList.add(data);
			} else if (tType == TransactionType.UPDATE_SALES.getCode() &&
					Serialization.deserializedObject(data.getSerializedData()) instanceof Sales) {
				editList.add(data);
			} else if (tType == TransactionType.DELETE_SALES.getCode() &&
					Serialization.deserializedObject(data.getSerializedData()) instanceof Sales) {
				deleteList.add(data);
			}
		}

		// Each grid renders its rows from its model through the renderer set above, one
		// AVMApplicationData per row.
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);

		grdSalesCreate.setModel(createModel);
		grdSalesEdit.setModel(editModel);
		grdSalesDelete.setModel(deleteModel);
		
	}
	
	/**
	 * Builds the argument map for the create and delete detail page from the request payload. The
	 * payload is cast to Sales, so another payload class throws ClassCastException. A null payload
	 * skips every sales field, leaving only AVMData, title and trxDate. Level, agent, branch and
	 * supervisor names come from the engines, so the map pairs the submitted ids with the
	 * reference data as stored now.
	 */
	public Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Sales sales = (Sales) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();
		if (sales != null) {
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
			args.put("txtSalesCode", sales.getSalesCode());
			args.put("txtSalesName", sales.getSalesName());
			args.put("txtMiddleName", sales.getMiddleName());
			args.put("txtLastName", sales.getLastName());
			// The level lookup result is dereferenced directly, so the submitted level id must
			// resolve to a lookup entry.
			LookupDetail salesLevel = engineRef.getLookupById(sales.getSalesLevel());
			args.put("cmbSalesLevelValue", salesLevel.getLookupValue());
			List<SalesSupervisor> salesSupervisors = sales.getSalesSupervisors();

			SalesSupervisor spv1 = null;
			SalesSupervisor spv2 = null;
			SalesSupervisor spv3 = null;

			Sales spvs1 = null;
			Sales spvs2 = null;
			Sales spvs3 = null;

			SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean(SALES_ENGINE_ID);
			// Supervisors are placed by seq: 1, 2 and 3 fill the matching spvN,
			// cmbSalesSupervisorNValue and spvSeqN keys, and any other seq is ignored. If two
			// supervisors share a seq, the later one in the list overwrites the earlier. Each
			// supervisor id must resolve to a Sales record, because its name is read directly.
			if (salesSupervisors != null) {
				for (SalesSupervisor salesSupervisor : salesSupervisors) {
					
					if (salesSupervisor.getSeq() == 3) {
						spv3 = salesSupervisor;
						spvs3 = engine.getSalesObjectById(spv3.getSupervisorSalesId());
						args.put("spv3", spvs3);

						args.put("cmbSalesSupervisor3Value", spvs3.getSalesName());
						args.put("spvSeq3", spv3.getSeq());
						
					}

					if (salesSupervisor.getSeq() == 2) {
						spv2 = salesSupervisor;
						spvs2 = engine.getSalesObjectById(spv2.getSupervisorSalesId());
						args.put("spv2", spvs2);

						args.put("cmbSalesSupervisor2Value", spvs2.getSalesName());
						args.put("spvSeq2", spv2.getSeq());
						
					}

					if (salesSupervisor.getSeq() == 1) {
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
			// Outsource code 1 shows as Yes and every other code as No.
			// rgrOutsourceSalesAgentValue keeps the raw code for the page.
			if(sales.getOutsourceAgent() == 1) {
				args.put("lblOutSourceSalesAgent", BooleanStatus.Yes);
			}else {
				args.put("lblOutSourceSalesAgent", BooleanStatus.No);
			}

			// A missing agent lookup only leaves cmbAgentValue out of the map.
			LookupDetail salesAgent = engineRef.getLookupById(sales.getAgent());
			if (salesAgent != null) {
				args.put("cmbAgentValue", salesAgent.getLookupValue());
			}
			args.put("branchID", sales.getBranchId());
			// The branch record is dereferenced, so the branch id must resolve. branchID keeps the
			// raw id next to the code and name.
			Branch branchDetail = engineRef.getBranchById(sales.getBranchId());
			args.put("branchCode", branchDetail.getBranchCode());
			args.put("branchName", branchDetail.getBranchName());

			// Gender, citizenship and status codes become display text through their constant
			// types. The birth date is formatted without time.
			args.put("lblGender", Gender.getGender(sales.getGender()).getValue());
			args.put("lblBirthPlace", sales.getBirthPlace());

			args.put("lblBirthDate", new SimpleDateFormat(FormatterUtil.getDateFormat()).format(sales.getBirthDate()));
			args.put("lblNPWP", sales.getNpwp());
			args.put("lblCitizenship", Citizenship.getCitizenship(sales.getCitizenship()).getValue());
			args.put("lblWaperdTypeCode", sales.getWaperdTypeCodeValue());
			args.put("lblEducationalBackground", sales.getEducationalBackgroundValue());
			args.put("lblWaperdStatusCode", Status.getStatus(sales.getWaperdStatusCode()).getLabel());

			args.put("salesIds", sales.getCustomerIds());
			args.put("salesId", sales.getSalesId());

			// The first address fills the Ladr keys plus phone, mobile and email. A second address
			// fills the Hadr keys, without contact fields. Any further addresses are ignored, and
			// with a single address no Hadr key is present.
			List<SalesAddress> salesAddresses = sales.getSalesAddresses();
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

			// A create request shows the record's creator as submitter. Any other type, delete
			// included, shows the last updater, the same choice the row renderers make.
			if (data.getTrxType() == TransactionType.CREATE_SALES.getCode()) {
				args.put("submitterName", sales.getCreatedBy());

			} else {
				
				args.put("submitterName", sales.getLastUpdatedBy());
			}
		}

		// These three keys are set even when the payload is null, so the page always receives the
		// request, title and timestamp.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.sales.title.approval"));
		args.put("trxDate", this.format.format(data.getActionTime()));

		return args;
	}
	
	/**
	 * Builds the map for the update detail page. Unsuffixed keys hold the proposed values from the
	 * request payload. Keys ending in Old hold the record as stored, loaded by the payload's
	 * salesId. The stored record is loaded only for a non-null payload. The Old section, the
	 * certifications and submitterName are filled only when that load returns a record.
	 */
	public Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		Sales sales = (Sales) serializedData;
		Sales oldSales = null;
		List<SalesCertification> salesCertifications = null;


		Map<String, Object> args = new HashMap<String, Object>();
		if (sales != null) {
			
			SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean(SALES_ENGINE_ID);
			oldSales = engine.getSalesObjectById(sales.getSalesId());
			
			args.put("txtSalesCode", sales.getSalesCode());
			args.put("txtSalesName", sales.getSalesName());
			args.put("txtMiddleName", sales.getMiddleName());
			args.put("txtLastName", sales.getLastName());
			// Same bean as REFERENCE_LOOKUP_ENGINE_ID, looked up here by the literal name.
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			LookupDetail salesLevel = engineRef.getLookupById(sales.getSalesLevel());
			
			// Here a missing level lookup leaves cmbSalesLevelValue out instead of failing.
			if(salesLevel != null) {
				args.put("cmbSalesLevelValue", salesLevel.getLookupValue());
			}
			
			List<SalesSupervisor> salesSupervisors = sales.getSalesSupervisors();

			SalesSupervisor spv1 = null;
			SalesSupervisor spv2 = null;
			SalesSupervisor spv3 = null;

			Sales spvs1 = null;
			Sales spvs2 = null;
			Sales spvs3 = null;

			// Same seq-based placement as in getArgs. The spvN and spvSeqN keys written here can
			// be replaced by the Old section below.
			if (salesSupervisors != null) {
				for (SalesSupervisor salesSupervisor : salesSupervisors) {
					
					if (salesSupervisor.getSeq() == 3) {
						spv3 = salesSupervisor;
						spvs3 = engine.getSalesObjectById(spv3.getSupervisorSalesId());
						args.put("spv3", spvs3);

						args.put("cmbSalesSupervisor3Value", spvs3.getSalesName());
						args.put("spvSeq3", spv3.getSeq());
						
					}

					if (salesSupervisor.getSeq() == 2) {
						spv2 = salesSupervisor;
						spvs2 = engine.getSalesObjectById(spv2.getSupervisorSalesId());
						args.put("spv2", spvs2);

						args.put("cmbSalesSupervisor2Value", spvs2.getSalesName());
						args.put("spvSeq2", spv2.getSeq());
						
					}

					if (salesSupervisor.getSeq() == 1) {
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
			if(sales.getOutsourceAgent() == 1) {
				args.put("lblOutSourceSalesAgent", BooleanStatus.Yes);
			}else {
				args.put("lblOutSourceSalesAgent", BooleanStatus.No);
			}

			LookupDetail salesAgent = engineRef.getLookupById(sales.getAgent());
			if (salesAgent != null) {
				args.put("cmbAgentValue", salesAgent.getLookupValue());
			}
			Branch branch = engineRef.getBranchById(sales.getBranchId());
			args.put("branchCode", branch.getBranchCode());
			args.put("branchName", branch.getBranchName());
			args.put("branchID", sales.getBranchId());

			args.put("lblGender", Gender.getGender(sales.getGender()).getValue());
			args.put("lblBirthPlace", sales.getBirthPlace());

			args.put("lblBirthDate", new SimpleDateFormat(FormatterUtil.getDateFormat()).format(sales.getBirthDate()));
			args.put("lblNPWP", sales.getNpwp());
			args.put("lblCitizenship", Citizenship.getCitizenship(sales.getCitizenship()).getValue());
			args.put("lblWaperdTypeCode", sales.getWaperdTypeCodeValue());
			args.put("lblEducationalBackground", sales.getEducationalBackgroundValue());
			args.put("lblWaperdStatusCode", Status.getStatus(sales.getWaperdStatusCode()).getLabel());
	
			args.put("salesIds", sales.getCustomerIds());
			args.put("salesId", sales.getSalesId());

			List<SalesAddress> salesAddresses = sales.getSalesAddresses();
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

		}
		
		// Certifications are fetched for the stored record, attached to it and exposed as
		// salesCertificationOld. Only the stored side is given certifications in this map.
		if (oldSales != null) {
			SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean(SALES_ENGINE_ID);
			salesCertifications = engine.getSalesCertificationById(oldSales.getSalesId());
			oldSales.setSalesCertifications(salesCertifications);
			args.put("salesCertificationOld", salesCertifications);
			
			args.put("txtSalesCodeOld", oldSales.getSalesCode());
			args.put("txtSalesNameOld", oldSales.getSalesName());
			args.put("txtMiddleNameOld", oldSales.getMiddleName());
			args.put("txtLastNameOld", oldSales.getLastName());
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
			// Unlike the proposed side, the stored level lookup is dereferenced unchecked, so it
			// must resolve.
			LookupDetail salesLevel = engineRef.getLookupById(oldSales.getSalesLevel());
			args.put("cmbSalesLevelValueOld", salesLevel.getLookupValue());
			List<SalesSupervisor> salesSupervisors = oldSales.getSalesSupervisors();

			SalesSupervisor spv1 = null;
			SalesSupervisor spv2 = null;
			SalesSupervisor spv3 = null;

			Sales spvs1 = null;
			Sales spvs2 = null;
			Sales spvs3 = null;

			// Stored supervisor names go to the cmbSalesSupervisorNValueOld keys, but spvN and
			// spvSeqN carry no suffix. Whenever the stored record has a supervisor at seq N, those
			// keys end up holding the stored one. Example: proposed seq 1 is A and stored seq 1 is
			// B. The result is spv1 = B, cmbSalesSupervisor1Value = A's name and
			// cmbSalesSupervisor1ValueOld = B's name.
			if (salesSupervisors != null) {
				for (SalesSupervisor salesSupervisor : salesSupervisors) {
					if (salesSupervisor.getSeq() == 3) {
						spv3 = salesSupervisor;
						spvs3 = engine.getSalesObjectById(spv3.getSupervisorSalesId());
						args.put("spv3", spvs3);

						args.put("cmbSalesSupervisor3ValueOld", spvs3.getSalesName());
						args.put("spvSeq3", spv3.getSeq());

					}

					if (salesSupervisor.getSeq() == 2) {
						spv2 = salesSupervisor;
						spvs2 = engine.getSalesObjectById(spv2.getSupervisorSalesId());
						args.put("spv2", spvs2);

						args.put("cmbSalesSupervisor2ValueOld", spvs2.getSalesName());
						args.put("spvSeq2", spv2.getSeq());

					}

					if (salesSupervisor.getSeq() == 1) {
						spv1 = salesSupervisor;
						spvs1 = engine.getSalesObjectById(spv1.getSupervisorSalesId());
						args.put("spv1", spvs1);
						args.put("cmbSalesSupervisor1ValueOld", spvs1.getSalesName());
						args.put("spvSeq1", spv1.getSeq());
					}

				}
			}
			args.put("referralInfoOld", oldSales.getReferralInfo());
			args.put("rgrOutsourceSalesAgentValueOld", oldSales.getOutsourceAgent());
			// The stored outsource code is null-checked before the comparison, so a null code
			// shows No.
			if(oldSales.getOutsourceAgent() != null && oldSales.getOutsourceAgent() == 1) {
				args.put("lblOutSourceSalesAgentOld", BooleanStatus.Yes);
			}else {
				args.put("lblOutSourceSalesAgentOld", BooleanStatus.No);
			}

			LookupDetail salesAgent = engineRef.getLookupById(oldSales.getAgent());
			if (salesAgent != null) {
				args.put("cmbAgentValueOld", salesAgent.getLookupValue());
			}
			// The stored branch is looked up separately, so a branch change shows as differing
			// branchCode and branchCodeOld.
			Branch oldBranch = engineRef.getBranchById(oldSales.getBranchId());
			args.put("branchCodeOld", oldBranch.getBranchCode());
			args.put("branchNameOld", oldBranch.getBranchName());
			args.put("branchIDOld", oldSales.getBranchId());
			
			List<SalesAddress> salesAddresses = oldSales.getSalesAddresses();
			if (salesAddresses != null && salesAddresses.size() > 0) {
				SalesAddress sa = salesAddresses.get(0);

				args.put("txtLadrLine1Old", sa.getLine1());
				args.put("txtLadrLine2Old", sa.getLine2());
				args.put("txtLadrLine3Old", sa.getLine3());
				args.put("txtLadrLine4Old", sa.getLine4());
				args.put("cmbLadrCountryValueOld", sa.getCountryValue());
				args.put("cmbLadrProvinceValueOld", sa.getProvinceValue());
				args.put("cmbLadrCityValueOld", sa.getCityValue());
				args.put("txtLadrPostalCodeOld", sa.getPostalCode());
				args.put("txtPhoneNoOld", sa.getPhoneNo());
				args.put("txtMobileNoOld", sa.getMobilePhoneNo());
				args.put("txtEmailOld", sa.getEmailAddress());

				if (salesAddresses.size() > 1) {
					sa = salesAddresses.get(1);
					
					args.put("txtHadrLine1Old", sa.getLine1());
					args.put("txtHadrLine2Old", sa.getLine2());
					args.put("txtHadrLine3Old", sa.getLine3());
					args.put("txtHadrLine4Old", sa.getLine4());
					args.put("cmbHadrCountryValueOld", sa.getCountryValue());
					args.put("cmbHadrProvinceValueOld", sa.getProvinceValue());
					args.put("cmbHadrCityValueOld", sa.getCityValue());
					args.put("txtHadrPostalCodeOld", sa.getPostalCode());
				}
			}
			args.put("oldSalesIds", oldSales.getCustomerIds());
			args.put("oldSalesId", oldSales.getSalesId());

			args.put("lblGenderOld", Gender.getGender(oldSales.getGender()).getValue());
			args.put("lblBirthPlaceOld", oldSales.getBirthPlace());

			args.put("lblBirthDateOld", new SimpleDateFormat(FormatterUtil.getDateFormat()).format(oldSales.getBirthDate()));
			args.put("lblNPWPOld", oldSales.getNpwp());
			args.put("lblCitizenshipOld", Citizenship.getCitizenship(oldSales.getCitizenship()).getValue());
			args.put("lblWaperdTypeCodeOld", oldSales.getWaperdTypeCodeValue());
			args.put("lblEducationalBackgroundOld", oldSales.getEducationalBackgroundValue());
			args.put("lblWaperdStatusCodeOld", Status.getStatus(oldSales.getWaperdStatusCode()).getLabel());
			// submitterName reads from the proposed payload, which is non-null here because
			// oldSales was loaded from it. For update requests this gives the last updater.
			if (data.getTrxType() == TransactionType.CREATE_SALES.getCode()) {
				args.put("submitterName", sales.getCreatedBy());
			} else {
				
				args.put("submitterName", sales.getLastUpdatedBy());
			}
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.sales.title.approval"));
		args.put("trxDate", this.format.format(data.getActionTime()));
		

		return args;
	}
	
	
	/**
	 * Renders one update request per row: a link carrying getEditArgs, the last updater and the
	 * formatted action time. The argument map is computed at render and captured by the link, so
	 * the detail page sees the stored record as it was when the row rendered, not when it is
	 * clicked.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5655043478825911304L;

			@Override
			public void render(Row row, Object item) throws Exception {
				// The cast holds because the models were filled only with AVMApplicationData.
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				if (serializedData instanceof Sales) {
					Sales sales = (Sales) serializedData;
					String submitterName = sales.getLastUpdatedBy();

					createDataLink(sales, ZUL_APPROVE_UPDATE_PAGE_NAME,
							getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}

				else {
					// A payload that is not Sales detaches the row from the grid. Nulling the
					// local row has no effect outside this method.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
	/**
	 * Create rows show the creator as submitter and pass getArgs to the shared detail page.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6211253920530070315L;

			@Override
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				if (serializedData instanceof Sales) {
					Sales sales = (Sales) serializedData;
					String submitterName = sales.getCreatedBy();

					createDataLink(sales, ZUL_APPROVE_SUBMIT_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}

				else {
					// Same detaching of rows whose payload is not Sales as in the update renderer.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
	/**
	 * Delete rows use getArgs like create rows but show the last updater, matching the
	 * submitterName that getArgs sets for types other than create.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6645280256917745161L;

			@Override
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				if (serializedData instanceof Sales) {
					Sales sales = (Sales) serializedData;
					String submitterName = sales.getLastUpdatedBy();

					// The delete page constant has the same value as the submit one, so this opens
					// the create detail page with the delete request's data.
					createDataLink(sales, ZUL_APPROVE_DELETE_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}

				else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
	/**
	 * Returns a link whose text is the sales code. On click it navigates inside
	 * winCommonSalesApproval to the page that ResourceHelper resolves from zulName, passing the
	 * args map captured when the link was made. Every click reuses that same map instance.
	 */
	private A createDataLink(final Sales sales, final String zulName, final Map<String, Object> args) {
        A link = new A(sales.getSalesCode());
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			
        	private static final long serialVersionUID = 8163787542653929814L;

			@Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CLICK)) {
                    navigateTo(ResourceHelper.getFoundationResource(zulName), args, winCommonSalesApproval);
                }
            }
        });
        return link;
    }
}
