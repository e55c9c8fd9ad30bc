/*
 * Lists posting-fee files and lets the user post each one. iniData gets headers from
 * PostingFileEngine and turns each into a four-string row of file name, currency code, creation
 * time and header id, which it binds to the inherited grid. The row renderer adds a Post link per
 * row; its click calls doPost with that row's header id and reloads the list through iniData when
 * posting returns true.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
import draritor.avantrade.ut.model.domain.Posting_fee_header;
import draritor.avantrade.ut.model.engine.PostingFileEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTPostingFeePostComposer extends CommonGridComposer
{

	private static final long serialVersionUID = -4134401857994103294L;
	
	private Window	winUTPostingFeePost;
	
	/**
	 * Set by iniData and reused on each reload; doPost fetches its own engine bean instead.
	 */
	PostingFileEngine postingFileEngine;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		iniData();
	}
	
	private void iniData()
	{
		postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean(
		        "UTPostingFileEngine");
		CurrencyEngine currencyEngine = (CurrencyEngine) ContextHelper.getApplicationContext().getBean("currencyEngine");

		List<String[]> datArray = new ArrayList<String[]>();
		try
		{
			List<Posting_fee_header> listHeader = postingFileEngine.listPostingFeeFile();
			// "hh" is the 12-hour clock with no AM/PM marker, so 14:30 and 02:30 both show as
			// 02:30.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy, hh:mm");
			for(Posting_fee_header header : listHeader)
			{
				
				// The index order here is the column order that renderDataRow reads back.
				String[] data = new String[4];
				data[0] = header.getFileName();
				// One currency lookup per header, converting the stored numeric code into the
				// alphabetic code shown.
				Currency currency = currencyEngine.selectCurrencyByNumericCode(header.getTransactionCurrency());
				data[1] = currency.getCurrencyCode();
				data[2] = sdf.format(header.getCreatedDate());
				// The id is kept as text for the link, and doPost parses it back with
				// UUID.fromString.
				data[3] = header.getPostingFeeHdrId().toString();
				datArray.add(data);
			}
		}
		catch(DraritorException e)
		{
			e.printStackTrace();
		}
		// modelList and gridResult are not declared here, so they come from CommonGridComposer;
		// each call replaces the model.
		modelList = new ListModelList(datArray);
		gridResult.setModel(modelList);
	}
	
	protected SerializableRowRenderer createGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{

			private static final long	serialVersionUID	= 4267816944132610665L;

			
			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (String[]) data);
			}
			
			private void renderDataRow(Row row, String[] data)
			{
				String filename = data[0];
				new Label(filename).setParent(row);
				new Label(data[1]).setParent(row);
				new Label(data[2]).setParent(row);
				
				// Final so each row's listener captures its own header id.
				final String headerId = data[3];
				A code = new A("Post");
				code.setParent(row);
				code.addEventListener("onClick", new SerializableEventListener()
				{
					
					@Override
					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();

						if(eventName.equals("onClick"))
						{
							boolean result = false;
							result = doPost(headerId);
							if(result)
							{
								showInformationDialog("The Posting File Fee has been successfully Posted");
								// Reloads the whole list from the engine after a successful post.
								iniData();
							}else
							{
								showErrorDialog("The Posting File Fee has been Failed Posted");
							}
						}
					}
				});
			}
		};
	}

	/**
	 * Any exception other than DraritorException is wrapped with ERROR_MANAGER. A false return shows
	 * the failure dialog, while an exception propagates out of the click handler.
	 */
	private boolean doPost(final String headerId)
	        throws DraritorException
	{
		boolean result = false;
		
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean(
		        "UTPostingFileEngine");
		try
		{
			// A header id that is not a valid UUID makes fromString throw
			// IllegalArgumentException, which the general catch below wraps.
			result = postingFileEngine.postPostingFee(UUID.fromString(headerId));
		}
		catch(DraritorException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
}
