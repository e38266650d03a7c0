// 寻路结点。cost为到目标格子的距离，寻路时先展开cost最小的结点。
public final class PathNode
{
	public int x, y;
	public int cost;
	public PathNode parent;
	public PathNode next;

	public PathNode()
	{
	}

	public PathNode(int x, int y, PathNode parent)
	{
		this.x = x;
		this.y = y;
		this.parent = parent;
		// Manhattan distance read from PathFinder's static goal when the node is built, so the
		// goal must be set first.
		cost = Math.abs(PathFinder.goalX - x) + Math.abs(PathFinder.goalY - y);
	}
}
