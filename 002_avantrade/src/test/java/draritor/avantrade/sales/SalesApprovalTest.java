package draritor.avantrade.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CertificateType;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.sinvest.model.dao.SalesAdditionalDataDAO;
import draritor.avantrade.sinvest.model.engine.SalesAdditionalDataEngine;
import draritor.avantrade.foundation.web.sales.controller.FoundationSalesAddCertificationComposer;
import draritor.avantrade.foundation.web.sales.controller.FoundationSalesApprovalComposer;
import draritor.avantrade.foundation.web.sales.controller.FoundationSalesCreateComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The sales person jobs with their approval, through SalesEngine as the screens call it, on the
 * shipped Spring context, schema and seed (H2 in memory): RM001 supervises RM002.
 */
public class SalesApprovalTest extends ZkExecutionTestSupport {

	private static final UUID RM001 = UUID.fromString("72100000-0000-0000-0000-000000000071");
	private static final UUID RM002 = UUID.fromString("72100000-0000-0000-0000-000000000072");
	private static final UUID WAPERD = UUID.fromString("52000000-0000-0000-0000-000000001001");

	private static SalesEngine engine() {
		return (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
	}

	/** The checker approves (or rejects) the sales person's waiting change of this type. */
	private static ReturnCode respond(TransactionType type, String code, boolean approve) throws Exception {
		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, type.getCode()),
				payload -> code.equals(((Sales) payload).getSalesCode()));
		assertNotNull("the checker's list shows " + code, pending);
		Sales submitted = (Sales) Serialization.deserializedObject(pending.getSerializedData());
		ReturnCode result = approve ? engine().authorizeSales(pending) : engine().rejectSales(pending, "No", submitted);
		login(ADMIN, "admin");
		return result;
	}

	/** A sales person as FoundationSalesCreateConfirmComposer builds it. */
	private static Sales newSales(String code) {
		Sales sales = new Sales();
		sales.setSalesId(UUID.randomUUID());
		sales.setSalesCode(code);
		sales.setSalesName("Budi " + code);
		sales.setBranchId(HEAD_OFFICE);
		sales.setOutsourceAgent(BooleanStatus.No.getCode());
		sales.setDeleteStatus(BooleanStatus.No.getCode());
		SalesSupervisor supervisor = new SalesSupervisor();
		supervisor.setSupervisorSalesId(RM001);
		supervisor.setSeq(1L);
		List<SalesSupervisor> supervisors = new ArrayList<SalesSupervisor>();
		supervisors.add(supervisor);
		sales.setSalesSupervisors(supervisors);
		SalesCertification certification = new SalesCertification();
		certification.setDocumentId(UUID.randomUUID());
		certification.setDocumentNo("W-" + code);
		certification.setDocumentName("WAPERD");
		certification.setDocumentType(WAPERD);
		certification.setIssuedDate(new Date());
		certification.setDeleteStatus(BooleanStatus.No.getCode());
		certification.setSeq(1L);
		List<SalesCertification> certifications = new ArrayList<SalesCertification>();
		certifications.add(certification);
		sales.setSalesCertifications(certifications);
		List<SalesAddress> addresses = new ArrayList<SalesAddress>();
		for (AddressType type : new AddressType[] { AddressType.LEGAL_ADDRESS, AddressType.HOME_ADDRESS }) {
			SalesAddress address = new SalesAddress();
			address.setAddressType(type.getCode());
			address.setLine1("Jl. Gatot Subroto 5");
			address.setCountry("ID");
			address.setDeleteStatus(BooleanStatus.No.getCode());
			addresses.add(address);
		}
		sales.setSalesAddresses(addresses);
		CustomerId id = new CustomerId();
		id.setIdentificationId(UUID.randomUUID());
		id.setIdNumber("317" + code);
		id.setSeq(0L);
		List<CustomerId> ids = new ArrayList<CustomerId>();
		ids.add(id);
		sales.setCustomerIds(ids);
		return sales;
	}

	@Test
	public void searchShowsSalesWithSupervisorAndAddresses() throws Exception {
		List<Sales> found = engine().searchSales("rm00", "", null, 0, 10);
		assertEquals(2, found.size());
		assertEquals(2, engine().countSalesForPaging("rm00", "", null));
		assertEquals(1, engine().countSalesBySalesNameForPaging("sari"));
		Sales sari = engine().getSalesObjectById(RM002);
		assertEquals(RM001, sari.getSalesSupervisors().get(0).getSupervisorSalesId());
		assertEquals(2, sari.getSalesAddresses().size());
	}

	/** The additional data's paging count by name counts the sales whose name matches, not those whose code does. */
	@Test
	public void additionalDataCountByNameMatchesNames() throws Exception {
		SalesAdditionalDataEngine additional = new SalesAdditionalDataEngine();
		additional.setSalesAdditionalDataDAO(new SalesAdditionalDataDAO() {
			@Override
			public int countSalesByCodeForPagging(String salesCode) {
				return 0;
			}

			@Override
			public int countSalesBySalesNameForPagging(String salesName) {
				return "sari".equals(salesName) ? 1 : 0;
			}
		});
		assertEquals(1, additional.countSalesBySalesNameForPaging("sari"));
	}

	/**
	 * The seeded sales persons carry the identification the edit page requires; the create, edit and
	 * resubmit pages' lists start with the placeholder that ComponentValidation.isEmptyCombobox skips
	 * (index 0), so their first real entry can be chosen; the resubmit page shows the date of birth.
	 */
	@Test
	public void seededSalesEditableAndEveryListEntryChosen() throws Exception {
		for (UUID seeded : new UUID[] { RM001, RM002 }) {
			assertFalse(seeded.toString(), engine().getSalesObjectById(seeded).getCustomerIds().isEmpty());
		}
		for (String name : new String[] { "salesCreate", "salesEdit", "salesResubmit" }) {
			String page = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/zul/foundation/sales/" + name + ".zul")), StandardCharsets.UTF_8);
			for (String list : new String[] { "cmbSalesLevel", "cmbSalesSupervisor1", "cmbCitizenship", "cmbEducationalBackground", "cmbWaperdTypeCode" }) {
				assertTrue(name + " " + list, page.contains("<listbox id=\"" + list + "\" mold=\"select\" width=\"250px\"><listitem label=\"${c:l('lbl.common.pleaseselect')}\"/>"));
			}
			if (name.equals("salesResubmit")) {
				assertTrue(page.contains("id=\"dtbDateOfBirth\" use=\"draritor.avantrade.common.util.DateboxRefined\" value=\"${arg.lblBirthDate}\""));
			}
		}
	}

	@Test
	public void createApproved() throws Exception {
		login(ADMIN, "admin");
		Sales sales = newSales("RMT1");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitSales(TransactionType.CREATE_SALES, sales, sales, null));
		assertEquals(ReturnCode.CODE_ALREADY_USED_IN_PENDING, engine().submitSales(TransactionType.CREATE_SALES, newSales("RMT1"), null, null));
		assertFalse(respond(TransactionType.CREATE_SALES, "RMT1", true).isError());
		Sales stored = engine().getSalesObjectById(sales.getSalesId());
		assertEquals("Budi RMT1", stored.getSalesName());
		assertEquals(RM001, stored.getSalesSupervisors().get(0).getSupervisorSalesId());
		assertEquals("317RMT1", stored.getCustomerIds().get(0).getIdNumber());
		assertEquals("W-RMT1", engine().getSalesCertificationById(sales.getSalesId()).get(0).getDocumentNo());
	}

	/**
	 * The checker's edit detail shows the stored gender, education and WAPERD type beside the
	 * submitted ones; the certification popup's lists start with the placeholder, so a WAPERD
	 * certificate's first format (Hard copy) can be chosen.
	 */
	@Test
	public void editDetailShowsStoredValuesBesideSubmitted() throws Exception {
		login(ADMIN, "admin");
		Sales sales = newSales("RMT5");
		sales.setSalesLevel(UUID.fromString("72100000-0000-0000-0000-000000000051"));
		sales.setGender(Gender.MALE.getCode());
		sales.setBirthDate(new Date());
		sales.setCitizenship((short) 1);
		sales.setEducationalBackground(UUID.fromString("72100000-0000-0000-0000-000000000057"));
		sales.setWaperdTypeCode(UUID.fromString("72100000-0000-0000-0000-000000000055"));
		sales.setWaperdStatusCode((short) 1);
		engine().submitSales(TransactionType.CREATE_SALES, sales, sales, null);
		assertFalse(respond(TransactionType.CREATE_SALES, "RMT5", true).isError());
		Sales previous = engine().getSalesObjectById(sales.getSalesId());
		Sales edited = engine().getSalesObjectById(sales.getSalesId());
		edited.setGender(Gender.FEMALE.getCode());
		edited.setEducationalBackgroundValue("Master");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitSales(TransactionType.UPDATE_SALES, edited, edited, previous));
		login(CHECKER, "checker");
		Map<String, Object> detail = new FoundationSalesApprovalComposer().getEditArgs(find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER,
				TransactionType.UPDATE_SALES.getCode()), payload -> "RMT5".equals(((Sales) payload).getSalesCode())));
		assertEquals("Female", detail.get("lblGender"));
		assertEquals("Male", detail.get("lblGenderOld"));
		assertEquals("Master", detail.get("lblEducationalBackground"));
		assertEquals("Bachelor", detail.get("lblEducationalBackgroundOld"));
		assertEquals("WAPERD", detail.get("lblWaperdTypeCodeOld"));
		String popup = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/zul/foundation/sales/salesAddCertification.zul")), StandardCharsets.UTF_8);
		for (String list : new String[] { "cmbAddCertificateType", "cmbAddFormatCertification" }) {
			assertTrue(list, popup.contains("<listbox id=\"" + list + "\" mold=\"select\" width=\"250px\"><listitem label=\"${c:l('lbl.common.pleaseselect')}\""));
		}
	}

	/**
	 * Add Certification (salesAddCertification.zul): OK with nothing chosen shows the popup's own
	 * messages; its type list holds the WAPERD certificate once, and OK adds it with its format.
	 */
	@Test
	public void addCertificationNothingChosenThenWaperd() throws Exception {
		Window page = page("foundation/sales/salesAddCertification.zul");
		SalesCertification added = new SalesCertification();
		arg.put("object", added);
		arg.put("certtype", CertificateType.Certificate);
		FoundationSalesAddCertificationComposer popup = new FoundationSalesAddCertificationComposer();
		popup.doAfterCompose(page);
		popup.onClick$btnOk(null);
		assertTrue(page.getFellow("errAddCertificateTypeEmpty").isVisible());
		assertTrue(page.getFellow("errAddCertificateIdEmpty").isVisible());
		assertNull(added.getDocumentId());

		List<Listitem> waperd = new ArrayList<Listitem>();
		for (Object item : ((Listbox) page.getFellow("cmbAddCertificateType")).getItems()) {
			if (((Listitem) item).getLabel().equals("WAPERD CERTIFICATE")) {
				waperd.add((Listitem) item);
			}
		}
		assertEquals(1, waperd.size());
		waperd.get(0).setSelected(true);
		((Listbox) page.getFellow("cmbAddFormatCertification")).setSelectedIndex(1);
		((Textbox) page.getFellow("txtAddCertificateId")).setValue("W-NEW");
		((Textbox) page.getFellow("txtAddCertificateName")).setValue("WAPERD");
		((Datebox) page.getFellow("dtbAddIssuedDate")).setValue(new Date());
		((Datebox) page.getFellow("dtbAddExpiredDate")).setValue(new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000));
		popup.onClick$btnOk(null);
		assertEquals(WAPERD, added.getDocumentType());
		assertNotNull(added.getFormatCertification());
	}

	@Test
	public void editRejectedThenResubmittedAndApproved() throws Exception {
		login(ADMIN, "admin");
		Sales sales = engine().getSalesObjectById(RM002);
		Sales previous = engine().getSalesObjectById(RM002);
		sales.setSalesName("Sari Dewi");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitSales(TransactionType.UPDATE_SALES, sales, sales, previous));
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, respond(TransactionType.UPDATE_SALES, "RM002", false));
		assertEquals("Sari", engine().getSalesObjectById(RM002).getSalesName());
		AVMApplicationData rejected = ContextHelper.getBean(AVMEngine.class).getRejectedTransactions(ADMIN, TransactionType.UPDATE_SALES.getCode()).get(0);
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED,
				engine().resubmitSales(rejected, (Sales) Serialization.deserializedObject(rejected.getSerializedData())));
		assertFalse(respond(TransactionType.UPDATE_SALES, "RM002", true).isError());
		assertEquals("Sari Dewi", engine().getSalesObjectById(RM002).getSalesName());
	}

	/** A supervisor changed at an existing place is stored in that place on approval. */
	@Test
	public void supervisorChangeStoredOnApproval() throws Exception {
		login(ADMIN, "admin");
		Sales sales = newSales("RMT6");
		engine().submitSales(TransactionType.CREATE_SALES, sales, sales, null);
		respond(TransactionType.CREATE_SALES, "RMT6", true);
		Sales changed = engine().getSalesObjectById(sales.getSalesId());
		Sales previous = engine().getSalesObjectById(sales.getSalesId());
		changed.getSalesSupervisors().get(0).setSupervisorSalesId(RM002);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitSales(TransactionType.UPDATE_SALES, changed, changed, previous));
		assertFalse(respond(TransactionType.UPDATE_SALES, "RMT6", true).isError());
		List<SalesSupervisor> stored = engine().getSalesObjectById(sales.getSalesId()).getSalesSupervisors();
		assertEquals(1, stored.size());
		assertEquals(RM002, stored.get(0).getSupervisorSalesId());
	}

	/** A supervisor of a live sales person, or one a customer names, stays; an unused one goes. */
	@Test
	public void deleteRefusedWhileReferenced() throws Exception {
		login(ADMIN, "admin");
		Sales supervisor = engine().getSalesObjectById(RM001);
		assertEquals(ReturnCode.INVALID_REFERENTIAL_INTEGRITY, engine().submitSales(TransactionType.DELETE_SALES, supervisor, null, supervisor));
		Sales sales = newSales("RMT2");
		engine().submitSales(TransactionType.CREATE_SALES, sales, sales, null);
		respond(TransactionType.CREATE_SALES, "RMT2", true);
		Sales stored = engine().getSalesObjectById(sales.getSalesId());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine().submitSales(TransactionType.DELETE_SALES, stored, null, stored));
		assertFalse(respond(TransactionType.DELETE_SALES, "RMT2", true).isError());
		assertEquals(0, engine().searchSales("RMT2", "", null, 0, 10).size());
	}

	/** The create page asks for the agent of an outsourced sales person while the list shows "please select". */
	@Test
	public void createAsksForTheAgentOfAnOutsourcedSalesPerson() throws Exception {
		FoundationSalesCreateComposer composer = controls(new FoundationSalesCreateComposer());
		Radiogroup outsource = (Radiogroup) get(composer, "rgrOutsourceSalesAgent");
		Radio yes = (Radio) get(composer, "rdoOutsourceSalesAgentYes");
		yes.setParent(outsource);
		yes.setSelected(true);
		Listbox agents = (Listbox) get(composer, "cmbAgent");
		agents.appendChild(new Listitem("--"));
		agents.setSelectedIndex(0);

		Label agentMissing = (Label) get(composer, "errOutsourceSalesAgentEmpty");
		agentMissing.setVisible(false);

		assertFalse(composer.doValidate());
		assertTrue(agentMissing.isVisible());
	}
}
