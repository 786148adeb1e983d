/*
 * Shows a dialog that lists the deployment directories of one application server at a time, chosen
 * in a combo box, and lets the user add and remove entries. Edits go straight into the selected
 * server's directory list. Three local records track them: names added here, directories removed
 * with their server, and servers touched. On OK, the removed directories are deleted through
 * ServerUtilities first, and any refused delete is put back in its server's list. Each touched
 * server's directories are then written.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.SASAppServer;
import com.ralnoro.scheduler.server.ServerUtilities;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Edits the deployment directories of the application servers: a directory has a name, unique
 * in the repository, and a path on the server. A directory still used by deployed jobs is not
 * removed. OK stores the directories of every server changed.
 */
public class DeploymentDirectoriesAction extends SchedulerAction
{
	private static final long serialVersionUID = 1L;

	public DeploymentDirectoriesAction(ScheduleManager schmgr)
	{
		super(schmgr, "DeploymentDirectoriesAction", null);
	}

	public void actionPerformed(ActionEvent e)
	{
		ServerUtilities util = m_schmgr.getServerUtilities();
		try
		{
			List<?> servers = util.getAppServersWithDeployedDirectories();
			// With a null or empty server list, only an information message is shown and no dialog
			// opens.
			if (servers == null || servers.isEmpty())
			{
				MessageUtil.displayMessage(m_schmgr.getMainFrame(), m_bundle.getString("DeploymentDirectoriesAction.NoServers.txt"),
					getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Items are cast to SASAppServer wherever the selection is read, so every listed
			// server must be one.
			JComboBox<Object> serverBox = new JComboBox<Object>(servers.toArray());
			DefaultListModel<DirectoryInfo> dirs = new DefaultListModel<DirectoryInfo>();
			JList<DirectoryInfo> dirList = new JList<DirectoryInfo>(dirs);
			// changed holds each touched server once, in first-touch order. added holds trimmed
			// names created here. removed maps each directory taken out to the server that held
			// it, in removal order.
			List<SASAppServer> changed = new ArrayList<SASAppServer>();
			List<String> added = new ArrayList<String>();
			Map<DirectoryInfo, SASAppServer> removed = new LinkedHashMap<DirectoryInfo, SASAppServer>();
			// show rebuilds the visible list from the selected server's live directory list, so it
			// runs after every switch and every edit.
			Runnable show = () -> {
				dirs.clear();
				for (DirectoryInfo dir : ((SASAppServer) serverBox.getSelectedItem()).getDirectories())
					dirs.addElement(dir);
			};
			serverBox.addActionListener(ev -> show.run());
			show.run();
			JButton add = new JButton(m_bundle.getString("DeploymentDirectoriesAction.Add.txt"));
			add.addActionListener(ev -> {
				String name = JOptionPane.showInputDialog(add, m_bundle.getString("DeploymentDirectoriesAction.DirName.txt"));
				// A cancelled prompt, which returns null, or a blank name stops without a message.
				if (name == null || name.trim().length() == 0)
					return;
				String trimmed = name.trim();
				// A name is refused if it was added in this dialog. It is also refused when
				// isUniqueDirectory returns false, unless a directory removed in this dialog has
				// that name. For example, removing directory A and then adding a new A is allowed,
				// because the old A is deleted on OK.
				if (added.contains(trimmed) || (!util.isUniqueDirectory(trimmed)
					&& !removed.keySet().stream().anyMatch(d -> trimmed.equals(d.getName()))))
				{
					// The message shows the name as typed, before trimming.
					MessageUtil.displayMessage(add, m_bundle.messageString("DeploymentDirectoriesAction.NotUnique.fmt", name),
						getTitle(), JOptionPane.ERROR_MESSAGE);
					return;
				}
				String path = JOptionPane.showInputDialog(add, m_bundle.getString("DeploymentDirectoriesAction.Path.txt"));
				if (path == null || path.trim().length() == 0)
					return;
				SASAppServer server = (SASAppServer) serverBox.getSelectedItem();
				// The new directory goes into the server's own list, so it shows at once and is
				// written on OK.
				server.getDirectories().add(new DirectoryInfo(name.trim(), path.trim()));
				added.add(trimmed);
				if (!changed.contains(server))
					changed.add(server);
				show.run();
			});
			JButton remove = new JButton(m_bundle.getString("DeploymentDirectoriesAction.Remove.txt"));
			remove.addActionListener(ev -> {
				DirectoryInfo dir = dirList.getSelectedValue();
				if (dir == null)
					return;
				// Directories added in this dialog skip okayToDeleteDirectory; any other must pass
				// it before it is taken out.
				if (!added.contains(dir.getName()) && !util.okayToDeleteDirectory(dir))
				{
					MessageUtil.displayMessage(remove, m_bundle.messageString("DeploymentDirectoriesAction.InUse.fmt", dir.getName()),
						getTitle(), JOptionPane.ERROR_MESSAGE);
					return;
				}
				SASAppServer server = (SASAppServer) serverBox.getSelectedItem();
				server.getDirectories().remove(dir);
				// A directory added in this dialog is not in the repository yet.
				if (!added.remove(dir.getName()))
					removed.put(dir, server);
				// The server stays in changed even when a new directory is taken back out, so its
				// list is still written on OK.
				if (!changed.contains(server))
					changed.add(server);
				show.run();
			});
			StandardPanel panel = new StandardPanel();
			panel.setLayout(new BorderLayout(5, 5));
			panel.add(serverBox, BorderLayout.NORTH);
			panel.add(new JScrollPane(dirList), BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			buttons.add(add);
			buttons.add(remove);
			panel.add(buttons, BorderLayout.SOUTH);
			StandardDialog dialog = new StandardDialog(m_schmgr.getMainFrame(), getTitle(), true);
			dialog.setMainPanel(panel);
			dialog.makeVisible();
			// Any return value other than OK ends here without deleting or writing anything.
			if (dialog.getReturnValue() != StandardDialog.OK)
				return;
			// Deletes run before the updates. A refused directory goes back into its server's
			// list, and that server is already in changed, so the update below writes it again.
			for (Map.Entry<DirectoryInfo, SASAppServer> dir : removed.entrySet())
			{
				if (!util.deleteDirectory(dir.getKey()))
				{
					dir.getValue().getDirectories().add(dir.getKey());
					MessageUtil.displayMessage(m_schmgr.getMainFrame(), m_bundle.messageString("DeploymentDirectoriesAction.InUse.fmt", dir.getKey().getName()),
						getTitle(), JOptionPane.ERROR_MESSAGE);
				}
			}
			// Each touched server is written once, with its whole current list.
			for (SASAppServer server : changed)
				util.updateSASAppServerDirectories(server);
		}
		catch (Exception ex)
		{
			// A failure while listing servers, deleting or updating is shown as an error, and
			// steps already done are not undone here.
			MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
