/*
 * Inventory item of type 4 whose id indexes specialNames, specialEffects and a nine-slot image
 * cache loaded from /special/<id>.png. consume decrements gameState.items at that id.
 */
import javax.microedition.lcdui.Image;

public final class SpecialItem extends Item {
    public static int maxSpecial = 9;
    private static Image[] specialImages = new Image[maxSpecial];
    public static String[] specialNames = {"水晶头骨", "父亲项坠", "母亲项链", "指南针", "木材", "合成卷轴", "打孔卷轴", "菜谱", "宝石卷轴"};
    public static String[] specialEffects = {"无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性"};

    public SpecialItem(int i, int i2, boolean z) {
        this.itemId = (byte) i;
        super.count = (byte) i2;
        if (z && specialImages[i] == null) {
            specialImages[i] = BaseScreen.loadImage(new StringBuffer().append("/special/").append(this.itemId).append(".png").toString());
        }
        // With z false, the image comes only from the cache, so it is null unless another instance
        // loaded it.
        super.image = specialImages[i];
        super.type = 4;
    }

    public final void consume() {
        CraftScreen.gameState.items[this.itemId]--;
    }
}
