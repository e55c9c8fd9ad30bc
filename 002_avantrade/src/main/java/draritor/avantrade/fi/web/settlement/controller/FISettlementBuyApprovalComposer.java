/*
 * Drives an approval screen for fixed-income buy settlements with two parallel grids: one for
 * pending settlement requests and one for pending rejection requests, both fetched for the
 * logged-in approver when the window is composed. Each pending list is held whole in memory and
 * cut into pages of the configured record size. Paging listeners re-slice the list and recompute
 * that page's face-value and proceeds totals, while row renderers turn each item into a
 * Transaction and build a checkbox, detail link, figures and a note box per row. Approve and
 * reject buttons validate the selection, and for rejects the notes, then open a confirmation whose
 * Action value selects a branch in confirmDialogDoYes. That method reads the checked rows back
 * from the grid and hands them to the settlement or posting-file engines, then navigates to a
 * notification page or shows errCommonError.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.PostingFileEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Separator;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FISettlementBuyApprovalComposer extends CommonComposer
{
	private static final long	serialVersionUID			= 3289658432363864440L;

	private Window						winFISettlementApproval;
	/**
	 * Enclosing approval window: it receives this window as its summary in doAfterCompose and
	 * supplies getCreateZul, which every successful action passes to the notification page.
	 */
	private AbstractMainWindowApproval									parent;

	private Checkbox					chkSelectAllSettlement;
	private Checkbox					chkSelectAllCancel;

	private Label						errCommonError;

	private static final Logger			log							= LogManager.getLogger(FISettlementBuyApprovalComposer.class);

	/**
	 * Pattern comes from the FI resource bundle; used for face value, settlement amount and the
	 * four total labels.
	 */
	private final NumberFormat	nomFormat					= new DecimalFormat(
																											ResourceHelper.getFiResource("format.decimal.nom")); //$NON-NLS-1$
	/**
	 * Applied to each row's final price after the price is multiplied by
	 * BondsConstant.ONE_HUNDREDS.
	 */
	private final NumberFormat	numberFormatPercentage		= new DecimalFormat(
																											ResourceHelper.getFiResource("format.decimal.percent")); //$NON-NLS-1$
	/**
	 * Formats each pending item's action time in the rendered rows.
	 */
	private SimpleDateFormat			format						= new SimpleDateFormat(
																											FormatterUtil.getDateTimeFormat());

	/**
	 * TXT_NOTE_ID and LBL_ERR_MSG_ID are prefixes: a row's note box and error label get the prefix
	 * followed by the trxId string, so the validators and the reject branches can find them again
	 * with getFellowIfAny.
	 */
	private static final String			TXT_NOTE_ID					= "txtNote"; //$NON-NLS-1$
	private static final String			LBL_ERR_MSG_ID				= "errMsg"; //$NON-NLS-1$
	private static final String			TXT_NOTE_STYLE				= "word-wrap:break-word;"; //$NON-NLS-1$
	/**
	 * Cap on the rejection note length, set on every note textbox through setMaxlength.
	 */
	private static final int				TXT_NOTE_MAX_LENGTH			= 255;
	private static final String			TXT_NOTE_SIZE				= "90px"; //$NON-NLS-1$
	private static final String			VBOX_SIZE					= "99%"; //$NON-NLS-1$

	// grid
	private Grid						gridResultSettlement;
	private Grid						gridResultCancel;
	private ListModelList				modelListSettlement;
	private ListModelList				modelListCancel;
	private Label						lblTotalFaceValueSettlement;
	private Label						lblTotalFaceValueCancel;
	private Label						lblTotalProceedSettlement;
	private Label						lblTotalProceedCancel;
	/**
	 * These totals cover only the page currently shown, not the whole pending list; show and the
	 * refresh methods reset them to zero before summing.
	 */
	private BigDecimal					totalFaceValueSettlement	= BigDecimal.ZERO;
	private BigDecimal					totalFaceValueCancel		= BigDecimal.ZERO;
	private BigDecimal					totalProceedSettlement		= BigDecimal.ZERO;
	private BigDecimal					totalProceedCancel			= BigDecimal.ZERO;

	private Label						errEmptySelected;

	// details
	private static final String			ZUL_DETAIL_NAME				= "zul.fiSettlementBuyApprovalDetail";

	// showDialog param
	private static final String			Action						= "Action"; //$NON-NLS-1$
	/**
	 * Values stored under the Action key of the confirmation map; confirmDialogDoYes compares
	 * against them with equals to pick its branch, so each must stay distinct.
	 */
	private static final String			ApproveSettle				= "ApproveSettle"; //$NON-NLS-1$
	private static final String			RejectSettle				= "RejectSettle"; //$NON-NLS-1$
	private static final String			ApproveReject				= "ApproveReject"; //$NON-NLS-1$
	private static final String			RejectReject				= "RejectReject"; //$NON-NLS-1$

	private Paging						pagingSettle;
	/**
	 * offsetSettle has two roles: it is the index of the page's first item when slicing, and the
	 * settlement renderer increments it to number rows, so it must be set to the page start before
	 * the model is assigned.
	 */
	private int							offsetSettle;
	private int							limitSettle;
	/**
	 * Full settlement list fetched once in show; paging only re-slices it and nothing shown here
	 * reloads it.
	 */
	List<AVMApplicationData>			settlementList;
	private Paging						pagingCancel;
	/**
	 * Same two roles as offsetSettle, for the cancel grid.
	 */
	private int							offsetCancel;
	private int							limitCancel;
	/**
	 * Full pending rejection list, fetched once in show and re-sliced by the cancel pager.
	 */
	List<AVMApplicationData>			cancelList;

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		// The window must sit directly inside an AbstractMainWindowApproval; any other parent
		// makes this cast throw ClassCastException.
		parent  = (AbstractMainWindowApproval) winFISettlementApproval.getParent();
		parent.setWinSummary(winFISettlementApproval);
		// Loads both pending lists and binds the grids; runs once per compose, so its paging
		// listeners are added once.
		show();
	}

	/**
	 * Only rows whose first child is a Checkbox are touched, which holds for every row the
	 * settlement renderer builds. Disabled checkboxes are always forced off, whatever the
	 * select-all state. Only rows of the page now rendered are affected.
	 */
	public void onCheck$chkSelectAllSettlement(Event e)
	{
		boolean state;
		state = chkSelectAllSettlement.isChecked();

		List<Row> rowList = gridResultSettlement.getRows().getChildren();
		Iterator<Row> iterator = rowList.iterator();
		while (iterator.hasNext())
		{
			Row row = iterator.next();

			Component child;
			child = row.getFirstChild();
			if (child instanceof Checkbox)
			{
				Checkbox checkbox = (Checkbox) child;
				if (checkbox.isDisabled())
				{
					checkbox.setChecked(false);
				}
				else
				{
					checkbox.setChecked(state);
				}
			}
		}
	}

	/**
	 * Same as the settlement select-all, over the cancel grid's rows.
	 */
	public void onCheck$chkSelectAllCancel(Event e)
	{
		boolean state;
		state = chkSelectAllCancel.isChecked();

		List<Row> rowList = gridResultCancel.getRows().getChildren();
		Iterator<Row> iterator = rowList.iterator();
		while (iterator.hasNext())
		{
			Row row = iterator.next();

			Component child;
			child = row.getFirstChild();
			if (child instanceof Checkbox)
			{
				Checkbox checkbox = (Checkbox) child;
				if (checkbox.isDisabled())
				{
					checkbox.setChecked(false);
				}
				else
				{
					checkbox.setChecked(state);
				}
			}
		}
	}

	/**
	 * Returns true only when every row checkbox in the list is checked; rows without a checkbox
	 * are ignored, and an empty list yields true. The per-row listeners call it to keep the
	 * select-all box in step.
	 */
	boolean doCheckAll(List<Row> rows)
	{
		boolean checked = true;
		for (Row row : rows)
		{
			Component child = row.getFirstChild();
			if (child instanceof Checkbox)
			{
				Checkbox checkbox = (Checkbox) child;
				if (!checkbox.isChecked())
				{
					checked = false;
				}
			}
		}
		return checked;
	}

	/**
	 * Builds the contract-number link for a row; a click opens the detail page configured under
	 * ZUL_DETAIL_NAME, passing the pending item and the comeFrom label ("Settlement" or "Cancel")
	 * so the detail page knows which grid it came from.
	 */
	private A createDataLink(Transaction transaction, AVMApplicationData avmData, String comeFrom)
	{
		A link = new A();
		link.setLabel(transaction.getContractNo());

		link.addEventListener("onClick", new SerializableEventListener()
		{

			private static final long	serialVersionUID	= -4211875116471155423L;

			@Override
			public void onEvent(Event event) throws Exception
			{
				if (event.getName().equals("onClick"))
				{
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("avmData", avmData);
					args.put("event", comeFrom);
					navigateTo(ResourceHelper.getFiResource(ZUL_DETAIL_NAME), args, winFISettlementApproval);
				}
			}
		});
		return link;
	}

	/**
	 * Renderer for the settlement grid; the item's serialized payload is rebuilt on every render,
	 * and the cell order below must match the grid's column order.
	 */
	protected SerializableRowRenderer createGridRowRendererSettlement()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -5539690027167434274L;

			@Override
			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (AVMApplicationData) data);
			}

			private void renderDataRow(Row row, AVMApplicationData data) throws DraritorException
			{
				// Items whose payload is not a Transaction get no cells; their row is detached in
				// the else branch.
				Object obj = Serialization.deserializedObject(data.getSerializedData());

				if (obj instanceof Transaction)
				{
					// The pending item is stored on the row so confirmDialogDoYes can read it back
					// with getValue for checked rows.
					row.setValue(data);

					Transaction transaction = (Transaction) obj;
					// One customer lookup per rendered row, used only for the CIF cell.
					Customer customer = getCustomerById(transaction.getCustomerId());
					log.debug("transaction : " + transaction.getTrxId());

					// The checkbox must be the row's first child: select-all, doCheckAll and
					// confirmDialogDoYes all read row.getFirstChild. Its ID is the trxId string,
					// which doValidateCheckbox uses to find it.
					Checkbox chk = new Checkbox();
					chk.setId(transaction.getTrxId().toString());
					chk.setParent(row);

					// keep the select-all checkbox in sync with the row checkboxes
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener()
					{
						private static final long	serialVersionUID	= -4735590323062422587L;

						@Override
						public void onEvent(Event event) throws Exception
						{
							if (event.getName().equals(Events.ON_CHECK))
							{
								List<Row> rows = gridResultSettlement.getRows().getChildren();

								if (doCheckAll(rows))
								{
									chkSelectAllSettlement.setChecked(true);
								}
								else
								{
									chkSelectAllSettlement.setChecked(false);
								}
							}
						}
					});
					// Pre-increment numbers rows from one past the page start; with offsetSettle
					// at 20 the rows read 21, 22 and so on.
					new Label(++offsetSettle + "").setParent(row);
					createDataLink(transaction, data, "Settlement").setParent(row);
					new Label(transaction.getTrxNo()).setParent(row);
					new Label(customer.getCifBank()).setParent(row);
					new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
					new Label(nomFormat.format(transaction.getFaceValue())).setParent(row);
					new Label(nomFormat.format(transaction.getSettlementAmount())).setParent(row);
					new Label(transaction.getTransactionSettlement().getLastApprovedBy()).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
					// Last cell holds the rejection note and a hidden error label, both with IDs
					// suffixed by trxId.
					Vbox hbx = new Vbox();
					hbx.setWidth(VBOX_SIZE);
					hbx.setParent(row);
					Textbox txtNote = new Textbox();
					txtNote.setMaxlength(TXT_NOTE_MAX_LENGTH);
					txtNote.setStyle(TXT_NOTE_STYLE);
					txtNote.setWidth(TXT_NOTE_SIZE);
					txtNote.setId(TXT_NOTE_ID + transaction.getTrxId().toString());
					txtNote.setMultiline(true);
					txtNote.setRows(4);
					txtNote.setCols(10);
					txtNote.setParent(hbx);
					// Hidden until validation; doValidateRejectSettlement passes it with the note
					// to ComponentValidation.isEmptyTextbox.
					Label errMsg = new Label(Labels.getLabel("msg.fi.settlement.rejectionnoteempty"));
					errMsg.setId(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
					errMsg.setStyle("color:red");
					errMsg.setParent(hbx);
					errMsg.setVisible(false);
				}
				else
				{
					// Detaching the row removes it from the grid, so a non-Transaction item shows
					// no row.
					row.setParent(null);
				}
			}
		};
	}

	/**
	 * Renderer for the cancel grid; same cells as the settlement renderer, but the note box sets
	 * no column count, a separator sits between note and error label, and the box is attached to
	 * the row only after its children.
	 */
	protected SerializableRowRenderer createGridRowRendererCancel()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -4646733467525209063L;

			@Override
			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (AVMApplicationData) data);
			}

			private void renderDataRow(Row row, AVMApplicationData data) throws DraritorException
			{
				Object obj = Serialization.deserializedObject(data.getSerializedData());

				if (obj instanceof Transaction)
				{
					row.setValue(data);

					Transaction transaction = (Transaction) obj;
					Customer customer = getCustomerById(transaction.getCustomerId());
					log.debug("transaction : " + transaction.getTrxId());

					Checkbox chk = new Checkbox();
					chk.setId(transaction.getTrxId().toString());
					chk.setParent(row);

					// keep the select-all checkbox in sync with the row checkboxes
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener()
					{
						private static final long	serialVersionUID	= -6151865225765651614L;

						@Override
						public void onEvent(Event event) throws Exception
						{
							if (event.getName().equals(Events.ON_CHECK))
							{
								List<Row> rows = gridResultCancel.getRows().getChildren();

								if (doCheckAll(rows))
								{
									chkSelectAllCancel.setChecked(true);
								}
								else
								{
									chkSelectAllCancel.setChecked(false);
								}
							}
						}
					});
					// Numbers rows from one past offsetCancel, which the cancel refresh sets to
					// the page start.
					new Label(++offsetCancel + "").setParent(row);
					createDataLink(transaction, data, "Cancel").setParent(row);
					new Label(transaction.getTrxNo()).setParent(row);
					new Label(customer.getCifBank()).setParent(row);
					new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
					new Label(nomFormat.format(transaction.getFaceValue())).setParent(row);
					new Label(nomFormat.format(transaction.getSettlementAmount())).setParent(row);
					new Label(transaction.getTransactionSettlement().getLastApprovedBy()).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
					Vbox hbx = new Vbox();
					Textbox txtNote = new Textbox();
					txtNote.setMaxlength(TXT_NOTE_MAX_LENGTH);
					txtNote.setStyle(TXT_NOTE_STYLE);
					txtNote.setWidth(TXT_NOTE_SIZE);
					txtNote.setId(TXT_NOTE_ID + transaction.getTrxId().toString());
					txtNote.setParent(hbx);
					txtNote.setMultiline(true);
					txtNote.setRows(4);
					new Separator().setParent(hbx);
					Label errMsg = new Label(Labels.getLabel("msg.fi.settlement.rejectionnoteempty"));
					// The literal "errMsg" equals LBL_ERR_MSG_ID, so doValidateRejectCancel finds
					// this label by the same ID.
					errMsg.setId("errMsg" + transaction.getTrxId().toString());
					errMsg.setStyle("color:red");
					errMsg.setParent(hbx);
					errMsg.setVisible(false);
					hbx.setParent(row);
				}
				else
				{
					row.setParent(null);
				}
			}
		};
	}

	/**
	 * Fetches both pending lists, sets up both pagers on page zero, fills the first page of each
	 * grid with its totals, and binds models and renderers. A DraritorException from any step is
	 * only logged, leaving whatever was set before it.
	 */
	private void show()
	{
		try
		{
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

			UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			// Both lists are pending items for the current user, told apart by transaction type
			// code: settlement requests and rejection requests.
			settlementList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, TransactionType.CREATE_FI_BUY_SETTLEMENT.getCode());
			cancelList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT.getCode());

			// One record size drives both pagers.
			int limit = getRecordSize();
			limitSettle = limit;
			offsetSettle = 0;
			pagingSettle.setTotalSize(settlementList.size());
			pagingSettle.setPageSize(limitSettle);
			pagingSettle.setActivePage(0);
			pagingSettle.setDetailed(true);
			pagingSettle.addEventListener("onPaging", new OnPagingEventListenerSettle());

			limitCancel = limit;
			offsetCancel = 0;
			pagingCancel.setTotalSize(cancelList.size());
			pagingCancel.setPageSize(limitCancel);
			pagingCancel.setActivePage(0);
			pagingCancel.setDetailed(true);
			pagingCancel.addEventListener("onPaging", new OnPagingEventListenerCancel());

			totalFaceValueSettlement = BigDecimal.ZERO;
			totalProceedSettlement = BigDecimal.ZERO;
			totalFaceValueCancel = BigDecimal.ZERO;
			totalProceedCancel = BigDecimal.ZERO;
			List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
			// Slices indices from offset up to offset plus limit, stopping at the list end; with
			// 25 items and a limit of 10, page zero takes indices 0 to 9.
			if (settlementList != null && settlementList.size() > 0)
			{
				for (int i = offsetSettle; (i < (offsetSettle + limitSettle)) && (i < settlementList.size()); i++)
				{
					displayedSettleTrx.add(settlementList.get(i));
					Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
					// Non-Transaction items are still added to the page but not to the totals; the
					// renderer later detaches their rows.
					if (obj instanceof Transaction)
					{
						Transaction transaction = (Transaction) obj;
						totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
						totalProceedSettlement = totalProceedSettlement.add(transaction.getSettlementAmount());
					}
				}
			}

			List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
			if (cancelList != null && cancelList.size() > 0)
			{
				for (int i = offsetCancel; (i < (offsetCancel + limitCancel)) && (i < cancelList.size()); i++)
				{
					displayedCancelTrx.add(cancelList.get(i));
					Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
					if (obj instanceof Transaction)
					{
						Transaction transaction = (Transaction) obj;
						totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
						totalProceedCancel = totalProceedCancel.add(transaction.getSettlementAmount());
					}
				}
			}

			lblTotalProceedSettlement.setValue(nomFormat.format(totalProceedSettlement));
			lblTotalFaceValueSettlement.setValue(nomFormat.format(totalFaceValueSettlement));
			lblTotalProceedCancel.setValue(nomFormat.format(totalProceedCancel));
			lblTotalFaceValueCancel.setValue(nomFormat.format(totalFaceValueCancel));

			modelListSettlement = new ListModelList(displayedSettleTrx);
			modelListCancel = new ListModelList(displayedCancelTrx);
			// Sorted by action time, oldest first; the slice is taken before sorting, so the order
			// holds within the page only.
			Collections.sort(modelListSettlement, new SerializableComparator<AVMApplicationData>()
			{
				private static final long	serialVersionUID	= -6741187465090517152L;

				@Override
				public int compare(AVMApplicationData arg0, AVMApplicationData arg1)
				{
					return arg0.getActionTime().compareTo(arg1.getActionTime());
				}
			});

			Collections.sort(modelListCancel, new SerializableComparator<AVMApplicationData>()
			{
				private static final long	serialVersionUID	= -7023407713668418255L;

				@Override
				public int compare(AVMApplicationData arg0, AVMApplicationData arg1)
				{
					return arg0.getActionTime().compareTo(arg1.getActionTime());
				}
			});
			// Model and renderer are set per grid; the renderers read offsetSettle and
			// offsetCancel, which are zero at this point.
			gridResultSettlement.setModel(modelListSettlement);
			gridResultSettlement.setRowRenderer(createGridRowRendererSettlement());
			gridResultCancel.setModel(modelListCancel);
			gridResultCancel.setRowRenderer(createGridRowRendererCancel());
		}
		catch (DraritorException ex)
		{
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns true when at least one item in the given page model has a checked checkbox, found by
	 * its trxId ID; items without a rendered checkbox count as unchecked. Shows errEmptySelected
	 * when nothing is checked and hides it otherwise.
	 */
	private boolean doValidateCheckbox(Grid grid, ListModelList modelList)
	{
		boolean check = false;

		List<AVMApplicationData> transactionList = modelList;
		for (AVMApplicationData avmData : transactionList)
		{
			Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());

			Checkbox chk = (Checkbox) grid.getFellowIfAny(transaction.getTrxId().toString());
			if (chk != null && chk.isChecked())
			{
				check = true;
			}
		}
		errEmptySelected.setVisible(!check);
		return check;
	}

	/**
	 * Checks that every checked settlement row has a non-empty rejection note. All checked rows
	 * are examined rather than stopping at the first empty one, so each empty note is passed to
	 * ComponentValidation with its own error label.
	 */
	private boolean doValidateRejectSettlement()
	{
		List<AVMApplicationData> transactionList = modelListSettlement;
		boolean flag;
		Iterator<?> it = transactionList.iterator();
		flag = true;
		while (it.hasNext())
		{
			AVMApplicationData avmData = (AVMApplicationData) it.next();
			Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());

			Checkbox chk = (Checkbox) gridResultSettlement.getFellowIfAny(transaction.getTrxId().toString());
			if (chk != null && chk.isChecked())
			{
				Textbox txtNote = (Textbox) gridResultSettlement
						.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
				Label errMsg = (Label) gridResultSettlement.getFellowIfAny(LBL_ERR_MSG_ID
																												+ transaction.getTrxId().toString());
				// A missing note box is skipped rather than counted as empty.
				if (txtNote != null && ComponentValidation.isEmptyTextbox(txtNote, errMsg))
				{
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * Same note check as doValidateRejectSettlement, over the cancel grid and its model.
	 */
	private boolean doValidateRejectCancel()
	{
		List<AVMApplicationData> transactionList = modelListCancel;
		boolean flag;
		Iterator<?> it = transactionList.iterator();
		flag = true;
		while (it.hasNext())
		{
			AVMApplicationData avmData = (AVMApplicationData) it.next();
			Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());

			Checkbox chk = (Checkbox) gridResultCancel.getFellowIfAny(transaction.getTrxId().toString());
			if (chk != null && chk.isChecked())
			{
				Textbox txtNote = (Textbox) gridResultCancel
						.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
				Label errMsg = (Label) gridResultCancel.getFellowIfAny(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
				if (txtNote != null && ComponentValidation.isEmptyTextbox(txtNote, errMsg))
				{
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * Approval needs only a selection; the confirmation carries ApproveSettle for
	 * confirmDialogDoYes.
	 */
	public void onClick$btnApproveSettlement(Event e)
	{
		errCommonError.setVisible(false);
		if (doValidateCheckbox(gridResultSettlement, modelListSettlement))
		{
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, ApproveSettle);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
		}
	}

	/**
	 * Approves pending rejection requests once at least one row is checked, using the
	 * ApproveReject action.
	 */
	public void onClick$btnApproveCancel(Event e)
	{
		errCommonError.setVisible(false);
		if (doValidateCheckbox(gridResultCancel, modelListCancel))
		{
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, ApproveReject);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
		}
	}

	/**
	 * Notes are checked only after a selection exists, since && stops when doValidateCheckbox
	 * returns false.
	 */
	public void onClick$btnRejectSettlement(Event e)
	{
		errCommonError.setVisible(false);
		if (doValidateCheckbox(gridResultSettlement, modelListSettlement) && doValidateRejectSettlement())
		{
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, RejectSettle);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}

	}

	/**
	 * Rejecting a rejection request needs a selection and a note on every checked row, then
	 * confirms with RejectReject.
	 */
	public void onClick$btnRejectCancel(Event e)
	{
		errCommonError.setVisible(false);
		if (doValidateCheckbox(gridResultCancel, modelListCancel) && doValidateRejectCancel())
		{
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, RejectReject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	/**
	 * Looks up the engine bean by name on each call, once per rendered row.
	 */
	private Customer getCustomerById(UUID customerId) throws DraritorException
	{

		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");

		return fiReferenceLookupEngine.getCustomerById(customerId);
	}

	/**
	 * Keeps only the transactions that posting-file engine reports as blocked, by trxId, then
	 * sends them in one call as a rejection of type CREATE_FI_BUY_REJECT_SETTLEMENT. If none are
	 * blocked, the list passed on is empty.
	 */
	private ReturnCode doGenerateReleaseBlocking(List<Transaction> temp) throws DraritorException
	{
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");

		List<Transaction> transactions = new ArrayList<Transaction>();

		for (Transaction transaction : temp)
		{
			if (postingFileEngine.isThereBlocking(transaction.getTrxId()))
			{
				transactions.add(transaction);
			}
		}

		return postingFileEngine.rejectSettlement(TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT, transactions);
	}

	/**
	 * Runs the confirmed action. Both approve branches send all checked rows in one Order through
	 * authorizeSettlement. Both reject branches call rejectSettlement once per checked row with
	 * that row's note. Success opens the notification page; an error code or exception shows
	 * errCommonError instead.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map)
	{
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("FISettlementEngine");
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");

		String action = map.get(Action).toString();

		///////////////////////////////////////////////////////////
		///////////////////////////////////////////////////////////
		//////////////////// Approve Settlement ///////////////////
		///////////////////////////////////////////////////////////
		///////////////////////////////////////////////////////////
		if (action.equals(ApproveSettle))
		{
			// The transactions list is given to the order first and filled afterwards by the loop
			// below.
			Order order = new Order();

			List<Transaction> transactions = new ArrayList<Transaction>();
			order.setTransactions(transactions);

			ReturnCode returnCode = null;
			// Only rows rendered in the grid are read, so the selection is limited to the current
			// page.
			List<Row> rowList = gridResultSettlement.getRows().getChildren();
			Iterator<Row> iterator = rowList.iterator();
			while (iterator.hasNext())
			{
				Row row = iterator.next();

				Component child;
				child = row.getFirstChild();
				if (child instanceof Checkbox)
				{
					Checkbox chk = (Checkbox) child;
					if (chk.isChecked())
					{
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());

						transactions.add(transaction);
					}
				}
			}
			try
			{
				// One call authorizes the whole batch; its ReturnCode decides between notification
				// and error label.
				returnCode = settlementEngine.authorizeSettlement(TransactionType.CREATE_FI_BUY_SETTLEMENT, order, Module.FI_BUY_SETTLEMENT);
				if (!returnCode.isError())
				{
					Map<String, Object> args = new HashMap<String, Object>();
					// The notification page gets the parent's create page as "zul", a title and
					// the engine's message.
					args.put("zul", parent.getCreateZul());
					args.put("title", Labels.getLabel("lbl.fi.settlement.approval.buy.approve.title"));
					args.put("Notification", MessageHelper.getMessage(returnCode));
					navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementApproval);
				}
				else
				{
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}// END IF
			}
			catch (DraritorException e1)
			{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// Exceptions are shown by their code with no message arguments.
				errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
			}
		}
		else if (action.equals(ApproveReject))
		{
			///////////////////////////////////////////////////////////
			///////////////////////////////////////////////////////////
			////////////////////// Approve Reject /////////////////////
			///////////////////////////////////////////////////////////
			///////////////////////////////////////////////////////////
			Order order = new Order();

			List<Transaction> transactions = new ArrayList<Transaction>();
			order.setTransactions(transactions);

			ReturnCode returnCode = null;
			List<Row> rowList = gridResultCancel.getRows().getChildren();
			Iterator<Row> iterator = rowList.iterator();
			while (iterator.hasNext())
			{
				Row row = iterator.next();

				Component child;
				child = row.getFirstChild();
				if (child instanceof Checkbox)
				{
					Checkbox chk = (Checkbox) child;
					if (chk.isChecked())
					{
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());

						transactions.add(transaction);
					}
				}
			}

			try
			{
				// The same authorize call, with the rejection type, approves the checked rejection
				// requests as one batch.
				returnCode = settlementEngine.authorizeSettlement(TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT, order, Module.FI_BUY_SETTLEMENT);
				if (!returnCode.isError())
				{
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("zul", parent.getCreateZul());
					args.put("title", Labels.getLabel("lbl.fi.settlement.approval.buy.reject.title"));

					// check whether any of the transactions has a blocking
					if (postingFileEngine.isThereBlocking(transactions))
					{
						returnCode = doGenerateReleaseBlocking(transactions);
						// An error here is only shown on errCommonError; the authorization above
						// has already returned success.
						if (!returnCode.isError())
						{
							// After a release the notification shows a fixed label rather than the
							// engine's message.
							args.put("Notification", CommonFns.getLabel("msg.fi.settlement.detailrejected"));
							navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementApproval);
						}
						else
						{
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							errCommonError.setValue(MessageHelper.getMessage(returnCode));
						}// END IF
					}
					else
					{
						args.put("Notification", MessageHelper.getMessage(returnCode));

						navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementApproval);
					}
				}
				else
				{
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}// END IF
			}
			catch (DraritorException e1)
			{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
			}
		}
		else if (action.equals(RejectSettle))
		{
			///////////////////////////////////////////////////////////
			///////////////////////////////////////////////////////////
			//////////////////// Reject Settlement ////////////////////
			///////////////////////////////////////////////////////////
			///////////////////////////////////////////////////////////

			ReturnCode returnCode = null;
			// Each checked row is rejected by its own engine call, in grid order.
			List<Row> rowList = gridResultSettlement.getRows().getChildren();
			Iterator<Row> iterator = rowList.iterator();
			while (iterator.hasNext())
			{
				Row row = iterator.next();

				Component child;
				child = row.getFirstChild();
				if (child instanceof Checkbox)
				{
					Checkbox chk = (Checkbox) child;
					if (chk.isChecked())
					{
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
						// The row's note is found by the same prefix-plus-trxId ID the renderer
						// gave it.
						Textbox txtNote = (Textbox) gridResultSettlement.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
						try
						{
							returnCode = settlementEngine.rejectSettlement(TransactionType.CREATE_FI_BUY_SETTLEMENT, txtNote.getValue(), transaction, Module.FI_BUY_SETTLEMENT);
						}
						catch (DraritorException e1)
						{
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
							return;
						}

						// An error code stops the loop, so later checked rows are not sent; the
						// check below then reads this last code.
						if (returnCode.isError())
						{
							break;
						}// END IF
					}
				}
			}
			// The outcome shown depends only on the last ReturnCode received, not on a summary of
			// all rows.
			if (!returnCode.isError())
			{
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("zul", parent.getCreateZul());
				args.put("title", Labels.getLabel("lbl.fi.settlement.approval.buy.title"));
				args.put("Notification", MessageHelper.getMessage(returnCode));
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementApproval);

			}
			else
			{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(returnCode));
			}// END IF
		}
		else if (action.equals(RejectReject))
		{
			///////////////////////////////////////////////////////////
			///////////////////////////////////////////////////////////
			////////////////////// Reject Cancel //////////////////////
			///////////////////////////////////////////////////////////
			///////////////////////////////////////////////////////////

			ReturnCode returnCode = null;
			// Same per-row reject flow as the settlement branch, over the cancel grid with the
			// rejection transaction type.
			List<Row> rowList = gridResultCancel.getRows().getChildren();
			Iterator<Row> iterator = rowList.iterator();
			while (iterator.hasNext())
			{
				Row row = iterator.next();

				Component child;
				child = row.getFirstChild();
				if (child instanceof Checkbox)
				{
					Checkbox chk = (Checkbox) child;
					if (chk.isChecked())
					{
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());

						Textbox txtNote = (Textbox) gridResultCancel.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
						try
						{
							returnCode = settlementEngine.rejectSettlement(TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT, txtNote.getValue(), transaction, Module.FI_BUY_SETTLEMENT);
						}
						catch (DraritorException e1)
						{
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
							// Returns at once; rows rejected before the exception are not rolled
							// back here.
							return;
						}

						if (returnCode.isError())
						{
							break;
						}
					}// END IF
				}// END IF
			}
			// As in the settlement branch, only the last ReturnCode decides what is shown.
			if (!returnCode.isError())
			{
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("zul", parent.getCreateZul());
				args.put("title", Labels.getLabel("lbl.fi.settlement.approval.buy.title"));
				args.put("Notification", MessageHelper.getMessage(returnCode));
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementApproval);
			}
			else
			{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(returnCode));
			}// END IF
		}// END IF
	}

	/**
	 * Rows per page for both grids, read from the RECORD_PER_PAGE system parameter on each call.
	 */
	private int getRecordSize()
	{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		// Falls back to 10 rows per page when the lookup throws DraritorException. A value that is
		// not an integer makes Integer.valueOf throw NumberFormatException, which is not caught
		// here.
		int size = 10;
		try
		{
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		}
		catch (DraritorException e)
		{
			log.error(e.getMessage(), e);
		}
		return size;
	}

	/**
	 * Settlement pager listener: turns the chosen page into a start index and re-slices the
	 * settlement list.
	 */
	public final class OnPagingEventListenerSettle implements SerializableEventListener
	{

		private static final long	serialVersionUID	= 8725973914466411039L;

		@Override
		public void onEvent(Event event) throws Exception
		{
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Page numbers start at zero; page 2 with a limit of 10 gives offset 20, showing
			// indices 20 to 29 numbered 21 to 30.
			offsetSettle = pageNo * limitSettle;
			refreshModelSettle(offsetSettle);

		}

	}

	/**
	 * Rebuilds the settlement page from settlementList starting at offset, recomputing that page's
	 * totals and labels and binding a new model to the grid, which keeps the renderer set in show.
	 */
	void refreshModelSettle(int offset)
	{
		// Emptying the old model drops its rows before the new model is built.
		modelListSettlement.clear();
		totalFaceValueSettlement = BigDecimal.ZERO;
		totalProceedSettlement = BigDecimal.ZERO;
		// Set before slicing so the loop and the renderer's row numbers both start at the page
		// start.
		this.offsetSettle = offset;
		List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
		if (settlementList != null && settlementList.size() > 0)
		{
			for (int i = offsetSettle; (i < offsetSettle + limitSettle) && (i < settlementList.size()); i++)
			{
				displayedSettleTrx.add(settlementList.get(i));
				Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
				if (obj instanceof Transaction)
				{
					Transaction transaction = (Transaction) obj;
					totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
					totalProceedSettlement = totalProceedSettlement.add(transaction.getSettlementAmount());
				}
			}
		}
		lblTotalFaceValueSettlement.setValue(nomFormat.format(totalFaceValueSettlement));
		lblTotalProceedSettlement.setValue(nomFormat.format(totalProceedSettlement));
		// Unlike show, this slice is not sorted by action time before binding.
		modelListSettlement = new ListModelList(displayedSettleTrx);
		gridResultSettlement.setModel(modelListSettlement);
	}

	/**
	 * Cancel pager listener: computes page times limit as the start index and re-slices the cancel
	 * list.
	 */
	public final class OnPagingEventListenerCancel implements SerializableEventListener
	{

		private static final long	serialVersionUID	= -2990879287665596934L;

		@Override
		public void onEvent(Event event) throws Exception
		{
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offsetCancel = pageNo * limitCancel;
			refreshModelCancel(offsetCancel);

		}

	}

	/**
	 * Same rebuild as refreshModelSettle for the cancel grid, its totals and labels, keeping the
	 * cancel renderer from show.
	 */
	void refreshModelCancel(int offset)
	{
		modelListCancel.clear();
		totalFaceValueCancel = BigDecimal.ZERO;
		totalProceedCancel = BigDecimal.ZERO;
		// Set before the loop so slicing and the renderer's numbering agree on the page start.
		this.offsetCancel = offset;
		List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
		if (cancelList != null && cancelList.size() > 0)
		{
			for (int i = offsetCancel; (i < offsetCancel + limitCancel) && (i < cancelList.size()); i++)
			{
				displayedCancelTrx.add(cancelList.get(i));
				Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
				if (obj instanceof Transaction)
				{
					Transaction transaction = (Transaction) obj;
					totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
					totalProceedCancel = totalProceedCancel.add(transaction.getSettlementAmount());
				}
			}
		}
		lblTotalFaceValueCancel.setValue(nomFormat.format(totalFaceValueCancel));
		lblTotalProceedCancel.setValue(nomFormat.format(totalProceedCancel));
		// The new model is bound unsorted; the cancel renderer numbers its rows from offsetCancel.
		modelListCancel = new ListModelList(displayedCancelTrx);
		gridResultCancel.setModel(modelListCancel);
	}

}
