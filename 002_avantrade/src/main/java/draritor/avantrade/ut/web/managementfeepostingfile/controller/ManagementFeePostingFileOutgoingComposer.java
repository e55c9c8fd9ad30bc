/*
 * Builds the summary grid of pending management fee posting file transactions for the logged-in
 * user, and opens a detail page for a chosen group. doAfterCompose fetches the pending
 * applications of the CREATE_MANAGEMENT_FEE_POSTING_FILE type and buckets them by formatted submit
 * time. It then deserializes each payload into a ManagementFeePostingFile and splits each bucket
 * by investment manager into ManagementFeePostingFileGroup rows. For each group, the row renderer
 * loads the manager and builds a link whose click calls navigateTo with the group's files, manager
 * name, user name and submit date under the ARGS_ keys. The shared format field drives both the
 * bucketing and the date text shown and passed on.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.ManagementFeeAVMGroup;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFileGroup;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * ZK controller class for Management Fee Posting File Outgoing
 */
public class ManagementFeePostingFileOutgoingComposer extends CommonComposer {

  private static final Logger log =
      LogManager.getLogger(ManagementFeePostingFileOutgoingComposer.class);

  private static final long serialVersionUID = 1L;

  /** The parent of this Window, will be assigned when doAfterCompose is executed */
  private AbstractMainWindowApproval parent;

  private Window winUTManagementFeePostingFileOutgoing;

  private Grid grid;

  private ListModelList modelList;

  private UUID userId;

  private int trxType;

  private String userName;

  public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
  public static final String ARGS_INV_MANAGER = "invManager";
  public static final String ARGS_SUBMITTER_NAME = "submitterName";
  public static final String ARGS_SUBMIT_DATE = "submitDate";

  private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utManagementFeePostingFileOutgoingDetail";

  /**
   * Both engines are looked up once, when the class loads, and are shared by every instance of
   * this composer.
   */
  private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

  private static final UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext()
      .getBean("userEngine");

  /**
   * Any two submit times that format to the same string under this pattern fall into one bucket in
   * doAfterCompose; the same pattern produces the date shown in each row and sent to the detail
   * page.
   */
  private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

  @Override
  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);

    // get parent from this window
    this.parent = (AbstractMainWindowApproval) winUTManagementFeePostingFileOutgoing.getParent();
    // The detail composer's Back handler returns to whatever window the parent holds as its
    // summary window, which is set here.
    parent.setWinSummary(winUTManagementFeePostingFileOutgoing);

    grid.setRowRenderer(this.getRowRenderer());

    userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
    userName = userEngine.loadUser(userId).getUserName();

    trxType = TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE.getCode();
    // Only applications of this transaction type that are pending for the current user id are
    // fetched.
    List<AVMApplicationData> resultList = avmEngine.getPendingTransactions(userId, trxType);

    // The grouping key is a one-element list holding the formatted submit time, so times equal to
    // the pattern's precision share a bucket; the buckets come out in the grouping map's order,
    // not sorted by time.
    List<ManagementFeeAVMGroup> postingFileGroups =
        resultList.stream()
            .collect(
                Collectors.groupingBy(
                    transaction -> Arrays.asList(format.format(transaction.getSubmitTime())),
                    Collectors.toList()))
            .entrySet()
            .stream()
            .map(
                entry -> {
                  List<String> keys = entry.getKey();
                  return new ManagementFeeAVMGroup(keys.get(0), entry.getValue());
                })
            .collect(Collectors.toList());

    log.info("postingFileGroups length: " + postingFileGroups.size());

    List<ManagementFeePostingFileGroup> feePostingFileGroups = new ArrayList<>();

    for (ManagementFeeAVMGroup postingFile : postingFileGroups) {
      List<ManagementFeePostingFile> postingFiles = new ArrayList<>();
      for (AVMApplicationData data : postingFile.getData()) {
        // Each payload must deserialize to a ManagementFeePostingFile; any other type fails the
        // cast with ClassCastException and stops the whole page build.
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        ManagementFeePostingFile mgtFeePostingFile = (ManagementFeePostingFile) serializedData;
        postingFiles.add(mgtFeePostingFile);
      }

      // A posting file whose investment manager id is null makes groupingBy throw
      // NullPointerException.
      Map<UUID, List<ManagementFeePostingFile>> groupedByInvManager =
          postingFiles.stream().collect(Collectors.groupingBy(ManagementFeePostingFile::getInvManagerId));
      log.info("groupByInvManager length: " + groupedByInvManager.size());

      for (Map.Entry<UUID, List<ManagementFeePostingFile>> postFile : groupedByInvManager.entrySet()) {
        ManagementFeePostingFileGroup postingFileGroup =
            new ManagementFeePostingFileGroup(postingFile.getData().get(0).getSubmitTime(), postFile.getKey(), postFile.getValue());
        feePostingFileGroups.add(postingFileGroup);
      }
    }

    modelList = new ListModelList(feePostingFileGroups);
    grid.setModel(modelList);
  }

  /**
   * Defines rowRenderer for Management Fee Posting File.
   *
   * @return rowRenderer for Management Fee Posting File.
   */
  private SerializableRowRenderer getRowRenderer() {
    return new SerializableRowRenderer() {
      private static final long serialVersionUID = 1400468251869970694L;

      @Override
      public void render(Row row, Object data) throws Exception {
        renderRow(row, (ManagementFeePostingFileGroup) data);
      }

      private void renderRow(Row row, ManagementFeePostingFileGroup data)
          throws DraritorException {
        log.info("invManagerId: " + data.getInvManagerId());
        log.info("actionTime: " + data.getActionTime());

        // The engine is fetched from the application context again for every rendered row.
        InvestmentManagerEngine investmentManagerEngine =
            (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");

        InvestmentManager invManager = investmentManagerEngine.loadInvestmentManagerdetail(data.getInvManagerId());

        String submitDate = format.format(data.getActionTime());

        // Cells are added in this order: the manager link, the logged-in user's name, then the
        // formatted action time; the same name and date strings are handed on to the detail page.
        createDataLink(invManager, userName, submitDate, data.getData()).setParent(row);
        new Label(userName).setParent(row);
        new Label(submitDate).setParent(row);
      }
    };
  }

  /**
   * Creates a Link button which user can click to navigate to detail page.
   *
   * @param invManager investment manager
   * @return Link button
   * @throws DraritorException draritorException
   */
  private A createDataLink(
      InvestmentManager invManager,
      String submitterName,
      String submitDate,
      List<ManagementFeePostingFile> data)
      throws DraritorException {
    // The link text is the manager's full name; the listener captures this row's arguments, so
    // each link opens only its own group's files.
    A link = new A(invManager.getFullName());

    link.addEventListener(
        Events.ON_CLICK,
        new SerializableEventListener() {
          private static final long serialVersionUID = -8718639355249690807L;

          @Override
          public void onEvent(Event event) throws Exception {
            String eventName = event.getName();

            if (eventName.equals(Events.ON_CLICK)) {
              navigateTo(
                  ResourceHelper.getUtResource(ZUL_OUTGOING_DETAIL_PAGE_NAME),
                  getArgs(invManager, submitterName, submitDate, data),
                  winUTManagementFeePostingFileOutgoing);
            }
          }
        });

    return link;
  }

  /**
   * Creates the arguments map passed from the current page to the detail page.
   *
   * @param investmentManager the investment manager of the posting files.
   * @return Map representing the detail page arguments.
   */
  private Map<String, Object> getArgs(
      InvestmentManager investmentManager,
      String submitterName,
      String submitDate,
      List<ManagementFeePostingFile> data)
      throws DraritorException {
    Map<String, Object> args = new HashMap<>();
    // Only the manager's full name goes into the map, not the InvestmentManager object.
    args.put(ARGS_INV_MANAGER, investmentManager.getFullName());
    // The detail composer reads this list back under the same key string.
    args.put(ARGS_LST_POSTING_FILE, data);
    args.put(ARGS_SUBMITTER_NAME, submitterName);
    args.put(ARGS_SUBMIT_DATE, submitDate);

    return args;
  }
}
