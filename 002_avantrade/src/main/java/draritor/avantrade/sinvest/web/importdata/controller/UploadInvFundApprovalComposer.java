/*
 * Lists investment-fund account uploads that are waiting for the signed-in user's approval and
 * links each one to its detail page. doAfterCompose asks AVMEngine for this approver's pending
 * items of the UPDATE_INV_FUND_ACC transaction type, keeps only those whose serialized payload
 * deserializes to an InvestmentAccountMapping, and binds them to the grid. The row renderer
 * deserializes each payload again to draw a file-name link, the submitter and the action time. The
 * link passes the AVM record to UploadInvFundApprovalDetailComposer under the AVMData key.
 */
package draritor.avantrade.sinvest.web.importdata.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;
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

public class UploadInvFundApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = -3269087888091664066L;
	private Window winUploadInvFundApproval;
	private AbstractMainWindowApproval parent;
	private Grid gridFile;
	private SimpleListModel transactionDocsModelList;
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.invFundUploadApprovalDetail";
	/**
	 * Formats action times for rows and link arguments; each composer builds its own from the
	 * foundation pattern date.format.authorizationformat.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat(ResourceHelper.getFoundationResource("date.format.authorizationformat"));
	/**
	 * Resolved once when the class initialises, so the bean context must already exist when this
	 * composer is first loaded.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) this.winUploadInvFundApproval.getParent();
		// Registers this window as the parent's summary window, which the detail page's back
		// button returns to.
		parent.setWinSummary(winUploadInvFundApproval);

		gridFile.setRowRenderer(getSubmitRowRenderer());
		
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        int trxType = TransactionType.UPDATE_INV_FUND_ACC.getCode();       
		
        List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType( approverId, trxType );
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		// The engine was already queried for this trxType, yet each entry's type and payload class
		// are checked again, and only InvestmentAccountMapping payloads reach the grid.
		for(AVMApplicationData data : resultList)
		{
			int tType = data.getTrxType();
			if( tType==TransactionType.UPDATE_INV_FUND_ACC.getCode() ) {
				Object serializedData = Serialization.deserializedObject( data.getSerializedData() );
				if( serializedData instanceof InvestmentAccountMapping )
					createList.add(data);
			}
		}		
		
		transactionDocsModelList = new SimpleListModel(createList);
		gridFile.setModel(transactionDocsModelList);
	}
	
	/**
	 * Builds the navigation arguments for one row. The payload is cast without a type check
	 * because the renderer checks it before calling here. filename, submitterName (from createdBy)
	 * and trxDate are added only for a non-null payload, while AVMData and title are always added.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		InvestmentAccountMapping invFund = (InvestmentAccountMapping) serializedData;
		
		if (invFund != null) {
			args.put("filename", invFund.getFileName());		
			args.put("submitterName", invFund.getCreatedBy());
			args.put("trxDate", format.format(data.getActionTime()));
		}
		
		args.put("AVMData", data);		
		args.put("title", CommonFns.getLabel("lbl.sinvest.invfund.upload.title.approval"));
		return args;
	}
	
	/**
	 * Makes a link labelled with the file name; on click it opens the given Sinvest page from this
	 * window. The args are captured when the row is rendered, not when the link is clicked.
	 */
	private A createDataLink(final InvestmentAccountMapping obj, final String zulName, final Map<String, Object> args) {
		final A link = new A(obj.getFileName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 2897471102210605963L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(SinvestResourceHelper.getSinvestResource(zulName), args, winUploadInvFundApproval);
				}
			}
		});
		return link;
	}
	
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5651408156818184691L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// A row shows the file link, then lastUpdatedBy as the submitter, then the action
				// time; the link's arguments carry createdBy instead.
				if (serializedData instanceof InvestmentAccountMapping) {
					InvestmentAccountMapping sub = (InvestmentAccountMapping) serializedData;
					createDataLink(sub, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					String submitterName = sub.getLastUpdatedBy();
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					// A payload of any other type gets no cells, and the row is detached from the
					// grid.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
