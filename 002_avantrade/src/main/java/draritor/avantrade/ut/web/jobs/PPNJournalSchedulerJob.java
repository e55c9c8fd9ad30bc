/*
 * Looks up the PPN journal engine by bean name and asks it to send PPN data to NCBS.
 */
package draritor.avantrade.ut.web.jobs;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.ut.model.engine.PpnJournalEngine;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PPNJournalSchedulerJob {
    private static final Logger log = LogManager.getLogger(PPNJournalSchedulerJob.class);
    
    public void sendPPNJournalRequest(){
        try {
            PpnJournalEngine engine = (PpnJournalEngine)ContextHelper.getApplicationContext().getBean("ppnJournalEngine");
            engine.sendPPNDataToNCBS();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}
