/*
 * Confirmation window in a user-creation flow. On composition it registers its window with the
 * parent create window, and its authorize button moves to the user-create notification page with a
 * fixed title and message.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Window;

public class FoundationUserAuthorizeComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private AbstractMainWindowCreate parent;
	
	protected ListModelList modelListAssignedRole;

	private Window winUserAuthorize;

	@SuppressWarnings("rawtypes")
	@Override
	public void doAfterCompose(Component comp) throws Exception	{
		super.doAfterCompose(comp);
		// The parent must be an AbstractMainWindowCreate; it is told that this window is the
		// confirm window.
		parent = (AbstractMainWindowCreate) winUserAuthorize.getParent();
		parent.setWinConfirm(winUserAuthorize);

		init();
	}

	private void init()
	{
	}
	
	/**
	 * Each item's data is cast to String and shown as a single cell, so non-String data fails with
	 * a ClassCastException.
	 */
	protected ListitemRenderer createListItemRenderer() {
		return new ListitemRenderer() {
		     public void render(Listitem item, Object data) throws Exception	     {
		    	 Listcell lc = new Listcell((String)data);
		    	 lc.setParent(item);
		     }
		};
	}
	
	public void onClick$btnAuthorize(Event e)
	{
		// This local map hides the inherited arg field within the method, and it holds only the
		// notification page's title and message.
		Map<String,Object> arg = new HashMap<String,Object>();
		arg.put("title", CommonFns.getLabel("lbl.foundation.user.authorize"));
		arg.put("Notification", CommonFns.getLabel("msg.foundation.user.confirm.authorized"));
		
		navigateTo(ResourceHelper.getFoundationResource("zul.foundationUserCreateNotify"),
				arg, winUserAuthorize);
	}
	
	public void onClick$btnCancel(Event e)
	{
	}
}
