package ir.ixvavan.www.dowr.model;

import ir.ixvavan.www.dowr.R;

public class ShopItem {

	public String title;
	public String description;
	public String subtitle;
	public String link;
	public int iconResId;
	public String price;
	public String code;

	public ShopItem(String title, String description, String subtitle, String link, String icon, String price, String code)
	{
		this.title=title;
		this.description=description;
		this.subtitle=subtitle;
		this.link=link;

		iconResId=
				icon.equals("0")?
				R.drawable.shop_200:
				icon.equals("1")?
				R.drawable.shop_500:
				icon.equals("2")?
				R.drawable.shop_1000:
				icon.equals("3")?
				R.drawable.shop_3500:
				icon.equals("12")?
				R.drawable.shop_moarefi:
				icon.equals("13")?
				R.drawable.shop_send_words:
				Integer.parseInt(icon);


		this.price = price;
		this.code = code;
	}
}
