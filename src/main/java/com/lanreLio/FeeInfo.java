/*
 * Holds one channel's fee configuration read from XML text: top-level elements become string
 * settings keyed by tag name, and each feeinfo element becomes a FeeItem in a list. loadXmlFile
 * fetches the text from the app's private files or, failing that, from its assets, keeps the raw
 * text and parses it in one pass. Afterwards the getters look up settings and search the item list
 * in order. Loading again on the same object adds to the existing list and map.
 */
package com.lanreLio;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.google.extra.Debug;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FeeInfo
{
	/**
	 * Maps a setting name to its trimmed text, filled from top-level elements other than data and
	 * feeinfo.
	 */
	HashMap	mFeeInfoMaps = new HashMap();
	/**
	 * FeeItem objects in file order; items sharing an ID are all kept, so single lookups by ID
	 * return the first.
	 */
	List mFeeItemList = new ArrayList();

	/**
	 * Raw fee text, set before parsing so it stays available even if parsing stops partway.
	 */
	String mFeeInfoString = null;
	public String getFeeInfoString(){
		return mFeeInfoString;
	}

	/**
	 * One fee point; each field keeps its 0 or empty default when its child element is absent.
	 */
	public static class FeeItem {
		int ID;
		int price;
		String code = "";
		String desc = "";

		float giftPercent = 0;
		
		public int getID() {
			return ID;
		}

		public void setID(int iD) {
			ID = iD;
		}

		public int getPrice() {
			return price;
		}

		public void setPrice(int price) {
			this.price = price;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setGiftPercent(float giftPercent) {
			this.giftPercent = giftPercent;
		}

	}

	/**
	 * 先从应用私有文件目录读取，失败后从assets读取
	 * @param fileName
	 */
	private String loadFeeInfoString(Context context, String fileName){
		try{
			// A copy in private storage is used before the bundled asset; a missing or unreadable
			// file just falls through to the asset.
			FileInputStream fis = context.openFileInput(fileName);
			// The buffer is sized from available() and filled with a single read; the bytes are
			// decoded with the platform default charset.
			byte[] b = new byte[fis.available()];
			fis.read(b);
			fis.close();
			Debug.Log(fileName + " is loaded from download");
			return new String(b);
		}catch (FileNotFoundException e){

		}catch (IOException e)
		{
		}
		try {
			InputStream is = context.getAssets().open(fileName);
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			return new String(b);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Null tells loadXmlFile there is nothing to parse.
		return null;
	}

	public void loadXmlFile(Context context, String fileName)
	{
		try
		{
			XmlPullParser feeinfoParser = android.util.Xml.newPullParser();
			String feeinfo = loadFeeInfoString(context, fileName);
			// With no text the object stays as it was, so getFeeItemNumber gives 0 on a fresh
			// object.
			if(feeinfo == null )
			{	return;}
			mFeeInfoString = feeinfo;
			feeinfoParser.setInput(new StringReader(feeinfo));
			int type = feeinfoParser.getEventType();

			// Each START_TAG is handled by its name after advancing past it. Example:
			// <data><appid>7</appid><feeinfo><ID>1</ID><price>100</price></feeinfo></data> yields
			// the setting appid="7" and one FeeItem with ID 1 and price 100.
			while (type != XmlPullParser.END_DOCUMENT)
			{
				if (type == XmlPullParser.START_TAG)
				{
					String node = feeinfoParser.getName();
					type = feeinfoParser.next();

					// The data wrapper is skipped so that its children are treated as top-level.
					if("data".equals(node))
					{
						continue;
					}

					if ("feeinfo".equals(node))
					{
						// The item is made on the first child that has text, so a feeinfo with no
						// text children adds nothing.
						FeeItem feeItem = null;
						String prop = "";
						while( type != XmlPullParser.END_DOCUMENT)
						{
							if (type == XmlPullParser.START_TAG)
							{
								prop = feeinfoParser.getName();
								
								// Only a child directly followed by text is read; the value is
								// trimmed and stored by tag name, and unknown tags are ignored.
								if (feeinfoParser.next() == XmlPullParser.TEXT)
								{
									String value = feeinfoParser.getText();
									if(value != null){
										value = value.trim();
									}else{
										type = feeinfoParser.next();
										continue;
									}
									
									if(feeItem == null){
										feeItem = new FeeItem();
									}
									
									if ("ID".equals(prop))
									{
										// A non-numeric ID, price or giftCoinPercent throws, and
										// the outer catch then ends the whole load, keeping the
										// items found so far.
										feeItem.setID(Integer.parseInt(value));
									}
									else if ("price".equals(prop))
									{
										feeItem.setPrice(Integer.parseInt(value));
									}
									else if ("code".equals(prop))
									{
										feeItem.setCode(value);
									}
									else if ("desc".equals(prop))
									{
										feeItem.setDesc(value);
									}
									else if("giftCoinPercent".equals(prop)){
										feeItem.setGiftPercent(Float.parseFloat(value));
									}
								}
							}
							else if (type == XmlPullParser.END_TAG)
							{
								String endNode = feeinfoParser.getName();
								// Only the closing feeinfo tag ends the item; the closing tags of
								// its children are passed over.
								if("feeinfo".equals(endNode))
								{
									if(feeItem != null){
										mFeeItemList.add(feeItem);
										feeItem = null;
									}
									break;
								}
							}
							
							type = feeinfoParser.next();
						}
					}
					else if(XmlPullParser.TEXT == type)
					{
						String value = feeinfoParser.getText();
						if(value != null){
							value = value.trim();
						}else{
							continue;
						}
						mFeeInfoMaps.put(node, value);
					}
					// 当前事件尚未处理，交给下一轮循环
					continue;
				}
				type = feeinfoParser.next();
			}
		}
		catch (Exception e)
		{
			// Any parse or number error is logged and ends the load without being rethrown.
			Log.e("orion", e.toString());
			return;
		}
	}
	
	public String getAppId(){
		return (String)mFeeInfoMaps.get("appid");
	}
	
	public String getAppKey(){
		return (String)mFeeInfoMaps.get("appkey");
	}
	
	public String getCompany(){
		return (String)mFeeInfoMaps.get("company");
	}
	
	public String getTel(){
		return (String)mFeeInfoMaps.get("Tel");
	}

	public String getValue(String key)
	{
		return (String)mFeeInfoMaps.get(key);
	}
	public List getFeeItemList(){
		return mFeeItemList;
	}

	/**
	 * Collects every item with this ID, or returns null rather than an empty list when none match.
	 */
	public List getFeeItemList(int id){
		List list = null;
		for(Object itemObj:mFeeItemList){
			FeeItem item = (FeeItem)itemObj;
			if(item != null){
				if(item.getID() == id){
					if(list == null){
						list = new ArrayList();
					}
					list.add(item);
				}
			}
		}
		return list;
	}
	/**
	 * 获取第一个id满足条件的计费点直接返回
	 * @param id
	 * @return
	 */
	public FeeItem getFeeItem(int id){
		for(Object itemObj:mFeeItemList){
			FeeItem item = (FeeItem)itemObj;
			if(item != null)
				if(item.getID() == id){
					return item;
				}
		}
		return null;
	}

	/**
	 * Returns the first item matching both ID and price, or null.
	 */
	public FeeItem getFeeItem(int id, int price){
		for(Object itemObj:mFeeItemList){
			FeeItem item = (FeeItem)itemObj;
			if(item != null)
				if(item.getID() == id && item.getPrice() == price){
					return item;
				}
		}
		return null;
	}
	public int getFeeItemNumber(){
		return mFeeItemList.size();
	}
}
