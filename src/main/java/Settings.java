import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The player's choices and progress, kept in one RMS record so they outlast a restart.
 */
public final class Settings {

	private static final String STORE = "settings";

	public boolean musicOn = true;
	public boolean effectsOn = true;
	public int unlockedLevel = 0;
	public int bestLevel = 1;
	public int bestScore = 0;

	public Settings() {
		byte[] data = readRecord(STORE);
		// First run: no record yet, so the defaults above stay.
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			musicOn = in.readBoolean();
			effectsOn = in.readBoolean();
			unlockedLevel = in.readInt();
			bestLevel = in.readInt();
			bestScore = in.readInt();
		} catch (IOException e) {
		}
	}

	public final void save() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeBoolean(musicOn);
			out.writeBoolean(effectsOn);
			out.writeInt(unlockedLevel);
			out.writeInt(bestLevel);
			out.writeInt(bestScore);
		} catch (IOException e) {
		}
		writeRecord(STORE, bytes.toByteArray());
	}

	/**
	 * The one record of the named store, or null when there is none yet.
	 */
	static byte[] readRecord(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			try {
				return rs.getRecord(1);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return null;
		}
	}

	static void writeRecord(String name, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try {
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
	}

}
