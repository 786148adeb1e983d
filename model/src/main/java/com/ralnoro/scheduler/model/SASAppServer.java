package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An application server (a server context of the repository) and its deployment directories.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SASAppServer", propOrder = { "directoriesDataBinding" })
public class SASAppServer extends DisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Directory")
	protected List<DirectoryInfo> directoriesDataBinding = new ArrayList<DirectoryInfo>();

	public SASAppServer() {
	}

	/** A null list of directories gives an empty one. */
	public SASAppServer(String name, String id, List<DirectoryInfo> directories) {
		super(name, id, null);
		if (directories != null)
			directoriesDataBinding.addAll(directories);
	}

	public List<DirectoryInfo> getDirectories() {
		return directoriesDataBinding;
	}
}
