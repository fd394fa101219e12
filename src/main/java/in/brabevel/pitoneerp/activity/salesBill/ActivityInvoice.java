/*
 * Builds the sales-bill item picker screen, which lists products from the local SQLite PRODUCTS
 * table grouped under category headers and shows running totals from TEMP_SALES_BILL. A category
 * spinner and a search box both rebuild the list. Each rebuild first reads the items already on
 * the bill, so their quantity, price and unit replace the product defaults. The chosen customer
 * lives in the shared static Constants.party, set from a searchable dialog and required before
 * moving to the confirm screen. Every database method opens the shared mydb handle and closes it
 * again, including on failure.
 */
package in.brabevel.pitoneerp.activity.salesBill;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.utils.adapter.CustomInvoiceAdapter;
import in.brabevel.pitoneerp.utils.constants.Constants;
import in.brabevel.pitoneerp.utils.models.OrderListModelTwo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityInvoice extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    Spinner categorySpinner;
    /**
     * Current spinner choice. The search watcher reads it to choose between the all-categories
     * query and the single-category query, so it must stay in step with the spinner.
     */
    String selectedItem = "All";
    Constants constants = new Constants();
    ListView lv;
    CustomInvoiceAdapter listAdapter;
    /**
     * Category names in descending order, with "All" appended last by getCategory. The spinner
     * shows this list reversed, and getAllProducts walks it in this order.
     */
    ArrayList<String> categoryList = new ArrayList<>();
    SQLiteDatabase mydb = null;

    /**
     * Four parallel lists filled by getSelectedItemQty, one entry per bill row. Index x in each
     * list refers to the same row, so they must always be cleared and filled together.
     */
    ArrayList<String> oldItem = new ArrayList<>();
    ArrayList<String> oldUnit = new ArrayList<>();
    ArrayList<String> oldPrice = new ArrayList<>();
    ArrayList<String> oldQty = new ArrayList<>();
    /**
     * Static, so calc can write totals through any Context. It must be assigned before calc runs,
     * or setText throws on null.
     */
    public static TextView txtTotal;
    EditText txtSearch;

    ArrayAdapter<String> adapter;
    EditText textPartySearch;
    Button partyBtn;
    String[] partList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters. txtTotal must exist before calc. listAdapter must
        // exist before any product query. getCategory must fill categoryList before actionBar
        // builds the spinner. actionBar must create partyBtn before its text is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        txtTotal = findViewById(R.id.totaltxt);

        txtSearch=findViewById(R.id.searchtxt);


         txtSearch.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {

                 // Each keystroke rebuilds the whole list from the database, scoped to the
                 // spinner's current category.
                 if(selectedItem.equals("All")){
                     getAllProductsForSearch(s.toString());
                 }else{
                     getProductsByCategoryForSearch(selectedItem,s.toString());
                 }

             }

             @Override
             public void afterTextChanged(Editable s) {

             }
         });

        calc(this);   //bill totals
        lv = findViewById(R.id.lvO);
        listAdapter = new CustomInvoiceAdapter(this, R.layout.row_orderlist_items, R.layout.row_orderlist_header, new ArrayList<OrderListModelTwo>());
        lv.setAdapter(listAdapter);

        getCategory(); //category list
        actionBar();
        getAllProducts(); //all items
        // Restores a customer chosen earlier, because Constants.party outlives this activity
        // instance.
        if(!Constants.party.equals("")){
            partyBtn.setText(Constants.party);
        }

    }

    public void confirmOrder(View v){
        // A bill can only be confirmed once a party is chosen. This screen finishes, so going back
        // will not return to it.
        if(!Constants.party.equals("")) {
            Intent i = new Intent(this, ActivityConfirmInvoice.class);
            startActivity(i);
            finish();
        }else{
            Toast.makeText(getApplicationContext(),"Please Select A Party!",Toast.LENGTH_LONG).show();
        }
    }

    //Action Bar
    public void actionBar() {
        // Replaces the standard title bar with a custom view holding the category spinner and the
        // party button.
        Log.d("Tag1==>", categoryList.toString());
        // Reversing moves "All" to the top and puts categories in ascending order. For example,
        // [C, B, A, All] becomes [All, A, B, C].
        ArrayList<String> categoryListReverce = reverse(categoryList);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.orderlist_actionbar, null);
        categorySpinner = mCustomView.findViewById(R.id.spinner1);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.orderlist_spinner_row, categoryListReverce);
        arrayAdapter.setDropDownViewResource(R.layout.orderlist_spinner_row);
        categorySpinner.setAdapter(arrayAdapter);
        categorySpinner.setOnItemSelectedListener(this);

        partyBtn = mCustomView.findViewById(R.id.partyBtn);
        partyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    selectParty();
            }
        });

        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    //Prepare list for displaying in Spinner
    public ArrayList<String> reverse(ArrayList<String> list) {
        // Returns a new list and leaves the input unchanged. An empty input gives an empty list.
        ArrayList<String> myArray = new ArrayList<String>();
        int reverseArrayCounter = list.size() - 1;
        for (int i = reverseArrayCounter; i >= 0; i--) {
            myArray.add(list.get(i));
        }
        return myArray;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Records the chosen category so later searches use it, then reloads the list for it.
        // "All" goes through every category with headers; any other value loads one category
        // without a header.
        categorySpinner.setSelection(position);
         selectedItem = categorySpinner.getSelectedItem().toString();

        if (selectedItem.equals("All")) {
            getAllProducts();
        } else {
            getProductsByCategory(selectedItem);
        }
        Log.d("selected item ===", selectedItem);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Collects only parties whose type is CUSTOMER. If the query fails, the error is shown and
     * whatever names were read so far are still returned, possibly none.
     */
    public String[] getPartyList() {
        List<String> partyList = new ArrayList<String>();
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows;
            allrows = mydb.rawQuery("SELECT name FROM PARTY WHERE party_type = 'CUSTOMER'", null);

            if (allrows.moveToFirst()) {
                do {

                    String name = allrows.getString(0);
                    partyList.add(name);

                } while (allrows.moveToNext());
            }
            allrows.close();
            mydb.close();
        } catch (Exception e) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }

        String party[] = partyList.toArray(new String[partyList.size()]);
        return party;
    }

    public void selectParty() {
        // The dialog's ListView shadows the field lv, so the product list is untouched.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityInvoice.this);
        View convertView = getLayoutInflater().inflate(R.layout.party_dialog, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle("Select Party");

        ListView lv = convertView.findViewById(R.id.dialogPartyList);

        adapter = new ArrayAdapter(this, R.layout.party_list_row, getPartyList());


        lv.setAdapter(adapter);

        textPartySearch=convertView.findViewById(R.id.dialogPartyFilterText);
        textPartySearch.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                adapter.getFilter().filter(textPartySearch.getText().toString());


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        // The dialog is shown first so its handle can be captured and dismissed from the click
        // listener.
        AlertDialog ad = alertDialog.show();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                String value = (String) adapter.getItemAtPosition(position);
                partyBtn.setText(value);
                // Storing the choice in the shared static field is what lets confirmOrder and
                // later instances of this screen see it.
                Constants.party=value;
                ad.dismiss();
            }
        });
    }

    //Get All Products
    public void getAllProducts() {
        // The bill rows are read before the list is cleared, so their quantities can be merged
        // into the fresh product rows.
        getSelectedItemQty();

        listAdapter.clear();
        listAdapter.notifyDataSetChanged();
        // Runs one query per category, including the appended "All" entry. A category that returns
        // no rows adds nothing, not even a header.
        for (int i = 0; i < categoryList.size(); i++) {
            try {
                mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
                Cursor allrows;
                // SELECT * means the column indexes below depend on the PRODUCTS column order: 1
                // name, 2 code, 3 stock, 4 sales rate, 7 tax, 8 base unit id, 9 base unit, 10
                // conversion factor, 15 image.
                allrows = mydb.rawQuery("SELECT *  FROM PRODUCTS where category = ? ORDER BY PName DESC", new String[]{String.valueOf(categoryList.get(i))});
                String itemcode, unit, price, item, img, stock, base_unit_cf, base_unit, base_unit_id;
                double salesRate, qty;
                // Tax stays "0" unless this is a tax bill. It is declared inside the loop, so
                // every category starts again from "0".
                String tax ="0";
                String unit_type= "base_unit";
                if (allrows.moveToFirst()) {
                    do {
                        item = allrows.getString(1);
                        itemcode = allrows.getString(2);
                        img = allrows.getString(15);
                        qty = 0;
                        base_unit_id = allrows.getString(8);
                        base_unit = allrows.getString(9);
                        base_unit_cf = allrows.getString(10);
                        stock = allrows.getString(3);
                        salesRate = allrows.getDouble(4);
                        unit = base_unit;
                        price = String.valueOf(salesRate);
                        if(Constants.isTaxBill){
                            tax = allrows.getString(7);
                        }


                        // Matches bill rows by item name. If a name appears more than once, the
                        // last match wins. A quantity that does not parse throws, and the catch
                        // then drops the rest of this category.
                        for (int x = 0; x < oldItem.size(); x++) {
                            if (oldItem.get(x).equals(item)) {
                                qty = Double.parseDouble(oldQty.get(x));
                                price = oldPrice.get(x);
                                unit = oldUnit.get(x);
                            }
                        }
                        // Inserting at index 0 reverses the order. Rows arrive by PName
                        // descending, so items end up ascending. For example, Z, M, A are shown as
                        // A, M, Z.
                        listAdapter.insert(new OrderListModelTwo(qty, item, itemcode, price, img, unit, base_unit_id,base_unit_cf, stock, unit_type, tax, "item"), 0);
                    } while (allrows.moveToNext());

                    // The header is inserted after its items, so it lands above them. categoryList
                    // is descending and each block is prepended, so categories appear ascending
                    // overall.
                    listAdapter.insert(new OrderListModelTwo(0, categoryList.get(i), "", "", "", "", "","", "","","", "header"), 0);
                }
                allrows.close();
                mydb.close();
            } catch (Exception e) {
                if (mydb != null && mydb.isOpen()) mydb.close();
                Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
            }

        }

    }

    //Get Product by Category
    public void getProductsByCategory(String category) {
        //Save the selected item and qty into array
        getSelectedItemQty();

        // The single-category view adds no header row, unlike getAllProducts.
        listAdapter.clear();
        listAdapter.notifyDataSetChanged();
        String itemcode, price, item, unit, img, stock;
        double salesRate, qty;
        String base_unit, base_unit_cf, base_unit_id;
        String tax = "0";
        String unit_type = "base_unit";
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows;
            allrows = mydb.rawQuery("SELECT *  FROM PRODUCTS where category = ? ORDER BY PName DESC", new String[]{String.valueOf(category)});
            if (allrows.moveToFirst()) {
                do {
                    item = allrows.getString(1);
                    itemcode = allrows.getString(2);
                    img = allrows.getString(15);
                    qty = 0;
                    base_unit_id = allrows.getString(8);
                    base_unit = allrows.getString(9);
                    base_unit_cf = allrows.getString(10);
                    stock = allrows.getString(3);
                    salesRate = allrows.getDouble(4);
                    unit = base_unit;
                    price = String.valueOf(salesRate);
                    if(Constants.isTaxBill){
                        tax = allrows.getString(7);
                    }


                    // Same merge as in getAllProducts. A product already on the bill keeps its
                    // saved quantity, price and unit instead of quantity 0 and the catalogue sales
                    // rate.
                    for (int x = 0; x < oldItem.size(); x++) {
                        if (oldItem.get(x).equals(item)) {
                            qty = Double.parseDouble(oldQty.get(x));
                            price = oldPrice.get(x);
                            unit = oldUnit.get(x);
                        }
                    }
                    // Prepending turns the descending query into an ascending list.
                    listAdapter.insert(new OrderListModelTwo(qty, item, itemcode, price, img, unit, base_unit_id,base_unit_cf, stock, unit_type, tax, "item"), 0);

                } while (allrows.moveToNext());

            }

            allrows.close();
            mydb.close();
        } catch (Exception e) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    //Get current user
    public void getCurrentUser() {
        // Only logs whether INFO returns a row. It returns nothing to the caller.
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("select username from INFO", null);
            if (allrows.moveToFirst()) {
                Log.i("DB status", "working");

            }

        } catch (Exception e) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Log.i("db info user reading", "errr");
        }
    }

    /**
     * Appends to categoryList without clearing it, so it is meant to run once per instance.
     */
    public void getCategory() {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows;
            // DISTINCT gives one entry per category. The descending order is later reversed for
            // display.
            allrows = mydb.rawQuery("SELECT distinct category FROM PRODUCTS ORDER BY category DESC", null);
            String cat;
            if (allrows.moveToFirst()) {
                do {
                    cat = allrows.getString(0);
                    categoryList.add(cat);
                } while (allrows.moveToNext());

            }
            allrows.close();
            mydb.close();
        } catch (Exception e) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // "All" is added even when the query fails or finds no categories, so the spinner always
        // has at least that entry.
        categoryList.add("All");


    }

    public void calc(Context c) {
        // DecimalFormat("0.00") always prints two decimals. For example, 105 becomes "105.00".
        DecimalFormat df = new DecimalFormat("0.00");
        if (Constants.isTaxBill) {
            double count, price, tax;
            try {
                mydb = c.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
                Cursor allrows;
                // Totals the temporary bill. Tax is taken as a percentage of each line amount. For
                // example, qty 2 at price 50 with tax 5 gives amount 100, VAT 5 and net 105. The
                // aggregate returns a single row even when the table is empty.
                allrows = mydb.rawQuery("SELECT sum(qty), sum(qty*price), sum((qty*price)*tax/100) FROM TEMP_SALES_BILL", null);
                if (allrows.moveToFirst()) {
                    count = allrows.getDouble(0);
                    price = allrows.getDouble(1);
                    tax = allrows.getDouble(2);
                    // Net is computed here in Java as amount plus VAT, not by the query.
                    txtTotal.setText("No. Of Items : " + df.format(count) + "  Amount : " + "Rs." + df.format(price) + "\nVAT: " + "Rs." +df.format(tax)+"  Net: "+"Rs." +df.format(price+tax));
                } else {
                    txtTotal.setText("No. Of Items : " + "0" + "\nTotal : " + "0.0 VAT: Rs." + "0");
                }
                allrows.close();
                mydb.close();
            } catch (Exception e) {
                if (mydb != null && mydb.isOpen()) mydb.close();
                Log.d("CALC ERRR", e.getMessage());
            }
        } else {
            double count, price;
            try {
                mydb = c.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
                Cursor allrows;
                allrows = mydb.rawQuery("SELECT sum(qty), sum(qty*price) FROM TEMP_SALES_BILL", null);
                if (allrows.moveToFirst()) {
                    count = allrows.getDouble(0);
                    price = allrows.getDouble(1);
                    // In this branch the count is printed as a raw double, for example "2.0",
                    // while the total uses two decimals.
                    txtTotal.setText("No. Of Items : " + count + "\nTotal : " + df.format(price));
                } else {
                    txtTotal.setText("No. Of Items : " + "0" + "\nTotal : " + "0.0");
                }
                allrows.close();
                mydb.close();
            } catch (Exception e) {
                if (mydb != null && mydb.isOpen()) mydb.close();
                Log.d("CALC ERRR", e.getMessage());
            }
        }

    }

    /**
     * Snapshots the bill rows with quantity above '0' into the four parallel lists. Every list
     * rebuild calls this first.
     */
    public void getSelectedItemQty() {

        oldItem.clear();
        oldQty.clear();
        oldPrice.clear();
        oldUnit.clear();
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows;
            // Column order in this SELECT fixes the indexes read below: 0 name, 1 qty, 2 price, 3
            // unit.
            allrows = mydb.rawQuery("SELECT itemname, qty, price, unit  FROM TEMP_SALES_BILL where qty > '0' ", null);
            if (allrows.moveToFirst()) {
                do {

                    Log.d(allrows.getString(0), allrows.getString(1));
                    oldItem.add(allrows.getString(0));
                    oldQty.add(allrows.getString(1));
                    oldPrice.add(allrows.getString(2));
                    oldUnit.add(allrows.getString(3));

                } while (allrows.moveToNext());
            }
            allrows.close();
            mydb.close();
        } catch (Exception e) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }

    }

    public void clearBill(View v){
        Toast.makeText(getApplicationContext(), "Sales Bill Cleared!", Toast.LENGTH_LONG).show();
        // Empties the temporary bill and forgets the party. The activity then restarts itself, so
        // every view is rebuilt from the empty state.
        mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
        mydb.execSQL("DELETE FROM TEMP_SALES_BILL");
        mydb.close();
        Constants.party="";
        Intent i = new Intent(ActivityInvoice.this, ActivityInvoice.class );
        startActivity(i);
        finish();
    }

    public void getAllProductsForSearch(String keyWord) {
        getSelectedItemQty();

        listAdapter.clear();
        listAdapter.notifyDataSetChanged();
        for (int i = 0; i < categoryList.size(); i++) {
            try {
                mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
                Cursor allrows;
                // The keyword is wrapped as %keyword%, so an empty box matches every row whose
                // PName is not null. With no ORDER BY, the display order is the reverse of
                // whatever SQLite returns.
                allrows = mydb.rawQuery("SELECT *  FROM PRODUCTS where category = ? AND PName LIKE ? ", new String[]{String.valueOf(categoryList.get(i)), "%" + keyWord + "%"});
                String itemcode, unit, price, item, img, stock, base_unit_cf, base_unit, base_unit_id;
                double salesRate, qty;
                String tax = "0";
                String unit_type = "base_unit";

                if (allrows.moveToFirst()) {
                    do {
                        item = allrows.getString(1);
                        itemcode = allrows.getString(2);
                        img = allrows.getString(15);
                        qty = 0;
                        base_unit_id = allrows.getString(8);
                        base_unit = allrows.getString(9);
                        base_unit_cf = allrows.getString(10);
                        stock = allrows.getString(3);
                        salesRate = allrows.getDouble(4);
                        unit = base_unit;
                        price = String.valueOf(salesRate);
                        if (Constants.isTaxBill) {
                            tax = allrows.getString(7);
                        }


                        // Keeps quantities already entered while the user searches, using the same
                        // name match as the unfiltered load.
                        for (int x = 0; x < oldItem.size(); x++) {
                            if (oldItem.get(x).equals(item)) {
                                qty = Double.parseDouble(oldQty.get(x));
                                price = oldPrice.get(x);
                                unit = oldUnit.get(x);
                            }
                        }
                        listAdapter.insert(new OrderListModelTwo(qty, item, itemcode, price, img, unit, base_unit_id,base_unit_cf, stock, unit_type, tax, "item"), 0);

                    } while (allrows.moveToNext());

                    // The header is added only for categories that had a match, so categories with
                    // no hits disappear from the results.
                    listAdapter.insert(new OrderListModelTwo(0, categoryList.get(i), "", "", "", "", "","", "","","", "header"), 0);
                }
                allrows.close();
                mydb.close();
            } catch (Exception e) {
                if (mydb != null && mydb.isOpen()) mydb.close();
                Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
            }

        }

    }

    //Get Product by Category
    public void getProductsByCategoryForSearch(String category, String keyWord) {

        // Same flow as getProductsByCategory, with the extra PName LIKE filter and no ordering
        // clause.
        getSelectedItemQty();

        listAdapter.clear();
        listAdapter.notifyDataSetChanged();
        String itemcode, price, item, unit, img, stock;
        double salesRate, qty;
        String base_unit, base_unit_cf, base_unit_id;
        String tax = "0";
        String unit_type = "base_unit";
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows;
            // Both values are bound as parameters, so quotes or % typed in the box reach LIKE as
            // pattern text rather than SQL. A % typed by the user still acts as a wildcard.
            allrows = mydb.rawQuery("SELECT *  FROM PRODUCTS where category = ? AND PName LIKE ? ", new String[]{String.valueOf(category), "%" + keyWord + "%"});
            if (allrows.moveToFirst()) {
                do {
                    item = allrows.getString(1);
                    itemcode = allrows.getString(2);
                    img = allrows.getString(15);
                    qty = 0;
                    base_unit_id = allrows.getString(8);
                    base_unit = allrows.getString(9);
                    base_unit_cf = allrows.getString(10);
                    stock = allrows.getString(3);
                    salesRate = allrows.getDouble(4);
                    unit = base_unit;
                    price = String.valueOf(salesRate);
                    if (Constants.isTaxBill) {
                        tax = allrows.getString(7);
                    }


                    for (int x = 0; x < oldItem.size(); x++) {
                        if (oldItem.get(x).equals(item)) {
                            qty = Double.parseDouble(oldQty.get(x));
                            price = oldPrice.get(x);
                            unit = oldUnit.get(x);
                        }
                    }
                    // As in the other loaders, prepending reverses the query's row order in the
                    // displayed list.
                    listAdapter.insert(new OrderListModelTwo(qty, item, itemcode, price, img, unit, base_unit_id,base_unit_cf, stock, unit_type, tax, "item"), 0);

                } while (allrows.moveToNext());

            }

            allrows.close();
            mydb.close();
        } catch (Exception e) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

}
