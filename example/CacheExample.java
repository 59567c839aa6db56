/*
 * Writes each NAME=TEXT argument as a text packet into FILE, then loads that file back and prints
 * its entry count and the text found for every argument's name, so an argument without '=' is
 * skipped on write but still looked up.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import bert.cache.Cache;
import bert.cache.CacheWriter;
import bert.cache.DataPacket;
import bert.cache.Index;

/**
 * Usage: java -cp target/classes example/CacheExample.java FILE NAME=TEXT... [NAME...]
 */
public class CacheExample {
	/**
	 * write and read must mirror each other: writeUTF emits a two-byte length then the text, which
	 * readUTF consumes in that order.
	 */
	static class TextPacket extends DataPacket {
		String text;
		
		public void write(DataOutput dos) throws IOException {
			dos.writeUTF(this.text);
		}
		public void read(DataInput dis) throws IOException {
			this.text = dis.readUTF();
		}
	}
	
	public static void main(String[] args) throws Exception {
		List<Index> data = new ArrayList<>();
		for(int i=1;i<args.length;i++) {
			// The limit of 2 keeps later '=' signs in the text, so "k=a=b" gives name "k" and text
			// "a=b".
			String[] pair = args[i].split("=", 2);
			if(pair.length < 2)
				continue;
			TextPacket p = new TextPacket();
			p.text = pair[1];
			data.add(new Index(pair[0], p));
		}
		// Write reports failure by returning false, so nothing is read back then.
		if(!CacheWriter.Write(args[0], data.toArray(new Index[0]))) {
			System.out.println("Could not write " + args[0]);
			return;
		}
		
		Cache cache = new Cache(args[0]);
		cache.read();
		System.out.println("Size: " + cache.size());
		for(int i=1;i<args.length;i++) {
			String name = args[i].split("=", 2)[0];
			// A fresh packet per lookup; read returns it filled, or null for an unknown name.
			TextPacket p = (TextPacket) cache.read(name, new TextPacket());
			System.out.println(name + ": " + (p == null ? "not in the file" : p.text));
		}
	}
}
