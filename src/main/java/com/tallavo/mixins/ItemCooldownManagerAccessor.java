package com.tallavo.mixins;

import java.util.Map;

import net.minecraft.class_1796;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Acessa o mapa de cooldowns vanilla (field_8024), indexado pelo id do grupo.
@Mixin(class_1796.class)
public interface ItemCooldownManagerAccessor {
    /**
     * The map values are typed Object, so callers must cast each entry themselves.
     */
    @Accessor("field_8024")
    Map<class_2960, Object> tallavo$getEntries();
}
