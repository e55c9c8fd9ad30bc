/*
 * Wraps LookupMapper to add, update, read, page, count and date-check lookup details, and to list
 * or load lookup headers. Every method takes a mapper from the inherited session, makes exactly
 * one mapper call, closes the session in finally and turns any exception into a
 * DataAccessException carrying ERROR_DATABASE_ACCESS and the original cause. Details are addressed
 * by UUID, while header lookups and the by-code count take the header id as a String.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.LookupHeader;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LookupDAO extends CommonDAO {
    private final static Logger log = LogManager.getLogger(LookupDAO.class);
      
    /**
     * Returns the insert statement's affected-row count, so 0 means no row was written.
     */
    public int addLookupDetail(LookupDetail lookupDetail) throws DataAccessException{
        int result=0;
        try{
            LookupMapper mapper = getSession().getMapper(LookupMapper.class);
            result = mapper.addLookupDetail(lookupDetail);
        }catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally{
            closeSession();
        }
        return result;
    }
    
    /**
     * Returns the affected-row count, so 0 means the update changed no row.
     */
    public int updateLookupDetail(LookupDetail lookupDetail) throws DataAccessException{
        int result=0;
        try{
            LookupMapper mapper = getSession().getMapper(LookupMapper.class);
            result = mapper.updateLookupDetail(lookupDetail);
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Returns null when no detail has that id; the id goes to the mapper wrapped in a one-element
     * array.
     */
    public LookupDetail getLookupDetail(UUID lookupDetailId) throws DataAccessException{
        LookupDetail lookupDetail = null;
        try{
            LookupMapper mapper = getSession().getMapper(LookupMapper.class);
            lookupDetail = mapper.selectLookupDetailById(new Object[]{lookupDetailId});
        }catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally {
            closeSession();
        }
        return lookupDetail;
    }
    
    /**
     * Unlike the lead listing, the category goes to the mapper as a bare String, not an array.
     * RowBounds with offset 0 and limit 25 returns the first 25 details.
     */
    public List<LookupDetail> listLookupDetail(String category, int offset, int limit) throws DataAccessException{
        List<LookupDetail> lstLookupDetail = null;
        try{
            LookupMapper mapper = getSession().getMapper(LookupMapper.class);
            lstLookupDetail = mapper.selectLookupDetail(category, new RowBounds(offset,limit));
        } catch(Exception ex){
            log.error(ex.getMessage(),ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return lstLookupDetail;
    }
    
    /**
     * Takes the same category argument as listLookupDetail and returns the count as a long.
     */
    public long countLookupDetail(String category) throws DataAccessException{
        long result = 0;
        try{
            LookupMapper mapper = getSession().getMapper(LookupMapper.class);
            result = mapper.selectCountLookupDetail(category);
        } catch(Exception ex){
            log.error(ex.getMessage(),ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Both arguments travel in one String array, with the code first and the header id second.
     */
    public long countLookupDetailByCode(String lookupDetailCode, String lookupHeaderId) throws DataAccessException{
        long result = 0;
        try{
            LookupMapper mapper = getSession().getMapper(LookupMapper.class);
            result = mapper.countLookupDetailByCode(new String[]{lookupDetailCode, lookupHeaderId});
        } catch(Exception ex){
            log.error(ex.getMessage(),ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * The mapper's result is passed through unchanged, including null.
     */
    public Date getLookupDetailVersionDate(UUID lookupDetailId) throws DataAccessException{
        Date date=null;
        try{
            LookupMapper mapper = getSession().getMapper(LookupMapper.class);
            date = mapper.selectLookupDetailVersionDateById(new Object[]{lookupDetailId});
        }catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        return date;
    }

    /**
     * Takes no filter or paging arguments and returns whatever list the header statement yields.
     */
    public List<LookupHeader> listLookupHeaderList() throws DataAccessException{
        List<LookupHeader> lstLookupHeader = null;
         try{
            LookupMapper mapper = getSession().getMapper(LookupMapper.class);
            lstLookupHeader = mapper.selectLookupHeader();
        }catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        return lstLookupHeader;
    }
    
    /**
     * Header ids are Strings here, unlike the UUID detail ids; the result is null when no header
     * matches.
     */
    public LookupHeader loadLookupHeaderByLookupId(String lookupHeaderId) throws DataAccessException{
        LookupHeader lookupHeader = null;
        try{
            LookupMapper mapper = getSession().getMapper(LookupMapper.class);
            lookupHeader = mapper.selectLookupHeaderById(lookupHeaderId);
        }catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        return lookupHeader;
    }
}
