import org.junit.Test;

import static org.junit.Assert.*;

public class ResourceReaderTest {

    // split.0 holds the length and "A", split.1 holds "B": two-byte characters, low byte first
    @Test
    public void aResourceSplitOverTwoFilesReadsAsOneStream() throws Exception {
        ResourceReader reader = ResourceReader.open("/split");
        assertEquals("AB", reader.readWideString());
        // -1 comes only after both files are read, not at the end of split.0.
        assertEquals(-1, reader.readByte());
    }

    @Test
    public void aMissingResourceOpensAsNull() {
        assertNull(ResourceReader.open("/missing"));
    }
}
