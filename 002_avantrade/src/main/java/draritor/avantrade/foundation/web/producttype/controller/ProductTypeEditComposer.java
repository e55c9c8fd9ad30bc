/*
 * Drives the product type edit page. On compose it registers its window with the owning search
 * window and loads the sales certification lookups into the grid. A renderer ticks the rows
 * already linked to the product type named by the productTypeId argument. It also fills the
 * security type list and selects the current value. Saving validates the form and forwards the
 * widget values to the confirmation page, while cancelling returns to the search window. Each
 * rendered row has a fixed child order (checkbox, hidden id, code, value, expiry box), and
 * validate, getArg and the master checkbox handler read it back by index.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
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
 * Composer Class untuk layer View yang berhubungan dengan perubahan Data prodyct
 * type
 */
public class ProductTypeEditComposer extends CommonComposer {

    // WINDOW COMPONENT
    private Window winProductTypeEdit;
    /**
     * Search window that owns this page; it holds the edit and confirm windows so the pages can
     * move between each other with navigateTo and backTo.
     */
    private AbstractMainWindowSearch parent;

    // TEXTBOX COMPONENT
    private Textbox txtProductTypeId;
    private Textbox txtProductTypeCode;
    private Textbox txtProductTypeName;

    // COMBOBOX COMPONENT
    private Listbox cmbSecurityType;

    // CHECKBOX COMPONENT
    private Checkbox checkCertification;

    // LABEL COMPONENT
    private Label errProductTypeCode;
    private Label errProductTypeName;
    private Label errSecurityType;

    // GRID COMPONENT
    private Grid gridCertification;

    // LIST MODEL
    private ListModelList modelList;

    private static final long serialVersionUID = 3864527124926085351L;

    public ProductTypeEditComposer() {
        super();
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The edit window must sit directly inside an AbstractMainWindowSearch, or this cast
        // throws ClassCastException. Registering the window is what lets the confirmation page's
        // Back button return here.
        parent = (AbstractMainWindowSearch) winProductTypeEdit.getParent();
        parent.setWinEdit(winProductTypeEdit);

        // Starts ticked; the row renderer clears it as soon as it renders a certification not yet
        // linked to this product type, so it stays ticked only when every row is linked.
        checkCertification.setChecked(true);

        listCertification();
        modelList = new ListModelList();
        gridCertification.setRowRenderer(createGridCertification());

        getSecurityType();
    }

    private void getSecurityType() throws DraritorException {
        ProductTypeEngine ptEngine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean("productTypeEngine");
        // The productTypeId argument must hold a UUID string, since UUID.fromString rejects
        // anything else; the loaded product's security type decides which option is preselected.
        ProductType productType = ptEngine.loadProductTypeDetail(UUID.fromString(arg.get("productTypeId").toString()));

        Listitem listitem;
        for (SecurityType securityType : getSecurityTypeList()) {
            listitem = new Listitem();
            listitem.setValue(securityType.getCode());
            listitem.setLabel(securityType.getValue());
            listitem.setParent(cmbSecurityType);

            // Compares the stored security type, taken as a short, with each option's code, so
            // only the matching option is selected; if none match, the list starts with no
            // selection.
            if (productType.getSecurityType().shortValue() == securityType.getCode()) {
                listitem.setSelected(true);
            }
        }
    }

    private List<SecurityType> getSecurityTypeList() {
        List<SecurityType> list = new ArrayList<SecurityType>();
        list.add(SecurityType.UNIT_TRUST);
        list.add(SecurityType.FIXED_INCOME);
        list.add(SecurityType.INSSURANCE);

        return list;
    }

    /**
     * Event 'onClick' pada btnCancel
     */
    public void onClick$btnCancel() {
        backTo(parent.getWinSearch(), winProductTypeEdit);
    }

    /**
     * Event 'onClick' pada btnSave
     */
    public void onClick$btnSave() {
        // Moves on only when every check passes, so getArg can count on a selected security type
        // and an expiry value in every ticked row.
        if (validate()) {
            navigateTo(ResourceHelper
                    .getFoundationResource("zul.productTypeConfirm"),
                    getArg(), winProductTypeEdit);
        }
    }

    /**
     * Method validate digunakan untuk melakukan validasi yang apabila ada field
     * isian yang kosong, maka akan langsung ditampilkan pesannya
     */
    private boolean validate() {
        boolean check = true;

        // The checks are separate ifs rather than a short-circuit chain, so every empty field
        // shows its own error label in one pass; check &= false just sets check to false.
        if (ComponentValidation.isEmptyTextbox(txtProductTypeCode,
                errProductTypeCode)) {
            check &= false;
        }
        if (ComponentValidation.isEmptyTextbox(txtProductTypeName,
                errProductTypeName)) {
            check &= false;
        }
        if (ComponentValidation
                .isEmptyCombobox(cmbSecurityType, errSecurityType)) {
            check &= false;
        }

        // validation for grid
        List<Row> rows = gridCertification.getRows().getChildren();
        // Each row follows the renderer layout: child 0 is the selection checkbox and child 4 is
        // the Hbox holding the expiry Intbox first and the alert label second.
        for (Row row : rows) {
            Checkbox checkbox = (Checkbox) row.getChildren().get(0);
            Hbox hbox = (Hbox) row.getChildren().get(4);
            Label lblAlert = (Label) hbox.getChildren().get(1);
            Intbox txtExpire = (Intbox) hbox.getChildren().get(0);
            // A ticked certification needs an expiry alert period; an unticked one needs none, so
            // its alert is hidden again.
            if (checkbox.isChecked()) {
                if (txtExpire.getValue() == null) {
                    lblAlert.setVisible(true);
                    check = false;
                }
            } else {
                lblAlert.setVisible(false);
            }
        }

        return check;
    }

    /**
     * Event 'onCheck' pada checkCertification
     *
     * @param e
     */
    public void onCheck$checkCertification(Event e) {
        // Copies the master checkbox state onto the first child of every row, which the renderer
        // makes the row's checkbox; the instanceof test skips any other first child.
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
     * Method doCheckAll digunakan untuk melakukan pemeriksaan apakah masing2
     * checkbox dari certification check all sudah dicek semua
     *
     * @return true jika seluruh checkbox certification check all telah dicek.
     * sebaliknya jika belum, maka false dikembalikan
     */
    private boolean doCheckAll() {
        // Returns true only when every row checkbox is ticked, and an empty grid also gives true.
        // The row checkbox listener calls it to keep the master checkbox in step.
        List<Row> rows = gridCertification.getRows().getChildren();
        boolean checked = true;
        for (Row row : rows) {
            Object child = row.getChildren().get(0);
            if (child instanceof Checkbox) {
                Checkbox checkbox = (Checkbox) child;
                if (!checkbox.isChecked()) {
                    checked = false;
                }
            }
        }
        return checked;
    }

    /**
     * Fungsi getArg digunakan untuk mendapatkan data atau value dari komponen
     * agar datanya dapat dibawa serta ke halaman berikutnya
     */
    private Map<String, Object> getArg() {
        // The confirmation composer reads txtProductTypeName, cmbSecurityTypeValue, productType
        // and mapList from this map; the selected item's value is what it stores as the security
        // type.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("txtProductTypeId", txtProductTypeId.getValue());
        args.put("txtProductTypeCode", txtProductTypeCode.getValue());
        args.put("txtProductTypeName", txtProductTypeName.getValue());
        args.put("cmbSecurityType", cmbSecurityType.getSelectedItem()
                .getLabel());
        args.put("cmbSecurityTypeValue", cmbSecurityType.getSelectedItem()
                .getValue());
        args.put("composer", parent.getConfirmEditComposer());

        // CERTIFICATION
        List<Row> rows = gridCertification.getRows().getChildren();
        // Only ticked rows become ProductTypeCertification entries, so the list holds exactly the
        // certifications to keep.
        List<ProductTypeCertification> list = new ArrayList<ProductTypeCertification>();
        ProductTypeCertification prCertification = null;
        for (Row row : rows) {
            prCertification = new ProductTypeCertification();
            Checkbox chk = (Checkbox) row.getChildren().get(0);
            Label lblId = (Label) row.getChildren().get(1);
            Label lblType = (Label) row.getChildren().get(2);
            Label lblName = (Label) row.getChildren().get(3);
            Hbox hbox = (Hbox) row.getChildren().get(4);
            Intbox txtExpire = (Intbox) hbox.getChildren().get(0);
            if (chk.isChecked()) {
                // Rebuilds the certification from the row: the hidden label holds the lookup
                // detail id as text, and the two visible labels hold its code and value.
                prCertification.setLookupDtlId(UUID.fromString(lblId.getValue()));
                prCertification.setLookupCode(lblType.getValue());
                prCertification.setLookupValue(lblName.getValue());
                // validate has already rejected ticked rows with an empty Intbox, so getValue is
                // not null here. The three-character limit keeps input between -99 and 999, which
                // fits in a short unchanged.
                prCertification.setExpireAlertPeriod((short) txtExpire.getValue().intValue());
                list.add(prCertification);
            }
        }

        // Passes on the same ProductType object this page received; the confirmation page then
        // writes the edited values onto it.
        args.put("productType", arg.get("productType"));
        args.put("title",
                CommonFns.getLabel("lbl.foundation.producttype.editconfirmtitle"));
        args.put("mapList", list);
        return args;
    }

    private SerializableRowRenderer createGridCertification() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 5239718621542728120L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (LookupDetail) data);
            }

            private void renderDataRow(Row row, LookupDetail lookupDetail) throws DraritorException {
                ProductTypeEngine ptEngine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean("productTypeEngine");
                // Reloads the product type's current certifications from the engine for each row
                // rendered, then searches them for this lookup detail id.
                List<ProductTypeCertification> listPt = ptEngine.getCertifications(UUID.fromString(arg.get("productTypeId").toString()));

                Checkbox chk = new Checkbox();

                Hbox hbox = new Hbox();
                Intbox txtExpire = new Intbox();
                Label lblMsg = new Label();
                lblMsg.setVisible(false);
                lblMsg.setStyle("color:red");
                lblMsg.setValue(CommonFns.getLabel("msg.foundation.producttype.create.emptyfield"));
                // Limits the expiry field to three characters; the hidden red label beside it is
                // what validate shows when a ticked row has no expiry.
                txtExpire.setMaxlength(3);
                txtExpire.setParent(hbox);
                lblMsg.setParent(hbox);

                boolean check = false;
                for (ProductTypeCertification pCertification : listPt) {
                    // A match means the certification is already linked, so its stored expiry
                    // period is prefilled and the row is ticked. The loop stops at the first
                    // match.
                    if (pCertification.getLookupDtlId().equals(lookupDetail.getLookupDtlId())) {
                        txtExpire.setValue(pCertification.getExpireAlertPeriod().intValue());
                        chk.setChecked(true);
                        chk.setParent(row);
                        // Ticking or unticking this row re-runs doCheckAll so the master checkbox
                        // shows whether all rows are ticked.
                        chk.addEventListener("onCheck", new SerializableEventListener() {
                            private static final long serialVersionUID = -1531265650196867323L;

                            @Override
                            public void onEvent(Event event)
                                    throws Exception {
                                if (event.getName().equals("onCheck")) {
                                    if (doCheckAll()) {
                                        checkCertification.setChecked(true);
                                    } else {
                                        checkCertification.setChecked(false);
                                    }
                                }
                            }
                        });
                        check = true;
                        break;
                    }
                }

                // With no match the row starts unticked, and the master checkbox is cleared
                // because at least one certification is not linked.
                if (!check) {
                    chk.setChecked(false);
                    chk.setParent(row);
                    checkCertification.setChecked(false);
                }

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

    private void listCertification() {
        ReferenceLookupEngine engine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
        List<LookupDetail> list = new ArrayList<LookupDetail>();
        try {
            list = engine
                    .getLookupByCategory(LookupCategory.SALES_CERTIFICATION);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification",
                    MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
                    argError, winProductTypeEdit);
        }
        modelList = new ListModelList(list);
        gridCertification.setModel(modelList);
    }
}
