/*
 * Confirms the purchase of a category using the coin balance stored in the local user record. It
 * reads "price", "position" and "category_id" from the launching intent. It then chooses one of
 * two paths for the accept button: send the buy request, or send the caller to the shop. A
 * successful buy stores the coin balance returned by the server, refreshes the coin display in
 * MainActivity and returns "buy" with the position. A failed request returns "refresh" instead.
 */
package ir.ixvavan.www.dowr.Dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.FontUtil.FontText;
import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.UserProfile;
import ir.ixvavan.www.dowr.network.ApiEndpoints;
import ir.ixvavan.www.dowr.network.VolleyManager;

import org.json.JSONObject;

public class BuyCategoryDialog extends DowrActivity {
    ImageView cancelButton, acceptButton;
    FontText priceText, descriptionText;

    String price;
    String categoryId;

    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_dialog);
        cancelButton = (ImageView) findViewById(R.id.ivCancel);
        acceptButton = (ImageView) findViewById(R.id.ivAccept);
        priceText = (FontText) findViewById(R.id.tvPrice);
        descriptionText = (FontText) findViewById(R.id.tvDescription);
        price = getIntent().getStringExtra("price");
        // Defaults to -1 when the caller supplies no position; the value is only passed back in
        // the success result.
        position = getIntent().getIntExtra("position", -1);
        categoryId = getIntent().getStringExtra("category_id");
        priceText.setText(price);


        // Without a stored coin balance the purchase cannot be checked
        if (DatabaseHelper.getInstance().getUser() == null || DatabaseHelper.getInstance().getUser().coin == null || DatabaseHelper.getInstance().getUser().coin.length() == 0) {
            Toast.makeText(BuyCategoryDialog.this, "برای خرید لیست نیاز به اینترنت دارید", Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        // Both values are parsed as integers. For example, a balance of "120" and a price of "100"
        // give 120 >= 100 and take the confirm path, while a price of "150" leads to the shop
        // path.
        if (Integer.parseInt(DatabaseHelper.getInstance().getUser().coin) >= Integer.parseInt(price)) {
            descriptionText.setText("آیا از خریدت مطمئنی؟");
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled while the request is pending, so a second tap cannot
                    // send a duplicate purchase.
                    acceptButton.setEnabled(false);
                    Toast.makeText(BuyCategoryDialog.this, "لطفا تا خرید لیست کمی صبر کنید ", Toast.LENGTH_SHORT).show();
                    VolleyManager.sendRequest(BuyCategoryDialog.this, ApiEndpoints.buyCategoryUrl, new VolleyManager.Callback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                acceptButton.setEnabled(true);
                                // The local categories are synced before the result is returned.
                                DatabaseHelper.getInstance().syncCategories();
                                Toast.makeText(BuyCategoryDialog.this.getApplicationContext(), "خرید شما با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                                UserProfile userProfile = DatabaseHelper.getInstance().getUser();
                                // The server's "coin" value replaces the local balance instead of
                                // the price being subtracted on the device.
                                userProfile.coin = response.getString("coin");
                                DatabaseHelper.getInstance().saveUser(userProfile);
                                // Uses the static MainActivity instance to refresh its displayed
                                // coin count right away.
                                MainActivity.instance.updateCoinText();
                                Intent intent = new Intent();
                                intent.putExtra("buy", true);
                                intent.putExtra("position", position);
                                setResult(RESULT_OK, intent);
                                finish();
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(String error) {
                            acceptButton.setEnabled(true);
                            Toast.makeText(BuyCategoryDialog.this, error, Toast.LENGTH_SHORT).show();
                            // Even when the request fails, the categories are synced and the
                            // caller is told to refresh through the "refresh" extra.
                            DatabaseHelper.getInstance().syncCategories();
                            Intent intent = new Intent();
                            intent.putExtra("refresh", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, new Pair<String, String>("category_id", categoryId)).start();
                }
            });
        } else {

            // When the balance is too low, accepting returns "type" set to "shop" so the caller
            // can open the shop.
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "shop");
                    setResult(RESULT_OK, intent);
                    finish();
                }

            });
        }
        // Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED with
        // no data.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }


}
