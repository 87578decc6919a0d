/*
 * Collects each element's text as the parser streams it, and copies it into a field when the
 * element's end tag arrives.
 */
package com.google.extra.update;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills an UpdateInfo from the update XML's version, downurl, tips, flag and progressType
 * elements.
 */
public class UpdateSaxHandler extends DefaultHandler
{
	private UpdateInfo mInfo;
	private StringBuilder mText = new StringBuilder();

	public UpdateSaxHandler(UpdateInfo info)
	{
		mInfo = info;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Clearing at each start keeps one element's text from running into the next; in nested
		// elements only the text after the last start tag remains.
		mText.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// One element's text may arrive in several chunks, so chunks are appended, not assigned.
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// trim drops the whitespace and line breaks around values in indented XML.
		String value = mText.toString().trim();
		if ("version".equals(qName))
			mInfo.version = value;
		else if ("downurl".equals(qName))
			mInfo.downUrl = value;
		else if ("tips".equals(qName))
			mInfo.tips = value;
		else if ("flag".equals(qName))
			mInfo.flag = value;
		else if ("progressType".equals(qName))
			mInfo.progressType = value;
	}
}
