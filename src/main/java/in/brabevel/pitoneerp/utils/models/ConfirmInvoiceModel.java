package in.brabevel.pitoneerp.utils.models;

import java.io.Serializable;

/**
 * One line of the bill on the confirm screen. Price, quantity and total are text, as the list
 * shows them; the quantity watcher parses them to recompute the total.
 */
public class ConfirmInvoiceModel implements Serializable {

    private static final long serialVersionUID = -5435670920302756945L;

    private String itemName = "";
    private String price = "";
    private String qty = "";
    private String total = "";
    private String image = "";
    private String tax = "";

    public ConfirmInvoiceModel(String itemName, String price, String qty, String total, String image, String tax) {
        this.itemName = itemName;
        this.price = price;
        this.qty = qty;
        this.total = total;
        this.image = image;
        this.tax = tax;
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

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getImage() {
        return image;
    }
}
