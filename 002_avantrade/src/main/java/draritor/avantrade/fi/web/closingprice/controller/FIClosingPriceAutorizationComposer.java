/*
 * Builds the first step of the closing-price authorization flow inside an authorize-and-settle
 * main window. After composing, it registers its own window with the parent as the per-product
 * window and fills the grid with a one-element model holding a new Product. Each row is drawn as
 * two labels plus a cell holding an approval link. Clicking that link opens the confirmation page
 * named in the "fi" resource bundle and hands it the parent's confirm composer. The confirmation
 * page's Back button later returns to the window registered here.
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

@SuppressWarnings("unused")
public class FIClosingPriceAutorizationComposer extends CommonGridComposer {

    /**
     * Auto generated serial version UID
     */
    private static final long serialVersionUID = 37234187156634523L;

    @SuppressWarnings({ "unused" })
    private Window winFIClosingPriceAutorization;

    private AbstractMainWindowAuthorizeAndSettle parent;

    private static final String FI = "fi";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The cast requires this window to sit directly under an
        // AbstractMainWindowAuthorizeAndSettle; any other parent throws ClassCastException here.
        parent = (AbstractMainWindowAuthorizeAndSettle) winFIClosingPriceAutorization.getParent();
        // The confirmation composer's Back handler reads this window back through
        // parent.getWinPerProduct(), so this registration must happen before that page is used.
        parent.setWinPerProduct(winFIClosingPriceAutorization);
        // init uses gridResult, so it runs only after super.doAfterCompose has finished.
        init();
    }

    public void init() {
        List<Product> Products = new ArrayList<Product>();
        Product product = new Product();
        Products.add(product);
        // With one Product in the list, the grid shows exactly one row.
        modelList = new ListModelList(Products);
        gridResult.setModel(modelList);
    }

    @Override
    protected SerializableRowRenderer createGridRowRenderer() {
        // The renderer casts every model element to Product, so any other element type fails with
        // ClassCastException.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 8756327566829007381L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Product) data);
            }

            private void renderDataRow(Row row, Product product) {
                new Label("dummy").setParent(row);
                new Label("dummy").setParent(row);
                Div div = new Div();
                // The link text is the localized approval label, and the cell becomes the row's
                // third column after the two labels.
                A edit = new A(CommonFns.getLabel("lbl.fi.closingpriceautorization.approval"));
                edit.addEventListener("onClick", new SerializableEventListener() {
                    /**
                     * Auto generated ID
                     */
                    private static final long serialVersionUID = -4772812957037643531L;

                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        // The event name is checked again, so the navigation runs only for
                        // onClick.
                        if (eventName.equals("onClick")) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("title", CommonFns.getLabel("lbl.fi.closingpriceautorization.confirmtitle"));
                            args.put("composer", parent.getPerConfirmComposer());
                            // The target page path comes from key
                            // "zul.fiClosingPriceAutorizationConfirm" in the "fi" bundle; a
                            // missing bundle or key throws MissingResourceException before any
                            // navigation.
                            navigateTo(ResourceBundle.getBundle(FI).getString("zul." + "fiClosingPriceAutorizationConfirm"), args,
                                    winFIClosingPriceAutorization);
                        }
                    }
                });
                edit.setParent(div);
                // The Space is added after the link inside the same div.
                div.appendChild(new Space());
                div.setParent(row);
            }
        };
    }
}
