package in.brabevel.pitoneerp.utils.models.database;

/**
 * One MASTER_DETAILS row. JSQL writes Gson's keys as column names, so every field is named after
 * its column; fields left null are not written and take the column default.
 */
public class MasterDetailsModel {

    private String BillNo;
    private String OrderDate;
    private String EmpId;
    private String ledCode;
    private String Remarks;
    private String notes;
    private String local_app_user_entry_id;
    private String partyName;
    private String netAmount;

    public void setBillNo(String billNo) {
        BillNo = billNo;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public void setEmpId(String empId) {
        EmpId = empId;
    }

    public void setLedCode(String ledCode) {
        this.ledCode = ledCode;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setLocal_app_user_entry_id(String local_app_user_entry_id) {
        this.local_app_user_entry_id = local_app_user_entry_id;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setNetAmount(String netAmount) {
        this.netAmount = netAmount;
    }
}
