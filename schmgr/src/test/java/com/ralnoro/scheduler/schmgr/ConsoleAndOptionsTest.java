package com.ralnoro.scheduler.schmgr;

import static com.ralnoro.scheduler.schmgr.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.scheduler.schmgr.visuals.FlowHistoriesPanel;
import com.ralnoro.scheduler.schmgr.visuals.ScheduledFlowsPanel;
import com.ralnoro.scheduler.schmgr.visuals.SchedulerConsolePanel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import com.ralnoro.filter.model.FilterRule;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.filter.model.FilterSelector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 11: the options and the filters. */
class ConsoleAndOptionsTest
{
	@BeforeAll
	static void host() throws Exception
	{
		start();
	}

	private static void perform(java.util.List<AbstractAction> actions, String name) throws Exception
	{
		for (AbstractAction a : actions)
			if (name.equals(a.getValue(AbstractAction.NAME)))
			{
				edt(() -> a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, name)));
				return;
			}
		throw new AssertionError("no action " + name);
	}

	@Test
	void optionsSavedAreReadBackFromTheOptionsFile() throws Exception
	{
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
		assertEquals(daily.generateDefinition(), new UserOptions().getFlowFilter("Daily").generateDefinition());
		FilterSelector all = new FilterSelector(UserOptions.getAllFlowsRule().toString(), new FilterRule("Name", 1, "x"));
		assertFalse(options.writeFilter(all, UserOptions.FlowFilters));
		assertTrue(options.removeFilter(daily, UserOptions.FlowFilters));
		assertFalse(new UserOptions().getFlowFilters().toString().contains("Daily"));
	}
}
