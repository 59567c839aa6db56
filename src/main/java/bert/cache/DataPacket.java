/*
 * Subclasses must read their fields in exactly the order that write emits them.
 */
package bert.cache;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class DataPacket
{
	public abstract void write(DataOutput dos) throws IOException;
	public abstract void read(DataInput dis) throws IOException;
}
