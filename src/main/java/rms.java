/*
 * Backs up every record store this MIDlet can list into one file in a fixed folder, and restores
 * them from it, taking the file name from the form's text field. The file holds an int signature
 * and the store count, then for each store its name, its next record ID and, for every ID from 1
 * up, either the ID with '+', a length and the bytes, or the ID with '-'. Both commands quit on
 * success; on failure they close what is open and show the exception message over the form.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class rms extends MIDlet implements CommandListener {
	private Display display;
	private Form form;
	private Command commandExit = new Command("Выход", Command.BACK, 0);
	private Command commandAbout = new Command("", Command.ITEM, 0);
	private Command commandBackup = new Command("Записать", Command.ITEM, 0);
	private Command commandRepair = new Command("Восстановить", Command.ITEM, 0);
	private TextField archive;

	public rms() {
		display = Display.getDisplay(this);
		form = new Form("rms");
		form.addCommand(commandExit);
		form.addCommand(commandAbout);
		form.addCommand(commandBackup);
		form.addCommand(commandRepair);
		form.setCommandListener(this);
		// The default file name comes from the MIDlet-rms application property.
		archive = new TextField("file:///Mmc/rms/", "" + getAppProperty("MIDlet-rms") + "", 255, TextField.ANY);
		form.append(archive);
	}

	public void startApp() {
		display.setCurrent(form);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	private void quitApp() {
		destroyApp(false);
		notifyDestroyed();
	}

	/**
	 * The record store is closed in its own try, so a failure there does not stop the streams and
	 * file connection from being closed.
	 */
	private void close(RecordStore srec, DataInputStream in, DataOutputStream out, FileConnection fconn) {
		try {
			if (srec != null)
				srec.closeRecordStore();
		} catch (Exception e) {
		}
		try {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			if (fconn != null)
				fconn.close();
		} catch (Exception e) {
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == commandExit) {
			quitApp();
		} else {
			if (c == commandBackup) {
				store();
			} else {
				if (c == commandRepair) {
					restore();
				} else {
					if (c == commandAbout) {
						Alert alert = new Alert("");
						alert.setTimeout(Alert.FOREVER);
						alert.setString("");
						display.setCurrent(alert, form);
					}
				}
			}
		}
	}

	private void store() {
		FileConnection fconn = null;
		DataOutputStream out = null;
		RecordStore srec = null;
		try {
			fconn = (FileConnection) Connector.open("file:///Mmc/rms/" + archive.getString(),
					Connector.READ_WRITE);
			// An existing file is deleted and recreated, so each backup is written into an empty
			// file.
			if (fconn.exists())
				fconn.delete();
			fconn.create();
			out = fconn.openDataOutputStream();
			// archive signature "RMS\0"
			out.writeInt(0x524D5300);
			String[] store = RecordStore.listRecordStores();
			if (store != null) {
				out.writeInt(store.length);
				for (int i = 0; i < store.length; i++) {
					srec = RecordStore.openRecordStore(store[i], false);
					out.writeUTF(srec.getName());
					// getNextRecordID bounds every ID the store has handed out; for a deleted ID
					// getRecordSize throws, and the catch writes it with '-'.
					int ids = srec.getNextRecordID();
					out.writeInt(ids);
					for (int j = 1; j < ids; j++) {
						try {
							int l = srec.getRecordSize(j);
							byte b[] = null;
							b = new byte[l];
							srec.getRecord(j, b, 0);
							out.writeInt(j);
							out.writeChar('+');
							out.writeInt(l);
							out.write(b);
							b = null;
						} catch (Exception e) {
							out.writeInt(j);
							out.writeChar('-');
						}
					}
					srec.closeRecordStore();
				}
			} else {
				out.writeInt(0);
			}
			out.close();
			fconn.close();
			quitApp();
		} catch (Exception e) {
			close(srec, null, out, fconn);
			Alert msg = new Alert("Ошибка:");
			msg.setTimeout(Alert.FOREVER);
			msg.setString(e.getMessage());
			display.setCurrent(msg, form);
		}
	}

	private void restore() {
		FileConnection fconn = null;
		DataInputStream in = null;
		RecordStore srec = null;
		try {
			fconn = (FileConnection) Connector.open("file:///Mmc/rms/" + archive.getString(),
					Connector.READ);
			long fileSize = fconn.fileSize();
			in = fconn.openDataInputStream();
			int l = in.readInt();
			// Only files that start with the signature written by store are read; anything else is
			// reported as a format error.
			if (l == 0x524D5300) {
				int dbs = in.readInt();
				for (int i = 0; i < dbs; i++) {
					String dbname = in.readUTF();
					try {
						// Any store with that name is dropped first, so its IDs start again from
						// 1; when there is none the delete throws, and that is ignored.
						RecordStore.deleteRecordStore(dbname);
					} catch (Exception e) {
					}
					srec = RecordStore.openRecordStore(dbname, true);
					int ids = in.readInt();
					// The saved ID is read and skipped. Instead a record is added for every slot
					// and then filled or deleted, and since RMS never reuses deleted IDs, each
					// restored record gets the ID it had in the backup.
					for (int j = 1; j < ids; j++) {
						in.readInt();
						char del = in.readChar();
						int newRec = srec.addRecord(null, 0, 0);
						if (del == '+') {
							int size = in.readInt();
							// A length below zero or larger than the whole file cannot be valid,
							// and it aborts the restore before the array is allocated.
							if (size < 0 || size > fileSize) {
								throw new IOException("Неверный размер записи");
							}
							byte[] b = new byte[size];
							in.readFully(b);
							srec.setRecord(newRec, b, 0, b.length);
						} else {
							srec.deleteRecord(newRec);
						}
					}
					srec.closeRecordStore();
				}
			} else {
				throw new IOException("Неверный формат файла");
			}
			in.close();
			fconn.close();
			quitApp();
		} catch (Exception e) {
			close(srec, in, null, fconn);
			Alert msg = new Alert("Ошибка:");
			msg.setTimeout(Alert.FOREVER);
			msg.setString(e.getMessage());
			display.setCurrent(msg, form);
		}
	}
}
