package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.model.IFilterableModel;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * Base of every content node: an id, a name and whether it is a leaf of its tree.
 * Tree subclasses declare their own {@code children} field.
 */
public class DataNode implements ISiaCellModel, IFilterableModel {

    private int nodeId;
    private String name;
    private boolean leaf;

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * The child nodes; null for a node type without children.
     */
    public List<? extends DataNode> getChildren() {
        return null;
    }

    @Override
    public boolean matchesFilter(String filterText) {
        return containsText(filterText, name);
    }

    /**
     * True when any of the given texts contains the filter text, ignoring case.
     */
    protected static boolean containsText(String filterText, String... texts) {
        if (filterText == null) {
            return true;
        }
        String needle = filterText.toLowerCase().trim();
        for (String text : texts) {
            if (text != null && text.toLowerCase().contains(needle)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(name);
        if (!leaf) {
            cell.showNavigationArrow();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
