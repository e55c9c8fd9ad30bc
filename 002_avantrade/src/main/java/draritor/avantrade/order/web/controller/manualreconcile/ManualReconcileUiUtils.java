/*
 * Static helpers for the manual reconcile screens. They read the selected value from ZK listboxes,
 * reload listbox items while keeping the previous choice, build grid column headers from label
 * keys, read the page size from a system parameter, and create links that swap the current window
 * for another page. The reload methods call stringFromListboxSelection before clearing, and label
 * lookups go through LABEL_LOOKUPS and CommonFns.getLabel. No state is kept besides the logger.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class ManualReconcileUiUtils {

    private static final Logger logger = Logger.getLogger(ManualReconcileUiUtils.class);

    /**
     * Returns "" for a null listbox, no selection or a null item value. A String value is returned
     * as is, and any other value falls back to the item's visible label.
     */
    public static String stringFromListboxSelection(Listbox listbox) {
        String result = "";
        if (listbox != null && listbox.getSelectedItem() != null) {
            Listitem item = listbox.getSelectedItem();
            if (item.getValue() != null) {
                if (item.getValue() instanceof String) {
                    result = (String)item.getValue();
                } else {
                    result = item.getLabel();
                }
            }
        }

        return result;
    }

    public static byte[] bytesFromListboxSelection(Listbox listbox) {
        logger.info("start bytesfromlistboxselection");
        // Returns an empty array, not null, for a null listbox, no selection or a value of another
        // type.
        byte[] result = new byte[0];
        if (listbox != null && listbox.getSelectedItem() != null) {
            if (listbox.getSelectedItem().getValue() instanceof byte[]) {
                logger.info("issuer id: " + (byte[]) listbox.getSelectedItem().getValue());
                result = (byte[]) listbox.getSelectedItem().getValue();
            }
        }
        return result;
    }

    public static UUID uuidFromListboxSelection(Listbox listbox) {
        if (listbox != null && listbox.getSelectedItem() != null) {
            if (listbox.getSelectedItem().getValue() instanceof UUID) {
                logger.info("issuer id: " + listbox.getSelectedItem().getValue());
                return (UUID) listbox.getSelectedItem().getValue();
            }
        }
        // Unlike bytesFromListboxSelection, the missing case here yields null.
        return null;
    }

    /**
     * Matches the code against LABEL_LOOKUPS with exact equals. For example, "COUPON" yields the
     * resolved coupon payment text, while null or unlisted codes yield "".
     */
    public static String getLookupLabel(String value) {
        for (String[] lookup : ManualReconcileUiConstants.LABEL_LOOKUPS) {
            if (lookup[ManualReconcileUiConstants.IDX_LOOKUP_VALUE].equals(value)) {
                return CommonFns.getLabel(lookup[ManualReconcileUiConstants.IDX_LOOKUP_LABEL]);
            }
        }
        return "";
    }

    public static void loadListboxItems(Listbox listbox, String[] values) {
        if (listbox != null) {
            // The previous selection is read before the items are cleared, because clearing drops
            // it. For example, with "UT" selected and values {"FI","UT"}, the new UT item is
            // selected again.
            String prevValue = stringFromListboxSelection(listbox);
            List<Listitem> listitems = listbox.getItems();

            // getItems() returns the listbox's live item list, so clear() and add() change the
            // listbox itself.
            listitems.clear();
            listbox.appendItem(CommonFns.getLabel(ManualReconcileUiConstants.LABEL_PLEASE_SELECT), "");
            if (values != null) {
                for (String value : values) {
                    Listitem item = new Listitem(getLookupLabel(value), value);
                    listitems.add(item);
                    if (prevValue.equals(item.getValue())) {
                        listbox.selectItem(item);
                    }
                }
            }
        }
    }

    public static void loadListboxItems(Listbox listbox, List<Map<String, Object>> maps) {
        if (listbox != null) {
            String prevValue = stringFromListboxSelection(listbox);
            List<Listitem> listitems = listbox.getItems();

            listitems.clear();
            listbox.appendItem(CommonFns.getLabel(ManualReconcileUiConstants.LABEL_PLEASE_SELECT), "");
            if (maps != null) {
                for (Map<String, Object> map : maps) {
                    // Each map must provide NAME as a String, or the cast fails, and ID as the
                    // item value. The previous value is a String, so reselection happens only when
                    // ID is a String equal to it.
                    Listitem item = new Listitem((String)map.get("NAME"), map.get("ID"));
                    listitems.add(item);
                    if (prevValue.equals(item.getValue())) {
                        listbox.selectItem(item);
                    }
                }
            }
        }
    }


    /**
     * Parses the RECORD_PER_PAGE system parameter. Any exception along the way, such as a missing
     * bean, a null parameter or non-numeric text like "abc", gives DEFAULT_PAGE_SIZE (10), while
     * "25" gives 25.
     */
    public static int getPageSize() {
        try {
            return Integer.valueOf(
                    (ContextHelper
                    .getApplicationContext()
                    .getBean(
                    "ReferenceLookupEngine",
                    ReferenceLookupEngine.class))
                    .getSysParamById(SysParamId.RECORD_PER_PAGE)
                    .getParamValue());
        } catch (Exception ex) {
            return ManualReconcileUiConstants.DEFAULT_PAGE_SIZE;
        }
    }

    /**
     * Requires the grid to already have a Columns child, because getColumns() is dereferenced
     * without a check. Existing columns are removed first, so repeated calls do not stack headers.
     */
    public static void renderGridHeader(Grid grid, String[][] meta) {
        grid.getColumns().getChildren().clear();
        if (meta != null) {
            for (String[] value : meta) {
                Column col = new Column(CommonFns.getLabel(value[ManualReconcileUiConstants.IDX_META_HEADER]));
                col.setHflex("1");
                grid.getColumns().getChildren().add(col);
            }
        }
    }

    public static void renderGridHeader(Grid grid, String[] header) {
        grid.getColumns().getChildren().clear();
        if (header != null) {
            for (String col : header) {
                Column column = new Column(CommonFns.getLabel(col));
                column.setHflex("1");
                grid.getColumns().getChildren().add(column);
            }
        }
    }

    /**
     * String entries become label columns of equal flex. Checkbox entries are embedded and sized
     * to their content with hflex "min". Any other object still adds an empty column.
     */
    public static void renderGridHeader(Grid grid, Object[] header) {
        grid.getColumns().getChildren().clear();
        if (header != null) {
            for (Object col : header) {
                Column column = new Column();
                if (col instanceof String) {
                    column.setLabel(CommonFns.getLabel((String)col));
                    column.setHflex("1");
                } else if (col instanceof Checkbox) {
                    column.appendChild((Checkbox)col);
                    column.setHflex("min");;
                }
                grid.getColumns().getChildren().add(column);
            }
        }
    }

    /**
     * Looks only at direct children of the window. The first Label with id PRODUCT_CATEGORY
     * decides the result: "FI" and "UT" map to their transaction types, and any other value, or no
     * such label, gives null.
     */
    public static TransactionType getTransactionType(AbstractMainWindow mainWin) {
        for (Object component : mainWin.getChildren()) {
            if (component instanceof Label) {
                Label lbl = (Label) component;
                if (lbl.getId().equals(ManualReconcileUiConstants.ID_PRODUCT_CATEGORY)) {
                    if ("FI".equals(lbl.getValue())) {
                        return TransactionType.CREATE_ORDER_MANAGEMENT_MANUAL_RECONCILE_FI;
                    } else if ("UT".equals(lbl.getValue())) {
                        return TransactionType.CREATE_ORDER_MANAGEMENT_MANUAL_RECONCILE_UT;
                    }
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * On click, the link replaces its enclosing window with zulPage. The new page is created under
     * that window's parent with the argument map, and then the old window is detached. The parent
     * is read before detaching because a detached window has no parent. The link must sit inside a
     * Window, or getWindow returns null and the parent lookup throws.
     */
    public static A createLink(String text, final String zulPage, final Map<String, Object> argument) {
    	A link = new A(text);
    	link.addEventListener(Events.ON_CLICK, new EventListener(){

			@Override
			public void onEvent(Event event) throws Exception {
    			Window currentWindow = getWindow(event.getTarget());
    			Executions.createComponents(zulPage, currentWindow.getParent(),argument);
    			currentWindow.detach();
			}
    		
    		// Walks up from the clicked component, itself included, to the nearest enclosing
    		// Window.
    		private Window getWindow(Component component){
    			while(component != null){
    				if(component instanceof Window){
    					return (Window) component;
    				} else{
    					component = component.getParent();
    				}
    			}
    			return null;
    		}
    	});
    	
    	return link;

    }
    
}
