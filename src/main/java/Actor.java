/*
 * Places quest NPCs on the tile map, draws each with an animated task marker, and starts quest
 * dialogue when the hero reaches one. The static states array holds one progress byte per NPC id
 * (cellId). On each visible draw, updateState reads it to pick the marker. When tryTrigger sees
 * the hero on the tile below the NPC, completeTask checks states together with the hero's
 * inventory, spends what a step requires and calls loadDialogue. loadDialogue fills
 * BaseScreen.screen.dialogLines2 with the lines stored under the NPC's current state. Nothing in
 * this class writes to states.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor extends Entity {

	
	/**
	 * One entry per NPC id: states, jobNames and the switch cases in updateState and completeTask
	 * all cover ids 0 to 12.
	 */
	public static int stateCount = 13;//NPC 状态数
	
	/**
	 * Indexed by cellId and static, so every Actor shares it. An NPC's value selects its marker
	 * conditions, its completeTask branch and the keyed block of its dialogue file.
	 */
	public static byte[] states = new byte[stateCount];   //npc状态,任务进度
	
	public static String[] jobNames = {"奥卡","巫师","旅行家","旅行家夫人","小孩","向导","古董商","艾米莉","黑市商人","土著女孩","酋长","猎人","村民"};
	
	/**
	 * bodyImage (file suffix 1) is drawn when hp is 0 and altImage (suffix 2) otherwise; backImage
	 * (suffix 0) is loaded but not drawn in this class.
	 */
	public Image bodyImage;
	public Image backImage;
	public Image altImage;
	
	public int tileX;
	public int tileY;
	public int stage;
	public boolean done;
	public String jobName;
	
	/**
	 * A row of 16x16 frames: frames 0 and 1 animate taskState 1, frames 2 and 3 animate taskState
	 * 2.
	 */
	public static Image taskIcon = BaseScreen.loadImage("/head/task.png");
	public int taskState = 0;//0-无标记,1和2-头顶显示不同图标
	
	/**
	 * frameTick counts visible draws and frameIndex alternates between the two frames of the
	 * current icon.
	 */
	public int frameTick;
	public int frameIndex;


	public void update() {
		
	}
	
	/**
	 * type is the NPC id and must be 0 to 12, or the jobNames lookup throws after the images have
	 * loaded; e.g. type 7 loads /head/71.png, /head/70.png and /head/72.png. isBack is kept in hp:
	 * the size comes from altImage only when it is 2, while draw uses altImage for any nonzero
	 * value.
	 */
	public Actor(int type,int xx,int yy,int isBack) {
		
		cellId = type;
		hp = isBack;
		bodyImage = BaseScreen.loadImage("/head/"+cellId+"1.png");
		backImage = BaseScreen.loadImage("/head/"+cellId+"0.png");
		altImage = BaseScreen.loadImage("/head/"+cellId+"2.png");
		posX = xx<<4;
		// Tiles are 16 pixels. posX is the tile's left edge and posY its bottom row, e.g. yy=3
		// gives 15+48=63. draw subtracts height so the image stands on that row.
		posY = 15+(yy<<4);
		
		if(hp == 2) {
			width = altImage.getWidth();
			height = altImage.getHeight();
		}else {
			width = bodyImage.getWidth();
			height = bodyImage.getHeight();
		}
		// Negates a positive entry of layer 0 at the NPC's tile; the > 0 test keeps a second Actor
		// on the same tile from flipping it back to positive.
		if(Camera.tileMap[0][yy][xx] > 0) {
			Camera.tileMap[0][yy][xx] = (short) -Camera.tileMap[0][yy][xx];
		}
		
		attackLock = 4;
		
		tileX = xx;
		// The trigger tile is one row below the NPC's own tile, and tryTrigger compares it with
		// the hero's tile.
		tileY = yy+1;
		stage = 0;
		done = false;
		jobName = jobNames[cellId];
		
	}	
	
	/**
	 * Returns true only on the call that sets done. done is set even when completeTask matches no
	 * branch, so that visit uses up the NPC's trigger anyway.
	 */
	public boolean tryTrigger() {
		
		boolean fired = false;
		
		// Nothing in this class clears done, so each NPC fires at most once. stage stays 0 from
		// the constructor, so this also needs the hero's direction to be 0 (facing up).
		if(!done&&tileX==CraftScreen.gameState.getTileX()&&tileY==CraftScreen.gameState.getTileY()) {
			if(stage==CraftScreen.gameState.direction) {
				done = true;
				fired = true;
				completeTask();
			}
		}
		
		return fired;
	}
	
	public void tick() {
		
	}
	
	public void releaseImage() {
		
	}
	
	public void draw(Graphics g) {
		// Converts to screen coordinates; posY is the bottom row, so subtracting height gives the
		// top edge.
		int drawX = posX-Camera.cameraX;
		int drawY = posY-Camera.cameraY-height;
		// NPCs fully outside the 128x160 screen are skipped, so updateState and the icon animation
		// run only for visible NPCs.
		if(drawX<=128&&drawX+width>=0&&drawY+height>=0&&drawY<=160) {
			// The clip is not restored before returning, so it stays at the actor or icon
			// rectangle and later drawing must set its own.
			g.setClip(drawX,drawY, width, height);
			g.drawImage(hp==0?bodyImage:altImage, drawX, drawY, 0);
			
			if(BaseScreen.debugMode) {
				g.setColor(255,255,255);
				g.drawString(""+states[cellId], drawX, drawY, 0);
			}
			
			// The marker is recomputed from states on every visible frame, so it follows progress
			// changes made anywhere without extra bookkeeping.
			updateState();
			
			if(taskState!=0) {
				// The post-increment tests the old value: the test is false for 11 draws and true
				// on the 12th, which advances frameIndex and resets the count, so each frame shows
				// for 12 draws.
				if(frameTick++>10) {
					frameIndex++;
					frameTick = 0;
				}
				frameIndex %= 2;
				// Centres the 16-pixel icon over the sprite and sets it directly above the head:
				// drawX 40 and width 24 give tx 44 and ty drawY-16.
				int tx = drawX+(width>>1)-8;
				int ty = drawY-16;
				g.setClip(tx,ty, 16, 16);
				if(taskState == 1) {
					// Shifts the sheet left so only one frame falls inside the 16x16 clip:
					// frameIndex 1 shifts by 16 to show frame 1, and the extra 32 for state 2
					// selects frames 2 and 3.
					g.drawImage(taskIcon, tx-(frameIndex<<4), ty, 0);
				}else if(taskState == 2) {
					g.drawImage(taskIcon, tx-(frameIndex<<4)-32, ty, 0);
				}
			}
			
		}
	}
	
	/**
	 * Clears taskState, then returns on the first matching condition list. The lists for 2 are
	 * tested before those for 1, so 2 wins when both match. Ids 0 and 12 never get a marker. Most
	 * conditions pair this NPC's own entry with states[0] or another NPC's entry.
	 */
	private void updateState() {
		taskState = 0;
		switch(cellId) {
		case 0:{
			break;
		}case 1:{
			if(states[0]==0&&states[cellId]==0) {
				taskState = 2;
				return;
			}
			break;
		}case 2:{
			if((states[0]==2&&states[2]==0)
			||((states[0]==6)&&(states[2]==1||states[2]==2))
			||(states[0]==17&&states[2]==4)
			||(states[0]==19&&states[2]==6&&states[7]==7)
			||(states[0]==24&&states[2]==7)
			||(states[0]==31&&states[2]==8)
			||(states[0]==40&&states[2]==9)) {
				taskState = 2;
				return;
			}else if(states[2]==3||(states[0]==17&&states[2]==5)){
				taskState = 1;
				return;
			}
			break;
		}case 3:{
			if((states[0]==2&&states[2]==1&&states[3]==0)
			||(states[2]>=2&&states[3]==1)
			||(states[0]==7&&states[6]==3&&states[3]==3)
			||(states[0]==7&&states[7]==4&&states[3]==4)
			||(states[0]==11&&states[3]==6)
			||(states[0]==22&&states[3]==7)
			||(states[0]==31&&states[3]==9)) {
				taskState = 2;
				return;
			}else if(states[3]==2||(states[0]==7&&states[3]==5)||states[3]==8){
				taskState = 1;
				return;
			}
			break;
		}case 4:{
			if((states[2]>=2&&states[4]==0)||(states[0]==21&&states[4]==2&&states[7]==9)) {
				taskState = 2;
				return;
			}
			break;
		}case 5:{
			if((states[0]==2&&states[5]==0&&states[3]==1)||(states[2]>=2&&states[5]==1)||(states[0]==19&&states[5]==3&&states[7]==6)||(states[0]==29&&states[5]==4)) {
				taskState = 2;
				return;
			}else if(states[5]==2){
				taskState = 1;
				return;
			}
			break;
		}case 6:{
			if((states[0]==1&&states[6]==0)||(states[0]==7&&states[6]==1)||(states[0]==17&&states[6]==4)||(states[0]==21&&states[6]==5&&states[4]==3)) {
				taskState = 2;
				return;
			}else if(states[0]==7&&(states[6]==2||states[6]==3)){
				taskState = 1;
				return;
			}
			break;
		}case 7:{
			if((states[0]==2&&states[7]==0&&states[5]==1)
			||(states[6]==4&&states[7]==2)||(states[6]==4&&states[7]==3)
			||(states[0]==14&&states[7]==5)||(states[0]==19&&states[7]==6&&states[5]>=4)
			||(states[0]==20&&states[7]==7&&states[4]==2)||(states[0]==21&&states[7]==8&&states[10]==5)
			||(states[0]==31&&states[7]==9)
			||(states[0]==39&&states[7]==10)
			||(states[0]==45&&states[7]==11)
			||(states[0]==47&&states[7]==12)) {
				taskState = 2;
				return;
			}else if((states[0]==2&&states[7]==1&&states[8]==1)
					|| (states[0]==7&&states[7]==4)){
				taskState = 1;
				return;
			}
			break;
		}case 8:{
			if((states[0]==2&&states[7]==1&&states[8]==0)||(states[0]==13&&states[8]==1)||(states[0]==33&&states[8]==4)) {
				taskState = 2;
				return;
			}
			break;
		}case 9:{
			if(states[0]==10&&states[9]==0) {
				taskState = 2;
				return;
			}
			break;
		}case 10:{
			if((states[0]==10&&states[9]==1&&states[10]==0)
			||(states[0]==14&&states[10]==1)
			||(states[0]==21&&states[10]==3)
			||(states[0]==31&&states[10]==5&&states[3]==10)
			||(states[0]==33&&states[10]==7&&states[8]==5)
			||(states[0]==37&&states[10]==10)
			||(states[0]==48&&states[10]==12)) {
				taskState = 2;
				return;
			}else if(states[0]==15&&states[10]==2||states[0]==21&&states[10]==4||states[0]==31&&states[10]==6||states[0]==33&&states[10]==8||states[0]==33&&states[10]==9
					||states[0]==39&&states[10]==11){
				taskState = 1;
				return;
			}
			break;
		}case 11:{
			if((states[0]==15&&states[11]==0&&states[10]==3)) {
				taskState = 2;
				return;
			}else if(states[0]==15&&states[11]==1){
				taskState = 1;
				return;
			}
			break;
		}case 12:{
			break;
		}
		
		}
		
	}
	
	
	
	/**
	 * The file is a sequence of readUTF records: a short length followed by that many bytes.
	 * Two-byte records are stage keys, and every other record is a dialogue line belonging to the
	 * key before it.
	 */
	private static void loadDialogue(int npcid) {//读取NPC在对应进度的对话
		int npcStage = states[npcid];
		Vector v = new Vector();
		try {
			InputStream in = Actor.class.getResourceAsStream("/dia/npc"+npcid+".dat");
			DataInputStream din = new DataInputStream(in);
			int npcIndex = 0;
			int key = -1;

			do {
				short ss = din.readShort();
				// A key is two ASCII digits, e.g. "07" gives 0*10+7 = 7 and "12" gives 1*10+2 =
				// 12. Any other record is skipped by its length, which passes over the lines of
				// earlier blocks.
				if(ss==2) {
					key = (din.readByte()-'0')*10+(din.readByte()-'0');
				}else{
					din.skip(ss);
				}
			} while (key!=npcStage);
			
			String st = din.readUTF();
			// Reading stops at the next key or at "END". For this reason a dialogue line exactly
			// two characters long would end the block early.
			while(st.length()!=2&&!st.equals("END")) {
				v.addElement(st);
				st = din.readUTF();
			}
		
			// The array is replaced as a whole and sized to the lines read; it is empty when a key
			// is followed directly by another key.
			BaseScreen.screen.dialogLines2 = new String[v.size()];
			v.copyInto(BaseScreen.screen.dialogLines2);
			din.close();
			v.removeAllElements();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Each case walks an else-if chain on this NPC's states entry, and the first matching branch
	 * decides. Branches with a cost test the counts before subtracting them; debugMode skips the
	 * count test. Some chains end in a non-dialogue action (trade menu, confirm, select icons)
	 * when no step matched.
	 */
	private void completeTask() {  //满足条件时推进任务并加载对话
		
		boolean succeed = false;
		switch(cellId) {
		case 0:{//奥卡
			break;
			
		}
		case 1:{
			if(states[1]<3) {
				succeed = true;
				
			}else if(states[1]==3&&states[7]==5) {
				succeed = true;
				
			}else if(states[1]==4) {
				if(BaseScreen.debugMode||CraftScreen.gameState.gems[13]>=1) {
					succeed = true;
					CraftScreen.gameState.gems[13]--;
					// When chooseItem returns 0 or less, this sets a gearBonuses entry and raises
					// stats[7] by 5. The items entry is set to 1 in both cases; the same pattern
					// repeats for items 8 and 7.
					if(CraftScreen.gameState.chooseItem(new SpecialItem(5,1,false))<=0) {
						CraftScreen.gameState.gearBonuses[4] = 1;
						CraftScreen.gameState.stats[7] += 5;
					}
					CraftScreen.gameState.items[5] = 1;
				}
				
			}else if(states[1]==5) {
				if(BaseScreen.debugMode||CraftScreen.gameState.hasEntity(2)) {
					succeed = true;
					
				}
				
			}else if(states[1]==6) {
				if(BaseScreen.debugMode||CraftScreen.gameState.hasEntityInState(2,2) ) {
					succeed = true;
					
				}
				
			}else if(states[1]==7&&states[0]==8||BaseScreen.debugMode) {
				succeed = true;
				if(CraftScreen.gameState.chooseItem(new SpecialItem(8,1,false))<=0) {
					CraftScreen.gameState.gearBonuses[5] = 1;
					CraftScreen.gameState.stats[7] += 5;
				}
				CraftScreen.gameState.items[8] = 1;
				BaseScreen.screen.enqueueMessage("得到宝石卷轴");
				
			}else if(states[1]==8&&states[0]==26||BaseScreen.debugMode) {
				succeed = true;
			
			}else if(states[1]==9&&states[10]==10||BaseScreen.debugMode) {
				succeed = true;
				
			}else if(states[1]>7) {
				BaseScreen.screen.loadSelectIcons();
			}
			
			
			break;
			
		}
		case 2:{
			if((states[6]==1&&states[2]==0)||(states[0]==6&&(states[2]==1||states[2]==2))) {
				succeed = true;
				
			}else if(states[2]==3&&states[0]==7) {
				if(BaseScreen.debugMode||CraftScreen.gameState.items[4]>=3) {
					succeed = true;
					CraftScreen.gameState.items[4] -= 3;
				}
				
			}else if(states[2]==4&&states[0]==17) {
				succeed = true;
				
			}else if(states[2]==5) {
				if(BaseScreen.debugMode||(CraftScreen.gameState.potions[0]>0&&CraftScreen.gameState.potions[3]>0)) {
					succeed = true;
					CraftScreen.gameState.potions[0]--;
					CraftScreen.gameState.potions[3]--;
				}
			}else if(states[2]==6&&states[7]==7) {
				succeed = true;
				
			}else if(states[2]==7&&states[0]==24) {
				succeed = true;
				
			}else if(states[2]==8&&states[0]==31) {
				succeed = true;
				
			}else if(states[2]==9&&states[0]==40) {
				succeed = true;
				
			}
			
			break;
		}case 3:{
			if((states[2]==1&&states[3]==0)||(states[3]==1&&states[2]>=2)) {
				succeed = true;
				
			}else if(states[3]==2) {
				if(BaseScreen.debugMode||CraftScreen.gameState.gems[44]>0) {
					succeed = true;
					CraftScreen.gameState.gems[44]--;
				}
				
			}else if(states[6]==3&&states[3]==3) {
				succeed = true;
				
			}else if(states[3]==4&&states[7]==4) {
				succeed = true;
				if(CraftScreen.gameState.chooseItem(new SpecialItem(7,1,false))<=0) {
					CraftScreen.gameState.gearBonuses[3] = 1;
					CraftScreen.gameState.stats[7] += 5;
				}
				CraftScreen.gameState.items[7] = 1;
				BaseScreen.screen.enqueueMessage("得到菜谱");
			}else if(states[3]==5) {
				// Each test is > 1, meaning at least 2, which matches the 2 subtracted from each
				// gem count.
				if(BaseScreen.debugMode||(CraftScreen.gameState.gems[36]>1&&CraftScreen.gameState.gems[27]>1&&CraftScreen.gameState.gems[47]>1)) {
					succeed = true;
					CraftScreen.gameState.gems[36] -= 2;
					CraftScreen.gameState.gems[27] -= 2;
					CraftScreen.gameState.gems[47] -= 2;
				}
			}else if(states[3]==6&&states[0]==11) {
				succeed = true;
				
			}else if(states[3]==7&&states[0]==22) {
				succeed = true;
				
			}else if(states[3]==8&&states[8]==4) {
				succeed = true;
				
			}else if(states[0]==31&&states[3]==9) {
				succeed = true;
				
			}else if(states[3]>=5) {
				BaseScreen.screen.askConfirm();
			}
			
			break;
		}case 4:{
			if((states[4]==0&&states[2]>=2)) {
				succeed = true;
				
			}else if(states[4]==1&&states[0]==19) {
				succeed = true;
				
			}else if(states[4]==2&&states[7]==9&&states[0]==21) {
				succeed = true;
				
			}else if(states[4]==2&&states[3]==9&&states[0]==22) {
				succeed = true;
				
			}
			
			break;
		}case 5:{
			if((states[3]==1&&states[5]==0)||(states[5]==1&&states[2]>=2)) {
				succeed = true;
				
			}else if(states[5]==2) {
				if(BaseScreen.debugMode||(CraftScreen.gameState.weapons[0]>0&&CraftScreen.gameState.weapons[4]>0)) {
					succeed = true;
					CraftScreen.gameState.weapons[0]--;
					CraftScreen.gameState.weapons[4]--;
				}
			}else if(states[5]==3&&states[0]==19) {
				succeed = true;
				
			}else if(states[5]==4&&states[0]==29) {
				succeed = true;
				
			}
			
			break;
		}case 6:{
			if((states[0]==1&&states[6]==0)||(states[0]==7&&states[6]==1)) {
				succeed = true;
				
			}else if(states[6]==2) {
				if(BaseScreen.debugMode||CraftScreen.gameState.gems[1]>=1) {
					succeed = true;
					
				}
			}else if(states[6]==3&&states[3]>3) {
				if(CraftScreen.gameState.gems[13]>=1||BaseScreen.debugMode) {
					succeed = true;
					CraftScreen.gameState.gems[13]--;
				}
				
			}else if(states[6]==4&&states[2]==6) {
				succeed = true;
				
			}else if(states[6]==5&&states[4]==3) {
				succeed = true;
				
			}else if(states[6]==6&&states[7]==12) {
				succeed = true;
				
			}
			
			break;
		}case 7:{
			if((states[5]==1&&states[7]==0)||(states[8]==1&&states[7]==1)||(states[6]>=2&&states[7]==2)) {
				succeed = true;
				
			}else if(states[7]==3&&states[6]>=4) {  
				succeed = true;
				
			}else if(states[7]==4&&states[3]==6) {
				succeed = true;
				
			}else if(states[0]==14&&states[7]==5) {
				succeed = true;
				
			}else if(states[0]==19&&states[7]==6&&states[5]>=4) {
				succeed = true;
				
			}else if(states[0]==20&&states[7]==7&&states[4]==2) {
				succeed = true;
				
			}else if(states[0]==21&&states[7]==8&&states[10]==5) {
				succeed = true;
				
			}else if(states[0]==31&&states[7]==9) {
				succeed = true;
				
			}else if(states[7]==10&&states[10]==12) {
				succeed = true;
				
			}else if(states[7]==11&&states[0]==45) {
				succeed = true;
				
			}else if(states[7]==12&&states[0]==47) {
				succeed = true;
				
			}
			
			break;
		}case 8:{
			if((states[7]==1&&states[8]==0)) {
				succeed = true;
				
			}else if(states[0]==13) {
				succeed = true;
				
			}else if(states[0]==22&&states[3]==8&&(states[8]==2||states[8]==3)) {
				succeed = true;
				
			}else if(states[8]==4&&states[0]==33) {
				succeed = true;
				
			}else if(states[7]>0) {
				BaseScreen.screen.openTradeMenu();
			}
			
			break;
		}case 9:{
			if(states[9]==0) {  
				succeed = true;
				
			}
			break;
		}case 10:{
			if(states[9]==1&&states[10]==0) {
				succeed = true;
				
			}else if(states[10]==1&&states[0]==14) {
				succeed = true;
				
			}else if(states[10]==2) {
				if(BaseScreen.debugMode||(CraftScreen.gameState.weapons[17]>0&&CraftScreen.gameState.gems[24]>0&&CraftScreen.gameState.gems[32]>0)) {
					succeed = true;
					CraftScreen.gameState.weapons[17]--;
					CraftScreen.gameState.gems[24]--;
					CraftScreen.gameState.gems[32]--;
				}
				
			}else if(states[10]==3&&states[0]==21) {
				succeed = true;
				
			}else if(states[10]==4) {
				if(BaseScreen.debugMode||(states[0]==21&&CraftScreen.gameState.weapons[16]>=10&&CraftScreen.gameState.gems[11]>=5)) {
					CraftScreen.gameState.weapons[16] -= 10;
					CraftScreen.gameState.gems[11] -= 5;
					succeed = true;
				}
				
			}else if(states[10]==5&&states[0]==31&&states[3]==10) {  
				succeed = true;
				
			}else if(states[10]==6) {  
				if(BaseScreen.debugMode||(CraftScreen.gameState.gems[27]>=5&&CraftScreen.gameState.gems[28]>= 10&&CraftScreen.gameState.gems[29]>=2)) {
					succeed = true;
					CraftScreen.gameState.gems[27] -= 5;
					CraftScreen.gameState.gems[28] -= 10;
					CraftScreen.gameState.gems[29] -= 2;
				}
				
			}else if(states[10]==7&&states[8]==5) {
				succeed = true;
				
			}else if(states[10]==8) {
				if(BaseScreen.debugMode||CraftScreen.gameState.gems[36]>=10) {
					CraftScreen.gameState.gems[36] -= 10;
					succeed = true;
				}
			}else if(states[10]==9) {  
				if(BaseScreen.debugMode||(CraftScreen.gameState.items[4]>=30&&CraftScreen.gameState.weapons[3]>=10&&CraftScreen.gameState.weapons[7]>=5)) {
					succeed = true;
					CraftScreen.gameState.items[4] -= 30;
					CraftScreen.gameState.weapons[3] -= 10;
					CraftScreen.gameState.weapons[7] -= 5;
				}
				
			}else if(states[10]==10&&states[0]==37) {
				succeed = true;
				
			}else if(states[10]==11) {
				if(BaseScreen.debugMode||CraftScreen.gameState.gems[39]>0) {
					succeed = true;
					
				}
			}else if(states[10]==12&&states[7]==13) {
				succeed = true;
				
			}
		
			break;
		}case 11:{
			if(states[10]==3&&states[11]==0) {
				succeed = true;
				
			}else if(states[11]==1) {
				if(BaseScreen.debugMode||CraftScreen.gameState.gems[5]>=5) {
					succeed = true;
					CraftScreen.gameState.gems[5] -= 5;
				}
				
			}if(states[11]>1)BaseScreen.screen.openTradeMenu();
			
			break;
		}case 12:{
			if(states[10]==0&&states[12]==0&&states[9]==1) {
				succeed = true;
				
			}
			
			break;
		}
		}
		
		// On success, the gameState hp and attackTimer are set to 0 before loading the dialogue
		// for the NPC's current state. That state is read as it stands, since nothing here
		// advances it.
		if(succeed) {
			CraftScreen.gameState.hp = 0;
			CraftScreen.gameState.attackTimer = 0;
			loadDialogue(cellId);
		}
	}
	
	
	
}
