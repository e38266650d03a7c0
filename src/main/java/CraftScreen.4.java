import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CraftScreen extends BaseScreen implements Runnable {
  public static Hero gameState;
  private Image backgroundImage = BaseScreen.loadImage("/0.png");
  private Image background;
  public String codeInput;
  public static byte[] keyBytes;
  public static byte[] configBytes;
  public int mode;
  public Image countDigitImage;
  public Image slotImage;
  public Image selectImage;
  public boolean detailMode = true;
  public int craftCursor = 0;
  public int cursor = 0;
  public int itemCount;
  public int scrollRow;
  public int rowCount;
  public ClothEquipment[] equipList;
  public Image[] dialogButtons;
  public Image arrowImage;
  private String dialogText;
  private boolean dialogVisible = false;
  public Item[] items;
  public int insertIndex = 0;
  public int boardX;
  public int boardY;
  public String itemName;
  public String itemCost;
  public String[] itemDescLines;
  public boolean dropPending = false;
  private Item selectedItem2;
  private Item[] craftInputs;
  private Image selectButtonImage;
  // x/y pairs of the four craft input slots
  public byte[] slotPositions = {
      84,5,
      104,5,
      84,25,
      104,25
  };
  public String[] dialogLines2;
  private int animTick = 0;
  private boolean busy = false;

  private void adjustSelected(boolean add) {
    if (selectedItem2 != null) {
      if (add) {
        if (selectedItem2.type == 0) {
          gameState.gems[selectedItem2.id]++;
        }
        else if (selectedItem2.type == 1) {
          gameState.potions[selectedItem2.id]++;
        }
        else if (selectedItem2.type == 2) {
          gameState.weapons[selectedItem2.id]++;
        }
        else if (selectedItem2.type == 3) {
          gameState.sprites.addElement(new ClothEquipment(selectedItem2.id, true));
        }

        // Buying relies on itemCost having been set by updateDescription for this same item.
        // Example: a cost of "40" takes 40 from stats[9], while selling the same item gives back
        // 40 / 5 = 8.
        gameState.stats[9] -= Integer.parseInt(itemCost);
        return;
      }

      if (selectedItem2.type == 0) {
        gameState.gems[selectedItem2.id]--;
        items[cursor].count--;
      }
      else if (selectedItem2.type == 1) {
        gameState.potions[selectedItem2.id]--;
        items[cursor].count--;
      }
      else if (selectedItem2.type == 2) {
        gameState.weapons[selectedItem2.id]--;
        items[cursor].count--;
      }
      else if (selectedItem2.type == 3) {
        gameState.sprites.removeElement(selectedItem2);
        items[cursor] = null;
      }

      // selling returns a fifth of the price
      gameState.stats[9] += (Integer.parseInt(itemCost) / 5);

      // Clears the selection once its stack is used up, and clears the grid slot once its count
      // reaches zero, so neither keeps drawing an empty item.
      if (selectedItem2.count < 1) {
        selectedItem2 = null;
      }

      if (items[cursor] != null && items[cursor].count < 1) {
        items[cursor] = null;
      }
    }
  }

  private void clearCache() {
    dialogVisible = false;
    dialogButtons = null;
    arrowImage = null;
    dialogText = null;
    dialogVisible = false;
    busy = false;
    animTick = 0;

    System.gc();
  }

  private int findEmptyPart() {
    int count = 0;

    // Counts only the leading run of filled parts. Returns the index of the first empty part, or
    // -1 when every part is filled; entries after the first gap are not checked.
    for (int i = 0; i < equipList.length && equipList[i] != null; i++) {
      count++;
    }

    if (count >= equipList.length) {
      count = -1;
    }

    return count;
  }

  private void loadSlots() {
    if (slotImage == null) {
      slotImage = BaseScreen.loadImage("/cloth/rect.png");
    }

    if (selectImage == null) {
      selectImage = BaseScreen.loadImage("/hero/rectselect.png");
    }

    if (backImage == null) {
      backImage = BaseScreen.loadImage("/button/back.png");
      okImage = BaseScreen.loadImage("/button/ok.png");
    }

    insertIndex = 0;
    itemCount = gameState.getAttackRange();
    cursor = 0;
    scrollRow = 0;
    // Rounds up to whole rows of five. Example: 12 items gives 3 rows, and 15 gives 3.
    rowCount = itemCount % 5 == 0 ? itemCount/5 : itemCount/5 + 1;
    countDigitImage = BaseScreen.loadImage("/hero/num1.png");
    items = new Item[itemCount];

    // On map 0x21 special item id 0 is left out of the grid.
    for (int id = Camera.mapId == 0x21 ? 1 : 0; id < gameState.items.length; id++) {
      int count;
      if ((count = gameState.items[id]) > 0) {
        this.addSlot(items, new SpecialItem(id, count, true));
      }
    }

    // Fill order is specials, equipment, potions, gems, then weapons. Once capacity is reached,
    // addSlot drops the rest.
    for (int index = 0; index < gameState.sprites.size(); index++) {
      this.addSlot(items, (Item)gameState.sprites.elementAt(index));
    }

    // stacks hold at most 10 items each
    for (int id = 0; id < gameState.potions.length; id++) {
      int count;
      if ((count = gameState.potions[id]) > 0) {
        // Example: 23 potions become stacks of 10, 10 and 3.
        int i = count / 10;
        for (int j = 0; j < i; j++){
          this.addSlot(items, new Daemon(id, 10, true));
        }

        if ((count = count % 10) > 0) {
          this.addSlot(items, new Daemon(id, count, true));
        }
      }
    }

    for (int id = 0; id < gameState.gems.length; id++) {
      int count;
      if ((count = gameState.gems[id]) > 0) {
        int i = count / 10;
        for (int j = 0; j < i; j++) {
          this.addSlot(items, new Food(id, 10, true));
        }

        if ((count = count % 10) > 0) {
          this.addSlot(items, new Food(id, count, true));
        }
      }
    }

    System.out.println(0);
    for (int id = 0; id < gameState.weapons.length; id++) {
      int count;
      if ((count = gameState.weapons[id]) > 0) {
        int i = count / 10;

        for (int j = 0; j < i; j++) {
          this.addSlot(items, new ClothItem(id, 10, true));
        }

        if ((count = count % 10) > 0) {
          this.addSlot(items, new ClothItem(id, count, true));
        }
      }
    }

    screenState = 11;
  }

  private void addSlot(Item[] slots, Item item) {
    // Silently ignores items once the grid is full or not yet allocated.
    if (slots != null && insertIndex < slots.length) {
      slots[insertIndex++] = item;
    }
  }

  private void paintSlots(Graphics g) {
    BaseScreen.fillBackground(g, 0xFFFFFF);
    drawFrame(g, 0, 0, 128, 160);
    drawFrame(g, 9, 75, 110, 68);

    g.drawImage(slotImage, 5, 5, 0);
    // Fifteen cells are drawn, three rows of five starting at scrollRow. Example: index 7 with
    // scrollRow 0 is column 2, row 1, drawn at x 54, y 79 + 20 = 99.
    int index = scrollRow * 5;

    int drawn = 0;
    for (; drawn < 15 && index < itemCount; index++, drawn++) {
      g.drawImage(slotImage, index % 5 * 20 + 14, (index / 5 - scrollRow) * 20 + 69 + 10, 0);
      if (items[index] != null && items[index].count > 0) {
        paintItem(g, items[index], index % 5 * 20 + 14 + 1, (index / 5 - scrollRow) * 20 + 69 + 10 + 1, false);
      }
    }

    g.drawImage(selectImage, cursor % 5 * 20 + 14 + 1, (cursor / 5 - scrollRow) * 20 + 69 + 10 + 1, 0);
    if (items[cursor] != null && items[cursor].count > 0) {
      paintItem(g, items[cursor], 6, 6, true);
      updateDescription();

      g.setColor(0, 0, 255);
      g.drawString(itemName + "x" + items[cursor].count, 28, 8, 0);

      if (itemDescLines != null) {
        for (int i = 0; i < itemDescLines.length; i++) {
          g.drawString(itemDescLines[i], 5, 25 + i * 15, 0);
        }
      }
    }

    drawButtons(g, okImage, backImage);
  }

  private void paintItem(Graphics g, Item item, int x, int y, boolean noFrame) {
    // Sets boardX and boardY as a side effect. updateDescription and handleInput read them, so the
    // item under the cursor must be painted before input is handled.
    boardX = item.type;
    boardY = item.id;

    if (item.image != null) {
      g.drawImage(item.image, x + 9, y + 9, 3);
    }

    // Equipment shows no count since it never stacks. The large preview (noFrame) shows none
    // either.
    if (!noFrame && boardX != 3 && item.count > 0) {
      drawNumber(g, x + 2, y + 2, item.count);
    }
  }

  private void handleInput() {
    if (BaseScreen.buttonPressed(524288)) {
      screenState = 4;
      slotImage = null;
      slotImage = null;
      backImage = null;
      okImage = null;
      countDigitImage = null;
      items = null;

      System.gc();
      return;
    }
    else if (BaseScreen.buttonPressed(2048)) {
      if (cursor - 5 >= 0) {
        cursor = cursor - 5;
      }
    }
    else if (BaseScreen.buttonPressed(4096)) {
      if (cursor + 5 < itemCount) {
        cursor = cursor + 5;
      }
    }
    else if (BaseScreen.buttonPressed(16384)) {
      if (cursor + 1 < itemCount) {
        cursor++;
      }
    }
    else if (BaseScreen.buttonPressed(8192)) {
      if (cursor - 1 >= 0) {
        cursor--;
      }
    }
    else if (BaseScreen.buttonPressed(262144) || BaseScreen.buttonPressed(32768)) {
      if (boardX == 4 && items[cursor] != null) {
        if (items[cursor].id == 5) {
          showTitle = true;
          title = "\u5408\u6210\u5217\u8868";
          openList(ClothItem.buildCraftList());
        }
        else if (items[cursor].id == 8) {
          title = "\u9576\u5d4c\u5217\u8868";
          showTitle = true;
          openScreen(BaseScreen.inlayList);
        }
        else if (items[cursor].id == 7) {
          showTitle = true;
          title = "\u83dc\u8c31";
          openScreen(BaseScreen.recipeList);
        }
        else if (items[cursor].id == 0 && Actor.attributes[1] > 2) {
          // these maps are too crowded to enter the skull world from
          if (Camera.mapId == 0x21 || Camera.mapId == 0 || Camera.mapId == 1 || Camera.mapId == 13) {
            changeScreen(3);
            releaseScreen();

            slotImage = null;
            slotImage = null;
            backImage = null;
            countDigitImage = null;
            items = null;

            System.gc();

            dialogLines2 = new String[] { "\u5965\u5361\uff1a\u8fd9\u91cc\u4eba\u592a\u591a\u3002\u4e0d\u65b9\u4fbf\u8fdb\u5165\u5934\u9aa8\u4e16\u754c\uff0c\u5230\u68ee\u6797\u7684\u50fb\u9759\u5904\u518d\u8bf4\u5427" };
          }
          else {
            // The return spot stores the map id, the camera position shifted right by 4, and the
            // hero's tile and direction.
            keyBytes = new byte[] { 0x21, 2, 6, 5, 11, 0 };
            configBytes = new byte[] { (byte)Camera.mapId, (byte)(Camera.x >> 4), (byte)(Camera.y >> 4),
                                    (byte)gameState.getTileX(), (byte)gameState.getTileY(), (byte)gameState.direction };
            startLoading();
            screenState = 3;
            slotImage = null;
            slotImage = null;

            backImage = null;
            countDigitImage = null;

            items = null;
            releaseScreen();

            System.gc();
          }
        }
        else if (items[cursor].count > 0 && items[cursor].id != 0) {
          showDialog("\u6254\u6389\u7269\u54c1\u5417?", 2);
          // Tells the dialog handler whether confirming means dropping or using.
          dropPending = true;
        }
      }
      else if (items[cursor] != null && items[cursor].count > 0 && boardX == 0 && items[cursor].id > 11) {
        showDialog("\u4f7f\u7528" + itemName + "?", 2);
        dropPending = false;
      }
      else if (items[cursor] != null && items[cursor].count > 0 && boardX != 4) {
        showDialog("\u6254\u6389\u7269\u54c1\u5417?", 2);
        dropPending = true;
      }
      else {
        showDialog("\u65e0\u6cd5\u4f7f\u7528!", 1);
      }
    }

    // keep the cursor row visible in the three-row window
    int row = cursor / 5 - 1;
    if (row < 0) {
      row = 0;
    } else if (row + 3 > rowCount) {
      row = rowCount - 3;
    }

    scrollRow = row;
  }

  public final void initCraft() {
    if (slotImage == null) {
      slotImage = BaseScreen.loadImage("/cloth/rect.png");
    }

    if (selectImage == null) {
      selectImage = BaseScreen.loadImage("/hero/rectselect.png");
    }

    if (backImage == null) {
      backImage = BaseScreen.loadImage("/button/back.png");
    }

    if (okImage == null) {
      okImage = BaseScreen.loadImage("/button/ok.png");
    }

    selectButtonImage = BaseScreen.loadImage("/button/selectButton.png");
    itemCount = gameState.getAttackRange();
    cursor = 0;
    scrollRow = 0;
    rowCount = itemCount % 5 == 0 ? itemCount/5 : itemCount/5 + 1;
    countDigitImage = BaseScreen.loadImage("/hero/num1.png");
    items = new Item[itemCount];
    // Only weapons are listed here, since only they can be crafting inputs. There are four input
    // slots.
    craftInputs = new Item[4];
    int index = 0;
    for (int id = 0; id < gameState.weapons.length; id++) {
      int count;
      if ((count = gameState.weapons[id]) > 0) {
        int i = count/10;
        for (int j = 0; j < i; j++) {
           items[index++] = new ClothItem(id, 10, true);
        }

        if ((count = count%10) > 0) {
          items[index++] = new ClothItem(id, count, true);
        }
      }
    }

    screenState = 14;
   }

   private void paintCraft(Graphics g) {
     fillBackground(g, 0xFFFFFF);
     drawFrame(g, 0, 0, 128, 160);
     drawFrame(g, 9, 75, 110, 68);

     g.drawImage(slotImage, 5, 5, 0);
     g.setColor(0x000000);
     g.drawImage(backgroundImage,64,145,17);
     int index = scrollRow * 5;

     int row = 0;
     for (; row < 15 && index < itemCount; index++, row++) {
       g.drawImage(slotImage, index % 5 * 20 + 14, (index / 5 - scrollRow) * 20 + 69 + 10, 0);
       if (items[index] != null && items[index].count > 0) {
         paintItem(g, items[index], index % 5 * 20 + 14, (index / 5 - scrollRow) * 20 + 69 + 10, false);
       }
     }

     for (int i = 0; i < craftInputs.length; i++) {
       // slotPositions holds x,y pairs, so input i uses entries 2i and 2i+1.
       g.drawImage(slotImage, this.slotPositions[i << 1], this.slotPositions[(i<<1) + 1], 0);
       if (craftInputs[i] != null && craftInputs[i].count > 0) {
         paintItem(g, craftInputs[i], this.slotPositions[i << 1], this.slotPositions[(i<<1) + 1], false);
       }
     }

     g.drawImage(okImage, 95, 50, 0);

     if (detailMode) {
       if (craftCursor < 4) {
         g.drawImage(selectImage, this.slotPositions[craftCursor << 1] + 1, this.slotPositions[(craftCursor<<1) + 1] + 1, 0);
       } else {
         g.drawImage(selectButtonImage, 100, 50, 0);
       }
     } else {
       g.drawImage(selectImage, cursor % 5 * 20 + 14 + 1, (cursor / 5 - scrollRow) * 20 + 69 + 10 + 1, 0);
     }

     if (selectedItem2 != null) {
       paintItem(g, selectedItem2, 5, 5, true);
       updateDescription();

       g.setColor(0, 0, 255);
       g.drawString(itemName, 25, 10, 0);
       if (itemDescLines != null) {
         for (int i = 0; i < itemDescLines.length; i++) {
          g.drawString(itemDescLines[i], 5, 28 + i * 15, 0);
         }
       }
     }

     drawButtons(g, null, backImage);
   }

   private void updateDescription() {
     if (boardX == 0) {
       itemName = Food.foodNames[boardY];

       // The narrower 80-pixel wrap is used on screens whose description panel is beside the grid;
       // 120 is used everywhere else.
       if (screenState == 23) {
         itemDescLines = BaseScreen.wrapText(Food.foodEffects[boardY], 80);
       } else {
         itemDescLines = BaseScreen.wrapText(Food.foodEffects[boardY], 120);
       }

       // The 3/2 markup applies only on screen state 20 while attributes[0] is 31..35. It
       // multiplies before dividing, so 5 becomes 7 and 40 becomes 60.
       if (screenState == 20 && Actor.attributes[0] > 30 && Actor.attributes[0] < 36) {
         itemCost = Food.foodValues[boardY] * 3/2 + "";
       } else {
         itemCost = Food.foodValues[boardY] + "";
       }
     } else if (boardX == 1) {
       itemName = Daemon.daemonNames[boardY];

       if (screenState == 16) {
         itemDescLines = BaseScreen.wrapText(Daemon.bonusNames[boardY], 80);
       } else {
         itemDescLines = BaseScreen.wrapText(Daemon.bonusNames[boardY], 120);
       }

       if (screenState == 20 && Actor.attributes[0] > 30 && Actor.attributes[0] < 36) {
         itemCost = Daemon.prices[boardY] * 3/2 + "";
       } else {
         itemCost = Daemon.prices[boardY] + "";
       }
     } else if (boardX == 2) {
       itemName = ClothItem.itemNames[boardY];
       itemDescLines = BaseScreen.wrapText(ClothItem.descriptions[boardY], 120);

       if (screenState == 20 && Actor.attributes[0] > 30 && Actor.attributes[0] < 36) {
         itemCost = ClothItem.prices[boardY] * 3/2 + "";
       } else {
         itemCost = ClothItem.prices[boardY] + "";
       }
     } else if (boardX == 3) {
       itemName = ClothEquipment.itemNames[boardY];

       if (items[cursor] != null) {
         if (screenState == 14 || screenState == 16) {
           itemDescLines = BaseScreen.wrapText(((ClothEquipment)items[cursor]).describe(), 80);
         } else {
           itemDescLines = BaseScreen.wrapText(((ClothEquipment)items[cursor]).describe(), 120);
         }
       }

       if (screenState == 20 && Actor.attributes[0] > 30 && Actor.attributes[0] < 36) {
         itemCost = ClothEquipment.prices[boardY] * 3/2 + "";
       } else {
         itemCost = ClothEquipment.prices[boardY] + "";
       }
     } else if (boardX == 4) {
       itemName = SpecialItem.specialNames[boardY];
       itemDescLines = BaseScreen.wrapText(SpecialItem.specialEffects[boardY], 120);
     }
   }

   private void updateCraft() {
     if (BaseScreen.buttonPressed(524288)) {
       // give unused inputs back to the inventory
       for (int i = 0; i < craftInputs.length; i++) {
         if (craftInputs[i] != null) {
           // Inputs were taken out of gameState.weapons when they were placed, so they are added
           // back here. Otherwise they would be lost on leaving the screen.
           gameState.weapons[craftInputs[i].id] += craftInputs[i].count;
         }
       }

       gameState.bonusPoints += 16;
       screenState = 3;
       slotImage = null;
       slotImage = null;

       backImage = null;
       countDigitImage = null;
       items = null;

       selectedItem2 = null;
       selectButtonImage = null;
       craftInputs = null;
       System.gc();
       return;
     } else if (BaseScreen.buttonPressed(2)) {
       detailMode = !detailMode;
     }

     if (detailMode) {
       // craftCursor runs 0..4: the four input slots, then 4 for the ok button. It wraps at both
       // ends.
       if (BaseScreen.buttonPressed(2048) || BaseScreen.buttonPressed(8192)) {
         craftCursor--;
         if (craftCursor < 0) {
           craftCursor = 4;
         }
       } else if (BaseScreen.buttonPressed(4096) || BaseScreen.buttonPressed(16384)) {
         craftCursor++;
         if (craftCursor > 4) {
           craftCursor = 0;
         }
       } else if (BaseScreen.buttonPressed(32768) || BaseScreen.buttonPressed(262144)) {
         if (craftCursor < 4 && craftInputs[craftCursor] != null) {
           // Moves one item from the input back to the inventory and the grid. If the grid has no
           // room, only the count in gameState changes.
           craftInputs[craftCursor].count--;
           gameState.weapons[craftInputs[craftCursor].id]++;
           int idx;
           if ((idx = findSlot(items, craftInputs[craftCursor])) != -1) {
             if (items[idx] != null) {
               items[idx].count++;
             } else {
               items[idx] = new ClothItem(craftInputs[craftCursor].id, 1, true);
             }
           }

           if (craftInputs[craftCursor].count == 0) {
             craftInputs[craftCursor] = null;
           }

           System.gc();
         } else if (craftCursor == 4) {
           int inputCount = 0;
           for (int i = 0; i < craftInputs.length; i++) {
             if (craftInputs[i] != null) {
               inputCount++;
             }
           }

           if (inputCount == 0) {
             showDialog("\u65e0\u6cd5\u5408\u6210!", 1);
           } else {
             Item[] inputs = new Item[inputCount];

             int j = 0;
             for (int i = 0; i < craftInputs.length; i++) {
               if (craftInputs[i] != null) {
                 inputs[j] = craftInputs[i];
                 j++;
               }
             }

             sortSlots(0, inputCount - 1, inputs);

             // recipe key: id/count pairs of the sorted inputs
             byte[] pattern = new byte[inputCount << 1];

             for (int i = 0; i < inputs.length; i++) {
               pattern[i * 2] = inputs[i].id;
               pattern[i * 2 + 1] = inputs[i].count;
             }

             int result;
             if ((result = ClothItem.findRecipe(pattern)) == -1) {
               showDialog("\u65e0\u6cd5\u5408\u6210", 1);
             } else if (result > 100) {
               // results above 100 are cloth items, the rest equipment
               result -= 100;
               ClothItem craftedItem = new ClothItem(result, 1, true);

               int slot;
               // The inventory count only changes when both a grid slot and canCarry succeed.
               // Otherwise the inputs stay in place and only the dialog is shown.
               if ((slot = findSlot(items, craftedItem)) != -1 && canCarry(craftedItem)) {
                 gameState.weapons[result]++;
                 if (items[slot] == null) {
                   items[slot] = craftedItem;
                 } else {
                   items[slot].count++;
                 }

                 for (int i = 0; i < craftInputs.length; i++) {
                   craftInputs[i] = null;
                 }

                 System.gc();
               } else {
                 showDialog("\u6ca1\u6709\u4f4d\u7f6e\u4e86!", 1);
               }
             } else {
               // one in ten equipment crafts fails and consumes the inputs
               int randomValue;
               if ((randomValue = BaseScreen.randomInt(1, 10)) == 1) {
                 showDialog("\u5408\u6210\u5931\u8d25,\u539f\u6599\u4e22\u5931", 1);

                 for (int i = 0; i < craftInputs.length; i++) {
                   craftInputs[i] = null;
                 }

                 System.gc();
                 return;
               }

               ClothEquipment equip = new ClothEquipment(result, true);

               int slot;
               if ((slot = findSlot(items, equip)) != -1 && canCarry(equip)) {
                 gameState.sprites.addElement(equip);
                 // For equipment, findSlot only returns an empty slot, so this is always a fresh
                 // placement, never a count increase.
                 if (items[slot] == null) {
                   items[slot] = equip;
                 }

                 for (int i = 0; i < craftInputs.length; i++) {
                   craftInputs[i] = null;
                 }

                 System.gc();
               } else {
                 showDialog("\u6ca1\u6709\u4f4d\u7f6e\u4e86!", 1);
               }
             }
           }
         }
       }

       if (craftCursor < 4) {
         // In input mode the selection is the input under the cursor, or none when the ok button
         // is focused.
         selectedItem2 = craftInputs[craftCursor];
       } else {
         selectedItem2 = null;
       }
     } else {
       if (BaseScreen.buttonPressed(2048)) {
         if (cursor - 5 >= 0) {
           cursor = cursor - 5;
         }
       } else if (BaseScreen.buttonPressed(4096)) {
         if (cursor + 5 < itemCount) {
           cursor = cursor + 5;
         }
       } else if (BaseScreen.buttonPressed(16384)) {
         if (cursor + 1 < itemCount) {
           cursor++;
         }
       } else if (BaseScreen.buttonPressed(8192)) {
         if (cursor - 1 >= 0) {
           cursor--;
         }
       } else if (BaseScreen.buttonPressed(32768) || BaseScreen.buttonPressed(262144)) {
         // Only weapons (type 2) can be placed as inputs. findSlot on craftInputs stacks them up
         // to 10 per input slot.
         if (selectedItem2 != null && selectedItem2.type == 2) {
           int idx;
           if ((idx = findSlot(craftInputs, selectedItem2)) == -1) {
             showDialog("\u6ca1\u6709\u4f4d\u7f6e\u4e86!", 1);
           } else {
             if (craftInputs[idx] != null) {
               craftInputs[idx].count++;
             } else {
               craftInputs[idx] = new ClothItem(selectedItem2.id, 1, true);
             }

             items[cursor].count--;
             // Inventory counts are lowered as soon as an item becomes an input. The back button
             // and the remove action restore them.
             gameState.weapons[items[cursor].id]--;

             if (items[cursor].count <= 0) {
               items[cursor] = null;
               selectedItem2 = null;
               System.gc();
             }
           }
         }
       }

       int offset = cursor / 5 - 1;
       if (offset < 0) {
         offset = 0;
       } else if (offset + 3 > rowCount) {
         offset = rowCount - 3;
       }

       scrollRow = offset;
       // In grid mode the selection always follows the cursor, even onto an empty slot.
       selectedItem2 = items[cursor];
     }
   }

   // Returns a non-full stack of the same item, else the first empty slot, else -1.
   public static int findSlot(Item[] slots, Item item) {
     int i = 0;

     // Equipment (type 3) never passes this test, so it never stacks and always falls through to
     // the first empty slot. Other items join a stack of the same type and id only while it holds
     // fewer than 10.
     for (i = 0; i < slots.length &&
                 (item.type == 3 ||
                  slots[i] == null ||
                  slots[i].type != item.type ||
                  slots[i].id != item.id ||
                  slots[i].count == 10);
          i++) { }

     if (i == slots.length) {
       for (i = 0; i < slots.length && slots[i] != null; i++) { }
       if (i == slots.length) {
         return -1;
       }
     }

     return i;
   }

   private static boolean canCarry(Item item) {
     if (gameState.chooseItem(item) > 0) {
       return true;
     }

     return false;
   }
}
