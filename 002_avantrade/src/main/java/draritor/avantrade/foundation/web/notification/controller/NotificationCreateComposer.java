/*
 * Drives the first page of a two-step create flow for notification setups: it fills a
 * notification-type list, a grid of groups and one checkbox per notification media, then checks
 * the input and passes a map of the entered values to the confirmation page. doAfterCompose
 * registers the window with its parent and runs the init steps, which must finish before the grid
 * and media box are read. Save runs doValidate and then getArg, which builds the display values
 * and also a NotificationSetupGroup holding one NotificationSetup per checked group. The header
 * checkbox checkGroup and the row checkboxes keep each other in step through onCheck$checkGroup
 * and the listener that the row renderer adds to each row.
 */
package draritor.avantrade.foundation.web.notification.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.notification.constant.NotificationMedia;
import draritor.avantrade.notification.domain.NotificationMapping;
import draritor.avantrade.notification.domain.NotificationSetup;
import draritor.avantrade.notification.domain.NotificationSetupGroup;
import draritor.avantrade.notification.engine.NotificationEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class NotificationCreateComposer extends CommonComposer {

    private static final long serialVersionUID = -5694517785603520162L;

    /** The Constant log. */
    private static final Logger log = LogManager.getLogger(NotificationCreateComposer.class);

    /** window create. */
    private Window winNotificationCreate;

    /** The parent component. */
    private AbstractMainWindowCreate parent;
    
    /**
     * Holds one item per NotificationMapping, with the mapping itself as the item value;
     * setAlertParameter and getArg cast that value back to NotificationMapping.
     */
    private Listbox cmbNotificationType;
    
    /**
     * One row per Group; the first child of each rendered row is a checkbox that carries its Group
     * under ATTR_CHK_GROUP.
     */
    private Grid gridGroup;
    
    /**
     * Model behind gridGroup; it is left unassigned when loading the groups throws.
     */
    private ListModelList modelList;
    
    /**
     * Header checkbox: checking it sets every row checkbox, and it is re-set after each row check
     * to show whether all rows are checked.
     */
    private Checkbox checkGroup;
    
    /**
     * Shows the field description of the selected mapping.
     */
    private Label lblParameter;

    /** The error label notification type empty. */
    private Label errNotificationType;
    
    /** The error label group empty. */
    private Label errGroupEmpty;

    /**
     * Reset to 0 each time a notification type is selected; copied into each setup as alertBefore.
     */
    private Intbox dcbAlertBefore;

    /**
     * Reset to 0 each time a notification type is selected; copied into each setup as alertAfter.
     */
    private Intbox dcbExpiredAfter;
    
    /** The error label alert before empty. */
    private Label errAlertBeforeEmpty;
    
    /** The error label expired after empty. */
    private Label errAlertAfterEmpty;
    
    /**
     * Status choice; the value of the selected radio is parsed as an int for isActive, so getArg
     * needs one to be selected.
     */
    private Radiogroup rgStatus;
    
    private Textbox txtMessage;
    
    private Textbox txtTitle;
    
    /**
     * Container for the media checkboxes built by initMedia; doValidate casts every child to
     * Checkbox, so it must hold only checkboxes.
     */
    private Vbox chkMedia;
    
    private Label errMediaEmpty;
    
    /**
     * Prefix joined to a media name to form the id of each media checkbox.
     */
    private static final String PREFIX_CHECKBOX = "chk_";
    
    /**
     * Joins the checked media descriptions, e.g. two checked media described as A and B give
     * "A,B".
     */
    private static final String JOIN_SEPARATOR = ",";
    
    /**
     * Attribute key under which each row checkbox stores its Group, read back by getArg.
     */
    private static final String ATTR_CHK_GROUP = "chkGroupAttr";

    /**
     * Do after compose.
     * 
     * @param comp
     *            the comp
     * @throws Exception
     *             the exception
     */
    @Override
    @SuppressWarnings("unchecked")
    public void doAfterCompose(Component comp) throws Exception {
        // Runs the base composer setup before any field below is used.
        super.doAfterCompose(comp);

        // get parent component
        this.parent = (AbstractMainWindowCreate) this.winNotificationCreate.getParent();

        // Lets the parent keep this window, so the confirmation page can return to it through
        // getWinCreate.
        this.parent.setWinCreate(this.winNotificationCreate);
        
        // Both intboxes use the integer pattern from the foundation resources, the same key the
        // confirmation page formats with.
        this.dcbAlertBefore.setFormat(ResourceHelper.getFoundationResource("format.decimal.int"));
        this.dcbExpiredAfter.setFormat(ResourceHelper.getFoundationResource("format.decimal.int"));
        
        // The type list is filled before setAlertParameter, which has an effect only if an item is
        // already selected at that point.
        this.initNotificationMapping();
        
        this.initGroup();
        
        this.initMedia();
        
        this.setAlertParameter();

    }
    
    /**
     * Creates one checkbox per notification media.
     */
    private void initMedia(){
        // One checkbox per enum constant, with the id made from the prefix and the description and
        // the value set to the code as a string.
        for (NotificationMedia media : NotificationMedia.values()) {
            Checkbox chk = new Checkbox(media.getDescription());
            chk.setId(PREFIX_CHECKBOX + media.getDescription());
            chk.setValue(media.getCode() + "");
            chk.setParent(this.chkMedia);
        }
    }
    
    @SuppressWarnings("unchecked")
    private void initNotificationMapping() {
        // The engine is taken from the Spring application context by bean name.
        NotificationEngine notificationEngine = (NotificationEngine) ContextHelper.getApplicationContext()
                .getBean("notificationEngine");
        List<NotificationMapping> mappings = notificationEngine.listNotificationMapping();
        for (NotificationMapping mapping : mappings) {
            Listitem item = new Listitem();
            item.setLabel(mapping.getNotificationDescription());
            item.setValue(mapping);
            item.setParent(this.cmbNotificationType);
        }
    }
    
    @SuppressWarnings("unchecked")
    private void initGroup() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        // On DraritorException the error is only logged and modelList keeps its old value, which
        // the grid then gets as its model.
        try {
            this.modelList = new ListModelList(referenceLookupEngine.getGroups());
        }
        catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
        this.gridGroup.setModel(this.modelList);
        gridGroup.setRowRenderer(this.createGridRowRenderer());
    }
    
    /**
     * Called for the select event of the cmbNotificationType component, following the ZK forward
     * naming convention.
     */
    public void onSelect$cmbNotificationType(Event event) {
        this.setAlertParameter();
    }
    
    /**
     * Does nothing when no item or no value is selected; otherwise it zeroes both intboxes and
     * shows the mapping's field description.
     */
    private void setAlertParameter() {
        Listitem item = cmbNotificationType.getSelectedItem();

        if (item != null) {
            Object selected = item.getValue();
            if (selected != null) {
                NotificationMapping mapping = (NotificationMapping) selected;
                dcbAlertBefore.setValue(0);
                dcbExpiredAfter.setValue(0);

                this.lblParameter.setValue(mapping.getFieldDescription());
            }
        }
    }

    /**
     * On click$ btn save.
     * 
     * @param e
     *            the e
     */
    public void onClick$btnSave(Event e) {
        // Goes to the confirmation page only when every check passes, handing it the map built by
        // getArg.
        if (this.doValidate()) {
            navigateTo(ResourceHelper.getFoundationResource("zul.notificationCreateConfirm"), getArg(), this.winNotificationCreate);
        }
    }

    /**
     * Do validate.
     * 
     * @return true, if successful
     */
    @SuppressWarnings("unchecked")
    public boolean doValidate() {
        // Each check runs even after an earlier one fails, so that every error label is updated in
        // one pass.
        boolean flag = true;
        if (ComponentValidation.isEmptyCombobox(this.cmbNotificationType, this.errNotificationType)) {
            flag = false;
        }
        
        boolean selected = false;
        // Only rows whose first child is a checkbox count; the loop stops at the first checked
        // one.
        List<Row> rows = this.gridGroup.getRows().getChildren();
        for(Row row : rows){
            Component firstChild = row.getFirstChild();
            if (!(firstChild instanceof Checkbox))
                continue;

            Checkbox checkbox = (Checkbox) firstChild;
            if(checkbox.isChecked()){
                selected = true;
                break;
            }
        }
        // Shows the group error when no row is checked and hides it otherwise.
        this.errGroupEmpty.setVisible(!selected);
        
        if (ComponentValidation.isEmptyIntbox(this.dcbAlertBefore,this.errAlertBeforeEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyIntbox(this.dcbExpiredAfter,this.errAlertAfterEmpty)) {
            flag = false;
        }
        
        boolean selectedCheckbox = false;
        // Unchecked cast: every child of chkMedia is taken to be a Checkbox.
        List<Checkbox> checkboxList = this.chkMedia.getChildren();
        for(Checkbox checkbox : checkboxList){
            if(checkbox.isChecked()){
                selectedCheckbox = true;
                break;
            }
        }
        this.errMediaEmpty.setVisible(!selectedCheckbox);
        
        // All three parts must hold; e.g. a chosen type, a checked group and filled intboxes but
        // no checked media gives false.
        return flag && selectedCheckbox && selected;
    }

    /**
     * Gets the arg.
     * 
     * @return the arg
     */
    public Map<String, Object> getArg() {
        // Expects a selected notification type and a selected status, since both getSelectedItem
        // results are dereferenced.
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("cmbNotificationTypeLabel", this.cmbNotificationType.getSelectedItem().getLabel());
        arg.put("lblParameter", this.lblParameter.getValue());
        arg.put("dcbAlertBefore", this.dcbAlertBefore.getValue());
        arg.put("dcbExpiredAfter", this.dcbExpiredAfter.getValue());
        arg.put("rgStatusLabel",this.rgStatus.getSelectedItem().getLabel());
        arg.put("rgStatusValue",this.rgStatus.getSelectedItem().getValue());
        arg.put("txtMessage",this.txtMessage.getValue());
        arg.put("txtTitle",this.txtTitle.getValue());
        
        //parse media
        List<String> media = new ArrayList<String>();
        // Looks the media checkbox up by an id made from the prefix and the enum constant's string
        // form; when none is found the flag stays No and the media is not listed.
        Checkbox allowWorkspace = (Checkbox) this.winNotificationCreate.getFellowIfAny(PREFIX_CHECKBOX
                + NotificationMedia.Workspace);
        short allowWorkspaceValue = BooleanStatus.No.getCode();
        if (allowWorkspace != null) {
            allowWorkspaceValue = allowWorkspace.isChecked() ? BooleanStatus.Yes.getCode() : BooleanStatus.No.getCode();
            if(allowWorkspaceValue == BooleanStatus.Yes.getCode())
                media.add(NotificationMedia.Workspace.getDescription());
        }

        Checkbox allowEmail = (Checkbox) this.winNotificationCreate.getFellowIfAny(PREFIX_CHECKBOX
                + NotificationMedia.Email);
        short allowEmailValue = BooleanStatus.No.getCode();
        if (allowEmail != null) {
            allowEmailValue = allowEmail.isChecked() ? BooleanStatus.Yes.getCode() : BooleanStatus.No.getCode();
            if(allowEmailValue == BooleanStatus.Yes.getCode())
                media.add(NotificationMedia.Email.getDescription());
        }
        // Media descriptions for display, in Workspace then Email order.
        arg.put("txtMedia",StringUtils.join(media,JOIN_SEPARATOR));
        
        //listing group
        NotificationSetupGroup setupGroup = new NotificationSetupGroup();
        List<NotificationSetup> setups = new ArrayList<NotificationSetup>();
        setupGroup.setNotificationSetups(setups);
        // The announcement flag comes from the selected mapping.
        setupGroup.setIsAnnouncement(((NotificationMapping)this.cmbNotificationType.getSelectedItem().getValue()).getIsAnnouncement());
        // Collects the Group stored on each checked row checkbox, in row order.
        List<Row> rows = this.gridGroup.getRows().getChildren();
        List<Group> list = new ArrayList<Group>();
        for(Row row : rows){
            Component firstChild = row.getFirstChild();
            if (!(firstChild instanceof Checkbox))
                continue;

            Checkbox chk = (Checkbox) firstChild;
            if(chk.isChecked()){
                list.add((Group) chk.getAttribute(ATTR_CHK_GROUP));
            }
        }
        // The confirmation grid renders this list.
        arg.put("mapList", list);
        // One setup per checked group, all sharing the same field values; e.g. three checked
        // groups give three setups that differ only in recipient id and name.
        for(Group group: list){
            NotificationSetup setup = new NotificationSetup();
            setup.setMessageId(((NotificationMapping)this.cmbNotificationType.getSelectedItem().getValue()).getMappingId());
            setup.setMessageDescription(((NotificationMapping)this.cmbNotificationType.getSelectedItem().getValue()).getNotificationDescription());
            setup.setRecipientId(group.getGroupId());
            setup.setRecipientName(group.getGroupName());
            // Each setup records the authenticated user's name and the current time as its last
            // update.
            setup.setLastUpdatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            setup.setLastUpdatedDate(new Date());
            // The radio value must be a numeric string, or Integer.parseInt throws
            // NumberFormatException.
            setup.setIsActive(Integer.parseInt(this.rgStatus.getSelectedItem().getValue()));
            setup.setAlertBefore(this.dcbAlertBefore.getValue());
            setup.setAlertAfter(this.dcbExpiredAfter.getValue());
            setup.setMessage(this.txtMessage.getValue());
            setup.setTitle(this.txtTitle.getValue());
            // The same workspace and email flags worked out above are copied into every setup.
            setup.setAllowWorkspace(allowWorkspaceValue);
            setup.setAllowEmail(allowEmailValue);
            setups.add(setup);
        }
        arg.put("notificationSetupGroup", setupGroup);

        return arg;
    }
    
    /**
     * Copies the header checkbox state to the checkbox in each row.
     */
    public void onCheck$checkGroup(Event e){
        for (int i = 0; i < this.gridGroup.getRows().getChildren().size(); i++) {

            Row row = (Row) this.gridGroup.getRows().getChildren().get(i);
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                Checkbox checkbox = (Checkbox) child;
                if (this.checkGroup.isChecked()) {
                    checkbox.setChecked(true);
                }
                else {
                    checkbox.setChecked(false);
                }
            }
        }
    }
    
    /**
     * Check all.
     * 
     * @param rows
     *            the rows
     * @return true, if successful
     */
    private boolean doCheckAll(List<Row> rows) {
        // Returns true only when every row checkbox is checked; rows without a checkbox are
        // skipped, and an empty list gives true.
        boolean checked = true;

        for (Row row : rows) {
            Component child = row.getFirstChild();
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
     * Gets the grid row renderer.
     * 
     * @return the grid row renderer
     */
    private SerializableRowRenderer createGridRowRenderer() {

        // Builds each group row as a checkbox followed by the group's code and name.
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

                // The checkbox has to be the row's first child, because doValidate, getArg and
                // onCheck$checkGroup read getFirstChild.
                Checkbox chk = new Checkbox();
                chk.setParent(row);

                chk.setAttribute(ATTR_CHK_GROUP, group);

                // add action
                chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
                    private static final long serialVersionUID = -9165809048390709362L;

                    /**
                     * {@inheritDoc}
                     */
                    public void onEvent(Event event) throws Exception {
                        if (event.getName().equals(Events.ON_CHECK)) {

                            List<Row> rows = NotificationCreateComposer.this.gridGroup.getRows().getChildren();

                            if (NotificationCreateComposer.this.doCheckAll(rows)) {
                                checkGroup.setChecked(true);
                            }
                            else {
                                checkGroup.setChecked(false);
                            }
                        }
                    }
                });
                
                // The group code and the group name follow the checkbox as plain labels.
                Label lblMappingNo = new Label(group.getGroupCode());
                lblMappingNo.setParent(row);
                
                Label lblMappingDesc = new Label(group.getGroupName());
                lblMappingDesc.setParent(row);
            }
        };
    }
    
}
