/*
 * Shows the signed-in user's rejected unit-trust adjustment-creation transactions from the AVM
 * engine in a grid and lets the user open one for resubmission or cancel the checked ones. Each
 * row is built from an AVMApplicationData whose serialized payload is deserialized to an
 * OrderAdjustment. Its cells are a checkbox, a link to the resubmit page, remarks, the rejector's
 * name, the action time and a hidden AVM transaction id. Row checkboxes and chkSelectAllCreate
 * keep each other in step. Cancelling goes from the delete button through a confirmation dialog to
 * confirmDialogDoYes, which cancels every checked row and then reloads the grid.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.OrderAdjustment;
import draritor.avantrade.ut.model.engine.AdjustmentEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class AdjustmentRejectedComposer extends CommonComposer{
	private static final long serialVersionUID = 1L;
	private AbstractMainWindowRejected parent;
	private Window winAdjustmentRejected;
	private Grid grdAdjustment;
	private Label errEmptyCreateSelected;
	private SimpleListModel adjustmentModel;

	private static final String ENGINE_ID = "AdjustmentEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.AdjustmentResubmit";
	/**
	 * Formats each row's action time with the application's date-time pattern from FormatterUtil.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private Checkbox chkSelectAllCreate;
	/**
	 * Key and value put in the confirmation dialog's argument map; confirmDialogDoYes acts only
	 * when the Action entry equals Create.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";

	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{	
		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowRejected. Registering it lets the
		// resubmit page return to this list through getWinRejectedList.
		parent = (AbstractMainWindowRejected) winAdjustmentRejected.getParent();
		parent.setWinRejectedList(winAdjustmentRejected);
		// The renderer is set before refreshGrid assigns the model, so every row is drawn with the
		// custom cell layout.
		grdAdjustment.setRowRenderer(getRowRenderer());
		refreshGrid();
	}

	private void refreshGrid() throws Exception
	{
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		// Only transactions of type CREATE_UT_ADJUSTMENT submitted under the current user's id are
		// asked for.
		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId,TransactionType.CREATE_UT_ADJUSTMENT.getCode());

		adjustmentModel = new SimpleListModel(resultList);
		grdAdjustment.setModel(adjustmentModel);
		
		// A new model starts with every row unchecked, so the select-all box is cleared to match.
		chkSelectAllCreate.setChecked(false);
	}

	private SerializableRowRenderer getRowRenderer()
	{
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6593563023559719425L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData)data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws Exception {

				// The credential manager turns the record's submitter id into the display name
				// shown as "rejected by".
				CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
				
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());

				// Only OrderAdjustment payloads get cells; any other payload's row is detached
				// from the grid, so it adds no checkbox.
				if(serializedData instanceof OrderAdjustment)
				{
					// The AVMApplicationData is stored as the row value; createDeleteData reads it
					// back when cancelling.
					row.setValue(data);

					OrderAdjustment orderAdjustment = (OrderAdjustment) serializedData;
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();

					Map<String,Object> args = getArgs(data);

					if(args!=null){
						// The rejector name is added to the argument map carried by the resubmit
						// link.
						args.put("rejectBy", rejectedBy);

						Checkbox chk = new Checkbox();
						// After each tick or untick, the select-all box is checked only if every
						// row is now checked.
						chk.addEventListener("onCheck",new SerializableEventListener(){

							private static final long serialVersionUID = -1790165979450836909L;

							@Override
							public void onEvent(Event event) throws Exception {
								if(event.getName().equals("onCheck"))
								{
									List<Row> rows = grdAdjustment.getRows().getChildren();

									if(doCheckAll(rows)) 
										chkSelectAllCreate.setChecked(true);
									else
										chkSelectAllCreate.setChecked(false);
								}
							}
						});
						// The checkbox must be the row's first child, because doCheckAll,
						// setCheckBox, checkSelectedItem and createDeleteData all read
						// getFirstChild.
						chk.setParent(row);

						createDataLink(orderAdjustment, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						new Label(data.getRemarks()).setParent(row);
						new Label (rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						Label lbl = new Label (data.getAvmTrxId().toString());
						lbl.setParent(row);
						// The AVM transaction id stays in the row as a hidden cell.
						lbl.setVisible(false);
					}
				}else{
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Builds the argument map handed to the resubmit page: the deserialized OrderAdjustment, its
	 * customer, account, branch and selling-agent fields, today's date as adjustmentDate, the AVM
	 * record and its remarks as the rejection note.
	 */
	private Map<String,Object> getArgs(AVMApplicationData data) throws DraritorException
	{
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());

		OrderAdjustment orderAdjustment = (OrderAdjustment)serializedData;

		Map<String,Object> args = new HashMap<String, Object>();

		args.put("orderAdjustment", orderAdjustment);
		args.put("customerCif", orderAdjustment.getCustomerCIF());		
		args.put("customerName", orderAdjustment.getCustomerName());
		args.put("invAccNo", orderAdjustment.getInvAccountNo());
		args.put("branchName", orderAdjustment.getBranchName());
		args.put("adjustmentDate", new Date());
		args.put("orderAdjustmentID", orderAdjustment.getOrderAdjustmentID().toString());
		args.put("SellingAgentName", orderAdjustment.getSellingAgentName());
		args.put("AVMData", data);
		args.put("rejectionNote", data.getRemarks());

		// codedisabled is false only for CREATE_UT_ADJUSTMENT records and true for every other
		// transaction type.
		if(TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_UT_ADJUSTMENT)
			args.put("codedisabled", false);
		else 
			args.put("codedisabled", true);

		return args;
	}

	/**
	 * Returns true only when every row's first-child checkbox is checked; with 3 rows of which 2
	 * are checked it returns false, and an empty list returns true.
	 */
	private boolean doCheckAll(List<Row> rows){
		boolean checked = true;
		Iterator<Row> iterator = rows.iterator();

		while(iterator.hasNext())
		{
			Row row = iterator.next();
			Checkbox checkbox = (Checkbox) row.getFirstChild();

			if(!checkbox.isChecked())
				checked = false;
		}
		return checked;
	}

	private A createDataLink(final OrderAdjustment orderAdjustment,final String zulName,final Map<String,Object> args) throws DraritorException{
		A link = new A(orderAdjustment.getInvAccountNo());

		link.addEventListener(Events.ON_CLICK,new SerializableEventListener() {

			private static final long serialVersionUID = 8571434746628143940L;

			@Override
			public void onEvent(Event event) throws Exception {				
				String eventName = event.getName();
				if(eventName.equals(Events.ON_CLICK)){
					// The captured argument map is passed to the resubmit page, and
					// winAdjustmentRejected is given as the window being left.
					navigateTo(ResourceHelper.getUtResource(zulName), args ,winAdjustmentRejected);
				}
			}			
		});
		return link;
	}

	public void onCheck$chkSelectAllCreate(Event e){
		// Copies the select-all state onto every row's checkbox.
		setCheckBox(chkSelectAllCreate, grdAdjustment);
	}

	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			chk.setChecked(state);
		}
	}

	/**
	 * Hides the error label first, then returns true at the first checked row checkbox. Rows whose
	 * first child is not a Checkbox are skipped, and when none is checked, including an empty
	 * grid, the label is shown and false is returned.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel)
	{
		errLabel.setVisible(false);

		List<Row> rows = grid.getRows().getChildren();

		for(Row row:rows)
		{
			Component comp = row.getFirstChild();

			if(comp instanceof Checkbox)
			{
				Checkbox checkbox = (Checkbox)comp;

				if(checkbox.isChecked())
				{
					return true;
				}
			}
		}

		errLabel.setVisible(true);
		return false;
	}

	/**
	 * Each checked row is cancelled on its own, and navigateTo runs once per checked row. A
	 * DraritorException is caught per row, so later rows are still processed.
	 */
	private void createDeleteData(Grid grid)
	{
		AdjustmentEngine adjustmentEngine = (AdjustmentEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		List<Row> listRows = grid.getRows().getChildren();
		for(int i=0; i < listRows.size();i++)
		{			
			Row row = listRows.get(i);

			Checkbox chk = (Checkbox) row.getFirstChild();

			if(chk.isChecked())
			{
				AVMApplicationData avmData = (AVMApplicationData) row.getValue();
				try
				{
					ReturnCode returnCode = adjustmentEngine.cancelAdjustment(avmData);

					Map<String, Object> args = new HashMap<String, Object>();
					// On success the notify page gets the parent's create page as its zul entry;
					// the failure branch below sets no zul entry.
					args.put("zul", parent.getCreateZul());
					args.put("title", CommonFns.getLabel("lbl.ut.Adjustment.notify"));
					// The notification text depends only on whether the engine's ReturnCode
					// reports an error.
					if(!returnCode.isError()){
						args.put("Notification", CommonFns.getLabel("msg.ut.adjustment.cancel"));						
					}
					else
					{
						args.put("Notification", CommonFns.getLabel("msg.ut.adjustment.cancel.notcomplete"));
					}

					navigateTo(ResourceHelper.getUtResource("zul.AdjustmentNotify"), args,winAdjustmentRejected);
				} 
				catch (DraritorException e1)
				{
					Map<String, Object> args = new HashMap<String, Object>();

					args.put("title", CommonFns.getLabel("msg.common.systemerror"));
					// The user-facing text comes from the exception's code through MessageHelper.
					args.put("Notification", MessageHelper.getMessage(e1.getCode()));			

					navigateTo(ResourceHelper.getUtResource("zul.AdjustmentNotify"), args,winAdjustmentRejected);
				}
			}
		}
	}

	public void onClick$btnDeleteCreate(Event e) throws Exception {

		// Nothing happens unless at least one row is checked; otherwise errEmptyCreateSelected is
		// shown.
		if(checkSelectedItem(grdAdjustment, errEmptyCreateSelected))
		{
			HashMap<String,Object> arg = new HashMap<String,Object>();

			arg.put(Action,Create);

			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The map must carry an Action entry, because this lookup is outside the try block.
		String action = args.get(Action).toString();
		try
		{

			if(action.equals(Create))
			{
				createDeleteData(grdAdjustment);
				// Reloading fetches the rejected list again after the cancellations and clears
				// select-all.
				refreshGrid();
			}

		}
		catch (Exception e)
		{
			// Any exception from cancelling or reloading is reported on the general notify page
			// with the exception's message.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());

			navigateTo(ResourceHelper.getUtResource("zul.Notify"), map, winAdjustmentRejected);
		}
	}

}
