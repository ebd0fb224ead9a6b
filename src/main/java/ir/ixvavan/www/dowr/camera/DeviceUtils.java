/*
 * Device and app helpers: a device id built from Build fields, a readable device name, asset text
 * reading and a video share chooser. deviceId and getDeviceName depend only on Build values, so
 * they return the same result on every call on one device.
 */
package ir.ixvavan.www.dowr.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class DeviceUtils
{
	public static String deviceId()
	{
		// The prefix "35" is followed by seven digits, each a Build string's length modulo 10; for
		// example, a BOARD of length 12 contributes 2.
		String m_szDevIDShort = "35" +
				Build.BOARD.length()%10+ Build.BRAND.length()%10
				+ Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10+ Build.MANUFACTURER.length()%10+ Build.MODEL.length()%10 + Build.PRODUCT.length()%10; 		
		String m_szAndroidID = "serial";

		try {
			// SERIAL is read by reflection; if that fails for any reason, the literal "serial"
			// stays in use.
			String sss = Build.class.getField("SERIAL").get(null).toString();
			m_szAndroidID=sss;

		} catch (Exception e) {
		}
		// Each String.hashCode int is widened to a long for one half of the UUID, so identical
		// Build values always give the same id.
		return new UUID(m_szDevIDShort.hashCode(), m_szAndroidID.hashCode()).toString();
	}


	private static String capitalizeWords(String s) {
		if (android.text.TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;

		StringBuilder phrase = new StringBuilder();
		for (char c : arr) {
			// Only the first letter after the start or after whitespace is uppercased, and other
			// characters pass through unchanged; for example, "abc (def" becomes "Abc (Def".
			if (capitalizeNext && Character.isLetter(c)) {
				phrase.append(Character.toUpperCase(c));
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase.append(c);
		}

		return phrase.toString();
	}

	public static String readAssetText(String name, Context context) {
		InputStream is = null;
		StringBuilder buffer = new StringBuilder();
		InputStreamReader input = null;
		BufferedReader reader = null;
		try {
			String line = null;
			is = context.getResources().getAssets().open(name, AssetManager.ACCESS_RANDOM);
			input = new InputStreamReader(is);
			reader = new BufferedReader(input);
			while ((line = reader.readLine()) != null) {
				// Lines are appended without separators, so line breaks are lost. On a read
				// failure, whatever was read so far is returned, which may be empty.
				buffer.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null)
					input.close();
				if (is != null)
					is.close();
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return buffer.toString();
	}

	public static void shareVideo(Context context, Uri videoUri)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("video/mp4");
		shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
		// Grants the receiving app read access to the content URI.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(shareIntent, "اشتراک بوسیله ..."));
	}

	public static boolean isBazaar()
	{
		if("bazaar".contains("bazaar"))
			return true;
		return false;
	}

	public static boolean isCharkhoneh()
	{
		if("bazaar".contains("charkhoneh"))
		return true;
		return false;
	}

	public static boolean isIranApps()
	{
		if("bazaar".contains("iranapps"))
			return true;
		return false;
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The startsWith test is case-sensitive. When the model already begins with the
		// manufacturer, only the model is used, so the name is not repeated.
		if (model.startsWith(manufacturer)) {
			return capitalizeWords(model);
		} else {
			return capitalizeWords(manufacturer) + " " + model;
		}
	}
}
