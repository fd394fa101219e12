/*
 * An immutable carrier of eight text values; unlike OrderListModel, the quantity is also text, so
 * it is copied without conversion.
 */
package in.brabevel.pitoneerp.utils.models;

import java.io.Serializable;

/**
 * One TEMP_SALES_BILL line on its way into SAVED_BILL, in that table's column order.
 */
public class SaveBillDataModel implements Serializable {

    /**
     * The same fixed serialization id as the other models.
     */
    private static final long serialVersionUID = -5435670920302756945L;

    private String itemName = "";
    private String price = "";
    /**
     * Held as text so it passes through to SAVED_BILL without conversion.
     */
    private String qty = "";
    private String unit = "";
    private String tax = "";
    private String itemcode = "";
    private String qtyInPack = "";
    private String unitType = "";

    /**
     * The argument order is the SAVED_BILL column order; all eight are Strings, so a swapped pair
     * still compiles.
     */
    public SaveBillDataModel(String itemName, String price, String qty, String unit, String tax, String itemcode, String qtyInPack, String unitType) {
        this.itemName = itemName;
        this.price = price;
        this.qty = qty;
        this.unit = unit;
        this.tax = tax;
        this.itemcode = itemcode;
        this.qtyInPack = qtyInPack;
        this.unitType = unitType;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }

    public String getUnit() {
        return unit;
    }

    public String getTax() {
        return tax;
    }

    public String getItemcode() {
        return itemcode;
    }

    public String getUnitType() {
        return unitType;
    }
}
