/*
 * Exercises the unit-trust setting generator engine end to end. Each test builds SettingGenerator
 * objects in memory and submits them with a TransactionType. It then reads them back through the
 * engine's list, lookup and product queries. For file templates, it parses the XML the engine
 * wrote to the working folder. The engine is looked up in the application context on every call,
 * so loadConfiguration must have run first. deleteAll removes every generator after each test, so
 * tests share the in-memory database but not its generator rows.
 */
package draritor.avantrade.settinggenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.FileTypeUnitTrust;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.domain.SettingGeneratorProduct;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.foundation.model.engine.SettingGeneratorEngine;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;

/**
 * The setting generator job through SettingGeneratorEngine as its screens call it (no approval),
 * on the shipped schema, seed and working-folder templates (H2 in memory; the working folder under
 * the test's folder): create with products and their file templates, search, edit, delete.
 */
public class SettingGeneratorTest {

	/**
	 * Fixed ids from the seed that the tests pass as custody, product type, product, template and
	 * delimiter. They must match the seeded rows for the lookups and asserted display values to
	 * hold.
	 */
	private static final UUID FIRST_CUSTODY = UUID.fromString("52000000-0000-0000-0000-000000003001");
	private static final UUID EQUITY = UUID.fromString("52000000-0000-0000-0000-000000002001");
	private static final UUID GROWTH = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID DIVIDEND = UUID.fromString("52000000-0000-0000-0000-000000004002");
	private static final UUID STANDARD = UUID.fromString("52000000-0000-0000-0000-000000001011");
	private static final UUID SEMICOLON = UUID.fromString("52000000-0000-0000-0000-000000001023");

	/**
	 * Runs once before any test. The configuration it loads is the context that engine() takes its
	 * bean from.
	 */
	@BeforeClass
	public static void loadConfiguration() {
		ApprovalTestSupport.loadConfiguration();
		// signed in once for the class, without a branch as context
		ApprovalTestSupport.login(ApprovalTestSupport.ADMIN, "admin", null);
	}

	/**
	 * Submits a DELETE for every unit-trust generator, with null as the new value and the
	 * generator itself as the old one, as the delete in productsBelongToOneGenerator does. Without
	 * it, a product held by one test's generator would stay out of the next test's product lists.
	 */
	@After
	public void deleteAll() throws Exception {
		for (SettingGenerator sg : engine().listSettingGenerator(SecurityType.UNIT_TRUST, null, null)) {
			engine().submitSettingGenerator(TransactionType.DELETE_SETTING_GENERATOR, sg, null, sg);
		}
	}

	/**
	 * The bean is looked up by name on each call rather than kept in a field, so it always comes
	 * from the context loaded in loadConfiguration.
	 */
	private static SettingGeneratorEngine engine() {
		return (SettingGeneratorEngine) ContextHelper.getApplicationContext().getBean("FoundationSettingGeneratorEngine");
	}

	/** A generator as FoundationSettingGeneratorCreateConfirmComposer builds it. */
	private static SettingGenerator newGenerator(String name, UUID... productIds) {
		// Each product row gets its own random id and already carries the generator's id, so the
		// rows belong to this generator before it is submitted. The format fields are fixed: csv,
		// the STANDARD template shown as "Standard", header flag 0 and the SEMICOLON delimiter.
		// createWritesTheProductTemplates reads these back from the written file.
		SettingGenerator sg = new SettingGenerator();
		sg.setSettingGeneratorId(UUID.randomUUID());
		sg.setSettingGeneratorName(name);
		sg.setExtention("csv");
		sg.setTemplate(STANDARD);
		sg.setTemplateValue("Standard");
		sg.setHeaderFlag((short) 0);
		sg.setDelimiter(SEMICOLON);
		List<SettingGeneratorProduct> products = new ArrayList<SettingGeneratorProduct>();
		for (UUID productId : productIds) {
			SettingGeneratorProduct sgp = new SettingGeneratorProduct();
			sgp.setSettingGeneratorProductId(UUID.randomUUID());
			sgp.setSettingGeneratorId(sg.getSettingGeneratorId());
			sgp.setProductId(productId);
			products.add(sgp);
		}
		sg.setProducts(products);
		return sg;
	}

	/**
	 * Reduces products to their codes so membership can be checked with contains, e.g. whether
	 * "EQF01" is offered.
	 */
	private static List<String> codes(List<Product> products) {
		List<String> codes = new ArrayList<String>();
		for (Product product : products) {
			codes.add(product.getProductCode());
		}
		return codes;
	}

	@Test
	public void createWritesTheProductTemplates() throws Exception {
		SettingGenerator sg = newGenerator("First custody equity", GROWTH, DIVIDEND);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine().submitSettingGenerator(TransactionType.CREATE_SETTING_GENERATOR, sg, sg, null));
		// Takes the file type value, a template name matching the generator's template value, the
		// product and the security type code. It returns true once a file has been written for
		// that product.
		assertTrue(engine().createTemplateFile(FileTypeUnitTrust.SUBSCRIPTION.getValue(), "Standard", GROWTH, SecurityType.UNIT_TRUST.getCode()));

		// The file name joins the product's code and the file type, here EQF01 (GROWTH) and
		// SUBSCRIPTION. Parsing it shows that the generator's csv extension, semicolon delimiter
		// and header flag 0 were carried into the template.
		File file = ContextHelper.getWorkingDirectory("FileTemplate/EQF01SUBSCRIPTION.xml");
		FileTemplate template = FileUtil.parseTemplate(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
		assertEquals("EQF01SUBSCRIPTION.xml", template.getFileName());
		assertEquals("csv", template.getFileExtension());
		assertEquals(";", template.getDelimiter());
		assertFalse("the generator's header flag (No)", template.isUseHeader());
		assertFalse("a template the working folder lacks writes nothing",
				engine().createTemplateFile(FileTypeUnitTrust.SUBSCRIPTION.getValue(), "Missing", GROWTH, SecurityType.UNIT_TRUST.getCode()));

		// Searching by custody and product type finds the one generator. The result is filled with
		// display values joined from the seed: custody name, product type name, security type code
		// and the delimiter's label.
		List<SettingGenerator> found = engine().listSettingGenerator(SecurityType.UNIT_TRUST, FIRST_CUSTODY, EQUITY);
		assertEquals(1, found.size());
		assertEquals("First Custody Bank", found.get(0).getCustody());
		assertEquals("Equity Fund", found.get(0).getProductType());
		assertEquals(SecurityType.UNIT_TRUST.getCode(), found.get(0).getSecurityTypeValue().intValue());
		assertEquals("Semicolon (;)", found.get(0).getDelimiterValue());
		assertEquals(2, engine().getSettingGeneratorById(sg.getSettingGeneratorId()).getProducts().size());
		// A non-unit-trust type yields null, not an empty list.
		assertNull("only unit trusts have generators", engine().listSettingGenerator(SecurityType.FIXED_INCOME, null, null));
	}

	/**
	 * listProduct's last argument is the generator being edited, or null for a new one. A product
	 * already held by a generator is listed only when that generator is passed.
	 */
	@Test
	public void productsBelongToOneGenerator() throws Exception {
		SettingGenerator sg = newGenerator("Growth only", GROWTH);
		engine().submitSettingGenerator(TransactionType.CREATE_SETTING_GENERATOR, sg, sg, null);
		assertFalse("a held product is not offered to a new generator",
				codes(engine().listProduct(SecurityType.UNIT_TRUST, FIRST_CUSTODY, null, null)).contains("EQF01"));
		assertTrue("but to its own generator",
				codes(engine().listProduct(SecurityType.UNIT_TRUST, FIRST_CUSTODY, null, sg.getSettingGeneratorId())).contains("EQF01"));

		// edit: the dividend fund beside the growth fund (FoundationSettingGeneratorEditConfirmComposer
		// hands the products on without their row ids)
		SettingGenerator edited = engine().getSettingGeneratorById(sg.getSettingGeneratorId());
		edited.setSettingGeneratorName("Growth and dividend");
		// newGenerator is reused only for its product rows, and the blank name is thrown away. The
		// loop clears each row id and points every row at the stored generator, as the edit screen
		// hands them on. The assertions after the update then check the products by count and
		// lookup, not by row id.
		edited.setProducts(newGenerator("", GROWTH, DIVIDEND).getProducts());
		for (SettingGeneratorProduct sgp : edited.getProducts()) {
			sgp.setSettingGeneratorProductId(null);
			sgp.setSettingGeneratorId(sg.getSettingGeneratorId());
		}
		// The edited state goes in as both the new value and the value to save, with sg, the state
		// as created, as the old value.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().submitSettingGenerator(TransactionType.UPDATE_SETTING_GENERATOR, edited, edited, sg));
		SettingGenerator stored = engine().getSettingGeneratorById(sg.getSettingGeneratorId());
		assertEquals("Growth and dividend", stored.getSettingGeneratorName());
		assertEquals("a product kept by the edit stays", 2, stored.getProducts().size());
		// GROWTH now finds this generator, and EQF02 (DIVIDEND), newly held, drops out of the list
		// offered to a new generator.
		assertNotNull(engine().getSettingGeneratorByProductId(GROWTH));
		assertFalse(codes(engine().listProduct(SecurityType.UNIT_TRUST, FIRST_CUSTODY, null, null)).contains("EQF02"));

		// edit: the dividend fund only
		stored.setProducts(newGenerator("", DIVIDEND).getProducts());
		stored.getProducts().get(0).setSettingGeneratorId(sg.getSettingGeneratorId());
		engine().submitSettingGenerator(TransactionType.UPDATE_SETTING_GENERATOR, stored, stored, edited);
		stored = engine().getSettingGeneratorById(sg.getSettingGeneratorId());
		assertEquals(1, stored.getProducts().size());
		assertEquals("EQF02", stored.getProducts().get(0).getProductCode());
		// GROWTH's EQF01 is offered again, so a product removed by an edit is freed.
		assertTrue(codes(engine().listProduct(SecurityType.UNIT_TRUST, FIRST_CUSTODY, null, null)).contains("EQF01"));

		// The delete passes null as the new state and the stored generator as the old one.
		// Afterwards the lookup by id returns null.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_DELETE, engine().submitSettingGenerator(TransactionType.DELETE_SETTING_GENERATOR, stored, null, stored));
		assertNull(engine().getSettingGeneratorById(sg.getSettingGeneratorId()));
		assertTrue("a deleted generator frees its products",
				codes(engine().listProduct(SecurityType.UNIT_TRUST, FIRST_CUSTODY, null, null)).contains("EQF02"));
	}
}
