package ir.ixvavan.www.dowr.model;

import android.content.Context;

import ir.ixvavan.www.dowr.network.ApiEndpoints;

public class Banner {

	public boolean isSeen=false;
	public String title;
	public String name;
	public String imageUrl;
	public boolean isLocked;
	public boolean isSelected;
	public String grade;


	public Banner(Context context, String id, String name, String imageUrl, boolean isLocked, boolean isSelected, String grade, boolean isSeen) {
		this.isSeen = isSeen;
		this.title = id;
		this.name = name;
		this.imageUrl = ApiEndpoints.baseUrl + "img/" + imageUrl;
		if (!imageUrl.contains(".drawable"))
			this.imageUrl = imageUrl;
		else {
			// The resource name is the text before ".drawable"; getIdentifier yields 0 when no
			// such drawable exists.
			this.imageUrl = "drawable://" + context.getResources().getIdentifier(imageUrl.split(".drawable")[0], "drawable", context.getPackageName());
		}
		this.isLocked = isLocked;
		this.isSelected = isSelected;
		this.grade = grade;
		// Grade "0" forces the banner locked whatever isLocked was passed; a null grade throws
		// here.
		if(grade.equals("0"))
			this.isLocked=true;
	}
}
