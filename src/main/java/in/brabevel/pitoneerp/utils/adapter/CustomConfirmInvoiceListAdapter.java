/*
 * Shows the confirm-invoice lines, each with name, image, price, quantity and total, and lets the
 * quantity be edited. Each quantity edit recomputes the line total as price times quantity, stores
 * the line through TempDataManagerForSalesBill and then runs ActivityConfirmInvoice.calc with this
 * context.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.activity.salesBill.ActivityConfirmInvoice;
import in.brabevel.pitoneerp.utils.TempDataManagerForSalesBill;
import in.brabevel.pitoneerp.utils.models.ConfirmInvoiceModel;

import java.util.List;

public class CustomConfirmInvoiceListAdapter extends ArrayAdapter<ConfirmInvoiceModel> {

    protected static final String LOG_TAG = CustomConfirmInvoiceListAdapter.class.getSimpleName();
    private int itemLayoutResourceId;
    private List<ConfirmInvoiceModel> items;
    private Context context;
    /**
     * Shared by every row's watcher to write edited lines to temporary storage.
     */
    TempDataManagerForSalesBill tempDataManager = new TempDataManagerForSalesBill();

    public CustomConfirmInvoiceListAdapter(Context context, int itemlayoutResourceId, List<ConfirmInvoiceModel> items) {
        super(context, itemlayoutResourceId, items);
        this.itemLayoutResourceId = itemlayoutResourceId;
        this.context = context;
        this.items = items;


    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = ((AppCompatActivity)context).getLayoutInflater();
        final Holder holder = new Holder();
        holder.pack = items.get(position);
        View row = inflater.inflate(itemLayoutResourceId, parent, false);
        holder.itemName = row.findViewById(R.id.text);
        holder.total = row.findViewById(R.id.total);
        holder.price = row.findViewById(R.id.price);
        holder.qty = row.findViewById(R.id.qty);
        holder.imgV =row.findViewById(R.id.imageView1);
        holder.imgV.setImageBitmap(base64ToBitmap(holder.pack.getImage()));
        row.setTag(holder);
        setupItem(holder);

        return row;
    }

    /**
     * Fields are filled before the watcher is attached, so showing a row does not store it.
     */
    private void setupItem(final Holder holder) {
        holder.itemName.setText(String.valueOf(holder.pack.getItemName()));
        holder.qty.setText(String.valueOf(holder.pack.getQty()));
        holder.qty.setSelectAllOnFocus(true);
        holder.price.setText(String.valueOf(holder.pack.getPrice()));
        holder.total.setText(String.valueOf(holder.pack.getTotal()));

        holder.itemName.setLongClickable(true);

        holder.qty.setClickable(true);
        holder.qty.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Empty or unparsable text counts as quantity 1. For example, price "12.5" with "3"
            // typed stores qty "3.0" and total 37.5; text such as "abc" gives qty "1.0" and total
            // 12.5.
            public void onTextChanged(CharSequence chr, int start, int before, int count) {
                double qty = 1;
                try {
                    qty = Double.parseDouble(chr.toString());
                }catch (Exception e){}
                holder.pack.setQty(qty + "");
                if (!holder.pack.getQty().equals(null) && !holder.pack.getQty().equals("")) {
                    double x = Double.parseDouble(holder.pack.getPrice()) * Double.parseDouble(holder.pack.getQty());

                    holder.total.setText(x + "");
                    holder.pack.setTotal(x + "");
                } else {
                    holder.pack.setQty("1");

                    holder.qty.setText("1");
                    holder.qty.selectAll();
                    double x = Double.parseDouble(holder.pack.getPrice()) * (1);
                    holder.total.setText(x + "");

                    holder.pack.setTotal(x + "");
                }
               // The line is stored after every change to the text, then calc runs with this
               // adapter's context.
               tempDataManager.insertItem(context,holder.pack);
                    ActivityConfirmInvoice ac = new ActivityConfirmInvoice();

                 ac.calc(context);
            }
        });

    }

    /**
     * Holds per-row view references; pack is the model the row edits in place.
     */
    public static class Holder {
        public ConfirmInvoiceModel pack;
        public TextView total;
        public TextView itemName;
        public TextView price;
        public EditText qty;
        public ImageView imgV;


    }

    /**
     * b64 must be non-null; bytes that are not a decodable image give a null bitmap, which leaves
     * the ImageView blank.
     */
    private  Bitmap base64ToBitmap(String b64) {//encodedImage
        byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }
}
