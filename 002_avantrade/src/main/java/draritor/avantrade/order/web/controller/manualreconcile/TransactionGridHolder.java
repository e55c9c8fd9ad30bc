/*
 * Supplies the String[][] column metadata for one transaction map, the form renderGridHeader
 * accepts.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import java.util.Map;

public interface TransactionGridHolder {

    String[][] getMeta(Map<String, Object> transaction);

}
