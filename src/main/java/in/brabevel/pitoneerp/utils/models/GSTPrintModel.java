package in.brabevel.pitoneerp.utils.models;

import java.io.Serializable;

/**
 * One printed invoice line. The bill carries a single VAT rate per line, so the whole VAT stands
 * in the central (cGST) slot and the state (sGST) slot is zero: the printed TOTAL VAT, summed
 * from getcGSTamt, is then the sum of the lines' VAT.
 */
public class GSTPrintModel implements Serializable {

    private static final long serialVersionUID = -5435670920302756945L;

    private String itemName = "";
    private String hsn = "";
    private double rate = 0;
    private double qty = 0;
    private double tax = 0;
    private String unit = "";

    public GSTPrintModel(String itemName, String hsn, double rate, double qty, double tax, String unit) {
        this.itemName = itemName;
        this.hsn = hsn;
        this.rate = rate;
        this.qty = qty;
        this.tax = tax;
        this.unit = unit;
    }

    public String getItemName() {
        return itemName;
    }

    public String getHsn() {
        return hsn;
    }

    public double getRate() {
        return rate;
    }

    public double getQty() {
        return qty;
    }

    public double getTax() {
        return tax;
    }

    public String getUnit() {
        return unit;
    }

    /** Rate times quantity, before VAT. */
    public double getAmount() {
        return rate * qty;
    }

    /** VAT on the amount at the line's rate, e.g. 100 at 5 % gives 5. */
    public double getTaxAmount() {
        return getAmount() * tax / 100;
    }

    /** Amount plus VAT. */
    public double getTotal() {
        return getAmount() + getTaxAmount();
    }

    public double getcGSTperc() {
        return tax;
    }

    public double getcGSTamt() {
        return getTaxAmount();
    }

    public double getsGSTperc() {
        return 0;
    }

    public double getsGSTamt() {
        return 0;
    }
}
