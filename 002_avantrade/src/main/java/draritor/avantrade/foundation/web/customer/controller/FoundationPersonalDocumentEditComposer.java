/*
 * Keeps an in-memory grid of Document entries inside divCommonCustomerPersonalDocumentsEdit. Add
 * and edit both call Search.addPersonalDocument with this composer as caller and a row index. The
 * form answers through doAfterAddPersonalDocument, which appends to or replaces an entry in the
 * inherited modelList and rebinds gridResult. Row links look up their entry by a position read
 * from the shared indexSearch counter. The counter is reset to 0 on every model change so that
 * rows are renumbered from 0 on the next render.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.Document;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;

public class FoundationPersonalDocumentEditComposer extends CommonGridComposer implements FoundationAddDocumentCallerInterface {

	private static final long serialVersionUID = 1257255401291888997L;
	private Div divCommonCustomerPersonalDocumentsEdit;
	/**
	 * Rows drawn so far in the current render pass; the value at draw time is kept by that row's
	 * links.
	 */
	private int indexSearch;
	
	public void onClick$btnAdd(Event e) {
		Map<String,Object> arg = new HashMap<String, Object>();
		arg.put("caller", this);
		// -1 marks the entry as new, to be appended.
		arg.put("index", -1);

		Document object = new Document();
				
		Search.addPersonalDocument(divCommonCustomerPersonalDocumentsEdit,arg,object);
		
	}

	/**
	 * A negative index appends the entry only when its document name is not null, so a new unnamed
	 * entry is discarded. Otherwise the slot at idx is overwritten; for example, editing row 2
	 * ends in set(2, doc).
	 */
	@Override
	public void doAfterAddPersonalDocument(int idx, Document doc) {
		if(idx < 0){
			if(doc.getDocumentName()!=null){
				indexSearch = 0;
				modelList.add(doc);
				gridResult.setModel(modelList);
			}
		}else if(idx>=0){
			modelList.set(idx, doc);
			gridResult.setModel(modelList);
			indexSearch = 0;
		}
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7000367458581526147L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Document)data);
			}

			private void renderDataRow(Row row, Document doc) {
				// position of this row in the model, counted in render order
				final int idx = indexSearch;
				// A new formatter is built for each row from the pattern returned by
				// FormatterUtil.getDateFormat(). It is used only when an issued date is present.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			
				new Label(doc.getDocumentNo()).setParent(row);
				new Label(doc.getDocumentName()).setParent(row);
				// The third column always shows the literal TYPE; a null issued date gives an
				// empty fourth column.
				new Label("TYPE").setParent(row);
				if (doc.getIssuedDate()!=null){
					new Label(sdf.format(doc.getIssuedDate())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				
				Div div = new Div();
				final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 4350933895503740292L;

					@Override
					public void onEvent(Event event) throws Exception {

						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {

							Map<String,Object> argData = new HashMap<String,Object>();
							argData.put("caller", FoundationPersonalDocumentEditComposer.this);
							argData.put("index", idx);

							
							// Reads the entry by the captured position at click time and reopens
							// the form on it with that index, so the save comes back as a
							// replacement.
							Search.addPersonalDocument(divCommonCustomerPersonalDocumentsEdit, argData,modelList.get(idx));
					
						}
					}
				});
				edit.setParent(div);
				
				div.appendChild(new Space());
								
				final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -1477927719758615267L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Removes by captured position, rebinds, and restarts the count. For
							// example, with rows 0 to 2, deleting row 2 leaves rows 0 and 1
							// unchanged on the next render.
							ListModelList lml = (ListModelList) gridResult.getModel();
							lml.remove(idx);
							gridResult.setModel(lml);

							indexSearch = 0;
						}
					}
				});
				delete.setParent(div);
				
				div.setParent(row);
				
				// Moves the shared counter on so the next row drawn gets the following position.
				indexSearch++;
			}
		};
	}

}
