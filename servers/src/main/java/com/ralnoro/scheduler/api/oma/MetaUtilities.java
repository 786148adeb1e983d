package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.api.servers.ip.DIPServiceProxy;
import com.ralnoro.scheduler.api.servers.ip.IPScheduler;
import com.ralnoro.scheduler.api.servers.ip.PIPScheduler;
import com.ralnoro.scheduler.api.servers.ip.SimpleProcessProvider;
import com.ralnoro.scheduler.api.servers.lsf.LSFScheduler;
import com.ralnoro.scheduler.api.servers.os.OSScheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.CompareDisplayInfoObjects;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SASAppServer;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;

import java.io.StringReader;
import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;

import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.CurrentPackage.NoContext;

/**
 * Static helpers over the metadata repository: servers, folders, jobs, flows, files and
 * directories, plus the settings and the connection (MetaUtilitiesContext) the program shares.
 * Flows and deployed jobs are JFJob objects with the role SCHEDULER_FLOW or SCHEDULER_JOB.
 */
public class MetaUtilities {
    public static final String INVALIDFILENAMECHARACTERS = SchedulerIMPL.INVALIDFILENAMECHARACTERS;
    public static final char SUBCHAR = SchedulerIMPL.SUBCHAR;
    public static final String DEFAULT_FOLDER = "/Shared Data";
    static final String WORKSPACE_CLASS_ID = "440196D4-90F0-11D0-9F41-00A024BB830C";
    static final int FLAGS = 8584;

    private static final Map<String, Scheduler> m_schedulers = new HashMap<String, Scheduler>();
    private static SessionContextInterface m_sessionContext = null;
    private static boolean m_portableTimeEvent = false;
    private static boolean m_appServerResource = false;

    /** The bundle "PropertyBundle" in the package of the class, for the default locale. */
    public static ResourceBundle getMyResourceBundle(Class<?> c) {
        return ResourceBundle.getBundle(c.getPackage().getName() + ".PropertyBundle", Locale.getDefault(), c.getClassLoader());
    }

    /** Debug output is on when the system property com.ralnoro.scheduler.debug is true. */
    public static boolean isDebug() {
        return Boolean.getBoolean("com.ralnoro.scheduler.debug");
    }

    /** Whether passwords may be kept; off when the system property com.ralnoro.scheduler.noPasswordCache is true. */
    public static boolean isAllowPasswordCache() {
        return !Boolean.getBoolean("com.ralnoro.scheduler.noPasswordCache");
    }

    public static String messageString(String fmt, Object... args) {
        return MessageFormat.format(fmt, args);
    }

    /** Forgets the schedulers made for scheduling servers, so the next request makes new ones. */
    public static void clearCaches() {
        synchronized (m_schedulers) {
            m_schedulers.clear();
        }
    }

    public static void setSessionContext(SessionContextInterface session) {
        m_sessionContext = session;
    }

    /** The session set last, or the one of the published MetaUtilitiesContext. */
    public static SessionContextInterface getSessionContext() {
        MetaUtilitiesContext context = MetaUtilitiesContextHolder.getMetaUtilitiesContext();
        return (m_sessionContext == null && context != null) ? context.getSessionContext() : m_sessionContext;
    }

    public static MdFactory getMdFactory(SessionContextInterface session) throws MdException, RemoteException {
        return ((OMIServer)session.getUserContext().getAuthServer()).getMdFactory();
    }

    public static boolean usePortableTimeEvent() {
        return m_portableTimeEvent;
    }

    public static void setPortableTimeEvent(boolean flag) {
        m_portableTimeEvent = flag;
    }

    public static boolean isAppServerResource() {
        return m_appServerResource;
    }

    public static void setAppServerResource(boolean flag) {
        m_appServerResource = flag;
    }

    /** Whether scheduling servers of the repository belong to an application server (a server context). */
    public static boolean isAppServerResource(MdObjectStore store, String repos) {
        try {
            for (Object o : getSchedulerServers(SchedulerServerInfo.ANY_SCHEDULE_SERVER, store, repos)) {
                for (Object user : ((ServerComponent)o).getUsedByComponents()) {
                    if (user instanceof ServerContext) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            if (isDebug()) ex.printStackTrace();
        }
        return false;
    }

    // ---------------------------------------------------------------- queries

    /** The objects of a type that match an XMLSELECT search ("*" for all). */
    static List<?> query(MdObjectStore store, String repos, String type, String search) throws MdException, RemoteException {
        String select = "*".equals(search) ? "" : "<XMLSELECT search=\"" + search + "\"/>";
        return store.getFactory().getOMIUtil().getMetadataObjectsSubset(store, repos, type, FLAGS, select);
    }

    /** The search value quoted for XMLSELECT, inside a search attribute in double quotes. */
    static String quote(String value) {
        String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return (v.indexOf('\'') < 0) ? "'" + v.replace("\"", "&quot;") + "'" : "&quot;" + v.replace("\"", "") + "&quot;";
    }

    static Object getObject(String type, String id, MdObjectStore store, String repos) throws MdException, RemoteException {
        List<?> list = query(store, repos, type, "*[@Id=" + quote(id) + "]");
        return list.isEmpty() ? null : list.get(0);
    }

    /** A new object of the type in the store, to be written by the store's commit. */
    static Root create(String type, String name, MdObjectStore store, String repos) throws MdException, RemoteException {
        return store.getFactory().createComplexMetadataObject(store, null, name, type, repos);
    }

    /** The repository of an object: object ids start with the repository's short id. */
    static String repositoryOf(String id) {
        return "A0000001." + id.substring(0, 8);
    }

    /** The full repository id, for a full id or a short name. */
    static String fullRepository(String repos) {
        return (repos == null || repos.length() > 8) ? repos : "A0000001." + repos;
    }

    // ---------------------------------------------------------------- properties

    /** The value of the object's property, or null when it has none. */
    public static String getProperty(Root object, String name) throws MdException, RemoteException {
        for (Object o : object.getProperties()) {
            if (name.equals(((Property)o).getPropertyName())) {
                return ((Property)o).getDefaultValue();
            }
        }
        return null;
    }

    /** Deletes the object and its properties; the store's next update removes them. */
    static void delete(Root object) throws MdException, RemoteException {
        for (Object p : new ArrayList<Object>(object.getProperties())) {
            ((Property)p).delete();
        }
        object.delete();
    }

    /** Sets the object's property, adding it when missing; null removes it. */
    static void setProperty(Root object, String name, String value, MdObjectStore store, String repos) throws MdException, RemoteException {
        List<Object> properties = object.getProperties();
        for (Object o : properties) {
            if (name.equals(((Property)o).getPropertyName())) {
                if (value == null) {
                    ((Property)o).delete();
                } else {
                    ((Property)o).setDefaultValue(value);
                }
                return;
            }
        }
        if (value != null) {
            Property p = (Property)create("Property", name, store, fullRepository(repos));
            p.setPropertyName(name);
            p.setDefaultValue(value);
            properties.add(p);
        }
    }

    // ---------------------------------------------------------------- scheduling servers

    private static boolean isSchedulerType(String classId, int type) {
        switch (type) {
        case SchedulerServerInfo.PLATFORM_SCHEDULE_SERVER:
            return classId.equals(SchedulerServerInfo.SCH_Platform_ProcessManager_ID) || classId.equals(SchedulerServerInfo.SCH_Platform_JobScheduler_ID);
        case SchedulerServerInfo.PLATFORM_PM_SCHEDULE_SERVER:
            return classId.equals(SchedulerServerInfo.SCH_Platform_ProcessManager_ID);
        case SchedulerServerInfo.PLATFORM_JS_SCHEDULE_SERVER:
            return classId.equals(SchedulerServerInfo.SCH_Platform_JobScheduler_ID);
        case SchedulerServerInfo.OS_SCHEDULE_SERVER:
            return classId.equals(SchedulerServerInfo.SCH_OS_Scheduler_ID);
        case SchedulerServerInfo.IP_SCHEDULE_SERVER:
            return classId.equals(SchedulerServerInfo.SCH_IP_Scheduler_ID);
        case SchedulerServerInfo.PIP_SCHEDULE_SERVER:
            return classId.equals(SchedulerServerInfo.SCH_PIP_Scheduler_ID);
        case SchedulerServerInfo.ANY_SCHEDULE_SERVER:
            return isSchedulerType(classId, SchedulerServerInfo.PLATFORM_SCHEDULE_SERVER) || isSchedulerType(classId, SchedulerServerInfo.OS_SCHEDULE_SERVER)
                || isSchedulerType(classId, SchedulerServerInfo.IP_SCHEDULE_SERVER) || isSchedulerType(classId, SchedulerServerInfo.PIP_SCHEDULE_SERVER);
        default:
            return false;
        }
    }

    /** The scheduling server components of a type (100 any, 101 platform, 102-106 one kind). */
    public static List<ServerComponent> getSchedulerServers(int type, MdObjectStore store, String repos) throws MdException, RemoteException {
        List<ServerComponent> list = new ArrayList<ServerComponent>();
        for (Object o : query(store, repos, "ServerComponent", "*")) {
            ServerComponent sc = (ServerComponent)o;
            if (sc.getClassIdentifier() != null && isSchedulerType(sc.getClassIdentifier(), type)) {
                list.add(sc);
            }
        }
        return list;
    }

    public static List<ServerComponent> getSchedulerServers(String classId, MdObjectStore store, String repos) throws MdException, RemoteException {
        List<ServerComponent> list = new ArrayList<ServerComponent>();
        for (Object o : query(store, repos, "ServerComponent", "ServerComponent[@ClassIdentifier=" + quote(classId) + "]")) {
            list.add((ServerComponent)o);
        }
        return list;
    }

    /** The component of a scheduling server definition, found by its id. */
    public static ServerComponent getSchedulerServer(SchedulerServerInfo info, MdObjectStore store, String repos) throws MdException, RemoteException {
        return (ServerComponent)getObject("ServerComponent", info.getId(), store, repos);
    }

    /** The same, over the connection of the published MetaUtilitiesContext; null without one. */
    public static ServerComponent getSchedulerServer(SchedulerServerInfo info) throws MdException, RemoteException {
        MetaUtilitiesContext context = MetaUtilitiesContextHolder.getMetaUtilitiesContext();
        return (context == null) ? null : getSchedulerServer(info, context.getStore(), context.getRepositoryId());
    }

    /** The scheduling server definition of a component: name, class id, id, host, port, output directory. */
    static SchedulerServerInfo getSchedulerServerInfo(ServerComponent sc) throws MdException, RemoteException {
        SchedulerServerInfo info = new SchedulerServerInfo(sc.getName(), sc.getClassIdentifier());
        info.setId(sc.getId());
        TCPIPConnection connection = getConnection(sc);
        if (connection != null) {
            info.setHost(connection.getHostName());
            info.setPort(String.valueOf(connection.getPort()));
        }
        info.setOutDir(getProperty(sc, SchedulerServerInfo.PROPERTY_OUTDIR));
        return info;
    }

    /**
     * Writes a new scheduling server definition to the repository: a server component of the
     * info's class id, with a connection to its host and port. Returns the stored definition.
     */
    public static SchedulerServerInfo createSchedulingServer(SchedulerServerInfo info, MdObjectStore store, String repos) throws MdException, RemoteException {
        ServerComponent sc = (ServerComponent)create("ServerComponent", info.getName(), store, fullRepository(repos));
        sc.setClassIdentifier(info.getClassId());
        TCPIPConnection connection = (TCPIPConnection)create("TCPIPConnection", info.getName() + " Connection", store, fullRepository(repos));
        connection.setHostName(info.getHost());
        connection.setPort(Integer.parseInt(info.getPort().trim()));
        sc.getSourceConnections().add(connection);
        store.updateMetadataAll();
        SchedulerServerInfo server = getSchedulerServerInfo(sc);
        server.setUsername(info.getUsername());
        server.setPassword(info.getPassword());
        return server;
    }

    static TCPIPConnection getConnection(ServerComponent sc) throws MdException, RemoteException {
        for (Object o : sc.getSourceConnections()) {
            if (o instanceof TCPIPConnection) {
                return (TCPIPConnection)o;
            }
        }
        return null;
    }

    /**
     * The scheduler for a scheduling server, made once per component until clearCaches. The
     * class id picks the implementation; the PIP id gives the proxy of the remote service when the
     * system property DIP_RunningInsideScheduleManager is true, the in-process cluster otherwise.
     */
    public static Scheduler getSchedulingServer(ServerComponent sc) throws MdException, RemoteException {
        synchronized (m_schedulers) {
            Scheduler scheduler = m_schedulers.get(sc.getId());
            if (scheduler == null) {
                SchedulerServerInfo info = getSchedulerServerInfo(sc);
                scheduler = createScheduler(info, getProperty(sc, SchedulerServerInfo.PROPERTY_CONFIGURATION));
                m_schedulers.put(sc.getId(), scheduler);
            }
            return scheduler;
        }
    }

    public static Scheduler getSchedulingServer(ServerComponent sc, boolean appServerResource) throws MdException, RemoteException {
        Scheduler scheduler = getSchedulingServer(sc);
        ((SchedulerIMPL)scheduler).setAppServerResource(appServerResource);
        return scheduler;
    }

    /** A scheduler for the definition given, which it keeps (with its credentials). */
    public static Scheduler getSchedulingServer(SchedulerServerInfo info, MdObjectStore store) throws SchedulerException {
        if (info == null) {
            throw new SchedulerException("No scheduling server");
        }
        return createScheduler(info, getConfiguration(info, store));
    }

    /** The CommonProperties of a scheduling server definition in the repository, or null. */
    public static String getConfiguration(SchedulerServerInfo info, MdObjectStore store) throws SchedulerException {
        try {
            ServerComponent sc = (info.getId() == null) ? null : (ServerComponent)getObject("ServerComponent", info.getId(), store, repositoryOf(info.getId()));
            return (sc == null) ? null : getProperty(sc, SchedulerServerInfo.PROPERTY_CONFIGURATION);
        } catch (MdException ex) {
            SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
            se.initCause(ex);
            throw se;
        } catch (RemoteException ex) {
            SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
            se.initCause(ex);
            throw se;
        }
    }

    private static Scheduler createScheduler(SchedulerServerInfo info, String configuration) {
        String classId = info.getClassId();
        if (isSchedulerType(classId, SchedulerServerInfo.PLATFORM_SCHEDULE_SERVER)) {
            return new LSFScheduler(info);
        }
        if (isSchedulerType(classId, SchedulerServerInfo.OS_SCHEDULE_SERVER)) {
            return new OSScheduler(info);
        }
        if (isSchedulerType(classId, SchedulerServerInfo.IP_SCHEDULE_SERVER)) {
            // The in-process engine runs in this program: its flows, instances and histories are
            // kept in the server's output directory.
            IPScheduler scheduler = new IPScheduler(info);
            String outDir = info.getOutDir();
            scheduler.initializeScheduler(new SimpleProcessProvider(IPScheduler.getLogger(),
                    (outDir == null) ? null : new java.io.File(outDir), 4), IPScheduler.getLogger(), null);
            return scheduler;
        }
        if (isSchedulerType(classId, SchedulerServerInfo.PIP_SCHEDULE_SERVER)) {
            if (Boolean.getBoolean(DIPServiceProxy.DIP_Running_Inside_ScheduleManager)) {
                return new DIPServiceProxy(info);
            }
            return createClusterClient(info, configuration);
        }
        throw new InvalidParameterException(classId);
    }

    /** The client of the engines' cluster of a clustered in-process server, set up by its CommonProperties. */
    public static PIPScheduler createClusterClient(SchedulerServerInfo info, String configuration) {
        Properties properties = new Properties();
        try {
            if (configuration != null) {
                properties.load(new StringReader(configuration));
            }
        } catch (java.io.IOException ex) {
            throw new IllegalStateException(ex);
        }
        return new PIPScheduler(info, IPScheduler.getLogger(), properties);
    }

    /** The login of the session's user for the server's authentication domain, or null. */
    public static PasswordAuthentication getLoginIdentity(SchedulerServerInfo server) throws SchedulerException {
        try {
            return getLogin(getDomain(server));
        } catch (Exception ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }

    /** The same for a scheduling server component; null when there is none or it fails. */
    public static PasswordAuthentication getLoginInformation(ServerComponent sc) {
        try {
            return getLogin(getDomain(sc));
        } catch (Exception ex) {
            return null;
        }
    }

    private static PasswordAuthentication getLogin(String domain) throws RemoteException {
        SessionContextInterface session = getSessionContext();
        if (session == null || session.getUserContext() == null) {
            return null;
        }
        UserIdentityInterface identity = session.getUserContext().getIdentityByDomain(domain == null ? "" : domain);
        if (identity == null) {
            return null;
        }
        return new PasswordAuthentication(identity.getPrincipal().toString(), identity.getCredential().toString().toCharArray());
    }

    /** The authentication domain of the server's connection (its "AuthDomain" property), or null. */
    public static String getDomain(ServerComponent sc) throws MdException, RemoteException {
        TCPIPConnection connection = getConnection(sc);
        return (connection == null) ? null : getProperty(connection, "AuthDomain");
    }

    public static String getDomain(SchedulerServerInfo server) throws MdException, RemoteException {
        ServerComponent sc = (server.getId() == null) ? null : getSchedulerServer(server);
        return (sc == null) ? null : getDomain(sc);
    }

    // ---------------------------------------------------------------- batch and application servers

    /** The server context (application server) a batch or workspace server belongs to, or null. */
    public static ServerContext getServerContext(ServerComponent sc) throws MdException, RemoteException {
        for (Object o : sc.getUsedByComponents()) {
            if (o instanceof ServerContext) {
                return (ServerContext)o;
            }
            if (o instanceof LogicalServer) {
                for (Object c : ((LogicalServer)o).getUsedByComponents()) {
                    if (c instanceof ServerContext) {
                        return (ServerContext)c;
                    }
                }
            }
        }
        return null;
    }

    /** Batch servers are the components that name their target operating system (property TargetOS). */
    private static boolean isBatchServer(ServerComponent sc) throws MdException, RemoteException {
        return getProperty(sc, "TargetOS") != null;
    }

    /** The batch servers of a type (0 any, 1 data step, 2 command line). */
    public static List<ServerComponent> getBatchServers(int type, MdObjectStore store, String repos) throws MdException, RemoteException {
        return getBatchServers(type, -1, store, repos);
    }

    /** The same, of a subtype too (-1 any), read from the "SubType" property. */
    public static List<ServerComponent> getBatchServers(int type, int subtype, MdObjectStore store, String repos) throws MdException, RemoteException {
        List<ServerComponent> list = new ArrayList<ServerComponent>();
        for (Object o : query(store, repos, "ServerComponent", "*")) {
            ServerComponent sc = (ServerComponent)o;
            if (isBatchServer(sc)) {
                int t = BatchServerInfo.requiresSourceFile(sc.getClassIdentifier()) ? BatchServerInfo.DATA_STEP : BatchServerInfo.COMMAND_LINE;
                String sub = getProperty(sc, "SubType");
                if ((type == 0 || type == t) && (subtype == -1 || (sub != null && Integer.parseInt(sub) == subtype))) {
                    list.add(sc);
                }
            }
        }
        return list;
    }

    /** Fills in a batch server definition from its component: id, subtype and directories. */
    public static void setBatchServerProperties(BatchServerInfo info, ServerComponent sc) throws MdException, RemoteException {
        info.setId(sc.getId());
        String sub = getProperty(sc, "SubType");
        info.setSubType(sub == null ? 0 : Integer.parseInt(sub));
        info.getDirectories().clear();
        for (Object o : getDirectoriesFromBatchServer(sc)) {
            Directory d = (Directory)o;
            DirectoryInfo di = new DirectoryInfo(d.getName(), d.getDirectoryName());
            di.setId(d.getId());
            info.getDirectories().add(di);
        }
    }

    public static BatchServerInfo getBatchServer(ServerComponent sc) throws MdException, RemoteException {
        BatchServerInfo info = new BatchServerInfo(sc.getName(), sc.getClassIdentifier(), CommandUtilities.getTargetOSForBatchServer(sc));
        setBatchServerProperties(info, sc);
        return info;
    }

    /** The component of a batch server definition, by id or else by name. */
    public static ServerComponent getBatchServerComponent(BatchServerInfo info, MdObjectStore store, String repos) throws MdException, RemoteException {
        if (info.getId() != null) {
            Object o = getObject("ServerComponent", info.getId(), store, repos);
            if (o != null) {
                return (ServerComponent)o;
            }
        }
        for (Object o : query(store, repos, "ServerComponent", "ServerComponent[@Name=" + quote(info.getName()) + "]")) {
            return (ServerComponent)o;
        }
        return null;
    }

    /** The directories of the batch server's application server. */
    public static List<Directory> getDirectoriesFromBatchServer(ServerComponent batchserver) throws MdException, RemoteException {
        List<Directory> list = new ArrayList<Directory>();
        ServerContext context = getServerContext(batchserver);
        if (context != null) {
            for (Object o : context.getDataPackages()) {
                if (o instanceof Directory) {
                    list.add((Directory)o);
                }
            }
        }
        return list;
    }

    public static List<String> getDirectoryPaths(ServerComponent batchserver) throws MdException, RemoteException {
        List<String> list = new ArrayList<String>();
        for (Directory d : getDirectoriesFromBatchServer(batchserver)) {
            list.add(d.getDirectoryName());
        }
        return list;
    }

    /** The application servers with their directories. */
    public static List<SASAppServer> getSASAppServers(MdObjectStore store, String repos) throws MdException, RemoteException {
        List<SASAppServer> list = new ArrayList<SASAppServer>();
        for (Object o : query(store, repos, "ServerContext", "*")) {
            ServerContext context = (ServerContext)o;
            list.add(new SASAppServer(context.getName(), context.getId(), getDirectoryInfos(context)));
        }
        return list;
    }

    private static List<DirectoryInfo> getDirectoryInfos(ServerContext context) throws MdException, RemoteException {
        List<DirectoryInfo> dirs = new ArrayList<DirectoryInfo>();
        for (Object d : context.getDataPackages()) {
            if (d instanceof Directory) {
                DirectoryInfo di = new DirectoryInfo(((Directory)d).getName(), ((Directory)d).getDirectoryName());
                di.setId(((Directory)d).getId());
                dirs.add(di);
            }
        }
        return dirs;
    }

    /**
     * Makes the application server's directories in the metadata those of the definition: new
     * ones are added, changed paths written, and ones no longer listed taken off the server.
     */
    public static boolean updateSASAppServerDirectories(SASAppServer server, MdObjectStore store, String repos) throws MdException, RemoteException {
        ServerContext context = (ServerContext)getObject("ServerContext", server.getId(), store, repos);
        if (context == null) {
            return false;
        }
        List<Object> packages = context.getDataPackages();
        List<Object> keep = new ArrayList<Object>();
        for (DirectoryInfo di : server.getDirectories()) {
            Directory d = (di.getId() == null) ? null : (Directory)getObject("Directory", di.getId(), store, repos);
            if (d == null) {
                d = (Directory)create("Directory", di.getName(), store, repos);
                packages.add(d);
            }
            d.setName(di.getName());
            d.setDirectoryName(di.getPath());
            keep.add(d);
        }
        packages.retainAll(keep);
        store.updateMetadataAll();
        return true;
    }

    // ---------------------------------------------------------------- directories and files

    /**
     * The directory of the batch server named by a path (compared normalized) or, for a value
     * that is no path, by the directory's name.
     */
    public static Directory getDirectory(BatchServerInfo info, String pathOrName, MdObjectStore store, String repos) throws MdException, RemoteException {
        ServerComponent sc = getBatchServerComponent(info, store, repos);
        if (sc == null || pathOrName == null) {
            return null;
        }
        int os = info.getOperatingSystem();
        String wanted = CommandUtilities.normalizePath(pathOrName, os);
        for (Directory d : getDirectoriesFromBatchServer(sc)) {
            if (wanted.equals(CommandUtilities.normalizePath(d.getDirectoryName(), os)) || pathOrName.equals(d.getName())) {
                return d;
            }
        }
        return null;
    }

    public static Directory getDirectory(BatchServerInfo info, DirectoryInfo dir, MdObjectStore store, String repos) throws MdException, RemoteException {
        if (dir.getId() != null) {
            Object o = getObject("Directory", dir.getId(), store, repos);
            if (o != null) {
                return (Directory)o;
            }
        }
        return getDirectory(info, dir.getPath(), store, repos);
    }

    /** A directory object of the path, or null. */
    public static Directory getDirectoryFromPath(String path, Object store, String repos) throws MdException, RemoteException {
        for (Object o : query((MdObjectStore)store, repos, "Directory", "Directory[@DirectoryName=" + quote(path) + "]")) {
            return (Directory)o;
        }
        return null;
    }

    public static Directory getDirectoryFromName(String name, MdObjectStore store, String repos) throws MdException, RemoteException {
        for (Object o : query(store, repos, "Directory", "Directory[@Name=" + quote(name) + "]")) {
            return (Directory)o;
        }
        return null;
    }

    /** The directories with the name. */
    public static List<?> getDirectoryList(String name, MdObjectStore store, String repos) throws MdException, RemoteException {
        return query(store, repos, "Directory", "Directory[@Name=" + quote(name) + "]");
    }

    /** A new directory whose path is the name given. */
    public static Directory createDirectoryObject(String path, MdObjectStore store, String repos) throws MdException, RemoteException {
        Directory d = (Directory)create("Directory", path, store, fullRepository(repos));
        d.setDirectoryName(path);
        return d;
    }

    /** The files that lie in the directory. */
    public static List<CMetadata> getAssociatedObjects(Directory directory) throws MdException, RemoteException {
        List<CMetadata> list = new ArrayList<CMetadata>();
        for (Object o : directory.getFiles()) {
            list.add((CMetadata)o);
        }
        return list;
    }

    /** A directory may be deleted when no file lies in it. */
    public static boolean okayToDelete(Directory directory) throws MdException, RemoteException {
        return directory != null && directory.getFiles().isEmpty();
    }

    /** A new file object of the name (with its extension split off) in the directory. */
    public static File createFileObject(String name, Directory dir, MdObjectStore store, String repos) throws MdException, RemoteException {
        File file = (File)create("File", name, store, fullRepository(repos));
        int dot = name.lastIndexOf('.');
        file.setFileName(dot > 0 ? name.substring(0, dot) : name);
        file.setFileExtension(dot > 0 ? name.substring(dot + 1) : "");
        if (dir != null) {
            file.getDirectories().add(dir);
        }
        return file;
    }

    /** A new file of source code, of the name in the directory. */
    public static File createSourceCodeObject(String name, Directory dir, MdObjectStore store, String repos) throws MdException, RemoteException {
        return createFileObject(name, dir, store, repos);
    }

    /** Points the file at another name and directory path. */
    public static void setFileSource(File file, String name, String path, MdObjectStore store, String repos) throws MdException, RemoteException {
        int dot = name.lastIndexOf('.');
        file.setName(dot > 0 ? name.substring(0, dot) : name);
        file.setFileName(dot > 0 ? name.substring(0, dot) : name);
        file.setFileExtension(dot > 0 ? name.substring(dot + 1) : "");
        if (path != null) {
            Directory dir = getDirectoryFromPath(path, store, repos);
            if (dir == null) {
                dir = createDirectoryObject(path, store, repos);
            }
            file.getDirectories().clear();
            file.getDirectories().add(dir);
        }
    }

    // ---------------------------------------------------------------- names

    public static boolean isValidFilename(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (INVALIDFILENAMECHARACTERS.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return name.length() > 0;
    }

    public static String replaceInvalidCharactersInFileName(String name) {
        return SchedulerIMPL.replaceInvalidCharactersInFileName(name);
    }

    public static String replaceInvalidCharactersInJobName(String name) {
        return SchedulerIMPL.replaceInvalidCharactersInJobName(name);
    }

    public static String makeValidJobName(String name) {
        return replaceInvalidCharactersInJobName(name);
    }

    public static String makeValidFlowName(String name) {
        return SchedulerIMPL.replaceInvalidCharactersInFlowName(name);
    }

    /** The name with each character of invalidChars replaced by the substitute. */
    public static String makeValidCalendarName(String name, String invalidChars, char substitute) {
        StringBuilder sb = new StringBuilder(name);
        for (int i = 0; i < sb.length(); i++) {
            if (invalidChars.indexOf(sb.charAt(i)) >= 0) {
                sb.setCharAt(i, substitute);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- folders

    /** The folder of a path such as "/Shared Data/Jobs"; null when it does not exist. */
    public static Tree getFolder(String path, MdObjectStore store, String repos) throws MdException, RemoteException {
        Tree folder = null;
        for (String name : path.split("/")) {
            if (name.length() == 0) {
                continue;
            }
            Tree next = null;
            for (Object o : (folder == null) ? query(store, repos, "Tree", "Tree[@Name=" + quote(name) + "]") : folder.getSubTrees()) {
                Tree t = (Tree)o;
                if (t.getName().equals(name) && (folder != null || t.getParentTree() == null)) {
                    next = t;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            folder = next;
        }
        return folder;
    }

    /** The folder of a folder definition (its location); NotFound when it does not exist. */
    public static Tree getFolder(SASFolder folder, MdObjectStore store, String repos) throws RemoteException, NotFound, NoContext, MdException {
        if (folder.getId() != null) {
            Object o = getObject("Tree", folder.getId(), store, repos);
            if (o != null) {
                return (Tree)o;
            }
        }
        Tree tree = getFolder(folder.getLocation(), store, repos);
        if (tree == null) {
            throw new NotFound(NotFoundReason.missing_node, new NameComponent[] { new NameComponent(folder.getLocation(), "Tree") });
        }
        return tree;
    }

    public static Tree getDefaultFolder(MdObjectStore store, String repos) throws NotFound, NoContext, MdException, RemoteException {
        Tree tree = getFolder(DEFAULT_FOLDER, store, repos);
        if (tree == null) {
            NoContext nc = new NoContext(DEFAULT_FOLDER);
            nc.initCause(new NotFound(NotFoundReason.missing_node, new NameComponent[] { new NameComponent(DEFAULT_FOLDER, "Tree") }));
            throw nc;
        }
        return tree;
    }

    /** Creates the default folder in the repository of the published MetaUtilitiesContext. */
    public static void createDefaultFolder() throws MdException, RemoteException {
        MetaUtilitiesContext context = MetaUtilitiesContextHolder.getMetaUtilitiesContext();
        create("Tree", DEFAULT_FOLDER.substring(1), context.getStore(), context.getRepositoryId());
        context.getStore().updateMetadataAll();
    }

    /** The path of a folder, such as "/Shared Data/Jobs". */
    public static String getFolderLocation(Tree folder) throws MdException, RemoteException {
        String location = "";
        for (Tree t = folder; t != null; t = t.getParentTree()) {
            location = "/" + t.getName() + location;
        }
        return location;
    }

    public static String getFolderLocation(SASFolder folder, MdObjectStore store, String repos) throws RemoteException, MdException {
        try {
            return getFolderLocation(getFolder(folder, store, repos));
        } catch (NotFound ex) {
            return folder.getLocation();
        } catch (NoContext ex) {
            return folder.getLocation();
        }
    }

    /** The node of the tree that holds the folder (by id), or null. */
    public static FolderNode findNode(FolderNode root, Tree folder) throws RemoteException {
        if (root == null || folder == null) {
            return null;
        }
        if (root.getUserObject() instanceof Tree && ((Tree)root.getUserObject()).getId().equals(folder.getId())) {
            return root;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            FolderNode found = findNode((FolderNode)root.getChildAt(i), folder);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The repository object of a repository id. */
    public static CMetadata getRepository(MdFactory factory, String repos) throws MdException, RemoteException {
        return factory.getRepositoryUtil().getRepository(fullRepository(repos));
    }

    // ---------------------------------------------------------------- jobs and flows

    public static JFJob getJFJob(String id, MdObjectStore store, String repos) throws SchedulerException, MdException, RemoteException {
        return (JFJob)getObject("JFJob", id, store, repos);
    }

    /** The same over the published MetaUtilitiesContext; null without one. */
    public static JFJob getJFJob(String id) throws MdException, RemoteException, SchedulerException {
        MetaUtilitiesContext context = MetaUtilitiesContextHolder.getMetaUtilitiesContext();
        return (context == null) ? null : getJFJob(id, context.getStore(), context.getRepositoryId());
    }

    /** The JFJob of the id read with the templates given. */
    public static JFJob getJFJob(String id, String templates, MdObjectStore store, String repos) throws MdException, RemoteException {
        List<?> list = store.getFactory().getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", FLAGS, "<XMLSELECT search=\"*[@Id=" + quote(id) + "]\"/>" + templates);
        return list.isEmpty() ? null : (JFJob)list.get(0);
    }

    /** The role of a JFJob; one stored without a role is a flow when it has job activities. */
    static String getRole(JFJob job) throws MdException, RemoteException {
        String role = job.getTransformRole();
        if (role == null || role.length() == 0) {
            role = job.getJobActivities().isEmpty() ? "SCHEDULER_JOB" : "SCHEDULER_FLOW";
        }
        return role;
    }

    /** The JFJobs of the name (and of every name, with duplicates); jobs being deleted are left out. */
    public static List<JFJob> getJFJobList(String name, boolean returnDupes, MdObjectStore store, String repos) throws MdException, RemoteException {
        List<JFJob> list = new ArrayList<JFJob>();
        for (Object o : query(store, repos, "JFJob", "JFJob[@Name=" + quote(name) + "]")) {
            if (!getRole((JFJob)o).endsWith("_DELETE")) {
                list.add((JFJob)o);
            }
            if (!returnDupes && !list.isEmpty()) {
                break;
            }
        }
        return list;
    }

    /** Every deployed job and flow of the repository, as JobInfo (a flow's marked as subflow). */
    public static List<JobInfo> getJFJobList(MdObjectStore store, String repos) throws MdException, RemoteException {
        List<JobInfo> list = new ArrayList<JobInfo>();
        for (Object o : query(store, repos, "JFJob", "*")) {
            JobInfo info = getJobInfo((JFJob)o);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /** The deployed jobs (SCHEDULER_JOB) or flows (SCHEDULER_FLOW) of the repository. */
    public static List<JobInfo> getJFJobList(String role, MdFactory factory, String repos) throws MdException, RemoteException {
        MdObjectStore store = factory.createObjectStore();
        try {
            List<JobInfo> list = new ArrayList<JobInfo>();
            for (Object o : query(store, repos, "JFJob", "*")) {
                if (role.equals(getRole((JFJob)o))) {
                    list.add(getJobInfo((JFJob)o));
                }
            }
            return list;
        } finally {
            store.dispose();
        }
    }

    /** A deployed job's JobInfo, or for a flow one marked as subflow with its name, id and folder. */
    private static JobInfo getJobInfo(JFJob job) throws MdException, RemoteException {
        String role = getRole(job);
        if (role.equals(DeployedFlow.ROLE)) {
            JobInfo info = new JobInfo(job.getName(), job.getId(), null);
            info.setAsSubflow();
            info.setDescription(job.getDesc());
            Tree folder = DeployedJob.getFolder(job);
            if (folder != null) {
                info.setLocation(getFolderLocation(folder));
                info.setLocationId(folder.getId());
            }
            return info;
        }
        try {
            return role.equals(DeployedJob.ROLE) ? new DeployedJob(job).getInfo() : null;
        } catch (SchedulerException ex) {
            if (isDebug()) ex.printStackTrace();
            return null;
        }
    }

    /** The deployed jobs of the list (flows, marked as subflows, left out), read anew from the metadata. */
    public static List<JobInfo> getDeployedJobs(List<?> jobsAndFlows) throws MdException, RemoteException {
        List<JobInfo> list = new ArrayList<JobInfo>();
        MetaUtilitiesContext context = MetaUtilitiesContextHolder.getMetaUtilitiesContext();
        for (Object o : jobsAndFlows) {
            if (o instanceof JobInfo && !((JobInfo)o).isSubflow()) {
                JFJob job = (context == null) ? null : (JFJob)getObject("JFJob", ((JobInfo)o).getId(), context.getStore(), context.getRepositoryId());
                JobInfo info = (job == null) ? null : getJobInfo(job);
                list.add(info != null ? info : (JobInfo)o);
            }
        }
        return list;
    }

    public static JobInfo getJobInfo(String id, MdObjectStore store, String repos) throws MdException, RemoteException, SchedulerException {
        JFJob job = getJFJob(id, store, repos);
        return (job == null) ? null : new DeployedJob(job).getInfo();
    }

    public static FlowInfo getFlowFromRepository(String id, MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException {
        try {
            JFJob job = getJFJob(id, store, repos);
            return (job == null) ? null : DeployedFlow.getInfo(job, store, displayOnly);
        } catch (SchedulerException ex) {
            return null;
        }
    }

    /** The flows of the repository; select 1 keeps the scheduled ones, 2 the others, any other value all. */
    public static SortedSet<FlowInfo> getFlowsFromRepository(int select, MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException {
        TreeSet<FlowInfo> set = new TreeSet<FlowInfo>(new CompareDisplayInfoObjects());
        for (Object o : query(store, repos, "JFJob", "*")) {
            JFJob job = (JFJob)o;
            if (getRole(job).equals("SCHEDULER_FLOW")) {
                FlowInfo info = DeployedFlow.getInfo(job, store, displayOnly);
                if ((select != 1 && select != 2) || info.isFlowSubmitted() == (select == 1)) {
                    set.add(info);
                }
            }
        }
        return set;
    }

    /** The flows deployed to the scheduling server. */
    public static List<FlowInfo> getDeployedFlowsForServerComponent(SchedulerServerInfo server, MdObjectStore store) throws SchedulerException {
        List<FlowInfo> list = new ArrayList<FlowInfo>();
        try {
            for (Object o : query(store, repositoryOf(server.getId()), "JFJob", "*")) {
                JFJob job = (JFJob)o;
                if (getRole(job).equals("SCHEDULER_FLOW")) {
                    ServerComponent sc = DeployedFlow.getSchedulerComponent(job);
                    if (sc != null && sc.getId().equals(server.getId())) {
                        list.add(DeployedFlow.getInfo(job, store, false));
                    }
                }
            }
        } catch (Exception ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
        return list;
    }

    /** Throws InvalidParameterException naming the circle when the flow's jobs wait on each other. */
    public static void checkCircularDependencies(FlowInfo flow, String id) throws SchedulerException, InvalidParameterException {
        try {
            flow.checkCircularDependencies();
        } catch (InvalidParameterException ex) {
            throw new InvalidParameterException(FlowInfo.createCircularDependencyMessage(null, ex.getMessage(), flow));
        }
    }

    public static boolean doesJobExist(String name, MdObjectStore store, String repos) throws MdException, RemoteException {
        return !getJFJobList(name, false, store, repos).isEmpty();
    }

    /** Whether a deployed job of the name lies in the folder. */
    public static boolean doesJobExist(String name, Tree folder, MdObjectStore store, String repos) throws MdException, RemoteException {
        for (JFJob job : getJFJobList(name, true, store, repos)) {
            for (Object t : job.getTrees()) {
                if (folder == null || ((Tree)t).getId().equals(folder.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The job (a Job object, not a deployed one) of the id, or null. */
    public static Job getAssociatedJob(String id, MdObjectStore store, String repos) throws MdException, RemoteException {
        return (Job)getObject("Job", id, store, repos);
    }

    public static Transformation getTransformation(String id, MdObjectStore store, String repos) throws MdException, RemoteException {
        return (Transformation)getObject("Transformation", id, store, repos);
    }

    /** The jobs that no deployed job was made for, as DisplayInfo. */
    public static SortedSet<DisplayInfo> getNonAssociatedJobsFromRepository(MdObjectStore store, String repos) throws MdException, RemoteException {
        TreeSet<DisplayInfo> set = getJobObjectsFromRepository(store, repos);
        for (Object o : query(store, repos, "JFJob", "*")) {
            for (Object j : ((JFJob)o).getAssociatedJob()) {
                String id = ((Job)j).getId();
                set.removeIf(d -> d.getId().equals(id));
            }
        }
        return set;
    }

    /** Every job (Job object) of the repository, as DisplayInfo. */
    public static TreeSet<DisplayInfo> getJobObjectsFromRepository(MdObjectStore store, String repos) throws MdException, RemoteException {
        TreeSet<DisplayInfo> set = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());
        for (Object o : query(store, repos, "Job", "*")) {
            Job job = (Job)o;
            DisplayInfo info = new DisplayInfo(job.getName(), job.getId(), null);
            info.setDescription(job.getDesc());
            set.add(info);
        }
        return set;
    }

    /** A new job object of the name. */
    public static Job createJobObject(String name, MdObjectStore store, String repos) throws MdException, RemoteException {
        return (Job)create("Job", name, store, fullRepository(repos));
    }

    /** A new job that runs nothing but its own command line ("terminal" job). */
    public static Job createTerminalJobObject(String name, MdObjectStore store, String repos) throws MdException, RemoteException {
        Job job = createJobObject(name, store, repos);
        job.setTransformRole("SCHEDULER_TERMINAL_JOB");
        return job;
    }

    /** A new job that runs a user-written program, the file, on the workspace server. */
    public static Job createUserWrittenJobObject(String name, File source, ServerComponent workspaceServer, MdObjectStore store, String repos) throws MdException, RemoteException {
        Job job = createJobObject(name, store, repos);
        setSourceForUserWrittenJob(job, source, workspaceServer, "SCHEDULER_JOB", store, repos);
        return job;
    }

    /** Makes the file the job's only source code and the server where it runs. */
    public static void setSourceForUserWrittenJob(Job job, File source, ServerComponent workspaceServer, String role, MdObjectStore store, String repos) throws MdException, RemoteException {
        job.setTransformRole(role);
        job.getSourceCodes().clear();
        job.getSourceCodes().add(source);
        job.getComputeLocations().clear();
        if (workspaceServer != null) {
            job.getComputeLocations().add(workspaceServer);
        }
    }
}
