/*
 * Shows one RSP read-only: its sales and referral details, branch, supporting documents and an
 * embedded transaction-detail page. doAfterCompose registers the window as the parent's
 * transaction window and stamps today's date. Only when an rsp is in the creation arguments does
 * it fill each section in turn. The detail page is created inside boxTransaction with the
 * customer, account, product and rsp, and the resulting window is kept in a list exposed through
 * getTransactionDetails.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.RSPDocument;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTRSPViewComposer extends CommonComposer{

	private static final long serialVersionUID = 4278920927787356841L;

	private Window winUTRSPView;
	private AbstractMainWindowTransaction parent;
	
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
	
	private ArrayList<Window> transactionDetailsGrid = new ArrayList<Window>();
	
	List<LookupDetail> transactionDocuments = new ArrayList<LookupDetail>();
	private  RSP rsp;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Exposes this composer to the component tree under the attribute name controller.
		comp.setAttribute("controller", this, true);
		
		parent = (AbstractMainWindowTransaction) winUTRSPView.getParent();
		parent.setWinTransaction(winUTRSPView);
		lblTransactionDate.setValue(getCurrentDate());
		
		// The rsp field must be set before initSales runs, because that method reads the referral
		// fields from the field rather than from a parameter.
		rsp = (RSP) arg.get("rsp");
		if (rsp != null) {
			initSales(rsp.getSalesId());
			initDocuments(rsp.getRspId());
			initBranch(rsp.getTrxBranchId());
			
			addTransaction(rsp.getProductId());
		}
	}
	
	/**
	 * Sales code and name are filled only when the plan has a sales id and the lookup returns a
	 * record; the referral id and info are set in every case.
	 */
	private void initSales(UUID salesId) throws DraritorException {
		Sales sales = null;
		if (salesId != null){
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
	
	private void initDocuments(UUID rspId) throws DraritorException{
		// A fresh model is built on each call. A plan with no documents still gets an empty model
		// and the renderer, so the grid shows no rows.
		modelList = new ListModelList();
		
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		List<RSPDocument> rspDocuments = rspEngine.getRSPDocumentsByRSPId(rspId);
		// Documents are also accumulated in transactionDocuments, which holds them as LookupDetail
		// values.
		transactionDocuments.addAll(rspDocuments);
		
		if (rspDocuments != null && rspDocuments.size() > 0) {
			modelList.addAll(rspDocuments);
		}
		
		gridTransactionDocuments.setModel(modelList);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
	}
	
	/**
	 * Branch code and name stay unchanged when the plan has no branch id or the lookup returns
	 * null.
	 */
	private void initBranch(UUID branchId) throws DraritorException {
		Branch branch = null;
		if (branchId != null){
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			branch = referenceLookupEngine.getBranchById(branchId);
		}
		
		if (branch != null) {
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
		}
	}
	
	/**
	 * Only customerID and invAccountID are copied from this page's arguments. The product id and
	 * the rsp field are added so the detail page shows the same plan.
	 */
	public void addTransaction(UUID productId){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("customerID", arg.get("customerID"));
		map.put("invAccountID", arg.get("invAccountID"));
		map.put("productID", productId);
		
		map.put("rsp", rsp);
		
		// The created root is cast to Window, so the detail ZUL needs a window as its root
		// component.
		Component component = Executions.createComponents(ResourceHelper.getUtResource("zul.utRSPViewTransactionDetail"), boxTransaction, map);
		transactionDetailsGrid.add((Window) component);
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
            private static final long serialVersionUID = 5360901018390051463L;
            
            public void render(final Row row, Object data) throws Exception {
                renderDataRow(row, (RSPDocument) data);
            }

			// Each document row gets two cells: the lookup value, then the document number.
			private void renderDataRow(Row row, RSPDocument rspDocs) throws DraritorException {
				
				 Label cbDet = new Label(rspDocs.getLookupValue());
		         cbDet.setParent(row);
		         
		         Label docNo = new Label();
		         // A null or blank document number leaves the label empty, but it is still
		         // appended so the second column stays aligned.
		         if (rspDocs.getDocumentNo() != null && rspDocs.getDocumentNo().trim().length() > 0) {
		        	 docNo.setValue(rspDocs.getDocumentNo());
		         }
		         
		         docNo.setParent(row);
			}
		};
	}
	
	/**
	 * Handles Back button's click event. 
	 * Back to the account window.
	 */
	public void onClick$btnBack() {
		backTo(parent.getWinAccount(), winUTRSPView);
	}
	
	/**
	 * Replaces the list that addTransaction appends to, so later detail windows go into the new
	 * list.
	 */
	public void setTransactionDetails(ArrayList<Window> transactionDetails){
		this.transactionDetailsGrid = transactionDetails;
	}

	public ArrayList<Window> getTransactionDetails(){
		return this.transactionDetailsGrid;
	}
	
	/**
	 * Builds a new SimpleDateFormat on each call from the application's date pattern and applies
	 * it to the current time.
	 */
	private String getCurrentDate(){
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		return sdf.format(new Date());
		
	}
}
