/*
 * Drives the resubmit form for a rejected sales record. On compose it deserializes a Sales object
 * from the AVMApplicationData in the arguments and fills every listbox, radio group, address block
 * and both grids from it. It also wires cascading enable rules for the supervisor and agent
 * choices. Dialogs opened through Search report back through the caller-interface callbacks, which
 * update the shared ListModelLists and reset the row counters the renderers use to number rows. On
 * submit, doValidate checks every field, and only if all pass does getArg pack labels, ids and
 * grid models for the confirmation page.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CertificateType;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.web.customer.controller.FoundationAddIdentificationInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddIdentificationInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSalesResubmitComposer extends CommonComposer implements FoundationSalesAddCertificationCallerInterface, FoundationSearchBranchCodeCallerInterface, FoundationAddIdentificationInterface, FoundationCustomerAddIdentificationInterface {

	private static final Logger log = LogManager.getLogger(FoundationSalesResubmitComposer.class);
	/**
	 * Read once when the class loads; getStatesAdr uses it to fill both province lists before
	 * initAddress rebuilds them from the stored addresses.
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by the certification row renderer to print issued and expired dates in the configured
	 * display format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	/**
	 * Key under which the caller passes the AVMApplicationData whose serialized payload is the
	 * Sales being resubmitted; getArg forwards the same object to the confirmation page.
	 */
	private static final String AVM_DATA = "AVMData";
	private Window winCommonSalesResubmit;
	private AbstractMainWindowRejected parent;
	private Textbox txtSalesCode;
	private Textbox txtSalesName;
	private Listbox cmbSalesLevel;
	private Listbox cmbSalesSupervisor1;
	private Listbox cmbSalesSupervisor2;
	private Listbox cmbSalesSupervisor3;
	private Textbox txtReferralInfo;
	private Radiogroup rgrOutsourceSalesAgent;
	private Listbox cmbAgent;
	private Textbox txtMiddleName;
	private Textbox txtLastName;
	private Textbox txtPhoneNo;
	private Textbox txtMobileNo;
	private Textbox txtEmail;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Label errSalesNameEmpty;
	private Label errSalesLevelEmpty;
	private Label errOutsourceSalesAgentEmpty;
	private Label errMobileNoEmpty;
	private Label errEmailEmpty;
	private Label errEmailInvalid;
	private Label errBranchEmpty;
	private Radio rdoOutsourceSalesAgentYes;
	private Radio rdoOutsourceSalesAgentNo;
	/**
	 * Running row counter for the certification grid: each rendered non-deleted row captures its
	 * value as its index into modelList and then increments it, so it must be reset to 0 before
	 * any re-render.
	 */
	private int indexSearch;
	private Label salesId;
	private Div divCommonSalesResubmit;
	List<SalesCertification> list;
	private Branch branch;
	private UUID branchId;

	/**
	 * Rows shown in the certification grid, holding only certifications not marked deleted; row
	 * indexes captured by the renderer point into this list.
	 */
	protected ListModelList modelList;
	/**
	 * Every certification of the record, including ones flagged deleted from the grid; delete sets
	 * the flag here rather than removing the entry, and getArg passes this list on.
	 */
	protected ListModelList originalModelList;
	protected Grid gridResult;

	private Radiogroup rgrGender;
	private Textbox txtBirthPlace;
	private Label errBirthPlaceEmpty;
	private DateboxRefined dtbDateOfBirth;
	private Label errDateOfBirthEmpty;
	private Label errDateOfBirthNoFuture;
	private Listbox cmbCitizenship;
	private Label errCitizenshipEmpty;
	private Textbox txtNPWP;
	private Label errNPWPEmpty;
	private Label errNPWPNumeric;
	private Listbox cmbEducationalBackground;
	private Label errEducationalEmpty;
	private Listbox cmbWaperdTypeCode;
	private Label errWaperdTypeCodeEmpty;
	private Radiogroup rgrActive;
	private Textbox txtLadrLine1;
	private Textbox txtLadrLine2;
	private Textbox txtLadrLine3;
	private Textbox txtLadrLine4;
	private Listbox cmbLadrCountry;
	private Listbox cmbLadrProvince;
	private Listbox cmbLadrCity;
	private Textbox txtLadrPostalCode;
	private Checkbox chkSameLegalAddress;
	private Textbox txtHadrLine1;
	private Textbox txtHadrLine2;
	private Textbox txtHadrLine3;
	private Textbox txtHadrLine4;
	private Listbox cmbHadrCountry;
	private Listbox cmbHadrProvince;
	private Listbox cmbHadrCity;
	private Textbox txtHadrPostalCode;
	private Label errLadrLine1Empty;
	private Label errLadrCountryEmpty;
	private Label errLadrProvinceEmpty;
	private Label errLadrPostalCodeEmpty;
	private Label errHadrLine1Empty;
	private Label errHadrCountryEmpty;
	private Label errHadrProvinceEmpty;
	private Label errHadrPostalCodeEmpty;
	private Label errHadrPostalCodeNumericOnly;
	private Label errLadrCityEmpty;
	private Label errHadrCityEmpty;
	private Label errLadrPostalCodeNumericOnly;
	private Label errMissingId;

	private Div divCommonSalesIdentificationCreate;
	private Grid gridIdentificationResult;
	/**
	 * Row counter for the identification grid, used the same way as indexSearch: captured per row
	 * as its index into modelIdList, incremented after each row, reset to 0 before re-renders.
	 */
	private int indexIdSearch;
	/**
	 * Identifications shown in the identification grid; doValidate rejects the form while this
	 * list is empty.
	 */
	private ListModelList modelIdList = new ListModelList();

	/**
	 * Builds the form from the deserialized Sales: each lookup list is filled and the item
	 * matching the stored value is selected, then listeners are attached and the address and
	 * identification sections are initialised. The spv1 to spv3 and branchId arguments come from
	 * the caller, not from the Sales object.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The window's parent must be an AbstractMainWindowRejected; it is told about this window
		// and later supplies the rejected list window that Back returns to.
		parent = (AbstractMainWindowRejected) winCommonSalesResubmit.getParent();
		parent.setWinResubmit(winCommonSalesResubmit);

		indexSearch = 0;
		// An empty model is bound first so the grid always has one, even when the record has no
		// certifications; it is replaced below when certifications exist.
		modelList = new ListModelList();
		originalModelList = new ListModelList();
		gridResult.setRowRenderer(createGridRowRenderer());
		gridResult.setModel(modelList);

		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		// The payload is expected to deserialize to a Sales instance; any other type fails at the
		// cast on the next line.
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());

		Sales sales = (Sales) serializedObject;

		branchId = (UUID) arg.get("branchId");

		branch = engineRef.getBranchById(branchId);

		list = sales.getSalesCertifications();
		// The stored level is matched by lookup value, not by id, so any level sharing that value
		// text is also selected.
		LookupDetail levelSales = engineRef.getLookupById(sales.getSalesLevel());
		List<LookupDetail> levels = engineRef.getLookupByCategory(LookupCategory.SALES_LEVEL);
		for (LookupDetail salesLevel : levels) {
			Listitem listitem = new Listitem();
			listitem.setValue(salesLevel.getLookupDtlId());
			listitem.setLabel(salesLevel.getLookupValue());
			listitem.setParent(cmbSalesLevel);
			if (salesLevel.getLookupValue().equals(levelSales.getLookupValue()))
				listitem.setSelected(true);
		}

		List<Sales> listSales = engineRef.getListSales();

		Sales spv1 = (Sales) arg.get("spv1");
		Sales spv2 = (Sales) arg.get("spv2");
		Sales spv3 = (Sales) arg.get("spv3");

		// The same sales list fills all three supervisor boxes, so each box holds identical items
		// in identical order; a box stays unselected when its spv argument is null.
		for (Sales supervisor : listSales) {
			Listitem listitem = new Listitem();
			listitem.setValue(supervisor.getSalesId());
			listitem.setLabel(supervisor.getSalesName());
			listitem.setParent(cmbSalesSupervisor1);
			if (spv1 != null) {
				if (supervisor.getSalesId().equals(spv1.getSalesId()))
					listitem.setSelected(true);
			}
		}

		for (Sales supervisor : listSales) {
			Listitem listitem = new Listitem();
			listitem.setValue(supervisor.getSalesId());
			listitem.setLabel(supervisor.getSalesName());
			listitem.setParent(cmbSalesSupervisor2);
			if (spv2 != null) {
				if (supervisor.getSalesId().equals(spv2.getSalesId()))
					listitem.setSelected(true);
			}
		}

		for (Sales supervisor : listSales) {
			Listitem listitem = new Listitem();
			listitem.setValue(supervisor.getSalesId());
			listitem.setLabel(supervisor.getSalesName());
			listitem.setParent(cmbSalesSupervisor3);
			if (spv3 != null) {
				if (supervisor.getSalesId().equals(spv3.getSalesId()))
					listitem.setSelected(true);
			}
		}

		LookupDetail agentSales = engineRef.getLookupById(sales.getAgent());
		List<LookupDetail> agents = engineRef.getLookupByCategory(LookupCategory.SALES_AGENT);
		for (LookupDetail agent : agents) {
			Listitem listitem = new Listitem();
			listitem.setValue(agent.getLookupDtlId());
			listitem.setLabel(agent.getLookupValue());
			listitem.setParent(cmbAgent);
			// A null agent lookup leaves every agent item unselected.
			if (agentSales != null) {
				if (agent.getLookupValue().equals(agentSales.getLookupValue()))
					listitem.setSelected(true);
			}
		}

		// Outsource code 1 selects Yes; any other code selects No and disables the agent box,
		// matching what the No listener does later.
		if (sales.getOutsourceAgent().shortValue() == 1) {
			rdoOutsourceSalesAgentYes.setSelected(true);
		} else {
			rdoOutsourceSalesAgentNo.setSelected(true);
			cmbAgent.setDisabled(true);
		}

		// Certifications are loaded only when the list is non-empty and its first entry has a
		// document id. Deleted entries go to originalModelList but not to the visible modelList.
		// For example, three certifications with one flagged deleted show two rows.
		if (sales.getSalesCertifications() != null && sales.getSalesCertifications().size() > 0)
			if (sales.getSalesCertifications().get(0).getDocumentId() != null) {
				List<SalesCertification> sc = sales.getSalesCertifications();
				modelList = new ListModelList();
				originalModelList = new ListModelList(sales.getSalesCertifications());
				for (SalesCertification c : sc) {
					if (c.getDeleteStatus().shortValue() == BooleanStatus.No.getCode())
						modelList.add(c);
				}
				gridResult.setModel(modelList);
				gridResult.setRowRenderer(createGridRowRenderer());
			}

		// Index 0 or no selection counts as no supervisor. The next level is then disabled and
		// reset to index 0, so supervisor 2 needs supervisor 1 and supervisor 3 needs supervisor
		// 2.
		if (cmbSalesSupervisor1.getSelectedIndex() <= 0) {
			cmbSalesSupervisor2.setDisabled(true);
			cmbSalesSupervisor2.setSelectedIndex(0);
		} else {
			cmbSalesSupervisor2.setDisabled(false);
		}

		if (cmbSalesSupervisor2.getSelectedIndex() <= 0) {
			cmbSalesSupervisor3.setDisabled(true);
			cmbSalesSupervisor3.setSelectedIndex(0);
		} else {
			cmbSalesSupervisor3.setDisabled(false);
		}

		// Keeps the cascade live: choosing a supervisor 1 past index 0 enables supervisor 2.
		// Clearing it resets and disables both supervisor 2 and supervisor 3.
		cmbSalesSupervisor1.addEventListener("onSelect", new SerializableEventListener() {

			private static final long serialVersionUID = 4581348529577224938L;

			@Override
			public void onEvent(Event event) throws Exception {
				if ("onSelect".equals(event.getName()) && cmbSalesSupervisor1.getSelectedIndex() > 0) {
					cmbSalesSupervisor2.setDisabled(false);
				} else if ("onSelect".equals(event.getName()) && cmbSalesSupervisor1.getSelectedIndex() <= 0) {
					cmbSalesSupervisor2.setSelectedIndex(0);
					cmbSalesSupervisor2.setDisabled(true);
					cmbSalesSupervisor3.setDisabled(true);
					cmbSalesSupervisor3.setSelectedIndex(0);
				}
			}

		});

		// Same rule one level down: supervisor 3 is enabled only while supervisor 2 is past index
		// 0.
		cmbSalesSupervisor2.addEventListener("onSelect", new SerializableEventListener() {

			private static final long serialVersionUID = -2574626977356173873L;

			@Override
			public void onEvent(Event event) throws Exception {
				if ("onSelect".equals(event.getName()) && cmbSalesSupervisor2.getSelectedIndex() > 0) {
					cmbSalesSupervisor3.setDisabled(false);
				} else if ("onSelect".equals(event.getName()) && cmbSalesSupervisor2.getSelectedIndex() <= 0) {
					cmbSalesSupervisor3.setSelectedIndex(0);
					cmbSalesSupervisor3.setDisabled(true);
				}
			}

		});

		rdoOutsourceSalesAgentYes.addEventListener("onCheck", new SerializableEventListener() {
			private static final long serialVersionUID = -835885553872514902L;

			@Override
			public void onEvent(Event event) throws Exception {
				if ("onCheck".equals(event.getName())) {
					cmbAgent.setDisabled(false);
				}
			}
		});

		// Choosing No clears the agent back to index 0 and disables it, so getArg then reports no
		// agent.
		rdoOutsourceSalesAgentNo.addEventListener("onCheck", new SerializableEventListener() {
			private static final long serialVersionUID = 6892571672437716528L;

			@Override
			public void onEvent(Event event) throws Exception {
				if ("onCheck".equals(event.getName())) {
					cmbAgent.setDisabled(true);
					cmbAgent.setSelectedIndex(0);
				}
			}
		});

		List<LookupDetail> waperds = engineRef.getLookupByCategory(LookupCategory.WPR_TYPE_CODE);
		for (LookupDetail waperd : waperds) {
			Listitem listitem = new Listitem();
			listitem.setValue(waperd.getLookupDtlId());
			listitem.setLabel(waperd.getLookupValue());
			listitem.setParent(cmbWaperdTypeCode);
			// Waperd type and educational background are matched by lookup id against the stored
			// value; a null stored value leaves no item selected.
			if (sales.getWaperdTypeCode() != null) {
				if (sales.getWaperdTypeCode().equals(waperd.getId()))
					listitem.setSelected(true);
			}
		}

		List<LookupDetail> educationalBackgrounds = engineRef.getLookupByCategory(LookupCategory.EDUCATIONAL_BACKGROUND);
		for (LookupDetail educationalBackground : educationalBackgrounds) {
			Listitem listitem = new Listitem();
			listitem.setValue(educationalBackground.getLookupDtlId());
			listitem.setLabel(educationalBackground.getLookupValue());
			listitem.setParent(cmbEducationalBackground);
			if (sales.getEducationalBackground() != null) {
				if (sales.getEducationalBackground().equals(educationalBackground.getId()))
					listitem.setSelected(true);
			}
		}

		// Citizenship, gender and active status come from enums; each item's value is the enum
		// code as a string, and the stored code picks the selected entry.
		for (Citizenship citizenship : Citizenship.values()) {
			Listitem listitem = new Listitem(citizenship.getValue());
			listitem.setValue(String.valueOf(citizenship.getCode()));
			listitem.setParent(cmbCitizenship);
			if (sales.getCitizenship().equals(citizenship.getCode()))
				listitem.setSelected(true);
		}

		for (Gender gender : Gender.values()) {
			Radio radio = new Radio(gender.getValue());
			radio.setValue(String.valueOf(gender.getCode()));
			radio.setParent(rgrGender);
			if (sales.getGender().equals(gender.getCode()))
				radio.setSelected(true);
		}

		for (Status status : Status.values()) {
			Radio radio = new Radio(status.getLabel());
			radio.setValue(String.valueOf(status.getCode()));
			radio.setParent(rgrActive);
			if (sales.getWaperdStatusCode().equals(status.getCode()))
				radio.setSelected(true);
		}

		// Both province lists are first filled for the default country; initAddress below clears
		// and refills them for the countries stored in the addresses.
		getStatesAdr(cmbHadrProvince, DEFAULT_COUNTRY_CODE);
		getStatesAdr(cmbLadrProvince, DEFAULT_COUNTRY_CODE);

		initAddress(sales);
		initIdentification(sales);
	}

	/* INITIALIZE */
	private void initIdentification(Sales sales) {

		// Binds a fresh model holding the record's identifications, or an empty one when the
		// record has none, and attaches the identification renderer.
		modelIdList = new ListModelList();
		if (sales.getCustomerIds() != null) {
			modelIdList.addAll(sales.getCustomerIds());
		}

		gridIdentificationResult.setModel(modelIdList);
		gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
	}

	/**
	 * Renders one identification per row: number, owner, type name, issued and expired dates
	 * (blank when null), plus Edit and Delete links bound to the row's index.
	 */
	protected SerializableRowRenderer createIdGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3155454739858886657L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId ci) {

				// The counter is copied per row so each link handler keeps this row's position in
				// modelIdList even after the counter moves on.
				final int idx = indexIdSearch;
				new Label(ci.getIdNumber()).setParent(row);
				new Label(ci.getIdOwnerName()).setParent(row);
				// Type name comes from getLookupValue, which yields an empty string when the
				// lookup is missing or fails.
				new Label(getLookupValue(ci.getIdType())).setParent(row);

				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

				Label issuedDateLabel = new Label();
				if (ci.getIssuedDate() != null) {

					issuedDateLabel.setValue(sdf.format(ci.getIssuedDate()));
				}
				issuedDateLabel.setParent(row);

				Label expiredDateLabel = new Label();
				if (ci.getExpiredDate() != null) {

					expiredDateLabel.setValue(sdf.format(ci.getExpiredDate()));
				}
				expiredDateLabel.setParent(row);

				Div div = new Div();

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -7708883310401236483L;

					@Override
					public void onEvent(Event event) throws Exception {

						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Opens the identification dialog with this row's entry and index; the
							// dialog reports back through doAfterAddPersonalIdentification with
							// the same index, which replaces that entry.
							CustomerId cb = (CustomerId) modelIdList.get(idx);
							Map<String, Object> args = new HashMap<>();
							args.put("caller", FoundationSalesResubmitComposer.this);
							args.put("ind", idx);
							Search.addPersonalIdentification(divCommonSalesIdentificationCreate, args, cb);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 7785008207125263799L;

					@Override
					public void onEvent(Event event) throws Exception {

						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							ListModelList lml = (ListModelList) gridIdentificationResult.getModel();
							// Removes by position and rebinds the model; the counter is reset so
							// the re-rendered rows get fresh indexes starting at 0.
							lml.remove(idx);
							gridIdentificationResult.setModel(lml);
							indexIdSearch = 0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);

				// Advancing after each row makes the next row's captured index one higher, e.g.
				// rows rendered in order get 0, 1, 2.
				indexIdSearch++;
			}
		};
	}

	/**
	 * Resolves a lookup id to its display value. It returns an empty string when the id has no
	 * lookup row or loading fails; failures are only logged, not shown to the user.
	 */
	public String getLookupValue(UUID lookupDetailId) {

		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}

		return lookupValue;
	}
	
	private void getStatesAdr(Listbox listbox, String countryCode) throws DraritorException {
		// The list is emptied first so repeated calls do not stack items; the first item added is
		// the unvalued please-select entry at index 0.
		listbox.getItems().clear();
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = referenceLookupEngine.getStates(countryCode);
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(listbox);
		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(listbox);

		}
	}

	/**
	 * Copies the legal and home addresses into their text fields and remembers their country,
	 * province and city codes. It then rebuilds each country, province and city list in that
	 * order, so each level's items depend on the code chosen above it.
	 */
	private void initAddress(Sales sales) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SalesAddress> addressList = sales.getSalesAddresses();
		List<Country> countryList = new ArrayList<>();
		try {
			// If countries cannot be loaded, a notification opens and the country lists are built
			// with only the please-select item.
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonSalesResubmit);
		}

		// Codes default to empty strings so the render methods can compare them without null
		// checks; an empty code selects no stored item.
		String legalCountry = "";
		String legalState = "";
		String legalCity = "";

		String homeCountry = "";
		String homeState = "";
		String homeCity = "";

		// Addresses are matched by type code; when several share a type, the last one's values
		// remain in the fields.
		for (SalesAddress salesAddress : addressList) {
			log.debug("SalesAddress : " + salesAddress.getAddressType() + ", " + salesAddress.getLine1());

			if (AddressType.LEGAL_ADDRESS.getCode() == salesAddress.getAddressType().shortValue()) {
				txtLadrLine1.setValue(salesAddress.getLine1());
				txtLadrLine2.setValue(salesAddress.getLine2());
				txtLadrLine3.setValue(salesAddress.getLine3());
				txtLadrLine4.setValue(salesAddress.getLine4());

				if (salesAddress.getCountry() != null) {
					legalCountry = salesAddress.getCountry();
				}

				if (salesAddress.getProvince() != null) {
					legalState = salesAddress.getProvince();
				}

				if (salesAddress.getCity() != null) {
					legalCity = salesAddress.getCity();
				}

				txtLadrPostalCode.setValue(salesAddress.getPostalCode());
			}

			if (AddressType.HOME_ADDRESS.getCode() == salesAddress.getAddressType().shortValue()) {
				log.debug("HOME_ADDRESS");
				txtHadrLine1.setValue(salesAddress.getLine1());
				txtHadrLine2.setValue(salesAddress.getLine2());
				txtHadrLine3.setValue(salesAddress.getLine3());
				txtHadrLine4.setValue(salesAddress.getLine4());

				if (salesAddress.getCountry() != null) {
					homeCountry = salesAddress.getCountry();
				}

				if (salesAddress.getProvince() != null) {
					homeState = salesAddress.getProvince();
				}

				if (salesAddress.getCity() != null) {
					homeCity = salesAddress.getCity();
				}

				txtHadrPostalCode.setValue(salesAddress.getPostalCode());
			}

		}

		renderListboxCountries(cmbLadrCountry, countryList, legalCountry);
		renderListboxProvinces(cmbLadrProvince, legalCountry, legalState);
		renderListboxCities(cmbLadrCity, legalState, legalCity);

		renderListboxCountries(cmbHadrCountry, countryList, homeCountry);
		renderListboxProvinces(cmbHadrProvince, homeCountry, homeState);
		renderListboxCities(cmbHadrCity, homeState, homeCity);
	}

	/**
	 * Rebuilds a country list as please-select at index 0 followed by countries in the order
	 * given, valued by country code. The item whose code equals countryCode is selected; no match
	 * leaves the selection untouched.
	 */
	private void renderListboxCountries(Listbox listbox, List<Country> countryList, String countryCode) {
		listbox.getChildren().clear();

		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);

		for (Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
			listitem.setParent(listbox);

			if ((countryCode.equals(country.getCountryCode()))) {
				listbox.setSelectedItem(listitem);
			}
		}

	}

	/**
	 * Rebuilds a province list for a country. On a lookup failure it logs, opens a notification
	 * and still rebuilds the list with only please-select. The province equal to provinceCode is
	 * selected.
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = new ArrayList<State>();
		try {
			stateList = referenceLookupEngine.getStates(countryCode);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonSalesResubmit);
		}
		// Children are cleared after the lookup, so a failed lookup still replaces any previous
		// provinces rather than leaving stale ones.
		listbox.getChildren().clear();

		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);

		for (State state : stateList) {
			Listitem listitem = new Listitem(state.getStateName(), state.getStateCode());
			listitem.setParent(listbox);

			if (provinceCode.equals(state.getStateCode())) {
				listbox.setSelectedItem(listitem);
			}

		}

	}

	/**
	 * Same pattern as the province list, one level down: cities for a province code, with the city
	 * whose code equals cityCode selected.
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<City> cityList = new ArrayList<City>();
		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonSalesResubmit);
		}
		listbox.getChildren().clear();

		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);

		for (City city : cityList) {
			Listitem listitem = new Listitem(city.getCityName(), city.getCityCode());
			listitem.setParent(listbox);

			if (cityCode.equals(city.getCityCode())) {
				listbox.setSelectedItem(listitem);
			}

		}

	}

	/**
	 * Packs the form for the confirmation page: display labels for each choice beside its id or
	 * code, the raw text of every field, and the certification and identification models.
	 * onClick$btnSubmit calls this only after doValidate passes.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		args.put(AVM_DATA, AVMData);
		args.put("txtSalesCode", txtSalesCode.getValue());
		args.put("txtSalesName", txtSalesName.getValue());
		args.put("txtMiddleName", txtMiddleName.getValue());
		args.put("txtLastName", txtLastName.getValue());

		String label = "";
		String value = "";

		// An unselected radio group leaves both the label and the value as empty strings.
		if (rgrOutsourceSalesAgent.getSelectedIndex() != -1) {
			label = rgrOutsourceSalesAgent.getItemAtIndexApi(rgrOutsourceSalesAgent.getSelectedIndex()).getLabel();
			value = rgrOutsourceSalesAgent.getItemAtIndexApi(rgrOutsourceSalesAgent.getSelectedIndex()).getValue();
		}

		args.put("rgrOutsourceSalesAgentValue", value);
		args.put("lblOutSourceSalesAgent", label);

		if (label.equalsIgnoreCase(BooleanStatus.Yes.getDescription())) {

		}

		UUID salesLevelId = null;
		String salesLevelLabel = "";

		if (cmbSalesLevel != null && cmbSalesLevel.getSelectedIndex() != -1) {
			salesLevelLabel = cmbSalesLevel.getItemAtIndex(cmbSalesLevel.getSelectedIndex()).getLabel();
			salesLevelId = (UUID) cmbSalesLevel.getSelectedItem().getValue();
		}

		args.put("salesLevelId", salesLevelId);
		args.put("cmbSalesLevelValue", salesLevelLabel);

		String lblSpv1 = "";
		UUID salesSpv1Id = null;

		// Index 0 counts as no supervisor here too, so its id stays null and its label empty; the
		// same rule holds for supervisors 2 and 3 and the agent.
		if (cmbSalesSupervisor1 != null && cmbSalesSupervisor1.getSelectedIndex() > 0) {
			lblSpv1 = cmbSalesSupervisor1.getItemAtIndex(cmbSalesSupervisor1.getSelectedIndex()).getLabel();
			salesSpv1Id = (UUID) cmbSalesSupervisor1.getSelectedItem().getValue();

		}

		args.put("salesSpv1Id", salesSpv1Id);
		args.put("cmbSalesSupervisor1Value", lblSpv1);

		String lblSpv2 = "";
		UUID salesSpv2Id = null;

		if (cmbSalesSupervisor2 != null && cmbSalesSupervisor2.getSelectedIndex() > 0) {
			lblSpv2 = cmbSalesSupervisor2.getItemAtIndex(cmbSalesSupervisor2.getSelectedIndex()).getLabel();
			salesSpv2Id = (UUID) cmbSalesSupervisor2.getSelectedItem().getValue();
		}

		args.put("salesSpv2Id", salesSpv2Id);
		args.put("cmbSalesSupervisor2Value", lblSpv2);

		String lblSpv3 = "";
		UUID salesSpv3Id = null;

		if (cmbSalesSupervisor3 != null && cmbSalesSupervisor3.getSelectedIndex() > 0) {
			lblSpv3 = cmbSalesSupervisor3.getItemAtIndex(cmbSalesSupervisor3.getSelectedIndex()).getLabel();
			salesSpv3Id = (UUID) cmbSalesSupervisor3.getSelectedItem().getValue();

		}

		args.put("salesSpv3Id", salesSpv3Id);
		args.put("cmbSalesSupervisor3Value", lblSpv3);
		args.put("referralInfo", txtReferralInfo.getValue());

		UUID agentId = null;
		UUID branchUuid = null;
		String agentLabel = "";

		if (cmbAgent != null && cmbAgent.getSelectedIndex() > 0) {
			agentLabel = cmbAgent.getItemAtIndex(cmbAgent.getSelectedIndex()).getLabel();
			agentId = (UUID) cmbAgent.getSelectedItem().getValue();
		}

		args.put("agentId", agentId);
		args.put("cmbAgentValue", agentLabel);

		// Branch id and name come from the branch field, which holds either the branch loaded for
		// branchId on compose or the object handed to the branch search; without one the id stays
		// null.
		if (branch != null) {
			branchUuid = branch.getBranchId();
			label = branch.getBranchName();
		}

		args.put("cmbBranch", label);
		args.put("cmbBranchLabel", label);
		args.put("branchId", branchUuid);

		args.put("lblGender", rgrGender.getSelectedItem().getLabel());
		args.put("gender", rgrGender.getSelectedItem().getValue());

		args.put("lblBirthPlace", txtBirthPlace.getValue());
		// The date of birth is sent twice: formatted for display and as a date-only value for
		// saving.
		args.put("lblBirthDate", new SimpleDateFormat(FormatterUtil.getDateFormat()).format(dtbDateOfBirth.getValue()));
		args.put("birthDate", DateUtil.getDateOnly(dtbDateOfBirth.getValue()));
		args.put("lblNPWP", txtNPWP.getValue());

		args.put("lblCitizenship", cmbCitizenship.getSelectedItem().getLabel());
		args.put("citizenship", cmbCitizenship.getSelectedItem().getValue());

		args.put("lblWaperdTypeCode", cmbWaperdTypeCode.getSelectedItem().getLabel());
		args.put("waperdTypeCode", cmbWaperdTypeCode.getSelectedItem().getValue());

		args.put("lblEducationalBackground", cmbEducationalBackground.getSelectedItem().getLabel());
		args.put("educationalBackground", cmbEducationalBackground.getSelectedItem().getValue());

		args.put("lblWaperdStatusCode", rgrActive.getSelectedItem().getLabel());
		args.put("waperdStatusCode", rgrActive.getSelectedItem().getValue());

		args.put("txtPhoneNo", txtPhoneNo.getValue());
		args.put("txtMobileNo", txtMobileNo.getValue());
		args.put("txtEmail", txtEmail.getValue());

		args.put("txtLadrLine1", txtLadrLine1.getValue());
		args.put("txtLadrLine2", txtLadrLine2.getValue());
		args.put("txtLadrLine3", txtLadrLine3.getValue());
		args.put("txtLadrLine4", txtLadrLine4.getValue());

		// Each address list sends both its label and its value; the selected item's value is its
		// country, state or city code.
		args.put("cmbLadrCountry", cmbLadrCountry.getSelectedItem().getLabel());
		args.put("cmbLadrCountryValue", cmbLadrCountry.getSelectedItem().getValue());
		args.put("cmbLadrProvince", cmbLadrProvince.getSelectedItem().getLabel());
		args.put("cmbLadrProvinceValue", cmbLadrProvince.getSelectedItem().getValue());
		args.put("cmbLadrCity", cmbLadrCity.getSelectedItem().getLabel());
		args.put("cmbLadrCityValue", cmbLadrCity.getSelectedItem().getValue());
		args.put("txtLadrPostalCode", txtLadrPostalCode.getValue());

		args.put("txtHadrLine1", txtHadrLine1.getValue());
		args.put("txtHadrLine2", txtHadrLine2.getValue());
		args.put("txtHadrLine3", txtHadrLine3.getValue());
		args.put("txtHadrLine4", txtHadrLine4.getValue());

		args.put("cmbHadrCountry", cmbHadrCountry.getSelectedItem().getLabel());
		args.put("cmbHadrCountryValue", cmbHadrCountry.getSelectedItem().getValue());
		args.put("cmbHadrProvince", cmbHadrProvince.getSelectedItem().getLabel());
		args.put("cmbHadrProvinceValue", cmbHadrProvince.getSelectedItem().getValue());
		args.put("cmbHadrCity", cmbHadrCity.getSelectedItem().getLabel());
		args.put("cmbHadrCityValue", cmbHadrCity.getSelectedItem().getValue());
		args.put("txtHadrPostalCode", txtHadrPostalCode.getValue());

		// The identification list and certification grid models are passed as they are, so the
		// confirmation page receives these same list objects.
		List<CustomerId> salesIds = this.modelIdList;
		args.put("salesIds", salesIds);

		args.put("salesId", salesId.getValue());

		args.put("grid", gridResult);
		args.put("modelList", gridResult.getModel());
		args.put("originalModelList", originalModelList);
		// Rejection note and rejecting user are passed through unchanged from this window's own
		// arguments.
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put(AVM_DATA, args.get(AVM_DATA));
		args.put("title", CommonFns.getLabel("lbl.foundation.sales.saleseditconfirmtitle"));

		return args;
	}

	/**
	 * BUTTON ACTION
	 */
	public void onClick$btnSubmit(Event e) {
		// Validation runs first, so getArg only reads lists that passed their empty checks.
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationSalesResubmitConfirm"), getArg(), winCommonSalesResubmit);
		}
	}

	public void onClick$btnAddCertification(Event e) {
		// Resets the certification row counter before the dialog can cause a re-render. Mode add
		// with index -1 tells the dialog to fill a new empty certification.
		indexSearch = 0;
		Map<String, Object> argData = new HashMap<String, Object>();
		argData.put("title", CommonFns.getLabel("lbl.foundation.sales.salesaddcertificationtitle"));
		argData.put("caller", this);
		argData.put("mode", "add");
		argData.put("index", -1);
		SalesCertification object = new SalesCertification();
		Search.addSalesCertificate(parent, argData, object);
	}

	/**
	 * CALLBACK OPEN ADD

	 */
	@Override
	public void doAfterSelectSalesAndCert(SalesCertification object, String mode, int idx) {
		// Receives the result of the certification dialog. In add mode the new entry is marked not
		// deleted and joins both lists only if it has a document id. In edit mode it replaces the
		// entry at idx in the visible list, and the counter reset makes re-rendered rows number
		// from 0.
		if (mode.equals("add")) {
			object.setDeleteStatus(BooleanStatus.No.getCode());
			if (object.getDocumentId() != null) {
				modelList.add(object);
				originalModelList.add(object);
				gridResult.setModel(modelList);
			}
		} else if (mode.equals("edit")) {
			modelList.set(idx, object);
			gridResult.setModel(modelList);
			indexSearch = 0;
		}
	}

	/*BUTTON ACTION */
	public void onClick$btnBack(Event e) {
		// Returns to the rejected list window held by the parent, leaving without saving.
		backTo(parent.getWinRejectedList(), winCommonSalesResubmit);
	}

	/* VALIDATE */
	public boolean doValidate() {

		// Runs every check without stopping at the first failure, so each invalid field shows its
		// error label at once; the result is true only if all checks pass.
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtSalesName,
				errSalesNameEmpty)) {
			flag = false;

		}

		if (ComponentValidation.isEmptyCombobox(cmbSalesLevel, errSalesLevelEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtMobileNo, errMobileNoEmpty)) {
			flag = false;
		}

		// The mobile number is checked twice, once for emptiness and once for phone format, and
		// both checks report into the same error label.
		if (!ComponentValidation.isPhoneNo(txtMobileNo, errMobileNoEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtEmail, errEmailEmpty)) {
			flag = false;
		}

		if (!ComponentValidation.isEmail(txtEmail, errEmailInvalid)) {
			flag = false;
		}

		// No outsource choice at all fails. Any choice other than the radio at index 1 also needs
		// an agent past index 0.
		if (rgrOutsourceSalesAgent.getSelectedIndex() != -1) {
			if (rgrOutsourceSalesAgent.getSelectedIndex() != 1 && cmbAgent.getSelectedIndex() <= 0) {
				flag = false;
				errOutsourceSalesAgentEmpty.setVisible(true);
			}
		} else {
			flag = false;
			errOutsourceSalesAgentEmpty.setVisible(true);
		}

		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtBirthPlace, errBirthPlaceEmpty)) {
			flag = false;
		}

		// The numeric error is hidden first because the format check runs only when the field is
		// non-empty, so a leftover message would otherwise stay visible.
		errNPWPNumeric.setVisible(false);
		if (ComponentValidation.isEmptyTextbox(txtNPWP, errNPWPEmpty)) {
			flag = false;

		} else if (!ComponentValidation.isNumberOnly(txtNPWP, errNPWPNumeric)) {
			flag = false;

		}

		// The future-date check runs only when a date was entered.
		if (ComponentValidation.isEmptyDatebox(dtbDateOfBirth, errDateOfBirthEmpty)) {
			flag = false;

		} else if (ComponentValidation.isFuture(dtbDateOfBirth, errDateOfBirthNoFuture)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbEducationalBackground, errEducationalEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbWaperdTypeCode, errWaperdTypeCodeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbCitizenship, errCitizenshipEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtLadrLine1, errLadrLine1Empty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbLadrCountry, errLadrCountryEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbLadrProvince, errLadrProvinceEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtHadrLine1, errHadrLine1Empty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtHadrPostalCode, errHadrPostalCodeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbHadrCountry, errHadrCountryEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbHadrProvince, errHadrProvinceEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbHadrCity, errHadrCityEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeNumericOnly)) {
			flag = false;
		}

		// Both postal codes must contain only digits.
		if (!ComponentValidation.isNumberOnly(txtLadrPostalCode, errLadrPostalCodeNumericOnly)) {
			flag = false;
		}

		if (!ComponentValidation.isNumberOnly(txtHadrPostalCode, errHadrPostalCodeNumericOnly)) {
			flag = false;
		}

		// The missing-identification message is hidden first and shown again only while the
		// identification list is empty.
		errMissingId.setVisible(false);
		if (modelIdList.size() == 0) {
			errMissingId.setVisible(true);
			flag = false;
		}

		return flag;
	}

	/* GRID RENDERER */
	protected SerializableRowRenderer createGridRowRenderer() {
		// Renders one certification per row, skipping rows flagged deleted. Each row shows
		// document number, name, type and format names, issued and expired dates, plus Edit and
		// Delete links.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -4178790453447086375L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SalesCertification) data);
			}

			private void renderDataRow(final Row row, final SalesCertification salesCertification) {
				// Deleted rows produce no cells and do not advance indexSearch, so captured
				// indexes match positions in modelList, which holds no deleted entries.
				if (salesCertification.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()) {
					String strCode = salesCertification.getDocumentNo();
					// Captured as a string and parsed back in the handlers, fixing this row's
					// position in modelList at render time.
					final String idx = indexSearch + "";

					new Label(strCode).setParent(row);

					new Label(salesCertification.getDocumentName()).setParent(row);

					LookupDetail certificate = null;
					try {
						ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
						certificate = engineRef.getLookupById(salesCertification.getDocumentType());

					} catch (DraritorException e) {
						// A failed type lookup opens a notification and the type cell is left out
						// of the row entirely.
						Map<String, Object> argError = new HashMap<String, Object>();
						argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
						argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonSalesResubmit);
					}

					if (certificate != null)
						new Label(certificate.getLookupValue()).setParent(row);

					LookupDetail formatOfCert = null;
					try {
						ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
						formatOfCert = engineRef.getLookupById(salesCertification.getFormatCertification());

					} catch (DraritorException e) {
						Map<String, Object> argError = new HashMap<String, Object>();
						argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
						argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonSalesResubmit);
					}

					// Unlike the type cell, a missing format still adds an empty label so later
					// columns keep their places.
					if (formatOfCert != null)
						new Label(formatOfCert.getLookupValue()).setParent(row);
					else
						new Label("").setParent(row);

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

					Div div = new Div();

					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = -3673726092343585013L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								SalesCertification sc = (SalesCertification) modelList.get(Integer.parseInt(idx));
								// A row without a parent document opens as a certificate using the
								// model entry at idx. A row with one opens as a sub-certificate,
								// with the parent fields filled from its parent's document id,
								// name and type.
								if (salesCertification.getParentDocumentId() == null) {
									editCertification(Integer.parseInt(idx), sc, "lbl.foundation.sales.salesaddcertificationtitle",
											CertificateType.Certificate, null, null, null);
								} else {
									SalesCertification parentCert = null;
									// When several entries share the parent document id, the last
									// one in modelList is used.
									for (Object o : modelList) {
										if (salesCertification.getParentDocumentId().equals(((SalesCertification) o).getDocumentId()))
											parentCert = (SalesCertification) o;
									}
									ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
									LookupDetail certificateTypeLookup = engineRef.getLookupById(parentCert.getDocumentType());
									editCertification(Integer.parseInt(idx), salesCertification, "lbl.foundation.sales.salesaddsubcertificationtitle",
											CertificateType.SubCertificate, parentCert.getDocumentId(), parentCert.getDocumentName(),
											certificateTypeLookup.getLookupValue());
								}
							}
						}

						// Opens the certification dialog in edit mode with the row's index, so
						// doAfterSelectSalesAndCert can replace that position. Sub-certificates
						// also receive the parent's id, name and type value.
						private void editCertification(Integer idx, SalesCertification sc, String title, CertificateType type, UUID parentCertificateId,
								String parentCertificate, String parentCertificationType) {

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("title", CommonFns.getLabel(title));
							args.put("caller", FoundationSalesResubmitComposer.this);
							args.put("mode", "edit");
							args.put("index", idx);
							args.put("certtype", type);
							args.put("parentcert", parentCertificate);
							args.put("parentcertid", parentCertificateId);
							args.put("parentcerttype", parentCertificationType);
							Search.addSalesCertificate(parent, args, sc);
						}
					});
					edit.setParent(div);
					div.appendChild(new Space());

					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 5932792021685889256L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// The deleted certification is found in originalModelList by
								// document id, because its position there can differ from its row
								// index in modelList.
								int index = -1;
								for (int i = 0; i < originalModelList.size(); i++) {
									Object o = originalModelList.get(i);
									if (o instanceof SalesCertification) {
										SalesCertification x = (SalesCertification) o;
										if (x.getDocumentId().equals(salesCertification.getDocumentId())) {
											index = i;
											break;
										}
									}
								}
								// The entry is flagged deleted in originalModelList rather than
								// removed, so the full list passed on by getArg still carries it.
								if (index != -1) {
									SalesCertification sc = (SalesCertification) originalModelList.get(index);
									sc.setDeleteStatus(BooleanStatus.Yes.getCode());
									originalModelList.set(index, sc);
								}
								// Removed from the visible list by its captured index. The counter
								// reset before rebinding lets the re-rendered rows take new
								// indexes from 0.
								modelList.remove(Integer.parseInt(idx));
								indexSearch = 0;
								gridResult.setModel(modelList);
								gridResult.removeChild(row);
								row.detach();
							}
						}
					});
					delete.setParent(div);
					div.setParent(row);

					// Moves the counter to the next row's index only after a non-deleted row is
					// rendered.
					indexSearch = indexSearch + 1;
				}
			}
		};
	}

	/**
	 * A fresh Branch is stored in the field and handed to the branch search; getArg later reads
	 * its id and name from that same field.
	 */
	public void onClick$btnSearchBranchCode(Event e) {

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("caller", this);

		branch = new Branch();
		Search.searchBranchCode(divCommonSalesResubmit, args, branch);
	}

	/**
	 * Copies the chosen branch's code and name into the text boxes, skipping null values; the
	 * parameter shadows the branch field, which is not reassigned here.
	 */
	@Override
	public void doAfterSelectBranch(Branch branch) {

		if (branch.getBranchCode() != null) {
			txtBranchCode.setValue(branch.getBranchCode());
		}

		if (branch.getBranchName() != null) {
			txtBranchName.setValue(branch.getBranchName());
		}
	}

	public void onCheck$chkSameLegalAddress(Event e) {
		// Copies the legal address into the home address only when the box is checked; unchecking
		// leaves the home fields as they are.
		if (chkSameLegalAddress.isChecked()) {
			txtHadrLine1.setValue(txtLadrLine1.getValue());
			txtHadrLine2.setValue(txtLadrLine2.getValue());
			txtHadrLine3.setValue(txtLadrLine3.getValue());
			txtHadrLine4.setValue(txtLadrLine4.getValue());
			txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());

			// Both country lists come from the same country list with please-select at index 0, so
			// equal indexes mean the same country. Home provinces are then rebuilt for it with
			// none selected.
			if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
				cmbHadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
				renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(), "");
			}

			if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0 && cmbHadrCountry.getSelectedItem() != null) {
				// Copying the province index assumes both province lists hold the same country's
				// states in the same order, since both are built by renderListboxProvinces.
				cmbHadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
			}

			if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0 && cmbHadrProvince.getSelectedItem() != null) {
				// Home cities are rebuilt from the home province with the legal city selected;
				// otherwise the city list is rebuilt for an empty province code with no city
				// chosen.
				renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity.getSelectedItem().getValue().toString());
			} else {
				renderListboxCities(cmbHadrCity, "", "");
			}

		}

	}

	/**
	 * CALLBACK OPEN ADD AND EDIT
	 */

	@Override
	public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {
		// Index -1 marks a new identification, which is added only when it has an id number and
		// receives a random identification id and sequence 0. Any other index replaces that row's
		// entry.
		if (ind == -1) {
			if (object.getIdNumber() != null) {
				// The counter is reset before rebinding so the re-rendered identification rows are
				// numbered again from 0.
				indexIdSearch = 0;
				modelIdList.add(object);
				object.setIdentificationId(UUID.randomUUID());
				object.setSeq(0L);
				gridIdentificationResult.setModel(modelIdList);
				gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
			}
		} else if (ind != -1) {
			// The entry at the edited index is replaced in place and the model rebound; the
			// counter reset keeps row indexes aligned with positions in modelIdList.
			modelIdList.set(ind, object);
			gridIdentificationResult.setModel(modelIdList);
			indexIdSearch = 0;
		}
	}

}
