/*
 * Lists the closing price groups awaiting the current user's approval and lets the user open one
 * for detail. doAfterCompose registers this window as the parent's summary view and asks the AVM
 * engine for pending approvals of the create-closing-price transaction type for the logged-in
 * user. It then binds those approvals to the grid. Each row deserializes its application data, and
 * a closing price group becomes a link labelled with its price date that opens the approval detail
 * page, followed by the submitter and action time.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.ClosingPriceGroup;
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

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FIClosingPriceApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private AbstractMainWindowApproval parent;
	/**
	 * Its parent must be an AbstractMainWindowApproval; doAfterCompose casts it and registers this
	 * window as the summary view that detail pages return to.
	 */
	private Window winFoundationClosingPriceApproval;

	private Grid grdClosingPriceCreate;
	private SimpleListModel createModel;
	
	private static final String 	ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.fiClosingPriceApprovalDetail";
	
	/**
	 * Date-only pattern for the link text, while format below gives date and time for the
	 * action-time column and detail argument.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winFoundationClosingPriceApproval.getParent();

		parent.setWinSummary(winFoundationClosingPriceApproval);

		
		// The renderer is installed before the model, so rows are drawn with it once the model is
		// set.
		grdClosingPriceCreate.setRowRenderer(getSubmitRowRenderer());
		
	    // Pending approvals are filtered both by the authenticated user's id and by the create
	    // transaction type.
	    UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
	    int trxType = TransactionType.CREATE_FI_CLOSING_PRICE.getCode();
	    
	    List<AVMApplicationData> resultList = avmEngine
				.getPendingApprovalByApproverIdAndTrxType(approverId,
						trxType);
	    List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
	    
	    for (AVMApplicationData data : resultList) {
			createList.add(data);
	    }
	    
	    createModel = new SimpleListModel(createList);
	    grdClosingPriceCreate.setModel(createModel);
	    
	}
	

	/**
	 * Arguments handed to the detail page; the "AVMData" key is read back there to rebuild the
	 * submission.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.fi.ficlosingprice.title.approvaldetail"));
		args.put("trxDate", format.format(data.getActionTime()));

		return args;
	}

	/**
	 * The link keeps the zul resource key and args captured at render time and resolves the key
	 * through the FI resources only when clicked.
	 */
	private A createDataLink(final ClosingPriceGroup closingPriceGroup, final String zulName, final Map<String, Object> args) {
		final A link = new A(sdf.format(closingPriceGroup.getPriceDate()));
		link.addEventListener(Events.ON_CLICK,
				new SerializableEventListener() {
					private static final long serialVersionUID = -737977778988093064L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							navigateTo(ResourceHelper.getFiResource(zulName),
									args, winFoundationClosingPriceApproval);
						}
					}
				});
		return link;
	}

	private SerializableRowRenderer getSubmitRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1700672218538452825L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());

				if (serializedData instanceof ClosingPriceGroup) {
					ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup) serializedData;
					
					// The submitter is the creator of the group's first price; a group with no
					// prices gets no cells at all.
					if(closingPriceGroup.getClosingPrices().size()>0) {
						String submitterName = closingPriceGroup.getClosingPrices().get(0).getCreatedBy();
						
						createDataLink(closingPriceGroup, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
						new Label(submitterName).setParent(row);
						new Label(format.format(data.getActionTime()))
								.setParent(row);
					}
				} else {
					// Data that is not a closing price group detaches the row from the grid
					// instead of rendering it.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
