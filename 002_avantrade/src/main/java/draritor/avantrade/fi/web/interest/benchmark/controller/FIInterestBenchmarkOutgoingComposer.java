/*
 * Lists the current user's pending benchmark-create transactions that are waiting for approval.
 * doAfterCompose asks the approval engine for the user's pending CREATE_PRODUCT_BENCHMARK
 * transactions and binds them to the grid. The row renderer deserializes each transaction:
 * ProductBenchmarkGroup payloads become a row with a link, the submitter and the submit time, and
 * any other payload removes its row. The link opens the outgoing detail page with arguments that
 * getArgs builds from the same transaction.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.ProductBenchmarkGroup;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkOutgoingComposer extends CommonComposer {
	private static final long serialVersionUID = -50221400515330807L;

	private AbstractMainWindowApproval parent;

	private Window winFIInterestBenchmarkOutgoing;
	private Grid grdInterestBenchmarkCreate;
	private SimpleListModel createModel;
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.fiInterestBenchmarkOutgoingDetail";
	/**
	 * Static, so it is fetched once, when the class loads, and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFIInterestBenchmarkOutgoing.getParent();
		parent.setWinSummary(winFIInterestBenchmarkOutgoing);
		// The renderer is set before the model, so the first render of the rows already uses it.
		grdInterestBenchmarkCreate.setRowRenderer(getRowRenderer());

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_PRODUCT_BENCHMARK.getCode();
		// Pending transactions are filtered by the signed-in user's id and the create transaction
		// type code.
		List<AVMApplicationData> resultList = avmEngine.getPendingTransactions(userId, trxType);

		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		// Copies each pending item into a list of its own, which then backs the grid model.
		for (AVMApplicationData data : resultList) {
			createList.add(data);
		}
		createModel = new SimpleListModel(createList);
		grdInterestBenchmarkCreate.setModel(createModel);

	}

	/**
	 * Build the arguments for the outgoing detail page
	 * @param data
	 * @return
	 * @throws DraritorException
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		// Deserializes the payload again, apart from renderRow; a payload of another type fails
		// this cast with ClassCastException.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		ProductBenchmarkGroup productBenchmarkGroup = (ProductBenchmarkGroup) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		// A null payload still yields the AVMData, title and trxDate arguments, but no name, list
		// or submitter.
		if (productBenchmarkGroup != null) {
			args.put("interestBenchmarkName", productBenchmarkGroup.getBenchmarkName());
			args.put("mapList", productBenchmarkGroup.getProductBenchmarks());
			// Takes the submitter from the first benchmark's last updater, so the group must hold
			// at least one benchmark or get(0) throws IndexOutOfBoundsException.
			args.put("submitterName", productBenchmarkGroup.getProductBenchmarks().get(0).getLastUpdatedBy());
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.fi.productbenchmark.title.outgoingdetail"));
		// The submit time is formatted with the date-time pattern, the same format the grid uses.
		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
	}

	/**
	 * Create a link that opens the given page with the given arguments
	 * @param interestBenchmark
	 * @param zulName
	 * @param args
	 * @return
	 */
	private A createDataLink(final ProductBenchmarkGroup interestBenchmark,
			final String zulName, final Map<String, Object> args) {
		// The link text is the group's benchmark name.
		A link = new A(interestBenchmark.getBenchmarkName());
		link.addEventListener("onClick",
				new SerializableEventListener() {
					private static final long serialVersionUID = -5237218590056416431L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// zulName and args are captured when the row renders, so the detail
							// page gets the arguments built then, not fresh ones.
							navigateTo(ResourceHelper.getFiResource(zulName), args,
									winFIInterestBenchmarkOutgoing);
						}
					}
				});
		return link;
	}


	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6465523480002134929L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof ProductBenchmarkGroup)
                {
                	ProductBenchmarkGroup productBenchmarkGroup = (ProductBenchmarkGroup) serializedData;
                	// The grid shows the first benchmark's creator; getArgs passes that
                	// benchmark's last updater to the detail page instead.
                	String submitterName = productBenchmarkGroup.getProductBenchmarks().get(0).getCreatedBy();

                	createDataLink(productBenchmarkGroup, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
                } else {
                	// Detaching the row leaves transactions with other payloads out of the grid;
                	// setting the local variable to null has no effect outside this method.
                	row.setParent(null);
                	row = null;
                }
			}
		};
	}

}
