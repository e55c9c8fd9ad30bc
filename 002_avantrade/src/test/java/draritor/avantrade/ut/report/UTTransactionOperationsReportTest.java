/*
 * Checks the reference lists that the transaction and operations report screens fill, read from
 * the lookup engine and the transaction engine. codes() turns product lists into codes in their
 * returned order, so the tests can check both membership and order: active against inactive
 * products, products per investment manager, staged products and selling agents.
 */
package draritor.avantrade.ut.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.TransactionSTG;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

/**
 * The lists that the unit trust transaction and operations report screens fill, through the engines
 * the screens fetch (shipped Spring context, schema and seed on H2 in memory).
 */
public class UTTransactionOperationsReportTest extends ApprovalTestSupport {

	/**
	 * Each test instance looks the engine up once through this field.
	 */
	private final UTReferenceLookupEngine lookup = bean("UTReferenceLookupEngine");

	/**
	 * Keeps the engine's order, which the position checks below depend on.
	 */
	private static List<String> codes(List<Product> products) {
		List<String> codes = new ArrayList<String>();
		for (Product product : products) {
			codes.add(product.getProductCode());
		}
		return codes;
	}

	/** transaction status, forms, booking list, RSP and batch order reports: the active products, by name */
	@Test
	public void transactionReportsListTheActiveProducts() throws Exception {
		List<String> codes = codes(lookup.getProducts());
		// RPTBD1 must be present and come before RPTEQ1 by name, and the inactive RPTMM1 must be
		// left out.
		assertTrue(codes.indexOf("RPTBD1") >= 0 && codes.indexOf("RPTBD1") < codes.indexOf("RPTEQ1"));
		assertFalse(codes.contains("RPTMM1"));
	}

	/** product closure, mass switching and liquidation: closed products too */
	@Test
	public void closureReportsListClosedProductsToo() throws Exception {
		List<String> codes = codes(lookup.getProductsIncludeInactive());
		// With inactive products included, RPTMM1 appears next to the two active ones.
		assertTrue(codes.containsAll(java.util.Arrays.asList("RPTEQ1", "RPTBD1", "RPTMM1")));
	}

	/** NAV list: the products of the chosen investment manager */
	@Test
	public void navListProductsFollowTheInvestmentManager() throws Exception {
		boolean listed = false;
		for (InvestmentManager manager : lookup.getInvestmentManagers()) {
			// |= keeps looping over every manager once IM01 has been seen.
			listed |= "IM01".equals(manager.getInvManagerCode());
		}
		assertTrue(listed);
		InvestmentManager manager = lookup.getInvestmentManagerByCode("IM01");
		List<String> codes = codes(lookup.getProductByInvestmentManager(manager.getInvManagerId()));
		// IM01's products are RPTEQ1 and RPTMM1, inactive one included; RPTBD1 belongs to another
		// manager.
		assertTrue(codes.contains("RPTEQ1") && codes.contains("RPTMM1"));
		assertFalse(codes.contains("RPTBD1"));
	}

	/** the STG batch order reports: the products of the staged transactions, sent by their fund id */
	@Test
	public void stgReportsListTheStagedProducts() throws Exception {
		TransactionEngine engine = bean("UTTransactionEngine");
		List<TransactionSTG> staged = engine.listProductIdSTG();
		// Two staged products, in order: the first's fund id is RPTBD1, and the second's name is
		// the equity fund's.
		assertEquals(2, staged.size());
		assertEquals("RPTBD1", staged.get(0).getMf_id());
		assertEquals("Report Equity Fund", staged.get(1).getProduct_name());
	}

	/** confirmation notice, today's orders, transaction and RSP status: the selling agents, with their codes */
	@Test
	public void confirmationNoticeListsTheSellingAgents() throws Exception {
		List<SellingAgent> agents = lookup.getSellingAgents();
		assertFalse(agents.isEmpty());
		// Every agent needs both a code and a full name for the report lists.
		for (SellingAgent agent : agents) {
			assertNotNull(agent.getSellingAgentCode());
			assertNotNull(agent.getFullName());
		}
	}
}
