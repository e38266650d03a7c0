/*
 * Drives a fourteen-entry menu screen. The first seven entries show a wrapped text that can send a
 * numeric action code, and the last seven open a five-column item grid, built from new item
 * objects, whose selected slot can also be sent as a code. handleInput moves screenState between 0
 * (menu), 1 (text), 2 (sending), 3 (result) and 4 (grid), and drawFrame paints whichever state is
 * current. Each send runs on a new thread that sets resultMessage, calls applyActionOf on success
 * and then switches to state 3. getTaskLines turns the set bits of flagBits into wrapped task
 * lines, and updateClosing scrolls a transition before handing off to screen 22.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CookScreen extends GameCanvas implements Runnable {
  /**
   * Shared static Hero: getTaskLines reads kill counters from its visitedFlags, and its pickTarget
   * must return a positive value before a grid item is sent.
   */
  public static Hero gameData;
  private Image spareImage;
  public Image rectImage;
  public Image selectImage;
  /**
   * In state 4 this holds the index of the selected grid slot; the arrow keys keep it within
   * 0..itemCount-1.
   */
  public int animFrame = 0;
  public int itemCount;
  /**
   * First grid row drawn; it changes only when itemCount is above 15, because three rows of five
   * fit on screen.
   */
  public int scrollRow;
  /**
   * Number of five-slot rows, itemCount divided by 5 rounded up; for example, 16 items give 4
   * rows.
   */
  public int pageCount;
  public Item2[] items;
  public String itemName;
  public String[] descLines2;
  /**
   * Refreshed from items[animFrame] at the end of every state-4 input pass, and checked when the
   * confirm key is pressed.
   */
  private Item2 selectedItem;
  public int maxLevel;
  public int minLevel;
  public int cursorX = 0;
  public int dialogY2;
  public int dialogX2;
  /**
   * Bit i set means task text i is listed by getTaskLines.
   */
  public long flagBits;
  public String[] statNames;
  public String resultMessage;
  public boolean confirmPending = false;
  /**
   * Set false in state 1 and true in state 4, so state 3 knows which screen to go back to.
   */
  public boolean confirmed = false;
  /**
   * Code passed to settings.send: 1 to 7 from the text state, or a hundreds block per grid
   * category plus slot + 1.
   */
  private int actionCode = 0;

  private String[] getTaskLines() {
    // The array index of each text is its bit number in flagBits, so the order of entries matters.
    String[] taskTexts = new String[] {
        "?去小镇找向导",
        "?小镇黑市商人处买药",
        "?砍伐并获得3根木材,靠近树木就可以开始砍伐",
        "?采集1朵野菊花,靠近旅行家旁边的花,就可以采集花类.",
        "?采集1个铁矿石，1个铜矿石,靠近五彩的石头,就可以挖矿了",
        "?帮古董商制作烤猪肉",
        "?给古董商女儿制作素菜，去找旅行家夫人。",
        "?收集两份白萝卜、花叶草和玫瑰花，交给旅行家夫人。",
        "?给巫师做烤猪肉",
        "?合成一把'铜柄刀'然后去找头骨巫师,原料是1个铁锭，1个铜块",
        "?制作一边'两孔的铜柄刀'交给头骨巫师.",
        "?将金灵镶嵌到铜柄刀上",
        "?去森林的西北交调查",
        "?去小镇购买专用蛇药",
        "?先到土著村庄找猎人问路,寻找古董商",
        "?收集黑猪皮，车前草，野山菇给酋长",
        "?收集5块高级猪肉,带给土著猎人",
        "?带光环的野兽身上可以找到宝石,地灵和金灵可能出现在猪王身上.",
        "?寻找失踪的小孩",
        "?需要200银币到小镇商人处购买'清心片'",
        "?搜索遗址,并找到石柱上的机关",
        "?寻找打开的入口",
        "?到酋长处寻求帮助",
        "?杀死5个水灵，10个雨怪，2个洪怪,然后去找酋长",
        "?找到传送点,传送到小镇,去找商人",
        "?返回土著村庄找酋长",
        "?到土著村庄西北方的烈焰森林，杀死10只犀角怪，然后去找酋长",
        "?帮酋长找30根木材.10个铁锭和5个铜锭",
        "?询问头骨巫师,洪水的事情",
        "?找到另一处机关,开启地宫",
        "?找到地宫的真正入口",
        "?会营地与大家汇合",
        "?去土著村庄找酋长",
        "?寻找失踪的古董商",
        "?进入地宫寻找古董商",
        "?去地宫正门找旅行家",
        "?返回营地找古董商的女儿",
        "?找旅行家询问古董商的事情",
        "?再去地宫调查",
        "?去小镇调查,并杀死三个带光环的僵尸头领",
        "?杀死三个光环的僵尸头领",
        "?回营地找艾米莉",
        "?去森林西北的土著村长找人帮忙",
        "?去营地找旅行家夫人想办法",
        "在背包中找到头骨并点击,进头骨世界找巫师问路(到森林的隐蔽处才能进入).",
        "?返回营地.",
        "?去土著村落找线索.",
        "?找旅行家问问",
        "?打蛇皮10张和5块极品蛇肉",
        "?去找古董商了解情况",
        "?到烈焰森林杀死犀牛角兽王",
        "?到营地北方的森林寻找线索"
            };
    Vector lineList = new Vector();

    for(int index = 0; index < taskTexts.length; ++index) {
      // Shifting 1L rather than 1 keeps bits above 31 distinct, because an int shift count wraps
      // at 32.
      long mask = 1L << index;
      if((this.flagBits & mask) != 0L) {
        String text = taskTexts[index];
        // Tasks 23, 26 and 39 show progress counts from visitedFlags; task 39's count is appended
        // only while it is 3 or less.
        if(index == 23) {
          text = new StringBuffer().append(text).append("(已杀死").append(gameData.visitedFlags[27]).append("只水灵,").append(gameData.visitedFlags[28]).append("只雨怪,").append(gameData.visitedFlags[29]).append("只洪怪)").toString();
        } else if(index == 26) {
          text = new StringBuffer().append(text).append("(已杀死").append(gameData.visitedFlags[36]).append("只犀角怪)").toString();
        } else if(index == 39 && gameData.visitedFlags[59] <= 3) {
          text = new StringBuffer().append(text).append("(已杀死").append(gameData.visitedFlags[59]).append("只僵尸头领)").toString();
        }

        // Each task is wrapped at 220 px and may take several lines; lines are appended in task
        // order.
        String[] wrapped = GameCanvas.wrapText(text, 220);

        for(int j = 0; j < wrapped.length; ++j) {
          lineList.addElement(wrapped[j]);
        }
      }
    }

    String[] result;
    // A single placeholder line is returned when no bit is set, so the caller always gets at least
    // one line.
    if(lineList.size() == 0) {
      result = new String[] { "没有任务" };
    } else {
      result = new String[lineList.size()];
      lineList.copyInto(result);
    }

    return result;
  }

  private void drawConfirm(Graphics sg) {
    sg.setColor(16771590);
    sg.drawRect(20, 15, 200, 164);
    sg.setClip(20, 15, 201, 145);
    sg.setGrayScale(255);

    // Lines sit 25 px apart, starting at transitionPos/2 - 5, so each 4-step drop in transitionPos
    // moves the text up 2 px; at 320 the first line is at y 155. The clip keeps the text inside
    // the box.
    for(int i = 0; i < this.lines.length; ++i) {
      sg.drawString(this.lines[i], 28, this.transitionPos / 2 + i * 25 - 5, 0);
    }

    // The clip is reset to the full 240x320 screen so the skip hint below the box is not cut off.
    sg.setClip(0, 0, 240, 320);
    sg.setColor(16771590);
    sg.drawString("按任意键跳过", 120, 175, 65);
  }

  private void updateClosing() {
    this.transitionPos -= 4;
    // Ends once exitCode is nonzero or transitionPos falls below transitionEnd; it returns to the
    // menu state and restores 320 for the next run.
    if(exitCode != 0 || this.transitionPos < this.transitionEnd) {
      this.screenState = 0;
      this.nextScreen = 22;
      this.confirmPending = false;
      this.transitionPos = 320;
    }

  }

  private void drawFrame(Graphics sg) {
    sg.setGrayScale(255);
    if(this.screenState == 0) {
      sg.drawString("道具列表", 120, 30, 65);
      sg.drawString("查看", 5, 320 - font.getHeight() - 5, 0);
      sg.drawString("主菜单", 235 - font.stringWidth("主菜单"), 320 - font.getHeight() - 5, 0);

      // Entries form two columns of seven: i / 7 picks the column and i % 7 the row, so entry 9
      // lands at (135, 160). The selected entry is drawn in colour 255, the others in white.
      for(int i = 0; i < this.categoryNames.length; ++i) {
        if(this.selectedIndex == i) {
          sg.setColor(255);
        } else {
          sg.setColor(16777215);
        }

        sg.drawString(this.categoryNames[i], 15 + i / 7 * 120, i % 7 * 20 + 120, 0);
      }
    } else if(this.screenState == 1) {
      sg.drawString(this.categoryNames[this.selectedIndex], 120, 15, 65);

      for(int i = 0; i < this.statNames.length; ++i) {
        sg.drawString(this.statNames[i], 10, 30 + i * 20, 0);
      }

      sg.drawString("确定", 5, 320 - font.getHeight() - 5, 0);
      sg.drawString("返回", 235 - font.stringWidth("返回"), 320 - font.getHeight() - 5, 0);
    } else if(this.screenState == 2) {
      sg.drawString("正在发送", 120, 160, 65);
    } else if(this.screenState == 3) {
      sg.drawString(this.resultMessage, 120, 160, 65);
      sg.drawString("确定", 5, 320 - font.getHeight() - 5, 0);
    } else if(this.screenState == 4) {
      sg.drawImage(this.backgroundImage, 0, 0, 0);
      drawPanel(sg, 0, 0, 240, 320);
      drawPanel(sg, 43, 212, 150, 75);
      sg.drawImage(this.rectImage, 20, 20, 0);
      // Drawing starts at the first slot of scrollRow.
      int index = this.scrollRow * 5;

      // at most three rows of five slots are visible
      for(int count = 0; count < 15 && index < this.itemCount; ++index, ++count) {
        // Each row below scrollRow is 21 px down from y 218 and each column 28 px right from x 52;
        // slot 7 with scrollRow 0 goes to (108, 239).
        int slotY = (index / 5 - this.scrollRow) * 21 + 118 + 100;
        int slotX = index % 5 * 28 + 20 + 32;
        sg.drawImage(this.rectImage, slotX, slotY, 0);
        if(this.items[index] != null) {
          this.drawItem(sg, this.items[index], slotX, slotY, false);
        }
      }

      // The highlight is drawn one pixel inside its slot; slot 7 gives (109, 240).
      int selY = (this.animFrame / 5 - this.scrollRow) * 21 + 118 + 101;
      int selX = this.animFrame % 5 * 28 + 21 + 32;
      sg.drawImage(this.selectImage, selX, selY, 0);
      // The selected item is also drawn large at (20, 20), with its name and description lines
      // below it.
      if(this.items[this.animFrame] != null) {
        this.drawItem(sg, this.items[this.animFrame], 20, 20, true);
        this.updateItemInfo();
        sg.setColor(0, 0, 255);
        sg.drawString(new StringBuffer().append("名称:").append(this.itemName).toString(), 20, 40, 0);
        if(this.descLines2 != null) {
          for(int i = 0; i < this.descLines2.length; ++i) {
            sg.drawString(this.descLines2[i], 20, 45 + i * 20 + 10, 0);
          }
        }
      }

      drawButtonFrame(sg, this.okImage, (Image)null);
    }

  }

  private void handleInput() {
    int i;
    if(this.screenState == 0) {
      // Keys 2048 and 4096 step through all fourteen entries with wraparound; 8192 and 16384 jump
      // between columns by 7 without wrapping.
      if(isKeyPressed(2048)) {
        --this.selectedIndex;
        if(this.selectedIndex < 0) {
          this.selectedIndex = 13;
        }
      } else if(isKeyPressed(4096)) {
        ++this.selectedIndex;
        if(this.selectedIndex > 13) {
          this.selectedIndex = 0;
        }
      } else if(isKeyPressed(8192)) {
        if(this.selectedIndex >= 7) {
          this.selectedIndex -= 7;
        }
      } else if(isKeyPressed(16384)) {
        if(this.selectedIndex < 7) {
          this.selectedIndex += 7;
        }
      } else if(isKeyPressed(524288)) {
        // Going back drops the images and items and runs System.gc; the images are reloaded only
        // when a grid is opened again.
        this.resetState(true);
        this.selectedIndex = 0;
        this.backgroundImage = null;
        this.rectImage = null;
        this.selectImage = null;
        this.menuImage = null;
        System.gc();
        this.items = null;
        this.selectedIndex = 0;
      } else if(isKeyPressed(32768) || isKeyPressed(262144)) {
        // Entries 0 to 6 show their tip text wrapped at 150 px in state 1.
        if(this.selectedIndex < 7) {
          this.statNames = GameCanvas.wrapText(this.tipDescriptions[this.selectedIndex], 150);
          this.screenState = 1;
        } else {
          // Images are loaded only when null, so reopening a grid reuses them.
          if(this.backgroundImage == null) {
            this.backgroundImage = GameCanvas.loadImage("/bakall.png");
          }

          if(this.rectImage == null) {
            this.rectImage = GameCanvas.loadImage("/cloth/rect.png");
          }

          if(this.selectImage == null) {
            this.selectImage = GameCanvas.loadImage("/hero/rectselect.png");
          }

          if(super.okImage == null) {
            super.okImage = GameCanvas.loadImage("/button/ok.png");
          }

          // Each category fills its grid with new objects: 8 uses CraftItem ids 16..21, 12 uses
          // Food ids 63..69 and 13 uses Food ids 0..61.
          if(this.selectedIndex == 7) {
            this.itemCount = 16;
            this.items = new Item2[this.itemCount];

            for(i = 0; i < this.itemCount; ++i) {
              this.items[i] = new CraftItem(i, 0, true);
            }
          } else if(this.selectedIndex == 8) {
            this.itemCount = 6;
            this.items = new Item2[this.itemCount];

            for(i = 0; i < this.itemCount; ++i) {
              this.items[i] = new CraftItem(i + 16, 0, true);
            }
          } else if(this.selectedIndex == 9) {
            this.itemCount = Equipment.equipKinds;
            this.items = new Item2[this.itemCount];

            for(i = 0; i < this.itemCount; ++i) {
              this.items[i] = new Equipment(i, true);
            }
          } else if(this.selectedIndex == 10) {
            this.itemCount = 4;
            this.items = new Item2[this.itemCount];

            for(i = 0; i < this.itemCount; ++i) {
              this.items[i] = new Item(i + 5, 0, true);
            }
          } else if(this.selectedIndex == 11) {
            this.itemCount = ItemStack.stackKinds;
            this.items = new Item2[this.itemCount];

            for(i = 0; i < this.itemCount; ++i) {
              this.items[i] = new ItemStack(i, 0, true);
            }
          } else if(this.selectedIndex == 12) {
            this.itemCount = 7;
            this.items = new Item2[this.itemCount];

            for(i = 0; i < this.itemCount; ++i) {
              this.items[i] = new Food(i + 63, 0, true);
            }
          } else if(this.selectedIndex == 13) {
            this.itemCount = 62;
            this.items = new Item2[this.itemCount];

            for(i = 0; i < this.itemCount; ++i) {
              this.items[i] = new Food(i, 0, true);
            }
          }

          // Cursor and scroll are reset because the new grid may be shorter than the previous one.
          this.animFrame = 0;
          this.scrollRow = 0;
          this.pageCount = this.itemCount % 5 == 0?this.itemCount / 5:this.itemCount / 5 + 1;
          this.screenState = 4;
        }
      }
    } else if(this.screenState == 1) {
      // Cleared so that state 3 returns to the menu. Confirming sends selectedIndex + 1 on a
      // background thread while state 2 is shown.
      this.confirmed = false;
      if(!isKeyPressed(262144) && !isKeyPressed(32768)) {
        if(isKeyPressed(524288)) {
          this.screenState = 0;
        }
      } else {
        this.screenState = 2;
        this.actionCode = this.selectedIndex + 1;
        (new Thread() {
          private final CookScreen outer;

          {
            this.outer = CookScreen.this;
          }

          public final synchronized void run() {
            // Offline mode counts as success without calling send. Success runs applyActionOf,
            // failure sets cursorX to 1, and both end in state 3.
            boolean sent = CookScreen.offline?true:GameMIDlet.instance.settings.send(this.outer.actionCode, true);
            if(sent) {
              this.outer.resultMessage = "发送成功";
              CookScreen.applyActionOf(this.outer);
            } else {
              this.outer.resultMessage = "发送失败";
              this.outer.cursorX = 1;
            }

            this.outer.screenState = 3;
          }
        }).start();
      }
    } else if(this.screenState == 3) {
      if(!isKeyPressed(262144) && !isKeyPressed(32768)) {
        return;
      }

      // Returns to the grid if the result came from there, otherwise to the menu.
      if(!this.confirmed) {
        this.screenState = 0;
      } else {
        this.screenState = 4;
      }
    } else if(this.screenState == 4) {
      // Keys 2048 and 4096 move a whole row (±5) and 8192 and 16384 move one slot (±1), without
      // wrapping; +1 from the end of a row goes to the start of the next row.
      this.confirmed = true;
      if(isKeyPressed(2048)) {
        if(this.animFrame - 5 >= 0) {
          this.animFrame -= 5;
        }
      } else if(isKeyPressed(4096)) {
        if(this.animFrame + 5 < this.itemCount) {
          this.animFrame += 5;
        }
      } else if(isKeyPressed(16384)) {
        if(this.animFrame + 1 < this.itemCount) {
          ++this.animFrame;
        }
      } else if(isKeyPressed(8192)) {
        if(this.animFrame - 1 >= 0) {
          --this.animFrame;
        }
      } else if(isKeyPressed(262144) || isKeyPressed(32768)) {
        // Sending needs a selected item and a positive pickTarget result; otherwise a full-bag
        // dialog is shown.
        if(this.selectedItem != null && gameData.pickTarget(this.selectedItem) > 0) {
          if(this.selectedItem != null) {
            // Code = (selectedIndex - 6) * 100 + slot + 1; for example, category 9 slot 3 gives
            // 304.
            switch(this.selectedIndex) {
            case 7:
              this.actionCode = 100 + this.animFrame + 1;
              break;
            case 8:
              this.actionCode = 200 + this.animFrame + 1;
              break;
            case 9:
              this.actionCode = 300 + this.animFrame + 1;
              break;
            case 10:
              this.actionCode = 400 + this.animFrame + 1;
              break;
            case 11:
              this.actionCode = 500 + this.animFrame + 1;
              break;
            case 12:
              this.actionCode = 600 + this.animFrame + 1;
              break;
            case 13:
              this.actionCode = 700 + this.animFrame + 1;
            }

            this.screenState = 2;
            (new Thread() {
              private final CookScreen outer;

              {
                this.outer = CookScreen.this;
              }

              public final synchronized void run() {
                boolean sent = CookScreen.offline?true:GameMIDlet.instance.settings.send(this.outer.actionCode, true);
                if(sent) {
                  this.outer.resultMessage = "发送成功";
                  CookScreen.applyActionOf(this.outer);
                } else {
                  this.outer.resultMessage = "发送失败";
                  this.outer.cursorX = 1;
                }

                this.outer.screenState = 3;
              }
            }).start();
          }
        } else {
          this.showDialog("背包已满!", 1, false);
        }
      } else if(isKeyPressed(524288)) {
        this.screenState = 0;
      }

      // Updated after the key handling, so the next confirm press uses the cursor position shown
      // on screen.
      this.selectedItem = this.items[this.animFrame];
      // Keeps the selected row in the middle of the three visible rows, clamped to 0..pageCount-3.
      // With 62 items pageCount is 13: slot 40 gives scrollRow 7, and slot 61 gives 11, which is
      // clamped to 10.
      if(this.itemCount > 15) {
        i = this.animFrame / 5 - 1;
        if(i < 0) {
          i = 0;
        } else if(i + 3 > this.pageCount) {
          i = this.pageCount - 3;
        }

        this.scrollRow = i;
      }
    }

  }
}
