/*
 * Tests how a customer's dividend reinvest option is changed and approved. A helper builds a
 * change from the customer's current holdings, the maker submits it through the engine, and the
 * checker approves or rejects it from the pending list that toApprove searches. The holdings keep
 * their old shares until approval. Each built change carries every holding's last version date, so
 * a change built before an approval is refused afterwards. The rejection tests read the item back
 * with rejected and either resubmit it through the engine or pass it to the resubmit composer on a
 * window built in code.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.ut.model.domain.InvestmentBalance;
import draritor.avantrade.ut.model.domain.ReinvestSetup;
import draritor.avantrade.ut.model.domain.ReinvestSetupGroup;
import draritor.avantrade.ut.model.engine.UpdateDividendReinvestEngine;
import draritor.avantrade.ut.web.dividendreinvestupdate.controller.MainWinUTUpdateDividendReinvestOptionRejected;
import draritor.avantrade.ut.web.dividendreinvestupdate.controller.UTUpdateDividendReinvestOptionResubmitComposer;
import draritor.avm.domain.AVMApplicationData;

/**
 * The change of a customer's dividend reinvest option with its approval, through
 * UpdateDividendReinvestEngine as the screens call it (the shipped Spring context, mappers, schema and
 * seed on H2 in memory), on the two seeded holdings of PT Maju Bersama.
 */
public class DividendReinvestOptionApprovalTest extends ZkExecutionTestSupport {

	/**
	 * The one customer whose two holdings every test changes. Each test ends with its change
	 * approved or refused, so no pending item is left to block the next test.
	 */
	private static final UUID MAJU = UUID.fromString("52200000-0000-0000-0000-000000000002");

	/**
	 * The engine is looked up by bean name on every call, not cached.
	 */
	private static UpdateDividendReinvestEngine engine() {
		return bean("updateDividendReinvestEngine");
	}

	/** The change as UTUpdateDividendReinvestOptionConfirmComposer builds it: every holding, new shares as fractions. */
	private static ReinvestSetupGroup change(UUID customerId, String name, String reinvested) throws Exception {
		ReinvestSetupGroup group = new ReinvestSetupGroup();
		group.setCustomerUUID(customerId);
		group.setCustomerName(name);
		group.setCustomerCIF(name);
		List<ReinvestSetup> setups = new ArrayList<ReinvestSetup>();
		// Builds one setup per current holding. Each copies the reinvest id, account, product and
		// last version date that the engine returns now, so the change is tied to the version read
		// at this moment.
		for (InvestmentBalance balance : engine().listInvestmentBalance(customerId)) {
			ReinvestSetup setup = new ReinvestSetup();
			setup.setReinvestId(balance.getReinvestId());
			setup.setInvAccountId(balance.getInvAccountId());
			setup.setProductId(balance.getProductId());
			setup.setReinvested(new BigDecimal(reinvested));
			// The cash share is the complement of the reinvested share, so the two always sum to
			// one; for example, "0.7" gives 0.3.
			setup.setCashDividend(BigDecimal.ONE.subtract(new BigDecimal(reinvested)));
			// This version date is what makes a group built before an approval come back as
			// INVALID_DATA_VERSION when it is submitted afterwards.
			setup.setLastVersionDate(balance.getLastVersionDate());
			setups.add(setup);
		}
		group.setReinvestSetups(setups);
		return group;
	}

	/**
	 * Predicate for toApprove and rejected. It matches only a payload that is a group of the given
	 * customer; the instanceof check makes a null or foreign payload false.
	 */
	private static boolean of(Object payload, UUID customerId) {
		return payload instanceof ReinvestSetupGroup && customerId.equals(((ReinvestSetupGroup) payload).getCustomerUUID());
	}

	@Test
	public void changedOnApprovalOnlyFromTheCurrentVersion() throws Exception {
		maker();
		List<InvestmentBalance> holdings = engine().listInvestmentBalance(MAJU);
		assertEquals(2, holdings.size());
		assertEquals("IA34000001", holdings.get(0).getInvAccountNo());
		// Built now, before the approval below, so it carries the version dates of the seeded
		// holdings; it is submitted only after the 0.7 change is approved.
		ReinvestSetupGroup stale = change(MAJU, "PT Maju Bersama", "0.2");
		ReinvestSetupGroup group = change(MAJU, "PT Maju Bersama", "0.7");
		// LOCK_UPDATE shows that the submit puts the change into pending approval and locks it
		// rather than writing the shares.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitReinvestSetups(TransactionType.UPDATE_REINVEST_OPTION, group));
		assertEquals("a second change waits behind the first", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				engine().submitReinvestSetups(TransactionType.UPDATE_REINVEST_OPTION, change(MAJU, "PT Maju Bersama", "0.1")));
		// The first holding still holds its seeded 0.5. compareTo is used because BigDecimal
		// equals would also compare scale.
		assertEquals("nothing changes before the approval", 0, new BigDecimal("0.5").compareTo(engine().listInvestmentBalance(MAJU).get(0).getReinvested()));

		// Approval writes 0.7 reinvested and 0.3 cash to every holding in the group and unlocks
		// it.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
				engine().authorizeReinvestSetups(toApprove(TransactionType.UPDATE_REINVEST_OPTION, p -> of(p, MAJU))));
		for (InvestmentBalance balance : engine().listInvestmentBalance(MAJU)) {
			assertEquals(0, new BigDecimal("0.7").compareTo(balance.getReinvested()));
			assertEquals(0, new BigDecimal("0.3").compareTo(balance.getCashDividend()));
		}
		maker();
		assertEquals("a change read before the approved one is refused", ReturnCode.INVALID_DATA_VERSION,
				engine().submitReinvestSetups(TransactionType.UPDATE_REINVEST_OPTION, stale));
	}

	@Test
	public void rejectedBackToMakerResubmittedThenApproved() throws Exception {
		maker();
		// Sets 0.4 reinvested and 0.6 cash on every holding.
		ReinvestSetupGroup group = change(MAJU, "PT Maju Bersama", "0.4");
		engine().submitReinvestSetups(TransactionType.UPDATE_REINVEST_OPTION, group);
		AVMApplicationData data = toApprove(TransactionType.UPDATE_REINVEST_OPTION, p -> of(p, MAJU));
		// The remark given here is the one read back from the rejected item below.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectReinvestSetups(data, "Half and half", group));

		AVMApplicationData back = rejected(TransactionType.UPDATE_REINVEST_OPTION, p -> of(p, MAJU));
		assertNotNull("the rejected change comes back to its maker", back);
		assertEquals("Half and half", back.getRemarks());
		// The maker edits only the first holding, to 0.5/0.5; the second keeps 0.4/0.6 from the
		// rejected group.
		group.getReinvestSetups().get(0).setReinvested(new BigDecimal("0.5"));
		group.getReinvestSetups().get(0).setCashDividend(new BigDecimal("0.5"));
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine().resubmitReinvestSetups(back, group));
		engine().authorizeReinvestSetups(toApprove(TransactionType.UPDATE_REINVEST_OPTION, p -> of(p, MAJU)));
		// Only the first holding is checked: reading 0.5 rather than 0.4 shows the resubmitted
		// shares replaced the rejected ones.
		assertEquals(0, new BigDecimal("0.5").compareTo(engine().listInvestmentBalance(MAJU).get(0).getReinvested()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void resubmitPageKeepsTheNewSharesOnTheRejectedHolding() throws Exception {
		maker();
		List<InvestmentBalance> holdings = engine().listInvestmentBalance(MAJU);
		// only the second holding was changed, so the rejected change lists that one alone
		ReinvestSetupGroup group = change(MAJU, "PT Maju Bersama", "0.4");
		// Removing index 0 leaves only the second holding, whose reinvest id is compared with
		// holdings.get(1) at the end.
		group.getReinvestSetups().remove(0);
		engine().submitReinvestSetups(TransactionType.UPDATE_REINVEST_OPTION, group);
		engine().rejectReinvestSetups(toApprove(TransactionType.UPDATE_REINVEST_OPTION, p -> of(p, MAJU)), "Too low", group);
		AVMApplicationData back = rejected(TransactionType.UPDATE_REINVEST_OPTION, p -> of(p, MAJU));

		// The finally block resubmits and approves the change whatever happens to the page
		// assertions, so no rejected item is left behind for other tests.
		try {
			// The rejected item reaches the composer through arg under the key AVMData.
			arg.put("AVMData", back);
			Window page = new Window();
			page.setId("winUTUDROResubmit");
			// The window is assembled in code with the component ids the composer looks up when it
			// composes.
			for (String label : new String[] { "lblCustomerCIF", "lblCustomerName", "lblRejector", "lblRejectionNote", "errInvalidValue", "errNoneEdited" }) {
				add(page, new Label(), label);
			}
			Grid grid = add(page, new Grid(), "grdInvestmentSelection");
			Columns columns = add(grid, new Columns(), "colsInvestmentSelection");
			add(columns, new Column(), "colSellingAgent");
			add(columns, new Column(), "colBranchName");
			new MainWinUTUpdateDividendReinvestOptionRejected().appendChild(page);
			UTUpdateDividendReinvestOptionResubmitComposer resubmit = new UTUpdateDividendReinvestOptionResubmitComposer();
			resubmit.doAfterCompose(page);
			// renderAll creates every grid row, and with them the decimal boxes, before getFellow
			// searches for them.
			grid.renderAll();
			((Decimalbox) page.getFellow("dcbReinvested1")).setValue(new BigDecimal("60"));
			((Decimalbox) page.getFellow("dcbCashDividend1")).setValue(new BigDecimal("40"));
			// The boxes were just filled with 60 and 40, which are percentages and not the
			// fractions used in the engine group. The click handler is then called directly with a
			// null event.
			resubmit.onClick$btnResubmit(null);

			// opened records the pages the composer opened. The last one's updateReinvest entry is
			// the list of holdings to resubmit, with the typed 60 as getReinvestedNew.
			List<InvestmentBalance> resubmitted = (List<InvestmentBalance>) opened.get(opened.size() - 1).get("updateReinvest");
			assertEquals(1, resubmitted.size());
			assertEquals("the new shares go to the holding of the rejected change", holdings.get(1).getReinvestId(), resubmitted.get(0).getReinvestId());
			assertEquals(0, new BigDecimal("60").compareTo(resubmitted.get(0).getReinvestedNew()));
		} finally {
			engine().resubmitReinvestSetups(back, group);
			engine().authorizeReinvestSetups(toApprove(TransactionType.UPDATE_REINVEST_OPTION, p -> of(p, MAJU)));
		}
	}
}
