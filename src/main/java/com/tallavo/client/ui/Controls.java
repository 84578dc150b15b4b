/*
 * Defines the stock controls that screens combine: a button, an on/off switch, an integer slider,
 * a single-line text field, a keybind capture box and a coloured chip, each a Widget subclass.
 * Each control gives a preferred size through measureWidth and measureHeight, handles the mouse
 * and key callbacks it overrides, and draws itself at the x, y, width and height held in Widget
 * state. Toggle, Slider and Keybind keep no value of their own: they read through a getter and
 * write through a setter or callback, so the caller's model stays the source of truth. Colour
 * blends between idle and hover, or off and on, go through mixColor, driven by Widget's hoverT or
 * valueT fraction.
 */
package com.tallavo.client.ui;

import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.core.theme.Theme;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * The shared control set screens are built from. Each extends {@link Widget}; the host
 * dispatches mouse/key input and draws. Text sizes go through {@link Fonts}, and colours
 * follow the active {@link Theme}.
 */
public final class Controls {
   /**
    * Holds only nested types and a static helper, so it is never instantiated.
    */
   private Controls() {}

   /**
    * Blends two ARGB colours channel by channel, t clamped to 0..1 first; each channel is
    * truncated by the int cast, so blending 0xFF000000 toward 0xFFFFFFFF at t 0.5 gives alpha 255
    * and RGB of 127 each, 0xFF7F7F7F.
    */
   static int mixColor(int from, int to, float t) {
      t = Math.max(0.0F, Math.min(1.0F, t));
      int aa = from >>> 24 & 0xFF, ar = from >>> 16 & 0xFF, ag = from >>> 8 & 0xFF, ab = from & 0xFF;
      int ba = to >>> 24 & 0xFF, br = to >>> 16 & 0xFF, bg = to >>> 8 & 0xFF, bb = to & 0xFF;
      int na = (int) (aa + (ba - aa) * t), nr = (int) (ar + (br - ar) * t), ng = (int) (ag + (bg - ag) * t), nb = (int) (ab + (bb - ab) * t);
      return na << 24 | nr << 16 | ng << 8 | nb;
   }

   /** A clickable button with hover feedback. */
   public static final class Button extends Widget {
      private final String label;
      private final Runnable onClick;
      /**
       * Sets both the measured size and the drawn text size, so layout and rendering always agree.
       */
      private final Fonts.Size size;

      public Button(String label, Runnable onClick) { this(label, onClick, Fonts.Size.DESC); }
      public Button(String label, Runnable onClick, Fonts.Size size) {
         this.label = label;
         this.onClick = onClick;
         this.size = size;
      }

      @Override
      protected float measureWidth(float availableWidth) {
         // Adds 20 to the label width, 10 per side, since the label is drawn centred.
         return Fonts.measure(this.label, this.size) + 20.0F;
      }

      @Override
      protected float measureHeight() {
         return Fonts.lineHeight(this.size) + 8.0F;
      }

      @Override
      public boolean mouseClicked(double mx, double my, int button) {
         // Only the left button counts, and the action fires on press rather than on release.
         if (button == 0 && this.contains(mx, my)) {
            this.pressed = true;
            this.onClick.run();
            return true;
         } else {
            return false;
         }
      }

      @Override
      public boolean mouseReleased(double mx, double my, int button) {
         // Release counts as consumed only if this button took the press; pressed is cleared
         // either way so a stale press never lingers.
         boolean was = this.pressed;
         this.pressed = false;
         return was;
      }

      @Override
      public void render(class_332 ctx, float deltaMs) {
         // At hoverT 0 the fixed colour and the stroke are used; at 1 the accent with alpha 51
         // (fill) and 153 (border), with the blend in between.
         int bg = Controls.mixColor(-14935002, Theme.accentAlpha(51), this.hoverT);
         int border = Controls.mixColor(Theme.STROKE, Theme.accentAlpha(153), this.hoverT);
         RenderUtils.flatCard(ctx, (int) this.x, (int) this.y, (int) this.width, (int) this.height, 6, bg, border);
         // The label's top is placed at y plus half the spare height, which centres it vertically.
         RenderUtils.textCentered(ctx, this.label, (int) (this.x + this.width / 2.0F), (int) (this.y + (this.height - Fonts.lineHeight(this.size)) / 2.0F),
            Controls.mixColor(Theme.TEXT, Theme.accent(), this.hoverT), this.size);
      }
   }

   /** An on/off pill switch that animates its knob. */
   public static final class Toggle extends Widget {
      /**
       * Fixed size; render draws the track with the literals 28 and 14, so any change here has to
       * be matched there.
       */
      public static final float WIDTH = 28.0F;
      public static final float HEIGHT = 14.0F;
      private final BooleanSupplier getter;
      private final Consumer<Boolean> setter;
      /**
       * Either 1 (on) or 0 (off); valueT eases toward it.
       */
      private float target;

      public Toggle(BooleanSupplier getter, Consumer<Boolean> setter) {
         this.getter = getter;
         this.setter = setter;
         // valueT starts at the target, so a freshly built switch shows its state without
         // animating into it.
         this.target = getter.getAsBoolean() ? 1.0F : 0.0F;
         this.valueT = this.target;
      }

      @Override
      protected float measureWidth(float availableWidth) {
         return WIDTH;
      }
      @Override
      protected float measureHeight() {
         return HEIGHT;
      }

      public boolean isOn() {
         return this.getter.getAsBoolean();
      }

      @Override
      public void update(float deltaMs, double mouseX, double mouseY) {
         super.update(deltaMs, mouseX, mouseY);
         // Re-reading the getter every frame means a value changed elsewhere also animates the
         // knob.
         this.target = this.getter.getAsBoolean() ? 1.0F : 0.0F;
         this.valueT = this.approach(this.valueT, this.target, deltaMs, 180.0F);
      }

      @Override
      public boolean mouseClicked(double mx, double my, int button) {
         if (button == 0 && this.contains(mx, my)) {
            this.pressed = true;
            // Flips the model's current value rather than the animated valueT, so each click
            // toggles even mid-animation.
            this.setter.accept(!this.getter.getAsBoolean());
            return true;
         } else {
            return false;
         }
      }

      @Override
      public boolean mouseReleased(double mx, double my, int button) {
         boolean was = this.pressed;
         this.pressed = false;
         return was;
      }

      @Override
      public void render(class_332 ctx, float deltaMs) {
         float t = this.valueT;
         int track = Controls.mixColor(-14015178, Theme.accent(), t);
         RenderUtils.fillRoundRect(ctx, (int) this.x, (int) this.y, 28, 14, 7, track);
         // The knob grows from 4 to 8 as t goes 0 to 1; at t 0 it sits at x + 2, at t 1 at x + 18,
         // leaving the same 2 px margin on the right of the 28 px track.
         float knob = 4.0F + 4.0F * t;
         float kx = this.x + 2.0F + (WIDTH - knob - 4.0F) * t;
         RenderUtils.fillRoundRect(ctx, (int) kx, (int) (this.y + (HEIGHT - knob) / 2.0F), (int) knob, (int) knob, (int) (knob / 2.0F), -1);
      }
   }

   /**
    * A draggable slider. The label sits on the left and the value is right-aligned on the same
    * line, with room reserved for a value column; the track spans the full width below them.
    */
   public static final class Slider extends Widget {
      /**
       * Width reserved for the right-aligned value text when measuring.
       */
      public static final float VALUE_COLUMN = 46.0F;
      private final String label;
      private final IntSupplier getter;
      private final IntConsumer setter;
      private final int min;
      private final int max;
      private final String suffix;
      /**
       * Set only by a press on the track, so a drag that began elsewhere never changes the value.
       */
      private boolean dragging;

      public Slider(String label, IntSupplier getter, IntConsumer setter, int min, int max) {
         this(label, getter, setter, min, max, "");
      }

      public Slider(String label, IntSupplier getter, IntConsumer setter, int min, int max, String suffix) {
         this.label = label;
         this.getter = getter;
         this.setter = setter;
         this.min = min;
         this.max = max;
         this.suffix = suffix;
      }

      public int value() {
         return this.getter.getAsInt();
      }

      private float trackY() {
         // The track sits one DESC line plus an 8 px gap below the top.
         return this.y + Fonts.lineHeight(Fonts.Size.DESC) + 8.0F;
      }

      private float trackHeight() {
         return 4.0F;
      }

      @Override
      protected float measureWidth(float availableWidth) {
         // Never narrower than 120, otherwise label width plus the value column plus 16.
         return Math.max(120.0F, Fonts.measure(this.label, Fonts.Size.DESC) + VALUE_COLUMN + 16.0F);
      }

      @Override
      protected float measureHeight() {
         // Label line, 8 px gap, the 4 px track, then 4 px below it.
         return Fonts.lineHeight(Fonts.Size.DESC) + 8.0F + this.trackHeight() + 4.0F;
      }

      private void setFromMouse(double mx) {
         // Maps the pointer to a 0..1 fraction of the width; with x 10, width 100, mx 60, min 0
         // and max 20, t is 0.5 and the setter gets 10. Math.max guards a zero width.
         float t = (float) ((mx - this.x) / Math.max(1.0F, this.width));
         t = Math.max(0.0F, Math.min(1.0F, t));
         // Rounding to the nearest integer means the value snaps to whole steps however finely the
         // mouse moves.
         this.setter.accept(Math.round(this.min + t * (this.max - this.min)));
      }

      @Override
      public boolean mouseClicked(double mx, double my, int button) {
         if (button != 0) return false;
         // Hits count in a band 6 px above and below the track, so clicks on the label row don't
         // move the value.
         if (my >= this.trackY() - 6.0F && my <= this.trackY() + this.trackHeight() + 6.0F && mx >= this.x && mx <= this.x + this.width) {
            this.dragging = true;
            this.pressed = true;
            this.setFromMouse(mx);
            return true;
         } else {
            return false;
         }
      }

      @Override
      public boolean mouseDragged(double mx, double my) {
         if (this.dragging) {
            this.setFromMouse(mx);
            return true;
         } else {
            return false;
         }
      }

      @Override
      public boolean mouseReleased(double mx, double my, int button) {
         // Always returns false, so a release is never reported as consumed even after a drag.
         this.dragging = false;
         this.pressed = false;
         return false;
      }

      @Override
      public void render(class_332 ctx, float deltaMs) {
         RenderUtils.text(ctx, this.label, (int) this.x, (int) this.y, Theme.TEXT, Fonts.Size.DESC);
         String value = this.value() + this.suffix;
         Fonts.drawValueRight(ctx, value, (int) (this.x + this.width), (int) this.y, Theme.TEXT, Fonts.Size.DESC);
         float ty = this.trackY();
         RenderUtils.fillRoundRect(ctx, (int) this.x, (int) ty, (int) this.width, (int) this.trackHeight(), (int) (this.trackHeight() / 2.0F), Theme.BG_CARD);
         // Math.max(1, ...) keeps min equal to max from dividing by zero; the clamp keeps
         // out-of-range values from drawing past the track.
         float frac = (float) (this.value() - this.min) / Math.max(1, this.max - this.min);
         frac = Math.max(0.0F, Math.min(1.0F, frac));
         // The fill is at least the track height wide, so a rounded stub shows even at the
         // minimum.
         float fw = Math.max(this.trackHeight(), this.width * frac);
         RenderUtils.fillRoundRect(ctx, (int) this.x, (int) ty, (int) fw, (int) this.trackHeight(), (int) (this.trackHeight() / 2.0F), Theme.accent());
         float knob = 8.0F;
         // Centres the knob on the end of the filled part.
         float kx = this.x + fw - knob / 2.0F;
         RenderUtils.fillRoundRect(ctx, (int) kx, (int) (ty - (knob - this.trackHeight()) / 2.0F), (int) knob, (int) knob, (int) (knob / 2.0F), -1);
      }
   }

   /**
    * Single-line text field; typed characters are appended up to maxLength, backspace deletes the
    * last character and a caret shows while focused.
    */
   public static final class TextField extends Widget {
      /**
       * Unlike the other value controls, the text is held here rather than behind a getter.
       */
      private final StringBuilder value = new StringBuilder();
      private final int maxLength;

      public TextField(String initial, int maxLength) {
         if (initial != null) {
            this.value.append(initial);
         }
         // The limit is checked only when typing; initial and setValue text can be longer.
         this.maxLength = maxLength;
      }

      public String value() {
         return this.value.toString();
      }

      public void setValue(String v) {
         this.value.setLength(0);
         if (v != null) {
            this.value.append(v);
         }
      }

      @Override
      protected float measureWidth(float availableWidth) {
         return 80.0F;
      }

      @Override
      protected float measureHeight() {
         return Fonts.lineHeight(Fonts.Size.DESC) + 8.0F;
      }

      @Override
      public boolean mouseClicked(double mx, double my, int button) {
         // A left click inside gains focus.
         if (button == 0 && this.contains(mx, my)) {
            this.focused = true;
            return true;
         } else {
            // Any other click, including one outside, clears focus and reports the click as not
            // consumed.
            this.focused = false;
            return false;
         }
      }

      @Override
      public boolean keyPressed(int key) {
         if (!this.focused) return false;
         // Backspace is the only key handled; on an empty field it is still consumed while
         // focused, and other keys fall through.
         if (key == GLFW.GLFW_KEY_BACKSPACE) {
            if (this.value.length() > 0) this.value.deleteCharAt(this.value.length() - 1);
            return true;
         } else {
            return false;
         }
      }

      @Override
      public boolean charTyped(char chr) {
         // Control characters such as newline or tab are rejected here, since editing keys arrive
         // through keyPressed.
         if (!this.focused || Character.isISOControl(chr)) return false;
         // A character past maxLength is dropped but still consumed while the field is focused.
         if (this.value.length() < this.maxLength) this.value.append(chr);
         return true;
      }

      @Override
      public void render(class_332 ctx, float deltaMs) {
         RenderUtils.flatCard(ctx, (int) this.x, (int) this.y, (int) this.width, (int) this.height, 6, Theme.BG_CARD, this.focused ? Theme.accentAlpha(153) : Theme.STROKE);
         RenderUtils.text(ctx, this.value.toString(), (int) (this.x + 6.0F), (int) (this.y + 4.0F), Theme.TEXT, Fonts.Size.DESC);
         if (this.focused) {
            // The caret is always drawn after the last character, as there is no cursor position
            // to track.
            float cx = this.x + 6.0F + Fonts.measure(this.value.toString(), Fonts.Size.DESC);
            RenderUtils.fillRoundRect(ctx, (int) cx, (int) (this.y + 4.0F), 1, (int) (Fonts.lineHeight(Fonts.Size.DESC) - 2.0F), 0, Theme.accent());
         }
      }
   }

   /** Keybind capture: a button that reads "..." while waiting for a binding. */
   public static final class Keybind extends Widget {
      private final Supplier<String> getter;
      private final Runnable onUnbind;
      /**
       * True between a click and the next bind call, while the box shows "..." and an accent
       * border.
       */
      private boolean waiting;

      public Keybind(Supplier<String> getter, Runnable onUnbind) {
         this.getter = getter;
         this.onUnbind = onUnbind;
      }

      public boolean isWaiting() {
         return this.waiting;
      }

      @Override
      protected float measureWidth(float availableWidth) {
         return 56.0F;
      }

      @Override
      protected float measureHeight() {
         return Fonts.lineHeight(Fonts.Size.DESC) + 8.0F;
      }

      @Override
      public boolean mouseClicked(double mx, double my, int button) {
         if (button == 0 && this.contains(mx, my)) {
            // Entering capture also sets focus; both are cleared only by bind.
            this.waiting = true;
            this.focused = true;
            return true;
         } else {
            return false;
         }
      }

      /**
       * Leaves capture mode and runs onUnbind; the label then comes from the getter again.
       */
      public void bind(String key) {
         this.waiting = false;
         this.focused = false;
         this.onUnbind.run();
      }

      @Override
      public void render(class_332 ctx, float deltaMs) {
         // Shows "..." while capturing, otherwise whatever the getter currently returns.
         String label = this.waiting ? "..." : this.getter.get();
         RenderUtils.flatCard(ctx, (int) this.x, (int) this.y, (int) this.width, (int) this.height, 6, Theme.BG_CARD, this.waiting ? Theme.accentAlpha(204) : Theme.STROKE);
         RenderUtils.textCentered(ctx, label, (int) (this.x + this.width / 2.0F), (int) (this.y + 4.0F), this.waiting ? Theme.accent() : Theme.TEXT, Fonts.Size.DESC);
      }
   }

   /** A small tinted pill showing a label in the given colour. */
   public static final class Chip extends Widget {
      private final String label;
      private final int color;

      public Chip(String label, int color) {
         this.label = label;
         this.color = color;
      }

      @Override
      protected float measureWidth(float availableWidth) {
         // Padded by 6 per side horizontally and 3 vertically around the SMALL font.
         return Fonts.measure(this.label, Fonts.Size.SMALL) + 12.0F;
      }

      @Override
      protected float measureHeight() {
         return Fonts.lineHeight(Fonts.Size.SMALL) + 6.0F;
      }

      @Override
      public void render(class_332 ctx, float deltaMs) {
         // The fill is the chip colour at alpha 51 and the corner radius is half the height,
         // giving round ends; the text uses the full colour.
         RenderUtils.fillRoundRect(ctx, (int) this.x, (int) this.y, (int) this.width, (int) this.height, (int) (this.height / 2.0F), RenderUtils.withAlpha(this.color, 51));
         RenderUtils.textCentered(ctx, this.label, (int) (this.x + this.width / 2.0F), (int) (this.y + (this.height - Fonts.lineHeight(Fonts.Size.SMALL)) / 2.0F), this.color, Fonts.Size.SMALL);
      }
   }
}
