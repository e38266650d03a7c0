/*
 * Models the player character: its stats, carried counts, magic charge, per-frame animation and
 * HUD drawing, key handling, and the tile checks that trigger map changes and story scripts. The
 * inherited hp field serves as an action state (0 idle, 1 running, 2 attacking, 3 gathering, 4
 * casting, 5 woodcutting, 6 mining), and attackTimer serves as that state's frame counter. update
 * moves the state on from input, tick drains or regenerates stamina and hands out resources, and
 * draw picks a sprite-sheet frame from the state and direction. Stats live in one int array that
 * recalcStats rebuilds from the level, the equipped items and gearBonuses, while equip and unequip
 * apply one item's changes. While tutorial is true, tutorialStep decides which keys work; update,
 * handleTile and the attack results move it on.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Entity and uses its posX/posY in pixels (posY at the feet), direction 0-3 (up, down,
 * left, right, as handleInput sets them), width/height, stepSize, animFrame, hp and attackTimer.
 */
public final class Hero extends Entity {

    /**
     * Static, so every Hero shares it; resetState replaces it with nine false entries, and the
     * tutorial unlocks entry 0 and later all of them.
     */
    public static boolean[] magicUnlocked;
    /**
     * -1 means no magic; otherwise an index 0-8 into magicCosts, magicCharge and magicImages,
     * mirrored into stats[16].
     */
    public int selectedMagic = -1;
    /**
     * Counts heavy hits in applyDamage; equipment wear is checked when it passes 5, and then it
     * restarts at 0.
     */
    public int tickCounter;
    /**
     * Index into attackFrames for the HUD action icon: update sets 0 while attacking, 1 while
     * woodcutting and 2 while mining.
     */
    public int animFrame2;
    /**
     * Charge each magic must reach before handleInput lets it cast; tick adds one charge per call,
     * so magic 0 is ready 3 ticks after a cast empties it and magic 7 after 20.
     */
    public static byte[] magicCosts = {3, 5, 5, 5, 5, 5, 10, 20, 20};
    /**
     * Filled on demand: cycleMagic and selectMagic load the icon of the magic being selected.
     */
    public static Image[] magicImages = new Image[9];
    /**
     * Casting sheets: [0] for magics 0-2 with three frames, [1] for the rest with two frames.
     */
    public static Image[] attackImages = new Image[2];
    public static Image treeImage = BaseScreen.loadImage("/hero/cutree.png");
    /**
     * HUD action icons, indexed by animFrame2.
     */
    public static Image[] attackFrames;
    /**
     * Set when magic 8 starts casting; this class never clears it.
     */
    public boolean ultimateReady;

    /**
     * Six equipment slots; recalcStats adds the stats of every non-null slot into the hero's
     * stats.
     */
    public ClothEquipment[] equips;
    /**
     * Carried equipment. chooseItem casts each element to Item and hasEntity casts each to
     * ClothEquipment, so every element must pass both casts.
     */
    public Vector sprites;
    /**
     * Carried counts indexed by item id; resetState sizes these arrays from Daemon.maxLevel,
     * Food.count, ClothItem.count and SpecialItem.maxSpecial.
     */
    public int[] potions;
    public int[] gems;
    public int[] weapons;
    /**
     * items[0] starts at 1 after resetState; woodcutting raises items[4].
     */
    public int[] items;

    /**
     * One entry per enemy name, so the length follows Enemy.monsterNames.
     */
    public byte[] visitFlags;

    // Charge per magic; the magic can be cast once it reaches magicCosts
    public byte[] magicCharge;

    // [0]=level [1]=hp [2]=stamina [8]=experience [10]=max hp [14]=max stamina [16]=selected magic
    public int[] stats;

    /**
     * Six extra bonuses read by recalcStats: [0] adds to stats[6], [1] to max hp, [2] to stats[5],
     * and each of [3], [4] and [5] that equals 1 adds 5 to stats[7].
     */
    public int[] gearBonuses;

    /**
     * HUD pieces loaded by loadImages; headY, leftX and rightX place them against the 128x160 area
     * that drawHud clips to.
     */
    public Image headImage;
    public Image leftImage;
    public Image rightImage;
    public Image hpBarImage;
    public Image expBarImage;
    public int headY;
    public int leftX;
    public int rightX;
    /**
     * Starts true. While it is true, damage is ignored, keys are gated by tutorialStep, and on map
     * 8 handleTile checks tutorial waypoints instead of exits.
     */
    public boolean tutorial;
    /**
     * Starts at -2. Steps 0-3 are walking waypoints, step 12 unlocks magic, step 20 ends the
     * tutorial, and steps 21-23 return to resumeStep.
     */
    public int tutorialStep;

    /**
     * Shared sheets for idle/walk, run and fight frames; loadImages reassigns them each time a
     * Hero is built.
     */
    public static Image moveImage;
    public static Image runImage;
    public static Image fightImage;
    /**
     * The enemy the current attack lands on, chosen by checkHits; update damages it when the
     * attack animation ends.
     */
    public Enemy hitTarget;

    public static Image mineImage = BaseScreen.loadImage("/hero/mine.png");
    
    /**
     * Fetched again from the Graphics on each draw call; used for the mirrored left-facing frames.
     */
    public DirectGraphics directGraphics;
    /**
     * Steps per walk-animation frame: 3 when walking, 2 when running, switched by tick and update.
     */
    public int moveDelay;
    
    /**
     * Ticks since the last wood, ore or Food yield; a yield happens once it passes 5.
     */
    private int idleTimer;
    /**
     * Counts idle ticks before tick lets a held move switch the hero to running.
     */
    private int stepTimer;
    /**
     * Drives stamina regeneration every 8 ticks and drain every 2 ticks.
     */
    private int frameTick;
    /**
     * Set by handleInput when an allowed direction is held; update clears it at the start of each
     * call, and tick reads it.
     */
    private boolean moved;
    /**
     * Chooses the Food id range that gathering (state 3) draws from.
     */
    public int dropTier;
    
    /**
     * invulnerable blocks applyDamage; tick counts invulnTimer up and clears the flag once the
     * timer passes 3.
     */
    public int invulnTimer;
    public boolean invulnerable;
    /**
     * True while a gathering session is active; state 3 yields Food only while it is set.
     */
    public boolean selecting;
    public byte[] reserved = new byte[]{0, 0};
    
    /**
     * Two-line tutorial messages; null hides them.
     */
    public String[] dialogLines;
    /**
     * blink flips every sixth drawTutorialArrow call, which makes the waypoint arrow bob.
     */
    public boolean blink;
    public int blinkTimer;
    public Image arrowImage;
    public Image pointerImage;
    /**
     * Tutorial step restored when step 23 finishes.
     */
    public int resumeStep;

    /**
     * gearBonuses must exist before resetState, because resetState's recalcStats reads it, and
     * resetState also needs BaseScreen.screen to be set already. loadImages then calls cycleMagic,
     * which returns at once here because no magic is selected and tutorialStep is -2.
     */
    public Hero() {
        height = 32;
        moved = false;
        moveDelay = 3;
        selecting = false;
        tutorial = true;
        tutorialStep = -2;
        gearBonuses = new int[]{0, 0, 0, 0, 0, 0};
        selectedMagic = -1;
        attackLock = 0;
        resetState();
        loadImages();
    }

    /**
     * Returns the hero to a fresh level-1 state: empty slots and inventory, no magic, zero
     * charges, cleared visit flags and screen flagBits, then initStats. The end of the tutorial
     * also calls it, so anything gained during the tutorial is dropped. Every array is newly
     * allocated rather than cleared.
     */
    public final void resetState() {
        equips = new ClothEquipment[6];
        sprites = new Vector();
        // Lengths come from the item classes' counts, so an item id indexes these arrays directly.
        potions = new int[Daemon.maxLevel];
        gems = new int[Food.count];
        weapons = new int[ClothItem.count];
        items = new int[SpecialItem.maxSpecial];
        // Replacing the static array affects every Hero instance.
        magicUnlocked = new boolean[9];
        selectedMagic = -1;
        magicCharge = new byte[9];
        stats = new int[17];
        // Kept in step with selectedMagic, which is -1 here.
        stats[16] = -1;
        BaseScreen.screen.flagBits = 0L;
        visitFlags = new byte[Enemy.monsterNames.length];
        items[0] = 1;
        initStats();
        // Only a hint to the VM after the old arrays are dropped.
        System.gc();
    }

    /**
     * Converts tile coordinates to pixels: x * 16, and y * 16 + 14 so that posY lands near the
     * bottom of the tile. Tile (5, 11) gives posX 80 and posY 190.
     */
    public final void setPosition(int x, int y, int dir) {
        posX = x << 4;
        posY = (y << 4) + 14;
        direction = dir;
    }

    /**
     * Loads the HUD and action sheets and lays out the HUD. headY aligns the head image with the
     * bottom of a 160-pixel screen, and rightX aligns the right panel with the 128-pixel right
     * edge. leftX places the left panel one right-panel width further left, overlapping it by 5
     * pixels.
     */
    private void loadImages() {
        headImage = BaseScreen.loadImage("/hero/sthead.png");
        leftImage = BaseScreen.loadImage("/hero/mleft.png");
        rightImage = BaseScreen.loadImage("/hero/mright.png");
        hpBarImage = BaseScreen.loadImage("/hero/bb.png");
        expBarImage = BaseScreen.loadImage("/hero/rb.png");
        moveImage = BaseScreen.loadImage("/hero/move.png");
        runImage = BaseScreen.loadImage("/hero/run.png");
        fightImage = BaseScreen.loadImage("/hero/fight.png");
        headY = 160 - headImage.getHeight();
        rightX = 128 - rightImage.getWidth();
        leftX = rightX - rightImage.getWidth() + 5;
        // Refreshes the selected magic's icon; does nothing when no magic is selected.
        cycleMagic();
        attackImages[0] = BaseScreen.loadImage("/hero/magic012.png");
        attackImages[1] = BaseScreen.loadImage("/hero/magic3.png");
        attackFrames = new Image[3];
        attackFrames[0] = BaseScreen.loadImage("/hero/a0.png");
        attackFrames[1] = BaseScreen.loadImage("/hero/a1.png");
        attackFrames[2] = BaseScreen.loadImage("/hero/a2.png");
    }

    /**
     * Moves selectedMagic to the next unlocked magic, wrapping from 8 to 0, loads its icon and
     * stores it in stats[16]. With 0, 2 and 5 unlocked and 2 selected, the loop tries 3 and 4 and
     * stops at 5; from 5 it tries 6, 7 and 8 and stops at 0.
     */
    private void cycleMagic() {
        // Outside the tutorial, switching needs Actor.states[10] of at least 3. Inside it,
        // switching needs tutorialStep 12 or later. Nothing happens while no magic is selected.
        if ((Actor.states[10] < 3 && !tutorial) || (tutorial && tutorialStep < 12) || selectedMagic == -1) return;
        // The loop also stops when it comes back to the start, so when only the current magic is
        // unlocked it is selected again.
        int next = selectedMagic;
        do {
            if (++next == 9) next = 0;
        } while (!magicUnlocked[next] && selectedMagic != next);
        // Still locked only if the scan wrapped back to a locked start; the selection then falls
        // back to magic 0.
        if (!magicUnlocked[next]) selectedMagic = 0;
        else selectedMagic = next;
        // The icon path is built from the index, for example /magicm/m5.png for magic 5.
        magicImages[selectedMagic] = BaseScreen.loadImage(new StringBuffer().append("/magicm/m").append(selectedMagic).append(".png").toString());
        stats[16] = selectedMagic;
    }

    /**
     * Selects magic idx directly, with no unlock check, and loads its icon unless idx is -1.
     */
    public final void selectMagic(int idx) {
        selectedMagic = idx;
        if (selectedMagic != -1) magicImages[selectedMagic] = BaseScreen.loadImage(new StringBuffer().append("/magicm/m").append(selectedMagic).append(".png").toString());
        stats[16] = selectedMagic;
    }

    /**
     * Level 1 is the base; recalcStats derives everything else.
     */
    private void initStats() {
        stats[0] = 1;
        recalcStats();
    }

    /**
     * Rebuilds the derived stats from the level in stats[0], every equipped item and gearBonuses,
     * and refills current hp and stamina to the new maximums. At level 1 with no equipment or
     * bonuses: max hp stats[10] = 52, max stamina stats[14] = 52 + 1*5 = 57, stats[5] = 15 + 2 +
     * 1*2 = 19, stats[6] = 5 + 2 + 1*2 = 9, and stats[7] = 2.
     */
    public final void recalcStats() {
        // Base values: hp and stamina are 50 plus 2 per level, stats[3] and stats[4] equal the
        // level, stats[5] is 15 plus 2 per level and stats[6] is 5 plus 2 per level.
        stats[1] = 50 + stats[0] * 2;
        stats[2] = 50 + stats[0] * 2;
        stats[3] = stats[0];
        stats[4] = stats[0];
        stats[5] = 15 + stats[0] * 2;
        stats[6] = 5 + stats[0] * 2;
        // bonuses[j] sums stat j over all equipped items; only indexes 0, 1, 3, 4, 5, 7, 8, 9, 10
        // and 11 are read below.
        short[] bonuses = new short[14];
        for (int i = 0; i < equips.length; i++) {
            if (equips[i] != null) {
                for (int j = 0; j < equips[i].stats.length; j++) bonuses[j] += equips[i].stats[j];
            }
        }
        stats[5] += bonuses[0];
        stats[6] += bonuses[1];
        // Max hp adds equipment stat 3 and gearBonuses[1].
        stats[10] = stats[1] + bonuses[3] + gearBonuses[1];
        // Current hp is set to the new maximum, so every rebuild, level-ups included, heals fully.
        stats[1] = stats[10];
        stats[11] = bonuses[4];
        stats[12] = bonuses[5];
        stats[3] += bonuses[7];
        stats[13] = bonuses[8];
        stats[4] += bonuses[10];
        // Each point of stats[4] adds 5 to stamina before the maximum is taken.
        stats[2] += stats[4] * 5;
        stats[14] = bonuses[9] + stats[2];
        stats[15] = bonuses[11];
        // Twice stats[3], plus 5 for each of gearBonuses[3..5] that equals 1; getAttackRange
        // divides this by 5.
        stats[7] = (stats[3] << 1) + (gearBonuses[3] == 1 ? 5 : 0) + (gearBonuses[4] == 1 ? 5 : 0) + (gearBonuses[5] == 1 ? 5 : 0);
        // Current stamina is also refilled to its maximum.
        stats[2] = stats[14];
        // stats[5] and stats[6] gain twice the final stats[3] and stats[4], which already include
        // the equipment bonuses added above.
        stats[5] += stats[3] * 2 + gearBonuses[2];
        stats[6] += stats[4] * 2 + gearBonuses[0];
    }

    /**
     * Adds one item's stats to the current stats, using the same index mapping as recalcStats. It
     * does not touch the equips array; the caller keeps equips in step. stats[7] is recomputed as
     * twice stats[3] only, and clampStats caps current hp and stamina at the new maximums.
     */
    public final void equip(ClothEquipment eq) {
        if (eq == null) return;
        stats[5] += eq.stats[0];
        stats[6] += eq.stats[1];
        stats[10] += eq.stats[3];
        stats[11] += eq.stats[4];
        stats[12] += eq.stats[5];
        stats[3] += eq.stats[7];
        stats[13] += eq.stats[8];
        stats[14] += eq.stats[9];
        stats[4] += eq.stats[10];
        stats[15] += eq.stats[11];
        stats[7] = stats[3] << 1;
        stats[5] += eq.stats[7] << 1;
        stats[14] += eq.stats[10] * 5;
        stats[6] += eq.stats[10] * 2;
        clampStats();
    }

    /**
     * Exact inverse of equip's changes, so equip followed by unequip restores every maximum.
     * Current hp and stamina change only when clampStats finds them above a maximum the removal
     * lowered.
     */
    public final void unequip(ClothEquipment eq) {
        if (eq == null) return;
        stats[5] -= eq.stats[0];
        stats[6] -= eq.stats[1];
        stats[10] -= eq.stats[3];
        stats[11] -= eq.stats[4];
        stats[12] -= eq.stats[5];
        stats[3] -= eq.stats[7];
        stats[13] -= eq.stats[8];
        stats[14] -= eq.stats[9];
        stats[4] -= eq.stats[10];
        stats[15] -= eq.stats[11];
        stats[7] = stats[3] << 1;
        stats[5] -= eq.stats[7] << 1;
        stats[14] -= eq.stats[10] * 5;
        stats[6] -= eq.stats[10] << 1;
        clampStats();
    }

    /**
     * Caps current hp at stats[10] and stamina at stats[14]; values under the caps are left alone.
     */
    public final void clampStats() {
        if (stats[1] > stats[10]) stats[1] = stats[10];
        if (stats[2] > stats[14]) stats[2] = stats[14];
    }

    /**
     * Adds experience and levels up as many times as it covers, carrying the remainder forward.
     * From level 1 with 0 experience, gaining 1000: 300 reaches level 2 with 700 left, 500 reaches
     * level 3 with 200 left, and 700 is then needed. At level 60 or above it returns without
     * adding anything.
     */
    public final void gainExp(int amount) {
        if (stats[0] >= 60) return;
        stats[8] += amount;
        int need = expForLevel(stats[0] + 1);
        boolean leveled = false;
        while (stats[8] >= need) {
            stats[0]++;
            stats[8] -= need;
            need = expForLevel(stats[0] + 1);
            leveled = true;
        }
        if (leveled) {
            recalcStats();
            // Shown once, with the final level, however many levels were gained; recalcStats above
            // has already refilled hp and stamina.
            BaseScreen.screen.showDialog(new StringBuffer().append("升级到").append(stats[0]).append("级").toString(), 1);
        }
    }

    /**
     * Experience needed to reach level from the level below it: (2*level - 1) times a multiplier
     * that grows by bracket, 100 up to level 10, then 150, 200, 300, 400, 500 for levels 51-55 and
     * 700 for levels 56-59. Level 2 needs 300, level 11 needs 21*150 = 3150 and level 59 needs
     * 117*700 = 81900; level 60 or more returns Integer.MAX_VALUE.
     */
    public static int expForLevel(int level) {
        int need = 0;
        if (level <= 10) need = (level * 2 - 1) * 100;
        else if (level > 10 && level <= 20) need = (level * 2 - 1) * 150;
        else if (level > 20 && level <= 30) need = (level * 2 - 1) * 200;
        else if (level > 30 && level <= 40) need = (level * 2 - 1) * 300;
        else if (level > 40 && level <= 50) need = (level * 2 - 1) * 400;
        else if (level > 50 && level <= 55) need = (level * 2 - 1) * 500;
        else if (level > 55 && level <= 59) need = (level * 2 - 1) * 700;
        else if (level >= 60) need = Integer.MAX_VALUE;
        return need;
    }

    /**
     * 15 plus stats[7]/5, which is 15 at level 1, where stats[7] is 2. chooseItem uses the result
     * as its number of option slots.
     */
    public final int getAttackRange() {
        return 15 + stats[7] / 5;
    }

    /**
     * Lists everything carried as Item objects and asks CraftScreen.findSlot where required would
     * fit; tick treats a result above 0 as room to add one more. Equipment in sprites and special
     * items take one entry each. Potion, gem and weapon counts are split into stacks of 10 plus a
     * remainder, so a count of 23 gives stacks of 10, 10 and 3.
     */
    public final int chooseItem(Item required) {
        int range = getAttackRange();
        // count fills this array from the front; slots past count stay null.
        Item[] options = new Item[range];
        int count = 0;
        for (int i = 0; i < sprites.size(); i++) options[count++] = (Item) sprites.elementAt(i);
        for (int i = 0; i < items.length; i++) {
            // Special items are not split: each id with a positive count becomes one entry that
            // carries the whole count.
            if (items[i] > 0) options[count++] = new SpecialItem(i, items[i], false);
        }
        int i;
        for (i = 0; i < potions.length; i++) {
            int qty;
            if ((qty = potions[i]) > 0) {
                int tens = qty / 10;
                // Full stacks of 10 come first, then one stack for the remainder; a count of
                // exactly 20 gives two entries and no remainder entry.
                for (int j = 0; j < tens; j++) options[count++] = new Daemon(i, 10, false);
                int rem;
                if ((rem = qty % 10) > 0) options[count++] = new Daemon(i, rem, false);
            }
        }
        for (i = 0; i < gems.length; i++) {
            int qty;
            if ((qty = gems[i]) > 0) {
                int tens = qty / 10;
                for (int j = 0; j < tens; j++) options[count++] = new Food(i, 10, false);
                int rem;
                if ((rem = qty % 10) > 0) options[count++] = new Food(i, rem, false);
            }
        }
        for (i = 0; i < weapons.length; i++) {
            int qty;
            if ((qty = weapons[i]) > 0) {
                int tens = qty / 10;
                for (int j = 0; j < tens; j++) options[count++] = new ClothItem(i, 10, false);
                int rem;
                if ((rem = qty % 10) > 0) options[count++] = new ClothItem(i, rem, false);
            }
        }
        // required is not added to options; findSlot receives it separately.
        return CraftScreen.findSlot(options, required);
    }

    /**
     * Draws the current frame for action state hp and direction. It clips to the frame's width and
     * shifts the whole sheet left so the frame's column lands at sx. It also stores the frame's
     * width, and for some states its height, in the entity, where checkHits uses them for
     * collision. Walking down with attackTimer 2 clips 16 pixels wide and draws the sheet at sx -
     * 32, showing sheet columns 32-47.
     */
    public final void draw(Graphics g) {
        directGraphics = DirectUtils.getDirectGraphics(g);
        // posY is the feet, so the 32-pixel frame starts 32 pixels above it.
        int sx = posX - Camera.cameraX;
        int sy = posY - Camera.cameraY - 32;
        // The waypoint arrow is drawn before the hero, so the hero covers it where they overlap.
        if (tutorial) drawTutorialArrow(g);
        // Idle and walking frames: attackTimer 0-3 is the walk cycle that handleInput advances.
        switch (hp) {
            case 0:
                switch (direction) {
                    // Facing up, frames are 14 wide and start at sheet column 64 + 14*attackTimer.
                    case 0: width = 14; g.setClip(sx, sy, 14, 32); g.drawImage(moveImage, sx - 14 * attackTimer - 64, sy, 0); break;
                    case 1: width = 16; g.setClip(sx, sy, 16, 32); g.drawImage(moveImage, sx - (attackTimer << 4), sy, 0); break;
                    case 2:
                        switch (attackTimer) {
                            // Facing left draws through DirectGraphics with manipulation 8192, the
                            // library's horizontal flip, which mirrors the whole sheet, so these
                            // offsets index the mirrored image.
                            case 0: g.setClip(sx, sy, 16, 32); width = 16; directGraphics.drawImage(moveImage, sx - 91, sy, 0, 8192); break;
                            case 1: g.setClip(sx, sy, 14, 32); width = 14; directGraphics.drawImage(moveImage, sx - 77, sy, 0, 8192); break;
                            case 2: width = 16; g.setClip(sx, sy, 16, 32); directGraphics.drawImage(moveImage, sx - 61, sy, 0, 8192); break;
                            case 3: g.setClip(sx, sy, 14, 32); width = 14; directGraphics.drawImage(moveImage, sx - 47, sy, 0, 8192); break;
                        } break;
                    case 3:
                        switch (attackTimer) {
                            case 0: g.setClip(sx, sy, 16, 32); g.drawImage(moveImage, sx - 120, sy, 0); width = 16; break;
                            case 1: g.setClip(sx, sy, 14, 32); width = 14; g.drawImage(moveImage, sx - 136, sy, 0); break;
                            case 2: g.setClip(sx, sy, 16, 32); width = 16; g.drawImage(moveImage, sx - 150, sy, 0); break;
                            case 3: width = 14; g.setClip(sx, sy, 14, 32); g.drawImage(moveImage, sx - 166, sy, 0); break;
                        } break;
                } break;
            // Running frames from runImage, four per direction, 13 to 21 pixels wide.
            case 1:
                switch (direction) {
                    case 0:
                        if (attackTimer == 0) { g.setClip(sx, sy, 13, 32); g.drawImage(runImage, sx - 69, sy, 0); width = 13; }
                        else if (attackTimer == 1) { g.setClip(sx, sy, 17, 32); g.drawImage(runImage, sx - 82, sy, 0); width = 17; }
                        else if (attackTimer == 2) { g.setClip(sx, sy, 18, 32); g.drawImage(runImage, sx - 99, sy, 0); width = 18; }
                        else if (attackTimer == 3) { g.setClip(sx, sy, 16, 32); g.drawImage(runImage, sx - 117, sy, 0); width = 16; } break;
                    case 1:
                        if (attackTimer == 0) { g.setClip(sx, sy, 14, 32); g.drawImage(runImage, sx - 133, sy, 0); width = 14; }
                        else if (attackTimer == 1) { g.setClip(sx, sy, 16, 32); g.drawImage(runImage, sx - 147, sy, 0); width = 16; }
                        else if (attackTimer == 2) { g.setClip(sx, sy, 17, 32); g.drawImage(runImage, sx - 163, sy, 0); width = 17; }
                        else if (attackTimer == 3) { g.setClip(sx, sy, 17, 32); g.drawImage(runImage, sx - 180, sy, 0); width = 17; } break;
                    case 2:
                        if (attackTimer == 0) { g.setClip(sx, sy, 18, 32); directGraphics.drawImage(runImage, sx - 178, sy, 0, 8192); width = 18; }
                        else if (attackTimer == 1) { g.setClip(sx, sy, 15, 32); directGraphics.drawImage(runImage, sx - 163, sy, 0, 8192); width = 15; }
                        else if (attackTimer == 2) { g.setClip(sx, sy, 21, 32); directGraphics.drawImage(runImage, sx - 142, sy, 0, 8192); width = 21; }
                        else if (attackTimer == 3) { g.setClip(sx, sy, 15, 32); directGraphics.drawImage(runImage, sx - 127, sy, 0, 8192); width = 15; } break;
                    case 3:
                        if (attackTimer == 0) { g.setClip(sx, sy, 18, 32); g.drawImage(runImage, sx, sy, 0); width = 18; }
                        else if (attackTimer == 1) { g.setClip(sx, sy, 15, 32); g.drawImage(runImage, sx - 18, sy, 0); width = 15; }
                        else if (attackTimer == 2) { g.setClip(sx, sy, 21, 32); g.drawImage(runImage, sx - 33, sy, 0); width = 21; }
                        else if (attackTimer == 3) { g.setClip(sx, sy, 15, 32); g.drawImage(runImage, sx - 54, sy, 0); width = 15; } break;
                } break;
            // Fight frames: attackTimer 0-1, 2-3 and 4-6 show three frames; update ends the attack
            // on the call that sees 6 and resets attackTimer to 0.
            case 2:
                switch (direction) {
                    case 0:
                        if (attackTimer < 2) { g.setClip(sx, sy, 15, 32); g.drawImage(fightImage, sx - 203, sy, 0); width = 15; }
                        else if (attackTimer < 4) { g.setClip(sx, sy, 15, 32); g.drawImage(fightImage, sx - 219, sy, 0); width = 15; }
                        else if (attackTimer < 7) { g.setClip(sx, sy, 21, 32); g.drawImage(fightImage, sx - 236, sy, 0); width = 21; } break;
                    case 1:
                        // Facing down, the clip for the later frames starts 1 and 2 pixels higher
                        // while the sheet stays at sy.
                        if (attackTimer < 2) { g.setClip(sx, sy, 17, 32); g.drawImage(fightImage, sx, sy, 0); width = 17; }
                        else if (attackTimer < 4) { g.setClip(sx, sy - 1, 19, 32); g.drawImage(fightImage, sx - 18, sy, 0); width = 19; }
                        else if (attackTimer < 7) { g.setClip(sx, sy - 2, 22, 32); g.drawImage(fightImage, sx - 38, sy, 0); width = 22; } break;
                    case 2:
                        if (attackTimer < 2) { g.setClip(sx, sy, 18, 32); g.drawImage(fightImage, sx - 131, sy, 0); width = 18; }
                        else if (attackTimer < 4) { g.setClip(sx, sy, 21, 32); g.drawImage(fightImage, sx - 154, sy, 0); width = 21; }
                        else if (attackTimer < 7) { g.setClip(sx, sy, 23, 32); g.drawImage(fightImage, sx - 177, sy, 0); width = 23; } break;
                    case 3:
                        if (attackTimer < 2) { g.setClip(sx, sy, 18, 32); g.drawImage(fightImage, sx - 60, sy, 0); width = 18; }
                        else if (attackTimer < 4) { g.setClip(sx, sy, 21, 32); g.drawImage(fightImage, sx - 82, sy, 0); width = 21; }
                        else if (attackTimer < 7) { g.setClip(sx, sy, 23, 32); g.drawImage(fightImage, sx - 105, sy, 0); width = 23; } break;
                } break;
            // Gathering pose, one still frame per direction; this is the only branch that sets
            // height back to 32.
            case 3:
                switch (direction) {
                    case 0: width = 15; height = 32; g.setClip(sx, sy, 15, 32); g.drawImage(moveImage, sx - 196, sy, 0); break;
                    case 1: width = 16; height = 32; g.setClip(sx, sy + 5, 16, 32); g.drawImage(moveImage, sx - 180, sy + 5, 0); break;
                    case 2: width = 16; height = 32; g.setClip(sx, sy, 16, 32); directGraphics.drawImage(moveImage, sx, sy, 0, 8192); break;
                    case 3: width = 16; height = 32; g.setClip(sx, sy, 16, 32); g.drawImage(moveImage, sx - 211, sy, 0); break;
                } break;
            // Casting: magics 0-2 use the three-frame sheet attackImages[0], and the others use
            // the two-frame attackImages[1], drawn 4 pixels higher with a 36-pixel clip.
            case 4:
                if (selectedMagic < 3) {
                    switch (direction) {
                        case 0:
                            if (attackTimer == 0) { g.setClip(sx, sy, 14, 32); g.drawImage(attackImages[0], sx - 44, sy, 0); width = 14; }
                            else if (attackTimer == 1) { g.setClip(sx, sy, 14, 32); g.drawImage(attackImages[0], sx - 58, sy, 0); width = 14; }
                            else { g.setClip(sx, sy, 13, 32); g.drawImage(attackImages[0], sx - 72, sy, 0); width = 13; } break;
                        case 1:
                            if (attackTimer == 0) { g.setClip(sx, sy, 17, 32); g.drawImage(attackImages[0], sx, sy, 0); width = 17; }
                            else if (attackTimer == 1) { g.setClip(sx, sy, 13, 32); g.drawImage(attackImages[0], sx - 17, sy, 0); width = 13; }
                            else { g.setClip(sx, sy, 14, 32); g.drawImage(attackImages[0], sx - 30, sy, 0); width = 14; } break;
                        case 2:
                            if (attackTimer == 0) { g.setClip(sx, sy, 14, 32); directGraphics.drawImage(attackImages[0], sx - 43, sy, 0, 8192); width = 14; }
                            else if (attackTimer == 1) { g.setClip(sx, sy, 20, 32); directGraphics.drawImage(attackImages[0], sx - 23, sy, 0, 8192); width = 20; }
                            else { g.setClip(sx, sy, 23, 32); directGraphics.drawImage(attackImages[0], sx, sy, 0, 8192); width = 23; } break;
                        case 3:
                            if (attackTimer == 0) { g.setClip(sx, sy, 14, 32); g.drawImage(attackImages[0], sx - 85, sy, 0); width = 14; }
                            else if (attackTimer == 1) { g.setClip(sx, sy, 20, 32); g.drawImage(attackImages[0], sx - 99, sy, 0); width = 20; }
                            else { g.setClip(sx, sy, 23, 32); g.drawImage(attackImages[0], sx - 119, sy, 0); width = 23; } break;
                    }
                } else {
                    switch (direction) {
                        case 0:
                            if (attackTimer == 0) { g.setClip(sx, sy, 15, 36); g.drawImage(attackImages[1], sx - 37, sy - 4, 0); width = 15; }
                            else { g.setClip(sx, sy, 19, 36); g.drawImage(attackImages[1], sx - 52, sy - 4, 0); width = 19; } break;
                        case 1:
                            if (attackTimer == 0) { g.setClip(sx, sy, 16, 36); g.drawImage(attackImages[1], sx, sy - 4, 0); width = 16; }
                            else { g.setClip(sx, sy, 21, 36); g.drawImage(attackImages[1], sx - 16, sy - 4, 0); width = 21; } break;
                        case 2:
                            if (attackTimer == 0) { g.setClip(sx, sy, 18, 36); directGraphics.drawImage(attackImages[1], sx - 24, sy - 4, 0, 8192); width = 18; }
                            else { g.setClip(sx, sy, 24, 36); directGraphics.drawImage(attackImages[1], sx, sy - 4, 0, 8192); width = 24; } break;
                        case 3:
                            if (attackTimer == 0) { g.setClip(sx, sy, 18, 36); g.drawImage(attackImages[1], sx - 72, sy - 4, 0); width = 18; }
                            else { g.setClip(sx, sy, 24, 36); g.drawImage(attackImages[1], sx - 90, sy - 4, 0); width = 24; } break;
                    }
                } break;
            // Woodcutting: two frames per direction from treeImage, attackTimer 0 versus any other
            // value.
            case 5:
                switch (direction) {
                    case 0:
                        if (attackTimer == 0) { g.setClip(sx, sy, 14, 32); g.drawImage(treeImage, sx - 38, sy, 0); width = 14; }
                        else { g.setClip(sx, sy, 13, 32); g.drawImage(treeImage, sx - 52, sy, 0); width = 13; } break;
                    case 1:
                        if (attackTimer == 0) { g.setClip(sx, sy, 16, 32); g.drawImage(treeImage, sx - 65, sy, 0); width = 16; }
                        else { g.setClip(sx, sy, 13, 32); g.drawImage(treeImage, sx - 81, sy, 0); width = 13; } break;
                    case 2:
                        if (attackTimer == 0) { g.setClip(sx, sy, 14, 32); directGraphics.drawImage(treeImage, sx - 80, sy, 0, 8192); width = 14; }
                        else { g.setClip(sx, sy, 24, 32); directGraphics.drawImage(treeImage, sx - 56, sy, 0, 8192); width = 24; } break;
                    case 3:
                        if (attackTimer == 0) { g.setClip(sx, sy, 14, 32); g.drawImage(treeImage, sx, sy, 0); width = 14; }
                        else { g.setClip(sx, sy, 24, 32); g.drawImage(treeImage, sx - 14, sy, 0); width = 24; } break;
                } break;
            // Mining frames are 37 pixels tall and set height to 37. Facing left or right, the
            // clip and sheet move up 10 pixels, and facing left also moves them 10 pixels further
            // left.
            case 6:
                switch (direction) {
                    case 0:
                        if (attackTimer == 0) { g.setClip(sx, sy, 14, 37); g.drawImage(mineImage, sx - 28, sy, 0); width = 14; height = 37; }
                        else { g.setClip(sx, sy, 14, 37); g.drawImage(mineImage, sx - 42, sy, 0); width = 14; height = 37; } break;
                    case 1:
                        if (attackTimer == 0) { g.setClip(sx, sy, 14, 37); g.drawImage(mineImage, sx, sy, 0); width = 16; height = 37; }
                        else { g.setClip(sx, sy, 14, 37); g.drawImage(mineImage, sx - 14, sy, 0); width = 13; height = 37; } break;
                    case 2:
                        if (attackTimer == 0) { g.setClip(sx - 10, sy - 10, 24, 37); directGraphics.drawImage(mineImage, sx - 27 - 10, sy - 10, 0, 8192); width = 14; height = 37; }
                        else { g.setClip(sx - 10, sy - 10, 27, 37); directGraphics.drawImage(mineImage, sx - 10, sy - 10, 0, 8192); width = 14; height = 37; } break;
                    case 3:
                        if (attackTimer == 0) { g.setClip(sx, sy - 10, 24, 37); g.drawImage(mineImage, sx - 56, sy - 10, 0); width = 14; height = 37; }
                        else { g.setClip(sx, sy - 10, 27, 37); g.drawImage(mineImage, sx - 80, sy - 10, 0); width = 24; height = 37; } break;
                } break;
        }
    }

    /**
     * Draws the HUD: low-stamina warning, experience column, head and side panels, hp and stamina
     * bars, the selected magic's icon, the action icon and the magic charge gauge. Each bar clips
     * a full-length image to a window and slides it left in proportion to what is missing.
     */
    public final void drawHud(Graphics g) {
        g.setClip(0, 0, 128, 160);
        // Below 20% of max stamina the warning text shows and the stamina bar is skipped every
        // eighth frame, so it flashes. With a maximum of 57, 11 stamina gives 11*100/57 = 19 and
        // counts as low.
        boolean lowHp = stats[2] * 100 / stats[14] < 20;
        if (lowHp) CraftScreen.drawOutlinedText(g, "\u4f53\u529b\u8fc7\u4f4e", 64, 132, 65);
        g.setColor(0, 0, 255);
        g.fillRect(6, 141, 8, 16);
        // Blue 8x16 first, then black from the top over the part not yet earned. With 150 of 300
        // needed, black covers 16 - 2400/300 = 8 pixels and leaves the lower 8 blue.
        g.setColor(0, 0, 0);
        g.fillRect(6, 141, 8, 16 - (stats[8] << 4) / expForLevel(stats[0] + 1));
        g.drawImage(headImage, -5, headY + 2, 0);
        g.drawImage(leftImage, leftX, headY + 6, 0);
        g.drawImage(rightImage, rightX, headY + 6, 0);
        // The hp bar, drawn from expBarImage, is a 45-pixel window whose image slides left by 45 -
        // 45*hp/max. At 26 of 52 hp, 45*26/52 = 22, so it slides 23 pixels.
        g.setClip(34, headY + 9, 45, 4);
        g.drawImage(expBarImage, 34 - (45 - 45 * stats[1] / stats[10]), headY + 9, 0);
        if (!lowHp || BaseScreen.frameCount % 8L != 0L) {
            // Stamina window 37 pixels wide; the slide is 37 - 38*stamina/max, which is -1 at full
            // stamina and draws the image one pixel to the right.
            g.setClip(33, headY + 18, 37, 4);
            g.drawImage(hpBarImage, 33 - (37 - 38 * stats[2] / stats[14]), headY + 18, 0);
        }
        g.setClip(0, 0, 128, 160);
        // Drawn only after the selected magic's icon has been loaded.
        if (selectedMagic >= 0 && magicImages[selectedMagic] != null) g.drawImage(magicImages[selectedMagic], rightX + 2, headY + 7, 0);
        g.drawImage(attackFrames[animFrame2], leftX + 2, headY + 7, 0);
        g.setColor(0, 0, 255);
        if (selectedMagic > -1) {
            // The gauge is 18 pixels tall at full charge and grows upward. With charge 5 of cost
            // 10, h is 9 and the bar starts 9 pixels below the top.
            int h = 18 * magicCharge[selectedMagic] / magicCosts[selectedMagic];
            int y = headY + 5 + (18 - h);
            g.fillRect(rightX + 21, y, 3, h);
        }
    }

    /**
     * Per-frame timers and state effects: ends invulnerability, charges the selected magic,
     * regenerates stamina while idle, drains it in the work states, and hands out wood, ore or
     * Food every sixth work tick.
     */
    public final void tick() {
        frameTick++;
        // invulnTimer must exceed 3, so with the timer starting at 0 the flag clears on the fifth
        // tick.
        if (invulnerable && invulnTimer++ > 3) { invulnTimer = 0; invulnerable = false; }
        if (selectedMagic > -1) {
            // Charge grows by one per tick and is capped at magicCosts, so handleInput's equality
            // test passes once the charge is full.
            magicCharge[selectedMagic]++;
            if (magicCharge[selectedMagic] > magicCosts[selectedMagic]) magicCharge[selectedMagic] = magicCosts[selectedMagic];
        }
        switch (hp) {
            case 0: // idle, regen
                // One stamina point every 8 ticks; with a maximum of 57, refilling from 0 takes
                // 456 ticks.
                if (frameTick % 8 == 0) stats[2]++;
                if (stats[2] >= stats[14]) stats[2] = stats[14];
                // Switches to running when the player kept moving and stepTimer had already
                // reached 1; running doubles stepSize to 4 and speeds the animation with moveDelay
                // 2.
                if (stepTimer++ >= 1 && moved) {
                    stepTimer = 0; moveDelay = 2; stepSize = 4; hp = 1; break;
                }
                break;
            case 1:
            case 3:
            case 5:
            case 6: // running, gathering, woodcutting, mining
                // Drains one point every 2 ticks; at 0 the hero drops back to idle at walking
                // speed, with stepSize 2 and moveDelay 3.
                if (frameTick % 2 == 0) stats[2]--;
                if (stats[2] <= 0) { stats[2] = 0; stepSize = 2; moveDelay = 3; hp = 0; break; }
                // idleTimer values 0-5 pass through, so a yield comes every sixth tick.
                if (idleTimer++ >= 5) {
                    idleTimer = 0;
                    if (hp == 5) {
                        // Woodcutting adds one of special item 4 when chooseItem reports room,
                        // resetting a negative count to 0 first. Without room the hero stops and a
                        // message is shown.
                        int check = chooseItem(new SpecialItem(4, 1, false));
                        if (check > 0) {
                            if (items[4] < 0) items[4] = 0;
                            items[4]++;
                            BaseScreen.screen.enqueueMessage("获得木材!");
                            // Moves quest state Actor.states[0] from 6 to 7 when Actor.states[2]
                            // is 3 or 4.
                            if (Actor.states[0] == 6 && (Actor.states[2] == 3 || Actor.states[2] == 4)) Actor.states[0] = 7;
                        } else {
                            BaseScreen.screen.showDialog("背包已满!", 1);
                            attackTimer = 1; hp = 0;
                        }
                        break;
                    }
                    if (hp == 6) {
                        // Picks a tier from a roll between 1 and 100: up to 60 gives tier 0, 61-80
                        // tier 1, 81-95 tier 2 and 96-100 tier 3. The weapon id is the tier times
                        // 4, so a roll of 70 adds to weapons[4].
                        int r = BaseScreen.randomInt(1, 100);
                        int idx = -1;
                        if (r <= 60) idx = 0;
                        else if (r <= 80) idx = 1;
                        else if (r <= 95) idx = 2;
                        else if (r <= 100) idx = 3;
                        if (idx != -1) {
                            int check = chooseItem(new ClothItem(idx << 2, 1, false));
                            if (check > 0) {
                                if (weapons[idx << 2] < 0) weapons[idx << 2] = 0;
                                weapons[idx << 2]++;
                                BaseScreen.screen.enqueueMessage(new StringBuffer().append("获得").append(ClothItem.itemNames[idx << 2]).append("!").toString());
                                if (Actor.states[0] == 6 && Actor.states[2] == 3) Actor.states[0] = 7;
                            } else {
                                BaseScreen.screen.showDialog("背包已满!", 1);
                                hp = 0; attackTimer = 1;
                            }
                        }
                        break;
                    }
                    // Gathering yields only while selecting is set.
                    if (selecting && hp == 3) {
                        int itype = 0;
                        // Tiers 3, 4, 5, 6 and 8 each pass a range of four consecutive Food ids to
                        // randomInt; any other tier leaves itype at 0.
                        switch (dropTier) {
                            case 3: itype = BaseScreen.randomInt(32, 35); break;
                            case 4: itype = BaseScreen.randomInt(36, 39); break;
                            case 5: itype = BaseScreen.randomInt(28, 31); break;
                            case 6: itype = BaseScreen.randomInt(24, 27); break;
                            case 8: itype = BaseScreen.randomInt(44, 47); break;
                        }
                        int check = chooseItem(new Food(itype, 1, false));
                        if (check > 0) {
                            // A negative count is reset before the increment, as in the wood and
                            // ore branches.
                            if (gems[itype] < 0) gems[itype] = 0;
                            gems[itype]++;
                            BaseScreen.screen.enqueueMessage(new StringBuffer().append("获得").append(Food.foodNames[itype]).append("!").toString());
                        } else {
                            BaseScreen.screen.showDialog("背包已满!", 1);
                            hp = 0; attackTimer = 1;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs the tutorial script, then moves the action state on from input. Most tutorial steps
     * wait for a fresh direction-key press, replace dialogLines and move to the next step;
     * handleTile and the attack handling below also move some steps on. While dialogLines2 is set,
     * the action states and camera scroll are skipped.
     */
    public final void update() {
        if (tutorial) {
            // Steps -2 and -1 move on after a press of any of the four direction keys: up 2048,
            // down 4096, left 8192, right 16384.
            if (tutorialStep == -2) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"好了,我再教你上", "下左右走动啊"};
                    tutorialStep = -1;
                }
            } else if (tutorialStep == -1) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"按2键,向上走到箭", "头那里"};
                    tutorialStep = 0;
                }
            } else if (tutorialStep == 4) {
                // Moves on after left, up or down only, since right is not checked here, and
                // spawns the first tutorial enemy with new Enemy(5, 19, 8).
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"做得好!这里有一", "只野猪,接近它！"};
                    BaseScreen.actors.addElement(new Enemy(5, 19, 8));
                    tutorialStep = 5;
                }
            } else if (tutorialStep == 5) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"继续按朝向野猪的", "方向键就能进攻它!"};
                    tutorialStep = 6;
                }
            } else if (tutorialStep == 6 || tutorialStep == 7 || tutorialStep == 8) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) dialogLines = null;
            } else if (tutorialStep == 9) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"右下框里会显示你", "能使用的魔法!"};
                    tutorialStep = 10;
                }
            } else if (tutorialStep == 10) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"送你一把弓,当你", "和怪物在同一条线"};
                    tutorialStep = 11;
                }
            } else if (tutorialStep == 11) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"时,按5键向它射", "击!距离不要远!"};
                    tutorialStep = 12;
                }
            } else if (tutorialStep == 12) {
                // Spawns three enemies, unlocks and selects magic 0 and lands on step 13; the
                // message set here is cleared at once. From step 12 on, handleInput also allows
                // casting and cycling.
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"试试身手吧,怪物", "有很多呢!"};
                    tutorialStep = 13;
                    BaseScreen.actors.addElement(new Enemy(3, 17, 8));
                    BaseScreen.actors.addElement(new Enemy(3, 19, 8));
                    BaseScreen.actors.addElement(new Enemy(3, 25, 10));
                    dialogLines = null;
                    magicUnlocked[0] = true;
                    selectMagic(0);
                }
            } else if (tutorialStep == 14) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"些能力,用#键切换", ",用5键触发"};
                    tutorialStep = 15;
                    // Unlocks all nine magics so the player can cycle through them.
                    for (int i = 0; i < magicUnlocked.length; i++) magicUnlocked[i] = true;
                }
            } else if (tutorialStep == 15) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"杀死所有怪物,有", "光环的怪更难对付."};
                    tutorialStep = 16;
                }
            } else if (tutorialStep == 16) {
                // Steps 16 and 19 keep the message hidden until the monster check below moves the
                // tutorial on.
                dialogLines = null;
            } else if (tutorialStep == 17) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"你一分钟内没有干", "掉它,它将消失,但"};
                    tutorialStep = 18;
                }
            } else if (tutorialStep == 18) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = new String[]{"它会重新出现在地", "图的某个位置"};
                    tutorialStep = 19;
                }
            } else if (tutorialStep == 19) {
                dialogLines = null;
            } else if (tutorialStep == 20) {
                // Ends the tutorial: queues a story script in dialogLines2, drops the tutorial
                // images and resets the hero through resetState before clearing tutorial.
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) {
                    dialogLines = null; pointerImage = null; arrowImage = null;
                    BaseScreen.screen.dialogLines2 = new String[]{"奥卡:等等,你是谁,为什么我只能听到你的声音", "LD02010607090"};
                    resetState(); tutorial = false;
                }
            } else if (tutorialStep == 21) {
                // Steps 21-23 show a message, wait for a key, then restore hp to its maximum and
                // return to resumeStep.
                dialogLines = new String[]{"小心点，再给你些机会", "还有什么可以教给你的"};
                tutorialStep = 22;
            } else if (tutorialStep == 22) {
                if (BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096)) tutorialStep = 23;
            } else if (tutorialStep == 23) {
                stats[1] = stats[10];
                dialogLines = null; tutorialStep = resumeStep;
            }
            // From step 13 through 19, once no monsters remain (countMonsters(-1) == 0) the
            // tutorial jumps to step 20.
            if (tutorialStep > 12 && tutorialStep < 20 && CraftScreen.countMonsters(-1) == 0) {
                dialogLines = new String[]{"好了,让我想想还", "有什么可以教给你"};
                tutorialStep = 20;
            }
        }
        // Cleared on every call, so tick sees it only after a call in which handleInput moved the
        // hero.
        moved = false;
        // A running story script freezes the hero, and Camera.autoScroll is skipped as well.
        if (BaseScreen.screen.dialogLines2 != null) return;
        switch (hp) {
            case 0: // idle - handle input
                handleInput(); break;
            case 1: // moving
                // Releasing all keys drops running back to walking speed.
                if (BaseScreen.keyState == 0) { stepSize = 2; moveDelay = 3; hp = 0; }
                handleInput(); break;
            case 2: // attacking
                // The attack lasts until attackTimer passes 6, that is seven calls, then deals
                // damage once: twice stats[5], which is 38 at level 1.
                animFrame2 = 0;
                if (attackTimer++ >= 6) {
                    hp = 0; attackTimer = 0;
                    if (hitTarget != null) {
                        // The tutorial checks below treat takeDamage's result as a kill.
                        boolean killed = hitTarget.takeDamage(stats[5] << 1);
                        BaseScreen.screen.showPopup(Enemy.monsterNames[hitTarget.cellId]);
                        if (tutorial) {
                            // Step 6 moves on after the first hit lands, step 7 after a kill that
                            // spawns three more enemies, and step 8 ends when a kill leaves no
                            // monsters.
                            if (tutorialStep == 6) { tutorialStep = 7; dialogLines = new String[]{"就这样打,杀死它！", "可以得到猪肉."}; }
                            else if (tutorialStep == 7) {
                                if (killed) {
                                    tutorialStep = 8; dialogLines = new String[]{"图中还有3头野猪", "找到并杀死它们"};
                                    BaseScreen.actors.addElement(new Enemy(5, 17, 8));
                                    BaseScreen.actors.addElement(new Enemy(5, 19, 8));
                                    BaseScreen.actors.addElement(new Enemy(5, 25, 10));
                                }
                            } else if (tutorialStep == 8 && killed && CraftScreen.countMonsters(-1) == 0) {
                                tutorialStep = 9; dialogLines = new String[]{"现在我教你特殊能", "力,看右下角的方框."};
                            }
                        }
                    }
                } break;
            case 3: // gathering
                // 1 << direction + 11 parses as 1 << (direction + 11): facing up gives 2048, down
                // 4096, left 8192 and right 16384, so pressing the facing direction again ends
                // gathering.
                if (selecting && BaseScreen.isKeyPressed(1 << direction + 11)) { selecting = false; hp = 0; }
                break;
            case 4: // cast magic
                // Magics 0-2 spawn their MagicEffect on the third frame and finish after five; the
                // others spawn on the second and finish after four. Spawning empties the charge.
                if (selectedMagic < 3) {
                    attackTimer++;
                    if (attackTimer == 3) { BaseScreen.actors.addElement(new MagicEffect(selectedMagic, posX, posY, direction)); magicCharge[selectedMagic] = 0; }
                    else if (attackTimer >= 5) { hp = 0; attackTimer = 0; }
                } else {
                    attackTimer++;
                    if (attackTimer == 2) { BaseScreen.actors.addElement(new MagicEffect(selectedMagic, posX, posY, direction)); magicCharge[selectedMagic] = 0; }
                    else if (attackTimer >= 4) { attackTimer = 0; hp = 0; }
                } break;
            case 5: // woodcutting
                // Woodcutting and mining set the HUD icon and play four frames before returning to
                // idle.
                animFrame2 = 1;
                attackTimer++;
                if (attackTimer >= 4) { hp = 0; attackTimer = 0; }
                break;
            case 6: // mining
                animFrame2 = 2;
                attackTimer++;
                if (attackTimer >= 4) { hp = 0; attackTimer = 0; }
                break;
        }
        // Scrolls the camera after this call's movement.
        Camera.autoScroll();
    }

    /**
     * Reads keys while idle or running, in this order: casting, magic cycling, one direction of
     * movement, menus, debug keys, then tryMove and handleTile. Each step first asks checkHits;
     * when an enemy blocks, the step becomes an attack instead of a move.
     */
    private void handleInput() {
        // Casting needs a selected magic at full charge and, outside the tutorial,
        // BaseScreen.screen.musicOn; before tutorial step 12 the key is ignored.
        if (BaseScreen.isKeyPressed(32768) && selectedMagic > -1) { // 5 key: cast magic
            if (tutorial && tutorialStep < 12) return;
            if (BaseScreen.screen.musicOn || tutorial) {
                if (magicCharge[selectedMagic] == magicCosts[selectedMagic]) {
                    // Enters state 4; update spawns the effect and empties the charge a few frames
                    // later.
                    hp = 4;
                    attackTimer = 0;
                    if (selectedMagic == 8) ultimateReady = true;
                }
            }
        } else if (BaseScreen.isKeyPressed(131072)) { // # key: cycle magic
            if (tutorial && tutorialStep < 12) return;
            cycleMagic();
        }
        // Only one direction is handled per call, checked in the order up, down, left, right.
        if (BaseScreen.isHeld(2048)) { // up
            // In the tutorial, steps 0-3 each allow one direction (up, down, left, right in that
            // order); steps -2 and -1 allow none, and steps above 3 allow all.
            if (!tutorial || tutorialStep == 0 || tutorialStep > 3) {
                direction = 0; moved = true;
                if (!checkHits()) {
                    posY -= stepSize;
                    // Every moveDelay-th step advances the walk frame in attackTimer through 0-3,
                    // which is every third step at walking speed; posY is kept at 32 or more here.
                    if (animFrame++ % moveDelay == 0) { attackTimer++; if (attackTimer == 4) attackTimer = 0; if (posY < 32) posY = 32; }
                }
            }
        } else if (BaseScreen.isHeld(4096)) { // down
            if (!tutorial || tutorialStep == 1 || tutorialStep > 3) {
                direction = 1; moved = true;
                if (!checkHits()) {
                    posY += stepSize;
                    // Keeps posY at most mapRows*16 - 4, which is 412 for a map of 26 rows.
                    if (animFrame++ % moveDelay == 0) { attackTimer++; if (attackTimer == 4) attackTimer = 0; if (posY >= (Camera.mapRows << 4) - 4) posY = (Camera.mapRows << 4) - 4; }
                }
            }
        } else if (BaseScreen.isHeld(8192)) { // left
            if (!tutorial || tutorialStep == 2 || tutorialStep > 3) {
                direction = 2; moved = true;
                if (!checkHits()) {
                    posX -= stepSize;
                    if (animFrame++ % moveDelay == 0) { attackTimer++; if (attackTimer == 4) attackTimer = 0; if (posX < 0) posX = 0; }
                }
            }
        } else if (BaseScreen.isHeld(16384)) { // right
            if (!tutorial || tutorialStep == 3 || tutorialStep > 3) {
                direction = 3; moved = true;
                if (!checkHits()) {
                    posX += stepSize;
                    // Keeps posX at most mapCols*16 - 20, which is 508 for a map of 33 columns.
                    if (animFrame++ % moveDelay == 0) { attackTimer++; if (attackTimer == 4) attackTimer = 0; if (posX >= (Camera.mapCols << 4) - 20) posX = (Camera.mapCols << 4) - 20; }
                }
            }
        }
        // In the tutorial the whole condition is true, so the soft-key branch never runs; key
        // 524288 is also guarded by !tutorial.
        if (!BaseScreen.isKeyPressed(4) && !BaseScreen.isKeyPressed(262144) || tutorial) {
            if (BaseScreen.isKeyPressed(524288) && !tutorial) {
                BaseScreen.screen.menuState = 2; BaseScreen.screen.openMenu();
            } else if (BaseScreen.screen.autoSave && !BaseScreen.screen.battleMode && BaseScreen.isKeyPressed(16)) {
                BaseScreen.screen.battleMode = true; BaseScreen.screen.errorFlag = 0; BaseScreen.screen.autoSave = false;
            }
        } else { // left soft key: open the item menu
            BaseScreen.openHelp();
            BaseScreen.screen.storyLines = BaseScreen.wrapText("随时按左软键调出此菜单，即可随时获得各种物品和装备。在这里你可以迅速恢复体力，可以迅速加血以继续战斗，如果对练级感觉枯燥无味的话也可在这里迅速提升等级，还有各种各样的盔甲、药品、矿石、武器等都应有尽有，每次只需1元即可轻松获得，快看看吧！", 110);
            BaseScreen.screen.inDialog = true;
        }
        if (BaseScreen.debugMode) {
            if (BaseScreen.isKeyPressed(1024)) BaseScreen.screen.openTradeMenu();
            else if (BaseScreen.isKeyPressed(256)) BaseScreen.screen.loadSelectIcons();
        }
        // A fresh direction press resets the state to 0, with frame 0 when facing up and frame 1
        // otherwise. This runs after checkHits, so if isHeld also reports the key on the press
        // call, an attack started there is cancelled and attacks begin on later held calls.
        if (BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(4096) || BaseScreen.isKeyPressed(8192) || BaseScreen.isKeyPressed(16384)) {
            if (direction == 0) attackTimer = 0; else attackTimer = 1;
            hp = 0;
        }
        // handleTile runs last and reads getTileX and getTileY after the position changes above.
        tryMove();
        handleTile();
    }

    /**
     * Looks for a living enemy within 4 tiles by Manhattan distance, on the side the hero faces,
     * whose box overlaps the lower half of the hero's box. The first such enemy starts an attack,
     * becomes hitTarget and blocks the step. A non-enemy Actor whose tryTrigger returns true
     * becomes BaseScreen.screen.focusTarget and also ends the scan. With the hero at tile (10, 10)
     * and an enemy at (12, 11), the distance is 3 and passes.
     */
    private boolean checkHits() {
        boolean blocked = false;
        int count = BaseScreen.actors.size();
        // The previous target is kept so its hp bar can be hidden if it is no longer targeted.
        Enemy old = hitTarget;
        hitTarget = null;
        for (int i = 0; i < count; i++) {
            Object entity;
            // Enemy is tested first; other actors only get tryTrigger.
            if ((entity = BaseScreen.actors.elementAt(i)) instanceof Enemy) {
                Enemy e;
                if ((e = (Enemy) entity).hp > 0) {
                    int ex = e.getTileX(), ey = e.getTileY();
                    if (Math.abs(getTileX() - ex) + Math.abs(getTileY() - ey) <= 4) {
                        // Only enemies strictly on the facing side count: above for up, below for
                        // down, left for left, right for right.
                        if ((direction == 0 && e.posY < posY) || (direction == 1 && e.posY > posY) || (direction == 2 && e.posX < posX) || (direction == 3 && e.posX > posX)) {
                            // Passes the hero's lower half (top at posY - height/2, height/2 tall)
                            // and the enemy's full box, which runs up from its feet by its height.
                            if (Entity.overlaps(posX, posY - (height >> 1), width, height >> 1, e.posX, e.posY - e.height, e.width, e.height, 0)) {
                                hp = 2; attackTimer = 0; blocked = true; hitTarget = e; break;
                            }
                        }
                    }
                }
            } else if (entity instanceof Actor) {
                Actor a;
                // Triggering an actor ends the scan, so actors later in the list are not checked
                // on that call.
                if ((a = (Actor) entity).tryTrigger()) { BaseScreen.screen.focusTarget = a; break; }
            }
        }
        // When no enemy or a different enemy is targeted now, the old target's hp bar is hidden.
        if (hitTarget == null || hitTarget != old) { if (old != null) old.showHpBar = false; }
        return blocked;
    }

    /**
     * Ignored while invulnerable, in the tutorial or in debug mode. Damage above stats[6] removes
     * the excess from hp, and damage at or below it removes a tenth, rounded down. With stats[6] =
     * 9, a hit of 15 costs 6 and a hit of 8 costs 0. At 0 hp or less the death screen starts.
     */
    public final void applyDamage(int dmg) {
        if (invulnerable || tutorial || BaseScreen.debugMode) return;
        System.out.println("ated");
        if (dmg > stats[6]) {
            stats[1] -= dmg - stats[6];
            // Every seventh heavy hit wears each equipped item whose stats[6] is 0. stats[2] is
            // decremented, and the item breaks when its value before the decrement was 0 or less,
            // so an item with stats[2] = 1 survives one wear check and breaks on the next.
            if (tickCounter++ > 5) {
                tickCounter = 0;
                for (int i = 0; i < equips.length; i++) {
                    if (equips[i] != null && equips[i].stats[6] == 0 && equips[i].stats[2]-- <= 0) {
                        BaseScreen.screen.enqueueMessage(new StringBuffer().append(ClothEquipment.itemNames[equips[i].itemId]).append("已损坏!").toString());
                        equips[i] = null;
                    }
                }
            }
        } else stats[1] -= dmg / 10;
        if (stats[1] <= 0) BaseScreen.screen.enterDeathScreen();
    }

    /**
     * Checks the hero's tile against the current map's exits and story spots. An exit fills result
     * with six bytes; a story spot sets BaseScreen.screen.dialogLines2 instead, which freezes
     * update while it is set. In the edge exits, the last byte equals the direction the branch
     * tested, and other bytes copy the camera's tile position (Camera.cameraX >> 4 or cameraY >>
     * 4) and the hero's tile along that edge.
     */
    private void handleTile() {
        int tx = getTileX(), ty = getTileY();
        byte[] result = null;
        switch (Camera.mapId) {
            case 0:
                // Facing up on row 2 at either of two three-tile gates; quest state
                // Actor.states[0] below 4 or from 31 to 35 shows a message instead of leaving.
                if (direction == 0 && ty == 2 && (tx == 10 || tx == 11 || tx == 12 || tx == 25 || tx == 26 || tx == 27)) {
                    if (Actor.states[0] < 4) BaseScreen.screen.dialogLines2 = new String[]{"奥卡：哦，还是别瞎逛了，去找找线索吧!"};
                    else if (Actor.states[0] > 30 && Actor.states[0] < 36) BaseScreen.screen.dialogLines2 = new String[]{"奥卡：道路已被冲毁了!"};
                    else result = new byte[]{1, 13, 18, 16, 23, 0};
                } else if (Actor.states[0] > 30 && tx == 4 && ty == 4) result = new byte[]{18, 9, 0, 15, 4, 0};
                break;
            case 1:
                // The south exit across columns 12-21 is closed while Actor.states[0] is from 31
                // to 35.
                if (direction == 1 && ty == 25 && tx > 11 && tx < 22 && (Actor.states[0] <= 30 || Actor.states[0] >= 36)) result = new byte[]{0, 5, 0, 11, 2, 1};
                else if (direction == 0 && ty == 2 && tx > 6 && tx < 12) result = new byte[]{3, 5, 18, 9, 24, 0};
                else if (direction == 2 && tx == 0) result = new byte[]{9, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                break;
            case 2:
                // This exit lies on the diagonal, tiles (3, 3) to (7, 7), facing down.
                if (direction == 1 && tx == ty && tx > 2 && tx < 8) result = new byte[]{0, 0, 0, 0, 9, 3};
                break;
            case 3:
                if (direction == 1 && ty == 25 && tx > 7 && tx < 12) result = new byte[]{1, 4, 0, 9, 1, 1};
                else if (direction == 0 && ty == 2 && tx > 7 && tx < 12) result = new byte[]{4, 4, 18, 9, 24, 0};
                else if (direction == 2 && tx == 0) result = new byte[]{8, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                break;
            case 4:
                // A separate if, outside the chain below; tile (28, 9) matches none of the later
                // branches, so its record is never overwritten.
                if (tx == 28 && ty == 9 && Actor.states[0] >= 44) result = new byte[]{21, 14, 2, 21, 6, 2};
                if (direction == 1 && ty == 25 && tx > 7 && tx < 12) result = new byte[]{3, 4, 0, 10, 2, 1};
                else if (direction == 0 && ty == 2) result = new byte[]{5, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                else if (direction == 2 && tx == 0) result = new byte[]{7, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                break;
            case 5:
                if (direction == 1 && ty == 25) result = new byte[]{4, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 2 && tx == 0) result = new byte[]{6, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                break;
            case 6:
                if (direction == 3 && tx == 32) result = new byte[]{5, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                else if (direction == 1 && ty == 25) result = new byte[]{7, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 2) { if (Actor.states[0] == 8 && tx == 1) { BaseScreen.screen.dialogLines2 = new String[]{"奥卡：（入口估计就是这里了，前面很开阔，去看看吧）","HED","BLS第三幕遗失的部落13221423220"}; } else if (tx == 0) result = new byte[]{13, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2}; }
                else if (direction == 0 && tx == 26 && ty == 2) result = new byte[]{31, 3, 6, 5, 11, 0};
                break;
            case 7:
                if (direction == 0 && ty == 2) result = new byte[]{6, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                else if (direction == 3 && tx == 32) result = new byte[]{4, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                else if (direction == 1 && ty == 25) result = new byte[]{8, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 2 && tx == 0) result = new byte[]{12, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                break;
            case 8:
                // In the tutorial map 8 has no exits; its waypoint tiles (19, 4), (19, 8), (17, 8)
                // and (21, 8) move steps 0-3 on in order, whichever way the hero faces.
                if (tutorial) {
                    if (tutorialStep == 0 && ty == 4 && tx == 19) { tutorialStep = 1; dialogLines = new String[]{"按8键,向下走到箭", "头那里"}; }
                    else if (tutorialStep == 1 && ty == 8 && tx == 19) { tutorialStep = 2; dialogLines = new String[]{"按4键,向左走到箭", "头那里"}; }
                    else if (tutorialStep == 2 && ty == 8 && tx == 17) { tutorialStep = 3; dialogLines = new String[]{"按6键,向右走到箭", "头那里"}; }
                    else if (tutorialStep == 3 && ty == 8 && tx == 21) { tutorialStep = 4; dialogLines = new String[]{"按住方向键就能跑", "起来.消耗体力!"}; }
                } else if (direction == 0 && ty == 2) result = new byte[]{7, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                else if (direction == 3 && tx == 32) result = new byte[]{3, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                else if (direction == 1 && ty == 25) result = new byte[]{9, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 2 && tx == 0) result = new byte[]{11, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                break;
            case 9:
                if (direction == 0 && ty == 2) result = new byte[]{8, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                else if (direction == 2 && tx == 0) result = new byte[]{10, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                else if (direction == 3 && tx == 32) result = new byte[]{1, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                break;
            case 10:
                if (direction == 3 && tx == 32) result = new byte[]{9, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                else if (direction == 0 && ty == 2) result = new byte[]{11, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                else if (direction == 3 && tx == 32) result = new byte[]{9, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                break;
            case 11:
                if (direction == 1 && ty == 25) result = new byte[]{10, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 0 && ty == 2) result = new byte[]{12, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                else if (direction == 3 && tx == 32) result = new byte[]{8, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                break;
            case 12:
                if (direction == 1 && ty == 25) result = new byte[]{11, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 0) { if (Actor.states[0] == 8 && ty == 3) { BaseScreen.screen.dialogLines2 = new String[]{"奥卡：（入口估计就是这里了，前面很开阔，去看看吧）","HED","BLS第三幕遗失的部落13221423220"}; } else if (ty == 2) result = new byte[]{13, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0}; }
                else if (direction == 3 && tx == 32) result = new byte[]{7, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                break;
            case 13:
                if (direction == 1 && ty == 25) result = new byte[]{12, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 3 && tx == 32) result = new byte[]{6, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                else if (direction == 0) { if (ty == 2 && tx < 6) result = new byte[]{14, 25, 18, 32, 23, 2}; else if (ty == 2 && tx > 15 && tx < 20) result = new byte[]{18, 0, 33, 3, 36, 0}; }
                break;
            case 14:
                if (direction == 0 && ty == 2) result = new byte[]{15, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                else if (direction == 2 && tx == 0) result = new byte[]{17, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                else if (direction == 3 && tx == 32) result = new byte[]{13, 0, 0, 4, 2, 1};
                break;
            case 15:
                if (direction == 1 && ty == 25) result = new byte[]{14, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 2 && tx == 0) result = new byte[]{16, 22, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                break;
            case 16:
                if (direction == 1 && ty == 25) result = new byte[]{17, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 3 && tx == 32) result = new byte[]{15, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                break;
            case 17:
                if (direction == 3 && tx == 32) result = new byte[]{14, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                else if (direction == 0 && ty == 2) result = new byte[]{16, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                break;
            case 18:
                // Map 18's spots are gated by quest state: each checks Actor.states[0] and either
                // plays a script at one exact value or exits once the state is past that value.
                if (direction == 0 && ty == 12 && tx == 9) { if (Actor.states[0] > 25) result = new byte[]{19, 0, 6, 5, 11, 0}; else if (Actor.states[0] == 25) BaseScreen.screen.dialogLines2 = new String[]{"奥卡：这露出了一个洞口，进去看看", "TSC21", "HST26"}; }
                else if (direction == 0 && ty == 12 && (tx == 22 || tx == 21) && Actor.states[0] >= 34) { if (Actor.states[0] == 34) BaseScreen.screen.dialogLines2 = new String[]{"TSC30", "奥卡：这就是地宫的真正入口吧。进去看看", "巫师：等一下，洪水还没退去，你别着急进去，会有危险的", "奥卡：哦，那好吧，那我先回营地看看大家", "TSA31", "HST35", "LD01220026060"}; else if (Actor.states[0] > 40) result = new byte[]{22, 25, 18, 29, 25, 0}; }
                else if (direction == 1 && ty == 38) result = new byte[]{13, 11, 0, 18, 3, 1};
                else if (direction == 0 && ty == 21 && tx == 8) { if (Actor.states[0] == 23 || (Actor.states[0] == 19 && Actor.states[5] == 4 && Actor.states[7] == 6)) { Actor.states[0] = 24; BaseScreen.screen.dialogLines2 = new String[]{"TSC20", "奥卡：恩，好像这里就是向导说的机关。", "奥卡：谁，谁在哪里？！奇怪，好像有人跟着我", "奥卡：有人跟踪，我是自己在这调查，还是找向导过来一起看看呢？", "SE10继续调查吗?", "奥卡：这个窟窿好像和我的头骨大小一样，莫非是需要头骨才能开启？不管它，先试试再说！", "LIGHT", "BACK", "LIGHT", "BACK", "奥卡：好强列的震动，估计是机关打开了。不过入口在哪里呢。我到周围找找看", "TSA21", "DOO1", "HST25", "SK2", "奥卡：我还是回营地找向导来吧，不然太危险了", "TSA45"}; Actor.states[2] = 7; } else if (Actor.states[0] == 24 && Actor.states[2] == 8) BaseScreen.screen.dialogLines2 = new String[]{"奥卡：这个窟窿好像和我的头骨大小一样，莫非是需要头骨才能开启？不管它，先试试再说！", "LIGHT", "BACK", "LIGHT", "BACK", "奥卡：好强列的震动，估计是机关打开了。不过入口在哪里呢。我到周围找找看", "TSA21", "DOO1", "HST25"}; }
                else if (ty == 5 && tx == 15 && Actor.states[0] >= 32) { if (Actor.states[0] == 32) BaseScreen.screen.dialogLines2 = new String[]{"奥卡：看来这里就是传送点了，估计和原来的那个机关一样，放入头骨就可以了", "LD00000004051"}; else result = new byte[]{0, 0, 0, 4, 5, 1}; }
                else if (ty == 21 && tx == 22 && Actor.states[0] == 33 && Actor.states[1] == 10) BaseScreen.screen.dialogLines2 = new String[]{"奥卡：应该就是这个柱子了，和上次那个差不多。", "TSC29", "LIGHT", "BACK", "LIGHT", "BACK", "奥卡：果然,好像又有什么东西打开了。我去找找。", "DOO2", "TSA30", "HST34"};
                break;
            case 19:
                // Tile (5, 2) facing up: quest state 26 plays a script, and any other value exits.
                if (direction == 0 && ty == 2 && tx == 5) { if (Actor.states[0] == 26) BaseScreen.screen.dialogLines2 = new String[]{"奥卡：这里有一个石门，上面还有壁画。好像一个驾驶飞船的宇航员啊。看来要想开这个门，需要去问问头骨巫师了", "LD33010605090"}; else result = new byte[]{20, 0, 6, 5, 11, 0}; }
                else if (direction == 1 && ty == 12 && tx == 5) result = new byte[]{18, 4, 6, 9, 14, 1};
                else if (direction == 0 && ty == 3 && tx == 5 && Actor.states[0] == 27) { BaseScreen.screen.blsActive = true; BaseScreen.screen.dialogLines2 = new String[]{"LIGHT", "BACK", "LIGHT", "BACK", "奥卡：啊......", "CLBS", "奥卡：头好痛，刚才好像被人打了一下...向导！他怎么也在这里？醒醒……好像也昏迷了...旁边还有个木棒，难道是他打我？先不管他", "奥卡：石门又关上了，还没来得及看，再念一次咒语,到石门里看看吧", "HED"}; BaseScreen.actors.addElement(new Actor(5, 6, 2, 2)); }
                break;
            case 20:
                if (direction == 1 && ty == 12 && tx == 5) result = new byte[]{19, 0, 0, 5, 2, 1};
                break;
            case 21:
                if (direction == 2 && tx == 0 && (ty == 6 || ty == 7)) result = new byte[]{23, 25, 9, 32, 14, 2};
                else if (direction == 3 && tx == 21 && Actor.states[0] >= 43) { if (Actor.states[0] == 43) BaseScreen.screen.dialogLines2 = new String[]{"奥卡：哦.原来是地宫的另一个出口.不过好像是盗墓人挖掘的.怪不得地宫里如此杂乱,难道我的父母曾经参与过这些……", "奥卡：算了,不多想了。能看到父母的东西.就有了线索,先去地宫正门,找旅行家问问古董商的事情吧。", "TSC34", "TSA35", "HST44"}; else if (Actor.states[0] > 44) result = new byte[]{4, 24, 5, 28, 10, 1}; }
                break;
            case 22:
                if (direction == 2 && tx == 0) result = new byte[]{30, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                else if (direction == 3 && tx == 32) result = new byte[]{23, 0, (byte) (Camera.cameraY >> 4), 2, (byte) ty, 3};
                else if (direction == 1 && ty == 25 && (tx == 29 || tx == 30) && Actor.states[0] > 43) result = new byte[]{18, 17, 6, 20, 14, 1};
                break;
            case 23:
                if (direction == 0 && ty == 2 && tx > 15) result = new byte[]{24, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                else if (direction == 2 && tx == 0) result = new byte[]{22, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                else if (direction == 3 && tx == 32) { if (Actor.states[0] == 41) BaseScreen.screen.dialogLines2 = new String[]{"奥卡：绕了这么大一圈也没找到古董商啊。那里好像有个通道,进去看看。", "HST42"}; else result = new byte[]{21, 0, 2, 1, 7, 3}; }
                break;
            case 24:
                if (direction == 1 && ty == 25 && tx > 15) result = new byte[]{23, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 0 && ty == 2) result = new byte[]{25, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                else if (direction == 2 && tx == 0) result = new byte[]{27, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                break;
            case 25:
                if (direction == 1 && ty == 25) result = new byte[]{24, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 2 && tx == 0) result = new byte[]{26, 22, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                break;
            case 26:
                if (direction == 1 && ty == 25) result = new byte[]{27, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 2 && tx == 0) result = new byte[]{28, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                else if (direction == 3 && tx == 32) result = new byte[]{25, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                break;
            case 27:
                if (direction == 3 && tx == 32) result = new byte[]{24, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                else if (direction == 0 && ty == 2) result = new byte[]{26, (byte) (Camera.cameraX >> 4), 15, (byte) tx, 24, 0};
                else if (direction == 2 && tx == 0) result = new byte[]{29, 25, (byte) (Camera.cameraY >> 4), 32, (byte) ty, 2};
                break;
            case 28:
                if (direction == 3 && tx == 32) result = new byte[]{26, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                else if (direction == 1 && ty == 25) result = new byte[]{29, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                break;
            case 29:
                if (direction == 0 && ty == 2) result = new byte[]{28, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                else if (direction == 1 && ty == 25) result = new byte[]{30, (byte) (Camera.cameraX >> 4), 0, (byte) tx, 2, 1};
                else if (direction == 3 && tx == 32) result = new byte[]{27, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                break;
            case 30:
                if (direction == 3 && tx == 32) result = new byte[]{22, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                else if (direction == 0 && ty == 2) result = new byte[]{29, (byte) (Camera.cameraX >> 4), 18, (byte) tx, 24, 0};
                else if (direction == 3 && tx == 32) result = new byte[]{22, 0, (byte) (Camera.cameraY >> 4), 0, (byte) ty, 3};
                break;
            case 31:
                if (direction == 1 && (tx == 5 || tx == 6) && ty == 13) result = new byte[]{6, 22, 0, 26, 3, 1};
                break;
            case 33:
                // The south door uses CraftScreen.configBytes as the record when it is set. Tile
                // (6, 6) opens a screen chosen by Actor.states[1]: 5, 6, 7, or anything above 7.
                if (direction == 1 && (tx == 5 || tx == 6) && ty == 13) { if (CraftScreen.configBytes != null) result = CraftScreen.configBytes; }
                else if (tx == 6 && ty == 6) { if (Actor.states[1] == 5) BaseScreen.screen.initCraft(); else if (Actor.states[1] == 6) BaseScreen.screen.enterInventory(); else if (Actor.states[1] == 7) BaseScreen.screen.initSlotScreen(); else if (Actor.states[1] > 7) BaseScreen.screen.loadSelectIcons(); }
                break;
            case 34:
                if (direction == 1 && (tx == 3 || tx == 4) && ty == 13 && Actor.states[6] > 0) result = new byte[]{0, 16, 10, 22, 15, 1};
                break;
        }
        // The record is stored in the static CraftScreen.keyBytes before startLoading is called.
        if (result != null) { CraftScreen.keyBytes = result; BaseScreen.screen.startLoading(); }
    }

    /**
     * True if an equipped slot or an item in sprites has this itemId; equipped slots are checked
     * first.
     */
    public final boolean hasEntity(int itemId) {
        for (int i = 0; i < equips.length; i++) {
            if (equips[i] != null && equips[i].itemId == itemId) return true;
        }
        for (int i = 0; i < sprites.size(); i++) {
            ClothEquipment ce;
            if ((ce = (ClothEquipment) sprites.elementAt(i)).itemId == itemId) return true;
        }
        return false;
    }

    /**
     * Same search as hasEntity, but the item's stats[12] must also equal stateVal.
     */
    public final boolean hasEntityInState(int itemId, int stateVal) {
        for (int i = 0; i < equips.length; i++) {
            if (equips[i] != null && equips[i].itemId == itemId && equips[i].stats[12] == stateVal) return true;
        }
        for (int i = 0; i < sprites.size(); i++) {
            ClothEquipment ce;
            if ((ce = (ClothEquipment) sprites.elementAt(i)).itemId == itemId && ce.stats[12] == stateVal) return true;
        }
        return false;
    }

    public final void releaseImage() {}

    /**
     * Draws the blinking waypoint arrow for tutorial steps 0-3 at world pixels of the waypoint
     * tiles in handleTile (tile * 16); step 0 at (304, 64) is tile (19, 4). blinkTimer++ >= 5
     * flips blink every sixth call, moving the arrow between 5 and 10 pixels off its point. Steps
     * 0-1 bob vertically and steps 2-3 horizontally, each clipped to an 11x11 cell of arrowImage.
     */
    private void drawTutorialArrow(Graphics g) {
        if (blinkTimer++ >= 5) { blink = !blink; blinkTimer = 0; }
        switch (tutorialStep) {
            case 0: { int ax = 304 - Camera.cameraX; int ay = 64 - Camera.cameraY; g.setClip(ax, ay - (blink ? 10 : 5), 11, 11); g.drawImage(arrowImage, ax - 11, ay - (blink ? 10 : 5), 0); break; }
            case 1: { int ax = 304 - Camera.cameraX; int ay = 128 - Camera.cameraY; g.setClip(ax, ay - (blink ? 10 : 5), 11, 11); g.drawImage(arrowImage, ax - 33, ay - (blink ? 10 : 5), 0); break; }
            case 2: { int ax = 272 - Camera.cameraX; int ay = 112 - Camera.cameraY; g.setClip(ax - (blink ? 10 : 5), ay, 11, 11); g.drawImage(arrowImage, ax - (blink ? 10 : 5), ay, 0); break; }
            case 3: { int ax = 336 - Camera.cameraX; int ay = 112 - Camera.cameraY; g.setClip(ax - (blink ? 10 : 5), ay, 11, 11); g.drawImage(arrowImage, ax - 22 - (blink ? 10 : 5), ay, 0); break; }
        }
    }

    /**
     * Number of non-null equipment slots, from 0 to 6.
     */
    public final int countEquipped() {
        int count = 0;
        for (int i = 0; i < equips.length; i++) { if (equips[i] != null) count++; }
        return count;
    }
}
