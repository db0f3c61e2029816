/*
 * Immutable record of a player's firework craft choices: primary and fade dye counts keyed by item
 * id, star counts keyed by inventory slot, plus flight, shape, trail and flicker. The compact
 * constructor replaces each map with a read-only copy and clamps the numbers, so code reading the
 * fields need not validate them again.
 */
package com.soldedor.gad.recipe;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record FireworkCraftSelection(
        Map<ResourceLocation, Integer> primaryDyes,
        Map<ResourceLocation, Integer> fadeDyes,
        Map<Integer, Integer> starSelections,
        int flight,
        int shape,
        boolean trail,
        boolean flicker
) {
    public FireworkCraftSelection {
        primaryDyes = normalizeResourceMap(primaryDyes);
        fadeDyes = normalizeResourceMap(fadeDyes);
        starSelections = normalizeIntegerMap(starSelections);
        // Out-of-range values are clamped rather than rejected: a flight of 0 becomes 1, and 7
        // becomes 3.
        flight = Math.max(1, Math.min(3, flight));
        // The shape is kept within the FireworkHelper constants from SHAPE_SMALL_BALL to
        // SHAPE_BURST.
        shape = Math.max(FireworkHelper.SHAPE_SMALL_BALL, Math.min(FireworkHelper.SHAPE_BURST, shape));
    }

    /**
     * A starting point with no selections, the lowest flight and the first shape.
     */
    public static FireworkCraftSelection empty() {
        return new FireworkCraftSelection(Map.of(), Map.of(), Map.of(), 1, FireworkHelper.SHAPE_SMALL_BALL, false, false);
    }

    private static Map<ResourceLocation, Integer> normalizeResourceMap(Map<ResourceLocation, Integer> values) {
        LinkedHashMap<ResourceLocation, Integer> normalized = new LinkedHashMap<>();
        // Entries with null keys or with null, zero or negative counts are dropped. Insertion
        // order is kept, and later changes to the caller's map do not reach the record.
        values.forEach((key, count) -> {
            if (key != null && count != null && count > 0) {
                normalized.put(key, count);
            }
        });
        return Collections.unmodifiableMap(normalized);
    }

    private static Map<Integer, Integer> normalizeIntegerMap(Map<Integer, Integer> values) {
        LinkedHashMap<Integer, Integer> normalized = new LinkedHashMap<>();
        values.forEach((key, count) -> {
            if (key != null && count != null && count > 0) {
                normalized.put(key, count);
            }
        });
        return Collections.unmodifiableMap(normalized);
    }
}
