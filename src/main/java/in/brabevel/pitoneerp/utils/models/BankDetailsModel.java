/*
 * Serializable holder for one bank ledger's code, name, head code and balance, all kept as
 * strings.
 */
package in.brabevel.pitoneerp.utils.models;

import java.io.Serializable;

public class BankDetailsModel implements Serializable {

    /**
     * Changing this value makes bank details serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -5435670920302756945L;


    public String LedCode = "";
    public String ledName = "";
    public String HeadCode = "";
    /**
     * Balance is text, so any arithmetic needs the caller to parse it first.
     */
    public String Balance = "";



    public BankDetailsModel(String ledCode, String ledName, String headCode, String balance) {
        LedCode = ledCode;
        this.ledName = ledName;
        HeadCode = headCode;
        Balance = balance;
    }

    public String getLedCode() {
        return LedCode;
    }

    public void setLedCode(String ledCode) {
        LedCode = ledCode;
    }

    public String getLedName() {
        return ledName;
    }

    public void setLedName(String ledName) {
        this.ledName = ledName;
    }

    public String getHeadCode() {
        return HeadCode;
    }

    public void setHeadCode(String headCode) {
        HeadCode = headCode;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }
}
