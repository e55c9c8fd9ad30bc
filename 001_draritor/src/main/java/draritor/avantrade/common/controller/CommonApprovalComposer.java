/*
 * Declares a single abstract hook, doAuthorization, which takes a boolean flag named authorized.
 */
package draritor.avantrade.common.controller;

public abstract class CommonApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	protected abstract void doAuthorization(boolean authorized);
}
