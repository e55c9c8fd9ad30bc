/*
 * Reads a customer's investment accounts with their IFUA mappings through
 * InvestmentAccountMappingEngine, changes some, and saves the whole list back. It also checks
 * whether an IFUA is already used by accounts outside a given set. The helpers turn the rows into
 * account ids or pick one row by account number.
 */
package draritor.avantrade.sinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.engine.InvestmentAccountMappingEngine;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The investment account ↔ IFUA mappings of a customer, through InvestmentAccountMappingEngine as the
 * S-INVEST mapping search, edit and confirm pages call it, on the shipped schema and seed.
 */
public class InvestmentAccountMappingTest extends ApprovalTestSupport {

	/**
	 * Seed customer ids whose accounts the tests read.
	 */
	private static final UUID BUDI = UUID.fromString("52200000-0000-0000-0000-000000000001");
	private static final UUID MAJU = UUID.fromString("52200000-0000-0000-0000-000000000002");

	private static InvestmentAccountMappingEngine engine() {
		return bean("investmentAccountMappingEngine");
	}

	/**
	 * The taken check receives these account ids as the accounts to leave out.
	 */
	private static List<UUID> ids(List<InvestmentAccountMapping> rows) {
		List<UUID> ids = new ArrayList<UUID>();
		for (InvestmentAccountMapping row : rows) {
			ids.add(row.getInvAccountId());
		}
		return ids;
	}

	/**
	 * Returns null when no row has the number, so a wrong number fails the test with a
	 * NullPointerException.
	 */
	private static InvestmentAccountMapping byNo(List<InvestmentAccountMapping> rows, String no) {
		for (InvestmentAccountMapping row : rows) {
			if (no.equals(row.getInvAccountNo())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void unmappedAccountsGetTheirIfuaAndMappedOnesChange() throws Exception {
		// One unmapped and one mapped account are edited, then the whole list is saved in one
		// insertInvAccountMapping call. The unmapped account gains a mapping with client code
		// 100101, and the mapped one is updated under its existing mapping id.
		maker();
		List<InvestmentAccountMapping> rows = engine().getInvestmentAccountMapping(BUDI);
		assertEquals("SA001100101F0001", byNo(rows, "INV0000100101").getInvFundUnitAccount());
		InvestmentAccountMapping unmapped = byNo(rows, "FI-1001-01");
		assertNull("an account without a mapping comes with none", unmapped.getMappingId());
		unmapped.setInvFundUnitAccount("SA001100101F0009");
		byNo(rows, "IA726001").setInvFundUnitAccount("SA001100101F0008");

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine().insertInvAccountMapping(rows));

		List<InvestmentAccountMapping> saved = engine().getInvestmentAccountMapping(BUDI);
		assertEquals("SA001100101F0009", byNo(saved, "FI-1001-01").getInvFundUnitAccount());
		assertEquals("100101", byNo(saved, "FI-1001-01").getClientCode());
		assertEquals("updated in place", byNo(rows, "IA726001").getMappingId(), byNo(saved, "IA726001").getMappingId());
		assertEquals("SA001100101F0008", byNo(saved, "IA726001").getInvFundUnitAccount());
	}

	/**
	 * The count is of mappings using the IFUA whose account is not among the given ids. It is 1
	 * against the first customer's accounts, 0 against the owning customer's own accounts, and 0
	 * for an IFUA used nowhere.
	 */
	@Test
	public void anIfuaOfAnotherCustomersAccountCountsAsTaken() throws Exception {
		List<InvestmentAccountMapping> budi = engine().getInvestmentAccountMapping(BUDI);
		List<InvestmentAccountMapping> maju = engine().getInvestmentAccountMapping(MAJU);
		assertEquals("taken by PT Maju Bersama", 1, engine().getInvAccountMappingByInvFundUnitAccount("SA0011MAJU01F001", ids(budi)));
		assertEquals("its own accounts' mappings don't count", 0,
				engine().getInvAccountMappingByInvFundUnitAccount("SA0011MAJU01F001", ids(maju)));
		assertTrue(engine().getInvAccountMappingByInvFundUnitAccount("SA009999999X0001", ids(budi)) == 0);
	}
}
