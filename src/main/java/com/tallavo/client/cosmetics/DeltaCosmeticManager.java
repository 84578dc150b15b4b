/*
 * Keeps a fixed in-memory list of cosmetic entries for each category and draws them either in the
 * world or as a spinning GUI preview. Model-backed entries go through getOrLoad, which parses a
 * .geo.json once via parseGeo into a CompiledGeo of model-space quads and caches it by category
 * folder and id. drawCompiled then emits those quads into a world buffer, while
 * submitGuiTexturedGeo projects them to 2D, sorts them by depth and queues them on the GUI
 * context. Procedural entries skip the loader and are built by renderProceduralPreview on each
 * call. Quads from bones whose name contains left or right carry a side sign so both renderers can
 * swing them in opposite directions for the wing flap.
 */
package com.tallavo.client.cosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.tallavo.client.render.WorldRender3D;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1044;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;
import net.minecraft.class_8030;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Cosmetic registry and renderer for Bedrock-style JSON models.
 * Each model lives in its own folder under the "tallavo" namespace:
 *   delta_cosmetics/<category>/<id>/
 *     ├── model/<id>.geo.json     (Bedrock geometry)
 *     └── textures/<id>.png
 *
 * Entries marked procedural are drawn as simple generated shapes in the GUI
 * preview; all other entries are loaded from their .geo.json and textured.
 */
public final class DeltaCosmeticManager {

    /**
     * folder is the path segment used by modelId, textureId and the cache key; title is only
     * display text.
     */
    public enum Category {
        HATS("hats", "Шапки и нимбы"),
        MASKS("masks", "Маски и очки"),
        WINGS("wings", "Крылья"),
        BACKPACKS("backpacks", "Рюкзаки и плащи"),
        PETS("pets", "Питомцы");
        public final String folder;
        public final String title;
        Category(String folder, String title) { this.folder = folder; this.title = title; }
    }

    /**
     * id is used both as the folder name and as the file stem, e.g. HATS with id frog resolves to
     * tallavo:delta_cosmetics/hats/frog/model/frog.geo.json. Ids with the proc: prefix are all
     * marked procedural, and both render paths branch off before modelId is used for them.
     */
    public record CosmeticEntry(String id, String title, Category category, boolean procedural) {
        public class_2960 modelId() {
            return class_2960.method_60655("tallavo",
                    "delta_cosmetics/" + category.folder + "/" + id + "/model/" + id + ".geo.json");
        }
        public class_2960 textureId() {
            return class_2960.method_60655("tallavo",
                    "delta_cosmetics/" + category.folder + "/" + id + "/textures/" + id + ".png");
        }
    }

    /**
     * Filled once by the static block below. Insertion order is the order byCategory returns, and
     * each category's first entry is "none", which find relies on as its fallback. The id "none"
     * repeats across categories, so lookups must match on category and id together.
     */
    private static final List<CosmeticEntry> ALL = new ArrayList<>();

    static {
        // ── HATS ─────────────────────────────────────────────────────────────
        add("none",            "Нет",                 Category.HATS, true);
        add("angel_halo",      "Нимб ангела",         Category.HATS, false);
        add("blackhole_halo",  "Чёрная дыра нимб",    Category.HATS, false);
        add("frog",            "Шапка лягушки",       Category.HATS, false);
        add("bear",            "Шапка мишки",         Category.HATS, false);
        add("pilot",           "Шлем пилота",         Category.HATS, false);
        // Marked procedural, so no model or texture file is looked up; renderProceduralPreview
        // draws a cone for proc:conehat and a ring for every other procedural id.
        add("proc:conehat",    "Коническая шляпа (ChinaHat)", Category.HATS, true);
        add("proc:halo",       "Неоновое гало",       Category.HATS, true);
        add("proc:crown",      "Корона кристаллов",   Category.HATS, true);

        // ── MASKS ────────────────────────────────────────────────────────────
        add("none",            "Нет",                 Category.MASKS, true);
        add("shades",          "Очки Shades",         Category.MASKS, false);
        add("wink",            "Маска Wink",          Category.MASKS, false);
        add("angry",           "Маска Angry",         Category.MASKS, false);
        add("clown",           "Маска Клоуна",        Category.MASKS, false);

        // ── WINGS ────────────────────────────────────────────────────────────
        add("none",            "Нет",                 Category.WINGS, true);
        add("angel",           "Крылья Ангела",       Category.WINGS, false);
        add("archangel",       "Крылья Архангела",    Category.WINGS, false);
        add("butterfly",       "Крылья Бабочки",      Category.WINGS, false);
        add("draco",           "Крылья Дракона",      Category.WINGS, false);
        add("frost",           "Ледяные крылья",      Category.WINGS, false);
        add("blackhole",       "Крылья Чёрной дыры",  Category.WINGS, false);
        add("techno",          "Техно-крылья",        Category.WINGS, false);
        add("steampunk",       "Стимпанк-крылья",     Category.WINGS, false);
        add("rocket",          "Ракетный ранец",      Category.WINGS, false);
        add("balloon",         "Воздушный шар",       Category.WINGS, false);
        add("proc:wings",      "Энерго-крылья",       Category.WINGS, true);

        // ── BACKPACKS ────────────────────────────────────────────────────────
        add("none",            "Нет",                 Category.BACKPACKS, true);
        add("nike",            "Рюкзак Nike",         Category.BACKPACKS, false);
        add("adidas",          "Рюкзак Adidas",       Category.BACKPACKS, false);
        add("gucci",           "Рюкзак Gucci",        Category.BACKPACKS, false);
        add("lui_vuitton",     "Рюкзак Louis Vuitton",Category.BACKPACKS, false);
        add("hermes",          "Рюкзак Hermes",       Category.BACKPACKS, false);
        add("proc:cape",       "Энерго-плащ (ленты)", Category.BACKPACKS, true);
        add("proc:aura",       "Руническая печать",   Category.BACKPACKS, true);
        add("proc:orbits",     "Орбитальные кристаллы",Category.BACKPACKS, true);

        // ── PETS ─────────────────────────────────────────────────────────────
        add("none",            "Нет",                 Category.PETS, true);
        add("capybara",        "Капибара",            Category.PETS, false);
        add("axolotl",         "Аксолотль 3D",        Category.PETS, false);
        add("bigcat",          "Кот Шлёпа",           Category.PETS, false);
        add("panda",           "Панда",               Category.PETS, false);
        add("dragon",          "Дракончик",           Category.PETS, false);
        add("guinea_pig",      "Морская свинка",      Category.PETS, false);
        add("pig",             "Свинка",              Category.PETS, false);
        add("spongebob",       "Губка Боб",           Category.PETS, false);
        add("patrick",         "Патрик",              Category.PETS, false);
        add("proc:bulk",       "Питомец Бульк",       Category.PETS, true);
    }

    private DeltaCosmeticManager() {}

    private static void add(String id, String title, Category cat, boolean procedural) {
        ALL.add(new CosmeticEntry(id, title, cat, procedural));
    }

    /**
     * Linear scan that builds a new list on each call, in registration order, so callers can
     * modify the result without touching ALL.
     */
    public static List<CosmeticEntry> byCategory(Category cat) {
        List<CosmeticEntry> res = new ArrayList<>();
        for (CosmeticEntry e : ALL) if (e.category == cat) res.add(e);
        return res;
    }

    /**
     * A null id is treated as "none". An id not found in the category falls back to the category's
     * first entry, which the static block makes "none"; e.g. find(WINGS, "unknown") returns the
     * WINGS "none" entry.
     */
    public static CosmeticEntry find(Category cat, String id) {
        if (id == null) id = "none";
        for (CosmeticEntry e : ALL) if (e.category == cat && e.id.equals(id)) return e;
        return byCategory(cat).get(0);
    }

    /**
     * World renderer for model-backed cosmetics.
     * Procedural entries, "none" and entries whose .geo.json is missing or
     * empty are not drawn.
     */
    public static void renderModelWorld(class_4587 ms, CosmeticEntry entry, long now, boolean flapWings) {
        // Procedural entries, "none" and null produce nothing in the world; only model-backed
        // entries reach the loader.
        if (entry == null || entry.procedural || "none".equals(entry.id)) return;
        // The first call for an entry parses its file; a failed load is cached as null and returns
        // here on every later call.
        CompiledGeo geo = getOrLoad(entry);
        if (geo == null || geo.quads.isEmpty()) return;
        // Oscillates between -14 and +14 degrees with a period of about 2π·260 ≈ 1634 ms; e.g.
        // when now/260 equals π/2, flapDeg is 14.
        float flapDeg = flapWings ? (float) Math.sin(now / 260.0) * 14f : 0f;
        drawCompiled(ms, entry.textureId(), geo, flapDeg);
    }

    /**
     * GUI preview — a rotating turntable of the cosmetic. Each quad is
     * projected to flat 2D and drawn through the GUI vertex consumer.
     */
    public static void renderPreviewGui(class_332 ctx, CosmeticEntry entry, int cx, int cy, float boxSize, int accentColor) {
        // Unlike the world path, procedural entries are allowed here and are routed to
        // renderProceduralPreview below.
        if (entry == null || "none".equals(entry.id)) return;
        long now = System.currentTimeMillis();
        // One full turn every 7200 ms; e.g. now % 7200 = 1800 gives 1800/7200·360 = 90 degrees.
        float angleY = (now % 7200L) / 7200f * 360f;

        // A fresh stack, independent of ctx's pose. Translating to (cx, cy) places projected
        // vertices directly in GUI coordinates; ctx's own 2D matrix is applied later when the
        // vertices are written.
        class_4587 ms = new class_4587();
        ms.method_22903();
        ms.method_46416(cx, cy, 0f);

        if (entry.procedural) {
            // Procedural shapes use a fixed size of 0.55·boxSize per unit, with the negative Y
            // scale so +Y points up on screen.
            ms.method_22905(boxSize * 0.55f, -boxSize * 0.55f, boxSize * 0.55f);
            ms.method_22907(class_7833.field_40714.rotationDegrees(-18f));
            ms.method_22907(class_7833.field_40716.rotationDegrees(angleY));
            renderProceduralPreview(ctx, ms, cx, cy, boxSize, entry.id, accentColor);
            // Each return path pops the entry pushed above, so the stack is balanced before
            // leaving.
            ms.method_22909();
            return;
        }

        CompiledGeo geo = getOrLoad(entry);
        if (geo == null || geo.quads.isEmpty()) { ms.method_22909(); return; }

        // Fit the model into the box (regardless of its native scale)
        float span = Math.max(0.4f, Math.max(geo.maxY - geo.minY, geo.maxExtent * 1.6f));
        // span takes the taller of the model's height and 1.6 times its widest horizontal reach,
        // floored at 0.4 so tiny models are not enlarged without limit. For example, minY 0, maxY
        // 1.5, maxExtent 0.5 and boxSize 60 give span = max(1.5, 0.8) = 1.5 and scale = 46.8 / 1.5
        // = 31.2.
        float scale = (boxSize * 0.78f) / span;     // tight crop
        // midY is applied as a translation after the scale and rotations, so it shifts in model
        // units and puts the model's vertical centre on the spin axis at cy.
        float midY = (geo.minY + geo.maxY) * 0.5f;

        // Bedrock Y is up; MC GUI Y is down → flip with -scale
        ms.method_22905(scale, -scale, scale);
        ms.method_22907(class_7833.field_40714.rotationDegrees(-16f));
        ms.method_22907(class_7833.field_40716.rotationDegrees(angleY));
        ms.method_46416(0f, -midY, 0f);

        // Wings flap more slowly and slightly less in the preview (±12 degrees, now/280) than in
        // the world.
        float flapDeg = entry.category == Category.WINGS ? (float) Math.sin(now / 280.0) * 12f : 0f;
        submitGuiTexturedGeo(ctx, ms, entry.textureId(), geo, flapDeg, cx, cy, boxSize);

        ms.method_22909();
    }

    /**
     * x and y are already in GUI coordinates. The projected z survives only as the averaged sort
     * key zAvg, and shade is a grey level written to all four vertices.
     */
    private record ProjectedQuad(
            float x1, float y1, float u1, float v1,
            float x2, float y2, float u2, float v2,
            float x3, float y3, float u3, float v3,
            float x4, float y4, float u4, float v4,
            float zAvg, int shade) {}

    /**
     * Renders each quad as a textured 2D polygon through the GUI render
     * queue with the textured GUI pipeline. Quads are pre-transformed to GUI
     * space and drawn far to near with full brightness.
     */
    private static void submitGuiTexturedGeo(class_332 ctx, class_4587 ms, class_2960 texId, CompiledGeo geo,
                                             float flapDeg, int cx, int cy, float boxSize) {
        // Project every quad to flat 2D once (painter's algorithm sort key = avg Z)
        Matrix4f baseMat = new Matrix4f(ms.method_23760().method_23761());
        List<ProjectedQuad> quads = new ArrayList<>(geo.quads.size());
        Vector4f v1 = new Vector4f(), v2 = new Vector4f(), v3 = new Vector4f(), v4 = new Vector4f();
        // baseMat is a copy taken before the loop, so it stays fixed. For quads with a side, a
        // rotation is pushed and its top matrix is used; the four vertices must be transformed
        // before the pop below, because mat refers to the pushed entry.
        for (Quad q : geo.quads) {
            Matrix4f mat = baseMat;
            // side is -1 for left and +1 for right bones, so with flapDeg 12 left quads turn -12
            // degrees and right quads +12 degrees. Quads with side 0 never move.
            if (flapDeg != 0f && q.side != 0) {
                ms.method_22903();
                ms.method_22907(class_7833.field_40716.rotationDegrees(q.side * flapDeg));
                mat = ms.method_23760().method_23761();
            }
            v1.set(q.x1, q.y1, q.z1, 1f).mul(mat);
            v2.set(q.x2, q.y2, q.z2, 1f).mul(mat);
            v3.set(q.x3, q.y3, q.z3, 1f).mul(mat);
            v4.set(q.x4, q.y4, q.z4, 1f).mul(mat);
            if (flapDeg != 0f && q.side != 0) {
                ms.method_22909();
            }
            // x and y are used directly without dividing by w, and z is reduced to one average per
            // quad for sorting.
            float zAvg = (v1.z + v2.z + v3.z + v4.z) * 0.25f;
            // Constant full brightness, so the texture colours pass through unchanged.
            int shade = 255;
            quads.add(new ProjectedQuad(
                    v1.x, v1.y, q.u1, q.v1,
                    v2.x, v2.y, q.u2, q.v2,
                    v3.x, v3.y, q.u3, q.v3,
                    v4.x, v4.y, q.u4, q.v4,
                    zAvg, shade));
        }
        // Far → near (painter's algorithm)
        quads.sort((a, b) -> Float.compare(a.zAvg, b.zAvg));

        // The texture is resolved through the client by id on every call. Its two accessors feed
        // the texture setup that the queued state returns from comp_4056.
        class_310 mc = class_310.method_1551();
        class_1044 tex = mc.method_1531().method_4619(texId);
        class_11231 texSetup = class_11231.method_70900(tex.method_71659(), tex.method_75484());
        // A copy of ctx's current 2D pose is taken because the vertices are written later from the
        // render queue; later pose changes on ctx cannot alter this copy.
        final Matrix3x2f mat2d = new Matrix3x2f(ctx.method_51448());
        class_8030 scissor = ctx.field_44659.method_70863();
        // The bounds square is 1.6·boxSize wide around the centre; e.g. boxSize 50 gives pad 40
        // and an 80×80 box from (cx−40, cy−40), then mapped through mat2d.
        int pad = Math.round(boxSize * 0.8f);
        class_8030 bounds = new class_8030(
                cx - pad, cy - pad, pad * 2, pad * 2).method_71523(mat2d);
        // The queued state pairs a vertex-writing callback with its pipeline, texture setup,
        // scissor and bounds. Vertices are emitted in the sorted list order, which is what makes
        // the painter's ordering take effect.
        ctx.field_59826.method_70919(new class_11244() {
            @Override
            public void method_70917(class_4588 vc) {
                // Four vertices per quad, in Quad order, with the UV corners that addFace
                // assigned.
                for (ProjectedQuad q : quads) {
                    vc.method_70815(mat2d, q.x1, q.y1).method_22913(q.u1, q.v1).method_1336(q.shade, q.shade, q.shade, 0xFF);
                    vc.method_70815(mat2d, q.x2, q.y2).method_22913(q.u2, q.v2).method_1336(q.shade, q.shade, q.shade, 0xFF);
                    vc.method_70815(mat2d, q.x3, q.y3).method_22913(q.u3, q.v3).method_1336(q.shade, q.shade, q.shade, 0xFF);
                    vc.method_70815(mat2d, q.x4, q.y4).method_22913(q.u4, q.v4).method_1336(q.shade, q.shade, q.shade, 0xFF);
                }
            }
            // The textured pipeline is used here, while the procedural path selects a different
            // pipeline and texture setup and writes only position and colour.
            @Override public RenderPipeline comp_4055() {
                return class_10799.field_56883;
            }
            @Override public class_11231 comp_4056() { return texSetup; }
            @Override public class_8030 comp_4069() { return scissor; }
            @Override public class_8030 comp_4274() { return bounds; }
        });
    }

    /** Procedural previews: a cone for "proc:conehat", a flat ring for every other id. */
    private static void renderProceduralPreview(class_332 ctx, class_4587 ms, int cx, int cy, float boxSize, String id, int color) {
        // Splits the accent colour into RGB and ignores its top byte; alpha comes per quad instead
        // (200 for the cone, 220 for the ring). For example, 0x3AA0FF gives r=58, g=160, b=255.
        int r = (color >>> 16) & 0xFF, g = (color >>> 8) & 0xFF, b = color & 0xFF;
        // This is the stack's current top, which already holds the translation, scale, tilt and
        // spin set by renderPreviewGui.
        Matrix4f mat = ms.method_23760().method_23761();
        List<float[]> quads = new ArrayList<>();
        Vector4f p1 = new Vector4f(), p2 = new Vector4f(), p3 = new Vector4f(), p4 = new Vector4f();
        // 28 segments, each spanning 360/28 ≈ 12.86 degrees.
        int segs = 28;
        if ("proc:conehat".equals(id)) {
            for (int i = 0; i < segs; i++) {
                double a1 = (double) i / segs * Math.PI * 2;
                double a2 = (double) (i + 1) / segs * Math.PI * 2;
                // The cone runs from an apex at y 0.35 down to a base circle of radius 0.72 at y
                // −0.18. Each segment is a triangle, stored with the apex repeated as the fourth
                // vertex so it fits the four-vertex layout.
                p1.set(0, 0.35f, 0, 1f).mul(mat);
                p2.set((float) Math.cos(a1) * 0.72f, -0.18f, (float) Math.sin(a1) * 0.72f, 1f).mul(mat);
                p3.set((float) Math.cos(a2) * 0.72f, -0.18f, (float) Math.sin(a2) * 0.72f, 1f).mul(mat);
                // Array layout: indices 0–7 are the x,y pairs of four vertices, 8 is the depth
                // sort key and 9 is the alpha.
                quads.add(new float[]{p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p1.x, p1.y, (p1.z + p2.z + p3.z) / 3f, 200f});
            }
        } else {
            for (int i = 0; i < segs; i++) {
                double a1 = (double) i / segs * Math.PI * 2;
                double a2 = (double) (i + 1) / segs * Math.PI * 2;
                float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                float c2 = (float) Math.cos(a2), s2 = (float) Math.sin(a2);
                // The ring is a band with inner radius 0.46 at y −0.06 and outer radius 0.68 at y
                // 0.06, so it slopes slightly.
                p1.set(c1 * 0.46f, -0.06f, s1 * 0.46f, 1f).mul(mat);
                p2.set(c1 * 0.68f,  0.06f, s1 * 0.68f, 1f).mul(mat);
                p3.set(c2 * 0.68f,  0.06f, s2 * 0.68f, 1f).mul(mat);
                p4.set(c2 * 0.46f, -0.06f, s2 * 0.46f, 1f).mul(mat);
                quads.add(new float[]{p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y,
                        (p1.z + p2.z + p3.z + p4.z) * 0.25f, 220f});
            }
        }
        // Sorts ascending on depth, the same order the textured path uses.
        quads.sort((a, bb) -> Float.compare(a[8], bb[8]));
        final Matrix3x2f mat2d = new Matrix3x2f(ctx.method_51448());
        class_8030 scissor = ctx.field_44659.method_70863();
        int pad = Math.round(boxSize * 0.8f);
        class_8030 bounds = new class_8030(
                cx - pad, cy - pad, pad * 2, pad * 2).method_71523(mat2d);
        ctx.field_59826.method_70919(new class_11244() {
            @Override
            public void method_70917(class_4588 vc) {
                for (float[] q : quads) {
                    // The alpha was stored as a float in the array and is converted back to int
                    // here.
                    int a = (int) q[9];
                    vc.method_70815(mat2d, q[0], q[1]).method_1336(r, g, b, a);
                    vc.method_70815(mat2d, q[2], q[3]).method_1336(r, g, b, a);
                    vc.method_70815(mat2d, q[4], q[5]).method_1336(r, g, b, a);
                    vc.method_70815(mat2d, q[6], q[7]).method_1336(r, g, b, a);
                }
            }
            @Override public RenderPipeline comp_4055() {
                return class_10799.field_56879;
            }
            @Override public class_11231 comp_4056() {
                return class_11231.method_70899();
            }
            @Override public class_8030 comp_4069() { return scissor; }
            @Override public class_8030 comp_4274() { return bounds; }
        });
    }

    // ── Geometry loader (Bedrock .geo.json subset) ──

    private record Quad(
            float x1, float y1, float z1, float u1, float v1,
            float x2, float y2, float z2, float u2, float v2,
            float x3, float y3, float z3, float u3, float v3,
            float x4, float y4, float z4, float u4, float v4,
            int side) {}
    /**
     * quads are in model units (pixels divided by 16), with X negated and cube or bone rotations
     * already baked in. minY, maxY and maxExtent come from the unrotated cube boxes and are used
     * only to fit the GUI preview.
     */
    private record CompiledGeo(List<Quad> quads, float minY, float maxY, float maxExtent) {}

    /**
     * Keyed by category folder and id. Failed loads are stored as null, so the containsKey check
     * stops the file being read again. Entries are never removed by this code.
     */
    private static final Map<String, CompiledGeo> CACHE = new HashMap<>();

    /** Renders the cached pre-baked quads as a single textured-quads buffer. */
    private static void drawCompiled(class_4587 ms, class_2960 tex, CompiledGeo geo, float flapDeg) {
        // For side quads, emitQuad runs inside the push/pop pair so the flap rotation is applied
        // before it is popped.
        Matrix4f baseMat = ms.method_23760().method_23761();
        // Each vertex written by emitQuad carries position, UV and colour, in that order.
        class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1575);
        for (Quad q : geo.quads) {
            Matrix4f mat = baseMat;
            if (flapDeg != 0f && q.side != 0) {
                ms.method_22903();
                ms.method_22907(class_7833.field_40716.rotationDegrees(q.side * flapDeg));
                mat = ms.method_23760().method_23761();
                emitQuad(buf, mat, q);
                ms.method_22909();
            } else {
                emitQuad(buf, mat, q);
            }
        }
        // All quads of the model go out in one draw through WorldRender3D with the translucent
        // textured-quads setup for tex.
        WorldRender3D.draw(WorldRender3D.texturedQuadsTranslucent(tex), buf);
    }

    /**
     * Opaque white vertex colour, so the texture shows at its own colours.
     */
    private static void emitQuad(class_287 buf, Matrix4f mat, Quad q) {
        buf.method_22918(mat, q.x1, q.y1, q.z1).method_22913(q.u1, q.v1).method_1336(255, 255, 255, 255);
        buf.method_22918(mat, q.x2, q.y2, q.z2).method_22913(q.u2, q.v2).method_1336(255, 255, 255, 255);
        buf.method_22918(mat, q.x3, q.y3, q.z3).method_22913(q.u3, q.v3).method_1336(255, 255, 255, 255);
        buf.method_22918(mat, q.x4, q.y4, q.z4).method_22913(q.u4, q.v4).method_1336(255, 255, 255, 255);
    }

    /**
     * The key is e.g. "wings/angel". A null result is cached too, so a missing model costs only
     * one lookup.
     */
    private static CompiledGeo getOrLoad(CosmeticEntry entry) {
        String key = entry.category.folder + "/" + entry.id;
        if (CACHE.containsKey(key)) return CACHE.get(key);
        CompiledGeo loaded = parseGeo(entry.modelId());
        CACHE.put(key, loaded);
        return loaded;
    }

    /** Parses a Bedrock .geo.json into a flat list of model-space quads; null if missing or unreadable. */
    private static CompiledGeo parseGeo(class_2960 id) {
        // Any throwable while reading or parsing, such as malformed JSON, a wrong element type or
        // a short array, ends in null, which getOrLoad caches.
        try {
            class_310 client = class_310.method_1551();
            // An absent resource returns null without throwing.
            Optional<class_3298> res = client.method_1478().method_14486(id);
            if (res.isEmpty()) return null;
            JsonObject root;
            // try-with-resources closes the stream as soon as the JSON is parsed.
            try (InputStreamReader isr = new InputStreamReader(res.get().method_14482(), StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(isr).getAsJsonObject();
            }
            JsonArray geos = root.getAsJsonArray("minecraft:geometry");
            if (geos == null || geos.isEmpty()) return null;
            // Only the first geometry in the file is used.
            JsonObject geo = geos.get(0).getAsJsonObject();
            JsonObject desc = geo.getAsJsonObject("description");
            // The texture size defaults to 64×64 when the description or either field is absent;
            // UV pixels are divided by these values.
            float tw = desc != null && desc.has("texture_width")  ? desc.get("texture_width").getAsFloat() : 64f;
            float th = desc != null && desc.has("texture_height") ? desc.get("texture_height").getAsFloat() : 64f;
            List<Quad> quads = new ArrayList<>();
            float minY = Float.POSITIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
            // Starting at 0.2 gives preview fitting a floor for very narrow models.
            float maxExtent = 0.2f;
            JsonArray bones = geo.getAsJsonArray("bones");
            if (bones != null) {
                for (JsonElement be : bones) {
                    JsonObject bone = be.getAsJsonObject();
                    String bName = bone.has("name") ? bone.get("name").getAsString().toLowerCase() : "";
                    // "Left_Wing" lowercases to left_wing and gets −1; "RightWing" gets +1. A name
                    // containing both words gets −1 because left is checked first.
                    int side = bName.contains("left") ? -1 : (bName.contains("right") ? 1 : 0);
                    // Missing pivot or rotation defaults to zeros.
                    float[] bPivot = vec3(bone.get("pivot"), 0, 0, 0);
                    float[] bRot   = vec3(bone.get("rotation"), 0, 0, 0);
                    JsonArray cubes = bone.getAsJsonArray("cubes");
                    // Bones without cubes add nothing; no transform is carried between bones.
                    if (cubes == null) continue;
                    for (JsonElement ce : cubes) {
                        JsonObject cube = ce.getAsJsonObject();
                        float[] orig = vec3(cube.get("origin"), 0, 0, 0);
                        // A missing size defaults to 1×1×1.
                        float[] sz   = vec3(cube.get("size"),   1, 1, 1);
                        float inf    = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0f;
                        // A cube pivot falls back to the bone pivot. A cube rotation replaces the
                        // bone rotation rather than combining with it.
                        float[] cPivot = cube.has("pivot") ? vec3(cube.get("pivot"), bPivot[0], bPivot[1], bPivot[2]) : bPivot;
                        float[] cRot   = cube.has("rotation") ? vec3(cube.get("rotation"), 0, 0, 0) : bRot;
                        // Pixels become model units by dividing by 16, X is negated, and inflate
                        // grows each side. For example, origin [-4,0,-4] and size [8,8,8] with no
                        // inflate give x −0.25..0.25, y 0..0.5, z −0.25..0.25; inflate 0.5 moves
                        // x1 to −4.5/16 = −0.28125.
                        float x1 = -(orig[0] + sz[0] + inf) / 16f, x2 = -(orig[0] - inf) / 16f;
                        float y1 =  (orig[1] - inf)         / 16f, y2 =  (orig[1] + sz[1] + inf) / 16f;
                        float z1 =  (orig[2] - inf)         / 16f, z2 =  (orig[2] + sz[2] + inf) / 16f;
                        Matrix4f tr = new Matrix4f();
                        // Cube rotation around its pivot; falls back to the bone rotation.
                        if (cRot[0] != 0 || cRot[1] != 0 || cRot[2] != 0) {
                            // The pivot is negated on X like the vertices. The matrix moves to the
                            // pivot, rotates Z then Y then X, and moves back; the Y and X angles
                            // are negated and Z is used as given, all converted from degrees.
                            float px = -cPivot[0] / 16f, py = cPivot[1] / 16f, pz = cPivot[2] / 16f;
                            tr.translate(px, py, pz);
                            tr.rotateZ((float) Math.toRadians(cRot[2]));
                            tr.rotateY((float) Math.toRadians(-cRot[1]));
                            tr.rotateX((float) Math.toRadians(-cRot[0]));
                            tr.translate(-px, -py, -pz);
                        }
                        JsonElement uvEl = cube.get("uv");
                        // An array uv selects the box layout, derived from the origin point and
                        // the cube size.
                        if (uvEl != null && uvEl.isJsonArray()) {
                            JsonArray ua = uvEl.getAsJsonArray();
                            float u = ua.get(0).getAsFloat(), v = ua.get(1).getAsFloat();
                            // Sizes are truncated to int for the layout. For example, u=v=0, an
                            // 8×8×8 cube and a 64×64 texture give: north u 8..16, south 24..32,
                            // west 0..8, east 16..24 (all v 8..16); up u 8..16 and down u 16..24
                            // (v 0..8); each value is then divided by 64.
                            int dx = (int) sz[0], dy = (int) sz[1], dz = (int) sz[2];
                            // Box-UV layout (faces in order: north, south, west, east, up, down)
                            addFace(quads, tr, x1, y2, z1, x2, y2, z1, x2, y1, z1, x1, y1, z1,
                                    (u + dz)/tw,           (v + dz)/th,           (u + dz + dx)/tw,     (v + dz + dy)/th, side); // north
                            addFace(quads, tr, x2, y2, z2, x1, y2, z2, x1, y1, z2, x2, y1, z2,
                                    (u + 2*dz + dx)/tw,    (v + dz)/th,           (u + 2*dz + 2*dx)/tw, (v + dz + dy)/th, side); // south
                            addFace(quads, tr, x1, y2, z2, x1, y2, z1, x1, y1, z1, x1, y1, z2,
                                    u/tw,                  (v + dz)/th,           (u + dz)/tw,          (v + dz + dy)/th, side); // west
                            addFace(quads, tr, x2, y2, z1, x2, y2, z2, x2, y1, z2, x2, y1, z1,
                                    (u + dz + dx)/tw,      (v + dz)/th,           (u + 2*dz + dx)/tw,   (v + dz + dy)/th, side); // east
                            addFace(quads, tr, x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1,
                                    (u + dz)/tw,           v/th,                  (u + dz + dx)/tw,     (v + dz)/th, side);       // up
                            addFace(quads, tr, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2,
                                    (u + dz + dx)/tw,      v/th,                  (u + dz + 2*dx)/tw,   (v + dz)/th, side);       // down
                        } else if (uvEl != null && uvEl.isJsonObject()) {
                            // An object uv gives each face its own rectangle; faces missing from
                            // the object are skipped by addPerFace.
                            JsonObject uo = uvEl.getAsJsonObject();
                            // Per-face UVs
                            addPerFace(quads, tr, uo.getAsJsonObject("north"), tw, th, x1, y2, z1, x2, y2, z1, x2, y1, z1, x1, y1, z1, side);
                            addPerFace(quads, tr, uo.getAsJsonObject("south"), tw, th, x2, y2, z2, x1, y2, z2, x1, y1, z2, x2, y1, z2, side);
                            addPerFace(quads, tr, uo.getAsJsonObject("west"),  tw, th, x1, y2, z2, x1, y2, z1, x1, y1, z1, x1, y1, z2, side);
                            addPerFace(quads, tr, uo.getAsJsonObject("east"),  tw, th, x2, y2, z1, x2, y2, z2, x2, y1, z2, x2, y1, z1, side);
                            addPerFace(quads, tr, uo.getAsJsonObject("up"),    tw, th, x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1, side);
                            addPerFace(quads, tr, uo.getAsJsonObject("down"),  tw, th, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, side);
                        }
                        // Bounds use the unrotated box, so rotated cubes can reach beyond them.
                        minY = Math.min(minY, y1); maxY = Math.max(maxY, y2);
                        maxExtent = Math.max(maxExtent, Math.max(Math.abs(x1), Math.max(Math.abs(x2), Math.max(Math.abs(z1), Math.abs(z2)))));
                    }
                }
            }
            // With no cubes, the bounds fall back to 0..1 so the values stay finite; the quad list
            // is empty, so callers skip drawing anyway.
            if (!Float.isFinite(minY)) { minY = 0f; maxY = 1f; }
            return new CompiledGeo(quads, minY, maxY, maxExtent);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Missing faces or faces without uv add nothing, and uv_size defaults to 1×1 pixels. For
     * example, uv [16,0] and uv_size [8,8] on a 64-wide texture give u 0.25..0.375 and v 0..0.125;
     * a negative size reverses the direction.
     */
    private static void addPerFace(List<Quad> out, Matrix4f tr, JsonObject f, float tw, float th,
                                   float x1, float y1, float z1, float x2, float y2, float z2,
                                   float x3, float y3, float z3, float x4, float y4, float z4, int side) {
        if (f == null || !f.has("uv")) return;
        float[] uv = vec2(f.get("uv"), 0, 0);
        float[] sz = f.has("uv_size") ? vec2(f.get("uv_size"), 1, 1) : new float[]{1, 1};
        addFace(out, tr, x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4,
                uv[0]/tw, uv[1]/th, (uv[0] + sz[0])/tw, (uv[1] + sz[1])/th, side);
    }

    /**
     * Corners pass through tr with translation included. Callers give them as top-left, top-right,
     * bottom-right, bottom-left, which receive (u1,v1), (u2,v1), (u2,v2) and (u1,v2) respectively.
     */
    private static void addFace(List<Quad> out, Matrix4f tr,
                                float x1, float y1, float z1, float x2, float y2, float z2,
                                float x3, float y3, float z3, float x4, float y4, float z4,
                                float u1, float v1, float u2, float v2, int side) {
        Vector3f p1 = new Vector3f(x1, y1, z1).mulPosition(tr);
        Vector3f p2 = new Vector3f(x2, y2, z2).mulPosition(tr);
        Vector3f p3 = new Vector3f(x3, y3, z3).mulPosition(tr);
        Vector3f p4 = new Vector3f(x4, y4, z4).mulPosition(tr);
        out.add(new Quad(p1.x, p1.y, p1.z, u1, v1,
                         p2.x, p2.y, p2.z, u2, v1,
                         p3.x, p3.y, p3.z, u2, v2,
                         p4.x, p4.y, p4.z, u1, v2,
                         side));
    }

    /**
     * A missing or non-array element yields the defaults. An array shorter than three throws, and
     * parseGeo turns that into a null model; vec2 follows the same rule with two values.
     */
    private static float[] vec3(JsonElement el, float dx, float dy, float dz) {
        if (el == null || !el.isJsonArray()) return new float[]{dx, dy, dz};
        JsonArray a = el.getAsJsonArray();
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }
    private static float[] vec2(JsonElement el, float dx, float dy) {
        if (el == null || !el.isJsonArray()) return new float[]{dx, dy};
        JsonArray a = el.getAsJsonArray();
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat()};
    }
}
