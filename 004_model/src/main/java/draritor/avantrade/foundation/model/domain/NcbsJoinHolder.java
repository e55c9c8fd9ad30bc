/*
 * Binds one entry of an account's joinHoldRel list; ignoreUnknown = true makes Jackson skip extra
 * keys in the entry instead of failing.
 */
package draritor.avantrade.foundation.model.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NcbsJoinHolder {

    /**
     * A single String per entry, not a list, despite the plural key.
     */
    @JsonProperty("joinHolders")
    private String joinHolders;

    @JsonProperty("joinRelationship")
    private String joinRelationship;

    public String getJoinHolders() {
        return joinHolders;
    }

    public void setJoinHolders(String joinHolders) {
        this.joinHolders = joinHolders;
    }

    public String getJoinRelationship() {
        return joinRelationship;
    }

    public void setJoinRelationship(String joinRelationship) {
        this.joinRelationship = joinRelationship;
    }
}
