/*
 * Supplies the order management list-detail window with its page and its composer class names,
 * each read through the UT resource lookup by key. getArgs builds a new map on every call, holding
 * only the list composer's name under the key "composer".
 */
package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class MainWinUTOrderManagementComposer extends
		AbstractMainWindowListDetail {

	private static final long serialVersionUID = 1L;

	
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utOrderManagementList");
	}

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTOrderManagementConfirmComposer");
	}

	@Override
	protected String initiateDetailComposer() {
		return ResourceHelper.getUtResource("class.UTOrderManagementDetailComposer");
	}

	@Override
	protected String initiateListComposer() {
		return ResourceHelper.getUtResource("class.UTOrderManagementListComposer");
	}

	@Override
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", initiateListComposer());
		return args;
	}
}
