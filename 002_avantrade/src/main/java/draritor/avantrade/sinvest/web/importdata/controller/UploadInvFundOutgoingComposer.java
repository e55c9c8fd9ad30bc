/*
 * Lists the logged-in user's pending transactions of type UPDATE_INV_FUND_ACC in a grid, one row
 * per item whose serialized payload is an InvestmentAccountMapping. doAfterCompose registers this
 * window as the parent's summary window, installs the row renderer and then loads the model. For
 * each row the renderer deserializes the payload, builds a file-name link and adds submitter and
 * submit-time labels. Clicking the link opens the detail page with arguments from getArgs,
 * including the raw AVMApplicationData under "AVMData". The single SimpleDateFormat field is
 * shared by getArgs and the renderer.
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

public class UploadInvFundOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 449577081977436000L;
	/**
	 * Read right after super.doAfterCompose, so it must refer to the composed window by then, and
	 * that window's parent must be an AbstractMainWindowApproval.
	 */
	private Window winUploadInvFundOutgoing;
	private AbstractMainWindowApproval parent;
	
	private Grid gridFile;
	
	private SimpleListModel transactionDocsModelList;
	
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.invFundUploadOutgoingDetail";
	/**
	 * The pattern comes from the foundation resource key "date.format.authorizationformat", so
	 * every submit time on this screen and in the detail arguments uses the same layout.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat(ResourceHelper.getFoundationResource("date.format.authorizationformat"));
	/**
	 * Static, so the engine bean is fetched from the application context once, when the class is
	 * initialised, and shared by all instances.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		
		// The cast throws ClassCastException if the window is placed under any other container
		// type.
		parent = (AbstractMainWindowApproval) winUploadInvFundOutgoing.getParent();
		
		// The detail composer's Back button calls parent.getWinSummary(), so this registration is
		// what lets it return to this list.
		parent.setWinSummary(winUploadInvFundOutgoing);
		// The renderer is installed before setModel, so rows created when the model is attached
		// are drawn by it.
		gridFile.setRowRenderer(getSubmitRowRenderer());

		UUID submitterid = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.UPDATE_INV_FUND_ACC.getCode();
		// Only transactions submitted by the current principal's user id with the
		// UPDATE_INV_FUND_ACC code are loaded.
		List<AVMApplicationData> resultList = avmEngine.getPendingTransactions(submitterid, trxType);
		
		transactionDocsModelList = new SimpleListModel(resultList);
		
		gridFile.setModel(transactionDocsModelList);
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		
		Object serializedData = Serialization.<Object>deserializedObject(data.getSerializedData());
		
		InvestmentAccountMapping invFund = (InvestmentAccountMapping) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		if(invFund != null)
		{
			args.put("filename", invFund.getFileName());
			args.put("submitterName", invFund.getLastUpdatedBy());
			args.put("trxDate", format.format(data.getSubmitTime()));
		}
			
		// The detail composer reads this entry and deserializes the payload again itself.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.sinvest.invfund.upload.title.outgoing"));
		
		return args;
	}
	
	/**
	 * The args map is built once at render time and captured by the listener, so a click passes
	 * exactly the values computed for that row.
	 */
	private A createDataLink(final InvestmentAccountMapping obj, String zulName, final Map<String, Object> args) {
		A link = new A(obj.getFileName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 2897471102210605963L;

			public void onEvent(Event event) throws Exception {

				String eventName = event.getName();

				if (eventName.equals(Events.ON_CLICK)) {
					// zulName is a resource key that is resolved to a page path here. Passing this
					// window as the third argument lets the navigation replace the summary window.
					navigateTo(SinvestResourceHelper.getSinvestResource(zulName), args,
							winUploadInvFundOutgoing);
				}
			}
		});

		return link;
	}
	
	private SerializableRowRenderer getSubmitRowRenderer() {
		SerializableRowRenderer renderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = -5651408156818184691L;

			@Override
			public void render(Row row, Object data) throws Exception {

				// The model holds AVMApplicationData entries, so each data object is cast to that
				// type.
				renderRow(row, (AVMApplicationData) data);

			}

			@SuppressWarnings("unchecked")
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {

				// The payload is deserialized once for display, and getArgs deserializes it again
				// for the link arguments.
				Object serializedData = Serialization.<Object>deserializedObject(data.getSerializedData());

				// A null payload also fails this test, so it takes the else branch.
				if(serializedData instanceof InvestmentAccountMapping) {
					InvestmentAccountMapping sub = (InvestmentAccountMapping) serializedData;

					// Document Link
					UploadInvFundOutgoingComposer.this.createDataLink(sub, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data))
							.setParent(row);

					// Submitter ID
					String submitterName = sub.getLastUpdatedBy();
					new Label(submitterName)
							.setParent(row);

					// Submit Date
					new Label(format.format(data.getSubmitTime())).setParent(row);
				}
				else {
					// A row whose payload is not an InvestmentAccountMapping is detached from the
					// grid instead of being rendered.
					row.setParent(null);
					row = null;
				}
			}
		};

		return renderer;
	}

}
