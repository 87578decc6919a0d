/*
 * Parses a fee-list XML asset with SAX into channel, app and merchant settings plus a list of fee
 * items. loadXmlFile reads the asset into one string and parses it with this object as its own
 * content handler, so the SAX callbacks fill the fields directly. startElement clears the shared
 * text buffer, characters appends to it, and endElement stores the trimmed text by tag name. Each
 * closing feeinfo element turns the pending price, ID, code and desc into a FeeItem and then
 * resets them. Callers then look items up by price, by list index or by ID.
 */
package com.google.extra;

import android.content.Context;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FeeInfo extends DefaultHandler {
	String mChannel;
	String mAppId;
	String mAppKey;
	String mCompany;
	String mTel;
	String mFlag;
	String mApiKey;
	String mMchId;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The text of one element can arrive over several calls, so it is collected here and read
		// only when the element ends.
		sb.append(ch, start, length);
	}

	/**
	 * These hold pending values for the feeinfo element being parsed. An item whose price or ID
	 * tag is missing keeps 0 or -1, and a missing code or desc stays an empty string.
	 */
	String mCurrentDesc = "";
	int mCurrentPrice = 0;
	int mID = -1;
	String mCurrentCode = "";
	/**
	 * Both maps are keyed by price. Two items with the same price leave only the later one's code
	 * and desc here, while mArrayList keeps both items.
	 */
	SparseArray mPriceMap = new SparseArray();
	SparseArray mDescMap = new SparseArray();

	public static class FeeItem {
		int price;
		int ID;
		String code;
		String desc;
		
		FeeItem(int p, int id, String c, String d) {
			price = p;
			code = c;
			desc = d;
			ID = id;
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

		public int getID() {
			return ID;
		}

		public void setID(int id) {
			ID = id;
		}
	}

	ArrayList mArrayList = new ArrayList();

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals(TAG_FEEINFO)) {
			mPriceMap.put(mCurrentPrice, mCurrentCode);
			mDescMap.put(mCurrentPrice, mCurrentDesc);

			mArrayList.add(new FeeItem(mCurrentPrice, mID, mCurrentCode,
					mCurrentDesc));
			// Resetting here keeps the next feeinfo element from inheriting values from this one.
			mCurrentPrice = 0;
			mID = -1;
			mCurrentCode = "";
			mCurrentDesc = "";
		} else if (localName.equals(TAG_CHANNEL)) {
			setmChannel(sb.toString().trim());
		} else if (localName.equals(TAG_APPID)) {
			mAppId = sb.toString().trim();
		} else if (localName.equals(TAG_APPKEY)) {
			mAppKey = sb.toString().trim();
		} else if (localName.equals(TAG_COMPANY)) {
			mCompany = sb.toString().trim();
		} else if (localName.equals(TAG_TEL)) {
			mTel = sb.toString().trim();
		} else if (localName.equals(TAG_DESC)) {
			mCurrentDesc = sb.toString().trim();
		} else if (localName.equals(TAG_PRICE)) {
			// Unlike the other tags, this text is not trimmed, so surrounding whitespace makes
			// parseInt throw NumberFormatException. loadXmlFile's catch absorbs that, and the
			// parse ends with whatever items were read so far.
			mCurrentPrice = Integer.parseInt(sb.toString());
		} else if (localName.equals(TAG_ID)) {
			mID = Integer.parseInt(sb.toString());
		} else if (localName.equals(TAG_CODE)) {
			mCurrentCode = sb.toString().trim();
		} else if (localName.equals(TAG_FLAG)) {
			mFlag = sb.toString().trim();
		} else if (localName.equals(TAG_API_KEY)) {
			mApiKey = sb.toString().trim();
		} else if (localName.equals(TAG_MCH_ID)) {
			mMchId = sb.toString().trim();
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The buffer is cleared on every start tag, so a parent's text is dropped once a child
		// starts and only leaf elements yield usable text.
		sb.delete(0, sb.length());
	}

	StringBuffer sb = new StringBuffer();
	final String TAG_CHANNEL = "channel";
	final String TAG_APPID = "appid";
	final String TAG_APPKEY = "appkey";
	final String TAG_COMPANY = "company";
	final String TAG_TEL = "Tel";
	final String TAG_FEEINFO = "feeinfo";
	final String TAG_DESC = "desc";
	final String TAG_PRICE = "price";
	final String TAG_ID = "ID";
	final String TAG_CODE = "code";
	final String TAG_FLAG = "flag";
	final String TAG_MCH_ID = "mchid";
	final String TAG_API_KEY = "apikey";

	public FeeInfo() {
	}

	public int loadXmlFile(Context c, String filename) {
		String xmlString = getStringFromAssetsFile(c, filename);
		// Only a null string returns -1. Parse failures are printed and still return 0, so 0 does
		// not prove that anything was loaded.
		if (xmlString == null) {
			return -1;
		}
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = null;
		try {
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// This object is the handler, so calling loadXmlFile again appends to the items and
			// maps it already holds.
			xr.setContentHandler(this);
			StringReader sr = new StringReader(xmlString);
			InputSource is = new InputSource(sr);
			xr.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public String getmChannel() {
		return mChannel;
	}

	public void setmChannel(String mChannel) {
		this.mChannel = mChannel;
	}

	public String getmAppId() {
		return mAppId;
	}

	public void setmAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public String getmAppKey() {
		return mAppKey;
	}

	public void setmAppKey(String mAppKey) {
		this.mAppKey = mAppKey;
	}

	public String getmCompany() {
		return mCompany;
	}

	public String getmTel() {
		return mTel;
	}

	public String getFlag() {
		return mFlag;
	}

	public String getmApiKey() {
		return mApiKey;
	}

	public String getmMchId() {
		return mMchId;
	}

	public int getFeeNumber() {
		return mArrayList.size();
	}

	public String getFeeDescByPrice(int price) {
		// A price with no entry yields the empty default instead of null.
		return (String) mDescMap.get(price, "");
	}

	public String getFeeCodeByPrice(int price) {
		return (String) mPriceMap.get(price, "");
	}

	public FeeItem getFeeItemByIndex(int index) {
		// An out-of-range index gives null rather than an exception.
		if (index < 0 || index >= mArrayList.size()) {
			return null;
		}
		return (FeeItem) mArrayList.get(index);
	}

	public FeeItem getFeeItemByID(int ID) {
		// A linear scan returns the first item with a matching ID. Items parsed without an ID tag
		// all share -1.
		Iterator it = mArrayList.iterator();
		while (it.hasNext()) {
			FeeItem item = (FeeItem) it.next();
			if (item != null) {
				if (item.ID == ID) {
					return item;
				}
			}
		}
		return null;
	}

	public String getStringFromAssetsFile(Context context, String fileName) {
		String result = "";
		try {
			// If opening fails, the outer catch returns "". Only a failure while reading returns
			// null.
			InputStream in = context.getAssets().open(fileName);
			if (in == null) {
				return null;
			}
			BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			String line;
			try {
				while (bf.ready()) {
					line = bf.readLine();
					// readLine strips line breaks and nothing puts them back, so "<x>1\n</x>"
					// becomes "<x>1</x>".
					result += line;
				}
				bf.close();
			} catch (IOException e1) {
				return null;
			}

		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return result;
	}
}
