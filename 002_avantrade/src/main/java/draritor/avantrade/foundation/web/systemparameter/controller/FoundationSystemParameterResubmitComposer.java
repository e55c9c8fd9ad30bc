/*
 * Backs the resubmit form for a rejected system-parameter update. doAfterCompose registers the
 * window with the rejected-list parent and reads sysParamDataType to choose the value input: a
 * masked textbox for Password, a decimal box filled from the old value for NUMERIC, otherwise the
 * textbox as the page defines it. On save, doValidate checks the fields. If all pass, getArgs
 * writes the edited value into the SysParam that was passed in and builds the confirmation page's
 * map. Back returns to the rejected list.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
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

public class FoundationSystemParameterResubmitComposer extends CommonComposer {

	private static final long serialVersionUID = -2829882208618839971L;

	private Window winSystemParameterResubmit;
	private AbstractMainWindowRejected parent;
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
	private static final String AVM_DATA = "AVMData";

	private Textbox txtSystemParameterId;
	/**
	 * Set in doAfterCompose from the page arguments; doValidate and getArgs both depend on it
	 * having been set there.
	 */
	private String sysParamDataType;

	private static final String NUMERIC = "NUMERIC";
	private static final String PASSWORD = "Password";

	/**
	 * Runs every check without stopping at the first failure, so all error labels appear together;
	 * returns true only when none failed.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtSystemParameterCategory, errSystemParameterCategoryEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtSystemParameterKey, errSystemParameterKeyEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtSystemParameterValue, errSystemParameterValueEmpty)) {
			flag = false;
		}

		// For NUMERIC, an empty decimal box shows the same value-empty label as the textbox check.
		if (sysParamDataType.equalsIgnoreCase(NUMERIC) && decimalSystemParameterValue.getValue() == null) {
			errSystemParameterValueEmpty.setVisible(true);
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtSystemParameterDescription, errSystemParameterDescriptionEmpty)) {
			flag = false;
		}

		return flag;
	}

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowRejected) this.winSystemParameterResubmit.getParent();
		parent.setWinResubmit(this.winSystemParameterResubmit);

		sysParamDataType = (String) arg.get("sysParamDataType");
		if (sysParamDataType.equalsIgnoreCase(PASSWORD)) {
			txtSystemParameterValue.setVisible(true);
			decimalSystemParameterValue.setVisible(false);
			// For Password, the textbox becomes a password field, so the entry is hidden as it is
			// typed.
			txtSystemParameterValue.setType("password");
		} else if (sysParamDataType.equalsIgnoreCase(NUMERIC)) {
			decimalSystemParameterValue.setVisible(true);
			// The old value is parsed as text; "12.50" becomes 12.50, and text that is not a
			// number throws NumberFormatException, which ends the compose.
			decimalSystemParameterValue.setValue(new BigDecimal(arg.get("sysParamValue").toString()));
			txtSystemParameterValue.setVisible(false);

		}
	}

	/**
	 * Changes the SysParam object received in arg, sets its value from the visible input, and
	 * returns that same object under "sysParam". sysParamValue holds only the display form of the
	 * value.
	 */
	public Map<String, Object> getArgs() {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("sysParamCat", txtSystemParameterCategory.getValue());
        args.put("sysParamKey", txtSystemParameterKey.getValue());
        SysParam sysParam = (SysParam) this.arg.get("sysParam");
        if (sysParamDataType.equalsIgnoreCase(PASSWORD)) {
            // The SysParam gets the plain password, and only the display copy is masked. For
            // example, "p@ss 1" becomes "*@****" and then "******".
            sysParam.setParamValue(txtSystemParameterValue.getValue());
            
            // mask every character of the password for display
            String password = txtSystemParameterValue.getValue().replaceAll("[A-Za-z0-9 ]", "*");
            String passwordsc = password.replaceAll("[^*]", "*");
            
            args.put("sysParamValue", passwordsc);
        } else if (sysParamDataType.equalsIgnoreCase(NUMERIC)) {
            // The map keeps the BigDecimal, and the SysParam gets its text form; 12.50 is stored
            // as "12.50".
            args.put("sysParamValue", decimalSystemParameterValue.getValue());
            sysParam.setParamValue(decimalSystemParameterValue.getValue().toString());
        } else {
            args.put("sysParamValue", txtSystemParameterValue.getValue());
            sysParam.setParamValue(txtSystemParameterValue.getValue());
        }
        args.put("sysParamDesc", txtSystemParameterDescription.getValue());
        args.put("sysParam", this.arg.get("sysParam"));
        args.put("title", CommonFns.getLabel("lbl.foundation.systemparameter.title.resubmitconfirm"));
        args.put("systemParameterId", txtSystemParameterId.getValue());
        // The rejection note, the rejecter and the transaction are passed through unchanged from
        // this page's own arguments.
        args.put("rejectionNote", arg.get("rejectionNote"));
        args.put("rejectBy", arg.get("rejectBy"));
        args.put(AVM_DATA, arg.get(AVM_DATA));
        return args;
    }

	public void onClick$btnSave(final Event e) {
		// The page changes only when validation passes; otherwise the error labels that doValidate
		// set stay visible.
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationSystemParameterResubmitConfirm"),
					getArgs(), winSystemParameterResubmit);
		}
	}

	public void onClick$btnBack(final Event e) {
		backTo(parent.getWinRejectedList(), winSystemParameterResubmit);
	}
}
