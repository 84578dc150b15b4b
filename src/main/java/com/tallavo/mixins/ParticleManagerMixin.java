package com.tallavo.mixins;

import com.tallavo.TallaVoMod;
import com.tallavo.config.TetraConfig;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2394;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Multiplica (ou reduz) a quantidade de partículas geradas pelo método de
 * 7 args. Abaixo de 100% descarta aleatoriamente; acima, gera as extras com
 * velocidade levemente variada. Reentrância: a flag protege as extras de
 * re-multiplicar.
 */
@Mixin(class_702.class)
public abstract class ParticleManagerMixin {

    /**
     * The flag is static, so it is shared by every instance while the extra particles are spawned.
     */
    @Unique private static boolean tallavo$spawningExtra = false;

    @Shadow public abstract class_703 method_3056(class_2394 parameters,
            double x, double y, double z, double vx, double vy, double vz);

    @Inject(method = "method_3056", at = @At("HEAD"), cancellable = true)
    private void tallavo$multiplyParticles(class_2394 parameters,
            double x, double y, double z, double vx, double vy, double vz,
            CallbackInfoReturnable<class_703> cir) {
        // Extra particles spawned below re-enter this method. They are neither multiplied nor
        // dropped again.
        if (tallavo$spawningExtra) return;
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !cfg.particlesMultiplier) return;
        int pct = Math.max(0, Math.min(300, cfg.particlesFactorPct));
        // A null return value cancels the spawn. At 0% nothing is spawned.
        if (pct == 0) { cir.setReturnValue(null); return; }
        if (pct < 100) {
            // nextInt(100) gives 0 to 99. For example, pct 40 keeps about 40% of particles.
            if (ThreadLocalRandom.current().nextInt(100) >= pct) cir.setReturnValue(null);
            return;
        }
        if (pct > 100) {
            // Example: pct 250 gives 1 guaranteed extra plus a 50% chance of a second one, so
            // about 2.5 particles per call on average.
            int extra = (pct - 100) / 100;
            int rem = (pct - 100) % 100;
            if (rem > 0 && ThreadLocalRandom.current().nextInt(100) < rem) extra++;
            if (extra > 0) {
                tallavo$spawningExtra = true;
                try {
                    ThreadLocalRandom rng = ThreadLocalRandom.current();
                    for (int i = 0; i < extra; i++) {
                        // The original particle still spawns afterwards, since no return value is
                        // set. Each extra gets a velocity jitter of up to ±0.02 per axis.
                        method_3056(parameters, x, y, z,
                                vx + (rng.nextDouble() - 0.5) * 0.04,
                                vy + (rng.nextDouble() - 0.5) * 0.04,
                                vz + (rng.nextDouble() - 0.5) * 0.04);
                    }
                } finally {
                    // finally clears the flag even if a spawn throws, so later calls are still
                    // multiplied.
                    tallavo$spawningExtra = false;
                }
            }
        }
    }
}
