package com.pelnonix.schoolinfocore.util;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;

import java.util.List;

/**
 * Helpers for node trees.
 */
public final class DataNodeUtils {

    private DataNodeUtils() {
    }

    /**
     * Finds the node with this id anywhere in the tree (depth first); null when absent.
     */
    public static DataNode getDataNodeById(List<? extends DataNode> nodes, int nodeId) {
        if (nodes == null) {
            return null;
        }
        for (DataNode node : nodes) {
            if (node.getNodeId() == nodeId) {
                return node;
            }
            DataNode found = getDataNodeById(node.getChildren(), nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
