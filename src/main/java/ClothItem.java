/*
 * Holds the static tables for crafting materials and turns ingredient lists into results.
 * findRecipe first tries a refining rule (five of one raw item, with a random success roll) and
 * otherwise looks for an exact match among recipeTable rows. buildCraftList renders the same rules
 * as text separated by '||'. Instances carry an item id and count with an icon cached on first
 * use, and consume takes one from the stock in CraftScreen.gameState.weapons.
 */
import javax.microedition.lcdui.Image;

/**
 * Crafting materials. itemId indexes itemNames, prices and CraftScreen.gameState.weapons.
 */
public final class ClothItem extends Item {
   public static int count = 22;
   public static String[] itemNames = {"铁矿石", "铁粉", "铁块", "铁锭", "铜矿石", "铜粉", "铜块", "铜锭", "银矿石", "银粉", "银块", "银锭",
         "金矿石", "金粉", "金块", "金锭", "蛇皮", "黑猪皮", "狼牙", "野猪牙", "野猪皮", "狼皮"};
   public static String[] descriptions = {"无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性",
         "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性",
         "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性", "无特殊属性"};
   public static short[] prices = {1, 2, 3, 4, 2, 4, 6, 8, 4, 8, 12, 20, 8, 16, 20, 30, 10, 8, 20, 20, 5, 20};
   /**
    * Indexed by the refined product id, which is the source id + 1; for source ids 0 to 15,
    * refining never lands on the -1 slots at 4, 8 and 12.
    */
   public static byte[] successChances = {-1, 100, 90, 80, -1, 90, 80, 70, -1, 80, 70, 60, -1, 70, 60, 20};
   /**
    * 19 slots suffice because loadIcon folds ids 19, 20 and 21 onto 17 and 18, so no index exceeds
    * 18.
    */
   public static Image[] iconImages = new Image[19];
   // pairs of (item id, amount)
   public static byte[][] recipeTable = {{2, 1}, {3, 1}, {3, 1, 6, 1}, {3, 2, 7, 1}, {3, 3, 7, 1, 10, 1}, {3, 3, 7, 1, 14, 1},
         {3, 2, 11, 1}, {3, 2, 15, 1}, {3, 2, 11, 2, 15, 1}, {3, 3, 7, 1, 11, 1, 15, 1}, {20, 5}, {17, 5},
         {3, 1, 17, 5}, {3, 5, 20, 1}, {3, 3, 7, 1}, {3, 3, 10, 1}, {3, 3, 7, 1, 11, 1}, {3, 1, 7, 1, 11, 1, 15, 1},
         {7, 1, 11, 1, 15, 3, 21, 5}, {20, 2}, {17, 2}, {6, 1, 17, 2}, {3, 1, 7, 2}, {10, 1, 17, 3}, {6, 1, 21, 3},
         {11, 2, 19, 4, 21, 3}, {14, 1, 16, 6}, {16, 2, 17, 2, 18, 2, 21, 2}, {11, 1, 15, 1, 21, 3}, {20, 1},
         {2, 1, 17, 1}, {2, 1, 16, 3}, {3, 1, 17, 3}, {3, 2, 10, 1}, {3, 3, 11, 1}, {6, 1, 11, 2}, {10, 1, 15, 2},
         {15, 1, 16, 1, 17, 1, 20, 1}, {2, 2, 6, 1}, {6, 2}, {10, 2}, {14, 2}, {2, 2, 10, 1}, {10, 2, 14, 1},
         {6, 1, 14, 3}};

   private static Image loadIcon(int itemId) {
      // several items share one icon
      if(itemId != 17 && itemId != 20 && itemId != 21) {
         if(itemId == 18 || itemId == 19) {
            itemId = 18;
         }
      } else {
         itemId = 17;
      }

      // Each shared icon is loaded once and then reused for every item mapped to it.
      if(iconImages[itemId] == null) {
         iconImages[itemId] = BaseScreen.loadImage((new StringBuffer()).append("/mine/").append(itemId).append(".png").toString());
      }

      return iconImages[itemId];
   }

   /**
    * Returns 100 + product id for a successful refine and -1 for a failed roll or no match.
    * Otherwise it returns the index of the first recipeTable row equal element by element, so
    * ingredient order and amounts must match exactly. Example: {0, 5} checks successChances[1] =
    * 100 and returns 101, and {3, 1, 6, 1} matches row 2.
    */
   public static int findRecipe(byte[] ingredients) {
      // Ids 3, 7, 11 and 15 cannot be refined. A length-2 array that fails this test falls through
      // to the table search, so {20, 5} matches row 10.
      if(ingredients.length == 2 && ingredients[1] == 5 && ingredients[0] < 16 && ingredients[0] != 3 & ingredients[0] != 7 && ingredients[0] != 11 && ingredients[0] != 15) {
         return BaseScreen.randomInt(1, 100) <= successChances[ingredients[0] + 1]?ingredients[0] + 1 + 100:-1;
      } else {
         for(int recipe = 0; recipe < recipeTable.length; ++recipe) {
            if(ingredients.length == recipeTable[recipe].length) {
               int index = 0;

               while(true) {
                  if(index >= ingredients.length) {
                     return recipe;
                  }

                  if(recipeTable[recipe][index] != ingredients[index]) {
                     break;
                  }

                  ++index;
               }
            }
         }

         return -1;
      }
   }

   /**
    * Id and count are narrowed to byte, and type is always 2 for this class.
    */
   public ClothItem(int itemId, int count, boolean withIcon) {
      super.itemId = (byte)itemId;
      super.count = (byte)count;
      if(withIcon) {
         super.image = loadIcon(super.itemId);
      }

      super.type = 2;
   }

   public final void consume() {
      CraftScreen.gameState.weapons[super.itemId]--;
   }

   /**
    * Twelve fixed refining lines come first. Then each recipe row adds the product name, '：', and
    * each ingredient name followed by its amount and a space: row 2, {3, 1, 6, 1}, renders as
    * '<name>：铁锭1 铜块1 ||'.
    */
   public static String buildCraftList() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("铁粉：需要5个铁矿石||");
      buffer.append("铁块：需要5个铁粉||");
      buffer.append("铁锭：需要5个铁块||");
      buffer.append("铜粉：需要5个铜矿石||");
      buffer.append("铜块：需要5个铜粉||");
      buffer.append("铜锭：需要5个铜块||");
      buffer.append("银粉：需要5个银矿石||");
      buffer.append("银块：需要5个银粉||");
      buffer.append("银锭：需要5个银块||");
      buffer.append("金粉：需要5个金矿石||");
      buffer.append("金块：需要5个金粉||");
      buffer.append("金锭：需要5个金块||");

      // ClothEquipment.itemNames is indexed by recipe row, so it needs at least recipeTable.length
      // entries.
      for(int recipe = 0; recipe < recipeTable.length; ++recipe) {
         buffer.append(ClothEquipment.itemNames[recipe]);
         buffer.append('：');

         for(int pair = 0; pair < recipeTable[recipe].length >> 1; ++pair) {
            buffer.append(itemNames[recipeTable[recipe][pair << 1]]);
            buffer.append(recipeTable[recipe][(pair << 1) + 1]);
            buffer.append(' ');
         }

         buffer.append("||");
      }

      // Deletes only the final character, so the text ends with a single '|'.
      buffer.deleteCharAt(buffer.length() - 1);
      return buffer.toString();
   }
}
