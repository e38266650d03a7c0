/*
 * Computes enemy paths on a background thread. enqueue adds an enemy and wakes the thread, which
 * takes the oldest entry. For pathFlag 0 it builds a straight Bresenham line with cells encoded as
 * y*mapCols+x, ignoring walls. Otherwise it runs a lowest-cost-first search over eight neighbours,
 * avoids negative cells of tile layer 0, and encodes cells as (y<<16)+x. Both store the cells in
 * npc.waypoints, first cell first, and call startFollowPath. The static open and closed lists
 * start with sentinel heads and are reused by every search.
 */
import java.util.Vector;

// 寻路类，继承线程类。
public final class PathFinder extends Thread
{
	// 寻路的目标坐标。
	public static int goalX, goalY;

	// 相对于当前点8个方向必须加上的位移。
	public static int[] dx = {-1, 0, 1, -1, 1, -1, 0, 1};
	public static int[] dy = {-1, -1, -1, 0, 0, 1, 1, 1};

	/**
	 * These are sentinel heads whose next field points to the first real node.
	 */
	public static PathNode openList = new PathNode();
	public static PathNode closedList = new PathNode();

	// 待计算路径的队列。
	public Vector queue = new Vector();

	/**
	 * wait releases the monitor so enqueue can add work; any exception is swallowed and the loop
	 * starts again.
	 */
	public final synchronized void run()
	{
		while (true)
		{
			try
			{
				while (true)
				{
					if (queue.size() == 0)
						wait();
					processNext();
				}
			}
			catch (Exception ex) {}
		}
	}

	// 从队列中取第一个NPC，计算路径。
	private void processNext()
	{
		Enemy npc = (Enemy)queue.elementAt(0);
		queue.removeElementAt(0);
		// Enemies with hp below zero are dropped, while hp of exactly 0 is still routed.
		if (npc.hp < 0) return;
		if (npc.pathFlag == 0)
			computeLine(npc.tileX, npc.tileY, npc.targetX, npc.targetY, npc);
		else
			computeRoute(npc.tileX, npc.tileY, npc.targetX, npc.targetY, npc);
	}

	public final synchronized void enqueue(Enemy npc)
	{
		queue.addElement(npc);
		notifyAll();
	}

	// NPC直线运动路径，不检查墙壁。
	private static void computeLine(int x0, int y0, int x1, int y1, Enemy npc)
	{
		// These arrays cap the line at 500 cells.
		int[] y = new int[500];	// 路径中各格子的y坐标和x坐标。
		int[] x = new int[500];
		int lastY = y0, lastX = x0;
		int len = 0;	// 路径长度。
		int dy = y1 - y0; // 距离
		int dx = x1 - x0; // 距离
		for (int i = 0; i < 500; i++)
		{
			x[i] = -1;
			y[i] = -1;
		}

		// Bresenham直线算法，逐格向目标进发。
		int stepx, stepy;
		if (dy < 0) stepy = -1;
		else stepy = 1;
		if (dx < 0) stepx = -1;
		else stepx = 1;
		// Deltas are doubled to keep integer error terms. From (0,0) to (4,1), dx2 is 8 and dy2 is
		// 2, so x leads and err starts at -4. The trace visits (0,0), (1,0), (2,0), (3,1) and
		// (4,1).
		int dy2 = Math.abs(dy << 1);
		int dx2 = Math.abs(dx << 1);
		f:
		{
			y[len]= lastY;
			x[len]= lastX;
			len++;
			// Equal deltas take the y-major branch.
			if (dx2 > dy2) // 横向移动为主。
			{
				int err = (dy2 << 1) - dx2;
				while (true)
				{
					if (lastX == x1) break f;
					if(err >= 0)
					{
						lastY += stepy;
						err -= dx2;
					}
					lastX += stepx;
					err += dy2;
					y[len]= lastY;
					x[len]= lastX;
					len++;
				}
			}
			else // 纵向移动为主。
			{
				int err = (dx2 << 1) - dy2;
				while (true)
				{
					if (lastY == y1) break f;
					if(err >= 0)
					{
						lastX += stepx;
						err -= dy2;
					}
					lastY += stepy;
					err += dx2;
					y[len]= lastY;
					x[len]= lastX;
					len++;
				}
			}
		}

		int[] temp = new int[len];
		for (int i = 0; i < len; i++)
			temp[i] = y[i] * Camera.mapCols + x[i];

		npc.waypoints = temp;
		npc.startFollowPath();
	}

	private static void computeRoute(int x0, int y0, int x1, int y1, Enemy npc)
	{
		goalX = x1;
		goalY = y1;
		openList.next = null;
		closedList.next = null;
		append(openList, new PathNode(x0, y0, null));
		// 寻找到达目标的最短路径。
		PathNode node = null;
		int nx, ny;
		while (openList.next != null)
		{
			node = cheapestNode();
			int x = node.x;
			int y = node.y;
			if (x == goalX && y == goalY) break;

			append(closedList, node);
			remove(openList, node);
			for (int i = 0; i < 8; i++)
			{
				nx = x + dx[i];
				ny = y + dy[i];
				// Skipping cells already listed adds each cell at most once, keeping the first
				// parent that reached it.
				if (nx < 0 || nx >= Camera.mapCols || ny < 0 || ny >= Camera.mapRows ||
					contains(nx, ny, openList) || contains(nx, ny, closedList))
					continue;
				if (Camera.tileMap[0][ny][nx] < 0)
					continue;

				append(openList, new PathNode(nx, ny, node));
			}
		}

		// Waypoints are set when the search stopped on the goal, which is still in the open list,
		// or when the start was the only node examined. Otherwise the enemy keeps its previous
		// waypoints.
		if (openList.next != null || (node.x == x0 && node.y == y0))
		{
			int[] temp = new int[500];
			int len = 0;
			while (node != null)
			{
				// The parent chain runs from goal to start, and the copy below reverses it so
				// waypoints[0] is the start.
				temp[len++] = (node.y << 16) + node.x;
				node = node.parent; // 起始结点的parent为null。
			}
			npc.waypoints = new int[len];
			for (int i = 0; i < len; i++)
				npc.waypoints[len - i - 1] = temp[i];
			npc.startFollowPath();
		}

		// The lists are emptied so nodes from this search are not carried into the next one.
		openList.next = null;
		closedList.next = null;
	}

	/**
	 * Walks to the tail on every call, so the cost grows with list length.
	 */
	private static void append(PathNode list, PathNode node)
	{
		while (list.next != null)
			list = list.next;
		list.next = node;
	}

	/**
	 * Unlinks the node by identity and clears its next field; nothing changes when the node is
	 * absent.
	 */
	private static void remove(PathNode list, PathNode node)
	{
		PathNode n = list;
		list = list.next;
		while (list != null)
		{
			if (list == node)	// 在链表中寻找该结点。
			{
				n.next = list.next;
				list.next = null;
				return;
			}
			n = list;
			list = list.next;
		}
	}

	private static boolean contains(int x, int y, PathNode list)
	{
		list = list.next;
		while (list != null)
		{
			if (list.x == x && list.y == y)
				return true;
			list = list.next;
		}
		return false;
	}

	// 在openList中找花费最小的结点。
	private static PathNode cheapestNode()
	{
		// The open list must be non-empty. The strict comparison keeps the earliest of equally
		// cheap nodes.
		PathNode o = openList.next;
		PathNode n = o.next;
		while (n != null)
		{
			if (n.cost < o.cost)
				o = n;
			n = n.next;
		}
		return o;
	}
}
