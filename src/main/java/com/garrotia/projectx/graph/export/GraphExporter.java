/*
 * Writes every node of a NodeGraph as one table row into a file under a given directory. export
 * takes the graph's nodes, turns each into a row with the subclass's toRow, and passes the rows,
 * headers and file name to the inherited writeTable.
 */
package com.garrotia.projectx.graph.export;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.graph.NodeGraph;
import com.garrotia.projectx.tools.TableExporter;
import com.garrotia.util.O;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Exports the nodes of a graph as a table.
 */
public abstract class GraphExporter<E extends NodeGraph<?, ?>.Node> extends TableExporter
{
    public GraphExporter (ConfigManager cfgmgr, O data)
    {
    }

    @SuppressWarnings("unchecked")
    public final void export (File dir)
    {
        List<TableExporter.Row<?>> list = Lists.newArrayList();
        // getNodes builds new Node objects on each call and keeps them in a HashSet, so row order
        // is not fixed.
        for (NodeGraph<?, ?>.Node node : this.graph.getNodes()) {
            list.add(toRow((E) node));
        }

        File output = new File(dir, getFileName());
        this.writeTable(output, this.getHeaders(), list);
    }

    protected abstract NodeRow toRow(E node);

    protected abstract List<String> getHeaders();

    protected abstract String getFileName();

    public abstract class NodeRow<T extends NodeRow>
        implements TableExporter.Row<T>
    {
        public NodeRow (E node)
        {
            this.node = node;
        }

        public final List<Object> getValues ()
        {
            // Gives three columns: the value, then the parents, then the children, each set joined
            // with ", ". An empty set gives an empty string.
            return Arrays.asList(
                node.value,
                Joiner.on(", ").join(node.parents),
                Joiner.on(", ").join(node.children)
            );
        }

        private NodeGraph.Node node;
    }

    /**
     * export reads this field directly, so it must be assigned before export is called.
     */
    protected NodeGraph<?, ?> graph;
}
