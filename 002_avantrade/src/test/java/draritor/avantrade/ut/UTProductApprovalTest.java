package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.Test;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.A;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeStructureDateRange;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.web.product.controller.MainWinUTProductRejected;
import draritor.avantrade.ut.web.product.controller.MainWinUTProductSearch;
import draritor.avantrade.ut.web.product.controller.UTProductFeeStructurePopupComposer;
import draritor.avantrade.ut.web.product.controller.UTProductRejectedComposer;
import draritor.avantrade.ut.web.product.controller.UTProductTabDeleteComposer;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.util.Serialization;

/**
 * The unit trust product jobs with their approval, through ProductEngine as the screens
 * call it and the delete page's composer, on the shipped Spring context, schema and seed (H2 in memory).
 */
public class UTProductApprovalTest extends ZkExecutionTestSupport {

	private static final UUID EQUITY_FUND = UUID.fromString("52000000-0000-0000-0000-000000002001");
	private static final UUID MANDIRI_AM = UUID.fromString("73200000-0000-0000-0000-000000000001");
	/** Batavia Money Market Fund (BPAMM), which has orders */
	private static final UUID BATAVIA_MM = UUID.fromString("73400000-0000-0000-0000-000000000003");

	private static Predicate<Object> product(String code) {
		return p -> p instanceof Product && code.equals(((Product) p).getProductCode());
	}

	/** As UTProductTabCreateConfirmComposer builds it: every tab's children and a fresh id. */
	private static Product newProduct(String code, String name) throws Exception {
		Product p = new Product();
		p.setProductId(UUID.randomUUID());
		p.setProductCode(code);
		p.setProductName(name);
		p.setProductType(EQUITY_FUND);
		p.setInvManagerId(MANDIRI_AM);
		p.setCurrency("IDR");
		p.setActiveStatus(BooleanStatus.Yes.getCode());
		p.setSyariahFlag((short) 0);
		p.setLaunchDate(DateUtil.getDateOnly(new Date()));
		p.setMinSubscriptionAmount(new BigDecimal("100000"));
		p.setMaxUnitPctg(new BigDecimal("0.75"));
		p.setDeleteStatus(BooleanStatus.No.getCode());
		FeeTier tier = new FeeTier();
		tier.setFeeTierId(UUID.randomUUID());
		tier.setFeeType((short) 1);
		tier.setFeeRate(new BigDecimal("0.01"));
		tier.setSeq(1L);
		FeeStructure fee = new FeeStructure();
		fee.setFeeStructureId(UUID.randomUUID());
		fee.setFeeStructureName("Standard");
		fee.setEffectiveDate(DateUtil.getDateOnly(new Date()));
		fee.setFeeTiers(new ArrayList<FeeTier>(Arrays.asList(tier)));
		p.setFeeStructures(new ArrayList<FeeStructure>(Arrays.asList(fee)));
		CutOff cutOff = new CutOff();
		cutOff.setCutOffId(UUID.randomUUID());
		cutOff.setCutOffType(CutOffType.CutOffRedemption.getCode());
		cutOff.setCutOffDate(DateUtil.getDateOnly(new Date()));
		p.setCutOffs(new ArrayList<CutOff>(Arrays.asList(cutOff)));
		ProductQuota nation = new ProductQuota();
		nation.setProductQuotaId(UUID.randomUUID());
		nation.setQuotaLevel((short) 0);
		nation.setSubsQuotaAmount(new BigDecimal("5000000"));
		p.setProductQuotas(new ArrayList<ProductQuota>(Arrays.asList(nation)));
		DistributionBranch branch = new DistributionBranch();
		branch.setBranchId(HEAD_OFFICE);
		branch.setSeq(1L);
		p.setDistributionBranches(new ArrayList<DistributionBranch>(Arrays.asList(branch)));
		CashAccount account = new CashAccount();
		account.setAccountNo("1234567890");
		account.setAccountName(name);
		p.setCashAccounts(new ArrayList<CashAccount>(Arrays.asList(account)));
		LookupDetail regular = new LookupDetail();
		regular.setLookupDtlId(UUID.fromString("52400000-0000-0000-0003-000000000013"));
		p.setCustomerSegments(new ArrayList<LookupDetail>(Arrays.asList(regular)));
		return p;
	}

	/**
	 * A new fund waits for the checker and is stored with every tab's rows once approved; a second
	 * fund of its code is refused; a change rejected by the checker comes back to the maker, who
	 * resubmits it, and the approved change shows in the search by type, manager and status.
	 */
	@Test
	public void createdThenChangedAfterRejection() throws Exception {
		maker();
		ProductEngine engine = bean("utProductEngine");
		Product fund = newProduct("BALF01", "Balanced Fund");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine.submitProduct(TransactionType.CREATE_UT_PRODUCT, fund, fund, null));
		assertNull(engine.loadProductDetail(fund.getProductId()));
		assertFalse(engine.authorizeProduct(toApprove(TransactionType.CREATE_UT_PRODUCT, product("BALF01"))).isError());

		maker();
		Product stored = engine.loadProductDetail(fund.getProductId());
		assertEquals(1, stored.getFeeStructures().get(0).getFeeTiers().size());
		assertEquals(new BigDecimal("0.75"), stored.getMaxUnitPctg().stripTrailingZeros());
		assertEquals(1, stored.getCutOffs().size());
		assertEquals(1, engine.searchProductQuotaByProductIdAndQuotaLevel(fund.getProductId(), (short) 0).size());
		assertEquals("HQ", stored.getDistributionBranches().get(0).getBranchCode());
		assertEquals("1234567890", stored.getCashAccounts().get(0).getAccountNo());
		assertEquals(1, stored.getCustomerSegments().size());
		Product twice = newProduct("balf01", "Balanced Again");
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS, engine.submitProduct(TransactionType.CREATE_UT_PRODUCT, twice, twice, null));

		stored.setProductName("Balanced Growth Fund");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine.submitProduct(TransactionType.UPDATE_UT_PRODUCT, stored, stored, null));
		AVMApplicationData pending = toApprove(TransactionType.UPDATE_UT_PRODUCT, product("BALF01"));
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine.rejectProduct(pending, "Name too long",
				(Product) Serialization.deserializedObject(pending.getSerializedData())));

		AVMApplicationData back = rejected(TransactionType.UPDATE_UT_PRODUCT, product("BALF01"));
		assertEquals("Name too long", back.getRemarks());
		Product again = (Product) Serialization.deserializedObject(back.getSerializedData());
		again.setProductName("Balanced Plus");
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine.resubmitProduct(back, again));
		assertFalse(engine.authorizeProduct(toApprove(TransactionType.UPDATE_UT_PRODUCT, product("BALF01"))).isError());

		maker();
		assertEquals("Balanced Plus", engine.searchUTProduct("BALF", null, EQUITY_FUND, MANDIRI_AM, "-1", 0, 10).get(0).getProductName());
		assertEquals(1, engine.selectCountProductForPage("BALF", null, EQUITY_FUND, MANDIRI_AM, "-1"));
		assertEquals(0, engine.selectCountProductForPage("BALF", null, null, null, "0"));
	}

	/**
	 * Admin holds UT_PRODUCT_DELETE, the function of the search's Delete. Confirm on the delete page refuses
	 * a fund with orders with the reason, and submits a fund without orders, the notify page saying so; the checker's
	 * approval takes it out of the search.
	 */
	@Test
	public void deletedWithApproval() throws Exception {
		assertTrue(((CredentialManager) ContextHelper.getBean("CredentialManager")).getCredentialPrivileges(ADMIN, HEAD_OFFICE)
				.contains("UT_PRODUCT_DELETE"));
		Labels.register(locale -> locale == null ? new File("src/main/webapp/WEB-INF/zk-label.properties").toURI().toURL() : null);
		ProductEngine engine = bean("utProductEngine");
		Product fund = newProduct("DELF01", "Delete Fund");
		engine.submitProduct(TransactionType.CREATE_UT_PRODUCT, fund, fund, null);
		engine.authorizeProduct(toApprove(TransactionType.CREATE_UT_PRODUCT, product("DELF01")));

		maker();
		assertEquals("The deletion was not submitted: Product Batavia Money Market Fund Transaction: Data still referenced.",
				confirmDelete(BATAVIA_MM, "Batavia Money Market Fund").getValue());
		confirmDelete(fund.getProductId(), "Delete Fund");
		assertEquals("Product Delete Fund: Deletion submitted for approval.", opened.get(0).get("Notification"));
		assertFalse(engine.authorizeProduct(toApprove(TransactionType.DELETE_UT_PRODUCT, product("DELF01"))).isError());
		maker();
		assertEquals(0, engine.selectCountProductForPage("DELF01", null, null, null, null));
	}

	/** Confirm on the product's delete page, composed with the delete composer that MainWinUTProductSearch hands on. */
	private Label confirmDelete(UUID productId, String name) throws Exception {
		arg.put("productId", productId);
		arg.put("productName", name);
		MainWinUTProductSearch main = new MainWinUTProductSearch();
		Window page = page("ut/product/utProductTabConfirm.zul");
		main.appendChild(page);
		UTProductTabDeleteComposer composer = (UTProductTabDeleteComposer) Class.forName(main.getConfirmDeleteComposer()).newInstance();
		composer.doAfterCompose(page);
		composer.onClick$btnConfirm(null);
		return (Label) page.getFellow("errCommonError");
	}

	/** The resubmit page of a rejected change opens with the fund cash account's name, not its number. */
	@Test
	public void rejectedChangeOpensWithFundCashAccountName() throws Exception {
		ProductEngine engine = bean("utProductEngine");
		Product fund = engine.loadProductDetail(BATAVIA_MM);
		engine.submitProduct(TransactionType.UPDATE_UT_PRODUCT, fund, fund, null);
		AVMApplicationData pending = toApprove(TransactionType.UPDATE_UT_PRODUCT, product("BPAMM"));
		engine.rejectProduct(pending, "Check", (Product) Serialization.deserializedObject(pending.getSerializedData()));

		maker();
		MainWinUTProductRejected main = new MainWinUTProductRejected();
		Window page = page("ut/product/utProductRejected.zul");
		main.appendChild(page);
		UTProductRejectedComposer composer = new UTProductRejectedComposer();
		composer.doAfterCompose(page);
		Row row = new Row();
		((Grid) page.getFellow("grdProductEdit")).getRowRenderer().render(row, rejected(TransactionType.UPDATE_UT_PRODUCT, product("BPAMM")));
		Component link = row.getFirstChild().getNextSibling();
		((EventListener) link.getListenerIterator(Events.ON_CLICK).next()).onEvent(new Event(Events.ON_CLICK, link));
		assertEquals("BPAMM Fund Cash", opened.get(0).get("fundCashAccountName"));
	}

	/**
	 * While a change waits for approval a second change is refused, a new fund of a pending code is
	 * refused, and a form read before an approved change is refused as stale.
	 */
	@Test
	public void pendingAndStaleRequestsRefused() throws Exception {
		maker();
		ProductEngine engine = bean("utProductEngine");
		Product fund = newProduct("PEND01", "Pending Fund");
		engine.submitProduct(TransactionType.CREATE_UT_PRODUCT, fund, fund, null);
		Product sameCode = newProduct("PEND01", "Same Code");
		assertEquals(ReturnCode.CODE_ALREADY_USED_IN_PENDING, engine.submitProduct(TransactionType.CREATE_UT_PRODUCT, sameCode, sameCode, null));
		engine.authorizeProduct(toApprove(TransactionType.CREATE_UT_PRODUCT, product("PEND01")));

		maker();
		Product first = engine.loadProductDetail(fund.getProductId());
		Product stale = engine.loadProductDetail(fund.getProductId());
		first.setProductName("Pending Fund A");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine.submitProduct(TransactionType.UPDATE_UT_PRODUCT, first, first, null));
		stale.setProductName("Pending Fund B");
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, engine.submitProduct(TransactionType.UPDATE_UT_PRODUCT, stale, stale, null));
		engine.authorizeProduct(toApprove(TransactionType.UPDATE_UT_PRODUCT, product("PEND01")));
		maker();
		assertEquals(ReturnCode.INVALID_DATA_VERSION, engine.submitProduct(TransactionType.UPDATE_UT_PRODUCT, stale, stale, null));
	}

	/**
	 * A new fund's last price date is the business day before its issue date: a weekend and a live
	 * holiday are skipped.
	 */
	@Test
	public void lastPriceDateSkipsWeekendsAndHolidays() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(day.parse("2026-03-06"), DateUtil.getPreviousWorkingDay(day.parse("2026-03-09")));
		execute("INSERT INTO HOLIDAY (HOLIDAY_ID, HOLIDAY_DATE, DELETE_STATUS) VALUES (?, DATE '2026-03-06', 0)", UUID.randomUUID());
		assertEquals(day.parse("2026-03-05"), DateUtil.getPreviousWorkingDay(day.parse("2026-03-09")));
	}

	/**
	 * The quota popups' lists: the regions are the branches of the branch class named "Region", the
	 * areas those affiliated to a region, the branches those affiliated to an area.
	 */
	@Test
	public void quotaPopupsListRegionsAreasAndBranches() throws Exception {
		ReferenceLookupEngine lookups = bean("ReferenceLookupEngine");
		BranchEngine branches = bean("branchEngine");
		List<Branch> regions = new ArrayList<Branch>();
		for (LookupDetail type : lookups.getLookupByCategory(LookupCategory.BRANCH_TYPE)) {
			if (type.getLookupValue().equalsIgnoreCase("Region")) {
				regions.addAll(branches.searchBranchByClass(type.getLookupDtlId()));
			}
		}
		assertEquals(1, regions.size());
		assertEquals("RJKT", regions.get(0).getBranchCode());
		List<Branch> areas = branches.selectBranchForAffiliateById(regions.get(0).getBranchId());
		assertEquals("BDG", areas.get(0).getBranchCode());
		execute("INSERT INTO BRANCH (BRANCH_ID, BRANCH_CODE, BRANCH_NAME, AFFILIATE_BRANCH_ID, DELETE_STATUS) VALUES (?, 'BDG2', 'Bandung Dago', ?, 0)",
				UUID.randomUUID(), areas.get(0).getBranchId());
		assertEquals("BDG2", branches.selectBranchForAffiliateById(areas.get(0).getBranchId()).get(0).getBranchCode());
	}

	/**
	 * The fee structure popup (as the fee and tax overview opens it): a redemption or switching tier
	 * added and deleted again leaves the open-ended tier "> 0", and OK keeps it from 0 days, the
	 * redemption one with the footer's rate.
	 */
	@Test
	public void feeStructureKeepsRedemptionLastTierWhenEveryTierDeleted() throws Exception {
		Labels.register(locale -> locale == null ? new File("src/main/webapp/WEB-INF/zk-label.properties").toURI().toURL() : null);
		arg.put("isTemplate", Boolean.TRUE);
		Window page = page("ut/product/utProductFeeStructurePopup.zul");
		new MainWinUTProductSearch().appendChild(page);
		UTProductFeeStructurePopupComposer composer = new UTProductFeeStructurePopupComposer();
		composer.doAfterCompose(page);
		((Textbox) page.getFellow("txtFeeStructureCode")).setValue("FSRED");
		((Textbox) page.getFellow("txtFeeStructureName")).setValue("Redemption footer");
		((Datebox) page.getFellow("dtbEffectiveDate")).setValue(new Date());
		for (String box : new String[] { "txtFrontEndLoadFee", "txtManagementFee", "txtSubscriptionFeeTax", "txtRedemptionFeeTax", "txtSwitchingFeeTax" }) {
			((Decimalbox) page.getFellow(box)).setValue(BigDecimal.ONE);
		}
		for (String list : new String[] { "cmbCalculationType", "cmbSharingCalculation", "cmbTrailingFeeMethod", "cmbRedemptionFeeChargeFrom",
				"cmbYearBasis", "cmbNavDate", "cmbOutstandingUnitBalance", "cmbOutstandingHoliday" }) {
			((Listbox) page.getFellow(list)).setSelectedIndex(1);
		}
		for (String special : new String[] { "rgrSubscriptionSpecialFeeType", "rgrRedemptionSpecialFeeType", "rgrSwitchingSpecialFeeType" }) {
			((Radiogroup) page.getFellow(special)).setSelectedIndex(0);
		}
		for (Object range : (ListModelList) get(composer, "modelListDateRange")) {
			FeeStructureDateRange month = (FeeStructureDateRange) range;
			month.setFromDay(1);
			month.setFromMonth(month.getPeriodMonth() + 1);
			month.setToDay(28);
			month.setToMonth(month.getPeriodMonth() + 1);
		}
		composer.onClick$btnAddRedemptionFee(null);
		deleteTierOf30Days((Grid) page.getFellow("grdRedFee"));
		composer.onClick$btnAddSwitchingFee(null);
		deleteTierOf30Days((Grid) page.getFellow("grdSwitchFee"));
		((Decimalbox) page.getFellow("txtFooterLastTierRed")).setValue(new BigDecimal("2.5"));
		composer.onClick$btnOk(null);

		List<FeeTier> redemption = new ArrayList<FeeTier>();
		for (FeeTier tier : ((FeeStructure) opened.get(0).get("feeStructure")).getFeeTiers()) {
			if (tier.getFeeType().shortValue() == FeeType.REDM.getCode()) {
				redemption.add(tier);
			} else if (tier.getFeeType().shortValue() == FeeType.SWITCH.getCode()) {
				assertEquals(Long.valueOf(0), tier.getLowerBoundPeriod());
			}
		}
		assertEquals(1, redemption.size());
		assertEquals(new BigDecimal("0.025"), redemption.get(0).getFeeRate());
		assertEquals(Long.valueOf(0), redemption.get(0).getLowerBoundPeriod());
	}

	/** The grid's one tier drawn as its row, given a holding period of 30 days and then deleted. */
	private static void deleteTierOf30Days(Grid tiers) throws Exception {
		Row row = new Row();
		tiers.getRows().appendChild(row);
		tiers.getRowRenderer().render(row, ((ListModelList) tiers.getModel()).get(0));
		Intbox period = (Intbox) row.getFirstChild();
		period.setValue(30);
		((EventListener) period.getListenerIterator(Events.ON_CHANGE).next()).onEvent(new Event(Events.ON_CHANGE, period));
		A delete = (A) row.getLastChild().getChildren().get(1);
		((EventListener) delete.getListenerIterator(Events.ON_CLICK).next()).onEvent(new Event(Events.ON_CLICK, delete));
	}
}
