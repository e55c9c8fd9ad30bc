/*
 * Drives a confirmation window for deleting a sales record. On compose it registers itself with
 * its parent search window, loads the sales certifications for the "salesId" argument into a grid,
 * and lists the identification entries passed as "salesIds". Pressing confirm runs doDelete, which
 * takes the "sales" argument, flags it, its addresses and, when they carry a document id, its
 * certifications for deletion, and submits it to the sales engine as a delete transaction. Success
 * navigates to a notification page, while a failing return code or a DraritorException is shown in
 * an inline error label.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationSalesDeleteConfirmComposer extends CommonComposer
{
    private static final long serialVersionUID = 1L;
    private Window winCommonSalesConfirm;
    private AbstractMainWindowSearch parent;
    private Label errCommonError;
    private static final String MODULE_NAME = "Sales";
    /**
     * The pattern comes from FormatterUtil. This instance serves only the certification grid,
     * while the identification renderer builds its own formatter for each row.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    protected Div divAddData;
    protected ListModelList modelList;
    protected Grid gridAddData;
    private Grid grdIdentificationInformation;
    private ListModelList identificationModelList = new ListModelList();
    /**
     * Set by getSalesObject when the certification fetch fails and read right afterwards by
     * doDelete, which rethrows it. It is reset to null at the start of every getSalesObject call,
     * so an earlier failure does not block a later confirm.
     */
    private DraritorException salesLoadError;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception
    {
        super.doAfterCompose(comp);
        // The cast requires this window to sit directly under an AbstractMainWindowSearch, or
        // compose fails with a ClassCastException. Registering the window lets the parent refer to
        // the current confirm window.
        parent = (AbstractMainWindowSearch) winCommonSalesConfirm.getParent();
        parent.setWinConfirm(winCommonSalesConfirm);
        
        SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
        UUID salesId = (UUID) arg.get("salesId");
        
        List<SalesCertification> salesCertifications = engine.getSalesCertificationById(salesId);
        
        modelList = new ListModelList(salesCertifications);
        // The grid is filled only when at least one certification exists and the first one has a
        // document id. For example, a single certification with a null documentId leaves
        // divAddData without being made visible, though modelList is still built.
        if (salesCertifications.size() > 0 && salesCertifications.get(0).getDocumentId() != null)
        {
            gridAddData.setRowRenderer(createGridRowRenderer());
            gridAddData.setModel(modelList);
            divAddData.setVisible(true);
        }
        // The identification grid is set up on every compose, whether or not the certification
        // grid was shown.
        initIdentification();
    }
    
    private void initIdentification()
    {
        // The list is cast unchecked, so each element must be a CustomerId. A wrong element type
        // surfaces only when the renderer casts it.
        identificationModelList = new ListModelList((List<CustomerId>) arg.get("salesIds"));
        grdIdentificationInformation.setModel(identificationModelList);
        grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
    }
    
    protected SerializableRowRenderer createIdentificationGridRowRenderer()
    {
        return new SerializableRowRenderer()
        {
            private static final long serialVersionUID = 1185882413748199167L;
            
            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (CustomerId) data);
            }
            
            private void renderDataRow(Row row, CustomerId salesId)
            {
                // A fresh formatter per row, independent of the composer's shared sdf field.
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(salesId.getIdNumber()).setParent(row);
                new Label(salesId.getIdOwnerName()).setParent(row);
                // This runs one lookup-engine call per row and yields an empty string when the
                // detail is missing or the lookup fails.
                new Label(getLookupValue(salesId.getIdType())).setParent(row);
                // A blank label takes the place of a missing issued date, so every row keeps four
                // cells: number, owner, type and date.
                if (salesId.getIssuedDate() != null)
                    new Label(sdf.format(salesId.getIssuedDate())).setParent(row);
                else
                    new Label("").setParent(row);
            }
        };
    }
    
    /**
     * Returns "" when no detail is found. On a DraritorException it opens the system-error
     * notification and still returns "", so row rendering continues.
     */
    private String getLookupValue(UUID lookupDetailId)
    {
        LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
        String lookupValue = "";
        try
        {
            LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
            if (lookupDetail != null)
                lookupValue = lookupDetail.getLookupValue();
        }
        catch (DraritorException e)
        {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));
            
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonSalesConfirm);
        }
        
        return lookupValue;
    }
    
    public void onClick$btnBack(Event e)
    {
        // Returns to the search window the parent registered, leaving this confirm window.
        backTo(parent.getWinSearch(), winCommonSalesConfirm);
    }
    
    public void onClick$btnConfirm(Event e)
    {
        // Clears any error from a previous attempt before trying again.
        errCommonError.setVisible(false);
        Map<String, Object> args = new HashMap<String, Object>();
        // The parent's create page is handed on to the notification page.
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.foundation.sales.salesdeletenotifytitle"));
        try
        {
            // There are two failure paths. An error ReturnCode is reported with its own message,
            // while an exception's code is formatted with MODULE_NAME and the "txtSalesName"
            // argument.
            ReturnCode result = doDelete();
            if (!result.isError())
            {
                args.put("Notification", CommonFns.getLabel("lbl.sales.delete.successnotify",
                        new Object[] { MessageHelper.getMessage(result) }));
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonSalesConfirm);
            }
            else
            {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(CommonFns.getLabel("lbl.sales.delete.failnotify",
                        new Object[] { MessageHelper.getMessage(result) }));
            }
        }
        catch (DraritorException je)
        {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(CommonFns.getLabel("lbl.sales.delete.failnotify",
                    new Object[] { MessageHelper.getMessage(je.getCode(), new Object[] { MODULE_NAME, arg.get("txtSalesName") }) }));
        }
        
    }
    
    /**
     * Builds the object to submit from the window arguments, marking everything that belongs to
     * the record for deletion. Failures are recorded in salesLoadError rather than thrown.
     */
    private Sales getSalesObject()
    {
        Sales sales = null;
        salesLoadError = null;
        try 
        {
            SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
            // The "sales" arg is required, since it is used without a null check. It is taken
            // before the certification fetch, so on a DraritorException it is returned with its
            // delete flag set and its certifications unchanged.
            sales = (Sales) arg.get("sales");
            sales.setDeleteStatus(BooleanStatus.Yes.getCode());
            
            List<SalesCertification> salesCertifications = engine.getSalesCertificationById((UUID) arg.get("salesId"));
            // The certifications are replaced with a fresh fetch by id, not the ones shown at
            // compose time.
            sales.setSalesCertifications(salesCertifications);
            List<SalesAddress> salesAddresses = sales.getSalesAddresses();
            if (salesAddresses != null)
            {
                // Every address is flagged. A null address list is left as is.
                for (SalesAddress salesAddress : salesAddresses)
                    salesAddress.setDeleteStatus(BooleanStatus.Yes.getCode());
                
                sales.setSalesAddresses(salesAddresses);
            }
            
            // This is the same first-document-id rule used for display. If it does not hold, the
            // fetched certifications are submitted without delete flags.
            if (sales.getSalesCertifications() != null && sales.getSalesCertifications().size() > 0
                    && sales.getSalesCertifications().get(0).getDocumentId() != null)
            {
                
                List<SalesCertification> documents = sales.getSalesCertifications();
                long i = 1;
                for (SalesCertification salesCertification : documents)
                {
                    salesCertification.setDeleteStatus(BooleanStatus.Yes.getCode());
                    // Expired and issued dates are both set to today with the time removed. Seq is
                    // renumbered from 1, so three certifications get 1, 2 and 3 in list order.
                    salesCertification.setExpiredDate(DateUtil.getDateOnly(new Date()));
                    salesCertification.setIssuedDate(DateUtil.getDateOnly(new Date()));
                    salesCertification.setSeq(i++);
                }
                sales.setSalesCertifications(documents);
            }
        }
        catch (DraritorException e)
        {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));
            
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonSalesConfirm);
            salesLoadError = e;
        }
        return sales;
    }
    
    public ReturnCode doDelete() throws DraritorException
    {
        SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
        Sales sales = getSalesObject();
        // Rethrowing lets onClick$btnConfirm show the inline error. By this point getSalesObject
        // has already opened the system-error notification.
        if (salesLoadError != null)
            throw salesLoadError;
        // The returned ReturnCode is checked by the caller with isError. The same Sales object
        // fills both object positions of the call.
        return engine.submitSales(TransactionType.DELETE_SALES, sales, null, sales);
    }
    
    protected SerializableRowRenderer createGridRowRenderer()
    {
        return new SerializableRowRenderer()
        {
            private static final long serialVersionUID = 9052363019497400389L;
            
            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (SalesCertification) data);
            }
            
            private void renderDataRow(Row row, SalesCertification salesCertification)
            {
                // The row columns are document number, name, type, format, issued date and expired
                // date.
                String strCode = salesCertification.getDocumentNo();
                new Label(strCode).setParent(row);
                
                new Label(salesCertification.getDocumentName()).setParent(row);
                LookupDetail certificate = null;
                try
                {
                    ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                            "ReferenceLookupEngine");
                    // The document type is resolved through the ReferenceLookupEngine bean. A type
                    // label is added only when the lookup returns a detail.
                    certificate = engineRef.getLookupById(salesCertification.getDocumentType());
                }
                catch (DraritorException e)
                {
                    Map<String, Object> argError = new HashMap<String, Object>();
                    argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
                    argError.put("Notification", MessageHelper.getMessage(e.getCode()));
                    // A lookup failure opens the notification but does not stop the rest of the
                    // row from rendering.
                    navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonSalesConfirm);
                }
                if (certificate != null)
                    new Label(certificate.getLookupValue()).setParent(row);
                
                LookupDetail formatOfCert = null;
                try
                {
                    
                    ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                            "ReferenceLookupEngine");
                    formatOfCert = engineRef.getLookupById(salesCertification.getFormatCertification());
                    
                }
                catch (DraritorException e)
                {
                    Map<String, Object> argError = new HashMap<String, Object>();
                    argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
                    argError.put("Notification", MessageHelper.getMessage(e.getCode()));
                    navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonSalesConfirm);
                }
                // Unlike the type column, a missing format still adds a blank label.
                if (formatOfCert != null)
                    new Label(formatOfCert.getLookupValue()).setParent(row);
                else
                    new Label("").setParent(row);
                // Both dates use the shared sdf field. A null date gives an empty label.
                if (salesCertification.getIssuedDate() != null)
                    new Label(sdf.format(salesCertification.getIssuedDate())).setParent(row);
                else
                    new Label().setParent(row);
                if (salesCertification.getExpiredDate() != null)
                    new Label(sdf.format(salesCertification.getExpiredDate())).setParent(row);
                else
                    new Label().setParent(row);
                
            }
        };
    }
}
