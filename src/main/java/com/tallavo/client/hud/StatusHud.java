/*
 * Draws a pill-shaped island at the top centre of the HUD that animates between a 24-px collapsed
 * bar and a 236×112 panel, showing a track title, pet, equalizer, progress bar and transport
 * buttons, or a queued event label. init registers a control key that opens IslandControlScreen,
 * the HUD render callback, and a per-screen mouse hook. Each render reads config and media,
 * advances the size animation, and stores the pill bounds and button hitboxes in static fields.
 * click then tests those fields to toggle expansion or send media commands, so hit-testing always
 * follows the last drawn frame. pushEvent feeds a FIFO that render drains one label at a time.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.gui.IslandControlScreen;
import com.tallavo.client.input.KeyHandler;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtil;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;
import com.tallavo.media.MediaInfo;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_9779;

/**
 * Dynamic Island. Анимированный pill:
 * коллапс (24px) ⇄ раскрытие (236×112) через lerp, пет слева,
 * mini-equalizer / transport-кнопки справа. Событие на коллапсе вытесняет
 * контент трека (island-notification).
 */
public final class StatusHud {
    /**
     * Top edge of the pill in design pixels; render also stores it as lastPillY for hit-testing.
     */
    private static final int TOP = 7;
    private static final int COLLAPSED_H = 24;
    private static final int EXPANDED_W = 236;
    private static final int EXPANDED_H = 112;
    /**
     * How long render keeps a dequeued event label on the pill before pulling the next one from
     * QUEUE.
     */
    private static final long EVENT_MS = 2500L;
    /**
     * ARGB: a nearly opaque dark fill; drawFadedText builds its fade mask from the same RGB so the
     * fade blends into this background.
     */
    private static final int ISLAND_BG = 0xF50B0B0F;
    private static final int ISLAND_BORDER = 0x18FFFFFF;
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Starts at 24 + 108 = 132 so the first frames ease from a collapsed-looking width toward the
     * real target.
     */
    private static float curW = COLLAPSED_H + 108f;
    private static float curH = COLLAPSED_H;
    /**
     * Zero means no frame has been timed yet, and render then uses a fixed 16 ms step.
     */
    private static long lastNanos = 0L;
    /**
     * render clears this on every frame without an open screen, so a manual expansion lasts only
     * while a screen is shown.
     */
    private static boolean manuallyExpanded = false; // ручное раскрытие по клику

    /**
     * Pending event labels, capped at 8 by pushEvent and drained by render in insertion order.
     */
    private static final ArrayDeque<String> QUEUE = new ArrayDeque<>();
    private static String eventText = null;
    private static long eventUntil = 0L;

    // кэш значений → без аллокаций строк в кадре
    private static String clockStr = "00:00";
    private static long nextClockUpdate = 0L;
    /**
     * The -1 sentinels can never equal the clamped non-negative seconds, so the first expanded
     * frame always formats posText and durText.
     */
    private static long cachedPosSec = -1L;
    private static long cachedDurSec = -1L;
    private static String posText = "0:00";
    private static String durText = "0:00";

    // хитбоксы кнопок — обновляются при рендере, читаются в click()
    private static int lastPillX;
    private static int lastPillY;
    private static int lastPillW;
    private static int lastPillH;
    /**
     * Button hitboxes in design pixels; they are meaningful only while buttonsActive is true.
     */
    private static int bPrevX = -1;
    private static int bPlayX;
    private static int bNextX;
    private static int bY;
    private static int bSize;
    /**
     * Reset to false each render and set only by renderExpanded, so the buttons are clickable only
     * if the expanded layer was drawn in the last frame.
     */
    private static boolean buttonsActive;

    private static class_304 controlKey;
    private static PetWidget pet;

    private StatusHud() {}

    public static void setPetWidget(PetWidget widget) {
        pet = widget;
    }

    /**
     * @param text       краткая подпись
     * @param priority   приоритет события
     * @param durationMs мс показа
     */
    public static void pushEvent(String text, int priority, long durationMs) {
        if (text == null || text.equals(eventText) || QUEUE.contains(text)) {
            return; // не спамим повторяющимися событиями
        }
        // At the cap the oldest label is dropped: with 8 queued, a 9th push removes the first and
        // appends the new one, keeping size 8.
        if (QUEUE.size() >= 8) {
            QUEUE.pollFirst();
        }
        QUEUE.addLast(text);
    }

    public static void init() {
        // Registers the control key under KeyHandler.CATEGORY; the binding object is kept so the
        // tick handler can poll it and pass it to IslandControlScreen.
        controlKey = KeyBindingHelper.registerKeyBinding(new class_304("key.tallavo.island_cursor",
                class_3675.class_307.field_1668, 346, KeyHandler.CATEGORY));
        HudRenderCallback.EVENT.register(StatusHud::render);
        // по клавише открываем экран со свободным курсором для управления островом
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Opens the control screen only while field_1724 is set and field_1755 is null, so it
            // never replaces a screen that is already open.
            if (client.field_1724 != null && client.field_1755 == null && controlKey.method_1434()) {
                client.method_1507(new IslandControlScreen(controlKey));
            }
        });
        // клики по острову в любом экране перехватываются до самого экрана
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> ScreenMouseEvents.allowMouseClick(screen)
                .register((s, event) -> !click(event.comp_4798(), event.comp_4799(), event.method_74245())));
    }

    private static void render(class_332 ctx, class_9779 deltaTracker) {
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        // These skip conditions match the first check in click, so the island is not hit-tested
        // while it is not drawn.
        if (cfg == null || cfg.screenshotMode || client.field_1690.field_1842) return;
        if (client.field_1724 == null || (!cfg.mediaHud && !cfg.statsHud)) return;
        // Одноразовое сообщение, если конфиг восстановлен из резервной копии.
        if (ConfigManager.consumeRestoredFromBackupNotice()) {
            NotificationCenter.show("Конфиг восстановлен из резервной копии");
        }

        long nowMs = System.currentTimeMillis();
        long nowNs = System.nanoTime();
        // Frame time in seconds, capped at 0.1 so a long stall (say 2 s) moves the animation like
        // one 100 ms step instead of jumping.
        float dt = lastNanos == 0L ? 0.016f : Math.min(0.1f, (nowNs - lastNanos) / 1_000_000_000f);
        lastNanos = nowNs;

        // время обновляется раз в секунду, а не каждый кадр
        if (nowMs >= nextClockUpdate) {
            nextClockUpdate = nowMs + 1000L;
            clockStr = LocalTime.now().format(TIME_FMT);
        }

        // info stays null when the media HUD is off or there is no media source, and every later
        // use is gated by hasTrack.
        MediaInfo info = (cfg.mediaHud && TallaVoMod.media() != null) ? TallaVoMod.media().current() : null;
        boolean hasTrack = info != null && info.hasTrack();

        // событийная очередь: текущее событие показывается подписью на пилле
        if (eventText != null && nowMs >= eventUntil) eventText = null;
        if (eventText == null && !QUEUE.isEmpty()) {
            eventText = QUEUE.pollFirst();
            eventUntil = nowMs + EVENT_MS;
        }

        boolean cursorFree = client.field_1755 != null;
        // With no screen open the cursor is captured, so a manual expansion could not be collapsed
        // by clicking and is dropped.
        if (!cursorFree) manuallyExpanded = false;

        // всё, что ниже, рисуется в дизайн-пикселях (сглаженный текст/размер)
        float ui = Theme.ui();
        // Screen width and mouse position are divided by ui so the layout and the hitboxes share
        // design-pixel units; the mouse is first divided by the window's method_4495 value.
        float screenW = ctx.method_51421() / ui;
        int mx = (int) (client.field_1729.method_1603() / client.method_22683().method_4495() / ui);
        int my = (int) (client.field_1729.method_1604() / client.method_22683().method_4495() / ui);

        // целевая геометрия: без трека коллапс по ширине подписи, раскрытие — по клику
        String idleLabel = eventText != null ? eventText : "TallaVo";
        // With a track and no event the collapsed width is fixed at 182; otherwise it is the label
        // width plus 38, clamped to 118..220, e.g. a 60-px label gives 118 and a 150-px label
        // gives 188.
        float collapsedW = hasTrack && eventText == null
                ? 182f
                : Math.max(118f, Math.min(220f, RenderUtils.textWidth(idleLabel, Fonts.Size.BODY) + 38f));
        boolean expandNow = manuallyExpanded;
        float tw = expandNow ? EXPANDED_W : collapsedW;
        float th = expandNow ? EXPANDED_H : COLLAPSED_H;

        // экспоненциальный lerp к цели
        float k = cfg.reducedAnimations ? 1f : 1f - (float) Math.exp(-dt * 15f);
        curW += (tw - curW) * k;
        curH += (th - curH) * k;
        // Snapping within 0.3 px lets the size settle exactly on the target instead of approaching
        // it forever.
        if (Math.abs(tw - curW) < 0.3f) curW = tw;
        if (Math.abs(th - curH) < 0.3f) curH = th;

        // e is the expansion fraction taken from the height (0 at 24, 1 at 112); ca reaches zero
        // near e ≈ 0.36 and ea rises from e = 0.35 to full at 0.85, e.g. at e = 0.5, ca = 0 and ea
        // ≈ 76.
        float e = Math.max(0f, Math.min(1f, (curH - COLLAPSED_H) / (EXPANDED_H - COLLAPSED_H)));
        int ca = (int) (255 * Math.max(0f, 1f - e * 2.8f));              // коллапс уходит к ~35%
        int ea = (int) (255 * Math.max(0f, Math.min(1f, (e - 0.35f) * 2f))); // раскрытие всплывает

        int w = Math.round(curW);
        int h = Math.round(curH);
        int x = Math.round((screenW - curW) / 2f);
        // h / 2 makes the collapsed ends fully round; once expansion is requested the radius is
        // fixed at 20 while the height animates.
        int radius = expandNow ? 20 : h / 2;

        // Stored for click so it tests the same rectangle that was just drawn, including
        // mid-animation sizes.
        lastPillX = x;
        lastPillY = TOP;
        lastPillW = w;
        lastPillH = h;

        Theme.beginUi(ctx);
        try {
            // боковые часы и иконка — гаснут при раскрытии
            if (ca > 10) {
                int sideColor = RenderUtils.withAlpha(0xFFF2F2F7, ca);
                RenderUtils.textRight(ctx, clockStr, x - 8, TOP + 7, sideColor, Fonts.Size.BODY);
                drawAirplaneIcon(ctx, x + w + 8, TOP + 6, sideColor);
            }

            RenderUtils.flatCard(ctx, x, TOP, w, h, radius, ISLAND_BG, ISLAND_BORDER);
            // Cleared before drawing so a frame without the expanded layer leaves the transport
            // buttons unclickable.
            buttonsActive = false;
            boolean musicPlaying = hasTrack && info.playing();

            // The thresholds leave a gap: the collapsed content draws only below e ≈ 0.346 and the
            // expanded content only above e ≈ 0.366, so the two layers never overlap.
            if (ca > 8) {
                renderCollapsed(ctx, x, TOP, w, h, hasTrack, info, cursorFree, mx, my,
                        musicPlaying, idleLabel, ca, nowMs);
            }
            if (ea > 8) {
                renderExpanded(ctx, info, hasTrack, x, TOP, w, h, ea, cursorFree, mx, my, nowMs);
            }
        } finally {
            Theme.endUi(ctx);
        }
    }

    // Коллапсированное состояние: при треке — обложка-пет, название с затуханием,
    // equalizer; события/ожидание — маленький пет + текст с обрезкой.
    private static void renderCollapsed(class_332 ctx, int x, int y, int w, int h, boolean hasTrack,
                                        MediaInfo info, boolean cursorFree, int mx, int my,
                                        boolean musicPlaying, String idleLabel, int alpha, long nowMs) {
        int textColor = RenderUtils.withAlpha(0xFFF2F2F7, alpha);
        // A pending event label takes over the collapsed pill even while a track is playing.
        if (hasTrack && eventText == null) {
            // обложка-заглушка + пет поверх
            RenderUtils.fillRoundRect(ctx, x + 5, y + 3, 18, 18, 5, RenderUtils.withAlpha(0xFF1E1F29, alpha));
            IslandPet.render(ctx, x + 14, y + h / 2, 14, cursorFree, mx, my, musicPlaying, false, alpha);
            int textX = x + 28;
            int eqX = x + w - 22;
            // For the 182-px track pill, textX = x + 28 and eqX = x + 160, so the title gets 126
            // px; the floor of 20 guards very narrow widths during animation.
            int maxTextW = Math.max(20, eqX - textX - 6);
            drawFadedText(ctx, info.title(), textX, y + 7, maxTextW, textColor, Fonts.Size.BODY, alpha);
            drawEqualizer(ctx, eqX, y + 8, musicPlaying, nowMs, alpha);
        } else {
            IslandPet.render(ctx, x + 14, y + h / 2, 15, cursorFree, mx, my, false, eventText != null, alpha);
            RenderUtils.textClip(ctx, idleLabel, x + 27, y + 7, w - 35, textColor, Fonts.Size.BODY);
        }
    }

    private static void renderExpanded(class_332 ctx, MediaInfo info, boolean hasTrack,
                                       int x, int y, int w, int h, int alpha,
                                       boolean cursorFree, int mx, int my, long nowMs) {
        int white = RenderUtils.withAlpha(0xFFF2F2F7, alpha);
        int muted = RenderUtils.withAlpha(0xFF8E909E, alpha);
        boolean playing = hasTrack && info.playing();

        // обложка-заглушка (тёмный скруглённый квадрат) со сценой пета — без IO в рендере
        int covX = x + 14;
        int covY = y + 14;
        int covS = 38;
        RenderUtils.fillRoundRect(ctx, covX, covY, covS, covS, 8, RenderUtils.withAlpha(0xFF1A1C26, alpha));
        IslandPet.render(ctx, covX + covS / 2, covY + covS / 2 + 1, 24, cursorFree, mx, my, playing, false, alpha);

        // название с затуханием + артист; equalizer справа
        String title = hasTrack ? info.title() : "Нет воспроизведения";
        // A null or blank artist falls back to the fixed caption, as does the no-track state.
        String artist = hasTrack && info.artist() != null && !info.artist().isBlank() ? info.artist() : "TallaVo Media";
        int textX = covX + covS + 10;
        int eqX = x + w - 28;
        drawFadedText(ctx, title, textX, covY + 5, Math.max(30, eqX - textX - 6), white, Fonts.Size.BODY, alpha);
        RenderUtils.textClip(ctx, artist, textX, covY + 19, Math.max(30, w - 74), muted, Fonts.Size.DESC);
        drawEqualizer(ctx, eqX, covY + 7, playing, nowMs, alpha);

        // прогресс-бар с временем по краям
        long pos = hasTrack ? Math.max(0L, info.positionMs() / 1000L) : 0L;
        long dur = hasTrack ? Math.max(0L, info.durationMs() / 1000L) : 0L;
        // The strings are rebuilt only when the whole-second values change, not on every frame.
        if (pos != cachedPosSec || dur != cachedDurSec) {
            cachedPosSec = pos;
            cachedDurSec = dur;
            // Minutes and zero-padded seconds: 75 s gives "1:15" and 65 s gives "1:05".
            posText = (pos / 60L) + ":" + (pos % 60L < 10L ? "0" : "") + (pos % 60L);
            durText = (dur / 60L) + ":" + (dur % 60L < 10L ? "0" : "") + (dur % 60L);
        }
        int barY = y + 63;
        RenderUtils.text(ctx, posText, x + 14, barY - 3, muted, Fonts.Size.SMALL);
        RenderUtils.textRight(ctx, durText, x + w - 14, barY - 3, muted, Fonts.Size.SMALL);
        int barX = x + 38;
        int barW = w - 76;
        // Uses the millisecond ratio clamped to 0..1; with no known duration the bar shows a fixed
        // 12% fill.
        float progress = dur > 0L ? Math.max(0f, Math.min(1f, info.positionMs() / (float) info.durationMs())) : 0.12f;
        int trackBg = RenderUtils.withAlpha(0xFF484A54, alpha);
        int trackFill = RenderUtils.withAlpha(0xFFD4D6E0, alpha);
        RenderUtils.fillRoundRect(ctx, barX, barY, barW, 4, 2, trackBg);
        // The minimum of 4 px keeps the knob on the bar at zero progress; with w = 236 the bar is
        // 160 px, so 50% fills 80 px.
        int fillW = Math.max(4, Math.round(barW * progress));
        RenderUtils.fillRoundRect(ctx, barX, barY, fillW, 4, 2, trackFill);
        RenderUtils.iconCircle(ctx, barX + fillW - 3, barY - 1, 6, RenderUtils.withAlpha(0xFFFFFFFF, alpha));

        // transport — внизу по центру
        int btnSize = 24;
        // With the full height of 112 the buttons sit 80 px below the top, and prev/next are
        // centred 38 px either side of play.
        int by = y + h - 32;
        int playX = x + w / 2 - btnSize / 2;
        int prevX = playX - 38;
        int nextX = playX + 38;
        // Hitboxes follow the current animated width, so click matches what this frame drew.
        bPrevX = prevX; bPlayX = playX; bNextX = nextX; bY = by; bSize = btnSize;
        buttonsActive = true;
        drawTransportBtn(ctx, -1, prevX, by, btnSize, mx, my, alpha);
        // kind 0 is drawn while playing and kind 1 otherwise; -1 and 2 are the buttons either
        // side.
        drawTransportBtn(ctx, playing ? 0 : 1, playX, by, btnSize, mx, my, alpha);
        drawTransportBtn(ctx, 2, nextX, by, btnSize, mx, my, alpha);
    }

    private static void drawFadedText(class_332 ctx, String text, int x, int y, int maxW, int color,
                                      Fonts.Size size, int alpha) {
        float ui = Theme.ui();
        // ножницы в ПИКСЕЛЯХ, поэтому задаются вне ui-масштаба
        Theme.endUi(ctx);
        RenderUtil.pushScissor(ctx,
                Math.round(x * ui), Math.round((y - 2) * ui),
                Math.round((x + maxW) * ui), Math.round((y + 14) * ui));
        Theme.beginUi(ctx);
        RenderUtils.text(ctx, text, x, y, color, size);
        // The mask is applied only when the text would come within 8 px of the clip edge.
        if (RenderUtils.textWidth(text, size) > maxW - 8) {
            // fade-маска справа — мягкое «затухание» вместо обрезки
            RenderUtils.flush(ctx);
            for (int i = 0; i < 14; i++) {
                // Fourteen 1-px strips over the last 14 px of the clip ramp from alpha/14 up to
                // full alpha, hiding the text gradually toward the edge.
                int a = Math.round(alpha * (i + 1) / 14f);
                int fadeCol = (a << 24) | 0x0B0B0F;
                ctx.method_25294(x + maxW - 14 + i, y - 1, x + maxW - 13 + i, y + 12, fadeCol);
            }
        }
        // ui is ended before the pop to match the pixel-space push, then restored for the caller,
        // which expects to still be inside the ui scale.
        Theme.endUi(ctx);
        RenderUtil.popScissor(ctx);
        Theme.beginUi(ctx);
    }

    // пульсирующие 4 бара: высота от синуса, играет только при воспроизведении
    private static void drawEqualizer(class_332 ctx, int x, int y, boolean playing, long nowMs, int alpha) {
        int col = RenderUtils.withAlpha(0xFF9E9FA8, alpha);
        for (int i = 0; i < 4; i++) {
            // Bars range from 3 to 8 px; |sin| repeats every π·160 ≈ 503 ms and each bar is offset
            // by 1.1 rad, so they move out of step.
            int bh = playing
                    ? 3 + Math.round((float) Math.abs(Math.sin(nowMs / 160.0 + i * 1.1)) * 5f)
                    : 3;
            // Centres each bar vertically inside an 8-px band; bars are 2 px wide on a 4-px pitch.
            int by = y + (8 - bh) / 2;
            RenderUtils.fillRoundRect(ctx, x + i * 4, by, 2, bh, 1, col);
        }
    }

    private static void drawAirplaneIcon(class_332 ctx, int x, int y, int color) {
        RenderUtils.fillRoundRect(ctx, x, y + 4, 10, 2, 1, color);
        RenderUtils.fillRoundRect(ctx, x + 4, y + 1, 2, 8, 1, color);
        RenderUtils.fillRoundRect(ctx, x + 3, y + 2, 2, 6, 1, color);
        RenderUtils.fillRoundRect(ctx, x, y + 2, 2, 6, 1, color);
    }

    private static void drawTransportBtn(class_332 ctx, int kind, int x, int y, int size, int mx, int my, int alpha) {
        // The inclusive bounds match the button test in click, so the hover ring and the clickable
        // area agree.
        boolean hover = mx >= x && mx <= x + size && my >= y && my <= y + size;
        // The hover ring's alpha of 34 is scaled by the layer alpha so it fades with the expanded
        // content.
        if (hover) RenderUtils.iconCircle(ctx, x, y, size, RenderUtils.withAlpha(0xFFFFFF, Math.round(34 * (alpha / 255f))));
        int fg = RenderUtils.withAlpha(0xFFFFFFFF, alpha);
        int cx = x + size / 2;
        int cy = y + size / 2;
        if (kind == 0) {
            RenderUtils.fillRoundRect(ctx, cx - 5, cy - 6, 3, 12, 1, fg);
            RenderUtils.fillRoundRect(ctx, cx + 2, cy - 6, 3, 12, 1, fg);
        } else if (kind == 1) {
            RenderUtils.fillRoundRect(ctx, cx - 4, cy - 6, 3, 12, 1, fg);
            RenderUtils.fillRoundRect(ctx, cx - 1, cy - 4, 3, 8, 1, fg);
            RenderUtils.fillRoundRect(ctx, cx + 2, cy - 2, 3, 4, 1, fg);
            RenderUtils.fillRoundRect(ctx, cx + 5, cy - 1, 2, 2, 1, fg);
        } else if (kind == -1) {
            RenderUtils.fillRoundRect(ctx, cx - 6, cy - 1, 2, 2, 0, fg);
            RenderUtils.fillRoundRect(ctx, cx - 4, cy - 3, 2, 6, 1, fg);
            RenderUtils.fillRoundRect(ctx, cx - 2, cy - 4, 2, 8, 1, fg);
            RenderUtils.fillRoundRect(ctx, cx, cy - 1, 2, 2, 0, fg);
            RenderUtils.fillRoundRect(ctx, cx + 2, cy - 3, 2, 6, 1, fg);
            RenderUtils.fillRoundRect(ctx, cx + 4, cy - 4, 2, 8, 1, fg);
        } else {
            RenderUtils.fillRoundRect(ctx, cx - 6, cy - 4, 2, 8, 1, fg);
            RenderUtils.fillRoundRect(ctx, cx - 4, cy - 3, 2, 6, 1, fg);
            RenderUtils.fillRoundRect(ctx, cx - 2, cy - 1, 2, 2, 0, fg);
            RenderUtils.fillRoundRect(ctx, cx, cy - 4, 2, 8, 1, fg);
            RenderUtils.fillRoundRect(ctx, cx + 2, cy - 3, 2, 6, 1, fg);
            RenderUtils.fillRoundRect(ctx, cx + 4, cy - 1, 2, 2, 0, fg);
        }
    }

    /** Возвращает true если клик обработан. Координаты GUI переводятся в дизайн-пиксели. */
    public static boolean click(double guiX, double guiY, int button) {
        TetraConfig cfg = TallaVoMod.config();
        class_310 client = class_310.method_1551();
        // While render() skips the island, the hitboxes of its last drawn frame are stale, so the
        // click goes on to the screen.
        if (cfg == null || cfg.screenshotMode || client.field_1690.field_1842
                || client.field_1724 == null || (!cfg.mediaHud && !cfg.statsHud)) return false;
        // Converts to the design-pixel space that render used for the stored hitboxes.
        int mx = Theme.toDesignXi(guiX);
        int my = Theme.toDesignYi(guiY);
        // клик по пету обрабатывается первым — тогда остров не раскрываем и кнопки не нажимаем
        if (IslandPet.handleClick(mx, my, button)) return true;
        // Buttons react only to button 0, only after an expanded frame was drawn, and only while
        // isExpanded holds.
        if (button == 0 && buttonsActive && isExpanded() && TallaVoMod.media() != null
                && my >= bY && my <= bY + bSize) {
            if (mx >= bPrevX && mx <= bPrevX + bSize) { TallaVoMod.media().previous(); return true; }
            if (mx >= bPlayX && mx <= bPlayX + bSize) { TallaVoMod.media().playPause(); return true; }
            if (mx >= bNextX && mx <= bNextX + bSize) { TallaVoMod.media().next(); return true; }
        }
        // Any other left click inside the pill toggles expansion, so clicking an expanded pill
        // away from the buttons collapses it.
        if (button == 0 && mx >= lastPillX && mx <= lastPillX + lastPillW
                && my >= lastPillY && my <= lastPillY + lastPillH) {
            manuallyExpanded = !manuallyExpanded;
            return true;
        }
        // Returning false lets the screen's own handling proceed.
        return false;
    }

    /** Раскрыт ли остров сейчас. */
    public static boolean isExpanded() {
        // The height test keeps the buttons inactive until the pill has grown more than 10 px past
        // the collapsed height, and collapsing clears manuallyExpanded at once.
        return manuallyExpanded && curH > COLLAPSED_H + 10f;
    }

    /**
     * Immutable pairing of an event label with its priority and end time.
     */
    public record IslandEvent(String text, int priority, long until) {
    }
}
