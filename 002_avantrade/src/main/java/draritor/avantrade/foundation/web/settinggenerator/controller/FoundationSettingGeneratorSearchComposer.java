/*
 * Runs the setting generator search screen. Composition fills the security type, custody and
 * product type lists and installs the grid renderer. A search click resets the row counter and
 * validates that a security type is chosen. It then queries the engine and shows the results grid.
 * Each result row can offer edit and delete links, depending on the user's privileges. Both links
 * build their page arguments through getArgs, which reloads the generator by id and combines it
 * with the current security type selection. Edit opens the edit page, and delete opens the shared
 * confirm page with the delete composer named in the arguments.
 */
package draritor.avantrade.foundation.web.settinggenerator.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SettingGeneratorEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

public class FoundationSettingGeneratorSearchComposer extends
		CommonSearchComposer {

	private static final long serialVersionUID = 7208210560826136575L;

	private Window winSettingGeneratorSearch;

	private MainWinSettingGeneratorSearch parent;

	private static final Logger logger = LogManager
			.getLogger(FoundationSettingGeneratorSearchComposer.class);

	private Listbox ltbSecurityType;

	private Listbox ltbCustody;

	private Listbox ltbProductType;

	/**
	 * Running row number shown in the first grid column; each search click resets it to 0, and the
	 * renderer increments it before use, so numbering starts at 1.
	 */
	private int indexSearch;

	private Div divSearchResult;

	private Grid gridSearchResult;

	protected ListModelList modelList;

	private Label errSecurityTypeEmpty;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (MainWinSettingGeneratorSearch) winSettingGeneratorSearch
				.getParent();
		// Registers the search window with the parent window so other pages can return to it.
		parent.setWinSearch(winSettingGeneratorSearch);

		fillSecurityType();
		fillCustody();
		fillProductType();

		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

	}

	private void fillSecurityType() {

		// Adds the two security types with their codes as item values, then selects the first
		// item. search parses the selected item's value as an int.
		Listitem listItem = new Listitem(SecurityType.UNIT_TRUST.getValue());
		listItem.setValue(SecurityType.UNIT_TRUST.getCode());
		listItem.setParent(ltbSecurityType);
		Listitem listItem2 = new Listitem(SecurityType.FIXED_INCOME.getValue());
		listItem2.setValue(SecurityType.FIXED_INCOME.getCode());
		listItem2.setParent(ltbSecurityType);

		ltbSecurityType.setSelectedIndex(0);
	}

	/**
	 * Lists product types for unit trust only. If the lookup fails, the user is sent to the common
	 * error page, and the list stays empty, so no items are added.
	 */
	private void fillProductType() {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<ProductType> productTypes = new ArrayList<ProductType>();
		try {
			productTypes = refEngine
					.getProductTypesBySecurityType(SecurityType.UNIT_TRUST);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put(
					"Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			this.navigateTo(
					ResourceHelper.getFoundationResource("zul.commonNotify"),
					argError, winSettingGeneratorSearch);
		}
		for (ProductType productType : productTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(productType.getProductTypeId());
			listitem.setLabel(productType.getProductTypeName());
			listitem.setParent(ltbProductType);
		}
	}

	/**
	 * Lists every custodian, with the custody id as value and the full name as label. On lookup
	 * failure it navigates to the error page and adds no items.
	 */
	private void fillCustody() {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<Custodian> custodians = new ArrayList<Custodian>();
		try {
			custodians = refEngine.getCustodians();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put(
					"Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			this.navigateTo(
					ResourceHelper.getFoundationResource("zul.commonNotify"),
					argError, winSettingGeneratorSearch);
		}
		for (Custodian custodian : custodians) {
			Listitem listitem = new Listitem();
			listitem.setValue(custodian.getCustodyId());
			listitem.setLabel(custodian.getFullName());
			listitem.setParent(ltbCustody);
		}
	}

	/**
	 * Both filters are disabled first. They are re-enabled only when the selected index is above 0
	 * and its label equals the unit-trust value, so selecting index 0 leaves them disabled.
	 */
	public void onSelect$ltbSecurityType(Event e) {

		String selected = "";
		ltbCustody.setDisabled(true);
		ltbProductType.setDisabled(true);

		if (ltbSecurityType.getSelectedIndex() > 0) {

			selected = ((ltbSecurityType.getSelectedItem().getLabel()));
			if (selected.equals(SecurityType.UNIT_TRUST.getValue())) {
				ltbCustody.setDisabled(false);
				ltbProductType.setDisabled(false);
			} else {
				ltbCustody.setDisabled(true);
				ltbProductType.setDisabled(true);
			}

		}
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4291158455358286857L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettingGenerator) data);
			}

			// The setgen parameter is final because the link listeners below read it when clicked.
			// Security type and header flag are shown through their enum lookups, not as raw
			// numbers.
			private void renderDataRow(Row row,
					final SettingGenerator setgen) {
				// Pre-increment makes the first rendered row show 1 after a search reset the
				// counter to 0.
				new Label(++indexSearch + "").setParent(row);
				new Label(setgen.getSettingGeneratorName()).setParent(row);
				new Label(
						SecurityType.fromInt(
								setgen.getSecurityTypeValue().shortValue())
								.getValue()).setParent(row);
				new Label(setgen.getCustody()).setParent(row);
				new Label(setgen.getProductType()).setParent(row);
				new Label(setgen.getTemplateValue()).setParent(row);
				new Label(setgen.getDelimiterValue()).setParent(row);
				new Label(BooleanStatus.fromInt(
						setgen.getHeaderFlag().shortValue()).getDescription())
						.setParent(row);
				new Label(setgen.getExtention()).setParent(row);

				Div div = new Div();

				// The edit link appears only with the update privilege, and a Space follows it to
				// separate it from a delete link.
				if (SecurityContextHelper
						.checkPrivilege("SETTING_GENERATOR_UPDATE")) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick",
							new SerializableEventListener() {

								private static final long serialVersionUID = -1384389343484317745L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals(Events.ON_CLICK)) {

										navigateTo(
												ResourceHelper
														.getFoundationResource("zul.settingGeneratorEdit"),
												getArgs(
														setgen.getSettingGeneratorId(),
														setgen.getCustody(),
														setgen.getProductType(),
														setgen.getCustodyId(),
														setgen.getProductTypeId()),
												winSettingGeneratorSearch);

									}
								}
							});

					edit.setParent(div);
					div.appendChild(new Space());

				}

				// The delete link appears only with the delete privilege. It reuses the confirm
				// page, and the confirmComposer argument selects the delete confirm composer for
				// that page.
				if (SecurityContextHelper
						.checkPrivilege("SETTING_GENERATOR_DELETE")) {
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener("onClick",
							new SerializableEventListener() {

								private static final long serialVersionUID = -7750408082521245403L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals(Events.ON_CLICK)) {

										Map<String, Object> args = getArgs(
												setgen.getSettingGeneratorId(),
												setgen.getCustody(),
												setgen.getProductType(),
												setgen.getCustodyId(),
												setgen.getProductTypeId());
										args.put(
												"confirmComposer",
												(ResourceHelper
														.getFoundationResource("class.FoundationSettingGeneratorDeleteConfirmComposer")));
										navigateTo(
												ResourceHelper
														.getFoundationResource("zul.settingGeneratorConfirm"),
												args, winSettingGeneratorSearch);
									}
								}
							});

					delete.setParent(div);
				}
				div.setParent(row);
			}
		};
	}

	/**
	 * Queries by the selected security type, with custody and product type passed as null when
	 * nothing with a value is selected. A failure is only logged, so the grid model and the result
	 * area keep their previous state.
	 */
	protected void search() {
		SettingGeneratorEngine settingGeneratorEngine = (SettingGeneratorEngine) ContextHelper
				.getApplicationContext().getBean(
						"FoundationSettingGeneratorEngine");

		try {
			List<SettingGenerator> setgens = settingGeneratorEngine
					.listSettingGenerator(
							SecurityType.fromInt(Integer.parseInt(ltbSecurityType
									.getSelectedItem().getValue().toString())),
							(ltbCustody.getSelectedItem() != null && ltbCustody.getSelectedItem().getValue() != null) ? (UUID) (ltbCustody
									.getSelectedItem().getValue())
									: null,
							(ltbProductType.getSelectedItem() != null && ltbProductType.getSelectedItem().getValue() != null) ? (UUID) (ltbProductType
									.getSelectedItem().getValue()) : null);
			modelList = new ListModelList(setgens);
			gridSearchResult.setModel(modelList);
			// The result area becomes visible only after a successful query.
			divSearchResult.setVisible(true);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}

	}

	public void onClick$btnSearch(Event e) throws DraritorException {
		this.indexSearch = 0;
		if (doValidateSearch()) {
			this.search();
		}
	}

	/**
	 * Builds the argument map for the edit and delete pages from the freshly loaded generator and
	 * the current security type selection. If no generator is found for the id, the map comes back
	 * empty.
	 */
	public Map<String, Object> getArgs(UUID settingGeneratorId,
			String custodyName, String productTypeName, UUID custodyId,
			UUID productTypeId) throws DraritorException {

		Map<String, Object> arg = new HashMap<String, Object>();

		SettingGeneratorEngine settingGeneratorEngine = (SettingGeneratorEngine) ContextHelper
				.getApplicationContext().getBean(
						"FoundationSettingGeneratorEngine");

		SettingGenerator settingGenerator = settingGeneratorEngine
				.getSettingGeneratorById(settingGeneratorId);
		if (settingGenerator != null) {

			arg.put("txtSettingGeneratorName",
					settingGenerator.getSettingGeneratorName());
			// Both the label and the value of the selected security type are passed. The edit
			// confirm composer compares the label with the unit-trust value to decide whether to
			// create template files.
			arg.put("ltbSecurityType",
					ltbSecurityType.getSelectedItem().getLabel());
			arg.put("ltbSecurityTypeValue", ltbSecurityType.getSelectedItem().getValue());
			arg.put("ltbCustody", custodyName);
			arg.put("ltbProductType", productTypeName);
			arg.put("ltbTemplate", settingGenerator.getTemplateValue());
			arg.put("ltbDelimiter", settingGenerator.getDelimiterValue());
			arg.put("ltbTemplateValue", settingGenerator.getTemplateValue());
			arg.put("ltbDelimiterValue", settingGenerator.getDelimiterValue());
			arg.put("rgrHasHeader",
					BooleanStatus.fromInt(
							settingGenerator.getHeaderFlag().shortValue())
							.getDescription());
			arg.put("rgrHasHeaderValue",
					BooleanStatus.fromInt(settingGenerator.getHeaderFlag()
							.shortValue()));
			arg.put("txtExtention", settingGenerator.getExtention());
			arg.put("products", settingGenerator.getProducts());
			arg.put("custody", custodyId);
			arg.put("productType", productTypeId);
			arg.put("settinggenerator", settingGenerator);
		}
		return arg;
	}

	/**
	 * Returns false when the security type list has no selection, using errSecurityTypeEmpty as
	 * the error label; the other filters are optional.
	 */
	private boolean doValidateSearch() {
		boolean flag = true;
		if (ComponentValidation
				.isEmptyCombobox(ltbSecurityType, errSecurityTypeEmpty))
			flag = false;
		return flag;
	}
}
