// Stand-in for the scan result of me.dm7.barcodescanner:zbar (its scanner needs native libraries
// and a camera): the text a scan read and its barcode format.
package me.dm7.barcodescanner.zbar;

/**
 * Made by ZBarScannerView for each scan; SKU.checkBarcode compares getContents with its barcode.
 */
public class Result {
    private String contents;
    private BarcodeFormat barcodeFormat;

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setBarcodeFormat(BarcodeFormat barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
    }

    public String getContents() {
        return contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
