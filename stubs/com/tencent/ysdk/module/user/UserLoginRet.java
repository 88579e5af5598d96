// Stand-in for Tencent YSDK's login record.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
}
