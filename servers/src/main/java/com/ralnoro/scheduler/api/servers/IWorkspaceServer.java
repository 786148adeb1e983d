package com.ralnoro.scheduler.api.servers;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.services.connection.FatalConnectionFactoryException;
import com.ralnoro.services.connection.InvalidCredentialsException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.rmi.RemoteException;

/**
 * A connection to a workspace server (the server whose file service reads and writes the files of
 * deployed jobs) at a host and port.
 */
public class IWorkspaceServer {
    private final String m_classId;
    private final String m_host;
    private final int m_port;
    private IWorkspace m_workspace = null;

    /** The server of the class id at host and port; its application server (context) may be null. */
    public IWorkspaceServer(ServerContext context, String classId, String host, int port) {
        m_classId = classId;
        m_host = host;
        m_port = port;
    }

    public boolean makeConnection(String user, SealedString password) throws InvalidCredentialsException, FatalConnectionFactoryException {
        return makeConnection(user, password == null ? null : password.getString());
    }

    /** Connects as the user; true when connected. */
    public boolean makeConnection(String user, String password) throws InvalidCredentialsException, FatalConnectionFactoryException {
        closeConnection();
        m_workspace = makeConnection(user, password, m_classId, m_host, m_host, m_port);
        return m_workspace != null;
    }

    public IWorkspace getWorkspace() {
        return m_workspace;
    }

    public boolean isConnected() {
        return m_workspace != null;
    }

    public void closeConnection() {
        if (m_workspace != null) {
            m_workspace.Close();
            m_workspace = null;
        }
    }

    /**
     * A workspace of the server at host and port, opened as the user. The password may be given
     * plain or in the stored (encoded) form.
     */
    public static IWorkspace makeConnection(String user, String password, String classId, String name, String host, int port)
            throws InvalidCredentialsException, FatalConnectionFactoryException {
        String plain = password;
        try {
            if (password != null && SasPasswordString.isEncoded(password)) {
                plain = SasPasswordString.decode(password);
            }
        } catch (SasPasswordEncodingException ex) {
            throw new InvalidCredentialsException(ex.getLocalizedMessage());
        }
        return com.ralnoro.iom.WorkspaceFactory.connect(host, port, user, plain);
    }

    /** The application server (server context) the component belongs to, or the component itself when it is one. */
    public static ServerContext getServerContext(ServerComponent sc) throws MdException, RemoteException {
        if (sc instanceof ServerContext) {
            return (ServerContext)sc;
        }
        return com.ralnoro.scheduler.api.oma.MetaUtilities.getServerContext(sc);
    }

    /**
     * The connection of the server of the class id: the component itself when it is of that class,
     * else such a server of its application server; null when there is none.
     */
    public static TCPIPConnection getTCPIPConnection(ServerComponent sc, String classId) throws MdException, RemoteException {
        if (sc == null) {
            return null;
        }
        ServerComponent server = classId.equals(sc.getClassIdentifier()) ? sc : null;
        ServerContext context = getServerContext(sc);
        if (server == null && context != null) {
            for (Object o : context.getUsingComponents()) {
                if (o instanceof ServerComponent && classId.equals(((ServerComponent)o).getClassIdentifier())) {
                    server = (ServerComponent)o;
                    break;
                }
            }
        }
        if (server != null) {
            for (Object o : server.getSourceConnections()) {
                if (o instanceof TCPIPConnection) {
                    return (TCPIPConnection)o;
                }
            }
        }
        return null;
    }

    /** A workspace of the server, opened with the user's login for the server's domain. */
    public static IWorkspace checkConnectionToServer(UserContextInterface user, ServerComponent sc, String classId)
            throws MdException, RemoteException, SchedulerException {
        TCPIPConnection connection = getTCPIPConnection(sc, classId);
        if (connection == null) {
            return null;
        }
        String domain = com.ralnoro.scheduler.api.oma.MetaUtilities.getProperty(connection, "AuthDomain");
        UserIdentityInterface identity = (user == null) ? null : user.getIdentityByDomain(domain == null ? "" : domain);
        String name = (identity == null) ? null : identity.getPrincipal().toString();
        String password = (identity == null) ? null : identity.getCredential().toString();
        try {
            return makeConnection(name, password, classId, sc.getName(), connection.getHostName(), connection.getPort());
        } catch (InvalidCredentialsException | FatalConnectionFactoryException ex) {
            SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
            se.initCause(ex);
            throw se;
        }
    }
}
