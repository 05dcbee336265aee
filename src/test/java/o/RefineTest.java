/*
 * Drives the refine flow through a loopback server, then checks the GRF reader and the item-name
 * format. The equipment list fills the bag, and 0x0AA0 opens a dialog of items named from
 * data.grf. The choice sends 0x0AA1, and the materials list 0x0AA2 opens an ore dialog. That
 * choice sends 0x0AA3, and the result 0x0188 shows a toast, while cancelling sends 0x0AA4. The
 * archive tests build GRF files byte by byte.
 */
package o;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.weldalix.ro.grf;
import com.weldalix.ro.natives;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RefineTest {
    /**
     * id#name# lines with underscores for spaces, in the form ItemTable reads.
     */
    static final String NAMES = "1201#Short_Sword#\n2301#Plain_Shirt#\n984#Iron_Ore#\n985#Steel_Ore#\n";

    /** One 67-byte entry of the equipment list 0x0B39. */
    static String entry(int index, int item, int refine) {
        ByteBuffer b = ByteBuffer.allocate(67).order(ByteOrder.LITTLE_ENDIAN).putShort((short) index).putInt(item);
        // Index at 0, item id at 2 and refine at 15, all little-endian.
        return Loopback.HEX.formatHex(b.put(15, (byte) refine).array());
    }

    /**
     * Length 0x8A is 138: the 4-byte head plus two 67-byte entries, for slots 2 and 5.
     */
    static final String EQUIP = "390B 8A00" + entry(2, 1201, 4) + entry(5, 2301, 0);

    static AlertDialog dialog(String title) throws InterruptedException {
        Loopback.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String[] rows(AlertDialog d) {
        CharSequence[] items = shadowOf(d).getItems();
        String[] out = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            out[i] = items[i].toString();
        }
        return out;
    }

    @Test
    public void refineFlowFromTheStart() throws Exception {
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.grf");
        // Writes an archive holding only the identified name table, which the activity loads at
        // launch.
        grf.open(data.getPath());
        grf.append(NAMES.getBytes(), ItemStore.IDENTIFIED.getBytes());
        grf.free();
        try (Loopback s = new Loopback()) {
            s.launch();
            // 0x0AA0 is opcode only, two bytes, and opens the item dialog.
            s.send(EQUIP + "A00A");
            AlertDialog items = dialog("Refine which item?");
            assertArrayEquals(new String[] {"+4 Short Sword", "+0 Plain Shirt"}, rows(items));
            shadowOf(items).clickOnItem(0);
            // Opcode 0x0AA1, then the chosen slot index 2.
            assertEquals("A10A0200", s.read(4));
            // A broadcast is read and dropped, and the materials after it still arrive whole.
            s.send("DA0A" + "00".repeat(30) + "A20A 1900 0200 01 D8030000 5A 88130000 D9030000 3C 581B0000");
            AlertDialog ores = dialog("Choose ore (needs 1 Blessing)");
            // The materials packet has length 25, so (25 - 7) / 9 = 2 entries: 984 with 90 and
            // 5000, and 985 with 60 and 7000. The 01 after index 2 matches the title's 1 Blessing.
            assertArrayEquals(new String[] {"Iron Ore   90%   5000z", "Steel Ore   60%   7000z"}, rows(ores));
            shadowOf(ores).clickOnItem(1);
            // 0x0AA3 with slot 2, the chosen ore 985 and a final byte 1.
            assertEquals("A30A0200D903000001", s.read(9));
            // 0x0188 is 8 bytes: result 0, slot 2, new refine 5.
            s.send("8801 0000 0200 0500");
            assertEquals("Refine SUCCESS!  +5", Loopback.toast(1));
        }
    }

    @Test
    public void cancelAndNoMaterialsCloseTheRefine() throws Exception {
        try (Loopback s = new Loopback()) {
            s.launch();
            s.send(EQUIP + "A00A");
            // The negative button closes the refine with 0x0AA4, opcode only.
            dialog("Refine which item?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("A40A", s.read(2));
            // Length 7 leaves (7 - 7) / 9 = 0 materials, which ends the refine with a toast and
            // another 0x0AA4.
            s.send("A20A 0700 0200 00");
            assertEquals("Can't refine any further.", Loopback.toast(1));
            assertEquals("A40A", s.read(2));
        }
    }

    @Test
    public void resultMessages() throws Exception {
        try (Loopback s = new Loopback()) {
            s.launch();
            // Result 2 with refine 3 reports a downgrade; result 1 reports a plain failure.
            s.send("8801 0200 0200 0300");
            assertEquals("Failed - downgraded to +3", Loopback.toast(1));
            s.send("8801 0100 0200 0400");
            assertEquals("Refine failed.", Loopback.toast(2));
        }
    }

    /**
     * DeflaterOutputStream writes the zlib format that the Inflater in GrfEntry reads.
     */
    static byte[] zlib(byte[] b) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            z.write(b);
        }
        return out.toByteArray();
    }

    /** A GRF v3 archive: header, the files' bytes, then the zlib-compressed table. */
    static byte[] archive(int version, byte[] files, byte[] table) throws Exception {
        byte[] t = zlib(table);
        // 46-byte header, the files, a 12-byte table head, then the compressed table.
        ByteBuffer b = ByteBuffer.allocate(46 + files.length + 12 + t.length).order(ByteOrder.LITTLE_ENDIAN);
        // The int at 30 holds files.length, the distance from the end of the header to the table
        // head; the version goes at 42.
        b.put("Master of Magic".getBytes()).putInt(30, files.length).putInt(42, version).position(46);
        // Table head: a zero, then the compressed and the raw table sizes.
        return b.put(files).putInt(0).putInt(t.length).putInt(table.length).put(t).array();
    }

    static void tableEntry(ByteBuffer t, String name, int csize, int asize, int size, int flags, long offset) {
        // The name with a NUL end, the compressed, aligned and real sizes, a flags byte, then the
        // offset as a long.
        t.put(name.getBytes()).put((byte) 0).putInt(csize).putInt(asize).putInt(size).put((byte) flags).putLong(offset);
    }

    @Test
    public void grfParseRejectsOtherFilesAndReadsEntryFlags() throws Exception {
        // An encrypted name table (flags 5: the first 20 blocks in DES, which undoes itself).
        byte[] z = zlib(NAMES.getBytes());
        // Rounded up to whole 8-byte blocks, which gives the aligned size.
        byte[] files = new byte[(z.length + 7) / 8 * 8];
        System.arraycopy(z, 0, files, 0, z.length);
        natives.decodedes(files, 0, files.length / 8, 0);
        ByteBuffer t = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        tableEntry(t, ItemStore.IDENTIFIED, z.length, files.length, NAMES.length(), 5, 0);
        // This entry, with flags 2 and no sizes, is the one parse leaves out, so three entries
        // remain.
        tableEntry(t, "data\\dir", 0, 0, 0, 2, 0);
        tableEntry(t, "data\\big.spr", 12345, 12352, 20000, 3, 0);
        tableEntry(t, "data\\plain.txt", 8, 8, 8, 1, 16);
        byte[] table = java.util.Arrays.copyOf(t.array(), t.position());
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.grf");

        Files.write(f.toPath(), archive(0x300, files, table));
        GrfEntry[] e = GrfV3.parse(f);
        assertEquals(3, e.length);
        assertEquals(ItemStore.IDENTIFIED, e[0].fileName);
        // The flags and sizes decide cycle: 0 for the name table, 5 for big.spr, and -1 for
        // plain.txt, which read then leaves undecrypted.
        assertEquals(0, e[0].cycle);
        assertEquals("data\\big.spr", e[1].fileName);
        assertEquals(5, e[1].cycle);
        assertEquals(-1, e[2].cycle);
        // Table offset 16 becomes 62, counted from the start of the file past the 46-byte header.
        assertEquals(46 + 16, e[2].off64);
        ItemStore store = new ItemStore();
        store.load(f);
        // load decrypts and inflates the name table back into the same names.
        assertEquals("Short Sword", store.table.find(1201).describe(true));

        Files.write(f.toPath(), archive(0x200, files, table));
        // Version 0x200 is rejected, and so is a changed first byte of the header text.
        assertNull(GrfV3.parse(f));
        byte[] bad = archive(0x300, files, table);
        bad[0] = 'm';
        Files.write(f.toPath(), bad);
        assertNull(GrfV3.parse(f));
    }

    @Test
    public void nameTableFormat() throws Exception {
        ItemTable table = new ItemTable();
        // The comment line, the line without '#' and the non-numeric id are all skipped; \r\n
        // endings are split as well.
        table.read("// comment\r\n1201#Short_Sword#\r\nnot a line\nx#y#\n".getBytes(), true);
        // "1201#" splits to one field and changes nothing.
        table.read("1201#".getBytes(), false);
        // Encoded in code page 949, as the archive's tables are.
        table.read(("1201#" + "\uB2E8\uAC80" + "#\n").getBytes("x-windows-949"), false);
        assertEquals("Short Sword", table.find(1201).describe(true));
        assertEquals("\uB2E8\uAC80", table.find(1201).describe(false));
        // Both tables fill the single entry for 1201.
        assertEquals(1, table.items.size());
    }
}
