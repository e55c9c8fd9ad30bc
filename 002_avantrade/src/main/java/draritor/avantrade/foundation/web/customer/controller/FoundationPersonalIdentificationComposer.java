/*
 * Manages the create-mode list of personal identification documents, using the grid and list model
 * inherited from CommonGridComposer. Adding opens Search with "ind" set to -1 and a new
 * CustomerId. Editing a row opens it with the row's index and its existing CustomerId. Both flows
 * come back through doAfterAddPersonalIdentification, which appends or replaces by that index. The
 * renderer gives each row a consecutive index from the shared indexSearch counter. The edit and
 * delete links use that captured index, and every model change resets the counter to 0.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;

/**
 * Composer untuk Customer Identification Info - Personal pada Create Mode
 *
 */
public class FoundationPersonalIdentificationComposer extends CommonGridComposer implements FoundationCustomerAddIdentificationInterface {
    
    private static final long serialVersionUID = 1257255401291888997L;
    private Div divCommonCustomerPersonalIdentificationCreate;
    /**
     * Next row index handed out by the renderer. It is reset to 0 whenever the model changes, so
     * indexes run 0, 1, 2 in render order.
     */
    private int indexSearch;
    
    /**
     * on Click Add
     */
    public void onClick$btnAdd(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("caller", this);
        // -1 marks a new record to the callback, unlike the edit link, which passes a row index of
        // 0 or more.
        arg.put("ind", -1);
        CustomerId object = new CustomerId();
        Search.addPersonalIdentification(divCommonCustomerPersonalIdentificationCreate, arg, object);
    }

    /**
     * Do After Add Personal Identification
     */
    @Override
    public void doAfterAddPersonalIdentification(Integer idx, CustomerId cb) {
        // A negative index means a new record, which is appended only when it has an ID number.
        // Otherwise the dialog result is dropped. A null idx throws a NullPointerException on
        // unboxing.
        if (idx < 0) {
            if (cb.getIdNumber() != null) {
                indexSearch = 0;
                modelList.add(cb);
                gridResult.setModel(modelList);
            }
        } else if (idx >= 0) {
            // Replaces the entry in place. For example, editing the second row passes idx 1, so
            // modelList[1] becomes cb.
            modelList.set(idx, cb);
            gridResult.setModel(modelList);
            indexSearch = 0;
        }
    }
    
    /**
     * Method untuk membuat rendenrer Row
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 2740537721650313054L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row,(CustomerId) data);
            }

            private void renderDataRow(Row row,CustomerId ci) {
                // Captured before the increment at the end of this method. After a reset, rows get
                // 0, 1, 2 in render order.
                int idx = indexSearch;
                new Label(ci.getIdNumber()).setParent(row);
                new Label(ci.getIdOwnerName()).setParent(row);
                new Label("TYPE").setParent(row);
                if (ci.getIssuedDate()!=null){
                    new Label(ci.getIssuedDate().toString()).setParent(row);
                }
                else {
                    // An empty label keeps the column count fixed when a date is missing, with six
                    // cells per row in all.
                    new Label("").setParent(row);
                }
                if (ci.getExpiredDate()!=null){
                    new Label(ci.getExpiredDate().toString()).setParent(row);
                }
                else {
                    new Label("").setParent(row);
                }
                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -8993539629957482850L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            // Reopens the dialog on the row's existing CustomerId object, passing
                            // idx so the callback replaces that entry instead of appending.
                            CustomerId cb = (CustomerId) modelList.get(idx);
                            Map<String, Object> argData = new HashMap<String, Object>();
                            argData.put("caller", FoundationPersonalIdentificationComposer.this);
                            argData.put("ind", idx);
                            Search.addPersonalIdentification(divCommonCustomerPersonalIdentificationCreate, argData, cb);				
                        }
                    }
                });
                edit.setParent(div);
                div.appendChild(new Space());
                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -7469422833036641582L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            ListModelList lml = (ListModelList) gridResult.getModel();
                            // Removes at the render-time index and resets the counter so the next
                            // render renumbers from 0.
                            lml.remove(idx);
                            gridResult.setModel(lml);
                            indexSearch = 0;
                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);
                // Advances the counter only after both listeners have captured idx, so the next
                // row gets the following index.
                indexSearch+=1;
            }
        };
    }
}
