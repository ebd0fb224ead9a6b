package ir.ixvavan.www.dowr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ir.ixvavan.www.dowr.camera.DeviceUtils;

public class DatabaseInit {
    /**
     * Inserts the 17 fixed category rows in one transaction. Any exception is caught, the insert
     * is rolled back, and "0" is returned either way, so the result does not show whether rows
     * were added.
     */
    public static String seedCategories(SQLiteDatabase db){

        db.beginTransaction();
        try {
            // All rows are one statement, so a single bad row rejects the whole set.
            db.execSQL("INSERT INTO `category` (`id`,price, `name`, `img`, `status`, `cat_order`, `created`,buy,seen,price) VALUES\n(1,0, '\u0627\u0634\u06cc\u0627\u0621 \u0645\u0646\u0632\u0644', 'ashiamanzel.drawable', 1, 1, 0,1,1,80),\n(2,150, '\u062f\u06cc\u062c\u06cc\u062a\u0627\u0644', 'digital.drawable', 1, 7, 0,0,1,150),\n(3,200, '\u0627\u0646\u0633\u0627\u0646', 'ensan.drawable', 1, 12, 0,0,1,200),\n(4,250, '\u0627\u0635\u0637\u0644\u0627\u062d\u0627\u062a', 'farsi.drawable', 1, 15, 0,0,1,250),\n(5,300, '\u0641\u0648\u062a\u0628\u0627\u0644', 'football.drawable', 1, 17, 0,0,1,300),\n(6,0, '\u062c\u0627\u0646\u0648\u0631\u0627\u0646', 'janevaran.drawable', 1, 3, 0,1,1,0),\n(7,150, '\u062e\u0648\u062f\u0631\u0648', 'khodro.drawable', 1, 8, 0,0,1,150),\n(8,0, '\u062e\u0648\u0631\u0627\u06a9\u06cc', 'khoraki.drawable', 1, 2, 0,1,1,0),\n(9,200, '\u0645\u062f\u0631\u0633\u0647', 'madrese.drawable', 1, 10, 0,0,1,200),\n(10,100, '\u0645\u0634\u0627\u063a\u0644', 'mashghel.drawable', 1, 4, 0,0,1,100),\n(11,300, '\u0645\u0639\u0631\u0648\u0641 \u0647\u0627', 'mashahir.drawable', 1, 16, 0,0,1,300),\n(12,150, '\u0645\u0648\u0633\u06cc\u0642\u06cc', 'moosighi.drawable', 1, 9, 0,0,1,150),\n(13,200, '\u062f\u0647\u0647 60', 'nosta.drawable', 1, 14, 0,0,1,200),\n(14,200, '\u0634\u0647\u0631 \u0648 \u06a9\u0634\u0648\u0631', 'shahr.drawable', 1, 13, 0,0,1,200),\n(15,100, '\u0637\u0628\u06cc\u0639\u062a', 'tabiat.drawable', 1, 6, 0,0,1,100),\n(16,100, '\u0648\u0631\u0632\u0634\u06cc', 'varzeshi.drawable', 1, 5, 0,0,1,100),\n(17,200, '\u0638\u0627\u0647\u0631 \u0634\u062e\u0635\u06cc', 'zaher.drawable', 1, 11, 0,0,1,200)");

            db.setTransactionSuccessful();
        } catch (Exception x) {
            // Error in between database transaction; the transaction is ended in finally
        } finally {
            db.endTransaction();
        }

        return "0";
    }


    /**
     * Runs the ';'-separated statements read from asset data.dat in one transaction and returns
     * the time of its newest word. If any statement throws, the earlier ones are rolled back too,
     * and "0" is returned, so the sync that follows asks the server for every word.
     */
    public static String runSqlFile(SQLiteDatabase db,
                                    Context context) {
        db.beginTransaction();
        try {

            String sql = DeviceUtils.readAssetText("data.dat",context);
            // Splitting on every ';' also cuts a statement whose text holds a semicolon, such as
            // inside a quoted value. String.split drops trailing empty pieces, but a piece holding
            // only whitespace still reaches execSQL.
            String[] statements = sql.split(";");
            for (String statement: statements){
                db.execSQL(statement);
            }

            db.setTransactionSuccessful();
        } catch (Exception x) {
            // Error in between database transaction; the transaction is ended in finally
            return "0";
        } finally {
            db.endTransaction();
        }

        return "1545132412";
    }

}
