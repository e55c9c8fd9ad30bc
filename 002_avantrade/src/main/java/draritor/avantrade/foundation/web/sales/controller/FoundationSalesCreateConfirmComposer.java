/*
 * Drives the confirmation step of creating a sales record in a ZK window. After composition it
 * registers its window with the parent create window and fills two grids from the arg map:
 * certification documents from "modelList" and identification entries from "salesIds". On confirm
 * it builds a Sales object from the same arg map and submits it through the "salesEngine" bean,
 * then shows either the notification page or an inline error. Back returns to the create window.
 * Lookup failures during rendering open the notification page, and the affected cell is left
 * blank.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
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
import java.util.ArrayList;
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

public class FoundationSalesCreateConfirmComposer extends CommonComposer {
	private static final Logger logger = LogManager.getLogger(FoundationSalesCreateConfirmComposer.class);
	private Window winCommonSalesConfirm;

	private AbstractMainWindowCreate parent;

	private Label errCommonError;

	private static final long serialVersionUID = 1L;

	/**
	 * One formatter per composer, used by the certification row renderer for issued and expired
	 * dates; the identification renderer builds its own.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Passed as the first message argument when the insert throws, together with the entered sales
	 * name.
	 */
	private static final String MODULE_NAME = "Sales";

	protected Div divAddData;
	/**
	 * Holds the SalesCertification items passed from the create step; the grid displays this same
	 * list, and getSalesObject later stamps sequence and delete status onto it.
	 */
	protected ListModelList modelList;
	protected Grid gridAddData;

	private Grid grdIdentificationInformation;
	/**
	 * Starts empty but is replaced by the "salesIds" list in initIdentification.
	 */
	private ListModelList identificationModelList = new ListModelList();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowCreate, or this cast throws
		// ClassCastException; registering the confirm window gives the parent a handle to it.
		parent = (AbstractMainWindowCreate) winCommonSalesConfirm.getParent();
		parent.setWinConfirm(winCommonSalesConfirm);
		modelList = (ListModelList) arg.get("modelList");
		// The renderer is set before the model, so the first render of the model already uses the
		// custom renderer.
		gridAddData.setRowRenderer(createGridRowRenderer());
		gridAddData.setModel(modelList);
		divAddData.setVisible(true);
		initIdentification();
	}

	private void initIdentification() {

		// This same list is later submitted as the sale's customer IDs, so the grid and the
		// submitted Sales share one list.
		identificationModelList = (ListModelList) arg.get("salesIds");
		grdIdentificationInformation.setModel(identificationModelList);
		grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());

	}

	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1185882413748199167L;

			// Every item in the model must be a CustomerId, or this cast fails.
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId cstId) {

				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(cstId.getIdNumber()).setParent(row);
				new Label(cstId.getIdOwnerName()).setParent(row);
				// Resolves the ID type to its display text; a missing lookup detail or a failed
				// lookup yields an empty cell.
				new Label(getLookupValue(cstId.getIdType())).setParent(row);
				// An empty label keeps the row at four cells when no issued date exists.
				if (cstId.getIssuedDate() != null) {
					new Label(sdf.format(cstId.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};

	}

	/**
	 * Resolves a lookup detail ID to its display value through the "lookupEngine" bean. The method
	 * returns "" when the detail is null or the engine throws. On an exception it logs the error
	 * and opens the notification page with the system-error title, yet still returns "" so the
	 * calling renderer can finish the row.
	 */
	private String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");

		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winCommonSalesConfirm);
		}
		return lookupValue;
	}

	public void onClick$btnBack(Event e) {
		// Returns to the create window held by the parent, passing this confirm window to backTo.
		backTo(parent.getWinCreate(), winCommonSalesConfirm);
	}

	public void onClick$btnConfirm(Event e) {
		// Hides any earlier error first, so a stale message does not stay visible after a later
		// success.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.sales.salescreatenotifytitle"));

		try {
			// Three outcomes: a non-error ReturnCode opens the notification page, whose "zul"
			// argument points back to the create form; an error code shows the inline message; a
			// DraritorException shows the inline message with the module and sales name.
			ReturnCode result = doInsert();
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("lbl.sales.create.successnotify",
						new Object[] { MessageHelper.getMessage(result) }));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
						winCommonSalesConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.sales.create.failnotify",
						new Object[] { MessageHelper.getMessage(result) }));
			}

		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.sales.create.failnotify", new Object[] {
					MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, arg.get("txtSalesName") }) }));
		}
	}

	/**
	 * Builds a new Sales from the arg map filled by the create step. Every key read through
	 * toString must be present and non-null, or a NullPointerException is raised. The Short fields
	 * are parsed with Short.valueOf, so non-numeric text raises NumberFormatException.
	 */
	private Sales getSalesObject() {
		Sales sales = new Sales();

		// A fresh random ID is generated on each call, so every confirm attempt builds a record
		// with a new sales ID.
		UUID uuid = UUID.randomUUID();
		sales.setSalesId(uuid);
		sales.setSalesCode(arg.get("txtSalesCode").toString());
		sales.setSalesName(arg.get("txtSalesName").toString());
		sales.setMiddleName(arg.get("txtMiddleName").toString());
		sales.setLastName(arg.get("txtLastName").toString());
		sales.setSalesLevel((UUID) arg.get("salesLevelId"));
		sales.setReferralInfo(arg.get("referralInfo").toString());
		sales.setAgent((UUID) arg.get("agentId"));
		// The outsource flag follows the agent: any agent ID gives 1, none gives 0.
		if (sales.getAgent() != null) {
			sales.setOutsourceAgent((short) 1);
		} else {
			sales.setOutsourceAgent((short) 0);
		}
		sales.setBranchId((UUID) arg.get("branchId"));
		sales.setDeleteStatus(BooleanStatus.No.getCode());

		// Up to three supervisors are added. Each seq equals its slot number, not its position in
		// the list; for example, setting only spv1 and spv3 gives seq values 1 and 3. The list is
		// attached only when at least one supervisor is set.
		List<SalesSupervisor> salesSupervisors = new ArrayList<SalesSupervisor>();
		SalesSupervisor salesSupervisor1 = new SalesSupervisor();
		SalesSupervisor salesSupervisor2 = new SalesSupervisor();
		SalesSupervisor salesSupervisor3 = new SalesSupervisor();
		if (arg.get("salesSpv1Id") != null) {
			salesSupervisor1.setSupervisorSalesId((UUID) arg.get("salesSpv1Id"));
			salesSupervisor1.setSeq(1L);
			salesSupervisors.add(salesSupervisor1);
		}
		if (arg.get("salesSpv2Id") != null) {
			salesSupervisor2.setSupervisorSalesId((UUID) arg.get("salesSpv2Id"));
			salesSupervisor2.setSeq(2L);
			salesSupervisors.add(salesSupervisor2);
		}
		if (arg.get("salesSpv3Id") != null) {
			salesSupervisor3.setSupervisorSalesId((UUID) arg.get("salesSpv3Id"));
			salesSupervisor3.setSeq(3L);
			salesSupervisors.add(salesSupervisor3);
		}
		if (salesSupervisors.size() > 0) {
			sales.setSalesSupervisors(salesSupervisors);
		}

		// Certifications are numbered in list order from 1; for example, three documents get seq
		// 1, 2 and 3. These are the same objects shown in the grid, so a repeated confirm
		// renumbers them identically.
		if (modelList.size() > 0) {
			List<SalesCertification> documents = modelList;
			long i = 1;
			for (SalesCertification salesCertification : documents) {
				salesCertification.setDeleteStatus(BooleanStatus.No.getCode());
				salesCertification.setSeq(i++);
			}
			sales.setSalesCertifications(documents);
		}
		// Gender, citizenship and WAPERD status arrive as text and are parsed to short.
		sales.setGender(Short.valueOf(arg.get("gender").toString()));
		sales.setBirthPlace(arg.get("lblBirthPlace").toString());
		sales.setBirthDate(DateUtil.getDateOnly((Date) arg.get("birthDate")));
		sales.setNpwp(arg.get("lblNPWP").toString());
		sales.setCitizenship(Short.valueOf(arg.get("citizenship").toString()));
		sales.setEducationalBackground((UUID) arg.get("educationalBackground"));
		sales.setEducationalBackgroundValue(arg.get("lblEducationalBackground").toString());
		sales.setWaperdTypeCode((UUID) arg.get("waperdTypeCode"));
		sales.setWaperdTypeCodeValue(arg.get("lblWaperdTypeCode").toString());
		sales.setWaperdStatusCode(Short.valueOf(arg.get("waperdStatusCode").toString()));

		// The legal address carries the phone, mobile and email values. The setProvince, setCity
		// and setCountry setters take the "...Value" entries, while the "...Value" setters take
		// the plain combo entries.
		SalesAddress lSalesAddress = new SalesAddress();
		lSalesAddress.setAddressId(UUID.randomUUID());
		lSalesAddress.setLine1(arg.get("txtLadrLine1").toString());
		lSalesAddress.setLine2(arg.get("txtLadrLine2").toString());
		lSalesAddress.setLine3(arg.get("txtLadrLine3").toString());
		lSalesAddress.setLine4(arg.get("txtLadrLine4").toString());
		lSalesAddress.setPhoneNo(arg.get("txtPhoneNo").toString());
		lSalesAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
		lSalesAddress.setPostalCode(arg.get("txtLadrPostalCode").toString());
		lSalesAddress.setDeleteStatus(BooleanStatus.No.getCode());
		lSalesAddress.setMobilePhoneNo(arg.get("txtMobileNo").toString());
		lSalesAddress.setEmailAddress(arg.get("txtEmail").toString());
		lSalesAddress.setProvince(arg.get("cmbLadrProvinceValue").toString());
		lSalesAddress.setCity(arg.get("cmbLadrCityValue").toString());
		lSalesAddress.setCountry(arg.get("cmbLadrCountryValue").toString());
		lSalesAddress.setProvinceValue(arg.get("cmbLadrProvince").toString());
		lSalesAddress.setCityValue(arg.get("cmbLadrCity").toString());
		lSalesAddress.setCountryValue(arg.get("cmbLadrCountry").toString());
		lSalesAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());

		// The home address reuses the same phone number but sets no mobile number or email.
		SalesAddress hSalesAddress = new SalesAddress();
		hSalesAddress.setAddressId(UUID.randomUUID());
		hSalesAddress.setLine1(arg.get("txtHadrLine1").toString());
		hSalesAddress.setLine2(arg.get("txtHadrLine2").toString());
		hSalesAddress.setLine3(arg.get("txtHadrLine3").toString());
		hSalesAddress.setLine4(arg.get("txtHadrLine4").toString());
		hSalesAddress.setPhoneNo(arg.get("txtPhoneNo").toString());
		hSalesAddress.setAddressType(AddressType.HOME_ADDRESS.getCode());
		hSalesAddress.setPostalCode(arg.get("txtHadrPostalCode").toString());
		hSalesAddress.setDeleteStatus(BooleanStatus.No.getCode());
		hSalesAddress.setProvince(arg.get("cmbHadrProvinceValue").toString());
		hSalesAddress.setCity(arg.get("cmbHadrCityValue").toString());
		hSalesAddress.setCountry(arg.get("cmbHadrCountryValue").toString());
		hSalesAddress.setProvinceValue(arg.get("cmbHadrProvince").toString());
		hSalesAddress.setCityValue(arg.get("cmbHadrCity").toString());
		hSalesAddress.setCountryValue(arg.get("cmbHadrCountry").toString());
		hSalesAddress.setAddressType(AddressType.HOME_ADDRESS.getCode());

		// The legal address is added first and the home address second.
		List<SalesAddress> salesAddresses = new ArrayList<SalesAddress>();
		salesAddresses.add(lSalesAddress);
		salesAddresses.add(hSalesAddress);

		sales.setSalesAddresses(salesAddresses);

		// The same list that the identification grid displays is used here.
		sales.setCustomerIds((List<CustomerId>) arg.get("salesIds"));
		return sales;
	}

	/**
	 * Fetches the "salesEngine" bean on each call and submits the built Sales, passed twice, as a
	 * CREATE_SALES transaction with null as the last argument. A DraritorException propagates to
	 * onClick$btnConfirm, which turns it into the inline error.
	 */
	public ReturnCode doInsert() throws DraritorException {

		SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");

		Sales sales = getSalesObject();

		return engine.submitSales(TransactionType.CREATE_SALES, sales, sales, null);
	}

	/**
	 * Renders six cells per certification: document number, name, document type, certification
	 * format, issued date and expired date.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6533392667547210992L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SalesCertification) data);
			}

			private void renderDataRow(Row row, SalesCertification salesCertification) {
				String strCode = salesCertification.getDocumentNo();

				new Label(strCode).setParent(row);
				new Label(salesCertification.getDocumentName()).setParent(row);

				LookupDetail certificate = null;

				// The reference lookup bean is fetched per row and per column. A failure opens the
				// notification page, leaves certificate null and continues, so that cell renders
				// empty.
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
							.getBean("ReferenceLookupEngine");
					certificate = engineRef.getLookupById(salesCertification.getDocumentType());

				} catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));

					navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
							argError, winCommonSalesConfirm);
				}

				if (certificate != null) {
					new Label(certificate.getLookupValue()).setParent(row);
				} else {
					new Label("").setParent(row);
				}

				LookupDetail formatOfCert = null;

				// Same handling as the document-type lookup: a failure shows the notification page
				// and leaves the format cell empty.
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
							.getBean("ReferenceLookupEngine");
					formatOfCert = engineRef.getLookupById(salesCertification.getFormatCertification());

				} catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));

					navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
							argError, winCommonSalesConfirm);
				}

				if (formatOfCert != null) {
					new Label(formatOfCert.getLookupValue()).setParent(row);
				} else {
					new Label("").setParent(row);
				}

				// Empty labels for missing dates keep the row at six cells, so columns stay
				// aligned.
				if (salesCertification.getIssuedDate() != null) {
					new Label(sdf.format(salesCertification.getIssuedDate())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (salesCertification.getExpiredDate() != null) {
					new Label(sdf.format(salesCertification.getExpiredDate())).setParent(row);
				} else {
					new Label().setParent(row);
				}

			}
		};
	}
}
