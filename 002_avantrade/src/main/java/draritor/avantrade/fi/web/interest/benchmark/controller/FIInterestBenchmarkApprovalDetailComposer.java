/*
 * Drives the approver's detail screen for a submitted group of product benchmark rates. It fills a
 * read-only grid from the ProductBenchmark list passed in the window's arg map under "mapList".
 * Approve and Reject each first open a confirmation dialog tagged with an Action value. When the
 * user confirms, confirmDialogDoYes calls the product benchmark engine with the AVMApplicationData
 * held in arg and then navigates to the common notification page with a success or error message.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.ProductBenchmark;
import draritor.avantrade.fi.model.domain.ProductBenchmarkGroup;
import draritor.avantrade.fi.model.engine.ProductBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkApprovalDetailComposer extends CommonComposer{
	private static final long serialVersionUID = -27916425336204983L;
	
	private Window winInterestBenchmarkDetailApproval;
	/**
	 * Typed as AbstractMainWindowApproval but set by a cast to MainWinFIInterestBenchmarkApproval,
	 * so the window must sit inside that parent; Back uses it to find the summary window and
	 * confirmation uses it for the create page path.
	 */
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Grid grdInterestBenchmarkConfirm;
	private ListModelList modelList;

	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Benchmark Rate";
	
	/**
	 * Uses the application-wide date pattern, so effective dates look the same here as on the
	 * create screen.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon"; 
	/**
	 * The coupon pattern is read from the FI resources once, when the composer is built, and is
	 * then used for both rate columns.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper
			.getFiResource(COUPON_FORMAT_PROPERTIES));
	
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast fails with ClassCastException if the detail window is opened under any other
		// parent type.
		parent = (MainWinFIInterestBenchmarkApproval) winInterestBenchmarkDetailApproval
				.getParent();
		// Registers this window with the parent before the grid is filled.
		parent.setWinDetail(winInterestBenchmarkDetailApproval);
		init();
	}

	private void init() {
		// Expects a List of ProductBenchmark under "mapList"; if the key is missing, ListModelList
		// is given null.
		List mapList = (List) arg.get("mapList");
		modelList=new ListModelList(mapList);
		grdInterestBenchmarkConfirm.setModel(modelList);
		grdInterestBenchmarkConfirm.setRowRenderer(createGridRowRenderer());
	}
	
	private SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -969476550919069388L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductBenchmark)data);
			}
			// Builds five label cells per row: code, name, effective date and the two rates; none
			// of them can be edited.
			private void renderDataRow(Row row, ProductBenchmark productBenchmark) {
				new Label(productBenchmark.getProductCode()).setParent(row);
				new Label(productBenchmark.getProductName()).setParent(row);
				new Label(sdf.format(productBenchmark.getEffectiveDate())).setParent(row);
				// Both rates are multiplied by BondsConstant.ONE_HUNDREDS before formatting, and a
				// null benchmark or additional rate throws here.
				new Label(couponFormat.format(productBenchmark.getBenchmarkRate().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
				new Label(couponFormat.format(productBenchmark.getAdditionalRate().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
			}
		};
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winInterestBenchmarkDetailApproval);
	}
	
	public void onClick$btnApprove(Event e) {
		// This local map only tags the dialog with its action; it is a different object from the
		// inherited arg field that init and confirmDialogDoYes read.
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns
				.getLabel("msg.common.approveconfirmation"), arg);
	}
	
	/**
	 * A rejection needs a note, and isEmptyTextbox is given the error label to use when the note
	 * is blank.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty))
			flag = false;
		return flag;
	}
	
	public void onClick$btnReject(Event e) throws DraritorException {
		// Nothing happens, and no dialog opens, while the rejection note is empty.
		if (doValidate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}
	
	/**
	 * Called when the user confirms either dialog; the map is the one built by the Approve or
	 * Reject handler, so its Action entry picks the branch.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		ProductBenchmarkEngine engine = (ProductBenchmarkEngine) ContextHelper
				.getApplicationContext().getBean("productBenchmarkEngine");
		String action = map.get(Action).toString();

		if (action.equals(Approve)) { // approve case
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul",parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.ib.approvenotify"));
			
			// With no AVMData in arg, this branch neither calls the engine nor navigates, and the
			// detail window stays open.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(
					AVM_DATA);
			
			if (avmData != null) {
				try {
					// The group is deserialized only to get its benchmark name, which the success
					// and error messages use.
					ProductBenchmarkGroup productBenchmark = 
							(ProductBenchmarkGroup) Serialization
							.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = engine
							.authorizeProductBenchmark(avmData);
					if (!returnCode.isError())
						args.put(
								"Notification",
								CommonFns
										.getLabel(
												"msg.common.approvesuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME,
														productBenchmark.getBenchmarkName() }));
					else
						args.put(
								"Notification",
								MessageHelper
										.getMessage(
												returnCode.getCode(),
												new Object[] { MODULE_NAME,
														productBenchmark.getBenchmarkName() }));
				} catch (DraritorException e1) {
					// A thrown DraritorException carries no message parameters, so the module and
					// benchmark name are not shown here.
					args.put("Notification",
							MessageHelper.getMessage(e1.getCode(),
									new Object[] {}));
				}
				// Navigation happens on success, on an error return code and after a caught
				// DraritorException alike.
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"),
						args, winInterestBenchmarkDetailApproval);
			}

		} else if (action.equals(Reject)) { // reject case
			Map<String, Object> args = new HashMap<String, Object>();
			// Built the same way as in the approve branch, but with the reject notification title.
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.ib.rejectnotify"));
			
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			
			if (avmData != null) {
				try {
					ProductBenchmarkGroup productBenchmark = 
							(ProductBenchmarkGroup) Serialization
							.deserializedObject(avmData.getSerializedData());
					// Unlike approval, rejection also passes the note the user typed and the
					// deserialized group to the engine.
					ReturnCode returnCode = engine
							.rejectProductBenchmark(avmData, txtRejectionNote.getValue(), productBenchmark);
					if (!returnCode.isError())
						args.put(
								"Notification",
								CommonFns
										.getLabel(
												"msg.common.rejectsuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME,
														productBenchmark.getBenchmarkName() }));
					else
						args.put(
								"Notification",
								MessageHelper
										.getMessage(
												returnCode.getCode(),
												new Object[] { MODULE_NAME,
														productBenchmark.getBenchmarkName() }));
				} catch (DraritorException e1) {
					args.put("Notification",
							MessageHelper.getMessage(e1.getCode(),
									new Object[] {}));
				}
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winInterestBenchmarkDetailApproval);
			}
			
		}
	}

}
