/*
 * Shows a read-only confirmation screen for deleting an RSP and submits the deletion.
 * doAfterCompose reads the RSP from the creation arguments, fills in the sales, referral, branch
 * and document details, and embeds a transaction detail view; these steps run only when an RSP was
 * passed. Confirming builds a new RSP record from the passed one, with a fresh id, active status 1
 * and its stored documents. It submits that record to RSPEngine as a DELETE_RSP transaction
 * together with the original, then shows the outcome on a notification page or in the inline error
 * label.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.RSPDocument;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTRSPDeleteConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 4278920927787356841L;

	private Window winUTRSPDelete;

	private AbstractMainWindowTransaction parent;

	private Label errCommonError;
	
	private Label txtSalesCode;

	private Label txtSalesName;

	private Label txtReferralInfo;

	private Label txtReferralId;
	
	private Label txtBranchCode;

	private Label txtBranchName;

	private Vbox boxTransaction;

	private ListModelList modelList;

	private Grid gridTransactionDocuments;

	private Label lblTransactionDate;

	/**
	 * Windows of embedded transaction detail views, one for each addTransaction call; exposed
	 * through getTransactionDetails and setTransactionDetails.
	 */
	private ArrayList<Window> transactionDetailsGrid = new ArrayList<Window>();
	
	/**
	 * Documents loaded for this RSP; the RSPDocument entries are held here as LookupDetail.
	 */
	List<LookupDetail> transactionDocuments = new ArrayList<LookupDetail>();

	/**
	 * RSP passed in the creation arguments under the key "rsp"; when it is null, the screen is
	 * left without details.
	 */
	private RSP rsp;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Publishes this composer on the component under the attribute "controller".
		comp.setAttribute("controller", this, true);

		parent = (AbstractMainWindowTransaction) winUTRSPDelete.getParent();
		parent.setWinTransaction(winUTRSPDelete);

		// The date shown is the time the screen opened, in the application date format, not a date
		// taken from the RSP.
		lblTransactionDate.setValue(getCurrentDate());

		rsp = (RSP) arg.get("rsp");

		if (rsp != null) {
			initSales(rsp.getSalesId());
			initDocuments(rsp.getRspId());
			initBranch(rsp.getTrxBranchId());
			addTransaction(rsp.getProductId());
		}
	}

	/**
	 * Sales code and name stay unchanged when the RSP has no sales id or the sales record is not
	 * found. The referral fields are always read from rsp, so rsp must be set before this runs.
	 */
	private void initSales(UUID salesId) throws DraritorException {
		Sales sales = null;
		if (salesId != null) {
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			sales = referenceLookupEngine.getSalesById(salesId);
		}

		if (sales != null) {
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
		}
		
		txtReferralId.setValue(rsp.getReferralId());
		txtReferralInfo.setValue(rsp.getReferralInfo());
	}

	/**
	 * Each call starts a new model, and the loaded documents are also appended to
	 * transactionDocuments.
	 */
	private void initDocuments(UUID rspId) throws DraritorException {

		modelList = new ListModelList();
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		List<RSPDocument> rspDocuments = rspEngine.getRSPDocumentsByRSPId(rspId);

		transactionDocuments.addAll(rspDocuments);

		// An empty result leaves the grid bound to an empty model.
		if (rspDocuments != null && rspDocuments.size() > 0) {
			modelList.addAll(rspDocuments);
		}
		gridTransactionDocuments.setModel(modelList);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
	}

	private void initBranch(UUID branchId) throws DraritorException {
		Branch branch = null;
		if (branchId != null) {
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			branch = referenceLookupEngine.getBranchById(branchId);
		}

		if (branch != null) {
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
		}
	}

	/**
	 * Embeds the transaction detail page in boxTransaction. It passes on the customer and
	 * investment account ids this screen received, plus the product id and the RSP.
	 */
	public void addTransaction(UUID productId) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("customerID", arg.get("customerID"));
		map.put("invAccountID", arg.get("invAccountID"));

		map.put("productID", productId);

		map.put("rsp", rsp);

		Component component = Executions.createComponents(ResourceHelper.getUtResource("zul.utRSPViewTransactionDetail"), boxTransaction, map);
		transactionDetailsGrid.add((Window) component);

	}

	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5360901018390051463L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (RSPDocument) data);
			}

			// Two columns: the document's lookup value, and its number only when that has
			// non-blank text; otherwise the second column is an empty label.
			private void renderDataRow(Row row, RSPDocument rspDocs) throws DraritorException {
				Label cbDet = new Label(rspDocs.getLookupValue());
				cbDet.setParent(row);
				
				Label docNo = new Label();
				if(rspDocs.getDocumentNo() != null  && rspDocs.getDocumentNo().trim().length() > 0){
					docNo.setValue(rspDocs.getDocumentNo());
				}
				docNo.setParent(row);

			}
		};
	}

	public void onClick$btnBack() {
		// Returns to the parent's account window.
		backTo(parent.getWinAccount(), winUTRSPDelete);
	}

	/**
	 * Notification arguments carry the parent's create page and the delete title; the success
	 * message names the RSP by its number.
	 */
	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.rsp.title.deletenotify"));

		try {
			ReturnCode result = doDelete();

			// Re-reads the passed RSP for its number, because the object built by doDelete carries
			// a new id.
			RSP rsp = (RSP) arg.get("rsp");

			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.rsp.deletesuccess", new Object[] { "RSP", rsp.getRspNo() }));
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTRSPDelete);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result.getCode(), new Object[] { "RSP", rsp.getRspNo() }));
			}
		} catch (DraritorException ex) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// Exception messages are looked up by code with no parameters, unlike return-code
			// messages, which also get "RSP" and the RSP number.
			errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[] {}));
		}

	}

	/**
	 * Submits a new record rather than changing the passed one. The result of DeepCopy.copy gets a
	 * random id, active status 1 and the documents stored under the old id, and the object from
	 * the arguments goes in as the previous RSP. The documents are reloaded from RSPEngine rather
	 * than taken from the grid.
	 */
	public ReturnCode doDelete() throws DraritorException {

		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");

		RSP rsp = (RSP) DeepCopy.copy(arg.get("rsp"));
		RSP oldRSP = (RSP) arg.get("rsp");
		List<RSPDocument> rspDocuments = rspEngine.getRSPDocumentsByRSPId(rsp.getRspId());

		rsp.setRspId(UUID.randomUUID());
		rsp.setActiveStatus((short) 1);
		rsp.setRspDocuments(rspDocuments);

		return rspEngine.submitOrderRSP(TransactionType.DELETE_RSP, rsp, null, oldRSP);
	}

	public void setTransactionDetails(ArrayList<Window> transactionDetails) {
		this.transactionDetailsGrid = transactionDetails;
	}

	public ArrayList<Window> getTransactionDetails() {
		return transactionDetailsGrid;
	}

	/**
	 * Formats the current time with the application's date format for the transaction date label.
	 */
	private String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		return sdf.format(new Date());
	}
}
