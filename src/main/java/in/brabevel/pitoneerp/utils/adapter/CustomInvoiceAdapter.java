/*
 * Lists order items split by header rows and lets each item line be edited through quantity, plus
 * and minus buttons, price and a unit toggle. Each edit updates the row's model, writes or removes
 * it in temporary storage through TempDataManagerForSalesBillTwo, and then runs
 * ActivityInvoice.calc. Price and unit changes store the line only while its quantity is non-zero,
 * and bringing the quantity to zero by clearing it or with minus deletes it by item name. Several
 * handlers set text fields, which also fires those fields' watchers, so one click can store the
 * line more than once.
 */
package in.brabevel.pitoneerp.utils.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.activity.salesBill.ActivityInvoice;
import in.brabevel.pitoneerp.utils.TempDataManagerForSalesBillTwo;
import in.brabevel.pitoneerp.utils.models.OrderListModelTwo;

import java.util.List;

public class CustomInvoiceAdapter extends ArrayAdapter<OrderListModelTwo> {

    protected static final String LOG_TAG = CustomInvoiceAdapter.class.getSimpleName();
    private int itemLayoutResourceId;
    /**
     * Layout used for rows whose type is "header".
     */
    private int headerLayoutResourceId;
    private List<OrderListModelTwo> items;
    private Context context;
    TempDataManagerForSalesBillTwo tempDataManager = new TempDataManagerForSalesBillTwo();

    public CustomInvoiceAdapter(Context context, int itemlayoutResourceId, int headerlayoutResourceId, List<OrderListModelTwo> items) {
        super(context, itemlayoutResourceId, items);
        this.itemLayoutResourceId = itemlayoutResourceId;
        this.headerLayoutResourceId = headerlayoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = ((AppCompatActivity)context).getLayoutInflater();
        final Holder holder = new Holder();
        holder.pack = items.get(position);
        View row;
        if (items.get(position).getType().equals("header")) {
            // section header row
            row = inflater.inflate(headerLayoutResourceId, parent, false);
            holder.itemName = row.findViewById(R.id.textSeparator);
            holder.itemName.setText(String.valueOf(holder.pack.getItemName()));
            row.setTag(holder);
        } else {
            row = inflater.inflate(itemLayoutResourceId, parent, false);
            holder.itemName = row.findViewById(R.id.text);
            holder.qty = row.findViewById(R.id.txtqty);
            holder.qty.setSelectAllOnFocus(true);
            holder.imgV = row.findViewById(R.id.imageView1);
            holder.unitBtn = row.findViewById(R.id.unitbtn);
            holder.stockTxt = row.findViewById(R.id.item_stock);
            clickUnitBtn(holder);
            holder.imgV.setImageBitmap(base64ToBitmap(holder.pack.getImage()));
            holder.price = row.findViewById(R.id.price);
            holder.price.setSelectAllOnFocus(true);
            holder.pluse = row.findViewById(R.id.Button01);
            clickPluseBtn(holder);
            holder.minus = row.findViewById(R.id.button1);
            clickMinusBtn(holder);
            row.setTag(holder);
            // Runs after every view is found, and fills the fields before attaching watchers so
            // the initial text does not store the line.
            setupItem(holder);
        }

        return row;
    }

    private void setupItem(final Holder holder) {
        holder.itemName.setText(String.valueOf(holder.pack.getItemName()));
        holder.qty.setText(String.valueOf(holder.pack.getQty()));
        holder.price.setText(String.valueOf(holder.pack.getPrice()));
        holder.stockTxt.setText(String.valueOf(holder.pack.getStock()));
        holder.unitBtn.setText(holder.pack.getUnit());

        holder.qty.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty value is stored even when it parses to zero or fails to parse; for
                // example "." becomes quantity 0.0.
                if (s != null && !s.toString().isEmpty()) {
                    try {
                        holder.pack.setQty(Double.parseDouble(s.toString()));
                    } catch (Exception e) {
                        holder.pack.setQty(0.0);
                    }
                    tempDataManager.insertItem(context, holder.pack);
                    ActivityInvoice ac = new ActivityInvoice();
                    ac.calc(context);
                } else {
                    // empty quantity resets to zero and removes the item
                    holder.qty.setText("0");
                    holder.qty.selectAll();
                    holder.pack.setQty(0.0);
                    tempDataManager.deleteItem(context, holder.pack.getItemName());
                }
            }
        });

        holder.price.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Price is stored as raw text, which may be empty or non-numeric; it is not parsed
                // here. A line on the bill gets the new price, so the totals follow it.
                holder.pack.setPrice(s.toString());
                if (holder.pack.getQty() != 0.0) {
                    tempDataManager.insertItem(context, holder.pack);
                }
                // calc runs whether or not the line was stored.
                ActivityInvoice ac = new ActivityInvoice();
                ac.calc(context);
            }
        });
    }

    /**
     * Switches the line between its base and additional unit, taking the name and price of the
     * target unit from temporary storage. A looked-up price of 0.0 leaves the unit and price
     * unchanged.
     */
    public void clickUnitBtn(final Holder holder) {
        holder.unitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price;
                // toggle between base unit and additional unit
                if (holder.pack.getUnitType().equals("base_unit")) {
                    String unit = tempDataManager.getUnit(context, "AddlnUnit", holder.pack.getItemName());
                    price = tempDataManager.getUnitPrice(context, holder.pack.getItemName(), "AddlnCF", "SaleRate");
                    if (price != 0.0) {
                        holder.unitBtn.setText(unit);
                        // Setting the price text fires the price watcher, which may store the line
                        // while it still has the old unit; the insert below stores it again once
                        // unit and type are set.
                        holder.price.setText(String.valueOf(price));
                        holder.pack.setUnit(unit);
                        holder.pack.setPrice(String.valueOf(price));
                        holder.pack.setUnitType("sec_unit");
                    }
                } else {
                    String unit = tempDataManager.getUnit(context, "BaseUnit", holder.pack.getItemName());
                    price = tempDataManager.getUnitPrice(context, holder.pack.getItemName(), "BaseCF", "SaleRate");
                    if (price != 0.0) {
                        holder.unitBtn.setText(unit);
                        holder.price.setText(String.valueOf(price));
                        holder.pack.setUnit(unit);
                        holder.pack.setPrice(String.valueOf(price));
                        holder.pack.setUnitType("base_unit");
                    }
                }
                // The quantity comes from the field's text, so an unparsable entry counts as 0 and
                // the line is not stored.
                String qtyText = holder.qty.getText().toString();
                double qty = 0.0;
                try {
                    qty = Double.parseDouble(qtyText);
                } catch (Exception e) {}
                if (qty != 0.0) {
                    tempDataManager.insertItem(context, holder.pack);
                }
                ActivityInvoice ac = new ActivityInvoice();
                ac.calc(context);
            }
        });
    }

    /**
     * Adds one to the shown quantity, with empty or invalid text counting as 0: "2" becomes 3.0
     * and shows as "3.0". setText also fires the quantity watcher, so the line is stored there and
     * again here.
     */
    public void clickPluseBtn(final Holder holder) {
        holder.pluse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qtyText = holder.qty.getText().toString();
                double qty = 0.0;
                try {
                    qty = Double.parseDouble(qtyText);
                } catch (Exception e) {}
                qty += 1.0;
                holder.qty.setText(String.valueOf(qty));
                holder.pack.setQty(qty);
                tempDataManager.insertItem(context, holder.pack);
                ActivityInvoice ac = new ActivityInvoice();
                ac.calc(context);
            }
        });
    }

    /**
     * Subtracts one unless the quantity is 0 or unparsable, in which case the click does nothing.
     * "2.0" becomes 1.0 and is stored, "1" becomes 0.0 and the line is deleted, and a negative
     * such as "-3" becomes -4.0 and is deleted too.
     */
    public void clickMinusBtn(final Holder holder) {
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qtyText = holder.qty.getText().toString();
                double qty = 0.0;
                try {
                    qty = Double.parseDouble(qtyText);
                } catch (Exception e) {}
                if (qty != 0.0) {
                    qty -= 1.0;
                    holder.pack.setQty(qty);
                    if (qty > 0.0) {
                        tempDataManager.insertItem(context, holder.pack);
                        holder.qty.setText(String.valueOf(qty));
                    } else {
                        // The text goes first: its watcher stores the line, which the delete
                        // then removes.
                        holder.qty.setText("0");
                        tempDataManager.deleteItem(context, holder.pack.getItemName());
                    }
                    ActivityInvoice ac = new ActivityInvoice();
                    ac.calc(context);
                }
            }
        });
    }

    /**
     * Header rows fill only pack and itemName; the other views stay null.
     */
    public static class Holder {
        public OrderListModelTwo pack;
        public TextView itemName;
        public EditText qty;
        public EditText price;
        public ImageView imgV;
        public Button unitBtn;
        public TextView stockTxt;
        public Button pluse;
        public Button minus;
    }

    /**
     * b64 must be non-null; undecodable image bytes give a null bitmap and a blank image.
     */
    private  Bitmap base64ToBitmap(String b64) {//encodedImage
        byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }
}
