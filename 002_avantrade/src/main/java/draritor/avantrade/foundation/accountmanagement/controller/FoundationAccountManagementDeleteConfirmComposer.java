/*
 * Confirm composer with no members of its own; its behaviour is CommonComposer's.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.avantrade.common.controller.CommonComposer;

public class FoundationAccountManagementDeleteConfirmComposer extends CommonComposer {
    private static final long serialVersionUID = -227901571566706138L;
}
