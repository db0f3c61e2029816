/*
 * Wires up the mod's client side. It registers a screen factory for the GAD crafting menu and
 * three key mappings, then listens on the Forge bus for client ticks, HUD rendering and logout. At
 * the end of each tick it either replaces a plain InventoryScreen with GadInventoryScreen or
 * handles presses of the open-menu key, which toggle the GAD crafting screen or send a request
 * packet to the server. One static slot, pendingLookup, passes a lookup from queueLookup to
 * consumePendingLookup. A newer lookup overwrites an older one. A progress HUD is drawn after the
 * hotbar while GadCraftClientState reports an active craft.
 */
package com.soldedor.gad.client;

import com.soldedor.gad.GadMod;
import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.network.OpenGadCraftingMenuPacket;
import com.soldedor.gad.registry.GadMenuTypes;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class GadClient {
    private static final KeyMapping OPEN_MENU_KEY = new KeyMapping(
            "key.gad.open_menu",
            71, // G
            "key.categories.gad"
    );

    private static final KeyMapping VIEW_USES_KEY = new KeyMapping(
            "key.gad.view_uses",
            85, // U
            "key.categories.gad"
    );

    private static final KeyMapping VIEW_RECIPES_KEY = new KeyMapping(
            "key.gad.view_recipes",
            82, // R
            "key.categories.gad"
    );

    /**
     * Single-slot hand-off shared by every caller. It holds at most one lookup and is cleared
     * whenever it is read.
     */
    private static PendingLookup pendingLookup;
    /**
     * Fixed box size, in the same units as the screen width and height below. It is used both for
     * anchoring the HUD and for clamping it inside the screen.
     */
    private static final int CRAFT_HUD_WIDTH = 124;
    private static final int CRAFT_HUD_HEIGHT = 22;

    private GadClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(GadClient::onClientSetup);
        modBus.addListener(GadClient::onRegisterKeyMappings);
        MinecraftForge.EVENT_BUS.register(GadClient.class);
        GadMod.LOGGER.info("Initialized GAD client hooks");
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the screen factory registration to the main client thread rather than
        // running it on the setup thread.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                GadMenuTypes.GAD_CRAFTING.get(),
                (menu, playerInventory, title) -> new GadCraftingScreen(menu, playerInventory, title)
        ));
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_MENU_KEY);
        event.register(VIEW_USES_KEY);
        event.register(VIEW_RECIPES_KEY);
    }

    public static boolean isOpenMenuKey(int keyCode, int scanCode) {
        return OPEN_MENU_KEY.m_90832_(keyCode, scanCode);
    }

    public static boolean isContextualUsesKey(int keyCode, int scanCode) {
        return VIEW_USES_KEY.m_90832_(keyCode, scanCode);
    }

    public static boolean isContextualRecipesKey(int keyCode, int scanCode) {
        return VIEW_RECIPES_KEY.m_90832_(keyCode, scanCode);
    }

    /**
     * When m_41619_ is true, any queued lookup is dropped instead of replaced. Otherwise the
     * lookup holds the m_41777_ result with m_41764_(1) applied, not the caller's stack.
     */
    public static void queueLookup(ItemStack stack, LookupMode mode) {
        if (stack.m_41619_()) {
            pendingLookup = null;
            return;
        }

        ItemStack lookupStack = stack.m_41777_();
        lookupStack.m_41764_(1);

        pendingLookup = new PendingLookup(lookupStack, mode);
    }

    /**
     * Hands out the queued lookup once. A second call returns null until queueLookup runs again.
     */
    public static PendingLookup consumePendingLookup() {
        PendingLookup queuedLookup = pendingLookup;
        pendingLookup = null;
        return queuedLookup;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so this work runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // While f_91074_ is null, the session craft state is cleared on every tick and nothing
        // else runs.
        if (minecraft.f_91074_ == null) {
            GadCraftClientState.clearSessionState();
            return;
        }

        // Swap the vanilla inventory screen for the GAD one when configured
        if ((GadConfig.hidePlayerInventoryCraftingGrid() || GadConfig.recipeButtonOpensGad())
                && minecraft.f_91080_ instanceof InventoryScreen
                && !(minecraft.f_91080_ instanceof GadInventoryScreen)
                && !(minecraft.f_91080_ instanceof GadCraftingScreen)) {
            // Returns right after the swap, so the key loop below does not run on this tick.
            minecraft.m_91152_(new GadInventoryScreen(minecraft.f_91074_));
            return;
        }

        // Loops while m_90859_ returns true. If a GAD text field has focus, the press is swallowed
        // so that typing G does not close the screen. On the GAD screen, the press sets the screen
        // to null. With any other screen open, it is ignored. With no screen open, it asks the
        // server to open the menu.
        while (OPEN_MENU_KEY.m_90859_()) {
            if (minecraft.f_91080_ instanceof GadCraftingScreen gadScreen
                    && (gadScreen.isSearchFocused() || gadScreen.isCraftAmountFocused())) {
                continue;
            }
            if (minecraft.f_91080_ instanceof GadCraftingScreen) {
                minecraft.m_91152_(null);
                continue;
            }
            if (minecraft.f_91080_ != null) {
                continue;
            }
            GadNetwork.CHANNEL.sendToServer(new OpenGadCraftingMenuPacket());
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // The HUD is drawn once per frame, after the hotbar overlay only.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn when f_91074_ is null or f_92062_ is set, when no craft is active, or
        // while the GAD crafting screen is open.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        if (!GadCraftClientState.isActive()) {
            return;
        }
        if (minecraft.f_91080_ instanceof GadCraftingScreen) {
            return;
        }

        renderCraftHud(event.getGuiGraphics(), minecraft);
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        GadCraftClientState.clearSessionState();
    }

    private static void renderCraftHud(GuiGraphics guiGraphics, Minecraft minecraft) {
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();

        int x;
        int y;

        // The anchor picks a base position. For example, on a 320x240 screen TOP_CENTER gives x =
        // (320 - 124) / 2 = 98 and y = 0. Any other value falls back to bottom-left.
        switch (GadConfig.craftHudAnchor()) {
            case TOP_LEFT -> {
                x = 0;
                y = 0;
            }
            case TOP_CENTER -> {
                x = (screenWidth - CRAFT_HUD_WIDTH) / 2;
                y = 0;
            }
            case TOP_RIGHT -> {
                x = screenWidth - CRAFT_HUD_WIDTH;
                y = 0;
            }
            case MIDDLE_LEFT -> {
                x = 0;
                y = (screenHeight - CRAFT_HUD_HEIGHT) / 2;
            }
            case MIDDLE_CENTER -> {
                x = (screenWidth - CRAFT_HUD_WIDTH) / 2;
                y = (screenHeight - CRAFT_HUD_HEIGHT) / 2;
            }
            case MIDDLE_RIGHT -> {
                x = screenWidth - CRAFT_HUD_WIDTH;
                y = (screenHeight - CRAFT_HUD_HEIGHT) / 2;
            }
            case BOTTOM_LEFT -> {
                x = 0;
                y = screenHeight - CRAFT_HUD_HEIGHT;
            }
            case BOTTOM_CENTER -> {
                x = (screenWidth - CRAFT_HUD_WIDTH) / 2;
                y = screenHeight - CRAFT_HUD_HEIGHT;
            }
            case BOTTOM_RIGHT -> {
                x = screenWidth - CRAFT_HUD_WIDTH;
                y = screenHeight - CRAFT_HUD_HEIGHT;
            }
            default -> {
                x = 0;
                y = screenHeight - CRAFT_HUD_HEIGHT;
            }
        }

        x += GadConfig.craftHudOffsetX();
        y += GadConfig.craftHudOffsetY();

        // Clamping happens after the offsets so the box stays on screen. With width 320, an x of
        // 250 becomes 196, and a negative x becomes 0. If the screen is narrower than 124, min
        // gives a negative bound and max then yields 0.
        x = Math.max(0, Math.min(screenWidth - CRAFT_HUD_WIDTH, x));
        y = Math.max(0, Math.min(screenHeight - CRAFT_HUD_HEIGHT, y));

        ItemStack craftingItem = GadCraftClientState.craftedItem();
        float progress = GadCraftClientState.progress();
        // Progress is read as a 0 to 1 fraction, so 0.456 shows 46. Values outside that range are
        // shown as 0 or 100.
        int percent = Math.max(0, Math.min(100, Math.round(progress * 100.0F)));

        // Draws a translucent dark background, then a lighter strip one unit tall along the top
        // edge.
        guiGraphics.m_280509_(x, y, x + CRAFT_HUD_WIDTH, y + CRAFT_HUD_HEIGHT, 0x62000000);
        guiGraphics.m_280509_(x, y, x + CRAFT_HUD_WIDTH, y + 1, 0x55FFFFFF);

        // The icon sits in the left 24 columns. The title and name start at x + 24 whether or not
        // an icon is drawn.
        if (!craftingItem.m_41619_()) {
            guiGraphics.m_280480_(craftingItem, x + 4, y + 3);
            guiGraphics.m_280370_(minecraft.f_91062_, craftingItem, x + 4, y + 3);
        }

        Font font = minecraft.f_91062_;
        guiGraphics.m_280614_(
                font,
                Component.m_237115_("screen.gad.crafting_hud_title"),
                x + 24,
                y + 3,
                0xE8E8E8,
                false
        );

        String itemName = craftingItem.m_41619_() ? Component.m_237115_("screen.gad.crafting_hud_unknown").getString() : craftingItem.m_41786_().getString();
        // Reserves 52 of the width for the icon column and the percent text, leaving 72 for the
        // name. A wider name is trimmed to 72 minus the width of "..." and then suffixed with
        // "...".
        int maxNameWidth = CRAFT_HUD_WIDTH - 52;
        if (font.m_92895_(itemName) > maxNameWidth) {
            itemName = font.m_92834_(itemName, maxNameWidth - font.m_92895_("...")) + "...";
        }
        guiGraphics.m_280056_(font, itemName, x + 24, y + 12, 0xCFCFCF, false);

        String percentText = percent + "%";
        int percentWidth = font.m_92895_(percentText);
        // The percent text is right-aligned with a 4-unit margin, on the same row as the item
        // name.
        guiGraphics.m_280056_(font, percentText, x + CRAFT_HUD_WIDTH - percentWidth - 4, y + 12, 0x66FF99, false);
    }

    public enum LookupMode {
        USES,
        RECIPES
    }

    /**
     * Carries the single-item stack and mode from queueLookup to consumePendingLookup.
     */
    public record PendingLookup(ItemStack stack, LookupMode mode) {
    }
}
