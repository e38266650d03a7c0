import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 界面
public final class CraftScreen extends BaseScreen implements Runnable {

	public int mapIndex = 0;
	private Image backgroundImage = loadImage("/0.png");
	private Image loadingImage;
	public String chapterCode; // 当前触发章节
	public boolean blsActive = false;
	private String blsTag;
	public int messageTimer;

	public final void askConfirm() {
		confirmUse = true;
		showDialog("做菜吗?", 2);
	}

	public static Hero gameState;

	public static int getResult(CraftScreen c) {
		return c.replyCode;
	}

	// 供外部调用私有方法
	public static void triggerPending(CraftScreen c) {
		c.processPending();
	}

	public String codeInput;

	private void initBackpack() {
		if (slotImage == null) {
			slotImage = loadImage("/cloth/rect.png");
		}
		if (selectImage == null) {
			selectImage = loadImage("/hero/rectselect.png");
		}
		if (iconBack == null) {
			iconBack = loadImage("/button/back.png");
		}
		if (iconClose == null) {
			iconClose = loadImage("/button/ok.png");
		}
		selectButtonImage = loadImage("/button/selectButton.png");
		itemCount = gameState.getAttackRange();
		cursor = 0; // 列表游标
		scrollRow = 0; // 滚动记录
		// Number of rows rounded up: 12 items give 3 rows.
		rowCount = itemCount % 5 == 0 ? itemCount / 5 : itemCount / 5 + 1; // 行数
		countDigitImage = loadImage("/hero/num1.png");
		items = new Item[itemCount];
		craftInputs = new Item[3];

		int j = 0;
		// Each gem count is split into stacks of at most 10. For example, a count of 23 gives
		// stacks of 10, 10 and 3. itemCount must be at least the total number of stacks, or items
		// overflows.
		for (int i = 0; i < gameState.gems.length; i++) {
			int n = gameState.gems[i];
			if (n > 0) {
				int k = n / 10;
				for (int m = 0; m < k; m++) {
					items[j++] = new Food(i, 10, true);
				}
				int t = n % 10;
				if (t > 0) {
					items[j++] = new Food(i, t, true);
				}
			}
		}
		screenState = 23;
	}

	public Image slotImage; // 格子图片
	public int itemCount; // 物品总数
	private Item[] craftInputs; // 合成栏物品
	public Item[] items; // 背包物品
	public Image countDigitImage; // 数字图片
	public Image selectImage; // 选中
	public int cursor = 0; // 背包游标
	public byte[] slotPositions = { 84, 5, 104, 5, 84, 25, 104, 25 }; // 合成栏格子坐标
	private Item selectedItem2; // 选中物品
	private Image selectButtonImage; // 选择按钮

	public boolean detailMode = true; // 焦点在合成栏
	public int craftCursor = 0; // 合成游标
	public int rowCount;
	public int scrollRow;

	public String[] itemDescLines;
	public String itemName;

	public String currentCommand;

	private void paintCraftPanel(Graphics g) {
		int i;
		clearScreen(g, 0xFFFFFF);
		drawFrame(g, 0, 0, 128, 160);
		drawFrame(g, 9, 75, 110, 68);

		g.drawImage(slotImage, 5, 5, 0);
		g.setColor(0x000000);
		g.drawImage(backgroundImage, 64, 145, Graphics.HCENTER | Graphics.TOP);

		// 画背包
		int j = scrollRow * 5;
		// Draws at most 10 slots, two rows of five, starting at scrollRow.
		for (int m = 0; m < 10 && j < itemCount; j++, m++) {
			int k = 69 + 10 + (j / 5 - scrollRow) * 20;
			int l = 14 + (j % 5) * 20;

			g.drawImage(slotImage, l, k, 0);
			if (items[j] != null && items[j].quantity > 0) {
				paintItem(g, items[j], l, k, false);
			}
		}

		// 画合成栏
		for (int i1 = 0; i1 < craftInputs.length; i1++) {
			// slotPositions holds x,y pairs. Index i<<1 is x and the next index is y.
			g.drawImage(slotImage, slotPositions[i1 << 1], slotPositions[(i1 << 1) + 1], 0);
			if (craftInputs[i1] != null) {
				paintItem(g, craftInputs[i1], slotPositions[i1 << 1], slotPositions[(i1 << 1) + 1], false);
			}
		}

		g.drawImage(iconClose, 95, 50, 0);

		if (detailMode) {
			if (craftCursor < 3) {
				g.drawImage(selectImage, slotPositions[craftCursor << 1] + 1,
						slotPositions[(craftCursor << 1) + 1] + 1, 0);
			} else {
				g.drawImage(selectButtonImage, 100, 50, 0);
			}
		} else {
			int k = 69 + 10 + (cursor / 5 - scrollRow) * 20;
			int l = 14 + (cursor % 5) * 20;

			g.drawImage(selectImage, l + 1, k + 1, 0);
		}

		if (selectedItem2 != null) {
			// 描述
			paintItem(g, selectedItem2, 5, 5, true);
			updateDescription();
			g.setColor(0x0000FF);
			g.drawString(itemName, 25, 10, 0);
			if (itemDescLines != null) {
				for (i = 0; i < itemDescLines.length; i++) {
					g.drawString(itemDescLines[i], 5, 23 + i * 15, 0);
				}
			}
		}

		drawButtons(g, null, iconBack);
	}

	private void updateCraftInput() {

		int k;
		if (BaseScreen.isKeyPressed(524288)) {
			gameState.progressValue += 16;
			screenState = 3;
			slotImage = null;
			slotImage = null;
			iconBack = null;
			countDigitImage = null;
			items = null;
			selectedItem2 = null;
			selectButtonImage = null;
			craftInputs = null;
			System.gc();
			return;
		} else if (BaseScreen.isKeyPressed(2)) {
			detailMode = !detailMode;
		}

		// This loop only ever runs once. The break acts as a jump, so craft-panel handling skips
		// the backpack code below it.
		while (true) {
			if (detailMode) {
				// 合成列表
				if (isKeyPressed(2048)
						|| isKeyPressed(8192)) {
					// craftCursor wraps over 0..3. Values 0–2 are craft slots and 3 is the craft
					// button.
					if (--craftCursor < 0)
						craftCursor = 3;
				} else if (isKeyPressed(4096)
						|| isKeyPressed(16384)) {
					if (++craftCursor > 3)
						craftCursor = 0;
				} else if (isKeyPressed(32768)
						|| isKeyPressed(262144)) {

					// Returns one unit from the craft slot to gems and the backpack, keeping both
					// counts in step.
					if (craftCursor < 3 && craftInputs[craftCursor] != null) {
						// 减1
						craftInputs[craftCursor].quantity--;
						gameState.gems[craftInputs[craftCursor].type]++;
						k = findSlot(items, craftInputs[craftCursor]);
						if (k != -1) {
							if (items[k] != null) {
								items[k].quantity++;
							} else {
								items[k] = new Food(
										craftInputs[craftCursor].type, 1, true);
							}
						}
						if (craftInputs[craftCursor].quantity == 0) {
							craftInputs[craftCursor] = null;
						}
						System.gc();
					} else if (craftCursor == 3) {
						int count = 0;
						for (int i = 0; i < craftInputs.length; i++) {
							if (craftInputs[i] != null) {
								count++;
							}
						}
						if (count == 0) {
							showDialog("无法合成!", 1);
						} else {
							Item[] dh = new Item[count];
							int j = 0;
							for (int i = 0; i < craftInputs.length; i++) {
								if (craftInputs[i] != null) {
									dh[j] = craftInputs[i];
									j++;
								}
							}
							// combo is built in sorted order, so the recipe lookup does not depend
							// on which craft slot holds which item.
							sort(0, count - 1, dh);
							// combo holds one type/quantity byte pair per filled slot, so two
							// inputs give 4 bytes.
							byte combo[] = new byte[count << 1];
							for (int i = 0; i < dh.length; i++) {
								combo[i * 2] = dh[i].type;
								combo[i * 2 + 1] = dh[i].quantity;
							}

							int resultId = Food.findRecipe(combo);
							if (resultId == -1) {
								// 无法合成
								showDialog("无法合成", 1);
							} else {
								// 合成
								Food result = new Food(resultId, 1, true);
								k = findSlot(items, result);

								// Inputs are consumed only when the result fits. Otherwise they
								// stay in the craft slots.
								if (k != -1 && canCarry(result)) {
									gameState.gems[resultId]++;
									if (items[k] == null) {
										items[k] = result;
									} else {
										items[k].quantity++;
									}
									// gems were already decremented when each input was placed, so
									// clearing the slots is enough.
									for (int i = 0; i < craftInputs.length; i++) {
										craftInputs[i] = null;
									}
									System.gc();
								} else {
									// 背包已满
									showDialog("背包已满!", 1);
								}
							}
						}
					}
				}
				// 详情
				if (craftCursor < 3) {
					selectedItem2 = craftInputs[craftCursor];
				} else {
					selectedItem2 = null;
				}
				break;
			}
			// 背包
			if (isKeyPressed(2048)) {
				if (cursor - 5 >= 0)
					cursor -= 5;
			} else if (isKeyPressed(4096)) {
				if (cursor + 5 < itemCount)
					cursor += 5;
			} else if (isKeyPressed(16384)) {
				if (cursor + 1 < itemCount) {
					cursor++;
				}
			} else if (isKeyPressed(8192)) {
				if (cursor - 1 >= 0) {
					cursor--;
				}
			} else if ((isKeyPressed(32768)
					|| isKeyPressed(262144))
					&& selectedItem2 != null && selectedItem2.state == 0) {
				// 放进合成栏
				k = findSlot(craftInputs, selectedItem2);
				if (k == -1) {
					showDialog("背包已满!", 1);
				} else {
					if (craftInputs[k] != null) {
						craftInputs[k].quantity++;
					} else {
						craftInputs[k] = new Food(selectedItem2.type, 1, true);
					}
					items[cursor].quantity--;
					gameState.gems[items[cursor].type]--;
					if (items[cursor].quantity <= 0) {
						items[cursor] = null;
						selectedItem2 = null;
						System.gc();
					}
				}
			}

			// 计算滚动位置
			int top = (cursor / 5) - 1;
			if (top < 0) {
				top = 0;
			} else if (top + 3 > rowCount) {
				top = rowCount - 3;
			}
			scrollRow = top;
			// 计算详情列表
			selectedItem2 = items[cursor];
			break;
		}
	}

	private int replyCode = 0;
	public boolean confirmUse = false;

	private void paintIntro(Graphics g) {
		g.setClip(0, 0, 128, 140);
		g.setGrayScale(0xFF);
		for (int i1 = 0; introLines != null && i1 < introLines.length; i1++) {
			// Text moves up as delay falls, with y = delay/2 + line*15.
			g.drawString(introLines[i1], 9, (delay >> 1) + i1 * 15, 0);
		}
		g.setClip(0, 140, 128, 20);
		g.drawString("跳过", 5, 145, 0);
	}

	public String[] introLines;
	public int delay = 200;
	public int depth;

	private void updateIntro() {
		// Post-decrement, so the check uses the old delay. Starting from 200 with depth -300, the
		// intro ends after about 500 updates unless the skip key is pressed.
		if (delay-- < depth || BaseScreen.isKeyPressed(262144)) {
			if (depth == -300) {
				currentCommand = "BLS第一章头骨的魅力33010605090";
				blsActive = true;
				// Worked split of the command: characters 3–5 are "第一章", 6–10 are "头骨的魅力", and the
				// rest is "33010605090".
				chapterCode = currentCommand.substring(3, 6);
				blsTag = currentCommand.substring(6, 11);
				codeInput = currentCommand.substring(11);
				messageTimer = 0;
				screenState = 3;
			} else if (depth == -300) {
				finish(false);
			} else if (depth == -100) {
				screenState = 3;
			}
			// Reset so the next intro starts from the same position.
			delay = 200;
			introLines = null;
			System.gc();
		}
	}
}
