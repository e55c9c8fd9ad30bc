/*
 * Shows, in a paged grid, the approval-model submissions that the logged-in user sent for the
 * module of the workspace task passed in as "data". Each row carries the submission, its current
 * level, the approvers and an approval tally. The system parameter APPLICATION_TYPE is read once
 * on compose and shared with the row renderer. It decides whether the current-branch column is
 * shown and what goes into that column's cell.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMAdapter;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranch;
import draritor.avantrade.foundation.model.adapter.ApprovalModelOutgoingReport;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.WorkspaceTask;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;

public class AVMOutgoingReportComposer extends CommonComposer {

	/**
	 * Bound to the grid of the same name in the page; it gets its page size, model and renderer in
	 * getOutgoingReportGrid.
	 */
	private Grid gridOutgoingReport;
	private ListModelList outgoingReportModelList;
	
	/**
	 * Row counter for the first column; it starts at 0 and is pre-incremented, so the first
	 * rendered row shows 1.
	 */
	private int index;

	private static final long serialVersionUID = -5297355130114316074L;

	/**
	 * Submitted times are formatted with the pattern held in the foundation resource
	 * "date.format.detailtominute".
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			ResourceHelper.getFoundationResource("date.format.detailtominute"));

	private Column colCurrentBranch;
	
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Get approval model outgoing report grid
		getOutgoingReportGrid();
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// The parameter value must parse as a short, or Short.valueOf throws NumberFormatException
		// and compose fails.
		appType = Short.valueOf(sysPar.getParamValue());

		// Set column visibility depends on system parameter
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			colCurrentBranch.setVisible(true);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			colCurrentBranch.setVisible(false);
		}
	}

	/**
	 * Get approval model outgoing report grid.
	 */
	private void getOutgoingReportGrid() {

		// Throws NumberFormatException if the "page.size" resource is not an integer.
		int pageSize = Integer.parseInt(ResourceHelper.getFoundationResource("page.size"));

		// The caller must pass a WorkspaceTask under "data"; its module id narrows the report.
		WorkspaceTask data = (WorkspaceTask) arg.get("data");

		// Only submissions by the authenticated user are listed.
		UUID submitterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		AVMAdapter avmAdapter = (AVMAdapter) ContextHelper.getApplicationContext().getBean("AVMAdapter");

		List<ApprovalModelOutgoingReport> reportList = avmAdapter.getOutgoingReportList(submitterId,
				data.getModuleId());
		outgoingReportModelList = new ListModelList(reportList);

		// page size
		gridOutgoingReport.setPageSize(pageSize);
		// render model
		gridOutgoingReport.setModel(outgoingReportModelList);
		// render row
		gridOutgoingReport.setRowRenderer(createGridOutgoingReportRowRenderer());
	}

	/**
	 * Create Grid Row Renderer
	 */
	private SerializableRowRenderer createGridOutgoingReportRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2076402634495005683L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ApprovalModelOutgoingReport) data);
			}

			private void renderDataRow(Row row, ApprovalModelOutgoingReport data) {

				new Label(++index + "").setParent(row);
				new Label(data.getPrivilegeName()).setParent(row);
				new Label(data.getSubmissionId()).setParent(row);
				new Label(format.format(data.getAvmOutgoingReport().getSubmittedTime())).setParent(row);
				new Label(data.getAvmOutgoingReport().getLevelSequenceName()).setParent(row);

				// Keeps the cell count in step with the header: selling agents get the branch
				// name, custodians get an empty placeholder cell, and any other type adds no cell
				// at all.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					
					new Label(data.getApproverBranchName()).setParent(row);
					
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					
					new Label().setParent(row);
				}

				List<AVMApproverBranch> approverList = data.getAvmApproverBranchList();
				int i = 0;
				StringBuffer buffer = new StringBuffer();
				// Joins approver names with ";" plus a line break after every name but the last,
				// e.g. A, B, C gives "A;\nB;\nC". An empty list gives an empty label, and a null
				// name shows as the text "null".
				for (AVMApproverBranch approver : approverList) {
					buffer.append(""+approver.getApproverName());
					if(i < approverList.size() - 1) {
						buffer.append(";\n");
					}
					i++;
				}
				
				new Label(buffer.toString()).setParent(row);

				// Builds a tally such as "[ Min. Required = 3; Remains = 1; Completed = 2 ]".
				StringBuffer bufferRemainingApproval = new StringBuffer();
				bufferRemainingApproval.append("[ ");
				bufferRemainingApproval.append("Min. Required = "
						+ data.getAvmOutgoingReport().getMinimumRequiredApproval() + "; ");
				bufferRemainingApproval.append("Remains = " + data.getAvmOutgoingReport().getRemainingApproval() + "; ");
				bufferRemainingApproval.append("Completed = " + data.getAvmOutgoingReport().getCompleteApproval() + " ");
				bufferRemainingApproval.append("]");
				new Label(bufferRemainingApproval.toString()).setParent(row);
			}
		};
	}

}
