/*
 * Edits one system parameter and forwards the entered values to the confirmation page.
 * doAfterCompose reads the data type from the arguments and picks the value input: a decimal box
 * for NUMERIC, a password-type text box for Password, and otherwise the page's default. On submit,
 * doValidate checks each required field. getArg then writes the new value into the SysParam passed
 * in and builds the confirmation page's arguments, masking Password values for display.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.SysParam;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSystemParameterEditComposer extends CommonComposer {

	private static final long serialVersionUID = 629011001868322688L;

	private Window winFoundationSystemParameterEdit;
	
	private AbstractMainWindowSearch parent;
	
	private Textbox txtSystemParameterCategory;
	private Textbox txtSystemParameterKey;
	private Textbox txtSystemParameterValue;
	private Textbox txtSystemParameterDescription;
	private Decimalbox decimalSystemParameterValue;
	
	private Label errSystemParameterCategoryEmpty;
	private Label errSystemParameterCategoryTextOnly;
	private Label errSystemParameterKeyEmpty;
	private Label errSystemParameterKeyTextOnly;	
	private Label errSystemParameterValueEmpty;
	private Label errSystemParameterDescriptionEmpty;
	
	/**
	 * Set in doAfterCompose and read by doValidate and getArg. It must not be null, since both
	 * call equalsIgnoreCase on it.
	 */
	private String sysParamDataType;
	
	private static final String NUMERIC = "NUMERIC";
	private static final String PASSWORD = "Password";
	
	public boolean doValidate()
	{
		// Every check runs rather than stopping at the first failure, so all empty fields get
		// their error label at once.
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtSystemParameterCategory, errSystemParameterCategoryEmpty))
				flag = false;
		if(ComponentValidation.isEmptyTextbox(txtSystemParameterKey, errSystemParameterKeyEmpty))
			flag = false;
		// The value check uses whichever input doAfterCompose made visible for this data type.
		if(sysParamDataType.equalsIgnoreCase(NUMERIC))
		{
			if(ComponentValidation.isEmptyDecimalbox(decimalSystemParameterValue, errSystemParameterValueEmpty)){
				flag = false;
			}
		}
		else
		{
			if(ComponentValidation.isEmptyTextbox(txtSystemParameterValue, errSystemParameterValueEmpty)){
				flag = false;
			}
		}
		if (ComponentValidation.isEmptyTextbox(txtSystemParameterDescription, errSystemParameterDescriptionEmpty)){
			flag = false;
		}
		
		return flag;
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowSearch) winFoundationSystemParameterEdit.getParent();
		parent.setWinEdit(winFoundationSystemParameterEdit);
		
		sysParamDataType = (String) arg.get("sysParamDataType");
		// NUMERIC values arrive as text; new BigDecimal throws NumberFormatException if that text
		// does not parse as a number.
		if(sysParamDataType.equalsIgnoreCase(NUMERIC))
		{
			decimalSystemParameterValue.setVisible(true);
			decimalSystemParameterValue.setValue(new BigDecimal(arg.get("sysParamValue").toString()));
			txtSystemParameterValue.setVisible(false);
		}
		else if(sysParamDataType.equalsIgnoreCase(PASSWORD))
		{
			decimalSystemParameterValue.setVisible(false);
			txtSystemParameterValue.setVisible(true);
			// The password input type hides the typed characters in the browser.
			txtSystemParameterValue.setType("password");
		}
	}
		
	/**
	 * Returns a new map, separate from the arg field. The SysParam it changes is the same object
	 * it received, so the new value reaches the confirmation page through the sysParam key.
	 */
	public Map<String, Object> getArg()
	{
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("sysParamCat", txtSystemParameterCategory.getValue());
		arg.put("sysParamKey", txtSystemParameterKey.getValue());
		
		SysParam sysParam = (SysParam)this.arg.get("sysParam");
		if(sysParamDataType.equalsIgnoreCase(NUMERIC))
		{
			arg.put("sysParamValue", decimalSystemParameterValue.getValue().toString());
			// BigDecimal.toString keeps the scale, so 5.00 is stored as "5.00", not "5".
			sysParam.setParamValue(decimalSystemParameterValue.getValue().toString());
		}
		else if(sysParamDataType.equalsIgnoreCase(PASSWORD))
		{
			// The real password goes into the SysParam, while the display map gets only masked
			// text; for example "pw1" shows as "***".
			sysParam.setParamValue(txtSystemParameterValue.getValue());
			// only a masked value is passed on for display
			String password = txtSystemParameterValue.getValue().replaceAll("[A-Za-z0-9 ]", "*");
			String passwordsc = password.replaceAll("[$&+,:;=?@#|'<>.-^*()%!]", "*");
			arg.put("sysParamValue", passwordsc);
		}
		else
		{
			arg.put("sysParamValue", txtSystemParameterValue.getValue());
			sysParam.setParamValue(txtSystemParameterValue.getValue());
		}
		
		arg.put("sysParamDesc", txtSystemParameterDescription.getValue());
		arg.put("sysParam", this.arg.get("sysParam"));
		
		arg.put("title", CommonFns.getLabel("lbl.foundation.systemparameter.editconfirmtitle"));
		
		return arg;
	}
	
	
	public void onClick$btnSubmit(Event e)
	{
		if(doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationSystemParameterConfirm"), 
					getArg(), winFoundationSystemParameterEdit);
		}
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSearch(), winFoundationSystemParameterEdit);
	}
}
