/*
 * Subclasses JPush's JCommonService without overrides, so all its behavior comes from the library.
 */
package com.belvotia.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService{
	
}
