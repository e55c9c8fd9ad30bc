/*
 * Builds an approval list of PPN journal postings, grouped by posting group, with one grid row per
 * group. doAfterCompose picks a query from the "approvalType" argument and deserializes each AVM
 * application record into a PpnJournalPostingHeader. It attaches each header to its group, loading
 * each group from the engine once. The groups are sorted by their date-range string and bound to
 * gridResult through the renderer from createGridRowRenderer. Each row holds a link, made by
 * createDataLink, that opens a detail page with the arguments built by getArgs.
 */
package draritor.avantrade.ut.web.ppnJournal.controller.approval;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.PpnJournalPostingGroup;
import draritor.avantrade.ut.model.domain.PpnJournalPostingHeader;
import draritor.avantrade.ut.model.engine.PpnJournalEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class PPNApprovalTrxListComposer extends CommonComposer {

	private static final long serialVersionUID = 4052030238381254176L;
	
	/**
	 * Wired from the page; its parent must be an AbstractMainWindowApproval, which stores it as
	 * the summary window.
	 */
	private Window winPPNTrxList;
    private AbstractMainWindowApproval parent;
    
    /**
     * Looked up once when the class loads and shared by all instances.
     */
    private static final AVMEngine engine = ContextHelper.getBean(AVMEngine.class);
    
    private static final Logger log = LogManager.getLogger(PPNApprovalTrxListComposer.class);

	private Grid gridResult;
    /**
     * Every header that deserialized, with the remarks and AVM transaction id copied onto it from
     * its record.
     */
    private List<PpnJournalPostingHeader> trxList;
    private String approvalType;
    
    /**
     * Display format for the link arguments; formatter below reads the yyyyMMdd parts of a group's
     * date-range string.
     */
    private SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        PpnJournalEngine ppnJournalEngine = (PpnJournalEngine)
				ContextHelper.getApplicationContext().getBean("ppnJournalEngine");
        parent = (AbstractMainWindowApproval) winPPNTrxList.getParent();
        parent.setWinSummary(winPPNTrxList);
        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        int trxType = TransactionType.CREATE_PPN_JOURNAL.getCode();
        // The caller must supply approvalType: "incoming" lists items pending this user's
        // approval, "outgoing" lists this user's pending submissions, and any other value lists
        // rejected ones.
        this.approvalType = (String) arg.get("approvalType");
        List<AVMApplicationData> resultListCreate = null; 
        if(approvalType.equals("incoming")) {
        	resultListCreate = engine.getPendingApprovalByApproverIdAndTrxType(userId, trxType); 
        } else if (approvalType.equals("outgoing")) {
        	resultListCreate = engine.getPendingTransactions(userId, trxType);
        } else {
        	resultListCreate = engine.getRejectedTransactions(userId, trxType);
        }
        this.trxList = new ArrayList<PpnJournalPostingHeader>();
        // Groups are matched by posting group id through the stream lookup, not by set equality,
        // so each group is fetched once and then collects all of its headers.
        Set<PpnJournalPostingGroup> groups = new HashSet<PpnJournalPostingGroup>();
        
	    for(final AVMApplicationData data: resultListCreate) {
	    	PpnJournalPostingHeader header = null;
	    	try {
	    		header = (PpnJournalPostingHeader) Serialization.deserializedObject(data.getSerializedData());
	    		
	    		// grouping to date range
	    		UUID groupId = header.getPpnJournalPostingGroupId();
	    		PpnJournalPostingGroup group = null;
	    		if(groups.stream().anyMatch(g -> groupId.equals(g.getPpnJournalPostingGroupId()))) {
	    			group = groups.stream().filter(g -> groupId.equals(g.getPpnJournalPostingGroupId())).findFirst().get();
	    		} else {
	    			group = ppnJournalEngine.getPpnJournalPostingGroupById(groupId);
	    			// Starts the group with an empty header list, so it holds only the headers
	    			// from this query.
	    			group.setPpnJournalPostingHeaders(new ArrayList<PpnJournalPostingHeader>());
	    			groups.add(group);
	    		}
	    		if(group != null)
	    			group.getPpnJournalPostingHeaders().add(header);
		    } catch (Exception e) {
		    	log.error(e.getMessage());
		    }
	    	// Records that could not be deserialized are skipped.
	    	if(header == null)
	    		continue;
	    	header.setRemarks(data.getRemarks());
	    	header.setAvmTrxId(data.getAvmTrxId());
	    	this.trxList.add(header);
	    }
	    List<PpnJournalPostingGroup> sortedGroup = new ArrayList<PpnJournalPostingGroup>(groups);
	    // Sorts by the date-range text; when that text starts with a yyyyMMdd date, as getArgs
	    // expects, text order matches date order.
	    Collections.sort(sortedGroup, Comparator.comparing(g -> g.getDateFromDateToString()));
	    ListModelList modelList = new ListModelList(sortedGroup);
	    // The renderer is set before the model, so the rows built from the model use it.
	    gridResult.setRowRenderer(createGridRowRenderer());
	    gridResult.setModel(modelList);
    }
    
    protected SerializableRowRenderer createGridRowRenderer() {

        return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6149658160799731053L;

			@Override
            public void render(final Row row, final Object data) throws Exception {
                renderData(row, (PpnJournalPostingGroup) data);
            }

            // Builds two cells: the date-range link and the number of headers in the group.
            public void renderData(final Row row, final PpnJournalPostingGroup data) {
            	List<PpnJournalPostingHeader> headers = data.getPpnJournalPostingHeaders() == null 
            			? new ArrayList<PpnJournalPostingHeader>()
            			: data.getPpnJournalPostingHeaders();
            	int headerCount = headers.size();
            	String remarks = null;
            	// Null or empty remarks become "" on each header; the remarks passed on is the
            	// last header's value, and it stays null for a group with no headers.
            	for(PpnJournalPostingHeader header : headers) {
            		remarks = header.getRemarks();
            		if(remarks == null || remarks.isEmpty()) {
            			header.setRemarks("");
            			remarks = "";
            		}
            	}
            	createDataLink(data.getDateFromDateToString(), getArgs(headers, remarks, data)).setParent(row);
            	new Label(headerCount+"").setParent(row);
            }
        };
    }
    
    private Map<String, Object> getArgs(List<PpnJournalPostingHeader> headers, String remarks, PpnJournalPostingGroup group){
    	Map<String,Object> args = new HashMap<String, Object>();
    	// Expects "from - to", with each part parsed as yyyyMMdd and reformatted as dd MMMM yyyy;
    	// if parsing fails, the raw trimmed parts are used instead.
    	String [] dates = group.getDateFromDateToString().split(" - ");
    	String uiDateFrom = "";
    	String uiDateTo = "";
    	try{
	    	String dateFrom = dates[0].trim();
	    	Date dateFromLocalDate = formatter.parse(dateFrom);
	    	uiDateFrom = ariaDateFormat.format(dateFromLocalDate);
	    	String dateTo = dates[1].trim();
	    	Date dateToLocalDate = formatter.parse(dateTo);
	    	uiDateTo = ariaDateFormat.format(dateToLocalDate);
    	} catch (Exception e) {
    		uiDateFrom = dates[0].trim();
	    	uiDateTo = dates[1].trim();
	    	log.error("failed to parsing date caused by {}", e.getMessage());
    	}
    	args.put("dateFrom", uiDateFrom);
    	args.put("dateTo", uiDateTo);
    	args.put("trxGroup", group);
    	args.put("remarks", remarks);
    	args.put("approvalType", approvalType);
    	return args;
    }
    
    /**
     * The link is labelled with the date range; clicking it calls navigateTo with the
     * zul.ppnTrxDetail resource, the args, and winPPNTrxList.
     */
    private A createDataLink(String dateString, final Map<String,Object> args) {
    	A link = new A(dateString);
		link.addEventListener("onClick", new SerializableEventListener() {
									
			private static final long serialVersionUID = 4759269759663787438L;
	
			@Override
			public void onEvent(Event event) throws Exception {
				
				String eventName = event.getName();
				// The listener is registered only for onClick, so this check passes for every
				// event it gets.
				if(eventName.equals("onClick")){
					navigateTo(ResourceHelper.getUtResource("zul.ppnTrxDetail"), args, winPPNTrxList);					
				}						
			}	
		});
		return link;
	}
}
