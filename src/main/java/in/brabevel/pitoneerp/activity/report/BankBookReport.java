package in.brabevel.pitoneerp.activity.report;

import in.brabevel.pitoneerp.utils.constants.Constants;

/**
 * The cash book screen over the banks: the list offers BANK_LIST's banks, and Fetch asks the
 * server for the chosen bank's book (GET_BANK_BOOK_REPORT) over the date range.
 */
public class BankBookReport extends CashBookReport {

    public BankBookReport() {
        listQuery = "SELECT ledName  FROM BANK_LIST";
        ledCodeQuery = "SELECT LedCode, ledName  FROM BANK_LIST WHERE ledName = ?";
        reportUrl = Constants.GET_BANK_BOOK_REPORT;
    }
}
