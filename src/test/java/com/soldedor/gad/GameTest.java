package com.soldedor.gad;

import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.network.OpenGadCraftingMenuPacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.SinglePlayerGame;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

// Loads GAD once into a single-player game in target/test-run; each test gets a new world, a new player and default options.
abstract class GameTest {
    static final Path GAME_DIRECTORY = Path.of("target", "test-run");

    LocalPlayer player;

    @BeforeAll
    static void loadGame() {
        SinglePlayerGame.load(GAME_DIRECTORY);
    }

    @BeforeEach
    void newWorld() throws IOException {
        config("");
        player = SinglePlayerGame.newWorld();
    }

    // Options as the config file would hold them, e.g. "[crafting_timer]\nenableTimedCrafting = true"; the rest default.
    static void config(String toml) throws IOException {
        Path file = GAME_DIRECTORY.resolve("config").resolve("test-options.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, toml);
        GadConfig.SPEC.load(file);
    }

    static Minecraft minecraft() {
        return SinglePlayerGame.minecraft();
    }

    static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    void give(String id, int count) {
        player.m_150109_().m_36054_(new ItemStack(item(id), count));
    }

    int count(String id) {
        int total = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            total += stack.m_150930_(item(id)) ? stack.m_41613_() : 0;
        }
        return total;
    }

    void openGad() {
        GadNetwork.CHANNEL.sendToServer(new OpenGadCraftingMenuPacket());
    }
}
