package graph;

import java.util.ArrayList;

import gpu.GpuFilter;
import pipeline.FilterNode;
import render.Viewport;

/**
 * A filter made of joined nodes: input goes to the initial nodes, and what the terminal node
 * hands to the graph (terminal.join(graph)) goes on to the graph's own targets.
 */
public abstract class FilterGraph extends GpuFilter {
    private final ArrayList<FilterNode> initialNodes = new ArrayList<>();
    private final ArrayList<FilterNode> nodes = new ArrayList<>();
    private FilterNode terminalNode;

    public void setInitialNode(FilterNode node) {
        initialNodes.add(node);
        nodes.add(node);
    }

    public void addNode(FilterNode node) {
        nodes.add(node);
    }

    public void setTerminalNode(FilterNode node) {
        terminalNode = node;
        nodes.add(node);
    }

    @Override
    public void onInputTexture(int texture, FilterNode source, boolean newData) {
        if (source == terminalNode) {
            emit(texture, newData);
            return;
        }
        for (FilterNode node : initialNodes) {
            node.onInputTexture(texture, source, newData);
        }
    }

    @Override
    public void setViewport(Viewport viewport) {
        super.setViewport(viewport);
        for (FilterNode node : nodes) {
            node.setViewport(viewport);
        }
    }

    @Override
    public void release() {
        for (FilterNode node : nodes) {
            node.release();
        }
    }
}
