/*
 * Builds and evaluates crafting recipes against a player Inventory rather than a crafting grid. It
 * covers three sources: registered GAD_CRAFTING recipes, vanilla crafting recipes converted into
 * counted ingredient lists, and special recipes generated from whatever sits in the crafting slots
 * that InventoryRecipeMatcher reports. collectSorted assembles all of them for one inventory and
 * sorts them by id, and callers then use matchesInventory, matchInventory, maxCraftable and the
 * getResultItem overloads on that same inventory. A special recipe carries a SpecialRecipeKind
 * plus the slot index and a single-item snapshot of each source stack; every check rereads that
 * slot, compares it with the snapshot, and falls back to the snapshot when only a preview is
 * needed. Plain recipes go through InventoryRecipeMatcher with their counted ingredients, and the
 * nested Serializer reads them from JSON and moves them over the network without any special
 * fields.
 */
package com.soldedor.gad.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.registry.GadRecipeSerializers;
import com.soldedor.gad.registry.GadRecipeTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.SuspiciousStewItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.SuspiciousEffectHolder;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Instances never change after construction: the ingredient list is copied and every ItemStack
 * passed in is stored as its m_41777_ result. A recipe of kind NONE uses only id, ingredients,
 * result, requiresCraftingTable and craftTimeSeconds. Each special kind also fills one or two
 * slot/snapshot pairs and leaves the rest at -1 and ItemStack.f_41583_.
 */
public final class GadCraftingRecipe implements Recipe<Container> {
   /**
    * Membership list for collectLeatherDyeRecipes; only stacks whose item is one of these four
    * entries produce leather dye recipes.
    */
   private static final List<Item> LEATHER_ARMOR_ITEMS = List.of(Items.f_42407_, Items.f_42408_, Items.f_42462_, Items.f_42463_);
   private final ResourceLocation id;
   /**
    * Grouped ingredients, each with a count. Totals across entries decide requiresCraftingTable
    * for JSON recipes, m_8004_, and the derived craft time.
    */
   private final List<CountedIngredient> ingredients;
   /**
    * Fixed result for plain recipes, or the preview computed at collection time for special ones.
    * The result methods for special kinds recompute from the inventory instead of returning this.
    */
   private final ItemStack result;
   private final boolean requiresCraftingTable;
   /**
    * Slot index recorded at collection time, or -1 when the recipe kind does not use it; the
    * matching is*Recipe predicate requires it to be 0 or more.
    */
   private final int leatherArmorSlot;
   /**
    * Single-item copy of the source stack as it was at collection time. Source getters compare the
    * live slot against it, and result getters fall back to it when the slot no longer matches.
    */
   private final ItemStack leatherArmorSnapshot;
   private final SpecialRecipeKind specialRecipeKind;
   private final int fireworkStarSlot;
   private final ItemStack fireworkStarSnapshot;
   private final int suspiciousFlowerSlot;
   private final ItemStack suspiciousFlowerSnapshot;
   private final int tippedArrowPotionSlot;
   private final ItemStack tippedArrowPotionSnapshot;
   private final int shieldDecorationShieldSlot;
   private final ItemStack shieldDecorationShieldSnapshot;
   private final int shieldDecorationBannerSlot;
   private final ItemStack shieldDecorationBannerSnapshot;
   private final int bannerDuplicationSourceSlot;
   private final ItemStack bannerDuplicationSourceSnapshot;
   private final int mapSourceSlot;
   private final ItemStack mapSourceSnapshot;
   private final int bookCloningSourceSlot;
   private final ItemStack bookCloningSourceSnapshot;
   private final int repairFirstSourceSlot;
   private final ItemStack repairFirstSourceSnapshot;
   private final int repairSecondSourceSlot;
   private final ItemStack repairSecondSourceSnapshot;
   /**
    * Explicit craft duration in seconds. A negative value, -1.0 from every constructor path that
    * has no explicit time, means getEffectiveCraftTimeTicks derives the duration from the
    * ingredient count.
    */
   private final double craftTimeSeconds;

   /**
    * Constructor for plain recipes with no explicit craft time; it passes -1.0, so the configured
    * formula applies.
    */
   public GadCraftingRecipe(ResourceLocation id, List<CountedIngredient> ingredients, ItemStack result, boolean requiresCraftingTable) {
      this(id, ingredients, result, requiresCraftingTable, -1.0D);
   }

   public GadCraftingRecipe(ResourceLocation id, List<CountedIngredient> ingredients, ItemStack result, boolean requiresCraftingTable, double craftTimeSeconds) {
      // Fills every special slot with -1 and every snapshot with ItemStack.f_41583_ and sets kind
      // NONE. None of the special predicates can be true for recipes built here, and that includes
      // every recipe the Serializer produces.
      this(id, ingredients, result, requiresCraftingTable, -1, ItemStack.f_41583_, SpecialRecipeKind.NONE, -1, ItemStack.f_41583_, -1, ItemStack.f_41583_, -1, ItemStack.f_41583_, -1, ItemStack.f_41583_, -1, ItemStack.f_41583_, -1, ItemStack.f_41583_, -1, ItemStack.f_41583_, -1, ItemStack.f_41583_, -1, ItemStack.f_41583_, -1, ItemStack.f_41583_, craftTimeSeconds);
   }

   /**
    * Constructor used by most special collectors. It leaves both repair pairs unused and fixes
    * craftTimeSeconds at -1.0, so those special recipes always get the formula-based craft time.
    */
   private GadCraftingRecipe(ResourceLocation id, List<CountedIngredient> ingredients, ItemStack result, boolean requiresCraftingTable, int leatherArmorSlot, ItemStack leatherArmorSnapshot, SpecialRecipeKind specialRecipeKind, int fireworkStarSlot, ItemStack fireworkStarSnapshot, int suspiciousFlowerSlot, ItemStack suspiciousFlowerSnapshot, int tippedArrowPotionSlot, ItemStack tippedArrowPotionSnapshot, int shieldDecorationShieldSlot, ItemStack shieldDecorationShieldSnapshot, int shieldDecorationBannerSlot, ItemStack shieldDecorationBannerSnapshot, int bannerDuplicationSourceSlot, ItemStack bannerDuplicationSourceSnapshot, int mapSourceSlot, ItemStack mapSourceSnapshot, int bookCloningSourceSlot, ItemStack bookCloningSourceSnapshot) {
      this(id, ingredients, result, requiresCraftingTable, leatherArmorSlot, leatherArmorSnapshot, specialRecipeKind, fireworkStarSlot, fireworkStarSnapshot, suspiciousFlowerSlot, suspiciousFlowerSnapshot, tippedArrowPotionSlot, tippedArrowPotionSnapshot, shieldDecorationShieldSlot, shieldDecorationShieldSnapshot, shieldDecorationBannerSlot, shieldDecorationBannerSnapshot, bannerDuplicationSourceSlot, bannerDuplicationSourceSnapshot, mapSourceSlot, mapSourceSnapshot, bookCloningSourceSlot, bookCloningSourceSnapshot, -1, ItemStack.f_41583_, -1, ItemStack.f_41583_, -1.0D);
   }

   /**
    * Canonical constructor that all the others funnel into. Every ItemStack argument is stored
    * through m_41777_ rather than by reference. No argument may be null, since each one is
    * dereferenced here.
    */
   private GadCraftingRecipe(ResourceLocation id, List<CountedIngredient> ingredients, ItemStack result, boolean requiresCraftingTable, int leatherArmorSlot, ItemStack leatherArmorSnapshot, SpecialRecipeKind specialRecipeKind, int fireworkStarSlot, ItemStack fireworkStarSnapshot, int suspiciousFlowerSlot, ItemStack suspiciousFlowerSnapshot, int tippedArrowPotionSlot, ItemStack tippedArrowPotionSnapshot, int shieldDecorationShieldSlot, ItemStack shieldDecorationShieldSnapshot, int shieldDecorationBannerSlot, ItemStack shieldDecorationBannerSnapshot, int bannerDuplicationSourceSlot, ItemStack bannerDuplicationSourceSnapshot, int mapSourceSlot, ItemStack mapSourceSnapshot, int bookCloningSourceSlot, ItemStack bookCloningSourceSnapshot, int repairFirstSourceSlot, ItemStack repairFirstSourceSnapshot, int repairSecondSourceSlot, ItemStack repairSecondSourceSnapshot, double craftTimeSeconds) {
      this.id = id;
      // List.copyOf makes an unmodifiable copy and throws NullPointerException on a null list or a
      // null element. countedIngredients hands this list out directly, which callers cannot
      // change.
      this.ingredients = List.copyOf(ingredients);
      this.result = result.m_41777_();
      this.requiresCraftingTable = requiresCraftingTable;
      this.craftTimeSeconds = craftTimeSeconds;
      this.leatherArmorSlot = leatherArmorSlot;
      this.leatherArmorSnapshot = leatherArmorSnapshot.m_41777_();
      this.specialRecipeKind = specialRecipeKind;
      this.fireworkStarSlot = fireworkStarSlot;
      this.fireworkStarSnapshot = fireworkStarSnapshot.m_41777_();
      this.suspiciousFlowerSlot = suspiciousFlowerSlot;
      this.suspiciousFlowerSnapshot = suspiciousFlowerSnapshot.m_41777_();
      this.tippedArrowPotionSlot = tippedArrowPotionSlot;
      this.tippedArrowPotionSnapshot = tippedArrowPotionSnapshot.m_41777_();
      this.shieldDecorationShieldSlot = shieldDecorationShieldSlot;
      this.shieldDecorationShieldSnapshot = shieldDecorationShieldSnapshot.m_41777_();
      this.shieldDecorationBannerSlot = shieldDecorationBannerSlot;
      this.shieldDecorationBannerSnapshot = shieldDecorationBannerSnapshot.m_41777_();
      this.bannerDuplicationSourceSlot = bannerDuplicationSourceSlot;
      this.bannerDuplicationSourceSnapshot = bannerDuplicationSourceSnapshot.m_41777_();
      this.mapSourceSlot = mapSourceSlot;
      this.mapSourceSnapshot = mapSourceSnapshot.m_41777_();
      this.bookCloningSourceSlot = bookCloningSourceSlot;
      this.bookCloningSourceSnapshot = bookCloningSourceSnapshot.m_41777_();
      this.repairFirstSourceSlot = repairFirstSourceSlot;
      this.repairFirstSourceSnapshot = repairFirstSourceSnapshot.m_41777_();
      this.repairSecondSourceSlot = repairSecondSourceSlot;
      this.repairSecondSourceSnapshot = repairSecondSourceSnapshot.m_41777_();
   }

   /**
    * Rebuilds the whole list on every call. Registered recipes always come from the manager; the
    * converted vanilla recipes and every special collector are appended only when the config flag
    * is on. The special entries describe this inventory's contents at this moment, so after the
    * inventory changes their source checks fail until the list is collected again.
    */
   public static List<GadCraftingRecipe> collectSorted(RecipeManager recipeManager, Inventory inventory) {
      // The ArrayList copy is needed because the manager's list is then appended to.
      List<GadCraftingRecipe> recipes = new ArrayList<>(recipeManager.m_44013_(GadRecipeTypes.GAD_CRAFTING.get()));
      if (GadConfig.includeVanillaCraftingTableRecipes()) {
         recipes.addAll(collectVanillaCraftingRecipes(recipeManager));
         recipes.addAll(collectLeatherDyeRecipes(inventory));
         recipes.addAll(collectShulkerBoxDyeRecipes(inventory));
         recipes.addAll(collectFireworkRecipes(inventory));
         recipes.addAll(collectSuspiciousStewRecipes(inventory));
         recipes.addAll(collectTippedArrowRecipes(inventory));
         recipes.addAll(collectShieldDecorationRecipes(inventory));
         recipes.addAll(collectBannerDuplicationRecipes(inventory));
         recipes.addAll(collectMapCloningRecipes(inventory));
         recipes.addAll(collectMapExtendingRecipes(inventory));
         recipes.addAll(collectBookCloningRecipes(inventory));
         recipes.addAll(collectDecoratedPotRecipes(inventory));
         recipes.addAll(collectRepairRecipes(inventory));
      }

      // Orders by the id string alone. Stream.sorted is stable on this ordered stream, so entries
      // with equal ids keep the order in which they were appended; toList returns an unmodifiable
      // list.
      return recipes.stream().sorted(Comparator.comparing(recipe -> recipe.m_6423_().toString())).toList();
   }

   /**
    * Converts each registered vanilla crafting recipe and drops the ones fromVanillaCraftingRecipe
    * rejects, via Optional.stream.
    */
   private static List<GadCraftingRecipe> collectVanillaCraftingRecipes(RecipeManager recipeManager) {
      return recipeManager.m_44013_(RecipeType.f_44107_).stream()
         .map(GadCraftingRecipe::fromVanillaCraftingRecipe)
         .flatMap(Optional::stream)
         .toList();
   }

   /**
    * Rejects a vanilla recipe when m_5598_ is true, when its result reports m_41619_, or when no
    * ingredient survives compressIngredients. Otherwise it keeps the vanilla id, so sorting and
    * lookups see the same id as the source recipe.
    */
   private static Optional<GadCraftingRecipe> fromVanillaCraftingRecipe(CraftingRecipe recipe) {
      if (recipe.m_5598_()) {
         return Optional.empty();
      } else {
         // The result is read with RegistryAccess.f_243945_ because the collectors receive no
         // registry access of their own.
         ItemStack result = recipe.m_8043_(RegistryAccess.f_243945_);
         if (result.m_41619_()) {
            return Optional.empty();
         } else {
            // Compression turns repeated grid cells into counts; a recipe whose cells all have
            // m_43947_ true ends up with no entries and is skipped.
            List<CountedIngredient> ingredients = compressIngredients(recipe.m_7527_());
            if (ingredients.isEmpty()) {
               return Optional.empty();
            } else {
               // The table flag comes from the vanilla recipe's own m_8004_ for a 2 by 2 grid, not
               // from the counted total. A shaped recipe three cells wide therefore needs the
               // table even though it uses only three items.
               boolean requiresCraftingTable = !recipe.m_8004_(2, 2);
               return Optional.of(new GadCraftingRecipe(recipe.m_6423_(), ingredients, result, requiresCraftingTable));
            }
         }
      }
   }

   /**
    * Makes one leather dye recipe per slot holding an item from LEATHER_ARMOR_ITEMS, but only when
    * at least one DyeItem is in the crafting slots. The dyes are not listed as ingredients:
    * matchesInventory checks for them separately and the result overloads apply them.
    */
   private static List<GadCraftingRecipe> collectLeatherDyeRecipes(Inventory inventory) {
      Set<DyeItem> presentDyes = new LinkedHashSet<>();

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack stack = inventory.m_8020_(slot);
         if (!stack.m_41619_() && stack.m_41720_() instanceof DyeItem dyeItem) {
            presentDyes.add(dyeItem);
         }
      }

      if (presentDyes.isEmpty()) {
         return List.of();
      } else {
         List<GadCraftingRecipe> recipes = new ArrayList<>();
         // The LinkedHashSet keeps first-seen order, so the preview dye is the dye in the
         // lowest-numbered crafting slot.
         DyeItem previewDye = presentDyes.iterator().next();

         for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
            ItemStack armorStack = inventory.m_8020_(slot);
            if (!armorStack.m_41619_() && LEATHER_ARMOR_ITEMS.contains(armorStack.m_41720_())) {
               // Armor items without a registry key are skipped because the key's path is part of
               // the recipe id.
               ResourceLocation armorKey = ForgeRegistries.ITEMS.getKey(armorStack.m_41720_());
               if (armorKey != null) {
                  ItemStack armorCopy = copySingle(armorStack);
                  // The preview applies DyeableLeatherItem.m_41118_ to a further m_41777_ of
                  // armorCopy, so armorCopy stays undyed for use as the snapshot.
                  ItemStack previewResult = DyeableLeatherItem.m_41118_(armorCopy.m_41777_(), List.of(previewDye));
                  // If m_41118_ returns a stack reporting m_41619_, the undyed copy is shown as
                  // the result instead.
                  if (previewResult.m_41619_()) {
                     previewResult = armorCopy;
                  }

                  // The slot number in the id keeps ids apart when the same armor item sits in two
                  // slots: slots 3 and 7 give the two separate ids leather_dye/slot_3_ and
                  // leather_dye/slot_7_, each followed by the key path.
                  recipes.add(
                     new GadCraftingRecipe(
                        new ResourceLocation("gad", "leather_dye/slot_" + slot + "_" + armorKey.m_135815_()),
                        List.of(new CountedIngredient(Ingredient.m_43929_(armorStack.m_41720_()), 1)),
                        previewResult,
                        false,
                        slot,
                        armorCopy,
                        SpecialRecipeKind.LEATHER_DYE,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_
                     )
                  );
               }
            }
         }

         return recipes;
      }
   }

   /**
    * Builds at most one shulker box dye recipe, from the first crafting slot in slot order whose
    * stack passes isShulkerBoxItem and whose dyed preview does not report m_41619_. The recorded
    * slot is only a default: getResultItem accepts another selected slot, and hasShulkerBoxSource
    * looks at every crafting slot.
    */
   private static List<GadCraftingRecipe> collectShulkerBoxDyeRecipes(Inventory inventory) {
      Set<DyeItem> presentDyes = new LinkedHashSet<>();

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack stack = inventory.m_8020_(slot);
         if (stack.m_41720_() instanceof DyeItem dyeItem) {
            presentDyes.add(dyeItem);
         }
      }

      if (presentDyes.isEmpty()) {
         return List.of();
      } else {
         List<GadCraftingRecipe> recipes = new ArrayList<>();
         // As in the leather collector, the preview uses the first dye in slot order.
         DyeItem previewDye = presentDyes.iterator().next();

         for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
            ItemStack shulkerStack = inventory.m_8020_(slot);
            // isShulkerBoxItem tests the block class, so a box already made by
            // createDyedShulkerBox qualifies as a source again.
            if (isShulkerBoxItem(shulkerStack)) {
               ItemStack shulkerCopy = copySingle(shulkerStack);
               ItemStack previewResult = createDyedShulkerBox(shulkerCopy, previewDye);
               if (!previewResult.m_41619_()) {
                  recipes.add(
                     new GadCraftingRecipe(
                        new ResourceLocation("gad", "shulker_box_dye"),
                        List.of(new CountedIngredient(shulkerBoxIngredient(), 1)),
                        previewResult,
                        false,
                        slot,
                        shulkerCopy,
                        SpecialRecipeKind.SHULKER_BOX_DYE,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_
                     )
                  );
                  // Returning here stops after the first usable box, so the fixed id
                  // shulker_box_dye appears at most once.
                  return recipes;
               }
            }
         }

         return recipes;
      }
   }

   /**
    * Offers a single decorated pot recipe once the crafting slots together hold at least four
    * units of items in ItemTags.f_283829_. Units are summed by stack size, so one stack of four is
    * enough.
    */
   private static List<GadCraftingRecipe> collectDecoratedPotRecipes(Inventory inventory) {
      if (countDecoratedPotIngredients(inventory) < 4) {
         return List.of();
      } else {
         // Passing null for all four faces makes createDecoratedPot use Items.f_42460_ on every
         // face of the preview.
         ItemStack previewResult = createDecoratedPot(null, null, null, null);
         if (previewResult.m_41619_()) {
            return List.of();
         } else {
            // One ingredient object listed four times gives a counted total of 4, the same amount
            // the check above requires; the tag-built ingredient lets any tagged item fill each
            // face.
            CountedIngredient ingredient = new CountedIngredient(decoratedPotIngredient(), 1);
            return List.of(
               new GadCraftingRecipe(
                  new ResourceLocation("gad", "decorated_pot"),
                  List.of(ingredient, ingredient, ingredient, ingredient),
                  previewResult,
                  false,
                  -1,
                  ItemStack.f_41583_,
                  SpecialRecipeKind.DECORATED_POT,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1.0D
               )
            );
         }
      }
   }

   /**
    * Produces up to three kinds of firework recipe. There is one star recipe when a dye and at
    * least one Items.f_42403_ are present, one fade recipe per slot holding a firework star when
    * any dye is present, and one rocket recipe when both Items.f_42516_ and Items.f_42403_ are
    * present. Previews use fixed defaults; the real result comes from a FireworkCraftSelection.
    */
   private static List<GadCraftingRecipe> collectFireworkRecipes(Inventory inventory) {
      List<GadCraftingRecipe> recipes = new ArrayList<>();
      // collectDyes returns one entry per dye slot, so the same dye item can appear more than
      // once.
      List<DyeItem> dyes = collectDyes(inventory);
      int gunpowderCount = countItem(inventory, Items.f_42403_);
      int paperCount = countItem(inventory, Items.f_42516_);
      if (!dyes.isEmpty() && gunpowderCount > 0) {
         // distinct collapses repeated dye items into one array entry for the star ingredient.
         Item[] dyeItems = dyes.stream().map(Item::m_5456_).distinct().toArray(Item[]::new);
         recipes.add(
            new GadCraftingRecipe(
               new ResourceLocation("gad", "firework_star"),
               List.of(new CountedIngredient(Ingredient.m_43929_(Items.f_42403_), 1), new CountedIngredient(Ingredient.m_43929_(dyeItems), 1)),
               FireworkHelper.createFireworkStar(List.of(dyes.get(0)), FireworkHelper.SHAPE_SMALL_BALL, false, false),
               false,
               -1,
               ItemStack.f_41583_,
               SpecialRecipeKind.FIREWORK_STAR,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_
            )
         );
      }

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack stack = inventory.m_8020_(slot);
         // One fade recipe is recorded per star slot, with that star's single-item copy as
         // fireworkStarSnapshot, so getFireworkStarSource can reread the slot later.
         if (FireworkHelper.isFireworkStarStack(stack) && !dyes.isEmpty()) {
            recipes.add(
               new GadCraftingRecipe(
                  new ResourceLocation("gad", "firework_star_fade/slot_" + slot),
                  List.of(
                     new CountedIngredient(Ingredient.m_43929_(Items.f_42689_), 1),
                     new CountedIngredient(Ingredient.m_43929_(dyes.stream().map(Item::m_5456_).toArray(Item[]::new)), 1)
                  ),
                  FireworkHelper.applyFadeColors(FireworkHelper.copySingle(stack), List.of(dyes.get(0))),
                  false,
                  -1,
                  ItemStack.f_41583_,
                  SpecialRecipeKind.FIREWORK_STAR_FADE,
                  slot,
                  FireworkHelper.copySingle(stack),
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_
               )
            );
         }
      }

      // The rocket preview is createFireworkRocket with 1 and an empty star list; the rocket
      // recipe has no source slot of its own.
      if (paperCount > 0 && gunpowderCount > 0) {
         recipes.add(
            new GadCraftingRecipe(
               new ResourceLocation("gad", "firework_rocket"),
               List.of(new CountedIngredient(Ingredient.m_43929_(Items.f_42516_), 1), new CountedIngredient(Ingredient.m_43929_(Items.f_42403_), 1)),
               FireworkHelper.createFireworkRocket(1, List.of()),
               false,
               -1,
               ItemStack.f_41583_,
               SpecialRecipeKind.FIREWORK_ROCKET,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_,
               -1,
               ItemStack.f_41583_
            )
         );
      }

      return recipes;
   }

   /**
    * Requires at least one each of Items.f_42399_, Items.f_41952_ and Items.f_41953_. It then
    * emits one recipe per crafting slot whose item has a SuspiciousEffectHolder from m_257980_ and
    * a registry key. Slot and key path both go into the id, so the same item in two slots yields
    * two recipes.
    */
   private static List<GadCraftingRecipe> collectSuspiciousStewRecipes(Inventory inventory) {
      if (countItem(inventory, Items.f_42399_) >= 1 && countItem(inventory, Items.f_41952_) >= 1 && countItem(inventory, Items.f_41953_) >= 1) {
         List<GadCraftingRecipe> recipes = new ArrayList<>();

         for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
            ItemStack flowerStack = inventory.m_8020_(slot);
            if (!flowerStack.m_41619_()) {
               // A null holder means the item cannot flavour a stew, so the slot is skipped before
               // any copy is made.
               SuspiciousEffectHolder effectHolder = SuspiciousEffectHolder.m_257980_(flowerStack.m_41720_());
               if (effectHolder != null) {
                  ResourceLocation flowerKey = ForgeRegistries.ITEMS.getKey(flowerStack.m_41720_());
                  if (flowerKey != null) {
                     ItemStack flowerCopy = copySingle(flowerStack);
                     // The preview is built from the item alone, so the source stack's tag has no
                     // effect on the stew.
                     ItemStack previewResult = createSuspiciousStew(flowerStack.m_41720_());
                     if (!previewResult.m_41619_()) {
                        recipes.add(
                           new GadCraftingRecipe(
                              new ResourceLocation("gad", "suspicious_stew/slot_" + slot + "_" + flowerKey.m_135815_()),
                              List.of(
                                 new CountedIngredient(Ingredient.m_43929_(Items.f_42399_), 1),
                                 new CountedIngredient(Ingredient.m_43929_(Items.f_41952_), 1),
                                 new CountedIngredient(Ingredient.m_43929_(Items.f_41953_), 1),
                                 new CountedIngredient(Ingredient.m_43929_(flowerStack.m_41720_()), 1)
                              ),
                              previewResult,
                              false,
                              -1,
                              ItemStack.f_41583_,
                              SpecialRecipeKind.SUSPICIOUS_STEW,
                              -1,
                              ItemStack.f_41583_,
                              slot,
                              flowerCopy,
                              -1,
                              ItemStack.f_41583_,
                              -1,
                              ItemStack.f_41583_,
                              -1,
                              ItemStack.f_41583_,
                              -1,
                              ItemStack.f_41583_,
                              -1,
                              ItemStack.f_41583_,
                              -1,
                              ItemStack.f_41583_
                           )
                        );
                     }
                  }
               }
            }
         }

         return recipes;
      } else {
         return List.of();
      }
   }

   /**
    * Needs at least eight Items.f_42412_ across the crafting slots, counted by stack size. It then
    * adds one recipe per slot holding Items.f_42739_ whose createTippedArrows preview does not
    * report m_41619_. The ingredients ask for 8 of the first item and 1 of the second, and
    * createTippedArrows always yields a stack of 8 Items.f_42738_ from one source.
    */
   private static List<GadCraftingRecipe> collectTippedArrowRecipes(Inventory inventory) {
      if (countItem(inventory, Items.f_42412_) < 8) {
         return List.of();
      } else {
         List<GadCraftingRecipe> recipes = new ArrayList<>();

         for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
            ItemStack potionStack = inventory.m_8020_(slot);
            // Matching is by item only, so sources with different tags in different slots each get
            // their own recipe and their own preview.
            if (potionStack.m_150930_(Items.f_42739_)) {
               ItemStack potionCopy = copySingle(potionStack);
               ItemStack previewResult = createTippedArrows(potionCopy);
               if (!previewResult.m_41619_()) {
                  recipes.add(
                     new GadCraftingRecipe(
                        new ResourceLocation("gad", "tipped_arrows/slot_" + slot),
                        List.of(new CountedIngredient(Ingredient.m_43929_(Items.f_42412_), 8), new CountedIngredient(Ingredient.m_43929_(Items.f_42739_), 1)),
                        previewResult,
                        false,
                        -1,
                        ItemStack.f_41583_,
                        SpecialRecipeKind.TIPPED_ARROW,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        slot,
                        potionCopy,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_
                     )
                  );
               }
            }
         }

         return recipes;
      }
   }

   /**
    * Pairs every undecorated shield slot with every banner slot, so 2 shields and 3 banners give
    * up to 6 recipes. Each id carries both slot numbers and the banner's key path, or the word
    * banner when the key is missing.
    */
   private static List<GadCraftingRecipe> collectShieldDecorationRecipes(Inventory inventory) {
      List<GadCraftingRecipe> recipes = new ArrayList<>();
      List<Integer> shieldSlots = new ArrayList<>();
      List<Integer> bannerSlots = new ArrayList<>();

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack stack = inventory.m_8020_(slot);
         if (isUndecoratedShield(stack)) {
            shieldSlots.add(slot);
         } else if (stack.m_41720_() instanceof BannerItem) {
            bannerSlots.add(slot);
         }
      }

      if (!shieldSlots.isEmpty() && !bannerSlots.isEmpty()) {
         for (int shieldSlot : shieldSlots) {
            ItemStack shieldStack = inventory.m_8020_(shieldSlot);
            ItemStack shieldCopy = copySingle(shieldStack);

            for (int bannerSlot : bannerSlots) {
               ItemStack bannerStack = inventory.m_8020_(bannerSlot);
               ItemStack bannerCopy = copySingle(bannerStack);
               // createDecoratedShield starts from its own copySingle of the shield, so shieldCopy
               // stays undecorated and is reused for every banner pairing.
               ItemStack previewResult = createDecoratedShield(shieldCopy, bannerCopy);
               if (!previewResult.m_41619_()) {
                  ResourceLocation bannerKey = ForgeRegistries.ITEMS.getKey(bannerStack.m_41720_());
                  String bannerSuffix = bannerKey == null ? "banner" : bannerKey.m_135815_();
                  recipes.add(
                     new GadCraftingRecipe(
                        new ResourceLocation("gad", "shield_decoration/shield_" + shieldSlot + "_banner_" + bannerSlot + "_" + bannerSuffix),
                        List.of(new CountedIngredient(Ingredient.m_43929_(Items.f_42740_), 1), new CountedIngredient(Ingredient.m_43929_(bannerStack.m_41720_()), 1)),
                        previewResult,
                        false,
                        -1,
                        ItemStack.f_41583_,
                        SpecialRecipeKind.SHIELD_DECORATION,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        shieldSlot,
                        shieldCopy,
                        bannerSlot,
                        bannerCopy,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_
                     )
                  );
               }
            }
         }

         return recipes;
      } else {
         return List.of();
      }
   }

   /**
    * Makes one recipe per slot holding a patterned banner, but only while at least one blank
    * banner of the very same item is in the crafting slots. Result, snapshot and live source all
    * derive from the source banner, so the preview is that banner as a single item.
    */
   private static List<GadCraftingRecipe> collectBannerDuplicationRecipes(Inventory inventory) {
      List<GadCraftingRecipe> recipes = new ArrayList<>();

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack sourceBanner = inventory.m_8020_(slot);
         // countBlankBanners matches the exact Item, so a blank banner of a different item never
         // enables duplication.
         if (isPatternedBanner(sourceBanner) && countBlankBanners(inventory, sourceBanner.m_41720_()) >= 1) {
            ResourceLocation bannerKey = ForgeRegistries.ITEMS.getKey(sourceBanner.m_41720_());
            String bannerSuffix = bannerKey == null ? "banner" : bannerKey.m_135815_();
            ItemStack sourceCopy = copySingle(sourceBanner);
            recipes.add(
               new GadCraftingRecipe(
                  new ResourceLocation("gad", "banner_duplication/slot_" + slot + "_" + bannerSuffix),
                  List.of(new CountedIngredient(Ingredient.m_43929_(sourceBanner.m_41720_()), 1), new CountedIngredient(Ingredient.m_43929_(sourceBanner.m_41720_()), 1)),
                  sourceCopy,
                  false,
                  -1,
                  ItemStack.f_41583_,
                  SpecialRecipeKind.BANNER_DUPLICATION,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_,
                  slot,
                  sourceCopy,
                  -1,
                  ItemStack.f_41583_,
                  -1,
                  ItemStack.f_41583_
               )
            );
         }
      }

      return recipes;
   }

   /**
    * Needs at least one Items.f_42676_. Every slot holding a map that passes isFilledMap then gets
    * a recipe whose preview is that map as a single item.
    */
   private static List<GadCraftingRecipe> collectMapCloningRecipes(Inventory inventory) {
      if (countItem(inventory, Items.f_42676_) < 1) {
         return List.of();
      } else {
         List<GadCraftingRecipe> recipes = new ArrayList<>();

         for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
            ItemStack sourceMap = inventory.m_8020_(slot);
            // The recipe's first ingredient is Items.f_42573_ while the source is checked with
            // isFilledMap, so only maps with an id are offered.
            if (isFilledMap(sourceMap)) {
               ItemStack sourceCopy = copySingle(sourceMap);
               recipes.add(
                  new GadCraftingRecipe(
                     new ResourceLocation("gad", "map_cloning/slot_" + slot),
                     List.of(new CountedIngredient(Ingredient.m_43929_(Items.f_42573_), 1), new CountedIngredient(Ingredient.m_43929_(Items.f_42676_), 1)),
                     sourceCopy,
                     false,
                     -1,
                     ItemStack.f_41583_,
                     SpecialRecipeKind.MAP_CLONING,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     slot,
                     sourceCopy,
                     -1,
                     ItemStack.f_41583_
                  )
               );
            }
         }

         return recipes;
      }
   }

   /**
    * Needs at least eight Items.f_42516_. Each map in the crafting slots that canExtendMap accepts
    * for the current level gets a recipe. The preview is made with assignMapId false, so
    * collecting recipes never allocates new map ids.
    */
   private static List<GadCraftingRecipe> collectMapExtendingRecipes(Inventory inventory) {
      if (countItem(inventory, Items.f_42516_) < 8) {
         return List.of();
      } else {
         List<GadCraftingRecipe> recipes = new ArrayList<>();
         // The level is reached through the inventory's f_35978_ and its m_9236_; canExtendMap and
         // createExtendedMap need it to look up saved map data.
         Level level = inventory.f_35978_.m_9236_();

         for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
            ItemStack sourceMap = inventory.m_8020_(slot);
            if (canExtendMap(sourceMap, level)) {
               ItemStack sourceCopy = copySingle(sourceMap);
               ItemStack previewResult = createExtendedMap(sourceCopy, level, false);
               if (!previewResult.m_41619_()) {
                  recipes.add(
                     new GadCraftingRecipe(
                        new ResourceLocation("gad", "map_extending/slot_" + slot),
                        List.of(new CountedIngredient(Ingredient.m_43929_(Items.f_42573_), 1), new CountedIngredient(Ingredient.m_43929_(Items.f_42516_), 8)),
                        previewResult,
                        false,
                        -1,
                        ItemStack.f_41583_,
                        SpecialRecipeKind.MAP_EXTENDING,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        slot,
                        sourceCopy,
                        -1,
                        ItemStack.f_41583_
                     )
                  );
               }
            }
         }

         return recipes;
      }
   }

   /**
    * Needs at least one Items.f_42614_, then adds one recipe per slot whose stack passes
    * isCloneableWrittenBook. The preview is the clone with its generation raised by one.
    */
   private static List<GadCraftingRecipe> collectBookCloningRecipes(Inventory inventory) {
      if (countItem(inventory, Items.f_42614_) < 1) {
         return List.of();
      } else {
         List<GadCraftingRecipe> recipes = new ArrayList<>();

         for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
            ItemStack sourceBook = inventory.m_8020_(slot);
            if (isCloneableWrittenBook(sourceBook)) {
               ItemStack sourceCopy = copySingle(sourceBook);
               ItemStack previewResult = createClonedWrittenBook(sourceCopy);
               if (!previewResult.m_41619_()) {
                  recipes.add(
                     new GadCraftingRecipe(
                        new ResourceLocation("gad", "book_cloning/slot_" + slot),
                        List.of(new CountedIngredient(Ingredient.m_43929_(Items.f_42615_), 1), new CountedIngredient(Ingredient.m_43929_(Items.f_42614_), 1)),
                        previewResult,
                        false,
                        -1,
                        ItemStack.f_41583_,
                        SpecialRecipeKind.BOOK_CLONING,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        -1,
                        ItemStack.f_41583_,
                        slot,
                        sourceCopy
                     )
                  );
               }
            }
         }

         return recipes;
      }
   }

   /**
    * Groups repairable stacks by item in slot order and makes one recipe for each item that has at
    * least two of them, always built from that item's first two slots. A third or later stack of
    * the same item is ignored here, though the selection-driven getResultItem may pick it.
    */
   private static List<GadCraftingRecipe> collectRepairRecipes(Inventory inventory) {
      LinkedHashMap<Item, List<Integer>> repairableSlotsByItem = new LinkedHashMap<>();

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack stack = inventory.m_8020_(slot);
         if (isRepairableCraftingItem(stack)) {
            // LinkedHashMap keeps items in the order their first slot appears, so recipe order
            // before sorting follows slot order.
            repairableSlotsByItem.computeIfAbsent(stack.m_41720_(), ignored -> new ArrayList<>()).add(slot);
         }
      }

      List<GadCraftingRecipe> recipes = new ArrayList<>();

      for (Entry<Item, List<Integer>> entry : repairableSlotsByItem.entrySet()) {
         List<Integer> slots = entry.getValue();
         // An item present in only one slot cannot be repaired, since the recipe needs two
         // separate stacks.
         if (slots.size() >= 2) {
            int firstSlot = slots.get(0);
            int secondSlot = slots.get(1);
            ItemStack firstStack = inventory.m_8020_(firstSlot);
            ItemStack secondStack = inventory.m_8020_(secondSlot);
            ItemStack firstCopy = copySingle(firstStack);
            ItemStack secondCopy = copySingle(secondStack);
            // createRepairedItem returns ItemStack.f_41583_ when canRepairItems fails, and such
            // pairs are skipped.
            ItemStack previewResult = createRepairedItem(firstCopy, secondCopy);
            if (!previewResult.m_41619_()) {
               ResourceLocation itemKey = ForgeRegistries.ITEMS.getKey(firstStack.m_41720_());
               String itemSuffix = itemKey == null ? "item" : itemKey.m_135815_();
               recipes.add(
                  new GadCraftingRecipe(
                     new ResourceLocation("gad", "repair_item/" + itemSuffix),
                     List.of(
                        new CountedIngredient(Ingredient.m_43929_(firstStack.m_41720_()), 1), new CountedIngredient(Ingredient.m_43929_(firstStack.m_41720_()), 1)
                     ),
                     previewResult,
                     false,
                     -1,
                     ItemStack.f_41583_,
                     SpecialRecipeKind.REPAIR_ITEM,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     -1,
                     ItemStack.f_41583_,
                     firstSlot,
                     firstCopy,
                     secondSlot,
                     secondCopy,
                     -1.0
                  )
               );
            }
         }
      }

      return recipes;
   }

   /**
    * Counts crafting slots whose stack is the given item and passes isRepairableCraftingItem. That
    * check demands a stack size of 1, so the slot count and the unit count are the same.
    */
   private static int countRepairableItems(Inventory inventory, Item item) {
      int count = 0;

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack stack = inventory.m_8020_(slot);
         if (stack.m_150930_(item) && isRepairableCraftingItem(stack)) {
            count++;
         }
      }

      return count;
   }

   /**
    * Returns one entry per crafting slot holding a DyeItem, in slot order and with repeats. Stack
    * sizes are ignored, so a slot with 16 of one dye contributes a single entry.
    */
   private static List<DyeItem> collectDyes(Inventory inventory) {
      List<DyeItem> dyes = new ArrayList<>();

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack stack = inventory.m_8020_(slot);
         if (stack.m_41720_() instanceof DyeItem dyeItem) {
            dyes.add(dyeItem);
         }
      }

      return dyes;
   }

   /**
    * Sums stack sizes over every crafting slot whose stack is the given item: slots holding 5 and
    * 3 of it give 8.
    */
   private static int countItem(Inventory inventory, Item item) {
      int count = 0;

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack stack = inventory.m_8020_(slot);
         if (stack.m_150930_(item)) {
            count += stack.m_41613_();
         }
      }

      return count;
   }

   /**
    * m_41777_ followed by forcing the size to 1, so snapshots and previews never carry the source
    * stack's count.
    */
   private static ItemStack copySingle(ItemStack stack) {
      ItemStack copy = stack.m_41777_();
      copy.m_41764_(1);
      return copy;
   }

   /**
    * A counted total above 4 needs a table: entries with counts 2 and 2 fit, while 3 and 2 do not.
    * The Serializer uses this for JSON recipes; vanilla conversions use the source recipe's own
    * check instead.
    */
   public static boolean requiresCraftingTable(List<CountedIngredient> ingredients) {
      return totalIngredientCount(ingredients) > 4;
   }

   private static int totalIngredientCount(List<CountedIngredient> ingredients) {
      int total = 0;

      for (CountedIngredient ingredient : ingredients) {
         total += ingredient.count();
      }

      return total;
   }

   /**
    * Collapses a flat vanilla ingredient list into counted entries. Ingredients with the same
    * m_43942_ text count as one entry, keep the first Ingredient object, and record how often they
    * occurred, in first-appearance order. For A, B, A followed by an ingredient with m_43947_
    * true, the output is A with 2 and B with 1.
    */
   private static List<CountedIngredient> compressIngredients(List<Ingredient> ingredients) {
      Map<String, CountedIngredient> groupedIngredients = new LinkedHashMap<>();
      Map<String, Integer> countsByKey = new LinkedHashMap<>();

      for (Ingredient ingredient : ingredients) {
         // Ingredients for which m_43947_ is true are dropped entirely, so they never count toward
         // totals or table checks.
         if (!ingredient.m_43947_()) {
            // Equality is by the string form of m_43942_, not object identity, so two separately
            // built but identical ingredients merge.
            String key = ingredient.m_43942_().toString();
            groupedIngredients.putIfAbsent(key, new CountedIngredient(ingredient, 1));
            countsByKey.merge(key, 1, Integer::sum);
         }
      }

      List<CountedIngredient> countedIngredients = new ArrayList<>(groupedIngredients.size());

      for (Entry<String, CountedIngredient> entry : groupedIngredients.entrySet()) {
         // Both maps always hold the same keys, so getOrDefault never actually falls back to 1
         // here.
         countedIngredients.add(new CountedIngredient(entry.getValue().ingredient(), countsByKey.getOrDefault(entry.getKey(), 1)));
      }

      return countedIngredients;
   }

   public ResourceLocation m_6423_() {
      return this.id;
   }

   public List<CountedIngredient> countedIngredients() {
      return this.ingredients;
   }

   public boolean requiresCraftingTable() {
      return this.requiresCraftingTable;
   }

   /**
    * Returns 0 when timed crafting is disabled. Otherwise an explicit craftTimeSeconds of 0 or
    * more wins; a negative value means default seconds plus per-ingredient seconds times the
    * counted total. Seconds are multiplied by 20 and rounded: with a default of 1.0 and 0.25 per
    * ingredient, a recipe totaling 4 units takes 2.0 seconds, giving 40.
    */
   public int getEffectiveCraftTimeTicks() {
      if (!GadConfig.enableTimedCrafting()) {
         return 0;
      } else {
         // The total counts units, so an entry with count 8 adds 8.
         int totalIngredientCount = this.ingredients.stream().mapToInt(CountedIngredient::count).sum();
         double seconds;
         if (this.craftTimeSeconds >= 0.0D) {
            seconds = this.craftTimeSeconds;
         } else {
            seconds = GadConfig.defaultCraftTimeSeconds() + totalIngredientCount * GadConfig.craftTimePerIngredient();
         }

         // Math.round on the scaled value means 0.33 seconds becomes 6.6 and rounds to 7.
         return (int)Math.round(seconds * 20.0D);
      }
   }

   /**
    * Most special predicates check more than the kind: the slot must be 0 or more and the snapshot
    * must not report m_41619_. The decorated pot and individual firework predicates further down
    * test the kind only, because those recipes have no source slot.
    */
   public boolean isLeatherDyeRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.LEATHER_DYE && this.leatherArmorSlot >= 0 && !this.leatherArmorSnapshot.m_41619_();
   }

   public boolean isShulkerBoxDyeRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.SHULKER_BOX_DYE && this.leatherArmorSlot >= 0 && !this.leatherArmorSnapshot.m_41619_();
   }

   /**
    * Groups the three firework kinds so matching and result code can branch once before picking
    * the specific kind.
    */
   public boolean isFireworkRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.FIREWORK_STAR
         || this.specialRecipeKind == SpecialRecipeKind.FIREWORK_STAR_FADE
         || this.specialRecipeKind == SpecialRecipeKind.FIREWORK_ROCKET;
   }

   public boolean isSuspiciousStewRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.SUSPICIOUS_STEW && this.suspiciousFlowerSlot >= 0 && !this.suspiciousFlowerSnapshot.m_41619_();
   }

   public boolean isTippedArrowRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.TIPPED_ARROW
         && this.tippedArrowPotionSlot >= 0
         && !this.tippedArrowPotionSnapshot.m_41619_();
   }

   public boolean isShieldDecorationRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.SHIELD_DECORATION
         && this.shieldDecorationShieldSlot >= 0
         && this.shieldDecorationBannerSlot >= 0
         && !this.shieldDecorationShieldSnapshot.m_41619_()
         && !this.shieldDecorationBannerSnapshot.m_41619_();
   }

   public boolean isBannerDuplicationRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.BANNER_DUPLICATION
         && this.bannerDuplicationSourceSlot >= 0
         && !this.bannerDuplicationSourceSnapshot.m_41619_();
   }

   public boolean isMapCloningRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.MAP_CLONING && this.mapSourceSlot >= 0 && !this.mapSourceSnapshot.m_41619_();
   }

   public boolean isMapExtendingRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.MAP_EXTENDING && this.mapSourceSlot >= 0 && !this.mapSourceSnapshot.m_41619_();
   }

   public boolean isBookCloningRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.BOOK_CLONING && this.bookCloningSourceSlot >= 0 && !this.bookCloningSourceSnapshot.m_41619_();
   }

   public boolean isRepairItemRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.REPAIR_ITEM
         && this.repairFirstSourceSlot >= 0
         && this.repairSecondSourceSlot >= 0
         && !this.repairFirstSourceSnapshot.m_41619_()
         && !this.repairSecondSourceSnapshot.m_41619_();
   }

   public boolean isDecoratedPotRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.DECORATED_POT;
   }

   public boolean isFireworkStarRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.FIREWORK_STAR;
   }

   public boolean isFireworkStarFadeRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.FIREWORK_STAR_FADE;
   }

   public boolean isFireworkRocketRecipe() {
      return this.specialRecipeKind == SpecialRecipeKind.FIREWORK_ROCKET;
   }

   public int leatherArmorSlot() {
      return this.leatherArmorSlot;
   }

   public ItemStack getLeatherArmorSnapshot() {
      return this.leatherArmorSnapshot.m_41777_();
   }

   // Shulker box dye recipes store their source in the leather armor slot fields.
   public ItemStack getShulkerBoxSnapshot() {
      return this.leatherArmorSnapshot.m_41777_();
   }

   /**
    * Rereads the recorded slot and accepts it only if it is still a crafting slot whose stack is
    * the snapshot's item, checked with m_150930_ on the item alone. The result is a single-item
    * copy. Any other case gives ItemStack.f_41583_, and callers then fall back to the snapshot.
    */
   public ItemStack getLeatherArmorSource(Inventory inventory) {
      if (!this.isLeatherDyeRecipe()) {
         return ItemStack.f_41583_;
      } else if (InventoryRecipeMatcher.isCraftingSlot(inventory, this.leatherArmorSlot)) {
         ItemStack stack = inventory.m_8020_(this.leatherArmorSlot);
         return !stack.m_41619_() && stack.m_150930_(this.leatherArmorSnapshot.m_41720_()) ? copySingle(stack) : ItemStack.f_41583_;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Tries the recorded slot first and falls back to getShulkerBoxSnapshot when that slot no
    * longer holds a shulker box item. The selected-slot overload below has no such fallback.
    */
   public ItemStack getShulkerBoxSource(Inventory inventory) {
      if (!this.isShulkerBoxDyeRecipe()) {
         return ItemStack.f_41583_;
      } else {
         ItemStack selectedSource = this.getExplicitShulkerBoxSource(inventory, this.leatherArmorSlot);
         if (!selectedSource.m_41619_()) {
            return selectedSource;
         } else {
            return this.getShulkerBoxSnapshot();
         }
      }
   }

   public ItemStack getShulkerBoxSource(Inventory inventory, int selectedSlot) {
      if (!this.isShulkerBoxDyeRecipe()) {
         return ItemStack.f_41583_;
      } else {
         return this.getExplicitShulkerBoxSource(inventory, selectedSlot);
      }
   }

   /**
    * Any stack that passes isShulkerBoxItem is accepted, not only the snapshot's item, so a box of
    * another item that moved into the chosen slot still serves as the source.
    */
   private ItemStack getExplicitShulkerBoxSource(Inventory inventory, int selectedSlot) {
      if (!this.isShulkerBoxDyeRecipe()) {
         return ItemStack.f_41583_;
      } else if (InventoryRecipeMatcher.isCraftingSlot(inventory, selectedSlot)) {
         ItemStack stack = inventory.m_8020_(selectedSlot);
         return !stack.m_41619_() && isShulkerBoxItem(stack) ? copySingle(stack) : ItemStack.f_41583_;
      } else {
         return ItemStack.f_41583_;
      }
   }

   public boolean hasLeatherArmorSource(Inventory inventory) {
      return !this.getLeatherArmorSource(inventory).m_41619_();
   }

   /**
    * Looks at the total over all crafting slots, not the recorded slot, so the recipe keeps
    * matching when the box has moved to another slot.
    */
   public boolean hasShulkerBoxSource(Inventory inventory) {
      return this.countShulkerBoxes(inventory) > 0;
   }

   public int fireworkStarSlot() {
      return this.fireworkStarSlot;
   }

   public ItemStack getFireworkStarSnapshot() {
      return this.fireworkStarSnapshot.m_41777_();
   }

   public int suspiciousFlowerSlot() {
      return this.suspiciousFlowerSlot;
   }

   public ItemStack getSuspiciousFlowerSnapshot() {
      return this.suspiciousFlowerSnapshot.m_41777_();
   }

   public int tippedArrowPotionSlot() {
      return this.tippedArrowPotionSlot;
   }

   public ItemStack getTippedArrowPotionSnapshot() {
      return this.tippedArrowPotionSnapshot.m_41777_();
   }

   public int shieldDecorationShieldSlot() {
      return this.shieldDecorationShieldSlot;
   }

   public ItemStack getShieldDecorationShieldSnapshot() {
      return this.shieldDecorationShieldSnapshot.m_41777_();
   }

   public int shieldDecorationBannerSlot() {
      return this.shieldDecorationBannerSlot;
   }

   public ItemStack getShieldDecorationBannerSnapshot() {
      return this.shieldDecorationBannerSnapshot.m_41777_();
   }

   public int bannerDuplicationSourceSlot() {
      return this.bannerDuplicationSourceSlot;
   }

   public ItemStack getBannerDuplicationSourceSnapshot() {
      return this.bannerDuplicationSourceSnapshot.m_41777_();
   }

   public int mapSourceSlot() {
      return this.mapSourceSlot;
   }

   public ItemStack getMapSourceSnapshot() {
      return this.mapSourceSnapshot.m_41777_();
   }

   public int bookCloningSourceSlot() {
      return this.bookCloningSourceSlot;
   }

   public ItemStack getBookCloningSourceSnapshot() {
      return this.bookCloningSourceSnapshot.m_41777_();
   }

   public int repairFirstSourceSlot() {
      return this.repairFirstSourceSlot;
   }

   public ItemStack getRepairFirstSourceSnapshot() {
      return this.repairFirstSourceSnapshot.m_41777_();
   }

   public int repairSecondSourceSlot() {
      return this.repairSecondSourceSlot;
   }

   public ItemStack getRepairSecondSourceSnapshot() {
      return this.repairSecondSourceSnapshot.m_41777_();
   }

   public ItemStack getDecoratedPotIngredientPreview(int ingredientIndex) {
      return ItemStack.f_41583_;
   }

   /**
    * Only fade recipes have a star source; FireworkHelper works from the recorded slot and
    * snapshot.
    */
   public ItemStack getFireworkStarSource(Inventory inventory) {
      return !this.isFireworkStarFadeRecipe() ? ItemStack.f_41583_ : FireworkHelper.getFireworkStarSource(inventory, this.fireworkStarSlot, this.fireworkStarSnapshot);
   }

   /**
    * Unlike the other source getters this returns m_41777_ of the whole stack rather than
    * copySingle, so maxCraftable can use the flower stack's size. The slot must still match the
    * snapshot under ItemStack.m_150942_.
    */
   public ItemStack getSuspiciousFlowerSource(Inventory inventory) {
      if (!this.isSuspiciousStewRecipe()) {
         return ItemStack.f_41583_;
      } else if (InventoryRecipeMatcher.isCraftingSlot(inventory, this.suspiciousFlowerSlot)) {
         ItemStack stack = inventory.m_8020_(this.suspiciousFlowerSlot);
         return !stack.m_41619_() && ItemStack.m_150942_(stack, this.suspiciousFlowerSnapshot) ? stack.m_41777_() : ItemStack.f_41583_;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Returns a single-item copy only while the slot still matches the snapshot under
    * ItemStack.m_150942_.
    */
   public ItemStack getTippedArrowPotionSource(Inventory inventory) {
      if (!this.isTippedArrowRecipe()) {
         return ItemStack.f_41583_;
      } else if (InventoryRecipeMatcher.isCraftingSlot(inventory, this.tippedArrowPotionSlot)) {
         ItemStack stack = inventory.m_8020_(this.tippedArrowPotionSlot);
         return !stack.m_41619_() && ItemStack.m_150942_(stack, this.tippedArrowPotionSnapshot) ? copySingle(stack) : ItemStack.f_41583_;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Besides matching the snapshot, the shield must still pass isUndecoratedShield, so a shield
    * decorated in the meantime stops counting.
    */
   public ItemStack getShieldDecorationShieldSource(Inventory inventory) {
      if (!this.isShieldDecorationRecipe()) {
         return ItemStack.f_41583_;
      } else if (InventoryRecipeMatcher.isCraftingSlot(inventory, this.shieldDecorationShieldSlot)) {
         ItemStack stack = inventory.m_8020_(this.shieldDecorationShieldSlot);
         return !stack.m_41619_() && ItemStack.m_150942_(stack, this.shieldDecorationShieldSnapshot) && isUndecoratedShield(stack)
            ? copySingle(stack)
            : ItemStack.f_41583_;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * The banner slot only has to match its snapshot; no pattern test is applied, since any banner
    * can decorate a shield here.
    */
   public ItemStack getShieldDecorationBannerSource(Inventory inventory) {
      if (!this.isShieldDecorationRecipe()) {
         return ItemStack.f_41583_;
      } else if (InventoryRecipeMatcher.isCraftingSlot(inventory, this.shieldDecorationBannerSlot)) {
         ItemStack stack = inventory.m_8020_(this.shieldDecorationBannerSlot);
         return !stack.m_41619_() && ItemStack.m_150942_(stack, this.shieldDecorationBannerSnapshot) ? copySingle(stack) : ItemStack.f_41583_;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * The source must still match the snapshot and still pass isPatternedBanner.
    */
   public ItemStack getBannerDuplicationSource(Inventory inventory) {
      if (!this.isBannerDuplicationRecipe()) {
         return ItemStack.f_41583_;
      } else if (InventoryRecipeMatcher.isCraftingSlot(inventory, this.bannerDuplicationSourceSlot)) {
         ItemStack stack = inventory.m_8020_(this.bannerDuplicationSourceSlot);
         return !stack.m_41619_() && ItemStack.m_150942_(stack, this.bannerDuplicationSourceSnapshot) && isPatternedBanner(stack)
            ? copySingle(stack)
            : ItemStack.f_41583_;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Counts units, by stack size, of blank banners of the same item as the recorded source;
    * maxCraftable uses it as the craft limit.
    */
   public int getAvailableBlankBannerCount(Inventory inventory) {
      return !this.isBannerDuplicationRecipe() ? 0 : countBlankBanners(inventory, this.bannerDuplicationSourceSnapshot.m_41720_());
   }

   /**
    * Shared by map cloning and map extending, which both keep their source in the map slot fields;
    * the source must still pass isFilledMap.
    */
   public ItemStack getMapSource(Inventory inventory) {
      if (!this.isMapCloningRecipe() && !this.isMapExtendingRecipe()) {
         return ItemStack.f_41583_;
      } else if (InventoryRecipeMatcher.isCraftingSlot(inventory, this.mapSourceSlot)) {
         ItemStack stack = inventory.m_8020_(this.mapSourceSlot);
         return !stack.m_41619_() && ItemStack.m_150942_(stack, this.mapSourceSnapshot) && isFilledMap(stack) ? copySingle(stack) : ItemStack.f_41583_;
      } else {
         return ItemStack.f_41583_;
      }
   }

   public ItemStack getBookCloningSource(Inventory inventory) {
      if (!this.isBookCloningRecipe()) {
         return ItemStack.f_41583_;
      } else if (InventoryRecipeMatcher.isCraftingSlot(inventory, this.bookCloningSourceSlot)) {
         ItemStack stack = inventory.m_8020_(this.bookCloningSourceSlot);
         return !stack.m_41619_() && ItemStack.m_150942_(stack, this.bookCloningSourceSnapshot) && isCloneableWrittenBook(stack)
            ? copySingle(stack)
            : ItemStack.f_41583_;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Both repair getters recheck their slot against the snapshot and isRepairableCraftingItem; the
    * selection-driven getResultItem may use other slots entirely.
    */
   public ItemStack getRepairFirstSource(Inventory inventory) {
      if (!this.isRepairItemRecipe()) {
         return ItemStack.f_41583_;
      } else if (InventoryRecipeMatcher.isCraftingSlot(inventory, this.repairFirstSourceSlot)) {
         ItemStack stack = inventory.m_8020_(this.repairFirstSourceSlot);
         return !stack.m_41619_() && ItemStack.m_150942_(stack, this.repairFirstSourceSnapshot) && isRepairableCraftingItem(stack)
            ? copySingle(stack)
            : ItemStack.f_41583_;
      } else {
         return ItemStack.f_41583_;
      }
   }

   public ItemStack getRepairSecondSource(Inventory inventory) {
      if (!this.isRepairItemRecipe()) {
         return ItemStack.f_41583_;
      } else if (InventoryRecipeMatcher.isCraftingSlot(inventory, this.repairSecondSourceSlot)) {
         ItemStack stack = inventory.m_8020_(this.repairSecondSourceSlot);
         return !stack.m_41619_() && ItemStack.m_150942_(stack, this.repairSecondSourceSnapshot) && isRepairableCraftingItem(stack)
            ? copySingle(stack)
            : ItemStack.f_41583_;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Same scan as collectDyes: one entry per crafting slot holding a DyeItem, in slot order, with
    * repeats. Shulker box recipes use it too but take only the first entry.
    */
   public List<DyeItem> getAvailableLeatherDyes(Inventory inventory) {
      List<DyeItem> dyes = new ArrayList<>();

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack stack = inventory.m_8020_(slot);
         if (stack.m_41720_() instanceof DyeItem dyeItem) {
            dyes.add(dyeItem);
         }
      }

      return dyes;
   }

   /**
    * Sums stack sizes over every crafting slot whose stack passes isShulkerBoxItem.
    */
   public int countShulkerBoxes(Inventory inventory) {
      int count = 0;

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         if (isShulkerBoxItem(inventory.m_8020_(slot))) {
            count += inventory.m_8020_(slot).m_41613_();
         }
      }

      return count;
   }

   /**
    * Dispatches on kind in a fixed order, and the first predicate that holds decides. Special
    * kinds check that their sources still exist and that enough of the other items are present,
    * counted in units. Only a recipe that fails every predicate is matched ingredient by
    * ingredient through InventoryRecipeMatcher.
    */
   public boolean matchesInventory(Inventory inventory) {
      if (this.isLeatherDyeRecipe()) {
         return this.hasLeatherArmorSource(inventory) && !this.getAvailableLeatherDyes(inventory).isEmpty();
      } else if (this.isShulkerBoxDyeRecipe()) {
         return this.hasShulkerBoxSource(inventory) && !this.getAvailableLeatherDyes(inventory).isEmpty();
      } else if (this.isDecoratedPotRecipe()) {
         return countDecoratedPotIngredients(inventory) >= 4;
      } else if (this.isFireworkStarRecipe()) {
         return countItem(inventory, Items.f_42403_) > 0 && !collectDyes(inventory).isEmpty();
      } else if (this.isFireworkStarFadeRecipe()) {
         return !this.getFireworkStarSource(inventory).m_41619_() && !collectDyes(inventory).isEmpty();
      } else if (this.isFireworkRocketRecipe()) {
         return countItem(inventory, Items.f_42516_) > 0 && countItem(inventory, Items.f_42403_) > 0;
      } else if (this.isSuspiciousStewRecipe()) {
         return !this.getSuspiciousFlowerSource(inventory).m_41619_()
            && countItem(inventory, Items.f_42399_) > 0
            && countItem(inventory, Items.f_41952_) > 0
            && countItem(inventory, Items.f_41953_) > 0;
      } else if (this.isTippedArrowRecipe()) {
         return !this.getTippedArrowPotionSource(inventory).m_41619_() && countItem(inventory, Items.f_42412_) >= 8;
      } else if (this.isShieldDecorationRecipe()) {
         return !this.getShieldDecorationShieldSource(inventory).m_41619_() && !this.getShieldDecorationBannerSource(inventory).m_41619_();
      } else if (this.isBannerDuplicationRecipe()) {
         return !this.getBannerDuplicationSource(inventory).m_41619_() && this.getAvailableBlankBannerCount(inventory) > 0;
      } else if (this.isMapCloningRecipe()) {
         return !this.getMapSource(inventory).m_41619_() && countItem(inventory, Items.f_42676_) > 0;
      } else if (this.isMapExtendingRecipe()) {
         // canExtendMap runs again on the live source, so a map that can no longer be extended
         // stops matching even while it still equals the snapshot.
         return !this.getMapSource(inventory).m_41619_()
            && countItem(inventory, Items.f_42516_) >= 8
            && canExtendMap(this.getMapSource(inventory), inventory.f_35978_.m_9236_());
      } else if (this.isBookCloningRecipe()) {
         return !this.getBookCloningSource(inventory).m_41619_() && countItem(inventory, Items.f_42614_) > 0;
      } else if (this.isRepairItemRecipe()) {
         // Repair matching ignores the recorded slots and only needs two repairable stacks of the
         // snapshot's item anywhere in the crafting slots.
         return countRepairableItems(inventory, this.repairFirstSourceSnapshot.m_41720_()) >= 2;
      } else {
         return InventoryRecipeMatcher.match(this.ingredients, inventory).matched();
      }
   }

   /**
    * Special kinds wrap matchesInventory in MatchResult.success built from Map.of(), or in
    * MatchResult.failure. Only plain recipes return InventoryRecipeMatcher.match directly.
    */
   public InventoryRecipeMatcher.MatchResult matchInventory(Inventory inventory) {
      if (!this.isLeatherDyeRecipe() && !this.isShulkerBoxDyeRecipe()) {
         if (this.isDecoratedPotRecipe()) {
            return this.matchesInventory(inventory) ? InventoryRecipeMatcher.MatchResult.success(Map.of()) : InventoryRecipeMatcher.MatchResult.failure();
         } else if (this.isFireworkRecipe()) {
            return this.matchesInventory(inventory) ? InventoryRecipeMatcher.MatchResult.success(Map.of()) : InventoryRecipeMatcher.MatchResult.failure();
         } else if (this.isSuspiciousStewRecipe()) {
            return this.matchesInventory(inventory) ? InventoryRecipeMatcher.MatchResult.success(Map.of()) : InventoryRecipeMatcher.MatchResult.failure();
         } else if (this.isTippedArrowRecipe()) {
            return this.matchesInventory(inventory) ? InventoryRecipeMatcher.MatchResult.success(Map.of()) : InventoryRecipeMatcher.MatchResult.failure();
         } else if (this.isShieldDecorationRecipe()) {
            return this.matchesInventory(inventory) ? InventoryRecipeMatcher.MatchResult.success(Map.of()) : InventoryRecipeMatcher.MatchResult.failure();
         } else if (this.isBannerDuplicationRecipe()) {
            return this.matchesInventory(inventory) ? InventoryRecipeMatcher.MatchResult.success(Map.of()) : InventoryRecipeMatcher.MatchResult.failure();
         } else {
            return !this.isMapCloningRecipe()
                  && !this.isMapExtendingRecipe()
                  && !this.isBookCloningRecipe()
                  && !this.isRepairItemRecipe()
               ? InventoryRecipeMatcher.match(this.ingredients, inventory)
               : (this.matchesInventory(inventory) ? InventoryRecipeMatcher.MatchResult.success(Map.of()) : InventoryRecipeMatcher.MatchResult.failure());
         }
      } else {
         return this.matchesInventory(inventory) ? InventoryRecipeMatcher.MatchResult.success(Map.of()) : InventoryRecipeMatcher.MatchResult.failure();
      }
   }

   /**
    * Most special kinds cap at 1. The exceptions are suspicious stew, limited by its scarcest
    * input; tipped arrows, by the potion source and groups of 8; banner duplication, by blank
    * banners; map cloning, by Items.f_42676_; and book cloning, by Items.f_42614_. Plain recipes
    * defer to InventoryRecipeMatcher.maxCraftable.
    */
   public int maxCraftable(Inventory inventory) {
      if (!this.isLeatherDyeRecipe() && !this.isShulkerBoxDyeRecipe()) {
         if (this.isDecoratedPotRecipe()) {
            return this.matchesInventory(inventory) ? 1 : 0;
         } else if (this.isFireworkRecipe()) {
            return this.matchesInventory(inventory) ? 1 : 0;
         } else if (this.isSuspiciousStewRecipe()) {
            ItemStack flowerSource = this.getSuspiciousFlowerSource(inventory);
            // Takes the minimum of the flower stack size and the three other item counts: 3
            // flowers with counts 5, 2 and 4 give 2.
            return flowerSource.m_41619_()
               ? 0
               : Math.min(
                  flowerSource.m_41613_(),
                  Math.min(
                     countItem(inventory, Items.f_42399_),
                     Math.min(countItem(inventory, Items.f_41952_), countItem(inventory, Items.f_41953_))
                  )
               );
         } else if (this.isTippedArrowRecipe()) {
            ItemStack potionSource = this.getTippedArrowPotionSource(inventory);
            // The arrow term uses integer division, so 17 counted items give 17 / 8 = 2 groups;
            // the smaller of that and the potion source's count is returned.
            return potionSource.m_41619_() ? 0 : Math.min(potionSource.m_41613_(), countItem(inventory, Items.f_42412_) / 8);
         } else if (this.isShieldDecorationRecipe()) {
            return this.matchesInventory(inventory) ? 1 : 0;
         } else if (this.isBannerDuplicationRecipe()) {
            return this.matchesInventory(inventory) ? this.getAvailableBlankBannerCount(inventory) : 0;
         } else if (this.isMapCloningRecipe()) {
            // Each clone uses one Items.f_42676_ while the source map is kept, so that count alone
            // is the limit.
            return this.matchesInventory(inventory) ? countItem(inventory, Items.f_42676_) : 0;
         } else if (this.isMapExtendingRecipe()) {
            return this.matchesInventory(inventory) ? 1 : 0;
         } else if (this.isBookCloningRecipe()) {
            return this.matchesInventory(inventory) ? countItem(inventory, Items.f_42614_) : 0;
         } else if (this.isRepairItemRecipe()) {
            return this.matchesInventory(inventory) ? 1 : 0;
         } else {
            return InventoryRecipeMatcher.maxCraftable(this.ingredients, inventory);
         }
      } else {
         return this.matchesInventory(inventory) ? 1 : 0;
      }
   }

   /**
    * Firework results come from an explicit selection; every non-firework kind just gets m_41777_
    * of the stored result. A star uses the selection's primary dyes, shape, trail and flicker. A
    * fade applies the selection's fade dyes to the live star, or to the snapshot if the slot no
    * longer holds it. A rocket uses the selection's flight value and the stars FireworkHelper
    * expands from the inventory.
    */
   public ItemStack getResultItem(RegistryAccess registryAccess, Inventory inventory, FireworkCraftSelection selection) {
      if (!this.isFireworkRecipe()) {
         return this.result.m_41777_();
      } else if (this.isFireworkStarRecipe()) {
         return FireworkHelper.createFireworkStar(
            FireworkHelper.expandDyeSelections(selection.primaryDyes()), selection.shape(), selection.trail(), selection.flicker()
         );
      } else {
         if (this.isFireworkStarFadeRecipe()) {
            ItemStack sourceStar = this.getFireworkStarSource(inventory);
            if (sourceStar.m_41619_()) {
               sourceStar = this.getFireworkStarSnapshot();
            }

            return FireworkHelper.applyFadeColors(sourceStar, FireworkHelper.expandDyeSelections(selection.fadeDyes()));
         } else {
            return FireworkHelper.createFireworkRocket(selection.flight(), FireworkHelper.expandSelectedStars(inventory, selection.starSelections()));
         }
      }
   }

   /**
    * -1 means no explicit shulker slot, so the recorded slot is used.
    */
   public ItemStack getResultItem(RegistryAccess registryAccess, Inventory inventory, List<DyeItem> dyes) {
      return this.getResultItem(registryAccess, inventory, dyes, -1);
   }

   /**
    * In the dye-driven result, a leather recipe applies all given dyes through m_41118_, while a
    * shulker recipe takes only the first dye and changes the box's item. Other kinds ignore the
    * dyes and go to the overload without dyes, or to the default firework selection. This overload
    * handles leather and shulker itself, so the two overloads never call each other in a loop.
    */
   public ItemStack getResultItem(RegistryAccess registryAccess, Inventory inventory, List<DyeItem> dyes, int selectedShulkerSlot) {
      if (!this.isLeatherDyeRecipe() && !this.isShulkerBoxDyeRecipe()) {
         if (this.isFireworkRecipe()) {
            return this.getResultItem(registryAccess, inventory, this.defaultFireworkSelection(inventory));
         } else if (this.isSuspiciousStewRecipe()) {
            return this.getResultItem(registryAccess, inventory);
         } else if (this.isTippedArrowRecipe()) {
            return this.getResultItem(registryAccess, inventory);
         } else if (this.isShieldDecorationRecipe()) {
            return this.getResultItem(registryAccess, inventory);
         } else if (this.isBannerDuplicationRecipe()) {
            return this.getResultItem(registryAccess, inventory);
         } else {
            return !this.isMapCloningRecipe()
                  && !this.isMapExtendingRecipe()
                  && !this.isBookCloningRecipe()
                  && !this.isRepairItemRecipe()
               ? this.result.m_41777_()
               : this.getResultItem(registryAccess, inventory);
         }
      } else if (this.isShulkerBoxDyeRecipe()) {
         // An explicit slot of 0 or more wins over the recorded slot; if that slot holds no
         // shulker box item, the snapshot is used.
         ItemStack shulkerSource = this.getShulkerBoxSource(inventory, selectedShulkerSlot < 0 ? this.leatherArmorSlot : selectedShulkerSlot);
         if (shulkerSource.m_41619_()) {
            shulkerSource = this.getShulkerBoxSnapshot();
         }

         // With no dyes the source box is returned unchanged.
         return dyes.isEmpty() ? shulkerSource : createDyedShulkerBox(shulkerSource, dyes.get(0));
      } else {
         ItemStack armorSource = this.getLeatherArmorSource(inventory);
         if (armorSource.m_41619_()) {
            armorSource = this.getLeatherArmorSnapshot();
         }

         // With no dyes the undyed armor is returned.
         return dyes.isEmpty() ? armorSource : DyeableLeatherItem.m_41118_(armorSource, dyes);
      }
   }

   /**
    * In the selection-driven repair result, entries with a positive value that point at crafting
    * slots holding a repairable stack of the snapshot's item are taken in the map's iteration
    * order. The first such entry becomes the first source and the next one with a different slot
    * the second. A source still missing comes from the recorded slot, then from the snapshot.
    * Non-repair recipes ignore the selections.
    */
   public ItemStack getResultItem(RegistryAccess registryAccess, Inventory inventory, Map<Integer, Integer> repairSelections) {
      if (!this.isRepairItemRecipe()) {
         return this.getResultItem(registryAccess, inventory);
      } else {
         ItemStack firstSource = ItemStack.f_41583_;
         ItemStack secondSource = ItemStack.f_41583_;
         int firstSelectedSlot = -1;
         // A null map is treated like an empty selection.
         if (repairSelections != null) {
            for (Entry<Integer, Integer> entry : repairSelections.entrySet()) {
               if (entry.getValue() <= 0 || !InventoryRecipeMatcher.isCraftingSlot(inventory, entry.getKey())) {
                  continue;
               }

               ItemStack stack = inventory.m_8020_(entry.getKey());
               if (!stack.m_150930_(this.repairFirstSourceSnapshot.m_41720_()) || !isRepairableCraftingItem(stack)) {
                  continue;
               }

               if (firstSource.m_41619_()) {
                  firstSource = copySingle(stack);
                  firstSelectedSlot = entry.getKey();
               } else if (secondSource.m_41619_() && entry.getKey() != firstSelectedSlot) {
                  secondSource = copySingle(stack);
               }
            }
         }

         // Fallbacks run in two rounds: both recorded slots first, then both snapshots, so a live
         // stack is preferred wherever one still matches.
         if (firstSource.m_41619_()) {
            firstSource = this.getRepairFirstSource(inventory);
         }

         if (secondSource.m_41619_()) {
            secondSource = this.getRepairSecondSource(inventory);
         }

         if (firstSource.m_41619_()) {
            firstSource = this.getRepairFirstSourceSnapshot();
         }

         if (secondSource.m_41619_()) {
            secondSource = this.getRepairSecondSourceSnapshot();
         }

         return createRepairedItem(firstSource, secondSource);
      }
   }

   /**
    * Builds the decorated pot result from per-face selections keyed by ingredient index 0 to 3,
    * used as back, left, right and front. A face without a usable selection is null and becomes
    * Items.f_42460_ inside createDecoratedPot. Other kinds ignore the selections.
    */
   public ItemStack getTagSelectedResultItem(
      RegistryAccess registryAccess, Inventory inventory, Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections
   ) {
      if (!this.isDecoratedPotRecipe()) {
         return this.getResultItem(registryAccess, inventory);
      } else {
         Item back = this.getDecoratedPotSelectionItem(tagIngredientSelections, 0);
         Item left = this.getDecoratedPotSelectionItem(tagIngredientSelections, 1);
         Item right = this.getDecoratedPotSelectionItem(tagIngredientSelections, 2);
         Item front = this.getDecoratedPotSelectionItem(tagIngredientSelections, 3);
         return createDecoratedPot(back, left, right, front);
      }
   }

   /**
    * Default result for each kind when the player has made no choices. Special kinds rebuild from
    * the live source and fall back to the snapshot when the recorded slot no longer matches, so a
    * preview survives a moved or removed source. Leather and shulker recipes use only the first
    * available dye, and fireworks use defaultFireworkSelection.
    */
   public ItemStack getResultItem(RegistryAccess registryAccess, Inventory inventory) {
      if (!this.isLeatherDyeRecipe() && !this.isShulkerBoxDyeRecipe()) {
         if (this.isFireworkRecipe()) {
            return this.getResultItem(registryAccess, inventory, this.defaultFireworkSelection(inventory));
         } else if (this.isSuspiciousStewRecipe()) {
            ItemStack flowerSource = this.getSuspiciousFlowerSource(inventory);
            if (flowerSource.m_41619_()) {
               flowerSource = this.getSuspiciousFlowerSnapshot();
            }

            // Only the flower's item is used, matching how the collection-time preview was built.
            return createSuspiciousStew(flowerSource.m_41720_());
         } else if (this.isTippedArrowRecipe()) {
            ItemStack potionSource = this.getTippedArrowPotionSource(inventory);
            if (potionSource.m_41619_()) {
               potionSource = this.getTippedArrowPotionSnapshot();
            }

            return createTippedArrows(potionSource);
         } else if (this.isShieldDecorationRecipe()) {
            ItemStack shieldSource = this.getShieldDecorationShieldSource(inventory);
            if (shieldSource.m_41619_()) {
               shieldSource = this.getShieldDecorationShieldSnapshot();
            }

            ItemStack bannerSource = this.getShieldDecorationBannerSource(inventory);
            if (bannerSource.m_41619_()) {
               bannerSource = this.getShieldDecorationBannerSnapshot();
            }

            return createDecoratedShield(shieldSource, bannerSource);
         } else if (this.isBannerDuplicationRecipe()) {
            ItemStack sourceBanner = this.getBannerDuplicationSource(inventory);
            if (sourceBanner.m_41619_()) {
               sourceBanner = this.getBannerDuplicationSourceSnapshot();
            }

            return copySingle(sourceBanner);
         } else if (this.isMapCloningRecipe()) {
            ItemStack sourceMap = this.getMapSource(inventory);
            if (sourceMap.m_41619_()) {
               sourceMap = this.getMapSourceSnapshot();
            }

            return copySingle(sourceMap);
         } else if (this.isMapExtendingRecipe()) {
            ItemStack sourceMap = this.getMapSource(inventory);
            if (sourceMap.m_41619_()) {
               sourceMap = this.getMapSourceSnapshot();
            }

            // assignMapId is false here, so this default result never allocates a map id.
            return createExtendedMap(sourceMap, inventory.f_35978_.m_9236_(), false);
         } else if (this.isBookCloningRecipe()) {
            ItemStack sourceBook = this.getBookCloningSource(inventory);
            if (sourceBook.m_41619_()) {
               sourceBook = this.getBookCloningSourceSnapshot();
            }

            return createClonedWrittenBook(sourceBook);
         } else if (this.isRepairItemRecipe()) {
            ItemStack firstSource = this.getRepairFirstSource(inventory);
            if (firstSource.m_41619_()) {
               firstSource = this.getRepairFirstSourceSnapshot();
            }

            ItemStack secondSource = this.getRepairSecondSource(inventory);
            if (secondSource.m_41619_()) {
               secondSource = this.getRepairSecondSourceSnapshot();
            }

            return createRepairedItem(firstSource, secondSource);
         } else {
            return this.result.m_41777_();
         }
      } else {
         // Only the first dye is passed on, so a leather preview does not mix all the dyes
         // present.
         List<DyeItem> dyes = this.getAvailableLeatherDyes(inventory);
         return this.getResultItem(registryAccess, inventory, dyes.isEmpty() ? List.of() : List.of(dyes.get(0)));
      }
   }

   /**
    * Builds a selection that reproduces the collection-time preview. For a star, the first dye
    * goes into the first map with count 1; for a fade, into the second map. Both use
    * FireworkHelper.SHAPE_SMALL_BALL and false for the two boolean options. Rockets, and any case
    * without a dye or without a dye key, get FireworkCraftSelection.empty().
    */
   private FireworkCraftSelection defaultFireworkSelection(Inventory inventory) {
      if (this.isFireworkStarRecipe()) {
         List<DyeItem> dyes = collectDyes(inventory);
         if (dyes.isEmpty()) {
            return FireworkCraftSelection.empty();
         } else {
            ResourceLocation dyeId = ForgeRegistries.ITEMS.getKey(dyes.get(0));
            return dyeId == null
               ? FireworkCraftSelection.empty()
               : new FireworkCraftSelection(Map.of(dyeId, 1), Map.of(), Map.of(), 1, FireworkHelper.SHAPE_SMALL_BALL, false, false);
         }
      } else if (this.isFireworkStarFadeRecipe()) {
         List<DyeItem> dyes = collectDyes(inventory);
         if (dyes.isEmpty()) {
            return FireworkCraftSelection.empty();
         } else {
            ResourceLocation dyeId = ForgeRegistries.ITEMS.getKey(dyes.get(0));
            return dyeId == null
               ? FireworkCraftSelection.empty()
               : new FireworkCraftSelection(Map.of(), Map.of(dyeId, 1), Map.of(), 1, FireworkHelper.SHAPE_SMALL_BALL, false, false);
         }
      } else {
         return FireworkCraftSelection.empty();
      }
   }

   /**
    * Returns ItemStack.f_41583_ when the item has no SuspiciousEffectHolder. Otherwise it makes a
    * new Items.f_42718_ stack and passes it the holder's m_53521_ and m_53522_ through
    * SuspiciousStewItem.m_43258_.
    */
   private static ItemStack createSuspiciousStew(ItemLike flower) {
      SuspiciousEffectHolder effectHolder = SuspiciousEffectHolder.m_257980_(flower);
      if (effectHolder == null) {
         return ItemStack.f_41583_;
      } else {
         ItemStack stew = new ItemStack(Items.f_42718_);
         SuspiciousStewItem.m_43258_(stew, effectHolder.m_53521_(), effectHolder.m_53522_());
         return stew;
      }
   }

   /**
    * Only Items.f_42739_ sources produce arrows. The output is a new stack of 8 Items.f_42738_
    * given both PotionUtils values read from the source.
    */
   private static ItemStack createTippedArrows(ItemStack lingeringPotion) {
      if (!lingeringPotion.m_41619_() && lingeringPotion.m_150930_(Items.f_42739_)) {
         ItemStack arrows = new ItemStack(Items.f_42738_, 8);
         PotionUtils.m_43549_(arrows, PotionUtils.m_43579_(lingeringPotion));
         PotionUtils.m_43552_(arrows, PotionUtils.m_43571_(lingeringPotion));
         // CustomPotionColor is copied only when the source has a tag and that key passes the
         // m_128425_ check; otherwise the arrows get no such entry.
         if (lingeringPotion.m_41782_() && lingeringPotion.m_41783_().m_128425_("CustomPotionColor", 99)) {
            arrows.m_41784_().m_128405_("CustomPotionColor", lingeringPotion.m_41783_().m_128451_("CustomPotionColor"));
         }

         return arrows;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * A stack counts as a filled map only when it is Items.f_42573_ and MapItem.m_151131_ finds an
    * id for it.
    */
   private static boolean isFilledMap(ItemStack stack) {
      return stack.m_150930_(Items.f_42573_) && MapItem.m_151131_(stack) != null;
   }

   /**
    * Also requires the level to hold saved data for the map, with f_77892_ false and f_77890_
    * below 4.
    */
   private static boolean canExtendMap(ItemStack stack, Level level) {
      if (!isFilledMap(stack)) {
         return false;
      } else {
         MapItemSavedData mapData = MapItem.m_42853_(stack, level);
         return mapData != null && !mapData.f_77892_ && mapData.f_77890_ < 4;
      }
   }

   /**
    * A book is cloneable only with title, author and pages entries that pass their m_128425_
    * checks and a generation below 2. Generation 0 clones to 1 and 1 clones to 2, and a generation
    * 2 book fails this test, so the chain stops there.
    */
   private static boolean isCloneableWrittenBook(ItemStack stack) {
      if (stack.m_150930_(Items.f_42615_) && stack.m_41782_()) {
         CompoundTag tag = stack.m_41783_();
         return tag != null
            && tag.m_128425_("title", 8)
            && tag.m_128425_("author", 8)
            && tag.m_128425_("pages", 9)
            && getWrittenBookGeneration(stack) < 2;
      } else {
         return false;
      }
   }

   /**
    * A stack without a tag counts as generation 0.
    */
   private static int getWrittenBookGeneration(ItemStack stack) {
      CompoundTag tag = stack.m_41783_();
      return tag == null ? 0 : tag.m_128451_("generation");
   }

   /**
    * Requires exactly one item in the stack, m_41768_ true, and the item's m_41465_ true; stacks
    * of two or more never qualify.
    */
   private static boolean isRepairableCraftingItem(ItemStack stack) {
      return !stack.m_41619_() && stack.m_41613_() == 1 && stack.m_41768_() && stack.m_41720_().m_41465_();
   }

   /**
    * Sums stack sizes, so the four-unit threshold can be met by a single stack.
    */
   private static int countDecoratedPotIngredients(Inventory inventory) {
      int count = 0;

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack stack = inventory.m_8020_(slot);
         if (isDecoratedPotIngredient(stack)) {
            count += stack.m_41613_();
         }
      }

      return count;
   }

   /**
    * Returns the first item, in the face map's iteration order, whose selection count is positive
    * and whose registry lookup gives a decorated pot ingredient. It returns null for a null
    * selections map, a missing face, or no valid entry.
    */
   private Item getDecoratedPotSelectionItem(Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections, int ingredientIndex) {
      if (tagIngredientSelections == null) {
         return null;
      } else {
         Map<ResourceLocation, Integer> selectionMap = tagIngredientSelections.get(ingredientIndex);
         if (selectionMap == null) {
            return null;
         } else {
            for (Entry<ResourceLocation, Integer> entry : selectionMap.entrySet()) {
               if (entry.getValue() != null && entry.getValue() > 0) {
                  Item item = ForgeRegistries.ITEMS.getValue(entry.getKey());
                  if (item != null && isDecoratedPotIngredient(item)) {
                     return item;
                  }
               }
            }

            return null;
         }
      }
   }

   /**
    * Any BlockItem whose block is a ShulkerBoxBlock qualifies, whatever the specific item.
    */
   private static boolean isShulkerBoxItem(ItemStack stack) {
      return stack.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() instanceof ShulkerBoxBlock;
   }

   private static boolean isDecoratedPotIngredient(ItemStack stack) {
      return !stack.m_41619_() && stack.m_204117_(ItemTags.f_283829_);
   }

   /**
    * Null-tolerant overload for items from registry lookups and for normalization; it tests
    * m_204114_ against the same tag the stack overload uses.
    */
   private static boolean isDecoratedPotIngredient(Item item) {
      return item != null && item.m_204114_().m_203656_(ItemTags.f_283829_);
   }

   /**
    * Builds the tag ingredient by parsing a small JSON object with Ingredient.m_43917_.
    */
   private static Ingredient decoratedPotIngredient() {
      JsonObject ingredientJson = new JsonObject();
      ingredientJson.addProperty("tag", "minecraft:decorated_pot_ingredients");
      return Ingredient.m_43917_(ingredientJson);
   }

   /**
    * Explicit list of the 17 items accepted as the shulker box ingredient. isShulkerBoxItem
    * decides source eligibility by block class instead, so the two checks are independent.
    */
   private static Ingredient shulkerBoxIngredient() {
      return Ingredient.m_43929_(
         Items.f_42265_,
         Items.f_42266_,
         Items.f_42267_,
         Items.f_42268_,
         Items.f_42269_,
         Items.f_42270_,
         Items.f_42271_,
         Items.f_42272_,
         Items.f_42273_,
         Items.f_42274_,
         Items.f_42275_,
         Items.f_42224_,
         Items.f_42225_,
         Items.f_42226_,
         Items.f_42227_,
         Items.f_42228_,
         Items.f_42229_
      );
   }

   /**
    * Both stacks must pass isRepairableCraftingItem and share the identical Item instance.
    */
   private static boolean canRepairItems(ItemStack first, ItemStack second) {
      return isRepairableCraftingItem(first) && isRepairableCraftingItem(second) && first.m_41720_() == second.m_41720_();
   }

   // Only the craft assigns the new map id and stores its data; a preview is a map without an id.
   public static ItemStack createExtendedMap(ItemStack sourceMap, Level level, boolean assignMapId) {
      // Checks extensibility again, then returns ItemStack.f_41583_ if the map id or saved data
      // cannot be read.
      if (!canExtendMap(sourceMap, level)) {
         return ItemStack.f_41583_;
      } else {
         Integer sourceMapId = MapItem.m_151131_(sourceMap);
         MapItemSavedData sourceData = MapItem.m_42853_(sourceMap, level);
         if (sourceMapId != null && sourceData != null) {
            if (!assignMapId) {
               return new ItemStack(Items.f_42573_);
            }
            // Every call that reaches here takes a new id from level.m_7354_ and registers the
            // m_164787_(1) result under MapItem.m_42848_ of that id through m_142325_, so each
            // call leaves another stored entry behind. The result carries the id under the map
            // key.
            MapItemSavedData scaledData = sourceData.m_164787_(1);
            int newMapId = level.m_7354_();
            level.m_142325_(MapItem.m_42848_(newMapId), scaledData);
            ItemStack result = new ItemStack(Items.f_42573_);
            result.m_41784_().m_128405_("map", newMapId);
            return result;
         } else {
            return ItemStack.f_41583_;
         }
      }
   }

   /**
    * Clones as a single item and writes generation one higher than the source's.
    */
   private static ItemStack createClonedWrittenBook(ItemStack sourceBook) {
      if (!isCloneableWrittenBook(sourceBook)) {
         return ItemStack.f_41583_;
      } else {
         ItemStack result = copySingle(sourceBook);
         result.m_41784_().m_128405_("generation", getWrittenBookGeneration(sourceBook) + 1);
         return result;
      }
   }

   /**
    * Returns ItemStack.f_41583_ unless the source passes isShulkerBoxItem and a dye is given. The
    * dye's m_41089_ picks one of sixteen Blocks constants through an exhaustive switch, and the
    * source's tag, if present, is copied onto the new stack via m_6426_.
    */
   private static ItemStack createDyedShulkerBox(ItemStack sourceShulker, DyeItem dye) {
      if (isShulkerBoxItem(sourceShulker) && dye != null) {
         Block dyedBlock = switch (dye.m_41089_()) {
            case WHITE -> Blocks.f_50457_;
            case ORANGE -> Blocks.f_50458_;
            case MAGENTA -> Blocks.f_50459_;
            case LIGHT_BLUE -> Blocks.f_50460_;
            case YELLOW -> Blocks.f_50461_;
            case LIME -> Blocks.f_50462_;
            case PINK -> Blocks.f_50463_;
            case GRAY -> Blocks.f_50464_;
            case LIGHT_GRAY -> Blocks.f_50465_;
            case CYAN -> Blocks.f_50466_;
            case PURPLE -> Blocks.f_50520_;
            case BLUE -> Blocks.f_50521_;
            case BROWN -> Blocks.f_50522_;
            case GREEN -> Blocks.f_50523_;
            case RED -> Blocks.f_50524_;
            case BLACK -> Blocks.f_50525_;
         };
         ItemStack result = new ItemStack(dyedBlock);
         if (sourceShulker.m_41782_()) {
            result.m_41751_(sourceShulker.m_41783_().m_6426_());
         }

         return result;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Writes a BlockEntityTag with id minecraft:decorated_pot and a sherds list in back, left,
    * right, front order. Each face is normalized first, so null or untagged items become
    * Items.f_42460_.
    */
   private static ItemStack createDecoratedPot(Item back, Item left, Item right, Item front) {
      Item resolvedBack = normalizeDecoratedPotIngredient(back);
      Item resolvedLeft = normalizeDecoratedPotIngredient(left);
      Item resolvedRight = normalizeDecoratedPotIngredient(right);
      Item resolvedFront = normalizeDecoratedPotIngredient(front);
      ItemStack result = new ItemStack(Items.f_271478_);
      CompoundTag blockEntityTag = new CompoundTag();
      blockEntityTag.m_128359_("id", "minecraft:decorated_pot");
      ListTag sherds = new ListTag();
      sherds.add(StringTag.m_129297_(getDecoratedPotIngredientId(resolvedBack).toString()));
      sherds.add(StringTag.m_129297_(getDecoratedPotIngredientId(resolvedLeft).toString()));
      sherds.add(StringTag.m_129297_(getDecoratedPotIngredientId(resolvedRight).toString()));
      sherds.add(StringTag.m_129297_(getDecoratedPotIngredientId(resolvedFront).toString()));
      blockEntityTag.m_128365_("sherds", sherds);
      result.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);
      return result;
   }

   private static Item normalizeDecoratedPotIngredient(@Nullable Item item) {
      return isDecoratedPotIngredient(item) ? item : Items.f_42460_;
   }

   /**
    * An item without a registry key falls back to the key of Items.f_42460_.
    */
   private static ResourceLocation getDecoratedPotIngredientId(Item item) {
      ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
      return itemId == null ? ForgeRegistries.ITEMS.getKey(Items.f_42460_) : itemId;
   }

   /**
    * Adds the remaining durability of both items plus a bonus of maxDamage / 20, caps the sum at
    * maxDamage, and turns it back into damage no lower than 0. With maxDamage 250 and damage 200
    * and 150, the total is 50 + 100 + 12 = 162, so the result has damage 88. The result is a fresh
    * stack, so only the merged curse enchantments carry over.
    */
   private static ItemStack createRepairedItem(ItemStack first, ItemStack second) {
      if (!canRepairItems(first, second)) {
         return ItemStack.f_41583_;
      } else {
         Item item = first.m_41720_();
         int maxDamage = item.m_41462_();
         int firstRemaining = maxDamage - first.m_41773_();
         int secondRemaining = maxDamage - second.m_41773_();
         int repairedRemaining = Math.min(maxDamage, firstRemaining + secondRemaining + maxDamage / 20);
         ItemStack result = new ItemStack(item);
         result.m_41721_(Math.max(0, maxDamage - repairedRemaining));
         Map<Enchantment, Integer> curses = new LinkedHashMap<>();
         collectCurseEnchantments(curses, first);
         collectCurseEnchantments(curses, second);
         if (!curses.isEmpty()) {
            EnchantmentHelper.m_44865_(curses, result);
         }

         return result;
      }
   }

   /**
    * Adds each enchantment of the stack for which m_6589_ is true, keeping the higher level when
    * both inputs carry it: levels 1 and 2 give 2.
    */
   private static void collectCurseEnchantments(Map<Enchantment, Integer> curses, ItemStack stack) {
      EnchantmentHelper.m_44831_(stack).forEach((enchantment, level) -> {
         if (enchantment != null && enchantment.m_6589_()) {
            curses.merge(enchantment, level, Math::max);
         }
      });
   }

   /**
    * A shield with any BlockEntityTag counts as decorated and is never offered for decoration.
    */
   private static boolean isUndecoratedShield(ItemStack stack) {
      return stack.m_150930_(Items.f_42740_) && stack.m_41737_("BlockEntityTag") == null;
   }

   private static boolean isPatternedBanner(ItemStack stack) {
      return stack.m_41720_() instanceof BannerItem && hasBannerPatterns(stack);
   }

   private static boolean isBlankBanner(ItemStack stack) {
      return stack.m_41720_() instanceof BannerItem && !hasBannerPatterns(stack);
   }

   /**
    * Patterned means a BlockEntityTag holding a non-empty Patterns list; a banner whose Patterns
    * list is empty counts as blank.
    */
   private static boolean hasBannerPatterns(ItemStack stack) {
      CompoundTag blockEntityTag = stack.m_41737_("BlockEntityTag");
      return blockEntityTag != null && blockEntityTag.m_128425_("Patterns", 9) && !blockEntityTag.m_128437_("Patterns", 10).isEmpty();
   }

   /**
    * Counts units, by stack size, of blank banners of exactly the given item, so banners of other
    * items never feed a duplication.
    */
   private static int countBlankBanners(Inventory inventory, Item bannerItem) {
      int count = 0;

      for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
         ItemStack stack = inventory.m_8020_(slot);
         if (stack.m_150930_(bannerItem) && isBlankBanner(stack)) {
            count += stack.m_41613_();
         }
      }

      return count;
   }

   /**
    * Copies the banner's BlockEntityTag, or starts a new one, sets Base from the banner item's
    * m_40545_().m_41060_(), and stores it as the BlockEntityTag of a single-item copy of the
    * shield.
    */
   private static ItemStack createDecoratedShield(ItemStack shield, ItemStack banner) {
      if (isUndecoratedShield(shield) && banner.m_41720_() instanceof BannerItem bannerItem) {
         ItemStack result = copySingle(shield);
         CompoundTag bannerTag = banner.m_41737_("BlockEntityTag");
         CompoundTag shieldTag = bannerTag == null ? new CompoundTag() : bannerTag.m_6426_();
         shieldTag.m_128405_("Base", bannerItem.m_40545_().m_41060_());
         result.m_41784_().m_128365_("BlockEntityTag", shieldTag);
         return result;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Only an Inventory can match, because every check reads crafting slots through
    * InventoryRecipeMatcher; any other Container is rejected.
    */
   public boolean m_5818_(Container container, Level level) {
      if (container instanceof Inventory inventory) {
         return this.matchesInventory(inventory);
      } else {
         return false;
      }
   }

   /**
    * For containers other than Inventory, the stored result or collection-time preview is
    * returned.
    */
   public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
      if (container instanceof Inventory inventory) {
         return this.getResultItem(registryAccess, inventory);
      } else {
         return this.result.m_41777_();
      }
   }

   /**
    * Fits when the grid area is at least the counted total: a 2 by 2 grid allows totals up to 4,
    * the same limit requiresCraftingTable uses.
    */
   public boolean m_8004_(int width, int height) {
      return width * height >= totalIngredientCount(this.ingredients);
   }

   public ItemStack m_8043_(RegistryAccess registryAccess) {
      return this.result.m_41777_();
   }

   /**
    * Expands counted entries back into a flat list, repeating each Ingredient count times, so an
    * entry with count 8 appears eight times.
    */
   public NonNullList<Ingredient> m_7527_() {
      NonNullList<Ingredient> expanded = NonNullList.m_122779_();

      for (CountedIngredient countedIngredient : this.ingredients) {
         for (int count = 0; count < countedIngredient.count(); count++) {
            expanded.add(countedIngredient.ingredient());
         }
      }

      return expanded;
   }

   public RecipeSerializer<?> m_7707_() {
      return GadRecipeSerializers.GAD_CRAFTING.get();
   }

   public RecipeType<?> m_6671_() {
      return GadRecipeTypes.GAD_CRAFTING.get();
   }

   /**
    * NONE marks plain recipes; every other constant selects the branch that the matching, counting
    * and result methods take.
    */
   private enum SpecialRecipeKind {
      NONE,
      LEATHER_DYE,
      SHULKER_BOX_DYE,
      DECORATED_POT,
      FIREWORK_STAR,
      FIREWORK_STAR_FADE,
      FIREWORK_ROCKET,
      SUSPICIOUS_STEW,
      TIPPED_ARROW,
      SHIELD_DECORATION,
      BANNER_DUPLICATION,
      MAP_CLONING,
      MAP_EXTENDING,
      BOOK_CLONING,
      REPAIR_ITEM;
   }

   /**
    * Reads and writes plain recipes only. No special kind field is part of either form, so every
    * recipe read back has kind NONE.
    */
   public static final class Serializer implements RecipeSerializer<GadCraftingRecipe> {
      /**
       * The JSON form has a required ingredients array of objects, each parsed by
       * CountedIngredient.fromJson, a result object, and an optional craft_time defaulting to
       * -1.0. The table flag is computed from the counted total rather than read.
       */
      public GadCraftingRecipe m_6729_(ResourceLocation recipeId, JsonObject json) {
         JsonArray ingredientArray = GsonHelper.m_13933_(json, "ingredients");
         List<CountedIngredient> ingredients = new ArrayList<>(ingredientArray.size());

         for (int index = 0; index < ingredientArray.size(); index++) {
            // The label passed to GsonHelper carries the array index, so a malformed entry is
            // reported by position.
            ingredients.add(CountedIngredient.fromJson(GsonHelper.m_13918_(ingredientArray.get(index), "ingredients[" + index + "]")));
         }

         // An empty ingredient array is rejected with IllegalArgumentException.
         if (ingredients.isEmpty()) {
            throw new IllegalArgumentException("Recipe must define at least one ingredient");
         } else {
            ItemStack result = itemStackFromJson(GsonHelper.m_13930_(json, "result"));
            double craftTimeSeconds = GsonHelper.m_144742_(json, "craft_time", -1.0D);
            return new GadCraftingRecipe(recipeId, ingredients, result, GadCraftingRecipe.requiresCraftingTable(ingredients), craftTimeSeconds);
         }
      }

      @Nullable
      public GadCraftingRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buffer) {
         // Reads in exactly the order m_6178_ writes: ingredient count, each ingredient, result,
         // table flag, craft time. Changing either side alone breaks the other's reading.
         int ingredientCount = buffer.m_130242_();
         List<CountedIngredient> ingredients = new ArrayList<>(ingredientCount);

         for (int index = 0; index < ingredientCount; index++) {
            ingredients.add(CountedIngredient.fromNetwork(buffer));
         }

         ItemStack result = buffer.m_130267_();
         // The table flag is read from the buffer, not recomputed, so the reader keeps whatever
         // value the writer had, including the vanilla-derived rule.
         boolean requiresCraftingTable = buffer.readBoolean();
         double craftTimeSeconds = buffer.readDouble();
         return new GadCraftingRecipe(recipeId, ingredients, result, requiresCraftingTable, craftTimeSeconds);
      }

      /**
       * Writes the same fields in the same order that m_8005_ reads them.
       */
      public void m_6178_(FriendlyByteBuf buffer, GadCraftingRecipe recipe) {
         buffer.m_130130_(recipe.ingredients.size());

         for (CountedIngredient ingredient : recipe.ingredients) {
            ingredient.toNetwork(buffer);
         }

         buffer.m_130055_(recipe.result);
         buffer.writeBoolean(recipe.requiresCraftingTable);
         buffer.writeDouble(recipe.craftTimeSeconds);
      }

      /**
       * Tries ShapedRecipe.m_151274_ first. When that gives a stack reporting m_41619_, it reads
       * the item key and an optional count defaulting to 1, and throws IllegalArgumentException if
       * the registry lookup returns null.
       */
      private static ItemStack itemStackFromJson(JsonObject json) {
         ItemStack stack = ShapedRecipe.m_151274_(json);
         if (!stack.m_41619_()) {
            return stack;
         } else {
            String itemName = GsonHelper.m_13906_(json, "item");
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(itemName));
            if (item == null) {
               throw new IllegalArgumentException("Unknown result item " + itemName);
            } else {
               return new ItemStack(item, GsonHelper.m_13824_(json, "count", 1));
            }
         }
      }
   }
}
