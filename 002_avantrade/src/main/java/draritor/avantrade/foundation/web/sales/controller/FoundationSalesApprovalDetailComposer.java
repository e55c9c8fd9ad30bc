/*
 * Shows one pending sales record for approval and lets the user approve or reject it. On compose,
 * the `Sales` object is deserialized from the `AVMApplicationData` passed in `arg`. Its
 * certifications and customer identifications fill two grids, and each grid's row renderer turns
 * lookup ids into display text. The approve and reject buttons open a confirm dialog whose map
 * carries an `Action` key. `confirmDialogDoYes` reads that key, calls `SalesEngine` to authorize
 * or reject, and then navigates to a notify page carrying the outcome message. `parent` is set
 * during compose and is later used for the back navigation and for the notify page's `zul`
 * argument.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSalesApprovalDetailComposer extends CommonComposer{
	
	private static final Logger log = LogManager.getLogger(FoundationSalesApprovalDetailComposer.class);
	
	private static final long serialVersionUID = 1L;
	
	private Window winFoundationSalesApprovalDetail;
	/**
	 * The window that contains this detail window; it is assigned in `doAfterCompose` and must be
	 * set before any button handler runs.
	 */
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	/**
	 * Key in `arg` under which the caller passes the `AVMApplicationData` holding the serialized
	 * `Sales`.
	 */
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME="Sales";
	private Grid gridSearchResult;
	private ListModelList modelList;
	/**
	 * One formatter shared by every row the certification renderer draws.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Key and values of the map given to `showConfirmDialog`, read back in `confirmDialogDoYes` to
	 * choose approve or reject.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	private Grid gridIdentificationResult;
	/**
	 * Starts empty and is replaced only when the record has customer ids.
	 */
	private ListModelList identificationModelList = new ListModelList();
    
	@Override
	public void doAfterCompose(Component comp) throws Exception {
        // The super call runs first so the wired fields, such as
        // `winFoundationSalesApprovalDetail` and the grids, are set before they are used below.
        super.doAfterCompose(comp);
        parent=(AbstractMainWindowApproval)winFoundationSalesApprovalDetail.getParent();
		parent.setWinDetail(winFoundationSalesApprovalDetail);
		
		// No null check here: if `arg` has no `AVMData` entry, the `getSerializedData` call throws
		// a `NullPointerException`.
		AVMApplicationData avmData=(AVMApplicationData)arg.get(AVM_DATA);
		Object serializedObject=Serialization.deserializedObject(avmData.getSerializedData());
		Sales sales=(Sales)serializedObject;
		
        // Casts again to the concrete main window type, so a parent of any other
        // `AbstractMainWindowApproval` type fails here with a `ClassCastException`.
        parent=(MainWinFoundationSalesApproval)winFoundationSalesApprovalDetail.getParent();
		parent.setWinDetail(winFoundationSalesApprovalDetail);
         
		// Only the first certification's `documentId` is tested. A list whose first entry has a
		// null id leaves the grid without a model, even if later entries have ids.
		if(sales.getSalesCertifications()!=null && sales.getSalesCertifications().size()>0 && sales.getSalesCertifications().get(0).getDocumentId()!=null) {
			
			List<SalesCertification> sc = sales.getSalesCertifications();
        	
        	modelList = new ListModelList();
        	
        	for(SalesCertification c: sc) {
        		modelList.add(c);
        	}
           	
 			gridSearchResult.setModel(modelList);
 			gridSearchResult.setRowRenderer(createGridRowRenderer());
        	 		
		}
		
		initIdentification(sales);
    }
	
	
	/**
	 * With a null customer id list, the grid is left unbound and the empty model is kept.
	 */
	private void initIdentification(Sales sales) {
		
		if(sales.getCustomerIds()!=null) {
 			List<CustomerId> salesIds=sales.getCustomerIds();
 			identificationModelList= new ListModelList(salesIds);
 			gridIdentificationResult.setModel(identificationModelList);
 			gridIdentificationResult.setRowRenderer(createIdentificationGridRowRenderer());
 		}
		
	}
    
    protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 163742644409118036L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId)data);
				
			}

			private void renderDataRow(Row row, CustomerId salesId) {
				
				// A fresh formatter is built for each rendered row.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(salesId.getIdNumber()).setParent(row);				
				
				new Label(salesId.getIdOwnerName()).setParent(row);
				
				// An id type with no matching lookup shows an empty label, because
				// `getLookupValue` falls back to "".
				new Label(getLookupValue(salesId.getIdType())).setParent(row);
				
				// Both date cells are always added, using "" when a date is null, so every row has
				// five cells.
				if(salesId.getIssuedDate()!=null) {
					new Label(sdf.format(salesId.getIssuedDate())).setParent(row);				
				}else {
					new Label("").setParent(row);
				}
				
				if(salesId.getExpiredDate()!=null) {
					new Label(sdf.format(salesId.getExpiredDate())).setParent(row);
				}else {
					new Label("").setParent(row);
				}
			
			}
		};
	}
    
    /**
     * Resolves a lookup detail id to its display value. It returns "" when no detail is found or
     * when the engine throws a `DraritorException`, which is logged rather than rethrown.
     */
    public String getLookupValue(UUID lookupDetailId) {
		
		LookupEngine lookupEngine=(LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue="";
		
		try {
			LookupDetail lookupDetail=lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail!=null) {
				lookupValue=lookupDetail.getLookupValue();
			}
		}catch(DraritorException e) {
			log.error(e);
		}
		log.debug("lookupValue : "+lookupValue);
		return lookupValue;
	}
	
	/**
	 * Returns to the summary window that the parent keeps.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFoundationSalesApprovalDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		
		// The map's `Action` value decides the branch; a value other than `Approve` or `Reject`
		// does nothing.
		String action=(String)args.get(Action);
		
		if(action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<>();
			args2.put("zul",parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.sales.approvenotify"));
			
			AVMApplicationData avmData=(AVMApplicationData)arg.get(AVM_DATA);
			// When `avmData` is null, no engine call or navigation happens, so the user sees no
			// notification.
			if(avmData!=null) {
				try {
					Object serializedObject=Serialization.deserializedObject(avmData.getSerializedData());
					Sales sales=(Sales)serializedObject;
					SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
					ReturnCode returnCode = engine.authorizeSales(avmData);
					if(!returnCode.isError()) {
						// The success label gets three arguments in this order: the transaction
						// type's command description, the module name "Sales", and the sales code.
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,sales.getSalesCode()}));
					}else {
						// An error return code is turned into a message with the module name and
						// the sales code.
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(),new Object[] {MODULE_NAME, sales.getSalesCode()}));
					}
				}catch(DraritorException e1) {
					// A thrown `DraritorException` is reported by its code alone, without the
					// module or sales code arguments.
					args2.put("Notification",MessageHelper.getMessage(e1.getCode()));
				}
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winFoundationSalesApprovalDetail);
				
			}
		}else if(action.equals(Reject)) {
			Map<String, Object> args3 = new HashMap<>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.sales.rejectnotify"));
			
			AVMApplicationData avmData=(AVMApplicationData)arg.get(AVM_DATA);
			if(avmData!=null) {
				try {
					Object serializedObject=Serialization.deserializedObject(avmData.getSerializedData());
					Sales sales=(Sales)serializedObject;
					SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
					// Unlike authorize, reject also receives the rejection note text and the
					// deserialized `Sales`.
					ReturnCode returnCode = engine.rejectSales(avmData, txtRejectionNote.getValue(), sales);
					if(!returnCode.isError()) {
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,sales.getSalesCode()}));
					}else {
						args3.put("Notification", MessageHelper.getMessage(returnCode.getCode(),new Object[] {MODULE_NAME, sales.getSalesCode()}));
					}
				}catch(DraritorException e1) {
					args3.put("Notification",MessageHelper.getMessage(e1.getCode()));
				}
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winFoundationSalesApprovalDetail);
			}
			
		}
	}
	
	/**
	 * Approval needs no input, so the confirm dialog opens without validation.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<>();
		map.put(Action,Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),map);
	}
	
	/**
	 * Returns false when `ComponentValidation` reports the rejection note as empty.
	 * `errRejectionNoteEmpty` is passed along so that check can flag the field.
	 */
	public boolean doValidate() {

		boolean flag = true;
    	
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) flag = false;
    	
    	return flag;
    }
	
	/**
	 * The confirm dialog for rejection opens only after `doValidate` passes, so `rejectSales` is
	 * called only with a non-empty note.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		if(doValidate()) {
			Map<String,Object> map=new HashMap<>();
			map.put(Action,Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"),map);
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -8243477697933369150L;
	
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,(SalesCertification)data);
	
			}
	
			private void renderDataRow(Row row, SalesCertification data) {
				
				// Appending "" turns the document number into a string; a null value shows as
				// "null".
				new Label(data.getDocumentNo()+"").setParent(row);
				new Label(data.getDocumentName()).setParent(row);
				
				String issueDate = data.getIssuedDate()!=null ? format.format(data.getIssuedDate()) : "";
				String expiredDate = data.getExpiredDate()!=null ? format.format(data.getExpiredDate()) : "";
				
				LookupDetail certificate = null;
				try {
					// If the lookup throws, the user is sent to the error notify page. Rendering
					// still goes on, and the cell becomes an empty label because `certificate`
					// stays null.
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					certificate=engineRef.getLookupById(data.getDocumentType());
				}catch(DraritorException e) {
					Map<String, Object> argError = new HashMap<>();
    				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
    				argError.put("Notification", MessageHelper.getMessage(e.getCode()));
    				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFoundationSalesApprovalDetail);
				}
				if(certificate!=null) {
					new Label(certificate.getLookupValue()).setParent(row);
				}else {
					new Label("").setParent(row);
				}
				
				LookupDetail formatOfCert = null;
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					// The certification format is resolved the same way, with the same error
					// navigation and empty-label fallback.
					formatOfCert=engineRef.getLookupById(data.getFormatCertification());
				}catch(DraritorException e) {
					Map<String, Object> argError = new HashMap<>();
    				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
    				argError.put("Notification", MessageHelper.getMessage(e.getCode()));
    				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFoundationSalesApprovalDetail);
				}
				if(formatOfCert!=null) {
					new Label(formatOfCert.getLookupValue()).setParent(row);
				}else {
					new Label("").setParent(row);
				}
				
				// Dates are appended last, so the column order is number, name, type, format,
				// issued, expired.
				new Label(issueDate).setParent(row);
				new Label(expiredDate).setParent(row);
			}
		};
	}
	
	/**
	 * Builds an argument map holding only the add-certification title label.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> argData = new HashMap<>();
		argData.put("title", CommonFns.getLabel("lbl.foundation.sales.salesaddcertificationtitle"));
		return argData;
	}
}
