/*
 * Stand-in for the device's dex loader: under Robolectric there is no dex to read, so opening the
 * app's code path fails with an IOException, as on a device whose code has no dex. The managers
 * then find their agents through the XML files in assets.
 */
package stubs;

import dalvik.system.DexFile;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DexFile.class)
public class ShadowDexFile {
	@Implementation
	protected void __constructor__(String fileName) throws IOException {
		throw new IOException("no dex in " + fileName);
	}
}
