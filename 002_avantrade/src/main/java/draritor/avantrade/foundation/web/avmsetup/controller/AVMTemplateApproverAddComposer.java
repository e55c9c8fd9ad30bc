/*
 * Drives the window that adds approvers to one approval level. The active groups of the passed-in
 * branch appear in gridResult, and each row has a priority dropdown and a checkbox whose ids carry
 * the group id. Single users come back from a child add-user window through getUser and are listed
 * in gridUser. The radio group decides how the level's domain is set, and loads child domains into
 * cmbType when needed. On save, doValidate gates the step; getApprover turns the ticked groups and
 * listed users into approver objects, and getArgs forwards them with the caller's arguments to the
 * confirm page.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMLevel;
import draritor.entity.api.manager.DomainManager;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Domain;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class AVMTemplateApproverAddComposer extends CommonGridComposer {

	private static final long serialVersionUID = -3743443210254545149L;

	private Window winAvmTemplateApproverAdd;
    
	private Radiogroup rgrDomain; // radio button untuk pilihan domain/user
	private Listbox cmbType;   // combobox tipe domain
	private Listbox cmbLevel;  // combobox level approval
	private Label errAVMLevelEmpty;
   
	protected ListModelList listModelUser; // ListModel User
	protected Grid gridUser; // grid user
	private Div divUser; // div grid user
 
    /**
     * Group row counter; the group renderer pre-increments it, so after initGroup resets it to 0
     * the first row shows 1.
     */
    private int index;  // penomoran dari row grid utama (group)
    /**
     * User row counter; the user renderer post-increments it, so a row shows the value held before
     * rendering.
     */
    private int indexUser; // penomoran dari row gri user
    
    private Label errDomainTypeEmpty; // label error type belum dipilih
    private Label errGroupEmpty;      // label error grup/user belum dipilih
    private Component errUserEmpty; // label error belum ada user yang dipilih
    
    // value untuk key default value dari domain
    private final static String DEFAULT_DOMAIN = "Same branch with Submitter";
    
	 /**
     * Logging Constants
     */
    private final static Logger logger = LogManager.getLogger(AVMTemplateApproverAddComposer.class);
    
    /**
     * do After Compose
     */
    
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // An empty model is set at once so doValidate can call gridUser.getModel().getSize() even
        // before any user has been added.
        listModelUser = new ListModelList();
    	gridUser.setModel(listModelUser);
    	indexUser=0;
    	getApprovalLevels();
    	initGroup();
    }

    
    /**
     * set list box level
     */
    @SuppressWarnings("unchecked")
	private void getApprovalLevels() {
   	 // The caller must pass "avmLevelList" in arg. Each level's sequence becomes both the label
   	 // and the Integer value, and getApprover casts that value back to Integer.
   	 List<AVMLevel> avmLevels = (List<AVMLevel>)arg.get("avmLevelList");
   	 for (AVMLevel avmLevel : avmLevels) {
   		Listitem listitem = new Listitem();
   		listitem.setLabel(""+avmLevel.getLevelSequence());
   		listitem.setValue(avmLevel.getLevelSequence());
   		listitem.setParent(cmbLevel);
   	 }
    }
    
    /**
     * row renderer untuk ListModelUser
     */
    
    private SerializableRowRenderer createGridRowRendererUser() {
 	   return new SerializableRowRenderer() {
 		   
 		  private static final long serialVersionUID = 7647873636682797762L;
 		  
 		public void render(Row row, Object data) throws Exception {
 			
 			renderDataRow(row, data);
 		}
           
        private void renderDataRow(Row row, Object user) {
           @SuppressWarnings("unchecked")
		Map<String, Object> userMap = (Map<String, Object>) user;

           // Numbering starts from whatever indexUser holds; getUser sets it to 1 before
           // re-rendering, so the first user shows 1 and the second 2.
           new Label(indexUser++ + "").setParent(row);
           new Label(userMap.get("userName").toString()).setParent(row);
           new Label(userMap.get("branchName").toString()).setParent(row);
           // The map's "priority" entry must hold an AVMApproverPriorityLevel, or this cast fails;
           // getApprover reads the same entry for the priority code.
           AVMApproverPriorityLevel priorityLevel = (AVMApproverPriorityLevel) userMap.get("priority");
           new Label(priorityLevel.toString()).setParent(row);
        }
    };
    }
   
	/**
	 * init grid group
	 */
	private void initGroup () {
		index = 0;
		GroupManager groupManager = ContextHelper.getBean(GroupManager.class);
		
		// The caller must pass "branch" in arg; only that branch's active groups are listed.
		Branch branch = (Branch) arg.get("branch");
		UUID branchId = branch.getBranchId();
		
		List<NodeGroup> nodeGroups = null;
		try {
			nodeGroups = groupManager.getActiveGroupList(branchId);
		} catch (Exception e) {
		}
		// modelList is the list that doValidate and getApprover later walk to find each group's
		// checkbox and priority dropdown.
		modelList.addAll(nodeGroups);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
   
	/**
     * get Domain Type For ListBox
     */
    
    public void getDomainType() {
   	 try {
   	 	// Domains come from the node of the logged-in principal's context, not from the branch in
   	 	// arg, and only that node's domain children are offered.
   	 	UUID branchId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
   		NodeManager nodeManager = ContextHelper.getBean(NodeManager.class);
   		Node node = nodeManager.getNode(branchId);
   		
   		DomainManager domainManager = ContextHelper.getBean(DomainManager.class);
   		Set<Domain> domainSet = domainManager.getDomainChildren(node.getDomainId());

   		 // Items are cleared first so switching the radio back and forth does not pile up
   		 // duplicate domains.
   		 cmbType.getItems().clear();
   		 for(Domain domain : domainSet) {
   			 Listitem listitem = new Listitem();
   			 listitem.setLabel(domain.getDomainName());
   			 listitem.setValue(domain);
   			 listitem.setParent(cmbType);
   		 }
   		// The first domain is preselected so that getApprover finds a selected cmbType item when
   		// the radio value is 2.
   		int firstIndex = 0;
    	 cmbType.setSelectedIndex(firstIndex);
   	 } catch (Exception e) {
   		 // Any failure while loading is only logged, so the combo can be left empty or partly
   		 // filled.
   		 logger.error(e.getMessage(), e);
   	 }
    }

    /**
     * events on radio domain change
     * @param e
     */
    
    public void onCheck$rgrDomain(Event e) {
   	 String value = "";
   	 if(rgrDomain.getSelectedIndex() != -1)
   		 value = rgrDomain.getSelectedItem().getValue();

   	 // The selected radio value is parsed as an integer: 1 disables the domain type combo, and any
   	 // other value enables it and reloads its domains.
   	 int valInt = Integer.parseInt(value);
   	 
   	 if (valInt == 1) {
   		 cmbType.setDisabled(true);
   	 } else {
   		 cmbType.setDisabled(false);
   		 getDomainType();
   	 }
    }
    
    /**
     * data row renderer
     * @return SerializableRowRenderer
     */
    
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
        	
        	private static final long serialVersionUID = -8425537500399007308L;

      		public void render(Row row, Object data) throws Exception {
   			
   			renderDataRow(row, (NodeGroup) data);
   		}
           
        private void renderDataRow(Row row, NodeGroup group) {

			 new Label(++index + "").setParent(row);

             new Label(group.getGroupName()).setParent(row);

             Listbox cmb = new Listbox();
             cmb.setMold("select");
             // These ids, "cmb-" and "chk-" plus the group id, are the keys doValidate and
             // getApprover use to look up each group's controls; a change to the format must be
             // made in all three places.
             cmb.setId("cmb-" + group.getGroupId().toString());
             for (AVMApproverPriorityLevel level : AVMApproverPriorityLevel.values()) {
                 new Listitem(level.toString(), level).setParent(cmb);
             }
             // Each group starts with the first priority level selected, so every ticked group
             // always has a priority to read.
             cmb.setSelectedIndex(0);
             cmb.setParent(row);
             
             Checkbox chkbox = new Checkbox();
             chkbox.setId("chk-"+ group.getGroupId().toString());
             
             chkbox.setParent(row);
             
         }
        };
    }
    
    private Map<String, Object> getArgs() {
   	 // getApprover's two entries, "AVMLevelDomainMapping" and "AVMApproverList", are merged with
   	 // the caller's arguments passed through unchanged, so the confirm page gets both the new
   	 // approvers and the context it needs.
   	 Map<String, Object> args = new HashMap<String, Object>();
   	 args.putAll(getApprover());
   	 args.put("avm", arg.get("avm"));
   	 args.put("avmId", arg.get("avmId"));
   	 args.put("branch", arg.get("branch"));
   	 args.put("branchId", arg.get("branchId"));
   	 args.put("avmLabel", arg.get("avmLabel"));
   	 args.put("functionList", arg.get("functionList"));
   	 args.put("gridFunction", arg.get("gridFunction"));
   	 args.put("branchLabel", arg.get("branchLabel"));
   	 args.put("avmLevelList", arg.get("avmLevelList"));
   	 args.put("tempApproverList",arg.get("tempApproverList"));
   	 args.put("tempLevelDomainMappingList",arg.get("tempLevelDomainMappingList"));
   	 return args;
    }
    
    /**
     * Button Cancel Pressed
     * @param e
     */
    
    public void onClick$btnCancelConfirmLevel(Event e) {
   	 winAvmTemplateApproverAdd.onClose();
    }
    
    /**
     * Button save Pressed
     * @param e
     */
    
    public void onClick$btnSave(Event e) {
   	 
   	 if (doValidate()) {
   		// Nothing is built or sent unless validation passes; the confirm page gets the combined
   		// arguments together with this window.
   		navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateConfirm"), getArgs(), winAvmTemplateApproverAdd);
   	 }
    }
    
    /**
     * do Validate
     * @return true/false
     */
    
    public boolean doValidate() {
   	 boolean flag = false;
   	 
   	 // A level counts as chosen only when its selected index is above 0; otherwise
   	 // errAVMLevelEmpty is shown and false is returned.
   	 if (cmbLevel.getSelectedIndex() > 0) {
   		 flag = true;
   		 
   		boolean rgrDomainFlag = rgrDomain.getSelectedIndex() >= 0;
   		 
       	boolean chkGroup = false;
       	List<NodeGroup> groupList = modelList;
       	for(NodeGroup group : groupList) {
       		// Each group's checkbox is found by the id that the group renderer set.
       		Checkbox chk = (Checkbox) gridResult.getFellowIfAny("chk-"+group.getGroupId().toString());
       		
       		if (chk.isChecked()) {
       			chkGroup = true;
       		}
       	}
   		   		 
   		 // Both errors are hidden first so that messages from an earlier failed save do not
   		 // linger.
   		 errDomainTypeEmpty.setVisible(false);
       	 errGroupEmpty.setVisible(false);
       	 
       	 // The cases are: groups ticked without a domain choice is rejected; a domain choice with
       	 // no group ticked is rejected. For example, radio chosen and no box ticked shows
       	 // errGroupEmpty and returns false.
       	 if (!rgrDomainFlag && chkGroup) {
       		errDomainTypeEmpty.setVisible(true);
       		flag = false;
       	 }
       	 
       	 if(rgrDomainFlag && !chkGroup) {
       		errGroupEmpty.setVisible(true);
       		flag = false;
       	 }
       	 
       	 // With no radio choice, no group ticked and no user added, all three errors show. With no
       	 // radio choice, no group ticked but one user in gridUser, validation passes.
       	 if (!rgrDomainFlag && !chkGroup && gridUser.getModel().getSize() == 0) {
      		errDomainTypeEmpty.setVisible(true);
      		errGroupEmpty.setVisible(true);
      		errUserEmpty.setVisible(true);
     		flag = false;
       	 }
   	 }
   	 else {
   		errAVMLevelEmpty.setVisible(true);
   	 }
    	 
   	 return flag;
    }
    
    
    private Map<String, Object> getApprover() {
    	Map<String, Object> avmApproverMap = new HashMap<String, Object>();
    	List<Map<String, Object>> avmApproverList = new ArrayList<Map<String, Object>>();
    	List<AVMApprover> avmApprovers = new ArrayList<AVMApprover>();
    	Map<String, Object> avmLevelDomainMapping = new HashMap<String, Object>();
    	
    	// The radio value decides the domain mapping: 1 uses a fixed id with DEFAULT_DOMAIN as
    	// name and description, 2 uses the Domain selected in cmbType, and any other value leaves
    	// the mapping map empty.
    	int domainValue = -1;
    	if(rgrDomain.getSelectedIndex() != -1)
    		domainValue = Integer.parseInt(rgrDomain.getSelectedItem().getValue());
    	if (domainValue == 1) {
    		UUID domainId = UUID.fromString("00000000-0000-0000-0000-000000000000");
    		avmLevelDomainMapping.put("levelSequence", (Integer)cmbLevel.getSelectedItem().getValue());
    		avmLevelDomainMapping.put("domainId", domainId);
    		
    		Domain domain = new Domain();
    		domain.setDomainId(domainId);
    		domain.setDomainName(DEFAULT_DOMAIN);
    		domain.setDescription(DEFAULT_DOMAIN);
    		avmLevelDomainMapping.put("domain", domain);
    		
    		avmLevelDomainMapping.put("domainName", DEFAULT_DOMAIN);
    	}
    	else if (domainValue == 2) {
    		Listitem listitem = cmbType.getSelectedItem();
    		Domain domain = (Domain) listitem.getValue();
    		UUID domainId = domain.getDomainId();
    		String domainName = listitem.getLabel();
    		avmLevelDomainMapping.put("levelSequence", (Integer)cmbLevel.getSelectedItem().getValue());
    		avmLevelDomainMapping.put("domain", domain);
    		avmLevelDomainMapping.put("domainId", domainId);
    		avmLevelDomainMapping.put("domainName", domainName);
    	}
    	avmApproverMap.put("AVMLevelDomainMapping", avmLevelDomainMapping);
    	
    	List<NodeGroup> groupList = modelList;
    	// Every ticked group becomes an AVMApprover whose approver id is the group id, with the
    	// avmId from arg, the level sequence and the code of the priority chosen in that row.
    	for(NodeGroup group : groupList) {
    		Checkbox chk = (Checkbox) gridResult.getFellowIfAny("chk-"+group.getGroupId().toString());
    		
    		if (chk.isChecked()) {
    			AVMApprover avmApprover = new AVMApprover();
    			avmApprover.setApproverId(group.getGroupId());
    			avmApprover.setAvmId((UUID)arg.get("avmId"));
    			avmApprover.setLevelSequence ((Integer)cmbLevel.getSelectedItem().getValue());
    			Listbox cbx = (Listbox) gridResult.getFellowIfAny("cmb-"+group.getGroupId().toString());
    			AVMApproverPriorityLevel priority = (AVMApproverPriorityLevel) cbx.getSelectedItem().getValue();
    			avmApprover.setPriority(priority.getCode());
    			avmApprovers.add(avmApprover);
    			
    			Map<String,Object> map = new HashMap<String, Object>();
    			map.put("approverName", group.getGroupName());
    			map.put("AVMApprover", avmApprover);
    			
    			avmApproverList.add(map);
    		}
    	}
    	
    	@SuppressWarnings("unchecked")
		List<Map<String, Object>> userList = listModelUser;
    	// Every user added through getUser becomes an AVMApprover too, using the "userId",
    	// "userName" and "priority" entries of its map.
    	for (Map<String, Object> userMap : userList) {
 			AVMApprover avmApprover = new AVMApprover();
 			avmApprover.setApproverId( (UUID) userMap.get("userId"));
 			avmApprover.setAvmId((UUID)arg.get("avmId"));
 			avmApprover.setLevelSequence ((Integer)cmbLevel.getSelectedItem().getValue());
 			avmApprover.setPriority( ((AVMApproverPriorityLevel) userMap.get( "priority" ) ).getCode() );
 			avmApprovers.add(avmApprover);
 			
 			Map<String,Object> map = new HashMap<String, Object>();
			map.put("approverName", userMap.get("userName"));
			map.put("AVMApprover", avmApprover);
			
			avmApproverList.add(map);
 		}
    	
    	avmApproverMap.put("AVMApproverList", avmApproverList);
    	
    	return avmApproverMap;
    }
    
    /**
     * event on add user button pressed
     * @param e
     */
    
    public void onClick$btnAddUser(Event e) {
    	Map<String, Object> args = new HashMap<String, Object>();
    	args.put("processName", ProcessName.CREATE);
    	args.put("avmId", arg.get("avmId"));
    	// caller is this composer, so that the add-user window can hand its result back through
    	// getUser.
    	args.put("caller", this); // 'this' object untuk dipakai window AddUser (bisa pass value dari AddUser ke composer ini)
    	  // The add-user page is created inside divUser and shown as a modal window; a failure to
    	  // open it is only logged.
    	  Window win = (Window) Executions.createComponents (
    			  ResourceHelper.getFoundationResource("zul.avmTemplateApproverAddUser"), divUser, args);
          win.setClosable(true);
          win.setMaximized(false);
          win.setWidth("50%");
          try {
              win.doModal();
          } catch (Exception e2) {
              logger.error(e2.getMessage(), e2);
          }
       }
    
    /**
     * get User From AddUser Window
     * @param userMap
     */
   
    public void getUser(Map<String, Object> userMap) {
    	// Setting the counter to 1 before the renderer and model are set again makes the user rows
    	// numbered from 1.
    	indexUser = 1;
		listModelUser.add(userMap);
		gridUser.setRowRenderer(createGridRowRendererUser());
		gridUser.setModel(listModelUser);
		// The user grid's container is shown once at least one user has been added.
		divUser.setVisible(true);
    }
    
}
