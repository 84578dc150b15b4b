/*
 * Queues rounded-rectangle draws as batched vertex data and submits them in one draw call through
 * a custom GL program. Each rect call, after the context overloads convert GUI coordinates with
 * the context's 2D matrix, expands one rectangle into six vertices of 23 floats each. These are
 * appended to a shared, growable FloatBuffer, with counters for floats and vertices. flush uploads
 * the batch into the buffer object that init sets up and draws it with an orthographic screen
 * projection. It then restores the GL state it saved and empties the batch. init compiles and
 * links the shaders, binds attribute locations in ATTR_NAMES order, and records status strings for
 * statusLine.
 */
package com.tallavo.client.render.shader;

import com.tallavo.TallaVoMod;
import com.tallavo.util.ColorUtil;

import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Batched SDF rounded-rect renderer using custom GL shaders.
 */
public final class SdfRenderer {
    /**
     * Written into the fourth Params component to mark a two-colour rect; 0 there means a single
     * colour.
     */
    private static final float FLAG_GRADIENT = 1.0f;
    /**
     * Sum of ATTR_SIZES (3+4+4+4+4+4 = 23); the stride in init and the put calls in rect both
     * depend on it.
     */
    private static final int FLOATS_PER_VERTEX = 23;
    /**
     * Two triangles per rectangle, drawn as plain GL_TRIANGLES without an index buffer.
     */
    private static final int VERTS_PER_RECT = 6;
    /**
     * 23 * 6 = 138 floats, reserved by ensureCapacity before each rect is written.
     */
    private static final int FLOATS_PER_RECT = FLOATS_PER_VERTEX * VERTS_PER_RECT;
    /**
     * Index i is both the location bound before linking and the slot configured by setupAttrib, so
     * names, sizes and the put order in rect must stay aligned.
     */
    private static final String[] ATTR_NAMES = {"Position", "Rect", "Color", "Color2", "Params", "Border"};
    private static final int[] ATTR_SIZES = {3, 4, 4, 4, 4, 4};

    /**
     * GL object names, zero until init creates them.
     */
    private static int program;
    private static int vao;
    private static int vbo;
    private static boolean initialized;
    /**
     * Set only after init finishes linking and vertex setup; flush discards the batch without
     * drawing while it is false.
     */
    private static boolean available;
    /**
     * -1 is GL's result for a uniform that is absent or optimised out; uploadMatrix and flush skip
     * such locations.
     */
    private static int locProjMat = -1;
    private static int locModelViewMat = -1;
    private static int locColorModulator = -1;

    private static String compileStatus = "not initialized";
    private static String linkStatus = "not initialized";
    private static String lastError = "";
    /**
     * Quads drawn by the latest flush; frameQuads sums them until endFrame moves the total into
     * lastFrameQuads.
     */
    private static int lastQuads;
    private static int frameQuads;
    private static int lastFrameQuads;

    /**
     * Starting capacity of 65536 floats holds 474 rects (65536 / 138) before ensureCapacity grows
     * it.
     */
    private static FloatBuffer batch = BufferUtils.createFloatBuffer(65536);
    /**
     * Mirrors the buffer's write position; batchVertices is the count passed to glDrawArrays.
     */
    private static int batchFloats;
    private static int batchVertices;
    private static boolean pending;

    /**
     * Scissor box in GUI coordinates as x1, y1, x2, y2; a negative first entry means no box, which
     * flush checks.
     */
    private static final int[] SCISSOR = {-1, -1, -1, -1};
    private static final float[] lastShaderColor = new float[]{-1f, -1f, -1f, -1f};

    /**
     * Source and destination RGB blend factors saved by flush and restored afterwards.
     */
    private static final int[] PREV_BLEND_FUNC = new int[2];

    private SdfRenderer() {
    }

    // Context overloads: account for GUI scale (convert GUI coords to screen coords)
    public static void rect(net.minecraft.class_332 ctx, float x, float y, float width, float height, float radius, int color) {
        rect(ctx, x, y, width, height, radius, color, 0f, 0, 0, 0f);
    }

    /**
     * A null context passes coordinates straight to the screen-space overload.
     */
    public static void rect(net.minecraft.class_332 ctx, float x, float y, float width, float height, float radius, int color,
                            float borderWidth, int borderColor, int gradientEnd, float glowRadius) {
        if (ctx == null) {
            rect(x, y, width, height, radius, color, borderWidth, borderColor, gradientEnd, glowRadius);
            return;
        }
        Matrix3x2f m = ctx.method_51448();
        // Each basis column's length is that axis's scale, e.g. GUI scale 2 gives 2 for both,
        // turning radius 4 into 8 pixels; the minimum keeps radius, border and glow uniform when
        // the axes differ.
        float scaleX = (float) Math.sqrt(m.m00() * m.m00() + m.m01() * m.m01());
        float scaleY = (float) Math.sqrt(m.m10() * m.m10() + m.m11() * m.m11());
        float scale = Math.min(scaleX, scaleY);

        // Only the top-left and bottom-right corners are transformed; if the matrix flips an axis,
        // x2 - x1 or y2 - y1 becomes negative and the screen-space rect drops the draw.
        float x1 = m.m00() * x + m.m10() * y + m.m20();
        float y1 = m.m01() * x + m.m11() * y + m.m21();
        float x2 = m.m00() * (x + width) + m.m10() * (y + height) + m.m20();
        float y2 = m.m01() * (x + width) + m.m11() * (y + height) + m.m21();

        rect(x1, y1, x2 - x1, y2 - y1, radius * scale, color, borderWidth * scale,
                borderColor, gradientEnd, glowRadius * scale);
    }

    /**
     * bottomColor becomes gradientEnd, which turns on the gradient flag unless it is 0.
     */
    public static void gradientRect(net.minecraft.class_332 ctx, float x, float y, float width, float height, float radius, int topColor, int bottomColor) {
        rect(ctx, x, y, width, height, radius, topColor, 0f, 0, bottomColor, 0f);
    }

    /**
     * Fill colour 0 has alpha 0 and glowColor travels in the border-colour slot, so with
     * glowRadius above 0 the rect still passes the transparency check in rect.
     */
    public static void glowRect(net.minecraft.class_332 ctx, float x, float y, float width, float height, float radius, int glowColor, float glowRadius) {
        rect(ctx, x, y, width, height, radius, 0, 0f, glowColor, 0, glowRadius);
    }

    public static void rect(float x, float y, float width, float height, float radius, int color) {
        rect(x, y, width, height, radius, color, 0f, 0, 0, 0f);
    }

    public static void rect(float x, float y, float width, float height, float radius, int color, float borderWidth, int borderColor) {
        rect(x, y, width, height, radius, color, borderWidth, borderColor, 0, 0f);
    }

    public static void rect(float x, float y, float width, float height, float radius, int color,
                            float borderWidth, int borderColor, int gradientEnd, float glowRadius) {
        // Zero or negative sizes are dropped, and so is everything while isAvailable reports
        // false.
        if (!isAvailable() || width <= 0 || height <= 0) {
            return;
        }
        int baseAlpha = ColorUtil.alphaOf(color);
        // A transparent fill with no border and no glow is skipped; a transparent fill that has
        // either one is kept.
        if (baseAlpha <= 0 && borderWidth <= 0f && glowRadius <= 0f) {
            return;
        }
        ensureCapacity(FLOATS_PER_RECT);

        // Radius is capped at half the shorter side, e.g. a 40x10 rect with radius 8 gets 5,
        // giving fully rounded ends.
        float maxRadius = Math.min(width, height) * 0.5f;
        float cr = Math.min(radius, maxRadius);
        float left = x;
        float top = y;
        float right = x + width;
        float bottom = y + height;
        // gradientEnd 0 means no gradient, so both colour slots carry color; a real end colour
        // equal to 0 is treated the same way.
        int g2 = gradientEnd != 0 ? gradientEnd : color;
        float gradFlag = gradientEnd != 0 ? FLAG_GRADIENT : 0f;

        // The quad extends beyond the rect to leave room for corners, border and glow; e.g. cr 5,
        // border 2, glow 4 gives max(7, 12) + 1 = 13 pixels on each side.
        float pad = Math.max(cr + borderWidth, glowRadius * 3f) + 1f;
        float bx0 = left - pad;
        float by0 = top - pad;
        float bx1 = right + pad;
        float by1 = bottom + pad;

        // Channels are normalised from 0-255 to 0-1.
        float cr1 = ColorUtil.redOf(color) / 255f;
        float cg1 = ColorUtil.greenOf(color) / 255f;
        float cb1 = ColorUtil.blueOf(color) / 255f;
        float ca1 = baseAlpha / 255f;
        float cr2 = ColorUtil.redOf(g2) / 255f;
        float cg2 = ColorUtil.greenOf(g2) / 255f;
        float cb2 = ColorUtil.blueOf(g2) / 255f;
        float ca2 = ColorUtil.alphaOf(g2) / 255f;
        float bcr = ColorUtil.redOf(borderColor) / 255f;
        float bcg = ColorUtil.greenOf(borderColor) / 255f;
        float bcb = ColorUtil.blueOf(borderColor) / 255f;
        float bca = ColorUtil.alphaOf(borderColor) / 255f;

        // Vertex order is (bx0,by0), (bx0,by1), (bx1,by1), (bx0,by0), (bx1,by1), (bx1,by0): two
        // triangles sharing the top-left to bottom-right diagonal.
        for (int i = 0; i < VERTS_PER_RECT; i++) {
            float vx = (i == 0 || i == 1 || i == 3) ? bx0 : bx1;
            float vy = (i == 1 || i == 2 || i == 4) ? by1 : by0;
            // Every vertex carries the whole rect description after its position, in ATTR_NAMES
            // order: Position (z = 0), Rect, Color, Color2, Params, Border.
            put(vx, vy, 0f);
            put(left, top, right, bottom);
            put(cr1, cg1, cb1, ca1);
            put(cr2, cg2, cb2, ca2);
            put(cr, borderWidth, glowRadius, gradFlag);
            put(bcr, bcg, bcb, bca);
        }
        // put has already advanced batchFloats, so only the vertex count is updated here.
        batchVertices += VERTS_PER_RECT;
        pending = true;
    }

    public static void gradientRect(float x, float y, float width, float height, float radius, int topColor, int bottomColor) {
        rect(x, y, width, height, radius, topColor, 0f, 0, bottomColor, 0f);
    }

    public static void glowRect(float x, float y, float width, float height, float radius, int glowColor, float glowRadius) {
        rect(x, y, width, height, radius, 0, 0f, glowColor, 0, glowRadius);
    }

    /**
     * Stored in GUI units and scaled by applyScissor during flush, so the box in force at flush
     * time applies to every queued rect.
     */
    public static void setScissor(int x1, int y1, int x2, int y2) {
        SCISSOR[0] = x1;
        SCISSOR[1] = y1;
        SCISSOR[2] = x2;
        SCISSOR[3] = y2;
    }

    public static void clearScissor() {
        SCISSOR[0] = SCISSOR[1] = SCISSOR[2] = SCISSOR[3] = -1;
    }

    public static boolean isAvailable() {
        // SDF shader disabled - use CPU fallback for all rendering
        return false;
    }

    public static String compileStatus() {
        return compileStatus;
    }

    public static String linkStatus() {
        return linkStatus;
    }

    public static String lastError() {
        return lastError;
    }

    public static int programId() {
        return program;
    }

    public static int lastQuads() {
        return lastQuads;
    }

    /**
     * Returns the total from the last completed frame, not the running count.
     */
    public static int frameQuads() {
        return lastFrameQuads;
    }

    /**
     * Call once per frame after the final flush so that frame's quads are published and the
     * running count restarts.
     */
    public static void endFrame() {
        lastFrameQuads = frameQuads;
        frameQuads = 0;
    }

    /**
     * Logs a packed colour in hex next to the normalised floats that rect would write for it.
     */
    public static void logColor(String which, int color) {
        float r = ColorUtil.redOf(color) / 255f;
        float g = ColorUtil.greenOf(color) / 255f;
        float b = ColorUtil.blueOf(color) / 255f;
        float a = ColorUtil.alphaOf(color) / 255f;
        TallaVoMod.LOGGER.info("[SDF] {} color: int=0x{} -> vertex rgba=({}, {}, {}, {})",
                which, String.format("%08X", color),
                String.format("%.4f", r), String.format("%.4f", g),
                String.format("%.4f", b), String.format("%.4f", a));
    }

    /**
     * Distinguishes three cases: init not yet attempted, init failed (with both statuses), and
     * program ready (with its id).
     */
    public static String statusLine() {
        if (!initialized) {
            return "not initialized";
        }
        if (!available) {
            return "CPU fallback (" + compileStatus + " / " + linkStatus + ")";
        }
        return "GL shader: compile " + compileStatus + ", link " + linkStatus + ", prog " + program;
    }

    public static void flush(net.minecraft.class_332 ctx) {
        // Even when nothing is drawn, the batch is cleared so queued rects cannot carry into a
        // later flush.
        if (!pending || !available) {
            clearBatch();
            return;
        }
        // Each rect adds six vertices, so vertices / 6 gives the number of rects.
        lastQuads = batchVertices / VERTS_PER_RECT;
        frameQuads += lastQuads;
        // Every piece of state that flush changes is read first, so the finally block can hand it
        // back to the surrounding renderer.
        int prevProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int prevVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int prevArrayBuffer = GL11.glGetInteger(GL30.GL_ARRAY_BUFFER_BINDING);
        int prevActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        boolean prevBlend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean prevDepth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean prevCull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean prevScissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        PREV_BLEND_FUNC[0] = GL11.glGetInteger(GL30.GL_BLEND_SRC_RGB);
        PREV_BLEND_FUNC[1] = GL11.glGetInteger(GL30.GL_BLEND_DST_RGB);

        try {
            GL20.glUseProgram(program);
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            // Falls back to 1920x1080 when no client or window object is present; the ortho maps
            // 0..sw left to right and 0..sh top to bottom, matching the screen-space coordinates
            // that rect stores.
            float sw = mc != null && mc.method_22683() != null ? mc.method_22683().method_4486() : 1920f;
            float sh = mc != null && mc.method_22683() != null ? mc.method_22683().method_4502() : 1080f;
            Matrix4f ortho = new Matrix4f().setOrtho(0f, sw, sh, 0f, -1000f, 1000f);
            uploadMatrix(locProjMat, ortho);
            // Identity model-view, because positions are already in screen space.
            uploadMatrix(locModelViewMat, new Matrix4f());
            if (locColorModulator != -1) {
                GL20.glUniform4f(locColorModulator, 1f, 1f, 1f, 1f);
            }
            GL11.glEnable(GL11.GL_BLEND);
            // ONE with ONE_MINUS_SRC_ALPHA is the premultiplied-alpha blend.
            GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDisable(GL11.GL_CULL_FACE);
            // The box is applied only when scissor testing was already on in the caller and a box
            // was set; otherwise the caller's scissor is left alone.
            if (prevScissor && SCISSOR[0] >= 0) {
                applyScissor();
            }
            GL30.glBindVertexArray(vao);
            GL30.glBindBuffer(GL30.GL_ARRAY_BUFFER, vbo);
            // flip sets the limit to the written floats, so glBufferSubData uploads exactly
            // batchFloats values from offset 0.
            batch.flip();
            // Reallocates buffer storage to the batch size on every flush before filling it.
            GL30.glBufferData(GL30.GL_ARRAY_BUFFER, batchFloats * Float.BYTES, GL30.GL_DYNAMIC_DRAW);
            if (batchFloats > 0) {
                GL30.glBufferSubData(GL30.GL_ARRAY_BUFFER, 0L, batch);
            }
            GL30.glDrawArrays(GL11.GL_TRIANGLES, 0, batchVertices);
        } finally {
            // Running in finally keeps the caller's GL state intact even if a draw call throws.
            GL30.glBindBuffer(GL30.GL_ARRAY_BUFFER, prevArrayBuffer);
            GL30.glBindVertexArray(prevVao);
            GL20.glUseProgram(prevProgram);
            GL11.glBlendFunc(PREV_BLEND_FUNC[0], PREV_BLEND_FUNC[1]);
            setEnabled(GL11.GL_BLEND, prevBlend);
            setEnabled(GL11.GL_DEPTH_TEST, prevDepth);
            setEnabled(GL11.GL_CULL_FACE, prevCull);
            setEnabled(GL11.GL_SCISSOR_TEST, prevScissor);
            GL13.glActiveTexture(prevActiveTexture);
        }
        clearBatch();
    }

    private static void logShaderColorIfChanged() {
        // No-op
    }

    /**
     * Converts GUI units to framebuffer pixels and flips Y because GL's scissor origin is
     * bottom-left; e.g. scale 2, fbH 1080 and box (10,20)-(110,70) give glScissor(20, 940, 200,
     * 100). Negative extents are clamped to 0.
     */
    private static void applyScissor() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client == null || client.method_22683() == null) {
            return;
        }
        double guiScale = client.method_22683().method_4495();
        int fbH = client.method_22683().method_4506();
        int x1 = (int) (SCISSOR[0] * guiScale);
        int y1 = (int) (SCISSOR[1] * guiScale);
        int x2 = (int) (SCISSOR[2] * guiScale);
        int y2 = (int) (SCISSOR[3] * guiScale);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(x1, fbH - y2, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
    }

    private static void setEnabled(int cap, boolean enabled) {
        if (enabled) {
            GL11.glEnable(cap);
        } else {
            GL11.glDisable(cap);
        }
    }

    /**
     * clear resets position and limit for reuse, and the counters and pending flag are reset to
     * match.
     */
    private static void clearBatch() {
        batch.clear();
        batchFloats = 0;
        batchVertices = 0;
        pending = false;
    }

    private static void init() {
        // Set first so statusLine reports an attempt even when init returns early.
        initialized = true;
        try {
            com.tallavo.config.TetraConfig cfg = TallaVoMod.config();
            // A null config is treated as SDF enabled.
            if (cfg != null && !cfg.useSdf) {
                compileStatus = "disabled in config";
                linkStatus = "disabled in config";
                TallaVoMod.LOGGER.info("[SDF] disabled by config (useSdf=false), CPU fallback");
                return;
            }
            String vSrc = read("shaders/vertex/quad.vsh");
            String fSrc = read("shaders/fragment/round_rect.fsh");
            if (vSrc == null || fSrc == null) {
                compileStatus = "FAIL (resource missing)";
                linkStatus = "FAIL (resource missing)";
                return;
            }

            program = GL20.glCreateProgram();
            int vs = compile(vSrc, GL20.GL_VERTEX_SHADER, "quad.vsh");
            int fs = compile(fSrc, GL20.GL_FRAGMENT_SHADER, "round_rect.fsh");
            if (vs == 0 || fs == 0) {
                compileStatus = "FAIL";
                linkStatus = "not linked";
                TallaVoMod.LOGGER.error("[SDF] shader compile failed, CPU fallback will be used");
                return;
            }
            compileStatus = "OK";

            GL20.glAttachShader(program, vs);
            GL20.glAttachShader(program, fs);

            // Stable attribute locations (must match vbo setup below and quad.vsh)
            for (int i = 0; i < ATTR_NAMES.length; i++) {
                GL20.glBindAttribLocation(program, i, ATTR_NAMES[i]);
            }

            GL20.glLinkProgram(program);
            // On link failure, available stays false and both status fields carry the info log.
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
                linkStatus = "FAIL: " + GL20.glGetProgramInfoLog(program);
                lastError = linkStatus;
                TallaVoMod.LOGGER.error("[SDF] program link failed: {}", GL20.glGetProgramInfoLog(program));
                return;
            }
            linkStatus = "OK";
            // Deleting after a successful link is allowed because the linked program keeps its
            // compiled code.
            GL20.glDeleteShader(vs);
            GL20.glDeleteShader(fs);

            locProjMat = GL20.glGetUniformLocation(program, "ProjMat");
            locModelViewMat = GL20.glGetUniformLocation(program, "ModelViewMat");
            locColorModulator = GL20.glGetUniformLocation(program, "ColorModulator");

            // Checks that the bindings took effect; a mismatch, such as -1 for an attribute the
            // shader does not use, is only logged.
            for (int i = 0; i < ATTR_NAMES.length; i++) {
                int loc = GL20.glGetAttribLocation(program, ATTR_NAMES[i]);
                if (loc != i) {
                    TallaVoMod.LOGGER.warn("[SDF] attribute {} bound to location {} (expected {})", ATTR_NAMES[i], loc, i);
                }
            }

            vao = GL30.glGenVertexArrays();
            vbo = GL30.glGenBuffers();
            GL30.glBindVertexArray(vao);
            GL30.glBindBuffer(GL30.GL_ARRAY_BUFFER, vbo);
            // Stride is 23 * 4 = 92 bytes; attribute offsets accumulate as 0, 12, 28, 44, 60, 76.
            int stride = FLOATS_PER_VERTEX * Float.BYTES;
            int offset = 0;
            for (int i = 0; i < ATTR_SIZES.length; i++) {
                setupAttrib(i, ATTR_SIZES[i], stride, offset);
                offset += ATTR_SIZES[i] * Float.BYTES;
            }
            // Unbinding keeps later GL calls from other code from altering this VAO.
            GL30.glBindVertexArray(0);
            GL30.glBindBuffer(GL30.GL_ARRAY_BUFFER, 0);
            available = true;
            TallaVoMod.LOGGER.info("[SDF] program {} ready: compile {}, link {}, projMat={}, modelViewMat={}, colorModulator={}",
                    program, compileStatus, linkStatus, locProjMat, locModelViewMat, locColorModulator);
        } catch (Throwable t) {
            TallaVoMod.LOGGER.error("[SDF] renderer init failed, CPU fallback will be used", t);
            compileStatus = "FAIL (exception)";
            linkStatus = "FAIL (exception)";
            lastError = String.valueOf(t.getMessage());
            available = false;
        }
    }

    /**
     * Attribute index reads size floats per vertex at the given byte offset within each 92-byte
     * vertex.
     */
    private static void setupAttrib(int index, int size, int stride, int offset) {
        GL30.glEnableVertexAttribArray(index);
        GL30.glVertexAttribPointer(index, size, GL11.GL_FLOAT, false, stride, offset);
    }

    /**
     * JOML writes the matrix column-major, which matches transpose false; a fresh 16-float direct
     * buffer is allocated per upload.
     */
    private static void uploadMatrix(int location, Matrix4f m) {
        if (location == -1) {
            return;
        }
        FloatBuffer fb = BufferUtils.createFloatBuffer(16);
        m.get(fb);
        GL20.glUniformMatrix4fv(location, false, fb);
    }

    /**
     * Returns the shader name, or 0 on compile failure, which init treats as its signal to stop.
     */
    private static int compile(String source, int type, String name) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            lastError = name + ": " + log;
            TallaVoMod.LOGGER.error("[SDF] compile error ({}): {}", name, log);
            return 0;
        }
        TallaVoMod.LOGGER.info("[SDF] {} compiled OK", name);
        return shader;
    }

    /**
     * Reads a text resource from the "tallavo" namespace as UTF-8; any exception, including an
     * absent resource, yields null, which init reports as missing.
     */
    private static String read(String path) {
        try {
            net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
            net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655("tallavo", path);
            java.util.Optional<net.minecraft.class_3298> res = client.method_1478().method_14486(id);
            net.minecraft.class_3298 resource = res.orElseThrow(() -> new IllegalStateException("missing " + id));
            try (java.io.InputStream in = resource.method_14482()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            TallaVoMod.LOGGER.error("[SDF] shader resource missing: {}", path);
            return null;
        }
    }

    /**
     * When space runs short, allocates the larger of double the capacity or the request and copies
     * the written floats; the new buffer's position ends after the copy, so writing resumes in
     * place, e.g. 65536 grows to 131072.
     */
    private static void ensureCapacity(int floats) {
        if (batch.remaining() >= floats) {
            return;
        }
        int newCap = Math.max(batch.capacity() * 2, floats);
        FloatBuffer bigger = BufferUtils.createFloatBuffer(newCap);
        batch.flip();
        bigger.put(batch);
        batch = bigger;
    }

    /**
     * Every put overload advances batchFloats by exactly the number of floats written, keeping it
     * equal to the buffer position.
     */
    private static void put(float v) {
        batch.put(v);
        batchFloats++;
    }

    private static void put(float a, float b) {
        batch.put(a).put(b);
        batchFloats += 2;
    }

    private static void put(float a, float b, float c) {
        batch.put(a).put(b).put(c);
        batchFloats += 3;
    }

    private static void put(float a, float b, float c, float d) {
        batch.put(a).put(b).put(c).put(d);
        batchFloats += 4;
    }
}
