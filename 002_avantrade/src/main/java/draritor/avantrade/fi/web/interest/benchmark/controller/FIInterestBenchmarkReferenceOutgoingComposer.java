/*
 * Shows the interest benchmark reference transactions the current user has submitted and that are
 * still pending approval. It fills three grids, one each for create, update and delete
 * transactions. All three grids share one row renderer design. The renderer deserializes each
 * pending item back into an InterestBenchmark and shows the benchmark code as a link, then the
 * submitter and the submit time. Clicking the link opens the outgoing detail page with arguments
 * from getArgs. The window registers itself as the parent's summary window, which the detail
 * page's back button returns to.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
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

public class FIInterestBenchmarkReferenceOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private AbstractMainWindowApproval parent;
	
	private Window winInterestBenchmarkReferenceOutgoing;
	
	private Grid grdInterestBenchmarkReferenceCreate;
	private Grid grdInterestBenchmarkReferenceEdit;
	private Grid grdInterestBenchmarkReferenceDelete;
	
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.fiInterestBenchmarkReferenceOutgoingDetail";
	
	/**
	 * Looked up once when the class loads and shared by all instances.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class); 
	
	/**
	 * Pattern comes from FormatterUtil; used both for grid cells and for the "trxDate" detail
	 * argument.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
		
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be an AbstractMainWindowApproval. Storing this window as its summary
		// lets the detail composer navigate back here.
		parent = (AbstractMainWindowApproval) winInterestBenchmarkReferenceOutgoing.getParent();
		parent.setWinSummary(winInterestBenchmarkReferenceOutgoing);
		// Renderers are set before the models are attached, so rows are drawn with them from the
		// start.
		grdInterestBenchmarkReferenceCreate.setRowRenderer(getRowRenderer());
		grdInterestBenchmarkReferenceEdit.setRowRenderer(getRowRenderer());
		grdInterestBenchmarkReferenceDelete.setRowRenderer(getRowRenderer());
		
		// Pending lists are filtered by this user id and by transaction type code.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
        // Get Create transaction list 
		int trxType = TransactionType.CREATE_INTEREST_BENCHMARK.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		createModel = new SimpleListModel(resultListCreate);
		
		// Get Edit transaction list
		trxType = TransactionType.UPDATE_INTEREST_BENCHMARK.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);
		
		// Get Delete transaction list
		trxType = TransactionType.DELETE_INTEREST_BENCHMARK.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);
		deleteModel = new SimpleListModel(resultListDelete);
		
		grdInterestBenchmarkReferenceCreate.setModel(createModel);
		grdInterestBenchmarkReferenceEdit.setModel(editModel);
		grdInterestBenchmarkReferenceDelete.setModel(deleteModel);
	}
	
	/**
	 * Store the interest benchmark reference object to map arguments data
	 * @param data
	 * @return
	 */
	private Map<String, Object> getArgs(AVMApplicationData data){
		// If the deserialized object is null, the returned map is empty. renderRow only calls this
		// after its instanceof check, so the cast holds there.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		InterestBenchmark interestBenchmark = (InterestBenchmark) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if(interestBenchmark != null){
		args.put("txtBRCode", interestBenchmark.getBenchmarkCode());
		args.put("txtBRName", interestBenchmark.getBenchmarkName()); 
		args.put("txtBRDescription", interestBenchmark.getBenchmarkDescription());     
		args.put("intBenchRefId", interestBenchmark.getBenchmarkId());    
		String submitterName = "";
		// Create transactions credit the creator. Update and delete transactions credit the last
		// updater.
		if(data.getTrxType() == TransactionType.CREATE_INTEREST_BENCHMARK.getCode()){
			submitterName =  interestBenchmark.getCreatedBy();
		}else{
			submitterName =  interestBenchmark.getLastUpdatedBy();
		}
		args.put("submitterName", submitterName);
		args.put("title", CommonFns.getLabel("lbl.fi.ibr.title.outgoing"));
		// Same format as the grid's time column, so summary and detail show identical timestamps.
		args.put("trxDate", format.format(data.getSubmitTime()));
		}
		return args;
	}

	/**
	 * The args map is built when the row renders and captured by the listener. The detail page
	 * therefore shows the data as it was at render time.
	 */
	private A createDataLink(final InterestBenchmark interestBenchmark, final String zulName,
			final Map<String, Object> args) {
		// The link text is the benchmark code, which forms the first cell of each row.
		A link = new A(interestBenchmark.getBenchmarkCode());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = -9133428166623969637L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// Guards on the event name even though the listener is only registered for
				// onClick.
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFiResource(zulName), args,
							winInterestBenchmarkReferenceOutgoing);
				}
			}

		});

		return link;
	}
	
	@SuppressWarnings("deprecation")
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8830231297276477830L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				// Each row deserializes the stored payload. Payloads that are not an
				// InterestBenchmark, including null, fall to the else branch.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(serializedData instanceof InterestBenchmark){
					InterestBenchmark interestBenchmark = (InterestBenchmark) serializedData;
					String submitterName = "";
					if(data.getTrxType() == TransactionType.CREATE_INTEREST_BENCHMARK.getCode()){
						submitterName =  interestBenchmark.getCreatedBy();
					}else{
						submitterName =  interestBenchmark.getLastUpdatedBy();
					}
					// Three cells are appended in order: the code link, the submitter, and the
					// formatted submit time.
					createDataLink(interestBenchmark, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				}else{
					// Detaches the row from its grid, so entries with unexpected payloads show
					// nothing.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

}
