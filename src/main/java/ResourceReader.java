import java.io.InputStream;

/*
Reads a single large resource that is split over multiple resource
files. The filenames should be of the form name.0, name.1, name.2, ...
and so on until the end of name.N. If name.0 or any following resource
entry doesn't exist, the class will behave as if it has reached the end
of the resource and will return -1 as the result of readByte().
*/

public class ResourceReader {
	
	private int resourceIndex = 0;
	private String resourcePath;
	private InputStream is;
	
	/**
	 * Returns null when name.0 is missing, so callers can try another name.
	 */
	public static ResourceReader open(String name) {
		
		ResourceReader r = new ResourceReader();
		if (r.openResource(name) == false) {
			r = null;
		}
		return r;
	}
	
	public ResourceReader() {
		
		resourcePath = null;
		is = null;
	}
	
	public boolean openResource(String name) {
		
		close();
		
		is = this.getClass().getResourceAsStream(name + ".0");
		if (is == null) {
			return false;
		}
		
		resourceIndex = 1;
		resourcePath = name;
		return true;
	}
	
	public void close() {
		
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			}
			
			is = null;
		}
	}
	
	public int readByte() {
		
		try {
			
			if (is == null) {
				return -1;
			}
			
			int c = is.read();
			// At the end of one part, reading moves on to the next numbered part, so a value may
			// span two parts. -1 comes only when the next part is missing.
			while (c == -1) {
				
				is.close();
				is = this.getClass().getResourceAsStream(resourcePath + "." + resourceIndex);
				if (is == null) {
					return -1;
				}
				
				resourceIndex++;
				c = is.read();
			}
			
			return c;
		
		} catch (Exception e) {
		}
		
		return -1;
	}
	
	public short readShort() throws Exception {
		
		// Low byte first: 0x34, 0x12 give 0x1234.
		return (short) ( (readByte() & 0xFF) |
						((readByte() & 0xFF) << 8) );
	}
	
	public String readString() throws Exception {
		
		// The length is a single byte, so a string has at most 255 characters.
		int length = readByte();
		StringBuffer s = new StringBuffer(length);
		for (; length > 0; length--) {
			s.append((char)readByte());
		}
		
		return s.toString();
	}
	
	public String readWideString() throws Exception {
		
		int length = readByte();
		StringBuffer s = new StringBuffer(length);
		for (; length > 0; length--) {
			// Each character takes two bytes, low byte first.
			s.append((char)(readByte() | (readByte() << 8)));
		}
		
		return s.toString();
	}
}
