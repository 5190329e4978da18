/*
 * Shows a centred dialog: a framed viewport of vertically stacked child components that scrolls by
 * key steps or pointer drag and, when labels are given, a button row below it where arrows cycle
 * the labels and confirming dispatches event 18. The create methods load the shared frame, button
 * and arrow images once, size the dialog to its content and centre it. Input handlers only record
 * intent and swap repaintToken, and render animates those values over 200 ms, returning true while
 * motion continues so Component.paint keeps redrawing. The lock object serialises scroll state
 * between input and drawing.
 */
package pl.calmetix.iqtest;

public final class ChoiceMenu extends Component {
   /**
    * Width of the first frame piece, used as the frame thickness on every side; set when the first
    * dialog is created.
    */
   private static int margin;
   /**
    * Sampled by render for the arrow swing; each entry is scaled by 15/1024, so an entry of 1024
    * gives a 15 pixel offset.
    */
   public static int[] waveTable;
   private static Sprite[] menuImages;
   private static Sprite arrowImage;
   private static int arrowWidth;
   private static int arrowHeight;
   /**
    * Colour ramp handed to the scrollbar drawer; rebuilt on every create call.
    */
   private static int[][] colorRamp;
   /**
    * ARGB pixels of the button image: three cells of cellWidth side by side, used as left cap,
    * tiling middle and right cap.
    */
   private static int[] pixels;
   private static int cellWidth;
   private static int imageHeight;
   public static final String[] buttonsOk = new String[]{"OK"};
   public static final String[] buttonsOkRetry = new String[]{"OK", "Innym razem"};
   public static final String[] buttonsOkCancel = new String[]{"OK", "Anuluj"};
   public static final String[] buttonsYesNo = new String[]{"Tak", "Nie"};

   // ── Config ─────────────────────────────────────────────────────
   public final int style;
   private final Component[] children;
   private final int contentHeight;
   private final String[] labels;
   private final int[] labelWidths;
   private final BitmapFont font;
   private final int fontHeight;
   private final boolean scrollable;
   private final int viewHeight;
   private final int contentWidth;
   private final int labelY;
   private final int labelAreaHeight;

   // ── State ──────────────────────────────────────────────────────
   private int selected;
   /**
    * Target label while a 200 ms switch animation runs, or -1; written by input handlers and read
    * by render, hence volatile, and while set all pointer input is ignored.
    */
   private volatile int pendingIndex = -1;
   /**
    * End time of the label switch, or 0 until render starts it.
    */
   private long pendingTime = 0L;
   /**
    * Guards scrollOffset and scrollTime, which key handlers, pointer drags and render all update.
    */
   private Object lock;
   /**
    * Vertical content offset, kept between viewHeight - contentHeight and 0; more negative values
    * show content further down.
    */
   private int scrollOffset;
   private int clipWidth;
   /**
    * End time of a 200 ms key scroll step in local time, or 0 when no step is running.
    */
   private long scrollTime;
   private boolean scrollForward;
   /**
    * Pointer y of the last drag event, or Integer.MIN_VALUE when no drag is active.
    */
   private int dragStartY = Integer.MIN_VALUE;
   /**
    * Which half of the 500 ms arrow swing cycle is shown; flipped each time blinkTime passes.
    */
   private boolean blinkState;
   private long blinkTime;
   private int arrowY;
   /**
    * Set by a press on the button centre; a release there confirms only if this is still set.
    */
   private volatile boolean pressed;

   private static int resolveWidth(GameContext screen, int width) {
      if (width == -1) {
         // the dialog uses a fixed width
         width = 648;
      }

      return width;
   }

   /**
    * Reuses dst only if it is at least width by height, otherwise allocates a new sprite; it then
    * copies the frame buffer area under the dialog by drawing it shifted by -posX, -posY and draws
    * the frame over it.
    */
   public static Sprite renderTo(ChoiceMenu cm, Sprite dst) {
      GameContext screen = cm.screen;
      int x = cm.posX;
      int y = cm.posY;
      int width = cm.width;
      int height = cm.height;
      if (dst == null || dst.image.getWidth() < width || dst.image.getHeight() < height) {
         dst = Sprite.create(width, height);
      }

      CanvasWrapper g = dst.getGraphics();
      g.setClip(0, 0, width, height);
      g.drawSprite(screen.frameBuffer, -x, -y, 20);
      BaseProtocol.drawFrame(dst.getGraphics(), menuImages, cm.width, cm.height, margin);
      return dst;
   }

   public static ChoiceMenu create(GameContext screen, int style, int width, int height, Component[] children, String[] labels, int selection) {
      // Shared images load on the first call and are reused by every later dialog.
      if (ChoiceMenu.menuImages == null) {
         ChoiceMenu.menuImages = BaseProtocol.splitFrames(BaseProtocol.loadSprite("dc"));
         ChoiceMenu.margin = ChoiceMenu.menuImages[0].image.getWidth();
      }

      if (ChoiceMenu.pixels == null) {
         Sprite img = BaseProtocol.loadSprite("db");
         int w = img.image.getWidth();
         ChoiceMenu.cellWidth = w / 3;
         ChoiceMenu.imageHeight = img.image.getHeight();
         ChoiceMenu.pixels = new int[ChoiceMenu.imageHeight * w];
         img.getPixels(ChoiceMenu.pixels, w, w, ChoiceMenu.imageHeight);
      }

      if (ChoiceMenu.arrowImage == null) {
         ChoiceMenu.arrowImage = BaseProtocol.loadSprite("da");
         ChoiceMenu.arrowWidth = ChoiceMenu.arrowImage.image.getWidth();
         ChoiceMenu.arrowHeight = ChoiceMenu.arrowImage.image.getHeight();
      }

      ChoiceMenu.colorRamp = BaseProtocol.createColorRamp(4, 0x33FFFFFF, 0x77FFFFFF, 0xCCFFFFFF);
      ChoiceMenu menu;
      if (screen == null) {
         // Without a screen the result is a placeholder with zero position and size, no children
         // and no labels.
         menu = new ChoiceMenu(null, style, 0, 0, 0, 0, 0, false, null, 0, null, null, 0);
      } else {
         width = resolveWidth(screen, width);
         if (height == -1) {
            // the dialog uses a fixed height
            height = 1152;
         }

         int contentHeight = 0;
         Component[] comps;
         if (children != null) {
            for(int i = 0; i < children.length; ++i) {
               // Null children add nothing to the stacked height.
               contentHeight += children[i] == null ? 0 : children[i].height;
            }
         }

         BitmapFont font = screen.app.buttonFont;
         // The viewport gets what remains after the frame on both sides, the 10 pixel top inset
         // and either the button row (image height plus 60) or a 30 pixel gap. Example with margin
         // 20, image height 40 and labels: 1152 - 40 - 10 - 100 = 1002.
         int viewHeight = height - (margin << 1) - 10 - (labels != null ? ChoiceMenu.imageHeight + 60 : 30);
         int excess = viewHeight - contentHeight;
         // Content shorter than the viewport shrinks the whole dialog by the difference;
         // continuing the example, 300 pixels of content gives excess 702, height 450 and
         // viewHeight 300.
         if (excess > 0) {
            height -= excess;
            viewHeight -= excess;
         }

         // Only content taller than the viewport gets a scrollbar.
         boolean scrollable = excess < 0;
         int posX = screen.screenWidth - width >> 1;
         int posY = screen.screenHeight - height >> 1;
         if (children != null) {
            comps = children;
         } else {
            comps = new Component[0];
         }

         menu = new ChoiceMenu(screen, style, posX, posY, width, height, viewHeight, scrollable, labels, selection, font, comps, contentHeight);
      }

      return menu;
   }

   public static ChoiceMenu createWithOptions(GameContext screen, int style, String caption, String[] items) {
      return createWithText(screen, style, caption, items, 0);
   }

   public static ChoiceMenu createIndexed(GameContext screen, int style, String caption, String[] items, int selection) {
      return createWithText(screen, style, caption, items, selection);
   }

   public static ChoiceMenu createMessage(GameContext screen, String caption) {
      return createWithText(screen, 0, caption, null, 0);
   }

   private static ChoiceMenu createWithText(GameContext screen, int style, String caption, String[] items, int selection) {
      BitmapFont font = screen.app.textFont;
      Component[] content;
      if (caption == null) {
         content = null;
      } else {
         // The wrap width leaves the frame on both sides plus 10 pixels of padding on each,
         // matching the 10 pixel indent render gives children.
         int width = resolveWidth(screen, -1) - (margin << 1) - 20;
         content = new Component[1];
         content[0] = new WrappedText(screen, 0, 0, width, caption, font);
      }

      return create(screen, style, -1, -1, content, items, selection);
   }

   private ChoiceMenu(GameContext screen, int style, int x, int y, int width, int height, int viewHeight, boolean scrollable, String[] labels, int selection, BitmapFont font, Component[] components, int contentHeight) {
      super(screen, x, y, width, height);
      this.lock = new Object();
      this.scrollTime = 0L;
      this.style = style;
      this.viewHeight = viewHeight;
      this.contentWidth = width - (margin << 1);
      this.clipWidth = this.contentWidth;
      this.scrollable = scrollable;
      this.children = components;
      this.contentHeight = contentHeight;
      if (labels != null && labels.length > 0) {
         this.labels = labels;
         this.labelWidths = new int[labels.length];
         this.selected = selection;
         this.font = font;
         this.fontHeight = this.font.height;
         // Centres the text vertically in the button image.
         this.labelY = ChoiceMenu.imageHeight - this.fontHeight >> 1;
         this.labelAreaHeight = ChoiceMenu.imageHeight + 60;
         this.arrowY = this.labelAreaHeight - ChoiceMenu.arrowHeight >> 1;

         for(int i = 0; i < this.labelWidths.length; ++i) {
            this.labelWidths[i] = font.stringWidth(labels[i]);
         }

         if (labels.length > 1) {
            this.blinkTime = 0L;
         }
      } else {
         this.labels = null;
         this.labelWidths = null;
         this.font = null;
         this.fontHeight = 0;
         this.labelAreaHeight = 0;
         this.labelY = 0;
      }

   }

   @Override
   public final boolean onKey(int type, int code) {
      switch (code) {
         case -5:
            if (type == 0 && this.labels != null) {
               this.screen.app.dispatch(18, null);
            }
            break;
         case -4:
            if (type != 1 && this.labels != null) {
               this.repaintToken = new Object();
               // Wraps forward: selected 2 of 3 labels gives 0. The new repaintToken makes the
               // next paint redraw.
               this.pendingIndex = (this.selected + 1) % this.labels.length;
            }
            break;
         case -3:
            if (type != 1 && this.labels != null) {
               this.repaintToken = new Object();
               // Adding the length keeps the remainder non-negative: selected 0 of 3 gives 2.
               this.pendingIndex = (this.labels.length + this.selected - 1) % this.labels.length;
            }
            break;
         case -2:
            if (type != 1) {
               synchronized(this.lock) {
                  // Starts a step only when the content can still move and no step is running;
                  // render then moves the offset by 160 towards viewHeight - contentHeight over
                  // 200 ms.
                  if (this.scrollOffset > this.viewHeight - this.contentHeight && this.scrollTime == 0L) {
                     this.repaintToken = new Object();
                     this.scrollForward = false;
                     this.scrollTime = this.localTime(this.screen.app.currentTime()) + 200L;
                  }
               }
            }
            break;
         case -1:
            if (type != 1) {
               synchronized(this.lock) {
                  // Same as above but moving the offset towards 0.
                  if (this.scrollOffset < 0 && this.scrollTime == 0L) {
                     this.repaintToken = new Object();
                     this.scrollForward = true;
                     this.scrollTime = this.localTime(this.screen.app.currentTime()) + 200L;
                  }
               }
            }
      }

      return false;
   }

   @Override
   public final boolean onPointer(int type, int x, int y) {
      // Coordinates arrive relative to the dialog and are shifted to the inside of the frame.
      // Returns false.
      int sx = x - margin;
      int sy = y - margin;
      if (this.pendingIndex == -1) {
         if (this.dragStartY != Integer.MIN_VALUE) {
            int oldOffset;
            int newOffset;
            if (type == 1) {
               oldOffset = this.scrollOffset;
               synchronized(this.lock) {
                  // Moves by the change since the last event, clamped to the scroll range;
                  // dragStartY is updated afterwards so each move applies only its own delta.
                  newOffset = Math.min(0, Math.max(this.viewHeight - this.contentHeight, this.scrollOffset + sy - this.dragStartY));
                  if (oldOffset != newOffset) {
                     this.repaintToken = new Object();
                  }

                  this.scrollOffset = newOffset;
               }

               this.dragStartY = sy;
            } else if (type == 2) {
               // Ending the drag repaints so the scrollbar returns to its idle style.
               this.repaintToken = new Object();
               this.dragStartY = Integer.MIN_VALUE;
            }
         } else if (sx >= 0 && sx < this.width && sy >= 0 && sy < this.viewHeight) {
            // Over the viewport, overflowing content starts a drag on press; otherwise a single
            // child receives the event in its own coordinates.
            if (this.viewHeight < this.contentHeight) {
               if (type == 0 && this.viewHeight < this.contentHeight) {
                  this.dragStartY = sy;
               }
            } else if (this.children.length == 1) {
               this.children[0].onPointer(type, sx - this.children[0].posX, sy - this.children[0].posY);
            }
         } else if (this.labels != null) {
            int btnY = sy - this.viewHeight;
            if (sx >= 0 && sx < this.contentWidth && btnY >= 0 && btnY < this.labelAreaHeight) {
               // Left edge of the button minus 15. Example: contentWidth 600 and label width 100
               // give (600 - 214) >> 1 = 193, so a release below 193 picks the previous label,
               // above 407 the next one, and the band between is the button.
               int leftArrowEnd = this.contentWidth - (this.labelWidths[this.selected] + 84 + 30) >> 1;
               if (sx < leftArrowEnd) {
                  if (type == 2) {
                     this.onKey(0, -3);
                  }
               } else if (sx > this.contentWidth - leftArrowEnd) {
                  if (type == 2) {
                     this.onKey(0, -4);
                  }
               } else if (type == 0) {
                  this.repaintToken = new Object();
                  this.pressed = true;
               } else if (this.pressed && type == 2) {
                  this.repaintToken = new Object();
                  this.pressed = false;
                  this.screen.app.dispatch(18, null);
               }
            }
         }

         // Any release clears the press, so releasing outside the button cancels it.
         if (type == 2) {
            this.pressed = false;
         }
      }

      return false;
   }

   @Override
   public final boolean render() {
      boolean animating = false;
      this.pushState();
      Sprite bg = this.screen.background;
      CanvasWrapper g = this.graphics;
      // Only dirty frames clear the whole dialog to the background; otherwise just the arrows are
      // redrawn.
      if (this.dirty) {
         g.setClip(0, 0, this.width, this.height);
         g.drawSprite(bg, 0, 0, 20);
      }

      // Moves inside the frame with a 10 pixel top inset and clips to the viewport.
      g.translate(margin, margin + 10);
      g.setClip(0, 0, this.clipWidth, this.viewHeight);
      int drawY;
      synchronized(this.lock) {
         if (this.scrollTime != 0L) {
            animating = true;
            // Step over: commit the full 160 pixel move clamped to the scroll range and end the
            // step.
            if (this.now > this.scrollTime) {
               drawY = this.scrollOffset + (this.scrollForward ? 1 : -1) * 160;
               if (drawY < this.viewHeight - this.contentHeight) {
                  drawY = this.viewHeight - this.contentHeight;
               }

               if (drawY > 0) {
                  drawY = 0;
               }

               this.scrollTime = 0L;
               this.scrollOffset = drawY;
            } else {
               // In progress: move in proportion to elapsed time, 200 - (scrollTime - now), so 100
               // ms elapsed gives 80 pixels. Hitting a limit clamps and sets scrollTime to now, so
               // a later frame commits the step.
               drawY = this.scrollOffset + (this.scrollForward ? 1 : -1) * 160 * (int)(200L - this.scrollTime + this.now) / 200;
               if (drawY < this.viewHeight - this.contentHeight) {
                  drawY = this.viewHeight - this.contentHeight;
                  this.scrollTime = this.now;
               } else if (drawY > 0) {
                  drawY = 0;
                  this.scrollTime = this.now;
               }
            }
         } else {
            drawY = this.scrollOffset;
         }
      }

      if (this.dirty) {
         g.translate(10, 0);
         int n = this.children.length;
         int cy = drawY;

         // Children stack by height from the scroll offset; only those overlapping the viewport
         // are painted, each forced dirty to draw fully, and a child that still reports work keeps
         // the dialog animating.
         for(int i = 0; i < n; ++i) {
            Component child = this.children[i];
            if (child.posY + cy + child.height > 0 && child.posY + cy < this.viewHeight) {
               g.translate(0, cy);
               child.dirty = true;
               child.paint(this.frameTime, g);
               animating |= child.dirty;
               g.translate(0, -cy);
            }

            cy += child.height;
         }

         g.translate(-10, 0);
         if (this.scrollable) {
            // Thumb position is the scrolled distance -drawY; the last argument switches style
            // while a drag is active.
            BaseProtocol.drawScrollbar(g, this.contentHeight, this.viewHeight, -drawY, this.clipWidth - 8 - 2, 0, 32, 4, colorRamp, this.dragStartY == Integer.MIN_VALUE ? 1 : 2);
         }
      }

      g.translate(0, this.viewHeight);
      if (this.labels != null) {
         g.setClip(0, 0, this.contentWidth, this.labelAreaHeight);
         int lw;
         if (this.dirty) {
            // drawY is reused here for the pending label index.
            drawY = this.pendingIndex;
            if (drawY != -1) {
               animating = true;
               if (this.pendingTime == 0L) {
                  this.pendingTime = this.now + 200L;
                  lw = this.labelWidths[this.selected];
               } else if (this.now <= this.pendingTime) {
                  // Blends label widths by remaining time: old 100, new 60 and 50 ms left give
                  // (100*50 + 60*150) / 200 = 70.
                  lw = (int)(this.pendingTime - this.now);
                  lw = (this.labelWidths[this.selected] * lw + this.labelWidths[drawY] * (200 - lw)) / 200;
               } else {
                  // Transition over: commit the new label and clear the pending state.
                  this.pendingIndex = -1;
                  this.selected = drawY;
                  this.pendingTime = 0L;
                  lw = this.labelWidths[this.selected];
               }
            } else {
               lw = this.labelWidths[this.selected];
            }
         } else {
            lw = this.labelWidths[this.selected];
         }

         // Centres a button lw + 84 wide, with 42 pixels on each side of the text.
         int btnX = this.contentWidth - (lw + 84) >> 1;
         int swing;
         if (this.labels.length > 1) {
            // The catch-up loops flip blinkState once per elapsed 500 ms period after skipped
            // frames, and step back when the local clock is more than a period behind blinkTime.
            if (this.blinkTime == 0L) {
               this.blinkTime = this.now + 500L;
            } else if (this.blinkTime <= this.now) {
               do {
                  this.blinkState = !this.blinkState;
                  this.blinkTime += 500L;
               } while(this.blinkTime <= this.now);
            } else {
               while(this.blinkTime > this.now + 500L) {
                  this.blinkState = !this.blinkState;
                  this.blinkTime -= 500L;
               }
            }

            // The position within the current period picks a table index, reversed on alternate
            // halves so the arrows swing out and back.
            swing = (waveTable.length - 1) * (int)(this.blinkTime - this.now) / 500;
            swing = (this.blinkState ? (waveTable.length - 1) - swing : swing);
            swing = waveTable[swing] * 15 >> 10;
            int chX;
            int x;
            if (!this.dirty) {
               // restore the background behind both arrows before redrawing them
               chX = btnX - (arrowWidth << 1) - 15;
               // Each strip is arrowWidth + 15 wide to cover the arrow at any swing from 0 to 15,
               // and is clamped inside the dialog; bg is addressed in dialog coordinates, hence
               // the margin, inset and viewHeight offsets.
               x = Math.max(-margin, chX);
               g.drawRegion(bg, margin + x, margin + 10 + this.viewHeight + this.arrowY, arrowWidth + 15, arrowHeight, 0, x, this.arrowY);
               chX = btnX + lw + 84 + arrowWidth;
               x = Math.min(this.width - (arrowWidth + 15) - margin, chX);
               g.drawRegion(bg, margin + x, margin + 10 + this.viewHeight + this.arrowY, arrowWidth + 15, arrowHeight, 0, x, this.arrowY);
            }

            // Each arrow leaves a gap of one arrow width plus swing from the button; the right one
            // is drawn with transform 2 rather than 0.
            chX = btnX - (arrowWidth << 1) - swing;
            g.drawRegion(arrowImage, 0, 0, arrowWidth, arrowHeight, 0, chX, this.arrowY);
            chX = btnX + lw + 84 + arrowWidth + swing;
            g.drawRegion(arrowImage, 0, 0, arrowWidth, arrowHeight, 2, chX, this.arrowY);
         }

         if (this.dirty) {
            int top = 30;
            // Draws the caps from cells 0 and 2, then tiles the middle cell under a clip that
            // trims the last tile; the scanlength is the full three-cell row.
            g.drawRGB(pixels, 0, cellWidth * 3, btnX, top, cellWidth, imageHeight);
            g.drawRGB(pixels, cellWidth << 1, cellWidth * 3, btnX + lw + 84 - cellWidth, top, cellWidth, imageHeight);
            g.setClip(btnX + cellWidth, top, lw + 84 - (cellWidth << 1), this.labelAreaHeight);

            for(int chX = 0; chX < lw + 84 - (cellWidth << 1); chX += cellWidth) {
               g.drawRGB(pixels, cellWidth, cellWidth * 3, btnX + cellWidth + chX, top, cellWidth, imageHeight);
            }

            // Text is clipped to the animated width, so a growing or shrinking button reveals the
            // selected label centred on its full width.
            g.setClip(btnX + (84 >> 1), top + this.labelY, lw, this.fontHeight);
            this.font.drawText(g, this.labels[this.selected], this.contentWidth - this.labelWidths[this.selected] >> 1, top + this.labelY, 0);
         }
      }

      g.translate(-margin, -(margin + this.viewHeight));
      // popState restores the translate and clip saved at the start.
      this.popState();
      return animating;
   }

   public final int selectedIndex() {
      // Reports the pending target during a switch, so a confirm mid-animation gets the new label.
      return this.pendingIndex != -1 ? this.pendingIndex : this.selected;
   }
}
