/*
 * Shows the logged-in user's incoming special-fee subscription transactions in a grid, and opens a
 * detail page for the row whose product link is clicked. doAfterCompose registers the window with
 * its enclosing main window, loads the transactions for the user and the special-fee transaction
 * type, and installs the row renderer. For each row the renderer looks up customer, account and
 * product, recomputes the standard subscription fee from the product's fee tier, and shows it
 * beside the transaction's special fee. The click listener gathers those lookups plus branch,
 * sales and dates into an argument map, then navigates to the detail page with the row's computed
 * fee.
 */
package draritor.avantrade.ut.web.specialfeetransactionautorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.domain.FeeTierExt;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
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

public class UTSpecialFeeTransactionAutorizationSubscriptionComposer extends CommonGridComposer {

	private static final long serialVersionUID = -7798688393177149876L;

    /**
     * Its parent must be an AbstractMainWindowAuthorizeAndSettle, or the cast in doAfterCompose
     * fails.
     */
    private Window winUTsftaSubscription;

    private AbstractMainWindowAuthorizeAndSettle parent;

    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    /**
     * The time format and the date format are both applied to the same trxDate, so the detail page
     * gets the date and the time as separate labels.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
    private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());
    /**
     * feeRate and actualFeeAmount are shared by every row: each render overwrites them, so after
     * rendering they hold only the last row's values.
     */
    private BigDecimal feeRate;

    private BigDecimal actualFeeAmount;

    private static final String UT = "ut";
    
    /**
     * Running row number for the first column. It is reset to 1 when the grid is loaded and
     * advanced once for each rendered row.
     */
    private int no;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
        
        parent = (AbstractMainWindowAuthorizeAndSettle) winUTsftaSubscription.getParent();
        
        // Registering this window lets the detail page's Back button return to it through
        // getWinPerProduct.
        parent.setWinPerProduct(winUTsftaSubscription);
        
        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        int trxType = TransactionType.CREATE_UT_SPECIAL_FEE_TRANSACTION.getCode();
        // Only transactions of the special-fee creation type that belong to the logged-in user are
        // listed.
        List<Transaction> transactions = transactionEngine.listTransactionSubscriptionSpecialFeeIncoming(userId, trxType);
        
        no = 1;
        modelList = new ListModelList(transactions);
        
        gridResult.setModel(modelList);
        gridResult.setRowRenderer(createGridRowRenderer());


    }
    
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = 334568555134088321L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, final Transaction transaction) throws DraritorException {
				// The engines are fetched from the application context again for every rendered
				// row.
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		        UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		        AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
		        
				// no++ yields the current number and then advances it, so rows are numbered 1, 2,
				// 3 in render order.
				new Label(no++ + "").setParent(row);
				
		        String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				
				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountName()).setParent(row);

				String productName = utReferenceLookupEngine.getProductById(transaction.getProductId()).getProductName();
				// The product name is rendered as a link, and its click listener below opens the
				// detail page.
				A code = new A(productName);
				code.setParent(row);
				
				new Label(transaction.getNetAmount().toString()).setParent(row);
				
				// Finds the subscription fee tier for this product, transaction amount and date.
				// If no tier matches, the rate falls back to zero, which makes the shown fee zero.
				FeeTierExt feeTier = transactionEngine.getFeeRateByAmount(transaction.getProductId(), transaction.getTrxAmount(),
		                FeeType.SUBS.getCode(), transaction.getTrxDate());
		        if (feeTier != null) {
		        	feeRate = feeTier.getFeeRate();
		        } else {
		        	feeRate = BigDecimal.ZERO;
		        }		        
		        
		        // calculation type 0 applies the rate to the amount; otherwise the fee is contained in the amount
		        if(transaction.getCalculationType().shortValue() == AppliedCalculationType.NET.getCode()){
	            	// Example: rate 2 and amount 1000000 give a factor of 0.02000 and a fee of
	            	// 20000.00000.
	            	actualFeeAmount = transaction.getTrxAmount().multiply(feeRate.divide(new BigDecimal("100"), 5, RoundingMode.HALF_UP));
	            }else{
	            	// Example: rate 2 and amount 1020000 give a factor of 2/102, rounded to
	            	// 0.01961 before multiplying, so the fee is 20002.20000.
	            	actualFeeAmount = transaction.getTrxAmount().multiply(feeRate.divide(feeRate.add(new BigDecimal("100")), 5, RoundingMode.HALF_UP));
	            }
		        
		        new Label(actualFeeAmount.toString()).setParent(row);
		        // Copied into a final local because the click listener runs later, when
		        // actualFeeAmount already holds a later row's value.
		        final BigDecimal rowActualFeeAmount = actualFeeAmount;
		        
		        new Label(transaction.getFeeAmount().toString()).setParent(row);
				
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -7948633494047150880L;

                    @Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
          									.getApplicationContext().getBean("UTReferenceLookupEngine");					
    						AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
							ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
									.getApplicationContext().getBean("ReferenceLookupEngine");
							
							// Keys match the detail page's labels, and most values are formatted
							// strings. The exceptions are 'composer', which carries the main
							// window's detail composer, and 'listTransaction', which carries the
							// Transaction object itself.
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("composer", parent.getDetailComposer());
							args.put("lblDate", sdf2.format(transaction.getTrxDate()));
							args.put("lblTime", sdf.format(transaction.getTrxDate()));
							
						    String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
							args.put("lblBranch", branchName);
							
						    // The detail page shows getCif, while the grid column shows
						    // getCifBank.
						    String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCif().toString();
							args.put("lblCif", cif);
							
							InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
							args.put("lblName", invAcc.getInvAccountName());
							args.put("lblInvestmentAccount", invAcc.getInvAccountNo());
							
							Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
							args.put("lblProductCode", product.getProductCode());
							args.put("lblProductName", product.getProductName());
							args.put("lblIsinCode", product.getIsinCode());
							
							args.put("lblNetAmount", transaction.getNetAmount().toString());
							
							Sales sales = referenceLookupEngine.getSalesById(transaction.getSalesId());
							args.put("lblSalesName", sales.getSalesName());
							
							// Reuses the fee computed when this row was rendered instead of
							// recomputing it.
							args.put("lblActualFee", rowActualFeeAmount.toString());
							args.put("lblSpecialFee", transaction.getFeeAmount().toString());
				            args.put("lblFeeType", AppliedFeeType.fromShort(transaction.getAppliedFeeType()).toString());
				            
							// The detail composer reads this key when the user authorizes.
							args.put("listTransaction", transaction);
							
							// The detail page's path is read from the 'ut' resource bundle under
							// its zul key.
							navigateTo(ResourceBundle.getBundle(UT).getString("zul.utSpecialFeeTransactionAutorizationSubscriptionDetail"), args, winUTsftaSubscription);

						}
					}
				});
			}
		};
    }

}
