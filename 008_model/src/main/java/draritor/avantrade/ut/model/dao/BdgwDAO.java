/*
 * Extends DAOHelper with no methods of its own; its only member is a static logger.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.dao.DAOHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BdgwDAO extends DAOHelper {
    private static final Logger	logger	= LogManager.getLogger(PostingFileDAO.class);
    
    
}
