/*
 * Builds each command through one BluetoothPrinterCommand and compares its bytes, rendered as
 * spaced hex, with a fixed string. The cases cover text with a font byte, line feeds, five barcode
 * kinds in both orientations, the Unicode text encoding and the printer queries. The last group
 * covers the inputs each builder rejects, which all give two line feeds.
 */
package com.dorlavel.android.bluetoothprinter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: the printer command builders give the bytes their comments describe. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterCommandTest {

    private final BluetoothPrinterCommand commands = new BluetoothPrinterCommand();

    /**
     * Each byte becomes two upper-case hex digits and a space, and the trailing space is trimmed,
     * so 0x0A, 0xFD gives "0A FD"; Formatter renders a negative byte such as (byte) 0xFD as FD,
     * with no sign.
     */
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X ", b));
        }
        return text.toString().trim();
    }

    @Test
    public void buildersGiveTheirBytesAndTwoLineFeedsForEmptyOrInvalidInput() {
        assertEquals("1B 01 41 42 FD", hex(commands.printDataWithFont((byte) 0x01, "AB")));
        // A character outside ASCII comes out as 3F, the question mark, and the font byte 49 is
        // written as 31.
        assertEquals("1B 31 3F FD", hex(commands.printDataWithFont((byte) 49, "\u00e9")));
        assertEquals("1B 01 41 FD", hex(commands.printDataWithFontCustom((byte) 1, "A")));
        assertEquals("0A", hex(commands.printSingleLineFeed()));
        assertEquals("0A 0A 0A", hex(commands.printNLineFeeds(3)));

        // The barcodes share one layout: 1B 38 29, then 41 or 42 for horizontal or vertical, 30,
        // then 0x30 plus the length, 29, a kind byte and the ASCII data. Six digits give 36,
        // twelve give 3C and thirteen give 3D.
        assertEquals("1B 38 29 41 30 36 29 43 31 32 33 34 35 36", hex(commands.printEN8BarcodeHorizontally("123456")));
        assertEquals("1B 38 29 42 30 32 29 43 31 32", hex(commands.printEN8BarcodeVertically("12")));
        assertEquals("1B 38 29 41 30 3C 29 44 31 32 33 34 35 36 37 38 39 30 31 32", hex(commands.printUPCABarcodeHorizontally("123456789012")));
        assertEquals("1B 38 29 42 30 31 29 44 39", hex(commands.printUPCABarcodeVertically("9")));
        assertEquals("1B 38 29 41 30 33 29 45 41 42 43", hex(commands.printCode128BarcodeHorizontally("ABC")));
        assertEquals("1B 38 29 42 30 3D 29 45 41 41 41 41 41 41 41 41 41 41 41 41 41", hex(commands.printCode128BarcodeVertically("AAAAAAAAAAAAA")));
        assertEquals("1B 38 29 41 30 32 29 46 58 59", hex(commands.printCode39BarcodeHorizontally("XY")));
        assertEquals("1B 38 29 42 30 32 29 46 58 59", hex(commands.printCode39BarcodeVertically("XY")));
        assertEquals("1B 38 29 41 30 34 29 47 31 32 33 34", hex(commands.printITFBarcodeHorizontally("1234")));
        assertEquals("1B 38 29 42 30 34 29 47 31 32 33 34", hex(commands.printITFBarcodeVertically("1234")));

        // Each character becomes three lower-case ASCII hex digits of its code, so a is 30 36 31
        // and U+0090 is 30 39 30, all between 1B 39 48 and 0A FD.
        assertEquals("1B 39 48 30 36 31 30 39 30 30 37 61 0A FD", hex(commands.printUnicodeMarathi("a\u0090z")));
        // A line feed is copied as the single byte 0A rather than three digits, and the expected
        // bytes then end in two 00 bytes.
        assertEquals("1B 39 48 0A 30 36 32 30 37 61 0A FD 00 00", hex(commands.printUnicodeMarathi("\nbz")));
        assertEquals("1B 39 48 30 36 31 0A FD", hex(commands.printUnicodeMarathi("a")));
        // A carriage return, unlike a line feed, is written as three digits, 30 30 64.
        assertEquals("1B 39 48 30 30 64 30 36 31 0A FD", hex(commands.printUnicodeMarathi("\ra")));

        assertEquals("1B 40 53 43 53 1C", hex(commands.getPrinterVersionDetails()));
        assertEquals("1B 40 42 43 1C", hex(commands.getPrinterBatteryVoltageDetails()));
        assertEquals("1B 40 46 05 1C", hex(commands.setDefaultFont((byte) 5)));
        assertEquals("1B 02 FD", hex(commands.printLogoFromFlash((byte) 2)));
        assertEquals("1B 05 1C FD", hex(commands.getPrinterStatus()));

        // Rejected input is empty text, a zero count, or text that is too long. That is seven
        // digits for EN8, thirteen characters for UPCA and for the vertical Code39 and ITF
        // builders, and fourteen for Code128.
        String twoFeeds = "0A 0A";
        assertEquals(twoFeeds, hex(commands.printDataWithFont((byte) 49, "")));
        assertEquals(twoFeeds, hex(commands.printDataWithFontCustom((byte) 49, "")));
        assertEquals(twoFeeds, hex(commands.printNLineFeeds(0)));
        assertEquals(twoFeeds, hex(commands.printEN8BarcodeHorizontally("1234567")));
        assertEquals(twoFeeds, hex(commands.printEN8BarcodeVertically("")));
        assertEquals(twoFeeds, hex(commands.printUPCABarcodeHorizontally("1234567890123")));
        assertEquals(twoFeeds, hex(commands.printUPCABarcodeVertically("")));
        assertEquals(twoFeeds, hex(commands.printCode128BarcodeHorizontally("AAAAAAAAAAAAAA")));
        assertEquals(twoFeeds, hex(commands.printCode128BarcodeVertically("")));
        assertEquals(twoFeeds, hex(commands.printCode39BarcodeHorizontally("")));
        assertEquals(twoFeeds, hex(commands.printCode39BarcodeVertically("1234567890123")));
        assertEquals(twoFeeds, hex(commands.printITFBarcodeHorizontally("")));
        assertEquals(twoFeeds, hex(commands.printITFBarcodeVertically("1234567890123")));
        assertEquals(twoFeeds, hex(commands.printUnicodeMarathi("")));
    }
}
