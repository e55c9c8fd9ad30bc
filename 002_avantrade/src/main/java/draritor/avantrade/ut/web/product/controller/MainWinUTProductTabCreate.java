/*
 * Create main window for UT products; both overrides read the "ut" resource bundle and return the
 * create page path and the class name of its confirmation composer.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinUTProductTabCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = -5644519147919556087L;
	
	private final static String UT = "ut";

	@Override
	protected String initiateConfirmComposer(){
		
		return ResourceBundle.getBundle(UT).getString("class.UTProductTabCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {

        ResourceBundle resource = ResourceBundle.getBundle(UT);

        return resource.getString("zul.utProductTabCreate");
	}
}
