/*
 * Handles the approve and reject actions on a dividend approval detail page. On compose it
 * registers its window with the parent approval window; Back returns to the parent's summary
 * window. Approve goes straight to a confirmation dialog, but Reject does so only when the
 * rejection note is filled. On confirmation, confirmDialogDoYes calls the dividend engine to
 * authorize or reject the approval item. It then moves to the common notification page with a
 * success, failure or exception message.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.engine.DividendEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTDividendApprovalDetailComposer extends CommonComposer

{

	private static final Logger log = LogManager.getLogger(UTDividendApprovalDetailComposer.class);

	private static final long serialVersionUID = -8183034224547300377L;

	private Window winDividendApprovalDetail; // autowire

	/**
	 * Parent approval window; it supplies the summary window for Back and the create zul passed to
	 * the notification page.
	 */
	private AbstractMainWindowApproval parent;

	private Textbox txtRejectionNote; // autowire

	private Label errRejectionNoteEmpty; // autowire

	/**
	 * Argument key that holds the approval item; the summary composer's builders use the same key.
	 */
	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "Dividend";

	/**
	 * Key and values passed to the confirmation dialog so confirmDialogDoYes can tell which button
	 * started it.
	 */
	private static final String Action = "Action";

	private static final String Approve = "Approve";

	private static final String Reject = "Reject";

	@Override

	public void doAfterCompose(final Component comp) throws Exception

	{

		super.doAfterCompose(comp);

		// The parent is cast to MainWinDividendApproval and kept through its
		// AbstractMainWindowApproval type.
		parent = (MainWinDividendApproval) winDividendApprovalDetail.getParent();

		parent.setWinDetail(winDividendApprovalDetail);

	}

	public void onClick$btnBack(final Event e)

	{

		backTo(parent.getWinSummary(), winDividendApprovalDetail);

	}

	/**
	 * Approval needs no note, so no validation happens before the confirmation dialog.
	 */
	public void onClick$btnApprove(final Event e)

	throws DraritorException

	{

		log.info("approve click");

		HashMap<String, Object> arg = new HashMap<String, Object>();

		arg.put(Action, Approve);

		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),

				arg);

	}

	/**
	 * Returns false when ComponentValidation reports the rejection note textbox as empty, checked
	 * against its error label.
	 */
	public boolean doValidate()

	{

		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(

				txtRejectionNote, errRejectionNoteEmpty))

		{

			flag = false;

		}

		return (flag);

	}

	public void onClick$btnReject(final Event e)

	throws DraritorException

	{

		log.info("reject click");

		if (doValidate())

		{

			Map<String, Object> arg = new HashMap<String, Object>();

			arg.put(Action, Reject);

			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"),

					arg);

		}

	}

	/**
	 * Runs after the user confirms. It reads the action from the dialog map and the approval item
	 * from the inherited arg map, calls the engine, and builds the notification arguments. Product
	 * names in messages come from the productName entry of arg.
	 */
	@Override

	protected void confirmDialogDoYes(final Map<String, Object> map)

	{

		String zul;

		String header;

		ReturnCode returnCode;

		DividendEngine dividendEngine = (DividendEngine) ContextHelper.

				getApplicationContext().getBean("dividendEngine");

		String action = map.get(Action).toString();

		if (action.equals(Approve))

		{

			// AVMData and productName are read from the inherited arg map, under the keys the
			// summary composer's argument builders fill.
			AVMApplicationData avmData = (AVMApplicationData) arg.

					get(AVM_DATA);

			zul = "zul.commonNotify";

			Map<String, Object> args = new HashMap<String, Object>();

			args.put("zul", parent.getCreateZul());

			args.put("title", CommonFns.getLabel("lbl.ut.dividend.approvenotify"));

			String notif = null;

			log.info("approve : " + avmData);

			// With no approval item, nothing is called and the page stays where it is.
			if (avmData != null)

			{

				try

				{

					// A failing return code and a thrown DraritorException both end on the
					// notification page. For an exception, its code picks the message.
					returnCode = dividendEngine.authorizeDividend(avmData);

					if (!returnCode.isError())

					{

						notif = CommonFns.getLabel("msg.common.approvesuccess",

								new Object[]

						{ TransactionType.

									getCommandDescription(avmData.getTrxType()),

								MODULE_NAME, arg.get("productName") });

						args.put("Notification", notif);

					}

					else

					{

						notif = CommonFns.getLabel("msg.common.approvefail",

								new Object[]

						{ MODULE_NAME, arg.get("productName") });

						args.put("Notification", notif);

					}

				}

				catch (DraritorException e)

				{

					args.put("Notification", MessageHelper.

								getMessage(e.getCode()));

				}

				header = ResourceHelper.getUtResource(zul);

				navigateTo(header, args, winDividendApprovalDetail);

			}

		}

		else if (action.equals(Reject))

		{

			zul = "zul.commonNotify";

			Map<String, Object> args = new HashMap<String, Object>();

			args.put("zul", parent.getCreateZul());

			args.put("title", CommonFns.getLabel("lbl.ut.dividend.rejectnotify"));

			String notif = null;

			AVMApplicationData avmData = (AVMApplicationData) arg.

					get(AVM_DATA);

			if (avmData != null)

			{

				try

				{

					// Reject passes the engine the approval item, the rejection note text, and the
					// dividend deserialized from its payload.
					Dividend dividend =

						(Dividend) Serialization.deserializedObject(avmData.

								getSerializedData());

					returnCode =

							dividendEngine.rejectDividend(avmData,

								txtRejectionNote.getValue(), dividend);

					if (!returnCode.isError())

					{

						notif = CommonFns.getLabel("msg.common.rejectsuccess",

								new Object[]

						{ TransactionType.

									getCommandDescription(avmData.getTrxType()),

								MODULE_NAME, arg.get("productName") });

						args.put("Notification", notif);

					}

					else

					{

						notif = CommonFns.getLabel("msg.common.rejectfail",

								new Object[]

						{ MODULE_NAME, arg.get("productName") });

						args.put("Notification", notif);

					}

				}

				catch (DraritorException e)

				{

					args.put("Notification", MessageHelper.

								getMessage(e.getCode()));

				}

				// Both approve and reject end on the same common notification page, whatever the
				// outcome.
				header = ResourceHelper.getUtResource(zul);

				navigateTo(header, args, winDividendApprovalDetail);

			}

		}

	}

}
