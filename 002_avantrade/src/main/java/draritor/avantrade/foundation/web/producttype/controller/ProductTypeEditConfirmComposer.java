/*
 * Runs the product type edit confirmation page. On compose it registers its window with the owning
 * search window and shows the certifications passed in mapList as read-only rows of code, value
 * and expiry period. Confirm copies the edited name, security type and certifications onto the
 * ProductType passed from the edit page. It then loads the stored version and submits both to the
 * engine as an update transaction. Success opens the notify page, while an error result or
 * exception shows a message on this page, and Back returns to the edit window.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Composer Class untuk layer View yang berhubungan dengan perubahan Data prodyct
 * type
 */
public class ProductTypeEditConfirmComposer extends CommonComposer {

    // WINDOW COMPONENT
    private Window winProductTypeConfirm;
    /**
     * Search window that owns the edit and confirm windows; this page registers the confirm window
     * with it and fetches the edit window from it for Back.
     */
    private AbstractMainWindowSearch parent;

    // GRID COMPONENT
    private Grid gridCertification;

    // LIST MODEL
    private ListModelList modelList;

    // LABEL COMPONENT
    private Label errCommonError;

    private static final long serialVersionUID = -5538285410106436023L;

    public ProductTypeEditConfirmComposer() {
        super();
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowSearch) winProductTypeConfirm.getParent();
        parent.setWinConfirm(winProductTypeConfirm);

        init();
    }

    private ProductType getProductTypeObject() throws DraritorException {
        // Works on the very ProductType object the edit page passed along, so its identifier and
        // any field not set here keep the values it arrived with.
        ProductType productType = (ProductType) arg.get("productType");

        productType.setProductTypeName(arg.get("txtProductTypeName").toString());
        // The security type code arrives as the selected list item's value; its text form is
        // parsed back into a Short.
        productType.setSecurityType(new Short(arg.get("cmbSecurityTypeValue")
                .toString()));
        productType.setDeleteStatus(BooleanStatus.No.getCode());

        List<ProductTypeCertification> mapList = (List<ProductTypeCertification>) arg.get("mapList");
        List<ProductTypeCertification> prCertificationList = new ArrayList<ProductTypeCertification>();
        // Copies the entries into a fresh list, so the product type does not share the list object
        // held in the page arguments.
        for (ProductTypeCertification prCertification : mapList) {
            prCertificationList.add(prCertification);
        }
        productType.setProductTypeCertifications(prCertificationList);
        return productType;
    }

    /**
     * Method doUpdate digunakan untuk melakukan proses perubahan data product
     * type yang akan di kirim ke engine untuk proses perubahannya
     */
    public ReturnCode doUpdate() throws DraritorException {
        ProductTypeEngine engine = (ProductTypeEngine) ContextHelper
                .getApplicationContext().getBean("productTypeEngine");
        ProductType productType = getProductTypeObject();

        // Loads the stored version before submitting, so the engine receives both the edited
        // product type and the version it replaces.
        ProductType oldProductType = engine.loadProductTypeDetail(productType.getProductTypeId());
        return engine.submitProductType(
                TransactionType.UPDATE_PRODUCT_TYPE, productType, productType,
                oldProductType);
    }

    /**
     * Event 'onClick' pada btnConfirm
     */
    public void onClick$btnConfirm() {
        // Hides any error from an earlier attempt before trying again.
        errCommonError.setVisible(false);
        Map<String, Object> args = new HashMap<String, Object>();
        // Arguments for the notify page: the parent's create page path under zul, plus a title
        // label.
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.foundation.producttype.create.producttypenotify"));

        try {
            ReturnCode result = doUpdate();
            // A ReturnCode can report failure without an exception; both failure paths show the
            // updatefailed label on this page, filled with the engine message.
            if (!result.isError()) {
                args.put("Notification", MessageHelper.getMessage(result));
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
                        args, winProductTypeConfirm);
            } else {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(CommonFns.getLabel(
                        "lbl.foundation.producttype.update.updatefailed",
                        new Object[]{MessageHelper.getMessage(result)}));
            }
        } catch (DraritorException e) {
            // For an exception the message is looked up by its code, with "Product Type" and the
            // entered name as the message arguments.
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError
                    .setValue(CommonFns.getLabel(
                            "lbl.foundation.producttype.update.updatefailed",
                            new Object[]{MessageHelper.getMessage(e.getCode(),
                                        new Object[]{"Product Type", arg
                                                    .get("txtProductTypeName")})}));
        }
    }

    /**
     * Event 'onClick' pada btnBack
     */
    public void onClick$btnBack() {
        // Returns to the edit window that the edit composer registered with the parent.
        backTo(parent.getWinEdit(), winProductTypeConfirm);
    }

    private SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -4940106219523428165L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (ProductTypeCertification) data);
            }

            private void renderDataRow(Row row, ProductTypeCertification pCertification) {
                new Label(pCertification.getLookupCode()).setParent(row);
                new Label(pCertification.getLookupValue()).setParent(row);
                // The expiry period must not be null here; the edit page sets it on every entry it
                // puts in mapList.
                new Label(pCertification.getExpireAlertPeriod().toString()).setParent(row);
            }
        };
    }

    private void init() {

        List<ProductTypeCertification> mapList = (List<ProductTypeCertification>) arg.get("mapList");
        List<ProductTypeCertification> list = new ArrayList<ProductTypeCertification>();
        ProductTypeCertification pCertification = null;
        // A missing mapList gives an empty grid instead of failing.
        if (mapList != null) {
            for (int i = 0; i < mapList.size(); i++) {
                pCertification = mapList.get(i);
                list.add(pCertification);
            }
        }

        modelList = new ListModelList(list);
        gridCertification.setModel(modelList);
        gridCertification.setRowRenderer(createGridRowRenderer());
    }
}
