/*
 * Builds parameters for the dormant user report from one date box and the APPLICATION_TYPE system
 * parameter. The date defaults to today and is the only thing getReportName requires. Each
 * getReportParameter call re-reads the system parameter from the ReferenceLookupEngine bean and
 * passes it as dormant_user next to the formatted date.
 */
package draritor.avantrade.foundation.web.report.administration;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;

public class FoundationDormantUserReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 7564825398128702555L;

	private DateboxRefined dtbDateDormant;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Holds the last APPLICATION_TYPE value that parsed; it starts null and keeps its previous
	 * value when a later read fails.
	 */
	private String dormantUser;

	private static final Logger logger = LogManager
			.getLogger(FoundationDormantUserReportComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dtbDateDormant.setFormat(FormatterUtil.getDateFormat());
		dtbDateDormant.setValue(DateUtil.getDateOnly(new Date()));
	}

	public String getReportName() {
		if (dtbDateDormant.getValue() != null) {
			return ResourceHelper
					.getFoundationResource("report.dormant_user");
		}

		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// Parsing through Short normalises the text, so "007" is sent as "7", while text that
			// is not a whole number within the short range throws NumberFormatException.
			dormantUser = Short.valueOf(referenceLookupEngine.getSysParamById(
					SysParamId.APPLICATION_TYPE).getParamValue()).toString();
		} catch (NumberFormatException e) {
			// Both failures are only logged at debug level, and the map is still built, either
			// without dormant_user or with the value kept from an earlier call.
			logger.debug(e.getMessage());
		} catch (DraritorException e) {
			logger.debug(e.getMessage());
		}
		Map<String, Object> param = new HashMap<String, Object>();
		if (dtbDateDormant.getValue() != null) {
			param.put("p_date_dormant", sdf.format(dtbDateDormant.getValue()));
		}
		if(dormantUser!=null){
			param.put("dormant_user", dormantUser);
		}
		return param;
	}
}
