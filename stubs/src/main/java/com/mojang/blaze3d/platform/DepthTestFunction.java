package com.mojang.blaze3d.platform;

/** Stand-in for Blaze3D's DepthTestFunction: only the members the mod calls. */
public enum DepthTestFunction {
    NO_DEPTH_TEST,
    LEQUAL_DEPTH_TEST
}
