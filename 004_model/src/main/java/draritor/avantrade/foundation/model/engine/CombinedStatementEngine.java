package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CombinedStatementDAO;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Loads data for the combined statement, bean "CombinedStatementEngine".
 */
public class CombinedStatementEngine {

	private static final Logger logger = LogManager.getLogger(CombinedStatementEngine.class);
	private static final String DAO_ID = "CombinedStatementDAO";

	/**
	 * Template of the equity file, in the folder named by the uploadfile.cif.folder.template
	 * resource.
	 */
	private static final String EQUITY_TEMPLATE = "EquityTemplate.xml";

	/**
	 * Loads today's equity file, as the equity upload screen stores it: in the dpk.dir.auto.download
	 * working folder, named equity.file.auto.upload, then today's date in the
	 * dpk.file.auto.upload.dateformat pattern (upper-cased), then equity.file.auto.upload.extension.
	 * This month's equity data is cleared first, the file's records are inserted (a record that
	 * does not fit the template is skipped, and the first failing insert fails the load), and the
	 * equity investment summary is rebuilt.
	 */
	public void uploadEquityData() throws DraritorException {
		try {
			String stringDate = new SimpleDateFormat(ResourceHelper.getFoundationResource("dpk.file.auto.upload.dateformat"))
					.format(new Date()).toUpperCase();
			String folder = ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("dpk.dir.auto.download")).getPath();
			File equityFile = new File(folder + "/" + ResourceHelper.getFoundationResource("equity.file.auto.upload") + stringDate
					+ ResourceHelper.getFoundationResource("equity.file.auto.upload.extension"));
			if (!equityFile.isFile()) {
				throw new DraritorException(ReturnCode.FILE_IO_ERROR.getCode(), "Equity file not found: " + equityFile.getPath());
			}

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new File(ContextHelper.getWorkingDirectory(
					ResourceHelper.getFoundationResource("uploadfile.cif.folder.template") + "/" + EQUITY_TEMPLATE).getPath()));
			doc.getDocumentElement().normalize();
			FileTemplate template = FileUtil.parseTemplate(doc);
			List<Object>[] data = FileUtil.readFileAsList(equityFile.getPath(), template);

			CombinedStatementDAO dao = (CombinedStatementDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			dao.cleanEquityData();
			int inserted = dao.insertEquityData(data);
			logger.info("Equity data loaded from " + equityFile.getName() + ": " + inserted + " of " + data.length + " records");
			dao.createEquityInvestmentSummary();
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
