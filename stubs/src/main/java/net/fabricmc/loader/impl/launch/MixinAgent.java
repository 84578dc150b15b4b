// Stand-in for Fabric Loader's Knot class loader: a Java agent that applies the mods' mixins.
package net.fabricmc.loader.impl.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.objectweb.asm.ClassReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Started with {@code -javaagent:<stubs jar>} ({@code Premain-Class} in the jar's manifest). Boots
 * Mixin with {@link StandinMixinService}, adds every mixin config named by a {@code fabric.mod.json}
 * on the class path, boots MixinExtras, moves Mixin to the DEFAULT phase and hands every class the
 * application class loader defines from the class path to Mixin's transformer.
 *
 * <p>A class whose transformation fails (for instance an injection point missing from the
 * stand-in, with {@code defaultRequire: 1}) is logged with Mixin's error and then refused by the
 * JVM ({@link ClassFormatError} where it is first used), so the failure cannot go unnoticed; the
 * messages are also kept in {@link #failures()}.
 */
public final class MixinAgent {
    private static final Logger LOG = LoggerFactory.getLogger("MixinAgent");

    /** Internal-name prefixes never handed to Mixin: the JDK and the libraries on the class path. */
    private static final String[] SKIPPED = {
            "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/w3c/", "org/xml/", "org/ietf/",
            "org/spongepowered/", "org/objectweb/", "com/llamalad7/mixinextras/", "net/fabricmc/loader/",
            "com/google/", "org/slf4j/", "org/lwjgl/", "org/joml/", "org/jetbrains/", "org/intellij/",
            "kotlin/", "io/javalin/", "org/eclipse/jetty/", "jakarta/", "org/junit/", "org/opentest4j/",
            "org/apiguardian/", "org/apache/maven/", "org/apache/commons/",
    };

    private static volatile boolean active;
    private static final List<String> FAILURES = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> DEFINED_SYNTHETIC = ConcurrentHashMap.newKeySet();
    private static Method defineClass;

    private MixinAgent() {
    }

    /** True once {@link #premain} has run in this JVM (the mixins are being applied). */
    public static boolean isActive() {
        return active;
    }

    /** The classes Mixin failed to transform so far, each with Mixin's message. */
    public static List<String> failures() {
        synchronized (FAILURES) {
            return List.copyOf(FAILURES);
        }
    }

    public static void premain(String agentArgs, Instrumentation inst) {
        if (active) return;
        ClassLoader loader = StandinMixinService.loader();

        MixinBootstrap.init();
        Map<String, String> configMods = new HashMap<>();
        for (ModJson mod : ModJson.readAll(loader)) {
            for (String config : mod.mixinConfigs()) {
                LOG.info("Mixin config {} (mod {})", config, mod.id());
                Mixins.addConfiguration(config);
                configMods.put(config, mod.id());
            }
        }
        // As Fabric does: Mixin's messages name the mod a config belongs to.
        for (Config config : Mixins.getConfigs()) {
            String modId = configMods.get(config.getName());
            // Only the mod id is set here; Fabric also decorates each config with
            // FabricUtil.KEY_COMPATIBILITY, chosen from the loader version the mod depends on.
            if (modId != null) config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
        }
        MixinExtrasBootstrap.init();
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);

        openClassLoaderDefineClass(inst);
        inst.addTransformer(new Transformer(), false);
        active = true;
        LOG.info("Mixin {} ready, side {}", MixinBootstrap.VERSION,
                MixinEnvironment.getCurrentEnvironment().getSide());
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to phase " + phase, e);
        }
    }

    /**
     * Mixin generates some classes itself (the {@code Args} subclasses of {@code @ModifyArgs}); a
     * class loader that is not Mixin-aware must be given them, which takes
     * {@code ClassLoader.defineClass}: java.lang is opened to this agent for that.
     */
    private static void openClassLoaderDefineClass(Instrumentation inst) {
        try {
            inst.redefineModule(ClassLoader.class.getModule(), Set.of(), Map.of(),
                    Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
            Method m = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
            m.setAccessible(true);
            defineClass = m;
        } catch (RuntimeException | NoSuchMethodException e) {
            LOG.warn("Cannot open ClassLoader.defineClass; classes Mixin generates will be missing", e);
        }
    }

    private static boolean skipped(String internalName) {
        for (String prefix : SKIPPED) {
            if (internalName.startsWith(prefix)) return true;
        }
        return false;
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                ProtectionDomain protectionDomain, byte[] classfileBuffer) {
            if (loader == null || className == null || classBeingRedefined != null) return null;
            if (skipped(className)) return null;
            if (StandinMixinService.loader().getResource(className + ".class") == null) return null;
            IMixinTransformer mixin = StandinMixinService.transformer();
            if (mixin == null) return null;

            String name = className.replace('/', '.');
            try {
                byte[] out = mixin.transformClassBytes(name, name, classfileBuffer);
                if (out == null || out == classfileBuffer || Arrays.equals(out, classfileBuffer)) return null;
                defineSyntheticClasses(mixin, loader, out);
                return out;
            } catch (Throwable t) {
                // The JVM swallows a transformer's exception and loads the untransformed class; refuse
                // the class instead, so a mixin that does not apply cannot pass unnoticed.
                FAILURES.add(name + ": " + t);
                LOG.error("Mixin could not transform {}; the class is refused", name, t);
                return new byte[4];
            }
        }

        /** Defines, in {@code loader}, the classes Mixin generated that {@code bytes} refers to. */
        private void defineSyntheticClasses(IMixinTransformer mixin, ClassLoader loader, byte[] bytes) {
            ClassReader reader = new ClassReader(bytes);
            char[] buf = new char[reader.getMaxStringLength()];
            for (int i = 1; i < reader.getItemCount(); i++) {
                int offset = reader.getItem(i);
                if (offset == 0 || reader.readByte(offset - 1) != 7 /* CONSTANT_Class */) continue;
                String ref = reader.readUTF8(offset, buf);
                if (ref == null || ref.startsWith("[") || DEFINED_SYNTHETIC.contains(ref)) continue;
                if (!ref.startsWith("org/spongepowered/asm/synthetic/") && loader.getResource(ref + ".class") != null) continue;
                String dotted = ref.replace('/', '.');
                byte[] generated = mixin.generateClass(MixinEnvironment.getCurrentEnvironment(), dotted);
                if (generated == null || !DEFINED_SYNTHETIC.add(ref)) continue;
                if (defineClass == null) throw new IllegalStateException("Cannot define generated class " + dotted);
                try {
                    defineClass.invoke(loader, dotted, generated, 0, generated.length);
                    LOG.debug("Defined generated class {}", dotted);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot define generated class " + dotted, e);
                }
            }
        }
    }
}
