// Stand-in for the barcode format of me.dm7.barcodescanner:zbar (its scanner needs native
// libraries and a camera): the kind of code a scan read, e.g. EAN13 on a product.
package me.dm7.barcodescanner.zbar;

public final class BarcodeFormat {
    public static final BarcodeFormat EAN8 = new BarcodeFormat("EAN8");
    public static final BarcodeFormat EAN13 = new BarcodeFormat("EAN13");
    public static final BarcodeFormat UPCA = new BarcodeFormat("UPCA");
    public static final BarcodeFormat UPCE = new BarcodeFormat("UPCE");
    public static final BarcodeFormat CODE128 = new BarcodeFormat("CODE128");
    public static final BarcodeFormat QRCODE = new BarcodeFormat("QRCODE");

    private final String name;

    private BarcodeFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
