/*
 * An immutable holder: the constructor takes the ten values in field order and only getters
 * follow, so a changed party needs a new instance.
 */
package in.brabevel.pitoneerp.utils.models;

import java.io.Serializable;

/**
 * Holds one party from the server, in the order of the PARTY columns it is saved to. Every value
 * is a String, so the balance is parsed by SQLite when it is stored.
 */
public class PartyDataModel implements Serializable {

    /**
     * The same fixed serialization id as the other models.
     */
    private static final long serialVersionUID = -5435670920302756945L;

    private String name = "";
    private String code = "";
    /**
     * Kept as the text received, for example "1250.50"; nothing here checks that it parses.
     */
    private String balance = "";
    private String mobileno = "";
    private String gstNo = "";
    private String cstNo = "";
    /**
     * The two address lines are kept apart and returned as given, never joined here.
     */
    private String address1 = "";
    private String address2 = "";
    private String partyType = "";
    private String headCode = "";

    /**
     * The argument order matches the field order, which the class comment ties to the PARTY
     * columns; since all ten are Strings, swapping two arguments still compiles.
     */
    public PartyDataModel(String name, String code, String balance, String mobileno, String gstNo, String cstNo, String address1, String address2, String partyType, String headCode) {
        this.name = name;
        this.code = code;
        this.balance = balance;
        this.mobileno = mobileno;
        this.gstNo = gstNo;
        this.cstNo = cstNo;
        this.address1 = address1;
        this.address2 = address2;
        this.partyType = partyType;
        this.headCode = headCode;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getBalance() {
        return balance;
    }

    public String getMobileno() {
        return mobileno;
    }

    public String getGstNo() {
        return gstNo;
    }

    public String getCstNo() {
        return cstNo;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getPartyType() {
        return partyType;
    }

    public String getHeadCode() {
        return headCode;
    }
}
