package com.ralnoro.scheduler.schmgr;

import com.ralnoro.console.Console;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.server.ServerUtilities;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.user.UserContext;

import com.ralnoro.scheduler.api.servers.ip.PIPClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.PIPScheduler;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.JMSExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.CommandLineJobServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

import org.apache.activemq.broker.BrokerService;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The host example's part, for the tests: a copy of the example repository whose directories lie
 * in a temporary directory, the console, the plug-in signed on to it; and the means to fill and
 * confirm the modal dialogs the plug-in shows.
 */
final class Host
{
	static final String CLUSTER = "SchmgrTest";
	static Path dir;
	static int port;
	private static FlowManager m_engine;
	static Console console;
	static ScheduleManager schmgr;
	private static volatile int m_generation;
	private static final Set<Window> m_seen = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());

	static synchronized void start() throws Exception
	{
		if (schmgr != null)
			return;
		dir = Files.createTempDirectory("schmgr");
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = socket.getLocalPort();
		}
		// The clustered server's engine settings name a JGroups TCP stack on loopback, from a free port;
		// each client and engine member takes two ports. Its failure detection listens on loopback too.
		Path repo = Files.writeString(dir.resolve("repository.xml"),
			Files.readString(Path.of("../stubs/example/repository.xml")).replace("/tmp/backend", dir.toString())
				.replace("7800", String.valueOf(port)).replace("port_range=11", "port_range=30")
				.replace(":FD_SOCK:", ":FD_SOCK(bind_addr=127.0.0.1):").replace("=PIPScheduler", "=" + CLUSTER));
		Files.createDirectories(dir.resolve("jobs"));
		System.setProperty(MdFactoryImpl.REPOSITORY_PROPERTY, repo.toString());
		System.setProperty("user.home", dir.toString());
		System.setProperty("jgroups.bind_addr", "127.0.0.1");
		OMIServer server = new OMIServer("localhost", "8561", "tester", "secret");
		SessionContext session = new SessionContext(new UserContext(server, "tester"));
		edt(() -> {
			console = new Console(new JFrame("Console"));
			schmgr = new ScheduleManager(console);
			schmgr.getUserOptions().setImportActivated(true);
			schmgr.getUserOptions().setValidateCmdlineActivated(true);
			schmgr.getUserOptions().setConsoleActivated(true);
			console.signOn(session, server.getFoundationRepository());
		});
	}

	/**
	 * Starts the engine of the clustered scheduling server: a message broker on loopback, a master
	 * engine in the JGroups cluster of the repository copy's CommonProperties, and a job server.
	 */
	static synchronized void startEngine() throws Exception
	{
		if (m_engine != null)
			return;
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// The broker stays up while the job server's own exit hook signs off from it.
		broker.setUseShutdownHook(false);
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		String settings = Files.readString(dir.resolve("repository.xml"));
		int at = settings.indexOf("PIP.JGroupsConfigString=") + "PIP.JGroupsConfigString=".length();
		Properties engine = new Properties();
		engine.setProperty("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		engine.setProperty("java.naming.provider.url", broker.getTransportConnectors().get(0).getPublishableConnectString());
		engine.setProperty("PIP.PersistenceAreaRoot", dir.resolve("engine").toString());
		engine.setProperty("PIP.JobPollFrequency", "200");
		engine.setProperty("PIP.JMSReceiveTimeout", "1000");
		engine.store(Files.newBufferedWriter(dir.resolve("engine.properties")), null);
		Files.writeString(dir.resolve("worker.properties"), "JobServerID=worker\nBaseWaitTimeMS=100\n");
		ClientLogger log = FlowManager.getDefaultLogger();
		m_engine = FlowManager.createFlowManager(new JMSExecutionProvider(log, engine, new PIPClusterSupport(CLUSTER,
			settings.substring(at, settings.indexOf("&#10;", at)), 5000, true, engine, log), null, null, null, null), log);
		CommandLineJobServer.main(new String[] { dir.resolve("worker.properties").toString(), dir.resolve("engine.properties").toString() });
		for (int i = 0; i < 100 && !m_engine.getExecutionProvider().isMaster(); i++)
			Thread.sleep(100);
		// The plug-in's client of the clustered server joins the cluster on a thread of its own.
		SchedulerServerInfo pip = scheduler("Clustered In-Process Scheduling Server");
		util().getSchedulingServer(pip);
		for (int i = 0; i < 100 && PIPScheduler.getCachedSession(pip) == null; i++)
			Thread.sleep(100);
	}

	/** The number of finished runs of the flow, as the engine itself counts them. */
	static int engineRuns(String flowId)
	{
		return m_engine.createSession("tester", "secret").getFlowHistory(new String[] { flowId }, 100).length;
	}

	/** The engine's id of the job of that name in the flow it holds: the id its output goes by. */
	static String engineJobId(String job)
	{
		for (TopLevelFlow flow : m_engine.getAllFlows())
			for (Object item : flow.getSubItems())
				if (item instanceof Job && job.equals(((Job) item).getName()))
					return ((Job) item).getUniqueID();
		return null;
	}

	interface Work
	{
		void run() throws Exception;
	}

	/** Runs the work on the event thread, as a menu choice does, and waits for it. */
	static void edt(Work work) throws Exception
	{
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				work.run();
			}
			catch (Exception ex)
			{
				failure[0] = ex;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	/** Chooses the action of that name, as its menu item does. */
	static void perform(List<AbstractAction> actions, String name) throws Exception
	{
		for (AbstractAction a : actions)
			if (name.equals(a.getValue(AbstractAction.NAME)))
			{
				edt(() -> a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, name)));
				return;
			}
		throw new AssertionError("no action " + name);
	}

	/**
	 * Hands each modal dialog that shows next, in turn, to the next handler, on the event thread;
	 * a handler that opens another modal dialog returns only when that one closes, so none waits.
	 * The handlers left over when the next call comes are dropped, so trailing ones may confirm
	 * dialogs that show only sometimes.
	 */
	@SafeVarargs
	static void onDialogs(Consumer<Dialog>... handlers)
	{
		int generation = ++m_generation;
		Thread t = new Thread(() -> {
			for (Consumer<Dialog> handler : handlers)
			{
				Dialog d = next(generation);
				if (d == null)
					return;
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException ex)
				{
					return;
				}
				SwingUtilities.invokeLater(() -> handler.accept(d));
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static Dialog next(int generation)
	{
		for (int i = 0; i < 1200; i++)
		{
			if (generation != m_generation)
				return null;
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && m_seen.add(w))
					return (Dialog) w;
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException ex)
			{
				break;
			}
		}
		StringBuilder open = new StringBuilder("no dialog showed; open:");
		for (Window w : Window.getWindows())
			if (w.isShowing())
				open.append(' ').append(w instanceof Dialog ? ((Dialog) w).getTitle() + ((Dialog) w).isModal() + m_seen.contains(w) : w.getName());
		throw new IllegalStateException(open.toString());
	}

	/** The components of the type in the container, in layout order. */
	static <T> List<T> find(Container c, Class<T> type)
	{
		List<T> list = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				list.add(type.cast(child));
			if (child instanceof Container)
				list.addAll(find((Container) child, type));
		}
		return list;
	}

	/** Presses the button with the text. */
	static void click(Container c, String text)
	{
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()) && b.isVisible())
			{
				b.doClick(0);
				return;
			}
		throw new IllegalStateException("no button " + text);
	}

	static final Consumer<Dialog> OK = d -> click(d, "OK");

	/** Presses the button later, on a dialog that opened the one now handled. */
	static void later(Container c, String text)
	{
		SwingUtilities.invokeLater(() -> click(c, text));
	}

	static ServerUtilities util()
	{
		return schmgr.getServerUtilities();
	}

	static SchedulerServerInfo scheduler(String name)
	{
		for (SchedulerServerInfo s : schmgr.getSchedulerServers(SchedulerServerInfo.ANY_SCHEDULE_SERVER))
			if (s.getName().equals(name))
				return s;
		throw new IllegalStateException("no scheduling server " + name);
	}

	static BatchServerInfo batchServer() throws Exception
	{
		return util().getBatchServers(0, -1).get(0);
	}

	/** A flow of new jobs, each a script echoing its name, made in the repository; with its node. */
	static FlowNode flow(String name, String server, String... jobs) throws Exception
	{
		List<DisplayInfo> list = new ArrayList<DisplayInfo>();
		for (String job : jobs)
			list.add(util().createDeployedJob(job, batchServer(), util().getFolder("/Shared Data"), new DisplayInfo(),
				Files.writeString(dir.resolve(job + ".sh"), "echo " + job + "\n").toString()));
		FlowInfo flow = schmgr.createFlow(name, server == null ? null : scheduler(server), util().getFolder("/Shared Data"), new ArrayList<DisplayInfo>(list));
		edt(() -> schmgr.getRootNode().refresh());
		return node(flow.getId());
	}

	static FlowNode node(String id)
	{
		for (FlowNode node : schmgr.getRootNode().getListofFlows())
			if (node.getFlowInfo().getId().equals(id))
				return node;
		return null;
	}

	static ServerFlowInfo stored(String id) throws Exception
	{
		return util().getFlow(id);
	}
}
