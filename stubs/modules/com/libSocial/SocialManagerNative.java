/*
 * Stand-in for the social module's bridge (com.libSocial), which XYXConfig reaches by reflection to
 * launch a mini program. Another app can't be opened here, so each launch is recorded for a run
 * or test to read, as "type|miniId|path".
 */
package com.libSocial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocialManagerNative {
	public static final List<String> launches = Collections.synchronizedList(new ArrayList<String>());

	public static void launchMiniProgram(int type, String miniId, String path) {
		launches.add(type + "|" + miniId + "|" + path);
	}
}
