/*
 * Registers one menu type under the "gad" namespace through a deferred register, which takes
 * effect only once register is handed the mod event bus during setup.
 */
package com.soldedor.gad.registry;

import com.soldedor.gad.menu.GadCraftingMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GadMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "gad");

    /**
     * The factory ignores the extra data buffer it receives, so each menu built here comes from
     * the window id and player inventory alone and needs no extra payload.
     */
    public static final RegistryObject<MenuType<GadCraftingMenu>> GAD_CRAFTING =
            MENU_TYPES.register("gad_crafting", () -> IForgeMenuType.create(
                    (windowId, inventory, data) -> new GadCraftingMenu(windowId, inventory)));

    private GadMenuTypes() {
    }

    public static void register(IEventBus modBus) {
        MENU_TYPES.register(modBus);
    }
}
