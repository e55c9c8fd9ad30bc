/*
 * Shared string constants for the ID and NAME field names, usable by implementing classes.
 */
package draritor.avantrade.order.model.constant;

public interface ManualReconcileModelConstants {
	
    public static final String FIELD_ID = "ID";
    public static final String FIELD_NAME = "NAME";
    
}
