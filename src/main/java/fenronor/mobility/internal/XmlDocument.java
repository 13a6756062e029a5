/*
 * Holds an org.w3c.dom Document parsed from a string and exposes it through the public document
 * field, which stays null when no text is given or parsing fails early. Parsing uses a
 * DocumentBuilderFactory with external entities disabled where the parser allows it, and the root
 * element is normalized afterwards. decodeText is a separate static helper that builds a string
 * from the encodedBytes table, using the other static fields for its length, start index and first
 * char.
 */
package fenronor.mobility.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class XmlDocument {

    public Document document;
    private ArrayList<String[]> entries = new ArrayList<String[]>();

    private static int baseOffset = 206032610;
    private static byte[] encodedBytes = {};
    private static int stateSeed = 1;
    private static int baseCode = 1810763764;
    private static int stateHold = 0;
    private static int shiftDelta = 5;

    public XmlDocument() {}

    public XmlDocument(String sourceText) {
        Document parsedDocument;
        if (sourceText != null) {
            try {
                // getBytes() encodes with the platform default charset before the parser reads the
                // bytes.
                ByteArrayInputStream stream = new ByteArrayInputStream(sourceText.getBytes());
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                // Turn off external entities where the platform parser supports it
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {}
                DocumentBuilder builder = factory.newDocumentBuilder();
                parsedDocument = builder.parse(stream);
                // document is set before normalize, so if normalization throws one of the caught
                // exceptions, the parsed document is still kept.
                document = parsedDocument;
                if (parsedDocument != null) {
                    // normalize merges adjacent text nodes under the root, so each run of text
                    // reads as a single node.
                    parsedDocument.getDocumentElement().normalize();
                }
            } catch (IOException ignored) {
            } catch (SAXException ignored) {
            } catch (ParserConfigurationException ignored) {
            } catch (NullPointerException ignored) {}
        }
    }

    // Builds a string from encodedBytes, each char adding the next byte (xor 0x2a) to the previous one.
    public static String decodeText() {
        StringBuilder builder = new StringBuilder();
        // With shiftDelta at 5, offset starts at 10, which is both the output length and the loop
        // bound. offset is not -1 with these values, so isNonZero is false.
        int offset = shiftDelta + 5;
        boolean isNonZero;
        if (offset == -1) {
            stateHold = (stateSeed + 65) % 128;
            isNonZero = true;
        }
        else {
            isNonZero = false;
        }

        if (isNonZero) {
            stateSeed = (stateHold + 57) % 128;
            offset = encodedBytes == null ? (short) (((short[]) null)[baseOffset
                    - 206032610] + shiftDelta) : (byte) (encodedBytes[baseOffset
                    - 206032610] + shiftDelta);
        }
        if (offset > 0) {
            // baseOffset and the 206032610 constant cancel, so index = offset - 2 = 8.
            int index = baseOffset + (offset - 206032610 - 2);
            if (isNonZero) {
                stateHold = (stateSeed + 59) % 128;
                index += 1;
            }

            // The first char comes from baseCode alone. Each later char is the previous one plus
            // the next byte xored with 42, so a byte of 0 adds 42.
            char first = (char) (-1810763648 + baseCode);
            builder.append(first);

            // For offset 10, the loop appends nine more chars, reading encodedBytes[8] down to
            // encodedBytes[0], so the table needs at least nine bytes.
            for (int count = 1; count < offset; count++) {
                if (encodedBytes != null)
                    first = (char) ((encodedBytes[index] ^ 42) + first);
                else
                    first = (char) ((((short[]) null)[index] ^ 42) + first);
                index--;
                builder.append(first);
            }
            return builder.toString();
        }


        // When offset is 0 or less, an empty string is returned.
        return builder.toString();
    }
}
