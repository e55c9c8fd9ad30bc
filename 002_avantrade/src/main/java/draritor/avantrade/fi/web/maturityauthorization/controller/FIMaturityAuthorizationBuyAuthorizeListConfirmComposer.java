/*
 * Shows a grid of maturity buy transactions passed in by the opener, totals their face values, and
 * on Confirm sends them all for settlement as one order. doAfterCompose registers the window with
 * its parent and then calls show, which fills the grid model and total label from the
 * "transactionList" argument. The row renderer looks up the customer and product for each
 * transaction through the reference lookup engine. doAuthorize rereads the same argument and
 * stamps each transaction before submission. Its return code decides between navigating to the
 * common notify page and showing an inline error.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIMaturityAuthorizationBuyAuthorizeListConfirmComposer extends CommonGridComposer {
	private static final long serialVersionUID = 6383581393220557789L;

	private static final Logger log = LogManager.getLogger( FIMaturityAuthorizationBuyAuthorizeListConfirmComposer.class );

	/**
	 * Shared by the total label and each row's face value, so both use the same decimal pattern
	 * read from the FI resources.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat( ResourceHelper.getFiResource( "format.decimal.nom" ) );
	
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	private Window winFIMaturityAuthorizationListConfirm;

	/**
	 * Row number shown in the first column; it starts at 1 and the renderer increments it after
	 * each row, so numbering follows render order.
	 */
	private int index = 1;
	
	private Label lblTotalFaceValueSettlement;
	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;
	
	private Label errCommonError;
	
	@Override
	public void doAfterCompose( Component comp ) throws Exception {
		super.doAfterCompose( comp );
		// The cast requires the list confirm window to be a direct child of an
		// AbstractMainWindowFIAuthorizeAndSettle, whose window references Back and Confirm rely
		// on.
		parent = (AbstractMainWindowFIAuthorizeAndSettle)winFIMaturityAuthorizationListConfirm.getParent();
		parent.setWinConfirm( winFIMaturityAuthorizationListConfirm );
		log.debug( "doAfterCompose" );
		// Runs only after super.doAfterCompose, so the wired labels and grid exist when show uses
		// them.
		show();
	}
	
	@SuppressWarnings( "unchecked" )
	private void show(){
		modelList = new ListModelList();
		
		List<Transaction> transactionList = getTransactionList();
		
		// A null or empty list leaves the model empty and the total at zero.
		if( transactionList!=null && transactionList.size()>0 ){
			modelList.addAll( transactionList );
			for( Transaction transaction: transactionList ){
				// Face values are summed with BigDecimal; for example 100 and 250.5 give 350.5
				// before formatting.
				totalFaceValueSettlement = totalFaceValueSettlement.add( transaction.getFaceValue() );
			}
		}
		
		lblTotalFaceValueSettlement.setValue( numberFormatDecimal.format( totalFaceValueSettlement ) );
	
		gridResult.setModel(modelList);
	}
	
	public void onClick$btnConfirm() throws DraritorException {
		// Clears any error from an earlier attempt before trying again.
		errCommonError.setVisible( false );
		log.debug( "onClick$btnConfirm" );
		Map<String, Object> args = new HashMap<String, Object>();
		args.put( "zul", parent.getCreateZul() );
		args.put( "title", CommonFns.getLabel( "lbl.fi.maturityauthorization.notify" ) );
		args.put("composer", ResourceHelper.getFiResource( "class.FIMaturityAuthorizationBuyComposer" ) );
		try{
			ReturnCode result = doAuthorize();
			// On success the message for the return code goes to the notify page; an error code
			// keeps the user on this window and shows the message in errCommonError, scrolled into
			// view.
			if( !result.isError() ) {			
				args.put( "Notification", MessageHelper.getMessage( result ) );
				navigateTo( ResourceHelper.getFiResource( "zul.commonNotify" ), args, winFIMaturityAuthorizationListConfirm );
			} else {
				errCommonError.setVisible( true );
				Clients.scrollIntoView( errCommonError );
				errCommonError.setValue( MessageHelper.getMessage( result ) );
			}
		} catch( DraritorException je ) {
			errCommonError.setVisible( true );
			Clients.scrollIntoView( errCommonError );
			errCommonError.setValue( MessageHelper.getMessage( je.getCode() ) );
		}
		
	}
	
	public void onClick$btnBack(){
		log.debug( "onClick$btnBack" );
		backTo( parent.getWinParent(), winFIMaturityAuthorizationListConfirm );
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2109200455390540212L;
			@Override
			public void render( Row row, Object data ) throws Exception {
				renderDataRow( row, (Transaction)data );
			}
			private void renderDataRow( Row row, Transaction transaction ) {
				new Label( String.valueOf( index ) ).setParent( row );
				new Label( transaction.getContractNo() ).setParent( row );
				
				// Each row's lookups go through getCustomerById and getProductById, which log a
				// failed lookup and return null.
				Customer customer = getCustomerById( transaction.getCustomerId() );
				new Label( customer.getCifBank() ).setParent(row);
				new Label( customer.getCustomerName() ).setParent( row );

				Product product = getProductById( transaction.getProductId() );
				new Label( product.getProductName() ).setParent( row );
						
				new Label( numberFormatDecimal.format( transaction.getFaceValue() ) ).setParent( row );
				
				index++;
			}
		};		
	}
		
	@SuppressWarnings("unchecked")
	private List<Transaction> getTransactionList(){
		// The list comes from the arguments the opener passed under "transactionList"; show and
		// doAuthorize both read this entry.
		return (List<Transaction>)arg.get( "transactionList" );
	}

	private Customer getCustomerById( UUID customerId ){
		// The engine is fetched from the application context by bean name on every call.
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine)ContextHelper.getApplicationContext().getBean( "FIReferenceLookupEngine" );
		
		Customer customer = null;
		try{
			customer = fiReferenceLookupEngine.getCustomerById( customerId );
		} catch( DraritorException je ){
			log.error( je );
		}
		
		return customer;		
	}

	private Product getProductById( UUID productId ){
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine)ContextHelper.getApplicationContext().getBean( "FIReferenceLookupEngine" );
		
		Product product = null;
		try{
			product = fiReferenceLookupEngine.getProductById( productId );
		} catch( DraritorException je ){
			log.error( je );
		}
		return product;		
	}
	
	private ReturnCode doAuthorize() throws DraritorException {	
		List<Transaction> transactionList = getTransactionList();
		log.debug( "transactionList : " + transactionList );
		// Returned unchanged when the list is null or empty, in which case nothing is submitted.
		ReturnCode returnCode = ReturnCode.SETTLEMENT_FAIL_SEND_TO_APPROVAL;
		
		if( transactionList!=null && transactionList.size()>0 ){
			SettlementEngine settlementEngine = (SettlementEngine)ContextHelper.getApplicationContext().getBean( "FISettlementEngine" );
			for( Transaction transaction: transactionList ){
				log.debug( "settlement : " + transaction.getTransactionSettlement() );
				log.debug("batch id : " + transaction.getBatchId());
				// Each transaction gets its own fresh random batch id, replacing whatever it held,
				// and is marked pending settlement before submission.
				transaction.setBatchId(UUID.randomUUID());
				transaction.setProcessStatus( ProcessStatus.PENDING_SETTLEMENT.getCode() );
			}
			
			// All transactions go into a single Order, so the engine receives one submission and
			// returns one code for the whole batch.
			Order order = new Order();
			order.setTransactions(transactionList);
			returnCode = settlementEngine.submitSettlement( TransactionType.CREATE_FI_MATURITY_SETTLEMENT, order, Module.FI_MATURITY_SETTLEMENT );		
			log.debug( "returnCode : " + returnCode );
		}
		
		return returnCode;
	}
}
