/*
 * Supplies the resource keys the batch main window needs: the list page as the create zul, the
 * detail page's zul from initiateDetailComposer, and a composer class resource from
 * initiateConfirmComposer.
 */
package draritor.avantrade.ut.web.stampdutyfeesettlement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.util.ResourceHelper;

public class StampDutyFeeSettlementMain extends AbstractMainWindowBatch {

    private static final long serialVersionUID = -7625134958932539123L;

    protected String initiateConfirmComposer() {

        return ResourceHelper.getUtResource("class.StampDutyFeeSettlementCreateComposer");
    }

    protected String initiateCreateZul() {

        return ResourceHelper.getUtResource("zul.utStampDutyFeeSettlementList");
    }

    protected String initiateDetailComposer() {

        return ResourceHelper.getUtResource("zul.utStampDutyFeeSettlementDetail");
    }
}
