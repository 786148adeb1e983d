/*
 * Builds a modal dialog that shows scheduled jobs in a tree, with one header for jobs that belong
 * to flows and one for jobs that do not, and each flow shown as a leaf under its job. Construction
 * first loads the job list, then turns it into tree nodes, each step run through a progress
 * indicator. Four buttons and a right-click popup menu then apply set-server, set-job, redeploy,
 * delete and properties actions to the selected job nodes. A selection listener keeps only job
 * nodes selected. A static map from job id to JobNode is filled during the build and later read by
 * the popup code.
 */
package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.console.visuals.ToolTipStrippingJPopupMenu;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.schmgr.DataStepProgramRedeployerAction;
import com.ralnoro.scheduler.schmgr.JobNode;
import com.ralnoro.scheduler.schmgr.ListOfJobs;
import com.ralnoro.scheduler.schmgr.PropertyAction;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.schmgr.SetBatchServerAction;
import com.ralnoro.scheduler.schmgr.SetJobAction;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.MaxDimension;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.ProgressIndicator;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Modal dialog: the third argument to the superclass constructor is true. Its content comes
 * entirely from __initialize.
 */
public class ManageJobDialog extends StandardDialog {
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(
			ManageJobDialog.class);
	private boolean m_isRemoved = false;
	private DefaultTreeModel m_treeModel;
	private JTree m_tree;
	private Frame m_frame;
	private ScheduleManager m_schmgr;
	/**
	 * Keyed by ServerJobInfo.getId(). A later put with the same id replaces the earlier JobNode.
	 * Because the map is static, it is shared by every instance of this dialog and is reachable
	 * from the static CRunnable.
	 */
	private static HashMap<String, JobNode> m_jobNodeList = new HashMap<String, JobNode>();

	@SuppressWarnings("unchecked")
	public ManageJobDialog(ScheduleManager plugin) {
		super(plugin.getMainFrame(), m_bundle
				.getString("ManageJobDialog.Title.txt"), true);

		m_frame = plugin.getMainFrame();
		m_schmgr = plugin;

		__initialize(plugin);
		setHelpProduct("scheduler");
		setHelpTopic("window_manage_jobs");
	}

	/**
	 * Clears the tree and model references after the window is disposed, so the listeners below,
	 * which dereference m_tree, must not run after this.
	 */
	public void dispose() {
		super.dispose();
		m_tree = null;
		m_treeModel = null;
	}

	public boolean isRemoved() {
		return m_isRemoved;
	}

	/**
	 * Precondition: the node's user object is a ServerJobInfo, otherwise the cast throws. The job
	 * is deleted first, then its node is removed through the model so the tree repaints. Finally
	 * the node is detached and the change committed. info is held in a local, so the commit still
	 * works after the user object is cleared.
	 */
	private void removeData(DefaultMutableTreeNode node)
			throws SchedulerException {
		ServerJobInfo info = (ServerJobInfo) node.getUserObject();
		info.delete();
		m_treeModel.removeNodeFromParent(node);
		node.setUserObject(null);
		node.setParent(null);
		info.commitChangesToOMR();
	}

	@SuppressWarnings("unchecked")
	private void __initialize(ScheduleManager plugin) {

		StandardPanel mainPanel = new StandardPanel();

		JScrollPane scrollpane = null;

		JLabel textmsg1 = new JLabel(m_bundle
				.getString("ManageJobDialog.Info1.txt"));
		JLabel textmsg2 = new JLabel(m_bundle
				.getString("ManageJobDialog.Info2.txt"));

		JButton setServerbtn = new JButton(m_bundle
				.getString("ManageJobDialog.Button.SetServer.txt"));
		JButton setJobbtn = new JButton(m_bundle
				.getString("ManageJobDialog.Button.SetJob.txt"));
		JButton redeploybtn = new JButton(m_bundle
				.getString("ManageJobDialog.Button.Redeploy.txt"));
		JButton deletebtn = new JButton(m_bundle
				.getString("ManageJobDialog.Button.Delete.txt"));

		try {

			// Tree shape is a root with exactly two header children, for jobs in flows and jobs
			// not in flows. CRunnable adds job nodes only under these, or an abort node under the
			// root.
			DefaultMutableTreeNode top = new DefaultMutableTreeNode(m_bundle
					.getString("ManageJobDialog.TreeTopName.txt"));
			m_treeModel = new DefaultTreeModel(top);

			DefaultMutableTreeNode InFlows = new DefaultMutableTreeNode(m_bundle
					.getString("ManageJobDialog.TreeInFlowsName.txt"));
			DefaultMutableTreeNode NotInFlow = new DefaultMutableTreeNode(m_bundle
					.getString("ManageJobDialog.TreeNotInFlowsName.txt"));

			top.add(InFlows);
			top.add(NotInFlow);

			String progressMessage = m_bundle
					.getString("ManageJobDialog.BuildMetadataProgressIndicator.Message.txt");
			final String progressTitle = m_bundle
					.getString("ManageJobDialog.ProgressIndicator.Title.txt");
			ProgressIndicator request = new ProgressIndicator(m_frame,
					progressMessage, progressTitle);
			request.setDelayBeforeProgressCancelDialog(200);

			// Errors from loading the list are reported through isError() rather than thrown.
			// After the message is shown, the build step still runs on whatever getList() returns.
			final ListOfJobs jobs = new ListOfJobs(m_schmgr, null, true, false);
			request.execute(jobs);
			if (jobs.isError()) {
				MessageUtil.displayMessage(m_frame, jobs.getErrorMessage(),
						                   m_bundle.getString("ManageJobDialog.Title.txt"),
						                   JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
			}

			request.setMessage(m_bundle.getString("ManageJobDialog.BuildTreeProgressIndicator.Message.txt"));

			// The same progress indicator is reused with a new message for the second step.
			// CRunnable receives the nodes explicitly because, as a static class, it cannot reach
			// this instance.
			Runnable build = new CRunnable(jobs, plugin, top, InFlows, NotInFlow);
			request.execute(build);

			// The JTree is created only after the build step has attached every job node to the
			// model.
			m_tree = new JTree(m_treeModel);

			m_tree.setEditable(false);
			m_tree.setScrollsOnExpand(true);
			m_tree.setCellRenderer(new cMyRenderer());
			m_tree.addTreeSelectionListener(new cSelectionListener());
			m_tree.addMouseListener(new cMouseListener());
			// Both headers are expanded so their job nodes are visible when the dialog opens; job
			// nodes stay collapsed.
			m_tree.expandPath(new TreePath(InFlows.getPath()));
			m_tree.expandPath(new TreePath(NotInFlow.getPath()));

			scrollpane = new JScrollPane(m_tree,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollpane.setPreferredSize(new Dimension(200, 350));

			// These type codes select the branch in defaultActionListener.actionPerformed: 3 opens
			// the batch-server dialog, 2 the set-job dialog and 1 runs the redeployer.
			setServerbtn.addActionListener(new defaultActionListener(3));
			setJobbtn.addActionListener(new defaultActionListener(2));
			redeploybtn.addActionListener(new defaultActionListener(1));
			deletebtn.addActionListener(new deleteActionListener());

			// The four buttons share one preferred size, built up by MaxDimension.max from each
			// button's own preferred size, so they line up at equal size in the bottom row.
			MaxDimension dim = new MaxDimension(0, 0);
			dim.max(setServerbtn.getPreferredSize());
			dim.max(setJobbtn.getPreferredSize());
			dim.max(redeploybtn.getPreferredSize());
			dim.max(deletebtn.getPreferredSize());

			setServerbtn.setPreferredSize(dim);
			setJobbtn.setPreferredSize(dim);
			redeploybtn.setPreferredSize(dim);
			deletebtn.setPreferredSize(dim);

		} catch (RuntimeException ex) {
			// Prefers the localized message. If that is null or empty, it falls back to
			// toString(), which at least names the exception class.
			String message = ex.toString();
			String lmessage = ex.getLocalizedMessage();
			if (lmessage != null && lmessage.length() > 0)
				MessageUtil.displayMessage(m_frame, lmessage,
						m_bundle.getString("ManageJobDialog.Title.txt"),
						JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
			else
				MessageUtil.displayMessage(m_frame, message,
						m_bundle.getString("ManageJobDialog.Title.txt"),
						JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
		}

		// Rows 0 and 1 hold the two labels across four columns, row 2 the tree (filling both
		// directions), and row 3 one button per column.
		mainPanel.setLayout(new GridBagLayout());

		mainPanel.add(textmsg1, new GridBagConstraints(0, 0, 4, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						5, 10, 5, 0), 0, 0));
		mainPanel.add(textmsg2, new GridBagConstraints(0, 1, 4, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						0, 10, 5, 0), 0, 0));
		if (scrollpane != null)
		mainPanel.add(scrollpane, new GridBagConstraints(0, 2, 4, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 10, 5, 0), 0, 0));

		mainPanel.add(setServerbtn, new GridBagConstraints(0, 3, 1, 1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						15, 10, 0), 0, 0));

		mainPanel.add(setJobbtn, new GridBagConstraints(1, 3, 1, 1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						5, 10, 0), 0, 0));
		mainPanel.add(redeploybtn, new GridBagConstraints(2, 3, 1, 1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						5, 10, 0), 0, 0));
		mainPanel.add(deletebtn, new GridBagConstraints(3, 3, 1, 1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						5, 10, 0), 0, 0));
		setMainPanel(mainPanel);
	}

	/**
	 * Shared handler for the set-server, set-job and redeploy buttons. mc_type picks the
	 * behaviour, and any other value falls to the default branch.
	 */
	private class defaultActionListener extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private int mc_type = 0;

		public defaultActionListener(int type) {
			super();
			mc_type = type;
		}

		public void actionPerformed(ActionEvent ae) {
			TreePath[] spaths = m_tree.getSelectionPaths();

			// getSelectionPaths() returns null when nothing is selected, so the user is warned and
			// no action runs.
			if (spaths == null) {
				MessageUtil.displayMessage(m_frame, m_bundle.
						getString("ManageJobDialog.NoSelection.txt"), m_bundle
						.getString("ManageJobDialog.Title.txt"),
						JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
				return;
			}

			boolean found = false;
			ServerJobInfo[] joblist = null;

			// Get Selection Array's
			int numJobs = spaths.length;
			// joblist has one slot per selected path. Slots for non-job nodes stay null, and found
			// becomes true once any job is seen. With the selection listener dropping non-job
			// nodes, every slot is normally filled.
			if (numJobs > 0) {
				joblist = new ServerJobInfo[spaths.length];
				for (int i = 0, len = spaths.length; i < len; i++) {
					TreePath path = spaths[i];
					Object obj = ((DefaultMutableTreeNode) path.getLastPathComponent())
							.getUserObject();

					if (obj instanceof ServerJobInfo) {
						ServerJobInfo jobinfo = (ServerJobInfo) obj;
						joblist[i] = jobinfo;
						found = true;
					}
				}
			}

			// Determine which action they selected.
			try {
				if (found) {
					switch (mc_type) {
					// Non-redeployable jobs are dropped with one warning each. The array is
					// rebuilt only when something was dropped. For example, selecting three jobs
					// of which one is not redeployable gives one warning and a two-element array.
					// If all are dropped, the action still runs with an empty array.
					case 1: {
						List<ServerJobInfo> neojoblist = new ArrayList<ServerJobInfo>();
						for (int i = 0, len = joblist.length; i < len; i++) {
							ServerJobInfo jobinfo = joblist[i];
							if (jobinfo.isRedeployable()) {
								neojoblist.add(jobinfo);
							} else {
								MessageUtil.displayMessage(
										m_frame,
										m_bundle.messageString(
												"ManageJobDialog.Not.Redeployable.fmt",
														jobinfo.getName()), m_bundle
												.getString("ManageJobDialog.Title.txt"),
										JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
							}
						}
						if (joblist.length != neojoblist.size()) {
							joblist = neojoblist
									.toArray(new ServerJobInfo[neojoblist
											.size()]);
						}
						Action newAction = new DataStepProgramRedeployerAction(
								joblist, m_schmgr);
						newAction.actionPerformed(null);
						break;
					}
					case 2: {
						try {
							// A NoSuchElementException from building or showing the set-job dialog
							// is swallowed with no message. Other runtime and remote errors are
							// shown to the user, and remote errors also print a stack trace in
							// debug mode.
							SetJobDialog dialog = new SetJobDialog(m_schmgr,
									joblist);
							dialog.makeVisible();

						} catch (NoSuchElementException ex) {
						}
 catch (RuntimeException ex) {
							MessageUtil.displayMessage(m_frame,
									ex.getLocalizedMessage(), m_bundle
											.getString("ManageJobDialog.Title.txt"),
									JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
						} catch (RemoteException ex) {
							if (ScheduleManager.isDebug())
								ex.printStackTrace();
							MessageUtil.displayMessage(m_frame,
									ex.getLocalizedMessage(), m_bundle
											.getString("ManageJobDialog.Title.txt"),
									JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
						}
						break;
					}
					case 3: {
						try {
							SetBatchServerDialog dialog = new SetBatchServerDialog(
									m_schmgr, joblist);
							dialog.makeVisible();
						} catch (RuntimeException ex) {
							MessageUtil.displayMessage(m_frame,
									ex.getLocalizedMessage(), m_bundle
											.getString("ManageJobDialog.Title.txt"),
									JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
						} catch (RemoteException ex) {
							if (ScheduleManager.isDebug())
								ex.printStackTrace();
							MessageUtil.displayMessage(m_frame,
									ex.getLocalizedMessage(), m_bundle
											.getString("ManageJobDialog.Title.txt"),
									JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
						}
						break;
					}
					default: {
						// Well this should not happen.
						RuntimeException ex = new RuntimeException();
						ex.printStackTrace();
					}
					}
					// Repaints the tree after any branch, so icons and tooltips reflect changes
					// the dialogs or redeployer made to the shared ServerJobInfo objects.
					m_tree.updateUI();
				}
			} catch (RuntimeException ex) {
				MessageUtil.displayMessage(m_frame,
						ex.getLocalizedMessage(), m_bundle
								.getString("ManageJobDialog.Title.txt"),
						JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
			}
		} // actionPerformed
	} // defaultActionListener

	/**
	 * Used both as the Delete button listener and as a popup menu item. The name, mnemonic, icon
	 * and description set here are what the menu item displays; the button keeps its own label.
	 */
	private class deleteActionListener extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public deleteActionListener() {
			String nameText = m_bundle
					.getString("ManageJobDialog.DeleteJobAction.Name.txt");
			putValue(Action.NAME, Util.getLabelWithoutMnemonic(nameText));
			putValue(Action.MNEMONIC_KEY, Util.getDisplayedMnemonic(nameText));
			putValue(Action.SMALL_ICON, IconUtil
					.getIcon(IconUtil.ACTION_Delete));
			putValue(Action.SHORT_DESCRIPTION, m_bundle
					.getString("ManageJobDialog.DeleteJobAction.ShortDescription.txt"));
		}

		public void actionPerformed(ActionEvent ae) {
			TreePath[] spaths = m_tree.getSelectionPaths();

			if (spaths == null) {
				MessageUtil.displayMessage(m_frame, m_bundle
						.getString("ManageJobDialog.NoSelection.txt"),
						m_bundle.getString("ManageJobDialog.Title.txt"),
						JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
				return;
			}

			// The confirmation count is the number of selected paths, passed to the format as a
			// string.
			int response = JOptionPane.showConfirmDialog(m_frame,
					m_bundle.messageString(
							"ManageJobDialog.DeleteConfirmation.fmt","" + spaths.length),
							m_bundle.getString("ManageJobDialog.Title.txt"),
							JOptionPane.YES_NO_OPTION);

			if (response != JOptionPane.YES_OPTION)
				return;

			String progressMessage = m_bundle
					.getString("ManageJobDialog.DeleteProgressIndicator.Message.txt");
			final String progressTitle = m_bundle
					.getString("ManageJobDialog.ProgressIndicator.Title.txt");
			ProgressIndicator request = new ProgressIndicator(m_frame,
					progressMessage, progressTitle);
			request.setDelayBeforeProgressCancelDialog(200);

			// Deletion runs through a progress indicator using the selection captured at this
			// moment, not whatever is selected when the runnable executes.
			Runnable doDeletes = new CRunnableDelete(spaths);
			request.execute(doDeletes);
		} /* actionPerformed */
	} /* deleteActionListener */

	/**
	 * Deletes each job node in the captured paths in order. A SchedulerException on one job is
	 * shown, and the loop goes on with the next job, so earlier deletions are not rolled back.
	 */
	private class CRunnableDelete implements Runnable {
		private TreePath[] mc_spaths;

		public CRunnableDelete(TreePath[] spaths) {
			mc_spaths = spaths;
		}

		public void run() {
			for (int i = 0, len = mc_spaths.length; i < len; i++) {
				TreePath path = mc_spaths[i];
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
						.getLastPathComponent();
				Object obj = node.getUserObject();

				// Header and flow nodes in the captured paths are skipped; only job nodes are
				// deleted.
				if (obj instanceof ServerJobInfo) {
					try {
						removeData(node);
					} catch (SchedulerException ex) {
						String message = ex.toString();
						String lmessage = ex.getLocalizedMessage();
						if (lmessage != null && lmessage.length() > 0)
							MessageUtil.displayMessage(m_frame, lmessage,
									m_bundle
											.getString("ManageJobDialog.Title.txt"),
									JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
						else
							MessageUtil.displayMessage(m_frame, message,
									m_bundle
											.getString("ManageJobDialog.Title.txt"),
									JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
					}
				}
			}
		}
	} /* CRunnableDelete */

	/**
	 * Static, so besides its own fields it reaches only the static m_bundle and m_jobNodeList.
	 */
	@SuppressWarnings("unchecked")
	private static class CRunnable implements Runnable {
		ListOfJobs mc_jobs;
		ScheduleManager mc_schmgr;
		DefaultMutableTreeNode mc_top;
		DefaultMutableTreeNode mc_inFlows;
		DefaultMutableTreeNode mc_notInFlow;

		public CRunnable(ListOfJobs jobs, ScheduleManager plugin,
				DefaultMutableTreeNode top, DefaultMutableTreeNode inFlows,
				DefaultMutableTreeNode notInFlow) {
			mc_jobs = jobs;
			mc_schmgr = plugin;
			mc_top = top;
			mc_inFlows = inFlows;
			mc_notInFlow = notInFlow;
		}

		public void run() {
			ServerJobInfo job = null;
			List jobList = mc_jobs.getList();
			int len = jobList.size();
			for (int i = 0; i < len; i++) {
				// Now we start our build...

				job = new ServerJobInfo((DisplayInfo) jobList.get(i), null,
						mc_schmgr.getServerUtilities());

				// The JobNode is registered before errors are evaluated, so even a job whose
				// evaluation throws has a map entry.
				m_jobNodeList.put(job.getId(), new JobNode(mc_schmgr, job
						.getName(), job));
				DefaultMutableTreeNode jobNode = null;
				try {
					job.reevaluateErrors();

					jobNode = new DefaultMutableTreeNode(job);
					List flows = job.getListOfFlows();

					int num = flows.size();
					// A job with flows goes under the in-flows header with one leaf per flow. For
					// example, a job in two flows gets two child leaves, while a job in no flow
					// goes under the other header with no children.
					if (num > 0) {
						mc_inFlows.add(jobNode);
						for (int j = 0; j < num; j++) {
							ServerFlowInfo flow = (ServerFlowInfo) flows.get(j);

							DefaultMutableTreeNode flowNode = new DefaultMutableTreeNode(
									flow);
							// Flow nodes cannot take children, so the tree draws them as leaves.
							flowNode.setAllowsChildren(false);
							jobNode.add(flowNode);
						}
					} else {
						mc_notInFlow.add(jobNode);
					}
				} catch (SchedulerException e) {

					// On the first SchedulerException, an abort node with the error text as its
					// child is put directly under the root, and the build stops. Jobs already
					// added stay in the tree, and later jobs are never added.
					jobNode = new DefaultMutableTreeNode(m_bundle
							.getString("ManageJobDialog.AbortMessage.txt"));
					mc_top.add(jobNode);
					DefaultMutableTreeNode flowNode = new DefaultMutableTreeNode(
							e.getMessage());
					jobNode.add(flowNode);

					return;
				}
			}
		}
	} /* CRunnable */

	/**
	 * Only mouseReleased acts, opening the context menu on a right-button release. The other
	 * callbacks are empty.
	 */
	private class cMouseListener implements MouseListener {

		public void mousePressed(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {

			if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
				int selectedRow = m_tree.getRowForLocation(e.getX(), e.getY());
				// getRowForLocation returns -1 when the click is not on a row. The menu then acts
				// on the current selection, not necessarily on the row under the pointer.
				if (selectedRow != -1) {
					// Refresh the job nodes of the current selection before
					// building the menu.

					TreePath[] paths = m_tree.getSelectionPaths();
					int num = (paths != null ? paths.length : 0);

					for (int i = 0, len = num; i < len; i++) {
						TreePath path = paths[i];
						Object obj = ((DefaultMutableTreeNode) path
								.getLastPathComponent()).getUserObject();
						if (obj instanceof ServerJobInfo) {
							ServerJobInfo info = (ServerJobInfo) obj;
							// Assumes every job in the tree has a map entry, which CRunnable
							// ensures by putting it before creating the node. Clearing m_info
							// before refresh() makes the job's details be fetched again.
							JobNode jobnode = m_jobNodeList.get(info
									.getId());
							info.m_info = null;
							jobnode.refresh();
						}
					}

					// create a popup menu
					JPopupMenu popMenu = _buildPopupMenu(paths);

					popMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}

		/**
		 * With more than one selected path, the menu offers bulk actions built over an array. With
		 * exactly one job node, it offers per-job actions tied to its JobNode, plus Properties. A
		 * single non-job node gives an empty menu.
		 */
		protected JPopupMenu _buildPopupMenu(TreePath[] paths) {
			JPopupMenu popMenu = new ToolTipStrippingJPopupMenu();

			if (paths == null)
				return popMenu;

			int num = paths.length;
			if (num > 1) {

				// Slots for non-job nodes stay null, as in defaultActionListener; the selection
				// listener normally prevents that.
				ServerJobInfo[] elements = new ServerJobInfo[num];
				for (int i = 0, len = num; i < len; i++) {
					TreePath path = paths[i];
					Object obj = ((DefaultMutableTreeNode) path
							.getLastPathComponent()).getUserObject();
					if (obj instanceof ServerJobInfo) {
						ServerJobInfo info = (ServerJobInfo) obj;
						elements[i] = info;
					}
				}

				// Add menu actions
				Action newAction = new SetBatchServerAction(elements,
						m_schmgr);
				popMenu.add(newAction);

				newAction = new SetJobAction(elements, m_schmgr);
				popMenu.add(newAction);

				// Same redeploy filtering as button type 1. Here the warnings appear while the
				// menu is being built, before the user picks any item.
				List<ServerJobInfo> neojoblist = new ArrayList<ServerJobInfo>();
				for (int i = 0, len = elements.length; i < len; i++) {
					ServerJobInfo jobinfo = elements[i];
					if (jobinfo.isRedeployable()) {
						neojoblist.add(jobinfo);
					} else {
						MessageUtil.displayMessage(m_frame, m_bundle
								.messageString(
										"ManageJobDialog.Not.Redeployable.fmt", jobinfo
												.getName()), m_bundle
								.getString("ManageJobDialog.Title.txt"),
								JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
					}
				}
				if (elements.length != neojoblist.size()) {
					elements = neojoblist.toArray(new ServerJobInfo[neojoblist
							.size()]);
				}
				newAction = new DataStepProgramRedeployerAction(elements,
						m_schmgr);
				popMenu.add(newAction);

				// A fresh delete action reads the tree selection only when it is invoked.
				popMenu.add(new deleteActionListener());

			} else {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[0]
						.getLastPathComponent();

				if (node.getUserObject() instanceof ServerJobInfo) {
					ServerJobInfo info = (ServerJobInfo) node.getUserObject();

					JobNode jobnode = m_jobNodeList
							.get(info.getId());

					// Add menu actions
					Action newAction = new SetBatchServerAction(info,
							m_schmgr, jobnode);
					popMenu.add(newAction);

					newAction = new SetJobAction(info, m_schmgr, jobnode);
					popMenu.add(newAction);

					// For a single job, the redeploy item is simply omitted when the job cannot be
					// redeployed, with no warning.
					if (info.isRedeployable()) {
						newAction = new DataStepProgramRedeployerAction(
								info, m_schmgr, jobnode);
						popMenu.add(newAction);
					}

					popMenu.add(new deleteActionListener());

					Action propertiesAction = new PropertyAction(
							jobnode, m_schmgr);
					popMenu.add(propertiesAction);
				}
			}

			return popMenu;

		} // _buildPopupMenu
	} // cMouseListener

	/*
	 * Keeps only job nodes in the selection; header and flow nodes that
	 * were picked are dropped from it.
	 */
	private class cSelectionListener implements TreeSelectionListener {

		/**
		 * Job paths are packed to the front of tpaths in selection order, and the rest of the
		 * slots stay null. For example, a selection of a header, job A and a flow gives a new
		 * selection of job A followed by two null slots.
		 */
		public void valueChanged(TreeSelectionEvent tse) {
			TreePath[] spaths = m_tree.getSelectionPaths();
			TreePath[] tpaths = null;

			if (spaths != null) {
				int index = 0;
				int num = spaths.length;

				tpaths = new TreePath[num];
				for (int i = 0, len = num; i < len; i++) {
					TreePath path = spaths[i];
					Object obj = ((DefaultMutableTreeNode) path
							.getLastPathComponent()).getUserObject();

					if (obj instanceof ServerJobInfo) {
						tpaths[index++] = path;
					}
				}

			} else {
				tpaths = new TreePath[0];
			}

			m_tree.setSelectionPaths(tpaths);
		}
	}

	/**
	 * Flow nodes show an icon chosen by submitted and error state and are drawn disabled. Job
	 * nodes show the job's icon and its batch server name as tooltip. Headers and any other nodes
	 * are drawn disabled.
	 */
	private static class cMyRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		public cMyRenderer() {
			super();
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasfocus) {
			// The superclass call sets the text, colours and default icon first. The branches
			// below then override the icon, enabled state and tooltip.
			super.getTreeCellRendererComponent(tree, value, sel, expanded,
					leaf, row, hasfocus);

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

			if (node.getUserObject() instanceof ServerFlowInfo) {
				ServerFlowInfo flow = (ServerFlowInfo) node
						.getUserObject();
				try {
					setIcon(IconUtil.getIcon(FlowInfo.getIconName(flow
							.isFlowSubmitted(), flow.hasErrors())));
				} catch (RuntimeException ex) {
					setIcon(IconUtil.getIcon(IconUtil.NODE_Flow));
				}
				setEnabled(false);
			} else if (node.getUserObject() instanceof ServerJobInfo) {
				ServerJobInfo job = (ServerJobInfo) node.getUserObject();
				setIcon(job.getIcon());
				String tip = job.getBatchServerName();
				// A null server name becomes an empty tooltip rather than null.
				setToolTipText((tip != null ? tip : ""));

			} else {
				setEnabled(false);
			}
			return this;
		}
	} // cMyRenderer
}
