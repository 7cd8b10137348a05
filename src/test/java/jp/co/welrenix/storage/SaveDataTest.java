/*
 * Writes a save file through SaveData, reads every value back in order, and checks that the MD5
 * checksum refuses the file after a one-bit change.
 */
package jp.co.welrenix.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jp.co.welrenix.tokerukana.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
	@Test
	public void whatIsWrittenReadsBackAndAChangedByteIsRefused() throws Exception {
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		SaveData out = new SaveData();
		assertTrue(out.startWriting("t.dat"));
		// The key must be set before finish, which hashes it together with the payload.
		out.beginDefaultChecksum();
		out.writeInt(-7);
		out.writeString("二十");
		out.writeString(null);
		out.writeFloat(0.25f);
		out.writeBoolean(true);
		out.finish();
		SaveData in = new SaveData();
		assertTrue(in.load("t.dat"));
		in.beginDefaultChecksum();
		assertTrue(in.verifyChecksum());
		assertEquals(-7, in.readInt());
		assertEquals("二十", in.readString());
		assertNull(in.readString());
		assertEquals(0.25f, in.readFloat(), 0);
		assertTrue(in.readBoolean());
		// Nothing is left, because load keeps the 32 checksum characters out of the read stream.
		assertNull(in.readAll());
		File f = new File(activity.getFilesDir(), "t.dat");
		byte[] data = Files.readAllBytes(f.toPath());
		// Byte 3 is the last byte of -7 (FF FF FF F9), so the payload now starts with -8 and its
		// hash no longer matches.
		data[3] ^= 1;
		Files.write(f.toPath(), data);
		assertTrue(in.load("t.dat"));
		in.beginDefaultChecksum();
		assertFalse(in.verifyChecksum());
	}
}
