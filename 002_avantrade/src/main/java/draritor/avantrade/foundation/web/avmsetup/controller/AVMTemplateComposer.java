/*
 * Drives the approval-model template form: it shows a chosen branch, a chosen approval model and a
 * numbered grid of privileges, and passes that state on to the next page. On compose it registers
 * its window with the enclosing MainWinAVMTemplateCreate, then fills the two text boxes and the
 * grid from the page arguments. The branch and approval-model dialogs receive this composer as
 * "caller" and report back through doAfterSelectBranch and doAfterSelectTemplate. The grid's
 * ListModelList, the privileges snapshot and the row counter are shared by the renderer, the
 * delete links and the branch callback.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avm.domain.AVM;
import draritor.entity.model.domain.Privilege;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AVMTemplateComposer extends CommonComposer implements AVMTemplateBranchSearchCallerInterface,
		AVMTemplateApprovalModelSearchCallerInterface {
	private static final long serialVersionUID = 2662274013159148095L;

	private Window winAVMTemplate;
	/**
	 * Set in doAfterCompose; its template window is the one the confirm page and the create page
	 * later return to.
	 */
	private AbstractMainWindowAVMCreate parent;

	/**
	 * Running row number used by the renderer; every place that replaces or edits the grid model
	 * resets it to 0 so numbering restarts at 1.
	 */
	private int indexForGridFunction;

	private Grid gridFunction;
	private ListModelList functionModelList;

	/**
	 * Privileges taken from the incoming functionList at compose time; doAfterSelectBranch passes
	 * this list, not the current grid contents, to getRemainingFunctions.
	 */
	List<Privilege> privileges = new ArrayList<Privilege>();

	private Textbox txtBranch;
	private Textbox txtApprovalModel;

	private AVM avm;
	private Branch branch;

	private Label errBranchEmpty;
	private Label errApprovalModelEmpty;
	private Label errFunctionListEmpty;

	private static final Logger logger = LogManager
			.getLogger(AVMTemplateComposer.class);
	protected ListModelList modelFunct = new ListModelList();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires this page to sit inside a MainWinAVMTemplateCreate; registering the
		// window lets later pages navigate back to it.
		parent = (MainWinAVMTemplateCreate) winAVMTemplate.getParent();
		parent.setWinTemplate(winAVMTemplate);
		indexForGridFunction = 0;
		getBranch();
		getAVMTemplate();
		getFunctions();
	}

	private void getBranch() {
		if (arg.get("branch") != null) {
			branch = (Branch) arg.get("branch");
			txtBranch.setValue(branch.getBranchName());
		}
	}

	private void getAVMTemplate() {
		if (arg.get("avm") != null) {
			avm = (AVM) arg.get("avm");
			txtApprovalModel.setValue(avm.getAvmName());
		}
	}

	@SuppressWarnings("unchecked")
	private void getFunctions() {
		functionModelList = new ListModelList();
		if (arg.get("functionList") != null) {
			ListModelList functionList = (ListModelList) arg.get("functionList");
			for (Object object : functionList) {
				// Duplicates are dropped by Privilege.equals, so only the first of several equal
				// entries is kept.
				if (!functionModelList.contains(object)) {
					functionModelList.add((Privilege) object);
				}
			}
			for (Object object : functionModelList) {
				Privilege privilege = (Privilege) object;
				privileges.add(privilege);
			}
			// Earlier entries are added back only when no incoming entry has the same permission
			// name. Example: functionList [A, B] and prevFunctionList [B, C] give the grid [A, B,
			// C], while privileges holds only A and B.
			if (arg.get("prevFunctionList") != null) {
				ListModelList prevFunctionModelList = new ListModelList(
						(ListModelList) arg.get("prevFunctionList"));
				for (Object object : prevFunctionModelList) {
					boolean exists = false;
					Privilege privilege = (Privilege) object;
					for (Object obj : functionList) {
						Privilege p = (Privilege) obj;
						if (p.getPermissionName().equals(
								privilege.getPermissionName())) {
							exists = true;
							break;
						}
					}
					if (!exists && !functionModelList.contains(privilege)) {
						functionModelList.add(privilege);
					}
				}
			}
		}

		gridFunction.setModel(functionModelList);
		gridFunction.setRowRenderer(createGridRowRenderer());
	}

	protected SerializableRowRenderer createGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -2786630155144148681L;

			public void render(Row row, Object data)
					throws Exception
			{
				renderDataRow(row, (Privilege) data);
			}

			private void renderDataRow(Row row, final Privilege function)
			{
				// The counter is pre-incremented, so the first row rendered after a reset shows 1.
				new Label(++indexForGridFunction + "").setParent(row);
				new Label(function.getPermissionName()).setParent(row);
				row.setValue(function);
				
				Div div = new Div();
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));

				delete.addEventListener("onClick", new SerializableEventListener()
				{
					private static final long serialVersionUID = -5367082859988995760L;

					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();

						if (eventName.equals("onClick"))
						{
							// Removes this row's own Privilege from the shared model and resets
							// the counter so the remaining rows are numbered from 1 again; the
							// privileges snapshot is left unchanged.
							ListModelList lml = (ListModelList) gridFunction.getModel();
							lml.remove(function);
							gridFunction.setModel(lml);
							indexForGridFunction = 0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
			}
		};
	}

	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("avm", avm);
		// The same list goes under both keys, so the next page gets the current grid as
		// functionList and also as prevFunctionList.
		args.put("functionList", functionModelList);
		args.put("gridFunction", gridFunction);
		args.put("prevFunctionList", functionModelList);
		args.put("branch", branch);
		return args;
	}

	public boolean doValidate() {
		// All three checks run even after one fails, so every empty field shows its own error
		// label at once.
		boolean validationResult = true;
		if (ComponentValidation.isEmptyTextbox(txtBranch, errBranchEmpty)) {
			validationResult = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtApprovalModel,
				errApprovalModelEmpty)) {
			validationResult = false;
		}
		if (functionModelList.isEmpty()) {
			validationResult = false;
			errFunctionListEmpty.setVisible(!validationResult);
		}
		return validationResult;
	}

	public void onClick$btnSelectBranch() {
		// An empty Branch is created for the dialog before it opens. The dialog gets it
		// under "branch" and gets this composer as "caller".
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("branch", new Branch());
		args.put("caller", this);
		// The dialog is built as a child of this template window and shown modal; a failure while
		// opening it is only logged.
		Window win = (Window) Executions.createComponents(
				ResourceHelper.getFoundationResource("zul.avmTemplateBranchSearch"),
				winAVMTemplate, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			logger.error(e2.getMessage());
		}
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		// A null branch name is taken as no selection and leaves the form unchanged.
		if (branch.getBranchName() != null) {
			// The grid is reloaded only when the branch actually changes: it is replaced by the
			// helper's remaining functions for the new branch id, computed from the privileges
			// snapshot. If the helper throws, the error is logged and the old grid stays, yet the
			// new branch is still stored below.
			if (!txtBranch.getValue().equals(branch.getBranchName())) {
				AVMEntityHelper helper = (AVMEntityHelper) ContextHelper
						.getApplicationContext().getBean("AVMEntityHelper");
				List<Privilege> privilegeList = null;
				try {
					privilegeList = helper.getRemainingFunctions(privileges,
							branch.getBranchId());
					functionModelList.clear();
					functionModelList.addAll(privilegeList);
					gridFunction.setModel(functionModelList);
					indexForGridFunction = 0;
				} catch (Exception ex) {
					logger.error(ex.getMessage());
				}
			}
			this.branch = branch;
			txtBranch.setValue(branch.getBranchName());
		}
	}

	public void onClick$btnSelectApprovalModel() {
		// Same dialog pattern as the branch picker; the selection comes back through
		// doAfterSelectTemplate.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("avm", new AVM());
		args.put("caller", this);
		Window win = (Window) Executions
				.createComponents(ResourceHelper.getFoundationResource("zul.avmTemplateApprovalModelSearch"),
						winAVMTemplate, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			logger.error(e2.getMessage());
		}
	}

	@Override
	public void doAfterSelectTemplate(AVM avm) {
		// A null AVM name is ignored, keeping the earlier choice.
		if (avm.getAvmName() != null) {
			this.avm = avm;
			txtApprovalModel.setValue(avm.getAvmName());
		}
	}

	public void onClick$btnAddApprovalModel(Event e) {
		// Both add buttons hand over the full form state from getArgs, including the grid
		// component itself.
		navigateTo(
				ResourceHelper.getFoundationResource("zul.avmTemplateSetup"),
				getArgs(), winAVMTemplate);
	}

	public void onClick$btnAddFunction(Event e) {
		navigateTo(
				ResourceHelper.getFoundationResource("zul.avmTemplateFunction"),
				getArgs(), winAVMTemplate);
	}

	public void onClick$btnSave(Event e) {
		// The confirm page opens only when doValidate passes.
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateConfirm"),
					getArgs(), winAVMTemplate);
		}
	}

	/**
	 * Closes whatever window the application desktop treats as active, passing no state on.
	 */
	public void onClick$btnCancel(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
