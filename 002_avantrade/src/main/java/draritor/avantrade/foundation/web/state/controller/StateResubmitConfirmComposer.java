/*
 * Backs the confirm step for resubmitting a rejected State record. After compose, it registers its
 * window with the enclosing rejected-record main window and wires the Confirm, Back and Close
 * buttons. Confirm calls doResubmit, which rebuilds the State from the serialized AVM data,
 * applies the chosen status and passes both to the state engine. On success it navigates to the
 * notify page; on failure it shows an inline error label.
 */
package draritor.avantrade.foundation.web.state.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.StateEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class StateResubmitConfirmComposer extends CommonComposer{
	private static final long serialVersionUID = -6263943431600981509L;
	private Window winStateResubmitConfirm;
	private AbstractMainWindowRejected parent;	
	
	private Button btnConfirm;
	private Button btnBack;
	private Button btnClose;
	private Label errCommonError;
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "State";
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowRejected, or the cast throws.
		// Registering this window lets the parent hold a reference to the confirm step.
		parent = (AbstractMainWindowRejected) winStateResubmitConfirm.getParent();
		parent.setWinConfirm(winStateResubmitConfirm);
		
		btnConfirm.addEventListener(Events.ON_CLICK, new SerializableEventListener(){
			private static final long serialVersionUID = 7923360669029776392L;

			public void onEvent(Event event) throws Exception {
				// The error label is hidden at the start of each click, so a message from an
				// earlier failed attempt is not left showing.
				errCommonError.setVisible(false);
				Map<String, Object> args = new HashMap<String, Object>();
				// The parent's create page is passed along in the notify arguments, together with
				// the title and message.
				args.put("zul", parent.getCreateZul());
				args.put("title", CommonFns.getLabel("lbl.state.resubmitnotify"));
				try {
					ReturnCode result = doResubmit();
					// There are two failure routes: a ReturnCode flagged as an error, or a
					// DraritorException. Both fill the same resubmit-failed label.
					if (!result.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess",
								new Object[] { MODULE_NAME, arg.get("stateName")
					    }));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winStateResubmitConfirm);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
								new Object[] { MessageHelper.getMessage(result) }));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
							new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[0]) }));
				}
			}
		});
		
		btnClose.addEventListener(Events.ON_CLICK, new SerializableEventListener(){
			private static final long serialVersionUID = -6262971168479555851L;

			public void onEvent(Event event) throws Exception {
				((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
			}
		});
		
		btnBack.addEventListener(Events.ON_CLICK, new SerializableEventListener(){

			private static final long serialVersionUID = 2489528332229482315L;

			public void onEvent(Event event) throws Exception {
				// Back hands the parent's resubmit window and this confirm window to backTo.
				backTo(parent.getWinResubmit(),winStateResubmitConfirm);
			}
		});
		
	}
	
	/**
	 * Returns null when the arguments have no AVMData entry. Otherwise it returns a one-entry map
	 * whose "newObject" key holds the updated copy.
	 */
	private Map<String, Object> getStateObject()   {
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		if (AVMData != null) {
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
	        // The deserialized payload must be a State, or the cast throws ClassCastException.
	        State currentState = (State) serializedObject;
	        // The status is changed on a deep copy, so the new state shares no mutable references
	        // with the deserialized one.
	        State newState = (State) DeepCopy.copy(currentState);
	        
	        // The status argument is read through toString and must parse as a short: for example
	        // "1" becomes 1, while non-numeric text throws NumberFormatException.
	        newState.setStatus(Short.parseShort(arg.get("rgStateStatusVal").toString()));
			Map<String, Object> stateObjects = new HashMap<String, Object>();
			stateObjects.put("newObject", newState);
			return stateObjects;
		}
		return null;
	}
	
	/**
	 * Sends the original AVM data and the state with its new status to the engine. Success or
	 * failure comes back as a ReturnCode, and lookup errors are thrown as DraritorException.
	 */
	public ReturnCode doResubmit() throws DraritorException {
		Map<String, Object> stateObjects = getStateObject();
		State newState = (State) stateObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		// The engine is fetched from the application context by bean name on each call.
		StateEngine stateEngine = 
				(StateEngine) ContextHelper.getApplicationContext().getBean(
						"stateEngine");
		return stateEngine.resubmitState(avmData, newState);
	}
}
