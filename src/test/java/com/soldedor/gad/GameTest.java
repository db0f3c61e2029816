package com.soldedor.gad;

import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.network.CraftGadRecipePacket;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.network.OpenGadCraftingMenuPacket;
import com.soldedor.gad.recipe.FireworkCraftSelection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.SinglePlayerGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

// Loads GAD once into a single-player game in target/test-run; each test gets a new world, a new player and default options.
abstract class GameTest {
    static final Path GAME_DIRECTORY = Path.of("target", "test-run");
    static final int KEY_G = 71;
    static final int KEY_E = 69;
    static final int KEY_BACKSPACE = 259;
    static final int KEY_ESCAPE = 256;

    LocalPlayer player;

    static {
        // A new game directory for each run, so no favourites or options are left from an earlier one.
        try (Stream<Path> files = Files.exists(GAME_DIRECTORY) ? Files.walk(GAME_DIRECTORY) : Stream.empty()) {
            // Reverse order deletes files before the directories that hold them. A file that
            // cannot be deleted is silently left.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The game is loaded once per test class, and each test gets only a new world.
     */
    @BeforeAll
    static void loadGame() {
        SinglePlayerGame.load(GAME_DIRECTORY);
    }

    @BeforeEach
    void newWorld() throws IOException {
        // Options are reset before the world is made. Sound events from its creation are taken, so
        // a test sees only its own.
        config("");
        player = SinglePlayerGame.newWorld();
        minecraft().m_91106_().takeEvents();
    }

    // Options as the config file would hold them, e.g. "[crafting_timer]\nenableTimedCrafting = true"; the rest default.
    static void config(String toml) throws IOException {
        // Always the same file, overwritten whole and then loaded into GadConfig.SPEC.
        Path file = GAME_DIRECTORY.resolve("config").resolve("test-options.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, toml);
        GadConfig.SPEC.load(file);
    }

    static Minecraft minecraft() {
        return SinglePlayerGame.minecraft();
    }

    static Item item(String id) {
        // Unlike the example's lookup, the id is not checked here.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    void give(String id, int count) {
        player.m_150109_().m_36054_(new ItemStack(item(id), count));
    }

    // A stack with the NBT written as SNBT, e.g. "{Damage:20}".
    void give(String id, int count, String nbt) {
        ItemStack stack = new ItemStack(item(id), count);
        stack.m_41751_(TagParser.parseTag(nbt));
        player.m_150109_().m_36054_(stack);
    }

    // The stacks of this item in the inventory, in slot order.
    List<ItemStack> stacks(String id) {
        List<ItemStack> found = new ArrayList<>();
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(item(id))) {
                found.add(player.m_150109_().m_8020_(slot));
            }
        }
        return found;
    }

    void place(String blockId, int x, int y, int z) {
        player.m_9236_().setBlock(new BlockPos(x, y, z), ((BlockItem) item(blockId)).m_40614_().defaultBlockState());
    }

    int count(String id) {
        return stacks(id).stream().mapToInt(ItemStack::m_41613_).sum();
    }

    int dropped(String id) {
        // Sums the item entities in the world holding this item, for stacks pushed out of a full
        // inventory.
        return player.m_9236_().getDroppedItems().stream().map(ItemEntity::getItem).filter(stack -> stack.m_150930_(item(id))).mapToInt(ItemStack::m_41613_).sum();
    }

    void openGad() {
        GadNetwork.CHANNEL.sendToServer(new OpenGadCraftingMenuPacket());
    }

    // A plain craft request, as the Craft button sends it for a recipe without selections.
    static void sendCraft(String recipeId, int amount) {
        GadNetwork.CHANNEL.sendToServer(new CraftGadRecipePacket(new ResourceLocation(recipeId), amount,
                Map.of(), -1, Map.of(), Map.of(), FireworkCraftSelection.empty(), Map.of()));
    }

    static Screen screen() {
        return minecraft().f_91080_;
    }

    static List<GuiGraphics.Drawn> render(int mouseX, int mouseY) {
        return SinglePlayerGame.render(mouseX, mouseY).drawn();
    }

    static List<String> texts() {
        // Rendered with the mouse at (0,0); only plain texts are kept.
        return render(0, 0).stream().filter(drawn -> drawn.kind().equals("text")).map(GuiGraphics.Drawn::text).toList();
    }

    // The leftmost place where the open screen draws this text.
    static GuiGraphics.Drawn find(String text) {
        GuiGraphics.Drawn found = render(0, 0).stream()
                .filter(drawn -> drawn.kind().equals("text") && text.equals(drawn.text()))
                .min((first, second) -> Integer.compare(first.x(), second.x()))
                .orElse(null);
        assertNotNull(found, "not on the screen: " + text);
        return found;
    }

    // The lowest place where the open screen draws this text: the bottom button, not the header above it.
    static void clickButton(String label) {
        GuiGraphics.Drawn button = render(0, 0).stream()
                .filter(drawn -> drawn.kind().equals("text") && label.equals(drawn.text()))
                .max((first, second) -> Integer.compare(first.y(), second.y()))
                .orElseThrow();
        // One pixel inside the label's top-left corner, so the click lands on the widget that
        // draws it.
        click(button.x() + 1, button.y() + 1, 0);
    }

    static void click(String text) {
        GuiGraphics.Drawn drawn = find(text);
        click(drawn.x() + 1, drawn.y() + 1, 0);
    }

    // The names in the recipe list, top to bottom: the 404x250 screen is centred in the 640x360 window, names start 38 px in.
    static List<String> rows() {
        // (640 - 404) / 2 + 38 = 156, the x at which the list rows start.
        return render(0, 0).stream()
                .filter(drawn -> drawn.kind().equals("text") && drawn.x() == (640 - 404) / 2 + 38)
                .sorted(Comparator.comparingInt(GuiGraphics.Drawn::y))
                .map(GuiGraphics.Drawn::text)
                .toList();
    }

    // Scrolls the recipe list (its rows start at (156,87)) from the top until the row shows, then clicks it.
    static void clickRow(String name) {
        // Twenty steps up first, so the search always starts from the top of the list.
        for (int scroll = 0; scroll < 20; scroll++) {
            // The point (160,100) lies inside the list, whose rows start at (156,87).
            screen().m_6050_(160, 100, 1.0D);
        }
        // At most twenty steps down. If the row never shows, find fails its assertion with the
        // name.
        for (int scroll = 0; scroll < 20 && !texts().contains(name); scroll++) {
            screen().m_6050_(160, 100, -1.0D);
        }
        click(name);
    }

    // The leftmost icon of this item that the open screen draws at x >= minX.
    static GuiGraphics.Drawn icon(String id, int minX) {
        GuiGraphics.Drawn found = render(0, 0).stream()
                .filter(drawn -> drawn.kind().equals("item") && drawn.x() >= minX && drawn.stack().m_150930_(item(id)))
                .min((first, second) -> Integer.compare(first.x(), second.x()))
                .orElse(null);
        assertNotNull(found, "not on the screen: " + id);
        return found;
    }

    static boolean showsIcon(String id, int minX) {
        return render(0, 0).stream().anyMatch(drawn -> drawn.kind().equals("item") && drawn.x() >= minX && drawn.stack().m_150930_(item(id)));
    }

    static void clickItem(String id) {
        clickIcon(icon(id, 0), 0);
    }

    static void clickIcon(GuiGraphics.Drawn icon, int button) {
        // Eight pixels in from the corner is the centre of a 16 px item icon.
        click(icon.x() + 8, icon.y() + 8, button);
    }

    static void click(int x, int y, int button) {
        Screen screen = screen();
        // The release goes only to the screen that got the press, as in the example's click.
        screen.m_6375_(x, y, button);
        if (screen() == screen) {
            screen.m_6348_(x, y, button);
        }
    }

    // Types the amount into the box right of the "-" button (clicked at its right end), clearing what it held.
    static void setAmount(int amount) {
        GuiGraphics.Drawn minus = find("-");
        // Forty-eight pixels right of the "-" label lands at the box's right end, so the
        // backspaces delete what it holds.
        click(minus.x() + 48, minus.y() + 1, 0);
        // Four backspaces clear amounts of up to four digits.
        for (int character = 0; character < 4; character++) {
            screen().m_7933_(KEY_BACKSPACE, 0, 0);
        }
        type(Integer.toString(amount));
    }

    static void type(String text) {
        text.chars().forEach(character -> screen().m_5534_((char) character, 0));
    }

    List<String> messages() {
        // All messages since the world was made; tests clear player.messages themselves to check
        // the next ones.
        return player.messages.stream().map(Component::getString).toList();
    }
}
