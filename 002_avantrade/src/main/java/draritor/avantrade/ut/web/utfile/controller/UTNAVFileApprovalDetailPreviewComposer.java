/*
 * Shows the NAV rows of one uploaded file that is waiting for approval and lets the approver
 * approve or reject it. doAfterCompose deserializes the UTTransactionUploadGroup carried by the
 * AVMApplicationData in arg. It turns each raw NAV list into a NAVPerProduct holding the date, the
 * product name looked up by issuer code, and the value, then binds them to the grid. The renderer
 * adds a textbox to every row for a rejection note. Both buttons open a confirm dialog whose map
 * carries an Action entry, and confirmDialogDoYes reads that entry, deserializes the group again,
 * calls the upload engine, then either goes to the notify page or shows errCommonError.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.NAVPerProduct;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxNAVUpload;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class UTNAVFileApprovalDetailPreviewComposer extends CommonComposer{
	private static final long serialVersionUID = 1L;
	/**
	 * Wired by name from the page. Its parent must be a MainWinUTNAVFileApproval, because
	 * doAfterCompose casts it to that class.
	 */
	private Window winUTNAVFileApprovalDetailPreview;
	private AbstractMainWindowApproval parent;
	
	private Div divFileResult;
	private Grid grdFileResult;
	/**
	 * Holds the NAVPerProduct entries built in doAfterCompose, in the same order as the NAV lists
	 * of the upload.
	 */
	private ListModelList fileResultModel;
	
	/**
	 * The overall rejection note. Reject needs it to be filled in, and the engine receives it
	 * alongside the per-row notes.
	 */
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	
	private static final String ENGINE_ID = "UTTransactionUploadEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "UT Upload File";

	/**
	 * Key and values of the map passed to showConfirmDialog. confirmDialogDoYes reads the same key
	 * to pick the branch.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	/**
	 * Formats each NAV date as an eight-digit year, month, day string for display.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    List<NAVPerProduct> navs;

	private static final Logger logger = LogManager.getLogger(UTNAVFileApprovalDetailPreviewComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registers this window with the parent so the parent can refer to it as its edit-detail
		// window.
		parent = (MainWinUTNAVFileApproval)winUTNAVFileApprovalDetailPreview.getParent();
		parent.setWinEditDetail(winUTNAVFileApprovalDetailPreview);
		// The renderer is set before the model is assigned further down, so every row is built by
		// it.
		grdFileResult.setRowRenderer(getFileResultRowRenderer());

		// The record comes in through the arguments used to create the window. This deserialized
		// copy is used only to build the display list.
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
		UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) serializedData;

		logger.info("data NAV length: " +  utTransactionUploadGroup.getTrxNAVUpload().getNavs()[0].size());
		
		UTReferenceLookupEngine utEngineRef =  (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		
		navs = new ArrayList<>();
		if(utTransactionUploadGroup.getTrxNAVUpload() != null)
		{
			UTTrxNAVUpload navUpload =  utTransactionUploadGroup.getTrxNAVUpload();
			List<Object>[] listNav = navUpload.getNavs();
			
			// Each element of the array is one NAV record read by position: index 1 is the date, 2
			// is the value and 5 is the issuer code. SimpleDateFormat.format throws
			// IllegalArgumentException unless index 1 holds a Date or a Number.
			for (List<Object> objects : listNav) {
				NAVPerProduct nav = new NAVPerProduct();
				
				String navDate = sdf.format(objects.get(1)); 
				nav.setNavDate(navDate);
				
				// An unknown issuer code leaves the product name empty instead of stopping the
				// load.
				Product prod = utEngineRef.getProductByIssuerCode(objects.get(5).toString());
				String productName = "";
				if(prod != null)
				{
					productName = prod.getProductName();
				}
				nav.setProductName(productName);
				nav.setNavValue(objects.get(2).toString());
				
				navs.add(nav);
				
			}
		}
		
		// Attaching the list model makes the renderer create one row per NAV entry, in list order.
		// Rejection relies on that order to match rows to NAV records by index.
		fileResultModel = new ListModelList(navs);
		grdFileResult.setModel(fileResultModel);
		grdFileResult.setParent(divFileResult);

	}

	/**
	 * Builds each row as date, product name, value, then a note textbox. The textbox must stay the
	 * last child, because rejection finds it with getLastChild.
	 */
	private SerializableRowRenderer getFileResultRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -823487652845980089L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (NAVPerProduct) data);
			}

			private void renderRow(Row row, NAVPerProduct navPerProduct) {
				new Label(navPerProduct.getNavDate()).setParent(row);
				new Label(navPerProduct.getProductName()).setParent(row);
				new Label(navPerProduct.getNavValue()).setParent(row);
				
				// per-row rejection note
				Textbox tb = new Textbox();
				// Caps each per-row note at 200 characters.
				tb.setMaxlength(200);
				tb.setParent(row);

			}
		};
	}
	
	/**
	 * Approval needs no input. The earlier error is hidden before the confirm dialog opens.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation",
				new Object[] { "" }), map);
	}

	/**
	 * Returns false when ComponentValidation.isEmptyTextbox reports the overall rejection note as
	 * empty. errRejectionNoteEmpty is the label handed to that check.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty))
			flag = false;
		return flag;
	}

	/**
	 * The confirm dialog opens only when the overall rejection note passes doValidate. Otherwise
	 * nothing else happens here.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		super.confirmDialogDoYes(args);
		// The Action value was put in the map by onClick$btnApprove or onClick$btnReject.
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			// The notify page gets the parent's create zul and a title, plus a Notification
			// message once the engine call succeeds.
			args2.put("zul", parent.getCreateZul());
			args2.put("title",
					CommonFns.getLabel("lbl.ut.uploadnav.title.approvalnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			// Without AVM data both branches do nothing further.
			if (avmData != null) {
                try {
                    
                // Deserializes a fresh copy of the group so the approval reads the upload's file
                // id from stored data, not from the grid.
                UTTransactionUploadGroup applicationData =
                        (UTTransactionUploadGroup) Serialization.deserializedObject(avmData.getSerializedData());
               
                UTTransactionUploadEngine engine =
                        (UTTransactionUploadEngine) ContextHelper.getApplicationContext()
                        .getBean(ENGINE_ID);
                    
                    // check duplicate NAV
                    int duplicate = engine.checkDuplicateNAV(applicationData.getTrxNAVUpload().getFileUploadId());
                    // Any count above zero blocks approval, and the count fills the message. For
                    // example, 3 duplicates yield the failed message carrying 3.
                    if(duplicate > 0)
                    {
                    	errCommonError.setVisible(true);
                    	Clients.scrollIntoView(errCommonError);
                    	errCommonError.setValue(CommonFns.getLabel("msg.ut.navauthorization.nav.failed", new Object[]{ duplicate }));
                    }
                    else
                    {
                    	UTTrxNAVUpload navUpload = applicationData.getTrxNAVUpload();
                    	List<Object>[] navsUpload =  navUpload.getNavs();
                    	List<Row> navRow = grdFileResult.getRows().getChildren();
                    	
                        // Authorization receives the original AVM record, not the deserialized
                        // group.
                        ReturnCode returnCode =
                            engine.authorizeTransactionUpload(Module.UT_UPLOAD_NAV, avmData);
                        if (!returnCode.isError()) {
                            args2.put("Notification",
                                CommonFns.getLabel("msg.common.approvesuccess", new Object[] {
                                    TransactionType.getCommandDescription(avmData.getTrxType()),
                                    MODULE_NAME," " }));
                            navigateTo(ResourceHelper.getUtResource("zul.Notify"), args2,
                                winUTNAVFileApprovalDetailPreview);
                        } else {
                            errCommonError.setVisible(true);
                            Clients.scrollIntoView(errCommonError);
                            errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),
                                new Object[] { MODULE_NAME }));
                        }
                    	
                    }
                } catch (DraritorException ex1) {
                    // The exception's code is turned into a message with no arguments.
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(ex1.getCode(), new Object[] {}));
                }
            }
        } else if (action.equals(Reject)) {

            Map<String, Object> args3 = new HashMap<String, Object>();
            // The notify arguments here mirror the approve branch but carry the reject title.
            args3.put("zul", parent.getCreateZul());
            args3.put("title",
                    CommonFns.getLabel("lbl.ut.uploadnav.title.rejectnotify"));

            AVMApplicationData avmData =
                    (AVMApplicationData) arg.get(AVM_DATA);
            
            if (avmData != null) {
                try {
                    UTTransactionUploadGroup utTransactionUploadGroup =
                            (UTTransactionUploadGroup) Serialization
                            .deserializedObject(avmData.getSerializedData());
                                                
                    UTTrxNAVUpload navUpload = utTransactionUploadGroup.getTrxNAVUpload();
                                        
                    // copy each row's rejection note into column 6 of its NAV entry
                    List<Row> navRow = grdFileResult.getRows().getChildren();
                    // Row i's note is copied into NAV list i. The grid therefore needs at least as
                    // many rows as there are NAV lists, and doAfterCompose creates exactly one row
                    // per list.
                    for (int i=0; i<navUpload.getNavs().length; i++) 
                    {	
                        // The renderer puts the note textbox last in each row, so this picks up
                        // the row's note.
                        if (navRow.get(i).getLastChild() instanceof Textbox)
                        {
                            Textbox rejectionNotes = (Textbox) navRow.get(i).getLastChild();
                            // A blank or whitespace-only note is skipped and the list's existing
                            // index 6 is left as it was. A non-blank note is stored untrimmed,
                            // which needs each list to hold at least seven elements.
                            if(!(rejectionNotes.getValue().trim().isEmpty())){
                                navUpload.getNavs()[i].set(6, rejectionNotes.getValue());
                                logger.info("nav rejection notes: " + navUpload.getNavs()[i].get(6));
                            }
                        }
                    }
                    
                    // The upload object carrying the notes is put back on the group before the
                    // group is passed to the engine.
                    utTransactionUploadGroup.setTrxNAVUpload(navUpload);

                    UTTransactionUploadEngine engine =
                        (UTTransactionUploadEngine) ContextHelper.getApplicationContext()
                        .getBean(ENGINE_ID);
                    // The engine receives the overall note and the group carrying the per-row
                    // notes, together with the original AVM record.
                    ReturnCode returnCode =
                        engine.rejectTransactionUpload(avmData, Module.UT_UPLOAD_NAV, txtRejectionNote.getValue(), utTransactionUploadGroup);
                    if (!returnCode.isError()) {
                        args3.put("Notification",
                            CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {
                                TransactionType.getCommandDescription(avmData.getTrxType()),
                                MODULE_NAME," " }));
                        navigateTo(ResourceHelper.getUtResource("zul.Notify"), args3,
                            winUTNAVFileApprovalDetailPreview);
                    } else {
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),
                            new Object[] { MODULE_NAME }));
                    }
                } catch (DraritorException ex2) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(ex2.getCode(), new Object[] {}));
                }
            }
        }
    }

    /**
     * Page size comes from the RECORD_PER_PAGE system parameter and stays at 10 if the lookup
     * throws DraritorException. A non-numeric value is not caught here and throws
     * NumberFormatException.
     */
    private int getRecordSize() {
        int size = 10;
        try {
            ReferenceLookupEngine engineRef =
                    (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                    "ReferenceLookupEngine");
            
            // Integer.valueOf on the parameter's text sets the page size, for example "25" gives
            // 25.
            SysParam sysParam =engineRef.getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
        return size;
    }

    /**
     * Returns to the parent's detail window and leaves this preview.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinDetail(), winUTNAVFileApprovalDetailPreview);
    }

}
