/*
 * Pages an in-memory list into a grid: on each paging event it gives the grid a model holding only
 * the active page's slice. setData resets the paging bar to the new size and page 0. The
 * two-argument constructor leaves data unset, so setData must be called before any paging event.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import java.util.List;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;

public class StaticDataPagingEventListener<T> implements EventListener {

    private List<T> data;
    private Paging paging;
    private Grid grid;

    public StaticDataPagingEventListener(Grid grid, Paging paging) {
        this.setGrid(grid);
        this.setPaging(paging);
    }

    public StaticDataPagingEventListener(Grid grid, Paging paging, List<T> data) {
        this.setGrid(grid);
        this.setPaging(paging);
        this.setData(data);
    }

    public void setGrid(Grid grid) {
        this.grid = grid;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public void setData(List<T> data) {
        this.data = data;
        refreshGrid();
    }

    public void refreshGrid() {
        paging.setTotalSize(data.size());
        paging.setActivePage(0);
        refreshGridSearchResultModel();
    }

    @Override
    public void onEvent(Event event) throws Exception {
        refreshGridSearchResultModel();
    }

    private void refreshGridSearchResultModel() {
        int pageNumber = paging.getActivePage();
        int pageSize = paging.getPageSize();
        int dataSize = data.size();

        // For 23 rows, page size 10 and active page 2, the slice starts at 20 and lastIndex 30 is
        // capped to 23, giving rows 20 to 22.
        int lastIndex = pageSize * pageNumber;
        lastIndex = lastIndex + pageSize;

        lastIndex = (dataSize < lastIndex) ? dataSize : lastIndex;

        grid.setModel(new ListModelList(data.subList(pageSize * pageNumber, lastIndex)));
    }
}
