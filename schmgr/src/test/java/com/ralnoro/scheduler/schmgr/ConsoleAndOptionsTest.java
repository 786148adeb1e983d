/*
 * Drives the scheduler console, the options dialog and saved flow filters against a host and
 * engine started once for the class. The console test schedules a flow, opens the console,
 * triggers the flow from the list's right-click menu, then checks its histories and standard
 * output. The options and filter tests write through the live options and read back through a
 * fresh UserOptions, so they prove what reached the options file. await polls a condition and menu
 * chooses items from popup menus.
 */
package com.ralnoro.scheduler.schmgr;

import static com.ralnoro.scheduler.schmgr.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.scheduler.schmgr.visuals.FlowHistoriesPanel;
import com.ralnoro.scheduler.schmgr.visuals.ScheduledFlowsPanel;
import com.ralnoro.scheduler.schmgr.visuals.SchedulerConsolePanel;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.ralnoro.filter.model.FilterRule;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.filter.model.FilterSelector;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The scheduler console over a PIP engine started here, the options and the filters. */
class ConsoleAndOptionsTest
{
	@BeforeAll
	static void host() throws Exception
	{
		start();
		startEngine();
	}

	/**
	 * Tries every 100 ms for up to 150 tries, about 15 seconds, then asserts once more, so a
	 * condition never met fails the test.
	 */
	private static void await(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	/** Selects the row and chooses the item of the menu the list shows on a right click. */
	private static void menu(JList<?> list, int row, String item) throws Exception
	{
		// Selects the row, then delivers a synthetic right-button release, with its popup-trigger
		// flag set, to every mouse listener of the list. The popup is searched in a second edt
		// call, after this one has run.
		edt(() -> {
			list.setSelectedIndex(row);
			for (java.awt.event.MouseListener l : list.getMouseListeners())
				l.mouseReleased(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK | InputEvent.BUTTON3_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		edt(() -> {
			for (Window w : Window.getWindows())
				for (JMenuItem m : find(w, JMenuItem.class))
					if (m.isShowing() && item.equals(m.getText().replace("&", "")))
					{
						// Clears the menu selection path, which closes the open popup before the
						// item's action runs.
						javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
						m.doClick(0);
						return;
					}
			// Reached only when no showing menu item in any window has that text.
			throw new AssertionError("no menu item " + item);
		});
	}

	@Test
	void consoleListsTriggersAndShowsHistoryAndOutput() throws Exception
	{
		FlowNode node = flow("console", "Clustered In-Process Scheduling Server", "c1");
		onDialogs(OK, OK);
		perform(node.getContextMenuActions(), "Schedule Flow");
		assertTrue(stored(node.getFlowInfo().getId()).isFlowSubmitted());

		// The console opens with a server chosen (the only one it offers here) and lists its flows.
		onDialogs(OK, OK);
		perform(schmgr.getRootNode().getContextMenuActions(), "Scheduler Console...");
		// Takes the panel from the showing windows; if several match, the last one found wins.
		SchedulerConsolePanel[] panel = new SchedulerConsolePanel[1];
		for (Window w : Window.getWindows())
			if (w.isShowing() && !find(w, SchedulerConsolePanel.class).isEmpty())
				panel[0] = find(w, SchedulerConsolePanel.class).get(0);
		@SuppressWarnings("unchecked")
		JList<Object> flows = find(find(panel[0], ScheduledFlowsPanel.class).get(0), JList.class).get(0);
		// Waits until the list has loaded and its first entry is the flow named "console".
		await(() -> flows.getModel().getSize() > 0 && flows.getModel().getElementAt(0).toString().contains("console"));

		@SuppressWarnings("unchecked")
		JList<Object> histories = find(find(panel[0], FlowHistoriesPanel.class).get(0), JList.class).get(0);
		edt(() -> flows.setSelectedIndex(0));
		// Histories are counted after selecting the flow, so the later comparison sees only runs
		// added since.
		int before = histories.getModel().getSize();
		String flowId = ((ScheduledFlowInfo) flows.getModel().getElementAt(0)).getScheduleIdDataBinding();
		// Scheduling ran the flow once; it is triggered again once that run has ended.
		await(() -> engineRuns(flowId) > 0);
		int runs = engineRuns(flowId);
		menu(flows, 0, "Trigger");
		await(() -> engineRuns(flowId) > runs);
		// Choosing the flow again reads its histories anew.
		edt(() -> {
			flows.clearSelection();
			flows.setSelectedIndex(0);
		});
		assertTrue(histories.getModel().getSize() > before);
		String run = histories.getModel().getElementAt(0).toString();
		// Expects an entry like digits, " to ", digits, then ", completed".
		assertTrue(run.matches(".*\\d.* to .*\\d.*, completed"), run);

		// The engine reads the jobs' output apart from their ends, some seconds later: look again till it is there.
		String[] output = new String[1];
		// Up to 10 tries; the sleep after try i is i * 200 ms, so 0, 200, up to 1800 ms, about 9
		// seconds in all.
		for (int i = 0; i < 10 && (output[0] == null || !output[0].contains("c1")); i++)
		{
			output[0] = null;
			onDialogs(d -> {
				// The first dialog takes the engine's job id for c1; the second shows the output
				// in a text area, which is kept.
				find(d, JTextField.class).get(0).setText(engineJobId("c1"));
				click(d, "OK");
			}, d -> {
				output[0] = find(d, JTextArea.class).get(0).getText();
				click(d, "OK");
			});
			menu(histories, 0, "Standard output...");
			// Waits until the second dialog has been read.
			await(() -> output[0] != null);
			Thread.sleep(i * 200);
		}
		assertTrue(output[0].contains("c1"), output[0]);
	}

	@Test
	void optionsSavedAreReadBackFromTheOptionsFile() throws Exception
	{
		// Reads the current value and clicks the first check box once, so a true option must read
		// back false from a new UserOptions, and the reverse.
		boolean reschedule = schmgr.getUserOptions().isAutoRescheduleFlow();
		onDialogs(d -> {
			find(d, JCheckBox.class).get(0).doClick(0);
			click(d, "OK");
		});
		perform(schmgr.getRootNode().getContextMenuActions(), "Options...");
		assertEquals(!reschedule, new UserOptions().isAutoRescheduleFlow());
	}

	@Test
	void namedFiltersAreSavedButAReservedNameIsRefused() throws Exception
	{
		UserOptions options = schmgr.getUserOptions();
		FilterSelector daily = new FilterSelector("Daily", new FilterRule("Name", 1, "d"));
		assertTrue(options.writeFilter(daily, UserOptions.FlowFilters));
		// The stored definition is compared with the written one through a fresh UserOptions.
		assertEquals(daily.generateDefinition(), new UserOptions().getFlowFilter("Daily").generateDefinition());
		FilterSelector all = new FilterSelector(UserOptions.getAllFlowsRule().toString(), new FilterRule("Name", 1, "x"));
		// A filter named as the all-flows rule is refused.
		assertFalse(options.writeFilter(all, UserOptions.FlowFilters));
		assertTrue(options.removeFilter(daily, UserOptions.FlowFilters));
		assertFalse(new UserOptions().getFlowFilters().toString().contains("Daily"));
	}

	/**
	 * Reads from a new UserOptions on each call, so the names reflect what was stored.
	 */
	private static List<String> filterNames()
	{
		List<String> names = new ArrayList<String>();
		for (FilterSelector filter : new UserOptions().getFlowFilters())
			names.add(filter.toString());
		return names;
	}

	@Test
	void aFilterWhoseNameIsPartOfAnotherIsListedAndRemovedAlone() throws Exception
	{
		UserOptions options = schmgr.getUserOptions();
		FilterSelector nightlyReport = new FilterSelector("NightlyReport", new FilterRule("Name", 1, "r"));
		// "Nightly" is a prefix of "NightlyReport"; removing it must leave the longer name listed.
		FilterSelector nightly = new FilterSelector("Nightly", new FilterRule("Name", 1, "n"));
		assertTrue(options.writeFilter(nightlyReport, UserOptions.FlowFilters));
		assertTrue(options.writeFilter(nightly, UserOptions.FlowFilters));
		assertTrue(filterNames().contains("Nightly"));
		assertTrue(options.removeFilter(nightly, UserOptions.FlowFilters));
		assertTrue(filterNames().contains("NightlyReport"));
		assertFalse(filterNames().contains("Nightly"));
	}
}
