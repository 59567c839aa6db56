/*
 * Serializes named DataPackets into one file: a random key, the entry count, then for each entry
 * its key-shifted hex name, a length and the packet bytes. Write reports failure by returning
 * false instead of throwing, so a partially written file can be left behind.
 */
package bert.cache;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public class CacheWriter {
	// Adds the rolling key byte to each byte and writes it as two hex digits.
	private static String encode(String s, byte[] key) {
		byte[] b = s.getBytes();
		byte[] o = new byte[b.length*2];
		int j=0;
		int l = 0;
		for(int i=0;i<b.length;i++) {
			// OR-ing with 0x100 forces three hex digits, so dropping the first keeps a leading
			// zero; for example, 0x0A becomes "10a" and then "0a".
			byte[] bytes = Integer.toHexString(0x100 | ((b[i] + key[(l==key.length ? l=0 : l++)]) & 0xFF)).substring(1).getBytes();
			for(byte h : bytes)
				o[j++] = h;
		}
		return new String(o,0,j);
	}

	private static byte[] RandomKey(int length) {
		byte[] b = new byte[length];
		SecureRandom r = new SecureRandom();
		for(int i=0;i<length;i++)
			b[i] = (byte) r.nextInt(127);
		
		return b;
	}
	public static boolean Write(File file, Index... data) {
		DataOutputStream dos;
		
		try {
			dos = new DataOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		byte[] key = RandomKey(64);
		try (dos) {
			// Field order must match Cache.read. Lengths are written as shorts; a packet over 65535
			// bytes fails the write.
			dos.writeShort(key.length);
			dos.write(key);
			dos.writeShort(data.length);
			ByteArrayOutputStream baos;
			DataOutputStream d;
			byte[] b;
			baos = new ByteArrayOutputStream();
			for(Index idx : data) {
				d = new DataOutputStream(baos);
				idx.getData().write(d);
				b = baos.toByteArray();
				if(b.length > 0xFFFF)
					throw new IOException("Packet too large: " + idx.getName());
				
				// writeUTF rejects a hex name longer than 65535 bytes, which means a name of more
				// than 32767 bytes.
				dos.writeUTF(CacheWriter.encode(idx.getName(),key));
				dos.writeShort(b.length);
				dos.write(b);
				
				d.close();
				// One buffer is reused for every entry, so this reset makes each packet's bytes
				// start from empty.
				baos.reset();
			}
			
			baos.close();
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		
	}
	public static boolean Write(String path, Index... data) {
		return Write(new File(path), data);
	}
	public static String shift(String s) {
		if(s.length()<=1)
			return s;
		byte[] b = s.getBytes();
		byte[] clone = new byte[b.length];
		int index = 0;
		// Takes bytes alternately from the front and the back; for example, "abcde" becomes
		// "aebdc".
		for(int i=0;i<clone.length;i+=2) {
			clone[i] = b[index++];
			if(i+1 < clone.length)
				clone[i+1] = b[clone.length-index];
		}
				
		return new String(clone);
	}
}
