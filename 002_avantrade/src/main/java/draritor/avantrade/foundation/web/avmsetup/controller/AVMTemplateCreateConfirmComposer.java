/*
 * Turns the values from the create page into a new AVM with a millisecond duration threshold and
 * forwards it, with the raw inputs, to the level page; Back returns to the create window.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avm.constants.AVMThresholdType;
import draritor.avm.domain.AVM;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class AVMTemplateCreateConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 2662274013159148095L;

	private Window winAVMTemplateConfirm;
	private AbstractMainWindowAVMCreate parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinAVMTemplateCreate) winAVMTemplateConfirm.getParent();
		parent.setWinConfirmAVM(winAVMTemplateConfirm);
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinCreateAVM(), winAVMTemplateConfirm);
	}
	
	private Map<String, Object> getArgs() {
		AVM avm = getObject();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("name", avm.getAvmName());
		args.put("duration", arg.get("duration"));
		if(avm.getThresholdType()==0) {
			args.put("durationMode", "Hours");
		}
		else {
			args.put("durationMode", "Years");
		}
		args.put("durationModeVal", avm.getThresholdType());
		args.put("avmId", avm.getAvmId());
		args.put("avm", avm);
		return args;
	}
	
	private AVM getObject() {
		AVM avm = new AVM();
		// A fresh random id on each call; getArgs calls this once per confirm click.
		avm.setAvmId(UUID.randomUUID());
		avm.setAvmName(arg.get("name").toString());
		
		// Integer.parseInt throws NumberFormatException if the duration text is not a whole
		// number.
		int duration = Integer.parseInt(arg.get("duration").toString());
		String durationType = arg.get("durationMode").toString();
		
		// Example: 3 with Hours gives 3 × 3,600,000 = 10,800,000 ms; 2 with any other label gives
		// 2 × 86,400,000 = 172,800,000 ms. The int duration is widened to long before multiplying.
		long threshold = 0;
		if(durationType.equals("Hours")) {	
			long msPerHour = 1000 * 60 * 60;
			threshold = duration * msPerHour;
		} else {
			long msPerDay = 1000 * 60 * 60 * 24;
			threshold = duration * msPerDay;
		}
		avm.setThreshold(threshold);
		// The threshold type is always the duration code, whatever mode was chosen.
		avm.setThresholdType(AVMThresholdType.DURATION_TYPE.getCode());
		
		return avm;
	}
	
	public void onClick$btnConfirm(Event e) {
		navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateLevel"),
				getArgs(), winAVMTemplateConfirm);
	}
}
