/*
 * Lists the pending subscription and RSP settlements the user may approve, one row per product
 * with total settlement amount, total fee and transaction count. Each product name is a link that
 * opens the detail page and passes the product id, product name, application type and caller
 * context to it. The window registers itself with the parent, so the detail page's back button can
 * return here.
 */
package draritor.avantrade.ut.web.settlement.subscription.authorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.SettlementSummaryByProduct;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * <p>
 * UTStlSubAuthorizationProductComposer.java
 * </p>
 * Class untuk controller Authorization Settlement UT (Subscription) per-Product
 */

public class UTStlSubAuthorizationProductComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = 3376195949502094962L;
	private Window winUTSettlementPerProduct;
	/**
	 * Enclosing window that provides the detail composer and keeps this window for back
	 * navigation.
	 */
	private AbstractMainWindowSettlementAuthorization parent;
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	private Label lblTransactionDate;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final NumberFormat integerFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private Row rowSellingAgentName;
	private Row rowTrxDate;
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementPerProduct
				.getParent();
		parent.setWinSubPerProduct(winUTSettlementPerProduct);

		UUID categoryId = new UUID(0L, 0L);

		// The application type is fixed to the selling-agent code, so the selling-agent row is
		// hidden, the date row is shown, and the detail page gets this code.
		appType = ApplicationType.SELLINGAGENT.getCode();

		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowSellingAgentName.setVisible(false);
			rowTrxDate.setVisible(true);

		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowSellingAgentName.setVisible(true);
			rowTrxDate.setVisible(false);
		}

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode();

		List<SettlementSummaryByProduct> transactions = new ArrayList<SettlementSummaryByProduct>();
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		trxTypes.add(TrxType.RSP.getCode());

		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("UTSettlementEngine");

		// The same status, user and type filters as the detail list, but grouped into one summary
		// per product.
		transactions = settlementEngine
				.listSettlementAllProductApprovalIncoming(
						ProcessStatus.PENDING_SETTLEMENT.getCode(), userId,
						trxType, trxTypes);

		// Unlike the detail page, there is no paging here; all summaries go into one model.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Builds the arguments the detail page reads; the branch or selling-agent entries are copied
	 * from this page's own arguments according to appType.
	 */
	private Map<String, Object> getArgs(
			SettlementSummaryByProduct transaction, String productName) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", parent.getSubDetailComposer());

		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			args.put("branchName", arg.get("branchName"));
			args.put("branchId", arg.get("branchId"));
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			args.put("sellingAgent", arg.get("sellingAgent"));
		}
		args.put("transactionDate", arg.get("transactionDate"));
		args.put("productName", productName);
		args.put("productId", transaction.getProductId());
		args.put("appType", appType);

		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5680962336316338056L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByProduct) data);
			}

			private void renderDataRow(final Row row,
					final SettlementSummaryByProduct transaction)
					throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");

				// The product name is looked up for each row; it is the link text and is also
				// passed to the detail page.
				String productName = utReferenceLookupEngine.getProductById(
						transaction.getProductId()).getProductName();
				final A code = new A(productName);
				code.setParent(row);

				// The two amounts use the nominal decimal pattern and the transaction count uses
				// the integer pattern, both read from the resource file.
				new Label(numberFormatDecimal.format(transaction
						.getTotalSettlementAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getTotalFeeAmount())).setParent(row);

				new Label(integerFormatDecimal.format(transaction
						.getTotalTransaction())).setParent(row);

				// On click, the argument map is built and the detail zul opens in place of this
				// window, for the product of this row.
				code.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {
							private static final long serialVersionUID = -3031752565293478789L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									navigateTo(ResourceHelper
											.getUtResource("zul.utSubsSettlementDetail"),
											getArgs(transaction, productName),
											winUTSettlementPerProduct);
								}
							}
						});
			}

		};
	}

}
