/*
 * Declares an empty CommonComposer subclass for the subscription confirm step.
 */
package draritor.avantrade.ut.web.specialfeetransactionautorization.controller;

import draritor.avantrade.common.controller.CommonComposer;

public class UTSpecialFeeTransactionAutorizationSubscriptionConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -4587101241357246089L;
}
