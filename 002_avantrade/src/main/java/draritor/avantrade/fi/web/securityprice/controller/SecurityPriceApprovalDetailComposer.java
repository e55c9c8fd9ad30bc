/*
 * Shows the details of a pending security price request and lets the approver approve or reject
 * it. doAfterCompose registers this window as the detail window of the enclosing approval window,
 * then show deserializes the SecurityPriceGroup carried in the page arguments and binds its prices
 * to the grid. The Approve and Reject buttons only open a confirmation dialog tagged with an
 * Action value. confirmDialogDoYes reads that value back and calls PriceEngine.authorizePrice or
 * rejectPrice. On success it moves to a notification page, and on failure it shows the common
 * error label. Reject first requires a non-empty rejection note.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.SecurityPriceGroup;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.PriceEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class SecurityPriceApprovalDetailComposer extends CommonComposer{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Bound from the page; its parent window must be an AbstractMainWindowApproval, because
	 * doAfterCompose casts it.
	 */
	private Window winSecurityPriceApprovalDetail;
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	
	private Grid grdSecurityPrice;
	private SimpleListModel securityPriceListModel;
	
	private static final String ENGINE_ID = "PriceEngine";
	private static final String AVM_DATA = "AVMData";
	
	private static final String MODULE_NAME = "Security Price";
	
	/**
	 * Pattern comes from the FI resources; each sell and buy price is multiplied by
	 * BondsConstant.ONE_HUNDREDS before it is formatted with this pattern.
	 */
	private final NumberFormat numberFormatPercentage =
			new DecimalFormat(ResourceHelper.getFiResource("format.decimal.percent"));
			
	/**
	 * Running row number shared by every render call; the prefix increment makes the first
	 * rendered row show 1, the second 2, and so on.
	 */
	private int index = 0;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The parent is kept so Back can return to its summary window and the decision handler can
		// read its create page for the notification arguments.
		parent = (AbstractMainWindowApproval) winSecurityPriceApprovalDetail.getParent();
		parent.setWinDetail(winSecurityPriceApprovalDetail);
		
		show();
	}
	
	private void show() {
		// arg holds the arguments this page was opened with; under AVMData sits the serialized
		// SecurityPriceGroup, which confirmDialogDoYes reads again when the decision is made.
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		SecurityPriceGroup priceGroup = (SecurityPriceGroup) Serialization.deserializedObject(AVMData.getSerializedData());
		
		securityPriceListModel = new SimpleListModel(priceGroup.getSecurityPrices());
		grdSecurityPrice.setModel(securityPriceListModel);
		grdSecurityPrice.setRowRenderer(new SerializableRowRenderer() {
			private static final long serialVersionUID = -755272379508988767L;

			@Override
			public void render(Row row, Object data) throws Exception {
				render(row, (Price) data);
			}
			
			private void render(Row row, Price price) throws DraritorException {
				// Fetched from the application context on each row; getProductById turns the
				// price's product id into the code and name shown next.
				FIReferenceLookupEngine lookupEngine = (FIReferenceLookupEngine)
						ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
				
				new Label(++index + "").setParent(row);
				
				Product product = lookupEngine.getProductById(price.getProductId());
				new Label(product.getProductCode()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				// Columns after number, code and name are sell then buy, in that order, to match
				// the grid's header layout.
				new Label(numberFormatPercentage.format(price.getSellPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
				new Label(numberFormatPercentage.format(price.getBuyPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
			}
		});
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winSecurityPriceApprovalDetail);
	}
	
	public void onClick$btnApprove(Event e) throws DraritorException {
		// Clears any error left by an earlier failed attempt before asking again.
		errCommonError.setVisible(false);
		
		// Only the chosen action goes into the dialog map; the engine is not called until the user
		// confirms and the map returns in confirmDialogDoYes.
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}
	
	/**
	 * Returns false when the rejection note box is empty, passing the error label to
	 * ComponentValidation alongside the box; approval does not call this.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}
	
	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		// The confirmation dialog opens only when a rejection note is present, so rejectPrice
		// always receives the note typed here.
		if(doValidate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}
	
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		// The map is the one built in onClick$btnApprove or onClick$btnReject, so its Action entry
		// is Approve or Reject.
		String action = map.get(Action).toString();
		
		if(action.equals(Approve)) {
			PriceEngine engine = (PriceEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.securityprice.approvenotify"));
			
			// this.arg means the page arguments, not the dialog map; when AVMData is absent
			// neither engine call is made and no message appears.
			AVMApplicationData avmData = (AVMApplicationData) this.arg.get(AVM_DATA);
			if(avmData != null) {
				try {
					// A ReturnCode with isError false leads to the notification page; otherwise
					// its code is turned into a message filled with the module name and the
					// priceDate argument.
					ReturnCode returnCode = engine.authorizePrice(avmData);
					if(!returnCode.isError()) {
						// Message arguments are the command description of the transaction type,
						// the module name and the price date passed in by the page that opened
						// this one.
						args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] {
								TransactionType.getCommandDescription(avmData.getTrxType()),
								MODULE_NAME,
								this.arg.get("priceDate")}));
						
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winSecurityPriceApprovalDetail);
					}
					else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[] {
								 MODULE_NAME,
								this.arg.get("priceDate")}));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// Exceptions carry only a code, so the message is built with an empty argument
					// array.
					errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[] {}));
				}
			}
		} 
		else if(action.equals(Reject)) {
			PriceEngine engine = (PriceEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.securityprice.rejectnotify"));
			
			AVMApplicationData avmData = (AVMApplicationData) this.arg.get(AVM_DATA);
			if(avmData != null) {
				try {
					// The group is deserialized again from the same AVM data and handed to
					// rejectPrice together with the note.
					SecurityPriceGroup price = (SecurityPriceGroup) Serialization.deserializedObject(avmData.getSerializedData());
					
					ReturnCode returnCode = engine.rejectPrice(avmData, txtRejectionNote.getValue(), price);
					if(!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {
								TransactionType.getCommandDescription(avmData.getTrxType()),
								MODULE_NAME,
								this.arg.get("priceDate")}));
						
						navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winSecurityPriceApprovalDetail);
					}
					else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[] {
								 MODULE_NAME,
								this.arg.get("priceDate")}));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[] {}));
				}
			}
		}
	}
}
