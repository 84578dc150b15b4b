package com.mojang.blaze3d.pipeline;

/** Stand-in for Blaze3D's BlendFunction: only the members the mod calls. */
public class BlendFunction {
    public static BlendFunction ADDITIVE = new BlendFunction("additive");
    public static BlendFunction TRANSLUCENT = new BlendFunction("translucent");

    public String name;

    public BlendFunction() {
    }

    public BlendFunction(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "BlendFunction[" + name + "]";
    }
}
