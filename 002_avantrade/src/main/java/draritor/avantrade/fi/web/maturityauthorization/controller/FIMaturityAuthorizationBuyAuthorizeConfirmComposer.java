/*
 * Drives the confirmation step for authorizing a single maturity buy. After composition it
 * registers its window with the enclosing parent window. The Back button uses that parent to
 * return to the parent's detail window. Confirm collects the parent's create page, a back-button
 * label, a title and an outcome message chosen by doAuthorize, then navigates to the maturity
 * notify page.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIMaturityAuthorizationBuyAuthorizeConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFIMaturityAuthorizationConfirm;
	
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {		
		super.doAfterCompose(comp);
		// The cast assumes the confirm window sits directly inside an
		// AbstractMainWindowFIAuthorizeAndSettle; any other parent throws ClassCastException here.
		parent = (AbstractMainWindowFIAuthorizeAndSettle)winFIMaturityAuthorizationConfirm.getParent();
		parent.setWinConfirm( winFIMaturityAuthorizationConfirm );		
	}

	public void onClick$btnBack( Event event ){
		 backTo( parent.getWinDetail(), winFIMaturityAuthorizationConfirm );
	}	
	
	public boolean doAuthorize(){
		return true;
	}
	
	public void onClick$btnConfirm( Event event ){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put( "new", CommonFns.getLabel( "btn.common.back" ) );
		args.put( "zul", parent.getCreateZul() );
		args.put( "title", CommonFns.getLabel( "lbl.fi.maturityauthorization.notify" ) );
		// The success or fail message label is picked from doAuthorize's result.
		if( doAuthorize() )
			args.put( "Notification", CommonFns.getLabel( "lbl.fi.maturityauthorization.authorize.successnotify" ) );
		else
			args.put( "Notification", CommonFns.getLabel( "lbl.fi.maturityauthorization.authorize.failnotify" ) );
	
		navigateTo( ResourceHelper.getFiResource( "zul.fiMaturityAuthorizationNotify" ), args, winFIMaturityAuthorizationConfirm );		
	}
}
