/*
 * Plain JUnit tests of bo's a(bp). The Parser subclass counts calls to its a(byte[]) and a(), and
 * it throws on data whose first byte is 0. That lets each test see how often bo parses and whether
 * bo goes on to a() after a failure.
 */
package ru.yandex;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BoTest {

    // Counts its calls; data starting with 0 does not parse.
    private static class Parser extends bp {
        int parses;
        int calls;

        @Override
        public bn a(byte[] data) {
            parses++;
            if (data[0] == 0) {
                throw new IllegalArgumentException ();
            }
            return super.a (data);
        }

        @Override
        public void a() {
            calls++;
        }
    }

    @Test
    public void a_parsesDataOnce() {
        bo tile = new bo (null, 0, 1, 1, 3, 2, "traffic", true);
        Parser parser = new Parser ();
        tile.a (parser);
        // Before any data is set, a(parser) leaves l() false.
        assertFalse (tile.l ());

        tile.a (new byte[] {1});
        // Of the three a(parser) calls, the first came before data was set. The two after it must
        // give only one parse between them but two calls to a().
        tile.a (parser);
        tile.a (parser);
        assertTrue (tile.l ());
        assertEquals (1, parser.parses);
        assertEquals (2, parser.calls);
    }

    @Test
    public void a_leavesTileUnparsedWhenParsingFails() {
        bo tile = new bo (null, 0, 1, 1, 3, 2, "traffic", true);
        tile.a (new byte[] {0});
        Parser parser = new Parser ();
        tile.a (parser);
        // The test expects the exception thrown in Parser not to escape bo.a. a() is not reached
        // after it, and l() stays false.
        assertFalse (tile.l ());
        assertEquals (0, parser.calls);
    }
}
