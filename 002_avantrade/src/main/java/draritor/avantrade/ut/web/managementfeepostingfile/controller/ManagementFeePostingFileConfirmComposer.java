/*
 * Shows the posting files prepared on the search screen in a read-only grid and, on Confirm,
 * submits them all to the posting file engine. doAfterCompose registers this window with the
 * parent search window and binds the list from the window arguments. It also derives the title,
 * module, transaction type and notification name from the fee type list. onClick$btnConfirm uses
 * those derived values for the submit, then navigates to the notification page on success or shows
 * an inline error otherwise.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.engine.ManagementFeePostingFileEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class ManagementFeePostingFileConfirmComposer extends CommonComposer
{
	private static final Logger log = LogManager.getLogger(ManagementFeePostingFileConfirmComposer.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Enclosing search window; it supplies the search window for Back and the zul passed to the
	 * notification page.
	 */
	private AbstractMainWindowSearch parent;
	private Window winManagementFeePostingFileConfirm;
	private Grid gridResult;
	private Label errCommonError;

	List<ManagementFeePostingFile> postingFiles;
	List<ManagementFeeType> feeTypes;

	public static final String ARGS_LST_POSTING_FILE = "postingFiles";
	public static final String ARGS_LST_FEE_TYPE = "feeTypes";
	private Panel panelPostingFileTitle;
	/**
	 * These three are set only from the fee type list in doAfterCompose. They stay null when that
	 * list holds no recognised type.
	 */
	private TransactionType transactionType;
	private Module module;
	private String feeTypeNotify;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winManagementFeePostingFileConfirm.getParent();
		parent.setWinConfirm(winManagementFeePostingFileConfirm);

		gridResult.setRowRenderer(createGridRowRenderer());
		postingFiles = (List<ManagementFeePostingFile>) arg.get(ARGS_LST_POSTING_FILE);
		ListModel lstModel = new ListModelList(postingFiles);
		gridResult.setModel(lstModel);

		feeTypes= (List<ManagementFeeType>) arg.get(ARGS_LST_FEE_TYPE);
		log.info("feeTypes: " + feeTypes);

		String newTitle = Labels.getLabel("lbl.menu.backoffice.managementfee.postingfile.title");
		// Each recognised fee type overwrites the previous one, so with several types the last
		// recognised one decides the values. For example, [MANAGEMENT_FEE, UPFRONT_FEE] yields the
		// upfront fee title, module and transaction type.
		if(feeTypes != null && !feeTypes.isEmpty()) {
			for (ManagementFeeType feeType : feeTypes) {
				if (ManagementFeeType.MANAGEMENT_FEE.equals(feeType)) {
					newTitle = Labels.getLabel("lbl.menu.backoffice.managementfee.postingfile.title");
					module = Module.MANAGEMENT_FEE_POSTING_FILE;
					transactionType = TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE;
					feeTypeNotify = "Management Fee Posting File";
				} else if (ManagementFeeType.SWITCHING_FEE.equals(feeType)) {
					newTitle = Labels.getLabel("lbl.menu.backoffice.switchingfee.postingfile.title");
					module = Module.SWITCHING_FEE_POSTING_FILE;
					transactionType = TransactionType.CREATE_SWITCHING_FEE_POSTING_FILE;
					feeTypeNotify = "Switching Fee Posting File";
				} else if (ManagementFeeType.UPFRONT_FEE.equals(feeType)) {
					newTitle = Labels.getLabel("lbl.menu.backoffice.upfrontfee.postingfile.title");
					module = Module.UPFRONT_FEE_POSTING_FILE;
					transactionType = TransactionType.CREATE_UPFRONT_FEE_POSTING_FILE;
					feeTypeNotify = "Upfront Fee Posting File";
				}
			}
		}
		// With no recognised fee type, the title remains the management fee title.
		panelPostingFileTitle.setTitle(newTitle);
	}

	protected SerializableRowRenderer createGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = 3543102066774887215L;	
			@Override	
			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (ManagementFeePostingFile) data);
			}

			private void renderDataRow(Row row, ManagementFeePostingFile data) throws DraritorException
			{
				// Same columns and begin date slicing as the approval detail grid, but with no
				// checkbox: characters 2-3 of the begin date give the month code and characters
				// 4-7 the year.
				String period = data.getBeginDateRange().substring(2,4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				String year = data.getBeginDateRange().substring(4,8);
				new Label(year).setParent(row);
				new Label(data.getProductName()).setParent(row);
				new Label(getBigDecimalAsString(data.getFeeAmountLcy())).setParent(row);
				new Label(getBigDecimalAsString(data.getExchangeRate())).setParent(row);
				new Label(getBigDecimalAsString(data.getFeeAmountIdr())).setParent(row);
				new Label(getBigDecimalAsString(data.getTaxAmount())).setParent(row);
			}
		};
	}

	public void onClick$btnBack() {
		backTo(parent.getWinSearch(), winManagementFeePostingFileConfirm);
	}

	public void onClick$btnConfirm(Event e) throws DraritorException
	{
		Map<String,Object> args = new HashMap<String, Object>();	
		args.put("zul", parent.getCreateZul());
		// The notification title is always the management fee title, whatever fee type was
		// derived.
		args.put("title", CommonFns.getLabel("lbl.menu.backoffice.managementfee.postingfile.title"));

		try {
			ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper.getApplicationContext().getBean("managementFeePostingFileEngine");
			// The whole list passed in is submitted, with the module and transaction type derived
			// from the fee types.
			ReturnCode result = postingFileEngine.submitListManagementFeePostingFile(postingFiles,
					transactionType, module);
			if (!result.isError()) {
				// The success message is built from the result code, with the derived fee type
				// name as its argument.
				args.put("Notification", MessageHelper.getMessage(result.getCode(), feeTypeNotify, ""));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winManagementFeePostingFileConfirm);
			} else {
				// On an error code the user stays on this page. The error label is shown, scrolled
				// into view and filled with the code's message plus a fixed suffix.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result.getCode()) + " or already approved");
			}
		}catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.ut.product.failupdate",
					new Object[]{MessageHelper.getMessage(je.getCode(), feeTypeNotify)}));
		}
	}

	/**
	 * Null becomes an empty string; other values use the default locale's grouping and fraction
	 * rules.
	 */
	private String getBigDecimalAsString (BigDecimal value) {
		if (value != null) {
			NumberFormat numberFormat = NumberFormat.getInstance();
			return numberFormat.format(value);
		} else {
			return "";
		}
	}
}
