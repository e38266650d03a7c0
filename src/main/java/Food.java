/*
 * Describes food through parallel static tables indexed by food id, and applies a food's effect to
 * CraftScreen.gameState's stats. applyEffect adds coded amounts for ids below 63 and proportional
 * restores for 63 to 70, then clamps the stats. Foods share images by group, each loaded once.
 * findRecipe matches an exact ingredient byte sequence against a recipe and returns its result id.
 */
import javax.microedition.lcdui.Image;

public final class Food extends Item {
    public static int count = 71;
    /**
     * Parallel to foodValues and foodEffects, indexed by food id.
     */
    public static String[] foodNames = {"鸡肉", "猪肉", "狼肉", "蛇肉", "高级鸡肉", "高级猪肉",
        "高级狼肉", "高级蛇肉", "极品鸡肉", "极品猪肉", "极品狼肉", "极品蛇肉", "熟鸡肉", "熟猪肉", "熟狼肉", "熟蛇肉", "熟高级鸡肉", "熟高级猪肉", "熟高级狼肉", "熟高级蛇肉", "熟极品鸡肉", "熟极品猪肉", "熟极品狼肉", "熟极品蛇肉", "车前草", "银叶草", "金叶草", "花叶草", "小白菜", "大白菜", "卷心菜", "甜心菜", "野山菇", "平菇", "香菇", "猴头菇", "白萝卜", "小萝卜", "水萝卜", "花心萝卜", "老玉米", "粘玉米", "甜玉米", "玛雅玉米", "野菊花", "银菊花", "金菊花", "玫瑰花", "扣三素", "炒白菜", "野三香", "凉拌萝卜", "爆炒卷心菜", "小鸡炖蘑菇", "红烧肉", "美味猪排", "滋补蛇肉", "蛇羹", "蘑菇炖肉", "排骨玉米", "菊花茶", "鲜花茶", "玉米茶", "小血瓶", "中血瓶", "大血瓶", "急救瓶", "小兴奋剂", "中兴奋剂", "大兴奋剂", "吗啡"};
    public static short[] foodValues = {10, 20, 30, 40, 20, 40, 60, 80, 40, 80, 120, 160, 10, 20, 30, 40, 20, 40, 60, 80, 40, 80, 120, 160, 10, 20, 30, 40, 10, 20, 30, 40, 10, 20, 30, 40, 10, 20, 30, 40, 10, 20, 30, 40, 10, 20, 30, 40, 10, 15, 20, 15, 15, 30, 20, 20, 30, 50, 50, 100, 30, 30, 50, 10, 30, 50, 100, 20, 50, 100, 100};
    public static String[] foodEffects = {"血＋5", "血＋8", "血＋10", "血＋12", "血＋10", "血＋16", "血＋20", "血＋24", "血＋20", "血＋32", "血＋40", "血＋48", "血＋5", "血＋8", "血＋10", "血＋12", "血＋10", "血＋16", "血＋20", "血＋24", "血＋20", "血＋32", "血＋40", "血＋48", "体力＋5", "体力＋6", "体力＋7", "体力＋8", "血＋5", "血＋10", "血＋15", "血＋20", "血＋5,体力＋5", "血＋10,体力＋6", "血＋15,体力＋7", "血＋20,体力＋8", "体力＋4", "体力＋6", "体力＋8", "体力＋10", "血＋5", "血＋6", "血＋8", "血＋10", "体力＋5", "体力＋6", "体力＋8", "体力＋10", "血+20", "血＋70", "体力＋50,血＋50", "体力＋30", "血＋50", "血＋50,体力+30", "血＋100", "血＋50,体力+30", "血＋60,体力＋30", "体力+100", "血＋70,体力+60", "血+100,体力+100", "体力+80", "体力+100", "体力+150", "回复10％血量", "回复30％血量", "回复50％血量", "血量低于20％回复到100％", "10％体力", "30％体力", "50％体力", "体力为0回复100％"};
    public static Image[] foodImages = new Image[18];
    // pairs of (stat index, amount added)
    public static byte[][] effectCodes = {{1, 5}, {1, 8}, {1, 10}, {1, 12}, {1, 10}, {1, 16}, {1, 20}, {1, 24}, {1, 20}, {1, 32}, {1, 40}, {1, 48},
        {1, 5}, {1, 8}, {1, 10}, {1, 12}, {1, 10}, {1, 16}, {1, 20}, {1, 24}, {1, 20}, {1, 32}, {1, 40}, {1, 48},
        {2, 5}, {2, 6}, {2, 7}, {2, 8},
        {1, 5}, {1, 10}, {1, 15}, {1, 20},
        {1, 5, 2, 5}, {1, 10, 2, 6}, {1, 15, 2, 7}, {1, 20, 2, 8},
        {2, 4}, {2, 6}, {2, 8}, {2, 10},
        {1, 5}, {1, 6}, {1, 8}, {1, 10},
        {2, 5}, {2, 6}, {2, 8}, {2, 10},
        {1, 20}, {1, 70}, {2, 50, 1, 50}, {2, 30}, {1, 50}, {1, 50, 2, 30}, {1, 100}, {1, 50, 2, 30},
        {1, 60, 2, 30}, {2, 100}, {1, 70, 2, 60}, {1, 100, 2, 100}, {2, 80}, {2, 100}, {2, 100, 2, 50}};
    // resulting food id, followed by the ingredient bytes to match
    public static byte[][] recipes = {{48, 27, 1, 36, 1, 47, 1}, {49, 28, 1, 29, 5}, {50, 31, 1, 32, 1, 39, 1}, {51, 25, 1, 37, 1}, {52, 30, 2}, {53, 0, 5, 34, 3}, {54, 5, 3, 28, 1, 29, 1}, {55, 9, 1, 35, 2}, {56, 7, 2, 26, 2}, {57, 11, 1, 47, 3}, {58, 9, 3, 34, 2}, {59, 9, 5, 35, 1, 43, 3}, {60, 34, 10}, {61, 46, 5, 47, 5}, {62, 42, 3, 45, 1, 47, 10}};

    public static void applyEffect(int effect) {
        if (effect < 63) {
            // Entries are (stat index, amount) pairs applied in order. E.g. effect 33, {1,10,2,6},
            // adds 10 to stats[1] and 6 to stats[2]; 62 repeats index 2, so it adds 150.
            int i = effectCodes[effect].length >> 1;
            for (int i2 = 0; i2 < i; i2++) {
                CraftScreen.gameState.stats[effectCodes[effect][i2 << 1]] += effectCodes[effect][(i2 << 1) + 1];
            }
        } else if (effect == 63) {
            // Ids 63 to 66 restore stats[1] by a tenth, three tenths, half, or fully to stats[10];
            // 67 to 70 do the same for stats[2] against stats[14]. Integer division rounds down,
            // e.g. stats[10] of 95 gives +9 for 63.
            CraftScreen.gameState.stats[1] += CraftScreen.gameState.stats[10] / 10;
        } else if (effect == 64) {
            CraftScreen.gameState.stats[1] += CraftScreen.gameState.stats[10] * 3 / 10;
        } else if (effect == 65) {
            CraftScreen.gameState.stats[1] += CraftScreen.gameState.stats[10] >> 1;
        } else if (effect == 66) {
            CraftScreen.gameState.stats[1] = CraftScreen.gameState.stats[10];
        } else if (effect == 67) {
            CraftScreen.gameState.stats[2] += CraftScreen.gameState.stats[14] / 10;
        } else if (effect == 68) {
            CraftScreen.gameState.stats[2] += CraftScreen.gameState.stats[14] * 3 / 10;
        } else if (effect == 69) {
            CraftScreen.gameState.stats[2] += CraftScreen.gameState.stats[14] >> 1;
        } else if (effect == 70) {
            CraftScreen.gameState.stats[2] = CraftScreen.gameState.stats[14];
        }
        // Runs for every id, including ids above 70, which change nothing.
        CraftScreen.gameState.clampStats();
    }

    private static Image loadFoodImage(int i) {
        int i2;
        // Ids 0–11 use image 1, 12–23 use 7, and 48–62 use 8; from 63 on the image is 9 plus the
        // offset, e.g. 70 maps to 16.
        if (i < 12) {
            i2 = 1;
        } else if (i < 24) {
            i2 = 7;
        } else if (i < 28) {
            i2 = 2;
        } else if (i < 32) {
            i2 = 3;
        } else if (i < 36) {
            i2 = 4;
        } else if (i < 40) {
            i2 = 17;
        } else if (i < 44) {
            i2 = 5;
        } else if (i < 48) {
            i2 = 6;
        } else if (i < 63) {
            i2 = 8;
        } else {
            i2 = i - 63 + 9;
        }
        // Loaded on first request; later foods in the same group reuse it.
        if (foodImages[i2] == null) {
            foodImages[i2] = BaseScreen.loadImage(new StringBuffer().append("/food/").append(i2).append(".png").toString());
        }
        return foodImages[i2];
    }

    public Food(int i, int i2, boolean z) {
        this.itemId = (byte) i;
        super.count = (byte) i2;
        // With z false no image is loaded, for instances needing only id and count.
        if (z) {
            super.image = loadFoodImage(this.itemId);
        }
        super.type = 0;
    }

    /**
     * Matches only when the input has exactly one byte fewer than the recipe and each byte is
     * equal, in the same order. E.g. {30, 2} returns 52; reordered ingredients or an empty array
     * return -1.
     */
    public static int findRecipe(byte[] bArr) {
        int i;
        int i2;
        for (i = 0; i < recipes.length; i++) {
            if (bArr.length + 1 == recipes[i].length) {
                for (i2 = 0; i2 < bArr.length; i2++) {
                    if (bArr[i2] != recipes[i][i2 + 1]) {
                        break;
                    }
                }
                if (i2 == bArr.length) {
                    break;
                }
            }
        }
        // The loop ended without a break, so no recipe matched.
        if (recipes.length == i) {
            return -1;
        }
        return recipes[i][0];
    }

    public final void consume() {
        CraftScreen.gameState.gems[this.itemId]--;
    }
}
