/*
 * Builds equipment items from a numeric id. Base attack, defense and required level come from
 * parallel static tables, and the id range sets durability and a material row. The 14-slot stats
 * array is the item's shared state. inscribe writes the hole count into slot 12 and creates holes,
 * then setHole fills those holes with orb ids, either adding orb bonuses or swapping in a fixed
 * set bonus. dropRandom picks an id the given level allows and hands it to the game state, and
 * describe renders the positive stats followed by the level requirement.
 */
import javax.microedition.lcdui.Image;

public final class ClothEquipment extends Item
{
  /**
   * Ids 0 to 44 fall into six ranges that set durability and the material row. Ids 45 to 50 get
   * durability 0 and a 1 in stats slot 6, and id 47 also gets 20 in slots 7 and 10. For example,
   * id 12 lands in 10 to 18, giving durability 30, material 3, attack 0, defense 10 and level 8.
   * The id must be below itemCount, since every table lookup uses it directly.
   */
  public ClothEquipment(int itemIndex, boolean hasImage)
  {
    boolean canInscribe = false;
    int luckStat = 0; 
    int bonusStat = 0; 
    
    itemId = (byte)itemIndex;
    
    int durability = 0;
    
    if (itemId < 10)
    {
      durability = 20;
      materialType = 0;
    }
    else if ((itemId >= 10) && (itemId < 19))
    {
      durability = 30;
      materialType = 3;
    }
    else if ((itemId >= 19) && (itemId < 29))
    {
      durability = 15;
      materialType = 5;
    }
    else if ((itemId >= 29) && (itemId < 38))
    {
      durability = 15;
      materialType = 2;
    }
    else if ((itemId >= 38) && (itemId < 42))
    {
      durability = 20;
      materialType = 4;
    }
    else if ((itemId >= 42) && (itemId < 45))
    {
      durability = 20;
      materialType = 1;
    }
    else if (itemId == 45)
    {
      canInscribe = true;
      materialType = 0;
    }
    else if (itemId == 46)
    {
      canInscribe = true;
      materialType = 3;
    }
    else if (itemId == 47)
    {
      canInscribe = true;
      luckStat = 20;
      bonusStat = 20;
      materialType = 5;
    }
    else if (itemId == 48)
    {
      canInscribe = true;
      materialType = 2;
    }
    else if (itemId == 49)
    {
      canInscribe = true;
      materialType = 4;
    }
    else if (itemId == 50)
    {
      canInscribe = true;
      materialType = 1;
    }
    // The slot layout follows statNames: 0 is attack, 1 defense, 2 durability, 6 the flag, 7 and
    // 10 the bonus values, 12 the hole count (0 until inscribe) and 13 the required level.
    stats = new short[] { (short)attackBase[itemId], (short)defenseBase[itemId], 
      (short)durability, 0, 0, 0, 
      (short)(canInscribe ? 1 : 0), 
      
      (short)luckStat, 0, 0, 
      
      (short)bonusStat, 0, 0, 
      
      (short)levelRequired[itemId] };
    // Images are cached per id in the static array, so each id's PNG is loaded at most once, by
    // the first instance built with hasImage. Instances built without it still pick up any image
    // already cached.
    if ((hasImage) && (images[itemId] == null)) {
      images[itemId] = BaseScreen.loadImage("/" + 
        "cloth" + "/" + itemId + ".png");
    }
    super.image = images[itemId];
    count = 1;
    type = 3;
  }
  
  /**
   * Returns a message string in every case. Only an unpunched item, with slot 12 still 0, can be
   * punched. The length of the material's punchRates row caps holeCount, so material 1 allows one
   * hole and material 3 up to four.
   */
  public final String inscribe(int holeCount, boolean luckScroll)
  {
    if (stats[12] > 0){
		  return "您的装备已经打过孔，此操作无法重复!";
    }
    if (holeCount > punchRates[materialType].length){
		  return "孔数超过最大数!";
    }
    int r = BaseScreen.randomInt(1, 100);
    // The punch succeeds when the roll is at or under the rate, so material 0 with 2 holes
    // succeeds on 1 to 50. A luck scroll with charges left in items[6] skips this check
    // entirely.
    if ((r > punchRates[materialType][(holeCount - 1)]) && (
      (!luckScroll) || (CraftScreen.gameState.items[6] <= 0)))
    {
      // A failed punch rolls again against destroyRates. For material 3 with 4 holes, a first roll
      // of 21 to 100 fails the punch, and a second roll of 1 to 50 then discards the item.
      r = BaseScreen.randomInt(1, 100);
      if (r <= destroyRates[materialType][(holeCount - 1)])
      {
        BaseScreen.screen.discardItem();
        
        return "打孔失败,物品消失!";
      }
      return "打孔失败!";
    }
    stats[12] = (short)holeCount;
    // Each hole starts at -1, the marker setHole treats as empty.
    holes = new byte[holeCount];
    for (int i = 0; i < holeCount; i++) {
      holes[i] = -1;
    }
    // A scroll charge is spent only here, after a success, so a failed attempt never uses one.
    if (luckScroll && CraftScreen.gameState.items[6] > 0) {
      CraftScreen.gameState.items[6] -= 1;
    }
    return "打孔成功!";
  }
  
  /**
   * Needs holes from a successful inscribe and a holeIndex inside it. An orb goes only into an
   * empty slot, and its bonus is applied to the current stats through Daemon.applyBonus. A slot
   * that is already filled is left as it is. The combination check runs on every call, so a set
   * bonus takes effect when the last matching orb is placed.
   */
  public final String setHole(int orbId, int holeIndex)
  {
    if (holes[holeIndex] == -1)
    {
      holes[holeIndex] = ((byte)orbId);
      Daemon.applyBonus(stats, orbId);
    }
    // Certain orb combinations replace the stats with a fixed set bonus
    switch (stats[12])
    {
    case 2: 
      if ((holes[0] == 0) && (holes[1] == 3)) {
        // In this and every branch below, the new array starts zeroed. Each stat ends at exactly
        // the listed amount, index 12 gets the hole count back after the switch, and the level
        // floor always applies.
        stats = new short[14];
        stats[0] = (short)(stats[0] + 2); 
        stats[1] = (short)(stats[1] + 2); 
        stats[10] = (short)(stats[10] + 1);
        if (stats[13] < 6) {
          stats[13] = 6;
        }
      }
      else if ((holes[0] == 1) && (holes[1] == 4)) {
        stats = new short[14];
        stats[0] = (short)(stats[0] + 3); 
        stats[10] = (short)(stats[10] + 1);
        if (stats[13] < 10){
          stats[13] = 10;
        }
      }
      else if ((holes[0] == 2) && (holes[1] == 6)) {
        stats = new short[14];
        stats[1] = (short)(stats[1] + 5); 
        stats[3] = (short)(stats[3] + 20); 
        stats[7] = (short)(stats[7] + 1);
        if (stats[13] < 15){
          stats[13] = 15;
        }
      }
      else if ((holes[0] == 9) && (holes[1] == 10)) {
        stats = new short[14];
        stats[0] = (short)(stats[0] + 5); 
        stats[7] = (short)(stats[7] + 2); 
        stats[10] = (short)(stats[10] + 1);
        if (stats[13] < 20) {
          stats[13] = 20;
        }
      }
      else if ((holes[0] == 4) && (holes[1] == 8)) {
        stats = new short[14];
        stats[10] = (short)(stats[10] + 5); 
        stats[1] = (short)(stats[1] + 5);
        if (stats[13] < 9){
          stats[13] = 9;
        }
      }
      else if ((holes[0] == 6) && (holes[1] == 11)) {
        stats = new short[14];
        stats[3] = (short)(stats[3] + 50);
        if (stats[13] < 15) {
          stats[13] = 15;
        }
      }
      else if ((holes[0] == 14) && (holes[1] == 18)) {
        stats = new short[14];
        stats[9] = (short)(stats[9] + 50); 
        stats[7] = (short)(stats[7] + 5); 
        stats[10] = (short)(stats[10] + 5);
        if (stats[13] < 30) {
          stats[13] = 30;
        }
      }
      else if ((holes[0] == 15) && (holes[1] == 18)) {
        stats = new short[14];
        stats[10] = (short)(stats[10] + 7); 
        stats[1] = (short)(stats[1] + 3); 
        stats[11] = (short)(stats[11] + 5);
        if (stats[13] < 30) {
          stats[13] = 30;
        }
      }
      break;
    case 3: 
      if ((holes[0] == 0) && (holes[1] == 2) && (holes[2] == 4)) {
        stats = new short[14];
        stats[1] = (short)(stats[1] + 5); 
        stats[0] = (short)(stats[0] + 3);
        if (stats[13] < 6) {
          stats[13] = 6;
        }
      }
      else if ((holes[0] == 1) && (holes[1] == 3) && (holes[2] == 4)) {
        stats = new short[14];
        stats[0] = (short)(stats[0] + 3); 
        stats[7] = (short)(stats[7] + 1); 
        stats[10] = (short)(stats[10] + 2);
        if (stats[13] < 7) {
          stats[13] = 7;
        }
      }
      else if ((holes[0] == 6) && (holes[1] == 7) && (holes[2] == 12)) {
        stats = new short[14];
        stats[3] = (short)(stats[3] + 60); 
        stats[1] = (short)(stats[1] + 10);
        if (stats[13] < 15) {
          stats[13] = 15;
        }
      }
      else if ((holes[0] == 13) && (holes[1] == 16) && (holes[2] == 19)) {
        stats = new short[14];
        stats[7] = (short)(stats[7] + 10); 
        stats[10] = (short)(stats[10] + 10); 
        stats[6] = (short)(stats[6] + 1); 
        stats[5] = (short)(stats[5] + 15);
        if (stats[13] < 25) {
          stats[13] = 25;
        }
      }
      else if ((holes[0] == 17) && (holes[1] == 18) && (holes[2] == 19)) {
        stats = new short[14];
        stats[7] = (short)(stats[7] + 20); 
        stats[11] = (short)(stats[11] + 3); 
        stats[6] = (short)(stats[6] + 1);
        if (stats[13] < 30) {
          stats[13] = 30;
        }
      }
      else if ((holes[0] == 18) && (holes[1] == 18) && (holes[2] == 19)) {
        stats = new short[14];
        stats[6] = (short)(stats[6] + 1); 
        stats[10] = (short)(stats[10] + 20); 
        stats[11] = (short)(stats[11] + 3); 
        stats[3] = (short)(stats[3] + 150);
        if (stats[13] < 30) {
          stats[13] = 30;
        }
      }
      break;
    case 4: 
      if ((holes[0] == 0) && (holes[1] == 1) && (holes[2] == 2) && (holes[3] == 2)) {
        stats = new short[14];
        stats[0] = (short)(stats[0] + 5); 
        stats[1] = (short)(stats[1] + 5); 
        stats[10] = (short)(stats[10] + 2);
        if (stats[13] < 10) {
          stats[13] = 10;
        }
      }
      else if ((holes[0] == 0) && (holes[1] == 1) && (holes[2] == 2) && (holes[3] == 3)) {
        stats = new short[14];
        stats[0] = (short)(stats[0] + 15); 
        stats[10] = (short)(stats[10] + 1); 
        if (stats[13] < 10) {
          stats[13] = 10;
        }
      }
      else if ((holes[0] == 2) && (holes[1] == 3) && (holes[2] == 5) && (holes[3] == 6)) {
        stats = new short[14];
        stats[1] = (short)(stats[1] + 20); 
        stats[7] = (short)(stats[7] + 5);
        if (stats[13] < 15) {
          stats[13] = 15;
        }
      }
      else if ((holes[0] == 4) && (holes[1] == 8) && (holes[2] == 10) && (holes[3] == 12)) {
        stats = new short[14];
        stats[10] = (short)(stats[10] + 5); 
        stats[9] = (short)(stats[9] + 100);
        if (stats[13] < 20) {
          stats[13] = 20;
        }
      }
      else if ((holes[0] == 11) && (holes[1] == 15) && (holes[2] == 15) && (holes[3] == 16)) {
        stats = new short[14];
        stats[10] = (short)(stats[10] + 10); 
        stats[3] = (short)(stats[3] + 100); 
        stats[7] = (short)(stats[7] + 10);
        if (stats[13] < 40) {
          stats[13] = 40;
        }
      }
      break;
    }
    // A set bonus keeps the holes, so the item still counts as punched.
    stats[12] = (short)holes.length;
    return "成功!";
  }
  
  /**
   * Collects every id whose required level is at most level, then picks one of the first
   * possibleCount entries at random. Ids 45 to 50 require 0, so at level 1 the candidates are ids
   * 0, 29 and 45 to 50, eight in all.
   */
  public static void dropRandom(int level)
  {
    byte[] items = new byte[levelRequired.length];
    int possibleCount = 0;
    for (int i = 0; i < levelRequired.length; i++) {
      if (levelRequired[i] <= level) {
        items[(possibleCount++)] = ((byte)i);
      }
    }
    int index = items[BaseScreen.randomInt(0, possibleCount - 1)];
    // An image-less item is offered to chooseItem first. Only when that returns a positive result
    // is a second instance, with its image, added to sprites and the pickup message queued.
    if (CraftScreen.gameState.chooseItem(new ClothEquipment(index, false)) > 0)
    {
      CraftScreen.gameState.sprites.addElement(new ClothEquipment(index, true));
      BaseScreen.screen.enqueueMessage("获得" + itemNames[index]);
    }
  }
  
  public final void consume()
  {
    // Removes this instance from the shared sprites vector.
    CraftScreen.gameState.sprites.removeElement(this);
  }
  
  public final String describe()
  {
    StringBuffer desc = new StringBuffer();
    // Stops before the last slot so the level appears once, in the fixed suffix, even when it is
    // 0. Slots at 0 or below are skipped, so slot 12 shows only after the item is punched.
    for (int i = 0; i < stats.length - 1; i++) {
      if (stats[i] > 0)
      {
        desc.append(statNames[i]);
        desc.append("+" + stats[i]);
        desc.append(' ');
      }
    }
    desc.append("需等级:" + stats[13]);
    
    return desc.toString();
  }
  
  public short[] stats;
  
  /**
   * One byte per hole, holding an orb id or -1 while empty. It is null until inscribe succeeds.
   */
  public byte[] holes;
  
  /**
   * Indexed by materialType, then by holeCount minus 1. Each value is a percent chance of success,
   * and each row's length is the most holes that material allows.
   */
  public static byte[][] punchRates = { { 60, 50, 30 }, { 50 }, { 60, 50 }, { 60, 50, 30, 20 }, { 50 }, { 65, 50 } };
  
  /**
   * Same shape as punchRates. Each value is the percent chance that a failed punch destroys the
   * item.
   */
  public static byte[][] destroyRates = { { 20, 30, 60 }, { 50 }, { 50, 30 }, { 10, 20, 30, 50 }, { 50 }, { 50, 30 } };
  
  /**
   * Set by the constructor from the id range to a value from 0 to 5, selecting the rows of both
   * rate tables.
   */
  public int materialType = 0;
  
  /**
   * Sizes the image cache, one entry for each id from 0 to 50.
   */
  public static int itemCount = 51;
  
  private static Image[] images = new Image[itemCount];
  public static String[] itemNames = { "铁剑", "宝剑", "铜柄刀", "铜背刀", "银柄刃", "金柄刃", 
    "镶银剑", "镶金剑", "双色剑", "三色剑", "皮甲", "黑皮甲", 
    "铁环甲", "锁甲", "铜扣甲", "钢甲", "护心镜", "金丝甲", 
    "兽王服", "皮靴", "皮靴2", "铜钉靴", "金属履", "银钉鞋", 
    "兽行履", "刺履", "行者履", "百兽靴", "双色靴", "皮护手", 
    "皮手套", "轻手套", "重手套", "拳套", "钢拳套", "银手套", "金手套", "兽王手", 
    "指环", "铜戒指", "银戒指", "金戒指", "项圈", "银项圈", 
    "金项圈", "套装宝剑", "套装盔甲", "套装鞋", "套装手套", 
    "套装戒指", "套装项链" };
  public static short[] prices = { 50, 80, 90, 150, 170, 200, 230, 250, 270, 350, 50, 80, 90, 150, 170, 200, 230, 250, 270, 350, 15, 15, 50, 80, 90, 150, 170, 200, 230, 250, 270, 350, 50, 80, 90, 150, 170, 200, 230, 250, 270, 15, 50, 80, 90, 100, 120, 130, 150, 1000, 1000, 1000, 1000, 1000, 1000 };
  private static short[] attackBase = { 3, 5, 7, 9, 11, 13, 17, 20, 25, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 5, 0, 0, 0, 1, 0, 2, 5, 0, 0, 10, 1, 0, 0, 1, 0, 0, 1, 50, 100, 0, 50, 0, 0 };
  
  private static short[] defenseBase = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 5, 10, 12, 14, 16, 18, 20, 25, 2, 4, 6, 8, 10, 12, 12, 16, 12, 20, 1, 3, 3, 5, 8, 10, 14, 16, 10, 1, 2, 3, 3, 2, 5, 6, 0, 200, 0, 50, 50, 0 };
  /**
   * Required level per id. dropRandom filters on it, and the constructor copies it into stats slot
   * 13.
   */
  private static byte[] levelRequired = { 1, 3, 5, 7, 10, 13, 14, 15, 17, 20, 2, 4, 8, 10, 12, 14, 16, 18, 20, 3, 6, 8, 10, 12, 14, 16, 18, 20, 20, 1, 3, 5, 8, 10, 12, 14, 17, 20, 4, 6, 8, 10, 4, 8, 10, 0, 0, 0, 0, 0, 0 };
  
  /**
   * Labels for stats slots 0 to 13, read by describe.
   */
  private String[] statNames = { "攻击", "防御", "耐久度", "血量上限", "体力恢复速度", "合成几率%", 
    "永不磨损", "力量", "打孔成功率", "体力上限", "敏捷", "吸血", 
    "孔数", "等级" };
}
