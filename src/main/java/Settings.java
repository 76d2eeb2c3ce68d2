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
		// First run: no store yet, so the defaults above stay.
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, false);
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				musicOn = in.readBoolean();
				effectsOn = in.readBoolean();
				unlockedLevel = in.readInt();
				bestLevel = in.readInt();
				bestScore = in.readInt();
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
	}

	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(musicOn);
			out.writeBoolean(effectsOn);
			out.writeInt(unlockedLevel);
			out.writeInt(bestLevel);
			out.writeInt(bestScore);
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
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
		} catch (IOException e) {
		}
	}

}
