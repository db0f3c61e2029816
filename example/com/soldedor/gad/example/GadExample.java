/*
 * Runs a command loop over standard input: blank lines and lines starting with # are skipped,
 * every other line is echoed with "> " and handed to run, and "quit" ends the loop before run sees
 * it. run splits the line on runs of spaces and dispatches on its first word to world edits,
 * simulated keys and mouse input, ticks, or printed reports of the screen and inventory. A
 * RuntimeException from any command is printed with the usage text and the loop goes on. After
 * each command, printEvents flushes the player's queued chat messages and the sound events. mouseX
 * and mouseY are shared state, so a later screen report renders at the last pointer position.
 */
package com.soldedor.gad.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.SinglePlayerGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.registries.ForgeRegistries;

// The host's part: loads GAD into a single-player game in run/ and plays the actions read from standard input.
public final class GadExample {
    /**
     * Printed at start and again after each failed command; square brackets mark words that run
     * fills with defaults (count 1, tick 1).
     */
    private static final String USAGE = "actions: give <item> [count] [nbt] | place <block> <x> <y> <z> | move <x> <y> <z> | use <x> <y> <z>"
            + " | key <G|U|R|E|Escape|Enter|Backspace|code> | click <x> <y> | rclick <x> <y> | scroll <x> <y> <delta>"
            + " | hover <x> <y> | type <text> | tick [n] | screen | inventory | die | logout | stop | quit";
    /**
     * Keys are upper case because run upper-cases the typed word before the lookup, so "escape"
     * and "Escape" both give 256.
     */
    private static final Map<String, Integer> KEYS = Map.of("G", 71, "U", 85, "R", 82, "E", 69,
            "ESCAPE", 256, "ENTER", 257, "BACKSPACE", 259);

    /**
     * Last pointer position, set only by click, rclick, scroll and hover; it starts at (0,0) and
     * persists between commands, so a screen report draws with the pointer where the last of those
     * left it.
     */
    private static int mouseX;
    private static int mouseY;

    private GadExample() {
    }

    public static void main(String[] args) throws Exception {
        SinglePlayerGame.load(Path.of("run"));
        SinglePlayerGame.newWorld();
        System.out.println("GAD loaded. " + USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends when readLine returns null at end of input, or on a quit line.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                return;
            }
            try {
                // Splitting on " +" gives no empty words for repeated spaces; the raw line is
                // passed too, because give and type need text that the split would cut apart.
                run(line.split(" +"), line);
            } catch (RuntimeException e) {
                System.out.println("  error: " + e);
                System.out.println(USAGE);
            }
            printEvents();
        }
    }

    private static void run(String[] words, String line) {
        Minecraft minecraft = SinglePlayerGame.minecraft();
        // Player and screen are read once before the switch; with no screen open (printScreen
        // shows that case as "[HUD]"), click, scroll and type throw NullPointerException, which
        // main reports.
        LocalPlayer player = minecraft.f_91074_;
        Screen screen = minecraft.f_91080_;
        switch (words[0]) {
            case "give" -> {
                ItemStack stack = new ItemStack(item(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
                if (words.length > 3) {
                    // The NBT is cut from the first "{" in the raw line rather than taken from
                    // words[3], so SNBT containing spaces survives; "give stick 1 {A:1, B:2}"
                    // parses "{A:1, B:2}". A fourth word with no "{" makes indexOf return -1 and
                    // substring throw.
                    stack.m_41751_(TagParser.parseTag(line.substring(line.indexOf('{'))));
                }
                if (stack.m_150930_(Items.f_42573_) && MapItem.m_151131_(stack) == null) {
                    // A new map, as using an empty map makes one: its own id and data centred on the player.
                    int mapId = player.m_9236_().m_7354_();
                    // The centre uses the player's X and Z cast to int, which truncates toward
                    // zero: X of -3.7 gives -3.
                    player.m_9236_().m_142325_(MapItem.m_42848_(mapId), new MapItemSavedData((int) player.getX(), (int) player.getZ(), (byte) 0, false));
                    // The same mapId is written under "map", so the stack and the stored data
                    // share one id.
                    stack.m_41784_().m_128405_("map", mapId);
                }
                if (!player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
            }
            // An item that is not a BlockItem fails the cast with ClassCastException; the block is
            // set in its default state at words 2 to 4.
            case "place" -> player.m_9236_().setBlock(pos(words, 2), ((BlockItem) item(words[1])).m_40614_().defaultBlockState());
            // Coordinates are parsed as doubles, so unlike place and use, fractional positions are
            // allowed.
            case "move" -> player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "use" -> System.out.println(SinglePlayerGame.rightClickBlock(pos(words, 1)) ? "GAD took the click" : "vanilla use");
            case "key" -> {
                String key = words[1].toUpperCase();
                // "key escape" is found in KEYS as 256; "key 65" is not found and is parsed as 65;
                // "key x" is neither and throws NumberFormatException.
                SinglePlayerGame.pressKey(KEYS.containsKey(key) ? KEYS.get(key) : Integer.parseInt(key));
            }
            case "click", "rclick" -> {
                mouse(words);
                int button = words[0].equals("click") ? 0 : 1;
                screen.m_6375_(mouseX, mouseY, button);
                // The release is sent only if the press left the same screen open; if the press
                // closed or replaced it, the old screen gets no release.
                if (minecraft.f_91080_ == screen) {
                    screen.m_6348_(mouseX, mouseY, button);
                }
            }
            case "scroll" -> {
                mouse(words);
                screen.m_6050_(mouseX, mouseY, Double.parseDouble(words[3]));
            }
            case "hover" -> mouse(words);
            // substring(5) drops "type " and the rest, spaces included, is sent one character at a
            // time; a bare "type" has only four characters, so substring throws.
            case "type" -> line.substring(5).chars().forEach(c -> screen.m_5534_((char) c, 0));
            case "tick" -> {
                // n defaults to 1; zero or a negative n runs no tick.
                for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
                    SinglePlayerGame.tick();
                }
            }
            case "screen" -> printScreen();
            case "inventory" -> {
                // Every slot is walked in index order, skipping those for which m_41619_ is true;
                // dropped item entities in the level are listed afterwards.
                for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                    ItemStack stack = player.m_150109_().m_8020_(slot);
                    if (!stack.m_41619_()) {
                        System.out.println("  slot " + slot + ": " + describe(stack));
                    }
                }
                player.m_9236_().getDroppedItems().forEach(dropped -> System.out.println("  dropped: " + describe(dropped.getItem())));
            }
            case "die" -> SinglePlayerGame.die();
            case "logout" -> SinglePlayerGame.logOut();
            case "stop" -> SinglePlayerGame.stopServer();
            default -> throw new IllegalArgumentException(line);
        }
    }

    private static void printScreen() {
        Screen screen = SinglePlayerGame.minecraft().f_91080_;
        System.out.println(screen == null ? "[HUD]" : "[" + screen.getClass().getSimpleName() + "]");
        GuiGraphics graphics = SinglePlayerGame.render(mouseX, mouseY);
        // Only text, item and tooltip elements are kept. Tooltips sort last (false before true),
        // then rows by y and columns by x: text at (10,5) comes before an item at (0,20), and any
        // tooltip follows both.
        List<GuiGraphics.Drawn> drawn = graphics.drawn().stream()
                .filter(element -> element.kind().equals("text") || element.kind().equals("item") || element.kind().equals("tooltip"))
                .sorted(Comparator.comparing((GuiGraphics.Drawn element) -> element.kind().equals("tooltip"))
                        .thenComparingInt(GuiGraphics.Drawn::y).thenComparingInt(GuiGraphics.Drawn::x))
                .toList();
        for (GuiGraphics.Drawn element : drawn) {
            String what = switch (element.kind()) {
                case "item" -> "item " + describe(element.stack());
                // Newlines are replaced so a multi-line tooltip prints on one output line.
                case "tooltip" -> "tooltip " + element.text().replace("\n", " | ");
                default -> "\"" + element.text() + "\"";
            };
            System.out.println("  (" + element.x() + "," + element.y() + ") " + what);
        }
    }

    private static void printEvents() {
        Minecraft minecraft = SinglePlayerGame.minecraft();
        // Messages are read only when a player exists, and are cleared after printing so each is
        // shown after one command only.
        if (minecraft.f_91074_ != null) {
            for (Component message : minecraft.f_91074_.messages) {
                System.out.println("  message: " + message.getString());
            }
            minecraft.f_91074_.messages.clear();
        }
        minecraft.m_91106_().takeEvents().forEach(event -> System.out.println("  sound " + event));
    }

    // The mouse moves, and a frame is drawn there, as the game draws one before each click.
    private static void mouse(String[] words) {
        // Both numbers are parsed before rendering, so a bad y leaves mouseX already changed while
        // mouseY keeps its old value.
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
        SinglePlayerGame.render(mouseX, mouseY);
    }

    private static Item item(String id) {
        // An id without a namespace resolves in minecraft, so "stick" is minecraft:stick. The air
        // check also rejects an id that resolves to air.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null || ForgeRegistries.ITEMS.getKey(item).equals(new ResourceLocation("air"))) {
            throw new IllegalArgumentException(id);
        }
        return item;
    }

    private static BlockPos pos(String[] words, int start) {
        // Reads three consecutive words from start: place passes 2, after the block id; use passes
        // 1.
        return new BlockPos(Integer.parseInt(words[start]), Integer.parseInt(words[start + 1]), Integer.parseInt(words[start + 2]));
    }

    private static String describe(ItemStack stack) {
        // Count, registry key, then the tag when m_41782_ holds, e.g. "3 minecraft:stick".
        return stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + (stack.m_41782_() ? " " + stack.m_41783_() : "");
    }
}
