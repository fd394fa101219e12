package com.dorlavel.android.bluetoothprinter;

import android.util.Log;

import java.nio.charset.Charset;

/**
 * Builds the command byte arrays sent to the Bluetooth thermal printer.
 */
public class BluetoothPrinterCommand {
    private byte returnByteIfInvalidData = 0x0A;
    /**
     * Every invalid or empty input returns this same array instance (two line feeds), so a caller
     * that writes into a returned array changes it for later calls.
     */
    private byte[] returnByteArrayIfInvalidData = {0x0A,0x0A};

    /**
     * Builds the command to print a string with the given font.
     * @param fontStyle Font style to be used for printing the string.
     * @param printString String data to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printDataWithFont(byte fontStyle, String printString){
        // An empty string returns two line feeds instead of a command. A null string throws
        // NullPointerException.
        if(printString.length() > 0){
            //   1B + font + data + 0xFD
            int pLength = 2 + printString.length() + 1;
            // One byte per char is reserved. The ASCII charset writes one byte per char, replacing
            // unmappable chars with '?'. For example, font 0x01 with "AB" gives 1B 01 41 42 FD,
            // which is five bytes.
            byte[] buffer = new byte[pLength];
            int offset = 0;
            buffer[offset++]=0x1B;
            buffer[offset++]=fontStyle;

            byte[] sendData = printString.getBytes(Charset.forName("ASCII"));
            Log.d("printString", "" + printString);
            for(int i=0;i<sendData.length;i++){
                buffer[offset++]=sendData[i];
            }

            // 0xFD closes print commands. The query and setting commands built with 0x1B 0x40 end
            // with 0x1C instead.
            buffer[offset++]=(byte)0xfd;

            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds 1B + font + text + FD, like printDataWithFont. The command bytes are appended as
     * chars and ISO-8859-1 turns each char into one byte, so font 1 with "A" gives 1B 01 41 FD.
     */
    public byte[] printDataWithFontCustom(byte fontStyle, String printString){
        if(printString.length() > 0){
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append((char) 27);
            stringBuilder.append((char) (fontStyle & 0xFF));
            stringBuilder.append(printString);
            stringBuilder.append((char) 0xFD);

            Log.d("printString", "" + printString);
            Log.d("StringBuilder", "" + stringBuilder.toString());

            String data = stringBuilder.toString();
            byte[] printData = data.getBytes(Charset.forName("ISO-8859-1"));
            return printData;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }


    /**
     * Builds a single line feed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printSingleLineFeed(){
        byte[] printData = {0x0A};
        return printData;
    }

    /**
     * Builds the given number of line feeds.
     * @param noOfLineFeeds Number of line feeds to be used for printing the string.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printNLineFeeds(int noOfLineFeeds){
        // A count of zero or less returns two line feeds, not an empty array. For example, 3 gives
        // 0A 0A 0A.
        if(noOfLineFeeds > 0){
            byte[] printData = new byte[noOfLineFeeds];
            for(int index=0;index<noOfLineFeeds;index++){
                printData[index] = (byte)0x0A;
            }
            return printData;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds the command to print an EAN-8 barcode horizontally.
     * @param printString Barcode String to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printEN8BarcodeHorizontally(String printString){
        // Only 1 to 6 chars are accepted; anything else returns two line feeds. A null string
        // throws NullPointerException here.
        if((printString.length() > 0) && (printString.length() <= 6)){
            // Horizontal
            // ESC 8 ) A + LsH LsL + ) C + data
            // 8 + n bytes

            int pLength = 8 + printString.length();
            byte[] buffer = new byte[pLength];

            int n = printString.length();
            // The length is split into two bytes, each ORed with 0x30. The high nibble is not
            // shifted down, so this gives a single-nibble byte only for n below 16. With every
            // length allowed here (at most 13), MSB is always 0x30 and LSB is 0x30+n. For example,
            // 6 gives 30 36 and 12 gives 30 3C.
            int MSB = (n&0xf0)|0x30;
            int LSB = (n&0x0f)|0x30;

            int offset = 0;
            buffer[offset++]=0x1B;
            buffer[offset++]=0x38;
            buffer[offset++]=0x29;
            // 0x41 selects horizontal printing; the vertical variants send 0x42 here.
            buffer[offset++]=0x41;

            // LsH LsL
            buffer[offset++]=(byte)MSB;
            buffer[offset++]=(byte)LSB;

            buffer[offset++]=0x29;
            // The byte after ) selects the symbology in this class: 0x43 EAN-8, 0x44 UPC-A, 0x45
            // Code 128, 0x46 Code 39, 0x47 ITF.
            buffer[offset++]=0x43;

            // Exactly length bytes are copied, which relies on one byte per char, as with digits
            // or ASCII. For other chars only the first length encoded bytes are copied.
            byte[] sendData = printString.getBytes();
            Log.d("Barcode", "" + printString);
            for(int i=offset;i<printString.length()+offset;i++){
                buffer[i]=sendData[i-offset];
            }

            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds the command to print an EAN-8 barcode vertically.
     * @param printString Barcode String to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printEN8BarcodeVertically(String printString){
        // Same layout as the horizontal EAN-8 command, differing only in the orientation byte.
        if((printString.length() > 0) && (printString.length() <= 6)){
            // Vertical
            int pLength = 8 + printString.length();
            byte[] buffer = new byte[pLength];

            int n = printString.length();
            int MSB = (n&0xf0) | 0x30;
            int LSB = (n&0x0f) | 0x30;

            int offset = 0;
            buffer[offset++]=0x1B;
            buffer[offset++]=0x38;
            buffer[offset++]=0x29;
            buffer[offset++]=0x42;

            // LsH LsL
            buffer[offset++]=(byte)MSB;
            buffer[offset++]=(byte)LSB;

            buffer[offset++]=0x29;
            buffer[offset++]=0x43;

            byte[] sendData = printString.getBytes();
            Log.d("Barcode", "" + printString);
            for(int i=offset;i<printString.length()+offset;i++){
                buffer[i]=sendData[i-offset];
            }

            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds the command to print a UPC-A barcode horizontally.
     * @param printString Barcode String to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printUPCABarcodeHorizontally(String printString){
        // UPC-A accepts 1 to 12 chars.
        if((printString.length() > 0)&&(printString.length()<=12)){
            // Horizontal
            int pLength = 8 + printString.length();
            byte[] buffer = new byte[pLength];

            int n = printString.length();
            int MSB = (n&0xf0)|0x30;
            int LSB = (n&0x0f)|0x30;

            int offset = 0;
            buffer[offset++]=0x1B;
            buffer[offset++]=0x38;
            buffer[offset++]=0x29;
            buffer[offset++]=0x41;

            buffer[offset++]=(byte)MSB;
            buffer[offset++]=(byte)LSB;

            buffer[offset++]=0x29;
            buffer[offset++]=0x44;

            byte[] sendData = printString.getBytes();
            Log.d("Barcode","" + printString);
            for(int i=offset;i<printString.length()+offset;i++){
                buffer[i]=sendData[i-offset];
            }

            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds the command to print a UPC-A barcode vertically.
     * @param printString Barcode String to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printUPCABarcodeVertically(String printString){
        if((printString.length() > 0) && (printString.length() <= 12)){
            // Vertical
            int pLength = 8 + printString.length();
            byte[] buffer = new byte[pLength];

            int n = printString.length();
            int MSB = (n&0xf0) | 0x30;
            int LSB = (n&0x0f) | 0x30;

            int offset = 0;
            buffer[offset++]=0x1B;
            buffer[offset++]=0x38;
            buffer[offset++]=0x29;
            buffer[offset++]=0x42;

            // LsH LsL
            buffer[offset++]=(byte)MSB;
            buffer[offset++]=(byte)LSB;

            buffer[offset++]=0x29;
            buffer[offset++]=0x44;

            byte[] sendData = printString.getBytes();
            Log.d("Barcode", "" + printString);
            for(int i=offset;i<printString.length()+offset;i++){
                buffer[i]=sendData[i-offset];
            }

            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds the command to print a Code 128 barcode horizontally.
     * @param printString Barcode String to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printCode128BarcodeHorizontally(String printString){
        // Code 128 accepts up to 13 chars, the longest length in this class.
        if((printString.length() > 0) && (printString.length() <= 13)){
            // Horizontal
            int pLength = 8 + printString.length();
            byte[] buffer = new byte[pLength];

            int n = printString.length();
            int MSB = (n&0xf0)|0x30;
            int LSB = (n&0x0f)|0x30;

            int offset = 0;
            buffer[offset++]=0x1B;
            buffer[offset++]=0x38;
            buffer[offset++]=0x29;
            buffer[offset++]=0x41;

            buffer[offset++]=(byte)MSB;
            buffer[offset++]=(byte)LSB;

            buffer[offset++]=0x29;
            buffer[offset++]=0x45;

            byte[] sendData = printString.getBytes();
            Log.d("Barcode", "" + printString);
            for(int i=offset;i<printString.length()+offset;i++){
                buffer[i]=sendData[i-offset];
            }

            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds the command to print a Code 128 barcode vertically.
     * @param printString Barcode String to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printCode128BarcodeVertically(String printString){
        if((printString.length()>0)&&(printString.length()<=13)){
            // Vertical
            int pLength = 8 + printString.length();
            byte[] buffer = new byte[pLength];

            int n = printString.length();
            int MSB = (n&0xf0) | 0x30;
            int LSB = (n&0x0f) | 0x30;

            int offset = 0;
            buffer[offset++]=0x1B;
            buffer[offset++]=0x38;
            buffer[offset++]=0x29;
            buffer[offset++]=0x42;

            // LsH LsL
            buffer[offset++]=(byte)MSB;
            buffer[offset++]=(byte)LSB;

            buffer[offset++]=0x29;
            buffer[offset++]=0x45;

            byte[] sendData = printString.getBytes();
            Log.d("Barcode", "" + printString);
            for(int i=offset;i<printString.length()+offset;i++){
                buffer[i]=sendData[i-offset];
            }

            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds the command to print a Code 39 barcode horizontally.
     * @param printString Barcode String to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printCode39BarcodeHorizontally(String printString){
        // Code 39 accepts 1 to 12 chars.
        if((printString.length() > 0) && (printString.length() <= 12)){
            // Horizontal
            int pLength = 8 + printString.length();
            byte[] buffer = new byte[pLength];

            int n = printString.length();
            int MSB = (n&0xf0)|0x30;
            int LSB = (n&0x0f)|0x30;

            int offset = 0;
            buffer[offset++]=0x1B;
            buffer[offset++]=0x38;
            buffer[offset++]=0x29;
            buffer[offset++]=0x41;

            buffer[offset++]=(byte)MSB;
            buffer[offset++]=(byte)LSB;

            buffer[offset++]=0x29;
            buffer[offset++]=0x46;

            byte[] sendData = printString.getBytes();
            Log.d("Barcode", "" + printString);
            for(int i=offset;i<printString.length()+offset;i++){
                buffer[i]=sendData[i-offset];
            }

            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds the command to print a Code 39 barcode vertically.
     * @param printString Barcode String to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printCode39BarcodeVertically(String printString){
        if((printString.length() > 0) && (printString.length() <= 12)){
            // Vertical
            int pLength = 8 + printString.length();
            byte[] buffer = new byte[pLength];

            int n = printString.length();
            int MSB = (n&0xf0)|0x30;
            int LSB = (n&0x0f)|0x30;

            int offset = 0;
            buffer[offset++]=0x1B;
            buffer[offset++]=0x38;
            buffer[offset++]=0x29;
            buffer[offset++]=0x42;

            // LsH LsL
            buffer[offset++]=(byte)MSB;
            buffer[offset++]=(byte)LSB;

            buffer[offset++]=0x29;
            buffer[offset++]=0x46;

            byte[] sendData = printString.getBytes();
            Log.d("Barcode", "" + printString);
            for(int i=offset;i<printString.length()+offset;i++){
                buffer[i]=sendData[i-offset];
            }

            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds the command to print an ITF barcode horizontally.
     * @param printString Barcode String to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printITFBarcodeHorizontally(String printString){
        // ITF accepts 1 to 12 chars.
        if((printString.length() > 0) && (printString.length() <= 12)){
            // Horizontal
            // ESC 8 ) A + LsH LsL + ) G + data

            int pLength = 8 + printString.length();
            byte[] buffer = new byte[pLength];

            int n = printString.length();
            int MSB = (n&0xf0)|0x30;
            int LSB = (n&0x0f)|0x30;

            int offset = 0;
            buffer[offset++]=0x1B;
            buffer[offset++]=0x38;
            buffer[offset++]=0x29;
            buffer[offset++]=0x41;

            // LsH LsL
            buffer[offset++]=(byte)MSB;
            buffer[offset++]=(byte)LSB;

            buffer[offset++]=0x29;
            buffer[offset++]=0x47;

            byte[] sendData = printString.getBytes();
            Log.d("Barcode", "" + printString);
            for(int i=offset;i<printString.length()+offset;i++){
                buffer[i]=sendData[i-offset];
            }

            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds the command to print an ITF barcode vertically.
     * @param printString Barcode String to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printITFBarcodeVertically(String printString){
        if((printString.length() > 0) && (printString.length() <= 12)){
            // Vertical
            int pLength = 8 + printString.length();
            byte[] buffer = new byte[pLength];

            int n = printString.length();
            int MSB = (n&0xf0)|0x30;
            int LSB = (n&0x0f)|0x30;

            int offset = 0;
            buffer[offset++]=0x1B;
            buffer[offset++]=0x38;
            buffer[offset++]=0x29;
            buffer[offset++]=0x42;

            // LsH LsL
            buffer[offset++]=(byte)MSB;
            buffer[offset++]=(byte)LSB;

            buffer[offset++]=0x29;
            buffer[offset++]=0x47;

            byte[] sendData = printString.getBytes();
            Log.d("Barcode", "" + printString);
            for(int i=offset;i<printString.length()+offset;i++){
                buffer[i]=sendData[i-offset];
            }

            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /**
     * Builds the command to print a string as hex-encoded unicode characters.
     * @param printString String data to printed.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printUnicodeMarathi(String printString){
        if(printString.length()>0){

            int pLength;
            char[] dst = new char[printString.length()];
            printString.getChars(0, printString.length(), dst, 0);
            // Every char is written. Each slot is sized for three hex digits, so every char's code
            // point must be at most 0xFFF.
            byte[] data = new byte[dst.length*3];
            int offset=0;
            // Each character is written as its three-digit hex code, line feeds as-is
            for (int i = 0;i<dst.length;i++) {
                String val ;
                int charCode=dst[i];
                // A line feed goes out as the single byte 0x0A rather than as hex text.
                if(charCode==0x0A){
                    val="\n";
                }
                else{
                    val=Integer.toHexString(charCode);
                    while(val.length()<3) {
                        val = "0" + val;
                    }
                }

                byte[] buffer=val.getBytes();
                for(int j = 0;j<buffer.length;j++){
                    data[offset]=buffer[j];
                    offset++;
                }
            }

            pLength = data.length + 5;
            byte[] buffer = new byte[pLength];
            //   1b,39,48 + data +0x0A + 0xFd
            int size = 0;
            buffer[size++]=0x1B;
            buffer[size++]=0x39;
            buffer[size++]=0x48;
            Log.d("UNICODE", "" + printString);
            for(int l = 0;l<data.length;l++){
                // Hex digits and 0x0A are all positive, so this skips only the zero slots left by
                // entries shorter than three bytes. The buffer keeps its full length, and any
                // skipped slots remain as zeros after the closing 0xFD.
                if(data[l]>0) {
                    buffer[size++] = data[l];
                }
            }
            buffer[size++]=0x0A;
            buffer[size++]=(byte)0xfd;
            return buffer;
        } else {
            return returnByteArrayIfInvalidData;
        }
    }

    /** Builds the command that requests the printer version details.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] getPrinterVersionDetails(){
        int pLength = 6;
        byte[] getData = new byte[pLength];
        int offset = 0;

        getData[offset++]=0x1B;
        getData[offset++]=0x40;
        getData[offset++]=0x53;
        getData[offset++]=0x43;
        getData[offset++]=0x53;
        getData[offset++]=0x1C;

        return getData;
    }

    /** Builds the command that requests the printer battery voltage.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] getPrinterBatteryVoltageDetails(){
        int pLength = 5;
        byte[] getData = new byte[pLength];
        int offset = 0;

        getData[offset++]=0x1B;
        getData[offset++]=0x40;
        getData[offset++]=0x42;
        getData[offset++]=0x43;
        getData[offset++]=0x1C;

        return getData;
    }

    /** Builds the command that sets the default font.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] setDefaultFont(byte font){
        int pLength = 5;
        byte[] getData = new byte[pLength];
        int offset = 0;

        getData[offset++]=0x1B;
        getData[offset++]=0x40;
        getData[offset++]=0x46;
        // The font byte is inserted as given, with no range check.
        getData[offset++]=font;
        getData[offset++]=0x1C;

        return getData;
    }

    /** Builds the command that prints the logo stored in the given flash page.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] printLogoFromFlash(byte flashPage){
        int pLength = 3;
        byte[] getData = new byte[pLength];
        int offset = 0;

        getData[offset++]=0x1B;
        // This has the same shape as printDataWithFont with no text: ESC, a selector byte, then
        // 0xFD.
        getData[offset++]=flashPage;
        getData[offset++]=(byte)0xFd;

        return getData;
    }

    /** Builds the command that requests the printer status.
     * @return byte[] byte array of the message to be printed.
     */
    public byte[] getPrinterStatus(){
        int pLength = 4;
        byte[] getData = new byte[pLength];
        int offset = 0;

        getData[offset++]=0x1B;
        getData[offset++]=0x05;
        getData[offset++]=0x1C;
        // This command ends with both 0x1C and 0xFD.
        getData[offset++]=(byte)0xFd;

        return getData;
    }
}
