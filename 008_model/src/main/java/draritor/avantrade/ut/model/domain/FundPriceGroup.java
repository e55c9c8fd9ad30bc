/*
 * Groups FundPrice records for one NAV date under an investment manager UUID and a price group
 * UUID; the price group UUID also serves as its Traversable id.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FundPriceGroup implements Serializable, Traversable {

    private static final long serialVersionUID = 1L;
    private List<FundPrice> fundPrices;
    /**
     * Capitalised field name; the matching accessors are setNAVDate and getNAVDate.
     */
    private Date NAVDate;
    private UUID investmentManagerId;
    private UUID priceGroupId;

    public FundPriceGroup() {

    }

    public List<FundPrice> getFundPrices() {
        return fundPrices;
    }

    /**
     * Stores the given list reference, so later changes to that list show through getFundPrices.
     */
    public void setFundPrices(List<FundPrice> fundPrices) {
        this.fundPrices = fundPrices;
    }

    public void setNAVDate(Date NAVDate) {
        this.NAVDate = NAVDate;
    }

    public Date getNAVDate() {
        return NAVDate;
    }

    public void setInvestmentManagerId(UUID investmentManagerId) {
        this.investmentManagerId = investmentManagerId;
    }

    public UUID getInvestmentManagerId() {
        return investmentManagerId;
    }

    public void setPriceGroupId(UUID priceGroupId) {
        this.priceGroupId = priceGroupId;
    }

    public UUID getPriceGroupId() {
        return priceGroupId;
    }

    @Override
    public Object getId() {
        return priceGroupId;
    }

    @Override
    public String toString() {
        // Embeds each price's full FundPrice text through the list's own string form, so the
        // output grows with the group; a null list prints as "null".
        return "FundPriceGroup [fundPrices=" + fundPrices + ", NAVDate=" + NAVDate + ", investmentManagerId="
                + investmentManagerId + ", priceGroupId=" + priceGroupId + "]";
    }
}
