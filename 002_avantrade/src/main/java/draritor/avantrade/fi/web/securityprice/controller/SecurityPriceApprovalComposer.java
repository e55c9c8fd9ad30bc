/*
 * Lists the security-price groups waiting for the logged-in user's approval and opens the detail
 * page for a chosen one. Composition registers this window as the parent approval window's summary
 * and sets the row renderer. It then loads the pending AVM entries for the price-creation
 * transaction type and keeps those whose payload deserializes to a SecurityPriceGroup. Each row
 * shows a link with the price date, the first price's creator and the action time. The link
 * navigates to the detail page with arguments built from that entry.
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class SecurityPriceApprovalComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private static final Logger	logger	= LogManager.getLogger(SecurityPriceApprovalComposer.class);

	/**
	 * The window's parent component must be an AbstractMainWindowApproval; otherwise the cast in
	 * doAfterCompose throws ClassCastException.
	 */
	private AbstractMainWindowApproval			parent;

	private Window winSecurityPriceApproval;
	private Grid grdSecurityPriceUpdate;

	@SuppressWarnings("unused")
	private SimpleListModel updateModel;

	private final static String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.fiSecurityPriceApprovalDetail";

	/**
	 * One date-time format serves for the price date and the action time, in link text, labels and
	 * detail arguments alike.
	 */
	private SimpleDateFormat format	= new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	/**
	 * Fetched once from the application context when the class loads, and shared by every
	 * instance.
	 */
	private static final AVMEngine	avmEngine		= ContextHelper.getBean(AVMEngine.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.parent = (AbstractMainWindowApproval) this.winSecurityPriceApproval.getParent();
		this.parent.setWinSummary(this.winSecurityPriceApproval);
		
		// The renderer is set before show() gives the grid its model, so rows are drawn through it
		// from the start.
		this.grdSecurityPriceUpdate.setRowRenderer(getSubmitRowRenderer());

		show();
	}

	private void show() {
		try {
			UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			int trxType = TransactionType.CREATE_FI_SECURITY_PRICE.getCode();

			List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
			List<AVMApplicationData> updateList = new ArrayList<AVMApplicationData>();

			// The engine is already queried by transaction type. Entries are checked again by type
			// and by payload class, and only matching ones are kept.
			for ( AVMApplicationData data : resultList ) {
				int tType = data.getTrxType();
				if(tType == TransactionType.CREATE_FI_SECURITY_PRICE.getCode() && 
				   Serialization.deserializedObject(data.getSerializedData()) instanceof SecurityPriceGroup) {
					updateList.add(data);
				}
			}

			this.updateModel = new SimpleListModel(updateList);
			this.grdSecurityPriceUpdate.setModel(updateModel);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * A null payload leaves out priceDate and submitterName. The submitter is taken from the first
	 * price, so a group needs at least one price or get(0) throws.
	 */
	private Map<String, Object> getArgs(final AVMApplicationData data) throws DraritorException {
		// Retrieve Submit args by deserializing
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		SecurityPriceGroup price = (SecurityPriceGroup) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		if (price != null) {
			args.put("priceDate", format.format(price.getPriceDate()));
			args.put("submitterName", price.getSecurityPrices().get(0).getCreatedBy());
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.fi.securityprice.title.approvaldetail"));
		args.put("trxDate", format.format(data.getActionTime()));

		return args;
	}

	private A createDataLink(final SecurityPriceGroup price, final String zulName, final Map<String, Object> args) throws DraritorException {
		// The link text is the formatted price date.
		final A link = new A(format.format(price.getPriceDate()));
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long	serialVersionUID	= -1381829249170786935L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFiResource(zulName), args, winSecurityPriceApproval);
				}
			}
		});

		return link;
	}

	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long	serialVersionUID	= 4989723015185516822L;

			@Override
			public void render(final Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof SecurityPriceGroup) {
					SecurityPriceGroup price = (SecurityPriceGroup) serializedData;
					String submitterName = price.getSecurityPrices().get(0).getCreatedBy();
					// The arguments are built once, at render time, and captured by the link's
					// listener. A later click passes the values as they were when the row was
					// drawn.
					createDataLink(price, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					// Entries whose payload is not a SecurityPriceGroup get their row detached
					// from the grid, so they show nothing.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
