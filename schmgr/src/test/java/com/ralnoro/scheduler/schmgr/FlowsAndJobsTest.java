/*
 * Exercises the plug-in's flow and job actions through their context menus and the dialogs they
 * open, against a host started once for the class. Each test calls perform on a menu action after
 * queuing, with onDialogs, handlers that fill in and press buttons in those dialogs in turn.
 * Results are checked in the repository through util, stored and job, and in the tree through
 * FlowNode and JobNode children. Tests share the host, so flows and jobs from one test may remain
 * for the others.
 */
package com.ralnoro.scheduler.schmgr;

import static com.ralnoro.scheduler.schmgr.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.console.filter.visuals.FilterTableView;
import com.ralnoro.filter.model.FilterRule;
import com.ralnoro.filter.model.FilterSelector;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.schmgr.visuals.AddItemByFolderPanel;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plug-in's jobs on flows and jobs, each through its menus and dialogs. */
class FlowsAndJobsTest
{
	@BeforeAll
	static void host() throws Exception
	{
		start();
	}

	private static List<AbstractAction> rootMenu()
	{
		return schmgr.getRootNode().getContextMenuActions();
	}

	@Test
	void browseListsAndFiltersFlows() throws Exception
	{
		flow("browse1", null, "b1");
		flow("browse2", null, "b2");
		RootNode root = schmgr.getRootNode();
		// Expanding the root loads its flows; the count is at least 2, not exactly 2, as other
		// tests' flows may be present.
		edt(() -> root.willExpand(null));
		assertTrue(root.getChildCount() >= 2 && !root.isLeaf());
		FilterTableView[] view = new FilterTableView[1];
		edt(() -> view[0] = (FilterTableView) root.getCustomView());
		JTable table = find(view[0], JTable.class).get(0);
		// Filters match on the first column's name.
		String column = table.getColumnName(0);
		// With code 1 and "browse" all browse flows match, 2 rows; with code 0 and "browse1" only
		// one row matches.
		edt(() -> root.setFilter(new FilterSelector("browse", new FilterRule(column, 1, "browse"))));
		assertEquals(2, table.getRowCount());
		edt(() -> root.setFilter(new FilterSelector("browse1", new FilterRule(column, 0, "browse1"))));
		assertEquals(1, table.getRowCount());
		// A flow made after the view exists appears when the filter is set again, giving 3 rows.
		flow("browse3", null, "b3");
		edt(() -> root.setFilter(new FilterSelector("browse", new FilterRule(column, 1, "browse"))));
		assertEquals(3, table.getRowCount());
	}

	@Test
	void newFlowWithItsNewSchedulingServer() throws Exception
	{
		Dialog[] flow = new Dialog[1];
		// The flow dialog is named, then New... opens the server dialog: name, second combo entry,
		// port 7999 in the third field. Only after that dialog's OK is the flow dialog confirmed.
		onDialogs(d -> {
			flow[0] = d;
			find(d, JTextField.class).get(0).setText("nightly");
			click(d, "New...");
		}, d -> {
			List<JTextField> f = find(d, JTextField.class);
			f.get(0).setText("Night Server");
			find(d, JComboBox.class).get(0).setSelectedIndex(1);
			f.get(2).setText("7999");
			click(d, "OK");
			later(flow[0], "OK");
		});
		perform(rootMenu(), "New Flow...");
		SchedulerServerInfo server = scheduler("Night Server");
		// The second combo entry gives class id SCH_IP_Scheduler_ID.
		assertEquals(SchedulerServerInfo.SCH_IP_Scheduler_ID, server.getClassId());
		assertEquals("7999", server.getPort());
		FlowNode node = null;
		for (FlowNode n : schmgr.getRootNode().getListofFlows())
			if (n.getFlowInfo().getName().equals("nightly"))
				node = n;
		// The stored flow points at the server just created.
		assertEquals("Night Server", stored(node.getFlowInfo().getId()).getInfo().getScheduler().getName());
	}

	@Test
	void newFlowNeedsAName() throws Exception
	{
		// Count taken first: OK with no name must raise a message mentioning "name", and Cancel
		// must leave the count unchanged.
		int before = schmgr.getRootNode().getListofFlows().size();
		String[] message = new String[1];
		Dialog[] flow = new Dialog[1];
		onDialogs(d -> {
			flow[0] = d;
			click(d, "OK");
		}, d -> {
			message[0] = find(d, JOptionPane.class).get(0).getMessage().toString();
			click(d, "OK");
			later(flow[0], "Cancel");
		});
		perform(rootMenu(), "New Flow...");
		assertTrue(message[0].contains("name"), message[0]);
		assertEquals(before, schmgr.getRootNode().getListofFlows().size());
	}

	private static String message(Dialog d)
	{
		return find(d, JOptionPane.class).get(0).getMessage().toString();
	}

	private static JobInfo job(String name) throws Exception
	{
		// Finds the job by name among all jobs and flows, then reads it again by id; null when no
		// job has that name.
		for (Object o : util().getAllJobsAndFlows(true))
			if (((JobInfo) o).getName().equals(name))
				return util().getJobInfoFromId(((JobInfo) o).getId());
		return null;
	}

	private static JobNode child(FlowNode node, String name)
	{
		// Matches children by their string form; null when none matches.
		for (int i = 0; i < node.getChildCount(); i++)
			if (node.getChildAt(i).toString().equals(name))
				return (JobNode) node.getChildAt(i);
		return null;
	}

	@Test
	void deployAndRedeployAProgramFile() throws Exception
	{
		// The job's source is load.sh, yet the deployed copy is expected as jobs/load.sas with the
		// same text.
		Path source = Files.writeString(dir.resolve("load.sh"), "echo one");
		onDialogs(d -> {
			find(d, JTextArea.class).get(0).setText(source.toString());
			click(d, "OK");
		}, OK, OK);
		perform(rootMenu(), "Deploy Jobs...");
		Path deployed = dir.resolve("jobs").resolve("load.sas");
		assertEquals("echo one", Files.readString(deployed));
		JobInfo load = job("load");
		assertNotNull(load);

		schmgr.createFlow("deployed", null, util().getFolder("/Shared Data"), new ArrayList<JobInfo>(List.of(load)));
		edt(() -> schmgr.getRootNode().refresh());
		FlowNode node = null;
		for (FlowNode n : schmgr.getRootNode().getListofFlows())
			if (n.getFlowInfo().getName().equals("deployed"))
				node = n;
		// Redeploying copies the job's source file, changed since, over the deployed file it runs.
		Files.writeString(source, "echo two");
		boolean[] failed = new boolean[1];
		// Any dialog opened while redeploying counts as a failure.
		onDialogs(d -> {
			failed[0] = true;
			click(d, "OK");
		});
		perform(child(node, "load").getContextMenuActions(), "Redeploy Jobs");
		assertFalse(failed[0]);
		assertEquals("echo two", Files.readString(deployed));
		// The command line must end with a space and the deployed file's path.
		assertTrue(job("load").getRawCommandLine().endsWith(" " + deployed), job("load").getRawCommandLine());
		assertTrue(util().isValidJobSourceFile(job("load")));
	}

	@Test
	void addAndRemoveJobsAndSetABatchServer() throws Exception
	{
		FlowNode node = flow("jobs", null, "j1");
		String id = node.getFlowInfo().getId();
		JobInfo j2 = util().createDeployedJob("j2", batchServer(), util().getFolder("/Shared Data"), new DisplayInfo(), "echo j2");
		onDialogs(d -> {
			// Moves j2 to the chosen side, with no jobs offered on the other.
			find(d, AddItemByFolderPanel.class).get(0).moveDataToView(new ArrayList<JobInfo>(), List.of(j2));
			click(d, "OK");
		}, OK);
		perform(node.getContextMenuActions(), "Add Jobs...");
		assertEquals(2, stored(id).getJobs().size());
		assertNotNull(child(node, "j2"));
		assertEquals(2, node.getChildCount());

		onDialogs(OK, OK);
		perform(child(node, "j1").getContextMenuActions(), "Remove from Flow");
		// Only j2 remains, shown by the list's string form "[j2]".
		assertEquals("[j2]", stored(id).getJobs().toString());

		// The dialog refuses to set no batch server, then sets the one chosen.
		String[] refused = new String[1];
		Dialog[] set = new Dialog[1];
		// OK with no batch server chosen is refused by a message; the test then picks index 0 and
		// presses OK again, and the third dialog is answered OK.
		onDialogs(d -> {
			set[0] = d;
			click(d, "OK");
		}, d -> {
			refused[0] = message(d);
			click(d, "OK");
			find(set[0], JComboBox.class).get(0).setSelectedIndex(0);
			later(set[0], "OK");
		}, OK);
		perform(child(node, "j2").getContextMenuActions(), "Set Batch Server...");
		assertNotNull(refused[0]);
		assertEquals(batchServer().getName(), job("j2").getBatchServer().getName());
	}

	@Test
	void closingTheDeleteQuestionKeepsTheJobs() throws Exception
	{
		util().createDeployedJob("kept1", batchServer(), util().getFolder("/Shared Data"), new DisplayInfo(), "echo kept1");
		// Selects kept1 in the job tree and presses Delete; the question that opens is closed by
		// its window rather than answered, then the manage dialog is cancelled.
		onDialogs(d -> {
			JTree tree = find(d, JTree.class).get(0);
			Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
			while (nodes.hasMoreElements())
			{
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodes.nextElement();
				if ("kept1".equals(String.valueOf(n.getUserObject())))
					tree.setSelectionPath(new TreePath(n.getPath()));
			}
			click(d, "Delete");
			click(d, "Cancel");
		}, d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		perform(rootMenu(), "Manage Jobs...");
		assertNotNull(job("kept1"));
	}

	@Test
	void removingADeploymentDirectoryTakesEffectOnlyOnOK() throws Exception
	{
		// Add... opens a dialog for the name and then one for the path; the directories dialog's
		// OK is pressed after both.
		Consumer<String> add = name -> onDialogs(d -> {
			click(d, "Add...");
			click(d, "OK");
		}, d -> {
			find(d, JTextField.class).get(0).setText(name);
			click(d, "OK");
		}, d -> {
			find(d, JTextField.class).get(0).setText(dir.resolve(name).toString());
			click(d, "OK");
		});
		// Selects Scratch, presses Remove, then confirms with OK or drops the change with Cancel.
		Consumer<String> removeScratch = button -> onDialogs(d -> {
			JList<?> dirs = find(d, JList.class).get(0);
			for (int i = 0; i < dirs.getModel().getSize(); i++)
				if (dirs.getModel().getElementAt(i).toString().equals("Scratch"))
					dirs.setSelectedIndex(i);
			click(d, "Remove");
			click(d, button);
		});
		add.accept("Scratch");
		perform(rootMenu(), "Deployment Directories...");
		// isUniqueDirectory false means a directory of that name already exists.
		assertFalse(util().isUniqueDirectory("Scratch"));

		// After Cancel, Scratch must still exist even once the dialog is opened again to add
		// Scratch2.
		removeScratch.accept("Cancel");
		perform(rootMenu(), "Deployment Directories...");
		add.accept("Scratch2");
		perform(rootMenu(), "Deployment Directories...");
		assertFalse(util().isUniqueDirectory("Scratch"));

		removeScratch.accept("OK");
		perform(rootMenu(), "Deployment Directories...");
		// After OK, Scratch is gone while Scratch2 stays.
		assertTrue(util().isUniqueDirectory("Scratch"));
		assertFalse(util().isUniqueDirectory("Scratch2"));
	}

	@Test
	void scheduleRescheduleUnscheduleAndDelete() throws Exception
	{
		TableModel list = schmgr.getRootNode().getListViewData();
		FlowNode node = flow("life", "In-Process Scheduling Server", "l1", "l2");
		String id = node.getFlowInfo().getId();
		onDialogs(OK, OK);
		perform(node.getContextMenuActions(), "Schedule Flow");
		assertTrue(stored(id).isFlowSubmitted());
		// The list's "Scheduled by" column, as the repository holds it.
		int row = schmgr.getRootNode().getListofFlows().indexOf(node);
		// Column 5 is the flow's "Scheduled by" value, set once the flow is scheduled.
		assertNotNull(list.getValueAt(row, 5));

		String[] result = new String[1];
		onDialogs(d -> {
			result[0] = message(d);
			click(d, "OK");
		});
		perform(rootMenu(), "Reschedule All Flows");
		// Only the text before "Failed:" is searched, so "life" must be listed as rescheduled, on
		// an indented line.
		assertTrue(result[0].substring(0, result[0].indexOf("Failed:")).contains("\n   life"), result[0]);

		onDialogs(OK, OK, OK);
		perform(node.getContextMenuActions(), "Unschedule Flow");
		assertFalse(stored(id).isFlowSubmitted());
		assertNull(stored(id).getInfo().getScheduledUser());
		// Unscheduling clears the scheduled user in the repository and in column 5.
		assertNull(list.getValueAt(row, 5));

		onDialogs(OK, OK, OK);
		perform(node.getContextMenuActions(), "Delete");
		// A deleted flow is gone from both the repository and the tree.
		assertNull(stored(id));
		assertNull(node(id));
	}

	@Test
	void importAFlowAndValidateCommandLines() throws Exception
	{
		util().createDeployedJob("imp1", batchServer(), util().getFolder("/Shared Data"), new DisplayInfo(), "echo imp1");
		// The CSV holds a flow row named imported and a job row naming imp1.
		Path csv = Files.writeString(dir.resolve("imported.csv"), "\"Flow\",\"imported\",\"OS\",\"\"\n\"Job\",\"imp1\",\"job\",\"\"\n");
		onDialogs(d -> {
			find(d, JTextField.class).get(0).setText(csv.toString());
			click(d, "OK");
		}, OK);
		perform(rootMenu(), "Import Flow...");
		FlowNode imported = null;
		int shown = 0;
		for (FlowNode n : schmgr.getRootNode().getListofFlows())
			if (n.getFlowInfo().getName().equals("imported"))
			{
				imported = n;
				shown++;
			}
		// Exactly one flow named imported must be shown after the import.
		assertEquals(1, shown);
		assertEquals("[imp1]", stored(imported.getFlowInfo().getId()).getJobs().toString());

		String[] result = new String[1];
		onDialogs(d -> {
			result[0] = message(d);
			click(d, "OK");
		});
		perform(rootMenu(), "Validate Command Lines");
		// The summary counts every deployed job and must report 0 with a fault.
		assertTrue(result[0].startsWith(util().getDeployedJobs(null).size() + " jobs checked, 0 with a fault."), result[0]);
	}
}
