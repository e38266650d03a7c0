import javax.microedition.lcdui.Image;

/**
 * Base of every grid item. type is the category: 0 food, 1 gem (Daemon), 2 material (ClothItem),
 * 3 equipment, 4 special.
 */
public abstract class Item {
    public byte itemId;
    public byte count;
    public byte type;
    public Image image;

    public abstract void consume();
}
