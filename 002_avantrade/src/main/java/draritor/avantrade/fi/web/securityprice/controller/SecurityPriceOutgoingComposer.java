/*
 * Lists the signed-in user's pending security price creation requests and opens the detail page
 * for a chosen one. doAfterCompose registers this window as the summary window of the enclosing
 * approval window, then show fetches pending transactions of type CREATE_FI_SECURITY_PRICE for the
 * authenticated user from AVMEngine and binds them to the grid. Each row deserializes its AVM
 * data. A SecurityPriceGroup payload gives a link showing the price date, the submitter and the
 * submit time, and any other payload detaches the row. The link opens the detail page with the map
 * from getArgs, whose AVMData entry the detail composer reads.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.SecurityPriceGroup;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

public class SecurityPriceOutgoingComposer extends CommonComposer{
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LogManager.getLogger(SecurityPriceOutgoingComposer.class);
	
	private AbstractMainWindowApproval parent;
	private Window winSecurityPriceOutgoing;
	private Grid grdSecurityPriceUpdate;
    private SimpleListModel updateModel;
    
    /**
     * One formatter serves both price dates and submit times, with the pattern taken from
     * FormatterUtil.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    
    private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.fiSecurityPriceOutGoingDetail";
    
	/**
	 * Static, so the engine bean is looked up once, when the class is loaded.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval) winSecurityPriceOutgoing.getParent();
		parent.setWinSummary(winSecurityPriceOutgoing);
		
		show();
	}
	
	private void show() {
		try {
			grdSecurityPriceUpdate.setRowRenderer(getRowRenderer());
			
			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			int trxType = TransactionType.CREATE_FI_SECURITY_PRICE.getCode();
			
			// Only transactions of the creation type for this user are returned, so other price
			// transactions never appear in this list.
			List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
			
			updateModel = new SimpleListModel(resultListCreate);
			grdSecurityPriceUpdate.setModel(updateModel);
		} catch (DraritorException ex) {
			// A DraritorException is only logged; the renderer is already set, but the grid then
			// has no model and shows no rows.
			logger.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds the navigation arguments for one request; the key AVMData must match the constant the
	 * detail composers read.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        SecurityPriceGroup price = (SecurityPriceGroup)serializedData;
        Map<String, Object> args = new HashMap<>();
        if(price != null)
        {
        	args.put("priceDate", format.format(price.getPriceDate()));
        	// Takes the creator of the first price as the submitter, which assumes the group holds
        	// at least one price.
        	args.put("submitterName", price.getSecurityPrices().get(0).getCreatedBy());
        }
		
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.fi.fisecurityprice.title.outgoingdetail"));
        // trxDate comes from the AVM record's submit time, not from the price group, so it is set
        // even when the group is null.
        args.put("trxDate", format.format(data.getSubmitTime()));
        
        return args;
	}
	
	
	/**
	 * args are computed at render time and captured by the listener, so the detail page gets those
	 * values, not ones recomputed at click time.
	 */
	private A createDataLink(SecurityPriceGroup price, final String zulName, final Map<String, Object> args) throws DraritorException {
		A link = new A(format.format(price.getPriceDate()));
		link.addEventListener("onClick", 
				new SerializableEventListener() {
					private static final long serialVersionUID = -8336807394600284501L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")) {
							navigateTo(ResourceHelper.getFiResource(zulName), args, winSecurityPriceOutgoing);
						}
					}
		});
		
		return link;
	}

	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5452825396832392116L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if(serializedData instanceof  SecurityPriceGroup)
                {
                	SecurityPriceGroup price = (SecurityPriceGroup)serializedData;
                	// Same first-price rule as getArgs: the group needs at least one price for
                	// this lookup.
                	String submitterName = price.getSecurityPrices().get(0).getCreatedBy();

                	createDataLink(price, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
                	new Label(submitterName).setParent(row);
                	new Label(format.format(data.getSubmitTime())).setParent(row);
                	
                }
                else
                {
                	// Payloads that are not a SecurityPriceGroup get no cells; the row is detached
                	// from the grid instead.
                	row.setParent(null);
                	row = null;
                }
			}
		};
	}
}
