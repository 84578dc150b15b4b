package com.tallavo.client.overlay;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.tallavo.TallaVoMod;
import com.tallavo.client.gui.GraffitiWheelScreen;
import com.tallavo.client.input.KeyHandler;
import com.tallavo.client.net.SyncClient;
import com.tallavo.client.render.WorldRender3D;
import com.tallavo.config.TetraConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Граффити-спрей: текстурированная декаль на грани блока, на которую смотрит игрок.
 *
 * Логика размещения:
 *   • короткое нажатие клавиши «Спрей» ставит граффити текущего стиля;
 *   • удержание {@link #HOLD_WHEEL_MS} мс и дольше открывает радиальное меню выбора стиля
 *     ({@link GraffitiWheelScreen}).
 *  • Локальные декали живут {@link #LIFE_MS} мс, одновременно хранится не больше {@link #MAX_DECALS}.
 *
 * В мультиплеерной комнате граффити отправляется на сервер синхронизации, иначе остаётся локальным.
 */
public final class GraffitiRenderer {

    /** Время жизни локальной декали, мс. */
    private static final long LIFE_MS = 90_000L;

    /** Время удержания клавиши с момента нажатия, после которого вместо размещения открывается меню. */
    private static final long HOLD_WHEEL_MS = 170L;

    /** Максимальное число одновременно хранимых локальных декалей. */
    private static final int MAX_DECALS = 24;

    // ----- Стили -----

    public record Style(String id, String title, class_2960 texture) {}

    /**
     * Every texture lives in the "tallavo" namespace; findStyle falls back to the first entry,
     * so the list must never be empty and its first style is the default.
     */
    private static final List<Style> STYLES = List.of(
            new Style("tetra_cat",   "Кот Tetra",  class_2960.method_60655("tallavo", "textures/graffiti/tetra_cat.png")),
            new Style("crown",       "Корона",     class_2960.method_60655("tallavo", "textures/graffiti/crown.png")),
            new Style("skull",       "Череп",      class_2960.method_60655("tallavo", "textures/graffiti/skull.png")),
            new Style("gg",          "GG!",        class_2960.method_60655("tallavo", "textures/graffiti/gg.png")),
            new Style("lightning",   "Молния",     class_2960.method_60655("tallavo", "textures/graffiti/lightning.png")),
            new Style("heart",       "Сердце",     class_2960.method_60655("tallavo", "textures/graffiti/heart.png"))
    );

    public static List<Style> styles() { return STYLES; }

    /** Стиль по id; при неизвестном или null id возвращает первый стиль. */
    public static Style findStyle(String id) {
        // Matching is exact and case-sensitive; an id received from the server that no longer
        // exists is drawn with the first style rather than being dropped.
        if (id != null) for (Style s : STYLES) if (s.id().equals(id)) return s;
        return STYLES.get(0);
    }

    // ----- Декаль -----

    /** Локальная декаль: плоский квад на грани блока. */
    private static final class Decal {
        final double cx, cy, cz;          // мировой центр
        final float rx, ry, rz;           // правая ось квада
        final float ux, uy, uz;           // верхняя ось квада
        final float halfSize;             // половина размера в блоках
        final class_2960 texture;
        final int color;                  // RGB-тинт
        final long born;

        Decal(double cx, double cy, double cz, float rx, float ry, float rz,
              float ux, float uy, float uz, float halfSize,
              class_2960 texture, int color, long born) {
            this.cx = cx; this.cy = cy; this.cz = cz;
            this.rx = rx; this.ry = ry; this.rz = rz;
            this.ux = ux; this.uy = uy; this.uz = uz;
            this.halfSize = halfSize;
            this.texture = texture;
            this.color = color;
            this.born = born;
        }
    }

    /**
     * Touched only from the client tick and render callbacks; insertion order is age order, which
     * lets the oldest decal be removed from index 0.
     */
    private static final List<Decal> DECALS = new ArrayList<>();

    // ----- Клавиша -----

    private static class_304 sprayKey;
    /** Состояние нажатия в прошлом тике, чтобы детектировать press/release. */
    private static boolean wasHeld;
    /** true, если в текущем удержании уже открыто колесо. */
    private static boolean wheelOpened;
    /** Время ({@link System#currentTimeMillis}), когда клавиша была нажата в текущем удержании. */
    private static long pressStartMs;

    private GraffitiRenderer() {}

    /** Удаляет все локальные декали и отправляет на сервер запрос очистки спреев. */
    public static void clearAll() {
        DECALS.clear();
        SyncClient.sendSprayClear();
    }

    public static class_304 sprayKey() { return sprayKey; }

    /**
     * true, если клавиша {@code kb} физически нажата. Опрашивает GLFW напрямую и учитывает привязки
     * к кнопкам мыши.
     */
    public static boolean isKeyHeld(class_310 client, class_304 kb) {
        // Returns false for an unbound key, a missing client or no window yet, so callers treat
        // every one of these cases as "released".
        if (kb == null || kb.method_1415() || client == null || client.method_22683() == null) return false;
        class_3675.class_306 bound = class_3675.method_15981(kb.method_1428()); // getBoundKeyOf()
        int code = bound.method_1444();                                 // getCode()
        // An unknown key code is negative; passing it to GLFW would be an invalid query.
        if (code < 0) return false;
        // Mouse-button bindings must go through glfwGetMouseButton, since the keyboard query does
        // not report mouse buttons.
        if (bound.method_1442() == class_3675.class_307.field_1672)      // getCategory() == MOUSE
            return GLFW.glfwGetMouseButton(client.method_22683().method_4490(), code) == GLFW.GLFW_PRESS;
        return class_3675.method_15987(client.method_22683(), code);     // isKeyPressed()
    }

    // ----- Инициализация -----

    public static void init() {
        sprayKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.tallavo.graffiti", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Y, KeyHandler.CATEGORY));

        // Тик-хендлер реализует поведение press / hold / release кнопки.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Сбрасываем накопленные нажатия, состояние читается через isKeyHeld().
            while (sprayKey.method_1436()) { }

            TetraConfig cfg = TallaVoMod.config();
            // Resetting both flags here keeps a hold that began before graffiti was disabled or
            // the world was left from firing a placement once things resume.
            if (cfg == null || !cfg.graffiti || client.field_1724 == null || client.field_1687 == null) {
                wasHeld = false;
                wheelOpened = false;
                return;
            }
            // Пока открыто колесо, отпускание клавиши обрабатывает оно само.
            if (client.field_1755 instanceof GraffitiWheelScreen) return;

            // При любом другом открытом экране клавиша считается отпущенной.
            boolean held = client.field_1755 == null && isKeyHeld(client, sprayKey);
            long now = System.currentTimeMillis();

            // The press edge also clears wheelOpened, so every new hold starts from a clean state.
            if (held && !wasHeld) {
                // Клавиша нажата: стартуем таймер удержания.
                pressStartMs = now;
                wheelOpened = false;
            } else if (held && !wheelOpened && (now - pressStartMs) >= HOLD_WHEEL_MS) {
                // Клавиша удерживается HOLD_WHEEL_MS — открываем радиальное меню.
                wheelOpened = true;
                // Once the wheel screen is open, the early return above skips this handler, so the
                // release is never seen here and no decal is placed.
                client.method_1507(new GraffitiWheelScreen(sprayKey));
            } else if (!held && wasHeld && !wheelOpened) {
                // Клавиша отпущена до открытия колеса — это короткое нажатие, ставим граффити.
                tryPlace(client);
            }
            // Assigned on every branch, so a release also ends the hold; the next press restarts
            // the timer.
            wasHeld = held;
        });

        // Рендер
        WorldRenderEvents.END_MAIN.register(GraffitiRenderer::render);
    }

    /** Place the current style's decal onto the block face the player is aiming at. */
    public static void tryPlace(class_310 client) {
        TetraConfig cfg = TallaVoMod.config();
        // Repeats the tick guards because tryPlace is public and may be called from outside the
        // tick handler.
        if (cfg == null || !cfg.graffiti || client.field_1724 == null || client.field_1687 == null) return;
        if (client.field_1755 != null) return; // no placing while a screen is open (e.g. wheel)
        class_239 hit = client.field_1765; // crosshairTarget
        // Entity and miss targets are ignored; only a block face has a side and a hit position to
        // anchor on.
        if (!(hit instanceof class_3965 bhr) || hit.method_17783() != class_239.class_240.field_1332) { // BLOCK
            return;
        }
        // Центр декали чуть смещён от грани наружу, чтобы не мерцать с блоком.
        class_2350 sideN = bhr.method_17780(); // getSide()
        class_243 hitP = bhr.method_17784(); // getPos()
        // A 0.006-block push along the face normal keeps the quad in front of the block surface
        // and avoids depth fighting.
        double hx = hitP.field_1352 + sideN.method_10148() * 0.006; // getOffsetX()
        double hy = hitP.field_1351 + sideN.method_10164() * 0.006; // getOffsetY()
        double hz = hitP.field_1350 + sideN.method_10165() * 0.006; // getOffsetZ()

        float hrx, hry, hrz, hux, huy, huz;
        if (sideN == class_2350.field_11036 || sideN == class_2350.field_11033) { // UP || DOWN
            // На полу/потолке декаль ориентируется по взгляду игрока.
            double ya = Math.toRadians(client.field_1724.method_36454()); // getYaw()
            // This is the horizontal look direction from yaw: yaw 0 gives (0, 1), yaw 90 gives
            // (-1, 0). The "up" axis follows the gaze so the picture reads upright from where the
            // player stands.
            float fxp = (float) -Math.sin(ya), fzp = (float) Math.cos(ya);
            hrx = -fzp; hry = 0; hrz = fxp;
            // On a ceiling the face is seen from below, so the right axis is flipped to keep the
            // image from appearing mirrored.
            if (sideN == class_2350.field_11033) { hrx = -hrx; hrz = -hrz; }
            hux = fxp; huy = 0; huz = fzp;
        } else {
            // Wall decals always stand upright in world Y; the right axis is picked per face so
            // the texture reads left-to-right when facing the wall.
            hux = 0; huy = 1; huz = 0;
            switch (sideN) {
                case field_11043 -> { hrx = -1; hry = 0; hrz = 0; }
                case field_11035 -> { hrx = 1; hry = 0; hrz = 0; }
                case field_11039 -> { hrx = 0; hry = 0; hrz = 1; }
                case field_11034 -> { hrx = 0; hry = 0; hrz = -1; }
                default -> { hrx = 1; hry = 0; hrz = 0; }
            }
        }

        Style style = findStyle(cfg.graffitiStyle);
        // Size is clamped to 50..200 percent, then scaled: 100 gives a half-size of 0.48 blocks
        // (0.96 wide), 200 gives 0.96, and 30 is raised to 50, giving 0.24.
        float halfSize = Math.max(50, Math.min(200, cfg.graffitiSize)) / 100f * 0.48f;
        // В мультиплеерной комнате граффити уходит на сервер, иначе хранится локально.
        boolean mp = SyncClient.isConnected() && SyncClient.isMultiplayerRoom(client);
        // The sent color uses -1 for "no accent", while the local path uses 0xFFFFFFFF. These are
        // the same int, so both mean white.
        if (mp) {
            SyncClient.sendSprayPlace(hx, hy, hz, hrx, hry, hrz, hux, huy, huz, halfSize, style.id(),
                    cfg.graffitiUseAccent ? cfg.accentColor : -1);
        } else {
            // Only the local branch stores a decal here; in a room, the placer sees the decal only
            // after it comes back through the remote spray list.
            DECALS.add(new Decal(hx, hy, hz, hrx, hry, hrz, hux, huy, huz, halfSize,
                    style.texture(), cfg.graffitiUseAccent ? cfg.accentColor : 0xFFFFFFFF,
                    System.currentTimeMillis()));
            while (DECALS.size() > MAX_DECALS) DECALS.remove(0);
        }
    }

    // ----- Рендер -----

    private static void render(WorldRenderContext wrc) {
        List<SyncClient.RemoteSpray> remoteSprays = SyncClient.getRemoteSprays();
        // Checked before reading the config so the frame costs nothing when there is nothing to
        // draw.
        if (DECALS.isEmpty() && remoteSprays.isEmpty()) return;
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !cfg.graffiti) return;

        class_310 client = class_310.method_1551();
        class_243 cam = client.field_1773.method_19418().method_71156();
        long now = System.currentTimeMillis();

        class_4587 stack = wrc.matrices(); // matrixStack()
        stack.method_22903(); // push()
        // Vertices are built in absolute world coordinates, so the camera position is subtracted
        // once on the stack instead of per vertex.
        stack.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350); // translate(-cam)
        Matrix4f mat = stack.method_23760().method_23761(); // peek().getPositionMatrix()

        Iterator<Decal> it = DECALS.iterator();
        while (it.hasNext()) {
            Decal d = it.next();
            long age = now - d.born;
            // Expired decals are removed only while rendering, so they stay in the list while no
            // frame is drawn.
            if (age > LIFE_MS) { it.remove(); continue; }
            // Поп-ин: первые 160 мс декаль растёт от 0.55× до 1×.
            float scale = (age < 160) ? 0.55f + 0.45f * (age / 160f) : 1f;
            // Фейд на последних 2.5 с жизни.
            float alpha = (age > LIFE_MS - 2500) ? Math.max(0, (LIFE_MS - age) / 2500f) : 1f;
            // The extra 0.92 factor caps opacity slightly below full even at full life.
            drawDecalQuad(mat, d.cx, d.cy, d.cz, d.rx, d.ry, d.rz, d.ux, d.uy, d.uz,
                    d.halfSize * scale, d.texture, d.color, alpha * 0.92f);
        }

        // Спреи с сервера: тот же поп-ин и фейд, возраст считается от receivedAtMs, срок жизни — ttlMs.
        for (SyncClient.RemoteSpray rs : remoteSprays) {
            long age = now - rs.receivedAtMs();
            // Age uses this client's receive time rather than the placer's clock, so lifetimes are
            // not affected by clock skew between clients.
            long remain = rs.ttlMs() - age;
            if (remain <= 0) continue;
            float scale = (age < 160) ? 0.55f + 0.45f * (age / 160f) : 1f;
            // Same 2.5-second fade as local decals, but measured against ttlMs; for example, with
            // 1000 ms remaining, alpha is 0.4.
            float alpha = (remain < 2500) ? Math.max(0, remain / 2500f) : 1f;
            Style s = findStyle(rs.style());
            drawDecalQuad(mat, rs.cx(), rs.cy(), rs.cz(), rs.rx(), rs.ry(), rs.rz(),
                    rs.ux(), rs.uy(), rs.uz(), rs.halfSize() * scale, s.texture(), rs.color(), alpha * 0.92f);
        }

        stack.method_22909(); // pop()
    }

    /**
     * Рисует текстурированный квад с центром {@code (cx,cy,cz)} и половинным размером {@code s};
     * {@code rx,ry,rz} — правая ось, {@code ux,uy,uz} — верхняя ось.
     */
    private static void drawDecalQuad(Matrix4f mat, double cx, double cy, double cz,
            float rx, float ry, float rz, float ux, float uy, float uz,
            float s, class_2960 texture, int color, float alpha) {
        // Skips almost invisible quads, so the last faded frames issue no draw call.
        if (alpha <= 0.01f) return;
        // The alpha byte of color is ignored; transparency comes only from the alpha parameter.
        float r = ((color >>> 16) & 0xFF) / 255f;
        float g = ((color >>> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        // Corners run counter-clockwise starting bottom-left (-right, -up), matching the UVs
        // below, where v = 1 is the bottom of the texture.
        float px0 = (float) cx - rx*s - ux*s, py0 = (float) cy - ry*s - uy*s, pz0 = (float) cz - rz*s - uz*s;
        float px1 = (float) cx + rx*s - ux*s, py1 = (float) cy + ry*s - uy*s, pz1 = (float) cz + rz*s - uz*s;
        float px2 = (float) cx + rx*s + ux*s, py2 = (float) cy + ry*s + uy*s, pz2 = (float) cz + rz*s + uz*s;
        float px3 = (float) cx - rx*s + ux*s, py3 = (float) cy - ry*s + uy*s, pz3 = (float) cz - rz*s + uz*s;

        class_287 buf = class_289.method_1348().method_60827(
                VertexFormat.class_5596.field_27382, class_290.field_1575); // method_60827() = begin
        buf.method_22918(mat, px0, py0, pz0).method_22913(0, 1).method_22915(r, g, b, alpha); // vertex, texture, color
        buf.method_22918(mat, px1, py1, pz1).method_22913(1, 1).method_22915(r, g, b, alpha);
        buf.method_22918(mat, px2, py2, pz2).method_22913(1, 0).method_22915(r, g, b, alpha);
        buf.method_22918(mat, px3, py3, pz3).method_22913(0, 0).method_22915(r, g, b, alpha);
        WorldRender3D.draw(WorldRender3D.texturedQuadsTranslucent(texture), buf);
    }
}
