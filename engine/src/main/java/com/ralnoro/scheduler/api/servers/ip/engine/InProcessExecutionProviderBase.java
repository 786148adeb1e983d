/*
 * Adds file-backed keeping of flow definitions to the provider base when getPersistenceProvider
 * returns a store. Otherwise each of the three overrides hands the work to the superclass. Each
 * flow goes under the "flows" root, named by its escaped flow ID. On load, every document under
 * that root is read and may yield several flows. A document that cannot be read or parsed is
 * logged and skipped.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.api.servers.ip.IPersistenceProvider;
import com.ralnoro.scheduler.api.servers.ip.SimpleProcessProvider;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Base of the providers whose sessions live in this JVM. With a persistence provider it also keeps
 * each flow definition as a FlowFile document under "flows", so a restarted engine reloads them.
 */
public abstract class InProcessExecutionProviderBase extends ExecutionProviderBase {

	protected static final String FlowsRoot = "flows";

	public InProcessExecutionProviderBase(ClientLogger logger, ClusterSupport clusterSupport) {
		super(logger, clusterSupport);
	}

	protected AbstractUserSession createNewSession(FlowManager manager, UserInfo user) {
		// Each new session gets a fresh ID and is bound to this manager and the user's ID.
		return new AbstractUserSession(manager, createNewSessionID(), user.getUserID());
	}

	public AbstractUserSession constructSession(String sessionID) {
		// Builds a session object for an existing ID with no manager or user attached.
		return new AbstractUserSession(null, sessionID, null);
	}

	/**
	 * @return where flow definitions are kept, or null to keep them only in memory
	 */
	protected IPersistenceProvider getPersistenceProvider() {
		return null;
	}

	@Override
	public boolean saveFlowDefinition(TopLevelFlow flow) {
		IPersistenceProvider persistence = getPersistenceProvider();
		if (persistence == null) {
			return super.saveFlowDefinition(flow);
		}
		// The document's name is the escaped flow ID, so saving the same flow again targets the
		// same document.
		Writer writer = persistence.getWriter(FlowsRoot, SimpleProcessProvider.escapeFileSegment(flow.getID()), false);
		if (writer == null) {
			return false;
		}
		// The writer is closed when the block ends, whether or not the write succeeds.
		try (Writer w = writer) {
			w.write(flow.toSerializedForm());
			return true;
		} catch (IOException e) {
			mLogger.logMessage(Level.WARNING, e);
			return false;
		}
	}

	@Override
	public List<TopLevelFlow> getPersistedFlows() {
		IPersistenceProvider persistence = getPersistenceProvider();
		if (persistence == null) {
			return super.getPersistedFlows();
		}
		List<TopLevelFlow> flows = new ArrayList<TopLevelFlow>();
		// The filter accepts every name, so every document under the root is read.
		List<String> names = persistence.listFiles(FlowsRoot, "", new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return true;
			}
		});
		for (String name : names) {
			Reader reader = persistence.getReader(FlowsRoot, name);
			if (reader != null) {
				try (BufferedReader br = new BufferedReader(reader)) {
					// One document may hold several flows; all of them are added.
					flows.addAll(TopLevelFlow.createMultipleFromXML(br, mLogger));
				} catch (IOException | SchedulerException e) {
					// A failing document is logged and the rest are still loaded.
					mLogger.logMessage(Level.WARNING, e);
				}
			}
		}
		return flows;
	}

	@Override
	public boolean deleteFlow(TopLevelFlow flow) {
		boolean deleted = super.deleteFlow(flow);
		IPersistenceProvider persistence = getPersistenceProvider();
		if (persistence != null) {
			// The document is removed whatever the superclass returned, and the result given back
			// is the superclass's.
			persistence.delete(FlowsRoot, SimpleProcessProvider.escapeFileSegment(flow.getID()));
		}
		return deleted;
	}
}
