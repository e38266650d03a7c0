import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that runs the grill grid, the act and trade menus, the buy and sell grids and monster
 * spawning. Every grid is five columns wide and shows three rows at a time.
 */
public final class CraftScreen extends BaseScreen implements Runnable {

	public static Hero gameState;

	public static final int EQUIP_MAIN = 3;
	public static final int EQUIP_REPAIR = 20;
	public static final int SELL_GRID = 21;

	public static final int DIALOG_MSG = 1;
	public static final int DIALOG_YESNO = 2;

	private Image panelImage;
	public Enemy actor;
	public int animStep;
	public boolean busy;
	public int confirmFlag;
	public int hitCount;

	public Image countDigitImage;
	public Image frameImage;
	public Image silverIcon;
	public DirectGraphics directGraphics;
	public Image slotImage;
	public Image selectImage;

	public int cursor = 0;
	public int itemCount;
	public int scrollRow;
	public int rowCount;

	private int chainFlag;
	private int maxCategories;
	private int boxWidth;

	public Item[] items;
	public String itemName;
	public String itemCost;
	public String[] itemDescLines;

	private Item selectedItem2;

	private int boxHeight;
	private int raiseVal;

	public int menuIndex = 0;
	public int busy2;
	public int tradeIndex = -1;

	private int animTick = 0;
	public int dialogState = 0;
	public int countValue;

	public boolean musicOn = true;

	private int lastTick;
	private boolean saveRequested = false;

	public long flagBits;

	/**
	 * Input for the grilling grid. The exit key returns to EQUIP_MAIN and drops the grid images
	 * and item array so System.gc can reclaim them.
	 */
	private void handleItemInput() {
		if (isKeyPressed(524288)) {
			nextScreen = EQUIP_MAIN;
			slotImage = null;
			slotImage = null;
			backImage = null;
			countDigitImage = null;
			items = null;
			System.gc();
			return;
		}
		if (isKeyPressed(2048)) {
			// Up and down move a whole row of five and never leave the range 0..itemCount-1.
			if (cursor - 5 >= 0) {
				cursor -= 5;
			}
		} else if (isKeyPressed(4096)) {
			if (cursor + 5 < itemCount) {
				cursor += 5;
			}
		} else if (isKeyPressed(16384)) {
			if (cursor + 1 < itemCount) {
				cursor++;
			}
		} else if (isKeyPressed(8192)) {
			if (cursor - 1 >= 0) {
				cursor--;
			}
		} else if ((isKeyPressed(262144)
				|| isKeyPressed(32768)) && ((Item) items[cursor]).count > 0) {
			// Only type indices below 12 can be grilled. The grilled form sits 12 places later in
			// gems and in Food.foodNames, so one unit moves from index i to i+12.
			if (items[cursor].typeIndex < 12) {
				((Item) items[cursor]).count--;
				gameState.gems[items[cursor].typeIndex]--;
				gameState.gems[items[cursor].typeIndex + 12]++;
				showDialog("得到" + Food.foodNames[items[cursor].typeIndex + 12],
						DIALOG_MSG);
			} else {
				showDialog("无法烧烤!", DIALOG_MSG);
			}
		}
		// Keeps the cursor row inside the three visible rows. For example, cursor 12 is row 2,
		// which gives scrollRow 1.
		if ((scrollRow = (cursor / 5) - 1) < 0) {
			scrollRow = 0;
		} else if (scrollRow + 3 > rowCount) {
			scrollRow = rowCount - 3;
		}

	}

	/**
	 * Enemies with type <= 0 are never counted. With -1 every other enemy counts; otherwise only
	 * those whose cellId equals the argument.
	 */
	public static int countMonsters(int type) {
		/* type=-1 统计所有怪物 */
		int count = 0;
		for (int i = 0; i < entities.size(); i++) {

			if (entities.elementAt(i) instanceof Enemy) {
				Enemy e = (Enemy) entities.elementAt(i);
				if (type == -1) {
					if (e.type <= 0)
						continue;
					count++;
					continue;
				}
				if (e.cellId != type)
					continue;
				if (e.type <= 0)
					continue;
				count++;
			}
		}
		return count;
	}

	private void spawnMonster() {
		// Adds at most one enemy per call, and only while fewer than countValue are alive.
		if (countMonsters(-1) < countValue) {
			// Keeps a margin from the map edge.
			int tileX = randomInt(4, Camera.tileX - 3);
			int tileY = randomInt(4, Camera.tileY - 3);
			// The tile must be nonzero on layer 0. It must also lie more than 16 px from the hero
			// on at least one axis; tileX << 4 turns a tile index into pixels, so tile 5 is 80 px.
			if (Camera.tileMap[0][tileY][tileX] > 0
					&& (Math.abs((tileX << 4) - gameState.posX) > 16 || Math
							.abs((tileY << 4) - gameState.posY) > 16)) {
				entities.addElement(new Enemy(pickMonsterType(), tileX, tileY));
			}
		}
	}

	/**
	 * Also turns musicOn off.
	 */
	public final void clearMonsters() {
		musicOn = false;
		for (int i = 0; i < entities.size(); i++) {
			Entity entity = (Entity) entities.elementAt(i);
			if (!(entity instanceof Enemy))
				continue;
			entities.removeElement(entity);
			// Removing from a Vector shifts later elements down. Stepping back keeps the next
			// element from being skipped.
			i--;
		}
	}

	/**
	 * The range depends on Camera.stage, and several stages widen it once Actor.levels[0] exceeds
	 * 28. A stage not listed leaves type 0.
	 */
	private static int pickMonsterType() {
		int type = 0;
		switch (Camera.stage) {
		case 0:
			type = randomInt(50, 58);
			break;
		case 9:
			type = randomInt(1, 15);
			break;
		case 3:
			type = randomInt(6, 10);
			break;
		case 14:
		case 15:
		case 16:
		case 17:
			type = randomInt(27, 50);
			break;

		case 18:
			if (Actor.levels[0] > 28)
				type = randomInt(1, 36);
			else
				type = randomInt(15, 35);
			break;

		case 4:
			if (Actor.levels[0] > 28)
				type = randomInt(15, 35);
			else
				type = randomInt(15, 25);
			break;
		case 5:
			if (Actor.levels[0] > 28)
				type = randomInt(15, 36);
			else
				type = randomInt(15, 25);
			break;
		case 6:
			if (Actor.levels[0] > 28)
				type = randomInt(15, 35);
			else
				type = randomInt(15, 25);
			break;
		case 12:
			if (Actor.levels[0] > 28)
				type = randomInt(26, 30);
			else
				type = randomInt(15, 25);
			break;
		case 10:
			if (Actor.levels[0] > 28)
				type = randomInt(1, 36);
			else
				type = randomInt(1, 25);
			break;
		case 11:
			if (Actor.levels[0] > 28)
				type = randomInt(1, 36);
			else
				type = randomInt(1, 25);
			break;
		case 7:
			type = randomInt(16, 20);
			break;
		case 8:
			type = randomInt(16, 20);
			break;
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
			switch (randomInt(1, 3)) {
			case 1:
				type = randomInt(21, 35);
				break;
			case 2:
				type = randomInt(41, 45);
				break;
			case 3:
				type = randomInt(51, 55);
				break;
			}
			break;
		}
		// Shifts a picked value down by one. A 0 from an unlisted stage stays 0.
		if (type > 0)
			type--;
		return type;
	}

	private Image dragImage;
	private Image selectActBImage;

	private boolean actMenuOpen;

	public final void loadSelectIcons() {
		if (dragImage == null) {
			dragImage = loadImage("/button/selectact.png");
		}
		if (selectActBImage == null) {
			selectActBImage = loadImage("/button/selectactb.png");
		}
		actMenuOpen = true;
	}

	/**
	 * lastTick is the highlighted row, 18 px apart. The marker is drawn once normally and once
	 * mirrored so it brackets the row.
	 */
	private void drawActMenu(Graphics g) {

		directGraphics = DirectUtils.getDirectGraphics(g);
		drawFrame(g, 29, 50, 70, 60);

		g.drawImage(dragImage, 64, 80, 3);
		g.drawImage(selectActBImage, 33, 60 + 18 * lastTick,
				Graphics.TOP | Graphics.LEFT);

		directGraphics.drawImage(selectActBImage, 80, 60 + 18 * lastTick,
				Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

	}

	/**
	 * Three options, and lastTick wraps within 0..2. Leaving by either path also moves the hero 16
	 * px down in posY.
	 */
	private void handleActMenuInput() {
		if (isKeyPressed(524288)) {
			nextScreen = EQUIP_MAIN;
			lastTick = 0;
			dragImage = null;
			selectActBImage = null;
			actMenuOpen = false;
			gameState.posY += (16);
			System.gc();
			return;
		}
		if (isKeyPressed(262144)
				|| isKeyPressed(32768)) {
			switch (lastTick) {
			case 0:
				initCraftSlots();
				break;
			case 1:
				initSlotScreen();
				break;
			case 2:
				enterInventory();
				break;
			}
			actMenuOpen = false;
			lastTick = 0;
			dragImage = null;
			selectActBImage = null;
			gameState.posY += (16);
			return;
		}

		if (isKeyPressed(2048)
				|| isKeyPressed(8192)) {
			if (--lastTick < 0) {
				lastTick = 2;
			}
			return;
		}
		if (isKeyPressed(4096)
				|| isKeyPressed(16384)) {
			if (++lastTick > 2) {
				lastTick = 0;
			}
			return;
		}
	}

	/**
	 * Buy list. Items are filled in this order: Food, Daemon, ClothItem, then ClothEquipment.
	 */
	private void loadInventory() {
		if (slotImage == null) {
			slotImage = loadImage("/cloth/rect.png");
		}
		if (selectImage == null) {
			selectImage = loadImage("/hero/rectselect.png");
		}
		if (backImage == null) {
			backImage = loadImage("/button/back.png");
		}
		if (okImage == null) {
			okImage = loadImage("/button/ok.png");
		}
		frameImage = loadImage("/special/gold.png");
		silverIcon = loadImage("/special/silver.png");
		countDigitImage = loadImage("/hero/num1.png");

		// itemCount counts every ClothEquipment entry, but the loop below fills all but the last
		// six. Those trailing slots stay null, which is why drawing and buying check for null.
		itemCount = Food.count + Daemon.maxLevel + ClothEquipment.itemCount
				+ ClothItem.count;
		cursor = 0;
		scrollRow = 0;
		// Ceiling division by five. For example, 23 items make 5 rows.
		rowCount = itemCount % 5 == 0 ? itemCount / 5 : itemCount / 5 + 1;

		items = new Item[itemCount];
		int in = 0;
		for (int i = 0; i < Food.count; i++) {
			items[in++] = new Food(i, 0, true);
		}
		for (int i = 0; i < Daemon.maxLevel; i++) {
			items[in++] = new Daemon(i, 0, true);
		}
		for (int i = 0; i < ClothItem.count; i++) {
			items[in++] = new ClothItem(i, 0, true);
		}
		for (int i = 0; i < ClothEquipment.itemCount - 6; i++) {
			items[in++] = new ClothEquipment(i, true);
		}

		nextScreen = EQUIP_REPAIR;
	}

	private void drawItemGrid(Graphics g) {
		fillScreen(g, 16777215);

		drawFrame(g, 0, 0, 128, 160);
		drawFrame(g, 9, 75, 110, 68);
		int offset = 69 + 10;
		g.drawImage(slotImage, 5, 5, Graphics.TOP | Graphics.LEFT);
		int x = 0;
		int y;
		int endIdx = scrollRow * 5;
		// At most 15 cells, three rows of five. A cell at index i is drawn at x = 14 + (i % 5) *
		// 20, y = 79 + (i / 5 - scrollRow) * 20. For example, index 7 with scrollRow 0 lands at
		// (54, 99).
		for (int i = 0; i < 15 && endIdx < itemCount; i++, endIdx++) {
			y = (endIdx / 5 - scrollRow) * 20 + offset;
			x = endIdx % 5 * 20 + 14;
			g.drawImage(slotImage, x, y, Graphics.TOP | Graphics.LEFT);
			if (items[endIdx] != null) {
				paintItem(g, items[endIdx], x, y, false);
			}
		}

		y = (cursor / 5 - scrollRow) * 20 + offset;
		x = cursor % 5 * 20 + 14;
		g.drawImage(selectImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		if (items[cursor] != null) {
			paintItem(g, items[cursor], 5, 5, true);

			updateDescription();
			g.setColor(0, 0, 255);
			g.drawString("名称:" + itemName, 25, 10, Graphics.TOP | Graphics.LEFT);
			g.drawString("价格:" + itemCost, 5, 25, Graphics.TOP | Graphics.LEFT);
			if (itemDescLines != null) {
				for (int i = 0; i < itemDescLines.length; i++) {
					g.drawString(itemDescLines[i], 5, 38 + i * 15,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		drawSoftKeys(g, okImage, backImage);
	}

	private void handleBuyInput() {
		if (isKeyPressed(524288)) {
			nextScreen = EQUIP_MAIN;
			slotImage = null;
			slotImage = null;
			backImage = null;
			countDigitImage = null;
			items = null;
			selectedItem2 = null;
			frameImage = null;
			silverIcon = null;
			gameState.posY += (16);
			System.gc();
			return;
		}
		if (isKeyPressed(2048)) {
			if (cursor - 5 >= 0) {
				cursor -= 5;
			}
		} else if (isKeyPressed(4096)) {
			if (cursor + 5 < itemCount) {
				cursor += 5;
			}
		} else if (isKeyPressed(16384)) {
			if (cursor + 1 < itemCount) {
				cursor++;
			}
		} else if (isKeyPressed(8192)) {
			if (cursor - 1 >= 0) {
				cursor--;
			}
		} else if (isKeyPressed(262144)
				|| isKeyPressed(32768)) {
			selectedItem2 = items[cursor];
			if (selectedItem2 != null) {
				// The purchase is only offered when chooseItem returns a positive value. Otherwise
				// a full-bag message is shown.
				if (gameState.chooseItem(selectedItem2) > 0) {
					showDialog("确定购买吗?", DIALOG_YESNO);
				} else {
					showDialog("背包已满，无法购买", DIALOG_MSG);
				}
			}
		}
		if ((scrollRow = (cursor / 5) - 1) < 0) {
			scrollRow = 0;
		} else if (scrollRow + 3 > rowCount) {
			scrollRow = rowCount - 3;
		}

	}

	/**
	 * saveRequested flags that the trade menu is open while its images are loaded.
	 */
	public final void openTradeMenu() {
		if (selectActBImage == null) {
			selectActBImage = loadImage("/button/selectactb.png");
		}
		if (goldImage == null) {
			goldImage = loadImage("/button/selecttrade.png");
		}
		saveRequested = true;
	}

	private void drawTradeMenu(Graphics g) {

		directGraphics = DirectUtils.getDirectGraphics(g);
		drawFrame(g, 29, 55, 70, 50);

		g.drawImage(goldImage, 64, 80, 3);
		g.drawImage(selectActBImage, 33, 66 + 18 * lastTick,
				Graphics.TOP | Graphics.LEFT);

		directGraphics.drawImage(selectActBImage, 78, 66 + 18 * lastTick,
				Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

	}

	private Image goldImage;

	/**
	 * Two options, and lastTick wraps within 0..1.
	 */
	private void handleTradeInput() {
		if (isKeyPressed(524288)) {
			nextScreen = EQUIP_MAIN;
			lastTick = 0;
			goldImage = null;
			selectActBImage = null;
			saveRequested = false;
			gameState.posY += (16);
			System.gc();
			return;
		}
		if (isKeyPressed(262144)
				|| isKeyPressed(32768)) {
			switch (lastTick) {
			/* 1 卖出 */
			case 0:
				loadSellList();
				break;
			/* 2 购买 */
			case 1:
				loadInventory();
				break;
			}
			saveRequested = false;

			lastTick = 0;
			goldImage = null;
			selectActBImage = null;
			return;
		}

		if (isKeyPressed(2048)
				|| isKeyPressed(8192)) {
			if (--lastTick < 0) {
				lastTick = 1;
			}
			return;
		}
		if (isKeyPressed(4096)
				|| isKeyPressed(16384)) {
			if (++lastTick > 1) {
				lastTick = 0;
			}
			return;
		}
	}

	/**
	 * Sell list: every entry of sprites, then each gem, potion and weapon stock above zero as one
	 * entry with its count. If the list is empty, only a message is shown and the screen does not
	 * change.
	 */
	private void loadSellList() {
		Vector v0 = new Vector();
		for (int i = 0; i < gameState.sprites.size(); i++) {
			v0.addElement(gameState.sprites.elementAt(i));
		}
		for (int i = 0; i < gameState.gems.length; i++) {
			if (gameState.gems[i] > 0) {
				v0.addElement(new Food(i, gameState.gems[i], true));
			}
		}
		for (int i = 0; i < gameState.potions.length; i++) {
			if (gameState.potions[i] > 0) {
				v0.addElement(new Daemon(i, gameState.potions[i], true));
			}
		}

		for (int i = 0; i < gameState.weapons.length; i++) {
			if (gameState.weapons[i] > 0) {
				v0.addElement(new ClothItem(i, gameState.weapons[i], true));
			}
		}
		if (v0.size() == 0) {
			showDialog("没有物品!", DIALOG_MSG);
			return;
		}
		if (slotImage == null) {
			slotImage = loadImage("/cloth/rect.png");
		}
		if (selectImage == null) {
			selectImage = loadImage("/hero/rectselect.png");
		}
		if (backImage == null) {
			backImage = loadImage("/button/back.png");
		}
		if (okImage == null) {
			okImage = loadImage("/button/ok.png");
		}
		frameImage = loadImage("/special/gold.png");
		silverIcon = loadImage("/special/silver.png");
		countDigitImage = loadImage("/hero/num1.png");
		itemCount = v0.size();
		cursor = 0;
		scrollRow = 0;
		rowCount = itemCount % 5 == 0 ? itemCount / 5 : itemCount / 5 + 1;

		// copyInto needs an array at least as long as the Vector, so the array is sized from
		// v0.size().
		items = new Item[itemCount];
		v0.copyInto(items);
		nextScreen = SELL_GRID;
	}

	private void drawSellMenu(Graphics g) {
		fillScreen(g, 16777215);
		drawFrame(g, 0, 0, 128, 160);
		drawFrame(g, 9, 75, 110, 68);
		int offset = 69 + 10;
		g.drawImage(slotImage, 5, 5, Graphics.TOP | Graphics.LEFT);
		g.setColor(16771590);
		int x = 0;
		int y;
		int endIdx = scrollRow * 5;
		for (int i = 0; i < 15 && endIdx < itemCount; i++, endIdx++) {
			y = (endIdx / 5 - scrollRow) * 20 + offset;
			x = endIdx % 5 * 20 + 14;
			g.drawImage(slotImage, x, y, Graphics.TOP | Graphics.LEFT);
			if (items[endIdx] != null) {
				paintItem(g, items[endIdx], x + 1, y + 1, false);
			}
		}

		y = (cursor / 5 - scrollRow) * 20 + offset;
		x = cursor % 5 * 20 + 14;
		g.drawImage(selectImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		if (items[cursor] != null) {
			paintItem(g, items[cursor], 5, 5, true);

			updateDescription();
			g.setColor(0, 0, 255);
			g.drawString("名称:" + itemName, 25, 10, Graphics.TOP | Graphics.LEFT);
			// The sell price is a fifth of the listed cost, using integer division. For example,
			// 120 sells for 24 and 4 sells for 0. itemCost must parse as an integer.
			g.drawString("售价:" + ( Integer.parseInt(itemCost)/5) , 5, 25, Graphics.TOP | Graphics.LEFT);
			g.drawString("数量:" + (((Item) items[cursor]).count) , 5, 38, Graphics.TOP | Graphics.LEFT);
		}
		drawSoftKeys(g, okImage, backImage);
	}

	private void handleSellInput() {
		if (isKeyPressed(524288)) {
			nextScreen = EQUIP_MAIN;
			slotImage = null;
			slotImage = null;
			backImage = null;
			countDigitImage = null;
			items = null;
			selectedItem2 = null;
			frameImage = null;
			silverIcon = null;
			gameState.posY += (16);
			System.gc();
			return;
		}
		if (isKeyPressed(2048)) {
			if (cursor - 5 >= 0) {
				cursor -= 5;
			}
		} else if (isKeyPressed(4096)) {
			if (cursor + 5 < itemCount) {
				cursor += 5;
			}
		} else if (isKeyPressed(16384)) {
			if (cursor + 1 < itemCount) {
				cursor++;
			}
		} else if (isKeyPressed(8192)) {
			if (cursor - 1 >= 0) {
				cursor--;
			}
		} else if (isKeyPressed(262144)
				|| isKeyPressed(32768)) {
			selectedItem2 = items[cursor];
			// Only entries with a positive count can be sold.
			if (selectedItem2 != null && ((Item) selectedItem2).count > 0) {
				showDialog("确定卖出吗?", DIALOG_YESNO);
			}
		}
		if ((scrollRow = (cursor / 5) - 1) < 0) {
			scrollRow = 0;
		} else if (rowCount > 3 && scrollRow + 3 > rowCount) {
			scrollRow = rowCount - 3;
		}

	}

	/**
	 * flagBits holds 64 flags. A long shift uses only the low six bits of flagIndex, so index 64
	 * maps to bit 0.
	 */
	private void setFlag(int flagIndex) {
		flagBits |= (1L << flagIndex);
	}

	private void clearFlag(int flagIndex) {
		flagBits &= ~(1L << flagIndex);
	}

}
