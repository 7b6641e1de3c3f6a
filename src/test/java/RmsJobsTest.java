/*
 * Exercises the rms MIDlet, which writes every record store of the suite to a file on the emulated
 * memory card and restores them from one. Each test builds stores or a file and sets the file name
 * in the form's first field. It then fires a soft-key command through Phone.command and checks the
 * card file, the stores, an alert, or whether the MIDlet still runs. backup() writes the expected
 * file field by field, so the same bytes serve as input for the restore test. Writing, a good
 * restore and exit end the MIDlet; a failed restore shows an alert and leaves it running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The jobs of rms, the record store backup tool, run in the phone. */
public class RmsJobsTest {
	/**
	 * Record contents for the stores; only their bytes matter to the round trip.
	 */
	static final byte[] GAME = {0, 0, 0, 20, 1, 2};
	static final byte[] FIRST = {7};
	static final byte[] THIRD = {9, 9, 9};

	static Form form(MIDlet rms) {
		// The form comes from the MIDlet's own start, so the test waits for a current displayable
		// before casting.
		Phone.waitUntil(() -> Display.getDisplay(rms).getCurrent() != null);
		return (Form) Display.getDisplay(rms).getCurrent();
	}

	/** Fills the suite's stores: "3DR.Champion" with one record, "scores" with records 1 and 3, 2 deleted. */
	static void fillStores() throws Exception {
		RecordStore store = RecordStore.openRecordStore("3DR.Champion", true);
		store.addRecord(GAME, 0, GAME.length);
		store.closeRecordStore();
		store = RecordStore.openRecordStore("scores", true);
		store.addRecord(FIRST, 0, 1);
		store.addRecord(FIRST, 0, 1);
		store.addRecord(THIRD, 0, 3);
		// Deleting id 2 leaves a gap: ids 1 and 3 remain, and the next id stays 4.
		store.deleteRecord(2);
		store.closeRecordStore();
	}

	/** The backup file of fillStores, in the order of the stores given. */
	static byte[] backup(boolean gameFirst) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// File header int, then the number of stores.
		out.writeInt(0x524D5300);
		out.writeInt(2);
		for (int i = 0; i < 2; i++) {
			// gameFirst decides whether "3DR.Champion" is the first of the two stores.
			if (gameFirst == (i == 0)) {
				out.writeUTF("3DR.Champion");
				// After each name comes the store's next record id, then one entry for each id
				// from 1 up to it less one. An entry is the id, then '+' with a length and bytes,
				// or '-' for a deleted record. For "scores", next id 4 gives 1 '+', 2 '-', 3 '+'.
				out.writeInt(2);
				out.writeInt(1);
				out.writeChar('+');
				out.writeInt(GAME.length);
				out.write(GAME);
			} else {
				out.writeUTF("scores");
				out.writeInt(4);
				out.writeInt(1);
				out.writeChar('+');
				out.writeInt(1);
				out.write(FIRST);
				out.writeInt(2);
				out.writeChar('-');
				out.writeInt(3);
				out.writeChar('+');
				out.writeInt(3);
				out.write(THIRD);
			}
		}
		return bytes.toByteArray();
	}

	@Test
	public void backupWritesEveryStoreToTheCard() throws Exception {
		MIDlet rms = Phone.start("rms");
		fillStores();
		TextField name = (TextField) form(rms).get(0);
		// The form offers "shahmat.rms" as its default name.
		assertEquals("shahmat.rms", name.getString());
		name.setString("backup.rms");
		Phone.command(rms, form(rms), "Записать");
		assertFalse(Phone.running(rms));
		byte[] written = new byte[(int) new File(Phone.CARD, "backup.rms").length()];
		new DataInputStream(new FileInputStream(new File(Phone.CARD, "backup.rms"))).readFully(written);
		// The expected order follows listRecordStores, the order in which the tool writes the
		// stores.
		String[] order = RecordStore.listRecordStores();
		assertArrayEquals(backup(order[0].equals("3DR.Champion")), written);
	}

	@Test
	public void restoreRecreatesTheStoresWithTheirGaps() throws Exception {
		FileOutputStream file = new FileOutputStream(new File(Phone.CARD, "restore.rms"));
		file.write(backup(true));
		file.close();
		MIDlet rms = Phone.start("rms");
		// This extra record in "scores" must be gone after the restore, which leaves only FIRST
		// and THIRD.
		RecordStore old = RecordStore.openRecordStore("scores", true);
		old.addRecord(GAME, 0, GAME.length);
		old.closeRecordStore();
		Form form = form(rms);
		((TextField) form.get(0)).setString("missing.rms");
		Phone.command(rms, form, "Восстановить");
		Displayable alert = Display.getDisplay(rms).getCurrent();
		assertEquals("Ошибка:", ((Alert) alert).getTitle());
		assertTrue(Phone.running(rms));

		((TextField) form.get(0)).setString("restore.rms");
		Phone.command(rms, form, "Восстановить");
		assertFalse(Phone.running(rms));
		RecordStore game = RecordStore.openRecordStore("3DR.Champion", false);
		assertArrayEquals(GAME, game.getRecord(1));
		RecordStore scores = RecordStore.openRecordStore("scores", false);
		assertEquals(2, scores.getNumRecords());
		assertArrayEquals(FIRST, scores.getRecord(1));
		assertArrayEquals(THIRD, scores.getRecord(3));
		// The gap is rebuilt, not closed up: the next id is 4, and id 2 raises
		// InvalidRecordIDException.
		assertEquals(4, scores.getNextRecordID());
		try {
			scores.getRecord(2);
			throw new AssertionError("record 2 was deleted");
		} catch (InvalidRecordIDException gap) {
		}
	}

	@Test
	public void restoreRefusesARecordSizeBeyondTheFile() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x524D5300);
		out.writeInt(1);
		out.writeUTF("scores");
		out.writeInt(2);
		out.writeInt(1);
		out.writeChar('+');
		// The record claims 100000 bytes but the file ends here, so the restore stops with the
		// size alert and the MIDlet keeps running.
		out.writeInt(100000);
		FileOutputStream file = new FileOutputStream(new File(Phone.CARD, "broken.rms"));
		file.write(bytes.toByteArray());
		file.close();
		MIDlet rms = Phone.start("rms");
		Form form = form(rms);
		((TextField) form.get(0)).setString("broken.rms");
		Phone.command(rms, form, "Восстановить");
		Alert alert = (Alert) Display.getDisplay(rms).getCurrent();
		assertEquals("Неверный размер записи", alert.getString());
		assertTrue(Phone.running(rms));
	}

	@Test
	public void exitQuits() throws Exception {
		MIDlet rms = Phone.start("rms");
		Phone.command(rms, form(rms), "Выход");
		assertFalse(Phone.running(rms));
	}
}
