/*
 * Shows the signed-in user's pending IPO-order creation requests in a paged grid, with totals for
 * the page on screen. After composition, refreshGrid loads the whole pending list once from the
 * AVM engine, sizes the pager from a system parameter and fills the first page.
 * OnPagingEventListener then calls refreshModel, which slices the cached list again for the chosen
 * page. Each entry's serialized data is turned back into an IPOOrder, both to add up face value
 * and settlement amount and, in the row renderer, to fill eight columns. The offset field is
 * shared: paging sets it to the page start and rendering advances it as the row counter, so it
 * must be set before the model is replaced.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FIIPOCreateOutgoingComposer extends CommonComposer
{
	private static final long serialVersionUID = -771343052393882974L;
	private static Logger log = LogManager.getLogger(FIIPOCreateOutgoingComposer.class);
	private final static String zulName = "zul.fiIpoCreateOutgoingDetail";
	private Window winFIIpoOutgoing;
	private AbstractMainWindowApproval parent;
	private Label lblTotalFaceValue;
	private Label lblTotalProceed;
	/**
	 * Running sums over the rows of the current page only; they are reset to zero before every
	 * rebuild.
	 */
	private BigDecimal totalFaceValue = BigDecimal.ZERO;
	private BigDecimal totalProceed = BigDecimal.ZERO;

	private final static String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final static String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	/**
	 * Both patterns are read from FI resource keys once, when the class loads, and are shared by
	 * all instances.
	 */
	private final static NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final static NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private Grid grdResult;
	private ListModelList resultModelList;
	private Paging paging;
	/**
	 * Index of the first entry on the current page; during rendering it is incremented per row, so
	 * afterwards it holds the last row number shown.
	 */
	private int offset;
	/**
	 * Page size taken from getRecordSize; it bounds each page slice and is multiplied by the page
	 * index when paging.
	 */
	private int limit;

	private static final Logger logger = LogManager.getLogger(FIIPOCreateOutgoingComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowApproval, otherwise this cast throws
		// ClassCastException; the parent is then told to use this window as its summary.
		parent = (AbstractMainWindowApproval) winFIIpoOutgoing.getParent();
		parent.setWinSummary(winFIIpoOutgoing);

		log.debug("doAfterCompose");

		grdResult.setRowRenderer(getRowRenderer());

		refreshGrid();
	}

	/**
	 * Full pending list from the last refreshGrid; refreshModel pages through this cached copy
	 * rather than querying again.
	 */
	List<AVMApplicationData> resultList;

	@SuppressWarnings("unchecked")
	private void refreshGrid()
	{
		try
		{
			totalFaceValue = BigDecimal.ZERO;
			totalProceed = BigDecimal.ZERO;

			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			// Only entries submitted by the current user with the IPO-creation transaction type
			// code are returned.
			resultList = avmEngine.getPendingTransactions(inputterId, TransactionType.CREATE_FI_IPO_TRANSACTION.getCode());

			this.limit = getRecordSize();
			this.offset = 0;
			paging.setTotalSize(resultList.size());
			paging.setPageSize(this.limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// refreshGrid is called only from doAfterCompose in this class, so a single paging
			// listener is attached.
			paging.addEventListener("onPaging", new OnPagingEventListener());

			List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
			// With 25 entries and limit 10 this visits indices 0 to 9; with 3 entries, 0 to 2; an
			// empty list leaves the grid empty and both totals at zero.
			for (int i = offset; i < offset + limit && i < resultList.size(); i++)
			{
				displayedTrx.add(resultList.get(i));
				// The cast expects every pending entry to hold an IPOOrder; any other payload
				// throws ClassCastException here.
				IPOOrder transaction = (IPOOrder) Serialization.deserializedObject(resultList.get(i).getSerializedData());
				totalFaceValue = totalFaceValue.add(transaction.getFaceValue());
				totalProceed = totalProceed.add(transaction.getSettlementAmount());
			}

			lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
			lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));

			resultModelList = new ListModelList(displayedTrx);
			grdResult.setModel(resultModelList);
			grdResult.setRowRenderer(getRowRenderer());
		}
		catch (DraritorException ex)
		{
			log.error(ex.getMessage(), ex);
		}
	}

	private Label bindCIF(IPOOrder transaction) throws DraritorException
	{
		// The engine bean is fetched by name on every call, that is once per rendered row.
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Customer customer = fiReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
		// A missing customer yields an empty label so the row still gets its third cell and the
		// columns stay aligned.
		if (customer != null)
			return new Label(customer.getCifBank());
		else
			return new Label(null);
	}

	private Label bindProductCode(IPOOrder transaction) throws DraritorException
	{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
		if (product != null)
			return new Label(product.getProductCode());
		else
			return new Label(null);
	}

	private SerializableRowRenderer getRowRenderer()
	{
		return new SerializableRowRenderer()
		{

			private static final long serialVersionUID = -7400799857296925142L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception
			{
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			@SuppressWarnings("unused")
			private void renderRow(Row row, AVMApplicationData data) throws Exception
			{
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// Entries that do not deserialize to IPOOrder produce a row with no cells.
				if (serializedData instanceof IPOOrder)
				{
					IPOOrder transaction = (IPOOrder) serializedData;
					// Pre-increment numbers rows from the page start: offset 0 gives 1, offset 20
					// gives 21.
					new Label(++offset + "").setParent(row);// 1
					createDataLink(transaction, zulName, getArgs(data)).setParent(row);// 2
					bindCIF(transaction).setParent(row);// 3
					bindProductCode(transaction).setParent(row);// 4
					// The final price is scaled by BondsConstant.ONE_HUNDREDS before the percent
					// format is applied.
					new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);//5
					new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);//6
					new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);//7
					new Label(format.format(data.getSubmitTime())).setParent(row);//8
				}
			}
		};
	}

	/**
	 * zulName here is a resource key, resolved to the page path only when the link is clicked.
	 */
	private A createDataLink(final IPOOrder transaction, final String zulName, final Map<String, Object> args)
	{
		final A link = new A(transaction.getOrderNo());
		link.addEventListener("onClick", new SerializableEventListener()
		{
			private static final long serialVersionUID = -1450842158606449820L;

			@Override
			public void onEvent(Event arg0) throws Exception
			{
				String eventName = arg0.getName();
				if (eventName.equals("onClick"))
				{
					navigateTo(ResourceHelper.getFiResource(zulName), args, winFIIpoOutgoing);
				}
			}
		});
		return link;
	}

	private Map<String, Object> getArgs(AVMApplicationData data)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		// The whole AVMApplicationData is handed, under the key AVMData, to the page opened from
		// the order link.
		args.put("AVMData", data);
		return args;
	}

	private int getRecordSize()
	{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		SysParam sysParam;
		// 10 is used only when the lookup throws DraritorException; a non-numeric value still throws
		// NumberFormatException.
		int size = 10;
		try
		{
			sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// The parsed value becomes the page size for the pager and the slice loops.
			size = Integer.valueOf(sysParam.getParamValue());
		}
		catch (DraritorException e)
		{
			logger.error(e.getMessage(), e);
		}
		return size;
	}

	public final class OnPagingEventListener implements SerializableEventListener
	{
		private static final long serialVersionUID = 4489772840201361512L;

		@Override
		public void onEvent(Event event) throws Exception
		{
			final PagingEvent pe = (PagingEvent) event;
			final int pageNo = pe.getActivePage();
			// Page index times page size gives the first entry: page index 2 with limit 10 starts
			// at offset 20.
			FIIPOCreateOutgoingComposer.this.offset = pageNo * FIIPOCreateOutgoingComposer.this.limit;
			FIIPOCreateOutgoingComposer.this.refreshModel(FIIPOCreateOutgoingComposer.this.offset);
		}
	}

	void refreshModel(int offset)
	{
		// Empties the previous page's model before a new one is built and assigned.
		resultModelList.clear();

		totalFaceValue = BigDecimal.ZERO;
		totalProceed = BigDecimal.ZERO;
		// The offset is stored before setModel so the renderer's row numbering starts from this
		// page's first entry.
		this.offset = offset;
		List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
		for (int i = offset; i < offset + limit && i < resultList.size(); i++)
		{
			displayedTrx.add(resultList.get(i));
			IPOOrder transaction = (IPOOrder) Serialization.deserializedObject(resultList.get(i).getSerializedData());
			totalFaceValue = totalFaceValue.add(transaction.getFaceValue());
			totalProceed = totalProceed.add(transaction.getSettlementAmount());
		}

		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));

		// The total stays the cached list's size, since no new query is made while paging.
		paging.setTotalSize(resultList.size());

		resultModelList = new ListModelList(displayedTrx);
		grdResult.setModel(resultModelList);
	}
}
