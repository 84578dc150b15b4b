/*
 * Sizes and places a tree of UI nodes in two passes: measure under a width budget, then arrange
 * into absolute rectangles, then render. Box keeps children, padding, gap, alignment, justify,
 * wrap and min/max bounds; concrete subclasses supply measureChildren and arrangeChildren for
 * their own direction. measure returns a cached Size until the box is marked dirty, and the
 * size-affecting setters and add mark it dirty through invalidate, which walks up the parent chain
 * so every enclosing box re-measures. arrange records the box's rectangle, shrinks it by the
 * padding and hands the inner area to arrangeChildren, while render draws children in insertion
 * order.
 */
package com.tallavo.client.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_332;

/**
 * A small, dependency-free layout engine: containers with padding, gap, alignment, justify,
 * wrap and min/max constraints.
 *
 * <p>Usage: build a tree of {@link Box} containers, measure it with {@link Box#measure(float)}
 * to find its size under a given max width, then {@link Box#arrange(float, float, float, float)}
 * to assign each node an absolute rectangle, and finally render.
 */
public final class Layout {
   private Layout() {}

   /**
    * Insets in pixels; horizontal() and vertical() return the total of the two opposite sides.
    */
   public record Padding(float top, float right, float bottom, float left) {
      public static final Padding NONE = new Padding(0.0F, 0.0F, 0.0F, 0.0F);
      public static final Padding XS = new Padding(4.0F, 4.0F, 4.0F, 4.0F);
      public static final Padding SM = new Padding(8.0F, 8.0F, 8.0F, 8.0F);
      public static final Padding MD = new Padding(12.0F, 12.0F, 12.0F, 12.0F);
      public static final Padding LG = new Padding(16.0F, 16.0F, 16.0F, 16.0F);
      public static final Padding XL = new Padding(24.0F, 24.0F, 24.0F, 24.0F);

      public static Padding all(float v) {
         return new Padding(v, v, v, v);
      }

      public static Padding of(float top, float right, float bottom, float left) {
         return new Padding(top, right, bottom, left);
      }

      /**
       * Unlike the instance method of the same name, which sums left and right, this sets left and
       * right both to v.
       */
      public static Padding horizontal(float v) {
         return new Padding(0.0F, v, 0.0F, v);
      }

      public static Padding vertical(float v) {
         return new Padding(v, 0.0F, v, 0.0F);
      }

      public float horizontal() {
         return this.left + this.right;
      }

      public float vertical() {
         return this.top + this.bottom;
      }
   }

   public enum Align {
      START,
      CENTER,
      END,
      STRETCH
   }

   public enum Justify {
      START,
      CENTER,
      END,
      SPACE_BETWEEN,
      SPACE_AROUND
   }

   /**
    * A measured width and height; ZERO also marks a box whose cache has been reset.
    */
   public record Size(float width, float height) {
      public static final Size ZERO = new Size(0.0F, 0.0F);
   }

   /** A laid-out node: it measures itself under a width budget and renders into an assigned rect. */
   public interface Node {
      Size measure(float availableWidth);
      void arrange(float x, float y, float width, float height);
      default void render(class_332 ctx, float deltaMs) {}
   }

   /**
    * Container base. Handles children, padding, gap, min/max constraints, and dirty tracking
    * (adding a child invalidates the cached measurement up the parent chain).
    * Cross-axis sizing: STRETCH fills the cross extent, anything else uses the child's size.
    */
   public abstract static class Box implements Node {
      /**
       * Drawn in list order, so later children paint over earlier ones.
       */
      protected final List<Node> children = new ArrayList<>();
      protected Padding padding = Padding.NONE;
      protected float gap;
      protected Align align = Align.START;
      protected Justify justify = Justify.START;
      protected boolean wrap;
      /**
       * -1 means no bound; clamp ignores any negative value.
       */
      protected float minWidth = -1.0F;
      protected float maxWidth = -1.0F;
      protected float minHeight = -1.0F;
      protected float maxHeight = -1.0F;
      /**
       * The rectangle last passed to arrange, padding included.
       */
      public float x;
      public float y;
      public float width;
      public float height;
      /**
       * Set only when this box is added to another Box through add.
       */
      private Box parent;
      /**
       * Starts true so the first measure always computes.
       */
      private boolean dirty = true;
      private Size cached = Size.ZERO;

      public Box add(Node child) {
         this.children.add(child);
         // Only Box children get a parent link; other Node types can't invalidate their container
         // on their own.
         if (child instanceof Box b) {
            b.parent = this;
            b.invalidate();
         }

         this.invalidate();
         return this;
      }

      public Box addAll(Collection<? extends Node> nodes) {
         for (Node n : nodes) {
            this.add(n);
         }

         return this;
      }

      public List<Node> children() {
         return this.children;
      }

      public Box padding(Padding p) {
         this.padding = p;
         this.invalidate();
         return this;
      }

      public Box gap(float g) {
         this.gap = g;
         this.invalidate();
         return this;
      }

      /**
       * align and justify don't call invalidate, unlike the other setters.
       */
      public Box align(Align a) {
         this.align = a;
         return this;
      }

      public Box justify(Justify j) {
         this.justify = j;
         return this;
      }

      public Box wrap(boolean w) {
         this.wrap = w;
         this.invalidate();
         return this;
      }

      public Box minWidth(float v) {
         this.minWidth = v;
         this.invalidate();
         return this;
      }

      public Box maxWidth(float v) {
         this.maxWidth = v;
         this.invalidate();
         return this;
      }

      public Box minHeight(float v) {
         this.minHeight = v;
         this.invalidate();
         return this;
      }

      public Box maxHeight(float v) {
         this.maxHeight = v;
         this.invalidate();
         return this;
      }

      /**
       * Clears the cache here and in every ancestor up to the root, so each enclosing box
       * re-measures on its next measure call.
       */
      public void invalidate() {
         this.dirty = true;
         this.cached = Size.ZERO;
         if (this.parent != null) {
            this.parent.invalidate();
         }
      }

      public boolean isDirty() {
         return this.dirty;
      }

      @Override
      public final Size measure(float availableWidth) {
         // The cache ignores availableWidth: a clean box returns its earlier size even when asked
         // under a different width.
         if (!this.dirty && this.cached != null) return this.cached;

         // With padding MD and a budget of 200, children get 176; content 150 wide gives 174, or
         // 160 if maxWidth is 160.
         float inner = Math.max(0.0F, availableWidth - this.padding.horizontal());
         Size content = this.measureChildren(inner);
         float w = clamp(content.width() + this.padding.horizontal(), this.minWidth, this.maxWidth);
         float h = clamp(content.height() + this.padding.vertical(), this.minHeight, this.maxHeight);
         this.cached = new Size(w, h);
         this.dirty = false;
         return this.cached;
      }

      @Override
      public final void arrange(float x, float y, float width, float height) {
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
         // Children are placed inside the padding; the inner size is floored at 0 when the padding
         // exceeds the rectangle.
         this.arrangeChildren(x + this.padding.left, y + this.padding.top, Math.max(0.0F, width - this.padding.horizontal()), Math.max(0.0F, height - this.padding.vertical()));
      }

      protected abstract Size measureChildren(float availableWidth);

      protected abstract void arrangeChildren(float x, float y, float width, float height);

      @Override
      public void render(class_332 ctx, float deltaMs) {
         for (Node child : this.children) {
            child.render(ctx, deltaMs);
         }
      }

      /** Negative bounds mean "unconstrained". */
      protected static float clamp(float v, float min, float max) {
         // min is applied before max, so if min exceeds max the result is max; with min 50, max -1
         // and v 30, the result is 50.
         if (min >= 0.0F) {
            v = Math.max(min, v);
         }

         if (max >= 0.0F) {
            v = Math.min(max, v);
         }

         return v;
      }

      /**
       * With 100 available and a 40 child, CENTER gives 30 and END 60; START and STRETCH give 0,
       * and a child larger than the space gets a negative offset.
       */
      protected static float crossOffset(float available, float childSize, Align align) {
         return switch (align) {
            case CENTER -> (available - childSize) / 2.0F;
            case END -> available - childSize;
            default -> 0.0F;
         };
      }

      /**
       * STRETCH fills the whole cross extent; every other alignment keeps the child's own size.
       */
      protected static float crossSize(float available, float childSize, Align align) {
         return align == Align.STRETCH ? available : childSize;
      }
   }
}
