/*
 * Loads the fee file with both FeeInfo classes. The lanreLio one prefers a file of that name in
 * the app's files over the asset, and finds items by ID alone or by ID and price. The
 * com.google.extra one reads the asset and finds items by price.
 */
package com.lanreLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeeInfoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void feeItemsAreFoundByIdAndByIdAndPrice() {
		FeeInfo info = new FeeInfo();
		info.loadXmlFile(context, "feedata_wx.xml");
		assertEquals(3, info.getFeeItemNumber());
		assertEquals(1200, info.getFeeItem(2).getPrice());
		assertEquals("NET002", info.getFeeItem(2, 1200).getCode());
		// An ID with a different price gives null rather than the item with that ID.
		assertNull(info.getFeeItem(2, 600));
		// An unknown ID has no list and gives null.
		assertNull(info.getFeeItemList(9));
		assertEquals("netpay-demo", info.getAppId());
		assertTrue(info.getFeeInfoString().contains("<code>NET003</code>"));
	}

	@Test
	public void downloadedFileComesFirstAndABadNumberEndsTheItems() throws Exception {
		OutputStream out = context.openFileOutput("feedata_wx.xml", Context.MODE_PRIVATE);
		out.write(("<data><feeinfo><ID>7</ID><price>100</price></feeinfo>"
				+ "<feeinfo><ID>8</ID><price>ten</price></feeinfo>"
				+ "<feeinfo><ID>9</ID><price>300</price></feeinfo></data>").getBytes());
		out.close();
		FeeInfo info = new FeeInfo();
		info.loadXmlFile(context, "feedata_wx.xml");
		assertEquals(1, info.getFeeItemNumber());
		assertEquals(100, info.getFeeItem(7).getPrice());
	}

	@Test
	public void extraFeeInfoReadsTheFeeFileFromAssets() {
		com.google.extra.FeeInfo info = new com.google.extra.FeeInfo();
		// 0 means the load succeeded.
		assertEquals(0, info.loadXmlFile(context, "feedata_wx.xml"));
		assertEquals(3, info.getFeeNumber());
		assertEquals("NET002", info.getFeeCodeByPrice(1200));
		assertEquals("350 coins", info.getFeeDescByPrice(3000));
		assertEquals(600, info.getFeeItemByID(1).getPrice());
		assertEquals("Demo Games", info.getmCompany());
	}
}
