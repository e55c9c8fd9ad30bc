/*
 * MyBatis mapper for NCBS API request rows; NCBSAPIRequestDAO passes the history filters as one
 * four-element Object array.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.NCBSAPIRequest;

import java.util.List;

public interface NCBSAPIRequestMapper {
    
    void insertNCBSAPIRequest(NCBSAPIRequest ncbsAPIRequest);
    List<NCBSAPIRequest> getNCBSRequestHistory(Object object);
}
