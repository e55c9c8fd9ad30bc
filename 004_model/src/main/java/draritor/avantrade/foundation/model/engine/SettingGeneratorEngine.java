/*
 * Builds per-product XML file templates, and passes setting generator lookups and create, update
 * and delete requests through to a SettingGeneratorDAO bean. Each DAO is fetched from the
 * application context by name on every call, and DAO exceptions other than DraritorException are
 * generally logged and wrapped with the ERROR_MANAGER code. The two template methods parse a
 * template under CustodyTemplate, overwrite the text of child elements at fixed positions with
 * product or setting generator values, and write the indented result under FileTemplate. The
 * output is named by product code plus the fileTemplate suffix. submitSettingGenerator stamps
 * audit fields and then routes to the insert, update or delete method by transaction type.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.dao.SettingGeneratorDAO;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.SettingGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SettingGeneratorEngine extends CommonEngine {
	private static final Logger logger = LogManager
			.getLogger(SettingGeneratorEngine.class);
	/**
	 * Reassigned from the application context by insert, update and delete before each use, so no
	 * call depends on a value left by an earlier one.
	 */
	SettingGeneratorDAO settingGeneratorDAO;
	/**
	 * Set by both template methods just before the delimiter lookup, and read only there.
	 */
	ReferenceLookupDAO referenceLookupDao;
	/**
	 * Bean name used for every SettingGeneratorDAO lookup in this class.
	 */
	private static final String DAO_ID = "FoundationSettingGeneratorDAO";
	/**
	 * Module label passed to ReturnCode.mapReturnCodeMessage for the insert, update and delete
	 * messages.
	 */
	private static final String MODULE_NAME = "Setting Generator";

	/**
	 * Fills the template from the Product record's own fs fields rather than from a
	 * SettingGenerator. It returns false on parse, I/O or transform failure, while a
	 * DraritorException from the product lookup is thrown. Unlike createTemplateFile, it does not
	 * check that the product or template exists, and it does not delete an earlier output first.
	 */
	public boolean createUTTemplateFile(String fileTemplate, String template,
			UUID productId) throws DraritorException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory
				.newInstance();
		// For example, fileTemplate "A" and template "B" resolve to CustodyTemplate/templateAB.xml
		// in the working directory.
		String templateLocation = ContextHelper.getWorkingDirectory(
				"CustodyTemplate/template" + fileTemplate + template + ".xml")
				.getPath();
		try {
			referenceLookupDao = (ReferenceLookupDAO) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupDAO");
			// The product must be non-null, since its fields are read below without a check.
			Product product = getUTProduct(productId);
			String path = templateLocation;

			// do not resolve external entities from the template
			docFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			docFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			docFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(path);
			// getFirstChild is taken as the root element, so the template must start directly with
			// its root element, with no comment or processing instruction before it.
			Node rootNode = doc.getFirstChild();
			NodeList templateChild = rootNode.getChildNodes();
			// Index i counts every child node, text nodes included. With whitespace text between
			// elements, i=1 is the first element, 3 the second, 5 the third and 15 the eighth.
			// Changing the template's layout therefore shifts which fields get filled.
			for (int i = 0; i < templateChild.getLength(); i++) {
				Node temp = templateChild.item(i);
				if (temp.getNodeType() == Node.ELEMENT_NODE) {
					NodeList childNodes = temp.getChildNodes();

					// Every child of the matched element, usually its single text node, receives
					// the same value.
					for (int j = 0; j < childNodes.getLength(); j++) {
						Node childNode = childNodes.item(j);
						// Writes the output file name into the template. For example, product code
						// "P01" and fileTemplate "A" give P01A.xml, which matches the file written
						// below.
						if (i == 1) {
							childNode.setTextContent(product.getProductCode()
									+ fileTemplate + ".xml");
						}
						if (i == 3) {
							childNode
									.setTextContent(product.getFsExtention());
						}
						if (i == 5) {
							// The product stores the delimiter as a lookup id, and the lookup's
							// value is what goes into the template.
							String stringDelimiter = referenceLookupDao
									.getLookupById(product.getFsDelimiter())
									.getLookupValue();
							childNode.setTextContent(stringDelimiter);
						}
						if (i == 15) {
							// The flag is compared by BooleanStatus description, so any value
							// whose description differs from Yes's description writes false.
							if (BooleanStatus.fromInt(
									product.getFsHeaderFlag().shortValue())
									.getDescription()
									.equals(BooleanStatus.Yes.getDescription()))
								childNode.setTextContent("true");
							else
								childNode.setTextContent("false");
						}
					}
				}
			}
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Serialises to a string first so that the same text can be both written to disk and
			// debug-logged.
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);

			String xmlString = result.getWriter().toString();
			// Overwrites any existing file of that name, and FileWriter encodes with the platform
			// default charset.
			FileWriter fstream = new FileWriter(
					ContextHelper.getWorkingDirectory(
							"FileTemplate/" + product.getProductCode()
									+ fileTemplate + ".xml").getPath());
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(xmlString);
			logger.debug(xmlString);
			// Close the output stream
			out.close();
			return true;
		} catch (ParserConfigurationException e) {
			// Each failure here is logged by message only, without the stack trace, and reported
			// as false.
			logger.error(e.getMessage());
			return false;
		} catch (SAXException se) {
			logger.error(se.getMessage());
			return false;
		} catch (IOException Ie) {
			logger.error(Ie.getMessage());
			return false;
		} catch (TransformerFactoryConfigurationError tfe) {
			logger.error(tfe.getMessage());
			return false;
		} catch (TransformerConfigurationException tce) {
			logger.error(tce.getMessage());
			return false;
		} catch (TransformerException te) {
			logger.error(te.getMessage());
			return false;
		}

	}

	/**
	 * DraritorException from the DAO passes through unchanged; any other exception is logged and
	 * wrapped with the ERROR_MANAGER code.
	 */
	public List<Product> getUTProducts() throws DraritorException {
		// Stays null only if the DAO itself returns null.
		List<Product> lstProduct = null;

		try {
			SettingGeneratorDAO dao = (SettingGeneratorDAO) ContextHelper
					.getApplicationContext().getBean(DAO_ID);
			lstProduct = dao.getUTProducts();
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return lstProduct;
	}

	/**
	 * Returns whatever the DAO gives for the id. createTemplateFile treats a null result as a
	 * missing product, and exceptions are handled as in getUTProducts.
	 */
	public Product getUTProduct(UUID productId) throws DraritorException {
		Product product = null;
		try {
			SettingGeneratorDAO dao = (SettingGeneratorDAO) ContextHelper
					.getApplicationContext().getBean(DAO_ID);
			product = dao.getUTProduct(productId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return product;
	}

	/**
	 * Looks up the setting generator tied to a product. createTemplateFile reads its extension,
	 * delimiter and header flag.
	 */
	public SettingGenerator getSettingGeneratorByProductId(UUID productId)
			throws DraritorException {
		SettingGenerator sg = null;
		try {
			SettingGeneratorDAO dao = (SettingGeneratorDAO) ContextHelper
					.getApplicationContext().getBean(DAO_ID);
			sg = dao.getSettingGeneratorProductByProductId(productId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return sg;
	}

	/**
	 * Only UNIT_TRUST queries the DAO, filtered by custody, product type and setting generator.
	 * Any other security type returns null without error.
	 */
	public List<Product> listProduct(SecurityType securityType, UUID custodyId,
			UUID productTypeId, UUID settingGeneratorId) throws DraritorException {

		List<Product> lstProduct = null;
		try {
			SettingGeneratorDAO dao = (SettingGeneratorDAO) ContextHelper
					.getApplicationContext().getBean(DAO_ID);
			if (securityType == SecurityType.UNIT_TRUST)
				lstProduct = dao.getUTProducts(custodyId, productTypeId,
						settingGeneratorId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return lstProduct;
	}

	/**
	 * Only UNIT_TRUST is queried; other types return null. This method has no separate
	 * DraritorException clause, so a DraritorException from the DAO is rewrapped with the ERROR_MANAGER
	 * code.
	 */
	public List<SettingGenerator> listSettingGenerator(
			SecurityType securityType, UUID custodyId, UUID productTypeId)
			throws DraritorException {

		List<SettingGenerator> lstSettingGenerator = null;
		try {
			SettingGeneratorDAO dao = (SettingGeneratorDAO) ContextHelper
					.getApplicationContext().getBean(DAO_ID);
			if (securityType == SecurityType.UNIT_TRUST)
				lstSettingGenerator = dao.getUTSettingGenerator(custodyId,
						productTypeId);

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return lstSettingGenerator;
	}

	/**
	 * Fetches by the setting generator's own id, unlike getSettingGeneratorByProductId, which keys
	 * on the product.
	 */
	public SettingGenerator getSettingGeneratorById(UUID settingGeneratorId)
			throws DraritorException {
		SettingGenerator sg = null;

		try {
			SettingGeneratorDAO dao = (SettingGeneratorDAO) ContextHelper
					.getApplicationContext().getBean(DAO_ID);
			sg = dao.getSettingGeneratorProductById(settingGeneratorId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return sg;
	}

	/**
	 * securityType is a numeric code compared with SecurityType.UNIT_TRUST.getCode(), and any
	 * other code leaves the product null and returns false. Field values come from the product's
	 * SettingGenerator instead of the Product.
	 */
	public boolean createTemplateFile(String fileTemplate, String template,
			UUID productId, int securityType) throws DraritorException {

		DocumentBuilderFactory docFactory = DocumentBuilderFactory
				.newInstance();
		// templateFile and templateLocation resolve the same file. The File is used for the
		// existence check and the path string for parsing.
		File templateFile = ContextHelper
				.getWorkingDirectory("CustodyTemplate/template" + fileTemplate
						+ template + ".xml");
		String templateLocation = ContextHelper.getWorkingDirectory(
				"CustodyTemplate/template" + fileTemplate + template + ".xml")
				.getPath();
		logger.info("use template : " + templateLocation);
		try {
			referenceLookupDao = (ReferenceLookupDAO) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupDAO");

			Product product = null;
			if (securityType == SecurityType.UNIT_TRUST.getCode())
				product = getUTProduct(productId);
			if (product == null)
				return false;

			// Any earlier output for this product is deleted before the template check, so a
			// missing template returns false and leaves no output file behind.
			File f = ContextHelper.getWorkingDirectory("FileTemplate/"
					+ product.getProductCode() + fileTemplate + ".xml");
			if (f.exists())
				f.delete();

			if (!templateFile.exists())
				return false;

			// The product must have a setting generator, since its fields are read below without a
			// check.
			SettingGenerator setGen = getSettingGeneratorByProductId(productId);
			String path = templateLocation;

			// do not resolve external entities from the template
			docFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			docFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			docFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(path);
			Node rootNode = doc.getFirstChild();
			NodeList templateChild = rootNode.getChildNodes();
			// Uses the same fixed positions as createUTTemplateFile: 1 for the output file name, 3
			// for the extension, 5 for the delimiter and 15 for the header flag.
			for (int i = 0; i < templateChild.getLength(); i++) {
				Node temp = templateChild.item(i);
				if (temp.getNodeType() == Node.ELEMENT_NODE) {
					NodeList childNodes = temp.getChildNodes();

					for (int j = 0; j < childNodes.getLength(); j++) {
						Node childNode = childNodes.item(j);
						if (i == 1) {
							childNode.setTextContent(product.getProductCode()
									+ fileTemplate + ".xml");
						}
						if (i == 3) {
							childNode.setTextContent(setGen.getExtention());
						}
						if (i == 5) {
							// The delimiter id is resolved to its lookup value, as in
							// createUTTemplateFile.
							String stringDelimiter = referenceLookupDao
									.getLookupById(setGen.getDelimiter())
									.getLookupValue();
							childNode.setTextContent(stringDelimiter);
						}
						if (i == 15) {
							if (BooleanStatus
									.fromInt(setGen.getHeaderFlag().shortValue())
									.getDescription()
									.equals(BooleanStatus.Yes.getDescription()))
								childNode.setTextContent("true");
							else
								childNode.setTextContent("false");
						}
					}
				}
			}
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);

			String xmlString = result.getWriter().toString();
			FileWriter fstream = new FileWriter(
					ContextHelper.getWorkingDirectory(
							"FileTemplate/" + product.getProductCode()
									+ fileTemplate + ".xml").getPath());
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(xmlString);
			logger.debug(xmlString);
			// Close the output stream
			out.close();
			return true;
		} catch (ParserConfigurationException e) {
			// Unlike createUTTemplateFile, these handlers log the full stack trace before
			// returning false.
			logger.error(e.getMessage(), e);
			return false;
		} catch (SAXException se) {
			logger.error(se.getMessage(), se);
			return false;
		} catch (IOException Ie) {
			logger.error(Ie.getMessage(), Ie);
			return false;
		} catch (TransformerFactoryConfigurationError tfe) {
			logger.error(tfe.getMessage(), tfe);
			return false;
		} catch (TransformerConfigurationException tce) {
			logger.error(tce.getMessage(), tce);
			return false;
		} catch (TransformerException te) {
			logger.error(te.getMessage(), te);
			return false;
		}
	}

	/**
	 * settingGenerator receives the audit stamps and is the object inserted or updated. Delete
	 * instead passes prevSettingGenerator, which receives no stamps here.
	 */
	public ReturnCode submitSettingGenerator(TransactionType trxType,
			SettingGenerator settingGenerator,
			SettingGenerator newSettingGenerator,
			SettingGenerator prevSettingGenerator) throws DraritorException {
		// Updated and approved audit fields are stamped for every transaction type, while created
		// fields are set only on create.
		setLastUpdatedBy(settingGenerator);
		setLastUpdatedDate(settingGenerator);
		setLastApprovedBy(settingGenerator);
		setLastApprovedDate(settingGenerator);

		if (trxType.equals(TransactionType.CREATE_SETTING_GENERATOR)) {
			setCreatedBy(settingGenerator);
			setCreatedDate(settingGenerator);
		} else if (trxType.equals(TransactionType.UPDATE_SETTING_GENERATOR)
				|| trxType.equals(TransactionType.DELETE_SETTING_GENERATOR)) {
		}

		try {
			// result starts as AVM_NO_WORKFLOW, so the dispatch below always runs. A transaction
			// type other than create, update or delete returns AVM_NO_WORKFLOW unchanged.
			ReturnCode result = ReturnCode.AVM_NO_WORKFLOW;

			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				// The version date is stamped before the DAO write so that it is stored with the
				// row.
				setLastVersionDate(settingGenerator);
				if (trxType.equals(TransactionType.CREATE_SETTING_GENERATOR)) {
					result = insertSettingGenerator(settingGenerator);
				} else if (trxType
						.equals(TransactionType.UPDATE_SETTING_GENERATOR)) {
					result = updateSettingGenerator(settingGenerator);
				} else if (trxType
						.equals(TransactionType.DELETE_SETTING_GENERATOR)) {
					result = deleteSettingGenerator(prevSettingGenerator);
				}
			}

			else if (!result.isError()) {
			}

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * A positive DAO row count maps to DATA_SUCCESSFULLY_INSERT, and zero or negative maps to
	 * DATA_FAILED_INSERT. Each message is built from MODULE_NAME and the generator's name.
	 */
	public ReturnCode insertSettingGenerator(SettingGenerator settingGenerator)
			throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.debug("insertSettingGenerator : " + settingGenerator);
			settingGeneratorDAO = (SettingGeneratorDAO) ContextHelper
					.getApplicationContext().getBean(DAO_ID);
			int result = settingGeneratorDAO
					.insertSettingGenerator(settingGenerator);
			if (result > 0) {
				returnCode = ReturnCode.mapReturnCodeMessage(
						ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME,
						settingGenerator.getSettingGeneratorName());
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(
						ReturnCode.DATA_FAILED_INSERT, MODULE_NAME,
						settingGenerator.getSettingGeneratorName());
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}

	/**
	 * Follows the insert pattern: a count above zero yields DATA_SUCCESSFULLY_UPDATE, otherwise
	 * DATA_FAILED_UPDATE.
	 */
	public ReturnCode updateSettingGenerator(SettingGenerator settingGenerator)
			throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("update setting generator");
			settingGeneratorDAO = (SettingGeneratorDAO) ContextHelper
					.getApplicationContext().getBean(DAO_ID);
			long result = settingGeneratorDAO
					.updateSettingGenerator(settingGenerator);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME,
					settingGenerator.getSettingGeneratorName())
					: ReturnCode.mapReturnCodeMessage(
							ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME,
							settingGenerator.getSettingGeneratorName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}

	/**
	 * The name in the message comes from the object passed in, so a delete from
	 * submitSettingGenerator reports prevSettingGenerator's name.
	 */
	public ReturnCode deleteSettingGenerator(SettingGenerator settingGenerator)
			throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("delete setting generator");
			settingGeneratorDAO = (SettingGeneratorDAO) ContextHelper
					.getApplicationContext().getBean(DAO_ID);
			long result = settingGeneratorDAO
					.deleteSettingGenerator(settingGenerator);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_DELETE, MODULE_NAME,
					settingGenerator.getSettingGeneratorName())
					: ReturnCode.mapReturnCodeMessage(
							ReturnCode.DATA_FAILED_DELETE, MODULE_NAME,
							settingGenerator.getSettingGeneratorName());

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}
}
