package pl.calmetix.iqtest;

import java.util.Vector;

public final class WrappedText extends Component {
   private final int lineHeight;
   private final int textY;
   private final String[] lines;
   private int highlight = -1;
   private BitmapFont font;
   private BitmapFont currentFont;

   public WrappedText(GameContext screen, int x, int y, int width, String text, BitmapFont font) {
      this(screen, x, y, width, wrapLines(width, text, font), font);
   }

   private WrappedText(GameContext screen, int x, int y, int width, String[] lines, BitmapFont font) {
      // Line height is 130% of the font height. Example: 20 gives 26, and textY (the line's
      // vertical offset) is (26 - 20) >> 1 = 3.
      super(screen, x, y, width, font.height * 130 / 100 * lines.length);
      this.font = font;
      this.currentFont = font;
      this.lineHeight = this.currentFont.height * 130 / 100;
      this.textY = this.lineHeight - this.currentFont.height >> 1;
      this.lines = lines;
   }

   /**
    * Breaks at the last space when a character would reach the width, or at a newline; with no
    * space on the line it breaks before that character. Carriage returns are skipped and empty
    * text gives no lines.
    */
   private static String[] wrapLines(int width, String text, BitmapFont font) {
      StringBuffer buf = new StringBuffer("");
      Vector lines = new Vector();
      int lastSpace = -1;
      int i = 0;
      int lineWidth = 0;

      while(i < text.length()) {
         boolean appendChar = true;
         char ch = text.charAt(i);
         if (ch == ' ') {
            lastSpace = i;
         } else if (ch == '\r') {
            ++i;
            continue;
         }

         if (ch == '\n' || font.charWidth(ch) + lineWidth >= width) {
            if (lastSpace != -1 && ch != '\n') {
               // Removes the space and word fragment already appended and rewinds to the space so
               // the word is rescanned on the next line. Example: "hello world" overflowing at 'r'
               // leaves buf "hello wo", which loses 8 - 5 = 3 chars to become "hello", and
               // scanning resumes after index 5.
               buf.delete(buf.length() - (i - lastSpace), buf.length());
               ch = text.charAt(lastSpace);
            } else {
               lastSpace = i;
            }

            lines.addElement(buf.toString());
            buf.delete(0, buf.length());
            // A newline or space that ends a line is dropped; any other character starts the next
            // line.
            appendChar = ch != '\n' && ch != ' ';
            i = lastSpace;
            lineWidth = 0;
            lastSpace = -1;
         }

         if (appendChar) {
            lineWidth += font.charWidth(ch);
            buf.append(ch);
         }

         ++i;
      }

      if (buf.length() > 0) {
         lines.addElement(buf.toString());
      }

      String[] result = new String[lines.size()];

      for(i = 0; i < lines.size(); ++i) {
         result[i] = (String)lines.elementAt(i);
      }

      return result;
   }

   @Override
   public final boolean render() {
      if (this.currentFont != this.font) {
         this.currentFont = this.font;
         this.dirty = true;
      }

      if (this.dirty) {
         // highlight stays -1 unless set, so there is no fill by default.
         if (this.highlight >= 0) {
            this.graphics.setColor(this.highlight);
            this.graphics.fillRect(0, 0, this.width, this.height);
         }

         int clipY = this.graphics.getClipY();
         int clipH = this.graphics.getClipHeight();
         int y = 0;

         for(int i = 0; i < this.lines.length; y += this.lineHeight) {
            // Skips lines ending above the clip and empty lines, and stops at the first line
            // starting below the clip.
            if (this.lineHeight + y >= clipY && this.lines[i].length() != 0) {
               if (y > clipY + clipH) {
                  break;
               }

               this.currentFont.drawText(this.graphics, this.lines[i], 0, this.textY + y, 0);
            }

            ++i;
         }
      }

      return false;
   }
}
