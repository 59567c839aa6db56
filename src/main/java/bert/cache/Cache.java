/*
 * Loads a file written by CacheWriter into memory and serves its entries by name. read() must run
 * first, because it fills indexMap with each decoded name and that entry's raw packet bytes.
 * read(String, DataPacket) then replays those bytes into a packet the caller supplies.
 */
package bert.cache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class Cache {
	private File file;
	private int size;
	
	// Reverses CacheWriter.encode: two hex digits per byte, minus the rolling key byte.
	private static String decode(final String s, final byte[] key) {
		// Each pair of hex digits becomes one byte; for example, "46" with key byte 5 gives
		// 0x46-5=0x41.
		byte[] b = new byte[s.length()/2];
		int l = 0;
		for(int i=0;i<b.length;i++) {
			int value = Integer.parseInt(s.substring(i*2, i*2+2),16);
			
			b[i] = (byte) (value-key[(l==key.length ? l=0 : l++)]);
		}
		return new String(b);
	}
	
	/**
	 * A later entry with a repeated name replaces the earlier one, so size() can exceed the map's
	 * entry count.
	 */
	private HashMap<String,byte[]> indexMap = new HashMap<>();
	
	public Cache(File file) {
		this.file = file;
		this.size = 0;
	}
	public Cache(String path) {
		this(new File(path));
	}
	
	public void read() throws Exception {
		try (DataInputStream dis = new DataInputStream(new FileInputStream(this.file))) {
			byte[] key = new byte[dis.readShort()];
			dis.readFully(key);
			this.size = dis.readShort();
			
			for(int i=0;i<this.size;i++) {
				String index = decode(dis.readUTF(),key);
				byte[] data = new byte[dis.readUnsignedShort()];
				dis.readFully(data);
				indexMap.put(index, data);
			}
		}
	}
	/**
	 * Returns null if the name is absent; on an IOException it still returns dp, which may be only
	 * partly filled.
	 */
	public DataPacket read(String index, DataPacket dp) {
		if(!this.indexMap.containsKey(index)) {
			System.err.println("Index not found.");
			return null;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(indexMap.get(index));
		DataInputStream dis = new DataInputStream(bais);
		
		try {
			dp.read(dis);
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dp;
	}
	public int size() {
		return this.size;
	}
}
