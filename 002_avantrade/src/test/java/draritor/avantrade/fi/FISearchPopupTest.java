/*
 * Runs the branch and sales popup searches the way their composers make them: branches are bounded
 * by the node tree under HEAD_OFFICE, sales are filtered by code or name, and each list is checked
 * against its count.
 */
package draritor.avantrade.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;

import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.entity.model.domain.Node;
import draritor.entity.api.manager.NodeManager;

/**
 * The FI search branch and search sales popups' searches, made as FISearchBranchComposer and
 * FISearchSalesComposer make them (shipped context and seed on H2).
 */
public class FISearchPopupTest extends ApprovalTestSupport {

	@Test
	public void popupsFindBranchesOfTheUsersTreeAndSalesByCodeOrName() throws Exception {
		maker();
		NodeManager nodeManager = bean("NodeManager");
		// The branch nodes under HEAD_OFFICE bound the branch search that follows.
		List<Node> nodes = nodeManager.getBranchList(HEAD_OFFICE);
		ReferenceLookupEngine refEngine = bean("ReferenceLookupEngine");
		List<Branch> branches = refEngine.selectBranchByNode("", "", nodes, 0, 10);
		assertFalse(branches.isEmpty());
		// Count and list agree only while the tree holds at most ten branches, since the list is
		// cut at ten.
		assertEquals(branches.size(), refEngine.countBranchByNode("", "", nodes));
		// Filtering by the first branch's code must narrow the count to that one branch.
		assertEquals(1, refEngine.countBranchByNode(branches.get(0).getBranchCode(), "", nodes));

		CustomerEngine customerEngine = bean("customerEngine");
		List<Sales> sales = customerEngine.listSalesByCodeName("", "sari", 0, 10);
		assertEquals(1, sales.size());
		assertEquals("RM002", sales.get(0).getSalesCode());
		// The lower-case filter "rm00" counts codes such as RM002, so the code filter ignores case
		// and matches a leading part.
		assertEquals(2, customerEngine.countSalesByCodeName("rm00", ""));
	}
}
