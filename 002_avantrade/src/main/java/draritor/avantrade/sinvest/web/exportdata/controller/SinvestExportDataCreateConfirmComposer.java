/*
 * Runs the export chosen on the create page and reports the outcome on the common notification
 * page. doAfterCompose registers this window on the shared MainWinExportData parent. The Confirm
 * button calls doProcess, which reads the argument map built by the create composer's getArgs and
 * passes it to ExportDataEngine.processExportFile. Back returns to the create window that was
 * registered on the same parent.
 */
package draritor.avantrade.sinvest.web.exportdata.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.sinvest.model.engine.ExportDataEngine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class SinvestExportDataCreateConfirmComposer extends CommonComposer
{

	private static final long serialVersionUID = -5371954257054810939L;

	private Window winExportDataConfirm;

	private MainWinExportData parent;
	
	private final static Logger logger = LogManager.getLogger(SinvestExportDataCreateConfirmComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		parent = (MainWinExportData) winExportDataConfirm.getParent();
		parent.setWinConfirm(winExportDataConfirm);
	}

	public ReturnCode doProcess() throws DraritorException, FileNotFoundException, IOException
	{
		ExportDataEngine exportDataEngine = (ExportDataEngine) ContextHelper.getApplicationContext().getBean("exportDataEngine");
		ReturnCode result = null;

		// These keys must match the ones put in the create composer's getArgs, and a renamed key
		// there arrives here as null.
		String fileType = (String) arg.get("fileTypeValue");
		String invManagerIdStr = (String) arg.get("invManagerId");
		String invManagerCode = (String) arg.get("invManagerCode");
		Date beginDate = (Date) arg.get("beginDate");
		Date endDate = (Date) arg.get("endDate");
		UUID invManagerId = null;
		
		// A fresh random trace code is logged and passed to the engine, so that log lines for one
		// export run can be linked.
		String traceCode = UUID.randomUUID().toString();
		logger.info("[{}] [COMPS] invManagerIdStr : {}", traceCode, invManagerIdStr);
		
		// The id is present only for ARIA with a manager chosen, so other file types send a null
		// manager id.
		if(invManagerIdStr!=null)
			invManagerId = UUID.fromString(invManagerIdStr);

		// For any file type other than DIV, these are absent and go to the engine as null.
		UUID productId = (UUID) arg.get("productId");
		Short reinvestType = (Short) arg.get("reinvestType");

		result = exportDataEngine.processExportFile(fileType, beginDate, endDate, invManagerId,invManagerCode,productId, reinvestType, traceCode);
		
		return result;
	}

	public void onClick$btnConfirm(Event e) throws DraritorException, IOException
	{

		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("zul", parent.getCreateZul());
		arg.put("title", CommonFns.getLabel("lbl.sinvest.exportdata.titlenotif"));

		try
		{
			ReturnCode returnCode = doProcess();
			
			// A null return code shows the "empty" message, a non-error code shows success and any
			// other code shows failure.
			if(returnCode==null)
			{
				arg.put("Notification", CommonFns.getLabel("msg.exportdata.create.empty"));
			}
			else if (!returnCode.isError())
			{
				arg.put("Notification", CommonFns.getLabel("msg.exportdata.create.success"));
			}
			else
			{
				arg.put("Notification", CommonFns.getLabel("msg.exportdata.create.failed"));
			}
		}
		catch (FileNotFoundException fne)
		{
			arg.put("Notification", CommonFns.getLabel("msg.exportdata.create.filenotfound"));
		}

		navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), arg, winExportDataConfirm);
	}

	public void onClick$btnBack(Event e)
	{
		// Returns to the window that the create composer's doAfterCompose stored with
		// setWinCreate.
		backTo(parent.getWinCreate(), winExportDataConfirm);
	}

}
