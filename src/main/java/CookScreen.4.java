import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CookScreen extends GameCanvas implements Runnable {
    public static Hero gameData; //人物属性

    private Image angleImage;  //边角图片
    public String[] labels;  //菜单选项
    public String[] itemNames;  //物品名称
    public int exitCounter;  //退出计时器
    //保存对话框标志位
    public boolean dialogOpen; //是否打开
    public boolean canSend;  //是否可以发送
    public boolean isPaused;   //是否暂停


    //对话框按钮
    public int dialogMode = 0;
    public String[] descLines;  //描述
    public int dialogX;  //对话框X坐标
    public int dialogY;  //对话框Y坐标
    public int dialogHeight;  //对话框高度
    public int dialogButton;  //选项按钮

    //英雄部分图片
    public Image bgImage;//背景图
    public Image headImage;  //头像
    public Image cursorImage; //头像框
    public Image wordImage; //文字
    public Image numImage; //数字
    public Image goldImage;//金币
    public Image silverImage; //银币

    //装备界面变量

    public Image bodyImage; //剪影
    public Image rectImage; //边框
    public Image selectImage; // 选中框
    public boolean gridFocus = true;  //上部焦点
    public int detailCursor = 0;  //图标焦点
    public int animFrame = 0; //物品焦点


    public int itemCount; //物品数量
    public int scrollRow;  //当前首行
    public int pageCount; //物品总排数

    //装备图标坐标
    public int[] costTable = {39, 15, 20, 23, 57, 31, 37, 40, 18, 53, 45, 85};

    public Equipment[] bagItems;//背包物品
    public Equipment selected; //选中的物品


    public byte[] attrIndexes = {
            0, 1, 2, 3, 7, 9, 10, 11, 12, 13,
    };
    public byte[] attrValueIndexes = {
            0, 1, 7, 9, 2, 9, 3, 5, 4, 11
    };

    //选择框
    public Image[] dialogImages; //按钮图片
    public Image bgImage2;   //选中按钮图片

    private String message; //消息
    private int boxWidth; //弹框宽度
    private int boxHeight; //弹框高度
    private boolean dialogShown = false; //弹框是否显示

    //确定对话框
    private boolean confirmVisible = false; //弹框是否确定


    private int branchFlag;  //选项

    public boolean confirmAction = false; //确认动作
    //使用物品
    public Item[] items;  //物品栏


    public int columnIndex; //物品索引
    public String itemPrice; //物品价格
    public boolean confirmDrop  = false; //确认丢弃

    private Item selectedItem; //选中物品

    public int animTick;
    public int dialogY2;

    public int scriptIndex = -1;//脚本索引
    private int actionState = 0; //操作状态
    private boolean busy = false; //是否忙

    public int extraCount; //额外次数

//保存进度
    private boolean actionMenuOpen; //保存菜单是否打开
    private boolean isCancelled = false; //是否取消

    public boolean isSent = false; //是否发送消息

    public final void getElapsed() {
        if (!GameCanvas.running)
            return;

        if (super.task == null) {
            int i;
            if ((i = resolveTaskType()) != -1) {
                super.task = new Task(i);
                super.task.play();
            }
        } else {
            super.task.play();
        }
    }

    private static int resolveTaskType() {
        int i = -1;
        if (MapView.mapId == 0) {
            if (NpcSprite.states[0] == 46) {
                i = 2;
            } else {
                i = 0;
            }
        } else if (MapView.mapId > 0 && MapView.mapId < 14 || MapView.mapId == 18) {
            i = 1;
        } else if (MapView.mapId > 13 && MapView.mapId < 32) {
            i = 2;
        }
        return i;
    }

    public final void applyCode() {
        if (super.task != null) {
            super.task.stop();
        }

        super.loading = true;
        this.setScreen(8);
        (new Thread() {
            private final GameCanvas outer = CookScreen.this;

            public final void run() {
                outer.loadAll();

                try {
                    outer.startLoad();
                } catch (Exception e) {
                    GameCanvas.showError(outer, "Load:" + e.toString());
                    e.printStackTrace();
                }

                ((GameCanvas)outer).loaded = true;

            }
        }).start();
    }

    private void clearPending() {
        if (super.saveDone) {
            super.saving = false;
            super.saveDone = false;
            this.exitCounter = 0;
        }

    }

    private void handleInput() {

        if (super.saveDone && this.exitCounter++ > 10) {
            this.exitCounter = 0;
            super.saving = false;
            super.saveDone = false;
        }
        if (super.tickCount++ % 3 == 0) {
            ++super.animStep;
            if (super.animStep == 4) {
                super.animStep = 0;
            }
        }

        if (this.dialogOpen) {
            //按键交互
            if (this.dialogMode == 0) {
                //切换选项
                if (GameCanvas.keyPressed('\u1000') || GameCanvas.keyPressed('\u0800')) {
                    ++this.dialogButton;
                    this.dialogButton %= 2;
                    return;
                }

                //返回
                if (GameCanvas.keyPressed(524288)) {
                    this.dialogOpen = false;
                    this.descLines = null;
                    return;
                }

                if (GameCanvas.keyPressed(262144) || GameCanvas.keyPressed(32768)) {
                    this.dialogMode = 1;
                    //单次保存
                    if (this.dialogButton == 0) {
                        this.descLines = new String[]{"正在发送"};
                    } else {
                        this.descLines = GameCanvas.wrapText("系统将三次发送短信，请连续确认即可开启无限次保存功能，尽情探密神秘玛雅并获1000游戏银币赠送!", 220);
                    }

                    new Thread() {
                        private final CookScreen outer = CookScreen.this;

                        public final synchronized void run() {

                            this.outer.canSend = false;


                            if (this.outer.dialogButton != 0) {
                                while(gameData.statusBytes[1] < 3 && this.outer.isPaused) {
                                    this.outer.canSend = GameMIDlet.instance.settings.sendMessage(11 + gameData.statusBytes[1], true);
                                    if (!this.outer.canSend) {
                                        break;
                                    }

                                    gameData.statusBytes[1] += 1;
                                    GameMIDlet.instance.engine.saveStatus();
                                    System.out.println(gameData.statusBytes[1]);
                                }


                                if (gameData.statusBytes[1] >= 3) {
                                    gameData.statusBytes[0] = 1;
                                }

                                GameMIDlet.instance.engine.saveStatus();
                                if (!this.outer.isPaused && gameData.statusBytes[1] < 3) {
                                    this.outer.canSend = false;
                                }

                            } else {
                                this.outer.canSend = GameMIDlet.instance.settings.sendMessage(10, false);
                            }

                            this.outer.dialogMode = 2;

                        }
                    }.start();
                    isPaused = true;
                    return;
                }
            } else if (this.dialogMode == 1) {
                if (GameCanvas.keyPressed(524288) && this.dialogButton == 1) {
                    isPaused = false;
                    return;
                }
            } else if (this.dialogMode == 2) {
                //保存失败显示此条信息
                if (!this.canSend) {
                    this.dialogMode = 0;
                    this.descLines = GameCanvas.wrapText("保存进度每次1元|开启无限次保存功能4.5元并获赠1000游戏银币", 200);
                } else if (GameCanvas.keyPressed(262144) || GameCanvas.keyPressed(524288)
                        || GameCanvas.keyPressed(32768)) {
                    this.dialogOpen = false;
                    if (this.canSend) {
                        if (this.dialogButton == 0) {
                            super.saving = true;
                            this.repaint();
                            this.serviceRepaints();

                            try {
                                GameMIDlet.instance.engine.saveGame();
                                super.saveDone = true;
                            } catch (Exception e) {
                                super.saveDone = false;
                                e.printStackTrace();
                            }
                        } else {
                            gameData.stats[9] += 1000;
                        }
                    }
                }
            }
        } else {


                    //菜单选项
            if (GameCanvas.keyPressed('\u0800')) {
                --super.menuIndex;
                this.clearPending();
            } else if (GameCanvas.keyPressed('\u1000')) {
                ++super.menuIndex;
                this.clearPending();
            }

            if (super.menuIndex < 0) {
                super.menuIndex = 4;
            } else if (super.menuIndex > 4) {
                super.menuIndex = 0;
            }
            //点击确定
            if (GameCanvas.keyPressed(32768)) {
                switch (super.menuIndex) {
                    case 0:
                        loadImages();
                        return;
                    case 1:
                        loadBag();
                        return;
                    case 2:
                        refreshHero();
                        return;
                    case 3:
                        this.itemNames = this.getTaskLines();
                        super.okImage = GameCanvas.loadImage("/button/ok.png");
                        super.screenState = 12;
                        return;
                    case 4:
                        if (super.saveDone) {
                            super.saving = false;
                            super.saveDone = false;
                            this.exitCounter = 0;
                            return;
                        }

                        if (!super.saving) {
                            if(gameData.statusBytes[0] == 1|| NpcSprite.states[6] < 4){
                                super.saving = true;
                                this.repaint();
                                this.serviceRepaints();

                                try {
                                    GameMIDlet.instance.engine.saveGame();
                                    super.saveDone = true;
                                } catch (Exception e) {
                                    super.saveDone = false;
                                    e.printStackTrace();
                                }
                            }else{
                                this.dialogMode = 0;
                                this.descLines = GameCanvas.wrapText("保存进度每次1元|开启无限次保存功能4.5元并获赠1000游戏币", 200);
                                this.dialogX = 0;
                                this.dialogHeight = this.descLines.length * 20 + 16;
                                this.dialogOpen = true;
                                this.rectImage = GameCanvas.loadImage("/cloth/rect.png");
                                this.bgImage2 = GameCanvas.loadImage("/selectButton.png");
                                super.okImage = GameCanvas.loadImage("/button/ok.png");
                                super.backImage = GameCanvas.loadImage("/button/back.png");
                                this.dialogHeight += super.okImage.getHeight();
                                this.dialogButton = 1;
                                this.dialogY = 320 - this.dialogHeight;
                            }
                            return;

                        }
                }
            } else if (GameCanvas.keyPressed(262144)) {
                super.menuIndex = 0;
                this.clearInput();
                this.setScreen(3);
                this.prepareExit();
                if (super.saveDone) {
                    super.saving = false;
                    super.saveDone = false;
                }
                //点击返回
            } else if (GameCanvas.keyPressed(524288)) {
                this.prepareExit();
                this.applyExit(true);
                if (super.saveDone) {
                    super.saving = false;
                    super.saveDone = false;
                }
            }

        }


    }



    private void loadImages() {
        this.bgImage = GameCanvas.loadImage("/button/state.png");
        this.headImage = GameCanvas.loadImage("/head/00.png");
        this.cursorImage = GameCanvas.loadImage("/hero/headback.png");
        super.okImage = GameCanvas.loadImage("/button/ok.png");
        this.wordImage = GameCanvas.loadImage("/hero/word.png");
        this.numImage = GameCanvas.loadImage("/hero/num.png");
        this.goldImage = GameCanvas.loadImage("/special/gold.png");
        this.silverImage = GameCanvas.loadImage("/special/silver.png");
        this.setScreen(9);
    }


    private void drawEquipment(Graphics g) {
        g.drawImage(super.background, 0, 0, 0);
        g.drawImage(this.bgImage, 120, 15, 3);
        //头像框
        g.drawImage(this.cursorImage, 12, 30, 0);
        //头像
        g.drawImage(this.headImage, 12, 30, 0);
        //等级
        this.drawStatIcon(g, 53, 33, 11);
        this.drawNumber(g, 78, 33, gameData.stats[0]);
        //经验
        this.drawStatIcon(g, 53, 45, 13);
        this.drawStatIcon(g, 72, 45, 12);
        this.drawNumber(g, 97, 45, gameData.stats[8]);
        //升级经验
        this.drawStatIcon(g, 53, 57, 14);
        this.drawStatIcon(g, 72, 57, 12);
        this.drawNumber(g, 97, 57, Hero.expForLevel(gameData.stats[0] + 1));
        //当前值/最大值
        this.drawStatIcon(g, 12, 75, 8);
        int i = 37 + this.drawNumber(g, 37, 75, gameData.stats[1]) * 5 + 2;
        g.setClip(i, 77, 5, 5);
        g.drawImage(this.numImage, i - 50, 77, 0);
        this.drawNumber(g, i + 10, 75, gameData.stats[10]);
        this.drawStatIcon(g, 12, 87, 2);
        this.drawNumber(g, 37, 87, gameData.stats[3]);
        this.drawStatIcon(g, 20, 99, 0);
        this.drawNumber(g, 45, 99, gameData.stats[5]);
        this.drawStatIcon(g, 20, 111, 10);
        this.drawNumber(g, 45, 111, gameData.stats[7]);

        this.drawStatIcon(g, 12, 123, 3);
        this.drawNumber(g, 37, 123, gameData.stats[4]);
        this.drawStatIcon(g, 20, 135, 1);
        this.drawNumber(g, 45, 135, gameData.stats[6]);
        this.drawStatIcon(g, 20, 147, 9);
        this.drawNumber(g, 45, 147, gameData.stats[2]);

        int j = gameData.stats[9] / 1000;
        int k = gameData.stats[9] % 1000;
        g.drawImage(this.goldImage, 20, 159, 0);
        this.drawNumber(g, 45, 159, j);
        g.drawImage(this.silverImage, 70, 159, 0);
        this.drawNumber(g, 95, 159, k);
        GameCanvas.drawButton(g, super.okImage, "");
    }

    private int drawNumber(Graphics g, int x, int y, int value) {
        String numString = String.valueOf(value);
        int len = 0;
        int pos_y = y;
        for(int i = 0; i < numString.length() ; i++){
            int n = numString.charAt(i) - 48;
            int px = x + i * 5;
            g.setClip(px, pos_y + 2, 5, 5);
            g.drawImage(this.numImage, px - 5*n, pos_y + 2, 0);
        }

        g.setClip(0, 0, 240, 320);
        return numString.length();
    }

    private void drawStatIcon(Graphics g, int x, int y, int index) {
        g.setClip(x, y, 21, 9);
        g.drawImage(this.wordImage, x, y - index * 9, 0);
        g.setClip(0, 0, 240, 320);
    }

    private void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(181, 144, 88);
        g.drawRect(x, y, width - 1, height - 1);

        g.setColor(201, 171, 136);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);

        g.setColor(68, 45, 21);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);

        g.setColor(181, 144, 88);
        g.drawRect(x + 3, y + 3, width - 7, height - 7);

        g.setColor(201, 171, 136);
        g.drawRect(x + 4, y + 4, width - 9, height - 9);

        //左上角
        g.drawImage(this.angleImage, x, y, 0);
        //右上角
        g.drawRegion(this.angleImage, 0, 0, this.angleImage.getWidth() , this.angleImage.getHeight(), 5, x + width - 16, y, 0);
        //右下角
        g.drawRegion(this.angleImage, 0, 0, this.angleImage.getWidth(), this.angleImage.getHeight(), 3, x + width - 16, y + height - 16, 0);
        //左下角
        g.drawRegion(this.angleImage, 0, 0, this.angleImage.getWidth(), this.angleImage.getHeight(), 1, x, y + height - 16, 0);
        g.setClip(0, 0, 240, 320);
    }


    private void unloadEquipment() {
        if (GameCanvas.keyPressed(262144)) {
            this.setScreen(4);
            this.bgImage = null;
            this.headImage = null;
            this.cursorImage = null;
            super.okImage = null;
            this.wordImage = null;
            this.numImage = null;
            this.goldImage = null;
            this.silverImage = null;
            System.gc();
        }

    }
//加载背包
    private void loadBag() {
        this.bodyImage = GameCanvas.loadImage("/cloth/body.png");
        this.rectImage = GameCanvas.loadImage("/cloth/rect.png");
        super.backImage = GameCanvas.loadImage("/button/back.png");
        this.wordImage = GameCanvas.loadImage("/hero/word.png");
        this.itemCount = gameData.extraObjects.size() + gameData.countEquipped();
        this.selectImage = GameCanvas.loadImage("/hero/rectselect.png");
        this.numImage = GameCanvas.loadImage("/hero/num.png");
        this.detailCursor = 0;
        this.animFrame = 0;
        this.scrollRow = 0;
        this.pageCount = this.itemCount % 5 == 0 ? this.itemCount / 5 : this.itemCount / 5 + 1;
        if (this.itemCount > 0) {
            this.bagItems = new Equipment[this.itemCount];
            gameData.extraObjects.copyInto(this.bagItems);
        }

        this.gridFocus = true;
        super.screenState = 10;
    }
    //显示背包
    private void drawBag(Graphics g) {
        g.drawImage(super.background, 0, 0, 0);
        g.drawImage(this.bodyImage, 10, 10, 0);
        this.drawFrame(g, 43, 212, 150, 75);
        GameCanvas.drawButton(g, super.frameImage, super.backImage);
        g.setColor(0);
        g.drawString("按0键切换状态栏", 120, 315, 33);

        int i;
        for(i = 0; i < 6; ++i) {
            if (gameData.equipment[i] != null && gameData.equipment[i].icon != null) {
                g.drawImage(gameData.equipment[i].icon, this.costTable[i << 1] + 9, this.costTable[(i << 1) + 1] + 9, 3);
            }
        }

        i = this.scrollRow * 5;

        int j = 0;
//背包格子
        for(; j < 15 && i < this.itemCount; ++i) {
            int n = 118;
            int m = (i / 5 - this.scrollRow) * 21 + n + 100;
            n = i % 5 * 28 + 20 + 32;
            g.drawImage(this.rectImage, n, m, 0);
            if (this.bagItems[i] != null && this.bagItems[i].icon != null) {
                g.drawImage(this.bagItems[i].icon, n + 9, m + 9, 3);
            }

            ++j;
        }

        g.drawImage(this.rectImage, 95, 11, 0);
        if (this.selected != null) {
            g.drawImage(this.selected.icon, 104, 20, 3);
            g.setColor(0, 0, 255);
            g.drawString(Equipment.names[this.selected.nameIndex], 120, 15, 0);
            j = 0;

            for(i = 0; i < this.attrIndexes.length; ++i) {
                if (this.selected.attrs[this.attrIndexes[i]] > 0) {
                    this.drawStatIcon(g, 100, 35 + j * 12, this.attrValueIndexes[i]);
                    if (this.attrIndexes[i] == 2 && this.selected.attrs[6] > 0) {
                        this.drawStatIcon(g, 125, 35 + j * 12, 15);
                        this.drawStatIcon(g, 144, 35 + j * 12, 16);
                    } else {
                        this.drawNumber(g, 125, 35 + j * 12, this.selected.attrs[this.attrIndexes[i]]);
                    }

                    ++j;
                }
            }
        }

        if (this.gridFocus) {
            g.drawImage(this.selectImage, this.costTable[this.detailCursor << 1], this.costTable[(this.detailCursor << 1) + 1], 0);
        } else {
            int m = (this.animFrame / 5 - this.scrollRow) * 21 + 118 + 1 + 100;
            int n = this.animFrame % 5 * 28 + 21 + 32;
            g.drawImage(this.selectImage, n, m,
                    0);
        }
        this.drawFrame(g,0,0,240,320);
    }

    //背包界面按键处理
    private void updateEquipment() {
        if (GameCanvas.keyPressed(524288)) {
            super.screenState = 4;
            this.selected = null;
            super.screenState = 4;
            this.bodyImage = null;
            this.rectImage = null;
            super.backImage = null;
            this.wordImage = null;
            this.selectImage = null;
            this.numImage = null;
            this.bagItems = null;
            System.gc();
            return;
        }

        if (GameCanvas.keyPressed('\u0002')) {
            if (this.gridFocus && this.itemCount > 0) {
                this.gridFocus = false;
                this.animFrame = 0;
            } else {
                this.gridFocus = true;
            }
        }

        if (this.gridFocus) {
            if (GameCanvas.keyPressed('\u0800')) {
                --this.detailCursor;
                if (this.detailCursor < 0) {
                    this.detailCursor = 5;
                }
            } else if (GameCanvas.keyPressed('\u1000')) {
                ++this.detailCursor;
                if (this.detailCursor > 5) {
                    this.detailCursor = 0;
                }
            } else if (GameCanvas.keyPressed('\u8000') || GameCanvas.keyPressed(262144)) {
                if (this.selected != null) {
                    this.showDialog("取下装备吗?", 2, false);
                }
            }

            this.selected = gameData.equipment[this.detailCursor];
        } else {
            if (GameCanvas.keyPressed('\u0800')) {
                if (this.animFrame - 5 >= 0) {
                    this.animFrame -= 5;
                }
            } else if (GameCanvas.keyPressed('\u1000')) {
                if (this.animFrame + 5 < this.itemCount) {
                    this.animFrame += 5;
                }
            } else if (GameCanvas.keyPressed('\u4000')) {
                if (this.animFrame + 1 < this.itemCount) {
                    ++this.animFrame;
                }
            } else if (GameCanvas.keyPressed('\u2000')) {
                if (this.animFrame - 1 >= 0) {
                    --this.animFrame;
                }
            } else if (GameCanvas.keyPressed('\u8000') || GameCanvas.keyPressed(262144)) {
                if (this.selected != null) {
                    this.showDialog("是否装备?", 2, false);
                }
            }

            int i;
            if ((i = this.animFrame / 5 - 1) < 0) {
                i = 0;
            } else if (i > 3 && i + 3 > this.pageCount) {
                i = this.pageCount - 3;
            }

            this.scrollRow = i;
            this.selected = this.bagItems[this.animFrame];
        }
    }


    //飘窗功能
    public final void showDialog(String text, int type, boolean showConfirm) {
        this.confirmVisible = showConfirm;
        this.message = text;
        this.boxHeight = GameCanvas.font.getHeight() + 35;
        if (super.background == null) {
            super.background = GameCanvas.loadImage("/bakall.png");
        }

        int value = 0;
        //单按钮
        if (type == 1) {
            this.dialogImages = new Image[1];
            this.dialogImages[0] = GameCanvas.loadImage("/button/ok.png");
            value = 67;
            //双按钮
        } else if (type == 2) {
            this.dialogImages = new Image[2];
            this.dialogImages[0] = GameCanvas.loadImage("/button/ok.png");
            this.dialogImages[1] = GameCanvas.loadImage("/button/back.png");
            value = 114;
            this.bgImage2 = GameCanvas.loadImage("/button/selectButton.png");
        }

        int num = GameCanvas.font.stringWidth(text) + 20;
        this.boxWidth = num > value ? num : value;
        this.branchFlag = 0;
        this.dialogShown = true;
    }

    private void drawDialog(Graphics graphics) {
        int i = (240 - this.boxWidth >> 1);
        int j = (320 - this.boxHeight >> 1);
        graphics.setClip(i, j, this.boxWidth, this.boxHeight);
        graphics.drawImage(super.background, 0, 0, 0);
        this.drawFrame(graphics, i, j, this.boxWidth, this.boxHeight);
        //文字颜色
        graphics.setColor(16771590);
        graphics.drawString(this.message, 120, j + 8, 17);
        if (this.dialogImages.length == 1) {
            graphics.drawImage(this.dialogImages[0], 120, j + this.boxHeight - 5, 33);
        } else if (this.dialogImages.length == 2) {
            graphics.drawImage(this.dialogImages[0], 83, j + this.boxHeight - 5 - 12, 0);
            graphics.drawImage(this.dialogImages[1], 130, j + this.boxHeight - 5 - 12, 0);
            if (this.branchFlag == 0) {
                graphics.drawImage(this.bgImage2, 89, j + this.boxHeight - 5 - 12, 0);
            } else {
                graphics.drawImage(this.bgImage2, 135, j + this.boxHeight - 5 - 12, 0);
            }
        }

    }

//更新飘窗
    private void updateDialog() {
        if (GameCanvas.keyPressed('\u4000')) {
            --this.branchFlag;
            if (this.branchFlag < 0) {
                this.branchFlag = this.dialogImages.length - 1;
            }
        } else if (GameCanvas.keyPressed('\u2000')) {
            ++this.branchFlag;
            if (this.branchFlag >= this.dialogImages.length) {
                this.branchFlag = 0;
            }
        } else if (GameCanvas.keyPressed('\u8000') || GameCanvas.keyPressed(262144)) {
            if (this.busy) {
                if (this.branchFlag == 1) {
                    this.scriptIndex += this.actionState;
                }

                this.releaseResources();
            } else {
                int i;
                if (this.confirmAction) {
                    this.releaseResources();
                    this.confirmAction = false;
                    if (this.branchFlag == 0) {
                        this.initItemGrid();
                    }
                } else if (this.isSent) {
                    this.releaseResources();
                    this.isSent = false;
                    if (this.branchFlag == 0) {
                        this.initCookScreen();
                    }
                } else if (this.dialogImages.length != 1 && this.branchFlag == 0) {
                    switch(super.screenState) {
                        case 10:
                            if (this.gridFocus) {
                                i = gameData.pickTarget(this.selected);
                                int j = this.firstFreeIndex();
                                if (i == -1 || j == -1) {
                                    this.showDialog("背包已没有空间!", 1, false);
                                    return;
                                }

                                this.bagItems[j] = this.selected;
                                gameData.unequip(this.selected);
                                gameData.extraObjects.addElement(this.selected);
                                this.selected = null;
                                gameData.equipment[this.detailCursor] = null;
                            } else {
                                if (this.selected.attrs[13] <= gameData.stats[0]) {
                                    Equipment e =  gameData.equipment[this.selected.slot];
                                    gameData.unequip(e);
                                    this.bagItems[this.animFrame] = e;
                                    if (e != null) {
                                        gameData.extraObjects.addElement(e);
                                    }

                                    gameData.extraObjects.removeElement(this.selected);
                                    gameData.equipment[this.selected.slot] = this.selected;
                                    gameData.equip(this.selected);
                                } else {
                                    this.showDialog("您的等级不够!", 1, false);
                                    return;
                                }
                                break;
                            }
                            break;
                        case 11:
                            if (!this.confirmDrop) {
                                Food.applyEffect(this.columnIndex);
                                gameData.stones[this.columnIndex]--;
                                this.items[this.animFrame].count--;
                            } else {
                                this.items[this.animFrame].discard();
                                System.out.println("Throws");
                                this.items[this.animFrame].count--;
                            }

                            if (this.items[this.animFrame].kind == 3 || this.items[this.animFrame].count < 0) {
                                this.items[this.animFrame] = null;
                            }

                            this.releaseResources();
                            return;
                        case 20:
                            if (gameData.stats[9] >= Integer.parseInt(this.itemPrice)) {
                                this.applyChange(true);
                            } else {
                                this.showDialog("您的金钱不够!", 1, false);
                                return;
                            }
                            break;
                        case 21:
                            if (this.selectedItem != null) {
                                this.applyChange(false);
                            }
                            break;
                        default:
                            return;
                    }

                    this.releaseResources();
                } else {
                    this.releaseResources();
                }
            }
        }

    }
}
