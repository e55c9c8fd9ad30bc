/*
 * Shows one sales record read-only: after the window is composed, the record and its
 * certifications are loaded by the id passed in the creation arguments, and two grids are bound to
 * their lists. One grid lists the certifications and one lists the customer identifications, each
 * filled by its own row renderer. Lookup ids on each row are turned into display text through
 * lookup engines fetched from the application context. The OK button returns to the search window
 * of the parent.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationSalesViewComposer extends CommonComposer{
	
	private static final Logger log = LogManager
			.getLogger(FoundationSalesViewComposer.class);
	
	private static final long serialVersionUID = -6779765904792959463L;
	
	/**
	 * Root window of this view; not assigned in this class, yet doAfterCompose reads its parent,
	 * so it must be bound before that method runs.
	 */
	private Window winCommonSalesView;
	
	/**
	 * Enclosing search window, taken from the root window's parent; onClick$btnOK uses it to go
	 * back.
	 */
	private MainWinFoundationSalesSearch parent;
	
	/**
	 * Shared date formatter used only by the certification row renderer; the identification
	 * renderer builds its own per row.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	
	private Grid gridSearchResult;

	private ListModelList modelList;
	
	private Grid gridIdentificationResult;
	/**
	 * Starts empty and is replaced only when the sales record has a non-null customer id list.
	 */
	private ListModelList identificationModelList = new ListModelList();
	
	/**
	 * Loads the sales record by "salesId" and fills both grids; the super call comes first so the
	 * components are ready before they are used.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

			SalesEngine engine = (SalesEngine) ContextHelper
					.getApplicationContext().getBean("salesEngine");    
	        
	        // The root window must sit directly inside a MainWinFoundationSalesSearch, or this
	        // cast throws ClassCastException.
	        parent = (MainWinFoundationSalesSearch) winCommonSalesView.getParent();
	        
	        UUID salesId = (UUID)arg.get("salesId");
	        Sales sales = engine.getSalesObjectById(salesId);
	    	List<SalesCertification> salesCertifications = engine.getSalesCertificationById(salesId);
			// A null certification list is replaced by an empty one, so the size check and the
			// model below never see null.
			sales.setSalesCertifications((salesCertifications != null) ? salesCertifications : new ArrayList<SalesCertification>());
			
	        modelList = new ListModelList(sales.getSalesCertifications());
	        // The certification grid gets its model and renderer only when there is at least one
	        // certification and the first has a document id; with three certifications whose first
	        // has a null document id, the grid is left unbound.
	        if (sales.getSalesCertifications().size() > 0
					&& sales.getSalesCertifications().get(0).getDocumentId() != null) {
				
				gridSearchResult.setModel(modelList);
				gridSearchResult.setRowRenderer(createGridRowRenderer());
			}
	        
	        initIdentification(sales);

	}
	
	/**
	 * The identification grid is bound only when the customer id list is non-null; an empty list
	 * still binds and shows no rows.
	 */
	private void initIdentification(Sales sales) {
		if (sales.getCustomerIds() != null) {
			
			List<CustomerId> salesIds = sales.getCustomerIds();
			
			identificationModelList = new ListModelList(salesIds);
			gridIdentificationResult.setModel(identificationModelList);
			gridIdentificationResult.setRowRenderer(createIdentificationGridRowRenderer());
		}
	}
	
	/**
	 * Builds five cells per customer id: number, owner name, id type text, issued date and expiry
	 * date.
	 */
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 163742644409118036L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);

			}

			private void renderDataRow(Row row, CustomerId salesId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(salesId.getIdNumber()).setParent(row);
				new Label(salesId.getIdOwnerName()).setParent(row);
				// The id type is resolved through getLookupValue, so a missing lookup shows as an
				// empty cell.
				new Label(getLookupValue(salesId.getIdType())).setParent(row);
				// Missing dates still add an empty label, so each row keeps five cells and stays
				// aligned with the columns.
				if (salesId.getIssuedDate() != null) {
					new Label(sdf.format(salesId.getIssuedDate()))
							.setParent(row);
				} else {
					new Label("").setParent(row);				
				}
				if (salesId.getExpiredDate() != null) {
					new Label(sdf.format(salesId.getExpiredDate())).setParent(row);
				}else {
					new Label("").setParent(row);				
				}
			}
		};
	}
	
	/**
	 * Returns "" when the lookup is not found or the engine throws DraritorException. The exception
	 * is logged, not rethrown, so rendering goes on.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		// The engine is fetched again on every call, so once per rendered identification row.
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e);
		}

		log.debug("lookupValue : " + lookupValue);

		return lookupValue;
	}
	
	/**
	 * Handles the OK button by returning from this view to the parent's search window.
	 */
	public void onClick$btnOK(org.zkoss.zk.ui.event.Event e){
		backTo(parent.getWinSearch(), winCommonSalesView);
	}
	/**
	 * Builds one row per certification: number, name, type text, format text, issued date and
	 * expiry date.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7329188266036672017L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SalesCertification) data);
			}

			private void renderDataRow(Row row, SalesCertification data) {
				// Only certifications whose delete status equals the No code get cells; any other
				// status leaves the row with no labels.
				if (data.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()) {
					new Label(data.getDocumentNo()).setParent(row);
					new Label(data.getDocumentName()).setParent(row);
					// The issued date is always formatted, while a null expiry date becomes an
					// empty string.
					String issueDate = format.format(data.getIssuedDate());
					String expiredDate = (data.getExpiredDate() != null ? format
							.format(data.getExpiredDate()) : "");
					
					// The document type id is resolved to lookup text; on a DraritorException a
					// notification page opens with a system error title and the message for the
					// error code, and certificate stays null.
					LookupDetail certificate = null;
					try {
						ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
								.getApplicationContext().getBean("ReferenceLookupEngine");
						certificate = engineRef
								.getLookupById(data.getDocumentType());
					} catch (DraritorException e) {
						Map<String, Object> argError = new HashMap<String, Object>();
						argError.put("title", CommonFns
								.getLabel("msg.common.systemerror"));
						argError.put("Notification", MessageHelper
								.getMessage(e.getCode(), new Object[] {}));
						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"),
								argError, winCommonSalesView);
					}
					// A null lookup result still adds an empty label so the later columns keep
					// their positions.
					if (certificate != null) {
						new Label(certificate.getLookupValue())
								.setParent(row);
					} else {
						new Label("")
								.setParent(row);
					}
					
					// Same lookup and error handling as for the type, here for the certification
					// format id.
					LookupDetail formatOfCert = null;
					try {
						ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
								.getApplicationContext().getBean("ReferenceLookupEngine");
						formatOfCert = engineRef
								.getLookupById(data.getFormatCertification());
					} catch (DraritorException e) {
						Map<String, Object> argError = new HashMap<String, Object>();
						argError.put("title", CommonFns
								.getLabel("msg.common.systemerror"));
						argError.put("Notification", MessageHelper
								.getMessage(e.getCode(), new Object[] {}));
						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"),
								argError, winCommonSalesView);
					}
					if (formatOfCert != null) {
						new Label(formatOfCert.getLookupValue())
								.setParent(row);
					} else {
						new Label("")
								.setParent(row);
					}
					

					// The dates come last, after both lookup cells, matching the column order.
					new Label(issueDate).setParent(row);
					new Label(expiredDate).setParent(row);

				}

			}
		};
	}

}
