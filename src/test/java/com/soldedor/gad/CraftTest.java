package com.soldedor.gad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldedor.gad.network.CraftGadRecipePacket;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.recipe.FireworkCraftSelection;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class CraftTest extends GameTest {
    @Test
    void craftPacketTurnsLogsIntoPlanks() {
        give("oak_log", 3);
        openGad();
        GadNetwork.CHANNEL.sendToServer(new CraftGadRecipePacket(new ResourceLocation("minecraft", "oak_planks"), 2,
                Map.of(), -1, Map.of(), Map.of(), FireworkCraftSelection.empty(), Map.of()));
        assertEquals(1, count("oak_log"));
        assertEquals(8, count("oak_planks"));
    }
}
