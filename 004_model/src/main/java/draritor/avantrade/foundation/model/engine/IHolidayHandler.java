/*
 * Declares two abstract operations for CommonEngine subclasses: counting with a holiday date and
 * product-type list, and moving work for a Holiday. Each returns an int and may throw
 * DraritorException.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.ProductType;

import java.util.Date;
import java.util.List;

public abstract class IHolidayHandler extends  CommonEngine {
    
    public abstract int countTransaction(final Date holidayDate, 
            final List<ProductType> productTypeList) throws DraritorException;
    
    public abstract int moveTransactionToNextWorkingDay(final Holiday holiday) throws DraritorException;
}
