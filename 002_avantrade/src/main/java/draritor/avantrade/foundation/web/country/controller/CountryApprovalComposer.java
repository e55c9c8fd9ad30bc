/*
 * Lists country updates that await approval by the signed-in user and lets the user open one.
 * doAfterCompose registers this window with its AbstractMainWindowApproval parent and installs the
 * row renderer. It then loads the approver's pending AVM records of type UPDATE_COUNTRY into the
 * grid. For each record, the renderer deserializes the stored Country and builds arguments with
 * the proposed values and the currently stored ones. It then adds a country-code link to the
 * detail page, the submitter and the action time. The date format field is shared by the renderer
 * and getEditArgs.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.engine.CountryEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class CountryApprovalComposer extends CommonComposer {
    private static final long serialVersionUID = 6498724043630480540L;
    private AbstractMainWindowApproval parent;
    private Window winCountryApproval;
    private Grid grdCountryEdit;
    /**
     * Model over the copied list of pending records; the grid draws its rows from it.
     */
    private SimpleListModel editModel;
    
    /**
     * Resource key resolved through ResourceHelper.getFoundationResource only when a row's link is
     * clicked.
     */
    private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.countryApprovalEditDetail";
    
    /**
     * One formatter per composer, built from the pattern FormatterUtil supplies; it formats both
     * the trxDate argument and the time shown in each row.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowApproval) winCountryApproval.getParent();
        parent.setWinSummary(winCountryApproval);
        
        // The renderer is set before the model below, so rows drawn from the model go through
        // renderRow.
        grdCountryEdit.setRowRenderer(getEditRowRenderer());
        
        UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
        // Only records pending for this approver with the country update transaction type are
        // fetched.
        List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId,
                TransactionType.UPDATE_COUNTRY.getCode());
        List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
        for (AVMApplicationData data : resultList) {
            editList.add(data);
        }
        
        editModel = new SimpleListModel(editList);
        grdCountryEdit.setModel(editModel);
    }
    
    /**
     * The link text is the country code. The listener calls navigateTo with the page resolved from
     * zulName, the args built when the row was rendered, and this window. Clicking therefore shows
     * values as they stood at render time.
     */
    private A createDataLink(final Country country, final String zulName, final Map<String, Object> args) {
        A link = new A(country.getCountryCode());
        link.addEventListener("onClick", new SerializableEventListener() {
            private static final long serialVersionUID = -8610775955162910354L;
            
            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals("onClick"))
                    navigateTo(ResourceHelper.getFoundationResource(zulName), args, winCountryApproval);
            }
        });
        
        return link;
    }
    
    /**
     * Always returns a map. When the deserialized record is null, it holds only AVMData, title and
     * trxDate. When loadCountrydetail finds no stored country for the proposed code, the old-value
     * keys are left out.
     */
    private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
        Map<String, Object> args = null;
        
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        Country country = (Country) serializedData;
        
        Country oldCountry = null;
        
        args = new HashMap<String, Object>();
        
        if (country != null) {
            
            CountryEngine countryEngine = (CountryEngine) ContextHelper.getApplicationContext().getBean("countryEngine");
            
            // The current stored country is looked up by the proposed country code, which lets the
            // detail page show old and new values side by side.
            oldCountry = countryEngine.loadCountrydetail(country.getCountryCode());
            
            args.put("countryCode", country.getCountryCode());
            args.put("alpha3Code", country.getAlpha3Code());
            args.put("numericCode", country.getNumericCode());
            args.put("countryName", country.getShortName());
            // A status equal to Status.Active's code shows the Active label; any other value,
            // including statuses other than Inactive, shows the Inactive label.
            args.put("status", country.getStatus().shortValue() == Status.Active.getCode() ? Status.Active.getLabel()
                    : Status.Inactive.getLabel());
            
            // The submitter is taken from the proposed country's lastUpdatedBy field.
            args.put("submitterName", country.getLastUpdatedBy());
        }
        
        if (oldCountry != null) {
            args.put("oldCountryCode", oldCountry.getCountryCode());
            args.put("oldAlpha3Code", oldCountry.getAlpha3Code());
            args.put("oldNumericCode", oldCountry.getNumericCode());
            args.put("oldCountryName", oldCountry.getShortName());
            args.put("oldStatus", oldCountry.getStatus().shortValue() == Status.Active.getCode() ? Status.Active
                    .getLabel() : Status.Inactive.getLabel());
        }
        
        args.put("AVMData", data);
        args.put("title", CommonFns.getLabel("lbl.foundation.country.title.approval"));
        args.put("trxDate", format.format(data.getActionTime()));
        
        return args;
    }
    
    private SerializableRowRenderer getEditRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 6611836179377884519L;
            
            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }
            
            // Records that do not deserialize to a Country have their row detached, so they show
            // nothing. Country records get three cells in order: the link, the submitter name and
            // the formatted action time.
            private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                
                if (serializedData instanceof Country) {
                    Country country = (Country) serializedData;
                    
                    String submitterName = country.getLastUpdatedBy();
                    
                    Map<String, Object> args = getEditArgs(data);
                    // getEditArgs never returns null, so this branch is taken for every Country
                    // record.
                    if (args != null) {
                        createDataLink(country, ZUL_APPROVE_UPDATE_PAGE_NAME, args).setParent(row);
                        new Label(submitterName).setParent(row);
                        new Label(format.format(data.getActionTime())).setParent(row);
                    }
                } else {
                    row.setParent(null);
                    row = null;
                }
            }
        };
    }
    
    /**
     * Closes whichever window is active on the application desktop.
     */
    @Override
    public void onClick$btnClose(Event e) {
        ((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
    }
}
