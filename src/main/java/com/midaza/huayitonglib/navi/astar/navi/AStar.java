/*
 * Runs A* over AStarVertex nodes linked by AStarPath edges, with cost and estimate supplied by the
 * G and H objects. search seeds every start, repeatedly expands the queued vertex with the lowest
 * g plus h, and stops at the first goal it removes from the queue. It then follows each vertex's
 * previous path back to rebuild the route. Search state lives on the vertices themselves, so two
 * searches over the same graph must not run at the same time.
 */
package com.midaza.huayitonglib.navi.astar.navi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * A星搜索：G 给出经过一段路后的已走代价，H 给出到终点的估计（不大于真实代价）。
 */
public class AStar {

    private G mG;
    private H mH;

    public AStar(G g, H h) {
        this.mG = g;
        this.mH = h;
    }

    /**
     * 从任一起点到任一终点的最小代价路线
     *
     * @param starts     起点（代价从 0 开始）
     * @param goals      终点，到达其中任一个即结束
     * @param extraPaths 本次搜索临时加入的路段（起终点吸附到路线中间时拆出的路段），按出发点存放，可为空
     * @return 按行进顺序的路段；起点即终点时为空列表；不可达时为 null
     */
    public List<AStarPath> search(List<AStarVertex> starts, List<AStarVertex> goals,
                                  Map<AStarVertex, List<AStarPath>> extraPaths) {
        Set<AStarVertex> goalSet = new HashSet<>(goals);
        // Membership in opened, not the vertex's stored g, decides whether a vertex was reached in
        // this search, so values left from an earlier search are ignored.
        Set<AStarVertex> opened = new HashSet<>();
        Set<AStarVertex> closed = new HashSet<>();
        PriorityQueue<Entry> queue = new PriorityQueue<>(16, new Comparator<Entry>() {
            @Override
            public int compare(Entry o1, Entry o2) {
                return Double.compare(o1.f, o2.f);
            }
        });
        for (AStarVertex start : starts) {
            start.setG(0);
            start.setH(h(start, goals));
            start.setPrePath(null);
            opened.add(start);
            queue.add(new Entry(start, start.getH()));
        }
        while (!queue.isEmpty()) {
            AStarVertex current = queue.poll().vertex;
            if (closed.contains(current)) {
                // 已经以更小代价处理过，这是过期的队列项
                continue;
            }
            if (goalSet.contains(current)) {
                return buildPaths(current);
            }
            closed.add(current);
            // The list is copied, so adding extraPaths never changes the vertex's own path list.
            List<AStarPath> paths = new ArrayList<>(current.getPaths());
            if (extraPaths != null && extraPaths.containsKey(current)) {
                paths.addAll(extraPaths.get(current));
            }
            for (AStarPath path : paths) {
                AStarVertex next = path.getTo();
                if (closed.contains(next)) {
                    continue;
                }
                double g = mG.G(current, path, path.getAltitude());
                // A better g queues next again with the lower f instead of updating its old entry;
                // the old entry is skipped later, once next is closed.
                if (!opened.contains(next) || g < next.getG()) {
                    if (!opened.contains(next)) {
                        opened.add(next);
                        next.setH(h(next, goals));
                    }
                    next.setG(g);
                    next.setPrePath(path);
                    queue.add(new Entry(next, g + next.getH()));
                }
            }
        }
        // The queue ran out without reaching a goal. This also covers an empty goals list, where h
        // stays at Double.MAX_VALUE.
        return null;
    }

    /**
     * 到最近一个终点的估计
     */
    private double h(AStarVertex vertex, List<AStarVertex> goals) {
        double min = Double.MAX_VALUE;
        for (AStarVertex goal : goals) {
            min = Math.min(min, mH.H(vertex, goal));
        }
        return min;
    }

    private List<AStarPath> buildPaths(AStarVertex goal) {
        List<AStarPath> paths = new ArrayList<>();
        AStarPath path = goal.getPrePath();
        // Starts have a null prePath, so the walk stops there. A start that is itself a goal
        // yields an empty list.
        while (path != null) {
            paths.add(path);
            path = path.getFrom().getPrePath();
        }
        Collections.reverse(paths);
        return paths;
    }

    private static class Entry {
        AStarVertex vertex;
        double f;

        Entry(AStarVertex vertex, double f) {
            this.vertex = vertex;
            this.f = f;
        }
    }
}
