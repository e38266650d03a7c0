/*
 * Defines twenty collectible bonus items indexed by code 0 to 19. Parallel static tables give each
 * code a stat index and increment, a label, a threshold, a name and a price. The constructor
 * stores the code and level in inherited fields and loads each code's image only once. applyBonus
 * folds one code's bonus into a stats array.
 */
import javax.microedition.lcdui.Image;

public final class Daemon extends Item
{
	private static byte[][] statBonuses = {
		{1, 1}, {0, 1}, {1, 2}, {0, 2}, {10, 1}, {7, 1}, {3, 10}, {9, 10},
		{10, 2}, {0, 2}, {7, 2}, {3, 20}, {9, 15}, {8, 10}, {4, 10}, {11, 5},
		{5, 20}, {7, 5}, {10, 5}, {6, 1}}; // 每项为{属性下标, 加成值}。
	public static int maxLevel = 20;
	public static String[] bonusNames =
		{"防御+1", "攻击+1", "防御+2", "攻击+2", "敏捷+1", "力量+1", "生命上限+10", "体力上限+10", "敏捷+2", "攻击+2", "力量+2",
		"生命上限+20", "体力上限+15", "打空成功率10％", "提高耐力恢复10％", "吸血5％", "合成几率加20％", "力量+5", "敏捷+5", "装备不磨损"};
	/**
	 * applyBonus raises css[13] to at least this value and never lowers it; for example, code 6
	 * with css[13] at 12 sets it to 17.
	 */
	public static byte[] thresholds = {5, 8, 10, 13, 15, 16, 17, 18, 19, 20, 25, 26, 27, 28, 29, 35, 40, 45, 50, 55};
	public static String[] daemonNames =
		{"地灵(1号)", "火灵(2号)", "水灵(3号)", "金灵(4号)", "追风(5号)", "强壮(6号)", "红石(7号)", "蓝石(8号)", "急风(9号)",
		"武者(10号)", "伟岸(11号)", "血石(12号)", "圣石(13号)", "幸运(14号)", "精力(15号)", "嗜血(16号)", "工匠(17号)",
		"神力(18号)", "御风(19号)", "永恒(20号)"};
	public static short[] prices = {10, 15, 20, 25, 30, 35, 40, 45, 50,	100, 150, 200, 300, 500, 700, 900, 1200, 1800, 3000, 5000};
	public static Image[] images = new Image[20];

	public Daemon(int code, int itemLevel, boolean loadImage)
	{
		itemId = (byte)code;
		this.count = (byte)itemLevel;
		if (loadImage && images[itemId] == null)
			images[itemId] = BaseScreen.loadImage("/daemon/daemon" + itemId + ".png");
		image = images[itemId];
		type = 1;
	}

	// 把该精灵的属性加成加到css上，并在需要时提高css[13]。
	public static void applyBonus(short[] css, int code)
	{
		// The first entry is the index into css and the second is the amount added; code 6 is {3,
		// 10}, so css[3] grows by 10.
		css[statBonuses[code][0]] += statBonuses[code][1];
		if (thresholds[code] > css[13])
			css[13] = (short)thresholds[code];
	}

	// 减少玩家持有的该精灵数量。
	public final void consume() { CraftScreen.gameState.potions[itemId]--; }
}
