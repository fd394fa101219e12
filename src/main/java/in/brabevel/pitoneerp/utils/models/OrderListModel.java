/*
 * A plain holder for one bill line. The constructor sets every field, and setters let the
 * quantity, price, unit and unit type change afterwards while the rest stay fixed.
 */
package in.brabevel.pitoneerp.utils.models;

import java.io.Serializable;

/**
 * One line of the bill in progress, as TempDataManagerForSalesBill writes it to TEMP_SALES_BILL.
 * unitType is "base_unit" or "sec_unit"; every value but the quantity is kept as text.
 */
public class OrderListModel implements Serializable {

    /**
     * The same fixed id as the other models in this package; keeping it unchanged keeps serialized
     * instances readable.
     */
    private static final long serialVersionUID = -5435670920302756945L;

    /**
     * The only numeric field; EditOrderActivity fills it from the qty column with getDouble.
     */
    private double qty = 0;
    private String itemName = "";
    private String itemcode = "";
    private String price = "";
    private String image = "";
    private String unit = "";
    private String unitType = "";
    private String tax = "";
    private String qty_in_pack = "";
    private String rateType = "";

    /**
     * The arguments follow the column order EditOrderActivity selects from SAVED_BILL, so image
     * may be null when no product matched the line's name.
     */
    public OrderListModel(double qty, String itemName, String itemcode, String price, String image, String unit, String unitType, String tax, String qty_in_pack, String rateType) {
        this.qty = qty;
        this.itemName = itemName;
        this.itemcode = itemcode;
        this.price = price;
        this.image = image;
        this.unit = unit;
        this.unitType = unitType;
        this.tax = tax;
        this.qty_in_pack = qty_in_pack;
        this.rateType = rateType;
    }

    public double getQty() {
        return qty;
    }

    /**
     * Quantity, price, unit and unitType are the only fields with setters, so just these four can
     * be changed on an existing line.
     */
    public void setQty(double qty) {
        this.qty = qty;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemcode() {
        return itemcode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getTax() {
        return tax;
    }

    public String getQty_in_pack() {
        return qty_in_pack;
    }

    public String getRateType() {
        return rateType;
    }
}
