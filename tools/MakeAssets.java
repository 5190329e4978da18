/*
 * Generates placeholder PNGs, WAVs and binary question files under DIR. main calls image once per
 * named picture and tone once per sound, with pitch rising along the list, and then calls
 * questions. questions reads QuestionData.java as plain text, finds each triple of three numbers
 * in braces, and writes a set into file q<second> at byte offset <third>. Every question file is
 * built in memory and written only at the end, so offsets count from the start of each file.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Makes the placeholder assets under src/main/assets: one solid shape per image (a word on the
 * buttons), a short tone per sound, and the question sets /q0../q7 at the offsets of
 * QuestionData.questionTable. Run from the project folder: java tools/MakeAssets.java
 */
public class MakeAssets {
    /**
     * A relative path, so the working directory decides where the assets land.
     */
    static final File DIR = new File("src/main/assets");

    public static void main(String[] args) throws IOException {
        DIR.mkdirs();
        // Colours are 0xRRGGBB ints, and a null word leaves the image unlabelled.
        image("splash", 720, 1280, 0x20305A, "IQ Test");
        image("mob", 720, 1280, 0x1C2A4A, null);
        image("bg", 720, 1280, 0x16243F, null);
        image("wofbg", 720, 1280, 0x2B1C3F, null);
        image("moa", 520, 100, 0xE0A030, null);
        image("moi", 520, 100, 0x3A5A8C, null);
        image("mos", 18, 100, 0xFFE060, null);
        String[] entries = {"Graj", "Wyniki", "Nowa gra", "D\u017awi\u0119k", "Wyj\u015bcie"};
        for (int i = 0; i < entries.length; i++) {
            // Colour -1 gives the menu labels a transparent background with only the word drawn.
            image("mo" + i, 336, 84, -1, entries[i]);
        }
        image("ts", 700, 20, 0x40C040, null);
        image("tsb", 714, 34, 0x303030, null);
        image("sbpause", 220, 56, 0x505A70, "Menu");
        image("sbmenu", 220, 56, 0x505A70, "Menu");
        image("bp", 40, 40, 0xFFFFFF, null);
        image("hint5050", 140, 90, 0x2F7FD0, "50:50");
        image("hintdt", 140, 90, 0x2F7FD0, "Stop");
        image("hint5050used", 140, 90, 0x555555, "50:50");
        image("hintdtused", 140, 90, 0x555555, "Stop");
        image("hintsel", 146, 98, 0xFFC020, null);
        image("hintone", 24, 24, 0x40D040, null);
        image("hintzero", 24, 24, 0x404040, null);
        image("hintplus", 18, 18, 0xFFFFFF, null);
        image("qb", 720, 189, 0x243A66, null);
        image("qan", 356, 87, 0x2E4A7A, null);
        image("qac", 356, 87, 0x2E9A40, null);
        image("qaic", 356, 87, 0xB03030, null);
        image("qasc", 356, 87, 0xC08A10, null);
        image("qas", 362, 91, 0xFF8C00, null);
        image("casbw", 28, 110, 0x707070, null);
        image("casfw", 28, 110, 0x8A6A2A, null);
        // Fifteen images, casc0 to casc14, labelled 1 to 15.
        for (int i = 0; i < 15; i++) {
            image("casc" + i, 289, 110, 0xD8B040, Integer.toString(i + 1));
        }
        image("casm2", 30, 30, 0xFF4040, "2");
        image("casm3", 30, 30, 0xFF4040, "3");
        image("casm5", 30, 30, 0xFF4040, "5");
        image("gab", 136, 136, 0xD02020, null);
        image("gag", 136, 136, 0x20B020, null);
        image("sne", 84, 84, 0x30A0E0, "On");
        image("snd", 84, 84, 0x606060, "Off");
        image("woffs", 60, 30, 0xFFD000, null);
        image("wofws", 60, 60, 0xFF3030, null);
        image("wofw", 514, 516, 0x8040C0, null);
        String[][] prizes = {{"wofrdn", "Nic"}, {"wofrlh", "Tracisz szanse"}, {"wofrah5050", "+50:50"}, {"wofrdc", "Stawka x2"},
                {"wofrb", "Bankrut"}, {"wofrtc", "Stawka x3"}, {"wofrsrp", "Niespodzianka"}, {"wofrahdt", "+Stop"}};
        for (String[] prize : prizes) {
            image(prize[0], 679, 103, 0x603090, prize[1]);
        }
        image("dc", 60, 60, 0x1A2C50, null);
        image("db", 90, 60, 0xF0C040, null);
        image("da", 30, 40, 0xFFFFFF, null);
        String[] sounds = {"sreot", "srhu", "srwofg", "srwofb", "srwofs", "srag0", "srag1", "srag2", "srab0", "srab1", "srab2", "src"};
        for (int i = 0; i < sounds.length; i++) {
            // Pitch steps by 60 Hz: 300 Hz for sreot up to 960 Hz for src, the twelfth sound.
            tone(sounds[i], 300 + 60 * i);
        }
        questions();
    }

    /**
     * A solid rectangle, or with colour -1 a transparent one; the word, if any, in the middle.
     */
    static void image(String name, int w, int h, int color, String word) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // -1 marks a transparent image. A TYPE_INT_ARGB image starts fully transparent, so
        // skipping the fill leaves it clear, while new Color(int) ignores alpha and fills the
        // others opaque.
        if (color != -1) {
            g.setColor(new Color(color));
            g.fillRect(0, 0, w, h);
        }
        if (word != null) {
            // Two thirds of the height, capped at 48: a height of 30 gives 20, and a height of 100
            // gives 48.
            g.setFont(new Font("SansSerif", Font.BOLD, Math.min(48, h * 2 / 3)));
            FontMetrics m = g.getFontMetrics();
            // The green byte picks the text colour: 0xD8B040 has green 0xB0, above 0x90, so the
            // text is black, while 0x2F7FD0 has 0x7F and gets white. Transparent images end up
            // with white.
            g.setColor(color == -1 || (color >> 8 & 0xFF) > 0x90 ? Color.BLACK : Color.WHITE);
            if (color == -1) {
                g.setColor(Color.WHITE);
            }
            // x centres the word by its pixel width, and y centres the line box and then adds the
            // ascent to reach the baseline.
            g.drawString(word, (w - m.stringWidth(word)) / 2, (h - m.getHeight()) / 2 + m.getAscent());
        }
        g.dispose();
        ImageIO.write(img, "png", new File(DIR, name + ".png"));
    }

    /** 0.15 s of a square wave, 8-bit mono at 8000 Hz. */
    static void tone(String name, int hz) throws IOException {
        // 1200 samples at 8000 Hz make 0.15 s, and at one byte per sample n is also the size of
        // the data chunk.
        int n = 1200;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes());
        // The RIFF size counts everything after this field: 4 for WAVE, 24 for the fmt chunk, 8
        // for the data header and n samples.
        le(out, 36 + n, 4);
        out.write("WAVEfmt ".getBytes());
        le(out, 16, 4);
        // PCM format 1 and one channel, then the rate, a byte rate of 8000 (rate times one byte),
        // a block align of 1 and 8 bits per sample.
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 8000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write("data".getBytes());
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            // i*hz*2/8000 counts half periods, and their parity swaps the sample between 0xA0 and
            // 0x60 around the unsigned 8-bit midpoint 0x80. At 300 Hz a half period is about 13
            // samples.
            out.write(i * hz * 2 / 8000 % 2 == 0 ? 0xA0 : 0x60);
        }
        Files.write(new File(DIR, name + ".wav").toPath(), out.toByteArray());
    }

    static void le(ByteArrayOutputStream out, int v, int size) {
        for (int i = 0; i < size; i++) {
            // write keeps only the low 8 bits, so shifting by 8*i emits byte i, lowest first, as
            // WAV requires.
            out.write(v >> 8 * i);
        }
    }

    /**
     * Every row of questionTable gets a set at its offset in its file: the stage number (2 bytes),
     * 15 items, each a flag (the right answer's index), the question, 4 and the answers.
     */
    static void questions() throws IOException {
        String table = new String(Files.readAllBytes(new File("src/main/java/pl/calmetix/iqtest/QuestionData.java").toPath()), "UTF-8");
        // Group 1 is the stage, group 2 the file index (0 to 7, matching the eight buffers) and
        // group 3 the offset.
        Matcher m = Pattern.compile("\\{(\\d+),(\\d+),(\\d+)\\}").matcher(table);
        ByteArrayOutputStream[] files = new ByteArrayOutputStream[8];
        for (int i = 0; i < files.length; i++) {
            files[i] = new ByteArrayOutputStream();
        }
        while (m.find()) {
            int stage = Integer.parseInt(m.group(1));
            ByteArrayOutputStream file = files[Integer.parseInt(m.group(2))];
            int offset = Integer.parseInt(m.group(3));
            // Pads with zeros up to the offset. An offset already passed gets no padding, so that
            // set follows straight after the previous one.
            while (file.size() < offset) {
                file.write(0);
            }
            // Each set starts with the stage as 2 big-endian bytes and then the item count 15.
            be(file, stage, 2);
            file.write(15);
            for (int q = 0; q < 15; q++) {
                // The right answer's index cycles with the stage: stage 2 makes question 1's
                // answer index 2 and question 2's index 3.
                file.write((stage + q) % 4);
                text(file, "Pytanie " + stage + "." + (q + 1));
                file.write(4);
                for (int a = 0; a < 4; a++) {
                    text(file, "Odp. " + (char) ('A' + a));
                }
            }
        }
        for (int i = 0; i < files.length; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(DIR, "q" + i))) {
                files[i].writeTo(out);
            }
        }
    }

    static void be(ByteArrayOutputStream out, int v, int size) {
        // Big-endian, highest byte first, unlike le.
        for (int i = size - 1; i >= 0; i--) {
            out.write(v >> 8 * i);
        }
    }

    static void text(ByteArrayOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        // The prefix is the UTF-8 byte count, which can exceed the character count for non-ASCII
        // text.
        be(out, b.length, 2);
        out.write(b);
    }
}
