package ir.ixvavan.www.dowr.model;

import android.content.Context;

import ir.ixvavan.www.dowr.network.ApiEndpoints;

public class Banner {

	public boolean isEnabled=false;
	public String title;
	public String link;
	public String imageUrl;
	public boolean isLocked;
	public boolean isNew;
	public String grade;


	public Banner(Context context, String id, String name, String imageUrl, boolean isBought, boolean isSelected, String price, boolean isSeen) {
		this.isEnabled = isSeen;
		this.title = id;
		this.link = name;
		this.imageUrl = ApiEndpoints.baseUrl + "img/" + imageUrl;
		if (!imageUrl.contains(".drawable"))
			this.imageUrl = imageUrl;
		else {
			this.imageUrl = "drawable://" + context.getResources().getIdentifier(imageUrl.split(".drawable")[0], "drawable", context.getPackageName());
		}
		this.isLocked = isBought;
		this.isNew = isSelected;
		this.grade = price;
		if(price.equals("0"))
			this.isLocked=true;
	}
}
