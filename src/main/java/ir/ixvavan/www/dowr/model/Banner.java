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


	public Banner(Context context, String title, String link, String imageUrl, boolean isLocked, boolean isNew, String grade, boolean isEnabled) {
		this.isEnabled = isEnabled;
		this.title = title;
		this.link = link;
		this.imageUrl = ApiEndpoints.baseUrl + "img/" + imageUrl;
		if (!imageUrl.contains(".drawable"))
			this.imageUrl = imageUrl;
		else {
			this.imageUrl = "drawable://" + context.getResources().getIdentifier(imageUrl.split(".drawable")[0], "drawable", context.getPackageName());
		}
		this.isLocked = isLocked;
		this.isNew = isNew;
		this.grade = grade;
		if(grade.equals("0"))
			this.isLocked=true;
	}
}
