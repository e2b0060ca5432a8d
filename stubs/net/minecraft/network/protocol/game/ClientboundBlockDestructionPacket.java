// Stand-in for Minecraft's ClientboundBlockDestructionPacket: tells a client how far an entity has cracked a block (0..9, -1 clears).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;

public record ClientboundBlockDestructionPacket(int id, BlockPos pos, int progress) {}
