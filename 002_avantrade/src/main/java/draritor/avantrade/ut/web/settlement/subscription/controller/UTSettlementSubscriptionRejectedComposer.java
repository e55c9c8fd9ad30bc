/*
 * Lists the logged-in user's rejected settlement-subscription transactions in a grid and lets the
 * user cancel the ticked ones. doAfterCompose registers the window with its parent, installs the
 * row renderer, and loads the grid through refreshGrid. Every rendered row's first child is its
 * checkbox, and the select-all logic, validation and cancel loop all read that position. Clicking
 * delete checks that something is ticked and opens a confirm dialog carrying Action=Create.
 * confirmDialogDoYes then cancels each ticked row through the UT transaction engine, clears
 * select-all and reloads the grid.
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.AVMEngine;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSettlementSubscriptionRejectedComposer extends CommonComposer
{

	private static final long	serialVersionUID	= -8375020098131506133L;
	private static final Logger	log					= LogManager.getLogger(UTSettlementSubscriptionRejectedComposer.class);
	private AbstractMainWindowRejected			parent;
	private Window				winUTSettlementSubscriptionRejected;
	private Label						errCommonError;
	private Label						msgNoChecked;
	private Checkbox 					chkSelectAllCreate;
	
	private static final String MODULE_NAME = "Transaction";
	/**
	 * Formats each row's action time with the application-wide date-time pattern from
	 * FormatterUtil.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private Grid	gridUTSettlementSubscriptionResubmit;
	/**
	 * Replaced with a new instance on every refreshGrid call rather than cleared in place.
	 */
	private ListModelList modelList;
	
	/**
	 * Key and value of the confirm-dialog argument; confirmDialogDoYes cancels rows only when the
	 * Action entry equals Create.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		log.debug("doAfterCompose");
		
		// The window must sit inside an AbstractMainWindowRejected or this cast throws
		// ClassCastException; registering it lets that main window reach this list window.
		parent = (AbstractMainWindowRejected) winUTSettlementSubscriptionRejected.getParent();
		parent.setWinRejectedList(winUTSettlementSubscriptionRejected);
		
		// The renderer is set before refreshGrid assigns the model, so rows are built through it
		// from the first load.
		gridUTSettlementSubscriptionResubmit.setRowRenderer(getRowRenderer());		
		refreshGrid();
	}
	
	private void refreshGrid()
	{
		try
		{
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			// Only rejected records whose inputter is the current user and whose type code is
			// CREATE_SUBSCRIBE_UT_SETTLEMENT are fetched.
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode());
			modelList = new ListModelList();
			// A null or empty result still installs an empty model, so rows from an earlier load
			// do not linger.
			if(resultList != null && resultList.size() > 0)
			{
				modelList.addAll(resultList);
			}
			gridUTSettlementSubscriptionResubmit.setModel(modelList);
		}
		catch(DraritorException ex)
		{
			log.error(ex.getMessage(), ex);
		}
	}
	
	private SerializableRowRenderer getRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			
			private static final long	serialVersionUID	= -2386009005692636515L;

			public void render(Row row, Object data) throws Exception
			{
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws Exception
			{
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				// Records whose payload is not a Transaction get no cells and no row value.
				if(serializedData instanceof Transaction)
				{
					// The row keeps the AVM record so confirmDialogDoYes can read it back with
					// row.getValue() for cancellation.
					row.setValue(data);
					Transaction transaction = (Transaction) serializedData;
					// The transaction's last approver is shown as the person who rejected it.
					String rejectorName = transaction.getLastApprovedBy();
					Checkbox chk = new Checkbox();
					// Added before the labels so it is the row's first child, which doCheckAll,
					// setCheckBox, doValidate and confirmDialogDoYes rely on.
					chk.setParent(row);
					chk.addEventListener("onCheck", new SerializableEventListener()
					{

						private static final long	serialVersionUID	= -7930942497475416722L;

						@Override
						public void onEvent(Event event) throws Exception
						{
							if (event.getName().equals("onCheck"))
							{
								// Re-evaluates select-all after each tick: with three rows and two
								// ticked, doCheckAll returns false and select-all is cleared.
								List<Row> rows = gridUTSettlementSubscriptionResubmit.getRows().getChildren();
								if (doCheckAll(rows))
								{
									chkSelectAllCreate.setChecked(true);
								}
								else
								{
									chkSelectAllCreate.setChecked(false);
								}
							}
						}
					});

					new Label(transaction.getTrxNo()).setParent(row);
					new Label(data.getRemarks()).setParent(row);
					new Label(rejectorName).setParent(row);
					new Label(sdf.format(data.getActionTime())).setParent(row);
				}
			}
		};
	}
	
	/**
	 * Returns true only when every row's first-child checkbox is ticked; an empty row list returns
	 * true.
	 */
	private boolean doCheckAll(List<Row> rows)
	{
		boolean checked = true;
		Checkbox checkbox;
		for (Row row : rows)
		{
			checkbox = (Checkbox) row.getFirstChild();
			if (!checkbox.isChecked())
			{
				checked = false;
			}
		}
		return checked;
	}
	
	public void onClick$chkSelectAllCreate(Event e)
	{
		// Copies the select-all box's new state onto every row, ticking or unticking them all.
		setCheckBox(chkSelectAllCreate, gridUTSettlementSubscriptionResubmit);
	}

	private void setCheckBox(Checkbox checkbox, Grid grid)
	{
		List<Row> listRows = grid.getRows().getChildren();		
		int rows = listRows.size();
		boolean state = checkbox.isChecked();

		for (int i = 0; i < rows; i++)
		{
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			chk.setChecked(state);
		}
	}

	
	public void onClick$btnDeleteCreate(Event e)
	{
		// Clears any error left by an earlier cancel attempt before validating again.
		errCommonError.setVisible(false);
		List<Row> listRows = gridUTSettlementSubscriptionResubmit.getRows().getChildren();
		// At least one ticked row is required; otherwise the no-selection message is shown and no
		// dialog opens.
		if (doValidate(listRows))
		{
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}
		else
		{
			msgNoChecked.setVisible(true);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void confirmDialogDoYes(Map<String, Object> args)
	{
		// Reads the argument map built in onClick$btnDeleteCreate; the Action entry must be
		// present.
		String action = args.get(Action).toString();
		Checkbox chk;
		Row row;
		List<Row> listRows = gridUTSettlementSubscriptionResubmit.getRows().getChildren();
		AVMApplicationData avmData;
		if (action.equals(Create))
		{
			for (int i = 0; i < listRows.size(); i++)
			{
				row = listRows.get(i);
				chk = (Checkbox) row.getFirstChild();
				if (chk.isChecked())
				{
					TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
					avmData = (AVMApplicationData) row.getValue();
					// The deserialized Transaction is used only for its number in the result
					// messages.
					Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
					try
					{
						// Each ticked row is cancelled on its own and gets its own dialog, so
						// three ticked rows give three dialogs. A DraritorException on one row sets
						// the error label and the loop goes on.
						ReturnCode returnCode = transactionEngine.cancelTransaction(avmData);
						if (!returnCode.isError())
						{
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, transaction.getTrxNo() }));
						}
						else
						{
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, transaction.getTrxNo() }));
						}
					}
					catch (DraritorException e1)
					{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
					}
				}
			}
			// Runs after every ticked row has been tried, so select-all is reset and cancelled
			// rows drop out on reload.
			chkSelectAllCreate.setChecked(false);
			refreshGrid();
		}
		
		
	}
	
	/**
	 * Returns true if any row's first-child checkbox is ticked: ticks of no, yes, no give true,
	 * and an empty list gives false.
	 */
	public boolean doValidate(List<Row> rows)
	{
		boolean checked = false;
		Checkbox checkbox;
		for (Row row : rows)
		{
			checkbox = (Checkbox) row.getFirstChild();
			if (checkbox.isChecked())
			{
				checked = true;
			}
		}
		return checked;
	}
}
