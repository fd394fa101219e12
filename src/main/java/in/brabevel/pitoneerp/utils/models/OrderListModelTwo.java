package in.brabevel.pitoneerp.utils.models;

/**
 * A row of the product list on the invoice screen: either a category header (type "header", only
 * the name is used) or a product (type "item") with its stock and base unit, which
 * TempDataManagerForSalesBillTwo writes to the bill as an OrderListModel line.
 */
public class OrderListModelTwo extends OrderListModel {

    private static final long serialVersionUID = -5435670920302756945L;

    private String baseUnitId = "";
    private String baseUnitCf = "";
    private String stock = "";
    private String type = "";

    public OrderListModelTwo(double qty, String itemName, String itemcode, String price, String image, String unit, String baseUnitId, String baseUnitCf, String stock, String unitType, String tax, String type) {
        super(qty, itemName, itemcode, price, image, unit, unitType, tax, "", "");
        this.baseUnitId = baseUnitId;
        this.baseUnitCf = baseUnitCf;
        this.stock = stock;
        this.type = type;
    }

    public String getStock() {
        return stock;
    }

    public String getType() {
        return type;
    }
}
