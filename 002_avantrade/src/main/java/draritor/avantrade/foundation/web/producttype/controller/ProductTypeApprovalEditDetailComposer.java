/*
 * Drives the approval screen for an edited product type. It shows the edited and previous full
 * name, security type and certification lists side by side, and lets the checker approve or reject
 * the pending change. The Approve and Reject buttons each open a confirmation dialog tagged with
 * an Action value. When the user confirms, confirmDialogDoYes reads that tag and calls the product
 * type engine with the AVMData record from the window's arguments. Success navigates to the
 * notification page; an error return code or a DraritorException is shown in errCommonError.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ProductTypeApprovalEditDetailComposer extends CommonComposer
{
	private static final long serialVersionUID = 1L;
	private Window winProductTypeApprovalEditDetail;
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Grid gridEditedCertification;
	/**
	 * Backing model for the edited certification grid, built once in initEditedGrid from the
	 * productTypeCertification argument.
	 */
	private ListModelList modelEditedList;
	private Grid gridOldCertification;
	/**
	 * Backing model for the previous certification grid, built once in initOldGrid from the
	 * oldProductTypeCertification argument.
	 */
	private ListModelList modelOldList;
	private Label lblFullNameConfirm;
	private Label lblFullNameConfirmOld;
	private Label lblSecurityTypeConfirm;
	private Label lblSecurityTypeConfirmOld;
	private Label errCommonError;
	/**
	 * Spring bean name looked up in the application context on both the approve and the reject
	 * path.
	 */
	private static final String ENGINE_ID = "productTypeEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Product Type";
	/**
	 * Key in the confirm dialog map; its value, Approve or Reject, selects the branch taken in
	 * confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	public ProductTypeApprovalEditDetailComposer() {
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		// The detail window must sit inside an approval main window. parent later supplies the
		// summary window for Back and the create zul handed to the notification page.
		parent = (AbstractMainWindowApproval) winProductTypeApprovalEditDetail.getParent();
		parent.setWinDetail(winProductTypeApprovalEditDetail);
		
		// show the old value only when it differs from the edited one
		if(lblFullNameConfirm.getValue() .equals(lblFullNameConfirmOld.getValue()));
		else
			lblFullNameConfirmOld.setVisible(true);
		
		if(lblSecurityTypeConfirm.getValue().equals(lblSecurityTypeConfirmOld.getValue()));
		else
			lblSecurityTypeConfirmOld.setVisible(true);
		
		// Both grids are filled from the window's arguments after the label comparison, each with
		// its own model and renderer.
		initEditedGrid();
		initOldGrid();
	}
	
	public void onClick$btnBack(Event e)
	{
		backTo(parent.getWinSummary(), winProductTypeApprovalEditDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args)
	{
		// The map is the one built in onClick$btnApprove or onClick$btnReject; any other action
		// value matches neither branch and nothing happens.
		String action = (String) args.get(Action);
		if (action.equals(Approve))
		{
			 Map<String, Object> args2 = new HashMap<String, Object>();
			 args2.put("zul", parent.getCreateZul());
			 args2.put("title", CommonFns.getLabel("lbl.producttype.approvenotify"));
			 
			 AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			 // When no AVMData argument is present, no engine call is made and the screen stays as
			 // it is with no message.
			 if (avmData != null)
			 {
				 ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				 try
				 {
					 // Approval needs only the AVM record; no note or rebuilt product type is
					 // passed.
					 ReturnCode returnCode = engine.authorizeProductType(avmData);
					 if (returnCode.isError() == false)
					 {
						 // The message arguments are the command description of the record's
						 // transaction type, the module name and the productTypeName argument.
						 args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()) , MODULE_NAME, arg.get("productTypeName")}));
						 navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winProductTypeApprovalEditDetail);
					 }
					 else
					 {
						 // The error label is made visible and scrolled into view, then given the
						 // message for the returned code.
						 errCommonError.setVisible(true);
		                 Clients.scrollIntoView(errCommonError);
						 errCommonError.setValue(MessageHelper.getMessage(returnCode));
					 }
				 }
				 catch (DraritorException e)
				 {	 
					 errCommonError.setVisible(true);
	                 Clients.scrollIntoView(errCommonError);
					 errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
				 }
			 }
		}
		else if (action.equals(Reject))
		{
			 Map<String, Object> args3 = new HashMap<String, Object>();
			 args3.put("zul", parent.getCreateZul());
			 args3.put("title", CommonFns.getLabel("lbl.producttype.rejectnotify"));
			 
			 AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			 if (avmData != null)
			 {
				 ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				 try
				 {
					 // Rejection also needs the pending product type, so it is rebuilt from the
					 // serialized payload in the AVM record and passed with the checker's
					 // rejection note.
					 ProductType productType =(ProductType) Serialization.deserializedObject(avmData.getSerializedData());
					 ReturnCode returnCode = engine.rejectProductType(avmData, txtRejectionNote.getValue(), productType);
					 if (returnCode.isError() == false)
					 {
						 args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()) , MODULE_NAME, arg.get("productTypeName")}));
						 navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winProductTypeApprovalEditDetail);
					 }
					 else
					 {
						 errCommonError.setVisible(true);
		                 Clients.scrollIntoView(errCommonError);
						 errCommonError.setValue(MessageHelper.getMessage(returnCode));	
					 }
				 }
				 catch (DraritorException e)
				 {
					 errCommonError.setVisible(true);
	                 Clients.scrollIntoView(errCommonError);
					 errCommonError.setValue(MessageHelper.getMessage(e.getCode()));	
				 }
			 }
		}
	}
	
	public void onClick$btnApprove(Event e) throws DraritorException
	{
		// Hiding the common error first keeps a message from an earlier failed attempt from
		// showing next to the new confirmation.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
	 	map.put(Action, Approve);
	 	showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	public void onClick$btnReject(Event e) throws DraritorException
	{
		errCommonError.setVisible(false);
		// A rejection note is required. When validation fails, no dialog opens and
		// confirmDialogDoYes is never reached for the reject.
		if (doValidate())
 		{
	 		Map<String, Object> map = new HashMap<String, Object>();
		 	map.put(Action, Reject);
		 	showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
 		}
	}
	
	@Override
	public void onClick$btnClose(Event e)
	{
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	/**
	 * Returns false only when ComponentValidation reports the rejection note textbox empty, with
	 * errRejectionNoteEmpty passed as the error label for that check.
	 */
	public boolean doValidate()
 	{
 		boolean flag = true;
 		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))			flag = false;
 		return flag;
 	}
	
	/**
	 * Each certification becomes three label cells: lookup code, lookup value and expire alert
	 * period. The period must be non-null because toString is called on it.
	 */
	private SerializableRowRenderer createEditedGridRowRenderer()
	{
        return new SerializableRowRenderer()
        {
        	private static final long serialVersionUID = -6070610295636135491L;
            public void render(Row row, Object data) throws Exception
            {
            	renderDataRow(row, (ProductTypeCertification) data);
            }
            
            private void renderDataRow(Row row, ProductTypeCertification pCertification)
            {
            	new Label(pCertification.getLookupCode()).setParent(row);
            	new Label(pCertification.getLookupValue()).setParent(row);
            	new Label(pCertification.getExpireAlertPeriod().toString()).setParent(row);
            }
        };
    }
	
	/**
	 * Same three columns as the edited grid, used for the certification list as it stood before
	 * the edit.
	 */
	private SerializableRowRenderer createOldGridRowRenderer()
	{
        return new SerializableRowRenderer()
        {
        	private static final long serialVersionUID = -258874735359194681L;
            public void render(Row row, Object data) throws Exception
            {
            	renderDataRow(row, (ProductTypeCertification) data);
            }
            
            private void renderDataRow(Row row, ProductTypeCertification pCertification)
            {
            	new Label(pCertification.getLookupCode()).setParent(row);
            	new Label(pCertification.getLookupValue()).setParent(row);
            	new Label(pCertification.getExpireAlertPeriod().toString()).setParent(row);
            }
        };
    }
	
	/**
	 * Copies the productTypeCertification argument into a typed list. An absent argument gives an
	 * empty grid, and an element that is not a ProductTypeCertification throws ClassCastException
	 * here.
	 */
	private void initEditedGrid()
	{
		List mapList = (List)arg.get("productTypeCertification");
		List<ProductTypeCertification> list = new ArrayList<ProductTypeCertification>();
		ProductTypeCertification pCertification = null;
		if (mapList!= null)
		{
			for(int i = 0; i < mapList.size(); i++)
			{
				pCertification = (ProductTypeCertification) mapList.get(i);
				list.add(pCertification);
			}
		}
		
		modelEditedList = new ListModelList(list);
		gridEditedCertification.setModel(modelEditedList);
		gridEditedCertification.setRowRenderer(createEditedGridRowRenderer());
	}
	
	/**
	 * Works like initEditedGrid but reads oldProductTypeCertification, so the previous list can be
	 * set beside the edited one.
	 */
	private void initOldGrid()
	{
		List mapList = (List)arg.get("oldProductTypeCertification");
		List<ProductTypeCertification> list = new ArrayList<ProductTypeCertification>();
		ProductTypeCertification pCertification = null;
		if (mapList!= null)
		{
			for(int i = 0; i < mapList.size(); i++)
			{
				pCertification = (ProductTypeCertification) mapList.get(i);
				list.add(pCertification);
			}
		}
		
		modelOldList = new ListModelList(list);
		gridOldCertification.setModel(modelOldList);
		gridOldCertification.setRowRenderer(createOldGridRowRenderer());
	}
}
