/*
 * Models one map monster built from a template number 0 to 59. The constructor derives level,
 * speed, sight range and combat stats from that number. The per-frame update runs a small state
 * machine held in blocked: 0 roam or flee, 3 wait for a path, 4 walk a path, 6 attack, 2 dying.
 * tick applies magic damage and boss teleports. Chasing goes through requestPath, which queues the
 * monster with the screen's pathFinder; startFollowPath then switches to walking, and computePath
 * turns each packed waypoint into per-update steps. draw renders the sheet frame chosen by
 * template, direction and stepCount, lands attack damage when turnFlag is set and removes finished
 * corpses, while takeDamage handles defence, death, experience and dropLoot; sprite sheets, magic
 * and hurt images are static and shared by every monster.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Entity {


	public int	level;		// 等级
	public int	expReward;	// 提供经验
	public int	maxHp;		// 最大HP
	
	/**
	 * Remaining ticks of the magic effect; tick decrements it after each hit and ends the effect
	 * once it drops below 0 while the monster still lives, so a value of 3 gives four hits.
	 */
	public int magicTimer = 0;
	/**
	 * Damage passed to takeDamage on every tick while magicActive; defence and hardMode apply to
	 * it like any other hit.
	 */
	public int magicParam;
	
	/**
	 * Counts ticks in the attack state for a kind 3 monster's teleport; update resets it to 0
	 * whenever the monster is in state 0.
	 */
	public int idleTimer;
	/**
	 * Counts updates in contact with the player; every 16th one sets turnFlag, the frame on which
	 * draw strikes.
	 */
	public int directionChanges;
	/**
	 * Manhattan tile distance, written only when the monster is on the side the player faces;
	 * compared with other monsters' values to choose nearestTarget.
	 */
	public int distanceToPlayer;
	/**
	 * Slows walking animation: stepCount advances on every third update whose move succeeded.
	 */
	public int animTick;
	
	/**
	 * effectFrame indexes the four hurt images; update advances it after effectTimer passes 5 and
	 * clears hurtFlash once it passes 3.
	 */
	private int effectTimer;
	private int effectFrame;
	
	/**
	 * Tile positions of this monster and of the player, captured by requestPath at the moment a
	 * path is requested.
	 */
	public int tileX;
	public int tileY;
	
	public int targetX;	// 目标格子坐标X
	public int targetY;	// 目标格子坐标Y
	
	public int pathFlag = 0;	// 寻路状态: 1=已请求
	public int[] waypoints;	// 路径点数组 (打包格式: (y<<16)|x)
	/**
	 * Index into waypoints of the next leg computePath builds; startFollowPath sets it to 1 and
	 * computePath stops advancing it at the last entry.
	 */
	public int waypointIndex;	// 当前路径点索引
	
	public int	kind		= 0;				// 种类
	public int	speedShift;							// 每格步数的移位量
	/**
	 * steps holds one direction code per update (0 up, 1 down, 2 left, 3 right); stepIndex is the
	 * next one to apply, and stepIndex equal to steps.length means the leg is finished.
	 */
	public int	stepIndex;						// 当前步数
	public int	frameCount;						// 动画帧数
	public int[] steps;							// 怪物移动路径
	/**
	 * One sheet per group of five templates, indexed by cellId/5; loaded lazily by the constructor
	 * and shared by all monsters.
	 */
	public static Image[] sheetImages = new Image[12]; // 怪物图片

	public boolean animating;					// 上一帧是否移动成功
	/**
	 * Four magic-circle frames loaded on the first startMagic; draw indexes them with stepCount.
	 */
	public static Image[] magicImages = new Image[4];
	/**
	 * Drawn before the sprite of every template with cellId%5==4, the last of each group of five,
	 * so it sits beneath that monster.
	 */
	public static Image bossIcon = BaseScreen.loadImage("/bugbear/boss.png");
	/**
	 * Single corpse frame used for templates 15 to 19.
	 */
	public static Image snakeImage = BaseScreen.loadImage("/bugbear/snake.png");
	public  static String[]	monsterNames = {
		"草鸡","山林野鸡","凤尾山鸡","鹰嘴凤","火鸟","野猪","黑鬃野猪","短毛灵猪","獠牙野猪","猪王","狼","土狼","利爪狼",
		"守护母狼","饿狼首领","蛇","毒蛇","剧毒青蛇","眼镜蛇","眼睛王蛇","鬼火","诅咒鬼火","恶灵","守陵魂魄",
		"巫师之火","水元素","浪花灵","水灵","雨怪","洪怪","机关人","机器人","蒸汽玩偶","守护机器","机器首领","独角兽","犀角怪","强壮独角兽","强壮犀角兽", "犀牛角兽王",
		"精灵","高级精灵","地精灵","圣灵","王者之灵","树精","树灵","树怪","树仙","森林之神", "尸虫", "鬼虫", "蜕变尸虫", "食尸虫", "千年尸虫","僵尸","行尸","浮尸","腐尸","行尸走肉" };
	/**
	 * kind per template, read by update and tick: 0 flees the player, 1 wanders and chases only
	 * while hurtFlash is set, 2 chases, 3 chases and also teleports while attacking.
	 */
	public  static int[] groupIndex = {
		0,0,1,1,3,1,1,2,2,3,2,2,2,2,3,2,2,2,2,3,1,1,2,2,3,1,1,2,2,3,2,2,2,2,3,
		2,2,2,2,3,2,2,2,2,3,2,2,2,2,3,2,2,2,2,3,2,2,2,2,3
	};		// 分组标识
	/**
	 * Walk frame count per sheet; update wraps stepCount at this value.
	 */
	public  static int[] groupFrames = {2,2,2,2,4,3,3,3,3,2,2,2};	// i组怪物animation frames
	public int attackPower;		// 攻击力
	public int defense;		// 防御力
	public int hp;			// HP
	/**
	 * State codes used by update and draw: 0 roam, flee or look for the player, 3 waiting for a
	 * path, 4 walking path steps, 6 in contact and attacking, 2 dying; states 0, 3, 4 and 6 draw
	 * living frames.
	 */
	public int blocked = 0;	// AI状态
	/**
	 * Also selects the death frame, counted from 0 once takeDamage kills, and the magic frame
	 * while magicActive.
	 */
	public int stepCount;	// 动画帧
	public int spriteIndex;	// 移动计数
	/**
	 * Gap passed to isPlayerInRange to notice the player; 30 to 60 by template.
	 */
	public int detectRange;		// 侦查范围
	public boolean magicActive = false; // 是否魔法状态
	public boolean showHpBar = false;		// whether to show HP bar
	/**
	 * Once set, chasing monsters keep requesting paths even with the player out of detectRange,
	 * unless ultimateReady.
	 */
	public boolean aggro;		// 仇恨玩家,跑步追打玩家
	public boolean hurtFlash;		// whether to play hurt effect
	private static Image[] effectImages = new Image[4];
	
	/**
	 * Pairs of (coins, equipment parameter) for templates 20 to 59, read at index (cellId-20)*2
	 * and the entry after it; filled in the static block.
	 */
	public static short[] rewardTable;
	
	// Enemy constructor: parses template ID (0-59) to initialize level params
	public Enemy(int cellId, int col, int row) {
		attackLock = 2;
		
		this.cellId		= cellId;
		// Only the first monster of a group loads the shared sheet; later ones reuse it.
		if(sheetImages[cellId/5]==null){
			sheetImages[cellId/5] = BaseScreen.loadImage("/bugbear/"+(cellId/5)+".png");
		}
		// level runs 1 to 60; the tier picked below by cellId/10 sets experience per level and
		// movement speed.
		level = this.cellId+1;
		kind			 = groupIndex[cellId];	// 自定义种类
		if(this.cellId<10){
			expReward 	= level*15;
			stepSize		= 1;
			// stepSize<<speedShift is how far one tile's run of path steps moves: 16 pixels (one
			// tile) in every tier.
			speedShift	=4;
		}else if(this.cellId>=10&&this.cellId<20){
			// Example: cellId 14 gives level 15 and expReward 15*20 = 300.
			expReward 	= level*20;
			stepSize		= 2;
			speedShift	=3;
		}else if(this.cellId>=20&&this.cellId<30){
			expReward 	= level*30;
			stepSize		= 2;
			speedShift	=3;
		}else if(this.cellId>=30&&this.cellId<40){
			expReward 	= level*40;
			stepSize		= 4;
			speedShift	=2;
		}else if(this.cellId>=40&&this.cellId<50){
			expReward 	= level*50;
			stepSize		= 4;
			speedShift	=2;
		}else{
			expReward 	= level*60;
			stepSize		= 4;
			speedShift	=2;
		}
		
		if(this.cellId>=0&&this.cellId<5){
			detectRange  = 30;
		}else if(this.cellId>=5&&this.cellId<15||this.cellId>=20&&this.cellId<25){
			detectRange  = 40;
		}else if(this.cellId>=15&&this.cellId<20||this.cellId>=25&&this.cellId<40){
			detectRange  = 50;
		}else if(this.cellId>=40&&this.cellId<60){
			detectRange  = 60;
		}
		// Templates 0 and 1 deal no damage and have no defence; from template 2 stats grow
		// linearly with level, and cellId%5==4 adds a boss bonus.
		if(this.cellId==0){
			attackPower    =0;
			hp        =5;
			defense      =0;
		}else if(this.cellId==1){	
			attackPower    =0;
			defense      =0;
			hp        =8;
		}else if(this.cellId>1&&this.cellId<10){
			attackPower    =5+level*2;
			defense      =2+level*2;
			hp        =10+level*5;
			if(this.cellId%5==4){	// boss
				attackPower+=5;
				defense+=3;
			}
		}else if(this.cellId>=10&&this.cellId<20){	
			
			// Example: cellId 14 (level 15) gets attackPower 25+30+5 = 60, defense 20+30 = 50 and
			// hp 50+150 = 200.
			attackPower    =25+level*2;
			defense      =20+level*2;
			hp        =50+level*10;
			if(this.cellId%5==4){	// boss
				attackPower+=5;
			}
		}else if(this.cellId>=20&&this.cellId<30){
			attackPower    =45+level*3;
			defense      =50+level*3;
			hp        =200+level*15;
			if(this.cellId%5==4){	// boss
				attackPower+=6;
			}
		}else if(this.cellId>=30&&this.cellId<40){
			attackPower    =75+level*3;
			defense      =70+level*4;
			hp        =350+level*15;
			if(this.cellId%5==4){	// boss
				attackPower+=6;
				hp+=50;
			}
		}else if(this.cellId>=40&&this.cellId<50){
			attackPower    =105+level*5;
			defense      =120+level*5;
			hp        =500+level*20;
			if(this.cellId%5==4){	// boss
				attackPower+=8;
				defense+=5;
			}
		}else if(this.cellId>=50&&this.cellId<55){
			attackPower    =150+level*8;
			defense      =200+level*2;
			hp        =700+level*20;
			if(this.cellId%5==4){	// boss
				attackPower+=10;
				defense+=10;
				hp+=50;
			}
		}else if(this.cellId>=55&&this.cellId<60){
			attackPower    =200+level*12;
			defense      =300+level*8;
			hp        =800+level*20;
			if(this.cellId%5==4){	// boss
				attackPower+=20;
				defense+=20;
				hp+=999;
			}
		}
		kind		 = groupIndex[this.cellId];	// 自定义种类
		// Tiles are 16 pixels. posY is the sprite's bottom edge, so the monster stands on the
		// lower edge of the row, raised by stepSize pixels.
		posX			 = col<<4;
		posY			 = (row+1)<<4;
		posY			-= stepSize;				// 下沉speed像素
		// height starts as the whole sheet's height; draw narrows width per frame and some frames
		// also change height.
		height			 = sheetImages[cellId/5].getHeight();
		direction		 = BaseScreen.randomInt(0, 3);
		frameCount	 = groupFrames[cellId/5];
		// maxHp keeps the final hp including boss bonuses, as the full length of the HP bar.
		maxHp = hp;
	}
	
	/**
	 * Draws at screen position using the width and height left by the previous frame for culling,
	 * then overlays the magic circle, HP bar and hurt effect.
	 */
	public final void draw(Graphics g) {
	
		// The screen is 128x160. Because posY is the bottom edge, the top is posY-height. A
		// dying monster that is off screen is removed here without playing its remaining death
		// frames.
		int x0 = posX-Camera.cameraX;	// 屏幕坐标
		int y0 = posY-height-Camera.cameraY;
		if(x0>128||y0>160||x0+width<0||y0+height<0){
			if(blocked==2){

				removeFromGame();
			}
			return;
		}
		g.setClip(0, 0, 128, 160);
		if(blocked!=2){
			if(cellId%5==4){// boss
				int tmpX = x0+(width>>1)-14;
				int tmpY = y0+height+2-11;
				g.drawImage(bossIcon,tmpX,tmpY,0);
			}
		}
		
		// Each living frame is picked by a clip rectangle over the sheet, with the image shifted
		// left by that frame's offset so the frame lands at x0.
		if(blocked == 0||blocked == 3 || blocked==4||blocked == 6) {
			// On the update where turnFlag is set the sprite lunges 2 pixels toward its facing and
			// the player takes attackPower; this happens only when draw runs past the culling
			// return above.
			if(blocked == 6&&turnFlag){
				switch (direction) {
				case 0:
					y0-=2;
					break;
				case 1:
					y0+=2;
					break;
				case 2:
					x0-=2;
					break;
				case 3:
					x0+=2;
					break;
				}
				CraftScreen.gameState.applyDamage(attackPower);
			}

			// Templates 20-34 and 40-49 use the same frames in every direction; all other living
			// templates go through drawFrame.
			if(cellId>=20&&cellId<=24){
				 if(stepCount == 0) {
					g.setClip(x0, y0, 18, 20);
					g.drawImage(sheetImages[4], x0, y0, 0); width = 18; height=20;
				} else if(stepCount == 1) {
					g.setClip(x0, y0, 16, 20);
					g.drawImage(sheetImages[4],x0-18, y0, 0); width = 16;
				}else if(stepCount == 2) {
					g.setClip(x0, y0, 16, 20);
					g.drawImage(sheetImages[4],x0-33, y0, 0); width = 16;
				}else if(stepCount == 3) {
					g.setClip(x0, y0, 16, 20);
					g.drawImage(sheetImages[4],x0-49, y0, 0); width = 16;
				}
			}else if(cellId>=25&&cellId<=29){
				 if(stepCount == 0) {
					g.setClip(x0, y0, 20, 21);
					g.drawImage(sheetImages[5], x0, y0, 0); width = 20;
				} else if(stepCount == 1) {
					g.setClip(x0, y0, 19, 21);
					g.drawImage(sheetImages[5],x0-20, y0, 0); width = 19;
				}else if(stepCount == 2) {
					g.setClip(x0, y0, 20, 21);
					g.drawImage(sheetImages[5],x0-39, y0, 0); width = 20;
				}
			}else if(cellId>=30&&cellId<=34){
				g.setClip(x0, y0, 16, 19);
				g.drawImage(sheetImages[6], x0-(stepCount<<4),y0, 0); width = 16;
			}else if(cellId>=40&&cellId<=44){
				 if(stepCount == 0) {
					g.setClip(x0, y0, 35, 19);
					g.drawImage(sheetImages[8], x0, y0, 0); width = 35;
				} else if(stepCount == 1) {
					g.setClip(x0, y0, 39, 19);
					g.drawImage(sheetImages[8],x0-35, y0, 0); width = 39;
				}else if(stepCount == 2) {
					g.setClip(x0, y0, 40, 19);
					g.drawImage(sheetImages[8],x0-74, y0, 0); width = 40;
				}
			}else if(cellId>=45&&cellId<=49){
				 if(stepCount == 0) {
					g.setClip(x0, y0, 31, 41);
					g.drawImage(sheetImages[9], x0, y0, 0); width = 31;
				} else if(stepCount == 1) {
					g.setClip(x0, y0, 29, 41);
					g.drawImage(sheetImages[9],x0-31, y0, 0); width = 29;
				}
			}
			else {
				// A RuntimeException from drawFrame is caught, so only this monster goes undrawn
				// this frame.
				try {
					drawFrame(g, x0, y0);
				} catch(RuntimeException ex) {
				}
			}
		} else if(blocked == 2) {
			// Death frames follow stepCount from 0; groups with several frames call removeFromGame
			// on or after their last one, while single-frame groups stay on screen and are removed
			// by the culling branch above once off screen.
			if(cellId<5) {
				g.setClip(x0, y0,17,16);
				g.drawImage(sheetImages[0],x0-73, y0, 0); width = 17;
			}else if(cellId<10) {
				g.setClip(x0, y0,32,35);
				g.drawImage(sheetImages[1],x0-64*2, y0, 0); width = 32;
			}else if(cellId<15) {
				g.setClip(x0, y0,35,28);
				g.drawImage(sheetImages[2],x0-57*2, y0, 0); width = 35;
			}else if(cellId<20) {
				g.setClip(x0, y0,14,10);
				g.drawImage(snakeImage,x0, y0, 0); width = 14;
			}else if(cellId<25) {
				if(stepCount == 0) {
					 g.setClip(x0,y0,11,20);
					 g.drawImage(sheetImages[4],x0-65,y0,0); width = 11;
				}else if(stepCount == 1) {
					 g.setClip(x0,y0,7,20);
					 g.drawImage(sheetImages[4],x0-38*2,y0,0); width = 7;	
				}else if(stepCount == 2) {
					 g.setClip(x0,y0,5,20);
					 g.drawImage(sheetImages[4],x0-83,y0,0); width = 5;
				}
				else{
					removeFromGame();	
				}
			}else if(cellId<30) {
				if(stepCount == 0) {
					 g.setClip(x0,y0,24,21);
					 g.drawImage(sheetImages[5],x0-59,y0,0); width = 24;
				}else if(stepCount == 1) {
					 g.setClip(x0,y0,24,21);
					 g.drawImage(sheetImages[5],x0-83,y0,0); width = 24;	
				}else if(stepCount == 2) {
					 g.setClip(x0,y0,22,21);
					 g.drawImage(sheetImages[5],x0-107,y0,0); width = 22;
					 removeFromGame();
				}
			}else if(cellId<35) {
				if(stepCount == 0) {
					 g.setClip(x0,y0,19,19);
					 g.drawImage(sheetImages[6],x0-24*2,y0,0); width = 19;
				}else if(stepCount == 1) {
					 g.setClip(x0,y0,13,19);
					 g.drawImage(sheetImages[6],x0-67,y0,0); width = 13;	
				}
				else{
					removeFromGame();
				}
			}else if(cellId<40) {
				if(stepCount == 0) {
					 g.setClip(x0,y0,26,25);
					 g.drawImage(sheetImages[7],x0-187,y0,0); width = 26;
				}else if(stepCount == 1) {
					 g.setClip(x0,y0,29,25);
					 g.drawImage(sheetImages[7],x0-213,y0,0); width = 29;	
				}
				else{
					removeFromGame();
				}
			}else if(cellId<45) {
				if(stepCount == 0) {
					 g.setClip(x0,y0,32,19);
					 g.drawImage(sheetImages[8],x0-115,y0,0); width = 32;
				}else if(stepCount == 1) {
					 g.setClip(x0,y0,29,19);
					 g.drawImage(sheetImages[8],x0-147,y0,0); width = 29;	
				}else if(stepCount == 2) {
					 g.setClip(x0,y0,22,25);
					 g.drawImage(sheetImages[8],x0-88*2,y0,0); width = 22;
					 removeFromGame();
				}
			}else if(cellId<50) {
				g.setClip(x0,y0,35,41);
				g.drawImage(sheetImages[9],x0-30*2,y0,0); width = 35;
			}else if(cellId<55) {
				g.setClip(x0,y0,19,18);
				g.drawImage(sheetImages[10],x0-41*2,y0,0); width = 35;	
			}else if(cellId<60) {
				if(stepCount == 0) {
					 g.setClip(x0,y0,17,33);
					 g.drawImage(sheetImages[11],x0-41*2,y0,0); width = 17;
				}else if(stepCount == 1) {
					 g.setClip(x0,y0,18,33);
					 g.drawImage(sheetImages[11],x0-41*2,y0,0); width = 18;	
					 removeFromGame();
				}
			}
		}
		// Restores the full-screen clip that the frame drawing narrowed, before the overlays are
		// drawn.
		g.setClip(0, 0, 128, 160);
		
		if(magicActive){			// magic circle
			
			int tmpX = x0+(width>>1)-19;
			int tmpY = y0+(height>>1)-16;
			// While magicActive, update caps stepCount at 3, matching the four magic images.
			g.drawImage(magicImages[stepCount], tmpX,tmpY, 0);
		}
		
		// Example: hp 50 of maxHp 200 fills 10*50/200 = 2 of the 10 inner pixels.
		if(showHpBar&&blocked!=2) {
			int tmpX = x0+(width>>1)-6;
			int tmpY = y0-4;
			g.setGrayScale(255);
			g.drawRect(tmpX, tmpY, 12, 3);
			g.setColor(0, 0, 255);
			g.fillRect(tmpX+1, tmpY+1, 10*hp/maxHp, 2);
		}
		if(hurtFlash) {
			g.setClip(0, 0, 128, 160);
			int tmpX = x0+(width>>1);
			int tmpY = y0+(height>>1);
			// Anchor 3 is HCENTER|VCENTER, so the hurt image is centred on the sprite.
			g.drawImage(effectImages[effectFrame], tmpX,tmpY, 3);
		}

	}
	
	/**
	 * A spell already running is neither replaced nor extended; otherwise t sets the duration in
	 * ticks and hurtVal the damage per tick.
	 */
	public final void startMagic(int t, int hurtVal) {	// 初始化魔法显示
		
		if(magicActive) {
			return;
		}
		
		magicTimer = t;
		magicParam = hurtVal;
		for(int i = 0; i < magicImages.length; i++) {
			if(magicImages[i]==null)
			magicImages[i] = BaseScreen.loadImage("/magice/i"+i+".png");
		}
		magicActive = true;
	}
	
	/**
	 * Chooses the walk frame for the facing direction and sets width, and for snakes height, to
	 * that frame, which draw then uses for culling and overlays. Facing right draws the sheet
	 * mirrored with drawRegion transform 2 (TRANS_MIRROR), so those offsets are measured from the
	 * mirrored image.
	 */
	private void drawFrame(Graphics g, int x0, int y0) {
		
		switch(direction) {
		
		case 0:	// 上朝向
			if(cellId<5) {
				width = 10;
				g.setClip(x0, y0, 10, 16);
				if(stepCount == 0) {
					g.drawImage(sheetImages[0], x0-16, y0, 0);
				} else if(stepCount == 1) {
					g.drawImage(sheetImages[0], x0-26, y0, 0);
				}
			}else if(cellId<10) {
				width = 15;
				g.setClip(x0, y0, 15, 35);
				if(stepCount == 0) {
					g.drawImage(sheetImages[1], x0-49*2, y0, 0);
				} else if(stepCount == 1) {
					g.drawImage(sheetImages[1], x0-113, y0, 0);
				}
			}
			else if(cellId<15) {
				width = 12;
				g.setClip(x0, y0, 12, 28);
				if(stepCount == 0) {
					g.drawImage(sheetImages[2], x0-45*2, y0, 0);
				} else if(stepCount == 1) {
					g.drawImage(sheetImages[2], x0-51*2, y0, 0);
				}
			}
			else if(cellId<20) {
				width = 6; height=24;
				g.setClip(x0, y0, 6, 24);
				if(stepCount == 0) {
					g.drawImage(sheetImages[3], x0, y0, 0);
				} else if(stepCount == 1) {
					g.drawImage(sheetImages[3], x0-6, y0, 0);
				}
			}else if(cellId<40) {
				if(stepCount == 0) {
					 g.setClip(x0,y0,21,25);
					 g.drawImage(sheetImages[7],x0-27*2,y0,0); width = 21;
				}else if(stepCount == 1) {
					 g.setClip(x0,y0,19,25);
					 g.drawImage(sheetImages[7],x0-75,y0,0); width = 19;	
				}else if(stepCount == 2) {
					 g.setClip(x0,y0,21,25);
					 g.drawImage(sheetImages[7],x0-47*2,y0,0); width = 21;
				}
			}else if(cellId<55) {
				g.setClip(x0,y0,12,18);
				g.drawImage(sheetImages[10],x0-17*2-12*stepCount,y0,0); width = 12;
			}else if(cellId<60) {
				g.setClip(x0,y0,15,33);
				g.drawImage(sheetImages[11],x0-42*2-15*stepCount,y0,0); width = 17;
			}
			break;
			
		case 1:	// 下朝向
			if(cellId<5) {
				width = 8;
				g.setClip(x0, y0, 8, 16);
				if(stepCount == 0) {
					g.drawImage(sheetImages[0], x0, y0, 0);
				} else if(stepCount == 1) {
					g.drawImage(sheetImages[0], x0-8, y0, 0);
				}
			}else if(cellId<10) {
				width = 15;
				g.setClip(x0, y0, 15, 35);
				if(stepCount == 0) {					
					g.drawImage(sheetImages[1], x0-34*2, y0, 0);
				} else if(stepCount == 1) {
					g.drawImage(sheetImages[1], x0-83, y0, 0);
				}
			}else if(cellId<15) {
				width = 13;
				g.setClip(x0, y0, 13, 28);
				if(stepCount == 0) {
					g.drawImage(sheetImages[2], x0-65, y0, 0);
				} else if(stepCount == 1) {
					g.drawImage(sheetImages[2], x0-39*2, y0, 0);
				}
			}
			else if(cellId<20) {
				width = 6; height=24;
				g.setClip(x0, y0, 6, 24);
				if(stepCount == 0) {
					g.drawImage(sheetImages[3], x0-2*6, y0, 0);
				} else if(stepCount == 1) {
					g.drawImage(sheetImages[3], x0-3*6, y0, 0);
				}
			}else if(cellId<40) {
				g.setClip(x0,y0,18,25);
				g.drawImage(sheetImages[7],x0-18*stepCount,y0,0); width = 18;
			}else if(cellId<55) {
				g.setClip(x0,y0,12,18);
				g.drawImage(sheetImages[10],x0-29*2-12*stepCount,y0,0); width = 12;
			}else if(cellId<60) {
				g.setClip(x0,y0,17,33);
				g.drawImage(sheetImages[11],x0-25*2-17*stepCount,y0,0); width = 17;
			}
			break;
			
		case 2:	// 左朝向
			if(cellId<5) {
				if(stepCount == 0) {
					width = 19;
					g.setClip(x0, y0, 19, 16);
					g.drawImage(sheetImages[0], x0-18*2, y0, 0);
				} else if(stepCount == 1) {
					width = 18;
					g.setClip(x0, y0, 18, 16);
					g.drawImage(sheetImages[0], x0-55, y0, 0);
				}
			}else if(cellId<10) {
				if(stepCount == 0) {
					width = 35;
					g.setClip(x0, y0, 35, 35);
					g.drawImage(sheetImages[1], x0, y0, 0);
				} else if(stepCount == 1) {
					width = 33;
					g.setClip(x0, y0, 33, 35);
					g.drawImage(sheetImages[1], x0-35, y0, 0);
				}
			}else if(cellId<15) {
				if(stepCount == 0) {
					width = 33;
					g.setClip(x0, y0, 33, 28);
					g.drawImage(sheetImages[2], x0, y0, 0);
				} else if(stepCount == 1) {
					width = 32;
					g.setClip(x0, y0, 32, 28);
					g.drawImage(sheetImages[2], x0-33, y0, 0);
				}
			}
			else if(cellId<20) {
				// Sideways, the snake frame is a 24x6 strip, so width and height swap relative to
				// the vertical frames.
				width = 6*4; height=6;
				g.setClip(x0, y0, 6*4, 6);
				if(stepCount == 0) {
					g.drawImage(sheetImages[3], x0-6*4, y0, 0);
				} else if(stepCount == 1) {
					g.drawImage(sheetImages[3], x0-6*4, y0-6, 0);
				}
			}else if(cellId<40) {
				g.setClip(x0,y0,24,25);
				g.drawImage(sheetImages[7],x0-stepCount*24-115,y0,0); width = 24;
			}else if(cellId<55) {
				g.setClip(x0,y0,17,18);
				g.drawImage(sheetImages[10],x0-17*stepCount,y0,0); width = 17;
			}else if(cellId<60) {
				if(stepCount == 0) {
					 g.setClip(x0,y0,24,33);
					 g.drawImage(sheetImages[11],x0,y0,0); width = 24;
				}else if(stepCount == 1) {
					 g.setClip(x0,y0,26,33);
					 g.drawImage(sheetImages[11],x0-24,y0,0); width = 26;	
				}
			}
			break;
			
		case 3:	// 右朝向
			if(cellId<5) {
				if(stepCount == 0) {
					width = 19;
					g.setClip(x0, y0, 18, 16);
					g.drawRegion(sheetImages[0], 0, 0, sheetImages[0].getWidth(), sheetImages[0].getHeight(), 2, x0-17, y0, 0);
				} else if(stepCount == 1) {
					width = 18;
					g.setClip(x0, y0, 19, 16);
					g.drawRegion(sheetImages[0], 0, 0, sheetImages[0].getWidth(), sheetImages[0].getHeight(), 2, x0-35, y0, 0);
				}
			}else if(cellId<10) {
				if(stepCount == 0) {
					width = 19;
					g.setClip(x0, y0, 35, 35);
					g.drawRegion(sheetImages[1], 0, 0, sheetImages[1].getWidth(), sheetImages[1].getHeight(), 2, x0-125, y0, 0);
				} else if(stepCount == 1) {
					width = 18;
					g.setClip(x0, y0, 33, 35);
					g.drawRegion(sheetImages[1], 0, 0, sheetImages[1].getWidth(), sheetImages[1].getHeight(), 2, x0-46*2, y0, 0);
				}
			}else if(cellId<15) {
				if(stepCount == 0) {
					width = 35;
					g.setClip(x0, y0, 33, 35);
					g.drawRegion(sheetImages[2], 0, 0, sheetImages[2].getWidth(), sheetImages[2].getHeight(), 2, x0-58*2, y0, 0);
				} else if(stepCount == 1) {
					width = 33;
					g.setClip(x0, y0, 32, 35);
					g.drawRegion(sheetImages[2], 0, 0, sheetImages[2].getWidth(), sheetImages[2].getHeight(), 2, x0-42*2, y0, 0);
				}
			}
			else if(cellId<20) {
				width = 6*4; height=6;
				g.setClip(x0, y0, 6*4, 6);
				if(stepCount == 0) {
					g.drawImage(sheetImages[3], x0-6*4, y0-6*2, 0);
				} else if(stepCount == 1) {
					g.drawImage(sheetImages[3], x0-6*4, y0-6*3, 0);
				}
			}else if(cellId<40) {
				g.setClip(x0,y0,24,25);
				g.drawRegion(sheetImages[7], 0, 0, sheetImages[7].getWidth(), sheetImages[7].getHeight(), 2,x0-stepCount*24-55,y0,0); width = 24;
			}else if(cellId<55) {
				g.setClip(x0,y0,17,18);
				g.drawRegion(sheetImages[10], 0, 0, sheetImages[10].getWidth(), sheetImages[10].getHeight(), 2,x0-67-17*stepCount,y0,0); width = 17;
			}else if(cellId<60) {
				if(stepCount == 0) {
					 g.setClip(x0,y0,24,33);
					 g.drawRegion(sheetImages[11], 0, 0, sheetImages[11].getWidth(), sheetImages[11].getHeight(), 2,x0-125,y0,0); width = 24;
				}else if(stepCount == 1) {
					 g.setClip(x0,y0,26,33);
					 g.drawRegion(sheetImages[11], 0, 0, sheetImages[11].getWidth(), sheetImages[11].getHeight(), 2,x0-99,y0,0); width = 26;	
				}
			}
			break;
		}
		
	}
	
	/**
	 * Runs apart from update: applies magic damage each tick and, for kind 3 monsters in the
	 * attack state, teleports them.
	 */
	public final void tick() {
		if(magicActive){
			takeDamage(magicParam);
			// The effect ends here only while hp stays above 0; a kill instead clears magicActive
			// inside takeDamage and leaves blocked at 2.
			if(--magicTimer<0&&hp>0) {
				magicActive=false;
				blocked = 0;
			}
		}		
		if (kind ==3 && blocked == 6) {	// 首领怪随机瞬移
			// idleTimer passes 60 on the 62nd tick counted from 0, and the monster then jumps.
			if(idleTimer++ > 60) {
				int x, y;
				// Retries random tiles until layer 0 of tileMap holds a value above 0; the new
				// position sits on the tile's bottom edge raised by stepSize, as in the
				// constructor.
				do {
					x = BaseScreen.randomInt(4, Camera.mapCols-3);
					y = BaseScreen.randomInt(4, Camera.mapRows-3);
				} while(Camera.tileMap[0][y][x] <= 0);
				posX = x<<4;
				posY = ((y+1)<<4) - stepSize;
				idleTimer = 0;
				// During the tutorial before step 19 each teleport shows a hint and sets the step
				// to 17.
				if(CraftScreen.gameState.tutorial && CraftScreen.gameState.tutorialStep < 19) {
				CraftScreen.gameState.dialogLines = new String[]{"看到了吧,有光环的怪","物很聪明,如果他发现"};
				CraftScreen.gameState.tutorialStep = 17;
				}
			}
		}
	}

	/**
	 * 记录玩家面前最近的怪物
	 */
	private void updateNearestTarget() {
		// A monster becomes nearestTarget only if it is on the side the player faces and within 10
		// tiles (Manhattan). The strict > keeps the earlier monster on ties.
		if(CraftScreen.gameState.hp==2){		// dead player
			return;
		}
		boolean nd = false;
		// Direction codes match the monster's own: 0 up, 1 down, 2 left, 3 right, with posY
		// growing downward.
		switch(CraftScreen.gameState.direction) {
		case 0:	// 上朝向:怪物在玩家上方
			if(posY < CraftScreen.gameState.posY)
				nd = true;
			break;
			
		case 1:	// 下朝向
			if(posY > CraftScreen.gameState.posY)
				nd = true;
			break;
			
		case 2:	// 左朝向
			if(posX < CraftScreen.gameState.posX)
				nd = true;
			break;
			
		case 3:	// 右朝向
			if(posX > CraftScreen.gameState.posX)
				nd = true;
			break;
		}
		
		if(nd) {
			distanceToPlayer = Math.abs(getTileX()-CraftScreen.gameState.getTileX())+Math.abs(getTileY()-CraftScreen.gameState.getTileY());// manhattan distance
			if(distanceToPlayer<10&&(BaseScreen.screen.nearestTarget==null || BaseScreen.screen.nearestTarget.distanceToPlayer > distanceToPlayer)) {				
				BaseScreen.screen.nearestTarget = this;
			}
		}
	}
	
	public final void setAggro() {	// 仇恨
		aggro=true;
	}
	
	/**
	 * Per-frame AI step. Target tracking and the hurt effect run even while magic freezes the
	 * monster, which returns before any movement; otherwise the state machine changes posX or
	 * posY, and tryMove's result is kept in animating for the next update and drives the walk
	 * animation.
	 */
	public final void update() {
		updateNearestTarget();
	
		
		if(hurtFlash) {	// 受击动画
			if(effectTimer++ >=5) {
				effectFrame++;
			}
			if(effectFrame>3) {
				hurtFlash = false;
				effectFrame = 0;
			}
		}
		if(magicActive) {	// 只播放之悬浮动画
			if(stepCount>=4) {
				stepCount = 3;
			}
			return;
		}
		
		if(blocked == 0) {	// 可以直接侦查, 朝移动方向播放动画
			idleTimer = 0;
			if (kind == 0) {
				// Flee by moving away along one axis; equal positions send the monster right or
				// down.
				if (isPlayerInRange(detectRange)) {	// 逃离玩家
					if(horizontalFirst) {
						if(posX>=CraftScreen.gameState.posX)
						{
							direction = 3;	// 右
							posX += stepSize;
						}else if (posX<CraftScreen.gameState.posX){
							direction = 2;	// 左
							posX -= stepSize;
						}
					}
					else
					{
						if(posY>=CraftScreen.gameState.posY)
						{
							direction = 1;	// 下
							posY += stepSize;
						}else if (posY<CraftScreen.gameState.posY){
							direction = 0;	// 上
							posY -= stepSize;
						}
					}
					// spriteIndex counts to 1<<speedShift, which times stepSize is 16 pixels in
					// every tier, so the flee axis flips about once per tile, and at once after a
					// failed move.
					if(animating) {
						if(spriteIndex++ < 1<<speedShift)
							;
						else {
							horizontalFirst = !horizontalFirst;
							spriteIndex = 0;	// 翻转标志
						}
					}else{
						horizontalFirst = !horizontalFirst;
						spriteIndex = 0;
					}
				} else {	// 随机游走
					wander();
				}
			} else if (kind == 2||kind==3||(kind==1&&hurtFlash)) {
				// Chasers request a path when the player is in sight or after aggro; ultimateReady
				// blocks both tests.
				if(isPlayerInRange(detectRange)
						|| aggro && !CraftScreen.gameState.ultimateReady) {
					requestPath();	// 请求寻路
				} else {	// 随机游走
					wander();
				}
			}else{	
				wander();
			}
		} else if(blocked == 4) {	// 可寻路移动
			if(isPlayerInRange(detectRange)|| aggro && !CraftScreen.gameState.ultimateReady) {
				if(steps==null||stepIndex==steps.length){
					requestPath();	// 请求寻路
					computePath();
				} else {
					direction = steps[stepIndex++];
					if(direction==0||direction==1){
						posY += (direction==0)?(-stepSize):(stepSize);
					} else{
						posX += (direction==2)?(-stepSize):(stepSize);
					}
					// Contact within stepSize switches to the attack state and returns before
					// tryMove and animation.
					if(isPlayerInRange(stepSize)) {
						blocked = 6;
						return;
					}
				}
			}else{
				blocked = 0;
			}
		}
		else if(blocked == 6) {	// 攻击状态: 面向玩家
			if(isPlayerInRange(stepSize)) {
				// Faces along the axis with the larger gap; equal gaps choose left or right.
				if(Math.abs(posX-CraftScreen.gameState.posX)<Math.abs(posY-CraftScreen.gameState.posY)) {
					if(posY>CraftScreen.gameState.posY) {
						direction = 0;
					} else {
						direction = 1;
					}
				} else {
					if(posX>CraftScreen.gameState.posX) {
						direction = 2;	// 左
					} else {
						direction = 3;	// 右
					}
				}
				
				if(directionChanges++>=15) {
					directionChanges=0;
					turnFlag = true;
				}else{
					turnFlag = false;
				}
			} else {
				blocked = 0;
			}
		}

		// State 3 has no branch above: the monster only runs tryMove until startFollowPath sets
		// state 4.
		animating = tryMove();
		// could be blocked
		if(animating) {
			// Walk frames advance every third successful move; while a tutorial dialogue is open
			// animTick is not reset, so the frame holds.
			if(animTick++ >= 2) {
				if(!CraftScreen.gameState.tutorial || CraftScreen.gameState.dialogLines == null) {
				
					animTick = 0;
					
					if(++stepCount >= this.frameCount) {
						stepCount = 0;
					}
				}
			}
		}
	}
	/**
	 * Builds steps for one leg toward waypoints[waypointIndex], packed as (y<<16)|x; each tile of
	 * Manhattan distance becomes 1<<speedShift steps, horizontal run first. Example: at tile (5,3)
	 * with waypoint (6,3) and speedShift 3, the array has 8 entries, all 3 (right), moving 8*2 =
	 * 16 pixels. A waypoint on the current tile gives an empty array, so the next update requests
	 * a path again.
	 */
	private void computePath(){
		int y=waypoints[waypointIndex]>>>16;
		int x=waypoints[waypointIndex]&0xffff;
		int cx=getTileX();
		int cy=getTileY();
		int dist=Math.abs(cx-x)+Math.abs(cy-y);
		dist=dist<<speedShift;
		steps=null;
		steps=new int[dist];
		int i=0;
		if(cx!=x){
			for (int j=0;j<1<<speedShift;j++) {
				steps[i++]=cx>x?2:3;
			}
		}
		if(cy!=y){
			for (int j=0;j<1<<speedShift;j++) {
				steps[i++]=cy>y?0:1;
			}
		}
		stepIndex = 0;
		// After the last entry every later leg aims at the final waypoint.
		if(waypointIndex<waypoints.length-1){
			waypointIndex++;
		}
	}
	private void requestPath() {
		
		// 已在目标格子则不寻路
		tileX = getTileX();
		tileY = getTileY();
		targetX = CraftScreen.gameState.getTileX();
		targetY = CraftScreen.gameState.getTileY();
		// On the player's tile no request is made and the state is left unchanged.
		if(tileX == targetX && tileY == targetY) {
			return;
		}
		
		pathFlag = 1;
		blocked = 3;	// 等待寻路结果
		// Queued only now: the path thread may answer at once, and a later 3 would undo its 4.
		BaseScreen.screen.pathFinder.enqueue(this);
	}
	
	/**
	 * 怪物启动跟随路径
	 */
	public final void startFollowPath() {
		
		// Walking starts at waypoints[1]; the first leg is built in update's state 4 branch once
		// steps is null or used up, so any unfinished steps are walked first.
		waypointIndex = 1;
		blocked = 4;
	}
	
	public boolean horizontalFirst;	// 追踪时水平与垂直交替移动
	public boolean turnFlag = false;	// 攻击标志: 为true的帧攻击玩家
	/**
	 * 随机移动怪物
	 */
	private void wander() {
	
		// An open tutorial dialogue freezes roaming.
		if(CraftScreen.gameState.tutorial && CraftScreen.gameState.dialogLines != null)
			return;
		if(animating) {
			// 1<<speedShift+1 parses as 1<<(speedShift+1): 32, 16 or 8 moves by tier at stepSize
			// 1, 2 or 4, about 32 pixels per heading unless a move fails.
			if(spriteIndex++<1<<speedShift+1)
				;
			else {
				// The new heading may equal the old one.
				direction = BaseScreen.randomInt(0, 3);
				spriteIndex = 0;
			}
		}else{
			direction = BaseScreen.randomInt(0, 3);
			spriteIndex = 0;
		}
		// 随机移动
		if(direction==0||direction==1){
			posY += (direction==0)?(-stepSize):(stepSize);
		} else{
			posX += (direction==2)?(-stepSize):(stepSize);
		}
	
	}
	
	/**
	 * Tests with overlaps the lower half of the monster's box against the bottom 8 pixels of the
	 * player's, with gapX passed as the gap; detectRange is used for sight and stepSize for
	 * contact. Always false while ultimateReady.
	 */
	private boolean isPlayerInRange(int gapX) {
		if(CraftScreen.gameState.ultimateReady) {
			return false;
		}
		return overlaps(posX,posY-(height>>1), width,height>>1, CraftScreen.gameState.posX,CraftScreen.gameState.posY-8, CraftScreen.gameState.width,8, gapX);
	}

	/**
	 * Applies one hit and returns true when it kills; hardMode multiplies incoming damage by 100
	 * before defence.
	 */
	public final boolean takeDamage(int damage) {
		if(BaseScreen.hardMode){
			damage=damage*100;
		}
		showHpBar=true;
		hurtFlash = true;
		// Example: 60 against defense 50 removes 10 hp; 40 against 50 removes 40/10 = 4, and any
		// hit at or under defence and below 10 removes nothing.
		if(damage > defense) {	// 基础物理伤害
			damage -= defense;
			hp -= damage;
		} else {
			hp -= damage/10;
		}

		if(hp<= 0) {
			// A player whose stats[0] exceeds level gets less: expReward 300 at stats[0] 17
			// against level 15 gives 300/((17-15)*5) = 30.
			int reward=expReward;
			if(CraftScreen.gameState.stats[0] > level){
				reward=reward/((CraftScreen.gameState.stats[0] - level)*5);
			}
			// State 2 starts the death animation; the stepCount reset below makes it begin at
			// frame 0.
			blocked = 2;
			magicActive=false;
			// Tutorial kills give no experience, kill count or loot.
			if(!CraftScreen.gameState.tutorial) {	
				CraftScreen.gameState.gainExp(reward);//proccess level up
			BaseScreen.screen.enqueueMessage("获得"+reward+"经验");

				CraftScreen.gameState.visitFlags[cellId]++;
				dropLoot();
			}

			stepCount = 0;
			// Killing the last template 59 on map 0 while Actor.states[0] is 46 clears all
			// monsters and queues the closing dialogue.
			if((cellId == 59) && (Actor.states[0] == 46) && (Camera.mapId == 0)) {
				if(CraftScreen.countMonsters(59) == 0) {
					BaseScreen.screen.clearMonsters();
					BaseScreen.screen.dialogLines2 = new String[]{"TSC39","TSA41","向导：没想到败在你的手下，我在地域也会想着你的。哈哈哈哈哈！","奥卡：你这个坏蛋，趁早下地域去吧！","奥卡：怪物果然都消失了。我得回营地告诉艾米莉","HST47"};
					if(BaseScreen.screen.music != null) {
						BaseScreen.screen.music.stop();
						BaseScreen.screen.music = null;
						Actor.states[0] = 47;
						BaseScreen.screen.playMusic();
						
					}
				}
			}
		
			return true;
		}
		return false;	
	}
	
	static {
		// Loads the four hurt-effect frames once for all monsters.
		for(int i = 0; i < 4; i++) {
			effectImages[i] = BaseScreen.loadImage("/bugbear/act" + i + ".png");
		}
		
		// 钱币, 装备id
		//40
		rewardTable = new short[] {
			10, 5,
			10, 5,
			10, 5,
			10, 5,
			20, 5,
			20, 10,
			20, 10,
			20, 10,
			20, 10,
			40, 10,
			40, 15,
			40, 15,
			40, 15,
			40, 15,
			70, 15,
			50, 20,
			50, 20,
			50, 20,
			50, 20,
			90, 20,
			60, 25,
			60, 25,
			60, 25,
			60, 25,
			100, 25,
			70, 30,
			70, 30,
			70, 30,
			70, 30,
			120, 30,
			80, 35,
			80, 35,
			80, 35,
			80, 35,
			150, 35,
			100, 40,
			100, 40,
			100, 40,
			100, 40,
			200, 40,
		};
	}
	/**
	 * Drops happen only when the first roll returns 1. tTable holds (category, id) pairs: 0 Food,
	 * 1 Daemon, 2 ClothItem, 3 ClothEquipment, 4 SpecialItem.
	 */
	private void dropLoot() {
		int r = BaseScreen.randomInt(0, 3);
		if(r != 1) return;
		byte[] tTable = null;
		// Templates 0-19 have fixed drops; 4, 9 and 14 add a Daemon whose id comes from the rolled
		// range.
		if(cellId == 0) {
			tTable = new byte[]{0,0};
		}else if(cellId == 1) {
			tTable = new byte[]{0,4};
		}else if(cellId == 2) {
			tTable = new byte[]{0,4};
		}else if(cellId == 3) {
			tTable = new byte[]{0,8};
		}else if(cellId == 4) {
			int r2 = BaseScreen.randomInt(0, 2);
			tTable = new byte[]{1,(byte)r2};
		}
		else if(cellId == 5) {
			tTable = new byte[]{0,1};
		}else if(cellId == 6) {
			tTable = new byte[]{0,1};
		}else if(cellId == 7) {
			tTable = new byte[]{2,19};
		}else if(cellId == 8) {
			tTable = new byte[]{0,9};
		}else if(cellId == 9) {
			int r2 = BaseScreen.randomInt(1, 3);
			tTable = new byte[]{2,17,1,(byte)r2};
		}
		else if(cellId == 10) {
			tTable = new byte[]{0,2};
		}else if(cellId == 11) {
			tTable = new byte[]{2,18};
		}else if(cellId == 12) {
			tTable = new byte[]{2,21};
		}else if(cellId == 13) {
			tTable = new byte[]{0,6};
		}else if(cellId == 14) {
			int r2 = BaseScreen.randomInt(2, 4);
			tTable = new byte[]{0,6,1,(byte)r2};
		}
		else if(cellId == 15) {
			tTable = new byte[]{0,3};
		}else if(cellId == 16) {
			tTable = new byte[]{2,16};
		}else if(cellId == 17) {
			tTable = new byte[]{0,7,2,16};
		}else if(cellId == 18) {
			tTable = new byte[]{0,3,2,16};
		}else if(cellId == 19) {
			tTable = new byte[]{0,11,2,16};
		}else{
			// Templates 20-59 always give coins here, then roll separately for equipment and a
			// Daemon. Example: cellId 24 gives cn 4, so stats[9] grows by 20/5 = 4 and dropRandom
			// would receive 5.
			int cn = cellId - 20;
			CraftScreen.gameState.stats[9] += (rewardTable[cn << 1] / 5);
			BaseScreen.screen.enqueueMessage("获得" + rewardTable[cn << 1] + "钱");
			int r2 = BaseScreen.randomInt(0, 100);
				// Equipment needs this roll to equal 1.
				if(r2 == 1) {
					ClothEquipment.dropRandom(rewardTable[(cn << 1) + 1]);
				}
				r2 = BaseScreen.randomInt(1, 100);
				// A Daemon needs a roll above 60, then a third roll of 40 or less.
				if(r2 > 60) {
					r2 = BaseScreen.randomInt(1, 100);
					int t3 = -1;
					// The third roll picks a Daemon id range; values 41..100 give no item.
					if(r2 <= 20) {
						t3 = BaseScreen.randomInt(0, 9);
					} else if(r2 <= 30) {
						t3 = BaseScreen.randomInt(10, 12);
					} else if(r2 <= 35) {
						t3 = BaseScreen.randomInt(13, 16);
					} else if(r2 <= 39) {
						t3 = BaseScreen.randomInt(17, 18);
					} else if(r2 == 40) {
						t3 = 19;
					}
					if(t3 != -1)
						tTable = new byte[]{1, (byte)t3};
				}
			
		}
		
		if(tTable == null) return;
		// Each (category, id) pair becomes one Item; an unknown category leaves it null and the
		// pair is skipped without a message.
		for(int i = 0; i < (tTable.length >> 1); i++) {
			byte t1 = tTable[i << 1];
			byte t2 = tTable[(i << 1) + 1];
			Item it = null;
			if(t1 == 3) it = new ClothEquipment(t2, true);
			else if(t1 == 1) it = new Daemon(t2, 1, false);
			else if(t1 == 0) it = new Food(t2, 1, false);
			else if(t1 == 2) it = new ClothItem(t2, 1, false);
			else if(t1 == 4) it = new SpecialItem(t2, 1, false);
			// A drop counts only when chooseItem returns above 0. Categories 0, 1, 2 and 4 also
			// bump their counter array at id, while ClothEquipment goes into sprites.
			if(it != null && CraftScreen.gameState.chooseItem(it) > 0) {
				if(t1 == 3) {
					CraftScreen.gameState.sprites.addElement(it);
					BaseScreen.screen.enqueueMessage("得到" + ClothEquipment.itemNames[it.itemId]);
				} else if(t1 == 1) {
					CraftScreen.gameState.potions[t2]++;
					BaseScreen.screen.enqueueMessage("得到" + Daemon.daemonNames[it.itemId]);
				} else if(t1 == 0) {
					CraftScreen.gameState.gems[t2]++;
					BaseScreen.screen.enqueueMessage("得到" + Food.foodNames[it.itemId]);
				} else if(t1 == 2) {
					CraftScreen.gameState.weapons[t2]++;
					BaseScreen.screen.enqueueMessage("得到" + ClothItem.itemNames[it.itemId]);
				} else if(t1 == 4) {
					CraftScreen.gameState.items[t2]++;
					BaseScreen.screen.enqueueMessage("得到" + SpecialItem.specialNames[it.itemId]);
				}
			} else if(it != null) BaseScreen.screen.enqueueMessage("背包已满!");			
		}
	}
	
	/**
	 * Clears the shared sheets for every monster; the constructor reloads a sheet when the next
	 * monster of that group is created.
	 */
	public final void releaseImage() {
		try {
			for(int i = 0; i < sheetImages.length;i++){
				sheetImages[i]=null;
			}
		} catch(Exception e) {

		}
	}
}
