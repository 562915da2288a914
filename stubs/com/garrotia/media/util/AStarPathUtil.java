// Stand-in for the engine's AStarPathUtil (A* path search on a tile grid), written from this
// project's callers.
package com.garrotia.media.util;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Finds the cheapest path between two tiles; a {@link Stepper} names the steps out of each tile
 * and their costs, a {@link TraversalPred} says which tiles (and, extended, which moves) may be
 * taken.
 */
public class AStarPathUtil
{
    /** The cost of a step to an adjacent tile, and of a diagonal one. */
    public static final int ADJACENT_COST = 10, DIAGONAL_COST = 14;

    /** Says whether a traverser may stand on a tile. */
    public interface TraversalPred
    {
        public boolean canTraverse (Object traverser, int x, int y);
    }

    /** Also says whether a traverser may move from one tile to another. */
    public interface ExtendedTraversalPred extends TraversalPred
    {
        public boolean canTraverse (Object traverser, int sx, int sy, int dx, int dy);
    }

    /** A tile reached by the search. */
    public static class Node implements Comparable<Node>
    {
        public final int x, y;
        public Node parent;
        public int cost, estimate, steps;

        public Node (int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        public int compareTo (Node other)
        {
            return Integer.compare(cost + estimate, other.cost + other.estimate);
        }
    }

    /** Names the steps out of a tile by calling {@link #considerStep} for each. */
    public static class Stepper
    {
        public Stepper ()
        {
            this(true);
        }

        public Stepper (boolean considerDiagonals)
        {
            _considerDiagonals = considerDiagonals;
        }

        /** Considers the steps out of the given tile (that of {@link #_node}). */
        public void considerSteps (int x, int y)
        {
            considerStep(x - 1, y, ADJACENT_COST);
            considerStep(x + 1, y, ADJACENT_COST);
            considerStep(x, y - 1, ADJACENT_COST);
            considerStep(x, y + 1, ADJACENT_COST);
            if (_considerDiagonals) {
                considerStep(x - 1, y - 1, DIAGONAL_COST);
                considerStep(x + 1, y - 1, DIAGONAL_COST);
                considerStep(x - 1, y + 1, DIAGONAL_COST);
                considerStep(x + 1, y + 1, DIAGONAL_COST);
            }
        }

        /** Offers a step from the current node to the given tile at the given cost. */
        protected void considerStep (int x, int y, int cost)
        {
            _search.step(_node, x, y, cost);
        }

        /** The node whose steps are being considered. */
        protected Node _node;

        protected Search _search;
        protected boolean _considerDiagonals;
    }

    /**
     * Returns the tiles of the cheapest path from (ax, ay) to (bx, by), both ends included, with
     * at most {@code longest} steps; null if there is none, or (if {@code partial}) the path to the
     * reached tile closest to the goal.
     */
    public static List<Point> getPath (
        TraversalPred tpred, Stepper stepper, Object trav, int longest,
        int ax, int ay, int bx, int by, boolean partial)
    {
        Search search = new Search(tpred, trav, longest, bx, by);
        stepper._search = search;
        Node start = search.node(ax, ay);
        start.cost = 0;
        start.estimate = search.estimate(ax, ay);
        search.open.add(start);
        Node closest = start;
        while (!search.open.isEmpty()) {
            Node node = search.open.poll();
            if (node.x == bx && node.y == by) {
                return toPath(node);
            }
            if (node.estimate < closest.estimate) {
                closest = node;
            }
            stepper._node = node;
            stepper.considerSteps(node.x, node.y);
        }
        return partial ? toPath(closest) : null;
    }

    protected static List<Point> toPath (Node node)
    {
        List<Point> path = new ArrayList<Point>();
        for (; node != null; node = node.parent) {
            path.add(new Point(node.x, node.y));
        }
        Collections.reverse(path);
        return path;
    }

    /** The state of one search. */
    protected static class Search
    {
        public final PriorityQueue<Node> open = new PriorityQueue<Node>();

        public Search (TraversalPred tpred, Object trav, int longest, int bx, int by)
        {
            _tpred = tpred;
            _trav = trav;
            _longest = longest;
            _bx = bx;
            _by = by;
        }

        public Node node (int x, int y)
        {
            Point key = new Point(x, y);
            Node node = _nodes.get(key);
            if (node == null) {
                _nodes.put(key, node = new Node(x, y));
                node.cost = Integer.MAX_VALUE;
            }
            return node;
        }

        public int estimate (int x, int y)
        {
            return ADJACENT_COST * (Math.abs(x - _bx) + Math.abs(y - _by));
        }

        public void step (Node from, int x, int y, int cost)
        {
            if (from.steps >= _longest || !_tpred.canTraverse(_trav, x, y)) {
                return;
            }
            if (_tpred instanceof ExtendedTraversalPred &&
                    !((ExtendedTraversalPred)_tpred).canTraverse(_trav, from.x, from.y, x, y)) {
                return;
            }
            Node node = node(x, y);
            int ncost = from.cost + cost;
            if (ncost >= node.cost) {
                return;
            }
            open.remove(node);
            node.cost = ncost;
            node.parent = from;
            node.steps = from.steps + 1;
            node.estimate = estimate(x, y);
            open.add(node);
        }

        protected TraversalPred _tpred;
        protected Object _trav;
        protected int _longest, _bx, _by;
        protected Map<Point, Node> _nodes = new HashMap<Point, Node>();
    }
}
