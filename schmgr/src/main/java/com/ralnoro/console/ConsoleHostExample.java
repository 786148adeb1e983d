/*
 * The stand-in console host's start: the shortest program that does the host's part for the
 * scheduling plug-in. It signs on to the example repository (the metadata stand-in's file, named
 * by the first argument or the system property metadata.repository.file; by default a copy of
 * stubs/example/repository.xml, which is left as it is) as the user running it, creates the plug-in and shows its root
 * node in a window: the tree, the selected node's view (its own view or its list view), the
 * node's menu on a right click, the root's tool bar with the plug-in's About box, and the status
 * line.
 */
package com.ralnoro.console;

import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginListener;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.scheduler.schmgr.AboutScheduler;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.workspace.plugins.AboutInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * All state lives in locals of main that the listeners capture; showView is the only shared
 * helper.
 */
public class ConsoleHostExample
{
	public static void main(String[] args) throws Exception
	{
		String repository = args.length > 0 ? args[0] : System.getProperty(MdFactoryImpl.REPOSITORY_PROPERTY);
		if (repository == null)
		{
			// createTempFile makes an empty file, so the copy must replace it. Without
			// REPLACE_EXISTING, Files.copy would throw FileAlreadyExistsException.
			Path copy = Files.createTempFile("repository", ".xml");
			Files.copy(Paths.get("stubs/example/repository.xml"), copy, StandardCopyOption.REPLACE_EXISTING);
			repository = copy.toString();
		}
		// The chosen path is always written back under REPOSITORY_PROPERTY, whichever source it
		// came from, so later readers of the property see it.
		System.setProperty(MdFactoryImpl.REPOSITORY_PROPERTY, repository);
		String user = System.getProperty("user.name");
		// The host and port are fixed and the password is empty. The user is the operating system
		// account name.
		OMIServer server = new OMIServer("localhost", "8561", user, "");
		SessionContext session = new SessionContext(new UserContext(server, user));
		// invokeAndWait builds the whole window on the event dispatch thread, and main returns
		// only after that, including sign-on, has finished. An exception thrown inside comes back
		// wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("Console");
			Console console = new Console(frame);
			ScheduleManager plugin = new ScheduleManager(console);
			AbstractNode root = plugin.getRootNode();
			// With asksAllowsChildren set to true, the tree uses getAllowsChildren to decide
			// leaves. A node whose children are read lazily, such as FlowNode, therefore shows as
			// expandable before they load.
			DefaultTreeModel model = new DefaultTreeModel(root, true);
			JTree tree = new JTree(model);
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), null);
			split.setDividerLocation(250);
			// The update is queued onto the event dispatch thread, whichever thread fires the
			// change. The change type and children list are ignored: the node's whole subtree is
			// reloaded, and the right pane is rebuilt only when that node is the one selected.
			plugin.addPluginListener((PluginListener) (type, node, children) -> SwingUtilities.invokeLater(() -> {
				model.nodeStructureChanged((AbstractNode) node);
				if (tree.getLastSelectedPathComponent() == node)
					showView(split, (AbstractNode) node);
			}));
			tree.setCellRenderer(new DefaultTreeCellRenderer()
			{
				private static final long serialVersionUID = 1L;

				public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean exp,
					boolean leaf, int row, boolean focus)
				{
					super.getTreeCellRendererComponent(t, value, sel, exp, leaf, row, focus);
					// Without a 16-pixel icon, the node keeps the renderer's default leaf or
					// folder icon.
					if (value instanceof NodeInterface && ((NodeInterface) value).getIcon(16) != null)
						setIcon(((NodeInterface) value).getIcon(16));
					return this;
				}
			});
			tree.addTreeWillExpandListener(new TreeWillExpandListener()
			{
				// A node may veto expansion by throwing ExpandVetoException from willExpand, which
				// stops the expansion. Collapse is reported to the node before it happens, and
				// treeCollapsed does nothing.
				public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException
				{
					((NodeInterface) e.getPath().getLastPathComponent()).willExpand(e);
				}

				public void treeWillCollapse(TreeExpansionEvent e)
				{
					((NodeInterface) e.getPath().getLastPathComponent()).collapsed(e);
				}
			});
			tree.addTreeExpansionListener(new javax.swing.event.TreeExpansionListener()
			{
				public void treeExpanded(TreeExpansionEvent e)
				{
					((NodeInterface) e.getPath().getLastPathComponent()).expanded(e);
				}

				public void treeCollapsed(TreeExpansionEvent e)
				{
				}
			});
			// A null lead path means the selection was cleared, and the right pane keeps its last
			// view.
			tree.addTreeSelectionListener(e -> {
				if (e.getNewLeadSelectionPath() != null)
					showView(split, (AbstractNode) e.getNewLeadSelectionPath().getLastPathComponent());
			});
			tree.addMouseListener(new MouseAdapter()
			{
				public void mouseReleased(MouseEvent e)
				{
					TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					// Only right clicks on a row open the menu; clicks on empty space are ignored.
					if (path == null || !SwingUtilities.isRightMouseButton(e))
						return;
					// Selecting the row first also shows its view through the selection listener,
					// so the menu acts on the node on screen.
					tree.setSelectionPath(path);
					JPopupMenu menu = new JPopupMenu();
					// The menu is built anew on each click from the node's current actions.
					for (AbstractAction action : ((NodeInterface) path.getLastPathComponent()).getContextMenuActions())
						menu.add(action);
					menu.show(tree, e.getX(), e.getY());
				}
			});
			JToolBar toolBar = new JToolBar();
			frame.getContentPane().add(toolBar, BorderLayout.NORTH);
			frame.getContentPane().add(split, BorderLayout.CENTER);
			frame.getContentPane().add(console.getStatusLine(), BorderLayout.SOUTH);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(new Dimension(1000, 650));
			frame.setVisible(true);
			try
			{
				// The lambda cannot throw checked exceptions, so a failed sign-on ends the window
				// setup with an unchecked one. The frame is already showing, but its tool bar
				// stays empty.
				console.signOn(session, server.getFoundationRepository());
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
			// setHideActionText(false) keeps the action names visible. A tool bar button made from
			// an action that has an icon hides its text otherwise.
			for (AbstractAction action : root.getToolBarActions())
				toolBar.add(action).setHideActionText(false);
			toolBar.add(new AbstractAction("About")
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e)
				{
					AboutInterface about = new AboutScheduler();
					StringBuilder text = new StringBuilder(about.getFormalName() + " " + about.getVersion() + "\n"
						+ about.getDescription() + "\n" + about.getCopyright());
					for (Object line : about.getAdditionalInfo())
						text.append('\n').append(line);
					JOptionPane.showMessageDialog(frame, text, "About", JOptionPane.INFORMATION_MESSAGE, about.getImage());
				}
			});
		});
	}

	/** Shows the node's own view, or its list view in a table, beside the tree. */
	private static void showView(JSplitPane split, AbstractNode node)
	{
		// Setting a new right component can move the divider, so its location is saved and put
		// back.
		int divider = split.getDividerLocation();
		Object view = node.getCustomView();
		// A custom view that is not a Component is ignored and the list view is used instead. With
		// neither, the right pane is emptied.
		if (view instanceof Component)
			split.setRightComponent((Component) view);
		else
			split.setRightComponent(node.getListViewData() == null ? null : new JScrollPane(new JTable(node.getListViewData())));
		split.setDividerLocation(divider);
	}
}
