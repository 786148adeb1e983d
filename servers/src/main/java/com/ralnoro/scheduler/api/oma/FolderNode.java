package com.ralnoro.scheduler.api.oma;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a FolderTree; its user object is the folder (a Tree of the metadata).
 */
public class FolderNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;

    public FolderNode(Object folder) {
        super(folder);
    }
}
