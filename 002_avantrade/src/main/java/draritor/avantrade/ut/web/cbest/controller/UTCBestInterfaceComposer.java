/*
 * Builds and downloads a cbest interface file for a chosen instruction type and run date. On
 * compose, the instruction type listbox is filled from a lookup category, with a leading
 * placeholder item that has no code attribute. A download click runs doValidate and then
 * doGenerate. The selected item's code decides which engine list call gathers the data; the engine
 * renders that data as text and writes it to a file. The file is then sent to the browser as XML,
 * or an error label is shown instead.
 */
package draritor.avantrade.ut.web.cbest.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.engine.CBestEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

/**
 * Composer for cbest interface screen.
 * 
 */
public class UTCBestInterfaceComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(UTCBestInterfaceComposer.class);
	/**
	 * Attribute key under which each listbox item stores its lookup code; doGenerate reads the
	 * code back from the selected item under this key.
	 */
	private static final String LISTBOX_ATTRIBUTE_VALUE = "listbox_value";
	/**
	 * Resource key of the pattern used to stamp the generation time into the engine list calls and
	 * into the output file name.
	 */
	private static final String DATE_TIME_FORMAT = "date.format.cbestformat";

	private Window winCbestInterface;

	private DateboxRefined dtbRunDate;
	private Listbox cmbInstructionType;

	private Label errRunDate;
	private Label errInstructionType;
	private Label errFileDownload;

	/**
	 * After compose.
	 * 
	 * @param comp
	 *            the component
	 * @throws Exception
	 *             the exception
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);		
		getLookupCategory();
	}

	/**
	 * Cancel behaves exactly like close.
	 */
	public void onClick$btnCancel(Event e) {
		onClick$btnClose(e);
	}

	/**
	 * Validate fields, then generate and download the file.
	 * 
	 * @param e
	 * @throws FileNotFoundException
	 */
	public void onClick$btnDownload(Event e) throws FileNotFoundException {
	// Nothing is generated unless validation passes. A DraritorException is only logged, so the user
	// sees no message for it.
	if(doValidate()){
		try {
			doGenerate();
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(),ex);
		}
	}
		
	}

	/**
	 * Validate fields.
	 * 
	 * @return validation result
	 */
	public boolean doValidate() {
		boolean flag = true;

		// The error labels are reset first, so a field that now passes does not keep an earlier
		// message. isEmptyDatebox is handed errRunDate, whereas the listbox's label is shown here
		// directly.
		errRunDate.setVisible(false);
		errInstructionType.setVisible(false);

		if (ComponentValidation.isEmptyDatebox(dtbRunDate, errRunDate)) {
			flag = false;
		}
		if (!ComponentValidation.isSelected(cmbInstructionType)) {
			errInstructionType.setVisible(true);
			flag = false;
		}

		return flag;
	}

	/**
	 * Generate data and download file.
	 * 
	 * @throws DraritorException
	 * @throws FileNotFoundException
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private void doGenerate() throws DraritorException, FileNotFoundException {
		// Hidden at the start so the message from an earlier failed download does not linger.
		errFileDownload.setVisible(false);
		
		// Relies on doValidate having confirmed a selection. The placeholder item has no
		// attribute, so toString would throw if it reached this line.
		String code = cmbInstructionType.getSelectedItem().getAttribute(LISTBOX_ATTRIBUTE_VALUE).toString();
		CBestEngine cbestEngine = (CBestEngine) ContextHelper.getApplicationContext().getBean("cbestEngine");
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource(DATE_TIME_FORMAT));
		Object data = null;
		// A single timestamp is taken and reused for the list calls and the file name, so both
		// carry the same value.
		Date now = new Date();
		
		// Each known code steps back from the run date to the nearest earlier business day. For
		// example, a Monday run date gives Sunday, then Saturday, then the Friday before, when
		// weekends are not business days. Any other code leaves data null, and generate receives
		// null.
		if (code.equals("WD")){
			Date settlementDate = DateUtil.getDateMinusDay(dtbRunDate.getValue(), 1);
			while (!businessUtil.isBusinessDay(settlementDate)) {
				settlementDate = DateUtil.getDateMinusDay(settlementDate, 1);
			}
			
			data = cbestEngine.listWithdrawalConfirmation(settlementDate, sdf.format(now));
		}
		else if (code.equals("DC")){
			Date settlementDate = DateUtil.getDateMinusDay(dtbRunDate.getValue(), 1);
			while (!businessUtil.isBusinessDay(settlementDate)) {
				settlementDate = DateUtil.getDateMinusDay(settlementDate, 1);
			}
			
			data = cbestEngine.listDepositConfirmation(settlementDate, sdf.format(now));
		}
		else if (code.equals("RC")){
			Date settlementDate = DateUtil.getDateMinusDay(dtbRunDate.getValue(), 1);
			while (!businessUtil.isBusinessDay(settlementDate)) {
				settlementDate = DateUtil.getDateMinusDay(settlementDate, 1);
			}
			
			data = cbestEngine.listReconcile(settlementDate, sdf.format(now));
		}
		
		// The engine turns the code and data into the file text, which is logged at debug level
		// before being written out.
		String result = cbestEngine.generate(code, data);
		logger.debug("generated file: \n\n"+result+"\n\n");
		File output = cbestEngine.generateCbestFile(result, code, sdf.format(now));
		// When no file comes back, the user sees errFileDownload instead of a download.
		if(output != null){
			Filedownload.save(output, "text/xml");
		}
		else{
			errFileDownload.setVisible(true);
		}
	}
				
	/**
	 * Fill the instruction type listbox from the lookup category.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getLookupCategory() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> details = new ArrayList<LookupDetail>();
		// On a lookup failure the error is logged and a notification window opens, but the method
		// still continues with the empty list, so the listbox ends up holding only the
		// placeholder.
		try {
			details = refEngine.getLookupByCategory(LookupCategory.CBEST_INTERFACE_TYPE);		
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			Map<String, Object> args = new HashMap<String, Object>();		
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(ex.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCbestInterface);
		}
		// The first item is a placeholder with only a label: it has no value and no code
		// attribute.
		Listitem item = new Listitem();
		item.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		item.setParent(cmbInstructionType);
		for (LookupDetail detail : details) {
			item = new Listitem();
			// The lookup code goes into the attribute for doGenerate, the detail id becomes the
			// item value, and the lookup value is the visible label.
			item.setAttribute(LISTBOX_ATTRIBUTE_VALUE, detail.getLookupCode());
			item.setValue(detail.getLookupDtlId());
			item.setLabel(detail.getLookupValue());
			item.setParent(cmbInstructionType);
		}		
	}
}
