/*
 * Runs a game inventory screen and a crafting screen on one canvas, sharing a 5-column item grid
 * that shows 3 rows at a time. initInventory or initSynthesis fills items from the counts in
 * gameData and sets screenId, and only then should the matching draw and input methods run.
 * drawItem records the category and type of each item it draws in optionIndex and columnIndex.
 * updateItemInfo and the input handlers then read those two fields, so input depends on what was
 * last drawn. Crafting moves single units from the grid into four ingredient slots and sends the
 * sorted slots to CraftItem.findRecipe as typeId/count byte pairs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CookScreen extends GameCanvas implements Runnable {
	/**
	 * Shared player state; every stock count, the stats array and extraObjects are read and
	 * changed through this static reference.
	 */
	public static Hero gameData;
	private Image arrowImage;
	public int selectOption;
	/**
	 * Set together with packedDataB just before applyCode is called from the inventory handler.
	 */
	public static byte[] lightLevels;
	public static byte[] packedDataB;
	private boolean dialogShown = false;
	private boolean confirmVisible = false;
	private int actionState = 0;
	private boolean busy = false;

	/**
	 * Works on the shared stock arrays chosen by selectedItem.category, then moves gold in
	 * stats[9] by the price string that updateItemInfo last stored in itemPrice.
	 */
	private void applyChange(boolean add) {//这里add是true,代表买,否则是卖
		if(selectedItem != null){
			if (add) {
				if (selectedItem.category == 0) {
					gameData.stones[selectedItem.typeId] += 1;
				} else if (selectedItem.category == 1) {
					gameData.materials[selectedItem.typeId] += 1;
				} else if (selectedItem.category == 2) {
					gameData.weapons[selectedItem.typeId] += 1;
				} else if (selectedItem.category == 3) {
					Equipment eq = new Equipment(selectedItem.typeId, true);
					gameData.extraObjects.addElement(eq);
				}
				// Buying subtracts the full parsed price, so itemPrice must already hold a plain
				// integer string.
				gameData.stats[9] -= Integer.parseInt(itemPrice);
			} else {
				if (selectedItem.category == 0) {
					gameData.stones[selectedItem.typeId] -= 1;
					items[animFrame].count-=1;
				} else if (selectedItem.category == 1) {
					gameData.materials[selectedItem.typeId] -= 1;
					items[animFrame].count-=1;
				} else if (selectedItem.category == 2) {
					gameData.weapons[selectedItem.typeId] -= 1;
					items[animFrame].count-=1;
				} else if (selectedItem.category == 3) {
					gameData.extraObjects.removeElement(selectedItem);
					items[animFrame] = null;
				}
				// Selling credits a fifth of the price using integer division; a price of 50 gives
				// 10 and a price of 7 gives 1.
				gameData.stats[9] += Integer.parseInt(itemPrice) / 5;
				// Once a unit count reaches zero, both the selection and the grid slot are cleared
				// so nothing empty is drawn or acted on.
				if(selectedItem.count<1){
					selectedItem = null;
				}
				if(items[animFrame] != null && items[animFrame].count<1){
					items[animFrame] = null;
				}
			}
		}
	}

	/**
	 * Resets all dialog state and drops the dialog images; the inherited background is released
	 * only when the confirm box was visible.
	 */
	private void releaseResources() {
		dialogShown = false;
		dialogImages = null;
		bgImage2 = null;
		message = null;
		dialogShown = false;
		if (confirmVisible) {
			super.bgImage = null;
		}
		confirmVisible = false;
		busy = false;
		actionState = 0;
		System.gc();
	}

	/**
	 * Counts the non-null entries at the start of bagItems, which gives the index of the first
	 * null; for [a, b, null, c] it returns 2. It returns -1 when no null is found.
	 */
	private int firstFreeIndex() {
		int count = 0;
		for (int i = 0; i < bagItems.length && bagItems[i] != null; ++i) {
			++count;
		}
		if (count >= bagItems.length) {
			count = -1;
		}
		return count;
	}

	/**
	 * Rebuilds the grid from scratch, with frame as the write cursor that addItem advances.
	 */
	private void initInventory() {
		if (rectImage == null) {
			rectImage = loadImage("/cloth/rect.png");
		}
		if (selectImage == null) {
			selectImage = loadImage("/hero/rectselect.png");
		}
		if (backButton == null) {
			super.backButton = loadImage("/button/back.png");
			super.okButton = loadImage("/button/ok.png");
		}
		frame = 0;
		// The grid's capacity comes from gameData.getAttackRange(), and items is sized to match.
		itemCount = gameData.getAttackRange();
		animFrame = 0;
		scrollRow = 0;
		// This is the number of grid rows, rounded up; 17 slots give 4 rows.
		pageCount = (itemCount % 5 == 0) ? (itemCount / 5) : (itemCount / 5 + 1);

		numImage = loadImage("/hero/num1.png");
		items = new Item2[itemCount];
		// On map 33 the potion at index 0 is left out of the grid.
		for (int i = (World.mapId == 33 ? 1 : 0); i < gameData.potions.length; ++i) {
			int count;
			if ((count = gameData.potions[i]) > 0) {
				this.addItem(items, new Item(i, count, true));
			}
		}
		for (int i = 0; i < gameData.extraObjects.size(); ++i) {
			this.addItem(items, (Item2) gameData.extraObjects.elementAt(i));
		}
		for (int i = 0; i < gameData.materials.length; ++i) {
			int count;
			if ((count = gameData.materials[i]) > 0) {
				// Stacks hold at most 10 units, so a count of 23 becomes two stacks of 10 followed
				// by one of 3.
				for (int h = count / 10, k = 0; k < h; ++k) {
					this.addItem(items, new ItemStack(i, 10, true));
				}
				if ((count = count % 10) > 0) {
					this.addItem(items, new ItemStack(i, count, true));
				}
			}
		}
		for (int i = 0; i < gameData.stones.length; ++i) {
			int count;
			if ((count = gameData.stones[i]) > 0) {
				for (int h = count / 10, k = 0; k < h; ++k) {
					this.addItem(items, new Food(i, 10, true));
				}
				if ((count = count % 10) > 0) {
					this.addItem(items, new Food(i, count, true));
				}
			}
		}
		System.out.println(0);
		// 合成
		for (int i = 0; i < gameData.weapons.length; ++i) {
			int count;
			if ((count = gameData.weapons[i]) > 0) {
				for (int h = count / 10, k = 0; k < h; ++k) {
					this.addItem(items, new CraftItem(i, 10, true));
				}
				if ((count = count % 10) > 0) {
					this.addItem(items, new CraftItem(i, count, true));
				}
			}
		}
		// A screenId of 11 selects this inventory view.
		this.screenId = 11;
	}

	/**
	 * Writes at the shared frame cursor; once frame reaches slots.length, any further items are
	 * silently dropped.
	 */
	private void addItem(Item2[] slots, Item2 item) {
		if (slots != null && frame < slots.length) {
			slots[frame++] = item;
		}
	}
	public String[] labels;
	public String[] gemInfoTexts;
	public Image[] dialogImages;
	public Image rectImage;
	public int animFrame = 0;
	public int frame = 0;
	public String[] dialogLines2;
	public boolean confirmDrop = false;
	public Image selectImage;
	public String itemPrice;
	/**
	 * The item shown in the detail panel and handled by the buy, sell and crafting actions.
	 */
	private Item2 selectedItem;  
	/**
	 * 在玩家交易到上部分时,有一个对物品的描述框
	 * 显示物品的名字 以及 描述
	 */
	public String itemName;  
	public String[] descLines2;
	private String message;
	public Image bgImage2;
	/**
	 * Grid slots, indexed row * 5 + column; a null entry is an empty cell.
	 */
	public Item2[] items;
	/**
	 * Index of the first grid row on screen, kept within the range of pageCount by the input
	 * handlers.
	 */
	public int scrollRow;
	public int itemCount;
	public int pageCount;
	/**
	 * Read only by firstFreeIndex.
	 */
	public Equipment[] bagItems;
	public Image numImage;
	public int optionIndex;  
	public int columnIndex;
/**
 * Draws the background, up to 15 cells starting at row scrollRow, the selection frame and a detail
 * panel for the selected item.
 */
private void drawOptions(Graphics g) {
	g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	drawFrame(g, 0, 0, 240, 320);

	drawFrame(g, 43, 212, 150, 75);
	g.drawImage(rectImage, 20, 20, Graphics.TOP | Graphics.LEFT);
	int i = scrollRow * 5;
	int k = 0;
	int n;
	while (k < 15 && i < itemCount) {
		// Cells are 28 px wide and 21 px tall, drawn relative to the first visible row; with
		// scrollRow 0, cell 7 lands at x 108, y 239.
		n = (i / 5 - scrollRow) * 21 + 118 + 100;
		int m = (i % 5) * 28 + 20 + 32;
		g.drawImage(rectImage, m, n, Graphics.TOP | Graphics.LEFT);
		if (items[i] != null && items[i].count > 0) {
			this.drawItem(g, items[i], m, n, false);
		}
		++k;
		++i;
	}
	// The selection frame is drawn 1 px right of and below the cell under the cursor.
	n = (animFrame / 5 - scrollRow) * 21 + 118 + 1 + 100;
	int m = (animFrame % 5) * 28 + 21 + 32;
	g.drawImage(selectImage, m, n, 0);
	if (items[animFrame] != null && items[animFrame].count > 0) {
		// This is drawn last, so optionIndex and columnIndex then describe the selected item,
		// which updateItemInfo and handleInventoryInput rely on.
		drawItem(g, items[animFrame], 20, 20, true);
		this.updateItemInfo();
		g.setColor(0, 0, 255);
		g.drawString(itemName, 25, 40, Graphics.TOP | Graphics.LEFT);
		g.drawString("数量:" + items[animFrame].count, 25, 55, Graphics.TOP | Graphics.LEFT);
		if (descLines2 == null)
			;
		else
			for (int j = 0; j < descLines2.length; j++) {
				g.drawString(descLines2[j], 25, 70 + j * 20, Graphics.TOP | Graphics.LEFT);
			}
	}
	drawButtons(g, okButton, backButton);
}

	/**
	 * Besides drawing, this stores the item's category and typeId in optionIndex and columnIndex.
	 * The icon is centred 9 px in from posX and posY, and quantities are never drawn for category
	 * 3.
	 */
	private void drawItem(Graphics g, Item2 itemToDraw, int posX, int posY, boolean skipQuantity) {
		optionIndex = itemToDraw.category;
		columnIndex = itemToDraw.typeId;
		if (itemToDraw.icon != null) {
			g.drawImage(itemToDraw.icon, posX + 9, posY + 9,
					Graphics.VCENTER | Graphics.HCENTER);
		}
		if (!skipQuantity && optionIndex != 3 &&  itemToDraw.count > 0) {
			drawNumber(g, posX + 2, posY + 2, itemToDraw.count);
		}
	}

/**
 * Moves the cursor through the grid, opens a dialog for the action on the selected item, and then
 * recomputes scrollRow.
 */
private void handleInventoryInput() {
	// 三行五列
	if (isKeyPressed(524288)) {
		// Leaving for screen 4 releases the grid images and the items array, so initInventory must
		// run again before drawing.
		super.screenId = 4;
		rectImage = null;
		rectImage = null;
		super.backButton = null;
		super.okButton = null;
		numImage = null;
		items = null;
		System.gc();
		return;
	}
	// Vertical moves step by 5, which is one row; horizontal moves step by 1 and can wrap into the
	// next row. Every move stays within 0 to itemCount - 1.
	if (isKeyPressed(2048)) {
		if (animFrame - 5 >= 0) {
			animFrame -= 5;
		}
	} else if (isKeyPressed(4096)) {
		if (animFrame + 5 < itemCount) {
			animFrame += 5;
		}
	} else if (isKeyPressed(16384)) {
		if (animFrame + 1 < itemCount) {
			animFrame += 1;
		}
	} else if (isKeyPressed(8192)) {
		if (animFrame - 1 >= 0) {
			animFrame -= 1;
		}
	} else if (isKeyPressed(262144) || isKeyPressed(32768)) {
		// optionIndex holds the category most recently drawn, so this branch applies to category-4
		// items, each told apart by typeId.
		if (optionIndex == 4 && items[animFrame] != null) {
			if (items[animFrame].typeId == 5) {
				super.dialogOpen = true;
				super.dialogTitle = "合成列表";
				showList(CraftItem.describeRecipes());
			} else if (items[animFrame].typeId == 8) {
				super.dialogTitle = "镶嵌列表";
				super.dialogOpen = true;
				showLines(gemInfoTexts);
			} else if (items[animFrame].typeId == 7) {
				super.dialogOpen = true;
				super.dialogTitle = "菜谱";
				showLines(labels);
			} else if ((items[animFrame].typeId == 0) && NpcSprite.states[1] > 2) { 
				if(World.mapId==33||World.mapId==0||World.mapId==1||World.mapId==13){
					setScreen(3);
					resetCanvas();
					rectImage = null;
					rectImage = null;
					super.backButton = null;
					numImage = null;
					items = null;
					System.gc();
					dialogLines2 = new String[]{"奥卡：这里人太多。不方便进入头骨世界，到森林的僻静处再说吧"};
				} else {
					lightLevels=new byte[]{33,0,0,5,11,0};
					// Saves the current map, the scroll position divided by 16 (a scroll of 320
					// becomes 20), the hero position and facing, each cut to a byte, before
					// applyCode runs.
					packedDataB=new byte[]{(byte) World.mapId, (byte) (World.scrollX >> 4), (byte) (World.scrollY >> 4), (byte) gameData.getPosX(),(byte)gameData.getPosY(),(byte) gameData.facing};
					applyCode();
					super.screenId=3;
					rectImage = null;
					rectImage = null;
					super.backButton = null;
					numImage = null;
					items = null;
					resetCanvas();
					System.gc();
				}
			} else if (items[animFrame].count > 0 && items[animFrame].typeId != 0) {
				// confirmDrop tells the later confirmation step whether to drop the item (true) or
				// use it (false).
				showDialog("扔掉物品吗?", 2, false);
				confirmDrop = true;
			}
		} else if (items[animFrame] != null && items[animFrame].count > 0 && optionIndex == 0 && items[animFrame].typeId > 11) {
			showDialog("使用"+itemName+"?", 2, false);
			confirmDrop = false;
		} else if (items[animFrame] != null && items[animFrame].count > 0 && optionIndex != 4) {
			showDialog("扔掉物品吗?", 2, false);
			confirmDrop = true;
		} else {
			showDialog("无法使用!", 1, false);
		}
	}
	int topRow;
	// Keeps the cursor row one below the top row. For example, a cursor at 12 is on row 2, giving
	// a top row of 1; with only 3 rows, 1 + 3 > 3 pulls it back to 0.
	if ((topRow = animFrame / 5 - 1) < 0) {
		topRow = 0;
	} else if (topRow + 3 > pageCount) {
		topRow = pageCount - 3;
	}
	scrollRow = topRow;
}

/**
 * Sets up the crafting screen, where the grid holds only the weapons counts, in stacks of up to
 * 10, and there are four empty ingredient slots.
 */
public final void initSynthesis() {
	if (bgImage == null) {
		super.bgImage = loadImage("/bakall.png");
	}
	if (rectImage == null) {
		rectImage = loadImage("/cloth/rect.png");
	}
	if (selectImage == null) {
		selectImage = loadImage("/hero/rectselect.png");
	}
	if (backButton == null) {
		super.backButton = loadImage("/button/back.png");
	}
	if (okButton == null) {
		super.okButton = loadImage("/button/ok.png");
	}
	arrowImage = loadImage("/button/selectButton.png");
	itemCount = gameData.getAttackRange();
	animFrame = 0;
	scrollRow = 0;
	pageCount = (itemCount % 5 == 0) ? (itemCount / 5) : (itemCount / 5 + 1);

	numImage = loadImage("/hero/num1.png");
	items = new Item2[itemCount];
	// Four ingredient slots, matching detailCursor values 0 to 3; the value 4 means the OK button.
	inventoryItems = new Item2[4];
	int slot = 0;
	for (int i = 0; i < gameData.weapons.length; ++i) {
		int count;
		if ((count = gameData.weapons[i]) > 0) {
			for (int h = count / 10, k = 0; k < h; ++k) {
				items[slot++]=new CraftItem(i, 10, true);
			}
			if ((count = count % 10) > 0) {
				items[slot++] = new CraftItem(i, count, true);
			}
		}
	}
	// A screenId of 14 selects the crafting view; updateItemInfo also uses it to narrow equipment
	// descriptions.
	this.screenId = 14;
}

private Item2[] inventoryItems;
public int detailCursor = 0;
/**
 * Draws the same grid as drawOptions, plus a column of ingredient slots at x 110 spaced 20 px
 * apart and an OK button.
 */
private void drawSynthesis(Graphics g) {
	g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	drawFrame(g, 0, 0, 240, 320);
	drawOutlinedText(g, "合成", 120, 15, Graphics.HCENTER | Graphics.BASELINE);

	drawFrame(g, 43, 212, 150, 75);
	g.drawImage(rectImage, 20, 20, Graphics.TOP | Graphics.LEFT);
	g.setColor(0);
	g.drawString("按0键切换操作", 120, 315, Graphics.HCENTER | Graphics.BOTTOM);
	int i = scrollRow * 5;
	int k = 0;
	int n;
	while (k < 15 && i < itemCount) {
		n = (i / 5 - scrollRow) * 21 + 118 + 100;
		int m = (i % 5) * 28 + 20 + 32;
		g.drawImage(rectImage, m, n, Graphics.TOP | Graphics.LEFT);
		if (items[i] != null && items[i].count > 0) {
			this.drawItem(g, items[i], m, n, false);
		}
		++k;
		++i;
	}

	for (int m = 0; m < inventoryItems.length; m++) {
		n = 20 + m * 20;
		g.drawImage(rectImage, 110, n, Graphics.TOP | Graphics.LEFT);
		if (inventoryItems[m] != null && inventoryItems[m].count > 0) {
			drawItem(g, inventoryItems[m], 111, n, false);
		}
	}
	g.drawImage(okButton, 140, 90, Graphics.TOP | Graphics.LEFT);
	
	// Only one cursor is shown at a time: on the ingredient slots or the OK button when gridFocus
	// is set, otherwise on the grid.
	if (gridFocus) {
		if (detailCursor < 4) {
			g.drawImage(selectImage, 111, 21 + detailCursor * 20, 0);
		} else {// 选中 ok 按钮
			g.drawImage(arrowImage, 145, 90, 0);
		}
	}else{
		n = (animFrame / 5 - scrollRow) * 21 + 118 + 101;
		int m = (animFrame % 5) * 28 + 21 + 32;
		g.drawImage(selectImage, m, n, 0);
	}
	// The detail panel follows selectedItem, which handleSynthesisInput sets, rather than the grid
	// cursor.
	if (selectedItem != null) {
		drawItem(g, selectedItem, 20, 20, true);
		this.updateItemInfo();
		g.setColor(0, 0, 255);
		g.drawString(itemName, 25, 40, Graphics.TOP | Graphics.LEFT);
		if (descLines2 != null)
			for (int j = 0; j < descLines2.length; j++) {
				g.drawString(descLines2[j], 25, 55 + j * 20, Graphics.TOP | Graphics.LEFT);
			}
	}
	drawButtons(g, null, backButton);
}

/**
 * Picks the name, description and price tables from optionIndex and columnIndex. Narrower wrap
 * widths are used on screens 23, 16 and 14.
 */
private void updateItemInfo() {
	if (optionIndex == 0) {
		itemName = Food.foodNames[columnIndex];
		if (super.screenId == 23) {
			descLines2 = splitText(Food.foodEffects[columnIndex], 80);
		} else {
			descLines2 = splitText(Food.foodEffects[columnIndex], 140);
		}
		// On screen 20, while NpcSprite.states[0] is between 31 and 35, prices go up by half with
		// integer division; a price of 25 becomes 37.
		if (super.screenId == 20 && NpcSprite.states[0] > 30 && NpcSprite.states[0] < 36) {
			itemPrice = Food.foodPrices[columnIndex] * 3 / 2 + "";
		} else {
			itemPrice = Food.foodPrices[columnIndex] + "";
		}
	} else if (optionIndex == 1) {
		itemName = ItemStack.itemNames[columnIndex];
		if (super.screenId == 16) {
			descLines2 = splitText(ItemStack.itemDescriptions[columnIndex], 90);
		} else {
			descLines2 = splitText(ItemStack.itemDescriptions[columnIndex], 140);
		}
		if (super.screenId == 20 && NpcSprite.states[0] > 30 && NpcSprite.states[0] < 36) {
			itemPrice = ItemStack.itemPrices[columnIndex] * 3 / 2 + "";
		} else {
			itemPrice = ItemStack.itemPrices[columnIndex] + "";
		}
	} else if (optionIndex == 2) {
		itemName = CraftItem.itemNames[columnIndex];
		descLines2 = splitText(CraftItem.itemAttributes[columnIndex], 140);
		if (super.screenId == 20 && NpcSprite.states[0] > 30 && NpcSprite.states[0] < 36) {
			itemPrice = CraftItem.itemPrices[columnIndex] * 3 / 2 + "";
		} else {
			itemPrice = CraftItem.itemPrices[columnIndex] + "";
		}
	} else if (optionIndex == 3) {
		itemName = Equipment.equipNames[columnIndex];
		if (items[animFrame] != null) {
			if (super.screenId == 14 || super.screenId == 16) {
				descLines2 = splitText(((Equipment) items[animFrame]).describeEffects(), 90);
			} else {
				descLines2 = splitText(((Equipment) items[animFrame]).describeEffects(), 140);
			}
		}
		if (super.screenId == 20 && NpcSprite.states[0] > 30 && NpcSprite.states[0] < 36) {
			itemPrice = Equipment.equipPrices[columnIndex] * 3 / 2 + "";
		} else {
			itemPrice = Equipment.equipPrices[columnIndex] + "";
		}
	} else if (optionIndex == 4) {
		// Category 4 sets no price, so itemPrice keeps whatever value it had before.
		itemName = Item.itemNames[columnIndex];
		descLines2 = splitText(Item.itemDescriptions[columnIndex], 140);
	}
}
/**
 * Handles the crafting screen. The key tested with 2 switches focus between the grid and the
 * ingredient column, and each side has its own navigation and action.
 */
private void handleSynthesisInput() {
	if (isKeyPressed(524288)) {
		// Leaving first returns every ingredient unit to the weapons counts. It then adds 16 to
		// points and releases the screen's images and arrays.
		for (int m = 0; m < inventoryItems.length; m++) {
			if (inventoryItems[m] != null) {
				gameData.weapons[inventoryItems[m].typeId] += inventoryItems[m].count;
			}
		}
		gameData.points += 16;
		super.screenId = 3;
		rectImage = null;
		rectImage = null;
		super.backButton = null;
		numImage = null;
		items = null;
		super.bgImage = null;
		selectedItem = null;
		arrowImage = null;
		inventoryItems = null;
		System.gc();
		return;
	}
	if(isKeyPressed(2)){
		gridFocus = !gridFocus;
	}
	
	// detailCursor wraps around through 0 to 4, so going up from the first slot lands on the OK
	// button.
	if (gridFocus) {
		if (isKeyPressed(2048)) {
			detailCursor--;
			if (detailCursor < 0) {
				detailCursor = 4; 
			}
		} else if (isKeyPressed(4096)) {
			detailCursor++;
			if (detailCursor > 4) {
				detailCursor = 0; 
			}
		} else if (isKeyPressed(32768) || isKeyPressed(262144)) {
			// Takes one unit out of an ingredient slot and returns it to both the weapons count
			// and a matching or empty grid slot.
			if (detailCursor < 4 && inventoryItems[detailCursor] != null) {
				inventoryItems[detailCursor].count--;
				gameData.weapons[inventoryItems[detailCursor].typeId]++;
				// 刷新底下的格子.
				int index;
				if ((index = findSlot(items, inventoryItems[detailCursor])) != -1) {
					if (items[index] != null) {
						items[index].count++;
					}else{
						items[index] = new CraftItem(inventoryItems[detailCursor].typeId, 1, true);
					}
				}
				if (inventoryItems[detailCursor].count == 0) {
					inventoryItems[detailCursor] = null;
				}
				System.gc();
			} else if (detailCursor == 4) {
				// 开始判断是否可以合成.
				int num=0;
				// Only the filled slots are packed, so gaps between ingredients do not affect the
				// recipe key.
				for(int i=0;i<inventoryItems.length;i++){
					if(inventoryItems[i]!=null){
						num++;
					}
				}
				if(num==0){
					showDialog("无法合成!", 1, false);
				} else {
					Item2[] copy = new Item2[num];
					for(int i=0,k=0;i<inventoryItems.length;i++){
						if(inventoryItems[i]!=null){
							copy[k]=inventoryItems[i];
							k++;
						}
					}
					// Ingredients are put in sortRange order before packing, so the same set gives
					// the same key whichever slots were used.
					sortRange(0, num - 1, copy);
					// Two bytes per ingredient, typeId then count; with two ingredients, four
					// bytes.
					byte[] unique = new byte[num << 1];
					for (int k = 0; k < copy.length; k++) {
						unique[k * 2] = (byte) copy[k].typeId;
						unique[k * 2 + 1] = (byte) copy[k].count;
					}
					int recipeId;
					if ((recipeId = CraftItem.findRecipe(unique)) != -1) {
						// A result above 100 stands for crafted item recipeId - 100, so 105 gives
						// CraftItem 5; smaller results are equipment ids.
						if (recipeId > 100) {
							recipeId -= 100;
							CraftItem result = new CraftItem(recipeId, 1, true);
							int index;
							if ((index = this.findSlot(items, result)) != -1 && hasCapacity(result) == true) {
								gameData.weapons[recipeId]++;
								if (items[index] == null) {
									items[index] = result;
								}else{
									items[index].count++;
								}
								for (int k = 0; k < inventoryItems.length; k++) {
									inventoryItems[k] = null;
								}
								System.gc();
							}else{
								showDialog("没有位置了!", 1, false);
							}
						}else{
							// One attempt in ten fails here. The ingredient units already left the
							// weapons counts when they were placed, so clearing the slots loses
							// them.
							if(randomInt(1, 10)==1){
								showDialog("合成失败,原料丢失",1, false);
								for (int k = 0; k < inventoryItems.length; k++) {
									inventoryItems[k] = null;
								}
								System.gc();
								return;
							}
							Equipment result = new Equipment(recipeId, true);
							int index;
							// The ingredients are used up only when the result has both a grid
							// slot and capacity according to gameData.pickTarget; otherwise they
							// stay in place.
							if ((index = this.findSlot(items, result)) != -1 && hasCapacity(result) == true) {
								gameData.extraObjects.addElement(result);
								if (items[index] == null) {
									items[index] = result;
								}
								for (int k = 0; k < inventoryItems.length; k++) {
									inventoryItems[k] = null;
								}
								System.gc();
							}else{
								showDialog("没有位置了!", 1, false);
							}
						}
					}else{
						showDialog("无法合成", 1, false);
					}
				}
			}
		}
		// Keeps the detail panel showing the ingredient under the cursor, or nothing when the
		// cursor is on OK.
		if (detailCursor < 4) {
			selectedItem = inventoryItems[detailCursor];
		} else {
			selectedItem = null;
		}
	} else {
		if (isKeyPressed(2048)) {
			if (animFrame - 5 >= 0) {
				animFrame -= 5;
			}
		} else if (isKeyPressed(4096)) {
			if (animFrame + 5 < itemCount) {
				animFrame += 5;
			}
		} else if (isKeyPressed(16384)) {
			if (animFrame + 1 < itemCount) {
				animFrame += 1;
			}
		} else if (isKeyPressed(8192)) {
			if (animFrame - 1 >= 0) {
				animFrame -= 1;
			}
		} else if (isKeyPressed(32768) || isKeyPressed(262144)) {
			// Only category-2 items can be placed, one unit per key press, into a matching stack
			// under 10 or else an empty ingredient slot.
			if (selectedItem != null && selectedItem.category == 2) {
				int index;
				if ((index = this.findSlot(inventoryItems, selectedItem)) == -1) {
					showDialog("没有位置了!", 1, false);
				} else {
					if(inventoryItems[index]!=null){
						inventoryItems[index].count++;
					}else{
						inventoryItems[index] = new CraftItem(selectedItem.typeId, 1, true);
					}
					items[animFrame].count--;
					gameData.weapons[items[animFrame].typeId]--;
					if (items[animFrame].count <= 0) {
						items[animFrame] = null;
						selectedItem = null;
						System.gc();
					}
				}
			}
		}
		int topRow;
		if ((topRow = animFrame / 5 - 1) < 0) {
			topRow = 0;
		} else if (topRow + 3 > pageCount) {
			topRow = pageCount - 3;
		}
		scrollRow = topRow;
		// Refreshed after every grid key press, so the detail panel and the next action follow the
		// cursor.
		selectedItem = items[animFrame];
	}
}


/**
 * For example, with [stone type 2 ×10, null, stone type 2 ×4], a type-2 stone goes to index 2; a
 * type-5 stone goes to index 1.
 */
public static int findSlot(Item2[] items, Item2 pickup) {
	// 先找同类且未满10个的堆叠,再找空位
	int myBagIndex;
	// The first pass looks for a stack with the same category and typeId that is not at 10;
	// category-3 items never stack, so for them this pass always fails.
	for (myBagIndex = 0; myBagIndex < items.length && (pickup.category == 3 || items[myBagIndex] == null
			|| items[myBagIndex].category != pickup.category || items[myBagIndex].typeId != pickup.typeId
			|| items[myBagIndex].count == 10); myBagIndex++) {
	}
	if (myBagIndex != items.length) {
		return myBagIndex;
	}
	// The second pass takes the first empty slot; -1 means neither pass found a place.
	for (myBagIndex = 0; myBagIndex < items.length && items[myBagIndex] != null; myBagIndex++) {
	}
	if (myBagIndex != items.length) {
		return myBagIndex;
	}
	return -1;
	//返回-1代表无位置
}
/**
 * True only when gameData.pickTarget reports a value above zero for the item.
 */
private static boolean hasCapacity(Item2 pickup) {
	if (gameData.pickTarget(pickup)<=0) {
		return false;
	}
	return true;
}
/**
 * Starts true, so the crafting screen opens with the cursor on the ingredient column.
 */
public boolean gridFocus = true;

}
