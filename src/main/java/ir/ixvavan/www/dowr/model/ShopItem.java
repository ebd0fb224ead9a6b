/*
 * Shop entry whose constructor stores the price texts, the sku as link and the meta text as code,
 * and maps a type code to an icon resource.
 */
package ir.ixvavan.www.dowr.model;

import ir.ixvavan.www.dowr.R;

public class ShopItem {

	public String realPrice;
	public String finalPrice;
	public String count;
	public String link;
	public int iconResId;
	public String title;
	public String code;

	public ShopItem(String realPrice, String finalPrice, String count, String sku, String type, String title, String meta)
	{
		this.realPrice=realPrice;
		this.finalPrice=finalPrice;
		this.count=count;
		this.link=sku;

		// Codes 0 to 3, 12 and 13 select fixed drawables. Any other type is parsed as the resource
		// id itself, and non-numeric text throws NumberFormatException.
		iconResId=
				type.equals("0")?
				R.drawable.shop_200:
				type.equals("1")?
				R.drawable.shop_500:
				type.equals("2")?
				R.drawable.shop_1000:
				type.equals("3")?
				R.drawable.shop_3500:
				type.equals("12")?
				R.drawable.shop_moarefi:
				type.equals("13")?
				R.drawable.shop_send_words:
				Integer.parseInt(type);


		this.title = title;
		this.code = meta;
	}
}
