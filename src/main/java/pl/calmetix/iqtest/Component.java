/*
 * Base for drawable elements: stores position and size, decides each frame whether to redraw, and
 * keeps a pausable local clock. paint sets the time, resolves the dirty flag, translates to posX,
 * posY, calls render and keeps its result as the next dirty state; graphics is set only during
 * that call. pushState and popState save and restore clip and translation around drawing.
 */
package pl.calmetix.iqtest;

public abstract class Component {
   /**
    * Signal that onSignal answers by setting alwaysDirty.
    */
   public static final Object SENTINEL = new Object();
   public final GameContext screen;
   public int posX;
   public int posY;
   public int width;
   public int height;
   /**
    * Total paused time subtracted from world time; pauseStart is 0 when not paused.
    */
   private long pauseOffset;
   private long pauseStart = 0L;
   /**
    * Replaced with a new object to request a redraw; paint compares it by identity with lastToken.
    */
   public volatile Object repaintToken;
   private Object lastToken;
   public boolean dirty;
   public boolean alwaysDirty;
   public long now;
   public long frameTime;
   public CanvasWrapper graphics;
   private int[][] stateStack;
   private int stackDepth;

   public Component(GameContext screen, int width, int height) {
      this(screen, 0, 0, width, height);
   }

   public Component(GameContext screen, int x, int y, int width, int height) {
      this.screen = screen;
      this.posX = x;
      this.posY = y;
      this.width = width;
      this.height = height;
      this.dirty = true;
      this.alwaysDirty = true;
   }

   public final long localTime(long worldTime) {
      // Example: pauseOffset 300 and world time 1000 give 700; while paused the clock stays at
      // pauseStart - pauseOffset.
      return (this.pauseStart != 0L ? this.pauseStart : worldTime) - this.pauseOffset;
   }

   public void clearBuffers() {
      // Drops the saved state records only outside paint.
      if (this.graphics == null) {
         this.stateStack = null;
      }

   }

   public void onState(int state, boolean wasDirty) {
   }

   public final void paint(long frameTime, CanvasWrapper g) {
      this.frameTime = frameTime;
      this.now = (this.pauseStart != 0L ? this.pauseStart : frameTime) - this.pauseOffset;
      this.graphics = g;
      // With alwaysDirty false every paint redraws; otherwise only a changed token forces it, and
      // dirty keeps what the previous render returned.
      if (!this.alwaysDirty) {
         this.dirty = true;
      } else {
         Object token = this.repaintToken;
         if (token != this.lastToken) {
            this.lastToken = token;
            this.dirty = true;
         }
      }

      this.graphics.translate(this.posX, this.posY);
      this.dirty = this.render();
      g.translate(-this.posX, -this.posY);
      this.graphics = null;
   }

   public void onCommand(Event event) {
   }

   public void onFocus(boolean hasFocus) {
   }

   public void onData(byte[] data) {
   }

   public abstract boolean render();

   public void onIdle() {
   }

   public boolean onKey(int type, int code) {
      return true;
   }

   public boolean onPointer(int type, int x, int y) {
      return true;
   }

   public boolean onSignal(Object signal) {
      boolean handled = false;
      if (signal == SENTINEL) {
         this.alwaysDirty = true;
         handled = true;
      }

      return handled;
   }

   public final void pause() {
      this.pauseStart = this.screen.app.currentTime();
   }

   public final void resume() {
      // Adds the paused span to the offset so local time resumes where it stopped.
      this.pauseOffset += this.screen.app.currentTime() - this.pauseStart;
      this.pauseStart = 0L;
   }

   public final boolean isPaused() {
      return this.pauseStart != 0L;
   }

   public final void pushState() {
      if (this.stateStack == null) {
         // Records are six ints: clip x, y, width, height and translate x, y; the stack grows by
         // three and keeps existing records.
         this.stateStack = new int[3][6];
      } else if (this.stackDepth >= this.stateStack.length) {
         int[][] newStack = new int[this.stateStack.length + 3][];

         for(int i = 0; i < newStack.length; ++i) {
            newStack[i] = i < this.stateStack.length ? this.stateStack[i] : new int[6];
         }

         this.stateStack = newStack;
      }

      int[] s = this.stateStack[this.stackDepth++];
      s[0] = this.graphics.getClipX();
      s[1] = this.graphics.getClipY();
      s[2] = this.graphics.getClipWidth();
      s[3] = this.graphics.getClipHeight();
      s[4] = this.graphics.getTranslateX();
      s[5] = this.graphics.getTranslateY();
   }

   public final void popState() {
      // Must pair with a pushState during the same paint.
      --this.stackDepth;
      int[] s = this.stateStack[this.stackDepth];
      this.graphics.translate(s[4] - this.graphics.getTranslateX(), s[5] - this.graphics.getTranslateY());
      this.graphics.setClip(s[0], s[1], s[2], s[3]);
   }

   public final void restoreState() {
      // Restores the top record without popping it.
      int[] s = this.stateStack[this.stackDepth - 1];
      this.graphics.translate(s[4] - this.graphics.getTranslateX(), s[5] - this.graphics.getTranslateY());
      this.graphics.setClip(s[0], s[1], s[2], s[3]);
   }
}
