/*
 * Runs several screens that share one five-column item grid: a grilling list, a buy catalogue, a
 * sell list, and two small pop-up menus. It also keeps a population of wild monsters. Opening the
 * options pop-up with loadImages leads to updateOptionsOverlay, which builds the grid with
 * loadShopImages (screenState 20, buying) or openSellList (screenState 21, selling). Each grid
 * screen's update method moves animFrame over items and keeps scrollRow in step, and its draw
 * method reads both. Every exit path sets screenState to 3 and nulls the images and the item array
 * so that System.gc can reclaim them.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CookScreen extends BaseCanvas implements Runnable {
  /**
   * Shared by every instance; it holds the counts, money and hero position that all the screens
   * read and change.
   */
  public static GameData gameData;
  public int bonusCount;
  public boolean isPaused;
  public int bannerTimer;
  public Image numImage;
  public Image goldImage;
  public Image silverImage;
  public Image rectImage;
  public Image selectImage;
  /**
   * Index into items of the highlighted grid cell, not an animation frame; all grid movement keeps
   * it within 0..itemCount-1.
   */
  public int animFrame = 0;
  public int itemCount;
  /**
   * First grid row shown; each grid screen shows three rows of five cells, 15 cells in all.
   */
  public int scrollRow;
  /**
   * Number of five-cell rows, rounded up, so 23 items give 5 rows.
   */
  public int pageCount;
  private int scrollOffset;
  private int activeRow;
  private int totalRows;
  public v[] items;
  public String itemName;
  public String itemPrice;
  public String[] descLines2;
  private v selectedItem;
  public int animTick;
  private int rowHeight;
  private int viewportHeight;
  public int phase = 0;
  public int subPhase;
  public int targetIndex = -1;
  private int mode = 0;
  public int counter = 0;
  public int accumulator;
  public boolean active = true;
  private Image headerImage;
  private Image footerImage;
  /**
   * Cursor of whichever pop-up menu is open; both menus reset it to 0 when they close.
   */
  private int menuIndex;
  private boolean actionMenuOpen;
  private boolean isCancelled = false;
  private Image dialogImage;
  public long flagBits;

  private void updateStory() {
    // Key code 524288 leaves the screen, and the other keys step the cursor: ±5 moves one row and
    // ±1 one cell, each only if the new index stays in range.
    if (BaseCanvas.isKeyPressed(524288)) {
        screenState = 3;
        backgroundImage = null;
        rectImage = null;
        rectImage = null;
        returnImage = null;
        numImage = null;
        items = null;
        System.gc();
        return;
    } else if (BaseCanvas.isKeyPressed(2048)) {
        if (animFrame - 5 >= 0)
            animFrame -= 5;
    } else if (BaseCanvas.isKeyPressed(4096)) {
        if (animFrame + 5 < itemCount)
            animFrame += 5;
    } else if (BaseCanvas.isKeyPressed(16384)) {
        if (animFrame + 1 < itemCount)
            animFrame++;
    } else if (BaseCanvas.isKeyPressed(8192)) {
        if (animFrame - 1 >= 0)
            animFrame--;
    } else if (BaseCanvas.isKeyPressed(262144) ||
      BaseCanvas.isKeyPressed(32768))
    {
      if (items[animFrame].count > 0) {
        // Only ids below 12 can be grilled; one unit moves from materialCounts[id] to
        // materialCounts[id + 12], so id 3 turns one of stock 3 into one of stock 15.
        if (items[animFrame].id < 12) {
          //使其减1
          items[animFrame].count--;
          gameData.materialCounts[items[animFrame].id]--;
          gameData.materialCounts[items[animFrame].id + 12]++;
          showDialog("得到" + Material.names[items[animFrame].id + 12],
            1, false);
        } else {
          showDialog("无法烧烤!", 1, false);
        }
      }
    }
    int topRow;
    // Keeps the cursor's row on screen, one row below the top where possible, clamped to the last
    // three rows; with pageCount 5 and animFrame 22 (row 4), topRow 3 is clamped to 2.
    if ((topRow = animFrame / 5 - 1) < 0) {
        topRow = 0;
    } else if (topRow + 3 > pageCount) {
        topRow = pageCount - 3;
    }
    scrollRow = topRow;
  }

  /**
   * With type -1 this counts every living Monster in BaseCanvas.entities, and otherwise only
   * living ones of that type; monsters with hp of 0 or less are ignored.
   */
  public static int countMonstersOfType(int type) {
    int count = 0;

    for(int i = 0; i < BaseCanvas.entities.size(); ++i) {
        if (BaseCanvas.entities.elementAt(i) instanceof Monster) {
            Monster monster = (Monster)BaseCanvas.entities.elementAt(i);
            if (type == -1) {
                if (monster.hp > 0) {
                    ++count;
                }
            } else if (monster.type == type && monster.hp > 0) {
                ++count;
            }
        }
    }
    return count;
  }

  private void spawnMonsters()
  {
    // Makes one spawn attempt per call while the living count is below accumulator; an attempt
    // that fails on tile or distance adds nothing until the next call.
    if (countMonstersOfType(-1) < accumulator) {
        int randomX = BaseCanvas.random(4, GameMap.width - 3);
        int randomY = BaseCanvas.random(4, GameMap.height - 3);
        // 只在第0层非零的格子上、且离主角较远处生成
        int val1 = GameMap.tiles[0][randomY][randomX];
        if (val1 > 0) {
            // Tile coordinates shifted left by 4 become pixels, 16 per tile; the monster is placed
            // only if it is more than 16 pixels from the hero on at least one axis.
            if (Math.abs((randomX << 4) - gameData.posX) > 16 ||
                Math.abs((randomY << 4) - gameData.posY) > 16) {
                BaseCanvas.entities.addElement(new Monster(randomMonsterType(), randomX, randomY));
            }
        }
    }
  }

  /**
   * Picks a type range from GameMap.mapId, and some maps widen it when Hero.attributes[0] is above
   * 28. Maps with no case leave the type at 0.
   */
  private static int randomMonsterType() {
    int monsterType = 0;
    switch (GameMap.mapId) {
        case 0: // 0
            monsterType = BaseCanvas.random(50, 58);
            break;
        case 3: // 3
            monsterType = BaseCanvas.random(6, 10);
            break;
        case 4: // 4
            if (Hero.attributes[0] > 20 + 8) {
                monsterType = BaseCanvas.random(15, 35);
            } else {
                monsterType = BaseCanvas.random(15, 25);
            }
            break;
        case 5: // 5
            if (Hero.attributes[0] > 20 + 8) {
                monsterType = BaseCanvas.random(15, 36);
            } else {
                monsterType = BaseCanvas.random(15, 25);
            }
            break;
        case 6: // 6
            if (Hero.attributes[0] > 20 + 8) {
                monsterType = BaseCanvas.random(15, 35);
            } else {
                monsterType = BaseCanvas.random(15, 25);
            }
            break;
        case 7: // 7
            monsterType = BaseCanvas.random(16, 20);
            break;
        case 8: // 8
            monsterType = BaseCanvas.random(16, 20);
            break;
        case 9: // 9
            monsterType = BaseCanvas.random(1, 15);
            break;
        case 10: // 10
            if (Hero.attributes[0] > 20 + 8) {
                monsterType = BaseCanvas.random(1, 36);
            } else {
                monsterType = BaseCanvas.random(1, 25);
            }
            break;
        case 11: // 11
            if (Hero.attributes[0] > 20 + 8) {
                monsterType = BaseCanvas.random(1, 36);
            } else {
                monsterType = BaseCanvas.random(1, 25);
            }
            break;
        case 12: // 12
            if (Hero.attributes[0] > 20 + 8) {
                monsterType = BaseCanvas.random(26, 30);
            } else {
                monsterType = BaseCanvas.random(15, 25);
            }
            break;
        case 14: // 14
        case 15: // 15
        case 16: // 16
        case 17: // 17
            monsterType = BaseCanvas.random(27, 50);
            break;
        case 18: // 18
            if (Hero.attributes[0] > 20 + 8) {
                monsterType = BaseCanvas.random(1, 36);
            } else {
                monsterType = BaseCanvas.random(15, 35);
            }
            break;
        case 22: // 22
        case 23: // 23
        case 24: // 24
        case 25: // 25
        case 26: // 26
        case 27: // 27
        case 28: // 28
        case 29: // 29
        case 30: // 30
            // On these maps one of three bands is chosen first, then a type is picked inside that
            // band.
            switch (BaseCanvas.random(1, 3)) {
                case 1:
                    monsterType = BaseCanvas.random(21, 35);
                    break;
                case 2:
                    monsterType = BaseCanvas.random(41, 45);
                    break;
                case 3:
                    monsterType = BaseCanvas.random(51, 55);
            }
    }

    // Shifts a positive pick down by one, so a pick of 15 becomes 14, while 0 stays 0.
    if (monsterType > 0) {
        --monsterType;
    }
    return monsterType;
  }

 /**
  * Sets active to false and removes every Monster entity, leaving other entities in place.
  */
 public final void clearMonsters() {
    active = false;
    for (int i = 0; i < BaseCanvas.entities.size(); i++) {
        Entity entity;
        if ((entity = (Entity) BaseCanvas.entities.elementAt(i)) instanceof Monster) {
            BaseCanvas.entities.removeElement(entity);
            // Removing an element shifts the next one into slot i, so i steps back to check that
            // slot too.
            i--;
        }
    }
  }

  /**
   * Loads the menu images only when they are absent, then marks the action menu as open for the
   * draw and update code.
   */
  public final void openActionMenu() {
        if (headerImage == null)
            headerImage = BaseCanvas.loadImage("/button/selectact.png");
        if (footerImage == null)
            footerImage = BaseCanvas.loadImage("/button/selectactb.png");
        actionMenuOpen = true;
  }

  private void drawActionMenu(Graphics g) {
        int menuX = 70;
        int menuY = 122;
        int menuW = 100;
        int menuH = 80;
        drawFrame(g, menuX, menuY, menuW, menuH);
        g.drawImage(headerImage, menuX + 50, menuY + 38, Graphics.HCENTER | Graphics.VCENTER);
        // The left arrow sits 20 pixels lower per menu entry; for menuIndex 2 it is at y 124.
        g.drawImage(footerImage, 45, 84 + 20 * menuIndex, 0);
        // 水平镜像绘制右侧箭头
        g.drawRegion(footerImage,
            0,
            0,
            footerImage.getWidth(),
            footerImage.getHeight(),
            2,
            109,
            84 + 20 * menuIndex,
            0);
  }

  /**
   * Cursor keys wrap menuIndex over 0..2. Confirming runs clearState, enterSocketScreen or
   * enterPunchScreen, and both closing paths drop the images and move the hero 16 pixels down.
   */
  private void updateActionMenu() {
        if (BaseCanvas.isKeyPressed(524288)) {
            screenState = 3;
            menuIndex = 0;
            headerImage = null;
            footerImage = null;
            actionMenuOpen = false;
            gameData.posY += 16;
            System.gc();
        } else if (BaseCanvas.isKeyPressed(262144) || BaseCanvas.isKeyPressed(32768)) {
            switch (menuIndex) {
                case 0:
                    clearState();
                    break;
                case 1:
                    enterSocketScreen();
                    break;
                case 2:
                    enterPunchScreen();
                    break;
            }
            actionMenuOpen = false;
            menuIndex = 0;
            headerImage = null;
            footerImage = null;
            gameData.posY += 16;
        } else if (BaseCanvas.isKeyPressed(2048) || BaseCanvas.isKeyPressed(8192)) {
            --menuIndex;
            if (menuIndex < 0) {
                menuIndex = 2;
                return;
            }
        } else if (BaseCanvas.isKeyPressed(4096) || BaseCanvas.isKeyPressed(16384)) {
            ++menuIndex;
            if (menuIndex > 2) {
                menuIndex = 0;
            }
        }
  }

  /**
   * Builds the full buy catalogue: every material, dish and crop, then all tools except the last
   * six. itemCount counts all tools, so the last six slots stay null, and the draw code skips null
   * cells.
   */
  private void loadShopImages() {
    if (backgroundImage == null)
        backgroundImage = BaseCanvas.loadImage("/bakall.png");
    if (rectImage == null)
        rectImage = BaseCanvas.loadImage("/cloth/rect.png");
    if (selectImage == null)
        selectImage = BaseCanvas.loadImage("/hero/rectselect.png");
    if (returnImage == null)
        returnImage = BaseCanvas.loadImage("/button/back.png");
    if (okImage == null)
        okImage = BaseCanvas.loadImage("/button/ok.png");
    // These three images are reloaded on every call, unlike the lazily loaded ones above.
    goldImage = BaseCanvas.loadImage("/special/gold.png");
    silverImage = BaseCanvas.loadImage("/special/silver.png");
    numImage = BaseCanvas.loadImage("/hero/num1.png");


    itemCount = Material.count + Dish.count + Tool.count + Crop.count;
    animFrame = 0;
    scrollRow = 0;
    // Rounds up to whole rows of five: 25 items give 5 rows and 26 give 6.
    pageCount = (itemCount % 5 == 0) ? itemCount / 5: itemCount / 5 + 1;


    items = new v[itemCount];
    int index = 0;
    int i = 0;

    // 添加所有材料
    for (i = 0; i < Material.count; i++) {
        items[index++] = new Material(i, 0, true);
    }

    // 添加所有料理
    for (i = 0; i < Dish.count; i++) {
        items[index++] = new Dish(i, 0, true);
    }

    // 所有农作物
    for (i = 0; i < Crop.count; i++) {
        items[index++] = new Crop(i, 0, true);
    }

    // 4. 添加所有工具
    for (i = 0; i < Tool.count - 6; i++) {
        items[index++] = new Tool(i, true);
    }
    screenState = 20;
  }

  /**
   * Draws the buy screen: the 3×5 window of cells from scrollRow, the cursor frame, the details of
   * the selected item, and the player's money.
   */
  private void drawRank(Graphics g) {

    g.drawImage(backgroundImage, 0, 0, 0);

    drawFrame(g, 0, 0, 240, 320);
    drawFrame(g, 43, 212, 150, 75);
    g.drawImage(rectImage, 20, 20, 0);

    //绘制格子
    int startIdx = scrollRow * 5;
    int drawn = 0;
    while (drawn < 15 && startIdx < itemCount) {
        // Cell geometry is 28 by 21 pixels with the grid origin at (52, 218); item 7 with
        // scrollRow 0 is in column 2, row 1, at (108, 239).
        int y = (startIdx / 5 - scrollRow) * 21 + 118 + 100;
        int x = startIdx % 5 * 28 + 20 + 32;
        g.drawImage(rectImage, x, y, 0);
        if (items[startIdx] != null) {
            drawItem(g, items[startIdx], x, y, false);
        }
        ++drawn;
        ++startIdx;
    }

    //选中框的位置
    int y = (animFrame / 5 - scrollRow) * 21 + 118 + 101;
    int x = animFrame % 5 * 28 + 21 + 32;
    g.drawImage(selectImage, x, y, 0);
    if (items[animFrame] != null) {
        drawItem(g, items[animFrame], 20, 20, true);
        // Fills itemName, itemPrice and descLines2 for the selected item before they are drawn.
        updateItemInfo();

        g.setColor(0 ,0 ,255);
        //左上角注解
        g.drawString("名称:" + itemName, 45, 25, 0);
        g.drawString("价格:" + itemPrice, 20, 40, 0);
        if (descLines2 != null) {
            int yOffset = 45;
            for (int line = 0; line < descLines2.length; line++) {
                // Description lines start at y 55 and are spaced 20 pixels apart.
                g.drawString(descLines2[line], 20, yOffset + line * 20 + 10, 0);
            }
        }
    }
    g.drawImage(goldImage, 80, 90, 0);
    // stats[9] is split at 1000 into gold and silver, so 12345 shows as 12 gold and 345 silver.
    drawNumber(g, 98, 95, gameData.stats[9] / 1000);
    g.drawImage(silverImage, 120, 90, 0);
    drawNumber(g, 138, 95, gameData.stats[9] % 1000);

    BaseCanvas.drawSoftKeys(g, okImage, returnImage);
  }



  private void updateRank() {
      String message;
      if (BaseCanvas.isKeyPressed(524288)) {
          screenState = 3;
          rectImage = null;
          rectImage = null;
          returnImage = null;
          numImage = null;
          items = null;
          selectedItem = null;
          goldImage = null;
          silverImage = null;
          gameData.posY += 16;
          System.gc();
      } else {
            if (BaseCanvas.isKeyPressed(2048)) {
                if (animFrame - 5 >= 0) {
                    animFrame -= 5;
                }
            } else if (BaseCanvas.isKeyPressed(4096)) {
                if (animFrame + 5 < itemCount) {
                    animFrame += 5;
                }
            } else if (BaseCanvas.isKeyPressed(16384)) {
                if (animFrame + 1 < itemCount) {
                    animFrame += 1;
                }
            } else if (BaseCanvas.isKeyPressed(8192)) {
                if (animFrame - 1 >= 0) {
                    animFrame -= 1;
                }
            } else if (BaseCanvas.isKeyPressed(262144) || BaseCanvas.isKeyPressed(32768)) {

              selectedItem = items[animFrame];
              if (selectedItem != null) {
                  // A positive pickTarget result opens a two-button confirmation dialog; otherwise
                  // a one-button bag-full message is shown.
                  if (gameData.pickTarget(selectedItem) > 0) {
                      message = "确定购买吗?";
                      showDialog(message, 2, false);
                  } else {
                      message = "背包已满，无法购买";
                      showDialog(message, 1, false);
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
      }
  }



  /**
   * Opens the trade pop-up: it loads its two images if absent and sets isCancelled, which here
   * marks that pop-up as open.
   */
  public final void loadImages() {
        if (footerImage == null)
            footerImage = BaseCanvas.loadImage("/button/selectactb.png");
        if (dialogImage == null)
            dialogImage = BaseCanvas.loadImage("/button/selecttrade.png");
        isCancelled = true;
  }

  private void drawOptionsOverlay(Graphics g) {
    int menuX = 70;
    int menuY = 130;
    int menuW = 100;
    int menuH = 60;

    drawFrame(g, menuX, menuY, menuW, menuH);
    g.drawImage(dialogImage, menuX + 50, menuY + 30, Graphics.HCENTER | Graphics.VCENTER);
    // The arrows start at y 95 and step by 20, matching the two entries of this smaller menu.
    g.drawImage(footerImage, 45, 95 + 20 * menuIndex, 0);
    // 水平镜像绘制右侧箭头
    g.drawRegion(footerImage,
        0,
        0,
        footerImage.getWidth(),
        footerImage.getHeight(),
        2,
        109,
        95 + 20 * menuIndex,
        0);
  }

  /**
   * Cursor keys wrap menuIndex over 0..1. Entry 0 opens the sell list and entry 1 the buy
   * catalogue; the pop-up closes in both cases, and only leaving with key 524288 also moves the
   * hero down.
   */
  private void updateOptionsOverlay() {
        if (BaseCanvas.isKeyPressed(524288)) {
            screenState = 3;
            menuIndex = 0;
            dialogImage = null;
            footerImage = null;
            isCancelled = false;
            gameData.posY += 16;
            System.gc();
        } else if (BaseCanvas.isKeyPressed(262144) || BaseCanvas.isKeyPressed(32768)) {
            switch (menuIndex) {
                case 0:
                    openSellList();
                    break;
            case 1:
                loadShopImages();
                break;
            }
            isCancelled = false;
            menuIndex = 0;
            dialogImage = null;
            footerImage = null;
        } else if (BaseCanvas.isKeyPressed(2048) || BaseCanvas.isKeyPressed(8192)) {
            --menuIndex;
            if (menuIndex < 0) {
                menuIndex = 1;
                return;
            }
        } else if (BaseCanvas.isKeyPressed(4096) || BaseCanvas.isKeyPressed(16384)) {
            ++menuIndex;
            if (menuIndex > 1) {
                menuIndex = 0;
            }
        }
  }


  /**
   * Gathers what the player can sell: equipment objects as stored, then a new stack for each
   * material, dish and crop whose count is positive, in that order.
   */
  private void openSellList() {
    Vector vector = new Vector();

    // 1. 添加装备
    for (int index = 0; index < gameData.equipment.size(); index++) {
        vector.addElement(gameData.equipment.elementAt(index));
    }

    // 2. 添加材料
    for (int index = 0; index < gameData.materialCounts.length; index++) {
        if (gameData.materialCounts[index] > 0) {
            vector.addElement(new Material(index, gameData.materialCounts[index], true));
        }
    }

    // 3. 添加料理
    for (int index = 0; index < gameData.dishCounts.length; index++) {
        if (gameData.dishCounts[index] > 0) {
            vector.addElement(new Dish(index, gameData.dishCounts[index], true));
        }
    }

    // 4. 添加农作物
    for (int index = 0; index < gameData.cropCounts.length; index++) {
        if (gameData.cropCounts[index] > 0) {
            vector.addElement(new Crop(index, gameData.cropCounts[index],  true));
        }
    }

    // With nothing to sell only a message is shown; screenState, items and the images stay as they
    // were.
    if (vector.size() == 0) {
        showDialog("没有物品!", 1, false);
    } else {

    if (backgroundImage == null)
        backgroundImage = BaseCanvas.loadImage("/bakall.png");
    if (rectImage == null)
        rectImage = BaseCanvas.loadImage("/cloth/rect.png");
    if (selectImage == null)
        selectImage = BaseCanvas.loadImage("/hero/rectselect.png");
    if (returnImage == null)
        returnImage = BaseCanvas.loadImage("/button/back.png");
    if (okImage == null)
        okImage = BaseCanvas.loadImage("/button/ok.png");
    goldImage = BaseCanvas.loadImage("/special/gold.png");
    silverImage = BaseCanvas.loadImage("/special/silver.png");
    numImage = BaseCanvas.loadImage("/hero/num1.png");


    itemCount = vector.size();

    animFrame = 0;
    scrollRow = 0;
    pageCount = (itemCount % 5 == 0) ? itemCount / 5: itemCount / 5 + 1;

    items = new v[itemCount];
    // copyInto needs items to be at least vector.size() long, which it is because itemCount was
    // just set to that size.
    vector.copyInto(items);

    screenState = 21;


    }
  }


  /**
   * Draws the sell screen with the same grid layout as the buy screen, but shows a sale price
   * instead of a description.
   */
  private void drawBonus(Graphics g) {

    g.drawImage(backgroundImage, 0, 0, 0);
    drawFrame(g, 0, 0, 240, 320);
    drawFrame(g, 43, 212, 150, 75);
    g.drawImage(rectImage, 20, 20, 0);
    g.setColor(16771590);

    //绘制格子
    int startIdx = scrollRow * 5;
    int loopId = 0;
    while (loopId < 15 && startIdx < itemCount) {
        int y = (startIdx / 5 - scrollRow) * 21 + 118 + 100;
        int x = startIdx % 5 * 28 + 20 + 32;

        g.drawImage(rectImage, x, y, 0);
        if (items[startIdx] != null) {
            drawItem(g, items[startIdx], x, y, false);
        }
        ++loopId;
        ++startIdx;
    }

    //选中框的位置
    int x = animFrame % 5 * 28 + 21 + 32;
    int y = (animFrame / 5 - scrollRow) * 21 + 118 + 1 + 100;
    g.drawImage(selectImage, x, y, 0);

    // 项目:名称和售价
    if (items[animFrame] != null) {
        drawItem(g, items[animFrame], 20, 20, true);
        updateItemInfo();
        g.setColor(0, 0, 255);
        g.drawString(new StringBuffer().append("名称:").append(itemName).toString(),
            45,
            25,
            0);
        // The sale price is one fifth of the parsed list price, rounded down, so "103" sells for
        // 20; a non-numeric itemPrice would throw NumberFormatException here.
        g.drawString(new StringBuffer().append("售价:").append(Integer.parseInt(itemPrice) / 5).toString(),
            20,
            40,
            0);

    }


    g.drawImage(goldImage, 80, 90, 0);
    drawNumber(g, 98, 95, gameData.stats[9] / 1000);
    g.drawImage(silverImage, 120, 90, 0);
    drawNumber(g, 138, 95, gameData.stats[9] % 1000);

    BaseCanvas.drawSoftKeys(g, okImage, returnImage);
  }

  private void updateBonus() {
        if (BaseCanvas.isKeyPressed(524288)) {
            screenState = 3;
            rectImage = null;
            rectImage = null;
            returnImage = null;
            numImage = null;
            items = null;
            selectedItem = null;
            goldImage = null;
            silverImage = null;
            gameData.posY += 16;
            System.gc();
            return;
        } else {
            if (BaseCanvas.isKeyPressed(2048)) {
                if (animFrame - 5 >= 0) {
                    animFrame -= 5;
                }
            } else if (BaseCanvas.isKeyPressed(4096)) {
                if (animFrame + 5 < itemCount) {
                    animFrame += 5;
                }
            } else if (BaseCanvas.isKeyPressed(16384)) {
                if (animFrame + 1 < itemCount) {
                    animFrame += 1;
                }
            } else if (BaseCanvas.isKeyPressed(8192)) {
                if (animFrame - 1 >= 0) {
                    animFrame -= 1;
                }
            } else if (BaseCanvas.isKeyPressed(262144) || BaseCanvas.isKeyPressed(32768)) {
                selectedItem = items[animFrame];
                if (selectedItem != null) {
                    // A confirmation appears only for a stack with a positive count; otherwise the
                    // confirm key does nothing.
                    if (selectedItem.count > 0) {
                        String message = "确定卖出吗?";
                        showDialog(message, 2, false);
                    }
                }
            }

           int scrollRow;
            if ((scrollRow = animFrame / 5 - 1) < 0) {
                scrollRow = 0;
            } else if (pageCount > 3 && scrollRow + 3 > pageCount) {
                scrollRow = pageCount - 3;
            }

            // The local of the same name holds the result; this assignment stores it into the
            // field.
            this.scrollRow = scrollRow;
            return;
        }
  }


  /**
   * Sets bit number bit of flagBits; the 1L operand lets bits 32 to 63 work, so bit 3 ORs in 8.
   */
  private void setCounter(int bit) {
        flagBits |= 1L << bit;
  }

  /**
   * Clears the same bit that setCounter sets and leaves the other bits as they were.
   */
  private void clearFlag(int bit) {
        flagBits &= ~(1L << bit);
  }

}// CookScreen
