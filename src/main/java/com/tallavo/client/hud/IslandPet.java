/*
 * Animates a small pet face whose species comes from config and whose mood, chosen each render,
 * picks eye shapes, cursor tracking, sway or sleep. All state is static. render stores the last
 * drawn box, which handleClick then hit-tests, so clicks register only after a render with a
 * positive size. nextMoodChange is shared by render, nextSpecies and triggerHappy to time moods.
 * Eye and bounce offsets are eased toward their targets every frame.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;

import net.minecraft.class_332;
import net.minecraft.class_3532;

public final class IslandPet {
    public enum Species {
        BULK("Бульк"),
        NEKO("Котик Неко"),
        WISP("Дух-огонёк"),
        AXOLOTL("Аксолотль");
        public final String title;

        Species(String title) {
            this.title = title;
        }
    }

    public enum Mood {TRACK_CURSOR, SLEEP, HAPPY, STAR_EYES, ALERT, VIBE}

    /**
     * The pet starts asleep with nextMoodChange at 0, so the first idle render rolls a new mood
     * immediately.
     */
    private static Mood mood = Mood.SLEEP;
    private static long nextMoodChange = 0L;
    private static float lookX, lookY, bounceY;
    /**
     * Box of the last render; lastSize 0 means nothing has been drawn yet, and clicks are ignored.
     */
    private static int lastX = -1, lastY = -1, lastSize = 0;

    private IslandPet() {
    }

    public static Species currentSpecies() {
        TetraConfig cfg = TallaVoMod.config();
        // floorMod keeps a negative or oversized stored index in range: -1 maps to 3, AXOLOTL. A
        // null config falls back to the first species.
        int idx = cfg == null ? 0 : Math.floorMod(cfg.islandPetSpecies, Species.values().length);
        return Species.values()[idx];
    }

    public static void nextSpecies() {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null) return;
        // Advances the species, shows star eyes for 2.6 s and saves through
        // ConfigManager.saveDebounced.
        cfg.islandPetSpecies = (cfg.islandPetSpecies + 1) % Species.values().length;
        mood = Mood.STAR_EYES;
        nextMoodChange = System.currentTimeMillis() + 2600L;
        ConfigManager.saveDebounced(cfg);
    }

    public static void triggerHappy() {
        mood = Mood.HAPPY;
        nextMoodChange = System.currentTimeMillis() + 2800L;
        // A negative bounce lifts the sprite, and render eases it back toward 0.
        bounceY = -2.5f;
    }

    public static boolean handleClick(int mx, int my, int button) {
        if (lastSize <= 0) return false;
        // The hit box is the last drawn square grown by 2 px on each side. Button 1 changes
        // species, and any other button makes the pet happy.
        if (mx >= lastX - 2 && mx <= lastX + lastSize + 2 && my >= lastY - 2 && my <= lastY + lastSize + 2) {
            if (button == 1) nextSpecies();
            else triggerHappy();
            return true;
        }
        return false;
    }

    public static void render(class_332 ctx, int cx, int cy, int size,
                              boolean cursorFree, int mx, int my,
                              boolean musicPlaying, boolean hasAlert, int alpha) {
        long now = System.currentTimeMillis();
        Species sp = currentSpecies();

        // Moods are checked in priority order: alert, then a free cursor, then music, then the
        // timed idle roll. Only the idle roll sets nextMoodChange.
        if (hasAlert) {
            mood = Mood.ALERT;
        } else if (cursorFree) {
            // The pet counts as hovered within 0.72 times size of the centre.
            boolean hovered = Math.hypot(mx - cx, my - cy) <= size * 0.72;
            if (hovered) mood = Mood.HAPPY;
            else if (mood != Mood.STAR_EYES || now >= nextMoodChange) mood = Mood.TRACK_CURSOR;
        } else if (musicPlaying) {
            mood = Mood.VIBE;
        } else if (now >= nextMoodChange) {
            // A time-derived digit from 0 to 9 picks the mood: 0-5 sleeps for 8.5 s (60%), 6-7 is
            // happy for 3.2 s, and 8-9 shows star eyes for 2.8 s.
            int roll = (int) ((now / 997L) % 10L);
            if (roll < 6) {
                mood = Mood.SLEEP;
                nextMoodChange = now + 8500L;
            } else if (roll < 8) {
                mood = Mood.HAPPY;
                nextMoodChange = now + 3200L;
            } else {
                mood = Mood.STAR_EYES;
                nextMoodChange = now + 2800L;
            }
        }

        float targetLX = 0f, targetLY = 0f;
        if (mood == Mood.TRACK_CURSOR) {
            float dx = mx - cx, dy = my - cy;
            float dist = (float) Math.hypot(dx, dy);
            // Within 1 px of the centre no direction is computed, which avoids dividing by a
            // near-zero distance.
            if (dist > 1f) {
                float maxOffset = Math.max(1.2f, size * 0.12f);
                // The pupil shift grows with distance up to 55 px and is capped at max(1.2, size *
                // 0.12). Size 20 gives 2.4 px, so a cursor 110 px away shifts the full 2.4 px
                // along the unit direction.
                float factor = Math.min(1f, dist / 55f) * maxOffset;
                targetLX = dx / dist * factor;
                targetLY = dy / dist * factor;
            }
        } else if (mood == Mood.VIBE) {
            // Two sine waves sway the eyes by up to 1.3 px and bounce the body between 0 and 1.8
            // px upward.
            targetLX = class_3532.method_15374(now / 210f) * 1.3f;
            bounceY = Math.abs(class_3532.method_15374(now / 170f)) * -1.8f;
        }
        // Each frame moves 28% of the remaining distance, so the animation speed depends on the
        // frame rate.
        lookX = RenderUtils.lerp(lookX, targetLX, 0.28f);
        lookY = RenderUtils.lerp(lookY, targetLY, 0.28f);
        if (mood != Mood.VIBE) bounceY = RenderUtils.lerp(bounceY, 0f, 0.22f);

        int x = cx - size / 2;
        // size / 2 is integer division, and the float bounce is added before rounding.
        int y = Math.round(cy - size / 2 + bounceY);
        lastX = x;
        lastY = y;
        lastSize = size;

        int bodyColor = switch (sp) {
            case BULK -> RenderUtils.accent();
            case NEKO -> 0xFF282538;
            case WISP -> 0xFF7C3AED;
            case AXOLOTL -> 0xFFF472B6;
        };
        int darkColor = RenderUtils.withAlpha(0xFF14111F, alpha);
        int lightColor = RenderUtils.withAlpha(0xFFF2F2F7, alpha);
        bodyColor = RenderUtils.withAlpha(bodyColor, alpha);
        int earColor = RenderUtils.withAlpha(RenderUtils.accent(), alpha);

        if (sp == Species.BULK || sp == Species.NEKO) {
            int earW = Math.max(3, size / 5);
            int earH = Math.max(4, size / 4);
            RenderUtils.fillRoundRect(ctx, x + 2, y, earW, earH, 1, earColor);
            RenderUtils.fillRoundRect(ctx, x + size - 2 - earW, y, earW, earH, 1, earColor);
        } else if (sp == Species.AXOLOTL) {
            int gill = RenderUtils.withAlpha(0xFFFB7185, alpha);
            RenderUtils.fillRoundRect(ctx, x - 2, y + size / 4, 3, 2, 1, gill);
            RenderUtils.fillRoundRect(ctx, x - 2, y + size / 2, 3, 2, 1, gill);
            RenderUtils.fillRoundRect(ctx, x + size - 1, y + size / 4, 3, 2, 1, gill);
            RenderUtils.fillRoundRect(ctx, x + size - 1, y + size / 2, 3, 2, 1, gill);
        } else if (sp == Species.WISP) {
            int crown = RenderUtils.withAlpha(0xFFA78BFA, alpha * 3 / 4);
            RenderUtils.fillRoundRect(ctx, cx - 2, y - 1, 4, 4, 2, crown);
        }

        // Sleeping shrinks the body by 2 px and lowers it by 1 px.
        int bodyTop = mood == Mood.SLEEP ? y + 3 : y + 2;
        int bodyH = mood == Mood.SLEEP ? size - 4 : size - 2;
        RenderUtils.fillRoundRect(ctx, x + 1, bodyTop, size - 2, bodyH, Math.max(4, size / 3), bodyColor);

        int eyeY = bodyTop + bodyH / 2 - 2;
        // The eyes sit near the one-third and two-thirds marks of the width.
        int lx = x + size / 3 - 2;
        int rx = x + size * 2 / 3 - 1;

        switch (mood) {
            case SLEEP -> {
                RenderUtils.fillRoundRect(ctx, lx, eyeY + 2, 4, 1, 0, darkColor);
                RenderUtils.fillRoundRect(ctx, rx, eyeY + 2, 4, 1, 0, darkColor);
                // The z toggles on and off every 650 ms.
                if ((now / 650L) % 2L == 0L) {
                    RenderUtils.text(ctx, "z", x + size - 2, y - 2, lightColor, Fonts.Size.SMALL);
                }
            }
            case HAPPY, VIBE -> {
                RenderUtils.fillRoundRect(ctx, lx, eyeY, 4, 2, 1, lightColor);
                RenderUtils.fillRoundRect(ctx, rx, eyeY, 4, 2, 1, lightColor);
                int blush = RenderUtils.withAlpha(0xFFF472B6, alpha * 2 / 3);
                RenderUtils.fillRoundRect(ctx, x + 2, eyeY + 3, 3, 2, 1, blush);
                RenderUtils.fillRoundRect(ctx, x + size - 5, eyeY + 3, 3, 2, 1, blush);
            }
            case STAR_EYES -> {
                int gold = RenderUtils.withAlpha(0xFFFACC15, alpha);
                RenderUtils.fillRoundRect(ctx, lx, eyeY - 1, 4, 4, 1, gold);
                RenderUtils.fillRoundRect(ctx, rx, eyeY - 1, 4, 4, 1, gold);
            }
            // This branch covers TRACK_CURSOR and ALERT.
            default -> {
                // Blinks during the last 180 ms of each 4.1 s cycle, but never while alert.
                boolean blink = (now % 4100L) > 3920L && mood != Mood.ALERT;
                // Eyes are 6 px tall at size 24 or more, and 5 px otherwise.
                int eh = blink ? 1 : (size >= 24 ? 6 : 5);
                RenderUtils.fillRoundRect(ctx, lx, eyeY - 1, 4, eh, 2, darkColor);
                RenderUtils.fillRoundRect(ctx, rx, eyeY - 1, 4, eh, 2, darkColor);
                if (!blink) {
                    int px = Math.round(lookX);
                    int py = Math.round(lookY);
                    int pColor = sp == Species.WISP ? RenderUtils.withAlpha(0xFF6EE7A0, alpha) : lightColor;
                    RenderUtils.fillRoundRect(ctx, lx + 1 + px, eyeY + py, 2, 2, 1, pColor);
                    RenderUtils.fillRoundRect(ctx, rx + 1 + px, eyeY + py, 2, 2, 1, pColor);
                }
            }
        }
    }
}
