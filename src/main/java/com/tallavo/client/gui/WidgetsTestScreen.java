/*
 * Shows four HUD cards driven by synthetic numbers instead of live client data, and offers a
 * header button and the E key that switch to the HUD editor with the same widget list. Each frame
 * renderContent updates every visible widget with the wall-clock time, measures it, asks
 * HudWidgetLayout for a position from the widget, its size and the screen size, and draws it
 * there. DemoWidget derives all its values from a single step counter, so the cards change
 * together about eight times a second. createDemoWidgets is public and static, so the same four
 * cards can be built without this screen.
 */
package com.tallavo.client.gui;

import com.tallavo.client.hud.BaseHudWidget;
import com.tallavo.client.hud.HudAnchor;
import com.tallavo.client.hud.HudWidget;
import com.tallavo.client.hud.HudWidgetLayout;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/**
 * Тестовый экран HUD-виджетов с фейковыми данными: реальные подсистемы
 * клиента сюда не подключены. По кнопке или клавише E открывается редактор.
 */
public final class WidgetsTestScreen extends TetraScreen {

    private enum DemoKind { INFO, MEDIA, TARGET, KEYS }

    /** Контентный виджет с фейковыми исходными данными и обновлением в такт. */
    private static final class DemoWidget extends BaseHudWidget {
        /**
         * Selects the size in measure() and the drawing routine in render(); each switch has one
         * case per kind.
         */
        private final DemoKind kind;
        private long step;            // номер такта по 125 мс
        private int fps;
        /**
         * Named like the render parameter x, so renderInfo has to read it as this.x.
         */
        private int x;
        private int z;
        private float health;
        private String track = "TallaVo — Midnight City";

        private DemoWidget(String id, String name, DemoKind kind,
                           HudAnchor anchor, float offsetX, float offsetY) {
            super(id, name, anchor, offsetX, offsetY);
            this.kind = kind;
            // Seeds the fields with the step-0 values (fps 118, x 128, z −64, health 13) so
            // measure and render work before the first update.
            updateData(null, 0L);
        }

        @Override
        protected void updateData(class_310 client, long nowMillis) {
            // At nowMillis = 1000, step = 8: fps 126, x 136, z = −64 + 24 % 19 = −59, health 13 +
            // 0 = 13, and the first title since 8 / 16 = 0.
            step = nowMillis / 125L; // смена данных ~8 раз в секунду
            // Resulting ranges: fps 118–134, x 128–150, z −64 to −46, health 13–20.
            fps = 118 + (int) (step % 17);
            x = 128 + (int) (step % 23);
            z = -64 + (int) (step * 3 % 19);
            health = 13f + (step % 8);
            // The title flips every 16 steps, i.e. every 2 s.
            track = (step / 16 % 2 == 0)
                    ? "TallaVo — Midnight City" : "TallaVo — Neon Skyline";
        }

        @Override
        public Layout.Size measure(class_310 client) {
            return switch (kind) {
                case INFO -> new Layout.Size(176, 102);
                // Width grows with the current title plus 58 px for the icon and margins, but
                // never drops below 184.
                case MEDIA -> new Layout.Size(
                        Math.max(184, RenderUtils.textWidth(track, Fonts.Size.BODY) + 58), 38);
                case TARGET -> new Layout.Size(174, 62);
                case KEYS -> new Layout.Size(112, 82);
            };
        }

        @Override
        public void render(class_332 ctx, int x, int y, float tickDelta) {
            switch (kind) {
                case INFO -> renderInfo(ctx, x, y);
                case MEDIA -> renderMedia(ctx, x, y);
                case TARGET -> renderTarget(ctx, x, y);
                case KEYS -> renderKeys(ctx, x, y);
            }
        }

        private void renderInfo(class_332 ctx, int x, int y) {
            RenderUtils.flatCard(ctx, x, y, 176, 102, 9, 0xF20E0E15, 0x12FFFFFF);
            RenderUtils.badge(ctx, x + 10, y + 9, 16, "T", RenderUtils.accent());
            RenderUtils.text(ctx, "TestPlayer", x + 33, y + 10, 0xFFF2F2F7, Fonts.Size.BODY);
            RenderUtils.text(ctx, "Демо-профиль", x + 33, y + 23, 0xFFB4B4C6, Fonts.Size.SMALL);
            // The middle coordinate is fixed at 72.
            infoRow(ctx, x, y + 39, "XYZ", this.x + "  72  " + z);
            infoRow(ctx, x, y + 56, "FPS", String.valueOf(fps));
            infoRow(ctx, x, y + 73, "Биом", "Равнины");
            RenderUtils.text(ctx, "данные обновлены #" + step % 1000, x + 10, y + 90,
                    0xFFB4B4C6, Fonts.Size.SMALL);
        }

        private static void infoRow(class_332 ctx, int x, int y, String label, String value) {
            RenderUtils.text(ctx, label, x + 10, y, 0xFFB4B4C6, Fonts.Size.DESC);
            // Right edge at x + 166 leaves the same 10 px margin as the label on the 176-wide
            // card.
            RenderUtils.textRight(ctx, value, x + 166, y, 0xFFC2C2D4, Fonts.Size.BODY);
        }

        private void renderMedia(class_332 ctx, int x, int y) {
            // Re-measures so the pill matches the width reported to the layout for the current
            // title.
            Layout.Size size = measure(null);
            int w = Math.round(size.width());
            RenderUtils.flatPill(ctx, x, y, w, 38, 0xF20E0E15, RenderUtils.accentA(80));
            RenderUtils.iconCircle(ctx, x + 10, y + 9, 20, RenderUtils.accentA(112));
            RenderUtils.musicNote(ctx, x + 16, y + 14, 0xFFF2F2F7);
            RenderUtils.text(ctx, track, x + 39, y + 9, 0xFFF2F2F7, Fonts.Size.BODY);
            // декоративный прогресс трека (без реального воспроизведения)
            float progress = (step % 80) / 80f;
            // The bar starts after the icon and ends 12 px before the pill's right edge, since 39
            // + (w − 51) = w − 12; step 40 gives a half-filled bar.
            RenderUtils.bar(ctx, x + 39, y + 26, w - 51, 3, progress,
                    RenderUtils.accent(), 0xFF0A0A11);
        }

        private void renderTarget(class_332 ctx, int x, int y) {
            RenderUtils.flatCard(ctx, x, y, 174, 62, 9, 0xF20E0E15, RenderUtils.accentA(56));
            RenderUtils.text(ctx, "Training Dummy", x + 10, y + 9, 0xFFF2F2F7, Fonts.Size.BODY);
            // Locale.ROOT keeps the format independent of the user's locale; health 13 prints as
            // "13 / 20".
            RenderUtils.textRight(ctx, String.format(Locale.ROOT, "%.0f / 20", health), x + 164, y + 9,
                    0xFFC2C2D4, Fonts.Size.DESC);
            // Fill fraction runs from 0.65 to 1.0 over the health range.
            RenderUtils.bar(ctx, x + 10, y + 28, 154, 6, health / 20f,
                    RenderUtils.accent(), 0xFF0A0A11);
            RenderUtils.text(ctx, "Фейковая цель · 4.2 м", x + 10, y + 43, 0xFFB4B4C6, Fonts.Size.SMALL);
        }

        private void renderKeys(class_332 ctx, int x, int y) {
            RenderUtils.flatCard(ctx, x, y, 112, 82, 9, 0xF20E0E15, 0x12FFFFFF);
            // Pressed states come from different moduli of step so the keys light up out of phase;
            // S is never pressed.
            key(ctx, x + 43, y + 8, "W", step % 4 != 0);
            key(ctx, x + 12, y + 32, "A", step % 7 == 0);
            key(ctx, x + 43, y + 32, "S", false);
            key(ctx, x + 74, y + 32, "D", step % 5 == 0);
            RenderUtils.text(ctx, "ЛКМ " + (7 + step % 4) + "  ПКМ " + (2 + step % 3),
                    x + 12, y + 65, 0xFFC2C2D4, Fonts.Size.SMALL);
        }

        private static void key(class_332 ctx, int x, int y, String label, boolean pressed) {
            RenderUtils.flatCard(ctx, x, y, 26, 20, 4,
                    pressed ? RenderUtils.accentA(128) : 0xFF0A0A11,
                    pressed ? RenderUtils.accent() : 0x12FFFFFF);
            // Centred on the 26 px key, 13 px in from its left edge.
            RenderUtils.textCentered(ctx, label, x + 13, y + 6, 0xFFF2F2F7, Fonts.Size.DESC);
        }
    }

    /**
     * Each screen gets its own four instances; openEditor passes this list itself, not a copy.
     */
    private final List<HudWidget> widgets = new ArrayList<>(createDemoWidgets());

    public WidgetsTestScreen() {
        super(class_2561.method_43470("HUD Widgets Test"));
        this.backgroundColor = 0xF20B0B10;
        this.scrimColor = 0x00000000;
        this.blurBackground = false;
    }

    @Override
    protected void renderContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        RenderUtils.text(ctx, "HUD Widgets · фейковые данные", 14, 11,
                0xFFF2F2F7, Fonts.Size.TITLE);
        int bx = uiW() - 126;
        // Hit box matches the 112 × 26 card drawn at bx, 14 px from the right edge;
        // mouseClickedDesign repeats the same test, so the two must change together.
        boolean hovered = mouseX >= bx && mouseX < bx + 112 && mouseY >= 8 && mouseY < 34;
        RenderUtils.flatCard(ctx, bx, 8, 112, 26, 6,
                hovered ? 0xFF16161F : 0xFF0A0A11,
                hovered ? RenderUtils.accentA(160) : 0x12FFFFFF);
        RenderUtils.textCentered(ctx, "Редактор · E", bx + 56, 17, 0xFFF2F2F7, Fonts.Size.DESC);

        // One timestamp per frame, so every widget computes the same step.
        long now = System.currentTimeMillis();
        for (HudWidget widget : widgets) {
            // Hidden widgets are skipped before update, so their data is not refreshed either.
            if (!widget.isVisible()) {
                continue;
            }
            widget.update(field_22787, now);
            // Measured after update because the media card's width depends on the title just
            // chosen.
            Layout.Size size = widget.measure(field_22787);
            // The returned array is used as x in p[0] and y in p[1].
            int[] p = HudWidgetLayout.position(widget, size, uiW(), uiH());
            widget.render(ctx, p[0], p[1], delta);
        }

        RenderUtils.text(ctx, "E — редактор  ·  ESC — выход  ·  обновление данных: 8 Гц",
                14, uiH() - 17, 0xFFB4B4C6, Fonts.Size.SMALL);
    }

    public void openEditor() {
        // Does nothing while the field is null.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new HudEditorScreen(widgets, this));
        }
    }

    @Override
    protected boolean mouseClickedDesign(double mouseX, double mouseY, int button) {
        int bx = uiW() - 126;
        // Only button 0 inside the header button opens the editor; other clicks fall through to
        // the parent.
        if (button == 0 && mouseX >= bx && mouseX < bx + 112 && mouseY >= 8 && mouseY < 34) {
            openEditor();
            return true;
        }
        return super.mouseClickedDesign(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // E is consumed here and never reaches the parent screen.
        if (input.comp_4795() == GLFW.GLFW_KEY_E) {
            openEditor();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** Набор демонстрационных виджетов с фейковыми данными. */
    public static List<HudWidget> createDemoWidgets() {
        List<HudWidget> result = new ArrayList<>();
        // Each card gets its own anchor; the right- and bottom-anchored ones take negative
        // offsets.
        result.add(new DemoWidget("demo.info", "Информация", DemoKind.INFO,
                HudAnchor.TOP_LEFT, 1.5f, 8f));
        result.add(new DemoWidget("demo.media", "Медиа-остров", DemoKind.MEDIA,
                HudAnchor.TOP_CENTER, 0f, 3f));
        result.add(new DemoWidget("demo.target", "Цель", DemoKind.TARGET,
                HudAnchor.CENTER_RIGHT, -2f, 0f));
        result.add(new DemoWidget("demo.keys", "Клавиши", DemoKind.KEYS,
                HudAnchor.BOTTOM_LEFT, 2f, -3f));
        return result;
    }
}
