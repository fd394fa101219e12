/*
 * Serializable holder for one product's name, code, rates, tax fields, base and additional units
 * with their conversion factors, and stock, every value stored as a String. The thirteen-argument
 * constructor fills each field, and plain getters and setters read and replace them one at a time.
 */
package in.brabevel.pitoneerp.utils.models;

import java.io.Serializable;

public class ProductsDataModel implements Serializable {

    /**
     * Same value as in BankDetailsModel, which causes no clash since the id is compared only
     * within one class.
     */
    private static final long serialVersionUID = -5435670920302756945L;

   /**
    * The empty-string defaults last only until the constructor runs, because it assigns every
    * field, null included; numeric values such as SaleRate are text and must be parsed before use.
    */
   private String PName ="";
   private String PCode = "";
   private String SaleRate = "";
   private String MRPRate = "";
   private String VatOnSales = "";
   private String VatRate = "";
   private String BaseUnitID = "";
   private String BaseUnit = "";
   private String BaseCF = "";
   private String AddlnUnitID = "";
   private String AddlnUnit = "";
   private String AddlnCF = "";
   private String Stock = "";


    /**
     * Arguments are all Strings taken by position, so a swapped pair compiles silently; the order
     * is name, code, sale rate, MRP rate, VAT-on-sales, VAT rate, base unit id, base unit, base
     * CF, additional unit id, additional unit, additional CF, then stock last, unlike PRODUCTS
     * where Stock follows PCode.
     */
    public ProductsDataModel(String PName, String PCode, String saleRate, String MRPRate, String vatOnSales, String vatRate, String baseUnitId, String baseUnit, String baseCF, String addlnUnitID, String addlnUnit, String addlnCF, String stock) {
        this.PName = PName;
        this.PCode = PCode;
        SaleRate = saleRate;
        this.MRPRate = MRPRate;
        VatOnSales = vatOnSales;
        VatRate = vatRate;
        BaseUnitID = baseUnitId;
        BaseUnit = baseUnit;
        BaseCF = baseCF;
        AddlnUnitID = addlnUnitID;
        AddlnUnit = addlnUnit;
        AddlnCF = addlnCF;
        Stock = stock;
    }

    public String getPName() {
        return PName;
    }

    public void setPName(String PName) {
        this.PName = PName;
    }

    public String getPCode() {
        return PCode;
    }

    public void setPCode(String PCode) {
        this.PCode = PCode;
    }

    public String getSaleRate() {
        return SaleRate;
    }

    public void setSaleRate(String saleRate) {
        SaleRate = saleRate;
    }

    public String getMRPRate() {
        return MRPRate;
    }

    public void setMRPRate(String MRPRate) {
        this.MRPRate = MRPRate;
    }

    public String getVatOnSales() {
        return VatOnSales;
    }

    public void setVatOnSales(String vatOnSales) {
        VatOnSales = vatOnSales;
    }

    public String getVatRate() {
        return VatRate;
    }

    public void setVatRate(String vatRate) {
        VatRate = vatRate;
    }

    public String getBaseUnitID() {
        return BaseUnitID;
    }

    public void setBaseUnitID(String baseUnitID) {
        BaseUnitID = baseUnitID;
    }

    public String getBaseUnit() {
        return BaseUnit;
    }

    public void setBaseUnit(String baseUnit) {
        BaseUnit = baseUnit;
    }

    public String getBaseCF() {
        return BaseCF;
    }

    public void setBaseCF(String baseCF) {
        BaseCF = baseCF;
    }

    public String getAddlnUnitID() {
        return AddlnUnitID;
    }

    public void setAddlnUnitID(String addlnUnitID) {
        AddlnUnitID = addlnUnitID;
    }

    public String getAddlnUnit() {
        return AddlnUnit;
    }

    public void setAddlnUnit(String addlnUnit) {
        AddlnUnit = addlnUnit;
    }

    public String getAddlnCF() {
        return AddlnCF;
    }

    public void setAddlnCF(String addlnCF) {
        AddlnCF = addlnCF;
    }

    public String getStock() {
        return Stock;
    }

    public void setStock(String stock) {
        Stock = stock;
    }
}
