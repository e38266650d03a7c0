/*
 * Animates and resolves one spell effect chosen by code 0 to 8. Codes 0 to 4 and 7 fly in the
 * facing direction by stepSize on each update until they leave the screen, exceed their range, are
 * blocked or hit the first overlapping enemy. Codes 5 and 6 stay on the player's tile, strike the
 * first enemy within three tiles on every update, and are drawn on the eight surrounding tiles.
 * Code 8 is drawn over the player. tick ends codes 5, 6 and 8 and clears ultimateReady. Frames are
 * cached per code in shared static arrays.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MagicEffect extends Entity
{
	/**
	 * Filled on the first construction of a code and shared by every effect of that code;
	 * releaseImage clears it.
	 */
	public static Image[][] frames = new Image[9][];
	// 每个效果的动画帧数。
	public static byte[] frameCounts = {1, 3, 3, 4, 5, 4, 4, 4, 4};

	// 各效果的最大飞行距离。
	public static byte[] maxRange = {50, 50, 50, 50, 50, 50, 70, 20, 0};

	/**
	 * Each row is a facing 0 to 3 and holds an (x, y) pair at index code*2; for example, facing 2
	 * with code 3 reads indices 6 and 7, giving (-15, -10).
	 */
	public static byte[][] offsets = // 按朝向排列的各效果起始偏移。
		{{8, -30, 4, -30, 4, -30, 0, -30, -5, -30, -5, -20, -5, -20, -3, -20, -3, -20},
		{8, -20, 4, -15, 4, -15, 0, -15, -5, -15, -5, 10, -5, 10, -3, 10, -3, 10},
		{-12, -20, -15, -10, -15, -10, -15, -10, -15, 0, -15, 0, -15, 0, -15, 0, -15, 0},
		{10, -20, 5, -10, 5, -10, 5, -10, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0}};

	// 跟随法术的目标格子，或移动法术的起点。
	public int targetX;
	/**
	 * For flying codes this is the launch pixel, so update measures distance travelled; for codes
	 * 5 and 6 these are tile coordinates.
	 */
	public int targetY;
	public DirectGraphics dg;

	public MagicEffect(int magicCode, int x, int y, int facing)
	{
		cellId = magicCode;
		stepSize = 4; // 每次移动的像素数。
		attackLock = 3;
		posX = x;
		posY = y;
		direction = facing;
		// File names join the code and the frame index, so code 3 frame 2 loads "/magic/32.png".
		if (frames[cellId] == null)
		{
			frames[cellId] = new Image[frameCounts[cellId]];
			for (int i = 0; i < frames[cellId].length; i++)
				frames[cellId][i] = BaseScreen.loadImage("/magic/" + cellId + i + ".png");
		}
		// 跟随法术以玩家所在格子为目标。
		if (cellId == 5 || cellId == 6) // 跟随法术。
		{
			targetX = CraftScreen.gameState.getTileX();
			targetY = CraftScreen.gameState.getTileY();
		}
		else if (cellId < 8) // 最后一个法术不是移动的法术。
		{
			posX += offsets[direction][cellId << 1];
			posY += offsets[direction][(cellId << 1) + 1];
			targetX = posX;
			targetY = posY;
		}
	}

	public final void draw(Graphics g)
	{
		dg = DirectUtils.getDirectGraphics(g);
		// attackTimer is the current frame index, advanced and wrapped in update.
		width = frames[cellId][attackTimer].getWidth();
		height = frames[cellId][attackTimer].getHeight();
		int x = posX - Camera.cameraX;
		// posY is the bottom edge, so the top is found by subtracting the height.
		int y = posY - height - Camera.cameraY;
		g.setClip(0, 0, 128, 160);
		if (cellId < 8) // 只对移动魔法生效。
		{
			if (x > 128 ||
				y > 160 || x + width <= 0 || y + height <= 0)
			{
				removeFromGame();
				return;
			}
		}

		// The effect is drawn only while the inherited hp is 0.
		if (hp == 0)
		{
			switch (cellId)
			{
				case 0:
				case 1:
				case 2: // 按朝向旋转绘制。
				{
					switch (direction)
					{
						case 0:
							// Frames are drawn unrotated for facing 2, which moves left, and
							// rotated for the other facings: 270 for up, 90 for down and 180 for
							// right.
							dg.drawImage(frames[cellId][attackTimer], x, y, 0, 270);
							break;
						case 1:
							dg.drawImage(frames[cellId][attackTimer], x, y, 0, 90);
							break;
						case 2:
							dg.drawImage(frames[cellId][attackTimer], x, y, 0, 0);
							break;
						case 3:
							dg.drawImage(frames[cellId][attackTimer], x, y, 0, 180);
							break;
					}
					break;
				}
				case 3:
				case 4:
				case 7:
					g.drawImage(frames[cellId][attackTimer], x, y, 0);
					break;
				case 5:
				case 6: // 在目标周围的8个格子绘图。
				{
					int x2, y2;
					for (int i = 0; i < 8; i++)
					{
						// Tile coordinates times 16 give pixels, and adding 8 puts the
						// centre-anchored frame in the middle of each neighbouring tile.
						x2 = (targetX + PathFinder.dx[i]) << 4;
						x2 = x2 - Camera.cameraX + 8;
						y2 = (targetY + PathFinder.dy[i]) << 4;
						y2 = y2 - Camera.cameraY + 8;
						g.drawImage(frames[cellId][attackTimer], x2, y2, Graphics.HCENTER | Graphics.VCENTER);
					}
					break;
				}
				case 8:
					// The frame is placed 13 pixels left of the player's horizontal centre, with
					// its bottom 4 pixels below the player's posY.
					int finishX = CraftScreen.gameState.posX + (CraftScreen.gameState.width >> 1) - 13 - Camera.cameraX;
					int finishY = CraftScreen.gameState.posY + 4 - height - Camera.cameraY;
					g.drawImage(frames[cellId][attackTimer], finishX, finishY, 0);
					break;
			}
		}
	}

	public final void tick()
	{
		// Codes 6 and 8 end once animFrame exceeds 3 and code 5 once it exceeds 1; ticks never end
		// the flying codes.
		animFrame++;
		if (cellId == 8 || cellId == 6)
		{
			if (animFrame > 3)
			{
				removeFromGame();
				CraftScreen.gameState.ultimateReady = false;
			}
		}
		else if (cellId == 5)
		{
			if (animFrame > 1)
			{
				removeFromGame();
				CraftScreen.gameState.ultimateReady = false;
			}
		}
	}

	public final void update()
	{
		attackTimer++;
		// For example, code 3 has 4 frames and cycles 0, 1, 2, 3, 0.
		if (attackTimer >= frameCounts[cellId]) // 循环播放。
			attackTimer = 0;
		if (cellId == 5 || cellId == 6)
			hitTarget();
		else if (cellId < 8)
		{
			// The range check runs before moving. Code 0 with range 50 and step 4 moves 13 times
			// to reach 52 and is removed on the next update.
			if (Math.abs(targetX - posX) + Math.abs(targetY - posY) >= maxRange[cellId])
			{
				removeFromGame();
				return;
			}
			if (!tryMove())
			{
				removeFromGame();
				return;
			}
			switch (direction)
			{
				case 0:
					posY -= stepSize;
					break;
				case 1:
					posY += stepSize;
					break;
				case 2:
					posX -= stepSize;
					break;
				case 3:
					posX += stepSize;
					break;
			}
			// Collision is tested after the move, and any hit ends the effect.
			if (hitEnemies())
				removeFromGame();
		}
	}

	// 检查是否击中敌人，击中第一个即返回。
	private boolean hitEnemies()
	{
		boolean oneHit = false;
		Enemy enemy;
		int x, y, x2, y2, height2;
		int size = BaseScreen.actors.size();
		for (int i = 0; i < size; i++)
		{
			if (!(BaseScreen.actors.elementAt(i) instanceof Enemy)) continue;
			enemy = (Enemy)BaseScreen.actors.elementAt(i);
			if (enemy.hp <= 0) continue;
			x = posX;
			// The tested point is the effect's horizontal centre at about its bottom edge (posY).
			// It must fall inside the enemy box, which spans enemy.height pixels above enemy.posY.
			y = posY - (height >> 1);
			height2 = height >> 1;
			x2 = enemy.posX;
			y2 = enemy.posY - enemy.height;
			if (x + (width >> 1) < x2 || x + (width >> 1) > x2 + enemy.width ||
				y + height2 < y2 || y + height2 > y2 + enemy.height) continue;

			// Codes 1 and 7 start an enemy magic of type 1 or 3 scaled from stats[5] instead of
			// dealing direct damage. Only the first live enemy in actors order is affected.
			if (cellId == 1)
				enemy.startMagic(1, CraftScreen.gameState.stats[5] / 3);
			else if (cellId == 7)
				enemy.startMagic(3, CraftScreen.gameState.stats[5] * 2 / 3);
			else
			{
				boolean flag = damageEnemy(enemy);
				// When damageEnemy reports true during the tutorial, the tutorial moves to step 14
				// with new dialog.
				if (flag && CraftScreen.gameState.tutorial)
				{
					CraftScreen.gameState.tutorialStep = 14;
					CraftScreen.gameState.dialogLines = new String[]{"我已经赋予你更多", "的能力.你要善用这"};
				}
			}
			enemy.setAggro();
			oneHit = true;
			break;
		}
		return oneHit;
	}

	private boolean damageEnemy(Enemy enemy)
	{
		int maxAttack = 0;
		switch (cellId)
		{
			case 0:
				// Damage scales with stats[5] using integer division. For example, 30 gives 10
				// for effect 0, 20 for effect 2 and 30 for effect 4. Effects 7 and 8 get 0.
				maxAttack = CraftScreen.gameState.stats[5] / 3;
				break;
			case 1:
				maxAttack = CraftScreen.gameState.stats[5] / 3;
				break;
			case 2:
				maxAttack = CraftScreen.gameState.stats[5] * 2 / 3;
				break;
			case 3:
				maxAttack = CraftScreen.gameState.stats[5] * 2 / 3;
				break;
			case 4:
				maxAttack = CraftScreen.gameState.stats[5];
				break;
			case 5:
				maxAttack = CraftScreen.gameState.stats[5] * 2 / 3;
				break;
			case 6:
				maxAttack = CraftScreen.gameState.stats[5] / 3;
				break;
		}
		// The result of takeDamage is passed back so hitEnemies can advance the tutorial.
		return enemy.takeDamage(maxAttack);
	}

	private void hitTarget()
	{
		// 对目标格子附近的第一个敌人生效。
		int distance;
		int size = BaseScreen.actors.size();
		for (int i = 0; i < size; i++)
		{
			if (!(BaseScreen.actors.elementAt(i) instanceof Enemy)) continue;
			Enemy enemy = (Enemy)BaseScreen.actors.elementAt(i);
			if (enemy.hp <= 0) continue;
			// Uses Manhattan distance in tiles, so an enemy two across and one down qualifies.
			// This runs on every update, so the same enemy can be struck repeatedly.
			distance = Math.abs(targetX - enemy.getTileX()) + Math.abs(targetY - enemy.getTileY());
			if (distance <= 3)
			{
				if (cellId == 5)
					damageEnemy(enemy);
				else if (cellId == 6)
					enemy.startMagic(1, CraftScreen.gameState.stats[5] / 3);
				return;
			}
		}
	}

	public final void releaseImage()
	{
		// Clearing the shared cache makes the next construction of this code reload its frames.
		try { frames[cellId] = null; } catch (Exception ex) {}
	}
}
