/*
 * Shows the collected branch, approval model and privileges read-only, then saves them as an
 * approval model when confirmed. On compose it registers its window with the enclosing
 * MainWinAVMTemplateCreate and fills two labels and the grid from the page arguments. On confirm,
 * doInsert loads the stored approval model for the AVM and branch, adds the transaction types
 * derived from the privileges' permission ids, sets the privilege list and submits it through
 * ApprovalModelEngine. The outcome is shown on the notify page or in the error label.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVM;
import draritor.entity.model.domain.Privilege;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class AVMTemplateConfirmComposer extends CommonComposer
{
	private static final long serialVersionUID = 2662274013159148095L;

	private Window winAVMTemplateConfirm;
	private AbstractMainWindowAVMCreate parent;

	/**
	 * Row counter for the read-only grid; it is reset only at compose time.
	 */
	private int index;

	private Grid gridFunction;
	private ListModelList functionModelList;

	List<Privilege> privileges = new ArrayList<Privilege>();

	private Label lblBranchValue;
	private Label lblApprovalModelValue;

	private Label errCommonError;

	private AVM avm;
	private Branch branch;
	/**
	 * Passed as the first argument of every result message.
	 */
	private static final String MODULE_NAME = "Approval Model";
	
	private static final Logger logger = LogManager.getLogger(AVMTemplateConfirmComposer.class);
	protected ListModelList modelFunct = new ListModelList();

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		parent = (MainWinAVMTemplateCreate) winAVMTemplateConfirm.getParent();
		parent.setWinTemplateConfirm(winAVMTemplateConfirm);
		index = 0;
		getBranch();
		getAVMTemplate();
		getFunctions();
	}

	private void getBranch()
	{
		if (arg.get("branch") != null)
		{
			branch = (Branch) arg.get("branch");
			lblBranchValue.setValue(branch.getBranchName());
		}
	}

	private void getAVMTemplate()
	{
		if (arg.get("avm") != null)
		{
			avm = (AVM) arg.get("avm");
			lblApprovalModelValue.setValue(avm.getAvmName());
		}
	}

	@SuppressWarnings("unchecked")
	private void getFunctions()
	{
		functionModelList = new ListModelList();
		if (arg.get("functionList") != null)
		{
			// Entries are copied as they come, with no duplicate removal here.
			functionModelList.addAll((ListModelList) arg.get("functionList"));
		}

		gridFunction.setModel(functionModelList);
		gridFunction.setRowRenderer(createGridRowRenderer());
	}
	
	protected SerializableRowRenderer createGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = 2922014215806745491L;

			public void render(Row row, Object data)
					throws Exception
			{
				renderDataRow(row, (Privilege) data);
			}

			private void renderDataRow(Row row, Privilege function)
			{
				new Label(++index + "").setParent(row);
				new Label(function.getPermissionName()).setParent(row);
				row.setValue(function);

			}
		};
	}
	
	private List<Integer> getTrxTypeList()
	{
		// Reads the functionList argument directly rather than the grid model; both hold the same
		// entries, since this grid offers no way to remove rows.
		ListModelList functionList = (ListModelList) arg.get("functionList");
		List<UUID> privilegeIdList = new ArrayList<UUID>();
		for (Object object : functionList)
		{
			Privilege privilege = (Privilege) object;
			privilegeIdList.add(privilege.getPermissionId());
		}
		// Stays null when the helper lookup throws; the error is logged with its stack trace.
		List<Integer> trxTypeList = null;
		try
		{
			AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean(
					"AVMEntityHelper");
			trxTypeList = avmEntityHelper.getTrxTypeListFromFunctionList(privilegeIdList);
		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}

		return trxTypeList;
	}
	
	private ApprovalModel getApprovalModelObject() throws DraritorException
	{
		ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper.getApplicationContext().getBean(
				"approvalModelEngine");
		// Both avm and branch must have been supplied in the arguments, otherwise these calls
		// dereference null.
		return approvalModelEngine.getApprovalModelById(avm.getAvmId(), branch.getBranchId());
	}
	
	private ReturnCode doInsert() throws DraritorException
	{
		List<Integer> trxTypeList = getTrxTypeList();
		ApprovalModel approvalModel = getApprovalModelObject();
		// Transaction types are appended to whatever list the loaded model already has, while the
		// privilege list below is replaced outright by the grid contents.
		approvalModel.getTrxTypeList().addAll(trxTypeList);
		
		List<Privilege> privilegeList = new ArrayList<Privilege>();
		for (Object object : functionModelList)
		{
			Privilege privilege = (Privilege) object;
			privilegeList.add(privilege);
		}
		approvalModel.setPrivilegeList(privilegeList);

		ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper.getApplicationContext().getBean(
				"approvalModelEngine");
		boolean isTemplateCreation = false;
		// The same model object is passed in both of the first two object positions, followed by
		// null and a false template flag.
		return approvalModelEngine.submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, approvalModel,
				approvalModel, null, isTemplateCreation);	
	}

	public void onClick$btnConfirm(Event e)
	{
		// Hidden first so a message from an earlier failed attempt does not linger on a retry.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the parent's create zul and the texts for its new-button and
		// title.
		args.put("zul", parent.getCreateZul());
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("title",CommonFns.getLabel("lbl.foundation.approvalmodel.title.createnotify"));
		
		try
		{
			// An error ReturnCode and a thrown DraritorException end the same way. The fail label is
			// filled from the code's message, formatted with the module name and AVM name, and
			// scrolled into view.
			ReturnCode result = doInsert();
			// On success, the message for the returned code, filled with the module name and AVM
			// name, goes into the success notification.
			if (!result.isError())
			{
				args.put("Notification",
						CommonFns.getLabel("lbl.foundation.avmtemplate.create.successnotify", new Object[] {
								MessageHelper.getMessage(result.getCode(), new Object[] {
										MODULE_NAME, avm.getAvmName() }) }));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winAVMTemplateConfirm);
			} else
			{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.avmtemplate.create.failnotify", new Object[] {
						MessageHelper.getMessage(result.getCode(), new Object[] {
						MODULE_NAME, avm.getAvmName() }) }));
			}
		} catch (DraritorException e1)
		{
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.avmtemplate.create.failnotify", new Object[] {
					MessageHelper.getMessage(e1.getCode(), new Object[] {
					MODULE_NAME, avm.getAvmName() }) }));
		}
	}

	public void onClick$btnBack(Event e)
	{
		// Returns to the template form window registered by AVMTemplateComposer.
		backTo(parent.getWinTemplate(), winAVMTemplateConfirm);
	}
}
