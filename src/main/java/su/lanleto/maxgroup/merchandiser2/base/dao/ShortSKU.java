/*
 * Holds a SKU Id and its category Id, from which SKUDataDAO builds new SKUData rows.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

public class ShortSKU {

    long sku_id;
    long category_id;

}
