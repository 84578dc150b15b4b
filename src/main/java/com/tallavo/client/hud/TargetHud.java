/*
 * Draws a draggable HUD card for one living entity, showing its name, an animated health bar with
 * a fading "ghost" segment, a stat line and a hit combo pill. init registers render as a
 * HudRenderCallback, and render wraps renderInner between Theme.beginUi and Theme.endUi. Each
 * frame, renderInner picks a target through the private currentTarget and eases shared static
 * animation values toward it. onAttack and onHit are outside hooks: they record the last attacked
 * entity for 4.5 s and count hits. The public accessors read those same static fields, so only one
 * card state exists.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.overlay.VisualEffectsRenderer;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.HudDrag;
import com.tallavo.client.render.RenderUtil;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_408;
import net.minecraft.class_490;
import net.minecraft.class_742;
import net.minecraft.class_9779;

public final class TargetHud {
    /**
     * TOP is the default Y when no manual position is saved. H is the card height, used for
     * drawing, screen clamping and the drag hit area.
     */
    private static final int TOP = 76;
    private static final int H = 54;

    /**
     * showT is a 0..1 fade factor, eased toward 1 while a target exists and toward 0 otherwise. It
     * scales alpha and the slide-in offset, and once it falls below 0.01 lastTarget is dropped.
     */
    private static float showT;
    /**
     * shownHp and shownMax trail the real values. ghostHp trails shownHp more slowly. The defaults
     * of 20 matter only until the first target switch overwrites them.
     */
    private static float shownHp = 20f;
    private static float ghostHp = 20f;
    private static float shownMax = 20f;
    private static class_1309 lastTarget;
    /**
     * These cached strings are refreshed on a target switch or once nextTextUpdate passes (125
     * ms), not on every frame.
     */
    private static String lastName = "", lastHp = "", lastMeta = "";
    private static class_2960 lastSkin;
    private static long nextTextUpdate;
    /**
     * combo counts onHit calls. It is reset lazily in currentCombo after 2.5 s without a hit.
     */
    private static int combo;
    private static long lastHitMs;
    private static class_1309 attackedTarget;
    private static long attackedUntil;

    private TargetHud() {}

    /**
     * Rejects null, entities failing method_5805(), the client's own field_1724, entities with
     * method_5767() true, and those for which method_5756 against the local player is true. When
     * field_1724 is null, only the last check is skipped.
     */
    public static boolean isVisibleTarget(class_310 client, class_1309 entity) {
        if (entity == null || !entity.method_5805() || entity == client.field_1724) return false;
        if (entity.method_5767()) return false;
        if (client.field_1724 != null && entity.method_5756(client.field_1724)) return false;
        return true;
    }

    public static void onAttack(class_1297 entity) {
        class_310 client = class_310.method_1551();
        // Only living entities that pass isVisibleTarget replace the remembered target; any other
        // call leaves the previous target and its deadline untouched.
        if (entity instanceof class_1309 living && isVisibleTarget(client, living)) {
            attackedTarget = living;
            attackedUntil = System.currentTimeMillis() + 4500L;
        }
    }

    /**
     * Checks by identity and by deadline only, without re-running the visibility checks that
     * attackedTarget() applies.
     */
    public static boolean isRecentlyAttacked(class_1309 entity) {
        return entity != null && entity == attackedTarget
                && System.currentTimeMillis() <= attackedUntil;
    }

    public static class_1309 attackedTarget() {
        class_310 client = class_310.method_1551();
        return isVisibleTarget(client, attackedTarget)
                && System.currentTimeMillis() <= attackedUntil ? attackedTarget : null;
    }

    /**
     * Returns the last drawn target only while the card is more than 5% faded in, so it goes null
     * during fade-out even though lastTarget is still set.
     */
    public static class_1309 currentTarget() {
        class_310 client = class_310.method_1551();
        return showT > 0.05f && isVisibleTarget(client, lastTarget) ? lastTarget : null;
    }

    public static void onHit() {
        combo++;
        KillStreakWidget.hit();
        lastHitMs = System.currentTimeMillis();
        VisualEffectsRenderer.triggerHitMarker();
    }

    /**
     * The reset happens only when this is read. Example: hits at 0 ms and 1000 ms give 2, and a
     * read at 3600 ms (2600 ms gap) returns 0.
     */
    private static int currentCombo() {
        if (System.currentTimeMillis() - lastHitMs > 2500L) combo = 0;
        return combo;
    }

    public static void init() {
        HudRenderCallback.EVENT.register(TargetHud::render);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {
        Theme.beginUi(ctx);
        // finally keeps beginUi and endUi paired even if renderInner throws.
        try { renderInner(ctx, tickCounter); } finally { Theme.endUi(ctx); }
    }

    private static void renderInner(class_332 ctx, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        // When the card is disabled or hidden, no world or player exists, or StatusHud is
        // expanded, it only fades out and no target is evaluated.
        if (cfg == null || !cfg.targetHud || cfg.screenshotMode || client.field_1690.field_1842
                || client.field_1724 == null || client.field_1687 == null
                || StatusHud.isExpanded()) {
            showT = RenderUtils.lerp(showT, 0f, 0.16f);
            return;
        }
        class_1309 target = currentTarget(client, cfg);
        showT = RenderUtils.lerp(showT, target != null ? 1f : 0f, 0.16f);
        if (showT < 0.01f) {
            // Forgetting the target once invisible makes the next target count as a switch, so the
            // bars snap instead of sweeping from stale values.
            lastTarget = null;
            return;
        }

        if (target != null) {
            // A max of at least 1 keeps the bar fractions free of division by zero, and hp is
            // clamped to [0, max].
            float max = Math.max(1f, target.method_6063());
            float hp = Math.max(0f, Math.min(max, target.method_6032()));
            boolean switched = target != lastTarget;
            if (switched) { shownHp = hp; ghostHp = hp; shownMax = max; }
            lastTarget = target;
            shownMax = RenderUtils.lerp(shownMax, max, 0.20f);
            shownHp = RenderUtils.lerp(shownHp, hp, 0.28f);
            // The ghost never sits below shownHp: healing pulls it up at once, while damage leaves
            // it above, shrinking by 5.5% of the gap per frame.
            ghostHp = ghostHp < shownHp ? shownHp : RenderUtils.lerp(ghostHp, shownHp, 0.055f);
            long now = System.currentTimeMillis();
            if (switched || now >= nextTextUpdate) {
                nextTextUpdate = now + 125L;
                lastName = target.method_5477().getString();
                lastHp = String.format(Locale.ROOT, "%.1f / %.1f", hp, max);
                lastMeta = "Броня " + target.method_6096() + " · "
                        + String.format(Locale.ROOT, "%.1f", client.field_1724.method_5739(target)) + " м";
                // A skin is captured only for class_742 instances. It is the fallback avatar when
                // the live model cannot be drawn.
                lastSkin = target instanceof class_742 player
                        ? player.method_52814().comp_1626().comp_3627() : null;
            }
        }
        // While target is null during fade-out, the text cached from the last target is still
        // drawn.
        String name = lastName;
        String hpText = lastHp;

        int comboNow = cfg.comboCounter ? currentCombo() : 0;
        String comboText = "×" + comboNow;
        // The value column reserves the width of the widest expected health text, so the layout
        // does not jitter as numbers change.
        int valueCol = RenderUtils.textWidth("999.9 / 999.9", Fonts.Size.BODY);
        int nameW = RenderUtils.textWidth(name, Fonts.Size.BODY);
        int comboW = comboNow > 1 ? RenderUtils.textWidth(comboText) + 10 : 0;
        int rowGap = 10;
        // Width is 58 left pad (avatar), plus name, gap, optional pill with 6 spacing, value
        // column and 14 right pad, with a floor of 204. Example: name 40, no pill, column 60 gives
        // 182, so 204 is used.
        int w = Math.max(204, 58 + nameW + rowGap + comboW + (comboW > 0 ? 6 : 0) + valueCol + 14);
        int sw = Theme.screenW(), sh = Theme.screenH();
        int[] manual = cfg.hudManual != null ? cfg.hudManual.get("target") : null;
        // A saved "target" entry needs two values and is clamped 4 px inside the screen. Without
        // one, the card is centred horizontally at TOP.
        int x = manual != null && manual.length >= 2
                ? Math.max(4, Math.min(manual[0], sw - w - 4)) : sw / 2 - w / 2;
        int alpha = (int)(255 * showT), baseY = manual != null && manual.length >= 2
                ? Math.max(4, Math.min(manual[1], sh - H - 4)) : TOP;
        // Slide-in offset: at showT 0.5 the card draws 2 px lower. HudStack and HudDrag get the
        // unshifted baseY.
        int y = baseY + (int)((1f - showT) * 4);

        HudStack.record("target", x, baseY, w, H, manual != null);
        boolean hovered = HudDrag.handle("target", cfg, x, baseY, w, H, null, null);
        boolean active = HudDrag.isDragging("target") || hovered;
        RenderUtils.flatCard(ctx, x, y, w, H, 12, RenderUtils.withAlpha(0xE614161F, alpha),
                active ? RenderUtils.accentA(170) : RenderUtils.withAlpha(RenderUtils.accentA(112), alpha));
        RenderUtils.flatCard(ctx, x + 8, y + 7, 36, 40, 8, RenderUtils.withAlpha(0xAA0D0F16, alpha),
                RenderUtils.withAlpha(RenderUtils.accentA(56), alpha));
        if (lastTarget != null && lastTarget.method_5805()) {
            float entH = Math.max(0.6f, lastTarget.method_17682());
            // Model size scales inversely with method_17682() (floored at 0.6) and is clamped to
            // 9..20. Example: 1.8 gives round(14.44) = 14, and 0.6 gives 43, clamped to 20.
            int modelSize = Math.max(9, Math.min(20, Math.round(26f / entH)));
            float yOff = entH * 0.45f;
            RenderUtil.pushScissor(ctx, x + 9, y + 8, x + 43, y + 46);
            class_490.method_2486(ctx, x + 9, y + 8, x + 43, y + 46, modelSize, yOff,
                    x + 26 - 18f, y + 18, lastTarget);
            RenderUtil.popScissor(ctx);
        } else if (lastSkin != null) {
            RenderUtils.flush(ctx);
            ctx.method_25302(class_10799.field_56883, lastSkin, x + 10, y + 10,
                    8f, 8f, 34, 34, 8, 8, 64, 64);
        } else {
            // Last fallback: a badge with the name's first character, or "?" for an empty name.
            RenderUtils.badge(ctx, x + 10, y + 10, 34,
                    name.isEmpty() ? "?" : name.substring(0, 1), RenderUtils.accent());
        }
        int hpX = x + w - 12 - valueCol;
        // The name is clipped to end 6 px before the value column, with at least 20 px allowed.
        RenderUtils.textClip(ctx, name, x + 52, y + 10, Math.max(20, hpX - x - 58),
                RenderUtils.withAlpha(0xFFF2F2F7, alpha), Fonts.Size.BODY);
        RenderUtils.textRight(ctx, hpText, x + w - 12, y + 10,
                RenderUtils.withAlpha(0xFFB4B4C6, alpha), Fonts.Size.BODY);
        if (comboNow > 1) {
            // The combo pill sits 6 px left of the value column and appears only from two hits up.
            int cx = hpX - 6 - comboW;
            RenderUtils.flatPill(ctx, cx, y + 8, comboW, 14, RenderUtils.withAlpha(RenderUtils.accentA(58), alpha),
                    RenderUtils.withAlpha(RenderUtils.accentA(153), alpha));
            RenderUtils.textCentered(ctx, comboText, cx + comboW / 2, y + 10,
                    RenderUtils.withAlpha(0xFFF2F2F7, alpha));
        }
        int bx = x + 52, bw = w - 64, by = y + 28;
        RenderUtils.fillRoundRect(ctx, bx, by, bw, 5, 2, RenderUtils.withAlpha(0xFF0A0A11, alpha));
        float max = Math.max(1f, shownMax);
        float ghostFrac = Math.max(0f, Math.min(1f, ghostHp / max));
        float realFrac = Math.max(0f, Math.min(1f, shownHp / max));
        // The ghost segment is drawn first and only when it exceeds the real fraction, so the real
        // bar covers its lower part.
        if (ghostFrac > realFrac) {
            RenderUtils.fillRoundRect(ctx, bx, by, Math.max(4, Math.round(bw * ghostFrac)), 5, 2,
                    RenderUtils.withAlpha(0x40FFFFFF, alpha));
        }
        // Below 30% the bar turns red. Math.max(4, …) keeps a visible sliver while the fraction is
        // above zero.
        int hpColor = realFrac < 0.30f ? 0xFFFF6B6B : RenderUtils.accent();
        if (realFrac > 0f) {
            RenderUtils.fillRoundRect(ctx, bx, by, Math.max(4, Math.round(bw * realFrac)), 5, 2,
                    RenderUtils.withAlpha(hpColor, alpha));
        }
        RenderUtils.textClip(ctx, lastMeta, x + 52, y + 38, w - 64,
                RenderUtils.withAlpha(0xFFB4B4C6, alpha), Fonts.Size.DESC);
    }

    private static class_1309 currentTarget(class_310 client, TetraConfig cfg) {
        // Priority order: with a class_408 screen, the local player itself, bypassing
        // isVisibleTarget; then field_1692; then an entity from field_1765; then the remembered
        // attacked target. Only that last case is range-limited, defaulting to 30 when targetRange
        // is 0 or less.
        if (client.field_1755 instanceof class_408) return client.field_1724;
        int range = cfg.targetRange > 0 ? cfg.targetRange : 30;
        if (client.field_1692 instanceof class_1309 living && isVisibleTarget(client, living)) return living;
        if (client.field_1765 instanceof class_3966 hit
                && hit.method_17782() instanceof class_1309 hitTarget
                && isVisibleTarget(client, hitTarget)) return hitTarget;
        if (isVisibleTarget(client, attackedTarget) && System.currentTimeMillis() <= attackedUntil
                && client.field_1724.method_5739(attackedTarget) <= range) return attackedTarget;
        return null;
    }

}
