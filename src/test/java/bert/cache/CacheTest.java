/*
 * Tests the cache write-and-load round trip with JUnit 4, using a one-string packet and files from
 * a TemporaryFolder that the rule removes after each test. The helper load writes the given
 * entries, asserts the write succeeded and returns a loaded Cache; text looks one name up in a
 * fresh packet. Lookups must fill and return the caller's packet, and failed writes must return
 * false rather than throw.
 */
package bert.cache;

import static org.junit.Assert.*;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheTest {
	// Stands for the caller's packet: one text.
	static class TextPacket extends DataPacket {
		String text;
		
		TextPacket(String text) {
			this.text = text;
		}
		public void write(DataOutput dos) throws IOException {
			dos.writeUTF(this.text);
		}
		public void read(DataInput dis) throws IOException {
			this.text = dis.readUTF();
		}
	}
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private static Index index(String name, String text) {
		return new Index(name, new TextPacket(text));
	}
	private Cache load(Index... data) throws Exception {
		File file = tmp.newFile();
		assertTrue(CacheWriter.Write(file, data));
		Cache cache = new Cache(file);
		cache.read();
		return cache;
	}
	/**
	 * Fails with NullPointerException for an unknown name, since read then gives null.
	 */
	private static String text(Cache cache, String name) {
		return ((TextPacket) cache.read(name, new TextPacket(null))).text;
	}
	
	@Test
	public void writeFillsTheFile() throws Exception {
		File file = tmp.newFile();
		assertTrue(CacheWriter.Write(file.getPath(), index("a", "one")));
		assertTrue(file.length() > 0);
	}
	
	@Test
	public void loadCountsTheEntries() throws Exception {
		File file = tmp.newFile();
		CacheWriter.Write(file, index("a", "one"), index("b", "two"));
		Cache cache = new Cache(file.getPath());
		cache.read();
		assertEquals(2, cache.size());
	}
	
	@Test
	public void readByNameFillsTheCallersPacketAndKeepsEntriesApart() throws Exception {
		Cache cache = load(index("a", "one"), index("b", "two"));
		TextPacket packet = new TextPacket(null);
		// assertSame shows read fills the packet passed in instead of making another.
		assertSame(packet, cache.read("b", packet));
		assertEquals("two", packet.text);
		assertEquals("one", text(cache, "a"));
	}
	
	@Test
	public void packetOver32KBRoundTripsAndOneOver64KBFailsTheWrite() throws Exception {
		// 40000 'x' characters encode to 40000 bytes, above 32767 but within writeUTF's 65535
		// limit; the doubled packet writes 2 × (2 + 40000) = 80004 bytes, over 64KB.
		String big = "x".repeat(40000);
		assertEquals(big, text(load(index("a", big)), "a"));
		DataPacket twice = new TextPacket(big) {
			public void write(DataOutput dos) throws IOException {
				super.write(dos);
				super.write(dos);
			}
		};
		assertFalse(CacheWriter.Write(tmp.newFile(), new Index("a", twice)));
	}
	
	@Test(expected = EOFException.class)
	public void truncatedFileFailsTheLoad() throws Exception {
		File file = tmp.newFile();
		CacheWriter.Write(file, index("a", "one"));
		// Rewrites the file without its last byte.
		Files.write(file.toPath(), Arrays.copyOf(Files.readAllBytes(file.toPath()), (int) file.length() - 1));
		new Cache(file).read();
	}
	
	@Test
	public void shiftAlternatesFrontAndBack() {
		// "abcde" is taken as a, e, b, d, c: first, last, second, second-last, then the middle.
		assertEquals("aebdc", CacheWriter.shift("abcde"));
	}
	
	@Test
	public void nameLongerThanTheKeyRoundTrips() throws Exception {
		String name = "x".repeat(40) + "y".repeat(40) + "z".repeat(40);
		assertEquals("long", text(load(index(name, "long")), name));
	}
	
	@Test
	public void nameIsNotStoredAsPlainText() throws Exception {
		File file = tmp.newFile();
		CacheWriter.Write(file, index("hiddenname", "text"));
		// ISO-8859-1 maps every byte to one character, so the search sees the raw bytes.
		assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("hiddenname"));
	}
	
	@Test
	public void repeatedNameKeepsTheLastPacketAndCountsBoth() throws Exception {
		// Lookup finds the later entry while size counts both, so size can exceed the number of
		// distinct names.
		Cache cache = load(index("a", "old"), index("a", "new"));
		assertEquals("new", text(cache, "a"));
		assertEquals(2, cache.size());
	}
	
	@Test
	public void unknownNameGivesNull() throws Exception {
		assertNull(load(index("a", "one")).read("b", new TextPacket(null)));
	}
	
	@Test
	public void writeToAFolderGivesFalse() throws Exception {
		assertFalse(CacheWriter.Write(tmp.newFolder(), index("a", "one")));
	}
}
