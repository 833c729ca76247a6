/*
 * Plain holder pairing a base64 string with a hash string.
 */
package su.lanleto.maxgroup.merchandiser2.SharedFunctions;

public class B64 {
    public String base64;
    public String hash;
}
