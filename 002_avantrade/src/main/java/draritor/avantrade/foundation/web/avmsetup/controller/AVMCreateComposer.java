/*
 * On compose, registers its own window with its parent window as that parent's create window, so
 * the parent can later refer to it. The parent must be an AbstractMainWindowCreate, or the cast
 * throws ClassCastException.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Window;

public class AVMCreateComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private AbstractMainWindowCreate parent;
	private Window winAVMCreateComposer;
	
	@SuppressWarnings( "deprecation" )
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowCreate) winAVMCreateComposer.getParent();
		parent.setWinCreate(winAVMCreateComposer);
	}
	
}
