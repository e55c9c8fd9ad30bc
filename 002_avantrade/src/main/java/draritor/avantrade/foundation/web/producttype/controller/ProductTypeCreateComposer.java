/*
 * Drives a ZK form for entering a new product type. On compose it registers its window with the
 * parent create window, loads sales-certification lookups into a grid and fills the security-type
 * list with four fixed entries. Each grid row is built by the renderer as a checkbox, a hidden id
 * label, a code label, a value label and an hbox holding an expiry Intbox plus a hidden warning
 * label. Validation and argument building read rows back by those child positions, so the renderer
 * and the readers must keep the same order. Save validates the fields and the expiry of every
 * checked row, then opens the confirmation page with the entered values and the checked
 * certifications.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ProductTypeCreateComposer extends CommonComposer {
	private Window winProductType;
	private AbstractMainWindowCreate parent;
	private static final long serialVersionUID = 8235227441213003231L;
	
	private Textbox txtProductTypeCode;
	private Textbox txtProductTypeName;
	private Listbox cmbSecurityType;
	private Label errProductTypeCode;
	private Label errProductTypeName;
	private Label errSecurityType;
	private Checkbox checkCertification;
	private Grid gridCertification;
	private ListModelList modelList;
	/**
	 * Inline style for the warning label that the renderer adds to each row's hbox.
	 */
	private String style="color:red";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit directly under an AbstractMainWindowCreate, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowCreate) winProductType.getParent();
		parent.setWinCreate(winProductType);
		
		//populate grid Certification
		listCertification();
		modelList = new ListModelList();
		gridCertification.setRowRenderer(createGridCertification());
		
		getSecurityType();
	}
	
	/**
	 * Each item shows the security type's value as its label and carries its code as the item
	 * value. The order of the list below is the display order.
	 */
	private void getSecurityType() {
		List<SecurityType> list = new ArrayList<>();
		list.add(SecurityType.UNIT_TRUST);
		list.add(SecurityType.FIXED_INCOME);
		list.add(SecurityType.INSSURANCE);
		list.add(SecurityType.DEPOSIT);
		Listitem listitem ;
		for (SecurityType securityType : list) {
			listitem = new Listitem();
			listitem.setValue(securityType.getCode());
			listitem.setLabel(securityType.getValue());
			listitem.setParent(cmbSecurityType);
		}
	}

	/**
	 * When validation fails nothing navigates, and the error labels set by validate stay visible
	 * on the form.
	 */
	public void onClick$btnSave(){
		if(validate()){
			navigateTo(ResourceHelper.getFoundationResource("zul.productTypeConfirm"), getArg(), winProductType);
		}
	}
	
	/**
	 * Assumes validate has passed, so a security type is selected and every checked row has an
	 * expiry value; otherwise the calls below throw NullPointerException. Only checked rows become
	 * certifications: with three rows and rows one and three checked, mapList holds two entries.
	 * The security type is passed both as its label, for display, and as its code value.
	 */
	private Map<String, Object> getArg(){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("txtProductTypeCode", txtProductTypeCode.getValue());
		args.put("txtProductTypeName", txtProductTypeName.getValue());
		args.put("cmbSecurityType", cmbSecurityType.getSelectedItem().getLabel());
		args.put("cmbSecurityTypeValue", cmbSecurityType.getSelectedItem().getValue());
		args.put("title", CommonFns.getLabel("lbl.foundation.producttype.createconfirmtitle"));
		args.put("composer", parent.getConfirmComposer());
		List<Row> rows = gridCertification.getRows().getChildren();
		List<ProductTypeCertification> list = new ArrayList<ProductTypeCertification>();
		ProductTypeCertification prCertification = null;
		for (Row  row : rows) {
			prCertification = new ProductTypeCertification();
			Checkbox chk = (Checkbox)row.getChildren().get(0);
			Label lblId = (Label)row.getChildren().get(1);
			Label lblType = (Label)row.getChildren().get(2);
			Label lblName = (Label)row.getChildren().get(3);
			Hbox hbox = (Hbox)row.getChildren().get(4);
			Intbox txtExpire = (Intbox)hbox.getChildren().get(0);
			if(chk.isChecked()){
				// The id was stored as text in the hidden label by the renderer and is parsed back
				// into a UUID here.
				prCertification.setLookupDtlId(UUID.fromString(lblId.getValue()));
				prCertification.setLookupCode(lblType.getValue());
				prCertification.setLookupValue(lblName.getValue());
				// The Intbox allows at most three characters, so the value is at most 999 and fits
				// in a short.
				prCertification.setExpireAlertPeriod(txtExpire.getValue().shortValue());
				list.add(prCertification);
			}
		}
		args.put("mapList", list);
		return args;
	}
	
	/**
	 * Every check runs even after an earlier one fails, so all error labels are updated in a
	 * single pass.
	 */
	private boolean validate(){
		boolean check = true;
		if(ComponentValidation.isEmptyTextbox(txtProductTypeCode,errProductTypeCode))
			check = false;
		if(ComponentValidation.isEmptyTextbox(txtProductTypeName,errProductTypeName))
			check = false;
		if(ComponentValidation.isEmptyCombobox(cmbSecurityType,errSecurityType))
			check = false;
		List<Row> rows = gridCertification.getRows().getChildren();
		for (Row  row : rows) {
			Checkbox checkbox = (Checkbox)row.getChildren().get(0);
			Hbox hbox = (Hbox)row.getChildren().get(4);
			Label lblAlert = (Label)hbox.getChildren().get(1);
			Intbox txtExpire = (Intbox)hbox.getChildren().get(0);
			// A checked row with an empty expiry shows its warning and fails validation; an
			// unchecked row has its warning hidden.
			if(checkbox.isChecked()){
				if(txtExpire.getValue() == null){
					lblAlert.setVisible(true);
					check = false;
				}
			}else
				lblAlert.setVisible(false);
		}
		return check;
	}
	
	/**
	 * Copies the header checkbox state to the checkbox at the start of each row, so every row
	 * becomes checked or every row becomes unchecked.
	 */
	public void onCheck$checkCertification(Event e){
		for (int i = 0; i < gridCertification.getRows().getChildren().size(); i++) {
			Row row = (Row)gridCertification.getRows().getChildren().get(i);
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				Checkbox checkbox = (Checkbox)child;
				if(checkCertification.isChecked())
					checkbox.setChecked(true);
				else 
					checkbox.setChecked(false);
			}
		}
	}
	
	/**
	 * Returns true only when every row that starts with a checkbox is checked. An empty row list
	 * also gives true.
	 */
	private boolean doCheckAll(List<Row> rows){
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				Checkbox checkbox = (Checkbox)child;
				if(!checkbox.isChecked())
					checked = false;
			}
		}
		return checked;
	}
	
	private SerializableRowRenderer createGridCertification(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4849413622821352364L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,(LookupDetail)data);
			}
			private void renderDataRow(Row row, LookupDetail lookupDetail){
				Checkbox chk = new Checkbox();
				chk.setParent(row);
				// After each row toggle the header checkbox is recomputed from all rows. For
				// example, with three rows all checked, unchecking one clears the header, and
				// checking it again sets the header.
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener(){
					private static final long serialVersionUID = -9165809048390709362L;

					@Override
					public void onEvent(Event event) throws Exception {
						if(event.getName().equals(Events.ON_CHECK)){
							List<Row> rows = gridCertification.getRows().getChildren();
							if(doCheckAll(rows))
								checkCertification.setChecked(true);
							else
								checkCertification.setChecked(false);
						}
					}
				});
				Label lblId = new Label();
				// The lookup id is kept in a hidden label so getArg can rebuild the UUID for
				// checked rows.
				lblId.setValue(lookupDetail.getLookupDtlId().toString());
				lblId.setVisible(false);
				lblId.setParent(row);
				new Label(lookupDetail.getLookupCode()).setParent(row);
				new Label(lookupDetail.getLookupValue()).setParent(row);
				// Child 4 of the row; getArg and validate expect the Intbox at index 0 and the
				// warning label at index 1.
				Hbox hbox = new Hbox();
				Intbox txtExpire = new Intbox();
				Label lblMsg = new Label();
				lblMsg.setVisible(false);
				lblMsg.setStyle(style);
				lblMsg.setValue(CommonFns.getLabel("msg.foundation.producttype.create.emptyfield"));
				txtExpire.setMaxlength(3);
				txtExpire.setParent(hbox);
				lblMsg.setParent(hbox);
				hbox.setParent(row);
			}
		};
	}
	/**
	 * Looks up the engine bean by name. On a DraritorException it opens the notify page with the
	 * message for the error code, and the still-empty list becomes the model.
	 */
	private void listCertification(){
		ReferenceLookupEngine engine= (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> list = new ArrayList<LookupDetail>();
		try {
			list =  engine.getLookupByCategory(LookupCategory.SALES_CERTIFICATION);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError,winProductType);
		}
		modelList = new ListModelList(list);
		gridCertification.setModel(modelList);
	}
}
