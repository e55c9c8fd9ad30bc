/*
 * Extends BdgwDetail with a detail id, the id of its header record and a tax fee amount, and adds
 * no logic.
 */
package draritor.avantrade.ut.model.domain;

import java.math.BigDecimal;
import java.util.UUID;

public class Posting_fee_detail extends BdgwDetail {

    private static final long serialVersionUID = 1L;
    private UUID postingFeeDtlId;
    /**
     * Links this detail to its header record. Nothing here checks that the header id is set or
     * exists.
     */
    private UUID postingFeeHdrId;
    /**
     * BigDecimal that stays null until set.
     */
    private BigDecimal taxFee;


    public UUID getPostingFeeDtlId() {
        return postingFeeDtlId;
    }

    public void setPostingFeeDtlId(UUID postingFeeDtlId) {
        this.postingFeeDtlId = postingFeeDtlId;
    }

    public UUID getPostingFeeHdrId() {
        return postingFeeHdrId;
    }

    public void setPostingFeeHdrId(UUID postingFeeHdrId) {
        this.postingFeeHdrId = postingFeeHdrId;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

}
