// Stand-in for Minecraft: the single-player game (integrated server and client in one JVM) that loads the mod and runs it.
package net.minecraft.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;

public final class SinglePlayerGame {
    private static final RecipeManager RECIPES = new RecipeManager();
    private static Minecraft minecraft;
    private static MinecraftServer server;

    private SinglePlayerGame() {
    }

    // Loads the mod once per JVM, then the recipes of the game and of <gameDirectory>/datapacks.
    public static synchronized void load(Path gameDirectory) {
        if (minecraft != null) {
            return;
        }
        minecraft = new Minecraft(gameDirectory.toFile());
        ModLoader.loadMods(gameDirectory);
        Map<ResourceLocation, JsonElement> recipes = new HashMap<>();
        try {
            for (URL url : Collections.list(SinglePlayerGame.class.getClassLoader().getResources("data"))) {
                readRecipes(Path.of(url.toURI()), recipes);
            }
            Path datapacks = gameDirectory.resolve("datapacks");
            if (Files.isDirectory(datapacks)) {
                try (Stream<Path> packs = Files.list(datapacks)) {
                    for (Path pack : packs.toList()) {
                        readRecipes(pack.resolve("data"), recipes);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        RECIPES.load(recipes);
    }

    private static void readRecipes(Path data, Map<ResourceLocation, JsonElement> recipes) throws IOException {
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                Path relative = data.relativize(file);
                if (relative.getNameCount() > 2 && relative.getName(1).toString().equals("recipes")) {
                    String path = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/');
                    recipes.put(new ResourceLocation(relative.getName(0).toString(), path.substring(0, path.length() - 5)),
                            JsonParser.parseString(Files.readString(file)));
                }
            }
        }
    }

    // A new world (after logging out of the last one): an empty level, a new player at (0.5, 64, 0.5), no screen open.
    public static LocalPlayer newWorld() {
        if (minecraft.f_91074_ != null) {
            logOut();
        }
        ClientLevel level = new ClientLevel(RECIPES);
        LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Player"));
        player.setPos(0.5D, 64.0D, 0.5D);
        minecraft.f_91073_ = level;
        minecraft.f_91074_ = player;
        server = new MinecraftServer(level);
        server.m_6846_().addPlayer(player);
        return player;
    }

    public static Minecraft minecraft() {
        return minecraft;
    }

    // One game tick: the server's player ticks, the game time, the client tick, the open screen and the sounds.
    public static void tick() {
        for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        server.getLevel().setGameTime(server.getLevel().m_46467_() + 1);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.tick();
        }
        minecraft.m_91106_().tick();
    }

    // A key goes to the open screen; with none, E opens the inventory or any other key clicks its mappings, and a tick passes.
    public static void pressKey(int keyCode) {
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_7933_(keyCode, 0, 0);
        } else if (minecraft.f_91066_.keyInventory.m_90832_(keyCode, 0) && minecraft.f_91074_ != null) {
            minecraft.m_91152_(new InventoryScreen(minecraft.f_91074_));
            tick();
        } else {
            KeyMapping.click(keyCode);
            tick();
        }
    }

    // Returns true when the mod took the click over (the vanilla use of the block was cancelled).
    public static boolean rightClickBlock(BlockPos pos) {
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(minecraft.f_91074_, InteractionHand.MAIN_HAND, pos));
    }

    // The open screen drawn with the mouse at (mouseX, mouseY), or the in-game HUD when no screen is open.
    public static GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_88315_(graphics, mouseX, mouseY, 0.0F);
        } else {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics, VanillaGuiOverlay.HOTBAR.type()));
        }
        return graphics;
    }

    // The player dies: the mod hears of it, then the whole inventory drops into the level.
    public static void die() {
        LocalPlayer player = minecraft.f_91074_;
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player));
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_()) {
                player.m_36176_(player.m_150109_().m_7407_(slot, stack.m_41613_()), true);
            }
        }
    }

    public static void logOut() {
        LocalPlayer player = minecraft.f_91074_;
        minecraft.m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().removePlayer(player);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.f_91074_ = null;
        minecraft.f_91073_ = null;
    }

    public static void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }
}
