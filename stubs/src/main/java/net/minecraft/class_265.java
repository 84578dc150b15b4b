package net.minecraft;

/** Stand-in for Minecraft's VoxelShape (class_265): a block's shape; no members yet. */
public class class_265 {
}
