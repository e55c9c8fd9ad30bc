/*
 * Shows the values entered on the create page for confirmation and then submits them.
 * doAfterCompose reads the arg map built by NotificationCreateComposer.getArg, formats the two
 * integer values and fills a read-only grid from its mapList entry. Save passes the prebuilt
 * NotificationSetupGroup to the workspace notification engine and moves to a notify page with a
 * success or failure message. Back returns to the create window that the parent still holds, with
 * its input in place.
 */
package draritor.avantrade.foundation.web.notification.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.engine.WorkspaceNotificationEngine;
import draritor.avantrade.notification.domain.NotificationSetupGroup;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class NotificationCreateConfirmComposer extends CommonComposer {

    private static final long serialVersionUID = -5694517785603520162L;

    /** window confirm. */
    private Window winNotificationCreateConfirm;

    /** The parent component. */
    private AbstractMainWindowCreate parent;
    
    /**
     * Shows the alert-before value formatted as an integer.
     */
    private Label lblAlertBefore;
    
    private Label lblExpiredAfter;
    
    private Grid gridGroup;
    
    /**
     * Model over the checked groups passed in as mapList.
     */
    private ListModelList modelList;
    
    /** The Constant numberFormatInteger. */
    private static final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper
            .getFoundationResource("format.decimal.int"));

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Runs the base composer setup before arg and the wired fields are used.
        super.doAfterCompose(comp);

        // get parent component
        this.parent = (MainWinNotificationCreate) this.winNotificationCreateConfirm.getParent();

        // Registers this window with the parent, next to the create window that the parent already
        // holds.
        this.parent.setWinConfirm(this.winNotificationCreateConfirm);
        
        // NumberFormat.format throws IllegalArgumentException if the value is null or not a
        // Number, so both intbox values must be present in arg.
        this.lblAlertBefore.setValue(numberFormatInteger.format(this.arg.get("dcbAlertBefore")));
        this.lblExpiredAfter.setValue(numberFormatInteger.format(this.arg.get("dcbExpiredAfter")));
        
        this.initGroup();
    }
    
    @SuppressWarnings("unchecked")
    private void initGroup(){
        // Unchecked cast of the list of checked groups built on the create page.
        this.modelList = new ListModelList((List<Group>) this.arg.get("mapList"));
        this.gridGroup.setModel(this.modelList);
        gridGroup.setRowRenderer(this.createGridRowRenderer());
    }
    
    /**
     * Gets the grid row renderer.
     * 
     * @return the grid row renderer
     */
    private SerializableRowRenderer createGridRowRenderer() {

        // Renders each group as code and name labels only, with no checkbox.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 4849413622821352364L;

            /**
             * {@inheritDoc}
             */
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Group) data);
            }

            /**
             * Render data row.
             * 
             * @param row
             *            the row
             * @param group
             *            the group
             */
            private void renderDataRow(Row row, Group group) {
                
                Label lblMappingNo = new Label(group.getGroupCode());
                lblMappingNo.setParent(row);
                
                Label lblMappingDesc = new Label(group.getGroupName());
                lblMappingDesc.setParent(row);
            }
        };
    }
    
    /**
     * On click$ btnSave.
     * 
     * @param e
     *            the e
     */
    @SuppressWarnings("unchecked")
    public void onClick$btnSave(Event e) {
        // The engine is taken from the Spring application context by bean name.
        WorkspaceNotificationEngine notificationEngine = (WorkspaceNotificationEngine) ContextHelper
                .getApplicationContext().getBean("WorkspaceNotificationEngine");
        Map<String, Object> args = new HashMap<String, Object>();
        // The notify page gets the create page's zul from the parent.
        args.put("zul", this.parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.notification.title.notify"));
        NotificationSetupGroup setup = (NotificationSetupGroup) this.arg.get("notificationSetupGroup");
        // A result above 0 counts as success; 0 or less gives the failure message, and both
        // messages insert the type label.
        int result = notificationEngine.submitNotification(setup);
        if (result > 0) {
            args.put(
                    "Notification",
                    CommonFns.getLabel("lbl.notification.edit.successnotify",
                            new Object[] { this.arg.get("cmbNotificationTypeLabel") }));
        }
        else {
            args.put("Notification",
                    CommonFns.getLabel("lbl.notification.edit.failnotify",
                            new Object[] { this.arg.get("cmbNotificationTypeLabel") }));
        }
        // Replaces the confirmation window with the notify page.
        this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, this.winNotificationCreateConfirm);

    }

    /**
     * On click$ btn back.
     * 
     * @param e
     *            the e
     */
    public void onClick$btnBack(Event e) {
        // Returns to the create window kept by the parent, so the input entered there stays in
        // place.
        this.backTo(this.parent.getWinCreate(), this.winNotificationCreateConfirm);
    }
}
