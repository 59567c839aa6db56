/*
 * Pairs an entry name, which serves as the cache lookup key, with its packet.
 */
package bert.cache;

public class Index {
	private final String name;
	private DataPacket data;
	
	public Index(String name, DataPacket data) {
		this.name = name;
		this.data = data;
	}
	
	public String getName() {
		return this.name;
	}
	public DataPacket getData() {
		return this.data;
	}
}
