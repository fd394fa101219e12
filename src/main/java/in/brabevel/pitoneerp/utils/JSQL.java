/*
 * Builds and runs SQL statements against the app database named by Constants.DBNAME. insert and
 * both update methods serialise any object with Gson and parse the JSON, then use each top-level
 * key as a column name and its text as a bound value. The delete methods build plain statements
 * from a table name and an optional condition. Every statement ends in one of the two executeQuery
 * methods, which open the database, run the statement and close it, or show a Toast with the error
 * and query text on failure.
 */
package in.brabevel.pitoneerp.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.google.gson.Gson;

import in.brabevel.pitoneerp.utils.constants.Constants;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSQL {

    /**
     * Reassigned on every executeQuery call; it holds no connection between calls.
     */
    SQLiteDatabase mydb;
    Constants constants = new Constants();
    Context context;

    public JSQL(Context ctx) {
        context = ctx;
    }

    /**
     * Example: an object with fields name "Tea" and qty 2 gives INSERT INTO T (name, qty)
     * VALUES(?, ?) with values "Tea" and "2"; Gson skips null fields by default, so they are left
     * out of the column list.
     */
    public void insert(String TABLE_NAME, Object obj) {
        // build insert query
        StringBuilder query = new StringBuilder();
        StringBuilder keyQuery = new StringBuilder();
        StringBuilder valueQuery = new StringBuilder();
        ArrayList<String> values = new ArrayList<>();
        query.append("INSERT INTO ");
        query.append(TABLE_NAME +" (");

        // convert pojo to json
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        JSONObject jsonObject;
        boolean isFirstParam = true;

        try {
            jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();

            // loop params in json object
            while (keys.hasNext()) {
                String key = keys.next();
                // getString returns the text form of any value, so numbers and booleans are bound
                // as strings and nested objects as their JSON text.
                String value = jsonObject.getString(key);
                // Column names and placeholders are appended in the same pass as the values, which
                // keeps the i-th column paired with the i-th value whatever order the keys come
                // in.
                if(isFirstParam){
                    isFirstParam=false;
                    keyQuery.append(key);
                    valueQuery.append("?");
                } else {
                    keyQuery.append(", " + key);
                    valueQuery.append(", ?");
                }
                values.add(value);
            }
            query.append(keyQuery.toString() + ") VALUES(" + valueQuery + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executeQuery(query.toString(), values.toArray());
    }

    /**
     * whereCondition is appended as given after the SET list; when it is null or empty the
     * statement updates every row of the table.
     */
    public void update(String TABLE_NAME, Object obj, String whereCondition) {
        // build update query
        StringBuilder query = new StringBuilder();
        StringBuilder keyQuery = new StringBuilder();
        StringBuilder valueQuery = new StringBuilder();
        ArrayList<String> values = new ArrayList<>();
        query.append("UPDATE ");
        query.append(TABLE_NAME +" SET ");

        // convert pojo to json
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        JSONObject jsonObject;
        boolean isFirstParam = true;

        try {
            jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();

            // loop params in json object
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                if(isFirstParam){
                    isFirstParam=false;
                    query.append(key +" = ?");
                } else {
                    query.append(", " +key +" = ?");
                }
                values.add(value);
            }
            if((whereCondition != null) && (!whereCondition.equals(""))){
                query.append(" WHERE " +whereCondition);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executeQuery(query.toString(), values.toArray());
    }

    /**
     * Builds the same SET list as the three-argument update but adds no WHERE clause, so every row
     * gets the object's values, e.g. UPDATE T SET name = ?, qty = ?.
     */
    public void update(String TABLE_NAME, Object obj) {
        // build update query
        StringBuilder query = new StringBuilder();
        ArrayList<String> values = new ArrayList<>();
        query.append("UPDATE ");
        query.append(TABLE_NAME +" SET ");

        // convert pojo to json
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        JSONObject jsonObject;

        try {
            boolean isFirstParam = true;
            jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();

            // loop params in json object
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                if(isFirstParam){
                    isFirstParam=false;
                    query.append(key +" = ?");
                } else {
                    query.append(", " +key +" = ?");
                }
                values.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executeQuery(query.toString(), values.toArray());
    }

    /**
     * Removes every row of the table.
     */
    public void delete(String tableName) {

        executeQuery("DELETE FROM " + tableName);
    }

    /**
     * A null or empty condition falls back to deleting every row.
     */
    public void delete(String tableName, String whereCondition) {

        if((whereCondition != null) && (!whereCondition.equals(""))){
            executeQuery("DELETE FROM " + tableName +" WHERE "+whereCondition);
        }  else {
            executeQuery("DELETE FROM " + tableName);
        }


    }

    /**
     * Runs the text with no bound values, so everything the statement needs must already be in it.
     */
    public void executeQuery(String qry){
        try
        {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE , null);
            mydb.execSQL(qry);
            mydb.close();
        }
        catch(Exception e)
        {
            // Closing here handles a failure thrown after the open; if the open itself fails, mydb
            // is either null or a handle closed by an earlier call, and both are skipped.
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(context, e.getMessage()+ "          JSQL ERROR IN QUERY == " + qry, Toast.LENGTH_LONG).show();
        }
    }

    // runs a query whose values are bound to its ? placeholders
    private void executeQuery(String qry, Object[] bindArgs){
        try
        {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE , null);
            mydb.execSQL(qry, bindArgs);
            mydb.close();
        }
        catch(Exception e)
        {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(context, e.getMessage()+ "          JSQL ERROR IN QUERY == " + qry, Toast.LENGTH_LONG).show();
        }
    }

}
