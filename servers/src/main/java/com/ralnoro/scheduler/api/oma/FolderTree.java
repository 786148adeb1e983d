/*
 * Builds a Swing tree of metadata folders: the root holds the given folder with its subfolders,
 * or, when none is given, a root with a null user object above every parentless folder of each
 * listed repository. Subfolders are added recursively; callers read the result through
 * getRootNode.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Tree;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The folders of repositories as a tree of FolderNodes: under the root node, the top folders of
 * each repository (or the folder given) with their subfolders.
 */
public class FolderTree {
    private final FolderNode m_root;

    public FolderTree(Tree top, MdObjectStore store, List<CMetadata> repositories) throws MdException, RemoteException {
        m_root = new FolderNode(top);
        // With a folder given, the repositories list is never read.
        if (top != null) {
            addSubTrees(m_root, top);
            return;
        }
        for (CMetadata repository : repositories) {
            for (Object o : MetaUtilities.query(store, repository.getId(), "Tree", "*")) {
                Tree tree = (Tree)o;
                // Nested folders are skipped here because addSubTrees reaches them under their
                // parents.
                if (tree.getParentTree() == null) {
                    FolderNode node = new FolderNode(tree);
                    m_root.add(node);
                    addSubTrees(node, tree);
                }
            }
        }
    }

    /**
     * Depth-first; recursion depth equals folder nesting.
     */
    private static void addSubTrees(FolderNode node, Tree tree) throws RemoteException {
        for (Object o : tree.getSubTrees()) {
            FolderNode child = new FolderNode(o);
            node.add(child);
            addSubTrees(child, (Tree)o);
        }
    }

    public FolderNode getRootNode() {
        return m_root;
    }
}
