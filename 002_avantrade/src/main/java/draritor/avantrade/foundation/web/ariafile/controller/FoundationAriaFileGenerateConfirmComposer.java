/*
 * Shows the values chosen on the generate form and, on confirm, runs ARIA file generation and
 * moves to the notification page. All input arrives in the inherited arg map filled by the
 * generate composer's getArgs. The keys and types read here must therefore match that map: Date
 * dates, a boolean flag, a short appType, and String manager id and code. The window registers
 * with MainWinAriaFile as the confirm window, and the back button returns to the window the
 * generate composer registered as the create window.
 */
package draritor.avantrade.foundation.web.ariafile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.engine.AriaEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationAriaFileGenerateConfirmComposer extends CommonComposer
{
	private static final long serialVersionUID = 1757788387679763290L;

	private Window winGenerateAriaConfirm;
	
	private MainWinAriaFile parent;
	
	private static final Logger logger = LogManager.getLogger(FoundationAriaFileGenerateConfirmComposer.class);
	
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private Row rowChkCustBal;
	private Checkbox chkCustBal;
	
	private Label lblAriaDateFrom;
	private Label lblAriaDateTo;
	
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		
		parent = 
				(MainWinAriaFile)winGenerateAriaConfirm.getParent();
		parent.setWinConfirm(winGenerateAriaConfirm);
		
		lblAriaDateFrom.setValue(sdf.format((Date)arg.get("ariaDateFrom")));
		lblAriaDateTo.setValue(sdf.format((Date)arg.get("ariaDateTo")));		
		
		boolean isCheckCustBal = (boolean)arg.get("isCheckCustBal");
		
		chkCustBal.setChecked(isCheckCustBal);
		
		appType = (short)arg.get("appType");
		
		// Applies the same visibility rule as the generate form, so the balance row appears on
		// both pages for the same application type.
		if (appType == ApplicationType.CUSTODIAN.getCode())
			rowChkCustBal.setVisible(false);
		else if (appType == ApplicationType.SELLINGAGENT.getCode())
			rowChkCustBal.setVisible(true);
	}

	public void onClick$btnConfirm(Event e) throws DraritorException
	{

		AriaEngine ariaEngine = (AriaEngine)ContextHelper.getApplicationContext().getBean("ariaEngine");
		
		Map<String, Object> args = new HashMap<>();
		// Passes the parent's create page path to the notification page, together with the title
		// and the message.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.ariafile.titlenotif"));
		
		boolean isCheckCustWithNoBal = (boolean)arg.get("isCheckCustBal"); 
		
		UUID invManagerId=null;
		String invManagerCode ="";
		
		// For the placeholder "0", a null id and an empty code go to the engine. Otherwise the id
		// string is parsed as a UUID and the code is taken from the map.
		if(!arg.get("invManagerId").toString().equals("0")) {
			invManagerId = UUID.fromString((String)arg.get("invManagerId"));
			invManagerCode = (String)arg.get("invManagerCode");
		}
		
		ReturnCode returnCode = ariaEngine.generateAriaFile(invManagerId, (Date)arg.get("ariaDateFrom"), 
				(Date)arg.get("ariaDateTo"), isCheckCustWithNoBal, invManagerCode); 
		
		// A null return code gets the fixed empty-result label. Any non-null code, error or not,
		// is turned into text by MessageHelper, and the branches differ only in the debug line.
		if(returnCode == null)
		{
			args.put("Notification", CommonFns.getLabel("msg.ariafile.create.empty"));
			logger.debug("aria file to be generated");
		}
		else if (!returnCode.isError())
		{
			args.put("Notification", MessageHelper.getMessage(returnCode));
			logger.debug("aria file success generated");
		}
		else
		{
			args.put("Notification", MessageHelper.getMessage(returnCode));			
			logger.debug("aria file failed generated"); 
		}
		
		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
				winGenerateAriaConfirm);
	}
	
	public void onClick$btnBack(Event e)
	{
		backTo(parent.getWinCreate(), winGenerateAriaConfirm);
	}
}
