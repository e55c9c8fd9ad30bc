/*
 * Shows a read-only confirmation of an edited sales record and, on confirm, writes the edits back
 * through the sales engine. doAfterCompose registers this window with the parent search window. It
 * then fills the certification grid with the non-deleted entries of the passed "modelList" and the
 * identification grid with "salesIds". Confirm calls doInsert, which rebuilds the Sales from the
 * edit form's values in arg through getSalesObject, loads the stored record as the previous state
 * and submits an UPDATE_SALES transaction. The returned code decides between the notify page and
 * the inline error label, while Back returns to the parent's edit window. Both grids turn lookup
 * ids into display text through engines fetched from the application context.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationSalesEditConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;

	private static final Logger log = LogManager
			.getLogger(FoundationSalesEditComposer.class);

	private Window winCommonSalesConfirm;
	/**
	 * Set once in doAfterCompose and used by both button handlers, so neither handler may run
	 * before composition finishes.
	 */
	private AbstractMainWindowSearch parent;
	protected Div divAddData;
	/**
	 * Holds only the certifications shown on screen; the list submitted on confirm comes from
	 * "originalModelList" instead.
	 */
	protected ListModelList modelList;
	protected Grid gridAddData;
	private Label errCommonError;
	/**
	 * Shared by the certification renderer; the identification renderer builds its own formatter
	 * for each row.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	private Grid grdIdentificationInformation;
	private ListModelList identificationModelList = new ListModelList();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the confirm window to sit directly under an AbstractMainWindowSearch;
		// any other parent fails here with a ClassCastException.
		parent = (AbstractMainWindowSearch) winCommonSalesConfirm.getParent();

		parent.setWinConfirm(winCommonSalesConfirm);

		modelList = new ListModelList();

		// Entries that are not SalesCertification are skipped, and so are those whose delete
		// status is not BooleanStatus.No. For example, three certifications with one marked
		// deleted give a two-row grid. A null delete status would throw on shortValue.
		ListModelList temp = (ListModelList) arg.get("modelList");
		for (Object o : temp) {
			if (o instanceof SalesCertification) {
				SalesCertification sc = (SalesCertification) o;
				if (sc.getDeleteStatus().shortValue() == BooleanStatus.No
						.getCode())
					modelList.add(o);
			}
		}
		gridAddData.setRowRenderer(createGridRowRenderer());
		gridAddData.setModel(modelList);
		divAddData.setVisible(true);

		initIdentification();
	}

	private void initIdentification() {
		// Replaces the field's initial empty list with the list passed in arg. getSalesObject
		// later attaches the same "salesIds" entry to the Sales, so the grid and the submitted ids
		// come from one source.
		identificationModelList = (ListModelList) arg.get("salesIds");
		grdIdentificationInformation.setModel(identificationModelList);
		grdIdentificationInformation
				.setRowRenderer(createIdentificationGridRowRenderer());
	}

	protected SerializableRowRenderer createIdentificationGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1185882413748199167L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			// Always adds four labels, using an empty one when there is no issued date, so the
			// cells stay under their columns.
			private void renderDataRow(Row row, CustomerId salesId) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						FormatterUtil.getDateFormat());
				new Label(salesId.getIdNumber()).setParent(row);
				new Label(salesId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(salesId.getIdType()))
						.setParent(row);
				if (salesId.getIssuedDate() != null) {
					new Label(sdf.format(salesId.getIssuedDate()))
							.setParent(row);
				} else
					new Label("").setParent(row);

			}
		};

	}

	/**
	 * Returns "" when the lookup is not found. On a DraritorException it logs the error, opens the
	 * notification window and still returns "", so the row is rendered either way.
	 */
	private String getLookupValue(UUID lookupDetailId) {
		// The bean is looked up on every call, which happens once per identification row.
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine
					.loadLookupdetail(lookupDetailId);

			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}

		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(
					ResourceHelper.getFoundationResource("zul.notify"),
					args, winCommonSalesConfirm);
		}
		return lookupValue;
	}

	public void onClick$btnBack(Event e) {

		backTo(parent.getWinEdit(), winCommonSalesConfirm);
	}

	/**
	 * The error label is hidden first so a message from an earlier attempt does not linger after
	 * success. A DraritorException from building or submitting the Sales is shown inline rather than
	 * by navigation.
	 */
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// "zul" tells the notify page which page to open next, taken from the parent's create
		// page.
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.foundation.sales.saleseditnotifytitle"));
		try {
			// Only the non-error path navigates away; an error code keeps the user on this window
			// with the message shown inline.
			ReturnCode result = doInsert();
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel(
						"lbl.sales.edit.successnotify",
						new Object[] { MessageHelper.getMessage(result) }));
				navigateTo(
						ResourceHelper.getFoundationResource("zul.notify"),
						args, winCommonSalesConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"lbl.sales.create.failnotify",
						new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The message code from the exception is formatted with "Sales" and the entered sales
			// name as its two parameters.
			errCommonError.setValue(CommonFns.getLabel(
					"lbl.sales.create.failnotify",
					new Object[] {
							MessageHelper.getMessage(e1.getCode(), new Object[] { "Sales",
									arg.get("txtSalesName") }) }));
		}
	}

	private Sales getSalesObject() throws DraritorException {
		Sales sales = null;

		// The edits are written into the Sales object passed in arg itself, not into a new object.
		// Each text field is read with toString, so any missing key throws a NullPointerException
		// before anything is submitted.
		sales = (Sales) arg.get("sales");

		sales.setSalesCode(arg.get("txtSalesCode").toString());
		sales.setSalesName(arg.get("txtSalesName").toString());
		sales.setMiddleName(arg.get("txtMiddleName").toString());
		sales.setLastName(arg.get("txtLastName").toString());
		sales.setSalesLevel((UUID) arg.get("salesLevelId"));
		sales.setReferralInfo(arg.get("referralInfo").toString());
		sales.setAgent((UUID) arg.get("agentId"));

		// The outsource flag follows the agent: 1 when an agent id was passed, 0 when it is null.
		if (sales.getAgent() != null)
			sales.setOutsourceAgent((short) 1);
		else
			sales.setOutsourceAgent((short) 0);

		sales.setBranchId((UUID) arg.get("branchId"));
		sales.setDeleteStatus(BooleanStatus.No.getCode());

		List<SalesSupervisor> salesSupervisors = sales
				.getSalesSupervisors();

		// Each of these checks clears the whole supervisor list when its slot id is absent. So
		// existing supervisors are reused below only when all three ids are present.
		if (arg.get("salesSpv1Id") == null) {
			salesSupervisors.clear();
		}

		if (arg.get("salesSpv2Id") == null) {
			salesSupervisors.clear();
		}

		if (arg.get("salesSpv3Id") == null) {
			salesSupervisors.clear();
		}

		SalesSupervisor salesSupervisor1 = null;
		SalesSupervisor salesSupervisor2 = null;
		SalesSupervisor salesSupervisor3 = null;

		// Existing supervisors are matched to slots by seq 1, 2 or 3; if two entries share a seq,
		// the later one in the list wins.
		for (SalesSupervisor salesSupervisor : salesSupervisors) {
			if (salesSupervisor.getSeq() == 3)
				salesSupervisor3 = salesSupervisor;
			if (salesSupervisor.getSeq() == 2)
				salesSupervisor2 = salesSupervisor;
			if (salesSupervisor.getSeq() == 1)
				salesSupervisor1 = salesSupervisor;
		}

		// For each slot with an id: when no supervisor with that seq exists, a new one with that
		// seq is appended; otherwise the existing one gets the new supervisor id. For example, ids
		// for slots 1 and 3 only clear the list, then append seq 1 and seq 3.
		if (arg.get("salesSpv1Id") != null) {
			if (arg.get("salesSpv1Id") != null
					&& salesSupervisor1 == null) {

				salesSupervisor1 = new SalesSupervisor();
				salesSupervisor1.setSupervisorSalesId((UUID) arg
						.get("salesSpv1Id"));
				salesSupervisor1.setSeq(1L);
				salesSupervisors.add(salesSupervisor1);
			} else
				salesSupervisor1.setSupervisorSalesId((UUID) arg
						.get("salesSpv1Id"));
		}

		if (arg.get("salesSpv2Id") != null) {
			if (arg.get("salesSpv2Id") != null
					&& salesSupervisor2 == null) {

				salesSupervisor2 = new SalesSupervisor();
				salesSupervisor2.setSupervisorSalesId((UUID) arg
						.get("salesSpv2Id"));
				salesSupervisor2.setSeq(2L);
				salesSupervisors.add(salesSupervisor2);
			} else
				salesSupervisor2.setSupervisorSalesId((UUID) arg
						.get("salesSpv2Id"));
		}

		if (arg.get("salesSpv3Id") != null) {
			if (arg.get("salesSpv3Id") != null
					&& salesSupervisor3 == null) {

				salesSupervisor3 = new SalesSupervisor();
				salesSupervisor3.setSupervisorSalesId((UUID) arg
						.get("salesSpv3Id"));
				salesSupervisor3.setSeq(3L);
				salesSupervisors.add(salesSupervisor3);
			} else
				salesSupervisor3.setSupervisorSalesId((UUID) arg
						.get("salesSpv3Id"));
		}

		// An empty list is not set back on the Sales.
		if (salesSupervisors.size() > 0)
			sales.setSalesSupervisors(salesSupervisors);

		// The primary address only takes the contact fields: phone, mobile and email.
		Address salesAddress = sales.getSalesAddress();
		salesAddress.setPhoneNo(arg.get("txtPhoneNo").toString());
		salesAddress.setDeleteStatus(BooleanStatus.No.getCode());
		salesAddress.setMobilePhoneNo(arg.get("txtMobileNo").toString());
		salesAddress.setEmailAddress(arg.get("txtEmail").toString());
		sales.setSalesAddress(salesAddress);

		List<SalesAddress> salesAddresses = sales.getSalesAddresses();
		if (salesAddresses != null) {
			// Index 0 is always treated as the legal address, so a non-null list must hold at
			// least one entry. Index 1 is filled as the home address only when a second entry
			// exists. With a one-entry list, none of the "Hadr" keys are read.
			SalesAddress lSalesAddress = salesAddresses.get(0);

			lSalesAddress.setLine1(arg.get("txtLadrLine1").toString());
			lSalesAddress.setLine2(arg.get("txtLadrLine2").toString());
			lSalesAddress.setLine3(arg.get("txtLadrLine3").toString());
			lSalesAddress.setLine4(arg.get("txtLadrLine4").toString());
			lSalesAddress.setPhoneNo(arg.get("txtPhoneNo").toString());
			lSalesAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
			lSalesAddress.setPostalCode(arg.get("txtLadrPostalCode")
					.toString());
			lSalesAddress.setDeleteStatus(BooleanStatus.No.getCode());
			lSalesAddress.setMobilePhoneNo(arg.get("txtMobileNo")
					.toString());
			lSalesAddress.setEmailAddress(arg.get("txtEmail").toString());

			// setProvince, setCity and setCountry take the "...Value" entries, and the set...Value
			// setters below take the plain combo entries; keep this pairing if the keys change.
			lSalesAddress.setProvince(arg.get("cmbLadrProvinceValue")
					.toString());
			lSalesAddress.setCity(arg.get("cmbLadrCityValue").toString());
			lSalesAddress
					.setCountry(arg.get("cmbLadrCountryValue").toString());

			lSalesAddress.setProvinceValue(arg.get("cmbLadrProvince")
					.toString());
			lSalesAddress.setCityValue(arg.get("cmbLadrCity").toString());
			lSalesAddress.setCountryValue(arg.get("cmbLadrCountry")
					.toString());

			if (salesAddresses.size() > 1) {
				SalesAddress hSalesAddress = salesAddresses.get(1);

				// Unlike the legal address, the home address gets the phone number but not the
				// mobile number or email.
				hSalesAddress.setLine1(arg.get("txtHadrLine1").toString());
				hSalesAddress.setLine2(arg.get("txtHadrLine2").toString());
				hSalesAddress.setLine3(arg.get("txtHadrLine3").toString());
				hSalesAddress.setLine4(arg.get("txtHadrLine4").toString());
				hSalesAddress.setPhoneNo(arg.get("txtPhoneNo").toString());
				hSalesAddress.setAddressType(AddressType.HOME_ADDRESS
						.getCode());
				hSalesAddress.setPostalCode(arg.get("txtHadrPostalCode")
						.toString());
				hSalesAddress.setDeleteStatus(BooleanStatus.No.getCode());

				hSalesAddress.setProvince(arg.get("cmbHadrProvinceValue")
						.toString());
				hSalesAddress.setCity(arg.get("cmbHadrCityValue").toString());
				hSalesAddress.setCountry(arg.get("cmbHadrCountryValue")
						.toString());

				hSalesAddress.setProvinceValue(arg.get("cmbHadrProvince")
						.toString());
				hSalesAddress.setCityValue(arg.get("cmbHadrCity").toString());
				hSalesAddress.setCountryValue(arg.get("cmbHadrCountry")
						.toString());
			}
		}

		sales.setCustomerIds((List<CustomerId>) arg
				.get("salesIds"));
		// Gender, citizenship and the status code are parsed with Short.valueOf, so non-numeric
		// text throws a NumberFormatException.
		sales.setGender(Short.valueOf(arg.get("gender").toString()));
		sales.setBirthPlace(arg.get("lblBirthPlace").toString());
		sales.setBirthDate(DateUtil.getDateOnly((Date) arg
				.get("birthDate")));
		sales.setNpwp(arg.get("lblNPWP").toString());
		sales.setCitizenship(Short.valueOf(arg.get("citizenship")
				.toString()));
		sales.setEducationalBackground((UUID) arg
				.get("educationalBackground"));
		sales.setEducationalBackgroundValue(arg.get(
				"lblEducationalBackground").toString());
		sales.setWaperdTypeCode((UUID) arg.get("waperdTypeCode"));
		sales.setWaperdTypeCodeValue(arg.get("lblWaperdTypeCode").toString());
		sales.setWaperdStatusCode(Short.valueOf(arg.get("waperdStatusCode")
				.toString()));

		// Uses the full original list, which still holds entries marked deleted, unlike the grid.
		// Seq is renumbered from 1 in list order, so three entries get 1, 2 and 3 whatever their
		// delete status. When the key is absent or the list is empty, the certifications are set
		// to null.
		List<SalesCertification> newCertification = null;
		if (arg.get("originalModelList") != null) {
			ListModelList modelList = (ListModelList) arg
					.get("originalModelList");
			if (modelList.size() > 0) {
				List<SalesCertification> documents = (List<SalesCertification>) modelList;
				long i = 1;
				for (SalesCertification salesCertification : documents) {
					log.info("salescert : " + salesCertification.getDocumentName() + " " + salesCertification.getDeleteStatus());
					salesCertification.setSeq(i++);
				}
				newCertification = documents;
			}
		}

		sales.setSalesCertifications(newCertification);

		return sales;
	}

	/**
	 * Loads the stored Sales and its certifications as the previous state, then submits the edited
	 * Sales as both the second and third argument of submitSales. A DraritorException from building
	 * the Sales or from submitSales reaches the caller.
	 */
	public ReturnCode doInsert() throws DraritorException {
		// Built first, so a missing or malformed form value stops the update before any engine
		// call.
		Sales sales = getSalesObject();
		Sales oldSales = null;
		try {
			SalesEngine engine = (SalesEngine) ContextHelper
					.getApplicationContext().getBean("salesEngine");
			// The stored record and its certifications are read back from the engine because the
			// object in arg has already been overwritten with the edits.
			oldSales = engine.getSalesObjectById(sales
					.getSalesId());
			List<SalesCertification> salesCertifications = engine
					.getSalesCertificationById(sales.getSalesId());
			// Certifications are attached separately, since getSalesCertificationById is a
			// separate engine call.
			oldSales.setSalesCertifications(salesCertifications);
		} catch (DraritorException e1) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e1.getCode(),
					new Object[] {}));
			navigateTo(
					ResourceHelper
							.getFoundationResource("zul.notify"), args,
					winCommonSalesConfirm);
		}

		SalesEngine engine = (SalesEngine) ContextHelper
				.getApplicationContext().getBean("salesEngine");
		// TransactionType.UPDATE_SALES marks this as an update; the edited Sales fills both middle
		// arguments and the stored state comes last.
		return engine.submitSales(
				TransactionType.UPDATE_SALES, sales, sales, oldSales);
	}

	protected SerializableRowRenderer createGridRowRenderer() {// method untuk dikembalikan sebagai row renderer
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1325025154072997611L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SalesCertification) data);
			}

			private void renderDataRow(Row row,
					SalesCertification salesCertification) {

				// Cells are added in order: document number, document name, certificate type,
				// format, issued date and expired date.
				String strCode = salesCertification.getDocumentNo();
				new Label(strCode).setParent(row);
				new Label(salesCertification.getDocumentName()).setParent(row);

				LookupDetail certificate = null;
				try {
					// The engine bean is fetched once per lookup, so each row makes two context
					// lookups.
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean(
									"ReferenceLookupEngine");
					certificate = engineRef.getLookupById(salesCertification
							.getDocumentType());
				} catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title",
							CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
					navigateTo(ResourceHelper
							.getFoundationResource("zul.notify"), argError,
							winCommonSalesConfirm);
				}

				// No type cell is added when the lookup finds nothing or fails.
				if (certificate != null)
					new Label(certificate.getLookupValue()).setParent(row);

				LookupDetail formatOfCert = null;
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean(
									"ReferenceLookupEngine");
					formatOfCert = engineRef.getLookupById(salesCertification
							.getFormatCertification());
				} catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title",
							CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
					navigateTo(ResourceHelper
							.getFoundationResource("zul.notify"), argError,
							winCommonSalesConfirm);
				}

				// The format column always gets a cell, empty when the lookup finds nothing or
				// fails.
				if (formatOfCert != null)
					new Label(formatOfCert.getLookupValue()).setParent(row);
				else
					new Label("").setParent(row);

				// An empty Label stands in for a missing date so the date cells keep their place.
				if (salesCertification.getIssuedDate() != null) {
					new Label(sdf.format(salesCertification.getIssuedDate()))
							.setParent(row);
				} else
					new Label().setParent(row);

				if (salesCertification.getExpiredDate() != null) {
					new Label(sdf.format(salesCertification.getExpiredDate()))
							.setParent(row);
				} else
					new Label().setParent(row);

			}
		};
	}

}
