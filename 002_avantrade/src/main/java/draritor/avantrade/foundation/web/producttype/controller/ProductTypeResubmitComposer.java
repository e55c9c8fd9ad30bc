/*
 * Drives the page that reopens a rejected product type so the user can edit and resubmit it. On
 * compose it registers its window with the enclosing rejected-list window, rebuilds the
 * ProductType from the application record's serialized data, fills the certification grid and the
 * security type combobox from it, and marks the stored values. On Save it validates the fields and
 * the checked certification rows, then passes the edited values, with the chosen certifications as
 * a list, to the confirm page. The check-all box and the row checkboxes keep each other in step
 * through check events.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * 
 * Handle and delegate every request come from UI widget of Resubmit Product Type Page
 * 
 */
public class ProductTypeResubmitComposer extends CommonComposer {

	private Window winProductTypeResubmit;

	/**
	 * Enclosing window, which must be an AbstractMainWindowRejected; this page registers itself
	 * there and Back returns to its rejected-list window.
	 */
	private AbstractMainWindowRejected parent;
	private Textbox txtProductTypeId;
	private Textbox txtProductTypeCode;
	private Textbox txtProductTypeName;
	private Listbox cmbSecurityType;
	private Label errProductTypeCode;
	private Label errProductTypeName;
	private Label errSecurityType;
	private Checkbox checkCertification;
	private Grid gridCertification;
	private ListModelList modelList;

	private static final long serialVersionUID = 3864527124926085351L;
	private static final String AVM_DATA = "AVMData";

	/**
	 * Application record received from the rejected list; its serialized data holds the
	 * ProductType being resubmitted, and the record itself is passed on unchanged to the confirm
	 * page.
	 */
	private AVMApplicationData AVMData;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// A ClassCastException is thrown here if this window is placed under any other kind of
		// parent.
		parent = (AbstractMainWindowRejected) winProductTypeResubmit
				.getParent();
		parent.setWinResubmit(winProductTypeResubmit);
		// Check-all starts ticked; the row renderer clears it when any certification row has no
		// matching certification on the product.
		checkCertification.setChecked(true);
		/**
		 * Data from rejected list window
		 */
		AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedObject = Serialization.deserializedObject(AVMData
				.getSerializedData());
		ProductType productType = (ProductType) serializedObject;
		listCertification(productType);
		modelList = new ListModelList();

		/**
		 * Get current security type
		 */
		getSecurityType(productType);
	}

	private void getSecurityType(ProductType productType)
			throws DraritorException {
		// Adds one list item per security type, with the code as value and the display text as
		// label, and selects the item whose code equals the product's stored type; if none match,
		// the combobox has no selection.
		for (SecurityType securityType : getSecurityTypeList()) {
			Listitem listitem = new Listitem();
			listitem.setValue(securityType.getCode());
			listitem.setLabel(securityType.getValue());
			listitem.setParent(cmbSecurityType);

			if (productType.getSecurityType().shortValue() == securityType
					.getCode()) {
				listitem.setSelected(true);
			}
		}
	}

	/**
	 * Fixed list of three options, shown in this order.
	 */
	private List<SecurityType> getSecurityTypeList() {
		List<SecurityType> list = new ArrayList<SecurityType>();
		list.add(SecurityType.UNIT_TRUST);
		list.add(SecurityType.FIXED_INCOME);
		list.add(SecurityType.INSSURANCE);
		return list;
	}

	/**
	 * When save button is clicked
	 */
	public void onClick$btnSave() {
		// Navigates only when validation passes, handing the confirm page the map built by getArg.
		if (validate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.ProductTypeResubmitConfirm"),
					getArg(AVMData), winProductTypeResubmit);
		}
	}

	/**
	 * Validation
	 */
	private boolean validate() {
		// Every check runs without short-circuiting, so all error labels are updated on a single
		// click.
		boolean check = true;
		if (ComponentValidation.isEmptyTextbox(txtProductTypeCode,
				errProductTypeCode)) {
			check = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtProductTypeName,
				errProductTypeName)) {
			check = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbSecurityType,
				errSecurityType)) {
			check = false;
		}

		// Relies on the row layout built by the renderer: child 0 is the checkbox and child 4 an
		// Hbox holding the Intbox, then the alert label.
		List<Row> rows = gridCertification.getRows().getChildren();
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getChildren().get(0);
			Hbox hbox = (Hbox) row.getChildren().get(4);
			Label lblAlert = (Label) hbox.getChildren().get(1);
			Intbox txtExpire = (Intbox) hbox.getChildren().get(0);
			// A checked row needs an expiry period, otherwise its alert is shown; an unchecked row
			// has its alert hidden.
			if (checkbox.isChecked()) {
				if (txtExpire.getValue() == null) {
					lblAlert.setVisible(true);
					check = false;
				}
			}else{
				lblAlert.setVisible(false);
			}
		}
		return check;
	}

	/**
	 * Set argument
	 */
	private Map<String, Object> getArg(AVMApplicationData AVMData) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("productTypeId", txtProductTypeId.getValue());
		args.put("productTypeCode", txtProductTypeCode.getValue());
		args.put("productTypeName", txtProductTypeName.getValue());
		// getSelectedItem is not null here because validate has already confirmed a selection.
		args.put("cmbSecurityType", cmbSecurityType.getSelectedItem()
				.getLabel());
		args.put("cmbSecurityTypeValue", cmbSecurityType.getSelectedItem()
				.getValue());
		// Rejection note and rejector are passed through from this page's own arguments.
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put("AVMData", AVMData);
		args.put("title", CommonFns
				.getLabel("lbl.foundation.producttype.create.producttypeconfirm"));
		List<Row> rows = gridCertification.getRows().getChildren();
		List<ProductTypeCertification> list = new ArrayList<ProductTypeCertification>();
		ProductTypeCertification prCertification = null;
		// Builds one certification per checked row and drops unchecked rows; for example, an
		// expiry of 90 becomes the short 90. The Intbox value is never null for a checked row,
		// because validate has already run.
		for (Row row : rows) {
			prCertification = new ProductTypeCertification();
			Checkbox chk = (Checkbox) row.getChildren().get(0);
			Label lblId = (Label) row.getChildren().get(1);
			Label lblType = (Label) row.getChildren().get(2);
			Label lblName = (Label) row.getChildren().get(3);
			Hbox hbox = (Hbox) row.getChildren().get(4);
			Intbox txtExpire = (Intbox) hbox.getChildren().get(0);
			if (chk.isChecked()) {
				prCertification
						.setLookupDtlId(UUID.fromString(lblId.getValue()));
				prCertification.setLookupCode(lblType.getValue());
				prCertification.setLookupValue(lblName.getValue());
				prCertification.setExpireAlertPeriod((short) txtExpire
						.getValue().intValue());
				list.add(prCertification);
			}
		}
		args.put("mapList", list);
		return args;
	}

	/**
	 * Set every certification checkbox to the state of the check-all checkbox
	 */
	public void onCheck$checkCertification(Event e) {
		// Copies the check-all state onto the first child of every row, when that child is a
		// checkbox.
		for (int i = 0; i < gridCertification.getRows().getChildren().size(); i++) {
			Row row = (Row) gridCertification.getRows().getChildren().get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (checkCertification.isChecked()) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Check if all checkbox checked or not
	 */
	private boolean doCheckAll() {
		// Returns true when every row checkbox is checked, including when the grid has no rows.
		List<Row> rows = gridCertification.getRows().getChildren();
		boolean checked = true;
		for (Row row : rows) {
			Object child = row.getChildren().get(0);
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (checkbox.isChecked() != true) {
					checked = false;
				}
			}
		}
		return checked;
	}

	/**
	 * Draw grid rows for certification
	 */
	private SerializableRowRenderer createGridCertification(final ProductType productType) {
		// Renders one row per certification lookup detail, in the order checkbox, hidden id, code,
		// value, then the Hbox with the expiry box and its alert.
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 6074393964613857563L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(Row row, LookupDetail lookupDetail)
					throws DraritorException {

				List<ProductTypeCertification> listPt = productType
						.getProductTypeCertifications();
				Checkbox chk = new Checkbox();
				Hbox hbox = new Hbox();
				Intbox txtExpire = new Intbox();
				Label lblMsg = new Label();
				lblMsg.setVisible(false);
				lblMsg.setStyle("color:red");
				lblMsg.setValue(CommonFns
						.getLabel("msg.foundation.producttype.create.emptyfield"));
				// A maximum of three characters keeps the expiry within values that fit the short
				// it is later cast to.
				txtExpire.setMaxlength(3);
				txtExpire.setParent(hbox);
				lblMsg.setParent(hbox);
				int check = 0;

				// Looks for the product certification whose lookup id equals this row's; on a
				// match it pre-fills the expiry, checks the box and stops at the first match.
				for (ProductTypeCertification pCertification : listPt) {
					if (pCertification.getLookupDtlId().equals(
							lookupDetail.getLookupDtlId())) {
						txtExpire.setValue((int) pCertification
								.getExpireAlertPeriod());
						chk.setChecked(true);
						chk.setParent(row);
						check = 1;
						// After each check change, recomputes whether all rows are checked and
						// sets check-all to match.
						chk.addEventListener(Events.ON_CHECK,
								new SerializableEventListener() {
									
									private static final long serialVersionUID = -5957152960842906793L;

									@Override
									public void onEvent(Event event) throws Exception {
										if (event.getName().equals(
												Events.ON_CHECK)) {
											if (doCheckAll()) {
												checkCertification
														.setChecked(true);
											} else {
												checkCertification
														.setChecked(false);
											}
										}
									}
								});
						break;
					}
				}

				// No stored certification for this lookup, so the row starts unchecked and
				// check-all is cleared.
				if (check == 0) {
					chk.setChecked(false);
					chk.setParent(row);
					checkCertification.setChecked(false);
				}

				// Hidden id label that getArg reads back to rebuild the lookup UUID.
				Label lblId = new Label();
				lblId.setValue(lookupDetail.getLookupDtlId().toString());
				lblId.setVisible(false);
				lblId.setParent(row);
				new Label(lookupDetail.getLookupCode()).setParent(row);
				new Label(lookupDetail.getLookupValue()).setParent(row);
				hbox.setParent(row);
			}
		};
	}

	/**
	 * Listing certification
	 */
	private void listCertification(ProductType productType) {

		// Engine bean looked up by name from the Spring application context.
		ReferenceLookupEngine engine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> list = new ArrayList<LookupDetail>();
		// If the lookup fails, a system-error notification page is opened and the list stays
		// empty, so the grid still receives a model, with no rows.
		try {
			list = engine
					.getLookupByCategory(LookupCategory.SALES_CERTIFICATION);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put(
					"Notification",
					MessageHelper.getMessage(e.getCode(),
							new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winProductTypeResubmit);
		}
		modelList = new ListModelList(list);
		gridCertification.setModel(modelList);
		// The renderer holds the product so that each row can find the matching stored
		// certification.
		gridCertification.setRowRenderer(createGridCertification(productType));
	}

	/**
	 * Navigate back to rejected list page
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the rejected-list window registered on the parent.
		backTo(parent.getWinRejectedList(), winProductTypeResubmit);
	}

}
