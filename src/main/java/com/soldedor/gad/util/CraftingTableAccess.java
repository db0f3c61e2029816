/*
 * Finds the nearest block of the kind Blocks.f_50091_ within a configured range of the player's
 * eye position, optionally requiring an unobstructed ray to it. findAccessibleCraftingTable scans
 * a cube around the eye, filters by block kind, squared distance and optional line of sight, and
 * keeps the closest match; hasAccessibleCraftingTable only tests whether that search found one.
 */
package com.soldedor.gad.util;

import com.soldedor.gad.config.GadConfig;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CraftingTableAccess {
    private CraftingTableAccess() {
    }

    public static boolean hasAccessibleCraftingTable(Player player) {
        return findAccessibleCraftingTable(player).isPresent();
    }

    public static Optional<BlockPos> findAccessibleCraftingTable(Player player) {
        Level level = player.m_9236_();
        double range = GadConfig.craftingTableSearchRange();
        double maxDistanceSquared = range * range;
        boolean requireLineOfSight = GadConfig.requireCraftingTableLineOfSight();
        Vec3 eyePosition = player.m_146892_();
        BlockPos playerPos = BlockPos.m_274446_(eyePosition);
        // Rounding the range up makes the cube enclose the whole sphere: a range of 4.5 gives
        // radius 5, an 11x11x11 box of 1331 positions per call, and the distance check below drops
        // the corners.
        int searchRadius = (int) Math.ceil(range);
        BlockPos nearestPos = null;
        double nearestDistanceSquared = Double.MAX_VALUE;

        for (BlockPos candidatePos : BlockPos.m_121940_(
                playerPos.m_7918_(-searchRadius, -searchRadius, -searchRadius),
                playerPos.m_7918_(searchRadius, searchRadius, searchRadius))) {
            if (!level.m_8055_(candidatePos).m_60713_(Blocks.f_50091_)) {
                continue;
            }

            Vec3 candidateCenter = Vec3.m_82512_(candidatePos);
            double distanceSquared = eyePosition.m_82557_(candidateCenter);
            if (distanceSquared > maxDistanceSquared) {
                continue;
            }

            if (requireLineOfSight && !hasLineOfSight(level, player, eyePosition, candidateCenter, candidatePos)) {
                continue;
            }

            // Strict less-than keeps the first scanned position when two blocks are equally close.
            if (distanceSquared < nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                nearestPos = candidatePos.m_7949_();
            }
        }

        return Optional.ofNullable(nearestPos);
    }

    private static boolean hasLineOfSight(Level level, Player player, Vec3 eyePosition, Vec3 candidateCenter,
                                          BlockPos candidatePos) {
        BlockHitResult hitResult = level.m_45547_(new ClipContext(
                eyePosition,
                candidateCenter,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        // The sight line counts as clear when the ray, which ignores fluids, hits nothing or first
        // hits the candidate itself, so only another block in between rejects it.
        return hitResult.m_6662_() == HitResult.Type.MISS || candidatePos.equals(hitResult.m_82425_());
    }
}
