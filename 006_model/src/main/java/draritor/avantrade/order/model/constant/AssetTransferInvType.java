/*
 * Enum giving each side of an asset transfer a short code: -1 for FROM and 0 for TO.
 */
package draritor.avantrade.order.model.constant;

public enum AssetTransferInvType {
	
    FROM ((short)-1),
    TO ((short)0);

    private short value;

    private AssetTransferInvType(short value) {
        this.value = value;
    }

    public short getValue() {
        return value;
    }
	
}
