/*
 * Shows the confirmation step of closing-price authorization and routes the user on from there.
 * After composing, it registers its window as the parent's detail window, sets its own five-label
 * row renderer and loads a one-Product model. Back returns to the per-product window that the
 * authorization composer registered with the same parent. Authorize and Reject both open the
 * notify page from the "fi" bundle with the same set of keys. They differ only in the notification
 * text, the "button" value and which parent composer is passed. The page depends on that shared
 * parent for the windows, the create zul and the composers.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.fi.model.domain.Product;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@SuppressWarnings({ "unchecked", "unused" })
public class FIClosingPriceAutorizationConfirmComposer extends CommonGridComposer {

    private static final long serialVersionUID = 2555731715684935450L;

    private Window winFIClosingPriceAutorizationConfirm;

    private AbstractMainWindowAuthorizeAndSettle parent;
    private static final String FI = "fi";
    private static final String REJECT = "reject";
    private static final String AUTHORIZE = "authorize";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The cast assumes the window's direct parent is an AbstractMainWindowAuthorizeAndSettle.
        parent = (AbstractMainWindowAuthorizeAndSettle) winFIClosingPriceAutorizationConfirm.getParent();
        parent.setWinDetail(winFIClosingPriceAutorizationConfirm);
        modelList = new ListModelList();
        // The renderer is set explicitly here, before init installs the model, so the rows come
        // from the five-label renderer below.
        gridResult.setRowRenderer(createGridRowRenderer());
        init();
    }

    @Override
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 7830218460127769988L;

            public void render(Row row, Object data) throws Exception {
                // Every model element is cast to Product, the only type init puts in the list.
                renderDataRow(row, (Product) data);
            }

            private void renderDataRow(Row row, Product product) {
                new Label("dummy").setParent(row);
                new Label("dummy").setParent(row);
                new Label("dummy").setParent(row);
                new Label("dummy").setParent(row);
                new Label("dummy").setParent(row);
            }
        };
    }

    public void init() {
        List<Product> Products = new ArrayList<Product>();
        Product product = new Product();
        Products.add(product);
        // One Product gives one rendered row of five labels.
        modelList = new ListModelList(Products);
        gridResult.setModel(modelList);
    }

    public void onClick$btnBack(Event e) {
        // This goes back to whichever window the parent holds as its per-product window, normally
        // the one set by the authorization composer's doAfterCompose.
        backTo(parent.getWinPerProduct(), winFIClosingPriceAutorizationConfirm);
    }

    public void onClick$btnAutorize(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("new", CommonFns.getLabel("btn.common.createnew"));
        arg.put("zul", parent.getCreateZul());
        arg.put("title", CommonFns.getLabel("lbl.fi.closingpriceautorization.notifytitle"));
        arg.put("Notification", CommonFns.getLabel("lbl.fi.closingpriceautorization.autorize.success"));
        // The grid component itself is handed to the notify page, not a copy of its data.
        arg.put("gridResult", gridResult);
        // The "button" value is AUTHORIZE here and REJECT in onClick$btnReject, so one notify page
        // can tell the two actions apart.
        arg.put("button", AUTHORIZE);
        // Authorize passes the parent's per-product composer, while Reject passes the per-confirm
        // composer.
        arg.put("composer", parent.getPerProductComposer());
        // Both actions open the page under bundle key "zul.fiUploadClosingNotify", with this
        // window as the source window.
        navigateTo(ResourceBundle.getBundle(FI).getString("zul." + "fiUploadClosingNotify"), arg, winFIClosingPriceAutorizationConfirm);
    }

    public void onClick$btnReject(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("new", CommonFns.getLabel("btn.common.createnew"));
        arg.put("zul", parent.getCreateZul());
        arg.put("title", CommonFns.getLabel("lbl.fi.closingpriceautorization.notifytitle"));
        arg.put("Notification", CommonFns.getLabel("lbl.fi.closingpriceautorization.reject"));
        arg.put("gridResult", gridResult);
        arg.put("button", REJECT);
        arg.put("composer", parent.getPerConfirmComposer());
        navigateTo(ResourceBundle.getBundle(FI).getString("zul." + "fiUploadClosingNotify"), arg, winFIClosingPriceAutorizationConfirm);
    }

    public void onClick$btnHome(Event e) {

    }
}
