/*
 * Shows the confirm step of the allotment upload. It reads the product code, date and allotment
 * list that the upload screen passes in, and lists them with face value and allotted totals. On
 * confirm, they are wrapped in a new allotment group and submitted to the allotment engine as an
 * FI IPO allotment creation. Back returns to the create window registered on the shared parent. A
 * successful submit moves to the notify screen; a failure stays here and shows the message.
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Allotment;
import draritor.avantrade.fi.model.domain.AllotmentGroup;
import draritor.avantrade.fi.model.engine.AllotmentEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIAllotmentUploadConfirmComposer extends CommonComposer{
	
	private static final long serialVersionUID = -5824795573657777482L;

	private Window winFIAllotmentUploadConfirm;
	private AbstractMainWindowCreate parent;

	private Label lblSecurityCode;
	private Label lblAllotmentDate;
	private Label lblTotalFaceValue;
	private Label lblTotalAlloted;
	
	private BigDecimal totalAlloted = BigDecimal.ZERO;
	private BigDecimal totalFaceValue = BigDecimal.ZERO;
	
	private ListModelList modelList;
	private Grid gridResult;
	private Div divResult;
	private int index;
	
	private List<Allotment> allotments;
	
	private Label errCommonError;
	
	/**
	 * Day/month/year pattern for the allotment date label.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy"); 

	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource("format.decimal.nom"));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowCreate) winFIAllotmentUploadConfirm.getParent();
		// Registers this window on the same parent the upload composer uses, so both steps can be
		// reached from it.
		parent.setWinConfirm(winFIAllotmentUploadConfirm);
		
		modelList = new ListModelList();
		gridResult.setRowRenderer(createGridRowRenderer());
		
		// initControl must run first, because refreshGrid iterates the list that it loads from
		// arg.
		initControl();
		refreshGrid();
		
	}
	
	private void initControl(){
		
		// Expects productCode and allotmentDate in arg; a missing productCode throws on toString,
		// and a date that is not a Date makes format throw.
		lblSecurityCode.setValue(arg.get("productCode").toString());
		lblAllotmentDate.setValue(format.format(arg.get("allotmentDate")));
		allotments =  (List<Allotment>) arg.get("allotments");
	
	}
	
	/**
	 * Sums face and allotted values over every allotment and shows them with the resource decimal
	 * pattern; rows are numbered from index 1.
	 */
	private void refreshGrid() {
		
		totalFaceValue = BigDecimal.ZERO;			
				
		for (Allotment allotment : allotments) {
					
			totalFaceValue = totalFaceValue.add(allotment.getFaceValue());
			totalAlloted = totalAlloted.add(allotment.getAllottedValue());
		}
				
		index = 1;
			
		modelList = new ListModelList(allotments);
		gridResult.setModel(modelList);
				
		divResult.setVisible(true);
		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		lblTotalAlloted.setValue(numberFormatDecimal.format(totalAlloted));
	}
	
	private SerializableRowRenderer createGridRowRenderer() {
		
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 5351042382110510339L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Allotment) data);
			}

			private void renderDataRow(Row row, Allotment allotment) {
				
				new Label(index++ + "").setParent(row);
				new Label(allotment.getTrxNo()).setParent(row);
				new Label(numberFormatDecimal.format(allotment.getFaceValue()))
						.setParent(row);
				new Label(numberFormatDecimal.format(allotment
						.getAllottedValue())).setParent(row);
			}
		};
	}
	
	/**
	 * Goes back to the window the upload composer registered with setWinCreate, where the parsed
	 * grid is still shown.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinCreate(), winFIAllotmentUploadConfirm);
	}
	
	/**
	 * Builds a group with a fresh random id, the date and product code from arg, and the list
	 * loaded in initControl. The same group object is passed as both group arguments, and null as
	 * the last one.
	 */
	private ReturnCode doInsert() throws DraritorException {
		
		AllotmentEngine engine = (AllotmentEngine) ContextHelper.getApplicationContext().getBean("AllotmentEngine");
		
		AllotmentGroup allotmentGroup = new AllotmentGroup();
		
		allotmentGroup.setAllotmentDate((Date) arg.get("allotmentDate"));
		allotmentGroup.setAllotmentGroupId(UUID.randomUUID());
		allotmentGroup.setAllotments(this.allotments);
		allotmentGroup.setProductCode(arg.get("productCode").toString());
		
		ReturnCode result = engine.submitAllotment(TransactionType.CREATE_FI_IPO_ALLOTMENT, allotmentGroup, allotmentGroup,
								null);
		
		return result;
	}
	
	/**
	 * On success, goes to the notify screen and passes the create zul path. On an error return
	 * code or a DraritorException, stays on this screen and shows the message.
	 */
	public void onClick$btnConfirm(Event e) {
		
		errCommonError.setVisible(false);
		
		// Prepared before the submit; the zul entry holds the parent's create page path for the
		// notify screen.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.allotmentupload.uploadnotify"));
		try {
			ReturnCode result = doInsert();
			
			if(!result.isError()){
				
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFIAllotmentUploadConfirm);
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// The failure label embeds the message resolved from the returned code.
				errCommonError.setValue(CommonFns.getLabel("lbl.fi.allotmentupload.failnotify", new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// An exception is reported the same way, using its code resolved to a message with no
			// parameters.
			errCommonError.setValue(CommonFns.getLabel("lbl.fi.allotmentupload.failnotify", new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[0])}));
		}
		
		
	}

}
