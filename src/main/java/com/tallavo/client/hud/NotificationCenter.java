/*
 * Shows short notices stacked at the bottom-right of the HUD, above the height HudStack reports as
 * used in that corner. toggle and show queue a note only when a config exists and
 * toggleNotifications is on, and push keeps just the four newest in the shared deque. Each HUD
 * frame, render brackets the drawing with Theme.beginUi/endUi. renderInner eases every note's
 * slideT toward 1 while it is younger than LIFE_MS and toward 0 afterwards, dropping it once it
 * falls below 0.02, and draws a bar that shrinks with the note's remaining life.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.core.theme.Theme;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Краткие всплывающие уведомления в углу экрана. */
public final class NotificationCenter {
    /**
     * Milliseconds a note stays before it starts sliding out; the slide-out time comes on top of
     * this.
     */
    private static final int LIFE_MS = 2400;
    private static final int NOTE_H = 18, GAP = 4;
    private static final Deque<Note> NOTES = new ArrayDeque<>();

    /**
     * slideT runs from 0 to 1 and drives both the horizontal slide and the opacity; born is fixed
     * when the note is built.
     */
    private static final class Note { final String text; final boolean on; final long born = System.currentTimeMillis(); float slideT; Note(String text, boolean on) { this.text=text; this.on=on; } }
    private NotificationCenter() {}

    public static void init() { HudRenderCallback.EVENT.register(NotificationCenter::render); }

    public static void toggle(String label, boolean on) {
        if (TallaVoMod.config() == null || !TallaVoMod.config().toggleNotifications) return;
        push(new Note(label + ": " + (on ? "ВКЛ" : "ВЫКЛ"), on));
        StatusHud.pushEvent(label + ": " + (on ? "ВКЛ" : "ВЫКЛ"), 0x1E, 1800L);
    }

    public static void show(String text) {
        if (TallaVoMod.config() == null || !TallaVoMod.config().toggleNotifications) return;
        push(new Note(text, true));
    }

    /**
     * Pushing a fifth note drops the oldest one at once, even if its time is not up.
     */
    private static void push(Note note) { NOTES.addLast(note); if (NOTES.size() > 4) NOTES.pollFirst(); }

    private static void render(class_332 ctx, class_9779 tc) {
        Theme.beginUi(ctx);
        try {
            renderInner(ctx, tc);
        } finally {
            Theme.endUi(ctx);
        }
    }

    private static void renderInner(class_332 ctx, class_9779 tc) {
        class_310 client = class_310.method_1551();
        if (client.field_1690.field_1842 || client.field_1724==null || NOTES.isEmpty()) return;
        long now = System.currentTimeMillis();
        int sh = Theme.screenH(); int baseY = sh - HudStack.MARGIN - HudStack.used(HudStack.Corner.BR);
        int visible = 0;
        // Counts notes that are still alive or still sliding out after this frame's easing step
        // below, so the stack height matches what is drawn this frame.
        for (Note note : NOTES) if (!(now - note.born > LIFE_MS) || RenderUtils.lerp(note.slideT, 0f, 0.22f) >= 0.02f) visible++;
        if (visible == 0) return;
        // With three visible notes the stack is 3*18 + 2*4 = 62 px tall, so the first note starts
        // 62 px above baseY.
        int startY = baseY - (visible * NOTE_H + (visible - 1) * GAP);
        int idx = 0;
        for (Iterator<Note> it = NOTES.iterator(); it.hasNext(); ) {
            Note n = it.next();
            long age = now - n.born;
            boolean leaving = age > LIFE_MS;
            n.slideT = RenderUtils.lerp(n.slideT, leaving ? 0f : 1f, leaving ? 0.22f : 0.30f);
            // Removed notes do not advance idx, so the notes below move up into the freed slot.
            if (leaving && n.slideT < 0.02f) { it.remove(); continue; }
            // Width is the text plus 30, clamped to 84..240: 40 px of text gives 84, and 250 px
            // gives 240.
            int textW = RenderUtils.textWidth(n.text); int w = Math.max(84, Math.min(240, textW + 30));
            float slide = RenderUtils.easeOut(n.slideT);
            int screenW = Theme.screenW();
            // slide 0 puts the note 6 px past the right screen edge, and slide 1 puts it 16 px in
            // from the edge.
            int x = (int) RenderUtils.lerp(screenW + 6.0f, screenW - w - 16, slide);
            int y = startY + idx * (NOTE_H + GAP);
            int alpha = Math.round(255 * Math.min(1f, n.slideT)); int textColor = RenderUtils.withAlpha(0xFFF2F2F7, alpha);
            RenderUtils.flatPill(ctx, x, y, w, NOTE_H, 0xE60D0D14, n.on ? RenderUtils.accentA(0x55) : 0x12FFFFFF);
            RenderUtils.iconCircle(ctx, x + 8, y + (NOTE_H/2)-3, 6, n.on ? RenderUtils.accent() : 0xFF6A6577);
            RenderUtils.textClip(ctx, n.text, x + 20, y + (NOTE_H - RenderUtils.textHeight()) / 2, w - 28, textColor);
            // Fraction of life left, floored at 0: at age 1200 ms it is 0.5, so the bar is half of
            // w - 28.
            float remain = Math.max(0f, 1f - age / (float) LIFE_MS);
            if (remain > 0f) RenderUtils.fillRoundRect(ctx, x + 14, y + NOTE_H - 2, Math.max(1, Math.round((w - 28) * remain)), 1, 1, RenderUtils.accentA(n.on ? 0x99 : 0x44));
            idx++;
        }
    }
}
